package br.com.talrezo.bibliotecapinpad.entradas;

import br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoGetInfo;

/**
 * Entrada do comando GIN estendido: as informações do pinpad com as capacidades preenchidas.
 */
public class EntradaComandoGetInfoEx {

    public interface GetInfoExCallback {
        void comandoGetInfoExEncerrado(SaidaComandoGetInfo saidaComandoGetInfo);
    }
}
