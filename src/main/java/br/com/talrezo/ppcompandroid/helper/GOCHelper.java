/*
 * Builds the go-on-chip request string and parses its reply. The request is a run of fixed-width
 * fields: amounts, flags, crypto mode and key, optional risk-management parameters, and the EMV
 * tag list with its length prefix. The reply is read by character position into the decision,
 * signature and PIN mode, then the encrypted PIN, the KSN and the EMV data. getDecision turns the
 * first reply character into the result enum.
 */
package br.com.talrezo.ppcompandroid.helper;

import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoGoOnChip;
import br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoGoOnChip;
import br.com.talrezo.bibliotecapinpad.conversoresEntradaSaida.util.Utils;

import java.nio.charset.StandardCharsets;

public class GOCHelper {

    public static String goOnChipInputHelper(EntradaComandoGoOnChip goOnChipInput) {
        StringBuilder buffer = new StringBuilder();

        // Both amounts are twelve zero-padded digits; a total of 1050 gives "000000001050".
        buffer.append(String.format("%012d", goOnChipInput.obtemValorTotal()));
        buffer.append(String.format("%012d", goOnChipInput.obtemValorTroco()));
        buffer.append(goOnChipInput.panNaListaExcecao() ? "1" : "0");
        buffer.append(goOnChipInput.forcaTransacaoOnline() ? "1" : "0");
        buffer.append("1");
        buffer.append(Utils.obtemModoCriptografia(goOnChipInput.obtemModoCriptografia()));
        buffer.append(String.format("%02d",goOnChipInput.obtemIndiceChave()));
        // With no working key, 32 zeros fill its place. Otherwise the key text is right-aligned in
        // 32 characters and the spaces become zeros.
        if(goOnChipInput.obtemWorkingKey() == null)
            buffer.append("00000000000000000000000000000000");
        else
            buffer.append(String.format("%32s", new String(goOnChipInput.obtemWorkingKey())).replace(" ", "0"));

        // A flag tells whether risk-management data follows. Either way the block takes 20
        // characters: floor limit 8, target percent 2, threshold 8 and max target percent 2.
        buffer.append(goOnChipInput.obtemParametrosTerminalRiskManagement() == null ? "0" : "1");
        if ((goOnChipInput.obtemParametrosTerminalRiskManagement()) == null)
            buffer.append("00000000000000000000");
        else {
            buffer.append(Utils.adjustString(goOnChipInput.obtemParametrosTerminalRiskManagement().obtemTerminalFloorLimit(), 8));
            buffer.append(String.format("%02d",goOnChipInput.obtemParametrosTerminalRiskManagement().obtemTargetPercentage()));
            buffer.append(Utils.adjustString(goOnChipInput.obtemParametrosTerminalRiskManagement().obtemThresholdValue(), 8));
            buffer.append(String.format("%02d",goOnChipInput.obtemParametrosTerminalRiskManagement().obtemMaxTargetPercentage()));
        }

        buffer.append("000");

        String emvtags = "000";
        if(goOnChipInput.obtemListaTagsEMV() != null) {
            // The tag count is half the byte length of the list, so eight characters of tag text
            // give "004". The list itself then follows.
            emvtags = String.format("%03d", goOnChipInput.obtemListaTagsEMV().length/2);
            buffer.append(emvtags);
            buffer.append(Utils.adjustString(new String(goOnChipInput.obtemListaTagsEMV(), StandardCharsets.ISO_8859_1), goOnChipInput.obtemListaTagsEMV().length));
        } else buffer.append(emvtags);

        buffer.append("000");

        return buffer.toString();
    }

    public static SaidaComandoGoOnChip goOnChipResp(String response, SaidaComandoGoOnChip goOnChipOutput) {
        // A reply under 46 characters returns null, not the passed result object. That is the
        // smallest size that reaches the three-digit tag length at 42–45.
        if(null == response || response.length() == 0 || response.length() < 46) return null;

        goOnChipOutput.informaResultadoProcessamentoEMV(getDecision(response.charAt(0)));
        goOnChipOutput.informaDeveColetarAssinatura(response.charAt(1) == '1' ? true : false);
        // Character 5 set to 1 means the PIN must be checked online. Character 2 is tested after
        // it, so an offline-verified PIN overrides the online mode when both are set.
        if(response.charAt(5) == '1') {
            goOnChipOutput.informaModoCapturaPIN(SaidaComandoGoOnChip.ModoCapturaPIN.PIN_DEVE_SER_VERIFICADO_ONLINE);
        } else {
            goOnChipOutput.informaModoCapturaPIN(SaidaComandoGoOnChip.ModoCapturaPIN.PIN_NAO_CAPTURADO);
        }

        if(response.charAt(2) == '1') {
            goOnChipOutput.informaModoCapturaPIN(SaidaComandoGoOnChip.ModoCapturaPIN.PIN_VERIFICADO_OFFLINE);
        }

        // The encrypted PIN takes 16 characters (6–22) and the KSN takes 20 characters (22–42).
        String rsp = response.substring(6,22);

        goOnChipOutput.informaPinCriptografado(rsp.getBytes());

        rsp = response.substring(22,42);
        goOnChipOutput.informaKsn(rsp.getBytes());

        // The tag length counts bytes, each sent as two characters. A value of "010" reads
        // characters 45 to 65. A length of zero stores no EMV data.
        int tamanhoTags = Integer.parseInt(response.substring(42, 45));
        if(tamanhoTags != 0) {
            goOnChipOutput.informaDadosEMV(response.substring(45, (tamanhoTags*2)+45).getBytes());
        }

        return goOnChipOutput;
    }

    /**
     * Only '0', '1' and '2' map to a result. Any other character returns null.
     */
    private static SaidaComandoGoOnChip.ResultadoProcessamentoEMV getDecision(char pos0) {
        SaidaComandoGoOnChip.ResultadoProcessamentoEMV resultadoProcessamentoEMV = null;
        switch (pos0) {
            case '0':
                resultadoProcessamentoEMV = SaidaComandoGoOnChip.ResultadoProcessamentoEMV.TRANSACAO_APROVADA_OFFLINE;
                break;
            case '1':
                resultadoProcessamentoEMV = SaidaComandoGoOnChip.ResultadoProcessamentoEMV.TRANSACAO_NEGADA_OFFLINE;
                break;
            case '2':
                resultadoProcessamentoEMV = SaidaComandoGoOnChip.ResultadoProcessamentoEMV.TRANSACAO_REQUER_APROVACAO_ONLINE;
                break;
        }
        return resultadoProcessamentoEMV;
    }
}
