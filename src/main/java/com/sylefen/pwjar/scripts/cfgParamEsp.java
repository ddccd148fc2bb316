/*
 * Helper routines for a terminal app's scripts. They show messages under the control of a status
 * bitmask and look up message and host-error text in the "func" record store. They also pause with
 * busy-wait delays, keep the batch, reference and trace counters, and save the merchant settings
 * in the "rsComercio" store. Browser variables are the shared state: getNext and setValor set
 * vUpdateComercio to "1", and updateComercio later reads that flag to decide whether to rewrite
 * the merchant record, then clears it. Each navigation helper calls WMLBrowser.go and then
 * Lang.abort, so the calling script does not continue.
 */
package com.sylefen.pwjar.scripts;

import com.renmevik.wmlsjava.Console;
import com.renmevik.wmlsjava.Dialogs;
import com.renmevik.wmlsjava.Lang;
import com.renmevik.wmlsjava.RecordStore;
import com.renmevik.wmlsjava.WMLBrowser;
import com.renmevik.wmlsjava.Wmls2Java;

public class cfgParamEsp extends Wmls2Java {

//----------------------------------------------------------
// BIBLIOTECA DE FUNÇÕES PADRÕES UTILIZADAS PELA APLICAÇÃO
//----------------------------------------------------------
// DISPLAY , MENSAGENS, SOL/DB etc.
//----------------------------------------------------------

    static boolean bit (int piBit, int piValor) {
        // True only when every bit of piBit is set in piValor, so a multi-bit mask needs all its
        // bits. For example, piBit 6 with piValor 5 gives 5&6=4, which is not 6, so the result is
        // false.
        return ((piValor & piBit) == piBit);
    }

    static String getBit (int piBit, int piValor) {
        return (bit(piBit,piValor)?"1":"0");
    }

    /**
     * Status bits: 1 saves the text as vLastMsg, 2 beeps, 4 goes to idle and aborts, 8 waits, and
     * 16 left-aligns. For example, piStatus 19 (16+2+1) shows the text left-aligned, saves it and
     * beeps, but neither waits nor returns.
     */
    static void showMsg (String psMsg, int piStatus) {
        Dialogs.setAlignment("center");
        if (bit(16, piStatus)) { // Left align
            Dialogs.setAlignment("left");
        };
        if (bit(1, piStatus)) // Set LastMsg
            WMLBrowser.setVar("vLastMsg", psMsg);
        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] SHOW MSG=[" + psMsg + "]");
        // On Android with vError set to "1", the text goes to vMensajeError and control jumps to
        // the rejected page, so the beep, wait and return bits are never reached. vError is reset
        // to "0", so only the first message after an error takes this path.
        if (
            WMLBrowser.getVar("ISANDROID").compareTo("1")==0 &&
            WMLBrowser.getVar("vError").compareTo("1")==0
        ) {
            WMLBrowser.setVar("vMensajeError", psMsg);
            WMLBrowser.setVar("vError", "0");
            WMLBrowser.go("$(P)Tx.wml#reprobada");
            Lang.abort("");
        } else if (Lang.parseInt(WMLBrowser.getVar("vCierreObserver")) < 1)
            Dialogs.show("\n" + psMsg);
        if (bit(2, piStatus)) // Beep
            WMLBrowser.beep("long", 1);
        if (bit(8, piStatus)) // Wait 0, 0
            wait(0, 0);
        if (bit(4, piStatus)) { // Return/go
            WMLBrowser.go("$(PUIDLE)");
            Lang.abort("");
        };
    }

    static void showMsgDb (int piMsgId, String psReplace, int piStatus) {
        showMsg(getMsg(piMsgId, psReplace), piStatus);
    }

    /**
     * A negative id returns psReplace unchanged. Otherwise the hundreds become the view name and
     * the remainder a two-digit key: id 1234 searches view "12" for key "34". Field 2 of the ';'
     * record is the text.
     */
    static String getMsg (int piMsgId, String psReplace) {
        // Get msg from DB
        if (piMsgId < 0)
            return psReplace;
        String sRec;
        String sMsg;
        String sView = com.renmevik.wmlsjava.String.toString(piMsgId / 100);
        sRec = findFuncRecord(sView, "", piMsgId % 100, 2);
        sMsg = com.renmevik.wmlsjava.String.elementAt(sRec, 2, ";");
        // The "XX" placeholder is replaced only when psReplace is not empty.
        if (psReplace.compareTo("") != 0)
            sMsg = com.renmevik.wmlsjava.String.replace(sMsg, "XX", psReplace);
        // An empty text, for example from a missing record, falls back to "PROCESANDO..".
        if (sMsg.compareTo("") == 0)
            sMsg = "PROCESANDO..";
        // Turns the two characters backslash and n into real line breaks.
        return com.renmevik.wmlsjava.String.replace(sMsg, "\\n", "\n");
    }

    // Busca um regsitro em um store
    static String findRecord(String psDbName, String psView, String psKey, int piKeyPos, boolean pbOrdered) {
        // Returns "" when the store cannot be opened, the view is empty or the key is not found.
        // An opened store is closed whichever way the lookup ends.
        int iRs, iId;
        String sRec = "";
        // The false argument opens an existing store without creating one.
        iRs = RecordStore.openStore(psDbName, false);
        if (isvalid(iRs)) {
            if (RecordStore.setView(iRs, psView, 0, ";") > 0) {
                iId = RecordStore.findRecord(iRs, psKey, piKeyPos, ";", pbOrdered);
                if (isvalid(iId))
                   sRec = RecordStore.getRecord(iRs, iId);
            }
            RecordStore.closeStore(iRs);
        }
        return sRec;
    }

    // Busca um regsitro em um store de códigos de função
    static String findFuncRecord(String psView, String psKeyPrefix, int piKey, int piViewSize) {
        // The key is the prefix plus piKey zero-padded to piViewSize characters, searched in field
        // 1 as ordered data. For example, piKey 5 with size 2 gives "05".
        return findRecord("func", psView, psKeyPrefix + com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(piKey), "0", piViewSize), 1, true);
    }

    // Tratamiento de mensajes de Host.
    public static void showMsgHost(String psErrorCode, int piStatus) {
        showMsg(getHostErrorMsg(psErrorCode), piStatus);
    }

    public static String getHostErrorMsg(String psErrorCode) {
        // The code is parsed to an int before padding, so "5" and "05" both look up key "05" in
        // view "H".
        String sRec = findFuncRecord("H", "", Lang.parseInt(psErrorCode), 2);
        return com.renmevik.wmlsjava.String.elementAt(sRec, 2,";");
    }

    // Genera wait utilizando un valor como TICKS
    static void wait(int piBeginTicks, int piDelay) {
		// The deadline is the begin tick count, or the current ticks when zero, plus the delay
		// times 50; a zero delay takes PTMR instead. For example, PTMR "3" gives 150 ticks from
		// now. The loop spins until then.
		int lastTimer =
            (piBeginTicks > 0 ? piBeginTicks : com.renmevik.wmlsjava.System.currentTicks()) +
            (piDelay      > 0 ? piDelay      : Lang.parseInt(WMLBrowser.getVar("PTMR")))*50;
        while(lastTimer > com.renmevik.wmlsjava.System.currentTicks()) {}
    }

    // Lista de campos a salvar en la tabla Comercio
    static String getComVars() {
        // Each name ends with ';' and the list is passed to addRecordFromVars. A variable must
        // appear here to be stored in the merchant record.
        return
            "IDComercio;" + "WAComercio;" + "WANmComercio;" + "WACidComercio;" + "WAPais;" +
            "WATerminalID;" + "WAReferencia;" + "WALote;" + "WASystemTraceNumber;" + "WAComercioIncMenu;" + "WALastTrx;" +
            "WARefund;" + "WALastTime;" + "WALastDate;" + "WAClaveIngMan;" + "WAClaveCierre;" + "WAClaveAnulac;" +
            "WAIsFuncVentaCuota;" + "WAIsFuncPosServic;" + "WAIsFuncCashBack;" + "WAIsPreAutoriz;" + "WAIsClaveAnulacion;" + "WAIsClaveCierre;" +
            "WAIsClaveTecleo;" + "WAIsCuotasComp;" + "WAIsMultimoneda;" + "WAIsImpTrack1;" + "WAIs4UltimosDig;" +
            "WAIsEnmascPan;" + "WAIsCuotasDif;" + "WAIsPropinaOn;" + "WAIsIngMozo;" + "WALlaveTrabajoPAN;" +
            "WALlaveTrabajoMAC;" + "WAIndicadorPgRap;" + "WAImporteMaxSoles;" + "WAImporteMaxDolares;" + "WAImporteMaxPR;" +
            "WAPgRapCred;" + "WAPgRapDeb;" + "WAPgRapVouchRed;" + "WAPgRapSinPIN;" + "WAPgRapRFU;" +
            "WT01CodMoneda;" + "WT01TipoSoftware;" + "WT01PorcentajePropina;" + "WT01FechaHora;" + "WT01ClaveSupervisor;" +
            "WT01Grupo1OpcionesDif;" + "WT01Grupo2OpcionesDif;" + "WT01CuotasOtrasMarcas;" + "WT01TipoTerminal;" + "WT01CapacidadesTerminal;" +
            "WT01CapacidadesAddTerm;" + "WT01CalificadoresTrans;" + "WT01IndicadorSolicitudCVV2;" + "WT01RFU1;" + "WT01TresholdValueRandon;" +
            "WT01TargetPercentage;" + "WT01MaximunTargetPerc;" +"WT01RFU2;" + "WT01RFU3;" +
            "WABATCHLOCKED;"+"WAContCierre;"+"WATipoMonedaSelec;"+

            ""; // SE DEFINE LA LISTA DE VARIABLES A GRABAR EN LA BASE DE DATOS DE COMERCIOS.
    }

    // Busca el siguiente valor de llave: lote/faturas/nse
    public static String getNext (String nome, int vPadLeft) { 
        // n is vPadLeft nines, the largest value that fits, and the counter wraps from it to 1.
        // With width 3, "999" becomes "001" and "041" becomes "042".
        String n = com.renmevik.wmlsjava.String.padLeft("","9",vPadLeft);
        int num =  Lang.parseInt( WMLBrowser.getVar(nome) );
        num = (num == Lang.parseInt( n )) ? 1 : num + 1 ;
        String str = com.renmevik.wmlsjava.String.padLeft ( com.renmevik.wmlsjava.String.toString ( num ), "0" , vPadLeft );
        WMLBrowser.setEnv(nome,str);
        // Marks the merchant record as changed so updateComercio saves the new counter.
        WMLBrowser.setVar("vUpdateComercio","1");
        return str;
    }

    public static String getTicket() {
        // No increment: values below 1 become 1, then the result is padded to four digits, so "0"
        // gives "0001".
        int num =  Lang.parseInt( WMLBrowser.getVar("WAReferencia") );
        num = num >= 1 ? num : 1 ;
        String str = com.renmevik.wmlsjava.String.padLeft ( com.renmevik.wmlsjava.String.toString ( num ), "0" , 4 );
        WMLBrowser.setEnv("WAReferencia",str);
        return str;
    }

    public static String getLote() {
        int iLote = Lang.parseInt(WMLBrowser.getVar("WALote"));
        // No increment: only the padding is normalised, so "7" gives "007".
        String str = com.renmevik.wmlsjava.String.padLeft ( com.renmevik.wmlsjava.String.toString ( iLote ), "0" , 3 );
        WMLBrowser.setEnv("WALote",str);
        return str;
    }

    public static String getSerie() { // Obtiene últimos 8 dígitos del Serial No.
        String str = WMLBrowser.getVar("SERLNO");
        int num = com.renmevik.wmlsjava.String.length (str);
        String ret = "";
        // Drops every non-digit character, then keeps the last 8 digits.
        for (int index=0; index < num; index++) { // Deja solo numéricos
             if ( com.renmevik.wmlsjava.String.isNumeric( com.renmevik.wmlsjava.String.charAt (str,index) ) )
                 ret += com.renmevik.wmlsjava.String.charAt (str,index);
        }
        // Obtiene últimos 8 dígitos del Serial No.
        str = ret;
        str = com.renmevik.wmlsjava.String.subString ( str , com.renmevik.wmlsjava.String.length( str ) - 8  , 8 );
        return str;
    }

    public static void updateComercio() { // VERIFICA SI ES NECESARIO HACER UPDATE AL COMERCIO
        // Picks the VWSBAR setting from the connection mode. Any code other than "10", "02" or
        // "70" leaves VWSBAR unchanged.
        if( WMLBrowser.getVar("WAModoConexao").compareTo("10") == 0  ) { // D=DIAL_UP
            WMLBrowser.setEnv("VWSBAR","$(PWSBARD)"); // DIAL_UP
        } else if( WMLBrowser.getVar("WAModoConexao").compareTo("02") == 0  ) { // E=USB,Ethernet,BT
            WMLBrowser.setEnv("VWSBAR","$(PWSBARE)"); //USB,Ethernet,BT
        } else if( WMLBrowser.getVar("WAModoConexao").compareTo("70") == 0  ) { //G=GPRS
            WMLBrowser.setEnv("VWSBAR","$(PWSBARG)"); // GPRS
        }

        String idComercio = WMLBrowser.getVar("IDComercio");
        String sComVars = getComVars(); // obtiene lista de campos / variables a almacenar en DB comercio
        if(WMLBrowser.getVar("vUpdateComercio").compareTo("1")==0) { // Hubo cambio de datos.?
            int iRsComercio;
            iRsComercio = RecordStore.openStore("rsComercio", false);
            Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] WAReferenciaSend=["+WMLBrowser.getVar("WAReferenciaSend")+"]");
            // After a close, the batch number is advanced and the close flag is cleared before the
            // record is saved, so the new batch is stored.
            if (WMLBrowser.getVar("vFlagCierre").compareTo("1")==0){ // Hubo cierre?
                getNext ("WALote",3);
                WMLBrowser.setEnv("vFlagCierre","0");
            };
            // When the store exists, the record matching "IDComercio=<id>" is deleted and re-added
            // from the current variables. If no match is found, nothing is written. The store is
            // then defragmented.
            if (isvalid(iRsComercio)) { // El store existe? - Busca por IDComercio
                Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] updateComercio IDComercio ==[" + idComercio + "]");
                int iRecId = RecordStore.findRecord(iRsComercio, "IDComercio="+idComercio,0,"&",false);
                Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] iRec=[" + com.renmevik.wmlsjava.String.toString(iRecId) + "]");
                if (isvalid(iRecId)) {
                    RecordStore.deleteRecord(iRsComercio, iRecId);
                    RecordStore.addRecordFromVars(iRsComercio, sComVars);
                };
                RecordStore.closeStore(iRsComercio);
                RecordStore.defragStore("rsComercio");
            } else {
                // Crea registro Default
                Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] updateComercio==[insert]");
                // Without a store, default values are set first and a new store is created (true)
                // holding one record built from them.
                WMLBrowser.setEnv("vNumComercios","0");
                WMLBrowser.setEnv("IDComercio","01");
                WMLBrowser.setEnv("WAComercio","000000000");
                WMLBrowser.setEnv("WAReferencia","0001");
                WMLBrowser.setEnv("WALote","001");
                WMLBrowser.setEnv("WASystemTraceNumber","000000");
                iRsComercio = RecordStore.openStore("rsComercio", true);
                RecordStore.addRecordFromVars(iRsComercio, sComVars);
                RecordStore.closeStore(iRsComercio);
            }
        }
        // The flag is cleared even when no write happened, including after getNext set it again
        // above.
        WMLBrowser.setVar("vUpdateComercio","0");
        // A pending TMS update is handled first and aborts, so a pending telecarga is only handled
        // on a later call.
        if ( WMLBrowser.getVar("WAHASUPDATETMS").compareTo("1") == 0 ) { // Hay actualización pendiente en TMS?
            WMLBrowser.setEnv("WAHASUPDATETMS", 0);
            WMLBrowser.go("$(P)cfgConexion2.wsc#goTMSCheckUpdates()"); // Llama proceso de actualización via TMS.
            Lang.abort("");
        }
        if (WMLBrowser.getVar("vTelcarga").compareTo("1")==0) { // Hubo telecarga?
            WMLBrowser.setVar("vTelcarga","0");
            // On Android the idle target is saved in JARNEXTCARD and the card-removal page is
            // shown first.
            if(WMLBrowser.getVar("ISANDROID").compareTo("1")==0){ // Android
                WMLBrowser.setVar("JARNEXTCARD", "$(P)go.wsc#goIdle()");
                WMLBrowser.go("$(P)Remove.wml#Card");
            } else {
                WMLBrowser.go("$(P)go.wsc#goIdle()");
            }
            Lang.abort("");
        }
    }

    public static void getLoteTerm() {
        // getLote has already stored the padded value, so this only repeats it before going to the
        // batch-edit card.
        WMLBrowser.setEnv("WALote", getLote());
        WMLBrowser.go("$(P)cfgParamEsp.wml#changeLote");
        Lang.abort("");
    }

    public static void getTicketTerm() {
        WMLBrowser.setEnv("WAReferencia", getTicket());
        WMLBrowser.go("$(P)cfgParamEsp.wml#changeTicket");
        Lang.abort("");
    }

    public static void getTrace() {
        // An empty trace number defaults to "000001"; an existing value is kept as it is.
        if (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WASystemTraceNumber")))
            WMLBrowser.setEnv("WASystemTraceNumber", "000001");
        WMLBrowser.go("$(P)cfgParamEsp.wml#changeTrace");
        Lang.abort("");
    }

    /**
     * Copies the input variable into the target setting and forces the update flag so that
     * updateComercio saves it. updateComercio may itself navigate and abort on a TMS update or
     * telecarga, in which case the batch menu is not reached.
     */
    public static void setValor(String vParam, String vNmVariavel) {
        String strInput;
        strInput = WMLBrowser.getVar(vParam);
        WMLBrowser.setEnv(vNmVariavel, strInput);
        WMLBrowser.setVar("vUpdateComercio","1");
        updateComercio();
        WMLBrowser.go("$(P)menuSist.wml#menuLote");
        Lang.abort("");
    }

    } // Fin de Clase.!!
