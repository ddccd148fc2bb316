/*
 * Holds the GPN result: a return code plus the encrypted PIN and the KSN as byte arrays. The
 * setters keep the array reference they receive and the getters return that same reference.
 * Changing an array afterwards therefore changes what this object reports.
 */
package br.com.talrezo.bibliotecapinpad.saidas;

import br.com.talrezo.bibliotecapinpad.definicoes.CodigosRetorno;

/**
 * Representa a saída do comando GPN: PIN block e KSN em hexadecimal (texto ASCII).
 */
public class SaidaComandoGetPin {

	private CodigosRetorno resultadoOperacao;
	private byte[] pinCriptografado;
	private byte[] kSN;

	public void informaResultadoOperacao(CodigosRetorno resultadoOperacao) {
		this.resultadoOperacao = resultadoOperacao;
	}

	public CodigosRetorno obtemResultadoOperacao() {
		return resultadoOperacao;
	}

	public void informaPinCriptografado(byte[] pinCriptografado) {
		this.pinCriptografado = pinCriptografado;
	}

	public byte[] obtemPinCriptografado() {
		return pinCriptografado;
	}

	public void informaKSN(byte[] kSN) {
		this.kSN = kSN;
	}

	public byte[] obtemKSN() {
		return kSN;
	}

}
