/*
 * Encrypts card data through the PIN pad, saves finished transactions into record stores, and
 * supplies the message, number-formatting and variable helpers these steps use. Card fields are
 * turned into even-length hex and passed to cryptField, which runs a byte-by-byte CFB loop over
 * PINPad.encryptBuffer. The commit path is commit, then gravaTransacao, then one of the navigation
 * targets cryptCardToCommit, cryptCardTCC or commitRefund, which write the records, clear the
 * reversal store and reset WASTATUSTRX. All state passes through WMLBrowser variables and
 * environment values. Many routines end with WMLBrowser.go followed by Lang.abort, so nothing
 * after the call runs in the current script.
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
 * Holds only static helpers; isvalid, used on every store handle and record id here, is inherited
 * from Wmls2Java.
 */
public class security extends Wmls2Java {

    /** Ecriptar cardNumber. */
    static String cryptPAN(String CardNumber) {
        // Spaces are removed and an odd digit count is padded with F so the hex forms whole bytes;
        // e.g. 19 PAN digits become 20 characters, which is 10 bytes.
        String vTarjeta;

        vTarjeta = com.renmevik.wmlsjava.String.replace(CardNumber, " ", "");
        if (com.renmevik.wmlsjava.String.length(vTarjeta) % 2 != 0)
            vTarjeta += "F";

        return cryptField(vTarjeta);
    }

    /**
     * Replaces the track 2 separator '=' with 'D' so the whole value is hex, then pads it to even
     * length; e.g. "1234=5678" becomes "1234D5678F".
     */
    static String cryptField35(String Track2) {
        String vField35 = com.renmevik.wmlsjava.String.replace(Track2, "=", "D");
        if (com.renmevik.wmlsjava.String.length(vField35) % 2 != 0)
            vField35 += "F";

        return cryptField(vField35);
    }

    /**
     * The field is passed unchanged, so an odd-length value makes encryptBufferMK_CFB return -1
     * and cryptField return "".
     */
    static String cryptField61(String Field61) {
        return cryptField(Field61);
    }

    /**
     * Uses the working key from WALlaveTrabajoPAN, the key slot from PKEYSLOT and an all-zero
     * 8-byte IV; the ciphertext comes back through the browser variable fieldCrypt, not as a
     * return value.
     */
    static String cryptField(String pData) {
        String vKey = WMLBrowser.getVar("WALlaveTrabajoPAN");
        String keySlot = WMLBrowser.getVar("PKEYSLOT");
        String shift = "0000000000000000";
        int result = encryptBufferMK_CFB("fieldCrypt", keySlot, vKey, pData, shift);

        // Read back after the call; fieldCrypt may hold partial or earlier data when result is
        // nonzero, which is why the check below returns "" instead.
        String fieldC = WMLBrowser.getVar("fieldCrypt");
        Console.printLn("fieldCrypt =" + fieldC);
        Console.printLn("result =" + com.renmevik.wmlsjava.String.toString(result));

        if (result != 0)
            return "";

        return fieldC;
    }

    /**
     * Builds 8-bit CFB from single-block encryptions: each plaintext byte (two hex chars) is XORed
     * with the first byte of the encrypted shift register, and that ciphertext byte is then
     * shifted into the register. Returns 0 on success, -1 for odd-length input, or the PIN pad's
     * error code; the output is stored in the browser variable strName.
     */
    public static int encryptBufferMK_CFB(String strName, String strKeyIndex, String strWorkingKey, String strMessage, String iv) {

        String currentKey;
        String cipherText;
        String cryptDataBlock;
        int nBlocks;
        String cryptByte;
        String cryptData;
        int ret = -1;

        currentKey = strWorkingKey;

        int len = com.renmevik.wmlsjava.String.length(strMessage);

        // Los datos en hexadecimal deben tener longitud par
        if (len % 2 != 0)
            return -1;

        String plaintext = strMessage;
        // The PIN pad is opened only when getInfo("00") answers PP_OK and the first four
        // characters of PPAppVer are not "14.5".
        if ((PINPad.PP_OK == PINPad.getInfo("00")) && (0 != com.renmevik.wmlsjava.String.subString(WMLBrowser.getVar("PPAppVer"), 0, 4).compareTo("14.5")))
            PINPad.open();

        // *******************************************************//
        // Para 3des CFB debe hacer esto:
        // final cipher text= (plaintext XOR segment ciphertext
        // por cada segment...
        // *******************************************************//
        nBlocks = len / 2;

        // nBlocks counts bytes, not cipher blocks; e.g. a 20-char hex PAN gives 10 rounds, one
        // encryptBuffer call each.
        Console.printLn("keyIndex: " + strKeyIndex);
        Console.printLn("iv: " + iv);

        // La initial shift register(SR) es un IVen primer segment.
        String shiftRegister = iv;

        Console.printLn("========== Segment #1 ==========");
        Console.printLn("Input Block: " + shiftRegister);

        // encrypt the shift register, retornado en CipherBloc
        ret = PINPad.encryptBuffer("vCrypt", strKeyIndex, strWorkingKey, shiftRegister);

        // ************************************************
        // una Falla al encriptar?
        // ************************************************
        if (ret != 0) {
            // Failure on the first round returns before setVar, so strName keeps whatever it held
            // before.
            return ret;
        }

        // Only the first byte of the encrypted register is used as keystream; the other seven
        // bytes are ignored.
        cryptDataBlock = WMLBrowser.getVar("vCrypt");
        cryptByte = com.renmevik.wmlsjava.String.subString(cryptDataBlock, 0, 2);
        cipherText = Crypto.xor(com.renmevik.wmlsjava.String.subString(plaintext, 0, 2), cryptByte);
        Console.printLn("Ciphertext =" + cipherText);

        cryptData = cipherText;
        // Rounds 2..nBlocks; with 4 hex chars of input the loop runs once, for i = 1.
        for (int i = 1; i < nBlocks; i++) {
            currentKey = strWorkingKey;

            Console.printLn("========== Segment #" + com.renmevik.wmlsjava.String.toString(i + 1) + " ==========");

            /*
             * Cifrar el shift registra. Shiftar el SR sacando los bytes mas a
             * la izquierda e insertando el ultimo resultado de los cifrados del
             * ciphertext
             */
            shiftRegister = shiftRegister + cipherText;
            // Keeps the register at 16 hex chars: "0000000000000000" plus cipher byte "E2" is 18
            // chars, and dropping the first two gives "00000000000000E2".
            shiftRegister = com.renmevik.wmlsjava.String.subString(shiftRegister, 2, com.renmevik.wmlsjava.String.length(shiftRegister) - 2);
            Console.printLn("Input Block: " + shiftRegister);

            ret = PINPad.encryptBuffer("vCrypt", strKeyIndex, currentKey, shiftRegister);
            Console.printLn("ret=" + com.renmevik.wmlsjava.String.toString(ret));
            // ************************************************
            // una Falla al encriptar ?
            // ************************************************
            if (ret != 0) {
                // Leaves ret nonzero; the bytes done so far are still stored below, and the
                // nonzero return is what lets cryptField discard them.
                break; /* out of the for-loop */
            }
            cryptDataBlock = WMLBrowser.getVar("vCrypt");
            cryptByte = com.renmevik.wmlsjava.String.subString(cryptDataBlock, 0, 2);
            // Byte i of the plaintext starts at hex offset i*2.
            cipherText = Crypto.xor(com.renmevik.wmlsjava.String.subString(plaintext, i * 2, 2), cryptByte);
            Console.printLn("Ciphertext =" + cipherText);
            cryptData += cipherText;
        }

        Console.printLn("Final cryptData=" + cryptData);
        // On success the stored ciphertext has exactly the length of the input.
        WMLBrowser.setVar(strName, cryptData);

        return ret;
    }

    /** Lista de variables que se guardan por transaccion */
    static String getTrxVars() {
        // Semicolon-separated names that commitTransac stores as one record through
        // addRecordFromVars; a variable left out here is not saved with the transaction.
        return "WAComercio;WAReferenciaSend;r37;r38;vShare;vNumCuotas;daysDiffShare;"
                + "vTipoServ;vStatusTrx;vStatusTip;vTipoTrx;vCurrencySimbol;f3;f4;r11;r12;r13;" + "f14;f22;f24;f25;f41;f42;f48;f49;" + "f54;f55;f60;f63;vEmpFuncCampos;vAppLabel;"
                + "vARQC;vAID;vCardNumber;vCard4Digits;vExpiration;vCardIssuer;vCardType;vAmount;vTipAmount;vAmountCash;"
                + "vCurrencySimbol;f0;" + "f2;f11;" + "r62s01;r62s03;r62s05;r62s07;r63;" + "vWALoteTCC;vNumWaiter;" + "vDI;vDI_1;vDI_2;vDI_3;" + "vCPIN;vCPINOff;vCardOperation;vCardName;"
                + "vGoOffline;vGoOfflineStatus;vListaPreAuth;" + "r2;r14;vTipoTrxOri;r48;vTip;vServicio;vTServSes;vSesion;vModoCapt;vFIRMA;vPANSz;vFlujoDCC;vCurrencyCod;vHasPgRap;vBin;vMarca";
    }

    /** Commit global */
    static void commit() {
        // Only a status of "3" triggers a commit; any other value leaves everything untouched.
        if (WMLBrowser.getVar("WASTATUSTRX").compareTo("3") == 0) {
            Console.printLn("commit start");

            int iRs = RecordStore.openStore("rsTrxTemp", false);
            // When rsTrxTemp has records, gravaTransacao takes over; for the sale-type codes it
            // navigates and aborts, so the steps after it here run only for other codes.
            if (isvalid(iRs) && RecordStore.getNumRecords(iRs) > 0) {
                RecordStore.closeStore(iRs);
                gravaTransacao("rsTrx");
            } else {
                // With no temp records, the transaction variables are reloaded from rsTrxTempAux
                // and setEnvTemp("", "Temp") copies the saved Temp values back into the base
                // environment names.
                RecordStore.closeStore(iRs);
                Console.printLn("before IDComercio\t\t= " + WMLBrowser.getVar("IDComercio"));
                Console.printLn("before WAReferencia\t\t= " + WMLBrowser.getVar("WAReferencia"));
                Console.printLn("before WAReferenciaSend \t= " + WMLBrowser.getVar("WAReferenciaSend"));
                Console.printLn("before WASystemTraceNumber\t= " + WMLBrowser.getVar("WASystemTraceNumber"));
                Console.printLn("before WALastTrx\t\t= " + WMLBrowser.getVar("WALastTrx"));

                iRs = RecordStore.openStore("rsTrxTempAux", false);
                // Status 15 sets bits 1, 2, 4 and 8, so showMsg always ends in Lang.abort and the
                // record is never read from an invalid handle.
                if (!isvalid(iRs))
                    showMsgDb(35, "TRX", 15);

                RecordStore.setVarsFromRecord(iRs, Lang.parseInt(WMLBrowser.getVar("WATrxTempID")));
                RecordStore.closeStore(iRs);
                setEnvTemp("", "Temp");

                Console.printLn("after IDComercio\t\t= " + WMLBrowser.getVar("IDComercio"));
                Console.printLn("after WAReferencia\t\t= " + WMLBrowser.getVar("WAReferencia"));
                Console.printLn("after WAReferenciaSend\t\t= " + WMLBrowser.getVar("WAReferenciaSend"));
                Console.printLn("after WASystemTraceNumber\t= " + WMLBrowser.getVar("WASystemTraceNumber"));
                Console.printLn("after WALastTrx \t\t= " + WMLBrowser.getVar("WALastTrx"));
            }
            WMLBrowser.setVar("vUpdateComercio", "1");

            Console.printLn("commit clearReversal start ");
            // Clears the pending reversal; status 14 on failure beeps, waits and goes to idle
            // without storing vLastMsg.
            WMLBrowser.setEnv("WAReversalID", "");
            if (!isvalid(RecordStore.deleteStore("rsRev")))
                showMsgDb(11, "", 14);
            Console.printLn("commit clearReversal finish");

            // Resetting to "0" makes a repeated commit a no-op.
            WMLBrowser.setEnv("WASTATUSTRX", "0");
            Console.printLn("commit finish");
        }
    }

    /**
     * Loads the temporary record into variables and dispatches on vTipoTrx: codes 1, 4, 6, 10, 15,
     * 16 and 17 navigate to an encryption step, code 2 marks a refund, and any other code returns
     * without saving.
     */
    static void gravaTransacao(String dbTrx) {
        int iRsTrxTemp;
        final String dbId;

        dbId = dbTrx;

        iRsTrxTemp = RecordStore.openStore("rsTrxTemp", false);
        if (!isvalid(iRsTrxTemp))
            showMsgDb(35, "TRX", 15);
        RecordStore.setVarsFromRecord(iRsTrxTemp, Lang.parseInt(WMLBrowser.getVar("WATrxTempID")));
        RecordStore.closeStore(iRsTrxTemp);

        if (WMLBrowser.getVar("vModoCapt").compareTo("QR") == 0) {
            // For QR capture, r11 is remembered in the environment as WLSTQRTX.
            WMLBrowser.setEnv("WLSTQRTX", WMLBrowser.getVar("r11"));
        }

        if (WMLBrowser.getVar("vTipoTrx").compareTo("1") == 0 || WMLBrowser.getVar("vTipoTrx").compareTo("6") == 0 || WMLBrowser.getVar("vTipoTrx").compareTo("10") == 0
                || WMLBrowser.getVar("vTipoTrx").compareTo("4") == 0 || WMLBrowser.getVar("vTipoTrx").compareTo("15") == 0 || WMLBrowser.getVar("vTipoTrx").compareTo("16") == 0
                || WMLBrowser.getVar("vTipoTrx").compareTo("17") == 0) {
            // Splits r62s03: chars 0-1 are the session, and chars 6-7 and 30-33 form vServicio as
            // "xx#yyyy".
            if (WMLBrowser.getVar("vFlagCobrTCC").compareTo("1") == 0) { // TCC
                String sSesion;
                sSesion = com.renmevik.wmlsjava.String.subString(WMLBrowser.getVar("r62s03"), 0, 2);
                WMLBrowser.setVar("vServicio", com.renmevik.wmlsjava.String.subString(WMLBrowser.getVar("r62s03"), 6, 2) + "#" + com.renmevik.wmlsjava.String.subString(WMLBrowser.getVar("r62s03"), 30, 4));
                WMLBrowser.setVar("vTServSes", WMLBrowser.getVar("vTipoServ") + sSesion);
                WMLBrowser.setVar("vSesion", sSesion);

                WMLBrowser.go("$(P)security.wsc#cryptCardTCC()");
            } else {
                // The store name goes through a browser variable because the navigation target
                // reads it from dbId.
                WMLBrowser.setVar("dbId", dbId);
                WMLBrowser.go("$(P)security.wsc#cryptCardToCommit()");
            }
            // Stops this call and its caller so the navigated script does all remaining saving.
            Lang.abort("");
        }

        if (WMLBrowser.getVar("vTipoTrx").compareTo("2") == 0) {
            commitRefund(dbId);
        }
    }

    /**
     * Appends the current transaction variables to dbTrx unless a record with the same non-empty
     * r37 and the same WAComercio is already there; an empty r37 never matches, so it is always
     * appended.
     */
    static void commitTransac(String dbTrx) {
        int iRsTrx, iRecordId;
        String vRRN, sRRN;
        String vComercio, sComercio;
        String sRecord;
        boolean bIsRecord = false;

        vRRN = WMLBrowser.getVar("r37");
        vComercio = WMLBrowser.getVar("WAComercio");

        iRsTrx = RecordStore.openStore(dbTrx, true);
        if (!isvalid(iRsTrx))
            showMsgDb(35, "TRX", 15);

        // Se busca si la trx ya esta grabada (mismo RRN y comercio)
        iRecordId = RecordStore.getNextRecordId(iRsTrx, 0);
        // getNextRecordId starting from 0 yields the first id; the scan ends on an invalid or
        // non-positive id.
        while (isvalid(iRecordId) && iRecordId > 0) {
            sRecord = RecordStore.getRecord(iRsTrx, iRecordId);
            sRRN = WMLBrowser.getVarFromStr(sRecord, "r37");
            sComercio = WMLBrowser.getVarFromStr(sRecord, "WAComercio");
            if (!com.renmevik.wmlsjava.String.isEmpty(sRRN) && !com.renmevik.wmlsjava.String.isEmpty(vRRN) && sRRN.compareTo(vRRN) == 0 && sComercio.compareTo(vComercio) == 0) {
                bIsRecord = true;
                break;
            }
            iRecordId = RecordStore.getNextRecordId(iRsTrx, iRecordId);
        }

        if (!bIsRecord) {
            // Environment updates happen only for a new record; setEnvTemp("Temp", "") saves the
            // base values under the Temp names, the inverse of the restore in commit.
            WMLBrowser.setEnv("WALastTrx", vRRN);
            WMLBrowser.setEnv("WARefund", "0");
            setEnvTemp("Temp", "");
            WMLBrowser.setVar("vUpdateComercio", "1");
            // The store is closed first because showMsgDb with status 15 aborts.
            if (!isvalid(RecordStore.addRecordFromVars(iRsTrx, getTrxVars()))) {
                RecordStore.closeStore(iRsTrx);
                showMsgDb(35, "TRX", 15);
            }
        }
        RecordStore.closeStore(iRsTrx);
    }

    /**
     * Finds the original sale by receipt number left-padded to 4 digits ("12" becomes "0012") and
     * merchant, and marks only the first match as voided by rewriting vStatusTrx=0 to vStatusTrx=1
     * in the record text.
     */
    static void commitRefund(String dbTrx) {
        int iRsTrx, iRecordId, iRecordIdAux;
        String sRecord, sNumReciboCanc, sComercio;
        String vNumReciboCanc, vComercio;
        boolean offline = false;

        iRsTrx = RecordStore.openStore(dbTrx, false);
        vNumReciboCanc = com.renmevik.wmlsjava.String.padLeft(WMLBrowser.getVar("vNumReciboCanc"), "0", 4);
        vComercio = WMLBrowser.getVar("WAComercio");

        if (!isvalid(iRsTrx))
            showMsgDb(35, "TRX", 15);
        iRecordId = RecordStore.getNextRecordId(iRsTrx, 0);
        while (isvalid(iRecordId) && iRecordId > 0) {
            // Se marca la trx como anulada
            sRecord = RecordStore.getRecord(iRsTrx, iRecordId);
            sNumReciboCanc = WMLBrowser.getVarFromStr(sRecord, "WAReferenciaSend");
            sComercio = WMLBrowser.getVarFromStr(sRecord, "WAComercio");
            if (sNumReciboCanc.compareTo(vNumReciboCanc) == 0 && sComercio.compareTo(vComercio) == 0) {
                // A textual replace, so a record already at vStatusTrx=1 is written back
                // unchanged.
                sRecord = com.renmevik.wmlsjava.String.replace(sRecord, "vStatusTrx=0", "vStatusTrx=1");

                iRecordIdAux = iRecordId;
                // If updating in place fails, the record is deleted and added again with the new
                // text.
                if (!isvalid(RecordStore.setRecord(iRsTrx, iRecordId, sRecord))) {
                    RecordStore.deleteRecord(iRsTrx, iRecordIdAux);
                    RecordStore.addRecord(iRsTrx, sRecord);
                }

                WMLBrowser.setEnv("WALastTrx", vNumReciboCanc);
                WMLBrowser.setEnv("WARefund", "1");
                setEnvTemp("Temp", "");
                WMLBrowser.setVar("vUpdateComercio", "1");

                // A sale that went offline and has vGoOfflineStatus 0 must also be voided in
                // rsEmvP.
                if (WMLBrowser.getVarFromStr(sRecord, "vGoOffline").compareTo("1") == 0 && WMLBrowser.getVarFromStr(sRecord, "vGoOfflineStatus").compareTo("0") == 0)
                    offline = true;

                break;
            }
            iRecordId = RecordStore.getNextRecordId(iRsTrx, iRecordId);
        }
        RecordStore.closeStore(iRsTrx);

        // Defrag base rsEmvP
        RecordStore.defragStore("rsEmvP");

        // rsEmvP is defragmented before the offline update, whether or not it is needed.
        if (offline)
            commitRefundOffline();
    }

    /**
     * Repeats the receipt and merchant search on rsEmvP and rewrites only the first match, with no
     * delete-and-add fallback, then shows a notice.
     */
    static void commitRefundOffline() {
        int iRsTrx, iRecordId;
        String sRecord, sNumReciboCanc, sComercio;
        String vNumReciboCanc, vComercio, sMsg;

        vNumReciboCanc = com.renmevik.wmlsjava.String.padLeft(WMLBrowser.getVar("vNumReciboCanc"), "0", 4);
        vComercio = WMLBrowser.getVar("WAComercio");

        iRsTrx = RecordStore.openStore("rsEmvP", false);

        if (!isvalid(iRsTrx))
            showMsgDb(35, "TRX", 15);
        iRecordId = RecordStore.getNextRecordId(iRsTrx, 0);
        while (isvalid(iRecordId) && iRecordId > 0) {
            // Se marca la trx como anulada
            sRecord = RecordStore.getRecord(iRsTrx, iRecordId);
            sNumReciboCanc = WMLBrowser.getVarFromStr(sRecord, "WAReferenciaSend");
            sComercio = WMLBrowser.getVarFromStr(sRecord, "WAComercio");
            if (sNumReciboCanc.compareTo(vNumReciboCanc) == 0 && sComercio.compareTo(vComercio) == 0) {
                sRecord = com.renmevik.wmlsjava.String.replace(sRecord, "vStatusTrx=0", "vStatusTrx=1");
                RecordStore.setRecord(iRsTrx, iRecordId, sRecord);
                break;
            }
            iRecordId = RecordStore.getNextRecordId(iRsTrx, iRecordId);
        }
        RecordStore.closeStore(iRsTrx);

        // Mensaje abreviado si el equipo no es Android
        sMsg = (WMLBrowser.getVar("ISANDROID").compareTo("1") == 0) ? "OPERACION OFFLINE\nANULADA" : "OPER. OFFLINE\nANULADA";
        // Status 8 only waits the PTMR delay; there is no beep and no navigation.
        showMsg(sMsg, 8);
    }

    /**
     * Copies three values from names ending in sOri to environment names ending in sTemp; ("Temp",
     * "") saves them and ("", "Temp") restores them.
     */
    static void setEnvTemp(String sTemp, String sOri) {
        WMLBrowser.setEnv("IDComercio" + sTemp, WMLBrowser.getVar("IDComercio" + sOri));// numero de comercio
        WMLBrowser.setEnv("WALastTrx" + sTemp, WMLBrowser.getVar("WALastTrx" + sOri));
        WMLBrowser.setEnv("WARefund" + sTemp, WMLBrowser.getVar("WARefund" + sOri));
    }

    /**
     * True only when every bit of the mask is set; bit(4, 15) is true, bit(4, 10) is false because
     * 10 is 8 + 2.
     */
    static boolean bit(int piBit, int piValor) {
        return (piValor & piBit) == piBit;
    }

    static String getBit(int piBit, int piValor) {
        return (bit(piBit, piValor)) ? "1" : "0";
    }

    /**
     * Flags: 1 saves the text in vLastMsg, 2 beeps, 8 waits, 4 goes to idle and aborts, 16
     * left-aligns; the steps run in that order, after the dialog.
     */
    static void showMsg(final String psMsg, final int piStatus) {
        Dialogs.setAlignment("center");

        if (bit(16, piStatus)) {
            Dialogs.setAlignment("left");
        }

        if (bit(1, piStatus)) {
            WMLBrowser.setVar("vLastMsg", psMsg);
        }

        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] SHOW MSG=[" + psMsg + "]");

        // En Android el error se muestra en la pantalla Tx.wml#reprobada
        if (WMLBrowser.getVar("ISANDROID").compareTo("1") == 0 && WMLBrowser.getVar("vError").compareTo("1") == 0) {
            // On Android with vError "1", the text goes to vMensajeError and the flow aborts here,
            // so the beep, wait and idle flags are skipped.
            WMLBrowser.setVar("vMensajeError", psMsg);
            WMLBrowser.setVar("vError", "0");
            WMLBrowser.go("$(P)Tx.wml#reprobada");
            Lang.abort("");

        } else {
            // The dialog is shown only while vCierreObserver parses below 1.
            if (Lang.parseInt(WMLBrowser.getVar("vCierreObserver")) < 1)
                Dialogs.show("\n" + psMsg);
        }

        if (bit(2, piStatus)) {
            WMLBrowser.beep("long", 1);
        }
        if (bit(8, piStatus)) {
            // wait(0, 0) means starting now with the PTMR delay.
            wait(0, 0);
        }
        if (bit(4, piStatus)) {
            WMLBrowser.go("$(PUIDLE)");
            Lang.abort("");
        }
    }

    static void showMsgDb(int piMsgId, final String psReplace, final int piStatus) {
        showMsg(getMsg(piMsgId, psReplace), piStatus);
    }

    /**
     * Splits the id into view id / 100 and key id % 100, padded to two digits; e.g. 35 looks up
     * key "35" in view "0", 1207 looks up "07" in view "12". Field 2 of the record is the text,
     * "XX" is replaced by psReplace, and a negative id returns psReplace as the message.
     */
    static String getMsg(int piMsgId, final String psReplace) {
        String sView;
        String sMsg;

        if (piMsgId < 0)
            return psReplace;

        sView = com.renmevik.wmlsjava.String.toString(piMsgId / 100);

        sMsg = com.renmevik.wmlsjava.String.elementAt(findFuncRecord(sView, "", piMsgId % 100, 2), 2, ";");

        if (psReplace.compareTo("") != 0) {
            sMsg = com.renmevik.wmlsjava.String.replace(sMsg, "XX", psReplace);
        }
        // para que no aparesca "" si no encuentro el texto
        if (sMsg.compareTo("") == 0) {
            // An id missing from the store still shows a placeholder rather than an empty dialog.
            sMsg = "PROCESANDO..";
        }
        // Reemplazo los \n por saltos de linea reales
        sMsg = com.renmevik.wmlsjava.String.replace(sMsg, "\\n", "\n");
        // Escaped backslash-n sequences stored in the record have become real line breaks by this
        // point.
        return sMsg;
    }

    /**
     * Returns "" when the store cannot be opened, the view is empty or no record matches; the
     * store is closed in every opened case.
     */
    static String findRecord(String psDbName, String psView, String psKey, int piKeyPos, boolean pbOrdered) {
        int iRs;
        String sRec = "";

        iRs = RecordStore.openStore(psDbName, false);
        if (isvalid(iRs)) {
            if (RecordStore.setView(iRs, psView, 0, ";") > 0) {
                int iId = RecordStore.findRecord(iRs, psKey, piKeyPos, ";", pbOrdered);
                if (isvalid(iId)) {
                    sRec = RecordStore.getRecord(iRs, iId);
                }
            }
            RecordStore.closeStore(iRs);
        }
        return sRec;
    }

    static String findFuncRecord(String psView, String psKeyPrefix, int piKey, int piViewSize) {
        // Key is the prefix plus the zero-padded number, matched on field 1 with an ordered search
        // in the "func" store.
        return findRecord("func", psView, psKeyPrefix + com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(piKey), "0", piViewSize), 1, true);
    }

    public static void showMsgHost(String psErrorCode, int piStatus) {
        showMsg(getHostErrorMsg(psErrorCode), piStatus);
    }

    public static String getHostErrorMsg(String psErrorCode) {
        // The host code is parsed to an int and padded, so "5" looks up key "05" in view "H";
        // unlike getMsg, there is no fallback text when nothing is found.
        return com.renmevik.wmlsjava.String.elementAt(findFuncRecord("H", "", Lang.parseInt(psErrorCode), 2), 2, ";");
    }

    /**
     * Busy-waits until the tick counter passes start + delay * 50; a non-positive start means now,
     * and a non-positive delay uses PTMR, so PTMR "3" waits 150 ticks.
     */
    static void wait(int piBeginTicks, int piDelay) {
        int lastTimer = (piBeginTicks > 0 ? piBeginTicks : com.renmevik.wmlsjava.System.currentTicks())
                + (piDelay > 0 ? piDelay : Lang.parseInt(WMLBrowser.getVar("PTMR"))) * 50;
        while (lastTimer > com.renmevik.wmlsjava.System.currentTicks())
            ;
    }

    /** Lista de variables que se guardan para la reimpresion */
    static String getTrxVarsReimp() {
        // A smaller set than getTrxVars, plus the vDadosImpre fields, stored only for reprinting.
        return "WAComercio;WAReferenciaSend;r37;r38;" + "vShare;vNumCuotas;daysDiffShare;"
                + "vTipoServ;vStatusTrx;" + "vTipoTrx;"
                + "vCurrencySimbol;r12;r13;" + "vAppLabel;vARQC;" + "vAID;vCard4Digits;"
                + "vCardType;vAmount;" + "vTipAmount;vAmountCash;vCurrencySimbol;"
                + "r62s05;r63;"
                + "vDadosImpre;vDadosImpre1;vDadosImpre2;vDadosImpre3;vDadosImpre4;vDadosImpre5;" + "vCPIN;vCPINOff;"
                + "vCardOperation;vCardName;" + "r2;r14;" + "vTipoTrxOri;r48;" + "vTip;"
                + "vModoCapt;" + "vFIRMA;vPANSz;vBin";
    }

    /** Reimprimir */
    static void saveTrxDup() {
        // A filter view on the current merchant is set and deleted before the new record is added,
        // then the store is defragmented.
        int iRs = RecordStore.openStore("rsTrxDp", true);

        if (isvalid(iRs)) {
            RecordStore.setFilterView(iRs, "WAComercio=" + WMLBrowser.getVar("WAComercio"), 0, "&");
            RecordStore.deleteView(iRs);
            RecordStore.addRecordFromVars(iRs, getTrxVarsReimp());
            RecordStore.closeStore(iRs);
            RecordStore.defragStore("rsTrxDp");
        }
    }

    public static String getBigVar(final String psName) {
        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] psName=[" + WMLBrowser.getVar(psName) + "]");
        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] psName1=[" + WMLBrowser.getVar(psName + "1") + "]");
        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] psName2=[" + WMLBrowser.getVar(psName + "2") + "]");
        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] psName3=[" + WMLBrowser.getVar(psName + "3") + "]");
        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] psName4=[" + WMLBrowser.getVar(psName + "4") + "]");
        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] psName5=[" + WMLBrowser.getVar(psName + "5") + "]");
        // Joins the base variable and its parts 1 to 5, the counterpart of setBigVar, giving up to
        // 3000 characters.
        return WMLBrowser.getVar(psName) + WMLBrowser.getVar(psName + "1") + WMLBrowser.getVar(psName + "2") + WMLBrowser.getVar(psName + "3") + WMLBrowser.getVar(psName + "4")
                + WMLBrowser.getVar(psName + "5");
    }

    public static void setBigVar(final String psName, final String psValue) {
        // Splits the value into 500-char parts; e.g. 1200 chars fill the base name with 0-499,
        // part 1 with 500-999 and part 2 with 1000-1199. Text past 3000 chars is not stored.
        WMLBrowser.setVar(psName, com.renmevik.wmlsjava.String.subString(psValue, 0, 500));
        WMLBrowser.setVar(psName + "1", com.renmevik.wmlsjava.String.subString(psValue, 500, 500));
        WMLBrowser.setVar(psName + "2", com.renmevik.wmlsjava.String.subString(psValue, 1000, 500));
        WMLBrowser.setVar(psName + "3", com.renmevik.wmlsjava.String.subString(psValue, 1500, 500));
        WMLBrowser.setVar(psName + "4", com.renmevik.wmlsjava.String.subString(psValue, 2000, 500));
        WMLBrowser.setVar(psName + "5", com.renmevik.wmlsjava.String.subString(psValue, 2500, 500));
    }

    /**
     * Metodo que realiza el mascarado de una String con un exponenciado
     * 
     * @Exemplo 0.00 || 0,000.00
     * @param iExpoente Número de casas decimais que possui depois da virgula
     * @param sValor String que será mascarada juntamente com o exponenciado
     */
    public static String mascaraComExpoente(int iExpoente, String sValor) {
        // Example with exponent 2: "001234567" loses its leading zeros and dots to become
        // "1234567", gets "." to form "12345.67", then "," to form "12,345.67".
        int expoente = iExpoente;
        String valor = com.renmevik.wmlsjava.String.replace(formatImporte(sValor), ".", "");
        int iTamanhoValor = com.renmevik.wmlsjava.String.length(valor);

        // Pads so at least one integer digit precedes the decimals; "5" becomes "005", then
        // "0.05".
        while (com.renmevik.wmlsjava.String.length(valor) <= expoente && expoente > 0)
            valor = "0" + valor;

        iTamanhoValor = com.renmevik.wmlsjava.String.length(valor);
        if (expoente > 0) // Corrigindo "casas" decimais a direita
            valor = insereChar(valor, iTamanhoValor - expoente, ".");

        iTamanhoValor -= expoente;
        // Commas are inserted from the right of the integer part, so each insert leaves the
        // earlier positions valid.
        for (int i = iTamanhoValor; (i - 3) > 0; i -= 3)
            valor = insereChar(valor, i - 3, ",");

        return valor;
    }

    static String insereChar(String sString, int iPos, String sObjetoInserido) {
        int iTamanho = com.renmevik.wmlsjava.String.length(sString);
        // Inserts at iPos, e.g. ("12345", 3, ".") gives "123.45".
        return com.renmevik.wmlsjava.String.subString(sString, 0, iPos) + sObjetoInserido + com.renmevik.wmlsjava.String.subString(sString, iPos, iTamanho - iPos + 1);
    }

    public static String cortaZeros(double rNum) {
        // Keeps the text before the first "."; 12.5 gives "12".
        return com.renmevik.wmlsjava.String.elementAt(com.renmevik.wmlsjava.String.toString(rNum), 0, ".");
    }

    static String formatImporte(String pValue) {
        // Strips only leading "0" characters: "0012" becomes "12" and "000" becomes "".
        int iTam = com.renmevik.wmlsjava.String.length(pValue), iPos = 0;

        for (int index = 0; index < iTam && com.renmevik.wmlsjava.String.charAt(pValue, index).compareTo("0") == 0; index++) {
            iPos++;
        }

        return com.renmevik.wmlsjava.String.subString(pValue, iPos, iTam);
    }

    /** Procesar numero de digitos en el Monto */
    static String formatNumDig() {
        // Builds an amount mask of N digits with escaped separators. For WANumDigitos 6 the loop
        // grows "N\.NN" to "NNN\.NN", adds "\," and then one more N, giving "N\,NNN\.NN"; any
        // count up to 3 keeps "N\.NN".
        int inumDig;
        int iLeng;
        int iLengNext;
        String sformat;

        inumDig = Lang.parseInt(WMLBrowser.getVar("WANumDigitos"));
        sformat = "N\\.NN";
        iLeng = com.renmevik.wmlsjava.String.length(sformat);

        if (inumDig > 3) // Solo si lleva comas en los miles
        {
            for (int i = 0; i < (inumDig - 2); i++) {
                if (i % 3 == 0 && i > 0) // cada 3 N se agrega una coma
                {
                    sformat = "\\," + sformat;
                    iLeng += 2;
                }

                iLengNext = iLeng + 1;
                // Pads to iLeng, the length before this pass's growth, so the first pass adds
                // nothing and each later pass adds one N.
                sformat = com.renmevik.wmlsjava.String.padLeft(sformat, "N", iLeng);
                iLeng = iLengNext;
            }
        }

        return sformat;
    }

    /**
     * Encripta PAN para comit
     */
    public static void cryptCardToCommit() {
        // Navigation target for the normal sale branch; codes 16 and 17 keep the PAN as it is, and
        // the store name is read from dbId.
        Console.printLn("cryptCardToCommit start");
        if (WMLBrowser.getVar("vTipoTrx").compareTo("16") != 0 && WMLBrowser.getVar("vTipoTrx").compareTo("17") != 0)
            cryptCardNumber();

        commitTransac(WMLBrowser.getVar("dbId"));
        saveTrxDup();

        // The temp store is deleted only after the record is saved, so a later commit finds
        // nothing left to redo.
        RecordStore.deleteStore("rsTrxTemp");
        WMLBrowser.setEnv("WAReversalID", "");
        if (!isvalid(RecordStore.deleteStore("rsRev")))
            showMsgDb(11, "", 14);

        WMLBrowser.setEnv("WASTATUSTRX", "0");
        Console.printLn("cryptCardToCommit finish");

        WMLBrowser.go("$(P)go.wsc#idle()");
        Lang.abort("");
    }

    /* Cuando es TCC se debe llamar aqui, en vez de cryptCardtoCommit */
    /**
     * Encripta PAN TCC
     */
    public static void cryptCardTCC() {
        // Navigation target for the TCC branch; clearing vFlagCobrTCC sends the next commit down
        // the normal branch. The PAN is encrypted and the sale is also saved to rsTrx for reprint
        // only when vTipoServ is "T", while rsTrxTCC always gets the record.
        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] cryptCardTCC =[start]");
        WMLBrowser.setVar("vFlagCobrTCC", "0");

        if (WMLBrowser.getVar("vTipoServ").compareTo("T") == 0)
            cryptCardNumber();

        commitTransac("rsTrxTCC");

        if (WMLBrowser.getVar("vTipoServ").compareTo("T") == 0) {
            commitTransac("rsTrx");
            saveTrxDup();
        }

        RecordStore.deleteStore("rsTrxTemp");
        WMLBrowser.setEnv("WAReversalID", "");
        if (!isvalid(RecordStore.deleteStore("rsRev")))
            showMsgDb(11, "", 14);

        WMLBrowser.setEnv("WASTATUSTRX", "0");

        WMLBrowser.go("$(P)posserv4.wsc#goVoucher()");
        Lang.abort("");
    }

    /**
     * Encripta PAN devolucion
     */
    public static void cryptCardToRefund() {
        // The card is encrypted before it is compared; with the same key and zero IV the same PAN
        // always gives the same ciphertext, so it can be matched against the stored
        // vCardNumberOri.
        Console.printLn("============Before cryptCardNumber=================");
        cryptCardNumber();
        Console.printLn("============After cryptCardNumber==================");
        Console.printLn("vCardNumber=" + WMLBrowser.getVar("vCardNumber"));
        Console.printLn("vCardNumberOri=" + WMLBrowser.getVar("vCardNumberOri"));

        // AP necesario para devolucion
        if (WMLBrowser.getVar("vCardNumber").compareTo(WMLBrowser.getVar("vCardNumberOri")) == 0) {
            // Sumar todo el Monto para poder aplicar a devolución ful
            double vAmount = com.renmevik.wmlsjava.Float.toFloat(WMLBrowser.getVar("vAmount"));
            double vAmountTip = com.renmevik.wmlsjava.Float.toFloat(WMLBrowser.getVar("vTipAmount"));
            double vAmountCash = com.renmevik.wmlsjava.Float.toFloat(WMLBrowser.getVar("vAmountCash"));
            // The refund covers the full amount, including cash and tip.
            double vAmountTotal = vAmount + vAmountCash + vAmountTip;
            // En Android el total se redondea a 2 decimales
            if (WMLBrowser.getVar("ISANDROID").compareTo("1") == 0) {
                vAmountTotal = Lang.parseFloat(com.renmevik.wmlsjava.String.format("%.2f", vAmountTotal));
            }
            // Truncates the text to two decimals by cutting three chars past the "."; e.g. 12.345
            // gives "12.34".
            final String vAmountStr = com.renmevik.wmlsjava.String.subString(com.renmevik.wmlsjava.String.toString(vAmountTotal), 0,
                    com.renmevik.wmlsjava.String.find(com.renmevik.wmlsjava.String.toString(vAmountTotal), ".") + 3);
            WMLBrowser.setVar("vAmountRefund", vAmountStr);
            WMLBrowser.setVar("vAmountRefundp", mascaraComExpoente(2, vAmountStr));

            WMLBrowser.go("$(P)sale.wml#showAmountRefund");
            Lang.abort("");
        } else {
            // Status 10 beeps and waits; the idle navigation that follows has no abort.
            showMsg("OPERACION\nNO ENCONTRADA", 10);
            WMLBrowser.go("$(PUIDLE)");
        }
    }

    /** Encripta PAN */
    static void cryptCardNumber() {
        String vTarjeta;

        // An empty card number is left alone; on encryption failure the variable becomes "".
        if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("vCardNumber"))) {
            vTarjeta = cryptPAN(WMLBrowser.getVar("vCardNumber"));
            WMLBrowser.setVar("vCardNumber", vTarjeta);
        }
    }

    /** Encripta el nombre del tarjetahabiente */
    static void cryptCardName() {
        // The name is encrypted with 3DES under the hex form of the working key only when
        // WAIsImpTrack1 is "1"; otherwise it is cleared.
        if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("vCardName")) && WMLBrowser.getVar("WAIsImpTrack1").compareTo("1") == 0)
            WMLBrowser.setVar("vCardName", Crypto.encrypt3DES(WMLBrowser.getVar("vCardName"), ISO.charToHex(WMLBrowser.getVar("WALlaveTrabajoPAN"))));
        else
            WMLBrowser.setVar("vCardName", "");
    }
}
