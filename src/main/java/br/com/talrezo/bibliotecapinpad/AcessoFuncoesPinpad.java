/*
 * Declares the pinpad functions that an implementation has to provide. Each command method takes
 * its EntradaComando entry, and eleven of them also take the callback type nested in that entry
 * class, which carries the result back. getInfo, close and abort take no callback, and
 * InformaTecladoPINVirtual is the only member that returns a value directly. This class has no
 * fields, so subclasses supply all behaviour and any state.
 */
package br.com.talrezo.bibliotecapinpad;

import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoCheckEvent;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoChipDirect;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoClose;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoEncryptBuffer;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoFinishChip;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoGetCard;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoGetInfo;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoGetInfoEx;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoGetPin;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoGoOnChip;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoOpen;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoRemoveCard;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoTableLoad;

/**
 * Estratégia de acesso às funções do pinpad. Cada comando roda em segundo plano e devolve o
 * resultado pelo callback informado. Obtida por GestaoBibliotecaPinpad.obtemInstanciaAcessoFuncoesPinpad.
 */
public abstract class AcessoFuncoesPinpad {

    /**
     * Does nothing; the class keeps no state of its own.
     */
    public AcessoFuncoesPinpad() {
    }

    public abstract void open(EntradaComandoOpen entradaOpen, EntradaComandoOpen.OpenCallback callback);

    /**
     * Unlike getInfoEx, this takes its entry alone and no callback.
     */
    public abstract void getInfo(EntradaComandoGetInfo entradaGetInfo);

    public abstract void getInfoEx(EntradaComandoGetInfoEx entradaGetInfoEx, EntradaComandoGetInfoEx.GetInfoExCallback callback);

    /**
     * Takes only its entry, with no callback.
     */
    public abstract void close(EntradaComandoClose entradaClose);

    /**
     * Takes no entry and no callback.
     */
    public abstract void abort();

    public abstract void checkEvent(EntradaComandoCheckEvent entradaCheckEvent, EntradaComandoCheckEvent.CheckEventCallback callback);

    public abstract void chipDirect(EntradaComandoChipDirect entradaChipDirect, EntradaComandoChipDirect.ChipDirectCallback callback);

    public abstract void encryptBuffer(EntradaComandoEncryptBuffer entradaEncryptBuffer, EntradaComandoEncryptBuffer.EncryptBufferCallback callback);

    public abstract void getPin(EntradaComandoGetPin entradaGetPin, EntradaComandoGetPin.GetPinCallback callback);

    public abstract void removeCard(EntradaComandoRemoveCard entradaRemoveCard, EntradaComandoRemoveCard.RemoveCardCallback callback);

    public abstract void tableLoad(EntradaComandoTableLoad entradaTableLoad, EntradaComandoTableLoad.TableLoadCallback callback);

    public abstract void getCard(EntradaComandoGetCard entradaGetCard, EntradaComandoGetCard.GetCardCallback callback);

    public abstract void goOnChip(EntradaComandoGoOnChip entradaGoOnChip, EntradaComandoGoOnChip.GoOnChipCallback callback);

    public abstract void finishChip(EntradaComandoFinishChip entradaFinishChip, EntradaComandoFinishChip.FinishChipCallback callback);

    /**
     * Same boolean signature as AcessoDiretoPinpad.InformaTecladoPINVirtual, so either access
     * strategy can be handed the virtual PIN keyboard.
     */
    public abstract boolean InformaTecladoPINVirtual(TecladoPINVirtual tecladoPINVirtual);
}
