/*
 * Sends ISO 8583 messages over a configured link and works through the terminal's pending queues:
 * a stored reversal, offline EMV records with their offline voids, offline tips and advices. Each
 * item is loaded from a record store into browser variables and handed to sendISO. Connection
 * setup comes first: dial and prepTel pick the primary or secondary host and a connection profile
 * through setVarsConexao, whose cria methods and setParamHost write the host, port, header,
 * channel and timeout variables that sendISO reads. sendISO builds and exchanges the message,
 * checks the trace number and the MAC through geraMAC and calculateMACISO9797Alg3IP, clears or
 * arms the reversal, and on stop-on-error jumps to an error card. send() is the entry point, and
 * preparaSegundaReversa dials before calling it.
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

/**
 * The class declares no fields. State passes through browser variables, environment values, record
 * stores and the ISO library's packager and channel settings, so the order of calls decides what
 * each method sees.
 */
public class sendReversal extends Wmls2Java {

  /**
   * Tests that every bit set in piBit is also set in piValor. showMsg uses it to decode its status
   * flags: bit(4, 14) gives 14 & 4 = 4, which is true, while bit(1, 14) gives 0, which is false.
   */
  static boolean bit(int piBit, int piValor) {
    return (piValor & piBit) == piBit;
  }

  static String getBit(int piBit, int piValor) {
    return bit(piBit, piValor) ? "1" : "0";
  }

  /**
   * Turns a successful result into -927 when the request trace number f11 is set and differs
   * numerically from the echoed r11. Comparing as integers makes "000123" and "123" equal. A
   * negative result passes through unchanged, and an empty f11 skips the check.
   */
  static int checaNSU(int piResult, String psF11, String psR11) {
    if ((psF11.compareTo("") != 0) && (Lang.parseInt(psF11) != Lang.parseInt(psR11))) {
      if (piResult >= 0) return -927;
    }
    return piResult;
  }

  /**
   * Recomputes the response MAC from the current send and mandatory field lists and compares it
   * with r64. When a non-negative result has a mismatch, it sets iResultMAC to "1", which sendISO
   * inspects later, and returns -927. Failed results are returned untouched, without computing a
   * MAC.
   */
  static int checaMAC(int piResult, String psR64) {
    if ((piResult >= 0)
        && (geraMAC(true, WMLBrowser.getVar("vSendFields"),
                WMLBrowser.getVar("vMandatoryFields"))
            .compareTo(psR64) != 0)) {
      WMLBrowser.setVar("iResultMAC", "1");
      return -927;
    }
    return piResult;
  }

  /**
   * Produces one field's part of the MAC input, or "" when the field is absent or excluded.
   * psFields is the two-digit list built by geraMAC, so "f3" is looked up as "03" and "f42" as
   * "42"; an empty list accepts every field. pbConvertPad appends a computed filler after the
   * value; without it, the value itself is padded to piSize.
   */
  static String getMACVar(
      String psVar,
      String psFields,
      String psPad,
      String psPadType,
      int piSize,
      boolean pbConvertPad,
      boolean pbMax,
      boolean pb2HexAft,
      boolean pb2HexBfr) {
    // The field number comes from dropping the first character of psVar: subString("f11", 1, 2)
    // gives "11", and "f3" gives "3", which is padded to "03".
    String sValue =
        ((psFields.compareTo("") == 0)
                    || (com.renmevik.wmlsjava.String.find(
                            psFields,
                            com.renmevik.wmlsjava.String.padLeft(
                                com.renmevik.wmlsjava.String.subString(
                                    psVar, 1, com.renmevik.wmlsjava.String.length(psVar) - 1),
                                "0",
                                2))
                        >= 0))
                ? WMLBrowser.getVar(psVar)
                : "";
    if (sValue.compareTo("") == 0) return "";
    // Hex conversion before padding applies only to the fields passed without pad conversion (f11,
    // r12, r13, f41 in geraMAC). Those calls pass piSize 0, so nothing is padded afterwards.
    if (!pb2HexAft && pb2HexBfr && !pbConvertPad) sValue = ISO.charToHex(sValue);
    // With pbMax, a value longer than piSize is cut to piSize characters and no padding follows.
    // Without pbMax, an overlong value falls through to the padding branch.
    if (pbMax && (com.renmevik.wmlsjava.String.length(sValue) > piSize)) {
      sValue = com.renmevik.wmlsjava.String.subString(sValue, 0, piSize);
    } else if ((piSize > 0) && (sValue.compareTo("") != 0)) {
      // For "D" the filler length is piSize / 2 minus the value length. A 10-character f42 would
      // get 30 / 2 - 10 = 5 spaces, giving 15 characters and 30 hex digits after conversion. Other
      // pad types use (piSize - length) / 2, so f4 with piSize 12 and a 10-digit value gets (12 -
      // 10) / 2 = 1 zero appended.
      if (pbConvertPad) {
        String sPad;
        if (com.renmevik.wmlsjava.String.toUpper(psPadType).compareTo("D") == 0) {
          sPad =
              com.renmevik.wmlsjava.String.padRight(
                  "", psPad, (piSize / 2) - (com.renmevik.wmlsjava.String.length(sValue) ));
        } else {
          sPad =
              com.renmevik.wmlsjava.String.padLeft(
                  "", psPad, (piSize - (com.renmevik.wmlsjava.String.length(sValue) )) / 2);
        }
        sValue += sPad;
      } else {
        // Without pad conversion, the value itself is padded to piSize: on the right for type "D",
        // on the left otherwise.
        sValue =
            (com.renmevik.wmlsjava.String.toUpper(psPadType).compareTo("D") == 0)
                ? com.renmevik.wmlsjava.String.padRight(sValue, psPad, piSize)
                : com.renmevik.wmlsjava.String.padLeft(sValue, psPad, piSize);
      }
    }
    // Hex conversion after padding applies to the pad-converted fields (f3 or r3, f4, r39, f42).
    if (pb2HexAft && !pb2HexBfr && pbConvertPad) sValue = ISO.charToHex(sValue);
    return sValue;
  }

  /**
   * Builds the MAC over a fixed field order: processing code (r3 for a response, f3 for a
   * request), f4, f11, then r12, r13 and r39 for a response only, then f41 and f42. Even in
   * response mode, f4, f11, f41 and f42 come from the request variables and are filtered by the
   * send list. r12, r13 and r39 are filtered by the mandatory receive list.
   */
  static String geraMAC(boolean pbIsResposta, String psSendFields, String psMandatoryFields) {
    // Removing every "f" and "r" character turns "f0;f3;f11;" into "0;3;11;", so request and
    // response lists share one numeric form.
    psSendFields = com.renmevik.wmlsjava.String.replace(
        com.renmevik.wmlsjava.String.replace(psSendFields, "f", ""), "r", "");
    psMandatoryFields = com.renmevik.wmlsjava.String.replace(
        com.renmevik.wmlsjava.String.replace(psMandatoryFields, "f", ""), "r", "");


    // Two passes rewrite the lists as two-digit entries, each followed by ";": "0;3;11;" becomes
    // "00;03;11;", and empty entries are dropped. A request MAC stops after the send list; a
    // response also rewrites the mandatory list in the second pass.
    String sElements = psSendFields;
    for (int i = 0; i < 2; i++) {
      String sResult = "";
      for (int j = 0; j <= com.renmevik.wmlsjava.String.elements(sElements, ";"); j++) {
        String sCurrElem = com.renmevik.wmlsjava.String.elementAt(sElements, j, ";");
        if (sCurrElem.compareTo("") != 0) {
          sResult += com.renmevik.wmlsjava.String.padLeft(sCurrElem, "0", 2) + ";";
        }
      }
      if (i == 0) {
        psSendFields = sResult;
        if (pbIsResposta) sElements = psMandatoryFields;
        else break;
      } else psMandatoryFields = sResult;
    }


    String sData;
    if (pbIsResposta) sData = getMACVar("r3", psSendFields, " ", "D", 6, true, true, true, false);
    else sData = getMACVar("f3", psSendFields, " ", "D", 6, true, true, true, false);

    sData += getMACVar("f4", psSendFields, "0", "E", 12, true, true, true, false);
    sData += getMACVar("f11", psSendFields, "", "D", 0, false, false, false, true);

    if (pbIsResposta) {
      sData += getMACVar("r12", psMandatoryFields, "", "D", 0, false, false, false, true);
      sData += getMACVar("r13", psMandatoryFields, "", "D", 0, false, false, false, true);
      sData += getMACVar("r39", psMandatoryFields, " ", "D", 3, true, true, true, false);
    }

    sData += getMACVar("f41", psSendFields, "", "D", 0, false, false, false, true);
    sData += getMACVar("f42", psSendFields, " ", "D", 30, true, false, true, false);

    // The working key comes from WALlaveTrabajoMAC and slot "0" is passed on. sendEmvP and
    // sendPropina store the returned hex in f64, and checaMAC compares it with r64.
    String sMac = calculateMACISO9797Alg3IP("0", WMLBrowser.getVar("WALlaveTrabajoMAC"), sData);
    return sMac;
  }

  /**
   * Computes a CBC MAC over hex text. The 32-hex-digit working key splits into a left and a right
   * 16-digit half, and the data is right-padded with "0" digits to a multiple of 16 hex digits (8
   * bytes). Each block is XORed with the previous output before encryption. The final chained
   * block is returned, or "" if any encryption call fails.
   */
  public static String calculateMACISO9797Alg3IP(
      String psSlot, String psWorkingKey, String psData) {

    String sKeyLeft = com.renmevik.wmlsjava.String.subString(psWorkingKey, 0, 16);
    String sKeyRight = com.renmevik.wmlsjava.String.subString(psWorkingKey, 16, 16);

    int dLen = com.renmevik.wmlsjava.String.length(psData);

    // Example: 38 hex digits give 38 % 16 = 6, so dLen becomes 38 - 6 + 16 = 48 and ten "0" digits
    // are appended. A length already divisible by 16 is left as is.
    if (dLen % 16 != 0) {
      dLen = dLen - (dLen % 16) + 16;
      String sData = com.renmevik.wmlsjava.String.padRight(psData, "0", dLen);
      psData = sData;
    }

    Console.printLn("Terminal data: " + psData);

    // The chain starts as sixteen "0" digits, so the XOR leaves the first block unchanged.
    String sChain = "0000000000000000";
    int iRet = 0;
    String sBlock;
    // CBC chaining: intermediate blocks use the left key half only, the last block the full key
    for (int i = 0; (i < dLen) && (iRet == 0); i += 16) {
      sBlock = com.renmevik.wmlsjava.String.subString(psData, i, 16);

      // On the PWWIN model, APP_encryptBuffer encrypts the block in software; on other models the
      // PIN pad does it. Both write the result into the PSOUTPUT variable, which is read back
      // below.
      if (WMLBrowser.getVar("MODELNO").compareTo("PWWIN") == 0)
        iRet =
            APP_encryptBuffer(
                "PSOUTPUT",
                psSlot,
                sKeyLeft + (((i + 16) < dLen) ? sKeyLeft : sKeyRight),
                Crypto.xor(sBlock, sChain));
      else
        iRet =
            PINPad.encryptBuffer(
                "PSOUTPUT",
                psSlot,
                sKeyLeft + (((i + 16) < dLen) ? sKeyLeft : sKeyRight),
                Crypto.xor(sBlock, sChain));
      // A nonzero return ends the loop through its condition and empties the chain, so a failed
      // block yields an empty MAC.
      sChain = iRet == 0 ? WMLBrowser.getVar("PSOUTPUT") : "";
    }
    Console.printLn("MAC result: " + sChain);

    return sChain;
  }

  /**
   * Encrypts psData with triple DES EDE under the working key, after that key is decrypted with
   * MASTERKEY, and stores the hex output in psOutputVar. Success is judged only by the output
   * having the same length as the input. It returns 0 in that case, otherwise -1 with psOutputVar
   * emptied.
   */
  static int APP_encryptBuffer(
      String psOutputVar, String psFakeSlot, String psWorkingKey, String psData) {
    Console.printLn("<APP_encryptBuffer data=" + psData + ">");
    String sMK_SK = getMK_SK(psWorkingKey);
    String sOutput = Crypto.encrypt3DES_EDEHexa(psData, sMK_SK);

    int iRet = (com.renmevik.wmlsjava.String.length(psData)
        == com.renmevik.wmlsjava.String.length(sOutput)) ? 0 : -1;
    WMLBrowser.setVar(psOutputVar, (iRet == 0) ? sOutput : "");

    Console.printLn(
        "</APP_encryptBuffer ret="
            + com.renmevik.wmlsjava.String.toString(iRet)
            + " output="
            + WMLBrowser.getVar(psOutputVar)
            + ">");
    return (iRet);
  }

  /**
   * Decrypts the working key under the MASTERKEY variable, both in hex, to get the key
   * APP_encryptBuffer encrypts with.
   */
  static String getMK_SK(String psWorkingKey) {
    String sOutput = Crypto.decrypt3DES_EDEHexa(psWorkingKey, WMLBrowser.getVar("MASTERKEY"));

    return sOutput;
  }

  /**
   * Sends one message built from psSendList, receives the fields in psMandatoryReceiveList and
   * returns the library's result, which is negative on failure. vIsoHost, vIsoPort, vISOTpdu,
   * vISOCh and VWTRTO must already be set, as prepTel and setParamHost do. Afterwards it clears a
   * pending reversal once a response code arrives and runs the optional NSU and MAC checks. On
   * failure it arms the automatic reversal and, with pbStopOnError, jumps to the error page and
   * ends the script.
   */
  static int sendISO(
      String psSendList,
      String psMandatoryReceiveList,
      boolean pbStopOnError,
      boolean pbCheckNSU,
      boolean pbCheckMAC) {

    int iResult;
    int iErrQtd;
    int iISOPort;
    String sISOCh;
    String sISOTpdu;
    String sFlag;
    String sISOHost = WMLBrowser.getVar("vIsoHost");
    String sISOPort = WMLBrowser.getVar("vIsoPort");
    String sISOStep;

    // For transaction types 11 and 12, vStQr is emptied, so the header choice and the r39 clearing
    // test below see an empty vStQr.
    if ((WMLBrowser.getVar("vTipoTrx").compareTo("11") == 0)
        || (WMLBrowser.getVar("vTipoTrx").compareTo("12") == 0)) {
      WMLBrowser.setVar("vStQr", "");
    }
    Console.printLn(
        "(DEBUG) RELEASE=["
            + WMLBrowser.getVar("PWMAMVERSION")
            + "] >>>vRevQRCode / WAReversalID / vStQr=["
            + WMLBrowser.getVar("vRevQRCode")
            + "/"
            + WMLBrowser.getVar("WAReversalID")
            + "/"
            + WMLBrowser.getVar("vStQr")
            + "]");

    Console.printLn(
        "(DEBUG) RELEASE="
            + "["
            + WMLBrowser.getVar("PWMAMVERSION")
            + "] QR "
            + "vISOCh=["
            + WMLBrowser.getVar("vISOCh")
            + "]");
    // A non-empty f60 longer than 3 characters is replaced by the hex of WAVerSoftware; a shorter
    // one is hex-encoded as it is.
    if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("f60"))) {
      if (com.renmevik.wmlsjava.String.length(WMLBrowser.getVar("f60")) > 3) {
        WMLBrowser.setVar("f60", ISO.charToHex(WMLBrowser.getVar("WAVerSoftware")));
      } else {
        WMLBrowser.setVar("f60", ISO.charToHex(WMLBrowser.getVar("f60")));
      }
    }

    // Fixed-width text fields are right-padded with spaces: f37 to 12, f41 to 8, f42 to 15 and f43
    // to 40 characters. For this 15-character f42, getMACVar's filler of 30 / 2 minus the length
    // is 0.
    if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("f37"))) {
      WMLBrowser.setVar("f37", com.renmevik.wmlsjava.String.padRight(WMLBrowser.getVar("f37"), " ", 12));
    }


    if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("f41"))) {
      WMLBrowser.setVar("f41", com.renmevik.wmlsjava.String.padRight(WMLBrowser.getVar("f41"), " ", 8));
      Console.printLn(
          "(DEBUG) RELEASE="
              + "["
              + WMLBrowser.getVar("PWMAMVERSION")
              + "] "
              + "f41=["
              + WMLBrowser.getVar("f41")
              + "]");
    }

    if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("f42"))) {
      WMLBrowser.setVar("f42", com.renmevik.wmlsjava.String.padRight(WMLBrowser.getVar("f42"), " ", 15));
      Console.printLn(
          "(DEBUG) RELEASE="
              + "["
              + WMLBrowser.getVar("PWMAMVERSION")
              + "] "
              + "f42=["
              + WMLBrowser.getVar("f42")
              + "]");
    }

    if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("f43"))) {
      WMLBrowser.setVar("f43", com.renmevik.wmlsjava.String.padRight(WMLBrowser.getVar("f43"), " ", 40));
    }

    // The packager is reloaded on every call, before any message is built.
    ISO.readPackager("isoAuth.txt");
    Console.printLn(
        "(DEBUG) RELEASE="
            + "["
            + WMLBrowser.getVar("PWMAMVERSION")
            + "] "
            + "SEND ISO=[PACKAGER ISOAUTH]");


    // find(...) == 0 means vISOCh starts with "NAC" in any case, which is how prepTel and the cria
    // methods set it ("nac"). That path manages the socket step by step; any other channel, such
    // as "SDLC", uses one transactMessage call.
    if (com.renmevik.wmlsjava.String.find(
            com.renmevik.wmlsjava.String.toUpper(WMLBrowser.getVar("vISOCh")), "NAC") == 0) {
      // sISOStep records how far the exchange got (A connect, B build, C send, D receive). On
      // failure it is stored in ISOStep, and in vErrISOStep when stopping on error.
      sISOStep = "A";
      int iSocket = 0;
      String sControl = "0";
      // Only the first three digits of the processing code f3 decide socket reuse; "900000" gives
      // "900".
      String sPartef3 = com.renmevik.wmlsjava.String.subString(WMLBrowser.getVar("f3"), 0, 3);
      Console.printLn(
          "(DEBUG) RELEASE="
              + "["
              + WMLBrowser.getVar("PWMAMVERSION")
              + "] "
              + ">>>f3/sPartef3=["
              + WMLBrowser.getVar("f3")
              + sPartef3
              + "]");
      Console.printLn(
          "(DEBUG) RELEASE="
              + "["
              + WMLBrowser.getVar("PWMAMVERSION")
              + "] "
              + ">>>vIsoHostControl/vIsoHost/vIsoPortControl/vIsoPort/vSocketcontrol ="
              + "["
              + WMLBrowser.getVar("vIsoHostControl")
              + "/"
              + sISOHost
              + "/"
              + WMLBrowser.getVar("vIsoPortControl")
              + "/"
              + sISOPort
              + "/"
              + WMLBrowser.getVar("vSocketcontrol")
              + "]");
      // Processing codes starting with 900 reuse the open socket to the same host and port
      if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("vIsoHostControl"))
          && !com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("vIsoPortControl"))
          && (WMLBrowser.getVar("vIsoHostControl").compareTo(sISOHost) == 0)
          && (WMLBrowser.getVar("vIsoPortControl").compareTo(sISOPort) == 0)
          && (sPartef3.compareTo("900") == 0)) {
        Console.printLn(
            "(DEBUG) RELEASE=" + "[" + WMLBrowser.getVar("PWMAMVERSION") + "] " + ">>>Reaproveitando o socket=[" + "]");
        iSocket = Lang.parseInt(WMLBrowser.getVar("vSocketcontrol"));
        sControl = "1";
      }

      if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("vMsgSend"))) {
        showMsg(WMLBrowser.getVar("vMsgSend"), 0);
      }

      // When no socket is reused, any socket still recorded in vSocketcontrol is closed first. A
      // new one is then opened, using SSL when WAUseSSL is "1", and host, port and handle are
      // remembered for a later 900 request.
      if (sControl.compareTo("0") == 0) {
        Console.printLn(
            "(DEBUG) RELEASE=" + "[" + WMLBrowser.getVar("PWMAMVERSION") + "] " + ">>>Fazendo Iso.connect=[" + "]");
        if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("vSocketcontrol"))) {
          ISO.disconnect(Lang.parseInt(WMLBrowser.getVar("vSocketcontrol")));
        }
        iSocket =
            ISO.connect(
                sISOHost,
                Lang.parseInt(sISOPort),
                (WMLBrowser.getVar("WAUseSSL")).compareTo("1") == 0);
        WMLBrowser.setVar("vIsoHostControl", sISOHost);
        WMLBrowser.setVar("vIsoPortControl", sISOPort);
        WMLBrowser.setVar("vSocketcontrol", iSocket);
        Console.printLn(
            "(DEBUG) RELEASE="
                + "["
                + WMLBrowser.getVar("PWMAMVERSION")
                + "] "
                + ">>>vIsoHostControl 2/vIsoHost 2/vIsoPortControl 2/vIsoPort 2/vSocketcontrol 2="
                + "["
                + WMLBrowser.getVar("vIsoHostControl")
                + "/"
                + sISOHost
                + "/"
                + WMLBrowser.getVar("vIsoPortControl")
                + "/"
                + sISOPort
                + WMLBrowser.getVar("vSocketcontrol")
                + "]");
      }
      // A negative connect result becomes the return value and wipes the reuse data. If a reversal
      // run has started (vSTARTREVERSAL "1") but the reversal itself is not being sent
      // (vSENDREVERSAL "0"), the stored reversal is cleared as well.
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
        sISOCh = WMLBrowser.getVar("vISOCh");
        // The value passed to setChannel is half the hex length of vISOTpdu, so a 10-digit
        // vISOTpdu gives 5.
        iISOPort =
            com.renmevik.wmlsjava.String.length(WMLBrowser.getVar("vISOTpdu"))
                / 2;
        ISO.setChannel(sISOCh, iISOPort, 0);
        // The header is WATPDUQR for a QR flow without a stored reversal (vStQr set, WAReversalID
        // empty), or when the stored reversal (WAReversalID above 0) is a QR reversal (vRevQRCode
        // "1"). In every other case the header is vISOTpdu.
        if (((WMLBrowser.getVar("vStQr").compareTo("") != 0)
                    && (WMLBrowser.getVar("WAReversalID").compareTo("") == 0))
                || ((Lang.parseInt(WMLBrowser.getVar("WAReversalID")) > 0)
                    && (WMLBrowser.getVar("vRevQRCode").compareTo("1") == 0))) {
          ISO.setMessageHeader(WMLBrowser.getVar("WATPDUQR"));
        } else {
          ISO.setMessageHeader(WMLBrowser.getVar("vISOTpdu"));
        }

        // Each step runs only if the previous one returned 0 or more, and iResult keeps the first
        // negative result.
        iResult = ISO.buildMessage(psSendList);
        if (iResult >= 0) {
          Console.printLn(
              "(DEBUG) RELEASE="
                  + "["
                  + WMLBrowser.getVar("PWMAMVERSION")
                  + "] "
                  + "f62 antes de sendBuiltMessage=["
                  + WMLBrowser.getVar("f62")
                  + "]");
          sISOStep = "C";
          iResult = ISO.sendBuiltMessage(iSocket);
          if (iResult >= 0) {
            sISOStep = "D";
            if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("vMsgRece"))) {
              showMsg(WMLBrowser.getVar("vMsgRece"), 0);
            }
            // VWTRTO, written by setParamHost, is the receive timeout.
            iResult =
                ISO.receiveMessage(
                    iSocket,
                    psMandatoryReceiveList,
                    Lang.parseInt(WMLBrowser.getVar("VWTRTO")));

          }
        }
        // A socket for a 900 processing code that succeeds stays open for reuse. Every other
        // request closes its socket and forgets the reuse data.
        if (sPartef3.compareTo("900") != 0 || iResult < 0) {
          ISO.disconnect(iSocket);
          WMLBrowser.setVar("vIsoHostControl", "");
          WMLBrowser.setVar("vIsoPortControl", "");
          WMLBrowser.setVar("vSocketcontrol", "");
          Console.printLn(
              "(DEBUG) RELEASE="
                  + "["
                  + WMLBrowser.getVar("PWMAMVERSION")
                  + "] "
                  + ">>>Fazendo ISO.disconnect na sendiso=["
                  + "]");
        }
      }
      sFlag = "1";
      iErrQtd = 0;
    } else {
      // The non-NAC path goes straight to step D, so a failure there is always reported as step D.
      WMLBrowser.setVar("vDlUri", "");

      sISOStep = "D";
      if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("vMsgRece"))) {
        showMsg(WMLBrowser.getVar("vMsgRece"), 0);
      }
      // Here iISOPort really is the port, and host, port, channel and header all go into one
      // transactMessage call.
      iISOPort = Lang.parseInt(sISOPort);
      sISOCh = WMLBrowser.getVar("vISOCh");
      sISOTpdu = WMLBrowser.getVar("vISOTpdu");
      iResult =
              ISO.transactMessage(
                  sISOHost, iISOPort, psSendList, sISOCh, sISOTpdu, "", psMandatoryReceiveList);
      // sFlag is "1" and iErrQtd is 0 on both paths, so the later comparisons against sFlag test
      // for "1".
      sFlag = "1";
      iErrQtd = 0;


    }

    // The receive list is kept in vIsoListaResposta. Metrics M08 and M09 record VWNITX and VWNIRX,
    // which addMetrica then empties, and QTD counts every exchange, whether it succeeded or not.
    WMLBrowser.setVar("vIsoListaResposta", psMandatoryReceiveList);

    addMetrica("M08", "VWNITX");
    addMetrica("M09", "VWNIRX");

    WMLBrowser.setEnv("QTD", Lang.parseInt(WMLBrowser.getVar("QTD")) + 1);


    // Type 12 skips all post-processing: no reversal clearing, no NSU or MAC checks and no error
    // handling, so pbStopOnError has no effect for it.
    if (WMLBrowser.getVar("vTipoTrx").compareTo("12") != 0) {
      // Any response code present in r39 clears the pending reversal, unless vStQr is "2".
      if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("r39"))
          && (WMLBrowser.getVar("vStQr").compareTo("2") != 0)) {
        clearReversal();
      }


      if (pbCheckNSU) {
        iResult = checaNSU(iResult, WMLBrowser.getVar("f11"), WMLBrowser.getVar("r11"));
      }

      if (pbCheckMAC) {
        iResult = checaMAC(iResult, WMLBrowser.getVar("r64"));
      }

      // WERRQTD is reset to 0 on success.
      if (iResult >= 0) {
        WMLBrowser.setEnv("WERRQTD", iErrQtd);
      } else {



        // The MAC failure flag is dropped when no reversal run is active and r39 is not 00, 09 or
        // 11.
        if ((WMLBrowser.getVar("iResultMAC").compareTo(sFlag) == 0)
            && (WMLBrowser.getVar("vSTARTREVERSAL").compareTo(sFlag) != 0)
            && (WMLBrowser.getVar("r39").compareTo("00") != 0)
            && (WMLBrowser.getVar("r39").compareTo("09") != 0)
            && (WMLBrowser.getVar("r39").compareTo("11") != 0)) {
          WMLBrowser.setVar("iResultMAC", "");
        }

        Console.printLn(
            "(DEBUG) RELEASE="
                + "["
                + WMLBrowser.getVar("PWMAMVERSION")
                + "]"
                + " "
                + "vSTARTREVERSAL=["
                + WMLBrowser.getVar("vSTARTREVERSAL")
                + "]");
        // Outside a reversal run, a failure sets reversaAutomatica to "1" and fills VWAL4 with a
        // time 15 seconds ahead, VWALURL4 with the fwReversal card and VWENAL4 with "1".
        // clearReversal and preparaSegundaReversa reset the last two, and send() moves
        // reversaAutomatica into reversaAutomatica2.
        if (WMLBrowser.getVar("vSTARTREVERSAL").compareTo(sFlag) != 0) {
          Console.printLn(
              "(DEBUG) RELEASE="
                  + "["
                  + WMLBrowser.getVar("PWMAMVERSION")
                  + "]"
                  + " "
                  + "reversaAutomatica_sendIso1="
                  + "["
                  + WMLBrowser.getVar("reversaAutomatica")
                  + "]");

          WMLBrowser.setVar("reversaAutomatica", sFlag);
          WMLBrowser.setEnv(
              "VWAL4",
              com.renmevik.wmlsjava.System.seconds2Datetime(
                  com.renmevik.wmlsjava.System.currentTimeSecs() + 15));
          WMLBrowser.setEnv("VWALURL4", "$(P)fwReversal.wml#mainCard");
          WMLBrowser.setEnv("VWENAL4", sFlag);
        }
        Console.printLn(
            "(DEBUG) RELEASE="
                + "["
                + WMLBrowser.getVar("PWMAMVERSION")
                + "] "
                + "reversaAutomatica)sendIso2=["
                + WMLBrowser.getVar("reversaAutomatica")
                + "]");
        WMLBrowser.setVar("ISOStep", sISOStep);
        // With pbStopOnError, the error code and step are stored for the $PUER page and the script
        // ends here, so the caller never sees the negative result.
        if (pbStopOnError) {
          Console.printLn(
              "(DEBUG) RELEASE=" + "[" + WMLBrowser.getVar("PWMAMVERSION") + "] " + "SEND ISO=[ERRO HOST]");
          WMLBrowser.setVar("vErrISO", iResult);
          WMLBrowser.setVar("vErrISOStep", sISOStep);
          WMLBrowser.go("$PUER");
          Lang.abort("");
        }

      }
    }

    // vNumIntentos returns to 0 and vTipoHost to "1" after every exchange that is not aborted, so
    // prepTel's next cycle starts again on the primary host.
    WMLBrowser.setVar("vNumIntentos", "0");
    WMLBrowser.setVar("vTipoHost", sFlag);

    return (iResult);
  }

  /**
   * Reports a transaction whose r39 is not 00, 09 or 11: it records error metrics, flags
   * vUpdateComercio, optionally clears the reversal and shows the host text. That message uses
   * status 14, which beeps, waits, goes to the idle card and ends the script. For such codes the
   * chip check at the end is therefore not reached; it runs only for 00, 09 or 11.
   */
  public static void showMsgErrorTrx(boolean isClearReversa) {

    addMetrica("M01", "VWFFLA");
    addMetrica("M01", "VWFRAM");

    // VWNRS is incremented before being logged as M16, and addMetrica then empties it.
    WMLBrowser.setVar("VWNRS", Lang.parseInt(WMLBrowser.getVar("VWNRS")) + 1);
    addMetrica("M16", "VWNRS");
    addMetrica("M17", "VWNRX");
    addMetrica("M18", "VWNTX");

    String sR39 = WMLBrowser.getVar("r39");
    if ((sR39.compareTo("00") != 0) && (sR39.compareTo("09") != 0) && (sR39.compareTo("11") != 0)) {
      WMLBrowser.setVar("vUpdateComercio", "1");
      if (isClearReversa) {
        clearReversal();
      }
      // r63 and r61 carry hex-encoded text. r63 takes precedence, and in r61 every "@" becomes a
      // line break. With neither present, host message 87 is read from the H view of the func
      // store.
      if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("r63"))) {
        String sMsg = ISO.hexToChar(WMLBrowser.getVar("r63"));
        // On Android, with a pending external request (EXT set) and a message containing "TERM",
        // the external request is answered with EXTRES=01, the message text and r39, and EXT and
        // EXTOP are cleared.
        if (WMLBrowser.getVar("ISANDROID").compareTo("1") == 0
            && WMLBrowser.getVar("EXT").compareTo("") != 0
            && com.renmevik.wmlsjava.String.find(sMsg, "TERM") != -1) {
          WMLBrowser.setEnv("EXT", "");
          WMLBrowser.setVar("EXTOP", "");
          WMLBrowser.setEnv("EXTRESPONSE", "EXTRES=01&MRH=" + sMsg + "&CRT=" + WMLBrowser.getVar("r39"));
        }
        // Setting vError on Android makes showMsg route to the Tx.wml#reprobada card instead of
        // showing a dialog.
        if (WMLBrowser.getVar("ISANDROID").compareTo("1") == 0) WMLBrowser.setVar("vError", "1");
        showMsg(sMsg, 14);
      } else {
        if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("r61"))) {
          showMsg(com.renmevik.wmlsjava.String.replace(
              ISO.hexToChar(WMLBrowser.getVar("r61")), "@", "\n"), 14);
        } else {
          showMsgHost("87", 14);
        }
      }
    }
    if ((WMLBrowser.getVar("vCardType").compareTo("C") == 0)
        && (WMLBrowser.getVar("vFinishChipStatus").compareTo("1") == 0))
      showMsg("DENEGADA AAC", 14);
  }


  /**
   * Deletes the whole rsRev store, forgets WAReversalID and disables the VWALURL4/VWENAL4 target
   * armed by sendISO. If the deletion fails, message 11 is shown with status 14, which ends the
   * script before the variables are reset.
   */
  public static void clearReversal() {
    if (!isvalid(RecordStore.deleteStore("rsRev"))) {
      showMsgDb(11, "" , 14);
    }
    WMLBrowser.setEnv("WAReversalID", "");

    WMLBrowser.setEnv("VWALURL4", "");
    WMLBrowser.setEnv("VWENAL4", "0");

  }

  /**
   * Encodes one sub-field of field fieldNum as a four-digit byte length, then the two-digit
   * sub-field number in hex, then the value in hex. The result is stored in f<fieldNum>, either
   * replacing the field (clearField) or appended to it. The width comes from the sub-field number;
   * unlisted numbers pass the value unpadded.
   */
  static String formatSubField(
      String fieldNum, String pSubfieldNum, String pSubFieldValue, boolean clearField) {
    String fieldReturn;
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
      // Sub-field 23 always sends WASERLNO, not pSubFieldValue. Only an empty argument makes it
      // refresh WASERLNO from getSerie first.
      if (com.renmevik.wmlsjava.String.isEmpty(pSubFieldValue)) {
        WMLBrowser.setEnv("WASERLNO", getSerie());
      }
      fieldReturn = com.renmevik.wmlsjava.String.padRight(WMLBrowser.getVar("WASERLNO"), " ", 24);
    } else if (fNum == 25) {
      fieldReturn = com.renmevik.wmlsjava.String.padRight(pSubFieldValue, " ", 1);
    } else if (fNum == 26) {
      // Sub-field 26 is prefixed with the MM and CCCC variables and is not padded.
      fieldReturn = WMLBrowser.getVar("MM") + WMLBrowser.getVar("CCCC") + pSubFieldValue;
    } else {
      fieldReturn = pSubFieldValue;
    }

    // Example: sub-field "25" with value "A" stays "A" after padding and becomes "41". The hex of
    // "25" is prepended to give "323541", and 6 / 2 = 3 bytes gives "0003323541".
    fieldReturn = ISO.charToHex(fieldReturn);
    fieldReturn =
        ISO.charToHex(com.renmevik.wmlsjava.String.padLeft(pSubfieldNum, "0", 2))
        + fieldReturn;
    // The length prefix counts bytes as half the hex length and is written in decimal, left-padded
    // to four digits.
    fieldReturn =
        com.renmevik.wmlsjava.String.padLeft(
                com.renmevik.wmlsjava.String.length(fieldReturn) / 2
                ,
                "0",
                4)
        + fieldReturn;

    if (!clearField) fieldReturn = WMLBrowser.getVar("f" + fieldNum)
        +
        fieldReturn
        ;
    WMLBrowser.setVar("f" + fieldNum, fieldReturn);

    return (fieldReturn);
  }


  /**
   * Appends "metric;value" to the rsMetricas store, creating it when needed, then empties the
   * statistic so each count is recorded once. If the store cannot be opened, the statistic keeps
   * its value.
   */
  static void addMetrica(String psMetrica, String psEstatistica) {
    int iRS;
    if (isvalid(iRS = RecordStore.openStore("rsMetricas", true))) {
      RecordStore.addRecord(iRS, psMetrica + ";" + WMLBrowser.getVar(psEstatistica));
      WMLBrowser.setEnv(psEstatistica, "");
      RecordStore.closeStore(iRS);
    }
  }

  /**
   * piStatus is a bit set: 1 saves the text in vLastMsg, 2 beeps, 8 waits PTMR units, 4 goes to
   * the idle card and ends the script, and 16 aligns left. So 0 only shows, 10 beeps and waits, 14
   * beeps, waits and aborts, and 15 also saves the text.
   */
  static void showMsg(String psMsg, int piStatus) {
    Dialogs.setAlignment("center");
    if (bit(16, piStatus)) Dialogs.setAlignment("left");

    if (bit(1, piStatus)) {
      WMLBrowser.setVar("vLastMsg", psMsg);
    }

    Console.printLn(
        "(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] SHOW MSG=[" + psMsg + "]");
    // On Android with vError "1", the text goes to vMensajeError and the script ends on
    // Tx.wml#reprobada, so none of the status bits below take effect. Otherwise the dialog is
    // skipped while vCierreObserver is 1 or more.
    if (WMLBrowser.getVar("ISANDROID").compareTo("1") == 0
        && WMLBrowser.getVar("vError").compareTo("1") == 0) {
      WMLBrowser.setVar("vMensajeError", psMsg);
      WMLBrowser.setVar("vError", "0");
      WMLBrowser.go("$(P)Tx.wml#reprobada");
      Lang.abort("");
    } else {
      if (Lang.parseInt(WMLBrowser.getVar("vCierreObserver")) < 1) {
        Dialogs.show("\n" + psMsg);
      }
    }

    if (bit(2, piStatus)) WMLBrowser.beep("long", 1);
    if (bit(8, piStatus)) {
      wait(0, 0);
    }

    if (bit(4, piStatus)) {
      WMLBrowser.go("$(PUIDLE)");
      Lang.abort("");
    }
  }

  static void showMsgDb(
      int piMsgId,
      String psReplace,
      int piStatus) {
    showMsg(getMsg(piMsgId, psReplace), piStatus);
  }

  /**
   * Looks up message text by number: the hundreds give the view and the remainder the key, so 148
   * reads view "1", key "48", and 35 reads view "0", key "35". The text is the third ";" element
   * of the record. "XX" is replaced by psReplace when one is given, and a literal backslash-n
   * becomes a line break. A negative id returns psReplace, and a missing text becomes
   * "PROCESANDO..".
   */
  static String getMsg(int piMsgId, String psReplace) {
    String sMsg;
    String sView;

    if (piMsgId < 0) return (psReplace);

    sView = com.renmevik.wmlsjava.String.toString(piMsgId / 100);

    sMsg = findFuncRecord(sView, "", piMsgId %= 100, 2);
    sMsg = com.renmevik.wmlsjava.String.elementAt(sMsg, 2, ";");
    if (psReplace.compareTo("") != 0) sMsg = com.renmevik.wmlsjava.String.replace(sMsg, "XX", psReplace);
    if (sMsg.compareTo("") == 0) sMsg = "PROCESANDO..";
    return (com.renmevik.wmlsjava.String.replace(sMsg, "\\n", "\n"));
  }

  /**
   * Returns the record whose ";"-separated key at piKeyPos equals psKey within the given view of
   * store psDbName. It returns "" when the store cannot be opened, the view selects no records or
   * the key is not found. The store is closed on every path that opened it.
   */
  static String findRecord(String psDbName, String psView, String psKey, int piKeyPos, boolean pbOrdered) {
    int iId;
    int iRs;
    String sRec = "";


    iRs = RecordStore.openStore(psDbName, false);
    if (isvalid(iRs)) {
      if (RecordStore.setView(iRs, psView, 0, ";") > 0) {
        if (isvalid(iId = RecordStore.findRecord(iRs, psKey, piKeyPos, ";", pbOrdered)))
          sRec = RecordStore.getRecord(iRs, iId);


      }
      RecordStore.closeStore(iRs);
    }


    return sRec;
  }

  /**
   * Pads the number to piViewSize digits and puts psKeyPrefix in front, so 7 with size 2 gives
   * "07". It then searches the func store at key position 1 with an ordered search.
   */
  static String findFuncRecord(
      String psView, String psKeyPrefix, int piKey, int piViewSize) {
    return findRecord(
        "func",
        psView,
        psKeyPrefix + com.renmevik.wmlsjava.String.padLeft(
            com.renmevik.wmlsjava.String.toString(piKey), "0", piViewSize),
        1,
        true);
  }

  public static void showMsgHost(String psErrorCode, int piStatus) {
    showMsg(getHostErrorMsg(psErrorCode), piStatus);
  }

  /**
   * Host error texts live in the H view of func, keyed by the two-digit code: "87" gives key "87"
   * and "5" gives "05".
   */
  public static String getHostErrorMsg(String psErrorCode) {
    return com.renmevik.wmlsjava.String.elementAt(
        findFuncRecord("H", "", Lang.parseInt(psErrorCode), 2), 2, ";");
  }

  /**
   * Busy-waits until a tick deadline. The deadline is the start (piBeginTicks, or the current
   * ticks) plus the delay times 50, where the delay is piDelay or, when that is 0 or less, PTMR.
   * With PTMR "3" and no start, it spins 150 ticks from now.
   */
  static void wait(int piBeginTicks, int piDelay) {
    int lastTimer = (piBeginTicks > 0 ? piBeginTicks : com.renmevik.wmlsjava.System.currentTicks())
        + ((piDelay > 0 ? piDelay : Lang.parseInt(WMLBrowser.getVar("PTMR"))) * 50);
    while (lastTimer > com.renmevik.wmlsjava.System.currentTicks()) {
    }
  }

  /**
   * Increments the counter in variable nome within vPadLeft digits and saves it as an environment
   * value. At the maximum of all nines it wraps to 1: with width 6, "999999" becomes "000001" and
   * "000041" becomes "000042". vUpdateComercio is flagged on each call.
   */
  public static String getNext(String nome, int vPadLeft) {
    String sMax = com.renmevik.wmlsjava.String.padLeft("", "9", vPadLeft);
    int iNum = Lang.parseInt(WMLBrowser.getVar(nome));

    iNum = ((iNum == Lang.parseInt(sMax)) ? 1 : iNum + 1);
    String sNext = com.renmevik.wmlsjava.String.padLeft(
        com.renmevik.wmlsjava.String.toString(iNum), "0", vPadLeft);
    WMLBrowser.setEnv(nome, sNext);
    WMLBrowser.setVar("vUpdateComercio", "1");
    return (sNext);
  }

  /**
   * Does not advance the reference. It only normalises WAReferencia to four digits with a minimum
   * of 1 ("7" becomes "0007", "0" becomes "0001") and saves it.
   */
  public static String getTicket() {
    int iNum = Lang.parseInt(WMLBrowser.getVar("WAReferencia"));
    iNum = (iNum < 1) ? 1 : iNum;
    String sTicket = com.renmevik.wmlsjava.String.padLeft(
        com.renmevik.wmlsjava.String.toString(iNum), "0", 4);
    WMLBrowser.setEnv("WAReferencia", sTicket);
    return (sTicket);
  }

  /**
   * Normalises WALote to three digits and saves it; "5" becomes "005".
   */
  public static String getLote() {
    String sLote =
        com.renmevik.wmlsjava.String.padLeft(
                com.renmevik.wmlsjava.String.toString(Lang.parseInt(WMLBrowser.getVar("WALote"))), "0", 3);
    WMLBrowser.setEnv("WALote", sLote);
    return (sLote);
  }

  /**
   * Keeps only the digits of SERLNO and returns the last eight: "AB12-345678-9" gives "123456789"
   * and then "23456789".
   */
  public static String getSerie() {
    String sSerial = WMLBrowser.getVar("SERLNO");
    int iLen = com.renmevik.wmlsjava.String.length(sSerial);
    String ret = "";
    int index = 0;

    while (index < iLen) {
      if (com.renmevik.wmlsjava.String.isNumeric(com.renmevik.wmlsjava.String.charAt(sSerial, index)))
        ret += com.renmevik.wmlsjava.String.charAt(sSerial, index);
      index++;
    }

    sSerial = ret;

    return (com.renmevik.wmlsjava.String.subString(
        sSerial, com.renmevik.wmlsjava.String.length(sSerial) - 8, 8));
  }

  /**
   * Empties the three counters prepTel reads and stores psUriRedial in vDlUri. sendISO and the
   * senders clear vDlUri before each exchange.
   */
  static void setupDial(String psUriRedial) {
    WMLBrowser.setVarList("vTenTela;vTenTel;vTenDisc;", ";;;");
    WMLBrowser.setVar("vDlUri", psUriRedial);
  }

  /**
   * Brings up the connection before a send. piPrepTel 2 hangs up first, 1 or 2 runs prepTel to
   * pick the host and connection variables, and piShowMsg 1 shows progress messages. If the link
   * is down it dials ("p" for vMCon "60", "i" otherwise); if the link is still down it goes to
   * $PUER and ends the script. It then records connection metrics.
   */
  static void dial(int piPrepTel,
      int piShowMsg ) {

    WMLBrowser.setEnv("VWWAST", "0");
    if (piPrepTel == 2) WMLBrowser.hangUp();
    if (piPrepTel >= 1) prepTel();

    String sMCon = WMLBrowser.getVar("vMCon");
    // Modes 70, 02 and 01 show REGISTRANDO... and the others CONECTANDO.... The same three modes
    // are left out of the vTenTela count in prepTel.
    boolean bReg =
        ((sMCon.compareTo("70") == 0)
            || (sMCon.compareTo("02") == 0)
            || (sMCon.compareTo("01") == 0));

    // An empty WATerminalID is filled from the serial digits via getSerie and saved.
    String esn =
        !com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WATerminalID"))
            ? WMLBrowser.getVar("WATerminalID")
            : getSerie();
    WMLBrowser.setEnv("WATerminalID", esn);
    String sConnected = "";

    String sVWBINI = "";
    // vDIALBG is read once and cleared, so a background dial flag applies to one call only.
    String sDialBg = WMLBrowser.getVar("vDIALBG");
    WMLBrowser.setVar("vDIALBG", "");
    if (!WMLBrowser.isConnected()) {

      if (piShowMsg == 1
          && WMLBrowser.getVar("vStQr")
              .compareTo("")
              == 0
          && WMLBrowser.getVar("WAINIAUTOBS").compareTo("1") != 0)
        showMsg(
            (bReg) ? "REGISTRANDO..." : "CONECTANDO..."
,
                0
            );

      // On profile 3 (set by criaNoGprs), and outside a background dial, the SIM is checked before
      // dialing.
      if (WMLBrowser.getVar("PWRLS").compareTo("3") == 0
          && sDialBg.compareTo("1")
              != 0) {

        String sSimId = WMLBrowser.getVar("VNSIMCARDID");

        WMLBrowser.setVar("vDIALBG", "");
        // With no SIM id, or "invalid", message 148 is used once the WATWSC time has passed,
        // otherwise a waiting text. It is shown with status 14 when piShowMsg is 1, which ends the
        // script; with piShowMsg 0 dialing continues.
        if ((sSimId.compareTo("") == 0) || (sSimId.compareTo("invalid") == 0)) {
          String sMsg;

          if (Lang.parseInt(WMLBrowser.getVar("WATWSC"))
              <= com.renmevik.wmlsjava.System.datetime2Seconds(com.renmevik.wmlsjava.System.datetime())) {
            sMsg = getMsg(148 , "");
          } else {
            sMsg = "AGUARDE\nIDENTIFICANDO\nDEL CHIP";
          }
          if (piShowMsg == 1)
          {
            showMsg(sMsg,
                14);
          }
        } else {
          String APN = WMLBrowser.getVar("VNGAPN");
          // Without an APN, simId loads the operator settings and may abort. With an APN, only an
          // empty WAGPOP is filled: the two SIM characters at offset 4 are looked up in PGPID and
          // then PGPNAME, or "x" is used for a shorter id.
          if (APN.compareTo("") == 0) simId(sSimId, true);
          else {
            String sid = "";

            if (com.renmevik.wmlsjava.String.isEmpty(
                com.renmevik.wmlsjava.String.trim(WMLBrowser.getVar("WAGPOP")))) {
              if (com.renmevik.wmlsjava.String.length(sSimId) >= 6) {
                sid = WMLBrowser.getVarFromVar("PGPID",
                    com.renmevik.wmlsjava.String.subString(sSimId, 4, 2));
              } else sid = "x";

              WMLBrowser.setEnv("WAGPOP", WMLBrowser.getVarFromVar("PGPNAME", sid));
            }


          }
        }
      }

      // sVWBINI and sConnected stay empty when the link was already up, which is what limits the
      // timing metrics below.
      sVWBINI = com.renmevik.wmlsjava.System.datetime();

      WMLBrowser.dial((sMCon.compareTo("60") == 0) ? "p" : "i");
      sConnected = com.renmevik.wmlsjava.System.datetime();

      if (!WMLBrowser.isConnected()) {
        WMLBrowser.go("$PUER");
        Lang.abort("");
      }
    }

    if ((WMLBrowser.getVar("ISANDROID").compareTo("1") != 0)
        && (piShowMsg == 1)
        && (WMLBrowser.getVar("vStQr").compareTo("") == 0)) {
      showMsg("PROCESANDO", 0);
    }

    // Timing metrics are recorded only for the SDLC (0) and GPRS (3) profiles, and only when this
    // call dialed.
    if ((WMLBrowser.getVar("PWRLS").compareTo("0") == 0)
        ||
        (WMLBrowser.getVar("PWRLS").compareTo("3") == 0))
    {
      if (!com.renmevik.wmlsjava.String.isEmpty(sVWBINI)) {
        // Each metric is a difference in seconds times 1000, so VWBMOD 3 seconds after sVWBINI
        // gives M02 of 3000. M04 uses VWBUP for SDLC, and M03 uses VWBPPP otherwise.
        WMLBrowser.setEnv(
            "M02",
            (com.renmevik.wmlsjava.System.datetime2Seconds(WMLBrowser.getVar("VWBMOD"))
                    - com.renmevik.wmlsjava.System.datetime2Seconds(sVWBINI))
                * 1000);
        addMetrica("M02", "M02");
      }

      if (!com.renmevik.wmlsjava.String.isEmpty(sConnected)) {
        if (WMLBrowser.getVar("VNPROT").compareTo("SDLC") == 0) {
          WMLBrowser.setEnv(
              "M04",
              (com.renmevik.wmlsjava.System.datetime2Seconds(sConnected)
                      - com.renmevik.wmlsjava.System.datetime2Seconds(WMLBrowser.getVar("VWBUP")))
                  * 1000);
          addMetrica("M04", "M04");
        } else {
          WMLBrowser.setEnv(
              "M03",
              (com.renmevik.wmlsjava.System.datetime2Seconds(sConnected)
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

  /**
   * Counts attempts and chooses the host and connection. vNumIntentos counts attempts on the
   * current host; once it exceeds vMaxTries on host 1, it restarts at 1 on host 2, so with
   * vMaxTries 2 the third call moves to host 2. vTenDisc counts dials in a round, and reaching
   * vMaxTries starts a new round by raising vTenTel. When vTenTel reaches 2 at the start of a
   * round, the script ends with error 2109 on $PUER.
   */
  static void prepTel() {
    boolean bUsaNoAdm = false;
    int iTenTel = Lang.parseInt(WMLBrowser.getVar("vTenTel"));
    int iTenDisc = Lang.parseInt(WMLBrowser.getVar("vTenDisc"));

    // An empty counter means a fresh cycle, which always starts on host 1; sendISO also resets
    // both after each exchange.
    if (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("vNumIntentos"))) {
      WMLBrowser.setVar("vNumIntentos", "0");
      WMLBrowser.setVar("vTipoHost", "1");
    }

    int iNumIntentos = Lang.parseInt(WMLBrowser.getVar("vNumIntentos")) + 1;
    WMLBrowser.setVar("vNumIntentos", com.renmevik.wmlsjava.String.toString(iNumIntentos));


    if ((iNumIntentos > 1)
        && (iNumIntentos > Lang.parseInt(WMLBrowser.getVar("vMaxTries")))
        && (WMLBrowser.getVar("vTipoHost").compareTo("1") == 0)) {
      WMLBrowser.setVar("vNumIntentos", "1");
      WMLBrowser.setVar("vTipoHost", "2");
    }

    if ((iTenDisc > 0)
        && (iTenDisc >= Lang.parseInt(WMLBrowser.getVar("vMaxTries")))) {
      iTenTel++;
      iTenDisc = 0;
      WMLBrowser.setVar("vTenTel", iTenTel);
      WMLBrowser.setVar("vTenDisc", iTenDisc);
      if (bUsaNoAdm) iTenTel = 2;
    }

    String sMCon;
    // Connection variables are rebuilt only at the start of a round, so setParamHost sees the
    // vTipoHost chosen above. vISOCh is then set from the resulting VNPROT, overriding the value
    // the cria methods wrote.
    if (iTenDisc == 0) {
      if (iTenTel >= 2) {
        WMLBrowser.setEnv("VWERRNO", 2109);
        WMLBrowser.go("$PUER");
        Lang.abort("");
      }
      setVarsConexao();

      sMCon = WMLBrowser.getVar("vMCon");

      WMLBrowser.setVar("vISOCh", (WMLBrowser.getVar("VNPROT").compareTo("SDLC") != 0) ? "nac" : "SDLC");

      unescapeVars("VNUSER,VNPASS,VNPREF,VNMI1,VNAWDT,VNTEL1,VNGAPN");

    } else sMCon = WMLBrowser.getVar("vMCon");

    // vTenDisc is raised after the check, so only the first call of a round sees 0 and rebuilds
    // the connection variables; later calls reuse them.
    WMLBrowser.setVar("vTenDisc", iTenDisc + 1);

    if ((sMCon.compareTo("70") != 0) && (sMCon.compareTo("02") != 0) && (sMCon.compareTo("01") != 0))
      WMLBrowser.setVar("vTenTela", Lang.parseInt(WMLBrowser.getVar("vTenTela")) + 1);

  }

  /**
   * Selects the connection profile from WAModoConexao, falling back to PCONNMODESDEF: "02"
   * Ethernet, "10" SDLC dial, "70" GPRS. Any other mode loads SDLC only when WAUSER and WAPASS are
   * both set, adding them as credentials with vMCon "60"; otherwise no profile is loaded. Each
   * cria method stores its variables as a query string in an environment value and returns that
   * value's name for setVarsFromEnv.
   */
  static void setVarsConexao() {
    String sModoConexao =
        WMLBrowser.getVar(
            com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAModoConexao"))
                ? "PCONNMODESDEF"
                : "WAModoConexao");

    if (sModoConexao.compareTo("02") == 0) {

      WMLBrowser.setVarsFromEnv(criaNoEthernet());

    } else if (sModoConexao.compareTo("10") == 0) {
      WMLBrowser.setVarsFromEnv(criaNoSdlc());
    } else if (sModoConexao.compareTo("70") == 0) {
      WMLBrowser.setVarsFromEnv(criaNoGprs());
    }
    else if ((WMLBrowser.getVar("WAUSER").compareTo("") != 0)
        && (WMLBrowser.getVar("WAPASS").compareTo("") != 0)) {
      WMLBrowser.setVarsFromEnv(criaNoSdlc());
      WMLBrowser.setVar("VNUSER", "$(WAUSER)");
      WMLBrowser.setVar("VNPASS", "$(WAPASS)");
      WMLBrowser.setVar("vMCon", "60");
    }
    WMLBrowser.setVarList("VNDEVT,VNCOND,VNPROT,", "$VNDEVT;$VNCOND;$VNPROT;");
  }

  /**
   * Ethernet profile: network settings from the VN* variables, PWRLS "1", host parameters for mode
   * "02", channel nac and vMCon "02".
   */
  static String criaNoEthernet() {

    String sVarsPosweb =
        "VNPROT="
            + "LAN"
            + "&VNCOND=RMDM"
            + "&VNDEVT="
            + "0"
            + "&VNIP="
            + WMLBrowser.getVar("VNIP")
            + "&VNNMSK="
            + WMLBrowser.getVar("VNNMSK")
            + "&VNGWY="
            + WMLBrowser.getVar("VNGWY")
            + "&VNDNS1="
            + WMLBrowser.getVar("VNDNS1")
            + "&VNDNS2="
            + WMLBrowser.getVar("VNDNS2");

    WMLBrowser.setEnv("PWRLS", "1");
    WMLBrowser.setEnv("VWSBAR", "$PWSBARE");
    setParamHost("02");

    String sNoEthernet = sVarsPosweb + "&vISOCh=nac" + "&vMCon=" + "02";
    WMLBrowser.setEnv("WANoAdmEthernet", sNoEthernet);
    return ("WANoAdmEthernet");
  }

  /**
   * GPRS profile: APN and credentials from WAApn, WAUsuario and WAClaveAcceso, and PWRLS "3",
   * which dial uses for its SIM check and metrics. It also sets host parameters for mode "70",
   * channel nac and vMCon "70".
   */
  static String criaNoGprs() {
    String sVarsPosweb =
        "VNPROT=PPP"
            + "&VNCOND=RMDM"
            + "&VNPREF=&VNDNS1=&VNDNS2=&VNDEVT="
            + "3"
            + "&VNGAPN="
            + WMLBrowser.getVar("WAApn")
            + "&VNGPIN=4&VNTEL1="
            + "*99***1#"
            + "&VNMI1=&VNCHAP=&VNUSER="
            + WMLBrowser.getVar("WAUsuario")
            + "&VNPASS="
            + WMLBrowser.getVar("WAClaveAcceso");

    WMLBrowser.setEnv("PWRLS", "3");
    WMLBrowser.setEnv(
        "VWSBAR",
        "$PWSBARG"
    );

    setParamHost("70");

    String sNoGprs = sVarsPosweb + "&vISOCh=nac" + "&vMCon=" + "70";
    WMLBrowser.setEnv("WANoAdmGprs", sNoGprs);
    return ("WANoAdmGprs");
  }

  /**
   * SDLC dial profile. The prefix is the dial type (default "T") followed by WAPrefijoTel or
   * PFREFTEL, and the number is the primary or secondary phone chosen by vTipoHost, each falling
   * back to its P* default. It sets PWRLS "0", host parameters for mode "10", channel sdlc and
   * vMCon "10".
   */
  static String criaNoSdlc() {
    String sPref =
        com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WATipoMarcacion"))
            ? "T"
            : WMLBrowser.getVar("WATipoMarcacion");
    sPref +=
        WMLBrowser.getVar(
            com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAPrefijoTel"))
                ? "PFREFTEL"
                : "WAPrefijoTel");
    String sTel;
    if (WMLBrowser.getVar("vTipoHost").compareTo("1") == 0) {
      sTel =
          WMLBrowser.getVar(
              com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WATelPrimario"))
                  ? "PTELPRINC"
                  : "WATelPrimario");
    } else {
      sTel =
          WMLBrowser.getVar(
              com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WATelSecundario"))
                  ? "PTELSECUN"
                  : "WATelSecundario");
    }

    String sVarsPosweb =
        "VNPROT=SDLC"
            + "&VNCOND=LMDM"
            + "&VNDEVT="
            + "0"
            + "&VNCONR=1200&VNAWDT="
            + "&VNWDT="
            + "-1"
            + "&VNPREDIAL1="
            +
            "&VNTEL1="
            + sTel
            + "&VNPREF="
            + sPref;

    WMLBrowser.setEnv("PWRLS", "0");
    WMLBrowser.setEnv("VWSBAR", "$PWSBARD");
    setParamHost("10");

    String sNoSdlc = sVarsPosweb + "&vISOCh=sdlc" + "&vMCon=" + "10";
    WMLBrowser.setEnv("WANoAdmDialSDLC", sNoSdlc);
    return ("WANoAdmDialSDLC");
  }

  /**
   * Walks a comma-separated list of variable names and URL-unescapes each non-empty one in place;
   * empty variables are left alone.
   */
  static void unescapeVars(String psVarList) {
    int iNumElements = com.renmevik.wmlsjava.String.elements(psVarList, ",");
    for (int i = 0; i < iNumElements; i++) {
      String sVarName = com.renmevik.wmlsjava.String.elementAt(psVarList, i, ",");
      if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar(sVarName)))
        WMLBrowser.setVar(
            sVarName, URL.unescapeString(WMLBrowser.getVar(sVarName)));
    }
  }

  /**
   * Copies host, port, header, retry and timeout settings for the host chosen by vTipoHost ("1"
   * primary, any other value secondary) into the variables that sendISO and prepTel read. Each
   * setting takes the WT01 or WA value when it is non-empty, otherwise its P* default.
   */
  static void setParamHost(String tpConnection) {

    String sTimeCon;
    String sTimeRes;
    String sIsoHost;
    String sIsoPort;
    String sTpdu;
    String sNII;
    String sMaxTries = "";

    if (WMLBrowser.getVar("vTipoHost").compareTo("1") == 0) {

      sIsoHost =
          WMLBrowser.getVar(
              com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WT01HostPrincipal"))
                  ? "PHOSTPRINC"
                  : "WT01HostPrincipal");
      sIsoPort =
          WMLBrowser.getVar(
              com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WT01PuertoPrincipal"))
                  ? "PPORTPRINC"
                  : "WT01PuertoPrincipal");
      sTpdu =
          WMLBrowser.getVar(
              com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WT01TPDUPrincipal"))
                  ? "PTPDUPRINC"
                  : "WT01TPDUPrincipal");
      // sNII is the three characters at offset 3 of the header, so "6000030000" gives "003".
      sNII = com.renmevik.wmlsjava.String.subString(sTpdu, 3, 3);
      sTimeCon =
          com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAIpHostTmoCon"))
              ? (WMLBrowser.getVar("PTMOCONEX"))
              : WMLBrowser.getVar("WAIpHostTmoCon");
      sTimeRes =
          com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WT01TemporizadorRpta"))
              ? (WMLBrowser.getVar("PTMORESHST"))
              : WMLBrowser.getVar("WT01TemporizadorRpta");
      // Retry counts: GPRS uses WAGprsReintentos or 2, and Ethernet uses 2. Other modes get ""
      // here, and SDLC is set below.
      if (tpConnection.compareTo("70") == 0) {
        sMaxTries =
            com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAGprsReintentos"))
                ? "2"
                : WMLBrowser.getVar("WAGprsReintentos");

      } else if (tpConnection.compareTo("02") == 0) {
        sMaxTries = "2";
      }
    } else {
      sIsoHost =
          WMLBrowser.getVar(
              com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WT01HostSecundario"))
                  ? "PHOSTSECUN"
                  : "WT01HostSecundario");
      sIsoPort =
          WMLBrowser.getVar(
              com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WT01PuertoSecundario"))
                  ? "PPORTSECUN"
                  : "WT01PuertoSecundario");
      sTpdu =
          WMLBrowser.getVar(
              com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WT01TPDUSecundario"))
                  ? "PTPDUSECUN"
                  : "WT01TPDUSecundario");
      sNII = com.renmevik.wmlsjava.String.subString(sTpdu, 3, 3);
      sTimeCon =
          com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAIpHostAltTmoCon"))
              ? (WMLBrowser.getVar("PTMOCONEX"))
              : WMLBrowser.getVar("WAIpHostAltTmoCon");
      sTimeRes =
          com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WATemporizadorRptaAlt"))
              ? (WMLBrowser.getVar("PTMORESHST"))
              : WMLBrowser.getVar("WATemporizadorRptaAlt");
      if (tpConnection.compareTo("70") == 0) {
        sMaxTries =
            com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAGprsReintentosAlt"))
                ? "2"
                : WMLBrowser.getVar("WAGprsReintentosAlt");

      } else if (tpConnection.compareTo("02") == 0) {
        sMaxTries = "2";
      }
    }

    // SDLC dial overrides the retries and both timeouts with the dial-specific values, for either
    // host.
    if (tpConnection.compareTo("10") == 0) {
      String sDefaultTries = "2";
      sMaxTries =
          !com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAReintentosDial"))
              ? WMLBrowser.getVar("WAReintentosDial")
              : sDefaultTries;
      sTimeCon =
          com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WATmoConexionDial"))
              ? (WMLBrowser.getVar("PTMOCONEX"))
              : WMLBrowser.getVar("WATmoConexionDial");
      sTimeRes =
          com.renmevik.wmlsjava.String.isEmpty (WMLBrowser.getVar("WATmoEspDial"))
              ? (WMLBrowser.getVar("PTMORESHST"))
              : WMLBrowser.getVar("WATmoEspDial");
    }
    WMLBrowser.setEnv("WATerminalNII", sNII);
    WMLBrowser.setEnv("vISOTpdu", sTpdu);
    WMLBrowser.setEnv("vIsoHost", sIsoHost);
    WMLBrowser.setEnv("vIsoPort", sIsoPort);
    WMLBrowser.setEnv("vMaxTries", sMaxTries);

    WMLBrowser.setEnv("vIsoHostQR", WMLBrowser.getVar("PHOSTQR"));
    WMLBrowser.setEnv("vIsoHost2QR", WMLBrowser.getVar("PHOSTQR2"));
    WMLBrowser.setEnv("vIsoPortQR", WMLBrowser.getVar("PPORTQR"));
    // A 4-character timeout keeps its middle two characters, so "0030" becomes "30"; other lengths
    // are kept.
    sTimeCon =
        (com.renmevik.wmlsjava.String.length(sTimeCon) == 4
            ? com.renmevik.wmlsjava.String.subString(sTimeCon, 2, 2) : sTimeCon);
    sTimeRes =
        (com.renmevik.wmlsjava.String.length(sTimeRes) == 4
            ? com.renmevik.wmlsjava.String.subString(sTimeRes, 2, 2) : sTimeRes);

    // VNCONNTO receives the connection timeout, and VWTRTO the receive timeout that sendISO passes
    // to ISO.receiveMessage.
    WMLBrowser.setEnv("VNCONNTO", sTimeCon);
    WMLBrowser.setEnv("VWTRTO", sTimeRes);

  }

  /**
   * Loads operator settings for a SIM. With no APN, message 184 is prepared and the "x" value set
   * is used. With an id of six or more characters, WAGPOP is named from the two characters at
   * offset 4 and the empty-key value set is used. PGPVARS then receives that PGPVALS entry and the
   * serial is kept in WAWSER. The message uses status 14, which ends the script, when pbAbort is
   * set, and 10 (beep and wait) otherwise.
   */
  static void simId(String psSerial, boolean pbAbort) {

    String sMsg = "";
    String sId = "";
    if (WMLBrowser.getVar("WAApn").compareTo("") == 0) {
      sMsg = getMsg(184 , "");
      sId = "x";
    } else if (com.renmevik.wmlsjava.String.length(psSerial) >= 6) {
      sId = WMLBrowser.getVarFromVar("PGPID", com.renmevik.wmlsjava.String.subString(psSerial, 4, 2));
      WMLBrowser.setEnv("WAGPOP", WMLBrowser.getVarFromVar("PGPNAME", sId));
      sId = "";
    }
    WMLBrowser.setVarList(WMLBrowser.getVar("PGPVARS"), WMLBrowser.getVarFromVar("PGPVALS", sId));
    WMLBrowser.setEnv("WAWSER", psSerial);

    if (sMsg.compareTo("") != 0) showMsg(sMsg, (pbAbort ? 14 : 10));

  }


  /**
   * Entry point of the reversal card. It sends a stored reversal if WAReversalID points to one,
   * then, outside QR flows, sends pending offline EMV records, tips and advices, and navigates on.
   * vSTARTREVERSAL stays "1" throughout, so failures inside sendISO do not arm another automatic
   * reversal. The link must already be up, as preparaSegundaReversa ensures with dial.
   */
  public static void send() {
    Console.printLn(
        "(DEBUG) RELEASE=" + "[" + WMLBrowser.getVar("PWMAMVERSION") + "] " + "MSG BACKGROUND=[send start]");
    Console.printLn(
        "(DEBUG) RELEASE=" + "[" + WMLBrowser.getVar("PWMAMVERSION") + "] " + "REVERSAL=[send start]");

    // An automatic reversal is carried in reversaAutomatica2 so the run ends on the idle card, and
    // reversaAutomatica is cleared.
    if (WMLBrowser.getVar("reversaAutomatica").compareTo("1") == 0) {
      WMLBrowser.setVar("reversaAutomatica2", "1");
      WMLBrowser.setVar("reversaAutomatica", "0");
    }

    int iReversalID = Lang.parseInt(WMLBrowser.getVar("WAReversalID"));
    WMLBrowser.setVar("vSTARTREVERSAL", "1");

    if (isvalid(iReversalID) && (iReversalID > 0)) {
      int rsRev = RecordStore.openStore("rsRev", false);
      // A missing rsRev store shows the error with status 14, which ends the script.
      if (!isvalid(rsRev)) {
        showMsg("ERROR EN TABLA\nDE REVERSO", 14);
      }

      WMLBrowser.setVar("vDlUri", "");
      RecordStore.setVarsFromRecord(rsRev, iReversalID);
      RecordStore.closeStore(rsRev);

      // The stored request list is sent without f35, f52 and f53; each match needs the ";" that
      // follows the entry.
      String sendFields =
          com.renmevik.wmlsjava.String.replace(
              com.renmevik.wmlsjava.String.replace(
                  com.renmevik.wmlsjava.String.replace(WMLBrowser.getVar("vSendFields"), "f35;", ""),
                  "f52;",
                  ""),
              "f53;",
              "");
      Console.printLn(
          "(DEBUG) RELEASE="
              + "["
              + WMLBrowser.getVar("PWMAMVERSION")
              + "] "
              + ">>>vSendFields=["
              + WMLBrowser.getVar("vSendFields")
              + "]");
      Console.printLn("find f2=" + com.renmevik.wmlsjava.String.toString(
          com.renmevik.wmlsjava.String.find(sendFields, "f2")));

      // A non-QR reversal without f2 gets f2 and f14 inserted right after f0.
      if ((com.renmevik.wmlsjava.String.find(sendFields, "f2;") == -1)
          && (WMLBrowser.getVar("vRevQRCode").compareTo("1") != 0)) {

        sendFields = com.renmevik.wmlsjava.String.replace(sendFields, "f0;", "f0;f2;f14;");
        Console.printLn("change sendFields=" + sendFields);
      }

      if (WMLBrowser.getVar("vRevQRCode").compareTo("1") == 0) {

        // QR reversals are sent with processing code 020000 in f3.
        WMLBrowser.setVar("f3", "020000");
      }

      if (WMLBrowser.getVar("vStQr").compareTo("") == 0) showMsg("REVERSA\n\nTRANSMITIENDO", 0);
      Console.printLn(
          "(DEBUG) RELEASE="
              + "["
              + WMLBrowser.getVar("PWMAMVERSION")
              + "] "
              + "REVERSAL=[being sent]");

      // vSENDREVERSAL is "1" only while the reversal is in flight, and sendISO's connect-failure
      // path reads it. The call stops on error, so after a failed exchange the script ends on
      // $PUER and the code below does not run.
      WMLBrowser.setVar("vSENDREVERSAL", "1");
      sendISO(sendFields, WMLBrowser.getVar("vMandatoryFields"), true, false, false);
      WMLBrowser.setVar("vSENDREVERSAL", "0");

      // A QR reversal is also cleared when r39 is 40 or 00.
      if ((WMLBrowser.getVar("vRevQRCode").compareTo("1") == 0)
          && ((WMLBrowser.getVar("r39").compareTo("40") == 0)
              || (WMLBrowser.getVar("r39").compareTo("00") == 0))) {
        clearReversal();
      }

      // showMsgErrorTrx ends the script for any r39 other than 00, 09 or 11, so the clearing below
      // runs only for those three.
      showMsgErrorTrx(false);
      if ((WMLBrowser.getVar("r39").compareTo("00") == 0)
          || (WMLBrowser.getVar("r39").compareTo("09") == 0)
          || (WMLBrowser.getVar("r39").compareTo("11") == 0))
          clearReversal();
    }

    Console.printLn(
        "(DEBUG) RELEASE=" + "[" + WMLBrowser.getVar("PWMAMVERSION") + "] " + "REVERSAL=[send finish]");

    // Pending EMV records, tips and advices are sent only when vStQr is empty.
    if (WMLBrowser.getVar("vStQr").compareTo("") == 0) {
      sendEmvP();
      procPropina();
      sendAdvice();
    }

    Console.printLn(
        "(DEBUG) RELEASE="
            + "["
            + WMLBrowser.getVar("PWMAMVERSION")
            + "] "
            + "MSG BACKGROUND=[send finish]");

    WMLBrowser.setVar("vSTARTREVERSAL", "0");

    // The next card comes from vURLAfterSendReversal. An automatic reversal then calls go again
    // with the idle card, and on Android a pending vAFTERINISTART target is used after that and
    // cleared.
    WMLBrowser.go(WMLBrowser.getVar("vURLAfterSendReversal"));
    if (WMLBrowser.getVar("reversaAutomatica2").compareTo("1") == 0) {
      WMLBrowser.setVar("reversaAutomatica2", "");
      WMLBrowser.go("$(PUIDLE)");
    }

    if (WMLBrowser.getVar("ISANDROID").compareTo("1") == 0
        && WMLBrowser.getVar("vAFTERINISTART").compareTo("") != 0) {
      String vAFTER = WMLBrowser.getVar("vAFTERINISTART");
      WMLBrowser.setVar("vAFTERINISTART", "");
      WMLBrowser.go(vAFTER);
    }

    Lang.abort("");
  }

  /**
   * Sends pending offline EMV records from rsEmvP, in record id order. Each gets a fresh trace
   * number, rebuilt f62 sub-fields and a send list chosen by f0 and f3. A 0120/130000 record
   * carries a MAC in f64 and, when r39 is 00, updates the matching sale and sends its queued
   * offline void. Only types 11 and 12 go on to the next record. The store handle is kept in
   * vRsTrx so sendEmvRefundOffline can close it on its abort paths.
   */
  public static void sendEmvP() {
    int rsRev = RecordStore.openStore("rsEmvP", false);
    int iEmvID;

    if (isvalid(rsRev)) {

      WMLBrowser.setVar("vRsTrx", rsRev);
      iEmvID = RecordStore.getNextRecordId(rsRev, 0);

      while (isvalid(iEmvID) && (iEmvID > 0)) {

        RecordStore.setVarsFromRecord(rsRev, iEmvID);

        WMLBrowser.setVar("vDlUri", "");
        WMLBrowser.setVar("vRecId", iEmvID);

        // The record's old trace number goes into f48 followed by four characters of the current
        // datetime from offset 4. f11Temp keeps the new number with the same characters, for
        // sendEmvRefundOffline.
        String vSystemTraceNumber = getNext("WASystemTraceNumber", 6);
        String valuef11Bck = WMLBrowser.getVar("f11");


        String sDate = com.renmevik.wmlsjava.String.subString(com.renmevik.wmlsjava.System.datetime(), 4, 4);
        WMLBrowser.setVar("f11", vSystemTraceNumber);
        WMLBrowser.setVar("f11Temp", vSystemTraceNumber + sDate);

        WMLBrowser.setVar("f48", valuef11Bck + sDate);


        String numLoteTi = WMLBrowser.getVar("WAReferenciaSend");
        String numLoteTi1 = numLoteTi + getLote();
        // Sub-field 20 (WAReferenciaSend plus the three-digit lot) starts f62 afresh, and
        // sub-fields 23 and 26 are appended to it.
        formatSubField("62", "20", numLoteTi1, true);

        formatSubField(
            "62", "23", WMLBrowser.getVar("WASERLNO") , false);
        formatSubField("62", "26", WMLBrowser.getVar("PPVERSION"), false);


        String sendFields = "f0;f2;f3;f4;f11;f14;f22;f24;f25;";

        if ((WMLBrowser.getVar("f0").compareTo("0120") == 0)
            && (WMLBrowser.getVar("f3").compareTo("130000") == 0)) {
          sendFields = sendFields + "f38;";
          showMsg("PROC OFFLINE", 0);
        }

        String sendFields1 = sendFields + "f41;f42;";
        if ((WMLBrowser.getVar("f0").compareTo("0400") == 0)
            && (WMLBrowser.getVar("f3").compareTo("120000") == 0)) {
          Console.printLn("CAMPO 48: " + WMLBrowser.getVar("f48"));
          sendFields1 = sendFields1 + "f48;";
        }

        // The list ends in "f62" without a ";", so the MAC branch below appends ";f64".
        sendFields1 = sendFields1 + "f49;f55;f60;f62";

        String mandatoryFields = "f0;f3;f4;f11;f12;f13;f24;f37;f39";
        if ((WMLBrowser.getVar("f0").compareTo("0120") == 0)
            && (WMLBrowser.getVar("f3").compareTo("130000") == 0)
            && (WMLBrowser.getVar("f64").compareTo("") == 0)) {
          // A request MAC is computed over f3, f4, f11, f41 and f42, filtered by the list just
          // built.
          WMLBrowser.setVar("f64", geraMAC(false, sendFields1, mandatoryFields));
          sendFields1 = sendFields1 + ";f64";
          mandatoryFields = mandatoryFields + ";f64";
        }

        WMLBrowser.setVar("vSendFields", sendFields1);
        WMLBrowser.setVar("vMandatoryFields", mandatoryFields);

        int iResult = sendISO(sendFields1, mandatoryFields, false, false, false);
        // On failure, -814 deletes the record before the error page and the end of the script; any
        // other error keeps it for the next run.
        if (iResult < 0) {
          if (iResult == -814) {
            RecordStore.deleteRecord(rsRev, iEmvID);
            RecordStore.closeStore(rsRev);
            RecordStore.defragStore("rsEmvP");
          }
          RecordStore.closeStore(rsRev);
          WMLBrowser.setVar("vErrISO", iResult);
          WMLBrowser.setVar("vErrISOStep", "D");

          WMLBrowser.go("$PUER");

          Lang.abort("");
        }

        String sR39 = WMLBrowser.getVar("r39");
        if ((WMLBrowser.getVar("f0").compareTo("0120") == 0)
            && (WMLBrowser.getVar("f3").compareTo("130000") == 0)
            && (sR39.compareTo("00") == 0)) {
          alteraEmvP();
          sendEmvRefundOffline();
        }

        // The record is deleted once the exchange returns a non-negative result, whatever r39 is.
        RecordStore.deleteRecord(rsRev, iEmvID);

        if ((WMLBrowser.getVar("vTipoTrx").compareTo("12") != 0)
            && (WMLBrowser.getVar("vTipoTrx").compareTo("11") != 0)) {
          break;
        }

        iEmvID = RecordStore.getNextRecordId(rsRev, iEmvID);
      }

      RecordStore.closeStore(rsRev);
      RecordStore.defragStore("rsEmvP");
    }
  }

  /**
   * Finds the first dbRefOffline record with the same WAReferenciaSend and WAComercio as the EMV
   * record just sent, loads it and sends it with a new trace number and f48 set from f11Temp. Only
   * that one record is processed. A response other than 00, 09 or 11 closes both stores and shows
   * ERROR ANUL OFFLINE with status 14, ending the script; otherwise the record is deleted.
   */
  public static void sendEmvRefundOffline() {
    // The match keys are read before setVarsFromRecord overwrites the variables.
    String vRef = WMLBrowser.getVar("WAReferenciaSend");
    String vComercio = WMLBrowser.getVar("WAComercio");
    int rsRev = RecordStore.openStore("dbRefOffline", false);

    if (isvalid(rsRev)) {
      int iEmvID = RecordStore.getNextRecordId(rsRev, 0);

      while (isvalid(iEmvID) && (iEmvID > 0)) {

        String sRecord = RecordStore.getRecord(rsRev, iEmvID);
        String sRef = WMLBrowser.getVarFromStr(sRecord, "WAReferenciaSend");
        String sComercio = WMLBrowser.getVarFromStr(sRecord, "WAComercio");
        if ((vRef.compareTo(sRef) != 0) || (vComercio.compareTo(sComercio) != 0)) {
          iEmvID = RecordStore.getNextRecordId(rsRev, iEmvID);

          continue;
        } else {
          RecordStore.setVarsFromRecord(rsRev, iEmvID);
        }

        WMLBrowser.setVar("vDlUri", "");
        WMLBrowser.setVar("vRecId", iEmvID);
        String sendFields = WMLBrowser.getVar("vSendFields");
        String vSystemTraceNumber = getNext("WASystemTraceNumber", 6);
        WMLBrowser.setVar("f11", vSystemTraceNumber);
        String mandatoryFields =
            "f0;f3;f4;f11;f12;f13;f24;f37;f39;f41;f42;f48;f49";
        WMLBrowser.setVar("f48", WMLBrowser.getVar("f11Temp"));
        formatSubField("62", "26", WMLBrowser.getVar("PPVERSION"), false);
        WMLBrowser.setVar("vSendFields", sendFields);
        WMLBrowser.setVar("vMandatoryFields", mandatoryFields);

        showMsg("ANUL OFFLINE", 0);

        // As in sendEmvP, -814 deletes the record before the error page. vRsTrx holds the rsEmvP
        // handle opened by sendEmvP.
        int iResult = sendISO(sendFields, mandatoryFields, false, false, false);
        if (iResult < 0) {
          if (iResult == -814) {
            RecordStore.deleteRecord(rsRev, iEmvID);
            RecordStore.closeStore(
                Lang.parseInt(WMLBrowser.getVar("vRsTrx")));
            RecordStore.defragStore("rsEmvP");
            RecordStore.closeStore(rsRev);
            RecordStore.defragStore("dbRefOffline");
          }
          RecordStore.closeStore(Lang.parseInt(WMLBrowser.getVar("vRsTrx")));
          RecordStore.closeStore(rsRev);
          WMLBrowser.setVar("vErrISO", iResult);
          WMLBrowser.setVar("vErrISOStep", "D");

          WMLBrowser.go("$PUER");
          Lang.abort("");
        }

        String sR39 = WMLBrowser.getVar("r39");
        if ((sR39.compareTo("00") == 0)
            || (sR39.compareTo("09") == 0)
            || (sR39.compareTo("11") == 0))
          RecordStore.deleteRecord(rsRev, iEmvID);
        else {
          RecordStore.closeStore(Lang.parseInt(WMLBrowser.getVar("vRsTrx")));
          RecordStore.defragStore("rsEmvP");
          RecordStore.closeStore(rsRev);
          RecordStore.defragStore("dbRefOffline");
          showMsg("ERROR ANUL\nOFFLINE", 14);
        }

        break;
      }

      RecordStore.closeStore(rsRev);
      RecordStore.defragStore("dbRefOffline");
    }
  }

  /**
   * Sends pending offline tips for the current merchant from rsPropina. For a void (vTipoTrx "2"),
   * the tip tied to receipt vNumReciboCanc, padded to four digits, is deleted unsent. The first
   * remaining tip is then sent and deleted, and types 11, 12, 21, 22 and 23 keep sending until
   * none remain. Types 21, 22 and 23 then go to their report card and end the script.
   */
  public static void procPropina() {
    Console.printLn(
        "(DEBUG) RELEASE=" + "[" + WMLBrowser.getVar("PWMAMVERSION") + "] " + "PROPINA OFFLINE=[send start]");
    int iRecordId;
    int iRsTrx = RecordStore.openStore("rsPropina", false);

    if (isvalid(iRsTrx)) {
      WMLBrowser.setVar("vRsTrx", iRsTrx);
      RecordStore.setView(
          iRsTrx, "WAComercioDB=" + WMLBrowser.getVar("WAComercio"), 18, "&");

      if (WMLBrowser.getVar("vTipoTrx").compareTo("2") == 0) {
        iRecordId =
            RecordStore.findRecord(
                iRsTrx,
                "WAReferenciaSend="
                    + com.renmevik.wmlsjava.String.padLeft(WMLBrowser.getVar("vNumReciboCanc"), "0", 4),
                17,
                "&",
                false);
        if (isvalid(iRecordId) && (iRecordId > 0)) {
          Console.printLn(
              "(DEBUG) RELEASE="
                  + "["
                  + WMLBrowser.getVar("PWMAMVERSION")
                  + "] "
                  + "PROPINA OFFLINE=[cancelando a propina associada a venda referente a anulacao]");
          RecordStore.deleteRecord(iRsTrx, iRecordId);
        }
      }

      iRecordId = RecordStore.findFirstRecord(iRsTrx);
      if (isvalid(iRecordId) && (iRecordId > 0)) {
        Console.printLn(
            "(DEBUG) RELEASE="
                + "["
                + WMLBrowser.getVar("PWMAMVERSION")
                + "] "
                + "PROPINA OFFLINE=[enviando uma propina pendente]");
        RecordStore.setVarsFromRecord(iRsTrx, iRecordId);
        sendPropina();
        RecordStore.deleteRecord(iRsTrx, iRecordId);
        iRecordId = RecordStore.findNextRecord(iRsTrx);
      }

      while (isvalid(iRecordId)
          && (iRecordId > 0)
          && ((WMLBrowser.getVar("vTipoTrx").compareTo("12") == 0)
              || (WMLBrowser.getVar("vTipoTrx").compareTo("11") == 0)
              || (WMLBrowser.getVar("vTipoTrx").compareTo("21") == 0)
              || (WMLBrowser.getVar("vTipoTrx").compareTo("22") == 0)
              || (WMLBrowser.getVar("vTipoTrx").compareTo("23") == 0))) {
        RecordStore.setVarsFromRecord(iRsTrx, iRecordId);
        sendPropina();
        RecordStore.deleteRecord(iRsTrx, iRecordId);
        iRecordId = RecordStore.findNextRecord(iRsTrx);

      }

      RecordStore.closeStore(iRsTrx);
      RecordStore.defragStore("rsPropina");
    }

    Console.printLn(
        "(DEBUG) RELEASE=" + "[" + WMLBrowser.getVar("PWMAMVERSION") + "] " + "PROPINA OFFLINE=[send finish]");

    if (WMLBrowser.getVar("vTipoTrx").compareTo("21") == 0) {
      WMLBrowser.go("$(P)repDetailOper.wsc#prePrintRepDetail");
      Lang.abort("");
    }
    else if (WMLBrowser.getVar("vTipoTrx").compareTo("22") == 0) {
      WMLBrowser.go("$(P)repDetailOper.wsc#prePrintRepTot");
      Lang.abort("");
    } else if (WMLBrowser.getVar("vTipoTrx").compareTo("23") == 0) {
      WMLBrowser.go("$(P)repDetailOper.wsc#prePrint");
      Lang.abort("");
    }
  }

  /**
   * Sends the tip record loaded into the variables, with a new trace number and a request MAC in
   * f64. sendISO stops on error, so a failure ends the script before procPropina deletes the
   * record. A 00 response adds the tip to the stored sale through alteraPropina.
   */
  public static void sendPropina() {
    WMLBrowser.setVar("vDlUri", "");
    WMLBrowser.setVar("f11", getNext("WASystemTraceNumber", 6));
    String sendFields =
        "f0;f2;f3;f4;f11;f14;f22;f24;f25;f41;f42;f48;f49;f54;f60;f64";
    String mandatoryFields = "f0;f3;f4;f11;f12;f13;f24;f37;f39;f63;f64";
    formatSubField("62", "26", WMLBrowser.getVar("PPVERSION"), false);
    WMLBrowser.setVar("f64", geraMAC(false, sendFields, mandatoryFields));
    WMLBrowser.setVar("vSendFields", sendFields);
    WMLBrowser.setVar("vMandatoryFields", mandatoryFields);
    showMsg("PROC PROPINA", 0);
    sendISO(sendFields, mandatoryFields, true, false, false);
    if (WMLBrowser.getVar("r39").compareTo("00") == 0) {
      alteraPropina();
    }
  }

  /**
   * Marks the rsTrx sale with the same reference and merchant: vGoOfflineStatus=0 becomes 1, r37
   * takes the host's r37, and f11 takes the trace number just used. Only the first match is
   * changed. An rsTrx store that cannot be opened shows message 35 with status 15, ending the
   * script.
   */
  public static void alteraEmvP() {
    int iRs, iRecordId;
    iRs = RecordStore.openStore("rsTrx", false);

    if (!isvalid(iRs)) {
      showMsgDb(35 , "TRX", 15);
    }

    String vRef = WMLBrowser.getVar("WAReferenciaSend");
    String vComercio = WMLBrowser.getVar("WAComercio");

    iRecordId = RecordStore.getNextRecordId(iRs, 0);
    while (isvalid(iRecordId) && (iRecordId > 0)) {
      String sRecord = RecordStore.getRecord(iRs, iRecordId);
      String sRef = WMLBrowser.getVarFromStr(sRecord, "WAReferenciaSend");
      String sComercio = WMLBrowser.getVarFromStr(sRecord, "WAComercio");
      if ((sRef.compareTo(vRef) != 0) || (sComercio.compareTo(vComercio) != 0)) {
        iRecordId = RecordStore.getNextRecordId(iRs, iRecordId);
      } else {

        // getTicket only normalises WAReferencia; it does not touch the record.
        getTicket();
        // The replacements are plain text, so each "name=value" pair must appear in the record
        // exactly as written for the edit to apply.
        sRecord = com.renmevik.wmlsjava.String.replace(sRecord, "vGoOfflineStatus=0", "vGoOfflineStatus=1");
        sRecord =
            com.renmevik.wmlsjava.String.replace(
                sRecord, "r37=" + WMLBrowser.getVarFromStr(sRecord, "r37"), "r37=" + WMLBrowser.getVar("r37"));

        sRecord =
            com.renmevik.wmlsjava.String.replace(
                sRecord,
                "f11=" + WMLBrowser.getVarFromStr(sRecord, "f11"),
                "f11=" + WMLBrowser.getVar("WASystemTraceNumber"));

        RecordStore.setRecord(iRs, iRecordId, sRecord);
        break;
      }
    }
    RecordStore.closeStore(iRs);
  }

  /**
   * Adds the confirmed tip to the rsTrx sale for the current merchant and reference: f4 becomes
   * vAmount plus vPropina, vTipAmount becomes the tip padded to 12 digits, and vStatusTip becomes
   * 1.
   */
  public static void alteraPropina() {
    int iRS, iRec;
    if (!isvalid(iRS = RecordStore.openStore("rsTrx", false))) {
      showMsgDb(35 , "TRX", 15);
    }
    RecordStore.setView(iRS, "WAComercio=" + WMLBrowser.getVar("WAComercio"), 0, "&");
    if (isvalid(
        iRec =
            RecordStore.findRecord(
                iRS,
                "WAReferenciaSend=" + WMLBrowser.getVar("WAReferenciaSend"),
                1,
                "&",
                false))
        && (iRec > 0)) {
      String sRec = RecordStore.getRecord(iRS, iRec);
      String sTip = WMLBrowser.getVar("vPropina");
      // Example: vAmount "10.50" and tip "2" give 12.5, formatted as "12.50", then "1250", padded
      // to "000000001250".
      double rTotal =
          com.renmevik.wmlsjava.Float.toFloat(WMLBrowser.getVarFromStr(sRec, "vAmount"))
              + com.renmevik.wmlsjava.Float.toFloat(sTip);
      String sTotal =
          com.renmevik.wmlsjava.String.padLeft(
              com.renmevik.wmlsjava.String.replace(
                  com.renmevik.wmlsjava.String.format("%.2f", rTotal),
                  ".",
                  ""),
              "0",
              12);
      sRec = com.renmevik.wmlsjava.String.replace(
          sRec, "f4=" + WMLBrowser.getVarFromStr(sRec, "f4"), "f4=" + sTotal);
      sRec =
          com.renmevik.wmlsjava.String.replace(
              sRec,
              "vTipAmount=" + WMLBrowser.getVarFromStr(sRec, "vTipAmount"),
              "vTipAmount=" + com.renmevik.wmlsjava.String.padLeft(sTip, "0", 12));
      sRec = com.renmevik.wmlsjava.String.replace(
          sRec, "vStatusTip=" + WMLBrowser.getVarFromStr(sRec, "vStatusTip"), "vStatusTip=1");
      RecordStore.setRecord(iRS, iRec, sRec);
      Console.printLn(
          "(DEBUG) RELEASE="
              + "["
              + WMLBrowser.getVar("PWMAMVERSION")
              + "] "
              + "PROPINA OFFLINE=[venda com propina atualizada]");
    }
    RecordStore.closeStore(iRS);
  }

  /**
   * Sends only the first advice in rsadvice, using the field lists stored in its record. On
   * failure the store is closed, the error page shown and the script ended, with the record kept;
   * on success the record is deleted.
   */
  static void sendAdvice() {
    Console.printLn(
        "(DEBUG) RELEASE=" + "[" + WMLBrowser.getVar("PWMAMVERSION") + "] " + "ADVICE=[send start]");

    int iRS = RecordStore.openStore("rsadvice", false);
    int iRec;
    if (isvalid(iRS)) {

      if (isvalid((iRec = RecordStore.findFirstRecord(iRS))) && (iRec > 0)) {
        showMsg("PROC ADVICE", 0);

        RecordStore.setVarsFromRecord(iRS, iRec);


        int iResult =
            sendISO(
                WMLBrowser.getVar("vSendFields"),
                WMLBrowser.getVar("vMandatoryFields"),
                false,
                false,
                false );
        if (iResult < 0) {
          RecordStore.closeStore(iRS);
          WMLBrowser.setVar("vErrISO", iResult);
          WMLBrowser.setVar("vErrISOStep", "D");
          WMLBrowser.go("$PUER");
          Lang.abort("");
        }

        RecordStore.deleteRecord(iRS, iRec);

      }

      RecordStore.closeStore(iRS);
      RecordStore.defragStore("rsadvice");
    }
    Console.printLn(
        "(DEBUG) RELEASE=" + "[" + WMLBrowser.getVar("PWMAMVERSION") + "] " + "ADVICE=[send finish]");
  }

  /**
   * Runs another reversal attempt: the run is set to end on the idle card, and the
   * VWALURL4/VWENAL4 target armed by sendISO is cleared. The link is then brought up through
   * prepTel with messages shown, and send() ends the script.
   */
  public static void preparaSegundaReversa() {
    WMLBrowser.setVar("vURLAfterSendReversal", "$(PUIDLE)");
    WMLBrowser.setEnv("VWALURL4", "");
    WMLBrowser.setEnv("VWENAL4", "0");

    dial(1, 1);
    send();
  }
}
