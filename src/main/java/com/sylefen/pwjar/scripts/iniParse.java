/*
 * Converts the hex-encoded configuration tables in the rsTablesIso record store into readable
 * name/value records in rsTablesParsed, then jumps to the persistence script. parseTables walks
 * the stored records and parseTable dispatches on the table name. The per-table parsers read
 * fields in order through fmatItem, which reads and advances the browser variable vP, so the field
 * order in each parser must match the data layout. Parse state and store handles live in browser
 * variables rather than locals, so error paths can close stores and abort from any depth. Table 01
 * registers commerce codes in the WACOMMID environment list, and table 04 fills a helper store
 * that buildPosservList regroups by company.
 */
package com.sylefen.pwjar.scripts;

import com.renmevik.wmlsjava.Console;
import com.renmevik.wmlsjava.Dialogs;
import com.renmevik.wmlsjava.ISO;
import com.renmevik.wmlsjava.Lang;
import com.renmevik.wmlsjava.RecordStore;
import com.renmevik.wmlsjava.URL;
import com.renmevik.wmlsjava.WMLBrowser;
import com.renmevik.wmlsjava.Wmls2Java;

/**
 * pwjar script class to parse the tables stored in rsTablesIso.
 */
public class iniParse extends Wmls2Java {
    
    /**
     * True only when every bit of the mask piBit is set in piValor. For example, bit(6, 14) gives
     * 14 & 6 = 6, so it is true, while bit(1, 14) is false.
     */
    static boolean bit(int piBit, int piValor) {
        return (piValor & piBit) == piBit;
    }

    /**
     * Renders the same test as a "1" or "0" character.
     */
    static String getBit(int piBit, int piValor) {
        return bit(piBit, piValor) ? "1" : "0";
    }

    /**
     * Closes the rsTablesParsed handle saved in vHandleRsTablesParsed before showing the message.
     * The message call aborts the script, so nothing after it runs.
     */
    static void showErrorMsgAndAbort(String psMsg) {
        RecordStore.closeStore(Lang.parseInt(WMLBrowser.getVar("vHandleRsTablesParsed")));
        showInternalErrorAndAbort(psMsg);
    }

    /**
     * Shows message 67 with "XX" replaced by an ID such as "INI-5-1000". Status 14 sets bits 2, 4
     * and 8, so showMsg beeps, waits, then goes to idle and aborts.
     */
    static void showInternalErrorAndAbort(String psErrorCode) {
        String sErrorID = getIniErrorID(psErrorCode);
        showMsgDb(67, sErrorID, 14);
    }

    /**
     * The middle part is the WASTATUS environment value, which parseTables sets to "5" before
     * parsing starts.
     */
    static String getIniErrorID(String psErrorCode) {
        return "INI-" + WMLBrowser.getVar("WASTATUS") + "-" + psErrorCode;
    }

    /**
     * Appends "code=id&" to the WACOMMID list the first time a commerce code is seen, giving each
     * new code the next number. An existing code leaves the list unchanged.
     */
    static void addComercioList(String psCommerce) 
    {
        String sCom = psCommerce;                    //PARAMETRO
        String sListComercioID = WMLBrowser.getVar("WACOMMID");
        Console.printLn("[LOADTABLE] GET LIST_COMERCIO_ID = "+sListComercioID);

        //buscar si ya existe el comercio en la lista
        boolean isNotOnList = (com.renmevik.wmlsjava.String.find("&" + sListComercioID, "&" + sCom + "=") < 0) ? true : false;

        Console.printLn("[LOADTABLE] addComercioList -> isNotOnList = " + com.renmevik.wmlsjava.String.toString(isNotOnList));

        if (isNotOnList)
        {
            // Computes the next ID from the list as it was before this append.
            sListComercioID += sCom + "=" + getLastId(sListComercioID) + "&";
            WMLBrowser.setEnv("WACOMMID", sListComercioID);
            Console.printLn("[LOADTABLE] ADD LIST_COMERCIO_ID = " + sListComercioID);
        }
    }

    /**
     * The list always ends in "&", so splitting yields a trailing empty element and index count -
     * 2 is the last real entry. For "123=1&456=2&" the count is 3, element 1 is "456=2", and the
     * result is "3". When the count is zero, "1" is returned.
     */
    static String getLastId(String sCommerceList) {
        int iQtElements = com.renmevik.wmlsjava.String.elements(sCommerceList, "&");
        if (iQtElements != 0) {
            return com.renmevik.wmlsjava.String.toString(Lang.parseInt(
                com.renmevik.wmlsjava.String.elementAt(com.renmevik.wmlsjava.String.elementAt(sCommerceList, iQtElements - 2, "&"), 1, "=")) + 1);
        }
        return "1";
    }

    /**
     * Reads one field from the hex text psDados, starting at the offset held in vP. piTam is the
     * field size in bytes, so it covers piTam*2 hex characters. piTipo selects the layout: 4, 5
     * and 7 carry a length prefix, and all other types are fixed length. The method adds the
     * consumed length to vTamAtual and moves vP past the field, so successive calls walk the
     * record in order. Any bad or overlong field shows message 35 naming the table in vT, then
     * aborts.
     */
    static String fmatItem(String psDados, int piTam, int piTipo) {
        String sTexto = "";
        int iTamItem = 0;
        int iPos = Lang.parseInt(WMLBrowser.getVar("vP"));
        // Counts only the hex characters left after the current position, so all the bounds checks
        // below are relative to vP.
        int iTamDado = com.renmevik.wmlsjava.String.length(psDados) - iPos;
        boolean bErro;
        if (piTipo == 4 || piTipo == 5 || piTipo == 7) { // length-prefixed
            bErro = piTam * 2 > iTamDado;
            if (!bErro) {
                // The prefix is piTam bytes whose hex digits are parsed as a decimal count. For
                // piTam 1 and prefix "03", the item covers (1 + 3) * 2 = 8 characters: 2 for the
                // prefix and 6 for the data.
                String sTamOc = com.renmevik.wmlsjava.String.subString(psDados, iPos, piTam * 2);
                iTamItem = (piTam + Lang.parseInt(sTamOc)) * 2;
                // Rejects a declared length that runs past the data. A non-empty payload must also
                // pass isvalid once converted to characters.
                bErro = iTamItem > iTamDado || (Lang.parseInt(sTamOc) > 0
                        && !isvalid(ISO.hexToChar(com.renmevik.wmlsjava.String.subString(psDados, piTam * 2 + iPos, Lang.parseInt(sTamOc) * 2))));
                if (!bErro && Lang.parseInt(sTamOc) > 0) {
                    sTexto = com.renmevik.wmlsjava.String.subString(psDados, piTam * 2 + iPos, Lang.parseInt(sTamOc) * 2);
                    // Type 7 keeps the raw hex with its prefix, type 4 becomes character text, and
                    // type 5 stays raw hex without the prefix. A zero-length payload returns ""
                    // for all three.
                    if (piTipo == 7) {
                        sTexto = sTamOc + sTexto;
                    } else if (piTipo == 4) { // AN
                        // Doubling "$" keeps it from being read as a variable reference when the
                        // value is later substituted. Escaping keeps characters such as "&" and
                        // "=" from breaking the name/value record strings.
                        sTexto = URL.escapeString(com.renmevik.wmlsjava.String.replace(ISO.hexToChar(sTexto), "$", "$$"));
                    }
                }
            }
        } else { // fixed length
            iTamItem = piTam * 2;
            // The substring is taken before the length check, so a short field still produces
            // text. The error flag set on the next line forces the abort below.
            sTexto = com.renmevik.wmlsjava.String.subString(psDados, iPos, iTamItem);
            bErro = iTamItem > iTamDado;
            // Type 3 becomes character text, type 1 must consist of decimal digits, type 6 becomes
            // the integer value of the hex, and other types such as 8 return the raw hex.
            if (piTipo == 3) { // AN
                sTexto = ISO.hexToChar(sTexto);
                bErro = bErro || !isvalid(sTexto);
            } else if (piTipo == 1) { // N
                bErro = bErro || !com.renmevik.wmlsjava.String.isNumeric(sTexto);
            } else if (piTipo == 6) { // H
                sTexto = com.renmevik.wmlsjava.String.toString(ISO.hexToInt(sTexto, true));
            }
        }
        String sTab = WMLBrowser.getVar("vT");
        WMLBrowser.setVar("vTamAtual", Lang.parseInt(WMLBrowser.getVar("vTamAtual")) + iTamItem);
        // vTamOc limits the total size of the occurrence. A value of 0 disables that limit, while
        // bErro alone still triggers the abort.
        if (bErro || (Lang.parseInt(WMLBrowser.getVar("vTamOc")) != 0
                && Lang.parseInt(WMLBrowser.getVar("vTamAtual")) > Lang.parseInt(WMLBrowser.getVar("vTamOc")))) {
            showParseErrorAndAbort(getMsg(35, sTab));
        }
        // vP advances only when no error occurred, because the error path aborts.
        WMLBrowser.setVar("vP", com.renmevik.wmlsjava.String.toString(iPos + iTamItem));
        return sTexto;
    }

    /**
     * Closes the rsTablesIso handle saved by parseTables, then shows the message with status 14,
     * which ends in an abort.
     */
    static void showParseErrorAndAbort(String psMsg) {
        int iRsTablesIso = Lang.parseInt(WMLBrowser.getVar("vHandleRsTablesIso"));
        RecordStore.closeStore(iRsTablesIso);
        showMsg(psMsg, 14);
    }

    /**
     * Rebuilds a value stored by setBigVar by concatenating the base variable and its five
     * numbered parts in order. The debug lines print each part.
     */
    public static String getBigVar(String psName) {
        Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] psName=["+WMLBrowser.getVar(psName)+"]");
        Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] psName1=["+WMLBrowser.getVar(psName + "1")+"]");
        Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] psName2=["+WMLBrowser.getVar(psName + "2")+"]");
        Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] psName3=["+WMLBrowser.getVar(psName + "3")+"]");
        Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] psName4=["+WMLBrowser.getVar(psName + "4")+"]");
        Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] psName5=["+WMLBrowser.getVar(psName + "5")+"]");

        return WMLBrowser.getVar(psName) + WMLBrowser.getVar(psName + "1") + WMLBrowser.getVar(psName + "2") + WMLBrowser.getVar(psName + "3") + WMLBrowser.getVar(psName + "4") + WMLBrowser.getVar(psName + "5");
    }

    /**
     * Splits a value into 500-character pieces under psName and psName1 to psName5.
     * Characters past 3000 are not stored.
     */
    public static void setBigVar(String psName, String psValue) {

        WMLBrowser.setVar(psName, com.renmevik.wmlsjava.String.subString(psValue, 0, 500));
        WMLBrowser.setVar(psName + "1", com.renmevik.wmlsjava.String.subString(psValue, 500, 500));
        WMLBrowser.setVar(psName + "2", com.renmevik.wmlsjava.String.subString(psValue, 1000, 500));
        WMLBrowser.setVar(psName + "3", com.renmevik.wmlsjava.String.subString(psValue, 1500, 500));
        WMLBrowser.setVar(psName + "4", com.renmevik.wmlsjava.String.subString(psValue, 2000, 500));
        WMLBrowser.setVar(psName + "5", com.renmevik.wmlsjava.String.subString(psValue, 2500, 500));
    }

    /**
     * piStatus is a bit mask. 16 selects left alignment instead of centered, 1 saves the text in
     * vLastMsg, 2 beeps, 8 waits PTMR units, and 4 jumps to idle and aborts. These actions are
     * checked in this order, so the wait happens before the jump.
     */
    static void showMsg(String psMsg, int piStatus) {
        Dialogs.setAlignment("center");

        if (bit(16, piStatus)) {    
            Dialogs.setAlignment("left");
        }
        if (bit(1, piStatus)) {
            WMLBrowser.setVar("vLastMsg", psMsg);
        }

        Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] SHOW MSG=["+psMsg+"]");

        // On Android with vError set, the text goes to the rejection card instead of a dialog.
        // vError is cleared, and the abort here means the beep, wait and idle bits are not
        // applied.
        if (WMLBrowser.getVar("ISANDROID").compareTo("1") == 0 && WMLBrowser.getVar("vError").compareTo("1") == 0)
        {
            WMLBrowser.setVar("vMensajeError", psMsg);
            WMLBrowser.setVar("vError", "0");
            WMLBrowser.go("$(P)Tx.wml#reprobada");
            Lang.abort("");
        }
        else
        {
            // The dialog is skipped when vCierreObserver is 1 or more, but the beep, wait and idle
            // bits still apply.
            if (Lang.parseInt(WMLBrowser.getVar("vCierreObserver")) < 1)
            {
                Dialogs.show("\n" + psMsg);
            }
        }
        if (bit(2, piStatus)){
            WMLBrowser.beep("long", 1);
        }
        
        if (bit(8, piStatus)) { // wait
            // Passing zeros makes wait start from the current tick and use the PTMR delay.
            wait(0, 0);
        }
        if (bit(4, piStatus)) { // go idle
            WMLBrowser.go("$(PUIDLE)");
            Lang.abort("");
        }
    }

    static void showMsgDb(int piMsgId, String psReplace, int piStatus) {
        showMsg(getMsg(piMsgId, psReplace), piStatus);
    }

    /**
     * Message IDs split into a view and a key: 67 gives view "0" and key "67", and 135 would give
     * view "1" and key "35". The text is the third ";" field of the matching func record. A
     * negative ID returns psReplace unchanged and skips the newline conversion.
     */
    static String getMsg(int piMsgId, String psReplace) {
        String sMsg;
        if (piMsgId < 0) {
            return psReplace;
        } else {
            String sView = com.renmevik.wmlsjava.String.toString(piMsgId / 100);
            sMsg = com.renmevik.wmlsjava.String.elementAt(findFuncRecord(sView, "", piMsgId % 100, 2), 2, ";");
            if (psReplace.compareTo("") != 0) {
                // Every "XX" in the text is replaced, and this happens only when a non-empty
                // replacement is given.
                sMsg = com.renmevik.wmlsjava.String.replace(sMsg, "XX", psReplace);
            }
            // A missing record or an empty text field falls back to this default.
            if (sMsg.compareTo("") == 0){
                sMsg = "PROCESANDO..";
            }
        }
        // Stored texts hold a literal backslash-n pair, and this turns each pair into a real line
        // break.
        sMsg = com.renmevik.wmlsjava.String.replace(sMsg, "\\n", "\n");
        return sMsg;
    }

    /**
     * Opens the store without creating it and sets a view that splits records on ";". It then
     * looks up psKey in field piKeyPos and returns the record, or "" when the store, view or key
     * is missing. The store is closed again after a successful open.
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

    /**
     * Pads the numeric key on the left with zeros to piViewSize digits, so key 5 with size 2
     * becomes "05". The lookup searches field 1 of the func store and assumes the view is ordered.
     */
    static String findFuncRecord(String psView, String psKeyPrefix, int piKey, int piViewSize) {
        return findRecord("func", // dbName
                psView, psKeyPrefix + com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(piKey), "0", piViewSize), 1, true);
    }

    public static void showMsgHost(String psErrorCode, int piStatus) {
        showMsg(getHostErrorMsg(psErrorCode), piStatus);
    }

    /**
     * Host error codes are looked up in view "H" with two-digit keys. For example, "5" becomes key
     * "05", and the third field is returned.
     */
    public static String getHostErrorMsg(String psErrorCode) {
        return com.renmevik.wmlsjava.String.elementAt(findFuncRecord("H", "", Lang.parseInt(psErrorCode), 2), 2, ";");
    }

    /**
     * Busy-waits until the tick counter passes the target. The target is the start tick plus the
     * delay times 50, so a delay of 3 waits 150 ticks. A start of 0 or less means now, and a delay
     * of 0 or less takes the PTMR variable.
     */
    static void wait(int piBeginTicks, int piDelay) {
        int lastTimer = ((piBeginTicks > 0) ? piBeginTicks : com.renmevik.wmlsjava.System.currentTicks())
                + ((piDelay <= 0) ? Lang.parseInt(WMLBrowser.getVar("PTMR")) : piDelay) * 50;
        while (lastTimer > com.renmevik.wmlsjava.System.currentTicks()) {
            // wait
        }
    }

    /**
     * Records one menu entry per company and function in posserv_menu_aux as
     * "empresa=name*type*id;". Function types up to 2 map to "S" and higher types to "T".
     */
    public static void getEmpFun(String sEmpId, String sFunId, String sFunName, String sTypeFun) {
        int iRs = RecordStore.openStore("posserv_menu_aux", true);
        String sType;
        boolean hasRecord = false;
        
        if (Lang.parseInt(sTypeFun) <= 2) {
            sType = "S";
       } else {
            sType = "T";
       }

        if (isvalid(iRs)) {
            String sElement = sEmpId + "=" + sFunName + "*" + sType + "*" + sFunId + ";";
            // Record ID 0 asks for the first record, so an invalid result here means the store is
            // empty.
            int iRecordId = RecordStore.getNextRecordId(iRs, 0);
            
            if (!isvalid(iRecordId)){
                RecordStore.addRecord(iRs, sElement);
            }else if(WMLBrowser.getVar("vLastElement").compareTo(sElement) != 0){
                while(isvalid(iRecordId) && iRecordId > 0){
                    String sRecord = RecordStore.getRecord(iRs, iRecordId);
                    
                    // An empty company ID counts as already present, so such entries are never
                    // added once the store has records.
                    if(sEmpId.compareTo("") == 0 || sRecord.compareTo(sElement) == 0){
                        hasRecord = true;
                        break;
                    }
                    
                    iRecordId = RecordStore.getNextRecordId(iRs, iRecordId);
                }

                if(hasRecord == false){
                    Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] >>> getEmpFun add record =["+sElement+"]");
                    RecordStore.addRecord(iRs, sElement);
                    WMLBrowser.setVar("vLastElement",sElement);
                }
            }
        }
        RecordStore.closeStore(iRs);
    }

    /**
     * Rebuilds posserv_menu with one record per company, joining the entries of all aux records
     * for that company. For aux records "01=A*S*05;", "02=B*T*06;" and "01=C*T*07;", it writes
     * "01=A*S*05;C*T*07;" and "02=B*T*06;". The aux store is deleted at the end, so getEmpFun
     * starts a fresh list next time.
     */
    public static void buildPosservList() {
        String sRes = "";
        String sAux = "";
        
        RecordStore.deleteStore("posserv_menu");
        // Defragmenting first compacts the record IDs before the scan.
        RecordStore.defragStore("posserv_menu_aux");
        int iRs = RecordStore.openStore("posserv_menu", true);
        int iRs_aux = RecordStore.openStore("posserv_menu_aux", false);

        if (isvalid(iRs_aux)) {
            int iRecordId = RecordStore.getNextRecordId(iRs_aux, 0);
            int iRecordIdStart = iRecordId;
            int iRecordId2 = iRecordId;
            
            if(iRecordId >= 0){
                while(isvalid(iRecordId) && iRecordId > 0){
                    String sRecord = RecordStore.getRecord(iRs_aux, iRecordId);
                    String sEmp = com.renmevik.wmlsjava.String.elementAt(sRecord, 0, "=");

                    // sAux lists the companies already written, so each company is grouped only
                    // once, on its first appearance.
                    if(com.renmevik.wmlsjava.String.find(sAux , sEmp) < 0 || !(isvalid(com.renmevik.wmlsjava.String.find(sAux , sEmp)))){
                        sRes += sEmp + "=";

                        while(isvalid(iRecordId2) && iRecordId2 > 0){
                            sRecord = RecordStore.getRecord(iRs_aux, iRecordId2);
                            String sEmp2 = com.renmevik.wmlsjava.String.elementAt(sRecord, 0, "=");

                            if(sEmp.compareTo(sEmp2) == 0){
                               sRes += com.renmevik.wmlsjava.String.elementAt(sRecord, 1, "=");
                            }
                            iRecordId2 = RecordStore.getNextRecordId(iRs_aux, iRecordId2);
                        }
                        
                        sAux = sAux + sEmp + ";";
                        iRecordId2 = iRecordIdStart;
                        
                        RecordStore.addRecord(iRs, sRes);
                        sRes = "";
                    }
                    iRecordId = RecordStore.getNextRecordId(iRs_aux, iRecordId);
                }
            }
            RecordStore.deleteRecord(iRs_aux, iRecordId);
        }
        RecordStore.closeStore(iRs_aux);
        RecordStore.closeStore(iRs);
        RecordStore.deleteStore("posserv_menu_aux");
    }

    /**
     * Entry point of the parse step. Every record of rsTablesIso is "table;hexdata", and each one
     * is parsed in store order. WASTATUS 5 marks this step in error IDs, and rsTablesParsed is
     * deleted first so it holds only this run's output. The script always ends by jumping to
     * iniPersist.wsc and aborting.
     */
    public static void parseTables() {
        WMLBrowser.setEnv("WASTATUS","5");
        RecordStore.deleteStore("rsTablesParsed");
        // vSegs0 records the start time in seconds.
        WMLBrowser.setVar("vSegs0", com.renmevik.wmlsjava.System.currentTimeSecs());
        int iRsTablesIso = RecordStore.openStore("rsTablesIso", false);
        if (isvalid(iRsTablesIso)) {
            // Saved so that the parse-error path and checkComercio can close this store before
            // aborting.
            WMLBrowser.setVar("vHandleRsTablesIso", iRsTablesIso);
            int iRecId = RecordStore.getNextRecordId(iRsTablesIso, 0);
            while (isvalid(iRecId) && iRecId > 0) {
                String sRecord = RecordStore.getRecord(iRsTablesIso, iRecId);
                String sTableName = com.renmevik.wmlsjava.String.elementAt(sRecord, 0, ";");
                parseTable(com.renmevik.wmlsjava.String.elementAt(sRecord, 1, ";"), sTableName);
                iRecId = RecordStore.getNextRecordId(iRsTablesIso, iRecId);
            }
            RecordStore.closeStore(iRsTablesIso);
        }
        else 
        {
            // The store could not be opened. This shows message 67 with "INI-5-1000" and aborts
            // before the jump below.
            showInternalErrorAndAbort("1000");
        }
        WMLBrowser.go("$(P)iniPersist.wsc#startPersist");
        Lang.abort("");
    }

    /**
     * Parses one table's data, using the whole data length as the occurrence limit vTamOc. Before
     * each record it resets the size tally and sets vT to the table name for error messages.
     * Tables 02 to 04 yield a single record each. Any other table name stores nothing.
     */
    static void parseTable(String psCampo, String psTable) {
        String psDados = psCampo;
        int iTamDad = com.renmevik.wmlsjava.String.length(psDados);
        int iPos = 0;
        WMLBrowser.setVar("vP", 0);
        WMLBrowser.setVar("vPTab", 0);
        WMLBrowser.getVar("vTabMnd");
        while (iPos < iTamDad) {
            WMLBrowser.setVar("vTamOc", 0);
            String sTabela = psTable;
            WMLBrowser.setVar("vT", sTabela);
            int iTamOc = iTamDad;
            WMLBrowser.setVar("vTamOc", iTamDad);
            WMLBrowser.setVar("vTamAtual", 0);
            WMLBrowser.setVar("vPTab", "$vP");
            // The table 01 record can exceed one stored record, so it is cut at "&" boundaries
            // into pieces. Fields keep being added while the piece stays within 512 characters.
            // Each full piece is written as its own "01" record.
            if (sTabela.compareTo("01") == 0) {
                String sRecord = parseRecordT01(psDados);
                boolean isValid = true;
                String sr = "";
                String reg;
                String rec = "";
                int i = 0;
                int tam = com.renmevik.wmlsjava.String.length(sRecord);
                while (isValid) {
                    reg = com.renmevik.wmlsjava.String.elementAt(sRecord, i, "&");
                    i++;
                    // rec tracks how much of sRecord has been consumed, including the separators.
                    // Once its length reaches the total, the last piece is flushed and the loop
                    // ends. An empty element also forces a flush.
                    if (reg.compareTo("") == 0 || com.renmevik.wmlsjava.String.length(rec) >= tam
                            || com.renmevik.wmlsjava.String.length(sr + reg) > 512) {
                        addParsed(sTabela, sr);
                        sr = "";
                        if (com.renmevik.wmlsjava.String.length(rec) >= tam) {
                            isValid = false;
                        }
                    }
                    rec += reg + "&";
                    if (isValid) {
                        if (sr.compareTo("") == 0) {
                            // A field that overflowed the previous piece starts the next one, so
                            // no field is dropped at a boundary.
                            sr = reg;
                        } else {
                            sr += "&" + reg;
                        }
                    }
                }
            } else if (sTabela.compareTo("02") == 0) {
                String sRecord = parseRecordT02(psDados);
                addParsed(sTabela, sRecord);
            } else if (sTabela.compareTo("03") == 0) {
                String sRecord = parseRecordT03(psDados);
                addParsed(sTabela, sRecord);
            } else if (sTabela.compareTo("04") == 0) {
                String sRecord = parseRecordT04(psDados);
                addParsed(sTabela, sRecord);
            }
            iPos = Lang.parseInt(WMLBrowser.getVar("vPTab")) + iTamOc;
            WMLBrowser.setVar("vP", iPos);
            WMLBrowser.setVar("vPTab", iPos);
        }
    }

    /**
     * parseRecordT01
     * @param psDados Data to be parsed
     */
    static String parseRecordT01(String psDados) {

        String sCodComercio = com.renmevik.wmlsjava.String.trim(fmatItem(psDados, 12, 3));
        String sCod = sCodComercio;

        addComercioList(sCodComercio);
        checkComercio(sCodComercio);

        sCodComercio = "WT01CodComercio+" + sCodComercio;

        // The 2-byte numeric field yields 4 digits, and only the last 3 are kept, so "0123"
        // becomes "123". Java evaluates the concatenation left to right, so the fmatItem calls
        // below consume fields in the order written.
        String sRecord = sCodComercio +
                "&WT01CodMoneda+" + com.renmevik.wmlsjava.String.subString(fmatItem(psDados, 2, 1), 1, 3);

        // The per-commerce copy gets the code, the currency and the second block. It leaves out
        // the communication fields added next.
        String sRecToWACOM = sRecord;

        sRecord = sRecord +
                "&WT01TipoComunicacion+" + fmatItem(psDados, 1, 3) + "&" +
                "WT01CpComunicaciones1+" + fmatItem(psDados, 6, 8) + "&" +
                "WT01CpComunicaciones2+" + fmatItem(psDados, 6, 8) + "&" +
                "WT01CpComunicaciones3+" + fmatItem(psDados, 6, 1) + "&" +
                "WT01CpComunicaciones4+" + fmatItem(psDados, 6, 1) + "&" +
                "WT01CpComunicaciones5+" + fmatItem(psDados, 6, 1) + "&" +
                "WT01CpComunicaciones6+" + fmatItem(psDados, 6, 1) + "&" +
                "WT01CpComunicaciones7+" + fmatItem(psDados, 6, 8);

        String sRecord2 =
                "&WT01TipoSoftware+" + fmatItem(psDados, 1, 3) + "&" +
                "WT01FuncionesExtras+" + fmatItem(psDados, 1, 6) + "&" +
                "WT01FuncionesExtras1+" + fmatItem(psDados, 1, 6) + "&" +
                "WT01OpcionesTerminal+" + fmatItem(psDados, 1, 6) + "&" +
                "WT01OpcionesTerminal1+" + fmatItem(psDados, 1, 6) + "&" +
                "WT01TemporizadorRpta+" + fmatItem(psDados, 2, 1) + "&" +
                "WT01TemporizadorEdatos+" + fmatItem(psDados, 2, 1) + "&" +
                "WT01PorcentajePropina+" + getPropina(fmatItem(psDados, 1, 3)) + "&" + //PORCENTAJE DE PROPINA
                "WT01FechaHora+" + fmatItem(psDados, 12, 3) + "&" +
                "WT01ClaveSupervisor+" + fmatItem(psDados, 6, 3) + "&" +
                "WT01Grupo1OpcionesDif+" + fmatItem(psDados, 5, 8) + "&" +
                "WT01Grupo2OpcionesDif+" + fmatItem(psDados, 5, 8) + "&" +
                "WT01CuotasOtrasMarcas+" + fmatItem(psDados, 8, 8) + "&" +
                "WT01TipoTerminal+" + fmatItem(psDados, 1, 1) + "&" +
                "WT01CapacidadesTerminal+" + fmatItem(psDados, 3, 8) + "&" +
                "WT01CapacidadesAddTerm+" + fmatItem(psDados, 5, 8) + "&" +
                "WT01CalificadoresTrans+" + fmatItem(psDados, 4, 8) + "&" +
                "WT01IndicadorSolicitudCVV2+" + fmatItem(psDados, 1, 3) + "&" +
                "WT01RFU1+" + fmatItem(psDados, 1, 1) + "&" +
                "WT01TresholdValueRandon+" + fmatItem(psDados, 6, 1) + "&" +
                "WT01TargetPercentage+" + fmatItem(psDados, 2, 1) + "&" +
                "WT01MaximunTargetPerc+" + fmatItem(psDados, 2, 1) + "&" +
                "WT01RFU2+" + fmatItem(psDados, 2, 8) + "&" +
                "WT01RFU3+" + fmatItem(psDados, 6, 1) + "&" +
                "WT01HrCierreAutomatico+" + fmatItem(psDados, 2, 1) + "&" +
                "WT01PerfilPagoRapido+" + fmatItem(psDados, 11, 1);

        
               
        sRecToWACOM = sRecToWACOM + sRecord2;

        sRecord = sRecord + sRecord2;

        // Looks up the number assigned to this code in WACOMMID. With "123=1&", code 123 gives
        // "1", so the values go to WACOMVARS1 and WAFuncExtras1 is cleared.
        String sIdComDb = WMLBrowser.getVarFromEnv("WACOMMID", sCod);

        WMLBrowser.setEnv("WACOMVARS" + sIdComDb, sRecToWACOM);
        WMLBrowser.setEnv("WAFuncExtras" + sIdComDb, "");

        Console.printLn(
                "(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] [LT] INIPARSE WACOMVARS" + sIdComDb + "=[" + WMLBrowser.getVar("WACOMVARS" + sIdComDb) + "]");


        return sRecord;
    }

    /**
     * Maps the tip code to its percentage.
     * @param sPropina tip code
     * @return tip percentage
     */
    static String getPropina(String sPropina){
        // Codes 0 to 4 map to 15, 20, 25, 30 and 50. Every other value maps to 100.
        int propina = Lang.parseInt(sPropina);
        if (propina == 0){
            propina = 15;
        }else if(propina == 1){
            propina = 20;
        }
        else if(propina == 2){
            propina = 25;
        }
        else if(propina == 3){
            propina = 30;
        }
        else if(propina == 4){
            propina = 50;
        }
        else{
            propina = 100;
        }
        return com.renmevik.wmlsjava.String.toString(propina);
    }
    
    
    /**
     * parseRecordT02
     * @param psDados Data to be parsed
     */
    static String parseRecordT02(String psDados) {

        // A non-empty vDropTable02 marks the first 02 record of a load. The existing 02 store and
        // the current commerce's "02C" store are deleted unless vTipoTrx is "7". The flag is then
        // cleared, so later records append instead.
        if(!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("vDropTable02")))
        {
            WMLBrowser.setVar("vDropTable02","");

            if (WMLBrowser.getVar("vTipoTrx").compareTo("7") != 0) {
                RecordStore.deleteStore("02");
                RecordStore.deleteStore("02C"+WMLBrowser.getVarFromEnv("WACOMMID", WMLBrowser.getVar("WAComercio")));
            } 
            WMLBrowser.setVar("vTipoTrx","");
            
        }

        String sRecord = "vT02Accion=" + fmatItem(psDados, 1, 3) + "&" +
                "vT02AID=" + fmatItem(psDados, 16, 3) + "&" +
                "vT02LimitePiso=" + fmatItem(psDados, 4, 1) + "&" +
                "vT02Version1=" + fmatItem(psDados, 2, 8) + "&" +
                "vT02Version2=" + fmatItem(psDados, 2, 8) + "&" +
                "vT02Version3=" + fmatItem(psDados, 2, 8) + "&" +
                "vT02TACDenial=" + fmatItem(psDados, 5, 8) + "&" +
                "vT02TACOnline=" + fmatItem(psDados, 5, 8) + "&" +
                "vT02TACDefault=" + fmatItem(psDados, 5, 8) + "&" +
                "vT02AIDExactMatch=" + fmatItem(psDados, 1, 3) + "&" +
                "vT02TDOL=" + fmatItem(psDados, 32, 3) + "&" +
                "vT02DDOL=" + fmatItem(psDados, 32, 3) + "&" +
                "vT02LimTrans=" + fmatItem(psDados, 4, 1) + "&" +
                "vT02LimVeriTarj=" + fmatItem(psDados, 4, 1) + "&" +
                "vT02LimPisoCLESS=" + fmatItem(psDados, 4, 1) + "&" +
                "vT02ActProdAID=" + fmatItem(psDados, 1, 8);


        // When WLIMPAPROD is empty, WAIDProdAID is cleared and the flag is set, which discards any
        // older mapping.
        if (WMLBrowser.getVar("WLIMPAPROD").compareTo("") == 0) {
            WMLBrowser.setEnv("WAIDProdAID", "");
            WMLBrowser.setEnv("WLIMPAPROD", 1);
        }                   



        // WAIDProdAID maps the first 10 hex characters of each AID to its product-update flag as
        // "aid=flag&" entries. It is stored padded to 500 characters with spaces, which is why it
        // is trimmed when read.
        String sRIdProds = com.renmevik.wmlsjava.String.trim(WMLBrowser.getVar("WAIDProdAID"));      
        String sRId = com.renmevik.wmlsjava.String.subString(WMLBrowser.getVarFromStr(sRecord, "vT02AID"),0,10);
        String sProdOld = WMLBrowser.getVarFromStr(sRIdProds, sRId);
        String sProdNew = WMLBrowser.getVarFromStr(sRecord, "vT02ActProdAID");

        // An unknown AID is appended. A changed flag replaces the whole old entry, and an
        // unchanged flag leaves the variable untouched.
        if(sProdOld.compareTo(sProdNew) != 0){
            if (sProdOld.compareTo("") == 0) {//NUEVO	
                sRIdProds = sRIdProds + sRId + "=" + sProdNew + "&";
            } else {//REPLACE
                sRIdProds = com.renmevik.wmlsjava.String.replace(sRIdProds, sRId + "=" + sProdOld + "&", sRId + "=" + sProdNew + "&");
            }
            WMLBrowser.setEnv("WAIDProdAID", com.renmevik.wmlsjava.String.padRight(sRIdProds, " ", 500));
        }
        Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] >>>WAIDProdAID_2=["+WMLBrowser.getVar("WAIDProdAID")+"]");


        return sRecord;
    }

    static String parseRecordT03(String psDados) {
        // Same first-record reset as table 02: the 03 store is dropped unless vTipoTrx is "7".
        if(!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("vDropTable03"))){
            WMLBrowser.setVar("vDropTable03","");
            if (WMLBrowser.getVar("vTipoTrx").compareTo("7") != 0) {
                RecordStore.deleteStore("03");
            } 
            WMLBrowser.setVar("vDropTable03","");
        }

        String sValue=fmatItem(psDados, 1, 3);
        String sRecord = "vT03Accion=" + sValue;
        Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] vT03Accion==["+sValue+"]");

        sValue=fmatItem(psDados, 1, 8);
        sRecord += "&vT03KeyIndex=" + sValue;
        Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] &vT03KeyIndex==["+sValue+"]");
        
        sValue=fmatItem(psDados, 5, 8);
        sRecord += "&vT03KeyRID=" + sValue;
        Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] vT03KeyRID==["+sValue+"]");

        sValue=fmatItem(psDados, 1, 1);
        sRecord += "&vT03KeyExponent=" + sValue;
        Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] vT03KeyExponent==["+sValue+"]");

        sValue=fmatItem(psDados, 2, 1);
        sRecord += "&vT03KeyLEN=" + sValue;
        Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] vT03KeyLEN==["+sValue+"]");

        // the key length comes from the previous field
        sValue=fmatItem(psDados, Lang.parseInt(sValue), 8);
        sRecord += "&vT03Key=" + sValue;
        Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] vT03Key==["+sValue+"]");
        Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] vT03Key valid Len==["+com.renmevik.wmlsjava.String.toString(com.renmevik.wmlsjava.String.length(sValue))+"]");
        
        return sRecord;
    }


    static String parseRecordT04(String psDados) {
        
        // Unlike 02 and 03, the 04 store is dropped on the first record regardless of vTipoTrx.
        if(!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("vDropTable04"))){
            WMLBrowser.setVar("vDropTable04","");
            RecordStore.deleteStore("04");
            WMLBrowser.setVar("vDropTable04","");
        }

        String linha=fmatItem(psDados, 2, 1);
        String sRecord = "vT04OrdenSeguiente=" + linha;
        Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] vT04OrdenSeguiente=["+linha+"]");
        linha=fmatItem(psDados, 2, 1);
        sRecord += "&vT04UltimaFuncion=" + linha;
        Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] vT04UltimaFuncion=["+linha+"]");
        linha=fmatItem(psDados, 2, 1);
        String sEmpId=linha;
        sRecord += "&vT04Empresa=" + linha;
        Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] vT04Empresa=["+linha+"]");
        linha=fmatItem(psDados, 2, 1);
        String sFunId=linha;
        sRecord += "&vT04Funcion=" + linha;
        Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] vT04Funcion=["+linha+"]");
        linha=fmatItem(psDados, 1, 1);
        String sTypeFun=linha;
        sRecord += "&vT04TipoFuncion=" + linha;
        Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] vT04TipoFuncion=["+linha+"]");
        linha=fmatItem(psDados, 16, 3);
        String sFunName=linha;
        sRecord += "&vT04DescFuncion=" + linha;
        Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] vT04DescFuncion=["+linha+"]");
        linha=fmatItem(psDados, 1, 1);
        sRecord += "&vT04TipoCampo=" + linha;
        Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] vT04TipoCampo=["+linha+"]");
        linha=fmatItem(psDados, 1, 6);
        sRecord += "&vT04LongitudCampo=" + linha;
        Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] vT04LongitudCampo=["+linha+"]");
        linha=fmatItem(psDados, 16, 3);
        sRecord += "&vT04EtiquetaCampo=" + linha;
        Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] vT04EtiquetaCampo=["+linha+"]");

        // The commerce code comes from the configured WAComercio, not from the table data.
        linha=WMLBrowser.getVar("WAComercio");
        sRecord += "&vT04Comercio=" + linha;
        Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] vT04Comercio=["+linha+"]");

        // Adds the company and function to posserv_menu_aux for the menu rebuild.
        getEmpFun(sEmpId, sFunId, sFunName, sTypeFun);

        return sRecord;
    
    }

    /**
     * Appends "table|record" to rsTablesParsed, creating the store if needed, and closes it after
     * each write. If the store cannot be opened, it shows message 67 with ID "INI-<status>-1001"
     * and aborts.
     */
    static void addParsed(String sTable, String sRecord) {
        int iRsParsed = RecordStore.openStore("rsTablesParsed", true);
        if (isvalid(iRsParsed)) {
            RecordStore.addRecord(iRsParsed, sTable + "|" + sRecord);
            RecordStore.closeStore(iRsParsed);
        } else { // error
            showParseErrorAndAbort(getMsg(67, getIniErrorID("1001")));
        }
    }

    /**
     * Applies only when WAMultiComercio is "S". If a parsed code differs from a configured
     * WAComercio that is 9 characters long and not all zeros, the load is cancelled. The ISO store
     * is closed and deleted, the update and printer flags and the r60 variable are reset, and the
     * message with status 14 beeps, waits, goes to idle and aborts.
     */
    static void checkComercio(String sComercio) 
    {
        if (WMLBrowser.getVar("WAMultiComercio").compareTo("S") == 0)
        {
            if ((sComercio.compareTo(WMLBrowser.getVar("WAComercio")) != 0) 
                && (WMLBrowser.getVar("WAComercio").compareTo("000000000") != 0) 
                && (com.renmevik.wmlsjava.String.length(WMLBrowser.getVar("WAComercio")) == 9)) 
            {            
                RecordStore.closeStore(Lang.parseInt(WMLBrowser.getVar("vHandleRsTablesIso")));
                RecordStore.deleteStore("rsTablesIso");  
                WMLBrowser.setVar("vUpdateComercio", "0");
                WMLBrowser.setVar("vPrinterParam", 0);
                setBigVar("r60","");
                showMsg("COMERCIO\nNO VALIDO", 14);
            }
        }
    }

}
