/*
 * Runs the special initialisation over the stored merchants. preparaIniEspecial builds a
 * ";"-terminated merchant list in the browser variable vListaComercios and sets the WAiniEspecial
 * counter, then calls iniEspecial. Each iniEspecial call takes the first merchant off that list,
 * copies its record fields into browser variables, and jumps to the getComercio script with
 * vUrlTrx as the return point. Once the list is empty, it returns to the idle screen. On Android,
 * clearCommList first deletes the per-merchant stores listed in the WACOMMID environment variable.
 */
package com.sylefen.pwjar.scripts;

import com.renmevik.wmlsjava.Console;
import com.renmevik.wmlsjava.Lang;
import com.renmevik.wmlsjava.RecordStore;
import com.renmevik.wmlsjava.WMLBrowser;
import com.renmevik.wmlsjava.Wmls2Java;

public class go2 extends Wmls2Java {

    /**
     * Busy-waits until the tick count passes a target of start + delay * 50. A start of zero or
     * less means now, and a delay of zero or less takes the PTMR variable. For example, wait(0, 0)
     * with PTMR = 3 spins for 150 ticks from the current tick.
     */
    static void wait(int piBeginTicks, int piDelay) {
        // The delay is in units of 50 ticks, so PTMR is multiplied the same way as an explicit
        // delay.
        int lastTimer = (piBeginTicks > 0 ? piBeginTicks : com.renmevik.wmlsjava.System.currentTicks()) + (piDelay <= 0 ? Lang.parseInt(WMLBrowser.getVar("PTMR")) : piDelay) * 50;

        while (lastTimer > com.renmevik.wmlsjava.System.currentTicks()) {
            //nothing
        }
    }

    static void clearCommList() {
        // WACOMMID holds entries of the form "name=id&", each ending in "&", as built by
        // addComercioList.
        String sListCom = WMLBrowser.getVar("WACOMMID");
        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>>LIST_COMERCIO_ID LIMPANDO=[" + sListCom + "]");
        String sCom;
        // The trailing "&" makes elements count one empty element after the last entry, so the
        // loop stops one short. For "111=1&222=2&", elements returns 3 and entries 0 and 1 are
        // visited.
        for (int iPos = 0, iQtd = com.renmevik.wmlsjava.String.elements(sListCom, "&") - 1; iPos < iQtd; iPos++) {
            sCom = com.renmevik.wmlsjava.String.elementAt(sListCom, iPos, "&");
            // The id is looked up again in the WACOMMID environment by merchant name, and the
            // store "02C" + id is deleted.
            RecordStore.deleteStore("02C" + WMLBrowser.getVarFromEnv("WACOMMID", com.renmevik.wmlsjava.String.elementAt(sCom, 0, "=")));
        }
        // Emptying WACOMMID after the loop restarts numbering, so the next addComercioList call
        // hands out id "1" again.
        WMLBrowser.setEnv("WACOMMID", "");
    }

    ////////////////////////////////////////////////////////////
    // Prepara a lista de comercios e dispara a sequencia do iniEspecial
    public static void preparaIniEspecial() {
        //Caso seja Android, aguarda, marca o WAINIAUTOBS e limpa a lista de comercios
        if (WMLBrowser.getVar("ISANDROID").compareTo("1") == 0) {
            // Android only: waits for the PTMR delay before marking WAINIAUTOBS and clearing the
            // stores.
            wait(0,0);
            WMLBrowser.setEnv("WAINIAUTOBS", "1");
            clearCommList();
        }

        // seta a flag como 0 pra entrar no iniEspecial
        WMLBrowser.setEnv("WAiniEspecial", "0");

        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] WAMultiComercio=[" + WMLBrowser.getVar("WAMultiComercio") + "]");

        int iRecId, iRsComercio;
        String sRecord, sComercio, sListaComercios = "";

        // A single-merchant terminal uses WAComercio directly and sets WAiniEspecial to "1"
        // instead of counting records.
        if (WMLBrowser.getVar("WAMultiComercio").compareTo("N") == 0) {
            WMLBrowser.setVar("vListaComercios", WMLBrowser.getVar("WAComercio") + ";");
            WMLBrowser.setEnv("WAiniEspecial", "1"); // seta como caso especial, sem incrementar a flag

            // iniEspecial ends each of its paths with WMLBrowser.go followed by Lang.abort.
            iniEspecial(); // chama o iniEspecial pra rodar
        } else {
            // Multi-merchant path: reads every record of rsComercio in key order and collects its
            // WAComercio value.
            iRsComercio = RecordStore.openStore("rsComercio", false);

            RecordStore.setOrderKey(iRsComercio, 0, ";");
            iRecId = RecordStore.findFirstRecord(iRsComercio);
            // A record id must be valid and positive, so a find that returns zero or an invalid
            // value ends the loop.
            while (isvalid(iRecId) && iRecId > 0) {
                Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] iRecId no inicio do while=[" + com.renmevik.wmlsjava.String.toString(iRecId) + "]");
                sRecord = RecordStore.getRecord(iRsComercio, iRecId);
                Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] dentro do while do preparaIniEspecial, sRecord=[" + sRecord + "]");
                sComercio = WMLBrowser.getVarFromStr(sRecord, "WAComercio");
                // Each merchant is appended with a trailing ";". Two records "111" and "222" give
                // "111;222;".
                sListaComercios += sComercio + ";";
                Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] vListaComercios no preparaIniEspecial(), dentro do while=[" + WMLBrowser.getVar("vListaComercios") + "]");
                iRecId = RecordStore.findNextRecord(iRsComercio);
                Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] iRecId no fim do while=[" + com.renmevik.wmlsjava.String.toString(iRecId) + "]");
                // WAiniEspecial is raised by one per record, so with three records it ends at "3".
                WMLBrowser.setEnv("WAiniEspecial", com.renmevik.wmlsjava.String.toString(Lang.parseInt(WMLBrowser.getVar("WAiniEspecial")) + 1));
            }

            RecordStore.closeStore(iRsComercio);
        }
        // The list is stored before the call because iniEspecial reads it back from the browser
        // variable.
        WMLBrowser.setVar("vListaComercios", sListaComercios);

        iniEspecial();
    }


    ////////////////////////////////////////////////////////////
    public static void iniEspecial() {
        // chama a tabela de comercios pra validar se caso é etapa final
        int iRecId, iRsComercio;
        String sRecord;

        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] vListaComercios no WAiniEspecial(), antes do if=[" + WMLBrowser.getVar("vListaComercios") + "]");

        // An empty list means every merchant has been handled, so control falls through to the
        // idle screen.
        if (WMLBrowser.getVar("vListaComercios").compareTo("") != 0) {
            // Pega o primeiro elemento da lista e salva como o comercio que sera restaurado
            iRsComercio = RecordStore.openStore("rsComercio", false);
            String sListaComercios = WMLBrowser.getVar("vListaComercios");
            if (isvalid(iRsComercio)) {
                // The head of the list is the merchant to restore now. For "111;222;", sComercio
                // is "111".
                String sComercio = com.renmevik.wmlsjava.String.elementAt(sListaComercios, 0, ";");
                Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] sComercio (comercio a ser inicializado)=[" + sComercio + "]");

                // Busca o registro do comercio que sera inicializado
                iRecId = RecordStore.findRecord(iRsComercio, "WAComercio=" + sComercio, 1, "&", false);

                Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] comercio do iRecId=[" + RecordStore.getRecord(iRsComercio, iRecId) + "]");
                // Sera' usado para fazer o Init
                sRecord = RecordStore.getRecord(iRsComercio, iRecId);
                WMLBrowser.setVar("vComercioIniEspecial", WMLBrowser.getVarFromStr(sRecord, "WAComercio"));
                WMLBrowser.setVar("vComercio", WMLBrowser.getVarFromStr(sRecord, "WAComercio"));

                Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] vComercioIniEspecial=[" + WMLBrowser.getVar("vComercioIniEspecial") + "]");

                WMLBrowser.setVar("vSerieEspecial", WMLBrowser.getVarFromStr(sRecord, "WATerminalID"));
                WMLBrowser.setVar("vReferenciaEspecial", WMLBrowser.getVarFromStr(sRecord, "WAReferencia"));
                WMLBrowser.setVar("vLoteEspecial", WMLBrowser.getVarFromStr(sRecord, "WALote"));

                // The store is closed before leaving the script, because the go below transfers
                // control to another script.
                RecordStore.closeStore(iRsComercio);

                // remove o primeiro elemento, que e o comercio que sera usado pra iniciar a instancia
                sListaComercios = com.renmevik.wmlsjava.String.removeAt(sListaComercios, 0, ";");
                WMLBrowser.setVar("vListaComercios", sListaComercios); // salva as variaveis de volta

                // devolve o comercio pro chamador
                WMLBrowser.setVar("vComercioIni", WMLBrowser.getVar("vComercioIniEspecial"));

                // vUrlTrx names where getComercio continues afterwards, so the sequence can return
                // to the merchant flow.
                WMLBrowser.setVar("vUrlTrx", "$(P)ini.wsc#goComercio");

                // Dispara o getComercio pra restaurar o comercio especial
                WMLBrowser.go("$(P)cfgTBCom.wsc#getComercio");
                Lang.abort("");
            }
            RecordStore.closeStore(iRsComercio);
        }
        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] acabou=[acabou]");
        // Reached when the list is empty or rsComercio could not be opened. In both cases the
        // terminal goes to the idle screen.
        WMLBrowser.go("$(PUIDLE)");
        Lang.abort("");
    }
}
