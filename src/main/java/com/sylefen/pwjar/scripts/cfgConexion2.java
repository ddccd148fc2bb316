/*
 * Configures and opens the terminal's data link (Ethernet, dial-up SDLC or GPRS) through browser
 * variables. It also records connection timings, shows status messages, and drives the
 * connectivity check and the software-update request. Settings flow from setVarsConexao, which
 * picks a builder by mode code and loads the query string it stores, and through setParamHost for
 * host, port, TPDU, timeouts and retry limit. prepTel counts attempts, switches to the secondary
 * host and rebuilds the settings, and dial connects and appends metrics to rsMetricas. All state
 * lives in browser variables shared between calls, such as the counters vTenTel, vTenDisc and
 * vNumIntentos, which setupDial clears. Many paths end with WMLBrowser.go followed by Lang.abort,
 * so control continues on another page or script entry instead of returning.
 */
package com.sylefen.pwjar.scripts;

import com.renmevik.wmlsjava.Console;
import com.renmevik.wmlsjava.Dialogs;
import com.renmevik.wmlsjava.File;
import com.renmevik.wmlsjava.Lang;
import com.renmevik.wmlsjava.RecordStore;
import com.renmevik.wmlsjava.URL;
import com.renmevik.wmlsjava.WMLBrowser;
import com.renmevik.wmlsjava.Wmls2Java;

/**
 * Every method is static and acts on browser variables, record stores and navigation;
 * goTMSCheckUpdates reaches the public handlers by URLs of the form $(P)cfgConexion2.wsc#name.
 */
public class cfgConexion2 extends Wmls2Java {

    //// PCONN ////////////////////////////////////////////////////

    static void hangUpGprs() {
        // PWDISC is "1" only for the duration of the hangUp call and is emptied right after, so
        // any reader outside that window sees an empty value.
        WMLBrowser.setVar("PWDISC", "1") ;
        WMLBrowser.hangUp() ;
        WMLBrowser.setVar("PWDISC", "") ;

    }

    // Obter o SimId e atribuir GPRS
    static void simId(String psSerial, boolean pbAbort){
        // With no APN, sId becomes "x" and message 184 is queued. With an APN and a serial of at
        // least 6 characters, the two characters at index 4 pick the operator ID from PGPID, and
        // its PGPNAME entry goes to WAGPOP; for example, serial "123456" uses key "56". Otherwise
        // sId stays empty.
        String sMsg = "";
        String sId = "";

        if (WMLBrowser.getVar("WAApn").compareTo("") == 0){
            // Se nao tem APN nao tem GPRS
            sMsg = getMsg(184, "");
            sId = "x";
        }
        else if (com.renmevik.wmlsjava.String.length(psSerial) >= 6) {
            sId = WMLBrowser.getVarFromVar("PGPID", com.renmevik.wmlsjava.String.subString(psSerial, 4, 2)); // Se o psSerial tiver 6 numeros, conferir com o simId

            WMLBrowser.setEnv("WAGPOP", WMLBrowser.getVarFromVar("PGPNAME", sId)); // Atribuir o ID ao Operador numa variavel

            // Clearing sId here means the PGPVALS lookup below uses the empty key, not the
            // operator ID just found.
            sId = ""; // Resetar ID para receber o SimId valido
        }

        //Configurando variaveis com informacao do operador escolhido
        WMLBrowser.setVarList(WMLBrowser.getVar("PGPVARS"), (WMLBrowser.getVarFromVar("PGPVALS", sId))) ;

        // WAWSER keeps the serial passed in, whichever branch ran.
        WMLBrowser.setEnv("WAWSER", psSerial) ;

        // Status 14 sets bits 2, 4 and 8: it beeps, waits, then jumps to the idle page and aborts,
        // so the caller does not continue. Status 10 beeps and waits but returns.
        if (sMsg.compareTo("") != 0)
            showMsg(sMsg, pbAbort ? 14 : 10) ;
    }

    static void addMetrica(String psMetrica, String psEstatistica) {
        // The store is created if it does not exist. Each call appends one record "name;value";
        // for example, addMetrica("M11","VWNOAN") with VWNOAN "3" adds "M11;3". The source
        // variable is cleared only after an append, so its value is kept when the store cannot be
        // opened.
        int iRS = RecordStore.openStore("rsMetricas", true) ;

        if (isvalid(iRS)) {
            RecordStore.addRecord(iRS, psMetrica+";"+WMLBrowser.getVar(psEstatistica)) ;
            WMLBrowser.setEnv(psEstatistica, "") ;
            RecordStore.closeStore(iRS) ;
        }

    }

    static void setupDial(String psUriRedial) {
        // Three names get three empty values, clearing the counters that prepTel reads so the next
        // dial series starts over; vDlUri keeps the URI passed in.
        WMLBrowser.setVarList("vTenTela;vTenTel;vTenDisc;", ";;;") ;
        WMLBrowser.setVar("vDlUri", psUriRedial) ;
    }


    // Conexao
    static void dial(int piPrepTel, int piShowMsg) {
        // piPrepTel 0 dials with the current settings, 1 first runs prepTel, and 2 hangs up and
        // then runs prepTel. piShowMsg 1 enables the progress messages.
        WMLBrowser.setEnv("VWWAST", "0") ;

        if (piPrepTel == 2)
            WMLBrowser.hangUp() ;

        if (piPrepTel >= 1)
            prepTel() ;

        String sMCon= WMLBrowser.getVar("vMCon") ;
        // Modes 70, 02 and 01 show REGISTRANDO instead of CONECTANDO; the same three codes are
        // left out of the vTenTela count in prepTel.
        boolean bReg = sMCon.compareTo("70") == 0 || sMCon.compareTo("02") == 0 || sMCon.compareTo("01") == 0;
        // Verifica se o Terminal Id esta vazio ou nao
        String esn = !com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WATerminalID"))? WMLBrowser.getVar("WATerminalID"): getSerie();
        // An empty WATerminalID is filled from the last 8 digits of the serial number via
        // getSerie, and the value is written back either way.
        WMLBrowser.setEnv("WATerminalID",esn);
        String sConnected = "";
        String sVWBINI = "";

        // Messages, SIM checks and dialing run only when the link is down; an existing connection
        // goes straight to the metrics.
        if (!WMLBrowser.isConnected())
        {
            if (piShowMsg == 1 && WMLBrowser.getVar("vStQr").compareTo("") == 0 && WMLBrowser.getVar("WAINIAUTOBS").compareTo("1") != 0)
                showMsg((bReg ? "REGISTRANDO..." : "CONECTANDO..."), 0);

            // PWRLS "3" is what criaNoGprs sets, so these checks belong to GPRS. The old vDIALBG
            // value is saved before it is cleared, and the SIM checks are skipped when it was "1".
            String sDialBg = WMLBrowser.getVar("vDIALBG");
            if (WMLBrowser.getVar("PWRLS").compareTo("3") == 0)
                WMLBrowser.setVar("vDIALBG","");
            if (WMLBrowser.getVar("PWRLS").compareTo("3") == 0 && sDialBg.compareTo("1") != 0) {
                String sSimId = WMLBrowser.getVar("VNSIMCARDID");
                //Ler SIMID com a variavel "VNSIMCARDID" e fazer algumas validacoes relacionadas ao GPRS

                WMLBrowser.setVar("vDIALBG","") ;

                // An empty or "invalid" SIM ID shows a waiting text while the WATWSC time in
                // seconds is still ahead of now, and message 148 after it has passed; status 14
                // then ends the script. When piShowMsg is not 1, dialing goes ahead anyway.
                if ((sSimId.compareTo("") == 0) || (sSimId.compareTo("invalid") == 0)) {
                    String sMsg ;

                    if (Lang.parseInt(WMLBrowser.getVar("WATWSC")) > com.renmevik.wmlsjava.System.datetime2Seconds(com.renmevik.wmlsjava.System.datetime()))
                       sMsg = "AGUARDE\nIDENTIFICANDO\nDEL CHIP" ;
                    else
                        sMsg = getMsg(148, "") ;

                    if (piShowMsg == 1)
                        showMsg(sMsg, 14) ;
                }
                else if (WMLBrowser.getVar("VNGAPN").compareTo("") == 0)
                    simId(sSimId, true) ; // True ira abortar o wml
                else if (com.renmevik.wmlsjava.String.isEmpty(com.renmevik.wmlsjava.String.trim(WMLBrowser.getVar("WAGPOP")))) {
                    // Se WAGPOP estiver vazia, define a operadora; default = x
                    String sID ;

                    // The operator name is filled only when WAGPOP is blank; a SIM ID shorter than
                    // 6 characters falls back to key "x".
                    if (com.renmevik.wmlsjava.String.length(sSimId) >= 6)
                        sID = WMLBrowser.getVarFromVar("PGPID", com.renmevik.wmlsjava.String.subString(sSimId, 4, 2)) ;  // Pega 2 caracteres a partir da posicao 4
                    else
                        sID = "x" ;

                    WMLBrowser.setEnv("WAGPOP", WMLBrowser.getVarFromVar("PGPNAME", sID)) ; // Seta o nome do operadora conforme "PGPNAME"
                }
            }

            // These timestamps are taken just before and after WMLBrowser.dial. They stay empty
            // when the link was already up, which disables the timing metrics below.
            sVWBINI = com.renmevik.wmlsjava.System.datetime() ;
            // vMCon "60", set by goPrepareMuxiplaceConnection and by the WAUSER/WAPASS branch of
            // setVarsConexao, dials with "p"; every other mode uses "i".
            WMLBrowser.dial(sMCon.compareTo("60") == 0 ? "p" : "i") ;
            sConnected = com.renmevik.wmlsjava.System.datetime() ;

            if (!WMLBrowser.isConnected()) {
                // A failed dial leaves through $PUER and aborts, so the metrics below are recorded
                // only for a link that is up.
                WMLBrowser.go("$PUER") ;
                Lang.abort("") ;
            }
        }


		// PROCESANDO is shown only on terminals where ISANDROID is not "1", when the caller asked
		// for messages and vStQr is empty.
		if( WMLBrowser.getVar("ISANDROID").compareTo("1")!=0) {
            if ((piShowMsg == 1) && (WMLBrowser.getVar("vStQr").compareTo("") == 0))
                showMsg("PROCESANDO", 0) ;
         }

        // Estatisticas GPRS e PPP
        if (WMLBrowser.getVar("PWRLS").compareTo("0") == 0 || WMLBrowser.getVar("PWRLS").compareTo("3") == 0) {
            // Only SDLC (PWRLS 0) and GPRS (PWRLS 3) links are measured; Ethernet sets PWRLS 1.
            // M02 is VWBMOD minus the pre-dial time, converted from seconds to milliseconds; for
            // example, a 7 s gap gives 7000.
            if (!com.renmevik.wmlsjava.String.isEmpty(sVWBINI)) {
                WMLBrowser.setEnv("M02", (com.renmevik.wmlsjava.System.datetime2Seconds(WMLBrowser.getVar("VWBMOD")) -
                        com.renmevik.wmlsjava.System.datetime2Seconds(sVWBINI)) * 1000) ; // M02 T2 - Tiempo de conexion (ms)
                addMetrica("M02", "M02") ;
            }

            if (!com.renmevik.wmlsjava.String.isEmpty(sConnected)) {
                // SDLC measures from VWBUP to the post-dial time as M04; other protocols measure
                // from VWBPPP as M03, both in milliseconds.
                if (WMLBrowser.getVar("VNPROT").compareTo("SDLC") == 0) {
                    WMLBrowser.setEnv("M04", (com.renmevik.wmlsjava.System.datetime2Seconds(sConnected) -
                            com.renmevik.wmlsjava.System.datetime2Seconds(WMLBrowser.getVar("VWBUP"))) * 1000) ; // M04 T1 - Tiempo de marcado (ms)
                    addMetrica("M04", "M04") ;
                }
                else {
                    WMLBrowser.setEnv("M03", (com.renmevik.wmlsjava.System.datetime2Seconds(sConnected) -
                            com.renmevik.wmlsjava.System.datetime2Seconds(WMLBrowser.getVar("VWBPPP"))) * 1000) ; // M03 T0 - Tiempo de marcado en segundo plano(ms)
                    addMetrica("M03", "M03") ;
                }
            }
        }

        // These three counters are appended on every call, even when no dial took place, and
        // addMetrica clears each source variable.
        addMetrica("M11", "VWNOAN") ;
        addMetrica("M12", "VWNOCA") ;
        addMetrica("M16", "VWNRS") ;
    }


    // Tentativa de login
    static void prepTel(){

        // Contadores de variaveis
        int iTenTel, iTenDisc ;
        boolean bUsaNoAdm = false;

        // vTenDisc counts attempts with the current settings, and vTenTel counts how many times
        // that count reached the limit.
        iTenTel = Lang.parseInt(WMLBrowser.getVar("vTenTel")) ;
        iTenDisc = Lang.parseInt(WMLBrowser.getVar("vTenDisc")) ;

        // Alternar entre servidor primario e secundario
        if (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("vNumIntentos"))){
            // On the first call of a series, the host counter starts at 0 on the primary host.
            WMLBrowser.setVar("vNumIntentos", "0") ;
            WMLBrowser.setVar("vTipoHost", "1"); // Se for a primeira vez, vamos direto para o server principal
        }

        int iNumIntentos = Lang.parseInt(WMLBrowser.getVar("vNumIntentos")) + 1;
        WMLBrowser.setVar("vNumIntentos", com.renmevik.wmlsjava.String.toString(iNumIntentos)); // Passa para string

        // Se nao conseguiu login no pri troca para secundario
        if((iNumIntentos > 1) && (iNumIntentos > Lang.parseInt(WMLBrowser.getVar("vMaxTries"))) && (WMLBrowser.getVar("vTipoHost").compareTo("1") == 0)){
            // After more than vMaxTries calls on the primary host, the series moves to the
            // secondary host with the counter at 1; for example, with vMaxTries 2 the third call
            // switches. Nothing here switches back from host 2. This step must come before
            // setVarsConexao, because setParamHost and criaNoSdlc read vTipoHost.
            WMLBrowser.setVar("vNumIntentos", "1") ;
            WMLBrowser.setVar("vTipoHost", "2");
            // Igualar para tornar secundario
        }

        // When the current settings have used vMaxTries attempts, vTenTel rises and vTenDisc
        // restarts at 0, which forces a rebuild below. Starting from zeros with vMaxTries 2, calls
        // 1 and 3 rebuild, calls 2 and 4 reuse the settings, and call 5 reaches vTenTel 2 and ends
        // with error 2109.
        if((iTenDisc > 0) && (iTenDisc >= Lang.parseInt(WMLBrowser.getVar("vMaxTries")))) {
            iTenTel++ ;
            iTenDisc = 0 ;
            WMLBrowser.setVar("vTenTel", iTenTel);
            WMLBrowser.setVar("vTenDisc", iTenDisc);

            if (bUsaNoAdm)
                iTenTel = 2;
        }

        String sMCon;
        if (iTenDisc == 0) {
            if (iTenTel >= 2) {
                // VWERRNO 2109 is set before leaving through $PUER, the same exit dial uses for a
                // failed connection.
                WMLBrowser.setEnv("VWERRNO", 2109);
                WMLBrowser.go("$PUER") ;
                Lang.abort("") ;
            }

            // Rebuilding the settings also rewrites vMCon, host, port, TPDU, timeouts and
            // vMaxTries through setParamHost.
            setVarsConexao();

            sMCon = WMLBrowser.getVar("vMCon") ;

            WMLBrowser.setVar("vISOCh", WMLBrowser.getVar("VNPROT").compareTo("SDLC") != 0 ? "nac" : "SDLC");

            // Values loaded from the query strings are URL-decoded in place; for example, a user
            // stored as a%40b becomes a@b.
            unescapeVars("VNUSER,VNPASS,VNPREF,VNMI1,VNAWDT,VNTEL1,VNGAPN") ;
        }
        else
            sMCon = WMLBrowser.getVar("vMCon");

        // This attempt is counted; the next call compares the count with vMaxTries.
        WMLBrowser.setVar("vTenDisc", (iTenDisc + 1));

        // vTenTela counts attempts only for modes other than 70, 02 and 01, such as 10 and 60.
        if ((sMCon.compareTo("70") != 0) && (sMCon.compareTo("02") != 0) && (sMCon.compareTo("01") != 0))
            WMLBrowser.setVar("vTenTela", (Lang.parseInt(WMLBrowser.getVar("vTenTela")) + 1)) ;
    }

    static void setVarsConexao() {
        // The mode code is the value of WAModoConexao, or of PCONNMODESDEF when WAModoConexao is
        // empty. Codes 02, 10 and 70 each load the string their builder stored, since
        // setVarsFromEnv is given the variable name the builder returns.
        String sModoConexao = WMLBrowser.getVar(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAModoConexao")) ? "PCONNMODESDEF" : "WAModoConexao");
        // Se o terminal nao suportar EThernet, nao ira setar a var e assim ira usar a var definida pelo sistema

        if (sModoConexao.compareTo("02") == 0)
            WMLBrowser.setVarsFromEnv(criaNoEthernet());
        else if (sModoConexao.compareTo("10") == 0)
            WMLBrowser.setVarsFromEnv(criaNoSdlc());
        else if (sModoConexao.compareTo("70") == 0)
            WMLBrowser.setVarsFromEnv(criaNoGprs());
        else if ((WMLBrowser.getVar("WAUSER").compareTo("") != 0) && (WMLBrowser.getVar("WAPASS").compareTo("") != 0)) {
            // Any other mode uses SDLC settings only when both WAUSER and WAPASS are set; it then
            // replaces user and password and marks vMCon "60", so dial uses "p". Without both
            // values nothing is loaded and the earlier settings stay.
            WMLBrowser.setVarsFromEnv(criaNoSdlc());
            WMLBrowser.setVar("VNUSER", "$(WAUSER)");
            WMLBrowser.setVar("VNPASS", "$(WAPASS)");
            WMLBrowser.setVar("vMCon", "60");
        }

        WMLBrowser.setVarList("VNDEVT,VNCOND,VNPROT,", "$VNDEVT;$VNCOND;$VNPROT;");
    }

    static String criaNoEthernet() {
        // IP, netmask, gateway and DNS are copied from the current VN variables, so the Ethernet
        // settings reuse whatever addressing is already present.
        String sVarsPosweb = "VNPROT=LAN&VNCOND=RMDM&VNDEVT=0&VNIP=" + WMLBrowser.getVar("VNIP") + "&VNNMSK=" + WMLBrowser.getVar("VNNMSK") + "&VNGWY=" + WMLBrowser.getVar("VNGWY") + "&VNDNS1=" + WMLBrowser.getVar("VNDNS1") + "&VNDNS2=" + WMLBrowser.getVar("VNDNS2");
        // PWRLS 1 keeps dial from running the GPRS SIM checks and from recording timing metrics,
        // which apply only to 0 and 3.
        WMLBrowser.setEnv("PWRLS", "1");
        WMLBrowser.setEnv("VWSBAR", "$PWSBARE");
        // setParamHost runs while the string is built, so host, port and retry limit are set
        // before the settings are loaded.
        setParamHost("02");

        // The string is stored in an env variable and its name is returned, which is the form
        // setVarsFromEnv takes; vMCon 02 travels inside the string.
        String sNoEthernet = sVarsPosweb + "&vISOCh=nac&vMCon=02";
        WMLBrowser.setEnv("WANoAdmEthernet", sNoEthernet);
        return "WANoAdmEthernet";
    }

    static String criaNoGprs() {
        // APN, user and password come from WAApn, WAUsuario and WAClaveAcceso. The phone number is
        // a fixed dial string, and VNPREF, the DNS fields, VNMI1 and VNCHAP are left empty.
        String sVarsPosweb = "VNPROT=PPP&VNCOND=RMDM&VNPREF=&VNDNS1=&VNDNS2=&VNDEVT=3&VNGAPN=" + WMLBrowser.getVar("WAApn") + "&VNGPIN=4&VNTEL1=*99***1#&VNMI1=&VNCHAP=&VNUSER=" + WMLBrowser.getVar("WAUsuario") + "&VNPASS=" + WMLBrowser.getVar("WAClaveAcceso");
        // PWRLS 3 enables the SIM and operator checks in dial.
        WMLBrowser.setEnv("PWRLS", "3");
        WMLBrowser.setEnv("VWSBAR", "$PWSBARG");
        setParamHost("70");

        String sNoGprs = sVarsPosweb + "&vISOCh=nac&vMCon=70";
        WMLBrowser.setEnv("WANoAdmGprs", sNoGprs);
        return "WANoAdmGprs";
    }

    static String criaNoSdlc() {
        // For example, an empty WATipoMarcacion with an empty WAPrefijoTel and PFREFTEL "9" gives
        // the prefix "T9".
        String sPref = com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WATipoMarcacion"))?"T":WMLBrowser.getVar("WATipoMarcacion");
        // No caso de ser uma String vazia, pegamos o padrao T, do contrario utilizar a WATipoMarcacion

        sPref += WMLBrowser.getVar(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAPrefijoTel")) ? "PFREFTEL" : "WAPrefijoTel");
        // No caso de ser uma String vazia, pegamos a padrao PFREFTEL, do contrario utilizar o WAPrefijoTel

        String sTel;
        // The number follows vTipoHost, which prepTel moves to 2 once the primary host has used up
        // its attempts.
        if (WMLBrowser.getVar("vTipoHost").compareTo("1")== 0) {
            sTel = WMLBrowser.getVar(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WATelPrimario")) ? "PTELPRINC" : "WATelPrimario");
        }
        else {
            sTel = WMLBrowser.getVar(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WATelSecundario")) ? "PTELSECUN" : "WATelSecundario");
        }

        String sVarsPosweb = "VNPROT=SDLC&VNCOND=LMDM&VNDEVT=0&VNCONR=1200&VNAWDT=&VNWDT=-1&VNPREDIAL1=&VNTEL1=" + sTel + "&VNPREF=" + sPref;
        // PWRLS 0 lets dial record the SDLC dialing time as M04.
        WMLBrowser.setEnv("PWRLS", "0");
        WMLBrowser.setEnv("VWSBAR", "$PWSBARD");
        setParamHost("10");

        String sNoSdlc = sVarsPosweb + "&vISOCh=sdlc&vMCon=10";
        WMLBrowser.setEnv("WANoAdmDialSDLC", sNoSdlc);
        return "WANoAdmDialSDLC";
    }

    static void unescapeVars(String psVarList) {
        // Each name in the comma list is decoded only when its variable has a value, so empty
        // variables are never written.
        int iNumElements = com.renmevik.wmlsjava.String.elements(psVarList, ",") ;

        for (int i = 0; i < iNumElements; i++) {
            String sVarName = com.renmevik.wmlsjava.String.elementAt(psVarList, i, ",") ;

            if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar(sVarName)))
                WMLBrowser.setVar(sVarName, URL.unescapeString(WMLBrowser.getVar(sVarName))) ;
        }
    }

    /**
     * Each value comes from the WT01/WA override when that is set, otherwise from the P default.
     * vTipoHost "1" uses the primary set, and any other value uses the secondary set.
     */
    static void setParamHost(String tpConnection){
         String sIsoHost ;
         String sIsoPort ;
         String sNII ;
         String sTpdu ;
         String sTimeCon ;
         String sTimeRes ;
         String sMaxTries = "" ;
         // sMaxTries stays empty unless tpConnection is 70, 02 or 10.
         String sDefaultTries = "2" ;

        if(WMLBrowser.getVar("vTipoHost").compareTo("1") == 0 ) {
            sIsoHost = WMLBrowser.getVar(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WT01HostPrincipal")) ? "PHOSTPRINC" : "WT01HostPrincipal");
            sIsoPort = WMLBrowser.getVar(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WT01PuertoPrincipal")) ? "PPORTPRINC" : "WT01PuertoPrincipal");
            // The NII is three characters from index 3 of the TPDU; for example, TPDU 6000030000
            // gives 003.
            sTpdu = WMLBrowser.getVar(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WT01TPDUPrincipal")) ? "PTPDUPRINC" : "WT01TPDUPrincipal");
             // NII será pego do TPDU pq estamos pegando somente a var PTPDUPRINC ou WT01TPDUPrincipal
            sNII = com.renmevik.wmlsjava.String.subString(sTpdu, 3, 3);

            sTimeCon = com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAIpHostTmoCon")) ? WMLBrowser.getVar("PTMOCONEX") : WMLBrowser.getVar("WAIpHostTmoCon");
            sTimeRes = com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WT01TemporizadorRpta")) ? WMLBrowser.getVar("PTMORESHST") : WMLBrowser.getVar("WT01TemporizadorRpta");

            if (tpConnection.compareTo("70") == 0 ){ // Se for GPRS
                sMaxTries = com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAGprsReintentos")) ? sDefaultTries : WMLBrowser.getVar("WAGprsReintentos");
                // Variave que defini as quantidade de retentativas de GPRS
                // Caso esteja em branco, pegara o default sDefaultTries
            } else if (tpConnection.compareTo("02") == 0) {  // Se for Ethernet
                sMaxTries = sDefaultTries ;
            }
        } else {
            sIsoHost = WMLBrowser.getVar(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WT01HostSecundario")) ? "PHOSTSECUN" : "WT01HostSecundario");
            sIsoPort = WMLBrowser.getVar(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WT01PuertoSecundario")) ? "PPORTSECUN" : "WT01PuertoSecundario");
            sTpdu = WMLBrowser.getVar(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WT01TPDUSecundario")) ? "PTPDUSECUN" : "WT01TPDUSecundario");
             // NII será pego do TPDU pq estamos pegando somente a var PTPDUSECUN ou WT01TPDUSecundario
            sNII = com.renmevik.wmlsjava.String.subString(sTpdu, 3, 3);

            sTimeCon = com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAIpHostAltTmoCon")) ? WMLBrowser.getVar("PTMOCONEX") : WMLBrowser.getVar("WAIpHostAltTmoCon");
            sTimeRes = com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WATemporizadorRptaAlt")) ? WMLBrowser.getVar("PTMORESHST") : WMLBrowser.getVar("WATemporizadorRptaAlt");

            if (tpConnection.compareTo("70") == 0 ){
                sMaxTries = com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAGprsReintentosAlt")) ? sDefaultTries : WMLBrowser.getVar("WAGprsReintentosAlt");
                 // Variave que defini as quantidade de retentativas de GPRS do host secundario(Alternativo)
                 // Caso esteja em branco, pegara o default sDefaultTries
            } else if (tpConnection.compareTo("02") == 0) {
                sMaxTries = sDefaultTries;
            }
        }

        // For dial-up SDLC, the retry count and both timeouts come from the dial settings for
        // either host, replacing the values chosen above.
        if (tpConnection.compareTo("10") == 0){
    		sMaxTries = com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAReintentosDial")) ? sDefaultTries : WMLBrowser.getVar("WAReintentosDial"); // Reintentos REDIAL
            sTimeCon = com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WATmoConexionDial")) ? WMLBrowser.getVar("PTMOCONEX") : WMLBrowser.getVar("WATmoConexionDial"); // Tiempo espera marcacion redial
            sTimeRes = com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WATmoEspDial")) ? WMLBrowser.getVar("PTMORESHST") : WMLBrowser.getVar("WATmoEspDial"); // Tiempo espera de respuesta Host redial

        }

        WMLBrowser.setEnv("WATerminalNII", sNII);
        WMLBrowser.setEnv("vISOTpdu", sTpdu);
        WMLBrowser.setEnv("vIsoHost", sIsoHost);
        WMLBrowser.setEnv("vIsoPort", sIsoPort);
        WMLBrowser.setEnv("vMaxTries", sMaxTries);
        // The QR host and port values are copied from the P variables for every mode.
        WMLBrowser.setEnv("vIsoHostQR", WMLBrowser.getVar("PHOSTQR"));
        WMLBrowser.setEnv("vIsoHost2QR", WMLBrowser.getVar("PHOSTQR2"));
        WMLBrowser.setEnv("vIsoPortQR", WMLBrowser.getVar("PPORTQR"));
        // A four-character timeout keeps its middle two characters, so 0030 becomes 30; other
        // lengths are stored unchanged.
        WMLBrowser.setEnv("VNCONNTO", (com.renmevik.wmlsjava.String.length(sTimeCon) == 4 ? com.renmevik.wmlsjava.String.subString(sTimeCon, 2, 2) : sTimeCon));
        WMLBrowser.setEnv("VWTRTO", (com.renmevik.wmlsjava.String.length(sTimeRes) == 4 ? com.renmevik.wmlsjava.String.subString(sTimeRes, 2, 2) : sTimeRes));
     }

    //// POSWEB Intermod ////////////////////////////////////////////////////

    static boolean bit(int piBit, int piValor) {
        // This is true only when every bit of piBit is set in piValor. For example, bit(8,14) is
        // true because 14&8 is 8, and bit(1,14) is false.
        return ((piValor & piBit) == piBit) ;
    }

    static String getBit(int piBit, int piValor) {
        return bit(piBit, piValor) ? "1" : "0" ;
    }

    //// Mensagens ////////////////////////////////////////////////////

    // piStatus:
    //  1       	      //    +--- Bit 0   Store Last Message
    //  2       	      //    +--- Bit 1   Sound
    //  4       	      //    +--- Bit 2   Go Idle Screen
    //  8       	      //    +--- Bit 3   Wait
    //  16      	      //    +--- Bit 4   Aligment

    // Message Types
    static void showMsg(String psMsg, int piStatus) {
        // Center is the default; bit 16 switches this message to left alignment.
        Dialogs.setAlignment("center") ;

        if (bit(16, piStatus))
            Dialogs.setAlignment("left") ;

        if (bit(1, piStatus)) {
            WMLBrowser.setVar("vLastMsg", psMsg) ;
        }

        Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] SHOW MSG=["+psMsg+"]");

		// On Android with vError "1", the message goes to vMensajeError for the reprobada card and
		// the script aborts, so no dialog, beep, wait or idle jump happens. vError is reset so the
		// next message is shown normally.
		if((WMLBrowser.getVar("ISANDROID").compareTo("1") == 0) && (WMLBrowser.getVar("vError").compareTo("1") == 0)) {
			WMLBrowser.setVar("vMensajeError", psMsg);
			WMLBrowser.setVar("vError", "0");
			WMLBrowser.go("$(P)Tx.wml#reprobada");
			Lang.abort("");
		}
        else if(Lang.parseInt(WMLBrowser.getVar("vCierreObserver")) < 1) {
            // The dialog is skipped while vCierreObserver parses to 1 or more.
            Dialogs.show("\n" + psMsg) ;
        }

        if (bit(2, piStatus))
            WMLBrowser.beep("long", 1) ;

        // The wait lasts PTMR times 50 ticks and runs before the idle jump below, so a status such
        // as 14 leaves the message on screen first.
        if (bit(8, piStatus))
            wait(0, 0) ;

        if (bit(4, piStatus)) {
            // Bit 4 never returns: after the idle page the script aborts.
            WMLBrowser.go("$(PUIDLE)") ;

            Lang.abort("") ;
        }
    }

    static void showMsgDb(int piMsgId, String psReplace, int piStatus) {
        showMsg(getMsg(piMsgId, psReplace), piStatus) ;
    }

    static String getMsg(int piMsgId, String psReplace) {
        String sView, sMsg ;

        // A negative id means psReplace is itself the message.
        if (piMsgId < 0)
            return psReplace ;

        // The hundreds give the view and the remainder gives the two-digit key; for example, 184
        // reads key 84 in view 1 and 148 reads key 48. The text is field 2 of the ';'-separated
        // record.
        sView = com.renmevik.wmlsjava.String.toString(piMsgId / 100) ;
        sMsg = com.renmevik.wmlsjava.String.elementAt(findFuncRecord(sView, "", piMsgId % 100, 2), 2, ";") ;

        // Every XX in the text is replaced, but only when a replacement is given.
        if (psReplace.compareTo("") != 0)
            sMsg = com.renmevik.wmlsjava.String.replace(sMsg, "XX", psReplace) ;

        // A record that is not found gives an empty field, which falls back to PROCESANDO..
        if (sMsg.compareTo("") == 0)
            sMsg = "PROCESANDO.." ;

        // Stored texts hold a backslash followed by n; these become real line breaks.
        return com.renmevik.wmlsjava.String.replace(sMsg, "\\n", "\n") ;

    }



    //// RECORDSTORE ////////////////////////////////////////////////////

    static String findRecord(String psDbName, String psView, String psKey, int piKeyPos, boolean pbOrdered) {
        // The store is opened without creating it. A failure to open it, to set the view with ';'
        // fields, or to find the key leaves the result empty, and the store is closed whenever it
        // was opened.
        int iRs = RecordStore.openStore(psDbName, false) ;
        String sRec = "" ;

        if (isvalid(iRs)) {
            if (RecordStore.setView(iRs, psView, 0, (";")) > 0) {
                int iId = RecordStore.findRecord(iRs, psKey, piKeyPos, ";", pbOrdered) ;

                if (isvalid(iId))
                    sRec = RecordStore.getRecord(iRs, iId) ;
            }

            RecordStore.closeStore(iRs) ;
        }

        return sRec ;
    }

    static String findFuncRecord(String psView, String psKeyPrefix, int piKey, int piViewSize) {
        // Keys in the func store are zero-padded to piViewSize digits and matched on field 1 with
        // an ordered search; for example, 7 with size 2 becomes 07.
        return findRecord("func", psView, psKeyPrefix + com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(piKey), "0", piViewSize), 1, true) ;

    }



    //// HOST ////////////////////////////////////////////////////

    public static void showMsgHost(String psErrorCode, int piStatus) {
        showMsg(getHostErrorMsg(psErrorCode), piStatus) ;

    }
    public static String getHostErrorMsg(String psErrorCode) {
        // Host codes are parsed and looked up in view H, so "5" uses key 05. Unlike getMsg there
        // is no fallback text, so an unknown code gives an empty string.
        return com.renmevik.wmlsjava.String.elementAt(findFuncRecord("H", "", Lang.parseInt(psErrorCode), 2), 2, ";") ;

    }



    //// TIME ////////////////////////////////////////////////////

    /*
      piBeginTicks - (se <= 0 entao usar Now)
      piDelay      - (se <= 0 entao usar PTMR)
    */
    static void wait(int piBeginTicks, int piDelay) {
        int lastTimer ;

        // The end tick is the start (or now) plus the delay times 50; for example, wait(0, 1000)
        // spins for 50000 ticks. A piDelay of 0 or less takes the delay from PTMR.
        lastTimer = (piBeginTicks > 0 ? piBeginTicks : com.renmevik.wmlsjava.System.currentTicks()) + ((piDelay <= 0 ? Lang.parseInt(WMLBrowser.getVar("PTMR")) : piDelay) * 50) ;

        // This is a busy loop, so the script does nothing else until the tick count passes the
        // end.
        while (lastTimer > com.renmevik.wmlsjava.System.currentTicks()) {
            // Espera ocupada ate atingir lastTimer
        }
    }



    //// OTROS ////////////////////////////////////////////////////

    public static String getNext(String nome, int vPadLeft) {
        // The maximum is vPadLeft nines; for example, 6 gives 999999.
        String sMaxValue = com.renmevik.wmlsjava.String.padLeft("", "9", vPadLeft) ;
        int num = Lang.parseInt(WMLBrowser.getVar(nome)) ;

        // At the maximum the counter wraps to 1, so 999999 becomes 000001 while 000041 becomes
        // 000042. vUpdateComercio is set to "1" on every call.
        num = (num == Lang.parseInt(sMaxValue)) ? 1 : num + 1 ;

        String str = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(num), "0", vPadLeft) ;

        WMLBrowser.setEnv(nome, str) ;
        WMLBrowser.setVar("vUpdateComercio", "1") ;

        return str ;
    }



    public static String getTicket() {
        String str ;
        int num = Lang.parseInt(WMLBrowser.getVar("WAReferencia")) ;

        // WAReferencia is not advanced here. Values below 1 become 1 and the result is padded to
        // four digits; for example, 7 gives 0007.
        if (num >= 1)
            num = num ;
        else
            num = 1 ;

        str = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(num), "0", 4) ;

        WMLBrowser.setEnv("WAReferencia", str) ;

        return str ;
    }



    public static String getLote() {
        String str ;
        int num = Lang.parseInt(WMLBrowser.getVar("WALote")) ;

        // WALote is normalized to three digits and written back; for example, 5 gives 005.
        str = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(num), "0", 3) ;

        WMLBrowser.setEnv("WALote", str) ;

        return str ;
    }



    public static String getSerie() {
        int num ;
        String str = WMLBrowser.getVar("SERLNO") ;
        String ch,ret = "" ;

        num = com.renmevik.wmlsjava.String.length(str) ;

        // Only the numeric characters of SERLNO are kept, in their original order.
        for (int index = 0; index < num; index+=1) {
            ch = com.renmevik.wmlsjava.String.charAt(str, index) ;

            if (com.renmevik.wmlsjava.String.isNumeric(ch)) {
                ret += com.renmevik.wmlsjava.String.charAt(str, index) ;
            }
        }

        str = ret ;

        // Retorna os ultimos 8 digitos inteiros:
        // Exemplo de entrada: ABC0000123456789
        // Exemplo de saida: 23456789
        return com.renmevik.wmlsjava.String.subString(str, com.renmevik.wmlsjava.String.length(str) - 8, 8) ;
    }

    public static void goTMSCheckUpdates() {
        // A new connection check is needed when the last one did not succeed (WAISCON not 1) or
        // when the connection mode differs from the one saved in WASETCON.
        if ((Lang.parseInt(WMLBrowser.getVar("WAISCON")) != 1)||(WMLBrowser.getVar("WAModoConexao").compareTo(WMLBrowser.getVar("WASETCON"))!=0)) {
            WMLBrowser.setEnv("WASETCON", "$(WAModoConexao)"); // seta no WASETCON o valor do WAModoConexao.
            WMLBrowser.setEnv("WAISCON", 0) ;
            // goPrepareMuxiplaceConnection reads these two result URLs and rejects the call if
            // either is empty.
            WMLBrowser.setVar("vUrlConnectionOk", "$(P)cfgConexion2.wsc#goMAMUpdateWithConnectionOk") ;
            WMLBrowser.setVar("vUrlConnectionError","$(P)cfgConexion2.wsc#goMAMUpdateWithConnectionError") ;

            WMLBrowser.go("$(P)cfgConexion2.wsc#goPrepareMuxiplaceConnection") ;
            Lang.abort("") ;
        } else {
	        // Otherwise control goes straight to the success handler without dialing.
	        WMLBrowser.go("$(P)cfgConexion2.wsc#goMAMUpdateWithConnectionOk") ;
            Lang.abort("") ;
		}
    }

    public static void goMAMUpdateWithConnectionOk() {
        // WAISCON 1 lets the next goTMSCheckUpdates skip the check while the mode stays the same.
        WMLBrowser.setEnv("WAISCON", 1) ;
        Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] goMAMUpdateWithConnectionOk=[]");
        goMAMToUpdate();
        Lang.abort("");
    }

    public static void goMAMUpdateWithConnectionError() {
        // A failure still leads to the update request; WAISCON 0 forces a new check next time.
        WMLBrowser.setEnv("WAISCON", 0) ;
        // Status 8 keeps the message up for the PTMR wait, and the empty call after it replaces
        // the text.
        showMsg("CONEXION TMS\nNO EXITOSA",8);
        showMsg("",0);
        Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] goMAMUpdateWithConnectionError=[]");
        goMAMToUpdate();
        Lang.abort("");
	}

    static void goMAMToUpdate() {
        // The PWMAM values are copied to the PMAM names before any request is built.
        WMLBrowser.setVarList("PMAMVER,PMAMEDIT,PMAMEXT,", "$(PWMAMVERSION);$(PWMAMEDITION);$(PWMAMEXTRA);") ;

        // The request is sent only when WASTATUS is at least 3; otherwise the terminal goes to the
        // idle page.
        if (Lang.parseInt(WMLBrowser.getVar("WASTATUS")) >= Lang.parseInt("3")) {

            if ((com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAMAMURL"))) && (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("VNHOST1")))) {
                String sPMAMURL = com.renmevik.wmlsjava.String.replaceAt(WMLBrowser.getVar("PWMAMURL"), com.renmevik.wmlsjava.String.elementAt(WMLBrowser.getVar("VNHOST1"), 1, ":"), 2, "/");
                WMLBrowser.setEnv("WAMAMURL", sPMAMURL);
            }

            WMLBrowser.setEnv("WATerminalID",!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WATerminalID"))?WMLBrowser.getVar("WATerminalID"):getSerie());
            // Verifica se o Terminal Id esta vazio ou nao

            String sPwMamTerm = "" ;

            if (WMLBrowser.getVar("WATerminalID").compareTo("") != 0)
                sPwMamTerm = "&PWMAMTERM=" + WMLBrowser.getVar("WATerminalID") ;

            WMLBrowser.setEnv("WANoAdmPPPFlag",1) ;

            // getNo2 is evaluated while building this URL and again for the log line below, and in
            // Ethernet mode each evaluation loads the settings and dials. WFORCEDRETRIALS is 2
            // when PMAMFORCEDRETRIALS is empty.
            WMLBrowser.go("pwmam://POSWEB?action=setenv" + sPwMamTerm + "&PVERFM=" + WMLBrowser.getVar("PVERFM") + "&WATC=3&WINSTALL=0&WAGOUPDT=VPERU;&WAGOAPPS=VPERU;" + getNo2() + "&VNHOST1=" + WMLBrowser.getVar("VNHOST1") + "&WFORCEDRETRIALS=" + (WMLBrowser.getVar("PMAMFORCEDRETRIALS").compareTo("") != 0 ? WMLBrowser.getVar("PMAMFORCEDRETRIALS") : "2") + "&PWMAMURL=" + WMLBrowser.getVar("PMAMURL"));
            Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] >>>>request TA=[pwmam://POSWEB?action=setenv"+sPwMamTerm+"&PVERFM="+WMLBrowser.getVar("PVERFM")+"&WATC=3&WINSTALL=0&WAGOUPDT=VPERU;&WAGOAPPS=VPERU;"+getNo2()+"&VNHOST1="+WMLBrowser.getVar("VNHOST1")+"&WFORCEDRETRIALS="+(WMLBrowser.getVar("PMAMFORCEDRETRIALS").compareTo("") != 0 ? WMLBrowser.getVar("PMAMFORCEDRETRIALS") : "2")+"&PWMAMURL="+ URL.escapeString(WMLBrowser.getVar("WAMAMURL"))+"]");
            Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] WATC=["+WMLBrowser.getVar("WATC")+"]");
            Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] WINSTALL=["+WMLBrowser.getVar("WINSTALL")+"]");

            Lang.abort("");
        }
        else {
            WMLBrowser.go("$(PUIDLE)");
            Lang.abort("");
        }
    }

    public static void sendStats() {
        int iCurrTime = com.renmevik.wmlsjava.System.currentTimeSecs() ;
        int iHoursTillNext = Lang.parseInt(WMLBrowser.getVar("PHBEST")) ;
        Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] VWENAL5=["+WMLBrowser.getVar("VWENAL5")+"]");
        Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] VWALURL5=["+WMLBrowser.getVar("VWALURL5")+"]");
        Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] VWAL5=["+WMLBrowser.getVar("VWAL5")+"]");
        // VWAL5 is set to the time PHBEST hours ahead, so PHBEST 24 adds 86400 seconds, and
        // VWALURL5 points back at sendStats, which sets the next time on each run.
        WMLBrowser.setEnv("VWAL5", com.renmevik.wmlsjava.System.seconds2Datetime(iHoursTillNext * 3600 + iCurrTime)) ;
        WMLBrowser.setEnv("VWENAL5", "1") ;
        WMLBrowser.setEnv("VWALURL5", "$(P)cfgConexion2.wsc#sendStats()") ;

        sendHeartbeat();

    }

    public static void sendHeartbeat() {
        // The shared store is created when it does not exist, and it gets one record holding the
        // current date-time twice, separated by ';'.
        int idEstats = RecordStore.openStore("i:stex>shared", true) ;
        RecordStore.addRecord(idEstats,com.renmevik.wmlsjava.System.datetime()+";"+com.renmevik.wmlsjava.System.datetime()) ;
        RecordStore.closeStore(idEstats) ;

        // The setenv request carries WSENDSTATS 1, the terminal ID and the connection fields from
        // getNo2, whose Ethernet branch also dials.
        WMLBrowser.go("pwmam://POSWEB?action=setenv&WSENDSTATS=1&PWMAMTERM=" + WMLBrowser.getVar("WATerminalID") + getNo2() + "&back=true") ;

        Lang.abort("") ;

    }

    public static void changePoswebVar() {
        String sVar = "";

        // WACSTKGPRS flips between its two labels, and the value sent is the new state: "1->0"
        // sends empty and becomes "0->1", while "0->1" sends 1 and becomes "1->0". Any other value
        // sends empty and leaves the label unchanged.
        if (WMLBrowser.getVar("WACSTKGPRS").compareTo("CSTKGPRS 1->0") == 0) {
            sVar = "";
            WMLBrowser.setEnv("WACSTKGPRS", "CSTKGPRS 0->1");
        }
        else if (WMLBrowser.getVar("WACSTKGPRS").compareTo("CSTKGPRS 0->1") == 0) {
            sVar = "1";
            WMLBrowser.setEnv("WACSTKGPRS", "CSTKGPRS 1->0");
        }
        WMLBrowser.go("pwmam://POSWEB?action=setenv&CSTKGPRS=" + sVar + "&back=true");
        Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] >>> CSTKGPRS=["+sVar+"]");
        Lang.abort("");
    }

    static String getNo() {
        String sNo = "";

        // The connection fields are returned as a query string without a leading '&' for
        // setVarsFromVar. Mode 10 uses the download dial settings, and an unknown mode gives an
        // empty string.
        String sModoConexao = WMLBrowser.getVar(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAModoConexao")) ? "PCONNMODESDEF" : "WAModoConexao");

        if (sModoConexao.compareTo("02") == 0)
            sNo = "VNPROT=LAN&VNCOND=RMDM&VNDEVT=0&VNIP=" + WMLBrowser.getVar("VNIP") + "&VNNMSK=" + WMLBrowser.getVar("VNNMSK") + "&VNGWY=" + WMLBrowser.getVar("VNGWY") + "&VNDNS1=" + WMLBrowser.getVar("VNDNS1") + "&VNDNS2=" + WMLBrowser.getVar("VNDNS2");
        else if (sModoConexao.compareTo("10") == 0)
            sNo = "VNPROT=PPP&VNCOND=LMDM&VNPREF=" + WMLBrowser.getVar("WAPrefijoTelTelecarga") + "&VNTEL1=" + WMLBrowser.getVar("WATelTelecarga") + "&VNDEVT=0&VNCONR=&VNAWDT=" + WMLBrowser.getVar("WAEsperarTonoTelecarga") + "&VNUSER=" + WMLBrowser.getVar("WAUsuarioTelecarga") + "&VNPASS=" + WMLBrowser.getVar("WAClaveTelecarga")+ "&VNDNS1=" + WMLBrowser.getVar("WADNS1Telecarga") + "&VNDNS2=" + WMLBrowser.getVar("WADNS2Telecarga")+"&VNPREDIAL1=%26F;W1;E0;%C0;+MS=V32B,0;+MS?";
        else if (sModoConexao.compareTo("70") == 0)
            sNo = "VNPROT=PPP&VNCOND=RMDM&VNDEVT=3&VNTEL1=*99***1#&VNPREF=T&VNGAPN=" + WMLBrowser.getVar("WAApn") + "&VNUSER=" + WMLBrowser.getVar("WAUsuario") + "&VNPASS=" + WMLBrowser.getVar("WAClaveAcceso");

        return sNo;
    }

    // Prepara la conexión a la transmisión. Llama al checkMuxiplaceConnection() para comprobar la conexión al POS WEB CORE
    // Si la conexión es exitosa, va a la URL de vUrlConnectionOk; si no, a la de vUrlConnectionError.
    // El número de intentos depende de PCONNRETRIALS (por defecto 3).

    public static void goPrepareMuxiplaceConnection() {
        Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] goPrepareMuxiplaceConnection=[]");
        Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] >>>PCONNMODES=["+WMLBrowser.getVar("PCONNMODES")+"]");
        Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] >>>MODELNO=["+WMLBrowser.getVar("MODELNO")+"]");
        Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] VNHOST1=["+WMLBrowser.getVar("VNHOST1")+"]");

        // The caller must set both result URLs; status 14 ends the script at the idle page.
        if ((WMLBrowser.getVar("vUrlConnectionError").compareTo("") == 0) || (WMLBrowser.getVar("vUrlConnectionOk").compareTo("") == 0)) {
            showMsg("LLAMADA NO VALIDA",14);
            Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] SETCONEXION INVALID CALL - CHECK URL_AFTER_CONNECTION=[]");
            Lang.abort("");
        }

        // A missing certificate file only warns with status 10 (beep and wait), and the connection
        // is still attempted.
        if (!existsTLSCertificate())
            showMsg("CERTIFICADO TLS\nNO ENCONTRADO: " + (WMLBrowser.getVar("PTLSCERTFILENAME").compareTo("") != 0 ? WMLBrowser.getVar("PTLSCERTFILENAME") : "i:cc8d68ad2.d"), 10);

        // The mode's fields are loaded from getNo, and vMCon 60 makes dial use "p" and show
        // CONECTANDO. dial(0,1) does not run prepTel, and a failed dial leaves through $PUER.
        WMLBrowser.setVar("vCON",getNo());
        WMLBrowser.setVarsFromVar("vCON");
        WMLBrowser.setVar("vMCon", "60");

        dial(0,1);

        Dialogs.setAlignment("center");
        Dialogs.show("\nAPP TELECARGA\n\nAGUARDE");

        // The loop runs from 0 to iTotalTrials inclusive, so the default 3 gives up to four
        // checks; after each failed check, checkMuxiplaceConnection hangs up and waits.
        int iTotalTrials = WMLBrowser.getVar("PCONNRETRIALS").compareTo("") != 0 ? Lang.parseInt(WMLBrowser.getVar("PCONNRETRIALS")): 3;

        for (int iCurrentTrial=0;iCurrentTrial <= iTotalTrials; iCurrentTrial++) {
            if(checkMuxiplaceConnection() == 200) {
                String sSucessURL = WMLBrowser.getVar("vUrlConnectionOk");
                // Both URLs are cleared before leaving, so a later call without fresh URLs is
                // rejected by the check above.
                WMLBrowser.setVar("vUrlConnectionError","");
                WMLBrowser.setVar("vUrlConnectionOk","");
                WMLBrowser.go(sSucessURL);
                Lang.abort("");
            }
        }

        // Once all attempts fail, the error URL is used, and both URLs are cleared the same way.
        String sErrorURL = WMLBrowser.getVar("vUrlConnectionError");
        WMLBrowser.setVar("vUrlConnectionError","");
        WMLBrowser.setVar("vUrlConnectionOk","");
        WMLBrowser.go(sErrorURL);
        Lang.abort("");
    }

    static boolean existsTLSCertificate() {
        Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] Come?ando file open=[]");
        // The file name comes from PTLSCERTFILENAME, or the built-in name when that is empty; a
        // handle of 0 or more counts as found.
        int iHandle = File.open(WMLBrowser.getVar("PTLSCERTFILENAME").compareTo("") != 0 ? WMLBrowser.getVar("PTLSCERTFILENAME"):"i:cc8d68ad2.d",0);
        Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] iHandle=["+com.renmevik.wmlsjava.String.toString(iHandle)+"]");
        File.close(iHandle);
        Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] Acabando file open=[]");
        return iHandle >= 0;
    }

    //Comprueba la conexión al POS web del Muxiplace
    //@return Código de estado
    static int checkMuxiplaceConnection() {
        int iRet;

        // The link is redialed with "page" only when it is down.
        if (!WMLBrowser.isConnected()) {
            showMsg("RECONECTANDO..." , 0);
            WMLBrowser.dial("page");
        }

        if (!WMLBrowser.isConnected()) {
            // A failed dial returns VWERRNO as a negative number, so 5 becomes -5 and can never
            // equal the 200 success code.
            iRet = Lang.parseInt(WMLBrowser.getVar("VWERRNO"));
            if (iRet > 0)
                iRet = -iRet;
        }
        else
            iRet = Validacao();

        // Any result other than 200 hangs up, stores the text as the last message with status 1
        // (no beep or wait), and pauses with wait(0, 1000), which is 50000 ticks, before the
        // caller retries.
        if (iRet != 200) {
            hangUpGprs();
            showMsg("ESPERE UN MOMENTO\nRECONECTANDO", 1);
            wait(0, 1000);
        }

        return iRet;
    }

    static String getNo2() {
        String sNo = "";

        String sModoConexao = WMLBrowser.getVar(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAModoConexao")) ? "PCONNMODESDEF" : "WAModoConexao");

        // The fields match getNo, but each string starts with '&' so it can be appended to a
        // request URL.
        if (sModoConexao.compareTo("02") == 0) {
            sNo = "&VNPROT=LAN&VNCOND=RMDM&VNDEVT=0&VNIP=" + WMLBrowser.getVar("VNIP") + "&VNNMSK=" + WMLBrowser.getVar("VNNMSK") + "&VNGWY=" + WMLBrowser.getVar("VNGWY") + "&VNDNS1=" + WMLBrowser.getVar("VNDNS1") + "&VNDNS2=" + WMLBrowser.getVar("VNDNS2");
            // The Ethernet branch also loads getNo's settings and dials with "p", so every call in
            // this mode brings the link up.
            WMLBrowser.setVar("vCON", getNo());
            WMLBrowser.setVarsFromVar("vCON");
            WMLBrowser.dial("p");
        } else if (sModoConexao.compareTo("10") == 0)
            sNo= "&VNPROT=PPP&VNCOND=LMDM&VNPREF=" + WMLBrowser.getVar("WAPrefijoTelTelecarga") + "&VNTEL1=" + WMLBrowser.getVar("WATelTelecarga") + "&VNDEVT=0&VNCONR=&VNAWDT=" + WMLBrowser.getVar("WAEsperarTonoTelecarga") + "&VNUSER=" + WMLBrowser.getVar("WAUsuarioTelecarga") + "&VNPASS=" + WMLBrowser.getVar("WAClaveTelecarga")+ "&VNDNS1=" + WMLBrowser.getVar("WADNS1Telecarga") + "&VNDNS2=" + WMLBrowser.getVar("WADNS2Telecarga");
        else if (sModoConexao.compareTo("70") == 0) {
            // The dial string is URL-escaped because '#' would otherwise end the query part of the
            // request; unlike getNo, the mode 10 string above carries no VNPREDIAL1.
            sNo = "&VNPROT=PPP&VNCOND=RMDM&VNDEVT=3&VNTEL1=" + URL.escapeString("*99***1#") + "&VNPREF=T&VNGAPN=" + WMLBrowser.getVar("WAApn") + "&VNUSER=" + WMLBrowser.getVar("WAUsuario") + "&VNPASS=" + WMLBrowser.getVar("WAClaveAcceso");
        }

        return sNo;
    }

    // Descarga la URL de PMAMURL para comprobar la conexión con el servidor
    // @return El código de estado de la operación
    static int Validacao() {
        // PMAMURL is loaded into a local file, and the load result is returned;
        // checkMuxiplaceConnection treats 200 as a working connection and any other value as a
        // failure.
        String sPMAMURL = WMLBrowser.getVar("PMAMURL");
        File.erase("i:tms.txt");
        int iRet = URL.loadFile(sPMAMURL, "i:tmst.txt");
        Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] iRet =[" + com.renmevik.wmlsjava.String.toString(iRet) + "]");
        return iRet;
    }
}
