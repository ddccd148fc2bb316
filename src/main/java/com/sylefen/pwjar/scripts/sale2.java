/*
 * Runs the connection and host-exchange stage of a sale on a payment terminal, keeping all shared
 * state in browser variables read and written through WMLBrowser instead of Java fields. dial and
 * prepTel choose a LAN, PPP-over-APN or SDLC dial profile through setVarsConexao, the cria*
 * builders and setParamHost, count attempts and switch from the primary to the secondary host.
 * sendISO and sendISODCC then build, send and receive an ISO message over a socket or a one-shot
 * transaction, and check the reply with checaNSU and checaMAC; the MAC comes from geraMAC,
 * getMACVar and a chained block-encryption routine. The public entry points processISO,
 * processISOFormatFields, goSaveReversal, continuaProcessISO and sendEleg pass control between
 * scripts with WMLBrowser.go, so reversal sending and saving run in other scripts between them.
 * Helpers read messages from the "func" record store, append metrics to "rsMetricas", advance
 * counters and derive per-brand flags from a card BIN.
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
 * Declares no fields; every method communicates through browser variables, so the order in which
 * the methods run decides which values they see.
 */
public class sale2 extends Wmls2Java
{

/**
 * Empties the three attempt counters that prepTel reads (vTenTela, vTenTel, vTenDisc) and records
 * the URI that re-enters the sale after a redial; sendISO and sendISODCC clear vDlUri again once a
 * socket or transaction is under way.
 */
static void setupDial(String psUriRedial)
{
   WMLBrowser.setVarList("vTenTela;vTenTel;vTenDisc;", ";;;");
   WMLBrowser.setVar("vDlUri", psUriRedial);
}

/**
 * piPrepTel 2 hangs up and then rebuilds the link settings, 1 only rebuilds them, and 0 dials with
 * the current settings; piShowMsg 1 allows progress messages. If the dial fails, the method goes
 * to $PUER and aborts, so callers that return from it have a live connection.
 */
static void dial(int piPrepTel, int piShowMsg)
{
   WMLBrowser.setEnv("VWWAST", "0");
   if (piPrepTel == 2)
      WMLBrowser.hangUp();
   if (piPrepTel >= 1)
      prepTel();
   String sMCon = WMLBrowser.getVar("vMCon");
   // Link modes "70", "02" and "01" count as registration and get a different progress text;
   // prepTel uses the same three codes to decide whether vTenTela is advanced.
   boolean bReg = sMCon.compareTo("70") == 0 || sMCon.compareTo("02") == 0 || sMCon.compareTo("01") == 0;
   // Reuses a configured terminal ID when one exists and otherwise falls back to the last eight
   // digits of the serial number from getSerie.
   String esn = !com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WATerminalID")) ? WMLBrowser.getVar("WATerminalID") : getSerie();
   WMLBrowser.setEnv("WATerminalID", esn);
   // Both timestamps stay empty when the link is already up, and that is what skips the M02 and
   // M03/M04 timing metrics further down.
   String sConnected = "";
   String sVWBINI = "";
   if (!WMLBrowser.isConnected())
   {
      // The "connecting" text is suppressed during a QR flow (vStQr set) and when WAINIAUTOBS is
      // "1".
      if (piShowMsg == 1 && WMLBrowser.getVar("vStQr").compareTo("") == 0 && WMLBrowser.getVar("WAINIAUTOBS").compareTo("1") != 0)
         showMsg(bReg ? "REGISTRANDO..." : "CONECTANDO...", 0);
      // vDIALBG is read before it is cleared for PWRLS "3", so the test that follows still sees
      // the value from before this call.
      String sDialBg = WMLBrowser.getVar("vDIALBG");
      if (WMLBrowser.getVar("PWRLS").compareTo("3") == 0)
         WMLBrowser.setVar("vDIALBG", "");
      // PWRLS "3" is set by criaNoGprs. Unless background dialing was flagged, the SIM identity is
      // checked before dialing so that the APN operator variables can be filled in.
      if (WMLBrowser.getVar("PWRLS").compareTo("3") == 0 && sDialBg.compareTo("1") != 0)
      {
         String sSimId = WMLBrowser.getVar("VNSIMCARDID");
         WMLBrowser.setVar("vDIALBG", "");
         if (sSimId.compareTo("") != 0 && sSimId.compareTo("invalid") != 0)
         {
            // With no APN variable yet, simId loads the whole operator variable set. Otherwise
            // only a blank WAGPOP is filled, from the two characters at offset 4 of the SIM ID
            // (for example "ABCDEF12" gives "EF"), which act as the PGPID key.
            if (WMLBrowser.getVar("VNGAPN").compareTo("") == 0)
               simId(sSimId, true);
            else if (com.renmevik.wmlsjava.String.isEmpty(com.renmevik.wmlsjava.String.trim(WMLBrowser.getVar("WAGPOP"))))
            {
               String sID;
               if (com.renmevik.wmlsjava.String.length(sSimId) >= 6)
                  sID = WMLBrowser.getVarFromVar("PGPID", com.renmevik.wmlsjava.String.subString(sSimId, 4, 2));
               else
                  sID = "x";
               WMLBrowser.setEnv("WAGPOP", WMLBrowser.getVarFromVar("PGPNAME", sID));
            }
         }
         else
         {
            String sMsg;
            // WATWSC holds a time in seconds. Once that time is reached, database message 148 is
            // shown; before it, a waiting text is shown. Status 14 sets bits 2, 4 and 8, so
            // showMsg beeps, waits, goes to the idle page and aborts.
            if (Lang.parseInt(WMLBrowser.getVar("WATWSC")) <= com.renmevik.wmlsjava.System.datetime2Seconds(com.renmevik.wmlsjava.System.datetime()))
               sMsg = getMsg(148, "");
            else
               sMsg = "AGUARDE\nIDENTIFICANDO\nDEL CHIP";
            if (piShowMsg == 1)
               showMsg(sMsg, 14);
         }
      }
      sVWBINI = com.renmevik.wmlsjava.System.datetime();
      // Mode "60" is set only by setVarsConexao's user and password fallback, and it dials with
      // "p"; every other mode dials with "i".
      WMLBrowser.dial(sMCon.compareTo("60") == 0 ? "p" : "i");
      sConnected = com.renmevik.wmlsjava.System.datetime();
      // A second connection check after dial catches a dial attempt that returned without a link.
      if (!WMLBrowser.isConnected())
      {
         WMLBrowser.go("$PUER");
         Lang.abort("");
      }
   }
   // The "PROCESANDO" text is shown only on non-Android terminals and only outside QR flows.
   if (WMLBrowser.getVar("ISANDROID").compareTo("1") != 0)
      if (piShowMsg == 1 && WMLBrowser.getVar("vStQr").compareTo("") == 0)
         showMsg("PROCESANDO", 0);
   // Timing metrics are kept only for the SDLC (PWRLS "0") and PPP (PWRLS "3") profiles.
   // Differences in seconds are multiplied by 1000, so a 3-second gap is stored as 3000.
   if (WMLBrowser.getVar("PWRLS").compareTo("0") == 0 || WMLBrowser.getVar("PWRLS").compareTo("3") == 0)
   {
      if (!com.renmevik.wmlsjava.String.isEmpty(sVWBINI))
      {
         WMLBrowser.setEnv("M02", (com.renmevik.wmlsjava.System.datetime2Seconds(WMLBrowser.getVar("VWBMOD")) - com.renmevik.wmlsjava.System.datetime2Seconds(sVWBINI)) * 1000);
         addMetrica("M02", "M02");
      }
      if (!com.renmevik.wmlsjava.String.isEmpty(sConnected))
      {
         if (WMLBrowser.getVar("VNPROT").compareTo("SDLC") == 0)
         {
            // For SDLC the connect duration is measured from VWBUP and stored as M04; for other
            // protocols it is measured from VWBPPP and stored as M03.
            WMLBrowser.setEnv("M04", (com.renmevik.wmlsjava.System.datetime2Seconds(sConnected) - com.renmevik.wmlsjava.System.datetime2Seconds(WMLBrowser.getVar("VWBUP"))) * 1000);
            addMetrica("M04", "M04");
         }
         else
         {
            WMLBrowser.setEnv("M03", (com.renmevik.wmlsjava.System.datetime2Seconds(sConnected) - com.renmevik.wmlsjava.System.datetime2Seconds(WMLBrowser.getVar("VWBPPP"))) * 1000);
            addMetrica("M03", "M03");
         }
      }
   }
   // addMetrica clears each source statistic after appending it, so these counters start again
   // from empty after each dial.
   addMetrica("M11", "VWNOAN");
   addMetrica("M12", "VWNOCA");
   addMetrica("M16", "VWNRS");
}

/**
 * Works as the retry state machine between dial attempts. vNumIntentos counts attempts per host,
 * vTenDisc counts attempts on the current link settings, and vTenTel counts how many times the
 * settings have been rebuilt. With counters starting at 0 and vMaxTries 2: calls 1 and 3 rebuild
 * the settings, calls 2 and 4 reuse them, and call 5 reaches vTenTel 2 and fails with error 2109.
 */
static void prepTel()
{
   boolean bUsaNoAdm = false;
   int iTenTel = Lang.parseInt(WMLBrowser.getVar("vTenTel"));
   int iTenDisc = Lang.parseInt(WMLBrowser.getVar("vTenDisc"));
   // The first call in a sale starts the host-attempt count at 0 on host 1.
   if (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("vNumIntentos")))
   {
      WMLBrowser.setVar("vNumIntentos", "0");
      WMLBrowser.setVar("vTipoHost", "1");
   }
   int iNumIntentos = Lang.parseInt(WMLBrowser.getVar("vNumIntentos")) + 1;
   WMLBrowser.setVar("vNumIntentos", com.renmevik.wmlsjava.String.toString(iNumIntentos));
   // Once the count passes vMaxTries on host 1, vTipoHost switches to "2" and the count restarts
   // at 1. setParamHost and criaNoSdlc then choose the secondary host, port, TPDU and phone
   // number.
   if (iNumIntentos > 1 && iNumIntentos > Lang.parseInt(WMLBrowser.getVar("vMaxTries")) && WMLBrowser.getVar("vTipoHost").compareTo("1") == 0)
   {
      WMLBrowser.setVar("vNumIntentos", "1");
      WMLBrowser.setVar("vTipoHost", "2");
   }
   // vMaxTries is read here before setVarsConexao refreshes it through setParamHost, so on the
   // first rebuild it holds whatever the last configuration left.
   if (iTenDisc > 0 && iTenDisc >= Lang.parseInt(WMLBrowser.getVar("vMaxTries")))
   {
      iTenTel++;
      iTenDisc = 0;
      WMLBrowser.setVar("vTenTel", iTenTel);
      WMLBrowser.setVar("vTenDisc", iTenDisc);
      if (bUsaNoAdm)
         iTenTel = 2;
   }
   String sMCon;
   // vTenDisc 0 means a fresh round on new settings, and only then are the link variables rebuilt
   // and URL-unescaped.
   if (iTenDisc == 0)
   {
      if (iTenTel >= 2)
      {
         WMLBrowser.setEnv("VWERRNO", 2109);
         WMLBrowser.go("$PUER");
         Lang.abort("");
      }
      setVarsConexao();
      sMCon = WMLBrowser.getVar("vMCon");
      // The channel name is "nac" for every protocol except SDLC. sendISO and sendISODCC use a
      // socket only when the uppercased name begins with "NAC".
      WMLBrowser.setVar("vISOCh", WMLBrowser.getVar("VNPROT").compareTo("SDLC") != 0 ? "nac" : "SDLC");
      unescapeVars("VNUSER,VNPASS,VNPREF,VNMI1,VNAWDT,VNTEL1,VNGAPN");
   }
   else 
   {
      sMCon = WMLBrowser.getVar("vMCon");
   }
   // The increment happens after the test above, so the next call reuses the settings until
   // vTenDisc reaches vMaxTries.
   WMLBrowser.setVar("vTenDisc", iTenDisc + 1);
   if (sMCon.compareTo("70") != 0 && sMCon.compareTo("02") != 0 && sMCon.compareTo("01") != 0)
      WMLBrowser.setVar("vTenTela", Lang.parseInt(WMLBrowser.getVar("vTenTela")) + 1);
}

/**
 * Picks the connection mode from WAModoConexao, or from PCONNMODESDEF when that is empty. Each
 * cria* builder stores a query string of link variables in an environment variable and returns its
 * name, and setVarsFromEnv then applies that string. Unknown modes without WAUSER and WAPASS
 * change no link variables here.
 */
static void setVarsConexao()
{
   String sModoConexao = WMLBrowser.getVar(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAModoConexao")) ? "PCONNMODESDEF" : "WAModoConexao");
   if (sModoConexao.compareTo("02") == 0)
      WMLBrowser.setVarsFromEnv(criaNoEthernet());
   else if (sModoConexao.compareTo("10") == 0)
      WMLBrowser.setVarsFromEnv(criaNoSdlc());
   else if (sModoConexao.compareTo("70") == 0)
      WMLBrowser.setVarsFromEnv(criaNoGprs());
   else if (WMLBrowser.getVar("WAUSER").compareTo("") != 0 && WMLBrowser.getVar("WAPASS").compareTo("") != 0)
   {
      WMLBrowser.setVarsFromEnv(criaNoSdlc());
      WMLBrowser.setVar("VNUSER", "$(WAUSER)");
      WMLBrowser.setVar("VNPASS", "$(WAPASS)");
      WMLBrowser.setVar("vMCon", "60");
   }
   WMLBrowser.setVarList("VNDEVT,VNCOND,VNPROT,", "$VNDEVT;$VNCOND;$VNPROT;");
}

/**
 * Builds the LAN profile from the stored IP, netmask, gateway and DNS values. It sets PWRLS "1",
 * which dial treats as neither SDLC nor PPP for the timing metrics, and it loads host parameters
 * for mode "02".
 */
static String criaNoEthernet()
{
   String sVarsPosweb = "VNPROT=LAN&VNCOND=RMDM&VNDEVT=0&VNIP=" + WMLBrowser.getVar("VNIP") + "&VNNMSK=" + WMLBrowser.getVar("VNNMSK") + "&VNGWY=" + WMLBrowser.getVar("VNGWY") + "&VNDNS1=" + WMLBrowser.getVar("VNDNS1") + "&VNDNS2=" + WMLBrowser.getVar("VNDNS2");
   WMLBrowser.setEnv("PWRLS", "1");
   WMLBrowser.setEnv("VWSBAR", "$PWSBARE");
   setParamHost("02");
   String sNoEthernet = sVarsPosweb + "&vISOCh=nac&vMCon=02";
   WMLBrowser.setEnv("WANoAdmEthernet", sNoEthernet);
   return "WANoAdmEthernet";
}

/**
 * Builds the PPP profile with the APN, user and password from WA* variables and a fixed dial
 * string. It sets PWRLS "3", which turns on SIM checking and timing metrics in dial, and it loads
 * host parameters for mode "70".
 */
static String criaNoGprs()
{
   String sVarsPosweb = "VNPROT=PPP&VNCOND=RMDM&VNPREF=&VNDNS1=&VNDNS2=&VNDEVT=3&VNGAPN=" + WMLBrowser.getVar("WAApn") + "&VNGPIN=4&VNTEL1=*99***1#&VNMI1=&VNCHAP=&VNUSER=" + WMLBrowser.getVar("WAUsuario") + "&VNPASS=" + WMLBrowser.getVar("WAClaveAcceso");
   WMLBrowser.setEnv("PWRLS", "3");
   WMLBrowser.setEnv("VWSBAR", "$PWSBARG");
   setParamHost("70");
   String sNoGprs = sVarsPosweb + "&vISOCh=nac&vMCon=70";
   WMLBrowser.setEnv("WANoAdmGprs", sNoGprs);
   return "WANoAdmGprs";
}

/**
 * Builds the SDLC dial profile. The prefix is the dial type (default "T") followed by the phone
 * prefix, and the number is the primary or secondary phone chosen by vTipoHost, each taken from
 * WA* settings with P* defaults. It sets PWRLS "0" and loads host parameters for mode "10".
 */
static String criaNoSdlc()
{
   String sPref = com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WATipoMarcacion")) ? "T" : WMLBrowser.getVar("WATipoMarcacion");
   sPref += WMLBrowser.getVar(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAPrefijoTel")) ? "PFREFTEL" : "WAPrefijoTel");
   String sTel;
   if (WMLBrowser.getVar("vTipoHost").compareTo("1") == 0)
      sTel = WMLBrowser.getVar(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WATelPrimario")) ? "PTELPRINC" : "WATelPrimario");
   else 
      sTel = WMLBrowser.getVar(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WATelSecundario")) ? "PTELSECUN" : "WATelSecundario");
   String sVarsPosweb = "VNPROT=SDLC&VNCOND=LMDM&VNDEVT=0&VNCONR=1200&VNAWDT=&VNWDT=-1&VNPREDIAL1=&VNTEL1=" + sTel + "&VNPREF=" + sPref;
   WMLBrowser.setEnv("PWRLS", "0");
   WMLBrowser.setEnv("VWSBAR", "$PWSBARD");
   setParamHost("10");
   String sNoSdlc = sVarsPosweb + "&vISOCh=sdlc&vMCon=10";
   WMLBrowser.setEnv("WANoAdmDialSDLC", sNoSdlc);
   return "WANoAdmDialSDLC";
}

/**
 * psVarList is comma-separated. Empty variables are skipped, so they stay empty instead of passing
 * through URL.unescapeString.
 */
static void unescapeVars(String psVarList)
{
   int iNumElements = com.renmevik.wmlsjava.String.elements(psVarList, ",");
   for (int i = 0; i < iNumElements; i++)
   {
      String sVarName = com.renmevik.wmlsjava.String.elementAt(psVarList, i, ",");
      if (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar(sVarName)))
         continue;
      WMLBrowser.setVar(sVarName, URL.unescapeString(WMLBrowser.getVar(sVarName)));
   }
}

static void setParamHost(String tpConnection)
{
   String sMaxTries = "";
   int iCmpHost = WMLBrowser.getVar("vTipoHost").compareTo("1");
   
   String sDefaultTries = "2";
   String sIsoHost;
   String sIsoPort;
   String sTpdu;
   String sNII;
   String sTimeCon;
   String sTimeRes;
   
   if (iCmpHost == 0)
   {
      sIsoHost = WMLBrowser.getVar(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WT01HostPrincipal")) ? "PHOSTPRINC" : "WT01HostPrincipal");
      sIsoPort = WMLBrowser.getVar(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WT01PuertoPrincipal")) ? "PPORTPRINC" : "WT01PuertoPrincipal");
      sTpdu = WMLBrowser.getVar(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WT01TPDUPrincipal")) ? "PTPDUPRINC" : "WT01TPDUPrincipal");
      // The NII is the three characters at offset 3 of the TPDU; for example, TPDU "6000310000"
      // gives "031".
      sNII = com.renmevik.wmlsjava.String.subString(sTpdu, 3, 3);
      sTimeCon = com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAIpHostTmoCon")) ? WMLBrowser.getVar("PTMOCONEX") : WMLBrowser.getVar("WAIpHostTmoCon");
      sTimeRes = com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WT01TemporizadorRpta")) ? WMLBrowser.getVar("PTMORESHST") : WMLBrowser.getVar("WT01TemporizadorRpta");
      // GPRS mode takes its host-specific retry setting with default "2", and LAN mode always uses
      // "2". Other modes leave sMaxTries empty unless the SDLC block below sets it.
      if (tpConnection.compareTo("70") == 0)
         sMaxTries = com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAGprsReintentos")) ? sDefaultTries : WMLBrowser.getVar("WAGprsReintentos");
      else if (tpConnection.compareTo("02") == 0)
         sMaxTries = "2";
   }
   else
   {
      sIsoHost = WMLBrowser.getVar(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WT01HostSecundario")) ? "PHOSTSECUN" : "WT01HostSecundario");
      sIsoPort = WMLBrowser.getVar(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WT01PuertoSecundario")) ? "PPORTSECUN" : "WT01PuertoSecundario");
      sTpdu = WMLBrowser.getVar(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WT01TPDUSecundario")) ? "PTPDUSECUN" : "WT01TPDUSecundario");
      sNII = com.renmevik.wmlsjava.String.subString(sTpdu, 3, 3);
      sTimeCon = com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAIpHostAltTmoCon")) ? WMLBrowser.getVar("PTMOCONEX") : WMLBrowser.getVar("WAIpHostAltTmoCon");
      sTimeRes = com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WATemporizadorRptaAlt")) ? WMLBrowser.getVar("PTMORESHST") : WMLBrowser.getVar("WATemporizadorRptaAlt");
      if (tpConnection.compareTo("70") == 0)
         sMaxTries = com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAGprsReintentosAlt")) ? sDefaultTries : WMLBrowser.getVar("WAGprsReintentosAlt");
      else if (tpConnection.compareTo("02") == 0)
         sMaxTries = "2";
   }
   // SDLC mode overrides the retry limit and both timeouts with its own dial settings, whichever
   // host was chosen.
   if (tpConnection.compareTo("10") == 0)
   {
      sMaxTries = !com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAReintentosDial")) ? WMLBrowser.getVar("WAReintentosDial") : sDefaultTries;
      sTimeCon = com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WATmoConexionDial")) ? WMLBrowser.getVar("PTMOCONEX") : WMLBrowser.getVar("WATmoConexionDial");
      sTimeRes = com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WATmoEspDial")) ? WMLBrowser.getVar("PTMORESHST") : WMLBrowser.getVar("WATmoEspDial");
   }
   WMLBrowser.setEnv("WATerminalNII", sNII);
   WMLBrowser.setEnv("vISOTpdu", sTpdu);
   WMLBrowser.setEnv("vIsoHost", sIsoHost);
   WMLBrowser.setEnv("vIsoPort", sIsoPort);
   WMLBrowser.setEnv("vMaxTries", sMaxTries);
   WMLBrowser.setEnv("vIsoHostQR", WMLBrowser.getVar("PHOSTQR"));
   WMLBrowser.setEnv("vIsoHost2QR", WMLBrowser.getVar("PHOSTQR2"));
   WMLBrowser.setEnv("vIsoPortQR", WMLBrowser.getVar("PPORTQR"));
   // A four-character timeout keeps only its middle two characters ("0030" becomes "30"); any
   // other length is passed on unchanged.
   WMLBrowser.setEnv("VNCONNTO", com.renmevik.wmlsjava.String.length(sTimeCon) == 4 ? com.renmevik.wmlsjava.String.subString(sTimeCon, 2, 2) : sTimeCon);
   WMLBrowser.setEnv("VWTRTO", com.renmevik.wmlsjava.String.length(sTimeRes) == 4 ? com.renmevik.wmlsjava.String.subString(sTimeRes, 2, 2) : sTimeRes);
}

/**
 * Loads the operator-specific variables named in PGPVARS from the PGPVALS entry keyed by sId. sId
 * is "x" when no APN is configured and "" otherwise, because the serial-derived key is used only
 * to set WAGPOP and is then reset. The serial is always stored in WAWSER.
 */
static void simId(String psSerial, boolean pbAbort)
{
   String sMsg = "";
   String sId = "";
   if (WMLBrowser.getVar("WAApn").compareTo("") == 0)
   {
      sMsg = getMsg(184, "");
      sId = "x";
   }
   else if (com.renmevik.wmlsjava.String.length(psSerial) >= 6)
   {
      sId = WMLBrowser.getVarFromVar("PGPID", com.renmevik.wmlsjava.String.subString(psSerial, 4, 2));
      WMLBrowser.setEnv("WAGPOP", WMLBrowser.getVarFromVar("PGPNAME", sId));
      sId = "";
   }
   WMLBrowser.setVarList(WMLBrowser.getVar("PGPVARS"), WMLBrowser.getVarFromVar("PGPVALS", sId));
   WMLBrowser.setEnv("WAWSER", psSerial);
   // The no-APN message uses status 14 (beep, wait, go idle and abort) when pbAbort is true and 10
   // (beep and wait only) otherwise.
   if (sMsg.compareTo("") != 0)
      showMsg(sMsg, pbAbort ? 14 : 10);
}

/**
 * Compares the sent and received trace numbers as integers, so "000123" matches "123". An empty
 * f11 skips the check, and an earlier negative result is kept as it is.
 */
static int checaNSU(int piResult, String psF11, String psR11)
{
   if (psF11.compareTo("") != 0 && Lang.parseInt(psF11) != Lang.parseInt(psR11))
   {
      if (piResult >= 0)
         piResult = -927;
   }
   return piResult;
}

/**
 * Only results that are not negative are checked. The MAC recomputed over the response fields must
 * equal r64; otherwise iResultMAC is set to "1", which sendISO reads, and -927 is returned.
 */
static int checaMAC(int piResult, String psR64)
{
   if (piResult >= 0 && geraMAC(true, WMLBrowser.getVar("vSendFields"), WMLBrowser.getVar("vMandatoryFields")).compareTo(psR64) != 0)
   {
      WMLBrowser.setVar("iResultMAC", "1");
      return -927;
   }
   return piResult;
}

/**
 * Normalizes both field lists by stripping "f" and "r" and left-padding each number to two digits,
 * so "f3;f4;f11;" becomes "03;04;11;". getMACVar then searches these lists. Request MACs stop
 * after the send list, because they never use the mandatory list.
 */
static String geraMAC(boolean pbIsResposta, String psSendFields, String psMandatoryFields)
{
   String sSendFields = com.renmevik.wmlsjava.String.replace(com.renmevik.wmlsjava.String.replace(psSendFields, "f", ""), "r", "");
   String sMandatoryFields = com.renmevik.wmlsjava.String.replace(com.renmevik.wmlsjava.String.replace(psMandatoryFields, "f", ""), "r", "");
   String sElements = sSendFields;
   for (int i = 0; i < 2; i++)
   {
      String sResult = "";
      // The loop runs one element past the count; empty elements are skipped, so they add nothing.
      for (int j = 0; j <= com.renmevik.wmlsjava.String.elements(sElements, ";"); j++)
      {
         String sCurrElem = com.renmevik.wmlsjava.String.elementAt(sElements, j, ";");
         if (sCurrElem.compareTo("") != 0)
            sResult += com.renmevik.wmlsjava.String.padLeft(sCurrElem, "0", 2) + ";";
      }
      if (i == 0)
      {
         sSendFields = sResult;
         if (!pbIsResposta)
            break;
         sElements = sMandatoryFields;
      }
      else 
         sMandatoryFields = sResult;
   }
   String sData;
   // The data is concatenated in a fixed order: processing code (r3 for a response, f3 for a
   // request), f4, f11, then r12, r13 and r39 for responses only, then f41 and f42. Amount, trace,
   // terminal and merchant fields are always taken from the request variables.
   if (pbIsResposta)
      sData = getMACVar("r3", sSendFields, " ", "D", 6, true, true, true, false);
   else 
      sData = getMACVar("f3", sSendFields, " ", "D", 6, true, true, true, false);
   sData += getMACVar("f4", sSendFields, "0", "E", 12, true, true, true, false);
   sData += getMACVar("f11", sSendFields, "", "D", 0, false, false, false, true);
   if (pbIsResposta)
   {
      sData += getMACVar("r12", sMandatoryFields, "", "D", 0, false, false, false, true);
      sData += getMACVar("r13", sMandatoryFields, "", "D", 0, false, false, false, true);
      sData += getMACVar("r39", sMandatoryFields, " ", "D", 3, true, true, true, false);
   }
   sData += getMACVar("f41", sSendFields, "", "D", 0, false, false, false, true);
   sData += getMACVar("f42", sSendFields, " ", "D", 30, true, false, true, false);
   // The MAC key is WALlaveTrabajoMAC in slot "0"; the result is empty if any block encryption
   // fails.
   String sMac = calculateMACISO9797Alg3IP("0", WMLBrowser.getVar("WALlaveTrabajoMAC"), sData);
   return sMac;
}

/**
 * Returns "" when the field number is absent from a non-empty list or when the variable is empty.
 * Otherwise it pads or truncates to piSize and converts to hex before or after padding, depending
 * on the flags. For example, f42 padded to 15 characters by sendISO gets 30/2-15 = 0 extra pad
 * characters and becomes 30 hex characters.
 */
static String getMACVar(String psVar, String psFields, String psPad, String psPadType, int piSize, boolean pbConvertPad, boolean pbMax, boolean pb2HexAft, boolean pb2HexBfr)
{
   // The field number is the name minus its first letter, padded to two digits ("f3" gives "03",
   // "r39" gives "39"), which matches geraMAC's normalized lists.
   String sValue = psFields.compareTo("") != 0 && com.renmevik.wmlsjava.String.find(psFields, com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.subString(psVar, 1, com.renmevik.wmlsjava.String.length(psVar) - 1), "0", 2)) < 0 ? "" : WMLBrowser.getVar(psVar);
   if (sValue.compareTo("") == 0)
      return "";
   // Hex-before applies only to the flag pattern used for f11, r12, r13 and f41, which are
   // converted raw with no padding because their size is 0.
   if (!pb2HexAft && pb2HexBfr && !pbConvertPad)
      sValue = ISO.charToHex(sValue);
   if (pbMax && com.renmevik.wmlsjava.String.length(sValue) > piSize)
      sValue = com.renmevik.wmlsjava.String.subString(sValue, 0, piSize);
   else if (piSize > 0 && sValue.compareTo("") != 0)
   {
      if (pbConvertPad)
      {
         String sPad = com.renmevik.wmlsjava.String.toUpper(psPadType).compareTo("D") == 0 ? com.renmevik.wmlsjava.String.padRight("", psPad, piSize / 2 - com.renmevik.wmlsjava.String.length(sValue)) : com.renmevik.wmlsjava.String.padLeft("", psPad, (piSize - com.renmevik.wmlsjava.String.length(sValue)) / 2);
         sValue += sPad;
      }
      else 
         sValue = com.renmevik.wmlsjava.String.toUpper(psPadType).compareTo("D") == 0 ? com.renmevik.wmlsjava.String.padRight(sValue, psPad, piSize) : com.renmevik.wmlsjava.String.padLeft(sValue, psPad, piSize);
   }
   if (pb2HexAft && !pb2HexBfr && pbConvertPad)
      sValue = ISO.charToHex(sValue);
   return sValue;
}

/**
 * Splits the 32-hex-character working key into two 16-hex-character halves and right-pads the data
 * with '0' to a multiple of 16 hex characters (40 becomes 48). Each block is XORed with the
 * previous output and encrypted. Every block except the last uses kl+kl; with both halves equal,
 * triple-DES EDE reduces to single DES under kl. The last block uses kl+kr.
 */
public static String calculateMACISO9797Alg3IP(String psSlot, String psWorkingKey, String psData)
{
   String kl = com.renmevik.wmlsjava.String.subString(psWorkingKey, 0, 16);
   String kr = com.renmevik.wmlsjava.String.subString(psWorkingKey, 16, 16);
   String y_i = "0000000000000000";
   int dLen = com.renmevik.wmlsjava.String.length(psData);
   String d;
   if (dLen % 16 == 0)
      d = psData;
   else 
   {
      dLen = dLen - dLen % 16 + 16;
      d = com.renmevik.wmlsjava.String.padRight(psData, "0", dLen);
   }
   int iRet = 0;
   // A non-zero return stops the loop, and the empty y_i it leaves is returned, so the caller's
   // comparison with r64 fails.
   for (int i = 0; i < dLen && iRet == 0; i += 16)
   {
      String yi = com.renmevik.wmlsjava.String.subString(d, i, 16);
      // PWWIN models encrypt in software through APP_encryptBuffer; other models use
      // PINPad.encryptBuffer. Both leave their output in the PSOUTPUT variable.
      if (WMLBrowser.getVar("MODELNO").compareTo("PWWIN") == 0)
         iRet = APP_encryptBuffer("PSOUTPUT", psSlot, kl + (i + 16 < dLen ? kl : kr), Crypto.xor(yi, y_i));
      else 
         iRet = PINPad.encryptBuffer("PSOUTPUT", psSlot, kl + (i + 16 < dLen ? kl : kr), Crypto.xor(yi, y_i));
      y_i = iRet == 0 ? WMLBrowser.getVar("PSOUTPUT") : "";
   }
   Console.printLn("MAC result: " + y_i);
   return y_i;
}

/**
 * Matches the PINPad.encryptBuffer contract: the slot is ignored, the result goes into
 * psOutputVar, and the return is 0 only when the output hex is as long as the input, otherwise -1
 * with an empty output.
 */
static int APP_encryptBuffer(String psOutputVar, String psFakeSlot, String psWorkingKey, String psData)
{
   Console.printLn("<APP_encryptBuffer>");
   String sMK_SK = getMK_SK(psWorkingKey);
   String sOutput = Crypto.encrypt3DES_EDEHexa(psData, sMK_SK);
   int iRet = com.renmevik.wmlsjava.String.length(psData) == com.renmevik.wmlsjava.String.length(sOutput) ? 0 : -1;
   WMLBrowser.setVar(psOutputVar, iRet == 0 ? sOutput : "");
   Console.printLn("</APP_encryptBuffer ret=" + com.renmevik.wmlsjava.String.toString(iRet) + ">");
   return iRet;
}

/**
 * Recovers the plain working key by decrypting it under the MASTERKEY variable; triple-DES EDE on
 * hex strings.
 */
static String getMK_SK(String psWorkingKey)
{
   String sOutput = Crypto.decrypt3DES_EDEHexa(psWorkingKey, WMLBrowser.getVar("MASTERKEY"));
   return sOutput;
}

/**
 * Performs one authorization exchange. It pads the ISO fields, loads the isoAuth.txt packager,
 * then connects (or reuses a socket), builds, sends and receives, and afterwards runs the NSU and
 * MAC checks. sISOStep records the last stage reached (A connect, B build, C send, D receive) for
 * error reporting. pbStopOnError turns a negative result into a jump to $PUER followed by an
 * abort.
 */
static int sendISO(String psSendList, String psMandatoryReceiveList, boolean pbStopOnError, boolean pbCheckNSU, boolean pbCheckMAC)
{
   // Transaction types "11" and "12" clear the QR state, so the header choice, reversal handling
   // and messages below treat them as non-QR.
   if (WMLBrowser.getVar("vTipoTrx").compareTo("11") == 0 || WMLBrowser.getVar("vTipoTrx").compareTo("12") == 0)
      WMLBrowser.setVar("vStQr", "");
   Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>>vRevQRCode / WAReversalID / vStQr=[" + WMLBrowser.getVar("vRevQRCode") + "/" + WMLBrowser.getVar("WAReversalID") + "/" + WMLBrowser.getVar("vStQr") + "]");
   Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] QR vISOCh=[" + WMLBrowser.getVar("vISOCh") + "]");
   String sISOStep;
   String sISOHost = WMLBrowser.getVar("vIsoHost");
   String sISOPort = WMLBrowser.getVar("vIsoPort");
   int iResult;
   if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("f60")))
   {
      if (com.renmevik.wmlsjava.String.length(WMLBrowser.getVar("f60")) > 3)
         WMLBrowser.setVar("f60", ISO.charToHex(WMLBrowser.getVar("WAVerSoftware")));
      else 
         WMLBrowser.setVar("f60", ISO.charToHex(WMLBrowser.getVar("f60")));
   }
   // These fields are right-padded with spaces to fixed widths (12, 8, 15 and 40), and geraMAC
   // later reads the padded f41 and f42.
   if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("f37")))
      WMLBrowser.setVar("f37", com.renmevik.wmlsjava.String.padRight(WMLBrowser.getVar("f37"), " ", 12));
   if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("f41")))
   {
      WMLBrowser.setVar("f41", com.renmevik.wmlsjava.String.padRight(WMLBrowser.getVar("f41"), " ", 8));
      Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] f41=[" + WMLBrowser.getVar("f41") + "]");
   }
   if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("f42")))
   {
      WMLBrowser.setVar("f42", com.renmevik.wmlsjava.String.padRight(WMLBrowser.getVar("f42"), " ", 15));
      Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] f41=[" + WMLBrowser.getVar("f42") + "]");
   }
   if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("f43")))
      WMLBrowser.setVar("f43", com.renmevik.wmlsjava.String.padRight(WMLBrowser.getVar("f43"), " ", 40));
   ISO.readPackager("isoAuth.txt");
   Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] SEND ISO=[PACKAGER ISOAUTH]");
   int iErrQtd;
   String sTipoHost;
   // A channel name starting with "NAC" uses an explicit socket; any other name, such as "SDLC",
   // goes through ISO.transactMessage.
   if (com.renmevik.wmlsjava.String.find(com.renmevik.wmlsjava.String.toUpper(WMLBrowser.getVar("vISOCh")), "NAC") == 0)
   {
      sISOStep = "A";
      int iSocket = 0;
      String sControl = "0";
      String sPartef3 = com.renmevik.wmlsjava.String.subString(WMLBrowser.getVar("f3"), 0, 3);
      Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>>f3/sPartef3=[" + WMLBrowser.getVar("f3") + sPartef3 + "]");
      Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>>vIsoHostControl/vIsoHost/vIsoPortControl/vIsoPort/vSocketcontrol =[" + WMLBrowser.getVar("vIsoHostControl") + "/" + sISOHost + "/" + WMLBrowser.getVar("vIsoPortControl") + "/" + sISOPort + "/" + WMLBrowser.getVar("vSocketcontrol") + "]");
      // An open socket is reused only when the saved host and port equal the current target and
      // the processing code starts with "900"; any other request reconnects.
      if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("vIsoHostControl")) && !com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("vIsoPortControl")) && WMLBrowser.getVar("vIsoHostControl").compareTo(sISOHost) == 0 && WMLBrowser.getVar("vIsoPortControl").compareTo(sISOPort) == 0 && sPartef3.compareTo("900") == 0 )
      {
         Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>>Reaproveitando o socket=[]");
         iSocket = Lang.parseInt(WMLBrowser.getVar("vSocketcontrol"));
         sControl = "1";
      }
      if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("vMsgSend")))
         showMsg(WMLBrowser.getVar("vMsgSend"), 0);
      if (sControl.compareTo("0") == 0)
      {
         Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>>Fazendo Iso.connect=[]");
         // Any socket still recorded from an earlier exchange is closed before a new one is
         // opened, so at most one socket is tracked in vSocketcontrol.
         if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("vSocketcontrol")))
            ISO.disconnect(Lang.parseInt(WMLBrowser.getVar("vSocketcontrol")));
         iSocket = ISO.connect(sISOHost, Lang.parseInt(sISOPort), WMLBrowser.getVar("WAUseSSL").compareTo("1") == 0);
         WMLBrowser.setVar("vIsoHostControl", sISOHost);
         WMLBrowser.setVar("vIsoPortControl", sISOPort);
         WMLBrowser.setVar("vSocketcontrol", iSocket);
         Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>>vIsoHostControl 2/vIsoHost 2/vIsoPortControl 2/vIsoPort 2/vSocketcontrol 2=[" + WMLBrowser.getVar("vIsoHostControl") + "/" + sISOHost + "/" + WMLBrowser.getVar("vIsoPortControl") + "/" + sISOPort + WMLBrowser.getVar("vSocketcontrol") + "]");
      }
      // A negative value from connect is the error code. The saved socket data is cleared, and a
      // reversal that was started but never sent is deleted.
      if (iSocket < 0)
      {
         iResult = iSocket;
         WMLBrowser.setVar("vIsoHostControl", "");
         WMLBrowser.setVar("vIsoPortControl", "");
         WMLBrowser.setVar("vSocketcontrol", "");
         if (WMLBrowser.getVar("vSTARTREVERSAL").compareTo("1") == 0)
            if (WMLBrowser.getVar("vSENDREVERSAL").compareTo("0") == 0)
               clearReversal();
         iErrQtd = 0;
         sTipoHost = "1";
      }
      else 
      {
         WMLBrowser.setVar("vDlUri", "");
         sISOStep = "B";
         // The channel header length in bytes is half the TPDU's hex length.
         ISO.setChannel(WMLBrowser.getVar("vISOCh"), Lang.parseInt(com.renmevik.wmlsjava.String.length(WMLBrowser.getVar("vISOTpdu"))) / 2, 0);
         // Because && binds tighter than ||, the QR TPDU is used either for a QR sale with no
         // pending reversal or for a positive reversal ID flagged with vRevQRCode "1".
         if (WMLBrowser.getVar("vStQr").compareTo("") != 0 && WMLBrowser.getVar("WAReversalID").compareTo("") == 0 || Lang.parseInt(WMLBrowser.getVar("WAReversalID")) > 0 && WMLBrowser.getVar("vRevQRCode").compareTo("1") == 0)
            ISO.setMessageHeader(WMLBrowser.getVar("WATPDUQR"));
         else 
            ISO.setMessageHeader(WMLBrowser.getVar("vISOTpdu"));
         iResult = ISO.buildMessage(psSendList);
         if (iResult >= 0)
         {
            Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] f62 antes de sendBuiltMessage=[" + WMLBrowser.getVar("f62") + "]");
            sISOStep = "C";
            iResult = ISO.sendBuiltMessage(iSocket);
            if (iResult >= 0)
            {
               sISOStep = "D";
               if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("vMsgRece")))
                  showMsg(WMLBrowser.getVar("vMsgRece"), 0);
               iResult = ISO.receiveMessage(iSocket, psMandatoryReceiveList, Lang.parseInt(WMLBrowser.getVar("VWTRTO")));
            }
         }
         // Sockets stay open only after "900" processing codes that succeed. Every other exchange
         // closes the socket and clears the saved socket data.
         if (sPartef3.compareTo("900") != 0 || iResult < 0)
         {
            ISO.disconnect(iSocket);
            WMLBrowser.setVar("vIsoHostControl", "");
            WMLBrowser.setVar("vIsoPortControl", "");
            WMLBrowser.setVar("vSocketcontrol", "");
            
            Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>>Fazendo ISO.disconnect na sendiso=[]");
         }
         iErrQtd = 0;
         sTipoHost = "1";
      }
   }
   else 
   {
      WMLBrowser.setVar("vDlUri", "");
      sISOStep = "D";
      if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("vMsgRece")))
         showMsg(WMLBrowser.getVar("vMsgRece"), 0);
      int iISOPort = Lang.parseInt(sISOPort);
      String sISOCh = WMLBrowser.getVar("vISOCh");
      String sISOTpdu = WMLBrowser.getVar("vISOTpdu");
      sTipoHost = "1";
      iErrQtd = 0;
      // The one-shot transaction opens and closes its own connection, so no socket bookkeeping is
      // done on this path.
      iResult = ISO.transactMessage(sISOHost, iISOPort, psSendList, sISOCh, sISOTpdu, "", psMandatoryReceiveList);
   }
   WMLBrowser.setVar("vIsoListaResposta", psMandatoryReceiveList);
   addMetrica("M08", "VWNITX");
   addMetrica("M09", "VWNIRX");
   // QTD counts exchanges attempted, whether they succeeded or not.
   WMLBrowser.setEnv("QTD", Lang.parseInt(WMLBrowser.getVar("QTD")) + 1);
   // Type "12" skips reversal clearing, the checks and error handling, and its raw result is
   // returned.
   if (WMLBrowser.getVar("vTipoTrx").compareTo("12") != 0)
   {
      // Any response code means the host answered, so the stored reversal is dropped, except for
      // vStQr "2".
      if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("r39")) && WMLBrowser.getVar("vStQr").compareTo("2") != 0)
         clearReversal();
      if (pbCheckNSU)
         iResult = checaNSU(iResult, WMLBrowser.getVar("f11"), WMLBrowser.getVar("r11"));
      if (pbCheckMAC)
         iResult = checaMAC(iResult, WMLBrowser.getVar("r64"));
      if (iResult >= 0)
      {
         WMLBrowser.setEnv("WERRQTD", iErrQtd);
      }
      else  
      {
         // sTipoHost is "1" on every path above, so these comparisons test against "1".
         if (WMLBrowser.getVar("iResultMAC").compareTo(sTipoHost) == 0 && WMLBrowser.getVar("vSTARTREVERSAL").compareTo(sTipoHost) != 0 && WMLBrowser.getVar("r39").compareTo("00") != 0 && WMLBrowser.getVar("r39").compareTo("09") != 0 && WMLBrowser.getVar("r39").compareTo("11") != 0)
            WMLBrowser.setVar("iResultMAC", "");
         Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] vSTARTREVERSAL=[" + WMLBrowser.getVar("vSTARTREVERSAL") + "]");
         // When no reversal was started, alarm 4 is armed to open the reversal page 15 seconds
         // from now, and reversaAutomatica marks the automatic reversal.
         if (WMLBrowser.getVar("vSTARTREVERSAL").compareTo(sTipoHost) != 0)
         {
            Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] reversaAutomatica_sendIso1=[" + WMLBrowser.getVar("reversaAutomatica") + "]");
            WMLBrowser.setVar("reversaAutomatica", sTipoHost);
            WMLBrowser.setEnv("VWAL4", com.renmevik.wmlsjava.System.seconds2Datetime(com.renmevik.wmlsjava.System.currentTimeSecs() + 15));
            WMLBrowser.setEnv("VWALURL4", "$(P)fwReversal.wml#mainCard");
            WMLBrowser.setEnv("VWENAL4", sTipoHost);
         }
         Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] reversaAutomatica)sendIso2=[" + WMLBrowser.getVar("reversaAutomatica") + "]");
         WMLBrowser.setVar("ISOStep", sISOStep);
         if (pbStopOnError)
         {
            Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] SEND ISO=[ERRO HOST]");
            WMLBrowser.setVar("vErrISO", iResult);
            WMLBrowser.setVar("vErrISOStep", sISOStep);
            WMLBrowser.go("$PUER");
            Lang.abort("");
         }
      }
   }
   // Reached only when the exchange did not abort. Success or a tolerated failure resets the
   // attempt count and returns to the primary host for the next dial.
   WMLBrowser.setVar("vNumIntentos", "0");
   WMLBrowser.setVar("vTipoHost", sTipoHost);
   return iResult;
}

/**
 * Does the same exchange as sendISO's socket and transaction paths, but with the isodcc.txt
 * packager, the PDCCTPDU header and the PDCCTO receive timeout. The socket is always closed and no
 * MAC check is done. The outcome is reported through vFlujoDCC for sendEleg.
 */
static int sendISODCC(String psSendList, String psMandatoryReceiveList, boolean pbStopOnError, boolean pbCheckNSU)
{
   int iResult = 0;
   ISO.readPackager("isodcc.txt");
   Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] SEND ISO=[PACKAGER DCC]");
   String sISOStep;
   if (com.renmevik.wmlsjava.String.find(com.renmevik.wmlsjava.String.toUpper(WMLBrowser.getVar("vISOCh")), "NAC") == 0)
   {
      sISOStep = "A";
      if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("vMsgSend")))
         showMsg(WMLBrowser.getVar("vMsgSend"), 0);
      int iSocket = ISO.connect(WMLBrowser.getVar("vIsoHost"), Lang.parseInt(WMLBrowser.getVar("vIsoPort")), WMLBrowser.getVar("WAUseSSL").compareTo("1") == 0);
      if (iSocket >= 0)
      {
         WMLBrowser.setVar("vDlUri", "");
         sISOStep = "B";
         ISO.setChannel(WMLBrowser.getVar("vISOCh"), Lang.parseInt(com.renmevik.wmlsjava.String.length(WMLBrowser.getVar("PDCCTPDU"))) / 2, 0);
         ISO.setMessageHeader(WMLBrowser.getVar("PDCCTPDU"));
         iResult = ISO.buildMessage(psSendList);
         if (iResult >= 0)
         {
            sISOStep = "C";
            iResult = ISO.sendBuiltMessage(iSocket);
            if (iResult >= 0)
            {
               sISOStep = "D";
               if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("vMsgRece")))
                  showMsg(WMLBrowser.getVar("vMsgRece"), 0);
               iResult = ISO.receiveMessage(iSocket, psMandatoryReceiveList, Lang.parseInt(WMLBrowser.getVar("PDCCTO")));
            }
         }
         ISO.disconnect(iSocket);
      }
      else
         iResult = iSocket;
   }
   else 
   {
      WMLBrowser.setVar("vDlUri", "");
      sISOStep = "D";
      if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("vMsgRece")))
         showMsg(WMLBrowser.getVar("vMsgRece"), 0);
      iResult = ISO.transactMessage(WMLBrowser.getVar("vIsoHost"), Lang.parseInt(WMLBrowser.getVar("vIsoPort")), psSendList, WMLBrowser.getVar("vISOCh"), WMLBrowser.getVar("PDCCTPDU"), "", psMandatoryReceiveList);
   }
   WMLBrowser.setVar("vIsoListaResposta", psMandatoryReceiveList);
   WMLBrowser.setEnv("QTD", Lang.parseInt(WMLBrowser.getVar("QTD")) + 1);
   if (pbCheckNSU)
      iResult = checaNSU(iResult, WMLBrowser.getVar("f11"), WMLBrowser.getVar("r11"));
   if (iResult >= 0)
   {
      WMLBrowser.setEnv("WERRQTD", 0);
      // A reply with a response code other than "00" sets vFlujoDCC to "6"; sendEleg treats that
      // the same as "5".
      if (WMLBrowser.getVar("r39").compareTo("00") != 0)
         WMLBrowser.setVar("vFlujoDCC", "6");
   }
   else if (iResult < 0)
   {
      // Errors -823 and -824, or a missing r63, set vFlujoDCC to "5". Other errors leave it
      // unchanged, so sendEleg then continues to procDCC.
      if (iResult == -823 || iResult == -824 || com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("r63")))
         WMLBrowser.setVar("vFlujoDCC", "5");
      WMLBrowser.setVar("ISOStep", sISOStep);
      if (pbStopOnError)
      {
         Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] SEND ISO=[ERRO HOST]");
         WMLBrowser.setVar("vErrISO", iResult);
         WMLBrowser.setVar("vErrISOStep", sISOStep);
         WMLBrowser.go("$PUER");
         Lang.abort("");
      }
   }
   Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] Status DCC=[" + WMLBrowser.getVar("vFlujoDCC") + "]");
   WMLBrowser.setVar("vNumIntentos", "0");
   WMLBrowser.setVar("vTipoHost", "1");
   return iResult;
}

/**
 * Deletes the stored reversal and disarms alarm 4. If the delete fails, database message 11 is
 * shown with status 14, which beeps, waits, goes idle and aborts.
 */
public static void clearReversal()
{
   if (!isvalid(RecordStore.deleteStore("rsRev")))
      showMsgDb(11, "", 14);
   WMLBrowser.setEnv("WAReversalID", "");
   WMLBrowser.setEnv("VWALURL4", "");
   WMLBrowser.setEnv("VWENAL4", "0");
}


/**
 * Records the failure metrics and raises the retry counter. For any response code other than "00",
 * "09" and "11", it shows the host's text from r63, then r61 with "@" turned into line breaks,
 * then host message "87". Each of these uses status 14, so the card-decline check at the end is
 * reached only when none of them is shown.
 */
public static void showMsgErrorTrx(boolean isClearReversa)
{
	  addMetrica("M01", "VWFFLA");
	  addMetrica("M01", "VWFRAM");
	  WMLBrowser.setVar("VWNRS", Lang.parseInt(WMLBrowser.getVar("VWNRS")) + 1);
	  addMetrica("M16", "VWNRS");
	  addMetrica("M17", "VWNRX");
	  addMetrica("M18", "VWNTX");
	  String sR39 = WMLBrowser.getVar("r39");
	  if (sR39.compareTo("00") != 0 && sR39.compareTo("09") != 0 && sR39.compareTo("11") != 0)
	  {
	     WMLBrowser.setVar("vUpdateComercio", "1");
	     if (isClearReversa)
	        clearReversal();
	     if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("r63")))
	     {
	        String sMsg = ISO.hexToChar(WMLBrowser.getVar("r63"));
	        // On Android with an external request pending, a host text containing "TERM" ends that
	        // request with a result string that carries the text and the response code.
	        if (WMLBrowser.getVar("ISANDROID").compareTo("1") == 0 && WMLBrowser.getVar("EXT").compareTo("") != 0 && com.renmevik.wmlsjava.String.find(sMsg, "TERM") != -1)
	        {
	           WMLBrowser.setEnv("EXT", "");
	           WMLBrowser.setVar("EXTOP", "");
	           WMLBrowser.setEnv("EXTRESPONSE", "EXTRES=01&MRH=" + sMsg + "&CRT=" + WMLBrowser.getVar("r39"));
	        }
	        if (WMLBrowser.getVar("ISANDROID").compareTo("1") == 0)
	           WMLBrowser.setVar("vError", "1");
	        showMsg(sMsg, 14);
	     }
	     else if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("r61")))
	        showMsg(com.renmevik.wmlsjava.String.replace(ISO.hexToChar(WMLBrowser.getVar("r61")), "@", "\n"), 14);
	     else 
	        showMsgHost("87", 14);
	  }
	  if (WMLBrowser.getVar("vCardType").compareTo("C") == 0 && WMLBrowser.getVar("vFinishChipStatus").compareTo("1") == 0)
	     showMsg("DENEGADA AAC", 14);
  
}

/**
 * Builds one TLV-style subfield and stores it in f<fieldNum>. The value is padded to the width for
 * its subfield number and hex-encoded, then prefixed with the hex of the two-digit subfield number
 * and a four-digit byte count. For example, subfield "22" with "AB" gives "0006" + "3232" +
 * "41422020". clearField false appends to the existing field instead of replacing it.
 */
static String formatSubField(String fieldNum ,String pSubfieldNum ,String pSubFieldValue, boolean clearField)
{   
   int fNum = Lang.parseInt(pSubfieldNum);
   String fieldReturn="";
   
	   if(fNum == 1)
		   fieldReturn=  com.renmevik.wmlsjava.String.padRight(pSubFieldValue," ",32);
	   else if (fNum == 3)
		   fieldReturn=  com.renmevik.wmlsjava.String.padRight(pSubFieldValue," ",34);
	   else if (fNum == 5)
		   fieldReturn=  com.renmevik.wmlsjava.String.padRight(pSubFieldValue," ",15);
	   else if (fNum == 6)
		   fieldReturn= com.renmevik.wmlsjava.String.padRight(pSubFieldValue," ",32);
	   else if (fNum == 7)
		   fieldReturn=  com.renmevik.wmlsjava.String.padRight(pSubFieldValue," ",11);
	   else if (fNum == 9)
		   fieldReturn= com.renmevik.wmlsjava.String.padRight(pSubFieldValue," ",45);
	   else if (fNum == 20)
		   fieldReturn=  com.renmevik.wmlsjava.String.padRight(pSubFieldValue," ",7);
	   else if (fNum   == 22)
		   fieldReturn=  com.renmevik.wmlsjava.String.padRight(pSubFieldValue," ",4);
	   else if(fNum == 23){
		   // Subfield 23 always sends WASERLNO, filling it from getSerie when the caller passes an
		   // empty value.
		   if(com.renmevik.wmlsjava.String.isEmpty(pSubFieldValue))
			   WMLBrowser.setEnv("WASERLNO",getSerie());
		   fieldReturn= com.renmevik.wmlsjava.String.padRight(WMLBrowser.getVar("WASERLNO")," ",24);
	   }else if( fNum == 25)
		   fieldReturn= com.renmevik.wmlsjava.String.padRight(pSubFieldValue," ",1);
	   else if(fNum == 26)
		   fieldReturn= WMLBrowser.getVar("MM") + WMLBrowser.getVar("CCCC") + pSubFieldValue;
	   else
		   fieldReturn = pSubFieldValue;
	   fieldReturn = ISO.charToHex(fieldReturn);
	   fieldReturn = ISO.charToHex(com.renmevik.wmlsjava.String.padLeft(pSubfieldNum, "0", 2)) + fieldReturn;
	   // The length counts bytes, so it is half the hex length, left-padded to four digits.
	   fieldReturn = com.renmevik.wmlsjava.String.padLeft(  com.renmevik.wmlsjava.String.length(fieldReturn)/2,"0",4) + fieldReturn;
	   
	   if(!clearField)
		   fieldReturn = WMLBrowser.getVar("f" +fieldNum) + fieldReturn;
	   WMLBrowser.setVar("f" +  fieldNum, fieldReturn);
	   
	   return fieldReturn;
	}

/**
 * Appends "metric;value" to the rsMetricas store and then empties the source variable, so each
 * value is recorded once. If the store cannot be opened, nothing is recorded and the variable
 * keeps its value.
 */
static void addMetrica(String psMetrica, String psEstatistica)
{
   int iRS = RecordStore.openStore("rsMetricas", true);
   if (isvalid(iRS))
   {
      RecordStore.addRecord(iRS, psMetrica + ";" + WMLBrowser.getVar(psEstatistica));
      WMLBrowser.setEnv(psEstatistica, "");
      RecordStore.closeStore(iRS);
   }
}

/**
 * True only when every bit of the mask is set in piValor; for example, bit(8, 14) is true because
 * 14 is 2+4+8.
 */
static boolean bit(int piBit, int piValor)
{
   return (piValor & piBit) == piBit;
}

static String getBit(int piBit, int piValor)
{
   return bit(piBit, piValor) ? "1" : "0";
}

/**
 * piStatus is a bit set: 1 saves the text as vLastMsg, 2 beeps, 8 waits for the PTMR delay, 4 goes
 * to the idle page and aborts, and 16 aligns left. On Android, a pending vError sends the text to
 * the rejection card instead of a dialog and aborts.
 */
static void showMsg(String psMsg, int piStatus)
{
   Dialogs.setAlignment("center");
   if (bit(16, piStatus))
      Dialogs.setAlignment("left");
   if (bit(1, piStatus))
      WMLBrowser.setVar("vLastMsg", psMsg);
   Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] SHOW MSG=[" + psMsg + "]");
   if (WMLBrowser.getVar("ISANDROID").compareTo("1") == 0 && WMLBrowser.getVar("vError").compareTo("1") == 0)
   {
	  WMLBrowser.setVar("vMensajeError", psMsg);
 	  WMLBrowser.setVar("vError", "0");
   	  WMLBrowser.go("$(P)Tx.wml#reprobada");
   	  Lang.abort("");
   }
   else if(Lang.parseInt(WMLBrowser.getVar("vCierreObserver")) < 1){
   	Dialogs.show("\n" + psMsg);	  
   }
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

static void showMsgDb(int piMsgId, String psReplace, int piStatus)
{
   showMsg(getMsg(piMsgId, psReplace), piStatus);
}

/**
 * A negative ID returns psReplace unchanged. Otherwise the ID is split into view and key: 148
 * reads view "1", key "48". The text is the third ';' element of that record, with "XX" replaced
 * by psReplace and literal "\n" sequences turned into line breaks. An empty result becomes
 * "PROCESANDO..".
 */
static String getMsg(int piMsgId, String psReplace)
{
   if (piMsgId < 0)
      return psReplace;
   String sView = com.renmevik.wmlsjava.String.toString(piMsgId / 100);
   String sMsg = com.renmevik.wmlsjava.String.elementAt(findFuncRecord(sView, "", piMsgId % 100, 2), 2, ";");
   if (psReplace.compareTo("") != 0)
      sMsg = com.renmevik.wmlsjava.String.replace(sMsg, "XX", psReplace);
   if (sMsg.compareTo("") == 0)
      sMsg = "PROCESANDO..";
   return com.renmevik.wmlsjava.String.replace(sMsg, "\\n", "\n");
}

/**
 * Returns the whole record, or "" when the store cannot be opened, the view holds no records or
 * the key is not found. The store is closed whenever it was opened.
 */
static String findRecord(String psDbName, String psView, String psKey, int piKeyPos, boolean pbOrdered)
{
   int iRs = RecordStore.openStore(psDbName, false);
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

/**
 * Builds the key by left-padding piKey with zeros to piViewSize digits and prefixing psKeyPrefix,
 * then looks it up at position 1 of the ordered "func" store.
 */
static String findFuncRecord(String psView, String psKeyPrefix, int piKey, int piViewSize)
{
   return findRecord("func", psView, psKeyPrefix + com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(piKey), "0", piViewSize), 1, true);
}

public static void showMsgHost(String psErrorCode, int piStatus)
{
   showMsg(getHostErrorMsg(psErrorCode), piStatus);
}

/**
 * Host error texts sit in view "H" under the two-digit code, so "87" reads key "87" and returns
 * its third ';' element.
 */
public static String getHostErrorMsg(String psErrorCode)
{
   return com.renmevik.wmlsjava.String.elementAt(findFuncRecord("H", "", Lang.parseInt(psErrorCode), 2), 2, ";");
}

/**
 * Busy-waits until the tick counter passes the target. Each delay unit is 50 ticks, and a delay of
 * zero or less uses PTMR, so PTMR 2 waits 100 ticks from now or from piBeginTicks.
 */
static void wait(int piBeginTicks, int piDelay)
{
   int lastTimer = (piBeginTicks > 0 ? piBeginTicks : com.renmevik.wmlsjava.System.currentTicks()) + (piDelay <= 0 ? Lang.parseInt(WMLBrowser.getVar("PTMR")) : piDelay) * 50;
   while (lastTimer > com.renmevik.wmlsjava.System.currentTicks()) {}
}

/**
 * Increments a zero-padded counter and wraps from the all-nines maximum to 1; with width 3, "999"
 * becomes "001". The result is stored back and vUpdateComercio is flagged.
 */
public static String getNext(String nome, int vPadLeft)
{
   String sMax = com.renmevik.wmlsjava.String.padLeft("", "9", vPadLeft);
   int num = Lang.parseInt(WMLBrowser.getVar(nome));
   num = num == Lang.parseInt(sMax) ? 1 : num + 1;
   String sVal = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(num), "0", vPadLeft);
   WMLBrowser.setEnv(nome, sVal);
   WMLBrowser.setVar("vUpdateComercio", "1");
   return sVal;
}

/**
 * Returns WAReferencia padded to four digits without incrementing it, raising values below 1 to 1,
 * and writes the normalized value back.
 */
public static String getTicket()
{
   int num = Lang.parseInt(WMLBrowser.getVar("WAReferencia"));
   num = num >= 1 ? num : 1;
   String sVal = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(num), "0", 4);
   WMLBrowser.setEnv("WAReferencia", sVal);
   return sVal;
}

/**
 * Normalizes WALote to a three-digit zero-padded number and stores it back, so "7" becomes "007".
 */
public static String getLote()
{
   String sVal = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(Lang.parseInt(WMLBrowser.getVar("WALote"))), "0", 3);
   WMLBrowser.setEnv("WALote", sVal);
   return sVal;
}

/**
 * Keeps only the digit characters of SERLNO and returns the last eight of them.
 */
public static String getSerie()
{
   String str = WMLBrowser.getVar("SERLNO");
   int num = com.renmevik.wmlsjava.String.length(str);
   String ret = "";
   for (int index = 0; index < num; index++)
   {
      if (com.renmevik.wmlsjava.String.isNumeric(com.renmevik.wmlsjava.String.charAt(str, index)))
         ret += com.renmevik.wmlsjava.String.charAt(str, index);
   }
   str = ret;
   return com.renmevik.wmlsjava.String.subString(str, com.renmevik.wmlsjava.String.length(str) - 8, 8);
}

/**
 * Looks up the hex configuration for an RID in WAIDProdAID and spreads its low byte into eight ';'
 * flags, highest bit first. For example, 0xA0 gives "1;0;1;0;0;0;0;0". Column 0 is bit 128 and
 * column 2 is bit 32.
 */
static String identificaValActivo(String sRid)
{
   String sResposta = WMLBrowser.getVarFromStr(WMLBrowser.getVar("WAIDProdAID"), sRid);
   Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>> AID CONFIG=[" + sResposta + "]");
   int iByte = ISO.hexToInt(sResposta, true);
   String sByte0 = bit(1, iByte) ? "1" : "0";
   String sByte1 = bit(2, iByte) ? "1" : "0";
   String sByte2 = bit(4, iByte) ? "1" : "0";
   String sByte3 = bit(8, iByte) ? "1" : "0";
   String sByte4 = bit(16, iByte) ? "1" : "0";
   String sByte5 = bit(32, iByte) ? "1" : "0";
   String sByte6 = bit(64, iByte) ? "1" : "0";
   String sByte7 = !bit(128, iByte) ? "0" : "1";
   sResposta = sByte7 + ";" + sByte6 + ";" + sByte5 + ";" + sByte4 + ";" + sByte3 + ";" + sByte2 + ";" + sByte1 + ";" + sByte0;
   Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>> identificaValActivo RET=[" + sResposta + "]");
   return sResposta;
}

/**
 * Uses the first six characters of the card number, compared as strings, so ranges only work for
 * six-digit BINs. The branches are tested in order and the first match wins: "650000" takes the
 * third branch even though it also lies in a later range. The matched label goes to vMarca and the
 * matched RID's flags are returned.
 */
public static String identificaBin(String psBinTran)
{
   String sBinTran = com.renmevik.wmlsjava.String.subString(psBinTran, 0, 6);
   Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] bin tx=[" + sBinTran + "]");
   String sMarca;
   String sRid;
   
   if (sBinTran.compareTo("400000") >= 0 && sBinTran.compareTo("499999") <= 0)
   {
      sMarca = "VISA";
      sRid = "A000000003";
   }
   else if (sBinTran.compareTo("222100") >= 0 && sBinTran.compareTo("272099") <= 0 || sBinTran.compareTo("510000") >= 0 && sBinTran.compareTo("559999") <= 0)
   {
      sMarca = "MASTERCARD";
      sRid = "A000000004";
   }
   else if (sBinTran.compareTo("300000") >= 0 && sBinTran.compareTo("305999") <= 0 || sBinTran.compareTo("309000") >= 0 && sBinTran.compareTo("309999") <= 0 || sBinTran.compareTo("360000") >= 0 && sBinTran.compareTo("369999") <= 0 || sBinTran.compareTo("380000") >= 0 && sBinTran.compareTo("396999") <= 0 || sBinTran.compareTo("601100") >= 0 && sBinTran.compareTo("601109") <= 0 || sBinTran.compareTo("601120") >= 0 && sBinTran.compareTo("601149") <= 0 || sBinTran.compareTo("601174") == 0 || sBinTran.compareTo("601177") >= 0 && sBinTran.compareTo("601179") <= 0 ||
   		   sBinTran.compareTo("601186") >= 0 && sBinTran.compareTo("601199") <= 0 || sBinTran.compareTo("644000") >= 0 && sBinTran.compareTo("659999") <= 0)
   {
      sMarca = "DINERS";
      sRid = "A000000152";
   }
   else if (sBinTran.compareTo("500000") >= 0 && sBinTran.compareTo("509999") <= 0 || sBinTran.compareTo("560000") >= 0 && sBinTran.compareTo("623999") <= 0 || sBinTran.compareTo("625000") >= 0 && sBinTran.compareTo("699999") <= 0)
   {
      sMarca = "MAESTRO";
      sRid = "A000000004";
   }
   else  if (sBinTran.compareTo("306000") >= 0 && sBinTran.compareTo("308999") <= 0 || sBinTran.compareTo("310000") >= 0 && sBinTran.compareTo("352799") <= 0 || sBinTran.compareTo("359000") >= 0 && sBinTran.compareTo("359999") <= 0 || sBinTran.compareTo("370000") >= 0 && sBinTran.compareTo("379999") <= 0)
   {
      sMarca = "AMEX";
      sRid = "A000000025";
   }
   else if (sBinTran.compareTo("352800") >= 0 && sBinTran.compareTo("358999") <= 0)
   {
      sMarca = "JCB";
      sRid = "A000000065";
   }
   else if (sBinTran.compareTo("624000") >= 0 && sBinTran.compareTo("624999") <= 0)
   {
      sMarca = "UNIONPAY";
      sRid = "A000000333";
   }
   else 
   {
      sMarca = "OTRAS";
      sRid = "A000000611";
   }
   WMLBrowser.setVar("vMarca", sMarca);
   return identificaValActivo(sRid);
}

/**
 * Reads flag column 0 (bit 128) of the BIN's brand configuration, logs it and returns it.
 */
static boolean binIsVisa(String psBin)
{
   boolean bBinIsVisa = actionIsEnabledForBrand(psBin, 0);
   Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] Bin is Visa?=[" + com.renmevik.wmlsjava.String.toString(bBinIsVisa) + "]");
   return bBinIsVisa;
}

/**
 * For a chip card psAidPan is looked up directly as an RID; otherwise it is treated as a card
 * number and mapped through identificaBin. Column 2 (bit 32) is the flag.
 */
static boolean PagoRapidoIsEnabledForBrand(String psAidPan, boolean pbPrChip)
{
   String sEntry = pbPrChip ? identificaValActivo(psAidPan) : identificaBin(psAidPan);
   String sIsActionEnabled = com.renmevik.wmlsjava.String.elementAt(sEntry, 2, ";");
   Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] Pago Rapido está habilitado?=[" + sIsActionEnabled + "]");
   return sIsActionEnabled.compareTo("1") == 0;
}

/**
 * Wraps actionIsEnabledForBrand with a log line labeled by sAction.
 */
static boolean isEnabledForBrand(String psCardNumber, int iOp, String sAction)
{
	boolean bIsEnable = actionIsEnabledForBrand(psCardNumber,iOp);
	Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] " + sAction +" está habilitado?=[" + com.renmevik.wmlsjava.String.toString(bIsEnable) + "]");	
	return bIsEnable;
}



/**
 * Also sets vMarca as a side effect of identificaBin; only the exact string "1" counts as enabled.
 */
static boolean actionIsEnabledForBrand(String psCardBin, int piActionColumn)
{
   Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] actionIsEnabledForBrand called, with psCardNumber;piActionColumn : =[" + psCardBin + ";" + com.renmevik.wmlsjava.String.toString(piActionColumn) + "]");
   return com.renmevik.wmlsjava.String.elementAt(identificaBin(psCardBin), piActionColumn, ";").compareTo("1") == 0;
}

/**
 * Starts the host stage of a sale. It records processISO(1) as the redial target, rebuilds the
 * link for QR sales and dials unless a DCC flow is in progress on its first pass. It then sends
 * any pending reversal before formatting fields, except for offline chip sales, which go straight
 * to formatting.
 */
public static void processISO(int piPrepTel)
{
   WMLBrowser.setVar("vDlUri", "$(P)sale2.wsc#processISO(1)");
   if (WMLBrowser.getVar("vStQr").compareTo("") != 0)
      prepTel();
   // vPassou is set right after, so on re-entry within the same sale the dial is always done, even
   // during a DCC flow.
   if (WMLBrowser.getVar("PDCC").compareTo("") == 0 || WMLBrowser.getVar("vFlujoDCC").compareTo("0") == 0 || com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("vFlujoDCC")) || WMLBrowser.getVar("vPassou").compareTo("") != 0) 
	   dial(piPrepTel, 1);
   WMLBrowser.setVar("vPassou", "1");
   WMLBrowser.setVar("vTipAmountBk", "");
   if ( WMLBrowser.getVar("vCardType").compareTo("C") == 0 && WMLBrowser.getVar("vGoOffline").compareTo("1") == 0) 
	  WMLBrowser.go("$(P)saleFormat.wsc#formatISOFields()");
   else
   {
	  Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] sale2 processISO =[call sendRervesal]");
	  // The tip amount is backed up because the reversal script runs before formatting;
	  // processISOFormatFields restores it when that script returns.
	  WMLBrowser.setVar("vTipAmountBk", WMLBrowser.getVar("vTipAmount"));
	  WMLBrowser.setVar("vURLAfterSendReversal", "$(P)sale2.wsc#processISOFormatFields()");
	  WMLBrowser.go("$(P)sendReversal.wsc#send()");
	  Lang.abort("");   
   }
}

/**
 * Return point named in vURLAfterSendReversal. It restores the tip amount saved by processISO and
 * continues to field formatting.
 */
public static void processISOFormatFields()
{
	Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] sale2 processISOFormatFields =[call formatISOFields]");
	WMLBrowser.setVar("vTipAmount", WMLBrowser.getVar("vTipAmountBk"));
	WMLBrowser.go("$(P)saleFormat.wsc#formatISOFields()");
}

/**
 * Offline chip sales skip saving a reversal. Others save one first and come back through
 * vURLAfterSaveReversal, so a reversal exists before anything is transmitted.
 */
public static void goSaveReversal() {

		if (WMLBrowser.getVar("vCardType").compareTo("C") == 0 && WMLBrowser.getVar("vGoOffline").compareTo("1") == 0)
			WMLBrowser.go("$(P)sale2.wsc#continuaProcessISO()");
		else
		{
			Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] f62 goSaveReversal=["+ WMLBrowser.getVar("f62") + "]");
			WMLBrowser.setVar("vURLAfterSaveReversal", "$(P)sale2.wsc#continuaProcessISO()");
			WMLBrowser.go("$(P)saveReversal.wsc#save()");
		}
		Lang.abort("");
	}

/**
 * Sends the authorization unless the sale is an offline chip sale. It stops on host error and
 * checks the MAC only for non-QR sales. A QR sale not approved with "00" returns to the QR screen,
 * and an approved one takes the last four digits and the BIN from r2. Both of the other outcomes
 * continue to procISO.
 */
public static void continuaProcessISO()
{
   Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] sale2 =[continuaProcessISO start]");
   if (WMLBrowser.getVar("ISANDROID").compareTo("1") != 0)
      if (WMLBrowser.getVar("vStQr").compareTo("") == 0)
         showMsg(WMLBrowser.getVar("vSaleTitle1") + "\n\nTRANSMITIENDO", 0);
   if (WMLBrowser.getVar("vCardType").compareTo("C") != 0 || WMLBrowser.getVar("vGoOffline").compareTo("1") != 0)
   {
      String sendFields = WMLBrowser.getVar("vSendFields");
      String mandatoryFields = WMLBrowser.getVar("vMandatoryFields");
      Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] f62 antes de sendIso=["+ WMLBrowser.getVar("f62") + "]");
      int iResult = sendISO(sendFields, mandatoryFields, true, false, WMLBrowser.getVar("vStQr").compareTo("") == 0);
      Console.printLn("sale2 step 1 recvISO : " + com.renmevik.wmlsjava.String.toString(iResult));
      if (WMLBrowser.getVar("vStQr").compareTo("") != 0)
         if (WMLBrowser.getVar("r39").compareTo("00") != 0)
         {
            if (WMLBrowser.getVar("PLOGOMONO").compareTo("") != 0)
            {
               // Remaining QR time is the configured time minus the seconds elapsed since the QR
               // started: vQRTIME 120 with 50 seconds elapsed shows 70, and negative values show
               // 0.
               int iQrTime = Lang.parseInt(WMLBrowser.getVar("vQRTIME")) - (com.renmevik.wmlsjava.System.currentTimeSecs() - Lang.parseInt(WMLBrowser.getVar("vQrStartTime")));
               if (iQrTime > 0)
                  WMLBrowser.setVar("vQRTIMESHOW", com.renmevik.wmlsjava.String.toString(iQrTime));
               else 
                  WMLBrowser.setVar("vQRTIMESHOW", "0");
               WMLBrowser.go("$(P)sale.wml#printQr2");
            }
            else 
               WMLBrowser.go("$(P)sale.wml#qrcode");
            Lang.abort("");
         }
         else 
         {
            WMLBrowser.setVar("vCard4Digits", com.renmevik.wmlsjava.String.subString(WMLBrowser.getVar("r2"), com.renmevik.wmlsjava.String.length(WMLBrowser.getVar("r2")) - 4, 4));
            WMLBrowser.setVar("vBin", com.renmevik.wmlsjava.String.subString(WMLBrowser.getVar("r2"), 0, 6));
            binIsVisa(WMLBrowser.getVar("vBin"));
         }
   }
   WMLBrowser.go("$(P)procISO.wsc#start()");
   Lang.abort("");
}

/**
 * Dials with a settings rebuild, then makes the DCC request without stopping on error. vFlujoDCC
 * "5" or "6" falls back: type "15" goes to PIN entry and other types go to installments. Any other
 * state continues to DCC processing.
 */
public static void sendEleg() {

	Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] sale2 =[sendEleg start]");
	dial(1, 1);
	
	String sendFields = WMLBrowser.getVar("vSendFields");
	String mandatoryFields = WMLBrowser.getVar("vMandatoryFields");
	
	sendISODCC(sendFields, mandatoryFields, false,false);
	if (WMLBrowser.getVar("vFlujoDCC").compareTo("5") == 0 || WMLBrowser.getVar("vFlujoDCC").compareTo("6") == 0)
		if(WMLBrowser.getVar("vTipoTrx").compareTo("15") == 0) //DCC ONCHIP
			WMLBrowser.go("$(P)goOnChip.wsc#goPIN()");
		else{						
			WMLBrowser.go("$(P)sale.wsc#stubCuotas");
			Lang.abort("");
		}
	else
		WMLBrowser.go("$(P)procISO.wsc#procDCC()");
	Lang.abort("");
}

}
