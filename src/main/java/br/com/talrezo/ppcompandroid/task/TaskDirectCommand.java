/*
 * Runs on its own thread and waits on a lock until setNewCommand raises a flag. It then calls
 * PP_ExecSerialization into a 4096-byte buffer and reports the length and status to the callback.
 * The flag is a boolean, not a counter, so several setNewCommand calls made before the thread
 * wakes lead to a single execution.
 */
package br.com.talrezo.ppcompandroid.task;

import br.com.talrezo.ppcompandroid.PPCompDevice;

/**
 * Thread de execução dos comandos recebidos em pacotes pelo acesso direto. Cada setNewCommand
 * libera uma execução de PP_ExecSerialization, cujo resultado vai para o callback.
 */
public class TaskDirectCommand implements Runnable {

    private final DirectCommandCallback callback;
    private final Object lock = new Object();
    private boolean newCommand = false;
    /**
     * One buffer is reused for every run and handed to the callback directly. Its contents are
     * overwritten by the next execution, so data kept from one callback changes after the next
     * command runs.
     */
    private final byte[] output = new byte[4096];

    public TaskDirectCommand(DirectCommandCallback callback) {
        this.callback = callback;
    }

    public void setNewCommand() {
        synchronized (lock) {
            newCommand = true;
            lock.notifyAll();
        }
    }

    @Override
    public void run() {
        while (!Thread.currentThread().isInterrupted()) {
            synchronized (lock) {
                while (!newCommand) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        // An interrupt during the wait ends the thread. The outer loop check
                        // catches an interrupt set while PP_ExecSerialization is running.
                        return;
                    }
                }
                newCommand = false;
            }
            int tamanho = PPCompDevice.getPPCompAndroid().PP_ExecSerialization(output);
            // A negative length is also passed as the status. For example, -5 gives tamanho -5 and
            // status -5, while 100 gives tamanho 100 and status 0.
            callback.ComandoDiretoEncerrado(output, tamanho, tamanho < 0 ? tamanho : 0);
        }
    }

    public interface DirectCommandCallback {
        void ComandoDiretoEncerrado(byte[] buffer, int tamanho, int status);
    }
}
