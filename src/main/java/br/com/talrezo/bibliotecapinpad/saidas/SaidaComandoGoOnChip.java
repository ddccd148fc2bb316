package br.com.talrezo.bibliotecapinpad.saidas;

import br.com.talrezo.bibliotecapinpad.definicoes.CodigosRetorno;

/**
 * Representa a saída do comando GOC.
 */
public class SaidaComandoGoOnChip {

	/**
	 * Return code of the GOC command. It stays null until informaResultadoOperacao is called.
	 */
	private CodigosRetorno resultadoOperacao;
	
	/** Resultado do processamento EMV. */
	private ResultadoProcessamentoEMV resultadoProcessamentoEMV;
	
	/** Se o terminal solicita a assinatura do comprovante. */
	private boolean deveColetarAssinatura;
	/**
	 * Defaults to false, so a caller that never informs it reads the cardholder as not verified on
	 * the device.
	 */
	private boolean verificacaoEfetuadaDispositivo;
	/**
	 * Null until informed, so readers must handle null as well as PIN_NAO_CAPTURADO.
	 */
	private ModoCapturaPIN modoCapturaPIN;
	/**
	 * Meaningful with PIN_DEVE_SER_VERIFICADO_ONLINE. It stays null unless informed.
	 */
	private byte[] pinCriptografado;
	/**
	 * Set separately from pinCriptografado, so either one can be present without the other.
	 */
	private byte[] ksn;
    
	/**
	 * Holds the array passed in, not a copy, so later writes to the caller's array show here.
	 */
	private byte[] dadosEMV;
	/**
	 * Atribui o resultado da operação.
	 * @param resultadoOperacao Resultado da operação.
	 */
	public void informaResultadoOperacao(CodigosRetorno resultadoOperacao){
		this.resultadoOperacao = resultadoOperacao;
	}
	
	/**
	 * Atribui o resultado do processamento EMV.
	 * @param resultadoProcessamentoEMV Resultado do processamento EMV.
	 */
	public void informaResultadoProcessamentoEMV(ResultadoProcessamentoEMV resultadoProcessamentoEMV){
		this.resultadoProcessamentoEMV = resultadoProcessamentoEMV;
	}

	/**
	 * Informa se o terminal deve coletar assinatura do comprovante.
	 * @param deveColetarAssinatura Se o terminal deve coletar assinatura do comprovante.
	 */
	public void informaDeveColetarAssinatura(boolean deveColetarAssinatura){
		this.deveColetarAssinatura = deveColetarAssinatura;
	}

	/**
	 * Informa o modo como o pin foi capturado.
	 * @param modoCapturaPIN Modo de captura do pin.
	 */
	public void informaModoCapturaPIN(ModoCapturaPIN modoCapturaPIN){
		this.modoCapturaPIN = modoCapturaPIN;
	}

	/**
	 * Informa o pin criptografado enviado pelo PED, caso tenha sido verificado online.
	 * @param pinCriptografado PIN criptografado enviado pelo PED, caso tenha sido verificado online.
	 */
	public void informaPinCriptografado(byte[] pinCriptografado){
		this.pinCriptografado = pinCriptografado;
	}

	/**
	 * Informa o KSN da verificação online.
	 * @param ksn KSN da verificação online.
	 */
	public void informaKsn(byte[] ksn){
		this.ksn = ksn;
	}

	/**
	 * Informa os dados EMV resultantes da transação.
	 * @param dadosEMV Dados EMV resultantes da transação.
	 */
	public void informaDadosEMV(byte[] dadosEMV){
		this.dadosEMV = dadosEMV;
	}
	
	/**
	 * Informa se o portador foi verificado via dispositivo.
	 * @param verificacaoPortadorDispositivo Portador foi verificado no dispositivo.
	 */
	public void informaVerificacaoPortadorDispositivo(boolean verificacaoPortadorDispositivo){
		this.verificacaoEfetuadaDispositivo = verificacaoPortadorDispositivo;
	}
	
	/**
	 * @return Resultado da operacao.
	 */
	public CodigosRetorno obtemResultadoOperacao(){
		return resultadoOperacao;
	}
	
	/**
	 * @return Resultado do processamento EMV.
	 */
	public ResultadoProcessamentoEMV obtemResultadoProcessamentoEMV(){
		return resultadoProcessamentoEMV;
	}
	
	/**
	 * @return se o terminal deve coletar a assinatura do comprovante.
	 */
	public boolean deveColetarAssinaturaPapel(){
		// False when never informed.
		return deveColetarAssinatura;
	}

	
	/**
	 * @return Modo de captura do PIN.
	 */
	public ModoCapturaPIN obtemModoCapturaPIN(){
		return modoCapturaPIN;
	}
	
	/**
	 * @return se o portador foi verificado via dispositivo.
	 */
	public boolean verificacaoPortadorDispositivo(){
		return verificacaoEfetuadaDispositivo;
	}
	
	/**
	 * @return PIN criptografado coletado pelo terminal. Se o PIN foi verificado online.
	 */
	public byte[] obtemPinCriptografado(){
		// Returns the stored reference, so writing into the result changes this object's state.
		return pinCriptografado;
	}
	
	/**
	 * @return KSN da criptografia.
	 */
	public byte[] obtemKsn(){
		return ksn;
	}

	/**
	 * @return Dados EMV resultantes da transação.
	 */
	public byte[] obtemDadosEMV(){
		return dadosEMV;
	}
	
	/**
	 * Modo como o PIN foi capturado.
	 */
	public enum ModoCapturaPIN {
		/** PIN Não foi capturado. */
		PIN_NAO_CAPTURADO,
		/** PIN foi inserido e verificado offline. */
		PIN_VERIFICADO_OFFLINE,
		/** PIN foi solicitado, deve ser comparado com o informado na requisição eletrônica. */
		PIN_DEVE_SER_VERIFICADO_ONLINE
	}
	
	/**
	 * Indica resultado do processamento EMV.
	 */
	public enum ResultadoProcessamentoEMV {
		/** Transação aprovada offline. */
		TRANSACAO_APROVADA_OFFLINE,
		/** Transação negada offline. */
		TRANSACAO_NEGADA_OFFLINE,
		/** Transação deve ser validada online. */
		TRANSACAO_REQUER_APROVACAO_ONLINE
	}
	
}
