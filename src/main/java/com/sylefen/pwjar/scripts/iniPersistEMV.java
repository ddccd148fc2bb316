/*
 * Provides message display and record lookup helpers for terminal initialisation, and loads EMV
 * public keys into the PIN pad. Messages come from the "func" record store through findFuncRecord
 * and findRecord, using an id split into a view and a key. showMsg then acts on a bit mask that
 * can align, save, beep, wait or send the terminal to idle. addComercioList and getLastId keep the
 * "name=id&" list in the WACOMMID environment variable that go2 later clears.
 * emvLoadTablePublicKey turns a key record into one fixed-layout table string for
 * PINPad.loadTableRec.
 */
package com.sylefen.pwjar.scripts;

import com.renmevik.wmlsjava.Console;
import com.renmevik.wmlsjava.Dialogs;
import com.renmevik.wmlsjava.Lang;
import com.renmevik.wmlsjava.PINPad;
import com.renmevik.wmlsjava.RecordStore;
import com.renmevik.wmlsjava.WMLBrowser;
import com.renmevik.wmlsjava.Wmls2Java;

public class iniPersistEMV extends Wmls2Java {

    static boolean bit(int piBit, int piValor) {
        // True only when every bit of piBit is set in piValor. For example, bit(16, 18) is true
        // and bit(6, 4) is false.
        return (piValor & piBit) == piBit;
    }

    static String getBit(int piBit, int piValor) {
        return bit(piBit, piValor) ? "1" : "0";
    }

    /**
     * piStatus flags: 16 aligns left, 1 stores the text in vLastMsg, 2 beeps, 8 waits PTMR, and 4
     * goes to idle and aborts. For example, 14 = 2 + 4 + 8 beeps, waits, then returns to idle.
     */
    static void showMsg(String psMsg, int piStatus) {
        Dialogs.setAlignment("center");
        if (bit(16, piStatus)) {
            Dialogs.setAlignment("left");
        }

        if (bit(1, piStatus)) {
            WMLBrowser.setVar("vLastMsg", psMsg);
        }

        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] SHOW MSG=[" + psMsg + "]");

        //Caso seja Android com erro, desvia para a tela de reprovada
        if (WMLBrowser.getVar("ISANDROID").compareTo(   "1") == 0 && WMLBrowser.getVar("vError").compareTo("1") == 0) {
            WMLBrowser.setVar("vMensajeError", psMsg);
            WMLBrowser.setVar("vError", "0");
            WMLBrowser.go("$(P)Tx.wml#reprobada");
            Lang.abort("");
        } else if (Lang.parseInt(WMLBrowser.getVar("vCierreObserver")) < 1) {
            Dialogs.show("\n" + psMsg);
        }
        if (bit(2, piStatus)) {
            WMLBrowser.beep("long", 1);
        }
        if (bit(8, piStatus)) {
            wait(0, 0);
        }

        if (bit(4, piStatus)) {
            WMLBrowser.go("$(PUIDLE)");
            Lang.abort("");
        }
    }

    static void showMsgDb(int piMsgId, String psReplace, int piStatus) {
        showMsg(getMsg(piMsgId, psReplace), piStatus);
    }

    static String getMsg(int piMsgId, String psReplace) {
        // A negative id means psReplace is already the full text, so no lookup is done.
        if (piMsgId < 0) {
            return psReplace;
        }
        // The id splits into a view and a 2-digit key. Id 67 gives view "0" and key "67", and id
        // 1205 gives view "12" and key "05". The text is field 2 of the record.
        String sView = com.renmevik.wmlsjava.String.toString(piMsgId / 100);
        String sMsg;
        sMsg = com.renmevik.wmlsjava.String.elementAt(findFuncRecord(sView, "", piMsgId % 100, 2), 2, ";");
        if (psReplace.compareTo("") != 0) {
            sMsg = com.renmevik.wmlsjava.String.replace(sMsg, "XX", psReplace);
        }
        // An empty or missing record falls back to a generic "processing" text.
        if (sMsg.compareTo("") == 0) {
            sMsg = "PROCESANDO..";
        }

        // The stored text contains the two characters backslash and n, which are turned into real
        // line breaks here.
        return com.renmevik.wmlsjava.String.replace(sMsg, "\\n", "\n");
    }

    /**
     * Returns "" if the store cannot be opened, the view selects nothing, or the key is not found.
     * The store is closed whenever it was opened.
     */
    static String findRecord(String psDbName, String psView, String psKey, int piKeyPos, boolean pbOrdered) {
        int iRs = RecordStore.openStore(psDbName, false);
        String sRec = "";
        if (isvalid(iRs)) {
            if (RecordStore.setView(iRs, psView, 0, ";") > 0) {
                int iId = RecordStore.findRecord(iRs, psKey, piKeyPos, ";", pbOrdered);
                if (isvalid(iId)) {
                    sRec = RecordStore.getRecord(iRs, iId);
                }
            }
            RecordStore.closeStore(iRs);
        }
        return sRec;
    }

    static String findFuncRecord(String psView, String psKeyPrefix, int piKey, int piViewSize) {
        // The key is zero-padded to piViewSize digits and matched in field 1 with an ordered
        // search. Key 5 with size 2 becomes "05".
        return findRecord("func", psView, psKeyPrefix + com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(piKey), "0", piViewSize), 1, true);
    }

    public static void showMsgHost(String psErrorCode, int piStatus) {
        showMsg(getHostErrorMsg(psErrorCode), piStatus);
    }

    public static String getHostErrorMsg(String psErrorCode) {
        // Host codes use view "H". Unlike getMsg, there is no "XX" substitution and no fallback
        // text, so an unknown code yields "".
        return com.renmevik.wmlsjava.String.elementAt(findFuncRecord("H", "", Lang.parseInt(psErrorCode), 2), 2, ";");
    }

    static void wait(int piBeginTicks, int piDelay) {
        int lastTimer = (piBeginTicks > 0 ? piBeginTicks : com.renmevik.wmlsjava.System.currentTicks()) + (piDelay <= 0 ? Lang.parseInt(WMLBrowser.getVar("PTMR")) : piDelay) * 50;

        while (lastTimer > com.renmevik.wmlsjava.System.currentTicks()) {
            //nothing
        }
    }


    static void showErrorMsgAndAbort(String psMsg) {
        // The handle of the tables store, kept in vHandleRsTablesParsed, is closed before the
        // message aborts the script.
        RecordStore.closeStore(Lang.parseInt(WMLBrowser.getVar("vHandleRsTablesParsed")));
        showInternalErrorAndAbort(psMsg);
    }

    static void showInternalErrorAndAbort(String psErrorCode) {
        String sErrorID = getIniErrorID(psErrorCode);
        // Message 67 has "XX" replaced by an id such as "INI-3-12" (WASTATUS "3", code "12").
        // Status 14 beeps, waits and returns to idle.
        showMsgDb(67, sErrorID, 14);
    }

    static String getIniErrorID(String psErrorCode) {
        return "INI-" + WMLBrowser.getVar("WASTATUS") + "-" + psErrorCode;
    }

    static void addComercioList(String psCommerce) {
        String sCom = psCommerce;
        String sListComercioID = WMLBrowser.getVar("WACOMMID");
        Console.printLn("[LOADTABLE] GET LIST_COMERCIO_ID = " + sListComercioID);
        // Both sides are prefixed with "&" and the name is followed by "=", so only a whole name
        // at the start of an entry matches. Name "12" does not match an existing "123=1&".
        boolean isNotOnList = com.renmevik.wmlsjava.String.find("&" + sListComercioID, "&" + sCom + "=") < 0;
        Console.printLn("[LOADTABLE] addComercioList -> isNotOnList = " + com.renmevik.wmlsjava.String.toString(isNotOnList));
        if (isNotOnList) {
            // New entries get the last id + 1 and keep the trailing "&" that clearCommList and
            // getLastId rely on.
            sListComercioID += sCom + "=" + getLastId(sListComercioID) + "&";
            WMLBrowser.setEnv("WACOMMID", sListComercioID);
            Console.printLn("[LOADTABLE] ADD LIST_COMERCIO_ID = " + sListComercioID);
        }
    }

    static String getLastId(String sCommerceList) {
        int iQtElements = com.renmevik.wmlsjava.String.elements(sCommerceList, "&");
        if (iQtElements != 0) {
            // Because of the trailing "&", the last real entry is at index count - 2. For
            // "111=1&222=2&", the count is 3, entry 1 is "222=2", and the result is "3".
            return com.renmevik.wmlsjava.String.toString(Lang.parseInt(com.renmevik.wmlsjava.String.elementAt(com.renmevik.wmlsjava.String.elementAt(sCommerceList, iQtElements - 2, "&"), 1, "=")) + 1);
        }
        // A count of zero yields "1" as the first id.
        return "1";

    }


    ////////////////////////////////////////////////////////////////////////
    // AIDs de debito retornam "02", os demais "01"
    static String getApplicationType(String psAID) {
        String sEmvAIDDebitVisa = "A0000000032010;";
        String sEmvAIDDebitMaster = "A0000000043060;";

        // Appending ";" to the AID stops a longer AID that merely starts with a listed one from
        // matching.
        if (com.renmevik.wmlsjava.String.find(sEmvAIDDebitVisa, psAID + ";") >= 0) {
            return "02";
        }
        if (com.renmevik.wmlsjava.String.find(sEmvAIDDebitMaster, psAID + ";") >= 0) {
            return "02";
        }

        return "01";
    }


    // Carrega no PINPad a tabela EMV de chaves publicas RSA para a verificação de certificados
    // Parametro psT03Record: <ocorrencia>;<variaveis vT03...>
    public static void emvLoadTablePublicKey(String psT03Record) {

        // Extrai variáveis
        String sIdOcorrencia = com.renmevik.wmlsjava.String.elementAt(psT03Record, 0, ";");
        // Only the second ";" field is used as the variable string, so the vT03 variables
        // themselves must not contain ";".
        String sT03Vars = com.renmevik.wmlsjava.String.elementAt(psT03Record, 1, ";");

        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] emvLoadTablePublicKey psT03Record=[" + psT03Record + "]");
        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] emvLoadTablePublicKey sIdOcorrencia=[" + sIdOcorrencia + "]");
        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] emvLoadTablePublicKey sT03Vars=[" + sT03Vars + "]");


        // Builds one fixed-layout record: "0161", then table tag "12", then key-load tag "03".
        // After these come the occurrence, RID, index, "001" and the exponent padded to 6. Then
        // come 3 characters of the key length, the key padded to 496 characters, and 83 "0"
        // characters.
        String sInput =
                "0161" +                                                                // Tamanho da Tabela
                "12" +                                                                  // Tag de tabela
                "03" +                                                                  // Tag de carga de chaves
                sIdOcorrencia +                                                         // Conteudo de OCORRENCIA
                WMLBrowser.getVarFromStr(sT03Vars, "vT03KeyRID") +                      // Chave RID
                WMLBrowser.getVarFromStr(sT03Vars, "vT03KeyIndex") +                    // Chave INDEX
                "001" +                                                                 // Chave modulo
                com.renmevik.wmlsjava.String.padRight(WMLBrowser.getVarFromStr(sT03Vars, "vT03KeyExponent"), "0", 6) + // Chave Exponent
                com.renmevik.wmlsjava.String.subString(WMLBrowser.getVarFromStr(sT03Vars, "vT03KeyLEN"), 1, 3) +        // 3 caracteres do vT03KeyLEN a partir da posicao 1
                com.renmevik.wmlsjava.String.padRight(WMLBrowser.getVarFromStr(sT03Vars, "vT03Key"), "0", 496) +         // Chave
                com.renmevik.wmlsjava.String.padRight("", "0", 83);                                                      // Resto

        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] emvLoadTablePublicKey sInput=[" + sInput + "]");

        PINPad.loadTableRec(sInput);
    }


}
