package br.com.talrezo.ppcompandroid.task;

import br.com.talrezo.ppcompandroid.PPCompAndroid;
import br.com.talrezo.ppcompandroid.listener.IPPCompListener;
import br.com.talrezo.ppcompandroid.util.LogPPComp;

/**
 * Comando PPComp de duas fases: um Start com a entrada e um Get consultado enquanto o pinpad
 * responde PP_PROCESSING. Executado por StartGetTask.
 */
public abstract class StartGetCommand {

    private final PPCompAndroid ppCompAndroid;
    protected IPPCompListener ppCompListener;
    /**
     * Set by StartGetTask.setDebug. Null means no logging.
     */
    protected LogPPComp logPPComp;

    public StartGetCommand(PPCompAndroid ppCompAndroid, IPPCompListener ppCompListener) {
        this.ppCompAndroid = ppCompAndroid;
        this.ppCompListener = ppCompListener;
    }

    public PPCompAndroid getPPComp() {
        return ppCompAndroid;
    }

    /**
     * Inicia o comando. Uma entrada nula pode significar retomada, conforme o comando.
     */
    public abstract int StartGetCommand(String entrada);

    /**
     * Consulta o resultado, preenchendo a saída. Retorna 1 enquanto o comando está em curso.
     */
    public abstract int GetCommand(byte[] saida);

    /**
     * values[0] é a fase (1 início, 3 consulta) e values[1] o retorno do pinpad.
     */
    public abstract void onProgressUpdate(Integer... values);

    public abstract void onPostExecute(Integer retorno, String saida);

    public abstract void setCallback(Object callback);
}
