/*
 * Runs a card sale on a payment terminal as a chain of small script steps. start checks batch,
 * terminal and transaction-count locks. Each later step reads and writes WMLBrowser variables,
 * picks the next card or script entry with WMLBrowser.go and usually ends with Lang.abort. That
 * entry may be currency, amount, waiter, tip, installments, cash back or DCC, and the chain goes
 * on until the PIN step or ISO processing takes over. The class has no fields, so each step
 * depends on the variables that earlier steps set, such as vTipoTrx, vAmount, vIdlCardInpt,
 * vFlujoDCC, vShare and vHasPgRap. Helpers show messages from the func record store, keep padded
 * counters, encrypt fields through the PIN pad in 8-bit CFB, mask amounts and map a BIN to an
 * 8-flag string read from WAIDProdAID.
 */
package com.sylefen.pwjar.scripts;

import com.renmevik.wmlsjava.Console;
import com.renmevik.wmlsjava.Crypto;
import com.renmevik.wmlsjava.Dialogs;
import com.renmevik.wmlsjava.ISO;
import com.renmevik.wmlsjava.Lang;
import com.renmevik.wmlsjava.PINPad;
import com.renmevik.wmlsjava.Printer;
import com.renmevik.wmlsjava.RecordStore;
import com.renmevik.wmlsjava.WMLBrowser;
import com.renmevik.wmlsjava.Wmls2Java;

/**
 * Every method is static and all shared state lives in browser variables and environment values,
 * so any method can be entered from a card or script URL without setup beyond the variables it
 * reads.
 */
public class sale extends Wmls2Java {
	/**
	 * This function verifies TRX block and batch block
	 *
	 * @param checkTrxLocked
	 *            Enables the verification of block TRX
	 * @param checkStatusTerminal
	 *            Enables the verification of terminal status equal 7
	 */
	static void verifyTrxBlock(boolean checkTrxLocked, boolean checkStatusTerminal) {
		//BATCH
		if (WMLBrowser.getVar("WABATCHLOCKED").compareTo("1") == 0) {
			// A locked batch stops the sale on both paths. Android shows the message, waits PTMR
			// seconds, sends the flow to the closing card and aborts. Other terminals call showMsg
			// with status 14 (2+4+8: beep, wait, return to idle), which also aborts.
			if (WMLBrowser.getVar("ISANDROID").compareTo("1") == 0) {
				Dialogs.show("CIERRE INCOMP.\n\nREALICE CIERRE");
				wait(0, 0);
				WMLBrowser.go("$(P)cierre.wml#confirmCierre");
				Lang.abort("");
			} else {
				showMsg("CIERRE INCOMP.\n\nREALICE CIERRE", 14);
			}
		}
		//INICIALIZAR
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
		//TRX
		if (checkTrxLocked) {
			// Maximo de transacciones; 250 si no esta configurado
			if (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WANumMaxTrans")))
				WMLBrowser.setEnv("WANumMaxTrans", "$(PNMAXTRX)");

			// An empty WANumMaxTrans is first seeded from PNMAXTRX; after parsing, a limit of zero
			// or less is replaced by 250 below, so an unset or bad limit still allows
			// transactions.
			int vNumMaxTrx = Lang.parseInt(WMLBrowser.getVar("WANumMaxTrans"));
			// If the transaction store cannot be opened, the branch at the bottom clears
			// WATRXBLOCKED, so a missing store never blocks a sale.
			int rsTrx = RecordStore.openStore("rsTrx", false);
			if (isvalid(rsTrx)) {
				// The record count is taken and the store closed before the limit test, so the
				// store is not left open when the flow aborts into the closing screen.
				int vNumTrx = RecordStore.getNumRecords(rsTrx);
				RecordStore.closeStore(rsTrx);
				if (vNumMaxTrx <= 0)
					vNumMaxTrx = 250;
								
				// Blocks once the stored count reaches the limit, not only when it passes it: with
				// the default 250, the 250th stored record already sends the flow to the closing
				// prompt.
				if (vNumTrx >= vNumMaxTrx) {
					WMLBrowser.setEnv("WATRXBLOCKED", 1);
					// The prompt spaces its two options with a blank run whose width is |PWSW -
					// 10|; for example PWSW 20 pads one space out to 10 characters between "[1]SI"
					// and "[2]NO".
					WMLBrowser.setVar("ppOpts", "[1]SI" + com.renmevik.wmlsjava.String.padLeft(" ", " ", Lang.abs(Lang.parseInt(WMLBrowser.getVar("PWSW")) - 10)) + "[2]NO");
					WMLBrowser.go("$(P)cierre.wml#checkCierre"); 
					Lang.abort("");
				}
				else {
					// Clearing the flag on every successful check keeps an earlier block from
					// persisting after the store has been emptied.
					WMLBrowser.setEnv("WATRXBLOCKED", 0);
				}
			}
			else {
				WMLBrowser.setEnv("WATRXBLOCKED", 0);
			}
		}
	}
	
	public static int valExpiDate(String vExpirationDate) {
		// Expects the expiry as month, one separator character, then two-digit year, and reads the
		// two parts at offsets 0 and 3.
		String vCardValMM = com.renmevik.wmlsjava.String.subString(vExpirationDate, 0, 2);
		String vCardValAA = com.renmevik.wmlsjava.String.subString(vExpirationDate, 3, 2);
		// The year and month of the current date are read at offsets 2 and 4 of System.datetime.
		String curDate = com.renmevik.wmlsjava.System.datetime();
		String curAA = com.renmevik.wmlsjava.String.subString(curDate, 2, 2);
		String curMM = com.renmevik.wmlsjava.String.subString(curDate, 4, 2);
		// Returns -1 for an impossible month: "13" parses above 12 and "00" matches literally,
		// both before any date comparison.
		if (Lang.parseInt(vCardValMM) > 12 || vCardValMM.compareTo("00") == 0) {
			return -1;
		} else if (vCardValAA.compareTo(curAA) < 0 || (vCardValAA.compareTo(curAA) == 0 && vCardValMM.compareTo(curMM) < 0)) {
			return -2;
		} else
			return 0;
	}
	
	
	/**
	 * Cuando recibimos el valor de la PAN de cualquier funcao de lectura (CHIP MS QR)
	 * solo nos interesa el BIN, la intencao es descubrir si el BIN pertenece a Visa o no
	 */
	public static void getIssuer(String cardNumber) {
		// Only the first PAN digit is tested: "4" yields "4", and any other first character,
		// including an empty PAN, yields the letter "O".
		if (com.renmevik.wmlsjava.String.subString(cardNumber, 0, 1).compareTo("4") == 0)
			WMLBrowser.setVar("vCardIssuer", "4");
		else
			WMLBrowser.setVar("vCardIssuer", "O");
	}
	
	/**
	 * True only when every bit of piBit is set in piValor; with the single-bit masks used here it
	 * is a flag test, e.g. bit(8, 14) is true because 14 & 8 = 8, while bit(1, 14) is false.
	 */
	static boolean bit ( int piBit, int piValor ) {
		return ( piValor & piBit ) == piBit;
	}
	
	/**
	 * Same test as bit, returned as "1" or "0" for building flag strings.
	 */
	static String getBit ( int piBit, int piValor ) {
		return ( bit ( piBit, piValor ) ? "1" : "0" );
	}
	
	/**
	 * Funcion para mostrar mensaje en la pantalla, según las opciones definidas por el status 
	 * Status
	 * 1 - guarda el mensaje en vLastMsg
	 * 2 - beep
	 * 4 - vuelve a la pantalla idle
	 * 8 - wait(0,0)
	 * 16 - Alineamiento a la izquierda
	 **/
	static void showMsg ( String psMsg, int piStatus ) {
	
		// Alignment is reset to center on every call so that a left alignment requested by status
		// 16 in a previous message does not carry over.
		Dialogs.setAlignment( "center" );
		
		if ( bit ( 16, piStatus ) )
			Dialogs.setAlignment( "left" );
	
		// Status 1 keeps the text in vLastMsg so a later screen can show the last message again.
		if ( bit ( 1, piStatus ) )
			WMLBrowser.setVar ( "vLastMsg", psMsg );
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "]" + " SHOW MSG=[" + psMsg + "]");
		// On Android with vError set, the text goes to the rejection card instead of a dialog;
		// vError is cleared first so the next message displays normally, and the abort means beep,
		// wait and idle bits are not applied on this path.
		if(WMLBrowser.getVar("ISANDROID").compareTo("1") == 0 && WMLBrowser.getVar("vError").compareTo("1") == 0){
			WMLBrowser.setVar("vMensajeError",psMsg);
			WMLBrowser.setVar("vError","0");
			WMLBrowser.go("$(P)Tx.wml#reprobada");
			Lang.abort("");
		}else{
			// Dialog display is skipped while vCierreObserver is 1 or more, but the status bits
			// below still run.
			if (Lang.parseInt(WMLBrowser.getVar("vCierreObserver"))<1)
				Dialogs.show( "\n" + psMsg );
		}
	
		// The order is beep, then wait, then leave for idle, so the message stays on screen for
		// the PTMR wait before the flow exits. Status 10 (2+8) returns to the caller after the
		// wait; 14 adds the idle exit and 11 also stores the text.
		if ( bit ( 2, piStatus ) )
			WMLBrowser.beep( "long", 1 );
	
		if ( bit ( 8, piStatus ) )
			wait(0,0);
	
		if ( bit ( 4, piStatus ) ) {
			WMLBrowser.go("$(PUIDLE)");
			Lang.abort("");
		}

	}
	
	/**
	 * 'showMsgDb()': funcao que consuela la descripci?n del codigo en la base y muestra la mensaje
	 **/
	static void showMsgDb ( int piMsgId, String psReplace, int piStatus ) {
		// Looks the text up with getMsg and then shows it like any other message, so the same
		// status bits apply.
		showMsg ( getMsg ( piMsgId, psReplace ), piStatus );
	}

	/**
	 * 'getMsg()': funcao que consuela la descripci?n del codigo en la base
	 **/
	static String getMsg ( int piMsgId, String psReplace ) {
	
		// A negative id skips the lookup and returns psReplace unchanged as the message text.
		if ( piMsgId < 0 )
			return psReplace;
	
		// The id is split into a view and a two-digit key: 91 gives view "0" and key 91, and 1234
		// gives view "12" and key 34.
		String sView = com.renmevik.wmlsjava.String.toString ( piMsgId / 100 ); // los dos primeros dígitos.
	
		// The message text is the third ';'-separated field (index 2) of the record found in the
		// func store; a missing record yields an empty string here.
		String sMsg = ( com.renmevik.wmlsjava.String.elementAt ( findFuncRecord ( sView, "", piMsgId % 100, 2 ), 2, ";" ) );
	
		// A non-empty psReplace is substituted for each "XX" placeholder in the stored text.
		if ( psReplace.compareTo("") != 0 )
			sMsg = ( com.renmevik.wmlsjava.String.replace ( sMsg, "XX", psReplace ) );
	
		// An empty text becomes "PROCESANDO.." so a missing message still shows something; the
		// test runs after replacement.
		if ( sMsg.compareTo("") == 0 )
			sMsg = ( "PROCESANDO.." );
	
		// Stored texts hold a literal backslash followed by n, which becomes a real line break
		// here.
		return ( com.renmevik.wmlsjava.String.replace ( sMsg, "\\n", "\n" ) );
	}
	
	static String findRecord ( String psDbName, String psView, String psKey, int piKeyPos, boolean pbOrdered ) {
		// Returns "" in each failure case: the store does not open, setView reports no records for
		// the view, or the key is not found. The store is always closed once opened.
		int iId, iRs = RecordStore.openStore ( psDbName, false );
		String sRec = "";
		if ( isvalid ( iRs ) ) {
			if ( RecordStore.setView ( iRs, psView, 0, ";" ) > 0 ) {
				// The key is matched against field piKeyPos of ';'-separated records; pbOrdered is
				// passed through to RecordStore.findRecord unchanged.
				if ( isvalid ( iId = RecordStore.findRecord ( iRs, psKey, piKeyPos, ";", pbOrdered ) ) )
					sRec = ( RecordStore.getRecord ( iRs, iId ) );
			}
			RecordStore.closeStore(iRs);
		}
		return sRec;
	}
	
	static String findFuncRecord ( String psView, String psKeyPrefix, int piKey, int piViewSize ) {
		// Always searches the func store on field 1 with an ordered search; the key is psKeyPrefix
		// plus piKey zero-padded to piViewSize, e.g. key 5 with size 2 becomes "05".
		return ( findRecord ( "func", psView, psKeyPrefix + com.renmevik.wmlsjava.String.padLeft ( com.renmevik.wmlsjava.String.toString ( piKey ), "0", piViewSize ), 1, true ) );
	}
	
	/**
	 * 'showMsgHost()': funcao que consuela la descripci?n del error host en la base
	 */
	public static void showMsgHost ( String psErrorCode, int piStatus ) {
		// Shows the host error text with the given status bits; an unknown code shows an empty
		// message because no fallback is applied here.
		showMsg ( ( getHostErrorMsg ( psErrorCode ) ), piStatus );
	}

	/**
	 * 'getHostErrorMsg()': funcao que consuela la descripci?n del error host en la base
	 */
	public static String getHostErrorMsg ( String psErrorCode ) {
		// The host code is parsed as an integer, so "05" and "5" both look up key "05" in view
		// "H". Unlike getMsg there is no "XX" replacement and no default text.
		return ( com.renmevik.wmlsjava.String.elementAt ( findFuncRecord ( "H", "", Lang.parseInt ( psErrorCode ), 2 ), 2, ";" ) );
	}
	
	/**
	 * 'wait()': defini la cantidad de tics(1/50 de segundo) que la pos debe mantener el mensaje en la pantalla
	 **/
	static void wait ( int piBeginTicks, int piDelay ) {
		// Builds a deadline in ticks: the start tick (or now when piBeginTicks is 0 or less) plus
		// a delay in seconds times 50. The delay comes from PTMR when piDelay is 0 or less, so
		// PTMR "3" waits 150 ticks.
		int lastTimer = ( piBeginTicks > 0 ? piBeginTicks : com.renmevik.wmlsjava.System.currentTicks ( ) ) + ( piDelay <= 0 ? Lang.parseInt ( WMLBrowser.getVar ( "PTMR" ) ) : piDelay ) * 50;
		// Busy-waits until the deadline, so nothing else in this script runs during the delay.
		while ( lastTimer > com.renmevik.wmlsjava.System.currentTicks ())
		{}
	}
	/////// Utility functions
	public static String getNextVar(String nome) {
		// Advances a six-digit counter stored in the named browser variable: "000041" becomes
		// "000042", and 999999 wraps to "000001", so the counter never holds zero.
		int num = Lang.parseInt(WMLBrowser.getVar(nome));
		num = (num==999999?1:num+1);
		String str = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(num), "0", 6);
		// Saved with setVar, whereas getNext below writes with setEnv.
		WMLBrowser.setVar(nome, str);
		return str;
	}

	static String cryptPAN(String pan) {
		// Spaces are removed and an odd digit count is padded with "F" so the PAN forms whole hex
		// bytes; "12345" becomes "12345F". Without this, encryptBufferMK_CFB would return -1 and
		// cryptField would give "".
		String pan2 = com.renmevik.wmlsjava.String.replace(pan," ","");

		if (com.renmevik.wmlsjava.String.length(pan2)%2!=0)
			pan2 = pan2 + "F";

		return cryptField(pan2);
	}

	static String cryptField35(String field35) {
		// "=" becomes "D" so the track data is hex-only, then the same odd-length padding with "F"
		// applies.
		String value = com.renmevik.wmlsjava.String.replace(field35,"=","D");

		if (com.renmevik.wmlsjava.String.length(value)%2!=0)
			value = value + "F";

		return cryptField(value);
	}

	/**
	 * Passed through with no padding, so an odd-length field makes cryptField return "".
	 */
	static String cryptField61(String field61) { return cryptField(field61); }

	/**
	 * Cifra un campo con la llave de trabajo PAN
	 * @param pData
	 * @return String
	 */
	static String cryptField(String pData) {
		// The working key comes from WALlaveTrabajoPAN and the key slot from PKEYSLOT; the IV is a
		// fixed 16-hex-character block, one 64-bit input to the PIN pad.
		String vKey=WMLBrowser.getVar("WALlaveTrabajoPAN");
		String keySlot=WMLBrowser.getVar("PKEYSLOT");
		String shift = "0000000000000000";
		int result = encryptBufferMK_CFB("fieldCrypt", keySlot, vKey, pData, shift);
		// The ciphertext is read back from fieldCrypt only when the encryption returned 0; any
		// error yields an empty field.
		String fieldC = (result == 0 ? WMLBrowser.getVar("fieldCrypt") : "");
		 Console.printLn("fieldCrypt =" + fieldC);
		 Console.printLn("result =" + com.renmevik.wmlsjava.String.toString(result));
		 return fieldC;
	}
	
	/**
	 * Cifra strMessage (hexadecimal) en modo CFB de 8 bits con el PINPad y guarda el resultado en strName
	 * @param strName
	 * @param strKeyIndex
	 * @param strWorkingKey
	 * @param strMessage
	 * @param iv
	 */
	public static int encryptBufferMK_CFB(String strName, String strKeyIndex, String strWorkingKey, String strMessage, String iv) {

		// Check the length of the input data
		String s = strWorkingKey;
		// The length is counted in hex characters; each byte takes two, so an odd length returns
		// -1 before the PIN pad is used.
		int len = com.renmevik.wmlsjava.String.length(strMessage);
		if ((len % 2) != 0) { return -1; }

		String plaintext = strMessage;
		// The PIN pad is opened here only when getInfo("00") reports PP_OK and the first four
		// characters of PPAppVer are not "14.5".
		if (PINPad.PP_OK == PINPad.getInfo("00") && com.renmevik.wmlsjava.String.subString(WMLBrowser.getVar("PPAppVer"), 0, 4).compareTo("14.5") != 0) {
			PINPad.open();
		}

		// Define working variables
		String cryptDataBlock = "";
		String cryptByte = "";
		String cipherText;
		String cryptData;
		String shiftRegister = "";
		// One PIN pad encryption is made per message byte, so nBlocks equals the byte count.
		int nBlocks = (len / 2);

		// Print input data
		Console.printLn("keyIndex: " + strKeyIndex);
		Console.printLn("iv: " + iv);

		// Run 1st segment
		shiftRegister = iv;
		Console.printLn("========== Segment #1 ==========");
		Console.printLn("Input Block: " + shiftRegister);

		/*
		-Block 1 (64-bit): the initial vector is encrypted by the PINPad, giving a crypto stream X.
		-Through a logical X-OR with the first byte of X, we assemble the first byte of the cryptogram.
		*/
		int ret = PINPad.encryptBuffer("vCrypt", strKeyIndex, strWorkingKey, shiftRegister);
		if (ret != 0) { return ret; }
		cryptDataBlock = WMLBrowser.getVar("vCrypt");

		/*The return of the EPP is called X which has 16 characters/0xdigits, only need the 2 first digits*/
		cryptByte = com.renmevik.wmlsjava.String.subString(cryptDataBlock, 0, 2); 

		/*To get the first byte that goes to the cryptogram, we have to do a logical X-OR between the original byte of the message and the byte of x that comes from the EPP.*/
		cipherText = Crypto.xor(com.renmevik.wmlsjava.String.subString(plaintext, 0, 2), cryptByte);
		Console.printLn("Ciphertext =" + cipherText);

		// Set the cryptogram
		cryptData = cipherText;

		// Encrypt data. Run thru all segments, run only if necessary.
		/*From now on the shift register/input vector is the concatenation of the already formed cryptogram*/
		for (int i = 1; i < nBlocks; i++) {
			Console.printLn("========== Segment #" + com.renmevik.wmlsjava.String.toString(i + 1) + " ==========");
			// The shift register takes the previous ciphertext byte on the right and drops its
			// leftmost byte, so it stays 16 hex characters. With a zero IV and a first cipher byte
			// "A5", the next input is fourteen zeros followed by "A5".
			shiftRegister = shiftRegister + cipherText;

			// Shift left by discarding the first byte
			shiftRegister = com.renmevik.wmlsjava.String.subString(shiftRegister, 2, com.renmevik.wmlsjava.String.length(shiftRegister) - 2);
			Console.printLn("Input Block: " + shiftRegister);

			// s holds the same working key as strWorkingKey.
			ret = PINPad.encryptBuffer("vCrypt", strKeyIndex, s, shiftRegister);
			Console.printLn("ret=" + com.renmevik.wmlsjava.String.toString(ret));
			// A PIN pad error ends the loop; the bytes already built are still stored in strName,
			// and the non-zero ret is returned.
			if (ret != 0) break; // Error
			cryptDataBlock = WMLBrowser.getVar("vCrypt");

			// Get crypto block first 2 bytes
			cryptByte = com.renmevik.wmlsjava.String.subString(cryptDataBlock, 0, 2);

			// Byte i of the message starts at hex offset i * 2.
			cipherText = Crypto.xor(com.renmevik.wmlsjava.String.subString(plaintext, i * 2, 2), cryptByte);
			Console.printLn("Ciphertext =" + cipherText);

			// Prepare cryptogram and continue
			cryptData += cipherText;
		} 

		Console.printLn("Final cryptData=" + cryptData);
		// The whole ciphertext has the same hex length as the input and is stored under strName
		// for the caller to read.
		WMLBrowser.setVar(strName, cryptData);

		return ret;
	}
	
	//Getion de valores
	public static String formatField55() {
		/**
		 * -Tag stands for the EMV tag you need to fill. Our tag is '9F34'.
		 * -Lenght, is the size you need to fill. Since the length is considered in bytes,
		 * it is the hex length divided by 2, represented by a 0-filled HEX number
		 * -Value, is the value that goes with the tag. It's a HEX-coded number.
		 */
		String f55 = "";
		// Only chip cards (vCardType "C") get field 55 content; any other card type returns "".
		if(WMLBrowser.getVar("vCardType").compareTo("C") == 0)
		{
			// 9F1E: IFD (Interface Device) Serial Number
			String sIFDSerialNumber = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.subString(WMLBrowser.getVar("WASERLNO"), 7, 8), "0", 8);
			WMLBrowser.setVar("9F1E", sIFDSerialNumber);
			
			/**
			 * 5F34: if the value is unknown, we enter "00".
			 */			
			if(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("5F34"))) {
				WMLBrowser.setVar("5F34", "00");
			}
			
			// On non-Android terminals 9F34 is requested from the PIN pad. It is filled only if
			// still empty: an empty or "000" reply gives "3F0000", otherwise the six characters at
			// offset 6 of the reply.
			if(WMLBrowser.getVar("ISANDROID").compareTo("1") != 0) {
				/**CVM Results tag - 9F34**/
				PINPad.getParameter("029F34");
				if(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("9F34"))){
					if(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("PPGetParameterData")) || WMLBrowser.getVar("PPGetParameterData").compareTo("000") == 0) {
						WMLBrowser.setVar("9F34", "3F0000");
					}else{
						WMLBrowser.setVar("9F34", com.renmevik.wmlsjava.String.subString(WMLBrowser.getVar("PPGetParameterData"), 6, 6));
					}
				}
			}else{
				// On Android 9F34 is expected to be set already; only an empty or "000" value is
				// replaced with "3F0000".
				if(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("9F34")) || WMLBrowser.getVar("9F34").compareTo("000") == 0)
					WMLBrowser.setVar("9F34", "3F0000");
			}
			// Only 9F34 is wrapped by tlv here; PPTags is appended as it stands. 9F1E and 5F34 are
			// set as variables but not added to the string in this method.
			f55 = tlv("9F34") + WMLBrowser.getVar("PPTags");
		}
		return f55;
	}
	
	/**
	 * tlv()
	 * Arma el tlv de una variable con su tam 
	 */ 
	static String tlv(String psVar) {
		// The byte length is the hex length divided by two, and only the last two characters of
		// its hex form are kept, so one length byte is produced. A six-character value such as
		// "3F0000" has a length of 3 bytes.
		String sTamHexa = ISO.intToHex( com.renmevik.wmlsjava.String.length( WMLBrowser.getVar( psVar ) ) / 2, true );
		return psVar + com.renmevik.wmlsjava.String.subString( sTamHexa, com.renmevik.wmlsjava.String.length( sTamHexa ) - 2, 2048 ) + WMLBrowser.getVar( psVar );
	}
	
	public static String getNext(String nome, int vPadLeft) {
		// The wrap point is vPadLeft nines: with 4 the counter goes from 9999 back to 1 and is
		// padded to "0001".
		String n = com.renmevik.wmlsjava.String.padLeft("","9", vPadLeft);	
		int num = Lang.parseInt(WMLBrowser.getVar(nome));
		num = (num == Lang.parseInt(n) ?1:num+1);
		String str = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(num), "0", vPadLeft);
		// Unlike getNextVar the value is written with setEnv, and vUpdateComercio is raised so the
		// merchant variables get saved.
		WMLBrowser.setEnv(nome, str);

		// Flagamos para grabar variables del comercio
		WMLBrowser.setVar("vUpdateComercio", "1");

		return str;
	}
	
	public static String getTicket() {
		// Returns the current reference without incrementing it; values below 1 become 1 and the
		// result is padded to four digits.
		int num = Lang.parseInt(WMLBrowser.getVar("WAReferencia"));
		num = (num >= 1?num:1);
		String str = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(num), "0", 4);
		WMLBrowser.setEnv("WAReferencia", str);
		return str;
	}

	public static String getLote() {
		// Normalizes the batch number to three digits by parsing and padding, e.g. "7" becomes
		// "007", and writes it back.
		String str = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(Lang.parseInt(WMLBrowser.getVar("WALote"))), "0", 3);
		WMLBrowser.setEnv("WALote", str);
		return str;
	}

	public static String getSerie() {
		String str = WMLBrowser.getVar("SERLNO");
		int num = com.renmevik.wmlsjava.String.length(str);
		String ret = "";
		// Keeps only numeric characters of SERLNO and returns the last eight, so "AB1234567890"
		// yields "34567890".
		for(int index=0; index<num; index++) {
			if( com.renmevik.wmlsjava.String.isNumeric(com.renmevik.wmlsjava.String.charAt(str,index)) )
				ret = ret + com.renmevik.wmlsjava.String.charAt(str,index);
		}
		str = ret;
		return com.renmevik.wmlsjava.String.subString(str,com.renmevik.wmlsjava.String.length(str)-8,8);
	}
	
    public static void passCard(){
		// A result of 0 leads to a card prompt screen; any other result is handled as a chip-card
		// event through validateCard.
		int checkCard = PINPad.checkCard();
		
    	if (checkCard == 0){
			// JARNEXTCARD records this method as the place the Android card screen returns to.
			WMLBrowser.setVar("JARNEXTCARD", "$(P)sale.wsc#passCard()");
    		// Android always gets Pass.wml#Card. Elsewhere the QR-capable screen is chosen only
    		// when every condition holds: no vFbQr, vTipoTrx not 15, 16, 17, 10, 2 or 6,
    		// WAMultiComercio "N", local currency, vFlujoDCC not 3, QR enabled, and vCash not "1".
    		// A non-empty PLOGOMONO then picks monoCardQr, else passCard; otherwise monoCard is
    		// used.
    		WMLBrowser.go( ( WMLBrowser.getVar ( "ISANDROID" ).compareTo ( "1" ) == 0 ? "$(P)Pass.wml#Card" : ( WMLBrowser.getVar ( "vFbQr" ).compareTo ( "" ) == 0 && WMLBrowser.getVar ( "vTipoTrx" ).compareTo ( "15" ) != 0 && WMLBrowser.getVar ( "vTipoTrx" ).compareTo ( "16" ) != 0 && WMLBrowser.getVar ( "vTipoTrx" ).compareTo ( "17" ) != 0 && WMLBrowser.getVar ( "vTipoTrx" ).compareTo ( "10" ) != 0 && WMLBrowser.getVar ( "WAMultiComercio" ).compareTo ( "N" ) == 0 && WMLBrowser.getVar ( "WATipoMonedaSelec" ).compareTo ( "0" ) == 0 && WMLBrowser.getVar ( "vTipoTrx" ).compareTo ( "2" ) != 0 && WMLBrowser.getVar ( "vTipoTrx" ).compareTo ( "6" ) != 0 && WMLBrowser.getVar ( "vFlujoDCC" ).compareTo ( "3" ) != 0 && WMLBrowser.getVar ( "WAQRACTIVADO" ).compareTo ( "1" ) == 0 && WMLBrowser.getVar ( "vCash" ).compareTo ( "1" ) != 0 ? ( WMLBrowser.getVar ( "PLOGOMONO" ).compareTo ( "" ) != 0 ? "$(P)card.wml#monoCardQr" : "$(P)card.wml#passCard" ) : "$(P)card.wml#monoCard" ) ) );
			Lang.abort("");
    	}else{
			WMLBrowser.setVar("userevent", "smart");
			WMLBrowser.setVar("userkey", "");
			if(WMLBrowser.getVar("ISANDROID").compareTo("1") == 0){
				// Only Android marks vFallbackState before the chip event is handled.
				WMLBrowser.setVar("vFallbackState", "1");
			}
    		WMLBrowser.go("$(P)validateCard.wsc#cardEvent('$(userevent)', '$(userkey)')");
			Lang.abort("");
		}
   }

	public static void passCardDcc(){
		
		int checkCard = PINPad.checkCard();
		if (checkCard == 0){
			// Same QR conditions as passCard but picks the DCC screen variants, and there is no
			// separate Android branch here.
			WMLBrowser.go( ( WMLBrowser.getVar ( "vFbQr" ).compareTo ( "" ) == 0 && WMLBrowser.getVar ( "vTipoTrx" ).compareTo ( "15" ) != 0 && WMLBrowser.getVar ( "vTipoTrx" ).compareTo ( "16" ) != 0 && WMLBrowser.getVar ( "vTipoTrx" ).compareTo ( "17" ) != 0 && WMLBrowser.getVar ( "vTipoTrx" ).compareTo ( "10" ) != 0 && WMLBrowser.getVar ( "WAMultiComercio" ).compareTo ( "N" ) == 0 && WMLBrowser.getVar ( "WATipoMonedaSelec" ).compareTo ( "0" ) == 0 && WMLBrowser.getVar ( "vTipoTrx" ).compareTo ( "2" ) != 0 && WMLBrowser.getVar ( "vTipoTrx" ).compareTo ( "6" ) != 0 && WMLBrowser.getVar ( "vFlujoDCC" ).compareTo ( "3" ) != 0 && WMLBrowser.getVar ( "WAQRACTIVADO" ).compareTo ( "1" ) == 0 && WMLBrowser.getVar ( "vCash" ).compareTo ( "1" ) != 0 ? ( WMLBrowser.getVar ( "PLOGOMONO" ).compareTo ( "" ) != 0 ? "$(P)card.wml#monoCardDCCQr" : "$(P)card.wml#passCardDCC" ) : "$(P)card.wml#monoCardDCC" ) );
			Lang.abort("");
		}else{
			WMLBrowser.setVar("userevent", "smart");
			WMLBrowser.setVar("userkey", "");
			WMLBrowser.go("$(P)validateCard.wsc#cardEvent('$(userevent)', '$(userkey)')");
			Lang.abort("");
		}  
	}
	
	public static String mascaraComExpoente ( int iExpoente, String sValor )
	{
		String sValor2;
		int iExpoente2;
		
		// Leading zeros and dots are removed and the digits are treated as minor units.
		sValor2 = com.renmevik.wmlsjava.String.replace( formatImporte( sValor ), ".", "");
		iExpoente2 = iExpoente;
		
		// Left-pads with zeros until there is at least one digit before the decimal point: "5"
		// with exponent 2 becomes "005" and then "0.05".
		while(com.renmevik.wmlsjava.String.length ( sValor2 ) <= iExpoente2 && iExpoente2 > 0)
			sValor2 = "0" + sValor2;
		
		int iTamanhoValor = com.renmevik.wmlsjava.String.length ( sValor2 );
		// With exponent 2, "123456" gets its point at position 4, giving "1234.56".
		if ( iExpoente2 > 0 )
			sValor2 = insereChar( sValor2, iTamanhoValor - iExpoente2, "." );

		// iTamanhoValor now counts only the integer digits, which the comma loop works from.
		iTamanhoValor = iTamanhoValor - iExpoente2;
		
		// Commas go in every three digits from the right of the integer part; inserting to the
		// left of i leaves earlier positions unchanged. For "1234.56" the loop inserts once at 1,
		// giving "1,234.56".
		for ( int i = iTamanhoValor ;	i - 3 > 0 ;	i -= 3 )
			sValor2 = insereChar( sValor2, i - 3, "," );
		
		return sValor2;
	}
	
	static String insereChar( String sString, int iPos, String sObjetoInserido )
	{
		int iTamanho;
		
		iTamanho  = com.renmevik.wmlsjava.String.length( sString );
		
		// Returns the text before iPos, the inserted string, then the rest of sString.
		return com.renmevik.wmlsjava.String.subString(sString, 0, iPos) + sObjetoInserido +
				com.renmevik.wmlsjava.String.subString(sString, iPos, iTamanho - iPos + 1);
	}
	
	public static String cortaZeros(double rNum)
	{
		String sNum;
		
		// Keeps only the part before the first "." of the number's text, so 1250.0 gives "1250";
		// the fraction is cut off, not rounded.
		sNum = com.renmevik.wmlsjava.String.toString(rNum);

		return com.renmevik.wmlsjava.String.elementAt(sNum, 0, ".");
	}
	
	static String formatImporte ( String pValue )
	{
		int iTam, iIni = 0;
		
		iTam = com.renmevik.wmlsjava.String.length ( pValue );
		// iIni advances with i and stops at the first non-zero character, so "000120" returns
		// "120" and an all-zero string returns "".
		for ( int i = 0 ; i < iTam ; ++i , ++iIni )
			if ( com.renmevik.wmlsjava.String.charAt ( pValue, i ).compareTo( "0" ) != 0 )
				break;

		return com.renmevik.wmlsjava.String.subString( pValue, iIni, iTam );
	}

	static String formatNumDig ()
	{
		// Builds the input mask from WANumDigitos; the base "N\.NN" allows one integer digit and
		// two decimals, and values of 3 or less keep it.
		int inumDig = Lang.parseInt ( WMLBrowser.getVar ( "WANumDigitos" ) );
		String sformat = "N\\.NN";
		int iLeng = com.renmevik.wmlsjava.String.length ( sformat );

		// The first pass adds nothing because padding is to the current length; each later pass
		// adds one N, and passes 3, 6 and so on first prepend an escaped comma. For 6 digits the
		// result is "N\,NNN\.NN", which holds six N.
		if ( inumDig > 3 )
			for ( int i = 0; i < inumDig - 2; ++i )
			{
				if ( ( i % 3 ) == 0 && i > 0 )
				{
					sformat = ( "\\," + sformat );
					iLeng += 2;
				}
				sformat = com.renmevik.wmlsjava.String.padLeft ( sformat, "N", iLeng );
				++iLeng;
			}

		return sformat;
	}
	
	/**
	*	Cierra pinpad si esta abierta
	*/
	static void PINPad_close(){
		// Closes only when vPPFlow is "1" and then clears it, so a second call does nothing.
		if(WMLBrowser.getVar("vPPFlow").compareTo("1")==0){
			PINPad.close("");
			WMLBrowser.setVar("vPPFlow", "");
		}
	}
	
	/**
	 * Funcao que consuela una BigVar quebrada en varias variables (no DataBase que no permite mas de 500 char por variable)
	 */
	public static String getBigVar(String psName)
	{
		// Logs the base variable and its five suffixed parts.
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "]" + " psName=[" + WMLBrowser.getVar(psName) + "]");
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "]" + " psName1=[" + WMLBrowser.getVar( psName + "1" ) + "]");
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "]" + " psName2=[" + WMLBrowser.getVar( psName + "2" ) + "]");
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "]" + " psName3=[" + WMLBrowser.getVar( psName + "3" ) + "]");
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "]" + " psName4=[" + WMLBrowser.getVar( psName + "4" ) + "]");
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "]" + " psName5=[" + WMLBrowser.getVar( psName + "5" ) + "]");
		// Joins the base variable and parts 1 to 5 in order, giving back up to 3000 characters
		// written by setBigVar.
		return WMLBrowser.getVar(psName) + WMLBrowser.getVar( psName + "1" ) + WMLBrowser.getVar( psName + "2" ) + WMLBrowser.getVar( psName + "3" ) + WMLBrowser.getVar( psName + "4" ) + WMLBrowser.getVar( psName + "5" );
	}
	/**
	 * Funcao que quebra uma BigVar en varias variables (no DataBase que no permite mas de 500 char por variable)
	 */
	public static void setBigVar(String psName, String psValue)
	{
		// Splits the value into six 500-character slices; characters past 3000 are dropped, and
		// under WMLScript substring rules a start beyond the end gives "", so shorter values clear
		// the unused parts.
		WMLBrowser.setVar ( psName, com.renmevik.wmlsjava.String.subString ( psValue, 0, 500 ) );
		WMLBrowser.setVar ( psName + "1", com.renmevik.wmlsjava.String.subString ( psValue, 500, 500 ) );
		WMLBrowser.setVar ( psName + "2", com.renmevik.wmlsjava.String.subString ( psValue, 1000, 500 ) );
		WMLBrowser.setVar ( psName + "3", com.renmevik.wmlsjava.String.subString ( psValue, 1500, 500 ) );
		WMLBrowser.setVar ( psName + "4", com.renmevik.wmlsjava.String.subString ( psValue, 2000, 500 ) );
		WMLBrowser.setVar ( psName + "5", com.renmevik.wmlsjava.String.subString ( psValue, 2500, 500 ) );
	}
	
	/**
	 * Verifica si el tipo de tarjeta es foranea o no mediante PAN y tag 5F28
	 */
	public static boolean isTarjetaForanea()
	{
		String sEntryMode = WMLBrowser.getVar("vPOSEntryMode");
		String sMonedaDCC;
		
		// For entry modes in the fixed list the decision is made by BIN: the first six PAN digits
		// are passed to validaBin, which returns true when none of the PBINNAC tables contain
		// them.
		if(com.renmevik.wmlsjava.String.find("011;901;921;931;071;911;", sEntryMode) >= 0){
			String sBin = com.renmevik.wmlsjava.String.subString(WMLBrowser.getVar("vCardNumber"),0,6);

			return validaBin ( "PBINNAC", sBin );
		}else if(sEntryMode.compareTo("051") == 0){
				
			// For entry mode "051" the 5F28 value is read from the PIN pad reply as three
			// characters at offset 7.
			PINPad.getParameter("025F28");
			String sGetParameter = WMLBrowser.getVar("PPGetParameterData");
			String sTag5F28 = com.renmevik.wmlsjava.String.subString(sGetParameter, 7, 3);
						
			Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "]" + " PPGetParameterData5F28=[" + sTag5F28 + "]");
			
			// On Android, when the reply does not start with "5F28", the value saved in vTag5F28
			// by an earlier call is used instead.
			if(WMLBrowser.getVar("ISANDROID").compareTo("1") == 0 && com.renmevik.wmlsjava.String.subString(sGetParameter, 0, 4).compareTo("5F28") != 0 && WMLBrowser.getVar("vTag5F28").compareTo("") != 0){
				sTag5F28 = WMLBrowser.getVar("vTag5F28");
			}
			
			WMLBrowser.setVar("vTag5F28", sTag5F28);
	
			// A card is foreign here only if 5F28 differs from PCOUNTRYC and 9F42 also differs
			// from the selected currency: PMCURR when WATipoMonedaSelec is "0", else PMCURREX. Any
			// other entry mode returns false.
			if (sTag5F28.compareTo(WMLBrowser.getVar("PCOUNTRYC")) != 0)
			{
				PINPad.getParameter("029F42");
				String sTag9F42 = com.renmevik.wmlsjava.String.subString(WMLBrowser.getVar("PPGetParameterData"), 7, 3);

				if (WMLBrowser.getVar("WATipoMonedaSelec").compareTo("0") == 0)
					sMonedaDCC = WMLBrowser.getVar("PMCURR");
				else
					sMonedaDCC = WMLBrowser.getVar("PMCURREX");

				Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "]" + " PPGetParameterData9F42=[" + sTag9F42 + "]");

				if (sTag9F42.compareTo(sMonedaDCC) != 0)
				{
					Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "]" + " Status Foranea=[True]");
					return true;
				}
			}
		}

		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "]" + " Status Foranea=[False]");
		return false;
	}
	
	/**
	 * Verifica si el tipo de tarjeta es DCC mediante PAN y tag 5F28
	 */
	static void checkDCC()
	{
		// Records the result as vFlujoDCC "1" or "0", which the amount and cash-back steps test
		// later.
		if ( isTarjetaForanea() )
		{
			WMLBrowser.setVar("vFlujoDCC", "1");
			Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "]" + " vFlujoDCC=[DCC_H]");
		}
		else
		{
			WMLBrowser.setVar("vFlujoDCC", "0");
			Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "]" + " vFlujoDCC=[DCC_]");
		}
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "]" + " Status DCC=[" + WMLBrowser.getVar("vFlujoDCC") + "]");
	}
	
	/**
	 * Verifica si es una anulación a DCC a travéz del base de datos rsTrxDCC.
	 */
	static boolean checkDCCA()
	{
		int iRs = RecordStore.openStore("rsTrxDCC", false);
		int iRec;
		boolean bIsDCC = false;

		// Returns false at once when the DCC store cannot be opened.
		if (!isvalid(iRs))
			return false;
		RecordStore.findFirstRecord(iRs);

		// Limits the scan to records of the current WAComercio before walking them.
		RecordStore.setFilterView ( iRs, "WAComercio=" + WMLBrowser.getVar("WAComercio"), 0, "&" );

		iRec = RecordStore.findFirstRecord(iRs);
		 for ( ; isvalid ( iRec ) ; iRec = RecordStore.getNextRecordId(iRs, iRec) )
		 {
			Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "]" + " registro=[" + RecordStore.getRecord(iRs, iRec) + "]");
			// Stops at the first record whose WAReferenciaSend equals vNumReciboCanc and copies
			// its vf62s24 into the browser variables.
			if ( RecordStore.getVarFromRecord ( iRs, iRec, "WAReferenciaSend" ).compareTo ( WMLBrowser.getVar ( "vNumReciboCanc" ) ) == 0 )
			{
				WMLBrowser.setVar ( "vf62s24", RecordStore.getVarFromRecord ( iRs, iRec, "vf62s24" ) );
				bIsDCC = true;
				break;
			}
		}
		RecordStore.closeStore(iRs);

		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "]" + " Anulacion DCC?=[" + com.renmevik.wmlsjava.String.toString(bIsDCC) + "]");
		return bIsDCC;
	}
	
	/**
	 * Funcao que verifica si un determinado BIN esta en la tabla de binsNacionales o no, marca como verdadero o falso
	 * param1 : nombre de variable donde se guarda la tabla de BINES - en este caso los binesNacionales
	 * param2 : numero de BIN
	 */
	static boolean validaBin ( String psName, String psBin )
	{
		// Searches psName and then psName1 to psName5, the same six-part split that setBigVar
		// writes; the first table containing the BIN returns false, and true comes only when no
		// table contains it.
		for ( int i = 0; i < 6; ++i )
		{
			if ( i == 0 )
			{
				Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "]" + " psName=[" + WMLBrowser.getVar ( psName ) + "]");
				if ( com.renmevik.wmlsjava.String.find ( WMLBrowser.getVar ( psName ), psBin ) >= 0 ) {
					Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "]" + " Status Foranea=[False]");
					return false;
				}
			}
			else
			{
				String sVar = WMLBrowser.getVar ( psName + com.renmevik.wmlsjava.String.toString( i ) );
				
				if (sVar.compareTo("") != 0) {
					Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "]" + " psName" + com.renmevik.wmlsjava.String.toString( i ) + "=[" + sVar + "]");
				}
				
				if ( com.renmevik.wmlsjava.String.find ( sVar, psBin ) >= 0 ) {
					Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "]" + " Status Foranea=[False]");
					return false;
				}
			}
		}

		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "]" + " Status Foranea=[True]");
		return true;
	}

	/**
	 * identificaValActivo() - Verifica que validaciones estan activadas leyendo de posConfig(Tabla Bines) byte por byte.
	 */
	static String identificaValActivo(String sRid)
	{
		// Looks up the configuration for sRid in WAIDProdAID and reads it as a hex byte.
		String sResposta = WMLBrowser.getVarFromStr(WMLBrowser.getVar("WAIDProdAID"), sRid);

		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "]" + " >>> AID CONFIG=[" + sResposta + "]");
				
		int iByte = ISO.hexToInt(sResposta, true);
		
		String sByte0 = bit(   1, iByte ) ? "1" : "0";
		String sByte1 = bit(   2, iByte ) ? "1" : "0";
		String sByte2 = bit(   4, iByte ) ? "1" : "0";
		String sByte3 = bit(   8, iByte ) ? "1" : "0";
		String sByte4 = bit(  16, iByte ) ? "1" : "0";
		String sByte5 = bit(  32, iByte ) ? "1" : "0";
		String sByte6 = bit(  64, iByte ) ? "1" : "0";
		String sByte7 = bit( 128, iByte ) ? "1" : "0";
		
		// Bits del mas alto al mas bajo, separados por ";"
		sResposta = sByte7 + ";" + sByte6 + ";" + sByte5 + ";" + sByte4 + ";" + sByte3 + ";" + sByte2 + ";" + sByte1 + ";" + sByte0;

		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "]" + " >>> identificaValActivo RET=[" + sResposta + "]");

		return sResposta;
	}

	/**
	 * Identifica BIN Tx com este vars AID/RID
	 */
	public static String identificaBin( String psBinTran ){
		// Only the first six PAN digits are used. The ranges are compared as six-character
		// strings, which orders the same as numbers when the BIN has six digits. The first
		// matching branch wins, and anything unmatched falls to the last RID.
		String sBinTran = com.renmevik.wmlsjava.String.subString( psBinTran, 0, 6 );
		String sRid = "";
		String sMarca = "";

		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "]" + " bin tx=[" + sBinTran + "]");
		// VISA
		if ( sBinTran.compareTo("400000") >= 0 && sBinTran.compareTo("499999") <= 0 )
		{
			sRid = "A000000003"; // rid VISA
			sMarca = "VISA";
		}
		// MASTERCARD
		else if ( (sBinTran.compareTo("222100") >= 0 && sBinTran.compareTo("272099") <= 0) || (sBinTran.compareTo("510000") >= 0 && sBinTran.compareTo("559999") <= 0) )
		{
			sRid = "A000000004"; // rid MASTERCARD
			sMarca = "MASTERCARD";
		}
		// DINERS
		else if ( (sBinTran.compareTo("300000") >= 0 && sBinTran.compareTo("305999") <= 0) || (sBinTran.compareTo("309000") >= 0 && sBinTran.compareTo("309999") <= 0) || (sBinTran.compareTo("360000") >= 0 && sBinTran.compareTo("369999") <= 0) ||
			 (sBinTran.compareTo("380000") >= 0 && sBinTran.compareTo("396999") <= 0) || (sBinTran.compareTo("601100") >= 0 && sBinTran.compareTo("601109") <= 0) || (sBinTran.compareTo("601120") >= 0 && sBinTran.compareTo("601149") <= 0) ||
			 (sBinTran.compareTo("601174") == 0) || (sBinTran.compareTo("601177") >= 0 && sBinTran.compareTo("601179") <= 0) || (sBinTran.compareTo("601186") >= 0 && sBinTran.compareTo("601199") <= 0) || (sBinTran.compareTo("644000") >= 0 && sBinTran.compareTo("659999") <= 0) )
		{
			sRid = "A000000152"; // rid DINERS
			sMarca = "DINERS";
		}
		// MAESTRO
		else if( ( sBinTran.compareTo("500000") >= 0 && sBinTran.compareTo("509999") <= 0 ) || ( sBinTran.compareTo("560000") >= 0 && sBinTran.compareTo("623999") <= 0 ) || ( sBinTran.compareTo("625000") >= 0 && sBinTran.compareTo("699999") <= 0 ) )
		{
			sRid = "A000000004"; // rid MASTERCARD
			sMarca = "MAESTRO";
		}
		// AMEX
		else if ( ( sBinTran.compareTo("306000") >= 0 && sBinTran.compareTo("308999") <= 0 ) || ( sBinTran.compareTo("310000") >= 0 && sBinTran.compareTo("352799") <= 0 ) || ( sBinTran.compareTo("359000") >= 0 && sBinTran.compareTo("359999") <= 0 ) || ( sBinTran.compareTo("370000") >= 0 && sBinTran.compareTo("379999") <= 0 ) )
		{
			sRid = "A000000025"; // rid AMERICAN EXPRESS
			sMarca = "AMEX";
		}
		// JCB
		else if ( sBinTran.compareTo("352800") >= 0 && sBinTran.compareTo("358999") <= 0 )
		{
			sRid = "A000000065"; // rid JCB
			sMarca = "JCB";
		}
		// UnionPay
		else if ( sBinTran.compareTo("624000") >= 0 && sBinTran.compareTo("624999") <= 0 )
		{
			sRid = "A000000333"; // rid UNIONPAY
			sMarca = "UNIONPAY";
		}
		else
		{
			sRid = "A000000611"; // rid OTRAS
			sMarca = "OTRAS";
		}
		
		// vMarca is set as a side effect; goEnterDiffShare reads it later.
		WMLBrowser.setVar("vMarca", sMarca);

		return identificaValActivo(sRid);
	}
	/**
	 * Verifica la columna 0 de la configuracion del BIN Tx -> Recebe un PAN como sParametro
	 */
	static boolean binIsVisa ( String psBin ){
		// Reads flag column 0 (bit 128) of the BIN's configuration.
		boolean bBinIsVisa = actionIsEnabledForBrand(psBin, 0);
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "]" + " Bin is Visa?=[" + com.renmevik.wmlsjava.String.toString(bBinIsVisa) + "]"); 
		return bBinIsVisa;
	}

	/**
	 * Verifica si Pago Rapido esta activo a determinado BIN o ValidacionActiva.
	 * param1 : AIDRID o BinTX
	 * param2 : Verdadero para Chip (VALIDACION ACTIVA) y Falso para Magnetico (posConfig).
	 */
	static boolean PagoRapidoIsEnabledForBrand(String psAidPan, boolean pbPrChip ){
		// For chip, psAidPan is already a RID and is looked up directly; for magnetic it is a PAN
		// and is classified by identificaBin first. Either way column 2 decides.
		String sEntry =  (pbPrChip ? identificaValActivo( psAidPan ) : identificaBin( psAidPan ) );
		String sIsActionEnabled = com.renmevik.wmlsjava.String.elementAt(sEntry, 2, ";");
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "]" + " Pago Rapido está habilitado?=[" + sIsActionEnabled + "]");
		return sIsActionEnabled.compareTo("1") == 0;
	}

	/**
	 * Verifica si accion indicada en "sAction" esta activa a determinado BIN.
	 * param1 : BIN TX
	 * param2 : columna de la accion en la configuracion del BIN
	 * param3 : nombre de la accion a verificar
	 */
	static boolean isEnabledForBrand(String psCardNumber, int iOp, String sAction)
	{
		// Same check as actionIsEnabledForBrand, with sAction written into the log line.
		boolean bIsEnable = actionIsEnabledForBrand(psCardNumber, iOp);
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "]" + " " + sAction + " está habilitado?=[" + com.renmevik.wmlsjava.String.toString(bIsEnable) + "]");
		return bIsEnable;
	}

	/**
	 * Esta funcao verifica el bin enviado con las opciones seteadas en posConfig, en la columna indicada.
	 */
	static boolean actionIsEnabledForBrand ( String psCardBin, int piActionColumn )
	{
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "]" + " " + "actionIsEnabledForBrand called, with psCardNumber;piActionColumn : =[" + com.renmevik.wmlsjava.String.subString(psCardBin, 0, 6) + ";" + com.renmevik.wmlsjava.String.toString(piActionColumn) + "]");
		// With flags "1;0;1;0;0;1;0;0", column 4 is "0", so installments would be reported
		// disabled.
		return com.renmevik.wmlsjava.String.elementAt ( identificaBin(psCardBin), piActionColumn, ";" ).compareTo ( "1" ) == 0;
	}

	/**
	 * Funcao.: Inicializaccion de start - REALIZA VERIFICACIONES DE ENTRADA
	 */
	public static void start()
	{
		// The start time is kept in vSTART and logged for timing.
		WMLBrowser.setVar("vSTART",com.renmevik.wmlsjava.System.datetime());
		Console.printLn("[MEDICAO] inicio da transacao de venda = "+WMLBrowser.getVar("vSTART"));
		String isVenda;
		
		// An empty WAIsVenta counts as enabled; only "0" ends the flow, via showMsg status 14.
		isVenda = com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAIsVenta")) ? "1" : WMLBrowser.getVar("WAIsVenta");
		
		if(isVenda.compareTo("0") == 0)
			showMsg("FUNCION NO\nACTIVA", 14);
		
		// Runs the batch, terminal-status and transaction-count checks before any sale variables
		// are set.
		verifyTrxBlock(true, true);

		WMLBrowser.setVar("vTitleDesInsCard", "VENTA");
				
		if(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("vTitle"))) {
			WMLBrowser.setVar("vTitle", "VENTA");
		}

		// WT01TipoSoftware "1" makes this sale type 4, which later routes through waiter and tip
		// entry; otherwise type 1.
		if ( WMLBrowser.getVar ( "WT01TipoSoftware" ).compareTo ( "1" ) == 0 )
			WMLBrowser.setVar("vTipoTrx", "4");
		else
			WMLBrowser.setVar("vTipoTrx", "1");
			
		WMLBrowser.setVar("vSaleTitle1","VENTA");
		WMLBrowser.setVar("vSaleTitle2","VENTA");

		String sEvent = WMLBrowser.getVar ( "userevent" );
		
		// A card already presented at idle marks vIdlCardInpt "1", which later steps use to skip
		// asking for the card again.
		if ( sEvent.compareTo( "magnetic" ) == 0 || sEvent.compareTo( "smart" ) == 0 )
		{
			WMLBrowser.setVar ( "vIdlCardInpt", "1" );
			WMLBrowser.go ( "$(P)validateCard.wsc#cardEvent('" + sEvent + "',' ')" );
			Lang.abort("");
		}
		else
			WMLBrowser.go("$(P)sale.wsc#goEnterCurrency");
		Lang.abort("");
	}
	
	public static void goEnterCurrency(){
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "]" + " vCardOperation=[" + WMLBrowser.getVar("vCardOperation") + "]");
		// Type 20 with a debit operation is refused with status 14, which ends the flow.
		if(WMLBrowser.getVar("vTipoTrx").compareTo("20") == 0 && WMLBrowser.getVar("vCardOperation").compareTo("D")==0 ){
			showMsg("SOLO CREDITO", 14);
		}

		// Empty currency codes and symbols are seeded from the P* configuration values, written as
		// "$(…)" references.
		if(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WACodMoneda")))
			WMLBrowser.setEnv("WACodMoneda","$(PMCURR)");

		if(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WASimMoneda")))
			WMLBrowser.setEnv("WASimMoneda","$(PMSCURR)");

		if(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WACodMonedaEx")))
			WMLBrowser.setEnv("WACodMonedaEx","$(PMCURREX)");

		if(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WASimMonedaEx")))
			WMLBrowser.setEnv("WASimMonedaEx","$(PMSCURREX)");

		// Multi-currency merchants choose on a screen; otherwise WATipoMonedaSelec "1" selects the
		// foreign set and any other value the local set.
		if(WMLBrowser.getVar("WAIsMultimoneda").compareTo("1") == 0) {
		   	WMLBrowser.go("$(P)sale.wml#enterCurrency");
			Lang.abort("");
		} else {
			if(WMLBrowser.getVar("WATipoMonedaSelec").compareTo("1") == 0) {
				WMLBrowser.setVar("vCurrency", WMLBrowser.getVar("WACodMonedaEx"));
				WMLBrowser.setVar("vCurrencySimbol", WMLBrowser.getVar("WASimMonedaEx"));
				WMLBrowser.setVar("vCurrencyCod", WMLBrowser.getVar("PDCCMON2"));
			} else {
				WMLBrowser.setVar("vCurrency", WMLBrowser.getVar("WACodMoneda"));
				WMLBrowser.setVar("vCurrencySimbol", WMLBrowser.getVar("WASimMoneda"));
				WMLBrowser.setVar("vCurrencyCod", WMLBrowser.getVar("PDCCMON1"));
			}
			Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "]" + " vCurrency=[" + WMLBrowser.getVar("vCurrency") + "]");
			Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "]" + " vCurrencySimbol=[" + WMLBrowser.getVar("vCurrencySimbol") + "]");
			Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "]" + " vCurrencyCod=[" + WMLBrowser.getVar("vCurrencyCod") + "]");

			WMLBrowser.go("$(P)sale.wsc#goEnterAmount");
			Lang.abort("");
		}
	}
	
	public static void valEnterCurrency(){
		// Only an exact match with WACodMoneda picks the local symbol and code; any other
		// vCurrency uses the foreign pair.
		if(WMLBrowser.getVar("vCurrency").compareTo(WMLBrowser.getVar("WACodMoneda")) == 0){
			WMLBrowser.setVar("vCurrencySimbol", WMLBrowser.getVar("WASimMoneda"));
			WMLBrowser.setVar("vCurrencyCod", WMLBrowser.getVar("PDCCMON1"));
		}else{
			WMLBrowser.setVar("vCurrencySimbol", WMLBrowser.getVar("WASimMonedaEx"));
			WMLBrowser.setVar("vCurrencyCod", WMLBrowser.getVar("PDCCMON2"));
		}

		WMLBrowser.go("$(P)sale.wsc#goEnterAmount");
		Lang.abort("");
	}
	
	public static void goEnterAmount (){
		int itipoFuncion = Lang.parseInt ( WMLBrowser.getVar ( "vTpFuncion" ) );
		if(WMLBrowser.getVar("vTipoTrx").compareTo("15") == 0 && WMLBrowser.getVar("vCardOperation").compareTo("D") == 0 ){
			showMsg("SOLO CREDITO", 14);
		}

		// Type 6 with function 5 uses a fixed amount of 1.00 and skips amount entry.
		if ( WMLBrowser.getVar ( "vTipoTrx" ).compareTo( "6" ) == 0 && itipoFuncion == 5 )
		{
			WMLBrowser.setVar ( "vAmount", "1.00" );
			WMLBrowser.go ( "$(P)posserv.wsc#goEnterServDescCampo()" );
			Lang.abort("");
		}
		
		// The amount mask depends on WANumDigitos; see formatNumDig.
		WMLBrowser.setEnv("formatoCampo", formatNumDig());
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "]" + " vPOSEntryMode=[" + WMLBrowser.getVar("vPOSEntryMode") + "]");
		// On Android an empty EXTOP shows the amount card. EXTOP 1 or 10 with EXTMONTO takes the
		// external amount and validates it directly. Any other external request is answered with
		// EXTRESPONSE and the flow returns to idle.
		if(WMLBrowser.getVar("ISANDROID").compareTo("1") == 0){
			if( WMLBrowser.getVar("EXTOP").compareTo("") == 0 ) {
				WMLBrowser.go("$(P)sale.wml#enterAmount");
			} else if( (WMLBrowser.getVar("EXTOP").compareTo("1") == 0 || WMLBrowser.getVar("EXTOP").compareTo("10") == 0) && WMLBrowser.getVar("EXTMONTO").compareTo("") != 0 ) { 
				WMLBrowser.setVar("vAmount", "");
				WMLBrowser.setVar("vAmountp", WMLBrowser.getVar("EXTMONTO"));
				WMLBrowser.go("$(P)sale.wsc#valEnterAmount()");
			}else{
				// The call is answered from the idle card, as the other answers are.
				WMLBrowser.setEnv("EXT", "");
				WMLBrowser.setVar("EXTOP", "");
				WMLBrowser.setEnv("EXTRESPONSE", "EXTRES=01");
				WMLBrowser.go("$(PUIDLE)");
			}
    	} else {
			// POS no Android
			WMLBrowser.go("$(P)sale.wml#enterAmount");
		}
        Lang.abort("");
	}
	
	public static void valEnterAmount () {
		// Commas are removed but the decimal point is kept in vAmount, while rAmountp keeps the
		// typed form with the currency symbol.
		WMLBrowser.setVar ( "vAmount", com.renmevik.wmlsjava.String.replace ( WMLBrowser.getVar ( "vAmountp" ), ",", "" ) );
		WMLBrowser.setVar ( "rAmountp", WMLBrowser.getVar ( "vCurrencySimbol" ) + " " + WMLBrowser.getVar ( "vAmountp" ) );

		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "]" + " rAmountp=[" + WMLBrowser.getVar("rAmountp") + "]");

		WMLBrowser.setVar( "input_var", WMLBrowser.getVar( "vAmount" ) );

		// The point is removed too, so the value is in minor units: "12.50" becomes 1250. Only its
		// sign is tested here.
		double rValue = com.renmevik.wmlsjava.Float.toFloat ( com.renmevik.wmlsjava.String.replace ( WMLBrowser.getVar ( "vAmount" ), ".", "" ) );

		if( rValue > 0.0 )
		{
			String sTipoTrx = WMLBrowser.getVar ( "vTipoTrx" );
			Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "]" + " rValue1=[" + com.renmevik.wmlsjava.String.toString(rValue) + "]");
			
			// Pago rápido is decided before the type dispatch, so routes below can rely on
			// vHasPgRap.
			checkIfIsPagoRapido( WMLBrowser.getVar( "vAmount" ), "" );
			Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "]" + " vFlujoDCC=[" + WMLBrowser.getVar( "vFlujoDCC" ) + "]");
			Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "]" + " vIdlCardInpt=[" + WMLBrowser.getVar( "vIdlCardInpt" ) + "]");
			Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "]" + " PDCC=[" + WMLBrowser.getVar( "PDCC" ) + "]");
			Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "]" + " vTipoTrx=[" + WMLBrowser.getVar( "vTipoTrx" ) + "]");
			Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "]" + " vHasPgRap=[" + WMLBrowser.getVar( "vHasPgRap" ) + "]");
	
			if ( sTipoTrx.compareTo ( "1" ) == 0 )
			{
				// Type 1 with a card from idle goes to DCC formatting only when PDCC and vFlujoDCC
				// are both "1"; with no DCC, or a vFlujoDCC of "0" or empty, it goes to
				// stubCuotas.
				if ( WMLBrowser.getVar( "vIdlCardInpt" ).compareTo( "1") == 0 && WMLBrowser.getVar( "PDCC" ).compareTo( "1") == 0 && WMLBrowser.getVar( "vFlujoDCC" ).compareTo( "1") == 0 ) 
				{
					WMLBrowser.go("$(P)saleFormat.wsc#formatISODCC");
					Lang.abort("");
				}
				else if ( WMLBrowser.getVar( "vIdlCardInpt" ).compareTo( "1") == 0 && ( WMLBrowser.getVar( "PDCC" ).compareTo( "1") != 0 || WMLBrowser.getVar( "vFlujoDCC" ).compareTo( "0") == 0 || WMLBrowser.getVar( "vFlujoDCC" ).compareTo( "") == 0))
				{
					stubCuotas();
				}
				else
				{
					// With no card yet, the contactless reader is used when WACTLSLIMIT exceeds
					// the digits-only amount; with a limit of 5000, "12.50" (1250) goes
					// contactless. Otherwise the card is passed.
					if ( Lang.parseFloat ( WMLBrowser.getVar ( "WACTLSLIMIT" ) ) > Lang.parseFloat ( com.renmevik.wmlsjava.String.replace ( com.renmevik.wmlsjava.String.replace ( WMLBrowser.getVar ( "vAmount" ), ".", "" ), ",", "" ) ) )
					{
						WMLBrowser.go ( ( WMLBrowser.getVar ( "ISANDROID" ).compareTo ( "1" ) == 0 ? "$(P)Insert.wml#Card" : "$(P)validateCard.wsc#getCardCLS" ) );
						Lang.abort("");
					}
					if(WMLBrowser.getVar("ISANDROID").compareTo("1") == 0){
						WMLBrowser.setVar("JARNEXTCARD", "$(P)sale.wsc#passCard()");
						WMLBrowser.go("$(P)Pass.wml#Card");
						Lang.abort("");
					}else{						
						passCard();
					}	
				}
			}
			else if ( sTipoTrx.compareTo ( "4" ) == 0 || ( sTipoTrx.compareTo ( "10" ) == 0 && WMLBrowser.getVar ( "WT01TipoSoftware" ).compareTo ( "1" ) == 0 ) )
			{
				WMLBrowser.go("$(P)sale.wsc#goEnterWaiter");
				Lang.abort("");
			}
			else if ( sTipoTrx.compareTo ( "10" ) == 0 && WMLBrowser.getVar ( "WT01TipoSoftware" ).compareTo ( "0" ) == 0 )
			{
				if ( WMLBrowser.getVar( "vIdlCardInpt" ).compareTo( "1") == 0 )
				{
					stubCuotas();
				}
				else
				{
					if ( Lang.parseFloat ( WMLBrowser.getVar ( "WACTLSLIMIT" ) ) > Lang.parseFloat ( com.renmevik.wmlsjava.String.replace ( com.renmevik.wmlsjava.String.replace ( WMLBrowser.getVar ( "vAmount" ), ".", "" ), ",", "" ) ) )
					{
						WMLBrowser.go ( ( WMLBrowser.getVar ( "ISANDROID" ).compareTo ( "1" ) == 0 ? "$(P)Insert.wml#Card" : "$(P)validateCard.wsc#getCardCLS" ) );
						Lang.abort("");
					}
					if(WMLBrowser.getVar("ISANDROID").compareTo("1") == 0){
						WMLBrowser.setVar("JARNEXTCARD", "$(P)sale.wsc#passCard()");
						WMLBrowser.go("$(P)Pass.wml#Card");
						Lang.abort("");
					}else{						
						passCard();
					}	
				}

			}
			else if ( sTipoTrx.compareTo ( "15" ) == 0 )
			{
				if ( WMLBrowser.getVar( "vIdlCardInpt" ).compareTo( "1") == 0 )
				{
					// Type 15 needs flag column 3 for the brand. If neither DCC branch matches,
					// for example vFlujoDCC "3" with PDCC "1", the method reaches the final abort
					// with no new navigation.
					if ( isEnabledForBrand ( WMLBrowser.getVar( "vCardNumber" ), 3, "Pre" ) )
					{
						if ( isEnabledForBrand ( WMLBrowser.getVar ( "vCardNumber" ), 1, "DCC" ) && WMLBrowser.getVar ( "PDCC" ).compareTo ( "1" ) == 0 && WMLBrowser.getVar ( "vFlujoDCC" ).compareTo ( "1" ) == 0 )
						{
							WMLBrowser.go("$(P)saleFormat.wsc#formatISODCC");
							Lang.abort("");
						}
						else if ( WMLBrowser.getVar ( "PDCC" ).compareTo ( "1" ) != 0 || WMLBrowser.getVar ( "vFlujoDCC" ).compareTo ( "0" ) == 0 || WMLBrowser.getVar ( "vFlujoDCC" ).compareTo ( "" ) == 0)
						{
							WMLBrowser.setVar ( "vUrlAfterGoPIN", "$(P)auth2.wsc#processISO" );
							WMLBrowser.go ( "$(P)goOnChip.wsc#goPIN()" );
							Lang.abort("");
						}
					}
					else
					{
						showMsg ( "PREAUTORIZACION NO PERMITIDA", 14 );
					}
				}
				else
				{
					if ( Lang.parseFloat ( WMLBrowser.getVar ( "WACTLSLIMIT" ) ) > Lang.parseFloat ( com.renmevik.wmlsjava.String.replace ( com.renmevik.wmlsjava.String.replace ( WMLBrowser.getVar ( "vAmount" ), ".", "" ), ",", "" ) ) )
					{
						WMLBrowser.go( ( WMLBrowser.getVar  ( "ISANDROID" ).compareTo ( "1" ) == 0 ? "$(P)Insert.wml#Card" : "$(P)validateCard.wsc#getCardCLS" ) );
						Lang.abort("");
					}
					if(WMLBrowser.getVar("ISANDROID").compareTo("1") == 0){
						WMLBrowser.setVar("JARNEXTCARD", "$(P)sale.wsc#passCard()");
						WMLBrowser.go("$(P)Pass.wml#Card");
						Lang.abort("");
					}else{						
						passCard();
					}
				}
			}
			else if ( sTipoTrx.compareTo ( "16" ) == 0 || sTipoTrx.compareTo ( "17" ) == 0 )
			{
				// Types 16 and 17 go straight to ISO processing.
				WMLBrowser.go ( "$(P)auth2.wsc#processISO" );
			}
			else
			{
				stubCuotas();
			}
		}
		else
		{
			// A zero or non-numeric amount uses status 11 (save, beep, wait) and returns to the
			// alternate amount card.
			showMsg( "DATO INVALIDO\nINGRESE UN VALOR\nDIFERENTE DE CERO", 11 );
			WMLBrowser.go("$(P)sale.wml#enterAmountAlt");
		}
		Lang.abort("");
	}
	
	public static void goEnterWaiter(){
		// WAIsIngMozo is preferred and PHABINGMOZO is used only when it is empty; with waiter
		// entry off, waiter "01" is assumed.
		String sEnWaiter = WMLBrowser.getVar( ( com.renmevik.wmlsjava.String.isEmpty ( WMLBrowser.getVar ( "WAIsIngMozo" ) ) ? "PHABINGMOZO" : "WAIsIngMozo" ) );

		if ( sEnWaiter.compareTo ( "1" ) == 0 )
		{
			WMLBrowser.go("$(P)sale.wml#enterWaiter");
		}
		else
		{
			WMLBrowser.setVar("vNumWaiter", "01");
			WMLBrowser.go("$(P)sale.wsc#goEnterTip");
		}
		Lang.abort("");
	}
	
	public static void valEnterWaiter () 
	{
		// The waiter number is zero-padded to two digits before it is checked.
		WMLBrowser.setVar ( "vNumWaiter", com.renmevik.wmlsjava.String.padLeft ( WMLBrowser.getVar ( "vNumWaiter" ), "0", 2 ) );

		int inumWaiter = Lang.parseInt ( WMLBrowser.getVar( "vNumWaiter" ) );
		// The waiter limit comes from WANumMeseros, or PNOMESEROS when that is empty.
		int itotWaiter = Lang.parseInt ( WMLBrowser.getVar( ( com.renmevik.wmlsjava.String.isEmpty ( WMLBrowser.getVar( "WANumMeseros" ) ) ? "PNOMESEROS" : "WANumMeseros" ) ) );

		if( inumWaiter > itotWaiter )
		{
			// On Android the return to waiter entry is queued before the message; status 10 beeps
			// and waits and then returns, and the abort ends the step.
			if(WMLBrowser.getVar("ISANDROID").compareTo("1") == 0)
				WMLBrowser.go("i:sale.wml#enterWaiter");
			
			showMsg( "MOZO INVALIDO", 10 );
		}
		else
		{
			// Waiter 0 is rejected even when it is within the limit.
			if ( inumWaiter == 0 )
			{
				showMsg( "DATO INVALIDO\nINGRESE UN VALOR\nDIFERENTE DE CERO", 10 );
			}
			else
			{
				WMLBrowser.go("$(P)sale.wsc#goEnterTip");
			}
		}
		Lang.abort("");
	}
	
	public static void goEnterTip (){
		// WAIsPropinaOn is preferred and PHABPROPON is used when it is empty; with tips off the
		// total is prepared right away.
		String sPropina = WMLBrowser.getVar( ( com.renmevik.wmlsjava.String.isEmpty ( WMLBrowser.getVar( "WAIsPropinaOn" ) ) ? "PHABPROPON" : "WAIsPropinaOn" ) );

		if ( sPropina.compareTo ( "1" ) == 0 )
		{
			WMLBrowser.go("$(P)sale.wml#enterTip");
		}
		else
		{
			beforeAfterEnterTip();
		}
		Lang.abort("");
	}
	
	public static void beforeAfterEnterTip()
	{
		double rValorPropina;
		int rValorPropina2 = 0;
		
		// Both paths strip "." and "," so amounts are in minor units; non-Android adds them as
		// floats and cuts the fraction with cortaZeros, while Android adds integers. For example
		// "12.50" plus "1.25" gives 1375, masked as "13.75".
		if(WMLBrowser.getVar("ISANDROID").compareTo("1") != 0){
			rValorPropina =	Lang.parseFloat( com.renmevik.wmlsjava.String.replace( com.renmevik.wmlsjava.String.replace( WMLBrowser.getVar( "vTipAmount" ), ".", "" ), ",", "" ) );
			double rValorTotal = Lang.parseFloat( com.renmevik.wmlsjava.String.replace( com.renmevik.wmlsjava.String.replace( WMLBrowser.getVar( "vAmount" ), ".", "" ), ",", "" ) ) + rValorPropina;
			WMLBrowser.setVar( "vAmountp", mascaraComExpoente( 2, com.renmevik.wmlsjava.String.toString( cortaZeros( rValorTotal ) ) ) );
		}else{
			rValorPropina2 =	Lang.parseInt( com.renmevik.wmlsjava.String.replace( com.renmevik.wmlsjava.String.replace( WMLBrowser.getVar( "vTipAmount" ), ".", "" ), ",", "" ) );
			WMLBrowser.setVar( "vAmountp", mascaraComExpoente( 2, com.renmevik.wmlsjava.String.toString( ( Lang.parseInt( com.renmevik.wmlsjava.String.replace( com.renmevik.wmlsjava.String.replace( WMLBrowser.getVar( "vAmount" ), ".", "" ), ",", "" ) ) + rValorPropina2 ) ) ) );
		}
			
		WMLBrowser.setVar( "rAmountp", WMLBrowser.getVar( "vCurrencySimbol" ) + " " + WMLBrowser.getVar( "vAmountp" ) );
		// The amount before the tip is kept separately for display.
		WMLBrowser.setVar( "vAmountOriginalp", mascaraComExpoente( 2, WMLBrowser.getVar( "vAmount" ) ) );
		
		// Android with no tip goes to the insert-card screen, Android with a tip to the pre-insert
		// screen, and other terminals to the amount pre-capture card.
		if(WMLBrowser.getVar("ISANDROID").compareTo("1") == 0 && rValorPropina2 == 0){
			WMLBrowser.go("$(P)Insert.wml#Card");
		}else if(WMLBrowser.getVar("ISANDROID").compareTo("1") == 0){
			WMLBrowser.go("$(P)PreInsert.wml#Card" );
		}else{
			WMLBrowser.go("$(P)sale.wml#amountPreCaptura" );
		}
		
		Lang.abort("");
	}
	
	public static void afterEnterTip()
	{
		double rValorTotal;
		double rValor;
		
		// The total is amount plus tip in minor units, with points and commas removed.
		rValor = Lang.parseFloat ( com.renmevik.wmlsjava.String.replace ( com.renmevik.wmlsjava.String.replace ( WMLBrowser.getVar ( "vAmount" ), ".", "" ), ",", "" ) );
		rValor += Lang.parseFloat ( com.renmevik.wmlsjava.String.replace ( com.renmevik.wmlsjava.String.replace ( WMLBrowser.getVar ( "vTipAmount" ), ".", "" ), ",", "" ) );
		rValorTotal = rValor;
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "]" + " rValorTotal=[" + com.renmevik.wmlsjava.String.toString(rValorTotal) + "]");
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "]" + " vAmountp=[" + WMLBrowser.getVar( "vAmountp" ) + "]");
		WMLBrowser.setVar( "rAmountp", WMLBrowser.getVar( "vCurrencySimbol" ) + " " + WMLBrowser.getVar( "vAmountp" ) );
		
		WMLBrowser.getVar( "vTipoTrx" );
		// A card from idle goes to DCC formatting when PDCC and vFlujoDCC are both "1", else to
		// stubCuotas; with no card yet the contactless limit is tested against the total.
		if(WMLBrowser.getVar( "vIdlCardInpt" ).compareTo( "1") == 0 )
		{
			if(WMLBrowser.getVar( "PDCC" ).compareTo( "1") == 0 && WMLBrowser.getVar( "vFlujoDCC" ).compareTo( "1") == 0 )
			{
				WMLBrowser.go("$(P)saleFormat.wsc#formatISODCC");
				Lang.abort("");
			}else{
				stubCuotas();
			}
		}else{
			if ( Lang.parseFloat ( WMLBrowser.getVar ( "WACTLSLIMIT" ) ) > rValorTotal )
			{
				// JARNEXTCARD points Android's card screen back to the contactless reader.
				WMLBrowser.setVar("JARNEXTCARD", "$(P)validateCard.wsc#getCardCLS");
				WMLBrowser.go( ( WMLBrowser.getVar  ( "ISANDROID" ).compareTo ( "1" ) == 0 ? "$(P)Insert.wml#Card" : "$(P)validateCard.wsc#getCardCLS" ) );
				Lang.abort("");
			}
			if(WMLBrowser.getVar("ISANDROID").compareTo("1") == 0){
				WMLBrowser.setVar("JARNEXTCARD", "$(P)sale.wsc#passCard()");
				WMLBrowser.go("$(P)Pass.wml#Card");
				Lang.abort("");
			}else{						
				passCard();
			}
		}
		Lang.abort("");
	}
	
	/**
	 * Valida el monto de propina ingresado contra el consumo y el porcentaje configurado
	 */
	public static void valEnterTipAmount ()
	{
		double rValue, rValueTip, rPerProp, rPerPropCalc;
		
		// vAmount is parsed with its decimal point, so the amount and tip are compared as decimal
		// values here, not in minor units.
		rValue = com.renmevik.wmlsjava.Float.toFloat ( WMLBrowser.getVar( "vAmount" ) );
		
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "]" + " rValue2.2=[" + com.renmevik.wmlsjava.String.toString(rValue) + "]");
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "]" + " vAmount=[" + WMLBrowser.getVar( "vAmount" ) + "]");
		
		WMLBrowser.setVar ( "vTipAmount", com.renmevik.wmlsjava.String.replace ( WMLBrowser.getVar ( "vTipAmountp" ), ",", "" ) );
		rValueTip = com.renmevik.wmlsjava.Float.toFloat ( WMLBrowser.getVar( "vTipAmount" ) );
		
		// A zero tip is rejected with status 11 and tip entry is shown again.
		if ( rValueTip == 0.0 )
		{
			showMsg( "DATO INVALIDO\nINGRESE UN VALOR\nDIFERENTE DE CERO", 11 );
			WMLBrowser.go("$(P)sale.wml#enterTipAmount");
			Lang.abort("");
		}

		// A tip above the amount is rejected and the tip field is cleared before re-entry.
		if( rValue < rValueTip )
		{
			showMsg( "PROPINA\nEXCEDE CONSUMO", 11 );
			WMLBrowser.setVar ( "vTipAmountp", "" );

			WMLBrowser.go("$(P)sale.wml#enterTipAmount");
			Lang.abort("");
		}
		else
		{	
			// The allowed percentage comes from WT01PorcentajePropina, or PMPROPINA when that is
			// empty.
			rPerProp = com.renmevik.wmlsjava.Float.toFloat ( WMLBrowser.getVar ( com.renmevik.wmlsjava.String.isEmpty ( WMLBrowser.getVar ( "WT01PorcentajePropina" ) ) ? "PMPROPINA" : "WT01PorcentajePropina" ) );
			// An amount of 100.00 with a 15.00 tip gives 15; with a limit of 10 the confirmation
			// card is shown.
			rPerPropCalc = ( ( 100.0 * rValueTip ) / rValue );
			WMLBrowser.setVar ( "vPercTip", rPerPropCalc );
			WMLBrowser.setVar ( "vPercTipOri", rPerProp );
			
			if ( rPerPropCalc > rPerProp )
			{
				// The limit is stored as a whole number for the confirmation screen.
				WMLBrowser.setVar ( "vPercTipOri", Lang.parseInt ( com.renmevik.wmlsjava.String.toString ( rPerProp ) ) );
				WMLBrowser.go("$(P)sale.wml#enterTipConf");
				// With a tip present, checkIfIsPagoRapido can only clear vHasPgRap when the total
				// is over the limit; it never sets the flag.
				checkIfIsPagoRapido( WMLBrowser.getVar( "vAmount" ), WMLBrowser.getVar( "vTipAmount" ) );

			}else{
				Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "]" + " rValue2=[" + com.renmevik.wmlsjava.String.toString(rValue) + "]");
				Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "]" + " rValueTip=[" + com.renmevik.wmlsjava.String.toString(rValueTip) + "]");
				checkIfIsPagoRapido( WMLBrowser.getVar( "vAmount" ), WMLBrowser.getVar( "vTipAmount" ) );
				beforeAfterEnterTip();
			}
		}
		Lang.abort("");
	}
	
	public static void valEnterTipConf(){
		// Only a confirmation of "1" keeps the tip; anything else ends at idle.
		if ( WMLBrowser.getVar( "vTipConf" ).compareTo( "1" ) == 0 )
			WMLBrowser.go("$(P)sale.wsc#beforeAfterEnterTip");
		else
			WMLBrowser.go("$(PUIDLE)");
		Lang.abort("");
	}
	
	public static void stubCuotas()
	{
		String sTipoTrx = WMLBrowser.getVar( "vTipoTrx" );

		// Type 10 without the installments flag (column 4), or with it on a foreign card, goes
		// through altFlujoCuotas. That method changes vTipoTrx, but sTipoTrx was read before, so
		// if it returns the dispatch below still sees "10" and goes to PIN.
		if( WMLBrowser.getVar("vTipoTrx").compareTo("10") == 0 && (!isEnabledForBrand( WMLBrowser.getVar( "vCardNumber" ), 4, "Cuotas" ) || (isEnabledForBrand( WMLBrowser.getVar( "vCardNumber" ), 4, "Cuotas" ) && isTarjetaForanea() )) )
		{
				altFlujoCuotas();
		}

		// Type 1 goes to cash back, type 6 to installment choice, and every other type to the PIN
		// step.
		if ( sTipoTrx.compareTo( "1" ) == 0 )
		{
			WMLBrowser.go("$(P)sale.wsc#goEnterCashBack");
			Lang.abort("");
		}
		else if ( sTipoTrx.compareTo( "6" ) == 0 )
		{
			WMLBrowser.go("$(P)sale.wsc#goEnterShare");
			Lang.abort("");
		}
		else
		{
			WMLBrowser.go("$(P)goOnChip.wsc#goPIN()");
			Lang.abort("");
		}
	}
	/**
	 * Prepara las opciones de cuotas segun el tipo de operacion y redirige
	 */
	public static void goEnterShare ()
	{
		// Clears all installment and deferral state so a previous sale's choices are not reused.
		String sBin = com.renmevik.wmlsjava.String.subString( WMLBrowser.getVar ( "vCardNumber" ), 0, 6 );

		WMLBrowser.setVar("vBin", sBin);
		WMLBrowser.setVar("vShare", "");
		WMLBrowser.setVar("numCuotas", "");
		WMLBrowser.setVar("vDiffShareOpt", "");
		WMLBrowser.setVar("daysDiffShare", "");
		
		// For type 6 the share values are swapped relative to the other branch, so in both
		// branches the label that reads installments is paired with the value 1 that valEnterShare
		// tests.
		if( WMLBrowser.getVar("vTipoTrx").compareTo("6") == 0 )
		{
			WMLBrowser.setVar("vLabelCuotas", "");
			WMLBrowser.setVar("vLabelCuotasSi","1. CONTADO");
			
			if(WMLBrowser.getVar("ISANDROID").compareTo("1") == 0)
				WMLBrowser.setVar("vContado","1");
			
			WMLBrowser.setVar("vLabelCuotasNo","2. CUOTAS");
			WMLBrowser.setVar("vShareSi", "2");
			WMLBrowser.setVar("vShareNo", "1");
		}
		else
		{
			WMLBrowser.setVar("vLabelCuotas", "CUOTAS");
			WMLBrowser.setVar("vLabelCuotasSi","1. CUOTAS");
			WMLBrowser.setVar("vLabelCuotasNo","2. SIN CUOTAS");
			WMLBrowser.setVar("vShareSi", "1");
			WMLBrowser.setVar("vShareNo", "2");
		}

		if ( WMLBrowser.getVar ( "vTipoTrx" ).compareTo ( "1" ) == 0 || WMLBrowser.getVar ( "vTipoTrx" ).compareTo ( "4" ) == 0 )
		{
			WMLBrowser.setVar("vSaleTitle2", "TARJETA DE CREDITO");
			
			Console.printLn(">>Sale WAIsCuotasComp" + WMLBrowser.getVar ( "WAIsCuotasComp" ) ) ;
			// Types 1 and 4 show the installment screen only when isEnabledForCuotas holds and
			// WAIsCuotasComp is "1"; otherwise they fall through to redirFromShare.
			if ( isEnabledForCuotas() && WMLBrowser.getVar ( "WAIsCuotasComp" ).compareTo ( "1" ) == 0 )
			{
				WMLBrowser.go("$(P)sale.wml#enterShare");
				Lang.abort("");
			}
		}
		else if ( WMLBrowser.getVar ( "vTipoTrx" ).compareTo ( "10" ) == 0 || WMLBrowser.getVar ( "vTipoTrx" ).compareTo ( "6" ) == 0 )
		{
			WMLBrowser.setVar("vSaleTitle2", "VENTA");
			// Types 10 and 6 need a credit card that is not foreign and has column 4 set. Under
			// WMLScript rules only the last go before the script stops takes effect, so type 6
			// ends at redirEnterShare and type 10 at goEnterDiffShare.
			if ( WMLBrowser.getVar ( "vCardOperation" ).compareTo ( "C" ) == 0 && !isTarjetaForanea() && isEnabledForBrand ( WMLBrowser.getVar ( "vCardNumber" ), 4, "Cuotas" ) )
			{
				WMLBrowser.setVar ( "vShare", 1 );
				WMLBrowser.go("$(P)sale.wsc#goEnterDiffShare");
				
				if ( WMLBrowser.getVar ( "vTipoTrx" ).compareTo ( "6" ) == 0 )
				{
					WMLBrowser.setVar("vSaleTitle2", "DISP EFECTIVO");
					WMLBrowser.go("$(P)sale.wsc#redirEnterShare");
				}
				Lang.abort("");
			}
		}

		// Reached when no installment screen applies.
		WMLBrowser.go("$(P)sale.wsc#redirFromShare");
		Lang.abort("");
	}
	
	static boolean isEnabledForCuotas ()
	{
		// A BIN found in the vPBINBBVA list forces vCardOperation to "C" before the credit test
		// below, so such cards pass it whatever their operation type was.
		if ( IsInBBVAList() )
		{
			WMLBrowser.setVar( "vCardOperation", "C" );			
		}
		
		Console.print(">>Sale operation: " + WMLBrowser.getVar( "vCardOperation" ) ) ;
		Console.print(">>Sale list: " + WMLBrowser.getVar( "vPBINBBVA" ) ) ;
		Console.print(">>Sale bin: " + WMLBrowser.getVar ( WMLBrowser.getVar ( "vBin" ) ) ) ;
		
		//COMPRA NORMAL
		boolean isEnabledWithoutBBVA = ( WMLBrowser.getVar( "vCardOperation" ).compareTo( "C") == 0 && !isTarjetaForanea() && isEnabledForBrand( WMLBrowser.getVar( "vCardNumber" ), 4, "Cuotas") );
		
		//COMPRA CARTERA
		boolean isEnabledWithBBVA = isEnabledWithoutBBVA && ( WMLBrowser.getVar( "isWallet" ).compareTo( "1") == 0 && IsInBBVAList() );

		Console.print(">>Sale isEnabledWithoutBBVA: " + com.renmevik.wmlsjava.String.toString( isEnabledWithoutBBVA ) ) ;
		Console.print(">>Sale isEnabledWithBBVA: " + com.renmevik.wmlsjava.String.toString( isEnabledWithBBVA ) ) ;
		
		return isEnabledWithBBVA || isEnabledWithoutBBVA;
	}
	
	static boolean IsInBBVAList() {
		// checks whether vBin is in the vPBINBBVA list
		return com.renmevik.wmlsjava.String.find ( WMLBrowser.getVar ( "vPBINBBVA" ), WMLBrowser.getVar ( "vBin" ) + ";" ) >= 0;
	}
	
	public static void redirEnterShare ()
	{
		// Type 10 skips the yes/no screen by setting vShare to 1 and going to count entry; other
		// types get the installment menu.
		if ( WMLBrowser.getVar ( "vTipoTrx" ).compareTo ( "10" ) == 0 )
		{
			WMLBrowser.setVar ( "vShare", 1 );
			WMLBrowser.go ( "$(P)sale.wsc#goEnterNumShare" );
		}
		else
		{
			WMLBrowser.go ( "$(P)sale.wml#enterShare" );
		}
		Lang.abort("");
	}
	
	/**
	 * Verifica si pulsó Si o No en el menu de cuotas y redirecciona
	 */
	public static void valEnterShare ()
	{
		// "1" means installments and continues to the deferral step; any other value continues
		// without them.
		if ( WMLBrowser.getVar ( "vShare" ).compareTo ( "1" ) == 0 )
		{
			WMLBrowser.go ( "$(P)sale.wsc#goEnterDiffShare" );
		}
		else
		{
			WMLBrowser.go( "$(P)sale.wsc#redirFromShare" );
		}
		Lang.abort("");
	}
	
	public static void goEnterNumShare(){
		WMLBrowser.setVar("vSaleTitle2", "VENTA CUOTAS");
		// vShare is forced to "1" so later steps treat the sale as installments.
		WMLBrowser.setVar("vShare", "1");
		
		// On Android external requests with EXTOP "10", EXTCUOTAS supplies the count and
		// validation runs without the entry screen.
		if(WMLBrowser.getVar("ISANDROID").compareTo("1") == 0 && WMLBrowser.getVar("EXTOP").compareTo("10") == 0){
			if(WMLBrowser.getVar("EXTCUOTAS").compareTo("") != 0){
				WMLBrowser.setVar("vNumShare", WMLBrowser.getVar("EXTCUOTAS"));
				WMLBrowser.setVar("input_var", "$vNumShare");
				WMLBrowser.go("$(P)sale.wsc#valEnterNumShare()");
			}else
				WMLBrowser.go("$(P)sale.wml#enterNumShare");
		}else
			WMLBrowser.go("$(P)sale.wml#enterNumShare");
		Lang.abort("");
	}
	
	/**
	 * Verifica si la cantidad de cuotas es valida para redirecionar a goEnterDiffShare
	 */
	public static void valEnterNumShare ()
	{
	
		int sShare;
		// The entry is padded to two digits before parsing.
		String sShareStr = com.renmevik.wmlsjava.String.padLeft(WMLBrowser.getVar("input_var"), "0", 2);

		if(sShareStr.compareTo("") == 0) {
			Dialogs.show("CUOTAS INVALIDAS");
			wait(0, 0);
			WMLBrowser.go("$(P)sale.wml#enterNumShare");
		} else {
			sShare = Lang.parseInt (sShareStr);

			// Accepted counts are 2 to 99: "1" becomes "01" and is rejected, while "12" is
			// accepted.
			if((sShare <= 1) || (sShare >= 100)) {
				Dialogs.show("CUOTAS INVALIDAS");
				wait(0, 0);
				WMLBrowser.go("$(P)sale.wml#enterNumShare");
			} else {	
				// Storing numCuotas makes goEnterDiffShare continue instead of asking for the
				// count again.
				WMLBrowser.setVar("numCuotas", sShareStr);
				WMLBrowser.go("$(P)sale.wsc#goEnterDiffShare");
			}
		}
		Lang.abort("");
	}

	/**
	 * Diferido
	 * Verifica si la el usuario pulsó Si o No en el menu	
	 */
	public static void goEnterDiffShare()
	{
		String sBin;
		String sOpcion = "";
		
		sBin = com.renmevik.wmlsjava.String.subString( WMLBrowser.getVar ( "vCardNumber" ), 0, 6 );
		int rsBinCuoDif, iRecId;
		
		if ( WMLBrowser.getVar ( "WAIsCuotasDif" ).compareTo ( "1" ) == 0 )
		{
			// One vMarca value, or a BIN in the vPBINBBVA list, gets deferral option "2" directly;
			// other cards look up their BIN in field 0 of rsBinCuoDif.
			if ( WMLBrowser.getVar( "vMarca" ).compareTo ( "DINERS" ) == 0 || IsInBBVAList() )
			{
				sOpcion = "2";
				WMLBrowser.setVar ( "opcionDiff", sOpcion );
			}
			else
			{
				rsBinCuoDif = RecordStore.openStore ( "rsBinCuoDif", true );
				if ( isvalid ( rsBinCuoDif ) )
				{
					iRecId = RecordStore.findRecord ( rsBinCuoDif, sBin, 0, ";", false );
					if ( isvalid ( iRecId ) )
					{
						sOpcion = com.renmevik.wmlsjava.String.elementAt ( RecordStore.getRecord ( rsBinCuoDif, iRecId ), 1, ";" );
						// Only "1" and "2" from field 1 are kept as opcionDiff.
						if ( sOpcion.compareTo ( "1" ) == 0 || sOpcion.compareTo ( "2" ) == 0 )
							WMLBrowser.setVar ( "opcionDiff", sOpcion );
					}
				}
				RecordStore.closeStore(rsBinCuoDif);
			}
		}
		
		Console.printLn("opcion= " + sOpcion + " vTipoTrx= " + WMLBrowser.getVar( "vTipoTrx" ));

		// Four outcomes in order. With deferral on, a non-type-6 sale, no count yet and option 1
		// or 2, the deferral question is shown. With a count set and vDiffShare "1", the deferral
		// months are asked. Installments with no count go to count entry. Anything else continues
		// to processing.
		if( WMLBrowser.getVar( "WAIsCuotasDif" ).compareTo( "1") == 0 && WMLBrowser.getVar( "vTipoTrx" ).compareTo( "6") != 0 && WMLBrowser.getVar( "numCuotas" ).compareTo( "" ) == 0 && ( sOpcion.compareTo( "1") == 0 || sOpcion.compareTo( "2" ) == 0 ) )
		{
			WMLBrowser.setVar( "vSaleTitle2", "CUOTAS" );
			WMLBrowser.go("$(P)sale.wml#enterDiffShare");
		}
		else if( WMLBrowser.getVar( "WAIsCuotasDif" ).compareTo( "1" ) == 0 && WMLBrowser.getVar( "vTipoTrx" ).compareTo( "6" ) != 0 && WMLBrowser.getVar( "numCuotas" ).compareTo( "" ) != 0 && WMLBrowser.getVar( "vDiffShare" ).compareTo( "1" ) == 0 )
		{
			WMLBrowser.go("$(P)sale.wml#enterNumDiffShare");
		}
		else if( WMLBrowser.getVar( "vShare" ).compareTo( "1" ) == 0 && WMLBrowser.getVar( "numCuotas" ).compareTo( "" ) == 0 )
		{
			WMLBrowser.go("$(P)sale.wsc#goEnterNumShare");
		}
		else
		{
			WMLBrowser.go( "$(P)sale.wsc#redirFromShare" );
		}
		Lang.abort("");
	}
	
	public static void valEnterDiffShare()
	{
		String sGrupoOpcion;
		String sOpcion = WMLBrowser.getVar( "opcionDiff" );
		String sOpcion1, sOpcion2, sOpcion3;
		
		// Applies only when the customer chose deferral and opcionDiff is "1" or "2"; each picks
		// its configured group string.
		if ( WMLBrowser.getVar( "vDiffShare" ).compareTo( "1" ) == 0 && ( sOpcion.compareTo( "1" ) == 0 || sOpcion.compareTo( "2" ) == 0 ) )
		{
			sGrupoOpcion = "000000000";
			
			if ( sOpcion.compareTo( "1") == 0 )
				sGrupoOpcion = WMLBrowser.getVar( "WT01Grupo1OpcionesDif" );
			
			if ( sOpcion.compareTo( "2" ) == 0 )
				sGrupoOpcion = WMLBrowser.getVar( "WT01Grupo2OpcionesDif" );
			
			// The group string has three 3-character slots, each an option digit followed by two
			// digits of days. "130260000" gives option 1 with "30", option 2 with "60", and skips
			// the third slot because its digit is "0".
			sOpcion1 = com.renmevik.wmlsjava.String.subString ( sGrupoOpcion, 0, 1 );
			if ( sOpcion1.compareTo ( "0") != 0 )
			{
				WMLBrowser.setVar ( "optDiffShare1", com.renmevik.wmlsjava.String.subString ( sGrupoOpcion, 0, 1 ) );
				WMLBrowser.setVar ( "daysDiffShare1", com.renmevik.wmlsjava.String.subString ( sGrupoOpcion, 1, 2 ) );
				WMLBrowser.setVar ( "daysLabelShare1", "-" + WMLBrowser.getVar( "daysDiffShare1" ) );
			}
			
			sOpcion2 = com.renmevik.wmlsjava.String.subString ( sGrupoOpcion, 3, 1 );
			if ( sOpcion2.compareTo ( "0" ) != 0 )
			{
				WMLBrowser.setVar ( "optDiffShare2", com.renmevik.wmlsjava.String.subString ( sGrupoOpcion, 3, 1 ) );
				WMLBrowser.setVar ( "daysDiffShare2", com.renmevik.wmlsjava.String.subString ( sGrupoOpcion, 4, 2 ) );
				WMLBrowser.setVar ( "daysLabelShare2", "-" + WMLBrowser.getVar( "daysDiffShare2" ) );
			}
			
			sOpcion3 = com.renmevik.wmlsjava.String.subString ( sGrupoOpcion, 6, 1 );
			if ( sOpcion3.compareTo( "0" ) != 0 )
			{
				WMLBrowser.setVar ( "optDiffShare3", com.renmevik.wmlsjava.String.subString ( sGrupoOpcion, 6, 1 ) );
				WMLBrowser.setVar ( "daysDiffShare3", com.renmevik.wmlsjava.String.subString ( sGrupoOpcion, 7, 2 ) );
				WMLBrowser.setVar ( "daysLabelShare3", "-" + WMLBrowser.getVar( "daysDiffShare3" ) );
			}
		}
		// Every path continues to installment count entry.
		WMLBrowser.go("$(P)sale.wsc#goEnterNumShare");
		Lang.abort("");
	}
	
	/**
	 * Verifica el tipo de operacion y redirige al procesamiento; en Android puede pasar por la pantalla de firma
	 */
	public static void redirFromShare ()
	{
		String sTipoTrx = WMLBrowser.getVar("vTipoTrx");

		// Type 4 on Android passes through the processing screen with processISO(0) queued in
		// vUrlAfterGoPIN; other terminals call it directly.
		if( sTipoTrx.compareTo( "4" ) == 0 )
		{
			if( WMLBrowser.getVar ( "ISANDROID" ).compareTo ( "1" ) == 0 )
			{
				WMLBrowser.setVar("JARNEXTCARD", "$(P)proces.wml#sando");
				WMLBrowser.setVar("vUrlAfterGoPIN", "$(P)sale2.wsc#processISO(0)");
				WMLBrowser.go("$(P)proces.wml#sando");
			}
			else
			{
				WMLBrowser.go("$(P)sale2.wsc#processISO(0)");
			}
		}
		else if( sTipoTrx.compareTo( "6" ) == 0 )
		{
			// On Android type 6 only sets JARNEXTCARD here; the navigation comes from the final
			// block below when its condition holds.
			if( WMLBrowser.getVar ( "ISANDROID" ).compareTo ( "1" ) == 0 )
			{
				WMLBrowser.setVar("JARNEXTCARD", "$(P)posserv.wsc#goEnterServDescCampo()");
			}
			else
			{
				WMLBrowser.go("$(P)posserv.wsc#goEnterServDescCampo()");
			}
		}
		else if ( sTipoTrx.compareTo ( "10" ) == 0 )
		{
			// A debit card in type 10 shows message 91 with status 10 and then "SOLO CREDITO" with
			// status 14, which ends the flow.
			if ( WMLBrowser.getVar ( "vCardOperation" ).compareTo ( "D" ) == 0 )
			{
				showMsgDb ( 91, "", 10 );
				showMsg ( "SOLO CREDITO", 14 );
			}
			else
			{
				// Type 10 needs installments chosen or DCC flow "1"; otherwise the card is
				// refused, and accepted sales set vCash to "2".
				if ( WMLBrowser.getVar ( "vShare" ).compareTo ( "1" ) != 0 && WMLBrowser.getVar ( "vFlujoDCC" ).compareTo ( "1" ) != 0 )
				{
					showMsg ( "TARJETA INVALIDA", 14 );
				}
				else
				{
					WMLBrowser.setVar ( "vCash", "2" );
					
					if ( WMLBrowser.getVar ( "ISANDROID" ).compareTo ( "1" ) == 0 )
					{
						WMLBrowser.setVar ( "JARNEXTCARD", "$(P)proces.wml#sando" );
						WMLBrowser.go ( "$(P)proces.wml#sando" );
					}
					else
					{
						WMLBrowser.go ( "$(P)sale2.wsc#processISO(0)" );
					}
				}
			}
		}
		else
		{
			if ( WMLBrowser.getVar ( "ISANDROID" ).compareTo ( "1" ) == 0 )
			{
				WMLBrowser.setVar ( "JARNEXTCARD", "$(P)proces.wml#sando" );
				WMLBrowser.setVar ( "vUrlAfterGoPIN", "$(P)proces.wml#sando" );
				WMLBrowser.go ( "$(P)proces.wml#sando" );
			}
			else
			{
				WMLBrowser.setVar("vUrlAfterGoPIN", "$(P)sale2.wsc#processISO(0)");
				WMLBrowser.go( "$(P)sale2.wsc#processISO(0)" );
			}
		}
		
	
		// On Android, when vCPIN is not "1" or vCPINOff is "1", this block decides the final
		// navigation. A credit sale without pago rápido, with WASIGNSCREEN on and not from a
		// wallet, goes to the signature card; JARNEXTCARD becomes the processing screen unless it
		// already points at the service description entry. Otherwise the flow goes to JARNEXTCARD.
		if( ( WMLBrowser.getVar ( "ISANDROID" ).compareTo( "1" ) == 0 )  && ( WMLBrowser.getVar ( "vCPIN" ).compareTo ( "1" ) != 0 || WMLBrowser.getVar ( "vCPINOff" ).compareTo ( "1" ) == 0 ) )
		{
			if( WMLBrowser.getVar( "vCardOperation" ).compareTo( "C" ) == 0 && WMLBrowser.getVar( "vHasPgRap" ).compareTo( "1" ) != 0 && WMLBrowser.getVar( "WASIGNSCREEN" ).compareTo( "1" ) ==0 && WMLBrowser.getVar( "isWallet" ).compareTo( "1" ) != 0) //anula firma pagamento digital
			{
				if( WMLBrowser.getVar( "JARNEXTCARD" ).compareTo( "" ) ==0 || WMLBrowser.getVar( "JARNEXTCARD" ).compareTo( "i:posserv.wsc#goEnterServDescCampo()") != 0 )
					WMLBrowser.setVar("JARNEXTCARD", "$(P)proces.wml#sando");
				WMLBrowser.go("Firma.wml#Draw");
			}else{
				WMLBrowser.go(WMLBrowser.getVar("JARNEXTCARD"));
			}
		}
		Lang.abort("");
	}
	
	public static void valEnterAmountCash() {
		if( WMLBrowser.getVar( "vCash" ).compareTo( "1") == 0 )
		{
			// When vCash is "1", contactless mode or a PPCardType found in "06;05" re-reads the
			// card through selectCashbackCtls; otherwise the cash amount is entered.
			if( WMLBrowser.getVar( "vModoCapt" ).compareTo( "CONTACTLESS" ) == 0 || ( com.renmevik.wmlsjava.String.find( "06;05", WMLBrowser.getVar("PPCardType")) >= 0  && isvalid( com.renmevik.wmlsjava.String.find( "06;05", WMLBrowser.getVar("PPCardType")) ) ) )
			{
				selectCashbackCtls();
			}
			else
			{
				WMLBrowser.go("$(P)sale.wml#enterAmountCash");
				Lang.abort("");
			}
		}
		else
		{
			// Without cash back, the PIN step runs next and ISO processing follows it.
			WMLBrowser.setVar("vUrlAfterGoPIN", "$(P)sale2.wsc#processISO(0)");
			if(WMLBrowser.getVar("ISANDROID").compareTo("1") == 0){
				WMLBrowser.setVar("JARNEXTCARD", "$(P)goOnChip.wsc#goPIN()");
				WMLBrowser.go("proces.wml#sando");
				Lang.abort("");
			}else{
				WMLBrowser.go("$(P)goOnChip.wsc#goPIN()");
				Lang.abort("");
			}
		}
		Lang.abort("");
	}

	static boolean isRetiroEnableForBin()
	{
		// Cash withdrawal is allowed only for BINs in this fixed two-entry list; the ";" keeps a
		// BIN from matching inside another entry.
		boolean bReturn = com.renmevik.wmlsjava.String.find("455788;491246;", com.renmevik.wmlsjava.String.subString(WMLBrowser.getVar("vBin"), 0, 6) + ";") > -1;
		Console.printLn(">>> return = " + com.renmevik.wmlsjava.String.toString(bReturn));
		return bReturn;
	}

	/**
	 * Verifica si permiso para retiro, si es debito o credito y redirige a enterCashBack para continuar por goOnChip.wsc
	 */
	public static void goEnterCashBack(){
		int iByte1;
		String sTag5F28;

		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "]" + " vCardType=[" + WMLBrowser.getVar("vCardType") + "]");
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "]" + " PPCardType=[" + WMLBrowser.getVar("PPCardType") + "]");
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "]" + " WAIsFuncCashBack=[" + WMLBrowser.getVar("WAIsFuncCashBack") + "]");

		// Because && binds tighter than ||, the DCC part passes when PDCC is empty, or when PDCC
		// is "1" and vFlujoDCC is "0" or empty.
		if(isRetiroEnableForBin() && WMLBrowser.getVar("WAIsFuncCashBack").compareTo("1") == 0 &&
			(WMLBrowser.getVar("PDCC").compareTo("") == 0 || WMLBrowser.getVar("PDCC").compareTo("1") == 0 && (WMLBrowser.getVar("vFlujoDCC").compareTo("0") == 0 || WMLBrowser.getVar("vFlujoDCC").compareTo("") == 0)) ){

			WMLBrowser.setVar("vSaleTitle2", "RETIRO");

			// A chip debit card reads 9F07 (the byte at offset 8 of the reply) and 5F28.
			// Contactless goes straight to the cash-back screen. Otherwise cash back needs bit 128
			// of that byte and a 5F28 of "604"; failing that, the flow falls through to the PIN
			// step.
			if(WMLBrowser.getVar("vCardType").compareTo("C") == 0 && WMLBrowser.getVar("vCardOperation").compareTo("D") == 0){

				/**Valida si el cashback local esta permitido**/
				PINPad.getParameter("029F07"); 
				iByte1 = ISO.hexToInt(com.renmevik.wmlsjava.String.subString(WMLBrowser.getVar("PPGetParameterData"),8,2),true);
		
				Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "]" + " Domestic cashback allowed=[" + com.renmevik.wmlsjava.String.toString( bit( 128, iByte1 ) ) + "]");    
				
				/**Valida si es tarjeta nacional o foranea para el cashback.**/
				PINPad.getParameter("025F28");
				sTag5F28 = com.renmevik.wmlsjava.String.subString(WMLBrowser.getVar("PPGetParameterData"), 7, 3);
		
				if(WMLBrowser.getVar("vModoCapt").compareTo("CONTACTLESS") == 0){
					Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "]" + " >>> CTLS CASHBACK=[START]");
					WMLBrowser.go("$(P)sale.wml#enterCashBack");
					Lang.abort("");
				}

				if(bit(128,iByte1) && sTag5F28.compareTo("604") == 0){
					if(WMLBrowser.getVar("vCash").compareTo("1") == 0 ){
						valEnterAmountCash();
						Lang.abort("");
					} else {
						WMLBrowser.go("$(P)sale.wml#enterCashBack");
						Lang.abort("");
					}
				}
			}else if ((WMLBrowser.getVar("vCardType").compareTo("M") == 0) && (WMLBrowser.getVar("vCardOperation").compareTo("D") == 0)){
					if(WMLBrowser.getVar("vCash").compareTo("1") == 0 ){
						valEnterAmountCash();
						Lang.abort("");
					}else {
						WMLBrowser.go("$(P)sale.wml#enterCashBack");
						Lang.abort("");
					}
			}
		}
		// Any case not routed to cash back continues to PIN and then ISO processing.
		WMLBrowser.setVar("vUrlAfterGoPIN", "$(P)sale2.wsc#processISO(0)");
		if(WMLBrowser.getVar("ISANDROID").compareTo("1") == 0){
			WMLBrowser.setVar("JARNEXTCARD", "$(P)goOnChip.wsc#goPIN()");
			WMLBrowser.go("proces.wml#sando");
			Lang.abort("");
		}
		else{
			WMLBrowser.go("$(P)goOnChip.wsc#goPIN()");
			Lang.abort("");
		}
	}

	/**
	 * Cuotas del cash back (sale.wml#enterSend): valida como valEnterNumShare y sigue como
	 * valEnterCashBack.
	 */
	public static void valEnterCashBackNumShare() {
		String sShareStr = com.renmevik.wmlsjava.String.padLeft(WMLBrowser.getVar("input_var"), "0", 2);
		int sShare = Lang.parseInt(sShareStr);

		// Same 2-to-99 rule as valEnterNumShare; an invalid count goes back to enterSend and
		// stops.
		if ((sShare <= 1) || (sShare >= 100)) {
			Dialogs.show("CUOTAS INVALIDAS");
			wait(0, 0);
			WMLBrowser.go("$(P)sale.wml#enterSend");
			Lang.abort("");
		}
		WMLBrowser.setVar("numCuotas", sShareStr);
		valEnterCashBack();
	}

	public static void valEnterCashBack() {
		// Commas are removed from the cash amount, and vHasPgRap is cleared so a sale with cash
		// back never uses pago rápido.
		WMLBrowser.setVar("vAmountCash", com.renmevik.wmlsjava.String.replace ( WMLBrowser.getVar ( "vAmountCashp" ), ",", "" ) );
		WMLBrowser.setVar("input_var", WMLBrowser.getVar("vAmountCash"));
		WMLBrowser.setVar("vHasPgRap", "");

		// A zero cash amount is rejected with status 10 and cash entry is shown again.
		if (com.renmevik.wmlsjava.Float.toFloat(WMLBrowser.getVar("vAmountCash")) == 0.0) {
			showMsg("DATO INVALIDO\nINGRESE UN VALOR\nDIFERENTE DE CERO", 10);
			WMLBrowser.go("$(P)sale.wml#enterAmountCash");
			Lang.abort("");
		}

		WMLBrowser.setVar("vUrlAfterGoPIN", "$(P)sale2.wsc#processISO(0)");
		if(WMLBrowser.getVar("ISANDROID").compareTo("1") == 0){
			WMLBrowser.setVar("JARNEXTCARD", "$(P)goOnChip.wsc#goPIN()");
			WMLBrowser.go("$(P)proces.wml#sando");
			Lang.abort("");
		}
		else{
			WMLBrowser.go("$(P)goOnChip.wsc#goPIN()");
			Lang.abort("");
		}
	}

	/**
	 * Procesa la opcion DCC elegida en vTipoDcc:
	 * 0 - vFlujoDCC 3; en contactless vuelve a leer la tarjeta
	 * 1 - vFlujoDCC 4
	 * otro - vuelve a la pantalla DCC
	 */
	public static void selectDCC()
	{
		String sCardType;
		
		// VWKIDL and VWKURL are set before the choice is handled; selectCashbackCtls sets the same
		// pair.
		WMLBrowser.setEnv("VWKIDL","10");
		WMLBrowser.setEnv("VWKURL","$(P)go.wsc#idle");

		sCardType = WMLBrowser.getVar ( "PPCardType" );

		// Choice "0" sets DCC flow 3. A contactless card must be read again: its variables are
		// saved in vCLSTCARDBKP, the same list is then given empty values, and the PIN pad is
		// closed and reopened before the card is passed. Flow 3 keeps passCard and passCardDcc off
		// the QR screens.
		if ( WMLBrowser.getVar( "vTipoDcc" ).compareTo("0") == 0 )
		{
			WMLBrowser.setVar("vHasPgRap", "");
			WMLBrowser.setVar("vFlujoDCC", "3");

			if(com.renmevik.wmlsjava.String.find( "06;05", sCardType ) >= 0 && isvalid( com.renmevik.wmlsjava.String.find( "06;05", sCardType ) )){
				WMLBrowser.setVarFromVars( "vCLSTCARDBKP", "PPCardType;PPErrNo;PPApplic;PPPAN;PPExpDate;PPService;trackerr;track1;track2;track3;vCardValMM;vCardValAA;vCardServCode;vCardName;vCard4Digits;vCardNumber;");
				WMLBrowser.setVarList("PPCardType;PPErrNo;PPApplic;PPPAN;PPExpDate;PPService;trackerr;track1;track2;track3;vCardValMM;vCardValAA;vCardServCode;vCardName;vCard4Digits;vCardNumber;", ";;;;;;;;;;;;;;;;;" );
				PINPad_close();
				PINPad.open();		
				if(WMLBrowser.getVar("ISANDROID").compareTo("1") == 0){
					WMLBrowser.setVar("JARNEXTCARD", "$(P)sale.wsc#passCard");
		    		WMLBrowser.go("$(P)Pass.wml#Card");
				}else{
					passCardDcc();
				}
				Lang.abort("");
			} else {			
				// Other card types continue straight to goDCC.
				goDCC();
			}
		}
		else if ( WMLBrowser.getVar( "vTipoDcc" ).compareTo("1") == 0 )
		{
			// Choice "1" sets DCC flow 4 and continues; any other value returns to the DCC screen.
			WMLBrowser.setVar("vFlujoDCC", "4");
			goDCC ();
		}
		else
		{
			WMLBrowser.go("$(P)sale.wml#DCC");
			Lang.abort("");
		}
	}
	/**
	 * Continua el flujo de la transaccion despues de la eleccion DCC
	 */
	public static void goDCC()
	{
		String sTipoTrx = WMLBrowser.getVar( "vTipoTrx" );
		
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "]" + " Status DCC=[" + WMLBrowser.getVar( "vFlujoDCC" ) + "]");

		// Types 1, 4 and 10 continue to installments; type 15 goes to PIN with auth2 processing
		// queued after it.
		if ( sTipoTrx.compareTo( "1" ) == 0 || sTipoTrx.compareTo( "4" ) == 0 || sTipoTrx.compareTo( "10" ) == 0 )
		{
			stubCuotas();
		}
		else if ( sTipoTrx.compareTo( "15" ) == 0 )
		{
			WMLBrowser.setVar ( "vUrlAfterGoPIN", "$(P)auth2.wsc#processISO" );
			WMLBrowser.go("$(P)goOnChip.wsc#goPIN()");
		}
		Lang.abort("");
	}
	
	/**
	 * Venta en cuotas no permitida: vuelve al flujo de venta normal
	 */
	public static void altFlujoCuotas()
	{
		// Turns the sale back into a plain type 1 or 4 sale before the reason is shown.
		WMLBrowser.setVar ( "vSaleTitle1", "VENTA" );
		WMLBrowser.setVar ( "vTitleDesInsCard", "VENTA" );
		if(WMLBrowser.getVar("WT01TipoSoftware").compareTo("1") == 0){
			WMLBrowser.setVar("vTipoTrx", "4");
		}else{
			WMLBrowser.setVar("vTipoTrx", "1");
		}

		// Without column 4 the reason is "not available"; otherwise stubCuotas reached here
		// because the card is foreign. Status 10 returns after the wait, so altFlujo decides what
		// runs next.
		if ( !isEnabledForBrand ( WMLBrowser.getVar( "vCardNumber" ), 4, "Cuotas" ) )
		{
			Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "]" + " " + "RECHAZADA FLUXO VENTA CUOTAS=[CUOTAS NO HABILITADA NA TABELA DE BINES PARA ESA MARCA]");
			showMsg ( "CUOTAS NO DISPONIBLES", 10 );
			altFlujo();
		}
		else if ( isEnabledForBrand ( WMLBrowser.getVar( "vCardNumber" ), 4, "Cuotas" ) )
		{
			Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "]" + " " + "RECHAZADA FLUXO VENTA CUOTAS=[TARJETA FOREANEA]");
			showMsg ( "TARJETA FORANEA CUOTAS NO PERMITIDAS", 10 );
			altFlujo();
		}
	}
	
	static void checkIfIsPagoRapido( String psValue, String psPropina )
	{
		String sAppType = "", sVal, sProp;
		sVal = psValue; sProp = psPropina;
		// Both values are taken in minor units, and their sum must not exceed WAImporteMaxPR.
		sVal = com.renmevik.wmlsjava.String.replace ( com.renmevik.wmlsjava.String.replace ( sVal, ".", "" ), ",", "" );
		sProp = com.renmevik.wmlsjava.String.replace ( com.renmevik.wmlsjava.String.replace ( sProp, ".", "" ), ",", "" );
		double rValue = Lang.parseFloat ( sVal ) + Lang.parseFloat ( sProp );
		boolean bIsInsidePR = rValue <= Lang.parseFloat ( WMLBrowser.getVar ( "WAImporteMaxPR" ) );
		
		String sTipoTrx = WMLBrowser.getVar("vTipoTrx");
		// Only types 1, 10 and 4 qualify, with WAIndicadorPgRap "1", the total within the limit
		// and an empty tip; any tip text, even "0", blocks the flag.
		if ( ( sTipoTrx.compareTo ( "1" ) == 0 || sTipoTrx.compareTo ( "10" ) == 0 || sTipoTrx.compareTo ( "4" ) == 0 ) && WMLBrowser.getVar( "WAIndicadorPgRap" ).compareTo( "1" ) == 0 && bIsInsidePR && sProp.compareTo( "" ) == 0 )
		{
			// With a card from idle, a chip card checks the RID found through WRIDIDX for
			// PPApplic, and a magnetic card checks the PAN before "=" in track2; the credit or
			// debit switch must also match the app type.
			if(WMLBrowser.getVar( "vIdlCardInpt" ).compareTo( "1") == 0 )
			{
				boolean bIsPREnabledForBrand = true;
				
				if(WMLBrowser.getVar( "vCardType" ).compareTo( "C") == 0 )
				{
					sAppType = WMLBrowser.getVar( "vAppType" );
					bIsPREnabledForBrand = PagoRapidoIsEnabledForBrand( WMLBrowser.getVarFromEnv( "WRIDIDX", WMLBrowser.getVar ( "PPApplic" ) ), true);
				}
				else if(WMLBrowser.getVar( "vCardType" ).compareTo( "M") == 0)
				{
					sAppType = WMLBrowser.getVar("vCardOperation").compareTo( "C") == 0 ? "01" : "02";					
					bIsPREnabledForBrand = PagoRapidoIsEnabledForBrand( com.renmevik.wmlsjava.String.elementAt( WMLBrowser.getVar("track2"), 0, "="), false );
				}

				if ( bIsPREnabledForBrand && ( ( sAppType.compareTo( "01" ) == 0 && WMLBrowser.getVar( "WAPgRapCred" ).compareTo( "1" ) == 0 ) || ( sAppType.compareTo( "02" ) == 0 && WMLBrowser.getVar( "WAPgRapDeb" ).compareTo( "1" ) == 0 ) ) )
				{
					WMLBrowser.setVar( "vHasPgRap", "1" );
				}
			}
			else
			{
				// With no card yet the flag is set unconditionally; altFlujo checks the brand
				// again later.
				WMLBrowser.setVar ( "vHasPgRap", "1" );
			}
		}
		else if(WMLBrowser.getVar( "vHasPgRap" ).compareTo( "1" ) == 0 && sProp.compareTo( "" ) != 0 && !bIsInsidePR ) 
		{
			WMLBrowser.setVar("vHasPgRap", "");
		}
	}
	
	/**
	 * Funcao chamda cuando no se hace uso de cuotas.
	 * Verifica si es extranjera o no esta habilitado en la tabla
	 */
	static void altFlujo()
	{

		// A foreign card with column 1 set goes to DCC formatting first.
		if ( isTarjetaForanea() && isEnabledForBrand ( WMLBrowser.getVar( "vCardNumber" ), 1, "DCC" ) )
		{
			WMLBrowser.go("$(P)saleFormat.wsc#formatISODCC");
			Lang.abort("");
		}
		
		checkIfIsPagoRapido( WMLBrowser.getVar( "vAmount" ), WMLBrowser.getVar ( "vTipAmount" ) );
		
		if( WMLBrowser.getVar( "vHasPgRap" ).compareTo( "1" ) == 0 )
		{
			// When pago rápido is flagged but column 2 is off for the brand, the flag is cleared
			// and the method returns without navigating, leaving the next step to the caller.
			boolean bIsPREnabledForBrand = PagoRapidoIsEnabledForBrand( WMLBrowser.getVar( "vCardNumber" ), false );
			if( bIsPREnabledForBrand )
			{
				WMLBrowser.go( "$(P)goOnChip.wsc#goPIN()" );
				Lang.abort("");
			}
			WMLBrowser.setVar( "vHasPgRap", "" );
		}
		else
		{
			WMLBrowser.go( "$(P)goOnChip.wsc#goPIN()" );
			Lang.abort("");
		}
	}
	
	public static void qrMonoLfs()
	{
		Printer.open(); 
		// Feeds PCVLF blank lines by padding an empty string with line breaks to that width, then
		// continues to the QR ISO step.
		Printer.printLn( com.renmevik.wmlsjava.String.padLeft( "" ,"\n" , Lang.parseInt ( WMLBrowser.getVar ( "PCVLF" ) ) ) );
		Printer.close();
		WMLBrowser.go ( "$(P)vp1.wsc#goIsoQR" );
		Lang.abort("");
	}
	
	public static void selectCashbackCtls()
	{
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "]" + " selectCashbackCtls=[start]");

		WMLBrowser.setEnv("VWKIDL","10");
		WMLBrowser.setEnv("VWKURL","$(P)go.wsc#idle");

		// Saves the card variables in vCLSTCARDBKP and then clears them, as selectDCC does, so the
		// contactless card is read again for cash back.
		WMLBrowser.setVarFromVars( "vCLSTCARDBKP", "PPCardType;PPErrNo;PPApplic;PPPAN;PPExpDate;PPService;trackerr;track1;track2;track3;vCardValMM;vCardValAA;vCardServCode;vCardName;vCard4Digits;vCardNumber;");
		WMLBrowser.setVarList("PPCardType;PPErrNo;PPApplic;PPPAN;PPExpDate;PPService;trackerr;track1;track2;track3;vCardValMM;vCardValAA;vCardServCode;vCardName;vCard4Digits;vCardNumber;", ";;;;;;;;;;;;;;;;;" );
		// The PIN pad is closed through PINPad_close, which only acts when vPPFlow is "1", and
		// then opened again before the card prompt.
		PINPad_close();
		PINPad.open();
		if(WMLBrowser.getVar("ISANDROID").compareTo("1") == 0){
			WMLBrowser.setVar("JARNEXTCARD", "$(P)sale.wsc#passCard");
    		WMLBrowser.go("$(P)Pass.wml#Card");
		}else{
			passCard();
		}
		Lang.abort("");
	}

}
