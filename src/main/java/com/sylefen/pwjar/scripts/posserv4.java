/*
 * Finishes a card transaction on a payment terminal once the host has answered, with all state
 * kept in browser variables, persistent env values and named record stores. continuaProcessISO is
 * the entry point. It runs saveEmvP, which closes the chip session through finishChip and may
 * queue a negative confirmation or an advice. On approval it saves the transaction variables to
 * temporary stores (saveTrxTemp), then hands off to voucher printing through goVoucher. commit
 * later moves the saved record into rsTrx, or marks a matched sale as cancelled through
 * gravaTransacao and commitRefund, and it acts only while WASTATUSTRX is "3". Card fields are
 * encrypted byte by byte in CFB-8 mode on the PINPad, and screen messages come from the "func"
 * store through status bits.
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

public class posserv4 extends Wmls2Java
{
/**
 * Field list shared by saveTrxTemp and commitTransac, so rsTrxTemp, rsTrxTempAux and the final
 * transaction store all get records with the same variable layout; a name added or removed here
 * changes all three stores at once.
 */
static String getTrxVars()
 {
    return  "WAComercio;WAReferenciaSend;r37;r38;vShare;vNumCuotas;daysDiffShare;vTipoServ;vStatusTrx;vStatusTip;" +
        "vTipoTrx;vCurrencySimbol;f3;f4;r11;r12;r13;f14;f22;" +
        "f24;f25;f41;f42;f48;f49;f54;f55;f60;f63;" +
        "vEmpFuncCampos;vAppLabel;vARQC;vAID;vCardNumber;vCard4Digits;vExpiration;vCardIssuer;vCardType;" +
        "vAmount;vTipAmount;vAmountCash;vCurrencySimbol;f0;f2;f11;r62s01;" +
        "r62s03;r62s05;r62s07;r63;vWALoteTCC;vNumWaiter;vDI;vDI_1;" +
        "vDI_2;vDI_3;vCPIN;vCPINOff;vCardOperation;vCardName;vGoOffline;vGoOfflineStatus;" + 
        "vListaPreAuth;r2;r14;vTipoTrxOri;r48;vTip;vServicio;vTServSes;" +
        "vSesion;vModoCapt;vFIRMA;vPANSz;vFlujoDCC;vCurrencyCod;vHasPgRap;vBin;" +
        "vMarca";
 }

 /**
  * Keeps exactly one snapshot of the current transaction in two stores, and publishes its record
  * id in WATrxTempID so that commit and gravaTransacao can read it back with setVarsFromRecord;
  * commit reads rsTrxTempAux with that same id.
  */
 public static void saveTrxTemp()
 {
    int iRs, iRecordId;
    // Both stores are deleted before being reopened with create, so each one holds only this
    // transaction's record.
    limpaRsTrxTemp();

    /* 1) guarda variaveis em RS: rsTrxTemp */
    iRs = RecordStore.openStore("rsTrxTemp", true); /* (true) cria BD */
    // Status 15 sets bits 1, 2, 4 and 8, so the message is saved, beeped, held for the PTMR delay,
    // and then showMsg goes to the idle page and calls Lang.abort.
    if (!isvalid(iRs))
        showMsgDb(35, "TRX", 15);
    // The record text is built from the current value of every name in getTrxVars.
    iRecordId = RecordStore.addRecordFromVars(iRs,getTrxVars());
    if (!isvalid(iRecordId))
    {
        // The store is closed before the message because status 15 leaves through the idle page.
        RecordStore.closeStore(iRs);
        showMsgDb(35, "TRX", 15);
    }
    // Only the id from rsTrxTemp is kept; the aux copy below is read later with this same id.
    WMLBrowser.setEnv("WATrxTempID", iRecordId);
    RecordStore.closeStore(iRs);

    /* 2) guarda variaveis em RS: rsTrxTempAux */
    iRs = RecordStore.openStore("rsTrxTempAux", true); /* (true) cria BD */
    // The result of this add is not checked, unlike the one in rsTrxTemp.
    RecordStore.addRecordFromVars(iRs,getTrxVars());
    RecordStore.closeStore(iRs);
 }

 // Metodo Auxiliar para apagar os registros temporarios
 static void limpaRsTrxTemp()
 {
    // Deleting both stores here lets saveTrxTemp recreate them empty.
    RecordStore.deleteStore("rsTrxTemp");
    RecordStore.deleteStore("rsTrxTempAux");
 }

 // Metodo de commit de uma transacao se CVM/Debito for ok
 static void commit()
 {
    if (WMLBrowser.getVar("WASTATUSTRX").compareTo("3") == 0)
    {
        Console.printLn("commit start");
        int iRs;

        iRs = RecordStore.openStore("rsTrxTemp", false); 
        // A missing or empty rsTrxTemp takes the recovery branch, which restores the variables
        // from the aux copy and puts back the env values that were saved with the Temp suffix;
        // otherwise the record is written to rsTrx.
        if (!isvalid(iRs) || RecordStore.getNumRecords(iRs) <= 0)
        {
            // closeStore is called here even when the open failed.
            RecordStore.closeStore(iRs);
            Console.printLn("before IDComercio\t\t= " + WMLBrowser.getVar("IDComercio"));
            Console.printLn("before WAReferencia\t\t= " + WMLBrowser.getVar("WAReferencia"));
            Console.printLn("before WAReferenciaSend \t= " + WMLBrowser.getVar("WAReferenciaSend"));
            Console.printLn("before WASystemTraceNumber\t= " + WMLBrowser.getVar("WASystemTraceNumber"));
            Console.printLn("before WALastTrx\t\t= " + WMLBrowser.getVar("WALastTrx"));

            /* recupera var's salvas em rsTrxTempAux */
            iRs = RecordStore.openStore("rsTrxTempAux", false);
            if (!isvalid(iRs))
                showMsgDb(35, "TRX", 15);
            // WATrxTempID is read as text and parsed back to the integer record id.
            RecordStore.setVarsFromRecord(iRs,Lang.parseInt(WMLBrowser.getVar("WATrxTempID")));
            RecordStore.closeStore(iRs);
            // Copies IDComercioTemp, WALastTrxTemp and WARefundTemp back into the unsuffixed
            // names, which reverses the setEnvTemp("Temp", "") call in commitTransac and
            // commitRefund.
            setEnvTemp("", "Temp");
            Console.printLn("after IDComercio\t\t= " + WMLBrowser.getVar("IDComercio"));
            Console.printLn("after WAReferencia\t\t= " + WMLBrowser.getVar("WAReferencia"));
            Console.printLn("after WAReferenciaSend\t\t= " + WMLBrowser.getVar("WAReferenciaSend"));
            Console.printLn("after WASystemTraceNumber\t= " + WMLBrowser.getVar("WASystemTraceNumber"));
            Console.printLn("after WALastTrx \t\t= " + WMLBrowser.getVar("WALastTrx"));
        }
        else
        {
            RecordStore.closeStore(iRs);
            // gravaTransacao reloads the snapshot itself and chooses the commit path by vTipoTrx.
            gravaTransacao("rsTrx");
        }
        // Every commit path raises vUpdateComercio so that the merchant data is written again.
        WMLBrowser.setVar("vUpdateComercio", "1");

        Console.printLn("commit clearReversal start ");
        // Clears the reversal id and the temporary reversal store, like clearReversal but without
        // touching VWALURL4 or VWENAL4.
        WMLBrowser.setEnv("WAReversalID", "");

        /* apaga BD de reversa temporaria */
        if (!isvalid(RecordStore.deleteStore("rsRev")))
            showMsgDb(11, "", 14);
        Console.printLn("commit clearReversal finish");
        WMLBrowser.setEnv("WASTATUSTRX","0");
        Console.printLn("commit finish");
    }
 }

 // Metodo para gravar uma transacao
 static void gravaTransacao(String dbTrx)
 {
    // dbId is the store that will receive the committed record, for example "rsTrx" from commit or
    // "rsTrxTCC" from continuaProcessISO.
    String dbId = dbTrx;
    int    iRsTrxTemp;

    /* recupera rs temporario */
    iRsTrxTemp = RecordStore.openStore("rsTrxTemp", false);
    if (!isvalid(iRsTrxTemp))
        showMsgDb(35, "TRX", 15);
    // Loads every variable of the snapshot back into the browser, which overwrites what is
    // currently in memory, before the type checks below.
    RecordStore.setVarsFromRecord(iRsTrxTemp,Lang.parseInt(WMLBrowser.getVar("WATrxTempID")));
    RecordStore.closeStore(iRsTrxTemp);

    // For QR captures the r11 value of the loaded snapshot is kept in WLSTQRTX.
    if (WMLBrowser.getVar("vModoCapt").compareTo("QR") == 0)
        WMLBrowser.setEnv("WLSTQRTX",WMLBrowser.getVar("r11"));

    /* Lets see what operation it is */
    if (WMLBrowser.getVar("vTipoTrx").compareTo("1") == 0 ||
        WMLBrowser.getVar("vTipoTrx").compareTo("6") == 0 ||
        WMLBrowser.getVar("vTipoTrx").compareTo("10") == 0 ||
        WMLBrowser.getVar("vTipoTrx").compareTo("4") == 0 ||
        WMLBrowser.getVar("vTipoTrx").compareTo("15") == 0 ||
        WMLBrowser.getVar("vTipoTrx").compareTo("16") == 0 ||
        WMLBrowser.getVar("vTipoTrx").compareTo("17") == 0)
    {
        // Sale-like types leave this script for security.wsc. The TCC branch derives session data
        // from r62s03 with (start, length) substrings: if its characters 0-1 are "03", 6-7 are
        // "AB" and 30-33 are "1234", then vSesion is "03", vServicio is "AB#1234" and vTServSes is
        // vTipoServ followed by "03".
        if (WMLBrowser.getVar("vFlagCobrTCC").compareTo("1") == 0)     /* 1 - se  TCC*/
        {
            String sSesion =  com.renmevik.wmlsjava.String.subString(WMLBrowser.getVar("r62s03"), 0, 2);
            WMLBrowser.setVar("vServicio",com.renmevik.wmlsjava.String.subString(WMLBrowser.getVar("r62s03"), 6, 2) + "#" + com.renmevik.wmlsjava.String.subString(WMLBrowser.getVar("r62s03"), 30, 4));
            WMLBrowser.setVar("vTServSes",WMLBrowser.getVar("vTipoServ") + sSesion);
            WMLBrowser.setVar("vSesion",sSesion);
            WMLBrowser.go("$(P)security.wsc#cryptCardTCC()");
        }
        else
        {        
            // The target store name is passed through the dbId variable because WMLBrowser.go
            // carries only a URL.
            WMLBrowser.setVar("dbId", dbId);
            WMLBrowser.go("$(P)security.wsc#cryptCardToCommit()");
        }
        // Both branches above end here after queuing the navigation, so the refund check below
        // runs only for the other types.
        Lang.abort("");
    }

    /* Refund */
    if (WMLBrowser.getVar("vTipoTrx").compareTo("2") == 0)
    {
        // Type "2" marks the original sale as cancelled in dbId; any type not listed above only
        // reloads the variables.
        commitRefund(dbId);
    }

 }

 // Metodo para confirmar a transacao
 static void commitTransac(String dbTrx)
 {
    // Appends the current transaction to dbTrx unless a record with the same r37 and WAComercio
    // already exists, which keeps a repeated commit from storing a duplicate.
    int    iRsTrx, iRecordId;
    boolean bIsRecord = false;

    /* If I haven't found one, then it is time to add. */
    String vRRN = WMLBrowser.getVar("r37");
    String vComercio = WMLBrowser.getVar("WAComercio");

    // Passing true creates the store on first use, so an empty store simply skips the loop.
    iRsTrx = RecordStore.openStore(dbTrx, true);   /* (true) cria BD */
    if (!isvalid(iRsTrx))
        showMsgDb(35, "TRX", 15);
    iRecordId = RecordStore.getNextRecordId(iRsTrx,0);
    // Record ids are walked from id 0, and the loop stops when the next id is invalid or not
    // positive.
    while (isvalid(iRecordId) && iRecordId > 0)
    {

        String sRecord = RecordStore.getRecord(iRsTrx, iRecordId);
        String sRRN = WMLBrowser.getVarFromStr(sRecord, "r37");
        String sComercio = WMLBrowser.getVarFromStr(sRecord, "WAComercio");
        // Both r37 values must be non-empty to match, so a transaction with an empty r37 never
        // matches and is always appended.
        if (!com.renmevik.wmlsjava.String.isEmpty(sRRN) && !com.renmevik.wmlsjava.String.isEmpty(vRRN) && sRRN.compareTo(vRRN) == 0 && sComercio.compareTo(vComercio) == 0)
        {
            bIsRecord = true;
            break;
        }
        iRecordId = RecordStore.getNextRecordId(iRsTrx,iRecordId);
    }

    if (!bIsRecord)
    {
        // WALastTrx takes the r37 of this sale, and WARefund "0" marks the last operation as a
        // sale rather than a cancellation.
        WMLBrowser.setEnv("WALastTrx", vRRN);
        WMLBrowser.setEnv("WARefund", "0");
        // The new WALastTrx and WARefund values are copied into the Temp-suffixed names, which
        // commit's recovery branch restores later.
        setEnvTemp("Temp", "");
        WMLBrowser.setVar("vUpdateComercio", "1");

        /* store transaction reccord */
        iRecordId = RecordStore.addRecordFromVars(iRsTrx,getTrxVars());
        // On a failed add the store is closed first because status 15 ends in the idle page.
        if (!isvalid(iRecordId))
        {
            RecordStore.closeStore(iRsTrx);
            showMsgDb(35, "TRX", 15);
        }
    }
    RecordStore.closeStore(iRsTrx);
 }

 // Metodo de cancelamento de uma venda
 static void commitRefund(String dbTrx)
 {
    // Finds the sale whose receipt number and merchant match the current cancellation, rewrites it
    // with vStatusTrx=1, and records the cancellation in the env values.
    int    iRsTrx, iRecordId;
    boolean offline = false;

    iRsTrx = RecordStore.openStore(dbTrx, false);
    // The receipt number is left-padded to four digits so that "27" becomes "0027" and matches the
    // stored WAReferenciaSend.
    String vNumReciboCanc = com.renmevik.wmlsjava.String.padLeft(WMLBrowser.getVar("vNumReciboCanc"), "0", 4);
    String vComercio = WMLBrowser.getVar("WAComercio");
    if (!isvalid(iRsTrx))
            showMsgDb(35, "TRX", 15);
    iRecordId = RecordStore.getNextRecordId(iRsTrx,0);

    // Only the first match is changed, because the loop breaks after it.
    while (isvalid(iRecordId) && iRecordId > 0)
    {

        String sRecord = RecordStore.getRecord(iRsTrx, iRecordId);
        String sNumReciboCanc = WMLBrowser.getVarFromStr(sRecord, "WAReferenciaSend");
        String sComercio = WMLBrowser.getVarFromStr(sRecord, "WAComercio");
        if (sNumReciboCanc.compareTo(vNumReciboCanc) ==0 && sComercio.compareTo(vComercio) == 0)
        {
            // The status changes by a text replacement in the serialized record, so a record that
            // does not contain "vStatusTrx=0" is written back unchanged.
            sRecord = com.renmevik.wmlsjava.String.replace(sRecord, "vStatusTrx=0", "vStatusTrx=1");
            /* se a atualizacao falhar, apaga e grava o registro de novo */
            int iRecordIdAux = iRecordId;
            // If the in-place update fails, the old id is deleted and the new text is added as a
            // new record, so the record can end up with a different id.
            if (!isvalid(RecordStore.setRecord(iRsTrx, iRecordId, sRecord)))
            {
                RecordStore.deleteRecord(iRsTrx,iRecordIdAux);
                RecordStore.addRecord(iRsTrx, sRecord);
            }
            // WALastTrx holds the padded receipt number and WARefund "1" marks a cancellation, and
            // both are then copied into the Temp names.
            WMLBrowser.setEnv("WALastTrx", vNumReciboCanc);
            WMLBrowser.setEnv("WARefund", "1");
            setEnvTemp("Temp", "");
            WMLBrowser.setVar("vUpdateComercio", "1");

            // A sale stored with vGoOffline "1" and vGoOfflineStatus "0" also has a pending record
            // in rsEmvP, which is marked as cancelled after this store is closed.
            if (com.renmevik.wmlsjava.WMLBrowser.getVarFromStr(sRecord, "vGoOffline").compareTo("1") == 0 && com.renmevik.wmlsjava.WMLBrowser.getVarFromStr(sRecord, "vGoOfflineStatus").compareTo("0") == 0)
                offline = true;

            break;
        }
        iRecordId = RecordStore.getNextRecordId(iRsTrx,iRecordId);
    }
    RecordStore.closeStore(iRsTrx);
    // Defragmentation runs whether or not a record matched.
    RecordStore.defragStore(dbTrx);

    // Transacao offline: anula tambem o registro em rsEmvP
    if (offline)
        commitRefundOffline();
}

// Anula no rsEmvP a transacao offline cancelada
static void commitRefundOffline()
{
    // Uses the same padded receipt-and-merchant match as commitRefund, but in rsEmvP, and does not
    // check the result of setRecord.
    String vNumReciboCanc = com.renmevik.wmlsjava.String.padLeft(WMLBrowser.getVar("vNumReciboCanc"), "0", 4);
    String vComercio = WMLBrowser.getVar("WAComercio");

    int iRsTrx = RecordStore.openStore("rsEmvP", false);
    if (!isvalid(iRsTrx))
            showMsgDb(35, "TRX", 15);
    int iRecordId = RecordStore.getNextRecordId(iRsTrx,0);
    while (isvalid(iRecordId) && iRecordId > 0)
    {
        String sRecord = RecordStore.getRecord(iRsTrx, iRecordId);
        String sNumReciboCanc = WMLBrowser.getVarFromStr(sRecord, "WAReferenciaSend");
        String sComercio = WMLBrowser.getVarFromStr(sRecord, "WAComercio");
        if (sNumReciboCanc.compareTo(vNumReciboCanc) ==0 && sComercio.compareTo(vComercio) == 0)
        {
            sRecord = com.renmevik.wmlsjava.String.replace(sRecord, "vStatusTrx=0", "vStatusTrx=1");
            RecordStore.setRecord(iRsTrx, iRecordId, sRecord);
            break;
        }

        iRecordId = RecordStore.getNextRecordId(iRsTrx,iRecordId);
    }
    RecordStore.closeStore(iRsTrx);

    // The text is chosen by ISANDROID so that it fits the screen, and status 8 only waits the PTMR
    // delay before returning.
    String sMsg = (WMLBrowser.getVar("ISANDROID").compareTo("1") == 0)?"OPERACION OFFLINE\nANULADA":"OPER. OFFLINE\nANULADA";
    showMsg(sMsg, 8);
}

// Metodo auxiliar para copiar variaveis de ambiente temporariamente
static void setEnvTemp(String sTemp, String sOri) {
    // Copies three env values between the plain names and the suffixed ones; setEnvTemp("Temp",
    // "") sets WALastTrxTemp from WALastTrx, and setEnvTemp("", "Temp") copies it back.
    WMLBrowser.setEnv("IDComercio"  +sTemp, WMLBrowser.getVar("IDComercio" +sOri));
    WMLBrowser.setEnv("WALastTrx"   +sTemp, WMLBrowser.getVar("WALastTrx"  +sOri));
    WMLBrowser.setEnv("WARefund"    +sTemp, WMLBrowser.getVar("WARefund"   +sOri));
}

    /**
     * Only chip cards ("C") are processed. finishChip sets vFinishChipStatus as an integer, and it
     * is read back here as the string "1", which means a negative confirmation must be queued and
     * the pending reversal dropped.
     */
    static void saveEmvP() {
        if (WMLBrowser.getVar("vCardType").compareTo("C") == 0)
        {
            Console.printLn("===saveEmvP step 1 ===\n\n");
            finishChip();
            Console.printLn("===saveEmvP step 2 ===\n\n");
            if (WMLBrowser.getVar("vFinishChipStatus").compareTo("1") == 0)
            {
                Console.printLn("===saveEmvP step 3 ===\n\n");
                Console.printLn("Salvando mensagem de confirmacao negativa EMV");
                /* Salva a confirmacao negativa do chip e limpa a reversa */
                saveEmvPN("0400", "120000");
                Console.printLn("CLEAR REVERSAL");
                clearReversal();
            } // end finishChipStatus
            Console.printLn("EMV SALVO");
        } // end if cardtype
    }

    /* Salva mensagem de confirmacao negativa do EMV */
    static void saveEmvPN(String transCode, String procCode)
    {
        // Builds and stores a negative confirmation in rsEmvP without disturbing the ISO fields of
        // the current transaction: each field it overwrites is first copied to a matching tmp
        // variable and restored after the record is written.
        int rsRev, idRev;
        String sendFields;

        /* salva os valores originais dos campos */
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

        // transCode and procCode become the message type and processing code of the stored
        // message.
        WMLBrowser.setVar("f0", transCode);
        WMLBrowser.setVar("f3", procCode);

        double v = com.renmevik.wmlsjava.Float.toFloat(WMLBrowser.getVar("vAmount"));
        com.renmevik.wmlsjava.String.replace(com.renmevik.wmlsjava.String.toString(v), ".", "");

        // Odd-length PANs are padded with F inside cryptPAN, and the field is marked with a
        // leading "#". For a 15-digit PAN, f2 is "#" plus the 16-nibble ciphertext and vIsF2Even
        // is "0".
        String sPAN = cryptPAN(WMLBrowser.getVar("vCardNumber"));
        WMLBrowser.setVar("f2", (com.renmevik.wmlsjava.String.length(WMLBrowser.getVar("vCardNumber")) % 2 == 1)?"#" + sPAN:sPAN);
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
        // formatField55 returns an empty string for cards that are not chip cards, but saveEmvP
        // only calls this method for chip cards.
        WMLBrowser.setVar("f55", formatField55());
        WMLBrowser.setVar("f60", "$(WAVerSoftware)");
        String sF2Even = (com.renmevik.wmlsjava.String.length(WMLBrowser.getVar("vCardNumber")) % 2 == 1)?"0":"1";
        WMLBrowser.setVar("vIsF2Even",sF2Even);

        /* salva a mensagem de confirmacao negativa */
        rsRev = RecordStore.openStore("rsEmvP", true); /* (true) cria BD */
        // The stored record also carries WAReferenciaSend and WAComercio, which
        // commitRefundOffline uses to find it, and vIsF2Even.
        sendFields = "f0;f2;f3;f4;f11;f14;f22;f24;f25;f38;f41;f42;f48;f49;f55;f60;WAReferenciaSend;WAComercio" +
            ";vIsF2Even";
        idRev = RecordStore.addRecordFromVars(rsRev, sendFields);
        // Status 14 beeps, waits, then goes to idle without saving the message text.
        if (!isvalid(idRev))
        {
            RecordStore.closeStore(rsRev);
            showMsgDb(11, "", 14);
        }
        RecordStore.closeStore(rsRev);
        // The id of the stored message is kept in WAEMVP.
        WMLBrowser.setEnv("WAEMVP", idRev);

        // f48 is backed up and restored although it is not overwritten above.
        WMLBrowser.setVar("f0",  WMLBrowser.getVar("f0tmp"));
        WMLBrowser.setVar("f3",  WMLBrowser.getVar("f3tmp"));
        WMLBrowser.setVar("f4",  WMLBrowser.getVar("f4tmp"));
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

 // Funcao para saber o dia da semana
 static int getDay(String Data)
 {
    // Calcula o dia da semana a partir de AAAAMMDD (1 = segunda ... 7 = domingo)
	int Ano = Lang.parseInt(com.renmevik.wmlsjava.String.subString(Data,0,4));
	// Uses characters 0-3, 4-5 and 6-7 of an AAAAMMDD string; any time part after them is ignored.
	int Mes = Lang.parseInt(com.renmevik.wmlsjava.String.subString(Data,4,2));
	int Dia = Lang.parseInt(com.renmevik.wmlsjava.String.subString(Data,6,2));
	int a,y,m,d;
	// January and February give a = 1, so they count as months 11 and 12 of the previous year; for
	// month 1, y is the year minus 1 and m is 11.
	a = (14-Mes)/12;
	y = Ano - a;
	m = Mes + (12*a) - 2;
	d = (Dia + y + (y/4) - (y/100) + (y/400) + ((31*m)/12))%7;
	// A remainder of 0 is mapped to 7, so the result is always in 1..7.
	if(d==0)
		d = 7;
	return d;
 }

 // Limpa variaveis e registros relativos a uma reversa
 public static void clearReversal()
 {
    // Apaga rs temporario (usado entre a reversa e o commit com sucesso)
    if (!isvalid(RecordStore.deleteStore("rsRev")))
        showMsgDb(11, "", 14);
    // Besides the reversal id, the VWALURL4 value is cleared and VWENAL4 is set to "0".
    WMLBrowser.setEnv("WAReversalID", "");
    WMLBrowser.setEnv("VWALURL4", "");
    WMLBrowser.setEnv("VWENAL4", "0");
 }

 // Criptografa o PAN
 static String cryptPAN(String pan)
 {
    // Spaces are removed and an odd length gets a trailing F, because encryptBufferMK_CFB returns
    // -1 for an odd number of hex digits; "12345" becomes "12345F".
    pan = com.renmevik.wmlsjava.String.replace(pan, " ", "");
    if (com.renmevik.wmlsjava.String.length(pan)%2 != 0)
        pan = pan + "F";     //preenche a string com F
    return cryptField(pan);
 }

 static String cryptField35(String field35)
 {
    // The "=" separator becomes "D" before padding, so "123=45" turns into "123D45", which is even
    // and is not padded.
    String value = com.renmevik.wmlsjava.String.replace(field35, "=", "D");
    if (com.renmevik.wmlsjava.String.length(value)%2 != 0)
        value = value + "F";     //preenche a string com F
    return cryptField(value);
 }

 static String cryptField61(String field61)
 {
     return cryptField(field61);
 }

 /**
  * Encrypts pData with the working key in WALlaveTrabajoPAN and the slot in PKEYSLOT. The result
  * is read from fieldCrypt, and any nonzero status returns an empty string, so a partial result is
  * never used.
  */
 static String cryptField(String pData)
 {
    String vKey = WMLBrowser.getVar("WALlaveTrabajoPAN");
    String keySlot = WMLBrowser.getVar("PKEYSLOT");
    String shift = "0000000000000000";
    int result = encryptBufferMK_CFB("fieldCrypt", keySlot, vKey, pData, shift);
    String fieldC = WMLBrowser.getVar("fieldCrypt");
    Console.printLn("fieldCrypt ="+fieldC);
    Console.printLn("result ="+com.renmevik.wmlsjava.String.toString(result));
    if (result != 0)
        return "";
    return fieldC;
 }

 // Metodo para criptografar em MKxCFB
 public static int encryptBufferMK_CFB(String strName, String strKeyIndex,
	 String strWorkingKey, String strMessage, String iv)
 {
        // CFB-8: each plaintext byte is XORed with the first byte of the PINPad encryption of a
        // 16-hex-digit shift register, and each ciphertext byte is then shifted into the register.
        // nBlocks counts bytes, so an input of 8 hex digits makes 4 encryptBuffer calls.
        String currentKey = strWorkingKey;
	String shiftRegister;
	String cryptByte;
	String plaintext;
	String cipherText;
	String cryptData;
	String cryptDataBlock;
	int nBlocks;

	int len = com.renmevik.wmlsjava.String.length(strMessage);
	int ret = 0;

	// Is input an even number of nibbles?
	if (len % 2 != 0)
        {
            return -1;
	}
	plaintext = strMessage;
        // The PINPad is opened only when getInfo reports PP_OK and the first four characters of
        // PPAppVer are not "14.5".
        if (com.renmevik.wmlsjava.PINPad.PP_OK == PINPad.getInfo("00") && com.renmevik.wmlsjava.String.subString(WMLBrowser.getVar("PPAppVer"), 0 , 4).compareTo("14.5") != 0)
            PINPad.open();
			
	// Initialize variables
	nBlocks = len / 2;
	Console.printLn("keyIndex: " + strKeyIndex);
	Console.printLn("iv: " + iv);
	shiftRegister = iv;
	Console.printLn("========== Segment #1 ==========");
	// Encrypt with the working key
        Console.printLn("Input Block: " + shiftRegister);

        // A failure on the first byte returns at once, before strName is set.
        ret = PINPad.encryptBuffer("vCrypt", strKeyIndex, strWorkingKey, shiftRegister);
        if (ret != 0)
            return ret;
        
        cryptDataBlock = WMLBrowser.getVar("vCrypt");

	// Extract most significant byte of cryptDataBlock
	cryptByte = com.renmevik.wmlsjava.String.subString(cryptDataBlock, 0, 2);

	// XOR the clear text with the byte
	cipherText = Crypto.xor(com.renmevik.wmlsjava.String.subString(plaintext, 0, 2), cryptByte);
	Console.printLn("Ciphertext ="+ cipherText);
	cryptData = cipherText;
	// Perform subsequent blocks of CFB8
	for (int i=1; i<nBlocks; i++)
	{
		Console.printLn("========== Segment #" + com.renmevik.wmlsjava.String.toString(i+1) + " ==========");

		// Shift in the ciphertext
		shiftRegister = shiftRegister + cipherText;

		// Shift the 64 bits, trimming off the extra characters
		shiftRegister = com.renmevik.wmlsjava.String.subString(shiftRegister, 2, com.renmevik.wmlsjava.String.length(shiftRegister)-2);

		// Encrypt with the working key
		Console.printLn("Input Block: " + shiftRegister);
                ret = PINPad.encryptBuffer("vCrypt", strKeyIndex, currentKey, shiftRegister);
                Console.printLn("ret=" + com.renmevik.wmlsjava.String.toString(ret));
		// A failure on a later byte stops the loop; the partial ciphertext is still stored in
		// strName and the nonzero status is returned.
		if (ret != 0)
                    break;
                cryptDataBlock = WMLBrowser.getVar("vCrypt");
                // Extract most significant byte of cryptDataBlock
		cryptByte = com.renmevik.wmlsjava.String.subString(cryptDataBlock, 0, 2);
		// XOR the clear text with the byte
		cipherText = Crypto.xor(com.renmevik.wmlsjava.String.subString(plaintext, i*2, 2), cryptByte);
		Console.printLn("Ciphertext =" + cipherText);
		cryptData = cryptData + cipherText;
		currentKey = strWorkingKey;
	}

	// Return things
        Console.printLn("Final cryptData=" + cryptData);

        WMLBrowser.setVar(strName, cryptData);

	return ret;
 }

    // Finaliza o processamento do chip no PINPad
    public static void finishChip() {
        String sR39 = WMLBrowser.getVar("r39");
	// Host codes "00", "09" and "11" are all reported to the chip as "00"; any other r39 is passed
	// as it is. The input starts with "00" and then this two-character code.
	String respCode = (sR39.compareTo("00") == 0 ||	sR39.compareTo("09") == 0	|| sR39.compareTo("11") == 0) ? "00" : WMLBrowser.getVar("r39");
	String input = "00" + respCode;
        String dadosTlv = "";

        // The host's r55 data is prefixed with its byte length in three decimal digits, so 20 hex
        // digits give "010" followed by r55. It is replaced by "000" when r55 is empty or the card
        // is "C" with entry mode "071".
        if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("r55")) && !(WMLBrowser.getVar("vCardType").compareTo("C") == 0 && WMLBrowser.getVar("vPOSEntryMode").compareTo("071") == 0))
        {
            int len = com.renmevik.wmlsjava.String.length(WMLBrowser.getVar("r55"))/2;
            dadosTlv= com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(len),"0",3) + WMLBrowser.getVar("r55");
        }
        else
            dadosTlv = "000";

        String flags 	= WMLBrowser.getVar("PPFlags");
        // The first PPFlags digit is the decision flag and the second the signature flag; when
        // both are 1 the PINPad finish step is skipped and the status is 0.
        int decisao 	= Lang.parseInt(com.renmevik.wmlsjava.String.subString(flags,0,1));
        int firma 	= Lang.parseInt(com.renmevik.wmlsjava.String.subString(flags,1,1));

        if (decisao == 1 && firma == 1)
            WMLBrowser.setVar("vFinishChipStatus",0);
        else {
            // Unless WAIPVER is "13", vTotalPIN without commas, left-padded with zeros to 12
            // digits, is appended to the input.
            String sFNC_AMNT = (WMLBrowser.getVar("WAIPVER").compareTo("13") != 0)?com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.replace(WMLBrowser.getVar("vTotalPIN"), ",", ""), "0", 12):"";
            com.renmevik.wmlsjava.PINPad.finishChip(input+dadosTlv+sFNC_AMNT,WMLBrowser.getVar("vTags"));

            String result = WMLBrowser.getVar("PPResult");

            Console.printLn("input - " + input+dadosTlv);
            Console.printLn("PPResult - "+result);

            // An empty PPResult shows the card error with status 10 (beep and wait), then sends a
            // reversal that returns to PUIDLE.
            if (result.compareTo("") == 0)
            {
                    showMsg("ERROR EN LA\nTARJETA", 10);
                    WMLBrowser.setVar("vURLAfterSendReversal",WMLBrowser.getVar("PUIDLE"));
                    WMLBrowser.go("$(P)sendReversal.wsc#send");
                    Lang.abort("");
            }

           // Results "0" and "2" give status 0, "1" gives 1, and "3" stores an advice and gives 1;
           // any other value leaves vFinishChipStatus unchanged.
           if (result.compareTo("0") == 0)
                WMLBrowser.setVar("vFinishChipStatus",0);
           else if (result.compareTo("1") == 0)
                 WMLBrowser.setVar("vFinishChipStatus",1);
           else if (result.compareTo("2") == 0)
		WMLBrowser.setVar("vFinishChipStatus",0);
           else if (result.compareTo("3") == 0)  // confirmacao negativa
            {
                //salva mensagem de ADVICE
                saveAdvice();
                WMLBrowser.setVar("vFinishChipStatus",1);
            }
        }
    }

    // Formata o campo 55 do EMV
    public static String formatField55() {

        String f55 = "";

        if (WMLBrowser.getVar("vCardType").compareTo("C") == 0)
        {
            // Characters 7-14 of WASERLNO, left-padded to 8, are stored in 9F1E; this method does
            // not add 9F1E to f55.
            String sIFDSerialNumber = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.subString(WMLBrowser.getVar("WASERLNO"), 7, 8), "0", 8);
            WMLBrowser.setVar("9F1E",sIFDSerialNumber);

            // An empty 5F34 defaults to "00".
            if (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("5F34"))) // Numero de sequencia do PAN
                WMLBrowser.setVar("5F34", "00");

            if (WMLBrowser.getVar("ISANDROID").compareTo("1") != 0)
            {
                // On non-Android terminals, an empty 9F34 takes characters 6-11 of the PINPad
                // parameter answer, or "3F0000" when that answer is empty or "000". Android
                // terminals fall back to "3F0000" when 9F34 is empty or "000".
                PINPad.getParameter("029F34");
                if (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("9F34")))
                {
                    if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("PPGetParameterData")) && WMLBrowser.getVar("PPGetParameterData").compareTo("000") != 0)
                        WMLBrowser.setVar("9F34",com.renmevik.wmlsjava.String.subString(WMLBrowser.getVar("PPGetParameterData"), 6, 6));
                    else
                        WMLBrowser.setVar("9F34","3F0000");
                }
            }
            else {
                if (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("9F34")) || WMLBrowser.getVar("9F34").compareTo("000") == 0)
                    WMLBrowser.setVar("9F34","3F0000");
            }
            // f55 is the 9F34 TLV followed by the PPTags text as it stands.
            f55 = tlv("9F34") + WMLBrowser.getVar("PPTags");

        }

        return f55;
    }

    static String tlv(String psVar) {
        // Builds tag + one-byte length + value, keeping only the last two hex digits of the byte
        // length; a 3-byte value such as "3F0000" gets length 03.
        String sTamHexa = ISO.intToHex(com.renmevik.wmlsjava.String.length(WMLBrowser.getVar(psVar))/2,true);
        return psVar + com.renmevik.wmlsjava.String.subString(sTamHexa, com.renmevik.wmlsjava.String.length(sTamHexa) -2 , 2048) + WMLBrowser.getVar(psVar);
    }

    // Salva uma Advice
    static void saveAdvice() {
        // Fills the ISO fields of an advice message and appends them to rsadvice, together with
        // the two field lists. A failed open or add is skipped with no message, and the
        // overwritten f fields are not restored.
        String sPAN;

        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] ADVICE=[save start]");

	/* setando todos os campos */
	WMLBrowser.setVar("vSendFields", "f0;f2;f3;f4;f11;f14;f22;f24;f25;f41;f42;f49;f55;f60;f62");
	WMLBrowser.setVar("vMandatoryFields", "f0;f3;f4;f11;f12;f13;f24;f37;f39;f41;f42;f49");
	WMLBrowser.setVar("f0", "0120");

        sPAN = cryptPAN(WMLBrowser.getVar("vCardNumber"));
        WMLBrowser.setVar("f2", (com.renmevik.wmlsjava.String.length(WMLBrowser.getVar("vCardNumber")) % 2 == 1)?"#" + sPAN:sPAN);

	WMLBrowser.setVar("f3", "140000");
	WMLBrowser.setVar("f4", getImporte());
	// getNextVar advances WASystemTraceNumber only as a browser variable, not as an env value.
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

	// Both subfields are appended to the current f62 because clearField is false.
	formatSubField("62", "23", WMLBrowser.getVar("WASERLNO"), false); /* Serie do POS */
	formatSubField("62", "26", WMLBrowser.getVar("PPVERSION"), false); /* Versao do PINPad */

	int iRS = RecordStore.openStore("rsadvice", true);
	if (isvalid(iRS))
        {
		RecordStore.addRecordFromVars(iRS, WMLBrowser.getVar("vSendFields") + ";" + "vSendFields;vMandatoryFields");
		RecordStore.closeStore(iRS);
	}
        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] ADVICE=[save finish]");
    }

    /* Retorna o importe final */
    static String getImporte() {
        // Sums the sale, cash and tip amounts, formats the total with two decimals, drops the
        // point and pads to 12: 10.50 + 0 + 1.25 gives "11.75", then "000000001175".
        double fAmount = com.renmevik.wmlsjava.Float.toFloat(WMLBrowser.getVar("vAmount")) + com.renmevik.wmlsjava.Float.toFloat(WMLBrowser.getVar("vAmountCash")) + com.renmevik.wmlsjava.Float.toFloat(WMLBrowser.getVar("vTipAmount"));
        return com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.replace(com.renmevik.wmlsjava.String.format("%.2f",fAmount), ".", ""),"0",12);
    }

    // Metodo auxiliar que incrementa um registro de indice dado
    public static String getNextVar(String nome)
    {
        // The counter wraps from 999999 to 1 and is padded to six digits, so "000041" becomes
        // "000042".
        int value = Lang.parseInt(WMLBrowser.getVar(nome));
        value = (value == 999999)?1:value + 1;
        String retString =  com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(value), "0", 6);
        WMLBrowser.setVar(nome,retString);
        return retString;
    }

    /**
     * Encodes one subfield as a 4-digit decimal byte count, the two-digit subfield number and the
     * value, with the number and value in hex. It then appends the result to f<fieldNum>, or
     * replaces it when clearField is true.
     */
    static String formatSubField(String fieldNum, String pSubfieldNum, String pSubFieldValue, boolean clearField)
    {
        String fieldReturn;
        int fNum = Lang.parseInt(pSubfieldNum);

        // Listed subfields are right-padded with spaces to a fixed width; any other number is used
        // as it stands.
        if (fNum == 1)
        {
            fieldReturn = com.renmevik.wmlsjava.String.padRight(pSubFieldValue, " ", 32);
        }
        else if (fNum == 3)
        {
            fieldReturn = com.renmevik.wmlsjava.String.padRight(pSubFieldValue, " ", 34);
        }
        else if (fNum == 5)
        {
            fieldReturn = com.renmevik.wmlsjava.String.padRight(pSubFieldValue, " ", 15);
        }
        else if (fNum == 6)
        {
            fieldReturn = com.renmevik.wmlsjava.String.padRight(pSubFieldValue, " ", 32);
        }
        else if (fNum == 7)
        {
            fieldReturn = com.renmevik.wmlsjava.String.padRight(pSubFieldValue, " ", 11);
        }
        else if (fNum == 9)
        {
            fieldReturn = com.renmevik.wmlsjava.String.padRight(pSubFieldValue, " ", 45);
        }
        else if (fNum == 20)
        {
            fieldReturn = com.renmevik.wmlsjava.String.padRight(pSubFieldValue, " ", 7);
        }
        else if (fNum == 22)
        {
            fieldReturn = com.renmevik.wmlsjava.String.padRight(pSubFieldValue, " ", 4);
        }
        else if (fNum == 23)/* numero de serie do terminal (24 bytes) */
        {
            // An empty argument fills WASERLNO from getSerie; the value used is always WASERLNO,
            // not pSubFieldValue.
            if (com.renmevik.wmlsjava.String.isEmpty(pSubFieldValue))
                WMLBrowser.setEnv("WASERLNO", getSerie());
            fieldReturn = com.renmevik.wmlsjava.String.padRight(WMLBrowser.getVar("WASERLNO"), " ", 24);
        }
        else if (fNum == 25)
        {
            fieldReturn = com.renmevik.wmlsjava.String.padRight(pSubFieldValue, " ", 1);
        }
        else if (fNum == 26) /* versao */
        {
            // The version subfield is MM, CCCC and then the given value, with no padding.
            fieldReturn = WMLBrowser.getVar("MM") + WMLBrowser.getVar("CCCC") + pSubFieldValue;
        }
        else
            fieldReturn = pSubFieldValue;

        fieldReturn = ISO.charToHex(fieldReturn);

        /* prefixa o numero do subcampo e o tamanho */
        fieldReturn = ISO.charToHex(com.renmevik.wmlsjava.String.padLeft(pSubfieldNum, "0", 2)) + fieldReturn;
        // The length counts bytes of the hex text: a 1-character value gives 2 hex digits, plus 4
        // for the number, so the prefix is "0003".
        fieldReturn = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.length(fieldReturn)/2, "0", 4) + fieldReturn;

        if (!clearField)
            fieldReturn = WMLBrowser.getVar("f"+ fieldNum) + fieldReturn;

        WMLBrowser.setVar("f"+fieldNum, fieldReturn);
        return fieldReturn;
    }

    // Mostra uma mensagem na tela, e faz algumas alterações de acordo com o status
    static void showMsg(String psMsg, int piStatus) {

        // piStatus bits: 16 left-aligns, 1 saves vLastMsg, 2 beeps, 8 waits for PTMR, and 4 goes
        // to the idle page and calls Lang.abort.
        Dialogs.setAlignment("center");

        if (bit(16, piStatus))
            Dialogs.setAlignment("left");

        if (bit(1, piStatus))
            WMLBrowser.setVar("vLastMsg", psMsg);

        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] SHOW MSG=[" + psMsg + "]");

        // On Android with vError "1", the message goes to the rejection page and vError is reset;
        // none of the later bits are handled.
        if (WMLBrowser.getVar("ISANDROID").compareTo("1") == 0 && WMLBrowser.getVar("vError").compareTo("1") == 0)
        {
            WMLBrowser.setVar("vMensajeError", psMsg);
            WMLBrowser.setVar("vError", "0");
            WMLBrowser.go("$(P)Tx.wml#reprobada");
            Lang.abort("");
        } else if (Lang.parseInt(WMLBrowser.getVar("vCierreObserver")) < 1)
            Dialogs.show("\n" + psMsg);

        if (bit(2, piStatus))
            WMLBrowser.beep("long", 1);

        if (bit(8, piStatus))
            wait(0, 0);

        if (bit(4, piStatus))
        {
                WMLBrowser.go("$(PUIDLE)");
            Lang.abort("");
        }
    }

    // Mostra uma mensagem de erro do banco de dados
    static void showMsgDb(int piMsgId, String psReplace, int piStatus) {
        showMsg(getMsg(piMsgId, psReplace),piStatus);
    }

    // Pega a mensagem a ser mostrada da base de dados
    static String getMsg(int piMsgId, String psReplace)
    {
        // A negative id returns psReplace as the message itself. Otherwise id 35 is looked up in
        // view "0" with key "35" of the func store, and the message is the third field of that
        // record.
        if (piMsgId < 0)
            return psReplace;

        String sView =  com.renmevik.wmlsjava.String.toString(piMsgId / 100);

        String sMsg = com.renmevik.wmlsjava.String.elementAt(findFuncRecord(sView, "", piMsgId % 100, 2), 2 ,";");
        // "XX" is replaced before the empty check, so a missing record still gives "PROCESANDO..".
        if (psReplace.compareTo("") != 0)
                sMsg = com.renmevik.wmlsjava.String.replace(sMsg, "XX", psReplace);
        if (sMsg.compareTo("") == 0)
            sMsg = "PROCESANDO..";

        // A literal backslash-n in the stored text becomes a real line break.
        return com.renmevik.wmlsjava.String.replace(sMsg,"\\n","\n");
    }

    // Encontra um registro em uma base de dados
    static String findRecord(String psDbName, String psView, String psKey, int piKeyPos, boolean pbOrdered)
    {
        // Returns "" when the store does not open, the view setup returns 0 or less, or the key is
        // not found.
        int iRs = RecordStore.openStore(psDbName,false);
        String sRec = "";
        if (isvalid(iRs))
        {
            if (RecordStore.setView(iRs, psView, 0, ";") > 0)
            {
                int iId = RecordStore.findRecord(iRs, psKey, piKeyPos, ";", pbOrdered);
                if (isvalid(iId))
                    sRec = RecordStore.getRecord(iRs, iId);
            }
            RecordStore.closeStore(iRs);
        }
        return sRec;
    }

    // Acha um registro relativo a funcao
    static String findFuncRecord( String psView, String psKeyPrefix, int piKey, int piViewSize)
    {
        // The key is zero-padded to piViewSize digits after the prefix, so key 5 with size 2
        // searches for "05" in field 1.
        return findRecord("func", psView, psKeyPrefix + com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(piKey), "0", piViewSize), 1, true);
    }

    /**
     * Busca o erro de cada host de acordo com os códigos de erro
     * @param psErrorCode - String com o codigo de erro
     * @param piStatus - bits de status
     */
    public static void showMsgHost(String psErrorCode, int piStatus)
    {
        showMsg(getHostErrorMsg(psErrorCode), piStatus);
    }

    /**
     * Pega o erro da BD 'H' de acordo com o codigo passado
     * @param psErrorCode - String. Codigo do erro
     * @return - String com a msg a ser exibida
     */
    public static String getHostErrorMsg(String psErrorCode)
    {
        // The code is parsed and padded to two digits, so "5" looks for "05" in view "H". Unlike
        // getMsg, an empty result is returned as it is.
        return  com.renmevik.wmlsjava.String.elementAt(findFuncRecord("H","", Lang.parseInt(psErrorCode),2), 2 ,";");
    }

    // Metodo para aguardar
    static void wait(int piBeginTicks, int piDelay)
    {
        // Busy-waits until the tick counter passes the start plus 50 times the delay; a delay of 2
        // waits 100 ticks, and a delay of 0 or less uses PTMR.
        int lastTimer = (piBeginTicks > 0? piBeginTicks:com.renmevik.wmlsjava.System.currentTicks()) + 50 * ((piDelay <= 0 ) ? Lang.parseInt(WMLBrowser.getVar("PTMR")):piDelay);
        while (lastTimer > com.renmevik.wmlsjava.System.currentTicks());
    }

    // Bit a bit
    static boolean bit(int piBit, int piValor)
    {
        // True only when every bit of piBit is set: bit(4, 15) is true and bit(16, 15) is false.
        return ((piValor & piBit) == piBit);
    }

    static String getBit(int piBit, int piValor)
    {
        return (bit(piBit, piValor))?"1":"0";
    }

// Metodo que incrementa um indice
public static String getNext(String nome, int vPadLeft)
{
	int    value  = 0;
	String retString;
        // The maximum is vPadLeft nines: with 3 digits, "999" wraps to "001", while "041" becomes
        // "042". The value is persisted with setEnv.
        String maxValue = com.renmevik.wmlsjava.String.padLeft("", "9", vPadLeft);

	value = Lang.parseInt(WMLBrowser.getVar(nome));
	value = (value == Lang.parseInt(maxValue))?1:value + 1;
	retString = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(value), "0", vPadLeft);
	WMLBrowser.setEnv(nome, retString);
	WMLBrowser.setVar("vUpdateComercio", "1");

	return retString;
}

// Metodo que normaliza o numero do Ticket (minimo 1)
public static String getTicket()
{
	int    value  = 0;
	String retString;

	value = Lang.parseInt(WMLBrowser.getVar("WAReferencia"));
	// Values below 1 become 1, and the result is padded to four digits, so "0" becomes "0001".
	value = (value < 1)?1:value;
	retString = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(value), "0", 4);
	WMLBrowser.setEnv("WAReferencia", retString);

	return retString;
}

// Metodo que formata o lote com 3 digitos
public static String getLote()
{
	String retString;

	// Reformats WALote to three digits, so "7" becomes "007", and writes it back.
	retString = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(Lang.parseInt(WMLBrowser.getVar("WALote"))), "0", 3);
	WMLBrowser.setEnv("WALote", retString);

	return retString;
}

// Retorna os ultimos 8 digitos numericos do numero de serie
public static String getSerie() {
	String serial = WMLBrowser.getVar("SERLNO");
        int len     = com.renmevik.wmlsjava.String.length(serial);
	String ret = "";

	// Keeps only the digit characters of SERLNO and returns their last eight when there are at
	// least eight.
	for (int i = 0; i < len; i++) {
		if (com.renmevik.wmlsjava.String.isNumeric(com.renmevik.wmlsjava.String.charAt(serial, i)))
			ret = ret + com.renmevik.wmlsjava.String.charAt(serial, i);
	}
	serial = ret;
	return com.renmevik.wmlsjava.String.subString(serial, com.renmevik.wmlsjava.String.length(serial) - 8, 8);
}

    public static void continuaProcessISO()
    {
        // r39 is read before saveEmvP, which runs for every response code so that the chip session
        // is closed.
        String sR39 = WMLBrowser.getVar("r39");
	saveEmvP();

        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] posserv3 vTipoServ=[" + WMLBrowser.getVar("vTipoServ") + "]");
        // commita a transacao ou nao ?
            if (sR39.compareTo("00") == 0 || sR39.compareTo("09") == 0 || sR39.compareTo("11") == 0)
            {
                // primeiro salvar as variaveis com os dados originais
                if (WMLBrowser.getVar("vTipoServ").compareTo("T") == 0)
                {
                    // For service "T" the snapshot is taken with vStatusTrx "0" while WASTATUSTRX
                    // is "2", then WASTATUSTRX is set to "3" so commit will handle it.
                    WMLBrowser.setEnv("WASTATUSTRX", "2");
                    WMLBrowser.setVar("vStatusTrx","0");
                    saveTrxTemp();
                    WMLBrowser.setEnv("WASTATUSTRX", "3");
                }
                else
                    saveTrxTemp();
                
                // For TCC, old sessions are cleared first, a matching cancellation is removed, and
                // the transaction is then stored in rsTrxTCC.
                if (WMLBrowser.getVar("vFlagCobrTCC").compareTo("1") == 0)     /* 1 - se e TCC*/
                {
                    checkCobrancaTcc();

                    ValCancTCC();
                    gravaTransacao("rsTrxTCC");
                }

            }

        // chamada que leva a logica de impressao de acordo com o status_trx
        goVoucher();
    }


/* Em um cancelamento TCC, remove do rsTrxTCC a sessao correspondente */
    static void ValCancTCC() {
        // Runs only for function "0503" with service "S"; it deletes the first rsTrxTCC record
        // whose r62s03 equals the current one once the last two characters of each are dropped.
        if (WMLBrowser.getVar("vFuncion").compareTo("0503") == 0 &&
            WMLBrowser.getVar("vTipoServ").compareTo("S") == 0) {
            int iRt = RecordStore.openStore("rsTrxTCC",false);
            if (!isvalid(iRt))
                return ;

            int iRet = RecordStore.findFirstRecord(iRt);      /* recupera o primeiro registro da rs */
            if (!isvalid(iRet) || iRet <= 0)
            {
                RecordStore.closeStore(iRt);
                return;
            }

            while (isvalid(iRet) && iRet > 0) {
                String sRet = RecordStore.getVarFromRecord(iRt, iRet, "r62s03"); /* getVarFromRec salvo no rs */

                /* coloco as duas strings sem o last byte */
                String sRetT = com.renmevik.wmlsjava.String.subString(sRet, 0, (com.renmevik.wmlsjava.String.length(sRet) - 2));
                String sR62s03 = WMLBrowser.getVar("r62s03");
                String sR62s03T = com.renmevik.wmlsjava.String.subString(sR62s03, 0, (com.renmevik.wmlsjava.String.length(sR62s03) - 2));

                if (sRetT.compareTo(sR62s03T) == 0) {
                    RecordStore.deleteRecord(iRt, iRet);
                    
                    break;
                }
                iRet = RecordStore.getNextRecordId(iRt,iRet);
            }
            RecordStore.closeStore(iRt);
            RecordStore.defragStore("rsTrxTCC");
        }
    }

    public static void goVoucher() {
        String sR39 = WMLBrowser.getVar("r39");

        // The line is hung up when PWRLS is "0".
        if (WMLBrowser.getVar("PWRLS").compareTo("0") == 0)
	   WMLBrowser.hangUp();

        if (sR39.compareTo("00") == 0 || sR39.compareTo("09") == 0	|| sR39.compareTo("11") == 0)
        {
            WMLBrowser.setVar("vTipoVoucher",WMLBrowser.getVar("vTipoServ"));

            Console.printLn(">>>vTimer" + WMLBrowser.getVar("vTimer"));
            // With vTimer "1" and service "T", the temporary snapshot is saved again with the same
            // status steps as in continuaProcessISO.
            if (WMLBrowser.getVar("vTimer").compareTo("1") == 0 && WMLBrowser.getVar("vTipoServ").compareTo("T") == 0)
            {
                WMLBrowser.setEnv("WASTATUSTRX", "2");
                WMLBrowser.setVar("vStatusTrx","0");
                saveTrxTemp();
                WMLBrowser.setEnv("WASTATUSTRX", "3");
            }
        }
        else if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("r63")))
        {
            // For a declined transaction, r63 is decoded from hex and shown with status 24
            // (left-aligned, then a wait); the voucher type is "S" in both declined cases.
            showMsg(ISO.hexToChar(WMLBrowser.getVar("r63")),24);
            WMLBrowser.setVar("vTipoVoucher","S");
        }
        else
            WMLBrowser.setVar("vTipoVoucher","S");
        
        WMLBrowser.go("$(P)repserv.wsc#print");
        Lang.abort("");
    }

    // Imprime a copia do cliente
    public static void goVoucherClient()
    {
        WMLBrowser.go("$(P)repserv.wsc#printCopiaCliente");
        Lang.abort("");
    }

    public static void goAfterVoucherClient()
    {
        WMLBrowser.go("$(PUIDLE)");
        Lang.abort("");
    }


    // Converte uma data AAMMDD em numero de dias
    private static int diasDesde(String sData)
    {
        // Turns an AAMMDD string into a day count in which only differences matter. March counts
        // as month 0, so February 29 falls at the end of the counted year; for month 2, a is 1 and
        // m is 11.
        int y = 2000 + Lang.parseInt(com.renmevik.wmlsjava.String.subString(sData, 0, 2));
        int m = Lang.parseInt(com.renmevik.wmlsjava.String.subString(sData, 2, 2));
        int d = Lang.parseInt(com.renmevik.wmlsjava.String.subString(sData, 4, 2));
        int a = (14 - m) / 12;
        y = y - a;
        m = m + (12 * a) - 3;
        return d + ((153 * m) + 2) / 5 + (365 * y) + (y / 4) - (y / 100) + (y / 400);
    }

    /**
     * Reads the current date-time, uses its first eight characters for getDay, then keeps
     * characters 2-7 (AAMMDD) to compare with each record's r13.
     */
    static void checkCobrancaTcc() {
        // Apaga as sessoes do mesmo dia da semana ja vencidas; se houver historico com mais de 7 dias apaga o lote TCC
        String sDataAtual =  com.renmevik.wmlsjava.String.subString(com.renmevik.wmlsjava.System.datetime(), 0 , 14);
        String sDiaAtual =  com.renmevik.wmlsjava.String.toString(getDay(sDataAtual));  // Para comparar a data do Trx com a atual

        sDataAtual = com.renmevik.wmlsjava.String.subString(sDataAtual, 2 , 6);

        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] sDataAtual : =[" + sDataAtual+"]");

        // se tiver vai ate os regs para comparar o dia da semana
        int iRsTrx = RecordStore.openStore("rsTrxTCC",false);      // Abrir BD de transacoes TCC
        boolean apagaLoteTcc = false;

        // Only records whose r62s03 starts with the same day number as today are checked. If the
        // current date is more than 7 days after the record date, the whole store is deleted after
        // the loop; otherwise that record is deleted and the scan continues.
        int iRecId = RecordStore.getNextRecordId(iRsTrx,0);
        while (isvalid(iRecId) && iRecId > 0) {
            String sRecord = RecordStore.getRecord(iRsTrx, iRecId);
            String sDiaTrx = com.renmevik.wmlsjava.String.subString(WMLBrowser.getVarFromStr(sRecord, "r62s03"), 0 , 2);

            Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] sDiaTrx   : =[" + sDiaTrx+"]");
            Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] sDiaAtual : =[" + sDiaAtual+"]");

            // Transacao do mesmo dia da semana
            if (Lang.parseInt(sDiaTrx) == Lang.parseInt(sDiaAtual))
            {
                String sDataTrx = WMLBrowser.getVarFromStr(sRecord, "r13");
                Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] sDataTrx : =[" + sDataTrx+"]");
                Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] compare : =[" + com.renmevik.wmlsjava.String.toString(com.renmevik.wmlsjava.String.compare(sDataTrx, sDataAtual))+"]");
                //if the current date is greater than the date of the transaction
                if (com.renmevik.wmlsjava.String.compare(sDataAtual, sDataTrx) == 1)
                {
                    Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] sDataAtual maior que sDataTrx=[]");

                    if ((diasDesde(sDataAtual) - diasDesde(sDataTrx)) > 7 )
                    {
                        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] Historial con mas de 7 dias=[]");
                        apagaLoteTcc = true;
                        break;
                    }
                    else
                    {
                        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] Borra la session=[]");
                        //Apagar o registro...
                        RecordStore.deleteRecord(iRsTrx,iRecId);
                    }

                }
            }
            iRecId = RecordStore.getNextRecordId(iRsTrx,iRecId);
        }
        RecordStore.closeStore(iRsTrx);
        RecordStore.defragStore("rsTrxTCC");

        // The store is deleted only after it has been closed and defragmented.
        if (apagaLoteTcc)
        {
            Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] Borra el lote TCC=[]");
            RecordStore.deleteStore("rsTrxTCC");        // Deletar BD.
        }
    }
}
