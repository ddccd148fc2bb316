/*
 * Describes one CHP request: which slot to address, which operation to run and the card command,
 * PIN block format and PIN prompt, all fixed once the constructor returns. The answer is delivered
 * later through ChipDirectCallback as a SaidaComandoChipDirect.
 */
package br.com.talrezo.bibliotecapinpad.entradas;

import br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoChipDirect;

/**
 * Entrada do comando CHP: um comando enviado direto ao cartão ou SAM. O comando vem em
 * hexadecimal (texto ASCII).
 */
public class EntradaComandoChipDirect {

    private final IdentificadorSlotCartao identificadorSlotCartao;
    private final Operacao operacao;
    private final byte[] comandoCartao;
    private final FormatoPinBlock formatoPinBlock;
    private final String mensagemPin;

    /**
     * The constructor accepts any value, null included, for every reference argument. Nothing here
     * ties the PIN block format or the message to the chosen operation or slot.
     */
    public EntradaComandoChipDirect(IdentificadorSlotCartao identificadorSlotCartao, Operacao operacao, byte[] comandoCartao,
                                    FormatoPinBlock formatoPinBlock, String mensagemPin) {
        this.identificadorSlotCartao = identificadorSlotCartao;
        this.operacao = operacao;
        // The command array is stored as given, without a copy or a length check, so edits to it
        // after construction reach this request.
        this.comandoCartao = comandoCartao;
        this.formatoPinBlock = formatoPinBlock;
        this.mensagemPin = mensagemPin;
    }

    public IdentificadorSlotCartao obtemIdentificadorSlotCartao() {
        return identificadorSlotCartao;
    }

    public Operacao obtemOperacao() {
        return operacao;
    }

    public byte[] obtemComandoCartao() {
        return comandoCartao;
    }

    public FormatoPinBlock obtemFormatoPinBlock() {
        return formatoPinBlock;
    }

    public String obtemMensagemPin() {
        return mensagemPin;
    }

    public enum IdentificadorSlotCartao {
        ICC_ACOPLADOR_PRINCIPAL,
        SAM_SLOT_1,
        SAM_SLOT_2,
        SAM_SLOT_3,
        SAM_SLOT_4,
        SAM_SLOT_5,
        SAM_SLOT_6,
        SAM_SLOT_7,
        SAM_SLOT_8,
        CONTACTLESS
    }

    public enum Operacao {
        DESLIGAR_CARTAO,
        LIGAR_CARTAO,
        TROCAR_COMANDO,
        VERIFICAR_PIN
    }

    public enum FormatoPinBlock {
        FORMATO_0,
        FORMATO_1,
        FORMATO_2,
        FORMATO_9
    }

    public interface ChipDirectCallback {
        void comandoChipDirectEncerrado(SaidaComandoChipDirect saidaComandoChipDirect);
    }
}
