/*
 * Runs the preauthorization entry menu of a card payment terminal script and holds the shared
 * helpers that flow relies on. Screens and navigation go through WMLBrowser variables and card
 * URLs. Messages come from the "func" record store keyed by number. Host error responses become a
 * displayed message and metric records. Card data is encrypted through the PIN pad before an
 * advice message is stored in "rsadvice". Most steps communicate only through browser variables,
 * so the order of calls matters: a helper often reads a variable that an earlier call wrote.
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

public class auth extends Wmls2Java {
	/**
	 * True only when every bit set in piBit is also set in piValor. For example, mask 4 against
	 * status 14 (8+4+2) is true, and against 3 it is false.
	 */
	static boolean bit(int piBit, int piValor) {
		return ((piValor & piBit) == piBit);
	}

	/**
	 * Gives the same test as bit as the text "1" or "0".
	 */
	static String getBit(int piBit, int piValor) {
		return (bit(piBit, piValor) ? "1" : "0");
	}

	/**
	 * Status bits select the steps: 16 for left alignment, 1 to keep the text in vLastMsg, 2 to
	 * beep, 8 to pause, 4 to go to the idle card and abort. The common value 14 therefore beeps,
	 * pauses, then leaves for idle. The steps run in that order, so the beep and the pause happen
	 * before the navigation.
	 */
	static void showMsg(String psMsg, int piStatus) {

		Dialogs.setAlignment("center");
		if (bit(16, piStatus)) {
			Dialogs.setAlignment("left");
		}

		if (bit(1, piStatus)) {
			WMLBrowser.setVar("vLastMsg", psMsg);
		}
		Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"]"+" SHOW MSG=[" + psMsg + "]");
		
			// On Android, after an error has been flagged in vError, the message goes to the
			// rejection card instead of a dialog. The flag is reset so it fires once, and the
			// abort skips the beep, wait and idle steps of piStatus.
			if( WMLBrowser.getVar("ISANDROID").compareTo("1") == 0 &&
			   WMLBrowser.getVar("vError").compareTo("1") == 0){
			WMLBrowser.setVar("vMensajeError", psMsg);
			WMLBrowser.setVar("vError", "0");
			WMLBrowser.go("$(P)Tx.wml#reprobada");
			Lang.abort("");
		}else if (Lang.parseInt(WMLBrowser.getVar("vCierreObserver")) < 1) {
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
	 * A negative id returns psReplace itself as the message. Otherwise the hundreds part of the id
	 * picks the view and the last two digits pick the key. For example, id 1234 reads view "12",
	 * key "34", and id 40 reads view "0", key "40". The message is the third ";" field of the
	 * record.
	 */
	static String getMsg(int piMsgId, String psReplace) {
		if (piMsgId < 0) {
			return psReplace;
		}
		String sView = com.renmevik.wmlsjava.String.toString(piMsgId / 100);
		String sMsg = com.renmevik.wmlsjava.String.elementAt(
				findFuncRecord(sView, "", piMsgId % 100, 2), 2, ";");
		// "XX" in the stored text is replaced only when a replacement is given. An empty lookup
		// then falls back to "PROCESANDO..", and the two-character sequence \n becomes a real line
		// break.
		if (psReplace.compareTo("") != 0) {
			sMsg = com.renmevik.wmlsjava.String.replace(sMsg, "XX", psReplace);
		}
		if (sMsg.compareTo("") == 0) {
			sMsg = "PROCESANDO..";
		}
		return com.renmevik.wmlsjava.String.replace(sMsg, "\\n", "\n");
	}

	static String findRecord(String psDbName, String psView, String psKey,
			int piKeyPos, boolean pbOrdered) {
		// Any failure returns "": a store that will not open, an empty view, or a key that is not
		// found. The store is closed whenever it was opened.
		int iRs = RecordStore.openStore(psDbName, false);
		String sRec = "";
		if (isvalid(iRs)) {
			if (RecordStore.setView(iRs, psView, 0, ";") > 0) {
				int iId = RecordStore.findRecord(iRs, psKey, piKeyPos, ";",
						pbOrdered);
				if (isvalid(iId)) {
					sRec = RecordStore.getRecord(iRs, iId);
				}
			}
			RecordStore.closeStore(iRs);
		}
		return sRec;
	}

	static String findFuncRecord(String psView, String psKeyPrefix, int piKey,
			int piViewSize) {
		// The key is psKeyPrefix plus piKey zero-padded to piViewSize digits, so key 5 with size 2
		// becomes "05". The search runs on ";" field 1 with the ordered flag set.
		return findRecord("func", psView, psKeyPrefix + com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(piKey), "0", piViewSize), 1, true);

	}

	/*********
	 *** HOST FUNCTIONS
	 **********/
	public static void showMsgHost(String psErrorCode, int piStatus) {
		// The host code picks a message from view "H" of the func store, then shows it with the
		// given status bits.
		showMsg(getHostErrorMsg(psErrorCode), piStatus);
	}

	public static String getHostErrorMsg(String psErrorCode) {
		// Parsing drops leading zeros and the value is padded back to two digits, so "05" and "5"
		// both find key "05".
		return com.renmevik.wmlsjava.String.elementAt(
				findFuncRecord("H", "", Lang.parseInt(psErrorCode), 2), 2, ";");
	}

	static void wait(int piBeginTicks, int piDelay) {
		// The deadline is the start tick plus the delay times 50. A start of 0 or less means now,
		// and a delay of 0 or less uses the PTMR variable. For example, delay 3 from tick 1000
		// spins until tick 1150.
		int lastTimer = (piBeginTicks > 0 ? piBeginTicks : com.renmevik.wmlsjava.System.currentTicks())
				+ (piDelay <= 0 ? Lang.parseInt(WMLBrowser.getVar("PTMR"))
						: piDelay) * 50;
		// Busy wait: the loop does nothing but poll the tick counter until the deadline passes.
		while (lastTimer > com.renmevik.wmlsjava.System.currentTicks()) {
		}
	}

	/**
	 * Verificacion de bloqueo de la venta
	 * 
	 * checkTrxLocked: Numero maximo de transacciones alcanzado
	 * checkStatusTerminal: Terminal inicializada
	 */
	static void verifyTrxBlock(boolean checkTrxLocked,
			boolean checkStatusTerminal) {

		// The checks run in order: the locked batch first, then the terminal status, then the
		// transaction count. Each failing check leaves the script, by Android navigation and abort
		// or by showMsg with status 14, so later checks run only when the earlier ones pass.
		if (WMLBrowser.getVar("WABATCHLOCKED").compareTo("1") == 0) {
			
			if( WMLBrowser.getVar("ISANDROID").compareTo("1") == 0 ){

				Dialogs.show("CIERRE INCOMP.\n\nREALICE CIERRE");
				wait(0, 0);
				WMLBrowser.go("$(P)cierre.wml#confirmCierre");
				Lang.abort("");
			}else{
				// Cierre bloqueado: No avanza mas
				showMsg("CIERRE INCOMP.\n\nREALICE CIERRE", 14);
			}
		}

		// Any WASTATUS other than "7" counts as an uninitialized terminal.
		if (checkStatusTerminal &&
				WMLBrowser.getVar("WASTATUS").compareTo("7") != 0) {
			
			if( WMLBrowser.getVar("ISANDROID").compareTo("1") == 0 ){

				Dialogs.show("\nINICIALIZAR EL TERMINAL");
				wait(0, 0);
				WMLBrowser.go("$(P)sale.wml#enterAmount");
				Lang.abort("");
			}else{
			showMsg("INICIALIZAR EL TERMINAL", 14);
			}
		}
		if (checkTrxLocked) {
			// An empty limit is seeded from PNMAXTRX through the environment before parsing.
			if (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WANumMaxTrans"))){
				WMLBrowser.setEnv("WANumMaxTrans","$(PNMAXTRX)");
			}
			int vNumMaxTrx = Lang.parseInt(WMLBrowser.getVar("WANumMaxTrans"));			
			int rsTrx = RecordStore.openStore("rsTrx", false);
			int vNumTrx;

			if(isvalid(rsTrx)){
				vNumTrx = RecordStore.getNumRecords(rsTrx);
				RecordStore.closeStore(rsTrx);
				// A limit that parses to zero or below, including an unset one, falls back to 250
				// stored transactions.
				if(vNumMaxTrx <= 0)
					vNumMaxTrx = 250;
				if (vNumTrx >= vNumMaxTrx) {
					// Transaccion Lockeada
					WMLBrowser.setEnv("WATRXBLOCKED", 1);
						// The option line puts spaces between the two choices to fill the screen
						// width. With PWSW 20 it is "[1]SI", ten spaces, then "[2]NO", which is 20
						// characters.
						WMLBrowser.setVar("ppOpts", "[1]SI"
								+ com.renmevik.wmlsjava.String.padLeft(" ", " ", Lang.abs(Lang
										.parseInt(WMLBrowser.getVar("PWSW")) - 10))
								+ "[2]NO");
						WMLBrowser.go("$(P)cierre.wml#checkCierre");
						Lang.abort("");
				} else {
					WMLBrowser.setEnv("WATRXBLOCKED", 0);
				}
			} else{
				// A transaction store that will not open counts as not blocked.
				WMLBrowser.setEnv("WATRXBLOCKED", 0);
			}
		}
		
	}

	// Valida si la fecha expirada cumple el estandar
	public static int valExpiDate(String vExpirationDate) {

		// The input is read as MM at offset 0 and YY at offset 3, so one separator character is
		// expected between them. The current year and month are taken from offsets 2 and 4 of the
		// system datetime text. It returns -1 for month 00 or above 12, -2 when the card is
		// earlier than the current year and month, and 0 otherwise.
		String vCardValMM = com.renmevik.wmlsjava.String.subString(vExpirationDate, 0,2);
		String vCardValAA = com.renmevik.wmlsjava.String.subString(vExpirationDate, 3,2);
		String curDate = com.renmevik.wmlsjava.System.datetime();
		String curAA = com.renmevik.wmlsjava.String.subString(curDate, 2, 2);
		String curMM = com.renmevik.wmlsjava.String.subString(curDate, 4, 2);
		
		if (Lang.parseInt(vCardValMM) > 12 || vCardValMM.compareTo("00") == 0){
			// Mes invalido
			return(-1);
		} else { 
			// The comparisons are on two-digit strings, which order correctly only because both
			// sides have exactly two digits.
			if (vCardValAA.compareTo(curAA) < 0 || (vCardValAA.compareTo(curAA) == 0 && 
				vCardValMM.compareTo(curMM) < 0)) {
			// Tarjeta fuera de la fecha de vigencia
			return(-2);
			} else {
			// Tarjeta dentro de la fecha de vigencia
			return(0);
			}
		}
	}

	// Flujo de mensaje de transacciones erroneas
	public static void showMsgErrorTrx(boolean isClearReversa) {

		// Each addMetrica call writes the variable's current value as a record, then clears that
		// variable in the environment.
		addMetrica("M01","VWFFLA"); // Se crea la metrica
		addMetrica("M01","VWFRAM"); // Se crea la metrica

		WMLBrowser.setVar("VWNRS", Lang.parseInt(WMLBrowser.getVar("VWNRS")) + 1);
		addMetrica("M16", "VWNRS");
		addMetrica("M17", "VWNRX"); // Se crea la metrica
		addMetrica("M18", "VWNTX");

		String sR39 = WMLBrowser.getVar("r39");
		// Response codes 00, 09 and 11 skip the error display. Every other code marks the merchant
		// data for update and shows a host message.
		if (sR39.compareTo("00") != 0 && sR39.compareTo("09") != 0
				&& sR39.compareTo("11") != 0) {

			WMLBrowser.setVar("vUpdateComercio", "1");
			
			// Elimina la reversal
			if(isClearReversa) {
				clearReversal();
			}

			// The message source is chosen in order: field 63 as text, then field 61 with "@"
			// turned into line breaks, then host message 87.
			if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("r63"))) {
				String sMsg = ISO.hexToChar(WMLBrowser.getVar("r63"));

				// Definicion del flujo de los extendidos
				if(WMLBrowser.getVar("ISANDROID").compareTo("1") == 0 && WMLBrowser.getVar("EXT").compareTo("")!=0){
					// For an Android extended operation whose text contains "TERM", the pending
					// operation is cleared and the response string is stored for the caller.
					if(com.renmevik.wmlsjava.String.find(sMsg, "TERM") != -1){
						WMLBrowser.setEnv("EXT", "");
						WMLBrowser.setVar("EXTOP", "");
					    WMLBrowser.setEnv("EXTRESPONSE", "EXTRES=01&MRH="+sMsg+"&CRT="+WMLBrowser.getVar("r39"));
					}
				}
				

				// Setting vError makes the following showMsg take its Android rejection branch.
				if(WMLBrowser.getVar("ISANDROID").compareTo("1")==0){
					// Inidica que hubo error
					WMLBrowser.setVar("vError", "1");
				}
				showMsg(sMsg, 14);



			} else if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("r61"))) {
				showMsg(com.renmevik.wmlsjava.String.replace(
					ISO.hexToChar(WMLBrowser.getVar("r61")), "@", "\n"), 14);
			} else {
				showMsgHost("87", 14);
			}
		}
		
		// The chip denial check runs only when no earlier showMsg has ended the script, for
		// example after response codes 00, 09 or 11.
		if (WMLBrowser.getVar("vCardType").compareTo("C") == 0
				&& WMLBrowser.getVar("vFinishChipStatus").compareTo("1") == 0) {
			showMsg("DENEGADA AAC", 14);
		}
		
	}

	// Funcion que resetea y devuelve la variable con el proximo numero
	public static String getNextVar(String nome) {

		// The counter increases by one and wraps from 999999 to 1, then is saved and returned as
		// six digits. For example, "000041" becomes "000042".
		int num = Lang.parseInt(WMLBrowser.getVar(nome));
		num = num == 999999 ? 1 : num + 1;
		String str = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(num), "0", 6);
		WMLBrowser.setVar(nome,str);
		return str;
	}

	static void saveAdvice() {

		// The advice is built as ISO fields held in browser variables. vSendFields lists the
		// fields saved with the record, and vMandatoryFields lists the required ones. The record
		// is appended to "rsadvice" together with both lists.
		Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"]"+" ADVICE=[save start]");

		WMLBrowser
				.setVar("vSendFields",
						"f0;f2;f3;f4;f11;f14;f22;f24;f25;f41;f42;f49;f55;f60;f62");
		WMLBrowser
				.setVar("vMandatoryFields","f0;f3;f4;f11;f12;f13;f24;f37;f39;f41;f42;f49");

		WMLBrowser.setVar("f0", "0120");

		// Formateo de PAN
		String sPAN = cryptPAN(WMLBrowser.getVar("vCardNumber"));

		// cryptPAN pads an odd-length PAN with F, so a "#" prefix marks that case. For example, a
		// 15-digit PAN gets "#" plus the encrypted 16 hex characters.
		WMLBrowser.setVar("f2", ((com.renmevik.wmlsjava.String.length(WMLBrowser
                .getVar("vCardNumber")) % 2) == 1) ? "#"+sPAN : sPAN);

		WMLBrowser.setVar("f3", "140000");
		WMLBrowser.setVar("f4", getImporte());
		// Each advice consumes a new system trace number.
		WMLBrowser.setVar("f11",getNextVar("WASystemTraceNumber"));
		WMLBrowser.setVar("f14", "$(vCardValAA)$(vCardValMM)");
		WMLBrowser.setVar("f22", "$(vPOSEntryMode)");
		WMLBrowser.setVar("f24", "$(WATerminalNII)");
		WMLBrowser.setVar("f25", "00");
		WMLBrowser.setVar("f41", "$(WATerminalID)");
		WMLBrowser.setVar("f42", "$(WAComercio)");
		WMLBrowser.setVar("f49", "$(vCurrency)");

		// FIELD 55
		WMLBrowser.setVar("f55", formatField55());

		// FIELD 60
		WMLBrowser.setVar("f60", "$(WAVerSoftware)");

		// FIELD 62
		formatSubField("62", "23", WMLBrowser.getVar("WASERLNO"), false);// SERIE
																			// TERM
		formatSubField("62", "26", WMLBrowser.getVar("PPVERSION"), false);// VERSION
																			// PRINER
																			// DRIVER

		int iRS = RecordStore.openStore("rsadvice", true);

		if (isvalid(iRS)) {
			RecordStore.addRecordFromVars(iRS, WMLBrowser.getVar("vSendFields")
					+ ";vSendFields;vMandatoryFields");
			RecordStore.closeStore(iRS);
		}

		Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"]"+" ADVICE=[save finish]");

	}

	static String getImporte() {
		// Purchase, cash and tip amounts are summed, then formatted with two decimals, stripped of
		// the point and zero-padded to 12. For example, 12.5 + 0 + 1 gives "000000001350".
		double fAmount = com.renmevik.wmlsjava.Float.toFloat(WMLBrowser.getVar("vAmount"))
				+ com.renmevik.wmlsjava.Float.toFloat(WMLBrowser.getVar("vAmountCash"))
				+ com.renmevik.wmlsjava.Float.toFloat(WMLBrowser.getVar("vTipAmount"));
		return com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.replace(com.renmevik.wmlsjava.String.format("%.2f", fAmount), ".", ""), "0", 12);
	}

	/**
	 * String cryptPAN(String)
	 * 
	 * Entra String pan
	 * 
	 * Sale String crypt_pan criptografiado
	 */
	static String cryptPAN(String pan) {
		// Spaces are removed and an odd length gets a trailing F, because encryptBufferMK_CFB
		// rejects odd-length input.
		String pan2 = "";

		pan2 = com.renmevik.wmlsjava.String.replace(pan, " ", "");
		if (com.renmevik.wmlsjava.String.length(pan2) % 2 != 0) {
			pan2 = pan2 + 'F';
		}

		return cryptField(pan2);
	}

	/**
	 * String cryptField35(String)
	 * 
	 * Entra String field35 criptografiado sin terminar en 'F'
	 * 
	 * Sale String crypt_fie35 criptografiado
	 */
	static String cryptField35(String field35) {
		// The track separator "=" becomes "D", and odd lengths are padded with F before
		// encryption.
		String value = com.renmevik.wmlsjava.String.replace(field35, "=", "D");
		if (com.renmevik.wmlsjava.String.length(value) % 2 != 0)
			value = value + 'F';

		return cryptField(value);
	}

	static String cryptField61(String field61) {
		return cryptField(field61);
	}

	/**
	 * Uses the working key from WALlaveTrabajoPAN, the key slot from PKEYSLOT and an all-zero
	 * 16-character IV. The ciphertext is read back from fieldCrypt, the variable
	 * encryptBufferMK_CFB writes. A nonzero result shows an encryption error with status 14, which
	 * beeps, waits and leaves for idle.
	 */
	static String cryptField(String pData) {
		String vKey = WMLBrowser.getVar("WALlaveTrabajoPAN");
		String keySlot = WMLBrowser.getVar("PKEYSLOT");
		String shift = "0000000000000000";
		int result = encryptBufferMK_CFB("fieldCrypt", keySlot, vKey, pData, shift);
		if (result != 0) {
			Console.printLn("result =" + com.renmevik.wmlsjava.String.toString(result));
			showMsg("ERROR DE ENCRIPCION", 14);
		}
		String fieldC = WMLBrowser.getVar("fieldCrypt");
		Console.printLn("fieldCrypt =" + fieldC);
		Console.printLn("result =" + com.renmevik.wmlsjava.String.toString(result));
		return fieldC;
	}

	/**
	 * Runs a byte-wise cipher feedback over hex text. Each two-character byte of strMessage is
	 * XORed with the first byte that the PIN pad returns for the current shift register. A message
	 * of 2n hex characters therefore needs n PIN pad calls. The result stays hex of the same
	 * length.
	 */
	public static int encryptBufferMK_CFB(String strName, String strKeyIndex,
			String strWorkingKey, String strMessage, String iv) {
		String cryptByte;
		String cipherText;

		int nBlocks;
		String plaintext;

		String cryptData;
		String shiftRegister;

		String cryptDataBlock;

		int len;
		int i;
		int result;
		String s;

		s = strWorkingKey;

		len = com.renmevik.wmlsjava.String.length(strMessage);
		// Odd-length input returns -1 before the PIN pad is touched and before strName is written.
		if ((len % 2) != 0x00)
			return -1;

		plaintext = strMessage;

		// Open the PIN pad unless its application version is 14.5
		if (PINPad.PP_OK == PINPad.getInfo("00")
				&& com.renmevik.wmlsjava.String.subString(WMLBrowser.getVar("PPAppVer"), 0, 4)
						.compareTo("14.5") != 0) {
			PINPad.open();
		}

		cryptData = "";
		nBlocks = len / 2;

		Console.printLn("keyIndex: " + strKeyIndex);
		Console.printLn("iv: " + iv);

		// Initialize shift register with IV
		shiftRegister = iv;

		Console.printLn("========== Segment #1 ==========");
		Console.printLn("Input Block: " + shiftRegister);
		result = PINPad.encryptBuffer("vCrypt", strKeyIndex, strWorkingKey,
				shiftRegister);
		if (result != 0x00)
			return result;

		cryptDataBlock = WMLBrowser.getVar("vCrypt");

		// Only the first byte (two hex chars) of each encrypted block is used for the XOR.
		cryptByte = com.renmevik.wmlsjava.String.subString(cryptDataBlock, 0, 2);
		cipherText = Crypto.xor(com.renmevik.wmlsjava.String.subString(plaintext, 0, 2), cryptByte);
		Console.printLn("Ciphertext =" + cipherText);

		cryptData = cipherText;

		for (i = 1; i < nBlocks; i++) {

			Console.printLn("========== Segment #" + com.renmevik.wmlsjava.String.toString(i + 1)
					+ " ==========");

			// Shift the shift register block.
			shiftRegister = shiftRegister + cipherText;

			// The register drops its oldest byte after the new ciphertext byte is appended, so it
			// keeps its length. With a 16-character IV, 16 + 2 characters become the last 16.
			shiftRegister = com.renmevik.wmlsjava.String.subString(shiftRegister, 2,
					com.renmevik.wmlsjava.String.length(shiftRegister) - 2);

			Console.printLn("Input Block: " + shiftRegister);

			result = PINPad.encryptBuffer("vCrypt", strKeyIndex, s,
					shiftRegister);
			Console.printLn("ret=" + com.renmevik.wmlsjava.String.toString(result));
			// On a PIN pad error the loop stops, the bytes produced so far are still stored under
			// strName, and the nonzero code is returned.
			if (result != 0x00)
				break;

			cryptDataBlock = WMLBrowser.getVar("vCrypt");

			cryptByte = com.renmevik.wmlsjava.String.subString(cryptDataBlock, 0, 2);
			cipherText = Crypto.xor(com.renmevik.wmlsjava.String.subString(plaintext, i * 2, 2), cryptByte);
			Console.printLn("Ciphertext =" + cipherText);

			// Append cryptedData with ciphertext
			cryptData = cryptData + cipherText;
			s = strWorkingKey;

		}

		Console.printLn("Final cryptData=" + cryptData);

		// Send the final result (cryptedData) to the script as an array of
		// chars. Remember, we have been using ASCII 'Hex' values
		// rather then binary.
		WMLBrowser.setVar(strName, cryptData);

		return result;
	}

	static void addMetrica(String psMetrica, String psEstatistica) {
		// Appends one "metric;value" record, opening the store with the flag set to true. The
		// variable is cleared only when the store opened, so a failed open keeps the value.
		int iRS = RecordStore.openStore("rsMetricas", true);
		if (isvalid(iRS)) {
			RecordStore.addRecord(iRS,psMetrica + ";"
					+ WMLBrowser.getVar(psEstatistica));
			WMLBrowser.setEnv(psEstatistica, "");
			RecordStore.closeStore(iRS);
		}
	}

	public static void clearReversal() {
		// Reversa guardada (trassa no fue realizada en el host)
		if (!isvalid(RecordStore.deleteStore("rsRev"))) {
			showMsgDb(11, "", 14);
		}
		WMLBrowser.setEnv("WAReversalID", "");
		WMLBrowser.setEnv("VWALURL4", "");
		WMLBrowser.setEnv("VWENAL4", "0");
	}

	public static String formatField55() {
		String f55 = "";
		// Only chip cards ("C") get field 55, and other cards return "". The result is the TLV of
		// 9F34 followed by the PIN pad tag data in PPTags.
		if (WMLBrowser.getVar("vCardType").compareTo("C") == 0) {

			// Armado de campo 55 (TAGS)

			// -- '9F1E': Serie del terminal
			String sIFDSerialNumber = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.subString(WMLBrowser.getVar("WASERLNO"), 7, 8), "0", 8);
			WMLBrowser.setVar("9F1E", sIFDSerialNumber);

			// -- '5F34': ID de chip 
			if (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("5F34"))) {
				WMLBrowser.setVar("5F34", "00");
			}

			//Los Android, si no tienen esta tag, toman el valor 3F0000
			if (WMLBrowser.getVar("ISANDROID").compareTo("1") == 0) {
				// On Android an empty or "000" value falls back to "3F0000".
				if (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("9F34"))
						|| WMLBrowser.getVar("9F34").compareTo("000") == 0) {
					WMLBrowser.setVar("9F34", "3F0000");
				}
			} else {	//Los no Android, pueden obtener la capabilities de PINPAD
				// -- '9F34': Capabilities de la terminal V/I
				PINPad.getParameter("029F34");
				// The PIN pad parameter is read only when 9F34 is still empty. Six characters from
				// offset 6 of the response are used, and an empty or "000" response falls back to
				// "3F0000".
				if (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("9F34"))) {
					if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("PPGetParameterData")) &&
							WMLBrowser.getVar("PPGetParameterData").compareTo("000") != 0) {
						WMLBrowser.setVar("9F34", //Solo lo que nos importa del get parameter 029F34
								com.renmevik.wmlsjava.String.subString(WMLBrowser.getVar(
										"PPGetParameterData"), 6, 6));
					} else {
						// Valor por defecto "3F0000"
						WMLBrowser.setVar("9F34", "3F0000");
					}

				}
			}
			// -- Armado final TAG 55
			f55 = tlv("9F34") + WMLBrowser.getVar("PPTags");
		}
		return f55;
	}

	static String tlv(String psVar) {

		// The length is in bytes (hex characters / 2), and only the last two hex digits of its hex
		// form are kept. For example, "3F0000" gives "9F34" + "03" + "3F0000".
		String sTamHexa = ISO.intToHex(com.renmevik.wmlsjava.String.length(WMLBrowser.getVar(psVar)) / 2, true);
		return psVar + com.renmevik.wmlsjava.String.subString(sTamHexa, com.renmevik.wmlsjava.String.length(sTamHexa) - 2, 2048) + WMLBrowser.getVar(psVar);
	}

	static String formatSubField(String fieldNum, String pSubfieldNum,
			String pSubFieldValue, boolean clearField) {

		String fieldReturn = "";

		// Subfields 1, 3, 5, 6, 7, 9, 20, 22 and 25 are space-padded on the right to a fixed
		// width. Subfield 23 uses the serial, 26 prefixes model and configuration, and other
		// numbers pass the value unchanged.
		int fNum = Lang.parseInt(pSubfieldNum);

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
			fieldReturn = com.renmevik.wmlsjava.String.padRight(pSubFieldValue, " ", 45);

		} else if (fNum == 20) {
			fieldReturn = com.renmevik.wmlsjava.String.padRight(pSubFieldValue, " ", 7);

		} else if (fNum == 22) {
			fieldReturn = com.renmevik.wmlsjava.String.padRight(pSubFieldValue, " ", 4);

		} else if (fNum == 23) {
			// AUTO SELLO DE NACION
			if (com.renmevik.wmlsjava.String.isEmpty(pSubFieldValue)) {
				// Serie del terminal
				WMLBrowser.setEnv("WASERLNO", getSerie());
			}
			fieldReturn = com.renmevik.wmlsjava.String.padRight(WMLBrowser.getVar("WASERLNO"), " ",
					24);

		}

		else if (fNum == 25) {
			// AUTO SELLO DE NACION
			fieldReturn = com.renmevik.wmlsjava.String.padRight(pSubFieldValue, " ", 1);

		}

		else if (fNum == 26) {
			// AUTO SELLO DE NACION

			fieldReturn = WMLBrowser.getVar("MM") // MODELO
					+ WMLBrowser.getVar("CCCC") // CDO. CONFIGURACION

					+ pSubFieldValue;// VERSION DRIVER IMPRESORA
		} else {
			fieldReturn = pSubFieldValue;
		}

		// The subfield is hex-encoded, prefixed with the hex of its two-digit number, then with a
		// four-digit decimal byte count. For example, subfield 23 with 24 padded characters counts
		// 26 bytes, giving "0026".
		fieldReturn = ISO.charToHex(fieldReturn);

		fieldReturn = ISO.charToHex(com.renmevik.wmlsjava.String.padLeft(pSubfieldNum, "0", 2))
				+ fieldReturn;

		fieldReturn = com.renmevik.wmlsjava.String.padLeft((com.renmevik.wmlsjava.String.length(fieldReturn) / 2), "0", 4)
				+ fieldReturn;

		// Without clearField the subfield is appended to the current f-field, so repeated calls
		// build up a multi-subfield value.
		if (!clearField) {
			fieldReturn = WMLBrowser.getVar("f" + fieldNum) + fieldReturn;
		}
		WMLBrowser.setVar("f" + fieldNum,fieldReturn);
		return fieldReturn;

	}

	public static String getNext(String nome,int vPadLeft) {

		String n = "";
		// n becomes vPadLeft nines, the wrap point. With vPadLeft 3, "999" becomes "001" and "041"
		// becomes "042". The value is saved to the environment and flags the merchant data for
		// update.
		n = com.renmevik.wmlsjava.String.padLeft(n, "9", vPadLeft);
		
		int num = Lang.parseInt(WMLBrowser.getVar(nome));
		num = num == Lang.parseInt(n )? 1 : num + 1;
		String str = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(num), "0", vPadLeft);
		WMLBrowser.setEnv(nome,str);
		WMLBrowser.setVar("vUpdateComercio", "1");
		return str;
	}

	// Devuelve el numero de referencia actual (minimo 1) con 4 digitos
	public static String getTicket() {

		// Values below 1, including an empty variable, become "0001". The normalized value is
		// written back.
		int num = Lang.parseInt(WMLBrowser.getVar("WAReferencia"));
		num = num >= 1 ? num : 1;
		String str = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(num), "0", 4);
		WMLBrowser.setEnv("WAReferencia",str);
		return str;
	}

	// Devuelve el lote actual con 3 digitos
	public static String getLote() {

		// The batch number is normalized to three digits and written back. For example, "7"
		// becomes "007".
		String str = com.renmevik.wmlsjava.String.padLeft(
				com.renmevik.wmlsjava.String.toString(Lang.parseInt(WMLBrowser.getVar("WALote"))),
				"0", 3);
		WMLBrowser.setEnv("WALote",str);
		return str;
	}

	
	// Devuelve la serie de la terminal
	public static String getSerie() {

		// Keeps only the digit characters of SERLNO and returns the last eight of them.
		String str = WMLBrowser.getVar("SERLNO");
		int num = com.renmevik.wmlsjava.String.length(str);
		String ret = "";
		for (int index = 0; index < num; index++) {
			if (com.renmevik.wmlsjava.String.isNumeric(com.renmevik.wmlsjava.String.charAt(str, index)))
				ret = ret + com.renmevik.wmlsjava.String.charAt(str, index);
		}

		str = ret;
		return (com.renmevik.wmlsjava.String.subString(str, com.renmevik.wmlsjava.String.length(str) - 8, 8));
	}

	// Formatea el valor con punto decimal segun el exponente y separadores
	// de miles
	public static String mascaraComExpoente(int iExpoente, String sValor) {
		// Leading zeros and points are removed, then zeros are prepended until there are more
		// digits than decimals. The decimal point is placed, and commas are added every three
		// digits of the integer part. For example, exponent 2 with "000123456" gives "1234.56",
		// then "1,234.56".
		int iTamanhoValor;
		int i = 0;
		int iExpoente2 = iExpoente;
		String sValor2;

		sValor2 = com.renmevik.wmlsjava.String.replace(formatImporte(sValor), ".", "");

		int iTamValor = com.renmevik.wmlsjava.String.length(sValor2);

		while (com.renmevik.wmlsjava.String.length(sValor2) <= (iExpoente2) && (iExpoente2 > 0)) {
			sValor2 = "0" + sValor2;
		}

		iTamanhoValor = com.renmevik.wmlsjava.String.length(sValor2);

		if (iExpoente2 > 0) {
			sValor2 = insereChar(sValor2, iTamanhoValor - iExpoente2, ".");
		}

		iTamanhoValor = iTamanhoValor - iExpoente2;
		i = iTamanhoValor;
		while (i - 3 > 0) {
			sValor2 = insereChar(sValor2, i - 3, ",");
			i = i - 3;
		}
		return sValor2;
	}

	// Funcion que inserta lo que se desea en determinado punto de un String
	static String insereChar(String sString, int iPos, String sObjetoInserido) {

		// Returns sString with the insert placed before position iPos. The tail length iTamanho -
		// iPos + 1 reaches past the end, so the whole remainder is kept.
		String sTabelaDescartar;
		int iTamanho = com.renmevik.wmlsjava.String.length(sString);
		sTabelaDescartar = com.renmevik.wmlsjava.String.subString(sString, 0, iPos)
				+ sObjetoInserido
				+ com.renmevik.wmlsjava.String.subString(sString, iPos, iTamanho - iPos + 1);
		return sTabelaDescartar;

	}

	public static String cortaZeros(double rNum) {

		// Drops everything from the first "." of the number's text. For example, 12.75 gives "12",
		// with no rounding.
		String s_number = com.renmevik.wmlsjava.String.toString(rNum);
		return com.renmevik.wmlsjava.String.elementAt(s_number, 0, ".");

	}

	static String formatImporte(String pValue) {

		// Strips leading "0" characters only, so "000120" gives "120" and an all-zero value gives
		// "".
		int iTam = com.renmevik.wmlsjava.String.length(pValue);
		int iPos = 0;

		for (int index = 0; index < iTam; index++) {
			if ((com.renmevik.wmlsjava.String.charAt(pValue, index)).compareTo("0") == 0)
				iPos++;
			else
				break;
		}
		return com.renmevik.wmlsjava.String.subString(pValue, iPos, iTam);
	}

	/**
	 * Builds a display mask with two decimals and escaped "," and "." separators, sized to
	 * WANumDigitos. Up to 3 digits it stays "N\.NN". With 6 digits the loop adds three N and one
	 * separator, giving "N\,NNN\.NN".
	 */
	static String formatNumDig() {

		int i = 0;

		int iLeng = 0;
		int inumDig = Lang.parseInt(WMLBrowser.getVar("WANumDigitos"));

		String sformat = "N\\.NN";
		iLeng = com.renmevik.wmlsjava.String.length(sformat);
		if (inumDig > 3) {
			for (i = 0; i < (inumDig - 2); i++) {

				if ((i % 3 == 0) && (i > 0)) {
					sformat = "\\," + sformat;
					iLeng += 2;
				}
				// Padding to iLeng adds one "N" per pass after the first, because iLeng starts at
				// the mask length and grows by one each pass.
				sformat = com.renmevik.wmlsjava.String.padLeft(sformat, "N", iLeng);
				iLeng++;
			}
		}
		return sformat;
	}

	public static void start() {

		//AUTORIZACION
		String isPreAutoriz = com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAIsPreAutoriz")) ? "1" : WMLBrowser.getVar("WAIsPreAutoriz");

		WMLBrowser.setVar("vSaleTitle1", "PREAUTORIZACION");

		if (isPreAutoriz.compareTo("0") == 0 || WMLBrowser.getVar("WT01TipoSoftware").compareTo("1") == 0) {
			showMsgDb(40, "", 14);
		}

		verifyTrxBlock(true, true);

		String sEvent = WMLBrowser.getVar("userevent");	
		
		// Without a swiped or chip card the option menu is shown. With a card, debit cards get
		// "SOLO CREDITO" and the card event is passed to card validation as transaction type 15.
		if (sEvent.compareTo("magnetic") != 0 && sEvent.compareTo("smart") != 0) {

			WMLBrowser.go("$(P)sale.wml#enterAuthOption");

		} else {

			if (WMLBrowser.getVar("vCardOperation").compareTo("D") == 0)
				showMsg("SOLO CREDITO", 14);

			WMLBrowser.setVar("vIdlCardInpt", "1");
			WMLBrowser.setVar("vTipoTrx", "15");
			WMLBrowser.go("$(P)validateCard.wsc#cardEvent('" + sEvent
						+ "',' ')");
		}

		Lang.abort("");
	}

	public static void afterAuthOpt() {

		String sEvent = WMLBrowser.getVar("userevent");
		String sKey = WMLBrowser.getVar("userkey");

		// Only key events, whose name starts with "k", are handled, and anything else redisplays
		// the option menu. Escape ("1b") goes idle. Option 1 is preauthorization (type 15) and
		// goes to currency entry. Options 2 and 3 are extension (16) and confirmation (17). Both
		// set entry mode "001" and a 16-character PAN, then ask for the unique ID.
		if (com.renmevik.wmlsjava.String.charAt(sEvent, 0).compareTo("k") != 0) {
			WMLBrowser.go("$(P)sale.wml#enterAuthOption");
		} else {
			if (sKey.compareTo("1b") == 0) {
				WMLBrowser.go("$(PUIDLE)");
			} else if (sKey.compareTo("1") == 0 || sKey.compareTo("2") == 0
					|| sKey.compareTo("3") == 0) {
				WMLBrowser.setVar("vAuthOpt", sKey);
				if (WMLBrowser.getVar("vAuthOpt").compareTo("1") == 0) {
					WMLBrowser.setVar("vSaleTitle1", "PREAUTORIZACION");
					WMLBrowser.setVar("vAuthTitle1", "PREAUTORIZACION");
					WMLBrowser.setVar("vTitleDesInsCard", "PREAUTORIZACION");
					WMLBrowser.setVar("vTitle", "PREAUTORIZACION");
					WMLBrowser.setVar("vTipoTrx", "15");
					WMLBrowser.go("$(P)sale.wsc#goEnterCurrency");
				} else if (WMLBrowser.getVar("vAuthOpt").compareTo("2") == 0) {
					WMLBrowser.setVar("vSaleTitle1", "AMPLIACION");
					WMLBrowser.setVar("vTitle", "AMPLIACION");
					WMLBrowser.setVar("vAuthTitle1", "AMPLIACION");
					WMLBrowser.setVar("vPOSEntryMode", "001");
					WMLBrowser.setVar("vTipoTrx", "16");
					WMLBrowser.setVar("vPANSz", "16");
					WMLBrowser.go("$(P)sale.wml#enterUniqueID");
				} else if (WMLBrowser.getVar("vAuthOpt").compareTo("3") == 0) {
					WMLBrowser.setVar("vSaleTitle1", "CONFIRMACION");
					WMLBrowser.setVar("vTitle", "CONFIRMACION");
					WMLBrowser.setVar("vAuthTitle1", "CONFIRMACION");
					WMLBrowser.setVar("vPOSEntryMode", "001");

					WMLBrowser.setVar("vTipoTrx", "17");
					WMLBrowser.setVar("vPANSz", "16");
					WMLBrowser.go("$(P)sale.wml#enterUniqueID");
				}
			} else {
				WMLBrowser.go("$(P)sale.wml#enterAuthOption");
			}
		}

		Lang.abort("");

	}

}
