package br.com.talrezo.bibliotecapinpad.entradas;

import br.com.talrezo.bibliotecapinpad.definicoes.CodigosRetorno;

/**
 * Entrada do comando RMC: a mensagem exibida até o cartão ser removido.
 */
public class EntradaComandoRemoveCard {

    private final String mensagemRemoveCard;

    public EntradaComandoRemoveCard(String mensagemRemoveCard) {
        this.mensagemRemoveCard = mensagemRemoveCard;
    }

    public String obtemMensagemRemoveCard() {
        return mensagemRemoveCard;
    }

    public interface RemoveCardCallback {
        void cartaoRemovido(CodigosRetorno codigosRetorno);
    }
}
