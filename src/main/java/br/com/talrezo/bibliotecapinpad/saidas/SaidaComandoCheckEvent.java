/*
 * Mutable result of a CKE request, filled through informa methods and read through obtem methods:
 * a return code, the event seen and optional card data. Until its setter runs, each field reads as
 * null.
 */
package br.com.talrezo.bibliotecapinpad.saidas;

import br.com.talrezo.bibliotecapinpad.definicoes.CodigosRetorno;

/**
 * Representa a saída do comando CKE: o evento ocorrido e, para tarja, os dados do cartão.
 */
public class SaidaComandoCheckEvent {

	private CodigosRetorno resultadoOperacao;
	/**
	 * Typed as the non-static inner DadosCartao of SaidaComandoGetCard, so building one needs an
	 * enclosing SaidaComandoGetCard instance even for this output.
	 */
	private SaidaComandoGetCard.DadosCartao dadosCartao;
	private EventoOcorrido eventoOcorrido;

	public void informaResultadoOperacao(CodigosRetorno resultadoOperacao) {
		this.resultadoOperacao = resultadoOperacao;
	}

	public CodigosRetorno obtemResultadoOperacao() {
		return resultadoOperacao;
	}

	public void informaDadosCartao(SaidaComandoGetCard.DadosCartao dadosCartao) {
		this.dadosCartao = dadosCartao;
	}

	public SaidaComandoGetCard.DadosCartao obtemDadosCartao() {
		return dadosCartao;
	}

	public void informaEventoOcorrido(EventoOcorrido eventoOcorrido) {
		this.eventoOcorrido = eventoOcorrido;
	}

	public EventoOcorrido obtemEventoOcorrido() {
		return eventoOcorrido;
	}

	/**
	 * Evento detectado pelo pinpad.
	 */
	public enum EventoOcorrido {
		CARTAO_MAG_LIDO,
		CARTAO_ICC_REMOVIDO,
		CARTAO_ICC_INSERIDO,
		CARTAO_CTLS_DETECTADO
	}

}
