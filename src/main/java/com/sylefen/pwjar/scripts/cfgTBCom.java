/*
 * Keeps a table of merchants and the terminal's connection settings. Merchants are stored as
 * records in the rsComercio store and copied into browser variables, which the routines then read
 * and write as shared state. The batch checks temLote, hasLote and hasLoteGlobal scan rsTrx for
 * records of the current merchant, classifying each card by its first six digits through
 * identificaBin and a per-key flag byte. Connection setup runs dial, then prepTel, setVarsConexao,
 * a cria* builder and setParamHost; each stage fills variables the next one reads. showMsg and
 * getMsg drive the screen from status bits and the func message store. Most entry points end with
 * WMLBrowser.go followed by Lang.abort, so no code after that pair runs.
 */
package com.sylefen.pwjar.scripts;

import com.renmevik.wmlsjava.Console;
import com.renmevik.wmlsjava.Dialogs;
import com.renmevik.wmlsjava.ISO;
import com.renmevik.wmlsjava.Lang;
import com.renmevik.wmlsjava.Printer;
import com.renmevik.wmlsjava.RecordStore;
import com.renmevik.wmlsjava.URL;
import com.renmevik.wmlsjava.WMLBrowser;
import com.renmevik.wmlsjava.Wmls2Java;

public class cfgTBCom extends Wmls2Java {

	/**
	 * Tests that every bit set in piBit is also set in piValor; with a single-bit mask this is a
	 * plain bit test, e.g. bit(8, 12) is true because 12 & 8 = 8.
	 */
	static boolean bit(int piBit, int piValor) {
		return (piValor & piBit) == piBit;
	}

	/**
	 * Gives the same test as "1" or "0", the form setParamGenerales stores in the WAIs* flag
	 * variables.
	 */
	static String getBit(int piBit, int piValor) {
		return (bit(piBit, piValor)) ? "1" : "0";
	}

	/**
	 * Returns true at the first rsTrx record that belongs to the merchant in WAComercio and passes
	 * the brand and capture-mode filter chosen by psTipo and sQR. Returns false when the store
	 * cannot be opened or no record qualifies.
	 */
	public static boolean temLote(String psTipo, String sQR) {
		boolean bResult = false;
		String sComercio = WMLBrowser.getVar("WAComercio");
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] ------> psTipo =[" + psTipo + "]");
		Console.printLn("hasLote WAComercio=" + sComercio + " INI");
		// The store is opened without the create flag, so a terminal with no transaction store
		// simply reports no batch.
		int iRsTrx = RecordStore.openStore("rsTrx", false);
		if (isvalid(iRsTrx)) {
			Console.printLn("hasLote iRsTrx OK");
			String sBin = "";
			// Walks records by id starting after 0; an invalid or non-positive id marks the end of
			// the store here.
			for (int iRecId = RecordStore.getNextRecordId(iRsTrx, 0); isvalid(iRecId) && iRecId > 0; iRecId = RecordStore
					.getNextRecordId(iRsTrx, iRecId)) {
				String sRecord = RecordStore.getRecord(iRsTrx, iRecId);
				Console.printLn("hasLote iRecId OK");
				sBin = WMLBrowser.getVarFromStr(sRecord, "vBin");
				String vComercio;
				String vTipoTrx;
				boolean sCondicaoLt = true;

				// When sQR is "0", psTipo "4" keeps records whose bin passes binIsVisa and whose
				// vModoCapt is not QR. psTipo "O" keeps records whose bin fails binIsVisa, or
				// passes it with vModoCapt QR. Any other psTipo keeps nothing. Each binIsVisa call
				// also runs identificaBin, which overwrites vMarca.
				if (sQR.compareTo("0") == 0) {
					if ((psTipo.compareTo("4") != 0 || !binIsVisa(sBin)
							|| WMLBrowser.getVarFromStr(sRecord, "vModoCapt").compareTo("QR") == 0)
							&& (psTipo.compareTo("O") != 0 || binIsVisa(sBin)) && (psTipo.compareTo("O") != 0
									|| !binIsVisa(sBin) || WMLBrowser.getVarFromStr(sRecord, "vModoCapt").compareTo("QR") != 0)) {
						sCondicaoLt = false;
					}
				} else {
					// With any other sQR, only records that pass binIsVisa and were captured in QR
					// mode are kept.
					if (!binIsVisa(sBin) || WMLBrowser.getVarFromStr(sRecord, "vModoCapt").compareTo("QR") != 0) {
						sCondicaoLt = false;
					}
				}

				if (sCondicaoLt) {
					vComercio = WMLBrowser.getVarFromStr(sRecord, "WAComercio");
					vTipoTrx = WMLBrowser.getVarFromStr(sRecord, "vTipoTrx");
					// When vCheckTrxNoContable is "1", records whose vTipoTrx is 15 or 16 do not
					// count toward the batch; otherwise any kept record of the merchant counts.
					if (WMLBrowser.getVar("vCheckTrxNoContable").compareTo("1") == 0) {
						Console.printLn("hasLote vCheckTrxNoContable TRUE");
						Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] -----> Segundo if=[]");
						if (vComercio.compareTo(sComercio) == 0 && vTipoTrx.compareTo("15") != 0
								&& vTipoTrx.compareTo("16") != 0) {
							Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] achou transacao=[]");
							Console.printLn("hasLote OK");
							bResult = true;
							break;
						}
					} else {
						if (vComercio.compareTo(sComercio) == 0) {
							Console.printLn("hasLote vCheckTrxNoContable FALSE");
							Console.printLn("hasLote OK");
							Console.printLn(
									"(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] achou transacao normal ou pre/conf=[]");
							bResult = true;
							break;
						}
					}
				}
			}
			// The close sits inside the valid branch because an invalid handle was never opened.
			RecordStore.closeStore(iRsTrx);
		}
		Console.printLn("hasLote WAComercio=" + sComercio + " FIM");
		Console.printLn(
				"(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] resultado hasLote=[" + com.renmevik.wmlsjava.String.toString(bResult) + "]");
		return bResult;
	}

	/**
	 * With sQR "0", the "4" and "O" filters together cover every brand and capture-mode case:
	 * passes binIsVisa and not QR, fails it, or passes it and QR. So the result depends only on
	 * the merchant match and the vCheckTrxNoContable type filter. The second scan runs only when
	 * the first finds nothing.
	 */
	public static boolean hasLote() {
		return temLote("4", "0") || temLote("O", "0");
	}

	/**
	 * Checks each merchant in rsComercio, in key order, for a batch and stops at the first hit. It
	 * rewrites WAComercio for each merchant scanned and does not restore it, so afterwards
	 * WAComercio holds the last merchant examined.
	 */
	public static boolean hasLoteGlobal() {
		boolean bResult = false;
		int iRsComercio = RecordStore.openStore("rsComercio", false);
		RecordStore.setOrderKey(iRsComercio, 0, ";");
		String sComercio;
		for (int iRecId = RecordStore.findFirstRecord(iRsComercio); isvalid(iRecId)
				&& iRecId > 0; iRecId = RecordStore.findNextRecord(iRsComercio)) {
			Console.printLn(
					"(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] iRecId do hasLoteGlobal=[" + com.renmevik.wmlsjava.String.toString(iRecId) + "]");
			sComercio = WMLBrowser.getVarFromStr(RecordStore.getRecord(iRsComercio, iRecId), "WAComercio");
			WMLBrowser.setVar("WAComercio", sComercio);
			String vCheckTrxNoContable = WMLBrowser.getVar("vCheckTrxNoContable");
			// Setting the flag to anything other than "1" switches the type filter off for each
			// scan; the caller's value is put back right after the scan.
			WMLBrowser.setVar("vCheckTrxNoContable", 0);
			boolean bLote = temLote("4", "0") || temLote("O", "0");
			WMLBrowser.setVar("vCheckTrxNoContable", vCheckTrxNoContable);
			if (bLote) {
				bResult = true;
				break;
			}
		}
		RecordStore.closeStore(iRsComercio);
		Console.printLn(
				"(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] fim do hasLoteGlobal=[" + com.renmevik.wmlsjava.String.toString(bResult) + "]");
		return bResult;
	}

	/**
	 * Fills 35 menu label and accesskey pairs before navigating, e.g. vB7 becomes "07 " and vAK7
	 * becomes 7. The idle key and idle URL env vars are pointed at the idle page first.
	 */
	public static void montaMenu(String psUrl) {
		WMLBrowser.setEnv("VWKIDL", "$PKIDL");
		WMLBrowser.setEnv("VWKURL", "$PUIDLE");
		for (int i = 1; i <= 35; i++) {
			WMLBrowser.setVar("vB" + com.renmevik.wmlsjava.String.toString(i),
					com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(i), "0", 2) + " ");
			WMLBrowser.setVar("vAK" + com.renmevik.wmlsjava.String.toString(i), i);
		}
		WMLBrowser.go(psUrl);
		// Lang.abort ends the script after go, so no code after a call to montaMenu runs.
		Lang.abort("");
	}

	/**
	 * Rebuilds the numbered merchant menu slots from PNUMCOM: with PNUMCOM 3, vBC1..vBC3 become
	 * "01".."03" and vAKC1..vAKC3 become "1".."3". The second loop then blanks vBC and vAKC from
	 * index PNUMCOM through 25.
	 */
	static void updateMenu() {

		int i;
		for (i = 1; i <= Lang.parseInt(WMLBrowser.getVar("PNUMCOM")); i++) {
			WMLBrowser.setVar("vBC" + com.renmevik.wmlsjava.String.toString(i),
					com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(i), "0", 2));
			WMLBrowser.setVar("vAKC" + com.renmevik.wmlsjava.String.toString(i), com.renmevik.wmlsjava.String.toString(i));

		}
		for (i = Lang.parseInt(WMLBrowser.getVar("PNUMCOM")); i <= 25; i++) {
			WMLBrowser.setVar("vBC" + com.renmevik.wmlsjava.String.toString(i), "");
			WMLBrowser.setVar("vAKC" + com.renmevik.wmlsjava.String.toString(i), "");
		}
	}

	/**
	 * piStatus is a bit set: 1 saves the text in vLastMsg, 2 beeps, 8 waits the PTMR-based time, 4
	 * jumps to the idle page and aborts, and 16 left-aligns instead of centering. Status 10 (8+2)
	 * beeps and waits; 14 (8+4+2) also goes idle, so a call with 14 does not return.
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
		// On Android with vError raised, the text goes to the rejection card instead of a dialog
		// and vError is cleared so the next message shows normally. The script then aborts, so the
		// beep, wait and idle bits are not applied on this path.
		if (WMLBrowser.getVar("ISANDROID").compareTo("1") == 0 && WMLBrowser.getVar("vError").compareTo("1") == 0) {
			WMLBrowser.setVar("vMensajeError", psMsg);
			WMLBrowser.setVar("vError", "0");
			WMLBrowser.go("$(P)Tx.wml#reprobada");
			Lang.abort("");
		} else {
			// A positive vCierreObserver suppresses only the dialog; the beep, wait and idle bits
			// still apply.
			if (Lang.parseInt(WMLBrowser.getVar("vCierreObserver")) < 1) {
				Dialogs.show("\n" + psMsg);
			}
		}

		if (bit(2, piStatus)) {
			WMLBrowser.beep("long", 1);
		}

		// wait

		if (bit(8, piStatus)) {
			// wait(0, 0) means start now and use the PTMR delay.
			wait(0, 0);
		}

		// goIdle
		if (bit(4, piStatus)) {
			// The idle jump comes last so the beep and the wait happen first.
			WMLBrowser.go("$(PUIDLE)");
			Lang.abort("");
		}
	}

	/**
	 * Resolves the message id through getMsg, then shows the text with the same status bits.
	 */
	static void showMsgDb(int piMsgId, String psReplace, int piStatus) {
		showMsg(getMsg(piMsgId, psReplace), piStatus);
	}

	/**
	 * A message id splits into a view and a two-digit key: 184 becomes view "1" (184/100) and key
	 * "84" (184%100, padded), looked up in the func store. The text is the third ";" field (index
	 * 2). A negative id returns psReplace itself as the text.
	 */
	static String getMsg(int piMsgId, String psReplace) {
		String sMsg;

		if (piMsgId < 0) {
			return psReplace;
		}

		String sView = com.renmevik.wmlsjava.String.toString((int) (piMsgId / 100));
		sMsg = com.renmevik.wmlsjava.String.elementAt(findFuncRecord(sView, "", (piMsgId % 100), 2), 2, ";");

		// "XX" in the stored text is the placeholder that psReplace fills.
		if (psReplace.compareTo("") != 0) {
			sMsg = com.renmevik.wmlsjava.String.replace(sMsg, "XX", psReplace);
		}

		// A missing record yields "" from findRecord, so this fallback text is shown instead of an
		// empty dialog.
		if (sMsg.compareTo("") == 0) {
			sMsg = "PROCESANDO..";
		}

		// Stored texts carry a literal backslash-n pair, which is turned into a real line break
		// here.
		sMsg = com.renmevik.wmlsjava.String.replace(sMsg, "\\n", "\n");
		return sMsg;
	}

	/**
	 * Returns the first record matching psKey at field piKeyPos (fields split by ";") in view
	 * psView. Returns "" when the store cannot open, the view has no records or nothing matches.
	 * The store is closed before returning whenever it opened.
	 */
	static String findRecord(String psDbName, String psView, String psKey, int piKeyPos, boolean pbOrdered) {
		String sRec = "";
		int iId, iRs;
		iRs = RecordStore.openStore(psDbName, false);
		if (isvalid(iRs)) {
			if (RecordStore.setView(iRs, psView, 0, ";") > 0) {
				iId = RecordStore.findRecord(iRs, psKey, piKeyPos, ";", pbOrdered);
				if (isvalid(iId)) {
					sRec = RecordStore.getRecord(iRs, iId);
				}
			}
			RecordStore.closeStore(iRs);
		}
		return sRec;
	}

	/**
	 * Builds the key as prefix plus piKey padded to piViewSize digits; e.g. ("H", "", 5, 2) looks
	 * up "05" in field 1 of the func store, ordered.
	 */
	static String findFuncRecord(String psView, String psKeyPrefix, int piKey, int piViewSize) {
		return findRecord("func", psView, psKeyPrefix + com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(piKey), "0", piViewSize), 1,
				true);
	}

	public static void showMsgHost(String psErrorCode, int piStatus) {
		showMsg(getHostErrorMsg(psErrorCode), piStatus);
	}

	/**
	 * The host code is parsed to an int and padded back to two digits, so "5" and "05" find the
	 * same record in view "H"; the text is field 2.
	 */
	public static String getHostErrorMsg(String psErrorCode) {
		return com.renmevik.wmlsjava.String.elementAt(findFuncRecord("H", "", Lang.parseInt(psErrorCode), 2), 2, ";");
	}

	/**
	 * Busy-waits until the tick counter passes a deadline. A zero start uses the current tick and
	 * a zero delay uses PTMR times 50, e.g. PTMR 3 gives 150 ticks. The loop spins without doing
	 * other work.
	 */
	static void wait(int piBeginTicks, int piDelay) {
		int lastTimer = (piBeginTicks > 0 ? piBeginTicks : com.renmevik.wmlsjava.System.currentTicks())
				+ (piDelay > 0 ? piDelay : Lang.parseInt(WMLBrowser.getVar("PTMR"))) * 50;
		while (lastTimer > com.renmevik.wmlsjava.System.currentTicks()) {
		}
	}

	/**
	 * Centers text for double-width printing, where a line holds half of WPRNC. With WPRNC 32
	 * there are 16 columns: "FIN DE REPORTE" (14 chars) gets (16-14)/2 = 1 leading space and is
	 * right-padded to 16. Longer text is cut to 16.
	 */
	static String formatCenterDobleAncho(String psField) {
		int iCols = Lang.parseInt(WMLBrowser.getVar("WPRNC")) / 2;
		int iLen = com.renmevik.wmlsjava.String.length(psField);

		if (iLen > iCols)
			return com.renmevik.wmlsjava.String.subString(psField, 0, iCols);
		else
			return com.renmevik.wmlsjava.String.padRight(com.renmevik.wmlsjava.String.padLeft("", " ", ((iCols - iLen) / 2)) + psField, " ", iCols);
	}

	/**
	 * When vUpdateComercio is "1", writes the current merchant's variables back into its
	 * rsComercio record. It then clears that flag and may jump to a TMS update check or the idle
	 * page. The connection mode first picks the status-bar layout.
	 */
	public static void updateComercio() {
		if (WMLBrowser.getVar("WAModoConexao").compareTo("10") == 0) {
			WMLBrowser.setEnv("VWSBAR", "$(PWSBARD)");
		} else if (WMLBrowser.getVar("WAModoConexao").compareTo("02") == 0) {
			WMLBrowser.setEnv("VWSBAR", "$(PWSBARE)");
		} else if (WMLBrowser.getVar("WAModoConexao").compareTo("70") == 0) {
			WMLBrowser.setEnv("VWSBAR", "$(PWSBARG)");
		}

		String idComercio = WMLBrowser.getVar("IDComercio");
		String sComVars = getComVars();
		int iRsComercio;
		int iRec;

		if (WMLBrowser.getVar("vUpdateComercio").compareTo("1") == 0) {
			iRsComercio = RecordStore.openStore("rsComercio", false);
			Console.printLn(
					"(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] WAReferenciaSend=[" + WMLBrowser.getVar("WAReferenciaSend") + "]");
			// WALote is advanced before the record is rewritten, so the new batch number goes into
			// the same save. getNext also raises vUpdateComercio, which is cleared further down
			// anyway.
			if (WMLBrowser.getVar("vFlagCierre").compareTo("1") == 0) {
				getNext("WALote", 3);
				WMLBrowser.setEnv("vFlagCierre", "0");
			}

			if (isvalid(iRsComercio)) {
				Console.printLn(
						"(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] updateComercio IDComercio ==[" + idComercio + "]");
				// The key is field 0 with "&" separators, matching IDComercio being first in
				// getComVars.
				iRec = RecordStore.findRecord(iRsComercio, "IDComercio=" + idComercio, 0, "&", false);
				Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] iRec=[" + com.renmevik.wmlsjava.String.toString(iRec) + "]");

				// The record is replaced by a delete followed by an add built from the current
				// vars; when no record matches, nothing is written. Defragmenting after the close
				// reclaims the deleted slot.
				if (isvalid(iRec)) {
					RecordStore.deleteRecord(iRsComercio, iRec);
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
		WMLBrowser.setVar("vUpdateComercio", "0");
		// Both redirects end with abort, so at most one of them runs and no code after it does.
		if (WMLBrowser.getVar("WAHASUPDATETMS").compareTo("1") == 0) {
			WMLBrowser.setEnv("WAHASUPDATETMS", 0);
			WMLBrowser.go("$(P)cfgConexion2.wsc#goTMSCheckUpdates()");
			Lang.abort("");
		}
		if (WMLBrowser.getVar("vTelcarga").compareTo("1") == 0) {
			WMLBrowser.setVar("vTelcarga", "0");
			// Android goes through the remove-card page, with goIdle queued in JARNEXTCARD.
			if (WMLBrowser.getVar("ISANDROID").compareTo("1") == 0) {
				WMLBrowser.setVar("JARNEXTCARD", "$(P)go.wsc#goIdle()");
				WMLBrowser.go("$(P)Remove.wml#Card");
			} else {				
				WMLBrowser.go("$(P)go.wsc#goIdle()");
			}
			Lang.abort("");
		}
	}

	/**
	 * Appends a new merchant record whose IDComercio is the current record count plus one, padded:
	 * with 2 records it gets "03" and the name "INICIALICE COMERCIO 03". Returns false when
	 * vComercio was empty; in that case the placeholder code "000000000" is stored.
	 */
	public static boolean addComercio2() {
		boolean bMsg = true;
		String sComercio = WMLBrowser.getVar("vComercio");
		// The terminal id comes from the device serial; see getSerie.
		String sSerie = getSerie();
		String sIdComercio, sNmComercio;

		if (com.renmevik.wmlsjava.String.isEmpty(sComercio)) {
			sComercio = "000000000";
			bMsg = false;
		}
		int iRsComercio = RecordStore.openStore("rsComercio", true);
		if (isvalid(iRsComercio)) {
			sIdComercio = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(RecordStore.getNumRecords(iRsComercio) + 1), "0", 2);
			sNmComercio = "INICIALICE COMERCIO " + sIdComercio;
			WMLBrowser.setEnv("IDComercio", sIdComercio);
			WMLBrowser.setEnv("WAComercio", sComercio);
			WMLBrowser.setEnv("WANmComercio", sNmComercio);
			WMLBrowser.setEnv("WACidComercio", "");
			WMLBrowser.setEnv("WAPais", "PERU");
			WMLBrowser.setEnv("WATerminalID", sSerie);
			WMLBrowser.setEnv("WAReferencia", "0001");
			WMLBrowser.setEnv("WALote", "001");
			WMLBrowser.setEnv("WASystemTraceNumber", "000000");

			String sComVars = getComVars();
			// Blank vars get a single space so every name in the list is present when the record
			// is built from vars.
			addEnv(sComVars);

			RecordStore.addRecordFromVars(iRsComercio, sComVars);
			// The count in vNumComercios is kept apart from the store, so it must move with each
			// add and delete.
			incNumComercios();
			RecordStore.closeStore(iRsComercio);
		}
		return bMsg;
	}

	/**
	 * For each name in a ";" list, sets an env value of " " when the variable is empty; the empty
	 * element after the trailing ";" is skipped, and non-empty vars are left as they are.
	 */
	public static void addEnv(String vRecords) {
		int i;
		int numRecords;

		numRecords = com.renmevik.wmlsjava.String.elements(vRecords, ";");
		for (i = 0; i < numRecords; i++) {
			String sRecord = com.renmevik.wmlsjava.String.elementAt(vRecords, i, ";");
			if (sRecord.compareTo("") != 0 && com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar(sRecord)))
				WMLBrowser.setEnv(sRecord, " ");
		}
	}

	/**
	 * An empty counter reads as 0, so the first merchant sets it to "1".
	 */
	static void incNumComercios() {
		int nComercios = (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("vNumComercios"))) ? 0
				: Lang.parseInt(WMLBrowser.getVar("vNumComercios"));
		nComercios++;
		WMLBrowser.setEnv("vNumComercios", com.renmevik.wmlsjava.String.toString(nComercios));
		Console.printLn("incNumComercios :" + com.renmevik.wmlsjava.String.toString(nComercios));
	}

	/**
	 * Prints each merchant record in key order. A double-width title goes before the first record,
	 * and a double-width footer plus PCVLF blank lines after the last. Nothing is printed when the
	 * store cannot open or holds no records.
	 */
	static void listComercio() {
		showMsg("\nTABLA DE COMERCIOS", 0);

		boolean bRegistro = false;
		boolean bPrinterTitulo = true;

		int iRsComercio = RecordStore.openStore("rsComercio", false);
		if (isvalid(iRsComercio)) {

			RecordStore.setOrderKey(iRsComercio, 0, ";");

			String sRecord;

			String sIdComercio;
			String sCodComercio;
			String sNmComercio;
			String sSerieComercio;
			String sCidComercio;
			String sPais;
			String sOutPut;
			int registro = 0;
			int iRecId;

			iRecId = RecordStore.findFirstRecord(iRsComercio);

			while (isvalid(iRecId) && iRecId > 0) {
				sRecord = RecordStore.getRecord(iRsComercio, iRecId);
				// An unreadable record ends the listing; the printer is closed before breaking
				// out.
				if (!isvalid(sRecord)) {
					Printer.close();
					break;
				}

				bRegistro = true;
				if (registro == 0) {
					Printer.open();
					// The title flag keeps the heading to a single print per listing.
					if (bPrinterTitulo) {
						bPrinterTitulo = false;
						Printer.setHeightMode(1);
						Printer.setWidthMode(2);
						Printer.printLn(formatCenterDobleAncho("*TABLA DE COMERCIOS*"));
						Printer.setHeightMode(0);
						Printer.setWidthMode(0);
						Printer.printLn("\n\n");
					}
				}
				sIdComercio = WMLBrowser.getVarFromStr(sRecord, "IDComercio");
				sCodComercio = WMLBrowser.getVarFromStr(sRecord, "WAComercio");
				sNmComercio = WMLBrowser.getVarFromStr(sRecord, "WANmComercio");
				sSerieComercio = WMLBrowser.getVarFromStr(sRecord, "WATerminalID");
				sCidComercio = WMLBrowser.getVarFromStr(sRecord, "WACidComercio");
				sPais = WMLBrowser.getVarFromStr(sRecord, "WAPais");

				sOutPut = "Indice del Comercio: " + sIdComercio + "\n";
				sOutPut = sOutPut + "Nombre del Comercio: \n";
				sOutPut = sOutPut + "   " + sNmComercio + "\n";
				sOutPut = sOutPut + "Ciudad del Comercio: \n";
				sOutPut = sOutPut + "   " + sCidComercio + " - " + sPais + "\n";
				sOutPut = sOutPut + "Cod Comercio       : " + sCodComercio + "\n";
				sOutPut = sOutPut + "Serie Terminal     : " + sSerieComercio + "\n\n\n";
				Printer.printLn(sOutPut);

				iRecId = RecordStore.findNextRecord(iRsComercio);
			}
			RecordStore.closeStore(iRsComercio);
			// The footer is printed only when at least one record was printed.
			if (bRegistro) {
				Printer.open();
				Printer.setHeightMode(1);
				Printer.setWidthMode(2);
				Printer.printLn(formatCenterDobleAncho("FIN DE REPORTE"));
				Printer.setHeightMode(0);
				Printer.setWidthMode(0);
				Printer.printLn(com.renmevik.wmlsjava.String.padLeft("", "\n", Lang.parseInt(WMLBrowser.getVar("PCVLF"))));
				Printer.close();
			}
		}
	}

	/**
	 * Lists, in order, the variable names that make up one rsComercio record. IDComercio and
	 * WAComercio come first, so lookups can key on fields 0 and 1. The list is used both to build
	 * records and to seed blank vars in addEnv.
	 */
	static String getComVars() {
		return "IDComercio;WAComercio;WANmComercio;WACidComercio;WAPais;WATerminalID;WAReferencia;WALote;"
				+ "WASystemTraceNumber;WAComercioIncMenu;WALastTrx;WARefund;WALastTime;WALastDate;WAClaveIngMan;WAClaveCierre;"
				+ "WAClaveAnulac;WAIsFuncVentaCuota;WAIsFuncPosServic;WAIsFuncCashBack;" + "WAIsPreAutoriz;"
				+ "WAIsClaveAnulacion;WAIsClaveCierre;WAIsClaveTecleo;WAIsCuotasComp;WAIsMultimoneda;WAIsImpTrack1;"
				+ "WAIs4UltimosDig;WAIsEnmascPan;WAIsCuotasDif;WAIsPropinaOn;WAIsIngMozo;WALlaveTrabajoPAN;WALlaveTrabajoMAC;"
				+ "WAIndicadorPgRap;WAImporteMaxSoles;WAImporteMaxDolares;WAImporteMaxPR;WAPgRapCred;WAPgRapDeb;WAPgRapVouchRed;"
				+ "WAPgRapSinPIN;WAPgRapRFU;" + "WT01CodMoneda;WT01TipoSoftware;WT01PorcentajePropina;WT01FechaHora;"
				+ "WT01ClaveSupervisor;WT01Grupo1OpcionesDif;WT01Grupo2OpcionesDif;WT01CuotasOtrasMarcas;"
				+ "WT01TipoTerminal;WT01CapacidadesTerminal;WT01CapacidadesAddTerm;WT01CalificadoresTrans;"
				+ "WT01IndicadorSolicitudCVV2;" + "WT01RFU1;WT01TresholdValueRandon;WT01TargetPercentage;"
				+ "WT01MaximunTargetPerc;WT01RFU2;WT01RFU3;" + "WABATCHLOCKED;" + "WAContCierre;"
				+ "WATipoMonedaSelec;";
	}

	/**
	 * Increments a counter var and wraps after all nines: with vPadLeft 3, "041" becomes "042" and
	 * "999" becomes "001". The new value is saved in env, and vUpdateComercio is raised so
	 * updateComercio persists it.
	 */
	public static String getNext(String nome, int vPadLeft) {
		String maxValue = com.renmevik.wmlsjava.String.padLeft("", "9", vPadLeft);
		int nextNum = Lang.parseInt(WMLBrowser.getVar(nome));
		String str;
		nextNum = (nextNum == Lang.parseInt(maxValue)) ? 1 : nextNum + 1;
		str = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(nextNum), "0", vPadLeft);
		WMLBrowser.setEnv(nome, str);
		WMLBrowser.setVar("vUpdateComercio", "1");
		return str;
	}

	/**
	 * Returns WAReferencia normalised to four digits and at least 1, without advancing it: "12"
	 * becomes "0012", and "0" or an empty value becomes "0001".
	 */
	public static String getTicket() {
		int numRef = Lang.parseInt(WMLBrowser.getVar("WAReferencia"));
		numRef = (numRef >= 1) ? numRef : 1;
		String sRef = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(numRef), "0", 4);
		WMLBrowser.setEnv("WAReferencia", sRef);
		return sRef;
	}

	/**
	 * Normalises WALote to three digits, e.g. "7" becomes "007"; the value is not advanced.
	 */
	public static String getLote() {
		String sLote = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(Lang.parseInt(WMLBrowser.getVar("WALote"))), "0", 3);
		WMLBrowser.setEnv("WALote", sLote);
		return sLote;
	}

	/**
	 * Keeps only the digits of SERLNO and returns the last eight, e.g. "AB-123456789" gives digits
	 * "123456789" and then "23456789".
	 */
	public static String getSerie() {
		String sSerial, ret;
		sSerial = WMLBrowser.getVar("SERLNO");

		int lenSerial = com.renmevik.wmlsjava.String.length(sSerial);
		ret = "";
		for (int index = 0; index < lenSerial; index++) {
			if (com.renmevik.wmlsjava.String.isNumeric(com.renmevik.wmlsjava.String.charAt(sSerial, index)))
				ret += com.renmevik.wmlsjava.String.charAt(sSerial, index);
		}
		sSerial = ret;

		return com.renmevik.wmlsjava.String.subString(sSerial, com.renmevik.wmlsjava.String.length(sSerial) - 8, 8);
	}

	/**
	 * Looks up the entry named by sRid inside the WAIDProdAID variable string and reads it as hex.
	 * Returns its eight low bits as "1"/"0" fields joined by ";", highest bit first: a value "C0"
	 * (192) yields "1;1;0;0;0;0;0;0", so field 0 is bit 128 and field 7 is bit 1.
	 */
	static String identificaValActivo(String sRid) {
		String sResposta, sByte0, sByte1, sByte2, sByte3, sByte4, sByte5, sByte6, sByte7;
		int iByte;

		sResposta = WMLBrowser.getVarFromStr(WMLBrowser.getVar("WAIDProdAID"), sRid);
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>> AID CONFIG=[" + sResposta + "]");
		iByte = ISO.hexToInt(sResposta, true);

		// Read bits

		sByte0 = bit(1, iByte) ? "1" : "0";
		sByte1 = bit(2, iByte) ? "1" : "0";
		sByte2 = bit(4, iByte) ? "1" : "0";
		sByte3 = bit(8, iByte) ? "1" : "0";
		sByte4 = bit(16, iByte) ? "1" : "0";
		sByte5 = bit(32, iByte) ? "1" : "0";
		sByte6 = bit(64, iByte) ? "1" : "0";
		sByte7 = bit(128, iByte) ? "1" : "0";

		sResposta = sByte7 + ";" + sByte6 + ";" + sByte5 + ";" + sByte4 + ";" + sByte3 + ";" + sByte2 + ";" + sByte1
				+ ";" + sByte0;
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>> identificaValActivo RET=[" + sResposta + "]");
		return sResposta;
	}

	public static String identificaBin(String psBinTran) {
		String sBinTran, sMarca, sRid;

		// Only the first six characters are classified. Six-digit strings compare in the same
		// order as the numbers they hold, so compareTo works as a range test.
		sBinTran = com.renmevik.wmlsjava.String.subString(psBinTran, 0, 6);
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] bin tx=[" + sBinTran + "]");

		// Ranges are tested in this order and the first match wins, which settles overlaps. For
		// example, 650123 lies in both the third branch's 644000-659999 range and the fourth
		// branch's 625000-699999 range, and takes the third branch. Anything unmatched gets the
		// last fallback label and key.
		if ((sBinTran.compareTo("400000") >= 0) && (sBinTran.compareTo("499999") <= 0)) {
			sMarca = "VISA";
			sRid = "A000000003";
		} else {
			if (((sBinTran.compareTo("222100") >= 0) && (sBinTran.compareTo("272099") <= 0))
					|| ((sBinTran.compareTo("510000") >= 0) && (sBinTran.compareTo("559999") <= 0))) {
				sMarca = "MASTERCARD";
				sRid = "A000000004";
			} else {
				if (((sBinTran.compareTo("300000") >= 0) && (sBinTran.compareTo("305999") <= 0))
						|| ((sBinTran.compareTo("309000") >= 0) && (sBinTran.compareTo("309999") <= 0))
						|| ((sBinTran.compareTo("360000") >= 0) && (sBinTran.compareTo("369999") <= 0))
						|| ((sBinTran.compareTo("380000") >= 0) && (sBinTran.compareTo("396999") <= 0))
						|| ((sBinTran.compareTo("601100") >= 0) && (sBinTran.compareTo("601109") <= 0))
						|| ((sBinTran.compareTo("601120") >= 0) && (sBinTran.compareTo("601149") <= 0))
						|| (sBinTran.compareTo("601174") == 0)
						|| ((sBinTran.compareTo("601177") >= 0) && (sBinTran.compareTo("601179") <= 0))
						|| ((sBinTran.compareTo("601186") >= 0) && (sBinTran.compareTo("601199") <= 0))
						|| ((sBinTran.compareTo("644000") >= 0) && (sBinTran.compareTo("659999") <= 0))) {
					sMarca = "DINERS";
					sRid = "A000000152";
				} else {
					if (((sBinTran.compareTo("500000") >= 0) && (sBinTran.compareTo("509999") <= 0))
							|| ((sBinTran.compareTo("560000") >= 0) && (sBinTran.compareTo("623999") <= 0))
							|| ((sBinTran.compareTo("625000") >= 0) && (sBinTran.compareTo("699999") <= 0))) {
						sMarca = "MAESTRO";
						sRid = "A000000004";
					} else {
						if (((sBinTran.compareTo("306000") >= 0) && (sBinTran.compareTo("308999") <= 0))
								|| ((sBinTran.compareTo("310000") >= 0) && (sBinTran.compareTo("352799") <= 0))
								|| ((sBinTran.compareTo("359000") >= 0) && (sBinTran.compareTo("359999") <= 0))
								|| ((sBinTran.compareTo("370000") >= 0) && (sBinTran.compareTo("379999") <= 0))) {
							sMarca = "AMEX";
							sRid = "A000000025";
						} else {
							if ((sBinTran.compareTo("352800") >= 0) && (sBinTran.compareTo("358999") <= 0)) {
								sMarca = "JCB";
								sRid = "A000000065";
							} else {
								if ((sBinTran.compareTo("624000") >= 0) && (sBinTran.compareTo("624999") <= 0)) {
									sMarca = "UNIONPAY";
									sRid = "A000000333";
								} else {
									sMarca = "OTRAS";
									sRid = "A000000611";
								}
							}
						}
					}
				}
			}
		}
		// vMarca is set as a side effect on each call, including calls made only to test a flag.
		WMLBrowser.setVar("vMarca", sMarca);
		// The result is the bit list for the key chosen above, not the brand label.
		return identificaValActivo(sRid);
	}

	/**
	 * Returns field 0 of the bin's bit list, which is bit 128 of the configured byte; the result
	 * follows that configuration, not the label stored in vMarca.
	 */
	static boolean binIsVisa(String psBin) {
		boolean bBinIsVisa = actionIsEnabledForBrand(psBin, 0);
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] Bin is Visa?=[" + com.renmevik.wmlsjava.String.toString(bBinIsVisa) + "]");
		return bBinIsVisa;
	}

	/*
	 * Determines if Pago Rapido is enabled for a given AID or PAN depending on
	 * the source type: pbPrChip is true when reading from a chip card (AID) and
	 * false for track 2 (bin).
	 */
	static boolean PagoRapidoIsEnabledForBrand(String psAidPan, boolean pbPrChip) {
		String sEntry = pbPrChip ? identificaValActivo(psAidPan) : identificaBin(psAidPan);
		// Field 2 is bit 32 of the configured byte. On the bin path, identificaBin also sets
		// vMarca.
		String sIsActionEnabled = com.renmevik.wmlsjava.String.elementAt(sEntry, 2, ";");
		Console.printLn(
				"(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] Pago Rapido está habilitado?=[" + sIsActionEnabled + "]");
		return (sIsActionEnabled.compareTo("1") == 0);
	}

	/**
	 * iOp picks a field of the bit list, from 0 for bit 128 down to 7 for bit 1; sAction only
	 * names the check in the log.
	 */
	static boolean isEnabledForBrand(String psCardNumber, int iOp, String sAction) {
		boolean bIsEnable = actionIsEnabledForBrand(psCardNumber, iOp);
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] " + sAction + " está habilitado?=["
				+ com.renmevik.wmlsjava.String.toString(bIsEnable) + "]");
		return bIsEnable;
	}

	/**
	 * The column index counts from the most significant bit, as identificaValActivo builds the
	 * list.
	 */
	static boolean actionIsEnabledForBrand(String psCardBin, int piActionColumn) {
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION")
				+ "] actionIsEnabledForBrand called, with psCardNumber;piActionColumn : =[" + psCardBin + ";"
				+ com.renmevik.wmlsjava.String.toString(piActionColumn) + "]");
		return (com.renmevik.wmlsjava.String.elementAt(identificaBin(psCardBin), piActionColumn, ";").compareTo("1") == 0);
	}

	/**
	 * Sets the GPRS operator variables from the SIM serial. Characters 4-5 of psSerial are a key
	 * into PGPID, and the id found there selects a name from PGPNAME into WAGPOP. With no APN
	 * configured, message 184 is shown; pbAbort turns its status 10 into 14, so the message also
	 * sends the terminal idle.
	 */
	static void simId(String psSerial, boolean pbAbort) {
		String sMsg = "";
		String sId = "";
		if (WMLBrowser.getVar("WAApn").compareTo("") == 0) {
			sMsg = getMsg(184, "");
			sId = "x";
		} else if (com.renmevik.wmlsjava.String.length(psSerial) >= 6) {
			sId = WMLBrowser.getVarFromVar("PGPID", com.renmevik.wmlsjava.String.subString(psSerial, 4, 2));
			WMLBrowser.setEnv("WAGPOP", WMLBrowser.getVarFromVar("PGPNAME", sId));
			sId = "";
		}
		// The variables named in PGPVARS take the PGPVALS entry picked by sId: "x" without an APN,
		// and "" after a serial lookup or when the serial is shorter than 6.
		WMLBrowser.setVarList(WMLBrowser.getVar("PGPVARS"), WMLBrowser.getVarFromVar("PGPVALS", sId));
		WMLBrowser.setEnv("WAWSER", psSerial);
		if (sMsg.compareTo("") != 0) {
			showMsg(sMsg, pbAbort ? 14 : 10);
		}
	}

	/**
	 * Clears the attempt counters that prepTel reads and stores the redial URI; call it before a
	 * sequence of dial calls.
	 */
	static void setupDial(String psUriRedial) {
		WMLBrowser.setVarList("vTenTela;vTenTel;vTenDisc;", ";;;");
		WMLBrowser.setVar("vDlUri", psUriRedial);
	}

	/**
	 * piPrepTel 2 hangs up first; 1 or 2 advances the attempt state through prepTel; 0 dials with
	 * the current settings. piShowMsg 1 allows status messages. If the link is still down after
	 * dialling, it jumps to the error page and aborts; otherwise timing metrics are stored.
	 */
	static void dial(int piPrepTel, int piShowMsg) {
		WMLBrowser.setEnv("VWWAST", "0");
		if (piPrepTel == 2) {
			WMLBrowser.hangUp();
		}

		if (piPrepTel >= 1) {
			prepTel();
		}

		String sMsg;
		String sMCon = WMLBrowser.getVar("vMCon");
		boolean bReg = sMCon.compareTo("70") == 0 || sMCon.compareTo("02") == 0 || sMCon.compareTo("01") == 0;
		String sSerial;
		// WATerminalID falls back to getSerie and is written back.
		String esn = !com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WATerminalID")) ? WMLBrowser.getVar("WATerminalID") : getSerie();
		WMLBrowser.setEnv("WATerminalID", esn);
		String sConnected = "";
		String sVWBINI = "";
		if (!WMLBrowser.isConnected()) {

			if (piShowMsg == 1 && WMLBrowser.getVar("vStQr").compareTo("") == 0
					&& WMLBrowser.getVar("WAINIAUTOBS").compareTo("1") != 0) {
				showMsg((bReg ? "REGISTRANDO..." : "CONECTANDO..."), 0);
			}
			String sDialBg = WMLBrowser.getVar("vDIALBG");
			// With PWRLS "3" the background-dial flag is cleared. Unless that flag was "1" on
			// entry, the SIM is then checked.
			if (WMLBrowser.getVar("PWRLS").compareTo("3") == 0) {
				WMLBrowser.setVar("vDIALBG", "");
			}
			if (WMLBrowser.getVar("PWRLS").compareTo("3") == 0 && sDialBg.compareTo("1") != 0) {
				sSerial = WMLBrowser.getVar("VNSIMCARDID");
				WMLBrowser.setVar("vDIALBG", "");
				// No SIM id yet: message 148 is shown once the WATWSC time has passed, the waiting
				// text before that. Status 14 sends the terminal idle and aborts.
				if ((sSerial.compareTo("") == 0) || (sSerial.compareTo("invalid") == 0)) {
					sMsg = (Lang.parseInt(WMLBrowser.getVar("WATWSC")) <= com.renmevik.wmlsjava.System
							.datetime2Seconds(com.renmevik.wmlsjava.System.datetime())) ? getMsg(148, "") : "AGUARDE\nIDENTIFICANDO\nDEL CHIP";

					if (piShowMsg == 1) {
						showMsg(sMsg, 14);
					}
				} else {
					// An empty VNGAPN runs the full simId setup. Otherwise only a missing WAGPOP
					// is filled, from the serial, or from the "x" entry when the serial is shorter
					// than 6.
					if (WMLBrowser.getVar("VNGAPN").compareTo("") == 0) {
						simId(sSerial, true);
					} else if (com.renmevik.wmlsjava.String.isEmpty(com.renmevik.wmlsjava.String.trim(WMLBrowser.getVar("WAGPOP")))) {
						String sID;
						if (com.renmevik.wmlsjava.String.length(sSerial) >= 6) {
							sID = WMLBrowser.getVarFromVar("PGPID", com.renmevik.wmlsjava.String.subString(sSerial, 4, 2));
						} else {
							sID = "x";
						}
						WMLBrowser.setEnv("WAGPOP", WMLBrowser.getVarFromVar("PGPNAME", sID));
					}
				}
			}
			// The timestamps taken around the dial feed the metrics below. sVWBINI stays empty
			// when already connected, which skips M02 to M04.
			sVWBINI = com.renmevik.wmlsjava.System.datetime();
			// Mode "60", which setVarsConexao sets for the user/password SDLC case, dials with
			// "p"; every other mode dials with "i".
			WMLBrowser.dial((sMCon.compareTo("60") == 0) ? "p" : "i");
			sConnected = com.renmevik.wmlsjava.System.datetime();
			if (!WMLBrowser.isConnected()) {
				WMLBrowser.go("$PUER");
				Lang.abort("");
			}
		}
		if (WMLBrowser.getVar("ISANDROID").compareTo("1") != 0 && piShowMsg == 1
				&& WMLBrowser.getVar("vStQr").compareTo("") == 0) {
			showMsg("PROCESANDO", 0);
		}
		if ((WMLBrowser.getVar("PWRLS").compareTo("0") == 0 || WMLBrowser.getVar("PWRLS").compareTo("3") == 0)
				&& !com.renmevik.wmlsjava.String.isEmpty(sVWBINI)) {
			// Durations are second differences times 1000, e.g. 2 seconds is stored as 2000.
			WMLBrowser.setEnv("M02",
					(com.renmevik.wmlsjava.System.datetime2Seconds(WMLBrowser.getVar("VWBMOD")) - com.renmevik.wmlsjava.System.datetime2Seconds(sVWBINI)) * 1000);
			addMetrica("M02", "M02");
			if (!com.renmevik.wmlsjava.String.isEmpty(sConnected)) {
				// SDLC links record M04 against VWBUP; other links record M03 against VWBPPP.
				if (WMLBrowser.getVar("VNPROT").compareTo("SDLC") == 0) {
					WMLBrowser.setEnv("M04",
							(com.renmevik.wmlsjava.System.datetime2Seconds(sConnected) - com.renmevik.wmlsjava.System.datetime2Seconds(WMLBrowser.getVar("VWBUP")))
									* 1000);
					addMetrica("M04", "M04");
				} else {
					WMLBrowser.setEnv("M03",
							(com.renmevik.wmlsjava.System.datetime2Seconds(sConnected) - com.renmevik.wmlsjava.System.datetime2Seconds(WMLBrowser.getVar("VWBPPP")))
									* 1000);
					addMetrica("M03", "M03");
				}
			}
		}
		// These three counters are recorded on every call, and addMetrica clears each source var
		// after storing it.
		addMetrica("M11", "VWNOAN");
		addMetrica("M12", "VWNOCA");
		addMetrica("M16", "VWNRS");
	}

	/**
	 * Advances the retry state between dial attempts. vTenDisc counts dials on the current
	 * settings, vTenTel counts how often the settings were rebuilt, and vNumIntentos counts
	 * attempts per host. With counters at 0 and vMaxTries 2: calls 1 and 2 take disc to 1 and 2;
	 * call 3 switches to host 2, rebuilds the vars and restarts disc; call 5 reaches tel 2 and
	 * aborts to the error page with VWERRNO 2109.
	 */
	static void prepTel() {
		int iTenTela, iTenTel, iTenDisc;
		String sMCon;
		boolean bUsaNoAdm = false;

		iTenTel = Lang.parseInt(WMLBrowser.getVar("vTenTel"));
		iTenDisc = Lang.parseInt(WMLBrowser.getVar("vTenDisc"));

		// First use sets the host to primary, so the first dial goes to the main host.
		if (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("vNumIntentos"))) {
			WMLBrowser.setVar("vNumIntentos", "0");
			WMLBrowser.setVar("vTipoHost", "1"); // by the way guarantee that
													// Host principal will be
													// contacted first
		}

		int iNumIntentos = Lang.parseInt(WMLBrowser.getVar("vNumIntentos")) + 1;

		WMLBrowser.setVar("vNumIntentos", com.renmevik.wmlsjava.String.toString(iNumIntentos));

		// condition for changing on the fly to secondary host
		if (iNumIntentos > 1 && iNumIntentos > Lang.parseInt(WMLBrowser.getVar("vMaxTries"))
				&& WMLBrowser.getVar("vTipoHost").compareTo("1") == 0) {
			// Switching resets vNumIntentos to 1 and sets vTipoHost 2. setParamHost reads
			// vTipoHost during the rebuild below, so the new settings point at the secondary host.
			WMLBrowser.setVar("vNumIntentos", "1");
			WMLBrowser.setVar("vTipoHost", "2");
		}

		if ((iTenDisc > 0) && (iTenDisc >= Lang.parseInt(WMLBrowser.getVar("vMaxTries")))) {
			iTenTel++;
			iTenDisc = 0;
			WMLBrowser.setVar("vTenTel", iTenTel);
			WMLBrowser.setVar("vTenDisc", iTenDisc);
			if (bUsaNoAdm) {
				iTenTel = 2;
			}
		}

		// Connection settings are rebuilt only at the start of a cycle, when disc is 0; calls in
		// mid-cycle reuse vMCon.
		if (iTenDisc == 0) {
			if (iTenTel >= 2) {
				WMLBrowser.setEnv("VWERRNO", 2109);
				WMLBrowser.go("$PUER");
				Lang.abort("");
			}
			setVarsConexao();
			sMCon = WMLBrowser.getVar("vMCon");
			// vISOCh follows the protocol just loaded, and the listed VN* values are URL-unescaped
			// after loading.
			WMLBrowser.setVar("vISOCh", (WMLBrowser.getVar("VNPROT").compareTo("SDLC") != 0) ? "nac" : "SDLC");
			unescapeVars("VNUSER,VNPASS,VNPREF,VNMI1,VNAWDT,VNTEL1,VNGAPN");
		} else {
			sMCon = WMLBrowser.getVar("vMCon");

		}

		WMLBrowser.setVar("vTenDisc", iTenDisc + 1);

		// vTenTela is counted only for modes other than 70, 02 and 01.
		if (!((sMCon.compareTo("70") == 0) || (sMCon.compareTo("02") == 0) || (sMCon.compareTo("01") == 0))) {
			iTenTela = Lang.parseInt(WMLBrowser.getVar("vTenTela")) + 1;
			WMLBrowser.setVar("vTenTela", iTenTela);
		}
	}

	/**
	 * Chooses the connection mode from WAModoConexao, or from PCONNMODESDEF when that is empty,
	 * and loads the matching parameter string into VN* vars. An unknown mode with both WAUSER and
	 * WAPASS set uses the SDLC string but overrides user, password and vMCon "60". With either of
	 * them empty, no string is loaded.
	 */
	static void setVarsConexao() {
		String sModoConexao;

		sModoConexao = WMLBrowser
				.getVar(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAModoConexao")) ? "PCONNMODESDEF" : "WAModoConexao");

		if (sModoConexao.compareTo("02") == 0) {
			// Each cria* builder stores its "&"-joined VAR=value string in an env var and returns
			// that var's name, which setVarsFromEnv then reads.
			WMLBrowser.setVarsFromEnv(criaNoEthernet());
		} else if (sModoConexao.compareTo("10") == 0) {
			WMLBrowser.setVarsFromEnv(criaNoSdlc());
		} else if (sModoConexao.compareTo("70") == 0) {
			WMLBrowser.setVarsFromEnv(criaNoGprs());
		} else if (((WMLBrowser.getVar("WAUSER")).compareTo("") != 0) && ((WMLBrowser.getVar("WAPASS")).compareTo("") != 0)) {
			WMLBrowser.setVarsFromEnv(criaNoSdlc());
			WMLBrowser.setVar("VNUSER", "$(WAUSER)");
			WMLBrowser.setVar("VNPASS", "$(WAPASS)");
			WMLBrowser.setVar("vMCon", "60");
		}

		WMLBrowser.setVarList("VNDEVT,VNCOND,VNPROT,", "$VNDEVT;$VNCOND;$VNPROT;");
	}

	/**
	 * Builds the LAN parameters from the VN* network values and sets PWRLS "1", which dial treats
	 * as neither the SIM path nor a timed mode. Host settings are loaded for mode "02".
	 */
	static String criaNoEthernet() {
		String sVarsPosweb, sNoEthernet;

		sVarsPosweb = "VNPROT=LAN&" + "VNCOND=RMDM&" + "VNDEVT=0&" + "VNIP=" + WMLBrowser.getVar("VNIP") + "&" + "VNNMSK="
				+ WMLBrowser.getVar("VNNMSK") + "&" + "VNGWY=" + WMLBrowser.getVar("VNGWY") + "&" + "VNDNS1="
				+ WMLBrowser.getVar("VNDNS1") + "&" + "VNDNS2=" + WMLBrowser.getVar("VNDNS2");

		WMLBrowser.setEnv("PWRLS", "1");
		WMLBrowser.setEnv("VWSBAR", "$PWSBARE");
		setParamHost("02");

		sNoEthernet = sVarsPosweb + "&vISOCh=nac&vMCon=02";

		WMLBrowser.setEnv("WANoAdmEthernet", sNoEthernet);
		return "WANoAdmEthernet";
	}

	/**
	 * The GPRS parameters take the APN, user and password from WA* vars. PWRLS "3" turns on the
	 * SIM checks and timing metrics in dial.
	 */
	static String criaNoGprs() {
		String sVarsPosweb;
		String sNoGprs;

		sVarsPosweb = "VNPROT=PPP&" + "VNCOND=RMDM&" + "VNPREF=&" + "VNDNS1=&" + "VNDNS2=&" + "VNDEVT=3&" + "VNGAPN="
				+ WMLBrowser.getVar("WAApn") + "&" + "VNGPIN=4&" + "VNTEL1=*99***1#&" + "VNMI1=&" + "VNCHAP=&" + "VNUSER="
				+ WMLBrowser.getVar("WAUsuario") + "&" + "VNPASS=" + WMLBrowser.getVar("WAClaveAcceso");

		WMLBrowser.setEnv("PWRLS", "3");
		WMLBrowser.setEnv("VWSBAR", "$PWSBARG");
		setParamHost("70");

		sNoGprs = sVarsPosweb + "&vISOCh=nac&vMCon=70";

		WMLBrowser.setEnv("WANoAdmGprs", sNoGprs);
		return "WANoAdmGprs";
	}

	/**
	 * The dial prefix is the dialling type (default "T") followed by the configured or default
	 * prefix. The phone number follows vTipoHost: primary for "1", secondary otherwise, each
	 * falling back to a P* default when empty.
	 */
	static String criaNoSdlc() {
		String sPref, sTel;
		String sVarsPosweb, sNoSdlc;
		sPref = (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WATipoMarcacion"))) ? "T" : WMLBrowser.getVar("WATipoMarcacion");

		sPref += WMLBrowser.getVar(
				(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAPrefijoTel"))) ? "PFREFTEL" : "WAPrefijoTel");
		// sTel determined by selected HOST

		if (WMLBrowser.getVar("vTipoHost").compareTo("1") == 0) {
			sTel = WMLBrowser.getVar(
					(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WATelPrimario"))) ? "PTELPRINC" : "WATelPrimario");
		} else {
			sTel = WMLBrowser.getVar(
					(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WATelSecundario"))) ? "PTELSECUN" : "WATelSecundario");
		}

		sVarsPosweb = "VNPROT=SDLC&" + "VNCOND=LMDM&" + "VNDEVT=0&" + "VNCONR=1200&" + "VNAWDT=&" + "VNWDT=-1&"
				+ "VNPREDIAL1=&" + "VNTEL1=" + sTel + "&" + "VNPREF=" + sPref;

		// PWRLS "0" lets dial record the timing metrics for this mode.
		WMLBrowser.setEnv("PWRLS", "0");
		WMLBrowser.setEnv("VWSBAR", "$PWSBARD");
		setParamHost("10");

		sNoSdlc = sVarsPosweb + "&vISOCh=sdlc&vMCon=10";

		WMLBrowser.setEnv("WANoAdmDialSDLC", sNoSdlc);
		return "WANoAdmDialSDLC";
	}

	/*
	 * Aquí se "unescapan" todas las variables del parámetro (separadas por
	 * coma)
	 */
	static void unescapeVars(String psVarList) {
		int iNumElements = com.renmevik.wmlsjava.String.elements(psVarList, ",");
		for (int i = 0; i < iNumElements; i++) {
			String sVarName = com.renmevik.wmlsjava.String.elementAt(psVarList, i, ",");
			// Empty vars are skipped, so absent names stay empty.
			if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar(sVarName))) {
				WMLBrowser.setVar(sVarName, URL.unescapeString(WMLBrowser.getVar(sVarName)));
			}
		}
	}

	/*
	 * esta función setea los datos del host get reintentos, hostname, port,
	 * ...por tipo de conexion (ethernet, dial, gprs) y tambien setea los datos
	 * de tiempo de conexion y de respuesta
	 * 
	 */
	static void setParamHost(String tpConnection) {
		String sHost, sPort, sTpdu, sNII;
		String sTimeCon, sTimeRes;
		String sMaxTries = "";
		String sDefaultTries = "2";

		// vTipoHost "1" reads the primary host set and anything else reads the secondary set. Each
		// WT01 or WA value falls back to its P* default when empty.
		if (WMLBrowser.getVar("vTipoHost").compareTo("1") == 0) {
			// get the data of the primary host
			sHost = WMLBrowser
					.getVar((com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WT01HostPrincipal"))) ? "PHOSTPRINC" : "WT01HostPrincipal");
			sPort = WMLBrowser
					.getVar((com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WT01PuertoPrincipal"))) ? "PPORTPRINC" : "WT01PuertoPrincipal");
			sTpdu = WMLBrowser
					.getVar((com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WT01TPDUPrincipal"))) ? "PTPDUPRINC" : "WT01TPDUPrincipal");
			// The NII is the three characters from offset 3 of the TPDU, e.g. TPDU "6000030000"
			// gives "003".
			sNII = com.renmevik.wmlsjava.String.subString(sTpdu, 3, 3);
			sTimeCon = (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAIpHostTmoCon"))) ? WMLBrowser.getVar("PTMOCONEX")
					: WMLBrowser.getVar("WAIpHostTmoCon");
			sTimeRes = (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WT01TemporizadorRpta"))) ? WMLBrowser.getVar("PTMORESHST")
					: WMLBrowser.getVar("WT01TemporizadorRpta");

			// SET SOLAMENTE PARAMETROS DE REINTENTOS, POR TIPO DE CONEXION

			if (tpConnection.compareTo("70") == 0) {
				// GPRS reads its own retry count, default "2", and LAN uses "2". Dial sets its own
				// below, and any other mode leaves vMaxTries empty.
				sMaxTries = (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAGprsReintentos"))) ? sDefaultTries
						: WMLBrowser.getVar("WAGprsReintentos");
			} else if (tpConnection.compareTo("02") == 0) {
				sMaxTries = sDefaultTries;
			}

		} else {

			// get the data of the secondary host
			sHost = WMLBrowser.getVar((com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WT01HostSecundario"))) ? "PHOSTSECUN" : "WT01HostSecundario");
			sPort = WMLBrowser
					.getVar((com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WT01PuertoSecundario"))) ? "PPORTSECUN" : "WT01PuertoSecundario");
			sTpdu = WMLBrowser.getVar((com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WT01TPDUSecundario"))) ? "PTPDUSECUN" : "WT01TPDUSecundario");
			sNII = com.renmevik.wmlsjava.String.subString(sTpdu, 3, 3);
			sTimeCon = (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAIpHostAltTmoCon"))) ? WMLBrowser.getVar("PTMOCONEX")
					: WMLBrowser.getVar("WAIpHostAltTmoCon");
			sTimeRes = (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WATemporizadorRptaAlt"))) ? WMLBrowser.getVar("PTMORESHST")
					: WMLBrowser.getVar("WATemporizadorRptaAlt");

			// SET SOLAMENTE PARAMETROS DE REINTENTOS, POR TIPO DE CONEXION

			if (tpConnection.compareTo("70") == 0) {
				sMaxTries = (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAGprsReintentosAlt"))) ? sDefaultTries
						: WMLBrowser.getVar("WAGprsReintentosAlt");
			} else if (tpConnection.compareTo("02") == 0) {
				sMaxTries = sDefaultTries;
			}
		}

		/*
		 * Parametros propios de dial
		 */
		if (tpConnection.compareTo("10") == 0) {
			// Dial overrides the retry count and both timers, whichever host was chosen.
			sMaxTries = (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAReintentosDial"))) ? WMLBrowser.getVar("WAReintentosDial") : sDefaultTries;
			sTimeCon = (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WATmoConexionDial")))
					? WMLBrowser.getVar("PTMOCONEX")
					: WMLBrowser.getVar("WATmoConexionDial");
			sTimeRes = (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WATmoEspDial"))) ? WMLBrowser.getVar("PTMORESHST") : WMLBrowser.getVar("WATmoEspDial");
		}

		// set NII

		WMLBrowser.setEnv("WATerminalNII", sNII);
		WMLBrowser.setEnv("vISOTpdu", sTpdu);
		WMLBrowser.setEnv("vIsoHost", sHost);
		WMLBrowser.setEnv("vIsoPort", sPort);
		WMLBrowser.setEnv("vMaxTries", sMaxTries);
		// Seteando parametros de QR
		WMLBrowser.setEnv("vIsoHostQR", WMLBrowser.getVar("PHOSTQR"));
		WMLBrowser.setEnv("vIsoHost2QR", WMLBrowser.getVar("PHOSTQR2"));
		WMLBrowser.setEnv("vIsoPortQR", WMLBrowser.getVar("PPORTQR"));

		// timers given with 4 digits keep only the last two

		WMLBrowser.setEnv("VNCONNTO", ((com.renmevik.wmlsjava.String.length(sTimeCon) == 4) ? com.renmevik.wmlsjava.String.subString(sTimeCon, 2, 2) : sTimeCon));
		WMLBrowser.setEnv("VWTRTO", ((com.renmevik.wmlsjava.String.length(sTimeRes) == 4) ? com.renmevik.wmlsjava.String.subString(sTimeRes, 2, 2) : sTimeRes));
	}

	/**
	 * Appends "metric;value" to rsMetricas, creating the store when needed, then clears the source
	 * variable so the next reading starts empty. If the store cannot open, the variable is kept.
	 */
	static void addMetrica(String psMetrica, String psEstatistica) {
		int iRS = RecordStore.openStore("rsMetricas", true);
		if (isvalid(iRS)) {
			RecordStore.addRecord(iRS, (psMetrica + ";" + WMLBrowser.getVar(psEstatistica)));
			WMLBrowser.setEnv(psEstatistica, "");
			RecordStore.closeStore(iRS);
		}
	}

	/**
	 * WATipoMonedaSelec "0" selects the local code or symbol; any other value selects the foreign
	 * one.
	 */
	static String getMoneda(boolean pbIsSymbol) {
		String result = "";
		if (WMLBrowser.getVar("WATipoMonedaSelec").compareTo("0") == 0) {
			result = WMLBrowser.getVar(pbIsSymbol ? "WASimMoneda" : "WACodMoneda");
		} else {
			result = WMLBrowser.getVar(pbIsSymbol ? "WASimMonedaEx" : "WACodMonedaEx");
		}
		return result;
	}

	/* get currency symbol by passing the currency ID */
	public static String getCurrencySymbol(String sCurrencyId) {
		// Maps a numeric currency id to its code after padding the id to four digits: "604"
		// becomes "0604" and returns "PEN". An unknown id returns "-1", and the empty element
		// after the final ";" is skipped.
		String sCurrencyList = "ARS=0032;BOV=0984;BRL=0986;CNY=0156;CAD=0124;CLP=0152;COP=0170;"
				+ "COU=0970;CRC=0188;CUC=0931;CUP=0192;ECS=0895;EUR=0978;GBP=0826;JPY=0392;MXN=0484;"
				+ "PAB=0590;PEN=0604;PYG=0600;UYU=0858;VES=0928;USD=0840;";

		for (int i = 0; i < com.renmevik.wmlsjava.String.elements(sCurrencyList, ";"); i++) {
			String sElement = com.renmevik.wmlsjava.String.elementAt(sCurrencyList, i, ";");
			if (!com.renmevik.wmlsjava.String.isEmpty(sElement) && (com.renmevik.wmlsjava.String.elementAt(sElement, 1, "=")
					.compareTo(com.renmevik.wmlsjava.String.padLeft(sCurrencyId, "0", 4)) == 0)) {
				return com.renmevik.wmlsjava.String.elementAt(sElement, 0, "=");
			}
		}
		return "-1";
	}

	/*
	 * setea como env cada elemento VAR<psValueSeparator>VAL de psEnv, separados
	 * por psElementSeparator; ejemplo con ";" y "=": VAR1=VAL1;VAR2=VAL2;...
	 */
	static void setEnvsFromEnv(String psEnv, String psElementSeparator, String psValueSeparator) {
		int iPos;

		// With "&" and "+" as setParamGenerales passes them, "A+1&B+0" sets A to "1" and B to "0".
		for (iPos = 0; iPos < com.renmevik.wmlsjava.String.elements(psEnv, psElementSeparator); iPos++) {
			String sElement = com.renmevik.wmlsjava.String.elementAt(psEnv, iPos, psElementSeparator);
			String sVarName = com.renmevik.wmlsjava.String.elementAt(sElement, 0, psValueSeparator);
			String sVarValue = com.renmevik.wmlsjava.String.elementAt(sElement, 1, psValueSeparator);
			WMLBrowser.setEnv(sVarName, sVarValue);
		}
	}

	/**
	 * WACOMMID maps a merchant code to its table id. That id names the saved variable string
	 * WACOMVARS<id>, which is loaded before the general parameters are derived. A merchant with no
	 * mapping leaves the current variables as they are.
	 */
	public static void setParamGenMultiCom(String sComercio) {
		String sIdComDb = WMLBrowser.getVarFromEnv("WACOMMID", sComercio);

		if (!com.renmevik.wmlsjava.String.isEmpty(sIdComDb) && isvalid(sIdComDb)) {
			Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] "+"[LTMULTI]"+" sIdComDb =[" + sIdComDb + "]");
			Console.printLn(
					"(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] " + ">>>ID COMERCIO - sComercio=[" + sIdComDb + " - " + sComercio + "]");
			Console.printLn(
									"(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] "+"[LT]"+" LT WACOMVARS" + sIdComDb + "=["
						+ WMLBrowser.getVar("WACOMVARS" + sIdComDb) + "]");
			WMLBrowser.setVarsFromEnv("WACOMVARS" + sIdComDb);
			setParamGenerales();
		}
	}

	/**
	 * Derives the working WA* settings from the merchant's WT01* parameters: feature flags,
	 * supervisor key, currencies and the quick-pay profile. WAComercio is set from WT01CodComercio
	 * first, so the WACOMMID lookup uses the code just loaded.
	 */
	public static void setParamGenerales() {
		WMLBrowser.setEnv("WAComercio", WMLBrowser.getVar("WT01CodComercio"));
		String sCommerce = WMLBrowser.getVar("WAComercio");
		String sIdComDB = WMLBrowser.getVarFromEnv("WACOMMID", sCommerce);
		String sValue;
		String sCodMoneda, sSimMoneda, sCodMonedaEx, sSimMonedaEx;

		// A stored WAFuncExtras<id> string wins, and only without it are the flags taken from bit
		// masks. For example, WT01FuncionesExtras "6" sets WAIsFuncVentaCuota and
		// WAIsFuncPosServic to "1" (bits 2 and 4) and the other three to "0".
		if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAFuncExtras" + sIdComDB))) {
			setEnvsFromEnv(WMLBrowser.getVar("WAFuncExtras" + sIdComDB), "&", "+");
		} else {
			int iValue = Lang.parseInt(WMLBrowser.getVar("WT01FuncionesExtras"));
			WMLBrowser.setEnv("WAIsFuncVentaCuota", getBit((1 << 1), iValue));
			WMLBrowser.setEnv("WAIsFuncPosServic", getBit((1 << 2), iValue));
			WMLBrowser.setEnv("WAIsFuncCashBack", getBit((1 << 3), iValue));
			WMLBrowser.setEnv("WAIsPosEmerg", getBit((1 << 4), iValue));
			WMLBrowser.setEnv("WAIsPreAutoriz", getBit((1 << 5), iValue));

			iValue = Lang.parseInt(WMLBrowser.getVar("WT01OpcionesTerminal"));
			WMLBrowser.setEnv("WAIsClaveAnulacion", getBit((1 << 0), iValue));
			WMLBrowser.setEnv("WAIsClaveCierre", getBit((1 << 1), iValue));
			WMLBrowser.setEnv("WAIsClaveTecleo", getBit((1 << 2), iValue));
			WMLBrowser.setEnv("WAIsCuotasComp", getBit((1 << 3), iValue));
			WMLBrowser.setEnv("WAIsMultimoneda", getBit((1 << 4), iValue));
			WMLBrowser.setEnv("WAIsImpTrack1", getBit((1 << 5), iValue));
			WMLBrowser.setEnv("WAIs4UltimosDig", getBit((1 << 6), iValue));
			WMLBrowser.setEnv("WAIsEnmascPan", getBit((1 << 7), iValue));

			iValue = Lang.parseInt(WMLBrowser.getVar("WT01OpcionesTerminal1"));
			WMLBrowser.setEnv("WAIsCuotasDif", getBit((1 << 0), iValue));
			WMLBrowser.setEnv("WAIsPropinaOn", getBit((1 << 1), iValue));
			WMLBrowser.setEnv("WAIsIngMozo", getBit((1 << 2), iValue));
		}

		// One supervisor key is copied into the manual-entry, close and void key vars.
		sValue = WMLBrowser.getVar("WT01ClaveSupervisor");
		WMLBrowser.setEnv("WAClaveIngMan", sValue);
		WMLBrowser.setEnv("WAClaveCierre", sValue);
		WMLBrowser.setEnv("WAClaveAnulac", sValue);

		// seteando moneda nacional
		sCodMoneda = WMLBrowser.getVar("PMCURR");
		sSimMoneda = WMLBrowser.getVar("PMSCURR");
		// seteando moneda extranjera
		sCodMonedaEx = com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WT01CodMoneda")) ? WMLBrowser.getVar("PMCURREX")
				: WMLBrowser.getVar("WT01CodMoneda");
		// The foreign symbol is looked up from its numeric code, so an unlisted code stores "-1".
		sSimMonedaEx = getCurrencySymbol(sCodMonedaEx);
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] "+"[CURRENCY]"+" sCodMoneda=[" + sCodMoneda + "]");
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] "+"[CURRENCY]"+" sSimMoneda=[" + sSimMoneda + "]");
		WMLBrowser.setEnv("WACodMoneda", sCodMoneda);
		WMLBrowser.setEnv("WASimMoneda", sSimMoneda);
		WMLBrowser.setEnv("WACodMonedaEx", sCodMonedaEx);
		WMLBrowser.setEnv("WASimMonedaEx", sSimMonedaEx);
		// moneda seleccionada: 0 si WT01CodMoneda es 604, si no 1
		WMLBrowser.setEnv("WATipoMonedaSelec", (WMLBrowser.getVar("WT01CodMoneda").compareTo("604") == 0) ? "0" : "1");

		// get PAGO RAPIDO configuration
		sValue = WMLBrowser.getVar("WT01PerfilPagoRapido");
		// WAPAGORAPIDO "1" or "2" replaces the downloaded profile with a fixed one; any other
		// value keeps WT01PerfilPagoRapido.
		if (WMLBrowser.getVar("WAPAGORAPIDO").compareTo("1") == 0) {
			sValue = "1000015000000500011111";
		} else if (WMLBrowser.getVar("WAPAGORAPIDO").compareTo("2") == 0) {
			sValue = "1000015000000500011011";
		}

		// The profile is sliced by position: one char at 0, two 8-char amounts at 1 and 9, then
		// single chars at 17 through 21. It therefore needs at least 22 characters.
		WMLBrowser.setEnv("WAIndicadorPgRap", com.renmevik.wmlsjava.String.subString(sValue, 0, 1));
		WMLBrowser.setEnv("WAImporteMaxSoles", com.renmevik.wmlsjava.String.subString(sValue, 1, 8));
		WMLBrowser.setEnv("WAImporteMaxDolares", com.renmevik.wmlsjava.String.subString(sValue, 9, 8));
		WMLBrowser.setEnv("WAPgRapCred", com.renmevik.wmlsjava.String.subString(sValue, 17, 1));
		WMLBrowser.setEnv("WAPgRapDeb", com.renmevik.wmlsjava.String.subString(sValue, 18, 1));
		WMLBrowser.setEnv("WAPgRapVouchRed", com.renmevik.wmlsjava.String.subString(sValue, 19, 1));
		WMLBrowser.setEnv("WAPgRapSinPIN", com.renmevik.wmlsjava.String.subString(sValue, 20, 1));
		WMLBrowser.setEnv("WAPgRapRFU", com.renmevik.wmlsjava.String.subString(sValue, 21, 1));
		// WATipoMonedaSelec is set above, so getMoneda here already sees the new currency choice;
		// code "604" picks the local maximum.
		WMLBrowser.setEnv("WAImporteMaxPR", WMLBrowser.getVar((getMoneda(false).compareTo("604") == 0) ? "WAImporteMaxSoles" : "WAImporteMaxDolares"));
	}

	/*
	 * displays menu for choosing a commerce from the commerces list
	 */
	public static void goMenu(String vBack, String vCard, String vOpcao) {

		// vOpcao "1" selects a merchant and continues to vCard; other values lead toward merchant
		// initialization. With at most one merchant it loads that one directly. With more it fills
		// the list screen, whose entries call goGetComercio and then getComercio. Every path
		// leaves the page and aborts.
		String sTitle = WMLBrowser.getVar("ISANDROID").compareTo("1") == 0 ? "SELECCIONE COMERCIO" :  
			"SEL. COMERCIO";
		if (vOpcao.compareTo("1") == 0) {// GET Commerce
			if (getNumComercios() <= 1) { // Si existe un solo COMERCIO
				WMLBrowser.setVar("vComercio", "");
				getComercio();
				// The merchant-config card is refused while that merchant has a batch.
				if (vCard.compareTo("menuSist.wml#menuConfigComercio") == 0 && hasLote()) {
					showMsg("DIARIO CON\nOPERACIONES", 10);
					WMLBrowser.go("$(P)menuSist.wml#menuCargaManual");
					Lang.abort("");
				}
				WMLBrowser.go("$(P)" + vCard);
			} else { // Existe DOS O MAS COMERCIOS
				WMLBrowser.setVar("vTitleConfAddDelComercio", "");
				WMLBrowser.setVar("vLabelConfAddDelComercio", "");
				WMLBrowser.setVar("vUrlConfAddDelComercio", "$(P)cfgTBCom.wsc#getComercio()");
				WMLBrowser.setVar("vTelaConf", "N");
				WMLBrowser.setVar("vUrlTrx", "$(P)" + vCard);

				String sBack;
				if (vBack.compareTo("") == 0) {
					sBack = "$(PUIDLE)";
				} else {
					sBack = "$(P)" + vBack;
				}

				if (vCard.compareTo("menuSist.wml#menuConfigComercio") == 0) {
					// vCheckLote makes getComercio run the same batch check after the user picks
					// from the list.
					WMLBrowser.setVar("vCheckLote", "S");
				}

				// Passing "0" instead of "1" keeps placeholder merchants in the list.
				if (vCard.compareTo("repConfig.wsc#printParametros()") == 0) {
					// listar tambien los comercios sin inicializar
					getListaComercio(sBack, sTitle, "$(P)cfgTBCom.wsc#goGetComercio", "0");
				} else {
					getListaComercio(sBack, sTitle, "$(P)cfgTBCom.wsc#goGetComercio", vOpcao);
				}
			}
		} else {
			Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] vOpcao=["+vOpcao+"]");
			if (getNumComercios() <= 1) { // Si existe un solo COMERCIO
				WMLBrowser.setVar("vComercio", "");
				getComercio();
				// The placeholder code is shown as empty on the ini screen.
				WMLBrowser.setVar("sWAComercio",WMLBrowser.getVar("WAComercio").compareTo("000000000") == 0 ? "" : WMLBrowser.getVar("WAComercio"));
				WMLBrowser.go("$(P)ini.wml#comercio");
			} else { // Existe DOS O MAS COMERCIOS
				WMLBrowser.setVar("vTitleConfAddDelComercio", "INICIALIZACION");
				WMLBrowser.setVar("vLabelConfAddDelComercio", "ALTA COMERCIO?");
				WMLBrowser.setVar("vUrlConfAddDelComercio", "$(P)cfgTBCom.wsc#getComercio()");
				WMLBrowser.setVar("vTelaConf", "N");
				WMLBrowser.setVar("vUrlTrx", "$(P)ini.wsc#goComercio");
				// Option "2" goes straight to the list; other values first ask whether to add a
				// merchant.
				if (vOpcao.compareTo("2") == 0) {
					getListaComercio("$(PUIDLE)", sTitle, "$(P)cfgTBCom.wsc#goGetComercio", vOpcao);
				} else {
					WMLBrowser.go("$(P)cfgTBCom.wml#confAddDelComercio");
				}
			}

		}
		Lang.abort("");

	}

	/**
	 * Refuses a 26th merchant, the same limit as the 25 list slots. Because showMsg with status 10
	 * returns, the explicit go and abort are needed. Otherwise it opens the add form with the back
	 * link set to the manual-load menu.
	 */
	public static void goAddComercio() {
		// Verificar si ya hay 25 comercios registrados
		if (getNumComercios() == 25) {
			showMsg("EXISTEN 25 COMERCIOS\nYA REGISTRADOS", 10);
			WMLBrowser.go("$(P)menuSist.wml#menuCargaManual");
			Lang.abort("");
		}
		WMLBrowser.setVar("VWBACK", "$(P)menuSist.wml#menuCargaManual");
		WMLBrowser.go("$(P)cfgTBCom.wml#addComercio");
		Lang.abort("");
	}

	/**
	 * Deletion is blocked when no merchant exists, or when the only one is not in multi-merchant
	 * mode. With one merchant it goes straight to confirmation; with more it lists them with
	 * delComercioConf as the action.
	 */
	public static void goDelComercio() {
		boolean bAtivo = true;

		String sTitle = WMLBrowser.getVar("ISANDROID").compareTo("1") == 0  ? "SELECCIONE COMERCIO" : 
			"SEL. COMERCIO";
		int qtComercio = getNumComercios();
		if (qtComercio <= 1) { // Si existe un solo COMERCIO
			if (qtComercio == 1) {
				WMLBrowser.setVar("vComercio", "");
				getComercio();
			} else {
				bAtivo = false;
			}

			if (WMLBrowser.getVar("WAMultiComercio").compareTo("N") == 0 || !bAtivo) {
				showMsg("COMERCIO NO\nACTIVO", 10);
				WMLBrowser.go("$(P)menuSist.wml#menuCargaManual");
				Lang.abort("");
			}
			WMLBrowser.go("$(P)cfgTBCom.wsc#delComercioConf('" + WMLBrowser.getVar("WAComercio") + "')");

		} else { // Existe DOS O MAS COMERCIOS
			getListaComercio("$(P)menuSist.wml#menuCargaManual", sTitle, "$(P)cfgTBCom.wsc#delComercioConf", "");
		}
	}

	/**
	 * Prints the merchant table, or a message when the counter is zero, then returns to the menu.
	 */
	public static void goListComercio() {
		if (getNumComercios() == 0) {
			showMsg("NO HAY COMERCIOS", 10);
		} else {
			listComercio();
		}

		WMLBrowser.go("$(P)menuSist.wml#menuCargaManual");
		Lang.abort("");
	}

	/**
	 * Refuses while a batch is open: status 14 goes idle and aborts, and on Android the vError
	 * flag makes showMsg abort to the rejection card instead. A lone placeholder merchant is
	 * dropped together with its store, so the new merchant takes id "01".
	 */
	public static void addComercio() {
		// No permitir agregar comercio si hay un lote abierto
		if (hasLote()) {
			if(WMLBrowser.getVar("ISANDROID").compareTo("1") == 0){
				WMLBrowser.setVar("vError", "1");
			}
			showMsg("CERRAR EL LOTE\nPARA AGREGAR\nNUEVO COMERCIO", 14);
		}
		// Verifica si el unico COMERCIO es el INICIALICE COMERCIO
		if (getNumComercios() == 1) {
			int iRsComercio = RecordStore.openStore("rsComercio", false);
			if (isvalid(iRsComercio)) {
				// Field 1 with "&" is WAComercio in the record layout from getComVars.
				if (isvalid(RecordStore.findRecord(iRsComercio, "WAComercio=000000000", 1, "&", false))) {
					RecordStore.closeStore(iRsComercio);
					RecordStore.deleteStore("rsComercio");
					WMLBrowser.setEnv("vNumComercios", "0");
				} else {
					RecordStore.closeStore(iRsComercio);
				}
			}
		}
		WMLBrowser.setEnv("WAMultiComercio", "S");
		// addComercio2 returns true only for a real code from vComercio, which then still needs
		// initializing.
		if (addComercio2()) {
			showMsg("INICIALICE EL\nCOMERCIO", 10);
			WMLBrowser.go("$(P)menuSist.wml#menuCargaManual");
			Lang.abort("");
		}
	}

	/**
	 * Deletes the merchant in vComercio and the data keyed by its table id, then updates the count
	 * and ids. With one merchant left it reloads that merchant and runs the QR check; otherwise it
	 * goes back to the menu. WAComercio is set first so that hasLote checks the chosen merchant.
	 */
	public static void delComercio() {
		// If the selected commerce has an open batch, display message and
		// redirect
		String sComercio = WMLBrowser.getVar("vComercio");
		WMLBrowser.setVar("WAComercio", sComercio);
		if (hasLote()) {
			showMsg("DIARIO CON\nOPERACIONES", 10);
			WMLBrowser.go("$(P)menuSist.wml#menuCargaManual");
			Lang.abort("");
		}

		// Next, run to eliminate data
		int iRsComercio, iRecId, iDelResult;
		boolean bDelComercio = false;
		iRsComercio = RecordStore.openStore("rsComercio", false);
		if (isvalid(iRsComercio)) {
			iRecId = RecordStore.findRecord(iRsComercio, "WAComercio=" + sComercio, 1, "&", false);
			RecordStore.getRecord(iRsComercio, iRecId);
			// A negative result counts as failure; the per-merchant data below is cleared only on
			// success.
			iDelResult = RecordStore.deleteRecord(iRsComercio, iRecId);
			updateMenu();

			if ((iDelResult >= 0)) {
				bDelComercio = true;
			}
		}

		RecordStore.closeStore(iRsComercio);
		RecordStore.defragStore("rsComercio");
		if (bDelComercio == true) {
			// The table id is read from WACOMMID here, before its entry is removed below; the
			// per-merchant store name is "02C" plus that id.
			RecordStore.deleteStore("02C" + WMLBrowser.getVarFromEnv("WACOMMID", sComercio));
			String sIdComDb = WMLBrowser.getVarFromEnv("WACOMMID", sComercio);
			Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] "+">>>WACOMVARS "+sIdComDb+"=["
									+WMLBrowser.getVar("WACOMVARS" + sIdComDb) + "]");
			WMLBrowser.setEnv("WACOMVARS" + sIdComDb, "");
			WMLBrowser.setEnv("WAFuncExtras" + sIdComDb, "");
			
			//load the commerce id relation list
			String sListCom = WMLBrowser.getVar("WACOMMID");
			Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] "+"[LOADTABLE]"+" sListCom = =[" + sListCom + "]");
			// The pair "code=id&" is cut from the map string, e.g. "111=01&222=02&" minus merchant
			// 222 gives "111=01&".
			String sOldCom = sComercio + "=" + WMLBrowser.getVarFromEnv("WACOMMID", sComercio) + "&";
			String sListCom1 = com.renmevik.wmlsjava.String.replace(sListCom, sOldCom, "");
			WMLBrowser.setEnv("WACOMMID", sListCom1);
			Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] "+"[LOADTABLE]"+" sListCom after modifing = =[" + sListCom1 + "]");
		}

		decComercios();

		// When the count reaches zero, the store and multi-merchant mode are dropped; otherwise
		// the ids are renumbered so they stay 01..n.
		if (getNumComercios() == 0) { // Si quedo vacio recordStore
			WMLBrowser.setEnv("WAMultiComercio", "N");
			RecordStore.deleteStore("rsComercio");
		}

		if (getNumComercios() > 0) { // Ordenar IDComercio
			orderIndice();
		}

		showMsg("COMERCIO\nBORRADO", 10);
		wait(0, 0);
		// With one merchant left, multi-merchant mode is turned off and that merchant is loaded
		// before the QR data check. vQrAfterMultCom points that check back at the menu.
		if (getNumComercios() == 1) {
			WMLBrowser.setEnv("WAMultiComercio", "N");
			WMLBrowser.setVar("vQrAfterMultCom", "$(P)menuSist.wml#menuCargaManual");
			reloadComercio();
			showMsg("VALIDANDO\nDATOS QR", 10);
			wait(0, 0);
			WMLBrowser.go("$(P)telecarga.wsc#getTagQR()");
		} else {
			WMLBrowser.go("$(P)menuSist.wml#menuCargaManual");
		}
		Lang.abort("");
	}

	/*
	 * reload data of the first commerce
	 */
	static void reloadComercio() {
		// Loads the first merchant in key order into the variables, derives its parameters and
		// prepares the connection state with prepTel.
		int iRsComercio, iRecId;
		iRsComercio = RecordStore.openStore("rsComercio", false);
		if (isvalid(iRsComercio)) {
			RecordStore.setOrderKey(iRsComercio, 0, ";");
			iRecId = RecordStore.findFirstRecord(iRsComercio);
			RecordStore.setVarsFromRecord(iRsComercio, iRecId);
			RecordStore.closeStore(iRsComercio);
			setParamGenMultiCom(WMLBrowser.getVar("WAComercio"));
			prepTel();
		}
	}

	/**
	 * Fills the shared confirmation card for deletion. Its accept URL is delComercio, which reads
	 * the vComercio set here.
	 */
	public static void delComercioConf(String vComercio) {
		String sTitle = WMLBrowser.getVar("ISANDROID").compareTo("1") == 0 ? "SUPRIMIR COMERCIO?" :
			"SUP. COMERCIO";
		WMLBrowser.setVar("vComercio", vComercio);
		WMLBrowser.setVar("VWBACK", "$(P)menuSist.wml#menuCargaManual");
		WMLBrowser.setVar("vLabelConfAddDelComercio", sTitle);
		WMLBrowser.setVar("vTitleConfAddDelComercio", "EXCLUIR COMERCIO");
		WMLBrowser.setVar("vUrlConfAddDelComercio", "$(P)cfgTBCom.wsc#delComercio()");
		WMLBrowser.go("$(P)cfgTBCom.wml#confAddDelComercio");
		Lang.abort("");
	}

	/**
	 * List entries call this with the chosen code. vTelaConf "S" asks for confirmation first;
	 * otherwise it goes straight to vUrlConfAddDelComercio.
	 */
	public static void goGetComercio(String vComercio) {
		WMLBrowser.setVar("vComercio", vComercio);
		if (WMLBrowser.getVar("vTelaConf").compareTo("S") == 0) {
			WMLBrowser.go("$(P)cfgTBCom.wml#confAddDelComercio");
		} else {
			WMLBrowser.go("$(vUrlConfAddDelComercio)");
		}
		Lang.abort("");
	}

	/**
	 * Loads one merchant's record into the variables and derives its parameters. It continues to
	 * vUrlTrx only when vComercio was non-empty on entry. With no merchants it first creates and
	 * selects the placeholder "000000000"; with an empty vComercio it picks the first record in
	 * key order.
	 */
	public static void getComercio() {
		String sComercio = "";
		boolean bMsg = true;

		if (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("vComercio"))) {
			bMsg = false;
		}

		if (getNumComercios() == 0) {

			WMLBrowser.setVar("vComercio", "");
			WMLBrowser.setEnv("WAComercioIncMenu", "N");
			WMLBrowser.setEnv("WAMultiComercio", "N");
			addComercio2();
			WMLBrowser.setVar("vComercio", "000000000");
		}
		if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("vComercio"))) {
			sComercio = WMLBrowser.getVar("vComercio");
		} else {
			int iRsComercio1 = RecordStore.openStore("rsComercio", false);
			int iRecId;
			if (isvalid(iRsComercio1)) {
				RecordStore.setOrderKey(iRsComercio1, 0, ";");
				iRecId = RecordStore.findFirstRecord(iRsComercio1);
				if (isvalid(iRecId)) {
					sComercio = WMLBrowser.getVarFromStr(RecordStore.getRecord(iRsComercio1, iRecId), "WAComercio");
				}
				RecordStore.closeStore(iRsComercio1);
			}
		}

		int iRsComercio;
		int iRecId;

		iRsComercio = RecordStore.openStore("rsComercio", false);
		if (isvalid(iRsComercio)) {
			/*
			 * Solamente usar WAComercio como key cuando sea cambio de comercio
			 * desde ini.wml, caso contrario usar vComercio.
			 */
			if (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("vUpdateComercioFromIni"))) {
				// An unset flag defaults to "N". "S" means the call comes from ini.wml, and then
				// WAComercio, not vComercio, names the merchant.
				WMLBrowser.setVar("vUpdateComercioFromIni", "N");
			}
			if (WMLBrowser.getVar("vUpdateComercioFromIni").compareTo("S") == 0) {
				sComercio = WMLBrowser.getVar("WAComercio");
			}
			// Field 1 with "&" holds WAComercio; setVarsFromRecord copies the found record's
			// fields into variables.
			iRecId = RecordStore.findRecord(iRsComercio, "WAComercio=" + sComercio, 1, "&", false);
			RecordStore.setVarsFromRecord(iRsComercio, iRecId);
			RecordStore.closeStore(iRsComercio);
			setParamGenMultiCom(sComercio);
			// Si venimos desde ini.wml entonces actualizamos el comercio a
			// setear del ini.wml
			if (WMLBrowser.getVar("vUpdateComercioFromIni").compareTo("S") == 0) {
				WMLBrowser.setVar("vComercio", sComercio);
			}

		}

		// The batch check applies only when a caller set vCheckLote, as goMenu does for the config
		// card.
		if (bMsg) {
			if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("vCheckLote")) && hasLote()) {
				showMsg("DIARIO CON\nOPERACIONES", 10);
				WMLBrowser.go("$(P)menuSist.wml#menuCargaManual");
				Lang.abort("");
			}
			Console.printLn(
					"(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] vUrlTrx final=[" + WMLBrowser.getVar("vUrlTrx") + "]");
			WMLBrowser.go("$(vUrlTrx)");
			Lang.abort("");
		}

	}

	// Validar si la entrada ya esta en el recordStore
	public static void validaAddComercio() {
		// Rejects a code already in rsComercio and returns to the add form; otherwise it opens the
		// confirmation card whose accept runs addComercio. iRecId stays -1 when the store cannot
		// open, so a missing store counts as not found.
		int iRecId = -1;
		String sComercio = WMLBrowser.getVar("vComercio");
		int iRsComercio = RecordStore.openStore("rsComercio", false);
		if (isvalid(iRsComercio)) {
			iRecId = RecordStore.findRecord(iRsComercio, "WAComercio=" + sComercio, 1, "&", false);

			if (!isvalid(iRecId)) {
				iRecId = -1;
			}
			Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>> iRecId Multicomercio=[" + com.renmevik.wmlsjava.String.toString(iRecId) + "]");

			RecordStore.closeStore(iRsComercio);
		}
		if (iRecId >= 0) {
			showMsg("COMERCIO\nYA EXISTE", 10);
			WMLBrowser.go("$(P)cfgTBCom.wml#addComercio");
			Lang.abort("");
		} else {
			WMLBrowser.setVar("VWBACK", "$(P)menuSist.wml#menuCargaManual");
			WMLBrowser.setVar("vLabelConfAddDelComercio", "ALTA COMERCIO?");
			WMLBrowser.setVar("vTitleConfAddDelComercio", "AGREGAR COMERCIO");
			WMLBrowser.setVar("vUrlConfAddDelComercio", "$(P)cfgTBCom.wsc#addComercio()");
			WMLBrowser.go("$(P)cfgTBCom.wml#confAddDelComercio");
			Lang.abort("");
		}
	}

	/*
	 * rutina generica para obtener la lista de comercios (delComercio,
	 * getComercio)
	 */
	public static void getListaComercio(String vBack, String vTitleLista, String vUrlComercio, String vOpcao) {
		// Builds the merchant list card in key order: slots 1..n get the name, an "NN-" label, an
		// accesskey and a URL that calls vUrlComercio with the code. vOpcao "1" skips
		// placeholders, and PNUMCOM is left at the number of entries listed. If nothing is listed,
		// it shows a message and goes back to vBack.
		String sRecord, sRecord1;
		String sCdComercio;
		String sNmComercio;

		int iRsComercio;
		int iRecId;
		int count = 0;
		boolean bListaTodosComercios;

		WMLBrowser.setVar("vTitleListaComercio", vTitleLista);
		WMLBrowser.setVar("VWBACK", vBack);
		WMLBrowser.setEnv("VWSBAR", "        %D%     %U %RRRRRR");

		// Borrar las variables de la lista
		for (int i = 0; i <= 25; i++) {
			// Slots 0 through 25 are cleared so entries from a longer earlier list do not remain.
			WMLBrowser.setVar("vAnchorComercio" + com.renmevik.wmlsjava.String.toString(i), "");
			WMLBrowser.setVar("vUrlComercio" + com.renmevik.wmlsjava.String.toString(i), "");
			WMLBrowser.setVar("vBC" + com.renmevik.wmlsjava.String.toString(i), "");
			WMLBrowser.setVar("vAKC" + com.renmevik.wmlsjava.String.toString(i), "");
		}

		iRsComercio = RecordStore.openStore("rsComercio", false);
		if (isvalid(iRsComercio)) {
			RecordStore.setOrderKey(iRsComercio, 0, ";");
			iRecId = RecordStore.findFirstRecord(iRsComercio);

			while ((isvalid(iRecId)) && (iRecId > 0)) {
				bListaTodosComercios = true; 
				sRecord = RecordStore.getRecord(iRsComercio, iRecId);
				// The merchant fields are read from the second ";" field of the stored record.
				sRecord1 = com.renmevik.wmlsjava.String.elementAt(sRecord, 1, ";");

				sCdComercio = com.renmevik.wmlsjava.String.trim(WMLBrowser.getVarFromStr(sRecord1, "WAComercio"));
				sNmComercio = com.renmevik.wmlsjava.String.trim(WMLBrowser.getVarFromStr(sRecord1, "WANmComercio"));

				// Only the first 19 characters are compared, the length of "INICIALICE COMERCIO",
				// so every numbered placeholder name matches.
				if (com.renmevik.wmlsjava.String.subString(sNmComercio, 0, 19).compareTo("INICIALICE COMERCIO") == 0 && vOpcao.compareTo("1") == 0) {
					bListaTodosComercios = false;
				}

				if (bListaTodosComercios) {
					count++;
					WMLBrowser.setVar("vAnchorComercio" + com.renmevik.wmlsjava.String.toString(count), sNmComercio);
					WMLBrowser.setVar("vBC" + com.renmevik.wmlsjava.String.toString(count), com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(count), "0", 2) + "-");
					WMLBrowser.setVar("vAKC" + com.renmevik.wmlsjava.String.toString(count), com.renmevik.wmlsjava.String.toString(count));
					WMLBrowser.setVar("vUrlComercio" + com.renmevik.wmlsjava.String.toString(count), vUrlComercio + "('" + sCdComercio + "')");
					WMLBrowser.setEnv("PNUMCOM", count);
				}
				
				iRecId = RecordStore.findNextRecord(iRsComercio);
			}
			RecordStore.closeStore(iRsComercio);
		}

		if (count == 0) {
			showMsg("\nINICIALIZAR\nCOMERCIO", 10);
			WMLBrowser.go(WMLBrowser.getVar("VWBACK"));
			Lang.abort("");
		}

		WMLBrowser.go("$(P)cfgTBCom.wml#listaComercio");
		Lang.abort("");
	}

	/**
	 * The count comes from vNumComercios, kept by incNumComercios and decComercios rather than
	 * read from the store; an empty value reads as 0.
	 */
	public static int getNumComercios() {
		int nComercios = (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("vNumComercios"))) ? 0
				: Lang.parseInt(WMLBrowser.getVar("vNumComercios"));
		Console.printLn("getNumComercios :" + com.renmevik.wmlsjava.String.toString(nComercios));
		return nComercios;
	}

	/**
	 * Decrements the same counter; an empty value reads as 0 before the decrement.
	 */
	static void decComercios() {
		int nComercios = (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("vNumComercios"))) ? 0
				: Lang.parseInt(WMLBrowser.getVar("vNumComercios"));
		nComercios--;
		WMLBrowser.setEnv("vNumComercios", com.renmevik.wmlsjava.String.toString(nComercios));
		Console.printLn("decComercios :" + com.renmevik.wmlsjava.String.toString(nComercios));
	}

	// reordenar indice del recordStore
	static void orderIndice() {
		// Renumbers IDComercio as 01, 02, ... in key order so the ids stay contiguous after a
		// delete, e.g. 01 and 03 become 01 and 02. Each record is rewritten in place with
		// setRecord.
		int iRsComercio, iRecId, iIdComercio;
		iRsComercio = RecordStore.openStore("rsComercio", false);
		iIdComercio = 0;

		if (isvalid(iRsComercio)) {
			RecordStore.setOrderKey(iRsComercio, 0, ";");

			String sRecord;
			iRecId = RecordStore.findFirstRecord(iRsComercio);
			while (isvalid(iRecId) && iRecId > 0) {

				sRecord = RecordStore.getRecord(iRsComercio, iRecId);
				if (!isvalid(sRecord))
					break;

				String sIdComercio = WMLBrowser.getVarFromStr(sRecord, "IDComercio");

				iIdComercio = iIdComercio + 1;
				sRecord = com.renmevik.wmlsjava.String.replace(sRecord, "IDComercio=" + sIdComercio,
						("IDComercio=" + com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(iIdComercio), "0", 2)));
				RecordStore.setRecord(iRsComercio, iRecId, sRecord);

				iRecId = RecordStore.findNextRecord(iRsComercio);

			}

			RecordStore.closeStore(iRsComercio);
		}
	}
}
