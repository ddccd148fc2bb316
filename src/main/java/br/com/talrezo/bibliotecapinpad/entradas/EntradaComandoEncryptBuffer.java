/*
 * Bundles the parameters of one ENB request into an immutable holder: the cryptography mode, key
 * index, working key, data block and CBC flag. The result comes back through EncryptBufferCallback
 * as a SaidaComandoEncryptBuffer.
 */
package br.com.talrezo.bibliotecapinpad.entradas;

import br.com.talrezo.bibliotecapinpad.definicoes.ModoCriptografia;
import br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoEncryptBuffer;

/**
 * Entrada do comando ENB. A working key e o bloco de dados vêm em hexadecimal (texto ASCII).
 */
public class EntradaComandoEncryptBuffer {

    private final ModoCriptografia modoCriptografia;
    /**
     * Kept as a plain int with no range check, so the holder accepts negative or out-of-range
     * indexes unchanged.
     */
    private final int indiceChave;
    private final byte[] workingKey;
    private final byte[] blocoDados;
    private final boolean modoBlocoCBC;

    public EntradaComandoEncryptBuffer(ModoCriptografia modoCriptografia, int indiceChave, byte[] workingKey,
                                       byte[] blocoDados, boolean modoBlocoCBC) {
        this.modoCriptografia = modoCriptografia;
        this.indiceChave = indiceChave;
        // Both arrays are kept by reference. The final fields fix which arrays are used, but not
        // their contents.
        this.workingKey = workingKey;
        this.blocoDados = blocoDados;
        this.modoBlocoCBC = modoBlocoCBC;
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

    public byte[] obtemBlocoDados() {
        return blocoDados;
    }

    public boolean modoBlocoCBC() {
        return modoBlocoCBC;
    }

    public interface EncryptBufferCallback {
        void comandoEncryptBufferEncerrado(SaidaComandoEncryptBuffer saidaComandoEncryptBuffer);
    }
}
