/*
 * Builds and prints card-payment receipts on a terminal printer, keeping all shared state in
 * browser variables read with WMLBrowser.getVar and written with setVar. setPrintCommonVars, run
 * through preparePrint, turns host response fields and terminal settings into ready-to-print
 * lines. When r38 and r63 are both non-empty it first calls parseField63Aprob, whose bank,
 * acquirer and reward variables feed the later lines. print, printCopiaCliente and printDuplicado
 * choose a path and hand control to WML cards, and printBodyServ and printBodyServ2 print the
 * body, with a signature step between them on one copy. Host voucher text arrives as hex, split
 * over six variables by setBigVar, and printVoucherNoFinanceiro and printPremio walk it pair by
 * pair with getSubString.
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

/**
 * Holds only static methods and no fields, so the methods pass data to each other through browser
 * variable names such as vP, vVia2 and vDadosImpre.
 */
public class repserv extends Wmls2Java {

    /**
     * Places str1 at the left and str2 at the right of a 42-column line, or a 21-column line when
     * singleAnchor is set, which is the width this file uses for the double-width font. If the
     * joined text already fills the width it is cut to the width, so the tail of str2 is lost.
     * Otherwise spaces are added after str1 one at a time until the total reaches the width.
     * Example: "AB" and "CD" at 42 columns give "AB", 38 spaces, then "CD".
     */
    static String justificaStrings(String str1, String str2, boolean singleAnchor){

        int qtdCols = 42;

        if(singleAnchor){
            qtdCols = 21;
        }

        String strFinal;
    	if(com.renmevik.wmlsjava.String.length(str1 + str2) >= qtdCols)
    	{
    		strFinal = com.renmevik.wmlsjava.String.subString(str1 + str2, 0, qtdCols);
    	}
    	else
    	{
    		strFinal = str1;
    		// Also covers an empty str2, in which case str1 is simply padded on the right to the
    		// full width.
    		while(com.renmevik.wmlsjava.String.length(strFinal + str2) < qtdCols)
    		{
                strFinal = strFinal + " ";
    		}
            strFinal = strFinal + str2;
    	}
        return strFinal;
    }

    /**
     * Spreads the free columns of a 42-column line over the gap after str1 and the gap after str2,
     * starting with str1, so str3 ends flush right. Example: 30 characters of text leave 12
     * spaces, 6 after each of the first two parts, and 31 characters leave 11 spaces, 6 after str1
     * and 5 after str2. At 42 or more characters the joined text is cut to 42 with no spaces
     * added.
     */
    static String justifica3Strings(String str1, String str2, String str3){
        int numSpaces = 0;
        int qtdCols = 42;
        String strFinal;

    	if(com.renmevik.wmlsjava.String.length(str1 + str2 + str3) < qtdCols)
    	{
    		String strTmp1 = str1;
    		String strTmp2 = str2;
            // distribui os espacos alternadamente entre a primeira e a segunda coluna
            while(com.renmevik.wmlsjava.String.length(strTmp1 + strTmp2 + str3) < qtdCols)
            {
            	// An even count pads the first part and an odd count the second, so the first gap
            	// is never shorter than the second.
            	if(numSpaces % 2 == 0)
            		strTmp1 = strTmp1 + " ";
                else
                	strTmp2 = strTmp2 + " ";
            	numSpaces++;
            }
            strFinal = strTmp1 + strTmp2 + str3;
    	}
    	else
    		strFinal = com.renmevik.wmlsjava.String.subString(str1 + str2 + str3, 0, qtdCols);
        return strFinal;
    }

    /**
     * Uses the scheme of justifica3Strings with four parts: spaces rotate over the first three
     * gaps, so 10 free columns become 4, 3 and 3, and str4 ends at column 42.
     */
    static String justifica4Strings(String str1, String str2, String str3, String str4){
        int numSpaces = 0;
        int qtdCols = 42;
        String strFinal;

    	if(com.renmevik.wmlsjava.String.length(str1 + str2 + str3 + str4) < qtdCols)
    	{
    		String strTmp1 = str1;
    		String strTmp2 = str2;
    		String strTmp3 = str3;
            // distribui os espacos alternadamente entre as tres primeiras colunas
            while(com.renmevik.wmlsjava.String.length(strTmp1 + strTmp2 + strTmp3 + str4) < qtdCols)
            {
            	if(numSpaces % 3 == 0)
            		strTmp1 = strTmp1 + " ";
                else if(numSpaces % 3 == 1)
                	strTmp2 = strTmp2 + " ";
                else
                	strTmp3 = strTmp3 + " ";
            	numSpaces++;
            }
            strFinal = strTmp1 + strTmp2 + strTmp3 + str4;
    	}
    	else
    		strFinal = com.renmevik.wmlsjava.String.subString(str1 + str2 + str3 + str4, 0, qtdCols);
        return strFinal;
    }

    /**
     * Centers psField in 42 columns, or in 21 when bFullAnchor is set. Longer text is cut to the
     * width. Shorter text gets (width - length) / 2 spaces in front, rounded down, and is then
     * padded on the right to the full width, so the extra space of an odd gap goes to the right.
     * Example: 10 characters in 42 columns get 16 spaces on each side, and 11 characters get 15
     * before and 16 after.
     */
    static String formatCenter(String psField,boolean bFullAnchor){

        int iCols = 42; //largura para fonte normal
        String strFinal;

        if(bFullAnchor)
            iCols= 21;  //largura para fonte double

    	int iLen = com.renmevik.wmlsjava.String.length(psField);
    	// Uses > rather than >=, so text exactly iCols wide goes through the padding branch with
    	// no spaces added.
    	if(iLen > iCols)
    	{
    		strFinal = com.renmevik.wmlsjava.String.subString(psField, 0, iCols);
    	}
    	else
    		strFinal = com.renmevik.wmlsjava.String.padRight(com.renmevik.wmlsjava.String.padLeft("", " ", (iCols - iLen) / 2) + psField, " ", iCols);
        return strFinal;
    }

    /**
     * Walks a hex string two digits at a time from the start and collects pairs until it meets
     * vParam, "0C" or the end. "1E" pairs are dropped from the result. If the terminator comes
     * before any data, vParam itself is returned, so an empty line comes back as "0A". When the
     * collected text reaches WPRNC characters, the scan stops, which wraps
     * lines at the printer width.
     */
    static String getSubString(String vValue, String vParam){

        String sChar, sValueIn,sValueOut;
        int iPos;
        boolean b;

        b = true;

        sValueOut = "";

        sValueIn = vValue;

        iPos = 0;

        while (b) {

            // A read past the end of the string gives an empty pair, and the next check ends the
            // scan on it.
            sChar = com.renmevik.wmlsjava.String.subString(sValueIn,iPos, 2);

        	if(com.renmevik.wmlsjava.String.isEmpty(sChar))
            {
                b = false;
            }
        	else if ((sChar.compareTo(vParam) == 0) || (sChar.compareTo("0C") == 0)){
                // Returning vParam for a line with no data lets callers tell a terminator-only
                // segment from text and remove exactly one pair.
                if (com.renmevik.wmlsjava.String.isEmpty(sValueOut))
                    sValueOut = vParam;

                b = false;
            }
        	else if (sChar.compareTo("1E") == 0){
                // o marcador 1E nao entra no texto
            }
        	else
        	{
        		sValueOut = sValueOut + sChar;

                // WPRNC is a count of characters and each character takes two hex digits, so with
                // WPRNC 32 the scan stops after 64 digits. The rest of that line comes back on the
                // caller's next pass, and no terminator is consumed. The text grows two digits at
                // a time from zero, so the equality test is reached exactly.
                if(com.renmevik.wmlsjava.String.length(sValueOut) == (Lang.parseInt(WMLBrowser.getVar("WPRNC")) * 2))
                {
                    b = false;
                }
            }

            // The position also moves past dropped 1E pairs, so the returned text can be shorter
            // than the span scanned. Callers that cut by the returned length rely on the 1E pair
            // sitting at the front.
            iPos = iPos + 2;
        }

        return sValueOut;
    }

    /**
     * Expects data laid out as a 4-digit year followed by 2-digit month, day, hour, minute and
     * second. It returns the month abbreviation, day and year, then the time after a hyphen. The
     * month digits pick an entry from the semicolon list at index month - 1, so "03" selects the
     * third entry.
     */
    static String formatDateToPrint(String data) {

        String meses = "ENE;FEB;MAR;ABR;MAYO;JUN;JUL;AGO;SEPT;OCT;NOV;DIC";
        String ano = com.renmevik.wmlsjava.String.subString(data,0,4);
        String dia = com.renmevik.wmlsjava.String.subString(data,6,2);
        String mes = com.renmevik.wmlsjava.String.subString(data,4,2);

        mes = com.renmevik.wmlsjava.String.elementAt(meses,(Lang.parseInt(mes)-1),";");

        return mes + " " + dia + " " + ano + "-" +
                com.renmevik.wmlsjava.String.subString(data,8,2) + ":" + com.renmevik.wmlsjava.String.subString(data,10,2) + ":" + com.renmevik.wmlsjava.String.subString(data,12,2);
    }

    /**
     * Reads the same layout with the same month lookup as formatDateToPrint and returns
     * day/month-abbreviation/year without the time.
     */
    static String formatDateSimple(String data) {

        String meses = "ENE;FEB;MAR;ABR;MAYO;JUN;JUL;AGO;SEPT;OCT;NOV;DIC";
        String ano = com.renmevik.wmlsjava.String.subString(data,0,4);
        String dia = com.renmevik.wmlsjava.String.subString(data,6,2);
        String mes = com.renmevik.wmlsjava.String.subString(data,4,2);

        mes = com.renmevik.wmlsjava.String.elementAt(meses,(Lang.parseInt(mes)-1),";");

        return dia + "/" + mes + "/" + ano;
    }

    /**
     * Cuts fixed two- or four-digit slices of data in the order set by formato, and returns "" for
     * any format not listed. The first five formats are tested by separate ifs and the last four
     * by one if/else chain; each string matches at most one branch, so the order does not change
     * the result. DD/MM/YY reads a six-digit value backwards from positions 4, 2 and 0, while the
     * other formats read the fourteen-digit layout noted inside them.
     */
    static String formatDate(String data, String formato) {

        String dtFormated = "";

        if(formato.compareTo("DD/MM/YY")==0)
        {
            dtFormated = com.renmevik.wmlsjava.String.subString(data,4,2) + "/";
            dtFormated = dtFormated + com.renmevik.wmlsjava.String.subString(data,2,2) + "/";
            dtFormated = dtFormated + com.renmevik.wmlsjava.String.subString(data,0,2);
        }

        if(formato.compareTo("HH:MM")==0)
        {
            //yyyymmddhhmmss
            dtFormated = com.renmevik.wmlsjava.String.subString(data,8,2) + ":";
            dtFormated = dtFormated + com.renmevik.wmlsjava.String.subString(data,10,2);
        }

        if(formato.compareTo("HHMM")==0)
        {
            //yyyymmddhhmmss
            dtFormated = com.renmevik.wmlsjava.String.subString(data,8,2) + ":";
            dtFormated = dtFormated + com.renmevik.wmlsjava.String.subString(data,10,2);
        }

        if(formato.compareTo("DDMM")==0)
        {
            //yyyymmdd
            dtFormated = com.renmevik.wmlsjava.String.subString(data,6,2);
            dtFormated = dtFormated + com.renmevik.wmlsjava.String.subString(data,4,2);
        }

        if(formato.compareTo("MMDD")==0)
        {
            //yyyymmdd
            dtFormated = com.renmevik.wmlsjava.String.subString(data,4,2);
            dtFormated = dtFormated + com.renmevik.wmlsjava.String.subString(data,6,2);
        }

        if(formato.compareTo("DD/MM/YYYY")==0)
        {
            //yyyymmdd
            dtFormated = com.renmevik.wmlsjava.String.subString(data,6,2)+"/";
            dtFormated = dtFormated + com.renmevik.wmlsjava.String.subString(data,4,2)+"/";
            dtFormated = dtFormated + com.renmevik.wmlsjava.String.subString(data,0,4);
        }
        else if (formato.compareTo("HH:MM:SS")==0)
        {
            dtFormated = com.renmevik.wmlsjava.String.subString(data,8,2) + ":";
            dtFormated = dtFormated + com.renmevik.wmlsjava.String.subString(data,10,2) + ":";
            dtFormated = dtFormated + com.renmevik.wmlsjava.String.subString(data,12,2);
        }
        else if (formato.compareTo("YYMMDD")==0)
        {
            dtFormated = com.renmevik.wmlsjava.String.subString(data,2,2);
            dtFormated = dtFormated + com.renmevik.wmlsjava.String.subString(data,4,2);
            dtFormated = dtFormated + com.renmevik.wmlsjava.String.subString(data,6,2);
        }
        else if (formato.compareTo("DDMMMYY")==0)
        {
            // DDMMMYY joins the day, the month abbreviation and the last two year digits with no
            // separators, using the month lookup of formatDateToPrint.
            String meses = "ENE;FEB;MAR;ABR;MAYO;JUN;JUL;AGO;SEPT;OCT;NOV;DIC";

            String mes = com.renmevik.wmlsjava.String.subString(data,4,2);

            mes = com.renmevik.wmlsjava.String.elementAt(meses,(Lang.parseInt(mes)-1),";");

            dtFormated = com.renmevik.wmlsjava.String.subString(data,6,2);

            dtFormated = dtFormated + mes;

            dtFormated = dtFormated + com.renmevik.wmlsjava.String.subString(data,2,2);

        }

        return dtFormated;
    }

    /**
     * Derives the preformatted receipt lines from host response fields and terminal settings and
     * stores each one in a browser variable for the WML cards and print methods; nothing is
     * printed here. Later steps read vDateTrx and vTimeTrx written earlier in this same call, and
     * the variables written by parseField63Aprob, so the order of the steps matters. Some lines,
     * such as vLinhaAdq, vLinhaID and vLinhaChip, are only written when their condition holds and
     * otherwise keep any earlier value.
     */
    static void setPrintCommonVars() {

        String sR12,sR13,sR42,sR43, vLinhaAdq;

        String vAmount, vAmountCash, vImporte, vImportePrinter, vLinha, vAmountTot, vImporteCash, vImporteTotal;
        double vAmountCash2;

        vLinha = "";
        vLinhaAdq = "";
        vAmountTot = "";
        vAmountCash = "";
        vImporteCash = "";
        vImporteTotal = "";
        vImporte = "";

        WMLBrowser.getVar("r4");
        sR12 = WMLBrowser.getVar("r12");
        sR13 = WMLBrowser.getVar("r13");
        WMLBrowser.getVar("r39");
        sR42 = WMLBrowser.getVar("r42");
        sR43 = WMLBrowser.getVar("r43");
        WMLBrowser.getVar("r48");

        WMLBrowser.setVar("vCodComercio",sR42);

        // r43 is read as fixed columns: 25 characters of merchant name, 13 of city and 2 of
        // country, each trimmed. When r43 is empty the WA* values already set are kept.
        if (!com.renmevik.wmlsjava.String.isEmpty(sR43))
        {
            WMLBrowser.setVar("WANmComercio",com.renmevik.wmlsjava.String.trim(com.renmevik.wmlsjava.String.subString(sR43,0,25)));
            WMLBrowser.setVar("WACidComercio",com.renmevik.wmlsjava.String.trim(com.renmevik.wmlsjava.String.subString(sR43,25,13)));
            WMLBrowser.setVar("WAPais",com.renmevik.wmlsjava.String.trim(com.renmevik.wmlsjava.String.subString(sR43,38,2)));
        }

        //campo 38
        if (WMLBrowser.getVar("r38").compareTo("")!=0) {
            //campo 63
            Console.printLn("(DEBUG) RELEASE=["+ WMLBrowser.getVar("PWMAMVERSION") +"] parse63==["+ WMLBrowser.getVar("r63") +"]");
            // parseField63Aprob has to run before the bank, acquirer and masked-card steps below,
            // because it writes vNomBanco, vCodAdq and vStQr. It is reached only when both r38 and
            // r63 are non-empty.
            if(!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("r63")))
                parseField63Aprob();
        }

        String vApp = "AP" + WMLBrowser.getVar("r38");
        String vRef = "REF" + WMLBrowser.getVar("WAReferenciaSend");

        WMLBrowser.setVar("vApp",vApp);
        WMLBrowser.setVar("vRef",vRef);
        // HH:MM reads positions 8 to 11 of the "20"-prefixed string, which are characters 6 to 9
        // of sR13 + sR12. DD/MM/YY reads sR13 + sR12 at positions 4, 2 and 0.
        WMLBrowser.setVar("vTimeTrx", formatDate("20" + sR13 + sR12,"HH:MM"));
        WMLBrowser.setVar("vDateTrx", formatDate(sR13 + sR12,"DD/MM/YY"));

        // sLote holds the name of a variable and not the lot number, so getVar(sLote) reads
        // WALote.
        String sLote ="WALote";

        // For a duplicate of transaction type 2, the stored date and time replace the ones just
        // computed, and every later line built from vDateTrx or vTimeTrx uses the replacement.
        if (WMLBrowser.getVar("vStatusDuplicado").compareTo("1")==0 && WMLBrowser.getVar("vTipoTrx").compareTo("2")==0 ){
            WMLBrowser.setVar("vDateTrx", WMLBrowser.getVar("vDateTrxDup"));
            WMLBrowser.setVar("vTimeTrx", WMLBrowser.getVar("vTimeTrxDup"));
        }

        // The lot is zero-padded to 3 digits and the reference to 4 before the three parts are
        // spread over 42 columns.
        String linha = justifica3Strings(
            "TER:" + WMLBrowser.getVar("WATerminalID"),
            "LOTE:" + com.renmevik.wmlsjava.String.padLeft(WMLBrowser.getVar(sLote),"0", 3),
            "REF:" + com.renmevik.wmlsjava.String.padLeft(WMLBrowser.getVar("WAReferenciaSend"),"0", 4)
        );
        WMLBrowser.setVar("vTermLoteRefPrinter", linha);

        String linha1 = justifica4Strings(
            "TER:" + WMLBrowser.getVar("WATerminalID"),
            "LOTE:" + com.renmevik.wmlsjava.String.padLeft(WMLBrowser.getVar(sLote),"0", 3),
            "REF:" + com.renmevik.wmlsjava.String.padLeft(WMLBrowser.getVar("WAReferenciaSend"),"0", 4),
            "AP:" + WMLBrowser.getVar("r38")
        );
        WMLBrowser.setVar("vTermLoteRefApPrinter", linha1);

        linha1 = justifica3Strings(
                "AP:  " + WMLBrowser.getVar("r38"),
                "FECHA: " + WMLBrowser.getVar("vDateTrx"),
                "HORA: " + WMLBrowser.getVar("vTimeTrx")
            );

        WMLBrowser.setVar("vApFechaHoraPrinter", linha1);

        linha1 = WMLBrowser.getVar("vDateTrx") + " "+WMLBrowser.getVar("vTimeTrx");

        WMLBrowser.setVar("vApFechaHoraPrinterReducido", linha1);

        String sSelectedCom = WMLBrowser.getVar("vSelectedCom");

        // A selected merchant name replaces WANmComercio only in multi-merchant mode, and only
        // when it is non-empty and differs from the configured name.
        if ((WMLBrowser.getVar("WAMultiComercio").compareTo("S")==0) &&
            !(sSelectedCom.compareTo("")==0) && !(sSelectedCom.compareTo(WMLBrowser.getVar("WANmComercio"))==0)){
            linha1 = sSelectedCom + " - " + WMLBrowser.getVar("WAComercio");
        }else{
            linha1 = WMLBrowser.getVar("WANmComercio") + " - " + WMLBrowser.getVar("WAComercio");
        }

        WMLBrowser.setVar("vComercioNamecomercioPrinter", linha1);

        Console.printLn("(DEBUG) RELEASE=["+ WMLBrowser.getVar("PWMAMVERSION") +"] >>>vMarca2=["+ WMLBrowser.getVar("vMarca") + "]");

        // QR payments print only the centered bank name; other capture modes put the card brand in
        // front of it.
        if (WMLBrowser.getVar("vModoCapt").compareTo("QR")==0) {
            linha1 = formatCenter(WMLBrowser.getVar("vNomBanco"),false);
        } else {
            linha1 = formatCenter(WMLBrowser.getVar("vMarca") + " " + WMLBrowser.getVar("vNomBanco"),false);
        }

        WMLBrowser.setVar("vMarcaBancoPrinter", linha1);

        Console.printLn("(DEBUG) RELEASE=["+ WMLBrowser.getVar("PWMAMVERSION") +"] >>>vMarcaBancoPrinter=["+ WMLBrowser.getVar("vMarcaBancoPrinter") + "]");

        linha1 = formatCenter(WMLBrowser.getVar("vDateTrx") + " - " +WMLBrowser.getVar("vTimeTrx"),false);

        WMLBrowser.setVar("vDataTimePrinter", linha1);

        Console.printLn("(DEBUG) RELEASE=["+ WMLBrowser.getVar("PWMAMVERSION") +"] >>>vDataTimePrinter=["+ WMLBrowser.getVar("vDataTimePrinter") + "]");

        // This line gets two prefixes: six asterisks here, then either vBin or six more asterisks
        // below.
        linha1 ="******" + WMLBrowser.getVar("vCard4Digits") +"  " +WMLBrowser.getVar("WACidComercio") + " - " + WMLBrowser.getVar("WAPais");

        if(WMLBrowser.getVar("EXTRESPONSE").compareTo("")!=0) {
            linha1 = WMLBrowser.getVar("vBin") + linha1;
        }else{
            linha1 = "******" + linha1;
        }

        WMLBrowser.setVar("v4DigitsCidComercioPrinter", linha1);

        linha1 = justificaStrings(WMLBrowser.getVar("WANmComercio"),WMLBrowser.getVar("WACidComercio") + " - " + WMLBrowser.getVar("WAPais"),false);
        WMLBrowser.setVar("vNameComercioCidPaisPrinter", linha1); //justificado

        // An empty or all-zero r62s05 counts as no ID. In that case the transaction type goes into
        // vTipotrxIdPrinter and vIdPrinter is not written.
        if (WMLBrowser.getVar("r62s05").compareTo("") != 0 && WMLBrowser.getVar("r62s05").compareTo("000000000000000") != 0)
        {
            linha1 = " - ID:" + WMLBrowser.getVar("r62s05");
            WMLBrowser.setVar("vIdPrinter", linha1);
        }
        else
        {
            linha1 = WMLBrowser.getVar("vTipoTrx");
            WMLBrowser.setVar("vTipotrxIdPrinter", linha1);
        }

        String sModoCaptura;

        if(WMLBrowser.getVar("vModoCapt").compareTo("CONTACTLESS") == 0){
            sModoCaptura = "CTLS";
        }else{
            sModoCaptura = WMLBrowser.getVar("vModoCapt");
        }

        int iSizeRelease = 32;

        String lret = com.renmevik.wmlsjava.String.subString(WMLBrowser.getVar("PWMAMVERSION"),0,iSizeRelease - (com.renmevik.wmlsjava.String.length(WMLBrowser.getVar("WAVerSoftware"))) - (com.renmevik.wmlsjava.String.length(sModoCaptura)));

        String linha2  = justificaStrings(
            "V." + WMLBrowser.getVar("WAVerSoftware") + " R." + WMLBrowser.getVar("MM") + WMLBrowser.getVar("CCCC") + WMLBrowser.getVar("PPVERSION"),
            " CAP:" + sModoCaptura,
            false
        );

        WMLBrowser.setVar("vVerCapPrinter",linha2);

        String linha3  = justificaStrings("FECHA: " + WMLBrowser.getVar("vDateTrx"),"HORA: " + WMLBrowser.getVar("vTimeTrx"),false);
        WMLBrowser.setVar("vFechaHoraPrinter",linha3); //justificado

        linha3 = "FECHA: " + WMLBrowser.getVar("vDateTrx") + "  " + "HORA: " + WMLBrowser.getVar("vTimeTrx");
        WMLBrowser.setVar("vFechaHoraPrinterCliente",linha3);

        // Acquirer codes 01, 02 and 03 map to brand names. Any other non-empty code writes an
        // empty vLinhaAdq, and printBodyServ skips an empty one.
        if (WMLBrowser.getVar("vCodAdq").compareTo("")!=0) {

            if(WMLBrowser.getVar("vCodAdq").compareTo("01")==0){
                vLinhaAdq = "VISA";
            }else if(WMLBrowser.getVar("vCodAdq").compareTo("02")==0){
                vLinhaAdq = "AMERICAN EXPRESS";
            }else if(WMLBrowser.getVar("vCodAdq").compareTo("03")==0){
                vLinhaAdq = "JCB";
            }

            WMLBrowser.setVar("vLinhaAdq",vLinhaAdq);
        }

        Console.printLn("(DEBUG) RELEASE=["+ WMLBrowser.getVar("PWMAMVERSION") +"] setPrintCommon r62s05=["+ WMLBrowser.getVar("r62s05")+"]");

        if (WMLBrowser.getVar("r62s05").compareTo("")!=0 && WMLBrowser.getVar("r62s05").compareTo("000000000000000")!=0) {
            linha3  = "ID: ";
            linha3 = linha3 + WMLBrowser.getVar("r62s05");
            WMLBrowser.setVar("vLinhaID",linha3);
        }

        WMLBrowser.setVar("vLinhaTrack1_1","");
        if (WMLBrowser.getVar("vCardType").compareTo("K")!=0) {
            if (WMLBrowser.getVar("WAIsImpTrack1").compareTo("1")==0){
                String sCardName = WMLBrowser.getVar("vCardName");
                Console.printLn("vCardName input = "+sCardName);
                if(isvalid(sCardName) || !isvalid(sCardName)){
                    sCardName = "";
                }
            WMLBrowser.setVar("vLinhaTrack1_1",sCardName);
            }
        }

        int iTamVar;

        String vCard4Digits;

        // The masked card number is built from the right: asterisks, then the last four digits,
        // then a front part. Type 6 uses 12 asterisks, a QR sale (vStQr set) uses 6, and otherwise
        // vPANSz - 10 are used, so a 16-digit card gets 6. With no EXTRESPONSE the front part is
        // six more asterisks, giving 6 + 6 + 4 = 16 characters for that card; with EXTRESPONSE it
        // is vBin.
        if(WMLBrowser.getVar("vTipoTrx").compareTo("6")==0){
            iTamVar = 12;
            vCard4Digits = com.renmevik.wmlsjava.String.padRight("*", "*", iTamVar);
        } else {

            if(WMLBrowser.getVar("vStQr").compareTo("")!=0){
               vCard4Digits = "******";
            } else {
               iTamVar = Lang.parseInt(WMLBrowser.getVar("vPANSz")) - 10 ;
               vCard4Digits = com.renmevik.wmlsjava.String.padRight("*", "*", iTamVar);
            }

        }

        vCard4Digits = vCard4Digits + WMLBrowser.getVar("vCard4Digits");

        if(WMLBrowser.getVar("EXTRESPONSE").compareTo("")!=0){
            vCard4Digits = WMLBrowser.getVar("vBin") + vCard4Digits;
        }else{
            vCard4Digits = "******" + vCard4Digits;
        }

        if(WMLBrowser.getVar("vCardType").compareTo("K")==0 && WMLBrowser.getVar("vTipoTrx").compareTo("2")!=0 && WMLBrowser.getVar("vTipoTrx").compareTo("6")==0){
            vCard4Digits = vCard4Digits + " T";
        }

        WMLBrowser.setVar("vLinhaTrack1_2",vCard4Digits);

        // formatImporte only strips leading zeros and inserts no decimal point. The float round
        // trip normalizes the digits before currency formatting.
        vAmount = formatImporte(WMLBrowser.getVar("vAmount"));
        vAmount = com.renmevik.wmlsjava.String.toString(com.renmevik.wmlsjava.Float.toFloat(vAmount));
        vImporte = com.renmevik.wmlsjava.String.formatCurrency(vAmount,false);

        vAmountCash = formatImporte(WMLBrowser.getVar("vAmountCash"));
        vAmountCash = com.renmevik.wmlsjava.String.toString(com.renmevik.wmlsjava.Float.toFloat(vAmountCash));
        vAmountCash = com.renmevik.wmlsjava.String.formatCurrency(vAmountCash,false);

        vAmountCash2 = com.renmevik.wmlsjava.Float.toFloat(formatImporte(WMLBrowser.getVar("vAmountCash")));

        // With cash back, the amount, cash and total each get their own 21-column line for the
        // double-width font, and vValueRefundTotal holds amount plus cash. Without cash back a
        // single line is built from the symbol, one space and the amount.
        if(vAmountCash2>0){

            WMLBrowser.setVar("vValueRefundTotal",com.renmevik.wmlsjava.String.toString(vAmountCash2 + com.renmevik.wmlsjava.Float.toFloat(formatImporte(WMLBrowser.getVar("vAmount")))));

            vImporteTotal = com.renmevik.wmlsjava.String.formatCurrency(com.renmevik.wmlsjava.String.toString(vAmountCash2 + com.renmevik.wmlsjava.Float.toFloat(formatImporte(WMLBrowser.getVar("vAmount")))),false);

            vImportePrinter = justificaStrings("IMP  " + com.renmevik.wmlsjava.String.trim(WMLBrowser.getVar("vCurrencySimbol")),com.renmevik.wmlsjava.String.trim(vImporte),true);

            vImporteCash = justificaStrings("RET  " + com.renmevik.wmlsjava.String.trim(WMLBrowser.getVar("vCurrencySimbol")),com.renmevik.wmlsjava.String.trim(vAmountCash),true);

            vAmountTot = justificaStrings("TOT  " + com.renmevik.wmlsjava.String.trim(WMLBrowser.getVar("vCurrencySimbol")),com.renmevik.wmlsjava.String.trim(vImporteTotal),true);

        } else {

            vImportePrinter = WMLBrowser.getVar("vCurrencySimbol") + com.renmevik.wmlsjava.String.padLeft(vImporte," ", com.renmevik.wmlsjava.String.length(vImporte) + 1);
            WMLBrowser.setVar("vValueRefundTotal",com.renmevik.wmlsjava.String.toString(com.renmevik.wmlsjava.Float.toFloat(formatImporte(WMLBrowser.getVar("vAmount")))));
        }

        // A tip replaces the amount line with cash plus amount plus tip, formatted to two
        // decimals, and sets vValueRefundTotal to the same sum.
        if ((WMLBrowser.getVar("vTip").compareTo("1")==0) && ((com.renmevik.wmlsjava.Float.toFloat(WMLBrowser.getVar("vTipAmount"))) > 0)) {

            vImportePrinter = WMLBrowser.getVar("vCurrencySimbol") + " " + com.renmevik.wmlsjava.String.formatCurrency(com.renmevik.wmlsjava.String.format("%.2f", vAmountCash2 + com.renmevik.wmlsjava.Float.toFloat(formatImporte(WMLBrowser.getVar("vAmount"))) + com.renmevik.wmlsjava.Float.toFloat(formatImporte(WMLBrowser.getVar("vTipAmount")))),false);

            WMLBrowser.setVar("vValueRefundTotal",com.renmevik.wmlsjava.String.toString(com.renmevik.wmlsjava.String.toString(vAmountCash2 + com.renmevik.wmlsjava.Float.toFloat(formatImporte(WMLBrowser.getVar("vAmount"))) + com.renmevik.wmlsjava.Float.toFloat(formatImporte(WMLBrowser.getVar("vTipAmount"))))));

        }

        // Type 2 rebuilds vImporte and the amount line once more from the amount plus any tip and
        // cash. Being the last assignment, it wins over the two branches above for that type.
        if (WMLBrowser.getVar("vTipoTrx").compareTo("2")==0) {

            double resp = com.renmevik.wmlsjava.Float.toFloat(formatImporte(WMLBrowser.getVar("vAmount")));

            if (WMLBrowser.getVar("vTipAmount").compareTo("")!=0) {
                resp = resp + com.renmevik.wmlsjava.Float.toFloat(formatImporte(WMLBrowser.getVar("vTipAmount")));
            }

            if (WMLBrowser.getVar("vAmountCash").compareTo("")!=0) {
                resp = resp + com.renmevik.wmlsjava.Float.toFloat(formatImporte(WMLBrowser.getVar("vAmountCash")));
            }

            vImporte = com.renmevik.wmlsjava.String.formatCurrency(com.renmevik.wmlsjava.String.format("%.2f", resp),false);
            vImportePrinter = WMLBrowser.getVar("vCurrencySimbol")+ com.renmevik.wmlsjava.String.padLeft(vImporte," ", (com.renmevik.wmlsjava.String.length(vImporte)+1));
        }

        WMLBrowser.setVar("vImporte",vImporte);

        WMLBrowser.setVar("vImportePrinter",vImportePrinter);

        // The cash and total lines are stored only when the cash-back branch built them, since
        // both start as "".
        if (vImporteCash.compareTo("")!=0) {
            WMLBrowser.setVar("vImporteCash",vImporteCash);
        }

        if (vAmountTot.compareTo("")!=0){
            WMLBrowser.setVar("vImporteTot",vAmountTot);
            WMLBrowser.setVar("vImporteTotal",vImporteTotal);
            }

        // Signature lines are prepared only for card operation C with no online PIN and outside
        // wallets. On Android the underscore rule is exactly WPRNC characters. On other platforms
        // it is padded onto the "FIRMA:" text, so the label and the rule share the WPRNC columns.
        if ( (WMLBrowser.getVar("vCardOperation").compareTo("C")==0) && (WMLBrowser.getVar("vCPIN").compareTo("1")!=0) && (WMLBrowser.getVar("isWallet").compareTo("1")!=0))
        {

            vLinha = "\nFIRMA:";
            WMLBrowser.setVar("vLinhaPreFirma",vLinha);

            if (WMLBrowser.getVar("ISANDROID").compareTo("1")==0)
            {
                vLinha = com.renmevik.wmlsjava.String.padRight("", "_", Lang.parseInt(WMLBrowser.getVar("WPRNC")));
            }
            else
            {
                vLinha = com.renmevik.wmlsjava.String.padRight(vLinha, "_", Lang.parseInt(WMLBrowser.getVar("WPRNC")));
            }

            vLinha = vLinha + "\nDOC:\n";
            WMLBrowser.setVar("vLinhaFirma",vLinha);
        }

        vLinha = "";

        // The two currency-conversion lines are written only when vFlujoDCC is 3, and use the
        // merchant name from WANmComercio.
        if(WMLBrowser.getVar("vFlujoDCC").compareTo("3")==0)
        {
            vLinha = "CONVERSION DINAMICA DE DIVISAS OFRECIDA";
            WMLBrowser.setVar("vLinhaDCC1",vLinha);

            vLinha = "POR: " + WMLBrowser.getVar("WANmComercio");
            WMLBrowser.setVar("vLinhaDCC2",vLinha);
        }

        Console.printLn("(DEBUG) RELEASE=["+ WMLBrowser.getVar("PWMAMVERSION") +"] antes=[da secao de trailer]");

        //Flujo PagaRapido
        if(WMLBrowser.getVar("vHasPgRap").compareTo("1")==0 && WMLBrowser.getVar("vAmountCash").compareTo("")==0)
        {

            // This branch is reached only with vHasPgRap 1 and no cash amount. The no-PIN text
            // further needs WAPgRapSinPIN 1 and a non-QR capture. All three texts end with the
            // same returns-policy sentence.
            if(WMLBrowser.getVar("vHasPgRap").compareTo("1")==0 && WMLBrowser.getVar("WAPgRapSinPIN").compareTo("1")==0 && WMLBrowser.getVar("vModoCapt").compareTo("QR")!=0) {
                vLinha = formatCenter("PAGA RAPIDO CON NIUBIZ",false) + "\n";
                vLinha = vLinha + formatCenter("NO REQUIERE PIN NI FIRMA.",false) + "\n";

            } else if(WMLBrowser.getVar("vModoCapt").compareTo("QR")==0){
                vLinha = "TRANSACCION REALIZADA CON QR DE NIUBIZ" + "\n";
            }else{
                vLinha = "CON EL USO DE MI CLAVE SECRETA" + "\n";
                vLinha = vLinha + "AUTORIZO ESTA TRANSACCION." + "\n";
            }

            vLinha = vLinha + "POLITICAS DE DEVOLUCION SEGUN COMERCIO.";

        } else {

            Console.printLn("(DEBUG) RELEASE=["+ WMLBrowser.getVar("PWMAMVERSION") +"] >>>Pin Online:=["+ WMLBrowser.getVar("vCPIN") +"]");

            // The charge-acceptance text is chosen for non-QR captures with card type K, type C
            // without online PIN, or type M with operation C. It is also chosen whenever f3 equals
            // 190000, whatever the capture mode. Other cases get the QR text or the PIN text.
            if (((WMLBrowser.getVar("vModoCapt").compareTo("QR")!=0) &&
                    ((WMLBrowser.getVar("vCardType").compareTo("K")==0)
                    || ((WMLBrowser.getVar("vCardType").compareTo("C")==0) && (WMLBrowser.getVar("vCPIN").compareTo("1")!=0))
                    || ((WMLBrowser.getVar("vCardType").compareTo("M")==0) && (WMLBrowser.getVar("vCardOperation").compareTo("C")==0))))
                    || (WMLBrowser.getVar("f3").compareTo("190000")==0)) {

                vLinha = "ACEPTO PAGAR AL EMISOR DE LA TARJETA" + "\n";
                vLinha = vLinha + "EL IMPORTE ANOTADO EN ESTE TITULO." + "\n";

            } else {

                if(WMLBrowser.getVar("vModoCapt").compareTo("QR")==0){
                    vLinha = "TRANSACCION REALIZADA CON QR DE NIUBIZ" + "\n";
                }else{
                    vLinha = "CON EL USO DE MI CLAVE SECRETA" + "\n";
                    vLinha = vLinha + "AUTORIZO ESTA TRANSACCION." + "\n";
                }

            }
            vLinha = vLinha + "POLITICAS DE DEVOLUCION SEGUN COMERCIO.";
        }

        Console.printLn("(DEBUG) RELEASE=["+ WMLBrowser.getVar("PWMAMVERSION") +"] depois da secaoo de trailer="+"["+vLinha+"]");

        WMLBrowser.setVar("vLinhaMsgTrailer",vLinha);
        vLinha = "POLITICAS DE DEVOLUCION SEGUN COMERCIO.";
        // vLinhaMsgTrailerCurta is always the centered policy sentence alone, whichever trailer
        // branch ran above.
        WMLBrowser.setVar("vLinhaMsgTrailerCurta", formatCenter(vLinha,false));

        Console.printLn("(DEBUG) RELEASE=["+ WMLBrowser.getVar("PWMAMVERSION") +"] depois da secao de trailer curta="+"["+vLinha+"]");

        // Chip cards (type C) get a block with the application label, the AID and the value in
        // vARQC, each on its own line.
        if(WMLBrowser.getVar("vCardType").compareTo("C")==0)
        {
            vLinha = "\n" + WMLBrowser.getVar("vAppLabel");
            vLinha = vLinha + "\nAID: "+WMLBrowser.getVar("vAID");
            vLinha = vLinha + "\nCT : "+WMLBrowser.getVar("vARQC")+"\n";
            WMLBrowser.setVar("vLinhaChip",vLinha);
        }

        if(WMLBrowser.getVar("vCardType").compareTo("C")==0)
        {
            vLinha = "AID: "+WMLBrowser.getVar("vAID");
            WMLBrowser.setVar("vLinhaAID",vLinha);

            vLinha = "LABEL: " + com.renmevik.wmlsjava.String.trim(WMLBrowser.getVar("vAppLabel"));
            WMLBrowser.setVar("vLinhaAppLabel",vLinha);
        }

        WMLBrowser.setVar("vAproxCuotas","");

        // Installments read r48 by position: characters 3 to 10 hold the installment amount and
        // character 11 an option flag. An all-zero amount clears the installment lines. Any other
        // amount is formatted, padded to 9 columns and justified against the installment count.
        if(WMLBrowser.getVar("vShare").compareTo("1")==0)
        {
            String sR48, sImporteCuotas, sOpcionDiff;

            sR48 = WMLBrowser.getVar("r48");

            sImporteCuotas = com.renmevik.wmlsjava.String.subString(sR48,3,8);
            sOpcionDiff = com.renmevik.wmlsjava.String.subString(sR48,11,1);

            Console.printLn("(DEBUG) RELEASE=["+ WMLBrowser.getVar("PWMAMVERSION") +"] sImporteCuotas=["+ sImporteCuotas+"]");
            Console.printLn("(DEBUG) RELEASE=["+ WMLBrowser.getVar("PWMAMVERSION") +"] sOpcionDiff=["+ sOpcionDiff+"]");

            if(WMLBrowser.getVar("r48").compareTo("")!=0)
            {
                if(sImporteCuotas.compareTo("00000000")!=0)
                {
                    vImporte = com.renmevik.wmlsjava.String.formatCurrency(formatImporte(sImporteCuotas),false);
                    vImporte = com.renmevik.wmlsjava.String.padRight(vImporte," ", 9);

                    WMLBrowser.setVar("vAproxCuotas", vImporte);

                    vAmountCash = "CUOTAS:" + WMLBrowser.getVar("vNumCuotas");
                    String strTemp;
                    // Under conversion flow 3 the currency symbol is left off the approximate
                    // installment amount.
                    if(WMLBrowser.getVar("vFlujoDCC").compareTo("3")==0) {
                        strTemp = "CUOTA APROXIMADA:" + com.renmevik.wmlsjava.String.trim(WMLBrowser.getVar("vAproxCuotas"));
                    }
                    else {
                        strTemp = "CUOTA APROXIMADA:" + com.renmevik.wmlsjava.String.trim(WMLBrowser.getVar("vCurrencySimbol") + WMLBrowser.getVar("vAproxCuotas"));
                    }

                    vAmountCash = justificaStrings(vAmountCash,strTemp,false);

                    WMLBrowser.setVar("vCuotasPrinter",vAmountCash);

                    // The deferral line is written only when daysDiffShare is set; otherwise
                    // vDiferidoPrinter keeps its previous value.
                    if (WMLBrowser.getVar("daysDiffShare").compareTo("")!=0) {
                       strTemp = "DIFERIDO " + WMLBrowser.getVar("daysDiffShare") + " DIAS";
                       WMLBrowser.setVar("vDiferidoPrinter", strTemp);
                    }

                }
                else
                {
                    WMLBrowser.setVar("vCuotasPrinter", "");
                    WMLBrowser.setVar("vDiferidoPrinter", "");
                }
            }
        }
    }// ----- setPrintCommonVars ---------

    /**
     * Decodes r63 into bank and reward variables by reading consecutive items with fmatItem, which
     * moves the shared cursor vP past each item it reads. vStQr is set first on every call, "4"
     * for QR and "" otherwise, and setPrintCommonVars tests it later. For QR the whole of r63 is
     * converted from hex to text as the bank name and nothing else is written. An empty r63
     * returns before any other variable is written, so earlier values remain.
     */
    static void parseField63Aprob()
    {
        String r63,codAdq,descCortaBanco,nomBanco,codPremio,tipoPremio,impDesc,descPremio;

        r63 = WMLBrowser.getVar("r63");

        if(WMLBrowser.getVar("vModoCapt").compareTo("QR")==0){
            WMLBrowser.setVar("vStQr","4");
        }else{
            WMLBrowser.setVar("vStQr","");
        }

        Console.printLn("(DEBUG) RELEASE=["+ WMLBrowser.getVar("PWMAMVERSION") +"] vStQr=["+WMLBrowser.getVar("vStQr")+"]");

        if (com.renmevik.wmlsjava.String.isEmpty(r63)) {
        	return;
        }
        else {

            if(WMLBrowser.getVar("vStQr").compareTo("")!=0)
            {
                Console.printLn("(DEBUG) RELEASE=["+ WMLBrowser.getVar("PWMAMVERSION") +"] >>>vNomBanco=["+ WMLBrowser.getVar("vNomBanco") + "]");
                WMLBrowser.setVar("vNomBanco", ISO.hexToChar(r63));
                return;
            }

            // Zeroing the cursor makes fmatItem start at the beginning of r63. vTamOc 0 turns off
            // the overall size check in fmatItem.
            WMLBrowser.setVar("vP",0);
            WMLBrowser.setVar("vPTab",0);
            WMLBrowser.setVar("vTamOc",0);

            // The items are fixed-width text (type 3) read in order: 2 bytes of acquirer code, 4
            // of short bank description, 20 of bank name and 2 of reward code, which is 4 + 8 + 40
            // + 4 = 56 hex digits.
            codAdq = fmatItem(r63, 2,3);
            descCortaBanco = fmatItem(r63, 4,3);
            nomBanco = fmatItem(r63, 20,3);
            codPremio = fmatItem(r63, 2,3);


            Console.printLn("(DEBUG) RELEASE=["+ WMLBrowser.getVar("PWMAMVERSION") +"] >>>r63=["+ r63 + "]");
            Console.printLn("(DEBUG) RELEASE=["+ WMLBrowser.getVar("PWMAMVERSION") +"] >>>codAdq=["+ codAdq + "]");
            Console.printLn("(DEBUG) RELEASE=["+ WMLBrowser.getVar("PWMAMVERSION") +"] >>>descCortaBanco=["+ descCortaBanco + "]");
            Console.printLn("(DEBUG) RELEASE=["+ WMLBrowser.getVar("PWMAMVERSION") +"] >>>nomBanco=["+ nomBanco + "]");
            Console.printLn("(DEBUG) RELEASE=["+ WMLBrowser.getVar("PWMAMVERSION") +"] >>>codPremio=["+ codPremio + "]");

            // A reward code other than "00" is followed by a 1-byte reward type and a 9-byte
            // discount amount, bringing the fixed part to 56 + 2 + 18 = 76 hex digits; everything
            // after that is the reward text. It is read as len/2 bytes with type 8, which fmatItem
            // leaves as hex, so printPremio can decode vMsgPremio pair by pair. Example: an r63 of
            // 276 digits leaves 200 digits, read as 100 bytes.
            if(codPremio.compareTo("00")!=0)
            {
                tipoPremio = fmatItem(r63, 1,3);
                impDesc = fmatItem(r63, 9,3);

                int len = com.renmevik.wmlsjava.String.length(r63)-76;

                descPremio = fmatItem(r63, len/2,8);

            }
            else
            {
              tipoPremio =  "";
              impDesc = "";
              descPremio = "";
            }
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
     * Returns pValue without its leading zeros by counting them and cutting from the first other
     * character, so "000012345" becomes "12345". Counting stops at the first non-zero character,
     * so zeros inside the number are kept. An all-zero or empty value becomes "", since the cut
     * then starts at the end.
     */
    static String formatImporte(String pValue)
    {
        int iPos;
        String vAmount;

        int iTam = com.renmevik.wmlsjava.String.length(pValue);

        iPos = 0;

        // ignora os zeros a esquerda
        for(int index = 0; index < iTam; ++index)
        {
            if(com.renmevik.wmlsjava.String.charAt(pValue, index).compareTo("0")==0)
            {
                ++iPos;
            }
            else
                break;
        }

        vAmount = com.renmevik.wmlsjava.String.subString(pValue, iPos, iTam);

        return vAmount;
    }

    /**
     * Prints the reward message in vMsgPremio, a hex string, the way printVoucherNoFinanceiro
     * prints the voucher. A leading 1E pair starts a double-size line, 0C pairs are dropped, and
     * other text runs up to the next 0A pair or the printer width. The sequence 0F450E is first
     * replaced by the hex of two centered merchant lines. Segments that begin with 0A are consumed
     * without printing. The client-copy label, when set, is printed after the message.
     */
    public static void printPremio() {

        String vDadosImpre, sDadosImpre;
        String sChar,sDados,hDadosComercio;

        vDadosImpre = WMLBrowser.getVar("vMsgPremio");

        // A value of "21" counts as nothing to print and returns before the printer is opened; an
        // empty value still opens the printer so the copy label can be printed.
        if (vDadosImpre.compareTo("21") == 0) {
            return;
        }

        Printer.open();

        if(!com.renmevik.wmlsjava.String.isEmpty(vDadosImpre)){

            String sDadosComercio = formatCenter(WMLBrowser.getVar("WANmComercio") + " - " + WMLBrowser.getVar("WAComercio"),false);
            hDadosComercio = "0A" + ISO.charToHex(sDadosComercio) + "0A";
            sDadosComercio = formatCenter(WMLBrowser.getVar("WACidComercio") + " - " + WMLBrowser.getVar("WAPais"),false);
            hDadosComercio = hDadosComercio + ISO.charToHex(sDadosComercio) + "0A0A";

            sDadosImpre = vDadosImpre;

            sDadosImpre = com.renmevik.wmlsjava.String.replace(sDadosImpre, "0F450E", hDadosComercio);

            while(com.renmevik.wmlsjava.String.length(sDadosImpre)>0){

                sChar = com.renmevik.wmlsjava.String.subString(sDadosImpre,0,2);

                Console.printLn("(DEBUG) RELEASE=["+ WMLBrowser.getVar("PWMAMVERSION") +"] sDadosImpre==["+ sDadosImpre + "]");

                if (sChar.compareTo("1E")==0){
                    sDados = getSubString(sDadosImpre,"0A");
                    // The +2 skips the leading 1E pair that getSubString dropped. The terminating
                    // pair stays at the front and is consumed on the next pass.
                    sDadosImpre = com.renmevik.wmlsjava.String.subString(sDadosImpre, com.renmevik.wmlsjava.String.length(sDados) + 2, com.renmevik.wmlsjava.String.length(sDadosImpre));

                    sDados = ISO.hexToChar(sDados);

                    //fonte grande
                    Printer.setHeightMode(1);
                    Printer.setWidthMode(2);
                    Printer.printLn(sDados);
                    Printer.setHeightMode(0);
                    Printer.setWidthMode(0);
                } else if (sChar.compareTo("0C")==0) {
                    //NOT MAPPED
                    sDadosImpre = com.renmevik.wmlsjava.String.subString(sDadosImpre, 2, com.renmevik.wmlsjava.String.length(sDadosImpre));
                } else {
                    sDados = getSubString(sDadosImpre,"0A");

                    if (sDados.compareTo("0A")==0){
                        sDadosImpre = com.renmevik.wmlsjava.String.subString(sDadosImpre, 2, com.renmevik.wmlsjava.String.length(sDadosImpre));
                    }else{
                        // Cuts the text just returned and, when the next pair is the 0A
                        // terminator, that pair too. When the scan stopped at the printer width or
                        // at a 0C pair, nothing extra is removed, so that pair starts the next
                        // pass.
                        sDadosImpre = com.renmevik.wmlsjava.String.subString(sDadosImpre, com.renmevik.wmlsjava.String.length(sDados) + (com.renmevik.wmlsjava.String.subString(sDadosImpre, com.renmevik.wmlsjava.String.length(sDados), 2).compareTo("0A") == 0 ? 2 : 0), com.renmevik.wmlsjava.String.length(sDadosImpre));
                    }

                    sDados = ISO.hexToChar(sDados);

                    if (sChar.compareTo("0A")!=0) {

                        Printer.setHeightMode(0);
                        Printer.setWidthMode(0);
                        Printer.printLn(sDados);

                    }
                }
            }
        }

        Printer.setHeightMode(0);
        Printer.setWidthMode(0);

        if(WMLBrowser.getVar("vLabelCopiaCliente").compareTo("")!=0) {
            Printer.printLn(formatCenter(WMLBrowser.getVar("vLabelCopiaCliente"),false));
        }

        Printer.close();
    }

    /**
     * Reads one item of the hex string psDados at the cursor held in browser variable vP and moves
     * vP past it, so successive calls walk the string. piTam is a size in bytes, two hex digits
     * each. Types 4, 5 and 7 are variable length: the first piTam bytes hold a length as digits
     * parsed with Lang.parseInt, and the item spans piTam plus that many bytes. Example: piTam 2
     * with prefix "0012" gives (2 + 12) * 2 = 28 hex digits.
     */
    static String fmatItem(String psDados,int piTam,int piTipo) {

      int iPos,iTamDado, iTamItem = 0;
      String sTexto,sTamOc;
      boolean bErro;
      String vP;

      sTexto = "";

      iPos = Lang.parseInt(WMLBrowser.getVar("vP"));
      iTamDado = com.renmevik.wmlsjava.String.length(psDados)-iPos;

      if((piTipo==4)||(piTipo==5)||(piTipo==7)) {
          // tamanho variavel: os primeiros piTam bytes trazem o tamanho do dado
          bErro = ((piTam*2) > iTamDado);
          if(!bErro){
              sTamOc = com.renmevik.wmlsjava.String.subString(psDados,iPos,(piTam*2));
              iTamItem = (piTam + Lang.parseInt(sTamOc))*2;
              bErro = (iTamItem>iTamDado)||((Lang.parseInt(sTamOc)>0) && (!isvalid(ISO.hexToChar(com.renmevik.wmlsjava.String.subString(psDados,iPos+(piTam*2),Lang.parseInt(sTamOc)*2)))));
              // A zero length gives empty text but still moves the cursor past the length prefix.
              if(!bErro && (Lang.parseInt(sTamOc)>0)) {
                  sTexto = com.renmevik.wmlsjava.String.subString(psDados,iPos+(piTam*2),Lang.parseInt(sTamOc)*2);
                  // Type 7 keeps the length prefix in front of the data. Type 4 decodes the text,
                  // doubles each $ so the browser does not read it as a variable reference, and
                  // URL-escapes it. Type 5 returns the raw hex data.
                  if(piTipo==7){
                      sTexto = sTamOc+sTexto;
                  }else if(piTipo==4){
                      sTexto = URL.escapeString(com.renmevik.wmlsjava.String.replace(ISO.hexToChar(sTexto), "$", "$$"));
                  }
              }
          }
      } else {
          // Fixed types take piTam bytes. Type 3 converts to text, type 1 must be all digits, type
          // 6 converts to an integer, and other types such as 8 return the hex unchanged.
          iTamItem = piTam*2;
          sTexto = com.renmevik.wmlsjava.String.subString(psDados,iPos,iTamItem);
          bErro = (iTamItem>iTamDado);
          if(piTipo==3){
              sTexto = ISO.hexToChar(sTexto);
              bErro = bErro || (!isvalid(sTexto));
          }else if(piTipo==1){
              bErro = bErro || (!com.renmevik.wmlsjava.String.isNumeric(sTexto));
          }else if(piTipo==6){
              sTexto = com.renmevik.wmlsjava.String.toString(ISO.hexToInt(sTexto,true));
          }
      }
      WMLBrowser.getVar("vT");
      // vTamAtual adds up the size of each item read; this method only adds to it and never resets
      // it.
      WMLBrowser.setVar("vTamAtual", Lang.parseInt(WMLBrowser.getVar("vTamAtual")) + (iTamItem));
      // Errors are only logged: the text read is still returned and the cursor still moves by
      // iTamItem. When a length prefix does not fit, iTamItem stays 0 and the cursor does not
      // move.
      if ( bErro || ((Lang.parseInt(WMLBrowser.getVar("vTamOc"))!=0) && (Lang.parseInt(WMLBrowser.getVar("vTamAtual")) > Lang.parseInt(WMLBrowser.getVar("vTamOc"))))){
          Console.printLn("(DEBUG) RELEASE=["+ WMLBrowser.getVar("PWMAMVERSION") +"] erro em format subcampo =[true]");
      }
      vP = com.renmevik.wmlsjava.String.toString(iPos + iTamItem);
      WMLBrowser.setVar("vP",vP);

      return sTexto;
    }

    /**
     * Rejoins a value stored by setBigVar from psName, then psName1 to psName5 in order. Empty
     * parts add nothing, so a short value comes back whole.
     */
    public static String getBigVar(String psName) {
        Console.printLn("(DEBUG) RELEASE=["+ WMLBrowser.getVar("PWMAMVERSION") +"] psName=["+ WMLBrowser.getVar(psName)+"]");
        Console.printLn("(DEBUG) RELEASE=["+ WMLBrowser.getVar("PWMAMVERSION") +"] psName1=["+ WMLBrowser.getVar(psName+"1")+"]");
        Console.printLn("(DEBUG) RELEASE=["+ WMLBrowser.getVar("PWMAMVERSION") +"] psName2=["+ WMLBrowser.getVar(psName+"2")+"]");
        Console.printLn("(DEBUG) RELEASE=["+ WMLBrowser.getVar("PWMAMVERSION") +"] psName3=["+ WMLBrowser.getVar(psName+"3")+"]");
        Console.printLn("(DEBUG) RELEASE=["+ WMLBrowser.getVar("PWMAMVERSION") +"] psName4=["+ WMLBrowser.getVar(psName+"4")+"]");
        Console.printLn("(DEBUG) RELEASE=["+ WMLBrowser.getVar("PWMAMVERSION") +"] psName5=["+ WMLBrowser.getVar(psName+"5")+"]");

        return WMLBrowser.getVar(psName)+WMLBrowser.getVar(psName+"1")+WMLBrowser.getVar(psName+"2")+WMLBrowser.getVar(psName+"3")+WMLBrowser.getVar(psName+"4")+WMLBrowser.getVar(psName+"5");
      }

    /**
     * Splits the value into 500-character chunks stored in psName and psName1 to psName5. A
     * 1200-character value is stored as 500, 500 and 200 characters, and anything past 3000
     * characters is not stored.
     */
    public static void setBigVar(String psName,String psValue) {
        WMLBrowser.setVar(psName,com.renmevik.wmlsjava.String.subString(psValue,0,500));
        WMLBrowser.setVar(psName+"1",com.renmevik.wmlsjava.String.subString(psValue,500,500));
        WMLBrowser.setVar(psName+"2",com.renmevik.wmlsjava.String.subString(psValue,500*2,500));
        WMLBrowser.setVar(psName+"3",com.renmevik.wmlsjava.String.subString(psValue,500*3,500));
        WMLBrowser.setVar(psName+"4",com.renmevik.wmlsjava.String.subString(psValue,500*4,500));
        WMLBrowser.setVar(psName+"5",com.renmevik.wmlsjava.String.subString(psValue,500*5,500));
    }

    /**
     * True when every bit of piBit is set in piValor, so it works for single flags and for masks:
     * bit(0x14, 0x16) is true and bit(0x14, 0x06) is false.
     */
    static boolean bit(int piBit,int piValor) {
        return (piValor&piBit)==piBit;
    }

    /**
     * Returns the same test as bit, as the string "1" or "0".
     */
    static String getBit(int piBit,int piValor){
        return bit(piBit,piValor)?"1":"0";
    }

    /**
     * Shows psMsg according to flags in piStatus: 0x10 left-aligns (center otherwise), 1 stores
     * the text in vLastMsg, 2 gives a long beep, 8 waits the default PTMR delay, and 4 goes to the
     * idle card and aborts. On Android with vError 1, the message goes to the Tx.wml#reprobada
     * card and the error flag is cleared. Otherwise the dialog is shown only while vCierreObserver
     * is below 1. Example: status 14 is 8 + 4 + 2, so beep, wait, then idle.
     */
    static void showMsg(String psMsg,int piStatus) {

        Dialogs.setAlignment("center");

        if (bit(0x10,piStatus))
          Dialogs.setAlignment("left");
        if (bit(1,piStatus))
          WMLBrowser.setVar("vLastMsg",psMsg);

        Console.printLn("(DEBUG) RELEASE=["+ WMLBrowser.getVar("PWMAMVERSION") +"] SHOW MSG=["+psMsg+"]");

        if (WMLBrowser.getVar("ISANDROID").compareTo("1")==0 && WMLBrowser.getVar("vError").compareTo("1")==0){
            WMLBrowser.setVar("vMensajeError",psMsg);
            WMLBrowser.setVar("vError","0");
            WMLBrowser.go("$(P)Tx.wml#reprobada");
            Lang.abort("");
        }
        else
        {
            if (Lang.parseInt(WMLBrowser.getVar("vCierreObserver")) < 1)
            {
                Dialogs.show("\n"+psMsg);
            }
        }

        if (bit(2,piStatus))
          WMLBrowser.beep("long",1);
        if (bit(0x8,piStatus))
          wait(0,0);
        if (bit(4,piStatus)) {
          WMLBrowser.go("$(PUIDLE)");
          Lang.abort("");
        }
    }

    /**
     * Resolves the message number through getMsg and shows the text with the same flags as
     * showMsg.
     */
    static void showMsgDb(int piMsgId,String psReplace,int piStatus) {
        showMsg(getMsg(piMsgId,psReplace),piStatus);
    }

    /**
     * Looks up a message by number: the hundreds give the view and the last two digits the key, so
     * 215 reads key "15" in view "2" and 2 reads key "02" in view "0". The text is the third
     * semicolon field of the record. A negative number returns psReplace itself as the message.
     */
    static String getMsg(int piMsgId,String psReplace){
        if (piMsgId<0)
          return psReplace;
        String sView = com.renmevik.wmlsjava.String.toString(piMsgId/100);
        String sMsg = com.renmevik.wmlsjava.String.elementAt(findFuncRecord(sView,"",piMsgId%100,2),2,";");
        // XX is replaced only when psReplace is non-empty. An empty result after that becomes
        // "PROCESANDO..", and the two-character sequence backslash-n becomes a real line break.
        if(psReplace.compareTo("")!=0)
          sMsg = com.renmevik.wmlsjava.String.replace(sMsg,"XX",psReplace);

        if(sMsg.compareTo("")==0)
            sMsg = "PROCESANDO..";

        sMsg = com.renmevik.wmlsjava.String.replace(sMsg,"\\n","\n");

        return sMsg;
      }

    /**
     * Opens the record store psDbName, selects psView with ";" as field separator, and returns the
     * record found for psKey in field piKeyPos, or "" when the store, view or record is missing.
     * The store is closed on every path that opened it.
     */
    static String findRecord(String psDbName,String psView,String psKey,int piKeyPos,boolean pbOrdered) {
          int iId,iRs = RecordStore.openStore(psDbName,false);
          String sRec = "";
          if(isvalid(iRs)) {
            // setView has to return a positive value before the search runs.
            if(RecordStore.setView(iRs,psView,0,";")>0) {
              iId = RecordStore.findRecord(iRs,psKey,piKeyPos,";",pbOrdered);
              if(isvalid(iId))
                sRec = RecordStore.getRecord(iRs,iId);
            }
            RecordStore.closeStore(iRs);
          }
          return sRec;
        }

        /**
         * Searches the func store in field 1, as an ordered search, for psKeyPrefix followed by
         * piKey zero-padded to piViewSize digits: key 5 with size 2 becomes "05".
         */
        static String findFuncRecord(String psView,String psKeyPrefix,int piKey,int piViewSize) {
          return findRecord("func",psView,psKeyPrefix+com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(piKey),"0",piViewSize),1,true);
        }

        public static void showMsgHost(String psErrorCode,int piStatus) {
          showMsg(getHostErrorMsg(psErrorCode),piStatus);
        }

        /**
         * Looks up host codes in view H of the func store: "5" and "05" both become key "05".
         * Unlike getMsg, an unknown code gives empty text and no default.
         */
        public static String getHostErrorMsg(String psErrorCode) {
          return com.renmevik.wmlsjava.String.elementAt(findFuncRecord("H","",Lang.parseInt(psErrorCode),2),2,";");
        }

        /**
         * Busy-waits until the tick counter passes a deadline. The start is piBeginTicks when
         * positive, otherwise the current tick count. The delay is piDelay, or PTMR when piDelay
         * is 0 or negative, times 50 ticks. Example: piDelay 3 waits 150 ticks.
         */
        static void wait(int piBeginTicks,int piDelay) {
            int lastTimer = (piBeginTicks > 0 ? piBeginTicks : com.renmevik.wmlsjava.System.currentTicks()) + (piDelay <= 0 ? Lang.parseInt(WMLBrowser.getVar("PTMR")) : piDelay) * 50;
            while (lastTimer > com.renmevik.wmlsjava.System.currentTicks());
        }

        /**
         * Prints one line and treats an invalid result, or a result of 4000 or 4001, as out of
         * paper. It closes the printer and any transaction store open in vRsTrx. On Android it
         * then shows a paper message on the Tx.wml#reprobada card and aborts; elsewhere it shows
         * message 2 with flags 14 (beep, wait, back to idle). Callers open the printer first, and
         * on failure it is closed for them.
         */
        public static void printLine(String str){

                    int iRet = Printer.printLn(str);

                    if( (!isvalid(iRet))
                        || (iRet == 4000)
                        || (iRet == 4001) ) {

                        Printer.close();

                        if(Lang.parseInt(WMLBrowser.getVar("vRsTrx"))>0) {
                            RecordStore.closeStore(Lang.parseInt(WMLBrowser.getVar("vRsTrx")));
                        }

                        if (WMLBrowser.getVar("ISANDROID").compareTo("1")==0){
                            WMLBrowser.setVar("vMensajeError", "\u00a1IMPRESORA SIN PAPEL! :(");
                            WMLBrowser.go("$(P)Tx.wml#reprobada");
                            Lang.abort("");
                        }else{
                            showMsgDb(2,"",14);
                        }
                    }
        }

        /**
         * Prints one blank line through printLine, so a printer without paper sets off the failure
         * handling before a receipt is started.
         */
        public static void checkPaper() {
            Printer.open();
            printLine("\n");
            Printer.close();
        }

        /**
         * Runs setPrintCommonVars. For voucher type T it also sets the operation label and
         * vMsgHost, which is r62s01 followed by two line breaks, or "" when r62s01 is empty.
         * print, printCopiaCliente and printDuplicado call this first.
         */
        public static void preparePrint(){

            setPrintCommonVars();

            if ((WMLBrowser.getVar("vTipoVoucher").compareTo("T")==0)) {

                WMLBrowser.setVar("vTipoOper", "VENTA");

                String sR62s01 = "";

                sR62s01 = WMLBrowser.getVar("r62s01");

                if(!com.renmevik.wmlsjava.String.isEmpty(sR62s01))
                {
                    sR62s01 = sR62s01 + "\n\n";
                }

                WMLBrowser.setVar("vMsgHost", sR62s01);

            }

        }

        /**
         * Entry point for the first receipt. The voucher text in vDadosImpre counts as printable
         * unless it is empty or "21". Type T vouchers with response code 00, 09 or 11 go to the
         * receipt card. Other cases print the voucher through goCopiaCliente when there is one, or
         * return to idle.
         */
        public static void print(){

            preparePrint();

            WMLBrowser.getVar("vApp");

            WMLBrowser.getVar("vRef");

            String sR39 = WMLBrowser.getVar("r39");

            String vDadosImpre = getBigVar("vDadosImpre");

            boolean bPrinterVoucher = true;

            if ((vDadosImpre.compareTo("21") == 0) || (com.renmevik.wmlsjava.String.isEmpty(vDadosImpre))) {
                bPrinterVoucher = false;
            }

            // The display text joins the four visor lines; the dialogs below show it above the
            // status word.
            WMLBrowser.setVar("vAppRef", WMLBrowser.getVar("vDadosVisor1") + "\n" + WMLBrowser.getVar("vDadosVisor2")+ "\n" + WMLBrowser.getVar("vDadosVisor3")+ "\n" + WMLBrowser.getVar("vDadosVisor4"));
            WMLBrowser.setVar("vStatusPrint","IMPRIMIENDO");

            // Response 09 gets a long beep with a count of 3 before printing starts.
            if (sR39.compareTo("09")==0) {
                WMLBrowser.beep("long",3);
            }

            // vVia2 "1" marks the first copy; printBodyServ reads it to choose the merchant
            // layout, and goCopiaCliente reads it to offer a second copy.
            WMLBrowser.setVar("vVia2", "1");

            if ((WMLBrowser.getVar("vTipoVoucher").compareTo("T")==0) &&
                (sR39.compareTo("00")==0 || sR39.compareTo("09")==0 || sR39.compareTo("11")==0)) {
                Dialogs.setAlignment("center");
                Dialogs.show(WMLBrowser.getVar("vAppRef")+"\n"+"IMPRIMIENDO");
                WMLBrowser.go("$(P)repserv.wml#receipt");

                Lang.abort("");

            }

            if(bPrinterVoucher)
            {
            Dialogs.setAlignment("center");
            Dialogs.show(WMLBrowser.getVar("vAppRef")+"\n"+"IMPRIMIENDO");
            goCopiaCliente();
            }
            else
            {
                WMLBrowser.go("$(PUIDLE)");
                Lang.abort("");
            }

        }

        /**
         * Prints the reward message, the client-copy label when vDuplicado is "0", a blank line,
         * the voucher text and the PCVLF feed, then picks the next card from vVia2. With "1",
         * Android clears it and goes to copiaCliente2, while other platforms go to copiaCliente
         * with vVia2 still "1". Any other value returns to idle.
         */
        public static void goCopiaCliente(){

            printPremio();

            WMLBrowser.setVar("vStatusPrint","COPIA CLIENTE");

            if(WMLBrowser.getVar("vDuplicado").compareTo("0")==0)
            {
                printLabelCopiaCliente();
            }

            Printer.open();
            Printer.printLn("\n");
            Printer.close();

            printVoucherNoFinanceiro();

            printEspacos();

            if (WMLBrowser.getVar("vVia2").compareTo("1")==0) {
                if (WMLBrowser.getVar("ISANDROID").compareTo("1")==0) {
                    WMLBrowser.setVar("vVia2", "0");
                    WMLBrowser.go("$(P)repserv.wml#copiaCliente2");
                }else{
                    WMLBrowser.go("$(P)repserv.wml#copiaCliente");
                }
            }else{
                WMLBrowser.go("$(PUIDLE)");
            }

            Lang.abort("");
        }


        /**
         * Prints the client copy. vDuplicado "0" and vVia2 "0" select the client layout and label.
         * Type T goes to the receiptCliente card. Other types print the voucher and, only when it
         * printed, the copy label and PCVLF line breaks, then return to idle.
         */
        public static void printCopiaCliente() {

            preparePrint();

            WMLBrowser.getVar("vApp");

            WMLBrowser.getVar("vRef");

            WMLBrowser.setVar("vDuplicado", "0");

            WMLBrowser.setVar("vStatusPrint","COPIA CLIENTE");

            Dialogs.setAlignment("center");

            Dialogs.show(WMLBrowser.getVar("vAppRef")+"\nCOPIA CLIENTE");

            if (WMLBrowser.getVar("vTipoVoucher").compareTo("T")==0)
            {
                WMLBrowser.setVar("vVia2", "0");
                WMLBrowser.go("$(P)repserv.wml#receiptCliente");
                Lang.abort("");
            }
            else
            {
                if(printVoucherNoFinanceiro())
                {
                    printLabelCopiaCliente();

                    Printer.open();
                    // Padding an empty string with line breaks to PCVLF characters yields PCVLF
                    // line breaks.
                    Printer.print(com.renmevik.wmlsjava.String.padLeft("","\n",Lang.parseInt(WMLBrowser.getVar("PCVLF"))));
                    Printer.close();
                }

                WMLBrowser.setVar("vVia2", "0");
                WMLBrowser.go("$(PUIDLE)");
                Lang.abort("");
            }
        }

        /**
         * Prints the receipt header and body from the lines prepared by setPrintCommonVars. The
         * acquirer, ID, masked card and amount lines use height 1 and width 2 and are centered in
         * 21 columns; the rest use the normal font. A vVia2 other than "0" marks the merchant
         * copy: it adds the merchant code, the terminal, date and installment lines, and a
         * signature capture before printBodyServ2. The client copy prints the date line under the
         * address instead.
         */
        public static void printBodyServ(){

            String line = "";

            Printer.open();

            Printer.printLogo("i:replogo.bmp");

            Printer.setHeightMode(1);
            Printer.setWidthMode(2);

            if (WMLBrowser.getVar("vLinhaAdq").compareTo("")!=0) {
                printLine(formatCenter(com.renmevik.wmlsjava.String.trim(WMLBrowser.getVar("vLinhaAdq")),true));
            }

            Printer.setHeightMode(0);
            Printer.setWidthMode(0);

            if (WMLBrowser.getVar("vTipoOper").compareTo("")!=0 && WMLBrowser.getVar("vNomBanco").compareTo("")!=0) {
                line = formatCenter(WMLBrowser.getVar("vTipoOper") + " - " + WMLBrowser.getVar("vNomBanco"),false);
                printLine(line);
            }

            Printer.setHeightMode(1);
            Printer.setWidthMode(2);

            if (WMLBrowser.getVar("vLinhaID").compareTo("")!=0) {
                printLine(formatCenter(com.renmevik.wmlsjava.String.trim(WMLBrowser.getVar("vLinhaID")),true));
            }

            Printer.setHeightMode(0);
            Printer.setWidthMode(0);

            printLine("\n\n");

            if (WMLBrowser.getVar("WANmComercio").compareTo("")!=0) {
                line = WMLBrowser.getVar("WANmComercio");
            }

            if (WMLBrowser.getVar("WAComercio").compareTo("")!=0 && (WMLBrowser.getVar("vVia2").compareTo("0")!=0)) {
                line = line + " - " + WMLBrowser.getVar("WAComercio");
            }

            printLine(formatCenter(line,false));

            line = "";

            if (WMLBrowser.getVar("WACidComercio").compareTo("")!=0){
                line = WMLBrowser.getVar("WACidComercio");
            }

            if (WMLBrowser.getVar("WAPais").compareTo("")!=0){
                line = line + " - " + WMLBrowser.getVar("WAPais");
            }

            printLine(formatCenter(line,false));

            if ((WMLBrowser.getVar("vVia2").compareTo("0")==0) && WMLBrowser.getVar("vFechaHoraPrinterCliente").compareTo("")!=0) {
                printLine(formatCenter(WMLBrowser.getVar("vFechaHoraPrinterCliente"), false));
            }

            printLine("\n\n");

            if (WMLBrowser.getVar("vLabelCopia").compareTo("")!=0) {
                printLine(formatCenter(WMLBrowser.getVar("vLabelCopia"),false));
            }

            if (WMLBrowser.getVar("vLinhaTrack1_1").compareTo("")!=0) {
                printLine(formatCenter(WMLBrowser.getVar("vLinhaTrack1_1"),false));
            }

            Printer.setHeightMode(1);
            Printer.setWidthMode(2);

            if (WMLBrowser.getVar("vLinhaTrack1_2").compareTo("")!=0) {
                printLine(formatCenter(WMLBrowser.getVar("vLinhaTrack1_2"),true));
            }

            Printer.setHeightMode(0);
            Printer.setWidthMode(0);


            if(WMLBrowser.getVar("vVia2").compareTo("0")!=0)
            {
                if (WMLBrowser.getVar("vTermLoteRefPrinter").compareTo("")!=0) {
                    printLine(formatCenter(WMLBrowser.getVar("vTermLoteRefPrinter"),false));
                }

                if (WMLBrowser.getVar("vApFechaHoraPrinter").compareTo("")!=0) {
                    printLine(formatCenter(WMLBrowser.getVar("vApFechaHoraPrinter"),false));
                }

                if (WMLBrowser.getVar("vCuotasPrinter").compareTo("")!=0) {
                    printLine(formatCenter(WMLBrowser.getVar("vCuotasPrinter"),false));
                }
            }

            Printer.setHeightMode(1);
            Printer.setWidthMode(2);

            if (WMLBrowser.getVar("vImportePrinter").compareTo("")!=0) {
                printLine(formatCenter(WMLBrowser.getVar("vImportePrinter"),true));
            }

            Printer.setHeightMode(0);
            Printer.setWidthMode(0);


            if (WMLBrowser.getVar("vVia2").compareTo("0")!=0)
            {
                printLine("\n\nFIRMA:");
                // The printer is closed before the signature step, and printBodyServ2 opens it
                // again.
                Printer.close();
                signatureServ();
            }
            printBodyServ2();
        }

        /**
         * Hands over to printingSignature in signature.wsc and stores printBodyServ2 in
         * JARNEXTCARD as the card to continue with.
         */
        public static void signatureServ(){
            WMLBrowser.setVar("JARNEXTCARD", "$(P)repserv.wsc#printBodyServ2");
            WMLBrowser.go("$(P)signature.wsc#printingSignature()");
            Lang.abort("");
        }
        /**
         * Prints the trailer text, the chip data and the software version, then goes to the card
         * named in AFTERPRINTSERV. It opens and closes the printer itself, so it can run right
         * after printBodyServ or after the signature step.
         */
        public static void printBodyServ2(){

            Printer.open();

            if (WMLBrowser.getVar("vLinhaMsgTrailer").compareTo("")!=0) {
                printLine(WMLBrowser.getVar("vLinhaMsgTrailer") + "\n");
            }

            if (WMLBrowser.getVar("vLinhaChip").compareTo("")!=0)
            {
                printLine(WMLBrowser.getVar("vLinhaChip"));
            }

            printLine("\n");

            if (WMLBrowser.getVar("WAVerSoftware").compareTo("")!=0)
            {
                printLine("VER: " + WMLBrowser.getVar("WAVerSoftware"));
            }

            printLine("\n");

            Printer.close();

            WMLBrowser.go(WMLBrowser.getVar("AFTERPRINTSERV"));
            Lang.abort("");
        }


        /**
         * Reprint path: sets voucher type T before preparePrint so the type-T variables are
         * filled. It then selects the client layout with vVia2 "0", sets vDuplicado to 1 so
         * goCopiaCliente skips the client-copy label, adds the copy label and goes to the receipt
         * card.
         */
        public static void printDuplicado(){

            WMLBrowser.setVar("vTipoVoucher", "T");

            preparePrint();

            WMLBrowser.setVar("vAppRef", "\nDUPLICADO");
            WMLBrowser.setVar("vVia2", "0");
            WMLBrowser.setVar("vDuplicado", 1);

            WMLBrowser.setVar("vLabelCopia", "<< C O P I A >>");
            WMLBrowser.go("$(P)repserv.wml#receipt");
            Lang.abort("");
        }


        /**
         * Prints the host voucher text from getBigVar, a string of hex pairs, and returns true
         * when there was text to print. It returns false when the text is empty or "21". Marker
         * sequences are expanded first: 0F450E becomes two centered merchant lines and 0F460E a
         * fixed four-line note. The loop then takes one segment per pass from the front of the
         * text until nothing is left.
         */
        public static boolean printVoucherNoFinanceiro(){

            String sChar,sDados,sDadosComercio,hDadosComercio,sDadosComercio1,hDadosComercio1, vDadosImpre, sDadosImpre, hDadosObs, sDadosObs;
            boolean imprimir = true;

            vDadosImpre = getBigVar("vDadosImpre");

            Console.printLn("(DEBUG) RELEASE=["+ WMLBrowser.getVar("PWMAMVERSION") +"] vDadosImpre==["+ vDadosImpre + "]");

            if (vDadosImpre.compareTo("21") == 0) {
                return false;
            }

            if(!com.renmevik.wmlsjava.String.isEmpty(vDadosImpre)){



                sDadosComercio = formatCenter(WMLBrowser.getVar("WANmComercio") + " - " + WMLBrowser.getVar("WAComercio"),false);
                hDadosComercio = "0A" + ISO.charToHex(sDadosComercio) + "0A";

                sDadosComercio1 = formatCenter(WMLBrowser.getVar("WACidComercio") + " - " + WMLBrowser.getVar("WAPais"),false);
                // hDadosComercio1 starts with hDadosComercio, so it holds both merchant lines.
                hDadosComercio1 = hDadosComercio + ISO.charToHex(sDadosComercio1) + "0A0A";

                sDadosObs = "OBSERVACION : Comprobante de pago ";
                hDadosObs = "0A0A" + ISO.charToHex(sDadosObs) + "0A";

                sDadosObs = "autorizado por el articulo 4 numeral ";
                hDadosObs = hDadosObs + ISO.charToHex(sDadosObs) + "0A";

                sDadosObs = "6.1 inciso D del Reglamento de ";
                hDadosObs = hDadosObs + ISO.charToHex(sDadosObs) + "0A";

                sDadosObs = "Comprobantes de Pago";
                hDadosObs = hDadosObs + ISO.charToHex(sDadosObs) + "0A";

                sDadosImpre = vDadosImpre;

                // Putting a terminator pair before each 1E ends the text ahead of it, so every 1E
                // pair starts its own segment, and getSubString never drops one from the middle of
                // a normal line.
                sDadosImpre = com.renmevik.wmlsjava.String.replace(sDadosImpre, "1E", "0A1E");   //Fijo para diferenciar salto stand de doble size

                sDadosImpre = com.renmevik.wmlsjava.String.replace(sDadosImpre, "0F450E", hDadosComercio1);

                sDadosImpre = com.renmevik.wmlsjava.String.replace(sDadosImpre, "0F460E", hDadosObs);

                Console.printLn("(DEBUG) RELEASE=["+ WMLBrowser.getVar("PWMAMVERSION") +"] sDadosImpre 1 ==["+ sDadosImpre + "]");

                Printer.open();

                while(com.renmevik.wmlsjava.String.length(sDadosImpre)>0) {

                    sChar = com.renmevik.wmlsjava.String.subString(sDadosImpre,0,2);

                    Console.printLn("(DEBUG) RELEASE=["+ WMLBrowser.getVar("PWMAMVERSION") +"] sDadosImpre==["+ sDadosImpre + "]");
                    if (sChar.compareTo("1E")==0){
                        sDados = getSubString(sDadosImpre,"0A");
                        // The +2 skips the leading 1E pair that getSubString dropped. The
                        // terminator after the double-size text stays and is handled on the next
                        // pass.
                        sDadosImpre = com.renmevik.wmlsjava.String.subString(sDadosImpre, com.renmevik.wmlsjava.String.length(sDados) + 2, com.renmevik.wmlsjava.String.length(sDadosImpre));
                        sDados = ISO.hexToChar(sDados);
                        //fonte grande
                        Printer.setHeightMode(1);
                        Printer.setWidthMode(2);
                        // Decoded text containing "invalid" is not printed, but the segment is
                        // still consumed.
                        if (com.renmevik.wmlsjava.String.find(sDados, "invalid")<0) {
                           Printer.printLn(sDados);
                        }
                    }
                    else if (sChar.compareTo("0C")==0) {
                        //NOT MAPPED
                        if (sDadosImpre.compareTo("0C")==0){
                           sDadosImpre = "";
                        } else {
                           sDadosImpre = com.renmevik.wmlsjava.String.subString(sDadosImpre, 2, com.renmevik.wmlsjava.String.length(sDadosImpre));
                        }
                    }
                    else
                    {
                        sDados = getSubString(sDadosImpre,"0A");

                        if (sDados.compareTo("0A")==0){
                            sDadosImpre = com.renmevik.wmlsjava.String.subString(sDadosImpre, 2, com.renmevik.wmlsjava.String.length(sDadosImpre));
                        }else{
                            // Removes the text just returned plus the 0A terminator when that is
                            // the next pair. After a stop at the printer width or at a 0C pair,
                            // nothing extra is removed.
                            sDadosImpre = com.renmevik.wmlsjava.String.subString(sDadosImpre, com.renmevik.wmlsjava.String.length(sDados) + (com.renmevik.wmlsjava.String.subString(sDadosImpre, com.renmevik.wmlsjava.String.length(sDados), 2).compareTo("0A") == 0 ? 2 : 0), com.renmevik.wmlsjava.String.length(sDadosImpre));
                        }
                        imprimir = true;
                        // A lone terminator followed by 1E is the pair inserted by the replacement
                        // above, so it is skipped. Example: "text 0A 1E big" becomes "text 0A 0A1E
                        // big"; after "text" prints, the lone 0A is dropped and the 1E segment
                        // follows. Other lone terminators print as blank lines.
                        if ((com.renmevik.wmlsjava.String.length(sDados)==2) && (com.renmevik.wmlsjava.String.subString(sDadosImpre,0,2).compareTo("1E")==0)){
                            imprimir = false;
                        }

                        if (imprimir) {
                            // On Android a blank line is printed as "\n" instead of the decoded
                            // pair.
                            if ((WMLBrowser.getVar("ISANDROID").compareTo("1")==0) && (sDados.compareTo("0A")==0)){
                                sDados = "\n";
                            }else{
                                sDados = ISO.hexToChar(sDados);
                            }

                            // Each normal segment goes back to the regular font, undoing any
                            // double-size segment before it.
                            Printer.setHeightMode(0);
                            Printer.setWidthMode(0);
                            if (com.renmevik.wmlsjava.String.find(sDados, "invalid")<0) {
                                Printer.printLn(sDados);
                            }
                        }
                    }
                }

                Printer.setHeightMode(0);
                Printer.setWidthMode(0);

                Printer.close();

                return true;

            }

            return false;
        }

    /**
     * Feeds PCVLF line breaks in the normal font, opening and closing the printer itself.
     */
    static void printEspacos()
    {
        Printer.open();

        Printer.setHeightMode(0);
        Printer.setWidthMode(0);
        Printer.printLn(com.renmevik.wmlsjava.String.padLeft("","\n",Lang.parseInt(WMLBrowser.getVar("PCVLF"))));

        Printer.close();
    }

    /**
     * Prints the centered client-copy label between blank lines in the normal font, opening and
     * closing the printer itself.
     */
    static void printLabelCopiaCliente()
    {
        Printer.open();

        Printer.setHeightMode(0);
        Printer.setWidthMode(0);
        Printer.printLn("\n");
        Printer.printLn(formatCenter("<< COPIA CLIENTE >>",false));
        Printer.printLn("\n");

        Printer.close();
    }

    /**
     * Shows two messages centered on the display with a blank line between them, without showMsg's
     * flags, logging or record lookup.
     */
    static void showMsgVisor(String msg1, String msg2){

        Dialogs.setAlignment("center");
        Dialogs.show("\n"+ msg1 + "\n\n" + msg2);
    }

}
