package br.com.talrezo.ppcompandroid.task;

import android.os.AsyncTask;

import br.com.talrezo.bibliotecapinpad.definicoes.TabelaAID;
import br.com.talrezo.bibliotecapinpad.definicoes.TabelaCAPK;
import br.com.talrezo.bibliotecapinpad.definicoes.TabelaCertificadosRevogados;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoTableLoad;
import br.com.talrezo.ppcompandroid.PPCompAndroid;
import br.com.talrezo.ppcompandroid.PPCompDevice;
import br.com.talrezo.ppcompandroid.helper.TableHelper;
import br.com.talrezo.ppcompandroid.listener.ILogPPComp;
import br.com.talrezo.bibliotecapinpad.conversoresEntradaSaida.util.RetornoHelper;

/**
 * Task que realiza os comandos de carga de tabela
 * Utiliza a classe TableHelper para realizar o preenchimento dos registros de carga
 * que serão utilizados em PP_TableLoad
 * @see TableHelper
 */
public class TablesLoad extends AsyncTask<EntradaComandoTableLoad, Integer, Integer> {

	private EntradaComandoTableLoad.TableLoadCallback tableLoadCallback;
	private final PPCompAndroid ppCompAndroid;
    private ILogPPComp logPPComp;

    /**
     * {@link TablesLoad}
     * @param tableLoad
     */
	public TablesLoad(EntradaComandoTableLoad.TableLoadCallback tableLoad){
		tableLoadCallback = tableLoad;
		ppCompAndroid = PPCompDevice.getPPCompAndroid();
	}

	@Override
	protected void onProgressUpdate(Integer... mensagemProgresso) {
		String szMessage = "----";
		// Progress order is 0 before init, then 3 with the init result, then 1 after the records,
		// then 2 with the end result. Case 0 reads no value, so publishProgress(0) needs only one
		// element.
		switch (mensagemProgresso[0]) {
			case 0:
				szMessage = "Tabelas Desatualizadas ";
				break;
			case 3:
				szMessage = "Tabelas Init " + mensagemProgresso[1];
				break;
			case 1:
				szMessage = "Processando Tabelas " +  mensagemProgresso[1];
				break;
			case 2:
				szMessage = "Processo concluido " + mensagemProgresso[1];
				break;
		}
		if (logPPComp != null) {
			logPPComp.AddLog(szMessage);
		}
	}

	/**
	 * Inicia a carga com o TLI e envia as tabelas AID, CAPK
	 * e de certificados revogados ao pinpad
	 * @param entradaCTabelaLoad
	 * @return
	 */
	@Override
	protected Integer doInBackground(EntradaComandoTableLoad... entradaCTabelaLoad) {

		int index = 0;

		TableHelper tableHelper = new TableHelper();

		publishProgress(0);

        /** Inicia a tabela **/
        String szTLI = tableHelper.montaTLI(entradaCTabelaLoad[0].obtemIdentificadorRedeCredenciadora(),
                entradaCTabelaLoad[0].obtemVersaoTabelasEMV());

        // The init result is logged, and a non-zero result ends the task before any record is
        // sent. iRecSize is then overwritten by each record's result.
        int iRecSize = ppCompAndroid.PP_TableLoadInit(szTLI);

        publishProgress(3, iRecSize);
        if (iRecSize != 0) {
            return iRecSize;
        }

        /** Tabelas **/

        /** AID **/
        if (entradaCTabelaLoad[0].obtemTabelasAID() != null) {
            for (TabelaAID aid: entradaCTabelaLoad[0].obtemTabelasAID()) {
                // Numbering starts at 1 and resets before the CAPK and revoked loops, so each
                // table type counts its records from 1.
                index++;
				// This is preset before the try so that a NullPointerException while building or
				// sending an AID leaves 11 as the code, which stops the load below.
				iRecSize = 11;
               try {
					String szTAI = tableHelper.montaTabelaAid(aid, index);
					/** Envia o TAI por aid **/
					iRecSize = ppCompAndroid.PP_TableLoadRec(szTAI);
				} catch (NullPointerException npe) {
					// AID incompleta: mantém o código de erro 11
				}
                // The first non-zero record result ends the task at once. Later records and
                // PP_TableLoadEnd are not sent.
                if (iRecSize != 0) {
                    return iRecSize;
                }
            }
        }

        /** Capk **/
        index = 0;
        if (entradaCTabelaLoad[0].obtemTabelasCAPK() != null) {
            for (TabelaCAPK capk : entradaCTabelaLoad[0].obtemTabelasCAPK()) {
                index++;
                // Unlike the AID loop, an exception while building a CAPK record is not caught
                // here.
                String szTAI = tableHelper.montaTabelaCapk(capk, index);
                /** Envia o TAI capk **/
                iRecSize = ppCompAndroid.PP_TableLoadRec(szTAI);
                if (iRecSize != 0) {
                    return iRecSize;
                }
            }
        }

        /** Certificados revogados **/
        index = 0;
        if (entradaCTabelaLoad[0].obtemTabelasCertificadosRevogados() != null) {
            for (TabelaCertificadosRevogados revogados : entradaCTabelaLoad[0].obtemTabelasCertificadosRevogados()) {
                index++;
                String szTAI = tableHelper.montaTabelaRevogados(revogados, index);
                /** Envia o TAI revogados **/
                iRecSize = ppCompAndroid.PP_TableLoadRec(szTAI);
                if (iRecSize != 0) {
                    return iRecSize;
                }
            }
        }

        // This is reached only when every record returned 0. With no records at all, iRecSize
        // still holds the init result.
        publishProgress(1, iRecSize);

        /** End **/
        if (iRecSize == 0) {
            iRecSize = ppCompAndroid.PP_TableLoadEnd();
            publishProgress(2, iRecSize);
        }

        return (iRecSize);
    }

	/**
	 * Callback para conclusao da task
	 * Realiza o parse de acordo com o retorno do PinPad
	 * @param retorno
	 */ 
    @Override
    protected void onPostExecute(Integer retorno) {
		// Every path, success or the first error, ends here with one parsed code.
		tableLoadCallback.comandoTableLoadEncerrado(RetornoHelper.parseCodigoRetorno(retorno));
		super.onPostExecute(retorno);
	}

}
