/*
 * Shared terminal routines for a card terminal: message display from the func record store, boot
 * and idle sequencing, moving a finished transaction from the temporary stores into rsTrx, lot
 * checks, and mapping a card BIN to its brand and AID settings. Almost all state lives in host
 * variables read and written through WMLBrowser, so callers and the scripts reached by
 * WMLBrowser.go share data only through those names. Control usually ends with WMLBrowser.go to
 * another script followed by Lang.abort, so code after such a pair does not run in that call.
 * idle() runs loadTables() and then commit() before handing off to updateComercio.
 */
package com.sylefen.pwjar.scripts;

import com.renmevik.wmlsjava.Console;
import com.renmevik.wmlsjava.Dialogs;
import com.renmevik.wmlsjava.ISO;
import com.renmevik.wmlsjava.Lang;
import com.renmevik.wmlsjava.PINPad;
import com.renmevik.wmlsjava.Printer;
import com.renmevik.wmlsjava.RecordStore;
import com.renmevik.wmlsjava.WMLBrowser;
import com.renmevik.wmlsjava.Wmls2Java;

/**
 * go: funciones generales del terminal (mensajes, boot, idle, commit de
 * transacciones, identificacion de BIN).
 */
public class go extends Wmls2Java {
	// Defines para los bits de opciones de mensajes
	static final int SHOWMSG_DBBEEP = 1;
	/**
	 * Flags are ORed into piStatus for showMsg. Callers also pass bare sums: 10 is LBEEP plus
	 * DELAY, 14 adds GOIDLE, and 15 is every flag except TOP. The value 1 only makes showMsg copy
	 * the text into vLastMsg.
	 */
	static final int SHOWMSG_LBEEP = 2;
	static final int SHOWMSG_GOIDLE = 4;
	static final int SHOWMSG_DELAY = 8;
	static final int SHOWMSG_TOP = 16;

	/**
	 * True only when every bit of the mask piBit is set in piValor. With the single-bit masks used
	 * here it is a plain bit test: bit(4, 14) is true because 14 contains the 4 bit.
	 */
	static boolean bit(int piBit, int piValor) {
		return ((piValor & piBit) == piBit);
	}

	/**
	 * Gives the same test as a "1" or "0" character, for building flag strings.
	 */
	static String getBit(int piBit, int piValor) {
		return (bit(piBit, piValor) ? "1" : "0");
	}

	/**
	 * Shows psMsg and then acts on the piStatus flags in a fixed order: long beep, a pause of PTMR
	 * units, then a jump to the idle URL. On Android with vError at 1, the text goes to the
	 * reprobada card instead and the script aborts there, so none of the flag actions run.
	 * Alignment is reset to center on every call, so the left alignment of a TOP message does not
	 * carry over to the next call.
	 */
	static void showMsg(String psMsg, int piStatus) {
		Dialogs.setAlignment("center");
		if (bit(SHOWMSG_TOP, piStatus)) {
			Dialogs.setAlignment("left");
		}
		if (bit(SHOWMSG_DBBEEP, piStatus)) {
			WMLBrowser.setVar("vLastMsg", psMsg);
		}
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] " + "SHOW MSG=[" + psMsg + "]");
		if ((WMLBrowser.getVar("ISANDROID").compareTo("1") == 0) && (WMLBrowser.getVar("vError").compareTo("1") == 0)) {
			// ANDROID && vError=1
			WMLBrowser.setVar("vMensajeError", psMsg);
			WMLBrowser.setVar("vError", "0");
			WMLBrowser.go("$(P)Tx.wml#reprobada");
			Lang.abort("");
		} else {
			/* Viene de hacer un cierre por Obs y no mostrar el mensaje de cerrando terminal para android */
			if (Lang.parseInt(WMLBrowser.getVar("vCierreObserver")) < 1) {
				// A vCierreObserver of 1 or more suppresses the dialog, but the beep, delay and
				// idle flags still apply.
				Dialogs.show("\n" + psMsg);
			}
		}
		if (bit(SHOWMSG_LBEEP, piStatus)) {
			WMLBrowser.beep("long", 1);
		}
		if (bit(SHOWMSG_DELAY, piStatus)) {
			// wait(0, 0) falls back to the PTMR delay, so the message stays up for the configured
			// time before any idle jump.
			wait(0, 0);
		}
		if (bit(SHOWMSG_GOIDLE, piStatus)) {
			// Lang.abort after go makes the idle navigation final, so a caller's code after a
			// GOIDLE showMsg never runs. Callers rely on this when they pass 14 or 15 on store
			// errors.
			WMLBrowser.go("$(PUIDLE)");
			Lang.abort("");
		}
	}

	/**
	 * Looks up message piMsgId in the func store, puts psReplace in place of XX and shows it with
	 * the given flags.
	 */
	static void showMsgDb(int piMsgId, String psReplace, int piStatus) {
		showMsg(getMsg(piMsgId, psReplace), piStatus);
	}

	// retorna un string con el mensaje al cual le fueron reemplazados los "XX"
	// por la variable enviada como parametro.
	static String getMsg(int piMsgId, String psReplace) {
		// A negative id skips the store and returns psReplace as the text itself. Otherwise the id
		// splits into view and key: 35 gives view "0" and key 35, and 184 gives view "1" and key
		// 84. The text is element 2 of the ;-separated record.
		if (piMsgId < 0)
			return psReplace;
		String sView = com.renmevik.wmlsjava.String.toString(piMsgId / 100);
		String sMsg = com.renmevik.wmlsjava.String.elementAt(findFuncRecord(sView, "", (piMsgId % 100), 2), 2, ";");
		// Substitution happens only for a non-empty psReplace, so messages called with "" keep any
		// XX marker as written.
		if (psReplace.compareTo("") != 0) {
			sMsg = com.renmevik.wmlsjava.String.replace(sMsg, "XX", psReplace);
		}
		// A missing record or empty text falls back to a generic processing message rather than an
		// empty dialog.
		if (sMsg.compareTo("") == 0)
			sMsg = "PROCESANDO..";
		// Turns the two-character backslash-n escape stored in the table into a real line break.
		return com.renmevik.wmlsjava.String.replace(sMsg, "\\n", "\n");
	}

	/**
	 * Opens psDbName without creating it, sets a view on psView with ; as the field separator, and
	 * searches field piKeyPos for psKey, passing pbOrdered to the store search. Returns the raw
	 * record, or "" when the store, the view or the record is missing. The store is closed
	 * whenever it was opened, including on the not-found path.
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
	 * Searches field 1 of the func store in ordered mode for psKeyPrefix followed by piKey
	 * left-padded with zeros to piViewSize digits; key 5 with size 2 becomes "05".
	 */
	static String findFuncRecord(String psView, String psKeyPrefix, int piKey, int piViewSize) {
		return findRecord("func", psView, psKeyPrefix + com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(piKey), "0", piViewSize), 1, true);
	}

	/**
	 * Shows the host text for an error code with the given flags.
	 */
	public static void showMsgHost(String psErrorCode, int piStatus) {
		showMsg(getHostErrorMsg(psErrorCode), piStatus);
	}

	/**
	 * Host codes live under view "H" in func. The code string is parsed to a number and padded to
	 * two digits, so "5" and "05" find the same record. The text is element 2.
	 */
	public static String getHostErrorMsg(String psErrorCode) {
		return com.renmevik.wmlsjava.String.elementAt(findFuncRecord("H", "", Lang.parseInt(psErrorCode), 2), 2, ";");
	}

	/**
	 * Busy-waits on the tick counter. The start is piBeginTicks when positive, otherwise the
	 * current tick. The delay is piDelay, or PTMR when piDelay is zero or negative, multiplied by
	 * 50 ticks: wait(0, 100) spins for 5000 ticks, and wait(0, 0) with PTMR 20 spins for 1000.
	 * Nothing else runs during the loop.
	 */
	static void wait(int piBeginTicks, int piDelay) {
		int lastTimer = (piBeginTicks > 0) ? piBeginTicks : com.renmevik.wmlsjava.System.currentTicks();
		lastTimer += ((piDelay <= 0) ? Lang.parseInt(WMLBrowser.getVar("PTMR")) : piDelay) * 50;
		while (lastTimer > com.renmevik.wmlsjava.System.currentTicks()) {
			// ------> Aguardando...
		}
	}

	/**
	 * Applies the settings for a SIM. PGPVARS names the variables, and PGPVALS maps an id to their
	 * values, which setVarList writes in one step. The serial is stored in WAWSER, and goIdle
	 * calls this only when the SIM id differs from that value.
	 */
	static void simId(String psSerial, boolean pbAbort) {
		String sMsg = "";
		String sId = "";
		// With no WAApn configured, the values stored under id "x" are applied and message 184
		// (view 1, key 84) is prepared for display.
		if (WMLBrowser.getVar("WAApn").compareTo("") == 0) {
			sMsg = getMsg(18 * 10 + 4, "");
			sId = "x";
		} else {
			/*
			 * Digits 4 and 5 of the simcard serial are looked up in PGPID; PGPNAME gives
			 * the name shown in WAGPOP for that id.
			 */
			if (com.renmevik.wmlsjava.String.length(psSerial) >= 6) {
				// For a serial of six or more characters, the id is used only to set WAGPOP and is
				// then cleared, so the variable list below gets the values stored under the empty
				// id. A shorter serial leaves WAGPOP untouched.
				sId = WMLBrowser.getVarFromVar("PGPID", com.renmevik.wmlsjava.String.subString(psSerial, 4, 2));
				WMLBrowser.setEnv("WAGPOP", WMLBrowser.getVarFromVar("PGPNAME", sId));
				sId = "";
			}
		}
		WMLBrowser.setVarList(WMLBrowser.getVar("PGPVARS"), WMLBrowser.getVarFromVar("PGPVALS", sId));
		WMLBrowser.setEnv("WAWSER", psSerial);
		// The message shows only in the no-APN case. pbAbort picks status 14, which also goes idle
		// and aborts, over 10, which only beeps and pauses.
		if (sMsg.compareTo("") != 0)
			showMsg(sMsg, (pbAbort ? 14 : 10));
	}

	/**
	 * PWDISC reads 1 while the hang-up runs and is emptied after it returns.
	 */
	static void hangUpGprs() {
		WMLBrowser.setVar("PWDISC", "1");
		WMLBrowser.hangUp();
		WMLBrowser.setVar("PWDISC", "");
	}

	/**
	 * Finishes a transaction left in state "3" in WASTATUSTRX; any other state leaves everything
	 * untouched. If rsTrxTemp holds a record, it is routed through gravaTransacao. For the sale
	 * types listed there, that method navigates to the security script and aborts, so the reversal
	 * cleanup and status reset below do not run in that call. Otherwise the counters saved in
	 * rsTrxTempAux are restored into the current variables.
	 */
	static void commit() {
		if (WMLBrowser.getVar("WASTATUSTRX").compareTo("3") == 0) {
			// Commit pending trx when status is "3"
			Console.printLn("commit start");
			int iRs = RecordStore.openStore("rsTrxTemp", false);
			if (isvalid(iRs) && (RecordStore.getNumRecords(iRs) > 0)) {
				// Record exists, add it to rsTrx
				RecordStore.closeStore(iRs);
				gravaTransacao("rsTrx");
			} else {
				// Record not exists, copy vars from rsTrxTempAux to env
				RecordStore.closeStore(iRs);
				Console.printLn("before IDComercio\t\t= " + WMLBrowser.getVar("IDComercio"));
				Console.printLn("before WAReferencia\t\t= " + WMLBrowser.getVar("WAReferencia"));
				Console.printLn("before WAReferenciaSend \t= " + WMLBrowser.getVar("WAReferenciaSend"));
				Console.printLn("before WASystemTraceNumber\t= " + WMLBrowser.getVar("WASystemTraceNumber"));
				Console.printLn("before WALastTrx\t\t= " + WMLBrowser.getVar("WALastTrx"));

				// Restores the record whose id is in WATrxTempID. Status 15 on a missing store
				// jumps to idle and aborts, so the calls below never get the invalid handle.
				iRs = RecordStore.openStore("rsTrxTempAux", false);
				if (!isvalid(iRs)) {
					showMsgDb(35, "TRX", 15);
				}
				RecordStore.setVarsFromRecord(iRs, Lang.parseInt(WMLBrowser.getVar("WATrxTempID")));
				RecordStore.closeStore(iRs);
				// Copy vars from 'Temp' to originals
				setEnvTemp("", "Temp");
				// vars for logging
				Console.printLn("after IDComercio\t\t= " + WMLBrowser.getVar("IDComercio"));
				Console.printLn("after WAReferencia\t\t= " + WMLBrowser.getVar("WAReferencia"));
				Console.printLn("after WAReferenciaSend\t\t= " + WMLBrowser.getVar("WAReferenciaSend"));
				Console.printLn("after WASystemTraceNumber\t= " + WMLBrowser.getVar("WASystemTraceNumber"));
				Console.printLn("after WALastTrx \t\t= " + WMLBrowser.getVar("WALastTrx"));
			}
			// Set flag to update comercio
			WMLBrowser.setVar("vUpdateComercio", "1");
			// Delete reversal in rsRev
			Console.printLn("commit clearReversal start ");
			// The reversal is dropped only after the transaction has been handled. A failed store
			// delete shows message 11 with status 14 and aborts to idle, leaving WASTATUSTRX at 3,
			// so the next idle() runs commit again.
			WMLBrowser.setEnv("WAReversalID", "");
			if (!isvalid(RecordStore.deleteStore("rsRev"))) {
				showMsgDb(11, "", 14);
			}
			Console.printLn("commit clearReversal finish");
			// Set Trx Status = 0
			WMLBrowser.setEnv("WASTATUSTRX", "0");
			Console.printLn("commit finish");
		}
	}

	/**
	 * Loads the pending transaction from rsTrxTemp into variables and dispatches on vTipoTrx.
	 * Types 1, 4, 6, 10, 15, 16 and 17 go to the security script, which gets the target store in
	 * the dbId variable or the session fields for the TCC charge flow, and the script aborts here.
	 * Type 2 marks the cancelled sale in dbTrx. Any other type only loads the variables and writes
	 * nothing to dbTrx.
	 */
	static void gravaTransacao(String dbTrx) {
		String dbId = dbTrx;
		// Copy vars from rsTrxTemp to trx
		int iRsTrxTemp = RecordStore.openStore("rsTrxTemp", false);
		// Status 15 aborts to idle, so setVarsFromRecord never runs on an invalid handle.
		if (!isvalid(iRsTrxTemp)) {
			showMsgDb(35, "TRX", 15);
		}
		RecordStore.setVarsFromRecord(iRsTrxTemp, Lang.parseInt(WMLBrowser.getVar("WATrxTempID")));
		RecordStore.closeStore(iRsTrxTemp);
		// Qr Pago code
		if (WMLBrowser.getVar("vModoCapt").compareTo("QR") == 0) {
			// For QR captures, the transaction's r11 value is kept in WLSTQRTX.
			WMLBrowser.setEnv("WLSTQRTX", WMLBrowser.getVar("r11"));
		}
		// Commit original trx
		if (WMLBrowser.getVar("vTipoTrx").compareTo("1") == 0 || WMLBrowser.getVar("vTipoTrx").compareTo("6") == 0 || WMLBrowser.getVar("vTipoTrx").compareTo("10") == 0
				|| WMLBrowser.getVar("vTipoTrx").compareTo("4") == 0 || WMLBrowser.getVar("vTipoTrx").compareTo("15") == 0 || WMLBrowser.getVar("vTipoTrx").compareTo("16") == 0
				|| WMLBrowser.getVar("vTipoTrx").compareTo("17") == 0) {
			// The TCC flow slices r62s03 at fixed positions. Characters 0-1 are the session, and
			// characters 6-7 and 30-33 joined by # form vServicio. vTServSes is the service type
			// followed by that session.
			if (WMLBrowser.getVar("vFlagCobrTCC").compareTo("1") == 0) {
				String sSesion = com.renmevik.wmlsjava.String.subString(WMLBrowser.getVar("r62s03"), 0, 2);
				WMLBrowser.setVar("vServicio", com.renmevik.wmlsjava.String.subString(WMLBrowser.getVar("r62s03"), 6, 2) + "#" + com.renmevik.wmlsjava.String.subString(WMLBrowser.getVar("r62s03"), 30, 4));
				WMLBrowser.setVar("vTServSes", WMLBrowser.getVar("vTipoServ") + sSesion);
				WMLBrowser.setVar("vSesion", sSesion);
				WMLBrowser.go("$(P)security.wsc#cryptCardTCC()");
			} else {
				WMLBrowser.setVar("dbId", dbId);
				WMLBrowser.go("$(P)security.wsc#cryptCardToCommit()");
			}
			// Both branches navigate away, and the abort stops the refund check below from also
			// running for these types.
			Lang.abort("");
		}
		if (WMLBrowser.getVar("vTipoTrx").compareTo("2") == 0) {
			// Refund
			commitRefund(dbId);
		}
	}

	/**
	 * Appends the current transaction to dbTrx, creating the store if needed, unless a record with
	 * the same r37 and WAComercio already exists. An empty r37 on either side never counts as a
	 * match, so transactions without r37 are always added. On add, WALastTrx takes the r37 value,
	 * WARefund is reset to 0, and setEnvTemp copies the counters into their Temp names, the same
	 * names commit() copies back from.
	 */
	static void commitTransac(String dbTrx) {
		boolean bIsRecord = false;
		String vRRN = WMLBrowser.getVar("r37");
		String vComercio = WMLBrowser.getVar("WAComercio");
		// Check if record doesn't exists
		int iRsTrx = RecordStore.openStore(dbTrx, true);
		if (!isvalid(iRsTrx)) {
			showMsgDb(35, "TRX", 15);
		}
		int iRecordId = RecordStore.getNextRecordId(iRsTrx, 0);
		while (isvalid(iRecordId) && (iRecordId > 0)) {
			String sRecord = RecordStore.getRecord(iRsTrx, iRecordId);
			String sRRN = WMLBrowser.getVarFromStr(sRecord, "r37");
			String sComercio = WMLBrowser.getVarFromStr(sRecord, "WAComercio");
			if (!com.renmevik.wmlsjava.String.isEmpty(sRRN) && !com.renmevik.wmlsjava.String.isEmpty(vRRN) && (sRRN.compareTo(vRRN) == 0) && (sComercio.compareTo(vComercio) == 0)) {
				bIsRecord = true;
				break;
			}
			iRecordId = RecordStore.getNextRecordId(iRsTrx, iRecordId);
		}
		if (!bIsRecord) {
			// Add current trx vars to the store
			WMLBrowser.setEnv("WALastTrx", vRRN);
			WMLBrowser.setEnv("WARefund", "0");
			setEnvTemp("Temp", "");
			WMLBrowser.setVar("vUpdateComercio", "1");
			// Only the variables named by getTrxVars are written. A failed add closes the store
			// and aborts to idle through status 15.
			if (!isvalid(RecordStore.addRecordFromVars(iRsTrx, getTrxVars()))) {
				RecordStore.closeStore(iRsTrx);
				showMsgDb(35, "TRX", 15);
			}
		}
		RecordStore.closeStore(iRsTrx);
	}

	/**
	 * Finds the sale being cancelled in dbTrx by receipt number and commerce, flips its vStatusTrx
	 * from 0 to 1, and records the refund in WALastTrx and WARefund. vNumReciboCanc is padded to
	 * four digits before comparing, so "27" matches a stored WAReferenciaSend of "0027". Only the
	 * first match is changed.
	 */
	static void commitRefund(String dbTrx) {
		int iRsTrx = RecordStore.openStore(dbTrx, false);
		String vNumReciboCanc = com.renmevik.wmlsjava.String.padLeft(WMLBrowser.getVar("vNumReciboCanc"), "0", 4);
		String vComercio = WMLBrowser.getVar("WAComercio");
		if (!isvalid(iRsTrx)) {
			showMsgDb(35, "TRX", 15);
		}
		int iRecordId = RecordStore.getNextRecordId(iRsTrx, 0);
		boolean offline = false;
		while (isvalid(iRecordId) && (iRecordId > 0)) {
			String sRecord = RecordStore.getRecord(iRsTrx, iRecordId);
			String sNumReciboCanc = WMLBrowser.getVarFromStr(sRecord, "WAReferenciaSend");
			String sComercio = WMLBrowser.getVarFromStr(sRecord, "WAComercio");
			if ((sNumReciboCanc.compareTo(vNumReciboCanc) == 0) && (sComercio.compareTo(vComercio) == 0)) {
				// A plain text replace on the whole record, so a record already at vStatusTrx=1
				// stays as it is.
				sRecord = com.renmevik.wmlsjava.String.replace(sRecord, "vStatusTrx=0", "vStatusTrx=1");

				int iRecordIdAux = iRecordId;
				// If the update in place fails, the record is deleted and added again, which gives
				// it a new id at the end of the store.
				if (!isvalid(RecordStore.setRecord(iRsTrx, iRecordId, sRecord))) {
					RecordStore.deleteRecord(iRsTrx, iRecordIdAux);
					RecordStore.addRecord(iRsTrx, sRecord);
				}
				WMLBrowser.setEnv("WALastTrx", vNumReciboCanc);
				WMLBrowser.setEnv("WARefund", "1");
				setEnvTemp("Temp", "");
				WMLBrowser.setVar("vUpdateComercio", "1");
				// A sale with vGoOffline 1 and vGoOfflineStatus 0 is also marked in rsEmvP by
				// commitRefundOffline, after this store is closed.
				if (WMLBrowser.getVarFromStr(sRecord, "vGoOffline").compareTo("1") == 0 && WMLBrowser.getVarFromStr(sRecord, "vGoOfflineStatus").compareTo("0") == 0) {
					// Is an Offline transaction
					offline = true;
				}
				break;
			}
			iRecordId = RecordStore.getNextRecordId(iRsTrx, iRecordId);
		}
		RecordStore.closeStore(iRsTrx);
		// rsEmvP is compacted on every refund, whether or not an offline match was found.
		RecordStore.defragStore("rsEmvP");
		if (offline) {
			commitRefundOffline();
		}
	}

	/*
	 * Anula la transacao OffLine si la misma ya se ha grabado
	 */
	static void commitRefundOffline() {
		// Uses the same receipt and commerce match as commitRefund, applied to rsEmvP; the first
		// match gets vStatusTrx=1. A missing rsEmvP aborts to idle through status 15.
		String vNumReciboCanc = com.renmevik.wmlsjava.String.padLeft(WMLBrowser.getVar("vNumReciboCanc"), "0", 4);
		String vComercio = WMLBrowser.getVar("WAComercio");

		int iRsTrx = RecordStore.openStore("rsEmvP", false);
		if (!isvalid(iRsTrx)) {
			showMsgDb(35, "TRX", 15);
		}
		int iRecordId = RecordStore.getNextRecordId(iRsTrx, 0);
		while (isvalid(iRecordId) && (iRecordId > 0)) {
			String sRecord = RecordStore.getRecord(iRsTrx, iRecordId);
			String sNumReciboCanc = WMLBrowser.getVarFromStr(sRecord, "WAReferenciaSend");
			String sComercio = WMLBrowser.getVarFromStr(sRecord, "WAComercio");
			if ((sNumReciboCanc.compareTo(vNumReciboCanc) == 0) && (sComercio.compareTo(vComercio) == 0)) {
				sRecord = com.renmevik.wmlsjava.String.replace(sRecord, "vStatusTrx=0", "vStatusTrx=1");
				RecordStore.setRecord(iRsTrx, iRecordId, sRecord);
				break;
			}
			iRecordId = RecordStore.getNextRecordId(iRsTrx, iRecordId);
		}
		RecordStore.closeStore(iRsTrx);
		// Show msg to user
		String sMsg = (WMLBrowser.getVar("ISANDROID").compareTo("1") == 0 ? "OPERACION OFFLINE\nANULADA" : "OPER. OFFLINE\nANULADA");
		// The shorter wording is used off Android. DELAY alone keeps the text up for PTMR and then
		// returns to the caller without beeping or going idle.
		showMsg(sMsg, SHOWMSG_DELAY);
	}

	/**
	 * Copies three counters between name sets. setEnvTemp("Temp", "") saves IDComercio, WALastTrx
	 * and WARefund into IDComercioTemp, WALastTrxTemp and WARefundTemp, and setEnvTemp("", "Temp")
	 * copies them back.
	 */
	static void setEnvTemp(String sTemp, String sOri) {
		WMLBrowser.setEnv("IDComercio" + sTemp, WMLBrowser.getVar("IDComercio" + sOri));
		WMLBrowser.setEnv("WALastTrx" + sTemp, WMLBrowser.getVar("WALastTrx" + sOri));
		WMLBrowser.setEnv("WARefund" + sTemp, WMLBrowser.getVar("WARefund" + sOri));
	}

	/**
	 * Names of the fields that commitTransac stores with each transaction record. Other code reads
	 * records by these names: temLote uses vBin, vModoCapt, WAComercio and vTipoTrx, and
	 * commitRefund uses WAReferenciaSend, vStatusTrx, vGoOffline and vGoOfflineStatus. Removing a
	 * name here stops that field from being stored.
	 */
	static String getTrxVars() {
		/* Lista de vars de la transaccion que se graban en el registro */
		return "WAComercio;WAReferenciaSend;r37;r38;vShare;vNumCuotas;daysDiffShare;vTipoServ;vStatusTrx;vStatusTip;vTipoTrx;vCurrencySimbol;f3;f4;r11;r12;r13;f14;f22;f24;f25;f41;f42;f48;f49;f54;f55;f60;f63;vEmpFuncCampos;vAppLabel;vARQC;vAID;vCardNumber;vCard4Digits;vExpiration;"
				+ "vCardIssuer;vCardType;vAmount;vTipAmount;vAmountCash;vCurrencySimbol;f0;f2;f11;r62s01;r62s03;r62s05;r62s07;r63;vWALoteTCC;vNumWaiter;vDI;vDI_1;vDI_2;vDI_3;vCPIN;vCPINOff;vCardOperation;vCardName;vGoOffline;vGoOfflineStatus;vListaPreAuth;r2;r14;"
				+ "vTipoTrxOri;r48;vTip;vServicio;vTServSes;vSesion;vModoCapt;vFIRMA;vPANSz;vFlujoDCC;vCurrencyCod;vHasPgRap;vBin;vMarca";
	}

	/**
	 * True when the edition, version or extra tag saved in PMAMEDIT, PMAMVER and PMAMEXT differs
	 * from the current PWMAM values. goIdle then rereads the TMS settings and saves the current
	 * values, so the check is true once per change.
	 */
	static boolean checkTA() {
		return (checkPMAMEDIT() || (WMLBrowser.getVar("PWMAMEXTRA").compareTo(WMLBrowser.getVar("PMAMEXT")) != 0));
	}

	/**
	 * Compares edition and version only; boot uses this narrower test to decide on adjustDb.
	 */
	static boolean checkPMAMEDIT() {
		return ((WMLBrowser.getVar("PWMAMEDITION").compareTo(WMLBrowser.getVar("PMAMEDIT")) != 0) || (WMLBrowser.getVar("PWMAMVERSION").compareTo(WMLBrowser.getVar("PMAMVER")) != 0));
	}

	/**
	 * One-time rewrite of the card field in each store, guarded by VWADJ, which is set at the end
	 * so that boot does not repeat it. The field is replaced at a fixed &-separated position: f2
	 * at 1 in rsPropina, rsEmvP and rsRev, and f2 at 42 plus vCardNumber at 32 in rsTrx and
	 * rsTrxTemp. The printRs calls only log the results.
	 */
	static void adjustDb() {
		fmtDb("rsPropina", "f2", 1, "&");
		Console.printLn("Depois DB_PROPINA");
		printRs("rsPropina");
		Console.printLn("Antes DB_EMVP");

		fmtDb("rsEmvP", "f2", 1, "&");
		Console.printLn("Depois DB_EMVP");
		printRs("rsEmvP");
		Console.printLn("Depois print DB_EMVP");

		fmtDb("rsTrx", "f2", 42, "&");
		Console.printLn("AQUI3");
		fmtDb("rsTrx", "vCardNumber", 32, "&");
		Console.printLn("AQUI4");
		printRs("rsTrx");

		fmtDb("rsTrxTemp", "f2", 42, "&");
		Console.printLn("AQUI5");
		fmtDb("rsTrxTemp", "vCardNumber", 32, "&");
		Console.printLn("AQUI6");
		printRs("rsTrxTemp");

		fmtDb("rsRev", "f2", 1, "&");
		Console.printLn("AQUI7");
		printRs("rsRev");

		WMLBrowser.setEnv("VWADJ", "1");
	}

	/**
	 * Drops the first two characters of psField's value in every record that has the field,
	 * writing psField=rest into element piPos of the psSeparator-split record; f2=XX1234 becomes
	 * f2=1234. Changed records are copied to the scratch store rsadj and deleted from psDb. psDb
	 * is then compacted and the copies are added back, so they end up after the untouched records
	 * with new ids. A missing psDb does nothing.
	 */
	static void fmtDb(String psDb, String psField, int piPos, String psSeparator) {
		int iRec;
		int iRs = RecordStore.openStore(psDb, false);
		if (isvalid(iRs)) {
			iRec = RecordStore.findFirstRecord(iRs);
			int iRsAux = RecordStore.openStore("rsadj", true);
			String sRec;
			String sR2;
			String sR21;

			while (isvalid(iRec) && (iRec > 0)) {
				Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] " + "iRec=[" + com.renmevik.wmlsjava.String.toString(iRec) + "]");
				Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] " + "Nun record=[" + com.renmevik.wmlsjava.String.toString(RecordStore.getNumRecords(iRs)) + "]");
				Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] " + "Nun record aux=[" + com.renmevik.wmlsjava.String.toString(RecordStore.getNumRecords(iRsAux)) + "]");

				sR2 = RecordStore.getVarFromRecord(iRs, iRec, psField);
				if (isvalid(sR2) && (sR2.compareTo("") != 0)) {
					sRec = RecordStore.getRecord(iRs, iRec);
					// subString from index 2, with the full length as the count, takes everything
					// after the first two characters.
					sR21 = psField + "=" + com.renmevik.wmlsjava.String.subString(sR2, 2, com.renmevik.wmlsjava.String.length(sR2));
					// piPos has to be the element where psField sits, because replaceAt overwrites
					// whatever is at that position.
					sRec = com.renmevik.wmlsjava.String.replaceAt(sRec, sR21, piPos, psSeparator);
					RecordStore.addRecord(iRsAux, sRec);
					RecordStore.deleteRecord(iRs, iRec);
				}
				iRec = RecordStore.getNextRecordId(iRs, iRec);
			}
			RecordStore.closeStore(iRs);
			RecordStore.defragStore(psDb);
			iRs = RecordStore.openStore(psDb, false);
			iRec = RecordStore.findFirstRecord(iRsAux);
			while (isvalid(iRec) && (iRec > 0)) {
				sRec = RecordStore.getRecord(iRsAux, iRec);
				if (isvalid(sRec) && (sRec.compareTo("") != 0)) {
					RecordStore.addRecord(iRs, sRec);
				}

				iRec = RecordStore.getNextRecordId(iRsAux, iRec);
			}
			RecordStore.closeStore(iRs);
			RecordStore.closeStore(iRsAux);
			// The scratch store is deleted after the copy back, so a later call starts with an
			// empty rsadj.
			RecordStore.deleteStore("rsadj");
		}
	}

	/**
	 * Debug dump of every record in psName with the record count; a missing store prints nothing.
	 */
	static void printRs(String psName) {
		int iRs;
		iRs = RecordStore.openStore(psName, false);
		if (isvalid(iRs)) {
			int iId;
			Console.printLn("RecordStore: " + psName + " #reg:" + com.renmevik.wmlsjava.String.toString(RecordStore.getNumRecords(iRs)));
			iId = RecordStore.getNextRecordId(iRs, 0);
			while (isvalid(iId) && (iId > 0)) {
				Console.printLn("\t[" + RecordStore.getRecord(iRs, iId) + "]");
				iId = RecordStore.getNextRecordId(iRs, iId);
			}
			RecordStore.closeStore(iRs);
			Console.printLn(" ");
		}
	}

	// ************* FUNCIONES DE CARGA DE TABLAS DE ISO ******************

	/*
	 * Guarda las tablas ISO recibidas en r60 y las procesa, o pide la telecarga
	 * de las tablas si no llegaron.
	 */
	public static void loadTables() {
		// Runs only when vLoadTables is "S", and sets it to "N" first so that a later idle does
		// not load again. Tables in r60 are saved to rsTablesIso with "01;" in front and parsed by
		// iniParse; without r60 a telecarga of the ISO tables is requested. Both paths navigate
		// and abort, so the commit in idle() is not reached in that call.
		if (WMLBrowser.getVar("vLoadTables").compareTo("S") == 0) {
			WMLBrowser.setVar("vLoadTables", "N");
			// DELETE TEMP TABLES
			RecordStore.deleteStore("rsTablesIso");

			// r60 can exceed one variable, so it is read back from its six parts.
			String sR60 = getBigVar("r60");

			changeComercio();

			String sTipoTrx = WMLBrowser.getVar("vTipoTrx");
			// r61 is applied only for these transaction types.
			if ((sTipoTrx.compareTo("1") == 0) ||
					(sTipoTrx.compareTo("19") == 0) ||
					(sTipoTrx.compareTo("15") == 0) ||
					(sTipoTrx.compareTo("4") == 0) ||
					(sTipoTrx.compareTo("10") == 0) ||
					(sTipoTrx.compareTo("16") == 0) ||
					(sTipoTrx.compareTo("17") == 0)) {
				telecargaBinCuoDif();
			}
			// Write date and time in system
			updateDateTime();
			if (!com.renmevik.wmlsjava.String.isEmpty(sR60)) {
				sR60 = "01;" + sR60;
				WMLBrowser.setVar("vPrinterParam", 1);
				int iRsTablesIso = RecordStore.openStore("rsTablesIso", true);
				if (isvalid(iRsTablesIso)) {
					RecordStore.addRecord(iRsTablesIso, sR60);
					RecordStore.closeStore(iRsTablesIso);
				} else {
					showInternalErrorAndAbort("1000");
				}
				// All six r60 parts are emptied so the same tables are not stored twice.
				setBigVar("r60", "");
				WMLBrowser.setVar("vUpdateComercio", "1");
				WMLBrowser.go("$(P)iniParse.wsc#parseTables()");
				Lang.abort("");
			} else {
				WMLBrowser.setVar("vTelecarga", 1);
				WMLBrowser.go("$(P)telecarga.wsc#sendIsoTables()");
				Lang.abort("");
			}
		}
	}

	/**
	 * r43 is fixed-width: characters 0-24 give WANmComercio, 25-37 give WACidComercio and 38-39 a
	 * country code, each trimmed. An empty code or "PE" is stored as "PERU", and any other code is
	 * stored as received. An empty r43 leaves all three unchanged.
	 */
	static void changeComercio() {
		String sR43 = WMLBrowser.getVar("r43");
		if (!com.renmevik.wmlsjava.String.isEmpty(sR43)) {
			WMLBrowser.setEnv("WANmComercio", com.renmevik.wmlsjava.String.trim(com.renmevik.wmlsjava.String.subString(sR43, 0, 25)));
			WMLBrowser.setEnv("WACidComercio", com.renmevik.wmlsjava.String.trim(com.renmevik.wmlsjava.String.subString(sR43, 25, 13)));
			String sPais = com.renmevik.wmlsjava.String.trim(com.renmevik.wmlsjava.String.subString(sR43, 38, 2));
			sPais = ((com.renmevik.wmlsjava.String.isEmpty(sPais) || (sPais.compareTo("PE") == 0)) ? "PERU" : sPais);
			WMLBrowser.setEnv("WAPais", sPais);
		}
	}

	/*
	 * Toma r61 y actualiza el BIN de cuotas Diferentes
	 */
	static void telecargaBinCuoDif() {
		// Applies r61 as a run of 10-character entries: 2 hex digits for the action, a 6-character
		// BIN, and 2 hex digits for the option, each hex pair becoming one character. Action "B"
		// deletes a known BIN. "A" replaces field 1 of a known BIN, or adds bin;option;YYMMDD for
		// a new one. Any other action, or "B" for an unknown BIN, changes nothing.
		String sR61 = getBigVar("r61");
		if ((com.renmevik.wmlsjava.String.length(sR61) > 0) && isvalid(sR61)) {
			String fecha, accion, bin, opcion;
			int rsBinCuoDif, recId, count;
			String sRecord;
			fecha = formatDate(com.renmevik.wmlsjava.System.datetime(), "YYMMDD");
			count = 0;
			while (count < com.renmevik.wmlsjava.String.length(sR61)) { // Recorre la cadena r61
				accion = com.renmevik.wmlsjava.String.subString(sR61, count, 2);
				count = count + 2;
				bin = com.renmevik.wmlsjava.String.subString(sR61, count, 6);
				count = count + 6;
				opcion = com.renmevik.wmlsjava.String.subString(sR61, count, 2);
				count = count + 2;
				accion = ISO.hexToChar(accion);
				opcion = ISO.hexToChar(opcion);
				// The store is opened, closed and compacted once per entry, so each change is
				// written before the next entry is read.
				rsBinCuoDif = RecordStore.openStore("rsBinCuoDif", true); // LEEMOS EL rsBinCuoDif
				if (isvalid(rsBinCuoDif)) {
					// BINs are matched on field 0 with an unordered search.
					recId = RecordStore.findRecord(rsBinCuoDif, bin, 0, ";", false);
					if (isvalid(recId)) {
						if (accion.compareTo("B") == 0) {
							RecordStore.deleteRecord(rsBinCuoDif, recId);
						} else if (accion.compareTo("A") == 0) { // Actualiza el rsBinCuoDif
							sRecord = RecordStore.getRecord(rsBinCuoDif, recId);
							com.renmevik.wmlsjava.String.elementAt(sRecord, 0, ";");
							sRecord = com.renmevik.wmlsjava.String.replaceAt(sRecord, opcion, 1, ";");
							RecordStore.setRecord(rsBinCuoDif, recId, sRecord);
						}
					} else {
						if (accion.compareTo("A") == 0) { // Agrega BIN en el rsBinCuoDif
							RecordStore.addRecord(rsBinCuoDif, bin + ";" + opcion + ";" + fecha);
						}
					}
					RecordStore.closeStore(rsBinCuoDif);
					RecordStore.defragStore("rsBinCuoDif");
				}
			}
		}
	}

	/**
	 * Sets the clock from host fields: r13 (date) and r12 (time) are joined behind "20", which
	 * gives YYYYMMDDhhmmss when r13 is YYMMDD and r12 is hhmmss. The clock is written through
	 * set_clock only if both fields are present and System.isValidDate accepts the result.
	 */
	static void updateDateTime() {
		String sTime;
		String sDate;
		String sDateTime;
		sTime = WMLBrowser.getVar("r12");
		sDate = WMLBrowser.getVar("r13");
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] " + "updateDateTime sDate -> r12==[" + sDate + "]");
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] " + "updateDateTime sTime -> r13==[" + sTime + "]");
		// Update system date and time
		if (!(com.renmevik.wmlsjava.String.isEmpty(sDate) || com.renmevik.wmlsjava.String.isEmpty(sTime))) {
			sDateTime = "20" + sDate + sTime;
			Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] " + "updateDateTime sDateTime==[" + sDateTime + "]");
			if (com.renmevik.wmlsjava.System.isValidDate(sDateTime)) {
				WMLBrowser.setEnv("set_clock", sDateTime);
				Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] " + "updateDateTime sDateTime=[Update ok]");
			}
		}
	}

	/**
	 * Closes the parse handle kept in vHandleRsTablesParsed, then shows the INI error, which ends
	 * the script.
	 */
	static void showErrorMsgAndAbort(String psMsg) {
		RecordStore.closeStore(Lang.parseInt(WMLBrowser.getVar("vHandleRsTablesParsed")));
		showInternalErrorAndAbort(psMsg);
	}

	/**
	 * Shows message 67 with XX replaced by the error id, using status 14, so the terminal beeps,
	 * pauses and goes idle. WASTATUS "2" with code "1000" shows INI-2-1000.
	 */
	static void showInternalErrorAndAbort(String psErrorCode) {
		String sErrorID = getIniErrorID(psErrorCode);
		showMsgDb(67, sErrorID, 14);
	}

	static String getIniErrorID(String psErrorCode) {
		return ("INI-" + WMLBrowser.getVar("WASTATUS") + "-" + psErrorCode);
	}

	/**
	 * WACOMMID has the form "com=id&com=id&". A commerce counts as present if an entry with that
	 * exact commerce code exists in the list.
	 */
	static void addComercioList(String psCommerce) {
		// Guarda ID Comercio separado por &
		String sCom = psCommerce;
		// Prefixing & to the list and searching for &code= matches whole codes only, so code 12 is
		// not found inside an entry 112=3. A new code gets the id after the last entry's, and the
		// list keeps its trailing &.
		String sListComercioID = WMLBrowser.getVar("WACOMMID");
		Console.printLn("[LOADTABLE] GET LIST_COMERCIO_ID = " + sListComercioID);
		boolean isNotOnList = com.renmevik.wmlsjava.String.find("&" + sListComercioID, "&" + sCom + "=") < 0;
		Console.printLn("[LOADTABLE] addComercioList -> isNotOnList = " + com.renmevik.wmlsjava.String.toString(isNotOnList));
		if (isNotOnList) {
			sListComercioID += sCom + "=" + getLastId(sListComercioID) + "&";
			WMLBrowser.setEnv("WACOMMID", sListComercioID);
			Console.printLn("[LOADTABLE] ADD LIST_COMERCIO_ID = " + sListComercioID);
		}
	}

	/*
	 * GET LAST ID = PICK SECOND TO LAST ELEMENT!
	 */
	static String getLastId(String sCommerceList) {
		// The list ends with &, so the last element is empty and index count-2 is the last real
		// entry. For "5=1&7=2&" that entry is "7=2" and the result is "3". When elements reports
		// zero, the result is "1".
		int iQtElements = com.renmevik.wmlsjava.String.elements(sCommerceList, "&");
		if (iQtElements != 0) {
			return com.renmevik.wmlsjava.String.toString(Lang.parseInt(com.renmevik.wmlsjava.String.elementAt(com.renmevik.wmlsjava.String.elementAt(sCommerceList, (iQtElements - 2), "&"), 1, "=")) + 1);
		} else {
			return "1";
		}
	}

	/**
	 * Expects YYYYMMDDhhmmss and builds month-name day year-hh:mm:ss, taking the month name from
	 * the ;-list at month number minus one.
	 */
	static String formatDateToPrint(String data) {
		String ano = com.renmevik.wmlsjava.String.subString(data, 0, 4); // Ano
		String dia = com.renmevik.wmlsjava.String.subString(data, 6, 2); // Dia
		String mes = com.renmevik.wmlsjava.String.subString(data, 4, 2); // mes
		String meses = "ENE;FEB;MAR;ABR;MAYO;JUN;JUL;AGO;SEPT;OCT;NOV;DIC";
		mes = com.renmevik.wmlsjava.String.elementAt(meses, Lang.parseInt(mes) - 1, ";");
		return mes + " " + dia + " " + ano + "-" + com.renmevik.wmlsjava.String.subString(data, 8, 2) + ":" + com.renmevik.wmlsjava.String.subString(data, 10, 2) + ":"
				+ com.renmevik.wmlsjava.String.subString(data, 12, 2);
	}

	/**
	 * Parses like formatDateToPrint and gives day/month-name/year without the time.
	 */
	static String formatDateSimple(String data) {
		String ano = com.renmevik.wmlsjava.String.subString(data, 0, 4); // Ano
		String dia = com.renmevik.wmlsjava.String.subString(data, 6, 2); // Dia
		String mes = com.renmevik.wmlsjava.String.subString(data, 4, 2); // mes
		String meses = "ENE;FEB;MAR;ABR;MAYO;JUN;JUL;AGO;SEPT;OCT;NOV;DIC";
		mes = com.renmevik.wmlsjava.String.elementAt(meses, Lang.parseInt(mes) - 1, ";");

		return dia + "/" + mes + "/" + ano;
	}

	/**
	 * Slices a datetime string at fixed positions per format. DD/MM/YY reads the input as YYMMDD
	 * (positions 0, 2 and 4), and the other formats read YYYYMMDDhhmmss. The first five checks are
	 * separate ifs and the last four a chain, but the format literals are all distinct, so at most
	 * one applies. An unknown format returns "".
	 */
	static String formatDate(String data, String formato) {
		String dtFormated = "";
		if (formato.compareTo("DD/MM/YY") == 0) {
			dtFormated = com.renmevik.wmlsjava.String.subString(data, 4, 2) + "/";
			dtFormated = dtFormated + com.renmevik.wmlsjava.String.subString(data, 2, 2) + "/";
			dtFormated = dtFormated + com.renmevik.wmlsjava.String.subString(data, 0, 2);
		}
		if (formato.compareTo("HH:MM") == 0) {
			dtFormated = com.renmevik.wmlsjava.String.subString(data, 8, 2) + ":"; // Hora
			dtFormated = dtFormated + com.renmevik.wmlsjava.String.subString(data, 10, 2); // Min
		}
		if (formato.compareTo("HHMM") == 0) {
			dtFormated = com.renmevik.wmlsjava.String.subString(data, 8, 2) + ":"; // Hora
			dtFormated = dtFormated + com.renmevik.wmlsjava.String.subString(data, 10, 2); // Min
		}
		if (formato.compareTo("DDMM") == 0) {
			dtFormated = com.renmevik.wmlsjava.String.subString(data, 6, 2); // Dia
			dtFormated = dtFormated + com.renmevik.wmlsjava.String.subString(data, 4, 2); // Mes
		}
		if (formato.compareTo("MMDD") == 0) {
			dtFormated = com.renmevik.wmlsjava.String.subString(data, 4, 2); // Mes
			dtFormated = dtFormated + com.renmevik.wmlsjava.String.subString(data, 6, 2); // Dia
		}
		if (formato.compareTo("DD/MM/YYYY") == 0) {
			dtFormated = com.renmevik.wmlsjava.String.subString(data, 6, 2) + "/"; // Dia
			dtFormated = dtFormated + com.renmevik.wmlsjava.String.subString(data, 4, 2) + "/"; // Mes
			dtFormated = dtFormated + com.renmevik.wmlsjava.String.subString(data, 0, 4); // Ano
		} else if (formato.compareTo("HH:MM:SS") == 0) {
			dtFormated = com.renmevik.wmlsjava.String.subString(data, 8, 2) + ":"; // Hora
			dtFormated = dtFormated + com.renmevik.wmlsjava.String.subString(data, 10, 2) + ":"; // Min
			dtFormated = dtFormated + com.renmevik.wmlsjava.String.subString(data, 12, 2);
		} else if (formato.compareTo("YYMMDD") == 0) {
			dtFormated = com.renmevik.wmlsjava.String.subString(data, 2, 2); // Ano
			dtFormated = dtFormated + com.renmevik.wmlsjava.String.subString(data, 4, 2); // Mes
			dtFormated = dtFormated + com.renmevik.wmlsjava.String.subString(data, 6, 2); // Dia
		} else if (formato.compareTo("DDMMMYY") == 0) {
			String meses = "ENE;FEB;MAR;ABR;MAYO;JUN;JUL;AGO;SEPT;OCT;NOV;DIC";
			String mes = com.renmevik.wmlsjava.String.elementAt(meses, Lang.parseInt(com.renmevik.wmlsjava.String.subString(data, 4, 2)) - 1, ";");
			dtFormated = com.renmevik.wmlsjava.String.subString(data, 6, 2); // Dia
			dtFormated = dtFormated + mes;
			dtFormated = dtFormated + com.renmevik.wmlsjava.String.subString(data, 2, 2); // Ano
		}
		return dtFormated;
	}

	/*
	 * Borra reverso y resets WAReversalID
	 */
	public static void clearReversal() {
		// Deletes the stored reversal and disables alarm 4 by clearing its URL and enable flag. A
		// failed delete shows message 11 and aborts to idle before these variables are cleared.
		if (!isvalid(RecordStore.deleteStore("rsRev"))) {
			showMsgDb(11, "", 14);
		}
		WMLBrowser.setEnv("WAReversalID", "");
		WMLBrowser.setEnv("VWALURL4", "");
		WMLBrowser.setEnv("VWENAL4", "0");
	}

	/**
	 * True if the current commerce has any transaction in either lot, "4" or "O".
	 */
	public static boolean hasLote() {
		return temLote("4", "0") || temLote("O", "0");
	}

	public static boolean temLote(String psTipo, String sQR) {
		// Scans rsTrx for a record of the commerce in WAComercio that belongs to lot psTipo. With
		// sQR "0", lot "4" takes records whose brand column 0 is set and that were not captured by
		// QR. Lot "O" takes records without that bit, plus QR records that have it. Any other sQR
		// takes only QR records with the bit set. When vCheckTrxNoContable is "1", types 15 and 16
		// do not count. A missing rsTrx gives false.
		boolean found = false;
		String sRecord;
		String vTipoTrx;
		String vComercio;
		String sComercio = WMLBrowser.getVar("WAComercio");
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] " + "------> psTipo =[" + psTipo + "]");
		Console.printLn("hasLote WAComercio=" + sComercio + " INI");
		// Busca en rsTrx un registro del comercio que cumpla los criterios
		int iRsTrx = RecordStore.openStore("rsTrx", false);
		if (isvalid(iRsTrx)) {
			Console.printLn("hasLote iRsTrx OK");
			int iRecId = RecordStore.getNextRecordId(iRsTrx, 0);
			String sBin;
			int iQR;
			while (isvalid(iRecId) && (iRecId > 0)) {
				sRecord = RecordStore.getRecord(iRsTrx, iRecId);
				Console.printLn("hasLote iRecId OK");
				// binIsVisa goes through identificaBin, so each record examined overwrites vMarca.
				sBin = WMLBrowser.getVarFromStr(sRecord, "vBin");
				// iQR is 0 exactly when sQR equals "0".
				iQR = sQR.compareTo("0");
				////// Criterios de busqueda
				if ((iQR == 0 && ((psTipo.compareTo("4") == 0 && binIsVisa(sBin) && (WMLBrowser.getVarFromStr(sRecord, "vModoCapt").compareTo("QR") != 0))
						|| (psTipo.compareTo("O") == 0 && !binIsVisa(sBin))
						|| (psTipo.compareTo("O") == 0 && binIsVisa(sBin) && WMLBrowser.getVarFromStr(sRecord, "vModoCapt").compareTo("QR") == 0)))
						|| (iQR != 0 && binIsVisa(sBin) && (WMLBrowser.getVarFromStr(sRecord, "vModoCapt").compareTo("QR") == 0))) {
					////// Criterios para saber si hay transacciones en el lote actual
					vComercio = WMLBrowser.getVarFromStr(sRecord, "WAComercio");
					vTipoTrx = WMLBrowser.getVarFromStr(sRecord, "vTipoTrx");
					if (WMLBrowser.getVar("vCheckTrxNoContable").compareTo("1") == 0) {
						Console.printLn("hasLote vCheckTrxNoContable TRUE");
						Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] " + "-----> Segundo if=[" + ""
								+ "]");
						if ((vComercio.compareTo(sComercio) == 0) && (vTipoTrx.compareTo("15") != 0)
								&& (vTipoTrx.compareTo("16") != 0)) {
							Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] " + "achou transacao=[" + "" + "]");
							Console.printLn("hasLote OK");
							found = true;
							break;
						}
					} else {
						if (vComercio.compareTo(sComercio) == 0) {
							Console.printLn("hasLote vCheckTrxNoContable FALSE");
							Console.printLn("hasLote OK");
							Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] " + "achou transacao normal ou pre/conf=[" + ""
									+ "]");
							found = true;
							break;
						}
					}
				}
				iRecId = RecordStore.getNextRecordId(iRsTrx, iRecId);
			}
			RecordStore.closeStore(iRsTrx);
		}
		Console.printLn("hasLote WAComercio=" + sComercio + " FIM");
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] " + "resultado hasLote=[" + com.renmevik.wmlsjava.String.toString(found)
				+ "]");
		return found;
	}

	/**
	 * Checks every commerce in rsComercio in key order. WAComercio is left set to the last
	 * commerce examined. vCheckTrxNoContable is restored to its value at entry before returning.
	 */
	public static boolean hasLoteGlobal() {
		boolean bResult = false;
		int iRsComercio = RecordStore.openStore("rsComercio", false);
		int iRecId;

		// Records are walked in field-0 order through findFirstRecord and findNextRecord, and the
		// walk stops at the first commerce that has a lot.
		RecordStore.setOrderKey(iRsComercio, 0, ";");
		iRecId = RecordStore.findFirstRecord(iRsComercio);
		String vCheckTrxNoContable = WMLBrowser.getVar("vCheckTrxNoContable");
		while (isvalid(iRecId) && (iRecId > 0)) {
			Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] " + "iRecId do hasLoteGlobal=["
					+ com.renmevik.wmlsjava.String.toString(iRecId) + "]");
			String sRec = RecordStore.getRecord(iRsComercio, iRecId);
			String sComercio = WMLBrowser.getVarFromStr(sRec, "WAComercio");
			// Set Comercio
			WMLBrowser.setVar("WAComercio", sComercio);
			// Disable vCheckTrxNoContable, to also consider trx types 15 and 16
			// Forcing 0 makes temLote count types 15 and 16 as well.
			WMLBrowser.setVar("vCheckTrxNoContable", 0);
			// Search Lote
			if (temLote("4", "0") || temLote("O", "0")) {
				// Found lote
				WMLBrowser.setVar("vCheckTrxNoContable", vCheckTrxNoContable);
				bResult = true;
				break;
			}
			iRecId = RecordStore.findNextRecord(iRsComercio);
		}
		RecordStore.closeStore(iRsComercio);
		WMLBrowser.setVar("vCheckTrxNoContable", vCheckTrxNoContable);
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] " + "fim do hasLoteGlobal=[" + com.renmevik.wmlsjava.String.toString(bResult)
				+ "]");
		return bResult;
	}

	/**
	 * Rebuilds a long value that setBigVar stored across psName and psName1 to psName5, logging
	 * each part first; empty parts add nothing.
	 */
	public static String getBigVar(String psName) {
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] " + "psName=[" + WMLBrowser.getVar(psName) + "]");
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] " + "psName1=[" + WMLBrowser.getVar(psName + '1') + "]");
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] " + "psName2=[" + WMLBrowser.getVar(psName + '2') + "]");
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] " + "psName3=[" + WMLBrowser.getVar(psName + '3') + "]");
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] " + "psName4=[" + WMLBrowser.getVar(psName + '4') + "]");
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] " + "psName5=[" + WMLBrowser.getVar(psName + '5') + "]");
		return (WMLBrowser.getVar(psName) + WMLBrowser.getVar(psName + '1') + WMLBrowser.getVar(psName + '2') + WMLBrowser.getVar(psName + '3') + WMLBrowser.getVar(psName + '4')
				+ WMLBrowser.getVar(psName + '5'));
	}

	/**
	 * Writes up to 3000 characters in six 500-character parts: psName and psName1 to psName5. A
	 * 1200-character value fills 500, 500 and 200 and leaves parts 3 to 5 empty.
	 */
	public static void setBigVar(String psName, String psValue) {
		WMLBrowser.setVar(psName, com.renmevik.wmlsjava.String.subString(psValue, 0, 500));
		WMLBrowser.setVar(psName + '1', com.renmevik.wmlsjava.String.subString(psValue, 500, 500));
		WMLBrowser.setVar(psName + '2', com.renmevik.wmlsjava.String.subString(psValue, 1000, 500));
		WMLBrowser.setVar(psName + '3', com.renmevik.wmlsjava.String.subString(psValue, 1500, 500));
		WMLBrowser.setVar(psName + '4', com.renmevik.wmlsjava.String.subString(psValue, 2000, 500));
		WMLBrowser.setVar(psName + '5', com.renmevik.wmlsjava.String.subString(psValue, 2500, 500));
	}

	/**
	 * Closes the PIN pad only when vPPFlow marks it as open, then clears the mark, so a second
	 * call does nothing.
	 */
	static void PINPad_close() {
		if (WMLBrowser.getVar("vPPFlow").compareTo("1") == 0) {
			PINPad.close("");
			WMLBrowser.setVar("vPPFlow", "");
		}
	}

	/**
	 * Increments the numeric counter in nome, wrapping from the all-nines value back to 1. The
	 * result is stored zero-padded to vPadLeft digits and vUpdateComercio is flagged. With
	 * vPadLeft 3, "041" becomes "042" and "999" becomes "001".
	 */
	public static String getNext(String nome, int vPadLeft) {
		String str;
		String n = com.renmevik.wmlsjava.String.padLeft("", "9", vPadLeft); // define the maximum number
		int num = Lang.parseInt(WMLBrowser.getVar(nome));

		// verify if the next number will overflow
		num = ((num == Lang.parseInt(n)) ? 1 : num + 1);
		str = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(num), "0", vPadLeft);
		WMLBrowser.setEnv(nome, str);
		WMLBrowser.setVar("vUpdateComercio", "1");
		return str;
	}

	public static String getTicket() {
		int num;
		String str;

		// The ticket starts from 0001
		num = Lang.parseInt(WMLBrowser.getVar("WAReferencia"));
		// Does not increment. The current WAReferencia is raised to at least 1 and stored back as
		// four digits, so "0" gives "0001" and "37" gives "0037".
		num = ((num >= 1) ? num : 1);
		str = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(num), "0", 4);
		WMLBrowser.setEnv("WAReferencia", str);
		return str;
	}

	public static String getLote() {
		// Normalises WALote to three digits and stores it back, so "7" becomes "007".
		String str = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(Lang.parseInt(WMLBrowser.getVar("WALote"))), "0", 3);
		WMLBrowser.setEnv("WALote", str);
		return str;
	}

	/**
	 * getSerie: Obtiene los ultimos 8 digitos del Nro de Serie del POS
	 * 
	 * @return String con el numero de Serie
	 */
	public static String getSerie() {
		String str = WMLBrowser.getVar("SERLNO");
		String ret = "";
		int num;

		/*
		 * Extraer solo los caracteres numericos - parse numeric characters
		 */
		num = com.renmevik.wmlsjava.String.length(str);
		// Non-digit characters are dropped before the tail is taken, so letters in SERLNO do not
		// count toward the eight.
		for (int index = 0; index < num; index++) {
			if (com.renmevik.wmlsjava.String.isNumeric(com.renmevik.wmlsjava.String.charAt(str, index))) {
				ret += com.renmevik.wmlsjava.String.charAt(str, index); // encontramos numerico
			}
		}
		/*
		 * Salvar los ultimos 8 digitos - grab last 8 characters
		 */
		str = ret;
		return com.renmevik.wmlsjava.String.subString(str, com.renmevik.wmlsjava.String.length(str) - 8, 8);
	}

	/**********************************************************************************/

	/*
	 * Lee la configuracion del AID (WAIDProdAID) para el RID y la retorna como
	 * bits separados por ";", del mas significativo al menos significativo.
	 */
	static String identificaValActivo(String sRid) {
		/** *** VERIFICACAO DE BIT BYTE ***** */
		String sResposta;
		int iByte;
		String sByte0, sByte1, sByte2, sByte3;
		String sByte4, sByte5, sByte6, sByte7;

		// The setting for sRid is read from the WAIDProdAID list and parsed as hex, and bit 128
		// comes first in the result. A value of 128 gives "1;0;0;0;0;0;0;0". binIsVisa tests
		// column 0, and PagoRapidoIsEnabledForBrand tests column 2 (bit 32).
		sResposta = WMLBrowser.getVarFromStr(WMLBrowser.getVar("WAIDProdAID"), sRid);
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] " + ">>> AID CONFIG=[" + sResposta + "]");
		iByte = ISO.hexToInt(sResposta, true);
		sByte0 = bit(1, iByte) ? "1" : "0";
		sByte1 = bit(2, iByte) ? "1" : "0";
		sByte2 = bit(4, iByte) ? "1" : "0";
		sByte3 = bit(8, iByte) ? "1" : "0";
		sByte4 = bit(16, iByte) ? "1" : "0";
		sByte5 = bit(32, iByte) ? "1" : "0";
		sByte6 = bit(64, iByte) ? "1" : "0";
		sByte7 = bit(128, iByte) ? "1" : "0";
		sResposta = sByte7 + ";" + sByte6 + ";" + sByte5 + ";" + sByte4
				+ ";" + sByte3 + ";" + sByte2 + ";" + sByte1 + ";" + sByte0;
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] " + ">>> identificaValActivo RET=[" + sResposta + "]");
		return sResposta;
	}

	/*
	 * Identifica la marca del BIN (guardada en vMarca) y retorna la configuracion
	 * del AID de esa marca.
	 */
	public static String identificaBin(String psBinTran) {
		String sBinTran;
		String sMarca;
		String sRid;

		/*** IDENTIFICACION BIN ****/
		sBinTran = com.renmevik.wmlsjava.String.subString(psBinTran, 0, 6);
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] " + "bin tx=[" + sBinTran + "]");
		// Ranges are compared as strings, which orders six-digit BINs numerically, and the first
		// branch that matches wins. So DINERS ranges such as 601100-601109 and 644000-659999 are
		// checked before the wider MAESTRO ranges that contain them. 512345 lands in MASTERCARD,
		// and anything unmatched is OTRAS.
		if ((sBinTran.compareTo("400000") >= 0) && (sBinTran.compareTo("499999") <= 0)) {
			sMarca = "VISA";
			sRid = "A000000003";
		} else if (((sBinTran.compareTo("222100") >= 0) && (sBinTran.compareTo("272099") <= 0))
				|| ((sBinTran.compareTo("510000") >= 0) && (sBinTran.compareTo("559999") <= 0))) {
			sMarca = "MASTERCARD";
			sRid = "A000000004";
		} else if (((sBinTran.compareTo("300000") >= 0) && (sBinTran.compareTo("305999") <= 0))
				|| ((sBinTran.compareTo("309000") >= 0) && (sBinTran.compareTo("309999") <= 0))
				|| ((sBinTran.compareTo("360000") >= 0) && (sBinTran.compareTo("369999") <= 0))
				|| ((sBinTran.compareTo("380000") >= 0) && (sBinTran.compareTo("396999") <= 0))
				|| ((sBinTran.compareTo("601100") >= 0) && (sBinTran.compareTo("601109") <= 0))
				|| ((sBinTran.compareTo("601120") >= 0) && (sBinTran.compareTo("601149") <= 0)) || (sBinTran.compareTo("601174") == 0)
				|| ((sBinTran.compareTo("601177") >= 0) && (sBinTran.compareTo("601179") <= 0))
				|| ((sBinTran.compareTo("601186") >= 0) && (sBinTran.compareTo("601199") <= 0))
				|| ((sBinTran.compareTo("644000") >= 0) && (sBinTran.compareTo("659999") <= 0))) {
			sMarca = "DINERS";
			sRid = "A000000152";
		} else if (((sBinTran.compareTo("500000") >= 0) && (sBinTran.compareTo("509999") <= 0))
				|| ((sBinTran.compareTo("560000") >= 0) && (sBinTran.compareTo("623999") <= 0))
				|| ((sBinTran.compareTo("625000") >= 0) && (sBinTran.compareTo("699999") <= 0))) {
			sMarca = "MAESTRO";
			sRid = "A000000004";
		} else if (((sBinTran.compareTo("306000") >= 0) && (sBinTran.compareTo("308999") <= 0))
				|| ((sBinTran.compareTo("310000") >= 0) && (sBinTran.compareTo("352799") <= 0))
				|| ((sBinTran.compareTo("359000") >= 0) && (sBinTran.compareTo("359999") <= 0))
				|| ((sBinTran.compareTo("370000") >= 0) && (sBinTran.compareTo("379999") <= 0))) {
			sMarca = "AMEX";
			sRid = "A000000025";
		} else if ((sBinTran.compareTo("352800") >= 0) && (sBinTran.compareTo("358999") <= 0)) {
			sMarca = "JCB";
			sRid = "A000000065";
		} else if ((sBinTran.compareTo("624000") >= 0) && (sBinTran.compareTo("624999") <= 0)) {
			sMarca = "UNIONPAY";
			sRid = "A000000333";
		} else {
			sMarca = "OTRAS";
			sRid = "A000000611";
		}
		// vMarca is set on every call, so any caller of identificaBin, binIsVisa or
		// actionIsEnabledForBrand changes it.
		WMLBrowser.setVar("vMarca", sMarca);
		return identificaValActivo(sRid);
	}

	/**
	 * Returns whether column 0 of the brand's AID setting bits is set, as read by
	 * actionIsEnabledForBrand.
	 */
	static boolean binIsVisa(String psBin) {
		boolean bBinIsVisa = actionIsEnabledForBrand(psBin, 0);
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] " + "Bin is Visa?=[" + com.renmevik.wmlsjava.String.toString(bBinIsVisa) + "]");
		return bBinIsVisa;
	}

	/**
	 * With pbPrChip, the argument is used directly as the key into WAIDProdAID; otherwise it is a
	 * PAN whose first six digits pick the brand and key. Enabled means column 2 is "1".
	 */
	static boolean PagoRapidoIsEnabledForBrand(String psAidPan, boolean pbPrChip) {
		String sEntry = (pbPrChip ? identificaValActivo(psAidPan) : identificaBin(psAidPan));
		String sIsActionEnabled = com.renmevik.wmlsjava.String.elementAt(sEntry, 2, ";");
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] " + "Pago Rapido est\u00e1 habilitado?=[" + sIsActionEnabled + "]");
		return (sIsActionEnabled.compareTo("1") == 0);
	}

	/**
	 * Runs the actionIsEnabledForBrand check for column iOp and logs the result under sAction.
	 */
	static boolean isEnabledForBrand(String psCardNumber, int iOp, String sAction) {
		boolean bIsEnable = actionIsEnabledForBrand(psCardNumber, iOp);
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] " + sAction + " est\u00e1 habilitado?=[" + com.renmevik.wmlsjava.String.toString(bIsEnable) + "]");
		return bIsEnable;
	}

	/**
	 * Maps the card's BIN to its AID setting bits and tests the given column, where 0 is the most
	 * significant bit.
	 */
	static boolean actionIsEnabledForBrand(String psCardBin, int piActionColumn) {
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] " + "actionIsEnabledForBrand called, with psCardNumber;piActionColumn : =[" + psCardBin + ";"
				+ com.renmevik.wmlsjava.String.toString(piActionColumn) + "]");
		return (com.renmevik.wmlsjava.String.elementAt(identificaBin(psCardBin), piActionColumn, ";").compareTo("1") == 0);
	}

	// **************************************************************
	// ***** LIMPIA LOS COMERCIOS CONFIGURADOS (WACOMMID) *********
	// **************************************************************
	static void clearCommList() {
		// Deletes the per-commerce store named "02C" plus the id of each commerce listed in
		// WACOMMID, then empties the list. The loop count is one less than the element count
		// because the trailing & leaves an empty last element.
		int iPos, iQtd;
		String sCom, sListCom;

		sListCom = WMLBrowser.getVar("WACOMMID");
		Console.printLn(
				"(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] " + ">>>LIST_COMERCIO_ID LIMPANDO=[" + sListCom + "]");

		iQtd = com.renmevik.wmlsjava.String.elements(sListCom, "&") - 1;
		for (iPos = 0; iPos < iQtd; iPos++) {
			sCom = com.renmevik.wmlsjava.String.elementAt(sListCom, iPos, "&");
			RecordStore.deleteStore("02C" + WMLBrowser.getVarFromEnv("WACOMMID", com.renmevik.wmlsjava.String.elementAt(sCom, 0, "=")));
		}
		WMLBrowser.setEnv("WACOMMID", "");
	}

	public static void boot() {
		// Startup sequence, where each check can end the script early. It restarts once when
		// WABOOT is 1, stops on a serial mismatch, sends stats while VWAL5 is empty, and applies
		// first-run model setup. It then loads app and printer settings, handles the MAM install
		// status, creates the func and db_posserv stores, adjusts stores once, resumes a pending
		// close and sets the daily alarms. Finally it either starts the special initialisation
		// after a version change or records the current version.
		String s = "0";
		// WABOOT is cleared before restarting, so the next boot continues past this point.
		if (WMLBrowser.getVar("WABOOT").compareTo("1") == 0) {
			WMLBrowser.setEnv("WABOOT", "");
			WMLBrowser.restart();
		}
		// Manejar nro de bines de setenv
		if (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("vPBINBBVA"))) {
			WMLBrowser.setEnv("vPBINBBVA", WMLBrowser.getVar("PBINBBVA"));
		}
		if (WMLBrowser.getVar("ISANDROID").compareTo("1") == 0) {
			WMLBrowser.setVar("PKEYSLOT", "0");
		}
		// The first boot records SERLNO in WOLDSER. After that, a different serial keeps looping
		// on an error screen that shows both serials, since status 10 has no idle jump.
		if (WMLBrowser.getVar("WOLDSER").compareTo("") == 0) {
			WMLBrowser.setEnv("WOLDSER", WMLBrowser.getVar("SERLNO"));
		} else if (WMLBrowser.getVar("WOLDSER").compareTo(WMLBrowser.getVar("SERLNO")) != 0) {
			while (true) {
				showMsg("ERRO CARGA\n" + WMLBrowser.getVar("WOLDSER") + "\n" + WMLBrowser.getVar("SERLNO"), 10);
			}
		}

		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] " + "VWENAL5 GO=[" + WMLBrowser.getVar("VWENAL5") + "]");
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] " + "VWAL5 GO=[" + WMLBrowser.getVar("VWAL5") + "]");
		// While VWAL5 is empty, boot hands off to sendStats, first defaulting alarm 4 to the
		// maximum date.
		if (WMLBrowser.getVar("VWAL5").compareTo("") == 0) {
			if (WMLBrowser.getVar("VWAL4").compareTo("") == 0) {
				WMLBrowser.setEnv("VWAL4", "20371231235959"); // fecha maxima
			}
			WMLBrowser.go("$(P)cfgConexion2.wsc#sendStats()");
			Lang.abort("");
		}
		// Setup version 3G - C
		if (WMLBrowser.getVar("WOLDVER").compareTo("") == 0) {
			// Runs only while WOLDVER is empty. The first named model gets its connection and
			// status bar settings plus WOLDVER, then restarts. The second requires PCONNMODES to
			// be exactly "10,02,70" and otherwise loops on an error screen.
			if (WMLBrowser.getVar("MODELNO").compareTo("VEGA30003G-C") == 0) {
				WMLBrowser.setEnv("PCONNMODES", "70");
				// Set default mode in connmodes
				WMLBrowser.setEnv("PCONNMODESDEF", "70");
				WMLBrowser.setEnv("PWSBARG", "%BB%VAR(PPERCENT,1)%b %u %d S:%SS %VAR(WAGPOP,4)");
				WMLBrowser.setEnv("PCVLF", "6");
				WMLBrowser.setEnv("VNPROT", "PPP");
				WMLBrowser.setEnv("PVERFM", "VG3GC");
				WMLBrowser.setEnv("PMODEL", "VEGA30003G-C");
				WMLBrowser.setEnv("WOLDVER", WMLBrowser.getVar("PWMAMVERSION"));
				WMLBrowser.restart();
			} else {
				if (WMLBrowser.getVar("MODELNO").compareTo("VEGA3000EM-C") == 0) {
					if (WMLBrowser.getVar("PCONNMODES").compareTo("10,02,70") != 0) {
						while (true) {
							showMsg("ERRO CARGA GPRS", 10);
						}
					}
				}
			}
		}
		setApps();
		setPrinterVars();

		// WAISCON and PWNMST are read from the MAMData variable list.
		String sIsCon = WMLBrowser.getVarFromVar("MAMData", "WAISCON");
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] " + ">>>sIsCon=[" + WMLBrowser.getVar("MAMData") + "]");

		String sTeste = WMLBrowser.getVarFromVar("MAMData", "PWNMST");
		if (sTeste.compareTo("") != 0) {
			WMLBrowser.setEnv("WPWNMST", sTeste);
		}
		updateTimerAlarm();
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] " + ">>>MODELNO=[" + WMLBrowser.getVar("MODELNO") + "]");
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] " + ">>>SERLNO=[" + WMLBrowser.getVar("SERLNO") + "]");
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] " + ">>>PARTNO=[" + WMLBrowser.getVar("PARTNO") + "]");
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] " + ">>>PWNMST=[" + sTeste + "]");
		if (WMLBrowser.getVar("MAMData").compareTo("") != 0) {
			// PWNMST 3 or 4 means programs to install. If any commerce has an open lot, the
			// install is deferred with WINSTALLPEND; otherwise boot hands off to the install URL
			// and aborts.
			if (sTeste.compareTo("3") == 0 || sTeste.compareTo("4") == 0) {
				// NECESITA INSTALAR PROGRAMAS - BUSCA LOTE PENDIENTE
				if (hasLoteGlobal()) {
					WMLBrowser.setEnv("WINSTALLPEND", "1"); // flag que necesita instalar
					showMsg("INSTALACION\nPENDIENTE SE\nLIBERARA DESPUES\nDE UN CIERRE", SHOWMSG_LBEEP);
					// wait(0, 100) holds the notice for 5000 ticks.
					wait(0, 100);
				} else {
					// LIBERAR EL PROCESO DE INSTALACION
					WMLBrowser.go("pwmam://POSWEB?action=setenv&WATC=3&WINSTALL=1&WAGOUPDT=VPERU;&WAGOAPPS=VPERU;");
					Lang.abort("");
				}
			} else {
				// NO NECESITA INSTALAR LAS APLICACIONES
				// REGISTRAR QUE NO NECESITA INSTALAR PROGRAMAS
				WMLBrowser.setEnv("WINSTALLPEND", "");
			}
		}
		// WAISCON is taken from MAMData only when the previous app was POSWEB and a value was
		// present.
		if (WMLBrowser.getVar("MAMPrevApp").compareTo("POSWEB") == 0 && sIsCon.compareTo("") != 0) {
			// Solo lo configura si vino de POSWEB
			WMLBrowser.setEnv("WAISCON", sIsCon);
		}
		if (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAMultiComercio"))) {
			WMLBrowser.setEnv("WAMultiComercio", "N");
		}
		WMLBrowser.setVar("VWBACK", "$$PUIDLE");
		WMLBrowser.setEnv("WAisBackGround", "0"); // Desactiva el modo background
		WMLBrowser.setVar("vBoot", "1");

		/* initialize database */
		RecordStore.createDatabase("func", "i:func.txt");
		// func, created just above, is the store that getMsg and getHostErrorMsg read their texts
		// from.
		RecordStore.createDatabase("db_posserv", "i:posserv.txt");

		// On PWRLS 3, WATWSC becomes the current time in seconds plus PTWSC; goIdle compares it
		// with the current time to decide on the KeyIdle settings.
		if (WMLBrowser.getVar("PWRLS").compareTo("3") == 0) { // inicializa tiempo del timer del ciclo
			if (WMLBrowser.getVar("PTWSC").compareTo("") != 0) {
				WMLBrowser.setEnv("WATWSC", com.renmevik.wmlsjava.System.datetime2Seconds(com.renmevik.wmlsjava.System.datetime()) + Lang.parseInt(WMLBrowser.getVar("PTWSC")));
			}
			WMLBrowser.setEnv("VWSBAR", "$PWSBARG");
		}
		// Sin simcard: reagenda la alarma VWAL0 si ya vencio
		if (WMLBrowser.getVar("PWRLS").compareTo("3") == 0 && WMLBrowser.getVar("VNSIMCARDID").compareTo("") == 0) {
			String dtAtual = com.renmevik.wmlsjava.System.datetime();
			String dtAgenda = WMLBrowser.getVar("VWAL0");
			String sUrl = WMLBrowser.getVar("VWALURL0");
			// With no SIM id, an alarm 0 whose time has already passed is moved to 30 seconds from
			// now, so it fires shortly after boot.
			if (!com.renmevik.wmlsjava.String.isEmpty(dtAgenda) && !com.renmevik.wmlsjava.String.isEmpty(sUrl) && (com.renmevik.wmlsjava.String.compare(dtAgenda, dtAtual) == -1)) {
				WMLBrowser.setEnv("VWAL0", com.renmevik.wmlsjava.System.seconds2Datetime(com.renmevik.wmlsjava.System.currentTimeSecs() + 30));
				Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] " + "go VWAL0 = =[" + WMLBrowser.getVar("VWAL0") + "]");
			}
		}
		// adjustDb runs after an edition or version change, and only once, because it sets VWADJ.
		if (checkPMAMEDIT() && (WMLBrowser.getVar("VWADJ").compareTo("1") != 0)) {
			adjustDb();
		}
		// A close left unfinished (vFlagCierre 1) is resumed before the rest of the startup.
		if (WMLBrowser.getVar("vFlagCierre").compareTo("1") == 0) {
			WMLBrowser.go("$(P)cierre2.wsc#finish()");
			Lang.abort("");
		}
		/***************************************************/
		/**** AREA DE PROTOCOLO ****/
		WMLBrowser.setEnv("WAMILI", com.renmevik.wmlsjava.System.currentTicks() % 1000);
		/**** AREA DE AGENDAMIENTOS ****/
		WMLBrowser.setEnv("VWAL2", com.renmevik.wmlsjava.System.seconds2Datetime(com.renmevik.wmlsjava.System.currentTimeSecs() + 86400));
		// Alarms 2 and 3 are set 86400 seconds (one day) ahead. Alarm 2 runs the metrics only when
		// PMETRICA is 1, and alarm 3 calls restart() only when PBOOTPCI is 1.
		WMLBrowser.setEnv("VWALURL2", "$(P)metrica.wsc#start");
		WMLBrowser.setEnv("VWENAL2", (WMLBrowser.getVar("PMETRICA").compareTo("1") == 0) ? "1" : "0");
		WMLBrowser.setEnv("VWAL3", com.renmevik.wmlsjava.System.seconds2Datetime(com.renmevik.wmlsjava.System.currentTimeSecs() + 86400));
		WMLBrowser.setEnv("VWALURL3", "$(P)go.wsc#restart");
		WMLBrowser.setEnv("VWENAL3", (WMLBrowser.getVar("PBOOTPCI").compareTo("1") == 0) ? "1" : s);

		// TMS - Updates automaticos
		WMLBrowser.go("$(P)updateAuto.wsc#setTMSUpdatesAuto()");

		// A new PWMAMVERSION with a non-empty WOLDVER triggers the special initialisation. Android
		// goes to the idle card with goToIniEsp set. Other devices show a notice, wait 60000
		// ticks, drop the per-commerce stores and go straight to preparaIniEspecial. WOLDVER is
		// not updated on this path; goIdle updates it when WAiniEspecial is "0".
		if ((WMLBrowser.getVar("PWMAMVERSION").compareTo(WMLBrowser.getVar("WOLDVER")) != 0) && (WMLBrowser.getVar("WOLDVER").compareTo("") != 0)) {
			if (WMLBrowser.getVar("ISANDROID").compareTo("1") == 0) {
				WMLBrowser.setVar("goToIniEsp", "$(P)go2.wsc#preparaIniEspecial");
				WMLBrowser.setVar("WAiniEspecial", "");
				WMLBrowser.go("$(P)vp1.wml#idleConfigurado");
			} else {
				showMsg("ESPERE UN MOMENTO, INICIALIZACION AUTOMATICA EN CURSO", SHOWMSG_LBEEP);
				wait(0, 1200);
				clearCommList(); // Elimina ID de comercios agregados para inicializacion
				WMLBrowser.go("$(P)go2.wsc#preparaIniEspecial");
			}
			Lang.abort("");
		} else {
			// Version sin cambios
			WMLBrowser.setEnv("WOLDVER", WMLBrowser.getVar("PWMAMVERSION"));
		}
		// Reached only when nothing above navigated away, and ends the boot script.
		Lang.abort("");
	}

	/**
	 * updateTimer
	 * 
	 * Esta funcion actualiza el timer de updates automatizado.
	 */
	static void updateTimerAlarm() {
		// si sPWMNST es vacio pero el archivo mamdata fue descargado, es porque
		// estamos aplicando una actualizacion sin enviar solicitud de update automatico
		// activado por un comando
		String sMAMData = WMLBrowser.getVar("MAMData");
		// PWNMST 1 or 2 schedules alarm 1 to run autoUpdate in 180 seconds. MAMData without
		// PWNMST, or PWNMST 5, pushes alarm 1 to the maximum date so that it stays off. Any other
		// case leaves the alarm unchanged.
		String sPWMNST = WMLBrowser.getVarFromStr(sMAMData, "PWNMST");
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] " + "sPWMNST=[" + sPWMNST + "]");
		if ((sMAMData.compareTo("") != 0) && ((sPWMNST.compareTo("1") == 0) || (sPWMNST.compareTo("2") == 0))) {
			Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] " + "updateTimerAlarm=[1]");
			WMLBrowser.setEnv("VWAL1", com.renmevik.wmlsjava.System.seconds2Datetime(com.renmevik.wmlsjava.System.currentTimeSecs() + 180));
			WMLBrowser.setEnv("VWALURL1", "$(P)go.wsc#autoUpdate");
		} else if (((sMAMData.compareTo("") != 0) && (sPWMNST.compareTo("") == 0)) || (sPWMNST.compareTo("5") == 0)) {
			Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] " + "updateTimerAlarm=[0]");
			WMLBrowser.setEnv("VWAL1", "20371231235959");
		}
	}

	/**
	 * autoUpdate
	 * 
	 * Reagenda la alarma de update y va a la pantalla clearMode.
	 */
	public static void autoUpdate() {
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] " + "autoUpdate=[" + "" + "]");
		// Alarm 1 is set again for 180 seconds from now before leaving, so it fires again unless
		// something changes it.
		WMLBrowser.setVar("vClearMode", "1");
		WMLBrowser.setEnv("VWAL1", com.renmevik.wmlsjava.System.seconds2Datetime(com.renmevik.wmlsjava.System.currentTimeSecs() + 180));

		WMLBrowser.go("$(P)vp1.wml#clearMode");
		Lang.abort("");
	}

	/**
	 * autoUpdate2
	 * 
	 * Va a la verificacion de updates del TMS.
	 */
	public static void autoUpdate2() {
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] " + "autoUpdate2=[" + "" + "]");
		// Hands off to the TMS update check and ends the script.
		WMLBrowser.go("$(P)cfgConexion2.wsc#goTMSCheckUpdates()");
		Lang.abort("");
	}

	// Columnas y espacios de impresion segun el ancho de la impresora
	static void setPrinterVars() {
		// The column count is the printer width minus 1, or minus 2 with a two-space gap when that
		// exceeds 38. PRNSNGW 32 gives 31 and one space, and 48 gives 46 and two spaces.
		int i = Lang.parseInt(WMLBrowser.getVar("PRNSNGW")) - 1;
		String sEspacos = " ";
		if (i > 38) {
			i--;
			sEspacos = "  ";
		}
		WMLBrowser.setEnv("WPRNC", i);
		WMLBrowser.setEnv("WPRNE", sEspacos);
	}

	// Setea variables desde TMS
	static void setVarsFromTMS() {
		// Names and values pair up by position in the two lists. WASTATUS is seeded from PSTATUS
		// only when it is empty, so an existing status is kept.
		WMLBrowser.setVarList("WASenhaAdm,WASenhaSup,WANumMaxTransTcc,WANumDecimales,WANumDigitos,WAMARKUP,", "$(PSENADM);$(WT01ClaveSupervisor);$(PNMXTXTCC);$(PNUMDEC);$(PNUMDIG);$(PMARKUP);");
		if (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WASTATUS"))) {
			WMLBrowser.setVar("WASTATUS", "$(PSTATUS)");
		}
	}

	/** ********************** I D L E ********************** */
	public static void canc() {
		// When an Android external request is cancelled, the request is cleared and EXTRESPONSE is
		// set to EXTRES=13 before the usual idle path.
		if (WMLBrowser.getVar("ISANDROID").compareTo("1") == 0 && WMLBrowser.getVar("EXT").compareTo("") != 0) {
			WMLBrowser.setEnv("EXT", "");
			WMLBrowser.setVar("EXTOP", "");
			WMLBrowser.setEnv("EXTRESPONSE", "EXTRES=13");
		}
		idle();
	}

	public static void idle() {
		// Resets the device for the next sale: it reopens the PIN pad, closes a leftover rsTrx
		// handle, sets the printer back to normal size and drops a control socket. loadTables()
		// may navigate away and abort, in which case commit() runs on a later idle instead.
		// Otherwise the script ends by handing off to updateComercio.
		Console.printLn("Executando Idle() - PINPad Close / Open...");
		PINPad_close();
		PINPad.open();
		if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("vRsTrx"))) {
			RecordStore.closeStore(Lang.parseInt(WMLBrowser.getVar("vRsTrx")));
			WMLBrowser.setVar("vRsTrx", "");
		}
		Printer.open();
		Printer.setHeightMode(0);
		Printer.setWidthMode(0);
		Printer.close();

		// All three control values must be non-empty before the socket in vSocketcontrol is
		// disconnected. They are cleared afterwards, so the disconnect happens once.
		if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("vIsoHostControl")) && !com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("vIsoPortControl"))
				&& !com.renmevik.wmlsjava.String.isEmpty(com.renmevik.wmlsjava.String.toString(WMLBrowser.getVar("vSocketcontrol")))) {
			ISO.disconnect(Lang.parseInt(WMLBrowser.getVar("vSocketcontrol")));
			WMLBrowser.setVar("vIsoHostControl", "");
			WMLBrowser.setVar("vIsoPortControl", "");
			WMLBrowser.setVar("vSocketcontrol", "");
			Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] " + ">>>Fazendo ISO.disconnect na Idle=[" + "" + "]");
		}
		loadTables();

		// SAVE TRANSACTIONS
		commit();

		// On Android, returning from an observer close in state 2 or 3 pauses for PTMR and clears
		// the state.
		if ((WMLBrowser.getVar("ISANDROID").compareTo("1") == 0) && ((WMLBrowser.getVar("vCierreObserver").compareTo("2") == 0) || (WMLBrowser.getVar("vCierreObserver").compareTo("3") == 0))) {
			wait(0, 0);
			WMLBrowser.setVar("vCierreObserver", "");
		}
		WMLBrowser.setVar("vTelcarga", 1);

		WMLBrowser.go("$(P)cfgTBCom.wsc#updateComercio()");
		Lang.abort("");
	}

	public static void goIdle() {
		// Prepares the idle screen. It sends a pending reversal first, asks for the card to be
		// removed and closes open record handles. It refreshes TMS settings after a change,
		// applies SIM settings, starts a fresh context, and routes to a special close or init
		// before showing the idle card.
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] " + "reversaAutomatica no goIdle=[" + WMLBrowser.getVar("reversaAutomatica") + "]");
		String vListaComercios, sListaComerciosCierre;
		int i;

		/* Hay reverso para ser enviado */
		if (WMLBrowser.getVar("reversaAutomatica").compareTo("1") == 0) {
			WMLBrowser.go("$(P)sendReversal.wsc#send()");
			Lang.abort("");
		}

		// Each line is centred on the PIN pad width PPINW by left padding to (width - length) / 2
		// + length. With width 16, RETIRE gets 5 leading spaces and LA TARJETA gets 3.
		WMLBrowser.setVar("vPPRMCARD", "\n" + com.renmevik.wmlsjava.String.padLeft("RETIRE", " ", (Lang.parseInt(WMLBrowser.getVar("PPINW")) - com.renmevik.wmlsjava.String.length("RETIRE"))
				/ 2 + com.renmevik.wmlsjava.String.length("RETIRE")) + "\n"
				+ com.renmevik.wmlsjava.String.padLeft("LA TARJETA", " ", (Lang.parseInt(WMLBrowser.getVar("PPINW")) - com.renmevik.wmlsjava.String.length("LA TARJETA")) / 2
						+ com.renmevik.wmlsjava.String.length("LA TARJETA")));
		PINPad.removeCard(WMLBrowser.getVar("vPPRMCARD"));
		PINPad_close();

		// Close all record store handles before idle
		for (i = 1; i < 4; i++) {
			// Handles 1 to 3 are probed by number; any that answers getNumRecords is read once for
			// the log and then closed.
			if (isvalid(RecordStore.getNumRecords(i))) {
				String resp = RecordStore.getRecord(i, RecordStore.getNextRecordId(i, 0));
				RecordStore.closeStore(i);
				Console.printLn(">>>> Fechando hander i = " + com.renmevik.wmlsjava.String.toString(i) + " resp = " + resp);
			}
		}

		/*
		 * Borrar metricas si fueron desactivadas
		 */
		if (WMLBrowser.getVar("PMETRICA").compareTo("1") != 0) {
			RecordStore.deleteStore("rsMetricas");
			RecordStore.deleteStore("rsMetricasRE"); // por las dudas
		}
		// Lectura de Archivo TMS!!!
		if (WMLBrowser.getVar("WASTATUS").compareTo("") == 0 || checkTA()) {
			// Runs when no status exists yet or checkTA sees a change. Saving the current PWMAM
			// values into the PMAM names makes checkTA false until the next change.
			setVarsFromTMS();
			setPrinterVars();
			WMLBrowser.setVarList("PMAMVER,PMAMEDIT,PMAMEXT,", "$(PWMAMVERSION);$(PWMAMEDITION);$(PWMAMEXTRA);");
		}

		/***** AGENDAMIENTO ** */
		if (WMLBrowser.getVar("PWRLS").compareTo("3") == 0) { // GPRS
			String sSimId = WMLBrowser.getVar("VNSIMCARDID");
			WMLBrowser.setVarList("VNDEVT,VNCOND,VNPROT,", "3;RMDM;PPP;");
			// No SIM, or an invalid one, blanks WAGPOP. A SIM that differs from the one in WAWSER
			// reapplies its settings through simId without going idle.
			if ((sSimId.compareTo("") == 0) || (sSimId.compareTo("invalid") == 0)) {
				// Sin simcard...
				WMLBrowser.setEnv("WAGPOP", "   ");
			} else if (sSimId.compareTo(WMLBrowser.getVar("WAWSER")) != 0) {
				simId(sSimId, false);
			}
		}
		if (WMLBrowser.getVar("PWRLS").compareTo("0") == 0) { // WIFI
			WMLBrowser.hangUp();
		}
		// newContext wipes the variables, so the two commerce lists are read first. The close list
		// is always restored; the init list is restored only when it is passed on to iniEspecial.
		vListaComercios = WMLBrowser.getVar("vListaComercios");
		sListaComerciosCierre = WMLBrowser.getVar("vListaComerciosCierre");
		newContext();
		WMLBrowser.setVar("vListaComerciosCierre", sListaComerciosCierre);
		if (WMLBrowser.getVar("WAcierreEspecial").compareTo("1") == 0) {
			WMLBrowser.go("$(P)cierre1.wsc#cierreEspecial()");
			Lang.abort("");
		}
		if (vListaComercios.compareTo("") != 0) {
			WMLBrowser.setVar("vListaComercios", vListaComercios);
			WMLBrowser.go("$(P)go2.wsc#iniEspecial");
			Lang.abort("");
		}
		if (WMLBrowser.getVar("WAiniEspecial").compareTo("0") == 0) {
			WMLBrowser.setEnv("WOLDVER", WMLBrowser.getVar("PWMAMVERSION"));
			WMLBrowser.setEnv("WAiniEspecial", "");
		}
		if (WMLBrowser.getVar("WAGOTMS").compareTo("1") == 0) {
			WMLBrowser.setEnv("WAGOTMS", "");
			WMLBrowser.go("$(P)cfgConexion2.wsc#goTMSCheckUpdates()");
			Lang.abort("");
		}
		/*
		 * Solo verifica KeyIdle si no hay SIM CARD
		 */
		if (WMLBrowser.getVar("PWRLS").compareTo("3") == 0 && WMLBrowser.getVar("VNSIMCARDID").compareTo("") == 0) {
			// KeyIdle settings apply only while WATWSC, set at boot, still lies in the future.
			if (Lang.parseInt(WMLBrowser.getVar("WATWSC")) > com.renmevik.wmlsjava.System.datetime2Seconds(com.renmevik.wmlsjava.System.datetime())) {
				WMLBrowser.setVarList("VWKIDL;VWKURL", "$PKIDLSC;$$PUIDLE");
			}
		}
		WMLBrowser.setVarList("VWENAL;VWDFOK;", "1;1;");

		/*
		 * Verficar si hay mas de un comercio para activar el loop de seleccion de
		 * comercios
		 */
		if ((Lang.parseInt(WMLBrowser.getVar("vNumComercios")) > 1) && (WMLBrowser.getVar("ISANDROID").compareTo("1") != 0)) {
			// More than one commerce on a non-Android device shows the commerce-selection idle
			// card.
			WMLBrowser.go("$(P)vp1.wml#idleConfiguradoB");
		} else {
			WMLBrowser.go("$(P)vp1.wml#idleConfigurado");
		}
		Lang.abort("");
	}

	// Crea un nuevo contexto
	static void newContext() {
		// After the new context, alarms 0 and 1, the main alarm flag and the KeyIdle settings are
		// switched off explicitly, and VWBACK is set again.
		WMLBrowser.newContext();
		WMLBrowser.setVarList("VWENAL;VWENAL0;VWENAL1;", "0;0;0;");
		WMLBrowser.setVarList("VWKIDL;VWKURL;", ";;");
		WMLBrowser.setVar("VWBACK", "$$PUIDLE");
	}

	// REINICIA EL POS DESPUES DE UN DIA ENCENDIDO
	public static void restart() {
		// Uses currentTicks()/1000 as seconds of uptime. Under a day, alarm 3 is set again for the
		// moment uptime reaches 86400 and the terminal returns to idle; an uptime of 36000 gives a
		// new alarm 50400 seconds ahead. Otherwise it shows a notice and restarts.
		if ((com.renmevik.wmlsjava.System.currentTicks() / 1000) < 86400) {
			WMLBrowser.setEnv("VWAL3",
					com.renmevik.wmlsjava.System.seconds2Datetime(com.renmevik.wmlsjava.System.currentTimeSecs() + (86400 - com.renmevik.wmlsjava.System.currentTicks() / 1000)));
			WMLBrowser.go("$(PUIDLE)");
		} else {
			showMsg("REINICIANDO...\n\nPOR FAVOR\nAGUARDE", 10);
			WMLBrowser.restart();
		}
		Lang.abort("");
	}

	// **************************************************************
	// ***** WSCRIPT QUE CONFIGURA EN LAS VARIABLES *********
	// ***** DEL TERMINAL LOS PROGRAMAS INSTALADOS *********
	// **************************************************************
	public static void setApps() {
		String sRecord;
		int iTotalApp;
		String sNomes = "", sNome, sVersaos = "", sVersao;
		String sLabels = "", sLabel, sCarregada;
		int iRsServico, i;

		// Reads the installed-apps store i:ta by record ids from 1 to the record count. Field 10
		// "Y" marks a loaded app. POSWEB's version goes to PVERPOSWEB, and every other loaded app
		// except the names excluded below is added to three parallel ;-terminated lists of name,
		// label and version.
		iRsServico = RecordStore.openStore("i:ta", false);
		if (isvalid(iRsServico)) {
			iTotalApp = RecordStore.getNumRecords(iRsServico);
			for (i = 1; i <= iTotalApp; i++) {
				sRecord = RecordStore.getRecord(iRsServico, i);
				sNome = com.renmevik.wmlsjava.String.elementAt(sRecord, 0, ";");
				sLabel = com.renmevik.wmlsjava.String.elementAt(sRecord, 1, ";");
				sVersao = com.renmevik.wmlsjava.String.elementAt(sRecord, 2, ";");
				sCarregada = com.renmevik.wmlsjava.String.elementAt(sRecord, 10, ";");
				if ((sCarregada.compareTo("Y") == 0) && (sNome.compareTo("POSWEB") == 0)) {
					sVersao = com.renmevik.wmlsjava.String.elementAt(sRecord, 2, ";");
					WMLBrowser.setEnv("PVERPOSWEB", sVersao);
				}
				if ((sCarregada.compareTo("Y") == 0) && (sNome.compareTo("POSWEB") != 0) && (sNome.compareTo("\nPOSWEB") != 0) && (sNome.compareTo("BROWSER") != 0)
						&& (sNome.compareTo("VPERU") != 0)) {
					sNomes += sNome + ";";
					sLabels += sLabel + ";";
					sVersaos += sVersao + ";";
				}
			}
			RecordStore.closeStore(iRsServico);
		}
		WMLBrowser.setEnv("WSVNOME", sNomes);
		WMLBrowser.setEnv("WSVLABEL", sLabels);
		WMLBrowser.setEnv("WSVVERSAO", sVersaos);
	}

	public static void await() {
		// Pauses for PTMR. Then, for type 1 transactions with the survey enabled, it shows the
		// survey with JARNEXTCARD set to the cancel URL; otherwise it returns to idle.
		wait(0, 0);
		// Preguntar por Encuesta
		if ((WMLBrowser.getVar("WAEncuestaEnabled").compareTo("1") == 0) && (WMLBrowser.getVar("vTipoTrx").compareTo("1") == 0)) {
			WMLBrowser.setVar("JARNEXTCARD", "$(PUCANCEL)");
			WMLBrowser.go("$(P)encuesta.wml#webview");
			Lang.abort("");
		}
		idle();
	}

}
