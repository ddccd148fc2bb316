/*
 * Encrypts a data block on the pinpad in the background. doInBackground turns the request into the
 * input string of PP_EncryptBuffer and calls it; onPostExecute parses the 1024-byte output and
 * hands a SaidaComandoEncryptBuffer to the callback given to the constructor. The return code,
 * mode number and decoded output pass from one step to the other through fields.
 * Master/working-key modes send a fixed-width mode, key index, working key and block, while DUKPT
 * modes send mode, key index, byte count and the data.
 */
package br.com.talrezo.ppcompandroid.task;

import android.os.AsyncTask;

import br.com.talrezo.bibliotecapinpad.definicoes.CodigosRetorno;
import br.com.talrezo.bibliotecapinpad.definicoes.ModoCriptografia;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoEncryptBuffer;
import br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoEncryptBuffer;
import br.com.talrezo.ppcompandroid.PPCompAndroid;
import br.com.talrezo.ppcompandroid.PPCompDevice;
import br.com.talrezo.bibliotecapinpad.conversoresEntradaSaida.util.RetornoHelper;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Classe que contem a task relativa a funcao {@code PP_EncryptBuffer}.
 */
public class EncryptBuffer extends
        AsyncTask<EntradaComandoEncryptBuffer, Void, SaidaComandoEncryptBuffer> {
    private EntradaComandoEncryptBuffer.EncryptBufferCallback encryptBufferCallback;
    private PPCompAndroid ppCompAndroid;
    private int iSt;
    private int sizeDataIn;
    private int modoCriptografia;
    private String output;
    private byte[] vbOutput;

    public EncryptBuffer(EntradaComandoEncryptBuffer.EncryptBufferCallback encryptBufferCallback){
        this.encryptBufferCallback = encryptBufferCallback;
        ppCompAndroid = PPCompDevice.getPPCompAndroid();
    }

    /**
     * {@inheritDoc}
     * Faz o tratamento inicial dos dados de um {@code EncryptBuffer} e invoca
     * a SDK para executar a criptografia desses dados.
     */
    @Override
    protected SaidaComandoEncryptBuffer doInBackground(EntradaComandoEncryptBuffer... entradaComandoEncryptBuffers) {
        // The buffer is filled with spaces, so bytes the SDK leaves unwritten decode as spaces.
        vbOutput = new byte[1024];
        Arrays.fill(vbOutput, (byte) ' ');
        StringBuilder modoEncryptBuffer = new StringBuilder();
        modoCriptografia = 0;

        if (entradaComandoEncryptBuffers[0].obtemModoCriptografia() == ModoCriptografia.MK_WK_3DES
                || entradaComandoEncryptBuffers[0].obtemModoCriptografia() == ModoCriptografia.MK_WK_DES){

            if (entradaComandoEncryptBuffers[0].obtemModoCriptografia() == ModoCriptografia.MK_WK_DES){
                modoCriptografia = 0;
            }

            if (entradaComandoEncryptBuffers[0].obtemModoCriptografia() == ModoCriptografia.MK_WK_3DES){
                modoCriptografia = 1;
            }

            // Writes a mode digit, a two-digit key index, then the working key left-justified to
            // 32 and the block right-justified to 16. ISO-8859-1 maps each byte to one character,
            // and longer values are not cut because format widths are minimums.
            modoEncryptBuffer.append(String.format("%d",modoCriptografia));
            modoEncryptBuffer.append(String.format("%02d",entradaComandoEncryptBuffers[0].obtemIndiceChave()));
            modoEncryptBuffer.append(String.format("%-32s",new String(entradaComandoEncryptBuffers[0].obtemWorkingKey(), StandardCharsets.ISO_8859_1)));
            modoEncryptBuffer.append(String.format("%16s",new String(entradaComandoEncryptBuffers[0].obtemBlocoDados(), StandardCharsets.ISO_8859_1)));
        }

        if (entradaComandoEncryptBuffers[0].obtemModoCriptografia() == ModoCriptografia.DUKPT_3DES
                || entradaComandoEncryptBuffers[0].obtemModoCriptografia() == ModoCriptografia.DUKPT_DES) {

            // DUKPT DES is 2 and DUKPT 3DES is 3, but CBC mode overrides either with 5.
            modoCriptografia = 2;
            if (entradaComandoEncryptBuffers[0].obtemModoCriptografia() == ModoCriptografia.DUKPT_3DES) {
                modoCriptografia = 3;
            }

            if (entradaComandoEncryptBuffers[0].modoBlocoCBC()) {
                modoCriptografia = 5;
            }

            // sizeDataIn counts characters, and half of it is sent as three digits, so 32
            // characters give "016". In master/working-key modes sizeDataIn is not set here and
            // keeps its prior value, 0 on a fresh task, so the length check below passes.
            sizeDataIn = new String(entradaComandoEncryptBuffers[0].obtemBlocoDados(), StandardCharsets.ISO_8859_1).length();
            modoEncryptBuffer.append(String.format("%d", modoCriptografia));
            modoEncryptBuffer.append(String.format("%02d", entradaComandoEncryptBuffers[0].obtemIndiceChave()));
            modoEncryptBuffer.append(String.format("%03d", (sizeDataIn / 2)));
            modoEncryptBuffer.append(new String(entradaComandoEncryptBuffers[0].obtemBlocoDados(), StandardCharsets.ISO_8859_1));

        }

        // Inputs of 1000 characters or more are not sent; the PP_INVPARM code becomes the result
        // instead.
        if (sizeDataIn < 1000) {
            iSt = ppCompAndroid.PP_EncryptBuffer(modoEncryptBuffer.toString(), vbOutput);
        } else {
            iSt = (RetornoHelper.Retornos.PP_INVPARM).getCodigo();
        }

        SaidaComandoEncryptBuffer saidaComandoEncryptBuffer = new SaidaComandoEncryptBuffer();

        // output stays null on failure; onPostExecute reads it only under its OK check.
        if (iSt == 0) {
            output = new String(vbOutput, 0, 1024, StandardCharsets.ISO_8859_1);
        }

        // The returned object is empty; it is filled in onPostExecute on the UI thread.
        return saidaComandoEncryptBuffer;
    }

    /**
     * {@inheritDoc}
     * Chama a callback da classe que iniciou a task.
     */
    @Override
    protected void onPostExecute(SaidaComandoEncryptBuffer saidaComandoEncryptBuffer) {
        saidaComandoEncryptBuffer.informaResultadoOperacao(RetornoHelper.parseCodigoRetorno(iSt));
        if(RetornoHelper.parseCodigoRetorno(iSt) == CodigosRetorno.OK) {
            // DUKPT output holds a 20-character KSN, a three-digit byte count, then twice that
            // many characters of data. For example, a count of "008" takes 16 characters from
            // offset 23. Master/working-key output is read as its first 16 characters.
            if ((modoCriptografia == 2 || modoCriptografia == 3 || modoCriptografia == 5)) {
                saidaComandoEncryptBuffer.informaKSN(output.substring(0, 20).getBytes());
                int tamanhoDados = Integer.parseInt(output.substring(20, 23));
                saidaComandoEncryptBuffer.informaDadosCriptografados(output.substring(23, 23 + (tamanhoDados * 2)).getBytes());
            } else {
                saidaComandoEncryptBuffer.informaDadosCriptografados(output.substring(0, 16).getBytes());
            }

            saidaComandoEncryptBuffer.informaResultadoOperacao(RetornoHelper.parseCodigoRetorno(iSt));
        }

        // The callback fires on failure too, carrying only the result code.
        encryptBufferCallback.comandoEncryptBufferEncerrado(saidaComandoEncryptBuffer);
        super.onPostExecute(saidaComandoEncryptBuffer);
    }
}
