/*
 * Carries the acquirer's reply into an FNC request: the communication outcome, the response code,
 * the EMV data received and the tags to return, all fixed at construction. The outcome of the chip
 * finish then arrives through FinishChipCallback as a SaidaComandoFinishChip.
 */
package br.com.talrezo.bibliotecapinpad.entradas;

import br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoFinishChip;

/**
 * Entrada do comando FNC: a resposta do adquirente. Dados EMV e tags vêm em hexadecimal (texto
 * ASCII).
 */
public class EntradaComandoFinishChip {

    private final ResultadoComunicacaoAdquirente resultadoComunicacaoAdquirente;
    /**
     * Kept as a String that is neither parsed nor checked here, so its format is whatever the
     * caller passes.
     */
    private final String codigoRespostaAdquirente;
    private final byte[] dadosEMVRecebidos;
    private final byte[] listaTagsEMV;

    public EntradaComandoFinishChip(ResultadoComunicacaoAdquirente resultadoComunicacaoAdquirente,
                                    String codigoRespostaAdquirente, byte[] dadosEMVRecebidos, byte[] listaTagsEMV) {
        this.resultadoComunicacaoAdquirente = resultadoComunicacaoAdquirente;
        this.codigoRespostaAdquirente = codigoRespostaAdquirente;
        this.dadosEMVRecebidos = dadosEMVRecebidos;
        this.listaTagsEMV = listaTagsEMV;
    }

    public ResultadoComunicacaoAdquirente obtemResultadoComunicacaoAdquirente() {
        return resultadoComunicacaoAdquirente;
    }

    public String obtemCodigoRespostaAdquirente() {
        return codigoRespostaAdquirente;
    }

    public byte[] obtemDadosEMVRecebidos() {
        return dadosEMVRecebidos;
    }

    public byte[] obtemListaTagsEMV() {
        return listaTagsEMV;
    }

    /**
     * Offers three outcomes, approval, refusal and a communication error, and keeps that error
     * distinct from a refusal.
     */
    public enum ResultadoComunicacaoAdquirente {
        TRANSACAO_APROVADA,
        TRANSACAO_NEGADA,
        ERRO_COMUNICACAO
    }

    public interface FinishChipCallback {
        void comandoFinishChipEncerrado(SaidaComandoFinishChip saidaComandoFinishChip);
    }
}
