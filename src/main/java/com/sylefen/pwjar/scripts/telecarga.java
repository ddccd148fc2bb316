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

/**
 * Helpers for message dialogs, the ISO 8583 exchange with the host, the MAC, TLV subfields and
 * loading of tables 02, 03 and 04. State is kept in browser variables (setVar) and environment
 * variables (setEnv), not in fields.
 */
public class telecarga extends Wmls2Java {
	/**
	 * Muestra el mensaje pasado por parametro en la ventana de Dialogs,
	 * o deriva a la pantalla de error en pos android.
	 */
	static void showMsg(String psMsg, int piStatus) {
		// Alineacion del texto (bit 16 = izquierda)
		Dialogs.setAlignment("center");
		// Status bits: 1 keeps the text in vLastMsg, 2 gives a long beep, 4 returns to idle and
		// aborts, 8 waits PTMR, and 16 aligns left. The common value 14 (2+4+8) shows the text,
		// beeps, waits, then leaves.
		if (bit(16, piStatus))
			Dialogs.setAlignment("left");
		
		// Con bit 1 activo guarda el mensaje en vLastMsg
		if (bit(1, piStatus))
			WMLBrowser.setVar("vLastMsg", (psMsg));
		
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] SHOW MSG=[" + psMsg + "]");
		// On Android with vError "1" the text goes to the reprobada card instead of a dialog and
		// the script aborts, so bits 2, 4 and 8 are not acted on. vError is reset so the next
		// message shows normally.
		if (WMLBrowser.getVar("ISANDROID").compareTo("1") == 0 &&
			WMLBrowser.getVar("vError").compareTo("1") == 0) {
			WMLBrowser.setVar("vMensajeError", psMsg);
			WMLBrowser.setVar("vError", "0");
			WMLBrowser.go("$(P)Tx.wml#reprobada");
			Lang.abort("");
		} else if (Lang.parseInt(WMLBrowser.getVar("vCierreObserver")) < 1)
			Dialogs.show(("\n" + psMsg));
		
		// Verifica si debe hacer un beep (largo)
		if (bit(2, piStatus))
			WMLBrowser.beep("long", 1);
		
		// Espera el tiempo por defecto
		if (bit(8, piStatus))
			wait(0, 0);
		
		// The idle redirect is handled last so the beep and wait still happen first. Lang.abort
		// keeps the caller from continuing.
		if (bit(4, piStatus)) {
			WMLBrowser.go("$(PUIDLE)");
			Lang.abort("");
		}
		
	}
	/** 
	 * Obtiene un mensaje de la tabla func y lo muestra por dialogo.
	 *
	 * @param piMsgId - id del mensaje
	 * @param psReplace - texto que reemplaza "XX" en el mensaje
	 * @param piStatus - bits de control del dialogo
 	 */
	static void showMsgDb (int piMsgId, String psReplace, int piStatus) {
		showMsg(getMsg(piMsgId,psReplace),piStatus);
	}

	/**
	 * The id splits into view = id / 100 and key = id % 100 padded to 2 digits: 67 gives view "0",
	 * key "67"; 1234 gives view "12", key "34". A negative id returns psReplace as the text.
	 */
	static String getMsg(int piMsgId, String psReplace) {
		if (piMsgId < 0)
			return psReplace;
		
		String sView = com.renmevik.wmlsjava.String.toString(piMsgId / 100);
		String sRecord = findFuncRecord(sView,"",(piMsgId % 100),2);
		// The text is the second ";" field of the record. It is "" when no record is found.
		String sMsg = com.renmevik.wmlsjava.String.elementAt(sRecord,2,";");
		
		if (psReplace.compareTo("") != 0)
			sMsg = com.renmevik.wmlsjava.String.replace(sMsg,"XX",psReplace);
		
		// Empty text (no record) falls back to a fixed text so a dialog still shows something.
		if (sMsg.compareTo("") == 0)
			sMsg = "PROCESANDO..";
		
		// Table texts hold a literal backslash-n; it becomes a real line break here.
		return com.renmevik.wmlsjava.String.replace(sMsg,"\\n","\n");
	}
	
	/**
	 * Returns "" when the store cannot be opened, the view is empty or the key is absent. Once
	 * opened, the store is always closed.
	 */
	static String findRecord(String psDbName, String psView, String psKey, int piKeyPos, boolean pbOrdered) {
		int iRs = RecordStore.openStore(psDbName, false);
		String sRec = "";
		
		if (isvalid(iRs)) {
			if (RecordStore.setView(iRs, psView, 0,";") > 0) {
				int iId = RecordStore.findRecord(iRs, psKey, piKeyPos,";", pbOrdered);
				if (isvalid(iId))
					sRec = RecordStore.getRecord(iRs, iId);
			}
			RecordStore.closeStore(iRs);
		}
		return sRec;
	}
	
	/**
	 * The key is the prefix plus the number left-padded with "0" to piViewSize: 7 with size 2
	 * gives "07". The search is on field 1 and ordered.
	 */
	static String findFuncRecord(String psView, String psKeyPrefix, int piKey, int piViewSize){
		return findRecord("func", psView, psKeyPrefix +
									com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(piKey), "0", piViewSize),
									1, true);
	}
	
	/** 
	 * Obtiene un mensaje de la tabla de errores del host y lo muestra por dialogo.
	 */
	public static void showMsgHost (String psErrorCode, int piStatus) {
		showMsg(getHostErrorMsg(psErrorCode), piStatus);
	}
	/**
	 * The code is looked up in view "H" by its numeric value padded to 2 digits, so "5" and "05"
	 * find the same record. The result is "" when there is no record.
	 */
	public static String getHostErrorMsg (String psErrorCode) {
		String sErrorID = psErrorCode;
		String sView = "H";
		int iKey = Lang.parseInt(sErrorID);

		// Obtiene informacion del registro encontrado
		String sRecord = findFuncRecord(sView, "", iKey, 2);

		// Devuelve el segundo campo del registro
		return com.renmevik.wmlsjava.String.elementAt(sRecord, 2, ";");
	}
	

	/**
	 * Espera activa hasta cumplir el tiempo indicado.
	 * 
	 * @param piBeginTicks el inicio del tiempo en ticks (0 = ahora)
	 * @param piDelay el tiempo de espera; se multiplica por 50 ticks (0 = valor de PTMR)
	 */
	static void wait(int piBeginTicks, int piDelay) {
		// End time is start (or now) plus delay × 50 ticks; with delay 0 and PTMR "3" that is 150
		// ticks. The loop busy-waits, so nothing else runs meanwhile.
		int lastTimer = (piBeginTicks > 0 ? piBeginTicks : com.renmevik.wmlsjava.System.currentTicks()) + ((piDelay <= 0 ? Lang.parseInt(WMLBrowser.getVar("PTMR")) : piDelay) * 50);
		while (lastTimer > com.renmevik.wmlsjava.System.currentTicks()); 
	}
	
	/** 
	 * Devuelve true si bit esta activo 
	 *  
	 * @return boolean.
	 */
	static boolean bit(int piBit, int piValor) {
		// True only when every bit of piBit is set in piValor; a mask of 0 is always true.
		return ((piValor & piBit) == piBit);
	}

	/**
	 * Devuelve "1" si bit esta activo 
	 *  
	 * @return String.
	 */
	static String getBit(int piBit, int piValor) {
		return bit(piBit, piValor) ? "1" : "0";
	}
	
	/**
	 * Verifica si piResult es mayor o igual a cero y
	 * el F11 es diferente al R11
	 * Si es mayor igual a 0 y f11 y r11 son diferentes
	 * Cambia el valor de piResult para -927
	 *
	 *  
	 * @return int.
	 */
	static int  checaNSU(int piResult, String psF11 , String psR11) {
		// The check is skipped when f11 is empty. The comparison is numeric, so "000123" matches
		// "123". Only a non-negative result becomes -927; an earlier error code is kept.
		if (psF11.compareTo("") != 0){
			if (Lang.parseInt(psF11) != Lang.parseInt(psR11) && piResult >= 0 ) {
				return -927;
			}
		}

		return piResult;
	}

	/**
	 * Verifica si piResult es mayor o igual a cero y
	 * el r64 es diferente al MAC calculado.
	 * En ese caso cambia el valor de piResult para -927
	 *
	 *  
	 * @return int.
	 */

	static int  checaMAC(int piResult, String psR64) {
		// Recomputes the response MAC over the lists stored in vSendFields and vMandatoryFields
		// before sendISO.
		String vSendFields = WMLBrowser.getVar("vSendFields");
		String vMandatoryFields = WMLBrowser.getVar("vMandatoryFields");
		
		if (piResult >= 0 && (geraMAC(true, vSendFields, vMandatoryFields).compareTo(psR64) != 0)) {
			// iResultMAC "1" tells sendISO that the failure came from the MAC.
			WMLBrowser.setVar("iResultMAC", "1");
			return -927;
		}
		return piResult;
	}

	/**
	 * Procesa MAC.
	 *
	 * @param pbIsResposta - Booleano si fue respuesta.
	 * @param psSendFields - Campos enviados en la request.
	 * @param psMandatoryFields - Campos mandatorios de respuesta.
	 * @return String
	 */
	static String geraMAC(boolean pbIsResposta, String psSendFields, String psMandatoryFields) {
		// The MAC data is built in fixed order: f3 (r3 on a response), f4, f11, then r12, r13 and
		// r39 on a response only, then f41 and f42. A field counts only when its number is in the
		// matching list.
		int i, j;
		String macFields=null;
		String sData = null;
		String sMac = null;
		
		// "f" and "r" prefixes are removed. Each number is padded to 2 digits and followed by ";":
		// "f0;f3;f11" gives "00;03;11;". getMACVar searches this form.
		String sSendFields = com.renmevik.wmlsjava.String.replace(com.renmevik.wmlsjava.String.replace(psSendFields, "f", ""), "r", "");
		String sMandatoryFields = com.renmevik.wmlsjava.String.replace(com.renmevik.wmlsjava.String.replace(psMandatoryFields, "f", ""), "r", "");
		
		// padleft "0" de 2 caracteres
		macFields = sSendFields;
		// Primero sera con campos enviados luego los mandatorios
		
		for (i=0;i<2; i++) {
			String sResult = "";
			for (j=0; j <= com.renmevik.wmlsjava.String.elements(macFields,";"); j++) {
				String sCurrElem = com.renmevik.wmlsjava.String.elementAt(macFields, j, ";");
				if (sCurrElem.compareTo("") != 0)
					sResult += com.renmevik.wmlsjava.String.padLeft(sCurrElem, "0", 2) + ";";
			}
			// The first pass handles the send list and the second the mandatory list. A request
			// stops after the first pass because response fields are not used.
			if (i == 0) {
				sSendFields = sResult;
				// Solo si es la respuesta calcula el MandatoryFields
				if (pbIsResposta)
					macFields = sMandatoryFields;
				else {
					// si no es la respuesta, por lo que no hay que volver a recorrer el mandatoryfields
					break;
				}
			} else
				sMandatoryFields = sResult;
		}
		
		// Ahora se arma el String que seria el ISOBlock
		if (pbIsResposta)
			sData = getMACVar("r3", sSendFields, " ", "D", 6, true, true, true, false);
		else
			sData = getMACVar("f3", sSendFields, " ", "D", 6, true, true, true, false);
		
		sData += getMACVar("f4", sSendFields, "0", "E", 12, true, true, true, false);
		// f11, r12, r13 and f41 are taken as they are and hex-encoded without padding.
		sData += getMACVar("f11", sSendFields, "", "D", 0, false, false, false, true);
		
	
		if (pbIsResposta) {
			sData += getMACVar("r12", sMandatoryFields, "", "D", 0, false, false, false, true);
			sData += getMACVar("r13", sMandatoryFields, "", "D", 0, false, false, false, true);
			sData += getMACVar("r39", sMandatoryFields, " ", "D", 3, true, true, true, false);
		}
		sData += getMACVar("f41", sSendFields, "", "D", 0, false, false, false, true);
		// Padding is counted in characters against a size in hex digits. A 10-character f42 gets
		// 30/2 − 10 = 5 spaces, then becomes 30 hex digits. sendISO pads f42 to 15 characters,
		// which needs no extra pad.
		sData += getMACVar("f42", sSendFields, " ", "D", 30, true, false, true, false);

		// Uses the working key in WALlaveTrabajoMAC, slot "0".
		sMac = calculateMACISO9797Alg3IP("0", WMLBrowser.getVar("WALlaveTrabajoMAC"), sData);
			
		return sMac;
	}

	/**
	 * Genera campos MAC.
	 *
	 * @param psVar - Nombre de la variable.
	 * @param psFields - Campos que deben contener la variable.
	 * @param psPad - Caracter de relleno.
	 * @return String.
	 */
	static String getMACVar(String psVar, String psFields, String psPad, String psPadType,
	                        int piSize, boolean pbConvertPad, boolean pbMax, boolean pb2HexAft, boolean pb2HexBfr) {
		// The field number is psVar without its first letter, padded to 2: "f3" gives "03", "r39"
		// gives "39". With an empty list every field is taken.
		String sValue;
		if (psFields.compareTo("") != 0 && 
			com.renmevik.wmlsjava.String.find(psFields, com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.subString(psVar, 1, com.renmevik.wmlsjava.String.length(psVar) - 1), "0", 2)) < 0)			
			sValue = "";
		else
			sValue = WMLBrowser.getVar(psVar);
			
		// An absent or empty variable adds nothing to the MAC data.
		if (sValue.compareTo("") == 0) 
			return "";

		// Unpadded values (pb2HexBfr) are hex-encoded before size handling, padded ones
		// (pb2HexAft) after. Other flag mixes are not hex-encoded.
		if ((pb2HexAft == false) &&	(pb2HexBfr == true) && (pbConvertPad == false)){
			sValue = ISO.charToHex(sValue);
		}
		
		if (pbMax && com.renmevik.wmlsjava.String.length(sValue) > piSize) {
			sValue = com.renmevik.wmlsjava.String.subString(sValue, 0, piSize);
		} else {
			if (piSize > 0) {
				if (sValue.compareTo("") != 0){
					if (pbConvertPad) {
						// "D" pads piSize/2 − length, any other type (piSize − length)/2. In both
						// cases the pad is appended after the value.
						String sPad = com.renmevik.wmlsjava.String.toUpper(psPadType).compareTo("D") == 0 ? 
						               com.renmevik.wmlsjava.String.padRight("", psPad, (piSize / 2) - com.renmevik.wmlsjava.String.length(sValue)) :
						               com.renmevik.wmlsjava.String.padLeft("", psPad, (piSize - com.renmevik.wmlsjava.String.length(sValue)) / 2);
						sValue += sPad;
					} else {
						sValue = com.renmevik.wmlsjava.String.toUpper(psPadType).compareTo("D") == 0 ?
					             com.renmevik.wmlsjava.String.padRight(sValue, psPad, piSize) :
					             com.renmevik.wmlsjava.String.padLeft(sValue, psPad, piSize);
					}
				}
			}
		}

		// A padded value doubles in length here: 15 characters become 30 hex digits.
		if ((pb2HexAft == true) && (pb2HexBfr == false) && (pbConvertPad == true)) {
			sValue = ISO.charToHex(sValue);
		}

		return sValue;
	}
	
	/**
	 * Calcula el MAC ISO 9797 algoritmo 3 via IP.
	 * @param psSlot o slot da chave de trabalho que deve ser usada para o calculo do MAC.
	 * @param psWorkingKey o valor da workingkey utilizada para o calculo do MAC (32 números hexadecimais).
	 * @param psData A string que sera assinada.
	 */
	public static String calculateMACISO9797Alg3IP (String psSlot, String psWorkingKey, String psData) {
	     // Divide chave en 2 
		 String kl = com.renmevik.wmlsjava.String.subString(psWorkingKey, 0, 16);
		 // A 32-hex-digit working key splits into left and right halves of 16 digits (8 bytes
		 // each).
		 String kr = com.renmevik.wmlsjava.String.subString(psWorkingKey, 16, 16);
		 
		 String sDataVer =  psData;
		 // The data is a hex string, padded with "0" to a multiple of 16 hex digits (one 8-byte
		 // DES block): 40 digits become 48, and 48 stays 48.
		 int dLen = com.renmevik.wmlsjava.String.length(sDataVer);
	
		// Ponerle relleno de 0 a la trama hasta que sea multiplo de 16.
		int relleno = 16 - (dLen % 16);
	
		// relleno is 16 only when the data is already aligned, which means no padding.
		if(relleno < 16) {
			dLen = dLen + relleno;
			sDataVer =  com.renmevik.wmlsjava.String.padRight(sDataVer, "0", dLen);
		}
	   
		String d = sDataVer;
		Console.printLn("Terminal data: " + d);      
		
		// Chaining starts from a zero block.
		String y_i = "0000000000000000";
		int iRet = 0;
		// Bloques de 16; el ultimo se cifra con kl + kr
		for(int i = 0; i < dLen && iRet == 0; i = i + 16){
			String yi = com.renmevik.wmlsjava.String.subString(d, i, 16);
			// The PWWIN model uses the software cipher and other models the PIN pad. Both leave
			// the block in PSOUTPUT and return 0 on success.
			if (WMLBrowser.getVar("MODELNO").compareTo("PWWIN") == 0){
				iRet = APP_encryptBuffer("PSOUTPUT", psSlot, kl + ((i + 16 < dLen) ? kl : kr), Crypto.xor(yi, y_i));
			} else {
				iRet = PINPad.encryptBuffer("PSOUTPUT", psSlot, kl + ((i + 16 < dLen) ? kl : kr), Crypto.xor(yi, y_i));
			}

			y_i = iRet == 0 ? WMLBrowser.getVar("PSOUTPUT") : "";
		}
		Console.printLn("MAC result: " + y_i);
	
		// The MAC is the final 16-digit block.
		return y_i;
	}
	
	/**
	 * Cifrado 3DES por software para el simulador (MODELNO PWWIN).
	 * La clave usada es la WorkingKey descifrada con la MasterKey.
	 * @param psOutputVar la variable donde se almacenara el resultado de la encriptación
	 * @param psFakeSlot no se usa; se mantiene por compatibilidad con PINPad.encryptBuffer
	 */
	static int APP_encryptBuffer(String psOutputVar, String psFakeSlot, String psWorkingKey, String psData) {
		Console.printLn("<APP_encryptBuffer data="+psData+">");
		
		// The working key is decrypted with MASTERKEY and the result is the triple DES key for the
		// block.
		String sMK_SK = getMK_SK(psWorkingKey);
		String sOutput = Crypto.encrypt3DES_EDEHexa(psData, sMK_SK);
		
		// Success means the output is as long as the input. Otherwise -1 is returned with PSOUTPUT
		// empty, matching the zero check in the MAC loop.
		int iRet = com.renmevik.wmlsjava.String.length(psData) == com.renmevik.wmlsjava.String.length(sOutput) ? 0 : -1;
		WMLBrowser.setVar(psOutputVar, iRet == 0 ? sOutput : ""); 
		
		Console.printLn("</APP_encryptBuffer ret="+com.renmevik.wmlsjava.String.toString(iRet)+" output="+WMLBrowser.getVar(psOutputVar)+">");
		return iRet;
	}
	static String getMK_SK(String psWorkingKey){
		String sOutput = Crypto.decrypt3DES_EDEHexa(psWorkingKey, WMLBrowser.getVar("MASTERKEY"));

		
		return sOutput;
	}
	/**
	 * Funcion para enviar mensajes ISO al host
	 *
	 * @param psSendList - Lista de envio.
	 * @param psMandatoryReceiveList - Lista de respuesta.
	 * @param pbStopOnError - true valida si hubo error.
	 * @param pbCheckNSU - true valida si nsu fue satisfactorio.
	 * @param pbCheckMAC - true valida si MAC fue satisfactorio.
	 * @return int
	 */
	 static int sendISO (String psSendList, String psMandatoryReceiveList, boolean pbStopOnError, boolean pbCheckNSU, boolean pbCheckMAC) {
			// vTipoTrx 11 and 12 start with vStQr empty, so the QR header is chosen only for a QR
			// reversal.
			if ( (WMLBrowser.getVar("vTipoTrx").compareTo("11") == 0 || WMLBrowser.getVar("vTipoTrx").compareTo("12") == 0) ) 
			{
				WMLBrowser.setVar("vStQr", "");
			}

		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>>vRevQRCode / WAReversalID / vStQr=["  + WMLBrowser.getVar("vRevQRCode") + "/" + WMLBrowser.getVar("WAReversalID") + "/" + WMLBrowser.getVar("vStQr") + "]");
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] QR vISOCh=["  + WMLBrowser.getVar("vISOCh") + "]");
		
		String sISOHost = WMLBrowser.getVar("vIsoHost");
		String sISOPort = WMLBrowser.getVar("vIsoPort");
		int iResult;
		
		
		
		// f60 is hex-encoded on every call, so callers set it as plain text. A value longer than 3
		// characters is replaced by WAVerSoftware.
		if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("f60"))) {
			if (com.renmevik.wmlsjava.String.length(WMLBrowser.getVar("f60")) > 3)
				WMLBrowser.setVar("f60", ISO.charToHex(WMLBrowser.getVar("WAVerSoftware")));
			else
				WMLBrowser.setVar("f60", ISO.charToHex(WMLBrowser.getVar("f60")));
		}
		
		// Fixed-width fields are space-padded on the right: f37 to 12, f41 to 8, f42 to 15, f43 to
		// 40. Empty fields stay empty.
		if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("f37")))
			WMLBrowser.setVar("f37", com.renmevik.wmlsjava.String.padRight(WMLBrowser.getVar("f37"), " ", 12));
	
		if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("f41"))) {
			WMLBrowser.setVar("f41", com.renmevik.wmlsjava.String.padRight(WMLBrowser.getVar("f41"), " ", 8));
			Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] f41=["  + WMLBrowser.getVar("f41") + "]");
		}
			
		if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("f42"))) {
			WMLBrowser.setVar("f42", com.renmevik.wmlsjava.String.padRight(WMLBrowser.getVar("f42"), " ", 15));
			Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] f41=["  + WMLBrowser.getVar("f42") + "]");
		}	
	
		if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("f43")))
			WMLBrowser.setVar("f43", com.renmevik.wmlsjava.String.padRight(WMLBrowser.getVar("f43"), " ", 40));
		
		// garante leitura do pack correto
		String sFilePack = "isoAuth.txt";
		// The packager is reloaded on every send so this message is always built with isoAuth.txt.
		ISO.readPackager(sFilePack);
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] SEND ISO=[PACKAGER ISOAUTH]");
		
		String sISOStep;
		String sFlag;
		int iErrCount;
		// Canal NAC: conexion propia, reaprovechando el socket en mensajes 900xxx
	    if (com.renmevik.wmlsjava.String.find((com.renmevik.wmlsjava.String.toUpper(WMLBrowser.getVar("vISOCh"))),"NAC") == 0) {
			// A vISOCh starting with "NAC" in any case takes this path, which manages the socket
			// itself. Other channels use transactMessage.
			sISOStep = "A";
			int iSocket = 0;
			String sControl = "0";						
			String sPartef3 = com.renmevik.wmlsjava.String.subString(WMLBrowser.getVar("f3"), 0, 3);	
			Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>>f3/sPartef3=["  + WMLBrowser.getVar("f3") + sPartef3 + "]");
			Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>>vIsoHostControl/vIsoHost/vIsoPortControl/vIsoPort/vSocketcontrol =["  + WMLBrowser.getVar("vIsoHostControl") + "/" + sISOHost + "/" + WMLBrowser.getVar("vIsoPortControl") + "/" + sISOPort + "/" + WMLBrowser.getVar("vSocketcontrol") + "]");
			if ((!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("vIsoHostControl"))) && (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("vIsoPortControl")))) {
				// An open socket is reused only for f3 starting with "900" to the same host and
				// port. The handle is kept in vSocketcontrol.
				if ((WMLBrowser.getVar("vIsoHostControl").compareTo(sISOHost) == 0) && (WMLBrowser.getVar("vIsoPortControl").compareTo(sISOPort) == 0 ) && (sPartef3.compareTo("900") == 0)) {
					Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>>Reaproveitando o socket=[]");
					iSocket = Lang.parseInt(WMLBrowser.getVar("vSocketcontrol"));
					sControl = "1";
				}
			}
			
			if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("vMsgSend")))
				showMsg(WMLBrowser.getVar("vMsgSend"), 0);
		
			if (sControl.compareTo("0") == 0){
			   Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>>Fazendo Iso.connect=[]");
				if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("vSocketcontrol")))
					ISO.disconnect(Lang.parseInt(WMLBrowser.getVar("vSocketcontrol")));
				iSocket = ISO.connect(sISOHost, Lang.parseInt(sISOPort), WMLBrowser.getVar("WAUseSSL").compareTo("1") == 0);
				WMLBrowser.setVar("vIsoHostControl", sISOHost);
				WMLBrowser.setVar("vIsoPortControl", sISOPort);
				WMLBrowser.setVar("vSocketcontrol", iSocket);
				Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>>vIsoHostControl 2/vIsoHost 2/vIsoPortControl 2/vIsoPort 2/vSocketcontrol 2=["  + WMLBrowser.getVar("vIsoHostControl") + "/" + sISOHost + "/" + WMLBrowser.getVar("vIsoPortControl") + "/" + sISOPort + WMLBrowser.getVar("vSocketcontrol") + "]");
			}
			 
			// A negative handle is the connect error and becomes the result. A reversal that was
			// started but not yet sent is dropped.
			if (iSocket < 0) {
				iResult = iSocket;
				sFlag = "1";
				WMLBrowser.setVar("vIsoHostControl", "");
				WMLBrowser.setVar("vIsoPortControl", "");
				WMLBrowser.setVar("vSocketcontrol", "");
				if ( (WMLBrowser.getVar("vSTARTREVERSAL").compareTo(sFlag) == 0) && (WMLBrowser.getVar("vSENDREVERSAL").compareTo("0") == 0) )
					clearReversal();					
			} else {
				WMLBrowser.setVar("vDlUri", "");
				// ISOStep holds the last stage reached (A connect, B build, C send, D receive). It
				// is reported in vErrISOStep on error.
				sISOStep = "B";
				// The header length is the TPDU hex length / 2, in bytes: 10 hex digits give 5.
				ISO.setChannel(WMLBrowser.getVar("vISOCh"), Lang.parseInt(com.renmevik.wmlsjava.String.length(WMLBrowser.getVar("vISOTpdu"))) / 2, 0);
			
				// The QR header is used when a QR flow has no reversal id, or when a positive
				// reversal id belongs to a QR reversal.
				if (((WMLBrowser.getVar("vStQr").compareTo("") != 0) &&
				(WMLBrowser.getVar("WAReversalID").compareTo("") == 0)) ||
				((Lang.parseInt(WMLBrowser.getVar("WAReversalID")) > 0) && (WMLBrowser.getVar("vRevQRCode").compareTo("1") == 0))) {
					ISO.setMessageHeader(WMLBrowser.getVar("WATPDUQR"));
				} else {
					ISO.setMessageHeader(WMLBrowser.getVar("vISOTpdu"));
				}
				
				iResult = ISO.buildMessage(psSendList);
	
				if (iResult >= 0) {
					Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] f62 antes de sendBuiltMessage=[" + WMLBrowser.getVar("f62") + "]");
					sISOStep = "C";
			
					iResult = ISO.sendBuiltMessage(iSocket);
	
					if (iResult >= 0) {
						sISOStep = "D";
						if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("vMsgRece")))
							showMsg(WMLBrowser.getVar("vMsgRece") , 0);
						
						iResult  = ISO.receiveMessage(iSocket, psMandatoryReceiveList, Lang.parseInt(WMLBrowser.getVar("VWTRTO")));
					}
				}	
				sFlag = "1";                      
				// Messages outside "900" and failed exchanges close the socket and forget it. "900"
				// messages that succeed leave it open for the next request.
				if (sPartef3.compareTo("900") != 0 || iResult < 0){ 
					ISO.disconnect(iSocket);
					WMLBrowser.setVar("vIsoHostControl", "");
					WMLBrowser.setVar("vIsoPortControl", "");
					WMLBrowser.setVar("vSocketcontrol", "");
					Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>>Fazendo ISO.disconnect na sendiso=[]");
				}
	    	}
 	    	iErrCount = 0;
	    } else {
	    	WMLBrowser.setVar("vDlUri", "");
			// Here connect, send and receive are one call, so any failure is reported as step D.
			sISOStep = "D";
			if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("vMsgRece")))
				showMsg(WMLBrowser.getVar("vMsgRece"), 0);	
			
			int iIsoPort = Lang.parseInt(sISOPort);
			String sIsoCh = WMLBrowser.getVar("vISOCh");
			String sIsoTpdu = WMLBrowser.getVar("vISOTpdu");
			// sFlag is "1" on every path and serves as the literal "1" below.
			sFlag = "1";
			iErrCount = 0;
			iResult  = ISO.transactMessage(sISOHost, 
	                                   	  		 iIsoPort,
	                                     		 psSendList, 
	                                     			 sIsoCh, 
	                                      			sIsoTpdu, 
	                                      	  			  "",
	                                      	  		 psMandatoryReceiveList);
	    }
	                                     
		WMLBrowser.setVar("vIsoListaResposta", psMandatoryReceiveList);
		// addMetrica stores each counter and then clears it, so the next exchange starts from
		// empty.
		addMetrica("M08","VWNITX");
		addMetrica("M09","VWNIRX");
		// QTD counts exchanges.
		WMLBrowser.setEnv("QTD", Lang.parseInt(WMLBrowser.getVar("QTD")) + 1);
		
		// sin verificaciones ni reversa para vTipoTrx 12
		if(WMLBrowser.getVar("vTipoTrx").compareTo("12") != 0){

			// Any response code clears the stored reversal, except when vStQr is "2".
			if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("r39"))) {
				if(WMLBrowser.getVar("vStQr").compareTo("2") != 0){
					clearReversal();
				}                
			}	
			// NSU is checked first, then the MAC. Each only turns a non-negative result into -927,
			// so the first error code is kept.
			if (pbCheckNSU)
				iResult = checaNSU(iResult, WMLBrowser.getVar("f11"), WMLBrowser.getVar("r11"));
	
			if (pbCheckMAC) 
				iResult = checaMAC(iResult, WMLBrowser.getVar("r64"));
	
			// WERRQTD is reset to 0 after a good exchange.
			if (iResult >= 0)
				WMLBrowser.setEnv("WERRQTD", iErrCount);
			else {
			// The MAC failure flag is kept only while a reversal runs or when r39 is 00, 09 or 11.
			if ((WMLBrowser.getVar("iResultMAC").compareTo(sFlag) == 0) &&
			   (WMLBrowser.getVar("vSTARTREVERSAL").compareTo(sFlag) != 0) &&
			   (WMLBrowser.getVar("r39").compareTo("00") != 0) &&
			   (WMLBrowser.getVar("r39").compareTo("09") != 0) &&
			   (WMLBrowser.getVar("r39").compareTo("11") != 0)){				
				WMLBrowser.setVar("iResultMAC", "");
			}
			  
				
	/*----------------------------------Reversal-----------------------------------------------*/		
	 			// Programa la reversa automatica en 15 segundos si no se esta ya en una reversa
	 			Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] vSTARTREVERSAL=[" + WMLBrowser.getVar("vSTARTREVERSAL") + "]");
	 			// Unless a reversal is already running, alarm 4 is set to open fwReversal 15
	 			// seconds from now. This happens on every failure, also with pbStopOnError false;
	 			// clearReversal turns it off.
	 			if (WMLBrowser.getVar("vSTARTREVERSAL").compareTo(sFlag) != 0){
	 				Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] reversaAutomatica_sendIso1=[" + WMLBrowser.getVar("reversaAutomatica") + "]");
	 				WMLBrowser.setVar("reversaAutomatica", sFlag);	
	 				WMLBrowser.setEnv("VWAL4", com.renmevik.wmlsjava.System.seconds2Datetime((com.renmevik.wmlsjava.System.currentTimeSecs() + 15)));
	 				WMLBrowser.setEnv("VWALURL4", "$(P)fwReversal.wml#mainCard");
	 				WMLBrowser.setEnv("VWENAL4", sFlag);
	 			}
	 			Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] reversaAutomatica)sendIso2=[" + WMLBrowser.getVar("reversaAutomatica") + "]");
	 			
	/*----------------------------------Reversal-----------------------------------------------*/

	
				WMLBrowser.setVar("ISOStep", sISOStep);
	
				// Errors leave through $PUER with result and step. The script aborts, so
				// vNumIntentos and vTipoHost are not updated on that path.
				if (pbStopOnError) {
					Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] SEND ISO=[ERRO HOST]");
					WMLBrowser.setVar("vErrISO", iResult);
					WMLBrowser.setVar("vErrISOStep", sISOStep);
					WMLBrowser.go("$PUER");
					Lang.abort("");
				}
			}
		}		
		
		// Reached on success, for vTipoTrx 12, or on error with pbStopOnError false.
		WMLBrowser.setVar("vNumIntentos", "0");
		WMLBrowser.setVar("vTipoHost", sFlag);
		
		return iResult;
	}

	/**
	 * Borra la reversa pendiente y desactiva la alarma de reversa.
	 *  
	 * @return void
	 */
	public static void clearReversal()
	{
		// If rsRev cannot be deleted, message 11 with status 14 returns to idle and aborts, so the
		// alarm stays set.
		if (!isvalid(RecordStore.deleteStore("rsRev")))
			showMsgDb (11, "", 14);
		
		WMLBrowser.setEnv("WAReversalID", "");
		WMLBrowser.setEnv("VWALURL4", "");
		WMLBrowser.setEnv("VWENAL4", "0");
	}
	
	/**
	 * Une el valor repartido en las variables psName, psName1 ... psName5.
	 *  
	 * @return el valor concatenado.
	 */ 
	public static String getBigVar(String psName) {
		// Joins the base variable and parts 1 to 5.
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] psName=[" + WMLBrowser.getVar(psName) + "]");
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] psName1=[" + WMLBrowser.getVar(psName + "1") + "]");
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] psName2=[" + WMLBrowser.getVar(psName + "2") + "]");
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] psName3=[" + WMLBrowser.getVar(psName + "3") + "]");
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] psName4=[" + WMLBrowser.getVar(psName + "4") + "]");
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] psName5=[" + WMLBrowser.getVar(psName + "5") + "]");
		return WMLBrowser.getVar(psName) + WMLBrowser.getVar(psName + "1") + WMLBrowser.getVar(psName + "2") + WMLBrowser.getVar(psName + "3") + WMLBrowser.getVar(psName + "4") + WMLBrowser.getVar(psName + "5");
	}
	/**
	 * Reparte el valor en bloques de 500 en las variables psName, psName1 ... psName3.
	 *  
	 * @return void.
	 */ 
	public static void setBigVar(String psName, String psValue)
	{
		// Splits into 500-character parts, the base and parts 1 to 5, so at most 3000 characters
		// are kept. Passing "" empties all six.
		WMLBrowser.setVar(psName, com.renmevik.wmlsjava.String.subString(psValue, 0, 500));
		WMLBrowser.setVar((psName + "1"), com.renmevik.wmlsjava.String.subString(psValue, 500, 500));
		WMLBrowser.setVar((psName + "2"), com.renmevik.wmlsjava.String.subString(psValue, 1000, 500));
		WMLBrowser.setVar((psName + "3"), com.renmevik.wmlsjava.String.subString(psValue, 1500, 500));
		WMLBrowser.setVar((psName + "4"), com.renmevik.wmlsjava.String.subString(psValue, 2000, 500));
		WMLBrowser.setVar((psName + "5"), com.renmevik.wmlsjava.String.subString(psValue, 2500, 500));
	}
		
	/**
	 * Registra metricas y muestra el mensaje de error de la transaccion.
	 *  
	 * @return void.
	 */ 
	public static void showMsgErrorTrx(boolean isClearReversa)
	{
		// Each addMetrica clears its counter. VWNRS is incremented before it is stored.
		addMetrica("M01","VWFFLA");
		addMetrica("M01","VWFRAM");
		WMLBrowser.setVar("VWNRS", Lang.parseInt(WMLBrowser.getVar("VWNRS")) + 1);
		addMetrica("M16","VWNRS");
		addMetrica("M17","VWNRX");
		addMetrica("M18","VWNTX");
		// For r39 00, 09 and 11 no host message is shown here.
		String sR39 = WMLBrowser.getVar("r39");
		
		// Solo para r39 distinto de "00", "09" y "11"
		if (sR39.compareTo("00") != 0 && sR39.compareTo("09")!=0 && sR39.compareTo("11")!=0)
		{
			WMLBrowser.setVar("vUpdateComercio", "1");
			if (isClearReversa==true)
				clearReversal();
			
			
			// Text priority: r63, then r61 with "@" as line break, then host message 87. r63 and
			// r61 arrive hex-encoded.
			if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("r63"))){
				String sMsg = ISO.hexToChar(WMLBrowser.getVar("r63"));
				// An Android external call whose text contains "TERM" gets EXTRESPONSE built and
				// EXT cleared.
				if (WMLBrowser.getVar("ISANDROID").compareTo("1") == 0 &&
				    WMLBrowser.getVar("EXT").compareTo("") != 0		   &&
					com.renmevik.wmlsjava.String.find(sMsg, "TERM")!=-1)
					{
						WMLBrowser.setEnv("EXT", "");
						WMLBrowser.setVar("EXTOP", "");
						WMLBrowser.setEnv("EXTRESPONSE", "EXTRES=01&MRH=" + sMsg + "&CRT=" + WMLBrowser.getVar("r39"));
					}
				// vError "1" makes showMsg route the text to the reprobada card.
				if (WMLBrowser.getVar("ISANDROID").compareTo("1") == 0) 
					WMLBrowser.setVar("vError", "1");
				
				// Status 14 aborts inside showMsg, so the AAC check below runs only when no host
				// message was shown.
				showMsg(sMsg, 14);
			}
			else if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("r61")))
				showMsg(com.renmevik.wmlsjava.String.replace(ISO.hexToChar(WMLBrowser.getVar("r61")), "@", "\n"), 14);
			else
				showMsgHost("87",14);
		}
		
		if (WMLBrowser.getVar("vCardType").compareTo("C") == 0 && WMLBrowser.getVar("vFinishChipStatus").compareTo("1") == 0)
		{
			showMsg("DENEGADA AAC",14);
		}
		
	}
	 
	/** 
	 * Muestra un mensaje y realiza el cierre de la base de datos
	 * 
	 * @param psMsg Mensaje para ser mostrado.
	 */
	static void showErrorMsgAndAbort(String psMsg) {
		// Closes the store whose handle is kept in vHandleRsTablesParsed before leaving.
		RecordStore.closeStore(Lang.parseInt(WMLBrowser.getVar("vHandleRsTablesParsed")));
		showInternalErrorAndAbort(psMsg);
	}
	
	/** 
	 * Muestra mensaje de error y vuelve a idle (Se utiliza principalmente en metodo de inicializacion).
	 * 
	 * @param psErrorCode Codigo de error que sera desplegado en el mensaje.
	 */
	static void showInternalErrorAndAbort(String psErrorCode) {
		// Message 67 gets "XX" replaced by the id: WASTATUS "3" and code "1000" give "INI-3-1000".
		// Status 14 makes showMsg abort, so this never returns.
		String sErrorID = getIniErrorID(psErrorCode);
		showMsgDb(67, sErrorID, 14);
	}

	/**
	 * Obtiene el codigo de error de inicializacion, concatenando la variable WASTATUS et codigo de error.
	 * 
	 * @param psErrorCode Codigo de error que sera concatenando.
	 * @return String con el error de incialiciona.
	 */
	static String getIniErrorID(String psErrorCode) {
		return "INI-" + WMLBrowser.getVar("WASTATUS") + "-" + psErrorCode;
	}
	
	/**
	 * Agrega el comercio a la lista WACOMMID si no esta.
	 *
	 * @param psCommerce - ComercioId 
	 * @return void.
	 */
	static void addComercioList(String psCommerce) {
		final String sCom = psCommerce;
		String sListComercioID = WMLBrowser.getVar("WACOMMID");
	  
		Console.printLn("[LOADTABLE] GET LIST_COMERCIO_ID = " + sListComercioID);
	
		boolean isNotOnList = com.renmevik.wmlsjava.String.find("&" + sListComercioID, "&" + sCom + "=") < 0;
		Console.printLn("[LOADTABLE] addComercioList -> isNotOnList = " + com.renmevik.wmlsjava.String.toString(isNotOnList));
	
		if (isNotOnList){
			// Entries are "<id>=<n>&", where n is one more than the last entry's number.
			sListComercioID += sCom + "=" + getLastId(sListComercioID) + "&";
			WMLBrowser.setEnv("WACOMMID", sListComercioID);
			Console.printLn("[LOADTABLE] ADD LIST_COMERCIO_ID = " + sListComercioID);
		}
	}
	
	// Get last id
	static String getLastId(String sCommerceList) {
		// Every entry ends in "&", so the last element is empty and the last entry sits at count −
		// 2. "111=1&222=2&" has 3 elements; the entry is "222=2" and the next number is 3.
		int iQtElements = com.renmevik.wmlsjava.String.elements(sCommerceList, "&");
		String sFinalResponse;
		
		if (iQtElements != 0 )
		{
			String sLast = com.renmevik.wmlsjava.String.elementAt(sCommerceList, iQtElements-2, "&");
			String sElemento = com.renmevik.wmlsjava.String.elementAt(sLast, 1, "=");
			int aux = Lang.parseInt(sElemento) + 1;
			sFinalResponse = com.renmevik.wmlsjava.String.toString(aux);
		}
		else
			sFinalResponse = "1";

		return sFinalResponse;
	}
	
	
	/**
 	 * Formata la TLV
	 * 
	 *
	 * @param fieldNum - NUMERO DEL FIELD 
	 * @param pSubfieldNum - NUMERO DEL SUBFIELD A SER FORMATADO
	 * @param pSubFieldValue - VALOR DEL SUBFIELD A SER FORMATADO 
	 * @param clearField - limpiar o no la variable del field previamente
	 * 
	 * @return String.
	 */
	static String formatSubField(String fieldNum, String pSubfieldNum,
			String pSubFieldValue, boolean clearField) {
		// Widths depend on the subfield number. Unlisted numbers are sent as given.
		int fNum = Lang.parseInt(pSubfieldNum);
		String fieldReturn;

		if (fNum == 1)
			fieldReturn = com.renmevik.wmlsjava.String.padRight(pSubFieldValue, " ", 32);
		else if (fNum == 3)
			fieldReturn = com.renmevik.wmlsjava.String.padRight(pSubFieldValue, " ", 34);
		else if (fNum == 5)
			fieldReturn = com.renmevik.wmlsjava.String.padRight(pSubFieldValue, " ", 15);
		else if (fNum == 6)
			fieldReturn = com.renmevik.wmlsjava.String.padRight(pSubFieldValue, " ", 32);
		else if (fNum == 7)
			fieldReturn = com.renmevik.wmlsjava.String.padRight(pSubFieldValue, " ", 11);
		else if (fNum == 9)
			fieldReturn = com.renmevik.wmlsjava.String.padRight(pSubFieldValue, " ", 45);
		else if (fNum == 20)
			fieldReturn = com.renmevik.wmlsjava.String.padRight(pSubFieldValue, " ", 7);
		else if (fNum == 22)
			fieldReturn = com.renmevik.wmlsjava.String.padRight(pSubFieldValue, " ", 4);
		else if (fNum == 23) {		
			// Subfield 23 always sends WASERLNO. An empty value first fills it from getSerie.
			if (com.renmevik.wmlsjava.String.isEmpty(pSubFieldValue))
				WMLBrowser.setEnv("WASERLNO", getSerie());
		
			fieldReturn = com.renmevik.wmlsjava.String.padRight(WMLBrowser.getVar("WASERLNO"), " ", 24);
		}
		else if (fNum == 25)
			fieldReturn = com.renmevik.wmlsjava.String.padRight(pSubFieldValue, " ", 1);
		else if (fNum == 26)
			fieldReturn = WMLBrowser.getVar("MM") + WMLBrowser.getVar("CCCC")
					+ pSubFieldValue;
		else
			fieldReturn = pSubFieldValue;

		// The layout is a 4-digit decimal byte length, then the id as 2 ASCII digits, then the
		// value, both hex. Subfield 25 with "A" gives value "41", id "3235", 3 bytes, so
		// "0003323541".
		fieldReturn = ISO.charToHex(fieldReturn);
		fieldReturn = ISO.charToHex(com.renmevik.wmlsjava.String.padLeft(pSubfieldNum, "0", 2))
				+ fieldReturn;
		fieldReturn = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.length(fieldReturn) / 2, "0", 4)
				+ fieldReturn;

		// Subfields are appended to f<fieldNum>. Pass clearField true on the first one to start
		// fresh.
		if (!clearField)
			fieldReturn = WMLBrowser.getVar("f" + fieldNum) + fieldReturn;

		WMLBrowser.setVar("f" + fieldNum, fieldReturn);
		return fieldReturn;
	}
	
	/**
 	 * Realiza el parse de los datos TLV.
	 * 
	 *
	 * @param fieldNum - NUMERO DE LA VARIABLE 
	 * @param field- VALOR PARA SER PARSEADO A SUBVARIABLES 
	 * 
	 * @return void.
	 */


	static void parseSubField(String fieldNum, String field) {
		String fHex = field;
		// Inverse of formatSubField. The 4 leading digits are the byte count of id plus value,
		// doubled to hex digits. "0003323541" gives 6 digits, id "25" and "A" stored in
		// r<field>s25.
		int size = Lang.parseInt(com.renmevik.wmlsjava.String.subString(fHex, 0, 4)) * 2;
		String fField = com.renmevik.wmlsjava.String.subString(fHex, 4, size);

		String fId = com.renmevik.wmlsjava.String.subString(fField, 0, 4);
		fField = com.renmevik.wmlsjava.String.subString(fField, 4,
				(size - 4));
		
		// Subfields 06, 03 and 08 stay hex, and callers decode them. getTagQR decodes s03.
		String fieldValue = fField;
		
		// Los subcampos 06, 03 y 08 se mantienen en hexadecimal
		if (ISO.hexToChar(fId).compareTo("06") != 0 && ISO.hexToChar(fId).compareTo("03") != 0 && ISO.hexToChar(fId).compareTo("08") != 0)
         fieldValue = ISO.hexToChar(fField);	
		
		WMLBrowser.setVar(("r" + fieldNum + "s" + ISO.hexToChar(fId)), fieldValue);

		int sizeHex = com.renmevik.wmlsjava.String.length(fHex);

		// The next subfield starts after the 4 length digits and the size digits. Recursion, one
		// level per subfield, ends when the string is used up.
		size = size + 4;
		if (size < sizeHex)
			parseSubField(fieldNum, com.renmevik.wmlsjava.String.subString(fHex, size, sizeHex));
	}
	
	/**
	 * Funcion para agregar en base de datos las variables referente a las metricas
	 * 
	 *
	 * @param psMetrica - identificador de la metrica
	 * @param psEstatistica -Nombre de la variable que contiene 
	 * la informacion para ser incluida en la Base de Datos
	 * @return void.
	 */
	static void addMetrica(String psMetrica, String psEstatistica) {
		// Stores "<id>;<value>" in rsMetricas, created if absent. The counter is cleared only when
		// the store opened.
		int iRS = RecordStore.openStore("rsMetricas", true);

		if (isvalid(iRS)) {
			RecordStore.addRecord(iRS,
					(psMetrica + ";" + WMLBrowser.getVar(psEstatistica)));
			WMLBrowser.setEnv(psEstatistica, "");             

			RecordStore.closeStore(iRS);
		}
	}
	
	
	/**
	 * Funcion Utilizada para concatenar ceros a la izquierda y rellenar
	 * los contadores que deben ser definidos por #digitos
	 *
	 * @param nome - nombre como se guarda en variable.
	 * @param vPadLeft - Numero de digitos a ser considerado para el rango.
	 * @return String.
	 */	
	
	public static String getNext(String nome, int vPadLeft)
	{
		// The counter wraps from all nines to 1: with 6 digits, 999999 gives "000001" and 41 gives
		// "000042". The result is saved to the environment and vUpdateComercio is set.
		String sMaximo = com.renmevik.wmlsjava.String.padLeft("", "9", vPadLeft);
	
		int num = 0;
		String str = "";
	
		num = Lang.parseInt(WMLBrowser.getVar(nome));
		num = num == Lang.parseInt(sMaximo)?1:num+1;
		
		str = com.renmevik.wmlsjava.String.toString(num);
		str = com.renmevik.wmlsjava.String.padLeft(str, "0", vPadLeft);
		WMLBrowser.setEnv(nome,str);
		WMLBrowser.setVar("vUpdateComercio", "1");
		return str;
	}
	
	/** 
	 * Funcion para obtener el WAReferencia de la terminal.
	 *
	 * @return sWAReferencia con el valor del WAReferencia.
	 */
	public static String getTicket(){
		int num = 0;
		String str = "";
		
		// Reads without incrementing. Values below 1 become 1, padded to 4: 7 gives "0007".
		num = Lang.parseInt(WMLBrowser.getVar("WAReferencia"));
        if(num<1)
        	num = 1;
        		
		str = com.renmevik.wmlsjava.String.toString(num);
		str = com.renmevik.wmlsjava.String.padLeft(str, "0", 4);	
		WMLBrowser.setEnv("WAReferencia", str);
		
		return str;
	}
	public static String getLote()
	{
		String str = "";
		
		// Re-pads the lot to 3 digits without changing its value: "7" gives "007".
		str = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(Lang.parseInt(WMLBrowser.getVar("WALote"))), "0", 3);

		WMLBrowser.setEnv("WALote",str);
		
		return str;	
	}
	public static String getSerie()
	{
		// Keeps only the digits of SERLNO, then the last 8: "AB12-3456789" gives "123456789", then
		// "23456789".
		String str=WMLBrowser.getVar("SERLNO"), ret="";
		int num=com.renmevik.wmlsjava.String.length(str);
		
		for (int count=0;count<num;count++){
			if (com.renmevik.wmlsjava.String.isNumeric(com.renmevik.wmlsjava.String.charAt(str, count)))
				ret += com.renmevik.wmlsjava.String.charAt(str, count);
		}
		
		str = ret;
		return com.renmevik.wmlsjava.String.subString(str, com.renmevik.wmlsjava.String.length(str)-8, 8);
	}
	
	/**
	 * Obtener todas las tablas ISO 02, 03 y 04
	 *
	 */

	public static void sendIsoTables()
	{
		String nombreTabla = "";
		String table = "";
		String listaMandatorio = "";
		String listaEnvio = "";
		String sR63= "";
		int msgcount = 0;

		// Each run starts with vTablesISO empty, and rsTablesIso and DB_TEMP deleted below.
		WMLBrowser.setVar("vTablesISO", "");
		
		RecordStore.deleteStore("rsTablesIso");
		String sR3 = WMLBrowser.getVar("r3");
		String vTipoTrx = WMLBrowser.getVar("vTipoTrx");
		
		// For vTipoTrx 0 and 7, the last digit of r3 decides whether tables are pending ("000201"
		// gives "1"). Any other type enters the loop.
		String dv = ((vTipoTrx.compareTo("0") != 0  && vTipoTrx.compareTo("7") != 0) ? "1" : com.renmevik.wmlsjava.String.charAt(sR3, com.renmevik.wmlsjava.String.length(sR3)-1));
		String sDebugHead = "(DEBUG) RELEASE=[";
		Console.printLn(sDebugHead + WMLBrowser.getVar("PWMAMVERSION") + "] [======tables dv==[" + com.renmevik.wmlsjava.String.toString(dv) + "]");
		String lastTable = "";

		RecordStore.deleteStore("DB_TEMP");

		// The fourth character of r3 set to "9" means a terminal update: the flag is set and the
		// terminal goes back to idle without downloading. 1, 2 and 3 select a table; anything else
		// ends the loop.
		String s4Digito = com.renmevik.wmlsjava.String.subString(sR3, 3, 1);
		Console.printLn(sDebugHead + WMLBrowser.getVar("PWMAMVERSION") + "] [======tables s4Digito==["+s4Digito+"]");
		if (s4Digito.compareTo("9") == 0) {
			WMLBrowser.setEnv("WAHASUPDATETMS", 1);
			WMLBrowser.setEnv("VWKIDL", "");
			WMLBrowser.go("$(PUIDLE)");
			Lang.abort("");			
		}
		
		WMLBrowser.setVar("vMsgSend", "LLAMADA AL HOST\n\nCONECTADO\nTRANSMITIENDO");
		WMLBrowser.setVar("vMsgRece", "LLAMADA AL HOST\n\nCONECTADO\nRECIBIENDO");
		
		// Pide tablas mientras el host indique que hay mas (ultimo digito de r3 = 1)
		while (dv.compareTo("1") == 0  && s4Digito.compareTo("9") != 0 ){
		         

			if (s4Digito.compareTo("1") == 0 || s4Digito.compareTo("2") == 0 || s4Digito.compareTo("3") == 0) {
				// A first reply "000200" becomes the request "9" + "0020" + "1" = "900201", and
				// vTipoTrx becomes 7.
				if ("000100".compareTo(sR3) == 0 || "000200".compareTo(sR3) == 0 || "000300".compareTo(sR3) == 0){	
					String sR31 = com.renmevik.wmlsjava.String.subString(sR3, 1, 4);			
					sR3 = "9".concat(sR31).concat("1");				
					WMLBrowser.setVar("vTipoTrx", "7");
				}
		           
				// msgcount counts requests for the same table and restarts at 1 when the table
				// changes. f3 is base plus count: 900200 + 2 = 900202.
				if (sR3.compareTo(lastTable) != 0) {
					lastTable = new String(sR3);                   
					msgcount = 0;
				}
				msgcount = msgcount + 1;
		
				Console.printLn(sDebugHead + WMLBrowser.getVar("PWMAMVERSION") + "] [======tables sR3==["+sR3+"]");
				
				WMLBrowser.setVar("f0", "0800");
				
				if (sR3.compareTo("900101") == 0) {
					nombreTabla = "\n\nAIDs EMV";
					listaEnvio = "f0;f3;f11;f24;f41;f42;f60;f62;f64";
					listaMandatorio = "f0;f3;f11;f24;f39;f41;f42;f63;f64";
					table = "02";
					WMLBrowser.setVar("f3", getNextProcCode("900100", msgcount));
		           
				} else if (sR3.compareTo("900201") == 0) {
		           
					nombreTabla = "\n\nLLAVES EMV";
					listaEnvio = "f0;f3;f11;f24;f41;f42;f60;f62;f64";
					listaMandatorio = "f0;f3;f11;f24;f39;f41;f42;f63;f64";
					table = "03";
					WMLBrowser.setVar("f3", getNextProcCode("900200", msgcount));
					
				} else if (sR3.compareTo("900301") == 0) { 
		           
					nombreTabla = "\n\nTABLA POS SERVICIOS";
		           
					listaEnvio = "f0;f3;f11;f24;f41;f42;f60;f62;f63;f64";
					listaMandatorio = "f0;f3;f11;f24;f39;f41;f42;f63;f64";
					
					table = "04";
					WMLBrowser.setVar("f3", getNextProcCode("900300", msgcount));
					String sCampo63;
					// The first 04 request sends f63 "00010001". Later ones send the first 8
					// characters of the previous r63.
					if (msgcount == 1)
						sCampo63 = "00010001";
					else
						sCampo63 = com.renmevik.wmlsjava.String.subString(sR63, 0, 8);
					WMLBrowser.setVar("f63", sCampo63);
				}
				String vSystemTraceNumber = getNext("WASystemTraceNumber",6);
				WMLBrowser.setVar("f11",vSystemTraceNumber);
				WMLBrowser.setVar("f42",WMLBrowser.getVar("WAComercio"));
				// f62 is rebuilt on every request: subfield 23 clears it and 26 is appended.
				formatSubField("62", "23", WMLBrowser.getVar("WASERLNO"), true);
                formatSubField("62", "26", WMLBrowser.getVar("PPVERSION"), false);
				// The request MAC is set here. The same lists are stored for checaMAC on the
				// response.
				WMLBrowser.setVar("f64",geraMAC(false,listaEnvio,listaMandatorio));
				showMsg("LLAMADA AL HOST\n\nCONECTANDO", 0);
				
				// r63 is cleared so a reply without r63 does not reuse the previous data.
				setBigVar("r63","");
				WMLBrowser.setVar("vSendFields", listaEnvio);
				WMLBrowser.setVar("vMandatoryFields", listaMandatorio);
                 // With pbStopOnError true, a failed exchange leaves through $PUER and does not
                 // return here unless vTipoTrx is 12.
                 sendISO(listaEnvio, listaMandatorio, true, true, true);

                 String sR39 = WMLBrowser.getVar("r39");
				 String sMsg;
				// Any r39 other than 00 shows host message 88 (vTipoTrx 7) or 86 plus the table
				// name, closes the socket and aborts through status 14.
				if (sR39.compareTo("00") != 0)
				{
					if (WMLBrowser.getVar("vTipoTrx").compareTo("7") == 0)
						sMsg = getHostErrorMsg("88") + nombreTabla;
					else
						sMsg = getHostErrorMsg("86") + nombreTabla;
					if (WMLBrowser.getVar("ISANDROID").compareTo("1") == 0 && WMLBrowser.getVar("vTipoTrx").compareTo("0") == 0)
					{
						if(sR39.compareTo("96") == 0)
							WMLBrowser.setVar("vError", "1");	
						WMLBrowser.setVar("WASTATUS", "8");
						WMLBrowser.setVar("vsMsg", sMsg);
					}
					Console.printLn("Iso Disconnect: " + com.renmevik.wmlsjava.String.toString(ISO.disconnect(Lang.parseInt(WMLBrowser.getVar("vSocketcontrol")))));
					WMLBrowser.setVar("vIsConnected", "");				
					WMLBrowser.setVar("vSocket", "");
					WMLBrowser.setVar("vIsoHostControl", "");
					WMLBrowser.setVar("vIsoPortControl", "");
					WMLBrowser.setVar("vSocketcontrol", "");
					showMsg(sMsg, 14);
				} 
				
				// The reply's r3 drives the next pass: its fourth digit picks the table, and a
				// last digit of "1" asks for more.
				sR3 = WMLBrowser.getVar("r3");
				s4Digito = com.renmevik.wmlsjava.String.subString(sR3, 3, 1);
				if (s4Digito.compareTo("9") == 0)
					WMLBrowser.setEnv("WAHASUPDATETMS", 1);
				dv = com.renmevik.wmlsjava.String.charAt(sR3, (com.renmevik.wmlsjava.String.length(sR3) - 1));
				sR63 = getBigVar("r63");
				
				if (table.compareTo("04") == 0) {	
					// "00000000" means table 04 is empty, so the stored 04 table is deleted.
					if (sR63.compareTo("00000000") != 0) {//si es 0 no hay nada que parsear
						if (WMLBrowser.getVar("WAMultiComercio").compareTo("S") != 0)
							WMLBrowser.setVar("vDropTable04", "true");	
						WMLBrowser.setVar("vTablesISO", "true");
						parseEmpFunc(sR63);
					} 				
					else {
						RecordStore.deleteStore("04");
					}
				} else {
					// Tables 02 and 03 are stored raw as "<table>;<r63>", one record per reply,
					// and parsed later by parseTables.
					sR63 = table + ";" + sR63;
					int iRsTablesIso = RecordStore.openStore("rsTablesIso", true);	
					
					if (isvalid(iRsTablesIso)) {		
						if (table.compareTo("02") == 0)
							WMLBrowser.setVar("vDropTable02", "true");
						else if (table.compareTo("03") == 0)
							WMLBrowser.setVar("vDropTable03", "true");	
						WMLBrowser.setVar("vTablesISO", "true");
						RecordStore.addRecord(iRsTablesIso, sR63);		
						RecordStore.closeStore(iRsTablesIso);
					}
					else {
						Console.printLn("Iso Disconnect: " + com.renmevik.wmlsjava.String.toString(ISO.disconnect(Lang.parseInt(WMLBrowser.getVar("vSocketcontrol")))));
						WMLBrowser.setVar("vIsConnected", "");
						WMLBrowser.setVar("vSocket", "");
						WMLBrowser.setVar("vIsoHostControl", "");
						WMLBrowser.setVar("vIsoPortControl", "");
						WMLBrowser.setVar("vSocketcontrol", "");
						showInternalErrorAndAbort("1000");
					}
				}               
			} else {
				dv = "0";
			}
			
		}
		// The socket is closed once after the loop.
		Console.printLn("Iso Disconnect: " + com.renmevik.wmlsjava.String.toString(ISO.disconnect(Lang.parseInt(WMLBrowser.getVar("vSocketcontrol")))));
		WMLBrowser.setVar("vIsConnected", "");				
		WMLBrowser.setVar("vSocket", "");
		WMLBrowser.setVar("vIsoHostControl", "");
		WMLBrowser.setVar("vIsoPortControl", "");
		WMLBrowser.setVar("vSocketcontrol", "");
		// Tables are parsed only when something was received. Otherwise initialization goes
		// straight to finishInit.
		if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("vTablesISO")))
		{
			showMsg("LLAMADA AL HOST\n\nFIN DE LLAMADA\n\nRECIBIENDO", 8);
			WMLBrowser.setVar("vBreak", WMLBrowser.getVar("vTipoTrx"));		
			WMLBrowser.setVar("vTablesISO", "");
			WMLBrowser.go("$(P)iniParse.wsc#parseTables()");
			Lang.abort("");	
		}
		else
		{
			WMLBrowser.go("$(P)iniPersist.wsc#finishInit()");
			Lang.abort("");
		}
	}
	
	/**
	 * Funcion para invocar getTag  
	 * @return void
	 */
	public static void getTagQR()
		{
			// vSTGETTAGS is "1" while running, "3" on a host error and "2" once the tags are
			// saved.
			WMLBrowser.setVar("vSTGETTAGS", "1");
			WMLBrowser.setVar("f0", "0800");
			WMLBrowser.setVar("f3", "000000");
			String vSystemTraceNumber = getNext("WASystemTraceNumber", 6);
			WMLBrowser.setVar("f11", vSystemTraceNumber);
			WMLBrowser.setVar("f24", WMLBrowser.getVar("WATerminalNII"));
			WMLBrowser.setVar("f41", WMLBrowser.getVar("WATerminalID"));
			WMLBrowser.setVar("f42", WMLBrowser.getVar("WAComercio"));
			WMLBrowser.setVar("f60", WMLBrowser.getVar("WAVerSoftware"));
			String sendFields = "f0;f3;f11;f24;f41;f42;f60";

			String mandatoryFields = "f0;f3;f11;f24;f41;f42;f62";
			
			// vStQr "1" with no reversal id selects the QR header in sendISO.
			WMLBrowser.setVar("vStQr", "1");
			// pbStopOnError is false, so r39 is checked here.
			sendISO(sendFields, mandatoryFields, false, false, false);
			
			if (WMLBrowser.getVar("r39").compareTo("00") != 0)
			{
				WMLBrowser.setVar("vSTGETTAGS", "3");
				Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] TesteISO=[Retornou erro]");
				WMLBrowser.go("$(P)iniPersist.wsc#finishInit()");
				Lang.abort("");
			}

			// r62 is split into r62sNN variables. s03 stays hex there and is decoded below.
			parseSubField("62", WMLBrowser.getVar("r62"));
			String sR62s01 = WMLBrowser.getVar("r62s01");
			String sR62s02 = WMLBrowser.getVar("r62s02");
			String sR62s03 = ISO.hexToChar(WMLBrowser.getVar("r62s03"));
			String sR62s09 = WMLBrowser.getVar("r62s09");
			
			Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] r42=["  + WMLBrowser.getVar("r42") + "]");
			Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] TesteISO sR62s01=["  + sR62s01 + "]");
			Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] TesteISO sR62s02=["  + sR62s02 + "]");
			Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] TesteISO sR62s03=["  + sR62s03 + "]");
			Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] TesteISO sR62s09=["  + sR62s09 + "]");
			
			// WTAGSQR is s01;s02;s03;s09;r42.
			String sTagsQR = sR62s01 + ";" + sR62s02 + ";" + sR62s03 + ";" + sR62s09 + ";" + WMLBrowser.getVar("r42");
			WMLBrowser.setEnv("WTAGSQR", sTagsQR);
			WMLBrowser.setVar("vSTGETTAGS", "2");
			WMLBrowser.go("$(P)iniPersist.wsc#finishInit()");
			Lang.abort("");
		}
	/**
	 * Funcion para parsear los datos de Empresas y Funcionalidades de la tabla ISO 04. 
	 * 
	 * @return void.
	 */
	
	public static void parseEmpFunc(String psDados)
	{
		
		String psDadosT = psDados;					
		String psDadosT1;
		String sOrdUlt = "";		
		String sEmp = ""; 	
		String sFunc = "";	
		String sTpFunc = "";	 
		String sDescF = "";
		String sTpCampo = "";
		String sLongCampo = "";
		String sDescCampo = "";
		String sDadosParse = "";
		String sSeparador = "";
		boolean repet = true;
		int iRsTablesIso = 0;
		
		// Each record is 8 order, 4 company, 4 function, 2 type, 32 description, 2 field type, 2
		// length and 32 field description, 86 characters in all, stored as "04;" plus those.
		while (repet)
		{
			// The 8-character order appears only at the start of the data. It is put back in front
			// before every later record.
			sOrdUlt = com.renmevik.wmlsjava.String.subString(psDadosT, 0, 8);
			psDadosT = getSubstring(psDadosT, 8);	 										
			sEmp = com.renmevik.wmlsjava.String.subString(psDadosT, 0, 4);		 
			psDadosT = getSubstring(psDadosT, 4);	 
			sFunc = com.renmevik.wmlsjava.String.subString(psDadosT, 0, 4);		 							
			psDadosT = getSubstring(psDadosT, 4);										
			sTpFunc = com.renmevik.wmlsjava.String.subString(psDadosT, 0, 2);	
	        psDadosT = getSubstring(psDadosT, 2);				
	        sDescF = com.renmevik.wmlsjava.String.subString(psDadosT, 0, 32);					
	        psDadosT = getSubstring(psDadosT, 32);					
	        sTpCampo= com.renmevik.wmlsjava.String.subString(psDadosT, 0, 2);	
	        psDadosT = getSubstring(psDadosT, 2);				
	        sLongCampo = com.renmevik.wmlsjava.String.subString(psDadosT, 0, 2);	
	        psDadosT = getSubstring(psDadosT, 2);				
	        sDescCampo= com.renmevik.wmlsjava.String.subString(psDadosT, 0, 32);	
	        psDadosT = getSubstring(psDadosT, 32);				
	        sDadosParse = sOrdUlt + sEmp + sFunc + sTpFunc + sDescF + sTpCampo + sLongCampo + sDescCampo;			
	        
	        iRsTablesIso = RecordStore.openStore("rsTablesIso", true);    
			
			if (isvalid(iRsTablesIso)) {
				WMLBrowser.setVar("vTablesISO", "true");
				RecordStore.addRecord(iRsTablesIso, "04;" + sDadosParse);	
				RecordStore.closeStore(iRsTablesIso);	       						
			}     
			else {
				Console.printLn("Iso Disconnect: " + com.renmevik.wmlsjava.String.toString(ISO.disconnect(Lang.parseInt(WMLBrowser.getVar("vSocketcontrol")))));
				WMLBrowser.setVar("vIsConnected", "");
				WMLBrowser.setVar("vSocket", "");
				WMLBrowser.setVar("vIsoHostControl", "");
				WMLBrowser.setVar("vIsoPortControl", "");
				WMLBrowser.setVar("vSocketcontrol", "");
				showInternalErrorAndAbort("1000");
			}			
			
			sSeparador = com.renmevik.wmlsjava.String.subString(psDadosT, 0, 2);
			 		    
	        // Another record needs at least 36 characters: field type, length and description. A
	        // separator that decodes to "!" starts a new function with its own company to
	        // description. Otherwise the 2 characters read are the next field type, and company,
	        // function, type and description repeat from the previous record.
	        if ((sSeparador.compareTo("") != 0 ) && (com.renmevik.wmlsjava.String.length(psDadosT) >= 36)){		        	
			    if (ISO.hexToChar(sSeparador).compareTo("!") == 0) {
			        psDadosT1 = getSubstring(psDadosT, 2);	
			        psDadosT = sOrdUlt + psDadosT1;			        		       		        
			    } else {
			        psDadosT = sOrdUlt + sEmp + sFunc + sTpFunc + sDescF + psDadosT;			        		        
			    }  	
			}    	
			else 				
				repet = false;	
		}			
	}
	static String getSubstring(String pText, int pos){
		// Returns the rest of the text from pos.
		return com.renmevik.wmlsjava.String.subString(pText, pos, com.renmevik.wmlsjava.String.length(pText)-pos);
	}	
	static String getNextProcCode(String nome, int count){
		String str = "";
		// Adds count to a numeric processing code: "900300" with 1 gives "900301". The result is
		// not padded, so leading zeros would be lost.
		int num = Lang.parseInt(nome); 
	   
		num +=count;
		str = com.renmevik.wmlsjava.String.toString(num);
		return str;
	}
}
