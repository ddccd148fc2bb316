package br.com.talrezo.ppcompandroid.task;

import android.os.AsyncTask;

import br.com.talrezo.ppcompandroid.PPCompAndroid;
import br.com.talrezo.ppcompandroid.PPCompDevice;

/**
 * Classe que contem a task relativa a funcao {@code PP_Abort}.
 */
public class Abort extends AsyncTask<Integer, Void, Integer > {
    /**
     * Static, so it holds the value left by the last Abort. An interrupted run returns null.
     */
    private static Integer iSt;
    private PPCompAndroid ppCompAndroid = PPCompDevice.getPPCompAndroid();

    /**
     * {@inheritDoc}
     * Executa a {@code PP_Abort}.
     */
    @Override
    protected Integer doInBackground(Integer... integers) {

        try {
            // Holding the semaphore keeps the abort flag and PP_Abort from interleaving with a
            // CheckEvent poll.
            if(!ppCompAndroid.isCheckEventBlocking()){
                StartGetTask.sem.acquire();
            }

            StartGetTask.setAbort(true);

            iSt = ppCompAndroid.PP_Abort();

            if(!ppCompAndroid.isCheckEventBlocking()){
                StartGetTask.sem.release();
            }

        } catch (InterruptedException e){
            Thread.currentThread().interrupt();
            return null;
        }

        return iSt;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onPostExecute(Integer i) {
        super.onPostExecute(i);
    }
}
