/*
 * Drives a card terminal's exchange with the payment host. It builds and sends ISO 8583 messages,
 * stores a pending reversal and replays it, sends queued offline EMV advices and tip adjustments,
 * and turns the host's reply into paged screens and stored receipt records. Methods share no Java
 * fields; they pass data through named browser variables read and written with WMLBrowser.getVar,
 * setVar and setEnv, such as vSendFields, vMandatoryFields, the reply code r39 and the function
 * type vTpFuncion. A sale-type exchange runs continuaProcessISO, which jumps to procISO, then
 * formatDatosPOS and validaCampos, then the paging methods listaPaginada, nextPage, previousPage
 * and checkTpFunc, whose keys lead on to confirma or cancel. Many paths end with WMLBrowser.go
 * followed by Lang.abort, including showMsg with status bit 4, so nothing after such a call runs.
 * Message authentication codes come from geraMAC, which picks fields through getMACVar and chains
 * 3DES blocks in calculateMACISO9797Alg3IP.
 */
package com.sylefen.pwjar.scripts;

import com.renmevik.wmlsjava.Crypto;
import com.renmevik.wmlsjava.Dialogs;
import com.renmevik.wmlsjava.ISO;
import com.renmevik.wmlsjava.Lang;
import com.renmevik.wmlsjava.PINPad;
import com.renmevik.wmlsjava.RecordStore;
import com.renmevik.wmlsjava.WMLBrowser;
import com.renmevik.wmlsjava.Wmls2Java;

/**
 * Every member is static and state travels in browser variables, so the order of calls matters
 * more than their arguments. Several methods expect variables that earlier steps have set.
 */
public class posserv3 extends Wmls2Java {
/**
 * True only when every bit set in piBit is also set in piValor, so a mask with several bits needs
 * all of them: bit(6, 14) is true because 14 & 6 is 6, while bit(6, 4) is false.
 */
static boolean bit(int piBit, int piValor) {
	return (piValor & piBit) == piBit;
}
/**
 * Same test as bit, returned as "1" or "0" text for building flag strings.
 */
static String getBit(int piBit, int piValor) {
	return bit(piBit, piValor) ? "1" : "0";
}
/**
 * piStatus is a bit set read through bit(): 16 left-aligns, 1 saves the text in vLastMsg, 2 beeps,
 * 8 waits for PTMR, and 4 goes to the idle card and stops the script. The common value 14 (2 + 4 +
 * 8) beeps, holds the message, then leaves for idle; 0 only shows the text.
 */
static void showMsg(String psMsg, int piStatus) {
	Dialogs.setAlignment("center");
	if (bit(16, piStatus)) Dialogs.setAlignment("left");
	if (bit(1, piStatus)) WMLBrowser.setVar("vLastMsg", psMsg);

	com.renmevik.wmlsjava.Console.printLn ("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION")+ "]" + 
		  		" SHOW MSG=["
		  		+psMsg
		  		+"]");

	// On Android, when showMsgErrorTrx has raised vError, the text goes to the reprobada card
	// instead of a dialog. vError is reset first so only one message takes that route, and the
	// abort means the beep, wait and idle bits are not applied.
	if (WMLBrowser.getVar("ISANDROID").compareTo("1")==0 && WMLBrowser.getVar("vError").compareTo("1")==0) {
		WMLBrowser.setVar("vMensajeError", psMsg);
		WMLBrowser.setVar("vError", "0");
		WMLBrowser.go("$(P)Tx.wml#reprobada");
		Lang.abort("");
	} else {
		// A vCierreObserver value of 1 or more suppresses the dialog, but the remaining status
		// bits still act.
		if ( Lang.parseInt(WMLBrowser.getVar("vCierreObserver")) < 1 ) {
			Dialogs.show("\n" + psMsg);
		}
	}
	
	if (bit(2, piStatus)) WMLBrowser.beep("long", 1);
	// The wait comes before the bit-4 jump, so a message shown with status 14 stays visible for
	// the PTMR delay before the idle card replaces it.
	if (bit(8, piStatus)) wait(0, 0);
	if (bit(4, piStatus)) {
		WMLBrowser.go("$(PUIDLE)");
		Lang.abort("");
	}
}
/**
 * Looks up the text with getMsg, then shows it under the same status rules as showMsg.
 */
static void showMsgDb(int piMsgId, String psReplace, int piStatus) {
	showMsg(getMsg(piMsgId, psReplace), piStatus);
}
/**
 * Negative ids skip the table and return psReplace as the text itself. Otherwise the hundreds give
 * the view and the remainder gives the key: id 1234 reads view "12" with key "34" from the "func"
 * store and returns field index 2 of that record.
 */
static String getMsg(int piMsgId, String psReplace) {
	if (piMsgId < 0) return psReplace;
	String sView = com.renmevik.wmlsjava.String.toString(piMsgId / 100);
	String sMsg = com.renmevik.wmlsjava.String.elementAt(findFuncRecord(sView, "", (piMsgId % 100), 2), 2, ";");
	// "XX" in the stored text is replaced before the empty check, so a missing record still
	// becomes the default "PROCESANDO.." whatever psReplace holds.
	if (psReplace.compareTo("") != 0) sMsg = com.renmevik.wmlsjava.String.replace(sMsg, "XX", psReplace);
	if (sMsg.compareTo("") == 0) sMsg = "PROCESANDO..";
	/* Turns escaped \n sequences stored in the DB into line breaks */
	return com.renmevik.wmlsjava.String.replace(sMsg, "\\n", "\n");

}
/**
 * Returns the whole ';'-separated record whose field at piKeyPos equals psKey. It returns "" when
 * the store won't open, the view can't be set or no record matches. The store is closed only on
 * the path where it was opened.
 */
static String findRecord(String psDbName, String psView, String psKey, int piKeyPos, boolean pbOrdered) {
	int iRs = RecordStore.openStore(psDbName, false);
	String sRec = "";
	if (isvalid(iRs)) {
		// setView must report more than zero before findRecord is tried.
		if (RecordStore.setView(iRs, psView, 0, ";") > 0) {
			int iId = RecordStore.findRecord(iRs, psKey, piKeyPos, ";", pbOrdered);
			if (isvalid(iId)) sRec = RecordStore.getRecord(iRs, iId);
		}
		RecordStore.closeStore(iRs);
	}
	return sRec;
}
/**
 * Builds the key as psKeyPrefix plus piKey left-padded with zeros to piViewSize digits, so key 5
 * with size 2 becomes "05". It then searches column 1 of the "func" store in ordered mode.
 */
static String findFuncRecord(String psView, String psKeyPrefix, int piKey, int piViewSize) {
	return findRecord("func", psView, psKeyPrefix + com.renmevik.wmlsjava.String.padLeft(
		com.renmevik.wmlsjava.String.toString(piKey), "0", piViewSize), 1, true);
}
public static void showMsgHost(String psErrorCode, int piStatus) {
	showMsg(getHostErrorMsg(psErrorCode), piStatus);
}
/**
 * Host reply codes live in view "H" of the "func" store; code "87" reads key "87" and returns
 * field index 2 of that record.
 */
public static String getHostErrorMsg(String psErrorCode) {
	return com.renmevik.wmlsjava.String.elementAt(findFuncRecord("H", "", 
		Lang.parseInt(psErrorCode), 2), 2, ";");
}
/**
 * Busy-waits until the tick counter passes a deadline. The start is a positive piBeginTicks, or
 * else the current ticks; to it is added piDelay times 50, or PTMR times 50 when piDelay is zero
 * or negative. With PTMR 3 and both arguments 0, the loop spins for 150 ticks.
 */
static void wait(int piBeginTicks, int piDelay) {
	int lastTimer = ((piBeginTicks > 0 ? piBeginTicks : com.renmevik.wmlsjava.System.currentTicks()) +
		(piDelay <= 0 ? Lang.parseInt(WMLBrowser.getVar("PTMR")) : piDelay) * 50);
	while (lastTimer > com.renmevik.wmlsjava.System.currentTicks()) {
		
	}
}
/**
 * Advances a zero-padded counter held in variable nome, writes it back with setEnv and raises
 * vUpdateComercio. The counter wraps from its all-nines maximum back to 1.
 */
public static String getNext(String nome, int vPadLeft) 
{
	String sMaxValue = com.renmevik.wmlsjava.String.padLeft("", "9", vPadLeft);
	int iNum = Lang.parseInt(WMLBrowser.getVar(nome));
	// For vPadLeft 6, 999999 becomes 1 and is written as "000001"; 41 becomes "000042".
	iNum = (iNum == Lang.parseInt(sMaxValue)) ?	1 : iNum + 1;
	String sValue = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(iNum), "0", vPadLeft);
	WMLBrowser.setEnv(nome, sValue);
	WMLBrowser.setVar("vUpdateComercio", "1");
	return sValue;
}

/**
 * Reads WAReferencia without advancing it, forces values under 1 to 1 and writes it back padded to
 * four digits, so 7 becomes "0007". Callers that need the next number call getNext("WAReferencia",
 * 4) afterwards, as confirma and procISO do.
 */
public static String getTicket() 
{
	int iNum = Lang.parseInt(WMLBrowser.getVar("WAReferencia"));
	iNum = (iNum >= 1 ) ? iNum : 1;
	String sTicket = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(iNum), "0", 4);
	WMLBrowser.setEnv("WAReferencia", sTicket);
	return sTicket;
		
}

/**
 * Rewrites WALote as a three-digit zero-padded number, so 5 becomes "005", and returns it.
 */
public static String getLote() 
{
	String sLote = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(Lang.parseInt(WMLBrowser.getVar("WALote"))), "0", 3);
	WMLBrowser.setEnv("WALote", sLote);
	return sLote;
		
}

/**
 * Keeps only the digits of SERLNO and returns the last eight of them: a serial "AB12-3456789"
 * yields "123456789" and then "23456789".
 */
public static String getSerie() 
{
	String sSerial 	= WMLBrowser.getVar("SERLNO");
	int num = com.renmevik.wmlsjava.String.length(sSerial);
	String ret = "";

	for (int index = 0; index < num; index++) {
		if (com.renmevik.wmlsjava.String.isNumeric(com.renmevik.wmlsjava.String.charAt(sSerial, index))) {
			ret = ret + com.renmevik.wmlsjava.String.charAt(sSerial, index);
		}
	}
	sSerial = ret;
	return com.renmevik.wmlsjava.String.subString(sSerial, com.renmevik.wmlsjava.String.length(sSerial)-8, 8);
		
}

/**
 * Stores the current message as a reversal record in rsRev and saves its id in WAReversalID so
 * sendReversal can replay it later. It must run before the request is sent, as continuaProcessISO
 * does, so that a record exists if the send stops the script.
 */
public static void saveReversal() {
	// f0 is set to "0400" only while the record is written and is restored from f0tmp at the end,
	// so the live request keeps its own message type.
	WMLBrowser.setVar("f0tmp", WMLBrowser.getVar("f0"));
	WMLBrowser.setVar("f0","0400");
	String sendFields = WMLBrowser.getVar("vSendFields");
	String sendFields2 = "";


	// The variable names vSendFields and vMandatoryFields are appended so the field lists are
	// stored with the record. Then every "f35;" entry is removed; because of the appended ";",
	// this also catches f35 at the end of the list.
	sendFields = com.renmevik.wmlsjava.String.replace(sendFields + ";" + 
		 "vSendFields;vMandatoryFields", "f35;", "");

	// When the list lacks f2, the entries f2 and f14 are inserted right after f0, so "f0;f3;f4;"
	// becomes "f0;f2;f14;f3;f4;".
	if (com.renmevik.wmlsjava.String.find(sendFields,"f2;")==-1)
	{
		sendFields2 = com.renmevik.wmlsjava.String.replace(sendFields, "f0;","f0;f2;f14;");
		sendFields = sendFields2;
	}

	int rsRev = RecordStore.openStore("rsRev", true);
	if (isvalid(rsRev)) {
		int idRev = RecordStore.addRecordFromVars(rsRev, sendFields);

		// f60 is set after the record is written, so it affects only the live message. sendISO
		// later replaces any f60 longer than three characters with the hex of WAVerSoftware.
		WMLBrowser.setVar("f60", "$(WAVerSoftware)");
		WMLBrowser.setEnv("WAReversalID", idRev);
		RecordStore.closeStore(rsRev);
	} else {
		// Message 11 with status 14 beeps, waits and ends at the idle card.
		showMsgDb(11, "", 14);
	}

	WMLBrowser.setVar("f0", WMLBrowser.getVar("f0tmp")); 

}

/**
 * Replays the reversal saved by saveReversal, if there is one, and then always sends the queued
 * EMV advices and tip adjustments. vSTARTREVERSAL tells sendISO it is inside this flow, so a
 * failed send here does not arm another automatic reversal.
 */
public static void sendReversal() {
	int iReversalID = Lang.parseInt(WMLBrowser.getVar("WAReversalID"));
	String sendFields ="";
	String mandatoryFields ="";

	WMLBrowser.setVar("vSTARTREVERSAL", "1");

	// An empty or cleared WAReversalID fails these checks and goes straight to sendEmvP and
	// sendPropina.
	if (isvalid(iReversalID)) {
		if (iReversalID > 0) {
			boolean bNoClear = false;
			int rsRev = RecordStore.openStore("rsRev", false);
			// Status 14 includes bit 4, so a store that can't be opened ends the script here.
			if (!isvalid(rsRev)) {
				showMsg("ERROR EN TABLA\nDE REVERSO", 14);
			}
			WMLBrowser.setVar("vDlUri", "");
			// Loading the record restores every saved variable, including f0 "0400" and the stored
			// vSendFields and vMandatoryFields lists read just below.
			RecordStore.setVarsFromRecord(rsRev, iReversalID);
			RecordStore.closeStore(rsRev);
			// Turns "%3d" back into "=" in f35.
			String f35 = com.renmevik.wmlsjava.String.replace(WMLBrowser.getVar("f35"), "%3d", "=");
			WMLBrowser.setVar("f35", f35);
			sendFields 		= WMLBrowser.getVar("vSendFields");
			mandatoryFields = WMLBrowser.getVar("vMandatoryFields");		
			// Appends subfield 26 to the f62 loaded from the record rather than starting a new
			// f62.
			formatSubField("62", "26", WMLBrowser.getVar("PPVERSION"), false);

			// QR reversals get processing code 020000 and no MAC. Other reversals get a MAC in f64
			// only when the record has none, and f64 is then added to both lists so the host must
			// return one too.
			if (WMLBrowser.getVar("vRevQRCode").compareTo("1") == 0) {
				WMLBrowser.setVar("f3", "020000");
			} else {
				if (WMLBrowser.getVar("f64").compareTo("")==0) {
					WMLBrowser.setVar("f64", geraMAC(false, sendFields, mandatoryFields));
					sendFields 	 += ";f64";
					mandatoryFields  += ";f64";
					WMLBrowser.setVar("vSendFields", sendFields);
					WMLBrowser.setVar("vMandatoryFields", mandatoryFields);
				}
			}
			
			showMsg("REVERSA\n\nTRANSMITIENDO", 0);
			// vSENDREVERSAL is 1 only during this send. sendISO clears the stored reversal after a
			// connection failure only when vSTARTREVERSAL is 1 and vSENDREVERSAL is 0, so a failed
			// replay keeps the record for the next try.
			WMLBrowser.setVar("vSENDREVERSAL", "1");
			sendISO(sendFields,mandatoryFields, true, false, false);
			WMLBrowser.setVar("vSENDREVERSAL", "0");
			String sR39 =  WMLBrowser.getVar("r39");
				// For QR reversals the declined path of showMsgErrorTrx also clears the reversal.
				// Each message that showMsgErrorTrx shows stops the script, so clearReversal below
				// runs only when none was shown.
				showMsgErrorTrx(WMLBrowser.getVar("vRevQRCode").compareTo("1") == 0 ? true : bNoClear);
			clearReversal();
		}
	}
	sendEmvP();
	sendPropina();
}


/**
 * Sends the queued advices in rsEmvP and deletes each one once it has been processed. Unless
 * vTipoTrx is 11 or 12, only the first queued record is sent per call.
 */
public static void sendEmvP() {
	        
    int rsRev = RecordStore.openStore("rsEmvP", false);
    if (isvalid(rsRev)) {

	    // The open store handle is kept in vRsTrx so sendEmvRefundOffline can close it before
	    // stopping on an error.
	    WMLBrowser.setVar("vRsTrx",rsRev);
        int iEmvID = RecordStore.getNextRecordId(rsRev, 0);

	    while (isvalid(iEmvID) && iEmvID > 0) {
	    	RecordStore.setVarsFromRecord(rsRev, iEmvID);
	    	WMLBrowser.setVar("vDlUri", "");
		    WMLBrowser.setVar("vRecId", iEmvID);

			// Each resend gets a fresh trace number in f11. The stored f11 moves to f48 with four
			// characters from position 4 of System.datetime() appended, and f11Temp keeps the new
			// number with the same suffix for a later refund.
			String vSystemTraceNumber = getNext("WASystemTraceNumber", 6);
			String valuef11Bck = WMLBrowser.getVar("f11");
			String sDate = com.renmevik.wmlsjava.String.subString(com.renmevik.wmlsjava.System.datetime(), 4, 4);

			WMLBrowser.setVar("f11", vSystemTraceNumber);
			WMLBrowser.setVar("f11Temp", vSystemTraceNumber + sDate);
			WMLBrowser.setVar("f48", valuef11Bck + sDate);

			String numLoteTi = getTicket();
			numLoteTi = numLoteTi + getLote();
			// Subfield 20 clears f62 and starts it with the four-digit ticket plus the three-digit
			// lot, seven characters that match that subfield's width. Subfields 23 and 26 are then
			// appended.
			formatSubField("62", "20", numLoteTi, true);
			formatSubField("62", "23", WMLBrowser.getVar("WASERLNO"), false);

			formatSubField("62", "26", WMLBrowser.getVar("PPVERSION"), false);
			String sendFields = "f0;f3;f4;f11;f22;f24;f25;f35;";

			// An advice with f0 0120 and f3 130000 also sends f38.
			if (WMLBrowser.getVar("f0").compareTo("0120")==0 && WMLBrowser.getVar("f3").compareTo("130000")==0) {
		    	sendFields = sendFields + "f38;";
				showMsg("PROC OFFLINE", 0);
		    }

		    sendFields = sendFields + "f41;f42;";
		    sendFields = sendFields + "f49;f55;f60;f62";
			String mandatoryFields = "f0;f3;f4;f11;f12;f13;f24;f37;f39";
			WMLBrowser.setVar("vSendFields", sendFields);
			WMLBrowser.setVar("vMandatoryFields", mandatoryFields);

		    // Goes through sendISOClosingStore so rsEmvP is closed if sendISO stops the script.
		    sendISOClosingStore(sendFields, mandatoryFields, rsRev);
			String sR39 =  WMLBrowser.getVar("r39");

		    // After an approved 0120/130000 advice, the matching rsTrx record is updated and any
		    // queued offline refund for the same reference is sent.
		    if (WMLBrowser.getVar("f0").compareTo("0120")==0 && WMLBrowser.getVar("f3").compareTo("130000")==0 && sR39.compareTo("00")==0 ) {
		    	alteraEmvP();
		    	sendEmvRefundOffline();
		    }

			// registro procesado
			RecordStore.deleteRecord(rsRev, iEmvID);

		    // Types 11 and 12 send the whole queue; any other type stops after one record.
		    if (WMLBrowser.getVar("vTipoTrx").compareTo("12") != 0 && WMLBrowser.getVar("vTipoTrx").compareTo("11") != 0) {
	    		break;
	    	}
			iEmvID = RecordStore.getNextRecordId(rsRev, iEmvID);
		}
	    RecordStore.closeStore(rsRev);
		// Defragmenting after closing compacts the store once the sent records are gone.
		RecordStore.defragStore("rsEmvP");
	    
	}
}



/**
 * Sends the first record in dbRefOffline whose WAReferenciaSend and WAComercio match the current
 * transaction, then stops; records that don't match are skipped. On approval (00, 09 or 11) that
 * record is deleted.
 */
public static void sendEmvRefundOffline() {
	// Both keys are read before any record is loaded into variables, so the comparisons use the
	// values of the transaction that triggered the call.
	String vRef = WMLBrowser.getVar("WAReferenciaSend");
	String vComercio = WMLBrowser.getVar("WAComercio");

	int rsRev = RecordStore.openStore("dbRefOffline", false);
	if (isvalid(rsRev)) {

	    int iEmvID = RecordStore.getNextRecordId(rsRev, 0);

		while (isvalid(iEmvID) && iEmvID > 0) {
			
			String sendFields = "";
			String mandatoryFields = "";
			
			String sRecord = RecordStore.getRecord(rsRev, iEmvID);

			String sRef = WMLBrowser.getVarFromStr(sRecord, "WAReferenciaSend");
			String sComercio = WMLBrowser.getVarFromStr(sRecord, "WAComercio");

			if (vRef.compareTo(sRef) == 0 && vComercio.compareTo(sComercio) == 0) {
		    	RecordStore.setVarsFromRecord(rsRev, iEmvID);
		    	WMLBrowser.setVar("vDlUri", "");
			    WMLBrowser.setVar("vRecId", iEmvID);

				sendFields = WMLBrowser.getVar("vSendFields");

				String vSystemTraceNumber = getNext("WASystemTraceNumber", 6);
				WMLBrowser.setVar("f11", vSystemTraceNumber);

				mandatoryFields = "f0;f3;f4;f11;f12;f13;f24;f37;f39;f41;f42;f48;f49";

				// f48 takes f11Temp, and f11 has just received a new trace number.
				WMLBrowser.setVar("f48", WMLBrowser.getVar("f11Temp"));

				formatSubField("62", "26", WMLBrowser.getVar("PPVERSION"), false);

				// A MAC is added only when the record has no f64, and f64 is then appended to both
				// field lists.
				if (WMLBrowser.getVar("f64").compareTo("")==0) {
					WMLBrowser.setVar("f64", geraMAC(false, sendFields, mandatoryFields));
					sendFields 	 += ";f64";
					mandatoryFields  += ";f64";
				}

			    WMLBrowser.setVar("vSendFields", sendFields);
				WMLBrowser.setVar("vMandatoryFields", mandatoryFields);

				showMsg("ANUL OFFLINE", 0);
			    sendISO(sendFields,mandatoryFields, true, false, false);

				String sR39 =  WMLBrowser.getVar("r39");

				if (sR39.compareTo("00")==0 || sR39.compareTo("09")==0 || sR39.compareTo("11")==0) {
		    		RecordStore.deleteRecord(rsRev, iEmvID);
				} else {
					// On rejection, the rsEmvP handle that sendEmvP left open (through vRsTrx) and
					// this store are both closed before showMsg with status 14 ends the script.
					RecordStore.closeStore(Lang.parseInt(WMLBrowser.getVar("vRsTrx")));
					RecordStore.defragStore("rsEmvP");
					RecordStore.closeStore(rsRev);
					showMsg("ERROR ANUL\nOFFLINE", 14);
				}
				
				break;
		    } else {
				iEmvID = RecordStore.getNextRecordId(rsRev, iEmvID);
		    }
			
		}
		RecordStore.closeStore(rsRev);
		RecordStore.defragStore("dbRefOffline");

	}
}



/**
 * Sends each queued tip adjustment in rsPropina with a fresh trace number, fixed field lists and a
 * newly computed MAC, then deletes the record. As in sendEmvP, only types 11 and 12 continue past
 * the first record.
 */
public static void sendPropina() {
	        
    int rsRev = RecordStore.openStore("rsPropina", false);
    if (isvalid(rsRev)) {
	    int iPropID = RecordStore.getNextRecordId(rsRev, 0);

	    while (isvalid(iPropID) && iPropID > 0) {
	    	RecordStore.setVarsFromRecord(rsRev, iPropID);
	    	WMLBrowser.setVar("vDlUri", "");

			String vSystemTraceNumber = getNext("WASystemTraceNumber", 6);
			WMLBrowser.setVar("f11", vSystemTraceNumber);

			String sendFields = "f0;f2;f3;f4;f11;f14;f22;f24;f25;f41;f42;f48;f49;f54;f60;f64";
			WMLBrowser.setVar("vSendFields", sendFields);

		    String mandatoryFields = "f0;f3;f4;f11;f12;f13;f24;f37;f39;f63;f64";
			WMLBrowser.setVar("vMandatoryFields", mandatoryFields);

			formatSubField("62", "26", WMLBrowser.getVar("PPVERSION"), false);

			// The MAC is always recomputed here, because the lists and f11 have just changed.
			WMLBrowser.setVar("f64", geraMAC(false, sendFields, mandatoryFields));
			showMsg("PROC PROPINA", 0);
		    sendISOClosingStore(sendFields, mandatoryFields, rsRev);

		    // Only an approved reply (r39 "00") updates the amount in the matching rsTrx record.
		    if (WMLBrowser.getVar("r39").compareTo("00")==0) {
		    	alteraPropina();
		    }

			// registro procesado
			RecordStore.deleteRecord(rsRev, iPropID);

		    if (WMLBrowser.getVar("vTipoTrx").compareTo("12") != 0 && WMLBrowser.getVar("vTipoTrx").compareTo("11") != 0) {
	    		break;
	    	}

	    	iPropID = RecordStore.getNextRecordId(rsRev, iPropID);
		}
	    RecordStore.closeStore(rsRev);
		RecordStore.defragStore("rsPropina");
	    
	}
}


/**
 * Marks the rsTrx record matching the current WAReferenciaSend and WAComercio as sent offline, and
 * copies the reply's r37 and the current trace number into it. Only the first match is changed.
 */
public static void alteraEmvP() {
    int iRs = RecordStore.openStore("rsTrx", false);

    // Message 35 with "TRX" and status 15 stores the text, beeps, waits and leaves for the idle
    // card, ending the script.
    if (!isvalid(iRs)) {
       showMsgDb(35, "TRX", 15);
    }

	String vRef = WMLBrowser.getVar("WAReferenciaSend");
	String vComercio = WMLBrowser.getVar("WAComercio");

    String sRecord;
	int iRecordId = RecordStore.getNextRecordId(iRs, 0);
	  String sRef;
	  String sComercio;

	 while (isvalid(iRecordId) && iRecordId > 0) {
		   sRecord = RecordStore.getRecord(iRs, iRecordId);
		    sRef = WMLBrowser.getVarFromStr(sRecord, "WAReferenciaSend");
		    sComercio = WMLBrowser.getVarFromStr(sRecord, "WAComercio");
		    if (sRef.compareTo(vRef) == 0 && sComercio.compareTo(vComercio) == 0) {
		    		// getTicket's only effect here is to rewrite WAReferencia zero-padded to four
		    		// digits.
		    		getTicket();
		        
		        	// The edits work on the stored name=value text. The old r37 and f11 values are
		        	// read from the record itself so that the exact pairs can be replaced.
		        	sRecord = com.renmevik.wmlsjava.String.replace(sRecord, "vGoOfflineStatus=0", "vGoOfflineStatus=1");
		        	sRecord = com.renmevik.wmlsjava.String.replace(sRecord, "r37=" + WMLBrowser.getVarFromStr(sRecord, "r37"), "r37=" + WMLBrowser.getVar("r37"));
		        	sRecord = com.renmevik.wmlsjava.String.replace(sRecord, "f11=" + WMLBrowser.getVarFromStr(sRecord, "f11"), "f11=" + WMLBrowser.getVar("WASystemTraceNumber"));

		        
		        	RecordStore.setRecord(iRs, iRecordId, sRecord);
		        	break;
		    	} else {
		    		iRecordId = RecordStore.getNextRecordId(iRs, iRecordId);
		    	}
		   


    }
    RecordStore.closeStore(iRs);
}



/**
 * Folds the tip into the amount of the rsTrx record that matches the current WAReferenciaSend and
 * WAComercio, and changes the tip status from 2 to 1. Only the first match is changed.
 */
public static void alteraPropina() {
    int iRs = RecordStore.openStore("rsTrx", false);

    if (!isvalid(iRs)) {
       showMsgDb(35, "TRX", 15);
    }

	String vRef = WMLBrowser.getVar("WAReferenciaSend");
	String vComercio = WMLBrowser.getVar("WAComercio");

    String sRecord;
	int iRecordId = RecordStore.getNextRecordId(iRs, 0);
 	String amount;
	  String sRef;
	  String sComercio;

	 while (isvalid(iRecordId) && iRecordId > 0) {
		   sRecord = RecordStore.getRecord(iRs, iRecordId);
		    sRef = WMLBrowser.getVarFromStr(sRecord, "WAReferenciaSend");
		    sComercio = WMLBrowser.getVarFromStr(sRecord, "WAComercio");
		    if (sRef.compareTo(vRef) == 0 && sComercio.compareTo(vComercio) == 0) {
		    		double vValue = com.renmevik.wmlsjava.Float.toFloat(WMLBrowser.getVarFromStr(sRecord, "vAmount"));
		    		double vValueTip = com.renmevik.wmlsjava.Float.toFloat(WMLBrowser.getVarFromStr(sRecord, "vTipAmount"));
		        	// The sum is cut to two decimals, the dot is removed and the result is
		        	// zero-padded to 12 digits: 10.5 plus 2.25 gives "12.75", then "1275", then
		        	// "000000001275".
		        	amount = com.renmevik.wmlsjava.String.toString(vValue + vValueTip);
		        	amount = com.renmevik.wmlsjava.String.padLeft(
		        		com.renmevik.wmlsjava.String.replace(
							com.renmevik.wmlsjava.String.subString(amount, 0, com.renmevik.wmlsjava.String.find(amount, ".") + 3), ".", "")
						, "0", 12);

		        	sRecord = com.renmevik.wmlsjava.String.replace(
		        				com.renmevik.wmlsjava.String.replace(sRecord, "f4=" + WMLBrowser.getVarFromStr(sRecord, "f4"), "f4=" + amount)
		        				, "vStatusTip=2", "vStatusTip=1");
		        
		        	RecordStore.setRecord(iRs, iRecordId, sRecord);
		        	break;
		    	} else {
		    		iRecordId = RecordStore.getNextRecordId(iRs, iRecordId);
		    	}
		   


    }
    RecordStore.closeStore(iRs);
}



/**
 * Deletes the whole rsRev store, clears WAReversalID and disables alarm 4, the automatic-reversal
 * alarm that sendISO arms after a failed exchange. A failed delete shows message 11 with status 14
 * and stops the script.
 */
public static void clearReversal() {
	if (!isvalid(RecordStore.deleteStore("rsRev"))) {
		showMsgDb(11, "", 14);			
	}
	WMLBrowser.setEnv("WAReversalID","");
	WMLBrowser.setEnv("VWALURL4","");
	WMLBrowser.setEnv("VWENAL4","0");
}

/**
 * Records exchange metrics. For any reply code other than 00, 09 or 11 it then shows the host's
 * explanation and ends the script, so the final check runs only for approved replies.
 */
public static void showMsgErrorTrx(boolean isClearReversa) {
	String sR39 = WMLBrowser.getVar("r39");
	// addMetrica stores each statistic and then clears it; VWNRS is incremented first so that this
	// reply is counted.
	addMetrica("M01", "VWFFLA");
	addMetrica("M01", "VWFRAM");
	WMLBrowser.setVar("VWNRS", Lang.parseInt(WMLBrowser.getVar("VWNRS")) + 1);
	addMetrica("M16", "VWNRS");
	addMetrica("M17", "VWNRX");
	addMetrica("M18", "VWNTX");

	// The text comes from r63 when it is present, otherwise from r61 with "@" turned into line
	// breaks, otherwise from host message 87. Each is shown with status 14, or sent to the
	// reprobada card on Android, so the script stops afterwards.
	if (sR39.compareTo("00") != 0 && sR39.compareTo("09") != 0 && sR39.compareTo("11") != 0) {
		WMLBrowser.setVar("vUpdateComercio", "1");
		if (isClearReversa) clearReversal();
		if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("r63"))) {
			String sMsg = ISO.hexToChar(WMLBrowser.getVar("r63"));
			// On Android, when an external caller is waiting (EXT is set) and the message contains
			// "TERM", the reply is handed back through EXTRESPONSE and EXT is cleared.
			if ( (WMLBrowser.getVar("ISANDROID").compareTo("1")==0) && 
				( WMLBrowser.getVar("EXT").compareTo("")!=0 ) &&
				( com.renmevik.wmlsjava.String.find(sMsg, "TERM") != -1) ) {
				WMLBrowser.setEnv("EXT", "");
				WMLBrowser.setVar("EXTOP","");
				WMLBrowser.setEnv("EXTRESPONSE", "EXTRES=01&MRH="+sMsg+"&CRT="+WMLBrowser.getVar("r39"));
			}
			// Raising vError makes showMsg send the text to the reprobada card on Android.
			if (WMLBrowser.getVar("ISANDROID").compareTo("1")==0) WMLBrowser.setVar("vError", "1");
			showMsg(sMsg, 14);
		} else {
			if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("r61"))) {
				showMsg(com.renmevik.wmlsjava.String.replace(ISO.hexToChar(WMLBrowser.getVar("r61")), "@", "\n"), 14);
			} else {
				showMsgHost( "87", 14);
			}
		}
	}
	
	// A chip card approved by the host can still be declined here when vFinishChipStatus is 1.
	if (WMLBrowser.getVar("vCardType").compareTo("C") == 0 && 
		WMLBrowser.getVar("vFinishChipStatus").compareTo("1") == 0) {
		showMsg("DENEGADA AAC", 14);	
	}
	
}


/**
 * Reads data as year(4), month(2), day(2), hour(2), minute(2) and second(2); "YYYYMMDDhhmmss" with
 * month 03 becomes "MAR DD YYYY-hh:mm:ss".
 */
static String formatDateToPrint(String data) { 
	String ano = com.renmevik.wmlsjava.String.subString(data, 0, 4);
	String dia = com.renmevik.wmlsjava.String.subString(data, 6, 2);
	String mes = com.renmevik.wmlsjava.String.subString(data, 4, 2);
	String meses = "ENE;FEB;MAR;ABR;MAYO;JUN;JUL;AGO;SEPT;OCT;NOV;DIC";
	
	// Month 01 selects index 0, "ENE"; the month list is ';'-separated in calendar order.
	mes = com.renmevik.wmlsjava.String.elementAt(meses, Lang.parseInt(mes) - 1, ";");
	return mes + " " + dia + " " + ano + "-" + com.renmevik.wmlsjava.String.subString(data, 8, 2) + ":" 
		+ com.renmevik.wmlsjava.String.subString(data, 10, 2) + ":" 
		+ com.renmevik.wmlsjava.String.subString(data, 12, 2) ;
}

/**
 * Uses the same layout as formatDateToPrint and returns "DD/MON/YYYY" without the time.
 */
static String formatDateSimple(String data) { 
	String ano = com.renmevik.wmlsjava.String.subString(data, 0, 4);
	String dia = com.renmevik.wmlsjava.String.subString(data, 6, 2);
	String mes = com.renmevik.wmlsjava.String.subString(data, 4, 2);
	String meses = "ENE;FEB;MAR;ABR;MAYO;JUN;JUL;AGO;SEPT;OCT;NOV;DIC";
	
	mes = com.renmevik.wmlsjava.String.elementAt(meses, Lang.parseInt(mes) - 1, ";");
	return dia + "/" + mes + "/" + ano;
}



/**
 * Picks slices of data according to the format name and returns "" for any name it doesn't know.
 * Most formats assume a 14-character YYYYMMDDhhmmss string, but "DD/MM/YY" reads a six-character
 * YYMMDD string.
 */
static String formatDate(String data, String formato) { 
	String dtFormated = "";
	if (formato.compareTo("DD/MM/YY") == 0) {
		dtFormated = com.renmevik.wmlsjava.String.subString(data, 4, 2) + "/";
		dtFormated = dtFormated + com.renmevik.wmlsjava.String.subString(data, 2, 2) + "/";
		dtFormated = dtFormated + com.renmevik.wmlsjava.String.subString(data, 0, 2);
	}
	if (formato.compareTo("HH:MM") == 0) {
		dtFormated = com.renmevik.wmlsjava.String.subString(data, 8, 2) + ":";
		dtFormated = dtFormated + com.renmevik.wmlsjava.String.subString(data, 10, 2);
	}
	// "HHMM" returns the same "hh:mm" text as "HH:MM"; saveDetailOper removes the colon itself.
	if (formato.compareTo("HHMM") == 0) {
		dtFormated = com.renmevik.wmlsjava.String.subString(data, 8, 2) + ":";
		dtFormated = dtFormated + com.renmevik.wmlsjava.String.subString(data, 10, 2);
	}
	if (formato.compareTo("DDMM") == 0) {
		dtFormated = com.renmevik.wmlsjava.String.subString(data, 6, 2);
		dtFormated = dtFormated + com.renmevik.wmlsjava.String.subString(data, 4, 2);
	}
	if (formato.compareTo("MMDD") == 0) {
		dtFormated = com.renmevik.wmlsjava.String.subString(data, 4, 2);
		dtFormated = dtFormated + com.renmevik.wmlsjava.String.subString(data, 6, 2);
	}
	// The first five checks are separate ifs, and from here on the checks form one else-if chain.
	// Each name matches only one branch, so the result is the same either way.
	if (formato.compareTo("DD/MM/YYYY") == 0) {
		dtFormated = com.renmevik.wmlsjava.String.subString(data, 6, 2) + "/";
		dtFormated = dtFormated + com.renmevik.wmlsjava.String.subString(data, 4, 2) + "/";
		dtFormated = dtFormated + com.renmevik.wmlsjava.String.subString(data, 0, 4);
	}
	else if (formato.compareTo("HH:MM:SS") == 0) {
		dtFormated = com.renmevik.wmlsjava.String.subString(data, 8, 2) + ":";
		dtFormated = dtFormated + com.renmevik.wmlsjava.String.subString(data, 10, 2) + ":";
		dtFormated = dtFormated + com.renmevik.wmlsjava.String.subString(data, 12, 2);
	}
	else if (formato.compareTo("YYMMDD") == 0) {
		dtFormated = com.renmevik.wmlsjava.String.subString(data, 2, 2);
		dtFormated = dtFormated + com.renmevik.wmlsjava.String.subString(data, 4, 2);
		dtFormated = dtFormated + com.renmevik.wmlsjava.String.subString(data, 6, 2);
	}
	else if (formato.compareTo("DDMMMYY") == 0) {
		String meses = "ENE;FEB;MAR;ABR;MAYO;JUN;JUL;AGO;SEPT;OCT;NOV;DIC";
		String mes = com.renmevik.wmlsjava.String.elementAt(meses, Lang.parseInt(com.renmevik.wmlsjava.String.subString(data, 4, 2)) - 1, ";");
		dtFormated = com.renmevik.wmlsjava.String.subString(data, 6, 2);
		dtFormated = dtFormated + mes;
		dtFormated = dtFormated + com.renmevik.wmlsjava.String.subString(data, 2, 2);
	}
	return dtFormated;
}




/**
 * Builds one printer line WPRNC characters wide from seven parts by adding spaces after the first
 * six parts in turn. With width 10 and parts "A","B","C","","","","D", six spaces are needed, one
 * after each of parts 1 to 6, which gives "A B C    D".
 */
static String justifica7Strings(String sPart1, String sPart2, String sPart3, String sPart4, String sPart5, String sPart6, String sPart7) { 
	int cont = 0;
	String strFinal;
	int iCols = Lang.parseInt(WMLBrowser.getVar("WPRNC"));
	int iLen = com.renmevik.wmlsjava.String.length(sPart1 + sPart2 + sPart3 + sPart4 + sPart5 + sPart6 + sPart7);
	// When the parts already fill the width, sPart7 is dropped and the first six parts are cut to
	// iCols characters.
	if (iLen >= iCols) {
		strFinal = com.renmevik.wmlsjava.String.subString(sPart1 + sPart2 + sPart3 + sPart4 + sPart5 + sPart6, 0, iCols);
	} else {
		String strTmp1 = sPart1;
		String strTmp2 = sPart2;
		String strTmp3 = sPart3;
		String strTmp4 = sPart4;
		String strTmp5 = sPart5;
		String strTmp6 = sPart6;
		// cont % 6 rotates the next space through parts 1 to 6, so extra spaces are spread evenly
		// and sPart7 stays flush right.
		while (com.renmevik.wmlsjava.String.length(strTmp1 + strTmp2 + strTmp3 + strTmp4 + strTmp5 + strTmp6 + sPart7) < iCols) {
			if (cont % 6 == 0) {
				strTmp1 = strTmp1 + " ";
			} else {
				if (cont % 6 == 1) {
					strTmp2 = strTmp2 + " ";
				} else {
					if (cont % 6 == 2) {
						strTmp3 = strTmp3 + " ";
					} else {
						if (cont % 6 == 3) {
							strTmp4 = strTmp4 + " ";
						} else {
							if (cont % 6 == 4) {
								strTmp5 = strTmp5 + " ";
							} else { 
								strTmp6 = strTmp6 + " ";
							}
						}
					}
				}
			}
			cont++;
		}
		strFinal = strTmp1 + strTmp2 + strTmp3 + strTmp4 + strTmp5 + strTmp6 + sPart7;
	}
	return strFinal;
}

/**
 * Concatenates psName and suffixes 1-5.
 */
public static String getBigVar(String psName) {
	// Logs each of the six chunks, then joins them in order, the reverse of setBigVar.
	com.renmevik.wmlsjava.Console.printLn ("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION")+ "]" + 
		  		" psName=["
		  		+WMLBrowser.getVar(psName)
		  		+"]");
	com.renmevik.wmlsjava.Console.printLn ("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION")+ "]" + 
	  		" psName1=["
	  		+WMLBrowser.getVar(psName+"1")
	  		+"]");
	com.renmevik.wmlsjava.Console.printLn ("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION")+ "]" + 
  		" psName2=["
  		+WMLBrowser.getVar(psName+"2")
  		+"]");
	com.renmevik.wmlsjava.Console.printLn ("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION")+ "]" + 
	  		" psName3=["
	  		+WMLBrowser.getVar(psName+"3")
	  		+"]");
	com.renmevik.wmlsjava.Console.printLn ("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION")+ "]" + 
	  		" psName4=["
	  		+WMLBrowser.getVar(psName+"4")
	  		+"]");
	com.renmevik.wmlsjava.Console.printLn ("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION")+ "]" + 
	  		" psName5=["
	  		+WMLBrowser.getVar(psName+"5")
	  		+"]");
	return WMLBrowser.getVar(psName) + WMLBrowser.getVar(psName+"1") + WMLBrowser.getVar(psName+"2") + WMLBrowser.getVar(psName+"3") + WMLBrowser.getVar(psName+"4") + WMLBrowser.getVar(psName+"5");
}

/**
 * Splits the value into 500-character chunks in psName and psName1 to psName5. For example,
 * 1200 characters become 500/500/200. Anything past 3000 is not kept.
 */
public static void setBigVar(String psName, String psValue) {
	WMLBrowser.setVar(psName, com.renmevik.wmlsjava.String.subString(psValue,0,500));
	WMLBrowser.setVar(psName+"1", com.renmevik.wmlsjava.String.subString(psValue,500,500));
	WMLBrowser.setVar(psName+"2", com.renmevik.wmlsjava.String.subString(psValue,1000,500));
	WMLBrowser.setVar(psName+"3", com.renmevik.wmlsjava.String.subString(psValue,1500,500));
	WMLBrowser.setVar(psName+"4", com.renmevik.wmlsjava.String.subString(psValue,2000,500));
	// All six variables are written on every call, so each chunk of an earlier, longer value is
	// replaced.
	WMLBrowser.setVar(psName+"5", com.renmevik.wmlsjava.String.subString(psValue,2500,500));
}

/**
 * Appends "metric;value" to rsMetricas and then clears the statistic variable so it starts
 * counting again. If the store can't be opened nothing is recorded and the statistic keeps its
 * value.
 */
static void addMetrica(String psMetrica, String psEstatistica) {
	int iRS;
	
	iRS = RecordStore.openStore("rsMetricas", true);
	if (isvalid(iRS)) {
		RecordStore.addRecord(iRS, psMetrica + ";" + WMLBrowser.getVar(psEstatistica));
		WMLBrowser.setEnv(psEstatistica, "");
		RecordStore.closeStore(iRS);
	}
}

/**
 * Splits a hex-encoded run of subfields into variables named r<fieldNum>s<id>. Each subfield is a
 * four-digit decimal byte count, then two hex-encoded id characters, then the value. For example,
 * "0004" + "3031" + "4142" stores r62s01 = "AB".
 */
static void parseSubField(String fieldNum, String field) {
	String fHex = field;
	// The count is in bytes and covers both id and value, so it is doubled to get hex digits:
	// "0004" gives 8.
	int size = Lang.parseInt(com.renmevik.wmlsjava.String.subString(fHex, 0, 4))*2;
	String fField = com.renmevik.wmlsjava.String.subString(fHex, 4, size);
	String fId = com.renmevik.wmlsjava.String.subString(fField, 0, 4);
	fField = com.renmevik.wmlsjava.String.subString(fField, 4, size-4);
	String fieldValue = (fField);
	// Ids 03, 06 and 08 keep their value as hex; all other ids are converted to characters.
	if (ISO.hexToChar(fId).compareTo("06") != 0
			&& ISO.hexToChar(fId).compareTo("03") != 0
			&& ISO.hexToChar(fId).compareTo("08") != 0) {
		fieldValue = ISO.hexToChar(fField);
	}
	WMLBrowser.setVar("r" + fieldNum + "s" + ISO.hexToChar(fId), fieldValue);
	int sizeHex = com.renmevik.wmlsjava.String.length(fHex);
	// The next subfield starts after the four-digit count and the counted hex digits, at offset 12
	// in the example. The recursion continues while data remains.
	size = size + 4;
	if (size < sizeHex) {
		parseSubField(fieldNum, com.renmevik.wmlsjava.String.subString(fHex, size, sizeHex));
	}

	return;
}


/**
 * Encodes one subfield in the layout that parseSubField reads and stores it in variable
 * f<fieldNum>. It is appended to what is there, or replaces it when clearField is true. Subfield
 * "22" with value "1" is padded to "1   ", hex-encoded to "31202020", then prefixed with id "3232"
 * and count "0006".
 */
static String formatSubField(String fieldNum, String pSubfieldNum, String pSubFieldValue, boolean clearField) {
	String fieldReturn;
	 int fNum = Lang.parseInt(pSubfieldNum);
	// Known subfield numbers get fixed widths, padded on the right with spaces. Other numbers pass
	// through unchanged; 23 and 26 are handled below.
	if (fNum == 1) {
		fieldReturn = com.renmevik.wmlsjava.String.padRight(pSubFieldValue, " ", 32);
	} else if (fNum == 3) {
		fieldReturn = com.renmevik.wmlsjava.String.padRight(pSubFieldValue, " ", 34);
	} else if (fNum == 5) {
		fieldReturn = com.renmevik.wmlsjava.String.padRight(pSubFieldValue, " ", 15);
	} else if (fNum == 6) {
		fieldReturn = com.renmevik.wmlsjava.String.padRight(pSubFieldValue, " ", 32);
	} else if (fNum == 7) {
		fieldReturn = com.renmevik.wmlsjava.String.padRight(pSubFieldValue, " ", 11);
	} else if (fNum == 9) {
		fieldReturn = com.renmevik.wmlsjava.String.padRight(pSubFieldValue , " ", 45);
	} else if (fNum == 20) {
		fieldReturn = com.renmevik.wmlsjava.String.padRight(pSubFieldValue, " ", 7);
	} else if (fNum == 22) {
		fieldReturn = com.renmevik.wmlsjava.String.padRight(pSubFieldValue, " ", 4);
	} else if (fNum == 23) {
 		// Subfield 23 always sends WASERLNO; an empty argument first fills WASERLNO from getSerie.
 		if (com.renmevik.wmlsjava.String.isEmpty(pSubFieldValue)) {
 			WMLBrowser.setEnv("WASERLNO", getSerie());
 		}
		fieldReturn = com.renmevik.wmlsjava.String.padRight(WMLBrowser.getVar("WASERLNO"), " ", 24);
	} else if (fNum == 25) {
		fieldReturn = com.renmevik.wmlsjava.String.padRight(pSubFieldValue, " ", 1);
    } else if (fNum == 26) {
		// Subfield 26 puts the MM and CCCC variables in front of the value.
		fieldReturn = WMLBrowser.getVar("MM") + WMLBrowser.getVar("CCCC") + pSubFieldValue;
	} else {
		fieldReturn = pSubFieldValue;
	}
	fieldReturn = ISO.charToHex(fieldReturn);

	fieldReturn = (ISO.charToHex(com.renmevik.wmlsjava.String.padLeft(pSubfieldNum,"0",2))) + fieldReturn;
	// The count is the hex length halved, which is the number of bytes of id plus value, written
	// as four decimal digits.
	fieldReturn = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.length(fieldReturn)/2,"0",4) + 
					fieldReturn;
	
	// Without clearField, repeated calls keep appending subfields, so callers start a message's
	// f62 with clearField true once, as sendEmvP does for subfield 20.
	if (!clearField) {
		fieldReturn = WMLBrowser.getVar("f"+fieldNum) + fieldReturn;
	}
	WMLBrowser.setVar("f"+fieldNum, fieldReturn);
	return fieldReturn;
}



/**
 * Returns -927 when a request trace number was sent, the reply's r11 differs from it numerically
 * and the exchange had not already failed. Otherwise piResult is returned unchanged; "000123" and
 * "123" count as equal.
 */
static int checaNSU(int piResult, String psF11, String psR11) {
	if (psF11.compareTo("") != 0) {
		if (Lang.parseInt(psF11) != Lang.parseInt(psR11) && piResult >= 0) {
			return -927;
		}
	}
	return piResult;
}

/**
 * Recomputes the reply MAC over the stored lists and compares it with r64. A mismatch raises
 * iResultMAC and returns -927; a result that is already negative is passed through without
 * checking.
 */
static int checaMAC(int piResult, String psR64) {
	if (piResult >= 0) {
		if (geraMAC(true, WMLBrowser.getVar("vSendFields"), WMLBrowser.getVar("vMandatoryFields")).compareTo(psR64) != 0) {
			WMLBrowser.setVar("iResultMAC", "1");
			return -927;
		}
	}
	return piResult;
}

/**
 * Builds the MAC input from a fixed set of fields and returns the MAC computed with the working
 * key WALlaveTrabajoMAC. For a reply it uses r3, r12, r13 and r39, and it includes only fields
 * found in the lists.
 */
static String geraMAC(boolean pbIsResposta, String psSendFields, String psMandatoryFields) {
	String sResult;
	String sCurrElem;
	String sData;
	String sMac;
	String sElements;
	// The field lists are reduced to numbers by deleting every "f" and "r". Each number is then
	// rewritten as two digits followed by ";", so "f0;f3;f11" becomes "00;03;11;". The mandatory
	// list is normalised only for replies.
	String sSendFields =  com.renmevik.wmlsjava.String.replace(com.renmevik.wmlsjava.String.replace(psSendFields , "f", ""), "r", "");
	String sMandatoryFields =  com.renmevik.wmlsjava.String.replace(com.renmevik.wmlsjava.String.replace(psMandatoryFields , "f", ""), "r", "");
	sElements = sSendFields;
	for (int i=0; i<2; i++) {
		sResult = "";
		// j runs up to the element count inclusive, and empty entries, such as the one after a
		// trailing ";", are skipped.
		for (int j=0; j<=com.renmevik.wmlsjava.String.elements(sElements,";"); j++) {
			sCurrElem = com.renmevik.wmlsjava.String.elementAt(sElements,j,";");
			if (sCurrElem.compareTo("") != 0) {
				sResult += com.renmevik.wmlsjava.String.padLeft(sCurrElem,"0",2) + ";";
			}
		}
		if (i == 0) {
			sSendFields = sResult;
			if (pbIsResposta) {
				sElements = sMandatoryFields;
			} else {
				break;
			}
		} else {
			sMandatoryFields = sResult;
		}
	}
	if (pbIsResposta) {
		sData = getMACVar("r3", sSendFields, " ", "D", 6, true, true, true, false);
	} else {
		sData = getMACVar("f3", sSendFields, " ", "D", 6, true, true, true, false);
	}
	sData += getMACVar("f4", sSendFields, "0", "E", 12, true, true, true, false);
	sData += getMACVar("f11", sSendFields, "", "D", 0, false, false, false, true);
	if (pbIsResposta) {
		sData += getMACVar("r12", sMandatoryFields, "", "D", 0, false, false, false, true);
		sData += getMACVar("r13", sMandatoryFields, "", "D", 0, false, false, false, true);
		sData += getMACVar("r39", sMandatoryFields, " ", "D", 3, true, true, true, false);
	}
	sData += getMACVar("f41", sSendFields,"", "D", 0, false, false, false, true);
	sData += getMACVar("f42", sSendFields,  " ", "D", 30, true, false, true, false);
	// Slot "0" is passed through to the encryption routine.
	sMac = calculateMACISO9797Alg3IP("0", WMLBrowser.getVar("WALlaveTrabajoMAC"), sData);
	return sMac;
}

/**
 * Returns one field's part of the MAC input, or "" when the field isn't in psFields or is empty.
 * The flags choose truncation to piSize, padding with psPad, and hex conversion before padding
 * (pb2HexBfr) or after it (pb2HexAft).
 */
static String getMACVar(String psVar, String psFields,  String psPad, String psPadType, int piSize, boolean pbConvertPad, boolean pbMax, boolean pb2HexAft, boolean pb2HexBfr) {
	// The field number is taken from psVar after its letter and padded to two digits, so "f3" is
	// looked up as "03" in the normalised list. An empty list disables this filter.
	String sValue = (psFields.compareTo("") != 0 && com.renmevik.wmlsjava.String.find(psFields,com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.subString(psVar,1,
		com.renmevik.wmlsjava.String.length(psVar)-1),"0",2)) < 0) ? "" : WMLBrowser.getVar(psVar);
	if (sValue.compareTo("") == 0) {
		return "";
	}
	// This path is used for f11, f41, r12 and r13: the text is converted to hex without padding.
	if (!pb2HexAft && pb2HexBfr && !pbConvertPad) {
		sValue = ISO.charToHex(sValue);
	}
	// With pbMax, a longer value is cut to piSize characters before any padding.
	if (pbMax && com.renmevik.wmlsjava.String.length(sValue) > piSize) {
		sValue = com.renmevik.wmlsjava.String.subString(sValue, 0, piSize);
	} else {
		if (piSize > 0 && sValue.compareTo("") != 0) {
			if (pbConvertPad) {
				// Padding is counted in hex digits. For "D" the pad length is piSize/2 minus the
				// value length; for other types it is (piSize minus length)/2; the pad is appended
				// to the value. An f42 of 10 characters with size 30 gets 5 spaces and then
				// becomes 30 hex digits.
				String sPad = com.renmevik.wmlsjava.String.toUpper(psPadType).compareTo("D") == 0 ? com.renmevik.wmlsjava.String.padRight("",psPad, piSize/2 - com.renmevik.wmlsjava.String.length(sValue)) :
					com.renmevik.wmlsjava.String.padLeft("",psPad, (piSize - 
					com.renmevik.wmlsjava.String.length(sValue)) / 2);
				sValue += sPad;

				} else {
				// Without pbConvertPad the value itself is padded to piSize, on the right for "D"
				// and on the left otherwise.
				sValue = com.renmevik.wmlsjava.String.toUpper(psPadType).compareTo("D") == 0 ? com.renmevik.wmlsjava.String.padRight(sValue,psPad,piSize) :
					com.renmevik.wmlsjava.String.padLeft(sValue,psPad,piSize);
			}
		}
	}
	if (pb2HexAft && !pb2HexBfr && pbConvertPad) {
		sValue = ISO.charToHex(sValue);
	}
	return sValue;
}

 /**
  * Computes a chained MAC over hex data. Each block of 16 hex digits is XORed with the previous
  * result and encrypted, and the final result is returned. kl is the first 16 hex digits of the
  * key and kr the next 16.
  */
 public static String calculateMACISO9797Alg3IP(String psSlot, String psWorkingKey, String psData) {
	 int iRet;
	 String kl = com.renmevik.wmlsjava.String.subString(psWorkingKey, 0, 16);
	 String kr = com.renmevik.wmlsjava.String.subString(psWorkingKey, 16, 16);
	 String yi;
	 String y_i = "0000000000000000";
	 int dLen = com.renmevik.wmlsjava.String.length(psData);
	 String d;
	 
	 // Data is zero-padded to a multiple of 16 hex digits, so 20 digits become 32. Data whose
	 // length is already a multiple of 16, including empty data, is used as it is; empty data
	 // returns sixteen zeros.
	 if (dLen % 16 == 0) {
		 d = psData;
	 } else {
		 dLen = dLen - dLen % 16 + 16;
		 d = com.renmevik.wmlsjava.String.padRight(psData, "0", dLen);
	 }
	 com.renmevik.wmlsjava.Console.printLn("Terminal data: " + d);
	 iRet = 0;

	 for (int i = 0; i < dLen && iRet == 0; i += 16) {
		yi = com.renmevik.wmlsjava.String.subString(d, i, 16);
			if( WMLBrowser.getVar("MODELNO").compareTo( "PWWIN" ) == 0 ) {
				// Every block before the last uses key kl+kl, and the last block uses kl+kr.
				// Terminals whose MODELNO is PWWIN encrypt in software through APP_encryptBuffer;
				// the others use the PIN pad.
				iRet = APP_encryptBuffer("PSOUTPUT", psSlot, kl + (i + 16 < dLen ? kl : kr), Crypto.xor(yi, y_i));
			} else {
		        iRet = PINPad.encryptBuffer("PSOUTPUT", psSlot, kl + (i + 16 < dLen ? kl : kr), Crypto.xor(yi, y_i));
		     }

		 // A failed block stops the loop and leaves "" as the result, which will not equal any
		 // r64.
		 y_i = (iRet == 0) ? WMLBrowser.getVar("PSOUTPUT") : "";
	 }
	 com.renmevik.wmlsjava.Console.printLn("MAC result: " + y_i);
	return y_i;
 }

 
/**
 * Software form of the PIN pad encryption. It decrypts the working key with MASTERKEY,
 * 3DES-encrypts psData with it and writes the result to psOutputVar. It returns 0 when the output
 * has the same length as the input, otherwise -1 with an empty output.
 */
static int APP_encryptBuffer(String psOutputVar, String psFakeSlot, String psWorkingKey, String psData) {
	String sMK_SK;
	String sOutput;
	int iRet;
	com.renmevik.wmlsjava.Console.printLn("<APP_encryptBuffer>");
	sMK_SK = getMK_SK(psWorkingKey);
	sOutput = Crypto.encrypt3DES_EDEHexa(psData, sMK_SK);
	iRet = com.renmevik.wmlsjava.String.length(psData) == com.renmevik.wmlsjava.String.length(sOutput) ? 0 : -1;
	WMLBrowser.setVar(psOutputVar, iRet == 0 ? sOutput : "");
	com.renmevik.wmlsjava.Console.printLn("</APP_encryptBuffer ret=" + com.renmevik.wmlsjava.String.toString(iRet) + ">");
	return iRet;
}

/**
 * Returns psWorkingKey decrypted with 3DES under the MASTERKEY variable.
 */
static String getMK_SK(String psWorkingKey) {
	String sOutput = Crypto.decrypt3DES_EDEHexa(psWorkingKey, WMLBrowser.getVar("MASTERKEY"));
	return sOutput;
}

/**
 * Sends with sendISO, stopping on error. When sendISO aborts the script, the open store piRs is
 * closed first.
 */
static void sendISOClosingStore(String psSendList, String psMandatoryReceiveList, int piRs) {
	// bSent becomes true only when sendISO returns, so the finally block closes piRs only when
	// sendISO left early. On a normal return the caller still owns the open store.
	boolean bSent = false;
	try {
		sendISO(psSendList, psMandatoryReceiveList, true, false, false);
		bSent = true;
	} finally {
		if (!bSent) RecordStore.closeStore(piRs);
	}
}

/**
 * Prepares the standard fields, sends psSendList and receives into the variables named in
 * psMandatoryReceiveList, then applies the reply checks. It returns the ISO layer's result, or
 * -927 from the trace-number or MAC checks. With pbStopOnError a failure jumps to the $PUER card
 * and stops the script, so such callers get back only non-negative results, except when vTipoTrx
 * is 12.
 */
static int sendISO(String psSendList, String psMandatoryReceiveList, boolean pbStopOnError, boolean pbCheckNSU, boolean pbCheckMAC) {
	int iResult;
	// sISOStep marks the last stage reached: A for connecting, B for building, C for sending and D
	// for receiving. It is reported as vErrISOStep on failure.
	String sISOStep = "A";
	int iPort;
	String sChannel;
	String sTpdu;
	int iSocket = 0;
	String sISOHost;
	String sISOPort;

	// For types 11 and 12, vStQr is cleared so that the QR header choice below doesn't apply.
	if (WMLBrowser.getVar("vTipoTrx").compareTo("11") == 0 || WMLBrowser.getVar("vTipoTrx").compareTo("12") == 0) {
		WMLBrowser.setVar("vStQr", "");
	}

	com.renmevik.wmlsjava.Console.printLn ("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] "+">>>vRevQRCode / WAReversalID / vStQr=[" + WMLBrowser.getVar("vRevQRCode") + "/" + WMLBrowser.getVar("WAReversalID") + "/" +WMLBrowser.getVar("vStQr")+"]");
	com.renmevik.wmlsjava.Console.printLn ("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] "+"QR vISOCh=["+WMLBrowser.getVar("vISOCh")+"]");
	sISOHost = WMLBrowser.getVar("vIsoHost");
	sISOPort = WMLBrowser.getVar("vIsoPort");

	// An f60 longer than three characters is replaced by the hex of WAVerSoftware; a shorter one
	// is hex-encoded as it is.
	if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("f60"))) {
		if (com.renmevik.wmlsjava.String.length(WMLBrowser.getVar("f60")) > 3) {
			WMLBrowser.setVar("f60", ISO.charToHex(WMLBrowser.getVar("WAVerSoftware")));
		} else {
			WMLBrowser.setVar("f60", ISO.charToHex(WMLBrowser.getVar("f60")));
		}
	}
	// When present, f37, f41, f42 and f43 are padded on the right with spaces to 12, 8, 15 and 40
	// characters.
	if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("f37"))) {
		WMLBrowser.setVar("f37", com.renmevik.wmlsjava.String.padRight(WMLBrowser.getVar("f37"), " ", 12));
	}
	if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("f41"))) {
		WMLBrowser.setVar("f41", com.renmevik.wmlsjava.String.padRight(WMLBrowser.getVar("f41"), " ", 8));
		com.renmevik.wmlsjava.Console.printLn ("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] "+"f41=["+WMLBrowser.getVar("f41")+"]");
	}	
	if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("f42"))) {
		WMLBrowser.setVar("f42", com.renmevik.wmlsjava.String.padRight(WMLBrowser.getVar("f42"), " ", 15));
		com.renmevik.wmlsjava.Console.printLn ("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] "+"f41=["+WMLBrowser.getVar("f42")+"]");
	}	
	if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("f43"))) {
		WMLBrowser.setVar("f43", com.renmevik.wmlsjava.String.padRight(WMLBrowser.getVar("f43"), " ", 40));

	}
	ISO.readPackager("isoAuth.txt");
	com.renmevik.wmlsjava.Console.printLn ("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] "+"SEND ISO=["+"PACKAGER ISOAUTH"+"]");
	// Channels whose name begins with "NAC" use a managed socket with separate connect, build,
	// send and receive steps. All other channels go through ISO.transactMessage in one call.
	if (com.renmevik.wmlsjava.String.find(com.renmevik.wmlsjava.String.toUpper(WMLBrowser.getVar("vISOCh")), "NAC") == 0) {
		String sControl = "0";
		String sPartef3 = com.renmevik.wmlsjava.String.subString(WMLBrowser.getVar("f3"),0,3);

		com.renmevik.wmlsjava.Console.printLn ("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] "+">>>f3/sPartef3=["+WMLBrowser.getVar("f3")+ sPartef3 +"]");
		com.renmevik.wmlsjava.Console.printLn ("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] "+">>>vIsoHostControl/vIsoHost/vIsoPortControl/vIsoPort/vSocketcontrol =["+ WMLBrowser.getVar("vIsoHostControl")+"/"+sISOHost+"/"+ WMLBrowser.getVar("vIsoPortControl")+"/"+ sISOPort+"/"+WMLBrowser.getVar("vSocketcontrol")+"]");

		// An open socket is reused only when the processing code starts with 900 and the message
		// goes to the same host and port as the socket stored in vSocketcontrol.
		if( !com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("vIsoHostControl")) && 
			!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("vIsoPortControl")) && 
			WMLBrowser.getVar("vIsoHostControl").compareTo(sISOHost)==0 && WMLBrowser.getVar("vIsoPortControl").compareTo(sISOPort)==0 &&
			sPartef3.compareTo("900")==0) {
			com.renmevik.wmlsjava.Console.printLn ("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] "+">>>Reaproveitando o socket=[]");
			iSocket = Lang.parseInt(WMLBrowser.getVar("vSocketcontrol"));
			sControl = "1";
		}
		if ( !com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("vMsgSend")) ) {
			showMsg(WMLBrowser.getVar("vMsgSend"), 0);
		}
		if( sControl.compareTo("0")==0 ) {
			com.renmevik.wmlsjava.Console.printLn ("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] "+">>>Fazendo Iso.connect=[]");
			// Any socket left from an earlier exchange is disconnected before a new connect.
			if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("vSocketcontrol")) && Lang.parseInt(WMLBrowser.getVar("vSocketcontrol")) >= 0) {
				ISO.disconnect(Lang.parseInt(WMLBrowser.getVar("vSocketcontrol")));
			}
			iSocket = ISO.connect(sISOHost, Lang.parseInt(sISOPort), WMLBrowser.getVar("WAUseSSL").compareTo("1") == 0); //arg_SSL
			WMLBrowser.setVar("vIsoHostControl", sISOHost);
			WMLBrowser.setVar("vIsoPortControl", sISOPort);
			WMLBrowser.setVar("vSocketcontrol", iSocket);
			com.renmevik.wmlsjava.Console.printLn ("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] "+">>>vIsoHostControl 2/vIsoHost 2/vIsoPortControl 2/vIsoPort 2/vSocketcontrol 2=["+ WMLBrowser.getVar("vIsoHostControl")+"/"+sISOHost+"/"+ WMLBrowser.getVar("vIsoPortControl")+"/"+ sISOPort+WMLBrowser.getVar("vSocketcontrol")+"]");
		}

		// A negative handle becomes the result and the stored socket details are cleared. When
		// vSTARTREVERSAL is 1 and vSENDREVERSAL is 0, the pending reversal is cleared as well.
		if (iSocket < 0) {
			iResult = iSocket;
			WMLBrowser.setVar("vIsoHostControl", "");
			WMLBrowser.setVar("vIsoPortControl", "");
			WMLBrowser.setVar("vSocketcontrol", "");
			if (WMLBrowser.getVar("vSTARTREVERSAL").compareTo("1") == 0 && 
				WMLBrowser.getVar("vSENDREVERSAL").compareTo("0") == 0) {
				clearReversal();
			}
		}  else {

			WMLBrowser.setVar("vDlUri", "");

			sISOStep = "B";
			// The header length is given in bytes, half the hex length of vISOTpdu, so a 10-digit
			// TPDU gives 5.
			ISO.setChannel(WMLBrowser.getVar("vISOCh"), (Lang.parseInt(com.renmevik.wmlsjava.String.length(WMLBrowser.getVar("vISOTpdu"))) / 2), 0);
			// QR transactions without a pending reversal, and QR reversals, use the WATPDUQR
			// header instead.
			if ((WMLBrowser.getVar("vStQr").compareTo("") != 0 && WMLBrowser.getVar("WAReversalID").compareTo("") == 0) ||
				(Lang.parseInt(WMLBrowser.getVar("WAReversalID")) > 0 && 
				WMLBrowser.getVar("vRevQRCode").compareTo("1") == 0)) {
				ISO.setMessageHeader(WMLBrowser.getVar("WATPDUQR"));
			} else {
				ISO.setMessageHeader(WMLBrowser.getVar("vISOTpdu"));
			}        
			iResult = ISO.buildMessage(psSendList);
			if (iResult >= 0) {
				com.renmevik.wmlsjava.Console.printLn ("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] "+"f62 antes de sendBuiltMessage=["+WMLBrowser.getVar("f62")+"]");
				sISOStep = "C";
				iResult = ISO.sendBuiltMessage(iSocket);
				if (iResult >= 0) {
					sISOStep = "D";
					if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("vMsgRece"))) {
						showMsg(WMLBrowser.getVar("vMsgRece"), 0);
					}

					// Waits up to VWTRTO for the reply and requires the listed fields to be in it.
					iResult = ISO.receiveMessage(iSocket, psMandatoryReceiveList, Lang.parseInt(WMLBrowser.getVar("VWTRTO")));	
				}

			}
			// The socket stays open only after a successful exchange with a 900 processing code,
			// ready for the reuse check above. Otherwise it is closed and its stored details are
			// cleared.
			if( sPartef3.compareTo("900")!=0 || iResult < 0 ) {
				ISO.disconnect(iSocket);
				WMLBrowser.setVar("vIsoHostControl", "");
				WMLBrowser.setVar("vIsoPortControl", "");
				WMLBrowser.setVar("vSocketcontrol", "");
				com.renmevik.wmlsjava.Console.printLn ("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] "+">>>Fazendo ISO.disconnect na sendiso=[]");
			}
		 }
	} else {
		// One call connects, sends and receives, so any failure here reports step D.
		WMLBrowser.setVar("vDlUri", "");

		sISOStep = "D";
		if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("vMsgRece"))) { 
			showMsg(WMLBrowser.getVar("vMsgRece"), 0);
		}

		iPort = Lang.parseInt(sISOPort);
		sChannel = WMLBrowser.getVar("vISOCh");
		sTpdu = WMLBrowser.getVar("vISOTpdu");
		iResult = ISO.transactMessage(sISOHost, 
				  iPort, 
				  psSendList, 
				  sChannel,
				  sTpdu,
				  "",
				  psMandatoryReceiveList);
	}	
	WMLBrowser.setVar("vIsoListaResposta", psMandatoryReceiveList);
	addMetrica("M08", "VWNITX");
	addMetrica("M09", "VWNIRX");
	// QTD counts every exchange attempt, whether it succeeded or not.
	WMLBrowser.setEnv("QTD", Lang.parseInt(WMLBrowser.getVar("QTD")) + 1);
	// Type 12 skips all reply handling below: no reversal clearing, no checks and no stop on
	// error, so the caller gets the raw result.
	if(WMLBrowser.getVar("vTipoTrx").compareTo("12") != 0) {

		// A reply code means the host answered, so the pending reversal is removed, except when
		// vStQr is "2".
		if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("r39")) && WMLBrowser.getVar("vStQr").compareTo("2") != 0) {
			clearReversal();
		};

		if (pbCheckNSU) {
			iResult = checaNSU(iResult, WMLBrowser.getVar("f11"), WMLBrowser.getVar("r11"));    
		}
		if (pbCheckMAC) {
			iResult = checaMAC(iResult, WMLBrowser.getVar("r64"));
		}
		if (iResult >= 0) {
			WMLBrowser.setEnv("WERRQTD", 0);
		} else {
			// The MAC flag raised by checaMAC is reset when the failure happened outside the
			// reversal flow and the host's code was not an approval.
			if (WMLBrowser.getVar("iResultMAC").compareTo("1") == 0 && WMLBrowser.getVar("vSTARTREVERSAL").compareTo("1") != 0 && 
				WMLBrowser.getVar("r39").compareTo("00") !=0 && WMLBrowser.getVar("r39").compareTo("09") !=0 && 
				WMLBrowser.getVar("r39").compareTo("11") !=0) {
					WMLBrowser.setVar("iResultMAC", "");
			}

			com.renmevik.wmlsjava.Console.printLn ("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] "+"vSTARTREVERSAL=["+WMLBrowser.getVar("vSTARTREVERSAL")+"]");
			// Outside the reversal flow, a failure arms alarm 4 to open fwReversal.wml#mainCard 15
			// seconds from now; clearReversal disarms it.
			if (WMLBrowser.getVar("vSTARTREVERSAL").compareTo("1") != 0) {

				com.renmevik.wmlsjava.Console.printLn ("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] "+"reversaAutomatica_sendIso1=["+WMLBrowser.getVar("reversaAutomatica")+"]");
				WMLBrowser.setVar("reversaAutomatica", "1");
				WMLBrowser.setEnv("VWAL4", com.renmevik.wmlsjava.System.seconds2Datetime(com.renmevik.wmlsjava.System.currentTimeSecs() + 15));
				WMLBrowser.setEnv("VWALURL4", "$(P)fwReversal.wml#mainCard");
				WMLBrowser.setEnv("VWENAL4","1");
			}

			com.renmevik.wmlsjava.Console.printLn ("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] "+"reversaAutomatica)sendIso2=["+WMLBrowser.getVar("reversaAutomatica")+"]");
			WMLBrowser.setVar("ISOStep", sISOStep);
			
			// The error card reads vErrISO and vErrISOStep.
			if (pbStopOnError) {
				com.renmevik.wmlsjava.Console.printLn ("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] "+"SEND ISO=["+"ERRO HOST"+"]");
				WMLBrowser.setVar("vErrISO", iResult);
				WMLBrowser.setVar("vErrISOStep", sISOStep);

				WMLBrowser.go("$PUER");
				Lang.abort("");
			} 
		} 
	} 
		// Reached on every path that returns, for all transaction types.
		WMLBrowser.setVar("vNumIntentos", "0");
		WMLBrowser.setVar("vTipoHost", "1");
	return iResult;
}

/**
 * Turns a brand's configuration byte into eight ";"-separated flags, highest bit first. The byte
 * is the value stored under sRid in WAIDProdAID; a value "A5" (165) gives "1;0;1;0;0;1;0;1".
 */
static String identificaValActivo(String sRid) {
	String sResposta = WMLBrowser.getVarFromStr(WMLBrowser.getVar("WAIDProdAID"), sRid);
	com.renmevik.wmlsjava.Console.printLn ("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] "+">>> AID CONFIG=["+sResposta+"]");
	
	int iByte = ISO.hexToInt(sResposta, true);
	String sByte0 = (bit(1, iByte) ? "1" : "0");
	String sByte1 = (bit(2, iByte) ? "1" : "0");
	String sByte2 = (bit(4, iByte) ? "1" : "0");
	String sByte3 = (bit(8, iByte) ? "1" : "0");
	String sByte4 = (bit(16, iByte) ? "1" : "0");
	String sByte5 = (bit(32, iByte) ? "1" : "0");
	String sByte6 = (bit(64, iByte) ? "1" : "0");
	String sByte7 = (bit(128, iByte) ? "1" : "0");
	// Element index 0 is bit 128 and index 7 is bit 1, which is how callers number their action
	// columns.
	sResposta = sByte7 + ";" + sByte6 + ";" + sByte5 + ";" + sByte4 + ";" + sByte3 + ";" + sByte2 + ";" + sByte1 + ";" + sByte0;
	com.renmevik.wmlsjava.Console.printLn ("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] "+">>> identificaValActivo RET=["+sResposta+"]");
	return sResposta;
}
/**
 * Maps the first six digits of psBinTran to a brand and RID by range, stores the brand in vMarca
 * and returns that brand's flag string from identificaValActivo. Ranges are compared as text,
 * which orders six-digit strings numerically; a shorter input such as "4" sorts below "400000" and
 * falls through.
 */
public static String identificaBin(String psBinTran) {
	String sRid;
	String sMarca;
	String sBinTran = com.renmevik.wmlsjava.String.subString(psBinTran, 0, 6);
	com.renmevik.wmlsjava.Console.printLn ("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] "+"bin tx=[" + sBinTran + "]");
	if ((sBinTran.compareTo("400000") >= 0 && sBinTran.compareTo("499999") <= 0)){ // VISA
		sMarca = "VISA";
		sRid = "A000000003";
	} else if ((sBinTran.compareTo("222100") >= 0 && sBinTran.compareTo("272099") <= 0) || 
			  (sBinTran.compareTo("510000") >= 0 && sBinTran.compareTo("559999") <= 0)) { // MASTERCARD
		sMarca = "MASTERCARD";
		sRid = "A000000004";
	} else if ((sBinTran.compareTo("300000") >= 0 && sBinTran.compareTo("305999") <= 0) || 
			  (sBinTran.compareTo("309000") >= 0 && sBinTran.compareTo("309999") <= 0) || 
			  (sBinTran.compareTo("360000") >= 0 && sBinTran.compareTo("369999") <= 0) || 
			  (sBinTran.compareTo("380000") >= 0 && sBinTran.compareTo("396999") <= 0) || 
			  (sBinTran.compareTo("601100") >= 0 && sBinTran.compareTo("601109") <= 0) || 
			  (sBinTran.compareTo("601120") >= 0 && sBinTran.compareTo("601149") <= 0) || 
			  (sBinTran.compareTo("601174") == 0) || 
			  (sBinTran.compareTo("601177") >= 0 && sBinTran.compareTo("601179") <= 0) || 
			  (sBinTran.compareTo("601186") >= 0 && sBinTran.compareTo("601199") <= 0) || 
			  (sBinTran.compareTo("644000") >= 0 && sBinTran.compareTo("659999") <= 0)) { // DINERS
		sMarca = "DINERS";
		sRid = "A000000152";
	} else if ((sBinTran.compareTo("500000") >= 0 && sBinTran.compareTo("509999") <= 0) || 
			  (sBinTran.compareTo("560000") >= 0 && sBinTran.compareTo("623999") <= 0) || 
			  (sBinTran.compareTo("625000") >= 0 && sBinTran.compareTo("699999") <= 0)) { // MAESTRO
		// The ranges overlap, so their order decides the brand: 601100 and 650000 match DINERS
		// above before this MAESTRO test could match them. MAESTRO shares MASTERCARD's RID.
		sMarca = "MAESTRO";
		sRid = "A000000004";
	} else if ((sBinTran.compareTo("306000") >= 0 && sBinTran.compareTo("308999") <= 0) || 
			  (sBinTran.compareTo("310000") >= 0 && sBinTran.compareTo("352799") <= 0) || 
			  (sBinTran.compareTo("359000") >= 0 && sBinTran.compareTo("359999") <= 0) || 
			  (sBinTran.compareTo("370000") >= 0 && sBinTran.compareTo("379999") <= 0)) { // AMEX
		sMarca = "AMEX";
		sRid = "A000000025";
	} else if ((sBinTran.compareTo("352800") >= 0 && sBinTran.compareTo("358999") <= 0)) { // JCB
		sMarca = "JCB";
		sRid = "A000000065";
	} else if ((sBinTran.compareTo("624000") >= 0 && sBinTran.compareTo("624999") <= 0)) { // UNIONPAY
		sMarca = "UNIONPAY";
		sRid = "A000000333";
	} else {
		// Anything not matched is treated as OTRAS with its own RID.
		sMarca = "OTRAS";
		sRid = "A000000611";
	}
	WMLBrowser.setVar("vMarca", sMarca);
	return identificaValActivo(sRid);
}

/**
 * Returns flag column 0 (bit 128) of the card's brand configuration.
 */
static boolean binIsVisa(String psBin) {
	boolean bBinIsVisa = actionIsEnabledForBrand(psBin, 0);
	com.renmevik.wmlsjava.Console.printLn ("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] "+"Bin is Visa?=[" + com.renmevik.wmlsjava.String.toString(bBinIsVisa) + "]");
	return bBinIsVisa;
}

/**
 * Reads flag column 2 (bit 32). With pbPrChip the argument is already the RID key for WAIDProdAID.
 * Otherwise it is a card number mapped through identificaBin, which also sets vMarca.
 */
static boolean PagoRapidoIsEnabledForBrand(String psAidPan, boolean pbPrChip) {
	String sEntry = pbPrChip ? identificaValActivo(psAidPan) : identificaBin(psAidPan);
	String sIsActionEnabled = com.renmevik.wmlsjava.String.elementAt(sEntry, 2, ";");
	com.renmevik.wmlsjava.Console.printLn ("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] "+"Pago Rapido está habilitado?=[" + sIsActionEnabled + "]");
	return sIsActionEnabled.compareTo("1") == 0;
}

/**
 * Same as actionIsEnabledForBrand; sAction is used only in the log line.
 */
static boolean isEnabledForBrand(String psCardNumber, int iOp, String sAction) {
	boolean bIsEnable = actionIsEnabledForBrand(psCardNumber, iOp);
	com.renmevik.wmlsjava.Console.printLn ("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] "+sAction+" está habilitado?=[" + com.renmevik.wmlsjava.String.toString(bIsEnable) + "]");
	return bIsEnable;
}

/**
 * Returns whether column piActionColumn of the brand's flag string is "1". As a side effect,
 * identificaBin sets vMarca.
 */
static boolean actionIsEnabledForBrand(String psCardBin, int piActionColumn) {
	com.renmevik.wmlsjava.Console.printLn ("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] "+"actionIsEnabledForBrand called, with psCardNumber;piActionColumn : =[" + 
		psCardBin 
		+ ";" + com.renmevik.wmlsjava.String.toString(piActionColumn)
		+ "]");


	return com.renmevik.wmlsjava.String.elementAt(
		identificaBin(psCardBin), piActionColumn, ";"
	).compareTo("1") == 0;
}

// continuaProcessISO delegates to sendISO and then hands off to procISO
	public static void continuaProcessISO() {
		String sendFields;
		String mandatoryFields;
		boolean resp;
	//save reversal
		saveReversal();

		// saveReversal has already stored the request as a reversal, so if sendISO stops the
		// script the record remains for sendReversal or for the automatic-reversal alarm.
		showMsg("TRANSMITIENDO", 0);
		sendFields = WMLBrowser.getVar("vSendFields");
		mandatoryFields = WMLBrowser.getVar("vMandatoryFields");

		// Clears all r61 chunks so that a shorter reply doesn't leave parts of an earlier one for
		// formatDatosPOS.
		setBigVar("r61", "");

	//send ISO
		com.renmevik.wmlsjava.Console.printLn ("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] "+"posserv3 = =["+"call sendISO" + "]");
		com.renmevik.wmlsjava.Console.printLn ("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] "+"vBin is...=["+ WMLBrowser.getVar("vBin") +"]");
		// MAC checking is on, and a failed send stops the script.
		sendISO(sendFields, mandatoryFields, true, false, true);

		String sR39 =  WMLBrowser.getVar("r39");
		resp = (sR39.compareTo("00") != 0 && sR39.compareTo("09") != 0 && sR39.compareTo("11") != 0 );
		// With vBBVA set and function 108, a decline clears the reversal and shows a message with
		// status 14, which ends the script before procISO.
		if (resp) {
			if (WMLBrowser.getVar("vBBVA").compareTo("1")==0) {
				if (Lang.parseInt(WMLBrowser.getVar("vFuncion"))==108) {
					clearReversal();
					showMsg("OPERACION RECHAZADA", 14);
				}
			}
		}
		com.renmevik.wmlsjava.Console.printLn ("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] "+"posserv3 = =["+"sendISO ok" + "]");
		// procISO runs as a new entry point in the same script; the abort ends this call.
		WMLBrowser.go("$(P)posserv3.wsc#procISO()");
		Lang.abort("");
	}

// procISO delegates to validaCampos 
	public static void validaCampos() {
 		// For function types 0 and 3 the reversal is cleared whatever the reply was, and records
 		// are saved only on approval; other types save their records in confirma instead. Then the
 		// reply's first page is shown.
 		int tipoFuncion = Lang.parseInt(WMLBrowser.getVar("vTpFuncion"));
		String sR39 = WMLBrowser.getVar("r39");
 
		if ((tipoFuncion == 0) || (tipoFuncion == 3)) {
			clearReversal();
			if (sR39.compareTo("00") == 0 || sR39.compareTo("09") == 0 || sR39.compareTo("11") == 0) {
				saveVoucherNoFinanceiro();
				saveDetailOper();
			}
		}
		firstPage();
	}

	/**
	 * Handles a key on the reply-list screens. The key comes from vKeyTouch when a touch was
	 * recorded, otherwise from looking up userkey in PKMAP2 followed by PKMAP. Cancel and confirm
	 * keys leave through cancel, confirma or the listaContinua card; arrow keys page through the
	 * lines; any other key redisplays the screen through checkTpFunc.
	 */
	public static void listaPaginada() {
		int count = Lang.parseInt(WMLBrowser.getVar("vCountDadosVisor"));
		String sInputKey;
		String sKey;
		String vKeyPosserv;
		int iTpFunc;
		String sTela;

		com.renmevik.wmlsjava.Console.printLn ("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] >>> listaPaginada vCountDadosVisor=["+WMLBrowser.getVar("vCountDadosVisor")+"]");
		com.renmevik.wmlsjava.Console.printLn ("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] >>> listaPaginada vCurrentPage=["+WMLBrowser.getVar("vCurrentPage")+"]");
		sInputKey = WMLBrowser.getVar("userkey");

		// vKeyTouch is cleared once used so that the same touch isn't read twice.
		vKeyPosserv = WMLBrowser.getVar("vKeyTouch");	
		if	(com.renmevik.wmlsjava.String.isEmpty(vKeyPosserv)) {
			sKey=WMLBrowser.getVarFromStr(WMLBrowser.getVar("PKMAP2") + WMLBrowser.getVar("PKMAP"), sInputKey);
			com.renmevik.wmlsjava.Console.printLn ("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] "+">>> Key pressed posserv=["+com.renmevik.wmlsjava.String.toString(sKey)+"]");
		}
		else {
			sKey = vKeyPosserv;
			com.renmevik.wmlsjava.Console.printLn ("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] "+">>> Key touch used=["+com.renmevik.wmlsjava.String.toString(sKey)+"]");
			WMLBrowser.setVar("vKeyTouch","");
		}

		com.renmevik.wmlsjava.Console.printLn ("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] "+"LINHAS==["+com.renmevik.wmlsjava.String.toString(Lang.parseInt(WMLBrowser.getVar("PWSH")))+"]");
		com.renmevik.wmlsjava.Console.printLn ("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] "+"sInputKey==["+sInputKey+"]");
		com.renmevik.wmlsjava.Console.printLn ("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] "+"sKey     ==["+com.renmevik.wmlsjava.String.toString(sKey)+"]");
		com.renmevik.wmlsjava.Console.printLn ("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] "+"count    ==["+com.renmevik.wmlsjava.String.toString(count)+"]");
		iTpFunc = Lang.parseInt(WMLBrowser.getVar("vTpFuncion"));
		sTela = WMLBrowser.getVar("vTela");
		com.renmevik.wmlsjava.Console.printLn ("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] >>> iTpFunc=["+com.renmevik.wmlsjava.String.toString(iTpFunc)+"]");
		com.renmevik.wmlsjava.Console.printLn ("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] >>> sTela=["+ sTela + "]");

		// On the list screen of types 0 and 3, the cancel key just moves on to the continue
		// screen.
		if (sInputKey.compareTo(WMLBrowser.getVar("VWKCANCEL")) == 0 && sTela.compareTo("lista") == 0 && (iTpFunc == 3 || iTpFunc == 0)) {
			checkTpFunc(); 
		} else if  (((sInputKey.compareTo(WMLBrowser.getVar("VWKCANCEL")) == 0) || (Lang.parseInt(sKey)==117)) && (sTela.compareTo("confirma") == 0 || sTela.compareTo("lista") == 0)){
			// Otherwise, cancel or key 117 on the confirm or list screen goes to cancel().
			WMLBrowser.go("$(P)posserv3.wsc#cancel()");
			Lang.abort("");
		}						
		else if (sInputKey.compareTo(WMLBrowser.getVar("VWKCANCEL")) == 0 && sTela.compareTo("continua") == 0) {
				WMLBrowser.go("$(P)posserv.wml#listaContinua");
				Lang.abort("");
		} else if ((Lang.parseInt(sKey)==118 || Lang.parseInt(sKey)==113) && (sTela.compareTo("confirma") == 0 || sTela.compareTo("continua") == 0 || sTela.compareTo("lista") == 0)){
			// Keys 118 and 113 confirm on any of the three screens.
			WMLBrowser.go("$(P)posserv3.wsc#confirma()");
			Lang.abort("");
		} else {
			// With PVERFM MOVE2500, key 114 goes back and 115 goes forward; on other terminals the
			// two keys are swapped.
			if (WMLBrowser.getVar("PVERFM").compareTo("MOVE2500") == 0) {
				if (Lang.parseInt(sKey)==114) {
					// With a single line, checkTpFunc ends the script, so previousPage is not
					// reached.
					if (count ==1) {
						checkTpFunc();
					}

					previousPage();
					Lang.abort("");
				}
				else if (Lang.parseInt(sKey)==115 && sTela.compareTo("lista") == 0) {
					nextPage();	
				}
				else if (Lang.parseInt(sKey)==115 && sTela.compareTo("lista") != 0) {
					checkTpFunc();
				}

			} else if (Lang.parseInt(sKey)==115) {
				if (count ==1) {
					checkTpFunc();
				}

				previousPage();
				Lang.abort("");
			} 
			else if (Lang.parseInt(sKey)==114 && sTela.compareTo("lista") == 0) {
				nextPage();	
			}
			else if (Lang.parseInt(sKey)==114 && sTela.compareTo("lista") != 0) {
				checkTpFunc();
			}
			else {
				// Unknown keys just redisplay the current screen.
				com.renmevik.wmlsjava.Console.printLn ("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] >>> key posserv not found=[" + "]");
				checkTpFunc();
			}
		} 
	}

	/**
	 * vCurrentPage is the 1-based index of the first line shown, and it moves in steps of four.
	 * With 10 lines it goes from 1 to 5 (10/1 is at least 4), then from 5 to 9 (9 is within 10),
	 * and at 9 it stays, because 9 + 1 equals the count.
	 */
	public static void nextPage() {
		int iCurrentPage = Lang.parseInt(WMLBrowser.getVar("vCurrentPage"));
		int tipoFuncion = Lang.parseInt(WMLBrowser.getVar("vTpFuncion"));

		if (iCurrentPage + 1 == Lang.parseInt(WMLBrowser.getVar("vCountDadosVisor"))) {
			checkTpFunc();
		} else if ((Lang.parseInt(WMLBrowser.getVar("vCountDadosVisor")) / iCurrentPage) >= 4) {
			iCurrentPage = iCurrentPage + 4;
			WMLBrowser.setVar("vCurrentPage", iCurrentPage);
			setPage(iCurrentPage);
			checkTpFunc();
		} else {
			// Near the end, the page advances only when a full step still fits: with 7 lines, 5 +
			// 4 exceeds 7, so page 5 stays.
			if (iCurrentPage + 4 <= Lang.parseInt(WMLBrowser.getVar("vCountDadosVisor"))) {
				iCurrentPage += 4;
				WMLBrowser.setVar("vCurrentPage", iCurrentPage);
				setPage(iCurrentPage);
			}
			checkTpFunc();
		}
	}

	/**
	 * Steps back four lines and redisplays; on the first page it only redisplays through
	 * checkTpFunc.
	 */
	public static void previousPage() {
		int iCurrentPage = Lang.parseInt(WMLBrowser.getVar("vCurrentPage"));

		if (iCurrentPage > 1) {
			iCurrentPage = iCurrentPage - 4;
			WMLBrowser.setVar("vCurrentPage", iCurrentPage);
			setPage(iCurrentPage);
			showPage();
		}
		else {
			com.renmevik.wmlsjava.Console.printLn ("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] >>> teste listapaginada=[5]");
			checkTpFunc();
		}
	}	

	public static void firstPage() {
		WMLBrowser.setVar("vCurrentPage", 1);
		setPage(1);
		showPage();
	}	
	
/**
 * Called on timeout. Confirm-type functions 1, 2, 4 and 5 cancel; other types rerun listaPaginada,
 * which reads the current userkey.
 */
public static void checkTimer() {

	int sTpFunc = Lang.parseInt(WMLBrowser.getVar("vTpFuncion"));

	if ((sTpFunc == 1) || (sTpFunc == 2) || ( sTpFunc == 4) || (sTpFunc == 5)) {
		cancel();
	}
	else {
		listaPaginada();
	}		

}	
	
	/**
	 * Copies up to four lines, starting at piLinha, from vDadosVisorLinhaN into vDadosVisor1 to 4.
	 * The slots are cleared first so that a short last page shows blanks.
	 */
	static void setPage(int piLinha) {
		int i; 
		for (i = 1; i <= 4; i++) {
			WMLBrowser.setVar("vDadosVisor"+com.renmevik.wmlsjava.String.toString(i), "");
		}	

		int count = Lang.parseInt(WMLBrowser.getVar("vCountDadosVisor"));
		int iLinhas = 0;

		for (i=piLinha; i <= count; i++){
			iLinhas++;
			WMLBrowser.setVar("vDadosVisor"+com.renmevik.wmlsjava.String.toString(iLinhas), WMLBrowser.getVar("vDadosVisorLinha"+com.renmevik.wmlsjava.String.toString(i)));
			
			if (iLinhas == 4) {
				break;
			}
		}
		WMLBrowser.setVar("vLinhas", "");
		// With more than four lines, vLinhas gets enough newlines to fill the screen height PWSH
		// minus two, and the "-MAS DATOS-" marker is set. PWSH 8 with 3 lines shown gives 3
		// newlines.
		if  (count > 4) {
			iLinhas = Lang.parseInt(WMLBrowser.getVar("PWSH")) - 2 - iLinhas;
			String sLinhas = com.renmevik.wmlsjava.String.padLeft("","\n",iLinhas);
			WMLBrowser.setVar("vLinhas", sLinhas);
			sLinhas = "-MAS DATOS-";
			WMLBrowser.setVar("vLinhaMasDatos", sLinhas);
		}	
	}

	/**
	 * A reply with a single line skips paging. The abort ends the script if the branch that was
	 * called returned.
	 */
	static void showPage() {
		if (Lang.parseInt(WMLBrowser.getVar("vCountDadosVisor")) == 1) {
			checkTpFunc();
		} else {			
			listaPaginada();
		}
		Lang.abort("");
	}	
	
	/**
	 * Chooses the final screen by function type and always ends the script. Types 1, 2, 4 and 5
	 * get the confirm screen with a yes/no menu, and types 0 and 3 get the continue screen.
	 */
	static void checkTpFunc() {
		int tipoFuncion = Lang.parseInt(WMLBrowser.getVar("vTpFuncion"));
		int i;
		int iLinhas = 0;

		for (i = 1; i <= 4; i++) {
			if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("vDadosVisor"+com.renmevik.wmlsjava.String.toString(i)))) {
				iLinhas++;
			}
		}	
		
		// Blank lines fill the screen: PWSH minus the filled display slots minus two.
		iLinhas = Lang.parseInt(WMLBrowser.getVar("PWSH")) - iLinhas - 2;
		WMLBrowser.setVar("vLinhas", com.renmevik.wmlsjava.String.padLeft("","\n",iLinhas));
		if ((tipoFuncion == 1) || (tipoFuncion == 2) || ( tipoFuncion == 4) || (tipoFuncion == 5)) {
			// 14 is the length of "SI[ENT]" plus "NO[CAN]", so the spaces push NO[CAN] to the
			// right edge of a line PWSW wide; width 20 gives 6 spaces.
			WMLBrowser.setVar("vMENUPS", "SI[ENT]"
				+ com.renmevik.wmlsjava.String.padLeft("", " ", Lang.parseInt(WMLBrowser.getVar("PWSW")) - 14)
				+ "NO[CAN]");
			WMLBrowser.go("$(P)posserv.wml#listaConfirma");
				
			
		} else if (tipoFuncion == 0 || tipoFuncion == 3) {
			WMLBrowser.setVar("vLinhaContinuar", "CONTINUAR[ENT]");
			WMLBrowser.go("$(P)posserv.wml#listaContinua");
		}

		// Other types reach this point without any jump.
		Lang.abort("");
	}
	/**
	 * For types 0 and 3, the ticket number is taken into WAReferenciaSend unless the timer caused
	 * the cancel. Other types undo the exchange with sendReversal, which also sends the queued
	 * advices and tips. Then it goes to the idle card.
	 */
	public static void cancel() {
		int tipoFuncion = Lang.parseInt(WMLBrowser.getVar("vTpFuncion"));
		String sR39 =  WMLBrowser.getVar("r39");

	//Send reversal
		if (tipoFuncion == 0 || tipoFuncion == 3) {
			if (WMLBrowser.getVar("vTimer").compareTo("1") != 0) {
				WMLBrowser.setEnv("WAReferenciaSend", getTicket());
			}
		} else {
			sendReversal();
		}

		WMLBrowser.go("$(PUIDLE)");

		Lang.abort("");
	}

	public static void confirma() {
 		int tipoFuncion = Lang.parseInt(WMLBrowser.getVar("vTpFuncion"));
		String sR39 =  WMLBrowser.getVar("r39");
	
		com.renmevik.wmlsjava.Console.printLn ("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] tipo funcao=["+com.renmevik.wmlsjava.String.toString(tipoFuncion)+"]");

		// Types 0 and 3 already saved their records in validaCampos, so they go straight on.
		if (tipoFuncion == 0 || tipoFuncion == 3) {
		}
		else {
			// Service type T takes the ticket number and advances WAReferencia; other services
			// drop the pending reversal instead.
			if (WMLBrowser.getVar("vTipoServ").compareTo("T") == 0) {
				WMLBrowser.setEnv("WAReferenciaSend", getTicket());
				getNext("WAReferencia", 4);
				
			} else {
				clearReversal();
			}

			if (sR39.compareTo("00") == 0 || sR39.compareTo("09") == 0 || sR39.compareTo("11") == 0) {
				saveVoucherNoFinanceiro();
				saveDetailOper();
			}
		}
			// Continues in posserv4's continuaProcessISO; the abort ends this run.
			WMLBrowser.go("$(P)posserv4.wsc#continuaProcessISO");
			Lang.abort("");
	}

	/**
	 * Stores the first four of the print chunks that setBigVar writes.
	 */
	public static void saveVoucherNoFinanceiro() 
	{
		String sDadosImpre  = WMLBrowser.getVar("vDadosImpre");
		String sDadosImpre_1 = WMLBrowser.getVar("vDadosImpre1");
		String sDadosImpre_2 = WMLBrowser.getVar("vDadosImpre2");
		String sDadosImpre_3 = WMLBrowser.getVar("vDadosImpre3");
		String sComercio = WMLBrowser.getVar("WAComercio");
		String sReferenciaSend = WMLBrowser.getVar("WAReferenciaSend");

		int iRs =  RecordStore.openStore("dbPosSinTarjetas", true);
		if (isvalid(iRs)){
			// The record is ';'-separated name=value pairs keyed by WAComercio and
			// WAReferenciaSend. The chunk names gain an underscore (vDadosImpre_1 to _3), unlike
			// the source variables.
			RecordStore.addRecord(iRs, "WAComercio=" + sComercio + ";" +
									   "WAReferenciaSend=" + sReferenciaSend  + ";" +
			                           "vDadosImpre=" + sDadosImpre + ";" +
									   "vDadosImpre_1="+sDadosImpre_1 +";" +
									   "vDadosImpre_2="+sDadosImpre_2 +";" +
									   "vDadosImpre_3="+sDadosImpre_3 
									   );
			RecordStore.closeStore(iRs);
		}	
	}
	
	/**
	 * Writes one detail line to dbDetailPos, keyed by WAReferenciaSend with "&" between the pairs.
	 * justifica7Strings builds the line from date, time, company, service type, function and card
	 * or reference fields.
	 */
	public static void saveDetailOper() 
	{
		String sR12 = WMLBrowser.getVar("r12");
		String sR13 = WMLBrowser.getVar("r13");
		
		// r13 and r12 are joined behind "20" to form the string that formatDate slices.
		String sDateTime = "20" + sR13 + sR12;
		
		String sDate = formatDate((sDateTime), "MMDD");
		String sTime = formatDate(sDateTime, "HHMM");
		// formatDate "HHMM" returns "hh:mm"; taking characters 0-1 and 3-4 drops the colon.
		sTime = com.renmevik.wmlsjava.String.subString(sTime,0,2) + com.renmevik.wmlsjava.String.subString(sTime,3,2);

		String sEmp = WMLBrowser.getVar("vEmpresa");
		// vFuncion contributes three characters starting at position 1.
		String sFunc = com.renmevik.wmlsjava.String.subString(WMLBrowser.getVar("vFuncion"),1,3);
		String sTipo = WMLBrowser.getVar("vTipoServ");
		String sCam1;
		String sCam2 = "";
		
		// With a card, only the last four digits before "=" are shown, behind a mask. Without a
		// card, a vCampo1 of up to 8 characters is padded to 8 and vCampo2 to 10; a longer vCampo1
		// is padded to 19 on its own.
		if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("vTarjetaCampoPos"))){
			sCam1 = com.renmevik.wmlsjava.String.elementAt((WMLBrowser.getVar("vTarjetaCampoPos")), 0, "=");
			sCam1 = com.renmevik.wmlsjava.String.subString(sCam1, com.renmevik.wmlsjava.String.length(sCam1)-4, 4);
			sCam1 = "  ************" + sCam1;
		}
		else {
	        String sCampo1 = WMLBrowser.getVar("vCampo1");
		    if (com.renmevik.wmlsjava.String.length(sCampo1)<=8) {
				sCam1 = com.renmevik.wmlsjava.String.padRight(sCampo1, " ", 8);
				sCam2 = com.renmevik.wmlsjava.String.padRight(WMLBrowser.getVar("vCampo2"), " ", 10);
			} else {
				sCam1 = com.renmevik.wmlsjava.String.padRight(sCampo1, " ", 19);
		}
		}
		String sReg = justifica7Strings(sDate, sTime, sEmp, sTipo, sFunc, sCam1, sCam2 );
		int iRs =  RecordStore.openStore("dbDetailPos", true);
		if (isvalid(iRs)){
			RecordStore.addRecord(iRs, "WAReferenciaSend=" + WMLBrowser.getVar("WAReferenciaSend") + "&" + 
                           "REGISTRO=" + sReg );
			RecordStore.closeStore(iRs);
		}	
	}
	
	
	/**
	 * Entry point reached from continuaProcessISO after the reply arrives. It adjusts the function
	 * type and the reference, parses the subfields of r62 and fills the display lines from r61
	 * through formatDatosPOS. Then validaCampos shows the first page, which ends the script.
	 */
	public static void procISO() {
		String sR39 =  WMLBrowser.getVar("r39");

		com.renmevik.wmlsjava.Console.printLn("===procISO step 1" + WMLBrowser.getVar("vTipoTrx") + "===\n\n");

		WMLBrowser.setVar("vUpdateComercio", "1");

		// A declined reply forces type 0, so the list ends on the continue screen.
		if (sR39.compareTo("00") != 0 && sR39.compareTo("09") != 0 && sR39.compareTo("11") != 0 ) {
			WMLBrowser.setVar("vTpFuncion", "0");
		} else {
			// Approved T-service exchanges of types 0 and 3 take the ticket and advance
			// WAReferencia here; other types do this later in confirma.
			if (WMLBrowser.getVar("vTipoServ").compareTo("T") == 0) {
					int tipoFuncion = Lang.parseInt(WMLBrowser.getVar("vTpFuncion"));
				if (tipoFuncion == 0 || tipoFuncion == 3) {
					WMLBrowser.setEnv("WAReferenciaSend", getTicket());
					getNext("WAReferencia", 4);	
				}
			} 
		}

		// vAmount is rebuilt from the reply's r4, so "000000012345" becomes "123.45".
		if (WMLBrowser.getVar("vFlagCobrTCC").compareTo("1") == 0) {

				WMLBrowser.setVar("vAmount", formatImporte(WMLBrowser.getVar("r4")));
			
		}

		WMLBrowser.setVar("vLoadTables", "S");

	// reservado 62
	
		parseSubField("62", WMLBrowser.getVar("r62"));
		
		// parseSubField above has filled r62s01 and r62s02; a non-empty host message gets two line
		// breaks appended.
		String sR62s01 = WMLBrowser.getVar("r62s01");
		String sR62s02 = WMLBrowser.getVar("r62s02");
		if (!com.renmevik.wmlsjava.String.isEmpty(sR62s01)) {
			sR62s01 = sR62s01 + "\n\n";
		}
		WMLBrowser.setVar("vMsgHost", sR62s01);
		WMLBrowser.setVar("vMsgPremio", sR62s02);
		getBigVar("r61");

		formatDatosPOS();

		validaCampos();
	}
	
	/**
	 * Splits the hex r61 reply into sections separated by "21". The first section holds display
	 * lines separated by "40", the second holds the print text, and the rest is kept as
	 * vDadosResol. Display lines go to vDadosVisorLinha1..N, with their count in vCountDadosVisor.
	 */
	static void formatDatosPOS() {
	
	String sDados 		= getBigVar("r61");
	String sDadosVisor 	= "";
	int countDadosVisor = 0; 
	com.renmevik.wmlsjava.Console.printLn("sDados=" + sDados);

	sDadosVisor 	= getSubStringPosServ(sDados, "21");
	// Skips the section plus its two-digit separator.
	sDados 				= com.renmevik.wmlsjava.String.subString(sDados, com.renmevik.wmlsjava.String.length(sDadosVisor) + 2, com.renmevik.wmlsjava.String.length(sDados));
		
	// For example, the section "4142404344" yields the lines "AB" and "CD" and a count of 2.
	while (com.renmevik.wmlsjava.String.length(sDadosVisor) > 0) {
		countDadosVisor++;
		String sDadosVisorLinha = getSubStringPosServ(sDadosVisor, "40");
		sDadosVisor = com.renmevik.wmlsjava.String.subString(sDadosVisor, com.renmevik.wmlsjava.String.length(sDadosVisorLinha)+2, com.renmevik.wmlsjava.String.length(sDadosVisor));

		WMLBrowser.setVar("vDadosVisorLinha"+ com.renmevik.wmlsjava.String.toString(countDadosVisor), ISO.hexToChar(sDadosVisorLinha));

			}
	WMLBrowser.setVar("vCountDadosVisor", com.renmevik.wmlsjava.String.toString(countDadosVisor));

	// The next section, up to the following "21", loses its first two hex digits before it is
	// stored with setBigVar.
	String sDadosImpre = com.renmevik.wmlsjava.String.subString(getSubStringPosServ(sDados, "21"),2,com.renmevik.wmlsjava.String.length(getSubStringPosServ(sDados, "21"))-2);

	// POS data printing
	setBigVar("vDadosImpre", sDadosImpre);
	com.renmevik.wmlsjava.Console.printLn ("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] posserv3 sDadosImpre==["+sDadosImpre+"]");

	sDados = com.renmevik.wmlsjava.String.subString(sDados, com.renmevik.wmlsjava.String.length(sDadosImpre)+2, com.renmevik.wmlsjava.String.length(sDados));

	String sDadosResol = getSubStringPosServ(sDados, "21");
	// vDadosResol keeps everything left after the print text; sDadosResol, the part up to the next
	// separator, is only logged.
	WMLBrowser.setVar("vDadosResol", sDados);
	com.renmevik.wmlsjava.Console.printLn ("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] posserv3 sDados Resolutor==["+sDados+"]");
	com.renmevik.wmlsjava.Console.printLn ("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] posserv3 sDados 2 Resolutor==["+sDadosResol+"]");
	// For vBBVA with function 108, the trailing part is decoded to text and replaces the display:
	// a 29-character name, the points starting at position 29, and their value divided by 33.0.
	if (WMLBrowser.getVar("vBBVA").compareTo("1")==0) {
		if (Lang.parseInt(WMLBrowser.getVar("vFuncion"))==108) {
			
sDados = Lang.hexToChar(sDados);
String sSoles = "";
double fSoles = 0;
			if (isvalid(sDados )){
				
				// Points text "1,000" becomes 1000, and dividing by 33.0 gives about 30.303; the
				// next step cuts that to "30.30" before formatCurrency.
				fSoles = Lang.parseFloat( com.renmevik.wmlsjava.String.replace(com.renmevik.wmlsjava.String.subString(sDados,29,39), ",", ""))/33.0;
				
				sSoles = com.renmevik.wmlsjava.String.trim(com.renmevik.wmlsjava.String.toString(fSoles));
				sSoles = com.renmevik.wmlsjava.String.formatCurrency(com.renmevik.wmlsjava.String.subString(sSoles, 0, Lang.parseInt( com.renmevik.wmlsjava.String.find(sSoles, ".")) + 3), false);;

				WMLBrowser.setVar("vDadosVisorLinha1", "BIENVENIDO");
				WMLBrowser.setVar("vDadosVisorLinha2", com.renmevik.wmlsjava.String.trim(com.renmevik.wmlsjava.String.subString(sDados, 0, 29)));    
				WMLBrowser.setVar("vDadosVisorLinha3", "PTOS DISP: " + com.renmevik.wmlsjava.String.trim(com.renmevik.wmlsjava.String.subString(sDados, 29, 39)));
				WMLBrowser.setVar("vDadosVisorLinha4", sSoles+" SOLES");
				WMLBrowser.setVar("vCountDadosVisor", "4");
			}

		}
	}

	}	

	/**
	 * Collects two-character pairs from the start of vValue until a pair equals vParam or the text
	 * ends. Pairs are aligned at even offsets, so a separator that straddles two pairs isn't
	 * found. An empty result returns vParam itself, so input "21..." with "21" gives "21".
	 */
	static String getSubStringPosServ(String vValue, String vParam) {
		boolean b = true;
		String sValueOut = "";
		String sValueIn = vValue;
		int iPos = 0;

		while (b) {
			String sChar = com.renmevik.wmlsjava.String.subString(sValueIn, iPos, 2);
			if (com.renmevik.wmlsjava.String.isEmpty(sChar) || sChar.compareTo(vParam) == 0) { 
				b = false;
			}		
			else {
				if (sChar.compareTo(vParam) != 0) {
					sValueOut = sValueOut + sChar;
					iPos += 2;
				}	
			}
		}
		if (com.renmevik.wmlsjava.String.isEmpty(sValueOut)) {
			sValueOut = vParam;
		}
		
		return sValueOut;
	}

/**
 * Strips leading zeros and puts a dot before the last two digits, so "000000012345" gives
 * "123.45".
 */
static String formatImporte(String pValue) {
	int iTam = com.renmevik.wmlsjava.String.length(pValue);
	String sValue;
	int iPos = 0;
	for (int index = 0; index < iTam && com.renmevik.wmlsjava.String.charAt(pValue, index).compareTo("0") == 0; index++) {
		iPos++;
	}
	sValue = com.renmevik.wmlsjava.String.subString(pValue, iPos, iTam);
	return com.renmevik.wmlsjava.String.subString(sValue, 0, com.renmevik.wmlsjava.String.length(sValue) - 2) + "." + 
		com.renmevik.wmlsjava.String.subString(sValue, com.renmevik.wmlsjava.String.length(sValue) - 2, 2);				
}
}
