package br.com.talrezo.bibliotecapinpad.conversoresEntradaSaida;

import br.com.talrezo.bibliotecapinpad.conversoresEntradaSaida.util.Utils;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoFinishChip;
import br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoFinishChip;

import java.util.HashMap;
import java.util.Map;

/**
 * Conversor da Entradas e Saídas de Comando Finish Chip
 */
public class FNCHelper {

    /**
     * Recebe Entradas do comando finish Chip
     *
     * @param input Entradas do Comando Finish Chip
     * @return Dicionário com a entrada do comando e as tags EMV
     * @see EntradaComandoFinishChip
     */

    public static Map<Inputs, String> finishChipInputHelper(EntradaComandoFinishChip input) {

        //cria dicionario para o input e tagsEMV
        Map<Inputs, String> translation = new HashMap<>();

        //String de input do Finish
        StringBuilder tempInput = new StringBuilder()
                .append(getCommStatus(input.obtemResultadoComunicacaoAdquirente()))
                .append("0")
                .append(input.obtemCodigoRespostaAdquirente());

        // INPUT layout: comm status digit, "0", response code, three-digit EMV byte count and its
        // hex, then a fixed "000". Example: approved, code "00", EMV hex "ABCD" gives
        // "0000002ABCD000".
        String inputFNC;
        // Null or empty EMV data sends length "000" with no data.
        if (input.obtemDadosEMVRecebidos() == null || Utils.bytesToHex(input.obtemDadosEMVRecebidos()).length() <= 0) {
            //String vazia caso não haja dados EMV
            tempInput.append("000");
        } else {
            tempInput.append(String.format("%03d", Utils.bytesToHex(input.obtemDadosEMVRecebidos()).length() / 2));
            tempInput.append(Utils.bytesToHex(input.obtemDadosEMVRecebidos()));
        }
        tempInput.append("000");
        inputFNC = tempInput.toString();
        //string de tags de entrada
        String tags;
        tempInput = new StringBuilder();
        // A null tag list sends "000".
        if (input.obtemListaTagsEMV() != null) {
            tempInput.append(String.format("%03d", input.obtemListaTagsEMV().length));
            tempInput.append(Utils.bytesToHex(input.obtemListaTagsEMV()));
        } else {
            tempInput.append("000");
        }
        tags = tempInput.toString();

        //insere no dicionario
        translation.put(Inputs.INPUT, inputFNC.toString());
        translation.put(Inputs.TAGS_EMV, tags.toString());
        return translation;
    }

    /**
     * Converte o resultado da comunicação com o adquirente no código do comando
     *
     * @param commStatus Resultado da comunicação
     * @return "0" para transação aprovada ou negada, "1" para erro de comunicação
     */
    private static String getCommStatus(EntradaComandoFinishChip.ResultadoComunicacaoAdquirente commStatus) {
        String result = "";
        // A null result throws NullPointerException. An unlisted value would leave the digit
        // empty.
        switch (commStatus) {
            case ERRO_COMUNICACAO:
                result = "1";
                break;
            case TRANSACAO_APROVADA:
            case TRANSACAO_NEGADA:
                result = "0";
                break;
        }
        return result;
    }

    /**
     * Saídas para Finish Chip
     *
     * @param output    Saídas recebidas do comando
     * @param outputFNC Objeto a ser preenchido com as saídas
     * @return O objeto de saída preenchido
     */
    public static SaidaComandoFinishChip finishChipOutputHelper(String output, SaidaComandoFinishChip outputFNC) {

        // Only a first character of '0' marks the transaction approved.
        outputFNC.informaTransacaoAprovada(output.charAt(0) == '0');

        // Layout: approval character, three-digit EMV byte count, its hex, then a two-digit
        // script-result count and its hex. Example: "1002ABCD00" means not approved, EMV "ABCD",
        // no scripts.
        int tamanhoTags = Integer.parseInt(output.substring(1, 4));
        int endTags = (tamanhoTags * 2) + 4;
        if (tamanhoTags != 0) {
            outputFNC.informaDadosEMV(Utils.hexStringToByteArray(output.substring(4, endTags)));
        }
        // The two-digit script count must be present even when it is zero. Shorter output throws
        // StringIndexOutOfBoundsException.
        int tamanhoIsr = Integer.parseInt(output.substring(endTags, endTags + 2));
        if (tamanhoIsr != 0) {
            outputFNC.informaIssuerScriptsResults(Utils.hexStringToByteArray(output.substring(endTags + 2, endTags + 2 + (tamanhoIsr * 2))));
        }
        return outputFNC;
    }
}
