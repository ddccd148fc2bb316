/*
 * Builds the ISO 8583 request fields for sales, authorizations and DCC eligibility queries. It
 * stores each field as a browser variable ("f0", "f2", and so on) and records which fields to send
 * in vSendFields and vMandatoryFields. Card data is encrypted a byte at a time through the PIN pad
 * (or a software 3DES path), and field 62 is built up from length-prefixed hex subfields. A MAC
 * over selected fields goes in f64 and is checked again on the response. Message texts come from
 * the "func" record store. The three entry points end by navigating to another script, and two of
 * them abort the current one.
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

public class saleFormat
extends Wmls2Java {
    /**
     * Removes spaces and pads with "F" to an even number of hex digits before encrypting, because
     * the CFB routine rejects odd-length input. For example, a 15-digit PAN becomes 16 digits
     * ending in "F".
     */
    static String cryptPAN(String pan) {
        String result = pan = com.renmevik.wmlsjava.String.replace(pan, " ", "");
        if (com.renmevik.wmlsjava.String.length(result) % 2 != 0) {
            result = result + "F";
        }
        return saleFormat.cryptField(result);
    }

    /**
     * Each "=" separator becomes "D", so track 2 is a pure hex string, and an odd length is padded
     * with "F" in the same way as the PAN.
     */
    static String cryptField35(String field35) {
        String result = com.renmevik.wmlsjava.String.replace(field35, "=", "D");
        if (com.renmevik.wmlsjava.String.length(result) % 2 != 0) {
            result = result + "F";
        }
        return saleFormat.cryptField(result);
    }

    /**
     * No padding is done here, so an odd-length field61 makes encryptBufferMK_CFB return -1 and
     * the encrypt error path runs.
     */
    static String cryptField61(String field61) {
        return saleFormat.cryptField(field61);
    }

    /**
     * Encrypts with the PAN working key and key slot read from browser variables, using a 16-digit
     * zero IV. The cipher text is read back from the "fieldCrypt" variable. On any nonzero result,
     * status 6 is 2 + 4: showMsg beeps, then goes to the idle page and aborts, so the return is
     * never reached after a failure.
     */
    static String cryptField(String pData) {
        String vKey = WMLBrowser.getVar("WALlaveTrabajoPAN");
        String keySlot = WMLBrowser.getVar("PKEYSLOT");
        String shift = "0000000000000000";
        int result = saleFormat.encryptBufferMK_CFB("fieldCrypt", keySlot, vKey, pData, shift);
        String fieldC = WMLBrowser.getVar("fieldCrypt");
        Console.printLn("fieldCrypt =" + fieldC);
        Console.printLn("result =" + com.renmevik.wmlsjava.String.toString(result));
        if (result != 0) {
            saleFormat.showMsg("ERROR DE CIFRADO", 6);
        }
        return fieldC;
    }

    // Byte-wise CFB encryption built on the PIN pad's block encryption
    public static int encryptBufferMK_CFB(String strName, String strKeyIndex, String strWorkingKey, String strMessage, String iv) {
        String blockKey = strWorkingKey;
        int len = com.renmevik.wmlsjava.String.length(strMessage);
        // Odd-length input is rejected before the pad is touched, and strName is left unchanged.
        if (len % 2 != 0) {
            return -1;
        }
        String plaintext = strMessage;
        // The pad is opened only when getInfo("00") succeeds and the first four characters of
        // PPAppVer are not "14.5".
        if (PINPad.PP_OK == PINPad.getInfo("00") && com.renmevik.wmlsjava.String.subString(WMLBrowser.getVar("PPAppVer"), 0, 4).compareTo("14.5") != 0) {
            PINPad.open();
        }
        int nBlocks = len / 2;
        Console.printLn("key: **");
        Console.printLn("keyIndex: " + strKeyIndex);
        Console.printLn("iv: " + iv);
        // The shift register starts as the 16-hex-digit IV, one 8-byte block. Each pad encryption
        // of the register yields one key-stream byte.
        String shiftRegister = iv;
        Console.printLn("========== Segment #1 ==========");
        Console.printLn("Input Block: " + shiftRegister);
        int ret = PINPad.encryptBuffer("vCrypt", strKeyIndex, strWorkingKey, shiftRegister);
        if (ret != 0) {
            return ret;
        }
        String cryptDataBlock = WMLBrowser.getVar("vCrypt");
        Console.printLn("Output Block: " + cryptDataBlock);
        // Only the leftmost output byte (two hex digits) is used. It is XORed with the first
        // plaintext byte to give the first cipher byte.
        String cryptByte = com.renmevik.wmlsjava.String.subString(cryptDataBlock, 0, 2);
        String cipherText = Crypto.xor(com.renmevik.wmlsjava.String.subString(plaintext, 0, 2), cryptByte);
        Console.printLn("Ciphertext =" + cipherText);
        int i = 1;
        String cryptData = cipherText;
        while (i < nBlocks) {
            Console.printLn("========== Segment #" + com.renmevik.wmlsjava.String.toString(i + 1) + " ==========");
            // The register shifts left by one byte and takes in the cipher byte just made.
            // "0011223344556677" plus "AB" becomes "11223344556677AB", still 16 digits, so each
            // segment feeds on the previous cipher output.
            shiftRegister = shiftRegister + cipherText;
            shiftRegister = com.renmevik.wmlsjava.String.subString(shiftRegister, 2, com.renmevik.wmlsjava.String.length(shiftRegister) - 2);
            Console.printLn("Input Block: " + shiftRegister);
            ret = PINPad.encryptBuffer("vCrypt", strKeyIndex, blockKey, shiftRegister);
            Console.printLn("ret=" + com.renmevik.wmlsjava.String.toString(ret));
            // A failing block ends the loop early. The bytes produced so far are still stored in
            // strName, and the nonzero code is returned.
            if (ret != 0) {
                break;
            }
            String cryptDataBlock1 = WMLBrowser.getVar("vCrypt");
            Console.printLn("Output Block: " + cryptDataBlock1);
            String cryptByte1 = com.renmevik.wmlsjava.String.subString(cryptDataBlock1, 0, 2);
            cipherText = Crypto.xor(com.renmevik.wmlsjava.String.subString(plaintext, i * 2, 2), cryptByte1);
            Console.printLn("Ciphertext =" + cipherText);
            cryptData = cryptData + cipherText;
            ++i;
        }
        Console.printLn("Final cryptData=" + cryptData);
        WMLBrowser.setVar(strName, cryptData);
        return ret;
    }

    /**
     * Encodes one subfield as a 4-digit decimal byte length, then the 2-character subfield number
     * in hex, then the value in hex. The result goes into "f"+fieldNum. With clearField false it
     * is appended to what that field already holds. With true it replaces it, which starts a new
     * field.
     */
    static String formatSubField(String fieldNum, String pSubfieldNum, String pSubFieldValue, boolean clearField) {
        int fNum = Lang.parseInt(pSubfieldNum);
        String fieldReturn;
        // Known subfields get a fixed width, padded on the right with spaces. Unlisted numbers
        // pass through at their own length.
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
            // Subfield 23 ignores the passed value and always sends WASERLNO. It first refreshes
            // that environment value from getSerie when the caller passes an empty string.
            if (com.renmevik.wmlsjava.String.isEmpty(pSubFieldValue)) {
                WMLBrowser.setEnv("WASERLNO", saleFormat.getSerie());
            }
            fieldReturn = com.renmevik.wmlsjava.String.padRight(WMLBrowser.getVar("WASERLNO"), " ", 24);
        } else if (fNum == 25) {
            fieldReturn = com.renmevik.wmlsjava.String.padRight(pSubFieldValue, " ", 1);
        } else if (fNum == 26) {
            // Subfield 26 is prefixed with the MM and CCCC browser variables ahead of the given
            // value.
            fieldReturn = WMLBrowser.getVar("MM") + WMLBrowser.getVar("CCCC") + pSubFieldValue;
        } else {
            fieldReturn = pSubFieldValue;
        }
        // Worked example for subfield "25" with value "1": the value hex is "31", the number adds
        // "3235", and the result "323531" is 6 hex digits, so 3 bytes. The final text is
        // "0003323531".
        fieldReturn = ISO.charToHex(fieldReturn);
        fieldReturn = ISO.charToHex(com.renmevik.wmlsjava.String.padLeft(pSubfieldNum, "0", 2)) + fieldReturn;
        fieldReturn = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.length(fieldReturn) / 2, "0", 4) + fieldReturn;
        if (!clearField) {
            fieldReturn = WMLBrowser.getVar("f" + fieldNum) + fieldReturn;
        }
        WMLBrowser.setVar("f" + fieldNum, fieldReturn);
        return fieldReturn;
    }

    /**
     * Builds subfield 24 of field 62 and appends it through formatSubField, after also keeping it
     * in vf62s24.
     */
    static void formatFldDCC(boolean pbApproved) {
        String sF62s24 = "0";
        if (pbApproved) {
            // The leading flag is "1" only for DCC flow 3, otherwise "0". The twelve values follow
            // with no separators, so their lengths fix the layout.
            sF62s24 = WMLBrowser.getVar("vFlujoDCC").compareTo("3") == 0 ? "1" : "0";
            String sVarList = "vDCCEligibilityCode;vLCurrCode;vLCurrCodeAlp;vDCCAmount;vDCCExponent;vExchangeRate;vWholeSaleRate;vFXRatesDate;vFXRatesTime;vDCCAuthAmount;vDCCAuthCurrency;vDCCAuthExchangeRate";
            for (int i = 0; i < com.renmevik.wmlsjava.String.elements(sVarList, ";"); ++i) {
                // Each value is looked up by name inside the text reassembled from the six-part
                // vDCCVars variable.
                String sVar = WMLBrowser.getVarFromStr(saleFormat.getBigVar("vDCCVars"), com.renmevik.wmlsjava.String.elementAt(sVarList, i, ";"));
                Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] " + com.renmevik.wmlsjava.String.toString(i) + "=[" + sVar + "]");
                sF62s24 = sF62s24 + sVar;
            }
        } else {
            sF62s24 = "0";
            // For a non-approved DCC the text is "01" followed by zeros, 82 characters in all.
            sF62s24 = com.renmevik.wmlsjava.String.padRight(sF62s24 + "1", "0", 82);
        }
        WMLBrowser.setVar("vf62s24", sF62s24);
        saleFormat.formatSubField("62", "24", sF62s24, false);
    }

    /**
     * Rebuilds a long value by joining psName with psName+"1" through psName+"5", the same six
     * parts that setBigVar writes.
     */
    public static String getBigVar(String psName) {
        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] psName=[" + WMLBrowser.getVar(psName) + "]");
        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] psName1=[" + WMLBrowser.getVar(psName + "1") + "]");
        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] psName2=[" + WMLBrowser.getVar(psName + "2") + "]");
        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] psName3=[" + WMLBrowser.getVar(psName + "3") + "]");
        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] psName4=[" + WMLBrowser.getVar(psName + "4") + "]");
        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] psName5=[" + WMLBrowser.getVar(psName + "5") + "]");
        return WMLBrowser.getVar(psName) + WMLBrowser.getVar(psName + "1") + WMLBrowser.getVar(psName + "2") + WMLBrowser.getVar(psName + "3") + WMLBrowser.getVar(psName + "4") + WMLBrowser.getVar(psName + "5");
    }

    /**
     * Splits psValue into six 500-character slices. Only the first 3000 characters are kept, and a
     * short value leaves the later parts empty.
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
     * Returns an empty field for anything but card type "C". Chip data is the 9F34 tag in TLV form
     * followed by the PPTags string as it stands.
     */
    public static String formatField55() {
        String f55 = "";
        if (WMLBrowser.getVar("vCardType").compareTo("C") == 0) {
            // Takes eight characters of WASERLNO starting at index 7 and left-pads them with zeros
            // to 8 digits.
            String sIFDSerialNumber = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.subString(WMLBrowser.getVar("WASERLNO"), 7, 8), "0", 8);
            WMLBrowser.setVar("9F1E", sIFDSerialNumber);
            if (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("5F34"))) {
                WMLBrowser.setVar("5F34", "00");
            }
            // On non-Android devices the value is read from the PIN pad. The default "3F0000" is
            // used only when 9F34 is empty and the pad data is empty or "000". Otherwise six
            // characters from index 6 of the pad reply are used, and only when 9F34 is still
            // empty.
            if (WMLBrowser.getVar("ISANDROID").compareTo("1") != 0) {
                PINPad.getParameter("029F34");
                if (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("9F34")) && (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("PPGetParameterData")) || WMLBrowser.getVar("PPGetParameterData").compareTo("000") == 0)) {
                    WMLBrowser.setVar("9F34", "3F0000");
                } else if (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("9F34"))) {
                    WMLBrowser.setVar("9F34", com.renmevik.wmlsjava.String.subString(WMLBrowser.getVar("PPGetParameterData"), 6, 6));
                }
            } else if (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("9F34")) || WMLBrowser.getVar("9F34").compareTo("000") == 0) {
                WMLBrowser.setVar("9F34", "3F0000");
            }
            f55 = saleFormat.tlv("9F34") + WMLBrowser.getVar("PPTags");
        }
        return f55;
    }

    /**
     * Returns tag, one length byte and value. The length is the value's hex length divided by 2,
     * written in hex, and only the last two hex digits are kept. For example, "3F0000" gives
     * "9F34033F0000".
     */
    static String tlv(String psVar) {
        String sTamHexa = ISO.intToHex(com.renmevik.wmlsjava.String.length(WMLBrowser.getVar(psVar)) / 2, true);
        return psVar + com.renmevik.wmlsjava.String.subString(sTamHexa, com.renmevik.wmlsjava.String.length(sTamHexa) - 2, 2048) + WMLBrowser.getVar(psVar);
    }

    /**
     * Increments a counter stored under nome and keeps it vPadLeft digits wide. At the all-nines
     * maximum it wraps to 1, so with width 6, "999999" becomes "000001" and "000041" becomes
     * "000042". It also sets vUpdateComercio to "1".
     */
    public static String getNext(String nome, int vPadLeft) {
        String maxValue = com.renmevik.wmlsjava.String.padLeft("", "9", vPadLeft);
        int num = Lang.parseInt(WMLBrowser.getVar(nome));
        num = num == Lang.parseInt(maxValue) ? 1 : num + 1;
        String padded = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(num), "0", vPadLeft);
        WMLBrowser.setEnv(nome, padded);
        WMLBrowser.setVar("vUpdateComercio", "1");
        return padded;
    }

    /**
     * Does not increment. It only forces the stored reference to at least 1 and pads it to 4
     * digits, so "0" becomes "0001" and "7" becomes "0007".
     */
    public static String getTicket() {
        int num = Lang.parseInt(WMLBrowser.getVar("WAReferencia"));
        num = num >= 1 ? num : 1;
        String padded = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(num), "0", 4);
        WMLBrowser.setEnv("WAReferencia", padded);
        return padded;
    }

    /**
     * Normalizes WALote to a 3-digit zero-padded value and writes it back.
     */
    public static String getLote() {
        String padded = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(Lang.parseInt(WMLBrowser.getVar("WALote"))), "0", 3);
        WMLBrowser.setEnv("WALote", padded);
        return padded;
    }

    /**
     * Keeps only the numeric characters of SERLNO and returns the last eight of them. For example,
     * "AB12-3456789" gives the digits "123456789" and returns "23456789".
     */
    public static String getSerie() {
        String serial = WMLBrowser.getVar("SERLNO");
        int num = com.renmevik.wmlsjava.String.length(serial);
        String ret = "";
        for (int index = 0; index < num; ++index) {
            if (!com.renmevik.wmlsjava.String.isNumeric(com.renmevik.wmlsjava.String.charAt(serial, index))) continue;
            ret = ret + com.renmevik.wmlsjava.String.charAt(serial, index);
        }
        return com.renmevik.wmlsjava.String.subString(serial = ret, com.renmevik.wmlsjava.String.length(serial) - 8, 8);
    }

    /**
     * Returns -927 when a nonempty sent trace number differs numerically from the response value
     * and the result is not already negative. Otherwise the incoming result passes through
     * unchanged.
     */
    static int checaNSU(int piResult, String psF11, String psR11) {
        if (psF11.compareTo("") != 0 && Lang.parseInt(psF11) != Lang.parseInt(psR11) && piResult >= 0) {
            return -927;
        }
        return piResult;
    }

    /**
     * Recomputes the response MAC from the stored field lists. A mismatch with psR64 sets
     * iResultMAC to "1" and returns -927, but only if the result was not already negative.
     */
    static int checaMAC(int piResult, String psR64) {
        if (piResult >= 0 && saleFormat.geraMAC(true, WMLBrowser.getVar("vSendFields"), WMLBrowser.getVar("vMandatoryFields")).compareTo(psR64) != 0) {
            WMLBrowser.setVar("iResultMAC", "1");
            return -927;
        }
        return piResult;
    }

    /**
     * Builds the MAC input from processing code, amount, trace number and terminal and merchant
     * IDs. A response adds r12, r13 and r39. The MAC is then computed with the WALlaveTrabajoMAC
     * key in slot "0".
     */
    static String geraMAC(boolean pbIsResposta, String psSendFields, String psMandatoryFields) {
        // Removes every "f" and "r" so only the field numbers remain. For example, "f0;f3;f11"
        // becomes "0;3;11".
        String sSendFields = com.renmevik.wmlsjava.String.replace(com.renmevik.wmlsjava.String.replace(psSendFields, "f", ""), "r", "");
        String sMandatoryFields = com.renmevik.wmlsjava.String.replace(com.renmevik.wmlsjava.String.replace(psMandatoryFields, "f", ""), "r", "");
        String sElements = sSendFields;
        int i = 0;
        // Normalizes a list to two-digit entries each ending in ";", so "0;3;11" becomes
        // "00;03;11;". The first pass handles the send list. For a request it stops there, and the
        // mandatory list stays unnormalized and is not used.
        while (i < 2) {
            String sCurrElem;
            String sResult = "";
            int j = 0;
            while (j <= com.renmevik.wmlsjava.String.elements(sElements, ";")) {
                sCurrElem = com.renmevik.wmlsjava.String.elementAt(sElements, j, ";");
                if (sCurrElem.compareTo("") != 0) {
                    sResult = sResult + com.renmevik.wmlsjava.String.padLeft(sCurrElem, "0", 2) + ";";
                }
                ++j;
            }
            if (i == 0) {
                sSendFields = sResult;
                if (!pbIsResposta) break;
                sElements = sMandatoryFields;
            } else {
                sMandatoryFields = sResult;
            }
            ++i;
        }
        String sData = "";
        // Append order fixes the MAC input layout. Each getMACVar call adds nothing when its field
        // is not in the list it is given.
        sData = pbIsResposta ? sData + saleFormat.getMACVar("r3", sSendFields, " ", "D", 6, true, true, true, false) : sData + saleFormat.getMACVar("f3", sSendFields, " ", "D", 6, true, true, true, false);
        sData = sData + saleFormat.getMACVar("f4", sSendFields, "0", "E", 12, true, true, true, false);
        sData = sData + saleFormat.getMACVar("f11", sSendFields, "", "D", 0, false, false, false, true);
        if (pbIsResposta) {
            sData = sData + saleFormat.getMACVar("r12", sMandatoryFields, "", "D", 0, false, false, false, true);
            sData = sData + saleFormat.getMACVar("r13", sMandatoryFields, "", "D", 0, false, false, false, true);
            sData = sData + saleFormat.getMACVar("r39", sMandatoryFields, " ", "D", 3, true, true, true, false);
        }
        sData = sData + saleFormat.getMACVar("f41", sSendFields, "", "D", 0, false, false, false, true);
        sData = sData + saleFormat.getMACVar("f42", sSendFields, " ", "D", 30, true, false, true, false);
        String sMac = saleFormat.calculateMACISO9797Alg3IP("0", WMLBrowser.getVar("WALlaveTrabajoMAC"), sData);
        return sMac;
    }

    /**
     * Returns psVar's value formatted for the MAC, or "" when the field is absent. Flags choose
     * hex conversion before or after padding, truncation to piSize, and whether padding is counted
     * in bytes.
     */
    static String getMACVar(String psVar, String psFields, String psPad, String psPadType, int piSize, boolean pbConvertPad, boolean pbMax, boolean pb2HexAft, boolean pb2HexBfr) {
        String sValue = "";
        // The field number is psVar without its first character, padded to two digits: "f4" is
        // looked up as "04" in the normalized list. An empty list includes every field.
        sValue = psFields.compareTo("") != 0 && com.renmevik.wmlsjava.String.find(psFields, com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.subString(psVar, 1, com.renmevik.wmlsjava.String.length(psVar) - 1), "0", 2)) < 0 ? "" : WMLBrowser.getVar(psVar);
        if (sValue.compareTo("") == 0) {
            return "";
        }
        // This converts to hex before any padding, and it only applies when hex-after and pad
        // conversion are both off (as for f11, r12 and r13).
        if (!pb2HexAft && pb2HexBfr && !pbConvertPad) {
            sValue = ISO.charToHex(sValue);
        }
        // When pbMax is set, longer values are cut to piSize characters. Shorter ones are padded
        // only when piSize is positive.
        if (pbMax && com.renmevik.wmlsjava.String.length(sValue) > piSize) {
            sValue = com.renmevik.wmlsjava.String.subString(sValue, 0, piSize);
        } else if (piSize > 0 && sValue.compareTo("") != 0) {
            if (pbConvertPad) {
                // With "D" the pad count is piSize/2 minus the length, appended on the right.
                // Otherwise it is (piSize minus the length)/2. For f42 with size 30, a 5-character
                // merchant ID gets 10 spaces, reaching 15 characters, and becomes 30 hex digits
                // after conversion.
                String sPad = com.renmevik.wmlsjava.String.toUpper(psPadType).compareTo("D") == 0 ? com.renmevik.wmlsjava.String.padRight("", psPad, piSize / 2 - com.renmevik.wmlsjava.String.length(sValue)) : com.renmevik.wmlsjava.String.padLeft("", psPad, (piSize - com.renmevik.wmlsjava.String.length(sValue)) / 2);
                sValue = sValue + sPad;
            } else {
                sValue = com.renmevik.wmlsjava.String.toUpper(psPadType).compareTo("D") == 0 ? com.renmevik.wmlsjava.String.padRight(sValue, psPad, piSize) : com.renmevik.wmlsjava.String.padLeft(sValue, psPad, piSize);
            }
        }
        // Hex conversion after padding applies only when the pad-conversion flag is set. This is
        // why a size of 30 gives a 15-character text.
        if (pb2HexAft && !pb2HexBfr && pbConvertPad) {
            sValue = ISO.charToHex(sValue);
        }
        return sValue;
    }

    // Retail MAC: single DES chaining with the left key half, final block with the full double-length key
    public static String calculateMACISO9797Alg3IP(String psSlot, String psWorkingKey, String psData) {
        String kl = com.renmevik.wmlsjava.String.subString(psWorkingKey, 0, 16);
        String kr = com.renmevik.wmlsjava.String.subString(psWorkingKey, 16, 16);
        int dLen = com.renmevik.wmlsjava.String.length(psData);
        String d;
        // Pads on the right with "0" digits to a whole number of 16-digit blocks. For example, 20
        // digits become 32.
        if (dLen % 16 == 0) {
            d = psData;
        } else {
            dLen = dLen - dLen % 16 + 16;
            d = com.renmevik.wmlsjava.String.padRight(psData, "0", dLen);
        }
        Console.printLn("Terminal data: " + d);
        // The chain starts at zero. Each block is XORed with the previous output before it is
        // encrypted.
        String y_i = "0000000000000000";
        int iRet = 0;
        int i = 0;
        while (i < dLen && iRet == 0) {
            String yi = com.renmevik.wmlsjava.String.subString(d, i, 16);
            // On the "PWWIN" model the block is encrypted in software through APP_encryptBuffer.
            // Otherwise it goes through the PIN pad.
            if (WMLBrowser.getVar("MODELNO").compareTo("PWWIN") == 0) {
                // Every block but the last uses the key kl+kl. The last uses kl+kr. With 32 data
                // digits, block 0 has 0+16 < 32 and uses kl, while block 16 has 32, which is not <
                // 32, so it uses kr.
                iRet = saleFormat.APP_encryptBuffer("PSOUTPUT", psSlot, kl + (i + 16 < dLen ? kl : kr), Crypto.xor(yi, y_i));
            } else {
                iRet = PINPad.encryptBuffer("PSOUTPUT", psSlot, kl + (i + 16 < dLen ? kl : kr), Crypto.xor(yi, y_i));
            }
            // A failure empties the chain value and ends the loop, so the caller gets "".
            y_i = iRet == 0 ? WMLBrowser.getVar("PSOUTPUT") : "";
            i += 16;
        }
        Console.printLn("MAC result: " + y_i);
        return y_i;
    }

    static int APP_encryptBuffer(String psOutputVar, String psFakeSlot, String psWorkingKey, String psData) {
        Console.printLn("<APP_encryptBuffer workingKey=** data=" + psData + ">");
        String sMK_SK = saleFormat.getMK_SK(psWorkingKey);
        String sOutput = Crypto.encrypt3DES_EDEHexa(psData, sMK_SK);
        // Success means the cipher text is exactly as long as the input. Otherwise the output
        // variable is set to "" and -1 is returned.
        int iRet = com.renmevik.wmlsjava.String.length(psData) == com.renmevik.wmlsjava.String.length(sOutput) ? 0 : -1;
        WMLBrowser.setVar(psOutputVar, iRet == 0 ? sOutput : "");
        Console.printLn("</APP_encryptBuffer ret=" + com.renmevik.wmlsjava.String.toString(iRet) + " output=" + WMLBrowser.getVar(psOutputVar) + ">");
        return iRet;
    }

    /**
     * Decrypts the working key under the MASTERKEY browser variable with 3DES EDE to get the key
     * used for software encryption.
     */
    static String getMK_SK(String psWorkingKey) {
        String sOutput = Crypto.decrypt3DES_EDEHexa(psWorkingKey, WMLBrowser.getVar("MASTERKEY"));
        return sOutput;
    }

    /**
     * piStatus is a bit set: 1 saves the text in vLastMsg, 2 beeps, 8 waits PTMR, 4 goes to the
     * idle page and aborts, and 16 aligns the text left instead of centered. The bits are acted on
     * in that order, so the beep and wait happen before the abort.
     */
    static void showMsg(String psMsg, int piStatus) {
        Dialogs.setAlignment("center");
        if (saleFormat.bit(16, piStatus)) {
            Dialogs.setAlignment("left");
        }
        if (saleFormat.bit(1, piStatus)) {
            WMLBrowser.setVar("vLastMsg", psMsg);
        }
        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] SHOW MSG=[" + psMsg + "]");
        // On Android with vError set, the message goes to the decline page instead of a dialog.
        // The flag is reset and the script aborts, so no later status bits run.
        if (WMLBrowser.getVar("ISANDROID").compareTo("1") == 0 && WMLBrowser.getVar("vError").compareTo("1") == 0) {
            WMLBrowser.setVar("vMensajeError", psMsg);
            WMLBrowser.setVar("vError", "0");
            WMLBrowser.go("$(P)Tx.wml#reprobada");
            Lang.abort("");
        } else if (Lang.parseInt(WMLBrowser.getVar("vCierreObserver")) < 1) {
            Dialogs.show("\n" + psMsg);
        }
        if (saleFormat.bit(2, piStatus)) {
            WMLBrowser.beep("long", 1);
        }
        if (saleFormat.bit(8, piStatus)) {
            saleFormat.wait(0, 0);
        }
        if (saleFormat.bit(4, piStatus)) {
            WMLBrowser.go("$(PUIDLE)");
            Lang.abort("");
        }
    }

    /**
     * Resolves a message id through getMsg and shows it with the given status bits.
     */
    static void showMsgDb(int piMsgId, String psReplace, int piStatus) {
        saleFormat.showMsg(saleFormat.getMsg(piMsgId, psReplace), piStatus);
    }

    /**
     * A negative id returns psReplace itself as the text. Otherwise the hundreds part is the view
     * and the rest is the key. For id 1105, view "11" and key "05" give element 2 of the matching
     * "func" record.
     */
    static String getMsg(int piMsgId, String psReplace) {
        if (piMsgId < 0) {
            return psReplace;
        }
        String sView = com.renmevik.wmlsjava.String.toString(piMsgId / 100);
        String sMsg = com.renmevik.wmlsjava.String.elementAt(saleFormat.findFuncRecord(sView, "", piMsgId % 100, 2), 2, ";");
        // "XX" in the stored text is the placeholder for psReplace.
        if (psReplace.compareTo("") != 0) {
            sMsg = com.renmevik.wmlsjava.String.replace(sMsg, "XX", psReplace);
        }
        // A missing record falls back to "PROCESANDO..".
        if (sMsg.compareTo("") == 0) {
            sMsg = "PROCESANDO..";
        }
        // Stored texts spell line breaks as a literal backslash-n, which becomes a real newline
        // here.
        return com.renmevik.wmlsjava.String.replace(sMsg, "\\n", "\n");
    }

    /**
     * Opens the store, sets a ";"-split view, and looks up psKey at field position piKeyPos. The
     * store is closed whenever it opened. An empty string means the store or record was not found.
     */
    static String findRecord(String psDbName, String psView, String psKey, int piKeyPos, boolean pbOrdered) {
        int iId;
        int iRs = RecordStore.openStore(psDbName, false);
        String sRec = "";
        if (saleFormat.isvalid(iRs)) {
            if (RecordStore.setView(iRs, psView, 0, ";") > 0 && saleFormat.isvalid(iId = RecordStore.findRecord(iRs, psKey, piKeyPos, ";", pbOrdered))) {
                sRec = RecordStore.getRecord(iRs, iId);
            }
            RecordStore.closeStore(iRs);
        }
        return sRec;
    }

    /**
     * The key is psKeyPrefix followed by piKey zero-padded to piViewSize digits. With size 2, key
     * 5 becomes "05", but 123 stays "123".
     */
    static String findFuncRecord(String psView, String psKeyPrefix, int piKey, int piViewSize) {
        return saleFormat.findRecord("func", psView, psKeyPrefix + com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(piKey), "0", piViewSize), 1, true);
    }

    public static void showMsgHost(String psErrorCode, int piStatus) {
        saleFormat.showMsg(saleFormat.getHostErrorMsg(psErrorCode), piStatus);
    }

    /**
     * Looks up the host response code in view "H" of the "func" store. Element 2 of the record is
     * the text, so "5" looks up key "05".
     */
    public static String getHostErrorMsg(String psErrorCode) {
        return com.renmevik.wmlsjava.String.elementAt(saleFormat.findFuncRecord("H", "", Lang.parseInt(psErrorCode), 2), 2, ";");
    }

    /**
     * Busy-waits until the tick count passes the target. The target is the start ticks (or now)
     * plus the delay times 50. A delay of 0 uses PTMR, so PTMR "3" waits 150 ticks.
     */
    static void wait(int piBeginTicks, int piDelay) {
        int lastTimer = (piBeginTicks > 0 ? piBeginTicks : com.renmevik.wmlsjava.System.currentTicks()) + (piDelay <= 0 ? Lang.parseInt(WMLBrowser.getVar("PTMR")) : piDelay) * 50;
        while (lastTimer > com.renmevik.wmlsjava.System.currentTicks()) {
        }
    }

    /**
     * Removes the stored reversal and clears its environment markers. If the delete fails, message
     * 11 with status 14 (2 + 4 + 8) beeps, waits, goes idle and aborts, so the markers are left as
     * they were.
     */
    public static void clearReversal() {
        if (!saleFormat.isvalid(RecordStore.deleteStore("rsRev"))) {
            saleFormat.showMsgDb(11, "", 14);
        }
        WMLBrowser.setEnv("WAReversalID", "");
        WMLBrowser.setEnv("VWALURL4", "");
        WMLBrowser.setEnv("VWENAL4", "0");
    }

    /**
     * True only if every bit set in piBit is also set in piValor.
     */
    static boolean bit(int piBit, int piValor) {
        return (piValor & piBit) == piBit;
    }

    static String getBit(int piBit, int piValor) {
        return saleFormat.bit(piBit, piValor) ? "1" : "0";
    }

    /**
     * Looks up the hex config for the given RID in WAIDProdAID. It returns its low eight bits as
     * "1"/"0" flags, separated by ";", most significant first. For example, "A5" (165) gives
     * "1;0;1;0;0;1;0;1", so element n is bit 2 to the power 7-n.
     */
    static String identificaValActivo(String sRid) {
        String sResposta = WMLBrowser.getVarFromStr(WMLBrowser.getVar("WAIDProdAID"), sRid);
        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>> AID CONFIG=[" + sResposta + "]");
        int iByte = ISO.hexToInt(sResposta, true);
        String sByte0 = saleFormat.bit(1, iByte) ? "1" : "0";
        String sByte1 = saleFormat.bit(2, iByte) ? "1" : "0";
        String sByte2 = saleFormat.bit(4, iByte) ? "1" : "0";
        String sByte3 = saleFormat.bit(8, iByte) ? "1" : "0";
        String sByte4 = saleFormat.bit(16, iByte) ? "1" : "0";
        String sByte5 = saleFormat.bit(32, iByte) ? "1" : "0";
        String sByte6 = saleFormat.bit(64, iByte) ? "1" : "0";
        String sByte7 = saleFormat.bit(128, iByte) ? "1" : "0";
        sResposta = sByte7 + ";" + sByte6 + ";" + sByte5 + ";" + sByte4 + ";" + sByte3 + ";" + sByte2 + ";" + sByte1 + ";" + sByte0;
        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>> identificaValActivo RET=[" + sResposta + "]");
        return sResposta;
    }

    public static String identificaBin(String psBinTran) {
        // Only the first six digits count. Ranges are checked by string comparison, which orders
        // six-digit numeric strings correctly.
        String sBinTran = com.renmevik.wmlsjava.String.subString(psBinTran, 0, 6);
        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] bin tx=[" + sBinTran + "]");
        String sMarca = "";
        String sRid = "";
        // The ranges overlap, so branch order decides. For example, 650000 lies in both the third
        // and the fourth branch's ranges, and the third wins. Anything unmatched gets the last
        // label and RID.
        if (sBinTran.compareTo("400000") >= 0 && sBinTran.compareTo("499999") <= 0) {
            sMarca = "VISA";
            sRid = "A000000003";
        } else if (sBinTran.compareTo("222100") >= 0 && sBinTran.compareTo("272099") <= 0 || sBinTran.compareTo("510000") >= 0 && sBinTran.compareTo("559999") <= 0) {
            sMarca = "MASTERCARD";
            sRid = "A000000004";
        } else if (sBinTran.compareTo("300000") >= 0 && sBinTran.compareTo("305999") <= 0 || sBinTran.compareTo("309000") >= 0 && sBinTran.compareTo("309999") <= 0 || sBinTran.compareTo("360000") >= 0 && sBinTran.compareTo("369999") <= 0 || sBinTran.compareTo("380000") >= 0 && sBinTran.compareTo("396999") <= 0 || sBinTran.compareTo("601100") >= 0 && sBinTran.compareTo("601109") <= 0 || sBinTran.compareTo("601120") >= 0 && sBinTran.compareTo("601149") <= 0 || sBinTran.compareTo("601174") == 0 || sBinTran.compareTo("601177") >= 0 && sBinTran.compareTo("601179") <= 0 || sBinTran.compareTo("601186") >= 0 && sBinTran.compareTo("601199") <= 0 || sBinTran.compareTo("644000") >= 0 && sBinTran.compareTo("659999") <= 0) {
            sMarca = "DINERS";
            sRid = "A000000152";
        } else if (sBinTran.compareTo("500000") >= 0 && sBinTran.compareTo("509999") <= 0 || sBinTran.compareTo("560000") >= 0 && sBinTran.compareTo("623999") <= 0 || sBinTran.compareTo("625000") >= 0 && sBinTran.compareTo("699999") <= 0) {
            sMarca = "MAESTRO";
            sRid = "A000000004";
        } else if (sBinTran.compareTo("306000") >= 0 && sBinTran.compareTo("308999") <= 0 || sBinTran.compareTo("310000") >= 0 && sBinTran.compareTo("352799") <= 0 || sBinTran.compareTo("359000") >= 0 && sBinTran.compareTo("359999") <= 0 || sBinTran.compareTo("370000") >= 0 && sBinTran.compareTo("379999") <= 0) {
            sMarca = "AMEX";
            sRid = "A000000025";
        } else if (sBinTran.compareTo("352800") >= 0 && sBinTran.compareTo("358999") <= 0) {
            sMarca = "JCB";
            sRid = "A000000065";
        } else if (sBinTran.compareTo("624000") >= 0 && sBinTran.compareTo("624999") <= 0) {
            sMarca = "UNIONPAY";
            sRid = "A000000333";
        } else {
            sMarca = "OTRAS";
            sRid = "A000000611";
        }
        // The brand label is kept in vMarca as a side effect. The returned flags come from the
        // RID's config.
        WMLBrowser.setVar("vMarca", sMarca);
        return saleFormat.identificaValActivo(sRid);
    }

    /**
     * Reports flag column 0 (bit 128 of the config) for the BIN's brand and logs it.
     */
    static boolean binIsVisa(String psBin) {
        boolean bBinIsVisa = saleFormat.actionIsEnabledForBrand(psBin, 0);
        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] Bin is Visa?=[" + com.renmevik.wmlsjava.String.toString(bBinIsVisa) + "]");
        return bBinIsVisa;
    }

    /**
     * Chip cards look up flags by AID directly, while others go through BIN detection. Element 2
     * is bit 32 of the config byte.
     */
    static boolean PagoRapidoIsEnabledForBrand(String psAidPan, boolean pbPrChip) {
        String sEntry = pbPrChip ? saleFormat.identificaValActivo(psAidPan) : saleFormat.identificaBin(psAidPan);
        String sIsActionEnabled = com.renmevik.wmlsjava.String.elementAt(sEntry, 2, ";");
        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] Pago Rapido est\u00e1 habilitado?=[" + sIsActionEnabled + "]");
        return sIsActionEnabled.compareTo("1") == 0;
    }

    static boolean isEnabledForBrand(String psCardNumber, int iOp, String sAction) {
        boolean bIsEnable = saleFormat.actionIsEnabledForBrand(psCardNumber, iOp);
        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] " + sAction + " est\u00e1 habilitado?=[" + com.renmevik.wmlsjava.String.toString(bIsEnable) + "]");
        return bIsEnable;
    }

    /**
     * Detects the brand from the BIN and tests the flag at piActionColumn (0 is bit 128, 7 is bit
     * 1), which also updates vMarca.
     */
    static boolean actionIsEnabledForBrand(String psCardBin, int piActionColumn) {
        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] actionIsEnabledForBrand called, with psCardNumber;piActionColumn : =[" + psCardBin + ";" + com.renmevik.wmlsjava.String.toString(piActionColumn) + "]");
        return com.renmevik.wmlsjava.String.elementAt(saleFormat.identificaBin(psCardBin), piActionColumn, ";").compareTo("1") == 0;
    }

    /**
     * Builds a 0200 request. Each set field is added to sendFields in order, field 62 is built
     * from subfields, and the MAC is computed last from the finished lists. Control then passes to
     * the reversal-saving step.
     */
    public static void formatISOFields() {
        String sendFields = "f0";
        WMLBrowser.setVar("f0", "0200");
        // For key-entered cards the PAN is sent encrypted in f2 and track2 is cleared, so f35 is
        // not sent.
        if (WMLBrowser.getVar("vCardType").compareTo("K") == 0) {
            WMLBrowser.setVar("track2", "");
            sendFields = sendFields + ";f2";
            String vTarjeta = saleFormat.cryptPAN(WMLBrowser.getVar("vTarjeta"));
            // A "#" prefix marks an odd-length PAN whose encrypted form carries an "F" pad.
            WMLBrowser.setVar("f2", com.renmevik.wmlsjava.String.length(WMLBrowser.getVar("vTarjeta")) % 2 == 1 ? "#" + vTarjeta : vTarjeta);
        }
        sendFields = sendFields + ";f3;f4";
        // Any cash amount switches the processing code to "090000".
        if (WMLBrowser.getVar("vAmountCash").compareTo("") != 0) {
            WMLBrowser.setVar("f3", "090000");
        } else {
            WMLBrowser.setVar("f3", "000000");
        }
        WMLBrowser.setVar("vStatusTip", "0");
        WMLBrowser.setVar("f4", saleFormat.getF4());
        String vSystemTraceNumber = "";
        // An offline chip transaction uses trace "000000" without touching the counter. Otherwise
        // WASystemTraceNumber advances by one.
        vSystemTraceNumber = WMLBrowser.getVar("vCardType").compareTo("C") == 0 && WMLBrowser.getVar("vGoOffline").compareTo("1") == 0 ? "000000" : saleFormat.getNext("WASystemTraceNumber", 6);
        // QR transactions send local time and date in f12/f13 instead of the trace number, which
        // is then computed but not sent.
        if (WMLBrowser.getVar("vStQr").compareTo("") == 0) {
            WMLBrowser.setVar("f11", vSystemTraceNumber);
            sendFields = sendFields + ";f11";
        } else {
            WMLBrowser.setVar("f12", com.renmevik.wmlsjava.String.subString(com.renmevik.wmlsjava.System.datetime(), 8, 6));
            String strDate = com.renmevik.wmlsjava.System.datetime();
            Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] strDate=[" + strDate + "]");
            WMLBrowser.setVar("f13", com.renmevik.wmlsjava.String.subString(com.renmevik.wmlsjava.System.datetime(), 2, 6));
            sendFields = sendFields + ";f12;f13";
        }
        if (WMLBrowser.getVar("vCardType").compareTo("K") == 0) {
            WMLBrowser.setVar("track2", "");
            sendFields = sendFields + ";f14";
            // The expiry is stored as a variable-reference string rather than a resolved value.
            WMLBrowser.setVar("f14", "$(vCardValAA)$(vCardValMM)");
        }
        sendFields = sendFields + ";f22;f24;f25";
        WMLBrowser.setVar("f22", WMLBrowser.getVar("vPOSEntryMode"));
        WMLBrowser.setVar("f24", "$(WATerminalNII)");
        WMLBrowser.setVar("f25", "00");
        // f35 is built from the track2 value, which is non-empty only when the card type is not
        // "K".
        if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("track2"))) {
            sendFields = sendFields + ";f35";
            String vFieldC = saleFormat.cryptField35(WMLBrowser.getVar("track2"));
            WMLBrowser.setVar("f35", com.renmevik.wmlsjava.String.length(WMLBrowser.getVar("track2")) % 2 == 1 ? "#" + vFieldC : vFieldC);
        }
        sendFields = sendFields + ";f41;f42";
        WMLBrowser.setVar("f41", "$(WATerminalID)");
        // QR transactions take the merchant ID from element 4 of WTAGSQR instead of WAComercio.
        if (WMLBrowser.getVar("vStQr").compareTo("") != 0) {
            WMLBrowser.setVar("f42", com.renmevik.wmlsjava.String.elementAt(WMLBrowser.getVar("WTAGSQR"), 4, ";"));
        } else {
            WMLBrowser.setVar("f42", "$(WAComercio)");
        }
        if (WMLBrowser.getVar("vShare").compareTo("1") == 0) {
            String numCuotas = WMLBrowser.getVar("numCuotas");
            WMLBrowser.setVar("vNumCuotas", numCuotas);
            String vCuotas = "0";
            String vDiffShareOpt = WMLBrowser.getVar("vDiffShareOpt");
            if (vDiffShareOpt.compareTo("") != 0) {
                vCuotas = "1";
            } else {
                vDiffShareOpt = "0";
            }
            // f48 layout: an options flag, a 2-digit installment count, 8 zeros, the
            // different-option value (or "0") and 10 zeros. For 6 installments with no option,
            // this gives "006000000000000000000".
            String vCuotas1 = vCuotas + com.renmevik.wmlsjava.String.padLeft(numCuotas, "0", 2);
            vCuotas1 = vCuotas1 + "00000000";
            vCuotas1 = vCuotas1 + vDiffShareOpt;
            vCuotas1 = vCuotas1 + "0000000000";
            WMLBrowser.setVar("f48", vCuotas1);
            Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] campo f48=[" + WMLBrowser.getVar("f48") + "]");
            sendFields = sendFields + ";f48";
        }
        sendFields = sendFields + ";f49";
        WMLBrowser.setVar("f49", "$(vCurrency)");
        if (WMLBrowser.getVar("vCPIN").compareTo("1") == 0) {
            sendFields = sendFields + ";f52;f53";
            WMLBrowser.setVar("f52", WMLBrowser.getVar("vPIN"));
            WMLBrowser.setVar("f53", WMLBrowser.getVar("PPKSN"));
            Console.printLn("vPIN=" + WMLBrowser.getVar("vPIN") + " - PPKSN=" + WMLBrowser.getVar("PPKSN"));
        }
        // Reads the tip setting from the variable named "PHABPROPON" when WAIsPropinaOn is empty.
        String propina = WMLBrowser.getVar(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAIsPropinaOn")) ? "PHABPROPON" : "WAIsPropinaOn");
        // A zero f54 is sent for transaction types 4 or 10 on software type 1 with tips off or
        // vTip "2", credit operation, and DCC flow other than 3. Otherwise a cash amount fills
        // f54.
        if ((WMLBrowser.getVar("vTipoTrx").compareTo("4") == 0 || WMLBrowser.getVar("vTipoTrx").compareTo("10") == 0) && WMLBrowser.getVar("WT01TipoSoftware").compareTo("1") == 0 && (propina.compareTo("0") == 0 || WMLBrowser.getVar("vTip").compareTo("2") == 0) && WMLBrowser.getVar("vCardOperation").compareTo("C") == 0 && WMLBrowser.getVar("vFlujoDCC").compareTo("3") != 0) {
            WMLBrowser.setVar("vTipAmount", com.renmevik.wmlsjava.String.padLeft("0", "0", 12));
            sendFields = sendFields + ";f54";
            WMLBrowser.setVar("f54", com.renmevik.wmlsjava.String.padRight("", "0", 12));
        } else if (WMLBrowser.getVar("vAmountCash").compareTo("") != 0) {
            String sAmount = WMLBrowser.getVar("vAmountCash");
            // Keeps two decimals and drops the dot, then left-pads to 12 digits. For example,
            // "20.00" becomes "000000002000".
            String sAmount1 = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.replace(com.renmevik.wmlsjava.String.subString(sAmount, 0, com.renmevik.wmlsjava.String.find(sAmount, ".") + 3), ".", ""), "0", 12);
            WMLBrowser.setVar("f54", sAmount1);
            sendFields = sendFields + ";f54";
        }
        if (WMLBrowser.getVar("vCardType").compareTo("C") == 0) {
            sendFields = sendFields + ";f55";
            WMLBrowser.setVar("f55", saleFormat.formatField55());
        }
        sendFields = sendFields + ";f60;f62";
        WMLBrowser.setVar("f60", "$(WAVerSoftware)");
        // The ticket is followed by the batch number, 4 + 3 digits. The subfield 20 call clears
        // f62, so it must run before the later appends.
        String numLoteTi = saleFormat.getTicket() + saleFormat.getLote();
        if (WMLBrowser.getVar("vStQr").compareTo("") != 0) {
            // The QR path appends subfield 09 with element 3 of WTAGSQR to whatever f62 already
            // holds.
            saleFormat.formatSubField("62", "09", com.renmevik.wmlsjava.String.elementAt(WMLBrowser.getVar("WTAGSQR"), 3, ";"), false);
        } else {
            saleFormat.formatSubField("62", "20", numLoteTi, true);
        }
        if (WMLBrowser.getVar("vCardType").compareTo("K") == 0 && !com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("vCardServCode"))) {
            WMLBrowser.setVar("track2", "");
            ISO.charToHex(WMLBrowser.getVar("WALlaveTrabajoPAN"));
            // The service code is padded to 4 characters and encrypted before it goes in subfield
            // 22.
            String vCodC = saleFormat.cryptField(com.renmevik.wmlsjava.String.padRight(WMLBrowser.getVar("vCardServCode"), " ", 4));
            saleFormat.formatSubField("62", "22", vCodC, false);
        }
        saleFormat.formatSubField("62", "23", WMLBrowser.getVar("WASERLNO"), false);
        String mandatoryFields = "";
        // Only non-QR requests get subfields 25 and 26 and a MAC. f64 is computed after every MAC
        // input field is set, and only then added to sendFields.
        if (WMLBrowser.getVar("vStQr").compareTo("") == 0) {
            String pgRapFlag = WMLBrowser.getVar("vHasPgRap").compareTo("1") == 0 ? "1" : "0";
            saleFormat.formatSubField("62", "25", pgRapFlag, false);
            saleFormat.formatSubField("62", "26", WMLBrowser.getVar("PPVERSION"), false);
            mandatoryFields = "f0;f3;f4;f11;f12;f13;f24;f37;f39;f41;f42;f49;f64";
            WMLBrowser.setVar("f64", saleFormat.geraMAC(false, sendFields, mandatoryFields));
            sendFields = sendFields + ";f64";
        } else {
            mandatoryFields = "f0;f3;f4;f12;f13;f24;f39;f41;f42;f49;f63";
        }
        WMLBrowser.setVar("vSendFields", sendFields);
        WMLBrowser.setVar("vMandatoryFields", mandatoryFields);
        Console.printLn("find f2=" + com.renmevik.wmlsjava.String.toString(com.renmevik.wmlsjava.String.find(sendFields, "f2;")) + " f35=" + com.renmevik.wmlsjava.String.toString(com.renmevik.wmlsjava.String.find(sendFields, "f35;")));
        // When only track 2 is sent, the encrypted PAN and expiry are still set in f2/f14 for the
        // reversal record but left out of sendFields.
        if (com.renmevik.wmlsjava.String.find(sendFields, "f2;") == -1 && com.renmevik.wmlsjava.String.find(sendFields, "f35;") != -1) {
            Console.printLn("save F2 and f14 to reversal");
            String vTarjeta = saleFormat.cryptPAN(WMLBrowser.getVar("vCardNumber"));
            WMLBrowser.setVar("f2", com.renmevik.wmlsjava.String.length(WMLBrowser.getVar("vCardNumber")) % 2 == 1 ? "#" + vTarjeta : vTarjeta);
            WMLBrowser.setVar("f14", "$(vCardValAA)$(vCardValMM)");
        }
        // DCC subfield 24 is added only with PDCC on and flow 3, 4 or 6, after the MAC has already
        // been computed.
        if (WMLBrowser.getVar("PDCC").compareTo("1") == 0 && (WMLBrowser.getVar("vFlujoDCC").compareTo("3") == 0 || WMLBrowser.getVar("vFlujoDCC").compareTo("4") == 0 || WMLBrowser.getVar("vFlujoDCC").compareTo("6") == 0)) {
            boolean bDCCApprov = WMLBrowser.getVar("vDCCApprov").compareTo("1") == 0 ? true : false;
            saleFormat.formatFldDCC(bDCCApprov);
        }
        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] f62=[" + WMLBrowser.getVar("f62") + "]");
        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] vStatusTip=[" + WMLBrowser.getVar("vStatusTip") + "]");
        WMLBrowser.go("$(P)sale2.wsc#goSaveReversal()");
    }

    /**
     * Returns the 12-digit amount. Tip is added only for type 10 on software type 1, or type 4,
     * with a positive tip, and vStatusTip is then set to "1". A cash amount replaces this with
     * cash plus the base amount, without tip.
     */
    static String getF4() {
        String sAmount;
        if ((WMLBrowser.getVar("vTipoTrx").compareTo("10") == 0 && WMLBrowser.getVar("WT01TipoSoftware").compareTo("1") == 0 || WMLBrowser.getVar("vTipoTrx").compareTo("4") == 0) && com.renmevik.wmlsjava.Float.toFloat(WMLBrowser.getVar("vTipAmount")) > 0.0) {
            double vValue = com.renmevik.wmlsjava.Float.toFloat(WMLBrowser.getVar("vAmount"));
            double vValueTip = com.renmevik.wmlsjava.Float.toFloat(WMLBrowser.getVar("vTipAmount"));
            sAmount = com.renmevik.wmlsjava.String.format("%.2f", vValue + vValueTip);
            WMLBrowser.setVar("vStatusTip", "1");
        } else {
            sAmount = WMLBrowser.getVar("vAmount");
        }
        // The tip is always padded to 12 digits, even when it was not added.
        WMLBrowser.setVar("vTipAmount", com.renmevik.wmlsjava.String.padLeft(WMLBrowser.getVar("vTipAmount"), "0", 12));
        if (WMLBrowser.getVar("vAmountCash").compareTo("") != 0) {
            sAmount = com.renmevik.wmlsjava.String.format("%.2f", com.renmevik.wmlsjava.Float.toFloat(WMLBrowser.getVar("vAmountCash")) + com.renmevik.wmlsjava.Float.toFloat(WMLBrowser.getVar("vAmount")));
        }
        // For example, 100.00 with cash 20.00 gives "120.00", which becomes "000000012000".
        String sAmount1 = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.replace(com.renmevik.wmlsjava.String.subString(sAmount, 0, com.renmevik.wmlsjava.String.find(sAmount, ".") + 3), ".", ""), "0", 12);
        return sAmount1;
    }

    /**
     * Builds a 9200 DCC eligibility query. Field 63 joins configuration values with BIN, merchant,
     * amount, date/time and entry and transaction types. The script then goes to sendEleg and
     * aborts, so nothing after the go runs.
     */
    public static void formatISODCC() {
        WMLBrowser.setVar("f0", "9200");
        WMLBrowser.setVar("f3", "960000");
        WMLBrowser.setVar("f7", com.renmevik.wmlsjava.String.subString(com.renmevik.wmlsjava.System.datetime(), 4, 10));
        WMLBrowser.setVar("f11", saleFormat.getNext("WASystemTraceNumber", 6));
        WMLBrowser.setVar("f12", com.renmevik.wmlsjava.String.subString(com.renmevik.wmlsjava.System.datetime(), 8, 6));
        WMLBrowser.setVar("f13", com.renmevik.wmlsjava.String.subString(com.renmevik.wmlsjava.System.datetime(), 4, 4));
        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] WATerminalID=[" + WMLBrowser.getVar("WATerminalID") + "]");
        WMLBrowser.setVar("f41", com.renmevik.wmlsjava.String.padLeft(WMLBrowser.getVar("WATerminalID"), " ", 8));
        WMLBrowser.setVar("f42", com.renmevik.wmlsjava.String.padLeft(WMLBrowser.getVar("WAComercio"), " ", 15));
        WMLBrowser.setVar("f43", com.renmevik.wmlsjava.String.padLeft(WMLBrowser.getVar("WANmComercio") + WMLBrowser.getVar("WACidComercio") + WMLBrowser.getVar("WAPais"), " ", 40));
        String sTag9F42 = "000";
        String sPOSEntryMode = WMLBrowser.getVar("vPOSEntryMode");
        String sEntryType = "4";
        // The BIN is the first six card digits padded on the right with zeros to 12.
        String sBin = com.renmevik.wmlsjava.String.padRight(com.renmevik.wmlsjava.String.subString(WMLBrowser.getVar("vCardNumber"), 0, 6), "0", 12);
        // Entry mode sets the entry type: "931"/"011" give 2, "051" gives 0 (with a value read
        // from the pad), "901"/"921" give 3, and any other gives 4.
        if (sPOSEntryMode.compareTo("931") == 0 || sPOSEntryMode.compareTo("011") == 0) {
            sEntryType = "2";
        } else if (sPOSEntryMode.compareTo("051") == 0) {
            PINPad.getParameter("029F42");
            sTag9F42 = com.renmevik.wmlsjava.String.subString(WMLBrowser.getVar("PPGetParameterData"), 7, 3);
            sEntryType = "0";
        } else if (sPOSEntryMode.compareTo("901") == 0 || sPOSEntryMode.compareTo("921") == 0) {
            sEntryType = "3";
        }
        // Falls back to "000" when the pad reply yields nothing usable.
        if (!saleFormat.isvalid(sTag9F42) || com.renmevik.wmlsjava.String.isEmpty(sTag9F42)) {
            sTag9F42 = "000";
        }
        String sTransactionType = "";
        // Transaction type 1 or 4 maps to "0", 15 to "1", 2 to "4", and any other to "5".
        sTransactionType = WMLBrowser.getVar("vTipoTrx").compareTo("1") == 0 || WMLBrowser.getVar("vTipoTrx").compareTo("4") == 0 ? "0" : (WMLBrowser.getVar("vTipoTrx").compareTo("15") == 0 ? "1" : (WMLBrowser.getVar("vTipoTrx").compareTo("2") == 0 ? "4" : "5"));
        String sMonedaDCC = "";
        String sProfileID = "";
        String sMerchantNumber = "";
        // Selection "0" uses the PM/PPAR/PPRO/PMERNUM values with suffix S. A different selection
        // uses those with suffix D. The S profile also depends on CESTA and the platform.
        if (WMLBrowser.getVar("WATipoMonedaSelec").compareTo("0") == 0) {
            sMonedaDCC = WMLBrowser.getVar("PMCURR");
            WMLBrowser.setVar("f32", WMLBrowser.getVar("PPARIDS"));
            if (WMLBrowser.getVar("CESTA").compareTo("1") == 0 && WMLBrowser.getVar("ISANDROID").compareTo("1") != 0) {
                WMLBrowser.setEnv("PPROIDS", WMLBrowser.getVar("PPROIDS1"));
            } else {
                WMLBrowser.setEnv("PPROIDS", WMLBrowser.getVar("PPROIDS0"));
            }
            sProfileID = WMLBrowser.getVar("PPROIDS");
            sMerchantNumber = com.renmevik.wmlsjava.String.padLeft(WMLBrowser.getVar("PMERNUMS"), " ", 16);
        } else {
            sMonedaDCC = WMLBrowser.getVar("PMCURREX");
            WMLBrowser.setVar("f32", WMLBrowser.getVar("PPARIDD"));
            sProfileID = WMLBrowser.getVar("PPROIDD");
            sMerchantNumber = com.renmevik.wmlsjava.String.padLeft(WMLBrowser.getVar("PMERNUMD"), " ", 16);
        }
        sMerchantNumber = com.renmevik.wmlsjava.String.padLeft(sMerchantNumber, " ", 16);
        // f12 and f13 must be set before this line, because f63 reads them back. getF4 here also
        // pads vTipAmount and may set vStatusTip.
        String sCampo63 = WMLBrowser.getVar("PPROVER") + WMLBrowser.getVar("PMESTYP") + sProfileID + WMLBrowser.getVar("PCOUNTRYC") + sMonedaDCC + sBin + sMerchantNumber + saleFormat.getF4() + sTag9F42 + WMLBrowser.getVar("f13") + WMLBrowser.getVar("f12") + sEntryType + sTransactionType;
        WMLBrowser.setVar("f63", sCampo63);
        String mandatoryFields = "f0;f3;f7;f11;f12;f13;f32;f41;f42";
        String sendFields = "f0;f3;f7;f11;f12;f13;f32;f41;f42;f43;f63";
        WMLBrowser.setVar("vSendFields", sendFields);
        WMLBrowser.setVar("vMandatoryFields", mandatoryFields);
        WMLBrowser.setVar("vConsultaEligibilidad", "0");
        WMLBrowser.go("$(P)sale2.wsc#sendEleg()");
        Lang.abort("");
    }

    /**
     * Builds an authorization request whose variant follows vAuthOpt: 1 gives "0100"/"170000", 2
     * gives "0100"/"180000", and 3 gives "0200"/"190000". Card data is sent only for option 1, and
     * options 2 and 3 carry the unique ID in f48. It ends with a MAC and a jump to vBackFormatISO.
     */
    public static void formatAuth() {
        String mandatoryFields = "";
        // Transaction type 15 forces option 1.
        if (WMLBrowser.getVar("vTipoTrx").compareTo("15") == 0) {
            WMLBrowser.setVar("vAuthOpt", 1);
        }
        String sendFields = "f0";
        WMLBrowser.setVar("f0", "0100");
        if (WMLBrowser.getVar("vCardType").compareTo("K") == 0) {
            WMLBrowser.setVar("track2", "");
            sendFields = sendFields + ";f2";
            String vTarjeta = saleFormat.cryptPAN(WMLBrowser.getVar("vTarjeta"));
            WMLBrowser.setVar("f2", com.renmevik.wmlsjava.String.length(WMLBrowser.getVar("vTarjeta")) % 2 == 1 ? "#" + vTarjeta : vTarjeta);
        }
        sendFields = sendFields + ";f3;f4;f11";
        if (WMLBrowser.getVar("vAuthOpt").compareTo("1") == 0) {
            WMLBrowser.setVar("f3", "170000");
        } else if (WMLBrowser.getVar("vAuthOpt").compareTo("2") == 0) {
            WMLBrowser.setVar("f3", "180000");
        } else if (WMLBrowser.getVar("vAuthOpt").compareTo("3") == 0) {
            WMLBrowser.setVar("f0", "0200");
            WMLBrowser.setVar("f3", "190000");
        }
        String amount = WMLBrowser.getVar("vAmount");
        String amount1 = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.replace(com.renmevik.wmlsjava.String.subString(amount, 0, com.renmevik.wmlsjava.String.find(amount, ".") + 3), ".", ""), "0", 12);
        WMLBrowser.setVar("f4", amount1);
        String vSystemTraceNumber = "";
        // Same trace rule as sales: offline chip uses "000000", and other cases advance the
        // counter.
        vSystemTraceNumber = WMLBrowser.getVar("vCardType").compareTo("C") == 0 && WMLBrowser.getVar("vGoOffline").compareTo("1") == 0 ? "000000" : saleFormat.getNext("WASystemTraceNumber", 6);
        WMLBrowser.setVar("f11", vSystemTraceNumber);
        if (WMLBrowser.getVar("vCardType").compareTo("K") == 0 && WMLBrowser.getVar("vAuthOpt").compareTo("1") == 0) {
            sendFields = sendFields + ";f14";
            WMLBrowser.setVar("f14", "$(vCardValAA)$(vCardValMM)");
        }
        sendFields = sendFields + ";f22;f24;f25";
        // Options 2 and 3 send entry mode "001" instead of the captured one.
        if (WMLBrowser.getVar("vAuthOpt").compareTo("2") == 0 || WMLBrowser.getVar("vAuthOpt").compareTo("3") == 0) {
            WMLBrowser.setVar("f22", "001");
        } else {
            WMLBrowser.setVar("f22", WMLBrowser.getVar("vPOSEntryMode"));
        }
        WMLBrowser.setVar("f24", "$(WATerminalNII)");
        WMLBrowser.setVar("f25", "00");
        if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("track2")) && WMLBrowser.getVar("vAuthOpt").compareTo("1") == 0) {
            sendFields = sendFields + ";f35";
            String vFieldC = saleFormat.cryptField35(WMLBrowser.getVar("track2"));
            WMLBrowser.setVar("f35", com.renmevik.wmlsjava.String.length(WMLBrowser.getVar("track2")) % 2 == 1 ? "#" + vFieldC : vFieldC);
        }
        sendFields = sendFields + ";f41;f42";
        WMLBrowser.setVar("f41", "$(WATerminalID)");
        WMLBrowser.setVar("f42", "$(WAComercio)");
        if (WMLBrowser.getVar("vAuthOpt").compareTo("2") == 0 || WMLBrowser.getVar("vAuthOpt").compareTo("3") == 0) {
            WMLBrowser.setVar("f48", WMLBrowser.getVar("vUniqueID"));
            sendFields = sendFields + ";f48";
        }
        sendFields = sendFields + ";f49";
        WMLBrowser.setVar("f49", "$(vCurrency)");
        if (WMLBrowser.getVar("vCPIN").compareTo("1") == 0) {
            sendFields = sendFields + ";f52;f53";
            WMLBrowser.setVar("f52", WMLBrowser.getVar("vPIN"));
            WMLBrowser.setVar("f53", WMLBrowser.getVar("PPKSN"));
            Console.printLn("vPIN=" + WMLBrowser.getVar("vPIN"));
            Console.printLn("PPKSN=" + WMLBrowser.getVar("PPKSN"));
        }
        if (WMLBrowser.getVar("vCardType").compareTo("C") == 0 && WMLBrowser.getVar("vAuthOpt").compareTo("1") == 0) {
            sendFields = sendFields + ";f55";
            WMLBrowser.setVar("f55", saleFormat.formatField55());
        }
        WMLBrowser.setVar("f60", "$(WAVerSoftware)");
        sendFields = sendFields + ";f60;f62";
        // Except for type 15, the earlier transaction is found in rsTrx by its r48 unique ID,
        // which restores vMarca and the capture mode.
        if (WMLBrowser.getVar("vTipoTrx").compareTo("15") != 0) {
            int iRs = RecordStore.openStore("rsTrx", false);
            Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] iRs value=[" + com.renmevik.wmlsjava.String.toString(iRs) + "]");
            RecordStore.setFilterView(iRs, "r48=" + com.renmevik.wmlsjava.String.trim(WMLBrowser.getVar("vUniqueID")), 66, "&");
            String sRec = RecordStore.getRecord(iRs, RecordStore.findFirstRecord(iRs));
            Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] sRec value=[" + com.renmevik.wmlsjava.String.subString(sRec, 0, 1000) + "]");
            Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] sRec value 2=[" + com.renmevik.wmlsjava.String.subString(sRec, 1000, 1000) + "]");
            Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] sRec value 2=[" + com.renmevik.wmlsjava.String.subString(sRec, 2000, 1000) + "]");
            if (saleFormat.isvalid(sRec)) {
                WMLBrowser.setVar("vMarca", WMLBrowser.getVarFromStr(sRec, "vMarca"));
            }
            WMLBrowser.setVar("vModoCapt", WMLBrowser.getVarFromStr(sRec, "vModoCapt"));
            RecordStore.closeStore(iRs);
        }
        String numLoteTi = saleFormat.getTicket();
        numLoteTi = numLoteTi + saleFormat.getLote();
        // Subfield 20 clears f62 first. Later subfields append after it.
        saleFormat.formatSubField("62", "20", numLoteTi, true);
        if (WMLBrowser.getVar("vCardType").compareTo("K") == 0 && WMLBrowser.getVar("vAuthOpt").compareTo("1") == 0 && !com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("vCardServCode"))) {
            ISO.charToHex(WMLBrowser.getVar("WALlaveTrabajoPAN"));
            String vCodC = saleFormat.cryptField(com.renmevik.wmlsjava.String.padRight(WMLBrowser.getVar("vCardServCode"), " ", 4));
            saleFormat.formatSubField("62", "22", vCodC, false);
        }
        saleFormat.formatSubField("62", "23", WMLBrowser.getVar("WASERLNO"), false);
        saleFormat.formatSubField("62", "26", WMLBrowser.getVar("PPVERSION"), false);
        // As in sales, the PAN and expiry are kept for a track-2-only request without being added
        // to the send list.
        if (com.renmevik.wmlsjava.String.find(sendFields, "f2;") == -1 && com.renmevik.wmlsjava.String.find(sendFields, "f35;") != -1) {
            String vTar = saleFormat.cryptPAN(WMLBrowser.getVar("vCardNumber"));
            WMLBrowser.setVar("f2", com.renmevik.wmlsjava.String.length(WMLBrowser.getVar("vCardNumber")) % 2 == 1 ? "#" + vTar : vTar);
            WMLBrowser.setVar("f14", "$(vCardValAA)$(vCardValMM)");
        }
        if (WMLBrowser.getVar("PDCC").compareTo("1") == 0 && (WMLBrowser.getVar("vFlujoDCC").compareTo("3") == 0 || WMLBrowser.getVar("vFlujoDCC").compareTo("4") == 0 || WMLBrowser.getVar("vFlujoDCC").compareTo("6") == 0)) {
            // DCC approval here means the response code r39 equals "00".
            boolean bDCCApprov = WMLBrowser.getVar("r39").compareTo("00") == 0;
            saleFormat.formatFldDCC(bDCCApprov);
        }
        // An option other than 1 to 3 leaves the mandatory list empty. The request MAC does not
        // read that list.
        if (WMLBrowser.getVar("vAuthOpt").compareTo("1") == 0) {
            mandatoryFields = "f0;f3;f4;f11;f12;f13;f24;f37;f41;f42;f49;f64";
        } else if (WMLBrowser.getVar("vAuthOpt").compareTo("2") == 0) {
            mandatoryFields = "f0;f2;f3;f4;f11;f12;f13;f24;f37;f39;f41;f42;f49;f64";
        } else if (WMLBrowser.getVar("vAuthOpt").compareTo("3") == 0) {
            mandatoryFields = "f0;f2;f3;f4;f11;f12;f13;f24;f37;f39;f41;f42;f49;f64";
        }
        // The MAC is computed after all fields are set and appended as f64 last. Control then
        // returns to the page named in vBackFormatISO.
        WMLBrowser.setVar("f64", saleFormat.geraMAC(false, sendFields, mandatoryFields));
        sendFields = sendFields + ";f64";
        WMLBrowser.setVar("vSendFields", sendFields);
        WMLBrowser.setVar("vMandatoryFields", mandatoryFields);
        WMLBrowser.go(WMLBrowser.getVar("vBackFormatISO"));
        Lang.abort("");
    }
}
