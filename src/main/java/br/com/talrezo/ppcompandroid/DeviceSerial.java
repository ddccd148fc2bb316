/*
 * Bridges a byte-level pinpad link onto the native serialized-command engine. enviaComando checks
 * each incoming packet with PP_CheckSerialization, queues a one-byte EOT, NAK or ACK reply and, on
 * ACK, wakes a worker thread to run the command. The worker reports its output through
 * ComandoDiretoEncerrado, which queues it in the same list, and recebeResposta drains that list
 * into the caller's buffer. That list is the only state shared between the calling thread and the
 * worker, and every access locks on it. PPCompDevice must be constructed first, because the native
 * wrapper and the context are read from its static fields.
 */
package br.com.talrezo.ppcompandroid;

import br.com.talrezo.bibliotecapinpad.AcessoDiretoPinpad;
import br.com.talrezo.bibliotecapinpad.InterfaceUsuarioPinpad;
import br.com.talrezo.bibliotecapinpad.TecladoPINVirtual;
import br.com.talrezo.ppcompandroid.task.TaskDirectCommand;

import java.util.ArrayList;

public class DeviceSerial extends AcessoDiretoPinpad implements TaskDirectCommand.DirectCommandCallback {
    private static final String TAG = "DeviceSerial";
    private PPCompAndroid ppCompAndroid;
    private TaskDirectCommand directCommand;

    /**
     * Single-byte control codes; EOT, NAK and ACK are compared with the validation status and sent
     * back as the whole reply to a packet.
     */
    private static final int EOT = 0x04;
    private static final int ACK = 0x06;
    private static final int NAK = 0x15;
    private static final int SYN = 0x16;
    private static final int ETB = 0x17;
    private static final int CAN = 0x18;


    /**
     * FIFO of replies waiting for recebeResposta; enviaComando writes to it on the caller thread
     * and ComandoDiretoEncerrado writes to it on the worker thread.
     */
    private ArrayList<Data> responseList = new ArrayList<>();

    public DeviceSerial(InterfaceUsuarioPinpad interfacePinpad) {
        super(interfacePinpad);

        // The listener singleton is wired before the worker starts, so native callbacks reach the
        // given UI interface from the first command on.
        PPCompListener.getInstance().setInterfacePinpad(interfacePinpad);
        PPCompPAXDev.getInstance().setPPCompListener(PPCompListener.getInstance());

        ppCompAndroid = PPCompDevice.getPPCompAndroid();

        directCommand = new TaskDirectCommand(this);

        int pinTimeout = PPCompDevice.getContext().getResources().getInteger(R.integer.ped_serial_timeout_ms);
        PPCompPAXDev.getInstance().setPinTOmilisec(pinTimeout);

        // The worker runs for the life of this object and acts only after setNewCommand is called.
        new Thread(directCommand, "ProccessCommand").start();
    }

    /**
     * tamanho is only checked for sign, and comando must hold at least one byte because its first
     * byte is read. A packet that starts with NAK is ignored and queues nothing. The method always
     * returns 0.
     */
    @Override
    public int enviaComando(byte[] comando, int tamanho) {
        if (tamanho < 0) {
            throw new IllegalArgumentException("Buffer de tamanho negativo!");
        }
        int st = 0;

        if (comando[0] == NAK) {
            return st;
        }

        PPCompPAXDev.bytesToHex(comando);
        // O resultado da validação do pacote define a resposta: EOT, NAK ou ACK
        st = ppCompAndroid.PP_CheckSerialization(comando);
        switch (st) {
            // On EOT the PIN entry is cancelled and option 0 is reported to the listener, which
            // ends any menu wait in PPCompListener.menu; then the serialized command is dropped.
            case EOT: // Response = EOT
                PPCompPAXDev.getInstance().iCancelPIN();
                PPCompListener.getInstance().informaOpcaoSelecionada(0);
                ppCompAndroid.PP_AbortSerializedCmd();
                synchronized (responseList) {
                    responseList.add(new Data(0, new byte[]{EOT}));
                }
                break;
            case NAK:
                synchronized (responseList) {
                    responseList.add(new Data(0, new byte[]{NAK}));
                }
                break;
            default: // Response = ACK
                synchronized (responseList) {
                    responseList.add(new Data(0, new byte[]{ACK}));
                }

                // Only an accepted packet reaches the worker, so its output lands in the list
                // after the ACK.
                directCommand.setNewCommand();
                break;
        }

        return 0;
    }

    /**
     * Once the list is non-empty it is drained in order and concatenated, so an ACK and a 10-byte
     * command result read together return 11. A negative entry returns its code at once, which
     * drops the bytes already copied and leaves later entries queued. resposta must be large
     * enough for everything queued.
     */
    @Override
    public int recebeResposta(byte[] resposta, long timeout) {
        // < 0  - finalizou com erro
        // > 0  - quantidade de bytes copiados para a resposta
        // 0    - tempo esgotado sem resposta

        int lenData = 0;
        long elapsedTime = System.currentTimeMillis();
        // The list is polled without sleeping; with a timeout of 0 it is still checked for as long
        // as the start millisecond lasts.
        while ((System.currentTimeMillis() - elapsedTime) <= timeout) {
            synchronized (responseList) {
                if (responseList.isEmpty()) {
                    continue;
                }

                while (!responseList.isEmpty()) {
                    Data resp = responseList.remove(0);
                    if (resp.errorCode < 0) {
                        return resp.errorCode;
                    }
                    System.arraycopy(resp.data, 0, resposta, lenData, resp.data.length);
                    lenData += resp.data.length;
                }

                return lenData;
            }
        }

        return lenData;
    }

    @Override
    public boolean InformaTecladoPINVirtual(TecladoPINVirtual tecladoPINVirtual) {
        return PPCompPAXDev.getInstance().informaTecladoPINVirtual(tecladoPINVirtual);
    }

    /**
     * Runs on the worker thread. The first tamanho bytes are copied so the worker may reuse its
     * buffer, and a negative status is queued as an error with no data.
     */
    @Override
    public void ComandoDiretoEncerrado(byte[] buffer, int tamanho, int status) {
        synchronized (responseList) {
            if (status < 0) {
                responseList.add(new Data(status, null));
            } else {
                byte[] data = new byte[tamanho];
                System.arraycopy(buffer, 0, data, 0, tamanho);
                responseList.add(new Data(0, data));
            }
        }
    }

    /**
     * Queue entry: errorCode 0 with bytes to return, or a negative code with null data.
     */
    class Data {
        int errorCode;
        byte[] data;

        public Data(int errorCode, byte[] data) {
            this.errorCode = errorCode;
            this.data = data;
        }
    }
}
