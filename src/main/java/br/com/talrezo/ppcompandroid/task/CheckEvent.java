/*
 * Runs the pinpad event check: it starts the check, polls it, logs each step and finally turns the
 * response text into a SaidaComandoCheckEvent handed to the stored callback. Its overrides of the
 * StartGetCommand hooks are the start call, the poll, the progress logger and the final parser.
 * When the check-event call is not blocking, polling shares the StartGetTask semaphore and abort
 * flag with Abort, and each holds the semaphore while it talks to the pinpad. setCallback must run
 * before onPostExecute, which uses the callback unconditionally.
 */
package br.com.talrezo.ppcompandroid.task;

import br.com.talrezo.bibliotecapinpad.definicoes.CodigosRetorno;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoCheckEvent;
import br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoCheckEvent;
import br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoGetCard;
import br.com.talrezo.ppcompandroid.PPCompAndroid;
import br.com.talrezo.ppcompandroid.listener.IPPCompListener;
import br.com.talrezo.bibliotecapinpad.conversoresEntradaSaida.util.RetornoHelper;

/**
 * Task para executar o {@code StartCheckEvent} e o {@code CheckEvent}. Processa
 * o resultado de recebido e chama a calback.
 */
public class CheckEvent extends StartGetCommand {

    private static final String TAG = "CheckEvent";
    EntradaComandoCheckEvent.CheckEventCallback callback;

    public CheckEvent(PPCompAndroid ppCompAndroid,
                      IPPCompListener iPPCompListener){
        super(ppCompAndroid, iPPCompListener);
    }

    /**
     * {@inheritDoc}
     * Inicia um {@code StartCheckEvent}.
     */
    @Override
    public int StartGetCommand(String entDados) {
        return getPPComp().PP_StartCheckEvent(entDados);
    }

    /**
     * {@inheritDoc}
     * Recebe um evento.
     */
    @Override
    public int GetCommand(byte[] saiDados) {
        int iSt;

        try {
            // Abort acquires this same semaphore before setting the abort flag and calling
            // PP_Abort. With the flag already set, 13 is returned without polling the pinpad.
            if(!getPPComp().isCheckEventBlocking()){
                StartGetTask.sem.acquire();
            }

            if(StartGetTask.isAborted()){
                iSt = 13;
            } else {
                iSt = getPPComp().PP_CheckEvent(saiDados);
            }

            if(!getPPComp().isCheckEventBlocking()){
                StartGetTask.sem.release();
            }
        } catch (InterruptedException e){
            // On interruption the pinpad is not polled and the poll reports an abort.
            Thread.currentThread().interrupt();
            // The release is skipped on this path because the permit was never acquired.
            iSt = 13;
        }

        return iSt;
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
        // progress[0] is the stage and progress[1] its return code. Stage 3 with code 1 is not
        // logged, which keeps repeated polls returning 1 out of the log. Unlisted stages leave the
        // text empty and log nothing.
        switch (progress[0]) {
            case 1: // onStart
                text = "StartCheckEvent [" + progress[1] + "]";
                break;

            case 3://onGet
                text = "CheckEvent [" + progress[1] + "]";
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
     * Chama a callback da classe que iniciou a task informando que
     * o {@code CheckEvent} foi encerrado.
     */
    @Override
    public void onPostExecute(Integer resultado, String resultadoCompleto) {
        CodigosRetorno codigosRetorno = RetornoHelper.parseCodigoRetorno(resultado);
        SaidaComandoCheckEvent saidaComandoCheckEvent = new SaidaComandoCheckEvent();
        SaidaComandoCheckEvent.EventoOcorrido evento = null;

        // The first character selects the event, and for "2" and "3" the second character refines
        // it: "2" with "0" is removal and with "1" insertion. Any other combination leaves the
        // event null. Those two cases need at least two characters, or substring throws.
        switch (resultadoCompleto.substring(0,1)) {
            case "0":
                break;
            case "1":
                evento = SaidaComandoCheckEvent.EventoOcorrido.CARTAO_MAG_LIDO;
                break;
            case "2":
                if (resultadoCompleto.substring(1,2).equals("0")){
                    evento = SaidaComandoCheckEvent.EventoOcorrido.CARTAO_ICC_REMOVIDO;
                }
                if (resultadoCompleto.substring(1,2).equals("1")){
                   evento = SaidaComandoCheckEvent.EventoOcorrido.CARTAO_ICC_INSERIDO;
                }
                break;
            case "3":
                if (resultadoCompleto.substring(1,2).equals("1")){
                    evento = SaidaComandoCheckEvent.EventoOcorrido.CARTAO_CTLS_DETECTADO;
                }
                break;
        }

        if(SaidaComandoCheckEvent.EventoOcorrido.CARTAO_MAG_LIDO.equals(evento)){
            SaidaComandoGetCard saidaComandoGetCard = new SaidaComandoGetCard();
            SaidaComandoGetCard.DadosCartao dadosCartao = saidaComandoGetCard.new DadosCartao();
            int tamanho;

            // Tracks sit in fixed slots. Track 1 has a two-digit length at 1–2 and data from 3,
            // track 2 a two-digit length at 79–80 and data from 81, and track 3 a three-digit
            // length at 118–120 and data from 121. For example, a response starting "105ABCDE"
            // gives track 1 "ABCDE".
            tamanho = Integer.parseInt (resultadoCompleto.substring(1,3));
            dadosCartao.informaTrilha1(resultadoCompleto.substring(3,3+tamanho));

            tamanho = Integer.parseInt (resultadoCompleto.substring(79,81));
            dadosCartao.informaTrilha2(resultadoCompleto.substring(81,81+tamanho));

            tamanho = Integer.parseInt (resultadoCompleto.substring(118,121));
            dadosCartao.informaTrilha3(resultadoCompleto.substring(121,121+tamanho));

            saidaComandoCheckEvent.informaDadosCartao(dadosCartao);
        }

        // The result code and event are set whatever the outcome, so the callback also fires on
        // errors, possibly with a null event.
        saidaComandoCheckEvent.informaResultadoOperacao(codigosRetorno);
        saidaComandoCheckEvent.informaEventoOcorrido(evento);
        callback.eventoRecebido(saidaComandoCheckEvent);
    }

    /**
     * Funcao para definilcao da callback.
     */
    @Override
    public void setCallback(Object saidaComando) {
        callback = (EntradaComandoCheckEvent.CheckEventCallback)saidaComando;
    }
}
