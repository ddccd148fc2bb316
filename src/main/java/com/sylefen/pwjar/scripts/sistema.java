/*
 * Terminal system routines that run on browser variables and record stores: user messages, card
 * brand lookup, merchant and batch bookkeeping, password checks, deferred-instalment BIN lists,
 * and batch and reversal deletion. Most routines read and write shared browser variables
 * (WAComercio, vUpdateComercio, vCheckTrxNoContable and others), so the order of calls matters. A
 * change often does not reach the merchant record until updateComercio runs. Navigation routines
 * call WMLBrowser.go and then Lang.abort, so code after them in the same script does not run.
 */
package com.sylefen.pwjar.scripts;

import com.renmevik.wmlsjava.Console;
import com.renmevik.wmlsjava.Dialogs;
import com.renmevik.wmlsjava.ISO;
import com.renmevik.wmlsjava.Lang;
import com.renmevik.wmlsjava.RecordStore;
import com.renmevik.wmlsjava.WMLBrowser;
import com.renmevik.wmlsjava.Wmls2Java;

public class sistema extends Wmls2Java {

  //Utils
  static boolean bit(int piBit, int piValor) {
     // True only when every bit of the mask is set in the value, so a multi-bit mask such as 10
     // needs both 8 and 2.
     return (piValor & piBit) == piBit;
  }

  static String getBit(int piBit, int piValor) {
    return bit(piBit, piValor) ? "1" : "0";
  }

  //Rutinas de mensaje
  static void showMsg(String psMsg, int piStatus) {
    Dialogs.setAlignment("center");
    if (bit(16, piStatus)) Dialogs.setAlignment("left");
    if (bit(1, piStatus)) WMLBrowser.setVar("vLastMsg", psMsg);
    Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] SHOW MSG=[" + psMsg + "]" );
    // On Android with vError set, the message goes to the rejection card instead of a dialog, and
    // vError is cleared so it is shown once. The abort means the beep, wait and idle bits are
    // skipped on this path.
    if (WMLBrowser.getVar("ISANDROID").compareTo("1") == 0 && WMLBrowser.getVar("vError").compareTo("1") == 0)	{
	WMLBrowser.setVar("vMensajeError",  psMsg);
	WMLBrowser.setVar("vError", "0");
	WMLBrowser.go("$(P)Tx.wml#reprobada");
	Lang.abort("");
    } else if (Lang.parseInt(WMLBrowser.getVar("vCierreObserver")) < 1){
	Dialogs.show("\n" + psMsg);
    }
    if (bit(2, piStatus)) WMLBrowser.beep("long", 1);
    // A delay of 0 makes wait fall back to the PTMR variable.
    if (bit(8, piStatus)) wait(0, 0);
    if (bit(4, piStatus)) {
      WMLBrowser.go("$(PUIDLE)");
      Lang.abort("");
    }
  }

  /**
   * Resolves a numbered message through getMsg and shows it with the same status bits as showMsg.
   */
  static void showMsgDb(int piMsgId, String psReplace, int piStatus) {
    showMsg(getMsg(piMsgId, psReplace), piStatus);
  }

  /**
   * The id splits into view and key: 1203 gives view "12" and key 3, padded to "03", and the text
   * is field 2 of the matching record in the func store.
   */
  static String getMsg(int piMsgId, String psReplace) {
    // A negative id skips the lookup and shows the replacement text as the message.
    if (piMsgId < 0) return psReplace;
    String sView = com.renmevik.wmlsjava.String.toString(piMsgId / 100);
    String sMsg = com.renmevik.wmlsjava.String.elementAt(findFuncRecord(sView, "", piMsgId % 100, 2), 2, ";");
    // "XX" in the stored text is the slot for psReplace.
    if (psReplace.compareTo("") != 0) sMsg = com.renmevik.wmlsjava.String.replace(sMsg, "XX", psReplace);
    if (sMsg.compareTo("") == 0) sMsg = "PROCESANDO..";
    // Stored texts hold a literal backslash-n, which is turned into a real line break here.
    return com.renmevik.wmlsjava.String.replace(sMsg, "\\n", "\n");
  }


  /**
   * Returns the whole record whose key field matches, or an empty string when the store, the view
   * or the key is missing. The store is closed on every path after it opens.
   */
  static String findRecord(String psDbName, String psView, String psKey, int piKeyPos, boolean pbOrdered){
    int iRs = RecordStore.openStore(psDbName, false);
    String sRec = "";
    if (isvalid(iRs)) {
      // Only a view holding at least one record is searched.
      if (RecordStore.setView(iRs, psView, 0, ";") > 0) {
        int iId = RecordStore.findRecord(iRs, psKey, piKeyPos, ";", pbOrdered);
        if (isvalid(iId)) sRec = RecordStore.getRecord(iRs, iId);
      }
      RecordStore.closeStore(iRs);
    }
    return sRec;
  }

  /**
   * The key is the prefix plus the number left-padded with zeros to piViewSize digits, so 7 with
   * size 2 becomes "07". The search runs on field 1 and assumes the view is ordered.
   */
  static String findFuncRecord(String psView, String psKeyPrefix, int piKey, int piViewSize) {
    return findRecord("func", psView, psKeyPrefix + com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(piKey), "0", piViewSize), 1, true);
  }

  public static void showMsgHost(String psErrorCode, int piStatus) {
    showMsg(getHostErrorMsg(psErrorCode), piStatus);
  }

  /**
   * Host response codes are read from view "H" of the func store, using the numeric code as a
   * two-digit key, and the text is field 2.
   */
  public static String getHostErrorMsg(String psErrorCode) {
    return com.renmevik.wmlsjava.String.elementAt(findFuncRecord("H", "", Lang.parseInt(psErrorCode), 2), 2, ";");
  }

  /**
   * Busy-waits until the tick counter passes the start plus the delay times 50. A start of 0 means
   * now, and a delay of 0 or less uses PTMR, so PTMR=4 spins for 200 ticks.
   */
  static void wait(int piBeginTicks, int piDelay) {
    int lastTimer = (piBeginTicks > 0 ? piBeginTicks : com.renmevik.wmlsjava.System.currentTicks()) + (piDelay <= 0 ? Lang.parseInt(WMLBrowser.getVar("PTMR")) : piDelay) * 50;
    while (lastTimer > com.renmevik.wmlsjava.System.currentTicks()) {
      //wait
    }      
  }

  /**
   * psDatetime is read as YYYYMMDDhhmmss by fixed offsets. Longer tokens are replaced before their
   * shorter forms (YYYY before YY, MMM before MM) so that a short token does not eat part of a
   * long one.
   */
  static String formatDate(String psDatetime, String psFormato) {
    String sDate = psFormato;
    sDate = com.renmevik.wmlsjava.String.replace(sDate, "YYYY", com.renmevik.wmlsjava.String.subString(psDatetime, 0, 4));
    sDate = com.renmevik.wmlsjava.String.replace(sDate, "YY", com.renmevik.wmlsjava.String.subString(psDatetime, 2, 2));
    // Month "03" gives index 2 in the name list.
    sDate = com.renmevik.wmlsjava.String.replace(sDate, "MMM", com.renmevik.wmlsjava.String.elementAt("ENE;FEB;MAR;ABR;MAYO;JUN;JUL;AGO;SEPT;OCT;NOV;DIC", Lang.parseInt(com.renmevik.wmlsjava.String.subString(psDatetime, 4, 2)) - 1, ";"));
    sDate = com.renmevik.wmlsjava.String.replace(sDate, "MM", com.renmevik.wmlsjava.String.subString(psDatetime, 4, 2));
    sDate = com.renmevik.wmlsjava.String.replace(sDate, "DD", com.renmevik.wmlsjava.String.subString(psDatetime, 6, 2));
    sDate = com.renmevik.wmlsjava.String.replace(sDate, "hh", com.renmevik.wmlsjava.String.subString(psDatetime, 8, 2));
    sDate = com.renmevik.wmlsjava.String.replace(sDate, "mm", com.renmevik.wmlsjava.String.subString(psDatetime, 10, 2));
    sDate = com.renmevik.wmlsjava.String.replace(sDate, "ss", com.renmevik.wmlsjava.String.subString(psDatetime, 12, 2));
    return sDate;
  }

/**
 * Scans the transaction store for the first record that passes the brand and capture-mode filter
 * and belongs to the current merchant in WAComercio. The scan stops at the first hit.
 */
public static boolean temLote(String psTipo, String sQR) {
    String sBin;
    String sComercio;
    boolean found=false;

    sComercio = WMLBrowser.getVar("WAComercio");

    Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] ------> psTipo =[" + psTipo + "]");
    Console.printLn("hasLote WAComercio=" + sComercio + " INI"); 

    int iRsTrx = RecordStore.openStore("rsTrx", false);
    if (isvalid(iRsTrx))  {
	    Console.printLn("hasLote iRsTrx OK");
	    // Walks record ids in store order, starting from 0 and stopping at the first id that is
	    // not valid or not positive.
	    for(int iRecId = RecordStore.getNextRecordId(iRsTrx, 0); isvalid(iRecId) && iRecId > 0; iRecId = RecordStore.getNextRecordId(iRsTrx, iRecId))  {
	        String sRecord = RecordStore.getRecord(iRsTrx, iRecId);
		Console.printLn("hasLote iRecId OK");
	        sBin = WMLBrowser.getVarFromStr(sRecord, "vBin");

		boolean sCondicaoLt = true;
		// With sQR "0": type "4" counts non-QR records whose BIN passes binIsVisa; type "O" counts
		// records that fail binIsVisa, plus records that pass it and were captured by QR. Any
		// other sQR counts only QR records that pass binIsVisa.
		if(sQR.compareTo("0") == 0){
		  sCondicaoLt = ((psTipo.compareTo("4") == 0 && binIsVisa(sBin) && WMLBrowser.getVarFromStr(sRecord, "vModoCapt").compareTo("QR") != 0) || psTipo.compareTo("O") == 0 && !binIsVisa(sBin) || (psTipo.compareTo("O") == 0 && binIsVisa(sBin) && WMLBrowser.getVarFromStr(sRecord, "vModoCapt").compareTo("QR") == 0));
		  }else{
                   sCondicaoLt = binIsVisa(sBin) && WMLBrowser.getVarFromStr(sRecord, "vModoCapt").compareTo("QR") == 0;
	         }
		 
		if(sCondicaoLt)
		{
	                 
            	String vComercio = WMLBrowser.getVarFromStr(sRecord, "WAComercio");
	        String vTipoTrx = WMLBrowser.getVarFromStr(sRecord, "vTipoTrx");
                // When vCheckTrxNoContable is "1", records of type 15 or 16 do not count toward
                // the batch.
                if(WMLBrowser.getVar("vCheckTrxNoContable") .compareTo("1") == 0){
                   	 Console.printLn("hasLote vCheckTrxNoContable TRUE");
			 Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] -----> Segundo if=[]");
	                if(vComercio.compareTo(sComercio) == 0 && ((vTipoTrx .compareTo("15") != 0) && (vTipoTrx .compareTo("16")!=0))){
			   Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] achou transacao=[]");
			   Console.printLn("hasLote OK");
	                   found=true;
	                   break;
	                }
	         }else{
	                if(vComercio.compareTo(sComercio) == 0){
	                   Console.printLn("hasLote vCheckTrxNoContable FALSE");
			   Console.printLn("hasLote OK");
			   Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] achou transacao normal ou pre/conf=[]");
	                   found=true;
	                   break;
	                }
	         }

	    	}
	 
	    } //for
	    RecordStore.closeStore(iRsTrx);
  }     
  Console.printLn("hasLote WAComercio=" + sComercio + " FIM");
  Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] resultado hasLote=[" + com.renmevik.wmlsjava.String.toString(found) + "]");
  return found;
}

/**
 * A batch exists when either the "4" or the "O" filter finds a record, which together covers all
 * three "O"/"4" cases with sQR "0".
 */
public static boolean hasLote() {
  return temLote("4" ,"0")||temLote("O","0");
}

/**
 * Checks each merchant in rsComercio, ordered by field 0, by setting WAComercio and calling
 * temLote. WAComercio is left at the last merchant checked, not restored.
 */
public static boolean hasLoteGlobal() {
    boolean bResult=false;
    int iRsComercio = RecordStore.openStore("rsComercio", false);
    RecordStore.setOrderKey(iRsComercio, 0, ";");
    for (int iRecId = RecordStore.findFirstRecord(iRsComercio) ; isvalid(iRecId) && iRecId > 0; iRecId = RecordStore.findNextRecord(iRsComercio)) {
	Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] iRecId do hasLoteGlobal=[" + com.renmevik.wmlsjava.String.toString(iRecId) + "]");
        String sComercio = WMLBrowser.getVarFromStr(RecordStore.getRecord(iRsComercio, iRecId), "WAComercio");
	  
     WMLBrowser.setVar("WAComercio", sComercio);
     // The flag is saved, cleared to 0 so that every transaction type counts, and restored on both
     // the hit and the miss path.
     String vCheckTrxNoContable = WMLBrowser.getVar("vCheckTrxNoContable");
     WMLBrowser.setVar("vCheckTrxNoContable", 0);
     if(temLote("4", "0") || temLote("O", "0"))
        {
          WMLBrowser.setVar("vCheckTrxNoContable", vCheckTrxNoContable);
	  bResult=true;
	  break;
        
        }
     WMLBrowser.setVar("vCheckTrxNoContable", vCheckTrxNoContable);
     }
    RecordStore.closeStore(iRsComercio);
   Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] fim do hasLoteGlobal=[" + com.renmevik.wmlsjava.String.toString(bResult) + "]"); 
  return bResult;
}

  /**
   * Fills menu labels vB1..vB35 with "01 ".."35 " and accelerator keys vAK1..vAK35 with 1..35
   * before opening the menu.
   */
  public static void montaMenu(String psUrl) {
    WMLBrowser.setEnv("VWKIDL", "$PKIDL");
    WMLBrowser.setEnv("VWKURL", "$PUIDLE");
    for (int i=1; i <=35; i++){
    	WMLBrowser.setVar("vB" + com.renmevik.wmlsjava.String.toString(i), com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(i), "0", 2) + " ");
    	WMLBrowser.setVar("vAK" + com.renmevik.wmlsjava.String.toString(i), i);}
    WMLBrowser.go(psUrl);
    Lang.abort("");
  }
  //Rutinas de numeracion: documentos, tickets, lote
  public static String getNext(String nome, int vPadLeft) {
    String maxValue = com.renmevik.wmlsjava.String.padLeft("", "9", vPadLeft);
    int     num   = Lang.parseInt(WMLBrowser.getVar(nome));
    num   = num == Lang.parseInt(maxValue) ? 1 : num + 1;
    String padded = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString( num ), "0", vPadLeft);
    WMLBrowser.setEnv(nome, padded);
    // Marks the merchant record as changed so that the next updateComercio saves the new counter.
    WMLBrowser.setVar("vUpdateComercio", "1");
    return padded;
  }

  /**
   * Does not advance the counter. It only forces a minimum of 1 and pads to four digits, so an
   * empty or zero value becomes "0001".
   */
  public static String getTicket() {
    int num = Lang.parseInt(WMLBrowser.getVar("WAReferencia"));
    num = num >= 1 ? num : 1;
    String padded = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(num), "0", 4);
    WMLBrowser.setEnv("WAReferencia", padded);
    return padded;
  }

  /**
   * Rewrites WALote padded to three digits without changing its value.
   */
  public static String getLote() {
    String padded = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(Lang.parseInt(WMLBrowser.getVar("WALote"))), "0", 3);
    WMLBrowser.setEnv("WALote", padded);
    return padded;
  }

  /**
   * Keeps only the digits of the serial number and returns the last eight of them.
   */
  public static String getSerie() {
    String serial = WMLBrowser.getVar("SERLNO");
    int     num   = com.renmevik.wmlsjava.String.length(serial);
    String  ret   = "";
    for (int index = 0; index < num; index++) {
      if (com.renmevik.wmlsjava.String.isNumeric(com.renmevik.wmlsjava.String.charAt(serial, index)))
        ret += com.renmevik.wmlsjava.String.charAt(serial, index);
    }       
    serial = ret;
    return com.renmevik.wmlsjava.String.subString(serial, com.renmevik.wmlsjava.String.length(serial) - 8, 8);
  }
  //Ingresu de valores
  public static void updateComercio() {
    if (WMLBrowser.getVar("WAModoConexao").compareTo("10") == 0) WMLBrowser.setEnv("VWSBAR", "$(PWSBARD)");
    else if (WMLBrowser.getVar("WAModoConexao").compareTo("02") == 0) WMLBrowser.setEnv("VWSBAR", "$(PWSBARE)");
    else if (WMLBrowser.getVar("WAModoConexao").compareTo("70") == 0) WMLBrowser.setEnv("VWSBAR", "$(PWSBARG)");
    String idComercio = WMLBrowser.getVar("IDComercio");
    String sComVars = getComVars();
    if (WMLBrowser.getVar("vUpdateComercio").compareTo("1") == 0) {
      int iRsComercio = RecordStore.openStore("rsComercio", false);
      Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] WAReferenciaSend=[" + WMLBrowser.getVar("WAReferenciaSend") + "]");
      // A pending close advances the batch number before the record is written, so the saved
      // record carries the new batch.
      if (WMLBrowser.getVar("vFlagCierre").compareTo("1") == 0){
         getNext("WALote",3);
         WMLBrowser.setEnv("vFlagCierre","0");
      }
      if (isvalid(iRsComercio)) {
        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] updateComercio IDComercio ==[" + idComercio + "]");
        // The record is found by its "IDComercio=" pair in "&"-separated fields. It is replaced by
        // deleting it and adding a new record built from the names in getComVars. If no record
        // matches, nothing is written.
        int iRecId = RecordStore.findRecord(iRsComercio, "IDComercio=" + idComercio, 0, "&", false);
        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] iRec=[" + com.renmevik.wmlsjava.String.toString(iRecId) + "]");
        if (isvalid(iRecId)) {
          RecordStore.deleteRecord(iRsComercio, iRecId);
          RecordStore.addRecordFromVars(iRsComercio, sComVars);
        }
        RecordStore.closeStore(iRsComercio);
        RecordStore.defragStore("rsComercio");
      } else {
        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] updateComercio==[insert]");
        WMLBrowser.setEnv("vNumComercios", "0");
        WMLBrowser.setEnv("IDComercio", "01");
        WMLBrowser.setEnv("WAComercio", "000000000");
        WMLBrowser.setEnv("WAReferencia", "0001");
        WMLBrowser.setEnv("WALote", "001");
        WMLBrowser.setEnv("WASystemTraceNumber", "000000");
        iRsComercio = RecordStore.openStore("rsComercio", true);
        RecordStore.addRecordFromVars(iRsComercio, sComVars);
        RecordStore.closeStore(iRsComercio);
      }
    }
    // The change flag is cleared on every path that gets this far, including when no record
    // matched.
    WMLBrowser.setVar("vUpdateComercio", "0");
    if (WMLBrowser.getVar("WAHASUPDATETMS").compareTo("1") == 0) {
      // The TMS flag is cleared before leaving, so the next call does not loop back into the
      // update check.
      WMLBrowser.setEnv("WAHASUPDATETMS", 0);
      WMLBrowser.go("$(P)cfgConexion2.wsc#goTMSCheckUpdates()");
      Lang.abort("");
    }
    if (WMLBrowser.getVar("vTelcarga").compareTo("1") == 0) {
      WMLBrowser.setVar("vTelcarga", "0");
      if (WMLBrowser.getVar("ISANDROID").compareTo("1") == 0){
      		// On Android the idle target is stored in JARNEXTCARD and the card-removal screen is
      		// shown first.
      		WMLBrowser.setVar("JARNEXTCARD","$(P)go.wsc#goIdle()");
                WMLBrowser.go("$(P)Remove.wml#Card");
	}else	
		WMLBrowser.go("$(P)go.wsc#goIdle()");
      Lang.abort("");
    }
  }

  /**
   * The names of every variable that belongs to a merchant record. addRecordFromVars stores these
   * names with their current values, so a new merchant setting must be added here to persist.
   */
  static String getComVars() {
    return "IDComercio;WAComercio;WANmComercio;WACidComercio;WAPais;WATerminalID;WAReferencia;WALote;WASystemTraceNumber;WAComercioIncMenu;WALastTrx;WARefund;WALastTime;WALastDate;WAClaveIngMan;WAClaveCierre;WAClaveAnulac;WAIsFuncVentaCuota;WAIsFuncPosServic;WAIsFuncCashBack;WAIsPreAutoriz;WAIsClaveAnulacion;WAIsClaveCierre;WAIsClaveTecleo;WAIsCuotasComp;WAIsMultimoneda;WAIsImpTrack1;WAIs4UltimosDig;WAIsEnmascPan;WAIsCuotasDif;WAIsPropinaOn;WAIsIngMozo;WALlaveTrabajoPAN;WALlaveTrabajoMAC;WAIndicadorPgRap;WAImporteMaxSoles;WAImporteMaxDolares;WAImporteMaxPR;WAPgRapCred;WAPgRapDeb;WAPgRapVouchRed;WAPgRapSinPIN;WAPgRapRFU;WT01CodMoneda;WT01TipoSoftware;WT01PorcentajePropina;WT01FechaHora;WT01ClaveSupervisor;WT01Grupo1OpcionesDif;WT01Grupo2OpcionesDif;WT01CuotasOtrasMarcas;WT01TipoTerminal;WT01CapacidadesTerminal;WT01CapacidadesAddTerm;WT01CalificadoresTrans;WT01IndicadorSolicitudCVV2;WT01RFU1;WT01TresholdValueRandon;WT01TargetPercentage;WT01MaximunTargetPerc;WT01RFU2;WT01RFU3;WABATCHLOCKED;WAContCierre;WATipoMonedaSelec;";
  }  	
  
  //EMV
  static String identificaValActivo(String sRid) {
    String sResposta = WMLBrowser.getVarFromStr(WMLBrowser.getVar("WAIDProdAID"), sRid);
    Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>> AID CONFIG=[" + sResposta + "]");
    int iByte = ISO.hexToInt(sResposta, true); //Manejo de bits
    String sByte0 = bit(1, iByte) ? "1" : "0";
    String sByte1 = bit(2, iByte) ? "1" : "0";
    String sByte2 = bit(4, iByte) ? "1" : "0";
    String sByte3 = bit(8, iByte) ? "1" : "0";
    String sByte4 = bit(16, iByte) ? "1" : "0";
    String sByte5 = bit(32, iByte) ? "1" : "0";
    String sByte6 = bit(64, iByte) ? "1" : "0";
    String sByte7 = bit(128, iByte) ? "1" : "0";
    sResposta = sByte7 + ";" + sByte6 + ";" + sByte5 + ";" + sByte4 + ";" + sByte3 + ";" + sByte2 + ";" + sByte1 + ";" + sByte0;
    Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>> identificaValActivo RET=[" + sResposta + "]");
    return sResposta;
  }

  /**
   * Classifies the first six PAN digits by string range, sets vMarca, and returns that brand's
   * flag bits from identificaValActivo. The comparison works on digits only because both sides
   * have six characters.
   */
  public static String identificaBin(String psBinTran) {
    String sBinTran = com.renmevik.wmlsjava.String.subString(psBinTran, 0, 6);
    String sMarca = "";
    String sRid = "";
    Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] bin tx=[" + sBinTran + "]");
    if (sBinTran.compareTo("400000") >= 0 && sBinTran.compareTo("499999") <= 0) { //VISA
      sMarca = "VISA";
      sRid = "A000000003";
    } else if (
        ( sBinTran.compareTo("222100") >= 0 && sBinTran.compareTo("272099") <= 0 ) ||
        ( sBinTran.compareTo("510000") >= 0 && sBinTran.compareTo("559999") <= 0 )
        ) { //Master Card
      sMarca = "MASTERCARD";
      sRid = "A000000004";
    } else if (
        (sBinTran.compareTo("300000") >= 0 && sBinTran.compareTo("305999") <= 0 ) ||
        (sBinTran.compareTo("309000") >= 0 && sBinTran.compareTo("309999") <= 0 ) ||
        (sBinTran.compareTo("360000") >= 0 && sBinTran.compareTo("369999") <= 0 ) ||
        (sBinTran.compareTo("380000") >= 0 && sBinTran.compareTo("396999") <= 0 ) ||
        (sBinTran.compareTo("601100") >= 0 && sBinTran.compareTo("601109") <= 0 ) ||
        (sBinTran.compareTo("601120") >= 0 && sBinTran.compareTo("601149") <= 0 ) ||
        sBinTran.compareTo("601174") == 0 ||
        (sBinTran.compareTo("601177") >= 0 && sBinTran.compareTo("601179") <= 0 ) ||
        (sBinTran.compareTo("601186") >= 0 && sBinTran.compareTo("601199") <= 0 ) ||
        (sBinTran.compareTo("644000") >= 0 && sBinTran.compareTo("659999") <= 0 )
        ) { //Diners
      sMarca = "DINERS";
      sRid = "A000000152";
    } else if (
        (sBinTran.compareTo("500000") >= 0 && sBinTran.compareTo("509999") <= 0 ) ||
        (sBinTran.compareTo("560000") >= 0 && sBinTran.compareTo("623999") <= 0 ) ||
        (sBinTran.compareTo("625000") >= 0 && sBinTran.compareTo("699999") <= 0 )
        ) { //Maestro
        sMarca = "MAESTRO";
      sRid = "A000000004";
    } else if (
        (sBinTran.compareTo("306000") >= 0 && sBinTran.compareTo("308999") <= 0 ) ||
        (sBinTran.compareTo("310000") >= 0 && sBinTran.compareTo("352799") <= 0 ) ||
        (sBinTran.compareTo("359000") >= 0 && sBinTran.compareTo("359999") <= 0 ) ||
        (sBinTran.compareTo("370000") >= 0 && sBinTran.compareTo("379999") <= 0 )
        ) { //AMEX
      sMarca = "AMEX";
      sRid = "A000000025";
    } else if (sBinTran.compareTo("352800") >= 0 && sBinTran.compareTo("358999") <= 0 ){ // JCB
      sMarca = "JCB";
      sRid = "A000000065";
    } else if (sBinTran.compareTo("624000") >= 0 && sBinTran.compareTo("624999") <= 0 ){ // UNIONPAY
      sMarca = "UNIONPAY";
      sRid = "A000000333";
    }	else {
      sMarca = "OTRAS";
      sRid = "A000000611";
    }
    WMLBrowser.setVar("vMarca", sMarca);
    return identificaValActivo(sRid);
  }

  /**
   * Despite its name, this tests field 0 (bit 128) of the brand's flag byte, so the result depends
   * on configuration and not only on the brand.
   */
  static boolean binIsVisa(String psBin) {
    boolean bBinIsVisa;
    bBinIsVisa = actionIsEnabledForBrand(psBin, 0);
    Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] Bin is Visa?=[" + com.renmevik.wmlsjava.String.toString(bBinIsVisa) + "]");
    return bBinIsVisa;
  }

  	
  /**
   * With pbPrChip the argument is used directly as the RID key. Otherwise it is a card number run
   * through identificaBin. Pago Rapido reads field 2, which is bit 32.
   */
  static boolean PagoRapidoIsEnabledForBrand(String psAidPan, boolean pbPrChip) {
    String sEntry = (pbPrChip ? identificaValActivo(psAidPan) : identificaBin(psAidPan)); //SE eh pr bin, se for pr chip, eh aid
    String sIsActionEnabled = com.renmevik.wmlsjava.String.elementAt(sEntry, 2, ";");
    Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] Pago Rapido está habilitado?=[" + sIsActionEnabled + "]");
    return sIsActionEnabled.compareTo("1") == 0;
  }

  /**
   * Same test as actionIsEnabledForBrand on column iOp, with sAction used only in the log line.
   */
  static boolean isEnabledForBrand(String psCardNumber, int iOp, String sAction) {
    boolean bIsEnable = actionIsEnabledForBrand(psCardNumber, iOp);
    Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] "+sAction+" está habilitado?=[" + com.renmevik.wmlsjava.String.toString(bIsEnable) + "]");
    return bIsEnable;
  }

  /**
   * piActionColumn indexes the ";"-separated bit string, so 0 is bit 128 and 7 is bit 1. The
   * result is true only for "1".
   */
  static boolean actionIsEnabledForBrand(String psCardBin, int piActionColumn) {
    Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] actionIsEnabledForBrand called, with psCardNumber;piActionColumn : =[" + psCardBin + ";" + com.renmevik.wmlsjava.String.toString(piActionColumn) + "]");
    return com.renmevik.wmlsjava.String.elementAt(identificaBin(psCardBin), piActionColumn, ";").compareTo("1") == 0;
  }
   
   /**
    * An empty vKeyType counts as "0", the supervisor key, which is WASenhaSup or PSENSUP when that
    * is empty. On a match the page goes to vAfterSupPassUri; otherwise it goes to
    * vAfterSupPassError or the supervisor key card.
    */
   public static void checkSupPass() {
    String vChave = "";
    String sClave = WMLBrowser.getVar("vClave");
    String sKeyType = WMLBrowser.getVar("vKeyType");
    if (com.renmevik.wmlsjava.String.isEmpty(sKeyType)) sKeyType = "0";
    if (sKeyType.compareTo("0") == 0) { //Llave de Supervisor 
    	vChave = WMLBrowser.getVar(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WASenhaSup")) ? "PSENSUP" : "WASenhaSup");
    }
    if (sClave.compareTo(vChave) == 0) {
      WMLBrowser.go("$(vAfterSupPassUri)");
    } else {
      if (WMLBrowser.getVar("vAfterSupPassError").compareTo("") != 0) {
        // Status 10 beeps and waits before navigating.
        showMsg("CLAVE INVALIDA", 10);
        WMLBrowser.go(WMLBrowser.getVar("vAfterSupPassError"));
      } else {
        showMsg("CLAVE INVALIDA", 10);
        WMLBrowser.go("$(P)menuSist.wml#claveSup");
      }
    }
  }

  public static void checkAdmPass() {
    String sClvSist = "";
    String sClvUser = WMLBrowser.getVar("vClave");
    String sKeyType = WMLBrowser.getVar("vKeyType");
    Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] valordata=[" + formatDate(com.renmevik.wmlsjava.System.datetime(), "YYMMDD") + "]"); 
    Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] sClvUser=[****]");
    // The maintenance code is derived from today's date: the two-digit year plus the day, then the
    // month plus the day, then the day, each padded to two digits. A match opens the QA menu and
    // aborts.
    String sDia = com.renmevik.wmlsjava.String.subString(formatDate(com.renmevik.wmlsjava.System.datetime(), "YYMMDD"), 4, 2);
    String sAno = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(Lang.parseInt(com.renmevik.wmlsjava.String.subString(formatDate(com.renmevik.wmlsjava.System.datetime(), "YYMMDD"), 0, 2)) + Lang.parseInt(sDia)), "0", 2);
    String sMes = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(Lang.parseInt(com.renmevik.wmlsjava.String.subString(formatDate(com.renmevik.wmlsjava.System.datetime(), "YYMMDD"), 2, 2)) + Lang.parseInt(sDia)), "0", 2);
    String sData = sAno + sMes + sDia;
    if (sClvUser.compareTo(sData) == 0) {
      WMLBrowser.go("$(P)menuQA.wml#menuQa");
      Lang.abort("");
    }
    Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] valordata=[" + formatDate(com.renmevik.wmlsjava.System.datetime(), "YYMMDD") + "]"); 
    Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] sClvUser=[****]");
    // An empty key type means "1", the administrator key. Types 2 to 4 use their own key, then
    // WT01ClaveSupervisor, then PSENSUP, taking the first that is not empty.
    if (com.renmevik.wmlsjava.String.isEmpty(sKeyType)) sKeyType = "1";  //Control de Acceso al Menu de Sisttema 
    if (sKeyType.compareTo("1") == 0) { //Llave de Administrador 
      if (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WASenhaAdm"))) sClvSist = WMLBrowser.getVar("PSENSUP");
      else sClvSist = WMLBrowser.getVar("WASenhaAdm");
    }
    else if (sKeyType.compareTo("2") == 0) { //Llave de Ingreso Manual
      if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAClaveIngMan"))) sClvSist = WMLBrowser.getVar("WAClaveIngMan");
      else if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WT01ClaveSupervisor"))) sClvSist = WMLBrowser.getVar("WT01ClaveSupervisor");
      else sClvSist = WMLBrowser.getVar("PSENSUP");
    }
    else if (sKeyType.compareTo("3") == 0) { //Llave de Cierre de Lote
      if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAClaveCierre"))) sClvSist = WMLBrowser.getVar("WAClaveCierre");
      else if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WT01ClaveSupervisor"))) sClvSist = WMLBrowser.getVar("WT01ClaveSupervisor");
      else sClvSist = WMLBrowser.getVar("PSENSUP");
    }
    else if (sKeyType.compareTo("4") == 0) { //Llave de Anulación Manual
    	if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAClaveAnulac"))) sClvSist = WMLBrowser.getVar("WAClaveAnulac");
    	else if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WT01ClaveSupervisor"))) sClvSist = WMLBrowser.getVar("WT01ClaveSupervisor");
    	else sClvSist = WMLBrowser.getVar("PSENSUP");
    }
    if (sClvUser.compareTo(sClvSist) == 0) {
      // Without a follow-up URI, success rebuilds the menu variables and opens the system menu.
      if (WMLBrowser.getVar("vAfterAdmPassUri").compareTo("") == 0)
        montaMenu("$(P)menuSist.wml#menuSist");
      else
        WMLBrowser.go("$(vAfterAdmPassUri)");
    } else {
      if (WMLBrowser.getVar("vAfterAdmPassError").compareTo("") != 0) {
        showMsg("CLAVE INVALIDA", 10);
        WMLBrowser.go(WMLBrowser.getVar("vAfterAdmPassError"));
      } else {
        showMsg("CLAVE INVALIDA", 10);
        WMLBrowser.go("$(P)menuSist.wml#claveAdm");
      }
    }
  }

  //Bines con Cuotas diferidas

  public static void listBinCuoDif() {
    int iRec = 0;
    String vUrlOption="$(P)sistema.wsc#delBinCuoDif";
   
    int iRsTable = RecordStore.openStore("rsBinCuoDif", false);
    // This first open only checks that the store exists and is not empty. An empty or missing
    // store shows a message and aborts.
    if (isvalid(iRsTable) && RecordStore.getNumRecords(iRsTable)!=0) {
      RecordStore.closeStore(iRsTable);
    } else {
      RecordStore.closeStore(iRsTable);
      showMsg("NO EXISTE BIN", 10);
      WMLBrowser.go("$(P)menuSist.wml#menuBinesDif");
      Lang.abort("");
    }
    //Inicializacao operacoes menu
    for(int i = 1; i <=20; i++){
      WMLBrowser.setVar("bdop" + com.renmevik.wmlsjava.String.toString(i),"");
      WMLBrowser.setVar("vBBD" + com.renmevik.wmlsjava.String.toString(i),"");
      WMLBrowser.setVar("vBdUrlOption" + com.renmevik.wmlsjava.String.toString(i),""); 
    }
    int rsBinCuoDif = RecordStore.openStore("rsBinCuoDif", false);
    if (isvalid(rsBinCuoDif)) {
        iRec = 0;
        String bin;
        // Records are numbered from 1 in store order, and the BIN is field 0 of the ";"-separated
        // record.
        for(int iRecId = RecordStore.getNextRecordId(rsBinCuoDif, 0); isvalid(iRecId) && iRecId > 0;iRecId = RecordStore.getNextRecordId(rsBinCuoDif, iRecId)) {
            String sRecord = RecordStore.getRecord(rsBinCuoDif, iRecId);
            iRec++;
            bin = com.renmevik.wmlsjava.String.elementAt(sRecord, 0, ";");
            Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] bin value=[" + bin + "]");
            WMLBrowser.setVar("bdop" + com.renmevik.wmlsjava.String.toString(iRec), bin);
            WMLBrowser.setVar ("vBdUrlOption" + com.renmevik.wmlsjava.String.toString(iRec), vUrlOption + "('" + bin + "')" );
	    WMLBrowser.setVar ("vBBD" + com.renmevik.wmlsjava.String.toString(iRec), com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(iRec), "0", 2) + " ");
        }
    }
    RecordStore.closeStore(rsBinCuoDif);
    // The count is kept for delBinCuoDif, which decides from it whether to show the list again.
    WMLBrowser.setVar ("numCuoDifList", com.renmevik.wmlsjava.String.toString(iRec));
    // A store with no readable records is removed.
    if (iRec == 0) {
       RecordStore.deleteStore("rsBinCuoDif");
       WMLBrowser.go("$(P)menuSist.wml#menuBinesDif");
       Lang.abort("");
    }
    WMLBrowser.go("$(P)cfgBinesCuoDif.wml#binesDifDel1");
    Lang.abort("");
  }

  /**
   * Deletes the record whose field 0 equals the BIN, compacts the store and deletes it if it is
   * now empty. With 3 listed before the delete, 3-1=2 is above 0, so the list is rebuilt.
   */
  public static void delBinCuoDif(String vOption) {
    int rsBinCuoDif = RecordStore.openStore("rsBinCuoDif", false);
    if (isvalid(rsBinCuoDif)) {
	String bin = vOption;
        int iRecId = RecordStore.findRecord(rsBinCuoDif, bin, 0 , ";", false);
        if (isvalid(iRecId)){
          RecordStore.deleteRecord(rsBinCuoDif, iRecId);
        }
    }       
        RecordStore.closeStore(rsBinCuoDif);
    RecordStore.defragStore("rsBinCuoDif");
    int rsTrx = RecordStore.openStore("rsBinCuoDif", false);
    if (isvalid(rsTrx) && RecordStore.getNumRecords(rsTrx) != 0) {
      RecordStore.closeStore(rsTrx); //BD Tiene al menos un registro
    } else {
      RecordStore.closeStore(rsTrx); //BD Vacia -> la borra
      RecordStore.deleteStore("rsBinCuoDif");
    }
    showMsg("BIN ELIMINADO", 10);
    if (Lang.parseInt(WMLBrowser.getVar("numCuoDifList"))-1>0) { 
      listBinCuoDif();
    }else{
      WMLBrowser.go("$(P)menuSist.wml#menuBinesDif");
    }
  }

  /**
   * Rejects a BIN already stored as field 0 and sends the user back to the first entry card;
   * otherwise it goes on to the second card. Opening with true creates the store when it is
   * missing.
   */
  public static void validateBinCuoDif() {

    String bin = WMLBrowser.getVar("input_var");
    int rsBinCuoDif = RecordStore.openStore("rsBinCuoDif", true);
    if (isvalid(rsBinCuoDif)) {
      if(isvalid(RecordStore.findRecord(rsBinCuoDif, bin, 0, ";", false))) 
      {
        RecordStore.closeStore(rsBinCuoDif);
        showMsg("BIN EXISTENTE", 10);
        WMLBrowser.go("$(P)cfgBinesCuoDif.wml#binesDifAdd1");
        Lang.abort("");
      }
      RecordStore.closeStore(rsBinCuoDif);
    }
    WMLBrowser.go("$(P)cfgBinesCuoDif.wml#binesDifAdd2");
    Lang.abort("");
  }
  
  /**
   * Stores "bin;option;YYMMDD" from the two input fields and today's date. Duplicates are not
   * checked here, so validateBinCuoDif has to run first.
   */
  public static void addBinCuoDif() {
    String fecha = formatDate(com.renmevik.wmlsjava.System.datetime(), "YYMMDD");
    String bin = WMLBrowser.getVar("input_var");
    String opcion = WMLBrowser.getVar("input_var_2");
 
    int rsBinCuoDif = RecordStore.openStore("rsBinCuoDif", true);
    if (isvalid(rsBinCuoDif)) {
      Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] bin siendo agregado=[" + bin + "]");
      Console.printLn("addBinCuoDif= " + bin + ";" + opcion + ";" + fecha);
      RecordStore.addRecord(rsBinCuoDif, bin + ";" + opcion + ";" + fecha);
      RecordStore.closeStore(rsBinCuoDif);
      showMsg("BIN AGREGADO", 10);
      WMLBrowser.go("$(P)menuSist.wml#menuBinesDif");
      Lang.abort("");
    }
  }
  
  //Función de Menu Sistema y Borrado de lote
public static void checkLote() {
    if (!hasLote()) {
      showMsg("LOTE VACIO", 10);
      montaMenu("$(P)menuSist.wml#menuSist");
    }
    else {
      WMLBrowser.go("$(P)menuSist.wml#confirmBorradoLote");
      Lang.abort("");
    }
}
	 
/**
 * Prints the detail report first and passes clearLote as the URL to call when printing ends.
 */
public static void borrarDiario() {
    WMLBrowser.setVar("vTitle", "BORRAR DIARIO");
    WMLBrowser.go("$(P)repDetailOper.wsc#printRepDetail('$(P)sistema.wsc#clearLote()')");
    Lang.abort("");
  }

  /**
   * Deletes every transaction of the current merchant and clears WABATCHLOCKED both in the
   * variable and inside the stored merchant record, then clears tips and finishes the batch.
   */
  public static void clearLote() {
    WMLBrowser.setEnv("WABATCHLOCKED", "0"); //Desbloquea lote
    String sComercio = WMLBrowser.getVar("WAComercio");
    int iRsTrx = RecordStore.openStore("rsTrx", false);
    if (isvalid(iRsTrx)) {
      // The filter view selects the merchant's records, and deleting the view removes those
      // records from the store.
      RecordStore.setFilterView(iRsTrx, "WAComercio=" + sComercio, 0, "&");
      RecordStore.deleteView(iRsTrx);
      RecordStore.closeStore(iRsTrx);
      RecordStore.defragStore("rsTrx");     
      
      iRsTrx = RecordStore.openStore("rsComercio", false);
      if (isvalid(iRsTrx)) {
    	  // The merchant record is changed in place by text replacement of the "WABATCHLOCKED="
    	  // pair, keeping the other fields as they are.
    	  int iRec = RecordStore.findRecord(iRsTrx,"WAComercio=" + sComercio, 1, "&", false);
    	  String sRecord = RecordStore.getRecord(iRsTrx, iRec);
    	  String sVar = RecordStore.getVarFromRecord(iRsTrx, iRec, "WABATCHLOCKED");
    	  sRecord = com.renmevik.wmlsjava.String.replace(sRecord, "WABATCHLOCKED=" + sVar, "WABATCHLOCKED=0");
    	  RecordStore.setRecord(iRsTrx, iRec, sRecord);
      }
      RecordStore.closeStore(iRsTrx);
      borradoPropina();
      borradoFinish();
    } else {
      // Status 14 beeps, waits and returns to idle, so this path ends the script.
      showMsg("LOTE VACIO", 14);
    }
  }
  
 //Rutinas de canallas de propinas
  static void borradoPropina() {
    int iRsTrx = RecordStore.openStore("rsPropina", false);
    String sComercio = WMLBrowser.getVar("WAComercio");    
    if (isvalid(iRsTrx))  {
        RecordStore.setFilterView(iRsTrx, "WAComercioDB=" + sComercio, 18, "&");
        RecordStore.deleteView(iRsTrx);
        RecordStore.closeStore(iRsTrx);
        RecordStore.defragStore("rsPropina");
    }

  }

/**
 * Drops the report stores, advances the batch number unless vBorrarLoteCalled is "1", saves the
 * merchant and returns to the system menu.
 */
static void borradoFinish() {
      RecordStore.deleteStore("dbDetailPos");
      RecordStore.deleteStore("dbPosSinTarjetas");

      // The flag is cleared first so that only getNext sets it again. When vBorrarLoteCalled is
      // "1", the flag stays "0" and updateComercio does not rewrite the merchant record.
      WMLBrowser.setVar("vUpdateComercio", "0");
      if (WMLBrowser.getVar("vBorrarLoteCalled").compareTo("1") != 0)
        getNext("WALote", 3);

      WMLBrowser.setVar("vBorrarLoteCalled", "");
      WMLBrowser.setEnv("WABATCHLOCKED", "0");
      updateComercio();
      showMsg("LOTE ELIMINADO", 10);
      montaMenu("$(P)menuSist.wml#menuSist");
  }
  
  //Borrado de reversa
  public static void borrarReversa() {
    WMLBrowser.setVar("vTitle", "BORRAR REVERSA");
    RecordStore.deleteStore("rsadvice");
    clearReversal();
  }
  
  static void clearReversal(){
    WMLBrowser.setVar("vRevQRCode", "");
    // A pending reversal is a WAReversalID that parses to a valid positive number. Only then is
    // rsRev deleted and the ID cleared. Both branches end by rebuilding the system menu.
    int iReversalID = Lang.parseInt(WMLBrowser.getVar("WAReversalID"));
    if(isvalid(iReversalID) && iReversalID > 0){
      WMLBrowser.setEnv("WAReversalID", "");
      RecordStore.deleteStore("rsRev");
      WMLBrowser.setEnv("WAReversalID", "");
      showMsg("REVERSO ELIMINADO", 10);
      montaMenu("$(P)menuSist.wml#menuSist");
    } else {
      showMsg("SIN REVERSO", 10);
      montaMenu("$(P)menuSist.wml#menuSist");
    }
  }
}
