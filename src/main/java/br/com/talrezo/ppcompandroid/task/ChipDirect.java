package br.com.talrezo.ppcompandroid.task;

import br.com.talrezo.bibliotecapinpad.definicoes.CodigosRetorno;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoChipDirect;
import br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoChipDirect;
import br.com.talrezo.ppcompandroid.PPCompAndroid;
import br.com.talrezo.ppcompandroid.helper.ChipDirectHelper;
import br.com.talrezo.ppcompandroid.listener.IPPCompListener;
import br.com.talrezo.bibliotecapinpad.conversoresEntradaSaida.util.RetornoHelper;

/**
 * Classe para executar o {@code StartChipDirect} e o {@code ChipDirect}. Processa
 * os dados de acordo com o resultado da operacao e chama a callback.
 */
public class ChipDirect extends StartGetCommand {

    private static final String TAG = "ChipDirect";
    EntradaComandoChipDirect.ChipDirectCallback callback;

    public ChipDirect(PPCompAndroid ppCompAndroid,
                      IPPCompListener iPPCompListener){
        super(ppCompAndroid, iPPCompListener);
    }

    /**
     * {@inheritDoc}
     * Inicia um {@code StartChipDirect}.
     */
    @Override
    public int StartGetCommand(String entDados) {
        return getPPComp().PP_StartChipDirect(entDados);
    }

    /**
     * {@inheritDoc}
     * Recebe resultado de um {@code ChipDirect}.
     */
    @Override
    public int GetCommand(byte[] saiDados) {
        // Unlike CheckEvent, this poll neither takes StartGetTask.sem nor checks the abort flag.
        return getPPComp().PP_ChipDirect(saiDados);
    }

    /**
     * {@inheritDoc}
     * Adiciona ao log a informacao do ate agora ocorrido nos comandos de inicio ou execucao.
     */
    @Override
    public void onProgressUpdate(Integer... progress) {
        String text;
        boolean fAddToLog = true;

        text = "";
        switch (progress[0]) {
            case 1: // onStart
                text = "StartCheckEvent [" + progress[1] + "]";
                break;

            case 3://onGet
                text = "CheckEvent [" + progress[1] + "]";
                // A poll that reports status 1 is not logged.
                if (progress[1] == 1) {
                    fAddToLog = false;
                }
                break;

            case 4://onTrack
                text = "CheckEvent [" + progress[1] + "]";
                break;
        }
        if(!text.isEmpty() && fAddToLog && logPPComp != null){
            logPPComp.AddLog(text);
        }
    }

    /**
     * {@inheritDoc}
     * Chama a callback da classe que iniciou a task informando
     * o fim do {@code StartChipDirect}.
     */
    @Override
    public void onPostExecute(Integer resultado, String resultadoCompleto) {
        CodigosRetorno codigosRetorno = RetornoHelper.parseCodigoRetorno(resultado);
        SaidaComandoChipDirect saidaComandoChipDirect = new SaidaComandoChipDirect();

        // Output is parsed only on OK. Any other result reaches the callback with just the return
        // code set.
        if (codigosRetorno == CodigosRetorno.OK) {
            saidaComandoChipDirect = ChipDirectHelper.chipDirectHelperOutput(resultadoCompleto, saidaComandoChipDirect);
        }

        saidaComandoChipDirect.informaResultadoOperacao(codigosRetorno);
        // Throws NullPointerException if setCallback was never called.
        callback.comandoChipDirectEncerrado(saidaComandoChipDirect);
    }

    /**
     * Funcao para definilcao da callback.
     */
    @Override
    public void setCallback(Object saidaComando) {
        // Any other type throws ClassCastException.
        callback = (EntradaComandoChipDirect.ChipDirectCallback)saidaComando;
    }
}
