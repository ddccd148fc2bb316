/*
 * Gathers connection statistics kept in browser variables and in the record store rsMetricas,
 * turns them into one report string, queues it in rsMetricasRE, dials out and posts each queued
 * report to the address in PURLMETRICA, then re-arms an alarm that calls start again a day later.
 * dial and prepTel choose and retry a connection profile: setVarsConexao picks Ethernet, SDLC or
 * GPRS, and each criaNo method writes that profile as an assignment string into an environment
 * entry, sets PWRLS and calls setParamHost for host, port and retry settings. Messages come from
 * the func record store through getMsg and are shown by showMsg, whose int argument is a bit mask.
 * All state is shared through WMLBrowser variables and environment entries, so the order of calls
 * decides which values each method reads.
 */
package com.sylefen.pwjar.scripts;

import com.renmevik.wmlsjava.Console;
import com.renmevik.wmlsjava.Dialogs;
import com.renmevik.wmlsjava.Lang;
import com.renmevik.wmlsjava.RecordStore;
import com.renmevik.wmlsjava.URL;
import com.renmevik.wmlsjava.WMLBrowser;
import com.renmevik.wmlsjava.Wmls2Java;

/**
 * Holds no fields; every method is static and keeps its state in browser variables, environment
 * entries and record stores.
 */
public class metrica extends Wmls2Java {

    /**
     * Expects at least 14 characters laid out as year(4) month(2) day(2) hour(2) minute(2)
     * second(2), as the offsets below show, and returns month abbreviation, day, year, then the
     * time after a dash.
     */
    static String formatDateToPrint(String data) {
        String ano = com.renmevik.wmlsjava.String.subString(data, 0, 4);
        String dia = com.renmevik.wmlsjava.String.subString(data, 6, 2);
        String mes = com.renmevik.wmlsjava.String.subString(data, 4, 2);
        String meses = "ENE;FEB;MAR;ABR;MAYO;JUN;JUL;AGO;SEPT;OCT;NOV;DIC";
        // Month digits map to a zero-based index into the semicolon list, so 03 parses to 3 and
        // selects element 2, MAR.
        mes = com.renmevik.wmlsjava.String.elementAt(meses, Lang.parseInt(mes) - 1, ";");
        return mes + " " + dia + " " + ano + "-" + com.renmevik.wmlsjava.String.subString(data, 8, 2) + ":"
                + com.renmevik.wmlsjava.String.subString(data, 10, 2)
                + ":" + com.renmevik.wmlsjava.String.subString(data, 12, 2);
    }

    /**
     * Same input layout as formatDateToPrint, but returns only day, month abbreviation and
     * four-digit year joined by slashes.
     */
    static String formatDateSimple(String data) {
        String ano = com.renmevik.wmlsjava.String.subString(data, 0, 4);
        String dia = com.renmevik.wmlsjava.String.subString(data, 6, 2);
        String mes = com.renmevik.wmlsjava.String.subString(data, 4, 2);
        String meses = "ENE;FEB;MAR;ABR;MAYO;JUN;JUL;AGO;SEPT;OCT;NOV;DIC";
        mes = com.renmevik.wmlsjava.String.elementAt(meses, Lang.parseInt(mes) - 1, ";");
        return dia + "/" + mes + "/" + ano;
    }

    /**
     * Each known pattern rebuilds the text from fixed offsets of data, and an unknown pattern
     * returns an empty string. Most patterns read the 14-character year-first layout, but DD/MM/YY
     * reads offsets 4, 2 and 0 with length 2, so it suits a six-character YYMMDD input.
     */
    static String formatDate(String data, String formato) {
        String dtFormated = "";
        if (formato.compareTo("DD/MM/YY") == 0) {
            dtFormated = com.renmevik.wmlsjava.String.subString(data, 4, 2) + "/";
            dtFormated = dtFormated + com.renmevik.wmlsjava.String.subString(data, 2, 2) + "/";
            dtFormated = dtFormated + com.renmevik.wmlsjava.String.subString(data, 0, 2);
        }
        if (formato.compareTo("HH:MM") == 0) {
            dtFormated = com.renmevik.wmlsjava.String.subString(data, 8, 2) + ":";
            dtFormated = dtFormated + com.renmevik.wmlsjava.String.subString(data, 10, 2);
        }
        if (formato.compareTo("HHMM") == 0) {
            dtFormated = com.renmevik.wmlsjava.String.subString(data, 8, 2) + ":";
            dtFormated = dtFormated + com.renmevik.wmlsjava.String.subString(data, 10, 2);
        }
        if (formato.compareTo("DDMM") == 0) {
            dtFormated = com.renmevik.wmlsjava.String.subString(data, 6, 2);
            dtFormated = dtFormated + com.renmevik.wmlsjava.String.subString(data, 4, 2);
        }
        if (formato.compareTo("MMDD") == 0) {
            dtFormated = com.renmevik.wmlsjava.String.subString(data, 4, 2);
            dtFormated = dtFormated + com.renmevik.wmlsjava.String.subString(data, 6, 2);
        }
        if (formato.compareTo("DD/MM/YYYY") == 0) {
            dtFormated = com.renmevik.wmlsjava.String.subString(data, 6, 2) + "/";
            dtFormated = dtFormated + com.renmevik.wmlsjava.String.subString(data, 4, 2) + "/";
            dtFormated = dtFormated + com.renmevik.wmlsjava.String.subString(data, 0, 4);
        } else if (formato.compareTo("HH:MM:SS") == 0) {
            dtFormated = com.renmevik.wmlsjava.String.subString(data, 8, 2) + ":";
            dtFormated = dtFormated + com.renmevik.wmlsjava.String.subString(data, 10, 2) + ":";
            dtFormated = dtFormated + com.renmevik.wmlsjava.String.subString(data, 12, 2);
        } else if (formato.compareTo("YYYY/MM/DD") == 0) {
            dtFormated = com.renmevik.wmlsjava.String.subString(data, 0, 4) + "/";
            dtFormated = dtFormated + com.renmevik.wmlsjava.String.subString(data, 4, 2) + "/";
            dtFormated = dtFormated + com.renmevik.wmlsjava.String.subString(data, 6, 2);
        } else if (formato.compareTo("YYMMDD") == 0) {
            dtFormated = com.renmevik.wmlsjava.String.subString(data, 2, 2);
            dtFormated = dtFormated + com.renmevik.wmlsjava.String.subString(data, 4, 2);
            dtFormated = dtFormated + com.renmevik.wmlsjava.String.subString(data, 6, 2);
        } else if (formato.compareTo("DDMMMYY") == 0) {
            String meses = "ENE;FEB;MAR;ABR;MAYO;JUN;JUL;AGO;SEPT;OCT;NOV;DIC";
            String mes = com.renmevik.wmlsjava.String.elementAt(meses,
                    Lang.parseInt(com.renmevik.wmlsjava.String.subString(data, 4, 2)) - 1, ";");
            dtFormated = com.renmevik.wmlsjava.String.subString(data, 6, 2);
            dtFormated = dtFormated + mes;
            dtFormated = dtFormated + com.renmevik.wmlsjava.String.subString(data, 2, 2);
        }

        return dtFormated;
    }

    /**
     * True only when every bit set in piBit is also set in piValor; bit(2, 14) is true because 14
     * is 8+4+2, while bit(16, 14) is false.
     */
    static boolean bit(int piBit, int piValor) {
        return ((piValor & piBit) == piBit);
    }

    static String getBit(int piBit, int piValor) {
        return (bit(piBit, piValor) ? "1" : "0");
    }

    /**
     * piStatus flags: 1 keeps the text in vLastMsg, 2 beeps, 4 jumps to the idle page and aborts,
     * 8 waits the PTMR delay, 16 left-aligns the dialog. The value 14 thus beeps, waits and then
     * leaves for idle.
     */
    static void showMsg(String psMsg, int piStatus) {
        Dialogs.setAlignment("center");
        if (bit(16, piStatus)) {
            Dialogs.setAlignment("left");
        }

        if (bit(1, piStatus)) {
            WMLBrowser.setVar("vLastMsg", psMsg);
        }

        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] SHOW MSG=[" + psMsg + "]");

        // On Android with vError set, the text goes to vMensajeError and the script moves to the
        // reprobada card in Tx.wml and aborts, so the beep, wait and idle flags below are not
        // reached in that case.
        if (WMLBrowser.getVar("ISANDROID").compareTo("1") == 0 && WMLBrowser.getVar("vError").compareTo("1") == 0) {
            WMLBrowser.setVar("vMensajeError", psMsg);
            WMLBrowser.setVar("vError", "0");
            WMLBrowser.go("$(P)Tx.wml#reprobada");
            Lang.abort("");
        } else if (Lang.parseInt(WMLBrowser.getVar("vCierreObserver")) < 1) {
            Dialogs.show("\n" + psMsg);
        }

        if (bit(2, piStatus)) {
            WMLBrowser.beep("long", 1);
        }

        if (bit(8, piStatus)) {
            wait(0, 0);
        }

        // Checked last so the beep and wait happen before the script aborts.
        if (bit(4, piStatus)) {
            WMLBrowser.go("$(PUIDLE)");
            Lang.abort("");
        }
    }

    static void showMsgDb(int piMsgId, String psReplace, int piStatus) {
        showMsg(getMsg(piMsgId, psReplace), piStatus);
    }

    /**
     * A negative id skips the lookup and returns psReplace itself as the message text.
     */
    static String getMsg(int piMsgId, String psReplace) {
        if (piMsgId < 0) {
            return psReplace;
        }

        // The id's hundreds give the view and the last two digits the key: 148 looks in view 1 for
        // key 48, and 205 in view 2 for key 05. The third field of the matching record is the
        // text.
        String sView = com.renmevik.wmlsjava.String.toString(piMsgId / 100);
        String sMsg = com.renmevik.wmlsjava.String.elementAt(findFuncRecord(sView, "", piMsgId % 100, 2), 2, ";");

        if (psReplace.compareTo("") != 0) {
            // Each XX placeholder is replaced only when a replacement is given.
            sMsg = com.renmevik.wmlsjava.String.replace(sMsg, "XX", psReplace);
        }

        // A missing record or empty field falls back to the processing text.
        if (sMsg.compareTo("") == 0) {
            sMsg = "PROCESANDO..";
        }

        // Stored texts carry a backslash followed by n, which becomes a real line break here.
        return com.renmevik.wmlsjava.String.replace(sMsg, "\\n", "\n");
    }

    /**
     * Opens the store without creating it and returns the whole matching record, or an empty
     * string when the store, the view or the key is not found. The store is closed on every path
     * that opened it.
     */
    static String findRecord(String psDbName, String psView, String psKey, int piKeyPos, boolean pbOrdered) {
        int iRs = RecordStore.openStore(psDbName, false);
        String sRec = "";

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

    /**
     * Searches the func store on field 1, with an ordered search, for psKeyPrefix followed by
     * piKey zero-padded to piViewSize digits; key 7 with size 2 becomes 07.
     */
    static String findFuncRecord(String psView, String psKeyPrefix, int piKey, int piViewSize) {
        return findRecord("func", psView,
                psKeyPrefix + com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(piKey), "0",
                        piViewSize), 1, true);
    }

    public static void showMsgHost(String psErrorCode, int piStatus) {
        showMsg(getHostErrorMsg(psErrorCode), piStatus);
    }

    /**
     * Host codes are looked up in view H with the code parsed and re-padded to two digits, so 5
     * and 05 find the same record; the result is the record's third field, with no fallback text
     * when absent.
     */
    public static String getHostErrorMsg(String psErrorCode) {
        return com.renmevik.wmlsjava.String.elementAt(findFuncRecord("H", "", Lang.parseInt(psErrorCode), 2), 2, ";");
    }


    /**
     * Busy-waits until the tick counter passes the target. A non-positive piBeginTicks starts from
     * now and a non-positive piDelay uses PTMR; the delay is multiplied by 50, so PTMR 3 waits 150
     * ticks.
     */
    static void wait(int piBeginTicks, int piDelay) {
        int lastTimer = (piBeginTicks > 0) ? piBeginTicks : com.renmevik.wmlsjava.System.currentTicks();
        lastTimer += ((piDelay <= 0) ? Lang.parseInt(WMLBrowser.getVar("PTMR")) : piDelay) * 50;

        while (lastTimer > com.renmevik.wmlsjava.System.currentTicks()) {
        }
    }

    /**
     * Clears the three retry counters that prepTel reads and stores the URI in vDlUri, so counts
     * left by an earlier sequence of attempts are not carried over.
     */
    static void setupDial(String psUriRedial) {
        WMLBrowser.setVarList("vTenTela;vTenTel;vTenDisc;", ";;;");
        WMLBrowser.setVar("vDlUri", psUriRedial);
    }

    /**
     * piPrepTel 2 hangs up and then prepares a profile, 1 only prepares, 0 dials with the current
     * settings; piShowMsg 1 allows progress messages. A failed dial leaves through $PUER and
     * aborts, so code after a call to dial runs only with a connection.
     */
    static void dial(int piPrepTel, int piShowMsg) {

        WMLBrowser.setEnv("VWWAST", "0");
        boolean bReg = false;
        String sMCon, sMsg, sSimId, sVWBINI = "", sConnected = "";

        if (piPrepTel == 2) {
            WMLBrowser.hangUp();
        }

        if (piPrepTel >= 1) {
            prepTel();
        }

        sMCon = WMLBrowser.getVar("vMCon");
        // Modes 70, 02 and 01 count as registering rather than connecting; prepTel uses the same
        // three codes to skip its vTenTela counter.
        bReg = (sMCon.compareTo("70") == 0 || sMCon.compareTo("02") == 0 || sMCon.compareTo("01") == 0);

        // WATerminalID keeps its value when set; otherwise the last eight digits of the serial
        // number from getSerie become the terminal ID.
        String esn = (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WATerminalID")))
                ? WMLBrowser.getVar("WATerminalID")
                : getSerie();
        WMLBrowser.setEnv("WATerminalID", esn);
        if (!WMLBrowser.isConnected()) {

            if (piShowMsg == 1 && WMLBrowser.getVar("vStQr").compareTo("") == 0 && WMLBrowser.getVar("WAINIAUTOBS").compareTo("1") != 0) {
                showMsg((bReg) ? "REGISTRANDO..." : "CONECTANDO...", 0);
            }

            // vDIALBG is read before being cleared, so a value of 1 skips the SIM check once; on
            // the PWRLS 3 profile, which criaNoGprs sets, it is cleared either way.
            String sDialBg = WMLBrowser.getVar("vDIALBG");
            if (WMLBrowser.getVar("PWRLS").compareTo("3") == 0) {
                WMLBrowser.setVar("vDIALBG", "");
            }
            if (WMLBrowser.getVar("PWRLS").compareTo("3") == 0 && sDialBg.compareTo("1") != 0) {
                sSimId = WMLBrowser.getVar("VNSIMCARDID");
                WMLBrowser.setVar("vDIALBG", "");
                // With a readable SIM id, a missing APN runs simId to load operator settings,
                // while an APN without an operator name only fills WAGPOP from the two characters
                // at offset 4 of the id through PGPID and PGPNAME; ids shorter than six characters
                // use the key x.
                if (sSimId.compareTo("") != 0 && sSimId.compareTo("invalid") != 0) {
                    if (WMLBrowser.getVar("VNGAPN").compareTo("") == 0) {
                        simId(sSimId, true);
                    } else if (com.renmevik.wmlsjava.String.isEmpty(com.renmevik.wmlsjava.String.trim(WMLBrowser.getVar("WAGPOP")))) {
                        String sID;
                        if (com.renmevik.wmlsjava.String.length(sSimId) >= 6) {
                            sID = WMLBrowser.getVarFromVar("PGPID", com.renmevik.wmlsjava.String.subString(sSimId, 4, 2));
                        } else {
                            sID = "x";
                        }
                        WMLBrowser.setEnv("WAGPOP", WMLBrowser.getVarFromVar("PGPNAME", sID));
                    }
                } else {
                    // No SIM id yet: once the WATWSC time in seconds has passed, message 148
                    // replaces the waiting text. Flags 14 beep, wait and go idle, so the dial
                    // below is skipped when messages are on.
                    if (Lang.parseInt(WMLBrowser.getVar("WATWSC")) <= com.renmevik.wmlsjava.System
                            .datetime2Seconds(com.renmevik.wmlsjava.System.datetime())) {
                        sMsg = getMsg(148, "");
                    } else {
                        sMsg = "AGUARDE\nIDENTIFICANDO\nDEL CHIP";
                    }
                    if (piShowMsg == 1) {
                        showMsg(sMsg, 14);
                    }
                }
            }

            // Timestamps taken just before and after dialing feed the M02 to M04 durations below.
            sVWBINI = com.renmevik.wmlsjava.System.datetime();
            // Mode 60, set by setVarsConexao for the user and password profile, dials with p;
            // every other mode uses i.
            WMLBrowser.dial((sMCon.compareTo("60") == 0) ? "p" : "i");
            sConnected = com.renmevik.wmlsjava.System.datetime();
            
            if (!WMLBrowser.isConnected()) {
                WMLBrowser.go("$PUER");
                Lang.abort("");
            }
        }

        if (WMLBrowser.getVar("ISANDROID").compareTo("1") != 0 && piShowMsg == 1 && WMLBrowser.getVar("vStQr").compareTo("") == 0) {
            showMsg("PROCESANDO", 0);
        }

        // Durations are recorded only when this call dialed and PWRLS is 0 or 3, the SDLC and GPRS
        // profiles; the Ethernet profile sets 1 and records none of M02 to M04.
        if (!com.renmevik.wmlsjava.String.isEmpty(sVWBINI) && (WMLBrowser.getVar("PWRLS").compareTo("0") == 0 || WMLBrowser.getVar("PWRLS").compareTo("3") == 0)) {
            // Each duration is a difference of datetime2Seconds values times 1000; a VWBMOD time 4
            // seconds after dialing began stores 4000 for M02.
            WMLBrowser.setEnv(   "M02",(com.renmevik.wmlsjava.System.datetime2Seconds(WMLBrowser.getVar("VWBMOD")) - com.renmevik.wmlsjava.System.datetime2Seconds(sVWBINI)) * 1000 );
            addMetrica("M02", "M02");

            if (!com.renmevik.wmlsjava.String.isEmpty(sConnected)) {
                // SDLC measures from VWBUP to the end of dialing as M04; other protocols measure
                // from VWBPPP as M03.
                if (WMLBrowser.getVar("VNPROT").compareTo("SDLC") == 0) {
                    WMLBrowser.setEnv(      "M04",(com.renmevik.wmlsjava.System.datetime2Seconds(sConnected) - com.renmevik.wmlsjava.System.datetime2Seconds(WMLBrowser.getVar("VWBUP"))) * 1000  );
                    addMetrica("M04", "M04");

                } else {
                    WMLBrowser.setEnv(  "M03",(com.renmevik.wmlsjava.System.datetime2Seconds(sConnected) - com.renmevik.wmlsjava.System.datetime2Seconds(WMLBrowser.getVar("VWBPPP"))) * 1000 );
                    addMetrica("M03", "M03");
                }
            }
        }

        // These three counters are queued on each call, connected before or not; addMetrica clears
        // each source variable after storing it.
        addMetrica("M11", "VWNOAN");
        addMetrica("M12", "VWNOCA");
        addMetrica("M16", "VWNRS");
    }

    /**
     * Advances the retry state kept in vNumIntentos, vTipoHost, vTenTel and vTenDisc, loading a
     * fresh connection profile only when vTenDisc counts from zero.
     */
    static void prepTel() {

        boolean bUsaNoAdm = false;
        int iTenTel = Lang.parseInt(WMLBrowser.getVar("vTenTel"));
        int iTenDisc = Lang.parseInt(WMLBrowser.getVar("vTenDisc"));
        String sMCon;

        // First use starts on the primary host, vTipoHost 1, with no attempts counted.
        if (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("vNumIntentos"))) {
            WMLBrowser.setVar("vNumIntentos", "0");
            WMLBrowser.setVar("vTipoHost", "1");
        }

        int iNumIntentos = (Lang.parseInt(WMLBrowser.getVar("vNumIntentos")) + 1);
        WMLBrowser.setVar("vNumIntentos", com.renmevik.wmlsjava.String.toString(iNumIntentos));

        // After more than vMaxTries attempts on the primary host, switches to the secondary host
        // and counts that as its first attempt; nothing here switches back to 1.
        if ((iNumIntentos > 1 && iNumIntentos > Lang.parseInt(WMLBrowser.getVar("vMaxTries"))
                && WMLBrowser.getVar("vTipoHost").compareTo("1") == 0)) {

            WMLBrowser.setVar("vNumIntentos", "1");
            WMLBrowser.setVar("vTipoHost", "2");
        }

        // When the attempts on the current profile reach vMaxTries, vTenTel rises and vTenDisc
        // restarts at 0, forcing a profile reload below. With vMaxTries 2 and both counters at 0,
        // calls 1 and 3 load the profile and call 5 reaches vTenTel 2 and fails.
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

            if (iTenTel >= 2) {

                // Error 2109 is set before the jump to $PUER; abort stops the script so no dial
                // follows.
                WMLBrowser.setEnv("VWERRNO", 2109);
                WMLBrowser.go("$PUER");
                Lang.abort("");
            }

            // setVarsConexao runs setParamHost, which rereads vTipoHost, so a host switch above
            // takes effect here, and for SDLC it also selects the secondary phone number.
            setVarsConexao();

            sMCon = WMLBrowser.getVar("vMCon");

            WMLBrowser.setVar("vISOCh", (WMLBrowser.getVar("VNPROT").compareTo("SDLC") != 0) ? "nac" : "SDLC");
            // Decodes URL escapes in these profile values after they were loaded from the
            // assignment string.
            unescapeVars("VNUSER,VNPASS,VNPREF,VNMI1,VNAWDT,VNTEL1,VNGAPN");
        } else {
            sMCon = WMLBrowser.getVar("vMCon");
        }

        // Stored after any reload, so the next call sees one more attempt on this profile.
        WMLBrowser.setVar("vTenDisc", iTenDisc + 1);

        if (sMCon.compareTo("70") != 0 && sMCon.compareTo("02") != 0 && sMCon.compareTo("01") != 0) {
            WMLBrowser.setVar("vTenTela", (Lang.parseInt(WMLBrowser.getVar("vTenTela")) + 1));
        }
    }

    /**
     * Chooses the profile from WAModoConexao, or PCONNMODESDEF when it is empty: 02 Ethernet, 10
     * SDLC, 70 GPRS. Any other mode with both WAUSER and WAPASS set uses the SDLC template with
     * those credentials and vMCon 60; otherwise no profile is loaded.
     */
    static void setVarsConexao() {

        String sModoConexao = WMLBrowser.getVar(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAModoConexao")) ? "PCONNMODESDEF"
                : "WAModoConexao");

        if (sModoConexao.compareTo("02") == 0) {
            WMLBrowser.setVarsFromEnv(criaNoEthernet());

        } else if (sModoConexao.compareTo("10") == 0) {
            WMLBrowser.setVarsFromEnv(criaNoSdlc());
        } else if (sModoConexao.compareTo("70") == 0) {
            WMLBrowser.setVarsFromEnv(criaNoGprs());

        } else if (WMLBrowser.getVar("WAUSER").compareTo("") != 0
                && WMLBrowser.getVar("WAPASS").compareTo("") != 0) {

            WMLBrowser.setVarsFromEnv(criaNoSdlc());
            WMLBrowser.setVar("VNUSER", "$(WAUSER)");
            WMLBrowser.setVar("VNPASS", "$(WAPASS)");
            WMLBrowser.setVar("vMCon", "60");
        }

        WMLBrowser.setVarList("VNDEVT,VNCOND,VNPROT,", "$VNDEVT;$VNCOND;$VNPROT;");
    }

    /**
     * Each criaNo method builds an ampersand-separated assignment string from configuration
     * values, stores it in an environment entry and returns that entry's name for setVarsFromEnv.
     * This one also sets PWRLS 1 and host settings for mode 02.
     */
    static String criaNoEthernet() {

        String sVarsPosweb = "VNPROT=LAN&VNCOND=RMDM&VNDEVT=0&VNIP=" + WMLBrowser.getVar("VNIP") + "&VNNMSK="
                + WMLBrowser.getVar("VNNMSK") + "&VNGWY=" + WMLBrowser.getVar("VNGWY") + "&VNDNS1="
                + WMLBrowser.getVar("VNDNS1") + "&VNDNS2=" + WMLBrowser.getVar("VNDNS2");
        WMLBrowser.setEnv("PWRLS", "1");
        WMLBrowser.setEnv("VWSBAR", "$PWSBARE");
        setParamHost("02");

        String sNoEthernet = sVarsPosweb + "&vISOCh=nac&vMCon=02";

        WMLBrowser.setEnv("WANoAdmEthernet", sNoEthernet);

        return "WANoAdmEthernet";
    }

    static String criaNoGprs() {

        // The GPRS template fixes device type 3 and the dial string, takes APN, user and password
        // from WAApn, WAUsuario and WAClaveAcceso, and leaves DNS and prefix empty.
        String sVarsPosweb = "VNPROT=PPP&VNCOND=RMDM&VNPREF=&VNDNS1=&VNDNS2=&VNDEVT=3&VNGAPN="
                + WMLBrowser.getVar("WAApn") + "&VNGPIN=4&VNTEL1=*99***1#&VNMI1=&VNCHAP=&VNUSER="
                + WMLBrowser.getVar("WAUsuario") + "&VNPASS=" + WMLBrowser.getVar("WAClaveAcceso");
        // PWRLS 3 is what dial later checks for the SIM and metrics steps.
        WMLBrowser.setEnv("PWRLS", "3");
        WMLBrowser.setEnv("VWSBAR", "$PWSBARG");
        setParamHost("70");

        String sNoGprs = sVarsPosweb + "&vISOCh=nac&vMCon=70";
        WMLBrowser.setEnv("WANoAdmGprs", sNoGprs);

        return "WANoAdmGprs";
    }

    static String criaNoSdlc() {
        String sTel, sVarsPosweb;
        // The prefix is the dial type, T by default, followed by WAPrefijoTel or the PFREFTEL
        // default.
        String sPref = (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WATipoMarcacion"))) ? "T"
                : WMLBrowser.getVar("WATipoMarcacion");
        sPref += WMLBrowser.getVar((com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAPrefijoTel"))) ? "PFREFTEL"
                : "WAPrefijoTel");

        // vTipoHost, switched by prepTel, chooses between primary and secondary phone numbers,
        // each with a P default.
        if (WMLBrowser.getVar("vTipoHost").compareTo("1") == 0) {
            sTel = WMLBrowser.getVar((com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WATelPrimario"))) ? "PTELPRINC"
                    : "WATelPrimario");
        } else {
            sTel = WMLBrowser.getVar((com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WATelSecundario"))) ? "PTELSECUN"
                    : "WATelSecundario");
        }

        sVarsPosweb = "VNPROT=SDLC&VNCOND=LMDM&VNDEVT=0&VNCONR=1200&VNAWDT=&VNWDT=-1&VNPREDIAL1=&VNTEL1=" + sTel
                + "&VNPREF=" + sPref;
        // PWRLS 0 enables the M02 and M04 metrics in dial.
        WMLBrowser.setEnv("PWRLS", "0");
        WMLBrowser.setEnv("VWSBAR", "$PWSBARD");
        setParamHost("10");

        String sNoSdlc = sVarsPosweb + "&vISOCh=sdlc&vMCon=10";

        WMLBrowser.setEnv("WANoAdmDialSDLC", sNoSdlc);

        return "WANoAdmDialSDLC";
    }

    /**
     * Walks a comma list of variable names and replaces each non-empty value with its URL-decoded
     * form; empty ones are left alone.
     */
    static void unescapeVars(String psVarList) {

        int iNumElements = com.renmevik.wmlsjava.String.elements(psVarList, ",");
        String sVarName;

        for (int i = 0; i < iNumElements; i++) {

            sVarName = com.renmevik.wmlsjava.String.elementAt(psVarList, i, ",");

            if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar(sVarName))) {
                WMLBrowser.setVar(sVarName, URL.unescapeString(WMLBrowser.getVar(sVarName)));
            }
        }
    }

    /**
     * Host, port and TPDU come from the WT01 overrides when set, else from P defaults, for the
     * side chosen by vTipoHost. tpConnection sets the retries: GPRS uses its own override with
     * default 2, Ethernet uses 2, and SDLC replaces retries and both timeouts with dial-specific
     * values. Any other code leaves vMaxTries empty.
     */
    static void setParamHost(String tpConnection) {

        String sIsoHost, sIsoPort, sTpdu, sNII, sMaxTries = "", sTimeCon, sTimeRes;
        if (WMLBrowser.getVar("vTipoHost").compareTo("1") == 0) {
            sIsoHost = WMLBrowser.getVar(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WT01HostPrincipal")) ? "PHOSTPRINC"
                    : "WT01HostPrincipal");
            sIsoPort = WMLBrowser.getVar(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WT01PuertoPrincipal")) ? "PPORTPRINC"
                    : "WT01PuertoPrincipal");
            sTpdu = WMLBrowser.getVar(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WT01TPDUPrincipal")) ? "PTPDUPRINC"
                    : "WT01TPDUPrincipal");
            // The NII is the three characters from offset 3 of the TPDU, so 6000120000 gives 012.
            sNII = com.renmevik.wmlsjava.String.subString(sTpdu, 3, 3);
            sTimeCon = com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAIpHostTmoCon")) ? WMLBrowser.getVar("PTMOCONEX")
                    : WMLBrowser.getVar("WAIpHostTmoCon");
            sTimeRes = com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WT01TemporizadorRpta")) ? WMLBrowser.getVar("PTMORESHST")
                    : WMLBrowser.getVar("WT01TemporizadorRpta");

            if (tpConnection.compareTo("70") == 0) {
                sMaxTries = com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAGprsReintentos")) ? "2"
                        : WMLBrowser.getVar("WAGprsReintentos");
            } else if (tpConnection.compareTo("02") == 0) {
                sMaxTries = "2";
            }

        } else {
            sIsoHost = WMLBrowser.getVar(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WT01HostSecundario")) ? "PHOSTSECUN"
                    : "WT01HostSecundario");
            sIsoPort = WMLBrowser.getVar(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WT01PuertoSecundario")) ? "PPORTSECUN"
                    : "WT01PuertoSecundario");
            sTpdu = WMLBrowser.getVar(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WT01TPDUSecundario")) ? "PTPDUSECUN"
                    : "WT01TPDUSecundario");
            sNII = com.renmevik.wmlsjava.String.subString(sTpdu, 3, 3);
            sTimeCon = com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAIpHostAltTmoCon")) ? WMLBrowser.getVar("PTMOCONEX")
                    : WMLBrowser.getVar("WAIpHostAltTmoCon");
            sTimeRes = com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WATemporizadorRptaAlt")) ? WMLBrowser.getVar("PTMORESHST")
                    : WMLBrowser.getVar("WATemporizadorRptaAlt");

            if (tpConnection.compareTo("70") == 0) {
                sMaxTries = com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAGprsReintentosAlt")) ? "2"
                        : WMLBrowser.getVar("WAGprsReintentosAlt");
            } else if (tpConnection.compareTo("02") == 0) {
                sMaxTries = "2";
            }
        }

        if (tpConnection.compareTo("10") == 0) {
            sMaxTries = !com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAReintentosDial")) ? WMLBrowser.getVar("WAReintentosDial") : "2";
            sTimeCon = com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WATmoConexionDial")) ? WMLBrowser.getVar("PTMOCONEX")
            : WMLBrowser.getVar("WATmoConexionDial");
            sTimeRes = com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WATmoEspDial")) ? WMLBrowser.getVar("PTMORESHST")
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
        // Four-character timeouts keep only their last two characters, so 0030 becomes 30; other
        // lengths pass through.
        WMLBrowser.setEnv("VNCONNTO", ((com.renmevik.wmlsjava.String.length(sTimeCon) == 4) ? com.renmevik.wmlsjava.String.subString(sTimeCon, 2, 2) : sTimeCon));
        WMLBrowser.setEnv("VWTRTO", ((com.renmevik.wmlsjava.String.length(sTimeRes) == 4) ? com.renmevik.wmlsjava.String.subString(sTimeRes, 2, 2) : sTimeRes));
    }

    /**
     * Appends a record code;value to rsMetricas, creating the store if needed, then clears the
     * variable so the same reading is not queued twice. getMetricas later groups these records by
     * code.
     */
    static void addMetrica(String psMetrica, String psEstatistica) {
        int iRS = RecordStore.openStore("rsMetricas", true);

        if (isvalid(iRS)) {
            RecordStore.addRecord(iRS,
                    psMetrica + ";" + WMLBrowser.getVar(psEstatistica));
            WMLBrowser.setEnv(psEstatistica, "");
            RecordStore.closeStore(iRS);
        }
    }

    /**
     * Without an APN, message 184 is prepared and the x entry of PGPVALS is applied. With a serial
     * of at least six characters, the two characters at offset 4 select the operator through
     * PGPID, WAGPOP gets its name, and sId is cleared before the PGPVALS lookup.
     */
    static void simId(String psSerial, boolean pbAbort) {
        String sMsg = "";
        String sId = "";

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
        // The message, when any, beeps and waits; with pbAbort, flags 14 also return to idle and
        // abort, otherwise flags 10 let the caller continue.
        if (sMsg.compareTo("") != 0) {
            showMsg(sMsg, (pbAbort ? 14 : 10));
        }
    }

    // Adds two numeric strings, splitting off the last 8 digits of each
    static String somar(String psNA, String psNB) {
        int iCD = 8;
        int iSNA = com.renmevik.wmlsjava.String.length(psNA);
        int iSNB = com.renmevik.wmlsjava.String.length(psNB);

        // The low parts are the last eight characters of each input.
        int iNA = Lang.parseInt(com.renmevik.wmlsjava.String.subString(psNA, iSNA - iCD, iCD));
        int iNB = Lang.parseInt(com.renmevik.wmlsjava.String.subString(psNB, iSNB - iCD, iCD));

        String sResp = com.renmevik.wmlsjava.String.toString(iNA + iNB);

        // Characters of the low sum beyond the eighth are parsed as a carry and added to the sum
        // of the high parts.
        int iSoma = Lang.parseInt(com.renmevik.wmlsjava.String.subString(sResp, 0, com.renmevik.wmlsjava.String.length(sResp) - iCD));
        iNA = Lang.parseInt(com.renmevik.wmlsjava.String.subString(psNA, 0, iSNA - iCD));
        iNB = Lang.parseInt(com.renmevik.wmlsjava.String.subString(psNB, 0, iSNB - iCD));

        iSoma = (iNA + iNB) + iSoma;
        // The high sum is prefixed only when nonzero, and the low-sum text follows unchanged.
        return ((iSoma == 0) ? "" : com.renmevik.wmlsjava.String.toString(iSoma)) + sResp;
    }

    /**
     * Reads the numeric variable nome, adds one, and wraps from the all-nines value of vPadLeft
     * digits back to 1; with width 3, 041 becomes 042 and 999 becomes 001. The padded value is
     * saved and vUpdateComercio is set to 1.
     */
    public static String getNext(String nome, int vPadLeft) {
        String n = com.renmevik.wmlsjava.String.padLeft("", "9", vPadLeft);
        int num;
        num = Lang.parseInt(WMLBrowser.getVar(nome));
        num = (num == Lang.parseInt(n) ? 1 : num + 1);
        String str = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(num), "0", vPadLeft);
        WMLBrowser.setEnv(nome, str);
        WMLBrowser.setVar("vUpdateComercio", "1");
        return str;
    }

    /**
     * Does not advance the reference; it only raises values below 1 to 1 and pads to four digits,
     * so 27 is saved and returned as 0027.
     */
    public static String getTicket() {

        int num = Lang.parseInt(WMLBrowser.getVar("WAReferencia"));
        num = (num >= 1 ? num : 1);

        String str = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(num), "0", 4);
        WMLBrowser.setEnv("WAReferencia", str);
        return str;

    }

    /**
     * Rewrites WALote padded to three digits, 7 becoming 007, without changing its value.
     */
    public static String getLote() {

        int num = Lang.parseInt(WMLBrowser.getVar("WALote"));

        String str = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(num), "0", 3);
        WMLBrowser.setEnv("WALote", str);
        return str;

    }

    /**
     * Keeps only the digit characters of SERLNO and returns the last eight; AB-1234-567890 gives
     * 34567890.
     */
    public static String getSerie() {
        String str = "";
        String ret = "";
        int num = 0;

        str = WMLBrowser.getVar("SERLNO");
        num = com.renmevik.wmlsjava.String.length(str);

        for (int index = 0; index < num; index++) {
            if (com.renmevik.wmlsjava.String.isNumeric(com.renmevik.wmlsjava.String.charAt(str, index))) {
                ret += com.renmevik.wmlsjava.String.charAt(str, index);
            }
        }
        str = ret;
        str = com.renmevik.wmlsjava.String.subString(str, com.renmevik.wmlsjava.String.length(str) - 8, 8);
        return str;
    }

    /**
     * The report is queued before dialing because a failed dial aborts inside dial; the queued
     * report then stays in rsMetricasRE and is sent on a later run together with newer ones.
     */
    public static void start() {

        String sMetricas;
        int iReg;

        saveMetricas(getMetricas());

        dial(1,1);

        int iRS = RecordStore.openStore("rsMetricasRE", false);
        if (isvalid(iRS)) {

            iReg = RecordStore.findFirstRecord(iRS);

            // Each queued report is posted in turn; only those for which transact returns a
            // positive value are deleted, the rest stay for the next run.
            while (isvalid(iReg) && iReg > 0) {

                sMetricas = RecordStore.getRecord(iRS, iReg);

                Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] Metricas=[" + sMetricas
                + "]");

                // Result variables are cleared before each post so a failed transaction does not
                // show the previous report's reply.
                WMLBrowser.setVarList("vResult;vMessage;", ";;");
                WMLBrowser.setPostfield("pMetricas", sMetricas);

                int iRet = WMLBrowser.transact(WMLBrowser.getVar("PURLMETRICA"));

                Console.printLn(
                        "(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] vResult=["
                                + WMLBrowser.getVar("vResult") + "]");
                Console.printLn(
                        "(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] vMessage=["
                                + WMLBrowser.getVar("vMessage") + "]");

                // On success, a nonzero vResult shows vMessage while zero shows an empty dialog;
                // flag 8 waits the PTMR delay.
                if (iRet > 0) {
                    showMsg((Lang.parseInt(WMLBrowser.getVar("vResult")) == 0 ? ""
                                    : WMLBrowser.getVar("vMessage")), 8);
                    RecordStore.deleteRecord(iRS, iReg);
                }

                iReg = RecordStore.findNextRecord(iRS);
            }

            RecordStore.closeStore(iRS);
            // Compacts the store after the deletions above.
            RecordStore.defragStore("rsMetricasRE");

        }

        // Re-arms alarm 2 for 86400 seconds, one day, from now, pointing back to start.
        // getMetricas reads VWAL2 and WAMILI for its HCON field, so the report built on the next
        // run carries the time set here.
        WMLBrowser.setEnv("WAMILI", (com.renmevik.wmlsjava.System.currentTicks() % 1000));
        WMLBrowser.setEnv("VWAL2",
                com.renmevik.wmlsjava.System.seconds2Datetime((com.renmevik.wmlsjava.System.currentTimeSecs() + 86400)));
        WMLBrowser.setEnv("VWALURL2", "$(P)metrica.wmls#start");
        WMLBrowser.setEnv("VWENAL2", "1");

        // Leaves for the idle page; abort ends the script here.
        WMLBrowser.go("$PUIDLE");
        Lang.abort("");

    }

    /**
     * Returns H[...]%23B[...]: a header of terminal fields, then each metric code in order from
     * M01 to M19 as code=sum,min,max. Counter metrics carry only a value, and anything unrecorded
     * is NA. Reading consumes the data: QTD, the counter variables and the rsMetricas store are
     * cleared.
     */
    static String getMetricas() {

        String sResp;

        String sView, sValor, sMP123 = "", sMaior = "", sMenor = "", s = "";
        String sList, sList1, sListMP1;
        int iReg, i, j;
        String sMP1;

        sResp = "H[";
   
    
        // DTM takes the year-first date, and HCON the time from VWAL2 followed by WAMILI.
        sResp += "DTM=" + formatDate(com.renmevik.wmlsjava.System.datetime(), "YYYY/MM/DD") + ";";
        sResp += "QTD=" + WMLBrowser.getVar("QTD") + ";";
        sResp += "VERP=1.0;";
        sResp += "MOLP=" + WMLBrowser.getVar("PVERFM") + ";";
        sResp += "NUML=" + WMLBrowser.getVar("WATerminalID") + ";";
        sResp += "NUMS=" + WMLBrowser.getVar("WASERLNO") + ";";
        sResp += "MID=" + WMLBrowser.getVar("WAComercio") + ";";
        sResp += "HCON=" + formatDate(WMLBrowser.getVar("VWAL2"), "HH:MM:SS") + ":" + WMLBrowser.getVar("WAMILI")
                + ";";
        sResp += "PWCLIENT=VISANETPER;";
        sResp += "LANG=es;";
        sResp += "COUN=PE";
        sResp += "]";

        WMLBrowser.setVar("QTD", "");

        // Each counter becomes value,NA,NA, or NA,NA,NA when empty, so every entry has three
        // fields like the aggregated ones.
        sMP1 = "M05=" + ((WMLBrowser.getVar("VWBUSY").compareTo("") == 0) ? "NA,NA,NA;" : WMLBrowser.getVar("VWBUSY") + ",NA,NA;")
                + "M06=" + ((WMLBrowser.getVar("VWCNER").compareTo("") == 0) ? "NA,NA,NA;" : WMLBrowser.getVar("VWCNER") + ",NA,NA;")
                + "M07=" + ((WMLBrowser.getVar("VWCNOK").compareTo("") == 0) ? "NA,NA,NA;" : WMLBrowser.getVar("VWCNOK") + ",NA,NA;")
                + "M10=" + ((WMLBrowser.getVar("VWNLP").compareTo("") == 0) ? "NA,NA,NA;" : WMLBrowser.getVar("VWNLP") + ",NA,NA;")
                + "M13=" + ((WMLBrowser.getVar("VWNOCO").compareTo("") == 0) ? "NA,NA,NA;" : WMLBrowser.getVar("VWNOCO") + ",NA,NA;")
                + "M14=" + ((WMLBrowser.getVar("VWNODT").compareTo("") == 0) ? "NA,NA,NA;" : WMLBrowser.getVar("VWNODT") + ",NA,NA;")
                + "M15=" + ((WMLBrowser.getVar("VWNOLN").compareTo("") == 0) ? "NA,NA,NA;" : WMLBrowser.getVar("VWNOLN") + ",NA,NA;")
                + "M19=" + ((WMLBrowser.getVar("VWUSAB").compareTo("") != 0) ? WMLBrowser.getVar("VWUSAB") + ",NA,NA;"
                        : "NA,NA,NA;");

        WMLBrowser.setVarList("VWBUSY;VWCNER;VWCNOK;VWNLP;VWNOCO;VWNODT;VWNOLN;VWUSAB;", ";;;;;;;;");

        sList = "M01;M02;M03;M04;M08;M09;M11;M12;M16;M17;M18";

        int iRS = RecordStore.openStore("rsMetricas", false);

        // For each code, a filter view on field 0 selects its records, and the field 1 values give
        // the largest, the smallest and a running total via somar; values 3, 7 and 5 give minimum
        // 3 and maximum 7. A code with no records yields code=NA,NA,NA.
        for (i = 0; i < com.renmevik.wmlsjava.String.elements(sList, ";"); i++) {

            sView = com.renmevik.wmlsjava.String.elementAt(sList, i, ";");

            if (isvalid(iRS)) {
                RecordStore.setFilterView(iRS, sView, 0, ";");

                iReg = RecordStore.findFirstRecord(iRS);

                while (isvalid(iReg) && iReg > 0) {

                    sValor = com.renmevik.wmlsjava.String.elementAt(RecordStore.getRecord(iRS, iReg), 1, ";");

                    // An empty sMaior marks the first record, which seeds both extremes;
                    // comparisons parse the text as integers.
                    if (sMaior.compareTo("") == 0 || Lang.parseInt(sMaior) < Lang.parseInt(sValor)) {
                        sMaior = sValor;
                    }

                    if (sMenor.compareTo("") == 0 || Lang.parseInt(sMenor) > Lang.parseInt(sValor)) {
                        sMenor = sValor;
                    }

                    s = somar(s, sValor);
                    iReg = RecordStore.findNextRecord(iRS);
                }

            }

            sMP123 +=    sView + "="  + ((s.compareTo("") == 0) ?  "NA" : com.renmevik.wmlsjava.String.toString(s)) + "," + ((sMenor.compareTo("") == 0) ? "NA" : com.renmevik.wmlsjava.String.toString(sMenor)) + "," + ((sMaior.compareTo("") == 0) ? "NA"  : com.renmevik.wmlsjava.String.toString(sMaior)) + ";";


            // Reset before the next code so extremes and totals do not carry over.
            sMaior = "";
            sMenor = "";
            s = "";
        }

        // The store is deleted after reading, so each sample is reported once; addMetrica
        // recreates it.
        if (isvalid(iRS)) {
            RecordStore.closeStore(iRS);
            RecordStore.deleteStore("rsMetricas");
        }

        // %23 is the URL escape of #, separating the header from the body.
        sResp += "%23B[";

        sListMP1 = "M05;M06;M07;M10;M13;M14;M15;M19";
        
        sList1 = "M01;M02;M03;M04;M08;M09;M11;M12;M16;M17;M18";

        i = 0;
        j = 0;

        // Merge both metric lists in code order
        while (i < com.renmevik.wmlsjava.String.elements(sList1, ";") || j < com.renmevik.wmlsjava.String.elements(sListMP1, ";")) {

            // Both lists are sorted by code, so taking the lower code each time interleaves them:
            // M01 to M04 first, then M05 to M07, M08, M09, M10, and so on up to M19. sMP123 is
            // indexed with i because it was built in the order of sList, which matches sList1.
            if (com.renmevik.wmlsjava.String.elementAt(sList1, i, ";").compareTo(com.renmevik.wmlsjava.String.elementAt(sListMP1, j, ";")) < 0
                    && i < com.renmevik.wmlsjava.String.elements(sList1, ";")) {
                sResp += com.renmevik.wmlsjava.String.elementAt(sMP123, i, ";") + ";";
                i++;
            } else {
                sResp += com.renmevik.wmlsjava.String.elementAt(sMP1, j, ";") + ";";
                j++;

            }

        }

        // Drops the trailing semicolon left by the last entry before closing the bracket.
        sResp = com.renmevik.wmlsjava.String.subString(sResp, 0, com.renmevik.wmlsjava.String.length(sResp) - 1);
        sResp += "]";

        return sResp;
    }

    /**
     * Queues one report string in rsMetricasRE, creating the store if needed, for start to post;
     * if the store cannot be opened the report is dropped.
     */
    static void saveMetricas(String psURL) {
        int iRS = RecordStore.openStore("rsMetricasRE", true);

        if (isvalid(iRS)) {
            RecordStore.addRecord(iRS, psURL);
            RecordStore.closeStore(iRS);
        }
    }

}
