package com.sylefen.pwjar.scripts;

import com.renmevik.wmlsjava.Console;
import com.renmevik.wmlsjava.Dialogs;
import com.renmevik.wmlsjava.ISO;
import com.renmevik.wmlsjava.Lang;
import com.renmevik.wmlsjava.RecordStore;
import com.renmevik.wmlsjava.URL;
import com.renmevik.wmlsjava.WMLBrowser;
import com.renmevik.wmlsjava.Wmls2Java;

/**
 * Every member is static and the class holds no fields, so anything a later call needs is left in
 * a browser variable or a record store.
 */
public class cierre extends Wmls2Java {
    /**
     * Walks the rsTrx store and returns true at the first record that passes both the capture
     * filter and the merchant filter, or false if none does. psTipo picks the filter only when sQR
     * is exactly "0"; any other sQR selects the QR filter and ignores psTipo. When psTipo is "4"
     * or "O", or sQR is not "0", binIsVisa runs for each record scanned, and through identificaBin
     * it rewrites vMarca, so afterward vMarca holds the brand of the last record examined.
     */
    public static boolean temLote(final String psTipo, final String sQR) {
        boolean bTemLote;
        int iRecId,iCmp;
        String sRecord,sBin,vComercio, vTipoTrx;
        bTemLote = false;
        final String sComercio = WMLBrowser.getVar("WAComercio");
        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] ------> psTipo =[" + psTipo + "]");
        Console.printLn("hasLote WAComercio=" + sComercio + " INI");
        // If the store does not open, the whole scan is skipped and the result stays false.
        int iRsTrx = RecordStore.openStore("rsTrx", false);
        if (isvalid(iRsTrx)) {
            Console.printLn("hasLote iRsTrx OK");
            // Id 0 asks for the first record; each later call passes the current id to get the
            // next one, and an invalid or non-positive id ends the loop.
            iRecId = RecordStore.getNextRecordId(iRsTrx, 0);
            while (isvalid(iRecId) && (iRecId > 0)) {
                sRecord = RecordStore.getRecord(iRsTrx, iRecId);
                Console.printLn("hasLote iRecId OK");
                sBin = WMLBrowser.getVarFromStr(sRecord, "vBin");
                // Only the exact string "0" selects the type-based filter; "1" or any other value
                // goes to the QR branch below.
                iCmp = sQR.compareTo("0");
                boolean sCondicaoLt = true;
                if (iCmp == 0) {
                    // With psTipo "4" this keeps cards whose column-0 brand flag is set and whose
                    // vModoCapt is not "QR". With "O" it keeps unflagged cards plus flagged cards
                    // captured as "QR". For any other psTipo all three bracketed terms are true,
                    // so nothing matches. Example: psTipo "O", flagged card, vModoCapt "QR" gives
                    // first term true, second true and third false, and the negation yields true.
                    sCondicaoLt = !((psTipo.compareTo("4") != 0 || !binIsVisa(sBin)
                            || WMLBrowser.getVarFromStr(sRecord, "vModoCapt").compareTo("QR") == 0)
                            && (psTipo.compareTo("O") != 0 || binIsVisa(sBin))
                            && (psTipo.compareTo("O") != 0 || !binIsVisa(sBin)
                            || WMLBrowser.getVarFromStr(sRecord, "vModoCapt").compareTo("QR") != 0));
                } else {
                    // QR branch: a record counts only when its card has the column-0 flag and
                    // vModoCapt is "QR".
                    sCondicaoLt = (binIsVisa(sBin) && WMLBrowser.getVarFromStr(sRecord, "vModoCapt").compareTo("QR") == 0);
                }
                if (sCondicaoLt) {
                    vComercio = WMLBrowser.getVarFromStr(sRecord, "WAComercio");
                    vTipoTrx = WMLBrowser.getVarFromStr(sRecord, "vTipoTrx");
                    // A value of "1" adds the rule that vTipoTrx is neither "15" nor "16".
                    // goCheckCierre and goCheckLoteEspecial set it to 1 before their scans, while
                    // hasLoteGlobal sets it to 0 for its own.
                    if (WMLBrowser.getVar("vCheckTrxNoContable").compareTo("1") == 0) {
                        Console.printLn("hasLote vCheckTrxNoContable TRUE");
                        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] -----> Segundo if=[]");
                        if ((vComercio.compareTo(sComercio) == 0) && (vTipoTrx.compareTo("15") != 0) && (vTipoTrx.compareTo("16") != 0)){
                            Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] achou transacao=[]");
                            Console.printLn("hasLote OK");
                            bTemLote = true;
                            // The break leaves only the loop, so the store is still closed below
                            // on this early-exit path.
                            break;
                        }
                    } else if (vComercio.compareTo(sComercio) == 0) {
                        Console.printLn("hasLote vCheckTrxNoContable FALSE");
                        Console.printLn("hasLote OK");
                        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] achou transacao normal ou pre/conf=[]");
                        bTemLote = true;
                        break;
                    }
                }
                iRecId = RecordStore.getNextRecordId(iRsTrx, iRecId);
            }
            RecordStore.closeStore(iRsTrx);
        }
        Console.printLn("hasLote WAComercio=" + sComercio + " FIM");
        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] resultado hasLote=[" + com.renmevik.wmlsjava.String.toString(bTemLote) + "]");
        return bTemLote;
    }
    
    /**
     * Scans the current WAComercio twice, with the "4" filter first and the "O" filter only if the
     * first finds nothing. Together they cover flagged non-QR cards, unflagged cards and flagged
     * QR cards.
     */
    public static boolean hasLote() {
        return temLote("4", "0") || temLote("O", "0");
    }

    /**
     * Visits the merchant records of rsComercio in the order keyed on field 0 and returns true as
     * soon as either temLote scan finds a batch for one of them. temLote reads the merchant from
     * WAComercio, so each record's merchant is written there first. WAComercio is not restored:
     * afterward it holds the matching merchant or, with no match, the last one read.
     */
    public static boolean hasLoteGlobal() {
        int iRsComercio,iRecId;
        boolean bResult;
        String sComercio;
        String vCheckTrxNoContable;
        bResult = false;
        iRsComercio = RecordStore.openStore("rsComercio", false);
        RecordStore.setOrderKey(iRsComercio, 0, ";");
        iRecId = RecordStore.findFirstRecord(iRsComercio);
        // The caller's setting is saved because the loop overwrites it; it is written back on both
        // the match path and the loop-exhausted path.
        vCheckTrxNoContable = WMLBrowser.getVar("vCheckTrxNoContable");
        while (isvalid(iRecId) && (iRecId > 0)) {
            Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] iRecId do hasLoteGlobal=[" + com.renmevik.wmlsjava.String.toString(iRecId) + "]");
            sComercio = WMLBrowser.getVarFromStr(RecordStore.getRecord(iRsComercio, iRecId), "WAComercio");
            WMLBrowser.setVar("WAComercio", sComercio);
            // 0 turns off the transaction-type filter in temLote, which applies only when this
            // value compares equal to "1".
            WMLBrowser.setVar("vCheckTrxNoContable", 0);
            if (temLote("4", "0") || temLote("O", "0")) {
                WMLBrowser.setVar("vCheckTrxNoContable", vCheckTrxNoContable);
                bResult = true;
                break;
            }
            iRecId = RecordStore.findNextRecord(iRsComercio);
        }
        WMLBrowser.setVar("vCheckTrxNoContable", vCheckTrxNoContable);
        RecordStore.closeStore(iRsComercio);
        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] fim do hasLoteGlobal=[" + com.renmevik.wmlsjava.String.toString(bResult) + "]");
        return bResult;
    }
    
    /**
     * Empties the three retry counters that prepTel and dial work with and stores the redial
     * target in vDlUri, so the next prepTel call starts its counts from an empty state.
     */
    static void setupDial(final String psUriRedial) {
        WMLBrowser.setVarList("vTenTela;vTenTel;vTenDisc;", ";;;");
        WMLBrowser.setVar("vDlUri", psUriRedial);
    }
    
    /**
     * Establishes the connection. piPrepTel 2 hangs up and then runs prepTel, 1 runs prepTel only,
     * and 0 dials with the link settings already in place. It dials only when not already
     * connected; if the link is still down afterward, it navigates to $PUER and aborts. Timing
     * values are then logged through addMetrica, which empties each source variable.
     */
    static void dial(final int piPrepTel, final int piShowMsg) {
        String sMCon, esn,sSimId,sMsg,sID;
        boolean bReg;
        WMLBrowser.setEnv("VWWAST", "0");
        if (piPrepTel == 2) {
            WMLBrowser.hangUp();
        }
        if (piPrepTel >= 1) {
            prepTel();
        }
        sMCon = WMLBrowser.getVar("vMCon");
        // Modes "70", "02" and "01" get the registering text instead of the connecting one;
        // prepTel uses the same three values to decide whether vTenTela advances.
        bReg = (sMCon.compareTo("70") == 0 || sMCon.compareTo("02") == 0 || sMCon.compareTo("01") == 0);
        // An explicit WATerminalID wins; otherwise the id comes from the device serial through
        // getSerie. Either way it is written back so later calls reuse it.
        esn = (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WATerminalID")) ? WMLBrowser.getVar("WATerminalID") : getSerie());
        WMLBrowser.setEnv("WATerminalID", esn);
        // Both timestamps stay empty when the link is already up, which is how the metric block
        // below tells a fresh dial from a reused connection.
        String sConnected = "";
        String sVWBINI = "";
        if (!WMLBrowser.isConnected()) {
            // The progress text is suppressed when vStQr holds anything or WAINIAUTOBS is "1".
            if (piShowMsg == 1 && WMLBrowser.getVar("vStQr").compareTo("") == 0 && WMLBrowser.getVar("WAINIAUTOBS").compareTo("1") != 0) {
                showMsg(bReg?"REGISTRANDO...":"CONECTANDO...", 0);
            }
            // vDIALBG is read before it is cleared. A "1" left by dialBackground means a
            // background dial already started, and then the SIM checks below are skipped.
            String sDialBg = WMLBrowser.getVar("vDIALBG");
            if (WMLBrowser.getVar("PWRLS").compareTo("3") == 0) {
                WMLBrowser.setVar("vDIALBG", "");
            }
            if (WMLBrowser.getVar("PWRLS").compareTo("3") == 0 && sDialBg.compareTo("1") != 0) {
                sSimId = WMLBrowser.getVar("VNSIMCARDID");
                WMLBrowser.setVar("vDIALBG", "");
                // No usable SIM id. Once the current time in seconds reaches WATWSC, message 148
                // from the store is used; before that, a waiting text. Status 14 combines beep,
                // wait and idle-with-abort, so with piShowMsg 1 the method stops here; with any
                // other piShowMsg it goes on to dial.
                if (sSimId.compareTo("") == 0 || sSimId.compareTo("invalid") == 0) {
                    if (Lang.parseInt(WMLBrowser.getVar("WATWSC")) <= com.renmevik.wmlsjava.System.datetime2Seconds(com.renmevik.wmlsjava.System.datetime())) {
                        sMsg = getMsg(148, "");
                    } else {
                        sMsg = "AGUARDE\nIDENTIFICANDO\nDEL CHIP";
                    }
                    if (piShowMsg == 1) {
                        showMsg(sMsg, 14);
                    }
                } else if (WMLBrowser.getVar("VNGAPN").compareTo("") == 0) {
                    // SIM present but no APN loaded yet, so simId applies the APN variable set
                    // chosen for this SIM.
                    simId(sSimId, true);
                } else if (com.renmevik.wmlsjava.String.isEmpty(com.renmevik.wmlsjava.String.trim(WMLBrowser.getVar("WAGPOP")))) {
                    // Characters 4 and 5 of the SIM id (start 4, length 2) select a PGPID entry;
                    // for example "ABCDEF123" gives "EF". Ids shorter than 6 characters use "x"
                    // instead.
                    if (com.renmevik.wmlsjava.String.length(sSimId) >= 6) {
                        sID = WMLBrowser.getVarFromVar("PGPID", com.renmevik.wmlsjava.String.subString(sSimId, 4, 2));
                    } else {
                        sID = "x";
                    }
                    WMLBrowser.setEnv("WAGPOP", WMLBrowser.getVarFromVar("PGPNAME", sID));
                }
            }
            sVWBINI = com.renmevik.wmlsjava.System.datetime();
            // vMCon "60", set by setVarsConexao for its user/password fallback, dials with "p";
            // every other mode uses "i".
            WMLBrowser.dial((sMCon.compareTo("60") == 0 ? "p" : "i"));
            sConnected = com.renmevik.wmlsjava.System.datetime();
            
            // A second isConnected check turns a failed dial into navigation to $PUER, and the
            // abort keeps the metric code below from running for a link that is not up.
            if(!WMLBrowser.isConnected()) {
                WMLBrowser.go("$PUER");
                Lang.abort("");
            }
        }
        // The processing text is not shown on Android (ISANDROID "1"), when piShowMsg is not 1, or
        // when vStQr is set.
        if (WMLBrowser.getVar("ISANDROID").compareTo("1") != 0 && piShowMsg == 1 && WMLBrowser.getVar("vStQr").compareTo("") == 0) {
            showMsg("PROCESANDO", 0);
        }
        
        // Metrics are logged only for PWRLS "0" and "3", the values criaNoSdlc and criaNoGprs set;
        // the LAN builder sets "1".
        if (WMLBrowser.getVar("PWRLS").compareTo("0") == 0 || WMLBrowser.getVar("PWRLS").compareTo("3") == 0) {
            if (!com.renmevik.wmlsjava.String.isEmpty(sVWBINI)) {
                // Stores the difference between the VWBMOD time and the moment dialing began,
                // times 1000. If the two convert to 100 and 103, M02 gets 3000.
                WMLBrowser.setEnv("M02", (com.renmevik.wmlsjava.System.datetime2Seconds(WMLBrowser.getVar("VWBMOD")) - com.renmevik.wmlsjava.System.datetime2Seconds(sVWBINI)) * 1000);
                addMetrica("M02", "M02");
            }
            if (!com.renmevik.wmlsjava.String.isEmpty(sConnected)) {//só será vazio quando já conectado
                // SDLC links measure from VWBUP to the end of the dial into M04; other protocols
                // measure from VWBPPP into M03, with the same scaling by 1000.
                if (WMLBrowser.getVar("VNPROT").compareTo("SDLC") == 0) {
                    WMLBrowser.setEnv("M04", (com.renmevik.wmlsjava.System.datetime2Seconds(sConnected) - com.renmevik.wmlsjava.System.datetime2Seconds(WMLBrowser.getVar("VWBUP"))) * 1000);
                    addMetrica("M04", "M04");
                } else {
                    WMLBrowser.setEnv("M03", (com.renmevik.wmlsjava.System.datetime2Seconds(sConnected) - com.renmevik.wmlsjava.System.datetime2Seconds(WMLBrowser.getVar("VWBPPP"))) * 1000);
                    addMetrica("M03", "M03");
                }
            }
        }
        // These three counters are logged on every call that reaches this point, connected before
        // or not.
        addMetrica("M11", "VWNOAN");
        addMetrica("M12", "VWNOCA");
        addMetrica("M16", "VWNRS");
    }
    
    /**
     * Advances the retry counters before a dial and reloads the link settings when a new round
     * begins. vNumIntentos and vTipoHost choose between primary and secondary host. vTenDisc
     * counts attempts on the current settings, vTenTel counts how often that count reached
     * vMaxTries, and vTenTela counts attempts for modes outside "70", "02" and "01". The vMaxTries
     * compared here is the one left by the previous setParamHost run, since this call's reload
     * happens later.
     */
    static void prepTel() {
        int iNumIntentos, iTenTel, iTenDisc;
        boolean bUsaNoAdm;
        String sMCon;
        bUsaNoAdm = false;
        iTenTel = Lang.parseInt(WMLBrowser.getVar("vTenTel"));
        iTenDisc = Lang.parseInt(WMLBrowser.getVar("vTenDisc"));
        
        // First use in a sequence: the counter starts at 0 and the primary host is selected.
        if(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("vNumIntentos"))){
            WMLBrowser.setVar("vNumIntentos", "0");
            WMLBrowser.setVar("vTipoHost", "1");
        }
        iNumIntentos = Lang.parseInt(WMLBrowser.getVar("vNumIntentos")) + 1;
        WMLBrowser.setVar("vNumIntentos", com.renmevik.wmlsjava.String.toString(iNumIntentos));
        // Moves to the secondary host once the count exceeds vMaxTries. With vMaxTries 2, calls 1
        // and 2 stay on host 1, and call 3 switches to host 2 with the count reset to 1. Nothing
        // in this method switches back to host 1.
        if (iNumIntentos > 1 && iNumIntentos > Lang.parseInt(WMLBrowser.getVar("vMaxTries")) && WMLBrowser.getVar("vTipoHost").compareTo("1") == 0) {
            WMLBrowser.setVar("vNumIntentos", "1");
            WMLBrowser.setVar("vTipoHost", "2");
        }
        
        // Trace with vMaxTries 2 and counters at 0. Call 1 reloads and sets vTenDisc 1, and call 2
        // sets 2. Call 3 reads 2, so vTenTel becomes 1 and vTenDisc 0, then it reloads and sets
        // vTenDisc 1. Call 4 sets 2. Call 5 raises vTenTel to 2 and aborts below with error 2109.
        if (iTenDisc > 0 && iTenDisc >= Lang.parseInt(WMLBrowser.getVar("vMaxTries"))) {
            ++iTenTel;
            iTenDisc = 0;
            WMLBrowser.setVar("vTenTel", iTenTel);
            WMLBrowser.setVar("vTenDisc", iTenDisc);
            if (bUsaNoAdm) {
                iTenTel = 2;
            }
        }
        // A zero count starts a new round. The settings are rebuilt so that a host switch made
        // above takes effect, and values that may be URL-escaped in the builder strings are
        // decoded.
        if (iTenDisc == 0) {
            if (iTenTel >= 2) {
                // Error code 2109 is left in VWERRNO for the page reached through $PUER.
                WMLBrowser.setEnv("VWERRNO", 2109);
                WMLBrowser.go("$PUER");
                Lang.abort("");
            }
            setVarsConexao();
            sMCon = WMLBrowser.getVar("vMCon");
            WMLBrowser.setVar("vISOCh", (WMLBrowser.getVar("VNPROT").compareTo("SDLC") == 0 ? "SDLC" : "nac"));
            unescapeVars("VNUSER,VNPASS,VNPREF,VNMI1,VNAWDT,VNTEL1,VNGAPN");
        } else {
            sMCon = WMLBrowser.getVar("vMCon");
        }
        // The increment is stored after the reload, so each new round begins with vTenDisc at 1.
        WMLBrowser.setVar("vTenDisc", iTenDisc + 1);
        if (sMCon.compareTo("70") != 0 && sMCon.compareTo("02") != 0 && sMCon.compareTo("01") != 0) {
            WMLBrowser.setVar("vTenTela", Lang.parseInt(WMLBrowser.getVar("vTenTela")) + 1);
        }
    }
    
    /**
     * Loads the link variables for the configured mode, taken from WAModoConexao when set and
     * otherwise from PCONNMODESDEF. Each cria* builder stores an "&"-separated list of name=value
     * pairs in an environment variable and returns that variable's name, which setVarsFromEnv then
     * applies. A mode other than "02", "10" and "70", with WAUSER or WAPASS empty, loads no
     * builder set.
     */
    static void setVarsConexao() {
        final String sModoConexao = WMLBrowser.getVar(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAModoConexao")) ? "PCONNMODESDEF" : "WAModoConexao");
        if (sModoConexao.compareTo("02") == 0) {
            WMLBrowser.setVarsFromEnv(criaNoEthernet());
        }
        else if (sModoConexao.compareTo("10") == 0) {
            WMLBrowser.setVarsFromEnv(criaNoSdlc());
        }
        else if (sModoConexao.compareTo("70") == 0) {
            WMLBrowser.setVarsFromEnv(criaNoGprs());
        }
        else if (WMLBrowser.getVar("WAUSER").compareTo("") != 0 && WMLBrowser.getVar("WAPASS").compareTo("") != 0) {
            // Fallback for other modes that have credentials: the SDLC set is loaded, the user and
            // password become "$(...)" references to WAUSER and WAPASS, and vMCon "60" overrides
            // the "10" the SDLC list carries, which makes dial use "p".
            WMLBrowser.setVarsFromEnv(criaNoSdlc());
            WMLBrowser.setVar("VNUSER", "$(WAUSER)");
            WMLBrowser.setVar("VNPASS", "$(WAPASS)");
            WMLBrowser.setVar("vMCon", "60");
        }
        WMLBrowser.setVarList("VNDEVT,VNCOND,VNPROT,", "$VNDEVT;$VNCOND;$VNPROT;");
    }
    
    /**
     * Builds the LAN list from the current IP, mask, gateway and DNS variables. It sets PWRLS to
     * "1", selects the status-bar reference and loads host parameters for mode "02", then returns
     * the name of the variable holding the list.
     */
    static String criaNoEthernet() {
        final String sVarsPosweb = "VNPROT=LAN&VNCOND=RMDM&VNDEVT=0&VNIP=" + WMLBrowser.getVar("VNIP") + "&VNNMSK=" + WMLBrowser.getVar("VNNMSK") + "&VNGWY=" + WMLBrowser.getVar("VNGWY") + "&VNDNS1=" + WMLBrowser.getVar("VNDNS1") + "&VNDNS2=" + WMLBrowser.getVar("VNDNS2");
        WMLBrowser.setEnv("PWRLS", "1");
        WMLBrowser.setEnv("VWSBAR", "$PWSBARE");
        setParamHost("02");
        final String sNoEthernet = sVarsPosweb + "&vISOCh=nac&vMCon=02";
        WMLBrowser.setEnv("WANoAdmEthernet", sNoEthernet);
        return "WANoAdmEthernet";
    }
    
    /**
     * Same pattern for the PPP set. APN, user and password are inserted as they stand, and prepTel
     * later runs unescapeVars on VNUSER, VNPASS and VNGAPN, so those values may be kept
     * URL-escaped. PWRLS becomes "3", the value dial and dialBackground test for this link.
     */
    static String criaNoGprs() {
        final String sVarsPosweb = "VNPROT=PPP&VNCOND=RMDM&VNPREF=&VNDNS1=&VNDNS2=&VNDEVT=3&VNGAPN=" + WMLBrowser.getVar("WAApn") + "&VNGPIN=4&VNTEL1=*99***1#&VNMI1=&VNCHAP=&VNUSER=" + WMLBrowser.getVar("WAUsuario") + "&VNPASS=" + WMLBrowser.getVar("WAClaveAcceso");
        WMLBrowser.setEnv("PWRLS", "3");
        WMLBrowser.setEnv("VWSBAR", "$PWSBARG");
        setParamHost("70");
        final String sNoGprs = sVarsPosweb + "&vISOCh=nac&vMCon=70";
        WMLBrowser.setEnv("WANoAdmGprs", sNoGprs);
        return "WANoAdmGprs";
    }
    
    /**
     * Builds the SDLC set. The prefix is WATipoMarcacion (or "T" when empty) followed by the value
     * of WAPrefijoTel (or of PFREFTEL when WAPrefijoTel is empty), so an empty WATipoMarcacion and
     * PFREFTEL "9" give "T9". The number follows vTipoHost, so after prepTel moves to host 2 the
     * secondary number is dialed.
     */
    static String criaNoSdlc() {
        String sPref;
        String sTel;//VNPREF,VNTEL1,VNDEVT,VNCOND,VNCONR,VNPROT
        sPref = (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WATipoMarcacion")) ? "T" : WMLBrowser.getVar("WATipoMarcacion"));
        sPref += WMLBrowser.getVar((com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar( "WAPrefijoTel")) ? "PFREFTEL" : "WAPrefijoTel" ));
        sTel = ((WMLBrowser.getVar("vTipoHost").compareTo("1") == 0) ? WMLBrowser.getVar(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WATelPrimario")) ? "PTELPRINC" : "WATelPrimario") : WMLBrowser.getVar(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WATelSecundario")) ? "PTELSECUN" : "WATelSecundario"));
        final String sVarsPosweb = "VNPROT=SDLC&VNCOND=LMDM&VNDEVT=0&VNCONR=1200&VNAWDT=&VNWDT=-1&VNPREDIAL1=&VNTEL1=" + sTel + "&VNPREF=" + sPref;
        WMLBrowser.setEnv("PWRLS", "0");
        WMLBrowser.setEnv("VWSBAR", "$PWSBARD");
        setParamHost("10");
        final String sNoSdlc = sVarsPosweb + "&vISOCh=sdlc&vMCon=10";
        WMLBrowser.setEnv("WANoAdmDialSDLC", sNoSdlc);
        return "WANoAdmDialSDLC";
    }
    
    /**
     * Decodes each named variable in place. psVarList is comma-separated, and a variable that is
     * empty is not written.
     */
    static void unescapeVars(final String psVarList) {
        final int iNumElements = com.renmevik.wmlsjava.String.elements(psVarList, ",");
        
        for (int i = 0; i < iNumElements; i++) {
            final String sVarName = com.renmevik.wmlsjava.String.elementAt(psVarList, i, ",");
            
            if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar(sVarName))) {
                WMLBrowser.setVar(sVarName, URL.unescapeString(WMLBrowser.getVar(sVarName)));
            }
        }
    }
    
    /**
     * Writes host, port, TPDU, NII, retry limit and both timeouts for the host chosen by
     * vTipoHost: "1" means primary, anything else secondary. Each value comes from its WA or WT01
     * override when non-empty, otherwise from the P default. For the retry limit, "70" uses the
     * GPRS override or "2", and "02" uses "2". "10" reads its limit and both timeouts from the
     * dial-specific variables for either host. Any other tpConnection leaves vMaxTries empty.
     */
    static void setParamHost(final String tpConnection) {
        String sIsoHost,sIsoPort,sTpdu,sNII,sTimeCon,sMaxTries,sTimeRes;
        String sDefaultTries="2";
        sMaxTries="";
        if (WMLBrowser.getVar("vTipoHost").compareTo("1") == 0) {
            sIsoHost = WMLBrowser.getVar(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WT01HostPrincipal")) ? "PHOSTPRINC" : "WT01HostPrincipal");
            sIsoPort = WMLBrowser.getVar(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WT01PuertoPrincipal")) ? "PPORTPRINC" : "WT01PuertoPrincipal");
            sTpdu = WMLBrowser.getVar(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WT01TPDUPrincipal")) ? "PTPDUPRINC" : "WT01TPDUPrincipal");
            // The NII is the three characters from position 3 of the TPDU, so "ABCDEFGHIJ" gives
            // "DEF".
            sNII = com.renmevik.wmlsjava.String.subString(sTpdu, 3, 3);
            sTimeCon = (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAIpHostTmoCon")) ? WMLBrowser.getVar("PTMOCONEX") : WMLBrowser.getVar("WAIpHostTmoCon"));
            sTimeRes = (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WT01TemporizadorRpta")) ? WMLBrowser.getVar("PTMORESHST") : WMLBrowser.getVar("WT01TemporizadorRpta"));
            if (tpConnection.compareTo("70") == 0) {
                sMaxTries = (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAGprsReintentos")) ?  "2" : WMLBrowser.getVar("WAGprsReintentos"));
            }
            else if (tpConnection.compareTo("02") == 0) {
                sMaxTries="2";
            }
        }
        else {
            sIsoHost = WMLBrowser.getVar(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WT01HostSecundario")) ? "PHOSTSECUN" : "WT01HostSecundario");
            sIsoPort = WMLBrowser.getVar(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WT01PuertoSecundario")) ? "PPORTSECUN" : "WT01PuertoSecundario");
            sTpdu = WMLBrowser.getVar(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WT01TPDUSecundario")) ? "PTPDUSECUN" : "WT01TPDUSecundario");
            sNII = com.renmevik.wmlsjava.String.subString(sTpdu, 3, 3);
            sTimeCon = (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAIpHostAltTmoCon")) ? WMLBrowser.getVar("PTMOCONEX") : WMLBrowser.getVar("WAIpHostAltTmoCon"));
            sTimeRes = (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WATemporizadorRptaAlt")) ? WMLBrowser.getVar("PTMORESHST") : WMLBrowser.getVar("WATemporizadorRptaAlt"));
            if (tpConnection.compareTo("70") == 0) {
                sMaxTries = (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAGprsReintentosAlt"))?"2":WMLBrowser.getVar("WAGprsReintentosAlt"));
            }
            else if (tpConnection.compareTo("02") == 0) {
                sMaxTries="2";
            }
        }
        if (tpConnection.compareTo("10") == 0) {
            sMaxTries = (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAReintentosDial")) ? WMLBrowser.getVar("WAReintentosDial") : sDefaultTries);
            sTimeCon = (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WATmoConexionDial")) ? WMLBrowser.getVar("PTMOCONEX") : WMLBrowser.getVar("WATmoConexionDial"));
            sTimeRes = (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WATmoEspDial")) ? WMLBrowser.getVar("PTMORESHST") : WMLBrowser.getVar("WATmoEspDial"));
        }
        WMLBrowser.setEnv("WATerminalNII", sNII);
        WMLBrowser.setEnv("vISOTpdu", sTpdu);
        WMLBrowser.setEnv("vIsoHost", sIsoHost);
        WMLBrowser.setEnv("vIsoPort", sIsoPort);
        WMLBrowser.setEnv("vMaxTries", sMaxTries);
        // The QR host and port values are copied from their defaults whatever the host or link
        // type.
        WMLBrowser.setEnv("vIsoHostQR", WMLBrowser.getVar("PHOSTQR"));
        WMLBrowser.setEnv("vIsoHost2QR", WMLBrowser.getVar("PHOSTQR2"));
        WMLBrowser.setEnv("vIsoPortQR", WMLBrowser.getVar("PPORTQR"));
        // A four-character timeout keeps only its last two characters ("0030" becomes "30"); any
        // other length is written unchanged.
        WMLBrowser.setEnv("VNCONNTO", (com.renmevik.wmlsjava.String.length(sTimeCon) == 4 ? com.renmevik.wmlsjava.String.subString(sTimeCon, 2, 2) : sTimeCon));
        WMLBrowser.setEnv("VWTRTO", (com.renmevik.wmlsjava.String.length(sTimeRes) == 4 ? com.renmevik.wmlsjava.String.subString(sTimeRes, 2, 2) : sTimeRes));
    }
    
    /**
     * Applies an APN variable set: PGPVARS names the variables and PGPVALS holds value sets keyed
     * by id. Without WAApn the "x" set is used and message 184 is prepared. With WAApn the "" set
     * is used, and a serial of 6 or more characters also sets WAGPOP from the PGPID entry picked
     * by characters 4 and 5. The serial is kept in WAWSER. The message uses status 14 when pbAbort
     * is true, else 10 (beep and wait, then return).
     */
    static void simId(final String psSerial, final boolean pbAbort) {
        String sId,sMsg;
        sMsg = "";
        sId = "";
        if (WMLBrowser.getVar("WAApn").compareTo("") == 0) {
            sMsg = getMsg(184, "");
            sId = "x";
        } else if (com.renmevik.wmlsjava.String.length(psSerial) >= 6) {
            sId = WMLBrowser.getVarFromVar("PGPID", com.renmevik.wmlsjava.String.subString(psSerial, 4, 2));
            WMLBrowser.setEnv("WAGPOP", WMLBrowser.getVarFromVar("PGPNAME", sId));
            sId = "";
        }
        WMLBrowser.setVarList(WMLBrowser.getVar("PGPVARS"), WMLBrowser.getVarFromVar("PGPVALS", sId));
        WMLBrowser.setEnv("WAWSER", psSerial);
        if (sMsg.compareTo("") != 0) {
            showMsg(sMsg, (pbAbort ? 14 : 10));
        }
    }

    /**
     * Starts a connection ahead of the send. For PWRLS "0", or "3" with an APN configured, it
     * marks vDIALBG "1" and calls dialUp; dial later reads that mark to skip its SIM checks. For
     * PWRLS "1" it dials with "i" only while WAisBackGround is exactly "0", then sets it to "1" so
     * a repeat call does not dial again; an empty WAisBackGround does not match.
     */
    static void dialBackground() {
        boolean bGprsConfigOk = false;
        if( WMLBrowser.getVar("PWRLS").compareTo("3") == 0 && WMLBrowser.getVar("WAApn").compareTo("")!=0) { bGprsConfigOk = true;}
        
        if(WMLBrowser.getVar("PWRLS").compareTo("0") == 0 || bGprsConfigOk){
            WMLBrowser.setVar("vDIALBG", "1");
            WMLBrowser.dialUp();//backGroundDialer
        }
        if(WMLBrowser.getVar("PWRLS").compareTo("1") == 0 && WMLBrowser.getVar("WAisBackGround").compareTo("0")==0){
            WMLBrowser.setEnv("WAisBackGround", "1");
            WMLBrowser.dial("i");//register
        }
    }
    
    /**
     * Appends one "name;value" record to rsMetricas, then empties the source variable so the same
     * value is not logged twice; for example M11 with VWNOAN "3" stores "M11;3". When the store
     * does not open, nothing is written and the variable keeps its value.
     */
    static void addMetrica(final String psMetrica, final String psEstatistica) {
        int iRS = RecordStore.openStore("rsMetricas", true);
        if (isvalid(iRS)) {
            RecordStore.addRecord(iRS, psMetrica + ";" + WMLBrowser.getVar(psEstatistica));
            WMLBrowser.setEnv(psEstatistica, "");
            RecordStore.closeStore(iRS);
        }
    }
    
    /**
     * True only when every bit of piBit is set in piValor: bit(8, 0xA) is true and bit(4, 0xA) is
     * false. A piBit of 0 is true for any value.
     */
    static boolean bit(final int piBit, final int piValor) {
        return (piValor & piBit) == piBit;
    }
    
    static String getBit(final int piBit, final int piValor) {
        return bit(piBit, piValor) ? "1" : "0";
    }
    
    /**
     * Shows psMsg under a bit mask. 0x10 left-aligns the text (otherwise centered, reset on each
     * call), 1 keeps it in vLastMsg, 2 beeps, 8 waits the PTMR delay, and 4 goes to the idle page
     * and aborts. Common values: 0xA beeps, waits and returns; 14 beeps, waits and ends on idle.
     */
    static void showMsg(final String psMsg, final int piStatus) {
        Dialogs.setAlignment("center");
        if (bit(0x10, piStatus)) {
            Dialogs.setAlignment("left");
        }
        if (bit(1, piStatus)) {
            WMLBrowser.setVar("vLastMsg", psMsg);
        }
        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] SHOW MSG=[" + psMsg + "]");
        
        // On Android with vError "1", the text goes to the rejection card instead of a dialog.
        // vError is reset, and the abort skips the beep, wait and idle bits.
        if(WMLBrowser.getVar("ISANDROID").compareTo("1")==0 && WMLBrowser.getVar("vError").compareTo("1")==0){
            
            WMLBrowser.setVar("vMensajeError",psMsg);
            WMLBrowser.setVar("vError","0");
            WMLBrowser.go("$(P)Tx.wml#reprobada");
            Lang.abort("");
        }
        else if(Lang.parseInt(WMLBrowser.getVar("vCierreObserver")) < 1){
            Dialogs.show("\n" + psMsg);
        }
        if (bit(2, piStatus)) {
            WMLBrowser.beep("long", 1);
        }
        if (bit(8, piStatus)) {
            wait(0,0);
        }
        if (bit(4, piStatus)) {
            WMLBrowser.go("$(PUIDLE)");
            Lang.abort("");
        }
    }
    
    static void showMsgDb(final int piMsgId, final String psReplace, final int piStatus) {
        showMsg(getMsg(piMsgId, psReplace), piStatus);
    }
    
    /**
     * Finds message piMsgId in the func store: the hundreds give the view and the remainder,
     * padded to two digits, the key, so 148 gives view "1" and key "48". Field 2 of the record is
     * the text. A negative id returns psReplace itself as the message.
     */
    static String getMsg(final int piMsgId, final String psReplace) {
        String sView, sMsg;
        if (piMsgId < 0) {
            return psReplace;
        }
        sView = com.renmevik.wmlsjava.String.toString(piMsgId / 100);
        sMsg = com.renmevik.wmlsjava.String.elementAt(findFuncRecord(sView, "", piMsgId % 100, 2), 2, ";");
        // A non-empty psReplace fills each "XX" placeholder.
        if (psReplace.compareTo("") != 0) {
            sMsg = com.renmevik.wmlsjava.String.replace(sMsg, "XX", psReplace);
        }
        // Missing text falls back to a processing label. This check runs after the replacement, so
        // a missing record yields the label even when psReplace is set.
        if (sMsg.compareTo("") == 0) {
            sMsg = "PROCESANDO..";
        }
        // Turns the two-character backslash-n sequence stored in records into real line breaks.
        return com.renmevik.wmlsjava.String.replace(sMsg, "\\n", "\n");
    }
    
    /**
     * Returns the record that RecordStore.findRecord locates for psKey at field position piKeyPos
     * within view psView. It returns "" when the store does not open, setView does not return a
     * positive value, or no valid id comes back. The store is closed whenever it was opened.
     */
    static String findRecord(final String psDbName, final String psView, final String psKey, final int piKeyPos, final boolean pbOrdered) {
        String sRec = "";
        int iId;
        int iRs = RecordStore.openStore(psDbName, false);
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
    
    /**
     * Builds the func store key from the prefix plus piKey left-padded with zeros to piViewSize
     * characters (7 with size 2 gives "07"), searched at field position 1 in ordered mode.
     */
    static String findFuncRecord(final String psView, final String psKeyPrefix, final int piKey, final int piViewSize) {
        return findRecord("func", psView, psKeyPrefix + com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(piKey), "0", piViewSize), 1, true);
    }

    public static void showMsgHost(final String psErrorCode, final int piStatus) {
        showMsg(getHostErrorMsg(psErrorCode), piStatus);
    }
    
    /**
     * Parses the code as an integer and looks it up under view "H", so "05" and "5" both reach key
     * "05". Unlike getMsg, there is no fallback text, no XX replacement and no line-break
     * conversion.
     */
    public static String getHostErrorMsg(final String psErrorCode) {
        return com.renmevik.wmlsjava.String.elementAt(findFuncRecord("H", "", Lang.parseInt(psErrorCode), 2), 2, ";");
    }
    
    /**
     * Busy-waits until currentTicks reaches the target. The start is piBeginTicks when positive,
     * otherwise now. The delay added is piDelay, or PTMR when piDelay is 0 or less, times 50, so
     * PTMR "20" gives 1000 ticks.
     */
    static void wait(final int piBeginTicks, final int piDelay) {
        int lastTimer = (piBeginTicks > 0) ? piBeginTicks : com.renmevik.wmlsjava.System.currentTicks();
        lastTimer += ((piDelay <= 0) ? Lang.parseInt(WMLBrowser.getVar("PTMR")) : piDelay) * 50;
        while (lastTimer > com.renmevik.wmlsjava.System.currentTicks()) {
        }
    }

/**
 *   le e incrementa um numero (com ciclagem) numa depência
 *       @syntax    getNext(nome,vPadLeft)
 *       @param     nome       variável
 *       @param     vPadLeft   ancho
 *       @return    o numero gerado.
 *       @note      O número gerado é ciclado de 1 ao máximo da variável
 */
    public static String getNext(final String nome,final int vPadLeft){
        // Width 3 gives a maximum of 999: "041" becomes "042" and "999" wraps to "001".
        // vUpdateComercio is set so that updateComercio writes the merchant record back.
        final String sMaxValor = com.renmevik.wmlsjava.String.padLeft("", "9", vPadLeft);
        int iNum = Lang.parseInt( WMLBrowser.getVar(nome) );
        iNum = iNum == Lang.parseInt(sMaxValor) ? 1 : iNum+1;
        final String sValor = com.renmevik.wmlsjava.String.padLeft( com.renmevik.wmlsjava.String.toString(iNum),"0",vPadLeft);
        WMLBrowser.setEnv(nome, sValor);
        WMLBrowser.setVar("vUpdateComercio","1");
        return sValor;
    }

/**
 *   le a referência numérica e a formata com 4 dígitos (mínimo 1)
 *       @syntax    getTicket()
 *       @return    a referência formatada.
 */    public static String getTicket(){
        // Values below 1 become 1, and the result is padded to four digits, so "7" gives "0007".
        // Unlike getNext, it does not advance the number.
        int iNum = Lang.parseInt( WMLBrowser.getVar("WAReferencia") );
        iNum = iNum>=1 ? iNum :1;
        final String sValor = com.renmevik.wmlsjava.String.padLeft( com.renmevik.wmlsjava.String.toString(iNum),"0",4);
        WMLBrowser.setEnv("WAReferencia", sValor);
        return sValor;
    }
/**
 *   le o número do lote e o formata com 3 dígitos
 *       @syntax    getLote()
 *       @return    o lote formatado.
 */    public static String getLote(){
        // Normalizes WALote in place to three digits ("5" gives "005") without advancing it;
        // getNext("WALote", 3) in updateComercio is what moves it forward.
        final String sValor = com.renmevik.wmlsjava.String.padLeft( com.renmevik.wmlsjava.String.toString(Lang.parseInt(WMLBrowser.getVar("WALote"))),"0",3);
        WMLBrowser.setEnv("WALote", sValor);
        return sValor;
    }
/**
 *   monta o número de série com os 8 últimos dígitos de SERLNO
 *       @syntax    getSerie()
 *       @return    o numero gerado.
 */    public static String getSerie() {
        // Non-digit characters of SERLNO are dropped before the last eight digits are taken, so
        // "AB-1234567890" gives digits "1234567890" and returns "34567890".
        String sSerie,sRet;
        int iLen, index;
        sSerie = WMLBrowser.getVar("SERLNO");
        iLen = com.renmevik.wmlsjava.String.length(sSerie);
        sRet = "";
        for (index = 0; index < iLen; ++index) {
        	if (com.renmevik.wmlsjava.String.isNumeric(com.renmevik.wmlsjava.String.charAt(sSerie, index))) {
                sRet = sRet + com.renmevik.wmlsjava.String.charAt(sSerie, index);
            }
        }
        sSerie = sRet;
        return com.renmevik.wmlsjava.String.subString(sSerie, com.renmevik.wmlsjava.String.length(sSerie) - 8, 8);
    }
    
    /**
     * Lists, separated by ";", the variables that make up one merchant record. updateComercio
     * writes exactly these through addRecordFromVars, so a variable left out here is not stored
     * with the merchant.
     */
    static String getComVars() {
         return "IDComercio;WAComercio;WANmComercio;WACidComercio;WAPais;WATerminalID;WAReferencia;WALote;WASystemTraceNumber;WAComercioIncMenu;WALastTrx;WARefund;WALastTime;WALastDate;WAClaveIngMan;WAClaveCierre;WAClaveAnulac;WAIsFuncVentaCuota;WAIsFuncPosServic;WAIsFuncCashBack;WAIsPreAutoriz;WAIsClaveAnulacion;WAIsClaveCierre;WAIsClaveTecleo;WAIsCuotasComp;WAIsMultimoneda;WAIsImpTrack1;WAIs4UltimosDig;WAIsEnmascPan;WAIsCuotasDif;WAIsPropinaOn;WAIsIngMozo;WALlaveTrabajoPAN;WALlaveTrabajoMAC;WAIndicadorPgRap;WAImporteMaxSoles;WAImporteMaxDolares;WAImporteMaxPR;WAPgRapCred;WAPgRapDeb;WAPgRapVouchRed;WAPgRapSinPIN;WAPgRapRFU;WT01CodMoneda;WT01TipoSoftware;WT01PorcentajePropina;WT01FechaHora;WT01ClaveSupervisor;WT01Grupo1OpcionesDif;WT01Grupo2OpcionesDif;WT01CuotasOtrasMarcas;WT01TipoTerminal;WT01CapacidadesTerminal;WT01CapacidadesAddTerm;WT01CalificadoresTrans;WT01IndicadorSolicitudCVV2;WT01RFU1;WT01TresholdValueRandon;WT01TargetPercentage;WT01MaximunTargetPerc;WT01RFU2;WT01RFU3;" + "WABATCHLOCKED;WAContCierre;WATipoMonedaSelec;";
    }
    
    /**
     * Refreshes the status-bar reference for the link mode and writes the merchant record when
     * vUpdateComercio is "1", then clears that flag. It can then leave the script: a pending TMS
     * update or vTelcarga "1" each navigate and abort. Callers such as goCheckCierre reach their
     * next line only when neither flag is set.
     */
    public static void updateComercio() {
		if(WMLBrowser.getVar("WAModoConexao").compareTo("10")==0){
			WMLBrowser.setEnv("VWSBAR", "$(PWSBARD)");
		}
		else if(WMLBrowser.getVar("WAModoConexao").compareTo("02")==0){
			WMLBrowser.setEnv("VWSBAR", "$(PWSBARE)");
		}
		else if(WMLBrowser.getVar("WAModoConexao").compareTo("70")==0){
			WMLBrowser.setEnv("VWSBAR", "$(PWSBARG)");
		}


        final String idComercio = WMLBrowser.getVar("IDComercio");
        final String sComVars = getComVars();
        if(WMLBrowser.getVar("vUpdateComercio").compareTo("1")==0){
            
            final int iRsComercio = RecordStore.openStore("rsComercio", false);

            Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] WAReferenciaSend=["+WMLBrowser.getVar("WAReferenciaSend")+"]");
            // A pending close first advances WALote through getNext, so the stored record already
            // carries the next batch number.
            if(WMLBrowser.getVar("vFlagCierre").compareTo("1")==0){
                getNext("WALote",3);
                WMLBrowser.setEnv("vFlagCierre","0");
            }
            
            if(isvalid(iRsComercio)){
                Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] updateComercio IDComercio ==["+idComercio+"]");
                
                // The record is located by its "IDComercio=<id>" pair at position 0, with "&" as
                // separator. It is deleted and rewritten from the current variables only when
                // found; otherwise nothing is added.
                int iRecId = RecordStore.findRecord(iRsComercio, "IDComercio="+idComercio, 0, "&", false);
                Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] iRec=["+com.renmevik.wmlsjava.String.toString(iRecId)+"]");
                if(isvalid(iRecId)){
                    RecordStore.deleteRecord(iRsComercio, iRecId);
                    RecordStore.addRecordFromVars(iRsComercio,sComVars);
                }

                RecordStore.closeStore(iRsComercio);
                // Compaction runs on the closed store after the delete and re-add.
                RecordStore.defragStore("rsComercio");
            }
            else{
                // rsComercio did not open, so default merchant values are set and a new store is
                // created holding one record built from them.
                Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] updateComercio==[insert]");
                WMLBrowser.setEnv("vNumComercios","0");
                WMLBrowser.setEnv("IDComercio", "01");
                WMLBrowser.setEnv("WAComercio", "000000000");
                WMLBrowser.setEnv("WAReferencia", "0001");
                WMLBrowser.setEnv("WALote", "001");
                WMLBrowser.setEnv("WASystemTraceNumber", "000000");
                final int iRsComercio2 = RecordStore.openStore("rsComercio",true);
                RecordStore.addRecordFromVars(iRsComercio2,sComVars);
                RecordStore.closeStore(iRsComercio2);
            }
            
        }
        // The flag is cleared on every path, so a later call writes again only after something
        // sets it back to "1".
        WMLBrowser.setVar("vUpdateComercio","0");
        
        // The TMS flag is consumed here and control moves to the update check; the abort keeps the
        // card-removal branch below from also running.
        if(WMLBrowser.getVar("WAHASUPDATETMS").compareTo("1")==0){
            WMLBrowser.setEnv("WAHASUPDATETMS",0);
            WMLBrowser.go("$(P)cfgConexion2.wsc#goTMSCheckUpdates()");
            
            Lang.abort("");
        }
        
        if(WMLBrowser.getVar("vTelcarga").compareTo("1")==0){
            WMLBrowser.setVar("vTelcarga","0");
            // On Android the idle target is stored in JARNEXTCARD and the remove-card screen comes
            // first; elsewhere the idle script is called directly.
            if(WMLBrowser.getVar("ISANDROID").compareTo("1")==0){
                WMLBrowser.setVar("JARNEXTCARD","$(P)go.wsc#goIdle()");
                WMLBrowser.go("$(P)Remove.wml#Card");
            }
            else{
                WMLBrowser.go("$(P)go.wsc#goIdle()");
            }
            Lang.abort("");            
        }
    }
/**
 *   Converte a configuração do AID (WAIDProdAID) em 8 flags separadas por ';'
 *       @param     sRid       O RID da marca
 *       @return    As flags, do bit 7 ao bit 0.
 */    
    static String identificaValActivo(String sRid){
        // Looks up sRid as a name inside the WAIDProdAID value, parses the result as hex and emits
        // one "1" or "0" per bit, highest first. For example "A4" is 164 = 128+32+4, giving
        // "1;0;1;0;0;1;0;0". Element n of the result carries bit 7-n, which is how columns 0 and 2
        // in the callers map to 0x80 and 0x20.
        int iByte;
        String sByte0, sByte1, sByte2, sByte3, sByte4, sByte5, sByte6, sByte7, sResposta;
        sResposta = WMLBrowser.getVarFromStr(WMLBrowser.getVar("WAIDProdAID"),sRid);
        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>> AID CONFIG=[" + sResposta + "]");


        iByte = ISO.hexToInt(sResposta,true);
        sByte0 = bit(1, iByte) ? "1" : "0";
        sByte1 = bit(2, iByte) ? "1" : "0";
        sByte2 = bit(4, iByte) ? "1" : "0";
        sByte3 = bit(8, iByte) ? "1" : "0";
        sByte4 = bit(16, iByte) ? "1" : "0";
        sByte5 = bit(32, iByte) ? "1" : "0";
        sByte6 = bit(64, iByte) ? "1" : "0";
        sByte7 = bit(128, iByte) ? "1" : "0";

        sResposta= sByte7 + ";" + sByte6 + ";" + sByte5 + ";" + sByte4 + ";" + sByte3 + ";" + sByte2 + ";" + sByte1 + ";" + sByte0;
        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>> identificaValActivo RET=[" + sResposta + "]");
        return sResposta;
    }
    
    /**
     *   Identifica a marca do cartão pelo BIN; a variável vMarca recebe a marca
     */
    public static String identificaBin(final String psBinTran) {
        // Classifies the first six characters of the card number by string comparison, which
        // behaves as numeric ranges for six-digit input. Branches are tried in order and the first
        // hit wins: "601105" falls in the third branch and also inside the fourth branch's
        // 560000-623999 span, and gets the third. The fifth branch stops at 352799 where the sixth
        // begins. Unmatched input takes the last branch. vMarca is set, and the flag string for
        // the branch's RID is returned.
        String sBinTran, sMarca, sRid;
        sBinTran = com.renmevik.wmlsjava.String.subString(psBinTran, 0, 6);
        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] bin tx=[" + sBinTran + "]");
        if (sBinTran.compareTo("400000") >= 0 && sBinTran.compareTo("499999") <= 0) {
            sMarca = "VISA";
            sRid = "A000000003";
        } else if (sBinTran.compareTo("222100") >= 0 && sBinTran.compareTo("272099") <= 0 || sBinTran.compareTo("510000") >= 0
                && sBinTran.compareTo("559999") <= 0) {
            sMarca = "MASTERCARD";
            sRid = "A000000004";
        } else if (sBinTran.compareTo("300000") >= 0 && sBinTran.compareTo("305999") <= 0 || sBinTran.compareTo("309000") >= 0
                && sBinTran.compareTo("309999") <= 0 || sBinTran.compareTo("360000") >= 0 && sBinTran.compareTo("369999") <= 0
                || sBinTran.compareTo("380000") >= 0 && sBinTran.compareTo("396999") <= 0 || sBinTran.compareTo("601100") >= 0
                && sBinTran.compareTo("601109") <= 0 || sBinTran.compareTo("601120") >= 0 && sBinTran.compareTo("601149") <= 0
                || sBinTran.compareTo("601174") == 0 || sBinTran.compareTo("601177") >= 0 && sBinTran.compareTo("601179") <= 0
                || sBinTran.compareTo("601186") >= 0 && sBinTran.compareTo("601199") <= 0 || sBinTran.compareTo("644000") >= 0
                && sBinTran.compareTo("659999") <= 0) {
            sMarca = "DINERS";
            sRid = "A000000152";
        } else if (sBinTran.compareTo("500000") >= 0 && sBinTran.compareTo("509999") <= 0 || sBinTran.compareTo("560000") >= 0
                && sBinTran.compareTo("623999") <= 0 || sBinTran.compareTo("625000") >= 0 && sBinTran.compareTo("699999") <= 0) {
            sMarca = "MAESTRO";
            sRid = "A000000004";
        } else if (sBinTran.compareTo("306000") >= 0 && sBinTran.compareTo("308999") <= 0 || sBinTran.compareTo("310000") >= 0
                && sBinTran.compareTo("352799") <= 0 || sBinTran.compareTo("359000") >= 0 && sBinTran.compareTo("359999") <= 0
                || sBinTran.compareTo("370000") >= 0 && sBinTran.compareTo("379999") <= 0) {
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
        WMLBrowser.setVar("vMarca", sMarca);
        return identificaValActivo(sRid);
    }
    
    /**
     * Returns column 0 of identificaBin's flags, that is bit 0x80 of the AID configuration for the
     * RID the BIN maps to; identificaBin also overwrites vMarca along the way.
     */
    static boolean binIsVisa(final String psBin) {
        final boolean bBinIsVisa = actionIsEnabledForBrand(psBin, 0);
        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] Bin is Visa?=[" + com.renmevik.wmlsjava.String.toString(bBinIsVisa) + "]");
        return bBinIsVisa;
    }

/**
 *   Identifica se a marca pode transcionar PagoRapido
 *       @syntax    PagoRapidoIsEnabledForBrand(psAidPan,pbPrChip)
 *       @param     psAidPan        O AID ou numero de cartão
 *       @param     pbPrChip    TRUE ou FALSE depéndendo se é aid ou pan que vai no primeiro parâmetro
 *       @return    TRUE FALSE . Se pode ou no
 */    static boolean PagoRapidoIsEnabledForBrand(String psAidPan, boolean pbPrChip){
        // With pbPrChip true, psAidPan is used directly as the key into WAIDProdAID and vMarca is
        // left alone; otherwise it goes through identificaBin. Column 2 is bit 0x20 of the
        // configuration.
        String sEntry = ( pbPrChip ) ? identificaValActivo(psAidPan) : identificaBin(psAidPan);
        String sIsActionEnabled = com.renmevik.wmlsjava.String.elementAt(sEntry, 2, ";");
        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] Pago Rapido está habilitado?=[" + sIsActionEnabled + "]");
        return sIsActionEnabled.compareTo("1") == 0;
    }
   
    /**
     * Same check as actionIsEnabledForBrand; sAction serves only as a label in the log line.
     */
    static boolean isEnabledForBrand(String psCardNumber, int iOp, String sAction){
        boolean bIsEnable = actionIsEnabledForBrand(psCardNumber, iOp);
        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] " + sAction + " está habilitado?=[" + com.renmevik.wmlsjava.String.toString(bIsEnable)+ "]");
        return bIsEnable;
    }
   
    /**
     * Column piActionColumn of the flag string carries bit 7 minus that column, so column 0 with a
     * configuration of "80" returns true.
     */
    static boolean actionIsEnabledForBrand(String psCardBin, int piActionColumn){
        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] actionIsEnabledForBrand called, with psCardNumber;piActionColumn : =[" + psCardBin + ";" + com.renmevik.wmlsjava.String.toString(piActionColumn) + "]");
        return com.renmevik.wmlsjava.String.elementAt(identificaBin(psCardBin), piActionColumn, ";").compareTo("1") == 0;
    }

/**
 *   Aqui começo o cierre
 */    public static void start() {
        // Sets vTipoTrx to "11" before the password step. goCheckCierre redirects to the special
        // close whenever vTipoTrx is not "12", so a close started here takes that redirect when
        // WPWNMST is "3" or "4" and WAcierreEspecial is not "1".
        WMLBrowser.setVar("vTipoTrx", "11");
        goClaveSist();
    }
    
    /**
     * Fills WAIsClaveCierre from the PHABCLVCIE reference when empty. With "1" it prepares the
     * admin password screen, whose success target is goCheckCierre and whose error target is the
     * same screen; otherwise it goes straight to goCheckCierre.
     */
    public static void goClaveSist() {
        if (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAIsClaveCierre"))) {
            WMLBrowser.setEnv("WAIsClaveCierre", "$(PHABCLVCIE)");
        }
        if (WMLBrowser.getVar("WAIsClaveCierre").compareTo("1") == 0) {
            WMLBrowser.setVar("vAfterAdmPassUri", "$(P)cierre.wsc#goCheckCierre");
            WMLBrowser.setVar("vTitle", "CIERRE");
            WMLBrowser.setVar("vLabel", "CLAVE");
            WMLBrowser.setVar("vAfterAdmPassError", "$(P)menuSist.wml#claveAdm");
            WMLBrowser.setVar("vKeyType", "3");
            WMLBrowser.go("$(P)menuSist.wml#claveAdm");
        } else {
            WMLBrowser.go("$(P)cierre.wsc#goCheckCierre");
        }
        Lang.abort("");
    }
    
    /**
     * Second half of the close check: the "O" scan with the transaction-type filter on. An empty
     * batch sets vLoteOutrosVacio. If goCheckCierre already marked vLoteVisaVacio, the close ends
     * at idle; otherwise the detail report runs with the cierre2 finish step as its follow-up. A
     * non-empty batch goes to the same report with the field 63 value prepared.
     */
    public static void goCheckLoteEspecial() {
        WMLBrowser.setVar("vAfterDetailCierre", "");
        showMsg("REVISANDO LOTE\nESPERE POR FAVOR", 0xA);
        WMLBrowser.setVar("vCheckTrxNoContable",1);
        if (!temLote("O", "0")) {
            WMLBrowser.setVar("vCheckTrxNoContable","0");
            WMLBrowser.setEnv("WABATCHLOCKED", "0");
            WMLBrowser.setVar("vUpdateLote", "0");
            showMsg("LOTE OTRAS MARCAS VACIO", 0xA);
            WMLBrowser.setVar("vLoteOutrosVacio","true");
            // Both flags "true" means neither scan found a batch. On Android, vCierreObserver 2
            // makes later showMsg calls skip their dialog.
            if (WMLBrowser.getVar("vLoteVisaVacio").compareTo("true") == 0 && WMLBrowser.getVar("vLoteOutrosVacio").compareTo("true") == 0) {
                if(WMLBrowser.getVar("ISANDROID").compareTo("1") == 0) {
                    WMLBrowser.setVar("JARNEXTCARD","$(PUIDLE)");
                    WMLBrowser.setVar("vCierreObserver","2");
                    WMLBrowser.go("$(P)Tx.wml#aprobada");
                }
                else {
                    WMLBrowser.go("$(PUIDLE)");
                }
            } else {
                WMLBrowser.setVar("vAfterDetailCierre","$(P)cierre2.wsc#finish()");
                WMLBrowser.go("$(P)repDetailOper.wsc#printDetailOperOtrasMarcas()");
            }
            Lang.abort("");
        }
        // The fixed default is used when r63 is empty or when the QR-batch path has set vLtQR "1";
        // the result is copied to v0510r63 for the report.
        if(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("r63")) || WMLBrowser.getVar("vLtQR").compareTo("1")==0){
            WMLBrowser.setVar("r63", "434945525245204F4B2020202020202020202020");// valor padrão do campo 63
        }
        WMLBrowser.setVar("v0510r63",WMLBrowser.getVar("r63"));
        WMLBrowser.go("$(P)repDetailOper.wsc#printDetailOperOtrasMarcas()");
        Lang.abort("");

    }
    
    /**
     * Entry point after the password step. It clears both empty-batch flags, may redirect to the
     * special close, then scans with the "4" filter and the transaction-type filter on. An empty
     * result unlocks the batch and either prints the QR batch or continues to goCheckLoteEspecial.
     * A batch found is locked, the merchant record is written, and the counters and link settings
     * are prepared and a background dial started before the close is sent.
     */
    public static void goCheckCierre() {
        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] " + "WPWNMST=[" + WMLBrowser.getVar("WPWNMST") + "]");
        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] " + "parte1=[" + com.renmevik.wmlsjava.String.toString(WMLBrowser.getVar("WPWNMST").compareTo("3") == 0 || WMLBrowser.getVar("WPWNMST").compareTo("4") == 0) + "]");
        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] " + "parte2=[" + com.renmevik.wmlsjava.String.toString(WMLBrowser.getVar("vTipoTrx").compareTo("12") != 0) + "]");
        WMLBrowser.setVar("vLoteOutrosVacio","");
        WMLBrowser.setVar("vLoteVisaVacio","");

        if ((WMLBrowser.getVar("WPWNMST").compareTo("3") == 0 || WMLBrowser.getVar("WPWNMST").compareTo("4") == 0)
                && WMLBrowser.getVar("WAcierreEspecial").compareTo("1") != 0 && WMLBrowser.getVar("vTipoTrx").compareTo("12") != 0) {
            WMLBrowser.go("$(P)cierre1.wsc#preparaCierreEspecial()");
            Lang.abort("");
        }
        showMsg("REVISANDO LOTE\nESPERE POR FAVOR", 0xA);
        WMLBrowser.setVar("vCheckTrxNoContable", 1);
        // Empty "4" batch: vUpdateComercio "0" makes updateComercio skip the store write, but it
        // still refreshes the status bar and may navigate away on its own flags before the next
        // line runs.
        if (!temLote("4","0")) {
            WMLBrowser.setVar("vCheckTrxNoContable","0");
            WMLBrowser.setEnv("WABATCHLOCKED", "0");
            WMLBrowser.setVar("vUpdateComercio", "0");
            updateComercio();
            WMLBrowser.setVar("vLoteVisaVacio","true");
            // sQR "1" selects temLote's QR branch, which finds flagged cards captured as "QR" that
            // the "4" filter excludes. The filter flag was cleared just above, so types "15" and
            // "16" count here.
            if (temLote("4", "1")) {
                WMLBrowser.setVar("vLtQR","1");
                WMLBrowser.go("$(P)repDetailOper.wsc#goPrintDetailOper");
            } else {
                showMsg("LOTE VISA VACIO", 0xA);
                WMLBrowser.go("$(P)cierre.wsc#goCheckLoteEspecial()");
            }
            Lang.abort("");
        }
        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] cierre goCheckCierre = =[finalizou hasLote...]");
        WMLBrowser.setEnv("WABATCHLOCKED", "1");
        WMLBrowser.setVar("vUpdateComercio", "1");
        updateComercio();
        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] cierre goCheckCierre = =[finalizou updateComercio...]");
        if (WMLBrowser.getVar("vTipoTrx").compareTo("12") == 0 && WMLBrowser.getVar("WAMultiComercio").compareTo("S") == 0) {
            WMLBrowser.setVar("isMsgCierre", 0);
        } else {
            WMLBrowser.setVar("isMsgCierre", 1);
        }
        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] cierre goCheckCierre = =[dispara a discagem em background...]");
        // prepTel has to come first: on a fresh count it runs setVarsConexao, which sets the PWRLS
        // value that dialBackground branches on.
        prepTel();
        dialBackground();
        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] cierre goCheckCierre = =[finalizou a discagem em background...]");
        WMLBrowser.go("$(P)cierre1.wsc#sendCierre()");
        Lang.abort("");
    }
        
    /**
     * Routes the key pressed on the close prompt: "1" or "0d" starts the close, "2" or "1b"
     * returns to idle, and any other key shows the checkCierre card again. userevent is read only
     * for the log.
     */
    public static void decideCierre() {
        final String sEvent;
        final String sKey = WMLBrowser.getVar("userkey");        
        sEvent = WMLBrowser.getVar("userevent");
        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] decideCierre=[sKey="+ sKey +"]");
        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] decideCierre=[sEvent="+ sEvent +"]");
        if (sKey.compareTo("1") == 0 ||sKey.compareTo("0d") == 0 ) {
            WMLBrowser.go("$(P)cierre.wsc#start");
        } else if (sKey.compareTo("2") == 0 ||sKey.compareTo("1b") == 0) {
            WMLBrowser.go("$(PUIDLE)");
        } else {
            WMLBrowser.go("$(P)cierre.wml#checkCierre");
        }
        Lang.abort("");
    }
    
    
}
