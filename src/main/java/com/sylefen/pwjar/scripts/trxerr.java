/*
 * Turns error results left in browser variables into a message, a next page and counter updates:
 * erro handles transaction and connection errors, errgc handles card-read results. Both look up
 * text and behaviour in the record store func through findRecord, findFuncRecord and getMsg, then
 * show text with showMsg, whose bit flags decide storing in vLastMsg, beeping, waiting and leaving
 * for the idle page. State is shared only through WMLBrowser variables and environment entries,
 * which these methods read, clear and set before navigating. Every path of erro and errgc ends
 * with WMLBrowser.go followed by Lang.abort, so nothing after that runs.
 */
package com.sylefen.pwjar.scripts;

import com.renmevik.wmlsjava.Console;
import com.renmevik.wmlsjava.Dialogs;
import com.renmevik.wmlsjava.ISO;
import com.renmevik.wmlsjava.Lang;
import com.renmevik.wmlsjava.RecordStore;
import com.renmevik.wmlsjava.WMLBrowser;
import com.renmevik.wmlsjava.Wmls2Java;

/**
 * Static helpers only; isvalid, used by findRecord on store and record handles, comes from the
 * Wmls2Java base class.
 */
public class trxerr extends Wmls2Java 
{

	
	
/**
 * Gives 21 columns when pbDoubleAnchor is set, else 42: longer input is cut, shorter input is
 * centred. Example: "ABC" in 42 columns gets (42-3)/2 = 19 leading spaces, then padRight fills to
 * 42, so an odd spare column ends up on the right.
 */
static String formatCenter(String psField, boolean pbDoubleAnchor) {
    String psFieldReent = psField;
    String sReturn = "";
    int iCols, iLen;

    //format field center aligned, truncated to the column count
    iCols = pbDoubleAnchor ? 21 : 42;
    iLen = com.renmevik.wmlsjava.String.length(psFieldReent);

    if (iLen > iCols) {
        sReturn = com.renmevik.wmlsjava.String.subString(psFieldReent, 0, iCols);
    } else {
        psFieldReent = com.renmevik.wmlsjava.String.padLeft("", " ", (iCols - iLen) / 2) + psFieldReent;
        sReturn = com.renmevik.wmlsjava.String.padRight(psFieldReent, " ", iCols);
    }

    return sReturn;
}

/**
 * piStatus is a bit mask read with bit(): 0x10 left-aligns instead of centring, 0x01 keeps the
 * text in vLastMsg, 0x02 beeps, 0x08 waits PTMR*50 ticks, 0x04 goes to the idle page and aborts.
 * For example 0x0B keeps, beeps and waits but returns to the caller.
 */
static void showMsg(String psMsg, int piStatus) {
    Dialogs.setAlignment("center");
    if (bit(0x10, piStatus))
        Dialogs.setAlignment("left");
    if (bit(0x01, piStatus)) {
        WMLBrowser.setVar("vLastMsg", psMsg);
    }

    Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] SHOW MSG=[" + psMsg + "]");
    // On Android with vError at 1 (erro sets it just before calling), the text goes to the
    // reprobada card instead of a dialog and vError is reset; the abort means the beep, wait and
    // idle flags never act on this path.
    if (WMLBrowser.getVar("ISANDROID").compareTo("1") == 0 && WMLBrowser.getVar("vError").compareTo("1") == 0) {
        WMLBrowser.setVar("vMensajeError", psMsg);
        WMLBrowser.setVar("vError", "0");
        WMLBrowser.go("$(P)Tx.wml#reprobada");
        Lang.abort("");
    }
    else {
        // The dialog is suppressed while vCierreObserver is 1 or more.
        if (Lang.parseInt(WMLBrowser.getVar("vCierreObserver")) < 1)
            Dialogs.show("\n" + psMsg);

    }

    if (bit(0x02, piStatus))
        WMLBrowser.beep("long", 1);
    if (bit(0x08, piStatus))
        wait(0, 0);
    if (bit(0x04, piStatus)) {
        WMLBrowser.go("$(PUIDLE)");
        Lang.abort("");
    }

}
static void showMsgDb(int piMsgId, String psReplace, int piStatus) {
    showMsg(getMsg(piMsgId, psReplace), piStatus);
}

/**
 * The id splits into a view and a two-digit key: 286 gives view "2" and key "86", 5 gives view "0"
 * and key "05"; field 2 of the matching func record is the text. A negative id returns psReplace
 * itself as the message.
 */
static String getMsg(int piMsgId, String psReplace) {
    String sMsg, sView;
    int iId;

    // return if invalid message registry
    if (piMsgId < 0)
        return psReplace;

    // find message on func.txt
    sView = com.renmevik.wmlsjava.String.toString(piMsgId / 100);
    iId = piMsgId % 100;
    sMsg = com.renmevik.wmlsjava.String.elementAt(findFuncRecord(sView, "", iId, 2), 2, ";");

    // custom message?
    if (psReplace.compareTo("") != 0) {
        // Each XX marker is replaced by the caller's text; an empty psReplace leaves the text as
        // stored.
        sMsg = com.renmevik.wmlsjava.String.replace(sMsg, "XX", psReplace);
    }

    // A missing record or empty text falls back to the fixed PROCESANDO.. text.
    if (sMsg.compareTo("") == 0)
        sMsg = "PROCESANDO..";

    // Stored texts hold a literal backslash-n pair, turned here into real line breaks for the
    // dialog.
    sMsg = com.renmevik.wmlsjava.String.replace(sMsg, "\\n", "\n");
    return sMsg;
}

//DBLIB
static String findRecord(String psDbName, String psView, String psKey, int piKeyPos, boolean pbOrdered) {
    // Returns the whole record whose field piKeyPos matches psKey in the given view, or "" when
    // the store, view or key is not found; the view must hold at least one record, and the store
    // is closed only after a successful open.
    int iRs = RecordStore.openStore(psDbName, false);
    int iId;
    String sRec;

    sRec = "";
    if (isvalid(iRs)) {
        if (RecordStore.setView(iRs, psView, 0, ";") > 0) {
            iId = RecordStore.findRecord(iRs, psKey, piKeyPos, ";", pbOrdered);
            if (isvalid(iId)) {
                sRec = RecordStore.getRecord(iRs, iId);
            }
        }

        RecordStore.closeStore(iRs);
    }

    return sRec;
}

static String findFuncRecord(String psView, String psKeyPrefix, int piKey, int piViewSize) {
    // Keys are the prefix plus the number zero-padded to piViewSize digits, matched in field 1
    // with ordered search: prefix "X", 2111, size 4 gives "X2111"; 5 gives "X0005"; step "A" with
    // -800 gives "A-800".
    return findRecord("func", psView, psKeyPrefix + com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(piKey), "0", piViewSize), 1, true);
}

public static void showMsgHost(String psErrorCode, int piStatus) {
    showMsg(getHostErrorMsg(psErrorCode), piStatus);
}

public static String getHostErrorMsg(String psErrorCode) {
    // Host codes are looked up in view H with two-digit keys, so "7" reads key "07"; the result is
    // field 2, or "" when absent.
    return com.renmevik.wmlsjava.String.elementAt(findFuncRecord("H", "", Lang.parseInt(psErrorCode), 2), 2, ";");
}

static void wait(int piBeginTicks, int piDelay) {
    // The deadline is the start tick (current ticks when piBeginTicks is 0 or less) plus the delay
    // times 50; a delay of 0 or less uses PTMR, so PTMR 30 waits 1500 ticks. The loop spins until
    // the tick counter passes it.
    int lastTimer = ((piBeginTicks > 0) ? piBeginTicks : com.renmevik.wmlsjava.System.currentTicks()) + ((piDelay <= 0) ? Lang.parseInt(WMLBrowser.getVar("PTMR")) : piDelay) * 50;
    while (lastTimer > com.renmevik.wmlsjava.System.currentTicks())
        ;
}

static boolean bit(int piBit, int piValor) {
    // True only when every bit of piBit is set in piValor: bit(0x02, 0x0B) is true, bit(0x04,
    // 0x0B) is false.
    return (piValor & piBit) == piBit;
}

static String getBit(int piBit, int piValor) {
    return bit(piBit, piValor) ? "1" : "0";
}

static void hangUpGprs() {
    // PWDISC is raised only for the duration of the hang-up call and cleared right after.
    WMLBrowser.setVar("PWDISC", "1");
    WMLBrowser.hangUp();
    WMLBrowser.setVar("PWDISC", "");
}

/**
 * Reads the error from VWERRNO, vErrISO and vErrISOStep, picks the connection type, may replace
 * the error with the next PERRLIST entry, finds the func record describing it, then hangs up,
 * counts, shows the message and navigates as that record's flags say. It never returns normally;
 * every path ends in Lang.abort.
 */
public static void erro()
{


String sMCon;
int i, iErr, iErrISO, iErrQtd, iNumIntentos;
String sErrISO, sErrISOStep;
boolean bLan, bGprs, bDialSdlc, //flag de conexion por dial sdlc
        bErroComm, bHangup, bRedial, bRebobinar;
String sParams;
String sRec = "";
String sMsg;
iErr = Lang.parseInt(WMLBrowser.getVar("VWERRNO"));

WMLBrowser.setVar("vErrorNo", WMLBrowser.getVar("VWERRNO"));

sErrISO = WMLBrowser.getVar("vErrISO");
iErrISO = Lang.parseInt(sErrISO);

sErrISOStep = WMLBrowser.getVar("vErrISOStep");

//Mostrar en consola el error que ocurrio.

Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] ERR=[" + com.renmevik.wmlsjava.String.toString(iErr) + "," + com.renmevik.wmlsjava.String.toString(iErrISO) + "," + sErrISOStep + "]");
// No error of either kind and no step: clear the inputs and go idle without a message.
if ((com.renmevik.wmlsjava.String.toString(iErr).compareTo("0") == 0) && (com.renmevik.wmlsjava.String.toString(iErrISO).compareTo("0") == 0) && com.renmevik.wmlsjava.String.isEmpty(sErrISOStep)) {
    WMLBrowser.setEnv("VWERRNO", "");
    WMLBrowser.setVar("vErrISO", "");
    WMLBrowser.setVar("vErrISOStep", "");
    WMLBrowser.go("$(PUIDLE)");
    Lang.abort("");
}


sMCon = WMLBrowser.getVar("vMCon");
// vMCon selects the connection: 01 or 02 is LAN, 70 is GPRS, 10 is dial SDLC; it is reused below
// for the 2109 message rule.
bLan = sMCon.compareTo("01") == 0 || sMCon.compareTo("02") == 0;
bGprs = sMCon.compareTo("70") == 0;

bDialSdlc = sMCon.compareTo("10") == 0;

// Inputs are cleared once read, so a later call does not see the same error again.
WMLBrowser.setEnv("VWERRNO", "");
WMLBrowser.setVar("vErrISO", "");
WMLBrowser.setVar("vErrISOStep", "");

// iterate error list
if (WMLBrowser.getVar("PERRLIST").compareTo("") != 0) {
    String s, sTipoCon;

    // WERRNUM walks through PERRLIST one entry per call and wraps to 0 past the end.
    i = Lang.parseInt(WMLBrowser.getVar("WERRNUM"));
    int iQtd = com.renmevik.wmlsjava.String.elements(WMLBrowser.getVar("PERRLIST"), ";");
    if (i >= iQtd)
        i = 0;
    s = com.renmevik.wmlsjava.String.elementAt(WMLBrowser.getVar("PERRLIST"), i, ";");

    // lan?
    sTipoCon = com.renmevik.wmlsjava.String.charAt(s, 0);
    bLan = sTipoCon.compareTo("E") == 0;
    bGprs = sTipoCon.compareTo("G") == 0;
    bDialSdlc = sTipoCon.compareTo("D") == 0;

    iErr = Lang.parseInt(com.renmevik.wmlsjava.String.subString(com.renmevik.wmlsjava.String.elementAt(s, 0, "-"), 1, 4));
    if (com.renmevik.wmlsjava.String.find(s, "-") >= 0) {
        s = com.renmevik.wmlsjava.String.elementAt(s, 1, "-");
        sErrISO = "-" + com.renmevik.wmlsjava.String.subString(s, 0, 3);
        iErrISO = Lang.parseInt(sErrISO);
        sErrISOStep = com.renmevik.wmlsjava.String.charAt(s, 3);
    } else {
        sErrISO = "";
        iErrISO = 0;
        sErrISOStep = "";
    }

    WMLBrowser.setEnv("WERRNUM", i + 1);
    Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] ERR TESTE=[" + com.renmevik.wmlsjava.String.toString(iErr) + "," + com.renmevik.wmlsjava.String.toString(iErrISO) + "," + sErrISOStep + "]");
}

// With an ISO error, unless iErr is 3200, the XN view is searched by step plus ISO code; otherwise
// by the numeric error.
if ((sErrISO.compareTo("") != 0) && (iErr != 3200)) {
 
    // On dial SDLC, ISO -823 or -824 together with any of these errors is reported as 2111 through
    // key X2111.
    if (bDialSdlc && (iErrISO == -823 || iErrISO == -824) && (iErr == 2111 || iErr == 3217 || iErr == 3219 || (iErr >= 2101 && iErr <= 2107))) {
        
        iErr = 2111;
        
        sRec = findFuncRecord("XN", "X", iErr, 4);
    } else {
        sRec = findFuncRecord("XN", sErrISOStep, iErrISO, 4);
        //Si findFuncRecord regresa vacio, usamos el error generico

        if (sRec.compareTo("") == 0) {

            // No record for this step and ISO code: use the record for the same step with -800.
            sRec = findFuncRecord("XN", sErrISOStep, -800, 4);
        }
    }
} else {
    // get error record
    if (bLan || bGprs)
     {
        // LAN reads view XE and GPRS view XG, falling back to XN and then to the X0000 record.
        sRec = findFuncRecord("X" + ((bLan) ? "E" : "G"), "X", iErr, 4);
       
    }

    if (sRec.compareTo("") == 0)
        sRec = findFuncRecord("XN", "X", iErr, 4);
    if (sRec.compareTo("") == 0)
        sRec = findFuncRecord("XN", "X", 0, 4);
}

sMsg = ((iErr > 0) ? com.renmevik.wmlsjava.String.toString(iErr) : "") + sErrISO + sErrISOStep;
// Field 2 of the record is a parameter string: characters 0-2 hold a message id for getMsg, and
// characters 3 to 6 are S flags for redial, hang-up, rebobinar and error counting.
sParams = com.renmevik.wmlsjava.String.elementAt(sRec, 2, ";");
bRedial = com.renmevik.wmlsjava.String.charAt(sParams, 3).compareTo("S") == 0;
bHangup = com.renmevik.wmlsjava.String.charAt(sParams, 4).compareTo("S") == 0;
bRebobinar = com.renmevik.wmlsjava.String.charAt(sParams, 5).compareTo("S") == 0;
bErroComm = com.renmevik.wmlsjava.String.charAt(sParams, 6).compareTo("S") == 0;

if (bHangup)
    hangUpGprs();
// WERRQTD grows only when the error will not be redialled, either because the record says no
// redial or because vDlUri is empty.
if (!bRedial || WMLBrowser.getVar("vDlUri").compareTo("") == 0)
 {
    if (bErroComm) {
        iErrQtd = Lang.parseInt(WMLBrowser.getVar("WERRQTD"));
        WMLBrowser.setEnv("WERRQTD", iErrQtd + 1);
    }
}
// msg
if (iErr != 2109 || sMCon.compareTo("10") == 0) {
    i = Lang.parseInt(com.renmevik.wmlsjava.String.trim(com.renmevik.wmlsjava.String.subString(sParams, 0, 3)));

    sMsg = getMsg(i, "");
    // With vFluxEmerg at 1 the text is only logged; otherwise vError makes showMsg use the
    // reprobada page on Android, where it aborts, while elsewhere 0x0B keeps, beeps and waits.
    if (WMLBrowser.getVar("vFluxEmerg").compareTo("1") == 0) {
        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] Mensagem de erro=[" + sMsg + "]");

    } else {
        WMLBrowser.setVar("vError", "1");
        showMsg(sMsg, 0x0B);
    }
}

// Redial needs both the record flag and a retry URI in vDlUri.
if (bRedial && WMLBrowser.getVar("vDlUri").compareTo("") != 0) {
    iNumIntentos = Lang.parseInt(WMLBrowser.getVar("vNumIntentos"));

    // Host type 2 that has used up vMaxTries does not retry: with QR data pending, r39 of 40 and
    // no reversal, it returns to a QR screen, else to idle.
    if (WMLBrowser.getVar("vTipoHost").compareTo("2") == 0 && iNumIntentos >= Lang.parseInt(WMLBrowser.getVar("vMaxTries"))) {

        if (WMLBrowser.getVar("vStQr").compareTo("") != 0 && WMLBrowser.getVar("r39").compareTo("40") == 0 && WMLBrowser.getVar("vSENDREVERSAL").compareTo("1") != 0) {

            if (WMLBrowser.getVar("PLOGOMONO").compareTo("") != 0) {
                //Monochrome – Ventana Ticket QR
                WMLBrowser.setVar("vQRTIMESHOW", com.renmevik.wmlsjava.String.toString(Lang.parseInt(WMLBrowser.getVar("vQRTIME")) - (com.renmevik.wmlsjava.System.currentTimeSecs() - Lang.parseInt(WMLBrowser.getVar("vQrStartTime")))));
                WMLBrowser.go("$(P)sale.wml#printQr2");

            } else {

                //Redireccionamos a pintar el QR
                WMLBrowser.go("$(P)sale.wml#qrcode");

            }

        } else
            WMLBrowser.go("$(PUIDLE)");
    } else
        WMLBrowser.go("$vDlUri");

    Lang.abort("");

} else {
    // An external Android request is answered with EXTRES=01, the r63 text converted from hex and
    // r39, and EXT is cleared.
    if (WMLBrowser.getVar("ISANDROID").compareTo("1") == 0 && WMLBrowser.getVar("EXT").compareTo("") != 0) {
        WMLBrowser.setEnv("EXT", "");
        WMLBrowser.setVar("EXTOP", "");
        WMLBrowser.setEnv("EXTRESPONSE", "EXTRES=01&MRH=" + ISO.hexToChar(WMLBrowser.getVar("r63")) + "&CRT=" + WMLBrowser.getVar("r39"));
    }
    WMLBrowser.go("$(PUIDLE)");

    Lang.abort("");
}

}

/**
 * Reads the card-read result in vRetGC: codes listed in PFBERR switch to a swipe prompt, 86 and 87
 * clear the card and restart entry, 81 on Android goes idle, and a pinpad error shows its func
 * message. Every path navigates and aborts.
 */
public static void errgc(){

int iErro;
iErro = Lang.parseInt(WMLBrowser.getVar("vRetGC"));

Console.printLn("calling [verifyFallback()]");
// verifyFallback must run first: it sets vFallbackState, which inFallbackState reads next.
verifyFallback(iErro);

Console.printLn("inFallbackState()");
boolean inFallbackState = inFallbackState();

String s = "$(P)Pass.wml#Card";



if (inFallbackState) {
        // vFbQr is set before the page choice below reads it.
        WMLBrowser.setVar("vFbQr","1");
        showMsg("PROBLEMA EN CHIP\nDESLICE TARJETA", 0x0A);
        if (WMLBrowser.getVar("ISANDROID").compareTo("1") == 0) {
        	WMLBrowser.setVar("JARNEXTCARD", "$(P)sale.wsc#passCard()");
        	WMLBrowser.go("$(P)Pass.wml#Card");
        } else {
        	WMLBrowser.go(WMLBrowser.getVar("ISANDROID").compareTo("1") == 0 ? "$(P)Pass.wml#Card" :
                        (WMLBrowser.getVar("vFbQr").compareTo("") == 0 && WMLBrowser.getVar("vTipoTrx").compareTo("15") != 0 && WMLBrowser.getVar("vTipoTrx").compareTo("16") != 0 && WMLBrowser.getVar("vTipoTrx").compareTo("17") != 0 && WMLBrowser.getVar("vTipoTrx").compareTo("10") != 0 && WMLBrowser.getVar("WAMultiComercio").compareTo("N") == 0 && WMLBrowser.getVar("WATipoMonedaSelec").compareTo("0") == 0 && WMLBrowser.getVar("vTipoTrx").compareTo("2") != 0 && WMLBrowser.getVar("vTipoTrx").compareTo("6") != 0 && WMLBrowser.getVar("vFlujoDCC").compareTo("3") != 0 && WMLBrowser.getVar("WAQRACTIVADO").compareTo("1") == 0 && WMLBrowser.getVar("vCash").compareTo("1") != 0) ?
                                (WMLBrowser.getVar("PLOGOMONO").compareTo("") != 0 ? "$(P)card.wml#monoCard2Qr" : "$(P)card.wml#passCard2") :
                                "$(P)card.wml#monoCard2");
        }


        Lang.abort("");
}

if (iErro == 86) {

    // PTMR 50 lengthens the message wait to 2500 ticks; it is set back to 30 right after the
    // message.
    WMLBrowser.setVar("PTMR", 50);

    // Message 286 is view 2, key 86 in func.
    showMsgDb(286, "", 0x0A);
    WMLBrowser.setVar("vIdlCardInpt", 0);
    WMLBrowser.setVar("PTMR", 30);
    limpaCartao();
    WMLBrowser.go("$(P)sale.wsc#valEnterAmount()");

    Lang.abort("");

}

if (iErro == 87) {
    	WMLBrowser.setVar("vFbQr","1");
        WMLBrowser.setVar("PTMR", 50);
        
        showMsg("CAMBIAR A CAPTURA CON CONTACTO", 0x0A);
        WMLBrowser.setVar("vIdlCardInpt", 0);
        WMLBrowser.setVar("PTMR", 30);
        limpaCartao();
        
        // JARNEXTCARD names where the card page continues after the new read; on Android the
        // target is s, Pass.wml#Card.
        WMLBrowser.setVar("JARNEXTCARD","$(P)sale.wsc#passCard()");   
        
        WMLBrowser.go(WMLBrowser.getVar("ISANDROID").compareTo("1") != 0 ? (WMLBrowser.getVar("vFbQr").compareTo("") == 0 && WMLBrowser.getVar("vTipoTrx").compareTo("15") != 0 && WMLBrowser.getVar("vTipoTrx").compareTo("16") != 0 && WMLBrowser.getVar("vTipoTrx").compareTo("17") != 0 && WMLBrowser.getVar("vTipoTrx").compareTo("10") != 0 && WMLBrowser.getVar("WAMultiComercio").compareTo("N") == 0 && WMLBrowser.getVar("WATipoMonedaSelec").compareTo("0") == 0 && WMLBrowser.getVar("vTipoTrx").compareTo("2") != 0 && WMLBrowser.getVar("vTipoTrx").compareTo("6") != 0 && WMLBrowser.getVar("vFlujoDCC").compareTo("3") != 0 && WMLBrowser.getVar("WAQRACTIVADO").compareTo("1") == 0 && WMLBrowser.getVar("vCash").compareTo("1") != 0) ?
                        (WMLBrowser.getVar("PLOGOMONO").compareTo("") != 0 ? "$(P)card.wml#monoCardQr" : "$(P)card.wml#passCard") :
                        "$(P)card.wml#monoCard" : s);
        
        Lang.abort("");

}

if (iErro == 81 && WMLBrowser.getVar("ISANDROID").compareTo("1") == 0) {
	showMsg("TARJETA NO LEIDA", 0x0A);
	WMLBrowser.setVar("vIdlCardInpt", 0);
	WMLBrowser.setVar("PTMR", 30);
	limpaCartao();

	WMLBrowser.go("$(PUIDLE)");
	Lang.abort("");
}

Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] PPCardType=[" + WMLBrowser.getVar("PPCardType") + "]");



if (WMLBrowser.getVar("PPCardType").compareTo("err") == 0) 
{
	// Pinpad error 13 is a user cancel and goes to PUCANCEL without a message.
	if (Lang.parseInt(WMLBrowser.getVar("PPErrNo")) == 13) {
        // user cancel
        WMLBrowser.go("$(PUCANCEL)");
        Lang.abort("");
    } 
	else 
	{
	    // Pinpad messages sit at id code+200, so code 5 reads view 2, key 05.
	    String sMsg = getMsg(iErro + 200,"");
	    Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] PPSrvErrMsg=[" + WMLBrowser.getVar("PPSrvErrMsg") + "]");
	    Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] msg do func.txt=[" + sMsg + "]");
	    //mensajes de error de pinpad
	    if(WMLBrowser.getVar("ISANDROID").compareTo("1") == 0 && WMLBrowser.getVar("EXT").compareTo("") != 0)
	    {  
	        WMLBrowser.setEnv("EXT", "");
	        //send extra encabezado EXT y EXTRES
	        WMLBrowser.setVar("EXTOP", "");
	        WMLBrowser.setEnv("EXTRESPONSE", "EXTRES=13");
	     }
	    // 0x0F keeps, beeps, waits, then showMsg itself goes idle and aborts, so the lines after
	    // this block run only when no pinpad error was reported.
	    showMsg(!com.renmevik.wmlsjava.String.isEmpty(sMsg) ? sMsg : "ERROR PINPAD",0x0F); 
	}
}
  WMLBrowser.go("$(PUIDLE)");
  Lang.abort("");
}

static boolean inFallbackState(){
	Console.printLn("inside inFallbackState() return [" + com.renmevik.wmlsjava.String.toString(WMLBrowser.getVar("vFallbackState").compareTo("1") == 0) + "]");
	// Only the exact value "1" counts; verifyFallback sets "" otherwise.
	return WMLBrowser.getVar("vFallbackState").compareTo("1") == 0;
}

static void verifyFallback(int codigoErro){
	 
	boolean isFallback = false;
	// PFBERR is a semicolon-separated list of codes; a match sets vFallbackState to 1 and any
	// other code clears it, so the state reflects only the latest result.
	String fallbackErrList = WMLBrowser.getVar("PFBERR");
	Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] fallbackErrList=[" + fallbackErrList + "]");
	
	int n = com.renmevik.wmlsjava.String.elements(fallbackErrList, ";");
	
	for(int i = 0; i < n; i++ ){
		if (codigoErro == Lang.parseInt(com.renmevik.wmlsjava.String.elementAt(fallbackErrList, i, ";"))){
			WMLBrowser.setVar("vFallbackState", "1");
			isFallback = true;
			break;
		}
	}
	
	if (!isFallback){
		WMLBrowser.setVar("vFallbackState", "");
	}
}

//Limpia las variables de la tarjeta leida
static void limpaCartao(){
    
    WMLBrowser.setVar("vCardType","");  //Poner en null tipo de tarjeta chip
    WMLBrowser.setVar("sCardType","");  //Poner en null tipo de tarjeta chip
    WMLBrowser.setVar("vPOSEntryMode","");
    WMLBrowser.setVar("vFlujoDCC","");
    WMLBrowser.setVar("vTarjeta",""); 
    WMLBrowser.setVar("bIsEMV",""); 
    WMLBrowser.setVar("bIsTIBC","");
    WMLBrowser.setVar("vCardOperation","");
    WMLBrowser.setVar("vTarjeta","");
    WMLBrowser.setVar("bIsTIBC","");
    WMLBrowser.setVar("bIsTIBC","");
    
    // errgc reads PPCardType and PPErrNo, so clearing them keeps an old pinpad error from being
    // seen on the next read.
    WMLBrowser.setVar("PPCardType",""); 
    WMLBrowser.setVar("PPErrNo",""); 
    WMLBrowser.setVar("PPApplic",""); 
    WMLBrowser.setVar("PPPAN","");
    WMLBrowser.setVar("PPExpDate","");
    WMLBrowser.setVar("PPService","");
    
    WMLBrowser.setVar("trackerr","");
    WMLBrowser.setVar("track1","");
    WMLBrowser.setVar("track2","");
    
}


}
