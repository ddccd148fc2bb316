package br.com.talrezo.bibliotecapinpad.definicoes;

/**
 * Lançada quando nenhuma implementação da biblioteca de pinpad foi registrada ou pôde ser criada.
 */
public class BibliotecaPinpadNaoEncontradaExcecao extends Exception {

    public BibliotecaPinpadNaoEncontradaExcecao(String mensagem) {
        super(mensagem);
    }
}
