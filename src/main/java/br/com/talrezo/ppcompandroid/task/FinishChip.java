/*
 * Builds the text input for the pinpad's finish-chip command from the acquirer's answer, runs
 * PP_FinishChip on a background thread, then parses the output on the UI thread and hands a
 * SaidaComandoFinishChip to the callback. The fields vbOutput and iSt carry the raw output and
 * status from doInBackground to onPostExecute, so they are only valid once the background step has
 * run.
 */
package br.com.talrezo.ppcompandroid.task;

import android.os.AsyncTask;

import br.com.talrezo.bibliotecapinpad.definicoes.CodigosRetorno;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoFinishChip;
import br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoFinishChip;
import br.com.talrezo.ppcompandroid.PPCompAndroid;
import br.com.talrezo.ppcompandroid.PPCompDevice;
import br.com.talrezo.bibliotecapinpad.conversoresEntradaSaida.util.RetornoHelper;
import br.com.talrezo.bibliotecapinpad.conversoresEntradaSaida.util.Utils;

import java.nio.charset.StandardCharsets;

public class FinishChip extends AsyncTask<EntradaComandoFinishChip, Void, SaidaComandoFinishChip> {

    /**
     * Filled by PP_FinishChip and decoded in full in onPostExecute; it is never cleared, so one
     * instance should run once.
     */
    private byte[] vbOutput = new byte[1024];

    private EntradaComandoFinishChip.FinishChipCallback mFinishChipCallback;

    private PPCompAndroid ppCompAndroid;

    private Integer iSt;

    /**
     * The pinpad handle is taken from PPCompDevice when the task is built, not when it runs.
     */
    public FinishChip(EntradaComandoFinishChip.FinishChipCallback finishChipCallback) {
        this.mFinishChipCallback = finishChipCallback;
        this.ppCompAndroid = PPCompDevice.getPPCompAndroid();

    }

    @Override
    protected SaidaComandoFinishChip doInBackground(EntradaComandoFinishChip... params) {

        StringBuilder sbInput = new StringBuilder();

        // Input layout: one comm-status character, a fixed "0", the acquirer response code, a
        // three-digit count plus the received EMV data, then "000" for scripts.
        sbInput.append(getCommStatus(params[0].obtemResultadoComunicacaoAdquirente()));
        sbInput.append("0");
        sbInput.append(params[0].obtemCodigoRespostaAdquirente());

        if (null != params[0].obtemDadosEMVRecebidos() && new String(params[0].obtemDadosEMVRecebidos(), StandardCharsets.ISO_8859_1).length() > 0) {
            // The count is half the character length, e.g. 20 characters of data give "010".
            int iTamTags = new String(params[0].obtemDadosEMVRecebidos(), StandardCharsets.ISO_8859_1).length() / 2;

            sbInput.append(String.format("%03d", iTamTags));
            sbInput.append(new String(params[0].obtemDadosEMVRecebidos(), StandardCharsets.ISO_8859_1));
        } else {
            sbInput.append("000");
        }

        //Scripts
        sbInput.append("000");

        String szInput = sbInput.toString();

        StringBuilder sbInputTags = new StringBuilder();

        if (params[0].obtemListaTagsEMV() != null) {

            // Second argument is the requested tag list, prefixed by its length halved as three
            // digits; null sends just "000".
            sbInputTags.append(String.format("%03d", params[0].obtemListaTagsEMV().length / 2));
            sbInputTags.append(new String(params[0].obtemListaTagsEMV(), StandardCharsets.ISO_8859_1));

        } else {
            sbInputTags.append("000");
        }

        String szInputTags = sbInputTags.toString();

        // Blocking pinpad call; it runs here because doInBackground is off the UI thread.
        iSt = ppCompAndroid.PP_FinishChip(szInput, szInputTags, vbOutput);

        SaidaComandoFinishChip saidaComandoFinishChip = new SaidaComandoFinishChip();

        return saidaComandoFinishChip;
    }

    @Override
    protected void onPostExecute(SaidaComandoFinishChip saidaComandoFinishChip) {

        // All 1024 bytes are decoded, but only the leading positions are read below.
        String szOutput = new String(vbOutput, StandardCharsets.ISO_8859_1);

        CodigosRetorno codigosRetorno = RetornoHelper.parseCodigoRetorno(iSt);

        if(codigosRetorno == CodigosRetorno.OK) {

            //Copiar valores para objeto de saida de acordo com output(szOutput)

            saidaComandoFinishChip.informaTransacaoAprovada(szOutput.charAt(0) == '0' ? true : false);

            // Output layout: position 0 approval flag, positions 1-3 tag count, then count*2 hex
            // characters, then a two-digit script count and count*2 hex characters. E.g. "0005"
            // plus 10 hex characters gives iSaida 14, so the script count sits at 14-15.
            int iQtdTAgs = Integer.parseInt(szOutput.substring(1, 4));
            int iQtdTAgsInt = iQtdTAgs * 2;
            int iSaida = iQtdTAgsInt + 4;

            if (iQtdTAgs != 0) {
                saidaComandoFinishChip.informaDadosEMV(Utils.hexStringToByteArray(szOutput.substring(4, iSaida)));
            }

            int iQtdScripts = Integer.parseInt(szOutput.substring(iSaida, iSaida + 2));

            if (iQtdScripts != 0) {
                saidaComandoFinishChip.informaIssuerScriptsResults(Utils.hexStringToByteArray(szOutput.substring(iSaida + 2, (iQtdScripts * 2) + iSaida + 2)));
            }

            saidaComandoFinishChip.informaResultadoOperacao(RetornoHelper.parseCodigoRetorno(iSt));
        }

        // Runs for every status, so a failed command still reports its code to the callback.
        saidaComandoFinishChip.informaResultadoOperacao(codigosRetorno);

        mFinishChipCallback.comandoFinishChipEncerrado(saidaComandoFinishChip);

        super.onPostExecute(saidaComandoFinishChip);
    }

    /**
     * Approved and declined both map to "0" and communication error to "1"; any other value adds
     * no character to the input.
     */
    private static String getCommStatus(EntradaComandoFinishChip.ResultadoComunicacaoAdquirente adquirente) {
        switch (adquirente) {
            case TRANSACAO_APROVADA:
            case TRANSACAO_NEGADA:
                return "0";
            case ERRO_COMUNICACAO:
                return "1";
            default:
                return "";
        }
    }
}
