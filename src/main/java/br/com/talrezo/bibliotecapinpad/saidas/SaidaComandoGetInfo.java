/*
 * Holds the outcome of the GIN command as a mutable bean. Each field pairs an informa setter with
 * an obtem getter, and values are stored and returned as given, with no checks or conversion. The
 * result code, the text fields and the capabilities all start null until a producer sets them. In
 * GetInfoEx, for example, a fresh object is filled by the parser only when the result is OK, and
 * the code is set afterwards on every path.
 */
package br.com.talrezo.bibliotecapinpad.saidas;

import br.com.talrezo.bibliotecapinpad.definicoes.CodigosRetorno;

/**
 * Representa a saída do comando GIN: identificação do pinpad e versões dos kernels.
 */
public class SaidaComandoGetInfo {

	/**
	 * Return code of the read and the field to check first. When it is not OK, GetInfoEx never
	 * calls the parser, so every other field keeps its null default.
	 */
	private CodigosRetorno resultadoOperacao;
	/**
	 * Text fields are kept exactly as the producer passes them, with no trimming, padding removal
	 * or length check. Any spaces left by the fixed-width reply stay in place unless the producer
	 * strips them.
	 */
	private String fabricantePinpad;
	private String modeloPinpad;
	private String versaoSistemaOperacionalPinpad;
	private String versaoEspecificacao;
	private String versaoAplicacaoGerenciadora;
	private String numeroSeriePinpad;
	private String partNumberPinpad;
	private String versaoAplicacaoAbecs;
	private String versaoAplicacaoExtensao;
	/**
	 * The EMV kernel version comes first, then one general contactless kernel version, followed by
	 * five brand-specific contactless kernel versions. Each is independent and any of them may
	 * stay null.
	 */
	private String versaoKernelEMV;
	private String versaoKernelCtls;
	private String versaoKernelCtlsVisaPayWave;
	private String versaoKernelCtlsMasterPayPass;
	private String versaoKernelCtlsAmex;
	private String versaoKernelCtlsDiscover;
	private String versaoKernelCtlsPure;
	/**
	 * Null until informaCapacidadesPinpad is called, so callers must check for null before calling
	 * suportaContactless on it.
	 */
	private CapacidadesPinpad capacidadesPinpad;

	/**
	 * Each setter simply replaces the stored value. Calling it twice keeps the last value, and
	 * passing null clears the field.
	 */
	public void informaResultadoOperacao(CodigosRetorno resultadoOperacao) {
		this.resultadoOperacao = resultadoOperacao;
	}

	public CodigosRetorno obtemResultadoOperacao() {
		return resultadoOperacao;
	}

	public void informaFabricantePinpad(String fabricantePinpad) {
		this.fabricantePinpad = fabricantePinpad;
	}

	public String obtemFabricantePinpad() {
		return fabricantePinpad;
	}

	public void informaModeloPinpad(String modeloPinpad) {
		this.modeloPinpad = modeloPinpad;
	}

	public String obtemModeloPinpad() {
		return modeloPinpad;
	}

	public void informaVersaoSistemaOperacionalPinpad(String versaoSistemaOperacionalPinpad) {
		this.versaoSistemaOperacionalPinpad = versaoSistemaOperacionalPinpad;
	}

	public String obtemVersaoSistemaOperacionalPinpad() {
		return versaoSistemaOperacionalPinpad;
	}

	public void informaVersaoEspecificacao(String versaoEspecificacao) {
		this.versaoEspecificacao = versaoEspecificacao;
	}

	public String obtemVersaoEspecificacao() {
		return versaoEspecificacao;
	}

	public void informaVersaoAplicacaoGerenciadora(String versaoAplicacaoGerenciadora) {
		this.versaoAplicacaoGerenciadora = versaoAplicacaoGerenciadora;
	}

	public String obtemVersaoAplicacaoGerenciadora() {
		return versaoAplicacaoGerenciadora;
	}

	public void informaNumeroSeriePinpad(String numeroSeriePinpad) {
		this.numeroSeriePinpad = numeroSeriePinpad;
	}

	public String obtemNumeroSeriePinpad() {
		return numeroSeriePinpad;
	}

	public void informaPartNumberPinpad(String partNumberPinpad) {
		this.partNumberPinpad = partNumberPinpad;
	}

	public String obtemPartNumberPinpad() {
		return partNumberPinpad;
	}

	public void informaVersaoAplicacaoAbecs(String versaoAplicacaoAbecs) {
		this.versaoAplicacaoAbecs = versaoAplicacaoAbecs;
	}

	public String obtemVersaoAplicacaoAbecs() {
		return versaoAplicacaoAbecs;
	}

	public void informaVersaoAplicacaoExtensao(String versaoAplicacaoExtensao) {
		this.versaoAplicacaoExtensao = versaoAplicacaoExtensao;
	}

	public String obtemVersaoAplicacaoExtensao() {
		return versaoAplicacaoExtensao;
	}

	public void informaVersaoKernelEMV(String versaoKernelEMV) {
		this.versaoKernelEMV = versaoKernelEMV;
	}

	public String obtemVersaoKernelEMV() {
		return versaoKernelEMV;
	}

	public void informaVersaoKernelCtls(String versaoKernelCtls) {
		this.versaoKernelCtls = versaoKernelCtls;
	}

	public String obtemVersaoKernelCtls() {
		return versaoKernelCtls;
	}

	public void informaVersaoKernelCtlsVisaPayWave(String versaoKernelCtlsVisaPayWave) {
		this.versaoKernelCtlsVisaPayWave = versaoKernelCtlsVisaPayWave;
	}

	public String obtemVersaoKernelCtlsVisaPayWave() {
		return versaoKernelCtlsVisaPayWave;
	}

	public void informaVersaoKernelCtlsMasterPayPass(String versaoKernelCtlsMasterPayPass) {
		this.versaoKernelCtlsMasterPayPass = versaoKernelCtlsMasterPayPass;
	}

	public String obtemVersaoKernelCtlsMasterPayPass() {
		return versaoKernelCtlsMasterPayPass;
	}

	public void informaVersaoKernelCtlsAmex(String versaoKernelCtlsAmex) {
		this.versaoKernelCtlsAmex = versaoKernelCtlsAmex;
	}

	public String obtemVersaoKernelCtlsAmex() {
		return versaoKernelCtlsAmex;
	}

	public void informaVersaoKernelCtlsDiscover(String versaoKernelCtlsDiscover) {
		this.versaoKernelCtlsDiscover = versaoKernelCtlsDiscover;
	}

	public String obtemVersaoKernelCtlsDiscover() {
		return versaoKernelCtlsDiscover;
	}

	public void informaVersaoKernelCtlsPure(String versaoKernelCtlsPure) {
		this.versaoKernelCtlsPure = versaoKernelCtlsPure;
	}

	public String obtemVersaoKernelCtlsPure() {
		return versaoKernelCtlsPure;
	}

	public void informaCapacidadesPinpad(CapacidadesPinpad capacidadesPinpad) {
		this.capacidadesPinpad = capacidadesPinpad;
	}

	public CapacidadesPinpad obtemCapacidadesPinpad() {
		return capacidadesPinpad;
	}

	/**
	 * Capacidades do pinpad.
	 */
	public static class CapacidadesPinpad {
		/**
		 * Final and set only in the constructor, so a CapacidadesPinpad never changes once built.
		 * To report a different capability, a new instance has to be passed to
		 * informaCapacidadesPinpad.
		 */
		private final boolean suportaContactless;

		public CapacidadesPinpad(boolean suportaContactless) {
			this.suportaContactless = suportaContactless;
		}

		public boolean suportaContactless() {
			return suportaContactless;
		}
	}

}
