/*
 * Carries the events a CKE request should watch for, as a list of Eventos fixed at construction.
 * It also defines the callback through which the result arrives as a SaidaComandoCheckEvent.
 */
package br.com.talrezo.bibliotecapinpad.entradas;

import br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoCheckEvent;

import java.util.List;

/**
 * Entrada do comando CKE: os eventos a verificar.
 */
public class EntradaComandoCheckEvent {

    private final List<Eventos> listaEventosVerificados;

    public EntradaComandoCheckEvent(List<Eventos> listaEventosVerificados) {
        // Only the reference is final. The list itself belongs to the caller and is neither copied
        // nor checked for null, empty or repeated entries.
        this.listaEventosVerificados = listaEventosVerificados;
    }

    public List<Eventos> obtemListaEventosVerificados() {
        return listaEventosVerificados;
    }

    public enum Eventos {
        VERIFICA_PRESSIONAMENTO_TECLAS,
        VERIFICA_APROXIMACAO_CTLS,
        VERIFICA_INSERCAO_ICC,
        VERIFICA_PASSAGEM_CARTAO_MAGNETICO,
        VERIFICA_REMOCAO_ICC
    }

    public interface CheckEventCallback {
        void eventoRecebido(SaidaComandoCheckEvent saidaComandoCheckEvent);
    }
}
