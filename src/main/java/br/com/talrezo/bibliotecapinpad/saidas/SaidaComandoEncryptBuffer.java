package br.com.talrezo.bibliotecapinpad.saidas;

import br.com.talrezo.bibliotecapinpad.definicoes.CodigosRetorno;

/**
 * Representa a saída do comando ENB: dados cifrados e, em DUKPT, o KSN, em hexadecimal (texto ASCII).
 */
public class SaidaComandoEncryptBuffer {

	private CodigosRetorno resultadoOperacao;
	private byte[] kSN;
	private byte[] dadosCriptografados;

	public void informaResultadoOperacao(CodigosRetorno resultadoOperacao) {
		this.resultadoOperacao = resultadoOperacao;
	}

	public CodigosRetorno obtemResultadoOperacao() {
		return resultadoOperacao;
	}

	public void informaKSN(byte[] kSN) {
		this.kSN = kSN;
	}

	public byte[] obtemKSN() {
		return kSN;
	}

	public void informaDadosCriptografados(byte[] dadosCriptografados) {
		this.dadosCriptografados = dadosCriptografados;
	}

	public byte[] obtemDadosCriptografados() {
		return dadosCriptografados;
	}

}
