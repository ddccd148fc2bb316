/*
 * Builds, encrypts and signs ISO message fields for a new request that is tied to an earlier
 * stored transaction. All state lives in WMLBrowser variables and environment values, which the
 * methods read and write as they go. formatISOFields drives the main path: it finds the original
 * record in rsTrx and copies its fields. It encrypts card data through cryptField and the CFB
 * routine, builds field 62 with formatSubField and reparses field 63 with parseField63Aprob and
 * fmatItem. It then signs the field list with geraMAC and hands control to another script;
 * checaMAC reuses the same MAC code to check a reply.
 */
package com.sylefen.pwjar.scripts;

import com.renmevik.wmlsjava.Console;
import com.renmevik.wmlsjava.Crypto;
import com.renmevik.wmlsjava.Dialogs;
import com.renmevik.wmlsjava.ISO;
import com.renmevik.wmlsjava.Lang;
import com.renmevik.wmlsjava.PINPad;
import com.renmevik.wmlsjava.RecordStore;
import com.renmevik.wmlsjava.URL;
import com.renmevik.wmlsjava.WMLBrowser;
import com.renmevik.wmlsjava.Wmls2Java;

public class refundFormat extends Wmls2Java {

	/**
	 * Reads one item from the hex string psDados, starting at the cursor kept in variable vP, and
	 * moves that cursor past the item, so calls must run in field order. piTam is a size in bytes,
	 * and each byte is two hex characters. Types 4, 5 and 7 hold a variable-length item behind a
	 * piTam-byte length prefix; every other type is a fixed piTam-byte item. The item is returned
	 * and vP is advanced even when a check fails; a failure only prints a debug line.
	 */
	static String fmatItem(String psDados, int piTam, int piTipo) {
		String sTexto = "";
		int iTamItem = 0;
		int iPos = Lang.parseInt(WMLBrowser.getVar("vP"));
		// Counts the hex characters left after the cursor; every length check below compares
		// against this value.
		int iTamDado = com.renmevik.wmlsjava.String.length(psDados) - iPos;
		boolean bErro;
		if (piTipo == 4 || piTipo == 5 || piTipo == 7) {
			// The length prefix itself must fit in what is left.
			bErro = ((piTam * 2) > iTamDado);
			if (!bErro) {
				String sTamOc = com.renmevik.wmlsjava.String.subString(psDados, iPos, piTam * 2);
				// The prefix is parsed as a decimal number. With piTam 2 and the data "0003414243"
				// at the cursor, sTamOc is "0003", so the item spans (2+3)*2 = 10 hex characters
				// and its body is "414243".
				iTamItem = (piTam + Lang.parseInt(sTamOc)) * 2;
				// Fails if the declared body runs past the data, or if a non-empty body decoded to
				// characters does not pass isvalid.
				bErro = (iTamItem > iTamDado || (Lang.parseInt(sTamOc) > 0
						&& !isvalid(ISO.hexToChar(com.renmevik.wmlsjava.String.subString(
								psDados, (piTam * 2) + iPos, Lang.parseInt(sTamOc)
										* 2)))));
				if (!bErro && Lang.parseInt(sTamOc) > 0) {
					sTexto = com.renmevik.wmlsjava.String.subString(psDados, (piTam * 2) + iPos, Lang.parseInt(sTamOc) * 2);
					// Type 7 keeps its length prefix in front of the hex body. Type 4 decodes the
					// body to characters, doubles each '$' and URL-escapes the result. Type 5
					// leaves the body as hex.
					if (piTipo == 7) {
						sTexto = sTamOc + sTexto;
					} else if (piTipo == 4) {
						sTexto = URL.escapeString(com.renmevik.wmlsjava.String.replace(ISO.hexToChar(sTexto), "$", "$$"));
					}
				}
			}

		} else {
			iTamItem = piTam * 2;
			// Fixed-size items always take piTam*2 hex characters; the length check comes after
			// the cut.
			sTexto = com.renmevik.wmlsjava.String.subString(psDados, iPos, iTamItem);
			bErro = (iTamItem > iTamDado);
			if (piTipo == 3) {
				// Type 3 decodes to characters and must pass isvalid, type 1 must be numeric, and
				// type 6 becomes the decimal text of the hex value. Any other type returns the raw
				// hex.
				sTexto = ISO.hexToChar(sTexto);
				bErro = (bErro || !isvalid(sTexto));
			} else if (piTipo == 1) {
				bErro = (bErro || !com.renmevik.wmlsjava.String.isNumeric(sTexto));
			} else if (piTipo == 6) {
				sTexto = com.renmevik.wmlsjava.String.toString(ISO.hexToInt(sTexto, true));
			}
		}

		WMLBrowser.getVar("vT");
		// vTamAtual keeps a running total of hex characters consumed. When vTamOc is non-zero it
		// acts as an upper limit on that total, and going over it is reported like an item error.
		WMLBrowser.setVar("vTamAtual", Lang.parseInt(WMLBrowser.getVar("vTamAtual")) + iTamItem);
		if (bErro || (Lang.parseInt(WMLBrowser.getVar("vTamOc")) != 0
				&& Lang.parseInt(WMLBrowser.getVar("vTamAtual")) > Lang.parseInt(WMLBrowser.getVar("vTamOc")))) {
			Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] erro em format subcampo =[true]");
		}
		// Advancing the cursor is what lets the next call read the following item.
		WMLBrowser.setVar("vP", com.renmevik.wmlsjava.String.toString((iPos + iTamItem)));
		return sTexto;
	}

	/**
	 * Splits the hex response field r63 into named values and stores them in v* variables; does
	 * nothing when r63 is empty.
	 */
	public static void parseField63Aprob() {
		String codAdq;
		String descCortaBanco;
		String nomBanco;
		String codPremio;
		String tipoPremio;
		String impDesc;
		String descPremio;
		String r63 = WMLBrowser.getVar("r63");
		if (com.renmevik.wmlsjava.String.isEmpty(r63)) {
			return;
		}
		// Resets the cursor to the start of r63; a vTamOc of 0 turns off the total-length limit in
		// fmatItem.
		WMLBrowser.setVar("vP", 0);
		WMLBrowser.setVar("vPTab", 0);
		WMLBrowser.setVar("vTamOc", 0);

		// These reads must stay in this order because each one starts where the previous one
		// ended: a 2-byte, a 4-byte and a 20-byte character item.
		codAdq = fmatItem(r63, 2, 3);
		descCortaBanco = fmatItem(r63, 4, 3);
		nomBanco = fmatItem(r63, 20, 3);

		codPremio = fmatItem(r63, 2, 3);
		// The two items after the code are present only when the code is not "00"; otherwise the
		// cursor stays put and the dependent values are blank.
		if (codPremio.compareTo("00") != 0) {
			tipoPremio = fmatItem(r63, 1, 3);
			impDesc = fmatItem(r63, 9, 3);
			descPremio = "";
		} else {
			tipoPremio = "";
			impDesc = "";
			descPremio = "";
		}

		WMLBrowser.setVar("vCodAdq", codAdq);
		// When vStQr is set, the short description is taken from the first four characters of the
		// whole decoded r63 instead of the parsed 4-byte item.
		if (WMLBrowser.getVar("vStQr").compareTo("") != 0) {
			WMLBrowser.setVar("vDescCortaBanco", com.renmevik.wmlsjava.String.subString(ISO.hexToChar(WMLBrowser.getVar("r63")), 0, 4));
		} else {
			WMLBrowser.setVar("vDescCortaBanco", descCortaBanco);
		}
		WMLBrowser.setVar("vNomBanco", com.renmevik.wmlsjava.String.trim(nomBanco));
		WMLBrowser.setVar("vCodPremio", codPremio);
		WMLBrowser.setVar("vTipoPremio", tipoPremio);
		WMLBrowser.setVar("vImpDesc", impDesc);
		WMLBrowser.setVar("vMsgPremio", descPremio);

		return;
	}

	/**
	 * Removes spaces and pads with 'F' to an even digit count before encrypting, because the CFB
	 * routine rejects odd lengths; for example "12 345" becomes "12345F".
	 */
	static String cryptPAN(String pan) {
		String pan2;
		pan2 = com.renmevik.wmlsjava.String.replace(pan, " ", "");
		if (com.renmevik.wmlsjava.String.length(pan2) % 2 != 0) {
			pan2 = pan2 + "F";
		}
		return cryptField(pan2);
	}

	/**
	 * Replaces '=' with 'D' and pads with 'F' to even length, giving a pure hex string that the
	 * CFB routine can process one byte at a time.
	 */
	static String cryptField35(String field35) {
		String value;
		value = com.renmevik.wmlsjava.String.replace(field35, "=", "D");
		if (com.renmevik.wmlsjava.String.length(value) % 2 != 0) {
			value = value + "F";
		}
		return cryptField(value);
	}

	static String cryptField61(String field61) {
		return cryptField(field61);
	}

	/**
	 * Encrypts pData with the PAN working key and the key slot held in variables, through the CFB
	 * routine. The routine is given a 16-hex-digit initial shift register.
	 */
	static String cryptField(String pData) {
		String fieldC;
		String vKey, shift, keySlot;
		int result;
		vKey = WMLBrowser.getVar("WALlaveTrabajoPAN");
		keySlot = WMLBrowser.getVar("PKEYSLOT");
		shift = "0000000000000000";
		result = encryptBufferMK_CFB("fieldCrypt", keySlot, vKey, pData, shift);

		// The routine writes its output into the fieldCrypt variable; a non-zero result discards
		// that output and returns "".
		fieldC = WMLBrowser.getVar("fieldCrypt");
		if (result != 0) {
			fieldC = "";
		}
		Console.printLn("result =" + com.renmevik.wmlsjava.String.toString(result));

		return fieldC;
	}

	/**
	 * Encrypts a hex string in 8-bit cipher feedback mode, one byte at a time. For each byte the
	 * shift register is block-encrypted on the PIN pad, and the first output byte is XORed with
	 * the next plaintext byte. The register then drops its first byte and takes the new cipher
	 * byte on the end. The result is stored in the variable strName and 0 is returned on success.
	 * An odd-length message returns -1 and writes nothing.
	 */
	public static int encryptBufferMK_CFB(String strName, String strKeyIndex, String strWorkingKey, String strMessage,
			String iv) {
		String keyForBlock = strWorkingKey;
		String cryptDataBlock;
		String plaintext;
		String cipherText;
		String cryptData;
		String shiftRegister; // x0r with plaintext and get the final cipher
		String neoBlock; // New block to create the next shift register
		int nBlocks;
		int ret; // function return
		int len; // plain text length
		int i;
		len = com.renmevik.wmlsjava.String.length(strMessage);
		if (len % 2 != 0)
			return -1;

		plaintext = strMessage;

		// The PIN pad is opened only when it answers getInfo with PP_OK and the first four
		// characters of PPAppVer differ from the value shown.
		if (PINPad.PP_OK == PINPad.getInfo("00") && com.renmevik.wmlsjava.String
				.subString(WMLBrowser.getVar("PPAppVer"), 0, 4).compareTo("14.5") != 0) {

			PINPad.open();
		}
		// Counts bytes: two hex characters make one plaintext byte.
		nBlocks = len / 2;
		Console.printLn("keyIndex: " + strKeyIndex);
		Console.printLn("iv: " + iv);

		shiftRegister = iv;

		Console.printLn("========== Segment #1 ==========");
		Console.printLn("Input Block: " + shiftRegister);

		// A failure on the first block returns at once, so strName is left unchanged.
		ret = PINPad.encryptBuffer("vCrypt", strKeyIndex, strWorkingKey, shiftRegister);
		if (ret != 0)
			return ret;

		cryptDataBlock = WMLBrowser.getVar("vCrypt");

		// Only the first output byte of the encrypted block is kept as the key-stream byte.
		String cryptByte = com.renmevik.wmlsjava.String.subString(cryptDataBlock, 0, 2);

		cipherText = Crypto.xor(com.renmevik.wmlsjava.String.subString(plaintext, 0, 2), cryptByte);

		neoBlock = shiftRegister;
		// Shifts the register left by one byte and appends the cipher byte, so the next block
		// feeds back from the ciphertext. For example, a register "0011223344556677" with cipher
		// byte "AB" becomes "11223344556677AB".
		neoBlock = com.renmevik.wmlsjava.String.subString(neoBlock, 2, com.renmevik.wmlsjava.String.length(neoBlock) - 2);
		neoBlock += cipherText;
		shiftRegister = neoBlock;
		cryptData = cipherText; // First block

		for (i = 1; i < nBlocks; ++i) {
			Console.printLn("========== Segment #" + com.renmevik.wmlsjava.String.toString(i + 1) + " ==========");

			Console.printLn("Input Block: " + shiftRegister);
			keyForBlock = strWorkingKey;
			// ECB encrypt
			ret = PINPad.encryptBuffer("vCrypt", strKeyIndex, keyForBlock, shiftRegister);
			Console.printLn("ret=" + com.renmevik.wmlsjava.String.toString(ret));
			// A failure part-way through stops the loop; the bytes encrypted so far are still
			// written to strName, and the non-zero ret is returned so that cryptField discards
			// them.
			if (ret != 0)
				break;

			cryptDataBlock = WMLBrowser.getVar("vCrypt");

			String cryptByte1 = com.renmevik.wmlsjava.String.subString(cryptDataBlock, 0, 2);

			cipherText = Crypto.xor(com.renmevik.wmlsjava.String.subString(plaintext, i * 2, 2), cryptByte1);

			neoBlock = shiftRegister;
			neoBlock = com.renmevik.wmlsjava.String.subString(neoBlock, 2,
					com.renmevik.wmlsjava.String.length(neoBlock) - 2);
			neoBlock += cipherText;
			shiftRegister = neoBlock;
			cryptData += cipherText;
		}

		WMLBrowser.setVar(strName, cryptData);

		return ret;
	}

	/**
	 * Appends one tagged subfield to the field variable f<fieldNum>, or replaces that variable's
	 * contents when clearField is true, and returns the new contents. Each subfield is written as
	 * a 4-digit byte count, then the 2-character subfield number in hex, then the padded value in
	 * hex.
	 */
	static String formatSubField(String fieldNum, String pSubfieldNum, String pSubFieldValue, boolean clearField) {

		int fNum = Lang.parseInt(pSubfieldNum);
		String fieldReturn;

		if (fNum == 1) {
			// Each listed subfield number is right-padded with spaces to a fixed width; numbers
			// not listed are used as given.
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
			fieldReturn = com.renmevik.wmlsjava.String.padRight(pSubFieldValue, " ", 45);
		} else if (fNum == 20) {
			fieldReturn = com.renmevik.wmlsjava.String.padRight(pSubFieldValue, " ", 7);
		} else if (fNum == 22) {
			fieldReturn = com.renmevik.wmlsjava.String.padRight(pSubFieldValue, " ", 4);
		} else if (fNum == 23) {
			// Subfield 23 always sends WASERLNO; when the given value is empty, WASERLNO is first
			// refreshed from getSerie.
			if (com.renmevik.wmlsjava.String.isEmpty(pSubFieldValue))
				WMLBrowser.setEnv("WASERLNO", getSerie());

			fieldReturn = com.renmevik.wmlsjava.String.padRight(WMLBrowser.getVar("WASERLNO"), " ", 24);
		} else if (fNum == 25) {
			fieldReturn = com.renmevik.wmlsjava.String.padRight(pSubFieldValue, " ", 1);
		} else if (fNum == 26) {
			// Subfield 26 puts the MM and CCCC variables in front of the value, with no padding.
			fieldReturn = WMLBrowser.getVar("MM") + WMLBrowser.getVar("CCCC") + pSubFieldValue;
		} else {
			fieldReturn = pSubFieldValue;
		}

		fieldReturn = ISO.charToHex(fieldReturn);
		fieldReturn = ISO.charToHex(com.renmevik.wmlsjava.String.padLeft(pSubfieldNum, "0", 2)) + fieldReturn;
		// The length prefix counts bytes, which is half the hex length. For subfield "20" with a
		// 7-character value, there are 14 hex characters of value plus 4 for the number, 18 in
		// all, so the prefix is "0009".
		fieldReturn = com.renmevik.wmlsjava.String.padLeft((com.renmevik.wmlsjava.String.length(fieldReturn) / 2), "0", 4) + fieldReturn;

		if (!clearField)
			fieldReturn = WMLBrowser.getVar("f" + fieldNum) + fieldReturn;

		WMLBrowser.setVar("f" + fieldNum, fieldReturn);

		return fieldReturn;
	}

	/**
	 * Shows psMsg under control of the piStatus bit flags. Flag 16 aligns left, 1 saves the text
	 * in vLastMsg and 2 beeps. Flag 8 waits for the PTMR delay, and 4 navigates to the idle page
	 * and aborts.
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
		// On Android with vError set, the message is handed to the reprobada card instead of a
		// dialog, vError is cleared and the script aborts, so the later flags never run.
		if (WMLBrowser.getVar("ISANDROID").compareTo("1") == 0
				&& WMLBrowser.getVar("vError").compareTo("1") == 0) {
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

	/**
	 * Returns psReplace itself for a negative id. Otherwise the id selects a view and a key in the
	 * func store: id 1105 gives view "11" and key "05". The message is element 2 of that record.
	 */
	static String getMsg(int piMsgId, String psReplace) {
		if (piMsgId < 0) {
			return psReplace;
		} else {
			String sView = com.renmevik.wmlsjava.String.toString((piMsgId / 100));
			String sMsg = com.renmevik.wmlsjava.String
					.elementAt(findFuncRecord(sView, "", (piMsgId % 100), 2), 2, ";");

			if (psReplace.compareTo("") != 0) {
				// Every "XX" in the stored text is replaced by psReplace when psReplace is
				// non-empty.
				sMsg = com.renmevik.wmlsjava.String.replace(sMsg, "XX", psReplace);
			}

			if (sMsg.compareTo("") == 0) {
				sMsg = "PROCESANDO..";
			}

			// Stored texts carry a literal backslash-n, which is turned into a real line break
			// here.
			return com.renmevik.wmlsjava.String.replace(sMsg, "\\n", "\n");

		}
	}

	/**
	 * Opens the store without creating it and applies the view. It returns the first record whose
	 * ';'-separated element at piKeyPos equals psKey, or "" when any step fails. The store is
	 * closed whenever it was opened.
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
	 * Builds the key by zero-padding piKey to piViewSize digits behind psKeyPrefix, and always
	 * searches the func store on element 1 in ordered mode.
	 */
	static String findFuncRecord(String psView, String psKeyPrefix, int piKey, int piViewSize) {
		return findRecord("func", psView, psKeyPrefix
				+ com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(piKey), "0", piViewSize),
				1, true);
	}

	public static void showMsgHost(String psErrorCode, int piStatus) {
		showMsg(getHostErrorMsg(psErrorCode), piStatus);
	}

	public static String getHostErrorMsg(String psErrorCode) {
		// The host code is parsed to a number and padded back to two digits, so "5" and "05" find
		// the same entry in view "H".
		return com.renmevik.wmlsjava.String.elementAt(findFuncRecord("H", "", Lang.parseInt(psErrorCode), 2), 2, ";");
	}

	/**
	 * Spins until the tick counter passes the end time; nothing else runs meanwhile. The start
	 * defaults to the current tick count and the delay defaults to PTMR; the delay is multiplied
	 * by 50, so PTMR 3 waits 150 ticks.
	 */
	static void wait(int piBeginTicks, int piDelay) {
		int iEnd = (piBeginTicks > 0 ? piBeginTicks : com.renmevik.wmlsjava.System.currentTicks())
				+ (piDelay > 0 ? piDelay : com.renmevik.wmlsjava.Lang.parseInt(WMLBrowser.getVar("PTMR"))) * 50;
		while (iEnd > com.renmevik.wmlsjava.System.currentTicks()) {
		}
	}

	/**
	 * True only when every bit set in piBit is also set in piValor.
	 */
	static boolean bit(int piBit, int piValor) {
		return ((piValor & piBit) == piBit);
	}

	static String getBit(int piBit, int piValor) {
		return (bit(piBit, piValor) ? "1" : "0");
	}

	/**
	 * Increments the counter held in variable nome and wraps to 1 after the all-nines value of the
	 * given width. With width 6, "999999" becomes "000001". It saves the value as an environment
	 * value and sets vUpdateComercio.
	 */
	public static String getNext(String nome, int vPadLeft) {
		String maxValue = com.renmevik.wmlsjava.String.padLeft("", "9", vPadLeft);
		int num = Lang.parseInt(WMLBrowser.getVar(nome));
		num = ((num == Lang.parseInt(maxValue)) ? 1 : num + 1);
		String newValue = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(num), "0",
				vPadLeft);
		WMLBrowser.setEnv(nome, newValue);
		WMLBrowser.setVar("vUpdateComercio", "1");
		return newValue;
	}

	/**
	 * Does not increment: it clamps values below 1 to 1 and stores the value back zero-padded to
	 * four digits.
	 */
	public static String getTicket() {
		int num = Lang.parseInt(WMLBrowser.getVar("WAReferencia"));
		num = ((num >= 1) ? num : 1);
		String newValue = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(num), "0", 4);
		WMLBrowser.setEnv("WAReferencia", newValue);
		return newValue;
	}

	/**
	 * Normalises WALote to three zero-padded digits and saves it back unchanged in value.
	 */
	public static String getLote() {
		String newValue = com.renmevik.wmlsjava.String
				.padLeft(com.renmevik.wmlsjava.String.toString(Lang.parseInt(WMLBrowser.getVar("WALote"))), "0", 3);
		WMLBrowser.setEnv("WALote", newValue);
		return newValue;
	}

	/**
	 * Keeps only the digits of SERLNO and returns the last eight of them.
	 */
	public static String getSerie() {
		String serial = WMLBrowser.getVar("SERLNO");
		String ret;
		int len;
		int index;
		len = com.renmevik.wmlsjava.String.length(serial);
		ret = "";
		for (index = 0; index < len; ++index) {
			if (com.renmevik.wmlsjava.String.isNumeric(com.renmevik.wmlsjava.String.charAt(serial, index)))
				ret += com.renmevik.wmlsjava.String.charAt(serial, index);
		}

		serial = ret;
		return com.renmevik.wmlsjava.String.subString(serial, com.renmevik.wmlsjava.String.length(serial) - 8, 8);
	}

	/**
	 * Rebuilds a value split by setBigVar by joining psName and psName1 to psName5, after printing
	 * each part.
	 */
	public static String getBigVar(String psName) {

		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] psName=["
				+ WMLBrowser.getVar(psName) + "]");
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] psName1=["
				+ WMLBrowser.getVar(psName + "1") + "]");
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] psName2=["
				+ WMLBrowser.getVar(psName + "2") + "]");
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] psName3=["
				+ WMLBrowser.getVar(psName + "3") + "]");
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] psName4=["
				+ WMLBrowser.getVar(psName + "4") + "]");
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] psName5=["
				+ WMLBrowser.getVar(psName + "5") + "]");

		return WMLBrowser.getVar(psName) + WMLBrowser.getVar(psName + "1") + WMLBrowser.getVar(psName + "2")
				+ WMLBrowser.getVar(psName + "3") + WMLBrowser.getVar(psName + "4") + WMLBrowser.getVar(psName + "5");
	}

	/**
	 * Stores up to 3000 characters in six 500-character variables; any characters past that are
	 * dropped.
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
	 * Turns a non-negative result into -927 when a trace number was sent and the response's
	 * differs from it as numbers; "000123" and "123" count as equal.
	 */
	static int checaNSU(int piResult, String psF11, String psR11) {
		return ((psF11.compareTo("") != 0) && (Lang.parseInt(psF11) != Lang.parseInt(psR11)) && (piResult >= 0))
				? -927
				: piResult;
	}

	/**
	 * Recomputes the response MAC from the field lists saved by formatISOFields and compares it
	 * with r64. A mismatch on a non-negative result sets iResultMAC and returns -927.
	 */
	static int checaMAC(int piResult, String psR64) {
		if ((piResult >= 0) && (geraMAC(true, WMLBrowser.getVar("vSendFields"), WMLBrowser.getVar("vMandatoryFields"))
				.compareTo(psR64) != 0)) {
			WMLBrowser.setVar("iResultMAC", "1");
			return -927;
		}
		return piResult;
	}

	/**
	 * Builds the MAC input from selected field variables, in a fixed order, and MACs it with the
	 * MAC working key in slot "0". pbIsResposta picks the r3 variable over f3 and adds r12, r13
	 * and r39. Each part is included only when its number appears in the relevant field list.
	 */
	static String geraMAC(boolean pbIsResposta, String psSendFields, String psMandatoryFields) {
		String sData;
		String sSendFields;
		String sMandatoryFields;
		String sElements;

		String sMac;
		int i;

		// Only the numeric part of the field names is used
		sSendFields = com.renmevik.wmlsjava.String.replace(com.renmevik.wmlsjava.String.replace(psSendFields, "f", ""),
				"r", "");
		sMandatoryFields = com.renmevik.wmlsjava.String
				.replace(com.renmevik.wmlsjava.String.replace(psMandatoryFields, "f", ""), "r", "");

		sElements = sSendFields;
		// Normalises each list entry to two digits, so "f0;f3;f11" becomes "00;03;11;". Looping
		// one element past the end only yields "", which is skipped. For a request the loop stops
		// after the first pass, and the mandatory list is left as given.
		for (i = 0; i < 2; i++) {
			String sResult = "";
			for (int j = 0; j <= com.renmevik.wmlsjava.String.elements(sElements, ";"); j++) {
				String sCurrElem = com.renmevik.wmlsjava.String.elementAt(sElements, j, ";");
				if (sCurrElem.compareTo("") != 0) {
					sResult += com.renmevik.wmlsjava.String.padLeft(sCurrElem, "0", 2) + ";";
				}
			}
			if (i == 0) {
				sSendFields = sResult;
				if (!pbIsResposta)
					break;
				sElements = sMandatoryFields;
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
		sData += getMACVar("f41", sSendFields, "", "D", 0, false, false, false, true);
		sData += getMACVar("f42", sSendFields, " ", "D", 30, true, false, true, false);

		sMac = calculateMACISO9797Alg3IP("0", WMLBrowser.getVar("WALlaveTrabajoMAC"), sData);

		return sMac;
	}

	static String getMACVar(String psVar, String psFields, String psPad, String psPadType, int piSize,
			boolean pbConvertPad, boolean pbMax, boolean pb2HexAft, boolean pb2HexBfr) {

		// A field is used only when the list is empty or contains its number, taken from the name
		// minus its first character and zero-padded to two digits. A field whose variable is empty
		// adds nothing.
		String sValue = (psFields.compareTo("") != 0 && com.renmevik.wmlsjava.String.find(psFields,
				com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String
						.subString(psVar, 1, com.renmevik.wmlsjava.String.length(psVar) - 1), "0", 2)) < 0)
								? ""
								: WMLBrowser.getVar(psVar);

		if (sValue.compareTo("") == 0) {
			return "";
		}

		// The flag set (false, false, false, true) hex-encodes the raw value first and, with size
		// 0, pads nothing; f11, r12, r13 and f41 use this form.
		if (pb2HexAft == false && pb2HexBfr == true && pbConvertPad == false) {
			sValue = ISO.charToHex(sValue);
		}

		// When pbMax is set, values longer than piSize are cut to piSize characters before
		// encoding.
		if (pbMax && com.renmevik.wmlsjava.String.length(sValue) > piSize) {
			sValue = com.renmevik.wmlsjava.String.subString(sValue, 0, piSize);
		} else if (piSize > 0 && sValue.compareTo("") != 0) {
			if (pbConvertPad) {
				// With pbConvertPad, pad characters are appended before hex encoding, so the size
				// counts hex output. With type "D" that is size/2 minus the length: a 10-character
				// f42 gets 5 spaces and encodes to 30 hex characters. Otherwise it is (size minus
				// length)/2.
				String sPad = (com.renmevik.wmlsjava.String.toUpper(psPadType).compareTo("D") == 0)
						? com.renmevik.wmlsjava.String.padRight("", psPad,
								(piSize / 2) - com.renmevik.wmlsjava.String.length(sValue))
						: com.renmevik.wmlsjava.String.padLeft("", psPad,
								(piSize - com.renmevik.wmlsjava.String.length(sValue)) / 2);
				sValue += sPad;
			} else {
				sValue = (com.renmevik.wmlsjava.String.toUpper(psPadType).compareTo("D") == 0)
						? com.renmevik.wmlsjava.String.padRight(sValue, psPad, piSize)
						: com.renmevik.wmlsjava.String.padLeft(sValue, psPad, piSize);
			}
		}

		// The flag set (true, x, true, false) hex-encodes after padding; this covers r3, f3, f4,
		// r39 and f42.
		if (pb2HexAft == true && pb2HexBfr == false && pbConvertPad == true) {
			sValue = ISO.charToHex(sValue);
		}

		return sValue;
	}

	/**
	 * Computes a chained MAC over hex data in 8-byte blocks, each block XORed with the previous
	 * result before encryption. Every block except the last is encrypted with the key kl+kl, and
	 * the last with kl+kr, so psWorkingKey must hold 32 hex characters. The return value is the
	 * final block, or "" after any encryption failure.
	 */
	public static String calculateMACISO9797Alg3IP(String psSlot, String psWorkingKey, String psData) {
		// Parameters:
		// psSlot Key index
		// psWorkingKey Working Key
		// psData
		// The return is the MAC value

		String kl;
		String kr;
		String yi;
		String d;
		String y_i;
		int dLen;
		int iRet;
		int i;

		kl = com.renmevik.wmlsjava.String.subString(psWorkingKey, 0, 16);
		kr = com.renmevik.wmlsjava.String.subString(psWorkingKey, 16, 16);
		// 1. Get the padded data d
		// If The lengthmod 8 =0 then d= psData
		// else d is psData right padded with '0' until the length mod 8 =0

		dLen = com.renmevik.wmlsjava.String.length(psData);
		if (dLen % 16 == 0) {
			d = psData;
		} else {
			// Rounds the hex length up to a multiple of 16, one 8-byte block, by padding with '0':
			// 20 hex characters become 32.
			dLen = dLen - (dLen % 16) + 16;
			d = com.renmevik.wmlsjava.String.padRight(psData, "0", dLen);
		}

		Console.printLn("Terminal data: " + d);

		// 2. x0r d(i) with y(i-1) and encrypt with KL
		y_i = "0000000000000000"; // y0 = ICV = 8 bytes with '0'

		i = 0;
		iRet = 0;
		while (i < dLen && iRet == 0) {
			yi = com.renmevik.wmlsjava.String.subString(d, i, 16);

			// On the PWWIN model the encryption runs in software through APP_encryptBuffer; other
			// models use the PIN pad.
			if (WMLBrowser.getVar("MODELNO").compareTo("PWWIN") == 0) {
				iRet = APP_encryptBuffer("PSOUTPUT", psSlot, kl + ((i + 16 < dLen) ? kl : kr), Crypto.xor(yi, y_i));
			} else {
				iRet = PINPad.encryptBuffer("PSOUTPUT", psSlot, kl + ((i + 16 < dLen) ? kl : kr), Crypto.xor(yi, y_i));
			}
			// A failure blanks the chaining value and ends the loop, so the caller receives "".
			y_i = (iRet == 0) ? WMLBrowser.getVar("PSOUTPUT") : "";
			i += 16;
		}

		Console.printLn("MAC result: " + y_i);

		return y_i;
	}

	/**
	 * Encrypts psData in software: the working key is first decrypted with the MASTERKEY variable,
	 * then the data is encrypted with triple DES EDE under that result. The slot argument is
	 * ignored. The call counts as successful only when the output is as long as the input.
	 */
	static int APP_encryptBuffer(String psOutputVar, String psFakeSlot, String psWorkingKey, String psData) {
		String sOutput;
		String sMK_SK;
		int iRet;

		Console.printLn("<APP_encryptBuffer>");
		sMK_SK = getMK_SK(psWorkingKey);

		sOutput = Crypto.encrypt3DES_EDEHexa(psData, sMK_SK);

		iRet = (com.renmevik.wmlsjava.String.length(psData) == com.renmevik.wmlsjava.String.length(sOutput))
				? 0
				: -1;
		WMLBrowser.setVar(psOutputVar, (iRet == 0) ? sOutput : "");
		Console.printLn("</APP_encryptBuffer ret=" + com.renmevik.wmlsjava.String.toString(iRet) + ">");
		return iRet;
	}

	static String getMK_SK(String psWorkingKey) {
		String sOutput = Crypto.decrypt3DES_EDEHexa(psWorkingKey, WMLBrowser.getVar("MASTERKEY"));
		return sOutput;
	}

	/**
	 * Deletes the rsRev store and clears the related environment values. If the delete fails,
	 * message 11 is shown with flags 14, which is 2+4+8: beep, wait, then go to idle and abort.
	 */
	public static void clearReversal() {
		if (!isvalid(RecordStore.deleteStore("rsRev"))) {
			showMsgDb(11, "", 14);
		}
		WMLBrowser.setEnv("WAReversalID", "");
		WMLBrowser.setEnv("VWALURL4", "");
		WMLBrowser.setEnv("VWENAL4", "0");
	}

	/**
	 * Appends a "metric;value" record to rsMetricas, creating the store if needed, and then blanks
	 * the environment value that was recorded.
	 */
	static void addMetrica(String psMetrica, String psEstatistica) {
		int iRS = RecordStore.openStore("rsMetricas", true);
		if (isvalid(iRS)) {
			RecordStore.addRecord(iRS, psMetrica + ";" + WMLBrowser.getVar(psEstatistica));
			WMLBrowser.setEnv(psEstatistica, "");

			RecordStore.closeStore(iRS);
		}
	}

	/**
	 * Decides whether a card is foreign. For the listed entry modes, the card counts as foreign
	 * when the first six digits of vCardNumber are found in none of the PBINNAC variables. For
	 * mode "051" it reads chip tags from the PIN pad. Any other mode returns false.
	 */
	public static boolean isTarjetaForanea() {
		String sEntryMode = WMLBrowser.getVar("vPOSEntryMode");
		if (com.renmevik.wmlsjava.String.find("011;901;921;931;071;911;", sEntryMode) >= 0) {

			String sBin = com.renmevik.wmlsjava.String.subString(WMLBrowser.getVar("vCardNumber"), 0, 6);
			return validaBin("PBINNAC", sBin);

		} else if (sEntryMode.compareTo("051") == 0) {

			PINPad.getParameter("025F28");
			String sGetParameter = WMLBrowser.getVar("PPGetParameterData");
			// The tag value is read as three characters starting at offset 7 of the returned
			// parameter data.
			String sTag5F28 = com.renmevik.wmlsjava.String.subString(sGetParameter, 7, 3);

			Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] PPGetParameterData5F28=[" + sTag5F28 + "]");

			// On Android, when the response does not start with the tag 5F28, the value cached in
			// vTag5F28 from an earlier read is used instead.
			if (WMLBrowser.getVar("ISANDROID").compareTo("1") == 0
				&& com.renmevik.wmlsjava.String.subString(sGetParameter, 0, 4).compareTo("5F28") != 0
				&& WMLBrowser.getVar("vTag5F28").compareTo("") != 0) {
				sTag5F28 = WMLBrowser.getVar("vTag5F28");
			}

			WMLBrowser.setVar("vTag5F28", sTag5F28);
			// A chip card is foreign only if tag 5F28 differs from PCOUNTRYC and tag 9F42 also
			// differs from the selected currency: PMCURR when WATipoMonedaSelec is "0", otherwise
			// PMCURREX.
			if (sTag5F28.compareTo(WMLBrowser.getVar("PCOUNTRYC")) != 0) {
				PINPad.getParameter("029F42");
				String sTag9F42 = com.renmevik.wmlsjava.String
						.subString(WMLBrowser.getVar("PPGetParameterData"), 7, 3);
				String sMonedaDCC = (WMLBrowser.getVar("WATipoMonedaSelec").compareTo("0") == 0) ? WMLBrowser.getVar("PMCURR") : WMLBrowser.getVar("PMCURREX");
				Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] PPGetParameterData9F42=[" + sTag9F42 + "]");
				if (sTag9F42.compareTo(sMonedaDCC) != 0) {
					Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] Status Foranea=[True]");
					return true;
				}
			}
		}
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] Status Foranea=[False]");
		return false;
	}

	static void checkDCC() {
		if (isTarjetaForanea()) {
			WMLBrowser.setVar("vFlujoDCC", "1");
			Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] vFlujoDCC=[DCC_H]");
		} else {
			WMLBrowser.setVar("vFlujoDCC", "0");
			Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] vFlujoDCC=[DCC_]");
		}
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] Status DCC=[" + WMLBrowser.getVar("vFlujoDCC") + "]");
	}

	/**
	 * Searches rsTrxDCC, filtered to the current WAComercio, for a record whose WAReferenciaSend
	 * matches vNumReciboCanc. On a match it copies that record's vf62s24 into the variable of the
	 * same name and returns true; it returns false when the store cannot be opened.
	 */
	static boolean checkDCCA() {
		int iRs, iRec;
		boolean bIsDCC = false;

		iRs = RecordStore.openStore("rsTrxDCC", false);
		if (!isvalid(iRs)) {
			return false;
		}

		RecordStore.findFirstRecord(iRs);
		RecordStore.setFilterView(iRs, "WAComercio=" + WMLBrowser.getVar("WAComercio"), 0, "&");
		for (iRec = RecordStore.findFirstRecord(iRs); isvalid(iRec); iRec = RecordStore.getNextRecordId(iRs, iRec)) {
			Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] registro=[" + RecordStore.getRecord(iRs, iRec) + "]");
			if (RecordStore.getVarFromRecord(iRs, iRec, "WAReferenciaSend").compareTo(WMLBrowser.getVar("vNumReciboCanc")) == 0) {
				WMLBrowser.setVar("vf62s24", RecordStore.getVarFromRecord(iRs, iRec, "vf62s24"));
				bIsDCC = true;
				break;
			}
		}

		RecordStore.closeStore(iRs);
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] Anulacion DCC?=[" + com.renmevik.wmlsjava.String.toString(bIsDCC) + "]");
		return bIsDCC;
	}

	/**
	 * Searches for the BIN in psName and in psName1 to psName5, the same six-part split that
	 * setBigVar writes. It returns false on the first hit and true when none of the six parts
	 * holds it.
	 */
	static boolean validaBin(String psName, String psBin) {
		String sVar;

		for (int i = 0; i < 6; i++) {
			if (i == 0) {
				Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] psName=[" + WMLBrowser.getVar(psName) + "]");
				if (com.renmevik.wmlsjava.String.find(WMLBrowser.getVar(psName), psBin) >= 0)
				{
					Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] Status Foranea=[False]");
					return false;
				}
			} else {
				sVar = WMLBrowser.getVar(psName + com.renmevik.wmlsjava.String.toString(i));
				if (sVar.compareTo("") != 0)
					Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] psName" + com.renmevik.wmlsjava.String.toString(i) + "=[" + sVar + "]");

				if (com.renmevik.wmlsjava.String.find(sVar, psBin) >= 0)
				{
					Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] Status Foranea=[False]");
					return false;
				}
			}
		}
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] Status Foranea=[True]");
		return true;
	}

	/**
	 * Looks up sRid in the WAIDProdAID list and reads the value as a hex byte. It returns the
	 * eight flags from most significant to least, separated by ';'. For "A5" the result is
	 * "1;0;1;0;0;1;0;1", so element 0 is bit 0x80 and element 2 is bit 0x20.
	 */
	static String identificaValActivo(String sRid) {
		int iByte;
		String sResposta, sByte0, sByte1, sByte2, sByte3, sByte4, sByte5, sByte6, sByte7;

		sResposta = WMLBrowser.getVarFromStr(WMLBrowser.getVar("WAIDProdAID"), sRid);
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>> AID CONFIG=[" + sResposta + "]");
		iByte = ISO.hexToInt(sResposta, true);
		sByte0 = (bit(0x00000001, iByte)) ? "1" : "0";
		sByte1 = (bit(0x00000002, iByte)) ? "1" : "0";
		sByte2 = (bit(0x00000004, iByte)) ? "1" : "0";
		sByte3 = (bit(0x00000008, iByte)) ? "1" : "0";
		sByte4 = (bit(0x00000010, iByte)) ? "1" : "0";
		sByte5 = (bit(0x00000020, iByte)) ? "1" : "0";
		sByte6 = (bit(0x00000040, iByte)) ? "1" : "0";
		sByte7 = (bit(0x00000080, iByte)) ? "1" : "0";

		sResposta = sByte7 + ";" + sByte6 + ";" + sByte5 + ";" + sByte4 + ";" + sByte3 + ";" + sByte2
				+ ";" + sByte1 + ";" + sByte0;

		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>> identificaValActivo RET=[" + sResposta + "]");

		return sResposta;
	}

	// IdentifyRiD
	// Identify RID and action supported by Brand
	public static String identificaBin(String psBinTran) {
		String sMarca, sBinTran, sRid;

		// Only the first six characters are compared; string comparison on six-digit strings
		// matches numeric order.
		sBinTran = com.renmevik.wmlsjava.String.subString(psBinTran, 0, 6);
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] bin tx=[" + sBinTran + "]");

		// verifica qual é a marca da tarjeta
		if (sBinTran.compareTo("400000") >= 0 && sBinTran.compareTo("499999") <= 0) {
			sMarca = "VISA";
			sRid = "A000000003";
		} else if ((sBinTran.compareTo("222100") >= 0 && sBinTran.compareTo("272099") <= 0)
				|| (sBinTran.compareTo("510000") >= 0 && sBinTran.compareTo("559999") <= 0)) { // Mastercard

			sMarca = "MASTERCARD";
			sRid = "A000000004";
		} else if ((sBinTran.compareTo("300000") >= 0 && sBinTran.compareTo("305999") <= 0)
				|| (sBinTran.compareTo("309000") >= 0 && sBinTran.compareTo("309999") <= 0)
				|| (sBinTran.compareTo("360000") >= 0 && sBinTran.compareTo("369999") <= 0)
				|| (sBinTran.compareTo("380000") >= 0 && sBinTran.compareTo("396999") <= 0)
				|| (sBinTran.compareTo("601100") >= 0 && sBinTran.compareTo("601109") <= 0)
				|| (sBinTran.compareTo("601120") >= 0 && sBinTran.compareTo("601149") <= 0)
				|| (sBinTran.compareTo("601174") == 0)
				|| (sBinTran.compareTo("601177") >= 0 && sBinTran.compareTo("601179") <= 0)
				|| (sBinTran.compareTo("601186") >= 0 && sBinTran.compareTo("601199") <= 0)
				|| (sBinTran.compareTo("644000") >= 0 && sBinTran.compareTo("659999") <= 0)) { // Diners/Discover
			sMarca = "DINERS";
			sRid = "A000000152";
		} else if ((sBinTran.compareTo("500000") >= 0 && sBinTran.compareTo("509999") <= 0)
				|| (sBinTran.compareTo("560000") >= 0 && sBinTran.compareTo("623999") <= 0)
				|| (sBinTran.compareTo("625000") >= 0 && sBinTran.compareTo("699999") <= 0)) {
			sMarca = "MAESTRO";
			sRid = "A000000004";
		} else if ((sBinTran.compareTo("306000") >= 0 && sBinTran.compareTo("308999") <= 0)
				|| (sBinTran.compareTo("310000") >= 0 && sBinTran.compareTo("352799") <= 0)
				|| (sBinTran.compareTo("359000") >= 0 && sBinTran.compareTo("359999") <= 0)
				|| (sBinTran.compareTo("370000") >= 0 && sBinTran.compareTo("379999") <= 0)) { // AMEX
			sMarca = "AMEX";
			sRid = "A000000025";
		} else if ((sBinTran.compareTo("352800") >= 0 && sBinTran.compareTo("358999") <= 0)) {
			sMarca = "JCB";
			sRid = "A000000065";
		} else if (sBinTran.compareTo("624000") >= 0 && sBinTran.compareTo("624999") <= 0) {
			sMarca = "UNIONPAY";
			sRid = "A000000333";
		} else {
			sMarca = "OTRAS";
			sRid = "A000000611";
		}
		WMLBrowser.setVar("vMarca", sMarca);

		return identificaValActivo(sRid);
	}

	/**
	 * Reports element 0 of the flags, which is bit 0x80, for the card's BIN.
	 */
	static boolean binIsVisa(String psBin) {
		boolean bBinIsVisa = actionIsEnabledForBrand(psBin, 0);
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] Bin is Visa?=[" + com.renmevik.wmlsjava.String.toString(bBinIsVisa) + "]");
		return bBinIsVisa;
	}

	/**
	 * For chip cards psAidPan is used directly as the lookup key; otherwise it is mapped through
	 * identificaBin. The answer is element 2 of the flags, which is bit 0x20.
	 */
	static boolean PagoRapidoIsEnabledForBrand(String psAidPan, boolean pbPrChip) {
		// psAidPan Aid or Pan
		String sEntry, sIsActionEnabled;

		sEntry = (pbPrChip) ? identificaValActivo(psAidPan) : identificaBin(psAidPan);
		sIsActionEnabled = com.renmevik.wmlsjava.String.elementAt(sEntry, 2, ";");
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] Pago Rapido está habilitado?=[" + sIsActionEnabled
				+ "]");
		return (sIsActionEnabled.compareTo("1") == 0);
	}

	static boolean isEnabledForBrand(String psCardNumber, int iOp, String sAction) {
		boolean bIsEnable = actionIsEnabledForBrand(psCardNumber, iOp);
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] " + sAction + " está habilitado?=[" + com.renmevik.wmlsjava.String.toString(bIsEnable) + "]");
		return bIsEnable;
	}

	/**
	 * Returns true when element piActionColumn of the flags for this BIN is "1".
	 */
	static boolean actionIsEnabledForBrand(String psCardBin, int piActionColumn) {
		// psCardBin, should be CardBin or AID
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] actionIsEnabledForBrand called, with psCardNumber;piActionColumn : =[" + psCardBin + ";"
				+ com.renmevik.wmlsjava.String.toString(piActionColumn) + "]");
		return (com.renmevik.wmlsjava.String.elementAt(identificaBin(psCardBin), piActionColumn, ";").compareTo("1") == 0);
	}

	// Field format from field map (fields included in spec)
	public static void formatISOFields() {

		int iRsTrx, iRec;
		String sendFields, mandatoryFields;
		{
			// The store is opened without creating it; if it is missing, nothing is built and no
			// navigation happens.
			iRsTrx = RecordStore.openStore("rsTrx", false);
			if (isvalid(iRsTrx)) {

				RecordStore.setFilterView(iRsTrx, "WAComercio=" + WMLBrowser.getVar("WAComercio"), 0, "&");
				iRec = RecordStore.findFirstRecord(iRsTrx);
				// Scans the merchant's records for the one whose WAReferenciaSend equals
				// vNumReciboCanc.
				while (isvalid(iRec) && iRec > 0 && RecordStore.getVarFromRecord(iRsTrx, iRec, "WAReferenciaSend")
						.compareTo(WMLBrowser.getVar("vNumReciboCanc")) != 0) {
					iRec = RecordStore.findNextRecord(iRsTrx);
				}

				if (iRec > 0 && isvalid(iRec)) {

					// Saving current transaction data
					String valuef11T = WMLBrowser.getVar("f11");

					// Saving original transaction data
					// For QR the original trace number is read from r11 instead of f11
					String valuef11Bck;
					// QR flows, with vStQr "3", take the original trace number from r11; the
					// others take it from f11. It later feeds f48 and f63.
					if (WMLBrowser.getVar("vStQr").compareTo("3") == 0) {
						valuef11Bck = RecordStore.getVarFromRecord(iRsTrx, iRec, "r11");
					} else {
						valuef11Bck = RecordStore.getVarFromRecord(iRsTrx, iRec, "f11");
					}
					String valuef0Bck = RecordStore.getVarFromRecord(iRsTrx, iRec, "f0");
					String numLoteTi = RecordStore.getVarFromRecord(iRsTrx, iRec, "WAReferenciaSend");
					WMLBrowser.setEnv("WAReferenciaSend", numLoteTi);
					WMLBrowser.setVar("f4", RecordStore.getVarFromRecord(iRsTrx, iRec, "f4"));
					WMLBrowser.setVar("f37", RecordStore.getVarFromRecord(iRsTrx, iRec, "r37"));
					WMLBrowser.setVar("f41", RecordStore.getVarFromRecord(iRsTrx, iRec, "f41"));
					WMLBrowser.setVar("f42", RecordStore.getVarFromRecord(iRsTrx, iRec, "f42"));
					WMLBrowser.setVar("f64", RecordStore.getVarFromRecord(iRsTrx, iRec, "f64"));
					WMLBrowser.setVar("vEmpFuncCampos", RecordStore.getVarFromRecord(iRsTrx, iRec, "vEmpFuncCampos"));

					// Get date
					String sDate = RecordStore.getVarFromRecord(iRsTrx, iRec, "r13"); // Date
					WMLBrowser.setVar("f11", valuef11T);
					WMLBrowser.setVar("f0", "0200");
					sendFields = "f0";

					// Manual entry (mode "011") sends a card number in f2 and an expiry in f14.
					if (WMLBrowser.getVar("vPOSEntryMode").compareTo("011") == 0) {

						// When vTipoTrxOri is "16" or "17", the card number is reused from the
						// record. Otherwise vTarjeta is encrypted, with a '#' in front when its
						// digit count, spaces removed, is odd.
						if (WMLBrowser.getVar("vTipoTrxOri").compareTo("16") == 0
								|| WMLBrowser.getVar("vTipoTrxOri").compareTo("17") == 0) {
							WMLBrowser.setVar("f2", RecordStore.getVarFromRecord(iRsTrx, iRec, "r2"));
							Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] f2=["
									+ WMLBrowser.getVar("f2") + "]");
						} else {

							String vTarjeta = cryptPAN(WMLBrowser.getVar("vTarjeta"));
							WMLBrowser.setVar("f2",
									(com.renmevik.wmlsjava.String.length(com.renmevik.wmlsjava.String.replace(WMLBrowser.getVar("vTarjeta"), " ", "")) % 2 == 1)
											? "#" + vTarjeta
											: vTarjeta);
						}

						sendFields += ";f2";
					}
					WMLBrowser.setVar("f3", "020000");

					WMLBrowser.setVar("f4", com.renmevik.wmlsjava.String
							.padLeft(WMLBrowser.getVar("f4"), "0", 12));
					// Each new request gets the next trace number; this replaces the value
					// restored just above.
					WMLBrowser.setVar("f11", getNext("WASystemTraceNumber", 6));

					sendFields += ";f3;f4;f11";

					if (WMLBrowser.getVar("vPOSEntryMode").compareTo("011") == 0) {
						if (WMLBrowser.getVar("vTipoTrxOri").compareTo("16") == 0
								|| WMLBrowser.getVar("vTipoTrxOri").compareTo("17") == 0) {

							WMLBrowser.setVar("f14", RecordStore.getVarFromRecord(iRsTrx, iRec, "r14"));
							Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] f14=["
									+ WMLBrowser.getVar("f14") + "]");

						} else {

							// f14 is stored as a variable-reference string, not as the resolved
							// expiry values.
							WMLBrowser.setVar("f14", "$(vCardValAA)$(vCardValMM)");

						}
						sendFields += ";f14";
					}
					// This close belongs to the found branch; the else branch below closes the
					// store when no record matches.
					RecordStore.closeStore(iRsTrx);

					WMLBrowser.setVar("f22", WMLBrowser.getVar("vPOSEntryMode"));
					sendFields += ";f22;f24;f25";

					// These entry modes send encrypted track 2 in f35, with the same '#' marker
					// when its length is odd.
					if (WMLBrowser.getVar("vPOSEntryMode").compareTo("901") == 0
							|| WMLBrowser.getVar("vPOSEntryMode").compareTo("921") == 0
							|| WMLBrowser.getVar("vPOSEntryMode").compareTo("051") == 0
							|| WMLBrowser.getVar("vPOSEntryMode").compareTo("071") == 0) {
						sendFields += ";f35";

						String vFieldC = cryptField35(WMLBrowser.getVar("track2"));
						WMLBrowser.setVar("f35", (com
								.renmevik.wmlsjava.String
								.length(WMLBrowser.getVar("track2")) % 2) == 1 ? "#" + vFieldC
								: vFieldC);

					}

					String vEmpFuncCampos = WMLBrowser.getVar("vEmpFuncCampos");
					sendFields += ";f37;f41;f42";

					if (WMLBrowser.getVar("vStQr").compareTo("3") != 0)
					{
					    // f48 is the original trace number followed by the characters at indices 2
					    // to 5 of the original r13.
					    String sDate1 = com.renmevik.wmlsjava.String
							    .subString(sDate,
									    2, 4);
					    WMLBrowser.setVar("f48", valuef11Bck + sDate1);
					    sendFields += ";f48";
					}

					sendFields += ";f49";
					sendFields += ";f60";

					// f61 is added only when the original record had vEmpFuncCampos, and carries
					// its first eight characters.
					if (!com.renmevik.wmlsjava.String.isEmpty(vEmpFuncCampos)) {
						sendFields += ";f61";
						WMLBrowser.setVar("f61",
								com.renmevik.wmlsjava.String.subString(vEmpFuncCampos, 0, 8));
					}

					String numLoteTi1 = numLoteTi
							+ getLote();

					// The first formatSubField call passes clearField true and so starts f62
					// afresh; each later call appends. Subfield 24 is added last, only when PDCC
					// is "1" and checkDCCA finds the original transaction.
					if (WMLBrowser.getVar("vStQr").compareTo("3") == 0)
					{
						String s62s05 = WMLBrowser.getVar("r62s05");
						Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] 62s05=["
								+ s62s05 + "]");
						formatSubField("62", "05", s62s05, true);
						formatSubField("62", "20", numLoteTi1, false);
						formatSubField("62", "23", WMLBrowser.getVar("WASERLNO"), false);
					}
					else
					{
						formatSubField("62", "20", numLoteTi1, true);
						formatSubField("62", "23", WMLBrowser.getVar("WASERLNO"), false);
						formatSubField("62", "26", WMLBrowser.getVar("PPVERSION"), false);
					}
					if (WMLBrowser.getVar("PDCC").compareTo("1") == 0)
					{
					    if (checkDCCA()) {
						    // Field 62 subfield 24 for the DCC transaction
						    formatSubField("62", "24", WMLBrowser.getVar("vf62s24"), false);
					    }
					}

					sendFields += ";f62";

					// parseField63Aprob must run before f63 is built, because it sets vCodPremio,
					// vTipoPremio and vImpDesc.
					WMLBrowser.setVar("r63", "$(r63bkp)");
					parseField63Aprob();
					if (WMLBrowser.getVar("vStQr").compareTo("3") == 0)
					{
						WMLBrowser.setVar("f63",
							ISO.charToHex(valuef0Bck + valuef11Bck));
					}
					else
					{
						WMLBrowser.setVar("f63",
							ISO.charToHex(valuef0Bck + valuef11Bck + WMLBrowser
								.getVar("vCodPremio") + WMLBrowser
								.getVar("vTipoPremio")
								+ WMLBrowser.getVar("vImpDesc")));
					}
					sendFields += ";f63";

					// Non-QR requests are signed: geraMAC runs only after f3, f4, f11, f41 and f42
					// hold their final values, and f64 joins the send list last.
					if (WMLBrowser.getVar("vStQr").compareTo("3") == 0)
					{
						mandatoryFields = "f0;f3;f4;f11;f12;f13;f24;f37;f39;f41;f42;f49;f63";
					}
					else
					{
						mandatoryFields = "f0;f3;f4;f11;f12;f13;f24;f37;f39;f41;f42;f48;f49;f64";
						WMLBrowser.setVar("f64", geraMAC(false, sendFields, mandatoryFields));
						sendFields += ";f64";
					}

					// Log the fields to be sent
					for (int index = 0; index < com.renmevik.wmlsjava.String.elements(sendFields, ";"); index++) {
						String sCampo = com.renmevik.wmlsjava.String
								.elementAt(sendFields, index, ";");
						String sValor = WMLBrowser.getVar(sCampo);
						Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] Campo "
								+ sCampo + "=[" + sValor + "]");
					}

					// Saving both lists lets checaMAC rebuild the same MAC input when the reply
					// arrives.
					WMLBrowser.setVar("vSendFields", sendFields);
					WMLBrowser.setVar("vMandatoryFields", mandatoryFields);
					WMLBrowser.go("$(P)refund3.wsc#continueProcessISO()");
					// Stops this script after the navigation request so that the next script takes
					// over.
					Lang.abort("");
				} else {
					RecordStore.closeStore(iRsTrx);
				}
			}
		}
	}
}
