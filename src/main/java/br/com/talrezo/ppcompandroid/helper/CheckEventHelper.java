/*
 * Packs a card-event check request into a four-character flag string. The flags come in a fixed
 * order: key press, magnetic stripe, chip card (ICC) and contactless. Each flag starts at 0 and is
 * raised by the matching event in the request's list.
 */
package br.com.talrezo.ppcompandroid.helper;

import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoCheckEvent;

public class CheckEventHelper {

    /**
     * For each listed event, the loop sets its flag. The result then joins the flags in that
     * order. An empty list gives "0000". A list with contactless and key press gives "1001".
     */
    public static StringBuilder input(EntradaComandoCheckEvent entradaComandoCheckEvent) {
        String ev_tecla             = "0";
        String ev_ctls              = "0";
        String ev_icc               = "0";
        String ev_mag               = "0";

        for (EntradaComandoCheckEvent.Eventos item: entradaComandoCheckEvent.obtemListaEventosVerificados()) {
            switch (item) {
                case VERIFICA_APROXIMACAO_CTLS:
                    ev_ctls         = "1";
                    break;
                case VERIFICA_INSERCAO_ICC:
                    ev_icc          = "1";
                    break;
                case VERIFICA_PASSAGEM_CARTAO_MAGNETICO:
                    ev_mag          = "1";
                    break;
                // Removal shares the chip slot with insertion, so the chip flag is 2 here. If both
                // events are listed, the one that comes later in the list decides the flag.
                case VERIFICA_REMOCAO_ICC:
                    ev_icc          = "2";
                    break;
                case VERIFICA_PRESSIONAMENTO_TECLAS:
                    ev_tecla        = "1";
                    break;
            }
        }

        StringBuilder buffer = new StringBuilder();
        
        buffer.append(ev_tecla);
        buffer.append(ev_mag);
        buffer.append(ev_icc);
        buffer.append(ev_ctls);
        return buffer;
    }
}
