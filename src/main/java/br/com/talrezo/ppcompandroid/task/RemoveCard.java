package br.com.talrezo.ppcompandroid.task;

import br.com.talrezo.bibliotecapinpad.definicoes.CodigosRetorno;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoRemoveCard;
import br.com.talrezo.ppcompandroid.PPCompAndroid;
import br.com.talrezo.ppcompandroid.listener.IPPCompListener;
import br.com.talrezo.bibliotecapinpad.conversoresEntradaSaida.util.RetornoHelper;

/**
 * Realiza o comando iPP PP_RemoveCard
 * Aguarda a remoção do cartão
 */
public class RemoveCard extends StartGetCommand{

	/**
	 * Callback to parceiro (Solici. Transação)
	 */
	EntradaComandoRemoveCard.RemoveCardCallback callback;
	
	public RemoveCard(PPCompAndroid ppCompAndroid
                           , IPPCompListener ppCompListener) {
		super(ppCompAndroid, ppCompListener);
	}

	/**
	 * Call method iPPComp
	 * @param asParameters
	 * @return
	 */
	@Override
	public int StartGetCommand(String asParameters) {
		return getPPComp().PP_StartRemoveCard(asParameters);
	}

	/**
	 * Call method iPPComp
	 * @param aiStatus
	 * @return
	 */
	@Override
	public int GetCommand(byte[] aiStatus) {
		return getPPComp().PP_RemoveCard(aiStatus);
	}

	/**
	 * Atualiza o status do update de acordo com o valor de mensagem progresso
	 * @param mensagemProgresso
	 */
    @Override
    public void onProgressUpdate(Integer... mensagemProgresso) {
        String szMessage = "";
        boolean canSave = true;
        // Unknown stage codes leave the message empty, and the check below then skips logging it.
        switch (mensagemProgresso[0]) {
            case 1:
                szMessage = "Start RemoveCard [" + mensagemProgresso[1] + "]";
                break;
            case 3:
                szMessage = "RemoveCard [" + mensagemProgresso[1] + "]";
                // Stage 3 with value 1 is not logged. Every other stage 3 value is.
                if (mensagemProgresso[1] == 1)
                    canSave = false;
                break;
            case 4:
                // Stage 4 uses the same label as stage 3, so the log cannot tell those two stages
                // apart.
                szMessage = "RemoveCard [" + mensagemProgresso[1] + "]";
                break;
        }

        // The empty check is what drops unknown stage codes. Without it, an empty line would be
        // logged.
        if (!szMessage.isEmpty() && canSave) {
            if (logPPComp != null) {
                logPPComp.AddLog(szMessage);
            }
        }
    }

	/**
	 * Realiza o parse de acordo com o retorno do PinPad
	 * <b>É importate remover o cartão, para prosseguir com a operação</b>.
	 *
	 * O resultado da operação é importante para que seja possível
	 * evitar erros de programação. Para mais detalhes, conferir a classe
	 * {@link CodigosRetorno}
	 *
	 * O parse dos códigos de respostas do pinPad deve ser conferido na
	 * classe {@link RetornoHelper}.
	 *
	 * Informar o resultado, através do callback.cartaoRemovido().
	 * <b>O método não deve ser implantado pelo parceiro, pois faz parte
	 * da estrutura básica da biblioteca setis pinpad.</b>
	 * @param RetornoGetCommand
	 * @param szRetornoGet
	 */
    @Override
    public void onPostExecute(Integer RetornoGetCommand, String szRetornoGet) {
        CodigosRetorno codigosRetorno;
        codigosRetorno = RetornoHelper.parseCodigoRetorno(RetornoGetCommand);

		// The callback receives only the parsed result. No part of the response text is passed on.
		callback.cartaoRemovido(codigosRetorno);
	}

	/**
	 * Método recebe o callback
	 * <b>Não deve ser implantado pelo parceiro,
	 * pois faz parte da estrutura básica da biblioteca setis pinpad.</b>
	 * @param ac
	 */
	@Override
	public void setCallback(Object ac) {
		// The cast throws ClassCastException unless the object is a RemoveCardCallback.
		callback = (EntradaComandoRemoveCard.RemoveCardCallback)ac;
	}
}
