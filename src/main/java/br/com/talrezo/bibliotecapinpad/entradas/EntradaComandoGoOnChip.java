/*
 * Collects every parameter of a GOC request: amounts, two flags, the cryptography mode, key index
 * and working key, the Terminal Risk Management parameters, the EMV tags to return, a PIN prompt
 * and an inactivity timeout. The constructor takes all eleven values in one call and stores them
 * unchanged in final fields, with no validation. The nested ParametrosTerminalRiskManagement must
 * therefore be built first and passed in. The result reaches the caller through GoOnChipCallback
 * as a SaidaComandoGoOnChip.
 */
package br.com.talrezo.bibliotecapinpad.entradas;

import br.com.talrezo.bibliotecapinpad.definicoes.ModoCriptografia;
import br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoGoOnChip;

/**
 * Entrada do comando GOC. A working key e a lista de tags EMV vêm em hexadecimal (texto ASCII).
 */
public class EntradaComandoGoOnChip {

    /**
     * Amounts are plain longs with no sign or range check. valorTroco is kept apart from
     * valorTotal, and the holder neither compares nor combines them.
     */
    private final long valorTotal;
    private final long valorTroco;
    private final boolean panNaListaExcecao;
    /**
     * Both flags are stored exactly as passed. Nothing in this holder derives one from the other
     * or from the amounts.
     */
    private final boolean forcaTransacaoOnline;
    private final ModoCriptografia modoCriptografia;
    private final int indiceChave;
    private final byte[] workingKey;
    /**
     * The constructor accepts null here, as it does for every reference argument, so
     * obtemParametrosTerminalRiskManagement can return null.
     */
    private final ParametrosTerminalRiskManagement parametrosTerminalRiskManagement;
    private final byte[] listaTagsEMV;
    private final String mensagemPin;
    /**
     * Stored unchecked, so a negative value passes through as given.
     */
    private final int timeoutInatividade;

    public EntradaComandoGoOnChip(long valorTotal, long valorTroco, boolean panNaListaExcecao, boolean forcaTransacaoOnline,
                                  ModoCriptografia modoCriptografia, int indiceChave, byte[] workingKey,
                                  ParametrosTerminalRiskManagement parametrosTerminalRiskManagement, byte[] listaTagsEMV,
                                  String mensagemPin, int timeoutInatividade) {
        this.valorTotal = valorTotal;
        this.valorTroco = valorTroco;
        this.panNaListaExcecao = panNaListaExcecao;
        this.forcaTransacaoOnline = forcaTransacaoOnline;
        this.modoCriptografia = modoCriptografia;
        this.indiceChave = indiceChave;
        this.workingKey = workingKey;
        this.parametrosTerminalRiskManagement = parametrosTerminalRiskManagement;
        this.listaTagsEMV = listaTagsEMV;
        this.mensagemPin = mensagemPin;
        this.timeoutInatividade = timeoutInatividade;
    }

    public long obtemValorTotal() {
        return valorTotal;
    }

    public long obtemValorTroco() {
        return valorTroco;
    }

    public boolean panNaListaExcecao() {
        return panNaListaExcecao;
    }

    public boolean forcaTransacaoOnline() {
        return forcaTransacaoOnline;
    }

    public ModoCriptografia obtemModoCriptografia() {
        return modoCriptografia;
    }

    public int obtemIndiceChave() {
        return indiceChave;
    }

    public byte[] obtemWorkingKey() {
        return workingKey;
    }

    public ParametrosTerminalRiskManagement obtemParametrosTerminalRiskManagement() {
        return parametrosTerminalRiskManagement;
    }

    public byte[] obtemListaTagsEMV() {
        return listaTagsEMV;
    }

    public String obtemMensagemPin() {
        return mensagemPin;
    }

    /**
     * Tempo de inatividade na captura de PIN, em milissegundos. Zero usa o valor padrão.
     */
    public int obtemTimeoutInatividade() {
        return timeoutInatividade;
    }

    /**
     * Parâmetros de Terminal Risk Management. Floor limit e threshold em hexadecimal (texto ASCII).
     */
    public static class ParametrosTerminalRiskManagement {
        /**
         * Both byte arrays are kept by reference. The two percentages are plain ints, with no
         * check that targetPercentage stays at or below maxTargetPercentage or within 0 to 100.
         */
        private final byte[] terminalFloorLimit;
        private final int targetPercentage;
        private final byte[] thresholdValue;
        private final int maxTargetPercentage;

        public ParametrosTerminalRiskManagement(byte[] terminalFloorLimit, int targetPercentage, byte[] thresholdValue,
                                                int maxTargetPercentage) {
            this.terminalFloorLimit = terminalFloorLimit;
            this.targetPercentage = targetPercentage;
            this.thresholdValue = thresholdValue;
            this.maxTargetPercentage = maxTargetPercentage;
        }

        public byte[] obtemTerminalFloorLimit() {
            return terminalFloorLimit;
        }

        public int obtemTargetPercentage() {
            return targetPercentage;
        }

        public byte[] obtemThresholdValue() {
            return thresholdValue;
        }

        public int obtemMaxTargetPercentage() {
            return maxTargetPercentage;
        }
    }

    public interface GoOnChipCallback {
        void comandoGoOnChipEncerrado(SaidaComandoGoOnChip saidaComandoGoOnChip);
    }
}
