package br.com.talrezo.bibliotecapinpad.saidas;

import br.com.talrezo.bibliotecapinpad.definicoes.CodigosRetorno;

/**
 * Representa a saída do comando CHP: a resposta do cartão em hexadecimal (texto ASCII).
 */
public class SaidaComandoChipDirect {

	private CodigosRetorno resultadoOperacao;
	private byte[] respostaCartao;

	public void informaResultadoOperacao(CodigosRetorno resultadoOperacao) {
		this.resultadoOperacao = resultadoOperacao;
	}

	public CodigosRetorno obtemResultadoOperacao() {
		return resultadoOperacao;
	}

	public void informaRespostaCartao(byte[] respostaCartao) {
		this.respostaCartao = respostaCartao;
	}

	public byte[] obtemRespostaCartao() {
		return respostaCartao;
	}

}
