/*
 * Holds the parameters of one GPN request, the cryptography mode, key index, working key, PAN and
 * PIN prompt message, in final fields set by the constructor. It also defines GetPinCallback,
 * which receives the outcome as a SaidaComandoGetPin.
 */
package br.com.talrezo.bibliotecapinpad.entradas;

import br.com.talrezo.bibliotecapinpad.definicoes.ModoCriptografia;
import br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoGetPin;

/**
 * Entrada do comando GPN. A working key vem em hexadecimal (texto ASCII).
 */
public class EntradaComandoGetPin {

    private final ModoCriptografia modoCriptografia;
    private final int indiceChave;
    private final byte[] workingKey;
    private final String pan;
    private final String mensagemPin;

    public EntradaComandoGetPin(ModoCriptografia modoCriptografia, int indiceChave, byte[] workingKey, String pan,
                                String mensagemPin) {
        this.modoCriptografia = modoCriptografia;
        this.indiceChave = indiceChave;
        // Nothing is validated, so a null or empty PAN, message or working key is stored as given.
        // The key array is shared with the caller rather than copied.
        this.workingKey = workingKey;
        this.pan = pan;
        this.mensagemPin = mensagemPin;
    }

    public ModoCriptografia obtemModoCriptografia() {
        return modoCriptografia;
    }

    public int obtemIndiceChave() {
        return indiceChave;
    }

    public byte[] obtemWorkingKey() {
        return workingKey;
    }

    public String obtemPan() {
        return pan;
    }

    public String obtemMensagemPin() {
        return mensagemPin;
    }

    public interface GetPinCallback {
        void comandoGetPinEncerrado(SaidaComandoGetPin saidaComandoGetPin);
    }
}
