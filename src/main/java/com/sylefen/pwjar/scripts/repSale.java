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

/**
 * All members are static and the class holds no Java fields; every value passed between methods,
 * and between separate script entries reached through WMLBrowser.go, is kept in browser variables
 * or environment entries.
 */
public class repSale extends Wmls2Java {

    static String justificaStrings(String psField1, String psField2, boolean pbDoubleAnchor)
    {
        int iCols = (pbDoubleAnchor ? 21 : 42);
        String strFinal;
        // Text that is exactly as wide as the line also takes this branch and comes back joined
        // without padding. Longer text is cut to the width, so the right field loses its tail
        // first.
        if (com.renmevik.wmlsjava.String.length(psField1 + psField2) >= iCols) {
            strFinal = com.renmevik.wmlsjava.String.subString(psField1 + psField2, 0, iCols);
        } else {
            strFinal = psField1;
            while (com.renmevik.wmlsjava.String.length(strFinal + psField2) < iCols)
            {
                strFinal = strFinal + " ";
            }
            strFinal = strFinal + psField2;
        }
        return strFinal;
    }
    
    /**
     * Spreads three fields over 42 columns: the first at the left, the third at the right, with
     * padding alternating between the gap after the first field and the gap after the second,
     * starting with the first. An odd count of spaces therefore gives the first gap one more.
     * Example: fields of 12, 10 and 11 characters need 9 spaces; cont runs 0 to 8, putting 5 after
     * the first field and 4 after the second. Text of 42 characters or more is cut to 42.
     */
    static String justifica3Strings(String strTmp01, String strTmp02, String strTmp03)
    {
        int cont = 0;
        int iCols = 42;
        String strFinal;
        if (com.renmevik.wmlsjava.String.length(strTmp01 + strTmp02 + strTmp03) >= iCols) {
            strFinal = com.renmevik.wmlsjava.String.subString(strTmp01 + strTmp02 + strTmp03, 0, iCols);
        } else {
            String strTmp1 = strTmp01;
            String strTmp2 = strTmp02;
            while (com.renmevik.wmlsjava.String.length(strTmp1 + strTmp2 + strTmp03) < iCols) {
                if(cont%2==0){
		strTmp1 = strTmp1 + " ";
		} else {
		strTmp2 = strTmp2 + " ";
		}        
            cont++;
            }
            strFinal=strTmp1 + strTmp2 + strTmp03;
        }
        return strFinal;
    }
    
    /**
     * Works like justifica3Strings but deals spaces round-robin over three gaps, in the order
     * first, second, third, so earlier gaps receive any remainder. Example: four fields totalling
     * 32 characters need 10 spaces, split 4, 3 and 3, and the fourth field ends exactly at column
     * 42.
     */
    static String justifica4Strings(String strTmp01, String strTmp02, String strTmp03, String strTmp04) {
        int cont = 0;
        int iCols = 42;
        String strFinal;
        if (com.renmevik.wmlsjava.String.length(strTmp01 + strTmp02 + strTmp03 + strTmp04) >= iCols) {
            strFinal = com.renmevik.wmlsjava.String.subString(strTmp01 + strTmp02 + strTmp03 + strTmp04, 0, iCols);
        } else {
            String strTmp1 = strTmp01;
            String strTmp2 = strTmp02;
            String strTmp3 = strTmp03;
            while (com.renmevik.wmlsjava.String.length(strTmp1 + strTmp2 + strTmp3 + strTmp04) < iCols) {
                if (cont % 3 == 0) {
                    strTmp1 = strTmp1 + " ";
                } else if (cont % 3 == 1) {
                    strTmp2 = strTmp2 + " ";
                } else {
                    strTmp3 = strTmp3 + " ";
                }
                cont++;
            }
            strFinal = strTmp1 + strTmp2 + strTmp3 + strTmp04;
        }
        return strFinal;
    }

    /**
     * Centers psField in 21 or 42 columns: (width - length) / 2 spaces go in front and the right
     * side is padded up to the full width, so the right gets the odd space. Example: a 9-character
     * text in 42 columns gets 16 spaces before it and 17 after. Text longer than the width is cut
     * to it, and text of exactly the width comes back unpadded.
     */
    static String formatCenter(String psField, boolean pbDoubleAnchor)
    {
        int iCols = (pbDoubleAnchor ? 21 : 42);
        int iLen = com.renmevik.wmlsjava.String.length(psField);
        if (iLen > iCols) return com.renmevik.wmlsjava.String.subString(psField, 0, iCols);
        String psNResp = com.renmevik.wmlsjava.String.padLeft("", " ", (iCols - iLen) / 2) + psField;
        return com.renmevik.wmlsjava.String.padRight(psNResp, " ", iCols);
    }
    /**
     * Reads vValue as two-character hex pairs and collects them from the start until it meets a
     * vParam pair or a 0C pair, neither of which is added; 1E pairs are skipped. If a stop pair
     * comes before anything was collected, vParam itself is returned, which lets callers spot a
     * bare delimiter. Running out of input returns what was collected. Once WPRNC characters
     * (WPRNC * 2 hex digits) are gathered, it appends 0A and stops, giving the length that
     * isLinhaCortada tests for.
     */
    static String getSubString(String vValue, String vParam)
    {
        boolean bLoop = true;
        String sValueOut = "", sChar, sValueIn = vValue;
        int iPos = 0;
        // The update iPos += 2 also runs after each continue, so skipped 1E pairs still move the
        // position forward.
        for (; bLoop; iPos += 2) {
            sChar = com.renmevik.wmlsjava.String.subString(sValueIn, iPos, 2);
            if (com.renmevik.wmlsjava.String.isEmpty(sChar)) {
                bLoop = false;
                continue;
            }
            if (sChar.compareTo(vParam) == 0 || sChar.compareTo("0C") == 0) {
                if (com.renmevik.wmlsjava.String.isEmpty(sValueOut))
                    sValueOut = vParam;
                bLoop = false;
                continue;
            }
            if (sChar.compareTo("1E") == 0) {
                continue;
            }
            sValueOut += sChar;
            // Example with WPRNC 3: input 1E 11 22 33 44 0A skips 1E, collects 112233, hits a
            // length of 6 and returns 1122330A, 8 characters, leaving 44 unread for the next call.
            if (com.renmevik.wmlsjava.String.length(sValueOut) == Lang.parseInt(WMLBrowser.getVar("WPRNC")) * 2) {
				sValueOut += "0A";
				bLoop = false;
            }
        }

        return sValueOut;
    }
    
    /**
     * Computes the receipt lines shared by the sale, copy and duplicate paths and stores each one
     * in a browser variable for the print routines; it prints nothing itself. It reads host
     * response fields (r12, r13, r38, r42, r43, r48, r62s05, r63) and session variables, and it
     * has to run before any print routine, because those only test the stored variables. Some
     * variables are written only in some branches and are left untouched when that branch is not
     * taken.
     */
    static void setPrintCommonVars()
    {
        // vImporteCash, vImporteTot and vImporteTotal stay empty unless the cash-back branch fills
        // them, and that emptiness later decides whether they are stored at all.
        String vLinhaAdq = "";
        String vImporteTotal = "";
        String vImporteCash = "";
        String vImporteTot = "";
        String sR12 = WMLBrowser.getVar("r12");
        String sR13 = WMLBrowser.getVar("r13");
        String sR42 = WMLBrowser.getVar("r42");
        String sR43 = WMLBrowser.getVar("r43");

        WMLBrowser.setVar("vCodComercio", sR42);
        // r43 is split at fixed offsets: 25 characters of name, 13 of city and 2 of country, each
        // trimmed. When r43 is empty these three variables are not written.
        if(!com.renmevik.wmlsjava.String.isEmpty(sR43)){
	    WMLBrowser.setVar("WANmComercio", com.renmevik.wmlsjava.String.trim(com.renmevik.wmlsjava.String.subString(sR43, 0, 25)));
            WMLBrowser.setVar("WACidComercio", com.renmevik.wmlsjava.String.trim(com.renmevik.wmlsjava.String.subString(sR43, 25, 13)));
            WMLBrowser.setVar("WAPais", com.renmevik.wmlsjava.String.trim(com.renmevik.wmlsjava.String.subString(sR43, 38, 2)));
        }
        // parseField63Aprob runs only when there is an approval code in r38 and r63 is non-empty.
        // It has to run before the lines below, because it sets vStQr, vNomBanco and vCodAdq,
        // which the card mask, the brand and bank line and the acquirer line read.
        if(WMLBrowser.getVar("r38").compareTo("") != 0){

        	Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] parse63==["+WMLBrowser.getVar("r63")+"]");
        	if(!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("r63")))
            parseField63Aprob();
        }

        // vApp and vRef are later joined into vAppRef by print and printCopiaCliente.
        String vApp = "AP" + WMLBrowser.getVar("r38");
        String vRef = "REF" + WMLBrowser.getVar("WAReferenciaSend");
        WMLBrowser.setVar("vApp", vApp);
        WMLBrowser.setVar("vRef", vRef);
        // Both values come from sR13 + sR12. The date format reads offsets 4, 2 and 0, so it
        // expects a YYMMDD layout. The time format reads offsets 8 to 11, and the "20" prefix
        // shifts the text by two, so those offsets fall on characters 6 to 9 of sR13 + sR12.
        WMLBrowser.setVar("vTimeTrx", formatDate("20" + sR13 + sR12, "HH:MM"));
        WMLBrowser.setVar("vDateTrx", formatDate(sR13 + sR12, "DD/MM/YY"));
        // A duplicate (vStatusDuplicado 1) of transaction type 2 swaps in the saved vDateTrxDup
        // and vTimeTrxDup. This has to happen before the lines below that embed vDateTrx and
        // vTimeTrx.
        if (WMLBrowser.getVar("vStatusDuplicado").compareTo("1") == 0 && WMLBrowser.getVar("vTipoTrx").compareTo("2") == 0)
        {
            WMLBrowser.setVar("vDateTrx", WMLBrowser.getVar("vDateTrxDup"));
            WMLBrowser.setVar("vTimeTrx", WMLBrowser.getVar("vTimeTrxDup"));
        }

        // The batch number is zero-padded to three digits and the reference to four, e.g. batch 7
        // and reference 42 become LOTE:007 and REF:0042.
        String sLote = "WALote";
        String linha = justifica3Strings("TER:" + WMLBrowser.getVar("WATerminalID"),
                                "LOTE:" + com.renmevik.wmlsjava.String.padLeft(WMLBrowser.getVar(sLote), "0", 3),
                                "REF:" + com.renmevik.wmlsjava.String.padLeft(WMLBrowser.getVar("WAReferenciaSend"), "0", 4));
        WMLBrowser.setVar("vTermLoteRefPrinter", linha);
        linha = justifica4Strings("TER:" + WMLBrowser.getVar("WATerminalID"),
                                "LOTE:" + com.renmevik.wmlsjava.String.padLeft(WMLBrowser.getVar(sLote), "0", 3),
                                "REF:" + com.renmevik.wmlsjava.String.padLeft(WMLBrowser.getVar("WAReferenciaSend"), "0", 4),
                                "AP:" + WMLBrowser.getVar("r38"));
        WMLBrowser.setVar("vTermLoteRefApPrinter", linha);
        linha = justifica3Strings("AP:  " + WMLBrowser.getVar("r38"),
                                "FECHA: " + WMLBrowser.getVar("vDateTrx"),
                                "HORA: " + WMLBrowser.getVar("vTimeTrx"));
        WMLBrowser.setVar("vApFechaHoraPrinter", linha);

        linha = WMLBrowser.getVar("vDateTrx") + " " + WMLBrowser.getVar("vTimeTrx");
        WMLBrowser.setVar("vApFechaHoraPrinterReducido", linha);
        // With multi-merchant on, a selected merchant name that differs from WANmComercio replaces
        // it in the merchant line. An empty selection, or the same name, falls back to
        // WANmComercio.
        String sSelectedCom = WMLBrowser.getVar("vSelectedCom");
        if (WMLBrowser.getVar("WAMultiComercio").compareTo("S") == 0 &&
                sSelectedCom.compareTo("") != 0 &&
                sSelectedCom.compareTo(WMLBrowser.getVar("WANmComercio")) != 0)
        {
            linha = sSelectedCom + " - " + WMLBrowser.getVar("WAComercio");
        } else
        {
            linha = WMLBrowser.getVar("WANmComercio") + " - " + WMLBrowser.getVar("WAComercio");
        }
        WMLBrowser.setVar("vComercioNamecomercioPrinter", linha);
        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>>vMarca2=[" + WMLBrowser.getVar("vMarca") + "]");
        // A QR capture shows only vNomBanco, which for QR holds the whole decoded r63 set by
        // parseField63Aprob. Other captures put vMarca in front of it.
        if (WMLBrowser.getVar("vModoCapt").compareTo("QR") == 0)
            linha = formatCenter(WMLBrowser.getVar("vNomBanco"), false);
        else
        linha = formatCenter(WMLBrowser.getVar("vMarca") + " " + WMLBrowser.getVar("vNomBanco"), false);        
        WMLBrowser.setVar("vMarcaBancoPrinter", linha);
        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>>vMarcaBancoPrinter=[" + WMLBrowser.getVar("vMarcaBancoPrinter") + "]");
        linha = formatCenter(WMLBrowser.getVar("vDateTrx") + " - " + WMLBrowser.getVar("vTimeTrx"), false);
        WMLBrowser.setVar("vDataTimePrinter", linha);
        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>>vDataTimePrinter=[" + WMLBrowser.getVar("vDataTimePrinter") + "]");
        // The finished line starts with twelve asterisks when EXTRESPONSE is empty (six from here
        // and six added below). When EXTRESPONSE is set, vBin takes the place of the outer six.
        linha = "******" + WMLBrowser.getVar("vCard4Digits") + "  " + WMLBrowser.getVar("WACidComercio") + " - " + WMLBrowser.getVar("WAPais");
        if(WMLBrowser.getVar("EXTRESPONSE").compareTo("")!=0)
            linha = WMLBrowser.getVar("vBin")+linha;
        else
            linha =  "******" + linha;
            
        WMLBrowser.setVar("v4DigitsCidComercioPrinter", linha);

        linha = justificaStrings(WMLBrowser.getVar("WANmComercio"),
                                WMLBrowser.getVar("WACidComercio") + " - " + WMLBrowser.getVar("WAPais"), false);
        WMLBrowser.setVar("vNameComercioCidPaisPrinter", linha);

        // An r62s05 that is empty or fifteen zeros counts as absent. Only a real ID produces
        // vIdPrinter, which printBody appends to the operation name; otherwise the transaction
        // type is stored in vTipotrxIdPrinter.
        if(WMLBrowser.getVar("r62s05").compareTo("") != 0 && WMLBrowser.getVar("r62s05").compareTo("000000000000000") != 0){
            linha = " - ID" + ":" + WMLBrowser.getVar("r62s05");       
            WMLBrowser.setVar("vIdPrinter", linha);
        }else{
            linha = WMLBrowser.getVar("vTipoTrx");
            WMLBrowser.setVar("vTipotrxIdPrinter", linha);
        }
        String sModoCaptura;
        // CONTACTLESS is shortened to CTLS; any other mode is used as stored.
        if (WMLBrowser.getVar("vModoCapt").compareTo("CONTACTLESS") == 0 )
            sModoCaptura = "CTLS";
        else
            sModoCaptura = WMLBrowser.getVar("vModoCapt");
        
        // The left side joins the software version with MM, CCCC and PPVERSION, and the right side
        // holds the capture mode. If the two together reach 42 characters, the line is cut and the
        // capture mode loses its end.
        linha = justificaStrings("V."+WMLBrowser.getVar("WAVerSoftware")+" R."+WMLBrowser.getVar("MM") +  WMLBrowser.getVar("CCCC") +WMLBrowser.getVar("PPVERSION"), " CAP:" + sModoCaptura, false);
        WMLBrowser.setVar("vVerCapPrinter", linha);

        linha = justificaStrings("FECHA: " + WMLBrowser.getVar("vDateTrx"), "HORA: " + WMLBrowser.getVar("vTimeTrx"), false);
        WMLBrowser.setVar("vFechaHoraPrinter", linha);

       
        // Unlike vFechaHoraPrinter, this variant uses a fixed two-space gap instead of justifying
        // to 42 columns.
        linha = "FECHA: " + WMLBrowser.getVar("vDateTrx") + "  " + "HORA: " + WMLBrowser.getVar("vTimeTrx");
        WMLBrowser.setVar("vFechaHoraPrinterCliente", linha);

        // Codes 01, 02 and 03 map to acquirer names, and any other non-empty code stores an empty
        // vLinhaAdq. An empty code leaves the variable unwritten.
        if (WMLBrowser.getVar("vCodAdq").compareTo("") != 0){
            if(WMLBrowser.getVar("vCodAdq").compareTo("01") == 0){
                vLinhaAdq = "VISA";
            } else if (WMLBrowser.getVar("vCodAdq").compareTo("02") == 0){
                vLinhaAdq = "AMERICAN EXPRESS";
            } else if (WMLBrowser.getVar("vCodAdq").compareTo("03") == 0){
                vLinhaAdq = "JCB";        
            }
            WMLBrowser.setVar("vLinhaAdq",vLinhaAdq);                    
        }

        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] setPrintCommon r62s05=[" + WMLBrowser.getVar("r62s05") + "]");
        if(WMLBrowser.getVar("r62s05").compareTo("") != 0 && WMLBrowser.getVar("r62s05").compareTo("000000000000000") != 0){
            linha = "ID: ";
            linha += WMLBrowser.getVar("r62s05");
            WMLBrowser.setVar("vLinhaID",linha);
        }

        String sCardName;
        // vLinhaTrack1_1 ends up empty whichever way the test below goes; the branch only logs the
        // incoming vCardName.
        WMLBrowser.setVar("vLinhaTrack1_1","");
        if( WMLBrowser.getVar("vCardType").compareTo("K") != 0 && WMLBrowser.getVar("WAIsImpTrack1").compareTo("1")  == 0){
            sCardName = WMLBrowser.getVar("vCardName");
	    Console.printLn("vCardName input = " + sCardName);
	    // the card holder name is always cleared
	    sCardName = "";
            WMLBrowser.setVar("vLinhaTrack1_1", sCardName);
        }
        // Builds the masked card number. Transaction type 6 uses 12 asterisks, a QR sale (vStQr
        // set) uses 6, and anything else uses vPANSz minus 10. Example: vPANSz 16 gives 6
        // asterisks plus the last four digits, and the prefix below adds six more asterisks, or
        // vBin, so with a six-character vBin the line is 16 characters long.
        if(WMLBrowser.getVar("vTipoTrx").compareTo("6") == 0 ) {
            linha = com.renmevik.wmlsjava.String.padRight("*", "*", 12);
        } else if(WMLBrowser.getVar("vStQr").compareTo("") != 0) {
            linha = "******";
        } else {
                int iPad = Lang.parseInt(WMLBrowser.getVar("vPANSz")) - 10;
            linha = com.renmevik.wmlsjava.String.padRight("*", "*", iPad);
        }
        linha += WMLBrowser.getVar("vCard4Digits");
        if(WMLBrowser.getVar("EXTRESPONSE").compareTo("")!=0)
	     linha = WMLBrowser.getVar("vBin")+linha;
	  else 
	     linha = "******" +linha;
	     
	  // Card type K on transaction type 6 gets a trailing " T".
	  if(WMLBrowser.getVar("vCardType").compareTo("K") == 0 && WMLBrowser.getVar("vTipoTrx").compareTo("2") != 0 &&
			WMLBrowser.getVar("vTipoTrx").compareTo("6") == 0) 
            linha += " T";
        WMLBrowser.setVar("vLinhaTrack1_2", linha);


        // Amounts arrive as digit strings; formatImporte strips the leading zeros before the text
        // is parsed as a number and formatted as currency.
        double vValue = com.renmevik.wmlsjava.Float.toFloat(formatImporte(WMLBrowser.getVar("vAmount")));
        String vImporte = com.renmevik.wmlsjava.String.formatCurrency(com.renmevik.wmlsjava.String.toString(vValue), false);
        String vAmountCash = com.renmevik.wmlsjava.String.formatCurrency(com.renmevik.wmlsjava.String.toString(com.renmevik.wmlsjava.Float.toFloat(formatImporte(WMLBrowser.getVar("vAmountCash")))), false);


        // From here on vValue holds the cash-back amount, not the sale amount; the tip total below
        // adds it to vAmount and vTipAmount.
        vValue = com.renmevik.wmlsjava.Float.toFloat(formatImporte(WMLBrowser.getVar("vAmountCash")));
        String vImportePrinter;
        // With cash back, three 21-column lines for sale, cash and total are built for
        // double-width printing, and vValueRefundTotal is sale plus cash. Without cash back there
        // is one line: the currency symbol followed by the amount with one leading space, e.g. "$
        // 10.00".
        if (vValue > 0.0)
        {
            WMLBrowser.setVar("vValueRefundTotal", com.renmevik.wmlsjava.String.toString(vValue + com.renmevik.wmlsjava.Float.toFloat(formatImporte(WMLBrowser.getVar("vAmount")))));
            vImporteTotal = com.renmevik.wmlsjava.String.formatCurrency(com.renmevik.wmlsjava.String.toString(vValue + com.renmevik.wmlsjava.Float.toFloat(formatImporte(WMLBrowser.getVar("vAmount")))), false);
            vImportePrinter = justificaStrings("IMP  " + com.renmevik.wmlsjava.String.trim(WMLBrowser.getVar("vCurrencySimbol")), com.renmevik.wmlsjava.String.trim(vImporte), true);
            vImporteCash = justificaStrings("RET  " + com.renmevik.wmlsjava.String.trim(WMLBrowser.getVar("vCurrencySimbol")), com.renmevik.wmlsjava.String.trim(vAmountCash), true);
            vImporteTot = justificaStrings("TOT  " + com.renmevik.wmlsjava.String.trim(WMLBrowser.getVar("vCurrencySimbol")), com.renmevik.wmlsjava.String.trim(vImporteTotal), true);
        } else
        {
            vImportePrinter = WMLBrowser.getVar("vCurrencySimbol") + com.renmevik.wmlsjava.String.padLeft(vImporte, " ", com.renmevik.wmlsjava.String.length(vImporte) + 1);
            WMLBrowser.setVar("vValueRefundTotal", com.renmevik.wmlsjava.String.toString(com.renmevik.wmlsjava.Float.toFloat(formatImporte(WMLBrowser.getVar("vAmount")))));
        }
        // When a tip is flagged and positive, the single amount line is rebuilt as cash plus sale
        // plus tip with two decimals, replacing what the cash branch chose. Example: sale 20.00,
        // tip 3.00 and no cash give 23.00.
        if (WMLBrowser.getVar("vTip").compareTo("1") == 0 && com.renmevik.wmlsjava.Float.toFloat(WMLBrowser.getVar("vTipAmount")) > 0.0)
        {
            vImportePrinter = WMLBrowser.getVar("vCurrencySimbol") + " " + com.renmevik.wmlsjava.String.formatCurrency(com.renmevik.wmlsjava.String.format("%.2f", (vValue + com.renmevik.wmlsjava.Float.toFloat(formatImporte(WMLBrowser.getVar("vAmount"))) + com.renmevik.wmlsjava.Float.toFloat(formatImporte(WMLBrowser.getVar("vTipAmount")))) ), false);
            WMLBrowser.setVar("vValueRefundTotal", com.renmevik.wmlsjava.String.toString(com.renmevik.wmlsjava.String.toString(vValue + com.renmevik.wmlsjava.Float.toFloat(formatImporte(WMLBrowser.getVar("vAmount"))) + com.renmevik.wmlsjava.Float.toFloat(formatImporte(WMLBrowser.getVar("vTipAmount"))) )));
        }
        // Transaction type 2 rebuilds the amount once more from sale, tip and cash, adding only
        // the parts that are non-empty, and sets both vImporte and vImportePrinter. Because it
        // comes last, it overrides the two branches above.
        if (WMLBrowser.getVar("vTipoTrx").compareTo("2") == 0)
        {
            double resp = com.renmevik.wmlsjava.Float.toFloat(formatImporte(WMLBrowser.getVar("vAmount")));
            if (WMLBrowser.getVar("vTipAmount").compareTo("") != 0)
            {
                resp += com.renmevik.wmlsjava.Float.toFloat(formatImporte(WMLBrowser.getVar("vTipAmount")));
            }
            if (WMLBrowser.getVar("vAmountCash").compareTo("") != 0)
            {
                resp += com.renmevik.wmlsjava.Float.toFloat(formatImporte(WMLBrowser.getVar("vAmountCash")));
            }
            vImporte = com.renmevik.wmlsjava.String.formatCurrency(com.renmevik.wmlsjava.String.format("%.2f", resp), false);
            vImportePrinter = WMLBrowser.getVar("vCurrencySimbol") + com.renmevik.wmlsjava.String.padLeft(vImporte, " ", com.renmevik.wmlsjava.String.length(vImporte) + 1);
        }
        WMLBrowser.setVar("vImporte", vImporte);
        WMLBrowser.setVar("vImportePrinter", vImportePrinter);
        // vImporteCash, vImporteTot and vImporteTotal are written only in the cash-back case and
        // are not touched here otherwise.
        if (vImporteCash.compareTo("") != 0)
            WMLBrowser.setVar("vImporteCash", vImporteCash);

        if (vImporteTot.compareTo("") != 0)
        {
            WMLBrowser.setVar("vImporteTot", vImporteTot);
            WMLBrowser.setVar("vImporteTotal", vImporteTotal);
        }


        // A signature block is prepared only for card operation C without online PIN (vCPIN not 1)
        // and not paid by wallet. On Android the underscore line has no label, because the label
        // is kept apart in vLinhaPreFirma and printed before signature capture. On other devices
        // the label starts the line. Either way the line is padded with underscores to WPRNC
        // characters and followed by a DOC: line.
        if (WMLBrowser.getVar("vCardOperation").compareTo("C") == 0){
            if (WMLBrowser.getVar("vCPIN").compareTo("1") != 0 && WMLBrowser.getVar("isWallet").compareTo("1") != 0) { 
                String linhaFirma = "\nFIRMA:";
                WMLBrowser.setVar("vLinhaPreFirma",linhaFirma);
                    linhaFirma = com.renmevik.wmlsjava.String.padRight(WMLBrowser.getVar("ISANDROID").compareTo("1") == 0 ? "" : linhaFirma, "_", Lang.parseInt(WMLBrowser.getVar("WPRNC")));
                linhaFirma = linhaFirma + "\nDOC:\n";
                WMLBrowser.setVar("vLinhaFirma",linhaFirma);
            }
        }
        String linha4;
        // vFlujoDCC 3 marks the currency conversion flow. preAddress prints these two lines only
        // when both are set and vHasPgRap is not 1.
        if (WMLBrowser.getVar("vFlujoDCC").compareTo("3") == 0) {
           linha4="CONVERSION DINAMICA DE DIVISAS OFRECIDA";
            WMLBrowser.setVar("vLinhaDCC1",linha4);
            linha4="POR: "+WMLBrowser.getVar("WANmComercio");
            WMLBrowser.setVar("vLinhaDCC2",linha4);
        }

        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] " + "antes=[da secao de trailer]");
 		// Chooses the long trailer text. With vHasPgRap 1 and no cash amount, a non-QR capture
 		// with WAPgRapSinPIN 1 gets the centered two-line message, a QR capture gets the QR text
 		// and anything else the PIN text. Every variant ends with the return-policy sentence.
 		if(WMLBrowser.getVar("vHasPgRap").compareTo("1") == 0 && WMLBrowser.getVar("vAmountCash").compareTo("") == 0)
        {
            if(WMLBrowser.getVar("vHasPgRap").compareTo("1") == 0 && WMLBrowser.getVar("WAPgRapSinPIN").compareTo("1") == 0 && WMLBrowser.getVar("vModoCapt").compareTo("QR") != 0)
            {
 				linha4 = formatCenter("PAGA RAPIDO CON ACMEPAY", false) + "\n";
 				linha4 += formatCenter("NO REQUIERE PIN NI FIRMA.", false) + "\n";
            }
            else if (WMLBrowser.getVar("vModoCapt").compareTo("QR") == 0)
 			{
 				linha4 = "TRANSACCION REALIZADA CON QR DE ACMEPAY\n";
 			}			
 			else
            {
 				linha4 = "CON EL USO DE MI CLAVE SECRETA\n";
 				linha4 += "AUTORIZO ESTA TRANSACCION.\n";
            }
 			linha4 += "POLITICAS DE DEVOLUCION SEGUN COMERCIO.";
 		}
 		else {
 		 Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>>Pin Online:=[" + WMLBrowser.getVar("vCPIN") + "]");
            // Otherwise the ACEPTO PAGAR text applies to a non-QR capture when the card is type K,
            // or type C without online PIN, or type M with operation C. It also applies whenever
            // f3 is 190000, whatever the capture mode. A QR capture that matches none of these
            // gets the QR text, and the rest get the PIN text.
            if ((WMLBrowser.getVar("vModoCapt").compareTo("QR") != 0 && (WMLBrowser.getVar("vCardType").compareTo("K") == 0 
 	            || (WMLBrowser.getVar("vCardType").compareTo("C") == 0 && WMLBrowser.getVar("vCPIN").compareTo("1") != 0) 
 	            || (WMLBrowser.getVar("vCardType").compareTo("M") == 0 && WMLBrowser.getVar("vCardOperation").compareTo("C") == 0)))
 	            || WMLBrowser.getVar("f3").compareTo("190000") == 0)
 			{
 				linha4 = "ACEPTO PAGAR AL EMISOR DE LA TARJETA\n";
 			linha4 += "EL IMPORTE ANOTADO EN ESTE TITULO.\n";
            }
 			else		
            if (WMLBrowser.getVar("vModoCapt").compareTo("QR") == 0)
 			{
 				linha4 = "TRANSACCION REALIZADA CON QR DE ACMEPAY\n";
 			}			
			else
			{
	            linha4 = "CON EL USO DE MI CLAVE SECRETA\n";
	        	linha4 += "AUTORIZO ESTA TRANSACCION.\n";
    	    }
 	    	linha4 += "POLITICAS DE DEVOLUCION SEGUN COMERCIO.";
 		}	

        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] " + "depois da secaoo de trailer=[" + linha4 + "]");
 		WMLBrowser.setVar("vLinhaMsgTrailer",linha4);
 		// The short trailer is always the centered return-policy sentence, whatever the branch
 		// above chose. printBodyCl prints it, and preAddress prints it when vVia2 is not 1.
 		linha4 = "POLITICAS DE DEVOLUCION SEGUN COMERCIO.";
 		WMLBrowser.setVar("vLinhaMsgTrailerCurta", formatCenter(linha4, false));
        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] " + "depois da secao de trailer curta=[" + linha4 + "]");
        // Chip cards (vCardType C) get a three-line block with the application label, AID and
        // vARQC in vLinhaChip. They also get separate AID and label lines, which address and
        // printBodyCl print.
        if (WMLBrowser.getVar("vCardType").compareTo("C")== 0){
       
            linha4 = "\n" + WMLBrowser.getVar("vAppLabel");
            linha4 += "\nAID: " + WMLBrowser.getVar("vAID");
            linha4 += "\nCT : " + WMLBrowser.getVar("vARQC") + "\n";
            WMLBrowser.setVar("vLinhaChip",linha4);
        }

        if (WMLBrowser.getVar("vCardType").compareTo("C") == 0){

            linha4 = "AID: " + WMLBrowser.getVar("vAID");
            WMLBrowser.setVar("vLinhaAID",linha4);

            linha4 = "LABEL: " + com.renmevik.wmlsjava.String.trim(WMLBrowser.getVar("vAppLabel"));
            WMLBrowser.setVar("vLinhaAppLabel",linha4);
        }
        // vAproxCuotas is cleared first, so it stays empty unless r48 carries a non-zero
        // installment amount.
        WMLBrowser.setVar("vAproxCuotas","");
        String sOpcionDiff;
        String sImporteCuotas;
        // r48 holds the installment amount as eight digits at offsets 3 to 10 and an option
        // character at offset 11; the option is only logged. An amount of eight zeros clears both
        // installment lines. Otherwise the amount is formatted, padded right to 9 characters and
        // shown with vNumCuotas in one justified line.
        if (WMLBrowser.getVar("vShare").compareTo("1") == 0 ){
                String sR48 = WMLBrowser.getVar("r48");
                    sImporteCuotas = com.renmevik.wmlsjava.String.subString(sR48, 3, 8);
                    sOpcionDiff = com.renmevik.wmlsjava.String.subString(sR48, 11, 1);

                Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] " + "sImporteCuotas=[" + sImporteCuotas + "]");
                Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] " + "sOpcionDiff=[" + sOpcionDiff + "]");

                  // With vShare 1 but an empty r48, no installment variable other than the cleared
                  // vAproxCuotas is written here.
                  if (WMLBrowser.getVar("r48").compareTo("") != 0 ){
                    if (sImporteCuotas.compareTo("00000000") != 0)
                    {
                        WMLBrowser.setVar("vAproxCuotas",com.renmevik.wmlsjava.String.padRight(com.renmevik.wmlsjava.String.formatCurrency(formatImporte(sImporteCuotas), false), " ", 9));
                        linha4 = "CUOTAS:" + WMLBrowser.getVar("vNumCuotas");
                        String linha11;
                        // In the conversion flow the approximate installment is shown without the
                        // local currency symbol.
                        if(WMLBrowser.getVar("vFlujoDCC").compareTo("3") == 0){
                             linha11 = "CUOTA APROXIMADA:" + com.renmevik.wmlsjava.String.trim(WMLBrowser.getVar("vAproxCuotas"));                     
                        }else{
                         linha11 = "CUOTA APROXIMADA:" + com.renmevik.wmlsjava.String.trim(WMLBrowser.getVar("vCurrencySimbol") + WMLBrowser.getVar("vAproxCuotas"));
                        }
                        linha4 = justificaStrings(linha4, linha11, false);
                        WMLBrowser.setVar("vCuotasPrinter", linha4);
                        if (WMLBrowser.getVar("daysDiffShare").compareTo("") != 0)
                        {
                            linha4 = "DIFERIDO " +  WMLBrowser.getVar("daysDiffShare") + " DIAS";
                            WMLBrowser.setVar("vDiferidoPrinter", linha4);
                        }
                    } else
                    {
                        WMLBrowser.setVar("vCuotasPrinter", "");
                        WMLBrowser.setVar("vDiferidoPrinter", "");
                    }

                }
        }
    }

    /**
     * Unpacks r63 into bank and prize variables. A QR capture sets vStQr to 4 and stores the whole
     * hex-decoded r63 as vNomBanco. Otherwise fields are read one after another with fmatItem from
     * a cursor reset to 0: four fixed fields of 2, 4, 20 and 2 bytes (56 hex digits) give acquirer
     * code, short bank text, bank name and prize code. A prize code other than 00 adds a 1-byte
     * type, a 9-byte amount and all bytes left after hex offset 76.
     */
    static void parseField63Aprob() {
        String r63 = WMLBrowser.getVar("r63");
        if (WMLBrowser.getVar("vModoCapt").compareTo("QR") == 0) {
            WMLBrowser.setVar("vStQr", "4");
        } else WMLBrowser.setVar("vStQr","");
        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] vStQr=["+ WMLBrowser.getVar("vStQr")+"]");
        // vStQr is set before this check, so a non-QR call with an empty r63 still clears it.
        if (com.renmevik.wmlsjava.String.isEmpty(r63)) return;
        if (WMLBrowser.getVar("vStQr").compareTo("") != 0) {
            Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>>vNomBanco=[" + WMLBrowser.getVar("vNomBanco") + "]");
            WMLBrowser.setVar("vNomBanco", ISO.hexToChar(r63));
            return;
        }
        // Resets the fmatItem cursor and size limit; vTamOc 0 turns off fmatItem's overall-length
        // check.
        WMLBrowser.setVar("vP", 0);
        WMLBrowser.setVar("vPTab", 0);
        WMLBrowser.setVar("vTamOc", 0);
        // Type 3 reads a fixed number of bytes and hex-decodes them, so each field below arrives
        // as text.
        int tDE = 3;
        String codAdq;
        String descCortaBanco;
        String nomBanco;
        String codPremio;
            // The order matters: each fmatItem call starts where the previous one stopped, through
            // vP.
            codAdq = fmatItem(r63,2,tDE);
            descCortaBanco = fmatItem(r63,4,tDE);
            nomBanco = fmatItem(r63,20,tDE);
            codPremio = fmatItem(r63,2,tDE);
        
        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>>r63=[" + r63 + "]");
        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>>codAdq=[" + codAdq + "]");
        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>>descCortaBanco=[" + descCortaBanco + "]");
        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>>nomBanco=[" + nomBanco + "]");
        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>>codPremio=[" + codPremio + "]");
        String tipoPremio;
        String impDesc;
        String descPremio;
        if(codPremio.compareTo("00") != 0){
            tipoPremio = fmatItem(r63,1,tDE);
            impDesc = fmatItem(r63,9,tDE);
            // restF is the number of bytes left after the 76 hex digits read so far (56 plus 2
            // plus 18). Example: an r63 of 100 hex digits gives (100 - 76) / 2 = 12 bytes. Type 8
            // matches no decoding branch in fmatItem, so vMsgPremio keeps raw hex, which
            // printPremio walks pair by pair.
            int restF = (com.renmevik.wmlsjava.String.length(r63)-76)/2;
            descPremio =  fmatItem(r63,restF,8);
        }else{
           tipoPremio = "";
           impDesc = "";
           descPremio = "";
        }
        WMLBrowser.setVar("vCodAdq",codAdq);
        WMLBrowser.setVar("vDescCortaBanco",com.renmevik.wmlsjava.String.trim(descCortaBanco));
        WMLBrowser.setVar("vNomBanco",com.renmevik.wmlsjava.String.trim(nomBanco));
        WMLBrowser.setVar("vCodPremio",codPremio);
        WMLBrowser.setVar("vTipoPremio",tipoPremio);
        WMLBrowser.setVar("vImpDesc",impDesc);
        WMLBrowser.setVar("vMsgPremio",descPremio);
    }


    /**
     * Drops leading '0' characters and keeps the rest: 000123 becomes 123, 0012.50 becomes 12.50
     * and 0.75 becomes .75, while an all-zero or empty string becomes empty. The bound on index
     * stops the scan at the end of an all-zero input.
     */
    static String formatImporte(String pValue)
    {
        int iTam = com.renmevik.wmlsjava.String.length(pValue);
        int iPos = 0;
        int index = 0;
        while (index < iTam && com.renmevik.wmlsjava.String.charAt(pValue, index).compareTo("0") == 0) {
            index++;
            iPos++;
        }

        return com.renmevik.wmlsjava.String.subString(pValue, iPos, iTam);

    }
    // True when getSubString cut the line at the printer width and appended its own "0A".
    private static boolean isLinhaCortada(String sDados)
    {
        return com.renmevik.wmlsjava.String.length(sDados) == Lang.parseInt(WMLBrowser.getVar("WPRNC")) * 2 + 2;
    }

    /**
     * Prints the prize message kept as hex in vMsgPremio. The value 21 returns at once and prints
     * nothing, not even the copy label; an empty value skips the message but still prints the
     * label. Otherwise each 0F450E is replaced with the hex of two centered lines (merchant name
     * and code, then city and country) wrapped in 0A pairs. The text is then consumed from the
     * front: a 1E pair starts a line in height mode 1 and width mode 2, 0C pairs are dropped, and
     * other runs print as normal lines up to a 0A.
     */
    public static void printPremio()
    {
        String vDadosImpre = WMLBrowser.getVar("vMsgPremio");
        if (vDadosImpre.compareTo("21") == 0)
            return;
        if (!com.renmevik.wmlsjava.String.isEmpty(vDadosImpre))
        {
            String sDadosComercio = formatCenter(WMLBrowser.getVar("WANmComercio") + " - " + WMLBrowser.getVar("WAComercio"), false);
            String hDadosComercio = "0A" + ISO.charToHex(sDadosComercio) + "0A";
            sDadosComercio = formatCenter(WMLBrowser.getVar("WACidComercio") + " - " + WMLBrowser.getVar("WAPais"), false);
            hDadosComercio += ISO.charToHex(sDadosComercio) + "0A0A";

            String sDadosImpre = vDadosImpre;
            sDadosImpre = com.renmevik.wmlsjava.String.replace(sDadosImpre, "0F450E", hDadosComercio);

            String sDados = "";
            String sChar;
            while (com.renmevik.wmlsjava.String.length(sDadosImpre) > 0)
            {
                sChar = com.renmevik.wmlsjava.String.subString(sDadosImpre, 0, 2);
                Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] " + "sDadosImpre==[" + sDadosImpre + "]");
                if (sChar.compareTo("1E") == 0)
                {
                    // Trace: 1E 11 22 0A gives sDados 1122, since the 1E is skipped. Removing its
                    // length plus 2 takes off exactly 1E1122 and leaves the 0A for the next pass.
                    // When the line was cut, the 0A appended by getSubString already makes up for
                    // the skipped 1E, so nothing is added.
                    sDados     = getSubString(sDadosImpre, "0A");
                    sDadosImpre = com.renmevik.wmlsjava.String.subString(sDadosImpre, com.renmevik.wmlsjava.String.length(sDados) + (isLinhaCortada(sDados) ? 0 : 2), com.renmevik.wmlsjava.String.length(sDadosImpre));
                    sDados     = ISO.hexToChar(sDados);
                    Printer.setHeightMode(1);
                    Printer.setWidthMode(2);
                    Printer.printLn(sDados);
                    Printer.setHeightMode(0);
                    Printer.setWidthMode(0);
                } else if (sChar.compareTo("0C") != 0)
                {
                    // Trace: 11 22 0A returns 1122, and six characters go, content and delimiter.
                    // A run ending in 0C, such as 11 22 0C, also returns 1122, and the same six
                    // characters, 0C included, are removed.
                    sDados     = getSubString(sDadosImpre, "0A");
                    // A bare delimiter comes back as "0A" and only those two characters are
                    // dropped. Otherwise the content and its trailing delimiter are dropped
                    // together, or only the content when the line was cut at the printer width.
                    if(sDados.compareTo("0A") == 0)
                        sDadosImpre = com.renmevik.wmlsjava.String.subString(sDadosImpre, 2, com.renmevik.wmlsjava.String.length(sDadosImpre));
                    else 
                        sDadosImpre = com.renmevik.wmlsjava.String.subString(sDadosImpre, com.renmevik.wmlsjava.String.length(sDados) + (isLinhaCortada(sDados) ? -2 : 2), com.renmevik.wmlsjava.String.length(sDadosImpre));
                    sDados     = ISO.hexToChar(sDados);
                    // A pass that started on a 0A pair prints nothing, so a delimiter on its own
                    // never reaches the printer.
                    if(sChar.compareTo("0A") != 0)
                    {
                        Printer.setHeightMode(0);
                        Printer.setWidthMode(0);
                        Printer.printLn(sDados);
			        }
                } else
                {
                    sDadosImpre = com.renmevik.wmlsjava.String.subString(sDadosImpre, 2, com.renmevik.wmlsjava.String.length(sDadosImpre));
                }
            }
        }
        // Both modes go back to 0 before the copy label, whichever branch ran last.
        Printer.setHeightMode(0);
        Printer.setWidthMode(0);
        if (WMLBrowser.getVar("vLabelCopiaCliente").compareTo("") != 0)
            Printer.printLn(formatCenter(WMLBrowser.getVar("vLabelCopiaCliente"), false));
    }

    /**
     * Expects YYYYMMDDhhmmss and returns the month abbreviation, day, year, a dash and hh:mm:ss.
     * The month digits pick entry month - 1 of the semicolon list, so 01 gives ENE, 05 gives MAYO
     * and 12 gives DIC; a month outside 01 to 12 points outside the list.
     */
    static String formatDateToPrint(String data)
    {
        String ano = com.renmevik.wmlsjava.String.subString(data, 0, 4);
        String dia = com.renmevik.wmlsjava.String.subString(data, 6, 2);
        String mes = com.renmevik.wmlsjava.String.subString(data, 4, 2);
        String meses = "ENE;FEB;MAR;ABR;MAYO;JUN;JUL;AGO;SEPT;OCT;NOV;DIC";

        mes = com.renmevik.wmlsjava.String.elementAt(meses, Lang.parseInt(mes) - 1, ";");
        dia = mes + " " + dia + " " + ano + "-";

        dia += com.renmevik.wmlsjava.String.subString(data, 8, 2) + ":";
        dia += com.renmevik.wmlsjava.String.subString(data, 10, 2) + ":";
        dia += com.renmevik.wmlsjava.String.subString(data, 12, 2);
        return dia;
    }

    /**
     * Uses the same input layout as formatDateToPrint and returns DD/MON/YYYY, e.g. month 09 puts
     * SEPT in the middle. The time part is ignored.
     */
    static String formatDateSimple(String data)
    {
        String ano = com.renmevik.wmlsjava.String.subString(data, 0, 4);
        String dia = com.renmevik.wmlsjava.String.subString(data, 6, 2);
        String mes = com.renmevik.wmlsjava.String.subString(data, 4, 2);
        String meses = "ENE;FEB;MAR;ABR;MAYO;JUN;JUL;AGO;SEPT;OCT;NOV;DIC";

        mes = com.renmevik.wmlsjava.String.elementAt(meses, Lang.parseInt(mes) - 1, ";");
        dia = dia + "/" + mes + "/" + ano;
        return dia;
    }


    /**
     * Picks parts of data at fixed offsets for each supported pattern and returns an empty string
     * for any other pattern. DD/MM/YY reads offsets 4, 2 and 0, so its input is laid out as
     * YYMMDD. The other patterns read a YYYYMMDDhhmmss layout: HH:MM and HHMM both give hh:mm with
     * a colon, DDMM and MMDD swap offsets 6 and 4, and the rest take the matching slices.
     */
    static String formatDate(String data, String formato)
    {
        String dtFormated = "";
        if (formato.compareTo("DD/MM/YY") == 0)
        {
            dtFormated = com.renmevik.wmlsjava.String.subString(data, 4, 2) + "/";
            dtFormated = dtFormated + com.renmevik.wmlsjava.String.subString(data, 2, 2) + "/";
            dtFormated = dtFormated + com.renmevik.wmlsjava.String.subString(data, 0, 2);
        }
        if (formato.compareTo("HH:MM") == 0)
        {
            dtFormated = com.renmevik.wmlsjava.String.subString(data, 8, 2) + ":";
            dtFormated = dtFormated + com.renmevik.wmlsjava.String.subString(data, 10, 2);
        }
        if (formato.compareTo("HHMM") == 0)
        {
            dtFormated = com.renmevik.wmlsjava.String.subString(data, 8, 2) + ":";
            dtFormated = dtFormated + com.renmevik.wmlsjava.String.subString(data, 10, 2);
        }
        if (formato.compareTo("DDMM") == 0)
        {
            dtFormated = com.renmevik.wmlsjava.String.subString(data, 6, 2);
            dtFormated = dtFormated + com.renmevik.wmlsjava.String.subString(data, 4, 2);
        }
        if (formato.compareTo("MMDD") == 0)
        {
            dtFormated = com.renmevik.wmlsjava.String.subString(data, 4, 2);
            dtFormated = dtFormated + com.renmevik.wmlsjava.String.subString(data, 6, 2);
        }
        // The first five patterns are separate ifs and these form an else-if chain. Each pattern
        // string can match only one test, so the result is the same either way.
        if (formato.compareTo("DD/MM/YYYY") == 0)
        {
            dtFormated = com.renmevik.wmlsjava.String.subString(data, 6, 2) + "/";
            dtFormated = dtFormated + com.renmevik.wmlsjava.String.subString(data, 4, 2) + "/";
            dtFormated = dtFormated + com.renmevik.wmlsjava.String.subString(data, 0, 4);
        } else if (formato.compareTo("HH:MM:SS") == 0)
        {
            dtFormated = com.renmevik.wmlsjava.String.subString(data, 8, 2) + ":";
            dtFormated = dtFormated + com.renmevik.wmlsjava.String.subString(data, 10, 2) + ":";
            dtFormated = dtFormated + com.renmevik.wmlsjava.String.subString(data, 12, 2);
        } else if (formato.compareTo("YYMMDD") == 0)
        {
            dtFormated = com.renmevik.wmlsjava.String.subString(data, 2, 2);
            dtFormated = dtFormated + com.renmevik.wmlsjava.String.subString(data, 4, 2);
            dtFormated = dtFormated + com.renmevik.wmlsjava.String.subString(data, 6, 2);
        } else if (formato.compareTo("DDMMMYY") == 0)
        {
            String meses = "ENE;FEB;MAR;ABR;MAYO;JUN;JUL;AGO;SEPT;OCT;NOV;DIC";
            // The month name sits between the two-digit day and the two-digit year, so the result
            // is seven or eight characters long, since MAYO and SEPT have four letters.
            String mes = com.renmevik.wmlsjava.String.elementAt(meses, Lang.parseInt(com.renmevik.wmlsjava.String.subString(data, 4, 2)) - 1, ";");
            dtFormated = com.renmevik.wmlsjava.String.subString(data, 6, 2);
            dtFormated = dtFormated + mes;
            dtFormated = dtFormated + com.renmevik.wmlsjava.String.subString(data, 2, 2);
        }
        return dtFormated;
    }

	/**
	 * True only when every bit of the mask piBit is set in piValor, e.g. bit(16, 18) is true and
	 * bit(3, 2) is false.
	 */
	static boolean bit(int piBit, int piValor)
	{
		return (piValor & piBit) == piBit;
	}
	
	/**
	 * Renders the same test as the text "1" or "0".
	 */
	static String getBit(int piBit, int piValor)
	{
		return bit(piBit, piValor) ? "1" : "0";
	}


        /**
         * piStatus is a set of flags: 16 aligns left instead of centered, 1 saves the text in
         * vLastMsg, 2 beeps once, 8 waits PTMR * 50 ticks, and 4 goes to $(PUIDLE) and aborts.
         * Example: 14 beeps, waits, then goes idle. On Android with vError 1, the text goes to
         * vMensajeError, vError is reset and the script aborts toward the reprobada card before
         * flags 2, 8 or 4 are checked. Elsewhere the dialog is shown only while vCierreObserver
         * parses below 1.
         */
        static void showMsg(String psMsg, int piStatus)
        {
            Dialogs.setAlignment("center");
            // Alignment is set back to center on every call before flag 16 is checked.
            if (bit(16, piStatus)) Dialogs.setAlignment("left");
            if (bit(1, piStatus)) WMLBrowser.setVar("vLastMsg", psMsg);
            Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] SHOW MSG=[" + psMsg + "]");
            if(WMLBrowser.getVar("ISANDROID").compareTo("1") == 0 && WMLBrowser.getVar("vError").compareTo("1") == 0){
                    WMLBrowser.setVar("vMensajeError", psMsg);
                    WMLBrowser.setVar("vError","0");
                    WMLBrowser.go("$(P)Tx.wml#reprobada");
                    Lang.abort("");
            }else if(Lang.parseInt(WMLBrowser.getVar("vCierreObserver"))<1){
                    Dialogs.show("\n" + psMsg);
            }
            if (bit(2, piStatus)) WMLBrowser.beep("long",1);

            if (bit(8, piStatus)) wait(0, 0);
            if (bit(4, piStatus))
            {
                WMLBrowser.go("$(PUIDLE)");
                Lang.abort("");
            }
        }


        /**
         * Looks up message piMsgId through getMsg and shows it with the flags of showMsg.
         */
        static void showMsgDb(int piMsgId, String psReplace, int piStatus) {
            showMsg(getMsg(piMsgId, psReplace), piStatus);
	}
	
        /**
         * Splits the id into a view and a key: the hundreds become the view name and the last two
         * digits the key, so 1234 reads view 12, key 34, and 2 reads view 0, key 02. The message
         * is field 2 of the ';'-separated record. XX is replaced by psReplace when one is given,
         * an empty result becomes PROCESANDO.., and each literal backslash-n becomes a line break.
         * A negative id returns psReplace unchanged.
         */
        static String getMsg(int piMsgId, String psReplace)
        {
            if (piMsgId < 0) return psReplace;
            String sView = com.renmevik.wmlsjava.String.toString(piMsgId / 100);
            String sMsg = com.renmevik.wmlsjava.String.elementAt(findFuncRecord(sView, "", piMsgId % 100, 2), 2, ";");
            if (psReplace.compareTo("") != 0) sMsg = com.renmevik.wmlsjava.String.replace(sMsg, "XX", psReplace);
            if (sMsg.compareTo("") == 0) sMsg = "PROCESANDO..";
            return com.renmevik.wmlsjava.String.replace(sMsg, "\\n", "\n");
        }
	

        /**
         * Returns the record whose field piKeyPos equals psKey in view psView of store psDbName.
         * It returns an empty string when the store does not open, when setView returns 0 or less,
         * or when no record matches. Every path that opened the store closes it before returning.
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
                    if (isvalid(iId)) sRec = RecordStore.getRecord(iRs, iId);
                }
                RecordStore.closeStore(iRs);
            }
            return sRec;
        }

        /**
         * The key is psKeyPrefix plus piKey zero-padded to piViewSize digits, e.g. key 5 with size
         * 2 gives 05. The search covers field 1 of the view in store func, with records treated as
         * ordered.
         */
        static String findFuncRecord(String psView, String psKeyPrefix, int piKey, int piViewSize) {
            return findRecord("func", psView, psKeyPrefix + com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(piKey), "0", piViewSize), 1, true);
        }

        public static void showMsgHost(String psErrorCode, int piStatus) {
            showMsg(getHostErrorMsg(psErrorCode), piStatus);
        }

        /**
         * Reads the host message for psErrorCode from view H of store func. The code is parsed to
         * an int and padded to two digits again, so 5 and 05 find the same record, and field 2 of
         * that record is returned.
         */
        public static String getHostErrorMsg(String psErrorCode) {
            return com.renmevik.wmlsjava.String.elementAt(findFuncRecord("H", "", Lang.parseInt(psErrorCode), 2), 2, ";");
        }
   /**
    * Busy-waits until currentTicks reaches the target: the start (piBeginTicks, or now when it is
    * 0 or less) plus the delay times 50, where a delay of 0 or less uses PTMR. Example: wait(0, 2)
    * spins for 100 ticks from now.
    */
   static void wait(int piBeginTicks, int piDelay)
   {
       int lastTimer = (piBeginTicks>0 ? piBeginTicks : com.renmevik.wmlsjava.System.currentTicks()) + (piDelay<=0 ? Lang.parseInt(WMLBrowser.getVar("PTMR")) : piDelay)*50;
       while(lastTimer>com.renmevik.wmlsjava.System.currentTicks());
   }

   /**
    * Reads one field from the hex string psDados at the cursor vP, counted in hex digits, and
    * moves the cursor past it. Types 4, 5 and 7 carry a length prefix: piTam bytes hold the length
    * as decimal digits and that many bytes follow. Type 7 returns prefix plus data, type 4 decodes
    * the data and URL-escapes it, and type 5 returns raw hex. Other types read exactly piTam
    * bytes: 3 decodes them, 1 checks for digits, 6 converts them to a number, and any other
    * returns raw hex. Errors are only logged, and the text is still returned.
    */
   static String fmatItem(String psDados, int piTam, int piTipo)
	{
		String sTexto = "";
		int iTamItem = 0, iPos = Lang.parseInt(WMLBrowser.getVar("vP"));
		int iTamDado = com.renmevik.wmlsjava.String.length(psDados) - iPos;
		boolean bErro;

        if (piTipo == 4 || piTipo == 5 || piTipo == 7)
        {
            // Example, type 4 with piTam 2: a prefix 0003 parses as 3, so iTamItem is (2 + 3) * 2
            // = 10 hex digits, the 4-digit prefix plus 6 digits of data. If even the prefix does
            // not fit, iTamItem stays 0 and the cursor does not move.
            bErro = piTam * 2 > iTamDado;
            if (!bErro)
            {
                String sTamOc = com.renmevik.wmlsjava.String.subString(psDados, iPos, piTam * 2);
                iTamItem = (piTam + Lang.parseInt(sTamOc)) * 2;
                bErro = iTamItem > iTamDado || (Lang.parseInt(sTamOc) > 0 && !isvalid(ISO.hexToChar(com.renmevik.wmlsjava.String.subString(psDados, piTam * 2 + iPos, Lang.parseInt(sTamOc) * 2))));

                if (!bErro && Lang.parseInt(sTamOc) > 0)
                {
                    sTexto = com.renmevik.wmlsjava.String.subString(psDados, piTam * 2 + iPos, Lang.parseInt(sTamOc) * 2);
                	if(piTipo==7){
                		sTexto= sTamOc + sTexto;
                	} else if (piTipo == 4) {
                        // Each $ is doubled before escaping, because $$ is how WML writes a
                        // literal $.
                        sTexto = URL.escapeString(com.renmevik.wmlsjava.String.replace(ISO.hexToChar(sTexto), "$", "$$"));
                    }
                }
            }
        } else
        {
            // For fixed-size fields the slice is taken first and checked against the remaining
            // length afterwards.
            iTamItem = piTam*2;
            sTexto = com.renmevik.wmlsjava.String.subString(psDados, iPos, iTamItem);
            bErro = iTamItem > iTamDado? true:false;
            if(piTipo==3){
                sTexto = ISO.hexToChar(sTexto);
                bErro = bErro||!isvalid(sTexto)? true:false;
            }else if(piTipo==1){
                bErro = bErro||!com.renmevik.wmlsjava.String.isNumeric(sTexto)? true:false;
            }else if(piTipo==6){ 
                sTexto = com.renmevik.wmlsjava.String.toString(ISO.hexToInt(sTexto, true));
                }
		}
		// vTamAtual adds up the hex digits read across calls. When vTamOc is non-zero, going past
		// it is logged like a field error. vP moves by iTamItem even when the field was in error.
		WMLBrowser.setVar("vTamAtual",Lang.parseInt(WMLBrowser.getVar("vTamAtual"))+iTamItem);
		if(bErro||(Lang.parseInt(WMLBrowser.getVar("vTamOc"))!=0&&Lang.parseInt(WMLBrowser.getVar("vTamAtual"))>Lang.parseInt(WMLBrowser.getVar("vTamOc")))){ Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] " + "erro em format subcampo =[true]");}
		WMLBrowser.setVar("vP", com.renmevik.wmlsjava.String.toString(iPos + iTamItem));
        return sTexto;
	}

    /**
     * Prints one line and treats an invalid return value, 4000 or 4001 as a printer failure. The
     * printer and any open vRsTrx store are then closed. On Android the out-of-paper text is
     * stored and the script aborts toward the reprobada card. Elsewhere showMsgDb(2, "", 14) shows
     * message 2, beeps, waits and goes idle.
     */
    public static void printLine(String str) {
			int iRet=Printer.printLn(str);

         if(!isvalid(iRet)||iRet==4000||iRet==4001){
            Printer.close();
            if(Lang.parseInt(WMLBrowser.getVar("vRsTrx"))>0)RecordStore.closeStore(Lang.parseInt(WMLBrowser.getVar("vRsTrx")));
				if(WMLBrowser.getVar("ISANDROID").compareTo("1") == 0) {
				WMLBrowser.setVar("vMensajeError","\u00a1IMPRESORA SIN PAPEL! :(");
				WMLBrowser.go("$(P)Tx.wml#reprobada");
				Lang.abort("");
			}	else 
            showMsgDb(2, "", 14);
         }
    }
    
    /**
     * Opens the printer, sends one newline through printLine so that its failure handling applies,
     * and closes the printer again.
     */
    public static void checkPaper(){

      Printer.open();
      printLine("\n");
      Printer.close();

   }
 

	/**
	 * Builds the two text blocks of the currency conversion receipt. vLinhaImporteDCCPrinter gets
	 * the local total and the converted total. vLinhaDCC gets sale and tip detail, the transaction
	 * currency, the exchange rate and the markup. The converted figures come from vDCCVars through
	 * getBigVar, so loadDCCVars or an earlier setBigVar has to fill it first. The tip setting
	 * comes from WAIsPropinaOn, or from PHABPROPON while WAIsPropinaOn is empty.
	 */
	static void preparaDCC(){
		String vImporte;
		String linha1="";
		String linha2="";
		String vImportePropina;
		String propina;
		String sDCCVars = getBigVar("vDCCVars");
		propina = WMLBrowser.getVar(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAIsPropinaOn")) ? "PHABPROPON" : "WAIsPropinaOn");
        // Type 4 with vTip 1 and tips on shows sale and tip separately and their sum as the total.
        // On Android the total is summed as whole minor units: separators are removed, the numbers
        // added and the point put back two places from the right, e.g. 10.50 and 1.25 give 1050 +
        // 125 = 1175, shown as 11.75.
        if(WMLBrowser.getVar("vTipoTrx").compareTo("4") == 0 && WMLBrowser.getVar("vTip").compareTo("1") == 0 && propina.compareTo("1") == 0) {
            double vValue = com.renmevik.wmlsjava.Float.toFloat(WMLBrowser.getVar("vAmount"));
            double rMonto = vValue;
            double vValueTip = com.renmevik.wmlsjava.Float.toFloat(WMLBrowser.getVar("vTipAmount"));
            vValue = vValue + vValueTip;
			vImporte = com.renmevik.wmlsjava.String.formatCurrency(com.renmevik.wmlsjava.String.toString(vValue),false);
			if(WMLBrowser.getVar("ISANDROID").compareTo("1") ==0) vImporte = mascaraComExpoente(2,com.renmevik.wmlsjava.String.toString(Lang.parseInt(com.renmevik.wmlsjava.String.replace(com.renmevik.wmlsjava.String.replace(WMLBrowser.getVar("vAmount"),".",""),",",""))+Lang.parseInt(com.renmevik.wmlsjava.String.replace(com.renmevik.wmlsjava.String.replace(WMLBrowser.getVar("vTipAmount"),".",""),",",""))));
 			vImportePropina = com.renmevik.wmlsjava.String.formatCurrency(com.renmevik.wmlsjava.String.toString(vValueTip),false);
			String sMonto = com.renmevik.wmlsjava.String.formatCurrency(com.renmevik.wmlsjava.String.toString(rMonto),false);
			String linha21 = "MONTO VENTA: " + WMLBrowser.getVar("vCurrencyCod") + " " + com.renmevik.wmlsjava.String.toString(sMonto);
			linha2 = linha21 + "\nPROPINA: " + WMLBrowser.getVar("vCurrencyCod") + " " + vImportePropina;
			linha1 = "TOTAL(" + WMLBrowser.getVar("vCurrencyCod") + ")\n" + vImporte;
			}else if (WMLBrowser.getVar("vTipoTrx").compareTo("1") == 0 || WMLBrowser.getVar("vTipoTrx").compareTo("15") == 0 || 
			(WMLBrowser.getVar("vTipoTrx").compareTo("4") == 0 && WMLBrowser.getVar("vTip").compareTo("2") == 0 && propina.compareTo("1") == 0) ||
			(WMLBrowser.getVar("vTipoTrx").compareTo("4") == 0 && propina.compareTo("0") == 0)){
			// Types 1 and 15, and type 4 with vTip 2 and tips on or with tips off, show only the
			// sale amount as the total.
			vImporte = com.renmevik.wmlsjava.String.formatCurrency(com.renmevik.wmlsjava.String.toString(WMLBrowser.getVar("vAmount")),false);
			linha1 = "TOTAL(" + WMLBrowser.getVar("vCurrencyCod") + ")\n" + vImporte;	
 			Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] linha1: =[" + linha1 + "]");
			
			}else if (WMLBrowser.getVar("vTipoTrx").compareTo("2") == 0){
			// Type 2 adds a positive tip to the amount. A transaction type that matches none of
			// these branches leaves linha1 empty before the converted total is appended.
			double vValueTip = com.renmevik.wmlsjava.Float.toFloat(WMLBrowser.getVar("vTipAmount"));
				if (vValueTip > 0.0){
					double vValue = com.renmevik.wmlsjava.Float.toFloat(WMLBrowser.getVar("vAmount"));
					vImporte = com.renmevik.wmlsjava.String.formatCurrency(com.renmevik.wmlsjava.String.toString(vValue + vValueTip),false);
				}else {
					vImporte = com.renmevik.wmlsjava.String.formatCurrency(com.renmevik.wmlsjava.String.toString(WMLBrowser.getVar("vAmount")),false);
				}
			linha1 = "TOTAL(" + WMLBrowser.getVar("vCurrencyCod") + ")\n" + vImporte;	
			}

    // Each detail line starts with a newline, which counts toward the 42 columns of
    // justificaStrings. The rate is shown with four decimals and the converted total with
    // vDCCExponent decimals, both grouped by mascaraComExpoente.
    linha2 = linha2+ justificaStrings("\nMONEDA DE TRANSACCION:",WMLBrowser.getVarFromStr(sDCCVars,"vLCurrCodeAlp"),false);
    linha2 = linha2+ justificaStrings("\nTASA DE CAMBIO: 1 "+ WMLBrowser.getVar("vCurrencyCod") + " - "+ WMLBrowser.getVarFromStr(sDCCVars,"vLCurrCodeAlp") ,mascaraComExpoente(4,WMLBrowser.getVarFromStr(sDCCVars,"vExcRatDCC")),false);
    linha2 = linha2+ justificaStrings("\nTASA DE CONVERSION:",WMLBrowser.getVar("WAMARKUP")+"%",false);
    linha1 = linha1+ "\nTOTAL("+ WMLBrowser.getVarFromStr(sDCCVars,"vLCurrCodeAlp")+")\n"+ com.renmevik.wmlsjava.String.trim(mascaraComExpoente(Lang.parseInt(WMLBrowser.getVarFromStr(sDCCVars,"vDCCExponent")),WMLBrowser.getVarFromStr(sDCCVars,"vValDCC")))+"\n";

	WMLBrowser.setVar("vLinhaDCC",linha2);
	WMLBrowser.setVar("vLinhaImporteDCCPrinter",linha1);

	}
	
	/**
	 * Finds this transaction's conversion record in store rsTrxDCC, filtered by WAComercio and
	 * matched on WAReferenciaSend, and copies its vf62s24 field to a browser variable. That field
	 * is then unpacked at fixed offsets into vDCCVars: currency code 2 to 4, alphabetic code 5 to
	 * 7, amount 8 to 19, exponent 20, exchange rate 21 to 32 and wholesale rate 33 to 44. Nothing
	 * is set when the store does not open or no record matches, and the store is closed before
	 * parsing.
	 */
	static void loadDCCVars() {
		int iRs = RecordStore.openStore("rsTrxDCC", false);
		if (!isvalid(iRs)) return;
			RecordStore.setFilterView(iRs, "WAComercio=" + WMLBrowser.getVar("WAComercio"), 0, "&");
			int iRec = RecordStore.findFirstRecord(iRs);
		String sRec = "";
		while (isvalid(iRec)) {
		if (RecordStore.getVarFromRecord(iRs, iRec, "WAReferenciaSend").compareTo(WMLBrowser.getVar("WAReferenciaSend")) == 0) {
				sRec = RecordStore.getVarFromRecord(iRs, iRec, "vf62s24");
				WMLBrowser.setVar("vf62s24", sRec);
				break;
            }
            iRec = RecordStore.getNextRecordId(iRs, iRec);
        }
        RecordStore.closeStore(iRs);
		String sEmpty = "";
		if (sRec.compareTo("") != 0) {
			// The first ten of the exchange rate's twelve digits are read as 6 integer and 4
			// decimal digits, then leading zeros are dropped and a 0 is put back before a bare
			// point. Example: 0000123456 gives 000012.3456 and then 12.3456, while 0000001234
			// gives .1234 and then 0.1234.
			String sExRate = com.renmevik.wmlsjava.String.subString(com.renmevik.wmlsjava.String.subString(sRec, 21, 12), 0, 10);
			sExRate = formatImporte(com.renmevik.wmlsjava.String.subString(sExRate, 0, 6) + "." + com.renmevik.wmlsjava.String.subString(sExRate, 6, 4));
			sExRate = (com.renmevik.wmlsjava.String.charAt(sExRate, 0).compareTo(".") == 0 ? "0" : "") + sExRate;
            // The wholesale rate uses 6 integer and 2 decimal digits taken from the first ten
            // digits.
            String sWhoSaleRate = com.renmevik.wmlsjava.String.subString(com.renmevik.wmlsjava.String.subString(sRec, 33, 12), 0, 10);
            sWhoSaleRate = formatImporte(com.renmevik.wmlsjava.String.subString(sWhoSaleRate, 0, 6) + "." + com.renmevik.wmlsjava.String.subString(sWhoSaleRate, 6, 2));
            sWhoSaleRate = (com.renmevik.wmlsjava.String.charAt(sWhoSaleRate, 0).compareTo(".") == 0 ? "0" : sEmpty) + sWhoSaleRate;
			String sExponent = com.renmevik.wmlsjava.String.subString(sRec, 20, 1);
			String sImpDCC;
			// Exponent 0 means a whole amount. Otherwise the last exponent digits become decimals
			// and the value is reformatted with two decimals. Example: amount 000000012345 with
			// exponent 2 gives 0000000123.45 and then 123.45.
			if (sExponent.compareTo("0") == 0) {
				sImpDCC = formatImporte(com.renmevik.wmlsjava.String.subString(sRec, 8, 12));
			} else {
				sImpDCC = com.renmevik.wmlsjava.String.subString(sRec,8, 12);
				sImpDCC=com.renmevik.wmlsjava.String.format("%.2f",com.renmevik.wmlsjava.Float.toFloat(formatImporte(com.renmevik.wmlsjava.String.subString(sImpDCC,0,com.renmevik.wmlsjava.String.length(sImpDCC)-Lang.parseInt(sExponent))+"."+com.renmevik.wmlsjava.String.subString(sImpDCC,com.renmevik.wmlsjava.String.length(sImpDCC)-Lang.parseInt(sExponent),Lang.parseInt(sExponent)))));
         	}
			String sList = "vLCurrCode=" + com.renmevik.wmlsjava.String.subString(sRec, 2, 3) + "&vLCurrCodeAlp=" + com.renmevik.wmlsjava.String.subString(sRec, 5, 3) + "&vDCCAmount=" + com.renmevik.wmlsjava.String.subString(sRec, 8, 12) + "&vDCCExponent=" + com.renmevik.wmlsjava.String.subString(sRec, 20, 1) + "&vExchangeRate=" + com.renmevik.wmlsjava.String.subString(sRec, 21, 12) + "&vWholeSaleRate=" + com.renmevik.wmlsjava.String.subString(sRec, 33, 12) + "&vExcRatDCC=" + sExRate + "&vWhoSalRatDCC=" + sWhoSaleRate+"&vValDCC="+sImpDCC;
			// The list is stored through setBigVar and then expanded from vDCCVars into separate
			// variables such as vLCurrCodeAlp and vValDCC.
			setBigVar("vDCCVars", sList);
			WMLBrowser.setVarsFromVar("vDCCVars");
		}
	}
	/**
	 * Formats a digit string as an amount with iExpoente decimals and comma grouping of thousands.
	 * Leading zeros and any point are removed, zeros are added on the left until there are more
	 * digits than decimals, the point is inserted, and commas go in every three digits to its
	 * left. Examples: (2, "123456") gives 1,234.56, (2, "5") gives 0.05, (4, "12.3456") gives
	 * 12.3456 and (0, "1234567") gives 1,234,567.
	 */
	public static String mascaraComExpoente(int iExpoente, String sValor)
	{
			int iExpoente2 = iExpoente;
			String sValor2 = com.renmevik.wmlsjava.String.replace(formatImporte(sValor), ".", "");
			while(com.renmevik.wmlsjava.String.length(sValor2)<=iExpoente2&&iExpoente2>0) sValor2 = ("0"+sValor2);
 			int iTamanhoValor = (com.renmevik.wmlsjava.String.length(sValor2));
            if(iExpoente2>0)
                sValor2 = insereChar(sValor2,iTamanhoValor-iExpoente2,".");
            iTamanhoValor = iTamanhoValor-iExpoente2;
            // Comma positions count from the left of the integer part and are visited from right
            // to left, so each insertion happens before any position it would shift.
            for(int i = iTamanhoValor;i-3>0;i = i - 3){
                    sValor2 = insereChar(sValor2,i-3,",");
            }
			return sValor2;
	} 

	/**
	 * Returns sString with sObjetoInserido placed before index iPos, e.g. position 4 of 123456
	 * with "." gives 1234.56. iPos 0 puts it in front.
	 */
	static String insereChar(String sString, int iPos, String sObjetoInserido)
	{
			int iTamanho = com.renmevik.wmlsjava.String.length(sString);
			return com.renmevik.wmlsjava.String.subString(sString,0,iPos)+sObjetoInserido+com.renmevik.wmlsjava.String.subString(sString,iPos,iTamanho-iPos+1);

	}
	

    /**
     * Returns the text before the first point of the number's string form, e.g. 12.0 gives 12 and
     * 3.75 gives 3, with no rounding.
     */
    public static String cortaZeros(double rNum)
   {
       return com.renmevik.wmlsjava.String.elementAt(com.renmevik.wmlsjava.String.toString(rNum), 0, ".");
   }
      

   /**
    * Rebuilds a value split by setBigVar by joining psName and psName1 to psName5 in that order;
    * each part is logged as well.
    */
   public static String getBigVar(String psName) {
         Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] psName=[" + WMLBrowser.getVar(psName) + "]");
         Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] psName1=[" + WMLBrowser.getVar(psName + "1") + "]");
         Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] psName2=[" + WMLBrowser.getVar(psName + "2") + "]");
         Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] psName3=[" + WMLBrowser.getVar(psName + "3") + "]");
         Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] psName4=[" + WMLBrowser.getVar(psName + "4") + "]");
         Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] psName5=[" + WMLBrowser.getVar(psName + "5") + "]");
			return WMLBrowser.getVar(psName) + WMLBrowser.getVar(psName + "1") + WMLBrowser.getVar(psName + "2") + WMLBrowser.getVar(psName + "3") + WMLBrowser.getVar(psName + "4") + WMLBrowser.getVar(psName + "5");
	}

	/**
	 * Holds at most 3000 characters in six parts of 500 (psName, psName1 to psName5).
	 * Anything beyond that is dropped.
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


	/**
	 * Reads the entry for sRid from WAIDProdAID with getVarFromStr, takes it as a hex byte and
	 * returns its eight bits as ';'-separated 1s and 0s, highest bit first. Example: A5 is 165,
	 * binary 10100101, giving 1;0;1;0;0;1;0;1. Column n of the result is therefore bit 7 - n:
	 * column 0 is mask 128 and column 2 is mask 32.
	 */
	static String identificaValActivo(String sRid){

		String sResposta  = WMLBrowser.getVarFromStr(WMLBrowser.getVar("WAIDProdAID"),sRid);	
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>> AID CONFIG=["+sResposta+"]");
		int iByte = ISO.hexToInt(sResposta, true); 
		String sByte0;
		String sByte1;
		String sByte2;
		String sByte3;
		String sByte4;
		String sByte5;
		String sByte6;
		String sByte7;
		sByte0 = bit(1, iByte)  ? "1" : "0";
		sByte1 = bit(2, iByte)  ? "1" : "0";
		sByte2 = bit(4, iByte)  ? "1" : "0";
		sByte3 = bit(8, iByte)  ? "1" : "0";
		sByte4 = bit(16, iByte) ? "1" : "0";
		sByte5 = bit(32, iByte) ? "1" : "0";
		sByte6 = bit(64, iByte) ? "1" : "0";
		sByte7 = bit(128, iByte)? "1" : "0";
		
		sResposta = sByte7 + ";" + sByte6 + ";" + sByte5 + ";" + sByte4 + ";" + sByte3 + ";" + sByte2 + ";" + sByte1 + ";" + sByte0;

		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>> identificaValActivo RET=["+sResposta+"]");

		return sResposta;
	}
	/**
	 * Sorts the first six digits of a card number into a brand by string ranges, stores the brand
	 * name in vMarca and returns identificaValActivo for that brand's RID. The branches are tried
	 * in order and the first match wins, which matters where ranges overlap: 601120 falls both in
	 * the third branch and in the fourth branch's 560000 to 623999 range, and it takes the third.
	 * Anything unmatched gets the fallback brand OTRAS.
	 */
	public static String identificaBin(String psBinTran) {
		String sMarca ;
		String sRid;
		String sBinTran = com.renmevik.wmlsjava.String.subString(psBinTran,0,6);
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] bin tx=["+sBinTran+"]");
		// String comparison follows numeric order only for six-digit text. Shorter text compares
		// as a prefix, so "4" sorts before "400000" and falls outside that range.
		if ((sBinTran.compareTo("400000") >= 0 && sBinTran.compareTo("499999") <= 0)) {
			sMarca = "VISA";
			sRid = "A000000003";
		} else if (
		(sBinTran.compareTo("222100") >= 0 && sBinTran.compareTo("272099") <= 0) ||
		(sBinTran.compareTo("510000") >= 0 && sBinTran.compareTo("559999") <= 0)) {
			sMarca = "MASTERCARD";
			sRid = "A000000004";
		} else if (
			(sBinTran.compareTo("300000") >= 0 && sBinTran.compareTo("305999") <= 0) ||
			(sBinTran.compareTo("309000") >= 0 && sBinTran.compareTo("309999") <= 0) ||
			(sBinTran.compareTo("360000") >= 0 && sBinTran.compareTo("369999") <= 0) ||
			(sBinTran.compareTo("380000") >= 0 && sBinTran.compareTo("396999") <= 0) ||
			(sBinTran.compareTo("601100") >= 0 && sBinTran.compareTo("601109") <= 0) ||
			(sBinTran.compareTo("601120") >= 0 && sBinTran.compareTo("601149") <= 0) ||
			(sBinTran.compareTo("601174") == 0) ||
			(sBinTran.compareTo("601177") >= 0 && sBinTran.compareTo("601179") <= 0) ||
			(sBinTran.compareTo("601186") >= 0 && sBinTran.compareTo("601199") <= 0) ||
			(sBinTran.compareTo("644000") >= 0 && sBinTran.compareTo("659999") <= 0)) {
			sMarca = "DINERS";
			sRid = "A000000152";
		} else if (
			(sBinTran.compareTo("500000") >= 0 && sBinTran.compareTo("509999") <= 0) ||
			(sBinTran.compareTo("560000") >= 0 && sBinTran.compareTo("623999") <= 0) ||
			(sBinTran.compareTo("625000") >= 0 && sBinTran.compareTo("699999") <= 0)) {
			sMarca = "MAESTRO";
			sRid = "A000000004";
		} else if (
			(sBinTran.compareTo("306000") >= 0 && sBinTran.compareTo("308999") <= 0) ||
			(sBinTran.compareTo("310000") >= 0 && sBinTran.compareTo("352799") <= 0) ||
			(sBinTran.compareTo("359000") >= 0 && sBinTran.compareTo("359999") <= 0) ||
			(sBinTran.compareTo("370000") >= 0 && sBinTran.compareTo("379999") <= 0)) {
			sMarca = "AMEX";
			sRid = "A000000025";
		} else if (
			(sBinTran.compareTo("352800") >= 0 && sBinTran.compareTo("358999") <= 0)) {
			sMarca = "JCB";
			sRid = "A000000065";
		} else if (
			(sBinTran.compareTo("624000") >= 0 && sBinTran.compareTo("624999") <= 0)) {
			sMarca = "UNIONPAY";
			sRid = "A000000333";
		} else {
			sMarca = "OTRAS";
			sRid = "A000000611";
		}
		WMLBrowser.setVar("vMarca", sMarca);
		return identificaValActivo(sRid) ;
	}
	
	
	/**
	 * Tests column 0 of the brand flags, mask 128 of the configured byte, for psBin. Through
	 * identificaBin it also rewrites vMarca.
	 */
	static boolean binIsVisa(String psBin)
	{
			boolean bBinIsVisa = actionIsEnabledForBrand(psBin, 0);
			Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] Bin is Visa?=["+com.renmevik.wmlsjava.String.toString(bBinIsVisa)+"]");
			return bBinIsVisa;
	}
	
	/**
	 * Column 2 of the flags, mask 32, decides the result. With pbPrChip the argument is used
	 * directly as the RID key. Without it, the argument is treated as a card number and sorted by
	 * identificaBin, which also sets vMarca.
	 */
	static boolean PagoRapidoIsEnabledForBrand(String psAidPan, boolean pbPrChip)
	{	
		String sEntry;
		String sIsActionEnabled;					
		sEntry = pbPrChip?  identificaValActivo(psAidPan) : identificaBin(psAidPan);
		sIsActionEnabled = com.renmevik.wmlsjava.String.elementAt(sEntry, 2, ";");
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] Pago Rapido est\u00e1 habilitado?=["+sIsActionEnabled+"]");
		return (sIsActionEnabled.compareTo("1") == 0);
	}
	

	/**
	 * Runs the same check as actionIsEnabledForBrand for column iOp and logs the result under the
	 * sAction label.
	 */
	static boolean isEnabledForBrand(String psCardNumber, int iOp, final String sAction)
	{
		boolean bIsEnable = actionIsEnabledForBrand(psCardNumber, iOp);
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] " + sAction +" est\u00e1 habilitado?=["+com.renmevik.wmlsjava.String.toString(bIsEnable)+"]");
		return bIsEnable;
	}


	/**
	 * True when column piActionColumn, that is bit 7 - piActionColumn, of the flags for the card's
	 * brand is 1.
	 */
	static boolean actionIsEnabledForBrand(String psCardBin, int piActionColumn)
	{	
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] actionIsEnabledForBrand called, with psCardNumber;piActionColumn : =["+psCardBin+";"+com.renmevik.wmlsjava.String.toString(piActionColumn)+"]");
		return (com.renmevik.wmlsjava.String.elementAt(identificaBin(psCardBin), piActionColumn, ";").compareTo("1") == 0);
	}
	
	
    /**
     * Runs setPrintCommonVars and then adds the sale-specific lines: the operation name VENTA, the
     * waiter line, the tip lines and the host message from r62s01. print, printCopiaCliente,
     * printDuplicado and printCopia each call it, so these lines are recomputed from the current
     * state before each of those prints.
     */
    public static void preparePrint()
    {
        setPrintCommonVars();
        String linha = "VENTA";
        WMLBrowser.setVar("vTipoOper", linha);
        WMLBrowser.setVar("vVDOperType", "SALES");

        // WAIsIngMozo takes precedence, and the variable named PHABINGMOZO is used only while
        // WAIsIngMozo is empty. The waiter line keeps a trailing newline.
        String enWaiter = WMLBrowser.getVar(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAIsIngMozo")) ? "PHABINGMOZO" : "WAIsIngMozo");
        if(enWaiter.compareTo("1") == 0 && !com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("vNumWaiter"))) {
            linha = "MOZO:  " + WMLBrowser.getVar("vNumWaiter");
            WMLBrowser.setVar("vLinhaMozo", linha + "\n");
        }
        // Tip lines apply only to types 4 and 10 with WT01TipoSoftware 1. A tip already taken
        // (vTip 1) prints sale and tip lines, with the summed vImporte rounded to two decimals on
        // Android. With tips off, card operation C, no currency conversion and column 0 of the BIN
        // flags set, two empty underscore lines labelled PROPINA and TOTAL, each WPRNC wide, are
        // stored instead.
        if((WMLBrowser.getVar("vTipoTrx").compareTo("4") == 0|| WMLBrowser.getVar("vTipoTrx").compareTo("10") == 0) && WMLBrowser.getVar("WT01TipoSoftware").compareTo("1") == 0) {
            String propina = WMLBrowser.getVar(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAIsPropinaOn")) ? "PHABPROPON" : "WAIsPropinaOn");
            if (WMLBrowser.getVar("vTip").compareTo("1") == 0) {
                double vValue = com.renmevik.wmlsjava.Float.toFloat(WMLBrowser.getVar("vAmount"));
                double vValueTip = com.renmevik.wmlsjava.Float.toFloat(WMLBrowser.getVar("vTipAmount"));
                vValue += vValueTip;
                if (WMLBrowser.getVar("ISANDROID").compareTo("1") == 0) {
                    vValue = Lang.parseFloat(com.renmevik.wmlsjava.String.format("%.2f", vValue));
                }
                String vImportePropina = com.renmevik.wmlsjava.String.formatCurrency(com.renmevik.wmlsjava.String.toString(vValueTip),false);
                String vImporte = com.renmevik.wmlsjava.String.formatCurrency(com.renmevik.wmlsjava.String.toString(vValue),false);
                WMLBrowser.setVar("vImportePropina", vImportePropina);
                WMLBrowser.setVar("vImporte", vImporte);
                String linha1 = "VENTA: " + WMLBrowser.getVar("vCurrencySimbol") + " " + com.renmevik.wmlsjava.String.formatCurrency(formatImporte(WMLBrowser.getVar("vAmount")), false) +
                    "\n" + "PROPINA: " + WMLBrowser.getVar("vCurrencySimbol") + " " + com.renmevik.wmlsjava.String.formatCurrency(formatImporte(WMLBrowser.getVar("vTipAmount")), false);
                WMLBrowser.setVar("vLinhaPropina", linha1);
            }else if (propina.compareTo("0") == 0 && WMLBrowser.getVar("vCardOperation").compareTo("C") == 0 && WMLBrowser.getVar("vFlujoDCC").compareTo("3") != 0 && binIsVisa(WMLBrowser.getVar("vBin"))){

                String linha1 = "PROPINA: " + WMLBrowser.getVar("vCurrencySimbol");
                linha1 = com.renmevik.wmlsjava.String.padRight(linha1, "_", Lang.parseInt(WMLBrowser.getVar("WPRNC")));

                String linha11 = "\n\nTOTAL:   " + WMLBrowser.getVar("vCurrencySimbol");
                String linha12 = com.renmevik.wmlsjava.String.padRight(linha11, "_", Lang.parseInt(WMLBrowser.getVar("WPRNC"))) + "\n\n";
                WMLBrowser.setVar("vLinhaPropinaVazia", linha1+linha12);
            }
        }

        // A non-empty host message gets a trailing newline so that it ends its own line.
        String sR62s01 = WMLBrowser.getVar("r62s01");
        if (!com.renmevik.wmlsjava.String.isEmpty(sR62s01)) sR62s01 += "\n";
        WMLBrowser.setVar("vMsgHost", sR62s01);
    }

	/**
	 * Entry for the first print of an approved sale. It prepares the lines, shows the approval on
	 * non-Android screens, sets vVia2 to 1 for the merchant copy and starts the body. The
	 * conversion flow goes through printVoucherDCC, Android prints the logo and the body in this
	 * run, and other devices go to the rcptTitle card with printBody as the continuation in
	 * vAFTTITLE. The final abort ends the script once the chain has started.
	 */
	public static void print()
	{
		// An external caller's approved sale answers EXTRES=00 (settingExtResponse adds the sale's fields).
		if (WMLBrowser.getVar("ISANDROID").compareTo("1") == 0 && WMLBrowser.getVar("EXT").compareTo("") != 0) {
			WMLBrowser.setEnv("EXT", "");
			WMLBrowser.setVar("EXTOP", "");
			WMLBrowser.setEnv("EXTRESPONSE", "EXTRES=00");
		}
		// The printer is opened before the lines are prepared. On Android the body prints in this
		// same run, while elsewhere printBody is reached through the title card.
		Printer.open();
		preparePrint();
		
		String vApp = WMLBrowser.getVar("vApp");
		String vRef = WMLBrowser.getVar("vRef");
		WMLBrowser.setVar("vAppRef", vApp + " " + vRef);
		WMLBrowser.setVar("vStatusPrint","IMPRIMIENDO");
		if(WMLBrowser.getVar("ISANDROID").compareTo("1") != 0)
		showMsgVisor("TRANSACCION","APROBADA");
		// An r39 of 09 adds three long beeps.
		if (WMLBrowser.getVar("r39").compareTo("09") == 0) WMLBrowser.beep("long",3);
		// vVia2 1 marks the merchant copy. goCopiaCliente sets it to 0 before the customer copy,
		// and preAddress and address test it to choose the signature and trailer lines.
		WMLBrowser.setVar("vVia2", "1");
		if (WMLBrowser.getVar("vFlujoDCC").compareTo("3") == 0) {
			printVoucherDCC();
		}else{
		if(WMLBrowser.getVar("ISANDROID").compareTo("1") == 0){
			Printer.printLogo("i:replogo.bmp");
			printBody();
		}else{
			WMLBrowser.setVar("vAFTTITLE", "$(P)repSale.wsc#printBody()");
			WMLBrowser.go("$(P)repSale.wml#rcptTitle");
		}
		}
        
		Lang.abort("");
	}
	
        /**
         * Prints the merchant copy body from the prepared variables. A reprint of the customer
         * copy (a duplicate whose last copy was cliente, or a copy of type cliente) hands over to
         * goCopiaCliente at once, which ends this run toward printCopiaCliente. The conversion
         * flow prints its blocks and stops at the printPie card. The normal flow prints the
         * amounts, completes the external response and continues with preAddress.
         */
        public static void printBody()
        {
                // This reads as (A && B) || (C && D), since && binds tighter than ||.
                if (WMLBrowser.getVar("vUltimaVia").compareTo("cliente") == 0 && WMLBrowser.getVar("vStatusDuplicado").compareTo("1") == 0 ||
                    WMLBrowser.getVar("vTipoCopia").compareTo("cliente") == 0 && WMLBrowser.getVar("vStatusCopia").compareTo("1") == 0)
                    goCopiaCliente();
                // Saves vUltimaVia=comercio together with vHasPgRap and vLinhaTrack1_1 so that
                // printDuplicado can restore them; copies (vStatusCopia 1) leave the saved set as
                // it was.
                if (WMLBrowser.getVar("vStatusCopia").compareTo("1") != 0) WMLBrowser.setEnv("vDuplicadoVariables", "vUltimaVia=comercio&vHasPgRap=" + WMLBrowser.getVar("vHasPgRap") + "&vLinhaTrack1_1=" + WMLBrowser.getVar("vLinhaTrack1_1"));

                if (WMLBrowser.getVar("vMarcaBancoPrinter").compareTo("") != 0) printLine(WMLBrowser.getVar("vMarcaBancoPrinter"));
                if (WMLBrowser.getVar("vDataTimePrinter").compareTo("") != 0) printLine(WMLBrowser.getVar("vDataTimePrinter"));
                // vIdPrinter is set only when r62s05 carries an ID, so otherwise the operation
                // name is printed alone.
                if (WMLBrowser.getVar("vTipoOper").compareTo("") != 0 || WMLBrowser.getVar("vIdPrinter").compareTo("") != 0) printLine(formatCenter(WMLBrowser.getVar("vTipoOper") + WMLBrowser.getVar("vIdPrinter") ,false));
                if (WMLBrowser.getVar("WANmComercio").compareTo("") != 0 || WMLBrowser.getVar("WAComercio").compareTo("") != 0) printLine(formatCenter(WMLBrowser.getVar("vComercioNamecomercioPrinter"), false));
                if (WMLBrowser.getVar("vLabelCopia").compareTo("") != 0) printLine(formatCenter(WMLBrowser.getVar("vLabelCopia"), false));
                if(WMLBrowser.getVar("vLinhaTrack1_2").compareTo("") != 0 || WMLBrowser.getVar("WACidComercio").compareTo("") != 0 || WMLBrowser.getVar("WAPais").compareTo("") != 0)
                        printLine(formatCenter(WMLBrowser.getVar("vLinhaTrack1_2")+ "  " + WMLBrowser.getVar("WACidComercio") + " - " + WMLBrowser.getVar("WAPais"), false));
                if (WMLBrowser.getVar("vTermLoteRefApPrinter").compareTo("") != 0) printLine(formatCenter(WMLBrowser.getVar("vTermLoteRefApPrinter"), false));
                if (WMLBrowser.getVar("vLinhaPropina").compareTo("") != 0 && WMLBrowser.getVar("vFlujoDCC").compareTo("3") != 0) printLine(WMLBrowser.getVar("vLinhaPropina"));
                if (WMLBrowser.getVar("vLinhaMozo").compareTo("") != 0) printLine(WMLBrowser.getVar("vLinhaMozo"));
                // The conversion flow ends here. It prints the converted totals in width mode 2
                // and the detail in width mode 1, then leaves the rest of the receipt to the
                // printPie card.
                if (WMLBrowser.getVar("vFlujoDCC").compareTo("3") == 0) {
               if (WMLBrowser.getVar("vCuotasPrinter").compareTo("") != 0) printLine(WMLBrowser.getVar("vCuotasPrinter"));
                preparaDCC();
                Printer.setWidthMode(2);
                printLine(WMLBrowser.getVar("vLinhaImporteDCCPrinter"));
                Printer.setWidthMode(1);
                printLine(WMLBrowser.getVar("vLinhaDCC"));
                WMLBrowser.go("$(P)repSale.wml#printPie");
                Lang.abort("");
                }

				Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] vImportePrinter comercio=[" + WMLBrowser.getVar("vImportePrinter") + "]");
                // Amount lines are centered in 21 columns while width mode 2 is on, and width mode
                // 1 is set again after each one.
                if (WMLBrowser.getVar("vImportePrinter").compareTo("") != 0) {
                        Printer.setWidthMode(2);
                        printLine(formatCenter(WMLBrowser.getVar("vImportePrinter"), true));
                        Printer.setWidthMode(1);
                }
                if (WMLBrowser.getVar("vCuotasPrinter").compareTo("") != 0) printLine(WMLBrowser.getVar("vCuotasPrinter"));
                if (WMLBrowser.getVar("vImporteCash").compareTo("") != 0) {
                        Printer.setWidthMode(2);
                        printLine(formatCenter(WMLBrowser.getVar("vImporteCash"), true));
                        Printer.setWidthMode(1);
                }
                if (WMLBrowser.getVar("vImporteTot").compareTo("") != 0) {
                        Printer.setWidthMode(2);
                        printLine(formatCenter(WMLBrowser.getVar("vImporteTot"), true));
                        Printer.setWidthMode(1);
                }
                // settingExtResponse reads vImporte, vImportePropina and vLinhaTrack1_2, which
                // preparePrint has already set by this point.
                settingExtResponse();
            preAddress();
        }


        /**
         * Prints the part between the amounts and the footer, then calls address. Empty tip lines
         * come first. Without vHasPgRap 1, it prints the conversion notice when both of its lines
         * exist. On the merchant copy (vVia2 1) it then prints the signature line; on Android it
         * first prints the label and leaves for signature capture, which resumes at address. On
         * the customer copy it calls printMsgPgRap and prints the short trailer. With vHasPgRap 1,
         * only the long trailer is printed here.
         */
        public static void preAddress()
        {
            if (WMLBrowser.getVar("vLinhaPropinaVazia").compareTo("") != 0) {
                printLine("\n" + WMLBrowser.getVar("vLinhaPropinaVazia"));
            }
            if (WMLBrowser.getVar("vHasPgRap").compareTo("1") != 0) {
                if (WMLBrowser.getVar("vLinhaDCC1").compareTo("") != 0 && WMLBrowser.getVar("vLinhaDCC2").compareTo("") != 0) {
                        printLine(formatCenter(WMLBrowser.getVar("vLinhaDCC1"), false));
                        printLine(formatCenter(WMLBrowser.getVar("vLinhaDCC2"), false));
                }
                if(WMLBrowser.getVar("vVia2").compareTo("1") == 0){
                    if (WMLBrowser.getVar("vLinhaFirma").compareTo("") != 0) {
                        if (WMLBrowser.getVar("ISANDROID").compareTo("1")==0){
                            if (WMLBrowser.getVar("vLinhaPreFirma").compareTo("")!= 0) {
                                printLine(WMLBrowser.getVar("vLinhaPreFirma"));
                            }
                            // signatureSale closes the printer and aborts, so on Android the
                            // signature line below is not printed in this run; address prints it
                            // after capture.
                            signatureSale();
				        }
					    printLine("\n" + WMLBrowser.getVar("vLinhaFirma"));
                    }
                } else {
                    printMsgPgRap();
                    if (WMLBrowser.getVar("vLinhaMsgTrailerCurta").compareTo("") != 0) printLine(WMLBrowser.getVar("vLinhaMsgTrailerCurta"));
                }
            } else printLine(WMLBrowser.getVar("vLinhaMsgTrailer"));
            address();
        }
        /**
         * Closes the printer, clears vNoFirmaDraw, stores address as the card to return to in
         * JARNEXTCARD and aborts toward signature capture. address reopens the printer afterwards.
         */
        public static void signatureSale()
        {
                Printer.close();
                WMLBrowser.setVar("vNoFirmaDraw", "");
                WMLBrowser.setVar("JARNEXTCARD", "$(P)repSale.wsc#address");
                WMLBrowser.go("$(P)signature.wsc#printingSignature()");
                Lang.abort("");
        }
        /**
         * Prints the footer and hands over to goCopiaCliente. It opens the printer itself because
         * the Android signature path closed it. On the merchant copy without vHasPgRap 1, it
         * prints the signature line (Android only, after capture) and the long trailer. Then come
         * the prize message, AID, label and version line. PCVLF newlines follow: always on other
         * devices, and on Android only when WAPRINT, isCopiaVoucher or isPrintSelected is 1.
         */
        public static void address()
        {
                Printer.open();

                if (WMLBrowser.getVar("vHasPgRap").compareTo("1") != 0) {
                    if(WMLBrowser.getVar("vVia2").compareTo("1") == 0){
                        if (WMLBrowser.getVar("ISANDROID").compareTo("1") == 0)
        		        {
                        	if (WMLBrowser.getVar("vLinhaFirma").compareTo("") != 0) {
                                printLine("\n" + WMLBrowser.getVar("vLinhaFirma"));
						    }	
					    }
                        if (WMLBrowser.getVar("vLinhaMsgTrailer").compareTo("") != 0) printLine(WMLBrowser.getVar("vLinhaMsgTrailer"));
                    }
                }
				

                printPremio();
                if (WMLBrowser.getVar("vLinhaAID").compareTo("") != 0) printLine(WMLBrowser.getVar("vLinhaAID"));
                if (WMLBrowser.getVar("vLinhaAppLabel").compareTo("") != 0) printLine(WMLBrowser.getVar("vLinhaAppLabel"));
           if (WMLBrowser.getVar("vModoCapt").compareTo("") != 0 || WMLBrowser.getVar("WAVerSoftware").compareTo("") != 0) printLine(WMLBrowser.getVar("vVerCapPrinter"));
                if (WMLBrowser.getVar("ISANDROID").compareTo("1") == 0)
                {
                    if (WMLBrowser.getVar("WAPRINT").compareTo("1") == 0 || WMLBrowser.getVar("isCopiaVoucher").compareTo("1") == 0 || WMLBrowser.getVar("isPrintSelected").compareTo("1") == 0){
                        Printer.printLn(com.renmevik.wmlsjava.String.padLeft("", "\n", Lang.parseInt(WMLBrowser.getVar("PCVLF"))));
                    }
                }
                else Printer.printLn(com.renmevik.wmlsjava.String.padLeft("", "\n", Lang.parseInt(WMLBrowser.getVar("PCVLF"))));
                Printer.close();
                 WMLBrowser.go("$(P)repSale.wsc#goCopiaCliente()");
                Lang.abort("");
        }


	/**
	 * Appends the sale's details to EXTRESPONSE as &KEY=value pairs. This happens only on Android,
	 * with a response pending, not for duplicates or copies (vLabelCopia empty), and only while
	 * extResWasSetted is not 1; the method then sets that flag. printBody and printBodyCl both
	 * call it, and the flag stops a second append.
	 */
	public static void settingExtResponse()
	{    if( WMLBrowser.getVar("ISANDROID").compareTo("1") == 0 &&
			WMLBrowser.getVar("EXTRESPONSE").compareTo("") != 0 &&
			WMLBrowser.getVar("vStatusDuplicado").compareTo("1") != 0 &&
			WMLBrowser.getVar("vLabelCopia").compareTo("") == 0 &&
			WMLBrowser.getVar("extResWasSetted").compareTo("1") != 0 ){
                  WMLBrowser.setEnv("EXTRESPONSE",WMLBrowser.getVar("EXTRESPONSE")+
                  "&IDU="+WMLBrowser.getVar("r62s05") + "&COM="+WMLBrowser.getVar("WAComercio") + "&SER=" + WMLBrowser.getVar("WATerminalID") +
                  "&BAN="+WMLBrowser.getVar("vMarca") + "&LOT="+WMLBrowser.getVar("WALote") + "&REF="+WMLBrowser.getVar("WAReferenciaSend") +
                  "&CAT="+WMLBrowser.getVar("r38") + "&TAR="+WMLBrowser.getVar("vLinhaTrack1_2") + "&IMP="+ WMLBrowser.getVar("vImporte") +
                  "&PRO="+WMLBrowser.getVar("vImportePropina")+ "&FEC="+WMLBrowser.getVar("vDateTrx") + "&HOR="+WMLBrowser.getVar("vTimeTrx") +
                  "&MRH=APROBADA&CRT="+WMLBrowser.getVar("r39")+"&MON="+WMLBrowser.getVar("vCurrencySimbol"));
                  WMLBrowser.setVar("extResWasSetted","1");
        }
	}
	/**
	 * Decides what follows a finished copy. A reprint of the merchant copy stops at idle. After
	 * the merchant copy (vVia2 1) it sets vVia2 to 0 and starts the customer copy: reprints go
	 * straight to printCopiaCliente, and the vHasPgRap plus WAPgRapVouchRed case goes through the
	 * copiaCliente card or prints directly. In every other case it goes to the copiaCliente card.
	 * After the customer copy, Android may go on to mail, voucher sending or a survey before idle,
	 * and other devices go idle.
	 */
	public static void goCopiaCliente()
	{
		// This reads as (A && B) || (C && D), since && binds tighter than ||.
		if (WMLBrowser.getVar("vUltimaVia").compareTo("comercio") == 0 && WMLBrowser.getVar("vStatusDuplicado").compareTo("1") == 0 ||
			WMLBrowser.getVar("vTipoCopia").compareTo("comercio") == 0 && WMLBrowser.getVar("vStatusCopia").compareTo("1") == 0)
		{
				WMLBrowser.go("$(PUIDLE)");
				Lang.abort("");
		}
        if (WMLBrowser.getVar("vVia2").compareTo("1") == 0)
		{
			// vVia2 is cleared first, so the next pass through here, after the customer copy,
			// takes the final branch.
			WMLBrowser.setVar("vVia2", "0");
            if (WMLBrowser.getVar("vStatusDuplicado").compareTo("1") == 0 || WMLBrowser.getVar("vStatusCopia").compareTo("1") == 0)
            {
                WMLBrowser.go("$(P)repSale.wsc#printCopiaCliente()");
                WMLBrowser.setVar("vStatusPrint", "COPIA CLIENTE");
				Lang.abort("");
			}
			if (WMLBrowser.getVar("vHasPgRap").compareTo("1") == 0 && WMLBrowser.getVar("WAPgRapVouchRed").compareTo("1") == 0)
			{
                String sDadosPremio = WMLBrowser.getVar("vMsgPremio");  
                // A value of 21 is treated like an empty prize message, as in printPremio. In that
                // case userevent keypad and userkey 2 are set and the customer copy prints without
                // the card.
                if (sDadosPremio.compareTo("") != 0 && sDadosPremio.compareTo("21") != 0)
                {
                    WMLBrowser.setVar("vAFTCOPIACL", "$(P)repSale.wsc#printCopiaCliente()");
                    WMLBrowser.go("$(P)repSale.wml#copiaCliente");
                } else {
                    WMLBrowser.setVar("userevent","keypad");
                    WMLBrowser.setVar("userkey","2");
                    printCopiaCliente();
                }
            } else
			{
				// The dialog shows vServRespuestas, vAppRef and the previous vStatusPrint, which
				// is updated just after.
				if (WMLBrowser.getVar("ISANDROID").compareTo("1") != 0) Dialogs.show(WMLBrowser.getVar("vServRespuestas") + "\n" + WMLBrowser.getVar("vAppRef") + "\n\n" + WMLBrowser.getVar("vStatusPrint"));
				WMLBrowser.setVar("vStatusPrint", "COPIA CLIENTE");
				WMLBrowser.setVar("vAFTCOPIACL", "$(P)repSale.wsc#printCopiaCliente()");
				WMLBrowser.go("$(P)repSale.wml#copiaCliente");
            }
        } else
        {
            if (WMLBrowser.getVar("ISANDROID").compareTo("1") == 0)
            {
                    if (WMLBrowser.getVar("vCorreo").compareTo("1") == 0)
                            WMLBrowser.go("$(P)correo.wml#input");
                    else if (WMLBrowser.getVar("vCorreoCom").compareTo("1") == 0)
                    {
                        WMLBrowser.setVar("JARNEXTCARD", "$(P)signature.wsc#sendingVoucher");                        
                        WMLBrowser.go("$(P)proces.wml#sando");
                    } else  if (WMLBrowser.getVar("WAEncuestaEnabled").compareTo("1") == 0 && WMLBrowser.getVar("vTipoTrx").compareTo("1") == 0) {
                        WMLBrowser.setVar("JARNEXTCARD", "$(PUIDLE)");
                        WMLBrowser.go("$(P)encuesta.wml#webview");
                     } else WMLBrowser.go("$(PUIDLE)");
            } else WMLBrowser.go("$(PUIDLE)");
        }
        Lang.abort("");
        }


        /**
         * Prepares and starts the customer copy. It recomputes the lines, sets vVia2 to 0 and sets
         * the copy label that printPremio prints last. On Android it prints the logo, unless a
         * reprint already did (LOGOWASPRINTED 1, which it clears), before going to printBodyCl.
         * Other devices reach printBodyCl through the rcptTitle card.
         */
        public static void printCopiaCliente()
        {
            preparePrint();
            String vApp = WMLBrowser.getVar("vApp");
            String vRef = WMLBrowser.getVar("vRef");
            WMLBrowser.setVar("vAppRef", vApp + " " + vRef);
            WMLBrowser.setVar("vStatusPrint", "COPIA CLIENTE");
            if(WMLBrowser.getVar("ISANDROID").compareTo("1") != 0) showMsgVisor(WMLBrowser.getVar("vAppRef"), WMLBrowser.getVar("vStatusPrint"));
            WMLBrowser.setVar("vVia2", "0");
            WMLBrowser.setVar("vLabelCopiaCliente", "<< COPIA CLIENTE >>");
            if(WMLBrowser.getVar("ISANDROID").compareTo("1") == 0){	
			if (WMLBrowser.getVar("LOGOWASPRINTED").compareTo("1") == 0) {
				WMLBrowser.setVar("LOGOWASPRINTED", "0");
			} else {
				Printer.printLogo("i:replogo.bmp");
			}
				WMLBrowser.go("$(P)repSale.wsc#printBodyCl");
            } else {
				
				WMLBrowser.setVar("vAFTTITLE", "$(P)repSale.wsc#printBodyCl");
                WMLBrowser.go("$(P)repSale.wml#rcptTitle");
            }
        Lang.abort("");
        }
        
        /**
         * Prints the customer copy body. With vHasPgRap and WAPgRapVouchRed both 1, it uses a
         * reduced header and amount block. Otherwise it prints the full header, the tip line, the
         * card-name and deferral line and the full amount block. The conversion flow stops early
         * at the printPie card, as in printBody. The rest follows: footer lines and line feeds,
         * closing the printer, completing the external response and returning to goCopiaCliente,
         * which now sees vVia2 0.
         */
        public static void printBodyCl()
        {
                // Saves vUltimaVia=cliente so that a later duplicate knows the customer copy was
                // printed last; copies leave the saved set as it was.
                if (WMLBrowser.getVar("vStatusCopia").compareTo("1") != 0) WMLBrowser.setEnv("vDuplicadoVariables", "vUltimaVia=cliente&vHasPgRap=" + WMLBrowser.getVar("vHasPgRap") + "&vLinhaTrack1_1=" + WMLBrowser.getVar("vLinhaTrack1_1"));
                            if(WMLBrowser.getVar("vHasPgRap").compareTo("1") == 0 && WMLBrowser.getVar("WAPgRapVouchRed").compareTo("1") == 0){
                                        if(WMLBrowser.getVar("vMarcaBancoPrinter").compareTo("")!=0) printLine(WMLBrowser.getVar("vMarcaBancoPrinter"));
                                    if(WMLBrowser.getVar("vApFechaHoraPrinterReducido").compareTo("")!=0) printLine(formatCenter(WMLBrowser.getVar("vApFechaHoraPrinterReducido"),false));							
                                if(WMLBrowser.getVar("WANmComercio").compareTo("")!=0)printLine(formatCenter(WMLBrowser.getVar("WANmComercio"), false));
                                if(WMLBrowser.getVar("vLabelCopia").compareTo("") != 0) printLine(formatCenter(WMLBrowser.getVar("vLabelCopia"), false));					
                            if(WMLBrowser.getVar("vLinhaTrack1_2").compareTo("") != 0)printLine(formatCenter(WMLBrowser.getVar("vLinhaTrack1_2"),false));	
                        if(WMLBrowser.getVar("vTermLoteRefApPrinter").compareTo("") != 0)printLine(formatCenter(WMLBrowser.getVar("vTermLoteRefApPrinter"),false));
                        }else{
                            if (WMLBrowser.getVar("vMarcaBancoPrinter").compareTo("") != 0) printLine(WMLBrowser.getVar("vMarcaBancoPrinter"));
                        if (WMLBrowser.getVar("vDataTimePrinter").compareTo("") != 0) printLine(WMLBrowser.getVar("vDataTimePrinter"));
                        if (WMLBrowser.getVar("vTipoOper").compareTo("") != 0 || WMLBrowser.getVar("vIdPrinter").compareTo("") != 0) printLine(formatCenter(WMLBrowser.getVar("vTipoOper") + WMLBrowser.getVar("vIdPrinter"),false));
                        if(WMLBrowser.getVar("vNameComercioCidPaisPrinter").compareTo("")!=0) printLine(WMLBrowser.getVar("vNameComercioCidPaisPrinter"));
                        if (WMLBrowser.getVar("vLabelCopia").compareTo("") != 0) printLine(formatCenter(WMLBrowser.getVar("vLabelCopia"), false));
                        if(WMLBrowser.getVar("vLinhaTrack1_2").compareTo("") != 0)	printLine(formatCenter(WMLBrowser.getVar("vLinhaTrack1_2"),false));
                        if(WMLBrowser.getVar("vTermLoteRefApPrinter").compareTo("") != 0)printLine(formatCenter(WMLBrowser.getVar("vTermLoteRefApPrinter"),false));
        						}
                        if(WMLBrowser.getVar("vHasPgRap").compareTo("1") != 0 || WMLBrowser.getVar("WAPgRapVouchRed").compareTo("1") != 0){
                                if (WMLBrowser.getVar("vLinhaPropina").compareTo("") != 0 && WMLBrowser.getVar("vFlujoDCC").compareTo("3") != 0)  printLine(WMLBrowser.getVar("vLinhaPropina"));
                                if (WMLBrowser.getVar("vDiferidoPrinter").compareTo("") != 0 && WMLBrowser.getVar("vLinhaTrack1_1").compareTo("") != 0)
                                {
                                        // When both the card-name line and the deferral text
                                        // exist, the name is shortened so the pair totals 41
                                        // characters. Example: 30 and 15 characters make 45, so
                                        // the name loses 4, and justificaStrings pads 26 + 15 to
                                        // 42 with one space between them.
                                        int iLength = com.renmevik.wmlsjava.String.length(WMLBrowser.getVar("vLinhaTrack1_1") + WMLBrowser.getVar("vDiferidoPrinter"));
                                if (iLength >= 42)
                                WMLBrowser.setVar("vLinhaTrack1_1", com.renmevik.wmlsjava.String.subString(WMLBrowser.getVar("vLinhaTrack1_1"), 0, com.renmevik.wmlsjava.String.length(WMLBrowser.getVar("vLinhaTrack1_1")) - (iLength -41)));
                            printLine(justificaStrings(WMLBrowser.getVar("vLinhaTrack1_1"), WMLBrowser.getVar("vDiferidoPrinter"), false));
                                } else 
                            if (WMLBrowser.getVar("vLinhaTrack1_1").compareTo("") != 0) printLine(WMLBrowser.getVar("vLinhaTrack1_1"));
                            else if (WMLBrowser.getVar("vDiferidoPrinter").compareTo("") != 0) printLine(justificaStrings(" ", WMLBrowser.getVar("vDiferidoPrinter"), false));
                        }
                        // For the full layout the conversion flow stops here and hands the rest to
                        // the printPie card.
                        if ((WMLBrowser.getVar("vHasPgRap").compareTo("1") != 0 || WMLBrowser.getVar("WAPgRapVouchRed").compareTo("1") != 0 ) && WMLBrowser.getVar("vFlujoDCC").compareTo("3") == 0) {
                            if (WMLBrowser.getVar("vCuotasPrinter").compareTo("") != 0) printLine(WMLBrowser.getVar("vCuotasPrinter"));
                            preparaDCC();
                            Printer.setWidthMode(2);
                            printLine(WMLBrowser.getVar("vLinhaImporteDCCPrinter"));
                            Printer.setWidthMode(1);
                            printLine(WMLBrowser.getVar("vLinhaDCC"));
                            WMLBrowser.go("$(P)repSale.wml#printPie");
                            Lang.abort("");
                        }
                // The reduced layout without cash prints the amount only when there is a tip. With
                // cash it prints sale, cash and total lines.
                if(WMLBrowser.getVar("vHasPgRap").compareTo("1") == 0 && WMLBrowser.getVar("WAPgRapVouchRed").compareTo("1") == 0){
                            if(WMLBrowser.getVar("vImporteCash").compareTo("") == 0){
                                if(WMLBrowser.getVar("vTipAmount").compareTo("") != 0) {
                                    Printer.setWidthMode(2);
                    printLine(formatCenter(WMLBrowser.getVar("vCurrencySimbol") + " " + WMLBrowser.getVar("vImporte"), true) + "\n");
                                Printer.setWidthMode(1);
                                    printLine("\n");
                                }
                            }else{
                                if(WMLBrowser.getVar("vImportePrinter").compareTo("") != 0){
                                    Printer.setWidthMode(2);
                    printLine(formatCenter(WMLBrowser.getVar("vImportePrinter"), true) + "\n");
                            Printer.setWidthMode(1);
                                }
                                Printer.setWidthMode(2);
                        printLine(formatCenter(WMLBrowser.getVar("vImporteCash"), true));
                            Printer.setWidthMode(1);
                                if(WMLBrowser.getVar("vImporteTot").compareTo("") != 0){
                                    Printer.setWidthMode(2);
                        printLine(formatCenter(WMLBrowser.getVar("vImporteTot"), true));
                                Printer.setWidthMode(1);
                                }
                            }
                        }else{
                    if(WMLBrowser.getVar("vImportePrinter").compareTo("") != 0){
                                Printer.setWidthMode(2);
                    printLine(formatCenter(WMLBrowser.getVar("vImportePrinter"), true) + "\n");
                            Printer.setWidthMode(1);
                        }
                        if (WMLBrowser.getVar("vCuotasPrinter").compareTo("") != 0) printLine(WMLBrowser.getVar("vCuotasPrinter"));

                if(WMLBrowser.getVar("vLinhaPropinaVazia").compareTo("") != 0) printLine("\n" + WMLBrowser.getVar("vLinhaPropinaVazia"));
                        if (WMLBrowser.getVar("vImporteCash").compareTo("") != 0) {
                                Printer.setWidthMode(2);
                    printLine(formatCenter(WMLBrowser.getVar("vImporteCash"), true));
                            Printer.setWidthMode(1);
                        }
                        if (WMLBrowser.getVar("vImporteTot").compareTo("") != 0) {
                                Printer.setWidthMode(2);
                    printLine(formatCenter(WMLBrowser.getVar("vImporteTot"), true));
                            Printer.setWidthMode(1);
                        }
                    }
                printMsgPgRap();
                if (WMLBrowser.getVar("vHasPgRap").compareTo("1") != 0 || WMLBrowser.getVar("WAPgRapVouchRed").compareTo("1") != 0){
                            if (WMLBrowser.getVar("vLinhaMsgTrailerCurta").compareTo("") != 0) printLine(WMLBrowser.getVar("vLinhaMsgTrailerCurta"));
                }
                if (WMLBrowser.getVar("vMsgHost").compareTo("") != 0) printLine(WMLBrowser.getVar("vMsgHost"));
            printPremio();
                if (WMLBrowser.getVar("vLinhaAID").compareTo("") != 0) printLine(WMLBrowser.getVar("vLinhaAID"));
                if (WMLBrowser.getVar("vLinhaAppLabel").compareTo("") != 0) printLine(WMLBrowser.getVar("vLinhaAppLabel"));
				if(WMLBrowser.getVar("vModoCapt").compareTo("") != 0 || WMLBrowser.getVar("WAVerSoftware").compareTo("") != 0) printLine(WMLBrowser.getVar("vVerCapPrinter"));
                // On Android the closing line feeds are skipped when vCorreo is 1.
                if(WMLBrowser.getVar("ISANDROID").compareTo("1") == 0){
        	    if(WMLBrowser.getVar("vCorreo").compareTo("1") != 0) {
                	Printer.printLn(com.renmevik.wmlsjava.String.padLeft("", "\n", Lang.parseInt(WMLBrowser.getVar("PCVLF"))));
            		}
        	}else{
                	Printer.printLn(com.renmevik.wmlsjava.String.padLeft("", "\n", Lang.parseInt(WMLBrowser.getVar("PCVLF"))));
        	}
        	Printer.close();
		// This runs after the printer is closed; the flag in settingExtResponse prevents a second
		// append when printBody already ran it.
		settingExtResponse();
                WMLBrowser.go("$(P)repSale.wsc#goCopiaCliente()");
	    Lang.abort("");
        }



   /**
    * Reprints the last receipt. vStatusDuplicado is set before preparePrint so that
    * setPrintCommonVars uses the saved date and time for type 2. Then vUltimaVia, vHasPgRap and
    * vLinhaTrack1_1, as saved by printBody or printBodyCl, are restored from the environment,
    * except that the current vHasPgRap is kept. The conversion flow reloads vDCCVars with
    * loadDCCVars before printing; any other flow prints through printBody.
    */
   public static void printDuplicado()
   { WMLBrowser.setVar("vStatusDuplicado","1");
     preparePrint();
     String sPgRp = WMLBrowser.getVar("vHasPgRap");
     WMLBrowser.setVarsFromEnv("vDuplicadoVariables");
     if(sPgRp.compareTo(WMLBrowser.getVar("vHasPgRap")) != 0){
    	 WMLBrowser.setVar("vHasPgRap",sPgRp);
     }
     	 WMLBrowser.setVar("vStatusPrint","IMPRIMIENDO");
         WMLBrowser.setVar("vStatusDuplicado","1");
         WMLBrowser.setVar("vAppRef","DUPLICADO");
         WMLBrowser.setVar("vVia2","1");
         WMLBrowser.setVar("vLabelCopia","<< C O P I A >>");
		 if (WMLBrowser.getVar("vFlujoDCC").compareTo("3") == 0) {
				loadDCCVars();
				printVoucherDCC();
         }else {
		 WMLBrowser.setVar("vAFTTITLE", "$(P)repSale.wsc#printBody()");
		 if (WMLBrowser.getVar("ISANDROID").compareTo("1") == 0) {
			Printer.printLogo("i:replogo.bmp");
			WMLBrowser.setVar("LOGOWASPRINTED", "1");
			WMLBrowser.go("$(P)$(vAFTTITLE)");

		 } else {
		 WMLBrowser.go("$(P)repSale.wml#rcptTitle");
		 }
		 // When the customer copy was printed last, a second go sends the reprint straight to
		 // printBody, which forwards it to the customer copy.
		 if(WMLBrowser.getVar("vUltimaVia").compareTo("cliente") == 0) WMLBrowser.go("$(P)repSale.wsc#printBody()");
		 Lang.abort("");
	     }
   }
         /**
          * Works like printDuplicado for a voucher copy, flagged by vStatusCopia 1 instead.
          * Nothing is restored from the environment, and vTipoCopia rather than vUltimaVia decides
          * which copy is printed.
          */
         public static void printCopia()
    { preparePrint();

     WMLBrowser.setVar("vStatusPrint", "IMPRIMIENDO");
         WMLBrowser.setVar("vStatusCopia","1");
         WMLBrowser.setVar("vAppRef","COPIA DE VOUCHER");
         WMLBrowser.setVar("vVia2","1");
         WMLBrowser.setVar("vLabelCopia","<< C O P I A >>");
		 if (WMLBrowser.getVar("vFlujoDCC").compareTo("3") == 0) {
				loadDCCVars();
				printVoucherDCC();
         }else {
		 WMLBrowser.setVar("vAFTTITLE", "$(P)repSale.wsc#printBody()");
		 if (WMLBrowser.getVar("ISANDROID").compareTo("1") == 0) {
		 WMLBrowser.setVar("LOGOWASPRINTED", "1");
			Printer.printLogo("i:replogo.bmp");
			WMLBrowser.go("$(P)$(vAFTTITLE)");
		 } else {
			WMLBrowser.go("$(P)repSale.wml#rcptTitle");
		 }
		 if(WMLBrowser.getVar("vTipoCopia").compareTo("cliente") == 0) WMLBrowser.go("$(P)repSale.wsc#printBody()");
		 Lang.abort("");
	     }
   }
    /**
     * Shows two centered lines with a blank line between them.
     */
    static void showMsgVisor(String msg1,String msg2)
   {      
      Dialogs.setAlignment("center");
      Dialogs.show("\n" + msg1 + "\n\n" + msg2);
   }

  /**
   * Continuation for the printPie card after the conversion block; it finishes the receipt through
   * preAddress and address.
   */
  public static void printPie()
  {
	  preAddress();
  }
  
  /**
   * Starts a conversion-flow print, with printBody as the continuation after the title and
   * printPie as the one after the conversion block. vTotalPrn keeps $(vLCurrCodeAlp) as written,
   * which is WML variable syntax filled in where the text is rendered. As in printDuplicado, a
   * customer-copy reprint gets a second go straight to printBody.
   */
  public static void printVoucherDCC() {
        WMLBrowser.setVar("vAFTTITLE", "$(P)repSale.wsc#printBody()");
        WMLBrowser.setVar("vPIE", "$(P)repSale.wsc#printPie()");
        WMLBrowser.setVar("vTotalPrn","SE ME HA OFRECIDO UNA SELECCION DE MONEDAS Y ACEPTE PAGAR EN ($(vLCurrCodeAlp))");
		if (WMLBrowser.getVar("ISANDROID").compareTo("1") == 0) {
		WMLBrowser.setVar("LOGOWASPRINTED", "1");
			Printer.printLogo("i:replogo.bmp");
			WMLBrowser.go("$(P)$(vAFTTITLE)");
		}else {
			WMLBrowser.go("$(P)repSale.wml#rcptTitle");
		}
        if(WMLBrowser.getVar("vUltimaVia").compareTo("cliente") == 0 && WMLBrowser.getVar("vStatusDuplicado").compareTo("1") == 0 ||
            WMLBrowser.getVar("vTipoCopia").compareTo("cliente") == 0 && WMLBrowser.getVar("vStatusCopia").compareTo("1") == 0){
            WMLBrowser.go("$(P)repSale.wsc#printBody()");
        }
        Lang.abort("");
   }
  
   /**
    * Prints the two centered lines only when vHasPgRap and WAPgRapSinPIN are both 1 and there is
    * no cash amount; a newline is added after each centered line.
    */
   static void printMsgPgRap(){
    	if(WMLBrowser.getVar("vHasPgRap").compareTo("1") == 0 && WMLBrowser.getVar("WAPgRapSinPIN").compareTo("1") == 0 && WMLBrowser.getVar("vImporteCash").compareTo("") == 0 ){
    		printLine(formatCenter("PAGA RAPIDO CON ACMEPAY", false) + "\n");
    		printLine(formatCenter("NO REQUIERE PIN NI FIRMA", false) + "\n");
    	}
   }
}
