/*
 * Card-read command built on StartGetCommand: it starts a new read or resumes a paused one, polls
 * PP_GetCard for the result, logs progress, and turns the fixed-column output into a
 * SaidaComandoGetCard. The callback given through setCallback receives the result in
 * onPostExecute, so it has to be set before the command ends. szCmd is shared between the start
 * step and progress logging so log lines name which start was used.
 */
package br.com.talrezo.ppcompandroid.task;

import br.com.talrezo.bibliotecapinpad.definicoes.CodigosRetorno;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoGetCard;
import br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoGetCard;
import br.com.talrezo.ppcompandroid.PPCompAndroid;
import br.com.talrezo.ppcompandroid.listener.IPPCompListener;
import br.com.talrezo.bibliotecapinpad.conversoresEntradaSaida.util.RetornoHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GetCard extends StartGetCommand {

    EntradaComandoGetCard.GetCardCallback callback;
    /**
     * Set to "Resume" or "GetCard" by StartGetCommand and only read when logging stage 1.
     */
    private String szCmd = "";

    public GetCard(PPCompAndroid ppCompAndroid, IPPCompListener logPPComp) {
        super(ppCompAndroid, logPPComp);
    }

    /**
     * A new SimpleDateFormat per call, using the default locale and time zone.
     */
    private Date parseDate(String value, String format) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.parse(value);
    }

    @Override
    public int StartGetCommand(String szInput) {
        // Null input resumes the read through PP_ResumeGetCard; any other input starts a new read
        // with that string.
        if (szInput == null) {
            szCmd = "Resume";
            return this.getPPComp().PP_ResumeGetCard();
        } else {
            szCmd = "GetCard";
            return this.getPPComp().PP_StartGetCard(szInput);
        }
    }

    /**
     * Fills vbOutput with the card data and returns the pinpad status.
     */
    @Override
    public int GetCommand(byte[] vbOutput) {
        return this.getPPComp().PP_GetCard(vbOutput);
    }

    /**
     * values[0] picks the log stage and values[1] is the status shown in brackets; any other stage
     * logs "---".
     */
    @Override
    public void onProgressUpdate(Integer... values) {

        boolean fAddToLog = true;
        String szToLog = "---";

        switch (values[0]) {
            case 1:
                szToLog = "Start " + szCmd + "[" + values[1] + "]";
                break;
            case 3: {
                szToLog = "GetCard [" + values[1] + "]";
                // Status 1 at stage 3 is not logged, which keeps repeated polls out of the log.
                if (values[1] == 1) {
                    fAddToLog = false;
                }
                //---- informação complementar
                if (values[1] == 21) {
                    szToLog += " - Erro ao gravar tabelas";
                }
            }
            break;
            case 4:
                szToLog = "GetCard [" + values[1] + "]";
                break;
        }

        // Nothing is logged when no listener was supplied.
        if (fAddToLog && logPPComp != null) {
            logPPComp.AddLog(szToLog);
        }
    }

    @Override
    public void onPostExecute(Integer st, String szOutputIn) {

        // The output and DadosCartao are created on every path, so a failed read still returns an
        // empty DadosCartao.
        CodigosRetorno codigosRetorno = RetornoHelper.parseCodigoRetorno(st);

        SaidaComandoGetCard saidaComandoGetCard = new SaidaComandoGetCard();

        SaidaComandoGetCard.DadosCartao dadosCartao = saidaComandoGetCard.new DadosCartao();

        if(codigosRetorno == CodigosRetorno.OK) {

            // Fixed columns: type 0-1, last read status 2, application type 3-4, network id 5-6,
            // AID record index 7-8, track lengths at 9-10, 87-88 and 126-128 with data right after
            // each.
            String tipoCartao = szOutputIn.substring(0,2);
            String statusUltimaLeitura = szOutputIn.substring(2,3);
            String tipoAplicacaoSelecionada = szOutputIn.substring(3,5);
            String identificadorRede = szOutputIn.substring(5,7);
            String indiceRegistroAID = szOutputIn.substring(7,9);

            // E.g. "37" at 9-10 makes track 1 the characters from 11 up to 48.
            int tamanhoTrilha1 = Integer.parseInt(szOutputIn.substring(9,11));
            int tamanhoTrilha2 = Integer.parseInt(szOutputIn.substring(87,89));
            int tamanhoTrilha3 = Integer.parseInt(szOutputIn.substring(126,129));

            String trilha1 = szOutputIn.substring(11, tamanhoTrilha1 + 11);
            String trilha2 = szOutputIn.substring(89, tamanhoTrilha2 + 89);
            String trilha3 = szOutputIn.substring(129, tamanhoTrilha3 + 129);

            // PAN length at 233-234 with the PAN from 235; then sequence number 254-255,
            // application name 256-271, holder name 275-300, expiry 301-306, country code 336-338.
            int tamanhoPan = Integer.parseInt(szOutputIn.substring(233, 235));

            String panPos = szOutputIn.substring(235, tamanhoPan + 235);
            String panSeqNumber = szOutputIn.substring(254, 256);
            String appNamePos = szOutputIn.substring(256, 272);
            String chNamePos = szOutputIn.substring(275, 301);
            String expirationDatePos = szOutputIn.substring(301, 307);
            String issuerCountryCode = szOutputIn.substring(336, 339);


            SaidaComandoGetCard.TipoCartaoLido tipoCartaoLido = null;

            // Only the last digit counts, e.g. type "13" gives 3 and EMV_COM_CONTATO; digits other
            // than 0, 3, 5 and 6 leave the type null.
            switch (Integer.parseInt(tipoCartao) % 10){
                case 0:
                    tipoCartaoLido = SaidaComandoGetCard.TipoCartaoLido.MAGNETICO;
                    break;
                case 3:
                    tipoCartaoLido = SaidaComandoGetCard.TipoCartaoLido.EMV_COM_CONTATO;
                    break;
                case 5:
                    tipoCartaoLido = SaidaComandoGetCard.TipoCartaoLido.TARJA_SEM_CONTATO;
                    break;
                case 6:
                    tipoCartaoLido = SaidaComandoGetCard.TipoCartaoLido.EMV_SEM_CONTATO;
                    break;
            }

            SaidaComandoGetCard.StatusUltimaLeituraChip statusUltimaLeituraChip = null;

            // Statuses other than 0, 1 and 2 leave the value null.
            switch (Integer.parseInt(statusUltimaLeitura)) {
                case 0:
                    statusUltimaLeituraChip = SaidaComandoGetCard.StatusUltimaLeituraChip.BEM_SUCEDIDA;
                    break;
                case 1:
                    statusUltimaLeituraChip = SaidaComandoGetCard.StatusUltimaLeituraChip.ERRO_PASSIVEL_FALLBACK;
                    break;
                case 2:
                    statusUltimaLeituraChip = SaidaComandoGetCard.StatusUltimaLeituraChip.APLICACAO_NAO_SUPORTADA;
                    break;
            }

            saidaComandoGetCard.informaTipoCartaoLido(tipoCartaoLido);
            saidaComandoGetCard.informaStatusUltimaLeituraChip(statusUltimaLeituraChip);
            // A single AID table entry is reported, built from the network id and record index
            // read above.
            SaidaComandoGetCard.InformacaoTabelaAID informacaoTabelaAID = new SaidaComandoGetCard.InformacaoTabelaAID();
            informacaoTabelaAID.informaTipoAplicacao(Integer.parseInt(tipoAplicacaoSelecionada));
            EntradaComandoGetCard.ListaRegistrosAID  listaRegistrosAID = new EntradaComandoGetCard.ListaRegistrosAID();
            listaRegistrosAID.adicionaEntrada(Integer.parseInt(identificadorRede),Integer.parseInt(indiceRegistroAID));

            informacaoTabelaAID.informaListaRegistrosAID(listaRegistrosAID);
            List<SaidaComandoGetCard.InformacaoTabelaAID> informacaoTabelasAIDs = new ArrayList<>();
            informacaoTabelasAIDs.add(informacaoTabelaAID);

            saidaComandoGetCard.informaInformacaoTabelaAIDs(informacaoTabelasAIDs);
            dadosCartao.informaIssuerCountryCode(Integer.parseInt(issuerCountryCode));
            dadosCartao.informaNomeAplicacao(appNamePos);
            dadosCartao.informaNomePortador(chNamePos);
            dadosCartao.informaPan(panPos);
            dadosCartao.informaPanSequenceNumber(Integer.parseInt(panSeqNumber));
            dadosCartao.informaTrilha1(trilha1);
            dadosCartao.informaTrilha2(trilha2);
            dadosCartao.informaTrilha3(trilha3);

            try {
                // Expiry arrives as YYMMDD and is rearranged to dd/MM/yy, e.g. "271231" becomes
                // "31/12/27"; yy is resolved within SimpleDateFormat's century window.
                String ano = expirationDatePos.substring(0, 2);
                String mes = expirationDatePos.substring(2, 4);
                String dia = expirationDatePos.substring(4, 6);

                String strValidade = dia + "/" + mes  + "/" + ano;

                Date validade = parseDate(strValidade, "dd/MM/yy");

                dadosCartao.informaDataVencimento(validade);
            } catch (ParseException e) {
                // On a parse failure the trace is printed and the expiry is left unset; the rest
                // of the card data is still returned.
                e.printStackTrace();
            }

        }

        // Runs on every path so the callback always gets the status.
        saidaComandoGetCard.informaResultadoOperacao(codigosRetorno);
        saidaComandoGetCard.informaDadosCartao(dadosCartao);

        callback.comandoGetCardEncerrado(saidaComandoGetCard);
    }

    /**
     * The argument is cast to GetCardCallback; any other type throws ClassCastException.
     */
    @Override
    public void setCallback(Object callback) {
        this.callback = (EntradaComandoGetCard.GetCardCallback) callback;
    }
}
