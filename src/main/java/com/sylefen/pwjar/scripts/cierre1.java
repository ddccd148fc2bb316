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

/**
 * Every member is static and the class declares no fields, so all shared state lives in browser
 * and env variables.
 */
public class cierre1 extends Wmls2Java {

//-------------------------------------------------------------
	static boolean bit(int piBit, int  piValor) {
//-------------------------------------------------------------
		return ((piValor & piBit) == piBit);
	}

//-------------------------------------------------------------
	static String getBit(int piBit, int  piValor) {
//-------------------------------------------------------------
		return bit(piBit, piValor) ? "1" : "0";
	}

//-------------------------------------------------------------
	static int checaNSU(int piResult, String psF11, String psR11) {
//-------------------------------------------------------------
		if (!psF11 .equals("")) {
			// Compares the request NSU f11 with the echoed r11 as numbers, so leading zeros don't
			// matter: "000123" and "123" match. The check is skipped entirely when f11 is empty.
			if (Lang.parseInt(psF11) != Lang.parseInt(psR11)) {
				// An earlier failure code is kept: -927 replaces only a non-negative result, so -3
				// stays -3 while 0 becomes -927.
				if (piResult >= 0) {
					piResult = -927;
				}
			}
		}
		return piResult;
	}
	
	//-------------------------------------------------------------
	static int checaMAC(int piResult, String psR64) {
//-------------------------------------------------------------
		if (piResult >= 0) {
			// Recomputes the response MAC from the same send and mandatory field lists the request
			// used, so the values it hashes are the r-variables the receive step filled plus the
			// request's own f-fields.
			String sMAC = geraMAC(true, WMLBrowser.getVar("vSendFields"), WMLBrowser.getVar("vMandatoryFields"));
			
			// A mismatch sets iResultMAC to "1"; sendISO reads that flag later when it decides
			// whether to keep it.
			if (!sMAC .equals(psR64)) {
				WMLBrowser.setVar("iResultMAC", "1");
				piResult = -927;
			}
		}                

		return piResult;
	}

//-------------------------------------------------------------
	static String geraMAC(boolean pbIsResposta
			, String psSendFields
			, String psMandatoryFields) {
//-------------------------------------------------------------
		String sSendFields = com.renmevik.wmlsjava.String.replace(com.renmevik.wmlsjava.String.replace(psSendFields, "f", ""), "r", "");
		// Field lists arrive as names such as "f3;f4;f11;" or "r39;". Removing every f and r
		// leaves bare numbers such as "3;4;11;".
		String sMandatoryFields = com.renmevik.wmlsjava.String.replace(com.renmevik.wmlsjava.String.replace(psMandatoryFields, "f", ""), "r", "");

		String sElements = sSendFields;
		// Two passes: the first normalises the send list and the second the mandatory list. The
		// second pass runs only for a response MAC. Each element is left-padded to two digits, so
		// "3;4;11;" becomes "03;04;11;", the form getMACVar searches for.
		for (int i = 0; i < 2; i++) {
			String sCurrElem;
			String sField;
			String sResult = "";
			for (int j = 0, n = com.renmevik.wmlsjava.String.elements(sElements, ";"); j <= n; j++) {
				sCurrElem = com.renmevik.wmlsjava.String.elementAt(sElements, j, ";");
				// Empty elements, such as the one after a trailing separator, are skipped instead
				// of being padded to "00".
				if (!sCurrElem .equals(""))
					sField = com.renmevik.wmlsjava.String.padLeft(sCurrElem, "0", 2);
				else
					continue;
				sResult += sField + ";";
			}
			if (i == 0) {
				sSendFields = sResult;
				if (pbIsResposta) {
					sElements = sMandatoryFields;
				} else {    //is envio
					// A request MAC needs only the send list, so the mandatory list is left
					// unnormalised on this path.
					break;
				}
			} else {
				sMandatoryFields = sResult;
			}
		}

		String sData;
		// The processing code comes from r3 for a response and from f3 for a request. The
		// remaining fields are read from the f-variables in both cases, except r12, r13 and r39,
		// which are added only for a response.
		if (pbIsResposta) {
			sData = getMACVar("r3", sSendFields, " ", "D", 6, true, true, true, false);
		} else {
			sData = getMACVar("f3", sSendFields, " ", "D", 6, true, true, true, false);
		}
		// The order of concatenation is fixed: processing code, amount, NSU, then r12, r13 and r39
		// for a response, then f41 and f42. Changing the order or any field's formatting changes
		// every MAC.
		sData += getMACVar("f4", sSendFields, "0", "E", 12, true, true, true, false);

		// Fields with size 0 and pb2HexBfr set are hex-encoded exactly as stored, with no padding
		// or truncation.
		sData+= getMACVar("f11", sSendFields, "", "D", 0, false, false, false, true);
		if (pbIsResposta) {
			// r12 and r13 are looked up in the mandatory list, so they are part of the MAC only
			// when the response was required to carry them.
			sData+= getMACVar("r12", sMandatoryFields, "", "D", 0, false, false, false, true);
			sData+= getMACVar("r13", sMandatoryFields, "", "D", 0, false, false, false, true);
			// r39 is capped at 3 characters, then padded and hex-encoded.
			sData+= getMACVar("r39", sMandatoryFields, " ", "D", 3, true, true, true, false);
		}
		// f41 has already been space-padded to 8 characters by sendISO before it is hex-encoded
		// here.
		sData+= getMACVar("f41", sSendFields, "", "D", 0, false, false, false, true);
		// f42 is padded and hex-encoded without a length cap. sendISO pads it to 15 characters
		// first, so 30/2 - 15 = 0 adds no pad, and the hex form is 30 characters.
		sData+= getMACVar("f42", sSendFields, " ", "D", 30, true, false, true, false);

		// The working key comes from WALlaveTrabajoMAC, and slot "0" is passed through to the
		// encryption call.
		String sMac = calculateMACISO9797Alg3IP("0",  WMLBrowser.getVar("WALlaveTrabajoMAC"), sData);

		return sMac;
	}

//-------------------------------------------------------------
	static String getMACVar(String psVar,
			String psFields,
			String psPad,
			String psPadType,
			int piSize,
			boolean pbConvertPad,
			boolean pbMax,
			boolean pb2HexAft,
			boolean pb2HexBfr) {
//-------------------------------------------------------------
		String  sValue =
				(psFields .equals("")
						|| com.renmevik.wmlsjava.String.find(psFields,
						com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.subString(psVar, 1, com.renmevik.wmlsjava.String.length(psVar) - 1), "0", 2)) >= 0)
						? WMLBrowser.getVar(psVar)
						: "";

		// sValue holds the variable's value only when the field list is empty or contains the
		// field's two-digit number. For "f3" the text after the first character is "3", padded to
		// "03". A field that is absent or empty adds nothing to the MAC data.
		if (sValue .equals("")) {
			return "";
		}

		// Hex-before mode applies only when hex-after and pad conversion are both off; f11, f41,
		// r12 and r13 are encoded this way.
		if (!(pb2HexAft) && pb2HexBfr) {
			if (!pbConvertPad) {
				sValue = ISO.charToHex(sValue);
			}
		}
		// With pbMax, a value longer than piSize is cut to piSize characters, and no padding is
		// applied on that path.
		if (pbMax && (com.renmevik.wmlsjava.String.length(sValue) > piSize)) {
			sValue = com.renmevik.wmlsjava.String.subString(sValue, 0, piSize);
		} else if (piSize > 0 && !sValue .equals("")) {
			// Pad conversion builds a pad string and appends it to the end of the value for both
			// pad types. Type D uses piSize/2 minus the length as the count; other types use
			// (piSize minus the length)/2.
			if (pbConvertPad) {
				String sPad = (com.renmevik.wmlsjava.String.toUpper(psPadType).compareTo("D") == 0)
						? com.renmevik.wmlsjava.String.padRight("", psPad,
						piSize / 2 - com.renmevik.wmlsjava.String.length(sValue) )
						: com.renmevik.wmlsjava.String.padLeft("", psPad,
						(piSize - com.renmevik.wmlsjava.String.length(sValue) )/ 2 );
				sValue += sPad;
			} else {
				// Without pad conversion the value itself is padded to piSize characters: on the
				// right for type D and on the left otherwise.
				sValue  = com.renmevik.wmlsjava.String.toUpper(psPadType).equals("D")
						? com.renmevik.wmlsjava.String.padRight(sValue, psPad, piSize)
						: com.renmevik.wmlsjava.String.padLeft(sValue, psPad, piSize);
			}
		}

		// Hex-after encoding runs last, so any appended pad characters are encoded together with
		// the value.
		if (pb2HexAft && !(pb2HexBfr) && pbConvertPad) {
			sValue = ISO.charToHex(sValue);
		}

		return sValue;
	}

////-------------------------------------------------------------
	public static String calculateMACISO9797Alg3IP(String psSlot, String psWorkingKey, String psData) {
//-------------------------------------------------------------
		String kl = com.renmevik.wmlsjava.String.subString(psWorkingKey, 0, 16);
		// The 32-character working key is split into a left half and a right half of 16 characters
		// each.
		String kr = com.renmevik.wmlsjava.String.subString(psWorkingKey, 16, 16);

		int dLen = com.renmevik.wmlsjava.String.length(psData);
		String d;
		// Data is right-padded with "0" to a whole number of 16-character blocks, so 37 characters
		// become 37 - 5 + 16 = 48. Data that is already a multiple of 16 is used as is. Empty data
		// runs no blocks and returns the initial zero block.
		if ((dLen % 16) == 0) {
			d = psData;
		} else {
			dLen = dLen - (dLen % 16) + 16;
			d = com.renmevik.wmlsjava.String.padRight(psData, "0", dLen);
		}
		Console.printLn("Terminal data: " + d);

		// The chaining value starts as sixteen "0" characters.
		String y_i = "0000000000000000";
		String yi;
		int iRet = 0;

		// Each block is XORed with the previous output and then encrypted. Every block except the
		// last uses the key kl+kl, and the last block uses kl+kr. The loop stops at the first
		// non-zero return code.
		for (int i = 0; i < dLen && iRet == 0; i += 16) {
			yi = com.renmevik.wmlsjava.String.subString(d, i, 16);

			// Model PWWIN encrypts in software through APP_encryptBuffer; all other models use the
			// PIN pad. Both paths leave the result in PSOUTPUT and return 0 on success.
			if (WMLBrowser.getVar("MODELNO").compareTo("PWWIN") == 0) {
				iRet = APP_encryptBuffer("PSOUTPUT", psSlot, kl + ((i + 16) < dLen ? kl : kr), Crypto.xor(yi, y_i));
			} else {
				iRet = PINPad.encryptBuffer("PSOUTPUT", psSlot, kl + ((i + 16) < dLen ? kl : kr), Crypto.xor(yi, y_i));
			}
			// On failure the chaining value becomes empty and the loop ends, so the method returns
			// an empty MAC.
			y_i = iRet == 0 ? WMLBrowser.getVar("PSOUTPUT") : "";
		}

		Console.printLn("MAC result: " + y_i);

		return y_i;
	}

//-------------------------------------------------------------
	static int APP_encryptBuffer(String psOutputVar, String psFakeSlot, String psWorkingKey, String psData) {
//-------------------------------------------------------------
		Console.printLn("<APP_encryptBuffer data=" + psData + ">");
		// The working key is first decrypted under MASTERKEY, and the result is used as the 3DES
		// key for the data block.
		String sMK_SK = getMK_SK(psWorkingKey);
		String sOutput = Crypto.encrypt3DES_EDEHexa(psData, sMK_SK);


		// Success is judged only by the output having the same length as the input. The result is
		// 0 or -1, which is the return shape the MAC loop checks.
		int iRet = (com.renmevik.wmlsjava.String.length(psData) == com.renmevik.wmlsjava.String.length(sOutput)) ? 0 : -1;

		// On failure the output variable is set to empty, so the MAC loop reads an empty chaining
		// value.
		WMLBrowser.setVar(psOutputVar, iRet == 0 ? sOutput : "");
		Console.printLn("</APP_encryptBuffer ret=" + com.renmevik.wmlsjava.String.toString(iRet) + " output=" + WMLBrowser.getVar(psOutputVar) + ">");

		return iRet;
	}

//-------------------------------------------------------------
	static String getMK_SK(String psWorkingKey) {
//-------------------------------------------------------------
		String sOutput = Crypto.decrypt3DES_EDEHexa(psWorkingKey, WMLBrowser.getVar("MASTERKEY"));

		// Only the fact that decryption happened is logged, not the key.
		Console.printLn(" MK_SK decrypted");

		return sOutput;
	}
	
//-------------------------------------------------------------
	static int sendISO(String psSendList
			, String psMandatoryReceiveList
			, boolean pbStopOnError
			, boolean pbCheckNSU
			, boolean pbCheckMAC) {
//-------------------------------------------------------------
		// a private function to send an ISO to host
		String sISOHost
		, sISOPort;

		int iResult;
		String sISOStep;

		int iSocket;
		// iErrQtd stays 0 and is written to WERRQTD after a successful exchange.
		int iErrQtd = 0;
		// sFlag is the literal "1" used for the flag comparisons and assignments below.
		String sFlag = "1";
		String sControl;

		// Close transactions (types 11 and 12) clear vStQr. The QR header choice and the vStQr
		// test before clearReversal then treat them as non-QR.
		if (WMLBrowser.getVar("vTipoTrx") .equals("11") || WMLBrowser.getVar("vTipoTrx") .equals("12")) {
			WMLBrowser.setVar("vStQr", "");
		}
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>>vRevQRCode / WAReversalID / vStQr=[" + 
			WMLBrowser.getVar("vRevQRCode") + "/" + WMLBrowser.getVar("WAReversalID") + "/" + WMLBrowser.getVar("vStQr") + "]");
		
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] QR vISOCh=[" + WMLBrowser.getVar("vISOCh") + "]");

		sISOHost = WMLBrowser.getVar("vIsoHost");
		sISOPort = WMLBrowser.getVar("vIsoPort");
		// f60 is hex-encoded in place. A value longer than three characters is replaced by the hex
		// of WAVerSoftware; a shorter value is replaced by its own hex.
		if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("f60"))) {
			if (com.renmevik.wmlsjava.String.length(WMLBrowser.getVar("f60")) > 3) {
				WMLBrowser.setVar("f60", ISO.charToHex(WMLBrowser.getVar("WAVerSoftware")));
			} else {
				WMLBrowser.setVar("f60", ISO.charToHex(WMLBrowser.getVar("f60")));
			}
		}

		// Text fields are space-padded on the right to fixed widths before packing: f37 to 12, f41
		// to 8, f42 to 15 and f43 to 40 characters. geraMAC later reads the padded f41 and f42.
		if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("f37"))) {
			WMLBrowser.setVar("f37", com.renmevik.wmlsjava.String.padRight(WMLBrowser.getVar("f37"), " ", 12));
		}

		if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("f41"))) {
			WMLBrowser.setVar("f41", com.renmevik.wmlsjava.String.padRight(WMLBrowser.getVar("f41"), " ", 8));
			Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] f41=[" + WMLBrowser.getVar("f41") + "]");
		}
		if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("f42"))) {
			WMLBrowser.setVar("f42", com.renmevik.wmlsjava.String.padRight(WMLBrowser.getVar("f42"), " ", 15));
			Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] f41=[" + WMLBrowser.getVar("f42") + "]");
		}
		if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("f43"))) {
			WMLBrowser.setVar("f43", com.renmevik.wmlsjava.String.padRight(WMLBrowser.getVar("f43"), " ", 40));
		}

		// The field layout is loaded from isoAuth.txt before any message is built or transacted.
		ISO.readPackager("isoAuth.txt");
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] SEND ISO=[PACKAGER ISOAUTH]");

		// Status ISO: A, B, C, D...
		if (com.renmevik.wmlsjava.String.find(com.renmevik.wmlsjava.String.toUpper(WMLBrowser.getVar("vISOCh")), "NAC") != 0) {
			// find returns the position of "NAC", so any channel that does not start with it, for
			// example "SDLC", takes the single-call transactMessage path.
			WMLBrowser.setVar("vDlUri", "");  // erase recall URI for on-line transactions
			// sISOStep records how far the exchange got: A for connect, B for build, C for send
			// and D for receive. On failure it is stored in ISOStep and vErrISOStep.
			sISOStep = "D";
			if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("vMsgRece")))
				showMsg(WMLBrowser.getVar("vMsgRece"), 0);
			iResult = ISO.transactMessage(sISOHost
					, Lang.parseInt(sISOPort)
					, psSendList
					, WMLBrowser.getVar("vISOCh")
					, WMLBrowser.getVar("vISOTpdu")
					, ""
					, psMandatoryReceiveList);
		} else {
			// Channels starting with NAC manage the socket here, so a connection can stay open
			// between messages.
			sISOStep = "A";
			iSocket = 0;
			sControl = "0";
			String sPartef3 = com.renmevik.wmlsjava.String.subString(WMLBrowser.getVar("f3"), 0, 3);
			Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>>f3/sPartef3=[" + WMLBrowser.getVar("f3") + sPartef3 + "]");
			Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>>vIsoHostControl/vIsoHost/vIsoPortControl/vIsoPort/vSocketcontrol =[" + WMLBrowser.getVar("vIsoHostControl") + "/" + sISOHost + "/" + WMLBrowser.getVar("vIsoPortControl") + "/" + sISOPort + "/" + WMLBrowser.getVar("vSocketcontrol") + "]");
			// The socket saved in vSocketcontrol is reused only when the saved host and port equal
			// the current ones and the processing code f3 starts with 900. In every other case a
			// new connection is made.
			if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("vIsoHostControl"))
					&& !com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("vIsoPortControl"))
					&& WMLBrowser.getVar("vIsoHostControl") .equals(sISOHost) 
					&& WMLBrowser.getVar("vIsoPortControl") .equals(sISOPort) 					
					&& sPartef3 .equals("900")) {
				Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>>Reaproveitando o socket=[]");
				iSocket = Lang.parseInt(WMLBrowser.getVar("vSocketcontrol")) ;
				sControl = "1";
			} 

			if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("vMsgSend"))) {
				showMsg(WMLBrowser.getVar("vMsgSend"), 0);
			}
			
			// Before connecting, a socket left by an earlier exchange is closed using the saved
			// handle, but only when a host was saved for it.
			if (sControl.compareTo("0") == 0) {
				if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("vIsoHostControl"))) {
					ISO.disconnect(Lang.parseInt(WMLBrowser.getVar("vSocketcontrol")));
				}
				Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>>Fazendo Iso.connect=[]");
				// WAUseSSL set to "1" requests an SSL connection. A negative handle means the
				// connect failed; the saved host is then set to empty, so the next call neither
				// reuses nor closes that handle.
				iSocket = ISO.connect(sISOHost, Lang.parseInt(sISOPort), WMLBrowser.getVar("WAUseSSL") .equals("1"));
				WMLBrowser.setVar("vIsoHostControl", iSocket < 0 ? "" : sISOHost);
				WMLBrowser.setVar("vIsoPortControl", sISOPort);
				WMLBrowser.setVar("vSocketcontrol", iSocket);
				Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>>vIsoHostControl 2/vIsoHost 2/vIsoPortControl 2/vIsoPort 2/vSocketcontrol 2=[" + WMLBrowser.getVar("vIsoHostControl") + "/" + sISOHost + "/" + WMLBrowser.getVar("vIsoPortControl") + "/" + sISOPort + WMLBrowser.getVar("vSocketcontrol") + "]");
			}
			
			// A failed connect becomes the result. If a reversal was started but not yet sent, its
			// stored record is deleted.
			if (iSocket < 0) {
				iResult = iSocket;
				if (WMLBrowser.getVar("vSTARTREVERSAL") .equals("1") && WMLBrowser.getVar("vSENDREVERSAL") .equals("0")) {
					clearReversal();
				}
			} else {
				WMLBrowser.setVar("vDlUri", "");
				sISOStep = "B";
				// The header length is passed in bytes, so a 10-character hex TPDU gives 5.
				ISO.setChannel(WMLBrowser.getVar("vISOCh"), Lang.parseInt(com.renmevik.wmlsjava.String.length(WMLBrowser.getVar("vISOTpdu"))) / 2, 0);					
				// The QR TPDU header WATPDUQR is used for a QR transaction that has no pending
				// reversal ID, or for a reversal with ID above 0 and vRevQRCode set to "1". All
				// other messages use vISOTpdu.
				if (((WMLBrowser.getVar("vStQr") .compareTo("") != 0) && WMLBrowser.getVar("WAReversalID") .compareTo("") == 0)||
						(Lang.parseInt(WMLBrowser.getVar("WAReversalID"))>0 && WMLBrowser.getVar("vRevQRCode").equals("1"))) {
					ISO.setMessageHeader(WMLBrowser.getVar("WATPDUQR"));
						
				} else {
					ISO.setMessageHeader(WMLBrowser.getVar("vISOTpdu"));
				}
				
				// Each stage runs only if the previous one returned a non-negative value. sISOStep
				// is advanced just before each stage, so a failure reports the stage that failed.
				iResult = ISO.buildMessage(psSendList);
				if (iResult >= 0) {
					Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] f62 antes de sendBuiltMessage=[" + WMLBrowser.getVar("f62") + "]");
					sISOStep = "C";
					iResult = ISO.sendBuiltMessage(iSocket);
					if (iResult >= 0) {
						sISOStep = "D";
						if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("vMsgRece"))) {
							showMsg(WMLBrowser.getVar("vMsgRece"), 0);
						}
						// The receive timeout is read from VWTRTO, which setParamHost writes.
						iResult = ISO.receiveMessage(iSocket
								, psMandatoryReceiveList
								, Lang.parseInt(WMLBrowser.getVar("VWTRTO")));
					}
				} 
				// The socket stays open only after a successful exchange whose f3 starts with 900.
				// In every other case it is closed, and the saved host, port and handle are
				// cleared so the next call reconnects.
				if (!sPartef3 .equals("900") || iResult < 0) {
					ISO.disconnect(iSocket);
					WMLBrowser.setVar("vIsoHostControl", "");
					WMLBrowser.setVar("vIsoPortControl", "");
					WMLBrowser.setVar("vSocketcontrol", "");
					Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>>Fazendo ISO.disconnect na sendiso=[]");
				}
				
			}
		}

		WMLBrowser.setVar("vIsoListaResposta", psMandatoryReceiveList);

		// Transmit and receive statistics are recorded and cleared after every exchange, whether
		// it succeeded or failed. The QTD env counter goes up by one per exchange.
		addMetrica("M08", "VWNITX");
		addMetrica("M09", "VWNIRX");
		WMLBrowser.setEnv("QTD", Lang.parseInt(WMLBrowser.getVar("QTD")) + 1);

		// An automatic close (type 12) skips reversal clearing, the NSU and MAC checks and all
		// error handling, and returns the raw result.
		if (WMLBrowser.getVar("vTipoTrx") .compareTo("12") != 0) {
			//Eliminar reversa.
			if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("r39")) && WMLBrowser.getVar("vStQr").compareTo("2") != 0) {
				// Any non-empty r39 deletes the pending reversal, unless vStQr is "2".
				clearReversal();
			}
			// The NSU check runs before the MAC check. Each one can only turn a non-negative
			// result into -927.
			if (pbCheckNSU) {
				iResult = checaNSU(iResult, WMLBrowser.getVar("f11"), WMLBrowser.getVar("r11"));
			}
			if (pbCheckMAC) {
				iResult = checaMAC(iResult, WMLBrowser.getVar("r64"));
			}
			if (iResult >= 0) {
				WMLBrowser.setEnv("WERRQTD",iErrQtd);
			} else {
				
				// The MAC-failure flag is kept only when a reversal is already starting or the
				// host answered 00, 09 or 11. For every other response it is cleared.
				if (WMLBrowser.getVar("iResultMAC").compareTo(sFlag) == 0
					&& WMLBrowser.getVar("vSTARTREVERSAL") .compareTo(sFlag) != 0
					&& WMLBrowser.getVar("r39") .compareTo("00") != 0
					&& WMLBrowser.getVar("r39") .compareTo("09") != 0 
					&& WMLBrowser.getVar("r39") .compareTo("11") != 0) {
					WMLBrowser.setVar("iResultMAC", "");
				}
				
				Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] vSTARTREVERSAL=[" + WMLBrowser.getVar("vSTARTREVERSAL") + "]");
				// Unless a reversal is already starting, reversaAutomatica is set and alarm 4 is
				// armed to open fwReversal.wml#mainCard 15 seconds from now.
				if (WMLBrowser.getVar("vSTARTREVERSAL") .compareTo(sFlag) != 0) {
					Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] reversaAutomatica_sendIso1=[" + WMLBrowser.getVar("reversaAutomatica") + "]");
					WMLBrowser.setVar("reversaAutomatica", sFlag);
					
					WMLBrowser.setEnv("VWAL4", com.renmevik.wmlsjava.System.seconds2Datetime(com.renmevik.wmlsjava.System.currentTimeSecs() + 15 ));
					WMLBrowser.setEnv("VWALURL4", "$(P)fwReversal.wml#mainCard");
					WMLBrowser.setEnv("VWENAL4", sFlag);
				}
				
				Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] reversaAutomatica)sendIso2=[" + WMLBrowser.getVar("reversaAutomatica") + "]");
				
				WMLBrowser.setVar("ISOStep", sISOStep);
				// With pbStopOnError, the error code and stage are saved and the script ends on
				// the error page, so a caller passing true never sees a negative return except for
				// type 12.
				if (pbStopOnError) {
					Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] SEND ISO=[ERRO HOST]");
					WMLBrowser.setVar("vErrISO", iResult);
					WMLBrowser.setVar("vErrISOStep", sISOStep);
					WMLBrowser.go("$PUER");
					Lang.abort("");
				}
			}
		}
		// After every call that returns, the retry counter is reset and host 1 is selected again,
		// so the next prepTel starts on the primary host.
		WMLBrowser.setVar("vNumIntentos", "0");
		WMLBrowser.setVar("vTipoHost", sFlag);

		return iResult;
	}

//-------------------------------------------------------------
	static void simId(String psSerial, boolean pbAbort) {
//-------------------------------------------------------------
		// internal use
		// a private function to identify the simcard provider
		// based on the serial number and setting basic communication parameteres accordling.
		String sId = ""
		, sMsg = "";

		// With no APN configured, the provider table is read with the key "x" and stored message
		// 184 is queued for display.
		if (WMLBrowser.getVar("WAApn") .equals("")) {
			sId = "x";
			sMsg = getMsg(184, "");
		} else if (com.renmevik.wmlsjava.String.length(psSerial) >= 6) {
			// Characters 4 and 5 of the SIM serial are the key into PGPID, and the provider name
			// for that id goes into WAGPOP. sId is then reset, so the parameter lookup below uses
			// an empty key, as it also does for serials shorter than 6 characters.
			sId = WMLBrowser.getVarFromVar("PGPID", com.renmevik.wmlsjava.String.subString(psSerial, 4, 2));
			WMLBrowser.setEnv("WAGPOP", WMLBrowser.getVarFromVar("PGPNAME", sId));
			sId = "";
		}

		// Applies the values found in PGPVALS to the variable names listed in PGPVARS.
		WMLBrowser.setVarList(WMLBrowser.getVar("PGPVARS"), WMLBrowser.getVarFromVar("PGPVALS", sId));
		WMLBrowser.setEnv("WAWSER", psSerial);
		if (!sMsg .equals("")) {
			// Status 14 (beep, wait, return to idle) is used when aborting; otherwise status 10
			// (beep and wait).
			showMsg(sMsg, pbAbort ? 14 : 10);
		}
	}

//-------------------------------------------------------------
	static void setupDial(String psUriRedial) {
//-------------------------------------------------------------
		// a private function to reset the communication retries counter
		WMLBrowser.setVarList("vTenTela;vTenTel;vTenDisc;", ";;;");
		// vDlUri is the URI a redial returns to. sendISO clears it and processISO sets it.
		WMLBrowser.setVar("vDlUri", psUriRedial);
	}

//-------------------------------------------------------------
	static void dial(int piPrepTel, int piShowMsg) {
//-------------------------------------------------------------
		// a private function to connect to host
		String sMCon
		, esn
		, sSimId
		, sID
		, sMsg
		, sVWBINI = ""
		, sConnected;
		boolean bReg;

		WMLBrowser.setEnv("VWWAST", "0");

		// Mode 2 hangs up any existing connection first. Modes 1 and 2 then rebuild parameters and
		// retry counters in prepTel, and mode 0 dials with the current ones.
		if (piPrepTel == 2) {
			WMLBrowser.hangUp();
		}

		if (piPrepTel >= 1) {
			prepTel();
		}

		sMCon = WMLBrowser.getVar("vMCon");
		// Connection modes 70, 02 and 01 show REGISTRANDO instead of CONECTANDO, and prepTel does
		// not count screen attempts for them.
		bReg = sMCon.compareTo("70") == 0 || sMCon.compareTo("02") == 0 || sMCon.compareTo("01") == 0;

		// identify WATerminalID
		esn = !com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WATerminalID")) ? WMLBrowser.getVar("WATerminalID") : getSerie();
		// The value written is the configured WATerminalID or, when that is empty, the 8-digit
		// serial from getSerie.
		WMLBrowser.setEnv("WATerminalID", esn); // setenv is used intentionally

		sConnected = "";
		// The SIM checks, the dial and the timing stamps run only when no connection is up; an
		// existing connection is reused as it is.
		if (!WMLBrowser.isConnected()) {        
			// The connecting message is suppressed during QR flows and when WAINIAUTOBS is "1".
			if (piShowMsg == 1 && WMLBrowser.getVar("vStQr") .compareTo("") == 0 && WMLBrowser.getVar("WAINIAUTOBS") .compareTo("1") != 0) {
				showMsg(bReg ? "REGISTRANDO..." : "CONECTANDO...", 0);
			}
			// if GPRS check SIMCARD option
			String sDialBg = WMLBrowser.getVar("vDIALBG");
			// For PWRLS "3", vDIALBG is used once: its earlier value is kept in sDialBg and the
			// variable is cleared. A saved value of "1" skips the SIM checks for this dial.
			if (WMLBrowser.getVar("PWRLS") .compareTo("3") == 0) {
				WMLBrowser.setVar("vDIALBG", "");
			}
			if (WMLBrowser.getVar("PWRLS") .compareTo("3") == 0 && sDialBg.compareTo("1") != 0) {
				sSimId = WMLBrowser.getVar("VNSIMCARDID");
				WMLBrowser.setVar("vDIALBG", "");
				// A SIM id is usable unless it is empty or "invalid". With no VNGAPN, simId sets
				// up the provider parameters; otherwise only an empty WAGPOP is filled in from the
				// serial.
				if (sSimId.compareTo("") != 0 && sSimId.compareTo("invalid") != 0) {
					if (WMLBrowser.getVar("VNGAPN") .compareTo("") == 0) { // check if simcard was sucessfully identified
						simId(sSimId, true);
					} else if (com.renmevik.wmlsjava.String.isEmpty(com.renmevik.wmlsjava.String.trim(WMLBrowser.getVar("WAGPOP")))) { // if GPOP is empty set it based
						// on the serial number
						if (com.renmevik.wmlsjava.String.length(sSimId) >= 6) {
							sID = WMLBrowser.getVarFromVar("PGPID", com.renmevik.wmlsjava.String.subString(sSimId, 4, 2));
						} else {
							sID = "x";
						}
						WMLBrowser.setEnv ("WAGPOP", WMLBrowser.getVarFromVar("PGPNAME", sID));
					}
				} else { // simcard not found
					// When the WATWSC time is at or before now, stored message 148 is shown.
					// Before that time a waiting notice is shown instead.
					if (Lang.parseInt(WMLBrowser.getVar("WATWSC")) <= com.renmevik.wmlsjava.System.datetime2Seconds(com.renmevik.wmlsjava.System.datetime())) {
						sMsg = getMsg(148, "");
					} else { // looking for simcard is usually slow, let's the user know about what's going on
						sMsg = "AGUARDE\nIDENTIFICANDO\nDEL CHIP";
					}
					if (piShowMsg == 1) {
						showMsg(sMsg, 14);
					}
				}
			}
			sVWBINI = com.renmevik.wmlsjava.System.datetime();
			// Mode 60 dials with "p" and all other modes with "i". If there is still no connection
			// afterwards, the script ends on the error page.
			WMLBrowser.dial((sMCon .equals( "60")) ? "p" : "i");
			sConnected = com.renmevik.wmlsjava.System.datetime();
			if (!WMLBrowser.isConnected()) {
				WMLBrowser.go("$PUER");
				Lang.abort("");
			}
		}

		if (WMLBrowser.getVar("ISANDROID") .compareTo("1") != 0 && piShowMsg == 1 && WMLBrowser.getVar("vStQr").compareTo("") == 0) {
			showMsg("PROCESANDO", 0);
		}

		// Timing metrics are kept only for PWRLS 0 and 3. Datetime differences in seconds are
		// stored in milliseconds, so two stamps 3 s apart give 3000.
		if (WMLBrowser.getVar("PWRLS") .equals( "0") || WMLBrowser.getVar("PWRLS") .equals( "3")) {
			if (!com.renmevik.wmlsjava.String.isEmpty(sVWBINI)) {
				WMLBrowser.setEnv("M02", (com.renmevik.wmlsjava.System.datetime2Seconds(WMLBrowser.getVar("VWBMOD"))
								- com.renmevik.wmlsjava.System.datetime2Seconds(sVWBINI)) * 1000);
				addMetrica("M02", "M02");
			}
			if (!com.renmevik.wmlsjava.String.isEmpty(sConnected)) {
				// SDLC measures from VWBUP and stores M04; other protocols measure from VWBPPP and
				// store M03.
				if (WMLBrowser.getVar("VNPROT" ) .equals( "SDLC")) { // SDLC
					WMLBrowser.setEnv ("M04", (com.renmevik.wmlsjava.System.datetime2Seconds(sConnected)
									- com.renmevik.wmlsjava.System.datetime2Seconds(WMLBrowser.getVar("VWBUP")))
									* 1000);
					addMetrica("M04", "M04");
				} else {
					WMLBrowser.setEnv ("M03", (com.renmevik.wmlsjava.System.datetime2Seconds(sConnected)
									- com.renmevik.wmlsjava.System.datetime2Seconds(WMLBrowser.getVar("VWBPPP")))
									* 1000);
					addMetrica("M03", "M03");
				}
			}
		}
		addMetrica("M11", "VWNOAN");
		addMetrica("M12", "VWNOCA");
		addMetrica("M16", "VWNRS");
	}

//-------------------------------------------------------------
	static void prepTel() {
//-------------------------------------------------------------
		// a private functon to set communication parameteres and retries
		String sMCon;
		
		boolean bUsaNoAdm = false;
		// vTenTel counts full rounds of connection attempts, and vTenDisc counts the attempts
		// within the current round.
		int iTenTel= Lang.parseInt(WMLBrowser.getVar("vTenTel")), iTenDisc = Lang.parseInt(WMLBrowser.getVar("vTenDisc")), iNumIntentos; 

		// An empty vNumIntentos marks the first attempt of a transaction, which always starts on
		// host 1.
		if (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("vNumIntentos"))) {//Primera vez
			WMLBrowser.setVar("vNumIntentos", "0");
			WMLBrowser.setVar("vTipoHost", "1");
		}
		iNumIntentos = Lang.parseInt(WMLBrowser.getVar("vNumIntentos"));
		iNumIntentos++;
		WMLBrowser.setVar("vNumIntentos", com.renmevik.wmlsjava.String.toString(iNumIntentos));
		
		// switch to the secondary host once the retries are exhausted
		if (iNumIntentos > 1
			&& iNumIntentos > Lang.parseInt(WMLBrowser.getVar("vMaxTries"))
			&& WMLBrowser.getVar("vTipoHost") .equals("1")) {
			// Example with vMaxTries 2: calls one and two use host 1; the third makes the count 3
			// and moves to host 2 with the count back at 1. Only host 1 switches here, so on host
			// 2 the count keeps rising.
			WMLBrowser.setVar("vNumIntentos", "1");
			WMLBrowser.setVar("vTipoHost", "2");
		} 
		
		// After vMaxTries attempts in a round a new round begins: vTenTel goes up by one and
		// vTenDisc restarts at 0.
		if (iTenDisc > 0 && iTenDisc >= Lang.parseInt(WMLBrowser.getVar("vMaxTries"))) {
			iTenTel++;
			iTenDisc = 0;
			WMLBrowser.setVar("vTenTel", iTenTel);
			WMLBrowser.setVar("vTenDisc", iTenDisc);
			if (bUsaNoAdm) {
				iTenTel = 2;
			}
		}

		if (iTenDisc == 0) {
			// When a round would start with vTenTel at 2 or more, error 2109 is set and the script
			// ends on the error page.
			if (iTenTel >= 2) {
				WMLBrowser.setEnv("VWERRNO", 2109);
				WMLBrowser.go("$PUER");
				Lang.abort("");
			}
			// Connection parameters are rebuilt only at the start of a round, which is also when a
			// host switch made above takes effect.
			setVarsConexao();
			sMCon = WMLBrowser.getVar("vMCon");
			// Any protocol other than SDLC uses the "nac" channel, which sendISO drives with its
			// own socket handling.
			WMLBrowser.setVar("vISOCh", (WMLBrowser.getVar("VNPROT" ) .compareTo( "SDLC") != 0)
							? "nac"
							: "SDLC");
			// These VN values are decoded with URL.unescapeString after the connection settings
			// are loaded; empty ones are skipped.
			unescapeVars("VNUSER,VNPASS,VNPREF,VNMI1,VNAWDT,VNTEL1,VNGAPN");
		} else {
			sMCon = WMLBrowser.getVar("vMCon");
		}   

		// vTenDisc counts this attempt. vTenTela goes up only for modes other than 70, 02 and 01.
		WMLBrowser.setVar("vTenDisc", (iTenDisc + 1));
		if (!sMCon .equals( "70") && !sMCon.equals("02") && !sMCon.equals("01")) {
			WMLBrowser.setVar("vTenTela", (Lang.parseInt(WMLBrowser.getVar("vTenTela")) + 1));
		}
	}

//-------------------------------------------------------------
	static void setVarsConexao() {
//-------------------------------------------------------------
		String sModoConexao;

		// WAModoConexao, when set, overrides the default mode PCONNMODESDEF.
		sModoConexao = com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAModoConexao"))
				? WMLBrowser.getVar("PCONNMODESDEF")
				: WMLBrowser.getVar("WAModoConexao");

		// Each criaNo* method stores a connection string in an env variable and returns that
		// variable's name; setVarsFromEnv then loads it into the VN variables.
		if (sModoConexao .equals( "02")) {
			WMLBrowser.setVarsFromEnv(criaNoEthernet());

		} else if (sModoConexao .equals( "10") ) {
			WMLBrowser.setVarsFromEnv(criaNoSdlc());

		} else if (sModoConexao .equals( "70") ) {
			WMLBrowser.setVarsFromEnv(criaNoGprs());

		} else if (WMLBrowser.getVar("WAUSER") .compareTo("") != 0 && WMLBrowser.getVar("WAPASS") .compareTo("") != 0) {
			// With no known mode but both a user and a password set, SDLC settings are used with
			// those credentials and vMCon 60, which makes dial use "p".
			WMLBrowser.setVarsFromEnv(criaNoSdlc());
			WMLBrowser.setVar("VNUSER", "$(WAUSER)");
			WMLBrowser.setVar("VNPASS", "$(WAPASS)");
			WMLBrowser.setVar("vMCon", "60");   
		}

		WMLBrowser.setVarList("VNDEVT,VNCOND,VNPROT,"
					, "$VNDEVT;$VNCOND;$VNPROT;");
	}

//-------------------------------------------------------------
	static String criaNoEthernet() {
//-------------------------------------------------------------
		String sVarsPosweb = "VNPROT=LAN&VNCOND=RMDM&VNDEVT=0&VNIP=" + WMLBrowser.getVar("VNIP")
				+ "&VNNMSK=" + WMLBrowser.getVar("VNNMSK")
				+ "&VNGWY=" + WMLBrowser.getVar("VNGWY")
				+ "&VNDNS1=" + WMLBrowser.getVar("VNDNS1")
				+ "&VNDNS2=" + WMLBrowser.getVar("VNDNS2");
		// PWRLS is set per link type: 1 for Ethernet, 3 for GPRS and 0 for SDLC. dial records
		// timing only for 0 and 3.
		WMLBrowser.setEnv ("PWRLS", "1");
		WMLBrowser.setEnv ("VWSBAR", "$PWSBARE");
		// Host parameters are set before the string is stored, with the default retry count for
		// mode 02.
		setParamHost("02");
		String sNoEthernet = sVarsPosweb + "&vISOCh=nac&vMCon=02";
		WMLBrowser.setEnv ("WANoAdmEthernet", sNoEthernet);
		return "WANoAdmEthernet";
	}

//-------------------------------------------------------------
	static String criaNoGprs() {
//-------------------------------------------------------------
		String sVarsPosweb = "VNPROT=PPP&VNCOND=RMDM&VNPREF=&VNDNS1=&VNDNS2=&VNDEVT=3&VNGAPN=" + WMLBrowser.getVar("WAApn")
							+ "&VNGPIN=4&VNTEL1=*99***1#&VNMI1=&VNCHAP=&VNUSER=" + WMLBrowser.getVar("WAUsuario")
							+ "&VNPASS=" + WMLBrowser.getVar("WAClaveAcceso");
		WMLBrowser.setEnv ("PWRLS", "3");
		WMLBrowser.setEnv ("VWSBAR", "$PWSBARG");

		// GPRS retries come from WAGprsReintentos, or from the secondary-host variable when host 2
		// is selected.
		setParamHost("70");

		String sNoGprs = sVarsPosweb + "&vISOCh=nac&vMCon=70";
		WMLBrowser.setEnv ("WANoAdmGprs", sNoGprs);
		return "WANoAdmGprs";
	}

//-------------------------------------------------------------
	static String criaNoSdlc() {
//-------------------------------------------------------------
		String sPref
		, sTel;

		// The dial prefix is the marking type (default "T") followed by WAPrefijoTel or, when that
		// is empty, PFREFTEL.
		sPref = com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WATipoMarcacion")) ? "T" : WMLBrowser.getVar("WATipoMarcacion");
		sPref += WMLBrowser.getVar(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAPrefijoTel")) ? "PFREFTEL" : "WAPrefijoTel");

		// Host 1 dials WATelPrimario or PTELPRINC; any other vTipoHost dials the secondary number.
		if (WMLBrowser.getVar("vTipoHost") .compareTo("1") == 0) {
			sTel = WMLBrowser.getVar(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WATelPrimario"))
							? "PTELPRINC"
							: "WATelPrimario");
		} else {
			sTel = WMLBrowser.getVar(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WATelSecundario"))
							? "PTELSECUN"
							: "WATelSecundario");
		}

		String sVarsPosweb = "VNPROT=SDLC&VNCOND=LMDM&VNDEVT=0&VNCONR=1200&VNAWDT=&VNWDT=-1" 
				+ "&VNPREDIAL1=&VNTEL1=" + sTel
				+ "&VNPREF=" + sPref;
		WMLBrowser.setEnv ("PWRLS"  , "0");
		WMLBrowser.setEnv ("VWSBAR"  , "$PWSBARD");

		setParamHost("10");

		String sNoSdlc = sVarsPosweb + "&vISOCh=sdlc&vMCon=10";
		WMLBrowser.setEnv ("WANoAdmDialSDLC", sNoSdlc);
		return "WANoAdmDialSDLC";
	}

//-------------------------------------------------------------
	static void unescapeVars(String psVarList) {
//-------------------------------------------------------------
		String sVarName;
		// The list is comma-separated, for example "VNUSER,VNPASS", and empty variables are left
		// untouched.
		int iNumElements = com.renmevik.wmlsjava.String.elements(psVarList, ",");

		for (int i = 0; i < iNumElements; i++) {
			sVarName = com.renmevik.wmlsjava.String.elementAt(psVarList, i, ",");
			if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar(sVarName))) {
				WMLBrowser.setVar(sVarName, URL.unescapeString(WMLBrowser.getVar(sVarName)));
			}
		}
	}

//-------------------------------------------------------------
	static void setParamHost(String tpConnection) {
//-------------------------------------------------------------
		String sIsoHost, sIsoPort, sTpdu, sNII, sTimeCon, sTimeRes, sMaxTries = "";
		// This is the retry count used when no specific value is configured.
		String sDefaultTries = "2";

		// vTipoHost "1" selects the primary host settings and any other value selects the
		// secondary ones. Each value prefers the WT01 or WA configuration variable and falls back
		// to the P default when that is empty.
		if (WMLBrowser.getVar("vTipoHost") .compareTo("1") == 0) {
			sIsoHost = WMLBrowser.getVar(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WT01HostPrincipal")) ? "PHOSTPRINC" : "WT01HostPrincipal");
			sIsoPort = WMLBrowser.getVar(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WT01PuertoPrincipal")) ? "PPORTPRINC" : "WT01PuertoPrincipal");

			sTpdu = WMLBrowser.getVar(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WT01TPDUPrincipal")) ? "PTPDUPRINC" : "WT01TPDUPrincipal");
			// The NII is the three characters at offset 3 of the TPDU, so "6000120000" gives
			// "012".
			sNII = com.renmevik.wmlsjava.String.subString(sTpdu, 3, 3);
			sTimeCon = com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAIpHostTmoCon")) ? WMLBrowser.getVar("PTMOCONEX") : WMLBrowser.getVar("WAIpHostTmoCon");
			
			sTimeRes = com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WT01TemporizadorRpta")) ? WMLBrowser.getVar("PTMORESHST") : WMLBrowser.getVar("WT01TemporizadorRpta");
			
			// Modes other than 70 and 02 leave sMaxTries empty here; mode 10 sets it below.
			if (tpConnection .compareTo( "70") == 0) {
				sMaxTries = com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAGprsReintentos"))
								? sDefaultTries
								: WMLBrowser.getVar("WAGprsReintentos");
			} else if (tpConnection.compareTo("02") == 0) { // ethernet
				sMaxTries = sDefaultTries;
			}
		} else { // Host secundario
			sIsoHost = WMLBrowser.getVar(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WT01HostSecundario")) ? "PHOSTSECUN" : "WT01HostSecundario");
			sIsoPort = WMLBrowser.getVar(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WT01PuertoSecundario")) ? "PPORTSECUN" : "WT01PuertoSecundario");

			sTpdu = WMLBrowser.getVar(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WT01TPDUSecundario")) ? "PTPDUSECUN" : "WT01TPDUSecundario");
			sNII = com.renmevik.wmlsjava.String.subString(sTpdu, 3, 3);
			sTimeCon = com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAIpHostAltTmoCon")) ? WMLBrowser.getVar("PTMOCONEX") : WMLBrowser.getVar("WAIpHostAltTmoCon");
			
			sTimeRes = com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WATemporizadorRptaAlt")) ? WMLBrowser.getVar("PTMORESHST") : WMLBrowser.getVar("WATemporizadorRptaAlt");
			
			if (tpConnection.compareTo("70") == 0) {
				sMaxTries = com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAGprsReintentosAlt"))
									? sDefaultTries
									: WMLBrowser.getVar("WAGprsReintentosAlt");
			} else if (tpConnection.compareTo("02") == 0) { // ethernet
				sMaxTries = sDefaultTries;
			}
		}

		// SDLC takes its retries and timeouts from dial-specific variables for both hosts,
		// overriding the values chosen above.
		if (tpConnection.compareTo("10") == 0) {
			sMaxTries = !com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAReintentosDial"))
						? WMLBrowser.getVar("WAReintentosDial")
						: sDefaultTries;
			sTimeCon = com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WATmoConexionDial"))
							? WMLBrowser.getVar("PTMOCONEX")
							: WMLBrowser.getVar("WATmoConexionDial");
			sTimeRes = com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WATmoEspDial"))
							? WMLBrowser.getVar("PTMORESHST")
							: WMLBrowser.getVar("WATmoEspDial");
		}

		// Results are written with setEnv so they persist. sendISO reads vIsoHost, vIsoPort and
		// vISOTpdu, and prepTel reads vMaxTries.
		WMLBrowser.setEnv ("WATerminalNII", sNII);
		WMLBrowser.setEnv ("vISOTpdu", sTpdu);
		WMLBrowser.setEnv ("vIsoHost", sIsoHost);
		WMLBrowser.setEnv ("vIsoPort", sIsoPort);
		WMLBrowser.setEnv ("vMaxTries", sMaxTries);
		
		WMLBrowser.setEnv("vIsoHostQR", WMLBrowser.getVar("PHOSTQR"));	
		WMLBrowser.setEnv("vIsoHost2QR", WMLBrowser.getVar("PHOSTQR2"));
		WMLBrowser.setEnv("vIsoPortQR", WMLBrowser.getVar("PPORTQR"));
		// A 4-character timeout keeps only its last two characters, so "0030" becomes "30"; values
		// of other lengths pass through unchanged.
		WMLBrowser.setEnv ("VNCONNTO", com.renmevik.wmlsjava.String.length(sTimeCon) == 4 ? com.renmevik.wmlsjava.String.subString(sTimeCon, 2, 2) : sTimeCon);
		WMLBrowser.setEnv ("VWTRTO"	 , com.renmevik.wmlsjava.String.length(sTimeRes) == 4 ? com.renmevik.wmlsjava.String.subString(sTimeRes, 2, 2) : sTimeRes);
	}

	//-------------------------------------------------------------
	public static void showMsgErrorTrx(boolean isClearReversa) {
		//-------------------------------------------------------------
				String sFlag = "1";
				// Metrics are recorded before any message is shown, and VWNRS is incremented
				// before it is stored.
				addMetrica("M01", "VWFFLA");
				addMetrica("M01", "VWFRAM");
				WMLBrowser.setVar("VWNRS", Lang.parseInt(WMLBrowser.getVar("VWNRS"))+1);
				addMetrica("M16", "VWNRS");
				addMetrica("M17", "VWNRX");
				addMetrica("M18", "VWNTX");
				// Revisar se a transação é reprovada
				String sR39 = WMLBrowser.getVar("r39");
		       
		       // Any r39 other than 00, 09 or 11 gets the decline handling below.
		       if(sR39.compareTo("00") != 0 && sR39.compareTo("09") != 0 && sR39.compareTo("11") != 0){
		    	   WMLBrowser.setVar("vUpdateComercio", sFlag);
		    	   if (isClearReversa) {
		    		   clearReversal();
		    	   }		    	   
		    	   // The decline text comes from r63 (hex-decoded), otherwise from r61 with @
		    	   // turned into line breaks, otherwise from host message 87.
		    	   if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("r63"))) {
		       			String sMsg = ISO.hexToChar(WMLBrowser.getVar("r63"));
						// On Android with an external caller (EXT set), a message containing TERM
						// ends the external operation and reports EXTRES=01 with the message and
						// the response code.
						if ((WMLBrowser.getVar("ISANDROID").compareTo("1") == 0 && WMLBrowser.getVar("EXT") .compareTo("") != 0
								&& com.renmevik.wmlsjava.String.find(sMsg, "TERM") != -1)) {
			       	            WMLBrowser.setEnv ("EXT", "");
			       	            WMLBrowser.setVar("EXTOP", "");
			       	            WMLBrowser.setEnv("EXTRESPONSE", "EXTRES=01&MRH=" + sMsg + "&CRT=" + WMLBrowser.getVar("r39"));
			       	        }
						// Setting vError makes showMsg redirect to the reprobada card instead of
						// showing a dialog.
						if ((WMLBrowser.getVar("ISANDROID").compareTo("1") == 0)) {
							WMLBrowser.setVar("vError", sFlag);
						}
		       			
		       			showMsg(sMsg, 14);
		       		} else {
		       			if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("r61"))){
		       				showMsg(com.renmevik.wmlsjava.String.replace(ISO.hexToChar(WMLBrowser.getVar("r61")), "@", "\n"), 14);
		       			} else {		       			
		       				showMsgHost("87", 14);
		       			}
		       		}
		       }
				
				// Every decline message above uses status 14 or the Android redirect, and both end
				// the script. So DENEGADA AAC is shown only when r39 was 00, 09 or 11.
				if( WMLBrowser.getVar("vCardType").compareTo("C") == 0 && WMLBrowser.getVar("vFinishChipStatus").compareTo(sFlag) == 0 ){			
					 showMsg("DENEGADA AAC", 14);
		       }
		}
//-------------------------------------------------------------
	public static void clearReversal() {
//-------------------------------------------------------------
		// remove reversal
		if (!isvalid(RecordStore.deleteStore("rsRev"))) {
			// A failed delete shows stored message 11 with status 14, which returns to idle and
			// ends the script, so the variables below stay set.
			showMsgDb(11, "", 14);
		}
		// Clears the reversal ID and disables alarm 4, the alarm sendISO arms for automatic
		// reversal.
		WMLBrowser.setEnv ("WAReversalID", "");
		WMLBrowser.setEnv ("VWALURL4", "");
		WMLBrowser.setEnv ("VWENAL4", "0");
	}

//-------------------------------------------------------------
	public static boolean temLote(String psTipo, String sQR) {
//-------------------------------------------------------------
		// internal use
		// find the existance an important transaction
		int iRsTrx, iRecId;
		String vComercio, vTipoTrx;
		boolean b = false, sCondicaoLt=true;
		String sBin; 
		String sComercio = WMLBrowser.getVar("WAComercio");

		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] ------> psTipo =[" + psTipo + "]");
		Console.printLn("hasLote WAComercio=" + sComercio + " INI");
		
		// The store is opened without create, so a missing rsTrx store means no batch.
		iRsTrx = RecordStore.openStore("rsTrx", false);
		if (isvalid(iRsTrx)) {
			Console.printLn("hasLote iRsTrx OK");
			// Walks the records in id order until getNextRecordId returns an invalid or
			// non-positive id, stopping at the first match.
			for (iRecId = RecordStore.getNextRecordId(iRsTrx, 0)
							; isvalid(iRecId) && iRecId > 0
							; iRecId = RecordStore.getNextRecordId(iRsTrx, iRecId)) {
				String sRecord = RecordStore.getRecord(iRsTrx, iRecId);
				Console.printLn("hasLote iRecId OK");
				
				sBin = WMLBrowser.getVarFromStr(sRecord, "vBin");
				
				sCondicaoLt = true;
				
				// With sQR "0", type "4" matches records whose BIN passes binIsVisa and that were
				// not captured by QR. Type "O" matches every other BIN plus QR-captured records
				// whose BIN passes, so "4" and "O" together cover every record. Any other sQR
				// matches only QR-captured records that pass. Each binIsVisa call overwrites
				// vMarca.
				if (sQR .compareTo("0") == 0) {
					if ((psTipo .compareTo("4") == 0 && binIsVisa(sBin)
							&& WMLBrowser.getVarFromStr(sRecord,"vModoCapt") .compareTo("QR") != 0
							)
								|| (psTipo .compareTo("O") == 0 && !binIsVisa(sBin))
							|| (psTipo .compareTo("O") == 0 && binIsVisa(sBin) 
								&& WMLBrowser.getVarFromStr(sRecord,"vModoCapt") .equals("QR"))) {
						sCondicaoLt = true;
					} else {
						sCondicaoLt = false;
					}
				} else {
					if (binIsVisa(sBin)
							&& WMLBrowser.getVarFromStr(sRecord,"vModoCapt") .equals("QR")) {
						sCondicaoLt = true;
					} else {
						sCondicaoLt = false;
					}
				}
				
				if (sCondicaoLt) {
					vComercio = WMLBrowser.getVarFromStr(sRecord, "WAComercio");
					vTipoTrx = WMLBrowser.getVarFromStr(sRecord, "vTipoTrx");
					// When vCheckTrxNoContable is "1", records of types 15 and 16 do not count as
					// a batch.
					if (WMLBrowser.getVar("vCheckTrxNoContable").compareTo("1") == 0) {
						Console.printLn("hasLote vCheckTrxNoContable TRUE");
						Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] -----> Segundo if=[]");
						if (vComercio .equals( sComercio) && vTipoTrx .compareTo("15") != 0 && vTipoTrx .compareTo("16") != 0) {
							Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] achou transacao=[]");
							Console.printLn("hasLote OK");
							b = true;
							break;
						}
					} else {
						if (vComercio .equals( sComercio)) {
							Console.printLn("hasLote vCheckTrxNoContable FALSE");
							Console.printLn("hasLote OK");
							Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] achou transacao normal ou pre/conf=[]");
							b = true;
							break;
						}
					}
				}
			}
			// The store is closed only when it was opened; the early break still reaches this
			// line.
			RecordStore.closeStore(iRsTrx);
		}
		Console.printLn("hasLote WAComercio=" + sComercio + " FIM");
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] resultado hasLote=[" + com.renmevik.wmlsjava.String.toString(b) + "]");

		return b;
	}

//-------------------------------------------------------------
	public static boolean hasLote() {
//-------------------------------------------------------------
	// internal use
	// find the existance an important transaction
		return temLote("4", "0") || temLote("O", "0");
	}


	//-------------------------------------------------------------
    public static boolean hasLoteGlobal() {
	//-------------------------------------------------------------
    	boolean bResult = false;
    	String sComercio; 

        String sComercioAnt = WMLBrowser.getVar("WAComercio");
        String vCheckTrxNoContable = WMLBrowser.getVar("vCheckTrxNoContable");
        int iRsComercio = RecordStore.openStore("rsComercio", false);
        // Commerces are visited in order of the first ;-separated key, through findFirstRecord and
        // findNextRecord.
        RecordStore.setOrderKey(iRsComercio, 0, ";");
        for (int iRecId = RecordStore.findFirstRecord(iRsComercio); 
        		isvalid(iRecId) && iRecId > 0;
        		iRecId = RecordStore.findNextRecord(iRsComercio)) {
        	Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] iRecId do hasLoteGlobal=[" + com.renmevik.wmlsjava.String.toString(iRecId) + "]");
        	sComercio = WMLBrowser.getVarFromStr(RecordStore.getRecord(iRsComercio, iRecId), "WAComercio");
        	
        	WMLBrowser.setVar("WAComercio", sComercio);
			// Setting the check flag to 0 makes temLote count types 15 and 16 as well.
			WMLBrowser.setVar("vCheckTrxNoContable", 0);
			// On a hit, WAComercio is left at the commerce that has a batch, and only the check
			// flag is restored.
			if (temLote("4", "0") || temLote("O", "0")) {
				WMLBrowser.setVar("vCheckTrxNoContable", vCheckTrxNoContable);		
				bResult = true;
				break; // As soon as we've found one transaction, stops.
			}
		}
        RecordStore.closeStore(iRsComercio);
        // Without a hit, both saved values are restored.
        if (!bResult) {
        	WMLBrowser.setVar("WAComercio", sComercioAnt);
        	WMLBrowser.setVar("vCheckTrxNoContable", vCheckTrxNoContable);
        }
        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] fim do hasLoteGlobal=[" + com.renmevik.wmlsjava.String.toString(bResult) + "]");
        return bResult;
	}

//-------------------------------------------------------------
	static String formatSubField(String fieldNum, String pSubfieldNum
			, String pSubFieldValue, boolean clearField) {
//-------------------------------------------------------------
		// a private function to format DE subfields
		String fieldReturn;
		// The subfield number sets the fixed width the value is space-padded to; numbers not
		// listed keep the value as it is.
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
			if (com.renmevik.wmlsjava.String.isEmpty(pSubFieldValue)) {
				// Subfield 23 ignores any given value and always sends WASERLNO, which is filled
				// from getSerie first when the given value is empty.
				WMLBrowser.setEnv("WASERLNO", getSerie());
			}
			fieldReturn = com.renmevik.wmlsjava.String.padRight(WMLBrowser.getVar("WASERLNO"), " ", 24);
		} else if (fNum == 25) {
			fieldReturn = com.renmevik.wmlsjava.String.padRight(pSubFieldValue, " ", 1);
		} else if (fNum == 26) {
			// Subfield 26 is the MM and CCCC values followed by the given value, with no padding.
			fieldReturn = WMLBrowser.getVar("MM") + WMLBrowser.getVar("CCCC") + pSubFieldValue;
		} else {
			fieldReturn = pSubFieldValue;
		}

		// The value is hex-encoded, then prefixed by the hex of the two-digit subfield id, then by
		// a four-digit decimal byte count. For subfield 25 with "A": "41" plus 4 id characters is
		// 6 hex characters, so the prefix is "0003".
		fieldReturn = ISO.charToHex(fieldReturn);

		fieldReturn 
		= ISO.charToHex(com.renmevik.wmlsjava.String.padLeft(pSubfieldNum, "0", 2)) 
		+ fieldReturn;

		fieldReturn 
		= com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.length(fieldReturn) / 2, "0", 4) 
		+ fieldReturn;

		// Unless clearField is set, the new subfield is appended to the existing f<fieldNum>, so
		// repeated calls build the field one subfield at a time.
		if (!clearField) {
			fieldReturn = WMLBrowser.getVar("f" + fieldNum) + fieldReturn;
		}

		WMLBrowser.setVar("f" + fieldNum, fieldReturn);

		return fieldReturn;
	}

//-------------------------------------------------------------
	static void addMetrica(String psMetrica, String psEstatistica) {
//-------------------------------------------------------------
		// a private fucntion to compute metrics
		int iRS = RecordStore.openStore("rsMetricas", true);
		// Each call appends one "metric;value" record, for example "M08;" followed by VWNITX, then
		// clears the statistic so the next record starts empty.
		if (isvalid(iRS)) {
			RecordStore.addRecord(iRS, psMetrica + ";" + WMLBrowser.getVar(psEstatistica));
			WMLBrowser.setEnv (psEstatistica, "");
			RecordStore.closeStore(iRS);
		}
	}

//-------------------------------------------------------------
	static void showMsg(String psMsg, int piStatus) {
//-------------------------------------------------------------
		// a private function to show a message to the user
		Dialogs.setAlignment("center");
		// piStatus is a bit mask tested with bit, which is true only when every bit of the mask is
		// set. 0x10 left-aligns, 0x01 saves vLastMsg, 0x02 beeps, 0x08 waits and 0x04 returns to
		// idle. Status 14 is 0x08 + 0x04 + 0x02, so it beeps, waits and ends on idle.
		if (bit(0x0010, piStatus)) {
			Dialogs.setAlignment("left");
		}

		if (bit(0x0001, piStatus)) {
			// store last message
			WMLBrowser.setVar("vLastMsg", psMsg);
		}        
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] SHOW MSG=[" + psMsg + "]");
		
		// On Android with vError "1", the message goes to vMensajeError and the reprobada card
		// instead of a dialog. vError is reset and the script ends, so no other status bit
		// applies.
		if ((WMLBrowser.getVar("ISANDROID").compareTo("1") == 0 && WMLBrowser.getVar("vError").compareTo("1") == 0)) {
        	WMLBrowser.setVar("vMensajeError", psMsg);
        	WMLBrowser.setVar("vError", "0");
            WMLBrowser.go("$(P)Tx.wml#reprobada");
            Lang.abort("");
		} else {
		
			// While vCierreObserver is 1 or more the dialog is not shown, but the beep, wait and
			// idle bits still act.
			if (Lang.parseInt(WMLBrowser.getVar("vCierreObserver")) < 1){
				Dialogs.show("\n" + psMsg);
			}
		}
		if (bit(0x0002, piStatus)) {
			// bips
			WMLBrowser.beep("long", 1);
		}

		// wait(0, 0) waits for the default delay PTMR.
		if (bit(0x0008, piStatus)) {
			// wait
			wait(0, 0);
		}

		// Idle is checked last, so the beep and the wait happen first.
		if (bit(0x0004, piStatus)) {
			// back to idle
			WMLBrowser.go("$(PUIDLE)");
			Lang.abort("");
		}
	}

//-------------------------------------------------------------
	static void showMsgDb(int piMsgId, String psReplace, int piStatus) {
//-------------------------------------------------------------
		showMsg(getMsg(piMsgId, psReplace), piStatus);
	}

//-------------------------------------------------------------
	static String getMsg(int piMsgId, String psReplace) {
//-------------------------------------------------------------
		// a private function to retrieve a message associated with an errno 
		String  sView, sMsg;

		// Negative ids return the replacement text itself.
		if (piMsgId < 0) {
			return psReplace;
		}

		// The id splits into a view and a two-digit key, so 184 reads view "1" with key "84" in
		// the func store. The message is the third ;-separated element of that record.
		sView = com.renmevik.wmlsjava.String.toString(piMsgId / 100);

		sMsg = com.renmevik.wmlsjava.String.elementAt(findFuncRecord(sView, "", piMsgId % 100, 2), 2, ";");

		// XX in the text is replaced by psReplace when one is given.
		if (psReplace .compareTo("") != 0) {
			sMsg = com.renmevik.wmlsjava.String.replace(sMsg, "XX", psReplace);
		}

		// A missing message falls back to "PROCESANDO..".
		if (sMsg .equals(""))    {
			sMsg = "PROCESANDO..";
		}

		// Stored messages use a literal backslash-n, which is turned into a real line break here.
		return com.renmevik.wmlsjava.String.replace(sMsg, "\\n", "\n");
	}

//-------------------------------------------------------------
	static String findRecord(String psDbName, String psView, String psKey, 
				int piKeyPos, boolean pbOrdered) {
//-------------------------------------------------------------
		// internal use
		int iRs, iId;
		String sRec = "";

		iRs = RecordStore.openStore(psDbName, false);
		if (isvalid(iRs)) {
			// Returns "" when the store cannot be opened, when setView does not return a positive
			// value, or when the key is not found. The store is closed whenever it was opened.
			if (RecordStore.setView(iRs, psView, 0, ";") > 0) {
				iId = RecordStore.findRecord(iRs, psKey, piKeyPos
											, ";", pbOrdered);
				if (isvalid(iId)) {
					sRec = RecordStore.getRecord(iRs, iId);
				}
			}
			RecordStore.closeStore(iRs);
		}

		return sRec;
	}

//-------------------------------------------------------------
	static String findFuncRecord(String psView, String psKeyPrefix
								, int piKey, int piViewSize) {
//-------------------------------------------------------------
		// internal use
		return findRecord("func", psView
						, psKeyPrefix 
						+ com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(piKey)
						, "0", piViewSize)
			, 1, true);
	}

//-------------------------------------------------------------
	public static void showMsgHost(String psErrorCode, int piStatus) {
//-------------------------------------------------------------
		showMsg(getHostErrorMsg(psErrorCode), piStatus);
	}

//-------------------------------------------------------------
	public static String getHostErrorMsg(String psErrorCode) {
//-------------------------------------------------------------
		return com.renmevik.wmlsjava.String.elementAt(
				findFuncRecord("H", ""
							, Lang.parseInt(psErrorCode)
							, 2)
				, 2, ";");
	}

//-------------------------------------------------------------
	static void wait(int piBeginTicks, int piDelay) {
//-------------------------------------------------------------
		// internal use
		// a private function to make the application wait
		int lastTimer = (piBeginTicks > 0 ? piBeginTicks : com.renmevik.wmlsjava.System.currentTicks())
				+ 50 * (piDelay <= 0 ? Lang.parseInt(WMLBrowser.getVar("PTMR")) : piDelay);
		// Busy loop on the tick counter at 50 ticks per delay unit, so wait(0, 90) lasts 4500
		// ticks. A positive piBeginTicks measures from that moment instead of from now.
		while (lastTimer > com.renmevik.wmlsjava.System.currentTicks()) {
		}
	}

//-------------------------------------------------------------
	public static String getNext(String nome, int vPadLeft) {
//-------------------------------------------------------------
		int num;
		String str;
		// n is all 9s at the given width, the largest value that fits.
		String n = com.renmevik.wmlsjava.String.padLeft("", "9", vPadLeft);

		num = Lang.parseInt(WMLBrowser.getVar(nome));
		// The counter wraps past the maximum: with width 6, "999999" becomes 1 and is saved as
		// "000001".
		num = num==Lang.parseInt(n) ? 1: num+1;

		str = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(num), "0", vPadLeft);
		WMLBrowser.setEnv(nome, str);
		// Changing the counter also sets vUpdateComercio, as other counter changes in this class
		// do.
		WMLBrowser.setVar("vUpdateComercio", "1");
		return str;
	}

//-------------------------------------------------------------
	public static String getTicket() {
//-------------------------------------------------------------
		int num;
		String str;

		num = Lang.parseInt(WMLBrowser.getVar("WAReferencia"));
		// The counter is not advanced: values below 1 become 1, and the rest are only reformatted
		// to four digits, so 7 gives "0007".
		num = (num>=1?num: 1);

		str = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(num), "0", 4);
		WMLBrowser.setEnv("WAReferencia", str);
		return str;
	}

//-------------------------------------------------------------
	public static String getLote() {
//-------------------------------------------------------------
		int num;
		String str;

		num = Lang.parseInt(WMLBrowser.getVar("WALote"));

		// WALote is only reformatted to three digits, so 5 gives "005".
		str = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(num), "0", 3);
		WMLBrowser.setEnv("WALote", str);
		return str;
	}

//-------------------------------------------------------------
	public static String getSerie() {
//-------------------------------------------------------------
		String str = WMLBrowser.getVar("SERLNO"), loiter_char;
		int num = com.renmevik.wmlsjava.String.length(str);

		String ret = "";
		// Keeps only the digits of SERLNO and returns the last 8, so "AB123456789" gives
		// "23456789".
		for (int index = 0; index < num; ++index) {
			loiter_char = com.renmevik.wmlsjava.String.charAt(str, index);
			if (com.renmevik.wmlsjava.String.isNumeric(loiter_char)) {
				ret += com.renmevik.wmlsjava.String.charAt(str, index);
			}
		}

		str = ret;
		return com.renmevik.wmlsjava.String.subString(str, com.renmevik.wmlsjava.String.length(str) - 8, 8);
	}

//-------------------------------------------------------------
	static String identificaValActivo(String sRid){
//-------------------------------------------------------------
		// returns the bits of the AID configuration byte, most significant first
		String sByte0, sByte1, sByte2, sByte3, sByte4, sByte5, sByte6, sByte7;
		String sRespuesta;
		int iByte;
		
		// The RID's entry in WAIDProdAID is read as a hex value.
		sRespuesta = WMLBrowser.getVarFromStr(WMLBrowser.getVar("WAIDProdAID"), sRid);
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>> AID CONFIG=[" + sRespuesta + "]");
				
		iByte = ISO.hexToInt(sRespuesta, true)	;
		// Element k of the returned list is bit 0x80 >> k, so hex "A5" gives "1;0;1;0;0;1;0;1".
		sByte0 = ((iByte & 0x01) == 0x01) ? "1" : "0";
		sByte1 = ((iByte & 0x02) == 0x02) ? "1" : "0";
		sByte2 = ((iByte & 0x04) == 0x04) ? "1" : "0";
		sByte3 = ((iByte & 0x08) == 0x08) ? "1" : "0";
		sByte4 = ((iByte & 0x10) == 0x10) ? "1" : "0";
		sByte5 = ((iByte & 0x20) == 0x20) ? "1" : "0";
		sByte6 = ((iByte & 0x40) == 0x40) ? "1" : "0";
		sByte7 = ((iByte & 0x80) == 0x80) ? "1" : "0";
		
		sRespuesta = sByte7 + ";" + sByte6 + ";" + sByte5 + ";" + sByte4 + ";" + sByte3 + 
				";" + sByte2 + ";" + sByte1 + ";" + sByte0;
		
	    Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>> identificaValActivo RET=[" + sRespuesta + "]");
		return sRespuesta;
	}
	
//-------------------------------------------------------------    
	public static String identificaBin(String psBinTran) {
//-------------------------------------------------------------       
		String sMarca, sRid;
		String sBinTran;
		
		// Only the first 6 digits are classified. They are compared as strings, which follows
		// numeric order for digit strings of equal length.
		sBinTran = com.renmevik.wmlsjava.String.subString(psBinTran, 0, 6);
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] bin tx=[" + sBinTran + "]");
	
		// Branches are tested in order, so a BIN in overlapping ranges goes to the first branch
		// that lists it. "601120" matches the third branch before the fourth's 560000 to 623999,
		// and "650000" matches the third before 625000 to 699999.
		if((sBinTran.compareTo("400000") >= 0 && sBinTran.compareTo("499999") <= 0)){
			sMarca = "VISA";
			sRid = "A000000003";
		}else if((sBinTran.compareTo("222100") >= 0 && sBinTran.compareTo("272099") <= 0) || 
			(sBinTran.compareTo("510000") >= 0 && sBinTran.compareTo("559999") <= 0)){
			sMarca = "MASTERCARD";
			sRid = "A000000004";
		}else if((sBinTran.compareTo("300000") >= 0 && sBinTran.compareTo("305999") <= 0)  || 
			(sBinTran.compareTo("309000") >= 0 && sBinTran.compareTo("309999") <= 0) || 
			(sBinTran.compareTo("360000") >= 0 && sBinTran.compareTo("369999") <= 0) ||
			(sBinTran.compareTo("380000") >= 0 && sBinTran.compareTo("396999") <= 0) || 
			(sBinTran.compareTo("601100") >= 0 && sBinTran.compareTo("601109") <= 0) || 
			(sBinTran.compareTo("601120") >= 0 && sBinTran.compareTo("601149") <= 0) || 
			(sBinTran.compareTo("601174") == 0) || 
			(sBinTran.compareTo("601177") >= 0 && sBinTran.compareTo("601179") <= 0) ||	
			(sBinTran.compareTo("601186") >= 0 && sBinTran.compareTo("601199") <= 0) ||  
			(sBinTran.compareTo("644000") >= 0 && sBinTran.compareTo("659999") <= 0)){
			sMarca = "DINERS";
			sRid = "A000000152";
		}else if((sBinTran.compareTo("500000") >= 0 && sBinTran.compareTo("509999") <= 0) ||
			(sBinTran.compareTo("560000") >= 0 && sBinTran.compareTo("623999") <= 0) ||
			(sBinTran.compareTo("625000") >= 0 && sBinTran.compareTo("699999") <= 0)){
			sMarca = "MAESTRO";
			sRid = "A000000004";
		}else if((sBinTran.compareTo("306000") >= 0 && sBinTran.compareTo("308999") <= 0) ||
			(sBinTran.compareTo("310000") >= 0 && sBinTran.compareTo("352799") <= 0) ||
			(sBinTran.compareTo("359000") >= 0 && sBinTran.compareTo("359999") <= 0) ||
			(sBinTran.compareTo("370000") >= 0 && sBinTran.compareTo("379999") <= 0)){
			sMarca = "AMEX";
			sRid = "A000000025";
		}else if(sBinTran.compareTo("352800") >= 0 && sBinTran.compareTo("358999") <= 0){
			sMarca = "JCB";
			sRid = "A000000065";
		}else if((sBinTran.compareTo("624000") >= 0 && sBinTran.compareTo("624999") <= 0)){
			sMarca = "UNIONPAY";
			sRid = "A000000333";
		}else{
			// Any BIN outside every range gets the fallback label and RID.
			sMarca = "OTRAS";
			sRid = "A000000611";
		}
		
		// vMarca is overwritten on every call, including calls made through binIsVisa and
		// actionIsEnabledForBrand.
		WMLBrowser.setVar("vMarca", sMarca);
		
		// The result is the RID's bit list from identificaValActivo, not the brand label.
		return identificaValActivo(sRid);
	}

	//-------------------------------------------------------------
	 static boolean  binIsVisa(String psBin){
	//-------------------------------------------------------------
					// internal use
	        boolean bBinIsVisa = actionIsEnabledForBrand(psBin,0);
	        // Column 0 is the top bit (0x80) of the RID's configuration byte.
	        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] Bin is Visa?=["+ com.renmevik.wmlsjava.String.toString(bBinIsVisa)+"]");
	        
	        return bBinIsVisa;
	 }

	 //-------------------------------------------------------------
	static boolean  PagoRapidoIsEnabledForBrand(String psAidPan, boolean pbPrChip){
	//-------------------------------------------------------------
	        boolean bIsEnable ;
	        String sEntry;
	        String sIsActionEnabled;
	        
	        // With pbPrChip the argument goes straight to identificaValActivo as a RID; otherwise
	        // it is classified as a card number by identificaBin.
	        sEntry = pbPrChip?identificaValActivo(psAidPan):identificaBin(psAidPan);
	        
	        // Element 2 is bit 0x20 of the configuration byte.
	        sIsActionEnabled  = com.renmevik.wmlsjava.String.elementAt(sEntry, 2,  ";");
	        
	        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] Pago Rapido est\u00e1 habilitado?=["+ sIsActionEnabled+"]");
	        
	        bIsEnable = (sIsActionEnabled.compareTo("1")==0)?true:false;

	        return bIsEnable;
	}

	//-------------------------------------------------------------
	static boolean isEnabledForBrand(String psCardNumber, int iOp, String sAction){
	//-------------------------------------------------------------
	        boolean bIsEnable = actionIsEnabledForBrand(psCardNumber, iOp);
			// sAction is used only in the log line.
			Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] " + sAction + " est\u00e1 habilitado?=["+ com.renmevik.wmlsjava.String.toString(bIsEnable)+"]");
			
	        return  bIsEnable;
	}

	//-------------------------------------------------------------
	 static boolean actionIsEnabledForBrand(String psCardBin, int piActionColumn){
	//-------------------------------------------------------------
					// internal use			
	        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] actionIsEnabledForBrand called, with psCardNumber;piActionColumn : =["+ psCardBin+";" + com.renmevik.wmlsjava.String.toString(piActionColumn)+"]");
	       
	        // True only when the element at piActionColumn is "1".
	        return (com.renmevik.wmlsjava.String.elementAt(identificaBin(psCardBin), piActionColumn, ";").compareTo("1")==0)?true:false;
	 }

	 //-------------------------------------------------------------
	static String getMoneda(boolean pbIsSymbol) {
	//-------------------------------------------------------------
		// a private function to determine currency
		String result;

		// 0 = moneda nacional, otherwise moneda extranjera
		if (WMLBrowser.getVar("WATipoMonedaSelec") .compareTo("0") == 0) {
			// WATipoMonedaSelec is set by setParamGenerales; pbIsSymbol picks the symbol instead
			// of the code.
			result = WMLBrowser.getVar(pbIsSymbol ? "WASimMoneda" : "WACodMoneda");
		} else {
			result = WMLBrowser.getVar(pbIsSymbol ? "WASimMonedaEx" : "WACodMonedaEx");
		}

		return result;
	}
	
	//-------------------------------------------------------------
	public static String getCurrencySymbol(String sCurrencyId) {
	//-------------------------------------------------------------
		String sCurrencyList
				= "ARS=0032;BOV=0984;BRL=0986;CNY=0156;CAD=0124;"
				+ "CLP=0152;COP=0170;COU=0970;CRC=0188;CUC=0931;CUP=0192;ECS=0895;EUR=0978;GBP=0826;JPY=0392;"
				+ "MXN=0484;PAB=0590;PEN=0604;PYG=0600;UYU=0858;VES=0928;USD=0840;";

		// The id is left-padded to four digits before comparing, so "604" matches the entry
		// "PEN=0604" and returns "PEN". An unknown id returns "-1".
		for (int i = 0; i < com.renmevik.wmlsjava.String.elements(sCurrencyList, ";"); i++) {
			String sElement = com.renmevik.wmlsjava.String.elementAt(sCurrencyList, i, ";");

			// Empty elements, such as the one after the final ;, are skipped.
			if (!com.renmevik.wmlsjava.String.isEmpty(sElement)
					&& com.renmevik.wmlsjava.String.elementAt(sElement, 1, "=") .compareTo(com.renmevik.wmlsjava.String.padLeft(sCurrencyId, "0", 4)) == 0) {
				return com.renmevik.wmlsjava.String.elementAt(sElement, 0, "=");
			}
		}

		return "-1";
	}
			
//-------------------------------------------------------------
	static void setEnvsFromEnv(String psEnv, String psElementSeparator, String psValueSeparator) {
//-------------------------------------------------------------
		String sElement;
		String sVarName;
		String sVarValue;

		// With separators "&" and "+", the string "A+1&B+2" sets env A to 1 and env B to 2.
		for (int iPos = 0; iPos < com.renmevik.wmlsjava.String.elements(psEnv, psElementSeparator); iPos++) {
			sElement = com.renmevik.wmlsjava.String.elementAt(psEnv, iPos, psElementSeparator);
			sVarName = com.renmevik.wmlsjava.String.elementAt(sElement, 0, psValueSeparator);
			sVarValue = com.renmevik.wmlsjava.String.elementAt(sElement, 1, psValueSeparator);

			WMLBrowser.setEnv(sVarName, sVarValue);
		}
	}

//-------------------------------------------------------------------
		public static void setParamGenMultiCom(String sComercio){
//-------------------------------------------------------------------
			String sIdComDb = WMLBrowser.getVarFromEnv("WACOMMID", sComercio);

			// The commerce's id is looked up in WACOMMID. When an id is found, the stored
			// WACOMVARS<id> settings are loaded, and then setParamGenerales derives the flags from
			// them.
			if (!com.renmevik.wmlsjava.String.isEmpty(sIdComDb) && isvalid(sIdComDb)) {
        		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] [LTMULTI] sIdComDb =[" + sIdComDb + "]");
        	
				Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>>ID COMERCIO - sComercio=[" + sIdComDb + " - " + sComercio + "]");
				Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] [LT] LT WACOMVARS" + sIdComDb + "=[" + WMLBrowser.getVar("WACOMVARS" + sIdComDb) + "]");
		
				WMLBrowser.setVarsFromEnv("WACOMVARS" + sIdComDb);
				setParamGenerales();
			}
	
		}
		
//-------------------------------------------------------------
	public static void setParamGenerales() {
//-------------------------------------------------------------
		// a private function to configure additional parameters
		int iValue;
		String sValue, sCodMoneda, sCodMonedaEx, sSimMoneda, sSimMonedaEx;

		// WAComercio is taken from WT01CodComercio, so this must run after the commerce's settings
		// are loaded.
		WMLBrowser.setEnv("WAComercio", WMLBrowser.getVar("WT01CodComercio"));
		String sCommerce = WMLBrowser.getVar("WAComercio");
		String sIdComDB = WMLBrowser.getVarFromEnv("WACOMMID", sCommerce);

		//si no se tiene un WAFuncExtras terminal tiene que funcionar aca:
		if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAFuncExtras"+sIdComDB))) {
			// A WAFuncExtras<id> string in name+value&name+value form sets the flags directly, and
			// the bit decoding below is skipped.
			setEnvsFromEnv(WMLBrowser.getVar("WAFuncExtras"+sIdComDB), "&", "+");
		}
		else {
			// Each flag is "1" or "0" from a single bit tested with getBit. For example,
			// WT01OpcionesTerminal 18 (0x12) sets WAIsClaveCierre and WAIsMultimoneda to "1".
			iValue = Lang.parseInt(WMLBrowser.getVar("WT01FuncionesExtras"));
			WMLBrowser.setEnv ("WAIsFuncVentaCuota", getBit(0x02, iValue));
			WMLBrowser.setEnv ("WAIsFuncPosServic", getBit(0x04, iValue));
			WMLBrowser.setEnv ("WAIsFuncCashBack", getBit(0x08, iValue));
			WMLBrowser.setEnv ("WAIsPosEmerg", getBit(0x10, iValue));
			WMLBrowser.setEnv ("WAIsPreAutoriz", getBit(0x20, iValue));

			iValue = Lang.parseInt(WMLBrowser.getVar("WT01OpcionesTerminal"));
			WMLBrowser.setEnv ("WAIsClaveAnulacion", getBit(0x01, iValue));
			WMLBrowser.setEnv ("WAIsClaveCierre", getBit(0x02, iValue));
			WMLBrowser.setEnv ("WAIsClaveTecleo", getBit(0x04, iValue));
			WMLBrowser.setEnv ("WAIsCuotasComp", getBit(0x08, iValue));
			WMLBrowser.setEnv ("WAIsMultimoneda", getBit(0x10, iValue));
			WMLBrowser.setEnv ("WAIsImpTrack1", getBit(0x20, iValue));
			WMLBrowser.setEnv ("WAIs4UltimosDig", getBit(0x40, iValue));
			WMLBrowser.setEnv ("WAIsEnmascPan", getBit(0x80, iValue));

			iValue = Lang.parseInt(WMLBrowser.getVar("WT01OpcionesTerminal1"));
			WMLBrowser.setEnv ("WAIsCuotasDif", getBit(0x01, iValue));
			WMLBrowser.setEnv ("WAIsPropinaOn", getBit(0x02, iValue));
			WMLBrowser.setEnv ("WAIsIngMozo", getBit(0x04, iValue));
		} 

		// One supervisor key serves as the manual-entry key, the close key and the void key.
		sValue = WMLBrowser.getVar("WT01ClaveSupervisor");
		WMLBrowser.setEnv ("WAClaveIngMan", sValue);
		WMLBrowser.setEnv ("WAClaveCierre", sValue);
		WMLBrowser.setEnv ("WAClaveAnulac", sValue);
		
		sCodMoneda = WMLBrowser.getVar("PMCURR");
		sSimMoneda = WMLBrowser.getVar("PMSCURR");
        // The foreign currency code prefers WT01CodMoneda. Its symbol comes from
        // getCurrencySymbol, which gives "-1" for an unknown code.
        sCodMonedaEx = com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WT01CodMoneda")) ? WMLBrowser.getVar("PMCURREX") : WMLBrowser.getVar("WT01CodMoneda");
        sSimMonedaEx = getCurrencySymbol(sCodMonedaEx);

   		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] [CURRENCY] sCodMoneda=[" + sCodMoneda + "]");
   		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] [CURRENCY] sSimMoneda=[" + sSimMoneda + "]");
		
		WMLBrowser.setEnv("WACodMoneda", sCodMoneda);
		WMLBrowser.setEnv("WASimMoneda", sSimMoneda);
        WMLBrowser.setEnv("WACodMonedaEx", sCodMonedaEx);
        WMLBrowser.setEnv("WASimMonedaEx", sSimMonedaEx);
		
		// Code 604 gives selection "0", which getMoneda maps to WACodMoneda; any other code gives
		// "1" and the foreign values.
		WMLBrowser.setEnv("WATipoMonedaSelec", WMLBrowser.getVar("WT01CodMoneda").compareTo("604") == 0 ? "0" : "1");

		// set fast payment parameters
		sValue = WMLBrowser.getVar("WT01PerfilPagoRapido");
		// WAPAGORAPIDO "1" or "2" replaces the configured profile with a fixed 22-character one.
		if (WMLBrowser.getVar("WAPAGORAPIDO").compareTo("1") == 0) {
			sValue = "1000015000000500011111";
		} else if (WMLBrowser.getVar("WAPAGORAPIDO").compareTo("2") == 0) {
			sValue = "1000015000000500011011";
		}
		// The profile is sliced at fixed offsets: one indicator character at 0, two 8-character
		// amounts at offsets 1 and 9, then single flag characters at 17 through 21.
		WMLBrowser.setEnv("WAIndicadorPgRap", com.renmevik.wmlsjava.String.subString(sValue, 0, 1));
		WMLBrowser.setEnv("WAImporteMaxSoles", com.renmevik.wmlsjava.String.subString(sValue, 1, 8));
		WMLBrowser.setEnv("WAImporteMaxDolares", com.renmevik.wmlsjava.String.subString(sValue, 9, 8));
		WMLBrowser.setEnv("WAPgRapCred", com.renmevik.wmlsjava.String.subString(sValue, 17, 1));
		WMLBrowser.setEnv("WAPgRapDeb", com.renmevik.wmlsjava.String.subString(sValue, 18, 1));
		WMLBrowser.setEnv("WAPgRapVouchRed", com.renmevik.wmlsjava.String.subString(sValue, 19, 1));
		WMLBrowser.setEnv("WAPgRapSinPIN", com.renmevik.wmlsjava.String.subString(sValue, 20, 1));
		WMLBrowser.setEnv("WAPgRapRFU", com.renmevik.wmlsjava.String.subString(sValue, 21, 1));
		
		// WAImporteMaxPR takes the Soles amount when the selected code is 604, otherwise the
		// Dolares amount.
		WMLBrowser.setEnv("WAImporteMaxPR", WMLBrowser.getVar(getMoneda(false).compareTo("604") == 0 
				? "WAImporteMaxSoles" : "WAImporteMaxDolares"));
	}
	////-------------------------------------------------------------
	public static void sendCierre() {
	//-------------------------------------------------------------
		WMLBrowser.setVar("vCierre", "1");
		// sendCierreNext is stored as the URL to follow after sendReversal.wsc#send, and control
		// then moves there.
		WMLBrowser.setVar("vURLAfterSendReversal", "$(P)cierre1.wsc#sendCierreNext()");
		WMLBrowser.go("$(P)sendReversal.wsc#send()");
		Lang.abort("");
	}

////-------------------------------------------------------------
	public static void sendCierreNext() {
//-------------------------------------------------------------
		if (
			(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("vNoPrinterTotales")) || WMLBrowser.getVar("vNoPrinterTotales").compareTo("0") == 0)
			&& WMLBrowser.getVar("isMsgCierre").compareTo("1") == 0){
			// The detail report is printed first only when totals printing is not suppressed and
			// isMsgCierre is "1"; otherwise the close goes straight to processISO(0).
			WMLBrowser.go("$(P)repDetailOper.wsc#goPrintDetailOper");
		} else {
			// The PROCESANDO dialog is skipped on Android.
			if (WMLBrowser.getVar("isMsgCierre").compareTo("0") == 0 && WMLBrowser.getVar("ISANDROID").compareTo("1") != 0) {
				Dialogs.setAlignment("center");
				Dialogs.show("\nPROCESANDO");
			}
			WMLBrowser.go("$(P)cierre1.wsc#processISO(0)");
		}
	    Lang.abort("");
	}

////-------------------------------------------------------------
	public static void processISO(int piPrepTel) {
//-------------------------------------------------------------
		WMLBrowser.setVar("vDlUri", "$(P)cierre1.wsc#processISO(1)");
		// The dial is skipped only when vExecutouBatchUpload and vExecutouCierreAuto are both set.
		// Setting vExecutouCierreAuto here means a later pass after a batch upload does not dial
		// again.
		if (WMLBrowser.getVar("vExecutouBatchUpload") .compareTo("") == 0
			|| WMLBrowser.getVar("vExecutouCierreAuto") .compareTo("") == 0) {
        	WMLBrowser.setVar("vExecutouCierreAuto", "1");
        	dial(piPrepTel, 1);
		}
		WMLBrowser.go("$(P)cierreFormat.wsc#formatISO");
		Lang.abort("");    
	}

////-------------------------------------------------------------
	public static void continuaProcessISO() {
//-------------------------------------------------------------
		String sR39;
		
		WMLBrowser.setVar("isMsgCierre", "");
		// The progress texts depend on the type: 12 is the automatic close, 11 the manual close,
		// anything else generic. sendISO shows them while sending and receiving.
		if (WMLBrowser.getVar("vTipoTrx").compareTo("12") == 0) { // cierreAuto
			WMLBrowser.setVar("vMsgSend", "CIERRE AUT\n\n\nTRANSMITIENDO");
			WMLBrowser.setVar("vMsgRece", "CIERRE AUT\n\n\nRECIBIENDO");
		} else if (WMLBrowser.getVar("vTipoTrx").compareTo("11") == 0) { // cierre
			WMLBrowser.setVar("vMsgSend", "CIERRE\n\n\nTRANSMITIENDO");
			WMLBrowser.setVar("vMsgRece", "CIERRE\n\n\nRECIBIENDO");
		} else {
			WMLBrowser.setVar("vMsgSend", "PROCESANDO");
			WMLBrowser.setVar("vMsgRece", "PROCESANDO");
		}

		// vNoPrinterTotales "1" stops sendCierreNext from printing the detail report on a later
		// pass.
		WMLBrowser.setVar("vNoPrinterTotales", 1);

		// Stop-on-error is on, so for types other than 12 a failed exchange ends the script inside
		// sendISO. NSU and MAC are not checked for the close.
		sendISO(WMLBrowser.getVar("vSendFields"),
				WMLBrowser.getVar("vMandatoryFields") , true , false , false);
		sR39 = WMLBrowser.getVar("r39"); //determina se no cierre deu certo ou nao

		WMLBrowser.setVar("v0510r63", WMLBrowser.getVar("r63"));    	
		Console.printLn("cierre1 continuaProcessISO sR39=" + sR39);
		// Response 00 completes the close: vFlagCierre is set and hostBalance swaps the primary
		// and secondary hosts before the flow continues by type.
		if (sR39.compareTo("00") == 0) {    		
			WMLBrowser.setEnv("vFlagCierre", "1");
			hostBalance();

			Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] END CIERRE COMERCIO : =["+ WMLBrowser.getVar("WAComercio")+ "]");

			Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] vTipoTrx = =["+ WMLBrowser.getVar("vTipoTrx")+ "]");
			if (WMLBrowser.getVar("vTipoTrx").compareTo("11") == 0) { // cierre1
				WMLBrowser.go("$(P)cierre.wsc#goCheckLoteEspecial()");
			    Lang.abort("");   
			} else if (WMLBrowser.getVar("vTipoTrx").compareTo("12") == 0){//cierreAuto
				WMLBrowser.go("$(P)cierre2.wsc#finish()");  	    		
	    	    Lang.abort("");
			}
		} else {
			// Response 95 leads to a batch upload, which runs at most once: if
			// vExecutouBatchUpload is already set, the terminal returns to idle instead.
			if (sR39.compareTo("95") == 0) {
				if (WMLBrowser.getVar("vExecutouBatchUpload") .compareTo("") != 0) {
			       	   WMLBrowser.go("$(PUIDLE)");
			           Lang.abort("");
				}
				if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("r63"))){    					
					// The host text in r63 is shown with status 10 (beep and wait) in
					// single-commerce mode, and in multi-commerce mode except during automatic
					// closes.
					if ((WMLBrowser.getVar("WAMultiComercio").compareTo("N") == 0 
							|| ((WMLBrowser.getVar("WAMultiComercio").compareTo("S") == 0) 
									&& (WMLBrowser.getVar("vTipoTrx").compareTo("12") != 0)))){
		   				showMsg(ISO.hexToChar(WMLBrowser.getVar("r63")), 10);
		   			}
				}   			
				// run the batch upload
				WMLBrowser.setVar("vCierre", "2");
				WMLBrowser.setVar("vExecutouBatchUpload", 1);
				
				WMLBrowser.go("$(P)cierre2.wsc#processBatchUpload()");
		    
			    Lang.abort("");                       
			} else {
				if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("r63"))){    				
					if ((WMLBrowser.getVar("WAMultiComercio").compareTo("N") == 0 
							|| ((WMLBrowser.getVar("WAMultiComercio").compareTo("S") == 0) 
     							&& (WMLBrowser.getVar("vTipoTrx").compareTo("12") != 0)))){
		   				showMsg(ISO.hexToChar(WMLBrowser.getVar("r63")), 10);
		   			}
				}    			
				// Other codes end a manual close on idle. An automatic close re-enters
				// startCierreAuto, which picks another commerce or reschedules.
				if (WMLBrowser.getVar("vTipoTrx").compareTo("12") != 0) {
		       	    WMLBrowser.go("$(PUIDLE)");
		    	    Lang.abort("");
		        }
		    	else{
		        	startCierreAuto();
		    	    Lang.abort("");
		    	}
			}
		}
	}

////-------------------------------------------------------------
	public static void startCierreAuto() {
//-------------------------------------------------------------
		// set the next cierreAuto alarm
		int iRsCom, iRecId;
		String sRecord = "";
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] PWNMST cierre1=[" + WMLBrowser.getVar("PWNMST") + "]");
		
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] WAContCierre cierreAuto INI=[" + WMLBrowser.getVarFromStr(sRecord, "WAContCierre") + "]");
		int vCountCierreAut = 0;
		String sCountCierreAut ;
		String adjustTime = WMLBrowser.getVar("WT01HrCierreAutomatico");
		// sDateTimeCierre keeps the configured close time so it can be written back after the
		// loop, which loads each commerce's stored variables.
		String sDateTimeCierre = WMLBrowser.getVar("WT01HrCierreAutomatico");

		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] sDateTimeCierre=[" + sDateTimeCierre + "]");

		int vHandleRsTrx = Lang.parseInt(WMLBrowser.getVar("vHandleRsTrx"));
		// Closes a handle left in vHandleRsTrx by an earlier pass, which stores the rsComercio
		// handle there before navigating away.
		RecordStore.closeStore(vHandleRsTrx);
		
		// A time of "0000" disables automatic closing and clears alarm 0.
		if (adjustTime.compareTo("0000") != 0) {
			iRsCom = RecordStore.openStore("rsComercio", false);
			if (isvalid(iRsCom)) {
				Console.printLn("cierre1  startCierreAuto iRsCom ok");
				
				WMLBrowser.setVar("vHandleRsTrx", iRsCom);
				for (iRecId = RecordStore.getNextRecordId(iRsCom, 0)
								; isvalid(iRecId) && iRecId > 0
								; iRecId = RecordStore.getNextRecordId(iRsCom, iRecId)) {
					String sRecord1 = RecordStore.getRecord(iRsCom, iRecId);
					// Loads the record's variables, so WT01TipoSoftware and the values below come
					// from this commerce.
					RecordStore.setVarsFromRecord(iRsCom, iRecId);
					Console.printLn("WT01TipoSoftware: = " + WMLBrowser.getVar("WT01TipoSoftware") );
					
					if (WMLBrowser.getVar("WT01TipoSoftware").compareTo("0") == 0){
						String sComercio = WMLBrowser.getVarFromStr(sRecord1, "WAComercio");
						Console.printLn("cierre1 startCierreAuto sComercio= " + sComercio);
						WMLBrowser.setVar("WAComercio", sComercio);
						WMLBrowser.setVar("vCheckTrxNoContable", 1);
						WMLBrowser.setVar("vNoPrinterTotales", 0);
						Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] vNoPrinterTotales=[" + WMLBrowser.getVar("vNoPrinterTotales") + "]");
						sCountCierreAut = WMLBrowser.getVarFromStr(sRecord1, "WAContCierre");
						
						// WAContCierre counts the automatic close attempts for the commerce; an
						// empty value counts as 0.
						vCountCierreAut = (com.renmevik.wmlsjava.String.isEmpty(sCountCierreAut))? 0:Lang.parseInt(sCountCierreAut);
				
						// A commerce is closed only when it has a pending batch and fewer than 3
						// attempts. For example, count 1 passes, becomes 2 and suppresses totals
						// printing because it is above 1; at 3 the commerce is skipped.
						if (hasLote() && vCountCierreAut < 3) {
							Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] entoru no if dohasLote e vCountcierre=[]");
				        	WMLBrowser.setVar("vTipoTrx", "12");
				        	if(++vCountCierreAut > 1){
				        		WMLBrowser.setVar("vNoPrinterTotales", 1);
				    		}
				    		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] WAContCierre cierreAuto MEIO=[" + WMLBrowser.getVarFromStr(sRecord1, "WAContCierre") + "]");
				    		// Saved with setEnv so the count survives the navigation to
				    		// cierre.wsc.
				    		WMLBrowser.setEnv  ("WAContCierre", com.renmevik.wmlsjava.String.toString(vCountCierreAut));
				    		if (WMLBrowser.getVar("WAMultiComercio").compareTo("N") == 0 
			       					&& WMLBrowser.getVar("ISANDROID").compareTo("1") != 0)
		        			{
				    			Dialogs.setAlignment("center");
								Dialogs.show("CIERRE AUT\n\n\nTRANSMITIENDO");
		        			}
				    		// Clearing vExecutouCierreAuto makes processISO dial for this close.
				    		WMLBrowser.setVar("vExecutouCierreAuto", "");
				    		RecordStore.closeStore(iRsCom);
				    		WMLBrowser.go("$(P)cierre.wsc#goCheckCierre");
				    			
				    		Lang.abort("");
						}
					}
				}
			}
			RecordStore.closeStore(iRsCom);

			// Reached when no commerce needs closing. scheduleNextCierre navigates and ends the
			// script, so the code after this if runs only when automatic closing is disabled.
			WMLBrowser.setVar("vExecutouCierreAuto", "1");

			WMLBrowser.setEnv("WT01HrCierreAutomatico", sDateTimeCierre);
			scheduleNextCierre();
		} else {
			WMLBrowser.setEnv("VWAL0", "0");	
			WMLBrowser.setEnv("VWALURL0", "");	
		}
		
		// On Android with printing off and WACA "1", the digital report opens after a wait;
		// otherwise the terminal goes to idle.
		if (WMLBrowser.getVar("ISANDROID").compareTo("1") == 0
				&& WMLBrowser.getVar("WAPRINT").compareTo("0") == 0
				&& WMLBrowser.getVar("WACA").compareTo("1") == 0) {
        	
        	wait(0, 0);
			WMLBrowser.go("$(P)report.wml#digital");
		}else {
			WMLBrowser.go("$(PUIDLE)");
		}

		Lang.abort("");
	}

//-------------------------------------------------------------
	public static void scheduleNextCierre() {
//-------------------------------------------------------------
		// set a dial alarm for next day
		Console.printLn("ini scheduleNextCierre");

		//vamos a agregar 24hs (86400 segundos) al current datetime en segundos
		int nextDaySeconds = com.renmevik.wmlsjava.System.currentTimeSecs() + 86400;
		// The alarm value is the first 8 characters of now + 86400 s, taken as the date part,
		// followed by the 4-character close time and "00". A close time of "2330" makes the value
		// end in "233000".
		String nextDayDatetime = com.renmevik.wmlsjava.System.seconds2Datetime(nextDaySeconds);

		String adjustTime = WMLBrowser.getVar("WT01HrCierreAutomatico");
		String scheduledTime = com.renmevik.wmlsjava.String.subString(nextDayDatetime, 0, 8) + adjustTime + "00";
		Console.printLn("scheduleNextCierre scheduledTime:" + scheduledTime);

		WMLBrowser.setEnv("VWAL0", scheduledTime);	

		// Alarm 0 opens vp1.wml#clearMode1 when it fires.
		WMLBrowser.setEnv("VWALURL0", "$(P)vp1.wml#clearMode1");

		Console.printLn("fim scheduleNextCierre");
		// The per-commerce attempt counter restarts at 0 for the new day.
		WMLBrowser.setEnv("WAContCierre", "0");
		WMLBrowser.setVar("vUpdateComercio", "1");
		if (WMLBrowser.getVar("ISANDROID").compareTo("1") == 0
				&& WMLBrowser.getVar("WAPRINT").compareTo("0") == 0) {
        	
        	wait(0, 0);
			WMLBrowser.go("$(P)report.wml#digital");
		}else {
			WMLBrowser.go("$(PUIDLE)");
		}

		Lang.abort("");
	}



	//-------------------------------------------------------------
	public static void preparaCierreEspecial(){
	//-------------------------------------------------------------
		showMsg("EMPEZANDO\nEL CIERRE ESPECIAL", 2);
		// The two notices stay for 50 and then 90 wait units, which is 2500 and 4500 ticks.
		wait(0, 50);
		showMsg("SE HARAN LOS\nCIERRES EN\nLOS COMERCIOS", 2);
		wait(0, 90);
		// WAcierreEspecial marks the special close as running until cierreEspecial finds the list
		// empty.
		WMLBrowser.setEnv("WAcierreEspecial", "1");

		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] WAMultiComercio=[" + WMLBrowser.getVar("WAMultiComercio") + "]");
		String sListaComercios = "";
		// Single-commerce mode queues only the current commerce. Multi-commerce mode builds a
		// ;-terminated list of every commerce in key order, such as "001;002;".
		if (WMLBrowser.getVar("WAMultiComercio").compareTo("N") == 0) {
			WMLBrowser.setVar("vListaComerciosCierre", WMLBrowser.getVar("WAComercio") +";");
			cierreEspecial();
		} else {
			int iRsComercio = RecordStore.openStore("rsComercio", false);
	        RecordStore.setOrderKey(iRsComercio, 0, ";");
	        int iRecId = RecordStore.findFirstRecord(iRsComercio);
	        while(isvalid(iRecId) && iRecId > 0){
				Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] iRecId no inicio do while=[" + com.renmevik.wmlsjava.String.toString(iRecId) + "]");
				String sRecord = RecordStore.getRecord(iRsComercio, iRecId);
				Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] dentro do while do preparaIniEspecial, sRecord=[" + sRecord + "]");
				String sComercio = WMLBrowser.getVarFromStr(sRecord, "WAComercio");
				sListaComercios += sComercio + ";";
				Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] vListaComerciosCierre no preparaCierreEspecial(), dentro do while=[" + WMLBrowser.getVar("vListaComerciosCierre") + "]");
				iRecId = RecordStore.findNextRecord(iRsComercio);
				Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] iRecId no fim do while=[" + com.renmevik.wmlsjava.String.toString(iRecId) + "]");
	        }
	        RecordStore.closeStore(iRsComercio);
		}

		WMLBrowser.setVar("vListaComerciosCierre", sListaComercios);
	   
		// cierreEspecial ends the script on every path, so neither this call nor the earlier one
		// returns.
		cierreEspecial();

	}
  	
	//-------------------------------------------------------------
	public static void cierreEspecial(){
	//-------------------------------------------------------------
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] vListaComerciosCierre no WAiniEspecial(), antes do if=[" + WMLBrowser.getVar("vListaComerciosCierre") + "]");
		// Each call closes the first commerce in vListaComerciosCierre and removes it from the
		// list; an empty list finishes the special close.
		if(WMLBrowser.getVar("vListaComerciosCierre").compareTo("") != 0){
			String sComercio;
	    	int iRecId;
	    	int iRsComercio = RecordStore.openStore("rsComercio", false);
	    	String sListaComercios = WMLBrowser.getVar("vListaComerciosCierre");
	    	if(isvalid(iRsComercio)){
	    		sComercio = com.renmevik.wmlsjava.String.elementAt(sListaComercios, 0, ";");
	    		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] sComercio (comercio a ser fechado)=[" + sComercio + "]");
	    		// The commerce record is found by the key "WAComercio=<code>" at key position 1,
	    		// with & as the separator.
	    		iRecId = RecordStore.findRecord(iRsComercio, "WAComercio=" + sComercio, 1, "&", false);
	    		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] comercio do iRecId=[" + RecordStore.getRecord(iRsComercio, iRecId) + "]");
	    		RecordStore.setVarsFromRecord(iRsComercio, iRecId);
	    		String sRecord = RecordStore.getRecord(iRsComercio, iRecId);
	    		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] sRecord no cierreEspecial=[" + sRecord + "]");
	    		WMLBrowser.setVar("WAComercio", sComercio);

	    		// Loads the commerce's stored settings and derives its parameters before the close
	    		// starts.
	    		setParamGenMultiCom(sComercio);
	    		RecordStore.closeStore(iRsComercio);

	    		sListaComercios = com.renmevik.wmlsjava.String.removeAt(sListaComercios, 0, ";");
	    		WMLBrowser.setVar("vListaComerciosCierre", sListaComercios);
	    		// Type 11 selects the manual-close branches in continuaProcessISO.
	    		WMLBrowser.setVar("vTipoTrx", "11");
	    		WMLBrowser.go("$(P)cierre.wsc#goCheckCierre()");
	    		
				Lang.abort("");
	    	}
			RecordStore.closeStore(iRsComercio);
	    }
		WMLBrowser.setEnv("WAcierreEspecial", "");
		// When no commerce has a pending batch, the terminal goes to the platform setenv URL.
		// Otherwise the failure is shown and the terminal returns to idle, with WAComercio left at
		// the commerce hasLoteGlobal found.
		if (!hasLoteGlobal()) {
			WMLBrowser.go("pwmam://POSWEB?action=setenv&WATC=3&WINSTALL=1&WAGOUPDT=VPERU;&WAGOAPPS=VPERU;");
		    
			Lang.abort("");
    	}
    	else{
    		showMsg("TRANSACION(ES) PRESA(S), CIERRE ESPECIAL NO FUE POSSIBLE", 2);
    		wait(0, 100);
    		WMLBrowser.go("$(PUIDLE)");
       		Lang.abort("");
       	}
	}

	//-------------------------------------------------------------
	public static void hostBalance(){
	//-------------------------------------------------------------
			
		 if (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WT01HostPrincipal"))) {
			 // An empty primary is first filled with PHOSTPRINC, so the comparison below always
			 // has a value.
			 WMLBrowser.setEnv("WT01HostPrincipal", WMLBrowser.getVar("PHOSTPRINC"));
			}
			
		 String sHostAtivo = WMLBrowser.getVar("WT01HostPrincipal");
			
		 // Swaps the hosts: when the active primary equals PHOSTPRINC, the new primary becomes
		 // PHOSTSECUN with PPORTSECUN and the secondary becomes PHOSTPRINC with PPORTPRINC. Any
		 // other primary is replaced by the PRINC pair.
		 String sTipoBlS = sHostAtivo.compareTo(WMLBrowser.getVar("PHOSTPRINC"))==0?"PRINC":"SECUN";

		 String sTipoBlP = sHostAtivo.compareTo(WMLBrowser.getVar("PHOSTPRINC"))==0?"SECUN":"PRINC";
			
		 WMLBrowser.setEnv("WT01HostPrincipal", WMLBrowser.getVar("PHOST"+sTipoBlP));
		 WMLBrowser.setEnv("WT01PuertoPrincipal", WMLBrowser.getVar("PPORT"+sTipoBlP));

		 WMLBrowser.setEnv("WT01HostSecundario", WMLBrowser.getVar("PHOST"+sTipoBlS));
		 WMLBrowser.setEnv("WT01PuertoSecundario", WMLBrowser.getVar("PPORT"+sTipoBlS));
	}

	
}
