/*
 * Converts a direct chip-card command to and from the pinpad's text format. For a request, the
 * input side writes one slot digit, one operation digit and a three-digit length. For a PIN check
 * it instead writes a PIN block and an optional message. The output side reads a three-digit byte
 * count and takes twice that many characters as the card's reply. Three private switches turn the
 * library's enums into the single digits the format uses.
 */
package br.com.talrezo.ppcompandroid.helper;

import android.util.Log;

import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoChipDirect;
import br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoChipDirect;

import java.nio.charset.StandardCharsets;

public class ChipDirectHelper {

    private static final String TAG = "ChipDirectHelper";

    /**
     * The command bytes are read as ISO-8859-1 text, so each byte becomes one character. A command
     * with no bytes writes "000" as its length.
     */
    public static String chipDirectInputHelper(EntradaComandoChipDirect entradaComandoChipDirect) {
        StringBuilder buffer = new StringBuilder();

        String input = null;
        String cartCmd = "000";

        buffer.append(getSlot(entradaComandoChipDirect.obtemIdentificadorSlotCartao()));
        buffer.append(getOperacao(entradaComandoChipDirect.obtemOperacao()));

        byte[] cmdCard = entradaComandoChipDirect.obtemComandoCartao();
        if (cmdCard != null) input = new String(cmdCard, StandardCharsets.ISO_8859_1);

        if (null != input) {
            // A PIN check uses a fixed length field of 004 rather than one derived from the input.
            // The input is then written as eight zero-padded characters, followed by the PIN block
            // format digit.
            if (EntradaComandoChipDirect.Operacao.VERIFICAR_PIN == entradaComandoChipDirect.obtemOperacao()) {
                buffer.append("004");
                // Preenchimento com 0 a esquerda ate 8 posicoes
                buffer.append(String.format("%8s", input).replace(" ", "0"));
                buffer.append(getPinblock(entradaComandoChipDirect.obtemFormatoPinBlock()));
                if (null != entradaComandoChipDirect.obtemMensagemPin() && !entradaComandoChipDirect.obtemMensagemPin().equals("")) {
                    // "%32s" right-aligns the message in 32 characters with leading spaces. The
                    // field is left out entirely when the message is null or empty.
                    buffer.append(String.format("%32s", entradaComandoChipDirect.obtemMensagemPin()));
                }
            } else {
                // The length counts pairs of characters, taken as bytes. A 10-character command
                // such as "00A4040007" gives "005".
                cartCmd = String.format("%03d", input.length()/2);

                buffer.append(cartCmd);
                buffer.append(input);
            }
        } else buffer.append(cartCmd);

        return buffer.toString();
    }

    /**
     * The reply comes back with no change when the buffer is null or shorter than three
     * characters. If the count is not a number, it is logged and no reply is stored. For "002ABCD"
     * the count is 2, so four characters "ABCD" are stored as bytes.
     */
    public static SaidaComandoChipDirect chipDirectHelperOutput(String buffer, SaidaComandoChipDirect saidaComandoChipDirect) {
        if (null == buffer || buffer.length() == 0 || buffer.length() < 3)
            return saidaComandoChipDirect;

        try {
            Integer rsplen = Integer.parseInt(buffer.substring(0,3));
            saidaComandoChipDirect.informaRespostaCartao(buffer.substring(3, rsplen*2+3).getBytes());
        } catch (NumberFormatException nfme) {
            Log.e(TAG, nfme.getMessage());
        }

        return saidaComandoChipDirect;
    }


    /**
     * Maps the PIN block format to its digit 0, 1, 2 or 9. Any value the switch does not list
     * stays 0.
     */
    private static Integer getPinblock(EntradaComandoChipDirect.FormatoPinBlock formatoPinBlock) {
        Integer CHP_PINFMT = 0;

        switch (formatoPinBlock) {
            case FORMATO_0: CHP_PINFMT = 0; break;
            case FORMATO_1: CHP_PINFMT = 1; break;
            case FORMATO_2: CHP_PINFMT = 2; break;
            case FORMATO_9: CHP_PINFMT = 9; break;
        }
        return CHP_PINFMT;
    }

    /**
     * Maps the operation to the digit written second in the request: power off 0, power on 1,
     * exchange command 2 and verify PIN 3.
     */
    private static Integer getOperacao(EntradaComandoChipDirect.Operacao operacao) {
        Integer CHP_OPER = 0;

        switch (operacao) {
            case DESLIGAR_CARTAO:   CHP_OPER = 0;    break;
            case LIGAR_CARTAO:      CHP_OPER = 1;    break;
            case TROCAR_COMANDO:    CHP_OPER = 2;    break;
            case VERIFICAR_PIN:     CHP_OPER = 3;    break;
        }
        return CHP_OPER;
    }

    /**
     * Maps the slot to the digit written first in the request. The main chip reader is 0, the SAM
     * slots are 1 to 8 and contactless is 9.
     */
    private static Integer getSlot(EntradaComandoChipDirect.IdentificadorSlotCartao identificadorSlotCartao) {
        Integer CHP_SLOT = 0;

        switch (identificadorSlotCartao) {
            case CONTACTLESS:           CHP_SLOT = 9; break;
            case ICC_ACOPLADOR_PRINCIPAL: CHP_SLOT = 0; break;
            case SAM_SLOT_1:            CHP_SLOT = 1; break;
            case SAM_SLOT_2:            CHP_SLOT = 2; break;
            case SAM_SLOT_3:            CHP_SLOT = 3; break;
            case SAM_SLOT_4:            CHP_SLOT = 4; break;
            case SAM_SLOT_5:            CHP_SLOT = 5; break;
            case SAM_SLOT_6:            CHP_SLOT = 6; break;
            case SAM_SLOT_7:            CHP_SLOT = 7; break;
            case SAM_SLOT_8:            CHP_SLOT = 8; break;
        }
        return CHP_SLOT;
    }
}
