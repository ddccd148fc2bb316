/*
 * Builds ISO 8583 request fields as browser variables named "f" plus the field number, and
 * provides the helpers around them. format() fills a fixed 0800 message (processing code 990000, a
 * new trace number, terminal and merchant ids, software version, field 62 subfields) and jumps to
 * the page in vBackFormatISO. geraMAC, together with getMACVar and calculateMACISO9797Alg3IP,
 * builds a MAC over selected request or response fields; checaNSU and checaMAC turn a matching or
 * non-matching response into the result code -927. The rest covers counters, user messages looked
 * up in the "func" record store, busy waits, reversal cleanup and metrics, all sharing state
 * through browser variables.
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

/**
 * Every member is static, so all shared state lives in WMLBrowser variables and environment values
 * rather than in fields.
 */
public class formatISO extends Wmls2Java{
	
	
	/**
	 * Pads the value to the fixed width for its subfield number, hex-encodes it, prefixes the
	 * two-digit subfield number in hex and then a four-digit decimal byte count. Example for
	 * subfield "25" with value "A": "A" becomes "41", the header adds "3235", and 6 hex digits
	 * give 3 bytes, so the subfield is "0003323541".
	 */
	static String formatSubField(String fieldNum, String pSubfieldNum, String pSubFieldValue, boolean clearField)
	{
		String fieldReturn;
		int fNum  = Lang.parseInt(pSubfieldNum);
		// Unlisted subfield numbers pass their value through unpadded, and subfield 26 is MM, CCCC
		// and the value joined without padding.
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
		else if (fNum == 23)
		{
			// Subfield 23 always encodes WASERLNO, not the passed value; an empty value only
			// triggers storing the digit-based serial from getSerie first.
			if(com.renmevik.wmlsjava.String.isEmpty(pSubFieldValue))
				WMLBrowser.setEnv("WASERLNO", getSerie());
			
			fieldReturn = com.renmevik.wmlsjava.String.padRight(WMLBrowser.getVar("WASERLNO"), " ", 24);
		}
		else if (fNum == 25)
			fieldReturn = com.renmevik.wmlsjava.String.padRight(pSubFieldValue, " ", 1);
		else if (fNum == 26)
			fieldReturn = WMLBrowser.getVar("MM")+WMLBrowser.getVar("CCCC")+ pSubFieldValue;
		else
			fieldReturn = pSubFieldValue;

		// Convierte el valor del subcampo a HEX
		fieldReturn = ISO.charToHex(fieldReturn);
		// Realiza el encabezado del subcampo
		fieldReturn = ISO.charToHex(com.renmevik.wmlsjava.String.padLeft(pSubfieldNum, "0", 2)) + fieldReturn;
		// Obtiene la longitud del subcampo y completa con ceros
		fieldReturn = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.length(fieldReturn)/2, "0", 4) + fieldReturn;

		// Si es flag para limpiar el campo remueve los subcampos anteriores
		if (! clearField)
			fieldReturn = WMLBrowser.getVar("f"+fieldNum) + fieldReturn;
		
		// Storing the accumulated text lets the next call with clearField false append to it,
		// which is how format() chains subfield 26 after 23; the return value includes the earlier
		// subfields.
		WMLBrowser.setVar("f"+fieldNum, fieldReturn);
		return fieldReturn;
	}
	
	/**
	 * Only card type "C" produces data; any other type returns an empty string, and the 9F1E and
	 * 5F34 values set here are not part of the returned string.
	 */
	public static String formatField55()
	{
		String f55 = "";
		if(WMLBrowser.getVar("vCardType").compareTo("C")==0)
		{
			// Takes 8 characters from offset 7 of WASERLNO and left-pads them with zeros to 8
			// digits.
			String sIFDSerialNumber = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.subString(WMLBrowser.getVar("WASERLNO"), 7, 8), "0", 8);
			WMLBrowser.setVar("9F1E", sIFDSerialNumber);	
			if(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("5F34")))
				WMLBrowser.setVar("5F34","00");
			
			if (WMLBrowser.getVar("ISANDROID").compareTo("1")!=0){

				// On non-Android devices 9F34 is filled from the PIN pad reply starting at offset
				// 6 when it is non-empty and not "000", otherwise "3F0000"; a 9F34 already set is
				// kept.
				PINPad.getParameter("029F34");
				if(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("9F34"))){
					if(!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("PPGetParameterData")) && WMLBrowser.getVar("PPGetParameterData").compareTo("000")!=0)
						WMLBrowser.setVar("9F34",com.renmevik.wmlsjava.String.subString(WMLBrowser.getVar("PPGetParameterData"),6,6));
					else
						WMLBrowser.setVar("9F34","3F0000");		
				}
				
			}
			else{
				// On Android no PIN pad query is made; an empty or "000" value falls back to
				// "3F0000".
				if(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("9F34"))||WMLBrowser.getVar("9F34").compareTo("000")==0 )
					WMLBrowser.setVar("9F34","3F0000");
			}
			
			f55 = tlv("9F34")+WMLBrowser.getVar("PPTags");
		}
		return f55;
	}
	
	/**
	 * Builds tag, one-byte length, value, keeping only the last two hex digits of the byte count.
	 * Example: 9F34 = "3F0000" is 3 bytes, giving "9F34033F0000"; lengths over 255 keep only the
	 * low byte.
	 */
	static String tlv(String psVar)
	{
		String sTamHexa = ISO.intToHex(com.renmevik.wmlsjava.String.length(WMLBrowser.getVar(psVar)) / 2, true);
		return psVar + com.renmevik.wmlsjava.String.subString(sTamHexa, com.renmevik.wmlsjava.String.length(sTamHexa) - 2, 2048) + WMLBrowser.getVar(psVar);
	}
	
	
	
	//FUNCIONES PARA EL DATABASE////////////////////////////////////////////////////////
	
	
	static public String getNext(String nome, int vPadLeft)
	{
		// Counter wraps to 1 after the all-nines value for the width: with width 6, "999999"
		// becomes "000001" and "000041" becomes "000042".
		String n = com.renmevik.wmlsjava.String.padLeft("", "9", vPadLeft);
		int num = Lang.parseInt(WMLBrowser.getVar(nome));
		num = num == Lang.parseInt(n) ? 1 : num + 1;
		String str = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(num), "0", vPadLeft);
		WMLBrowser.setEnv(nome, str);
		
		// Flags that a counter changed; only getNext sets it.
		WMLBrowser.setVar("vUpdateComercio","1");
		return str;
	}
	static public String getTicket()
	{
		// Returns the current reference without incrementing it, clamping values below 1 to 1 and
		// padding to 4 digits.
		int num = Lang.parseInt(WMLBrowser.getVar("WAReferencia"));
		num = num >= 1 ? num : 1;
		String str = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(num), "0", 4);
		WMLBrowser.setEnv("WAReferencia",str);
		return str;
	}
	
	static public String getLote()
	{
		// Only normalizes the stored lot to 3 digits; it is never advanced here.
		String str = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(Lang.parseInt(WMLBrowser.getVar("WALote"))), "0", 3);
		WMLBrowser.setEnv("WALote", str);
		return str;
	}
	
	public static String getSerie()
	{
		// Keeps only the digits of SERLNO and returns the last 8. Example: "AB-1234-56789" gives
		// "123456789", so the result is "23456789".
		String str = WMLBrowser.getVar("SERLNO");
		int num = com.renmevik.wmlsjava.String.length(str);
		String ret = "";
		for (int index = 0; index < num; index++)
		{
			if (com.renmevik.wmlsjava.String.isNumeric(com.renmevik.wmlsjava.String.charAt(str,index)))
				ret = ret + com.renmevik.wmlsjava.String.charAt(str,index);
		}
		str = ret;
		return com.renmevik.wmlsjava.String.subString(str, com.renmevik.wmlsjava.String.length(str) - 8, 8);
	}
	
	
	//FUNCIONES PARA EL CRYPTO
	
		
	static int checaNSU(int piResult, String psF11, String psR11)
	{
		// Verifica o número sequencial de auditoria
		if (psF11.compareTo("") != 0 && Lang.parseInt(psF11) != Lang.parseInt(psR11) && piResult >= 0)
			return -927;
		
		// An earlier negative result passes through unchanged, so the first error reported wins;
		// an empty request trace number skips the check.
		return piResult;
	}
	static int checaMAC(int piResult, String psR64)
	{
		// Recalcula o MAC
		if (piResult >= 0 && geraMAC(true, WMLBrowser.getVar("vSendFields"), WMLBrowser.getVar("vMandatoryFields")).compareTo(psR64) != 0)
		{
			// Marks that the failure came from the MAC comparison and not from the trace number,
			// which returns the same -927.
			WMLBrowser.setVar("iResultMAC", "1");
			return -927;
		}
		
		return piResult;
	}
	
	static String geraMAC (boolean pbIsResposta, String psSendFields, String psMandatoryFields)
	{
		int i, j;
		String sSendFields, sMandatoryFields, sData, sMac = "", sCurrElem, sResult, sElements;
		
		// Remove o "f" e o "r" dos campos enviados/obrigatórios
		sSendFields = com.renmevik.wmlsjava.String.replace(com.renmevik.wmlsjava.String.replace(psSendFields, "f", ""), "r", "");
		// The field lists become numbers only, then each is padded to two digits with a trailing
		// ";": "f0;f3;f11" becomes "00;03;11;".
		sMandatoryFields = com.renmevik.wmlsjava.String.replace(com.renmevik.wmlsjava.String.replace(psMandatoryFields, "f", ""), "r", "");
		
		sElements = sSendFields;
		for (i = 0; i < 2; i++)
		{
			sResult = "";
			// The loop runs one index past the element count; empty elements are skipped, so the
			// extra index adds nothing.
			for (j = 0; j <= com.renmevik.wmlsjava.String.elements(sElements, ";"); j++)
			{
				sCurrElem = com.renmevik.wmlsjava.String.elementAt(sElements, j, ";");
				
				if (sCurrElem.compareTo("") != 0)
					sResult = sResult + com.renmevik.wmlsjava.String.padLeft(sCurrElem, "0", 2) + ";";
			}
			if (i == 0)
			{
				sSendFields = sResult;
				// For a request only the send list is normalized; the mandatory list is used only
				// when checking a response.
				if (!pbIsResposta)
					break;
				else
					sElements = sMandatoryFields;
			}
			else
				sMandatoryFields = sResult;
		}
		
		// Construcao da string para calculo do MAC segundo o ISO 8583
		if (pbIsResposta)
			sData = getMACVar("r3", sSendFields, " ", "D", 6, true, true, true, false);
		else
			sData = getMACVar("f3", sSendFields, " ", "D", 6, true, true, true, false);
		// Field order fixes the MAC input: processing code, amount, trace number, then for
		// responses r12, r13 and r39, then terminal and merchant ids.
		sData = sData + getMACVar("f4", sSendFields, "0", "E", 12, true, true, true, false );
		sData = sData + getMACVar("f11", sSendFields, "", "D", 0, false, false, false, true);
		if (pbIsResposta)
		{
			sData = sData + getMACVar("r12", sMandatoryFields, "", "D", 0, false, false, false, true);
			sData = sData + getMACVar("r13", sMandatoryFields, "", "D", 0, false, false, false, true);
			sData = sData + getMACVar("r39", sMandatoryFields, " ", "D", 3, true, true, true, false);
		}
		sData = sData + getMACVar("f41", sSendFields, "", "D", 0, false, false, false, true);
		sData = sData + getMACVar("f42", sSendFields, " ", "D", 30, true, false, true, false);
		
		// Calculo do MAC segundo o ISO 9797 Alg. 3
		sMac = calculateMACISO9797Alg3IP("0", WMLBrowser.getVar("WALlaveTrabajoMAC"), sData);
		
		return sMac;
	}
	
	static String getMACVar (String psVar, String psFields, String psPad, String psPadType, int piSize, boolean pbConvertPad, boolean pbMax, boolean pb2HexAft, boolean pb2HexBfr)
	{
		String sValue, sPad;
		
		// Se o campo não foi enviado sValue estará vazio
		sValue = !(psFields.compareTo("") != 0 && com.renmevik.wmlsjava.String.find(psFields, com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.subString(psVar, 1, com.renmevik.wmlsjava.String.length(psVar) - 1), "0", 2)) < 0) ? WMLBrowser.getVar(psVar) : "";
		if (sValue.compareTo("") == 0)
			return "";
		else
		{
			// Hex-encoding before sizing applies only when hex-before is set and both hex-after
			// and pad conversion are off, as for f11: "000042" becomes "303030303432".
			if (!pb2HexAft && pb2HexBfr && !pbConvertPad)
				sValue = ISO.charToHex(sValue);
			// With pbMax a value longer than piSize is cut to piSize; otherwise it is padded.
			if (pbMax && com.renmevik.wmlsjava.String.length(sValue) > piSize)
				sValue = com.renmevik.wmlsjava.String.subString(sValue, 0, piSize);
			else if (piSize > 0 && sValue.compareTo("") != 0)
			{
				// With pad conversion the size counts hex digits, so padding is worked out in
				// characters before encoding. Example f42 "COMERCIO1" (9 chars), size 30, type
				// "D": 30/2 - 9 = 6 spaces give 15 characters, encoded to 30 hex digits; the
				// non-"D" branch also appends its padding on the right.
				if (pbConvertPad)
				{
					if (com.renmevik.wmlsjava.String.toUpper(psPadType).compareTo("D") == 0)
						sPad = com.renmevik.wmlsjava.String.padRight("", psPad, (piSize / 2) - (com.renmevik.wmlsjava.String.length(sValue)));
					else
						sPad = com.renmevik.wmlsjava.String.padLeft("", psPad, (piSize - (com.renmevik.wmlsjava.String.length(sValue))) / 2);
					sValue = sValue + sPad;
				}
				else
				{
					if (com.renmevik.wmlsjava.String.toUpper(psPadType).compareTo("D") == 0)
						sValue = com.renmevik.wmlsjava.String.padRight(sValue, psPad, piSize);
					else
						sValue = com.renmevik.wmlsjava.String.padLeft(sValue, psPad, piSize);
				}
			}
			if (pb2HexAft && !pb2HexBfr && pbConvertPad)
				sValue = ISO.charToHex(sValue);
		}
		
		return sValue;
	}
	
	static public String calculateMACISO9797Alg3IP (String psSlot, String psWorkingKey, String psData) 
	{
		int i, iRet=0;
		String yi, kl, kr, y_i, d;
		// The working key is two 16-hex-digit halves used as left and right keys.
		kl = com.renmevik.wmlsjava.String.subString(psWorkingKey, 0, 16);
		kr = com.renmevik.wmlsjava.String.subString(psWorkingKey, 16, 16);
		int dLen = com.renmevik.wmlsjava.String.length(psData);
		// Faz o padding do dado com zeros ate atingir o tamanho correto
		if ((dLen % 16) == 0)
			d = psData;
		else
		{
			// Pads the data with "0" to a multiple of 16 hex digits (8-byte blocks): 40 digits
			// become 48.
			dLen = (dLen - (dLen % 16)) + 16;
			d = com.renmevik.wmlsjava.String.padRight(psData, "0", dLen);
		}
		
		Console.printLn("Terminal data: " + d);
		
		// Define YI como o valor apropriado
		y_i = "0000000000000000";
		// CBC chain: each block is XORed with the previous output and encrypted with kl+kl, and
		// only the last block with kl+kr; a failed encryption empties the output and stops the
		// loop, so the caller gets an empty MAC.
		for(i = 0; i < dLen && iRet == 0; i += 16)
		{
			yi = com.renmevik.wmlsjava.String.subString(d, i, 16);
			// Model PWWIN encrypts in software with the master-key-derived key; other models use
			// the PIN pad in the given slot.
			if(WMLBrowser.getVar("MODELNO").compareTo("PWWIN") == 0)
				iRet = APP_encryptBuffer("PSOUTPUT",psSlot, kl + (((i+16)<dLen) ? kl : kr), Crypto.xor(yi, y_i));
			else
				iRet = PINPad.encryptBuffer("PSOUTPUT",psSlot, kl + (((i+16)<dLen) ? kl : kr), Crypto.xor(yi, y_i));
			y_i = (iRet == 0) ? WMLBrowser.getVar("PSOUTPUT"): "";
		}
		
		Console.printLn("MAC result: " + y_i);
		
		return y_i;
	}
	static int APP_encryptBuffer(String psOutputVar,String psFakeSlot,String psWorkingKey,String psData) 
	{
		Console.printLn("<APP_encryptBuffer data=" + psData + ">");
		int iRet;
		String sMK_SK, sOutput;
		
		// Desencripta a chave para obter o valor da working key
		sMK_SK = getMK_SK(psWorkingKey);
		
		//Encrypt
		sOutput = Crypto.encrypt3DES_EDEHexa(psData, sMK_SK);
		
		// Success is judged only by the output having the same length as the input.
		iRet = (com.renmevik.wmlsjava.String.length(psData) == com.renmevik.wmlsjava.String.length(sOutput)) ? 0 : -1;
		WMLBrowser.setVar(psOutputVar, iRet == 0 ? sOutput : "");
		
		Console.printLn("</APP_encryptBuffer ret=" + com.renmevik.wmlsjava.String.toString(iRet) + " output=" + WMLBrowser.getVar(psOutputVar) + ">");
		
		return iRet;
	}
	static String getMK_SK(String psWorkingKey)
	{
		// Desencripta a chave para obter o valor da working key
		String sOutput = Crypto.decrypt3DES_EDEHexa(psWorkingKey, WMLBrowser.getVar("MASTERKEY"));
		return sOutput;
	}
	
	// FUNCIONES PARA SHOWERS TEMPLATE //////////////////////////////////////
	
	
	static void showMsg(String psMsg, int piStatus)
	{
		Dialogs.setAlignment("center");
		
		// piStatus is a bit mask: 16 left-aligns, 1 stores the text in vLastMsg, 2 beeps, 8 waits
		// the default delay, 4 returns to idle and aborts. Example: 14 beeps, waits and goes idle.
		if (bit(16,piStatus))
			Dialogs.setAlignment("left");
		
		if (bit(1,piStatus))
			WMLBrowser.setVar("vLastMsg", psMsg);
		
		Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] SHOW MSG=["+psMsg+"]");
		
		// On Android with vError "1" the message goes to the rejection card instead, vError is
		// reset and the script aborts, so the later flags are not applied.
		if(WMLBrowser.getVar("ISANDROID").compareTo("1")==0 && WMLBrowser.getVar("vError").compareTo("1")==0){
			WMLBrowser.setVar("vMensajeError",psMsg);
			WMLBrowser.setVar("vError","0");
			WMLBrowser.go("$(P)Tx.wml#reprobada");
			Lang.abort("");
		}
		else if(Lang.parseInt(WMLBrowser.getVar("vCierreObserver"))<1)
			Dialogs.show("\n"+psMsg);
		if (bit(2,piStatus))
			WMLBrowser.beep("long", 1);
		
		if (bit(8,piStatus))
			wait(0, 0);
		
		if (bit(4,piStatus))
		{
			WMLBrowser.go("$(PUIDLE)");
			Lang.abort("");
		}
	}
	
	static void showMsgDb(int piMsgId, String psReplace, int piStatus)
	{
		showMsg(getMsg(piMsgId, psReplace), piStatus);
	}
	
	// Busca mensajes (RECORDS) de la BD ----------------------------
	static String getMsg(int piMsgId, String psReplace)
	{
		// A negative id means the replacement text is the message itself.
		if (piMsgId < 0)
			return psReplace;
		
		String rec, sView, sMsg;
		
		// The id splits into view and key: 1234 looks up view "12" with key "34".
		sView = com.renmevik.wmlsjava.String.toString(piMsgId / 100);
		rec = findFuncRecord(sView, "", piMsgId%100, 2);
		sMsg = com.renmevik.wmlsjava.String.elementAt(rec, 2, ";");

		if (psReplace.compareTo("") != 0)
			sMsg = com.renmevik.wmlsjava.String.replace(sMsg,"XX", psReplace);
		
		// An empty message (missing record or empty text) falls back to a generic processing text.
		if (sMsg.compareTo("") == 0)
			sMsg = "PROCESANDO..";
		
		// Records hold line breaks as a literal backslash-n, turned into real newlines here.
		return com.renmevik.wmlsjava.String.replace(sMsg, "\\n", "\n");
	}

	// Busca un record en un DB. Retorna el Record encontrado o vacio.
	static String findRecord(String psDbName, String psView, String psKey, int piKeyPos, boolean pbOrdered)
	{
		int iId;
		String sRec = "";
		// Any failure opening the store, setting the view or finding the key leaves the empty
		// string; the store is closed whenever it was opened.
		int iRs = RecordStore.openStore(psDbName, false);
		
		if (isvalid(iRs))
		{
			if (RecordStore.setView(iRs, psView, 0, ";") > 0)
			{
				iId = RecordStore.findRecord(iRs, psKey, piKeyPos, ";", pbOrdered);
				
				if (isvalid(iId))
					sRec = RecordStore.getRecord(iRs, iId);
			}
			RecordStore.closeStore(iRs);
		}
		
		return sRec;
	}
	
	// Busca un record en la DB func. Retorna el Record encontrado o vacio.
	static String findFuncRecord(String psView, String psKeyPrefix, int piKey, int piViewSize)
	{
		return findRecord("func", psView, psKeyPrefix + com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(piKey),"0",piViewSize),1,true);
	}

	// Resposta de HOST - Retorna mensaje de error HOST-------------
	public static void showMsgHost(String psErrorCode, int piStatus)
	{
		showMsg(getHostErrorMsg(psErrorCode), piStatus);
	}
	
	// Retorna el mensaje para error de HOST -------------------------
	public static String getHostErrorMsg (String psErrorCode)
	{
		// Host codes live in view "H" keyed by the code padded to two digits; the message text is
		// the element at index 2.
		return com.renmevik.wmlsjava.String.elementAt(findFuncRecord("H","",Lang.parseInt(psErrorCode),2),2,";");
	}
	
	// Espera un delay (piDelay * 50 ticks) -------------------------
	static void wait(int piBeginTicks, int piDelay)
	{
		// Busy-waits until the target tick; zero or negative begin ticks start from now, and a
		// zero or negative delay uses PTMR. Example: a delay of 3 waits 150 ticks.
		int lastTimer = piBeginTicks > 0 ? piBeginTicks : com.renmevik.wmlsjava.System.currentTicks();
		lastTimer = lastTimer + ((piDelay <= 0 ? Lang.parseInt(WMLBrowser.getVar("PTMR")) : piDelay) * 50);
		
		while (lastTimer > com.renmevik.wmlsjava.System.currentTicks())
		{
			
		}
	}
	
	// Reversos -----------------------------------------------------
	public static void clearReversal()
	{
		
		// On a failed delete, status 14 beeps, waits and goes idle with Lang.abort before the
		// reversal variables below are reset.
		if(!((isvalid(RecordStore.deleteStore("rsRev")))))
			showMsgDb(11,"",14);
		
		WMLBrowser.setEnv("WAReversalID","");
		WMLBrowser.setEnv("VWALURL4","");
		WMLBrowser.setEnv("VWENAL4","0");
	}
	
	// Metricas -----------------------------------------------------
	static void addMetrica(String psMetrica, String psEstatistica) {
		// If the store cannot be opened nothing is recorded and the statistic keeps its value.
		int iRS = RecordStore.openStore("rsMetricas", true);
		
		if (isvalid(iRS))
		{
			RecordStore.addRecord(iRS, psMetrica + ";" + WMLBrowser.getVar(psEstatistica));
			WMLBrowser.setEnv(psEstatistica, "");
			RecordStore.closeStore(iRS);
		}
	}
	
	static boolean bit(int piBit, int piValor)
	{
		// True only when every bit of the mask is set in the value.
		return (piValor & piBit) == piBit;
	}
	static String getBit(int piBit, int piValor) {
		return bit(piBit, piValor) ?  "1" : "0";
	}
	
	public static void format() {
		WMLBrowser.getVar("vTipoTrx");
		String sendFields = "f0;f3;f7;f11;f24;f41;f42;f60;f62";
		String mandatoryFields = "f0;f3;f12;f13;f24;f39;f41";
		WMLBrowser.setVar("vSendFields",sendFields);
		WMLBrowser.setVar("vMandatoryFields",mandatoryFields);
			WMLBrowser.setVar("f0", "0800");
			WMLBrowser.setVar("f3", "990000");
			// Takes 10 characters from offset 4 of the system date-time string.
			WMLBrowser.setVar("f7",com.renmevik.wmlsjava.String.subString(com.renmevik.wmlsjava.System.datetime(), 4, 10));
				setSystemTraceNumber();
			WMLBrowser.setVar("f24",WMLBrowser.getVar("WATerminalNII"));
			WMLBrowser.setVar("f41",WMLBrowser.getVar("WATerminalID"));
			WMLBrowser.setVar("f42",WMLBrowser.getVar("WAComercio"));
			setVerSoftware();
			// Subfield 23 is written with clearField true to reset field 62, so subfield 26 must
			// come after it to be appended.
			formatISO.formatSubField("62","23",WMLBrowser.getVar("WASERLNO"),true);
			formatSubField("62","26",WMLBrowser.getVar("PPVERSION"),false);
		
		// Control leaves for the page named in vBackFormatISO; the abort stops the script after
		// the navigation is queued.
		WMLBrowser.go(WMLBrowser.getVar("vBackFormatISO"));
		Lang.abort("");
	}
	static void setSystemTraceNumber()
	{
		// The trace number advances on every message and wraps from 999999 back to 000001.
		String vSystemTraceNumber = formatISO.getNext("WASystemTraceNumber",6);
		
			WMLBrowser.setVar("f11",vSystemTraceNumber);
	}
	static void setVerSoftware()
	{
		// Falls back to PVERSOFT when no software version is stored in WAVerSoftware.
		String vSoftware = com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAVerSoftware")) ? WMLBrowser.getVar("PVERSOFT") : WMLBrowser.getVar("WAVerSoftware");
			WMLBrowser.setVar("f60",vSoftware);
	}
}
