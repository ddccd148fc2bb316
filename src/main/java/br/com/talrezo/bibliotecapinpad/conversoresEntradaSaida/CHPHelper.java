package br.com.talrezo.bibliotecapinpad.conversoresEntradaSaida;

import br.com.talrezo.bibliotecapinpad.conversoresEntradaSaida.util.Utils;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoChipDirect;
import br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoChipDirect;

/**
 * Conversor de entradas e saídas de Comando Chip Direct
 */
public class CHPHelper {

    /**
     * Monta a string de entrada do Comando CHP
     *
     * @param input Entradas do Comando Chip Direct
     * @return String de entrada do comando
     * @see EntradaComandoChipDirect
     */

    public static String chipDirectInputHelper(EntradaComandoChipDirect input) {
        // Output layout is a slot digit, an operation digit, then a three-digit length and the
        // data. Example: SAM_SLOT_2, TROCAR_COMANDO and command hex "00A404" give "2", "2", "003",
        // "00A404".
        StringBuilder inputCMD = new StringBuilder();
        String bytes = Utils.bytesToHex(input.obtemComandoCartao());

        inputCMD.append(getSlot(input.obtemIdentificadorSlotCartao()));
        inputCMD.append(getOperacao(input.obtemOperacao()));


        // An empty command sends length "000" with no data, whatever the operation.
        if (bytes == null || bytes.equals("")) {
            inputCMD.append("000");
        } else {
            if (input.obtemOperacao() == EntradaComandoChipDirect.Operacao.VERIFICAR_PIN) {

                // For PIN verification the length field is always "004". The hex is left-padded
                // with zeros to 8 characters, so "1234" becomes "00001234". Longer hex is not
                // truncated.
                inputCMD.append("004");
                // completa com zeros à esquerda até 8 caracteres
                inputCMD.append(String.format("%8s", bytes).replace(' ', '0'));
                inputCMD.append(getPinblock(input.obtemFormatoPinBlock()));

                if (input.obtemMensagemPin() != null && !input.obtemMensagemPin().equals("")) {
                    // %32s pads the message on the left with spaces to 32 characters. A longer
                    // message is appended whole.
                    inputCMD.append(String.format("%32s", input.obtemMensagemPin()));
                }
            } else {
                inputCMD.append(String.format("%03d", bytes.length() / 2));
                inputCMD.append(bytes);
            }

        }
        return inputCMD.toString();
    }

    /**
     * Recebe saídas para a Aplicação
     *
     * @param output            Saídas recebidas pela Webview
     * @param chipDirectCommand Objeto a ser retornado para a aplicação contendo as saídas do chip
     * @return O objeto de saída preenchido com a resposta do cartão
     * @see SaidaComandoChipDirect
     */
    public static SaidaComandoChipDirect chipDirectOutputHelper(String output, SaidaComandoChipDirect chipDirectCommand) {

        if (output != null && !(output.length() == 0) && output.length() >= 3) {
            // The first three characters give the response length in bytes, and the hex that
            // follows takes twice as many characters. Example: "0029000" gives the two bytes 90 00,
            // as the input helper sends the command bytes as hex. Non-digit length text throws
            // NumberFormatException, and output shorter than declared throws
            // StringIndexOutOfBoundsException.
            Integer rsplen = Integer.parseInt(output.substring(0, 3));
            chipDirectCommand.informaRespostaCartao(Utils.hexStringToByteArray(output.substring(3, (rsplen * 2) + 3)));
        }
        return chipDirectCommand;
    }

    /**
     * FORMATO_0, 1, 2 and 9 map to the single digits 0, 1, 2 and 9. A null argument throws
     * NullPointerException.
     */
    private static Integer getPinblock(EntradaComandoChipDirect.FormatoPinBlock pinBlockFormat) {
        switch (pinBlockFormat) {
            case FORMATO_0:
                int CHP_PINFMT = 0;
                return CHP_PINFMT;
            case FORMATO_1:
                CHP_PINFMT = 1;
                return CHP_PINFMT;
            case FORMATO_2:
                CHP_PINFMT = 2;
                return CHP_PINFMT;
            case FORMATO_9:
                CHP_PINFMT = 9;
                return CHP_PINFMT;
        }
        return 0;
    }

    /**
     * Operations map to the single digits 0 to 3, in declaration order. A null argument throws
     * NullPointerException.
     */
    private static Integer getOperacao(EntradaComandoChipDirect.Operacao operacao) {
        Integer CHP_OPER = 0;
        switch (operacao) {
            case DESLIGAR_CARTAO:
                CHP_OPER = 0;
                return CHP_OPER;
            case LIGAR_CARTAO:
                CHP_OPER = 1;
                return CHP_OPER;
            case TROCAR_COMANDO:
                CHP_OPER = 2;
                return CHP_OPER;
            case VERIFICAR_PIN:
                CHP_OPER = 3;
                return CHP_OPER;
        }
        return CHP_OPER;
    }

    private static Integer getSlot(EntradaComandoChipDirect.IdentificadorSlotCartao slotCartao) {
        Integer CHP_SLOT = 0;
        switch (slotCartao) {

            case ICC_ACOPLADOR_PRINCIPAL:
                CHP_SLOT = 0;
                return CHP_SLOT;
            case SAM_SLOT_1:
                CHP_SLOT = 1;
                return CHP_SLOT;
            case SAM_SLOT_2:
                CHP_SLOT = 2;
                return CHP_SLOT;
            case SAM_SLOT_3:
                CHP_SLOT = 3;
                return CHP_SLOT;
            case SAM_SLOT_4:
                CHP_SLOT = 4;
                return CHP_SLOT;
            case SAM_SLOT_5:
                CHP_SLOT = 5;
                return CHP_SLOT;
            case SAM_SLOT_6:
                CHP_SLOT = 6;
                return CHP_SLOT;
            case SAM_SLOT_7:
                CHP_SLOT = 7;
                return CHP_SLOT;
            case SAM_SLOT_8:
                CHP_SLOT = 8;
                return CHP_SLOT;
            case CONTACTLESS:
                CHP_SLOT = 9;
                return CHP_SLOT;
        }
        return CHP_SLOT;
    }
}
