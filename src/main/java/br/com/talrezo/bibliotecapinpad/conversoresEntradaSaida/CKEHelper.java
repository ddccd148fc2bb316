/*
 * Converts Check Event commands between objects and positional strings. The input side packs the
 * requested events into four flag characters. The output side reads the first character as the
 * event kind and, for a magnetic card, cuts three tracks at fixed offsets into a card-data object.
 */
package br.com.talrezo.bibliotecapinpad.conversoresEntradaSaida;

import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoCheckEvent;
import br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoCheckEvent;
import br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoGetCard;

/**
 * Conversor de entradas e saídas de Comando Check Event
 */
public class CKEHelper {

    /**
     * Monta a entrada do Comando Check Event a partir dos eventos verificados
     *
     * @param inputCKE Entradas do Comando Check Event
     * @return Entrada do comando
     * @see EntradaComandoCheckEvent
     */
    public static StringBuilder checkEventInputHelper(EntradaComandoCheckEvent inputCKE) {

        // Each flag starts at "0" (not watched) and the loop raises it. The append order below,
        // not this declaration order, fixes each flag's position.
        String evTecla = "0";
        String evCtls = "0";
        String evIcc = "0";
        String evMag = "0";

        //procura na lista de eventos verificados quais dos eventos estão ativos
        for (EntradaComandoCheckEvent.Eventos event : inputCKE.obtemListaEventosVerificados()) {
            switch (event) {
                case VERIFICA_PRESSIONAMENTO_TECLAS:
                    evTecla = "1";
                    break;
                case VERIFICA_APROXIMACAO_CTLS:
                    evCtls = "1";
                    break;
                case VERIFICA_INSERCAO_ICC:
                    evIcc = "1";
                    break;
                case VERIFICA_PASSAGEM_CARTAO_MAGNETICO:
                    evMag = "1";
                    break;
                // Insertion and removal share the ICC position, and removal writes "2". Whichever
                // of the two comes later in the list wins.
                case VERIFICA_REMOCAO_ICC:
                    evIcc = "2";
                    break;
            }
        }
        // The order is key, magnetic, ICC, contactless. For example, keys plus ICC removal gives
        // "1020".
        StringBuilder input = new StringBuilder();
        input.append(evTecla);
        input.append(evMag);
        input.append(evIcc);
        input.append(evCtls);

        return input;
    }

    public static SaidaComandoCheckEvent checkEventOutputHelper(String SaidaCKE, SaidaComandoCheckEvent outputCKE) {
        // A null output object is replaced by a new one, so callers must use the returned object.
        if (outputCKE == null) {
            outputCKE = new SaidaComandoCheckEvent();
        }
        //retorna um objeto de resultado de evento ocorrido
        SaidaComandoCheckEvent.EventoOcorrido outEvent = null;
        String tipoEvento = null;
        int codigoEvento = 0;
        // Only the first character selects the event, and any value outside 0 to 3 maps to -1. An
        // empty string throws StringIndexOutOfBoundsException.
        tipoEvento = SaidaCKE.substring(0, 1);
        switch (tipoEvento) {
            case "0":
                codigoEvento = 0;
                break;
            case "1":
                codigoEvento = 1;
                break;
            case "2":
                codigoEvento = 2;
                break;
            case "3":
                codigoEvento = 3;
                break;
            default:
                codigoEvento = -1;
                break;
        }
        switch (codigoEvento) {
            case 1:
                outEvent = SaidaComandoCheckEvent.EventoOcorrido.CARTAO_MAG_LIDO;
                int sizeTrilha1, sizeTrilha2, sizeTrilha3;
                //cria um objeto novo de dados de cartao
                SaidaComandoGetCard infoCard = new SaidaComandoGetCard();
                SaidaComandoGetCard.DadosCartao cardData = infoCard.new DadosCartao();
                // Track 1 has a two-digit length at indices 1 to 2 with data from 3. Track 2's
                // length is at 79 to 80 with data from 81. Track 3's three-digit length is at 118
                // to 120 with data from 121. These offsets are fixed regardless of actual track
                // lengths, and shorter output throws.
                sizeTrilha1 = Integer.parseInt(SaidaCKE.substring(1, 3));
                cardData.informaTrilha1(SaidaCKE.substring(3, (3 + sizeTrilha1)));
                sizeTrilha2 = Integer.parseInt(SaidaCKE.substring(79, 81));
                cardData.informaTrilha2(SaidaCKE.substring(81, (81 + sizeTrilha2)));
                sizeTrilha3 = Integer.parseInt(SaidaCKE.substring(118, 121));
                cardData.informaTrilha3(SaidaCKE.substring(121, (121 + sizeTrilha3)));
                outputCKE.informaDadosCartao(cardData);
                break;
            case 2:
                // A second character of "0" means the card was removed and "1" means inserted. Any
                // other value leaves the event null.
                if (SaidaCKE.substring(1, 2).equals("0"))
                    outEvent = SaidaComandoCheckEvent.EventoOcorrido.CARTAO_ICC_REMOVIDO;
                if (SaidaCKE.substring(1, 2).equals("1"))
                    outEvent = SaidaComandoCheckEvent.EventoOcorrido.CARTAO_ICC_INSERIDO;
                break;
            case 3:
                if (SaidaCKE.substring(1, 2).equals("1"))
                    outEvent = SaidaComandoCheckEvent.EventoOcorrido.CARTAO_CTLS_DETECTADO;
                break;
            default:
                break;
        }

        // The event is passed even when null, which happens for code 0, unknown codes and
        // unmatched second characters.
        outputCKE.informaEventoOcorrido(outEvent);
        return outputCKE;
    }
}
