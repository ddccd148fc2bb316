/*
 * Reads the pinpad identification once per task execution. Each run builds a new
 * SaidaComandoGetInfo, and the AsyncTask then moves that object from the background step to the
 * UI-thread step. Nothing from an earlier run is carried over.
 */
package br.com.talrezo.ppcompandroid.task;

import android.os.AsyncTask;

import br.com.talrezo.bibliotecapinpad.conversoresEntradaSaida.util.RetornoHelper;
import br.com.talrezo.bibliotecapinpad.definicoes.CodigosRetorno;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoGetInfoEx;
import br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoGetInfo;
import br.com.talrezo.ppcompandroid.PPCompAndroid;
import br.com.talrezo.ppcompandroid.PPCompDevice;
import br.com.talrezo.ppcompandroid.helper.GINHelper;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Lê as informações do pinpad (PP_GetInfo "00") em segundo plano e as entrega, com as
 * capacidades preenchidas por GINHelper, ao callback na thread de UI.
 */
public class GetInfoEx extends AsyncTask<EntradaComandoGetInfoEx, Void, SaidaComandoGetInfo> {

    private final EntradaComandoGetInfoEx.GetInfoExCallback callback;
    private final PPCompAndroid ppCompAndroid;

    public GetInfoEx(EntradaComandoGetInfoEx.GetInfoExCallback callback) {
        this.callback = callback;
        // The device is looked up once, when the task is built. A task created before PPCompDevice
        // is ready keeps whatever getPPCompAndroid returned at that moment.
        this.ppCompAndroid = PPCompDevice.getPPCompAndroid();
    }

    @Override
    protected SaidaComandoGetInfo doInBackground(EntradaComandoGetInfoEx... entradaComandoGetInfoEx) {
        byte[] vbOutput = new byte[1024];
        // Filling with spaces makes any byte the device call leaves unwritten read as a blank in
        // the decoded text instead of a NUL character.
        Arrays.fill(vbOutput, (byte) 0x20);

        int iSt = ppCompAndroid.PP_GetInfo("00", vbOutput);

        SaidaComandoGetInfo saidaComandoGetInfo = new SaidaComandoGetInfo();
        CodigosRetorno codigosRetorno = RetornoHelper.parseCodigoRetorno(iSt);
        if (codigosRetorno == CodigosRetorno.OK) {
            // Only the first 199 bytes are decoded. ISO-8859-1 maps each byte to exactly one char,
            // so the parser always gets a 199-character string whatever the bytes are.
            GINHelper.saidaComandoGetInfo(saidaComandoGetInfo, new String(vbOutput, 0, 199, StandardCharsets.ISO_8859_1));
        }
        // Set after parsing and on both paths, so the callback always receives a code, even when
        // the descriptive fields stayed null.
        saidaComandoGetInfo.informaResultadoOperacao(codigosRetorno);
        return saidaComandoGetInfo;
    }

    @Override
    protected void onPostExecute(SaidaComandoGetInfo saidaComandoGetInfo) {
        callback.comandoGetInfoExEncerrado(saidaComandoGetInfo);
    }
}
