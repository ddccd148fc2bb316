/*
 * Receives the end of each PPComp command. Open, close, abort and table expiry carry no data,
 * while the other callbacks get the command's result as bytes or as a string.
 */
package br.com.talrezo.ppcompandroid.listener;

/**
 * Eventos de término dos comandos PPComp.
 */
public interface IPPCompListener {

    void OnOpen();

    void OnClose();

    void OnAbort();

    void OnGetInfoResult(byte[] result);

    void OnGetCardFinish(String result);

    void OnGoOnChipFinish(String result);

    void OnFinishChip(byte[] result);

    void OnEvent(byte[] result);

    void OnRemoveCardEvent(byte[] result);

    void OnEncryptResult(byte[] result);

    void OnTableExpired();
}
