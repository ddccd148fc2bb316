package br.com.talrezo.ppcompandroid.task;

import android.content.Context;
import android.os.AsyncTask;

import br.com.talrezo.ppcompandroid.util.LogPPComp;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.Semaphore;

/**
 * Roda um StartGetCommand em segundo plano: Start com a entrada, depois Get enquanto o retorno
 * for 1 (PP_PROCESSING). O resultado e a saída vão para o comando na thread de UI, que chama o
 * callback do Host.
 */
public class StartGetTask extends AsyncTask<StartGetCommand, Integer, Integer> {

    private static final int PP_PROCESSING = 1;

    /**
     * Shared with Abort and CheckEvent so an abort never interleaves with a non-blocking poll.
     * Fair, so a tight polling loop cannot starve the abort.
     */
    public static final Semaphore sem = new Semaphore(1, true);
    private static volatile boolean aborted = false;

    private final Object callback;
    private Context context;
    private String input;
    private LogPPComp logPPComp;
    private StartGetCommand command;
    /**
     * Space-filled, so the fixed offsets the commands cut never read past the pinpad's data.
     */
    private final byte[] output = new byte[1024];

    public StartGetTask(Object callback) {
        this.callback = callback;
    }

    public static void setAbort(boolean abort) {
        aborted = abort;
    }

    public static boolean isAborted() {
        return aborted;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setInput(String input) {
        this.input = input;
    }

    public void setDebug(LogPPComp logPPComp) {
        this.logPPComp = logPPComp;
    }

    @Override
    protected Integer doInBackground(StartGetCommand... commands) {
        command = commands[0];
        command.logPPComp = logPPComp;
        setAbort(false);
        Arrays.fill(output, (byte) ' ');

        int st = command.StartGetCommand(input);
        publishProgress(1, st);
        if (st == 0) {
            do {
                st = command.GetCommand(output);
                publishProgress(3, st);
            } while (st == PP_PROCESSING);
        }
        return st;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        command.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(Integer st) {
        command.setCallback(callback);
        command.onPostExecute(st, new String(output, StandardCharsets.ISO_8859_1));
    }
}
