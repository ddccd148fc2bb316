package br.com.talrezo.bibliotecapinpad.entradas;

import br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoGetInfo;

/**
 * Entrada do comando GIN. O Host a implementa para receber as informações do pinpad.
 */
public interface EntradaComandoGetInfo {

    void comandoGetInfoEncerrado(SaidaComandoGetInfo saidaComandoGetInfo);
}
