package br.com.talrezo.ppcompandroid.listener;

/**
 * Destino do log dos comandos PPComp.
 */
public interface ILogPPComp {

    void AddLog(String log);
}
