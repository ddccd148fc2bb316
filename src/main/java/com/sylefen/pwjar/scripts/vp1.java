/*
 * Handles the terminal's idle events and maps each key to a screen or script. It also displays
 * messages and sets up QR payments with their retries. eventoIdle reads the pending event from
 * browser variables, may redirect for model setup, clear mode or version mismatch, and passes a
 * key's mapped function code to goKey. Messages are read from the "func" record store through
 * getMsg, findFuncRecord and findRecord, then shown by showMsg, whose flag bits add a beep, a wait
 * or a return to idle. Shared state lives only in browser variables and environment entries, and
 * navigation calls are paired with Lang.abort("").
 */
package com.sylefen.pwjar.scripts;

import com.renmevik.wmlsjava.Console;
import com.renmevik.wmlsjava.Dialogs;
import com.renmevik.wmlsjava.ISO;
import com.renmevik.wmlsjava.Lang;
import com.renmevik.wmlsjava.Printer;
import com.renmevik.wmlsjava.RecordStore;
import com.renmevik.wmlsjava.WMLBrowser;
import com.renmevik.wmlsjava.Wmls2Java;

/**
 * All members are static and the class declares no fields, so calls between methods pass state
 * only through arguments and browser variables or environment entries.
 */
public class vp1 extends Wmls2Java {
	// bit(): helper to test a bit mask.
	static boolean bit(int piBit, int piValor) {
		// Every bit of piBit must be set for a true result, so bit(12, 4) is false because 4 & 12
		// is 4, not 12.
		return (piValor & piBit) == piBit;
	}

	// getBit(): returns "1" or "0" depending on whether the bit is set.
	static String getBit(int piBit, int piValor) {
		return bit(piBit, piValor) ? "1" : "0";
	}

	// showMsg(): main display routine. Shows a message on screen, optionally
	// stores it as the last message, optionally beeps and optionally waits.
	// Flags (bitmap): 1-store as last message; 2-beep; 4-auto turn to idle;
	// 8-wait; 16-left aligned
	static void showMsg(String psMsg, int piStatus) {
		// Alignment is reset on each call, so a left alignment chosen by flag 16 in an earlier
		// call does not carry over.
		Dialogs.setAlignment("center");
		if(bit(16, piStatus)) {
			Dialogs.setAlignment("left");
		}
		if(bit(1, piStatus)) {
			WMLBrowser.setVar("vLastMsg", psMsg);
		}
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] SHOW MSG=[" + psMsg + "]");
		// On Android with vError set to "1", the text is handed to the reprobada card instead of a
		// dialog, and vError is cleared before navigating so a later call does not take this
		// branch again.
		if(WMLBrowser.getVar("ISANDROID").compareTo("1") == 0 && WMLBrowser.getVar("vError").compareTo("1") == 0) {
			WMLBrowser.setVar("vMensajeError", psMsg);
			WMLBrowser.setVar("vError", "0");
			WMLBrowser.go("$(P)Tx.wml#reprobada");
			Lang.abort("");
		}
		else if(Lang.parseInt(WMLBrowser.getVar("vCierreObserver")) < 1) {
			Dialogs.show("\n" + psMsg);
		}
		if(bit(2, piStatus)) {
			WMLBrowser.beep("long", 1);
		}
		if(bit(8, piStatus)) {
			// Passing zero for both arguments makes wait start from the current tick count and use
			// the PTMR delay.
			wait(0, 0);
		}
		// The idle bit is tested last, so flags 14 (2+4+8) beep, then wait PTMR, then navigate to
		// PUIDLE.
		if(bit(4, piStatus)) {
			WMLBrowser.go("$(PUIDLE)");
			Lang.abort("");
		}
	}

	// showMsgDb(): reads a message from the func database and shows it.
	// piMsgId = id from the message (100 base)
	// psReplace = string to replace the XX marker that may be in the message
	// piStatus = a bit combination expressing flags to take in consideration
	// on presenting the message which are: bit 1 = store as last message;
	// bit 2 = play a sound
	// bit 4 = turn idle
	// bit 8 = wait before advancing
	// bit 16 = left aligned
	static void showMsgDb(int piMsgId, String psReplace, int piStatus) {
		String sMsg;
		sMsg = getMsg(piMsgId, psReplace);
		showMsg(sMsg, piStatus);
	}

	/**
	 * The id is split into a view and a key, so 11 looks up view "0" with key "11" and 1234 looks
	 * up view "12" with key "34". The message is the element at index 2 of the ';'-separated
	 * record.
	 */
	static String getMsg(int piMsgId, String psReplace) {
		int iPos, iId;
		String sMsg;

		// a negative id returns psReplace itself
		if(piMsgId < 0) {
			return psReplace;
		}
		else {
			iPos = piMsgId / 100;
			iId = piMsgId % 100;
			sMsg = com.renmevik.wmlsjava.String.elementAt(findFuncRecord(com.renmevik.wmlsjava.String.toString(iPos), "", iId, 2), 2, ";");
			// Every "XX" marker is replaced only when a replacement is supplied, so an empty
			// psReplace leaves markers in the text.
			if(psReplace.compareTo("") != 0) {
				sMsg = com.renmevik.wmlsjava.String.replace(sMsg, "XX", psReplace);
			}
			// A missing record or an empty element yields an empty string, which is replaced by a
			// fixed placeholder so the screen never shows a blank message.
			if(sMsg.compareTo("") == 0) {
				sMsg = "PROCESANDO..";
			}
			// The pattern is a backslash followed by n, so stored messages encode line breaks as
			// those two characters and they become real newlines here.
			sMsg = com.renmevik.wmlsjava.String.replace(sMsg, "\\n", "\n");
			return sMsg;
		}
	}

	// findRecord(): opens a database, finds a record and closes.
	// retrieves a record from a view (a list of fields from the database) with
	// a specific key and returns the record retrieved.
	// if the record does not exist, it returns a void string
	static String findRecord(String psDbName, String psView, String psKey, int piKeyPos, boolean pbOrdered) {
		int iRs, iId;
		String sRec;
		// The store is closed whenever its handle is valid, even when the view is empty or the key
		// is not found. An invalid handle, a view of zero rows or a missing key all give an empty
		// string.
		iRs = RecordStore.openStore(psDbName, false);
		sRec = "";
		if(isvalid(iRs)) {
			if(RecordStore.setView(iRs, psView, 0, ";") > 0) {
				iId = RecordStore.findRecord(iRs, psKey, piKeyPos, ";", pbOrdered);
				if(isvalid(iId)) {
					sRec = RecordStore.getRecord(iRs, iId);
				}
			}
			RecordStore.closeStore(iRs);
		}
		return sRec;
	}

	/**
	 * The key is the prefix plus piKey left-padded with zeros to piViewSize characters, so piKey 5
	 * with size 2 becomes "05". It is searched at field position 1 of the view with the ordered
	 * flag set.
	 */
	static String findFuncRecord(String psView, String psKeyPrefix, int piKey, int piViewSize) {
		return findRecord("func", psView, psKeyPrefix + com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(piKey), "0", piViewSize), 1,
				true);
	}

	public static void showMsgHost(String psErrorCode, int piStatus) {
		showMsg(getHostErrorMsg(psErrorCode), piStatus);
	}

	/**
	 * The code is parsed to an integer and padded back to two digits in view "H", so "5" and "05"
	 * find the same record. Unlike getMsg, no placeholder replaces an empty result.
	 */
	public static String getHostErrorMsg(String psErrorCode) {
		int iErrorCode;
		String sMsg;
		iErrorCode = Lang.parseInt(psErrorCode);
		sMsg = com.renmevik.wmlsjava.String.elementAt(findFuncRecord("H", "", iErrorCode, 2), 2, ";");
		return sMsg;
	}

	// wait(): waits a certain amount of time on screen
	static void wait(int piBeginTicks, int piDelay) {
		int lastTimer;
		// The deadline is the start tick, or the current tick when piBeginTicks is 0 or less, plus
		// the delay times 50. A delay of 0 or less falls back to PTMR, so piDelay 800 means 40000
		// ticks past now. The loop below busy-polls currentTicks until the deadline passes.
		lastTimer = (piBeginTicks > 0 ? piBeginTicks : com.renmevik.wmlsjava.System.currentTicks()) + (piDelay <= 0 ? Lang.parseInt(WMLBrowser.getVar("PTMR")) : piDelay) * 50;
		while(lastTimer > com.renmevik.wmlsjava.System.currentTicks()) {
		
		}
	}

	public static void clearReversal() {
		// When the rsRev store cannot be deleted, message 11 from view "0" is shown with flags 14,
		// which beep, wait and then head to idle.
		if(!isvalid(RecordStore.deleteStore("rsRev"))) {
			showMsgDb(11, "", 14);
		}
		WMLBrowser.setEnv("WAReversalID", "");
		WMLBrowser.setEnv("VWALURL4", "");
		WMLBrowser.setEnv("VWENAL4", "0");
	}

	/*
	 *------- QR --------- *
	 */
	// calculates the crc16
	static String crc16(String psDividend) {
		int iCRC, iData, iDivisor, i, j;
		// After this conversion each source byte is two hex characters, which is why the loop
		// below steps by 2.
		psDividend = ISO.charToHex(psDividend);
		iCRC = 0xffff;
		iDivisor = 0x1021;
		for(i = 0; i < com.renmevik.wmlsjava.String.length(psDividend); i += 2) {
			// Each byte is moved into the high half of the 16-bit register before being XORed in.
			iData = ISO.hexToInt(com.renmevik.wmlsjava.String.subString(psDividend, i, 2), true) << 8;
			iCRC = (iCRC ^ iData) & 0xffff;
			for(j = 0; j < 8; j++) {
				// The register is shifted left and XORed with the polynomial 0x1021 when bit 15
				// was set. Bits above 16 may build up, but only bit 15 is tested and the masks
				// drop the rest.
				if(bit(0x8000, iCRC)) {
					iCRC = (iCRC << 1) ^ iDivisor;
				}
				else {
					iCRC = (iCRC << 1);
				}
			}
		}
		// The masked register is left-padded to eight hex characters and the last four are kept,
		// so a CRC of 0x1A2B ends as four digits matching 1A2B.
		return com.renmevik.wmlsjava.String.subString(com.renmevik.wmlsjava.String.padLeft(ISO.intToHex((iCRC & 0xffff), true), "0", 8), 4, 4);
	}

	// qrFld(): formats a QR field as id, two-digit length and value
	static String qrFld(String psId, String psVal) {
		// The length is that of psVal, padded to two digits, so qrFld("54", "10.50") gives
		// "540510.50".
		return psId + com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(com.renmevik.wmlsjava.String.length(psVal)), "0", 2) + psVal;
	}

	// genQr(): generates the qr string
	static String genQr() {
		String sTagsQr, sMerAcc, sQr, sValorComPonto;
		sValorComPonto = WMLBrowser.getVar("vAmountp");
		sTagsQr = WMLBrowser.getVar("WTAGSQR");
		// Element 3 of the ';'-separated WTAGSQR list is wrapped as sub-field 00 and later nested
		// inside field 26. Elements 0 to 2 become fields 00 to 02.
		sMerAcc = qrFld("00", com.renmevik.wmlsjava.String.elementAt(sTagsQr, 3, ";"));
		sQr = qrFld("00", com.renmevik.wmlsjava.String.elementAt(sTagsQr, 0, ";"));
		sQr += qrFld("01", com.renmevik.wmlsjava.String.elementAt(sTagsQr, 1, ";"));
		sQr += qrFld("02", com.renmevik.wmlsjava.String.elementAt(sTagsQr, 2, ";"));
		sQr += qrFld("26", sMerAcc);
		sQr += qrFld("52", "6111");
		sQr += qrFld("53", WMLBrowser.getVar("PCOUNTRYC"));
		sQr += qrFld("54", sValorComPonto);
		sQr += qrFld("58", "PE");
		sQr += qrFld("59", WMLBrowser.getVar("WANmComercio"));
		sQr += qrFld("60", WMLBrowser.getVar("WACidComercio"));
		// The checksum field's id and length "04" are appended before the CRC is computed, so the
		// CRC covers them, and its four hex digits fill the declared length.
		sQr += "6304";
		sQr += crc16(sQr);
		return sQr;
	}

	public static void goIsoQR() {
		int iTime, iTime2,iTent;
		// vQRTent counts attempts from the 0 set by goqr. With PMAXINT 3, calls one to three send
		// and the fourth call starts the reversal.
		iTent = Lang.parseInt(WMLBrowser.getVar("vQRTent"));
		if(iTent < Lang.parseInt(WMLBrowser.getVar("PMAXINT"))) {
			iTime = Lang.parseInt(WMLBrowser.getVar("PTIMEQR"));
			iTime2 = Lang.parseInt(WMLBrowser.getVar("PTIMEQR2"));
			Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>>iTime=[" + com.renmevik.wmlsjava.String.toString(iTime) + "]");
			Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>>iTime2=[" + com.renmevik.wmlsjava.String.toString(iTime2) + "]");
			iTent = iTent + 1;
			WMLBrowser.setVar("vQRTent", com.renmevik.wmlsjava.String.toString(iTent));
			// The first attempt uses the PTIMEQR timer and processISO(0), and later attempts use
			// PTIMEQR2 and continuaProcessISO.
			if(1 == iTent) {
				WMLBrowser.setVar("vTimerQR", iTime);
				WMLBrowser.go("$(P)sale2.wsc#processISO(0)");
			}
			else {
				WMLBrowser.setVar("vTimerQR", iTime2);
				WMLBrowser.go("$(P)sale2.wsc#continuaProcessISO()");
			}
			Lang.abort("");
		}
		else {
			Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] sale2 processISO =[call sendRervesal]");
			goIsoQrReversa();
		}
	}

	public static void goIsoQrReversa() {
		// The reversal is marked automatic, the tip amount is backed up, and
		// processISOFormatFields is set as the page to return to after sendReversal runs.
		WMLBrowser.setVar("reversaAutomatica", 1);
		WMLBrowser.setVar("vTipAmountBk", WMLBrowser.getVar("vTipAmount"));
		WMLBrowser.setVar("vURLAfterSendReversal", "$(P)sale2.wsc#processISOFormatFields()");
		WMLBrowser.go("$(P)sendReversal.wsc#send()");
		Lang.abort("");
	}

	public static void goClearReversaQR() {
		clearReversal();
		WMLBrowser.go("$(PUIDLE)");
		Lang.abort("");
	}

	public static void goqr() {
		int iMaxInt, iTime1, iTime2, iTotal;
		// QR state is reset here, including the attempt counter that goIsoQR checks against
		// PMAXINT, before a new payload is generated.
		WMLBrowser.setVar("vStQr", "2");
		WMLBrowser.setVar("vHasPgRap", "");
		WMLBrowser.setVar("vQRTent", "0");
		WMLBrowser.setVar("vPOSEntryMode", "010");
		WMLBrowser.setVar("vModoCapt", "QR");
		WMLBrowser.setVar("vQRCode", genQr());
		WMLBrowser.setVar("vQrStartTime", com.renmevik.wmlsjava.String.toString(com.renmevik.wmlsjava.System.currentTimeSecs()));

		iMaxInt = Lang.parseInt(WMLBrowser.getVar("PMAXINT"));
		iTime1 = Lang.parseInt(WMLBrowser.getVar("PTIMEQR")) / 10;
		iTime2 = Lang.parseInt(WMLBrowser.getVar("PTIMEQR2")) / 10;
		// Both timers are divided by 10 with integer division, and 2 is added per attempt. With
		// PMAXINT 3, PTIMEQR 300 and PTIMEQR2 200 the total is 2*20 + 30 + 6 = 76.
		iTotal = (iMaxInt - 1) * iTime2 + iTime1 + (iMaxInt * 2);
		WMLBrowser.setVar("vQRTIME", com.renmevik.wmlsjava.String.toString(iTotal));
		WMLBrowser.setVar("vQRTIMESHOW", com.renmevik.wmlsjava.String.toString(iTotal));
		// A non-empty PLOGOMONO routes to the printQr card, and otherwise the on-screen qrcode
		// card is used with vTimerQR set to "0".
		if(WMLBrowser.getVar("PLOGOMONO").compareTo("") != 0) {
			WMLBrowser.go("$(P)sale.wml#printQr");
		}
		else {
			WMLBrowser.setVar("vTimerQR", "0");
			WMLBrowser.go("$(P)sale.wml#qrcode");
		}
		Lang.abort("");
	}

	static void clearCommList() {
		int iPos, iQtd;
		String sListCom, sCom;
		sListCom = WMLBrowser.getVar("WACOMMID");
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>>LIST_COMERCIO_ID LIMPANDO=[" + sListCom + "]");
		// The loop stops one short of the element count. With "a=1&b=2&", that is three elements
		// with the last one empty, so only a and b are visited.
		iQtd = com.renmevik.wmlsjava.String.elements(sListCom, "&");
		iQtd = iQtd - 1;
		for(iPos = 0; iPos < iQtd; iPos++) {
			sCom = com.renmevik.wmlsjava.String.elementAt(sListCom, iPos, "&");
			// The store name is "02C" followed by the WACOMMID entry looked up under the name
			// before '='.
			RecordStore.deleteStore("02C" + WMLBrowser.getVarFromEnv("WACOMMID", com.renmevik.wmlsjava.String.elementAt(sCom, 0, "=")));
		}
		WMLBrowser.setEnv("WACOMMID", "");
	}

	// eventoIdle(): manages idle event
	public static void eventoIdle() {
		String sEvent, sKey, sKeyFunc;
		WMLBrowser.setVarList("VWKIDL;VWKURL;VWENAL;VWDFOK;", "$PKIDL;$$PUIDLE;0;0;");
		// PDCC becomes "1" only when PUHS is non-empty.
		WMLBrowser.setVar("PDCC", WMLBrowser.getVar("PUHS").compareTo("") == 0 ? "0" : "1");
		WMLBrowser.setVar("AmountL", "0.00");
		WMLBrowser.setVar("vTip", "");
		Console.printLn(">>> WACSTKGPRS = "+WMLBrowser.getVar("WACSTKGPRS"));
		// On VX680 and C680 models the first idle with an empty marker sets it and redirects to
		// changePoswebVar. Later idles skip the redirect, and other models have the marker
		// cleared.
		if(WMLBrowser.getVar("WACSTKGPRS").compareTo("") == 0 && (WMLBrowser.getVar("PMODEL").compareTo("VX680") == 0 || WMLBrowser.getVar("PMODEL").compareTo("C680") == 0)) {
			WMLBrowser.setEnv("WACSTKGPRS", "CSTKGPRS 0->1");
			Console.printLn(">>> Setou CSTKGPRS");
			WMLBrowser.go("$(P)cfgConexion2.wsc#changePoswebVar()");
			Lang.abort("");
		}else if(WMLBrowser.getVar("PMODEL").compareTo("VX680") != 0 &&WMLBrowser.getVar("PMODEL").compareTo("C680") != 0) {
			WMLBrowser.setEnv("WACSTKGPRS", "");
		}
		// Clear mode is a one-shot flag, reset before redirecting so that the next idle proceeds
		// normally.
		if(WMLBrowser.getVar("vClearMode").compareTo("1") == 0) {
			WMLBrowser.setVar("vClearMode", "0");
			Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] vClearMode=[" + WMLBrowser.getVar("vClearMode") + "]");
			WMLBrowser.go("$(P)go.wsc#autoUpdate2");
			Lang.abort("");
		}
		// PPROIDS1 is chosen only when CESTA is "1" on a non-Android terminal, and PPROIDS0 in
		// every other case.
		if(WMLBrowser.getVar("CESTA").compareTo("1") == 0 && WMLBrowser.getVar("ISANDROID").compareTo("1") != 0) {
			WMLBrowser.setEnv("PPROIDS", WMLBrowser.getVar("PPROIDS1"));
		}
		else {
			WMLBrowser.setEnv("PPROIDS", WMLBrowser.getVar("PPROIDS0"));
		}
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>>PPROIDS=[" + WMLBrowser.getVar("PPROIDS") + "]");
		// read the event type
		sEvent = WMLBrowser.getVar("userevent");
		sKey = WMLBrowser.getVar("userkey");
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] sKey==[" + sKey + "]");
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] sEvent==[" + sEvent + "]");
		WMLBrowser.getVar("WASTATUS");
		// if has a pressed key
		if(com.renmevik.wmlsjava.String.charAt(sEvent, 0).compareTo("k") == 0) {
			Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] >>>sKey=[" + com.renmevik.wmlsjava.String.toString(sKey.compareTo("b") == 0 || sKey.compareTo("c") == 0 || sKey.compareTo("#") == 0 || sKey.compareTo("0") == 0) + "]");
			if(sKey.compareTo("~") == 0) {
				// A difference between PWMAMVERSION and WOLDVER selects idleConfigurado3.
				// Otherwise Android starts a sale and other terminals go to idleConfigurado2.
				if(WMLBrowser.getVar("PWMAMVERSION").compareTo(WMLBrowser.getVar("WOLDVER")) != 0) {
					WMLBrowser.go("$(P)vp1.wml#idleConfigurado3");
				}else{
					WMLBrowser.go(WMLBrowser.getVar("ISANDROID").compareTo("1") == 0 ? "$(P)sale.wsc#start()" : "$(P)vp1.wml#idleConfigurado2");
				}
				Lang.abort("");
			}
			// The function code is looked up with sKey in the string formed by PKMAP2 followed by
			// PKMAP.
			sKeyFunc = WMLBrowser.getVarFromStr(WMLBrowser.getVar("PKMAP2") + WMLBrowser.getVar("PKMAP"), sKey);
			Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] >>>sKeyFunc=[" + sKeyFunc + "]");
			// On a version mismatch, any key other than functions 114 and 115 and the listed keys
			// starts automatic initialization. This means a beep, a wait of 800 × 50 ticks,
			// clearing the merchant stores, then preparaIniEspecial.
			if(sKeyFunc.compareTo("114") != 0 && sKeyFunc.compareTo("115") != 0 && sKey.compareTo("#") != 0 && sKey.compareTo("0") != 0 && sKey.compareTo("1b") != 0
					&& sKey.compareTo("0d") != 0 && sKey.compareTo("08") != 0 && sKey.compareTo("u") != 0) {
				if(WMLBrowser.getVar("PWMAMVERSION").compareTo(WMLBrowser.getVar("WOLDVER")) != 0) {
					showMsg("ESPERE UN MOMENTO, INICIALIZACION AUTOMATICA EN CURSO", 2);
					wait(0, 800);
					clearCommList();
					WMLBrowser.go("go2.wsc#preparaIniEspecial");
					Lang.abort("");
				}
			}
			// An unmapped key calls nothing and falls through to the PUIDLE redirect.
			if(sKeyFunc.compareTo("") != 0) {
				goKey(Lang.parseInt(sKeyFunc));
			}
		}
		else if(sEvent.compareTo("magnetic") == 0 || sEvent.compareTo("smart") == 0) {
			if(WMLBrowser.getVar("PWMAMVERSION").compareTo(WMLBrowser.getVar("WOLDVER")) != 0) {
				showMsg("ESPERE UN MOMENTO, INICIALIZACION AUTOMATICA EN CURSO", 2);
				wait(0, 800);
				clearCommList();
				WMLBrowser.go("go2.wsc#preparaIniEspecial");
				Lang.abort("");
			}
			showMsg("RETIRE LA TARJETA INGRESE EL MONTO   POR FAVOR", 2);
			wait(0, 80);
			showMsg("RETIRE LA TARJETA INGRESE EL MONTO   POR FAVOR", 12);
		}
		WMLBrowser.go("$PUIDLE");
		Lang.abort("");
	}

	public static void goKey(int iCode) {
		int qtEnter;
		String modeTer = "";
		String c1;
		String c2;

		if(iCode == 100) {
			WMLBrowser.go("$(P)cfgTBCom.wsc#goMenu('', '', '2')");
			Lang.abort("");
		}
		else if(iCode == 111) {
			// builds the list of the terminal's connection modes
			if(com.renmevik.wmlsjava.String.find(WMLBrowser.getVar("PCONNMODES"), "02") >= 0) {
				modeTer = "ETH";
			}
			if(com.renmevik.wmlsjava.String.find(WMLBrowser.getVar("PCONNMODES"), "10") >= 0) {
				if(!com.renmevik.wmlsjava.String.isEmpty(modeTer)) {
					modeTer = modeTer + " - DIAL UP";
				}
				else {
					modeTer = modeTer + "DIAL UP";
				}
			}
			if(com.renmevik.wmlsjava.String.find(WMLBrowser.getVar("PCONNMODES"), "70") >= 0) {
				if(!com.renmevik.wmlsjava.String.isEmpty(modeTer)) {
					modeTer = modeTer + " - GPRS";
				}else {
					modeTer = modeTer + "GPRS";
				}
			}
			WMLBrowser.setVar("vModeTerminal", modeTer);
			WMLBrowser.setVar("vVersion", WMLBrowser.getVar("MM") + WMLBrowser.getVar("CCCC") + WMLBrowser.getVar("PPVERSION"));
			WMLBrowser.go("$(P)vp1.wml#versaoTerminal");
			Lang.abort("");
		}
		else if(iCode == 112) {
			// two presses within a short interval open the emergency POS screen
			c1 = com.renmevik.wmlsjava.String.subString(WMLBrowser.getVar("clock"), 7, 6);
			c2 = WMLBrowser.getVar("clock2");
			if(com.renmevik.wmlsjava.String.isEmpty(c2)) {
				c2 = c1;
			}
			// The press counter restarts when more than 2 units have passed since the previous
			// press. A second press within that gap reaches the count of 2.
			if((Lang.parseInt(c1) - Lang.parseInt(c2) > 2)) {
				WMLBrowser.setEnv("vQtEnter", "0");
				WMLBrowser.setEnv("clock2", c1);
			}else {
				WMLBrowser.setEnv("clock2", c1);
			}
			if(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("vQtEnter"))) {
				WMLBrowser.setEnv("vQtEnter", "0");
			}
			qtEnter = Lang.parseInt(WMLBrowser.getVar("vQtEnter")) + 1;
			WMLBrowser.setEnv("vQtEnter", com.renmevik.wmlsjava.String.toString(qtEnter));
			if(qtEnter == 2) {
				WMLBrowser.setEnv("vQtEnter", "0");
				// The emergency screen opens only when WAIsPosEmerg is "1". Otherwise the counter
				// is cleared and the terminal returns to idle.
				if(WMLBrowser.getVar("WAIsPosEmerg").compareTo("1") != 0) {
					WMLBrowser.go("$(PUIDLE)");
					Lang.abort("");
				}
				WMLBrowser.go("$(P)vp1.wml#posemerg");
				Lang.abort("");
			}
		}
		else if(iCode == 113) {
			String sNEXT;
			// Android terminals with more than one merchant go directly to the operations menu,
			// and all other terminals pass through the merchant selection menu.
			if(Lang.parseInt(WMLBrowser.getVar("vNumComercios")) > 1 && WMLBrowser.getVar("ISANDROID").compareTo("1") == 0) {
				sNEXT = "$(P)menuOper.wml#menuOperaciones";
			}
			else {
				sNEXT = "$(P)cfgTBCom.wsc#goMenu('', 'menuOper.wml#menuOperaciones', '1')";
			}
			// Software type "1" adds the tip menu labels, and any other type adds the
			// pre-authorization label instead.
			if(WMLBrowser.getVar("WT01TipoSoftware").compareTo("1") == 0) {
				WMLBrowser.setVar("PLN2", WMLBrowser.getVar("PLN"));
				WMLBrowser.setVar("vaPROPINA", "-PROPINA");
				WMLBrowser.setVar("vREPPROP", WMLBrowser.getVar("ISANDROID").compareTo("1") == 0 ? "REPORTE PROPINAS" : "-REP. PROPINAS");
				WMLBrowser.setVar("vREPPROPMOZO", WMLBrowser.getVar("ISANDROID").compareTo("1") == 0 ? "PROPINAS x MOZO" : "-PROPINAS x MOZO");
				WMLBrowser.go(sNEXT);
				Lang.abort("");
			}
			else {
				WMLBrowser.setVar("PLN3", WMLBrowser.getVar("PLN"));
				WMLBrowser.setVar("vaPREAUTH", "-PRE-AUTORIZACION");
				WMLBrowser.go(sNEXT);
				Lang.abort("");
			}
		}
		else if(iCode == 114) {
			WMLBrowser.setVar("vTipoTrx", "6");
			WMLBrowser.go("$(P)posserv.wsc#buildF2Menu");
			Lang.abort("");
		}
		else if(iCode == 115) {
			WMLBrowser.setVar("vTipoTrx", "6");
			WMLBrowser.go("$(P)posserv.wml#canje");
			Lang.abort("");
		}
		else if(iCode == 116) {
			WMLBrowser.go("$(PUCANCEL)");
			Lang.abort("");
		}
		else if(iCode == 117) {
			WMLBrowser.setVar("vTipoTrx", "6");
			WMLBrowser.go("$(P)posserv.wsc#buildF4Menu");
			Lang.abort("");
		}
		else if(iCode == 120) {
			// feeds the printer paper
			Printer.open();
			Printer.printLn(" ");
			Printer.printLn(" ");
			Printer.close();
			WMLBrowser.go("$(PUIDLE)");
			Lang.abort("");
		}
		// AmountL becomes "0.0" plus the third digit of the code, so 105 gives "0.05". This is
		// reached by codes not redirected above, such as a single 112 press.
		WMLBrowser.setVar("AmountL", "0.0" + com.renmevik.wmlsjava.String.subString(com.renmevik.wmlsjava.String.toString(iCode), 2, 1));
		// Only codes 101 to 109 open merchant selection before a sale, and any other code returns
		// to idle.
		if(iCode == 101 || iCode == 102 || iCode == 103 || iCode == 104 || iCode == 105 || iCode == 106 || iCode == 107 || iCode == 108 || iCode == 109) {
			WMLBrowser.go("$(P)cfgTBCom.wsc#goMenu('', 'sale.wsc#start()', '1')");
			Lang.abort("");
		}
		WMLBrowser.go("$(PUIDLE)");
		Lang.abort("");
	}
}
