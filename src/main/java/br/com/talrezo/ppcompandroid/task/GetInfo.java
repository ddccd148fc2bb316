/*
 * Reads pinpad identification with PP_GetInfo and contactless kernel versions with
 * PP_GetCtlsVersion on a background thread, then splits both fixed-width buffers into a
 * SaidaComandoGetInfo on the UI thread. The fields output, clssVersion and iSt carry the raw text
 * and status from doInBackground to onPostExecute. The input object is passed through and receives
 * the result through comandoGetInfoEncerrado. The operation's result code comes from PP_GetInfo
 * alone.
 */
package br.com.talrezo.ppcompandroid.task;

import android.os.AsyncTask;

import br.com.talrezo.bibliotecapinpad.definicoes.CodigosRetorno;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoGetInfo;
import br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoGetInfo;
import br.com.talrezo.ppcompandroid.PPCompAndroid;
import br.com.talrezo.ppcompandroid.PPCompDevice;
import br.com.talrezo.bibliotecapinpad.conversoresEntradaSaida.util.RetornoHelper;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class GetInfo extends AsyncTask<EntradaComandoGetInfo,  Void, EntradaComandoGetInfo> {
    private String output;
    private String clssVersion;

    private PPCompAndroid  ppCompAndroid;

    private Integer iSt;

    private CodigosRetorno codigosRetorno;

    public GetInfo() {
        this.ppCompAndroid = PPCompDevice.getPPCompAndroid();
    }

    @Override
    protected EntradaComandoGetInfo doInBackground(EntradaComandoGetInfo... entradaComandoGetInfo) {

        byte[] vbOutput = new byte[1024];
        byte[] vbCtlss = new byte[1024];

        // Space-filling means any position the pinpad leaves unwritten decodes as a space rather
        // than a zero byte.
        Arrays.fill(vbOutput, (byte) 0x20);
        Arrays.fill(vbCtlss, (byte) 0x20);

        iSt = ppCompAndroid.PP_GetInfo("00", vbOutput);

        ppCompAndroid.PP_GetCtlsVersion(vbCtlss);

        // Only the first 199 and 182 characters are kept, so any offset read later has to stay
        // below those lengths.
        output = new String(vbOutput, 0, 199, StandardCharsets.ISO_8859_1);
        clssVersion = new String(vbCtlss, 0, 182, StandardCharsets.ISO_8859_1);

        return entradaComandoGetInfo[0];
    }

    @Override
    protected void onPostExecute(EntradaComandoGetInfo entradaComandoGetInfo) {
        SaidaComandoGetInfo saidaComandoGetInfo = new SaidaComandoGetInfo();

        // Defaults first; the capacities and contactless kernel version are replaced further down.
        saidaComandoGetInfo.informaCapacidadesPinpad(null);
        saidaComandoGetInfo.informaPartNumberPinpad("");
        saidaComandoGetInfo.informaVersaoAplicacaoAbecs("");
        saidaComandoGetInfo.informaVersaoAplicacaoExtensao("");
        saidaComandoGetInfo.informaVersaoKernelEMV("");
        saidaComandoGetInfo.informaVersaoKernelCtls("");

        // Columns: manufacturer 0-19, model 20-38, OS version 40-59, specification 60-63, manager
        // application 64-79, serial number 80-99.
        saidaComandoGetInfo.informaFabricantePinpad(output.substring(0,20));
        saidaComandoGetInfo.informaModeloPinpad(output.substring(20,39));
        saidaComandoGetInfo.informaVersaoSistemaOperacionalPinpad(output.substring(40, 60));
        saidaComandoGetInfo.informaVersaoEspecificacao(output.substring(60, 64));
        saidaComandoGetInfo.informaVersaoAplicacaoGerenciadora(output.substring(64, 80));
        saidaComandoGetInfo.informaNumeroSeriePinpad(output.substring(80, 100));

        SaidaComandoGetInfo.CapacidadesPinpad capacidadesPinpad = new SaidaComandoGetInfo.CapacidadesPinpad(false);
        saidaComandoGetInfo.informaCapacidadesPinpad(capacidadesPinpad);

        GetKernelClssVersion(saidaComandoGetInfo);

        codigosRetorno = RetornoHelper.parseCodigoRetorno(iSt);

        saidaComandoGetInfo.informaResultadoOperacao(codigosRetorno);

        entradaComandoGetInfo.comandoGetInfoEncerrado(saidaComandoGetInfo);

        super.onPostExecute(entradaComandoGetInfo);
    }

    /**
     * Each block is a two-digit length followed by the version, and the next block starts 16
     * characters after the version's start. Traced: lengths at 2, 20, 38, 56, 74, 92 and 110,
     * versions at 4, 22, 40, 58, 76, 94 and 112.
     */
    private void GetKernelClssVersion(SaidaComandoGetInfo saidaComandoGetInfo) {
        int iTamLib = 2;
        int iIndex = 2;

        int tamanho = GetSize(iIndex, iIndex + 2);

        iIndex = iIndex + iTamLib;
        saidaComandoGetInfo.informaVersaoKernelCtls(clssVersion.substring(iIndex, iIndex + tamanho));

        // Visa payware aid
        iIndex = iIndex + 16;

        tamanho = GetSize(iIndex, iIndex + 2);

        iIndex = iIndex + iTamLib;
        saidaComandoGetInfo.informaVersaoKernelCtlsVisaPayWave(clssVersion.substring(iIndex, iIndex + tamanho));

        // Master payware aid
        iIndex = iIndex + 16;

        tamanho = GetSize(iIndex, iIndex + 2);

        iIndex = iIndex + iTamLib;
        saidaComandoGetInfo.informaVersaoKernelCtlsMasterPayPass(clssVersion.substring(iIndex, iIndex + tamanho));

        // Amex contactless aid
        iIndex = iIndex + 16;

        tamanho = GetSize(iIndex, iIndex + 2);

        iIndex = iIndex + iTamLib;
        saidaComandoGetInfo.informaVersaoKernelCtlsAmex(clssVersion.substring(iIndex, iIndex + tamanho));

        // Discover paypas contactless aid
        iIndex = iIndex + 16;

        tamanho = GetSize(iIndex, iIndex + 2);

        iIndex = iIndex + iTamLib;
        saidaComandoGetInfo.informaVersaoKernelCtlsDiscover(clssVersion.substring(iIndex, iIndex + tamanho));

        // ELO Aid
        iIndex = iIndex + 16;

        // This block's length is read and its position skipped, but its version is not stored.
        tamanho = GetSize(iIndex, iIndex + 2);

        iIndex = iIndex + iTamLib;

        // Elo contactless aid
        iIndex = iIndex + 16;

        tamanho = GetSize(iIndex, iIndex + 2);

        iIndex = iIndex + iTamLib;
        saidaComandoGetInfo.informaVersaoKernelCtlsPure(clssVersion.substring(iIndex, iIndex + tamanho));
    }

    /**
     * Parses the two-digit length between iIndex and iRemove; any exception, such as spaces or an
     * index past the end, yields 0, so that version is reported as an empty string.
     */
    private int GetSize(final int iIndex, final int iRemove)
    {
        int tamanho = 0;

        try {

            String tamanhoString = clssVersion.substring(iIndex, iRemove);
            tamanho = Integer.parseInt(tamanhoString);

        } catch (Exception exception) {
        }

        return tamanho;
    }
}
