package br.com.talrezo.ppcompandroid.task;

import android.os.AsyncTask;

import br.com.talrezo.bibliotecapinpad.definicoes.CodigosRetorno;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoOpen;
import br.com.talrezo.ppcompandroid.PPCompAndroid;
import br.com.talrezo.ppcompandroid.PPCompDevice;
import br.com.talrezo.bibliotecapinpad.conversoresEntradaSaida.util.RetornoHelper;

/**
 * Task do comando open
 */
public class Open extends AsyncTask<EntradaComandoOpen, Void, EntradaComandoOpen> {

	private PPCompAndroid.IPPCompListener ppListener;
	private PPCompAndroid ppCompAndroid;
	/**
	 * Static, so all Open tasks share it and each onPostExecute overwrites it.
	 */
	private static CodigosRetorno codigosRetorno;
	private Integer iSt;
	private EntradaComandoOpen.OpenCallback openCallback;
	
	public Open(EntradaComandoOpen.OpenCallback paramOC, PPCompAndroid.IPPCompListener paramIPPCompListener) {
		this.openCallback = paramOC;
		// The device instance is fetched once here, so a later change in PPCompDevice does not
		// reach this task.
		ppCompAndroid = PPCompDevice.getPPCompAndroid();
		this.ppListener = paramIPPCompListener;
	}

	@Override
	protected EntradaComandoOpen doInBackground(EntradaComandoOpen... parDso) {
		//Chama o comando open iPP
		iSt = ppCompAndroid.PP_Open(ppListener);
		// Only the first argument is passed through unchanged. Calling execute with no arguments
		// throws ArrayIndexOutOfBoundsException.
		return parDso[0];
	}

	/**
	 * Realiza o parse de acordo com o retorno do PinPad
	 * Realiza o callback.comandoOpenEncerrado(codigosRetorno);.
	 *
	 * O resultado da operação é importante para que seja possível evitar erros de programação.
	 * Para mais detalhes, conferir a classe {@link CodigosRetorno}
	 *
	 * O parse dos códigos de respostas do pinPad deve ser conferido na
	 * classe {@link RetornoHelper}.
	 *
	 * Para o {@link CodigosRetorno#OK}, a lib foi inicializada corretamente
	 * @param dSret
	 */
    @Override
    protected void onPostExecute(EntradaComandoOpen dSret) {
		// iSt is written in doInBackground. AsyncTask runs this method only after that completes,
		// so the value is already set.
		codigosRetorno = RetornoHelper.parseCodigoRetorno(iSt);
		openCallback.comandoOpenEncerrado(codigosRetorno);
		super.onPostExecute(dSret);
	}
}
