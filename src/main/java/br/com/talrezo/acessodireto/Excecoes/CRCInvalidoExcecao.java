package br.com.talrezo.acessodireto.Excecoes;

/**
 * Lançada quando o CRC de um pacote recebido não confere com o calculado.
 */
public class CRCInvalidoExcecao extends Exception {

    public CRCInvalidoExcecao() {
        super("CRC invalido");
    }
}
