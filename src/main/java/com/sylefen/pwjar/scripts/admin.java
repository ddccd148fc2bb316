/*
 * Static helpers for a payment terminal script. They prepare and open the host connection,
 * exchange ISO messages and check the trace number and MAC of each reply. They also record timing
 * and count metrics, search the transaction batch and reprint receipts. Methods share state
 * through browser variables, read with WMLBrowser.getVar and written with setVar or setEnv, and
 * through record stores such as rsTrx, rsComercio, rsRev and rsMetricas. The usual path starts
 * with prepTel, which counts attempts, picks the primary or secondary host and rebuilds the
 * settings via setVarsConexao, a criaNo* builder and setParamHost; dial then connects, and sendISO
 * sends using vIsoHost, vIsoPort, vISOTpdu and VWTRTO. Many paths end with WMLBrowser.go followed
 * by Lang.abort, so code after such a call in the same method does not run.
 */
package com.sylefen.pwjar.scripts;

import com.renmevik.wmlsjava.Console;
import com.renmevik.wmlsjava.Crypto;
import com.renmevik.wmlsjava.Dialogs;
import com.renmevik.wmlsjava.Lang;
import com.renmevik.wmlsjava.PINPad;
import com.renmevik.wmlsjava.RecordStore;
import com.renmevik.wmlsjava.URL;
import com.renmevik.wmlsjava.WMLBrowser;
import com.renmevik.wmlsjava.Wmls2Java;

/**
 * All members are static and the class declares no Java fields, so the order in which callers run
 * these methods decides which browser variables each one sees.
 */
public class admin extends Wmls2Java {
    // #region COMM-METRICS

    static void simId( String psSerial, boolean pbAbort ) {
        String sMsg = "";
        String sId = "";

        // *************************************************************
        if(WMLBrowser.getVar( "WAApn" ).compareTo( "" ) == 0) {
            sMsg = getMsg( 184, "" );
            sId = "x";          // not registed id
        }
        // *************************************************************
        else if( com.renmevik.wmlsjava.String.length(psSerial) >= 6 ) {
            // The two characters at index 4 and 5 of the serial select the key into PGPID; for
            // example a serial "ABCDEFGH" gives key "EF". A serial shorter than 6 characters with
            // an APN set runs neither branch, so sId stays "".
            sId = WMLBrowser.getVarFromVar( "PGPID", com.renmevik.wmlsjava.String.subString(psSerial, 4, 2) );
            // The id found in PGPID is used as the key into PGPNAME, and that name is stored in
            // WAGPOP.
            WMLBrowser.setEnv( "WAGPOP", WMLBrowser.getVarFromVar( "PGPNAME", sId ) );
            sId = "";
        };

        // PGPVARS lists the variable names and the PGPVALS entry keyed by sId supplies their
        // values: key "x" when no APN is set, the empty key otherwise.
        WMLBrowser.setVarList( WMLBrowser.getVar( "PGPVARS" ), WMLBrowser.getVarFromVar( "PGPVALS", sId ) );
        // WAWSER records the serial that was passed in, whichever branch ran.
        WMLBrowser.setEnv( "WAWSER", psSerial );

        // A message exists only in the no-APN branch. With pbAbort, status 14 (2+4+8) beeps,
        // waits, goes to the idle page and aborts. Otherwise status 10 (2+8) beeps and waits, then
        // returns to the caller.
        if( sMsg.compareTo( "" ) != 0 ) showMsg( sMsg, pbAbort ? 14 : 10 );
    }

    /**
     * Appends one "name;value" record to rsMetricas, with the value read from the variable named
     * by psEstatistica. For example, addMetrica("M11","VWNOAN") with VWNOAN=3 stores "M11;3". If
     * the store does not open, nothing is written and the variable keeps its value.
     */
    static void addMetrica( String psMetrica, String psEstatistica ) {
        int iRS = RecordStore.openStore( "rsMetricas", true );

        if( isvalid( iRS ) ) {
            RecordStore.addRecord( iRS, psMetrica + ";" + WMLBrowser.getVar( psEstatistica ) );
            WMLBrowser.setEnv( psEstatistica, "" );         // zera variavel atual
            RecordStore.closeStore( iRS );
        }
    }

    // #endregion COMM-METRICS

    // #region COMMUNICATION

    static void setupDial( String psUriRedial ) {
        // Empties the three counters that prepTel reads and advances, so the next dial sequence
        // starts its counting again.
        WMLBrowser.setVarList( "vTenTela;vTenTel;vTenDisc;", ";;;" );

        // vDlUri holds the page to return to for a redial; sendISO clears it once the socket opens
        // or when it takes the transactMessage path.
        WMLBrowser.setVar( "vDlUri", psUriRedial );
    }

    // piPrepTel = 0 => não prepara telefone
    // piPrepTel = 1 => prepara telefone sem desligar a ligação
    // piPrepTel = 2 => desliga a ligação antes de preparar o telefone
    static void dial( int piPrepTel, int piShowMsg ) {
        // VWWAST is reset to "0" at the start of every dial attempt.
        WMLBrowser.setEnv( "VWWAST", "0" );

        // Desliga o modem antes de preparar uma nova tentativa
        if( piPrepTel == 2 ) {
            // Only mode 2 hangs up first. Modes 1 and 2 both call prepTel, which may itself go to
            // the error page and abort when the retry limits are used up.
            WMLBrowser.hangUp();
        };

        if( piPrepTel >= 1 ) prepTel();

        // vMCon is the connection mode written by the criaNo* builders ("02", "70", "10") or "60"
        // for the forced dial set in setVarsConexao.
        String sMCon = WMLBrowser.getVar( "vMCon" );

        // Modos 70, 02 e 01 exibem REGISTRANDO em vez de CONECTANDO
        boolean bReg = (sMCon.compareTo( "70" ) == 0 || sMCon.compareTo( "02" ) == 0 || sMCon.compareTo( "01" ) == 0);

        // Keeps an existing WATerminalID; otherwise it uses the last 8 digits of SERLNO from
        // getSerie. Storing the result back means later dials reuse it.
        String esn = !com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar( "WATerminalID" )) ? WMLBrowser.getVar( "WATerminalID" ) : getSerie();

        WMLBrowser.setEnv( "WATerminalID", esn );

        // conecta no médio solicitado (GPRS, Dial etc) --------------------------------------------------------------------
        String sConnected = "";
        String sVWBINI = "";
        // Dialing and the start and connect timestamps happen only when not yet connected. If a
        // connection already exists, sVWBINI and sConnected stay empty and metrics M02 to M04 are
        // skipped.
        if (!WMLBrowser.isConnected()) {
            // The progress message appears only with piShowMsg 1, no QR state (vStQr empty) and
            // WAINIAUTOBS not "1".
            if( piShowMsg == 1 && WMLBrowser.getVar( "vStQr" ).compareTo( "" ) == 0 && WMLBrowser.getVar( "WAINIAUTOBS" ).compareTo( "1" ) != 0 ) {
                showMsg( bReg ? "REGISTRANDO..." : "CONECTANDO...", 0 );
            }

            // GPRS: identifica o SIM antes de discar
            String sDialBg = WMLBrowser.getVar( "vDIALBG" );
            if( WMLBrowser.getVar( "PWRLS" ).compareTo( "3" ) == 0 ) {
                WMLBrowser.setVar( "vDIALBG", "" );
            }
            if( WMLBrowser.getVar( "PWRLS" ).compareTo( "3" ) == 0 && sDialBg.compareTo( "1" ) != 0 ) {
                String sSimId = WMLBrowser.getVar( "VNSIMCARDID" );
                WMLBrowser.setVar( "vDIALBG", "" );

                // A readable SIM id fills in operator data. If VNGAPN is empty, simId runs with
                // abort; otherwise only a blank WAGPOP is filled, using the same index 4..5 rule
                // as simId.
                if( sSimId.compareTo( "" ) != 0 && sSimId.compareTo( "invalid" ) != 0 ) {

                    if( WMLBrowser.getVar( "VNGAPN" ).compareTo( "" ) == 0 ) {
                        simId( sSimId, true );
                    }
                    else {
                        String sID;

                        if( com.renmevik.wmlsjava.String.isEmpty(com.renmevik.wmlsjava.String.trim(WMLBrowser.getVar( "WAGPOP" ))) ) {
                            if( com.renmevik.wmlsjava.String.length(sSimId) >= 6 ) sID = WMLBrowser.getVarFromVar( "PGPID", com.renmevik.wmlsjava.String.subString(sSimId, 4, 2) );
                            else sID = "x";
                            WMLBrowser.setEnv( "WAGPOP", WMLBrowser.getVarFromVar( "PGPNAME", sID ) );
                        }
                    }
                }
                else {
                    // SIM ausente ou inválido
                    String sMsg;
                    // WATWSC is compared, as seconds, with the current time. Once that moment has
                    // been reached, message 148 from the table is used; before it, a fixed waiting
                    // text is used. Either is shown with status 14 (beep, wait, idle, abort) only
                    // when piShowMsg is 1, so with piShowMsg 0 the dial goes ahead.
                    if (Lang.parseInt(WMLBrowser.getVar("WATWSC")) <= com.renmevik.wmlsjava.System.datetime2Seconds(com.renmevik.wmlsjava.System.datetime())) {
                        sMsg = getMsg(148, "");
                    } else {
                        sMsg = "AGUARDE\nIDENTIFICANDO\nDEL CHIP";
                    }

                    if( piShowMsg == 1 ) {
                        showMsg( sMsg, 14 );
                    }
                }
            }

            // sVWBINI stamps the start of the dial and is the base for metric M02.
            sVWBINI = com.renmevik.wmlsjava.System.datetime();

            // Mode "60", the forced dial set by setVarsConexao, dials with "p"; every other mode
            // dials with "i".
            WMLBrowser.dial( sMCon.compareTo( "60" ) == 0 ? "p" : "i" );

            sConnected = com.renmevik.wmlsjava.System.datetime();

            // A failed connection leaves for the $PUER page and aborts, so no connect metrics are
            // recorded for it.
            if (!WMLBrowser.isConnected()) {
                WMLBrowser.go( "$PUER" );
                Lang.abort( "" );
            }
        }

        // "PROCESANDO" is shown only off Android, with piShowMsg 1 and no QR state.
        if( WMLBrowser.getVar( "ISANDROID" ).compareTo( "1" ) != 0 ) {
            if( piShowMsg == 1 ) {
                if( WMLBrowser.getVar( "vStQr" ).compareTo( "" ) == 0 ) {
                    showMsg( "PROCESANDO", 0 );
                }
            }
        }

        // ACUMULA M02 = VWBMOD - VWBINI | M03 = sConnected - VWBPPP | M04 = sConnected - VWBUP (apenas SDLC)
        if( WMLBrowser.getVar( "PWRLS" ).compareTo( "0" ) == 0 || WMLBrowser.getVar( "PWRLS" ).compareTo( "3" ) == 0 ) {
            if( !com.renmevik.wmlsjava.String.isEmpty(sVWBINI) ) {
                WMLBrowser.setEnv( "M02", (com.renmevik.wmlsjava.System.datetime2Seconds(WMLBrowser.getVar( "VWBMOD" )) - com.renmevik.wmlsjava.System.datetime2Seconds(sVWBINI)) * 1000);        // M02 = VWBMOD - VWBINI
                addMetrica( "M02", "M02" );
            }

            if( !com.renmevik.wmlsjava.String.isEmpty(sConnected) ) {
                // The SDLC protocol measures from VWBUP (M04); any other protocol measures from
                // VWBPPP (M03).
                if( WMLBrowser.getVar( "VNPROT" ).compareTo( "SDLC" ) == 0 ) {
                    WMLBrowser.setEnv( "M04", (com.renmevik.wmlsjava.System.datetime2Seconds(sConnected) - com.renmevik.wmlsjava.System.datetime2Seconds(WMLBrowser.getVar( "VWBUP" ))) * 1000);   // M04 = sConnected - VWBUP
                    addMetrica( "M04", "M04" );
                }
                else {
                    WMLBrowser.setEnv( "M03", (com.renmevik.wmlsjava.System.datetime2Seconds(sConnected) - com.renmevik.wmlsjava.System.datetime2Seconds(WMLBrowser.getVar( "VWBPPP" ))) * 1000  );       // M03 = sConnected - VWBPPP
                    addMetrica( "M03", "M03" );
                }
            }
        }

        // EV2 / M11 ≡ VWNOAN, M12 ≡ VWNOCA, M16 ≡ VWNRS
        addMetrica( "M11", "VWNOAN" );
        // These metrics are stored on every call, even when the link was already up, and
        // addMetrica empties each source variable after storing it.
        addMetrica( "M12", "VWNOCA" );
        addMetrica( "M16", "VWNRS" );
    }

    // Prepara a próxima tentativa de conexão (contadores de tentativas e host primário/secundário)
    static void prepTel() {
        boolean bUsaNoAdm = false;
        // Both counters are read before vNumIntentos is updated; iTenDisc counts dials with the
        // current settings, and iTenTel counts how many times that limit was reached.
        int iTenTel = Lang.parseInt( WMLBrowser.getVar( "vTenTel" ) );
        int iTenDisc = Lang.parseInt( WMLBrowser.getVar( "vTenDisc" ) );

        // An empty vNumIntentos marks a fresh sequence: the count starts at 0 on the primary host
        // ("1").
        if( com.renmevik.wmlsjava.String.isEmpty( WMLBrowser.getVar( "vNumIntentos" ) ) ) {
            WMLBrowser.setVar( "vNumIntentos", "0" );
            WMLBrowser.setVar( "vTipoHost", "1" );
        }

        // The attempt count is raised first. With vMaxTries "2", attempts 1 and 2 stay on the
        // primary host. Attempt 3 resets vNumIntentos to 1 and switches vTipoHost to "2". Nothing
        // here switches back; sendISO restores "0" and "1" when it returns.
        int iNumIntentos = Lang.parseInt( WMLBrowser.getVar( "vNumIntentos" ) ) + 1;

        WMLBrowser.setVar( "vNumIntentos", com.renmevik.wmlsjava.String.toString(iNumIntentos) );

        // vMaxTries here is the value left by the previous setParamHost call, because setParamHost
        // runs again only later in this method through setVarsConexao.
        if( iNumIntentos > 1 && iNumIntentos > Lang.parseInt( WMLBrowser.getVar( "vMaxTries" ) ) && WMLBrowser.getVar( "vTipoHost" ).compareTo( "1" ) == 0 ) {
            WMLBrowser.setVar( "vNumIntentos", "1" );
            WMLBrowser.setVar( "vTipoHost", "2" );      // Muda para host secundário
        }

        // Atingido o limite de discagens, incrementa o contador de telefone e reinicia o de discagens
        if( iTenDisc > 0 && iTenDisc >= Lang.parseInt( WMLBrowser.getVar( "vMaxTries" ) ) ) {
            iTenTel++;
            iTenDisc = 0;

            WMLBrowser.setVar( "vTenTel", iTenTel );
            WMLBrowser.setVar( "vTenDisc", iTenDisc );

            if( bUsaNoAdm ) iTenTel = 2;
        };

        String sMCon = "";

        // iTenDisc 0 means a first dial or a counter that just rolled over. In that case the
        // settings are rebuilt, unless vTenTel has reached 2: then VWERRNO is set, control goes to
        // $PUER and the script aborts.
        if( iTenDisc == 0 ) {
            if( iTenTel >= 2 ) {
                WMLBrowser.setEnv( "VWERRNO", 2109 );
                WMLBrowser.go( "$PUER" );
                Lang.abort( "" );
            }

            // Rebuilds the connection and host variables for the current vTipoHost, which is why
            // the host switch above must run first.
            setVarsConexao();

            sMCon = WMLBrowser.getVar( "vMCon" );

            // vISOCh is "SDLC" for the SDLC protocol and "nac" otherwise. sendISO takes its socket
            // path only when vISOCh starts with "NAC".
            WMLBrowser.setVar( "vISOCh", WMLBrowser.getVar( "VNPROT" ).compareTo( "SDLC" ) != 0 ? "nac" : "SDLC" );

            // Applies URL unescaping to these configuration values, skipping any that are empty.
            unescapeVars( "VNUSER,VNPASS,VNPREF,VNMI1,VNAWDT,VNTEL1,VNGAPN" );
        }
        else {
            // mantem sMCon da ultima conexão
            sMCon = WMLBrowser.getVar( "vMCon" );
        }

        // vTenDisc is saved as the count that includes this dial, so the next call compares it
        // against vMaxTries.
        WMLBrowser.setVar( "vTenDisc", iTenDisc + 1);

        if ( sMCon.compareTo("70")!=0 && sMCon.compareTo("02")!=0 && sMCon.compareTo("01")!=0 )
            WMLBrowser.setVar( "vTenTela", Lang.parseInt( WMLBrowser.getVar("vTenTela") ) + 1 );          // incrementa tentativas fora dos modos 70, 02 e 01
    }

    // CHIP ------------------------------------------------------------------------------------------------------------
    static void setVarsConexao() {
        // Modo de conexão: 02 Ethernet, 10 SDLC, 70 GPRS. WAModoConexao tem prioridade sobre PCONNMODESDEF
        String sModoConexao = WMLBrowser.getVar( com.renmevik.wmlsjava.String.isEmpty ( WMLBrowser.getVar( "WAModoConexao" ) ) ? "PCONNMODESDEF" : "WAModoConexao" );

        // Each criaNo* builder stores a "name=value&..." string in an environment variable and
        // returns that variable's name. setVarsFromEnv then expands the string into separate
        // variables such as VNPROT, vMCon and vISOCh.
        if( sModoConexao.compareTo( "02" ) == 0) {
            WMLBrowser.setVarsFromEnv( criaNoEthernet() );

        }
        else if( sModoConexao.compareTo( "10" ) == 0) {
            WMLBrowser.setVarsFromEnv( criaNoSdlc() );

        }
        else if( sModoConexao.compareTo( "70" ) == 0) {
            WMLBrowser.setVarsFromEnv( criaNoGprs() );
        }
        // Forçado Dial
        else if ( WMLBrowser.getVar("WAUSER").compareTo("") != 0 && WMLBrowser.getVar("WAPASS").compareTo("") != 0 ) {
            WMLBrowser.setVarsFromEnv( criaNoSdlc() );
            WMLBrowser.setVar("VNUSER", "$(WAUSER)");
            WMLBrowser.setVar("VNPASS", "$(WAPASS)");
            WMLBrowser.setVar("vMCon", "60");
        }

        WMLBrowser.setVarList( "VNDEVT,VNCOND,VNPROT,", "$VNDEVT;$VNCOND;$VNPROT;" );
    }

    /**
     * Builds the LAN settings from the IP, mask, gateway and DNS variables and sets PWRLS to "1".
     * With PWRLS "1", dial skips the SIM check and the connect metrics, and dialBackground uses
     * dial("i").
     */
    static String criaNoEthernet() {                                 // Cria NoAdmEthernet "stringConexao"
        String sVarsPosweb = "VNPROT=LAN&VNCOND=RMDM&VNDEVT=0&VNIP=" + WMLBrowser.getVar( "VNIP" ) + "&VNNMSK=" + WMLBrowser.getVar( "VNNMSK" ) + "&VNGWY=" + WMLBrowser.getVar( "VNGWY" ) + "&VNDNS1=" + WMLBrowser.getVar( "VNDNS1" ) + "&VNDNS2=" + WMLBrowser.getVar( "VNDNS2" );

        WMLBrowser.setEnv( "PWRLS", "1" );                            // default param de acordo com a tecnologia
        WMLBrowser.setEnv( "VWSBAR", "$PWSBARE" );
        String sNoEthernet = "";

        // Host, port, TPDU, timeouts and vMaxTries for the current vTipoHost are set here as a
        // side effect, before the connection string is saved.
        setParamHost( "02" );

        sNoEthernet = sVarsPosweb + "&vISOCh=nac&vMCon=02";
        WMLBrowser.setEnv( "WANoAdmEthernet", sNoEthernet );
        return "WANoAdmEthernet";
    }

    /**
     * Builds the GPRS settings from WAApn, WAUsuario and WAClaveAcceso and sets PWRLS to "3". That
     * value turns on the SIM check in dial and the connect metrics, and lets dialBackground dial
     * up when an APN is set.
     */
    static String criaNoGprs() {
        String sVarsPosweb = "VNPROT=PPP&VNCOND=RMDM&VNPREF=&VNDNS1=&VNDNS2=&VNDEVT=3&VNGAPN=" + WMLBrowser.getVar( "WAApn" ) + "&VNGPIN=4&VNTEL1=*99***1#&VNMI1=&VNCHAP=&VNUSER=" + WMLBrowser.getVar( "WAUsuario" ) + "&VNPASS=" + WMLBrowser.getVar( "WAClaveAcceso" );

        WMLBrowser.setEnv( "PWRLS", "3" );                            // default param de acordo com a tecnologia
        WMLBrowser.setEnv( "VWSBAR", "$PWSBARG" );
        String sNoGprs = "";
        // With type "70", the retry count comes from WAGprsReintentos or WAGprsReintentosAlt, and
        // "2" when empty.
        setParamHost( "70" );
        sNoGprs = sVarsPosweb + "&vISOCh=nac&vMCon=70";
        WMLBrowser.setEnv( "WANoAdmGprs", sNoGprs );
        return "WANoAdmGprs";
    }

    /**
     * The getVar(isEmpty(getVar(X)) ? Y : X) pattern reads X when it is non-empty and otherwise
     * reads the default Y.
     */
    static String criaNoSdlc() {
        String sVarsPosweb = "";

        // The dial prefix is the dial type (WATipoMarcacion, or "T" when empty) followed by
        // WAPrefijoTel or PFREFTEL. For example, an empty type and a prefix "0" give "T0".
        String sPref = com.renmevik.wmlsjava.String.isEmpty ( WMLBrowser.getVar( "WATipoMarcacion" ) ) ? "T" : WMLBrowser.getVar( "WATipoMarcacion" );
        sPref += WMLBrowser.getVar( com.renmevik.wmlsjava.String.isEmpty ( WMLBrowser.getVar("WAPrefijoTel") ) ? "PFREFTEL" : "WAPrefijoTel" );
        String sTel;
        // The phone number follows vTipoHost: the primary number for "1", the secondary number for
        // any other value, each overridable by its WA variable.
        if( WMLBrowser.getVar( "vTipoHost" ).compareTo( "1" ) == 0 ) sTel = WMLBrowser.getVar( com.renmevik.wmlsjava.String.isEmpty ( WMLBrowser.getVar( "WATelPrimario" ) ) ? "PTELPRINC" : "WATelPrimario" );
        else sTel = WMLBrowser.getVar( com.renmevik.wmlsjava.String.isEmpty ( WMLBrowser.getVar( "WATelSecundario" ) ) ? "PTELSECUN" : "WATelSecundario" );

        sVarsPosweb = "VNPROT=SDLC&VNCOND=LMDM&VNDEVT=0&VNCONR=1200&VNAWDT=&VNWDT=-1&VNPREDIAL1=&VNTEL1=" + sTel + "&VNPREF=" + sPref;

        // PWRLS "0" lets dialBackground dial up and makes dial record the connect metrics.
        WMLBrowser.setEnv( "PWRLS", "0" );                                // default param for tecnologia
        WMLBrowser.setEnv( "VWSBAR", "$PWSBARD" );
        String sNoSdlc = "";
        // Type "10" makes setParamHost take its retries and both timeouts from the dial variables,
        // whichever host is selected.
        setParamHost( "10" );
        sNoSdlc = sVarsPosweb + "&vISOCh=sdlc&vMCon=10";
        WMLBrowser.setEnv( "WANoAdmDialSDLC", sNoSdlc );
        return "WANoAdmDialSDLC";
    }

    /**
     * Splits the list on commas; for example, "VNUSER,VNPASS" gives 2 names. Each variable is
     * rewritten with its unescaped value, and empty variables are left alone.
     */
    static void unescapeVars( String psVarList ) {
        // aplica URL.unescapeString nas variaveis nao vazias da lista
        int iNumElements = com.renmevik.wmlsjava.String.elements( psVarList, "," );

        for( int i = 0; i < iNumElements; i++ ) {
            String sVarName = com.renmevik.wmlsjava.String.elementAt( psVarList, i, "," );

            if( !com.renmevik.wmlsjava.String.isEmpty ( WMLBrowser.getVar( sVarName ) ) )
                WMLBrowser.setVar( sVarName, URL.unescapeString( WMLBrowser.getVar( sVarName ) ) );
        }
    }

    /**
     * Selects host, port, TPDU, timeouts and retry limit for the current vTipoHost ("1" is
     * primary, anything else secondary). Each setting prefers a WT01 or WA override and falls back
     * to a P default. The results are published for prepTel (vMaxTries) and sendISO (vIsoHost,
     * vIsoPort, vISOTpdu, VWTRTO).
     */
    static void setParamHost( String tpConnection ) {
        String sDefaultTries;
        String sIsoHost;
        String sIsoPort;
        String sTpdu;
        String sNII;
        String sMaxTries = "";
        String sTimeCon;
        String sTimeRes;
        sDefaultTries = "2";
        if( WMLBrowser.getVar( "vTipoHost" ).compareTo( "1" ) == 0 ) {  // conexao com primario
            sIsoHost = WMLBrowser.getVar( com.renmevik.wmlsjava.String.isEmpty ( WMLBrowser.getVar( "WT01HostPrincipal" ) ) ? "PHOSTPRINC" : "WT01HostPrincipal" );
            sIsoPort = WMLBrowser.getVar( com.renmevik.wmlsjava.String.isEmpty ( WMLBrowser.getVar( "WT01PuertoPrincipal" ) ) ? "PPORTPRINC" : "WT01PuertoPrincipal" );
            sTpdu = WMLBrowser.getVar( com.renmevik.wmlsjava.String.isEmpty ( WMLBrowser.getVar( "WT01TPDUPrincipal" ) ) ? "PTPDUPRINC" : "WT01TPDUPrincipal" );
            // The NII is the three characters at index 3 to 5 of the TPDU; for example,
            // "6000300000" gives "030".
            sNII = com.renmevik.wmlsjava.String.subString(sTpdu, 3, 3);
            sTimeCon = com.renmevik.wmlsjava.String.isEmpty ( WMLBrowser.getVar( "WAIpHostTmoCon") ) ? WMLBrowser.getVar( "PTMOCONEX" ) : WMLBrowser.getVar( "WAIpHostTmoCon" );
            sTimeRes = com.renmevik.wmlsjava.String.isEmpty ( WMLBrowser.getVar( "WT01TemporizadorRpta" ) ) ? WMLBrowser.getVar( "PTMORESHST" ) : WMLBrowser.getVar( "WT01TemporizadorRpta" );

            // For GPRS, the retry limit defaults to "2" when WAGprsReintentos is empty, and
            // Ethernet is fixed at "2". Type "10" is set below; any other type leaves the limit
            // "".
            if( tpConnection.compareTo( "70" ) == 0 ) sMaxTries = com.renmevik.wmlsjava.String.isEmpty ( WMLBrowser.getVar( "WAGprsReintentos" ) ) ? "2" : WMLBrowser.getVar( "WAGprsReintentos" );
            else if( tpConnection.compareTo( "02" ) == 0 ) sMaxTries = "2";
        }
        else {                          // conexao com secundario
            sIsoHost = WMLBrowser.getVar( com.renmevik.wmlsjava.String.isEmpty ( WMLBrowser.getVar( "WT01HostSecundario" ) ) ? "PHOSTSECUN" : "WT01HostSecundario" );
            sIsoPort = WMLBrowser.getVar( com.renmevik.wmlsjava.String.isEmpty ( WMLBrowser.getVar( "WT01PuertoSecundario" ) ) ? "PPORTSECUN" : "WT01PuertoSecundario" );
            sTpdu = WMLBrowser.getVar( com.renmevik.wmlsjava.String.isEmpty ( WMLBrowser.getVar( "WT01TPDUSecundario" ) ) ? "PTPDUSECUN" : "WT01TPDUSecundario" );
            sNII = com.renmevik.wmlsjava.String.subString(sTpdu, 3, 3);
            sTimeCon = com.renmevik.wmlsjava.String.isEmpty ( WMLBrowser.getVar( "WAIpHostAltTmoCon") ) ? WMLBrowser.getVar( "PTMOCONEX" ) : WMLBrowser.getVar( "WAIpHostAltTmoCon" );
            sTimeRes = com.renmevik.wmlsjava.String.isEmpty ( WMLBrowser.getVar( "WATemporizadorRptaAlt" ) ) ? WMLBrowser.getVar( "PTMORESHST" ) : WMLBrowser.getVar( "WATemporizadorRptaAlt" );

            if( tpConnection.compareTo( "70" ) == 0 ) sMaxTries = com.renmevik.wmlsjava.String.isEmpty ( WMLBrowser.getVar( "WAGprsReintentosAlt" ) ) ? "2" : WMLBrowser.getVar( "WAGprsReintentosAlt" );
            else if( tpConnection.compareTo( "02" ) == 0 ) sMaxTries = "2";
        };

        // Dial overrides the retry limit and both timeouts for either host, falling back to
        // sDefaultTries "2" and the P timeouts.
        if( tpConnection.compareTo( "10" ) == 0 ) {
            sMaxTries = !com.renmevik.wmlsjava.String.isEmpty ( WMLBrowser.getVar( "WAReintentosDial" ) ) ? WMLBrowser.getVar( "WAReintentosDial" ) : sDefaultTries;
            sTimeCon = com.renmevik.wmlsjava.String.isEmpty ( WMLBrowser.getVar( "WATmoConexionDial" ) ) ? WMLBrowser.getVar( "PTMOCONEX" ) : WMLBrowser.getVar( "WATmoConexionDial" );
            sTimeRes = com.renmevik.wmlsjava.String.isEmpty ( WMLBrowser.getVar( "WATmoEspDial" ) ) ? WMLBrowser.getVar( "PTMORESHST" ) : WMLBrowser.getVar( "WATmoEspDial" );
        }

        WMLBrowser.setEnv( "WATerminalNII", sNII );
        WMLBrowser.setEnv( "vISOTpdu", sTpdu );
        WMLBrowser.setEnv( "vIsoHost", sIsoHost );
        WMLBrowser.setEnv( "vIsoPort", sIsoPort );
        WMLBrowser.setEnv( "vMaxTries", sMaxTries );

        // The QR host and port always come from the P defaults, whatever vTipoHost holds.
        WMLBrowser.setEnv( "vIsoHostQR", WMLBrowser.getVar( "PHOSTQR" ) );
        WMLBrowser.setEnv( "vIsoHost2QR", WMLBrowser.getVar( "PHOSTQR2" ) );
        WMLBrowser.setEnv( "vIsoPortQR", WMLBrowser.getVar( "PPORTQR" ) );

        // Timeout de conexão (VNCONNTO) e de resposta (VWTRTO); valores de 4 dígitos usam os dois últimos
        WMLBrowser.setEnv( "VNCONNTO", com.renmevik.wmlsjava.String.length(sTimeCon) == 4 ? com.renmevik.wmlsjava.String.subString(sTimeCon, 2, 2) : sTimeCon );
        // For example, a response timeout of "0060" becomes VWTRTO "60", while "45" stays "45".
        // sendISO passes VWTRTO as the receive timeout.
        WMLBrowser.setEnv( "VWTRTO", com.renmevik.wmlsjava.String.length(sTimeRes) == 4 ? com.renmevik.wmlsjava.String.subString(sTimeRes, 2, 2) : sTimeRes );
    }

    // #endregion COMMUNICATION

    // #region COMUNICATION/Check

    static int checaNSU( int piResult, String psF11, String psR11 ) {
        // Returns -927 when a trace number was sent (f11 non-empty), its integer differs from r11
        // and no earlier error exists. Otherwise it returns piResult unchanged. Comparing integers
        // lets "000123" match "123".
        if( psF11.compareTo( "" ) != 0 && Lang.parseInt( psF11 ) != Lang.parseInt( psR11 ) && piResult >= 0 ) {
            return -927;
        }

        return piResult;
    }

    /**
     * Skips the check when piResult is already negative. Otherwise it recomputes the reply MAC
     * with geraMAC(true, ...) and compares it exactly with r64. A mismatch sets iResultMAC to "1",
     * which sendISO later inspects, and returns -927.
     */
    static int checaMAC( int piResult, String psR64 ) {
        if( piResult >= 0 && geraMAC( true, WMLBrowser.getVar( "vSendFields" ), WMLBrowser.getVar( "vMandatoryFields" ) ).compareTo( psR64 ) != 0 ) {
            WMLBrowser.setVar( "iResultMAC", "1" );
            return -927;
        }

        return piResult;
    }

    static String geraMAC( boolean pbIsResposta, String psSendFields, String psMandatoryFields ) {
        // Removes every "f" and "r" from the field lists, so "f3;f4;r39;" becomes "3;4;39;".
        String sSendFields = com.renmevik.wmlsjava.String.replace( com.renmevik.wmlsjava.String.replace( psSendFields, "f", "" ), "r", "" );

        String sMandatoryFields = com.renmevik.wmlsjava.String.replace( com.renmevik.wmlsjava.String.replace( psMandatoryFields, "f", ""), "r",  "" );

        String sElements = sSendFields;

        // Each pass pads every non-empty element to two digits: "3;4;39;" becomes "03;04;39;". The
        // first pass handles the send list. For a response, the second pass handles the mandatory
        // list; for a request, the loop breaks after the first pass.
        for( int i = 0; i < 2; i++ ) {
            String sResult = "";
            for( int j = 0; j <= com.renmevik.wmlsjava.String.elements( sElements, ";" ); j++ ) {
                String sCurrElem = com.renmevik.wmlsjava.String.elementAt( sElements, j, ";" );

                if( sCurrElem.compareTo( "" ) != 0 ) {
                    sResult += com.renmevik.wmlsjava.String.padLeft( sCurrElem, "0", 2 ) + ";";
                }
            }

            if( i == 0 ) {
                sSendFields = sResult;
                if( pbIsResposta ) sElements = sMandatoryFields;
                else break;
            }
            else sMandatoryFields = sResult;
        }

        String sData;

        // The MAC input is built in a fixed order. It starts with the processing code (r3 for
        // responses, f3 for requests), the amount f4 and trace number f11. Responses then add r12,
        // r13 and r39, and both kinds end with f41 and f42. A field missing from the list or empty
        // adds nothing.
        if( pbIsResposta ) sData = getMACVar( "r3", sSendFields, " ", "D", 6, true, true, true, false );          // $R3 PROCESSING CODE
        else sData = getMACVar( "f3", sSendFields, " ", "D", 6, true, true, true, false );

        sData = sData + getMACVar( "f4", sSendFields, "0", "E", 12, true, true, true, false );          // $F4 TRANSACTION AMOUNT

        sData = sData + getMACVar( "f11", sSendFields, "", "D", 0, false, false, false, true );    // $F11 SYSTEM TRACE AUDIT NUMBER

        if( pbIsResposta ) {
            sData = sData + getMACVar( "r12", sMandatoryFields, "", "D", 0, false, false, false, true );    // $R12 TIME LOCAL TRANSACTION
            sData = sData + getMACVar( "r13", sMandatoryFields, "", "D", 0, false, false, false, true );    // $R13 DATE LOCAL TRANSACTION
            sData = sData + getMACVar( "r39", sMandatoryFields, " ", "D", 3, true, true, true, false );     // $R39 RESPONSE ACTION CODE
        };

        sData = sData + getMACVar( "f41", sSendFields, "", "D", 0, false, false, false, true );      // $F41 CARD ACCEPTOR TERMINAL ID
        sData = sData + getMACVar( "f42", sSendFields, " ", "D", 30, true, false, true, false );      // $F42 CARD ACCEPTOR ID CODE

        // The MAC is computed with the working key WALlaveTrabajoMAC on slot "0".
        String sMac = calculateMACISO9797Alg3IP( "0", WMLBrowser.getVar( "WALlaveTrabajoMAC" ), sData );
        return sMac;
    }

    static String getMACVar( String psVar, String psFields, String psPad, String psPadType, int piSize, boolean pbConvertPad, boolean pbMax, boolean pb2HexAft, boolean pb2HexBfr ) {
        // The field number is psVar without its first letter, padded to two digits: "r3" gives
        // "03" and "f41" gives "41". The value is used when psFields is empty or contains that
        // number; otherwise the result is "".
        String sValue = psFields.compareTo( "" ) == 0 || com.renmevik.wmlsjava.String.find( psFields, com.renmevik.wmlsjava.String.padLeft( com.renmevik.wmlsjava.String.subString(psVar, 1, com.renmevik.wmlsjava.String.length(psVar) - 1), "0", 2 ) ) >= 0 ?
          WMLBrowser.getVar( psVar ) :
          "";

        if( sValue.compareTo( "" ) == 0 ) return "";

        // Used by the f11, f41, r12 and r13 calls: the raw value goes through ISO.charToHex with
        // no size handling, because piSize is 0.
        if( !pb2HexAft && pb2HexBfr && !pbConvertPad ) sValue = com.renmevik.wmlsjava.ISO.charToHex( sValue );

        // With pbMax, a value longer than piSize is cut to piSize characters and not padded.
        if( pbMax && com.renmevik.wmlsjava.String.length(sValue) > piSize ) sValue = com.renmevik.wmlsjava.String.subString(sValue, 0, piSize);
        else if( piSize > 0 && sValue.compareTo( "" ) != 0 ) {
            if( pbConvertPad ) {
                // In this mode the pad is appended on the right for both pad types. The length is
                // piSize/2 minus the length for "D", and (piSize minus length)/2 for other types.
                // For f42 padded by sendISO to 15 characters with piSize 30, the pad length is
                // 30/2 - 15 = 0.
                String sPad = com.renmevik.wmlsjava.String.toUpper( psPadType ).compareTo( "D" ) == 0 ?
                com.renmevik.wmlsjava.String.padRight("", psPad, piSize / 2 - com.renmevik.wmlsjava.String.length(sValue)) :
                com.renmevik.wmlsjava.String.padLeft("", psPad, (piSize - com.renmevik.wmlsjava.String.length(sValue)) / 2);

                sValue = sValue + sPad;
            }
            else {
                sValue = com.renmevik.wmlsjava.String.toUpper( psPadType ).compareTo( "D" ) == 0 ? com.renmevik.wmlsjava.String.padRight(sValue, psPad, piSize) : com.renmevik.wmlsjava.String.padLeft(sValue, psPad, piSize);
            }
        }

        // Used by the f3, f4, r39 and f42 calls: the converted value goes through ISO.charToHex
        // after padding or truncation.
        if( pb2HexAft && !pb2HexBfr && pbConvertPad ) sValue = com.renmevik.wmlsjava.ISO.charToHex( sValue );

        return sValue;
    }

    public static String calculateMACISO9797Alg3IP(String psSlot, String psWorkingKey, String psData) {
        // The 32-character working key is split into a left half kl and a right half kr of 16 hex
        // characters each.
        String kl = com.renmevik.wmlsjava.String.subString( psWorkingKey,  0, 16 );
        String kr = com.renmevik.wmlsjava.String.subString( psWorkingKey, 16, 16 );

        int dLen = com.renmevik.wmlsjava.String.length(psData);
        String d;

        // Data is padded on the right with "0" up to a multiple of 16 hex characters; for example,
        // 20 characters become 32. Empty data gives dLen 0, so the loop does not run and 16 zeros
        // are returned.
        if( dLen % 16 == 0 ) {
            d = psData;
        }
        else {
            dLen = dLen - dLen % 16 + 16;
            d = com.renmevik.wmlsjava.String.padRight( psData, "0", dLen );
        }

        String y_i = "0000000000000000";

        int iRet = 0;

        // CBC-style chaining: each block is XORed with the previous output, starting from zeros.
        // Every block but the last is encrypted under kl+kl, and the last under kl+kr. The loop
        // stops at the first failed encryption and leaves y_i as "".
        for( int i = 0; i < dLen && iRet == 0; i += 16 ) {
            String yi = com.renmevik.wmlsjava.String.subString(d, i, 16);

            // On MODELNO "PWWIN" encryption is done in software by APP_encryptBuffer; otherwise
            // the PIN pad does it. Both write the block result to PSOUTPUT, which is read back
            // below.
            if( WMLBrowser.getVar( "MODELNO" ).compareTo( "PWWIN" ) == 0 ) {
                iRet = admin.APP_encryptBuffer( "PSOUTPUT", psSlot, kl + (i + 16 < dLen ? kl : kr), Crypto.xor( yi, y_i ) );
            }
            else {
                iRet = PINPad.encryptBuffer( "PSOUTPUT", psSlot, kl + (i + 16 < dLen ? kl : kr), Crypto.xor( yi, y_i ) );
            }

            y_i = iRet == 0 ? WMLBrowser.getVar( "PSOUTPUT" ) : "";
        }

        return y_i;
    }

    /**
     * The working key is first decrypted under MASTERKEY (getMK_SK), then the data is encrypted
     * with 3DES EDE on hex strings. The call counts as successful only when the output length
     * equals the input length. On failure, psOutputVar is set to "" and -1 is returned.
     */
    static int APP_encryptBuffer( String psOutputVar, String psFakeSlot, String psWorkingKey, String psData ) {
        Console.printLn( "<APP_encryptBuffer>" );

        String sMK_SK = admin.getMK_SK( psWorkingKey );
        String sOutput = Crypto.encrypt3DES_EDEHexa( psData, sMK_SK );
        int iRet = com.renmevik.wmlsjava.String.length(psData) == com.renmevik.wmlsjava.String.length(sOutput) ? 0 : -1;

        WMLBrowser.setVar( psOutputVar, iRet == 0 ? sOutput : "" );
        Console.printLn( "</APP_encryptBuffer ret=" + com.renmevik.wmlsjava.String.toString(iRet) + ">" );
        return iRet;
    }

    static String getMK_SK( String psWorkingKey ) {
        // Decrypts the working key under the MASTERKEY variable and returns the result as hex
        // text.
        String sOutput = Crypto.decrypt3DES_EDEHexa( psWorkingKey, WMLBrowser.getVar( "MASTERKEY" ) );
        return sOutput;
    }

    // #endregion COMUNICATION/Check

    // #region COMUNICATION/ISO

    // psSendList - mandatory field send
    // psMandatoryReceiveList - mandatory field receive
    static int sendISO( String psSendList, String psMandatoryReceiveList, boolean pbStopOnError, boolean pbCheckNSU, boolean pbCheckMAC ) {

        if( WMLBrowser.getVar( "vTipoTrx" ).compareTo( "11" ) == 0 || WMLBrowser.getVar( "vTipoTrx" ).compareTo( "12" ) == 0) {
            WMLBrowser.setVar( "vStQr", "" );
        }

        Console.printLn( "(DEBUG) RELEASE=[" + WMLBrowser.getVar( "PWMAMVERSION" ) + "] >>>vRevQRCode / WAReversalID / vStQr=[" + WMLBrowser.getVar( "vRevQRCode" ) + "/" + WMLBrowser.getVar( "WAReversalID" ) + "/" + WMLBrowser.getVar( "vStQr" ) + "]" );
        Console.printLn( "(DEBUG) RELEASE=[" + WMLBrowser.getVar( "PWMAMVERSION" ) + "] QR vISOCh=[" + WMLBrowser.getVar( "vISOCh" ) + "]" );

        String sISOHost;
        String sISOPort;
        sISOHost = WMLBrowser.getVar( "vIsoHost" );
        sISOPort = WMLBrowser.getVar( "vIsoPort" );

        int iResult;
        String sISOStep = "A";
        String sTipoHost = "1";
        int iSocket = 0;
        int iQtdErr = 0;
        int iIsoPort;
        String sChannel;
        String sTpduHost;

        // A non-empty f60 longer than 3 characters is replaced by the hex form of WAVerSoftware; a
        // shorter one is converted to hex as it is.
        if( !com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar( "f60" ) ) ) {
            if( com.renmevik.wmlsjava.String.length(WMLBrowser.getVar( "f60" ) ) > 3 ) {
                WMLBrowser.setVar( "f60", com.renmevik.wmlsjava.ISO.charToHex( WMLBrowser.getVar( "WAVerSoftware" ) ) );        // versao do software
            } else {
                WMLBrowser.setVar( "f60", com.renmevik.wmlsjava.ISO.charToHex( WMLBrowser.getVar( "f60" ) ) );
            }
        }

        // Fixed widths, padded with spaces on the right: f37 to 12, f41 to 8, f42 to 15, f43 to
        // 40. The 15 for f42 makes the pad length zero in getMACVar.
        if( !com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar( "f37" ) ) ) {
            WMLBrowser.setVar( "f37", com.renmevik.wmlsjava.String.padRight( WMLBrowser.getVar( "f37" ), " ", 12 ) );
        }
        if( !com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar( "f41" ) ) ) {
            WMLBrowser.setVar( "f41", com.renmevik.wmlsjava.String.padRight( WMLBrowser.getVar( "f41" ), " ", 8 ) );
            Console.printLn( "(DEBUG) RELEASE=[" + WMLBrowser.getVar( "PWMAMVERSION" ) + "] f41=[" + WMLBrowser.getVar( "f41" ) + "]" );
        }
        if( !com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar( "f42" ) ) ) {
            WMLBrowser.setVar( "f42", com.renmevik.wmlsjava.String.padRight( WMLBrowser.getVar( "f42" ), " ", 15 ) );
            Console.printLn( "(DEBUG) RELEASE=[" + WMLBrowser.getVar( "PWMAMVERSION" ) + "] f41=[" + WMLBrowser.getVar( "f42" ) + "]" );
        }
        if( !com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar( "f43" ) ) ) {
            WMLBrowser.setVar( "f43", com.renmevik.wmlsjava.String.padRight( WMLBrowser.getVar( "f43" ), " ", 40 ) );
        }

        // The packager is loaded before either branch builds or exchanges a message.
        com.renmevik.wmlsjava.ISO.readPackager( "isoAuth.txt" );
        Console.printLn( "(DEBUG) RELEASE=[" + WMLBrowser.getVar( "PWMAMVERSION" ) + "] SEND ISO=[PACKAGER ISOAUTH]" );

        // A channel whose upper-cased name starts with "NAC" uses the socket path with separate
        // build, send and receive. Any other channel, such as "SDLC", goes through a single
        // transactMessage call.
        if( com.renmevik.wmlsjava.String.find( com.renmevik.wmlsjava.String.toUpper(WMLBrowser.getVar( "vISOCh" )), "NAC" ) == 0 ) {                // canal NAC
            sISOStep = "A";

            String sControl = "0"; /* Flag para controlar se devemos reaproveitar o socket ou nao */
            // Only the first three characters of f3 matter: a "900" prefix allows the socket to be
            // reused and kept open.
            String sPartef3 = com.renmevik.wmlsjava.String.subString(WMLBrowser.getVar( "f3" ), 0, 3);

            Console.printLn( "(DEBUG) RELEASE=[" + WMLBrowser.getVar( "PWMAMVERSION" ) + "] >>>f3/sPartef3=[" + WMLBrowser.getVar( "f3" ) + sPartef3 + "]");
            Console.printLn( "(DEBUG) RELEASE=[" + WMLBrowser.getVar( "PWMAMVERSION" ) + "] >>>vIsoHostControl/vIsoHost/vIsoPortControl/vIsoPort/vSocketcontrol =[" + WMLBrowser.getVar( "vIsoHostControl" ) + "/" + sISOHost + "/" + WMLBrowser.getVar( "vIsoPortControl" ) + "/" + sISOPort + "/" + WMLBrowser.getVar( "vSocketcontrol" ) + "]");

            // An open socket is reused only when the saved host and port match the current ones
            // and f3 starts with "900". Its handle comes from vSocketcontrol and sControl becomes
            // "1".
            if( !com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar( "vIsoHostControl" ) ) && !com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar( "vIsoPortControl" )) &&
            WMLBrowser.getVar( "vIsoHostControl" ).compareTo( sISOHost) == 0 && WMLBrowser.getVar( "vIsoPortControl" ).compareTo( sISOPort ) == 0 &&
            sPartef3.compareTo( "900" )  == 0) {
            Console.printLn( "(DEBUG) RELEASE=[" + WMLBrowser.getVar( "PWMAMVERSION" ) + "] >>>Reaproveitando o socket=[" + "]");

            iSocket = Lang.parseInt(WMLBrowser.getVar( "vSocketcontrol" ) );
            sControl = "1";
        }

        if( !com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar( "vMsgSend" )) ) {
            admin.showMsg( WMLBrowser.getVar( "vMsgSend" ),0 );
        }

        // A new connection first closes any saved socket and then connects, using SSL when
        // WAUseSSL is "1". The host, port and handle are saved so the next call can reuse them.
        if (sControl.compareTo( "0" ) == 0 ) {

            Console.printLn( "(DEBUG) RELEASE=[" + WMLBrowser.getVar( "PWMAMVERSION" ) + "] >>>Fazendo Iso.connect=[" + "]");
            if( !com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar( "vSocketcontrol" )) ) com.renmevik.wmlsjava.ISO.disconnect( Lang.parseInt(WMLBrowser.getVar( "vSocketcontrol" )) );
            iSocket = com.renmevik.wmlsjava.ISO.connect(sISOHost, Lang.parseInt(sISOPort), (WMLBrowser.getVar("WAUseSSL").compareTo("1") == 0));

            WMLBrowser.setVar( "vIsoHostControl", sISOHost);
            WMLBrowser.setVar( "vIsoPortControl", sISOPort);
            WMLBrowser.setVar( "vSocketcontrol", iSocket ) ;

            Console.printLn( "(DEBUG) RELEASE=[" + WMLBrowser.getVar( "PWMAMVERSION" ) + "] >>>vIsoHostControl 2/vIsoHost 2/vIsoPortControl 2/vIsoPort 2/vSocketcontrol 2=[" + WMLBrowser.getVar( "vIsoHostControl" ) + "/" + sISOHost + "/" +WMLBrowser.getVar("vIsoPortControl") + "/" + sISOPort + WMLBrowser.getVar( "vSocketcontrol" )+"]");
        }

        // A negative handle becomes the result and the saved socket data is cleared. A reversal
        // that was started (vSTARTREVERSAL "1") but not sent (vSENDREVERSAL "0") is cleared as
        // well. Metrics and the checks below still run.
        if( iSocket < 0 ) {
            iResult = iSocket;
            WMLBrowser.setVar( "vIsoHostControl", "");
            WMLBrowser.setVar( "vIsoPortControl", "");
            WMLBrowser.setVar( "vSocketcontrol", "");

            if( WMLBrowser.getVar( "vSTARTREVERSAL" ).compareTo( "1" ) == 0 && WMLBrowser.getVar( "vSENDREVERSAL" ).compareTo( "0" ) == 0 ) {
                admin.clearReversal();
            }
        }
        else {
            WMLBrowser.setVar( "vDlUri", "" );                      // limpa URI de redial
            // The step letter records where a failure happened (A connect, B build, C send, D
            // receive) and is saved in ISOStep and vErrISOStep.
            sISOStep = "B";

            // The header length is the TPDU length in hex characters divided by two; for example,
            // a 10-character vISOTpdu gives 5.
            com.renmevik.wmlsjava.ISO.setChannel(
                WMLBrowser.getVar("vISOCh"),
                Lang.parseInt(com.renmevik.wmlsjava.String.length( WMLBrowser.getVar( "vISOTpdu" )) ) / 2, 0
            );

            // Because && binds tighter than ||, the QR header WATPDUQR applies in two cases: QR
            // state with no reversal id, or a positive reversal id with vRevQRCode "1". Every
            // other case uses vISOTpdu.
            if(WMLBrowser.getVar( "vStQr" ).compareTo( "" ) != 0 && WMLBrowser.getVar( "WAReversalID" ).compareTo( "" ) == 0 ||
                Lang.parseInt( WMLBrowser.getVar("WAReversalID") ) > 0 && WMLBrowser.getVar( "vRevQRCode" ).compareTo( "1" ) == 0)
            {
                com.renmevik.wmlsjava.ISO.setMessageHeader( WMLBrowser.getVar( "WATPDUQR" ) );
            } else {
                com.renmevik.wmlsjava.ISO.setMessageHeader( WMLBrowser.getVar( "vISOTpdu" ) );
            }

            // montar mensagem ISO
            iResult = com.renmevik.wmlsjava.ISO.buildMessage( psSendList );

            // Each stage runs only when the previous one returned a non-negative result, so
            // iResult carries the first failure.
            if( iResult >= 0 ) {
                Console.printLn( "(DEBUG) RELEASE=[" + WMLBrowser.getVar( "PWMAMVERSION" ) + "] f62 antes de sendBuiltMessage=[" + WMLBrowser.getVar( "f62" ) + "]");
                //enviar e receber mensagem
                sISOStep = "C";
                iResult = com.renmevik.wmlsjava.ISO.sendBuiltMessage(iSocket);

                if( iResult >= 0 ) {
                    sISOStep = "D";
                    if( !com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar( "vMsgRece" )) )
                    admin.showMsg( WMLBrowser.getVar( "vMsgRece" ), 0 );
                    iResult = com.renmevik.wmlsjava.ISO.receiveMessage(iSocket, psMandatoryReceiveList, Lang.parseInt(WMLBrowser.getVar("VWTRTO")));
                }
            }

            // Desconecta ao final, exceto quando f3 começa com 900 e a troca não falha (socket reaproveitado)
            if(sPartef3.compareTo( "900" ) != 0 || iResult < 0)
            {
                // Clearing the saved host, port and handle forces the next call to connect again.
                com.renmevik.wmlsjava.ISO.disconnect(iSocket);

                WMLBrowser.setVar( "vIsoHostControl", "");
                WMLBrowser.setVar( "vIsoPortControl", "");
                WMLBrowser.setVar( "vSocketcontrol", "");
                Console.printLn( "(DEBUG) RELEASE=[" + WMLBrowser.getVar( "PWMAMVERSION" ) + "] >>>Fazendo ISO.disconnect na sendiso=[]" );
            }

        }
        }
        else {      // demais canais: transactMessage
            // The single transactMessage call covers connect, send and receive, so any failure
            // here is reported as step D.
            WMLBrowser.setVar( "vDlUri", "" );                         // limpa URI de redial

            sISOStep = "D";

            if( !com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar( "vMsgRece" )) )
            admin.showMsg( WMLBrowser.getVar( "vMsgRece" ), 0 );

            iIsoPort = Lang.parseInt( sISOPort );
            sChannel = WMLBrowser.getVar( "vISOCh" );
            sTpduHost = WMLBrowser.getVar( "vISOTpdu" );

            iResult = com.renmevik.wmlsjava.ISO.transactMessage( sISOHost, iIsoPort, psSendList, sChannel, sTpduHost, "", psMandatoryReceiveList );
        };

        // vIsoListaResposta records which reply fields were required for this exchange.
        WMLBrowser.setVar( "vIsoListaResposta", psMandatoryReceiveList );

        // $M08 - Total de transmissões ISO solicitadas ao servidor
        admin.addMetrica( "M08", "VWNITX" );

        // $M09 - Total de respostas obtidas
        admin.addMetrica( "M09", "VWNIRX" );

        // QTD counts sendISO calls and is incremented whatever the result.
        WMLBrowser.setEnv( "QTD", Lang.parseInt(WMLBrowser.getVar("QTD")) + 1 );

        // Type "12" skips the reversal cleanup, the trace-number and MAC checks and the error
        // handling, and returns the raw result.
        if( WMLBrowser.getVar( "vTipoTrx" ).compareTo( "12" ) != 0 ) {
            // Any response code in r39 clears the stored reversal, unless vStQr is "2".
            if(!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("r39")) && WMLBrowser.getVar( "vStQr" ).compareTo( "2" ) != 0) {
                admin.clearReversal();
            }

            if( pbCheckNSU ) iResult = admin.checaNSU( iResult, WMLBrowser.getVar( "f11" ), WMLBrowser.getVar( "r11" ) );

            if( pbCheckMAC ) iResult = admin.checaMAC(iResult, WMLBrowser.getVar("r64"));

            if(iResult >= 0){
                // iQtdErr is never changed in this method, so a success always writes 0 to
                // WERRQTD.
                WMLBrowser.setEnv( "WERRQTD", iQtdErr );
            }
            else {
                // A MAC failure flag is dropped outside a reversal run when r39 is not "00", "09"
                // or "11".
                if ( WMLBrowser.getVar( "iResultMAC" ).compareTo( "1" ) == 0 && WMLBrowser.getVar( "vSTARTREVERSAL" ).compareTo( "1" ) != 0 && WMLBrowser.getVar( "r39" ).compareTo( "00" ) != 0 &&  WMLBrowser.getVar( "r39" ).compareTo( "09" ) != 0 &&  WMLBrowser.getVar( "r39" ).compareTo( "11" ) != 0 ) {

                    WMLBrowser.setVar( "iResultMAC", "" );
                }

                Console.printLn( "(DEBUG) RELEASE=[" + WMLBrowser.getVar( "PWMAMVERSION" ) + "] vSTARTREVERSAL=[" + WMLBrowser.getVar( "vSTARTREVERSAL" ) + "]");

                // Outside a reversal run, a failure sets reversaAutomatica and arms alarm 4;
                // clearReversal later disables the same alarm through VWENAL4.
                if( WMLBrowser.getVar( "vSTARTREVERSAL" ).compareTo( "1" ) != 0 ) {
                    Console.printLn( "(DEBUG) RELEASE=[" + WMLBrowser.getVar( "PWMAMVERSION" ) + "] reversaAutomatica_sendIso1=[" + WMLBrowser.getVar( "reversaAutomatica" ) + "]");
                    WMLBrowser.setVar("reversaAutomatica", "1");

                    // Agenda alarme 4 para executar o reversal em 15 segundos
                    WMLBrowser.setEnv( "VWAL4", com.renmevik.wmlsjava.System.seconds2Datetime(com.renmevik.wmlsjava.System.currentTimeSecs() + 15 ) );
                    WMLBrowser.setEnv( "VWALURL4", "$(P)fwReversal.wml#mainCard" );
                    WMLBrowser.setEnv( "VWENAL4", "1" );
                }

                Console.printLn( "(DEBUG) RELEASE=[" + WMLBrowser.getVar( "PWMAMVERSION" ) + "] reversaAutomatica)sendIso2=[" + WMLBrowser.getVar( "reversaAutomatica" ) + "]");

                // ISOStep is recorded on every failure that reaches this point, even when
                // pbStopOnError is false.
                WMLBrowser.setVar( "ISOStep", sISOStep );

                // With pbStopOnError, the code and step are stored, control goes to $PUER and the
                // script aborts, so the caller never sees the result.
                if( pbStopOnError ) {
                    Console.printLn( "(DEBUG) RELEASE=[" + WMLBrowser.getVar( "PWMAMVERSION" ) + "] SEND ISO=[ERRO HOST]" );

                    WMLBrowser.setVar("vErrISO", iResult);
                    WMLBrowser.setVar("vErrISOStep", sISOStep);
                    WMLBrowser.go( "$PUER" );
                    Lang.abort( "" );
                }
            }
        }

        // Every return from this method resets the attempt count to "0" and the host to "1",
        // because sTipoHost is never changed. The next prepTel therefore starts again on the
        // primary host.
        WMLBrowser.setVar( "vNumIntentos", "0" );
        WMLBrowser.setVar( "vTipoHost", sTipoHost );

        return iResult;
    }

    // #endregion COMUNICATION/ISO

    // #region FLOWS

    public static void showMsgErrorTrx( boolean isClearReversa ) {
        // Both variables are stored under metric M01. VWNRS is raised by one and stored as M16,
        // and M17 and M18 follow; addMetrica empties each source variable.
        admin.addMetrica( "M01", "VWFFLA" );
        admin.addMetrica( "M01", "VWFRAM" );

        WMLBrowser.setVar( "VWNRS", Lang.parseInt( WMLBrowser.getVar( "VWNRS" ) ) + 1 );
        admin.addMetrica( "M16", "VWNRS" );

        admin.addMetrica( "M17", "VWNRX" );
        admin.addMetrica( "M18", "VWNTX" );

        String sR39 = WMLBrowser.getVar("r39");

        // Any r39 other than "00", "09" and "11", including an empty one, counts as a refusal.
        // Every message below is shown with status 14, which beeps, waits, goes idle and aborts.
        if(sR39.compareTo("00") != 0 && sR39.compareTo("09") != 0 && sR39.compareTo("11") != 0 ) {
            WMLBrowser.setVar("vUpdateComercio", "1");

            if(isClearReversa)
            admin.clearReversal();

            // The message source is tried in order: r63 converted from hex, then r61 with "@"
            // turned into line breaks, then host table entry "87".
            if(!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("r63"))) {
                String sMsg = com.renmevik.wmlsjava.ISO.hexToChar( WMLBrowser.getVar( "r63" ));

                // On Android with an external operation pending, a message containing "TERM"
                // clears EXT and EXTOP and builds EXTRESPONSE from EXTRES=01, the message and r39.
                if(WMLBrowser.getVar("ISANDROID").compareTo("1") == 0 && WMLBrowser.getVar("EXT").compareTo("") != 0 && com.renmevik.wmlsjava.String.find( sMsg, "TERM" ) != -1 ) {
                    WMLBrowser.setEnv("EXT", "");
                    WMLBrowser.setVar("EXTOP", "");
                    WMLBrowser.setEnv("EXTRESPONSE","EXTRES=01&MRH=" + sMsg + "&CRT=" + WMLBrowser.getVar("r39"));
                }

                if(WMLBrowser.getVar("ISANDROID").compareTo("1") == 0) {
                    // vError "1" makes showMsg open the Tx.wml rejected card instead of a dialog.
                    WMLBrowser.setVar("vError", "1");
                }

                admin.showMsg( sMsg, 14);
            }
            else if(!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("r61"))) {
                admin.showMsg( com.renmevik.wmlsjava.String.replace(com.renmevik.wmlsjava.ISO.hexToChar( WMLBrowser.getVar( "r61" )), "@", "\n"),14);
            }
            else {
                admin.showMsgHost("87", 14);
            }
        }

        // This check is reached only when r39 is "00", "09" or "11", because the branch above
        // always aborts. A chip card ("C") with vFinishChipStatus "1" is then shown as declined
        // and aborts too.
        if( WMLBrowser.getVar("vCardType").compareTo("C") == 0 && WMLBrowser.getVar("vFinishChipStatus").compareTo("1") == 0)
        {
            admin.showMsg("DENEGADA AAC", 14);
        }

    }

    // #endregion FLOWS

    // #region LOTE

    // psTipo 4: VISA fora de QR / psTipo O: outras marcas ou VISA via QR; sQR diferente de 0: apenas VISA via QR
    public static boolean temLote( String psTipo, String sQR ) {
        // Returns true at the first rsTrx record that passes the brand and capture filter and
        // belongs to the current WAComercio. It returns false when the store does not open or no
        // record matches.
        int iRsTrx;
        int iRecId;
        String sRecord;
        String sBin;
        boolean bFound = false;

        String sComercio = WMLBrowser.getVar("WAComercio");
        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] ------> psTipo =[" + psTipo + "]");
        Console.printLn("hasLote WAComercio=" + sComercio + " INI");

        iRsTrx = RecordStore.openStore("rsTrx", false);
        String vComercio;
        String vTipoTrx;
        if(isvalid(iRsTrx)){
            Console.printLn("hasLote iRsTrx OK");

            // Starting from id 0 gives the first record id. The walk ends on an invalid or
            // non-positive id.
            for( iRecId = RecordStore.getNextRecordId( iRsTrx, 0 ); isvalid( iRecId ) && iRecId > 0; iRecId = RecordStore.getNextRecordId( iRsTrx, iRecId ) ) {
                sRecord = RecordStore.getRecord( iRsTrx, iRecId );
                Console.printLn("hasLote iRecId OK");

                // binIsVisa calls identificaBin, which also overwrites vMarca on each record
                // checked.
                sBin = WMLBrowser.getVarFromStr( sRecord, "vBin" );

                boolean sCondicaoLt = true;

                // With sQR "0", type "4" accepts records whose BIN passes binIsVisa and whose
                // capture mode is not QR. Type "O" accepts every other record, so calling both
                // types covers the whole batch. Any other psTipo accepts nothing.
                if(sQR.compareTo("0") == 0) {
                    sCondicaoLt = psTipo.compareTo("4") == 0 && binIsVisa(sBin) && WMLBrowser.getVarFromStr(sRecord ,"vModoCapt").compareTo("QR") != 0
              || psTipo.compareTo("O") == 0 && !binIsVisa(sBin)
              || psTipo.compareTo("O") == 0 && binIsVisa(sBin) && WMLBrowser.getVarFromStr(sRecord, "vModoCapt").compareTo("QR") == 0;
                }
                else {
                    // Any sQR other than "0" ignores psTipo and accepts only records that pass
                    // binIsVisa and were captured by QR.
                    sCondicaoLt = binIsVisa(sBin) && WMLBrowser.getVarFromStr(sRecord ,"vModoCapt").compareTo("QR") == 0;
                }
                if(sCondicaoLt) {
                    vComercio = WMLBrowser.getVarFromStr(sRecord, "WAComercio");
                    vTipoTrx= WMLBrowser.getVarFromStr(sRecord, "vTipoTrx");

                    // With vCheckTrxNoContable "1", records of type 15 and 16 do not count;
                    // otherwise any matching record of the merchant counts.
                    if(WMLBrowser.getVar("vCheckTrxNoContable").compareTo("1") == 0) {
                        Console.printLn("hasLote vCheckTrxNoContable TRUE");
                        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] -----> Segundo if=[" + "]");

                        // Ignora as transacoes de tipo 15 e 16
                        if(vComercio.compareTo(sComercio) == 0 && vTipoTrx.compareTo("15") != 0 && vTipoTrx.compareTo("16") != 0) {
                            Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] achou transacao=[" + "]");
                            Console.printLn("hasLote OK");

                            bFound = true;
                            break;
                        }
                    }
                    else {
                        if(vComercio.compareTo(sComercio) == 0) {
                            Console.printLn("hasLote vCheckTrxNoContable FALSE");
                            Console.printLn("hasLote OK");

                            // Encontrado registro. Salimos del for y function devuelve TRUE
                            Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] achou transacao normal ou pre/conf=[" + "]");

                            bFound = true;
                            break;
                        }
                    }
                }
            }

            // The store is closed only when it was opened; an invalid handle skips the whole scan.
            RecordStore.closeStore( iRsTrx );
        }

        Console.printLn("hasLote WAComercio=" + sComercio + " FIM");
        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] resultado hasLote=[" + com.renmevik.wmlsjava.String.toString(bFound) + "]");

        return bFound;
    }

    public static boolean hasLote() {
        // Because the "4" and "O" filters together accept every record, this is true when rsTrx
        // holds any counted record for the current WAComercio. The second scan runs only when the
        // first finds nothing.
        return temLote( "4", "0" ) || temLote( "O", "0" );
    }

    /**
     * Scans merchants in key order and sets WAComercio to each in turn, leaving it on the merchant
     * where the scan stopped. vCheckTrxNoContable is forced to 0 for the scan and restored
     * afterwards.
     */
    public static boolean hasLoteGlobal() {
        int iRsComercio;
        int iRecId;
        String sRecord;
        String sComercio;
        boolean bResult = false;
        iRsComercio = RecordStore.openStore( "rsComercio", false );
        // Ordering on field 0 with ";" as separator makes findFirstRecord and findNextRecord walk
        // the merchants in key order.
        RecordStore.setOrderKey( iRsComercio, 0, ";" );
        String vCheckTrxNoContable = WMLBrowser.getVar("vCheckTrxNoContable");

        for( iRecId = RecordStore.findFirstRecord( iRsComercio ); isvalid( iRecId ) && iRecId > 0; iRecId = RecordStore.findNextRecord( iRsComercio )) {
            Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] iRecId do hasLoteGlobal=[" + com.renmevik.wmlsjava.String.toString(iRecId) + "]");

            sRecord = RecordStore.getRecord(iRsComercio, iRecId);
            sComercio = WMLBrowser.getVarFromStr(sRecord, "WAComercio");
            WMLBrowser.setVar( "WAComercio", sComercio );                    // define WAComercio do registro atual
            // The check is forced to 0 so that records of type 15 and 16 also count during the
            // scan.
            WMLBrowser.setVar("vCheckTrxNoContable", 0);
            if(temLote( "4", "0" ) || temLote( "O", "0" )) {
                WMLBrowser.setVar("vCheckTrxNoContable", vCheckTrxNoContable);
                bResult = true;
                break ;
            }
        }

        // The caller's setting is restored whether or not a merchant with a batch was found.
        WMLBrowser.setVar("vCheckTrxNoContable", vCheckTrxNoContable);
        RecordStore.closeStore( iRsComercio );
        Console.printLn( "(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] fim do hasLoteGlobal=[" + com.renmevik.wmlsjava.String.toString(bResult) + "]" );

        return bResult;
    }

    public static void clearReversal() {
        // Deletes the whole rsRev store. A failure shows message 11 with status 14, which aborts,
        // so the lines below then do not run.
        if( !isvalid( RecordStore.deleteStore("rsRev") ) ) admin.showMsgDb( 11, "", 14 );               // ERRO AO LIMPAR REVERSAL

        // The reversal id and alarm 4, armed by sendISO, are cleared together so no automatic
        // reversal fires.
        WMLBrowser.setEnv( "WAReversalID", "" );

        WMLBrowser.setEnv( "VWALURL4", "" );
        WMLBrowser.setEnv( "VWENAL4", "0" );
    }
    // #endregion LOTE

    // #region SCORE
    static void dialBackground() {
        // bGprsConfigOk is true only for GPRS (PWRLS "3") with an APN set.
        boolean bGprsConfigOk = false;      // GPRS com APN configurada

        if( WMLBrowser.getVar( "PWRLS" ).compareTo( "3" ) == 0 && WMLBrowser.getVar( "WAApn" ).compareTo( "" ) != 0 ) bGprsConfigOk = true;

        // SDLC (PWRLS "0") or a configured GPRS link sets vDIALBG to "1" before dialing up, so the
        // next dial skips its SIM check once.
        if( WMLBrowser.getVar( "PWRLS" ).compareTo( "0" ) == 0 || bGprsConfigOk ) {

            WMLBrowser.setVar( "vDIALBG", "1" );

            WMLBrowser.dialUp();
        };

        // LAN (PWRLS "1") dials only while WAisBackGround is "0" and sets it to "1" first, so the
        // background dial runs once until something resets it.
        if( WMLBrowser.getVar( "PWRLS" ).compareTo( "1" ) == 0 && WMLBrowser.getVar( "WAisBackGround" ).compareTo( "0" ) == 0) {
            WMLBrowser.setEnv( "WAisBackGround", "1" );
            WMLBrowser.dial( "i" );
        }
    }

    static boolean bit( int piBit, int piValor ) {
        // True only when every bit of piBit is set in piValor. For example, bit(2, 14) is true
        // because 14 & 2 = 2, bit(4, 10) is false, and bit(6, 2) is false.
        return ((piValor & piBit) == piBit);
    }

    static String getBit( int piBit, int piValor ) {
        // Gives the same test as text, "1" or "0".
        return bit( piBit, piValor ) ? "1" : "0";
    }

    /**
     * Status bits: 16 aligns left (centered otherwise), 1 saves vLastMsg, 2 gives a long beep, 8
     * waits PTMR and 4 goes idle and aborts. For example, 10 shows the message, beeps, waits and
     * returns, while 15 does all four actions.
     */
    static void showMsg( String psMsg, int piStatus ) {
        Dialogs.setAlignment( "center" );

        if( admin.bit( 16, piStatus ) ) Dialogs.setAlignment( "left" );
        if( admin.bit( 1, piStatus ) ) WMLBrowser.setVar( "vLastMsg", psMsg );

        Console.printLn( "(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] SHOW MSG=[" + psMsg + "]" );

        // On Android with vError "1", the message goes to vMensajeError, vError returns to "0",
        // and the rejected card opens with an immediate abort, so beep, wait and idle are skipped.
        if( WMLBrowser.getVar( "ISANDROID" ).compareTo( "1" ) == 0 && WMLBrowser.getVar( "vError" ).compareTo( "1" ) == 0 )
        {
            WMLBrowser.setVar( "vMensajeError", psMsg );
            WMLBrowser.setVar( "vError", "0" );
            WMLBrowser.go("$(P)Tx.wml#reprobada" );
            Lang.abort("");
        }
        else if( Lang.parseInt( WMLBrowser.getVar( "vCierreObserver" ) ) < 1 )
        {
            Dialogs.show( "\n" + psMsg);
        }

        if( admin.bit( 2, piStatus ) ) WMLBrowser.beep( "long", 1 );
        // wait(0, 0) blocks for PTMR times 50 ticks, counted from now, while the dialog stays on
        // screen.
        if( admin.bit( 8, piStatus ) ) admin.wait( 0, 0 );

        if( admin.bit( 4, piStatus ) ) {
            WMLBrowser.go( "$(PUIDLE)" );
            Lang.abort( "" );
        }
    }

    static void showMsgDb( int piMsgId, String psReplace, int piStatus ) {
        // Resolves the message id through getMsg, so "XX" in the text is replaced by psReplace
        // before it is shown.
        admin.showMsg( admin.getMsg( piMsgId, psReplace ), piStatus );
    }

    static String getMsg( int piMsgId, String psReplace ) {
        // A negative id returns psReplace itself as the message text.
        if( piMsgId < 0 ) return psReplace;
        // The view is the id divided by 100 and the key is the remainder padded to two digits. For
        // example, 184 gives view "1" and key "84", and 11 gives view "0" and key "11". The text
        // is field 2 of the ";"-separated record.
        String sView = com.renmevik.wmlsjava.String.toString( piMsgId / 100 );
        String sCur = admin.findFuncRecord( sView, "", piMsgId % 100, 2 );
        String sMsg = com.renmevik.wmlsjava.String.elementAt(sCur, 2, ";");

        if( psReplace.compareTo( "" ) != 0 ) sMsg = com.renmevik.wmlsjava.String.replace(sMsg, "XX", psReplace);

        // A missing or empty message falls back to "PROCESANDO..". Literal backslash-n sequences
        // become line breaks.
        if( sMsg.compareTo( "" ) == 0 ) sMsg = "PROCESANDO..";
        sMsg = com.renmevik.wmlsjava.String.replace(sMsg, "\\n", "\n");        // permite quebra de linha na mensagem

        return sMsg;
    }

    static String findRecord( String psDbName, String psView, String psKey, int piKeyPos, boolean pbOrdered ) {
        int iId;
        int iRs = RecordStore.openStore( psDbName, false );
        String sRec = "";

        if( admin.isvalid( iRs) ) {
            // The search runs only when the view is set successfully. The result is "" when the
            // store, view or record is missing. The store is closed whenever it was opened.
            if( RecordStore.setView( iRs, psView, 0, ";" ) > 0 ) {
                iId = RecordStore.findRecord( iRs, psKey, piKeyPos, ";", pbOrdered );
                if( admin.isvalid( iId ) )
                    sRec = RecordStore.getRecord( iRs, iId );
            }
            RecordStore.closeStore( iRs );
        }

        return sRec;
    }

    static String findFuncRecord( String psView, String psKeyPrefix, int piKey, int piViewSize ) {
        // The key is the prefix plus the number padded to piViewSize digits, for example 7 with
        // size 2 gives "07". It is matched against field 1 of the "func" store with an ordered
        // search.
        return admin.findRecord( "func", psView, psKeyPrefix + com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(piKey), "0", piViewSize), 1, true );
    }

    public static void showMsgHost( String psErrorCode, int piStatus ) {
        // Looks up the text for the host error code in table view "H" and shows it with the given
        // status bits.
        admin.showMsg( admin.getHostErrorMsg( psErrorCode ), piStatus );
    }

    public static String getHostErrorMsg( String psErrorCode ) {
        // The code is parsed as an integer and padded back to two digits, so "87" and "087" find
        // the same record in view "H". The text is field 2.
        return com.renmevik.wmlsjava.String.elementAt(admin.findFuncRecord( "H", "", Lang.parseInt( psErrorCode ), 2 ), 2, ";");
    }

    static void wait( int piBeginTicks, int piDelay ) {
        // The deadline is the start tick (now, when piBeginTicks is 0 or less) plus the delay
        // times 50. The delay comes from PTMR when piDelay is 0 or less. For example, piDelay 3
        // gives 150 ticks of busy looping, which blocks the script.
        int lastTimer = (piBeginTicks > 0 ? piBeginTicks : com.renmevik.wmlsjava.System.currentTicks()) + (piDelay <= 0 ? Lang.parseInt( WMLBrowser.getVar( "PTMR" ) ) : piDelay) * 50;

        while( lastTimer > com.renmevik.wmlsjava.System.currentTicks() ) ;
    }

    // Devolve o proximo numero da sequencia, voltando a 1 ao atingir o maximo
    public static String getNext( String nome, int vPadLeft ) {
        String sMaxValue = com.renmevik.wmlsjava.String.padLeft( "", "9", vPadLeft );          // calcula o numero maximo para o campo de tamanho vPadLeft
        String sValue;
        int iNum = Lang.parseInt( WMLBrowser.getVar( nome ) );

        // For example, with vPadLeft 4 the maximum is 9999: a value of 9999 wraps to "0001", and
        // 41 becomes "0042".
        iNum = iNum == Lang.parseInt( sMaxValue ) ? 1 : iNum + 1;
        sValue = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(iNum), "0", vPadLeft);

        WMLBrowser.setEnv( nome, sValue );          // Salva na variavel de ambiente

        // Every new sequence number marks the merchant data for update.
        WMLBrowser.setVar("vUpdateComercio", "1");

        return sValue;
    }

    /**
     * Does not advance the number. A value below 1 becomes 1, for example "0" gives "0001", and
     * the value is padded to 4 digits and saved back.
     */
    public static String getTicket() {                                                              // Devolve o ticket atual formatado, minimo 1
        String sValue;
        int iNum = Lang.parseInt( WMLBrowser.getVar( "WAReferencia" ) );

        iNum = iNum >= 1 ? iNum : 1;

        sValue = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(iNum), "0", 4);

        WMLBrowser.setEnv( "WAReferencia", sValue );          // Salva na variavel de ambiente

        return sValue;
    }

    public static String getLote() {                                                                 // devolve o numero do lote formatado
        // Normalizes WALote to three digits without changing its value; for example, "5" is saved
        // and returned as "005".
        String sValue = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(Lang.parseInt(WMLBrowser.getVar("WALote"))), "0", 3);

        WMLBrowser.setEnv("WALote", sValue); // Salva na variavel de ambiente

        return sValue;
    }

    public static String getSerie() {
        String sSerie = WMLBrowser.getVar( "SERLNO" );
        int iLen = com.renmevik.wmlsjava.String.length( sSerie );
        String ret = "";
        // Keeps only the digits of SERLNO and returns the last 8. For example, "AB-12345678-9"
        // gives the digits "123456789" and returns "23456789".
        for(int index=0 ; index < iLen ; index++)
            if( com.renmevik.wmlsjava.String.isNumeric( com.renmevik.wmlsjava.String.charAt( sSerie, index ) ) )
                ret += com.renmevik.wmlsjava.String.charAt( sSerie, index );

        sSerie = ret;
        return com.renmevik.wmlsjava.String.subString(sSerie, com.renmevik.wmlsjava.String.length(sSerie) - 8, 8);
    }

    /**
     * Logs only the id and length of each record in key order, not its contents, and logs a note
     * when the store is empty.
     */
    public static void imprimeRecord(String sName) {
        int iRsComercio;
        int iRecId;
        String sRecord;

        iRsComercio = RecordStore.openStore( sName, false );

        RecordStore.setOrderKey( iRsComercio, 0, ";" );
        iRecId = RecordStore.findFirstRecord( iRsComercio );
        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] WAComercio=[" + WMLBrowser.getVar("WAComercio") + "]");

        if(!isvalid(iRecId)) {
            Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] imprimeRecord=[recordstore vazio]");
        }
        for( ; admin.isvalid( iRecId ) && iRecId > 0; iRecId = RecordStore.findNextRecord( iRsComercio ) ) {
            sRecord = RecordStore.getRecord( iRsComercio, iRecId );
            Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] sRecord de ID "+ com.renmevik.wmlsjava.String.toString(iRecId) +" tamanho=[" + com.renmevik.wmlsjava.String.toString(com.renmevik.wmlsjava.String.length(sRecord)) + "]");
        }

        RecordStore.closeStore( iRsComercio );
    }

    public static int getRecord(String sName, String sParamToFind) {
        int iRsComercio;
        int iRecId;
        String sRecord;

        iRsComercio = RecordStore.openStore( sName, false );

        RecordStore.setOrderKey( iRsComercio,0, ";" );
        iRecId = RecordStore.findFirstRecord( iRsComercio );
        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] WAComercio=[" + WMLBrowser.getVar("WAComercio") + "]");

        if(!isvalid(iRecId)) {
            Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] getRecord=[recordstore vazio]");
        }
        for( ; admin.isvalid( iRecId ) && iRecId > 0; iRecId = RecordStore.findNextRecord( iRsComercio ) ) {
            sRecord = RecordStore.getRecord( iRsComercio, iRecId );

            // Returns the id of the first record, in key order, whose text contains sParamToFind.
            // When nothing matches, the id where the walk stopped is returned, which the caller
            // must check with isvalid and > 0.
            if( com.renmevik.wmlsjava.String.find( sRecord, sParamToFind) >= 0 ) break;
        }

        RecordStore.closeStore( iRsComercio );
        return iRecId;
    }

    // #endregion

    // #region CHIP APPLICATION SELECTION AID TAG X FLAG(S)
    // Devolve os 8 bits da configuracao do RID em WAIDProdAID, do bit 7 ao bit 0, separados por ";"
    static String identificaValActivo(String sRid) {
        String sResposta = WMLBrowser.getVarFromStr(WMLBrowser.getVar("WAIDProdAID"), sRid);

        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>> AID CONFIG=[" + sResposta +"]");

        // The RID entry in WAIDProdAID is read as a hex number. For example, "A5" becomes 165 and
        // gives "1;0;1;0;0;1;0;1". Column i of the result is bit 7 - i, so column 0 is 0x80 and
        // column 2 is 0x20.
        int iByte = com.renmevik.wmlsjava.ISO.hexToInt(sResposta, true);

        String sByte0 = admin.bit(0x01, iByte) ? "1" : "0";
        String sByte1 = admin.bit(0x02, iByte) ? "1" : "0";
        String sByte2 = admin.bit(0x04, iByte) ? "1" : "0";
        String sByte3 = admin.bit(0x08, iByte) ? "1" : "0";
        String sByte4 = admin.bit(0x10, iByte) ? "1" : "0";
        String sByte5 = admin.bit(0x20, iByte) ? "1" : "0";
        String sByte6 = admin.bit(0x40, iByte) ? "1" : "0";
        String sByte7 = admin.bit(0x80, iByte) ? "1" : "0";

        sResposta = sByte7 + ";" + sByte6 + ";" + sByte5 + ";" + sByte4 + ";" + sByte3 + ";" + sByte2 + ";" + sByte1 + ";" + sByte0;

        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>> identificaValActivo RET=[" + sResposta + "]");

        return sResposta;
    }

    // identificar a marca (RID) através dos primeiros 6 dígitos do BIN da tarjeta
    public static String identificaBin(String psBinTran) {
        String sBinTran;
        String sMarca;
        String sRid;

        // Only the first six characters are compared, as strings, which orders six-digit numeric
        // BINs correctly.
        sBinTran = com.renmevik.wmlsjava.String.subString(psBinTran, 0, 6);

        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] bin tx=[" + sBinTran + "]");

        // The branches are tried in order and the first range that matches wins. For example,
        // "601105" matches the third branch before the fourth branch's 560000 to 623999 range.
        if (sBinTran.compareTo("400000") >= 0 && sBinTran.compareTo("499999") <= 0)
        {
            sMarca = "VISA";
            sRid = "A000000003";
        }
        else if ((sBinTran.compareTo("222100") >= 0 && sBinTran.compareTo("272099") <= 0) || (sBinTran.compareTo("510000") >= 0 &&sBinTran.compareTo("559999") <= 0))
        {
            sMarca = "MASTERCARD";
            sRid = "A000000004";
        }
        else if((sBinTran.compareTo("300000") >= 0 && sBinTran.compareTo("305999") <= 0) || (sBinTran.compareTo("309000") >= 0 && sBinTran.compareTo("309999") <= 0) ||
                (sBinTran.compareTo("360000") >= 0 && sBinTran.compareTo("369999") <= 0) || (sBinTran.compareTo("380000") >= 0 && sBinTran.compareTo("396999") <= 0) ||
                (sBinTran.compareTo("601100") >= 0 && sBinTran.compareTo("601109") <= 0) || (sBinTran.compareTo("601120") >= 0 && sBinTran.compareTo("601149") <= 0) ||
                (sBinTran.compareTo("601174") == 0) ||
                (sBinTran.compareTo("601177") >= 0 && sBinTran.compareTo("601179") <= 0) || (sBinTran.compareTo("601186") >= 0 && sBinTran.compareTo("601199") <= 0) ||
                (sBinTran.compareTo("644000") >= 0 && sBinTran.compareTo("659999") <= 0))
        {
            sMarca = "DINERS";
            sRid = "A000000152";
        }
        else if (sBinTran.compareTo("500000") >= 0 && sBinTran.compareTo("509999") <= 0 || sBinTran.compareTo("560000") >= 0  && sBinTran.compareTo("623999") <= 0 ||
                 sBinTran.compareTo("625000") >= 0 && sBinTran.compareTo("699999") <= 0 )
        {
            sMarca = "MAESTRO";
            sRid = "A000000004";
        }
        else if(((sBinTran.compareTo("306000") >= 0) && (sBinTran.compareTo("308999") <= 0)) ||
                ((sBinTran.compareTo("310000") >= 0) && (sBinTran.compareTo("352799") <= 0)) ||
                ((sBinTran.compareTo("359000") >= 0) && (sBinTran.compareTo("359999") <= 0)) ||
                ((sBinTran.compareTo("370000") >= 0) && (sBinTran.compareTo("379999") <= 0)))
        {
            sMarca = "AMEX";
            sRid = "A000000025";
        }
        else if(((sBinTran.compareTo("352800") >= 0) && (sBinTran.compareTo("358999") <= 0))) //JCB
        {
            sMarca = "JCB";
            sRid = "A000000065";
        }
        else if ((sBinTran.compareTo("624000") >= 0) && (sBinTran.compareTo("624999") <= 0))
        {
            sMarca = "UNIONPAY";
            sRid = "A000000333";
        }
        else {
            sMarca = "OTRAS";
            sRid = "A000000611"; // RID para BIN fora das faixas acima
        }

        // vMarca is overwritten as a side effect, including during batch scans through binIsVisa.
        WMLBrowser.setVar("vMarca", sMarca);

        return(admin.identificaValActivo(sRid));
    }

    // Verifica pelo BIN se a coluna 0 da configuracao da marca esta ativa
    static boolean binIsVisa(String psBin) {
        boolean bBinIsVisa;

        // The result depends only on column 0 (bit 0x80) of the configuration entry found for the
        // BIN's brand, not on the brand itself.
        bBinIsVisa = admin.actionIsEnabledForBrand(psBin, 0);

        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] Bin is Visa?=[" + com.renmevik.wmlsjava.String.toString(bBinIsVisa) + "]");

        return bBinIsVisa;
    }

    // Usa identificaValActivo (chip, AID) ou identificaBin (PAN)
    static boolean PagoRapidoIsEnabledForBrand(String psAidPan, boolean pbPrChip) {
        String sEntry;
        String sIsActionEnabled;

        // On the chip path psAidPan is used directly as the key into WAIDProdAID; on the PAN path
        // identificaBin maps the BIN to a RID first. Column 2 corresponds to bit 0x20.
        sEntry = pbPrChip ? admin.identificaValActivo(psAidPan) : admin.identificaBin(psAidPan);
        sIsActionEnabled = com.renmevik.wmlsjava.String.elementAt(sEntry, 2, ";");		// coluna referente a Pago Rapido

        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] Pago Rapido est\u00e1 habilitado?=[" + sIsActionEnabled + "]");

        return sIsActionEnabled.compareTo("1") == 0;
    }

    static boolean isEnabledForBrand(String psCardNumber, int iOp, String sAction) {
        boolean bIsEnable;

        // Delegates to actionIsEnabledForBrand and adds only the sAction label to the log.
        bIsEnable = admin.actionIsEnabledForBrand(psCardNumber, iOp);

        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] " + sAction + " est\u00e1 habilitado?=[" +  com.renmevik.wmlsjava.String.toString(bIsEnable )+ "]");

        return bIsEnable;
    }

    // Verifica se a coluna piActionColumn da configuracao da marca do BIN esta ativa
    static boolean actionIsEnabledForBrand(String psCardBin, int piActionColumn) {
        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] actionIsEnabledForBrand called, with psCardNumber;piActionColumn : =[" + com.renmevik.wmlsjava.String.subString(psCardBin, 0, 6) + ";" + com.renmevik.wmlsjava.String.toString(piActionColumn) + "]");

        // Column piActionColumn corresponds to bit 7 minus the column; for example, column 0 tests
        // 0x80.
        return (com.renmevik.wmlsjava.String.elementAt(admin.identificaBin(psCardBin), piActionColumn, ";").compareTo("1") == 0);
    }
    // #endregion cartao

    public static void ultimaAprobada() {
        int iRs = 0;
        int iRecordId;
        String sRecord;
        String sComercio;
        String vComercio;
        String vLastTrx;
        String vRefund;

        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] vCardName1 >>>=["+WMLBrowser.getVar("vCardName")+"]");

        boolean bFind = false;

        // An empty batch shows "LOTE VACIO" with status 10 (beep, wait), then navigates and
        // aborts. An Android external operation answers EXTRES=00 and goes idle; otherwise the
        // operations menu opens.
        if( !admin.temLote( "4", "0" ) && !admin.temLote( "O", "0" ) ) {
            admin.showMsg( "LOTE VACIO", 10 );

            if( WMLBrowser.getVar( "ISANDROID" ).compareTo( "1" ) == 0 ) {
                if(WMLBrowser.getVar( "EXTOP" ).compareTo( "" ) != 0) {
                    WMLBrowser.setEnv("EXT", "");
                    WMLBrowser.setVar( "EXTOP", "" );
                    WMLBrowser.setEnv( "EXTRESPONSE","EXTRES=00");
                    WMLBrowser.go("$(PUIDLE)");
                }
                else{
                    WMLBrowser.go( "$(P)menuOper.wml#menuOperaciones" );
                }
            }else {
                WMLBrowser.go( "$(P)menuOper.wml#menuOperaciones" );
            }

            Lang.abort( "" );
        }
        // An external operation pending on Android is answered with EXTRES=00 before printing
        // starts.
        if( WMLBrowser.getVar( "ISANDROID" ).compareTo( "1" ) == 0 && WMLBrowser.getVar( "EXTOP" ).compareTo( "" ) != 0) {
            WMLBrowser.setEnv("EXT", "");
            WMLBrowser.setVar( "EXTOP", "" );
            WMLBrowser.setEnv( "EXTRESPONSE","EXTRES=00");
        }

        Dialogs.setAlignment( "center" );

        if(WMLBrowser.getVar("ISANDROID").compareTo("1") != 0)
        {
            Dialogs.show( "\nULTIMA\nAPROBADA\nIMPRIMIENDO" );
        }

        vComercio = WMLBrowser.getVar("WAComercio");
        vLastTrx = WMLBrowser.getVar("WALastTrx");
        vRefund = WMLBrowser.getVar("WARefund");

        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] vCardName2 >>>=["+WMLBrowser.getVar("vCardName")+"]");

        iRs = RecordStore.openStore( "rsTrx", false );

        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] vCardName3 >>>=["+WMLBrowser.getVar("vCardName")+"]");

        if( admin.isvalid( iRs ) ) {
            // Looks for the record of the current merchant whose r37 (when WARefund is "0") or
            // WAReferenciaSend (otherwise) equals WALastTrx; the first match stops the walk.
            for( iRecordId = RecordStore.getNextRecordId( iRs, 0 ); admin.isvalid( iRecordId ) && iRecordId > 0; iRecordId = RecordStore.getNextRecordId( iRs, iRecordId ) ) {
                sRecord = RecordStore.getRecord( iRs, iRecordId );
                sComercio = WMLBrowser.getVarFromStr(sRecord, "WAComercio");

                // Com WARefund = 0 compara r37, senao WAReferenciaSend
                String sR37;
                if( vRefund.compareTo("0") == 0) {
                    sR37 = WMLBrowser.getVarFromStr(sRecord, "r37");
                }
                else {
                    sR37 = WMLBrowser.getVarFromStr(sRecord, "WAReferenciaSend");
                }

                if( sComercio.compareTo(vComercio) == 0 && sR37.compareTo( vLastTrx ) == 0 ) {
                    bFind = true;
                    break;
                }
            }

            Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] vCardName4 >>>=["+WMLBrowser.getVar("vCardName")+"]");

            if( bFind ) {
                // vHasPgRap takes the value after "=" in the field at index 76 of the
                // "&"-separated record, so it depends on records keeping that field order.
                WMLBrowser.setVar("vHasPgRap", com.renmevik.wmlsjava.String.elementAt (com.renmevik.wmlsjava.String.elementAt(RecordStore.getRecord(iRs, iRecordId), 76, "&"),  1,"="));
                // The routing below reads vTipoTrx and vStatusTrx as loaded from the found record.
                RecordStore.setVarsFromRecord( iRs, iRecordId );
                RecordStore.closeStore( iRs );

                String vTipoTrx = WMLBrowser.getVar("vTipoTrx");
                String vStatusTrx = WMLBrowser.getVar("vStatusTrx");

                Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] vCardName5 >>>=["+WMLBrowser.getVar("vCardName")+"]");

                // Status "0" with types 1, 10 or 4 opens the sale reprint, and types 15, 16 or 17
                // open the authorization reprint. Status "1" opens the refund reprint with
                // vTipoTrx set to "2" and the original type kept in vTipoTrxOri.
                if((vTipoTrx.compareTo("1") == 0 || vTipoTrx.compareTo("10") == 0 || vTipoTrx.compareTo("4") == 0)&& vStatusTrx.compareTo("0") == 0 ) {
                    WMLBrowser.go("$(P)repSale.wsc#printDuplicado");
                    Lang.abort("");
                }
                else if((vTipoTrx.compareTo("15") == 0 || vTipoTrx.compareTo("16") == 0 || vTipoTrx.compareTo("17") == 0) && vStatusTrx.compareTo("0") == 0) {
                    WMLBrowser.go("$(P)repAuth.wsc#printDuplicado");
                    Lang.abort("");
                }
                else if(vStatusTrx.compareTo("1") == 0) {
                    WMLBrowser.setVar("vTipoTrxOri",WMLBrowser.getVar("vTipoTrx"));
                    WMLBrowser.setVar("vTipoTrx", "2");
                    WMLBrowser.go("$(P)repRefund.wsc#printDuplicado");
                    Lang.abort("");
                }
            }
            else {
                RecordStore.closeStore( iRs );
            }

            Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] vCardName6 >>>=["+WMLBrowser.getVar("vCardName")+"]");

            // When no rsTrx route was taken, rsTrxDp is searched for the current merchant, and
            // only type "6" with status "0" leads to a reprint.
            iRs = RecordStore.openStore( "rsTrxDp", false );

            if( admin.isvalid( iRs ) ) {
                iRecordId = RecordStore.findRecord( iRs, "WAComercio=" + WMLBrowser.getVar( "WAComercio" ), 0, "&", false );

                RecordStore.setVarsFromRecord( iRs, iRecordId );

                RecordStore.closeStore( iRs );

                String vTipoTrx = WMLBrowser.getVar("vTipoTrx");
                String vStatusTrx = WMLBrowser.getVar("vStatusTrx");

                if((vTipoTrx.compareTo("6") == 0) && vStatusTrx.compareTo("0") == 0) {
                    WMLBrowser.go("$(P)repserv.wsc#printDuplicado");
                    Lang.abort("");
                }
            }

        }
    }

    public static void copiaVoucher() {
        int iRs = 0;
        String vNumReciboCanc;
        int iRecordId;

        // The receipt number is padded to 4 digits, for example "12" becomes "0012", to match the
        // stored WAReferenciaSend.
        vNumReciboCanc = com.renmevik.wmlsjava.String.padLeft(WMLBrowser.getVar("vNumReciboCanc"), "0", 4);

        // An empty batch is handled as in ultimaAprobada: "LOTE VACIO", then navigation and abort.
        if( !temLote( "4", "0" ) && !temLote( "O", "0" ) ) {
            admin.showMsg( "LOTE VACIO", 10 );

            if( WMLBrowser.getVar( "ISANDROID" ).compareTo( "1" ) == 0 ) {
                if(WMLBrowser.getVar( "EXTOP" ).compareTo( "" ) != 0){
                    WMLBrowser.setEnv("EXT", "");
                    WMLBrowser.setVar( "EXTOP", "" );
                    WMLBrowser.setEnv( "EXTRESPONSE","EXTRES=00");
                    WMLBrowser.go("$(PUIDLE)");
                }else{
                    WMLBrowser.go( "$(P)menuOper.wml#menuOperaciones" );
                }
            }else {
                WMLBrowser.go( "$(P)menuOper.wml#menuOperaciones" );
            }

            Lang.abort( "" );
        }

        admin.imprimeRecord("rsTrx");

        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] vNumReciboCanc=[" + vNumReciboCanc+"]");

        String sComercio = WMLBrowser.getVar("WAComercio");
        // The record is found by substring match on
        // "WAComercio=<merchant>&WAReferenciaSend=<number>", so both fields must be stored next to
        // each other in that order.
        String sParamBusca = "WAComercio=" + sComercio + "&WAReferenciaSend=" + vNumReciboCanc;

        iRecordId = getRecord("rsTrx", sParamBusca);

        if(admin.isvalid(iRecordId) && iRecordId > 0) {
            iRs = RecordStore.openStore( "rsTrx", false );

            Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] id iRs=[" + com.renmevik.wmlsjava.String.toString(iRs) + "]");
            // Loading the record overwrites WAComercio, vTipoTrx and vStatusTrx, which the checks
            // below read.
            RecordStore.setVarsFromRecord( iRs, iRecordId );
            RecordStore.closeStore( iRs );

            String vTipoTrx = WMLBrowser.getVar("vTipoTrx");
            String vStatusTrx = WMLBrowser.getVar("vStatusTrx");

            if(WMLBrowser.getVar("WAComercio").compareTo(sComercio) != 0) {
                RecordStore.closeStore( iRs );
                admin.showMsg( "LA OPERACION NO EXISTE", 10 );
                WMLBrowser.go( "$(P)sale.wml#numeroRefCopia" );
                Lang.abort( "" );
            }
            else if((vTipoTrx.compareTo("1") == 0 || vTipoTrx.compareTo("10") == 0 || vTipoTrx.compareTo("4") == 0) && vStatusTrx.compareTo("0") == 0) {
                Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] entrou no if da venta=[" + "]");
                WMLBrowser.setVar("vAFTCOPIAVO","$(P)repSale.wsc#printCopia");
                WMLBrowser.go("$(P)repSale.wml#copiaVoucher");
                Lang.abort("");
            }
            else if((vTipoTrx.compareTo("15") == 0 || vTipoTrx.compareTo("16") == 0 || vTipoTrx.compareTo("17") == 0) && vStatusTrx.compareTo("0") == 0) {
                WMLBrowser.setVar("vAFTCOPIAVO","$(P)repAuth.wsc#printCopia");
                WMLBrowser.go("$(P)repSale.wml#copiaVoucher");
                Lang.abort("");
            }
            else if(vStatusTrx.compareTo("1") == 0) {
                WMLBrowser.setVar("vTipoTrxOri",WMLBrowser.getVar("vTipoTrx"));
                WMLBrowser.setVar("vTipoTrx","2");
                WMLBrowser.setVar("vAFTCOPIAVO","$(P)repRefund.wsc#printCopia");
                WMLBrowser.go("$(P)repSale.wml#copiaVoucher");
                Lang.abort("");
            }
        } else {
            RecordStore.closeStore( iRs );
            admin.showMsg( "LA OPERACION NO EXISTE", 10 );
            WMLBrowser.go( "$(P)sale.wml#numeroRefCopia" );
            Lang.abort( "" );
        }
    }

    public static void echoTest() {
        // prepTel counts the attempt and rebuilds the connection and host settings before the
        // background connect starts.
        admin.prepTel();

        admin.dialBackground();

        // Status 8 keeps the message up for the PTMR wait.
        admin.showMsg( "PRUEBA DE COMS", 8 );

        int iRs = RecordStore.openStore( "rsComercio", false );

        if( admin.isvalid( iRs ) ) {
            // The first merchant in key order is loaded into variables, so the echo uses that
            // merchant's data.
            RecordStore.setOrderKey( iRs, 0, ";" );

            int iRecId = RecordStore.findFirstRecord( iRs);

            if( admin.isvalid( iRecId ) ) RecordStore.setVarsFromRecord( iRs, iRecId );

            RecordStore.closeStore( iRs );
        }

        // Passes 0 so dial does not run prepTel again, because it already ran above.
        sendEchoTest( 0 );
    }

    public static void sendEchoTest( int piPrepTel ) {
        // A redial re-enters this method with 1, which makes dial run prepTel without hanging up.
        WMLBrowser.setVar( "vDlUri", "$(P)admin.wsc#sendEchoTest(1)" );

        admin.dial( piPrepTel, 1 );

        admin.showMsg( "CONECTADO", 8 );

        // Type "8" is set before formatISO builds the message, and formatISO then returns to
        // continueSendEchoTest through vBackFormatISO; the abort ends this script.
        WMLBrowser.setVar( "vTipoTrx", "8" );
        WMLBrowser.setVar( "vBackFormatISO", "$(P)admin.wsc#continueSendEchoTest()" );
        WMLBrowser.go( "$(P)formatISO.wsc#format()" );
        Lang.abort( "" );
    }

    public static void continueSendEchoTest() {
        // sendISO shows vMsgRece just before waiting for the reply.
        WMLBrowser.setVar( "vMsgRece", "RECIBIENDO" );

        String sendFields = WMLBrowser.getVar( "vSendFields" );
        String mandatoryFields = WMLBrowser.getVar( "vMandatoryFields" );

        // Stops on error with no trace-number or MAC check, so any failed exchange goes to $PUER
        // and aborts.
        admin.sendISO( sendFields, mandatoryFields, true, false, false);

        // Only a dial-up link (PWRLS "0") is hung up; other links stay connected.
        if( WMLBrowser.getVar( "PWRLS" ).compareTo( "0" ) == 0 ) WMLBrowser.hangUp();         // Desliga apenas se for linha discada

        final String vOK = "TRANSAC. EXITOSA";
        final String vOKAndroid = "TRANSACCION EXITOSA";
        String setVarTiiMessage;

        // Records the metrics, and for any r39 other than "00", "09" or "11" shows the host
        // message and aborts, without clearing the reversal.
        admin.showMsgErrorTrx( false );
        setVarTiiMessage = (WMLBrowser.getVar( "ISANDROID" ).compareTo( "1" ) == 0 ? vOKAndroid : vOK);

        // Status 15 saves vLastMsg, beeps, waits, goes to the idle page and aborts.
        admin.showMsg(setVarTiiMessage, 15);
    }

    // #endregion FLOWS
}
