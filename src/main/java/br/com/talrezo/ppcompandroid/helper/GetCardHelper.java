/*
 * Builds the get-card request string from the library's input object. In order it writes acquirer
 * index, application type, amount, date, time, timestamp, an AID record list, the contactless flag
 * and, for one transaction type, an extra field. Every numeric field is zero-padded to a fixed
 * width, except that the timestamp is right-aligned with spaces.
 */
package br.com.talrezo.ppcompandroid.helper;

import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoGetCard;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GetCardHelper {

    public static StringBuilder getCardHelper(EntradaComandoGetCard entradaComandoGetCard) {

        DateFormat sdf          = new SimpleDateFormat("yy/MM/dd");
        DateFormat hdf          = new SimpleDateFormat("HH:mm:ss");
        Date dataTransacao      = entradaComandoGetCard.obtemDataHoraTransacao();
        // The date is sent as yyMMdd and the time as HHmmss, because the separators are stripped
        // from the formatted text.
        String dataT            = sdf.format(dataTransacao).replace("/", "") ;
        String hora             = hdf.format(dataTransacao).replace(":","");
        // Only the first listed application type is sent. A null or empty list sends 99.
        int tipoAplicacao       = entradaComandoGetCard.obtemTipoAplicacao() == null || entradaComandoGetCard.obtemTipoAplicacao().isEmpty() ? 99 : entradaComandoGetCard.obtemTipoAplicacao().get(0);

        StringBuilder buffer = new StringBuilder();

        buffer.append(String.format("%02d",entradaComandoGetCard.obtemIndiceAdquirente()));
        buffer.append(String.format("%02d",tipoAplicacao));
        buffer.append(String.format("%12d",entradaComandoGetCard.obtemValorTotal()).replace(" ", "0"));
        buffer.append(dataT);
        buffer.append(hora);
        buffer.append(String.format("%10s",entradaComandoGetCard.obtemTimestamp()));

        // When there are AID records, a two-digit count is followed by one acquirer-index and
        // record-index pair for each. Two records (1, 3) and (2, 7) give "0201030207". With no
        // records, "00" is written.
        if (null != entradaComandoGetCard.obtemListaRegistrosAID()) {
            if (entradaComandoGetCard.obtemListaRegistrosAID().getListaIndiceRegistro().size() > 0) {
                buffer.append(String.format("%02d", entradaComandoGetCard.obtemListaRegistrosAID().getListaIndiceRegistro().size()));
                for (int i = 0; i < entradaComandoGetCard.obtemListaRegistrosAID().getListaIndiceRegistro().size(); i++) {
                    buffer.append(String.format("%02d", entradaComandoGetCard.obtemListaRegistrosAID().getListaIndiceAdquirente().get(i)));
                    buffer.append(String.format("%02d", entradaComandoGetCard.obtemListaRegistrosAID().getListaIndiceRegistro().get(i)));
                }
            } else {
                buffer.append("00");
            }
        } else buffer.append("00");

        buffer.append(entradaComandoGetCard.permiteCtls() ? "1" : "0");
        // The extra "20" field is added only when the transaction type is 32.
        if(entradaComandoGetCard.obtemTipoTransacao() == 32) buffer.append("20");

        return buffer;
    }
}
