package br.com.talrezo.bibliotecapinpad.entradas;

/**
 * Entrada do comando CLO. O Host a implementa para saber quando o pinpad foi fechado.
 */
public interface EntradaComandoClose {

    void comandoCloseEncerrado();
}
