/*
 * Prints the terminal's batch reports from the rsTrx record store: the per-transaction detail,
 * totals grouped by bank code or by brand, and tip reports overall and per waiter. It also holds
 * shared helpers for screen messages, connection settings and dialing, counters, and BIN-to-brand
 * lookup. State passes through WMLBrowser variables rather than fields. The entry points
 * prePrintRepDetail, prePrintRepTot and prePrint first dial and hand off to another script while
 * vTipoTrx is empty; on a later entry they print and leave through WMLBrowser.go followed by
 * Lang.abort. Totals take two passes: somarTotal aggregates rsTrx into the scratch stores rsaux1
 * and rsaux2, printTotal and printTotalNeto print and delete them, and printTotalMarcas and
 * printTotais turn the vTotalMarca*, vTotal4 and vTotalO variables into brand and grand totals.
 * Record texts are name=value pairs joined by "&" and read with WMLBrowser.getVarFromStr, and
 * printLine adds printer-failure handling on top of Printer.printLn.
 */
package com.sylefen.pwjar.scripts;

import com.renmevik.wmlsjava.Console;
import com.renmevik.wmlsjava.Dialogs;
import com.renmevik.wmlsjava.ISO;
import com.renmevik.wmlsjava.Lang;
import com.renmevik.wmlsjava.Printer;
import com.renmevik.wmlsjava.RecordStore;
import com.renmevik.wmlsjava.URL;
import com.renmevik.wmlsjava.WMLBrowser;
import com.renmevik.wmlsjava.Wmls2Java;

public class repDetailOper extends Wmls2Java {

  /**
   * @param sIzq: string a la izquierda del texto
   * @param sDer: string a la derecha del texto
   * @param isCaps: letra grande (21 columnas) o normal (42 columnas)
   */
  static String justificaStrings(String sIzq, String sDer, boolean isCaps)
  {
    String strFinal;
    // The large font uses 21 columns and the normal font 42; formatCenter uses the same pair of
    // widths.
    int iCols = isCaps ? 21 : 42;

    // When the two parts do not fit, they are joined and cut at iCols, so the end of sDer is lost
    // first. For example, a 30-character sIzq and a 15-character sDer at 42 columns keep only the
    // first 12 characters of sDer.
    if (com.renmevik.wmlsjava.String.length(sIzq + sDer) >= iCols) {
        strFinal = com.renmevik.wmlsjava.String.subString(sIzq + sDer, 0, iCols);
    }
    else
    {
      strFinal = sIzq;
      // Spaces are added one at a time after sIzq until sDer exactly fills the line, which pushes
      // sDer to the right edge. For example, "AB" and "CD" at 21 columns give "AB", 17 spaces and
      // then "CD".
      while (com.renmevik.wmlsjava.String.length(strFinal + sDer) < iCols)
          strFinal += " ";
      strFinal += sDer;
    }

    return strFinal;
  }

  /**
   * @param sParte1: string a la izquierda del texto
   * @param sParte2: string central
   * @param sParte3: string a la derecha
   */
  static String justifica3Strings(String sParte1, String sParte2, String sParte3) {
    String strFinal;
    // cont decides which part gets the next space: an even count pads sParte1 and an odd count
    // pads sParte2. sParte3 is never padded, so it stays flush with column 42.
    int cont = 0;
    int iCols = 42;

    // A joined text of 42 characters or more is cut at 42, so the end of sParte3 is lost first.
    if (com.renmevik.wmlsjava.String.length(sParte1 + sParte2 + sParte3) >= iCols) {
      strFinal = com.renmevik.wmlsjava.String.subString(sParte1 + sParte2 + sParte3, 0, iCols);
    } else {
      String strTmp1 = sParte1;
      String strTmp2 = sParte2;
      // Reparte los espacios alternadamente entre la primera y la segunda parte
      while (com.renmevik.wmlsjava.String.length(strTmp1 + strTmp2 + sParte3) < iCols)
      {
          // Example: parts totalling 37 characters need 5 spaces, so sParte1 gets 3 and sParte2
          // gets 2. When the number of spaces is odd, the first part always gets the extra one.
          if (cont % 2 == 0)
            strTmp1 += " ";
          else
            strTmp2 += " ";

          cont++;
      }
      strFinal = strTmp1 + strTmp2 + sParte3;
    }

    return strFinal;
  }

  /**
   * @param sParte1: string a la izquierda del texto
   * @param sParte2: string central 1
   * @param sParte3: string central 2
   * @param sParte4: string a la derecha
   */
  static String justifica4Strings(String sParte1, String sParte2, String sParte3, String sParte4)
  {
    String strFinal;
    int cont = 0;
    // This uses the same scheme as justifica3Strings, but the spaces rotate over three parts.
    // sParte4 is never padded, so it ends at column 42.
    int iCols = 42;

    if (com.renmevik.wmlsjava.String.length(sParte1 + sParte2 + sParte3 + sParte4) >= iCols) {
      strFinal = com.renmevik.wmlsjava.String.subString(sParte1 + sParte2 + sParte3 + sParte4, 0, iCols);
    }
    else {
      String strTmp1 = sParte1;
      String strTmp2 = sParte2;
      String strTmp3 = sParte3;

      // Reparte los espacios en rotacion entre las tres primeras partes
      while (com.renmevik.wmlsjava.String.length(strTmp1 + strTmp2 + strTmp3 + sParte4) < iCols)
      {
          // Example: a 38-character total needs 4 spaces, which go to parts 1, 2, 3 and then 1
          // again. Part 1 ends with 2 extra spaces and the others with 1 each.
          if (cont % 3 == 0)
            strTmp1 += " ";
          else if (cont % 3 == 1)
            strTmp2 += " ";
          else
            strTmp3 += " ";

          cont++;
      }
      strFinal = strTmp1 + strTmp2 + strTmp3 + sParte4;
    }

    return strFinal;
  }

  /**
   * Decodes the hex text in the r63 variable into vCodAdq, vDescCortaBanco, vNomBanco, vCodPremio,
   * vTipoPremio and vImpDesc. It resets the shared cursor vP and the bound vTamOc, then reads
   * fixed-size alphabetic fields in order through fmatItem, each read starting where the previous
   * one ended.
   */
  public static void parseField63Aprob(){
    String r63 = WMLBrowser.getVar("r63");
    String codAdq, descCortaBanco, nomBanco, codPremio, descPremio = "";
    String tipoPremio, impDesc;

    // On an empty r63 nothing is reset or written, so the output variables keep what an earlier
    // record left; printTrx and somarTotal clear vDescCortaBanco after each read.
    if (com.renmevik.wmlsjava.String.isEmpty(r63))
      return;

    // vP must be 0 before the first fmatItem call because every read starts at vP. A vTamOc of 0
    // turns off fmatItem's overall length check.
    WMLBrowser.setVar("vP", 0);
    WMLBrowser.setVar("vPTab", 0);
    WMLBrowser.setVar("vTamOc",0);
    // Sizes are in bytes and each byte is two hex characters. The first three reads therefore
    // cover hex positions 0-3, 4-11 and 12-51, and each is decoded to characters (type 3).
    codAdq = fmatItem(r63,2,3);
    descCortaBanco = fmatItem(r63,4,3);
    nomBanco = fmatItem(r63,20,3);
    // The prize code is read at the cursor, positions 52-55, not from the start of r63. For "00"
    // the two optional fields are not read, and vP stays right after the code.
    codPremio = fmatItem(r63,2,3);
    if (codPremio.compareTo("00") != 0){
      tipoPremio = fmatItem(r63,1,3);
      impDesc = fmatItem(r63,9,3);
    }else
      descPremio = tipoPremio = impDesc = "";

    WMLBrowser.setVar("vCodAdq",codAdq);
    // With a non-empty vStQr, the short description is instead the first four characters of the
    // whole r63 decoded from hex. printTrx and somarTotal set vStQr to "4" for QR-captured records
    // before calling this method.
    if (WMLBrowser.getVar("vStQr").compareTo("")!=0)
      WMLBrowser.setVar("vDescCortaBanco",com.renmevik.wmlsjava.String.subString(ISO.hexToChar(WMLBrowser.getVar("r63")),0,4));
    else
      WMLBrowser.setVar("vDescCortaBanco",descCortaBanco);

    // The name is trimmed before it is stored; the short description is stored as read and is
    // trimmed by its readers.
    WMLBrowser.setVar( "vNomBanco", com.renmevik.wmlsjava.String.trim( nomBanco ) );
    WMLBrowser.setVar("vCodPremio",codPremio);
    WMLBrowser.setVar("vTipoPremio",tipoPremio);
    WMLBrowser.setVar("vImpDesc",impDesc);
    // vMsgPremio always ends up empty, because descPremio is never filled from r63.
    WMLBrowser.setVar("vMsgPremio",descPremio);
  }

  // Extrae el siguiente subcampo de psDados a partir de la posicion "vP" y la avanza
  static String fmatItem(String psDados, int piTam, int piTipo){
    // Returns the subfield at vP decoded by type: 3 turns hex into characters, 1 keeps the text
    // and requires digits, and 6 turns hex into a decimal integer text. Types 4, 5 and 7 are
    // length-prefixed, and any other type returns the raw hex.
    String sTexto = "";
    boolean bErro = false;
    int iTamItem = 0;
    // iTamDado is the number of hex characters left after the cursor; reads that run past it are
    // flagged.
    int iPos = Lang.parseInt(WMLBrowser.getVar("vP"));
    int iTamDado = com.renmevik.wmlsjava.String.length(psDados) - iPos;

    if (piTipo != 4 && piTipo != 5 && piTipo != 7) {
      // A fixed field takes piTam*2 hex characters; for example, piTam 20 reads 40. A read past
      // the end is flagged but still advances vP by the full size.
      iTamItem = piTam * 2;
      sTexto = com.renmevik.wmlsjava.String.subString(psDados,iPos,iTamItem);
      bErro = iTamItem > iTamDado;
      // Type 3 also fails when isvalid rejects the decoded text. Type 1 fails when the slice is
      // not all digits.
      if (piTipo == 3){ //Alfabéticos
        sTexto = ISO.hexToChar(sTexto);
        bErro = bErro || !isvalid(sTexto);
      } else if (piTipo == 1){ //Numéricos
        bErro = bErro || !com.renmevik.wmlsjava.String.isNumeric(sTexto);
      } else if (piTipo == 6)
        sTexto = com.renmevik.wmlsjava.String.toString(ISO.hexToInt(sTexto,true));
    } else {
      // Campo de tamaño variable: el prefijo indica la longitud del contenido
      bErro = piTam * 2  > iTamDado;
      // The first piTam bytes hold a decimal count of content bytes. For example, piTam 2 with the
      // prefix "0005" makes the item 2+5 = 7 bytes, or 14 hex characters, with the content
      // starting at vP+4 and running 10 characters. If the prefix itself does not fit, iTamItem
      // stays 0 and vP does not move.
      if (!bErro){
        String sTamOc = com.renmevik.wmlsjava.String.subString(psDados,iPos,piTam * 2);
        iTamItem = (piTam + Lang.parseInt(sTamOc)) * 2;
        bErro = iTamItem > iTamDado || (Lang.parseInt(sTamOc) > 0 &&
        !isvalid(ISO.hexToChar(com.renmevik.wmlsjava.String.subString(psDados,piTam * 2 + iPos,Lang.parseInt(sTamOc) * 2 ))) );
        // A zero count returns an empty string, but vP still moves past the prefix. Type 7 keeps
        // the prefix in front of the content. Type 4 decodes the content, doubles every "$" (the
        // WML escape for a literal dollar sign) and URL-escapes it. Type 5 returns the content as
        // hex.
        if (!bErro && Lang.parseInt(sTamOc) > 0){
          sTexto = com.renmevik.wmlsjava.String.subString(psDados,piTam * 2 + iPos,Lang.parseInt(sTamOc) * 2);
          if (piTipo == 7)
            sTexto = sTamOc + sTexto;
          else if (piTipo == 4)
            sTexto = URL.escapeString(com.renmevik.wmlsjava.String.replace(ISO.hexToChar(sTexto),"$","$$"));
        }
      }
    }
    WMLBrowser.getVar("vT");
    // vTamAtual keeps growing across calls, and parseField63Aprob leaves it as it is. The bound
    // test below applies only when a caller sets vTamOc to a nonzero limit.
    WMLBrowser.setVar("vTamAtual",Lang.parseInt(WMLBrowser.getVar("vTamAtual")) + iTamItem);
    // An error only writes a console line. The caller still gets whatever text was read, and vP
    // still advances.
    if (bErro || Lang.parseInt(WMLBrowser.getVar("vTamOc")) != 0 && Lang.parseInt(WMLBrowser.getVar("vTamAtual")) > Lang.parseInt(WMLBrowser.getVar("vTamOc"))){
      Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] erro em format subcampo =[true]");
    }

    // Storing the new offset is what lets successive calls walk the fields in order. To read a
    // field again, the caller must reset vP.
    WMLBrowser.setVar("vP",com.renmevik.wmlsjava.String.toString(iPos+iTamItem));
    return sTexto;
  }

  /**
   * @param psTipo: "4" para lote Visa, "O" para otras marcas
   * @param sQR: "0" para lote normal; en otro caso busca transacciones QR Visa
   * @function Verifica si existe alguna transaccion en el lote del comercio actual
   */
  public static boolean temLote(String psTipo, String sQR) {
    // Walks every rsTrx record in id order and stops at the first one that is in the requested
    // bucket and has WAComercio equal to the current merchant. It returns false when the store
    // does not open or when no record matches.
    boolean bEncontrado = false;
    String sComercio = WMLBrowser.getVar("WAComercio");

    Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] ------> psTipo =[" + psTipo + "]");
    Console.printLn("hasLote WAComercio="+sComercio+" INI");
    // If the store does not open, the scan is skipped and the result stays false.
    int iRsTrx = RecordStore.openStore("rsTrx", false);
    if (isvalid(iRsTrx)) {
      Console.printLn("hasLote iRsTrx OK");
      // getNextRecordId with 0 gives the first id. The loop ends on an invalid or non-positive id.
      int iRecId = RecordStore.getNextRecordId(iRsTrx, 0);
      while (isvalid(iRecId) && iRecId > 0) {
        String sRecord = RecordStore.getRecord(iRsTrx, iRecId);
        Console.printLn("hasLote iRecId OK");
        // binIsVisa looks the BIN up through identificaBin, so every call below also rewrites the
        // vMarca variable.
        String sBin = WMLBrowser.getVarFromStr(sRecord, "vBin");

        boolean sCondicaoLt;
        if (sQR.compareTo("0")==0)
        {
          // For a normal lot (sQR "0"), bucket "4" takes records that pass binIsVisa and were not
          // captured by QR. Bucket "O" takes records that fail binIsVisa, plus records that pass
          // it but were captured by QR, so those QR records count under "O".
          sCondicaoLt = (psTipo.compareTo("4") == 0 && binIsVisa(sBin) && WMLBrowser.getVarFromStr(sRecord, "vModoCapt").compareTo("QR") != 0) || (psTipo.compareTo("O") == 0 && !binIsVisa(sBin)) || (psTipo.compareTo("O") == 0 && binIsVisa(sBin) && WMLBrowser.getVarFromStr(sRecord, "vModoCapt").compareTo("QR") == 0);
        }
        else
        {
          // For any other sQR, only QR-captured records that pass binIsVisa count, and psTipo is
          // not looked at.
          sCondicaoLt = binIsVisa(sBin) && WMLBrowser.getVarFromStr(sRecord, "vModoCapt").compareTo("QR") == 0;
        }

        if (sCondicaoLt) {
          String vComercio = WMLBrowser.getVarFromStr(sRecord, "WAComercio");
          String vTipoTrx = WMLBrowser.getVarFromStr(sRecord, "vTipoTrx");
          // When vCheckTrxNoContable is "1", records with vTipoTrx 15 or 16 do not count.
          // prePrintRepTot sets this flag, while prePrintRepDetail and hasLoteGlobal clear it, so
          // those callers disagree on whether such records make a lot.
          if (WMLBrowser.getVar("vCheckTrxNoContable").compareTo("1") == 0) {
            Console.printLn("hasLote vCheckTrxNoContable TRUE");
            Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] -----> Segundo if=[" + "]");
            if (vComercio.compareTo(sComercio) == 0 && vTipoTrx.compareTo("15") != 0 && vTipoTrx.compareTo("16") != 0) {
              Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] achou transacao=[" + "]");
              Console.printLn("hasLote OK");
              bEncontrado = true;
              break;
            }
          }
          else {
            //Transacciones normales y pre-autorizaciones o confirmaciones
            if (vComercio.compareTo(sComercio) == 0) {
              Console.printLn("hasLote vCheckTrxNoContable FALSE");
              Console.printLn("hasLote OK");
              Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] achou transacao normal ou pre/conf=[" + "]");
              bEncontrado = true;
              break;
            }
          }
        }
        iRecId = RecordStore.getNextRecordId(iRsTrx, iRecId);
      }
      // The store is closed only when it was opened; the break statements above still reach this
      // line.
      RecordStore.closeStore(iRsTrx);
    }
    Console.printLn("hasLote WAComercio="+sComercio+" FIM");
    Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] resultado hasLote=[" + com.renmevik.wmlsjava.String.toString(bEncontrado) + "]");
    return bEncontrado;
  }

  /**
   * True when the current merchant has a record in either bucket. The answer depends on
   * vCheckTrxNoContable as the caller left it.
   */
  public static boolean hasLote(){
    return temLote("4","0") || temLote("O","0");
  }

  /**
   * @function Verifica si algun comercio registrado tiene lote abierto
   */
  public static boolean hasLoteGlobal() {
    // Visits the merchants of rsComercio in key order (the first ";" field) and checks each one
    // with temLote by writing its code into WAComercio. WAComercio is not restored afterwards, so
    // it is left at the last merchant visited; when the result is true, that is the merchant that
    // has a lot.
    boolean bResult = false;
    int iRsComercio = RecordStore.openStore("rsComercio", false);
    RecordStore.setOrderKey(iRsComercio,0,";");
    String vCheckTrxNoContable = WMLBrowser.getVar("vCheckTrxNoContable");
    int iRecId = RecordStore.findFirstRecord(iRsComercio);
    while (isvalid(iRecId) && iRecId > 0) {
      Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] iRecId do hasLoteGlobal=[" + com.renmevik.wmlsjava.String.toString(iRecId) + "]");
      String sComercio = WMLBrowser.getVarFromStr(RecordStore.getRecord(iRsComercio,iRecId),"WAComercio");
      WMLBrowser.setVar("WAComercio",sComercio);

      // vCheckTrxNoContable is forced to 0 so every type counts. It is restored afterwards.
      WMLBrowser.setVar("vCheckTrxNoContable",0);
      if(temLote("4","0") || temLote("O","0"))
      {
        WMLBrowser.setVar("vCheckTrxNoContable",vCheckTrxNoContable);
        bResult = true;
        break;
      }
      iRecId = RecordStore.findNextRecord(iRsComercio);
    }
    WMLBrowser.setVar("vCheckTrxNoContable",vCheckTrxNoContable);
    RecordStore.closeStore(iRsComercio);
    Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] fim do hasLoteGlobal=[" + com.renmevik.wmlsjava.String.toString(bResult) + "]");
    return bResult;
  }

  /**
   * True only when every bit of the mask piBit is set in piValor. For example, bit(4, 14) is true
   * because 14 = 8+4+2, and bit(5, 4) is false.
   */
  static boolean bit(int piBit, int piValor){
    return (piValor & piBit) == piBit;
  }

  /**
   * Runs the same test as bit and returns "1" or "0".
   */
  static String getBit(int piBit, int piValor){
    return bit(piBit,piValor) ? "1" : "0";
  }

  // piStatus: 1 guarda el mensaje, 2 beep, 4 vuelve a idle, 8 espera, 16 alinea a la izquierda
  static void showMsg(String psMsg, int piStatus){
    // Alignment is set back to center on every call, so a left-aligned message does not carry
    // over. Worked flags: 14 (2+4+8) beeps, waits, then goes idle and aborts; 10 (2+8) beeps,
    // waits and returns; 0 only shows the text.
    Dialogs.setAlignment("center");
    if (bit(16,piStatus)){
      Dialogs.setAlignment("left");
    }

    if (bit(1,piStatus)){
      WMLBrowser.setVar("vLastMsg",psMsg);
    }
    Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] SHOW MSG=[" + psMsg + "]");

    // On Android with vError "1", the text goes to the reprobada card and the script aborts at
    // once, so the beep, wait and idle flags are not applied. vError is cleared for the next
    // message.
    if (WMLBrowser.getVar("ISANDROID").compareTo("1")==0 && WMLBrowser.getVar("vError").compareTo("1")==0)
    {
      WMLBrowser.setVar("vMensajeError", psMsg);
      WMLBrowser.setVar("vError", "0");

      WMLBrowser.go("$(P)Tx.wml#reprobada");
      Lang.abort("");
    }
    else
    {
      // A vCierreObserver of 1 or more hides the dialog only; the console line and the flag
      // actions still happen.
      if(Lang.parseInt(WMLBrowser.getVar("vCierreObserver")) < 1)
      {
        Dialogs.show("\n" + psMsg);
      }
    }
    if (bit(2,piStatus)){
      WMLBrowser.beep("long",1);
    }
    if (bit(8,piStatus)){
      // wait(0,0) blocks for PTMR*50 ticks counted from now.
      wait(0,0);
    }
    // Flag 4 never returns to the caller: it navigates to the idle card and aborts. Because it is
    // tested last, the beep and the wait happen first.
    if (bit(4,piStatus)){
      WMLBrowser.go("$(PUIDLE)");
      Lang.abort("");
    }
  }

  /**
   * Shows a text taken from the func store through getMsg, with XX replaced by psReplace, using
   * the same flags as showMsg.
   */
  static void showMsgDb(int piMsgId, String psReplace, int piStatus){
    showMsg(getMsg(piMsgId, psReplace),piStatus);
  }

  /**
   * A negative id returns psReplace itself as the text. Otherwise the hundreds give the view and
   * the last two digits the key: 184 reads view "1" with key "84", and 85 reads view "0" with key
   * "85". The text is the third ";" field of the record found.
   */
  static String getMsg(int piMsgId, String psReplace){
    if (piMsgId < 0) return psReplace;
    String sView = com.renmevik.wmlsjava.String.toString(piMsgId/100);
    String sMsg = com.renmevik.wmlsjava.String.elementAt(findFuncRecord(sView, "", piMsgId % 100, 2), 2, ";");
    // XX is replaced only when psReplace is not empty, so an empty argument leaves any XX in the
    // text.
    if (psReplace.compareTo("") != 0)
      sMsg = com.renmevik.wmlsjava.String.replace(sMsg, "XX", psReplace);
    // A missing record or empty text falls back to "PROCESANDO..". Literal backslash-n pairs in
    // the stored text become line breaks.
    if (sMsg.compareTo("") == 0) sMsg = "PROCESANDO..";
    return com.renmevik.wmlsjava.String.replace(sMsg, "\\n", "\n");
  }

  /**
   * Returns the full text of the record in view psView of store psDbName whose ";" field piKeyPos
   * equals psKey. It returns "" when the store, the view or the record is missing, and it closes
   * the store again whenever it opened it.
   */
  static String findRecord(String psDbName, String psView, String psKey, int piKeyPos, boolean pbOrdered){
    int iRs = RecordStore.openStore(psDbName,false);
    String sRec = "";
    if (isvalid(iRs)) {
      if (RecordStore.setView(iRs,psView,0,";") > 0){
        int iId = RecordStore.findRecord(iRs,psKey,piKeyPos, ";",pbOrdered);
        if (isvalid(iId)){
          sRec = RecordStore.getRecord(iRs,iId);
        }
      }
      RecordStore.closeStore(iRs);
    }
    return sRec;
  }

  /**
   * Builds the key as psKeyPrefix plus piKey zero-padded to piViewSize digits (for example, 5 with
   * size 2 gives "05") and searches field 1 of the func store in ordered mode.
   */
  static String findFuncRecord(String psView, String psKeyPrefix, int piKey, int piViewSize){
    return findRecord("func",psView,psKeyPrefix + com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(piKey),"0",piViewSize),1,true);
  }

  /**
   * Shows the host text for psErrorCode with the given showMsg flags.
   */
  public static void showMsgHost(String psErrorCode, int piStatus){
    showMsg(getHostErrorMsg(psErrorCode), piStatus);
  }

  /**
   * Looks the parsed code up in view "H" of func; a code "7" becomes key "07". Unlike getMsg, an
   * empty result is returned without any fallback text.
   */
  public static String getHostErrorMsg(String psErrorCode){
    return com.renmevik.wmlsjava.String.elementAt(findFuncRecord("H", "", Lang.parseInt(psErrorCode), 2), 2, ";");
  }

  /**
   * Busy-waits until currentTicks passes a target. The target is piBeginTicks (or now, when
   * piBeginTicks is 0 or less) plus piDelay*50 ticks, with PTMR used when piDelay is 0 or less.
   * For example, wait(0, 30) spins for 1500 ticks.
   */
  static void wait(int piBeginTicks, int piDelay){
    int lastTimer = (piBeginTicks > 0 ? piBeginTicks : com.renmevik.wmlsjava.System.currentTicks() )+(piDelay > 0 ? piDelay : Lang.parseInt(WMLBrowser.getVar("PTMR")))*50;
    while (lastTimer > com.renmevik.wmlsjava.System.currentTicks()){}
  }

  /**
   * Prints one line. An invalid result, or codes 4000 and 4001, count as a printer failure, and in
   * that case control does not return to the caller.
   */
  public static void printLine(String str){

    int iRet = Printer.printLn(str);
    if(!isvalid(iRet) || iRet == 4000 || iRet == 4001) {
      Printer.close();
      // Closes the store handle that report code saved in vRsTrx before printing; a value of 0 or
      // less means no store is recorded.
      if(Lang.parseInt(WMLBrowser.getVar("vRsTrx")) > 0)
        RecordStore.closeStore(Lang.parseInt(WMLBrowser.getVar("vRsTrx")));

      if (WMLBrowser.getVar("ISANDROID").compareTo("1")==0)
      {
        WMLBrowser.setVar("vMensajeError", "\u00A1IMPRESORA SIN PAPEL! :(");
        WMLBrowser.go("$(P)Tx.wml#reprobada");
        Lang.abort("");
      }
      else
      {
        // Message 2 with flags 14 beeps, waits and aborts to idle, so on both branches the report
        // stops here.
        showMsgDb(2, "", 14);
      }
    }
  }

  /**
   * If the test line fails, printLine closes the printer and leaves the script, so returning from
   * this method means the line printed.
   */
  public static void checkPaper(){
    Printer.open();
    printLine("\n");
    Printer.close();
  }

  /**
   * Centers psField in 42 columns, or in 21 when pbDoubleAnchor is true, with half of the free
   * space on the left and the rest on the right. For example, a 3-character text at 42 columns
   * gets 19 spaces before it and 20 after. Longer text is cut to the width.
   */
  static String formatCenter(String psField, boolean pbDoubleAnchor) {
    int iCols = !pbDoubleAnchor ? 42 : 21;
    int iLen = com.renmevik.wmlsjava.String.length(psField);
    return iLen > iCols ? com.renmevik.wmlsjava.String.subString(psField, 0, iCols) : com.renmevik.wmlsjava.String.padRight( com.renmevik.wmlsjava.String.padLeft("", " ", (iCols - iLen) / 2) + psField, " ", iCols );
  }

  /**
   * Centers the same way, but the width is half of WPRNC, for example 21 when WPRNC is 42.
   * printHeadTip uses it after switching the printer to width mode 2.
   */
  static String formatCenterDobleAncho(String psField) {
    int iCols = Lang.parseInt(WMLBrowser.getVar("WPRNC")) / 2;
    int iLen = com.renmevik.wmlsjava.String.length(psField);
    return iLen > iCols ? com.renmevik.wmlsjava.String.subString(psField, 0, iCols) : com.renmevik.wmlsjava.String.padRight( com.renmevik.wmlsjava.String.padLeft("", " ", (iCols - iLen) / 2) + psField, " ", iCols );
  }

  // psDatetime en formato YYYYMMDDhhmmss
  static String formatDate(String psDatetime,String psFormato){
    // Replaces format tokens with slices of psDatetime. YYYY must be replaced before YY and MMM
    // before MM, or the shorter token would eat part of the longer one. For example, month digits
    // 03 pick element 2 of the list, MAR, so "DDMMMYY" becomes the day digits, MAR and the last
    // two year digits.
    String sDate;
    sDate = psFormato;
    sDate = com.renmevik.wmlsjava.String.replace(sDate,"YYYY",com.renmevik.wmlsjava.String.subString(psDatetime,0,4));
    sDate = com.renmevik.wmlsjava.String.replace(sDate,"YY",com.renmevik.wmlsjava.String.subString(psDatetime,2,2));
    // The month list is indexed from 0, hence the minus one. Lowercase hh and mm are separate
    // tokens, so the month replacements do not touch hours or minutes.
    sDate = com.renmevik.wmlsjava.String.replace(sDate,"MMM",com.renmevik.wmlsjava.String.elementAt("ENE;FEB;MAR;ABR;MAYO;JUN;JUL;AGO;SEPT;OCT;NOV;DIC",Lang.parseInt(com.renmevik.wmlsjava.String.subString(psDatetime,4,2))-1,";"));
    sDate = com.renmevik.wmlsjava.String.replace(sDate,"MM",com.renmevik.wmlsjava.String.subString(psDatetime,4,2));
    sDate = com.renmevik.wmlsjava.String.replace(sDate,"DD",com.renmevik.wmlsjava.String.subString(psDatetime,6,2));
    sDate = com.renmevik.wmlsjava.String.replace(sDate,"hh",com.renmevik.wmlsjava.String.subString(psDatetime,8,2));
    sDate = com.renmevik.wmlsjava.String.replace(sDate,"mm",com.renmevik.wmlsjava.String.subString(psDatetime,10,2));
    sDate = com.renmevik.wmlsjava.String.replace(sDate,"ss",com.renmevik.wmlsjava.String.subString(psDatetime,12,2));
    return sDate;
  }

  /**
   * Prints the common report header. psMarca and the upper-cased title print in double size, then
   * the merchant name and code, city and country, the lot read from the variable named psLote with
   * the terminal id, and the current date and time. The font modes are reset to normal before the
   * body lines.
   */
  static void printCabecalho(String psMarca, String psTitulo, String psLote) {
    Printer.setHeightMode(1);
    Printer.setWidthMode(2);
    printLine(formatCenter(psMarca,true));
    String sLinha = formatCenter(com.renmevik.wmlsjava.String.toUpper(psTitulo),true);
    printLine(sLinha + "\n\n");
    Printer.setHeightMode(0);
    Printer.setWidthMode(0);
    printLine(formatCenter(WMLBrowser.getVar("WANmComercio") + " - " + WMLBrowser.getVar("WAComercio"),false));
    sLinha = formatCenter(WMLBrowser.getVar("WACidComercio") + " - " + WMLBrowser.getVar("WAPais"),false);
    printLine(sLinha + "\n\n");
    String sTerm = "TERM: ";
    printLine(justificaStrings("LOTE: " + WMLBrowser.getVar(psLote), sTerm + WMLBrowser.getVar("WATerminalID"), false));
    // The time part is "HORA: " left-padded to 9 characters plus the time padded to 8, which makes
    // 17 characters that justificaStrings pushes to the right edge.
    sLinha = justificaStrings("FECHA: " + formatDate(com.renmevik.wmlsjava.System.datetime(), "DDMMMYY"), com.renmevik.wmlsjava.String.padLeft("HORA: ", " ", 9) + com.renmevik.wmlsjava.String.padRight(formatDate(com.renmevik.wmlsjava.System.datetime(), "hh:mm"), " ", 8), false);
    printLine(sLinha + "\n\n");
  }

  // psMetrica: nombre de la metrica; psEstatistica: variable con el valor a guardar
  static void addMetrica(String psMetrica, String psEstatistica) {
    // Appends "name;value" to rsMetricas, creating the store if needed, and then empties the
    // environment variable so the same value is not saved twice. If the store does not open, the
    // variable keeps its value.
    int iRS = RecordStore.openStore("rsMetricas",true);
    if (isvalid(iRS)){
      RecordStore.addRecord(iRS,psMetrica + ";" + WMLBrowser.getVar(psEstatistica));
      WMLBrowser.setEnv(psEstatistica, "");
      RecordStore.closeStore(iRS);
    }
  }

  /**
   * Picks the group whose PGPVALS entry fills the variables listed in PGPVARS. With an empty
   * WAApn, the group is "x" and message 184 is prepared. With a serial of at least 6 characters,
   * WAGPOP is set from the group found at characters 4-5 of the serial, and the values are then
   * taken for an empty group name; shorter serials also use the empty name. Any message is shown
   * with flags 14 (abort to idle) or 10 (return), depending on pbAbort.
   */
  static void simId(String psSerial, boolean pbAbort){
    String sID = "";
    String vPRTErrorMsg = "";

    if (WMLBrowser.getVar("WAApn").compareTo("")==0) {
      vPRTErrorMsg = getMsg(184, "");
      sID = "x";
    }
    else if (com.renmevik.wmlsjava.String.length(psSerial) >= 6) {
      sID = WMLBrowser.getVarFromVar("PGPID", com.renmevik.wmlsjava.String.subString(psSerial, 4, 2));
      WMLBrowser.setEnv("WAGPOP", WMLBrowser.getVarFromVar("PGPNAME", sID));
      sID = "";
    }
    WMLBrowser.setVarList(WMLBrowser.getVar("PGPVARS"), WMLBrowser.getVarFromVar("PGPVALS", sID));

    WMLBrowser.setEnv("WAWSER", psSerial);

    if (vPRTErrorMsg.compareTo("") != 0) {
      showMsg(vPRTErrorMsg,pbAbort ? 14 : 10);
    }
  }

  /**
   * Increments the counter held in variable nome and wraps to 1 after the all-nines value of its
   * width. For example, with width 3, 041 becomes 042 and 999 becomes 001. The result is saved
   * zero-padded, and vUpdateComercio is set to 1 on every call.
   */
  public static String getNext(String nome,int vPadLeft){
    String n = com.renmevik.wmlsjava.String.padLeft("", "9", vPadLeft);
    int num = Lang.parseInt(WMLBrowser.getVar(nome));
    num = num == Lang.parseInt(n)?1:num+1;
    String sNum = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(num), "0", vPadLeft);
    WMLBrowser.setEnv(nome,sNum);
    WMLBrowser.setVar("vUpdateComercio", "1");
    return sNum;
  }

  /**
   * Returns WAReferencia without incrementing it: a value below 1 is raised to 1, and the value is
   * zero-padded to 4 digits and written back.
   */
  public static String getTicket(){
    int num = Lang.parseInt(WMLBrowser.getVar("WAReferencia"));
    num = (num < 1 ? 1 : num);
    String sTicket = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(num), "0", 4);
    WMLBrowser.setEnv("WAReferencia", sTicket);

    return sTicket;
  }

  /**
   * Normalizes WALote to three digits and stores it back; for example, 7 becomes 007.
   */
  public static String getLote(){
      String sLote = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(Lang.parseInt(WMLBrowser.getVar("WALote"))), "0", 3);
      WMLBrowser.setEnv("WALote", sLote);
      return sLote;
  }

  // Ultimos 8 digitos numericos del numero de serie
  public static String getSerie(){
      // Example: a serial 12-3456789X keeps the digits 123456789 and returns its last eight,
      // 23456789.
      String sSerie = WMLBrowser.getVar("SERLNO");
      int num = com.renmevik.wmlsjava.String.length(sSerie);
      String ret = "";
      int index = 0;

      for(;index < num; index++)
      {
          if(com.renmevik.wmlsjava.String.isNumeric(com.renmevik.wmlsjava.String.charAt(sSerie, index)))
          {
              ret = ret + com.renmevik.wmlsjava.String.charAt(sSerie, index);
          }
      }
      sSerie = ret;

      return com.renmevik.wmlsjava.String.subString(sSerie,com.renmevik.wmlsjava.String.length(sSerie)-8,8);
  }

  /**
   * Empties vTenTela, vTenTel and vTenDisc, the counters prepTel reads, and stores psUriRedial in
   * vDlUri before a new dial sequence.
   */
  static void setupDial(String psUriRedial){
    WMLBrowser.setVarList("vTenTela;vTenTel;vTenDisc;",";;;");
    WMLBrowser.setVar("vDlUri",psUriRedial);
  }

  /**
   * piPrepTel 2 hangs up and then prepares through prepTel, 1 only prepares, and 0 reuses the
   * current settings. piShowMsg 1 allows progress messages. The method leaves the script through
   * $PUER when no connection is made, and otherwise records timing metrics.
   */
  static void dial(int piPrepTel, int piShowMsg){
    String sMsg;
    String sMCon;
    String sSimId;
    boolean bReg;
    String esn;

    WMLBrowser.setEnv("VWWAST","0");
    if (piPrepTel == 2)
      WMLBrowser.hangUp();
    if (piPrepTel >= 1)
      prepTel();

    sMCon = WMLBrowser.getVar("vMCon");

    // Modes 70, 02 and 01 show REGISTRANDO... instead of CONECTANDO... .
    bReg = sMCon.compareTo("70") == 0 || sMCon.compareTo("02") == 0 || sMCon.compareTo("01") == 0;

    // An empty WATerminalID is filled from getSerie and stored, so later calls keep that value.
    esn = !com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WATerminalID"))?WMLBrowser.getVar("WATerminalID"):getSerie();
    WMLBrowser.setEnv("WATerminalID", esn);

    String sConnected = "";
    String sVWBINI = "";
    if (!WMLBrowser.isConnected()){
      if (piShowMsg == 1
        && (WMLBrowser.getVar("vStQr").compareTo("") == 0)
        && WMLBrowser.getVar("WAINIAUTOBS").compareTo("1") != 0){
        showMsg(bReg ? "REGISTRANDO..."  : "CONECTANDO...",0);
      }

      // vDIALBG "1" skips the SIM checks once and is cleared here.
      String sDialBg = WMLBrowser.getVar("vDIALBG");
      if (WMLBrowser.getVar("PWRLS").compareTo("3") == 0){
        WMLBrowser.setVar("vDIALBG","");
      }
      // The SIM checks run only with PWRLS 3, which criaNoGprs sets. A usable VNSIMCARDID either
      // runs simId (when VNGAPN is empty) or, when WAGPOP is blank, sets WAGPOP from the group
      // found at characters 4-5 of the SIM id.
      if (WMLBrowser.getVar("PWRLS").compareTo("3") == 0 && sDialBg.compareTo("1") != 0){
        sSimId = WMLBrowser.getVar("VNSIMCARDID");
        WMLBrowser.setVar("vDIALBG","");
        if (sSimId.compareTo("") != 0 && sSimId.compareTo("invalid") != 0){
          if (WMLBrowser.getVar("VNGAPN").compareTo("")==0){
            simId(sSimId,true);
          }else if (com.renmevik.wmlsjava.String.isEmpty(com.renmevik.wmlsjava.String.trim(WMLBrowser.getVar("WAGPOP")))){
            String sID;

            if (com.renmevik.wmlsjava.String.length(sSimId) >= 6) {
              sID = WMLBrowser.getVarFromVar("PGPID", com.renmevik.wmlsjava.String.subString(sSimId, 4, 2));
            }
            else
            {
              sID = "x";
            }

            WMLBrowser.setEnv("WAGPOP",WMLBrowser.getVarFromVar("PGPNAME",sID));
          }
        }else{
          // Without a usable SIM id, message 148 is used once the WATWSC time has passed, and a
          // waiting text is used before that. With piShowMsg 1 the text is shown with flags 14,
          // which ends the script; with any other value, dialing continues.
          if (Lang.parseInt(WMLBrowser.getVar("WATWSC")) <= com.renmevik.wmlsjava.System.datetime2Seconds(com.renmevik.wmlsjava.System.datetime())){
            sMsg = getMsg(148, "");
          }else{
            sMsg = "AGUARDE\nIDENTIFICANDO\nDEL CHIP";
          }
          if(piShowMsg==1)
            showMsg(sMsg, 14);
        }
      }
      // These timestamps around WMLBrowser.dial feed the metrics below. They stay empty when a
      // connection already existed, so no dial metrics are added in that case.
      sVWBINI = com.renmevik.wmlsjava.System.datetime();
      // Mode 60, set by setVarsConexao when WAUSER and WAPASS are both given, dials with "p";
      // every other mode dials with "i".
      WMLBrowser.dial(sMCon.compareTo("60") == 0?"p":"i");
      sConnected = com.renmevik.wmlsjava.System.datetime();
      if (!WMLBrowser.isConnected()){
        WMLBrowser.go("$PUER");
        Lang.abort("");
      }
    }

    if (WMLBrowser.getVar("ISANDROID").compareTo("1") != 0)
    {
      if (piShowMsg == 1 && (WMLBrowser.getVar("vStQr").compareTo("")==0) )
        showMsg("PROCESANDO",0);
    }

    if (WMLBrowser.getVar("PWRLS").compareTo("0")== 0 || WMLBrowser.getVar("PWRLS").compareTo("3")== 0){
      if (!com.renmevik.wmlsjava.String.isEmpty(sVWBINI)){
        // Metrics are stored in milliseconds from differences in seconds; a 3-second gap gives
        // 3000. The SDLC protocol records M04, and other protocols record M03.
        WMLBrowser.setEnv("M02",(com.renmevik.wmlsjava.System.datetime2Seconds(WMLBrowser.getVar("VWBMOD"))-com.renmevik.wmlsjava.System.datetime2Seconds(sVWBINI))*1000);
        addMetrica("M02","M02");
      }
      if (!com.renmevik.wmlsjava.String.isEmpty(sConnected)){
        if (WMLBrowser.getVar("VNPROT").compareTo("SDLC") == 0){
          WMLBrowser.setEnv("M04",(com.renmevik.wmlsjava.System.datetime2Seconds(sConnected)-com.renmevik.wmlsjava.System.datetime2Seconds(WMLBrowser.getVar("VWBUP")))*1000);
          addMetrica("M04","M04");
        }else{
          WMLBrowser.setEnv("M03",(com.renmevik.wmlsjava.System.datetime2Seconds(sConnected)-com.renmevik.wmlsjava.System.datetime2Seconds(WMLBrowser.getVar("VWBPPP")))*1000);
          addMetrica("M03","M03");
        }
      }
    }
    // These three metrics are recorded on every call, connected or not, and addMetrica empties
    // each source variable after saving it.
    addMetrica("M11","VWNOAN");
    addMetrica("M12","VWNOCA");
    addMetrica("M16","VWNRS");
  }

  /**
   * Keeps the retry counters. vNumIntentos counts tries on the current host and switches from host
   * 1 to host 2 once it exceeds vMaxTries. vTenDisc counts dials with the current settings, and
   * vTenTel counts rebuilds of those settings.
   */
  static void prepTel(){
    boolean bUsaNoAdm = false;
    String sMCon;
    int iTenTel = Lang.parseInt(WMLBrowser.getVar("vTenTel"));
    int iTenDisc = Lang.parseInt(WMLBrowser.getVar("vTenDisc"));
    int iNumIntentos;

    // An empty vNumIntentos marks the first call of a sequence, which starts on the primary host.
    if(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("vNumIntentos")) ){
      WMLBrowser.setVar("vNumIntentos", "0");
      WMLBrowser.setVar("vTipoHost", "1"); // Host primario
    }

    iNumIntentos = Lang.parseInt(WMLBrowser.getVar("vNumIntentos")) + 1;

    WMLBrowser.setVar("vNumIntentos", com.renmevik.wmlsjava.String.toString(iNumIntentos));

    // Example with vMaxTries 2: the third call finds 3 > 2 on host 1, switches to host 2 and sets
    // the count back to 1. On host 2 the count keeps rising and no further switch happens.
    if( (iNumIntentos > 1) && (iNumIntentos > Lang.parseInt(WMLBrowser.getVar("vMaxTries")) ) ){ // Llegó al número máximo de intentos del host
      if(WMLBrowser.getVar("vTipoHost").compareTo("1") == 0){
        WMLBrowser.setVar("vNumIntentos", "1");
        WMLBrowser.setVar("vTipoHost", "2"); // Host alternativo
      }
    }

    // Once vTenDisc reaches vMaxTries, vTenTel goes up and vTenDisc restarts at 0, which forces
    // the settings to be rebuilt below.
    if( (iTenDisc > 0) && (iTenDisc >= Lang.parseInt(WMLBrowser.getVar("vMaxTries")) ) ){
      iTenTel = iTenTel + 1;
      iTenDisc = 0;
      WMLBrowser.setVar("vTenTel",iTenTel);
      WMLBrowser.setVar("vTenDisc",iTenDisc);
      if (bUsaNoAdm){
        iTenTel = 2;
      }
    }

    // Trace with vMaxTries 2 and all counters at 0: call 1 builds the settings and sets vTenDisc
    // to 1; call 2 reuses them and sets vTenDisc to 2; call 3 raises vTenTel to 1 and rebuilds.
    // Call 5 raises vTenTel to 2 and ends with VWERRNO 2109 through $PUER.
    if (iTenDisc == 0){
      if (iTenTel >= 2){
        WMLBrowser.setEnv("VWERRNO",2109);
        WMLBrowser.go("$PUER");
        Lang.abort("");
      }
      setVarsConexao();
      sMCon = WMLBrowser.getVar("vMCon");
      // vISOCh is "SDLC" only for the SDLC protocol. The connection variables listed next are
      // URL-unescaped after they are loaded.
      WMLBrowser.setVar("vISOCh",WMLBrowser.getVar("VNPROT").compareTo("SDLC") != 0 ? "nac" : "SDLC");
      unescapeVars("VNUSER,VNPASS,VNPREF,VNMI1,VNAWDT,VNTEL1,VNGAPN");
    } else {
      sMCon = WMLBrowser.getVar("vMCon");
    }
    WMLBrowser.setVar("vTenDisc",iTenDisc + 1);

    // vTenTela counts only dials in modes other than 70, 02 and 01.
    if (sMCon.compareTo("70") != 0 && sMCon.compareTo("02") != 0 && sMCon.compareTo("01") != 0)
        WMLBrowser.setVar("vTenTela", Lang.parseInt(WMLBrowser.getVar("vTenTela")) + 1);
  }

  /**
   * The mode is WAModoConexao, or PCONNMODESDEF when WAModoConexao is empty. Modes 02, 10 and 70
   * load the string built by criaNoEthernet, criaNoSdlc or criaNoGprs. Any other mode loads the
   * SDLC settings only when WAUSER and WAPASS are both set; it then points VNUSER and VNPASS at
   * them and sets mode 60. Otherwise nothing is loaded.
   */
  static void setVarsConexao(){
    String sModoConexao = WMLBrowser.getVar(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAModoConexao")) ? "PCONNMODESDEF" : "WAModoConexao");

    if (sModoConexao.compareTo("02") == 0)
        WMLBrowser.setVarsFromEnv(criaNoEthernet());
    else if (sModoConexao.compareTo("10") == 0)
        WMLBrowser.setVarsFromEnv(criaNoSdlc());
    else if (sModoConexao.compareTo("70") == 0)
        WMLBrowser.setVarsFromEnv(criaNoGprs());
    else if (WMLBrowser.getVar("WAUSER").compareTo("") != 0 && WMLBrowser.getVar("WAPASS").compareTo("") != 0) {
        WMLBrowser.setVarsFromEnv(criaNoSdlc());
        WMLBrowser.setVar("VNUSER","$(WAUSER)");
        WMLBrowser.setVar("VNPASS","$(WAPASS)");
        WMLBrowser.setVar("vMCon","60");
    }
    WMLBrowser.setVarList("VNDEVT,VNCOND,VNPROT,","$VNDEVT;$VNCOND;$VNPROT;");
  }

  /**
   * Builds the LAN settings as "&"-joined name=value pairs, copying the address values already in
   * VNIP, VNNMSK, VNGWY, VNDNS1 and VNDNS2. It stores the string in WANoAdmEthernet and returns
   * that variable name for setVarsFromEnv.
   */
  static String criaNoEthernet(){

    String sVarsPosweb =
      "VNPROT=LAN&VNCOND=RMDM&VNDEVT=0&VNIP=" + WMLBrowser.getVar("VNIP")
      + "&VNNMSK=" + WMLBrowser.getVar("VNNMSK")
      + "&VNGWY=" + WMLBrowser.getVar("VNGWY")
      + "&VNDNS1=" + WMLBrowser.getVar("VNDNS1")
      + "&VNDNS2=" + WMLBrowser.getVar("VNDNS2")
    ;

    // PWRLS 1 and setParamHost("02") go with this mode. dial reads PWRLS to decide on SIM checks
    // (3) and on metrics (0 or 3).
    WMLBrowser.setEnv("PWRLS","1");
    WMLBrowser.setEnv("VWSBAR","$PWSBARE");

    setParamHost("02");

    String sNoEthernet = sVarsPosweb + "&vISOCh=nac&vMCon=02";
    WMLBrowser.setEnv("WANoAdmEthernet",sNoEthernet);
    return "WANoAdmEthernet";
  }

  /**
   * Builds the PPP settings from WAApn, WAUsuario and WAClaveAcceso plus fixed dial values. It
   * sets PWRLS 3, which turns on dial's SIM checks, and stores the string in WANoAdmGprs.
   */
  static String criaNoGprs(){
    String sVarsPosweb =
    "VNPROT=PPP&VNCOND=RMDM&VNPREF=&VNDNS1="+""+"&VNDNS2="+""+"&VNDEVT=3&VNGAPN="
    + WMLBrowser.getVar("WAApn")
    + "&VNGPIN=4&VNTEL1=*99***1#&VNMI1=&VNCHAP=&VNUSER="+WMLBrowser.getVar("WAUsuario")+"&VNPASS="+WMLBrowser.getVar("WAClaveAcceso");

    WMLBrowser.setEnv("PWRLS","3");
    WMLBrowser.setEnv("VWSBAR","$PWSBARG");

    setParamHost("70");

    String sNoGprs = sVarsPosweb + "&vISOCh=nac&vMCon=70";
    WMLBrowser.setEnv("WANoAdmGprs",sNoGprs);
    return "WANoAdmGprs";
  }

  /**
   * The prefix is WATipoMarcacion (default "T") followed by WAPrefijoTel or PFREFTEL. The number
   * is the primary or secondary phone according to vTipoHost, so a host switch made by prepTel
   * takes effect the next time the settings are rebuilt.
   */
  static String criaNoSdlc(){
    String sTel;
    String sPref = com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WATipoMarcacion"))?"T":WMLBrowser.getVar("WATipoMarcacion");
    sPref += WMLBrowser.getVar(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAPrefijoTel"))?"PFREFTEL":"WAPrefijoTel");

    if(WMLBrowser.getVar("vTipoHost").compareTo("1") == 0) {
      sTel = WMLBrowser.getVar(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WATelPrimario"))?"PTELPRINC":"WATelPrimario");
    } else {
      sTel = WMLBrowser.getVar(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WATelSecundario"))?"PTELSECUN":"WATelSecundario");
    }

    String sVarsPosweb =
    "VNPROT=SDLC&VNCOND=LMDM&VNDEVT=0&VNCONR=1200&VNAWDT=&VNWDT=-1&"
    + "VNPREDIAL1=&"
    + "VNTEL1=" + sTel
    + "&VNPREF=" + sPref
    ;

    // PWRLS 0 marks this mode for dial's metrics, and vISOCh here is "sdlc".
    WMLBrowser.setEnv("PWRLS","0");
    WMLBrowser.setEnv("VWSBAR","$PWSBARD");

    setParamHost("10");

    String sNoSdlc = sVarsPosweb + "&vISOCh=sdlc&vMCon=10";
    WMLBrowser.setEnv("WANoAdmDialSDLC",sNoSdlc);
    return "WANoAdmDialSDLC";
  }

  /**
   * Takes a comma-separated list of variable names and URL-unescapes each non-empty variable in
   * place; empty ones are skipped.
   */
  static void unescapeVars(String psVarList){
    String sVarName;
    int iNumElements;
    int i;

    iNumElements = com.renmevik.wmlsjava.String.elements(psVarList,",");
    for (i = 0;i < iNumElements;i++){
      sVarName = com.renmevik.wmlsjava.String.elementAt(psVarList,i,",");
      if(!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar(sVarName)))
        WMLBrowser.setVar(sVarName,URL.unescapeString(WMLBrowser.getVar(sVarName)));
    }
  }

  /**
   * Picks host, port, TPDU and timeouts for host 1 or host 2 according to vTipoHost, with each
   * value falling back to a P* default when its WT01 or WA variable is empty. The results are
   * stored in the environment for the ISO exchange.
   */
  static void setParamHost(String tpConnection) {
    String sIsoHost;
    String sIsoPort;
    String sMaxTries = "";
    String sTimeCon;
    String sTimeRes;
    String sTpdu;
    String sNII;
    String sReintDefault = "2";

    if(WMLBrowser.getVar("vTipoHost").compareTo("1") == 0) {
      sIsoHost = WMLBrowser.getVar( com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WT01HostPrincipal")) ? "PHOSTPRINC" : "WT01HostPrincipal");
      sIsoPort = WMLBrowser.getVar( com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WT01PuertoPrincipal")) ? "PPORTPRINC" : "WT01PuertoPrincipal");
      sTpdu = WMLBrowser.getVar(com.renmevik.wmlsjava.String.isEmpty( WMLBrowser.getVar("WT01TPDUPrincipal")) ? "PTPDUPRINC" : "WT01TPDUPrincipal");
      // The NII is characters 3 to 5 of the TPDU; for example, "6000030000" gives "003".
      sNII = com.renmevik.wmlsjava.String.subString(sTpdu,3,3);
      sTimeCon = com.renmevik.wmlsjava.String.isEmpty( WMLBrowser.getVar("WAIpHostTmoCon")) ? WMLBrowser.getVar("PTMOCONEX") : WMLBrowser.getVar("WAIpHostTmoCon");
      sTimeRes = com.renmevik.wmlsjava.String.isEmpty( WMLBrowser.getVar("WT01TemporizadorRpta")) ? WMLBrowser.getVar("PTMORESHST") : WMLBrowser.getVar("WT01TemporizadorRpta");

      // GPRS retries come from WAGprsReintentos (or its Alt form) with a default of 2, and
      // Ethernet always uses 2. SDLC is overridden below, and any other code leaves vMaxTries
      // empty.
      if (tpConnection.compareTo("70") == 0)
        sMaxTries = com.renmevik.wmlsjava.String.isEmpty( WMLBrowser.getVar("WAGprsReintentos")) ? "2" : WMLBrowser.getVar("WAGprsReintentos");
      else if (tpConnection.compareTo("02") == 0)
        sMaxTries = "2";
    }else{
      sIsoHost = WMLBrowser.getVar( com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WT01HostSecundario")) ? "PHOSTSECUN" : "WT01HostSecundario");
      sIsoPort = WMLBrowser.getVar(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WT01PuertoSecundario")) ? "PPORTSECUN" : "WT01PuertoSecundario");
      sTpdu = WMLBrowser.getVar( com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WT01TPDUSecundario")) ? "PTPDUSECUN" : "WT01TPDUSecundario");
      sNII = com.renmevik.wmlsjava.String.subString(sTpdu,3,3);
      sTimeCon = com.renmevik.wmlsjava.String.isEmpty( WMLBrowser.getVar("WAIpHostAltTmoCon")) ? WMLBrowser.getVar("PTMOCONEX") : WMLBrowser.getVar("WAIpHostAltTmoCon");
      sTimeRes = com.renmevik.wmlsjava.String.isEmpty( WMLBrowser.getVar("WATemporizadorRptaAlt")) ? WMLBrowser.getVar("PTMORESHST") : WMLBrowser.getVar("WATemporizadorRptaAlt");

      if(tpConnection.compareTo("70") == 0)
        sMaxTries = com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAGprsReintentosAlt")) ? "2" : WMLBrowser.getVar("WAGprsReintentosAlt");
      else if (tpConnection.compareTo("02") == 0)
        sMaxTries = "2";
    }

    // For SDLC, the dial-specific retries and timeouts replace the host branch's choice for both
    // hosts.
    if (tpConnection.compareTo("10") == 0)
    {
      sMaxTries = !com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAReintentosDial")) ? WMLBrowser.getVar("WAReintentosDial") : sReintDefault;
      sTimeCon = com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WATmoConexionDial")) ? WMLBrowser.getVar("PTMOCONEX") : WMLBrowser.getVar("WATmoConexionDial");
      sTimeRes = com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WATmoEspDial")) ? WMLBrowser.getVar("PTMORESHST") : WMLBrowser.getVar("WATmoEspDial");
    }

    WMLBrowser.setEnv("WATerminalNII",sNII);
    WMLBrowser.setEnv("vISOTpdu", sTpdu);
    WMLBrowser.setEnv("vIsoHost", sIsoHost);
    WMLBrowser.setEnv("vIsoPort", sIsoPort);
    WMLBrowser.setEnv("vMaxTries", sMaxTries); // Número máximo de intentos en el host
    WMLBrowser.setEnv("vIsoHostQR", WMLBrowser.getVar("PHOSTQR"));
    WMLBrowser.setEnv("vIsoHost2QR", WMLBrowser.getVar("PHOSTQR2"));
    WMLBrowser.setEnv("vIsoPortQR", WMLBrowser.getVar("PPORTQR"));

    // A four-character timeout keeps only its middle two characters, so "0045" becomes "45"; other
    // lengths pass unchanged.
    WMLBrowser.setEnv("VNCONNTO", com.renmevik.wmlsjava.String.length(sTimeCon) == 4 ? com.renmevik.wmlsjava.String.subString(sTimeCon,2,2) : sTimeCon );
    WMLBrowser.setEnv("VWTRTO", com.renmevik.wmlsjava.String.length(sTimeRes) == 4 ? com.renmevik.wmlsjava.String.subString(sTimeRes,2,2) : sTimeRes );
  }

  // Devuelve los 8 bits de configuracion del AID, del mas alto al mas bajo, separados por ";"
  static String identificaValActivo(String sRid) {
    // Looks sRid up in WAIDProdAID and parses the value as hex; for example, A5 gives
    // "1;0;1;0;0;1;0;1". Column 0 of the result is bit 128 and column 7 is bit 1, which is how
    // actionIsEnabledForBrand and PagoRapidoIsEnabledForBrand index it.
    String sHexaRet;
    String sByte0, sByte1, sByte2, sByte3, sByte4, sByte5, sByte6, sByte7;
    int  iByte;

    sHexaRet = WMLBrowser.getVarFromStr(WMLBrowser.getVar("WAIDProdAID"),sRid);
    Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>> AID CONFIG=[" + sHexaRet + "]");

    iByte = ISO.hexToInt(sHexaRet,true);

    sByte0 = bit(1,iByte) ? "1" : "0";
    sByte1 = bit(2,iByte) ? "1" : "0";
    sByte2 = bit(4,iByte) ? "1" : "0";
    sByte3 = bit(8,iByte) ? "1" : "0";
    sByte4 = bit(16,iByte) ? "1" : "0";
    sByte5 = bit(32,iByte) ? "1" : "0";
    sByte6 = bit(64,iByte) ? "1" : "0";
    sByte7 = bit(128,iByte) ? "1" : "0";

    sHexaRet = sByte7+";"+sByte6+";"+sByte5+";"+sByte4+";"+sByte3+";"+sByte2+";"+sByte1+";"+sByte0;
    Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>> identificaValActivo RET=[" + sHexaRet + "]");
    return sHexaRet;
  }

  /**
   * Maps the first six characters of the card number to a label and a RID by string comparison,
   * writes the label to vMarca and returns the configuration bits for that RID. The vMarca value
   * is a side effect that later readers such as printTrx rely on.
   */
  public static String identificaBin( String psBinTran ){
      String sBinTran = com.renmevik.wmlsjava.String.subString(psBinTran,0,6);
      Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] bin tx=[" + sBinTran + "]");
      String sRid;
      String sMarca;

      // The ranges are compared as strings, which matches numeric order only for six-digit
      // prefixes; a shorter input is compared as it is. Branches are tested in order, so 650000,
      // which lies in both the third and the fourth branch ranges, gets the third label.
      if(sBinTran.compareTo("400000") >= 0 && sBinTran.compareTo("499999") <= 0){
          sMarca = "VISA";
          sRid = "A000000003";
      }else if( ((sBinTran.compareTo("222100") >= 0 && sBinTran.compareTo("272099") <= 0 ) || (sBinTran.compareTo("510000") >= 0 && sBinTran.compareTo("559999") <= 0 )) ) {
                    sMarca = "MASTERCARD";
                    sRid = "A000000004";
      }else if( (sBinTran.compareTo("300000") >= 0 && sBinTran.compareTo("305999") <= 0) || (sBinTran.compareTo("309000") >= 0 && sBinTran.compareTo("309999") <= 0) ||
                    (sBinTran.compareTo("360000") >= 0 && sBinTran.compareTo("369999") <= 0) || (sBinTran.compareTo("380000") >= 0 && sBinTran.compareTo("396999") <= 0) ||
                        (sBinTran.compareTo("601100") >= 0 && sBinTran.compareTo("601109") <= 0) || (sBinTran.compareTo("601120") >= 0 && sBinTran.compareTo("601149") <= 0) ||
                            (sBinTran.compareTo("601174") == 0) || (sBinTran.compareTo("601177") >= 0 && sBinTran.compareTo("601179") <= 0) ||
                                (sBinTran.compareTo("601186") >= 0 && sBinTran.compareTo("601199") <= 0) || (sBinTran.compareTo("644000") >= 0 && sBinTran.compareTo("659999") <= 0) ) {
                  sMarca = "DINERS";
                  sRid = "A000000152";
      }else if( (sBinTran.compareTo("500000") >= 0 && sBinTran.compareTo("509999") <= 0) || (sBinTran.compareTo("560000") >= 0 && sBinTran.compareTo("623999") <= 0) ||
                        (sBinTran.compareTo("625000") >= 0 && sBinTran.compareTo("699999") <= 0) ){
                      sMarca = "MAESTRO";
                      sRid = "A000000004";
      }else if( (sBinTran.compareTo("306000") >= 0 && sBinTran.compareTo("308999") <= 0) || (sBinTran.compareTo("310000") >= 0 && sBinTran.compareTo("352799") <= 0) ||
                          (sBinTran.compareTo("359000") >= 0 && sBinTran.compareTo("359999") <= 0) || (sBinTran.compareTo("370000") >= 0 && sBinTran.compareTo("379999") <= 0) ){
                        sMarca = "AMEX";
                        sRid = "A000000025";
      }else if( sBinTran.compareTo("352800") >= 0 && sBinTran.compareTo("358999") <= 0 ){
                          sMarca = "JCB";
                          sRid = "A000000065";
      }else if( sBinTran.compareTo("624000") >= 0 && sBinTran.compareTo("624999") <= 0 ){
                            sMarca = "UNIONPAY";
                            sRid = "A000000333";
      }else{
        // Any prefix matched by no range gets the OTRAS label.
        sMarca = "OTRAS";
        sRid = "A000000611";
      }
      WMLBrowser.setVar("vMarca",sMarca);

      return identificaValActivo(sRid);
  }

  /**
   * Returns column 0, that is bit 128, of the configuration for the BIN's RID. Through
   * identificaBin it also sets vMarca.
   */
  static boolean binIsVisa( String psBin ){
      boolean bBinIsVisa = actionIsEnabledForBrand(psBin, 0);
      Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] Bin is Visa?=[" + com.renmevik.wmlsjava.String.toString(bBinIsVisa) + "]");
      return bBinIsVisa;
  }

  /**
   * With pbPrChip the argument is used directly as the RID key; otherwise it is a card number
   * passed through identificaBin. The result is column 2, bit 32.
   */
  static boolean PagoRapidoIsEnabledForBrand(String psAidPan, boolean pbPrChip){
    String sEntry = pbPrChip ? identificaValActivo(psAidPan) : identificaBin(psAidPan);
    String sIsActionEnabled = com.renmevik.wmlsjava.String.elementAt(sEntry,2,";");

    Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] Pago Rapido est\u00e1 habilitado?=[" + sIsActionEnabled + "]");
    return sIsActionEnabled.compareTo("1") == 0;
  }

  /**
   * Checks column iOp of the BIN's configuration and logs the result under the sAction label.
   */
  static boolean isEnabledForBrand(String psCardNumber, int iOp, String sAction){
    boolean bIsEnable = actionIsEnabledForBrand(psCardNumber, iOp);
    Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] "+ sAction +" est\u00e1 habilitado?=[" + com.renmevik.wmlsjava.String.toString(bIsEnable) + "]");
    return bIsEnable;
  }

  // Consulta la columna piActionColumn de la configuracion del AID correspondiente al BIN
  static boolean actionIsEnabledForBrand(String psCardBin, int piActionColumn){
    // Column 0 is bit 128 and column 7 is bit 1. identificaBin also overwrites vMarca on every
    // call.
    Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] actionIsEnabledForBrand called, with psCardNumber;piActionColumn : =[" + psCardBin + ";" + com.renmevik.wmlsjava.String.toString(piActionColumn) + "]");
    return com.renmevik.wmlsjava.String.elementAt(identificaBin(psCardBin), piActionColumn, ";").compareTo("1") == 0;
  }

  // Vuelca en la consola el contenido del record store sName
  public static void imprimeRecord(String sName){
    // Logs each record in key order as four 500-character slices, so only the first 2000
    // characters of a record appear. An empty store logs a marker line instead.
    int iRsComercio = RecordStore.openStore(sName,false);
    RecordStore.setOrderKey(iRsComercio,0,";");

    int iRecId = RecordStore.findFirstRecord(iRsComercio);

    Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] WAComercio=[" + WMLBrowser.getVar("WAComercio") + "]");

    if(!isvalid(iRecId)){
      Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] imprimeRecord=[recordstore vazio]");
    }

    while(isvalid(iRecId) && iRecId > 0){
      String sRecord = RecordStore.getRecord(iRsComercio,iRecId);

      Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] sRecord de ID " + com.renmevik.wmlsjava.String.toString(iRecId) + "=[" + com.renmevik.wmlsjava.String.subString(sRecord, 0, 500) + "]");
      Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] sRecord de ID " + com.renmevik.wmlsjava.String.toString(iRecId) + "=[" + com.renmevik.wmlsjava.String.subString(sRecord, 500, 500) + "]");
      Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] sRecord de ID " + com.renmevik.wmlsjava.String.toString(iRecId) + "=[" + com.renmevik.wmlsjava.String.subString(sRecord, 1000, 500) + "]");
      Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] sRecord de ID " + com.renmevik.wmlsjava.String.toString(iRecId) + "=[" + com.renmevik.wmlsjava.String.subString(sRecord, 1500, 500) + "]");

      iRecId = RecordStore.findNextRecord(iRsComercio);
    }

    RecordStore.closeStore(iRsComercio);

  }

  // Devuelve el id del primer registro que contiene sParamToFind
  public static int getRecord(String sName, String sParamToFind){
    // Walks the records in key order and stops at the first whose text contains sParamToFind. When
    // none matches, the value returned is whatever ended the loop, which is invalid or not
    // positive. The store is closed before returning, so the id can only be used after opening it
    // again.
    int iRsComercio = RecordStore.openStore(sName,false);
    RecordStore.setOrderKey(iRsComercio,0,";");

    int iRecId = RecordStore.findFirstRecord(iRsComercio);

    Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] WAComercio=[" + WMLBrowser.getVar("WAComercio") + "]");

    if(!isvalid(iRecId)){
      Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] getRecord=[recordstore vazio]");
    }

    while(isvalid(iRecId) && iRecId > 0){
      String sRecord = RecordStore.getRecord(iRsComercio,iRecId);

      if ( com.renmevik.wmlsjava.String.find( sRecord, sParamToFind) >= 0 ) {
        break;
      }

      iRecId = RecordStore.findNextRecord(iRsComercio);
    }

    RecordStore.closeStore(iRsComercio);
    return iRecId;
  }

  /**
   * Closing flow for lot "4": prints its detail and its totals by card, then continues in another
   * script. Messages 85 and 86 get XX replaced by the closing label, which is "CIERRE AUT" for
   * vTipoTrx 12.
   */
  public static void goPrintDetailOper(){
    String sMsg = WMLBrowser.getVar("vTipoTrx").compareTo("12") == 0 ? "\nCIERRE AUT\n" : "\nCIERRE\n";

    showMsgDb(85, sMsg, 0);
    repDetail("4");
    showMsgDb(86, sMsg, 0);
    // vFlagTotTarj 1 makes somarTotal group rows by bank code and makes printTotal print each row;
    // the flag is cleared right after.
    WMLBrowser.setVar("vFlagTotTarj","1");
    repTotTarj("4");
    WMLBrowser.setVar("vFlagTotTarj","");
    showMsg("TOTALES POR MARCA\n\nIMPRIMIENDO", 0);

    // With vLtQR "1" the flow goes to the special-lot check; otherwise it goes straight to ISO
    // processing.
    if (WMLBrowser.getVar("vLtQR").compareTo("1")==0)
    {
      WMLBrowser.go("$(P)cierre.wsc#goCheckLoteEspecial()");
    }
    else
      WMLBrowser.go("$(P)cierre1.wsc#processISO(0)");
    Lang.abort("");
  }

  /**
   * Closing flow for lot "O", followed by the brand totals for both lots and the grand total. When
   * vAfterDetailCierre is set, the by-card totals for "O" are skipped and that URL replaces the
   * normal finish.
   */
  public static void printDetailOperOtrasMarcas(){
    String sMsg = WMLBrowser.getVar("vTipoTrx").compareTo("12") == 0 ? "\nCIERRE AUT\n" : "\nCIERRE\n";

    showMsgDb(85, sMsg, 0);
    repDetail("O");
    showMsgDb(86, sMsg, 0);
    Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>> vAfterDetailCierre =[" + WMLBrowser.getVar("vAfterDetailCierre") + "]");

    if (WMLBrowser.getVar("vAfterDetailCierre").compareTo("")==0)
    {
      clearTotalMarca();
      WMLBrowser.setVar("vFlagTotTarj","1");
      repTotTarj("O");
    }

    // vFlagTotTarj 0 makes somarTotal group by brand. repTotMarca for "4" and "O" leaves the
    // printer open and stores vTotal4 and vTotalO; printTotais adds those and then closes the
    // printer. clearTotalMarca first empties the brand variables filled during the by-card run.
    WMLBrowser.setVar("vFlagTotTarj","0");
    clearTotalMarca();
    repTotMarca("4");
    repTotMarca("O");
    printTotais();
    WMLBrowser.setVar("vFlagTotTarj","");
    // After printing, the non-accounting filter is reset, the batch is unlocked and vUpdateLote is
    // cleared.
    WMLBrowser.setVar("vCheckTrxNoContable", 0);
    WMLBrowser.setEnv("WABATCHLOCKED", "0"); // desbloquea el batch
    WMLBrowser.setVar("vUpdateLote","0");

    if (WMLBrowser.getVar("vAfterDetailCierre").compareTo("")!=0)
    {
      // vAfterDetailCierre is read and cleared before navigating, so the redirect happens only
      // once.
      String vAFTER = WMLBrowser.getVar("vAfterDetailCierre");
      WMLBrowser.setVar("vAfterDetailCierre", "");

      WMLBrowser.go(vAFTER);
    }
    else
      WMLBrowser.go("$(P)cierre2.wsc#finish()");
    Lang.abort("");
  }

  // Imprime el detalle de operaciones del lote
  public static void prePrintRepDetail(){
    // An empty vCheckTrxNoContable makes temLote count every transaction type, including 15 and
    // 16.
    WMLBrowser.setVar("vCheckTrxNoContable", "");

    //Verifica el lote antes de iniciar la impresion del detalle
    if(!temLote("4","0") && !temLote("O","0")) {
      // Message 84 with flags 10 beeps and waits but returns, so the navigation below still runs.
      // On Android with EXTOP 21, the answer "00" goes back to the external caller instead of to
      // the menu.
      showMsgDb(84, "", 10);
      if (WMLBrowser.getVar("ISANDROID").compareTo("1")==0)
      {
        if (WMLBrowser.getVar("EXTOP").compareTo("")!=0 && WMLBrowser.getVar("EXTOP").compareTo("21")==0)
          setExtResponse("00");
        else
          WMLBrowser.go("$(P)menuOper.wml#menuOperaciones");
      }
      else
        WMLBrowser.go("$(P)menuOper.wml#menuOperaciones");
      Lang.abort("");
    }

    // First entry: vTipoTrx is empty, so it is set to 21, the terminal dials and the flow moves to
    // the tip-reversal script. A later entry finds vTipoTrx set and goes on to print.
    if (WMLBrowser.getVar("vTipoTrx").compareTo("") == 0)
    {
      WMLBrowser.setVar("vTipoTrx", "21");
      Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] vTipoTrx=[" + WMLBrowser.getVar("vTipoTrx") + "-TIPO_TRX_REP_DETAIL]");
      dial(1, 1);
      WMLBrowser.go("$(P)sendReversal.wsc#procPropina()");
      Lang.abort("");
    }
    else
      Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] Voltando=[" + WMLBrowser.getVar("vTipoTrx") + "-TIPO_TRX_REP_DETAIL]");

    if (WMLBrowser.getVar("ISANDROID").compareTo("1")==0)
    {
      if (WMLBrowser.getVar("WAPRINT").compareTo("1")==0)
        showMsg("DETALLE VENTAS\n\nIMPRIMIENDO", 0);
    }
    else
      showMsg("DETALLE VENTAS\n\nIMPRIMIENDO", 0);

    // Both lot detail reports print in one pass, and each opens and closes the printer itself.
    repDetail("4");
    repDetail("O");

    // On Android without printing (WAPRINT not "1"), the report goes to the digital view.
    if (WMLBrowser.getVar("ISANDROID").compareTo("1")==0)
    {
      if (WMLBrowser.getVar("WAPRINT").compareTo("1")==0)
      {
        if (WMLBrowser.getVar("EXTOP").compareTo("")!=0 && WMLBrowser.getVar("EXTOP").compareTo("21")==0)
          setExtResponse("00");
        else
          WMLBrowser.go("$(P)menuOper.wml#menuOperaciones");
      }
      else
        WMLBrowser.go("$(P)report.wml#digital");
    }
    else
      WMLBrowser.go("$(P)menuOper.wml#menuOperaciones");
    Lang.abort("");
  }

  // Devuelve el codigo de respuesta a la aplicacion externa
  static void setExtResponse(String sResponseCode){
    // Clears EXT and EXTOP, sets EXTRESPONSE to "EXTRES=" plus the code and navigates to idle. It
    // does not abort, so callers follow it with Lang.abort.
    WMLBrowser.setEnv("EXT", "");
    WMLBrowser.setVar("EXTOP", "");
    WMLBrowser.setEnv("EXTRESPONSE", "EXTRES=" + sResponseCode);
    WMLBrowser.go("$(PUIDLE)");
  }

  /**
   * Prints only the lot "4" detail, then navigates to psUrl and ends the script.
   */
  public static void printRepDetail(String psUrl){
    repDetail("4");
    WMLBrowser.go(psUrl);
    Lang.abort("");
  }

  static void repDetail(String psLote) {
    // The handle is saved in vRsTrx so printLine can close the store if the printer fails partway
    // through the report.
    int iRS = RecordStore.openStore("rsTrx",false);
    WMLBrowser.setVar("vRsTrx", iRS);
    String sLote;

    String sTitulo;
    // "4" gets the first fixed title and any other value gets OTRAS MARCAS. The lot number in the
    // header always comes from WALote.
    if (psLote.compareTo("4") == 0)
      sTitulo = "NIUBIZ";
    else
      sTitulo = "OTRAS MARCAS";

    sLote = "WALote";

    if (isvalid(iRS)){
      Printer.open();
      printCabecalho(sTitulo,"DETALLE VENTAS", sLote);

      // A subtotal prints only when at least one line printed for that currency. printSubtotal
      // also clears the accumulators that printTrx filled.
      if (printTrx(iRS,WMLBrowser.getVar("WACodMoneda"), psLote)) {
        printSubtotal(WMLBrowser.getVar("WACodMoneda"),WMLBrowser.getVar("WASimMoneda"));
        printLine("\n\n");
      }

      // A WATipoMonedaSelec other than "0" adds a second pass for WACodMonedaEx, with its own
      // subtotal.
      if ( WMLBrowser.getVar ("WATipoMonedaSelec").compareTo("0") != 0 ){
        // Segunda moneda
        RecordStore.setView(iRS, "WAComercio="+WMLBrowser.getVar("WAComercio") , 0 , "&" );
        int iCodMoneda = RecordStore.findRecord(iRS,"f49="+WMLBrowser.getVar("WACodMoneda"), 23 , "&" , true);
        int iCodMonedaEx= RecordStore.findRecord(iRS,"f49="+ WMLBrowser.getVar("WACodMonedaEx") , 23 , "&" , true);
        if (!isvalid(iCodMoneda) && iCodMoneda > 0 && !isvalid(iCodMonedaEx) && iCodMonedaEx > 0){
          printLine("\n\n");
        }

        if (printTrx(iRS,WMLBrowser.getVar("WACodMonedaEx"), psLote))
          printSubtotal(WMLBrowser.getVar("WACodMonedaEx"),WMLBrowser.getVar("WASimMonedaEx"));
      }
      // Feeds PCVLF blank lines after the report.
      printLine(com.renmevik.wmlsjava.String.padLeft("", "\n", Lang.parseInt(WMLBrowser.getVar("PCVLF"))));
      Printer.close();
      RecordStore.closeStore(iRS);
    }
  }

  // Imprime las transacciones del comercio en la moneda psMoeda y acumula los subtotales
  static boolean printTrx(int piRS, String psMoeda, String psVisa){
    // Adds amounts and counts into variables named vNTRX or vMTO plus type plus currency, with
    // vNTRXDCC and vMTODCC for DCC flow 3 and type 19 for the cash part of sales. Returns whether
    // any line was printed.
    boolean bBinIsVisa;
    String sRec;
    String sLinha;
    String sLinha1;
    String sLinha2;
    String sTipoTrx;
    String sIngCode;
    double fMonto;
    boolean bPrintTrx = false;

    // Records are walked in order of their second "&" field, filtered to the current merchant.
    RecordStore.setOrderKey(piRS,1,"&");
    RecordStore.setFilterView(piRS, "WAComercio="+WMLBrowser.getVar("WAComercio"), 0 , "&" );

    for (int iRec = RecordStore.findFirstRecord(piRS); isvalid(iRec) && iRec > 0; iRec = RecordStore.findNextRecord(piRS)) {
      sRec = RecordStore.getRecord(piRS, iRec);
      // binIsVisa also sets vMarca to this record's brand; the brand letter and the offline code
      // below read it.
      bBinIsVisa = binIsVisa(WMLBrowser.getVarFromStr(sRec, "vBin"));

      // Skips a record outside the bucket ("4" takes binIsVisa true, any other value takes false)
      // or one whose f49 differs from psMoeda.
      if (!(psVisa.compareTo("4") == 0 && bBinIsVisa || psVisa.compareTo("4") != 0 && !bBinIsVisa ) || psMoeda.compareTo(WMLBrowser.getVarFromStr(sRec, "f49")) != 0 )
        continue;

      // Line layout: reference, brand letter, mask, last four digits, capture code, four-character
      // bank or brand code, "-" for a voided record, amount in 12 columns, type code and DCC mark.
      sLinha = WMLBrowser.getVarFromStr(sRec, "WAReferenciaSend");
      sLinha += WMLBrowser.getVarFromStr("VISA= V &MASTERCARD= M &DINERS= D &AMEX= A &JCB= J &MAESTRO= M &UNIONPAY= U ",WMLBrowser.getVar("vMarca"));
      sLinha += "******";
      sLinha += WMLBrowser.getVarFromStr(sRec, "vCard4Digits");

      sIngCode = WMLBrowser.getVarFromStr(sRec, "vModoCapt");
      Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] sIngCode=[" + sIngCode + "]");
      Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] ingression codes=[" + WMLBrowser.getVarFromStr("TECLADO=T &CHIP=H &BANDA=B &CONTACTLESS=C &QR=Q &",sIngCode) + "]");
      sLinha1 = sLinha + WMLBrowser.getVarFromStr("TECLADO=T &CHIP=H &BANDA=B &CONTACTLESS=C &QR=Q &",sIngCode);
      // Offline records show a brand abbreviation taken from vMarca. Other records parse their own
      // r63 through parseField63Aprob.
      if (WMLBrowser.getVarFromStr(sRec, "vGoOffline").compareTo("1") == 0) {
        sLinha1 += WMLBrowser.getVarFromStr("VISA=VISA&MASTERCARD=MAST&DINERS=DINE&AMEX=AMEX&JCB=JCB&MAESTRO=MAES&UNIONPAY=UNPA", WMLBrowser.getVar("vMarca"));
      } else {
        // parseField63Aprob reads r63 from the browser variable, so the record's value must be
        // copied there first. vStQr is set so that QR records take the description from the start
        // of r63.
        WMLBrowser.setVar("r63", WMLBrowser.getVarFromStr(sRec, "r63"));

        if (WMLBrowser.getVarFromStr(sRec, "vModoCapt").compareTo("QR")==0)
          WMLBrowser.setVar("vStQr","4");
        else
          WMLBrowser.setVar("vStQr","");

        parseField63Aprob();
        // The code is padded to 4 characters, and vDescCortaBanco is then cleared because
        // parseField63Aprob leaves it untouched when the next record's r63 is empty.
        sLinha1 += com.renmevik.wmlsjava.String.padRight( com.renmevik.wmlsjava.String.trim( WMLBrowser.getVar("vDescCortaBanco") ), " ", 4 );
        WMLBrowser.setVar("vDescCortaBanco", "");
      }
      sLinha1 += (WMLBrowser.getVarFromStr(sRec, "vStatusTrx").compareTo("1") == 0 ? "-" : " ");

      // The printed amount is the amount plus cash, plus the tip when vStatusTip is 1. For
      // example, 100.00 with 20.00 cash and a 5.00 tip prints 125.00.
      fMonto = com.renmevik.wmlsjava.Float.toFloat(WMLBrowser.getVarFromStr(sRec, "vAmount")) + com.renmevik.wmlsjava.Float.toFloat(WMLBrowser.getVarFromStr(sRec, "vAmountCash"));
      fMonto += (WMLBrowser.getVarFromStr(sRec, "vStatusTip").compareTo("1") == 0 ? com.renmevik.wmlsjava.Float.toFloat(WMLBrowser.getVarFromStr(sRec, "vTipAmount")) : 0.00d);
      sLinha2 = sLinha1 + com.renmevik.wmlsjava.String.padLeft( com.renmevik.wmlsjava.String.formatCurrency( com.renmevik.wmlsjava.String.format("%.2f",fMonto), false), " ", 12);

      sTipoTrx = WMLBrowser.getVarFromStr(sRec, "vTipoTrx");
      // Types 1, 10 and 4 are all counted and labelled as type 1 (VE).
      sTipoTrx = (sTipoTrx.compareTo("1") != 0 && sTipoTrx.compareTo("10") != 0 && sTipoTrx.compareTo("4") != 0 ? sTipoTrx : "1" );
      sLinha2 += ( sTipoTrx.compareTo("1") == 0 ? " VE"
                   : ( sTipoTrx.compareTo("6")  == 0 ? " PS"
                     : ( sTipoTrx.compareTo("15")  == 0 ? " PA"
                       : ( sTipoTrx.compareTo("16")  == 0 ? " AM"
                         : ( sTipoTrx.compareTo("17")  == 0 ? " CO"
                           : "   "
                         )
                       )
                     )
                   )
                 );
      sLinha2 += (Lang.parseInt( WMLBrowser.getVarFromStr(sRec, "vFlujoDCC") ) == 3 ? " DC" : "   ");
      printLine( sLinha2 );
      bPrintTrx = true;

      // Voided records (vStatusTrx 1) are printed and counted but add no amount.
      if (WMLBrowser.getVarFromStr(sRec, "vStatusTrx").compareTo("1") != 0)
      {
        // For a sale, the cash goes to type 19 and the sale total leaves it out: amount 100.00,
        // cash 20.00 and tip 5.00 add 105.00 to vMTO1 and 20.00 to vMTO19. Other types add the
        // full printed amount.
        if( sTipoTrx.compareTo("1") == 0 )
        {
          if( !com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVarFromStr(sRec, "vAmountCash")) )
            WMLBrowser.setVar("vMTO19" + psMoeda, Lang.parseFloat(WMLBrowser.getVar("vMTO19" + psMoeda)) + com.renmevik.wmlsjava.Float.toFloat(WMLBrowser.getVarFromStr(sRec, "vAmountCash")) );
          fMonto  = com.renmevik.wmlsjava.Float.toFloat(WMLBrowser.getVarFromStr(sRec, "vAmount"));
          fMonto += WMLBrowser.getVarFromStr(sRec, "vStatusTip").compareTo("1") == 0 ? com.renmevik.wmlsjava.Float.toFloat(WMLBrowser.getVarFromStr(sRec, "vTipAmount")) : 0.00d;
        }
        WMLBrowser.setVar("vMTO" + sTipoTrx + psMoeda, Lang.parseFloat(WMLBrowser.getVar("vMTO" + sTipoTrx + psMoeda)) + fMonto);

        if (Lang.parseInt(WMLBrowser.getVarFromStr(sRec,"vFlujoDCC")) == 3)
        {
            WMLBrowser.setVar("vMTODCC" + sTipoTrx + psMoeda, Lang.parseFloat(WMLBrowser.getVar("vMTODCC" + sTipoTrx + psMoeda)) + fMonto);
            WMLBrowser.setVar("vNTRXDCC" + sTipoTrx + psMoeda, Lang.parseInt(WMLBrowser.getVar("vNTRXDCC" + sTipoTrx + psMoeda)) + 1);
        }
      }

      // The count rises for voided records too, and vNTRX19 rises for any sale with a non-empty
      // vAmountCash.
      WMLBrowser.setVar("vNTRX" + sTipoTrx + psMoeda, Lang.parseInt(WMLBrowser.getVar("vNTRX" + sTipoTrx + psMoeda)) + 1);
      if( sTipoTrx.compareTo("1") == 0 && !com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVarFromStr(sRec, "vAmountCash")) )
        WMLBrowser.setVar("vNTRX19" + psMoeda, Lang.parseInt(WMLBrowser.getVar("vNTRX19" + psMoeda)) + 1);
    }
    return bPrintTrx;
  }

  /**
   * Prints one line for each type, in the order 1, 19, 6, 15, 16, 17, whose count is above 0, with
   * a DCC line under it when that type has DCC entries. It then clears the type's four
   * accumulators so the next currency or report starts from zero.
   */
  static void printSubtotal(String psMoeda, String psSimbolo){
    int i;
    String sTipoTrx;
    String sTrxs = "1=TOTAL&" + "19=RET &" + "6=PS&" + "15=PREA&"+"16=AMPL&"+"17=CONF&";
    String sLinha;
    printLine(" ");
    for (i = 0; i < com.renmevik.wmlsjava.String.elements(sTrxs, "&"); i++) {
      sTipoTrx = com.renmevik.wmlsjava.String.elementAt(com.renmevik.wmlsjava.String.elementAt(sTrxs, i, "&"), 0, "=");
      if (Lang.parseInt(WMLBrowser.getVar("vNTRX" + sTipoTrx + psMoeda)) > 0) {
        // The label is padded to 6 characters and the count to 3, then come the currency symbol
        // and the formatted amount right-aligned in 12 columns.
        sLinha = com.renmevik.wmlsjava.String.padRight(WMLBrowser.getVarFromStr(sTrxs, sTipoTrx), " ", 6) + com.renmevik.wmlsjava.String.padLeft(WMLBrowser.getVar("vNTRX" + sTipoTrx + psMoeda), " ", 3) + " " + psSimbolo + " " + com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.formatCurrency( com.renmevik.wmlsjava.String.format("%.2f",Lang.parseFloat(WMLBrowser.getVar("vMTO" + sTipoTrx + psMoeda))), false), " ", 12);
        printLine(sLinha);

        if( Lang.parseInt(WMLBrowser.getVar("vNTRXDCC" + sTipoTrx + psMoeda)) > 0 )
        {
            sLinha = com.renmevik.wmlsjava.String.padRight("  DCC"," ",6)
              + com.renmevik.wmlsjava.String.padLeft(WMLBrowser.getVar("vNTRXDCC" + sTipoTrx + psMoeda), " ", 3)
              + " " + psSimbolo + " "
              + com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.formatCurrency( com.renmevik.wmlsjava.String.format("%.2f",Lang.parseFloat(WMLBrowser.getVar("vMTODCC" + sTipoTrx + psMoeda))), false), " ", 12);
            printLine(sLinha);
        }

        WMLBrowser.setVar("vNTRX" + sTipoTrx + psMoeda, "");
        WMLBrowser.setVar("vMTO" + sTipoTrx + psMoeda, "");
        WMLBrowser.setVar("vNTRXDCC" + sTipoTrx + psMoeda, "");
        WMLBrowser.setVar("vMTODCC" + sTipoTrx + psMoeda, "");
      }
    }
  }

  public static void prePrintRepTot()
  {
    // vCheckTrxNoContable 1 makes temLote ignore types 15 and 16 when it decides whether a lot
    // exists.
    WMLBrowser.setVar("vCheckTrxNoContable", 1);

    if(!temLote("4","0") && !temLote("O","0")) {
      // Message 84 with flags 10 returns after the beep and wait; the script then goes to the
      // totals menu and ends.
      showMsgDb(84, "", 10);
      WMLBrowser.go("$(P)menuOper.wml#TotalesTarjeta");
      Lang.abort("");
    }

    // Same two-entry pattern as the detail report, here with vTipoTrx 22.
    if (WMLBrowser.getVar("vTipoTrx").compareTo("") == 0)
    {
      WMLBrowser.setVar("vTipoTrx", "22");
      Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] vTipoTrx=[" + WMLBrowser.getVar("vTipoTrx") + "-TIPO_TRX_REP_TOT]");
      dial(1, 1);
      WMLBrowser.go("$(P)sendReversal.wsc#procPropina()");
      Lang.abort("");
    }
    else
      Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] Voltando=[" + WMLBrowser.getVar("vTipoTrx") + "-TIPO_TRX_REP_TOT]");

    if ( WMLBrowser.getVar("vFlagTotTarj").compareTo("1") == 0 )
      showMsg("TOTS. POR TARJ.\n\nIMPRIMIENDO", 0);
    else
      showMsg("TOTS. POR MARCA.\n\nIMPRIMIENDO",0);

    // With vFlagTotTarj "1", the by-card report prints for both lots. Otherwise the brand reports
    // print for both lots, followed by the grand total, which closes the printer.
    if ( WMLBrowser.getVar("vFlagTotTarj").compareTo("1") == 0 )
    {
      repTotTarj("4");
      repTotTarj("O");
      clearTotalMarca();
    }
    else
    {
      repTotMarca("4");
      repTotMarca("O");
      printTotais();
      clearTotalMarca();
    }

    if (WMLBrowser.getVar("ISANDROID").compareTo("1")==0)
    {
      if (WMLBrowser.getVar("WAPRINT").compareTo("1")==0)
        WMLBrowser.go("$(P)menuOper.wml#menuTotales");
      else
        WMLBrowser.go("$(P)report.wml#digital");
    }
    else {
      WMLBrowser.go("$(P)menuOper.wml#menuTotales");
    }
    Lang.abort("");
  }

  /**
   * Aggregates the lot into rsaux1 and rsaux2, then prints a full by-card report: header, rows and
   * per-brand accumulation from printTotal, and the net line from printTotalNeto. It opens and
   * closes the printer itself, and vFlagTotTarj must be "1" for rows to print and to be grouped by
   * bank code.
   */
  static void repTotTarj(String psLote){
    String sLote;
    String sTitulo;

    if (psLote.compareTo("4") == 0)
      sTitulo = "NIUBIZ";
    else
      sTitulo = "OTRAS MARCAS";

    sLote = "WALote";

    somarTotal(psLote);
    Printer.open();
    printCabecalho(sTitulo,"TOTALES POR TARJETA", sLote);
    printTotal();

    printLine("\n");
    printTotalNeto();

    printLine(com.renmevik.wmlsjava.String.padLeft("", "\n", Lang.parseInt(WMLBrowser.getVar("PCVLF"))));
    Printer.close();
  }

  /**
   * Aggregates the lot and prints brand totals without closing the printer. printTotalMarcas
   * stores the lot summary in vTotal plus psLote, and printTotais later closes the printer. Only
   * lot "4" prints the report header, so the "O" section follows on the same paper.
   */
  static void repTotMarca(String psLote){
    String sTitulo = "";
    String sLote;

    // vRepTotLote tells printTotalMarcas which vTotal variable to write and whether to print the
    // column header.
    WMLBrowser.setVar("vRepTotLote", psLote);

    if (psLote.compareTo("4") == 0)
      sTitulo = "NIUBIZ";

    sLote = "WALote";

    somarTotal(psLote);

    Printer.open();
    if (psLote.compareTo("4") == 0)
      printCabecalho(sTitulo,"TOTALES POR MARCA", sLote);
    printTotal();
    printTotalMarcas();
  }

  // Acumula los totales del lote en rsaux1 (por marca/banco, tipo y estado) y rsaux2 (por banco)
  static void somarTotal(String psLote){
    // Both scratch stores are deleted first, so each call starts from an empty aggregation.
    RecordStore.deleteStore("rsaux" + com.renmevik.wmlsjava.String.toString(1));
    RecordStore.deleteStore("rsaux" + com.renmevik.wmlsjava.String.toString(2));
    int iRS = RecordStore.openStore("rsTrx",false);
    int iRSAux1 = RecordStore.openStore("rsaux" + com.renmevik.wmlsjava.String.toString(1),true);
    int iRSAux2 = RecordStore.openStore("rsaux" + com.renmevik.wmlsjava.String.toString(2),true);

    // Limits the walk to records whose WAComercio is the current merchant.
    RecordStore.setFilterView(iRS, "WAComercio="+WMLBrowser.getVar("WAComercio"), 0 , "&" );

    if (isvalid(iRS)){
      int iRec = RecordStore.findFirstRecord(iRS);

      while (isvalid(iRec) && iRec > 0){
        String sRec = RecordStore.getRecord(iRS,iRec);
        boolean bBinIsVisa = binIsVisa(WMLBrowser.getVarFromStr(sRec,"vBin"));

        if(!(psLote.compareTo("4") == 0 && bBinIsVisa || psLote.compareTo("4") != 0 && !bBinIsVisa )){
          iRec = RecordStore.findNextRecord(iRS);
          continue;
        }
        String sTipoTrx = WMLBrowser.getVarFromStr(sRec,"vTipoTrx");
        // Only types 1, 10, 4, 17 and 6 are aggregated, so 15 and 16 never reach the totals; types
        // 10 and 4 are merged into 1.
        if(sTipoTrx.compareTo("1") == 0 || sTipoTrx.compareTo("10") == 0 || sTipoTrx.compareTo("4") == 0 || sTipoTrx.compareTo("17") == 0 || sTipoTrx.compareTo("6") == 0)
        {
            String sBanco;
            // For offline records the bank code is the brand abbreviation; for others it comes
            // from r63, as in printTrx.
            if (WMLBrowser.getVarFromStr(sRec,"vGoOffline").compareTo("1") == 0)
            {
                sBanco = WMLBrowser.getVarFromStr("VISA=VISA&MASTERCARD=MAST&DINERS=DINE&AMEX=AMEX&JCB=JCB&MAESTRO=MAES&UNIONPAY=UNPA",WMLBrowser.getVar("vMarca"));
                Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>>sBanco vGoOffline=[" + sBanco + "]");
            }
            else
            {
                WMLBrowser.setVar("r63", WMLBrowser.getVarFromStr(sRec, "r63"));
                Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>> else r63=[" + WMLBrowser.getVarFromStr(sRec,"r63") + "]");

                if (WMLBrowser.getVarFromStr(sRec,"vModoCapt").compareTo("QR")==0)
                  WMLBrowser.setVar("vStQr","4");
                else
                  WMLBrowser.setVar("vStQr","");

                parseField63Aprob();
                sBanco = com.renmevik.wmlsjava.String.padRight(com.renmevik.wmlsjava.String.trim(WMLBrowser.getVar("vDescCortaBanco")), " ", 4);
                Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>>sBanco else=[" + sBanco + "]");
                WMLBrowser.setVar("vDescCortaBanco", "");
            }
            String sTrx = (sTipoTrx.compareTo("1") != 0 && sTipoTrx.compareTo("10") != 0 && sTipoTrx.compareTo("4") != 0 ? sTipoTrx
                        : "1");
            Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>>sTrx=[" + sTrx + "]");
            String sMarca = WMLBrowser.getVarFromStr(sRec,"vMarca");

            String sMarcaBanco;
            // vFlagTotTarj "1" groups rows by bank code; any other value groups them by the
            // record's stored vMarca.
            if ( WMLBrowser.getVar("vFlagTotTarj").compareTo("1") == 0 )
              sMarcaBanco = sBanco;
            else
              sMarcaBanco = sMarca;

            // The rsaux1 key is group&type&voided flag, so voided and valid records of one group
            // and type form separate rows. Each row reads
            // key;amount;cash;count;group&amount&cash&count, where the last field is the brand
            // part. The brand part is updated only for valid rows and stays zero for voided ones.
            String sKey = sMarcaBanco + "&"
            + sTrx + "&"
            + (WMLBrowser.getVarFromStr(sRec, "vStatusTrx").compareTo("1") == 0 ? "1":"0");
            int iRecAux = RecordStore.findRecord(iRSAux1, sKey,0,";",false);
            Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>>iRecAux=[" + com.renmevik.wmlsjava.String.toString(iRecAux) + "]");
            double fMonto = com.renmevik.wmlsjava.Float.toFloat(WMLBrowser.getVarFromStr(sRec,"vAmount"));
            fMonto += (WMLBrowser.getVarFromStr(sRec,"vStatusTip").compareTo("1")== 0 ? com.renmevik.wmlsjava.Float.toFloat(WMLBrowser.getVarFromStr(sRec, "vTipAmount")) : 0.00d );
            Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>>fMonto=["+com.renmevik.wmlsjava.String.toString(fMonto)+"]");
            double fCash = com.renmevik.wmlsjava.Float.toFloat(WMLBrowser.getVarFromStr(sRec,"vAmountCash"));
            if (fCash > 0.00d){
              // vISCASH is set as soon as any record has cash, and it is not cleared here; it
              // switches the printing code to the layout with a withdrawal column.
              WMLBrowser.setVar("vISCASH",1);
            }
            Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>>fCash=["+com.renmevik.wmlsjava.String.toString(fCash)+"]");
            WMLBrowser.setVar("vCURRENCY",WMLBrowser.getVarFromStr(sRec,"vCurrencySimbol"));
            boolean isCanceled = WMLBrowser.getVarFromStr(sRec,"vStatusTrx").compareTo("1") == 0;
            String sEstado;
            // Existing row: amounts and count are added and written back zero-padded. For example,
            // two valid 10.00 sales of one group leave amount 000000020.00 and count 002 in both
            // the main fields and the brand part.
            if (isvalid(iRecAux)){
              String sRecAux = RecordStore.getRecord(iRSAux1,iRecAux);
              double fTotal = fMonto + com.renmevik.wmlsjava.Float.toFloat(com.renmevik.wmlsjava.String.elementAt(sRecAux,1,";"));
              Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>>fTotal=["+com.renmevik.wmlsjava.String.toString(fTotal)+"]");
              String sRecAux1 = com.renmevik.wmlsjava.String.replaceAt(sRecAux,com.renmevik.wmlsjava.String.padLeft( com.renmevik.wmlsjava.String.format("%.2f",fTotal) , "0",12 ),1,";");
              Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>>sRecAux1=["+sRecAux1+"]");
              if (!isCanceled){
                sRecAux1 = com.renmevik.wmlsjava.String.replaceAt(sRecAux1,com.renmevik.wmlsjava.String.replaceAt(com.renmevik.wmlsjava.String.elementAt(sRecAux1,4,";"),com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.format("%.2f",fTotal),"0",12),1,"&"),4,";");
              }
              Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>>sRecAux3=["+sRecAux1+"]");

              double fTotal1 = com.renmevik.wmlsjava.Float.toFloat(com.renmevik.wmlsjava.String.elementAt(sRecAux1,2,";")) + fCash;
              Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>>fTotal2=["+com.renmevik.wmlsjava.String.toString(fTotal1)+"]");

              sRecAux1 = com.renmevik.wmlsjava.String.replaceAt(sRecAux1,com.renmevik.wmlsjava.String.padLeft( com.renmevik.wmlsjava.String.format("%.2f",fTotal1) , "0",12 ),2,";");
              Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>>sRecAux4=["+sRecAux1+"]");
              if (!isCanceled){
                  sRecAux1 = com.renmevik.wmlsjava.String.replaceAt(
                      sRecAux1,
                      com.renmevik.wmlsjava.String.replaceAt(
                          com.renmevik.wmlsjava.String.elementAt(sRecAux1, 4, ";"),
                          com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.format("%.2f", fTotal1), "0", 12),
                          2,
                          "&"),
                          4,
                          ";");
              }
              Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>>sRecAux6=["+sRecAux1+"]");

              int iCont = Lang.parseInt(com.renmevik.wmlsjava.String.elementAt(sRecAux1,3,";")) + 1;
              sRecAux1 = com.renmevik.wmlsjava.String.replaceAt(sRecAux1,com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(iCont),"0",3),3,";");
              Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>>sRecAux7.=["+sRecAux1+"]");

              if (!isCanceled){
                sRecAux1 = com.renmevik.wmlsjava.String.replaceAt(sRecAux1
                  ,com.renmevik.wmlsjava.String.replaceAt(com.renmevik.wmlsjava.String.elementAt(sRecAux1,4,";"),com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(iCont),"0",3),3,"&")
                  ,4
                  ,";");
              }
              Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>>sRecAux8=["+sRecAux1+"]");

              int iteste = RecordStore.setRecord(iRSAux1,iRecAux,sRecAux1);
              Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>>setRecord=["+com.renmevik.wmlsjava.String.toString(iteste)+"]");
              sEstado = "1";
            }
            else
            {
                // New row: the count starts at 001. A valid record copies its amounts into the
                // brand part, while a voided record writes zeros there.
                String sRecAdd = sKey + ";";
                Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>>sRecAdd=["+sRecAdd+"]");
                String sRecAdd1 = sRecAdd + com.renmevik.wmlsjava.String.padLeft( com.renmevik.wmlsjava.String.format("%.2f",fMonto),"0",12) + ";";
                Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>>sRecAdd2=["+sRecAdd1+"]");
                String sRecAdd2 = sRecAdd1 + com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.format("%.2f",fCash),"0",12) + ";";
                Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>>sRecAdd3=["+sRecAdd2+"]");
                sEstado = "1";
                String sRecAdd3 = sRecAdd2 + com.renmevik.wmlsjava.String.padLeft(sEstado,"0",3) + ";";
                Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>>sRecAdd4=["+sRecAdd3+"]");

                String sRecAdd4;
                if (!isCanceled)
                  sRecAdd4 = sRecAdd3
                    + com.renmevik.wmlsjava.String.padLeft( sMarcaBanco , " " ,10 )
                    + "&"
                    + com.renmevik.wmlsjava.String.padLeft( com.renmevik.wmlsjava.String.format("%.2f",fMonto),"0",12)
                    + "&"
                    + com.renmevik.wmlsjava.String.padLeft( com.renmevik.wmlsjava.String.format("%.2f",fCash),"0",12)
                    + "&"
                    + com.renmevik.wmlsjava.String.padLeft( sEstado,"0",3)
                    + ";";
                else
                  sRecAdd4 = sRecAdd3
                    + com.renmevik.wmlsjava.String.padLeft( sMarcaBanco , " " ,10 )
                    + "&"
                    + com.renmevik.wmlsjava.String.padLeft( com.renmevik.wmlsjava.String.format("%.2f",0.00d),"0",12)
                    + "&"
                    + com.renmevik.wmlsjava.String.padLeft( com.renmevik.wmlsjava.String.format("%.2f",0.00d),"0",12)
                    + "&"
                    + com.renmevik.wmlsjava.String.padLeft( "0","0",3)
                    + ";";
                Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>>sRecAddMarca=["+sRecAdd4+"]");
                RecordStore.addRecord(iRSAux1,sRecAdd4);
            }

            // rsaux2 is keyed by bank code only, whatever vFlagTotTarj says. sEstado is always "1"
            // here, so a voided record adds 0 to the total but still adds 1 to the count.
            int iRecAux1 = RecordStore.findRecord(iRSAux2, sBanco,0,";",false);
            Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>>iRecAux2=["+com.renmevik.wmlsjava.String.toString(iRecAux1)+"]");
            double fTotal = WMLBrowser.getVarFromStr(sRec,"vStatusTrx").compareTo(sEstado) != 0 ? fMonto + fCash : 0.00d;
            if (isvalid(iRecAux1)){
              String sRecAux = RecordStore.getRecord(iRSAux2,iRecAux1);
              fTotal += com.renmevik.wmlsjava.Float.toFloat(com.renmevik.wmlsjava.String.elementAt(sRecAux,1,";"));
              Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>>fTotal3=["+com.renmevik.wmlsjava.String.toString(fTotal)+"]");
              sRecAux = com.renmevik.wmlsjava.String.replaceAt(sRecAux,com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.format("%.2f",fTotal),"0",12),1,";");
              sRecAux = com.renmevik.wmlsjava.String.replaceAt(sRecAux,com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(Lang.parseInt(com.renmevik.wmlsjava.String.elementAt(sRecAux,2,";")) + 1),"0",3),2,";");
              RecordStore.setRecord(iRSAux2,iRecAux1,sRecAux);
            }else{
              String sRecAdd = sBanco + ";";
              Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>>sRecAdd5=["+sRecAdd+"]");
              String sRecAdd1 = sRecAdd + com.renmevik.wmlsjava.String.padLeft( com.renmevik.wmlsjava.String.format("%.2f",fTotal),"0",12) + ";";
              Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>>sRecAdd6=["+sRecAdd1+"]");
              String sRecAdd2 = sRecAdd1
                + com.renmevik.wmlsjava.String.padLeft(sEstado,"0",3);
              Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>>sRecAdd4=["+sRecAdd2+"]");
              RecordStore.addRecord(iRSAux2,sRecAdd2);
            }
        }
        iRec = RecordStore.findNextRecord(iRS);
      }
      RecordStore.closeStore(iRSAux1);
      RecordStore.closeStore(iRSAux2);
      RecordStore.closeStore(iRS);
    }
    Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] <<<DB_TRX=[]");
    // The source store and both scratch stores are dumped to the console after every aggregation.
    imprimeRecord("rsTrx");
    Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] <<<DB_TRX1=[]");
    imprimeRecord("rsaux" + com.renmevik.wmlsjava.String.toString(1));
    Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] <<<DB_TRX2=[]");
    imprimeRecord("rsaux" + com.renmevik.wmlsjava.String.toString(2));

  }

  // Imprime (por tarjeta) y acumula por marca los totales de rsaux1
  static void printTotal()
  {
    // Also sums the brand parts into vSomaMontoTotalT and vSomaMontoTotalR and deletes rsaux1 at
    // the end. Rows print only when vFlagTotTarj is "1".
    double fTotalRetiro = 0.00d;
    double fSomaMontoTotalT = 0.00d;
    double fSomaMontoTotalR = 0.00d;

    String sPrefijoAux = "rsaux";

    imprimeRecord("rsaux" + com.renmevik.wmlsjava.String.toString(1));
    int iRS = RecordStore.openStore("rsaux" + com.renmevik.wmlsjava.String.toString(1),false);
    // The rsaux1 handle goes into vRsTrx so printLine can close it if the printer fails.
    WMLBrowser.setVar("vRsTrx",iRS);

    // The vISCASH value left by somarTotal selects the four-column layout with a withdrawal
    // amount.
    boolean hasCashback = (Lang.parseInt(WMLBrowser.getVar("vISCASH")) == 1 ? true:false);

    String sListaMarcas = "VISA;MASTERCARD;DINERS;MAESTRO;AMEX;JCB;UNIONPAY;OTRAS";

    if (isvalid(iRS)) {
      boolean wasCanceled;
      String sBanco;
      String sAmountValue;
      String sCashbackValue;
      String sAmountTotal;
      String sLinha;

      printTotalHeader(hasCashback);

      for (int iRec = RecordStore.findFirstRecord(iRS); isvalid(iRec) && iRec > 0; iRec = RecordStore.findNextRecord(iRS)) {
        String sRec = RecordStore.getRecord(iRS, iRec);

        // The group name is the first "&" part of the key padded to 4. It is followed by the
        // two-letter type and a "v" marker for voided rows.
        sBanco = com.renmevik.wmlsjava.String.padRight(com.renmevik.wmlsjava.String.elementAt(com.renmevik.wmlsjava.String.elementAt(sRec,0, ";"),0,"&")," ",4);
        String sTrx = getTrxType(sRec);

        wasCanceled = Lang.parseInt(com.renmevik.wmlsjava.String.elementAt(com.renmevik.wmlsjava.String.elementAt(sRec, 0, ";"), 2, "&")) > 0;
        if (hasCashback) {
          // banco y tipo de operacion - num. operaciones - monto - monto de retiro
          sAmountValue = com.renmevik.wmlsjava.String.formatCurrency(com.renmevik.wmlsjava.String.format("%.2f", com.renmevik.wmlsjava.Float.toFloat(com.renmevik.wmlsjava.String.elementAt(sRec, 1, ";"))), false);
          sCashbackValue = com.renmevik.wmlsjava.String.formatCurrency(com.renmevik.wmlsjava.String.format("%.2f", com.renmevik.wmlsjava.Float.toFloat(com.renmevik.wmlsjava.String.elementAt(sRec, 2, ";"))), false);

          sLinha = justifica4Strings(
            com.renmevik.wmlsjava.String.padRight(sBanco + sTrx + (wasCanceled ? "v" : " "), " ", 10),
            com.renmevik.wmlsjava.String.elementAt(sRec, 3, ";")+ (wasCanceled ? " -" : " "),
            com.renmevik.wmlsjava.String.padLeft(sAmountValue," ",12),
            com.renmevik.wmlsjava.String.padLeft(sCashbackValue," ",12)
          );

          // The withdrawal total skips voided rows and is kept formatted in vCashbackTotal for
          // printTotalNeto.
          fTotalRetiro = fTotalRetiro + (wasCanceled ? 0.00d : com.renmevik.wmlsjava.Float.toFloat(com.renmevik.wmlsjava.String.elementAt(sRec, 2, ";")));
          WMLBrowser.setVar("vCashbackTotal", com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.formatCurrency(com.renmevik.wmlsjava.String.format("%.2f", fTotalRetiro), false), " ", 12));

          Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] [CASHBACK TOTAIS] vCashbackTotal=[" + WMLBrowser.getVar("vCashbackTotal") + "]");
        } else {
          // banco y tipo de operacion - num. operaciones - monto
          sAmountTotal = com.renmevik.wmlsjava.String.formatCurrency(com.renmevik.wmlsjava.String.format("%.2f", com.renmevik.wmlsjava.Float.toFloat(com.renmevik.wmlsjava.String.elementAt(sRec, 1, ";"))), false);

          sLinha = justifica3Strings(
            com.renmevik.wmlsjava.String.padRight(sBanco + sTrx + (wasCanceled ? "v" : " "), " ", 10),
            com.renmevik.wmlsjava.String.elementAt(sRec, 3,";"),
            ((wasCanceled ? "-" : " ") + com.renmevik.wmlsjava.String.padLeft(sAmountTotal," ",11))
          );
        }

        if (WMLBrowser.getVar("vFlagTotTarj").compareTo("1") == 0)
            printLine(sLinha);

        String sTotalMarca = com.renmevik.wmlsjava.String.elementAt(sRec,4,";");
        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>>sTotalMarca=["+sTotalMarca+"]");
        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>>sTotalMarca2=["+com.renmevik.wmlsjava.String.trim(com.renmevik.wmlsjava.String.elementAt(sTotalMarca,0,"&"))+"]");

        setTotalMarcas(sListaMarcas,sTotalMarca,wasCanceled);

        // Voided rows have a zero brand part, so only valid amounts reach these sums.
        fSomaMontoTotalT += com.renmevik.wmlsjava.Float.toFloat(com.renmevik.wmlsjava.String.elementAt(sTotalMarca,1,"&"));
        fSomaMontoTotalR += com.renmevik.wmlsjava.Float.toFloat(com.renmevik.wmlsjava.String.elementAt(sTotalMarca,2,"&"));
        WMLBrowser.setVar("vSomaMontoTotalT", fSomaMontoTotalT);
        WMLBrowser.setVar("vSomaMontoTotalR", fSomaMontoTotalR);
      }
    }else{
      sPrefijoAux = "rsaux";
    }
    RecordStore.closeStore(iRS);
    // rsaux1 is deleted whether or not it opened, because sPrefijoAux is "rsaux" on both paths.
    RecordStore.deleteStore(sPrefijoAux + com.renmevik.wmlsjava.String.toString(1));
  }

  /**
   * Prints the column header and a 42-dash rule only for the by-card report.
   */
  static void printTotalHeader(boolean hasCashback) {
    String sLinha;

    if (WMLBrowser.getVar("vFlagTotTarj").compareTo("1") == 0) {
      if (hasCashback) {
        sLinha = justifica4Strings(
          com.renmevik.wmlsjava.String.padRight("TARJETA"," ",7)," #TRX",
          com.renmevik.wmlsjava.String.padRight("MONTO VENTA"," ",12),
          com.renmevik.wmlsjava.String.padRight("MONTO RETIRO"," ",12)
        );
      } else {
        sLinha = justifica3Strings(
          com.renmevik.wmlsjava.String.padRight("TARJETA"," ",7)," #TRX",
          com.renmevik.wmlsjava.String.padRight("MONTO VENTA"," ",12)
        );
      }
      printLine(sLinha);
      printLine( com.renmevik.wmlsjava.String.padLeft( "", "-", 42 ));
    }
  }

  // Suma los valores de sTotalMarca a los ya acumulados para la marca
  static void setTotalMarcaRetail(String sNomeMarca, String sTotalMarca, int iTotalMarcaT, double fTotalMarcaM, double fTotalMarcaR, double fSomaMontoT, double fSomaMontoR){
      // Writes name&count&amount&withdrawal for the brand, adding this row's values to the running
      // ones. Amounts are stored formatted by formatCurrency, which is why setTotalMarcas strips
      // commas before parsing them again.
      String sTotal = sNomeMarca + "&"
        + com.renmevik.wmlsjava.String.toString(Lang.parseInt(com.renmevik.wmlsjava.String.elementAt(sTotalMarca,3,"&")) + iTotalMarcaT) + "&"
        + com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.formatCurrency( com.renmevik.wmlsjava.String.format("%.2f",fTotalMarcaM + fSomaMontoT), false), " ", 12) + "&"
        + com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.formatCurrency( com.renmevik.wmlsjava.String.format("%.2f",fTotalMarcaR + fSomaMontoR), false), " ", 12);

      WMLBrowser.setVar("vTotalMarca" + sNomeMarca,sTotal);
  }

  // Primer acumulado de la marca
  static void setTotalMarcaVenta(String sNomeMarca, String sTotalMarca, double fSomaMontoT, double fSomaMontoR){
      // Uses the same layout but holds only this row's count and amounts.
      String sTotal = sNomeMarca + "&"
        + com.renmevik.wmlsjava.String.toString(Lang.parseInt(com.renmevik.wmlsjava.String.elementAt(sTotalMarca,3,"&"))) + "&"
        + com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.formatCurrency( com.renmevik.wmlsjava.String.format("%.2f",fSomaMontoT), false), " ", 12) + "&"
        + com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.formatCurrency( com.renmevik.wmlsjava.String.format("%.2f",fSomaMontoR), false), " ", 12);

      WMLBrowser.setVar("vTotalMarca" + sNomeMarca,sTotal);
  }

  /**
   * Reads the type from the key. somarTotal stores only types 1, 17 and 6, so every row gets VE,
   * CO or PS.
   */
  static String getTrxType(String sRec){
    String sTrxType = com.renmevik.wmlsjava.String.elementAt(com.renmevik.wmlsjava.String.elementAt(sRec,0,";"),1,"&");
    return (sTrxType.compareTo("1") == 0 ? "VE" : (sTrxType.compareTo("17") == 0 ? "CO":(sTrxType.compareTo("6") == 0 ? "PS": "  ")));
  }

  static void setTotalMarcas(String sListaMarcas,String sTotalMarca, boolean bAnulacao){
    // vCounT carries the transaction count across rows within one report; printTotalNeto and
    // printTotalMarcas clear it.
    int iTotalTransacao = 0;
    String vCount = WMLBrowser.getVar("vCounT");
    if (!com.renmevik.wmlsjava.String.isEmpty(vCount))
      iTotalTransacao = Lang.parseInt(vCount);

    for (int i = 0; i < com.renmevik.wmlsjava.String.elements(sListaMarcas,";"); i++){
      String sNomeMarca = com.renmevik.wmlsjava.String.elementAt(sListaMarcas,i,";");
      String getVarTotalMarca = WMLBrowser.getVar("vTotalMarca" + sNomeMarca);
      // Only a brand part whose trimmed name equals a list entry counts. In brand mode that name
      // is the record's vMarca; in by-card mode it is the bank code, which matches only when it
      // equals one of the names.
      if (com.renmevik.wmlsjava.String.trim(com.renmevik.wmlsjava.String.elementAt(sTotalMarca,0,"&")).compareTo(sNomeMarca) == 0){
          iTotalTransacao += Lang.parseInt(com.renmevik.wmlsjava.String.elementAt(sTotalMarca,3,"&"));
          double fSomaMontoT = com.renmevik.wmlsjava.Float.toFloat(com.renmevik.wmlsjava.String.elementAt(sTotalMarca,1,"&"));
          double fSomaMontoR = com.renmevik.wmlsjava.Float.toFloat(com.renmevik.wmlsjava.String.elementAt(sTotalMarca,2,"&"));
          // Voided rows still add their brand-part count, which is 0, to vCounT, but they leave
          // the brand total unchanged.
          if (!bAnulacao)
          {
            if ( WMLBrowser.getVar("vTotalMarca" + sNomeMarca).compareTo("") != 0 ){
              int iTotalMarcaT = Lang.parseInt(com.renmevik.wmlsjava.String.elementAt(getVarTotalMarca,1,"&"));
              double fTotalMarcaM = Lang.parseFloat(com.renmevik.wmlsjava.String.replace(com.renmevik.wmlsjava.String.elementAt(getVarTotalMarca,2,"&"),",",""));
              double fTotalMarcaR = Lang.parseFloat(com.renmevik.wmlsjava.String.replace(com.renmevik.wmlsjava.String.elementAt(getVarTotalMarca,3,"&"),",",""));
              setTotalMarcaRetail(sNomeMarca,sTotalMarca,iTotalMarcaT,fTotalMarcaM,fTotalMarcaR,fSomaMontoT,fSomaMontoR);
            }else{
              setTotalMarcaVenta(sNomeMarca,sTotalMarca,fSomaMontoT,fSomaMontoR);
            }
          }
          Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>>vTotalMarca" + sNomeMarca + "=[" + WMLBrowser.getVar("vTotalMarca" + sNomeMarca) + "]");
      }
    }
    WMLBrowser.setVar("vCounT",iTotalTransacao);
  }

  /**
   * Empties vTotalMarca for each of the eight names so the next accumulation starts fresh.
   */
  public static void clearTotalMarca() {
    String sListaMarcas = "VISA;MASTERCARD;DINERS;MAESTRO;AMEX;JCB;UNIONPAY;OTRAS";

    for (int i = 0; i < com.renmevik.wmlsjava.String.elements(sListaMarcas,";"); i++){
      String sNomeMarca = com.renmevik.wmlsjava.String.elementAt(sListaMarcas,i,";");
      WMLBrowser.setVar("vTotalMarca" + sNomeMarca, "");
    }
  }

  // Imprime la linea de total a partir de rsaux2
  static void printTotalNeto(){
    // Sums count and total over the bank rows of rsaux2 and prints one TOTAL line.
    String sLinha;
    String sCashbackTotal;
    String sTotalValue;
    boolean hasCashback = (Lang.parseInt(WMLBrowser.getVar("vISCASH")) == 1 ? true : false);
    int iTotalTransacao = 0;
    double fTotalValor = 0.00d;

    Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] <<<DB_AUX(2)>>>=[]");
    imprimeRecord("rsaux" + com.renmevik.wmlsjava.String.toString(2));
    int iRS = RecordStore.openStore("rsaux" + com.renmevik.wmlsjava.String.toString(2),false);
    WMLBrowser.setVar("vRsTrx",iRS);

    if (isvalid(iRS)) {
      for (int iRec = RecordStore.findFirstRecord(iRS); isvalid(iRec) && iRec > 0; iRec = RecordStore.findNextRecord(iRS)){
        String sRec = RecordStore.getRecord(iRS,iRec);
        // The count includes voided records, while the total does not.
        iTotalTransacao += Lang.parseInt(com.renmevik.wmlsjava.String.elementAt(sRec,2,";"));
        fTotalValor += com.renmevik.wmlsjava.Float.toFloat(com.renmevik.wmlsjava.String.elementAt(sRec,1,";"));
      }

      // With cash, the sale total is the rsaux2 total minus vCashbackTotal once its commas are
      // removed. For example, 150.00 with 20.00 withdrawn prints 130.00 and 20.00.
      if ( hasCashback ){
        sCashbackTotal = WMLBrowser.getVar("vCashbackTotal");
        sTotalValue = com.renmevik.wmlsjava.String.formatCurrency( com.renmevik.wmlsjava.String.format("%.2f",fTotalValor - com.renmevik.wmlsjava.Float.toFloat(com.renmevik.wmlsjava.String.replace(com.renmevik.wmlsjava.String.trim(sCashbackTotal),",",""))), false);
        sLinha = justifica4Strings(
          com.renmevik.wmlsjava.String.padRight("TOTAL"," ",10),
          com.renmevik.wmlsjava.String.padLeft( com.renmevik.wmlsjava.String.toString(iTotalTransacao),"0",3),
          com.renmevik.wmlsjava.String.padLeft( sTotalValue," ",12),
          sCashbackTotal
        );
      } else {
        sLinha = justifica3Strings(
          com.renmevik.wmlsjava.String.padRight("TOTAL"," ",10),
          com.renmevik.wmlsjava.String.padLeft( com.renmevik.wmlsjava.String.toString (iTotalTransacao), "0", 3),
          com.renmevik.wmlsjava.String.padLeft( com.renmevik.wmlsjava.String.formatCurrency( com.renmevik.wmlsjava.String.format("%.2f", fTotalValor),  false ) , " " , 12)
        );
      }
      printLine( sLinha );
      RecordStore.findNextRecord(iRS);
    }
    // vCashbackTotal and vCounT are cleared and rsaux2 is deleted, so the next report starts
    // clean.
    WMLBrowser.setVar("vCashbackTotal", "");
    WMLBrowser.setVar("vCounT", "");
    RecordStore.closeStore(iRS);
    RecordStore.deleteStore("rsaux" + com.renmevik.wmlsjava.String.toString(2));
  }

  // Imprime los totales acumulados por marca y guarda el resumen del lote en "vTotal" + vRepTotLote
  static void printTotalMarcas() {
    String sListaMarcas = "VISA;MASTERCARD;DINERS;MAESTRO;AMEX;JCB;UNIONPAY;OTRAS";
    // Holds the printed five-character labels in the same order as sListaMarcas.
    String sListaMascarada = "VISA ;MASTE;DINER;MAEST;AMEX ;JCB  ;UNPAY;OTRAS";
    String sLinha;
    String sLineaMarca;
    boolean bHasTrx = false;
    boolean bCashback = Lang.parseInt(WMLBrowser.getVar("vISCASH")) == 1 ? true:false;

    // Only lot "4" prints the column header.
    if (WMLBrowser.getVar("vRepTotLote").compareTo("4") == 0){
        sLinha = bCashback
            ? justifica4Strings("MARCA","#TRX",
                com.renmevik.wmlsjava.String.padRight("MONTO VENTA"," ",12),
                com.renmevik.wmlsjava.String.padRight("MONTO RETIRO"," ",12)
                )
            : justifica3Strings("MARCA","#TRX",
                com.renmevik.wmlsjava.String.padRight("MONTO VENTA"," ",12)
            );

      printLine(sLinha);
      printLine( com.renmevik.wmlsjava.String.padLeft( "", "-", 42 ) );
    }
    for (int i = 0; i < com.renmevik.wmlsjava.String.elements(sListaMarcas,";"); i++){
        String sNomeMarca = com.renmevik.wmlsjava.String.elementAt(sListaMarcas,i,";");
        // A brand prints only when its count is above 0, and its variable is emptied after
        // printing.
        if (Lang.parseInt(com.renmevik.wmlsjava.String.elementAt(WMLBrowser.getVar("vTotalMarca" + sNomeMarca),1,"&")) > 0){
            if (bCashback)
            {
                sLineaMarca = justifica4Strings(
                    com.renmevik.wmlsjava.String.padRight(com.renmevik.wmlsjava.String.elementAt(sListaMascarada,i,";")," ",7),
                    com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.elementAt(WMLBrowser.getVar("vTotalMarca" + sNomeMarca),1,"&") ,"0",3),
                    com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.elementAt(WMLBrowser.getVar("vTotalMarca" + sNomeMarca),2,"&")," ",12),
                    com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.elementAt(WMLBrowser.getVar("vTotalMarca" + sNomeMarca),3,"&")," ",12)
                );
            }
            else
                sLineaMarca = justifica3Strings(
                    com.renmevik.wmlsjava.String.padRight(com.renmevik.wmlsjava.String.elementAt(sListaMascarada,i,";")," ",7),
                    com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.elementAt(WMLBrowser.getVar("vTotalMarca" + sNomeMarca),1,"&") ,"0",3),
                    com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.elementAt(WMLBrowser.getVar("vTotalMarca" + sNomeMarca),2,"&")," ",12)
                );

            printLine(sLineaMarca);
            WMLBrowser.setVar("vTotalMarca" + sNomeMarca,"");
            bHasTrx = true;
       }
    }
    // When no brand line printed, the running totals are cleared so vTotal gets empty fields.
    if (!bHasTrx){
      WMLBrowser.setVar("vCounT", "");
      WMLBrowser.setVar("vSomaMontoTotalT", "");
      WMLBrowser.setVar("vSomaMontoTotalR", "");
    }

    // Saves "count;sale sum;withdrawal sum" in vTotal4 or vTotalO for printTotais.
    WMLBrowser.setVar("vTotal"+WMLBrowser.getVar("vRepTotLote"),WMLBrowser.getVar("vCounT")+";"+WMLBrowser.getVar("vSomaMontoTotalT")+";"+WMLBrowser.getVar("vSomaMontoTotalR"));
    WMLBrowser.setVar("vCounT", "");
    WMLBrowser.setVar("vSomaMontoTotalT", "");
    WMLBrowser.setVar("vSomaMontoTotalR", "");
  }

  // Imprime el total general de ambos lotes ("4" y "O")
  public static void printTotais(){
    // Must run after repTotMarca for both lots, since it reads the vTotal variables they leave and
    // closes the printer they opened.
    String sLinha;
    String sQtTotal;
    String sImpTotal;
    String sRetTotal;
    boolean bCashback = Lang.parseInt(WMLBrowser.getVar("vISCASH")) == 1 ? true:false;

    sQtTotal = com.renmevik.wmlsjava.String.toString( Lang.parseInt(com.renmevik.wmlsjava.String.elementAt(WMLBrowser.getVar("vTotal4"),0,";")) + Lang.parseInt(com.renmevik.wmlsjava.String.elementAt(WMLBrowser.getVar("vTotalO"),0,";")) );
    sImpTotal = com.renmevik.wmlsjava.String.format("%.2f",Lang.parseFloat(com.renmevik.wmlsjava.String.elementAt(WMLBrowser.getVar("vTotal4"),1,";"))+Lang.parseFloat(com.renmevik.wmlsjava.String.elementAt(WMLBrowser.getVar("vTotalO"),1,";")));
    sRetTotal = com.renmevik.wmlsjava.String.format("%.2f",Lang.parseFloat(com.renmevik.wmlsjava.String.elementAt(WMLBrowser.getVar("vTotal4"),2,";"))+Lang.parseFloat(com.renmevik.wmlsjava.String.elementAt(WMLBrowser.getVar("vTotalO"),2,";")));

    sLinha = bCashback
      ? justifica4Strings(
        com.renmevik.wmlsjava.String.padRight("TOTAL"," ",7),
        com.renmevik.wmlsjava.String.padLeft(sQtTotal, "0", 3),
        com.renmevik.wmlsjava.String.padLeft( com.renmevik.wmlsjava.String.formatCurrency( sImpTotal, false)," ",12 ),
        com.renmevik.wmlsjava.String.padLeft( com.renmevik.wmlsjava.String.formatCurrency( sRetTotal, false )," ",12  )
      )
      : justifica3Strings(
        com.renmevik.wmlsjava.String.padRight("TOTAL"," ",7),
        com.renmevik.wmlsjava.String.padLeft(sQtTotal, "0", 3),
        com.renmevik.wmlsjava.String.padLeft( com.renmevik.wmlsjava.String.formatCurrency( sImpTotal, false)," ",12 )
      );

    printLine(sLinha);

    // Two fixed centered footer lines follow the total, then PCVLF line feeds.
    printLine("\n\n");
    printLine(formatCenter("MAS DETALLE EN",false));
    printLine(formatCenter("NIUBIZENLINEA.COM.PE",false));
    printLine(com.renmevik.wmlsjava.String.padLeft("", "\n", Lang.parseInt(WMLBrowser.getVar("PCVLF"))));
    Printer.close();
  }

  // Reporte de propinas (vRepType "P") o de propinas por mozo (vRepType "M")
  public static void prePrint(){

    // With no tip at all, showMsg with flags 14 goes to idle and ends the script.
    if(!checkPropina()) {
      showMsg("SIN PROPINAS", 14);
    }

    WMLBrowser.setVar("vBackPrint", "$(P)menuOper.wml#menuTotales");

    // Two-entry pattern with vTipoTrx 23; vRepType "P" or "M" only changes the log text here.
    if (WMLBrowser.getVar("vTipoTrx").compareTo("") == 0)
    {
      WMLBrowser.setVar("vTipoTrx", "23");
      if ( WMLBrowser.getVar("vRepType").compareTo("P") == 0 )
        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] vTipoTrx=[" + WMLBrowser.getVar("vTipoTrx") + "-TIPO_TRX_REP_TIP]");
      if ( WMLBrowser.getVar("vRepType").compareTo("M") == 0 )
        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] vTipoTrx=[" + WMLBrowser.getVar("vTipoTrx") + "-TIPO_TRX_REP_TIP_MOZO]");
      dial(1, 1);
      WMLBrowser.go("$(P)sendReversal.wsc#procPropina()");
      Lang.abort("");
    }
    else
      Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] Voltando=[" + WMLBrowser.getVar("vTipoTrx") + "-TIPO_TRX_REP_TIP" + (WMLBrowser.getVar("vRepType").compareTo("M") == 0 ? "_MOZO" : "") + "]");

    String sMsg;
    sMsg = WMLBrowser.getVar("ISANDROID").compareTo("1")==0 ? "REPORTE PROPINAS\nIMPRIMIENDO" : "REP. PROPINAS\nIMPRIMIENDO";
    showMsg(sMsg, 0);

    // vPropOutrasImpresso "0" lets detailTipWaiter start the "O" lot once in waiter mode. In
    // waiter mode, printHeadTip("4") ends the script through detailTipWaiter's navigation, so the
    // following call runs only in plain tip mode.
    WMLBrowser.setVar("vPropOutrasImpresso","0");
    printHeadTip("4");
    printHeadTip("O");

    if (WMLBrowser.getVar("ISANDROID").compareTo("1")==0)
    {
      if (WMLBrowser.getVar("WAPRINT").compareTo("1")==0)
        WMLBrowser.go("$(P)menuOper.wml#menuTotales");
      else
        WMLBrowser.go("$(P)report.wml#digital");
    }
    else {
      WMLBrowser.go("$(P)menuOper.wml#menuTotales");
    }
    Lang.abort("");
  }

  // Verifica si existe alguna propina en el lote o en rsPropina
  static boolean checkPropina(){
    // Returns true when a merchant record in rsTrx has a tip that is not twelve zeros, or when the
    // first record of rsPropina is not empty. It also stores in vPropOtrasMarcas whether such tips
    // exist outside the binIsVisa bucket.
    boolean bExistsProp = false;
    boolean bExistsPropOtrasMarcas = false;

    int iRs = RecordStore.openStore("rsTrx", false);
    int iRec;

    // An unopened store, a missing first record or an invalid first record shows LOTE VACIO with
    // flags 14, which ends the script.
    if (!isvalid(iRs)) {
      showMsg("LOTE VACIO",14);
    }

    boolean bBinIsVisa;
    RecordStore.setFilterView(iRs, "WAComercio="+WMLBrowser.getVar("WAComercio"), 0 , "&" );
    iRec = RecordStore.findFirstRecord(iRs);
    if (!isvalid(iRec)) {
      showMsg("LOTE VACIO",14);
    }

    if (!isvalid(RecordStore.getRecord(iRs, iRec))) {
      showMsg("LOTE VACIO",14);
    }

    while (isvalid(iRec) && iRec > 0) {
      bBinIsVisa = binIsVisa(RecordStore.getVarFromRecord(iRs,iRec,"vBin"));
      // The tip is compared as text with twelve zeros, so any other text, including an empty one,
      // counts as a tip.
      if (RecordStore.getVarFromRecord(iRs,iRec,"vTipAmount").compareTo(com.renmevik.wmlsjava.String.padLeft("0", "0", 12)) != 0)
      {
        if (bBinIsVisa)
          bExistsProp = true;
        else
          bExistsPropOtrasMarcas = true;
      }
      iRec = RecordStore.findNextRecord(iRs);
    }
    RecordStore.closeStore(iRs);

    Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] propina no trx=[" + com.renmevik.wmlsjava.String.toString(bExistsProp) + "]");
    Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] propina otras marcas no trx=[" + com.renmevik.wmlsjava.String.toString(bExistsPropOtrasMarcas) + "]");
    WMLBrowser.setVar("vPropOtrasMarcas",com.renmevik.wmlsjava.String.toString(bExistsPropOtrasMarcas));

    // Only the first rsPropina record is checked, and a non-empty one sets bExistsProp whatever
    // its brand.
    int iRsAux = RecordStore.openStore("rsTrx", false);
    iRs = RecordStore.openStore("rsPropina", false);
    if (isvalid(iRs)) {
      iRec = RecordStore.findFirstRecord(iRs);
      String sRec = RecordStore.getRecord(iRs, iRec);
      Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] Rec db propina=[" + sRec + "]");
      String sRecAux = RecordStore.getRecord(iRsAux, Lang.parseInt(WMLBrowser.getVarFromStr(sRec, "vRecIdTip")));
      Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION")+ "] Rec db trx associado=[" + sRecAux + "]");
      if(isvalid(sRec) && sRec.compareTo("") != 0)
        bExistsProp = true;
    }
    RecordStore.closeStore(iRsAux);
    RecordStore.closeStore(iRs);

    Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] propina no prop=[" + com.renmevik.wmlsjava.String.toString(bExistsProp) + "]");

    return(!bExistsProp && !bExistsPropOtrasMarcas ? false: true);
  }

  /**
   * Prints the tip report header for a lot and starts its body. Plain tip mode prints through
   * detailTip. Any other vRepType starts the waiter chain at 01 with the printer left open.
   */
  static void printHeadTip(String psMarca){
    String sLinha;
    String sMarca;
    String sMsg;

    if (psMarca.compareTo("4") == 0)
      sMarca = "NIUBIZ";
    else
      sMarca = "OTRAS MARCAS";

    // The header lines use Printer.printLn directly, so printer errors here skip printLine's
    // handling.
    Printer.open();

    Printer.setHeightMode(1);
    Printer.setWidthMode(2);

    if ( WMLBrowser.getVar("vRepType").compareTo("P") == 0 )
    {
      Printer.printLn( formatCenterDobleAncho( sMarca ) );
      Printer.printLn( formatCenterDobleAncho( "REPORTE DE PROPINAS" ) );
    }
    else
    {
      Printer.printLn( formatCenterDobleAncho( sMarca ) );
      Printer.printLn( formatCenterDobleAncho( "REPORTE DE PROPINAS" ) );
      Printer.printLn( formatCenterDobleAncho( "POR MOZO" ) );
    }

    Printer.setHeightMode(0);
    Printer.setWidthMode(0);
    Printer.printLn("\n");

    Printer.printLn(formatCenter(WMLBrowser.getVar("WANmComercio") + " - " + WMLBrowser.getVar("WAComercio"),false));
    Printer.printLn(formatCenter(WMLBrowser.getVar("WACidComercio") + " - " + WMLBrowser.getVar("WAPais"),false));
    Printer.printLn("\n");

    // The lot and date lines print only for lot "4".
    if (psMarca.compareTo("4") == 0)
    {
      Printer.printLn(justificaStrings("LOTE: " + WMLBrowser.getVar("WALote"), "TERM: " + WMLBrowser.getVar( "WATerminalID" ), false ) );
      Printer.printLn(justificaStrings("FECHA: " + formatDate(com.renmevik.wmlsjava.System.datetime(), "DDMMMYY"), com.renmevik.wmlsjava.String.padLeft("HORA: ", " ", 9) + com.renmevik.wmlsjava.String.padRight(formatDate(com.renmevik.wmlsjava.System.datetime(), "hh:mm"), " ", 8), false));
      Printer.printLn("\n");
    }
    sLinha = justifica4Strings(
      "REF.",
      "FECHA:",
      "IMP. VTA.",
      "PROPINA  "
    );

    Printer.printLn(sLinha);
    sLinha = com.renmevik.wmlsjava.String.padLeft("", "-", com.renmevik.wmlsjava.String.length(sLinha)) + "\n";
    // bFlag 0 keeps a blank line from printing before the first waiter heading.
    WMLBrowser.setVar("bFlag",0);
    Printer.printLn(sLinha);
    Printer.close();

    if ( WMLBrowser.getVar("vRepType").compareTo("P") == 0 )
      detailTip(psMarca);
    else{
      sMsg = WMLBrowser.getVar("ISANDROID").compareTo("1")==0 ? ( WMLBrowser.getVar("WAPRINT").compareTo("1")==0 ? "IMPRIMIENDO\nREPORTE PROPINA\nPOR MOZO" : "REPORTE PROPINA\nPOR MOZO\n") : "IMPRIMIENDO\nREP. PROPINA\nPOR MOZO";
      showMsg(sMsg,0);
      Printer.open();
      Printer.setHeightMode(0);
      Printer.setWidthMode(0);
      detailTipWaiter("01",psMarca);
    }
  }

  /**
   * Prints each valid record of the merchant and bucket with a tip above 0, then the tips kept in
   * rsPropina, and finally their sum as TOTAL PROPINA.
   */
  static void detailTip(String psMarca){
    String sMsg;
    sMsg = WMLBrowser.getVar("ISANDROID").compareTo("1")==0 ? "REPORTE PROPINAS\nIMPRIMIENDO" : "IMPRIMIENDO\nREP. PROPINA";
    showMsg(sMsg,0);
    double rTotal = com.renmevik.wmlsjava.Float.toFloat("0.0");
    int iRsTrx = RecordStore.openStore("rsTrx",false);

    if (isvalid(iRsTrx)) {
      // Walks rsTrx in id order. The bucket test calls binIsVisa, which also overwrites vMarca.
      int iRecId = RecordStore.getNextRecordId(iRsTrx, 0);
      Printer.open();
      Printer.setHeightMode(0);
      Printer.setWidthMode(0);

      while (isvalid(iRecId) && iRecId > 0) {
        String sRecord = RecordStore.getRecord(iRsTrx, iRecId);
        String sBin = WMLBrowser.getVarFromStr(sRecord,"vBin");

        if (!(psMarca.compareTo("4") == 0 && binIsVisa(sBin) || psMarca.compareTo("O") == 0 && !binIsVisa(sBin) )){
          iRecId = RecordStore.getNextRecordId(iRsTrx,iRecId);
          continue;
        }

        String sRecordComercio = WMLBrowser.getVarFromStr(sRecord, "WAComercio");
        String sComercio = WMLBrowser.getVar("WAComercio");
        if (sRecordComercio.compareTo(sComercio)==0 &&
          WMLBrowser.getVarFromStr(sRecord, "vStatusTrx").compareTo("1") != 0 && (com.renmevik.wmlsjava.Float.toFloat(WMLBrowser.getVarFromStr(sRecord, "vTipAmount")) > 0) ) {
          String sLinha;
          if (WMLBrowser.getVar("ISANDROID").compareTo("1") != 0)
          {
            // Line: reference, characters 4-5 then 2-3 of r13 in 10 columns, then amount and tip
            // in 14 columns each. Android formats the stored texts, while other platforms format
            // the parsed numbers.
            sLinha = WMLBrowser.getVarFromStr(sRecord, "WAReferenciaSend") +
              com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.subString(WMLBrowser.getVarFromStr(sRecord,"r13"),4,2) + com.renmevik.wmlsjava.String.subString(WMLBrowser.getVarFromStr(sRecord,"r13"),2,2), " " , 10)+
              com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.formatCurrency(com.renmevik.wmlsjava.Float.toFloat(WMLBrowser.getVarFromStr(sRecord, "vAmount")), false), " " , 14)+
              com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.formatCurrency(com.renmevik.wmlsjava.Float.toFloat(WMLBrowser.getVarFromStr(sRecord,"vTipAmount")), false), " " , 14)
            ;
          }
          else
          {
            sLinha = WMLBrowser.getVarFromStr(sRecord, "WAReferenciaSend") +
              com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.subString(WMLBrowser.getVarFromStr(sRecord,"r13"),4,2) + com.renmevik.wmlsjava.String.subString(WMLBrowser.getVarFromStr(sRecord,"r13"),2,2), " " , 10)+
              com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.formatCurrency(WMLBrowser.getVarFromStr(sRecord, "vAmount"),false), " " , 14)+
              com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.formatCurrency(WMLBrowser.getVarFromStr(sRecord,"vTipAmount"),false), " " , 14);
          }

          rTotal += com.renmevik.wmlsjava.Float.toFloat(WMLBrowser.getVarFromStr(sRecord, "vTipAmount"));

          WMLBrowser.setVar("vRsTrx", iRsTrx);
          printLine(sLinha);
        }
        iRecId = RecordStore.getNextRecordId(iRsTrx, iRecId);
      }
      // For each rsPropina record, rsTrx is filtered to that record's merchant and searched for
      // the same reference. At most one match prints, and only when the merchant is the current
      // one and the record is in the bucket.
      int iRsProp = RecordStore.openStore("rsPropina",false);
      if (isvalid(iRsProp)){
        int iRecProp = RecordStore.findFirstRecord(iRsProp);
        String sRecProp = RecordStore.getRecord(iRsProp, iRecProp);
        if (isvalid(iRecProp) && sRecProp.compareTo("") != 0){
          while (isvalid(iRecProp) && iRecProp > 0){
            sRecProp = RecordStore.getRecord(iRsProp, iRecProp);
            String sComDB = WMLBrowser.getVarFromStr(sRecProp,"WAComercioDB");
            String sRefDb = WMLBrowser.getVarFromStr(sRecProp,"WAReferenciaSend");

            RecordStore.setFilterView(iRsTrx, "WAComercio="+sComDB, 0 , "&" );
            iRecId = RecordStore.findFirstRecord(iRsTrx);
            while (isvalid(iRecId) && iRecId > 0){
              String sRefTrx = RecordStore.getVarFromRecord(iRsTrx, iRecId, "WAReferenciaSend");
              if (sRefDb.compareTo(sRefTrx)==0 && sComDB.compareTo(WMLBrowser.getVar("WAComercio"))==0 && (psMarca.compareTo("4") == 0 && binIsVisa(RecordStore.getVarFromRecord(iRsTrx, iRecId, "vBin")) || psMarca.compareTo("O") == 0 && !binIsVisa(RecordStore.getVarFromRecord(iRsTrx, iRecId, "vBin")))) {
                String sLinha;
                sLinha = sRefDb +
                com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.subString(RecordStore.getVarFromRecord(iRsTrx,iRecId,"r13"),4,2) + com.renmevik.wmlsjava.String.subString(RecordStore.getVarFromRecord(iRsTrx, iRecId, "r13"),2,2) , " ", 10)+
                com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.formatCurrency(RecordStore.getVarFromRecord(iRsTrx, iRecId, "vAmount"),false), " ", 14)+
                com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.formatCurrency(WMLBrowser.getVarFromStr(sRecProp, "vPropina"),false), " ", 14);
                Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] soma total=[" + "]");
                rTotal += com.renmevik.wmlsjava.Float.toFloat(WMLBrowser.getVarFromStr(sRecProp, "vPropina"));
                WMLBrowser.setVar("vRsTrx", iRsTrx);
                printLine(sLinha);
                break;
              }
              iRecId = RecordStore.findNextRecord(iRsTrx);
            }
            iRecProp = RecordStore.getNextRecordId(iRsProp, iRecProp);
          }
        }
      }

      RecordStore.closeStore(iRsProp);
      RecordStore.closeStore(iRsTrx);
      // The total is formatted into vrTotal and centered in 42 columns.
      WMLBrowser.setVar("vrTotal", com.renmevik.wmlsjava.String.formatCurrency(com.renmevik.wmlsjava.String.toString(rTotal),false));
      String sLinha = formatCenter("TOTAL PROPINA: " + com.renmevik.wmlsjava.String.padLeft(WMLBrowser.getVar("vrTotal"), " ", 9),false);
      Printer.printLn("\n");
      Printer.printLn(sLinha);
      Printer.printLn(com.renmevik.wmlsjava.String.padLeft("", "\n", Lang.parseInt(WMLBrowser.getVar("PCVLF"))));
      Printer.close();
    }
  }

  // Imprime las propinas del mozo psMesero y se vuelve a invocar para el siguiente mozo
  public static void detailTipWaiter(String psMesero, String psMarca) {
    // Handles one waiter per script run: it prints that waiter's lines and total, then navigates
    // to itself with the next number and aborts. This repeats until the number passes
    // WANumMeseros, or PNOMESEROS when that is empty. The printer opened by printHeadTip stays
    // open across these runs and is closed in the last one.
    int iMesero = Lang.parseInt(psMesero);
    double rTotal = 0.00d;
    boolean bIsFirstTrx = true;
    int iTotMesero = Lang.parseInt( WMLBrowser.getVar( com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WANumMeseros")) ? "PNOMESEROS" : "WANumMeseros" ) );

    // Closes the handle saved in vRsTrx by an earlier run before opening rsTrx again.
    if(Lang.parseInt(WMLBrowser.getVar("vRsTrx")) > 0)
      RecordStore.closeStore(Lang.parseInt(WMLBrowser.getVar("vRsTrx")));

    int iRsTrx = RecordStore.openStore("rsTrx",false);
    String sLinha;
    String sVacio = "";

    boolean bWaiter;
    String sComercio;
    String sRecordComercio;

    if(iMesero <= iTotMesero) {
      int iReg = RecordStore.findFirstRecord (iRsTrx);
      String sRecord = RecordStore.getRecord( iRsTrx, iReg );
      String sBin;
      sComercio = WMLBrowser.getVar("WAComercio");

      while( isvalid(iReg) && iReg > 0 ) {
        sBin = WMLBrowser.getVarFromStr( sRecord, "vBin" );
        bWaiter = psMesero.compareTo(WMLBrowser.getVarFromStr(sRecord,"vNumWaiter")) == 0;

        if (bWaiter && ((psMarca.compareTo("4") == 0 && binIsVisa(sBin) || psMarca.compareTo("O") == 0 && !binIsVisa(sBin) ))) {
          // The merchant is the value of the record's first "&" pair, so this depends on
          // WAComercio being the first pair in the record text.
          sRecordComercio = com.renmevik.wmlsjava.String.elementAt(com.renmevik.wmlsjava.String.elementAt(sRecord, 0, "&"), 1, "=");
          if (sComercio.compareTo(sRecordComercio) == 0 &&
            WMLBrowser.getVarFromStr(sRecord, "vStatusTrx").compareTo("1") != 0 && (com.renmevik.wmlsjava.Float.toFloat(WMLBrowser.getVarFromStr(sRecord, "vTipAmount")) > 0) ){

            // Encabezado del mozo antes de su primera transaccion
            if ( bIsFirstTrx ){
              // The heading starts with a blank line when an earlier waiter already printed (bFlag
              // "1"), and it sets bFlag for the waiters after this one.
              sLinha = (WMLBrowser.getVar("bFlag").compareTo("1") == 0 ? "\n" : sVacio) + "MOZO " + com.renmevik.wmlsjava.String.padLeft(psMesero, "0", 2);
              WMLBrowser.setVar("bFlag","1");
              WMLBrowser.setVar("vRsTrx",iRsTrx);
              printLine(sLinha);
              bIsFirstTrx = false;
            }

            rTotal += Lang.parseFloat(WMLBrowser.getVarFromStr(sRecord, "vTipAmount"));
            sLinha = WMLBrowser.getVarFromStr(sRecord, "WAReferenciaSend");
            sLinha  += com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.subString(WMLBrowser.getVarFromStr(sRecord,"r13"),4,2) + com.renmevik.wmlsjava.String.subString(WMLBrowser.getVarFromStr(sRecord, "r13"),2,2) , " ", 10);
            sLinha  += com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.formatCurrency(WMLBrowser.getVarFromStr(sRecord, "vAmount"),false), " ", 14);
            sLinha  += com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.formatCurrency(WMLBrowser.getVarFromStr(sRecord, "vTipAmount"),false), " ", 14);

            WMLBrowser.setVar("vRsTrx", iRsTrx);
            printLine(sLinha);
          }
        }
        iReg = RecordStore.getNextRecordId(iRsTrx,iReg);
        sRecord = RecordStore.getRecord(iRsTrx,iReg);
      }

      int iRsProp = RecordStore.openStore("rsPropina",false);
      if (isvalid(iRsProp)){
        int iRecProp = RecordStore.findFirstRecord(iRsProp);
        String sRecProp = RecordStore.getRecord(iRsProp, iRecProp);
        if (isvalid(iRecProp) && sRecProp.compareTo("") != 0){
          while( isvalid(iRecProp) && iRecProp > 0 ){
            sRecProp = RecordStore.getRecord(iRsProp, iRecProp);
            String sComDB = WMLBrowser.getVarFromStr(sRecProp,"WAComercioDB");
            String sRefDb = WMLBrowser.getVarFromStr(sRecProp,"WAReferenciaSend");
            RecordStore.setFilterView(iRsTrx, "WAComercio=" + sComDB, 0 , "&" );

            int iRecId = RecordStore.findFirstRecord(iRsTrx);
            while (isvalid(iRecId) && iRecId > 0){
              String sRefTrx = RecordStore.getVarFromRecord(iRsTrx, iRecId, "WAReferenciaSend");
              // rsPropina entries are matched by reference and waiter number only; unlike in
              // detailTip, the merchant and bucket are not checked here.
              if (sRefDb.compareTo(sRefTrx)==0 && psMesero.compareTo( RecordStore.getVarFromRecord(iRsTrx,iRecId,"vNumWaiter")) == 0) {
                if (bIsFirstTrx){
                  sLinha = (WMLBrowser.getVar("bFlag").compareTo("1") == 0 ? "\n" : sVacio) + "MOZO " + com.renmevik.wmlsjava.String.padLeft(psMesero, "0", 2);
                  WMLBrowser.setVar("bFlag","1");
                  WMLBrowser.setVar("vRsTrx",iRsTrx);
                  printLine(sLinha);
                  bIsFirstTrx = false;
                }
                rTotal += Lang.parseFloat(WMLBrowser.getVarFromStr(sRecProp, "vPropina"));
                sLinha = sRefDb;
                sLinha += com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.subString(RecordStore.getVarFromRecord(iRsTrx,iRecId,"r13"),4,2) + com.renmevik.wmlsjava.String.subString(RecordStore.getVarFromRecord(iRsTrx, iRecId, "r13"),2,2) , " ", 10);
                sLinha += com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.formatCurrency(RecordStore.getVarFromRecord(iRsTrx, iRecId, "vAmount"),false), " ", 14);
                sLinha += com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.formatCurrency(WMLBrowser.getVarFromStr(sRecProp, "vPropina"),false), " ", 14);
                WMLBrowser.setVar("vRsTrx", iRsTrx);
                printLine(sLinha);
                break;
              }
              iRecId = RecordStore.findNextRecord(iRsTrx);
            }
            iRecProp = RecordStore.getNextRecordId(iRsProp, iRecProp);
          }
        }
      }

      RecordStore.closeStore(iRsProp);

      // A waiter with no lines prints nothing, not even a total line.
      if (!bIsFirstTrx) {
        sLinha = "TOTAL MOZO " + psMesero + ": " + com.renmevik.wmlsjava.String.formatCurrency( com.renmevik.wmlsjava.String.toString(rTotal), false);
        Printer.printLn(sVacio);
        WMLBrowser.setVar("vRsTrx", iRsTrx);
        printLine(sLinha);
      }
      RecordStore.closeStore(iRsTrx);
      iMesero = iMesero+1;
      // The next waiter number is zero-padded to two digits (03 becomes 04) and passed with the
      // lot in the target URL.
      WMLBrowser.go("$(P)repDetailOper.wsc#detailTipWaiter('"+ com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(iMesero), "0", 2)+"', '"+psMarca+"')");
      Lang.abort(sVacio);
    }else {
      Printer.printLn(com.renmevik.wmlsjava.String.padLeft("", "\n", Lang.parseInt(WMLBrowser.getVar("PCVLF"))));
      Printer.close();

      RecordStore.closeStore(iRsTrx);
      String sOtrasMarcas = WMLBrowser.getVar("vPropOtrasMarcas");
      Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] vPropOtrasMarcas=[" + sOtrasMarcas + "]");

      // The first time the chain ends (vPropOutrasImpresso "0"), it starts the "O" lot. The second
      // time, it goes to the digital view on Android without printing, and to the totals menu
      // otherwise.
      if(WMLBrowser.getVar("vPropOutrasImpresso").compareTo("0")==0) {
        WMLBrowser.setVar("vPropOutrasImpresso","1");
        WMLBrowser.setVar("vPropOtrasMarcas","false");
        printHeadTip("O");
      }
      else
      {
        if (WMLBrowser.getVar("ISANDROID").compareTo("1")==0 && WMLBrowser.getVar("WAPRINT").compareTo("0")==0)
          WMLBrowser.go("$(P)report.wml#digital");
        else
          WMLBrowser.go("$(P)menuOper.wml#menuTotales");

        Lang.abort("");
      }
    }
  }

  /**
   * Shows a fixed message with a beep, busy-waits 30*50 = 1500 ticks and ends the script.
   */
  public static void funcaoNova()
  {
    showMsg("PENDIENTE REQUERIMIENTO", 2);
    wait(0, 30);
    Lang.abort("");
  }
}
