package br.com.talrezo.bibliotecapinpad;

/**
 * Estratégia de acesso direto ao pinpad: o Host envia os pacotes do protocolo e recebe as
 * respostas. Obtida por GestaoBibliotecaPinpad.obtemInstanciaAcessoDiretoPinpad.
 */
public abstract class AcessoDiretoPinpad {

    protected InterfaceUsuarioPinpad interfaceUsuarioPinpad;

    public AcessoDiretoPinpad(InterfaceUsuarioPinpad interfaceUsuarioPinpad) {
        this.interfaceUsuarioPinpad = interfaceUsuarioPinpad;
    }

    /**
     * Envia um pacote ao pinpad.
     *
     * @return 0 ou um código de erro negativo
     */
    public abstract int enviaComando(byte[] comando, int tamanho);

    /**
     * Aguarda a resposta do pinpad por até timeout milissegundos.
     *
     * @return a quantidade de bytes copiados para resposta, 0 se o tempo esgotou ou um erro negativo
     */
    public abstract int recebeResposta(byte[] resposta, long timeout);

    public abstract boolean InformaTecladoPINVirtual(TecladoPINVirtual tecladoPINVirtual);
}
