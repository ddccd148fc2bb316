/*
 * Prints terminal configuration and parameter reports and shows status messages, reading values
 * from browser variables and record stores. Each report opens the printer, writes titled sections
 * through title and printLine, closes the printer, then navigates to another WML card and calls
 * Lang.abort. printLine is the shared failure path. On a failed print it closes the printer and
 * the record-store handle saved in vRsTrx, then leaves the script. Message text comes from the
 * "func" record store through getMsg and findFuncRecord. Many report fields use getValue, which
 * falls back from a WA/WT01 variable to a P-prefixed default.
 */
package com.sylefen.pwjar.scripts;

import com.renmevik.wmlsjava.Console;
import com.renmevik.wmlsjava.Dialogs;
import com.renmevik.wmlsjava.ISO;
import com.renmevik.wmlsjava.Lang;
import com.renmevik.wmlsjava.PINPad;
import com.renmevik.wmlsjava.Printer;
import com.renmevik.wmlsjava.RecordStore;
import com.renmevik.wmlsjava.WMLBrowser;
import com.renmevik.wmlsjava.Wmls2Java;

/**
 * Holds only static members. isvalid, used throughout to test store handles and record ids, is not
 * declared here, so it comes from Wmls2Java.
 */
public class repConfig  extends Wmls2Java {
  /**
   * True only when every bit set in piBit is also set in piValor, so a multi-bit mask needs all of
   * its bits. For example, bit(6, 4) is false because 4 & 6 = 4, not 6.
   */
  static boolean bit(int piBit, int piValor) {
    return (piValor&piBit) == piBit;
  }

  static String getBit(int piBit, int piValor) {
    return bit(piBit, piValor) ? "1" : "0";
  }

  /**
   * piStatus is a set of flags: 16 left-aligns, 1 stores the text in vLastMsg, 2 beeps, 8 waits
   * the PTMR delay, and 4 jumps to idle and aborts. For example, 14 = 2 + 4 + 8 beeps, waits, then
   * goes idle. 0xA = 2 + 8 beeps and waits but returns to the caller.
   */
  static void showMsg(String psMsg, int piStatus) {
    Dialogs.setAlignment("center");
    if (bit(16, piStatus)) {
      Dialogs.setAlignment("left");
    }

    if (bit(1, piStatus)) {
      WMLBrowser.setVar("vLastMsg", psMsg);
    }

    Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] SHOW MSG=["+psMsg+"]");
    // On Android with vError set to "1", the text goes to the rejection card instead of a dialog.
    // vError is cleared first so the next message takes the normal path. The abort means the beep,
    // wait and idle flags never run on this path.
    if (WMLBrowser.getVar("ISANDROID").compareTo("1") == 0 && WMLBrowser.getVar("vError").compareTo("1") == 0) {
      WMLBrowser.setVar("vMensajeError", psMsg);
      WMLBrowser.setVar("vError", "0");
      WMLBrowser.go("$(P)Tx.wml#reprobada");
      Lang.abort("");
    }
    else
    if (Lang.parseInt(WMLBrowser.getVar("vCierreObserver")) < 1) {
      // The dialog is shown only while vCierreObserver parses below 1. A newline is put before the
      // text.
      Dialogs.show("\n" + psMsg);
    }

    if (bit(2, piStatus)) {
      WMLBrowser.beep("long", 1);
    }

    if (bit(8, piStatus)) {
      // Passing 0 for both arguments starts the wait from the current tick and uses the PTMR
      // delay.
      wait(0, 0);
    }

    // Checked last, so the beep and the wait finish before the script leaves for the idle page.
    if (bit(4, piStatus)) {
      WMLBrowser.go("$(PUIDLE)");
      Lang.abort("");
    }
  }

  /**
   * Resolves piMsgId to text through getMsg, then shows it with the same flag rules as showMsg.
   */
  static void showMsgDb(int piMsgId, String psReplace, int piStatus) {
    showMsg(getMsg(piMsgId, psReplace), piStatus);
  }

  /**
   * A negative id makes psReplace the message itself. Otherwise the id is split into view id/100
   * and key id%100. For example, 141 gives view "1" and key "41", and 2 gives view "0" and key
   * "02". Field 2 of the matching ';'-separated record is the text.
   */
  static String getMsg(int piMsgId, String psReplace) {
    String sMsg;

    if (piMsgId < 0) {
      sMsg = psReplace;
    }
    else {
      String sView = com.renmevik.wmlsjava.String.toString(piMsgId/100);
      sMsg = com.renmevik.wmlsjava.String.elementAt(findFuncRecord(sView, "", piMsgId%100, 2), 2, ";");

      // Every "XX" in the stored text is replaced only when psReplace is non-empty, so an empty
      // argument leaves the placeholder as it is.
      if (psReplace.compareTo("") != 0) {
        sMsg = com.renmevik.wmlsjava.String.replace(sMsg, "XX", psReplace);
      }

      // An empty result, from a missing record or an empty field, falls back to a fixed text. This
      // check runs after the replacement, so the fallback never carries a placeholder.
      if (sMsg.compareTo("") == 0) {
        sMsg = "PROCESANDO..";
      }
    }

    // Turns the two-character sequence backslash-n in stored texts into real line breaks. This
    // also applies to the negative-id path, where psReplace is used as given.
    return com.renmevik.wmlsjava.String.replace(sMsg, "\\n", "\n");
  }

  /**
   * Returns "" when the store does not open, when setView reports no records, or when the key is
   * not found. Once the store is open, it is closed on every path, so each call leaves no handle
   * open.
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
   * Searches the "func" store on field 1 with an ordered search. The key is psKeyPrefix plus piKey
   * zero-padded to piViewSize digits. For example, piKey 5 with size 2 gives "05".
   */
  static String findFuncRecord(String psView, String psKeyPrefix, int piKey, int piViewSize) {
    return findRecord("func", psView, psKeyPrefix+com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(piKey), "0", piViewSize), 1, true);
  }

  public static void showMsgHost(String psErrorCode, int piStatus) {
    showMsg(getHostErrorMsg(psErrorCode), piStatus);
  }
  
  /**
   * The error code is parsed to an int and re-padded to two digits in view "H", so "5" and "05"
   * both find key "05". The text is field 2 of the record, and no "PROCESANDO.." fallback applies
   * here.
   */
  public static String getHostErrorMsg(String psErrorCode) {
    return com.renmevik.wmlsjava.String.elementAt(findFuncRecord("H", "", Lang.parseInt(psErrorCode), 2), 2, ";");
  }

  /**
   * Spins until the tick counter reaches a start point plus the delay times 50. A piBeginTicks of
   * 0 or less starts from the current tick. A piDelay of 0 or less uses PTMR; for example, PTMR
   * "3" waits 150 ticks.
   */
  static void wait(int piBeginTicks, int piDelay) {
    int lastTimer;

    lastTimer = (piBeginTicks > 0 ? piBeginTicks : com.renmevik.wmlsjava.System.currentTicks())+(piDelay <= 0 ? Lang.parseInt(WMLBrowser.getVar("PTMR")) : piDelay)*50;
    while (lastTimer > com.renmevik.wmlsjava.System.currentTicks()) {
    }
  }

  /**
   * Fits two strings onto one line: 21 columns when isCaps is true (the width callers use with
   * double-width text), 42 otherwise. If the joined text already fills the width it is cut to that
   * width; otherwise spaces go between the two parts. For example, "FECHA" and "HORA" at 42 get 33
   * spaces between them.
   */
  static String justificaStrings(String left, String right, boolean isCaps) {
    int iCols;
    String strFinal;

    iCols = isCaps ? 21 : 42;
    if (com.renmevik.wmlsjava.String.length(left+right) >= iCols) {
      strFinal = com.renmevik.wmlsjava.String.subString(left+right,0,iCols);
    }
    else
    {
      strFinal = left;
      while (com.renmevik.wmlsjava.String.length(strFinal+right) < iCols) {
        strFinal += " ";
      }
      strFinal += right;
    }
    return strFinal;
  }

  /**
   * psDatetime is read as YYYYMMDDhhmmss by fixed offsets. YYYY is replaced before YY, and MMM
   * before MM, so the longer tokens are not broken up by the shorter ones. Tokens are
   * case-sensitive, so MM (month) and mm (minute) do not clash.
   */
  static String formatDate(String psDatetime, String psFormato) {
    String sDate = psFormato;

    sDate = com.renmevik.wmlsjava.String.replace(sDate, "YYYY", com.renmevik.wmlsjava.String.subString(psDatetime, 0, 4));
    sDate = com.renmevik.wmlsjava.String.replace(sDate, "YY"  , com.renmevik.wmlsjava.String.subString(psDatetime, 2, 2));
    // MMM becomes a month abbreviation picked by month - 1 from the ';' list. For example, month
    // "05" picks index 4, "MAYO".
    sDate = com.renmevik.wmlsjava.String.replace(sDate, "MMM" , com.renmevik.wmlsjava.String.elementAt("ENE;FEB;MAR;ABR;MAYO;JUN;JUL;AGO;SEPT;OCT;NOV;DIC", Lang.parseInt(com.renmevik.wmlsjava.String.subString(psDatetime, 4, 2))-1, ";"));
    sDate = com.renmevik.wmlsjava.String.replace(sDate, "MM"  , com.renmevik.wmlsjava.String.subString(psDatetime, 4, 2));
    sDate = com.renmevik.wmlsjava.String.replace(sDate, "DD"  , com.renmevik.wmlsjava.String.subString(psDatetime, 6, 2));
    sDate = com.renmevik.wmlsjava.String.replace(sDate, "hh"  , com.renmevik.wmlsjava.String.subString(psDatetime, 8, 2));
    sDate = com.renmevik.wmlsjava.String.replace(sDate, "mm"  , com.renmevik.wmlsjava.String.subString(psDatetime, 10, 2));
    sDate = com.renmevik.wmlsjava.String.replace(sDate, "ss"  , com.renmevik.wmlsjava.String.subString(psDatetime, 12, 2));

    return sDate;
  }

  /**
   * Strips leading zeros. For example, "000012345" gives "12345". An all-zero string counts every
   * character and returns "", and an empty input stays empty.
   */
  static String formatImporte(String pValue) {

    int iTam = 0;
    int iPos = 0;

    iTam = com.renmevik.wmlsjava.String.length(pValue);

    for(int index = 0; index < iTam; index++){
      if(com.renmevik.wmlsjava.String.charAt(pValue, index).compareTo("0") == 0)
        iPos++;
      else
        break;
    }

    return com.renmevik.wmlsjava.String.subString(pValue,iPos, iTam);
  }

  /**
   * Builds a number mask with one N per digit of WANumDigitos. The last two digits follow the
   * escaped point, and an escaped comma separates each group of three integer digits. Up to 3
   * digits the mask stays "N\.NN". The first loop pass pads to the current length, so it adds
   * nothing because of the post-increment. For example, 6 digits gives "N\,NNN\.NN".
   */
  static String formatNumDig(){

    int inumDig = Lang.parseInt(WMLBrowser.getVar("WANumDigitos"));
    String sformat = "N\\.NN";
    int iLeng = com.renmevik.wmlsjava.String.length(sformat);

    if(inumDig > 3){
      for(int i=0; i<inumDig-2; i++){
        if(i%3 == 0 && i > 0){
          sformat = "\\," + sformat;
          iLeng += 2;
        }
        sformat = com.renmevik.wmlsjava.String.padLeft(sformat, "N", iLeng++);
      }
    }

    return sformat;
  }

  /**
   * Width is 21 for double-width titles and 42 otherwise, and longer text is cut. Shorter text
   * gets half the slack (rounded down) as spaces on the left, then is padded on the right to the
   * full width. For example, "FIN DE REPORTE" (14 characters) at 21 gets 3 spaces on the left and
   * 4 on the right.
   */
  static String formatCenter(String psField, boolean pbDoubleAnchor) {
    int iCols = pbDoubleAnchor ? 21 : 42;
    int iLen = com.renmevik.wmlsjava.String.length(psField);

    return iLen > iCols ? com.renmevik.wmlsjava.String.subString(psField, 0, iCols) : com.renmevik.wmlsjava.String.padRight(com.renmevik.wmlsjava.String.padLeft("", " ", (iCols-iLen)/2)+psField, " ", iCols);
  }

  /**
   * An invalid return, or the codes 4000 or 4001, counts as failure. The failure path never
   * returns to the caller. Android aborts after showing the error card. Other platforms call
   * showMsgDb with flags 14, which beep, wait, then jump to idle and abort.
   */
  public static void printLine(String text) {
    int iRet;

    if (!isvalid(iRet = Printer.printLn(text)) || iRet == 4000 || iRet == 4001) {
      Printer.close();
      // Callers that hold a store open save its handle in vRsTrx before printing, so a failure in
      // the middle of a loop still closes that store.
      if (Lang.parseInt(WMLBrowser.getVar("vRsTrx")) > 0) {
        RecordStore.closeStore(Lang.parseInt(WMLBrowser.getVar("vRsTrx")));
      }

      if (WMLBrowser.getVar("ISANDROID").compareTo("1") == 0) {
       WMLBrowser.setVar("vMensajeError", "¡IMPRESORA SIN PAPEL! :(");
       WMLBrowser.go("$(P)Tx.wml#reprobada");
       Lang.abort("");
      }
      else
      showMsgDb(2, "", 14);
    }
  }

  /**
   * Prints one blank line through printLine so that a printer failure runs its failure handling.
   * Reports call it after closing their own print job.
   */
  public static void checkPaper(){
    Printer.open();
    printLine("\n");
    Printer.close();
  }

  /**
   * Sets the idle timeout and idle URL, then fills vB1..vB35 with labels "01 " to "35 " and
   * vAK1..vAK35 with their index before jumping to psUrl. The abort means the caller never
   * continues past this call.
   */
  public static void montaMenu(String psUrl) {

    WMLBrowser.setEnv("VWKIDL", "$PKIDL");
    WMLBrowser.setEnv("VWKURL", "$PUIDLE");

    for (int i=1; i<=35; i++){
      WMLBrowser.setVar("vB"+com.renmevik.wmlsjava.String.toString(i), com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(i), "0", 2)+" ");
      WMLBrowser.setVar("vAK"+com.renmevik.wmlsjava.String.toString(i), i);
    }

    WMLBrowser.go(psUrl);
    Lang.abort("");
    
  }

  /**
   * Advances the counter held in nome and wraps to 1 after the all-nines value of width vPadLeft.
   * For example, at width 3, "041" becomes "042" and "999" becomes "001". The new value is stored
   * with setEnv, and vUpdateComercio is flagged.
   */
  public static String getNext(String nome, int vPadLeft) {

    String n = com.renmevik.wmlsjava.String.padLeft("", "9", vPadLeft);
    int num = Lang.parseInt(WMLBrowser.getVar(nome));
		num = (num == Lang.parseInt(n)) ? 1 : num+1;

		String value = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(num), "0", vPadLeft);
		WMLBrowser.setEnv(nome, value);
		WMLBrowser.setVar("vUpdateComercio", "1");
		
		return value;
  }

  /**
   * Does not increment. It only clamps WAReferencia to at least 1 and zero-pads it to 4 digits, so
   * "7" becomes "0007", then writes the result back.
   */
  public static String getTicket() {

		int num = Lang.parseInt(WMLBrowser.getVar("WAReferencia"));
		num = (num >= 1) ? num : 1;

		String value = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(num), "0", 4);
		WMLBrowser.setEnv("WAReferencia", value);

		return value;
  }

  /**
   * Normalizes WALote to a 3-digit zero-padded form, so "5" becomes "005", and writes it back to
   * the environment.
   */
  public static String getLote() {

		String value = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(Lang.parseInt(WMLBrowser.getVar("WALote"))), "0", 3);

		WMLBrowser.setEnv("WALote", value);

		return value;

  }

  /**
   * Keeps only the digits of SERLNO and returns the last 8. For example, "AB-123-456789" gives
   * digits "123456789", and the result is "23456789".
   */
  public static String getSerie() {

		String serial = WMLBrowser.getVar("SERLNO");
		int num = com.renmevik.wmlsjava.String.length(serial);
		String ret = "";

		for (int index = 0; index < num; index++) {
			if (com.renmevik.wmlsjava.String.isNumeric(com.renmevik.wmlsjava.String.charAt(serial, index)))
				ret += com.renmevik.wmlsjava.String.charAt(serial, index);
		}

		serial = ret;
		return com.renmevik.wmlsjava.String.subString(serial, com.renmevik.wmlsjava.String.length(serial) - 8, 8);

  }
  
   /**
    * WATipoMonedaSelec "0" selects the base currency variables, and any other value selects the Ex
    * variables. pbIsSymbol chooses the symbol over the code.
    */
   static String getMoneda(boolean pbIsSymbol) {

    return WMLBrowser.getVar("WATipoMonedaSelec").compareTo("0") == 0
        ? WMLBrowser.getVar(pbIsSymbol ? "WASimMoneda" : "WACodMoneda")
        : WMLBrowser.getVar(pbIsSymbol ? "WASimMonedaEx" : "WACodMonedaEx");
  }


  /**
   * Prints each BIN record of rsBinCuoDif as fields 0 and 1, then returns to the system menu.
   */
  public static void printBinesCuoDif() {
    String sRec, sLinha;
    int iRec, iRsTable;
    String linha = "";

    iRsTable  = com.renmevik.wmlsjava.RecordStore.openStore("rsBinCuoDif", false);
    // The handle is stored before any printing so that printLine can close the store if the
    // printer fails.
    WMLBrowser.setVar("vRsTrx", iRsTable);

    // With no store or no records, shows a message with flags 0xA (beep and wait), then montaMenu
    // jumps away and aborts, so the printing below is never reached.
    if (!isvalid(iRsTable) || RecordStore.getNumRecords(iRsTable) == 0) {
      RecordStore.closeStore(iRsTable);
      showMsg("NO EXISTE BIN", 0xA);
      montaMenu("$(P)menuSist.wml#menuSist");
    }

    if(WMLBrowser.getVar("ISANDROID").compareTo("1") != 0) {
      showMsg("\nIMP. BINES\n\nIMPRIMIENDO", 0);
    }

    Printer.open();
    title(formatCenter("*BINES CUOTA DIFERIDO*",true) + "\n");

    // Walks the store with findFirstRecord and findNextRecord, and stops at the first id that is
    // invalid or 0 or less.
    for (iRec = com.renmevik.wmlsjava.RecordStore.findFirstRecord(iRsTable); isvalid(iRec) && iRec > 0; iRec = RecordStore.findNextRecord(iRsTable)) {

      sRec = RecordStore.getRecord(iRsTable, iRec);

      // The two fields are joined with " / ", with five trailing spaces, and justificaStrings
      // pushes them to the right edge of the 42-column line.
      sLinha = " : " + com.renmevik.wmlsjava.String.elementAt(sRec, 0, ";") + " / " + com.renmevik.wmlsjava.String.elementAt(sRec, 1, ";") + "     ";

      linha = justificaStrings("      BIN/Ind. Bin", sLinha, false);
      printLine(linha);
    }

    // Feeds PCVLF newline characters at the end of the report.
    linha = com.renmevik.wmlsjava.String.padLeft("", "\n", Lang.parseInt(WMLBrowser.getVar("PCVLF")));
    printLine(linha);
    Printer.close();
    checkPaper();
    RecordStore.closeStore(iRsTable);
    montaMenu("$(P)menuSist.wml#menuSist");
  }



   /**
    * Prints application, browser, service and hardware versions, then returns to idle. These lines
    * use Printer.printLn directly, so only title and checkPaper go through printLine's failure
    * handling.
    */
   public static void printConfig() {

    String sValServ = "";
    String sValVer = "";
    String linha = "";

    Printer.open();

    title("CONFIGURACION GENERAL");
    Printer.printLn("\n\n");


    Printer.printLn("APP: " + WMLBrowser.getVar("MM") + WMLBrowser.getVar("CCCC") + WMLBrowser.getVar("PPVERSION"));
    // Android terminals take the version values from APWVER and AVWVER instead of PVERPOSWEB and
    // the browser version pair.
    if(WMLBrowser.getVar("ISANDROID").compareTo("1") != 0){
      Printer.printLn("POSWEB: " + WMLBrowser.getVar("PVERPOSWEB"));
      Printer.printLn("BROWSER: " + WMLBrowser.getVar("#VWVER") + WMLBrowser.getVar("#VWSVER"));
    }
    else {
      Printer.printLn("POSWEB: "   + WMLBrowser.getVar("APWVER"));
      Printer.printLn("BROWSER: " + WMLBrowser.getVar("AVWVER"));
    }
      Printer.printLn("VPERU: "   + WMLBrowser.getVar("PWMAMVERSION"));

    // WSVLABEL and WSVVERSAO are parallel ';' lists read by the same index. The loop stops at the
    // first empty label, so an empty entry ends the listing even if more follow.
    for (int i = 0;!com.renmevik.wmlsjava.String.isEmpty(com.renmevik.wmlsjava.String.elementAt(WMLBrowser.getVar("WSVLABEL") , i, ";")); i++) {

      sValServ = com.renmevik.wmlsjava.String.elementAt(WMLBrowser.getVar("WSVLABEL"), i, ";");
      sValVer = com.renmevik.wmlsjava.String.elementAt(WMLBrowser.getVar("WSVVERSAO"), i, ";");

      Printer.printLn(sValServ + ": " + sValVer);


    }

    Printer.printLn("\n\n");

    Printer.printLn("MODELO: " + WMLBrowser.getVar("MODELNO"));
    Printer.printLn("NUMERO SERIAL: " + WMLBrowser.getVar("SERLNO"));

    // The PP* variables are printed only when getInfo("00") returns PP_OK, and they are read after
    // that call.
    if(PINPad.PP_OK == PINPad.getInfo("00")) {
      Printer.printLn("FABRICANTE: " + WMLBrowser.getVar("PPManuf"));
      Printer.printLn("FIRMWARE: " + WMLBrowser.getVar("PPFWVer"));
      Printer.printLn("KERNEL EMV: " + WMLBrowser.getVar("PPEMVBaseVer"));
      Printer.printLn("IP: " + com.renmevik.wmlsjava.String.subString(WMLBrowser.getVar("PPAppVer"), 0, 10));
    }

    Printer.printLn("POSNET: " + (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("#PNVER")) ? "N/A" : WMLBrowser.getVar("#PNVER")));
    Printer.printLn("POSNETPW: " + (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("PWCVER")) ? WMLBrowser.getVar("PWCVER") : "N/A"));

    // PSDKOSMAP is read as a key-value string, and the key is VWOSVER with dots removed from both.
    // For example, "1.2.3" looks up key "123". With no match, the raw VWOSVER is used. The value
    // is stored as PPSDK and printed from there.
    String sSDK = WMLBrowser.getVarFromStr(com.renmevik.wmlsjava.String.replace(WMLBrowser.getVar("PSDKOSMAP"),".",""), com.renmevik.wmlsjava.String.replace(WMLBrowser.getVar("VWOSVER"), ".", ""));

    sSDK = sSDK.compareTo("") == 0 ? WMLBrowser.getVar("VWOSVER") : sSDK;
    WMLBrowser.setEnv("PPSDK", sSDK);
    Printer.printLn("SDK: " + WMLBrowser.getVar("PPSDK"));

    linha = com.renmevik.wmlsjava.String.padLeft("", "\n", Lang.parseInt(WMLBrowser.getVar("PCVLF")));
    Printer.printLn(linha);
    Printer.close();
    checkPaper();
    WMLBrowser.go("$(PUIDLE)");
    Lang.abort("");

  }

  /**
   * For each RID in a fixed list, prints the activation flags stored for it in WAIDProdAID, one
   * line per bit, and labels the block with a brand name from ListaMarca.
   */
  public static void printConfig2() {

    Dialogs.setAlignment("center");
    Dialogs.show("\nPREPARANDO\n\nPARA IMPRIMIR");

    Printer.printLn("\n\n");
    Printer.open();
    title("TABLA ACTIVACION\nPRODUCTOS POR AID");
    Printer.printLn("\n\n");

    int iByte;
    String sByte7, sByte6, sByte5, sByte4, sByte3, sByte2, sByte1, sByte0;
    String sRid = "";
    String sResposta = "";
    String sMarca = "";
    String linha = "";

    // The order of this list sets the print order. ListaMarca maps each RID to a brand name as
    // key=value pairs joined by '&', read with getVarFromStr.
    String sListaRid = "A000000003;A000000065;A000000004;A000000025;A000000152;A000000333";
    WMLBrowser.setVar("ListaMarca" , "A000000003=VISA&A000000004=MASTERCARD-MAESTRO&A000000025=AMEX&A000000152=DINERS&A000000065=JCB&A000000333=UNION PAY");
    
    for (int i = 0; i < com.renmevik.wmlsjava.String.elements(sListaRid, ";"); i++) {

        sRid = com.renmevik.wmlsjava.String.elementAt(sListaRid, i, ";");
        sResposta = WMLBrowser.getVarFromStr(WMLBrowser.getVar("WAIDProdAID"), sRid);
        sMarca = WMLBrowser.getVarFromStr(WMLBrowser.getVar("ListaMarca"), sRid);

        // The hex value for the RID becomes an int whose bits are printed from 128 down to 1. For
        // example, "C8" is 200 = 128 + 64 + 8, which prints Cierre, DCC and Cuotas as 1 and the
        // rest as 0.
        iByte = ISO.hexToInt(sResposta, true);

        sByte0 = bit(1, iByte) ? "1" : "0";
        sByte1 = bit(2, iByte) ? "1" : "0";
        sByte2 = bit(4, iByte) ? "1" : "0";
        sByte3 = bit(8, iByte) ? "1" : "0";
        sByte4 = bit(16, iByte) ? "1" : "0";
        sByte5 = bit(32, iByte) ? "1" : "0";
        sByte6 = bit(64, iByte) ? "1" : "0";
        sByte7 = bit(128, iByte) ? "1" : "0";

        Printer.printLn(sMarca + ":");
        Printer.printLn("Cierre = " + sByte7);
        Printer.printLn("DCC = " + sByte6);
        Printer.printLn("Pago Rapido = " + sByte5);
        Printer.printLn("Pre Autorizacion = " + sByte4);
        Printer.printLn("Cuotas = " + sByte3);
        Printer.printLn("RFU = " + sByte2);
        Printer.printLn("RFU = " + sByte1);
        Printer.printLn("RFU = " + sByte0);
        Printer.printLn("\n");

     }

    linha = com.renmevik.wmlsjava.String.padLeft("", "\n", Lang.parseInt(WMLBrowser.getVar("PCVLF")));
    printLine(linha);
    Printer.close();
    checkPaper();
    WMLBrowser.go("$(PUIDLE)");
    Lang.abort("");

  }

  /**
   * Prints sample lines in several height and width modes and VWPRNFON values, then restores
   * VWPRNFON "0" and modes 0 before the feed. It does not navigate, so control returns to the
   * caller.
   */
  public static void checkPrint() {

    Printer.open();

    Printer.setHeightMode(0);
    Printer.setWidthMode(0);
    printLine("ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^-abcdefghijklmno");

    Printer.setHeightMode(2);
    Printer.setWidthMode(0);
    printLine("ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^-abcdefghijklmno");

    WMLBrowser.setEnv("VWPRNFON","1");

    Printer.setHeightMode(0);
    Printer.setWidthMode(0);
    printLine("ABCDEFGHIJKLMNOPQRSTUVWX");

    Printer.setHeightMode(2);
    Printer.setWidthMode(2);
    printLine("ABCDEFGHIJKLMNOPQRSTUVWX");

    WMLBrowser.setEnv("VWPRNFON","2");

    Printer.setHeightMode(0);
    Printer.setWidthMode(0);
    printLine("ABCDEFGHIJKLMNOPQRSTUVWX");

    Printer.setHeightMode(2);
    Printer.setWidthMode(2);
    printLine("ABCDEFGHIJKLMNOPQRSTUVWX");

    WMLBrowser.setEnv("VWPRNFON","3");

    Printer.setHeightMode(2);
    Printer.setWidthMode(2);
    printLine("ABCDEF");

    WMLBrowser.setEnv("VWPRNFON","0");

    Printer.setHeightMode(0);
    Printer.setWidthMode(0);
    printLine(com.renmevik.wmlsjava.String.padLeft("", "\n", Lang.parseInt(WMLBrowser.getVar("PCVLF"))));
    Printer.close();
  }


  /**
   * Prints one line with height mode 1 and width mode 2, then resets both to 0. Callers rely on
   * this reset so that following lines print at normal size.
   */
  static void title(String psTitle) {

    Printer.setHeightMode(1);
    Printer.setWidthMode(2);
    printLine(psTitle);
    Printer.setHeightMode(0);
    Printer.setWidthMode(0);
  }

  /**
   * Prints the report header, the general EMV parameters, the application table and the key table,
   * in that order, then returns to the EMV parameter menu.
   */
  public static void printParamEmv() {

    String linha = "";
    String sMsg = WMLBrowser.getVar("ISANDROID").compareTo("1") == 0 ? "\nPARAMETROS EMV\n\nIMPRIMIENDO" : "\nPARAM EMV\n\nIMPRIMIENDO";

    showMsg(sMsg, 0);
    Printer.open();

    //*****************************Encabezado*************************************
    printLine(justificaStrings("FECHA", "HORA", false) + "\n");
    // Date and time come from separate System.datetime calls, formatted as "DD/MM/YYYY" and
    // "hh:mm:ss", and are placed at the two ends of a 42-column line.
    printLine(justificaStrings(formatDate(com.renmevik.wmlsjava.System.datetime(), "DD/MM/YYYY"), formatDate(com.renmevik.wmlsjava.System.datetime(), "hh:mm:ss"), false));

    title(formatCenter("CONFIGURACION", true));
    printLine("\n\n");

    // *******************************Tabla EMV General ***********************************
    printLine(formatCenter("**TABLA EMV GENERAL**", false));
    title("PARAMETRO  VALOR");
    title("---------  -----");
    // Fallback shows "SI" whenever PFBERR holds any non-empty value.
    printLine("Hab. EMV Fallback  :" + (WMLBrowser.getVar("PFBERR").compareTo("") != 0 ? "SI" : "NO"));
    printLine("Ter. Capabilities  :" + WMLBrowser.getVar("PEMVTC"));
    printLine("Ter. T. Qualifiers :" + WMLBrowser.getVar("PTTQ"));


    printLine("\n\n");

    printTablaEMVApp();

    printLine("\n\n");

    printTablaKeyData();

    printLine("\n\n");

    title(formatCenter("FIN DE REPORTE", true));

    linha = com.renmevik.wmlsjava.String.padLeft("", "\n", Lang.parseInt(WMLBrowser.getVar("PCVLF")));
    printLine(linha);
    Printer.close();

    WMLBrowser.go("$(P)menuSist.wml#menuParEMV");
    Lang.abort("");

  }


  /**
   * The store name is "02C" followed by the value getVarFromEnv returns for WACOMMID, given
   * WAComercio. Its handle goes to vRsTrx so printLine can close it if printing fails.
   */
  static void printTablaEMVApp() {

    printLine(formatCenter("**TABLA EMV APP IDs**", false));
    title("PARAMETRO  VALOR");
    title("---------  -----");

    int idTable = RecordStore.openStore("02C" + WMLBrowser.getVarFromEnv("WACOMMID", WMLBrowser.getVar("WAComercio")), false);
    WMLBrowser.setVar("vRsTrx",idTable);

    if (isvalid(idTable)) {

      // Visits records by asking getNextRecordId for the id after the last one, starting from 0,
      // until it gets an invalid id or one that is 0 or less.
      for (int iRecId = RecordStore.getNextRecordId(idTable, 0); isvalid(iRecId) && iRecId > 0; iRecId = RecordStore.getNextRecordId(idTable, iRecId)) {

        String sRecord = RecordStore.getRecord(idTable, iRecId);

        // Field 0 is a number printed minus one, so "3" shows as Table ID "2". Field 1 is a
        // key=value string read with getVarFromStr.
        String tableId = com.renmevik.wmlsjava.String.toString(Lang.parseInt(com.renmevik.wmlsjava.String.elementAt(sRecord, 0, ";")) - 1);
        sRecord = com.renmevik.wmlsjava.String.elementAt(sRecord, 1, ";");

        String floorLimit = WMLBrowser.getVarFromStr(sRecord, "vT02LimitePiso");
        String tdol = WMLBrowser.getVarFromStr(sRecord, "vT02TDOL");
        WMLBrowser.getVarFromStr(sRecord, "vT02DDOL");


        String linha = "Table ID           : " + tableId + "\n";
        linha += "Applic ID          : " + WMLBrowser.getVarFromStr(sRecord,"vT02AID") + "\n";
        linha += "Floor Limit        : " + com.renmevik.wmlsjava.String.formatCurrency(formatImporte(floorLimit), false) + "\n";
        linha += "Version Number     : " + WMLBrowser.getVarFromStr(sRecord,"vT02Version1") + "\n";
        linha += "ICC TAC Denial     : " + WMLBrowser.getVarFromStr(sRecord,"vT02TACDenial") + "\n";
        linha += "ICC TAC Online     : " + WMLBrowser.getVarFromStr(sRecord,"vT02TACOnline") + "\n";
        linha += "ICC TAC Default    : " + WMLBrowser.getVarFromStr(sRecord,"vT02TACDefault") + "\n";
        // TDOL is split into its first 16 characters and the rest on a continuation line.
        linha += "TDOL               : " + com.renmevik.wmlsjava.String.subString(tdol,0,16) +"\n";
        linha += "                   : " + com.renmevik.wmlsjava.String.subString(tdol,16,com.renmevik.wmlsjava.String.length(tdol)) +"\n";
       linha += "DDOL               : " + WMLBrowser.getVarFromStr(sRecord,"vT02DDOL") + "\n";

       // Contactless limits are added only when WMODELCLS is "1".
       if(WMLBrowser.getVar("WMODELCLS").compareTo("1") == 0) {
            String ctlsTransLimit = "", ctlsCVMLimit = "", ctlsFloorLimit = "";
            ctlsTransLimit = WMLBrowser.getVarFromStr(sRecord,"vT02LimTrans");
            ctlsCVMLimit = WMLBrowser.getVarFromStr(sRecord,"vT02LimVeriTarj");
            ctlsFloorLimit = WMLBrowser.getVarFromStr(sRecord,"vT02LimPisoCLESS");

            linha += "CLESS TRANS. LIMIT : " + com.renmevik.wmlsjava.String.formatCurrency(formatImporte(ctlsTransLimit), false) + "\n";
            linha += "CLESS CVM RE. LIMIT: " + com.renmevik.wmlsjava.String.formatCurrency(formatImporte(ctlsCVMLimit), false) + "\n";
            linha += "CLESS CVM RE. LIMIT PR Soles: ";

            // The quick-pay limits are printed only when WAIndicadorPgRap and WAPgRapSinPIN are
            // both "1". The amount comes from getValue with a PMAX* fallback; otherwise "0.00" is
            // printed.
            linha += (WMLBrowser.getVar("WAIndicadorPgRap").compareTo("1") == 0 && WMLBrowser.getVar("WAPgRapSinPIN").compareTo("1") == 0 ? com.renmevik.wmlsjava.String.formatCurrency(getValue("WAImporteMaxSoles", "PMAXSOLPR"), false) + "\n" : "0.00\n");
            linha += "CLESS CVM RE. LIMIT PR Dolares ";
            linha += (WMLBrowser.getVar("WAIndicadorPgRap").compareTo("1") == 0 && WMLBrowser.getVar("WAPgRapSinPIN").compareTo("1") == 0 ? com.renmevik.wmlsjava.String.formatCurrency(getValue("WAImporteMaxDolares", "PMAXDOLPR"), false) + "\n" : "0.00\n");
            linha += "CLESS FLOOR LIMIT  : " + com.renmevik.wmlsjava.String.formatCurrency(formatImporte(ctlsFloorLimit), false) + "\n";
      }

        printLine(linha + "\n");
      }

      RecordStore.closeStore(idTable);
    }
   

  }

  /**
   * Prints each record of store "03" using the same record layout as the application table: a
   * number in field 0 and key=value pairs in field 1.
   */
  static void printTablaKeyData() {


    printLine(formatCenter("**TABLA EMV KEY DATA**", false));
    title("PARAMETRO  VALOR");
    title("---------  -----");

    int idTable = RecordStore.openStore("03", false);
    WMLBrowser.setVar("vRsTrx",idTable);

    if (isvalid(idTable)) {

      for (int iRecId = RecordStore.getNextRecordId(idTable, 0); isvalid(iRecId) && iRecId > 0; iRecId = RecordStore.getNextRecordId(idTable, iRecId)) {

        String sRecord = RecordStore.getRecord(idTable, iRecId);

        // The index is field 0 minus one, zero-padded to two digits, so "1" prints as "00".
        String tableIndex = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(Lang.parseInt(com.renmevik.wmlsjava.String.elementAt(sRecord, 0, ";")) - 1), "0", 2);
        sRecord = com.renmevik.wmlsjava.String.elementAt(sRecord, 1, ";");

        String publicKeyIndex = WMLBrowser.getVarFromStr(sRecord, "vT03KeyIndex");
        String keyExp = WMLBrowser.getVarFromStr(sRecord, "vT03KeyExponent");
        String asocId = WMLBrowser.getVarFromStr(sRecord, "vT03KeyRID");
        String keyLen = WMLBrowser.getVarFromStr(sRecord, "vT03KeyLEN");

        String linha = "Table Index       : " + tableIndex + "\n";
        linha += "Public Key Index  : " + publicKeyIndex + "\n";
        // The stored length is parsed as a decimal int, and only the first two characters of its
        // hex form are printed.
        linha += "Key Len           : " + com.renmevik.wmlsjava.String.subString(ISO.intToHex(Lang.parseInt(keyLen), false),0,2)+ "\n";
        linha += "Asoc ID           : " + asocId + "\n";
        linha += "Key Exp           : " + keyExp + "\n\n";

        printLine(linha);
      }

      RecordStore.closeStore(idTable);
    }

  }

  /**
   * Prints merchant, host and general parameters, then navigates to the URL held in vBackPrint.
   */
  public static void printParametros() {

    int len = 0;
    int len1 = 0;

    String linha = "";

    showMsg("\nIMPRIMIENDO", 0);
    Printer.open();

    //*****************************Encabezado*************************************
    printLine(justificaStrings("FECHA", "HORA", false));
    printLine(justificaStrings(formatDate(com.renmevik.wmlsjava.System.datetime(), "DD/MM/YYYY"), formatDate(com.renmevik.wmlsjava.System.datetime(), "hh:mm:ss"), false) + "\n\n");
    title(formatCenter("CONFIGURACION", true) + "\n\n");

    //*********************************Comercios************************************
    title("**DATOS DEL COMERCIO**");
    len = 6;
    linha = "Nombre del Comercio:\n";
    linha += com.renmevik.wmlsjava.String.padLeft("", " ", len) + WMLBrowser.getVar("WANmComercio") + "\n";
    linha += "Ciudad del Comercio:\n";
    linha += com.renmevik.wmlsjava.String.padLeft("", " ", len) + WMLBrowser.getVar("WACidComercio") + " - " + WMLBrowser.getVar("WAPais") + "\n\n";
    printLine(linha);

    //************************************Host***************************************
    title("\n**PARAMETROS HOST**");
    len = 20;
    linha = com.renmevik.wmlsjava.String.padRight("Cod Comercio", " ", len) + ":" + getValue("WAComercio", "PCARDACCID") + "\n";
    // The terminal serial is the last 8 characters of WATerminalID, or of PCARDACCID when
    // WATerminalID is empty.
    linha += com.renmevik.wmlsjava.String.padRight("Serie Terminal", " ", len) + ":" + getSerial("WATerminalID", "PCARDACCID") + "\n";
    linha += com.renmevik.wmlsjava.String.padRight("TPDU Primario", " ", len) + ":" + getValue("WT01TPDUPrincipal", "PTPDUPRINC") + "\n";
    linha += com.renmevik.wmlsjava.String.padRight("NII", " ", len) + ":" + getNII("WT01TPDUPrincipal", "PTPDUPRINC") + "\n";
    linha += com.renmevik.wmlsjava.String.padRight("TPDU Secundario", " ", len) + ":" + getValue("WT01TPDUSecundario", "PTPDUSECUN") + "\n";
    linha += com.renmevik.wmlsjava.String.padRight("NII Secundario", " ", len) + ":" + getNII("WT01TPDUSecundario", "PTPDUSECUN") + "\n";
    // getTipoConexion, called while this block is built, also writes the resolved mode to
    // WAModoConexao before it is read below.
    linha += com.renmevik.wmlsjava.String.padRight("Tipo de Conexion", " ", len) + ":" + getTipoConexion();
    printLine(linha);
    String sModoConexao = WMLBrowser.getVar("WAModoConexao");
    // Modes "70" and "02" print the IP host block, and "10" prints the dial block. Any other mode
    // prints neither and goes straight to the timeouts.
    if (sModoConexao.compareTo("70") == 0 ||
            sModoConexao.compareTo("02") == 0) {

      linha = com.renmevik.wmlsjava.String.padRight("IP Host Principal", " ", len) + ":" + getValue("WT01HostPrincipal", "PHOSTPRINC") + "\n";
      linha += com.renmevik.wmlsjava.String.padRight("Puerto", " ", len) + ":" + getValue("WT01PuertoPrincipal", "PPORTPRINC") + "\n";
      linha += com.renmevik.wmlsjava.String.padRight("Incluir Longitud", " ", len) + ":SI\n";
      linha += com.renmevik.wmlsjava.String.padRight("PING", " ", len) + ":" + getLabel("WAIsPingIPHost", "PHABPING", "S_N") + "\n";
      linha += com.renmevik.wmlsjava.String.padRight("TimeOut Conexion", " ", len) + ":" + getValue("WAIpHostTmoCon", "PTMOCONEX") + " seg.\n";
      linha += com.renmevik.wmlsjava.String.padRight("TimeOut Respuesta", " ", len) + ":" + getSegundos("WT01TemporizadorRpta", "PTMORESHST") + " seg.\n";
      linha += com.renmevik.wmlsjava.String.padRight("IP Host Alterno", " ", len) + ":" + getValue("WT01HostSecundario", "PHOSTSECUN") + "\n";
      linha += com.renmevik.wmlsjava.String.padRight("Puerto", " ", len) + ":" + getValue("WT01PuertoSecundario", "PPORTSECUN") + "\n";
      linha += com.renmevik.wmlsjava.String.padRight("Incluir Longitud", " ", len) + ":SI\n";
      linha += com.renmevik.wmlsjava.String.padRight("PING", " ", len) + ":" + getLabel("WAIsPingPHostA", "PHABPING", "S_N");
      printLine(linha);
    } else
      if (sModoConexao.compareTo("10") == 0) {

          linha = com.renmevik.wmlsjava.String.padRight("Prefijo Tel", " ", len) + ":" + WMLBrowser.getVar("WAPrefijoTel") + "\n";
          linha += com.renmevik.wmlsjava.String.padRight("Tel Primario", " ", len) + ":" + WMLBrowser.getVar("WATelPrimario") + "\n";
          linha += com.renmevik.wmlsjava.String.padRight("Tel Secundario", " ", len) + ":" + WMLBrowser.getVar("WATelSecundario") + "\n";
          linha += com.renmevik.wmlsjava.String.padRight("T. Marcacion", " ", len) + ":" + getLabel("WATipoMarcacion", "", "TP") + "\n";
          linha += com.renmevik.wmlsjava.String.padRight("Tipo de llamada", " ", len) + ":" + getLabel("WATipoLlamada", "", "NF") + "\n";
          linha += com.renmevik.wmlsjava.String.padRight("Reintentos", " ", len) + ":" + WMLBrowser.getVar("WAReintentosDial") + "\n";
          linha += com.renmevik.wmlsjava.String.padRight("TimeOut Conexion", " ", len) + ":" + getValue("WATmoEspDial", "PTMORESHST") + " seg.";
          printLine(linha);
      }
    // These timeouts print for every connection mode, including after the IP block.
    linha = com.renmevik.wmlsjava.String.padRight("TimeOut Respuesta", " ", len) + ":" + getSegundos("WT01TemporizadorRpta", "PTMORESHST") + " seg.\n";
    linha += com.renmevik.wmlsjava.String.padRight("TimeOut Terminal", " ", len) + ":" + WMLBrowser.getVar("PKIDL") + " seg.\n\n";
    printLine(linha);

    title("\nPARAMETROS GENERALES");
    len1 = 20;
    linha = com.renmevik.wmlsjava.String.padRight("Modo Funcion", " ", len1) + ":" + getModoFuncion("WT01TipoSoftware", "PTPSOFT") + "\n";
    // The release line adds "20" and the first six characters of WT01FechaHora after the software
    // version.
    linha += com.renmevik.wmlsjava.String.padRight("Version Rel. Apl", " ", len1) + ":" + getValue("WAVerSoftware", "PVERSOFT") + " - 20" + com.renmevik.wmlsjava.String.subString(WMLBrowser.getVar("WT01FechaHora"), 0, 6) + "\n";
    linha += com.renmevik.wmlsjava.String.padRight("Venta Cuotas", " ", len1) + ":" + getLabel("WAIsFuncVentaCuota", "PHABCUOTA", "S_N") + "\n";
    linha += com.renmevik.wmlsjava.String.padRight("Cuotas Diferido", " ", len1) + ":" + getLabel("WAIsCuotasDif", "PISCUOTDIF", "S_N") + "\n";
    linha += com.renmevik.wmlsjava.String.padRight("Grupo Opc. Dif. 1", " ", len1) + ":" + getValue("WT01Grupo1OpcionesDif", "PGRP1OPD") + "\n";
    linha += com.renmevik.wmlsjava.String.padRight("Grupo Opc. Dif. 2", " ", len1) + ":" + getValue("WT01Grupo2OpcionesDif", "PGRP2OPD") + "\n";
    linha += com.renmevik.wmlsjava.String.padRight("Cuotas Compulsivas", " ", len1) + ":" + getLabel("WAIsCuotasComp", "PISCTCOMP", "S_N") + "\n";
    linha += com.renmevik.wmlsjava.String.padRight("Hab Simulacion", " ", len1) + ":NO\n";
    linha += com.renmevik.wmlsjava.String.padRight("Retiro", " ", len1) + ":" + getLabel("WAIsFuncCashBack", "PHABCASH", "S_N") + "\n";
    linha += com.renmevik.wmlsjava.String.padRight("Habilitar RET VEA", " ", len1) + ":NO\n";
    linha += com.renmevik.wmlsjava.String.padRight("POS Servicios", " ", len1) + ":" + getLabel("WAIsFuncPosServic", "PHABSERV", "S_N") + "\n";
    linha += com.renmevik.wmlsjava.String.padRight("Cancelacion", " ", len1) + ":" + getLabel("WAIsAnulacion", "PISANUL", "S_N") + "\n";
    // Reads WT01TipoSoftware without getValue's fallback. "1" adds the tip and waiter fields, and
    // any other value, including empty, adds pre-authorization.
    if (WMLBrowser.getVar("WT01TipoSoftware").compareTo("1") == 0) {
      linha += com.renmevik.wmlsjava.String.padRight("Hab. Propina Online", " ", len1) + ":" + getLabel("WAIsPropinaOn", "PHABPROPON", "S_N") + "\n";
      linha += com.renmevik.wmlsjava.String.padRight("Hab. Ingreso Mozo", " ", len1) + ":" + getLabel("WAIsIngMozo", "PHABINGMOZO", "S_N") + "\n";
      linha += com.renmevik.wmlsjava.String.padRight("PosPropina", " ", len1) + ":" + getLabel("WAIsPOSPRO", "PHABPOSPRO", "S_N") + "\n";
      linha += com.renmevik.wmlsjava.String.padRight("Porc. Adicional", " ", len1) + ":" + getValue("WT01PorcentajePropina", "PMPROPINA") + "\n";
      linha += com.renmevik.wmlsjava.String.padRight("Num Meseros", " ", len1) + ":" + getValue("WANumMeseros", "PNOMESEROS") + "\n";
    } else {
      linha += com.renmevik.wmlsjava.String.padRight("Hab. Preautorizacion", " ", len1) + ":" + getLabel("WAIsPreAutoriz", "PHABPREAUT", "S_N") + "\n";
    }
    linha += com.renmevik.wmlsjava.String.padRight("Hab. POS Emergencia", " ", len1) + ":" + getLabel("WAIsPosEmerg", "PHABPOSTER", "S_N") + "\n";
    linha += com.renmevik.wmlsjava.String.padRight("Hab. Impresora", " ", len1) + ":" + getLabel("WAIsImpresora", "PISIMPRES", "S_N") + "\n";
    linha += com.renmevik.wmlsjava.String.padRight("Hab. PreImpresion", " ", len1) + ":" + getLabel("WAIsPreImp", "PISPREIMP", "S_N");
    printLine(linha);

    linha = com.renmevik.wmlsjava.String.padRight("Cod. Moneda", " ", len1) + ":" + getMoneda(false)+ "\n";
    linha += com.renmevik.wmlsjava.String.padRight("Sim. Moneda", " ", len1) + ":" + getMoneda(true) + "\n";
    linha += com.renmevik.wmlsjava.String.padRight("Multimoneda", " ", len1) + ":" + getLabel("WAIsMultimoneda", "PISMULTMON", "A_I") + "\n";
    linha += com.renmevik.wmlsjava.String.padRight("Entorno C/D", " ", len1) + ":INACTIVO\n";
    // The supervisor password is masked, so only whether it is set is printed.
    linha += com.renmevik.wmlsjava.String.padRight("Clave Supervisor", " ", len1) + ":" + maskValue(getValue("WT01ClaveSupervisor", "PSENSUP")) + "\n";
    linha += com.renmevik.wmlsjava.String.padRight("Cve void activo", " ", len1) + ":" + getLabel("WAIsClaveAnulacion", "PHABCLVOID", "S_N") + "\n";
    linha += com.renmevik.wmlsjava.String.padRight("Cve cierre activo", " ", len1) + ":" + getLabel("WAIsClaveCierre", "PHABCLVCIE", "S_N") + "\n";
    linha += com.renmevik.wmlsjava.String.padRight("Cve tecleo activo", " ", len1) + ":" + getLabel("WAIsClaveTecleo", "PHABCLVMAN", "S_N") + "\n";
    linha += com.renmevik.wmlsjava.String.padRight("Nombre Track I", " ", len1) + ":" + getLabel("WAIsImpTrack1", "PISIMPT1", "S_N") + "\n";
    linha += com.renmevik.wmlsjava.String.padRight("Verifica FExp", " ", len1) + ":" + getLabel("WAIsFechaExp", "PISFECEXP", "S_N") + "\n";
    linha += com.renmevik.wmlsjava.String.padRight("Verifica LUHN", " ", len1) + ":" + getLabel("WAIsChkLUHN", "PCHKLUHN", "S_N") + "\n";
    linha += com.renmevik.wmlsjava.String.padRight("Solici 4 digitos", " ", len1) + ":" + getLabel("WAIs4UltimosDig", "PHAB4ULTDG", "S_N") + "\n";
    linha += com.renmevik.wmlsjava.String.padRight("Enmascar. activo", " ", len1) + ":" + getLabel("WAIsEnmascPan", "PHABEMASK", "S_N") + "\n";
    // The automatic close hour appears only for WT01TipoSoftware "0". An empty value skips it
    // here, although getModoFuncion falls back to PTPSOFT.
    if (WMLBrowser.getVar("WT01TipoSoftware").compareTo("0") == 0) {
      linha += com.renmevik.wmlsjava.String.padRight("Hora Cierre Auto.", " ", len1) + ":" + getHora("WT01HrCierreAutomatico", "PHRCIEAUT") + "\n";
    }
    linha += com.renmevik.wmlsjava.String.padRight("CVV2", " ", len1) + ":" + getLabel("WT01IndicadorSolicitudCVV2", "PHABCVV2", "AT") + "\n";
    linha += com.renmevik.wmlsjava.String.padRight("ESN", " ", len1) + ":" + getTerminal() + "\n";
    linha += com.renmevik.wmlsjava.String.padRight("Ind. Perfil PR", " ", len1) + ":" + getLabel("WAIndicadorPgRap", "PHABPR", "A_I") + "\n";
    linha += com.renmevik.wmlsjava.String.padRight("Imp. Max. Soles PR", " ", len1) + ":" + com.renmevik.wmlsjava.String.formatCurrency(getValue("WAImporteMaxSoles", "PMAXSOLPR"), false) + "\n";
    linha += com.renmevik.wmlsjava.String.padRight("Imp. Max. Dolares PR", " ", len1) + ":" + com.renmevik.wmlsjava.String.formatCurrency(getValue("WAImporteMaxDolares", "PMAXDOLPR"), false) + "\n";
    linha += com.renmevik.wmlsjava.String.padRight("PR Credito", " ", len1) + ":" + getLabel("WAPgRapCred", "PHABPRCRED", "S_N") + "\n";
    linha += com.renmevik.wmlsjava.String.padRight("PR Debito", " ", len1) + ":" + getLabel("WAPgRapDeb", "PHABPRDEB", "S_N") + "\n";
    linha += com.renmevik.wmlsjava.String.padRight("PR Voucher Reducido", " ", len1) + ":" + getLabel("WAPgRapVouchRed", "PPRVCHRED", "S_N") + "\n";
    linha += com.renmevik.wmlsjava.String.padRight("PR Sin PIN", " ", len1) + ":" + getLabel("WAPgRapSinPIN", "PPRSINPIN", "S_N") + "\n\n";
    printLine(linha);

    title("\n\n" + formatCenter("FIN DE REPORTE", true));

    linha = com.renmevik.wmlsjava.String.padLeft("", "\n", Lang.parseInt(WMLBrowser.getVar("PCVLF")));
    printLine(linha);

    Printer.close();
    WMLBrowser.go(WMLBrowser.getVar("vBackPrint"));
    Lang.abort("");
  }

  /**
   * Returns the pValor variable unless it is empty, in which case the pValorDefault variable is
   * used. For example, an empty WAComercio yields PCARDACCID.
   */
  static String getValue(String pValor, String pValorDefault) {

    return com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar(pValor)) ? WMLBrowser.getVar(pValorDefault) : WMLBrowser.getVar(pValor);
  }

  /**
   * Any non-empty value becomes "****", and empty stays "", so the length is never shown.
   */
  private static String maskValue(String pValor) {

    return com.renmevik.wmlsjava.String.isEmpty(pValor) ? "" : "****";
  }

  /**
   * Returns the last 8 characters of the resolved value.
   */
  static String getSerial(String pValor, String pValorDefault) {

    String sValor = getValue(pValor, pValorDefault);
    return com.renmevik.wmlsjava.String.subString(sValor, com.renmevik.wmlsjava.String.length(sValor) - 8, 8);
  }

  /**
   * A 3-character value is returned as it is. Otherwise 3 characters from offset 3 are taken, so a
   * TPDU of "6000120000" gives "012".
   */
  static String getNII(String pValor, String pValorDefault) {

    String sValor = getValue(pValor, pValorDefault);
    return com.renmevik.wmlsjava.String.length(sValor) == 3 ? sValor : com.renmevik.wmlsjava.String.subString(sValor, 3, 3);

  }

  /**
   * A 4-character value returns the two characters at offset 2, so "0060" gives "60". Any other
   * length is returned unchanged.
   */
  static String getSegundos(String pValor, String pValorDefault) {

    String sValor = getValue(pValor, pValorDefault);
    return com.renmevik.wmlsjava.String.length(sValor) == 4 ? com.renmevik.wmlsjava.String.subString(sValor, 2, 2) : sValor;
  }

  /**
   * Maps the resolved value by pTipo. S_N gives SI/NO, and A_I gives ACTIVO/INACTIVO, for values 1
   * and 0. AT covers 0 or space, 1, 2 and 9. TP gives TONOS for "T" and PULSOS otherwise, and NF
   * gives NORMATIVA for "N" and FORZADA otherwise. Unlisted values or types yield "".
   */
  static String getLabel(String pValor, String pValorDefault, String pTipo) {

    String result = "";
    String sValor = getValue(pValor, pValorDefault);

    if (sValor.compareTo("0") == 0) {

      if (pTipo.compareTo("S_N") == 0)
        result = "NO";
      else if (pTipo.compareTo("A_I") == 0)
        result = "INACTIVO";

    } else {

      if (sValor.compareTo("1") == 0) {

        if (pTipo.compareTo("S_N") == 0)
          result = "SI";
        else if (pTipo.compareTo("A_I") == 0)
          result = "ACTIVO";
      }

    }

    // The AT, TP and NF checks run after the S_N/A_I block and overwrite result only for their own
    // type, so each type is decided by a single group.
    if ((sValor.compareTo("0") == 0 || sValor.compareTo(" ") == 0) && pTipo.compareTo("AT") == 0)
      result = "0 INACTIVO";
    else if (sValor.compareTo("1") == 0 && pTipo.compareTo("AT") == 0)
      result = "1 ACTIVO";
    else if (sValor.compareTo("2") == 0 && pTipo.compareTo("AT") == 0)
      result = "2 ACTIVO";
    else if (sValor.compareTo("9") == 0 && pTipo.compareTo("AT") == 0)
      result = "9 ACTIVO TODOS";

    if (pTipo.compareTo("TP") == 0)
      result = sValor.compareTo("T") == 0 ? "TONOS" : "PULSOS";

    if (pTipo.compareTo("NF") == 0)
      result = sValor.compareTo("N") == 0 ? "NORMATIVA" : "FORZADA";

    return result;

  }

  /**
   * Only "1" gives RESTAURANTE; anything else, including empty, gives COMERCIO.
   */
  static String getModoFuncion(String pValor, String pValorDefault) {

    return getValue(pValor, pValorDefault).compareTo("1") == 0 ? "RESTAURANTE" : "COMERCIO";
  }

  /**
   * Resolves the connection mode and returns its label. When both variables are empty it uses
   * PCONNMODESDEF. When only WT01TipoComunicacion is set, it maps 0 to "10", 1 to "02" and 3 to
   * "70". An existing WAModoConexao is kept.
   */
  static String getTipoConexion() {

    String result = "";

    String tpCon = WMLBrowser.getVar("WT01TipoComunicacion");
    String sModoConexao = WMLBrowser.getVar("WAModoConexao");

    if (com.renmevik.wmlsjava.String.isEmpty(tpCon) &&
            com.renmevik.wmlsjava.String.isEmpty(sModoConexao))
      sModoConexao = WMLBrowser.getVar("PCONNMODESDEF");
    else if (!com.renmevik.wmlsjava.String.isEmpty(tpCon) && com.renmevik.wmlsjava.String.isEmpty(sModoConexao))
      if (tpCon.compareTo("0") == 0)
        sModoConexao = "10";
      else if (tpCon.compareTo("1") == 0)
        sModoConexao = "02";
      else
      if (tpCon.compareTo("3") == 0)
        sModoConexao = "70";

       // "10" is DIAL, "02" ETHERNET and "70" GPRS. An unmapped mode returns "".
       if (sModoConexao.compareTo("10") == 0)
         result = "DIAL";
       else if (sModoConexao.compareTo("02") == 0)
         result = "ETHERNET";
       else if (sModoConexao.compareTo("70") == 0)
         result = "GPRS";

    // The resolved mode, even an empty one, is written back on every call, so later reads of
    // WAModoConexao see it.
    WMLBrowser.setEnv("WAModoConexao", sModoConexao);

    return result;

  }

  /**
   * Maps 0 to VENTA, 1 to PROPINA and 2 to VENTA CUOTAS. Other values yield an empty string.
   */
  static String getTransDefault(String pValor, String pValorDefault) {

    String result = "";
    String sValor = getValue(pValor, pValorDefault);

    if (sValor.compareTo("0") == 0)
      result = "VENTA";
    else if (sValor.compareTo("1") == 0)
      result = "PROPINA";
    else if (sValor.compareTo("2") == 0)
      result = "VENTA CUOTAS";
    else if (sValor.compareTo("2") == 0)
      result = "PRE AUTORIZACION";

    return result;
  }

  /**
   * Turns an "HHMM" value into "HH:MM", so "2330" becomes "23:30".
   */
  static String getHora(String pValor, String pValorDefault) {

    String sValor = getValue(pValor, pValorDefault);
    return com.renmevik.wmlsjava.String.subString(sValor, 0, 2) + ":" + com.renmevik.wmlsjava.String.subString(sValor, 2, 2);

  }

  static String getTerminal() {

    if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WATerminalID"))) {
      WMLBrowser.getVar("WATerminalID");
    } else {
      getSerie();
    }

    // Prints SI only when WATerminalID equals the digit-only serial tail from getSerie, and NO
    // otherwise.
    return WMLBrowser.getVar("WATerminalID").compareTo(getSerie()) == 0 ? "SI" : "NO";

  }

   /**
    * Prints the alternate GPRS host settings with the access password masked, then returns to the
    * alternate GPRS menu. Message 141 resolves to view "1", key "41".
    */
   public static void printGprsAlt() {

    int iLen = 20;

    showMsgDb(141,"",0);

    Printer.open();

    printLine(formatCenter("**PARAMETROS GPRS**", false) + "\n");
    printLine(com.renmevik.wmlsjava.String.padRight("IP HOST", " ", iLen) + ":" + WMLBrowser.getVar("WT01HostSecundario"));
    printLine(com.renmevik.wmlsjava.String.padRight("PUERTO HOST", " ", iLen) + ":" + WMLBrowser.getVar("WT01PuertoSecundario"));
    printLine(com.renmevik.wmlsjava.String.padRight("APN", " ", iLen) + ":" + WMLBrowser.getVar("WAApnAlt"));
    printLine(com.renmevik.wmlsjava.String.padRight("USUARIO", " ", iLen) + ":" + WMLBrowser.getVar("WAUsuarioAlt"));
    printLine(com.renmevik.wmlsjava.String.padRight("CLAVE ACCESO", " ", iLen) + ":" + maskValue(WMLBrowser.getVar("WAClaveAccesoAlt")));
    printLine(com.renmevik.wmlsjava.String.padRight("REINTENTOS", " ", iLen) + ":" + WMLBrowser.getVar("WAGprsReintentosAlt"));
    printLine(com.renmevik.wmlsjava.String.padLeft("", "\n", Lang.parseInt(WMLBrowser.getVar("PCVLF"))));

    Printer.close();
    WMLBrowser.go("$(P)cfgConGprs.wml#menuCfgGprsAlt");
    Lang.abort("");

  }

  // Lista GPRS
  public static void printGprs() {

    // Same layout as the alternate listing, but reads the primary host, APN and credential
    // variables and returns to the primary GPRS menu.
    int iLen = 20;

    showMsgDb(141,"",0);

    Printer.open();

    printLine(formatCenter("**PARAMETROS GPRS**", false) + "\n");
    printLine(com.renmevik.wmlsjava.String.padRight("IP HOST", " ", iLen) + ":" + WMLBrowser.getVar("WT01HostPrincipal"));
    printLine(com.renmevik.wmlsjava.String.padRight("PUERTO HOST", " ", iLen) + ":" + WMLBrowser.getVar("WT01PuertoPrincipal"));
    printLine(com.renmevik.wmlsjava.String.padRight("APN", " ", iLen) + ":" + WMLBrowser.getVar("WAApn"));
    printLine(com.renmevik.wmlsjava.String.padRight("USUARIO", " ", iLen) + ":" + WMLBrowser.getVar("WAUsuario"));
    printLine(com.renmevik.wmlsjava.String.padRight("CLAVE ACCESO", " ", iLen) + ":" + maskValue(WMLBrowser.getVar("WAClaveAcceso")));
    printLine(com.renmevik.wmlsjava.String.padRight("REINTENTOS", " ", iLen) + ":" + WMLBrowser.getVar("WAGprsReintentos"));
    printLine(com.renmevik.wmlsjava.String.padLeft("", "\n", Lang.parseInt(WMLBrowser.getVar("PCVLF"))));

    Printer.close();
    WMLBrowser.go("$(P)cfgConGprs.wml#menuCfgGprs");
    Lang.abort("");

  }

    /**
     * Prints the Ethernet settings held in the VN* variables, then returns to the Ethernet
     * configuration menu.
     */
    public static void printEthernet() {

    int iLen = 20;

    showMsgDb(141, "", 0);

    Printer.open();

    printLine(formatCenter("**CONFIGURACION ETHERNET**", false) + "\n");

    // DHCP shows "NO" only when WAIsDHCP is exactly "MANUAL"; any other value, including empty,
    // shows "SI".
    String sOpDHCP = WMLBrowser.getVar("WAIsDHCP").compareTo("MANUAL") == 0 ? "NO" : "SI";

    printLine(com.renmevik.wmlsjava.String.padRight("UTILIZAR DHCP", " ", iLen) + ":" + sOpDHCP);
     printLine(com.renmevik.wmlsjava.String.padRight("IP LOCAL", " ", iLen) + ":" + WMLBrowser.getVar("VNIP"));
    printLine(com.renmevik.wmlsjava.String.padRight("IP SUB MASK", " ", iLen) + ":" + WMLBrowser.getVar("VNNMSK"));
     printLine(com.renmevik.wmlsjava.String.padRight("IP DNS 1", " ", iLen) + ":" + WMLBrowser.getVar("VNDNS1"));
    printLine(com.renmevik.wmlsjava.String.padRight("IP DNS 2", " ", iLen) + ":" + WMLBrowser.getVar("VNDNS2"));
    printLine(com.renmevik.wmlsjava.String.padRight("IP GATEWAY", " ", iLen) + ":" + WMLBrowser.getVar("VNGWY"));

    printLine(com.renmevik.wmlsjava.String.padLeft("", "\n", Lang.parseInt(WMLBrowser.getVar("PCVLF"))));


    Printer.close();
    WMLBrowser.go("$(P)cfgConEth.wml#menuCfgEthernet");
    Lang.abort("");

  }
}
