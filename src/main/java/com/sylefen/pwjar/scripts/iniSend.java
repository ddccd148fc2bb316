/*
 * Runs a terminal's ISO message exchange with a host, along with its helpers, keeping all state in
 * browser variables and environment settings read and written through WMLBrowser. processISO
 * starts an initialization request; sendIsoIniParametros fills it in and hands it to sendISO.
 * sendISO pads fields, connects or reuses a socket, sends, receives, records metrics and can
 * schedule a reversal on failure. The working MAC key taken from the reply's field 62 is the key
 * geraMAC later uses, through calculateMACISO9797Alg3IP, when checaMAC validates a response's r64.
 * Message texts come from the "func" record store via getMsg and findRecord, and showMsg reads
 * status bit flags to decide on beeps, waits and navigation.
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
 * All members are static and share state only through browser variables, environment settings and
 * record stores, so callers must set the f-fields and control variables before calling sendISO.
 */
public class iniSend extends Wmls2Java {

 /**
  * Returns -927 in place of a non-negative result when f11 is set and its integer value differs
  * from r11; because parsed integers are compared, "000123" and "123" match. An empty f11 or an
  * already negative result passes through unchanged.
  */
 static int checaNSU(int piResult, String psF11, String psR11)
    {
        if ((psF11.compareTo("") != 0 && Lang.parseInt(psF11) != Lang.parseInt(psR11)) && piResult >= 0)
        {
            
            return -927;
        }
        else
        {
            return piResult;
        }
    }

    /**
     * For a non-negative result, recomputes the response MAC over the fields named in vSendFields
     * and vMandatoryFields and compares it with psR64; the && short-circuits, so no MAC is
     * computed after a failure. On a mismatch it sets iResultMAC to "1", which sendISO reads
     * later, and returns -927.
     */
    static int checaMAC(int piResult, String psR64)
    {
        if ((piResult >= 0 && geraMAC(true, WMLBrowser.getVar("vSendFields"), WMLBrowser.getVar("vMandatoryFields")).compareTo(psR64) != 0))
        {
            WMLBrowser.setVar("iResultMAC", "1");

            return -927;
            
        }
        else
        {
            return piResult;
        }
    }

    /**
     * Builds the MAC input from selected fields and returns its MAC under WALlaveTrabajoMAC. The
     * field lists are normalized first: the 'f' and 'r' letters are removed and each number is
     * left-padded to two digits, so "f3;f11;f41" becomes "03;11;41;". getMACVar uses these lists
     * to skip fields that are not in the message.
     */
    static String geraMAC(boolean pbIsResposta, String psSendFields, String psMandatoryFields)
    {
        String sSendFields = com.renmevik.wmlsjava.String.replace(com.renmevik.wmlsjava.String.replace(psSendFields, "f", ""), "r", "");
        String sMandatoryFields = com.renmevik.wmlsjava.String.replace(com.renmevik.wmlsjava.String.replace(psMandatoryFields, "f", ""), "r", "");
        String sElements = sSendFields;
        // Pass 0 normalizes the send list; pass 1, reached only for responses, normalizes the
        // mandatory receive list.
        for (int i = 0; i < 2; i++) {
        	
            String sResult = "";
            for (int j = 0; j <= com.renmevik.wmlsjava.String.elements(sElements, ";"); j++) {
            	
                String sCurrElem = com.renmevik.wmlsjava.String.elementAt(sElements, j, ";");
                // Empty elements are dropped rather than padded into a "00" entry.
                if (sCurrElem.compareTo("") != 0)
                {
                    sResult = sResult + com.renmevik.wmlsjava.String.padLeft(sCurrElem, "0", 2) + ";";
                }
            }
            if (i == 0)
            {
                sSendFields = sResult;
                // A request MAC uses only the send list, so the second pass is skipped.
                if (!pbIsResposta) {                
                    break;
                }                
                sElements = sMandatoryFields;
            } else {
            	
                sMandatoryFields = sResult;
            }
        }
        String sData;
        // The order of the appends below fixes the MAC input layout: the processing code (r3 for a
        // response, f3 for a request), f4, f11, the response-only r12, r13 and r39, then f41 and
        // f42. Changing that order changes every MAC.
        if (pbIsResposta)
        {
            sData = getMACVar("r3", sSendFields, " ", "D", 6, true, true, true, false);
        }
        else
        {
            sData = getMACVar("f3", sSendFields, " ", "D", 6, true, true, true, false);
        }
        sData = sData + getMACVar("f4", sSendFields, "0", "E", 12, true, true, true, false);
        sData = sData + getMACVar("f11", sSendFields, "", "D", 0, false, false, false, true);
        if (pbIsResposta)
        {
            sData = sData + getMACVar("r12", sMandatoryFields, "", "D", 0, false, false, false, true);
            sData = sData + getMACVar("r13", sMandatoryFields, "", "D", 0, false, false, false, true);
            sData = sData + getMACVar("r39", sMandatoryFields, " ", "D", 3, true, true, true, false);
        }
        sData = sData + getMACVar("f41", sSendFields, "", "D", 0, false, false, false, true);
        sData = sData + getMACVar("f42", sSendFields, " ", "D", 30, true, false, true, false);
        // The key must hold at least 32 hex digits, because calculateMACISO9797Alg3IP splits it
        // into two 16-digit halves.
        String sMac = calculateMACISO9797Alg3IP("0", WMLBrowser.getVar("WALlaveTrabajoMAC"), sData);
        return sMac;
    }
    
    /**
     * Returns one field's MAC contribution, or "" when the field is absent. psVar loses its first
     * letter and is padded to two digits ("f3" becomes "03"), then looked up in psFields; an empty
     * list skips this check. The flags select one of two shapes: pb2HexBfr alone hex-encodes the
     * raw value with no sizing (as used for f11, f41, r12 and r13), while pbConvertPad with
     * pb2HexAft sizes the text first and hex-encodes it afterwards.
     */
    static String getMACVar(String psVar, String psFields, String psPad, String psPadType, int piSize, boolean pbConvertPad, boolean pbMax, boolean pb2HexAft, boolean pb2HexBfr)
    {
        String sValue = psFields.compareTo("") != 0 && com.renmevik.wmlsjava.String.find(psFields, com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.subString(psVar, 1, com.renmevik.wmlsjava.String.length(psVar) - 1), "0", 2)) < 0 ? "" : WMLBrowser.getVar(psVar);
        if (sValue.compareTo("") == 0)
        {
            return "";
        }
        if (!pb2HexAft && pb2HexBfr && !pbConvertPad)
        {
            sValue = ISO.charToHex(sValue);
        }
        // With pbMax set, a value longer than piSize is cut to piSize characters and then receives
        // no padding.
        if (pbMax && com.renmevik.wmlsjava.String.length(sValue) > piSize)
        {
            sValue = com.renmevik.wmlsjava.String.subString(sValue, 0, piSize);
        }
        else if (piSize > 0 && sValue.compareTo("") != 0)
        {
            // Here piSize counts hex digits. For "D", the text is padded to piSize/2 characters:
            // f42 "ABC" with piSize 30 gets 15-3=12 spaces, giving 15 characters and 30 hex
            // digits. The other pad type appends (piSize-length)/2 pad characters: f4 "1000" with
            // piSize 12 gets 4 zeros and becomes "10000000". In this branch the pad always goes
            // after the value.
            if (pbConvertPad)
            {
                String sPad = com.renmevik.wmlsjava.String.toUpper(psPadType).compareTo("D") == 0 ? com.renmevik.wmlsjava.String.padRight("", psPad, piSize / 2 - com.renmevik.wmlsjava.String.length(sValue)) : com.renmevik.wmlsjava.String.padLeft("", psPad, (piSize - com.renmevik.wmlsjava.String.length(sValue)) / 2);
                sValue += sPad;
            }
            else
            {
                // Without conversion, the value is padded to piSize characters, on the right for
                // "D" and on the left otherwise.
                sValue = com.renmevik.wmlsjava.String.toUpper(psPadType).compareTo("D") == 0 ? com.renmevik.wmlsjava.String.padRight(sValue, psPad, piSize) : com.renmevik.wmlsjava.String.padLeft(sValue, psPad, piSize);
            }
        }
        if (pb2HexAft && !pb2HexBfr && pbConvertPad)
        {
            sValue = ISO.charToHex(sValue);
        }
        return sValue;
    }
	


	/**
	 * Computes a chained MAC over hex data in 16-digit (8-byte) blocks, following the two-key ISO
	 * 9797 algorithm 3 scheme. Every block except the last is encrypted with kl+kl, and the last
	 * block with kl+kr. Each block is XORed with the previous output before it is encrypted, and
	 * the final output is the MAC. An encryption failure empties the chain and stops the loop, so
	 * "" is returned.
	 */
	public static String calculateMACISO9797Alg3IP(String psSlot, String psWorkingKey, String psData) {
	
			
			/* Calculate keys */
			
			String kl = com.renmevik.wmlsjava.String.subString(psWorkingKey, 0, 16);
			// kl is the first 16 hex digits of the working key, and kr is the next 16.
			String kr = com.renmevik.wmlsjava.String.subString(psWorkingKey, 16, 16);
			
			/* S100 - Pad data if necessary */
			
			int dLen = com.renmevik.wmlsjava.String.length(psData);
			String d;
			// Data is right-padded with '0' to a whole number of blocks: 37 digits give 37 - 5 +
			// 16 = 48.
			if ((dLen % 16) == 0) {
				d = psData;
			} else {
				dLen = (dLen - (dLen % 16)) + 16;
				d = com.renmevik.wmlsjava.String.padRight(psData, "0", dLen);
			}

			Console.printLn("Terminal data: " + d);
			
			/* S200 - Calculate MAC */
			
			String y_i = "0000000000000000";
			String yi;
			int i = 0;
			int iRet = 0;
			while ((i < dLen) && (iRet == 0)) {
				yi = com.renmevik.wmlsjava.String.subString(d, i, 16);
				// PWWIN devices encrypt in software through APP_encryptBuffer, while others use
				// the PIN pad; both leave the result in PSOUTPUT.
				if (WMLBrowser.getVar("MODELNO").compareTo("PWWIN") == 0) {
					// While another block follows (i + 16 < dLen), the key is kl twice; for the
					// last block it is kl followed by kr.
					iRet = APP_encryptBuffer("PSOUTPUT", psSlot, kl + ((i + 16) < dLen ? kl : kr), Crypto.xor(yi, y_i));
				} else {
					iRet = PINPad.encryptBuffer("PSOUTPUT", psSlot, kl + ((i + 16) < dLen ? kl : kr), Crypto.xor(yi, y_i));
				}
				y_i = iRet == 0 ? WMLBrowser.getVar("PSOUTPUT") : "";
				i = i + 16;
			}

			return y_i;
		}

		/**
		 * Encrypts psData with 3DES EDE under the key recovered by getMK_SK and stores the result
		 * in psOutputVar. Success (0) means the output has the same length as the input; otherwise
		 * it returns -1 and sets the variable to "".
		 */
		static int APP_encryptBuffer(String psOutputVar, String psFakeSlot, String psWorkingKey, String psData) {
			Console.printLn("<APP_encryptBuffer>");
			int iRet;
			String sMK_SK = getMK_SK(psWorkingKey);
			String sOutput = Crypto.encrypt3DES_EDEHexa(psData, sMK_SK);
			iRet = com.renmevik.wmlsjava.String.length(psData) == com.renmevik.wmlsjava.String.length(sOutput) ? 0 : -1;
			WMLBrowser.setVar(psOutputVar, iRet == 0 ? sOutput : "");
			Console.printLn("</APP_encryptBuffer ret=" + com.renmevik.wmlsjava.String.toString(iRet) + ">");
			return iRet;
		}
		/**
		 * Recovers the clear working key by 3DES-decrypting the hex working key under MASTERKEY.
		 */
		static String getMK_SK(String psWorkingKey) {
			String sOutput;
			sOutput = Crypto.decrypt3DES_EDEHexa(psWorkingKey, WMLBrowser.getVar("MASTERKEY"));
			return sOutput;
		}
		
	/**
	 * Sends the fields listed in psSendList and receives a reply that must contain
	 * psMandatoryReceiveList, returning a negative code on failure. sISOStep records how far the
	 * exchange got (A connect, B build, C send, D receive) and is saved in ISOStep on failure.
	 * pbCheckNSU and pbCheckMAC add checaNSU and checaMAC after the exchange, and pbStopOnError
	 * ends the script through $PUER on failure.
	 */
	static int sendISO(String psSendList, String psMandatoryReceiveList, boolean pbStopOnError, boolean pbCheckNSU, boolean pbCheckMAC)
	    {
	        int iResult;
	        String sISOHost;
	        String sISOPort;
	        int iSocket;
	        String sISOStep;
	        String sPartef3;
	        String sSocketControl;
	        String sSuccess = "1";

	        // Types 11 and 12 start with vStQr cleared, which affects the header choice and the
	        // reversal clearing further down.
	        if ((WMLBrowser.getVar("vTipoTrx").compareTo("11") == 0) || (WMLBrowser.getVar("vTipoTrx").compareTo("12") == 0)) {
	            WMLBrowser.setVar("vStQr", "");
	        }
	        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>>vRevQRCode / WAReversalID / vStQr=["
	                + WMLBrowser.getVar("vRevQRCode") + "/" + WMLBrowser.getVar("WAReversalID") + "/"
	                + WMLBrowser.getVar("vStQr") + "]");
	        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] QR vISOCh=["
	                + WMLBrowser.getVar("vISOCh") + "]");
	        sISOHost = WMLBrowser.getVar("vIsoHost");
	        sISOPort = WMLBrowser.getVar("vIsoPort");


	        // An f60 longer than 3 characters is replaced by the hex of WAVerSoftware; otherwise
	        // f60 itself is hex-encoded. The init request's f60, "$(WAVerSoftware)", has 16
	        // characters and takes the first branch.
	        if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("f60")) ) {
	            if (com.renmevik.wmlsjava.String.length(WMLBrowser.getVar("f60")) > 3)
	            {
	                WMLBrowser.setVar("f60", ISO.charToHex(WMLBrowser.getVar("WAVerSoftware")));
	            }
	            else
	            {
	                WMLBrowser.setVar("f60", ISO.charToHex(WMLBrowser.getVar("f60")));
	            }
	           
	        }

	        // Fixed-width fields are right-padded with spaces: f37 to 12, f41 to 8, f42 to 15 and
	        // f43 to 40.
	        if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("f37")) ) {
	            WMLBrowser.setVar("f37", com.renmevik.wmlsjava.String.padRight(WMLBrowser.getVar("f37"), " ", 12));
	        }

	        if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("f41"))) {
	            WMLBrowser.setVar("f41", com.renmevik.wmlsjava.String.padRight(WMLBrowser.getVar("f41"), " ", 8));
	            Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] f41=["
	                    + WMLBrowser.getVar("f41") + "]");
	        }
	        if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("f42")) ) {
	            WMLBrowser.setVar("f42", com.renmevik.wmlsjava.String.padRight(WMLBrowser.getVar("f42"), " ", 15));
	            Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] f41=["
	                    + WMLBrowser.getVar("f42") + "]");
	        }
	        if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("f43")) ) {
	            WMLBrowser.setVar("f43", com.renmevik.wmlsjava.String.padRight(WMLBrowser.getVar("f43"), " ", 40));
	        }

	        // The packager is loaded before either send path, so both paths use the isoAuth.txt
	        // layout.
	        ISO.readPackager("isoAuth.txt");    // Read packager from Files    
	        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] SEND ISO=[PACKAGER ISOAUTH]");
	        
	            
	        // A find result of 0 means vISOCh begins with "NAC" in any case. Those channels manage
	        // the socket here; all others go through the single transactMessage call.
	        if (com.renmevik.wmlsjava.String.find(com.renmevik.wmlsjava.String.toUpper(WMLBrowser.getVar("vISOCh")), "NAC") == 0) {
	            sISOStep = "A";
	            iSocket = 0;

	            sSocketControl = "0";

	            sPartef3 = com.renmevik.wmlsjava.String.subString(WMLBrowser.getVar("f3"), 0, 3);

	            Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>>f3/sPartef3=["
	                    + WMLBrowser.getVar("f3") + sPartef3 + "]");
	            Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION")
	                    + "] >>>vIsoHostControl/vIsoHost/vIsoPortControl/vIsoPort/vSocketcontrol =["
	                    + WMLBrowser.getVar("vIsoHostControl") + "/" + sISOHost + "/"
	                    + WMLBrowser.getVar("vIsoPortControl") + "/" + sISOPort + "/"
	                    + WMLBrowser.getVar("vSocketcontrol") + "]");

	            // The open socket is reused only when the host and port match those saved with it
	            // and f3 starts with "900". sPartef3 also decides below whether the socket gets
	            // closed.
	            if ((!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("vIsoHostControl"))
	                    && (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("vIsoPortControl")) ))
	                    && (WMLBrowser.getVar("vIsoHostControl").compareTo(sISOHost) == 0
	                    && WMLBrowser.getVar("vIsoPortControl").compareTo(sISOPort) == 0)
	                    && sPartef3.compareTo("900") == 0) {
	                Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION")
	                        + "] >>>Reaproveitando o socket=[]");
	                iSocket = Lang.parseInt(WMLBrowser.getVar("vSocketcontrol"));
	                sSocketControl = "1";
	            }
	             if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("vMsgSend")) ) {
	                showMsg(WMLBrowser.getVar("vMsgSend"), 0);
	            }
	            // A stale socket recorded in vSocketcontrol is closed before a new connection is
	            // made, and the host, port and socket are saved for reuse.
	            if (sSocketControl.compareTo("0") == 0) {
	                Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>>Fazendo Iso.connect=[]");
	                if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("vSocketcontrol")))
	                    ISO.disconnect(Lang.parseInt(WMLBrowser.getVar("vSocketcontrol")));
	                iSocket = ISO.connect(sISOHost, Lang.parseInt(sISOPort),
	                        WMLBrowser.getVar("WAUseSSL").compareTo("1") == 0);
	                WMLBrowser.setVar("vIsoHostControl", sISOHost);
	                WMLBrowser.setVar("vIsoPortControl", sISOPort);
	                WMLBrowser.setVar("vSocketcontrol", iSocket);
	                Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION")
	                        + "] >>>vIsoHostControl 2/vIsoHost 2/vIsoPortControl 2/vIsoPort 2/vSocketcontrol 2=["
	                        + WMLBrowser.getVar("vIsoHostControl") + "/" + sISOHost + "/"
	                        + WMLBrowser.getVar("vIsoPortControl") + "/" + sISOPort
	                        + WMLBrowser.getVar("vSocketcontrol") + "]");
	            }
	            // A negative socket value is the error code. The saved connection is forgotten,
	            // and a pending reversal is cleared when vSTARTREVERSAL is "1" and vSENDREVERSAL
	            // is "0".
	            if (iSocket < 0) {
	                iResult = iSocket;
	                WMLBrowser.setVar("vIsoHostControl", "");
	                WMLBrowser.setVar("vIsoPortControl", "");
	                WMLBrowser.setVar("vSocketcontrol", "");
	                if ((WMLBrowser.getVar("vSTARTREVERSAL").compareTo("1") == 0)
	                        && (WMLBrowser.getVar("vSENDREVERSAL").compareTo("0") == 0)) {
	                    clearReversal();
	                }

	            } else {

	                WMLBrowser.setVar("vDlUri", "");
	                sISOStep = "B";
	                // The channel header length is half the TPDU's hex length; for example, 10 hex
	                // digits give 5.
	                ISO.setChannel(WMLBrowser.getVar("vISOCh"), Lang.parseInt(com.renmevik.wmlsjava.String.length(WMLBrowser.getVar("vISOTpdu"))) / 2, 0);
	                // Because && binds tighter than ||, the QR header WATPDUQR is used when vStQr
	                // is set and WAReversalID is empty, or when WAReversalID is above 0 and
	                // vRevQRCode is "1".
	                if ((WMLBrowser.getVar("vStQr").compareTo("") != 0
	                        && WMLBrowser.getVar("WAReversalID").compareTo("") == 0)
	                        || (Lang.parseInt(WMLBrowser.getVar("WAReversalID")) > 0)
	                        && (WMLBrowser.getVar("vRevQRCode").compareTo("1") == 0)) {

	                    ISO.setMessageHeader(WMLBrowser.getVar("WATPDUQR"));
	                } else {
	                    ISO.setMessageHeader(WMLBrowser.getVar("vISOTpdu"));
	                }
	                iResult = ISO.buildMessage(psSendList);
	                if (iResult >= 0) {
	                    Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION")
	                            + "] f62 antes de sendBuiltMessage=[" + WMLBrowser.getVar("f62") + "]");

	                    sISOStep = "C";
	                    iResult = ISO.sendBuiltMessage(iSocket);
	                    if (iResult >= 0) {
	                        sISOStep = "D";
	                        if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("vMsgRece")) ) {
	                            showMsg(WMLBrowser.getVar("vMsgRece"), 0);
	                        }

	                        // VWTRTO gives the receive timeout.
	                        iResult = ISO.receiveMessage(iSocket, psMandatoryReceiveList,
	                                Lang.parseInt(WMLBrowser.getVar("VWTRTO")));
	                    }
	                }

	                // After a successful exchange whose f3 starts with "900", the socket stays
	                // open for the next such message; in every other case it is closed and the
	                // saved connection is cleared.
	                if (sPartef3.compareTo("900") != 0 || iResult < 0) {
	                    ISO.disconnect(iSocket);
	                    WMLBrowser.setVar("vIsoHostControl", "");
	                    WMLBrowser.setVar("vIsoPortControl", "");
	                    WMLBrowser.setVar("vSocketcontrol", "");

	                    Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION")
	                            + "] >>>Fazendo ISO.disconnect na sendiso=[]");
	                }

	            }
	            
	        } else {
	            WMLBrowser.setVar("vDlUri", "");
	            sISOStep = "D";
	            if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("vMsgRece")) ) {
	                showMsg(WMLBrowser.getVar("vMsgRece"), 0);

	            }
	            // For other channels, one transactMessage call performs the whole exchange, taking
	            // the host, port, channel and TPDU directly.
	            iResult = ISO.transactMessage(sISOHost, Lang.parseInt(sISOPort), psSendList, WMLBrowser.getVar("vISOCh"),
	                    WMLBrowser.getVar("vISOTpdu"), "", psMandatoryReceiveList);
	        }

	        // This runs after either path, whatever the result: the receive list is saved, two
	        // metrics are recorded and QTD is incremented.
	        WMLBrowser.setVar("vIsoListaResposta", psMandatoryReceiveList);
	        addMetrica("M08", "VWNITX");
	        addMetrica("M09", "VWNIRX");

	        WMLBrowser.setEnv("QTD",Lang.parseInt(WMLBrowser.getVar("QTD")) + 1);//Cantidad transacciones

	        // Type 12 skips everything below: no reversal clearing, no checks, no error counting
	        // and no stop on error.
	        if (WMLBrowser.getVar("vTipoTrx").compareTo("12") != 0) {
	            // A reply with r39 set clears the stored reversal, except when vStQr is "2".
	            if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("r39")) &&
	                    WMLBrowser.getVar("vStQr").compareTo("2") != 0) {
	                clearReversal();
	            }

	            if (pbCheckNSU) {
	                iResult = checaNSU(iResult, WMLBrowser.getVar("f11"), WMLBrowser.getVar("r11"));
	            }
	            if (pbCheckMAC) {
	                iResult = checaMAC(iResult, WMLBrowser.getVar("r64"));
	            }
	            // Success resets WERRQTD to 0.
	            if (iResult >= 0) {
	                WMLBrowser.setEnv("WERRQTD", 0);
	            } else {
	                // The MAC-failure flag is kept when r39 is "00", "09" or "11", or when this
	                // call is a reversal; otherwise it is cleared.
	                if (WMLBrowser.getVar("iResultMAC").compareTo(sSuccess) == 0) {
	                    if (WMLBrowser.getVar("vSTARTREVERSAL").compareTo(sSuccess) != 0) {
	                        if (WMLBrowser.getVar("r39").compareTo("00") != 0) {
	                            if (WMLBrowser.getVar("r39").compareTo("09") != 0) {
	                                if (WMLBrowser.getVar("r39").compareTo("11") != 0) {
	                                    WMLBrowser.setVar("iResultMAC", "");
	                                }
	                            }
	                        }
	                    }
	                }

	                Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] vSTARTREVERSAL=["
	                        + WMLBrowser.getVar("vSTARTREVERSAL") + "]");
	                // Outside a reversal, a failure schedules an automatic reversal: task 4 runs
	                // fwReversal.wml 15 seconds from now.
	                if (WMLBrowser.getVar("vSTARTREVERSAL").compareTo(sSuccess) != 0) { // se nao venho do reversal
	                    Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION")
	                            + "] reversaAutomatica_sendIso1=[" + WMLBrowser.getVar("reversaAutomatica") + "]");

	                    WMLBrowser.setVar("reversaAutomatica",sSuccess );
	                    WMLBrowser.setEnv("VWAL4",
	                            com.renmevik.wmlsjava.System.seconds2Datetime(com.renmevik.wmlsjava.System.currentTimeSecs() + 15));//Fecha y hora de la tarea programada
	                    WMLBrowser.setEnv("VWALURL4", "$(P)fwReversal.wml#mainCard");//URL de la tarea programada
	                    WMLBrowser.setEnv("VWENAL4", sSuccess);//Habilitar o deshabilitar la tarea programada.

	                }

	                Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION")
	                        + "] reversaAutomatica)sendIso2=[" + WMLBrowser.getVar("reversaAutomatica") + "]");

	                WMLBrowser.setVar("ISOStep", sISOStep);
	                // With pbStopOnError set, the error and step are saved, navigation goes to
	                // $PUER and the script ends, so the caller never sees the result.
	                if (pbStopOnError) {
	                    Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] SEND ISO=[ERRO HOST]");

	                    WMLBrowser.setVar("vErrISO", iResult);
	                    WMLBrowser.setVar("vErrISOStep", sISOStep);
	                    WMLBrowser.go("$PUER");
	                    Lang.abort("");
	                }

	            }
	        }
	        // Reached on every path that does not abort.
	        WMLBrowser.setVar("vNumIntentos", "0");
	        WMLBrowser.setVar("vTipoHost", sSuccess);
	        return iResult;
	    }

	/**
	 * True when every bit of the piBit mask is set in piValor; for example, bit(4, 14) is true and
	 * bit(1, 14) is false.
	 */
	static boolean bit(int piBit, int piValor)
    {
        return (piValor & piBit) == piBit;
    }

	static String getBit(int piBit, int piValor) {
	  return bit(piBit,piValor) ? "1" : "0";
	}

	
	/**
	 * Reassembles a value split by setBigVar by concatenating psName and psName1 to psName5,
	 * logging each part first.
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
	 * Stores up to 3000 characters as six 500-character parts in psName and psName1 to psName5;
	 * anything beyond 3000 characters is not stored. getBigVar joins the parts back together.
	 */
	public static void setBigVar(String psName, String psValue)
    {
        WMLBrowser.setVar(psName, com.renmevik.wmlsjava.String.subString(psValue, 0, 500));
        WMLBrowser.setVar(psName + "1", com.renmevik.wmlsjava.String.subString(psValue, 500, 500));
        WMLBrowser.setVar(psName + "2", com.renmevik.wmlsjava.String.subString(psValue, 1000, 500));
        WMLBrowser.setVar(psName + "3", com.renmevik.wmlsjava.String.subString(psValue, 1500, 500));
        WMLBrowser.setVar(psName + "4", com.renmevik.wmlsjava.String.subString(psValue, 2000, 500));
        WMLBrowser.setVar(psName + "5", com.renmevik.wmlsjava.String.subString(psValue, 2500, 500));

    }
	
	/**
	 * Deletes the rsRev store and disables scheduled task 4 by clearing its URL and setting
	 * VWENAL4 to "0". A failed delete shows message 11 with status 14, which beeps, waits and
	 * returns to idle, ending the script.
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
	 * Encodes one subfield as a 4-digit byte length, a 2-digit id and the value, all hex except
	 * the length, and appends it to f<fieldNum> unless clearField starts the field afresh.
	 * Subfield 25 with value "A" becomes hex "3235" + "41", which is 3 bytes, giving "0003323541".
	 * The return value is this subfield alone, while the stored field holds all subfields so far.
	 */
	static String formatSubField(String fieldNum, String pSubfieldNum, String pSubFieldValue, boolean clearField) {
		
        String fieldReturn;
        int fNum = Lang.parseInt(pSubfieldNum);
        // Each listed id has a fixed width and is right-padded with spaces; unlisted ids keep
        // their value as given.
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
        	
            // Subfield 23 always sends WASERLNO; an empty value first refreshes it from getSerie.
            if (com.renmevik.wmlsjava.String.isEmpty(pSubFieldValue)) {
            	
            	WMLBrowser.setEnv("WASERLNO", getSerie());
            }
            fieldReturn = com.renmevik.wmlsjava.String.padRight(WMLBrowser.getVar("WASERLNO"), " ", 24);
        } else if (fNum == 25) {
            fieldReturn = com.renmevik.wmlsjava.String.padRight(pSubFieldValue, " ", 1);
        } else if (fNum == 26) {
            
            // Subfield 26 is prefixed with the MM and CCCC variables.
            fieldReturn = WMLBrowser.getVar("MM") + WMLBrowser.getVar("CCCC") + pSubFieldValue;
            
        }else {
            fieldReturn = pSubFieldValue;
            
            
        }
        fieldReturn = ISO.charToHex(fieldReturn);
        fieldReturn = ISO.charToHex(com.renmevik.wmlsjava.String.padLeft(pSubfieldNum, "0", 2)) + fieldReturn;
        fieldReturn = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.length(fieldReturn)/ 2, "0", 4) + fieldReturn;
        if (!clearField) {
            fieldReturn = WMLBrowser.getVar("f" + fieldNum) + fieldReturn;
        }
        WMLBrowser.setVar("f" + fieldNum, fieldReturn);
        return fieldReturn;
    }
	
	 /**
	  * Decodes subfields written by formatSubField and stores each one as r<fieldNum>s<id>, such
	  * as r62s06. The 4-digit length counts bytes, so it is doubled to get hex digits, and the
	  * first 4 hex digits of the body are the id. Recursion continues past 4 + size digits:
	  * "0003323541" gives size 6, id "25" and value "A" in r62s25, then reaches the end at 10 and
	  * stops.
	  */
	 static void parseSubField(String fieldNum, String field) {
        String fHex = field;
        int size = Lang.parseInt(com.renmevik.wmlsjava.String.subString(fHex, 0, 4)) * 2;

        String fField = com.renmevik.wmlsjava.String.subString(fHex, 4, size);
        String fId = com.renmevik.wmlsjava.String.subString(fField, 0, 4);
        fField = com.renmevik.wmlsjava.String.subString(fField, 4, size - 4);
        String fieldValue = fField;

        // Subfields 06, 03 and 08 are stored as hex, and all others are decoded to text;
        // sendIsoIniParametros saves 06 and 08 in this hex form as working keys.
        if (    (((ISO.hexToChar(fId).compareTo("06")) != 0)
                        && ((ISO.hexToChar(fId).compareTo("03")) != 0))
                        && ((ISO.hexToChar(fId).compareTo("08")) != 0)) {
            fieldValue = ISO.hexToChar(fField);
        }

        WMLBrowser.setVar("r" + fieldNum + "s" + ISO.hexToChar(fId), fieldValue);
        int sizeHex = com.renmevik.wmlsjava.String.length(fHex);
        size+=4;
        if (size < sizeHex) {
            parseSubField(fieldNum, com.renmevik.wmlsjava.String.subString(fHex, size, sizeHex));
        }
    }
	
	
	/**
	 * Appends "<metric>;<value>" to rsMetricas, opening it with creation allowed, and clears the
	 * counter so it starts again. If the store cannot be opened, nothing is recorded and the
	 * counter is kept.
	 */
	static void addMetrica(String psMetrica, String psEstatistica)
    {
        int iRS = RecordStore.openStore("rsMetricas", true);
        if (isvalid(iRS))
        {
            RecordStore.addRecord(iRS, psMetrica + ";" + WMLBrowser.getVar(psEstatistica));
            WMLBrowser.setEnv(psEstatistica, "");
            RecordStore.closeStore(iRS);
        }
    }
	
	
	
	/**
	 * piStatus is a set of bits: 16 left-aligns, 1 saves the text in vLastMsg, 2 beeps, 8 waits
	 * PTMR, and 4 returns to idle and ends the script. A status of 14 therefore beeps, waits, then
	 * leaves. The bits are acted on in that order, so the wait happens before navigating away.
	 */
	static void showMsg(String psMsg, int piStatus)
    {
		Dialogs.setAlignment("center");
        if (bit(16,piStatus))
        {
        	 Dialogs.setAlignment("left");
        }
        if (bit(1,piStatus))
        {
            WMLBrowser.setVar("vLastMsg", psMsg);
        }

		
        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] SHOW MSG=["
                + psMsg + "]");
        
        // On Android with vError "1", the message goes to the reprobada card instead and the
        // script ends here, so bits 2, 8 and 4 are not acted on; vError is reset first.
        if ((WMLBrowser.getVar("ISANDROID").compareTo("1") == 0) && WMLBrowser.getVar("vError").compareTo("1") == 0) {
            WMLBrowser.setVar("vMensajeError", psMsg);
            WMLBrowser.setVar("vError", "0");
            WMLBrowser.go("$(P)Tx.wml#reprobada");
            Lang.abort("");
        } else { 
            // The dialog is suppressed while vCierreObserver is 1 or more.
            if (Lang.parseInt(WMLBrowser.getVar("vCierreObserver"))<1) {
            	Dialogs.show("\n" + psMsg);
            	
            }
           
        }

        if (bit(2,piStatus))
        {
            WMLBrowser.beep("long",1);
        }
        
        
        
        if (bit(8,piStatus))
        {
            wait(0, 0);
        }
        
        if (bit(4,piStatus))
        {
            WMLBrowser.go("$(PUIDLE)");
            Lang.abort("");
        }
    }
	
	/**
	 * Looks up message piMsgId through getMsg and shows it with the given status.
	 */
	static void showMsgDb(int piMsgId, String psReplace, int piStatus)
    {
        showMsg(getMsg(piMsgId, psReplace), piStatus);
    }
	
	/**
	 * Splits the id into a view (id / 100) and a two-digit key (id % 100): 11 reads view "0", key
	 * "11", and 1234 reads view "12", key "34". The text is the third ';' element of the record.
	 * "XX" is replaced by psReplace, an empty text becomes "PROCESANDO..", and backslash-n
	 * sequences become line breaks. A negative id returns psReplace as the text.
	 */
	static String getMsg(int piMsgId, String psReplace)
    {
        if (piMsgId < 0)
        {
            return psReplace;
        }
        String sView = com.renmevik.wmlsjava.String.toString(piMsgId / 100);
        String sMsg = com.renmevik.wmlsjava.String.elementAt(findFuncRecord(sView, "", piMsgId % 100, 2), 2, ";");
        if (psReplace.compareTo("") != 0)
        {
            sMsg = com.renmevik.wmlsjava.String.replace(sMsg, "XX", psReplace);
        }
        if (sMsg.compareTo("") == 0)
        {
            sMsg = "PROCESANDO..";
        }
        return com.renmevik.wmlsjava.String.replace(sMsg, "\\n", "\n");
    }
	
	/**
	 * Opens an existing store, selects the view with ';' separators, and returns the record found
	 * for psKey at element piKeyPos, or "" when the store, view or key is missing. The store is
	 * closed whenever it was opened.
	 */
	static String findRecord(String psDbName, String psView, String psKey, int piKeyPos, boolean pbOrdered)
    {
        int iRs = RecordStore.openStore(psDbName, false);
        String sRec = "";
        if (isvalid(iRs))
        {
            if (RecordStore.setView(iRs, psView, 0, ";") > 0)
            {
                int iId = RecordStore.findRecord(iRs, psKey, piKeyPos, ";", pbOrdered);
                if (isvalid(iId))
                {
                    sRec = RecordStore.getRecord(iRs, iId);
                }
            }
            RecordStore.closeStore(iRs);
        }
        return sRec;
    }
	
	/**
	 * Searches the ordered "func" store by key at element 1. The key is psKeyPrefix plus piKey
	 * left-padded with zeros to piViewSize digits; for example, 5 with size 2 gives "05".
	 */
	static String findFuncRecord(String psView, String psKeyPrefix, int piKey, int piViewSize)
    {
        return findRecord("func", psView,
                psKeyPrefix + com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(piKey), "0", piViewSize), 1, true);
    }
	
	public static void showMsgHost(String psErrorCode, int piStatus)
    {
        showMsg(getHostErrorMsg(psErrorCode), piStatus);
    }
	
	/**
	 * Host error texts use view "H" with the code as a two-digit key, so "86" reads key "86" and
	 * "5" reads "05"; the text is the third element.
	 */
	public static String getHostErrorMsg(String psErrorCode)
    {
        return com.renmevik.wmlsjava.String.elementAt(findFuncRecord("H", "", Lang.parseInt(psErrorCode), 2), 2, ";");
    }
	
	 /**
	  * Busy-waits until the tick counter passes a deadline, blocking the caller. The delay is
	  * piDelay times 50 ticks, or PTMR times 50 when piDelay is 0 or less, counted from
	  * piBeginTicks if that is positive and from now otherwise; piDelay 3 waits 150 ticks.
	  */
	 static void wait(int piBeginTicks, int piDelay)
    {
        int lastTimer = (piBeginTicks > 0 ? piBeginTicks : com.renmevik.wmlsjava.System.currentTicks())
                + (piDelay <= 0 ? Lang.parseInt(WMLBrowser.getVar("PTMR")) : piDelay) * 50;
        while (lastTimer > com.renmevik.wmlsjava.System.currentTicks())
        {
            // nop
        }
    }
	
	
	 /**
	  * Increments the numeric variable nome and stores it zero-padded to vPadLeft digits, wrapping
	  * to 1 after the all-nines maximum: with 6 digits, 41 becomes "000042" and 999999 becomes
	  * "000001". It also sets vUpdateComercio to "1".
	  */
	 public static String getNext(String nome, int vPadLeft)
	    {
	        String sMax = com.renmevik.wmlsjava.String.padLeft("", "9", vPadLeft);
	        int num = Lang.parseInt(WMLBrowser.getVar(nome));
	        num = num == Lang.parseInt(sMax) ? 1 : num + 1;
	        String sResult = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(num), "0", vPadLeft);
	        WMLBrowser.setEnv(nome, sResult);
	        WMLBrowser.setVar("vUpdateComercio", "1");
	        return sResult;
	    }
	 
	 /**
	  * Returns WAReferencia as 4 digits without incrementing it, raising any value below 1 to 1,
	  * and saves that form back.
	  */
	 public static String getTicket()
	    {
	        int num = Lang.parseInt(WMLBrowser.getVar("WAReferencia"));
	        num = num >= 1 ? num : 1;
	        String sTicket = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(num), "0", 4);
	        WMLBrowser.setEnv("WAReferencia", sTicket);
	        return sTicket;
	    }
	
	 /**
	  * Rewrites WALote as a 3-digit zero-padded number and returns it.
	  */
	 public static String getLote()
	    {
	        String sLote = com.renmevik.wmlsjava.String.padLeft(
	                com.renmevik.wmlsjava.String.toString(Lang.parseInt(WMLBrowser.getVar("WALote"))), "0", 3);
	        WMLBrowser.setEnv("WALote", sLote);
	        return sLote;
	    }
	 /**
	  * Keeps only the digits of SERLNO and returns the last 8: "AB12-345678-9" gives "123456789"
	  * and then "23456789".
	  */
	 public static String getSerie()
	    {
	        String sSerie = WMLBrowser.getVar("SERLNO");
	        int iLen = com.renmevik.wmlsjava.String.length(sSerie);
	        String ret = "";
	        for (int index = 0; index < iLen; index++) {
	            if (com.renmevik.wmlsjava.String.isNumeric(com.renmevik.wmlsjava.String.charAt(sSerie, index)))
	            {
	                ret += com.renmevik.wmlsjava.String.charAt(sSerie, index);
	            }
	        }
	        sSerie = ret;
	        return com.renmevik.wmlsjava.String.subString(sSerie, com.renmevik.wmlsjava.String.length(sSerie) - 8, 8);
	    }
	
	 /**
	  * While WALastIniDateTime is empty, the trace number is seeded from WAReferencia + 5,
	  * wrapping to 1 at 999999 or more: 100 gives "000105", and 999994 gives "000001". getNext
	  * then increments it for f11. WASTATUS is set to "4" and rsTablesIso is deleted before
	  * sending.
	  */
	 public static void processISO()
	    {
	        if (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WALastIniDateTime")))
	        {
	            int iRef = Lang.parseInt(WMLBrowser.getVar("WAReferencia"));
	            iRef = iRef + 5 >= 999999 ? 1 : iRef + 5;
	            String sTrace = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(iRef), "0", 6);
	            WMLBrowser.setEnv("WASystemTraceNumber", sTrace);
	        }
	        WMLBrowser.setEnv("WASTATUS", "4");
	        RecordStore.deleteStore("rsTablesIso");
	        sendIsoIniParametros();
	    }
	 
	    /**
	     * Builds the 0800 initialization request and sends it, stopping on error and skipping the
	     * NSU and MAC checks. f11 is the next trace number, and f62 is rebuilt from subfield 23
	     * (which clears the field) followed by subfield 26. f3 "900000" starts with "900", so
	     * sendISO keeps the socket open after success.
	     */
	    static void sendIsoIniParametros()
	    {
	        WMLBrowser.setVar("f0", "0800");

	        WMLBrowser.setVar("f3", "900000");
	        String vSystemTraceNumber = getNext("WASystemTraceNumber", 6);
	        WMLBrowser.setVar("f11", vSystemTraceNumber);

	        // f24, f41 and f60 hold "$(...)" references as literal text; sendISO hex-encodes
	        // WAVerSoftware for f60 because the reference is longer than 3 characters.
	        WMLBrowser.setVar("f24", "$(WATerminalNII)");
	        
	        WMLBrowser.setVar("f41", "$(WATerminalID)");

	        WMLBrowser.setVar("f60", "$(WAVerSoftware)");
	        formatSubField("62", "23", WMLBrowser.getVar("WASERLNO"), true);
	        formatSubField("62", "26", WMLBrowser.getVar("PPVERSION"), false);

	        String listaEnvio = "f0;f3;f11;f24;f41;f60;f62";
	        String listaMandatorio = "f0;f3;f11;f24;f39;f41;f43;f60;f62";
	        WMLBrowser.setVar("vMsgSend", "INICIALIZACION\n\nCONECTADO\nTRANSMITIENDO");
	        WMLBrowser.setVar("vMsgRece", "INICIALIZACION\n\nCONECTADO\nRECIBIENDO");
	        // Resets r60 and its five parts before the exchange.
	        setBigVar("r60", "");
	        sendISO(listaEnvio, listaMandatorio, true, false,false);      
	        
	        WMLBrowser.setVar("vLoadTables","S");
	        // A reply other than "00" closes vSocket, shows host message 86 with status 14 (on
	        // Android through the reprobada card) and ends the script, so the key parsing below
	        // only runs for "00".
	        if (WMLBrowser.getVar("r39").compareTo("00") != 0) {
	        	Console.printLn("Iso Disconnect: "+com.renmevik.wmlsjava.String.toString(ISO.disconnect(Lang.parseInt(WMLBrowser.getVar("vSocket")))));
	            WMLBrowser.setVar("vIsConnected", "");
	            WMLBrowser.setVar("vSocket", "");
	            WMLBrowser.setVar("vLoadTables","N");
	            String sMsg = getHostErrorMsg("86");
	            if (WMLBrowser.getVar("ISANDROID").compareTo("1") == 0) {
	            	WMLBrowser.setVar("vError","1");
				}
	            showMsg(sMsg, 14);
	        }
	        // Subfields 06 and 08 of r62 stay hex and become WALlaveTrabajoPAN and
	        // WALlaveTrabajoMAC; the MAC key is the one geraMAC uses.
	        parseSubField("62", WMLBrowser.getVar("r62"));

	        String sR62s6 = WMLBrowser.getVar("r62s06");
	        String sR62s8 = WMLBrowser.getVar("r62s08");


	        WMLBrowser.setEnv("WALlaveTrabajoPAN", sR62s6);
	        WMLBrowser.setEnv("WALlaveTrabajoMAC", sR62s8);
	        WMLBrowser.setVar("vPrintParamGen", "S");

	        // Returns to the idle page and ends the script.
	        WMLBrowser.go("$(PUIDLE)");
	        Lang.abort("");
	    }
	    
}
