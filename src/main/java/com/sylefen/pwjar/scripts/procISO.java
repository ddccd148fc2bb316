/*
 * Turns a host reply into a finished sale, authorization or DCC step on a card terminal, working
 * through named browser variables, environment values set with WMLBrowser, and RecordStore tables.
 * The entry points start, startAuth and procDCC do the main work. They read response fields such
 * as r2, r37–r63, unpack field 62 subfields, finish EMV chip processing on the PIN pad, show host
 * or local messages, advance the ticket counter and save the transaction before sending the
 * browser to the next page. Helpers build ISO fields for later reversal, advice or confirmation
 * messages: the PAN, encrypted byte by byte in CFB mode through the PIN pad, field 55 TLV data and
 * field 62 subfields. Messages with status bit 4 and failed integrity checks navigate away and
 * then call Lang.abort, so code after such a call is reached when the condition did not trigger.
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

public class procISO extends Wmls2Java { 
	
	/**
	 * Clears both temporary stores, then writes one record of all getTrxVars variables to
	 * rsTrxTemp and a copy to rsTrxTempAux, so each store holds only the latest transaction. The
	 * new record id is kept in the WATrxTempID environment value.
	 */
	public static void saveTrxTemp() {
		int iRs = 0;
		int iRecordId = 0;
	
		limpaRsTrxTemp();

		iRs = RecordStore.openStore("rsTrxTemp", true);
		// A failed open shows message 35 with "TRX" in place of XX. Status 15 sets bits 1, 2, 4
		// and 8, so the text is kept in vLastMsg, the terminal beeps and waits, and then it goes
		// to $(PUIDLE) and calls Lang.abort.
		if (!isvalid(iRs))
			showMsgDb(35, "TRX", 15);

		iRecordId = RecordStore.addRecordFromVars(iRs, getTrxVars());

		// The store is closed before the message because the status-15 message leaves through
		// Lang.abort.
		if (!isvalid(iRecordId)) {
			RecordStore.closeStore(iRs);
			showMsgDb(35, "TRX", 15);
		}

		WMLBrowser.setEnv("WATrxTempID", iRecordId); // Nome persistente

		RecordStore.closeStore(iRs);
		
		/*** Nova tabela auxiliar ***/

		iRs = RecordStore.openStore("rsTrxTempAux", true);
		RecordStore.addRecordFromVars(iRs, getTrxVars());
		RecordStore.closeStore(iRs);
	}

	/**
	 * Deletes both temporary stores; saveTrxTemp calls it first so a new record does not sit
	 * beside an older one.
	 */
	static void limpaRsTrxTemp() {
		RecordStore.deleteStore("rsTrxTemp");
		RecordStore.deleteStore("rsTrxTempAux");
	}

	/**
	 * Marks the transaction in WASTATUSTRX as 2 while saving and 3 when done, and saves the
	 * temporary records. It adds the DCC record when vf62s24 is not empty, and hangs up when PWRLS
	 * is "0".
	 */
	static void saveTrx() {
		/*** Salva na rsTrxTemp ***/
		WMLBrowser.setEnv("WASTATUSTRX","2");
		WMLBrowser.setVar("vVia", "1");

		WMLBrowser.setVar("vStatusTrx", "0");

		saveTrxTemp();

		/*** Inicio DCC ***/
		if (WMLBrowser.getVar("vf62s24").compareTo("") != 0) {
			saveTrxDCC();
		}
		/*** Fim DCC ***/

		WMLBrowser.setEnv("WASTATUSTRX","3"); // TRX finalizada
		
		if (WMLBrowser.getVar("PWRLS").compareTo("0") == 0) {
			WMLBrowser.hangUp(); // Encerra tela de ligando
		}
	}

	/*** Inicio DCC ***/
	static void saveTrxDCC() {
		// Appends one record with the merchant, the sent reference and vf62s24 to rsTrxDCC;
		// nothing is written if the store cannot be opened.
		int iRS = 0;
		String sVars = "";

		iRS = RecordStore.openStore("rsTrxDCC",true);
		Console.printLn(	"(DEBUG) RELEASE=["+ WMLBrowser.getVar("PWMAMVERSION")+ "] DCC=[save]");

		if (isvalid(iRS)) {
			Console.printLn(	"(DEBUG) RELEASE=["+ WMLBrowser.getVar("PWMAMVERSION")+ "] WAReferenciaSend=["+ WMLBrowser.getVar("WAReferenciaSend")+ "]");
			
			sVars = "WAComercio;WAReferenciaSend;vf62s24";

			RecordStore.addRecordFromVars(iRS, sVars);
			RecordStore.closeStore(iRS);
		}
	}
	/*** Fim DCC ***/

	static String getTrxVars() {
		// Semicolon-separated variable names that RecordStore.addRecordFromVars reads, in this
		// order, when saving a transaction, so changing the list changes what each saved record
		// contains.
		return "WAComercio;WAReferenciaSend;r37;r38;vShare;vNumCuotas;daysDiffShare;vTipoServ;vStatusTrx;vStatusTip;vTipoTrx;vCurrencySimbol;f3;f4;r11;r12;r13;f14;"+ "f22;f24;f25;f41;f42;f48;f49;f54;f55;f60;f63;vEmpFuncCampos;vAppLabel;vARQC;vAID;vCardNumber;"+"vCard4Digits;vExpiration;vCardIssuer;vCardType;vAmount;vTipAmount;vAmountCash;vCurrencySimbol;"+"f0;f2;f11;r62s01;r62s03;r62s05;r62s07;r63;vWALoteTCC;vNumWaiter;vDI;vDI_1;vDI_2;vDI_3;"+"vCPIN;vCPINOff;vCardOperation;vCardName;vGoOffline;vGoOfflineStatus;vListaPreAuth;r2;r14;vTipoTrxOri;"+"r48;vTip;vServicio;vTServSes;vSesion;vModoCapt;vFIRMA;vPANSz;vFlujoDCC;vCurrencyCod;vHasPgRap;vBin;vMarca";
	}

	/**
	 * Advances a zero-padded counter held in the variable nome and writes it back as an
	 * environment value; the maximum is vPadLeft nines, after which it wraps to 1. With vPadLeft
	 * 4, "0041" becomes "0042" and "9999" becomes "0001". It also sets vUpdateComercio to "1".
	 */
	public static String getNext(String nome, int vPadLeft) {
		int num;
		String str = "", n = "";
		n = com.renmevik.wmlsjava.String.padLeft("", "9", vPadLeft);
		num = Lang.parseInt(WMLBrowser.getVar(nome));
		num = (num == Lang.parseInt(n) ? 1 : num + 1);
		str = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(num), "0", vPadLeft);
		WMLBrowser.setEnv(nome, str);
		WMLBrowser.setVar("vUpdateComercio", "1");
		return str;
	}

	/**
	 * Returns the current ticket number from WAReferencia without advancing it, padded to 4 digits
	 * and written back. A value below 1 becomes 1, so "0" yields "0001". Callers pair it with
	 * getNext("WAReferencia", 4) to move on to the next ticket.
	 */
	public static String getTicket() {
		int num;
		String str = "";
		num = Lang.parseInt(WMLBrowser.getVar("WAReferencia"));
		num = (num < 1 ? 1 : num);
		str = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(num), "0", 4);
		WMLBrowser.setEnv("WAReferencia", str);
		return str;
	}

	/**
	 * Re-pads WALote to 3 digits and stores it back, so "7" becomes "007".
	 */
	public static String getLote() {
		String str = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(Lang.parseInt(WMLBrowser
				.getVar("WALote"))), "0", 3);
		WMLBrowser.setEnv("WALote", str);
		return str;
	}

	/**
	 * Keeps only the digits of SERLNO and returns the last 8 of them; "AB-123456789" gives the
	 * digits "123456789" and returns "23456789".
	 */
	public static String getSerie() {
		String str = WMLBrowser.getVar("SERLNO"), ret = "";
		int num = com.renmevik.wmlsjava.String.length(str);
		for (int index = 0; index < num; index++) {
			if (com.renmevik.wmlsjava.String.isNumeric(com.renmevik.wmlsjava.String.charAt(str, index)))
				ret = ret + com.renmevik.wmlsjava.String.charAt(str, index);
		}
		str = ret;
		return com.renmevik.wmlsjava.String.subString(str, com.renmevik.wmlsjava.String.length(str) - 8, 8);
	}

	/**
	 * Runs only for chip cards (vCardType "C"). finishChip sets vFinishChipStatus; when it is "1",
	 * a 0400 message with processing code 120000 is stored in rsEmvP and the stored reversal is
	 * cleared.
	 */
	static void saveEmvP() {
		if (WMLBrowser.getVar("vCardType").compareTo("C") == 0) {
			Console.printLn("===saveEmvP step 1 ===\n\n");
			finishChip();
			Console.printLn("===saveEmvP step 2 ===\n\n");
			if (WMLBrowser.getVar("vFinishChipStatus").compareTo("1") == 0) {
				Console.printLn("===saveEmvP step 3 ===\n\n");

				Console.printLn("Salvando mensagem de confirmacao negativa EMV");
				saveEmvPN("0400", "120000");
				
				Console.printLn("CLEAR REVERSAL");
				clearReversal();
			}
			Console.printLn("EMV SALVO");
		}
	}

	/**
	 * Builds an EMV message from the current transaction, stores it in rsEmvP and keeps the record
	 * id in WAEMVP. The ISO field variables are shared with the normal request, so the fields it
	 * overwrites are first copied to names ending in tmp and restored from them at the end.
	 */
	static void saveEmvPN(String transCode, String procCode) {
		String sF2Even;

		WMLBrowser.setVar("f0tmp", WMLBrowser.getVar("f0"));
		WMLBrowser.setVar("f3tmp", WMLBrowser.getVar("f3"));
		WMLBrowser.setVar("f4tmp", WMLBrowser.getVar("f4"));
		WMLBrowser.setVar("f11tmp", WMLBrowser.getVar("f11"));
		WMLBrowser.setVar("f22tmp", WMLBrowser.getVar("f22"));
		WMLBrowser.setVar("f24tmp", WMLBrowser.getVar("f24"));
		WMLBrowser.setVar("f25tmp", WMLBrowser.getVar("f25"));
		WMLBrowser.setVar("f38tmp", WMLBrowser.getVar("f38"));
		WMLBrowser.setVar("f41tmp", WMLBrowser.getVar("f41"));
		WMLBrowser.setVar("f42tmp", WMLBrowser.getVar("f42"));
		WMLBrowser.setVar("f48tmp", WMLBrowser.getVar("f48"));
		WMLBrowser.setVar("f49tmp", WMLBrowser.getVar("f49"));
		WMLBrowser.setVar("f55tmp", WMLBrowser.getVar("f55"));
		WMLBrowser.setVar("f60tmp", WMLBrowser.getVar("f60"));
		// transCode and procCode set the message type and processing code, e.g. 0400/120000 from
		// saveEmvP and 0120/130000 from saveOffline.
		WMLBrowser.setVar("f0", transCode);
		WMLBrowser.setVar("f3", procCode);

		double vValue = com.renmevik.wmlsjava.Float.toFloat(WMLBrowser.getVar("vAmount"));
		com.renmevik.wmlsjava.String.replace(com.renmevik.wmlsjava.String.toString(vValue), ".", "");

		// For an odd-length PAN, cryptPAN pads with F and f2 gets a leading "#". A 15-digit PAN
		// becomes 16 hex digits, 8 encrypted bytes, and f2 = "#" plus the cipher text. vIsF2Even
		// records the same parity ("0" for odd) so the stored record carries it.
		final String sPAN = cryptPAN(WMLBrowser.getVar("vCardNumber"));

		WMLBrowser.setVar("f2",
				com.renmevik.wmlsjava.String.length(WMLBrowser.getVar("vCardNumber")) % 2 == 1 ? "#"
						+ sPAN : sPAN);

		// These store the literal reference text, such as "$(f4)", rather than the current value
		// of the variable.
		WMLBrowser.setVar("f4", "$(f4)");	
		WMLBrowser.setVar("f11", "$(f11)");	
	
		WMLBrowser.setVar("f14", "$(vCardValAA)$(vCardValMM)");
		WMLBrowser.setVar("f22", WMLBrowser.getVar("vPOSEntryMode"));
		WMLBrowser.setVar("f24", "$(WATerminalNII)");
		WMLBrowser.setVar("f25", "00");
		WMLBrowser.setVar("f38", "$(r38)");
		WMLBrowser.setVar("f41", "$(WATerminalID)");
		WMLBrowser.setVar("f42", "$(WAComercio)");
		
		WMLBrowser.setVar("f49", "$(vCurrency)");
		// formatField55 returns "" for non-chip cards, so f55 is empty in that case.
		WMLBrowser.setVar("f55", formatField55());
		WMLBrowser.setVar("f60", "$(WAVerSoftware)");

		if (com.renmevik.wmlsjava.String.length(WMLBrowser.getVar("vCardNumber")) % 2 == 1) {
			sF2Even = "0";
		} else {
			sF2Even = "1";
		}
		WMLBrowser.setVar("vIsF2Even", sF2Even);
	
		// The record takes the fields in sendFields order plus the sent reference, merchant and
		// parity flag. On a failed add, message 11 with status 14 beeps, waits and leaves for
		// $(PUIDLE) through Lang.abort before WAEMVP is set.
		final int rsRev = RecordStore.openStore("rsEmvP", true);
		final String sendFields = "f0;f2;f3;f4;f11;f14;f22;f24;f25;f38;f41;f42;f48;f49;f55;f60;WAReferenciaSend;WAComercio;vIsF2Even";
		
		final int idRev = RecordStore.addRecordFromVars(rsRev, sendFields);
		if (!isvalid(idRev)) {
			RecordStore.closeStore(rsRev);
			showMsgDb(11, "", 14);
		}

		RecordStore.closeStore(rsRev);

		WMLBrowser.setEnv("WAEMVP", idRev);

		// Restores the values saved at the top from the same tmp names, putting the caller's
		// request fields back in place.
		WMLBrowser.setVar("f0", WMLBrowser.getVar("f0tmp"));
		WMLBrowser.setVar("f3", WMLBrowser.getVar("f3tmp"));
		WMLBrowser.setVar("f4", WMLBrowser.getVar("f4tmp"));
		WMLBrowser.setVar("f11", WMLBrowser.getVar("f11tmp"));
		WMLBrowser.setVar("f22", WMLBrowser.getVar("f22tmp"));
		WMLBrowser.setVar("f24", WMLBrowser.getVar("f24tmp"));
		WMLBrowser.setVar("f25", WMLBrowser.getVar("f25tmp"));
		WMLBrowser.setVar("f38", WMLBrowser.getVar("f38tmp"));
		WMLBrowser.setVar("f41", WMLBrowser.getVar("f41tmp"));
		WMLBrowser.setVar("f42", WMLBrowser.getVar("f42tmp"));
		WMLBrowser.setVar("f48", WMLBrowser.getVar("f48tmp"));
		WMLBrowser.setVar("f49", WMLBrowser.getVar("f49tmp"));
		WMLBrowser.setVar("f55", WMLBrowser.getVar("f55tmp"));
		WMLBrowser.setVar("f60", WMLBrowser.getVar("f60tmp"));
	}

	/* Procesa Subcampos para parsear valor em ISO */
	static void parseSubField(String fieldNum, String field) {
		// Splits a subfield-encoded value recursively and sets r<fieldNum>s<id> for each subfield.
		// Each subfield is 4 decimal digits giving its byte count, then a 2-byte id and the value,
		// both in hex. Example: fieldNum "62" and field "0005"+"3032"+"414243" give size 10; the
		// id reads as "02" and the value as "ABC", so r62s02 = "ABC". size then grows to 14, the
		// whole input, so recursion stops. Subfields 03, 06 and 08 keep their raw hex value.
		String fHex = field; // será manipulado
		String fId = ""; // Guarda id do subcampo;
		String fField = ""; // Guarda Campo,
		String fieldValue = "";
	

		int size = Lang.parseInt(com.renmevik.wmlsjava.String.subString(fHex, 0, 4)) * 2; // Pega o
																	// TAM + .
																	// FS + 00
																	// (TAM do
																	// Subcampo
																	// *2 por
																	// estar em
																	// Hex)
		fField = com.renmevik.wmlsjava.String.subString(fHex, 4, size); // Pega Todo o LLLTAMFS00
		fId = com.renmevik.wmlsjava.String.subString(fField, 0, 4); 	// Pega FS00
		fField = com.renmevik.wmlsjava.String.subString(fField, 4, size - 4); // Pega apenas o valor

		if (ISO.hexToChar(fId).compareTo("06") != 0
				&& ISO.hexToChar(fId).compareTo("03") != 0
				&& ISO.hexToChar(fId).compareTo("08") != 0) {

			fieldValue = ISO.hexToChar(fField);

		} else {

			fieldValue = fField;

		}

		WMLBrowser
				.setVar("r" + fieldNum + "s" + ISO.hexToChar(fId), fieldValue);
		int sizeHex = com.renmevik.wmlsjava.String.length(fHex);
		// Up to here size counted only the id and value; adding the 4 length digits makes it the
		// offset of the next subfield.
		size += 4; // Soma 4 posições da id do subcampo (0100)
		if (size < sizeHex) { // Continua Lendo Subcampos do campo
			parseSubField(fieldNum,
					com.renmevik.wmlsjava.String.subString(fHex, size, sizeHex));
		}
	}

	/**
	 * Records metrics first. For any r39 other than 00, 09 or 11 it flags a merchant update,
	 * optionally clears the reversal and shows the host text: r63 first, then r61 with "@" turned
	 * into line breaks, else local host message 87. Each of these uses status 14, which goes to
	 * $(PUIDLE) and calls Lang.abort. Approved codes skip this block.
	 */
	public static void showMsgErrorTrx(boolean isClearReversa) {
		String sMsg, sR39;

		addMetrica("M01", "VWFFLA");
		addMetrica("M01", "VWFRAM");
		
		// VWNRS is incremented here, then written by addMetrica, which clears it as an environment
		// value. Example: "2" becomes 3, the record "M16;3" is stored, and VWNRS is emptied.
		WMLBrowser.setVar("VWNRS", Lang.parseInt(WMLBrowser.getVar("VWNRS"))+1);
		
		addMetrica("M16", "VWNRS");

		addMetrica("M17", "VWNRX");

		addMetrica("M18", "VWNTX");
				
		sR39 = WMLBrowser.getVar("r39");

		if (sR39.compareTo("00") != 0 && sR39.compareTo("09") != 0
				&& sR39.compareTo("11") != 0) // Se não aprovada
		{
			WMLBrowser.setVar("vUpdateComercio", "1");
			
			if (isClearReversa) {
				clearReversal();
			}

			/*
			 * Este if indica que ouve um problema de tefCapture em ficheiro e
			 * na mensagem foi MRH=TERCER TERMINAL no Revisar A mensagem deve
			 * ser atualizada para terminal ocupado Quando indicar ao jar buscar
			 * outro Device
			 */

			if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("r63"))){
				// On Android with an external request pending (EXT not empty), a host text
				// containing "TERM" ends the external operation and puts the host text and
				// response code into EXTRESPONSE.
				sMsg = ISO.hexToChar(WMLBrowser.getVar("r63"));
				if (WMLBrowser.getVar("ISANDROID").compareTo("1") == 0
						&& WMLBrowser.getVar("EXT").compareTo("") != 0) {
					if (com.renmevik.wmlsjava.String.find(sMsg, "TERM") != -1) {
						WMLBrowser.setEnv("EXT", "");
						WMLBrowser.setVar("EXTOP", "");
						WMLBrowser.setEnv("EXTRESPONSE","EXTRES=01" + "&MRH=" + sMsg + "&CRT="
								+ WMLBrowser.getVar("r39"));
					}
				}
				
				// vError "1" makes showMsg open the rejection page instead of a dialog.
				if (WMLBrowser.getVar("ISANDROID").compareTo("1") == 0) {
					WMLBrowser.setVar("vError", "1");
				}
				
				showMsg(sMsg, 14);
			} 
			else if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("r61")))
				showMsg(com.renmevik.wmlsjava.String.replace(ISO.hexToChar(WMLBrowser.getVar("r61")),
						"@", "\n"), 14);
			else
				showMsgHost("87", 14);
		}

		// Reached for approved codes when finishChip left vFinishChipStatus at 1, and shows that
		// outcome as a denial.
		if (WMLBrowser.getVar("vCardType").compareTo("C") == 0
				&& WMLBrowser.getVar("vFinishChipStatus").compareTo("1") == 0) {
			showMsg("DENEGADA AAC", 14);
		}
	}

	/**
	 * Appends "<psMetrica>;<value of psEstatistica>" to rsMetricas and then clears psEstatistica
	 * as an environment value, so each counter is reported once and restarts empty. If the store
	 * cannot be opened, nothing is written and the counter keeps its value.
	 */
	static void addMetrica(String psMetrica, String psEstatistica) {
		int iRS;
		iRS = RecordStore.openStore("rsMetricas", true);
		if (isvalid(iRS)) {
			RecordStore.addRecord(iRS, psMetrica+";"+WMLBrowser.getVar(psEstatistica));
			WMLBrowser.setEnv(psEstatistica, "");
			RecordStore.closeStore(iRS);
		}
	}
	
	/**
	 * Checks each name in a semicolon list and stops at the first one that is empty after removing
	 * spaces (e.g. "   "). That case sets vErrISO to -927 and step "D", goes to $PUER and calls
	 * Lang.abort.
	 */
	static void validateMandatoryFields(String mandatoryFieldsList) {
		boolean respostaOk = true;
		int numFields = com.renmevik.wmlsjava.String.elements(mandatoryFieldsList, ";");
		for(int ind = 0; ind < numFields; ind++) {
			if ((com.renmevik.wmlsjava.String.replace(WMLBrowser.getVar(com.renmevik.wmlsjava.String.elementAt(mandatoryFieldsList, ind, ";")), " ", "")).compareTo("") == 0) {
				respostaOk = false;
				break;
			}
		}
		if(!respostaOk) {
			WMLBrowser.setVar("vErrISO", -927);
			WMLBrowser.setVar("vErrISOStep", "D");			
			WMLBrowser.go("$PUER"); // Problemas de integridade em msg
			Lang.abort("");
		}
	}
	
	/**
	 * The terminal id returned in r41 must equal the one sent in f41; a mismatch takes the same
	 * -927 path as a missing field.
	 */
	static void validateResponse() {
		if(WMLBrowser.getVar("r41").compareTo(WMLBrowser.getVar("f41")) != 0) { // Id de terminal da resposta differente da requisição
			WMLBrowser.setVar("vErrISO", -927);
			WMLBrowser.setVar("vErrISOStep", "D");			
			WMLBrowser.go("$PUER"); // Problemas de integridade em msg
			Lang.abort("");
		}
	}

	/**
	 * Sets vCardIssuer to "4" when the card number starts with 4 and "O" otherwise.
	 */
	public static void getIssuer(String cardNumber) {

		if (com.renmevik.wmlsjava.String.subString(cardNumber, 0, 1).compareTo("4") == 0) {
			WMLBrowser.setVar("vCardIssuer", "4");
		} else {
			WMLBrowser.setVar("vCardIssuer", "O");
		}
	}

	// Valores grandes sao guardados em partes de 500 posicoes em varias variaveis
	
	public static String getBigVar(String psName) {
		// Joins the six parts written by setBigVar in order: the base name first, then suffixes 1
		// to 5. The debug lines print each part before joining.
		Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] psName=["+WMLBrowser.getVar(psName)+"]");
		Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] psName1=["+WMLBrowser.getVar(psName + "1")+"]");
		Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] psName2=["+WMLBrowser.getVar(psName + "2")+"]");
		Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] psName3=["+WMLBrowser.getVar(psName + "3")+"]");
		Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] psName4=["+WMLBrowser.getVar(psName + "4")+"]");
		Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] psName5=["+WMLBrowser.getVar(psName + "5")+"]");
		return WMLBrowser.getVar(psName)+
		WMLBrowser.getVar(psName + "1") +
		WMLBrowser.getVar(psName + "2") +
		WMLBrowser.getVar(psName + "3") +
		WMLBrowser.getVar(psName + "4") +
		WMLBrowser.getVar(psName + "5");
	}

	/**
	 * Splits psValue into six consecutive 500-character parts under psName and psName1 to psName5,
	 * so at most 3000 characters are kept. A 1200-character value fills psName and psName1 and
	 * puts 200 characters in psName2.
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
	 * Deletes the stored reversal (rsRev) and resets the reversal id, VWALURL4 and VWENAL4. If the
	 * delete reports failure, message 11 is shown with status 14, which leaves for $(PUIDLE)
	 * through Lang.abort before the resets.
	 */
	public static void clearReversal() {
		final int iId = RecordStore.deleteStore("rsRev");
		if (!isvalid(iId)) {
			showMsgDb(11, "", 14);
		}

		WMLBrowser.setEnv("WAReversalID", "");
		WMLBrowser.setEnv("VWALURL4", "");
		WMLBrowser.setEnv("VWENAL4", "0");
	}

	/**
	 * Removes spaces and pads an odd-length PAN with "F" so it forms whole bytes, then encrypts
	 * it; "1234 5678 9012 345" becomes "123456789012345F".
	 */
	static String cryptPAN(String pan){
		pan = com.renmevik.wmlsjava.String.replace(pan,  " ", ""); // Remove espaco em branco
		if (com.renmevik.wmlsjava.String.length(pan)%2 != 0) {
			pan += "F";
		}
		return cryptField(pan);
	}

	/**
	 * The "=" separator is replaced with "D" and the value is padded to even length the same way
	 * before encryption.
	 */
	static String cryptField35(String field35) {
		String value = com.renmevik.wmlsjava.String.replace(field35, "=", "D");

		if (com.renmevik.wmlsjava.String.length(value) % 2 != 0) {
			value += "F";
		}
		return cryptField(value);
	}

	static String cryptField61(String field61) {
		return cryptField(field61);
	}
	
	/**
	 * Encrypts the hex string pData with the working key in WALlaveTrabajoPAN under key slot
	 * PKEYSLOT, via encryptBufferMK_CFB. It returns the hex cipher text, or "" when that routine
	 * returns anything but 0. fieldCrypt is cleared first so it does not carry an earlier result.
	 */
	static String cryptField(String pData) {
	
		final String vKey = WMLBrowser.getVar("WALlaveTrabajoPAN");
		
		final String keySlot = WMLBrowser.getVar("PKEYSLOT");
		
		// shift is the 16-hex-digit initial register passed as iv to the CFB routine.
		final String shift = "0000000000000000";
		
		WMLBrowser.setVar("fieldCrypt", "");
		int result = encryptBufferMK_CFB("fieldCrypt", keySlot, vKey, pData, shift);
		
		final String fieldC = result == 0 ? WMLBrowser.getVar("fieldCrypt") : "";
				
		Console.printLn("fieldCrypt =" + fieldC);
		Console.printLn("result =" + com.renmevik.wmlsjava.String.toString(result));

		return fieldC;
	}

	/**
	 * Encrypts a hex message in 8-bit cipher feedback mode, using the PIN pad as the block cipher.
	 * A 16-hex-digit register starts as iv. For each message byte the register is encrypted, and
	 * the first output byte is XORed with that message byte. The cipher byte is then shifted into
	 * the register and its oldest byte drops out. The joined cipher text goes into variable
	 * strName. Returns -1 for odd-length input, the PIN pad error if the first block fails, and
	 * otherwise the last PIN pad result.
	 */
	public static int encryptBufferMK_CFB(String strName, String strKeyIndex,
			String strWorkingKey, String strMessage, String iv) {

		int len = 0, result = -1, blockNum = 0;
		String strKey = "";
		String strPlaintext = "", strIV = "";
		String strInputBlock = "";

		strKey = strWorkingKey;
		len = com.renmevik.wmlsjava.String.length(strMessage);
		if ((len % 2) != 0) {
			// error, message must a multiple of 2
			return -1;
		}
		strPlaintext = strMessage;

		// The PIN pad is opened when getInfo("00") succeeds and PPAppVer does not start with
		// "14.5".
		if (PINPad.PP_OK == PINPad.getInfo("00") && (com.renmevik.wmlsjava.String.subString(WMLBrowser.getVar("PPAppVer"), 0, 4).compareTo("14.5") != 0)) {
			PINPad.open();
		}

		// One block per message byte, so a 16-digit message takes 8 PIN pad calls.
		blockNum = len / 2;

		Console.printLn("keyIndex: " + strKeyIndex);
		Console.printLn("iv: " + iv);

		strIV = iv;

		int i = 0;
		strInputBlock = strIV;
		Console.printLn("========== Segment #" + "1" + " ==========");
		Console.printLn("Input Block: " + strInputBlock);
		result = PINPad.encryptBuffer("vCrypt", strKeyIndex, strKey,
				strInputBlock);

		if (result != 0) {
			return result;
		}
		// Only the first output byte (2 hex digits) of each encryption is used, as 8-bit CFB
		// requires.
		String cryptDataBlock = WMLBrowser.getVar("vCrypt");
		String cryptByte = com.renmevik.wmlsjava.String.subString(cryptDataBlock, 0, 2);
		String cipherText = Crypto.xor(com.renmevik.wmlsjava.String.subString(strPlaintext, 0, 2), cryptByte);
		Console.printLn("Ciphertext =" + cipherText);
		String cryptData = cipherText;

		for (i = 1; i < blockNum; i++) {
			Console.printLn("========== Segment #" + com.renmevik.wmlsjava.String.toString(i + 1)
					+ " ==========");
			// Desloca o registro: descarta o primeiro byte e acrescenta o ultimo cifrado
			strInputBlock = strInputBlock + cipherText;
			// Appending 2 digits makes the register 18 digits long; taking 16 from offset 2 drops
			// the oldest byte, so it stays 8 bytes.
			strInputBlock = com.renmevik.wmlsjava.String.subString(strInputBlock, 2, com.renmevik.wmlsjava.String.length(strInputBlock) - 2);
			Console.printLn("Input Block: " + strInputBlock);

			result = PINPad.encryptBuffer("vCrypt", strKeyIndex, strKey,
					strInputBlock);
			Console.printLn("ret=" + com.renmevik.wmlsjava.String.toString(result));

			// A failure here stops the loop but still stores the partial cipher text and returns
			// the nonzero code, so cryptField returns "".
			if (result != 0) {
				break;
			}
			String cryptDataBlock1 = WMLBrowser.getVar("vCrypt");
			
			String cryptByte1 = com.renmevik.wmlsjava.String.subString(cryptDataBlock1, 0, 2);
			cipherText = Crypto.xor(com.renmevik.wmlsjava.String.subString(strPlaintext, i*2, 2), cryptByte1);
			Console.printLn("Ciphertext =" + cipherText);
			cryptData = cryptData + cipherText;			
		}
		Console.printLn("Final cryptData=" + cryptData);	
		
		WMLBrowser.setVar(strName, cryptData);
 
		return result;
	}
	
	/**
	 * Passes the host outcome to the PIN pad and sets vFinishChipStatus from PPResult: 0 for 0 or
	 * 2, 1 for 1, and 1 after saving an advice for 3. The input is "00" plus the response code
	 * (00, 09 and 11 all sent as "00"), then a 3-digit byte length with r55, then a 12-digit
	 * amount unless WAIPVER is 13. An empty result shows an error, sends a reversal and aborts.
	 * Any other result leaves vFinishChipStatus as it was.
	 */
	public static void finishChip() {

		String sVt, sFNC_AMNT = "";
		final String card24 = "00";
		String sR39 = WMLBrowser.getVar("r39");
		String R39 = "00"; 

		if (sR39.compareTo("00") == 0 || sR39.compareTo("09") == 0
				|| sR39.compareTo("11") == 0) {
			R39 = "00";
		} else {
			R39 = WMLBrowser.getVar("r39");
		}

		// Constroi Response
		String response = card24 + R39;

		// Constroi TLV com o Tag 55
		sVt = "";
		// r55 is sent unless it is empty or the card is chip with entry mode 071. For example, r55
		// of 20 hex digits gives "010" + r55; otherwise "000" is sent.
		if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("r55"))
				&& (WMLBrowser.getVar("vCardType").compareTo("C") != 0
				|| WMLBrowser.getVar("vPOSEntryMode").compareTo("071") != 0)) {
			int len = com.renmevik.wmlsjava.String.length(WMLBrowser.getVar("r55")) / 2;
			sVt = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(len), "0", 3);
			sVt += WMLBrowser.getVar("r55");
		} else {
			sVt = "000";
		}

		// The first two PPFlags digits are read as decisao and firma; when both are 1 the PIN pad
		// is not called and status 0 is set.
		String flags = WMLBrowser.getVar("PPFlags");
		int decisao = Lang.parseInt(com.renmevik.wmlsjava.String.subString(flags, 0, 1)), firma = Lang
				.parseInt(com.renmevik.wmlsjava.String.subString(flags, 1, 1));

		if (decisao == 1 && firma == 1) { // Forca decisao baseado na offline
			WMLBrowser.setVar("vFinishChipStatus", 0);
		} else {
			if (WMLBrowser.getVar("WAIPVER").compareTo("13") != 0) {
				// vTotalPIN loses its commas and is padded to 12 digits: "1,250" becomes
				// "000000001250".
				sFNC_AMNT = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.replace(WMLBrowser.getVar("vTotalPIN"), ",", ""), "0", 12);
			}

			PINPad.finishChip(response + sVt + sFNC_AMNT, WMLBrowser.getVar("vTags"));
			final String result = WMLBrowser.getVar("PPResult");

			Console.printLn("input - " + response + sVt);
			Console.printLn("PPResult - " + result);
			
			if(result.compareTo("") == 0){

				showMsg("ERROR EN LA\nTARJETA", 10);

				WMLBrowser.setVar("vURLAfterSendReversal", WMLBrowser.getVar("PUIDLE"));
				WMLBrowser.go("$(P)sendReversal.wsc#send");
				Lang.abort("");
			}

			if (result.compareTo("0") == 0) {
				WMLBrowser.setVar("vFinishChipStatus", 0);
			} else if (result.compareTo("1") == 0) {
				WMLBrowser.setVar("vFinishChipStatus", 1);
			} else if (result.compareTo("2") == 0) {
				WMLBrowser.setVar("vFinishChipStatus", 0);
			} else if (result.compareTo("3") == 0) { // Gera advice
				saveAdvice();
				WMLBrowser.setVar("vFinishChipStatus", 1);
			}
		}
	}

	/**
	 * Builds field 55 for chip cards only and returns "" for other cards. It sets 9F1E from
	 * WASERLNO positions 7 to 14 padded to 8 digits, defaults 5F34 to "00" and fills 9F34 when
	 * empty. The result is the 9F34 TLV followed by the PIN pad tags in PPTags.
	 */
	public static String formatField55() {
		String sF55;
		sF55 = "";
		if (WMLBrowser.getVar("vCardType").compareTo("C") == 0) {
			String sIFDSerialNumber = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.subString(WMLBrowser.getVar("WASERLNO"), 7, 8), "0", 8);
			WMLBrowser.setVar("9F1E", sIFDSerialNumber);
		
			if (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("5F34"))) {
				WMLBrowser.setVar("5F34", "00");
			}

			if (WMLBrowser.getVar("ISANDROID").compareTo("1") != 0) {

				// Outside Android, 9F34 is requested from the PIN pad. An empty or "000" reply
				// uses "3F0000"; otherwise the 6 hex digits at offset 6 of the reply are taken.
				PINPad.getParameter("029F34");

				if (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("9F34"))) {
					if (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("PPGetParameterData"))
							|| WMLBrowser.getVar("PPGetParameterData")
									.compareTo("000") == 0) {
						WMLBrowser.setVar("9F34", "3F0000");
					} else {
						WMLBrowser.setVar("9F34", com.renmevik.wmlsjava.String.subString(
								WMLBrowser.getVar("PPGetParameterData"), 6, 6));
					}
				}
			} else {
				if (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("9F34"))
						|| WMLBrowser.getVar("9F34").compareTo("000") == 0) {
					WMLBrowser.setVar("9F34", "3F0000");
				}
			}
			sF55 = tlv("9F34") + WMLBrowser.getVar("PPTags");
		}
		return sF55;
	}

	/** Gera campo TLV <pVar> + <len> + <valor> **/
	static String tlv(String psVar) {
		// Builds tag + length + value from a variable whose name is the tag. The length is the
		// value's byte count in hex, cut to its last two characters, so 9F34 = "3F0000" gives
		// "9F34" + "03" + "3F0000".
		String sTamHexa = ISO.intToHex(com.renmevik.wmlsjava.String.length(WMLBrowser.getVar(psVar)) / 2, true);
		return psVar + com.renmevik.wmlsjava.String.subString(sTamHexa, com.renmevik.wmlsjava.String.length(sTamHexa) - 2, 2048)+ WMLBrowser.getVar(psVar);
	}
	
	/*** Exibe mensagem conforme os bits de piStatus:
	 * 1 guarda em vLastMsg; 2 beep; 4 volta para a tela inicial;
	 * 8 espera (wait); 16 alinha a esquerda
	 */

	static void showMsg(String psMsg, int piStatus) {

			// Alignment is reset to center on every call before bit 16 is checked.
			Dialogs.setAlignment("center");

			if (bit(16, piStatus))
				Dialogs.setAlignment("left");

			if (bit(1, piStatus))
				WMLBrowser.setVar("vLastMsg", psMsg);
		
			Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION")+ "] SHOW MSG=[" + psMsg + "]");
			// On Android with vError "1", the text goes to vMensajeError, vError is reset and the
			// rejection page opens, ending with Lang.abort before any beep, wait or idle step.
			// Otherwise the dialog appears only while vCierreObserver parses below 1.
			if (WMLBrowser.getVar("ISANDROID").compareTo("1") == 0 && WMLBrowser.getVar("vError").compareTo("1") == 0) {
				WMLBrowser.setVar("vMensajeError", psMsg);
				WMLBrowser.setVar("vError", "0");
				WMLBrowser.go("$(P)Tx.wml#reprobada");
				Lang.abort("");
			}else if(Lang.parseInt(WMLBrowser.getVar("vCierreObserver"))<1) {
				Dialogs.show("\n" + psMsg);
			}
		
			// Status 14 (2+4+8) beeps, waits PTMR, then goes to $(PUIDLE) and aborts; status 10
			// (2+8) beeps and waits but returns to the caller.
			if (bit(2, piStatus))
				WMLBrowser.beep("long", 1);
			if (bit(8, piStatus))
				wait(0, 0);
			if (bit(4, piStatus)) {
				WMLBrowser.go("$(PUIDLE)");
				Lang.abort("");
			}
		}

		/**
		 * Shows message piMsgId from the func store with XX replaced by psReplace, using the
		 * status bits of showMsg.
		 */
		static void showMsgDb(int piMsgId, String psReplace, int piStatus) {
			showMsg(getMsg(piMsgId, psReplace), piStatus);
		}

		/**
		 * The id's hundreds give the view and the remainder, padded to two digits, gives the key;
		 * the text is the third ';' element of the record. Id 1205 uses view "12" and key "05"; id
		 * 35 uses view "0" and key "35". A negative id returns psReplace itself, an empty text
		 * becomes "PROCESANDO..", and literal "\n" sequences become line breaks.
		 */
		static String getMsg(int piMsgId, String psReplace) {
			String sMsg, sView;

			if (piMsgId < 0)
				return psReplace;

			sView = com.renmevik.wmlsjava.String.toString(piMsgId / 100);

			sMsg = com.renmevik.wmlsjava.String.elementAt(findFuncRecord(sView, "", piMsgId % 100, 2),
					2, ";");

			if (psReplace.compareTo("") != 0)
				sMsg = com.renmevik.wmlsjava.String.replace(sMsg, "XX", psReplace);

			if(sMsg.compareTo("") == 0) {
				sMsg = "PROCESANDO..";
			}
			return com.renmevik.wmlsjava.String.replace(sMsg, "\\n", "\n");
		}

		/**
		 * Opens the store without creating it and selects view psView with ';' separators. Returns
		 * the record whose element piKeyPos matches psKey, or "" when the store, the view or the
		 * record is missing. The store is closed whenever it was opened.
		 */
		static String findRecord(String psDbName, String psView, String psKey,
				int piKeyPos, boolean pbOrdered) {
			int iRs, iId;

			String sRec = "";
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

		/**
		 * Searches the func store, in psView, for psKeyPrefix plus piKey padded to piViewSize
		 * digits, matching element 1 with ordered search.
		 */
		static String findFuncRecord(String psView, String psKeyPrefix,
				int piKey, int piViewSize) {
			return findRecord("func", psView, psKeyPrefix + com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(piKey), "0", piViewSize), 1, true);
		}

		/****************************************************************************
		 * Exibe mensagem armazenada no db func View H, com Codigo de erro
		 * informado
		 ***************************************************************************/

		public static void showMsgHost(String psErrorCode, int piStatus) {
			showMsg(getHostErrorMsg(psErrorCode), piStatus);
		}

		/**
		 * Host error text comes from view H of func; "87" is parsed to 87 and looked up as key
		 * "87", and "5" would be looked up as "05".
		 */
		public static String getHostErrorMsg(String psErrorCode) {
			return com.renmevik.wmlsjava.String.elementAt(findFuncRecord("H", "", Lang.parseInt(psErrorCode), 2), 2, ";");
		}

		// piBeginTicks - ticks inicial;
		// piDelay - tempo de espera; padrao PTMR

		static void wait(int piBeginTicks, int piDelay) {
			// Busy-waits until piDelay × 50 ticks after piBeginTicks, counting from now when
			// piBeginTicks is 0 or less; a piDelay of 0 or less uses PTMR. For example, wait(0,
			// 90) waits 4500 ticks from now, and nothing else runs in the meantime.
			final int lastTimer = (piBeginTicks > 0 ? piBeginTicks: com.renmevik.wmlsjava.System.currentTicks())
					+ (piDelay <= 0 ? Lang.parseInt(WMLBrowser.getVar("PTMR")) : piDelay) * 50;
			while (lastTimer > com.renmevik.wmlsjava.System.currentTicks())
				;
		}

		/** Retorna se um bit especifico em uma determinada variavel teste **/
		static boolean bit(int piBit, int piValor) {
			// True only when every bit of piBit is set in piValor: bit(4, 14) is true since 14 & 4
			// = 4, and bit(1, 14) is false.
			return (piValor & piBit) == piBit;
		}

		/** Retorna se um bit especifico como '1' or '0' **/
		static String getBit(int piBit, int piValor) {
			// getBit(8, 10) gives "1" and getBit(4, 10) gives "0".
			return bit(piBit, piValor) ? "1" : "0";
		}

		/**
		 * Salva dados de advice
		 */

		static void saveAdvice() {
			// Builds a 0120 message with processing code 140000 from the current card and amounts.
			// It stores the message in rsadvice together with the send and mandatory field lists,
			// so the record carries its own layout. finishChip calls it when the PIN pad returns
			// 3. It overwrites the ISO request fields in place without restoring them.
			Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] ADVICE=[save start]");

			WMLBrowser.setVar("vSendFields", "f0;f2;f3;f4;f11;f14;f22;f24;f25;"
					+ "f41;f42;f49;f55;f60;f62");
			WMLBrowser.setVar("vMandatoryFields", "f0;f3;f4;f11;f12;f13;f24;f37;f39;"
					+ "f41;f42;f49");

			WMLBrowser.setVar("f0", "0120");
			
			final String sPAN = cryptPAN(WMLBrowser.getVar("vCardNumber"));

			WMLBrowser.setVar("f2", com.renmevik.wmlsjava.String.length(WMLBrowser.getVar("vCardNumber")) % 2 == 1 ? "#"
							+ sPAN: sPAN);

			WMLBrowser.setVar("f3", "140000");
			WMLBrowser.setVar("f4", getImporte());
			WMLBrowser.setVar("f11", getNextVar("WASystemTraceNumber"));
			

			WMLBrowser.setVar("f14", "$(vCardValAA)$(vCardValMM)");

			WMLBrowser.setVar("f22", "$(vPOSEntryMode)");

			WMLBrowser.setVar("f24", "$(WATerminalNII)");
			WMLBrowser.setVar("f25", "00");

			WMLBrowser.setVar("f41", "$(WATerminalID)");
			WMLBrowser.setVar("f42", "$(WAComercio)");
			
			WMLBrowser.setVar("f49", "$(vCurrency)");

			WMLBrowser.setVar("f55", formatField55());
			WMLBrowser.setVar("f60", "$(WAVerSoftware)");

			// Subfields 23 and 26 are appended to whatever f62 already holds, since clearField is
			// false.
			formatSubField("62", "23", WMLBrowser.getVar("WASERLNO"), false);
			formatSubField("62", "26", WMLBrowser.getVar("PPVERSION"), false);

			final int iRS = RecordStore.openStore("rsadvice", true);
			if (isvalid(iRS)) {
				RecordStore.addRecordFromVars(iRS, WMLBrowser.getVar("vSendFields")+ ";vSendFields;vMandatoryFields");
				RecordStore.closeStore(iRS);
			}

			Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] ADVICE=[save finish]");
		}

		/**
		 * Sums amount, cash and tip, formats to two decimals and removes the point before padding
		 * to 12. For example, 10.50 + 0 + 1.25 gives "11.75", then "000000001175".
		 */
		static String getImporte() {
			final double fAmount = com.renmevik.wmlsjava.Float.toFloat(WMLBrowser.getVar("vAmount"))
					+ com.renmevik.wmlsjava.Float.toFloat(WMLBrowser.getVar("vAmountCash")) + com.renmevik.wmlsjava.Float.toFloat(WMLBrowser.getVar("vTipAmount"));

			return com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.replace(com.renmevik.wmlsjava.String.format("%.2f", fAmount),".", ""), "0", 12);
		}

		/**
		 * Proximo numero da variavel, volta a 1 depois de 999999
		 */

		public static String getNextVar(String nome) {
			// Like getNext with a fixed width of 6, but writes a browser variable instead of an
			// environment value. "000123" becomes "000124", and "999999" wraps to "000001".
			int num;
			String str = "";

			num = Lang.parseInt(WMLBrowser.getVar(nome));
			num = (num == Lang.parseInt("999999") ? 1 : num + 1);

			str = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(num), "0", 6);
			WMLBrowser.setVar(nome, str);

			return str;
		}

		/**************************************************************************************************
		 * Formata subcampo em isobits para envio TAM + ID + VALOR (TAM EM 4
		 * POSICOES; ID e VALOR em Hexa)
		 **************************************************************************************************/

		static String formatSubField(String fieldNum, String pSubfieldNum,
				String pSubFieldValue, boolean clearField) {
			// Encodes one subfield as a 4-digit byte count followed by id and value in hex, the
			// layout parseSubField reads back. The result is appended to f<fieldNum> unless
			// clearField is true. Known ids are space-padded to fixed widths. Id 23 uses WASERLNO,
			// filled from getSerie when the given value is empty; id 26 is prefixed with MM and
			// CCCC. Example: id "25", value "1" gives value hex "31" and id hex "3235", 3 bytes,
			// so "0003323531".
			String fieldReturn = "";
			int fNum;

			fNum = Lang.parseInt(pSubfieldNum);

			if (fNum == 1) // Filtro Terminal ID
			{
				fieldReturn = com.renmevik.wmlsjava.String.padRight(pSubFieldValue, " ", 32);
			} else if (fNum == 3) // Filtro Merchant ID
			{
				fieldReturn = com.renmevik.wmlsjava.String.padRight(pSubFieldValue, " ", 34);
			} else if (fNum == 5) // Filtro LOTE
			{
				fieldReturn = com.renmevik.wmlsjava.String.padRight(pSubFieldValue, " ", 15);
			} else if (fNum == 6) // Filtro SAM TERMINAL ID -> sam1
			{
				fieldReturn = com.renmevik.wmlsjava.String.padRight(pSubFieldValue, " ", 32);
			} else if (fNum == 7) // Filtro SAM TID
			{
				fieldReturn = com.renmevik.wmlsjava.String.padRight(pSubFieldValue, " ", 11);
			} else if (fNum == 9) // Filtro ID ESTABELECIMENTO
			{
				fieldReturn = com.renmevik.wmlsjava.String.padRight(pSubFieldValue, " ", 45);
			} else if (fNum == 20) // Numero do Terminal
			{
				fieldReturn = com.renmevik.wmlsjava.String.padRight(pSubFieldValue, " ", 7);
			} else if (fNum == 22) // POS MODEL
			{
				fieldReturn = com.renmevik.wmlsjava.String.padRight(pSubFieldValue, " ", 4);
			} else if (fNum == 23) // SERIAL NUMBER
			{
				if (com.renmevik.wmlsjava.String.isEmpty(pSubFieldValue))
					WMLBrowser.setEnv("WASERLNO", getSerie());

				fieldReturn = com.renmevik.wmlsjava.String.padRight(WMLBrowser.getVar("WASERLNO"), " ", 24);

			} else if (fNum == 25) // Field Number (x01+x02)
			{
				fieldReturn = com.renmevik.wmlsjava.String.padRight(pSubFieldValue, " ", 1);
			} else if (fNum == 26) // POS VERSION
			{
				fieldReturn = WMLBrowser.getVar("MM")
						+ WMLBrowser.getVar("CCCC") + pSubFieldValue;
			} else {
				fieldReturn = pSubFieldValue;
			}

			// The value is converted to hex before the id is added, so both parts are hex digits
			// when counted.
			fieldReturn = ISO.charToHex(fieldReturn);

			// HEXADECIMAL
			fieldReturn = ISO.charToHex(com.renmevik.wmlsjava.String.padLeft(pSubfieldNum, "0", 2))+ fieldReturn;

			// TAM LLL
			fieldReturn = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.length(fieldReturn) / 2, "0", 4)+ fieldReturn;

			// FIELD FULL CONCATENADO (LLL + HEXAID + VALOR)
			if (!clearField)
				fieldReturn = WMLBrowser.getVar("f" + fieldNum) + fieldReturn;

			WMLBrowser.setVar("f" + fieldNum, fieldReturn);

			return fieldReturn;
		}

		/**
		 * Removes leading zeros: "000120" becomes "120", and a value of only zeros becomes "".
		 */
		static String formatImporte(String pValue) {
			int iPos = 0, iTam = com.renmevik.wmlsjava.String.length(pValue);

			while (iPos < iTam
					&& com.renmevik.wmlsjava.String.charAt(pValue, iPos).compareTo("0") == 0)
				iPos++;

			return com.renmevik.wmlsjava.String.subString(pValue, iPos, iTam);
		}

		/*******************************************************************
		 * FORMATO DE NUMERO PADRAO (Decimal em dolar)
		 ******************************************************************/

		static String formatNumDig() {

			// Builds a number mask for WANumDigitos digits, with a comma every three integer
			// digits; 3 digits or fewer return the default mask. With 6, the loop runs 4 times: it
			// grows N\.NN to NN\.NN and NNN\.NN, then at i = 3 prepends \, and pads to N\,NNN\.NN.
			int inumDig = Lang.parseInt(WMLBrowser.getVar("WANumDigitos"));
			// O padrao é 2 casas decimais
			String sformat = "N\\.NN";
			int iLeng = com.renmevik.wmlsjava.String.length(sformat);
			if (inumDig > 3) {
				for (int i = 0; i < inumDig - 2; i++) {
					// Se for divisivel por 3 e tiver mais que 3 numeros
					if (i % 3 == 0 && i > 0) {
						sformat = "\\," + sformat;
						iLeng += 2;
					}
					sformat = com.renmevik.wmlsjava.String.padLeft(sformat, "N", iLeng);
					iLeng++;
				}

			}
			return sformat;
		}

		/************************************************************
		 * Mascara com Expoente: mascaraComExpoente(Expoente, Valor) Ex:
		 * mascaraComExpoente(2,"10") Resp[0.10] Ex2: mascaraComExpoente(2,"10000") Resp[100.00]
		 ***********************************************************/

		public static String mascaraComExpoente(int iExpoente, String sValor) {
			// Drops leading zeros and any point, and left-pads short values with zeros so at least
			// one integer digit remains. It then puts a point before the last iExpoente digits and
			// inserts commas every three integer digits from the right. With (2, "12345678") the
			// point at 6 gives "123456.78", then a comma at 3 gives "123,456.78".
			int i, iTamanhoValor;
			String sValor2;

			sValor2 = com.renmevik.wmlsjava.String.replace(formatImporte(sValor), ".", "");

			int iExpoente2 = iExpoente;
			iTamanhoValor = com.renmevik.wmlsjava.String.length(sValor2);

			// Validacao para o caso de nao termos casas decimais suficientes
			while (com.renmevik.wmlsjava.String.length(sValor2) <= iExpoente2 && iExpoente2 > 0) {
				sValor2 = "0" + sValor2;
			}

			iTamanhoValor = com.renmevik.wmlsjava.String.length(sValor2);

			// Insere um ponto separador
			if (iExpoente2 > 0) {
				sValor2 = insereChar(sValor2, iTamanhoValor - iExpoente2, ".");
			}

			iTamanhoValor = iTamanhoValor - iExpoente2;

			// Inserindo a cada 3 virgulas
			for (i = iTamanhoValor; i - 3 > 0; i = i - 3) {
				sValor2 = insereChar(sValor2, i - 3, ",");
			}

			return sValor2;
		}

		/* Usado somente na Funcao mascaraComExpoente(...) */
		static String insereChar(String sString, int iPos, String sObjetoInserido) {
			// Inserts sObjetoInserido before position iPos: ("12345", 3, ".") gives "123.45".
			int iTamanho = com.renmevik.wmlsjava.String.length(sString);
			return com.renmevik.wmlsjava.String.subString(sString, 0, iPos)
					+ sObjetoInserido
					+ com.renmevik.wmlsjava.String.subString(sString, iPos,
							(iTamanho) - (iPos) + 1);
		}

		/**
		 * Retorna a parte inteira do numero (antes do ponto)
		 */
		public static String cortaZeros(double rNum) {
			// Returns the text before the first point of the number's string form: 12.5 gives
			// "12".
			String sRet, sNum;

			sNum = com.renmevik.wmlsjava.String.toString(rNum);
			sRet = com.renmevik.wmlsjava.String.elementAt(sNum, 0, ".");

			return sRet;
		}

		/*************************************************************************************
		 * Retorna as configuracoes de validacoes do aid informado, um valor por
		 * bit separado por ';', do bit 128 ao bit 1
		 *************************************************************************************/

		static String identificaValActivo(String sRid) {
			// Looks up the hex setting for RID sRid in the name=value list WAIDProdAID. It returns
			// the 8 bits as "1"/"0" flags joined by ';', highest bit first: "A4" = 164 = 128 + 32
			// + 4 gives "1;0;1;0;0;1;0;0". Element n is bit 128 >> n, which the brand checks below
			// read by index.
			String sResposta = "0";
			String resposta = "";
			int iByte;
			sResposta = WMLBrowser.getVarFromStr(WMLBrowser.getVar("WAIDProdAID"), sRid);

			Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>> AID CONFIG=[" + sResposta + "]");
			iByte = ISO.hexToInt(sResposta, true);

			resposta += (bit(128, iByte) ? "1" : "0");
			resposta += ";";
			resposta += (bit(64, iByte) ? "1" : "0");
			resposta += ";";
			resposta += (bit(32, iByte) ? "1" : "0");
			resposta += ";";
			resposta += (bit(16, iByte) ? "1" : "0");
			resposta += ";";
			resposta += (bit(8, iByte) ? "1" : "0");
			resposta += ";";
			resposta += (bit(4, iByte) ? "1" : "0");
			resposta += ";";
			resposta += (bit(2, iByte) ? "1" : "0");
			resposta += ";";
			resposta += (bit(1, iByte) ? "1" : "0");

			Console.printLn("(DEBUG) RELEASE=["	+ WMLBrowser.getVar("PWMAMVERSION")
					+ "] >>> identificaValActivo RET=[" + resposta + "]");

			return resposta;
		}

		/*************************************************************************************
		 * Identifica a bandeira pelo BIN da operacao e retorna as configuracoes
		 * do RID correspondente
		 *************************************************************************************/

		public static String identificaBin(String psBinTran) {

			// Classifies the first 6 digits by string ranges, sets vMarca and returns the flags
			// for the brand's RID. With 6-digit strings the comparison follows numeric order.
			// Tests run in order, so the first match wins: 650000 lies in both the DINERS and
			// MAESTRO ranges and is DINERS. 624500 is skipped by MAESTRO and is UNIONPAY, and
			// 352800 is JCB because the AMEX range ends at 352799. Unmatched BINs are OTRAS.
			String sRid, sMarca, sBinTran;

			sBinTran = com.renmevik.wmlsjava.String.subString(psBinTran, 0, 6);
			Console.printLn("(DEBUG) RELEASE=["	+ WMLBrowser.getVar("PWMAMVERSION") + "] bin tx=[" + sBinTran + "]");

			if (sBinTran.compareTo("400000") >= 0
					&& sBinTran.compareTo("499999") <= 0) { // VISA
				sMarca = "VISA";
				sRid = "A000000003"; // Visa Identifier
			} else if (sBinTran.compareTo("222100") >= 0
					&& sBinTran.compareTo("272099") <= 0
					|| sBinTran.compareTo("510000") >= 0
					&& sBinTran.compareTo("559999") <= 0) {
				sMarca = "MASTERCARD"; // MASTERCARD
				sRid = "A000000004"; // Mastercard Identifier
			} else if (sBinTran.compareTo("300000") >= 0
					&& sBinTran.compareTo("305999") <= 0
					|| sBinTran.compareTo("309000") >= 0
					&& sBinTran.compareTo("309999") <= 0
					|| sBinTran.compareTo("360000") >= 0
					&& sBinTran.compareTo("369999") <= 0
					|| sBinTran.compareTo("380000") >= 0
					&& sBinTran.compareTo("396999") <= 0
					|| sBinTran.compareTo("601100") >= 0
					&& sBinTran.compareTo("601109") <= 0
					|| sBinTran.compareTo("601120") >= 0
					&& sBinTran.compareTo("601149") <= 0
					|| sBinTran.compareTo("601174") == 0
					|| sBinTran.compareTo("601177") >= 0
					&& sBinTran.compareTo("601179") <= 0
					|| sBinTran.compareTo("601186") >= 0
					&& sBinTran.compareTo("601199") <= 0
					|| sBinTran.compareTo("644000") >= 0
					&& sBinTran.compareTo("659999") <= 0) { // DINERS
				sMarca = "DINERS";
				sRid = "A000000152"; // Discover Identifier
			} else if (sBinTran.compareTo("500000") >= 0
					&& sBinTran.compareTo("509999") <= 0
					|| sBinTran.compareTo("560000") >= 0
					&& sBinTran.compareTo("623999") <= 0
					|| sBinTran.compareTo("625000") >= 0
					&& sBinTran.compareTo("699999") <= 0) { // MAESTRO
				sMarca = "MAESTRO";
				sRid = "A000000004"; // Mastercard Identifier
			} else if (sBinTran.compareTo("306000") >= 0
					&& sBinTran.compareTo("308999") <= 0
					|| sBinTran.compareTo("310000") >= 0
					&& sBinTran.compareTo("352799") <= 0
					|| sBinTran.compareTo("359000") >= 0
					&& sBinTran.compareTo("359999") <= 0
					|| sBinTran.compareTo("370000") >= 0
					&& sBinTran.compareTo("379999") <= 0) { // AMEX
				sMarca = "AMEX";
				sRid = "A000000025"; // Amex Identifier
			} else if (sBinTran.compareTo("352800") >= 0
					&& sBinTran.compareTo("358999") <= 0) {
				sMarca = "JCB";
				sRid = "A000000065"; // JCB Identifier
			} else if (sBinTran.compareTo("624000") >= 0
					&& sBinTran.compareTo("624999") <= 0) {
				sMarca = "UNIONPAY";
				sRid = "A000000333"; // UnionPay Identifier
			} else {
				sMarca = "OTRAS";
				sRid = "A000000611";
			}
			WMLBrowser.setVar("vMarca", sMarca);
			return identificaValActivo(sRid);
		}

		/**
		 * Reads flag column 0, which is bit 128 of the brand setting.
		 */
		static boolean binIsVisa(String psBin) {
			final boolean bBinIsVisa = actionIsEnabledForBrand(psBin, 0);
			Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] Bin is Visa?=[" + com.renmevik.wmlsjava.String.toString(bBinIsVisa) + "]");
			return bBinIsVisa;
			
		}

		/**
		 * Reads column 2 (bit 32). With pbPrChip true, psAidPan is taken as a RID and looked up
		 * directly. Otherwise it is a card number classified by identificaBin, which also sets
		 * vMarca.
		 */
		static boolean PagoRapidoIsEnabledForBrand(String psAidPan, boolean pbPrChip) {

			final String sEntry = pbPrChip ? identificaValActivo(psAidPan) : identificaBin(psAidPan);
			final String sIsActionEnabled = com.renmevik.wmlsjava.String.elementAt(sEntry, 2, ";");
					
			Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION")+ "] Pago Rapido está habilitado?=[" + sIsActionEnabled + "]");
			return sIsActionEnabled.compareTo("1") == 0;
		}

		/**
		 * Same check as actionIsEnabledForBrand, with sAction added to the debug line.
		 */
		static boolean isEnabledForBrand(String psCardNumber, int iOp, String sAction) {
			final boolean bIsEnable = actionIsEnabledForBrand(psCardNumber,  iOp);
			Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION")+ "] "+sAction+" está habilitado?=[" + com.renmevik.wmlsjava.String.toString(bIsEnable) + "]");
			return bIsEnable;
		}
		/********** 
		 * Retorna se a acao da coluna informada esta habilitada
		 * para a bandeira do BIN
		***********/
		static boolean actionIsEnabledForBrand(String psCardBin, int piActionColumn) {
			// Column piActionColumn of identificaBin's flags must be "1"; column 0 maps to bit 128
			// and column 7 to bit 1.
			Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION")
							+ "] actionIsEnabledForBrand called, with psCardNumber;piActionColumn : =["
							+ psCardBin + ";" + com.renmevik.wmlsjava.String.toString(piActionColumn) + "]");
		
			final String sValRet = identificaBin(psCardBin);
		
			return com.renmevik.wmlsjava.String.elementAt(sValRet, piActionColumn, ";").compareTo("1") == 0;
		}
		
		 /**********************************************
		  * Inicio transacao de pagamento 
		 **********************************************/

		public static void start() {
			// Finishes a sale after the host reply. Offline chip sales (vGoOffline "1") get a
			// locally built approval and are saved directly. Online sales have field 62 parsed,
			// the chip finished and denials shown, which leave the flow; then the ticket is
			// advanced, r37, r38 and r41 are checked and the sale is saved. Both paths lead to the
			// customer copy when vHasPgRap and WAPgRapVouchRed are "1" and to print otherwise,
			// except online on Android, which opens the approval page.
			Console.printLn("===procISO step 1" + WMLBrowser.getVar("vTipoTrx") + "===\n\n");
			Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] sale3 =[continuaProcessISO start]");

			if (WMLBrowser.getVar("vCardType").compareTo("C") == 0
					&& WMLBrowser.getVar("vGoOffline").compareTo("1") == 0) {
				// saveOffline must run first because it sets the ticket and response fields that
				// saveTrx stores.
				saveOffline();
				saveTrx();
				
				Console.printLn("(DEBUG) RELEASE=["+ WMLBrowser.getVar("PWMAMVERSION")+ "] >>>vGoOffline=["+ WMLBrowser.getVar("vGoOffline") + "]");
				if (WMLBrowser.getVar("vHasPgRap").compareTo("1") == 0
						&& WMLBrowser.getVar("WAPgRapVouchRed").compareTo("1") == 0) { // Pago
																			// rapido

					WMLBrowser.setVar("vVia2", "1");
				}
				
				Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION")+ "] vVia2=["+ WMLBrowser.getVar("vVia2") + "]");
				
				if (WMLBrowser.getVar("ISANDROID").compareTo("1") == 0) {
					WMLBrowser.go(WMLBrowser.getVar("vHasPgRap").compareTo("1") == 0&& WMLBrowser.getVar("WAPgRapVouchRed").compareTo("1") == 0? "$(P)repSale.wsc#goCopiaCliente"
									: "$(P)repSale.wsc#print");
				} else {
					WMLBrowser.go(WMLBrowser.getVar("vHasPgRap").compareTo("1") == 0&& WMLBrowser.getVar("WAPgRapVouchRed").compareTo("1") == 0? "$(P)repSale.wsc#goCopiaCliente"
									: "$(P)repSale.wsc#print");
				}
			} else {
				Console.printLn("===procISO step 2 ===\n\n");
				parseSubField("62", WMLBrowser.getVar("r62"));

				Console.printLn("===procISO step 3 ===\n\n");
				saveEmvP();

				Console.printLn("===procISO step 4 ===\n\n");
				WMLBrowser.setVar("vLoadTables", "S");

				// Runs before the ticket is advanced, so a denied sale leaves through Lang.abort
				// without consuming a ticket number.
				showMsgErrorTrx(true);

				Console.printLn("===procISO step 5 ===\n\n");
				if (WMLBrowser.getVar("vCardType").compareTo("C") != 0
						|| (WMLBrowser.getVar("vCardType").compareTo("C") == 0
						&& WMLBrowser.getVar("vGoOffline").compareTo("1") != 0)) {
					
					// The current ticket is stored as WAReferenciaSend before getNext advances it:
					// "0041" is sent and saved, and WAReferencia becomes "0042".
					WMLBrowser.setEnv("WAReferenciaSend", getTicket());

					getNext("WAReferencia", 4);
				}

				WMLBrowser.setEnv("vUpdateComercio", "1");
				// These run after the ticket change but before saveTrx, so an integrity failure
				// aborts without saving the transaction.
				validateMandatoryFields("r37;r38");
				validateResponse();

				saveTrx();

				if (WMLBrowser.getVar("vHasPgRap").compareTo("1") == 0
						&& WMLBrowser.getVar("WAPgRapVouchRed").compareTo("1") == 0) { // Pago
																				// rapido

					WMLBrowser.setVar("vVia2", "1");
				}
				Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION")
						+ "] vVia2=[" + WMLBrowser.getVar("vVia2") + "]");
				if (WMLBrowser.getVar("ISANDROID").compareTo("1") == 0) {
					if (WMLBrowser.getVar("vHasPgRap").compareTo("1") == 0
							&& WMLBrowser.getVar("WAPgRapVouchRed").compareTo("1") == 0) {
						WMLBrowser.setVar("JARNEXTCARD","$(P)repSale.wsc#goCopiaCliente");
					}
					
					WMLBrowser.go("$(P)Tx.wml#aprobada");
				} else {
					WMLBrowser.go(WMLBrowser.getVar("vHasPgRap").compareTo("1") == 0
									&& WMLBrowser.getVar("WAPgRapVouchRed").compareTo("1") == 0? "$(P)repSale.wsc#goCopiaCliente"
									: "$(P)repSale.wsc#print");
				}
			}

			Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] sale3 =[continuaProcessISO end]");
			Lang.abort("");
		}

		/**
		 * Builds a local approval for an offline chip sale. It takes and advances the ticket and
		 * fills r4, r12, r13, r37, r38, r39 = "00" and r62s05 from the request and the clock. It
		 * then stores a 0120/130000 message with saveEmvPN for later sending.
		 */
		static void saveOffline() {

			Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION")
					+ "] procIso sale =[create offline transact start]");
			WMLBrowser.setEnv("WAReferenciaSend", getTicket());
		
			getNext("WAReferencia", 4); // Proximo numero da transa.ao
			
			WMLBrowser.setVar("r4", "$(f4)");
			WMLBrowser.setVar("r12", com.renmevik.wmlsjava.String.subString(com.renmevik.wmlsjava.System.datetime(), 8, 6));
			WMLBrowser.setVar("r13", com.renmevik.wmlsjava.String.subString(com.renmevik.wmlsjava.System.datetime(), 2, 6));
			WMLBrowser.setVar("r42", "$(f42)");

			/*
			 * r37 recebe o proximo numero offline com 12 posicoes
			 */
			final String field37 = getNext("WAOfflineTraceNumber", 6);
			// The 6-digit offline counter is padded to 12: "000001" becomes "000000000001".
			WMLBrowser.setVar("r37", com.renmevik.wmlsjava.String.padLeft(field37, "0", 12));

			WMLBrowser.setVar("r38", com.renmevik.wmlsjava.String.subString(com.renmevik.wmlsjava.System.datetime(), 8, 6));
			WMLBrowser.setVar("r39", "00");
			WMLBrowser.setVar("r62s05", "000000000000000");
			WMLBrowser.setVar("vGoOfflineStatus", "0");
			saveEmvPN("0120", "130000"); // Salva dados para recuperacao
			Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] procIso sale=[create offline transact end]");
		}

		 /**********************************************
		  * Inicio Autorizacao
		 **********************************************/
		
		public static void startAuth() {
			// Finishes an authorization: parses field 62, reformats the expiry date, finishes the
			// chip and shows denials. Unless vAuthOpt is "1", it copies card and DCC data from the
			// reply. It then advances the ticket, saves and opens the receipt. On Android the
			// receipt is set as JARNEXTCARD, and for options 1 to 3 the approval page opens with
			// vEsPreAuth equal to vAuthOpt.
			Console.printLn("===procISO step 1" + WMLBrowser.getVar("vTipoTrx") + "===\n\n");
			parseSubField("62", WMLBrowser.getVar("r62"));

			if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("r14"))) {
				String sExpDate = WMLBrowser.getVar("r14");
				// The first two and last two characters of r14 are swapped around a slash: "2612"
				// becomes "12/26".
				sExpDate = com.renmevik.wmlsjava.String.subString(sExpDate, 2, 2) + "/"
						+ com.renmevik.wmlsjava.String.subString(sExpDate, 0, 2);
				Console.printLn("(DEBUG) RELEASE=["
						+ WMLBrowser.getVar("PWMAMVERSION")
						+ "] vExpiration==[" + sExpDate
						+ "]");
				WMLBrowser.setVar("vExpiration", sExpDate);
			}

			saveEmvP();

			WMLBrowser.setVar("vLoadTables", "S");

			showMsgErrorTrx(true);
			
			if (WMLBrowser.getVar("vAuthOpt").compareTo("3") == 0) {
				WMLBrowser.setVar("vListaPreAuth", WMLBrowser.getVar("r48"));
			}

			if (WMLBrowser.getVar("vAuthOpt").compareTo("1") != 0) {
				// r62s07 gives the BIN (first 6 characters) and vCard4Digits (4 characters from
				// offset 7); the number kept in vCardNumber comes from r2.
				String sCardNumber = WMLBrowser.getVar("r62s07");
				WMLBrowser.setVar("vBin", com.renmevik.wmlsjava.String.subString(sCardNumber, 0, 6));

				final String sCard4Digits = com.renmevik.wmlsjava.String.subString(sCardNumber, 7, 4);
				WMLBrowser.setVar("vCard4Digits", sCard4Digits);
				getIssuer(sCardNumber);
				sCardNumber = WMLBrowser.getVar("r2");
				WMLBrowser.setVar("vCardNumber", sCardNumber);

				/* *** Inicio DCC *** */
				String sF62S24 = WMLBrowser.getVar("r62s24");
				
				// With PDCC "1" and subfield 24 present, characters 2–4 and 5–7 become
				// vLCurrCodeAlp and vLCurrCode. A first character "1" selects flow 3, any other
				// flow 4. Keeping the value in vf62s24 makes saveTrx also write the DCC record.
				if (WMLBrowser.getVar("PDCC").compareTo("1") == 0
						&& sF62S24.compareTo("") != 0) {

					WMLBrowser.setVar("vf62s24", sF62S24);
					WMLBrowser.setVar("vLCurrCodeAlp",
							com.renmevik.wmlsjava.String.subString(sF62S24, 2, 3));
					WMLBrowser.setVar("vLCurrCode", com.renmevik.wmlsjava.String.subString(sF62S24, 5, 3));
					String sFlDCC = com.renmevik.wmlsjava.String.charAt(sF62S24, 0).compareTo("1") == 0 ? "3": "4";
					WMLBrowser.setVar("vFlujoDCC", sFlDCC);
				}
				/* *** Fim DCC *** */
			}

			Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION")
					+ "] Status DCC=[" + WMLBrowser.getVar("vFlujoDCC") + "]");

			WMLBrowser.setEnv("WAReferenciaSend", getTicket());

			getNext("WAReferencia", 4);

			WMLBrowser.setEnv("vUpdateComercio", "1");
			saveTrx();

			if (WMLBrowser.getVar("ISANDROID").compareTo("1") == 0) {
				WMLBrowser.setVar("JARNEXTCARD", "$(P)repAuth.wsc#print()");

				if (WMLBrowser.getVar("vAuthOpt").compareTo("1") == 0) {
					WMLBrowser.setVar("vEsPreAuth", "1");
					WMLBrowser.go("$(P)Tx.wml#aprobada");

				} else if (WMLBrowser.getVar("vAuthOpt").compareTo("2") == 0) {
					WMLBrowser.setVar("vEsPreAuth", "2");
					WMLBrowser.go("$(P)Tx.wml#aprobada");

				} else if (WMLBrowser.getVar("vAuthOpt").compareTo("3") == 0) {
					WMLBrowser.setVar("vEsPreAuth", "3");
					WMLBrowser.go("$(P)Tx.wml#aprobada");
				}

			} else {
				WMLBrowser.go("$(P)repAuth.wsc#print()");
			}
		}

		/**
		 * Decodes the fixed-position DCC block in r63 into display values and a name=value list
		 * kept with setBigVar, then chooses the next page. Eligibility code "0" sets flow 2 and
		 * opens sale.wml#DCC. Any other code sets flow 6 and goes to goOnChip.wsc#goPIN() for
		 * vTipoTrx 15, or to sale.wsc#stubCuotas otherwise.
		 */
		public static void procDCC() {
			String sImpDCC, sValNAc, sWhoSaleRate, sList, sExRate, sExponent, sLCurrCode, sLCurrCodeAlp, sEligCode;

			String s63 = WMLBrowser.getVar("r63");

			WMLBrowser.setVar("f63", ""); // Limpa o field 63

			WMLBrowser.setVar("vDCCEligibilityCode", "");

			// vDCCApprov is "1" only for r39 "00"; codes 09 and 11 give "0" here.
			WMLBrowser.setVar("vDCCApprov", WMLBrowser.getVar("r39").compareTo("00") == 0 ? "1": "0");

			sLCurrCodeAlp = com.renmevik.wmlsjava.String.subString(s63, 85, 3);

			// The digit at offset 100 is the number of decimals of the 12-digit amount at offset
			// 88. "000000012345" with exponent 2 becomes "0000000123.45", then "123.45" once zeros
			// are stripped, then "123.45" after formatting to 2 decimals.
			sExponent = com.renmevik.wmlsjava.String.subString(s63, 100, 1);
			WMLBrowser.setVar("iDccExpoent", sExponent);

			if (sExponent.compareTo("0") == 0) {
				sImpDCC = formatImporte(com.renmevik.wmlsjava.String.subString(s63, 88, 12));

			} else {

				sImpDCC = com.renmevik.wmlsjava.String.subString(s63, 88, 12);
				sImpDCC = com.renmevik.wmlsjava.String.subString(sImpDCC, 0, com.renmevik.wmlsjava.String.length(sImpDCC)
						- Lang.parseInt(sExponent))
						+ "."
						+ com.renmevik.wmlsjava.String.subString(sImpDCC, com.renmevik.wmlsjava.String.length(sImpDCC)
								- Lang.parseInt(sExponent), Lang.parseInt(sExponent));
				sImpDCC = formatImporte(sImpDCC);

				sImpDCC = com.renmevik.wmlsjava.String.format("%." + sExponent + "f", com.renmevik.wmlsjava.Float.toFloat(sImpDCC));
			}
			
			// On Android the local total is summed as integers after removing points and commas:
			// "10.50" and tip "2.00" give 1050 + 200 = 1250, shown as "12.50". Elsewhere the
			// amounts are added as floats and formatted to two decimals.
			if (WMLBrowser.getVar("ISANDROID").compareTo("1") == 0) {
						
				int iValTot = Lang.parseInt(com.renmevik.wmlsjava.String.replace(com.renmevik.wmlsjava.String.replace(WMLBrowser.getVar("vAmount"), ".", ""), ",", ""));
				if(WMLBrowser.getVar("vAmountCash").compareTo("") != 0) {
					iValTot += Lang.parseInt(com.renmevik.wmlsjava.String.replace(com.renmevik.wmlsjava.String.replace(WMLBrowser.getVar("vAmountCash"), ".",""), ",", ""));
				}
				if(WMLBrowser.getVar("vTipAmount").compareTo("") != 0) {
					iValTot += Lang.parseInt(com.renmevik.wmlsjava.String.replace(com.renmevik.wmlsjava.String.replace(WMLBrowser.getVar("vTipAmount"), ".",""), ",", ""));
				}
				sValNAc = mascaraComExpoente(2,com.renmevik.wmlsjava.String.toString(iValTot));
			}else {
				double rValTot = com.renmevik.wmlsjava.Float.toFloat(WMLBrowser.getVar("vAmount"));
				if(WMLBrowser.getVar("vAmountCash").compareTo("") != 0) {
					rValTot += com.renmevik.wmlsjava.Float.toFloat(WMLBrowser.getVar("vAmountCash"));

				}
				if(WMLBrowser.getVar("vTipAmount").compareTo("") != 0) {
					rValTot += com.renmevik.wmlsjava.Float.toFloat(WMLBrowser.getVar("vTipAmount"));
				}
				sValNAc = com.renmevik.wmlsjava.String.format("%.2f", rValTot);
			}

			WMLBrowser.setVar("vExchangeRate", com.renmevik.wmlsjava.String.subString(s63, 101, 12));
			// The first 10 of the 12 rate digits are split as 6 integer and 4 decimal digits, and
			// leading zeros are stripped. A lost integer part comes back as "0": "0000012345"
			// gives "1.2345", and "0000001234" gives "0.1234".
			sExRate = com.renmevik.wmlsjava.String.subString(WMLBrowser.getVar("vExchangeRate"), 0, 10);

			sExRate = formatImporte(com.renmevik.wmlsjava.String.subString(sExRate, 0, 6) + "."
					+ com.renmevik.wmlsjava.String.subString(sExRate, 6, 4));

			sExRate = (com.renmevik.wmlsjava.String.charAt(sExRate, 0).compareTo(".") == 0 ? "0" : "")
					+ sExRate;

			WMLBrowser.setVar("vWholeSaleRate", com.renmevik.wmlsjava.String.subString(s63, 113, 12));
			// The wholesale rate uses the same 10 digits split 6 and 2, so digits 9 and 10 do not
			// appear in sWhoSaleRate.
			sWhoSaleRate = com.renmevik.wmlsjava.String.subString(WMLBrowser.getVar("vWholeSaleRate"), 0,
					10);

			sWhoSaleRate = formatImporte(com.renmevik.wmlsjava.String.subString(sWhoSaleRate, 0, 6) + "."
					+ com.renmevik.wmlsjava.String.subString(sWhoSaleRate, 6, 2));

			sWhoSaleRate = (com.renmevik.wmlsjava.String.charAt(sWhoSaleRate, 0).compareTo(".") == 0 ? "0"
					: "") + sWhoSaleRate;

			sLCurrCode = com.renmevik.wmlsjava.String.subString(s63, 82, 3);

			Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION")
					+ "] s63=[" + s63 + "]");

			// The list repeats the r63 offsets with the derived display values; setBigVar keeps at
			// most 3000 characters of it.
			sList = "vP=0" + "&vProtocolVersion=" + com.renmevik.wmlsjava.String.subString(s63, 0, 4)
					+ "&vMessageType=" + com.renmevik.wmlsjava.String.subString(s63, 4, 2)
					+ "&vDCCProfileID="
					+ com.renmevik.wmlsjava.String.subString(s63, 6, 5)
					+ "&vCountryCode=" + com.renmevik.wmlsjava.String.subString(s63, 11, 3) + "&vCurrCode="
					+ com.renmevik.wmlsjava.String.subString(s63, 14, 3) + "&vPAN="
					+ com.renmevik.wmlsjava.String.subString(s63, 17, 12) + "&vDCCMerchantNumber="
					+ com.renmevik.wmlsjava.String.subString(s63, 29, 16) + "&vSessionID="
					+ com.renmevik.wmlsjava.String.subString(s63, 45, 20) + "&vCrtVersion="
					+ com.renmevik.wmlsjava.String.subString(s63, 65, 16) + "&vDCCEligibilityCode="
					+ com.renmevik.wmlsjava.String.subString(s63, 81, 1) + "&vLCurrCode=" + sLCurrCode
					+ "&vLCurrCodeAlp=" + sLCurrCodeAlp + "&vDCCAmount="
					+ com.renmevik.wmlsjava.String.subString(s63, 88, 12) + "&vDCCExponent="
					+ com.renmevik.wmlsjava.String.subString(s63, 100, 1) + "&vExchangeRate="
					+ com.renmevik.wmlsjava.String.subString(s63, 101, 12) + "&vWholeSaleRate="
					+ com.renmevik.wmlsjava.String.subString(s63, 113, 12) + "&vLookupCurrencyName="
					+ com.renmevik.wmlsjava.String.subString(s63, 125, 30) + "&vFXRatesDate="
					+ com.renmevik.wmlsjava.String.subString(s63, 155, 4) + "&vFXRatesTime="
					+ com.renmevik.wmlsjava.String.subString(s63, 159, 6) + "&vRatesSource="
					+ com.renmevik.wmlsjava.String.subString(s63, 165, 30) + "&vMarkup="
					+ com.renmevik.wmlsjava.String.subString(s63, 195, 4) + "&vDCCAuthAmount="
					+ com.renmevik.wmlsjava.String.subString(s63, 199, 12) + "&vDCCAuthCurrency="
					+ com.renmevik.wmlsjava.String.subString(s63, 211, 3) + "&vDCCAuthExchangeRate="
					+ com.renmevik.wmlsjava.String.subString(s63, 214, 12) + "&vValDCC=" + sImpDCC
					+ "&vValNac=" + sValNAc + "&vExcRatDCC=" + sExRate
					+ "&vWhoSalRatDCC=" + sWhoSaleRate;

			setBigVar("vDCCVars", sList);

			WMLBrowser.setVar("vExcRatDCC", sExRate);
			WMLBrowser.setVar("vWhoSalRatDCC", sWhoSaleRate);
			WMLBrowser.setVar("vValNac", sValNAc);
			WMLBrowser.setVar("vValDCC", sImpDCC);
			WMLBrowser.setVar("vLCurrCodeAlp", sLCurrCodeAlp);

			WMLBrowser.setVar("vDCCAmount",
					com.renmevik.wmlsjava.String.subString(s63, 88, 12));

			WMLBrowser.setVar("vValDCCp", mascaraComExpoente(Lang.parseInt(sExponent),
					WMLBrowser.getVar("vValDCC")));
			
			if (WMLBrowser.getVar("ISANDROID").compareTo("1") == 0) {
				WMLBrowser.setVar("vValNacp", sValNAc);
			}else {
				WMLBrowser.setVar("vValNacp", mascaraComExpoente(2,
						WMLBrowser.getVar("vValNac")));
			}

			WMLBrowser.setVar("vExcRatDCCp", mascaraComExpoente(4, sExRate));

			WMLBrowser.setVar("vLCurrCode", sLCurrCode);

			Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION")
					+ "] sLCurrCodeAlp=[" + sLCurrCodeAlp
					+ "]");

			// The eligibility code is read back from the stored list, so it is the single
			// character at offset 81 of r63.
			sEligCode = WMLBrowser.getVarFromStr((getBigVar("vDCCVars")),
					"vDCCEligibilityCode");

			Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION")
					+ "] vDCCVars=["
					+ getBigVar("vDCCVars") + "]");

			Console.printLn("(DEBUG) RELEASE=["
					+ WMLBrowser.getVar("PWMAMVERSION")
					+ "] vDCCEligibilityCode=[" + sEligCode + "]");

			if (sEligCode.compareTo("0") == 0) {
				WMLBrowser.setVar("vFlujoDCC", "2");
			} else {
				WMLBrowser.setVar("vFlujoDCC", "6");
			}

			Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION")
					+ "] Status DCC=[" + WMLBrowser.getVar("vFlujoDCC") + "]");

			/* *** Fim DCC **** */
						
			if (WMLBrowser.getVar("vFlujoDCC") .compareTo("2") == 0) {
				
				if (WMLBrowser.getVar("ISANDROID").compareTo("1") != 0)
				{
					// Status 10 beeps and waits PTMR, then wait(0, 90) adds 4500 ticks before the
					// DCC page opens.
					showMsg("POR FAVOR, ENTREGAR EL POS AL CLIENTE PARA "+
						   "SELECCIONAR LA MONEDA", 10);
					wait(0, 90);
				}

				WMLBrowser.go("$(P)sale.wml#DCC");

			} else {

				if (WMLBrowser.getVar("vTipoTrx").compareTo("15") == 0) {
					WMLBrowser.go("$(P)goOnChip.wsc#goPIN()");
				} else {

					WMLBrowser.go("$(P)sale.wsc#stubCuotas");
					Lang.abort("");
				}
			}

			// Every branch above only navigates, so this ends the script run after the chosen page
			// is set.
			Lang.abort("");
		}
	}
