package br.com.talrezo.ppcompandroid.task;

import br.com.talrezo.bibliotecapinpad.definicoes.CodigosRetorno;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoGetPin;
import br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoGetPin;
import br.com.talrezo.ppcompandroid.PPCompAndroid;
import br.com.talrezo.ppcompandroid.listener.IPPCompListener;
import br.com.talrezo.bibliotecapinpad.conversoresEntradaSaida.util.RetornoHelper;

/**
 * Realiza o comando iPP PP_GetPIN
 * Captura a senha no pinpad
 */
public class GetPIN extends StartGetCommand {

	/**
	 * Callback to PP_GetPIN command
	 */
	EntradaComandoGetPin.GetPinCallback callback;
	
	/**
	 * GetPIN
	 * @param ppCompAndroid
	 * @param ppCompListener
	 */
	public GetPIN(PPCompAndroid ppCompAndroid
                         , IPPCompListener ppCompListener) {
		super(ppCompAndroid, ppCompListener);
	}

	// Faz call do iPPComp
	@Override
	public int StartGetCommand(String asParameters) {
		return getPPComp().PP_StartGetPIN(asParameters);
	}

	// Faz call do iPPComp
	@Override
	public int GetCommand(byte[] aiStatus) {
		return getPPComp().PP_GetPIN(aiStatus);
	}

	// Não faz nada, mas é polimórfico ao onProgressUpdate() do AsyncTask
	@Override
	public void onProgressUpdate(Integer... values) {
	}

	/**
	 * Realiza o parse de acordo com o retorno do PinPad. Em caso de {@link CodigosRetorno#OK},
	 * preenche a saidaComando com os dados recuperados da operação.
	 * Informar resultado operação no objeto saidaComandoGetPin.
	 * Em seguida, deve-se realizar o callback.comandoGetPinEncerrado(saidaComandoGetPin);.
	 *
	 * O resultado da operação é importante para que seja possível evitar erros de programação.
	 * Para mais detalhes, conferir a classe {@link CodigosRetorno}
	 *
	 * O parse dos códigos de respostas do pinPad deve ser conferido na
	 * classe {@link RetornoHelper}.
	 *
	 * Os dados recuperados da operação podem ser conferidos abaixo:
	 * <pre><ul>
	 * <li>{@link SaidaComandoGetPin#obtemPinCriptografado()}
	 * <li>Key Serial Number (KSN)
	 * </ul></pre>
	 * @param RetornoGetCommand Resultado do PP_GetPIN
	 * @param szRetornoGet Dados da operação
	 **/
	@Override
    public void onPostExecute(Integer RetornoGetCommand, String szRetornoGet) {
        CodigosRetorno codigosRetorno;
        codigosRetorno = RetornoHelper.parseCodigoRetorno(RetornoGetCommand);
		SaidaComandoGetPin saidaComandoGetPin = new SaidaComandoGetPin();

		// Only an OK result fills the PIN and KSN. On any other code the callback gets an output
		// holding just the result, so it must check the result before reading the data.
		if (codigosRetorno == CodigosRetorno.OK) {
			/** 16 primeiros caracteres: PIN criptografado; 20 seguintes: KSN **/
			saidaComandoGetPin.informaPinCriptografado(szRetornoGet.substring(0, 16).getBytes());
			// This substring ends at index 36, so an OK response must hold at least 36 characters
			// or it throws StringIndexOutOfBoundsException before the callback runs. Characters
			// past 36 are ignored.
			saidaComandoGetPin.informaKSN(szRetornoGet.substring(16, 36).getBytes());
		}

		saidaComandoGetPin.informaResultadoOperacao(codigosRetorno);
		// The callback is set only by setCallback, which must run before the task ends or this
		// call throws NullPointerException.
		callback.comandoGetPinEncerrado(saidaComandoGetPin);
	}

	/**
	 * Recebe o Callback
	 */
	@Override
	public void setCallback(Object paramAC) {
		// The cast throws ClassCastException unless the object is a GetPinCallback.
		callback = (EntradaComandoGetPin.GetPinCallback)paramAC;
	}
}
