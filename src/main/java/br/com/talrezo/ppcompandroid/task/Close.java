package br.com.talrezo.ppcompandroid.task;

import android.os.AsyncTask;

import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoClose;
import br.com.talrezo.ppcompandroid.PPCompAndroid;
import br.com.talrezo.ppcompandroid.PPCompDevice;

/**
 * Classe que contem a task relativa a funcao {@code PP_Close}.
 */
public class Close extends AsyncTask<EntradaComandoClose,Void,EntradaComandoClose> {

    private Integer iSt;
    private PPCompAndroid ppCompAndroid = PPCompDevice.getPPCompAndroid();

    /**
     * {@inheritDoc}
     * Executa a {@code PP_Close}.
     */
    @Override
    protected EntradaComandoClose doInBackground(EntradaComandoClose... entradaComandoClose) {

        // The PP_Close result stays in iSt and is not passed to the callback.
        iSt = ppCompAndroid.PP_Close();

        // Handing back the first argument lets onPostExecute notify it on the UI thread. At least
        // one argument is required.
        return entradaComandoClose[0];
    }

    /**
     * {@inheritDoc}
     * Chama a callback da classe que iniciou a task.
     */
    @Override
    protected void onPostExecute(EntradaComandoClose entradaComandoClose) {
        entradaComandoClose.comandoCloseEncerrado();
    }

}
