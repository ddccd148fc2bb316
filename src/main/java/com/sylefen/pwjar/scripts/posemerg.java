/*
 * Static helpers that bring up a network link, exchange numbered-field ISO messages (f0, f3, f11,
 * f39, f41 …) with an authorization host, and keep their state in named browser and environment
 * variables and in record stores. start drives one flow. dial builds or reuses a connection
 * profile through prepTel, setVarsConexao and the builders. Merchant data is then loaded from
 * rsComercio, and processISO fills the request fields and calls sendISO, retrying when r39 is not
 * 00, 09 or 11. sendISO either manages its own socket or makes a single transactMessage call, then
 * checks trace number and MAC and can schedule an automatic reversal. Many paths end in a
 * navigation followed by Lang.abort, so no code after that point runs.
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

public class posemerg extends Wmls2Java {

	/**
	 * Sets the SIM-derived group variables and stores psSerial in WAWSER. With no APN in WAApn it
	 * loads the PGPVALS entry keyed "x" and shows message 184. Status 14 (beep, wait, go idle,
	 * abort) leaves the script; 10 (beep, wait) returns.
	 */
	static void simId(String psSerial, boolean pbAbort){
		String sMsg = "";
		String sId = "";
		// An empty APN is the only case that yields a message, so sMsg stays empty on every other
		// path and nothing is shown at the end.
		if( WMLBrowser.getVar("WAApn").compareTo("") == 0 ){
			sMsg = getMsg(184,"");
			sId = "x";
		}else{
			// Characters 4 and 5 of the serial select the PGPID entry, which in turn picks the
			// PGPNAME stored in WAGPOP. A serial shorter than 6 characters leaves WAGPOP unchanged
			// and sId empty.
			if(com.renmevik.wmlsjava.String.length(psSerial) >= 6){
				sId = WMLBrowser.getVarFromVar("PGPID", com.renmevik.wmlsjava.String.subString(psSerial,4,2) );
				WMLBrowser.setEnv("WAGPOP",WMLBrowser.getVarFromVar("PGPNAME", sId ));
				sId = "";
			}
		}
		// sId is reset to "" after use, so a resolved serial loads the same PGPVALS entry as a
		// short one; only the missing-APN case loads the "x" entry.
		WMLBrowser.setVarList(WMLBrowser.getVar("PGPVARS"),WMLBrowser.getVarFromVar("PGPVALS", sId ));
		WMLBrowser.setEnv("WAWSER",psSerial);
		// The message is shown last so WAWSER and the group variables are already written if
		// status 14 aborts the script.
		if(sMsg.compareTo("") != 0)showMsg(sMsg, (pbAbort?14:10));
	}

	/**
	 * Clears the three attempt counters that prepTel reads, so the next dial starts with a fresh
	 * profile build, and records where to return for a redial.
	 */
	static void setupDial(String psUriRedial){
		WMLBrowser.setVarList("vTenTela;vTenTel;vTenDisc;", ";;;");
		WMLBrowser.setVar("vDlUri",psUriRedial);
	}

	/**
	 * piPrepTel 0 dials with the current profile, 1 runs prepTel first, 2 also hangs up before
	 * prepTel. piShowMsg 1 allows the progress and SIM messages. If the line still isn't connected
	 * after dialing, control goes to $PUER and the script aborts.
	 */
	static void dial(int piPrepTel,int piShowMsg){
		WMLBrowser.setEnv("VWWAST","0");
		if(piPrepTel == 2)WMLBrowser.hangUp();
		if(piPrepTel >= 1)prepTel();
		String sMCon = WMLBrowser.getVar("vMCon");
		// Modes 70, 02 and 01 show "REGISTRANDO..." instead of "CONECTANDO..."; prepTel uses the
		// same three codes to decide whether to count vTenTela.
		boolean bReg = (sMCon.compareTo("70") == 0 || sMCon.compareTo("02") == 0 || sMCon.compareTo("01") == 0); //Registrando...
		// Keeps an existing WATerminalID; otherwise uses the last 8 digits of the serial number
		// from getSerie, which later goes out as f41.
		String esn = !com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WATerminalID")) ? WMLBrowser.getVar("WATerminalID") : getSerie();
		WMLBrowser.setEnv("WATerminalID",esn);

		String sConnected = "";
		String sVWBINI = "";
		if(!WMLBrowser.isConnected()){
			// No progress text is shown while a QR flow is active (vStQr set) or when WAINIAUTOBS
			// is "1".
			if(piShowMsg == 1 && WMLBrowser.getVar("vStQr").compareTo("") == 0 && WMLBrowser.getVar("WAINIAUTOBS").compareTo("1") != 0 )showMsg(bReg?"REGISTRANDO...":"CONECTANDO...",0);
			String sDialBg = WMLBrowser.getVar("vDIALBG");
			// sDialBg was read before this clear, so the test below still sees the previous
			// vDIALBG value.
			if( WMLBrowser.getVar("PWRLS").compareTo("3") == 0 )WMLBrowser.setVar("vDIALBG","");
			// SIM checks run only in PWRLS mode 3, which criaNoGprs sets, and are skipped when the
			// previous vDIALBG was "1".
			if( WMLBrowser.getVar("PWRLS").compareTo("3") == 0 && sDialBg.compareTo("1") != 0 ){
				String sSimId = WMLBrowser.getVar("VNSIMCARDID");
	    		WMLBrowser.setVar("vDIALBG","");
    			// A SIM id of "" or "invalid" falls to the else branch and can abort the script.
    			if(sSimId.compareTo("") != 0 && sSimId.compareTo("invalid") != 0){
	    			// With no APN in VNGAPN, simId is called with pbAbort true; if WAApn is also
	    			// empty it shows message 184 with status 14 and leaves the script.
	    			if( WMLBrowser.getVar("VNGAPN").compareTo("") == 0 ){
	    				simId(sSimId,true);
	    			}else{
	    				// WAGPOP is filled only when blank. A SIM id shorter than 6 characters
	    				// uses key "x", the same fallback simId uses.
	    				if(com.renmevik.wmlsjava.String.isEmpty(com.renmevik.wmlsjava.String.trim(WMLBrowser.getVar("WAGPOP")))){
	    					String sID = "";
							if(com.renmevik.wmlsjava.String.length(sSimId) >= 6){
		    					sID = WMLBrowser.getVarFromVar("PGPID", com.renmevik.wmlsjava.String.subString(sSimId,4,2) );
			            	}else{
			                	sID = "x";
			                }
		                	WMLBrowser.setEnv("WAGPOP",WMLBrowser.getVarFromVar("PGPNAME",sID));
		                }
	    			}
	    		}else{
   					// When the time stored in WATWSC has already passed, message 148 is shown;
   					// otherwise a waiting text. Status 14 then goes to idle and aborts, but only
   					// when piShowMsg is 1.
   					String sMsg = Lang.parseInt(WMLBrowser.getVar("WATWSC")) <= com.renmevik.wmlsjava.System.datetime2Seconds(com.renmevik.wmlsjava.System.datetime()) ?  getMsg(148,"") : "AGUARDE\nIDENTIFICANDO\nDEL CHIP";
	    			if(piShowMsg == 1)showMsg(sMsg, 14 );
	    		}
			}
			sVWBINI = com.renmevik.wmlsjava.System.datetime();
			// Mode 60, which only setVarsConexao's user/password fallback sets, dials with "p";
			// every other mode dials with "i".
			WMLBrowser.dial((sMCon.compareTo("60") == 0 ? "p" : "i" ));
			sConnected = com.renmevik.wmlsjava.System.datetime();
			// sVWBINI and sConnected bracket the dial call, and the M02 to M04 metrics below are
			// derived from them.
			if(!WMLBrowser.isConnected()){
				WMLBrowser.go("$PUER");
				Lang.abort("");
			}
		}

		// Android terminals never get the "PROCESANDO" text here.
		if( WMLBrowser.getVar("ISANDROID").compareTo("1") != 0 && piShowMsg == 1 && WMLBrowser.getVar("vStQr").compareTo("") == 0 )showMsg("PROCESANDO",0);
			
		// PWRLS 0 and 3 are set by criaNoSdlc and criaNoGprs; criaNoEthernet sets 1, so Ethernet
		// links record none of these timing metrics.
		if(WMLBrowser.getVar("PWRLS").compareTo("0") == 0 || WMLBrowser.getVar("PWRLS").compareTo("3") == 0){
			// Metrics are stored in milliseconds from second-resolution timestamps. When already
			// connected, sVWBINI and sConnected stay empty, so M02 to M04 are skipped.
			if(!com.renmevik.wmlsjava.String.isEmpty(sVWBINI)){
			WMLBrowser.setEnv("M02",(com.renmevik.wmlsjava.System.datetime2Seconds( WMLBrowser.getVar("VWBMOD") ) - com.renmevik.wmlsjava.System.datetime2Seconds( sVWBINI ))*1000);
			addMetrica("M02","M02");
			}
			
			if(!com.renmevik.wmlsjava.String.isEmpty(sConnected)){
				if(WMLBrowser.getVar("VNPROT").compareTo("SDLC") == 0){
					WMLBrowser.setEnv("M04", (com.renmevik.wmlsjava.System.datetime2Seconds( sConnected ) - com.renmevik.wmlsjava.System.datetime2Seconds( WMLBrowser.getVar("VWBUP") ))*1000   );
					addMetrica("M04","M04");
				}else{
					WMLBrowser.setEnv("M03",(com.renmevik.wmlsjava.System.datetime2Seconds( sConnected ) - com.renmevik.wmlsjava.System.datetime2Seconds( WMLBrowser.getVar("VWBPPP") ))*1000  );
					addMetrica("M03","M03");
				}
			}
		}
			
		// These three counters are stored on every dial, connected or not, and addMetrica clears
		// each source variable after saving it.
		addMetrica("M11","VWNOAN");
		addMetrica("M12","VWNOCA");
		addMetrica("M16","VWNRS");
	}

	/**
	 * Advances the retry counters before a dial and rebuilds the connection profile when a new
	 * round starts. Host switching and the give-up point both depend on vMaxTries, which
	 * setParamHost writes.
	 */
	static void prepTel(){
		boolean bUsaNoAdm = false;
		int iTenTel = Lang.parseInt(WMLBrowser.getVar("vTenTel"));
		int iTenDisc = Lang.parseInt(WMLBrowser.getVar("vTenDisc"));

		// First call of a round: start counting from zero against the primary host (vTipoHost 1).
		if(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("vNumIntentos"))) {
			WMLBrowser.setVar("vNumIntentos", "0");
			WMLBrowser.setVar("vTipoHost", "1");
		}
		int iNumIntentos = Lang.parseInt(WMLBrowser.getVar("vNumIntentos"))+ 1;
		WMLBrowser.setVar("vNumIntentos",com.renmevik.wmlsjava.String.toString(iNumIntentos));
		// With vMaxTries 2, attempts 1 and 2 use host 1; the third raises the count to 3 > 2, so
		// it switches to host 2 and restarts the count at 1. Once on host 2 there is no switch
		// back here; sendISO resets to host 1 at its end.
		if(iNumIntentos > 1 && iNumIntentos > Lang.parseInt(WMLBrowser.getVar("vMaxTries")) && WMLBrowser.getVar("vTipoHost").compareTo("1") == 0 ) {
			WMLBrowser.setVar("vNumIntentos","1");
			WMLBrowser.setVar("vTipoHost","2");
		}
		// When the per-profile attempt count reaches vMaxTries, a new profile round begins:
		// vTenTel goes up and the attempt count goes back to 0, which forces the rebuild below.
		if(iTenDisc > 0 && iTenDisc >= Lang.parseInt(WMLBrowser.getVar("vMaxTries"))){
			iTenTel++;
			iTenDisc = 0;
			WMLBrowser.setVar("vTenTel",iTenTel);
			WMLBrowser.setVar("vTenDisc",iTenDisc);
			if(bUsaNoAdm) iTenTel = 2;
		}
		String sMCon;
		// vTenDisc 0 means a new round. From the second completed round on (vTenTel >= 2) the dial
		// fails with VWERRNO 2109 and control goes to $PUER.
		if(iTenDisc == 0){
			if(iTenTel >= 2) {
				// The error path aborts here, so the profile is not rebuilt.
				WMLBrowser.setEnv("VWERRNO",2109);
				WMLBrowser.go("$PUER");
				Lang.abort("");
			}
			// Rebuilding after the host switch above lets criaNoSdlc and setParamHost pick up the
			// secondary phone and host when vTipoHost is now 2.
			setVarsConexao();
			sMCon = WMLBrowser.getVar("vMCon");
			WMLBrowser.setVar("vISOCh", WMLBrowser.getVar("VNPROT").compareTo("SDLC") == 0 ? "SDLC" : "nac");
			// Runs after the rebuild because the builders write these connection values and they
			// must be unescaped before dialing.
			unescapeVars("VNUSER,VNPASS,VNPREF,VNMI1,VNAWDT,VNTEL1,VNGAPN");
		} else {
			sMCon = WMLBrowser.getVar("vMCon");
		}
		// Stores the next attempt count; the value in vTenDisc is one above the local value used
		// in the checks above.
		WMLBrowser.setVar("vTenDisc",iTenDisc+1);
		// vTenTela counts only attempts outside modes 70, 02 and 01, the same codes dial treats as
		// registering.
		if(sMCon.compareTo("70") != 0 && sMCon.compareTo("02") != 0 && sMCon.compareTo("01") != 0 ) WMLBrowser.setVar("vTenTela", Lang.parseInt(WMLBrowser.getVar("vTenTela" )) + 1);
	}

	/**
	 * Chooses the connection mode from WAModoConexao, or PCONNMODESDEF when that is empty, and
	 * loads the matching profile string into variables through the builder's environment variable.
	 */
	static void setVarsConexao(){
		String sModoConexao = WMLBrowser.getVar(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAModoConexao"))?"PCONNMODESDEF":"WAModoConexao");
		
		if(sModoConexao.compareTo("02") == 0){
			WMLBrowser.setVarsFromEnv(criaNoEthernet());
		}else if(sModoConexao.compareTo("10") == 0){	
			WMLBrowser.setVarsFromEnv(criaNoSdlc());
		}else if(sModoConexao.compareTo("70") == 0){
			WMLBrowser.setVarsFromEnv(criaNoGprs());
		}else if(WMLBrowser.getVar("WAUSER").compareTo("") != 0 && WMLBrowser.getVar("WAPASS").compareTo("") != 0){
			WMLBrowser.setVarsFromEnv(criaNoSdlc());
			WMLBrowser.setVar("VNUSER","$(WAUSER)");
			WMLBrowser.setVar("VNPASS","$(WAPASS)");
			WMLBrowser.setVar("vMCon","60");
		}
		WMLBrowser.setVarList("VNDEVT,VNCOND,VNPROT,","$VNDEVT;$VNCOND;$VNPROT;");
	}

	/**
	 * Builds a LAN profile from the stored IP, mask, gateway and DNS values, marks PWRLS 1, sets
	 * host parameters for mode 02 and returns the name of the environment variable holding the
	 * "&"-joined list, which setVarsConexao passes to setVarsFromEnv.
	 */
	static String criaNoEthernet(){
		String sVarsPosweb = "VNPROT=LAN&VNCOND=RMDM&VNDEVT=0&VNIP=" + WMLBrowser.getVar("VNIP") + "&VNNMSK=" + WMLBrowser.getVar("VNNMSK") + "&VNGWY=" + WMLBrowser.getVar("VNGWY") + "&VNDNS1=" + WMLBrowser.getVar("VNDNS1") + "&VNDNS2=" + WMLBrowser.getVar("VNDNS2"); 
		// PWRLS 1 skips both the SIM checks and the dial timing metrics in dial.
		WMLBrowser.setEnv("PWRLS","1");
		WMLBrowser.setEnv("VWSBAR","$PWSBARE");
		setParamHost("02");
		String sNoEthernet = sVarsPosweb + "&vISOCh=nac&vMCon=02";
		WMLBrowser.setEnv("WANoAdmEthernet",sNoEthernet);
		return "WANoAdmEthernet";
	}

	/**
	 * Builds a PPP profile with the APN, user and password from WAApn, WAUsuario and
	 * WAClaveAcceso. It marks PWRLS 3, which turns on the SIM checks in dial, and sets host
	 * parameters for mode 70.
	 */
	static String criaNoGprs(){
		String sVarsPosweb = "VNPROT=PPP&VNCOND=RMDM&VNPREF=&VNDNS1=&VNDNS2=&VNDEVT=3&VNGAPN=" + WMLBrowser.getVar("WAApn") + "&VNGPIN=4&VNTEL1=*99***1#&VNMI1=&VNCHAP=&VNUSER=" + WMLBrowser.getVar("WAUsuario") + "&VNPASS=" + WMLBrowser.getVar("WAClaveAcceso");
		WMLBrowser.setEnv("PWRLS","3");
		WMLBrowser.setEnv("VWSBAR","$PWSBARG");
		setParamHost("70");
		String sNoGprs = sVarsPosweb + "&vISOCh=nac&vMCon=70"; 
		WMLBrowser.setEnv("WANoAdmGprs",sNoGprs);
		return "WANoAdmGprs";
	}

	/**
	 * Builds a dial-up SDLC profile: the phone number comes from the primary or secondary setting
	 * according to vTipoHost, and it marks PWRLS 0 and sets host parameters for mode 10.
	 */
	static String criaNoSdlc(){
		// Prefix is the dialing type (default "T") followed by the stored prefix, e.g. "T" plus
		// "0" gives "T0".
		String sPref = com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WATipoMarcacion")) ? "T" : WMLBrowser.getVar("WATipoMarcacion") ;
		sPref += WMLBrowser.getVar(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAPrefijoTel"))?"PFREFTEL":"WAPrefijoTel");
		String sTel;
		// Stored WA values override the P defaults, and vTipoHost 2 selects the secondary number.
		if(WMLBrowser.getVar("vTipoHost").compareTo("1") == 0 ){
			sTel = WMLBrowser.getVar(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WATelPrimario"))?"PTELPRINC":"WATelPrimario");
		}else{
			sTel = WMLBrowser.getVar(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WATelSecundario"))?"PTELSECUN":"WATelSecundario");
		}
		
		
		
		String sVarsPosweb = "VNPROT=SDLC&VNCOND=LMDM&VNDEVT=0&VNCONR=1200&VNAWDT=&VNWDT=-1&VNPREDIAL1=&VNTEL1="+ sTel + "&VNPREF=" + sPref;
		WMLBrowser.setEnv("PWRLS","0");
		WMLBrowser.setEnv("VWSBAR","$PWSBARD");
		setParamHost("10");
		
		String sNoSdlc = sVarsPosweb + "&vISOCh=sdlc&vMCon=10";
		WMLBrowser.setEnv("WANoAdmDialSDLC",sNoSdlc);
		return "WANoAdmDialSDLC";
	}

	/**
	 * Takes a comma-separated list of variable names and URL-unescapes each variable's value in
	 * place.
	 */
	static void unescapeVars(String psVarList){
		int iNumElements = com.renmevik.wmlsjava.String.elements(psVarList,",");
		for(int i = 0;i < iNumElements;i++){
			String sVarName = com.renmevik.wmlsjava.String.elementAt(psVarList,i,",");
			// Empty variables are left as they are.
			if(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar(sVarName)))continue;
			WMLBrowser.setVar(sVarName,URL.unescapeString(WMLBrowser.getVar(sVarName)));
		}
	}

	/**
	 * Copies the host, port, TPDU, NII, timeouts and retry limit for the current vTipoHost into
	 * the variables that sendISO and prepTel read. tpConnection is the mode code passed by each
	 * builder.
	 */
	static void setParamHost(String tpConnection){
		String sIsoHost;
		String sIsoPort;
		String sTpdu; 
		String sNII;
		String sTimeCon;
		String sTimeRes;
		String sMaxTries = "";
		
		// Each value prefers the WT01 or WA setting and falls back to the P default when the
		// setting is empty.
		if(WMLBrowser.getVar("vTipoHost").compareTo("1") == 0 ){
			sIsoHost = WMLBrowser.getVar(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WT01HostPrincipal"))?"PHOSTPRINC":"WT01HostPrincipal");
			sIsoPort = WMLBrowser.getVar(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WT01PuertoPrincipal"))?"PPORTPRINC":"WT01PuertoPrincipal");
			sTpdu    = WMLBrowser.getVar(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WT01TPDUPrincipal"))?"PTPDUPRINC":"WT01TPDUPrincipal");
			// The NII is 3 characters taken from offset 3 of the TPDU, e.g. TPDU "6000030000"
			// gives "003".
			sNII     = com.renmevik.wmlsjava.String.subString(sTpdu,3,3);
			sTimeCon = com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAIpHostTmoCon"))? WMLBrowser.getVar("PTMOCONEX") : WMLBrowser.getVar("WAIpHostTmoCon");
			sTimeRes = com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WT01TemporizadorRpta"))? WMLBrowser.getVar("PTMORESHST") : WMLBrowser.getVar("WT01TemporizadorRpta");
			// Modes 70 and 02 default to 2 tries. For mode 10 the value is set in the block below.
			if(tpConnection.compareTo("70") == 0 ){	
				sMaxTries = com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAGprsReintentos")) ? "2" : WMLBrowser.getVar("WAGprsReintentos");
			}else if(tpConnection.compareTo("02") == 0 ){
				sMaxTries = "2" ;
			}
		}else{
			sIsoHost = WMLBrowser.getVar(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WT01HostSecundario"))?"PHOSTSECUN":"WT01HostSecundario");
			sIsoPort = WMLBrowser.getVar(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WT01PuertoSecundario"))?"PPORTSECUN":"WT01PuertoSecundario");
			sTpdu    = WMLBrowser.getVar(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WT01TPDUSecundario"))?"PTPDUSECUN":"WT01TPDUSecundario");
			sNII     = com.renmevik.wmlsjava.String.subString(sTpdu,3,3);
			sTimeCon = com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAIpHostAltTmoCon"))? WMLBrowser.getVar("PTMOCONEX") : WMLBrowser.getVar("WAIpHostAltTmoCon");
			sTimeRes = com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WATemporizadorRptaAlt"))? WMLBrowser.getVar("PTMORESHST") : WMLBrowser.getVar("WATemporizadorRptaAlt");
			if(tpConnection.compareTo("70") == 0 ){	
				sMaxTries = com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAGprsReintentosAlt")) ? "2" : WMLBrowser.getVar("WAGprsReintentosAlt");
			}else if(tpConnection.compareTo("02") == 0 ){
				sMaxTries = "2" ;
			}
		}
		// Dial mode replaces the host-level timeouts with the dial-specific ones on both hosts.
		if(tpConnection.compareTo("10") == 0 ){
			sMaxTries = !com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAReintentosDial")) ? WMLBrowser.getVar("WAReintentosDial") : "2";
			sTimeCon = com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WATmoConexionDial")) ? WMLBrowser.getVar("PTMOCONEX") : WMLBrowser.getVar("WATmoConexionDial");
			sTimeRes = com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WATmoEspDial")) ? WMLBrowser.getVar("PTMORESHST") : WMLBrowser.getVar("WATmoEspDial");		
		
		}


		WMLBrowser.setEnv("WATerminalNII",sNII);
		WMLBrowser.setEnv("vISOTpdu", sTpdu);
		WMLBrowser.setEnv("vIsoHost", sIsoHost);
		WMLBrowser.setEnv("vIsoPort", sIsoPort);
		WMLBrowser.setEnv("vMaxTries", sMaxTries);
		WMLBrowser.setEnv("vIsoHostQR", WMLBrowser.getVar("PHOSTQR"));
		WMLBrowser.setEnv("vIsoHost2QR", WMLBrowser.getVar("PHOSTQR2"));
		WMLBrowser.setEnv("vIsoPortQR", WMLBrowser.getVar("PPORTQR"));
		// A 4-character timeout keeps only its last two characters, e.g. "0030" becomes "30";
		// other lengths pass through unchanged.
		WMLBrowser.setEnv("VNCONNTO",com.renmevik.wmlsjava.String.length(sTimeCon) == 4 ? com.renmevik.wmlsjava.String.subString(sTimeCon,2,2) : sTimeCon);
		WMLBrowser.setEnv("VWTRTO",com.renmevik.wmlsjava.String.length(sTimeRes) == 4 ?  com.renmevik.wmlsjava.String.subString(sTimeRes,2,2) : sTimeRes );
		
	
	}

	/**
	 * Turns a successful result into -927 when the request trace number differs numerically from
	 * the echoed one. "000123" and "123" count as equal, and an empty f11 skips the check.
	 */
	static int checaNSU(int piResult,String psF11,String psR11){
		if(psF11.compareTo("") != 0 && Lang.parseInt(psF11) != Lang.parseInt(psR11) && piResult >= 0 ) return -927;
		return piResult;
	}
	/**
	 * Recomputes the response MAC over the current send and mandatory lists and compares it with
	 * r64. A mismatch on a successful result returns -927 and sets iResultMAC.
	 */
	static int checaMAC(int piResult,String psR64){
		if(piResult >= 0 && geraMAC(true,WMLBrowser.getVar("vSendFields"),WMLBrowser.getVar("vMandatoryFields")).compareTo(psR64) != 0){
			
          	WMLBrowser.setVar("iResultMAC","1");
			return -927;
		}
		return piResult;
	}

	/**
	 * Builds the MAC input from selected fields and returns the MAC hex string. Requests cover f3,
	 * f4, f11, f41 and f42. Responses use r3 instead of f3 and add r12, r13 and r39 from the
	 * mandatory list.
	 */
	static String geraMAC(boolean pbIsResposta,String psSendFields,String psMandatoryFields){
		// Removes the f and r letters so "f0;f3;f11" becomes "0;3;11", letting request and
		// response lists be matched by number alone.
		psSendFields = com.renmevik.wmlsjava.String.replace(com.renmevik.wmlsjava.String.replace(psSendFields, "f" , "")   , "r" , "");
		psMandatoryFields = com.renmevik.wmlsjava.String.replace(com.renmevik.wmlsjava.String.replace(psMandatoryFields, "f" , "")   , "r" , "");
		String sElements = psSendFields;
		for(int i = 0;i < 2;i++){
			String sResult = "";
			// Each number is padded to two digits and closed with ";", e.g. "0;3;11" becomes
			// "00;03;11;". getMACVar searches for this form, and empty elements are skipped.
			for(int j =0;j <= com.renmevik.wmlsjava.String.elements(sElements,";");j++){
				String sCurrElem = com.renmevik.wmlsjava.String.elementAt(sElements,j,";");
				if(sCurrElem.compareTo("") != 0)sResult += com.renmevik.wmlsjava.String.padLeft(sCurrElem,"0",2) + ";";
			}
			if(i == 0){
				psSendFields = sResult;			
				// A request needs only the send list, so the mandatory list is left as passed.
				if(!pbIsResposta)break;
				sElements = psMandatoryFields;
			}else{
				psMandatoryFields = sResult;
			}
		}
		String sData;
		// Only the processing code differs at this point: the response takes r3, the request f3,
		// with the same 6-character padding.
		if(pbIsResposta){
			sData = getMACVar("r3",psSendFields," ","D",6,true,true,true,false);
		}else{
			sData = getMACVar("f3",psSendFields," ","D",6,true,true,true,false);
		}
		sData += getMACVar("f4",psSendFields,"0","E",12,true,true,true,false);
		sData += getMACVar("f11",psSendFields,"","D", 0,false,false,false,true);
		// These three response fields come from the received-fields list, not the send list.
		if(pbIsResposta){
			sData += getMACVar("r12",psMandatoryFields,"","D", 0,false,false,false,true);
			sData += getMACVar("r13",psMandatoryFields,"","D", 0,false,false,false,true);
			sData += getMACVar("r39",psMandatoryFields," ","D", 3,true,true,true,false);
		}
		sData += getMACVar("f41",psSendFields,"","D", 0,false,false,false,true);
		sData += getMACVar("f42",psSendFields," ","D",30,true,false,true,false);
		// Uses slot "0" and the working key in WALlaveTrabajoMAC.
		String sMac =  calculateMACISO9797Alg3IP("0",WMLBrowser.getVar("WALlaveTrabajoMAC"),sData);
		return sMac;
	}

	/**
	 * Returns one field's MAC contribution, or "" when the field is absent from psFields or has no
	 * value. Flags decide whether the value is hex-encoded before or after sizing, truncated, or
	 * padded.
	 */
	static String getMACVar(String psVar,String psFields,String psPad,String psPadType,int piSize,boolean pbConvertPad,boolean pbMax,boolean pb2HexAft,boolean pb2HexBfr){
		// The field number comes from the name without its first character, padded to two digits:
		// "f3" is looked up as "03", "r39" as "39". An empty psFields skips the lookup and reads
		// the variable directly.
		String sValue = ((psFields.compareTo("") != 0 && com.renmevik.wmlsjava.String.find(psFields,com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.subString(psVar,1,com.renmevik.wmlsjava.String.length(psVar)-1),"0",2)) < 0) ? "" :  WMLBrowser.getVar(psVar)) ;
		if(sValue.compareTo("") == 0)return "";
		// Only the combination used for f11, f13 and f41 hex-encodes before sizing; with size 0 no
		// padding follows.
		if(!pb2HexAft && pb2HexBfr && !pbConvertPad)sValue = ISO.charToHex(sValue);
		// Values longer than piSize are cut to piSize when pbMax is set.
		if(pbMax && com.renmevik.wmlsjava.String.length(sValue) > piSize){
			sValue = com.renmevik.wmlsjava.String.subString(sValue,0,piSize);
		}else if(piSize > 0 && sValue.compareTo("") != 0){
			// With pbConvertPad and type "D" the pad is counted in characters before hex encoding:
			// f3 "12" with size 6 gets one space, "12 ", which later becomes 6 hex digits. f42
			// padded to 15 by sendISO gets no pad and becomes 30 hex digits.
			if(pbConvertPad){
				String sPad = com.renmevik.wmlsjava.String.toUpper(psPadType).compareTo("D") == 0 ?
					com.renmevik.wmlsjava.String.padRight("",psPad,(piSize/2)-com.renmevik.wmlsjava.String.length(sValue))
					: com.renmevik.wmlsjava.String.padLeft("",psPad,(piSize-com.renmevik.wmlsjava.String.length(sValue))/2);
				sValue += sPad;
			}else{
				sValue = com.renmevik.wmlsjava.String.toUpper(psPadType).compareTo("D") == 0 ?
					com.renmevik.wmlsjava.String.padRight(sValue,psPad,piSize)
					: com.renmevik.wmlsjava.String.padLeft(sValue,psPad,piSize);
			}
	
		}
		// Hex encoding after sizing applies to the f3, r3, f4, r39 and f42 calls.
		if(pb2HexAft && !pb2HexBfr && pbConvertPad)sValue = ISO.charToHex(sValue);
		return sValue;
	}

	/**
	 * Chained block MAC over hex data. Each 16-hex-digit block is XORed with the previous result
	 * and encrypted. A nonzero return from the encryptor stops the loop and yields "".
	 */
	public static String calculateMACISO9797Alg3IP(String psSlot,String psWorkingKey,String psData){
		// The working key is 32 hex digits split into left and right halves.
		final String kl = com.renmevik.wmlsjava.String.subString(psWorkingKey,0,16);
		final String kr = com.renmevik.wmlsjava.String.subString(psWorkingKey,16,16);

		int i;
		int dLen = com.renmevik.wmlsjava.String.length(psData);
		String d;
		// Data is right-padded with "0" to a whole number of 16-digit blocks, e.g. 40 digits
		// become 40 - 8 + 16 = 48, three blocks.
		if((dLen % 16) == 0){
			d = psData;
		}else{
			dLen = dLen - (dLen % 16) + 16;
			d = com.renmevik.wmlsjava.String.padRight(psData,"0",dLen);
		}
		Console.printLn("Terminal data: " + d);
		String yi;
                String y_i = "0000000000000000";
                int iRet = 0;
                // The loop also stops as soon as an encryption call fails.
                for(i = 0;i < dLen && iRet == 0;i += 16){
			yi = com.renmevik.wmlsjava.String.subString(d,i,16);
			if(WMLBrowser.getVar("MODELNO").compareTo("PWWIN") == 0 ){
				// Every block but the last is encrypted with kl repeated twice; only the last uses
				// kl+kr. With three blocks, the first two use kl+kl and the third kl+kr. Model
				// PWWIN does this in software, other models through the PIN pad.
				iRet = APP_encryptBuffer("PSOUTPUT",psSlot,kl + ((i + 16 < dLen)?kl:kr),Crypto.xor(yi,y_i));
			}else{
				iRet = PINPad.encryptBuffer("PSOUTPUT",psSlot,kl + ((i + 16 < dLen)?kl:kr),Crypto.xor(yi,y_i));
			}
                        // PSOUTPUT carries each block result into the next XOR.
                        y_i = ((iRet == 0)?WMLBrowser.getVar("PSOUTPUT"):"");
                }
                Console.printLn("MAC result: " + y_i);
                return y_i;
        }

        static int APP_encryptBuffer(String psOutputVar,String psFakeSlot,String psWorkingKey,String psData){

                String sMK_SK;
                String sOutput;
                int iRet;

                Console.printLn("<APP_encryptBuffer data=" + psData + ">");
                sMK_SK = getMK_SK(psWorkingKey);
                sOutput = Crypto.encrypt3DES_EDEHexa(psData,sMK_SK);
                // Success requires output as long as the input. On failure the output variable is
                // set to "", and the MAC loop then stops with an empty result.
                iRet = ((com.renmevik.wmlsjava.String.length(psData) == com.renmevik.wmlsjava.String.length(sOutput))?0:-1);
                WMLBrowser.setVar(psOutputVar,((iRet == 0)?sOutput:""));
                Console.printLn("</APP_encryptBuffer ret=" + com.renmevik.wmlsjava.String.toString(iRet) + " output=" + WMLBrowser.getVar(psOutputVar) + ">");
                return iRet;
        }

        /**
         * Returns psWorkingKey decrypted with 3DES under the MASTERKEY variable.
         */
        static String getMK_SK(String psWorkingKey){
                String sOutput;
		sOutput = Crypto.decrypt3DES_EDEHexa(psWorkingKey,WMLBrowser.getVar("MASTERKEY"));
		return sOutput;
        }

	/**
	 * Pads and encodes outgoing fields, exchanges the message, records metrics, then applies
	 * reversal, NSU and MAC checks. Returns the result: negative means failure. With pbStopOnError
	 * a failure leaves through $PUER. Both paths that return reset the retry state to host 1.
	 */
	static int sendISO(String psSendList,String psMandatoryReceiveList,boolean pbStopOnError,boolean pbCheckNSU,boolean pbCheckMAC){
		// Transaction types 11 and 12 clear the QR flow marker before any header choice below.
		if(WMLBrowser.getVar("vTipoTrx").compareTo("11") == 0 ||WMLBrowser.getVar("vTipoTrx").compareTo("12") == 0 )WMLBrowser.setVar("vStQr","");
	
	    Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"]"+" >>>vRevQRCode / WAReversalID / vStQr=[" + WMLBrowser.getVar("vRevQRCode")+ "/" + WMLBrowser.getVar("WAReversalID")+ "/" + WMLBrowser.getVar("vStQr")  + "]");
	    Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"]"+" QR"+" vISOCh=["+WMLBrowser.getVar("vISOCh")+"]");

	    int iSocket = 0;
	    String sISOHost = WMLBrowser.getVar("vIsoHost");
	    String sISOPort = WMLBrowser.getVar("vIsoPort");

			// An f60 longer than 3 characters is replaced by the hex of WAVerSoftware; a shorter
			// one is hex-encoded as is.
			if( !com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("f60")) ){
				if( com.renmevik.wmlsjava.String.length(WMLBrowser.getVar("f60")) > 3){
					WMLBrowser.setVar("f60",ISO.charToHex(WMLBrowser.getVar("WAVerSoftware")));
				}else{
					WMLBrowser.setVar("f60",ISO.charToHex(WMLBrowser.getVar("f60")));
				}
			}
	    // Fixed widths with trailing spaces: f37 12, f41 8, f42 15, f43 40. checaMAC later reads
	    // the padded f41 and f42.
	    if( !com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("f37")) ){
	    	WMLBrowser.setVar("f37",com.renmevik.wmlsjava.String.padRight(WMLBrowser.getVar("f37")," ",12));
	    }
	    if( !com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("f41")) ){
	    	WMLBrowser.setVar("f41",com.renmevik.wmlsjava.String.padRight(WMLBrowser.getVar("f41")," ",8));
	    	Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"]"+" f41=["+WMLBrowser.getVar("f41")+"]");
	    }
	    if( !com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("f42")) ){
	    	WMLBrowser.setVar("f42",com.renmevik.wmlsjava.String.padRight(WMLBrowser.getVar("f42")," ",15));
	    	Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"]"+" f41=["+WMLBrowser.getVar("f42")+"]");
	    }
	    if( !com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("f43")) ){
	    	WMLBrowser.setVar("f43",com.renmevik.wmlsjava.String.padRight(WMLBrowser.getVar("f43")," ",40));
	    }
	    // Loads the field layout from isoAuth.txt before any build or transact call.
	    ISO.readPackager("isoAuth.txt");
	    Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"]"+" SEND ISO=["+ "PACKAGER ISOAUTH" +"]");
		int iResult;
		String sISOStep = "";
		// A channel name starting with "NAC" in any case uses the socket path below; every other
		// channel, SDLC included, uses one transactMessage call.
		if(com.renmevik.wmlsjava.String.find( com.renmevik.wmlsjava.String.toUpper(WMLBrowser.getVar("vISOCh")),"NAC") == 0	){// No Adm
			sISOStep = "A";
			iSocket = 0;
			String sControl = "0";
			// The first three digits of the processing code decide socket reuse and whether the
			// socket is closed afterwards.
			String sPartef3=com.renmevik.wmlsjava.String.subString(WMLBrowser.getVar("f3"),0,3);
			Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"]"+" >>>f3/sPartef3=["+WMLBrowser.getVar("f3") + sPartef3+"]");
			Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"]"+" >>>vIsoHostControl/vIsoHost/vIsoPortControl/vIsoPort/vSocketcontrol =["+WMLBrowser.getVar("vIsoHostControl") + "/" + sISOHost + ""  + "/"+  WMLBrowser.getVar("vIsoPortControl")  + "/"  + sISOPort  + "/"  + WMLBrowser.getVar("vSocketcontrol" )+"]");
		// reuse the open socket for the same host/port when processing code is 900
		if( !com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("vIsoHostControl")) && !com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("vIsoPortControl"))){
			if(WMLBrowser.getVar("vIsoHostControl").compareTo(sISOHost)==0       && 
				WMLBrowser.getVar("vIsoPortControl").compareTo(sISOPort)==0      && 
				sPartef3.compareTo("900")==0  )
	{
		Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"]"+" "+ ">>>Reaproveitando o socket=[" +"]");
		iSocket = Lang.parseInt(WMLBrowser.getVar("vSocketcontrol" ));
		sControl = "1";
	}
}
			// vMsgSend and vMsgRece, when set, are shown before sending and before receiving.
			if(!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("vMsgSend")))showMsg(WMLBrowser.getVar("vMsgSend"),0);
			// No reuse: any stored socket is closed first, a new one is opened and the host, port
			// and socket are recorded for the next message.
			if(sControl.compareTo("0")==0){
 Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"]"+" "+ ">>>Fazendo Iso.connect=[" +"]");
			if(!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("vSocketcontrol")))ISO.disconnect(Lang.parseInt(WMLBrowser.getVar("vSocketcontrol")));
			// TLS is requested only when WAUseSSL is exactly "1".
			iSocket = ISO.connect(sISOHost, Lang.parseInt(sISOPort), (WMLBrowser.getVar("WAUseSSL").compareTo("1") == 0));
			WMLBrowser.setVar("vIsoHostControl",sISOHost);
			WMLBrowser.setVar("vIsoPortControl",sISOPort);
			WMLBrowser.setVar("vSocketcontrol",iSocket);
			Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"]"+" >>>vIsoHostControl 2/vIsoHost 2/vIsoPortControl 2/vIsoPort 2/vSocketcontrol 2=[" +WMLBrowser.getVar("vIsoHostControl") + "/" + sISOHost + "/"  + WMLBrowser.getVar("vIsoPortControl")+ "/"  + sISOPort + WMLBrowser.getVar("vSocketcontrol") +"]");
      }
			// A negative socket becomes the result and the failure step stays "A".
			if(iSocket < 0){
				iResult = iSocket;
				WMLBrowser.setVar("vIsoHostControl","");
				WMLBrowser.setVar("vIsoPortControl","");
				WMLBrowser.setVar("vSocketcontrol","");
			    // A failed connect during a reversal that hasn't been sent drops the stored
			    // reversal.
			    if( WMLBrowser.getVar("vSTARTREVERSAL").compareTo("1") == 0 && WMLBrowser.getVar("vSENDREVERSAL").compareTo("0") == 0 ) clearReversal();
			}else{
				// Clearing vDlUri once a socket exists prevents a later redial to the stored URI.
				WMLBrowser.setVar("vDlUri","");
				sISOStep = "B";
				// Header length is the TPDU's hex length over 2, e.g. 10 hex digits give 5 bytes.
				ISO.setChannel(WMLBrowser.getVar("vISOCh"),Lang.parseInt(com.renmevik.wmlsjava.String.length(WMLBrowser.getVar("vISOTpdu")))/2,0);
				 
				// The QR header is used for a QR flow with no reversal pending, or for a pending
				// reversal flagged as QR; all other messages use the host TPDU.
				if( ( WMLBrowser.getVar("vStQr").compareTo("") != 0 && WMLBrowser.getVar("WAReversalID").compareTo("") == 0 ) || ( Lang.parseInt(WMLBrowser.getVar("WAReversalID")) > 0 && WMLBrowser.getVar("vRevQRCode").compareTo("1") == 0 ) )ISO.setMessageHeader(WMLBrowser.getVar("WATPDUQR"));
				else ISO.setMessageHeader(WMLBrowser.getVar("vISOTpdu"));
		 			// sISOStep tracks progress: B build, C send, D receive. On failure it tells
		 			// how far the exchange got.
		 			iResult = ISO.buildMessage(psSendList);
			 	if(iResult >= 0){
			 		Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"]"+" f62 antes de sendBuiltMessage=["+WMLBrowser.getVar("f62")+"]");
		 			sISOStep = "C";
		 			iResult = ISO.sendBuiltMessage(iSocket);
			 		if(iResult >= 0){
			 			sISOStep = "D";
					    if(!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("vMsgRece")))showMsg(WMLBrowser.getVar("vMsgRece"),0);
			 			iResult = ISO.receiveMessage(iSocket,psMandatoryReceiveList,Lang.parseInt(WMLBrowser.getVar("VWTRTO")));
					}
				}
				// For 900 codes that succeed, the socket and the vIsoHostControl/vIsoPortControl/
				// vSocketcontrol trio are kept for the next message. Otherwise all three are cleared
				// together with the disconnect.
				if( sPartef3.compareTo("900")!=0 || iResult < 0) { 
				ISO.disconnect(iSocket);
				WMLBrowser.setVar("vIsoHostControl","");
				WMLBrowser.setVar("vIsoPortControl","");
				WMLBrowser.setVar("vSocketcontrol","");
				Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"]"+" >>>Fazendo ISO.disconnect na sendiso=[" +"]");
				}
			}
		}else{
			// Transact path: the step is set to D at once, since no separate connect or send step
			// can be observed.
			WMLBrowser.setVar("vDlUri","");
			sISOStep = "D";
			if( !com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("vMsgRece")) )showMsg(WMLBrowser.getVar("vMsgRece"),0);
			int parseInt=Lang.parseInt(sISOPort);
			String var=WMLBrowser.getVar("vISOCh");
			String var1=WMLBrowser.getVar("vISOTpdu");
			iResult = ISO.transactMessage(sISOHost,parseInt,psSendList,var,var1,"",psMandatoryReceiveList);
		}
		// Stores the received-field list so later code knows which response fields to expect.
		WMLBrowser.setVar("vIsoListaResposta",psMandatoryReceiveList);

		// Transmit and receive counters are saved and cleared, and QTD counts every exchange
		// attempt, successful or not.
		addMetrica("M08","VWNITX");
		addMetrica("M09","VWNIRX");
		WMLBrowser.setEnv("QTD", Lang.parseInt(WMLBrowser.getVar("QTD"))+1);
	// Type 12 skips reversal clearing, NSU and MAC checks and failure handling, returning the raw
	// result.
	if(WMLBrowser.getVar("vTipoTrx").compareTo("12") != 0) {
		// Any response code means the host answered, so the stored reversal is cleared, except in
		// QR state 2.
		if(!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("r39")) && WMLBrowser.getVar("vStQr").compareTo("2") != 0) clearReversal();
		// The NSU check runs before the MAC check, and either one only turns a nonnegative result
		// into -927.
		if(pbCheckNSU)iResult = checaNSU(iResult,WMLBrowser.getVar("f11"),WMLBrowser.getVar("r11"));
		if(pbCheckMAC)iResult = checaMAC(iResult,WMLBrowser.getVar("r64"));

		if(iResult >= 0){
			WMLBrowser.setEnv("WERRQTD",0);
		}else{
			if(WMLBrowser.getVar("iResultMAC").compareTo("1") == 0 && WMLBrowser.getVar("vSTARTREVERSAL").compareTo("1") != 0 && WMLBrowser.getVar("r39").compareTo("00")!=0 && WMLBrowser.getVar("r39").compareTo("09") !=0 && WMLBrowser.getVar("r39").compareTo("11")!=0)
       		 	 	WMLBrowser.setVar("iResultMAC","");

         			Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"]"+" vSTARTREVERSAL=["+ WMLBrowser.getVar("vSTARTREVERSAL") +"]");
			// schedule an automatic reversal in 15 seconds
			if(WMLBrowser.getVar("vSTARTREVERSAL").compareTo("1") != 0){
		    	 	Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"]"+" reversaAutomatica_sendIso1=["+ WMLBrowser.getVar("reversaAutomatica") +"]");
		    	 	WMLBrowser.setVar("reversaAutomatica","1");
		    		WMLBrowser.setEnv("VWAL4",com.renmevik.wmlsjava.System.seconds2Datetime(com.renmevik.wmlsjava.System.currentTimeSecs()+15));
				WMLBrowser.setEnv("VWALURL4","$(P)fwReversal.wml#mainCard");
				WMLBrowser.setEnv("VWENAL4","1");
			}
		    	Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"]"+" reversaAutomatica)sendIso2=["+ WMLBrowser.getVar("reversaAutomatica") +"]");
			// ISOStep keeps the stage reached for the error screen.
			WMLBrowser.setVar("ISOStep",sISOStep);
			// Stops only on error; vErrISO and vErrISOStep carry the result and stage to $PUER.
			if(pbStopOnError){
     	 		Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"]"+" "+ "SEND ISO=["+"ERRO HOST"+"]");
				WMLBrowser.setVar("vErrISO",iResult);
				WMLBrowser.setVar("vErrISOStep",sISOStep);

				WMLBrowser.go("$PUER");
				Lang.abort("");
			}
		}
	}
		// Resets the retry state so the next prepTel round starts from zero on host 1.
		WMLBrowser.setVar("vNumIntentos","0");
		WMLBrowser.setVar("vTipoHost","1");
		return iResult;
	}

	/**
	 * True only when every bit of piBit is set in piValor, e.g. bit(4,14) is true because 14 & 4
	 * is 4.
	 */
	static boolean bit(int piBit,int piValor){
		return ((piValor & piBit) == piBit);
	}

	/**
	 * "1" or "0" form of bit, for building flag strings.
	 */
	static String getBit(int piBit,int piValor){
		return (bit(piBit,piValor)?"1":"0");
	}

	/**
	 * Rebuilds a value split by setBigVar from psName and psName1 through psName5.
	 */
	public static String getBigVar(String psName){
		Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"]"+" psName=["+ WMLBrowser.getVar(psName) +"]");                    
		Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"]"+" psName1=["+ WMLBrowser.getVar(psName + "1") +"]");
		Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"]"+" psName2=["+ WMLBrowser.getVar(psName + "2") +"]");
		Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"]"+" psName3=["+ WMLBrowser.getVar(psName + "3") +"]");
		Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"]"+" psName4=["+ WMLBrowser.getVar(psName + "4") +"]");
		Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"]"+" psName5=["+ WMLBrowser.getVar(psName + "5") +"]");               

		// Missing parts contribute empty strings, so short values come back whole.
		return (WMLBrowser.getVar(psName) + WMLBrowser.getVar(psName + "1") + WMLBrowser.getVar(psName + "2") + WMLBrowser.getVar(psName + "3") + WMLBrowser.getVar(psName + "4") + WMLBrowser.getVar(psName + "5") );
	}

	/**
	 * Splits a value into six parts of 500 characters; at most 3000 characters are stored.
	 */
	public static void setBigVar(String psName,String psValue){
		WMLBrowser.setVar(psName,com.renmevik.wmlsjava.String.subString(psValue,0,500));
		WMLBrowser.setVar(psName+"1",com.renmevik.wmlsjava.String.subString(psValue,500,500));
		WMLBrowser.setVar(psName+"2",com.renmevik.wmlsjava.String.subString(psValue,1000,500));
		WMLBrowser.setVar(psName+"3",com.renmevik.wmlsjava.String.subString(psValue,1500,500));
		WMLBrowser.setVar(psName+"4",com.renmevik.wmlsjava.String.subString(psValue,2000,500));
		WMLBrowser.setVar(psName+"5",com.renmevik.wmlsjava.String.subString(psValue,2500,500));
	}

/**
 * Deletes the rsRev store, then clears the reversal ID and turns off alarm 4 with its URL.
 */
public static void clearReversal(){
	// If deletion fails, message 11 with status 14 goes to idle and aborts, so the three clears
	// below don't run.
	if(!isvalid(RecordStore.deleteStore("rsRev")))showMsgDb(11,"",14);
	WMLBrowser.setEnv("WAReversalID","");
	WMLBrowser.setEnv("VWALURL4","");
	WMLBrowser.setEnv("VWENAL4","0");
}


/**
 * Appends one length-prefixed subfield to variable f<fieldNum>, or replaces it when clearField is
 * true, and returns the new content. Width depends on the subfield number; unknown numbers keep
 * the value unpadded.
 */
static String formatSubField(String fieldNum,
                             String pSubfieldNum,
                             String pSubFieldValue,
                             boolean clearField)
  {
    int fNum = Lang.parseInt(pSubfieldNum);
    String fieldReturn;

    // Each listed subfield is padded to a fixed width with trailing spaces, e.g. 5 to 15
    // characters and 25 to 1.
    if(fNum == 1)
     { fieldReturn = com.renmevik.wmlsjava.String.padRight(pSubFieldValue, " ", 32);
     }
    else if(fNum == 3)
     { fieldReturn = com.renmevik.wmlsjava.String.padRight(pSubFieldValue, " ", 34);
     }
    else if(fNum == 5)
     { fieldReturn = com.renmevik.wmlsjava.String.padRight(pSubFieldValue, " ", 15);
     }
    else if(fNum == 6)
     { fieldReturn = com.renmevik.wmlsjava.String.padRight(pSubFieldValue, " ", 32);
     }
    else if(fNum == 7)
     { fieldReturn = com.renmevik.wmlsjava.String.padRight(pSubFieldValue, " ",11);
     }
    else if(fNum == 9)
     { fieldReturn = com.renmevik.wmlsjava.String.padRight(pSubFieldValue, " ",45);
     }
    else if(fNum == 20)
     { fieldReturn = com.renmevik.wmlsjava.String.padRight(pSubFieldValue, " ",7);
     }
    else if(fNum == 22)
     { fieldReturn = com.renmevik.wmlsjava.String.padRight(pSubFieldValue, " ", 4);
     }
    else if(fNum == 23)
    {
      // Subfield 23 always sends WASERLNO, ignoring pSubFieldValue except that an empty value
      // first sets WASERLNO from getSerie.
      if( com.renmevik.wmlsjava.String.isEmpty(pSubFieldValue) ){
        WMLBrowser.setEnv("WASERLNO", getSerie());
      }
      fieldReturn = com.renmevik.wmlsjava.String.padRight(WMLBrowser.getVar("WASERLNO"), " ", 24);
     }
    else if(fNum == 25)
     { fieldReturn = com.renmevik.wmlsjava.String.padRight(pSubFieldValue, " ", 1);
     }
    else if(fNum == 26)
     { fieldReturn = WMLBrowser.getVar("MM") + WMLBrowser.getVar("CCCC")+ pSubFieldValue;
     }
    else
     { fieldReturn = pSubFieldValue;
     }
    // Encoding: value to hex, then the 2-digit subfield number in hex in front. For subfield 23
    // with 24 characters that is 48 + 4 = 52 hex digits.
    fieldReturn = ISO.charToHex(fieldReturn);
    fieldReturn = ISO.charToHex(com.renmevik.wmlsjava.String.padLeft(pSubfieldNum, "0", 2)) + fieldReturn;
    // The prefix is the byte count in 4 decimal digits, e.g. 52 / 2 = 26 gives "0026".
    fieldReturn = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.length(fieldReturn)/2, "0", 4) + fieldReturn;

    // Without clearField the new subfield is added after the existing content, so the first call
    // should clear.
    if(!clearField)
     { fieldReturn = WMLBrowser.getVar("f"+fieldNum) + fieldReturn;
     }
    WMLBrowser.setVar("f"+fieldNum, fieldReturn);
    return fieldReturn;
  }


	/**
	 * Saves "metric;value" in rsMetricas, e.g. "M08;12", then empties the source variable so the
	 * next count starts fresh.
	 */
	static void addMetrica(String psMetrica,String psEstatistica){
		int iRS = RecordStore.openStore("rsMetricas",true);
		// If the store can't be opened, nothing is saved and the source variable keeps its value.
		if(isvalid(iRS)){
			RecordStore.addRecord(iRS,(psMetrica + ";" + WMLBrowser.getVar(psEstatistica)));
			WMLBrowser.setEnv(psEstatistica,"");
			RecordStore.closeStore(iRS);
		}
	}

	/**
	 * Increments a counter stored as zero-padded text and returns it; it wraps from the all-9
	 * value to 1, e.g. width 6: "000041" gives "000042", "999999" gives "000001".
	 */
	public static String getNext(String nome,int vPadLeft){
		String n = com.renmevik.wmlsjava.String.padLeft("","9",vPadLeft);
		int num  = Lang.parseInt(WMLBrowser.getVar(nome));
		num = (num==Lang.parseInt(n)? 1 : num+1 );
		String str =  com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(num),"0",vPadLeft);
		WMLBrowser.setEnv(nome,str);
		// Marks merchant data as changed after each new number.
		WMLBrowser.setVar("vUpdateComercio" , "1");
		return str;
	}

	/**
	 * Returns WAReferencia as 4 digits, raising values below 1 to 1; it does not increment.
	 */
	public static String getTicket(){
		int num = Lang.parseInt(WMLBrowser.getVar("WAReferencia"));
		num = (num >= 1 ? num : 1 );
		String str =  com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(num),"0",4);
		WMLBrowser.setEnv("WAReferencia",str);
		return str;
	}

	/**
	 * Normalizes WALote to 3 digits, e.g. "7" becomes "007".
	 */
	public static String getLote(){
		String str =  com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(Lang.parseInt( WMLBrowser.getVar("WALote") )),"0",3);
		WMLBrowser.setEnv("WALote",str);
		return str;
	}
  /**
   * Keeps only the digits of SERLNO and returns the last 8, e.g. "AB-1234-5678-90" gives
   * "34567890".
   */
  public static String getSerie(){
  	String str = WMLBrowser.getVar("SERLNO");
  	int index;
	int num = com.renmevik.wmlsjava.String.length(str);
	String ret = "";
	for(index = 0;index < num;index++){
		if(com.renmevik.wmlsjava.String.isNumeric( com.renmevik.wmlsjava.String.charAt(str, index) ) ){
			ret += com.renmevik.wmlsjava.String.charAt(str, index) ;
		}
    }
    str = ret;
  	return com.renmevik.wmlsjava.String.subString(str,com.renmevik.wmlsjava.String.length(str)-8,8);
  }

	/**
	 * piStatus is a bit mask: 16 left-aligns, 1 saves vLastMsg, 2 beeps, 8 waits, 4 goes idle and
	 * aborts. For example 14 beeps, waits and leaves, while 10 beeps and waits and returns.
	 */
	static void showMsg(String psMsg,int piStatus){
		Dialogs.setAlignment("center");   
		if(bit(16,piStatus))Dialogs.setAlignment("left");   
		if(bit(1,piStatus))WMLBrowser.setVar("vLastMsg",psMsg);
    	Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"]"+" SHOW MSG=[" + psMsg + "]");
     	// On Android with vError set, the text goes to the rejection card and the script aborts
     	// before any status bits are applied.
     	if( WMLBrowser.getVar("ISANDROID").compareTo("1") == 0 && WMLBrowser.getVar("vError").compareTo("1") == 0){
     		WMLBrowser.setVar("vMensajeError",psMsg);
     		WMLBrowser.setVar("vError","0");
     		WMLBrowser.go("$(P)Tx.wml#reprobada");
			Lang.abort("");
     	}else if( Lang.parseInt(WMLBrowser.getVar("vCierreObserver")) < 1 ){
	   		Dialogs.show("\n" + psMsg);
	   	}		
		if(bit(2,piStatus))WMLBrowser.beep("long",1);
		if(bit(8,piStatus))wait(0,0);
		if(bit(4,piStatus)){
			WMLBrowser.go("$(PUIDLE)");
			Lang.abort("");
		}
	}

	/**
	 * Looks up message piMsgId, replacing XX, and shows it with the given status bits.
	 */
	static void showMsgDb(int piMsgId,String psReplace,int piStatus){
		showMsg(getMsg(piMsgId,psReplace),piStatus);
	}

	/**
	 * Message ids encode view and key: 184 reads view "1", key "84", and takes the third
	 * ";"-separated field of the record.
	 */
	static String getMsg(int piMsgId,String psReplace){
		// A negative id returns psReplace as the message text itself.
		if(piMsgId < 0)return psReplace;
		String sView = com.renmevik.wmlsjava.String.toString(piMsgId / 100);
		String sMsg = com.renmevik.wmlsjava.String.elementAt(findFuncRecord(sView,"",piMsgId % 100,2),2,";");
		if(psReplace.compareTo("") != 0)sMsg = com.renmevik.wmlsjava.String.replace(sMsg,"XX",psReplace);
		// A missing record or empty text falls back to "PROCESANDO..".
		if(sMsg.compareTo("") == 0)sMsg = "PROCESANDO..";
		// Stored messages hold a backslash-n pair for line breaks, which is turned into a real
		// newline here.
		return com.renmevik.wmlsjava.String.replace(sMsg,"\\n","\n");
	}

	/**
	 * Opens psDbName without creating it, sets the view and returns the record whose first ";"
	 * field matches psKey. Returns "" if the store, view or record isn't found.
	 */
	static String findRecord(String psDbName,String psView,String psKey,int piKeyPos,boolean pbOrdered){
		String sRec = "";
		int iRs = RecordStore.openStore(psDbName,false);
		if(isvalid(iRs)){
			if(RecordStore.setView(iRs,psView,0,";") > 0){
				int iId = RecordStore.findRecord(iRs,psKey,piKeyPos,";",pbOrdered);
				if(isvalid(iId))sRec = RecordStore.getRecord(iRs,iId);
			}
			RecordStore.closeStore(iRs);
		}
		return sRec;
	}

	/**
	 * Key is the prefix plus piKey zero-padded to piViewSize digits, searched in the func store.
	 */
	static String findFuncRecord(String psView,String psKeyPrefix,int piKey,int piViewSize){
		return findRecord("func",psView,(psKeyPrefix + com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(piKey),"0",piViewSize)),1,true);
	}

	/**
	 * Shows the host error text for a response code with the given status bits.
	 */
	public static void showMsgHost(String psErrorCode,int piStatus){
		showMsg(getHostErrorMsg(psErrorCode),piStatus);
	}

	/**
	 * Looks up view "H" with the numeric code, e.g. "05" gives key "05". Unlike getMsg there is no
	 * default text, so an unknown code gives "".
	 */
	public static String getHostErrorMsg(String psErrorCode){
		String sMsg = com.renmevik.wmlsjava.String.elementAt(findFuncRecord("H","",Lang.parseInt(psErrorCode),2),2,";");
		return sMsg;
	}
	
	
	/**
	 * Busy-waits until a tick deadline. The delay is piDelay times 50 ticks, or PTMR times 50 when
	 * piDelay is 0 or less, counted from piBeginTicks when positive, else from now.
	 */
	static void wait(int piBeginTicks,int piDelay){
		int lastTimer = (piBeginTicks > 0 ? piBeginTicks : com.renmevik.wmlsjava.System.currentTicks()) + (piDelay <= 0 ? Lang.parseInt(WMLBrowser.getVar("PTMR")) : piDelay )*50;
		// The loop does nothing but poll the clock until the deadline is reached.
		while(lastTimer > com.renmevik.wmlsjava.System.currentTicks()){}	
	}

	/**
	 * Entry point: sets the flow marker and redial target, dials, loads merchant data, sets the
	 * f61 content and sends the message.
	 */
	public static void start(){
		WMLBrowser.setVar("vFluxEmerg", "1");
    	WMLBrowser.setVar("vDlUri","$(P)posemerg.wsc#processISO()");
    	// dial(1, 0) runs prepTel before dialing and shows no progress messages. It also sets
    	// WATerminalID, and WATerminalNII when the profile is rebuilt, which the fields below use.
    	dial(1, 0);
        // The first record of rsComercio, ordered on field 0, is loaded into variables; a missing
        // store or record leaves them unchanged.
        int iRs = RecordStore.openStore("rsComercio",false);
        if(isvalid(iRs)){
    		RecordStore.setOrderKey(iRs,0,";");
    		int iRecId = RecordStore.findFirstRecord(iRs);
    		if(isvalid(iRecId)){
    			RecordStore.setVarsFromRecord(iRs,iRecId);
    		}
    		RecordStore.closeStore(iRs);
    	}
    	WMLBrowser.setVar("vEmpFuncCampos", "000001160100");
    	processISO();		
	}
	
	/**
	 * Builds and sends the message without stop-on-error, NSU or MAC checks, retrying by
	 * re-entering itself until the response code is acceptable.
	 */
	public static void processISO(){	
  		formatISOFieldsSinCard();	
  		String sendFields = WMLBrowser.getVar("vSendFields");
  		String mandatoryFields = WMLBrowser.getVar("vMandatoryFields");
  		// pbStopOnError is false, so sendISO returns even on failure and the r39 test below
  		// decides what happens next.
  		sendISO(sendFields,mandatoryFields,false,false,false);
  		String sR39 = WMLBrowser.getVar("r39");
  		// Counting from vIntentos 0: failures raise it to 1, then 2, each re-entering processISO.
  		// A third failure computes 3, which is not below 3, so it goes idle after three sends.
  		if((sR39.compareTo("00") != 0 && sR39.compareTo("09") != 0 && sR39.compareTo("11") != 0)){
			int numIntentos = Lang.parseInt(WMLBrowser.getVar("vIntentos")) + 1;
			if(numIntentos < Lang.parseInt("3")){
				WMLBrowser.setVar("vIntentos", com.renmevik.wmlsjava.String.toString(numIntentos));
				WMLBrowser.go("$(P)posemerg.wsc#processISO()");
    			Lang.abort("");
			}
		}
		// Success and an exhausted retry count both end at the idle page.
		WMLBrowser.go("$(PUIDLE)");
		Lang.abort("");
	}
	
	/**
	 * Fills a request without card data. The trace number is advanced on every call, retries
	 * included, and f62 is rebuilt from subfields 23 and 26.
	 */
	public static void formatISOFieldsSinCard (){
  		WMLBrowser.setVar("f0","0800");
	  	WMLBrowser.setVar("f3","410000");
  		String vSystemTraceNumber = getNext("WASystemTraceNumber",6);
 	 	WMLBrowser.setVar("f11",vSystemTraceNumber);
  		// f24 uses the NII derived by setParamHost and f41 the terminal ID from dial, so dial must
  		// run first.
  		WMLBrowser.setVar("f24",WMLBrowser.getVar("WATerminalNII"));
  		WMLBrowser.setVar("f41",WMLBrowser.getVar("WATerminalID"));
		WMLBrowser.setVar("f42",WMLBrowser.getVar("WAComercio"));
		WMLBrowser.setVar("f60",WMLBrowser.getVar("WAVerSoftware"));
		String field61C = WMLBrowser.getVar("vEmpFuncCampos");  
		WMLBrowser.setVar("f61",field61C);
		// clearField true on subfield 23 resets f62, so repeated calls don't accumulate subfields.
		formatSubField("62","23",WMLBrowser.getVar("WASERLNO"),true);
       	formatSubField("62","26",WMLBrowser.getVar("PPVERSION"),false);
      	// The send list drives both message building and the request MAC, and the received-field
      	// list is what receiveMessage requires.
      	String sendFields = "f0;f3;f11;f24;f41;f42;f60;f61;f62";
       	String mandatoryFields = "f0;f3;f11;f12;f13;f24;f39;f41;f42;f61";
       	WMLBrowser.setVar("vSendFields",sendFields);
       	WMLBrowser.setVar("vMandatoryFields",mandatoryFields);
  	}
}
