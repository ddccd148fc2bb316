package br.com.talrezo.bibliotecapinpad.definicoes;

/**
 * Andamento da captura de PIN: a mensagem exibida e quantos dígitos já foram digitados.
 */
public class NotificacaoCapturaPin {

    private String mensagemCapturaPin;
    private int quantidadeDigitosPin;

    public void informaMensagemCapturaPin(String mensagemCapturaPin) {
        this.mensagemCapturaPin = mensagemCapturaPin;
    }

    public void informaQuantidadeDigitosPin(int quantidadeDigitosPin) {
        this.quantidadeDigitosPin = quantidadeDigitosPin;
    }

    public String obtemMensagemCapturaPin() {
        return mensagemCapturaPin;
    }

    public int obtemQuantidadeDigitosPin() {
        return quantidadeDigitosPin;
    }
}
