package br.com.talrezo.ppcompandroid.util;

import android.util.Log;

import br.com.talrezo.ppcompandroid.listener.ILogPPComp;

import java.util.List;

/**
 * Guarda o log dos comandos PPComp na lista informada e o repassa ao log do Android.
 */
public class LogPPComp implements ILogPPComp {

    private static final String TAG = "PPComp";
    private final List<String> logs;

    public LogPPComp(List<String> logs) {
        this.logs = logs;
    }

    @Override
    public void AddLog(String log) {
        synchronized (logs) {
            logs.add(log);
        }
        Log.d(TAG, log);
    }
}
