/*
 * Sends a refund request to the host, checks the reply and records the refund locally, or queues
 * it when offline. continueProcessISO drives the online path by calling sendISO. sendISO pads the
 * outgoing fields, opens or reuses a socket, then builds, sends and receives through the ISO
 * packager. It can also check the echoed r11 and a MAC that geraMAC, getMACVar and
 * calculateMACISO9797Alg3IP compute over the same fields. After that, r62 subfields are parsed,
 * host messages shown, r37 and r41 validated, a dbDetailPos entry removed and the refund record
 * rewritten in rsTrx and rsTrxTCC. All state passes through browser and environment variables, so
 * vSendFields, vMandatoryFields, host, port, channel, key and field variables must be set before
 * continueProcessISO runs.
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

public class refund3 extends Wmls2Java
{

	/**
	 * Passes piResult through when f11 was empty, when f11 and r11 parse to the same number (for
	 * example "000123" and "123"), or when piResult is already negative; any other mismatch gives
	 * -927.
	 */
	static int checaNSU (int piResult, String psF11, String psR11)
		{
		if (((("" .compareTo(psF11) == 0) || (Lang.parseInt(psF11) == Lang.parseInt(psR11))) || (piResult < 0)) )
			return piResult;
		return (-927);
		}



	/**
	 * Negative results pass through untouched. Otherwise the response MAC is recomputed from
	 * vSendFields and vMandatoryFields and must equal r64 exactly; on mismatch iResultMAC is set
	 * to "1", which sendISO later tests.
	 */
	static int checaMAC (int piResult, String psR64)
		{
		if ((piResult < 0))
			return piResult;

		if (((geraMAC (true, WMLBrowser.getVar("vSendFields"), WMLBrowser.getVar("vMandatoryFields"))).compareTo(psR64) == 0) )
			return piResult;

		WMLBrowser.setVar("iResultMAC", "1");

		return (-927);
		}



	/**
	 * Normalises both field lists, then concatenates the MAC input in a fixed order: processing
	 * code, amount, f11, and for responses r12, r13 and r39, then f41 and f42. Only fields present
	 * in the normalised list contribute, because getMACVar returns "" for the others.
	 */
	static String geraMAC (boolean pbIsResposta, String psSendFields, String psMandatoryFields)
		{
		// Dropping the prefixes makes request and response lists comparable, for example
		// "f3;f11;r39" becomes "3;11;39".
		psSendFields = com.renmevik.wmlsjava.String.replace(com.renmevik.wmlsjava.String.replace(psSendFields, "f", ""), "r", "");
		psMandatoryFields = com.renmevik.wmlsjava.String.replace(com.renmevik.wmlsjava.String.replace(psMandatoryFields, "f", ""), "r", "");

		String sElements = psSendFields;
		for (int i = 0; (i < 2); i++)
		{
			String sResult = "";
			// Each entry is left padded to two digits with a trailing ";", so "3;11;39" becomes
			// "03;11;39;"; empty entries are skipped by the check below, so no ";;" appears.
			for (int j = 0; (j <= com.renmevik.wmlsjava.String.elements(sElements, ";")); j++)
			{
				String sCurrElem = com.renmevik.wmlsjava.String.elementAt(sElements, j, ";");
				if (!((sCurrElem.compareTo("") == 0))) sResult += (com.renmevik.wmlsjava.String.padLeft(sCurrElem, "0", 2)  + ";");
			}
			// A request breaks after the first pass, leaving the mandatory list un-normalised;
			// that list is only read for response fields.
			if ((i == 0))
			{
				psSendFields = sResult;
				if (!(pbIsResposta)) break;
				sElements = psMandatoryFields;
			}
			else psMandatoryFields = sResult;

		}

		String sData;
		// The processing code comes from r3 in a response and from f3 in a request; for example
		// "20" gets 6/2-2 = 1 trailing space before hex conversion.
		if (pbIsResposta) sData = (getMACVar ("r3", psSendFields, " ", "D", 6, true, true, true, false) ); else sData = (getMACVar ("f3", psSendFields, " ", "D", 6, true, true, true, false) );
		// For the amount, "E" pads by (12-length)/2 zeros appended after the value, so "1000"
		// becomes "10000000" before hex conversion.
		sData += (getMACVar ("f4", psSendFields, "0", "E", 12, true, true, true, false) );
		// f11 is hex-converted first and then neither cut nor padded, because its size is 0.
		sData += (getMACVar ("f11", psSendFields, "", "D", 0, false, false, false, true) );

		if (pbIsResposta)
		{
			sData += (getMACVar ("r12", psMandatoryFields, "", "D", 0, false, false, false, true) );
			sData += (getMACVar ("r13", psMandatoryFields, "", "D", 0, false, false, false, true) );
			sData += (getMACVar ("r39", psMandatoryFields, " ", "D", 3, true, true, true, false) );
		}

		sData += (getMACVar ("f41", psSendFields, "", "D", 0, false, false, false, true) );
		// f42 is not truncated. Since sendISO pads it to 15 characters, the pad count 30/2-15 is 0
		// and its hex form is 30 characters.
		sData += (getMACVar ("f42", psSendFields, " ", "D", 30, true, false, true, false) );
		// Slot "0" is used with the working MAC key held in WALlaveTrabajoMAC.
		String sMac = calculateMACISO9797Alg3IP ("0", WMLBrowser.getVar("WALlaveTrabajoMAC"), sData);

		return sMac;
		}



	/**
	 * Formats one field for the MAC input according to the flags; the size limit, padding and hex
	 * conversion are chosen per field by geraMAC.
	 */
	static String getMACVar (String psVar, String psFields, String psPad, String psPadType, int piSize, boolean pbConvertPad, boolean pbMax, boolean pb2HexAft, boolean pb2HexBfr)
		{
		// The field number is taken by dropping the first character and padding to two digits; for
		// example "r39" gives "39", which must occur in a list like "03;11;39;". With an empty
		// list the variable is read regardless.
		String sValue = (psFields.compareTo("") != 0) && (com.renmevik.wmlsjava.String.find (psFields, (com.renmevik.wmlsjava.String.padLeft (com.renmevik.wmlsjava.String.subString (psVar, 1, com.renmevik.wmlsjava.String.length(psVar) - 1), "0", 2) )) < 0) ? "" : WMLBrowser.getVar(psVar);
		if ((sValue.compareTo("") == 0))
			return "";

		// Hex conversion happens before sizing only in the combination used for f11, r12, r13 and
		// f41.
		if (!pb2HexAft && pb2HexBfr && !pbConvertPad)
			sValue = ISO.charToHex(sValue);

		// With pbMax, a value longer than piSize is cut to piSize characters and not padded.
		if (pbMax && (com.renmevik.wmlsjava.String.length(sValue) > piSize))
		{
			sValue = com.renmevik.wmlsjava.String.subString(sValue, 0, piSize);
		}
		else
		{
			if (!(piSize <= 0) && !(sValue.compareTo("") == 0))
			{
				if (pbConvertPad)
				{
					// The converted pad length is counted in characters before hex conversion. "D"
					// uses piSize/2 minus the length (f42 of 12 characters gets 3 spaces);
					// otherwise (piSize-length)/2 is used (amount "1000" gets 4 zeros).
					String sPad = (com.renmevik.wmlsjava.String.toUpper(psPadType).compareTo("D") == 0) ? com.renmevik.wmlsjava.String.padRight("", psPad, piSize/ 2 - com.renmevik.wmlsjava.String.length(sValue)) : com.renmevik.wmlsjava.String.padLeft("", psPad, (piSize - com.renmevik.wmlsjava.String.length(sValue))/ 2);
					sValue += sPad;
				}
				else
				{
					// Without conversion the value is padded straight to piSize characters, right
					// for "D" and left otherwise.
					sValue = (com.renmevik.wmlsjava.String.toUpper(psPadType).compareTo("D") == 0) ? (com.renmevik.wmlsjava.String.padRight(sValue, psPad, piSize) ) : (com.renmevik.wmlsjava.String.padLeft(sValue, psPad, piSize) );
				}
			}
		}

		// Hex conversion after sizing applies only in the combination used for the processing
		// code, amount, f42 and r39.
		if (pb2HexAft && !pb2HexBfr && pbConvertPad) sValue = ISO.charToHex(sValue);
		return sValue;
		}


	// ISO 9797-1 algorithm 3: chaining with the left key half, full key on the last block
	public static String calculateMACISO9797Alg3IP(String psSlot, String psWorkingKey, String psData) {
		// The key is a hex string: the first 16 characters form kl and the next 16 form kr.
		String kl = com.renmevik.wmlsjava.String.subString(psWorkingKey, 0, 16),
				kr = com.renmevik.wmlsjava.String.subString(psWorkingKey, 16, 16),
				d;
		int dLen = com.renmevik.wmlsjava.String.length(psData);
		// Data is right padded with "0" to a multiple of 16 hex characters; for example 40
		// characters become 48.
		if (dLen % 16 == 0)
			d = psData;
		else {
			dLen = (dLen - (dLen % 16)) + 16;
			d = com.renmevik.wmlsjava.String.padRight(psData, "0", dLen);
		}
		
		int iRet = 0;
		// The chaining value starts as 16 zeros, so the first block is encrypted as is.
		String y_i = "0000000000000000",
				yi;
		Console.printLn("Terminal data: " + d);
		// Each 16-character block is XORed with the previous output. Every block except the last
		// is encrypted with kl+kl, which reduces EDE to single DES under kl; the last block uses
		// kl+kr.
		for (int i=0; i < dLen && iRet == 0; i+=16) {
			yi = com.renmevik.wmlsjava.String.subString(d, i, 16);
			// Model PWWIN encrypts in software through APP_encryptBuffer; other models use the PIN
			// pad, and both leave the output in PSOUTPUT.
			if (WMLBrowser.getVar("MODELNO").compareTo("PWWIN") == 0) 
				iRet = APP_encryptBuffer("PSOUTPUT", psSlot, (kl + (i+16 < dLen ? kl : kr)), Crypto.xor(yi, y_i));
			else
				iRet = PINPad.encryptBuffer("PSOUTPUT", psSlot, (kl + (i+16 < dLen ? kl : kr)), Crypto.xor(yi, y_i));
			// On any non-zero return the output becomes "" and the loop stops, so the method
			// returns "".
			y_i = iRet == 0 ? WMLBrowser.getVar("PSOUTPUT") : "";
		}
		Console.printLn("MAC result: " + y_i);
		return y_i;
	}

	/**
	 * Follows the PIN pad contract: the working key is first decrypted under MASTERKEY, then the
	 * data is 3DES encrypted. The result goes to psOutputVar, with 0 returned only when the output
	 * length equals the input length.
	 */
	static int APP_encryptBuffer(String psOutputVar, String psFakeSlot, String psWorkingKey, String psData) {
		Console.printLn("<APP_encryptBuffer data=" + psData + ">");
		String sMK_SK = getMK_SK(psWorkingKey),
				sOutput = Crypto.encrypt3DES_EDEHexa(psData, sMK_SK);
		int iRet = com.renmevik.wmlsjava.String.length(psData) == com.renmevik.wmlsjava.String.length(sOutput) ? 0 : -1;
		WMLBrowser.setVar(psOutputVar, iRet == 0 ? sOutput : "");
		Console.printLn("</APP_encryptBuffer ret=" + com.renmevik.wmlsjava.String.toString(iRet) + " output=" + WMLBrowser.getVar(psOutputVar) + ">");
		return iRet;
	}

	/**
	 * Recovers the clear working key by 3DES decrypting the hex key under the MASTERKEY variable.
	 */
	static String getMK_SK(String psWorkingKey) {
		String sOutput = Crypto.decrypt3DES_EDEHexa(psWorkingKey, WMLBrowser.getVar("MASTERKEY"));
		return sOutput;
	}

	/**
	 * Returns the packager result, or a negative result from the connect, build, send, receive,
	 * NSU or MAC step. When pbStopOnError is set and the result is negative (and vTipoTrx is not
	 * "12"), the script navigates to $PUER and aborts instead of returning.
	 */
	static int sendISO (String psSendList, String psMandatoryReceiveList, boolean pbStopOnError, boolean pbCheckNSU, boolean pbCheckMAC)
		{
		// Types 11 and 12 clear vStQr, which would otherwise select the QR header and stop the
		// reversal from being cleared below.
		if (((WMLBrowser.getVar("vTipoTrx").compareTo("11") == 0) || (WMLBrowser.getVar("vTipoTrx").compareTo("12") == 0)) )
			WMLBrowser.setVar("vStQr", "");

		Console.printLn ("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>>vRevQRCode / WAReversalID / vStQr=[" + WMLBrowser.getVar ("vRevQRCode") + "/" + WMLBrowser.getVar ("WAReversalID") + "/" + WMLBrowser.getVar ("vStQr") + "]");
		Console.printLn ("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] QR vISOCh=[" + WMLBrowser.getVar ("vISOCh") + "]");

		int iResult;
		String sISOHost = WMLBrowser.getVar("vIsoHost");
		String sISOPort = WMLBrowser.getVar("vIsoPort");

		// f60 is hex-converted on every call. A value longer than 3 characters, such as one
		// already converted by a previous call, is replaced by the hex of WAVerSoftware.
		if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("f60")))
		{
			if ((com.renmevik.wmlsjava.String.length(WMLBrowser.getVar("f60")) > 3))
				WMLBrowser.setVar("f60", ISO.charToHex(WMLBrowser.getVar("WAVerSoftware")));
			else
				WMLBrowser.setVar("f60", ISO.charToHex(WMLBrowser.getVar("f60")));

		}

		// Fixed widths are enforced by right padding with spaces: f37 to 12, f41 to 8, f42 to 15
		// and f43 to 40. The 15 for f42 matches the size geraMAC expects.
		if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("f37")))
			WMLBrowser.setVar("f37", com.renmevik.wmlsjava.String.padRight(WMLBrowser.getVar("f37"), " ", 12));

		if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("f41")))
		{
			WMLBrowser.setVar("f41", com.renmevik.wmlsjava.String.padRight(WMLBrowser.getVar("f41"), " ", 8));
			Console.printLn ("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] f41=[" + WMLBrowser.getVar("f41") + "]");
		}

		if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("f42")))
		{
			WMLBrowser.setVar("f42", com.renmevik.wmlsjava.String.padRight(WMLBrowser.getVar("f42"), " ", 15));
			Console.printLn ("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] f41=[" + WMLBrowser.getVar("f42") + "]");
		}

		if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("f43")))
			WMLBrowser.setVar("f43", com.renmevik.wmlsjava.String.padRight(WMLBrowser.getVar("f43"), " ", 40));

		String sISOStep;
		String sActive;
		int iErrCount;
		int iSocket;

		// The packager definition is reloaded on every call, before any build or transact.
		ISO.readPackager ("isoAuth.txt");
		Console.printLn ("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] SEND ISO=[PACKAGER ISOAUTH]");

		// Channel names starting with "NAC" (case-insensitive) go through explicit connect, build,
		// send and receive steps; other channels use a single transactMessage call.
		if ((com.renmevik.wmlsjava.String.find (com.renmevik.wmlsjava.String.toUpper(WMLBrowser.getVar("vISOCh")), "NAC") == 0) )
		{
			// sISOStep records the stage reached: A for connect, B for build, C for send and D for
			// receive. It is stored for the error page when the call fails.
			sISOStep = "A";
			iSocket = 0;

			String sControl = "0";
			// Only the first three characters of the processing code decide socket reuse and
			// closing.
			String sPartef3 = com.renmevik.wmlsjava.String.subString(WMLBrowser.getVar ("f3"), 0, 3);
			Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>>f3/sPartef3=[" + WMLBrowser.getVar ("f3") + sPartef3 + "]");

			Console.printLn ("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>>vIsoHostControl/vIsoHost/vIsoPortControl/vIsoPort/vSocketcontrol =[" + WMLBrowser.getVar ("vIsoHostControl") + "/" + sISOHost + "/" + WMLBrowser.getVar("vIsoPortControl") + "/" + sISOPort + "/" + WMLBrowser.getVar ("vSocketcontrol") + "]");

			// reuse the open socket for 900xxx messages to the same host and port
			if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("vIsoHostControl")) && !com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("vIsoPortControl")) && (WMLBrowser.getVar("vIsoHostControl").compareTo(sISOHost) == 0) && (WMLBrowser.getVar("vIsoPortControl").compareTo(sISOPort) == 0) && (sPartef3.compareTo("900") == 0) )
			{
				Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>>Reaproveitando o socket=[]");
				// The reused socket number is the one saved by an earlier call in vSocketcontrol.
				iSocket = Lang.parseInt(WMLBrowser.getVar("vSocketcontrol"));
				sControl = "1";
			}

			if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("vMsgSend")))
				showMsg (WMLBrowser.getVar("vMsgSend"), 0);

			if ((sControl.compareTo("0") == 0) )
			{
				Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>>Fazendo Iso.connect=[]");
				// Any previously saved socket is closed before a new connection, and the new host,
				// port and socket are saved for later reuse.
				if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("vSocketcontrol")))
					ISO.disconnect(Lang.parseInt(WMLBrowser.getVar("vSocketcontrol")));
				iSocket = ISO.connect(sISOHost, Lang.parseInt(sISOPort), (WMLBrowser.getVar("WAUseSSL").compareTo("1") == 0));
				WMLBrowser.setVar("vIsoHostControl", sISOHost);
				WMLBrowser.setVar("vIsoPortControl", sISOPort);
				WMLBrowser.setVar("vSocketcontrol", iSocket);
				Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>>vIsoHostControl 2/vIsoHost 2/vIsoPortControl 2/vIsoPort 2/vSocketcontrol 2=[" + WMLBrowser.getVar ("vIsoHostControl") + "/" + sISOHost + "/" + WMLBrowser.getVar("vIsoPortControl") + "/" + sISOPort + WMLBrowser.getVar("vSocketcontrol") + "]");
			}

			// A negative connect result becomes the method result and the saved socket data is
			// cleared. A reversal that was started but not yet sent is also deleted.
			if ((iSocket < 0))
			{
				iResult = iSocket;
				WMLBrowser.setVar("vIsoHostControl", "");
				WMLBrowser.setVar("vIsoPortControl", "");
				WMLBrowser.setVar("vSocketcontrol", "");
				if (((WMLBrowser.getVar("vSTARTREVERSAL").compareTo("1") == 0) && (WMLBrowser.getVar ("vSENDREVERSAL").compareTo("0") == 0)) )
					clearReversal();

				sActive = "1";
			}
			else
			{
				WMLBrowser.setVar("vDlUri", "");
				sISOStep = "B";
				// The header length is the TPDU hex length halved; for example a 10-character TPDU
				// gives 5.
				ISO.setChannel(WMLBrowser.getVar("vISOCh"), (Lang.parseInt(com.renmevik.wmlsjava.String.length (WMLBrowser.getVar("vISOTpdu"))) / 2), 0);

				// The QR header is used when vStQr is set and there is no reversal id, or when a
				// positive reversal id has vRevQRCode "1".
				if ((((WMLBrowser.getVar("vStQr").compareTo("") != 0) && (WMLBrowser.getVar("WAReversalID").compareTo("") == 0)) || ((Lang.parseInt(WMLBrowser.getVar("WAReversalID")) > 0) && (WMLBrowser.getVar ("vRevQRCode").compareTo("1") == 0))) )
					ISO.setMessageHeader(WMLBrowser.getVar ("WATPDUQR"));
				else
					ISO.setMessageHeader (WMLBrowser.getVar("vISOTpdu"));

				// Each following step runs only when the previous one returned zero or more.
				iResult = ISO.buildMessage (psSendList);
				if ((iResult >= 0))
				{
					Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] f62 antes de sendBuiltMessage=[" + WMLBrowser.getVar ("f62") + "]");
					sISOStep = "C";
					iResult = ISO.sendBuiltMessage(iSocket);
					if ((iResult >= 0))
					{
						sISOStep = "D";

						if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("vMsgRece")))
							showMsg (WMLBrowser.getVar("vMsgRece"), 0);

						// The receive timeout comes from VWTRTO, and psMandatoryReceiveList names
						// the fields the reply must carry.
						iResult = ISO.receiveMessage(iSocket, psMandatoryReceiveList, Lang.parseInt(WMLBrowser.getVar("VWTRTO")));
					}

				}

				sActive = "1";
				// Processing codes starting with 900 keep the socket open and stored, so the next
				// 900 message to the same host and port reuses it. All other codes, and a failed
				// send or receive, close it.
				if ((sPartef3.compareTo("900") != 0) || iResult < 0)
				{
					ISO.disconnect(iSocket);
					WMLBrowser.setVar("vIsoHostControl", "");
					WMLBrowser.setVar("vIsoPortControl", "");
					WMLBrowser.setVar("vSocketcontrol", "");
					Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>>Fazendo ISO.disconnect na sendiso=[]");
				}

			}

			// The error count is always 0 on both paths, so WERRQTD is reset to 0 on success.
			iErrCount = 0;
		}
		else
		{
			WMLBrowser.setVar("vDlUri", "");
			sISOStep = "D";

			if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("vMsgRece")))
				showMsg (WMLBrowser.getVar("vMsgRece"), 0);

			sActive = "1";
			iErrCount = 0;
			// transactMessage connects, sends and receives in one call, so sISOStep is "D"
			// whichever stage failed.
			iResult = ISO.transactMessage(sISOHost, Lang.parseInt(sISOPort), psSendList, WMLBrowser.getVar("vISOCh"), WMLBrowser.getVar("vISOTpdu"), "", psMandatoryReceiveList);
		}

		// Metrics M08 and M09 are recorded and QTD is incremented on every call, whether or not it
		// succeeded.
		WMLBrowser.setVar("vIsoListaResposta", psMandatoryReceiveList);
		addMetrica("M08", "VWNITX");
		addMetrica("M09", "VWNIRX");
		WMLBrowser.setEnv("QTD", (Lang.parseInt(WMLBrowser.getVar("QTD"))) + 1);
		// Type "12" skips reversal clearing, the NSU and MAC checks, alarm scheduling and
		// stop-on-error, and returns the raw result.
		if ((WMLBrowser.getVar("vTipoTrx").compareTo("12") != 0) )
		{
			// Any received r39 clears the stored reversal unless vStQr is "2". This happens before
			// the NSU and MAC checks run.
			if ((!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("r39")) && (WMLBrowser.getVar("vStQr").compareTo("2") != 0)) )
				clearReversal();

			if (pbCheckNSU)
				iResult = checaNSU(iResult, WMLBrowser.getVar("f11"), WMLBrowser.getVar("r11"));

			if (pbCheckMAC)
				iResult = checaMAC(iResult, WMLBrowser.getVar("r64"));

			if ((iResult >= 0) )
				WMLBrowser.setEnv("WERRQTD", iErrCount);
			else
			{
				// sActive is always "1" at this point. The MAC-failure flag is cleared when no
				// reversal was started and r39 is not 00, 09 or 11.
				if (((WMLBrowser.getVar("iResultMAC").compareTo(sActive) == 0) && (WMLBrowser.getVar("vSTARTREVERSAL").compareTo(sActive) != 0) && (WMLBrowser.getVar("r39").compareTo("00") != 0) && (WMLBrowser.getVar("r39").compareTo("09") != 0) && (WMLBrowser.getVar("r39").compareTo("11") != 0)) )
					WMLBrowser.setVar("iResultMAC", "");

				Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] vSTARTREVERSAL=[" + WMLBrowser.getVar("vSTARTREVERSAL") + "]");
				// When no reversal was started, alarm 4 is armed to open fwReversal.wml 15 seconds
				// from now; clearReversal disarms it.
				if ((WMLBrowser.getVar("vSTARTREVERSAL").compareTo(sActive) != 0) )
				{
					Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] reversaAutomatica_sendIso1=[" + WMLBrowser.getVar("reversaAutomatica") + "]");
					WMLBrowser.setVar("reversaAutomatica", sActive);
					WMLBrowser.setEnv("VWAL4", com.renmevik.wmlsjava.System.seconds2Datetime (com.renmevik.wmlsjava.System.currentTimeSecs() + 15));
					WMLBrowser.setEnv("VWALURL4", "$(P)fwReversal.wml#mainCard");
					WMLBrowser.setEnv("VWENAL4", sActive);
				}

				Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] reversaAutomatica)sendIso2=[" + WMLBrowser.getVar("reversaAutomatica") + "]");
				WMLBrowser.setVar("ISOStep", sISOStep);

				if (pbStopOnError)
				{
					Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] SEND ISO=[ERRO HOST]");
					WMLBrowser.setVar("vErrISO", iResult);
					WMLBrowser.setVar("vErrISOStep", sISOStep);
					// The error code and step are left in vErrISO and vErrISOStep for the $PUER
					// page before the script aborts.
					WMLBrowser.go("$PUER");
					Lang.abort("");
				}

			}

		}

		WMLBrowser.setVar("vNumIntentos", "0");
		WMLBrowser.setVar("vTipoHost", sActive);

		return iResult;
		}



	/**
	 * Records metrics M01 and M16 to M18; VWNRS is incremented first, and addMetrica then clears
	 * each counter. An r39 other than 00, 09 or 11 is a decline. Status 14 (2+4+8) beeps, waits,
	 * goes idle and aborts, so on a decline the caller does not continue.
	 */
	public static void showMsgErrorTrx(boolean isClearReversa)
	{
		addMetrica("M01", "VWFFLA");
		addMetrica("M01", "VWFRAM");
		WMLBrowser.setVar("VWNRS", (Lang.parseInt(WMLBrowser.getVar("VWNRS"))) + 1);
		addMetrica("M16", "VWNRS");
		addMetrica("M17", "VWNRX");
		addMetrica("M18", "VWNTX");
		String sR39 = WMLBrowser.getVar("r39");

		if ((sR39.compareTo("00") != 0) && (sR39.compareTo("09") != 0) && (sR39.compareTo("11") != 0) )
		{
			WMLBrowser.setVar("vUpdateComercio", "1");
			if (isClearReversa)
				clearReversal();

			// The decline text comes from r63 if present, otherwise from r61 with "@" turned into
			// line breaks, otherwise host message 87.
			if ((!com.renmevik.wmlsjava.String.isEmpty (WMLBrowser.getVar("r63"))) )
			{
				String sMsg = ISO.hexToChar(WMLBrowser.getVar("r63"));

				// On Android with an external request pending and "TERM" in the text, the external
				// call is ended and EXTRESPONSE is set to carry the text and r39.
				if (WMLBrowser.getVar("ISANDROID").compareTo("1") == 0 && WMLBrowser.getVar("EXT").compareTo("") != 0 && com.renmevik.wmlsjava.String.find(sMsg, "TERM") != -1) {
					WMLBrowser.setEnv("EXT", "");
					WMLBrowser.setVar("EXTOP", "");
					WMLBrowser.setEnv("EXTRESPONSE", "EXTRES=01&MRH=" + sMsg + "&CRT=" + WMLBrowser.getVar("r39"));
				}

				// vError "1" makes showMsg open the reprobada card instead of a dialog.
				if ((WMLBrowser.getVar("ISANDROID").compareTo("1") == 0))
					WMLBrowser.setVar("vError", "1");

				showMsg(sMsg, 14);
			}
			else
			{
				if ((!com.renmevik.wmlsjava.String.isEmpty (WMLBrowser.getVar("r61"))) )
					showMsg (com.renmevik.wmlsjava.String.replace(ISO.hexToChar(WMLBrowser.getVar("r61")), "@", "\n"), 14);
				else
					showMsgHost("87", 14);

			}

		}

		// A chip card with vFinishChipStatus "1" also shows a final denial, which aborts because
		// of status 14.
		if ((WMLBrowser.getVar("vCardType").compareTo("C") == 0) && (WMLBrowser.getVar("vFinishChipStatus").compareTo("1") == 0) )
			showMsg("DENEGADA AAC", 14);

	}


	/**
	 * Deletes the rsRev store, reporting message 11 with status 14 (which aborts) if that fails.
	 * It then clears WAReversalID and disarms alarm 4.
	 */
	public static void clearReversal()
		{
		if (!isvalid (RecordStore.deleteStore("rsRev")) )
			showMsgDb(11, "", 14);

		WMLBrowser.setEnv("WAReversalID", "");
		WMLBrowser.setEnv("VWALURL4", "");
		WMLBrowser.setEnv ("VWENAL4", "0");
		}

	/**
	 * Each ";"-separated name is a variable whose value, with spaces removed, must not be empty.
	 * The first empty one sets error -927 at step D, goes to $PUER and aborts; a single name such
	 * as "r37" checks just that variable.
	 */
	static void validateMandatoryFields(String mandatoryFieldsList) {
		int numFields = com.renmevik.wmlsjava.String.elements(mandatoryFieldsList,";");
		String fieldName;
		boolean respostaOk = true;
		
		for(int ind = 0; ind < numFields; ind += 1){
			fieldName = com.renmevik.wmlsjava.String.elementAt(mandatoryFieldsList, ind,";");
			fieldName = com.renmevik.wmlsjava.String.replace(WMLBrowser.getVar(fieldName)," ","");
			if(fieldName.compareTo("") == 0) {
				respostaOk = false;
				break;
			}
		}
		if(!respostaOk){
			WMLBrowser.setVar("vErrISO", -927);
			WMLBrowser.setVar("vErrISOStep", "D");
			WMLBrowser.go("$PUER");
			Lang.abort("");
		}
	}

	/**
	 * r41 must match the space-padded f41 left by sendISO exactly; otherwise error -927 at step D
	 * is raised through $PUER and the script aborts.
	 */
	static void validateResponse() {
		if(WMLBrowser.getVar("r41").compareTo(WMLBrowser.getVar("f41")) != 0) {
			WMLBrowser.setVar("vErrISO", (-927));
			WMLBrowser.setVar("vErrISOStep", "D");
			WMLBrowser.go("$PUER");
			Lang.abort("");
		}
	}

	/**
	 * Reads fixed positions: year 0-3, month 4-5, day 6-7, hour 8-9, minute 10-11, second 12-13.
	 * YYYY and MMM are replaced before YY and MM, so the longer tokens are not split; MMM becomes
	 * a name from the list, indexed by month minus one.
	 */
	static String formatDate(String psDatetime, String psFormato)
		{
		String sDate = psFormato;
		sDate = com.renmevik.wmlsjava.String.replace(sDate, "YYYY", com.renmevik.wmlsjava.String.subString(psDatetime, 0, 4));
		sDate = com.renmevik.wmlsjava.String.replace(sDate, "YY", com.renmevik.wmlsjava.String.subString(psDatetime, 2, 2));
		sDate = com.renmevik.wmlsjava.String.replace(sDate, "MMM", com.renmevik.wmlsjava.String.elementAt("ENE;FEB;MAR;ABR;MAYO;JUN;JUL;AGO;SEPT;OCT;NOV;DIC", Lang.parseInt(com.renmevik.wmlsjava.String.subString(psDatetime, 4, 2)) - 1, ";"));
		sDate = com.renmevik.wmlsjava.String.replace(sDate, "MM", com.renmevik.wmlsjava.String.subString(psDatetime, 4, 2));
		sDate = com.renmevik.wmlsjava.String.replace(sDate, "DD", com.renmevik.wmlsjava.String.subString(psDatetime, 6, 2));
		sDate = com.renmevik.wmlsjava.String.replace(sDate, "hh", com.renmevik.wmlsjava.String.subString(psDatetime, 8, 2));
		sDate = com.renmevik.wmlsjava.String.replace(sDate, "mm", com.renmevik.wmlsjava.String.subString(psDatetime, 10, 2));
		return com.renmevik.wmlsjava.String.replace(sDate, "ss", com.renmevik.wmlsjava.String.subString(psDatetime, 12, 2));
		}



	/**
	 * Walks a hex string of entries. Each entry starts with 4 characters read as a decimal length,
	 * counted in bytes and doubled to hex characters, followed by a 4-character id and the value.
	 * For example "0005" "3035" "414243" sets r62s05 to "ABC" and consumes all 14 characters.
	 */
	static void parseSubField(String fieldNum, String field)
		{
		String fHex = field;
		int sizeHex = com.renmevik.wmlsjava.String.length(fHex);
		int size = Lang.parseInt(com.renmevik.wmlsjava.String.subString(fHex, 0, 4)) * 2;
		// A negative length, or one running past the data, stops parsing and keeps the entries
		// already stored.
		if (size < 0 || size > sizeHex - 4)
			return;

		String fField = com.renmevik.wmlsjava.String.subString(fHex, 4, size);
		String fId = com.renmevik.wmlsjava.String.subString(fField, 0, 4);
		fField = com.renmevik.wmlsjava.String.subString(fField, 4, size - 4);
		String fieldValue = fField;
		// Ids 06, 03 and 08 keep their value in hex; all others are converted to characters.
		if (!(ISO.hexToChar (fId).compareTo("06") == 0) && !(ISO.hexToChar (fId).compareTo("03") == 0) && !(ISO.hexToChar (fId).compareTo("08") == 0) )
			fieldValue = ISO.hexToChar (fField);

		WMLBrowser.setVar("r" + fieldNum + "s" + ISO.hexToChar(fId), fieldValue);
		// The 4 length characters are added so the recursion starts at the next entry.
		size += 4;
		if (size < sizeHex)
			parseSubField(fieldNum, com.renmevik.wmlsjava.String.subString(fHex, size, sizeHex));

		}



	/**
	 * Appends "metric;value" to rsMetricas, creating the store if needed. It then empties the
	 * statistic variable so the next record counts from zero.
	 */
	static void addMetrica(String psMetrica, String psEstatistica)
		{
		int iRS = RecordStore.openStore("rsMetricas", true);
		if ((isvalid (iRS)) )
		{
			RecordStore.addRecord(iRS, (psMetrica + ";") + WMLBrowser.getVar(psEstatistica));
			WMLBrowser.setEnv(psEstatistica, "");
			RecordStore.closeStore(iRS);
		}

		}




	/**
	 * True only when every bit set in piBit is also set in piValor.
	 */
	static boolean bit(int piBit, int piValor)
		{
		return (((piValor &piBit) == piBit));
		}


	static String getBit(int piBit, int piValor)
		{
		return bit(piBit, piValor) ? "1" : "0";
		}


	/**
	 * The piStatus bits act as follows: 16 aligns left, 1 keeps the text in vLastMsg, 2 beeps, 8
	 * waits PTMR×50 ticks, and 4 goes idle and aborts. For example, 14 beeps, waits and aborts.
	 */
	static void showMsg(String psMsg, int piStatus)
		{
		Dialogs.setAlignment("center");
		if (bit(16, piStatus) )
			Dialogs.setAlignment("left");

		if (bit(1, piStatus) )
			WMLBrowser.setVar("vLastMsg", psMsg);

		Console.printLn ("(DEBUG) RELEASE=[" + WMLBrowser.getVar ("PWMAMVERSION") + "] SHOW MSG=[" + psMsg + "]");
		// On Android with vError "1", the text goes to the reprobada card and the script aborts
		// there. vError is reset and the beep, wait and idle bits are never reached.
		if (((WMLBrowser.getVar("ISANDROID").compareTo("1") == 0) && (WMLBrowser.getVar ("vError").compareTo("1") == 0)) )
		{
			WMLBrowser.setVar("vMensajeError", psMsg);
			WMLBrowser.setVar("vError", "0");
			WMLBrowser.go("$(P)Tx.wml#reprobada");
			Lang.abort("");
		}
		else
		{
			// The dialog is suppressed while vCierreObserver is 1 or more.
			if ((Lang.parseInt(WMLBrowser.getVar("vCierreObserver")) < 1) )
				Dialogs.show("\n" + psMsg);

		}

		if (bit(2, piStatus) )
			WMLBrowser.beep("long", 1);

		if (bit(8, piStatus) )
			wait (0, 0);

		if (bit(4, piStatus) )
		{
			WMLBrowser.go("$(PUIDLE)");
			Lang.abort("");
		}

		}



	static void showMsgDb(int piMsgId, String psReplace, int piStatus)
		{
		showMsg(getMsg (piMsgId, psReplace), piStatus);
		}


	/**
	 * A negative id returns psReplace itself. Otherwise id/100 selects the view and id%100, padded
	 * to 2 digits, the key: 101 gives view "1" and key "01", and 11 gives view "0" and key "11".
	 * The third field of the record is the text.
	 */
	static String getMsg(int piMsgId, String psReplace)
		{
		if ((piMsgId < 0) )
			return psReplace;

		String sView = com.renmevik.wmlsjava.String.toString(piMsgId / 100);
		String sMsg = com.renmevik.wmlsjava.String.elementAt(findFuncRecord (sView, "", (piMsgId % 100), 2), 2, ";");
		// "XX" in the stored text is replaced by psReplace, and an empty result falls back to a
		// fixed processing text. Literal backslash-n sequences become line breaks.
		if (!(psReplace.compareTo("") == 0))
			sMsg = com.renmevik.wmlsjava.String.replace(sMsg, "XX", psReplace);

		if ((sMsg.compareTo("") == 0) )
			sMsg = "PROCESANDO..";

		return com.renmevik.wmlsjava.String.replace(sMsg, "\\n", "\n");
		}



	/**
	 * Opens the store without creating it and applies the view, then searches for the key at field
	 * piKeyPos. An absent store, an empty view or no match returns "".
	 */
	static String findRecord(String psDbName, String psView, String psKey, int piKeyPos, boolean pbOrdered)
		{
		int iRs = RecordStore.openStore(psDbName, false);
		String sRec = "";
		if ((isvalid (iRs)) )
		{
			if ((RecordStore.setView(iRs, psView, 0, ";") > 0) )
			{
				int iId = RecordStore.findRecord(iRs, psKey, piKeyPos, ";", pbOrdered);
				if ((isvalid (iId)) )
					sRec = RecordStore.getRecord(iRs, iId);

			}

			RecordStore.closeStore(iRs);
		}

		return sRec;
		}



	static String findFuncRecord(String psView, String psKeyPrefix, int piKey, int piViewSize)
		{
		// Keys in the func store are the prefix followed by the number left padded to piViewSize
		// digits.
		return findRecord("func", psView, (psKeyPrefix + com.renmevik.wmlsjava.String.padLeft (com.renmevik.wmlsjava.String.toString(piKey), "0", piViewSize)), 1, true);
		}





	static public void showMsgHost(String psErrorCode, int piStatus)
	{
		showMsg(getHostErrorMsg(psErrorCode), piStatus);
	}

	/**
	 * Reads the third field of the "H" view record for the code. Unlike getMsg there is no
	 * fallback text, so an unknown code gives "".
	 */
	public static String getHostErrorMsg(String psErrorCode)
		{
		return com.renmevik.wmlsjava.String.elementAt(findFuncRecord("H", "", Lang.parseInt(psErrorCode), 2), 2, ";");
		}




	/**
	 * Busy-waits until the tick counter passes the target. The target is counted from piBeginTicks
	 * when positive, otherwise from now, plus piDelay (or PTMR when piDelay is 0 or less) times 50
	 * ticks; for example, PTMR 2 gives 100 ticks.
	 */
	static void wait(int piBeginTicks, int piDelay)
		{
		int lastTimer;
		lastTimer = ((piBeginTicks > 0)? piBeginTicks: com.renmevik.wmlsjava.System.currentTicks());
		lastTimer += ((piDelay <= 0) ? Lang.parseInt(WMLBrowser.getVar("PTMR")) : piDelay) * 50;
		while ((lastTimer > com.renmevik.wmlsjava.System.currentTicks()))
		{
		}

		}





	public static void continueProcessISO()
{
		// r63 is cleared so a message left from an earlier exchange is not shown again.
		WMLBrowser.setVar("r63", "");
		String sendFields = WMLBrowser.getVar("vSendFields");
		String mandatoryFields = WMLBrowser.getVar("vMandatoryFields");
		String sR12;
		String sR13;
		boolean bCheckMAC;

		showMsgDb(101, WMLBrowser.getVar("vSaleTitle1"), 0);

		// The online exchange runs unless offline mode is on without status "1". With vGoOffline
		// "1" and a status other than "0" or "1", neither block runs and only the dates below are
		// set.
		if ((WMLBrowser.getVar("vGoOffline").compareTo("1") != 0) || (((WMLBrowser.getVar("vGoOfflineStatus").compareTo("1")) == 0) && (WMLBrowser.getVar ("vGoOffline").compareTo("1") == 0)) )
		{
			// The MAC is checked unless vStQr is "3". The NSU is never checked here, and any send
			// error aborts through $PUER.
			bCheckMAC = ((WMLBrowser.getVar("vStQr").compareTo("3")) != 0);
			sendISO(sendFields, mandatoryFields, true, false, bCheckMAC);

			// r62 must be parsed before updateRefund, which reads r62s03 and r62s05.
			if ( (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar ("r62"))) )
			{
				parseSubField ("62", WMLBrowser.getVar("r62"));
			}

			if ( (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar ("r63"))) )
			{
				String sMsg = ISO.hexToChar (WMLBrowser.getVar("r63"));

				// QR transactions show the host text without status bits, so they continue; others
				// use status 14, which aborts the script.
				if ( (WMLBrowser.getVar("vStQr").compareTo("") != 0) )
				{
					Dialogs.show("\n" + sMsg);
				}
				else
				{
					showMsg (sMsg, 14);
				}
			}

			// false leaves the stored reversal alone here; sendISO already cleared it when r39
			// arrived.
			showMsgErrorTrx(false);
			validateMandatoryFields("r37");
			validateResponse();
			deletePosServicios();
			updateRefund("rsTrx");
			updateRefund("rsTrxTCC");
		}

		// In offline mode with status "0", the refund records are updated and saveRefundOffline
		// runs instead of the online ending.
		if ( (WMLBrowser.getVar ("vGoOfflineStatus").compareTo("0") == 0) && (WMLBrowser.getVar("vGoOffline").compareTo("1") == 0) )
		{
			updateRefund("rsTrx");
			updateRefund("rsTrxTCC");
			WMLBrowser.go("$(P)refund3.wsc#saveRefundOffline()");
			Lang.abort("");
		}

		sR12 = WMLBrowser.getVar("r12");
		sR13 = WMLBrowser.getVar("r13");
		// The date and time come from "20"+r13+r12, so the positions match formatDate only when
		// r13 holds year, month and day and r12 holds hhmmss.
		WMLBrowser.setEnv("WALastTime", formatDate (("20" + sR13 + sR12), "hh:mm") );
		WMLBrowser.setEnv("WALastDate", formatDate (("20" + sR13 + sR12), "DD/MM/YY") );
		WMLBrowser.setEnv("WASTATUSTRX", "2");
		WMLBrowser.setVar("vVia", "1");

		// Navigation plus abort ends this script; printing continues in repRefund.
		WMLBrowser.go("$(P)repRefund.wsc#continuaProcessISO");
		Lang.abort("");

}




	/**
	 * The cancelled receipt number is left padded to 4 digits (for example "12" becomes "0012").
	 * Only the first dbDetailPos record with a matching WAReferenciaSend is deleted, and the store
	 * is defragmented afterwards; an absent store is not created.
	 */
	public static void deletePosServicios()
{
		String vNumReciboCanc = com.renmevik.wmlsjava.String.padLeft (WMLBrowser.getVar("vNumReciboCanc"), "0", 4);
		int iRsTable = RecordStore.openStore("dbDetailPos", false);
		int iRecId;

		if (isvalid (iRsTable) )
		{
			iRecId = RecordStore.getNextRecordId(iRsTable, 0);
			while (isvalid (iRecId) && !(iRecId <= 0) )
			{
				if (WMLBrowser.getVarFromStr(RecordStore.getRecord(iRsTable, iRecId) , "WAReferenciaSend").compareTo(vNumReciboCanc) == 0)
				{
					RecordStore.deleteRecord(iRsTable, iRecId);
					break;
				}
				iRecId = RecordStore.getNextRecordId (iRsTable, iRecId);
			}
			RecordStore.closeStore(iRsTable);
			RecordStore.defragStore("dbDetailPos");
		}

	}



	/**
	 * Finds the first record in pDbTx whose receipt and WAComercio both match, and rewrites its
	 * "name=value" text with the new host values. It then replaces the record by delete and add
	 * and marks vStatusTrx 1. Records without a match are left unchanged.
	 */
	public static void updateRefund(String pDbTx)
{
		String vNumReciboCanc = com.renmevik.wmlsjava.String.padLeft (WMLBrowser.getVar("vNumReciboCanc"), "0", 4);
		int iRsTrx = RecordStore.openStore(pDbTx, true);
		String sRef;
		String sComercio;
		String sID;
		String sCardName;
		String sRecord;
		String sRecord1;
		String sRecord2;
		String sModoCapt;
		String sRef1;
		int iRecordId;
		String vComercio;
		String vID;
		String vModoCapt;
		String sSesion;

		if (!isvalid (iRsTrx) )
			showMsgDb(35, "TRX", 15);

		vComercio = WMLBrowser.getVar("WAComercio");
		vID = WMLBrowser.getVar("r62s05");
		vModoCapt = WMLBrowser.getVar("vModoCapt");
		iRecordId = RecordStore.getNextRecordId(iRsTrx, 0);
		sSesion = com.renmevik.wmlsjava.String.subString(WMLBrowser.getVar("r62s03"), 0, 2);

		while (isvalid (iRecordId) && !(iRecordId <= 0) )
		{
			sRecord = RecordStore.getRecord(iRsTrx, iRecordId);
			sRef = WMLBrowser.getVarFromStr(sRecord, "WAReferenciaSend");
			sComercio = WMLBrowser.getVarFromStr(sRecord, "WAComercio");
			sID = WMLBrowser.getVarFromStr(sRecord, "r62s05");
			sCardName = WMLBrowser.getVarFromStr(sRecord, "vCardName");
			sModoCapt = WMLBrowser.getVarFromStr(sRecord, "vModoCapt");

			if (!(sRef.compareTo(vNumReciboCanc) == 0) || !(sComercio.compareTo(vComercio) == 0))
			{
				// Only advances to the next record; the save and restore leave vNumReciboCanc
				// unchanged.
				sRef1 = vNumReciboCanc;
				iRecordId = RecordStore.getNextRecordId(iRsTrx, iRecordId);
				vNumReciboCanc = sRef1;
				continue;
			}

			// Old values are read from the stored record so that the exact "name=oldvalue" text
			// can be found and replaced.
			sRecord1 = com.renmevik.wmlsjava.String.replace(sRecord, "r12=" + RecordStore.getVarFromRecord (iRsTrx, iRecordId , "r12" ), "r12=" + WMLBrowser.getVar("r12") );
			sRecord1 = com.renmevik.wmlsjava.String.replace(sRecord1, "r62s05=" + sID, "r62s05=" + vID);
			sRecord1 = com.renmevik.wmlsjava.String.replace(sRecord1, "vModoCapt=" + sModoCapt, "vModoCapt=" + vModoCapt);
			sRecord1 = com.renmevik.wmlsjava.String.replace(sRecord1, "r62s03=" + RecordStore.getVarFromRecord (iRsTrx, iRecordId , "r62s03" ), "r62s03=" + WMLBrowser.getVar("r62s03") );
			// vServicio is built from r62s03 characters 6-7 and 30-33, joined by "#".
			sRecord1 = com.renmevik.wmlsjava.String.replace(sRecord1, "vServicio=" + RecordStore.getVarFromRecord (iRsTrx, iRecordId , "vServicio" ), "vServicio=" + com.renmevik.wmlsjava.String.subString(WMLBrowser.getVar ("r62s03"), 6, 2) + "#" + com.renmevik.wmlsjava.String.subString(WMLBrowser.getVar ("r62s03"), 30, 4));
			// Both vTServSes and vSesion take the session from the first two characters of r62s03.
			sRecord1 = com.renmevik.wmlsjava.String.replace(sRecord1, "vTServSes=" + RecordStore.getVarFromRecord (iRsTrx, iRecordId , "vTServSes" ), "vTServSes=" + WMLBrowser.getVar("vTipoServ") + sSesion);
			sRecord1 = com.renmevik.wmlsjava.String.replace(sRecord1, "vSesion=" + RecordStore.getVarFromRecord (iRsTrx, iRecordId , "vSesion" ), "vSesion=" + sSesion);

			// vCardName is stored URL-escaped, so both the old and new names are escaped before
			// matching.
			sRecord2 = com.renmevik.wmlsjava.String.replace(com.renmevik.wmlsjava.String.replace(sRecord1, "vCardName=" + URL.escapeString(sCardName), "vCardName=" + URL.escapeString(WMLBrowser.getVar ("vCardName"))), "vStatusTrx=0", "vStatusTrx=1");

			// Delete then add gives the rewritten record a new id; the break stops at the first
			// match.
			RecordStore.deleteRecord(iRsTrx, iRecordId);
			RecordStore.addRecord(iRsTrx, sRecord2);
			break;
		}

		RecordStore.closeStore(iRsTrx);
		RecordStore.defragStore (pDbTx);
		return;

	}

	/**
	 * Reached by navigation from continueProcessISO. It stores the request fields for later
	 * sending, then sets the same last date, time and status as the online path before moving on
	 * to repRefund.
	 */
	public static void saveRefundOffline() {
		Console.printLn ("Save refund offline");
		String sR12;
		String sR13;

		saveEmv();

		sR12 = WMLBrowser.getVar("r12");
		sR13 = WMLBrowser.getVar("r13");

		WMLBrowser.setEnv("WALastTime", formatDate (("20" + sR13 + sR12), "hh:mm"));
		WMLBrowser.setEnv("WALastDate", formatDate (("20" + sR13 + sR12), "DD/MM/YY"));
		WMLBrowser.setEnv("WASTATUSTRX", "2");
		WMLBrowser.setVar("vVia", "1");
		WMLBrowser.go("$(P)repRefund.wsc#continuaProcessISO");
	}

	/**
	 * Saves every variable named in vSendFields, plus vSendFields, WAReferenciaSend and
	 * WAComercio, as one record in dbRefOffline. The record id is kept in WAEMVP.
	 */
	static void saveEmv()
	{
		int rsRev;
		int idRev;
		String sendFields;

		rsRev = RecordStore.openStore("dbRefOffline", true);

		sendFields = WMLBrowser.getVar ("vSendFields") + ";vSendFields;WAReferenciaSend;WAComercio";
		idRev = RecordStore.addRecordFromVars(rsRev, sendFields);

		if (!isvalid (idRev))
		{
			// The store is closed first because showMsgDb with status 14 aborts the script and
			// would skip the later close.
			RecordStore.closeStore(rsRev);
			showMsgDb(11, "", 14);
		}

		RecordStore.closeStore(rsRev);
		WMLBrowser.setEnv("WAEMVP", idRev);
	}


}
