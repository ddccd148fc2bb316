package br.com.talrezo.ppcompandroid.task;

import br.com.talrezo.bibliotecapinpad.definicoes.CodigosRetorno;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoGoOnChip;
import br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoGoOnChip;
import br.com.talrezo.ppcompandroid.PPCompAndroid;
import br.com.talrezo.ppcompandroid.helper.GOCHelper;
import br.com.talrezo.ppcompandroid.listener.IPPCompListener;
import br.com.talrezo.bibliotecapinpad.conversoresEntradaSaida.util.RetornoHelper;

/**
 * Realiza o comando GoOnChip
 * Essa funcionalidade processa o cartão com chip
 */
public class GoOnChip extends StartGetCommand {

	/**
	 * Callback para o comando PP_GoOnChip
	 */
	EntradaComandoGoOnChip.GoOnChipCallback callback;
	
	public GoOnChip(PPCompAndroid ppCompAndroid
                            , IPPCompListener ppCompListener) {
		super(ppCompAndroid, ppCompListener);
	}

	/**
	 * Faz call do iPPComp
	 * @param asParameters
	 * @return
	 */
	@Override
	public int StartGetCommand(String asParameters) {
		return getPPComp().PP_StartGoOnChip(asParameters);
	}

	/**
	 * Faz call do iPPComp
	 * @param aiStatus
	 * @return
	 */

	@Override
	public int GetCommand(byte[] aiStatus) {
		return getPPComp().PP_GoOnChip(aiStatus);
	}

	/**
	 * Atualiza o log enquanto aguarda o go on chip
	 * @param mensagemProgresso
	 */
	@Override
	public void onProgressUpdate(Integer... mensagemProgresso) {
		String szMessage = "---";
		boolean canSave = true;
		// Index 0 is the stage code and index 1 its value. Stages 1, 3 and 4 read index 1, so they
		// need two elements. Any other stage logs "---".
		switch (mensagemProgresso[0]) {
			case 1:
				szMessage = "Start GoOnChip [" + mensagemProgresso[1] + "]";
				break;
			case 3:
				szMessage = "GoOnChip [" + mensagemProgresso[1] + "]";
				// Stage 3 with value 1 is the only pair left out of the log.
				if (mensagemProgresso[1] == 1)
					canSave = false;
				break;
			case 4:
				szMessage = "GetCard [" + mensagemProgresso[1] + "]";
				break;
		}

		if (canSave) {
			// Without a log listener, progress is dropped silently.
			if (logPPComp != null) {
				logPPComp.AddLog(szMessage);
			}
		}

	}

	/**
	 * Realiza o parse do retorno iST
	 * O parse dos códigos de respostas do pinPad deve ser conferido na
	 * classe {@link RetornoHelper}.
	 *
	 * Para o {@link CodigosRetorno#OK}, verifique os dados
	 * recuperados da operação no objeto {@link SaidaComandoGoOnChip}.
	 *
	 * Em seguida, deve-se realizar o callback.comandoGoOnChipEncerrado(saidaGoOnChip);
	 * @param iSt Resultado do comando PP_GoOnChip
	 * @param szRetornoGet Informação recuperada do PinPad
	 */
    @Override
    public void onPostExecute(Integer iSt, String szRetornoGet) {
        CodigosRetorno codigosRetorno;
        codigosRetorno = RetornoHelper.parseCodigoRetorno(iSt);

		SaidaComandoGoOnChip saidaGoOnChip = new SaidaComandoGoOnChip();

		if (codigosRetorno == CodigosRetorno.OK) {
            // The helper's returned object replaces the local one, so the result below is set on
            // whatever the helper returned.
            saidaGoOnChip = GOCHelper.goOnChipResp(szRetornoGet, saidaGoOnChip);
        }

		// The result is set on every path, after parsing, so the callback always sees a code even
		// when no chip data was filled.
		saidaGoOnChip.informaResultadoOperacao(codigosRetorno);
		// This throws NullPointerException if setCallback was not called before the task ended.
		callback.comandoGoOnChipEncerrado(saidaGoOnChip);
	}

	/**
	 * Recebe o callback do task
	 * @param paramAC
	 */
	@Override
	public void setCallback(Object paramAC) {
		callback = (EntradaComandoGoOnChip.GoOnChipCallback)paramAC;
	}
}
