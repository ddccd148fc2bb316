/*
 * Drives a terminal's service-payment flow, keeping all of its state in browser variables read and
 * written through WMLBrowser rather than in Java fields. Menus are built from the posserv_menu,
 * db_posserv and "04" record stores. The chosen company and function then decide a numbered list
 * of input fields that goEnterServDescCampo walks one at a time. Each accepted value is appended
 * by appendField to vCampos; values read from a magnetic card are first encrypted with a CFB-8
 * routine run on the PIN pad. Most public methods end by queuing a WML or script URL with
 * WMLBrowser.go and then calling Lang.abort, so the code after them in the same call does not run.
 */
package com.sylefen.pwjar.scripts;

import com.renmevik.wmlsjava.Console;
import com.renmevik.wmlsjava.Crypto;
import com.renmevik.wmlsjava.Dialogs;
import com.renmevik.wmlsjava.ISO;
import com.renmevik.wmlsjava.Lang;
import com.renmevik.wmlsjava.PINPad;
import com.renmevik.wmlsjava.RecordStore;
import com.renmevik.wmlsjava.WMLBrowser;
import com.renmevik.wmlsjava.Wmls2Java;

public class posserv extends Wmls2Java {

	/**
	 * True only when every bit set in piBit is also set in piValor, so bit(6, 14) is true and
	 * bit(6, 4) is false.
	 */
	static boolean bit(int piBit, int piValor) {
		return (piValor & piBit) == piBit;
	}

	static String getBit(int piBit, int piValor) {
		return bit(piBit, piValor) ? "1" : "0";
	}

	/**
	 * Rebuilds a value that setBigVar split across six variables (psName, psName1 … psName5) by
	 * joining them in that order; the log lines only print each part first.
	 */
	public static String getBigVar (String psName) {
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] "
				+ "psName=[" + WMLBrowser.getVar(psName) + "]");
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] "
				+ "psName1=[" + WMLBrowser.getVar(psName +"1") + "]");
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] "
				+ "psName2=[" + WMLBrowser.getVar(psName +"2") + "]");
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] "
				+ "psName3=[" + WMLBrowser.getVar(psName +"3") + "]");
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] "
				+ "psName4=[" + WMLBrowser.getVar(psName +"4") + "]");
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] "
				+ "psName5=[" + WMLBrowser.getVar(psName +"5") + "]");
		return WMLBrowser.getVar(psName) + WMLBrowser.getVar(psName +"1") + WMLBrowser.getVar(psName +"2")
				+ WMLBrowser.getVar(psName +"3") + WMLBrowser.getVar(psName +"4") + WMLBrowser.getVar(psName +"5");
	}
	
	/**
	 * Splits psValue into six 500-character slices stored under psName and psName1..psName5, so it
	 * holds at most 3000 characters. For a 1200-character value, psName gets 0–499, psName1 gets
	 * 500–999, psName2 gets 1000–1199, and psName3..5 get empty slices.
	 */
	public static void setBigVar (String psName, String psValue) {
		WMLBrowser.setVar(psName, com.renmevik.wmlsjava.String.subString(psValue, 0, 500));
		WMLBrowser.setVar(psName +"1", com.renmevik.wmlsjava.String.subString(psValue, 500, 500));
		WMLBrowser.setVar(psName +"2", com.renmevik.wmlsjava.String.subString(psValue, 1000, 500));
		WMLBrowser.setVar(psName +"3", com.renmevik.wmlsjava.String.subString(psValue, 1500, 500));
		WMLBrowser.setVar(psName +"4", com.renmevik.wmlsjava.String.subString(psValue, 2000, 500));
		WMLBrowser.setVar(psName +"5", com.renmevik.wmlsjava.String.subString(psValue, 2500, 500));
	}
	
	/**
	 * Spaces are removed and an odd-length result gets a trailing "F", because encryptBufferMK_CFB
	 * rejects odd lengths with -1. For example, "4111 1111 1111 1" becomes 13 digits, then
	 * "4111111111111F".
	 */
	static String cryptPAN(String pan) {
		String pan2 = pan;
		pan2 = com.renmevik.wmlsjava.String.replace(pan2, " ", "");

		if (com.renmevik.wmlsjava.String.length(pan2) % 2 != 0)
			pan2 += "F";

		return cryptField(pan2);
	}

	/**
	 * Each "=" is replaced by "D" so the value is made only of hex characters; like cryptPAN it
	 * pads an odd length with "F" before encrypting.
	 */
	static String cryptField35(String field35) {
		String value = field35;
		value = com.renmevik.wmlsjava.String.replace(value, "=", "D");

		if (com.renmevik.wmlsjava.String.length(value) % 2 != 0)
			value += "F";

		return cryptField(value);
	}

	static String cryptField61(String field61) {
		return cryptField(field61);
	}

	/**
	 * Encrypts pData under the working key in WALlaveTrabajoPAN and the key slot in PKEYSLOT,
	 * starting from an all-zero IV of 16 hex characters. The result is read back from the
	 * fieldCrypt variable. On any non-zero result, fieldCrypt is cleared and "" is returned, so
	 * callers see an empty string instead of a partly encrypted value.
	 */
	static String cryptField(String pData) {
		String vKey = WMLBrowser.getVar("WALlaveTrabajoPAN");
		String keySlot = WMLBrowser.getVar("PKEYSLOT");
		String shift = "0000000000000000";
		int result = encryptBufferMK_CFB("fieldCrypt", keySlot,
				vKey, pData, shift);
		String fieldC = WMLBrowser.getVar("fieldCrypt");
		Console.printLn("fieldCrypt =" + fieldC);
		Console.printLn("result =" + com.renmevik.wmlsjava.String.toString(result));
		if (result != 0) {
			WMLBrowser.setVar("fieldCrypt", "");
			return "";
		}
		return fieldC;
	}

	/**
	 * Encrypts a hex string one byte at a time in CFB-8 mode and stores the hex ciphertext in the
	 * variable named strName. For each byte, the current shift register is encrypted on the PIN
	 * pad, the first byte of that output is XORed with the plaintext byte, and that ciphertext
	 * byte is fed back into the register. Returns 0 on success, -1 for odd-length input, or the
	 * PIN pad's error code.
	 */
	public static int encryptBufferMK_CFB
	(String strName, String strKeyIndex, String strWorkingKey, String strMessage, String iv) {
		String blockKey = strWorkingKey;
		int ret;
		int len = com.renmevik.wmlsjava.String.length(strMessage);
		// Each byte is two hex characters, so an odd length cannot be split into bytes.
		if (len % 2 != 0)
			return -1;

		String plaintext = strMessage;

		// The PIN pad is opened only when getInfo("00") reports PP_OK and the first four
		// characters of PPAppVer are not "14.5".
		if ((PINPad.PP_OK == PINPad.getInfo("00")) && (com.renmevik.wmlsjava.String.subString(WMLBrowser.getVar("PPAppVer"),0,4).compareTo("14.5") != 0)){
			PINPad.open();
		}

		int nBlocks;
		// Number of one-byte segments; for example, 14 hex characters give 7 segments.
		nBlocks = len / 2;
		Console.printLn("keyIndex: " + strKeyIndex);
		Console.printLn("iv: " + iv);
		String shiftRegister;
		shiftRegister = iv;
		Console.printLn("========== Segment #1 ==========");
		Console.printLn("Input Block: " + shiftRegister);

		// The first segment encrypts the IV itself; the loop below handles segments 2 to nBlocks.
		ret = PINPad.encryptBuffer("vCrypt",strKeyIndex,strWorkingKey,shiftRegister);
		if (ret != 0) {
			return ret;
		}

		String cryptDataBlock = WMLBrowser.getVar("vCrypt");

		// Only the first byte of the encrypted block is used as keystream; the rest of vCrypt is
		// ignored.
		String cryptByte = com.renmevik.wmlsjava.String.subString(cryptDataBlock, 0, 2);

		String cipherText = Crypto.xor(com.renmevik.wmlsjava.String.subString(plaintext, 0,2), cryptByte);
		Console.printLn("Ciphertext =" + cipherText);
		String cryptData = cipherText;
		int i;
		// CFB-8: shift each ciphertext byte into the register
		for (i = 1; i < nBlocks; i++) {
			Console.printLn("========== Segment #" + com.renmevik.wmlsjava.String.toString(i + 1) + " ==========");
			// Appending the new ciphertext byte and then dropping the first two characters keeps
			// the register at its original width. With a zero IV and first ciphertext "A1",
			// "0000000000000000" becomes "00000000000000A1".
			shiftRegister += cipherText;
			shiftRegister = com.renmevik.wmlsjava.String.subString(shiftRegister, 2, com.renmevik.wmlsjava.String.length(shiftRegister) - 2);
			Console.printLn("Input Block: " + shiftRegister);
			ret = PINPad.encryptBuffer("vCrypt", strKeyIndex,
					blockKey, shiftRegister);
			Console.printLn("ret=" + com.renmevik.wmlsjava.String.toString(ret));
			if (ret != 0) {
				// On a PIN pad error the loop stops, and the bytes encrypted so far are still
				// written to strName; the non-zero ret tells the caller to discard them, which
				// cryptField does.
				break;
			}
			cryptDataBlock = WMLBrowser.getVar("vCrypt");

			cryptByte = com.renmevik.wmlsjava.String.subString(cryptDataBlock, 0, 2);

			// The plaintext byte for segment i+1 starts at character i*2, matching the
			// two-character keystream byte.
			cipherText = Crypto.xor(com.renmevik.wmlsjava.String.subString(plaintext, i*2,2), cryptByte);
			Console.printLn("Ciphertext =" + cipherText);
			cryptData += cipherText;
		}
		Console.printLn("Final cryptData=" + cryptData);

		WMLBrowser.setVar(strName, cryptData);

		return ret;
	}

	/**
	 * Runs the checks that must pass before a transaction. If a batch is still marked locked, or
	 * the terminal status is not "7" when checkStatusTerminal is set, the user is told and sent
	 * elsewhere. If checkTrxLocked is set, the stored transaction count is compared against the
	 * configured maximum. Each failing branch ends the script, either directly after WMLBrowser.go
	 * or through showMsg status 14, which goes to the idle page.
	 */
	static void verifyTrxBlock(boolean checkTrxLocked, boolean checkStatusTerminal) {
		// se anterior transacao finalizada com erro
		if (WMLBrowser.getVar("WABATCHLOCKED").compareTo("1") == 0) {
			if (WMLBrowser.getVar("ISANDROID").compareTo("1") == 0) {
				Dialogs.show("CIERRE INCOMP.\n\nREALICE CIERRE");
				wait(0, 0);
				WMLBrowser.go("$(P)cierre.wml#confirmCierre");
				Lang.abort("");
			} else {
				// Status 14 is 2+4+8: beep, wait for the timeout, then go to $(PUIDLE) and abort,
				// so this branch also ends the script.
				showMsg("CIERRE INCOMP.\n\nREALICE CIERRE", 14);
			}
		}

		if (checkStatusTerminal && WMLBrowser.getVar("WASTATUS").compareTo("7") != 0) {
			if (WMLBrowser.getVar("ISANDROID").compareTo("1") == 0) {
				Dialogs.show("\nINICIALIZAR EL TERMINAL");
				wait(0, 0);
				WMLBrowser.go("$(P)sale.wml#enterAmount");
				Lang.abort("");
			} else {
				showMsg("INICIALIZAR EL TERMINAL", 14);
			}		
		}

		if (checkTrxLocked) {
			// verifica se o numero maximo de transacoes realizadas foi
			// atingido
			if (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WANumMaxTrans"))) {
				WMLBrowser.setEnv("WANumMaxTrans", "$(PNMAXTRX)");
			}

			// A maximum of zero or less, including an unparseable value, is treated as 250 further
			// down.
			int vNumMaxTrx = Lang.parseInt(WMLBrowser.getVar("WANumMaxTrans"));
			// If the rsTrx store cannot be opened, the terminal is left unblocked (WATRXBLOCKED
			// 0).
			int rsTrx = RecordStore.openStore("rsTrx", false);
			if (isvalid(rsTrx)) {
				int vNumTrx = RecordStore.getNumRecords(rsTrx);
				RecordStore.closeStore(rsTrx);

				if (vNumMaxTrx <= 0) {
					vNumMaxTrx = 250;
				}

				if (vNumTrx >= vNumMaxTrx) {
					WMLBrowser.setEnv("WATRXBLOCKED", 1);
					// Builds a two-option prompt with a run of spaces between the options, sized
					// |PWSW - 10|; for PWSW "21" that is 11 spaces between "[1]SI" and "[2]NO".
					WMLBrowser.setVar("ppOpts", "[1]SI"
							+ com.renmevik.wmlsjava.String.padLeft(" ", " ",
									Lang.abs(Lang.parseInt(WMLBrowser.getVar("PWSW")) - 10)) + "[2]NO");
					WMLBrowser.go("$(P)cierre.wml#checkCierre");
					Lang.abort("");
				} else {
					WMLBrowser.setEnv("WATRXBLOCKED", 0);
				}
			} else {
				WMLBrowser.setEnv("WATRXBLOCKED", 0);
			}
		}
	}

	/**
	 * Shows psMsg with behaviour chosen by bits of piStatus: 1 saves it in vLastMsg, 2 beeps, 8
	 * waits for the PTMR timeout, 4 goes to $(PUIDLE) and aborts, and 16 aligns it left instead of
	 * centred. The bits are acted on in that fixed order, so with 14 the beep and wait come before
	 * the jump. On Android with vError "1", the message is handed to Tx.wml#reprobada and the
	 * script aborts before any of the other bits are checked.
	 */
	static void showMsg(String psMsg, int piStatus) {
		Dialogs.setAlignment("center");
		if (bit(16, piStatus)){
			Dialogs.setAlignment("left");
		}

		if (bit(1, piStatus)){
			WMLBrowser.setVar("vLastMsg", psMsg);
		}

		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] "
				+ "SHOW MSG=[" + psMsg + "]");

		if ((WMLBrowser.getVar("ISANDROID").compareTo("1") == 0) && (WMLBrowser.getVar("vError").compareTo("1") == 0)){
			WMLBrowser.setVar("vMensajeError", psMsg);
			WMLBrowser.setVar("vError", "0");
			//return to Tx
			WMLBrowser.go("$(P)Tx.wml#reprobada");
			Lang.abort("");
		}else if (Lang.parseInt(WMLBrowser.getVar("vCierreObserver")) < 1) {
			Dialogs.show("\n" + psMsg);
		}

		if (bit(2, piStatus)){
			WMLBrowser.beep("long", 1);
		}

		if (bit(8, piStatus)){
			wait(0,0);
		}

		if (bit(4, piStatus)){
			WMLBrowser.go("$(PUIDLE)");
			Lang.abort("");
		}
	}

	static void showMsgDb(int piMsgId, String psReplace, int piStatus) {
		showMsg(getMsg(piMsgId, psReplace), piStatus);
	}

	/**
	 * Turns a numeric message id into text from the "func" store. The hundreds form the view name
	 * and the last two digits form the key; id 40 looks up view "0" with key "40", and id 1234
	 * looks up view "12" with key "34". A negative id returns psReplace unchanged. In the text,
	 * "XX" is replaced by psReplace, an empty result becomes "PROCESANDO..", and literal
	 * backslash-n pairs become real line breaks.
	 */
	static String getMsg(int piMsgId, String psReplace) {
		if (piMsgId < 0) {
			return psReplace;
		}

		String sView = com.renmevik.wmlsjava.String.toString(piMsgId / 100);

		String sRecord = findFuncRecord(sView, "", piMsgId % 100, 2);
		// The text is the third ";"-separated field of the record; a missing record gives "" here.
		String sMsg = com.renmevik.wmlsjava.String.elementAt(sRecord, 2, ";");

		if (psReplace.compareTo("") != 0){
			sMsg = com.renmevik.wmlsjava.String.replace(sMsg, "XX", psReplace);
		}

		if (sMsg.compareTo("") == 0) {
			sMsg = "PROCESANDO..";
		}
		sMsg = com.renmevik.wmlsjava.String.replace(sMsg, "\\n", "\n");

		return sMsg;
	}

	/**
	 * Returns the first record whose ";"-separated field at piKeyPos equals psKey within view
	 * psView, or "" when the store, the view or the record is missing. The store is closed only
	 * after it was opened successfully.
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
		// The key is zero-padded to piViewSize digits and searched in field 1 of the "func" store,
		// so findFuncRecord("H", "", 5, 2) looks for key "05" in view "H".
		return findRecord("func", psView, psKeyPrefix + com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(piKey), "0", piViewSize), 1, true);
	}	

	public static void showMsgHost(String psErrorCode, int piStatus) {
		showMsg(getHostErrorMsg(psErrorCode), piStatus);
	}

	public static String getHostErrorMsg(String psErrorCode) {
		// The host code goes through parseInt and is re-padded to two digits, so "5" and "05" find
		// the same record; the text is field 2 of that record.
		return com.renmevik.wmlsjava.String.elementAt(findFuncRecord("H", "", Lang.parseInt(psErrorCode), 2), 2, ";");
	}

	/**
	 * Busy-waits until the tick counter passes a target. The target is piBeginTicks (or the
	 * current ticks when it is 0 or less) plus 50 ticks per unit of delay. A delay of 0 or less
	 * uses the PTMR variable instead, so wait(0, 30) spins for 1500 ticks from now.
	 */
	static void wait(int piBeginTicks, int piDelay) {
		int lastTimer = (piBeginTicks > 0 ? piBeginTicks : com.renmevik.wmlsjava.System.currentTicks()) + (piDelay <= 0 ? Lang.parseInt(WMLBrowser.getVar("PTMR")) : piDelay) * 50;
		while (lastTimer > com.renmevik.wmlsjava.System.currentTicks());
	}

	/**
	 * Increments a six-digit counter kept in a browser variable and wraps 999999 back to 1;
	 * "000041" becomes "000042". The new value is saved with setVar and also returned.
	 */
	public static String getNextVar(String nome) {
		int num = Lang.parseInt(WMLBrowser.getVar(nome));
		num = num == 999999 ? 1 : num + 1;

		String value = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(num), "0", 6);
		WMLBrowser.setVar(nome, value);
		return value;
	}

	/**
	 * Builds the field-55 data only for chip cards (vCardType "C"); any other card type gives "".
	 * It first fills 9F1E from characters 7–14 of WASERLNO and defaults 5F34 to "00". It then
	 * makes sure 9F34 has a value before prepending it as a TLV to the tag data already in PPTags.
	 */
	public static String formatField55(){
		String f55 = "";

		if ( WMLBrowser.getVar("vCardType").compareTo("C") == 0 ){
			String sIFDSerialNumber = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.subString(WMLBrowser.getVar("WASERLNO"), 7, 8), "0", 8);
			WMLBrowser.setVar("9F1E", sIFDSerialNumber);

			if( com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("5F34")) ){
				WMLBrowser.setVar("5F34", "00");
			}

			if( WMLBrowser.getVar("ISANDROID").compareTo("1") != 0 ){
				// Outside Android, 9F34 is requested from the PIN pad. If the variable is still
				// empty, characters 6–11 of PPGetParameterData are used, unless that data is empty
				// or "000", in which case the fixed default is used.
				PINPad.getParameter("029F34");
				if (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("9F34"))){
					if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("PPGetParameterData")) && WMLBrowser.getVar("PPGetParameterData").compareTo("000") != 0){
						WMLBrowser.setVar("9F34", com.renmevik.wmlsjava.String.subString(WMLBrowser.getVar("PPGetParameterData"), 6, 6));
					}else{
						WMLBrowser.setVar("9F34", "3F0000");
					}
				}
			} else if (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("9F34")) || WMLBrowser.getVar("9F34").compareTo("000") == 0) {
				WMLBrowser.setVar("9F34", "3F0000");
			}

			f55 = tlv("9F34") + WMLBrowser.getVar("PPTags");
		}
		return f55;
	}	

	/**
	 * Encodes a variable as tag + length + value, using the variable's name as the tag. The length
	 * is the byte count (hex characters / 2) written as the last two characters of its hex form. A
	 * 9F34 value of "3F0000" is 3 bytes long.
	 */
	static String tlv(String psVar) {
		String sTamHexa = ISO.intToHex(com.renmevik.wmlsjava.String.length(WMLBrowser.getVar(psVar)) / 2, true);
		// The subString length 0x800 simply takes everything from the start index to the end of
		// sTamHexa.
		return psVar + com.renmevik.wmlsjava.String.subString(sTamHexa, com.renmevik.wmlsjava.String.length(sTamHexa) - 2, 0x800) + WMLBrowser.getVar(psVar);
	}

	/**
	 * Like getNextVar, but the width is vPadLeft and the wrap point is vPadLeft nines. With width
	 * 3, "999" becomes "001". The value is stored with setEnv, and vUpdateComercio is raised so
	 * the change is picked up later.
	 */
	public static String getNext(String nome, int vPadLeft) {
		String maxValue = com.renmevik.wmlsjava.String.padLeft("", "9", vPadLeft);

		int num = Lang.parseInt(WMLBrowser.getVar(nome));
		num = num == Lang.parseInt(maxValue) ? 1 : num + 1;		

		String value = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(num), "0", vPadLeft);
		WMLBrowser.setEnv(nome, value);
		WMLBrowser.setVar("vUpdateComercio", "1");
		return value;
	}

	/**
	 * Returns WAReferencia as four digits, forcing values below 1 to 1; it does not increment it.
	 */
	public static String getTicket() {
		int num = Lang.parseInt(WMLBrowser.getVar("WAReferencia"));
		num = num >= 1 ? num : 1;

		String value = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(num), "0", 4);
		WMLBrowser.setEnv("WAReferencia", value);
		return value;
	}	

	/**
	 * Normalises WALote to three digits through parseInt, so "7" is stored back as "007".
	 */
	public static String getLote() {
		String value = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(Lang.parseInt(WMLBrowser.getVar("WALote"))), "0", 3);
		WMLBrowser.setEnv("WALote", value);
		return value;
	}

	/**
	 * Keeps only the digits of SERLNO and returns the last eight; "AB12345678901" gives
	 * "12345678901", then "45678901".
	 */
	public static String getSerie() {
		String value = WMLBrowser.getVar("SERLNO");
		int num = com.renmevik.wmlsjava.String.length(value);
		String ret = "";

		for (int index = 0; index < num; index++) {
			if( com.renmevik.wmlsjava.String.isNumeric(com.renmevik.wmlsjava.String.charAt(value, index)) )
				ret += com.renmevik.wmlsjava.String.charAt(value, index);
		}

		value = ret;

		return com.renmevik.wmlsjava.String.subString(value, com.renmevik.wmlsjava.String.length(value) - 8, 8);
	}	

	/**
	 * Chooses where the card is read from. When checkCard returns 0, a card-entry page is loaded:
	 * Pass.wml on Android, otherwise one of three card.wml cards. Any other return value is
	 * handled as a chip event straight away through validateCard's cardEvent. JARNEXTCARD names
	 * this same method so the Android page can call back into it.
	 */
	public static void passCard () {	    
		if (PINPad.checkCard() == 0) {
			WMLBrowser.setVar("JARNEXTCARD", "$(P)sale.wsc#passCard()");
			// The QR variant of the card screen is used only when every condition holds: no vFbQr,
			// vTipoTrx not 2, 6, 10, 15, 16 or 17, WAMultiComercio "N", WATipoMonedaSelec "0",
			// vFlujoDCC not "3", WAQRACTIVADO "1" and vCash not "1". Between the two QR cards, the
			// one picked depends on whether PLOGOMONO is set; if any condition fails, monoCard is
			// used.
			WMLBrowser.go((WMLBrowser.getVar("ISANDROID").compareTo("1")== 0)? "$(P)Pass.wml#Card" :
				(WMLBrowser.getVar("vFbQr").compareTo("") == 0           &&
				WMLBrowser.getVar("vTipoTrx").compareTo("15") != 0       &&
				WMLBrowser.getVar("vTipoTrx").compareTo("16") != 0       &&
				WMLBrowser.getVar("vTipoTrx").compareTo("17") != 0       &&
				WMLBrowser.getVar("vTipoTrx").compareTo("10") != 0       &&
				WMLBrowser.getVar("WAMultiComercio").compareTo("N") == 0 &&
				WMLBrowser.getVar("WATipoMonedaSelec").compareTo("0") == 0 &&
				WMLBrowser.getVar("vTipoTrx").compareTo("2") != 0 &&
				WMLBrowser.getVar("vTipoTrx").compareTo("6") != 0 &&
				WMLBrowser.getVar("vFlujoDCC").compareTo("3") != 0 &&
				WMLBrowser.getVar("WAQRACTIVADO").compareTo("1") == 0 &&
				WMLBrowser.getVar("vCash").compareTo("1") != 0 ? (WMLBrowser.getVar("PLOGOMONO").compareTo("") != 0 ? "$(P)card.wml#monoCardQr":"$(P)card.wml#passCard") :
					"$(P)card.wml#monoCard"));
			Lang.abort("");
		} else {
			WMLBrowser.setVar("userevent", "smart");
			WMLBrowser.setVar("userkey", "");	

			if (WMLBrowser.getVar("ISANDROID").compareTo("1") == 0){
				WMLBrowser.setVar("vFallbackState", "1");
			}

			WMLBrowser.go ("$(P)validateCard.wsc#cardEvent('$(userevent)', '$(userkey)')");
			Lang.abort("");
		}
	}

	/**
	 * Same card-entry choice as passCard but with the DCC cards of card.wml, and without the
	 * Android branch or JARNEXTCARD.
	 */
	public static void passCardDcc () {
		if (PINPad.checkCard() == 0) {
			WMLBrowser.go ((WMLBrowser.getVar("vFbQr").compareTo("") == 0           &&
					WMLBrowser.getVar("vTipoTrx").compareTo("15") != 0       &&
					WMLBrowser.getVar("vTipoTrx").compareTo("16") != 0       &&
					WMLBrowser.getVar("vTipoTrx").compareTo("17") != 0       &&
					WMLBrowser.getVar("vTipoTrx").compareTo("10") != 0       &&
					WMLBrowser.getVar("WAMultiComercio").compareTo("N") == 0 &&
					WMLBrowser.getVar("WATipoMonedaSelec").compareTo("0") == 0 &&
					WMLBrowser.getVar("vTipoTrx").compareTo("2") != 0 &&
					WMLBrowser.getVar("vTipoTrx").compareTo("6") != 0 &&
					WMLBrowser.getVar("vFlujoDCC").compareTo("3") != 0 &&
					WMLBrowser.getVar("WAQRACTIVADO").compareTo("1") == 0 &&
					WMLBrowser.getVar("vCash").compareTo("1") != 0 ? (WMLBrowser.getVar("PLOGOMONO").compareTo("") != 0 ? "$(P)card.wml#monoCardDCCQr":"$(P)card.wml#passCardDCC") :
						"$(P)card.wml#monoCardDCC"));
			Lang.abort("");
		} else {
			WMLBrowser.setVar("userevent", "smart");			
			WMLBrowser.setVar("userkey", "");

			WMLBrowser.go ("$(P)validateCard.wsc#cardEvent('$(userevent)', '$(userkey)')");
			Lang.abort("");
		}
	}

	/**
	 * Formats an amount string with iExpoente decimal places and comma thousands separators.
	 * Leading zeros and dots are removed first. The digits are then zero-padded until there is at
	 * least one integer digit, and the point and commas are inserted from right to left so earlier
	 * positions stay valid. With exponent 2, "0012345" gives "123.45", "1234567" gives
	 * "12,345.67", and "5" gives "0.05".
	 */
	public static String mascaraComExpoente(int iExpoente, String sValor){
		int iExpoente2 = iExpoente;
		String sValor2 = com.renmevik.wmlsjava.String.replace(formatImporte(sValor), ".", "");
		int iTamanhoValor = com.renmevik.wmlsjava.String.length(sValor2);

		while(com.renmevik.wmlsjava.String.length(sValor2) <= iExpoente2 && iExpoente2 > 0)
			sValor2 = "0" + sValor2;

		iTamanhoValor = com.renmevik.wmlsjava.String.length(sValor2);
		if(iExpoente2 > 0)
			sValor2 = insereChar(sValor2, iTamanhoValor - iExpoente2, ".");

		// Recalcula tamanho da parte inteira
		iTamanhoValor = iTamanhoValor - iExpoente2;

		// Works leftwards in steps of three from the end of the integer part; for an integer part
		// of 5 digits, one comma goes in after the first 2.
		while( (iTamanhoValor -3) > 0){
			sValor2 = insereChar(sValor2, iTamanhoValor - 3, ",");
			iTamanhoValor = iTamanhoValor - 3;
		}

		return(sValor2);
	}

	/**
	 * Inserts sObjetoInserido before position iPos; insereChar("12345", 2, ",") gives "12,345".
	 */
	static String insereChar(String sString, int iPos, String sObjetoInserido){
		int iTamanho = com.renmevik.wmlsjava.String.length(sString);
		return(com.renmevik.wmlsjava.String.subString(sString, 0, iPos) + sObjetoInserido + com.renmevik.wmlsjava.String.subString(sString,iPos,iTamanho - iPos +1));
	}

	public static String cortaZeros(double rNum) {
		String num = com.renmevik.wmlsjava.String.toString(rNum);

		// Keeps only the text before the first "." of the number's string form, so 12.0 gives
		// "12".
		return com.renmevik.wmlsjava.String.elementAt(num, 0, ".");
	}

	/**
	 * Removes leading "0" characters only; an all-zero or empty string gives "".
	 */
	static String formatImporte(String pValue){
		int iTam = com.renmevik.wmlsjava.String.length(pValue);
		int iPos = 0;
		for (int index=0; index < iTam; index++) {
			if (com.renmevik.wmlsjava.String.charAt(pValue,index).compareTo("0") != 0){
				break;
			}else{
				iPos = iPos + 1;
			}
		}

		pValue = com.renmevik.wmlsjava.String.subString(pValue, iPos, iTam);

		return(pValue);
	}

	/**
	 * Builds an input mask with WANumDigitos digits, two of them after the point, adding an
	 * escaped comma before each further group of three. Up to 3 digits the mask stays "N\.NN". For
	 * 6 digits the loop pads to "NNN\.NN", adds "\," at i=3, and pads once more, giving
	 * "N\,NNN\.NN". The first pass pads to the current length, so it adds nothing.
	 */
	static String formatNumDig()
	{
		int i;
		int inumDig = Lang.parseInt(WMLBrowser.getVar("WANumDigitos"));
		String sformat = "N\\.NN";
		int iLeng = com.renmevik.wmlsjava.String.length(sformat);

		if ( inumDig > 3 ){

			for (i = 0; i < inumDig-2; i++)
			{
				if( (i % 3) == 0 && i > 0 )
				{
					sformat = "\\," + sformat;
					// The escaped comma adds two characters, so the target length grows by two to
					// keep the next pad adding exactly one "N".
					iLeng+=2;
				}

				sformat = com.renmevik.wmlsjava.String.padLeft(sformat, "N", iLeng++);
			}
		}
		return(sformat);
	}

	/**
	 * Returns every posserv_menu record, each followed by "&", whose id before "=" appears in
	 * sList followed by ";".
	 */
	public static String getPosservList(String sList){
		String sRes = "";
		int iRs = RecordStore.openStore("posserv_menu", false);
		if (isvalid(iRs)) {
			int iRecordId = RecordStore.getNextRecordId(iRs, 0);
			while( isvalid(iRecordId) && iRecordId > 0 ){
				String sRecord = RecordStore.getRecord(iRs, iRecordId);
				String sEmpId = com.renmevik.wmlsjava.String.elementAt(sRecord, 0, "=");
				if( com.renmevik.wmlsjava.String.find(sList, sEmpId + ";") >= 0 ){
					sRes += sRecord + "&";
				}
				iRecordId = RecordStore.getNextRecordId(iRs, iRecordId);
			}
		}
		RecordStore.closeStore(iRs);
		return sRes;
	}

	/**
	 * Joins the part after "=" of every posserv_menu record whose id equals sEmp. The result is a
	 * ";"-separated list whose entries split on "*" into name, type and function code.
	 */
	public static String getServiciosList(String sEmp){
		String sRes = "";
		int iRs = RecordStore.openStore("posserv_menu", false);
		if (isvalid(iRs)) {
			int iRecordId = RecordStore.getNextRecordId(iRs, 0);
			while( isvalid(iRecordId) && iRecordId > 0 ){
				String sRecord = RecordStore.getRecord(iRs, iRecordId);
				String sEmpId = com.renmevik.wmlsjava.String.elementAt(sRecord, 0, "=");
				if( sEmp.compareTo(sEmpId) == 0 ){
					sRes += com.renmevik.wmlsjava.String.elementAt(sRecord, 1, "=");
				}
				iRecordId = RecordStore.getNextRecordId(iRs, iRecordId);
			}
		}
		RecordStore.closeStore(iRs);
		return sRes;
	}

	/**
	 * Pads sId to four digits, looks it up in the first field of db_posserv, and returns the
	 * second field, or "" when there is no match.
	 */
	public static String getName(String sId){
		String sName = "";
		int iRs = RecordStore.openStore("db_posserv", false);
		if (isvalid(iRs)) {
			int iRecord = RecordStore.findRecord(iRs, com.renmevik.wmlsjava.String.padLeft(sId, "0", 4), 0, ";", true);
			if (isvalid(iRecord)) {
				sName = com.renmevik.wmlsjava.String.elementAt(RecordStore.getRecord(iRs, iRecord), 1, ";");			
			}
		}
		RecordStore.closeStore(iRs);
		return sName;
	}

	/**
	 * Looks for vFuncion among the function codes of vEmpresa's services and returns that entry's
	 * type letter; when several entries match, the last one wins, and no match gives "".
	 */
	public static String getTypeFun(){
		String sType = ""; //S - SERVICIO S/ CUENTA, T - TARJETA
		String sEmp = WMLBrowser.getVar("vEmpresa");
		String sFun = WMLBrowser.getVar("vFuncion");

		Console.printLn(">>> sEmp=" + sEmp + " sFun=" + sFun);

		String sServList = getServiciosList(sEmp);
		for (int i = 0; i < com.renmevik.wmlsjava.String.elements(sServList, ";"); i++){
			if( sFun.compareTo(com.renmevik.wmlsjava.String.elementAt(com.renmevik.wmlsjava.String.elementAt(sServList, i, ";"), 2, "*")) == 0){
				sType = com.renmevik.wmlsjava.String.elementAt(com.renmevik.wmlsjava.String.elementAt(sServList, i, ";"), 1, "*");
			}
		}
		return sType;
	}
	
	/**
	 * Logs the first 2000 characters of sRecord in four 500-character slices.
	 */
	public static void debugBigRecord(String sRecord)
	{				
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] "
				+ "0-500=[" + com.renmevik.wmlsjava.String.subString(sRecord, 0, 500) + "]");
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] "
				+ "500-1000=[" + com.renmevik.wmlsjava.String.subString(sRecord, 500, 500) + "]");			
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] "
				+ "1000-1500=[" + com.renmevik.wmlsjava.String.subString(sRecord, 1000, 500) + "]");
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] "
				+ "1500-2000=[" + com.renmevik.wmlsjava.String.subString(sRecord, 1500, 500) + "]");				
	}

	/**
	 * Entry point for the service flow. verPosServAtivo and verifyTrxBlock run first because each
	 * can end the script. The field state from a previous run is then cleared, and the company
	 * menu is built.
	 */
	public static void start() {
		verPosServAtivo();
		verifyTrxBlock(true, true);

		WMLBrowser.setVar("vTipoTrx", "6");
		WMLBrowser.setVar("vEmpFuncCampos", "");
		WMLBrowser.setVar("vCampos", "");

		WMLBrowser.go("$(P)posserv.wsc#buildMenuPosserv('')");
		Lang.abort("");
	}

	static void verPosServAtivo(){
		// Anything other than "1" in WAIsFuncPosServic counts as disabled; message 40 with status
		// 14 then ends on the idle page.
		String isPosServ = WMLBrowser.getVar("WAIsFuncPosServic").compareTo("1") != 0 ? "0" : "1";
		if( isPosServ.compareTo("0") == 0 ){
			showMsgDb(40,"",14);
		}
	}	

	/**
	 * Normalises vEmpresa to four digits and then continues to vUrlAfterEmp. For vEmpresa 89 it
	 * also sets vFlagCobrTCC and compares the number of rsTrxTCC records with WANumMaxTransTcc.
	 * When that limit is reached, a report is printed before anything else.
	 */
	public static void valServEmpresa(){
		String inputText = com.renmevik.wmlsjava.String.padLeft(WMLBrowser.getVar("vEmpresa"), "0", 4);
		WMLBrowser.setVar("vEmpresa", inputText);
		WMLBrowser.setVar("vFlagCobrTCC", Lang.parseInt(inputText) == 89 ? "1" : "0");
		if( Lang.parseInt(inputText) == 89){
			int vNumMaxTrxTcc = Lang.parseInt(WMLBrowser.getVar("WANumMaxTransTcc"));
			int rsTrxTcc = RecordStore.openStore("rsTrxTCC", false);
			int vNumTrxTcc = RecordStore.getNumRecords(rsTrxTcc);
			RecordStore.closeStore(rsTrxTcc);
			if (isvalid(rsTrxTcc)) {
				Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] "
						+ "WANumMaxTransTcc=[" + WMLBrowser.getVar("WANumMaxTransTcc") + "]");
				Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] "
						+ "vNumTrxTcc=[" + com.renmevik.wmlsjava.String.toString(vNumTrxTcc) + "]");
				if (vNumTrxTcc >= vNumMaxTrxTcc) {
					Dialogs.alert("IMPRIMIENDO REPORTE TCC [OK]");
					WMLBrowser.setVar("vTipoRep", "0");
					WMLBrowser.go("$(P)repTcc.wsc#goTcc");
					Lang.abort("");
				}
			}
		}

		WMLBrowser.go(WMLBrowser.getVar("vUrlAfterEmp"));
		Lang.abort("");
	}	

	/**
	 * Validates the chosen function and starts field entry. getTypeFun and vBBVA are set before
	 * findEmpFunc because findEmpFunc reads vTipoServ and uses vBBVA to choose the title. When no
	 * matching record exists, the status 12 message ends on the idle page. Type "T" goes to card
	 * capture and "S" to the first field; any other type does nothing further.
	 */
	public static void valServFunction(){
		String tipoFuncion = getTypeFun();
		WMLBrowser.setVar("vTipoServ", tipoFuncion);
		Console.printLn(">>> vTipoServ: " + tipoFuncion);
		Console.printLn(">>> vTipoTrx: " + WMLBrowser.getVar("vTipoTrx"));

		if ( Lang.parseInt(WMLBrowser.getVar("vEmpresa")) == 37 ){
			WMLBrowser.setVar("vBBVA", "1");
		}

		if( !findEmpFunc(WMLBrowser.getVar("vEmpresa"),WMLBrowser.getVar("vFuncion")) ){
			showMsg("CODIGOS\nNO ENCONTRADOS", 12);
			Lang.abort("");
		}	

		if( tipoFuncion.compareTo("T") == 0 ){
			goServDesInsCard();
		}
		else if( tipoFuncion.compareTo("S") == 0 ){
			goEnterServDescCampo();
		}
	}

	/**
	 * Shows the card prompt using the function's title. If a card event is already pending in
	 * userevent, it is handed to validateCard's cardEvent instead. Otherwise the card is read
	 * through Pass.wml on Android, with JARNEXTCARD pointing back to passCard, or directly through
	 * passCard.
	 */
	public static void goServDesInsCard(){
		WMLBrowser.setVar("vSaleTitle1", WMLBrowser.getVar("vTitleDesInsCard"));
		WMLBrowser.setVar("vSaleTitle2", WMLBrowser.getVar("vTitleDesInsCard"));
		WMLBrowser.setVar("vTitle", WMLBrowser.getVar("vTitleDesInsCard"));		

		String event = WMLBrowser.getVar("userevent");
		if (event.compareTo("magnetic") == 0 || event.compareTo("smart") == 0) {
			WMLBrowser.go("$(P)validateCard.wsc#cardEvent('" + event + "', '')");
			Lang.abort("");
		}

		WMLBrowser.setVar("vCardOperation", "C");
		if (WMLBrowser.getVar("ISANDROID").compareTo("1")==0){
			WMLBrowser.setVar("JARNEXTCARD", "$(P)posserv.wsc#passCard()");			
			WMLBrowser.go ("$(P)Pass.wml#Card");
		}
		else
			passCard();
		Lang.abort("");
	}	

	/**
	 * Drawer entry: a service paid with a card (type T) starts as Servicios POS does (its checks and
	 * its menu); the chosen function then asks for the card.
	 */
	public static void goServConTarjeta(){
		// Set before start because findEmpFunc later accepts only records whose type letter equals
		// vTipoServ.
		WMLBrowser.setVar("vTipoServ", "T");
		start();
	}

	/**
	 * Drawer entry: a service without a card (type S) starts as Servicios POS does; the chosen
	 * function then asks for its fields.
	 */
	public static void goServSinTarjeta(){
		// Set before start for the same reason as in goServConTarjeta, so only type "S" records
		// are accepted.
		WMLBrowser.setVar("vTipoServ", "S");
		start();
	}

	/**
	 * Publishes one field's input settings in the variables the entry cards read: size, input
	 * type, format mask, length, alignment, the URL to continue to, and whether the value must be
	 * entered twice.
	 */
	static void setCampo(String vSize, String vType, String vFormat, String vLong,
			String vAlign, String vUrlConfirmaCampo, String vConfirma){
		WMLBrowser.setVar("vSize", vSize);
		WMLBrowser.setVar("vTypeCampo", vType);
		WMLBrowser.setVar("vFormatCampo", vFormat);
		WMLBrowser.setVar("vLongCampo", vLong);
		WMLBrowser.setVar("vAlignCampo", vAlign);
		WMLBrowser.setVar("vUrlConfirmaCampo", vUrlConfirmaCampo);
		WMLBrowser.setVar("vConfirmaCampo", vConfirma);
	}

	/**
	 * Advances to the next field listed by findEmpFunc, or sends the collected fields for
	 * processing when there are none left. vNunDescCampo is the 1-based number of the current
	 * field and vQtCampos the total. Field 1 is sent to the card-capable entry card and later
	 * fields to the plain one. After the last field, type "T" goes through PIN entry before
	 * posserv2's processISO.
	 */
	public static void goEnterServDescCampo(){
		String n;
		WMLBrowser.setVar("userevent","");
		n = WMLBrowser.getVar("vNunDescCampo");
		// A missing or invalid counter starts from zero, so the first call prepares field 1.
		if(!isvalid(n)) n = "0";

		int i = Lang.parseInt(n);
		int count = Lang.parseInt(WMLBrowser.getVar("vQtCampos"));
		if(i < count){
			i++;
			WMLBrowser.setVar("vNunDescCampo", com.renmevik.wmlsjava.String.toString(i));

			WMLBrowser.setVar("vLabelCampo", WMLBrowser.getVar("vLabelCampo" + com.renmevik.wmlsjava.String.toString(i)));

			String longCampo = WMLBrowser.getVar("vLongCampo" + com.renmevik.wmlsjava.String.toString(i));
			int tpCampo = Lang.parseInt(WMLBrowser.getVar("vTpCampo" + com.renmevik.wmlsjava.String.toString(i)));

			// Field types come in pairs: 0/1 numeric right-aligned with mask "<len>N", 2/3 free
			// text "*Y" left-aligned, and 4/5 currency right-aligned. The odd member of each pair
			// sets the confirmation flag and its continuation URL goes to a re-entry card. A type
			// outside 0–5 leaves the previous field's settings in place.
			if ( tpCampo == 0 ){
				setCampo(longCampo, "text", longCampo+"N", longCampo,
						"right", "$(P)posserv.wsc#goEnterRServDescCampo", "false");
			}
			else if ( tpCampo == 1 ){
				setCampo(longCampo, "text", longCampo+"N", longCampo,
						"right", "$(P)posserv.wml#servRDescCampo", "true");
			}
			else if ( tpCampo == 2 ){
				setCampo(longCampo, "text", "*Y", longCampo,
						"left", "$(P)posserv.wsc#goEnterRServDescCampo", "false");
			}
			else if ( tpCampo == 3 ){
				setCampo(longCampo, "text", "*Y", longCampo,
						"left", "$(P)posserv.wml#servRDescCampo", "true");
			}
			else if ( tpCampo == 4 ){
				// The currency mask pads ".NN" with "N" to the field length, so length 8 gives
				// "NNNNN.NN".
				setCampo(longCampo, "currency", com.renmevik.wmlsjava.String.padLeft(".NN", "N", Lang.parseInt(longCampo)), longCampo,
						"right", "$(P)posserv.wsc#goEnterRServDescCampo", "false");
			}
			else if ( tpCampo == 5 ){
				setCampo(longCampo, "currency", com.renmevik.wmlsjava.String.padLeft(".NN", "N", Lang.parseInt(longCampo)), longCampo,
						"right", "$(P)posserv.wml#servRDescCampo", "true");
			}

			Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] "
					+ "Descricao Campo=[=================]");
			Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] "
					+ "vSize=[" + WMLBrowser.getVar("vSize") + "]");
			Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] "
					+ "vTypeCampo=[" + WMLBrowser.getVar("vTypeCampo") + "]");
			Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] "
					+ "vFormatCampo=[" + WMLBrowser.getVar("vFormatCampo") + "]");
			Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] "
					+ "vLongCampo=[" + WMLBrowser.getVar("vLongCampo") + "]");
			Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] "
					+ "vAlignCampo=[" + WMLBrowser.getVar("vAlignCampo") + "]");
			Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] "
					+ "vUrlConfirmaCampo=[" + WMLBrowser.getVar("vUrlConfirmaCampo") + "]");
			Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] "
					+ "vConfirmaCampo=[" + WMLBrowser.getVar("vConfirmaCampo") + "]");		
			Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] "
					+ "Descricao Campo=[=================]");		

			// Called after setCampo so that any special screen it switches to already sees this
			// field's settings; when it switches, it ends the script.
			goFluxoServicio();

			WMLBrowser.setVar("vDescCampo", "");

			if ( i == 1 ){							
				// For a confirmed first field, the card's continuation is the card-capable
				// re-entry card.
				if (tpCampo == 1 || tpCampo == 3 || tpCampo == 5){								
					WMLBrowser.setVar("vUrlConfirmaCampo", "$(P)posserv.wml#servRDescCampoTarj");
				}				
				// track2 is saved here so cardEvent can restore it after a swipe into this field
				// overwrites it.
				WMLBrowser.setVar("track2Original", WMLBrowser.getVar("track2"));
				WMLBrowser.go("$(P)posserv.wml#servDescCampoTarj");				
				Lang.abort("");
			}
			else{
				WMLBrowser.go("$(P)posserv.wml#servDescCampo");				
				Lang.abort("");
			}
		}

		if (WMLBrowser.getVar("vTipoServ").compareTo("T") == 0){
			WMLBrowser.setVar("vUrlAfterGoPIN", "$(P)posserv2.wsc#processISO()");
			WMLBrowser.go("$(P)goOnChip.wsc#goPIN()");
		}
		else{
			WMLBrowser.go("$(P)posserv2.wsc#processISO()");
		}
		Lang.abort("");
	}

	/**
	 * Switches to a special screen for certain fields. When vBBVA is "1", functions 108, 109 and
	 * 110 reroute particular field numbers, and vEmpresa "0089" always uses descTCC. If none of
	 * these match, it returns and the caller goes on to its usual screen.
	 */
	static void goFluxoServicio(){
		int iNum = Lang.parseInt(WMLBrowser.getVar("vNunDescCampo"));

		if (iNum == 2 && WMLBrowser.getVar("vBBVA")
				.compareTo("1") == 0 && Lang.parseInt(WMLBrowser.getVar("vFuncion")) == 109){					
			WMLBrowser.go("$(P)posserv.wml#servDescCampo2");
			Lang.abort("");
		}else if(iNum == 1 && WMLBrowser.getVar("vBBVA")
				.compareTo("1") == 0 && Lang.parseInt(WMLBrowser.getVar("vFuncion")) == 108){
			WMLBrowser.setVar("track2Original", WMLBrowser.getVar("track2"));
			WMLBrowser.go("$(P)posserv.wml#servDescCampoTarjN");
			Lang.abort("");
		}else if(iNum == 1 && WMLBrowser.getVar("vBBVA")
				.compareTo("1") == 0 && Lang.parseInt(WMLBrowser.getVar("vFuncion")) == 110){
			WMLBrowser.go("$(P)posserv.wml#servDescCampo");
			Lang.abort("");
		}else if(iNum == 2 && WMLBrowser.getVar("vBBVA")
				.compareTo("1") == 0 && Lang.parseInt(WMLBrowser.getVar("vFuncion")) == 110){
			WMLBrowser.go("$(P)posserv.wml#servDescCampoTarjN");
			Lang.abort("");
		}else if(WMLBrowser.getVar("vEmpresa").compareTo("0089") == 0){
			WMLBrowser.go("$(P)posserv.wml#descTCC");
			Lang.abort("");
		}
	}

	/**
	 * Handles a card event or key press while a field is being entered. The key is mapped to a
	 * code through PKMAP2 plus PKMAP. vRDesc "true" means the re-entry (confirmation) value is
	 * being typed, so the key goes to vRDescCampo instead of vDescCampo. The branches are tried in
	 * order: magnetic read, chip read, cancel key, digit, letter, "0d", and anything else. Every
	 * branch ends by navigating and aborting.
	 */
	public static void cardEvent (String event, String key) {
		int iKey = Lang.parseInt(WMLBrowser.getVarFromStr(WMLBrowser.getVar("PKMAP2") + WMLBrowser.getVar("PKMAP"), key));

		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] "
				+ "event=[" + event + "]");
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] "
				+ "key=[" + key + "]");
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] "
				+ "ikey=[" + com.renmevik.wmlsjava.String.toString(iKey) + "]");

		if (event.compareTo("magnetic") == 0) {
			Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] "
					+ ">>> posserv cardEvent =[1]");
			Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] "
					+ ">>> posserv cardEvent vRDesc =[" + WMLBrowser.getVar("vRDesc") + "]");
			Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] "
					+ ">>> posserv cardEvent vRDescCampo =[" + WMLBrowser.getVar("vRDescCampo") + "]");
			WMLBrowser.setVar("vCartao", "magnetic");
			// The swiped track2 becomes the field value. track2 is then restored from
			// track2Original, so the card data of the transaction itself is not replaced by the
			// field's swipe.
			WMLBrowser.setVar("vTarjetaCampoPos", WMLBrowser.getVar("track2"));

			if (WMLBrowser.getVar("vRDesc").compareTo("true")==0){
				WMLBrowser.setVar("vRDescCampo", WMLBrowser.getVar("track2"));
			}
			else{
				WMLBrowser.setVar("vDescCampo", WMLBrowser.getVar("track2"));
			}

			WMLBrowser.setVar("track2", WMLBrowser.getVar("track2Original"));

			if(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("vDescCampo"))){				
				WMLBrowser.go("$(P)posserv.wml#servDescCampoTarj");
			}
			else{
				// A filled field is sent at once as a single-Enter confirmation through goSend.
				WMLBrowser.go("$(P)posserv.wsc#goSend('1')");
			}
			Lang.abort("");
		}
		else if (event.compareTo("smart") == 0 
				&& WMLBrowser.getVar("vBBVA")
				.compareTo("1") == 0) {
			WMLBrowser.go("$(P)posserv.wml#servDescCampoTarjN");
			Lang.abort("");
		}
		else if (event.compareTo("smart") == 0) {
			WMLBrowser.setVar("track2Original", WMLBrowser.getVar("track2"));
			if (WMLBrowser.getVar("vRDesc").compareTo("true")==0){
				WMLBrowser.setVar("vRDescCampo", "");
				WMLBrowser.go("$(P)posserv.wml#servRDescCampoTarj");
			}
			else{
				WMLBrowser.setVar("vDescCampo", "");
				WMLBrowser.go("$(P)posserv.wml#servDescCampoTarj");
			}
			Lang.abort("");
		}
		else if (key.compareTo(WMLBrowser.getVar("VWKCANCEL")) == 0){
			WMLBrowser.go("$(PUCANCEL)");
			Lang.abort("");
		}
		else if (com.renmevik.wmlsjava.String.find("0;1;2;3;4;5;6;7;8;9;", key + ";") >= 0){
			if (WMLBrowser.getVar("vRDesc").compareTo("true") == 0){
				WMLBrowser.setVar("vRDescCampo", key);
				WMLBrowser.setVar("vRDesc", "false");
				WMLBrowser.go("$(P)posserv.wml#servRDescCampo");
			}else{
				WMLBrowser.setVar("vDescCampo", key);
				// setFormat may widen a 15-digit field to 16 before the plain entry card is shown.
				setFormat();
				WMLBrowser.go("$(P)posserv.wml#servDescCampo");
			}
			Lang.abort("");
		}
		else if (com.renmevik.wmlsjava.String.find("a;b;c;d;" + "e;f;g;h;i;j;k;l;m;n;o;p;q;r;s;t;u;v;x;y;z;w;",
				com.renmevik.wmlsjava.String.toLower(key) + ";") >= 0){
			String sNunDescCampo = WMLBrowser.getVar("vNunDescCampo");
			WMLBrowser.getVar("vTpCampo" + sNunDescCampo);

			if (Lang.parseInt(WMLBrowser.getVar("vBBVA")) == 1 && Lang.parseInt(WMLBrowser.getVar("vFuncion")) == 108){
				WMLBrowser.setVar("vDescCampo", "");
				WMLBrowser.go("$(P)posserv.wml#servDescCampoTarjN");
			}

			else if(sNunDescCampo.compareTo("1") == 0 
					&& WMLBrowser.getVar("vRDesc").compareTo("true") == 0 
					&& com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("vRDescCampo"))){
				String sKey;
				// When the key's mapped code is one of the listed codes, the field starts empty
				// instead of with that key's text.
				if(com.renmevik.wmlsjava.String.find("111;113;114;115;117;120;",com.renmevik.wmlsjava.String.toString(iKey) + ";") < 0){
					sKey = com.renmevik.wmlsjava.String.toString(key);
				}
				else{
					sKey = "";
				}

				WMLBrowser.setVar("vRDescCampo", sKey);
				WMLBrowser.go("$(P)posserv.wml#servRDescCampoTarj");
				Lang.abort("");
			}
			else if(sNunDescCampo.compareTo("1") == 0 
					&& com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("vDescCampo"))){
				String sKey;
				if(com.renmevik.wmlsjava.String.find("111;113;114;115;117;120;",com.renmevik.wmlsjava.String.toString(iKey) + ";") < 0){
					sKey = com.renmevik.wmlsjava.String.toString(key);
				}
				else{
					sKey = "";
				}
				WMLBrowser.setVar("vDescCampo", sKey);
				WMLBrowser.go("$(P)posserv.wml#servDescCampoTarj");
			}
			else{
				WMLBrowser.setVar("vDescCampo", key);
				setFormat();
				WMLBrowser.go("$(P)posserv.wml#servDescCampo");
			}				
			Lang.abort("");
		}
		else if(key.compareTo("0d") == 0){
			if(Lang.parseInt(WMLBrowser.getVar("vNunDescCampo")) == 1){
				if(WMLBrowser.getVar("vRDesc").compareTo("true") == 0){
					WMLBrowser.go("$(P)posserv.wml#servRDescCampoTarj");				
				}
				else{
					WMLBrowser.go("$(P)posserv.wml#servDescCampoTarj");
				}
				Lang.abort("");
			}
			else{
				if(WMLBrowser.getVar("vRDesc").compareTo("true") == 0){
					WMLBrowser.go("$(P)posserv.wml#servRDescCampo");				
				}
				else{
					setFormat();
					WMLBrowser.go("$(P)posserv.wml#servDescCampo");
				}
				Lang.abort("");
			}
		}
		else {
			WMLBrowser.setVar("track2Original", WMLBrowser.getVar("track2"));
			if (Lang.parseInt(WMLBrowser.getVar("vBBVA")) == 1 && Lang.parseInt(WMLBrowser.getVar("vFuncion")) == 108){
				WMLBrowser.go("$(P)posserv.wml#servDescCampoTarjN");				
				Lang.abort("");
			}
			else if(WMLBrowser.getVar("vRDesc").compareTo("true") == 0){
				WMLBrowser.setVar("vRDescCampo", "");
				WMLBrowser.go("$(P)posserv.wml#servRDescCampoTarj");				
				Lang.abort("");
			}
			else{
				WMLBrowser.setVar("vDescCampo", "");
				WMLBrowser.go("$(P)posserv.wml#servDescCampoTarj");
				Lang.abort("");
			}
		}
	}

	/**
	 * Decides whether the plain entry card may accept its value. On Enter with an empty
	 * vDescCampo, the first press sets vINPUT and returns false, and a second Enter in a row
	 * returns true, so an empty value needs two presses. A non-empty value is accepted on the
	 * first Enter. Backspace on field 1 goes back to the card-capable screen, and every other case
	 * returns false and resets vINPUT.
	 */
	public static boolean validateCampo(String event, String key){
		String sInputKey = WMLBrowser.getVar("input_key");
		WMLBrowser.getVar("input_var");
		if (sInputKey.compareTo("enter")==0){
			if (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("vDescCampo"))){
				if (WMLBrowser.getVar("vINPUT").compareTo("1")==0){
					WMLBrowser.setVar("vINPUT", "");
					return true;
				}
				else{
					WMLBrowser.setVar("vINPUT", "1");
					return false;
				}
			}
			else{
				WMLBrowser.setVar("vINPUT", "");
				return true;
			}
		}
		else if (sInputKey.compareTo("bksp")==0 && (Lang.parseInt(WMLBrowser.getVar("vNunDescCampo")) == 1)){
			WMLBrowser.setVar("vINPUT", "");
			WMLBrowser.go("$(P)posserv.wml#servDescCampoTarj");
			Lang.abort("");
		}
		WMLBrowser.setVar("vINPUT", "");
		return false;
	}

	/**
	 * Same decision for the re-entry card, except that the value is read from the variable named
	 * by input_var and an empty value is never accepted on Enter.
	 */
	public static boolean validateCampoR(String event, String key){
		String sInputKey = WMLBrowser.getVar("input_key");
		String sInputVar = WMLBrowser.getVar("input_var");

		if (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar(sInputVar)) && sInputKey.compareTo("enter")==0){
			return false;
		}
		else if (sInputKey.compareTo("enter")==0){
			return !(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar(sInputVar)));
		}
		else if (sInputKey.compareTo("bksp")==0 && (Lang.parseInt(WMLBrowser.getVar("vNunDescCampo")) == 1)){
			WMLBrowser.go("$(P)posserv.wml#servRDescCampoTarj");
			Lang.abort("");
		}
		return false;
	}	

	/**
	 * Continues after a field was entered; pQtEnter "1" means one Enter with a value and "2" means
	 * the entry is finished. Field 1 cannot be left empty and goes back to the card screen. With a
	 * value, vLongCampo is set to its digit count without dots before moving on. Otherwise
	 * vProcessISO is set, which makes goEnterRServDescCampo send the fields for processing.
	 */
	public static void goSend(String pQtEnter){
		if (Lang.parseInt(WMLBrowser.getVar("vNunDescCampo")) == 1 && com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("vDescCampo"))){
			WMLBrowser.go("$(P)posserv.wml#servDescCampoTarj");
			Lang.abort("");
		}

		if(pQtEnter.compareTo("1") == 0 && !com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("vDescCampo"))){	
			// A value kept in vDescCampoMagnetic takes priority and is consumed here.
			if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("vDescCampoMagnetic"))){				
				WMLBrowser.setVar("vDescCampo", WMLBrowser.getVar("vDescCampoMagnetic"));				
				WMLBrowser.setVar("vDescCampoMagnetic", "");
			}			

			String campo = WMLBrowser.getVar("vDescCampo");
			WMLBrowser.setVar("vLongCampo", com.renmevik.wmlsjava.String.toString(com.renmevik.wmlsjava.String.length(retiraPonto(campo))));

			if(WMLBrowser.getVar("vCartao").compareTo("magnetic") == 0){							
				WMLBrowser.go("$(vUrlConfirmaCampo)");								
			}
			else{			
				WMLBrowser.go("$(P)posserv.wml#nextCampo");
				WMLBrowser.setVar("vRDescCampo", "");
			}
			Lang.abort("");
		}
		else if(pQtEnter.compareTo("2") == 0 || com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("vDescCampo"))){
			WMLBrowser.setVar("vProcessISO", "OK");
			goEnterRServDescCampo();
		}
	}

	/**
	 * Finishes one field: checks the confirmation, stores fields 1 and 2 in vCampo1/vCampo2, and
	 * appends the value to vCampos. It then sends for processing when vProcessISO is set, or moves
	 * to the next field. A confirmation mismatch shows "ERR VALIDACION" with status 14, which ends
	 * on the idle page before anything is appended.
	 */
	public static void goEnterRServDescCampo(){
		String sRDescCampo = retiraPonto(WMLBrowser.getVar("vRDescCampo"));			
		String sValueCampo = retiraPonto(WMLBrowser.getVar("vDescCampo"));
		if (WMLBrowser.getVar("vConfirmaCampo").compareTo("true")==0 && sRDescCampo.compareTo(sValueCampo) != 0){			
			showMsg("ERR VALIDACION", 14);
		}

		int count = Lang.parseInt(WMLBrowser.getVar("vNunDescCampo"));		

		if (count == 1){
			WMLBrowser.setVar("vCampo1", sValueCampo);
		}
		else if (count == 2){
			WMLBrowser.setVar("vCampo2", sValueCampo);
		}					

		appendField();		

		if(! com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("vProcessISO"))){			
			if (WMLBrowser.getVar("vTipoServ").compareTo("T") == 0){
				WMLBrowser.setVar("vUrlAfterGoPIN", "$(P)posserv2.wsc#processISO()");
				WMLBrowser.go("$(P)goOnChip.wsc#goPIN()");
			}
			else{
				WMLBrowser.go("$(P)posserv2.wsc#processISO()");
			}
			Lang.abort("");
		}
		goEnterServDescCampo();
	}

	/**
	 * Appends the current value to vCampos as a two-digit decimal length followed by the value.
	 * The value is zero-padded to vLongCampo, or to its own length on Android, and then given one
	 * more leading zero if its length is odd. The length prefix is taken before that extra zero:
	 * "12345" with length 8 gives "0800012345", and "123" with length 3 gives "030123". An empty
	 * value appends nothing.
	 */
	static void appendField() {
		String sValueCampo = retiraPonto(WMLBrowser.getVar("vDescCampo"));

		String sEmpFuncCampos = WMLBrowser.getVar("vCampos");	
		int iLongCampo = Lang.parseInt(WMLBrowser.getVar("vLongCampo"));
		
		if (WMLBrowser.getVar("ISANDROID").compareTo("1")==0){
			iLongCampo =  com.renmevik.wmlsjava.String.length(sValueCampo);
		}

		if (!com.renmevik.wmlsjava.String.isEmpty(sValueCampo)){																									
			sValueCampo = com.renmevik.wmlsjava.String.padLeft(sValueCampo, "0", iLongCampo);
			String sTam = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(com.renmevik.wmlsjava.String.length(sValueCampo)), "0", 2);									
			if (com.renmevik.wmlsjava.String.length(sValueCampo) % 2 == 1){
				sValueCampo = "0" + sValueCampo;					
			}		

			// A value swiped into field 1, or into field 2 of function 110 when vBBVA is "1", is
			// encrypted before it is appended. vCartao is cleared afterwards so later fields are
			// not encrypted.
			if ( (Lang.parseInt(WMLBrowser.getVar("vNunDescCampo")) == 1 || 
					((Lang.parseInt(WMLBrowser.getVar("vNunDescCampo")) == 2) && (WMLBrowser.getVar("vBBVA")).compareTo("1") == 0 && Lang.parseInt(WMLBrowser.getVar("vFuncion")) == 110))
					&& WMLBrowser.getVar("vCartao").compareTo("magnetic")==0){
				sValueCampo = cryptField61(sValueCampo);
				// reset card
				WMLBrowser.setVar("vCartao", "");
			}
			sEmpFuncCampos = sEmpFuncCampos + sTam + sValueCampo;
			WMLBrowser.setVar("vCampos", sEmpFuncCampos);
			Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] "
					+ "Novo sValueCampo=[" + sValueCampo + "]");
		}	
	}

	/**
	 * Collects the fields for a company and function from store "04". Each record's text after its
	 * first ";" holds "&"-separated key=value pairs: company at 2, function at 3, function type at
	 * 4, description at 5, field type at 6, length at 7, label at 8. Every matching record whose
	 * type letter equals vTipoServ adds one numbered field (vTpCampoN, vLongCampoN, vLabelCampoN)
	 * in store order, and vQtCampos receives the count. Returns true when the company and function
	 * match at all, even when the type letter differs; vFindFuncion then reports "0".
	 */
	static boolean findEmpFunc(String psEmp, String psFunc){ 
		//retorna descFuncion, tipo, longCampo e tpcampo
		boolean result = false;	
		int iRsTablesParsed = RecordStore.openStore("04", false);		

		if (isvalid(iRsTablesParsed)) {
			int iRecId = RecordStore.getNextRecordId(iRsTablesParsed, 0);
			int nCampo = 0;
			while (isvalid(iRecId) && iRecId > 0)
			{
				String sRecord = RecordStore.getRecord(iRsTablesParsed, iRecId);
				sRecord = com.renmevik.wmlsjava.String.elementAt(sRecord, 1, ";");
				String sRecEmp = com.renmevik.wmlsjava.String.elementAt(sRecord, 2, "&");
				sRecEmp = com.renmevik.wmlsjava.String.elementAt(sRecEmp, 1, "=");				
				String sRecFunc = com.renmevik.wmlsjava.String.elementAt(com.renmevik.wmlsjava.String.elementAt(sRecord, 3, "&"), 1, "=");
				String sRecTpFunc = com.renmevik.wmlsjava.String.elementAt(com.renmevik.wmlsjava.String.elementAt(sRecord, 4, "&"), 1, "=");
				String sRecTpOper = getFormatTipoFuncion(sRecTpFunc);	    	
				String sRecDescFunc = com.renmevik.wmlsjava.String.trim(com.renmevik.wmlsjava.String.elementAt(com.renmevik.wmlsjava.String.elementAt(sRecord, 5, "&"), 1, "="));		

				if ( psEmp.compareTo(sRecEmp) == 0 && psFunc.compareTo(sRecFunc) == 0)
				{						
					if ( sRecTpOper.compareTo(WMLBrowser.getVar("vTipoServ")) == 0 ){						
						WMLBrowser.setVar("vTpOperacion", sRecTpOper);
						WMLBrowser.setVar("vTpFuncion", sRecTpFunc);
						WMLBrowser.setVar("vFindFuncion", "1");
						nCampo = nCampo + 1;
						result = true;

						String sRecTpCampo = com.renmevik.wmlsjava.String.elementAt(com.renmevik.wmlsjava.String.elementAt(sRecord, 6, "&"), 1, "=");
						String sRecLongCampo = com.renmevik.wmlsjava.String.elementAt(com.renmevik.wmlsjava.String.elementAt(sRecord, 7, "&"), 1, "=");
						String sRecLabelCampo = com.renmevik.wmlsjava.String.trim(com.renmevik.wmlsjava.String.elementAt(com.renmevik.wmlsjava.String.elementAt(sRecord, 8, "&"), 1, "="));

						WMLBrowser.setVar("vTitleDesInsCard", (WMLBrowser.getVar("vBBVA").compareTo("1") == 0 ? "PUNTOS VIDA BBVA" : sRecDescFunc));
						WMLBrowser.setVar("vDescFuncion" + com.renmevik.wmlsjava.String.toString(nCampo), sRecDescFunc);
						WMLBrowser.setVar("vTpCampo" + com.renmevik.wmlsjava.String.toString(nCampo), sRecTpCampo);
						WMLBrowser.setVar("vLongCampo" + com.renmevik.wmlsjava.String.toString(nCampo), sRecLongCampo);
						WMLBrowser.setVar("vLabelCampo" + com.renmevik.wmlsjava.String.toString(nCampo), sRecLabelCampo);
					}
					else{
						result = true;
						WMLBrowser.setVar("vFindFuncion", "0");					
					}
				}				
				iRecId = RecordStore.getNextRecordId(iRsTablesParsed, iRecId);
			}			
			WMLBrowser.setVar("vQtCampos", com.renmevik.wmlsjava.String.toString(nCampo));
			RecordStore.closeStore(iRsTablesParsed);
		}				
		return result;
	}

	/**
	 * Maps function types 0–2 to "S" and 3–5 to "T"; any other value, including unparseable text,
	 * gives "".
	 */
	static String getFormatTipoFuncion(String pTpFuncion){
		int tpFuncion = Lang.parseInt(pTpFuncion);		
		String sTpFuncion = "";

		if ((tpFuncion == 0) || (tpFuncion == 1) || (tpFuncion == 2)){
			sTpFuncion = "S";
		}
		else{
			if ((tpFuncion == 3) || (tpFuncion == 4) || (tpFuncion == 5)){
				sTpFuncion = "T";
			}
		}
		return(sTpFuncion);
	}

	/**
	 * Removes every ".", so "12.50" becomes "1250".
	 */
	static String retiraPonto(String pValue){
		int iTam = com.renmevik.wmlsjava.String.length(pValue);
		String sValue = "";
		for (int index=0; index<iTam; index++) {			
			if ( com.renmevik.wmlsjava.String.charAt(pValue, index).compareTo(".") != 0 ){
				sValue = sValue + com.renmevik.wmlsjava.String.charAt(pValue, index);
			}
		}
		return(sValue);
	}

	/**
	 * Accepts a field typed on the descTCC card and, when confirmation is required, asks for it a
	 * second time. On the first pass the value is held in vDescCampo, vReing is set and descTCC is
	 * shown again with a "REINGRESE" label. On the second pass a match appends the field and moves
	 * on, while a mismatch shows "ERR VALIDACION" with status 14 and ends on the idle page.
	 */
	public static void valDescTCC(){
		String sCampo = WMLBrowser.getVar("vField");
		if (WMLBrowser.getVar("vReing").compareTo("1") == 0 && sCampo.compareTo(WMLBrowser.getVar("vDescCampo")) == 0){
			WMLBrowser.setVar("vReing","");
			WMLBrowser.setVar("vLongCampo", com.renmevik.wmlsjava.String.toString(com.renmevik.wmlsjava.String.length(WMLBrowser.getVar("vDescCampo"))));						
			// The first entry, held in vDescCampo, is what is appended; goEnterServDescCampo below
			// ends the script, so the checks after this block run only on other paths.
			appendField();	
			WMLBrowser.setVar("vDescCampo","");
			if (Lang.parseInt(WMLBrowser.getVar("vNunDescCampo")) == 1){
				WMLBrowser.setVar("vCampo1", sCampo);
			}
			if (Lang.parseInt(WMLBrowser.getVar("vNunDescCampo")) == 2){
				WMLBrowser.setVar("vCampo2", sCampo);
			}

			goEnterServDescCampo();
		}

		if (WMLBrowser.getVar("vReing").compareTo("1") == 0 && sCampo.compareTo(WMLBrowser.getVar("vDescCampo")) != 0){			
			showMsg("ERR VALIDACION", 14);
		}
		if (WMLBrowser.getVar("vConfirmaCampo").compareTo("true")==0){
			WMLBrowser.setVar("vLabelCampo", "REINGRESE\n" + WMLBrowser.getVar("vLabelCampo"));
			WMLBrowser.setVar("vReing", "1");
			WMLBrowser.setVar("vDescCampo", sCampo);
			WMLBrowser.setVar("vField", "");
			WMLBrowser.go("$(P)posserv.wml#descTCC");
			Lang.abort("");
		}
		else{

			if (Lang.parseInt(WMLBrowser.getVar("vNunDescCampo")) == 1){
				WMLBrowser.setVar("vCampo1", sCampo);
			}
			if (Lang.parseInt(WMLBrowser.getVar("vNunDescCampo")) == 2){
				WMLBrowser.setVar("vCampo2", sCampo);
			}						
			WMLBrowser.setVar("vField", "");
			WMLBrowser.setVar("vDescCampo", sCampo);
			WMLBrowser.setVar("vLongCampo", com.renmevik.wmlsjava.String.toString(com.renmevik.wmlsjava.String.length(WMLBrowser.getVar("vDescCampo"))));						
			appendField();
			goEnterServDescCampo();
		}
	}	

	/**
	 * Builds either the company menu (empty sEmp) or the service menu for sEmp, and then shows
	 * menuEmp or menuServ. Each menu line gets its id in a parallel variable with the same index:
	 * vMenuEmpIdN for companies, vServIdN for services. Outside Android every label is prefixed
	 * with "-".
	 */
	public static void buildMenuPosserv(String sEmp){
		// Removes every "-" from the current title.
		WMLBrowser.setVar("servTitle", com.renmevik.wmlsjava.String.replace(WMLBrowser.getVar("servTitle"),"-",""));
		int j = 0;
		if(sEmp.compareTo("") == 0){
			for(int i = 0; i < 15 ;i++)
				WMLBrowser.setVar("vMenuEmp" + com.renmevik.wmlsjava.String.toString(i),"");
			int iRs = RecordStore.openStore("posserv_menu", false);
			if (isvalid(iRs)) {
				int iRecordId = RecordStore.getNextRecordId(iRs, 0);
				while( isvalid(iRecordId) && iRecordId > 0 ){
					String sRecord = RecordStore.getRecord(iRs, iRecordId);
					String sName = getName(com.renmevik.wmlsjava.String.elementAt(sRecord, 0, "="));
					if(sName.compareTo("") != 0){
						WMLBrowser.setVar("vMenuEmp" + com.renmevik.wmlsjava.String.toString(j),
								(WMLBrowser.getVar("ISANDROID").compareTo("1") == 0 ? sName : "-" + sName) );
					}else{
						// A company without a name in db_posserv is listed by its id.
						WMLBrowser.setVar("vMenuEmp" + com.renmevik.wmlsjava.String.toString(j), com.renmevik.wmlsjava.String.elementAt(sRecord, 0, "="));
					}
					WMLBrowser.setVar("vMenuEmpId" + com.renmevik.wmlsjava.String.toString(j), com.renmevik.wmlsjava.String.elementAt(sRecord, 0, "="));
					j++;
					iRecordId = RecordStore.getNextRecordId(iRs, iRecordId);
				}
			}			
			RecordStore.closeStore(iRs);

			WMLBrowser.go("$(P)posserv.wml#menuEmp");
		}
		else{
			String sRecordServ = getServiciosList(sEmp);
			int iTam = com.renmevik.wmlsjava.String.elements(sRecordServ, ";");

			for(int i = 0; i < 15 ;i++)
				WMLBrowser.setVar("vMenuServ" + com.renmevik.wmlsjava.String.toString(i),"");

			for (int i =0; i < iTam; i++)
			{
				String sServName = com.renmevik.wmlsjava.String.elementAt(com.renmevik.wmlsjava.String.elementAt(sRecordServ, i, ";"), 0, "*");
				if(sServName.compareTo("") != 0) {
					WMLBrowser.setVar("vMenuServ" + com.renmevik.wmlsjava.String.toString(j),
							(WMLBrowser.getVar("ISANDROID").compareTo("1") == 0 ? sServName : "-" + sServName) );
					WMLBrowser.setVar("vServId" + com.renmevik.wmlsjava.String.toString(j), com.renmevik.wmlsjava.String.elementAt(com.renmevik.wmlsjava.String.elementAt(sRecordServ, i, ";"), 2, "*"));
				}
				// j grows even for an entry with no name, so vMenuServN and vServIdN keep the
				// index of the entry in the service list.
				j++;
			}

			WMLBrowser.go("$(P)posserv.wml#menuServ");
		}		
		Lang.abort("");
	}

	/**
	 * Builds the company menu from a fixed id list chosen by iType (1 or 2); any other iType gives
	 * an empty list and an empty menu. Only companies that have a posserv_menu record are listed.
	 * More than 16 entries makes the "CONTINUAR ->" option visible.
	 */
	public static void buildBenefMenu(int iType){
		String sRecord,sName,sListCanje = "";

		if (iType == 1){
			sListCanje = "0062;0086;0037;0060;0098;0117;0132;0138;0139;0146;0153;0156;0125;0166;0171;0172;0173;";
		} 
		else if (iType == 2)
		{
			sListCanje = "0031;0049;0068;0077;0080;0085;0089;0092;0104;0115;0116;0127;0130;0147;0148;0149;0154;0155;0157;0159;0160;0161;0162;0163;0165;0170;0175;0176;0177;0178;0998;1999;";
		}

		sRecord = getPosservList(sListCanje);

		int iTam = com.renmevik.wmlsjava.String.elements(sRecord, "&");

		int j = 0;

		clearMenuEmp();		

		for (int i =0; i < iTam; i++)
		{
			String sEmpId = com.renmevik.wmlsjava.String.elementAt(com.renmevik.wmlsjava.String.elementAt(sRecord, i, "&"), 0, "=");

			if(com.renmevik.wmlsjava.String.find(sListCanje, sEmpId + ";") >= 0){
				sName = getName(com.renmevik.wmlsjava.String.elementAt(com.renmevik.wmlsjava.String.elementAt(sRecord, i, "&"), 0, "="));

				if(sName.compareTo("") != 0){
					WMLBrowser.setVar("vMenuEmp" + com.renmevik.wmlsjava.String.toString(j),
							(WMLBrowser.getVar("ISANDROID").compareTo("1") == 0 ? sName : "-" + sName) );
				}
				else{
					WMLBrowser.setVar("vMenuEmp" + com.renmevik.wmlsjava.String.toString(j), sEmpId);
				}

				WMLBrowser.setVar("vMenuEmpId" + com.renmevik.wmlsjava.String.toString(j), sEmpId);
				j++;
			}		
		}

		if(j > 16 )
			WMLBrowser.setVar("vGoToMenuEmp2", "CONTINUAR ->");	
		else
			WMLBrowser.setVar("vGoToMenuEmp2", "");

		WMLBrowser.go("$(P)posserv.wml#menuEmp");

		Lang.abort("");
	}

	/**
	 * Builds the services menu: two fixed entries in slots 0 and 1, then the listed companies that
	 * have a posserv_menu record, named by getF4Name. A survey entry is written to slot 5 when
	 * company 0123 offers an "S" service with function 0104.
	 */
	public static void buildF4Menu(){
		String sList = "0031;0068;0167;";

		int j = 0;
		String sRecord = getPosservList(sList);

		// The leading "1;1;" acts as two switches read as elements 0 and 1 just below; the company
		// ids that follow still match through the ";"-terminated find.
		sList = "1;1;"+sList;

		int iTam = com.renmevik.wmlsjava.String.elements(sRecord, "&");

		clearMenuEmp();

		if( com.renmevik.wmlsjava.String.elementAt(sList, 0, ";").compareTo("1") == 0 )
			WMLBrowser.setVar("vMenuEmp" + com.renmevik.wmlsjava.String.toString(j), (WMLBrowser.getVar("ISANDROID").compareTo("1") == 0 ? "MULTIBANCO" : "-MULTIBANCO" ));
		// j advances even when a switch is off, so companies always start at slot 2.
		j++;

		if( com.renmevik.wmlsjava.String.elementAt(sList, 1, ";").compareTo("1") == 0 )
			WMLBrowser.setVar("vMenuEmp" + com.renmevik.wmlsjava.String.toString(j), (WMLBrowser.getVar("ISANDROID").compareTo("1") == 0 ? "MULTISERVICIOS" : "-MULTISERVICIOS" ));
		j++;

		for (int i =0; i < iTam; i++)
		{
			String sEmpId = com.renmevik.wmlsjava.String.elementAt(com.renmevik.wmlsjava.String.elementAt(sRecord, i, "&"), 0, "=");

			if(com.renmevik.wmlsjava.String.find(sList, sEmpId + ";") >= 0){
				String sName = getF4Name(sEmpId);
				if(sName.compareTo("") != 0){
					WMLBrowser.setVar("vMenuEmp" + com.renmevik.wmlsjava.String.toString(j),
							(WMLBrowser.getVar("ISANDROID").compareTo("1") == 0 ? sName : "-" + sName) );
				}
				else{
					WMLBrowser.setVar("vMenuEmp" + com.renmevik.wmlsjava.String.toString(j), sEmpId);
				}

				WMLBrowser.setVar("vMenuEmpId" + com.renmevik.wmlsjava.String.toString(j), sEmpId);
				j++;
			}
		}

		String sRecord1 = getServiciosList("0123");
		if(sRecord1.compareTo("") !=0 && com.renmevik.wmlsjava.String.find(sRecord1, "*S*0104;") >= 0){			
			WMLBrowser.setVar("vMenuEmp5", (WMLBrowser.getVar("ISANDROID").compareTo("1") == 0 ? "ENCUESTAS" : "-ENCUESTAS") );
		}

		WMLBrowser.go("$(P)posserv.wml#servicios");
		Lang.abort("");
	}

	/**
	 * Builds the request menu from company 0123's services, keeping only those whose function code
	 * appears in sList. Back is set to $(PUIDLE), and a merchant-code entry is added only when
	 * WAMultiComercio is "N".
	 */
	public static void buildF2Menu(){
		String sList = "0102;0103;0160;0161;0162;";
		String sEmp = "0123";
		String sRecord = getServiciosList(sEmp);
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] "
				+ ">>> buildF2Menu sRecord=[" + sRecord + "]");
		int iTam = com.renmevik.wmlsjava.String.elements(sRecord, ";");

		WMLBrowser.setVar("vEmpresa", sEmp);
		WMLBrowser.setVar("servTitle", "SOLICITUDES");
		WMLBrowser.setVar("VWBACK", "$(PUIDLE)");

		int j = 0;

		clearMenuEmp();

		if( WMLBrowser.getVar("WAMultiComercio").compareTo("N") == 0 )
			WMLBrowser.setVar("vaCOMERCIO", (WMLBrowser.getVar("ISANDROID").compareTo("1") == 0 ? "CODIGO DE COMERCIO" : "-CODIGO DE COMERCIO" ));
		
		for (int i =0; i < iTam; i++)
		{
			Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] "
					+ ">>> serv code =[" + com.renmevik.wmlsjava.String.elementAt(sRecord, i, ";") + "]");
			if(com.renmevik.wmlsjava.String.find(sList, com.renmevik.wmlsjava.String.elementAt(com.renmevik.wmlsjava.String.elementAt(sRecord, i, ";"), 2, "*")) >= 0){
				Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] "
						+ ">>> achou serv code =[" + com.renmevik.wmlsjava.String.elementAt(sRecord, i, ";") + "]");
				String sName = com.renmevik.wmlsjava.String.elementAt(com.renmevik.wmlsjava.String.elementAt(sRecord, i, ";"), 0, "*");				

				if(sName.compareTo("") != 0){
					WMLBrowser.setVar("vMenuServ" + com.renmevik.wmlsjava.String.toString(j),
							(WMLBrowser.getVar("ISANDROID").compareTo("1") == 0 ? sName : "-" + sName) );
				}

				WMLBrowser.setVar("vServId" + com.renmevik.wmlsjava.String.toString(j), com.renmevik.wmlsjava.String.elementAt(com.renmevik.wmlsjava.String.elementAt(sRecord, i, ";"), 2, "*"));				
				j++;
			}		
		}

		WMLBrowser.go("$(P)posserv.wml#menuServ");
		Lang.abort("");
	}

	/**
	 * Clears slots 0–33 of both menus; the menus built after it write from slot 0 upwards.
	 */
	public static void clearMenuEmp(){
		for(int i = 0; i < 34 ;i++){			
			WMLBrowser.setVar("vMenuEmp" + com.renmevik.wmlsjava.String.toString(i), "");
			WMLBrowser.setVar("vMenuServ" + com.renmevik.wmlsjava.String.toString(i), "");
		}
	}

	/**
	 * Looks sId up in a fixed id=label list; an unknown id gives "", so the caller falls back to
	 * showing the id.
	 */
	public static String getF4Name(String sId){
		String sF4NameList = "0031=FLOTAS;0068=ALIGNET;0167=TICKET POS;";
		String sRes = "";

		for (int i = 0; i < com.renmevik.wmlsjava.String.elements(sF4NameList, ";"); i++)
		{
			if( sId.compareTo(com.renmevik.wmlsjava.String.elementAt(com.renmevik.wmlsjava.String.elementAt(sF4NameList, i, ";"), 0, "=")) == 0){
				sRes = com.renmevik.wmlsjava.String.elementAt(com.renmevik.wmlsjava.String.elementAt(sF4NameList, i, ";"), 1, "=");
			}
		}
		return sRes;
	}

	//shows this WAComercio value
	public static void showComercio(){
		// Status 2 only beeps, so the explicit wait of 30 units (1500 ticks) controls how long the
		// value stays on screen.
		showMsg(WMLBrowser.getVar("WAComercio"), 2);
		wait(0,30);
		if(WMLBrowser.getVar("ISANDROID").compareTo("1")==0)
			WMLBrowser.go("$(PUIDLE)");
		Lang.abort("");
	}

	/**
	 * Widens a 15-digit numeric field to 16: the mask "15N" becomes "16N", and vLongCampo and
	 * vSize are raised to 16 only when they were exactly 15. Any other mask is left unchanged.
	 */
	public static void setFormat(){
		String sFormat = WMLBrowser.getVar("vFormatCampo");
		String sLongCampo = WMLBrowser.getVar("vLongCampo");
		String sSize = WMLBrowser.getVar("vSize");

		if( sFormat.compareTo("15N") == 0 )
		{
			WMLBrowser.setVar("vFormatCampo", "16N");
			if( sLongCampo.compareTo("15") == 0)
				WMLBrowser.setVar("vLongCampo", "16");
			if( sSize.compareTo("15") == 0)
				WMLBrowser.setVar("vSize", "16");

		}
	}	
}
