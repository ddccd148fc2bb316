/*
 * Keeps the PPCompAndroid wrapper and the Android context in static fields that other classes,
 * such as DeviceSerial, read. It also records event callbacks as text lines through LogPPComp.
 * Each construction overwrites both statics, so the latest instance wins, and until one is built
 * the getters return null.
 */
package br.com.talrezo.ppcompandroid;

import android.content.Context;

import br.com.talrezo.ppcompandroid.listener.IPPCompListener;
import br.com.talrezo.ppcompandroid.util.LogPPComp;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the listener interface from the listener package, which is separate from
 * PPCompAndroid.IPPCompListener.
 */
public class PPCompDevice implements IPPCompListener {
    private static Context context;
    private static PPCompAndroid ppCompAndroid;

    private List<String> logs;
    private LogPPComp logPPComp;

    /**
     * Both statics are replaced on every construction, while the log list belongs to each
     * instance.
     */
    public PPCompDevice(PPCompAndroid ppCompAndroid, Context context) {
        PPCompDevice.ppCompAndroid = ppCompAndroid;
        PPCompDevice.context = context;

        logs = new ArrayList<>();
        logPPComp = new LogPPComp(logs);

    }

    public static PPCompAndroid getPPCompAndroid() {
        return ppCompAndroid;
    }

    public static Context getContext() {
        return context;
    }

    @Override
    public void OnOpen() {
        logPPComp.AddLog("OnOpen");
    }

    @Override
    public void OnClose() {
        logPPComp.AddLog("OnClose");
    }

    @Override
    public void OnAbort() {
        logPPComp.AddLog("OnAbort");
    }


    /**
     * Decodes exactly the first 199 bytes as ISO-8859-1, so data must hold at least that many or
     * the String constructor throws.
     */
    @Override
    public void OnGetInfoResult(byte[] data) {
        logPPComp.AddLog("OnGetInfoResult [" + new String(data, 0, 199, StandardCharsets.ISO_8859_1) + "]");
    }

    /**
     * Records nothing for this event.
     */
    @Override
    public void OnGetCardFinish(String s) {
    }


    @Override
    public void OnGoOnChipFinish(String s) {
        logPPComp.AddLog("OnGoOnChipFinish = [" + s + "]");
    }

    /**
     * Uses the same fixed-length decoding with 100 bytes; OnEvent and OnRemoveCardEvent also read
     * 100 bytes, and OnEncryptResult reads 16.
     */
    @Override
    public void OnFinishChip(byte[] data) {
        logPPComp.AddLog("OnFinishChip = [" + new String(data, 0, 100, StandardCharsets.ISO_8859_1) + "]");
    }

    @Override
    public void OnEvent(byte[] data) {
        logPPComp.AddLog("OnEvent = [" + new String(data, 0, 100, StandardCharsets.ISO_8859_1) + "]");
    }


    @Override
    public void OnRemoveCardEvent(byte[] data) {
        logPPComp.AddLog("OnRemoveCardEvent = [" + new String(data, 0, 100, StandardCharsets.ISO_8859_1) + "]");
    }


    @Override
    public void OnTableExpired() {

    }

    @Override
    public void OnEncryptResult(byte[] data) {
        logPPComp.AddLog("OnEncryptResult [" + new String(data, 0, 16, StandardCharsets.ISO_8859_1) + "]");
    }
}
