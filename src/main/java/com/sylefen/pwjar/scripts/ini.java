/*
 * Runs the terminal's initialization flow and supplies shared helpers, all working on global
 * browser variables read with WMLBrowser.getVar and written with setVar or setEnv. The flow runs
 * goComercio, goClaveSist, goSerie, goReferencia, goLote and processISO in that order: each step
 * validates or pads one setting, then either jumps to the next screen and aborts or calls the next
 * step directly. Dialing goes through setupDial, prepTel, setVarsConexao and setParamHost, which
 * fill the connection variables that dial and dialBackground later read. The helpers cover
 * messages looked up in the "func" store, batch checks over "rsTrx" and "rsComercio", card brand
 * flags and metrics records.
 */
package com.sylefen.pwjar.scripts;

import com.renmevik.wmlsjava.Console;
import com.renmevik.wmlsjava.Dialogs;
import com.renmevik.wmlsjava.ISO;
import com.renmevik.wmlsjava.Lang;
import com.renmevik.wmlsjava.RecordStore;
import com.renmevik.wmlsjava.URL;
import com.renmevik.wmlsjava.WMLBrowser;
import com.renmevik.wmlsjava.Wmls2Java;

public class ini extends Wmls2Java
{

  /**
   * If WAApn is empty, message 184 is queued and sId "x" selects the values for the group list;
   * otherwise two characters at offset 4 of a serial with at least 6 characters pick a group name
   * into WAGPOP. In that case, and for a shorter serial, sId ends as "" before PGPVALS is read.
   * The message is shown last, after the variables are set; pbAbort picks status 14, which aborts,
   * over 10, which only beeps and waits.
   */
  static void simId(String psSerial, boolean pbAbort)
  {
    String sMsg = "";
    String sId = "";
    if (WMLBrowser.getVar("WAApn").compareTo("") == 0) {
      sMsg = getMsg(184, ""); sId = "x";
    } else if (com.renmevik.wmlsjava.String.length(psSerial) >= 6) {
      sId = WMLBrowser.getVarFromVar("PGPID", com.renmevik.wmlsjava.String.subString(psSerial, 4, 2));
      WMLBrowser.setEnv("WAGPOP", WMLBrowser.getVarFromVar("PGPNAME", sId));
      sId = "";
    }
    WMLBrowser.setVarList(WMLBrowser.getVar("PGPVARS"), WMLBrowser.getVarFromVar("PGPVALS", sId));
    WMLBrowser.setEnv("WAWSER", psSerial);
    if (sMsg.compareTo("") != 0) showMsg(sMsg, pbAbort ? 14 : 10); 
  }

  static boolean bit(int piBit, int piValor)
  {
    // True only when every bit of piBit is set, e.g. bit(6, 14) is true because 14 & 6 = 6, while
    // bit(6, 4) is false; a piBit of 0 is always true.
    return (piValor & piBit) == piBit;
  }

  static String getBit(int piBit, int piValor)
  {
    return bit(piBit, piValor) ? "1" : "0";
  }

  public static String getBigVar(String psName)
  {
	Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] psName=[" + WMLBrowser.getVar(psName) + "]");
    Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] psName1=[" + WMLBrowser.getVar(psName + "1") + "]");
    Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] psName2=[" + WMLBrowser.getVar(psName + "2") + "]");
    Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] psName3=[" + WMLBrowser.getVar(psName + "3") + "]");
    Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] psName4=[" + WMLBrowser.getVar(psName + "4") + "]");
    Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] psName5=[" + WMLBrowser.getVar(psName + "5") + "]");
	// Rebuilds the value that setBigVar split, joining the six parts in the same order.
	return WMLBrowser.getVar(psName) + WMLBrowser.getVar(psName + "1") + WMLBrowser.getVar(psName + "2") + WMLBrowser.getVar(psName + "3") + WMLBrowser.getVar(psName + "4") + WMLBrowser.getVar(psName + "5");
  }

  /**
   * Stores at most 3000 characters in six 500-character parts named psName and psName1 to
   * psName5; anything beyond is dropped.
   */
  public static void setBigVar(String psName, String psValue)
  {
    WMLBrowser.setVar(psName, com.renmevik.wmlsjava.String.subString(psValue, 0, 500));
    WMLBrowser.setVar(psName + "1", com.renmevik.wmlsjava.String.subString(psValue, 500, 500));
    WMLBrowser.setVar(psName + "2", com.renmevik.wmlsjava.String.subString(psValue, 1000, 500));
    WMLBrowser.setVar(psName + "3", com.renmevik.wmlsjava.String.subString(psValue, 1500, 500));
    WMLBrowser.setVar(psName + "4", com.renmevik.wmlsjava.String.subString(psValue, 2000, 500));
    WMLBrowser.setVar(psName + "5", com.renmevik.wmlsjava.String.subString(psValue, 2500, 500));
  }

  static void showErrorMsgAndAbort(String psMsg)
  {
    // The store handle is kept as text in vHandleRsTablesParsed; it is closed first because status
    // 14 in showMsg ends in Lang.abort, so no code after the message runs.
    RecordStore.closeStore(Lang.parseInt(WMLBrowser.getVar("vHandleRsTablesParsed")));
    showInternalErrorAndAbort(psMsg);
  }

  static void showInternalErrorAndAbort(String psErrorCode)
  {
    String sErrorID = getIniErrorID(psErrorCode);
    // Message 67 receives the error ID in place of its "XX" marker (see getMsg).
    showMsgDb(67, sErrorID, 14);
  }

  static String getIniErrorID(String psErrorCode)
  {
    // For example, WASTATUS "3" and code "05" give "INI-3-05".
    return "INI-" + WMLBrowser.getVar("WASTATUS") + "-" + psErrorCode;
  }

  static void addComercioList(String psCommerce)
  {
    String sCom = psCommerce;
    String sListComercioID = WMLBrowser.getVar("WACOMMID");
    Console.printLn("[LOADTABLE] GET LIST_COMERCIO_ID = " + sListComercioID);


    // Entries have the form "code=id&", so a commerce already present anywhere in the list is not
    // added again.
    boolean isNotOnList = com.renmevik.wmlsjava.String.find(sListComercioID, sCom) < 0;
    Console.printLn("[LOADTABLE] addComercioList -> isNotOnList = " + com.renmevik.wmlsjava.String.toString(isNotOnList));

    if (isNotOnList) {
      // The new id is one more than the last entry's id, e.g. an empty list becomes "123=1&", then
      // adding 456 gives "123=1&456=2&".
      sListComercioID = sListComercioID + sCom + "=" + getLastId(sListComercioID) + "&";
      WMLBrowser.setEnv("WACOMMID", sListComercioID);
      Console.printLn("[LOADTABLE] ADD LIST_COMERCIO_ID = " + sListComercioID);
    }
  }

  static String getLastId(String sCommerceList)
  {
    // Because each entry ends in "&", the last element after splitting is empty, so the newest
    // entry is element count minus 2.
    int iQtElements = com.renmevik.wmlsjava.String.elements(sCommerceList, "&");

    if (iQtElements != 0) {
      // With "123=1&456=2&", element 1 is "456=2", its id is 2, and "3" is returned.
      return com.renmevik.wmlsjava.String.toString(
        Lang.parseInt(com.renmevik.wmlsjava.String.elementAt(com.renmevik.wmlsjava.String.elementAt(sCommerceList, iQtElements - 2, "&"), 1, "=")) + 1);
    }

    return "1";
  }

  static String justificaStrings(String psFirst, String psSecond, boolean isCaps)
  {
    // The line width is 21 columns when isCaps is set and 42 otherwise.
    int iCols = isCaps ? 21 : 42;

    String strFinal = psFirst + psSecond;
    // When the two texts together fill the width, they are cut to the width and no gap is added.
    if (com.renmevik.wmlsjava.String.length(strFinal) >= iCols) {
      strFinal = com.renmevik.wmlsjava.String.subString(strFinal, 0, iCols);
    }
    else {
      strFinal = psFirst;
      while (com.renmevik.wmlsjava.String.length(strFinal + psSecond) < iCols) strFinal += " ";
      strFinal = strFinal + psSecond;
    }
    return strFinal;
  }

  /**
   * Returns true as soon as one "rsTrx" record passes the brand filter and belongs to the commerce
   * in WAComercio, reading records in record-id order; false when the store cannot be opened or
   * nothing matches.
   */
  public static boolean temLote(String psTipo, String sQR)
  {
		        
    String sComercio;
    boolean b = false;

     

    sComercio = WMLBrowser.getVar("WAComercio");	
	
	Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] ------> psTipo =[" + psTipo + "]");
	
    Console.printLn("hasLote WAComercio=" + sComercio + " INI");
    // The store is closed only on the path where it was opened; the break statements leave the
    // while loop, so closeStore still runs.
    int iRsTrx = RecordStore.openStore("rsTrx", false);
    if (isvalid(iRsTrx)) {
      {
        Console.printLn("hasLote iRsTrx OK");
        int iRecId = RecordStore.getNextRecordId(iRsTrx, 0);
        while ((isvalid(iRecId)) && (iRecId > 0)) {
          String sRecord = RecordStore.getRecord(iRsTrx, iRecId);
          Console.printLn("hasLote iRecId OK");
          String sBin = WMLBrowser.getVarFromStr(sRecord, "vBin");
          boolean sCondicaoLt = true;
          
		  // Any psTipo other than "4" or "O" makes all three clauses true, so no record counts on
		  // this path.
		  if (sQR.compareTo("0") == 0) {
			// "4" counts Visa non-QR records; "O" counts other brands and Visa QR records
            if ((psTipo.compareTo("4") != 0 || !binIsVisa(sBin) || WMLBrowser.getVarFromStr(sRecord, "vModoCapt").compareTo("QR") == 0) && (psTipo.compareTo("O") != 0 || binIsVisa(sBin)) && (psTipo.compareTo("O") != 0 || !binIsVisa(sBin) || WMLBrowser.getVarFromStr(sRecord, "vModoCapt").compareTo("QR") != 0)) {
			 sCondicaoLt = false;
			}
          } else {
            // With any sQR other than "0", only Visa records captured by QR are counted.
            if (!binIsVisa(sBin) || WMLBrowser.getVarFromStr(sRecord, "vModoCapt").compareTo("QR") !=0) {
              sCondicaoLt = false;
            }
          }
          if (sCondicaoLt) {
            String vComercio = WMLBrowser.getVarFromStr(sRecord, "WAComercio");
			String vTipoTrx = WMLBrowser.getVarFromStr(sRecord, "vTipoTrx");
			
            // With vCheckTrxNoContable "1", records whose vTipoTrx is "15" or "16" do not count
            // for the batch.
            if (WMLBrowser.getVar("vCheckTrxNoContable").compareTo("1") == 0) {
              Console.printLn("hasLote vCheckTrxNoContable TRUE");
			  Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] -----> Segundo if=[" + "" + "]");
              if (vComercio.compareTo(sComercio) == 0 && vTipoTrx.compareTo("15") != 0 && vTipoTrx.compareTo("16") != 0) {
				Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] achou transacao=[" + "" + "]");
                Console.printLn("hasLote OK");
                b = true;
                break;
              }
            } else if (vComercio.compareTo(sComercio) == 0) {
              Console.printLn("hasLote vCheckTrxNoContable FALSE");
              Console.printLn("hasLote OK");
			  Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] achou transacao normal ou pre/conf=[" + "" + "]");
              b = true;
              break;
            }
          }
          iRecId = RecordStore.getNextRecordId(iRsTrx, iRecId);
        }
        RecordStore.closeStore(iRsTrx);
      }
    }
    Console.printLn("hasLote WAComercio=" + sComercio + " FIM");
	Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] resultado hasLote=[" + com.renmevik.wmlsjava.String.toString(b) + "]");
    return b;
  }

  public static boolean hasLote()
  {
	// Type "4" counts Visa non-QR records and "O" counts all others, so together they cover every
	// record of the current commerce.
	return temLote("4",  "0") || temLote("O",  "0");
  }


  /**
   * Returns true when any commerce in "rsComercio" has a counted transaction, checking every
   * transaction type regardless of vCheckTrxNoContable.
   */
  public static boolean hasLoteGlobal()
  {
    boolean bResult = false;

    String sComercioOrig = WMLBrowser.getVar("WAComercio");
    String vCheckTrxNoContable = WMLBrowser.getVar("vCheckTrxNoContable");
    String sComercio;int iRsComercio = RecordStore.openStore("rsComercio", false);
    RecordStore.setOrderKey(iRsComercio, 0, ";");
    int iRecId = RecordStore.findFirstRecord(iRsComercio);

    while ((isvalid(iRecId)) && (iRecId > 0)) {
	  Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] iRecId do hasLoteGlobal=[" + com.renmevik.wmlsjava.String.toString(iRecId) + "]");
      String sRecord = RecordStore.getRecord(iRsComercio, iRecId);
      sComercio = WMLBrowser.getVarFromStr(sRecord, "WAComercio");
      // WAComercio is overwritten with each commerce so temLote checks that one; after the loop it
      // holds the matching commerce, or its original value when none matches.
      WMLBrowser.setVar("WAComercio", sComercio);

      // Forced to 0 so every transaction type counts; the saved value is put back afterwards.
      WMLBrowser.setVar("vCheckTrxNoContable", 0);
      if (temLote("4", "0") || temLote("O", "0")) {
        WMLBrowser.setVar("vCheckTrxNoContable", vCheckTrxNoContable);
        bResult = true;
        break;
      }
      iRecId = RecordStore.findNextRecord(iRsComercio);
    }

    if (!bResult) {
      WMLBrowser.setVar("vCheckTrxNoContable", vCheckTrxNoContable);
      WMLBrowser.setVar("WAComercio", sComercioOrig);
    }
    RecordStore.closeStore(iRsComercio);
	Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] fim do hasLoteGlobal=[" + com.renmevik.wmlsjava.String.toString(bResult) + "]");
    return bResult;
  }

  /**
   * Runs up to three checks in order: an incomplete closing, a terminal status other than "7" when
   * checkStatusTerminal is set, and a full transaction store when checkTrxLocked is set. On
   * Android each failure shows a dialog and jumps away; elsewhere status 14 makes showMsg jump to
   * the idle page and abort.
   */
  static void verifyTrxBlock(boolean checkTrxLocked, boolean checkStatusTerminal)
  {
    if (WMLBrowser.getVar("WABATCHLOCKED").compareTo("1") == 0) {
      if (WMLBrowser.getVar("ISANDROID").compareTo("1") == 0) {
        Dialogs.show("CIERRE INCOMP.\n\nREALICE CIERRE");
        wait(0, 0); WMLBrowser.go("$(P)cierre.wml#confirmCierre"); Lang.abort("");
      } else {
        showMsg("CIERRE INCOMP.\n\nREALICE CIERRE", 14);
      }
    }

    if ((checkStatusTerminal) && (WMLBrowser.getVar("WASTATUS").compareTo("7") != 0)) {
      if (WMLBrowser.getVar("ISANDROID").compareTo("1") == 0) {
        Dialogs.show("\nINICIALIZAR EL TERMINAL");
        wait(0, 0); WMLBrowser.go("$(P)sale.wml#enterAmount"); Lang.abort("");
      } else {
        showMsg("INICIALIZAR EL TERMINAL", 14);
      }
    }

    if (checkTrxLocked) {
      // An empty limit is filled from PNMAXTRX before being parsed.
      if (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WANumMaxTrans"))) {
        WMLBrowser.setEnv("WANumMaxTrans", "$(PNMAXTRX)");
      }
      int vNumMaxTrx = Lang.parseInt(WMLBrowser.getVar("WANumMaxTrans"));
      int rsTrx = RecordStore.openStore("rsTrx", false);
      if (isvalid(rsTrx)) {
        int vNumTrx = RecordStore.getNumRecords(rsTrx);
        RecordStore.closeStore(rsTrx);
        // A limit of zero or less falls back to 250 records.
        if (vNumMaxTrx <= 0) {
          vNumMaxTrx = 250;
        }
        // With the store at or above the limit, WATRXBLOCKED is set to 1 and control moves to the
        // closing screen. ppOpts gets its two options separated by padding of width |PWSW - 10|,
        // so PWSW 21 gives a width of 11.
        if (vNumTrx >= vNumMaxTrx) {
          WMLBrowser.setEnv("WATRXBLOCKED", 1);
          WMLBrowser.setVar("ppOpts", "[1]SI" + com.renmevik.wmlsjava.String.padLeft(" ", " ", Lang.abs(Lang.parseInt(WMLBrowser.getVar("PWSW")) - 10)) + "[2]NO");
          WMLBrowser.go("$(P)cierre.wml#checkCierre");
          Lang.abort("");
        } else {
          WMLBrowser.setEnv("WATRXBLOCKED", 0);
        }
      } else {
        WMLBrowser.setEnv("WATRXBLOCKED", 0);
      }
    }
  }

  static void setupDial(String psUriRedial)
  {
    // Clears the three counters that prepTel uses, so a new dial sequence starts over.
    WMLBrowser.setVarList("vTenTela;vTenTel;vTenDisc;", ";;;");
    // vDlUri stores the script to run on a redial; processISO registers itself here with prepTel
    // enabled.
    WMLBrowser.setVar("vDlUri", psUriRedial);
  }

  /**
   * piPrepTel 2 hangs up and then runs prepTel, 1 only runs prepTel, and 0 dials with the current
   * settings. piShowMsg 1 allows the progress messages. When the link cannot be brought up,
   * control goes to $PUER and the script aborts.
   */
  static void dial(int piPrepTel, int piShowMsg)
  {
    WMLBrowser.setEnv("VWWAST", "0");

    if (piPrepTel == 2)
    {
      WMLBrowser.hangUp();
    }

    if (piPrepTel >= 1) {
      prepTel();
    }
    String sMCon = WMLBrowser.getVar("vMCon");
    // Modes "70", "02" and "01" show "REGISTRANDO..." instead of "CONECTANDO...".
    boolean bReg = (sMCon.compareTo("70") == 0) || (sMCon.compareTo("02") == 0) || (sMCon.compareTo("01") == 0);

    String esn;
    // When no terminal ID is stored yet, the digit-based serial from getSerie is saved as the ID.
    if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WATerminalID")))
      esn = WMLBrowser.getVar("WATerminalID");
    else {
      esn = getSerie();
    }

    WMLBrowser.setEnv("WATerminalID", esn);
    String sConnected = ""; String sVWBINI = "";
    if (!WMLBrowser.isConnected())
    {
      if ((piShowMsg == 1) && (WMLBrowser.getVar("vStQr").compareTo("") == 0) && (WMLBrowser.getVar("WAINIAUTOBS").compareTo("1") != 0)) {
        showMsg(bReg ? "REGISTRANDO..." : "CONECTANDO...", 0);
      }
      if (WMLBrowser.getVar("PWRLS").compareTo("3") == 0)
      {
        // vDIALBG is read and then cleared; a "1" left by dialBackground skips the SIM checks
        // below for this one call.
        String sDialBg = WMLBrowser.getVar("vDIALBG");
        WMLBrowser.setVar("vDIALBG", "");
        if (sDialBg.compareTo("1") != 0) {
          String sSimId = WMLBrowser.getVar("VNSIMCARDID");
          WMLBrowser.setVar("vDIALBG", "");
          if ((sSimId.compareTo("") == 0) || (sSimId.compareTo("invalid") == 0)) {
            String sMsg;
            // WATWSC is compared, in seconds, with the current time; once that time has passed,
            // message 148 replaces the waiting text.
            if (Lang.parseInt(WMLBrowser.getVar("WATWSC")) <= com.renmevik.wmlsjava.System.datetime2Seconds(com.renmevik.wmlsjava.System.datetime())) {
              sMsg = getMsg(148, "");
            } else {
              sMsg = "AGUARDE\nIDENTIFICANDO\nDEL CHIP";
            }
            if (piShowMsg == 1) { showMsg(sMsg, 14); }
          } else if (WMLBrowser.getVar("VNGAPN").compareTo("") == 0) {
            // Without VNGAPN, simId runs with abort enabled, so a missing APN ends the script
            // there.
            simId(sSimId, true);
          } else if (com.renmevik.wmlsjava.String.isEmpty(com.renmevik.wmlsjava.String.trim(WMLBrowser.getVar("WAGPOP")))) {
            String sID;
            if (com.renmevik.wmlsjava.String.length(sSimId) >= 6)
              sID = WMLBrowser.getVarFromVar("PGPID", com.renmevik.wmlsjava.String.subString(sSimId, 4, 2));
            else
              sID = "x";
            WMLBrowser.setEnv("WAGPOP", WMLBrowser.getVarFromVar("PGPNAME", sID));
          }
        }
      }

      sVWBINI = com.renmevik.wmlsjava.System.datetime();
      // Mode "60" dials with "p"; every other mode dials with "i". The timestamps on either side
      // feed the metrics below.
      WMLBrowser.dial(sMCon.compareTo("60") == 0 ? "p" : "i");
      sConnected = com.renmevik.wmlsjava.System.datetime();

      if (!WMLBrowser.isConnected()) { WMLBrowser.go("$PUER"); Lang.abort(""); }
    }

    if ((WMLBrowser.getVar("ISANDROID").compareTo("1") != 0) && (piShowMsg == 1) && (WMLBrowser.getVar("vStQr").compareTo("") == 0)) {
      showMsg("PROCESANDO", 0);
    }
    if ((WMLBrowser.getVar("PWRLS").compareTo("0") == 0) || (WMLBrowser.getVar("PWRLS").compareTo("3") == 0)) {
      // The timestamps are only set when this call dialed, so an existing connection records no
      // M02 to M04 metrics.
      if (!com.renmevik.wmlsjava.String.isEmpty(sVWBINI)) {
        // M02 is the difference in seconds between VWBMOD and the dial start, times 1000, e.g. 2
        // seconds gives 2000.
        WMLBrowser.setEnv("M02", (com.renmevik.wmlsjava.System.datetime2Seconds(WMLBrowser.getVar("VWBMOD")) - com.renmevik.wmlsjava.System.datetime2Seconds(sVWBINI)) * 1000);
        addMetrica("M02", "M02");
      }
      if (!com.renmevik.wmlsjava.String.isEmpty(sConnected)) {
        // SDLC links measure M04 from VWBUP; other protocols measure M03 from VWBPPP.
        if (WMLBrowser.getVar("VNPROT").compareTo("SDLC") == 0) {
          WMLBrowser.setEnv("M04", (com.renmevik.wmlsjava.System.datetime2Seconds(sConnected) - com.renmevik.wmlsjava.System.datetime2Seconds(WMLBrowser.getVar("VWBUP"))) * 1000);
          addMetrica("M04", "M04");
        } else {
          WMLBrowser.setEnv("M03", (com.renmevik.wmlsjava.System.datetime2Seconds(sConnected) - com.renmevik.wmlsjava.System.datetime2Seconds(WMLBrowser.getVar("VWBPPP"))) * 1000);
          addMetrica("M03", "M03");
        }
      }
    }
    // These three counters are stored on every call, and addMetrica then clears each source
    // variable.
    addMetrica("M11", "VWNOAN");
    addMetrica("M12", "VWNOCA");
    addMetrica("M16", "VWNRS");
  }

  /**
   * Advances the retry state kept in vNumIntentos and vTipoHost (host 1 or 2) and in vTenTel and
   * vTenDisc. When a new phone round begins, the connection variables are rebuilt.
   */
  static void prepTel()
  {
    boolean bUsaNoAdm = false;
    int iTenTel = Lang.parseInt(WMLBrowser.getVar("vTenTel"));
    int iTenDisc = Lang.parseInt(WMLBrowser.getVar("vTenDisc"));

    // The first call of a sequence starts the attempt count at 0 on host 1.
    if (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("vNumIntentos"))) {
      WMLBrowser.setVar("vNumIntentos", "0");
      WMLBrowser.setVar("vTipoHost", "1");
    }

    int iNumIntentos = Lang.parseInt(WMLBrowser.getVar("vNumIntentos")) + 1;
    WMLBrowser.setVar("vNumIntentos", com.renmevik.wmlsjava.String.toString(iNumIntentos));

    // With vMaxTries 2, attempts 1 and 2 use host 1; attempt 3 switches to host 2 and restarts the
    // count at 1.
    if ((iNumIntentos > 1) && (iNumIntentos > Lang.parseInt(WMLBrowser.getVar("vMaxTries"))) && (WMLBrowser.getVar("vTipoHost").compareTo("1") == 0))
    {
      WMLBrowser.setVar("vNumIntentos", "1");
      WMLBrowser.setVar("vTipoHost", "2");
    }

    // Once the attempts on the current number reach vMaxTries, vTenTel moves on and vTenDisc
    // starts again at 0.
    if ((iTenDisc > 0) && (iTenDisc >= Lang.parseInt(WMLBrowser.getVar("vMaxTries")))) {
      iTenTel++;
      iTenDisc = 0;
      WMLBrowser.setVar("vTenTel", iTenTel);
      WMLBrowser.setVar("vTenDisc", iTenDisc);


      if (bUsaNoAdm) iTenTel = 2;
    }
    String sMCon;
    // A vTenDisc of 0 marks a new round: a second round or later fails with error 2109, otherwise
    // the connection variables are rebuilt and the listed variables are URL-unescaped.
    if (iTenDisc == 0) {
      if (iTenTel >= 2) {
        WMLBrowser.setEnv("VWERRNO", 2109); WMLBrowser.go("$PUER"); Lang.abort("");
      }
      setVarsConexao();
      sMCon = WMLBrowser.getVar("vMCon");
      WMLBrowser.setVar("vISOCh", WMLBrowser.getVar("VNPROT").compareTo("SDLC") != 0 ? "nac" : "SDLC");
      unescapeVars("VNUSER,VNPASS,VNPREF,VNMI1,VNAWDT,VNTEL1,VNGAPN");
    } else { sMCon = WMLBrowser.getVar("vMCon"); }
    WMLBrowser.setVar("vTenDisc", iTenDisc + 1);
    // vTenTela only counts attempts for modes other than "70", "02" and "01".
    if ((sMCon.compareTo("70") != 0) && (sMCon.compareTo("02") != 0) && (sMCon.compareTo("01") != 0)) WMLBrowser.setVar("vTenTela", Lang.parseInt(WMLBrowser.getVar("vTenTela")) + 1); 
  }

  static void setVarsConexao()
  {
    // The mode comes from WAModoConexao, or from PCONNMODESDEF when that is empty.
    String sModoConexao = WMLBrowser.getVar(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAModoConexao")) ? "PCONNMODESDEF" : "WAModoConexao");
    if (sModoConexao.compareTo("02") == 0) {
      WMLBrowser.setVarsFromEnv(criaNoEthernet());
    } else if (sModoConexao.compareTo("10") == 0) {
      WMLBrowser.setVarsFromEnv(criaNoSdlc());
    } else if (sModoConexao.compareTo("70") == 0) {
      WMLBrowser.setVarsFromEnv(criaNoGprs());
    } else if ((WMLBrowser.getVar("WAUSER").compareTo("") != 0) && (WMLBrowser.getVar("WAPASS").compareTo("") != 0)) {
      WMLBrowser.setVarsFromEnv(criaNoSdlc());
      WMLBrowser.setVar("VNUSER", "$(WAUSER)");
      WMLBrowser.setVar("VNPASS", "$(WAPASS)");
      WMLBrowser.setVar("vMCon", "60");
    }
    WMLBrowser.setVarList("VNDEVT,VNCOND,VNPROT,", "$VNDEVT;$VNCOND;$VNPROT;");
  }

  /**
   * Builds the Ethernet settings as an "&"-separated name=value string, stores it under
   * WANoAdmEthernet and returns that name for setVarsFromEnv. PWRLS becomes "1", the value that
   * dialBackground tests.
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
   * Same pattern as criaNoEthernet for GPRS: PWRLS becomes "3", which turns on the SIM checks in
   * dial and dialBackground. The APN, user and password are copied from WAApn, WAUsuario and
   * WAClaveAcceso.
   */
  static String criaNoGprs() {
    String sVarsPosweb = "VNPROT=PPP&VNCOND=RMDM&VNPREF=&VNDNS1=&VNDNS2=&VNDEVT=3&VNGAPN=" + WMLBrowser.getVar("WAApn") + "&VNGPIN=4&VNTEL1=*99***1#&VNMI1=&VNCHAP=&VNUSER=" + WMLBrowser.getVar("WAUsuario") + "&VNPASS=" + WMLBrowser.getVar("WAClaveAcceso");
    WMLBrowser.setEnv("PWRLS", "3");
    WMLBrowser.setEnv("VWSBAR", "$PWSBARG");
    setParamHost("70");
    String sNoGprs = sVarsPosweb + "&vISOCh=nac&vMCon=70";
    WMLBrowser.setEnv("WANoAdmGprs", sNoGprs);
    return "WANoAdmGprs";
  }

  /**
   * Same pattern for SDLC dialing, with PWRLS "0". The prefix is the dial type (default "T")
   * followed by the prefix number, and the phone number is primary or secondary according to
   * vTipoHost.
   */
  static String criaNoSdlc()
  {
    String sPref = com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WATipoMarcacion")) ? "T" : WMLBrowser.getVar("WATipoMarcacion");
    sPref = sPref + WMLBrowser.getVar(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAPrefijoTel")) ? "PFREFTEL" : "WAPrefijoTel");
    String sTel;
    if (WMLBrowser.getVar("vTipoHost").compareTo("1") == 0) {
      sTel = WMLBrowser.getVar(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WATelPrimario")) ? "PTELPRINC" : "WATelPrimario");
    } else {
      sTel = WMLBrowser.getVar(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WATelSecundario")) ? "PTELSECUN" : "WATelSecundario");
    }
    String sVarsPosweb = "VNPROT=SDLC&VNCOND=LMDM&VNDEVT=0&VNCONR=1200&VNAWDT=&VNWDT=-1&VNPREDIAL1=&VNTEL1=" + sTel + "&VNPREF=" + sPref;
    WMLBrowser.setEnv("PWRLS", "0");
    WMLBrowser.setEnv("VWSBAR", "$PWSBARD");
    setParamHost("10");
    String sNoSdlc = sVarsPosweb + "&vISOCh=sdlc&vMCon=10";
    WMLBrowser.setEnv("WANoAdmDialSDLC", sNoSdlc);
    return "WANoAdmDialSDLC";
  }

  static void unescapeVars(String psVarList)
  {
    // psVarList is comma-separated; empty variables are left as they are.
    int i = 0; for (int iNumElements = com.renmevik.wmlsjava.String.elements(psVarList, ","); i < iNumElements; )
    {
      String sVarName = com.renmevik.wmlsjava.String.elementAt(psVarList, i, ",");
      if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar(sVarName))) {
        WMLBrowser.setVar(sVarName, URL.unescapeString(WMLBrowser.getVar(sVarName)));
      }
      i++;
    }
  }

  /**
   * Picks host, port, TPDU and timeouts for the host in vTipoHost (1 is primary, anything else
   * secondary); each configured W* value wins over its P* default. The results are written to the
   * variables that the dial and send steps read.
   */
  static void setParamHost(String tpConnection)
  {
    String sTimeCon;
    String sTpdu;
    String sNII;
	String sIsoHost;

    String sTimeRes;
    String sIsoPort;
    String sMaxTries = "";
    String sDefaultTries = "2";    

    if (WMLBrowser.getVar("vTipoHost").compareTo("1") == 0)
    {
      sIsoHost = WMLBrowser.getVar(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WT01HostPrincipal")) ? "PHOSTPRINC" : "WT01HostPrincipal");
      sIsoPort = WMLBrowser.getVar(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WT01PuertoPrincipal")) ? "PPORTPRINC" : "WT01PuertoPrincipal");
      sTpdu = WMLBrowser.getVar(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WT01TPDUPrincipal")) ? "PTPDUPRINC" : "WT01TPDUPrincipal");
      // The NII is the three characters at offset 3 of the TPDU, e.g. "6000030000" gives "003".
      sNII = com.renmevik.wmlsjava.String.subString(sTpdu, 3, 3);
      sTimeCon = com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAIpHostTmoCon")) ? WMLBrowser.getVar("PTMOCONEX") : WMLBrowser.getVar("WAIpHostTmoCon");
      sTimeRes = com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WT01TemporizadorRpta")) ? WMLBrowser.getVar("PTMORESHST") : WMLBrowser.getVar("WT01TemporizadorRpta");
      // GPRS takes its retry count from configuration with a default of "2", and Ethernet is fixed
      // at "2". A code with no matching branch leaves vMaxTries empty.
      if (tpConnection.compareTo("70") == 0) {
        sMaxTries = com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAGprsReintentos")) ? "2" : WMLBrowser.getVar("WAGprsReintentos");
      } else if (tpConnection.compareTo("02") == 0) {
        sMaxTries = "2";
      }
    } else {
      sIsoHost = WMLBrowser.getVar(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WT01HostSecundario")) ? "PHOSTSECUN" : "WT01HostSecundario");
      sIsoPort = WMLBrowser.getVar(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WT01PuertoSecundario")) ? "PPORTSECUN" : "WT01PuertoSecundario");
      sTpdu = WMLBrowser.getVar(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WT01TPDUSecundario")) ? "PTPDUSECUN" : "WT01TPDUSecundario");
      sNII = com.renmevik.wmlsjava.String.subString(sTpdu, 3, 3);
      sTimeCon = com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAIpHostAltTmoCon")) ? WMLBrowser.getVar("PTMOCONEX") : WMLBrowser.getVar("WAIpHostAltTmoCon");
      sTimeRes = com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WATemporizadorRptaAlt")) ? WMLBrowser.getVar("PTMORESHST") : WMLBrowser.getVar("WATemporizadorRptaAlt");
      if (tpConnection.compareTo("70") == 0) {
        sMaxTries = com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAGprsReintentosAlt")) ? "2" : WMLBrowser.getVar("WAGprsReintentosAlt");
      } else if (tpConnection.compareTo("02") == 0) {
        sMaxTries = "2";
      }
    }

    // Dial-up ("10") replaces the retries and both timeouts with its own settings, using the same
    // P* defaults.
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
    // A four-character timeout keeps only its last two characters, e.g. "0030" becomes "30"; other
    // lengths pass through unchanged.
    WMLBrowser.setEnv("VNCONNTO", com.renmevik.wmlsjava.String.length(sTimeCon) == 4 ? com.renmevik.wmlsjava.String.subString(sTimeCon, 2, 2) : sTimeCon);
    WMLBrowser.setEnv("VWTRTO", com.renmevik.wmlsjava.String.length(sTimeRes) == 4 ? com.renmevik.wmlsjava.String.subString(sTimeRes, 2, 2) : sTimeRes);
  }


  /**
   * Starts the link early while the user fills in the remaining screens. For PWRLS "0", or GPRS
   * with an APN, it sets vDIALBG so that the next dial skips the SIM checks. Ethernet dials once,
   * only while WAisBackGround is exactly "0".
   */
  static void dialBackground()
  {
    boolean bGprsConfigOk = false;
    if ((WMLBrowser.getVar("PWRLS").compareTo("3") == 0) && (WMLBrowser.getVar("WAApn").compareTo("") != 0)) {
      bGprsConfigOk = true;
    }

    if ((WMLBrowser.getVar("PWRLS").compareTo("0") == 0) || (bGprsConfigOk)) {
      WMLBrowser.setVar("vDIALBG", "1");
      WMLBrowser.dialUp();
    }

    if ((WMLBrowser.getVar("PWRLS").compareTo("1") == 0) && (WMLBrowser.getVar("WAisBackGround").compareTo("0") == 0)) {
      WMLBrowser.setEnv("WAisBackGround", "1");
      WMLBrowser.dial("i");
    }
  }

  static void addMetrica(String psMetrica, String psEstatistica)
  {
    int iRS = RecordStore.openStore("rsMetricas", true);
    if (isvalid(iRS)) {
      // Records have the form "M02;2000"; clearing the source afterwards keeps the value from
      // being stored twice.
      RecordStore.addRecord(iRS, psMetrica + ";" + WMLBrowser.getVar(psEstatistica));
      WMLBrowser.setEnv(psEstatistica, "");
      RecordStore.closeStore(iRS);
    }
  }

  /**
   * piStatus is a bit set: 16 aligns left, 1 saves the text in vLastMsg, 2 beeps, 8 waits PTMR
   * units and 4 jumps to the idle page and aborts. For example, 14 beeps, waits and aborts, while
   * 10 only beeps and waits.
   */
  static void showMsg(String psMsg, int piStatus)
  {
    Dialogs.setAlignment("center");
    if (bit(16, piStatus)) Dialogs.setAlignment("left");
    if (bit(1, piStatus)) WMLBrowser.setVar("vLastMsg", psMsg);

	Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] SHOW MSG=[" + psMsg + "]");
	
	// On Android with vError "1", the text goes to the rejection page instead, vError is reset and
	// the script aborts before any status bit after this is applied.
	if (WMLBrowser.getVar("ISANDROID").compareTo("1") == 0 && WMLBrowser.getVar("vError").compareTo("1") == 0) {
		WMLBrowser.setVar("vMensajeError", psMsg);
		WMLBrowser.setVar("vError", "0");
		WMLBrowser.go("$(P)Tx.wml#reprobada"); Lang.abort("");
    }
	else if (Lang.parseInt(WMLBrowser.getVar("vCierreObserver")) < 1) Dialogs.show("\n" + psMsg);
    if (bit(2, piStatus)) WMLBrowser.beep("long", 1);
    if (bit(8, piStatus)) wait(0, 0);
    if (bit(4, piStatus)) { WMLBrowser.go("$(PUIDLE)"); Lang.abort(""); }
  }

  static void showMsgDb(int piMsgId, String psReplace, int piStatus)
  {
    showMsg(getMsg(piMsgId, psReplace), piStatus);
  }

  /**
   * The view is the id divided by 100 and the key the remainder padded to two digits, e.g. 184
   * gives view "1", key "84"; the text is field 2 of the record. A negative id returns psReplace
   * itself as the message.
   */
  static String getMsg(int piMsgId, String psReplace) {
    if (piMsgId < 0) return psReplace;
    String sView = com.renmevik.wmlsjava.String.toString(piMsgId / 100);
    String sMsg = com.renmevik.wmlsjava.String.elementAt(findFuncRecord(sView, "", piMsgId % 100, 2), 2, ";");
    // "XX" is replaced before the empty check, so a record that is missing still gives the
    // fallback text.
    if (psReplace.compareTo("") != 0) sMsg = com.renmevik.wmlsjava.String.replace(sMsg, "XX", psReplace);
    if (sMsg.compareTo("") == 0) sMsg = "PROCESANDO..";
    // Stored texts hold a backslash followed by n, which is turned into a real line break here.
    return com.renmevik.wmlsjava.String.replace(sMsg, "\\n", "\n");
  }

  /**
   * Returns "" when the store cannot be opened, the view is empty or the key is not found; the
   * store is closed whenever it was opened.
   */
  static String findRecord(String psDbName, String psView, String psKey, int piKeyPos, boolean pbOrdered) {
    int iRs = RecordStore.openStore(psDbName, false);
    String sRec = "";
    if (isvalid(iRs)) {
      if (RecordStore.setView(iRs, psView, 0, ";") > 0) {
        int iId = RecordStore.findRecord(iRs, psKey, piKeyPos, ";", pbOrdered);
        if (isvalid(iId)) sRec = RecordStore.getRecord(iRs, iId);
      }
      RecordStore.closeStore(iRs);
    }
    return sRec;
  }

  static String findFuncRecord(String psView, String psKeyPrefix, int piKey, int piViewSize) {
    // The key is the prefix followed by piKey zero-padded to piViewSize digits, matched on field 1
    // of the ordered "func" store.
    return findRecord("func", psView, psKeyPrefix + com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(piKey), "0", piViewSize), 1, true);
  }

  public static void showMsgHost(String psErrorCode, int piStatus)
  {
    showMsg(getHostErrorMsg(psErrorCode), piStatus);
  }

  public static String getHostErrorMsg(String psErrorCode)
  {
    // Host codes use view "H", e.g. code "5" looks up key "05"; unlike getMsg, there is no
    // fallback text, so an unknown code gives "".
    return com.renmevik.wmlsjava.String.elementAt(findFuncRecord("H", "", Lang.parseInt(psErrorCode), 2), 2, ";");
  }

  static void wait(int piBeginTicks, int piDelay)
  {
    // Busy-waits until start plus 50 ticks per unit; piDelay 0 or less uses PTMR, so PTMR 3 waits
    // 150 ticks. Passing piBeginTicks counts the wait from an earlier moment.
    int lastTimer = (piBeginTicks > 0 ? piBeginTicks : com.renmevik.wmlsjava.System.currentTicks()) + 50 * (piDelay <= 0 ? Lang.parseInt(WMLBrowser.getVar("PTMR")) : piDelay);
    while (lastTimer > com.renmevik.wmlsjava.System.currentTicks());
  }

  public static String getNext(String nome, int vPadLeft)
  {
    // The wrap value is all nines at the padded width, e.g. width 3 gives 999, which rolls over to
    // 001; otherwise the value increases by one, e.g. 004 becomes 005.
    String sMaxValue = com.renmevik.wmlsjava.String.padLeft("", "9", vPadLeft);
    int iNum = Lang.parseInt(WMLBrowser.getVar(nome));

    iNum = iNum == Lang.parseInt(sMaxValue) ? 1 : iNum + 1;
    String sPadded = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(iNum), "0", vPadLeft);
    WMLBrowser.setEnv(nome, sPadded);
    // vUpdateComercio marks that a commerce counter changed.
    WMLBrowser.setVar("vUpdateComercio", "1");

    return sPadded;
  }

  public static String getTicket()
  {
    int iNum = Lang.parseInt(WMLBrowser.getVar("WAReferencia"));

    // Values below 1 become 1, and the result is stored back zero-padded to four digits, e.g. 7
    // becomes "0007".
    iNum = iNum >= 1 ? iNum : 1;
    String sPadded = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(iNum), "0", 4);
    WMLBrowser.setEnv("WAReferencia", sPadded);

    return sPadded;
  }

  public static String getLote()
  {
    // Normalizes WALote to three zero-padded digits and stores it back, e.g. 12 becomes "012".
    String sPadded = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(Lang.parseInt(WMLBrowser.getVar("WALote"))), "0", 3);
    WMLBrowser.setEnv("WALote", sPadded);
    return sPadded;
  }

  public static String getSerie()
  {
	String sSerial ;
	String ret;
    int iLength; int index;
    sSerial = WMLBrowser.getVar("SERLNO");
    iLength = com.renmevik.wmlsjava.String.length(sSerial);
    ret = "";
    // Only the numeric characters of SERLNO are kept, and the last eight are returned, e.g.
    // "AB1234567890" gives "34567890".
    for (index = 0; index < iLength; index++) {
      if (com.renmevik.wmlsjava.String.isNumeric(com.renmevik.wmlsjava.String.charAt(sSerial, index))) ret = ret + com.renmevik.wmlsjava.String.charAt(sSerial, index);
    }
    sSerial = ret;
    return com.renmevik.wmlsjava.String.subString(sSerial, com.renmevik.wmlsjava.String.length(sSerial) - 8, 8);
  }

  /**
   * Looks up the hex value stored under sRid in WAIDProdAID and returns its eight bits as "1"/"0"
   * fields, highest first. For example, A5 (165) gives "1;0;1;0;0;1;0;1", so field 0 is bit 128
   * and field 2 is bit 32.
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
    String sByte7 = bit(128, iByte) ? "1" : "0";

    sResposta = sByte7 + ";" + sByte6 + ";" + sByte5 + ";" + sByte4 + ";" + sByte3 + ";" + sByte2 + ";" + sByte1 + ";" + sByte0;

	Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>> identificaValActivo RET=[" + sResposta + "]");

    return sResposta;
  }

  public static String identificaBin(String psBinTran)
  {
    String sMarca;
    String sBinTran = com.renmevik.wmlsjava.String.subString(psBinTran, 0, 6);
	String sRid;
	
	Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] bin tx=[" + sBinTran + "]");
	
    // The ranges compare six-character strings lexicographically, which matches numeric order for
    // six-digit BINs. The order of the branches matters: Mastercard's 51-55 and Diners'
    // 644000-659999 are tested before the wider Maestro ranges. 352800-358999 falls between the
    // AMEX ranges and goes to JCB.
    if ((sBinTran.compareTo("400000") >= 0) && (sBinTran.compareTo("499999") <= 0)) {
      sMarca = "VISA";  sRid = "A000000003";
    } else if (((sBinTran.compareTo("222100") >= 0) && (sBinTran.compareTo("272099") <= 0)) || ((sBinTran.compareTo("510000") >= 0) && (sBinTran.compareTo("559999") <= 0)))
    {
      sMarca = "MASTERCARD"; sRid = "A000000004";
    } else if (((sBinTran.compareTo("300000") >= 0) && (sBinTran.compareTo("305999") <= 0)) || 
      ((sBinTran.compareTo("309000") >= 0) && (sBinTran.compareTo("309999") <= 0)) || 
      ((sBinTran.compareTo("360000") >= 0) && (sBinTran.compareTo("369999") <= 0)) || 
      ((sBinTran.compareTo("380000") >= 0) && (sBinTran.compareTo("396999") <= 0)) || 
      ((sBinTran.compareTo("601100") >= 0) && (sBinTran.compareTo("601109") <= 0)) || 
      ((sBinTran.compareTo("601120") >= 0) && (sBinTran.compareTo("601149") <= 0)) || 
      (sBinTran.compareTo("601174") == 0) || 
      ((sBinTran.compareTo("601177") >= 0) && (sBinTran.compareTo("601179") <= 0)) || 
      ((sBinTran.compareTo("601186") >= 0) && (sBinTran.compareTo("601199") <= 0)) || 
      ((sBinTran.compareTo("644000") >= 0) && (sBinTran.compareTo("659999") <= 0)))
    {
      sMarca = "DINERS"; sRid = "A000000152";
    } else if (((sBinTran.compareTo("500000") >= 0) && (sBinTran.compareTo("509999") <= 0)) || 
      ((sBinTran.compareTo("560000") >= 0) && (sBinTran.compareTo("623999") <= 0)) || 
      ((sBinTran.compareTo("625000") >= 0) && (sBinTran.compareTo("699999") <= 0)))
    {
      sMarca = "MAESTRO"; sRid = "A000000004";
    } else if (((sBinTran.compareTo("306000") >= 0) && (sBinTran.compareTo("308999") <= 0)) || 
      ((sBinTran.compareTo("310000") >= 0) && (sBinTran.compareTo("352799") <= 0)) || 
      ((sBinTran.compareTo("359000") >= 0) && (sBinTran.compareTo("359999") <= 0)) || 
      ((sBinTran.compareTo("370000") >= 0) && (sBinTran.compareTo("379999") <= 0)))
    {
      sMarca = "AMEX"; sRid = "A000000025";
    } else if ((sBinTran.compareTo("352800") >= 0) && (sBinTran.compareTo("358999") <= 0)) {
      sMarca = "JCB"; sRid = "A000000065";
    } else if ((sBinTran.compareTo("624000") >= 0) && (sBinTran.compareTo("624999") <= 0)) {
      sMarca = "UNIONPAY"; sRid = "A000000333";
    } else { sMarca = "OTRAS"; sRid = "A000000611"; }

    // vMarca is set as a side effect; the returned flags come from the RID picked for the brand.
    WMLBrowser.setVar("vMarca", sMarca);
    return identificaValActivo(sRid);
  }

  static boolean binIsVisa(String psBin) {
    // Tests field 0 of the brand flags, which is bit 128 of the configured byte for the BIN's
    // brand.
    boolean bBinIsVisa = actionIsEnabledForBrand(psBin, 0);
    Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] Bin is Visa?=[" + com.renmevik.wmlsjava.String.toString(bBinIsVisa) + "]");
    return bBinIsVisa;
  }

  static boolean PagoRapidoIsEnabledForBrand(String psAidPan, boolean pbPrChip) {
    // With pbPrChip set, psAidPan is used directly as the lookup key; otherwise it is a card
    // number that is mapped to a brand first. Field 2 holds bit 32.
    String sEntry = pbPrChip ? identificaValActivo(psAidPan) : identificaBin(psAidPan);
    String sIsActionEnabled = com.renmevik.wmlsjava.String.elementAt(sEntry, 2, ";");
    Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] Pago Rapido está habilitado?=[" + sIsActionEnabled + "]");
    return sIsActionEnabled.compareTo("1") == 0;
  }

  static boolean isEnabledForBrand(String psCardNumber, int iOp, String sAction)
  {
    boolean bIsEnable = actionIsEnabledForBrand(psCardNumber, iOp);
    Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] " + sAction + " está habilitado?=[" + com.renmevik.wmlsjava.String.toString(bIsEnable) + "]");
    return bIsEnable;
  }

  static boolean actionIsEnabledForBrand(String psCardBin, int piActionColumn) {
	Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] actionIsEnabledForBrand called, with psCardNumber;piActionColumn : =[" + psCardBin + ";" + com.renmevik.wmlsjava.String.toString(piActionColumn) + "]");
	
    // piActionColumn indexes the flags from identificaBin, highest bit first, so 0 tests bit 128
    // and 7 tests bit 1.
    return com.renmevik.wmlsjava.String.elementAt(identificaBin(psCardBin), piActionColumn, ";").compareTo("1") == 0;
  }


  public static void start() {
    setVarsIni();
    // Lang.abort after go stops the script, so the jump is the last action.
    WMLBrowser.go("$(P)cfgTBCom.wsc#goMenu('', '', '3')");
    Lang.abort("");
  }

  static void setVarsIni()
  {
	String vSoftware = com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAVerSoftware")) ? WMLBrowser.getVar("PVERSOFT") : WMLBrowser.getVar("WAVerSoftware");
	// The stored version always ends up equal to PVERSOFT: any other value is replaced by it.
	vSoftware = vSoftware.compareTo(WMLBrowser.getVar("PVERSOFT")) != 0 ? WMLBrowser.getVar("PVERSOFT") : vSoftware;
	WMLBrowser.setEnv("WAVerSoftware", vSoftware);
  }

  public static void goComercio()
  {
     WMLBrowser.setVar("vTipoTrx", "0");
    // vComercioIni, when set, selects the commerce to initialize instead of the current one.
    String sComercio = com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("vComercioIni")) ? WMLBrowser.getVar("WAComercio") : WMLBrowser.getVar("vComercioIni");
    Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] sComercio no goComercio=[" + sComercio + "]");
    Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] WAComercio no goComercio=[" + WMLBrowser.getVar("WAComercio") + "]");
    setVarsIni();
    verifyTrxBlock(false, false);

    // Status 14 aborts, so initialization cannot go on while the current commerce has counted
    // transactions.
    if (hasLote()) {
      showMsg("DIARIO CON\nOPERACIONES", 14);
    }
    WMLBrowser.setVar("vUpdateComercioFromIni", "S");
    // A different commerce is loaded first, and vUrlTrx brings control back to goClaveSist
    // afterwards.
    if (sComercio.compareTo(WMLBrowser.getVar("WAComercio")) != 0) {
      WMLBrowser.setVar("vComercio", sComercio);
      WMLBrowser.setVar("vUrlTrx", "$(P)ini.wsc#goClaveSist()");
      WMLBrowser.go("$(P)cfgTBCom.wsc#getComercio()");
      Lang.abort("");
    }
	Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] =[" + "" + "]");
    goClaveSist();
  }

  public static void goClaveSist()
  {
    String esn;

    if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WATerminalID")))
      esn = WMLBrowser.getVar("WATerminalID");
    else {
      esn = getSerie();
    }

    WMLBrowser.setEnv("WATerminalID", esn);
    // For a special initialization, goSerie ends in Lang.abort, so the password screen below is
    // set up only for a normal one.
    if (WMLBrowser.getVar("WAiniEspecial").compareTo("") != 0) {
      goSerie(); }
    WMLBrowser.setVar("vTitle", "INICIALIZAR");
    WMLBrowser.setVar("vLabel", "CLAVE");
    WMLBrowser.setVar("vAfterAdmPassUri", "$(P)ini.wml#serie");
    WMLBrowser.go("$(P)menuSist.wml#claveAdm");
  }

  public static void goSerie()
  {
    if (WMLBrowser.getVar("WAiniEspecial").compareTo("") != 0) {
      WMLBrowser.setVar("vSerie", WMLBrowser.getVar("vSerieEspecial"));
    }
	
    String sSerie = WMLBrowser.getVar("vSerie");

    String esn = getSerie();
    
    
    String sTPDU = WMLBrowser.getVar(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WT01TPDUPrincipal")) ? "PTPDUPRINC" : "WT01TPDUPrincipal");

    String sListaTPDU = WMLBrowser.getVar("PTPDUDESA");
    // If the current TPDU appears in the PTPDUDESA list, the entered serial is accepted as the
    // device serial, so the mismatch check below cannot fail.
    for (int i = 0; i < com.renmevik.wmlsjava.String.elements(sListaTPDU, ";"); i++) {
      if (com.renmevik.wmlsjava.String.elementAt(sListaTPDU, i, ";").compareTo(sTPDU) == 0) {
        esn = sSerie;
		Console.printLn("Viu num de serie");
        break;
      }
    }
	Console.printLn("Antes isFirstIdComercio 1");
    // The first commerce must use this device's own serial; any other commerce must not reuse a
    // serial already stored for a different commerce.
    if (isFirstIdComercio(WMLBrowser.getVar("WAComercio"), true) && (esn.compareTo(sSerie) != 0)) {
      showMsg("NUMERO DE SERIE INCORRECTO", 10);
      WMLBrowser.go("$(P)ini.wml#serie");
      Lang.abort("");
    }
    Console.printLn("Antes isFirstIdComercio 2");
    if (!isFirstIdComercio(WMLBrowser.getVar("WAComercio"), true) && (findSerie(sSerie, WMLBrowser.getVar("WAComercio")))) {
      showMsg("EL No DE SERIE\nYA EXISTE", 10);
      WMLBrowser.go("$(P)ini.wml#serie");
      Lang.abort("");
    }
    WMLBrowser.setEnv("WATerminalID", sSerie);
    // A missing or zero reference starts at "0001".
    if ((com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAReferencia"))) || (Lang.parseInt(WMLBrowser.getVar("WAReferencia")) == 0)) {
      WMLBrowser.setEnv("WAReferencia", "0001");
    }

	Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] numero referencia=[" + WMLBrowser.getVar("WAReferencia") + "]");
	
    Console.printLn("Antes Preptel");
	
	
    // Redials rerun processISO with prepTel enabled; prepTel runs once here and dialBackground
    // starts the link while the reference and batch screens are shown.
    setupDial("$(P)ini.wsc#processISO(1)");
    prepTel();
    dialBackground();
    Console.printLn("Depois Preptel");
    if (WMLBrowser.getVar("WAiniEspecial").compareTo("") != 0) { goReferencia(); } else { WMLBrowser.go("$(P)ini.wml#referencia"); }
    Lang.abort("");
  }

  public static void goReferencia()
  {
    if (WMLBrowser.getVar("WAiniEspecial").compareTo("") != 0) {
      WMLBrowser.setVar("vReferencia", WMLBrowser.getVar("vReferenciaEspecial"));
    }
    // The entered reference is padded to four digits, e.g. "7" becomes "0007".
    String sPadded = com.renmevik.wmlsjava.String.padLeft(WMLBrowser.getVar("vReferencia"), "0", 4);
    WMLBrowser.setEnv("WAReferencia", sPadded);

    if (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WALote"))) {
      WMLBrowser.setEnv("WALote", "001");
    }
    if (WMLBrowser.getVar("WAiniEspecial").compareTo("") != 0) { goLote(); } else { WMLBrowser.go("$(P)ini.wml#lote"); }
    Lang.abort("");
  }
  public static void goLote() {
    if (WMLBrowser.getVar("WAiniEspecial").compareTo("") != 0) {
      WMLBrowser.setVar("vLote", WMLBrowser.getVar("vLoteEspecial"));
    }
    // The batch is padded to three digits; processISO(0) does not run prepTel again, since goSerie
    // already did.
    String sPadded = com.renmevik.wmlsjava.String.padLeft(WMLBrowser.getVar("vLote"), "0", 3);
    WMLBrowser.setEnv("WALote", sPadded);
    processISO(0);
  }

  public static void processISO(int piPrepTel) {
    // WAINIAUTOBS "1" suppresses the first message; the "CONECTADO" message is shown after dial
    // returns either way.
    if (WMLBrowser.getVar("WAINIAUTOBS").compareTo("1") != 0) {
      showMsg("INICIALIZACION\n\nCONECTANDO", 0);
    }

    dial(piPrepTel, 1);

    showMsg("INICIALIZACION\n\nCONECTADO", 0);
    WMLBrowser.go("$(P)iniSend.wsc#processISO()"); Lang.abort("");
  }

  static boolean isFirstIdComercio(String vParam, boolean findComercio)
  {
    String vIdComercio;
    boolean bNotFirst;
    boolean bIsFirstId = false;
    bNotFirst = false;
    int iRsComercio = RecordStore.openStore("rsComercio", false);
    if (isvalid(iRsComercio)) {	
      if (findComercio) {
        int iRecId = RecordStore.findRecord(iRsComercio, "WAComercio=" + vParam, 1, "&", false);
        if (isvalid(iRecId))
          vIdComercio = WMLBrowser.getVarFromStr(RecordStore.getRecord(iRsComercio, iRecId), "IDComercio");
      }
      RecordStore.setOrderKey(iRsComercio, 1, "&");
      int iRecId = RecordStore.findFirstRecord(iRsComercio);
      vIdComercio = com.renmevik.wmlsjava.String.elementAt(RecordStore.getRecord(iRsComercio, iRecId), 1, "&");
      // Records are ordered by field 1 of their "&" list, and the first one is compared with
      // vParam zero-padded to nine digits, e.g. "123" becomes "000000123".
      bIsFirstId = vIdComercio.compareTo(com.renmevik.wmlsjava.String.padLeft(vParam, "0", 9)) == 0 ? true : bNotFirst;
    }
    RecordStore.closeStore(iRsComercio);
    return bIsFirstId;
  }

  static boolean findSerie(String vSerie, String vComercio)
  {
    String vCheckComercio;
    String vCheckSerie;
    boolean bSerie = false;
    int iRsComercio = RecordStore.openStore("rsComercio", false);

    if (isvalid(iRsComercio)) {
      RecordStore.setOrderKey(iRsComercio, 0, ";");
      int iRecId = RecordStore.findFirstRecord(iRsComercio);

      while ((isvalid(iRecId)) && (iRecId > 0)) {
        String sRecord = RecordStore.getRecord(iRsComercio, iRecId);
        vCheckComercio = WMLBrowser.getVarFromStr(sRecord, "WAComercio");
        vCheckSerie = WMLBrowser.getVarFromStr(sRecord, "WATerminalID");

        // Records of vComercio itself are skipped, so only another commerce using the same serial
        // returns true; the loop stops at the first such record.
        if (vCheckComercio.compareTo(vComercio) != 0)
        {
          if (vCheckSerie.compareTo(vSerie) == 0) { bSerie = true; }
          else
          {
            bSerie = false;
          }
        }
        if (bSerie == true)
        {
          break;
        }
        iRecId = RecordStore.findNextRecord(iRsComercio);
      }
    }
    RecordStore.closeStore(iRsComercio);
    return bSerie;
  }
}
