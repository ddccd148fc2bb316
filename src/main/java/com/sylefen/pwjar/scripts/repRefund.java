/*
 * Builds and prints the refund (ANULACION) receipt. Transaction values arrive as WMLBrowser
 * variables, are saved to temporary record stores, formatted into fixed-width receipt lines and
 * written through Printer. continuaProcessISO saves the data and starts print, which runs
 * preparePrint and setPrintCommonVars to fill the v...Printer variables; each later step is
 * reached through a WMLBrowser.go target and ends with Lang.abort. printBody prints the merchant
 * copy and hands off to goCopiaCliente, which leads to printCopiaCliente and printBodyCl for the
 * client copy, while printDuplicado and printCopia reprint from values that the two body methods
 * saved as env values. All state is shared through browser variables, env values and record
 * stores, so a method sees only what earlier steps have set, and text widths follow a 42-column
 * line, or 21 for double-width text.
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
 * Holds only static methods and no fields; every value passed between steps goes through
 * WMLBrowser variables, env values or record stores.
 */
public class repRefund extends Wmls2Java
{

/**
 * Stores the transaction variables named by getTrxVars as one record in rsTrxTemp and again in
 * rsTrxTempAux, and publishes the new rsTrxTemp record id as env value WATrxTempID. Both stores
 * are deleted by limpaRsTrxTemp before being reopened with the create flag set to true.
 */
public static void saveTrxTemp() {
    int iRs;
    limpaRsTrxTemp();
    iRs = RecordStore.openStore("rsTrxTemp", true);
    // Status 15 sets bits 1, 2, 4 and 8, so showMsg records the text, beeps, waits and then
    // navigates to $(PUIDLE) and calls Lang.abort.
    if (!isvalid(iRs)) {
        showMsgDb(35, "TRX", 15);
    }
    
    int iRecordId = RecordStore.addRecordFromVars(iRs, getTrxVars());
    // The store is closed before the message is shown, because the message path can navigate away
    // to $(PUIDLE).
    if (!isvalid(iRecordId)) {
        RecordStore.closeStore(iRs);
        showMsgDb(35, "TRX", 15);
    }
    
    // Only the id from rsTrxTemp is published; the id returned for the auxiliary copy is not kept.
    WMLBrowser.setEnv("WATrxTempID", iRecordId);
    
    RecordStore.closeStore(iRs);
    iRs = RecordStore.openStore("rsTrxTempAux", true);
    
    // The auxiliary store receives the same variable list as rsTrxTemp.
    RecordStore.addRecordFromVars(iRs, getTrxVars());
    RecordStore.closeStore(iRs);

}

/**
 * Deletes both temporary transaction stores; saveTrxTemp calls it first, so each save starts by
 * removing the earlier stores.
 */
static void limpaRsTrxTemp() {
	RecordStore.deleteStore("rsTrxTemp");
	RecordStore.deleteStore("rsTrxTempAux");
}

/**
 * Returns the semicolon-separated list of variable names that RecordStore.addRecordFromVars reads
 * when saving a transaction. Adding or removing a name here changes what both temporary stores
 * hold, and vCurrencySimbol appears twice in the list.
 */
static String getTrxVars() {
    return "WAComercio;WAReferenciaSend;r37;r38;vShare;vNumCuotas;" +
    				"daysDiffShare;vTipoServ;vStatusTrx;" +
    				"vStatusTip;vTipoTrx;vCurrencySimbol;" +
    				"f3;f4;r11;r12;r13;" +
    				"f14;f22;f24;f25;" +
    				"f41;f42;f48;f49;" +
    				"f54;f55;f60;f63;" +
    				"vEmpFuncCampos;" +
    				"vAppLabel;" +
    				"vARQC;vAID;" +
    				"vCardNumber;vCard4Digits;vExpiration;vCardIssuer;vCardType;" +
    				"vAmount;vTipAmount;vAmountCash;vCurrencySimbol;" +
    				"f0;f2;f11;r62s01;r62s03;r62s05;r62s07;r63;" +
    				"vWALoteTCC;" +
    				"vNumWaiter;" +
    				"vDI;vDI_1;vDI_2;vDI_3;" +
    				"vCPIN;vCPINOff;vCardOperation;vCardName;vGoOffline;vGoOfflineStatus;" +
    				"vListaPreAuth;" +
    				"r2;" +
    				"r14;" +
    				"vTipoTrxOri;" +
    				"r48;" +
    				"vTip;vServicio;vTServSes;vSesion;" +
    				"vModoCapt;vFIRMA;vPANSz;" +
    				"vFlujoDCC;vCurrencyCod;vHasPgRap;vBin;vMarca"
    				;

}

/**
 * Puts left at the start and right at the end of one receipt line and fills the gap with spaces.
 * The line is 21 columns when isCaps is true (double-width text) and 42 otherwise. When the two
 * strings together already reach the width, their concatenation is cut to exactly that width, so
 * the end of right is lost first. Example: 'FECHA: DD/MM/YY' (15) and 'HORA: HH:MM' (11) total 26
 * < 42, so 16 spaces go between them. Embedded newlines count toward the length, as in the DCC
 * lines that start with a newline.
 */
static String justificaStrings( String left, String right, boolean isCaps) {
	String strFinal;
	int iCols = isCaps ? 21 : 42;
	
	if ((com.renmevik.wmlsjava.String.length(left + right)) >= iCols) {
		strFinal = com.renmevik.wmlsjava.String.subString(left + right, 0, iCols);
	} else {
		strFinal = left;
		// Spaces are added one at a time after left until left, the padding and right together are
		// exactly iCols long.
		while ((com.renmevik.wmlsjava.String.length(strFinal + right)) < iCols) {
			strFinal = strFinal + " ";
		}
		strFinal = strFinal + right;
	}
	return strFinal;
}

/**
 * Lays three strings across one 42-column line with text3 kept flush right. It adds spaces
 * alternately after text1 and text2, starting with text1. Example: a total length of 35 needs 7
 * spaces, so text1 gets 4 and text2 gets 3. Input of 42 characters or more is cut to 42 instead.
 */
static String justifica3Strings( String text1, String text2, String text3) {
	String strFinal;
	int cont = 0;
	int iCols = 42;
	String strTmp1, strTmp2;

	if ((com.renmevik.wmlsjava.String.length(text1 + text2 + text3)) >= iCols) {
		strFinal = com.renmevik.wmlsjava.String.subString(text1 + text2 + text3, 0, iCols);
	} else {
		strTmp1 = text1;
		strTmp2 = text2;
		while ((com.renmevik.wmlsjava.String.length(strTmp1 + strTmp2 + text3)) < iCols) {
			if (cont % 2 == 0) {
				strTmp1 = strTmp1 + " ";
			}
			else {
				strTmp2 = strTmp2 + " ";
			}
			cont++;
		}
		strFinal = strTmp1 + strTmp2 + text3;
	}
	
	return strFinal;
}

/**
 * Works like justifica3Strings for four strings: padding rotates after text1, text2 and text3 in
 * that order, and text4 stays at the right end. Example: a total of 29 needs 13 spaces, giving 5,
 * 4 and 4. At 42 characters or more the concatenation is cut to 42.
 */
static String justifica4Strings( String text1, String text2, String text3, String text4) {
	String strFinal;
	int cont = 0;
	int iCols = 42;
	String strTmp1, strTmp2, strTmp3;
	
	if ((com.renmevik.wmlsjava.String.length(text1 + text2 + text3 + text4)) >= iCols) {
		strFinal = com.renmevik.wmlsjava.String.subString(text1 + text2 + text3 + text4, 0, iCols);
	} else {
		strTmp1 = text1;
		strTmp2 = text2;
		strTmp3 = text3;
		while ((com.renmevik.wmlsjava.String.length(strTmp1 + strTmp2 + strTmp3 + text4)) < iCols) {
			if ((cont % 3) == 0) {
				strTmp1 = strTmp1 + " ";
			}
			else if ((cont % 3) == 1) {
				strTmp2 = strTmp2 + " ";
			}
			else {
				strTmp3 = strTmp3 + " ";
			}
			
			cont++;
		}		
		strFinal = strTmp1 + strTmp2 + strTmp3 + text4;
	}
	
	return strFinal;
}

/**
 * Centres psField in 21 columns when pbDoubleAnchor is true and in 42 otherwise; longer text is
 * cut to the width. The left margin is (iCols - iLen) / 2 spaces and padRight fills the rest, so
 * an odd remainder puts the extra space on the right. Example: 11 characters in 42 columns get 15
 * spaces before and 16 after.
 */
static String formatCenter(String psField, boolean pbDoubleAnchor) {
	int iCols = pbDoubleAnchor ? 21 : 42;
	int iLen = com.renmevik.wmlsjava.String.length(psField);

	if (iLen > iCols) {
		return com.renmevik.wmlsjava.String.subString(psField, 0, iCols);
	}
	return com.renmevik.wmlsjava.String.padRight(com.renmevik.wmlsjava.String.padLeft("", " ", (iCols - iLen) / 2) + psField, " ", iCols);
}

/**
 * Reads one print line from the hex string vValue, taking two hex digits (one character) at a time
 * from the start. It stops at the end of the input, at the pair vParam or at the pair '0C', and
 * neither stop pair is copied. If nothing was copied yet, the result is vParam itself, which
 * callers use to spot an empty line. '1E' pairs are skipped. When the copy reaches WPRNC
 * characters (WPRNC * 2 hex digits), it appends '0A' and stops, cutting the line at the printer
 * width; skipped pairs do not count toward that length.
 */
static String getSubString(String vValue, String vParam) {

    boolean loop = true;
    String sChar;
    String sValueOut = "";
    String sValueIn = vValue;
    int iPos = 0;

    while(loop == true) {
        sChar = com.renmevik.wmlsjava.String.subString(sValueIn, iPos, 2);
        if (com.renmevik.wmlsjava.String.isEmpty(sChar)) {
            loop = false;
        } else if (sChar.compareTo(vParam) == 0 || sChar.compareTo("0C") == 0) {
			if (com.renmevik.wmlsjava.String.isEmpty(sValueOut)) {
				sValueOut = vParam;
			}
            loop = false;
		} else if (sChar.compareTo("1E") == 0) {
			// No escrever os delimitadores do imprimir
			iPos += 2;
        } else {
            sValueOut += sChar;			
			// Example: a WPRNC of 32 cuts after 64 hex digits and returns 66 digits ending in
			// '0A'.
			if(com.renmevik.wmlsjava.String.length(sValueOut) == Lang.parseInt(WMLBrowser.getVar("WPRNC"))*2) {
				sValueOut += "0A";
				loop = false;
			}
            iPos += 2;
        }
    }
    return sValueOut;
}

// True when getSubString cut the line at the printer width and appended its own "0A".
static boolean isLinhaCortada(String sDados) {
    // Example: a WPRNC of 32 gives 66. A line that ended at a stop pair is shorter than 64 digits,
    // so the two cases cannot be confused.
    return com.renmevik.wmlsjava.String.length(sDados) == Lang.parseInt(WMLBrowser.getVar("WPRNC")) * 2 + 2;
}
 
/**
 * Fills the shared receipt variables read by printBody and printBodyCl: merchant data split from
 * r43, approval and reference labels, header lines, the masked card number, amount lines,
 * signature, DCC, trailer, chip and installment lines. Many values are written only on some
 * branches, so a variable that the current branch does not set keeps whatever an earlier call
 * left. preparePrint calls this first and then overwrites the date, the time and two lines built
 * from them.
 */
static void setPrintCommonVars() {
    
    String vLinhaAdq = "";
	String vImporteTotal = "";
	String vImporteCash = "";
	String vImporteTot = "";
    String linha1, linha2, linha3, linha4, linha5;
    String vApp, vRef, vImporte, vAmountCash, vImportePrinter;
    double resp;
    String sCardName;
	String sModoCaptura;

    double vValue = 0;

	WMLBrowser.getVar("r4");
	
	String sR12 = WMLBrowser.getVar("r12");
	String sR13 = WMLBrowser.getVar("r13");
	// Código de atendimento das transações
	WMLBrowser.getVar("r39");
	// CODIGO DO COMERCIO
	String sR42 = WMLBrowser.getVar("r42");
	// DADOS DO COMERCIO
	String sR43 = WMLBrowser.getVar("r43");
	WMLBrowser.getVar("r48");
    
    WMLBrowser.setVar("vCodComercio", sR42);

	// r43 is cut at fixed offsets: 25 characters of name, 13 of city from offset 25 and 2 of
	// country from offset 38, each trimmed. When r43 is empty, the previous WANmComercio,
	// WACidComercio and WAPais stay in place and are still used below.
	if(!com.renmevik.wmlsjava.String.isEmpty(sR43)) {

		WMLBrowser.setVar("WANmComercio", com.renmevik.wmlsjava.String.trim(com.renmevik.wmlsjava.String.subString(sR43, 0, 25)));
		WMLBrowser.setVar("WACidComercio", com.renmevik.wmlsjava.String.trim(com.renmevik.wmlsjava.String.subString(sR43, 25, 13)));
		WMLBrowser.setVar("WAPais", com.renmevik.wmlsjava.String.trim(com.renmevik.wmlsjava.String.subString(sR43, 38, 2)));
		
	}

    // Field 63 is parsed only when r38 and r63 are both non-empty. parseField63Aprob sets vStQr,
    // vNomBanco and vCodAdq, which the bank line, card mask and vLinhaAdq steps below read; when
    // it is skipped, those keep their earlier values.
    if (WMLBrowser.getVar("r38").compareTo("") != 0) {
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] parse63==[" + WMLBrowser.getVar("r63") + "]");
        if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("r63"))) {
            parseField63Aprob();
        }
    }
    
    // print and printCopiaCliente read vApp and vRef back to build vAppRef.
    vApp = "AP" + WMLBrowser.getVar("r38");
    vRef = "REF" + WMLBrowser.getVar("WAReferenciaSend");

    WMLBrowser.setVar("vApp", vApp);
    WMLBrowser.setVar("vRef", vRef);

	// Time and date come from r13 followed by r12. The time is taken at offsets 8 and 10 of that
	// string prefixed with '20'; the date is taken at offsets 4, 2 and 0 of the unprefixed string,
	// as formatDate reads them.
	WMLBrowser.setVar("vTimeTrx",formatDate("20" + sR13 + sR12, "HH:MM"));
	WMLBrowser.setVar("vDateTrx",formatDate(sR13 + sR12, "DD/MM/YY"));
	// For a duplicate (vStatusDuplicado '1') of vTipoTrx '2', the date and time that printBody or
	// printBodyCl saved as vDateTrxDup and vTimeTrxDup replace the values just built.
	if ((WMLBrowser.getVar("vStatusDuplicado")).compareTo("1") == 0) {
		if ((WMLBrowser.getVar("vTipoTrx")).compareTo("2") == 0) {
			WMLBrowser.setVar("vDateTrx", WMLBrowser.getVar("vDateTrxDup"));
			WMLBrowser.setVar("vTimeTrx", WMLBrowser.getVar("vTimeTrxDup"));
		}
	}

    String sLote = "WALote";
	// LOTE is left-padded with zeros to 3 digits and REF to 4, so lot '7' and reference '12' print
	// as 'LOTE:007' and 'REF:0012'. The header is built in three layouts so that each receipt body
	// can pick one.
	linha1 = justifica3Strings("TER:" + WMLBrowser.getVar("WATerminalID"), "LOTE:" + com.renmevik.wmlsjava.String.padLeft(WMLBrowser.getVar(sLote), "0", 3), "REF:" + com.renmevik.wmlsjava.String.padLeft(WMLBrowser.getVar("WAReferenciaSend"), "0", 4));
	WMLBrowser.setVar("vTermLoteRefPrinter", linha1);
	linha1 = justifica4Strings("TER:" + WMLBrowser.getVar("WATerminalID"), "LOTE:" + com.renmevik.wmlsjava.String.padLeft(WMLBrowser.getVar(sLote), "0", 3), "REF:" + com.renmevik.wmlsjava.String.padLeft(WMLBrowser.getVar("WAReferenciaSend"), "0", 4), "AP:" + WMLBrowser.getVar("r38"));
	WMLBrowser.setVar("vTermLoteRefApPrinter", linha1);
	linha1 = justifica3Strings("AP:  " + WMLBrowser.getVar("r38"), "FECHA: " + WMLBrowser.getVar("vDateTrx"), "HORA: " + WMLBrowser.getVar("vTimeTrx"));
	WMLBrowser.setVar("vApFechaHoraPrinter", linha1);
	
	linha1 = WMLBrowser.getVar("vDateTrx") + " " + WMLBrowser.getVar("vTimeTrx");
	WMLBrowser.setVar("vApFechaHoraPrinterReducido", linha1);

	String sSelectedCom = WMLBrowser.getVar("vSelectedCom");
	// When WAMultiComercio is 'S', a non-empty vSelectedCom that differs from WANmComercio is
	// printed in place of the merchant name; WAComercio follows in both cases.
	if ((WMLBrowser.getVar("WAMultiComercio")).compareTo("S") == 0 &&
		sSelectedCom.compareTo("") != 0 &&
		sSelectedCom.compareTo(WMLBrowser.getVar("WANmComercio")) != 0) {
		linha1 = sSelectedCom + " - " + WMLBrowser.getVar("WAComercio");
	} else {
		linha1 = WMLBrowser.getVar("WANmComercio") + " - " + WMLBrowser.getVar("WAComercio");
	}
	WMLBrowser.setVar("vComercioNamecomercioPrinter", linha1);

	Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>>vMarca2=[" + WMLBrowser.getVar("vMarca") + "]");

	// QR payments show only vNomBanco, while other modes put vMarca and a space in front; the
	// result is centred in 42 columns.
	if ((WMLBrowser.getVar("vModoCapt")).compareTo("QR") == 0) {
		linha1 = formatCenter(WMLBrowser.getVar("vNomBanco"), false);
	} else {
		linha1 = formatCenter(WMLBrowser.getVar("vMarca") + " " + WMLBrowser.getVar("vNomBanco"), false);
	}
	WMLBrowser.setVar("vMarcaBancoPrinter", linha1);

	Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>>vMarcaBancoPrinter=[" + WMLBrowser.getVar("vMarcaBancoPrinter") + "]");
    
	// FECHA - TIEMPO
    linha1 = formatCenter(WMLBrowser.getVar("vDateTrx") + " - " + WMLBrowser.getVar("vTimeTrx"), false);
	WMLBrowser.setVar("vDataTimePrinter", linha1);

	Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>>vDataTimePrinter=[" + WMLBrowser.getVar("vDataTimePrinter") + "]");
    
	// The text '******', the last four digits, two spaces and city - country gets one more prefix:
	// vBin when EXTRESPONSE is non-empty, otherwise a second '******'.
	linha1 = "******" + WMLBrowser.getVar("vCard4Digits") + "  " + WMLBrowser.getVar("WACidComercio") + " - " + WMLBrowser.getVar("WAPais");
	if(WMLBrowser.getVar("EXTRESPONSE").compareTo("") != 0){
		linha1 = WMLBrowser.getVar("vBin") + linha1;
	}else{
		linha1 = "******" + linha1;
	}
	WMLBrowser.setVar("v4DigitsCidComercioPrinter", linha1);

    linha1 = justificaStrings(WMLBrowser.getVar("WANmComercio"), WMLBrowser.getVar("WACidComercio") + " - " + WMLBrowser.getVar("WAPais"), false);
	WMLBrowser.setVar("vNameComercioCidPaisPrinter", linha1);
	
	// An id in r62s05 that is neither empty nor all zeros yields vIdPrinter ' - ID:<id>', which
	// the body methods append to vTipoOper on the operation line. Otherwise vTipotrxIdPrinter is
	// set and vIdPrinter keeps its earlier value.
	if((WMLBrowser.getVar("r62s05").compareTo("") != 0)&&(WMLBrowser.getVar("r62s05").compareTo("000000000000000") != 0)){
		linha1 = " - ID:"+WMLBrowser.getVar("r62s05");
		WMLBrowser.setVar("vIdPrinter", linha1);
	}else{
		linha1 = WMLBrowser.getVar("vTipoTrx");
		WMLBrowser.setVar("vTipotrxIdPrinter", linha1);
	}
	
	// CONTACTLESS is shortened to CTLS for the CAP field; other modes print as stored.
	if ((WMLBrowser.getVar("vModoCapt")).compareTo("CONTACTLESS") == 0) {
		sModoCaptura="CTLS";
	}
	else{
		sModoCaptura=WMLBrowser.getVar("vModoCapt");
	}
    
    int size = 32 - com.renmevik.wmlsjava.String.length(WMLBrowser.getVar("WAVerSoftware")) -
    		com.renmevik.wmlsjava.String.length(sModoCaptura);
	String release = com.renmevik.wmlsjava.String.subString(WMLBrowser.getVar("PWMAMVERSION"), 0, size);
    // The version text (V., WAVerSoftware, R., MM, CCCC, PPVERSION) goes on the left and ' CAP:'
    // with the capture mode on the right, justified to 42 columns; anything past 42 is cut.
    linha2 = justificaStrings(
    			"V." + WMLBrowser.getVar("WAVerSoftware") + " R." + WMLBrowser.getVar("MM") +
                WMLBrowser.getVar("CCCC") + WMLBrowser.getVar("PPVERSION"),
                " CAP:" + sModoCaptura, false);
	WMLBrowser.setVar("vVerCapPrinter",linha2);
	
	linha3 = justificaStrings("FECHA: " + WMLBrowser.getVar("vDateTrx"), "HORA: " + WMLBrowser.getVar("vTimeTrx"), false);
	WMLBrowser.setVar("vFechaHoraPrinter",linha3);
	
	// The client variant is not justified: date and time are separated by two spaces.
	linha3 = "FECHA: " + WMLBrowser.getVar("vDateTrx") + "  HORA: " + WMLBrowser.getVar("vTimeTrx");
	WMLBrowser.setVar("vFechaHoraPrinterCliente",linha3);
    
    // Codes 01, 02 and 03 select a fixed acquirer name. Any other non-empty code stores an empty
    // vLinhaAdq, and an empty code leaves the previous value.
    if ((WMLBrowser.getVar("vCodAdq").compareTo("") != 0)) {
        if ((WMLBrowser.getVar("vCodAdq").compareTo("01") == 0)) {
            vLinhaAdq="VISA";
        } else if ((WMLBrowser.getVar("vCodAdq").compareTo("02") == 0)) {
            vLinhaAdq="AMERICAN EXPRESS";
        } else if ((WMLBrowser.getVar("vCodAdq").compareTo("03") == 0)) {
            vLinhaAdq="JCB";
        }
    WMLBrowser.setVar("vLinhaAdq", vLinhaAdq);    
    } 
	
    Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] setPrintCommon r62s05=[" + WMLBrowser.getVar("r62s05") + "]");
    
    // vLinhaID uses the same id test as vIdPrinter and is not cleared when the id is missing.
    if ((WMLBrowser.getVar("r62s05").compareTo("") != 0) && (WMLBrowser.getVar("r62s05").compareTo("000000000000000") != 0)) {
		linha3 = "ID: ";
		linha3 = linha3 + WMLBrowser.getVar("r62s05");
		WMLBrowser.setVar("vLinhaID",linha3);
    }

	// Cleared on every call so that a card holder name never carries over. Type K cards, and
	// terminals where WAIsImpTrack1 is not '1', keep it empty.
	WMLBrowser.setVar("vLinhaTrack1_1", "");
    if ((WMLBrowser.getVar("vCardType")).compareTo("K") != 0) {
		if ((WMLBrowser.getVar("WAIsImpTrack1")).compareTo("1") == 0) {
			sCardName = WMLBrowser.getVar("vCardName");
			Console.printLn("vCardName input = " + sCardName);
			// O nome do portador e sempre limpo
			if (isvalid(sCardName) || !isvalid(sCardName)) {
				sCardName = "";
			}
			
			WMLBrowser.setVar("vLinhaTrack1_1", sCardName);
		}
		
	}
	
	int padCount; 

	// The masked card number keeps the card length: a 6-character prefix, the filler from this
	// branch and the last four digits. Example: a vPANSz of 16 gives 16 - 10 = 6 asterisks, so 6 +
	// 6 + 4 = 16 characters. vTipoTrx '6' always uses 12 asterisks and QR (vStQr set) uses 6.
	if ((WMLBrowser.getVar("vTipoTrx")).compareTo("6") == 0) {
		padCount = 12;
		linha3 = com.renmevik.wmlsjava.String.padRight("*", "*", padCount);
	} else if ((WMLBrowser.getVar("vStQr")).compareTo("") != 0) {
		linha3 = "******";
		
	} else {
		padCount = Lang.parseInt(WMLBrowser.getVar("vPANSz")) - 10;
		linha3 = com.renmevik.wmlsjava.String.padRight("*", "*", padCount);
	}
			
	linha3 = linha3 + WMLBrowser.getVar("vCard4Digits");
	if(WMLBrowser.getVar("EXTRESPONSE").compareTo("") != 0){
		linha3 = WMLBrowser.getVar("vBin") + linha3;
	}else{
		linha3 = "******" + linha3;
	}
	
	// Only card type K together with vTipoTrx '6' gets the ' T' suffix.
	if ((WMLBrowser.getVar("vCardType")).compareTo("K") == 0) {
		if((WMLBrowser.getVar("vTipoTrx")).compareTo("2") != 0) {
			if ((WMLBrowser.getVar("vTipoTrx")).compareTo("6") == 0) {
				linha3 = linha3 + " T";
			}
		}
	}
			
	WMLBrowser.setVar("vLinhaTrack1_2", linha3);

    // Amounts are stripped of leading zeros by formatImporte, converted to a number and formatted
    // by formatCurrency. vValue is reused: from the next steps on it holds the cash amount, not
    // vAmount.
    vValue = com.renmevik.wmlsjava.Float.toFloat(formatImporte(WMLBrowser.getVar("vAmount")));
	vImporte = com.renmevik.wmlsjava.String.formatCurrency(com.renmevik.wmlsjava.String.toString(vValue),false);
	vAmountCash = com.renmevik.wmlsjava.String.formatCurrency(com.renmevik.wmlsjava.String.toString(com.renmevik.wmlsjava.Float.toFloat(formatImporte(WMLBrowser.getVar("vAmountCash")))), false); 
	vValue = com.renmevik.wmlsjava.Float.toFloat(formatImporte(WMLBrowser.getVar("vAmountCash")));
	// With cash back, vValueRefundTotal is the amount plus the cash, and three double-width lines
	// (21 columns) are built: IMP with the amount, RET with the cash and TOT with the sum. Without
	// cash, vImportePrinter is the currency symbol followed by the amount with one leading space,
	// because padLeft pads to length + 1.
	if (vValue > 0) {
		WMLBrowser.setVar("vValueRefundTotal", com.renmevik.wmlsjava.String.toString(vValue + com.renmevik.wmlsjava.Float.toFloat(formatImporte(WMLBrowser.getVar("vAmount")))));
		vImporteTotal = com.renmevik.wmlsjava.String.formatCurrency(com.renmevik.wmlsjava.String.toString(vValue + com.renmevik.wmlsjava.Float.toFloat(formatImporte(WMLBrowser.getVar("vAmount")))), false);
	vImportePrinter = justificaStrings("IMP  " + com.renmevik.wmlsjava.String.trim(WMLBrowser.getVar("vCurrencySimbol")), com.renmevik.wmlsjava.String.trim(vImporte), true);
		vImporteCash = justificaStrings("RET  " + com.renmevik.wmlsjava.String.trim(WMLBrowser.getVar("vCurrencySimbol")), com.renmevik.wmlsjava.String.trim(vAmountCash), true);
		vImporteTot = justificaStrings("TOT  " + com.renmevik.wmlsjava.String.trim(WMLBrowser.getVar("vCurrencySimbol")), com.renmevik.wmlsjava.String.trim(vImporteTotal), true);
	} else {
		vImportePrinter = WMLBrowser.getVar("vCurrencySimbol") + com.renmevik.wmlsjava.String.padLeft(vImporte, " ", com.renmevik.wmlsjava.String.length(vImporte) + 1);
        WMLBrowser.setVar("vValueRefundTotal", com.renmevik.wmlsjava.String.toString(com.renmevik.wmlsjava.Float.toFloat(formatImporte(WMLBrowser.getVar("vAmount")))));
	}
    
	// With tip flag '1' and a positive tip, vImportePrinter and vValueRefundTotal are rebuilt as
	// cash + amount + tip with two decimals, which replaces the IMP line from the cash branch.
	// Example: amount 20, tip 2 and no cash give 22.00.
	if ((WMLBrowser.getVar("vTip")).compareTo("1") == 0) {
		if (com.renmevik.wmlsjava.Float.toFloat(WMLBrowser.getVar("vTipAmount")) > 0) {
		vImportePrinter = WMLBrowser.getVar("vCurrencySimbol") + " " + com.renmevik.wmlsjava.String.formatCurrency(com.renmevik.wmlsjava.String.format("%.2f", vValue + com.renmevik.wmlsjava.Float.toFloat(formatImporte(WMLBrowser.getVar("vAmount"))) + com.renmevik.wmlsjava.Float.toFloat(formatImporte(WMLBrowser.getVar("vTipAmount")))),false);
			WMLBrowser.setVar("vValueRefundTotal", com.renmevik.wmlsjava.String.toString(com.renmevik.wmlsjava.String.toString(vValue + com.renmevik.wmlsjava.Float.toFloat(formatImporte(WMLBrowser.getVar("vAmount"))) + com.renmevik.wmlsjava.Float.toFloat(formatImporte(WMLBrowser.getVar("vTipAmount"))))));
		}
	}
	
	// vTipoTrx '2' recomputes vImporte itself as the amount plus any non-empty tip and cash, so
	// for this type the printed total includes all three. For other types vImporte stays the base
	// amount.
	if ((WMLBrowser.getVar("vTipoTrx")).compareTo("2") == 0) {
		resp = com.renmevik.wmlsjava.Float.toFloat(formatImporte(WMLBrowser.getVar("vAmount")));
		if ((WMLBrowser.getVar("vTipAmount")).compareTo("") != 0) {
			resp = resp + com.renmevik.wmlsjava.Float.toFloat(formatImporte(WMLBrowser.getVar("vTipAmount")));
		}
		if ((WMLBrowser.getVar("vAmountCash")).compareTo("") != 0) {
			resp = resp + com.renmevik.wmlsjava.Float.toFloat(formatImporte(WMLBrowser.getVar("vAmountCash")));
		}
		vImporte = com.renmevik.wmlsjava.String.formatCurrency(com.renmevik.wmlsjava.String.format("%.2f",resp), false);
		vImportePrinter = WMLBrowser.getVar("vCurrencySimbol") + com.renmevik.wmlsjava.String.padLeft(vImporte," ", com.renmevik.wmlsjava.String.length(vImporte) + 1);
	}
	
    WMLBrowser.setVar("vImporte", vImporte);
    WMLBrowser.setVar("vImportePrinter", vImportePrinter);
	
	// The cash and total lines are written only when the cash branch built them, so without cash
	// their earlier values remain.
	if (vImporteCash.compareTo("") != 0) {
    	WMLBrowser.setVar("vImporteCash", vImporteCash);
	}
	
	if (vImporteTot.compareTo("") != 0) {
    	WMLBrowser.setVar("vImporteTot", vImporteTot);
    	WMLBrowser.setVar("vImporteTotal", vImporteTotal);
	}

    // Signature lines are made only for card operation C without PIN (vCPIN not '1'), and never
    // for wallets. On Android the underscore run starts from an empty string, so it is WPRNC
    // underscores; elsewhere '\nFIRMA:' is padded with underscores to a length of WPRNC. 'DOC:'
    // follows on its own line.
    if ((WMLBrowser.getVar("vCardOperation")).compareTo("C") == 0  &&
		(WMLBrowser.getVar("vCPIN")).compareTo("1") != 0) {
		if((WMLBrowser.getVar("isWallet")).compareTo("1") != 0){	
			linha4 = "\nFIRMA:";
			WMLBrowser.setVar("vLinhaPreFirma",linha4);
			linha5 = com.renmevik.wmlsjava.String.padRight(WMLBrowser.getVar("ISANDROID").compareTo("1") == 0 ? "" : linha4,"_",Lang.parseInt(WMLBrowser.getVar("WPRNC"))); 
			linha5 = linha5 + "\nDOC:\n";	
			WMLBrowser.setVar("vLinhaFirma",linha5);
		}
	}

    // DCC flow 3 adds the two offer lines; printCopiaCliente sets the same two lines again before
    // the client copy.
    if ((WMLBrowser.getVar("vFlujoDCC")).compareTo("3") == 0) {
        linha4 = "CONVERSION DINAMICA DE DIVISAS OFRECIDA";
		WMLBrowser.setVar("vLinhaDCC1",linha4);
		linha4 = "POR: " + WMLBrowser.getVar("WANmComercio");
		WMLBrowser.setVar("vLinhaDCC2",linha4);
    }

	Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] antes=[da secao de trailer]");
	//CONSTANCIA PAGA RAPIDO
	if ((WMLBrowser.getVar("vHasPgRap")).compareTo("1") == 0 && (WMLBrowser.getVar("vAmountCash")).compareTo("") == 0){
		if ((WMLBrowser.getVar("vHasPgRap")).compareTo("1") == 0 && (WMLBrowser.getVar("WAPgRapSinPIN")).compareTo("1") == 0 && (WMLBrowser.getVar("vModoCapt")).compareTo("QR") != 0) {
			linha4 = formatCenter("PAGA RAPIDO CON NIUBIZ", false) + "\n";        
			linha4 = linha4 + formatCenter("NO REQUIERE PIN NI FIRMA.", false) + "\n";
		} else if ((WMLBrowser.getVar("vModoCapt")).compareTo("QR") == 0){
			linha4 = "TRANSACCION REALIZADA CON QR DE NIUBIZ\n";
		} else {
			linha4 = "CON EL USO DE MI CLAVE SECRETA\n";
			linha4 = linha4 + "AUTORIZO ESTA TRANSACCION.\n";
		}
		linha4 = linha4 + "POLITICAS DE DEVOLUCION SEGUN COMERCIO.";
	}else{
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>>Pin Online:=[" + WMLBrowser.getVar("vCPIN") + "]");

		// Outside QR, the pay-to-issuer sentence is used for card type K, for type C without
		// online PIN and for type M with operation C. f3 equal to '190000' selects it in any mode.
		// QR and the remaining cases get the same texts as in the fast-pay group.
		if ((WMLBrowser.getVar("vModoCapt")).compareTo("QR") != 0 && 	((WMLBrowser.getVar("vCardType")).compareTo("K") == 0 ||
									((WMLBrowser.getVar("vCardType")).compareTo("C") == 0 && (WMLBrowser.getVar("vCPIN")).compareTo("1") != 0) ||
									((WMLBrowser.getVar("vCardType")).compareTo("M") == 0 && (WMLBrowser.getVar("vCardOperation")).compareTo("C") == 0) ) ||
				(WMLBrowser.getVar("f3")).compareTo("190000") == 0) {
			linha4 = "ACEPTO PAGAR AL EMISOR DE LA TARJETA\n";
			linha4 = linha4 + "EL IMPORTE ANOTADO EN ESTE TITULO.\n";
		}else if ((WMLBrowser.getVar("vModoCapt")).compareTo("QR") == 0){
			linha4 = "TRANSACCION REALIZADA CON QR DE NIUBIZ\n";
		} else {
			linha4 = "CON EL USO DE MI CLAVE SECRETA\n";
			linha4 = linha4 + "AUTORIZO ESTA TRANSACCION.\n";
		}
		linha4 = linha4 + "POLITICAS DE DEVOLUCION SEGUN COMERCIO.";
	}
	Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] depois da secaoo de trailer=[" + linha4 + "]");
	WMLBrowser.setVar("vLinhaMsgTrailer",linha4);

	// The short trailer is centred in 42 columns and is the trailer printBody and endPrintBodyC1
	// print.
	linha4 = "POLITICAS DE DEVOLUCION SEGUN COMERCIO.";
	WMLBrowser.setVar("vLinhaMsgTrailerCurta",formatCenter(linha4, false));
	Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] depois da secao de trailer curta=[" + linha4 + "]");
       
	// Chip cards (type C) get the application label, AID and cryptogram block, plus separate AID
	// and label lines; other card types leave all three unchanged.
	if ((WMLBrowser.getVar("vCardType")).compareTo("C") == 0) {
		linha4 = "\n" + WMLBrowser.getVar("vAppLabel");
		linha4 = linha4 + "\nAID: " + WMLBrowser.getVar("vAID");
        linha4 = linha4 + "\nCT : " + WMLBrowser.getVar("vARQC") + "\n";
		WMLBrowser.setVar("vLinhaChip",linha4);
    }

	if ((WMLBrowser.getVar("vCardType")).compareTo("C") == 0) {
		linha4 = "AID: " + WMLBrowser.getVar("vAID");
		WMLBrowser.setVar("vLinhaAID",linha4);
		linha4 = "LABEL: " + com.renmevik.wmlsjava.String.trim(WMLBrowser.getVar("vAppLabel"));
		WMLBrowser.setVar("vLinhaAppLabel",linha4);
    }

	// vAproxCuotas is cleared first. For installments (vShare '1'), r48 holds an 8-digit amount at
	// offset 3 and a one-character option at offset 11. A non-zero amount is stripped of leading
	// zeros ('00012550' becomes '12550'), formatted, padded to 9 and printed as the approximate
	// instalment next to the count, with the currency symbol unless DCC flow 3 is active. An
	// all-zero amount clears both lines, and an empty r48 leaves them as they were.
	WMLBrowser.setVar("vAproxCuotas", "");
    if ((WMLBrowser.getVar("vShare")).compareTo("1") == 0) {
		String sR48;
		String sOpcionDiff;
		String sImporteCuotas;
		sR48 = WMLBrowser.getVar("r48");
		sImporteCuotas = com.renmevik.wmlsjava.String.subString(sR48, 3, 8);
		sOpcionDiff = com.renmevik.wmlsjava.String.subString(sR48, 11, 1);

		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] sImporteCuotas=[" + sImporteCuotas + "]");
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] sOpcionDiff=[" + sOpcionDiff + "]");
		if ((WMLBrowser.getVar("r48")).compareTo("") != 0) {
			if (sImporteCuotas.compareTo("00000000") != 0) {

                WMLBrowser.setVar("vAproxCuotas", com.renmevik.wmlsjava.String.padRight(com.renmevik.wmlsjava.String.formatCurrency(formatImporte(sImporteCuotas), false), " " , 9));
				linha4 = "CUOTAS:" + WMLBrowser.getVar("vNumCuotas");
				String linha11;
				if ((WMLBrowser.getVar("vFlujoDCC")).compareTo("3") == 0) {
					linha11 = "CUOTA APROXIMADA:" + com.renmevik.wmlsjava.String.trim(WMLBrowser.getVar("vAproxCuotas"));
				} else {
					linha11 = "CUOTA APROXIMADA:" + com.renmevik.wmlsjava.String.trim(WMLBrowser.getVar("vCurrencySimbol") + WMLBrowser.getVar("vAproxCuotas"));
				}
				linha4 = justificaStrings(linha4, linha11, false);
				WMLBrowser.setVar("vCuotasPrinter",linha4);
                
				// The deferral line is written only when daysDiffShare is non-empty; otherwise it
				// keeps its previous value.
				if ((WMLBrowser.getVar("daysDiffShare")).compareTo("") != 0) {
					linha4 = "DIFERIDO " + WMLBrowser.getVar("daysDiffShare") + " DIAS";
					WMLBrowser.setVar("vDiferidoPrinter",linha4);
					} 
				
			} else {
				WMLBrowser.setVar("vCuotasPrinter","");
				WMLBrowser.setVar("vDiferidoPrinter","");
            }
        }
    }
}

/**
 * Decodes field r63 of the approval into bank and promotion variables. In QR mode vStQr becomes
 * '4' and the whole field, decoded from hex, becomes vNomBanco. Otherwise the vP cursor is reset
 * to 0 and fmatItem reads consecutive fields, each call moving vP forward: acquirer code 2 bytes,
 * short bank text 4, bank name 20 and promotion code 2, all as type 3 text. The order of the calls
 * is the field layout, so reordering them changes what each variable receives.
 */
static void parseField63Aprob(){
	
	int restF;
	String r63 = WMLBrowser.getVar("r63");
	String codAdq, descCortaBanco, nomBanco, codPremio, tipoPremio, impDesc, descPremio;
	
	if ((WMLBrowser.getVar("vModoCapt")).compareTo("QR") == 0) {
		WMLBrowser.setVar("vStQr", "4");
	} else {
		WMLBrowser.setVar("vStQr", "");
	}
	Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] vStQr=[" + WMLBrowser.getVar("vStQr") + "]");
	
	// An empty r63 returns right after vStQr is set, leaving the bank and promotion variables
	// unchanged.
	if (com.renmevik.wmlsjava.String.isEmpty(r63)) {
        return;
	}
	
	if ((WMLBrowser.getVar("vStQr")).compareTo("") != 0) {
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>>vNomBanco=[" + WMLBrowser.getVar("vNomBanco") + "]");
		WMLBrowser.setVar("vNomBanco", ISO.hexToChar(r63));
		return;
	}
    
	// A vTamOc of 0 turns off fmatItem's maximum-length check for these reads.
	WMLBrowser.setVar("vP", 0);
    WMLBrowser.setVar("vPTab", 0);
    WMLBrowser.setVar("vTamOc", 0);
    
    codAdq = fmatItem(r63, 2, 3);
	descCortaBanco = fmatItem(r63, 4, 3);
    nomBanco = fmatItem(r63, 20, 3);
	codPremio = fmatItem(r63, 2, 3);
	
	Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>>r63=[" + r63 + "]");
	Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>>codAdq=[" + codAdq + "]");
	Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>>descCortaBanco=[" + descCortaBanco + "]");
	Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>>nomBanco=[" + nomBanco + "]");
	Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>>codPremio=[" + codPremio + "]");

	// When a promotion is present, the cursor stands at hex offset 56 (4 + 8 + 40 + 4 digits), and
	// the type and discount take 1 and 9 more bytes, reaching 76 digits. restF is the number of
	// bytes left, so a 120-digit field leaves 22. descPremio is read as type 8, which fmatItem
	// returns as raw hex, so vMsgPremio stays hex for printPremio to decode.
	if (codPremio.compareTo("00") != 0) {
		tipoPremio = fmatItem(r63, 1, 3);
		impDesc = fmatItem(r63, 9, 3);
		restF = (com.renmevik.wmlsjava.String.length(r63) - 76) / 2; 
		descPremio = fmatItem(r63, restF, 8);
	} else {	
		tipoPremio = "";
		impDesc = "";	
		descPremio = "";	
	}
	
    WMLBrowser.setVar("vCodAdq", codAdq);
	WMLBrowser.setVar("vDescCortaBanco", com.renmevik.wmlsjava.String.trim(descCortaBanco));
	WMLBrowser.setVar("vNomBanco", com.renmevik.wmlsjava.String.trim(nomBanco));
	WMLBrowser.setVar("vCodPremio", codPremio);
	WMLBrowser.setVar("vTipoPremio", tipoPremio);
	WMLBrowser.setVar("vImpDesc", impDesc);
	WMLBrowser.setVar("vMsgPremio", descPremio);
}

/**
 * Drops leading '0' characters and returns the rest unchanged. Examples: '000123' gives '123',
 * '0.50' gives '.50' and an all-zero value gives an empty string, which is why loadDCCVars and
 * lineDCC put a '0' back in front of a leading point.
 */
static String formatImporte(String pValue) {
    int iPos;
    int iTam;
    
    iTam = com.renmevik.wmlsjava.String.length(pValue);
    iPos = 0;
    
    for (int index = 0; index < iTam ; index++) {
        if (com.renmevik.wmlsjava.String.charAt(pValue,index).compareTo("0") == 0) {
            iPos++;
        } else {
            break;
        }
    }
    
	return com.renmevik.wmlsjava.String.subString(pValue,iPos, iTam);
}

/**
 * Prints the promotion message held as hex in vMsgPremio, line by line. The pair sequence '0F450E'
 * is first replaced by a hex block with the centred merchant name and number and the centred city
 * and country, separated by '0A' pairs. Each loop pass looks at the first pair: '1E' prints the
 * following line in larger height and width modes, '0C' is dropped, and anything else prints the
 * next line normally. Consumed text is removed from the front, so the loop ends when the string is
 * empty, and the client-copy label, if set, is printed last.
 */
public static void printPremio() {
    String sChar, sDados, vDadosImpre, sDadosImpre, sDadosComercio, hDadosComercio;
	
	vDadosImpre = WMLBrowser.getVar("vMsgPremio");
	// A value of exactly '21' ends the method before anything is printed, including the client
	// label.
	if (vDadosImpre.compareTo("21") == 0) {
		return;
	}

	if(!com.renmevik.wmlsjava.String.isEmpty(vDadosImpre)) {

		sDadosComercio = formatCenter(WMLBrowser.getVar("WANmComercio") + " - " + 
			WMLBrowser.getVar("WAComercio"), false);
		hDadosComercio = "0A" + ISO.charToHex(sDadosComercio) + "0A";
		sDadosComercio = formatCenter(WMLBrowser.getVar("WACidComercio") + " - " + 
			WMLBrowser.getVar("WAPais"), false);
		hDadosComercio = hDadosComercio + ISO.charToHex(sDadosComercio) + "0A0A";

		sDadosImpre = vDadosImpre;
			
		sDadosImpre = com.renmevik.wmlsjava.String.replace(sDadosImpre, "0F450E", hDadosComercio);
		
		while (com.renmevik.wmlsjava.String.length(sDadosImpre) > 0) {
			sChar = com.renmevik.wmlsjava.String.subString(sDadosImpre, 0, 2);
			Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] sDadosImpre==[" + sDadosImpre + "]");
			if (sChar.compareTo("1E") == 0) {
				sDados = getSubString(sDadosImpre, "0A");
				// Here the leading '1E' is skipped by getSubString and is not part of sDados. A
				// cut line therefore advances by its own length (66 = 2 for '1E' plus 64 digits).
				// A line that ended at a stop pair advances by length + 2, which leaves the stop
				// pair for the next pass.
				sDadosImpre = com.renmevik.wmlsjava.String.subString(sDadosImpre, com.renmevik.wmlsjava.String.length(sDados) + (isLinhaCortada(sDados) ? 0 : 2),
					com.renmevik.wmlsjava.String.length(sDadosImpre));                            
				sDados = ISO.hexToChar(sDados);
				// Height and width are reset right after the line, so the enlarged style applies
				// to that line only.
				Printer.setHeightMode(1);
				Printer.setWidthMode(2);
				Printer.printLn(sDados);
				Printer.setHeightMode(0);
				Printer.setWidthMode(0);
			} else if (sChar.compareTo("0C") == 0) {
				// Descarta o delimitador
				sDadosImpre = com.renmevik.wmlsjava.String.subString(sDadosImpre, 2,
					com.renmevik.wmlsjava.String.length(sDadosImpre));
			} else {
				sDados = getSubString(sDadosImpre, "0A");
                // A leading '0A' comes back from getSubString as '0A' alone, and only those two
                // digits are consumed; because sChar is '0A', nothing is printed for it.
                if (sDados.compareTo("0A") == 0) {
                    sDadosImpre = com.renmevik.wmlsjava.String.subString(sDadosImpre, 2,
                        com.renmevik.wmlsjava.String.length(sDadosImpre));
                } else {
                    // A cut line carries an appended '0A' that is not in the input, so the cursor
                    // moves by length - 2. Other lines move past their stop pair with length + 2.
                    sDadosImpre = com.renmevik.wmlsjava.String.subString(sDadosImpre, com.renmevik.wmlsjava.String.length(sDados) + (isLinhaCortada(sDados) ? -2 : 2),
                        com.renmevik.wmlsjava.String.length(sDadosImpre));
                }

				sDados = ISO.hexToChar(sDados);
				if (sChar.compareTo("0A") != 0) {
					Printer.setHeightMode(0);
					Printer.setWidthMode(0);
					Printer.printLn(sDados);
				}  
			}
		}
	}
	
	// Modes are reset here as well because an empty vMsgPremio skips the loop.
	Printer.setHeightMode(0);
	Printer.setWidthMode(0);

	if ((WMLBrowser.getVar("vLabelCopiaCliente")).compareTo("") != 0) {
		Printer.printLn(formatCenter(WMLBrowser.getVar("vLabelCopiaCliente"), false));	
	}	
}

/**
 * Turns a digit string laid out as year (4), month (2), day (2), hours, minutes and seconds into
 * 'MMM DD YYYY-hh:mm:ss'. The month name comes from the semicolon list at index month - 1, so
 * month '03' gives index 2, 'MAR'. Month names are not all three letters ('MAYO', 'SEPT').
 */
static String formatDateToPrint(String data) {
    
    String ano = com.renmevik.wmlsjava.String.subString(data,0,4);
    String dia = com.renmevik.wmlsjava.String.subString(data,6,2);
    String mes = com.renmevik.wmlsjava.String.subString(data,4,2);
    String meses = "ENE;FEB;MAR;ABR;MAYO;JUN;JUL;AGO;SEPT;OCT;NOV;DIC";
    
    mes=com.renmevik.wmlsjava.String.elementAt(meses, Lang.parseInt(mes)-1, ";");
    
    return(mes+" "+dia+" "+ano+"-"+com.renmevik.wmlsjava.String.subString(data,8,2)+":"+com.renmevik.wmlsjava.String.subString(data,10,2)+":"+com.renmevik.wmlsjava.String.subString(data,12,2));
}

/**
 * Reads the same layout as formatDateToPrint and returns 'DD/MMM/YYYY', with the month name from
 * the same list.
 */
static String formatDateSimple(String data) {
    
    String ano = com.renmevik.wmlsjava.String.subString(data, 0,4);
    String dia = com.renmevik.wmlsjava.String.subString(data, 6,2);
    String mes = com.renmevik.wmlsjava.String.subString(data, 4,2);
    String meses = "ENE;FEB;MAR;ABR;MAYO;JUN;JUL;AGO;SEPT;OCT;NOV;DIC";
    
    mes=com.renmevik.wmlsjava.String.elementAt(meses, Lang.parseInt(mes)-1, ";");
    return(dia+"/"+mes+"/"+ano);
}

/**
 * Cuts fixed positions out of data according to formato. Each format is tested separately, and an
 * unknown format returns an empty string. 'DD/MM/YY' reads offsets 4, 2 and 0; the other formats
 * take the month from offset 4, the day from 6 and the time from 8, 10 and 12, with a 4-digit year
 * at 0 or its last two digits at 2. 'HHMM' gives the same 'hh:mm' text as 'HH:MM'.
 */
static String formatDate(String data,String formato){
	
	String dtFormated = "";
	String mes;
	String meses;
	
	if(formato.compareTo("DD/MM/YY") == 0){
		dtFormated = com.renmevik.wmlsjava.String.subString(data,4,2) + "/";
		dtFormated = dtFormated + com.renmevik.wmlsjava.String.subString(data,2,2) + "/";
		dtFormated = dtFormated + com.renmevik.wmlsjava.String.subString(data,0,2);
	}
	
	if(formato.compareTo("HH:MM") == 0){
		dtFormated = com.renmevik.wmlsjava.String.subString(data,8,2) + ":";
		dtFormated = dtFormated + com.renmevik.wmlsjava.String.subString(data,10,2);
	}

	if(formato.compareTo("HHMM") == 0){
		dtFormated = com.renmevik.wmlsjava.String.subString(data,8,2) + ":";
		dtFormated = dtFormated + com.renmevik.wmlsjava.String.subString(data,10,2);
	}	

	if(formato.compareTo("DDMM") == 0){
		dtFormated = com.renmevik.wmlsjava.String.subString(data,6,2);
		dtFormated = dtFormated + com.renmevik.wmlsjava.String.subString(data,4,2);
	}	

	if(formato.compareTo("MMDD") == 0){
		dtFormated = com.renmevik.wmlsjava.String.subString(data,4,2);
		dtFormated = dtFormated + com.renmevik.wmlsjava.String.subString(data,6,2);
	}	

	if(formato.compareTo("DD/MM/YYYY") == 0){
		dtFormated = com.renmevik.wmlsjava.String.subString(data,6,2) + "/";
		dtFormated = dtFormated + com.renmevik.wmlsjava.String.subString(data,4,2) + "/";
		dtFormated = dtFormated + com.renmevik.wmlsjava.String.subString(data,0,4);
	}meses = "ENE;FEB;MAR;ABR;MAYO;JUN;JUL;AGO;SEPT;OCT;NOV;DIC";
		
	if(formato.compareTo("HH:MM:SS") == 0){
		dtFormated = com.renmevik.wmlsjava.String.subString(data,8,2) + ":";
		dtFormated = dtFormated + com.renmevik.wmlsjava.String.subString(data,10,2) + ":";
		dtFormated = dtFormated + com.renmevik.wmlsjava.String.subString(data,12,2);
	}	
	
	if(formato.compareTo("YYMMDD") == 0){
		dtFormated = com.renmevik.wmlsjava.String.subString(data,2,2);
		dtFormated = dtFormated + com.renmevik.wmlsjava.String.subString(data,4,2);
		dtFormated = dtFormated + com.renmevik.wmlsjava.String.subString(data,6,2);
	}	

	// 'DDMMMYY' puts the month name between day and year; month '11' gives index 10, 'NOV'.
	if(formato.compareTo("DDMMMYY") == 0){
		mes = com.renmevik.wmlsjava.String.elementAt(meses, Lang.parseInt(com.renmevik.wmlsjava.String.subString(data,4,2))-1, ";");
		dtFormated = com.renmevik.wmlsjava.String.subString(data,6,2);
		dtFormated = dtFormated + mes;
		dtFormated = dtFormated + com.renmevik.wmlsjava.String.subString(data,2,2);
	}	
	
	return dtFormated;
}

/**
 * Reads one field from the hex string psDados at the cursor kept in browser variable vP (a count
 * of hex digits), returns its text and moves vP past it. piTam is a size in bytes, so 2 * piTam
 * digits are read. Types 4, 5 and 7 start with a length prefix of piTam bytes whose digits are
 * parsed as a decimal count of following bytes; all other types are fixed size. Errors are only
 * logged: the text is still returned and vP still advanced. Example: vP 0, piTam 2 and type 3 read
 * 4 digits, decode them to 2 characters and set vP to 4.
 */
static String fmatItem(String psDados, int piTam, int piTipo) {
    String sTexto;
	String sTamOc;
    int iPos;
    int iTamItem = 0;
    int iTamDado;

    iPos = Lang.parseInt(WMLBrowser.getVar("vP"));
    sTexto = "";
    iTamDado = com.renmevik.wmlsjava.String.length(psDados) - iPos;
    boolean bErro = true;

    if(piTipo == 4 || piTipo == 5 || piTipo == 7){
        bErro = !((piTam*2) <= iTamDado);

        if (!bErro) {
			sTamOc = com.renmevik.wmlsjava.String.subString(psDados, iPos, (piTam * 2));
            // Example: piTam 2 and prefix '0005' give (2 + 5) * 2 = 14 digits for prefix and data.
            iTamItem = (piTam + Lang.parseInt(sTamOc)) * 2;
            bErro = !(iTamItem <= iTamDado && ((Lang.parseInt(sTamOc) <= 0) || isvalid(ISO.hexToChar(com.renmevik.wmlsjava.String.subString(psDados, iPos + (piTam * 2),(Lang.parseInt(sTamOc) * 2))))));
            if (!bErro && Lang.parseInt(sTamOc) > 0) {
                sTexto = com.renmevik.wmlsjava.String.subString(psDados, iPos + (piTam * 2),
                    (Lang.parseInt(sTamOc) * 2));
                // Type 7 keeps the prefix in front of the raw hex. Type 4 decodes to characters,
                // doubles each '$' and URL-escapes the result. Type 5 returns the raw hex.
                if(piTipo == 7)
                    sTexto = sTamOc + sTexto;
                else if(piTipo == 4)
                	sTexto = URL.escapeString(com.renmevik.wmlsjava.String.replace(ISO.hexToChar(sTexto),"$","$$"));
            }
        }
    }else{
        iTamItem = piTam * 2;
        sTexto = com.renmevik.wmlsjava.String.subString(psDados, iPos, iTamItem);
        bErro = ((iTamItem > iTamDado));

        // Type 3 decodes hex to characters and must be valid, type 1 must be numeric text, type 6
        // turns the hex into an integer string, and any other type returns the raw hex digits.
        if (piTipo == 3) {
            sTexto = ISO.hexToChar(sTexto);
            bErro = !(!bErro && isvalid(sTexto));
        } else if (piTipo == 1) {
            bErro = !(!bErro && com.renmevik.wmlsjava.String.isNumeric(sTexto));
        } else if (piTipo == 6) {
            sTexto = com.renmevik.wmlsjava.String.toString(ISO.hexToInt(sTexto, true));
        }
    }

	WMLBrowser.getVar("vT");
	//if para verificar se o erro esta setado ou se o tamanho ocorrencia atingiu a quantidade maxima
    WMLBrowser.setVar("vTamAtual", Lang.parseInt(WMLBrowser.getVar("vTamAtual")) + iTamItem);
	// vTamAtual adds up consumed digits across calls. A field error, or vTamAtual passing a
	// non-zero vTamOc, is only written to the console.
	if (!(!bErro && (Lang.parseInt(WMLBrowser.getVar("vTamOc")) == 0 || Lang.parseInt(WMLBrowser.getVar("vTamAtual")) <= Lang.parseInt(WMLBrowser.getVar("vTamOc"))))) {
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] erro em format subcampo =[true]");
	}
	// vP is stored as text and parsed back with Lang.parseInt on the next call, so the order of
	// calls defines the field layout.
	WMLBrowser.setVar("vP", com.renmevik.wmlsjava.String.toString(iPos + iTamItem));
    return sTexto;
}

/**
 * True only when every bit set in piBit is also set in piValor: bit(4, 15) is true and bit(16, 15)
 * is false.
 */
static boolean bit(int piBit, int piValor) {
	return ((piValor & piBit) == piBit); 
}

/**
 * Same test as bit, returned as '1' or '0'.
 */
static String getBit(int piBit, int piValor) {
	return (bit(piBit, piValor) ? "1" : "0"); 
}

/**
 * Shows psMsg and applies status flags in a fixed order. 16 left-aligns instead of centring, 1
 * stores the text as vLastMsg, 2 gives a long beep, 8 waits PTMR, and 4 goes to $(PUIDLE) and
 * calls Lang.abort. The jump comes last, so the beep and the wait still happen. Example: 0x0E (14)
 * sets 2, 4 and 8.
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



	// On Android with vError '1', the text goes to the vMensajeError screen, vError is reset to
	// '0' and Lang.abort is called before the flags after this point are handled. Otherwise the
	// dialog appears only while vCierreObserver parses to less than 1.
	if ((WMLBrowser.getVar("ISANDROID")).compareTo("1") == 0 && (WMLBrowser.getVar("vError")).compareTo("1") == 0) {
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
        // wait(0, 0) starts from the current tick count and uses PTMR as the delay.
        wait(0, 0);
	}
    
    if (bit(4, piStatus)) {
        WMLBrowser.go("$(PUIDLE)");
		Lang.abort("");
	}
}

/**
 * Looks the text up with getMsg and shows it with the given status flags.
 */
static void showMsgDb(int piMsgId, String psReplace, int piStatus) {
    showMsg(getMsg(piMsgId, psReplace), piStatus);
}

/**
 * Resolves message number piMsgId from the 'func' store. The hundreds give the view name and the
 * last two digits give the key, so 35 gives view '0' and key '35', and 235 gives view '2' and key
 * '35'. The message is the field at index 2 of the semicolon-separated record, with 'XX' replaced
 * by psReplace when psReplace is non-empty. A negative id returns psReplace unchanged.
 */
static String getMsg(int piMsgId, String psReplace) {
    String sMsg; 
	String sView;

    if (piMsgId<0) {
        return psReplace;
	}

	sView = com.renmevik.wmlsjava.String.toString(piMsgId / 100);
    sMsg = com.renmevik.wmlsjava.String.elementAt(findFuncRecord(sView, "", piMsgId % 100, 2), 2, ";");
    if (psReplace.compareTo("") != 0) {
        sMsg = com.renmevik.wmlsjava.String.replace(sMsg, "XX", psReplace);
	}
    
    // A missing record or empty text falls back to 'PROCESANDO..'. The replace that follows turns
    // a literal backslash-n pair into a real newline.
    if (sMsg.compareTo("") == 0) {
        sMsg = "PROCESANDO..";
	}

	sMsg = com.renmevik.wmlsjava.String.replace(sMsg, "\\n", "\n");
    return sMsg;
}

/**
 * Opens psDbName without creating it, sets a view on semicolon-separated fields and searches for
 * psKey at field piKeyPos. It returns the record text, or an empty string when the store, view or
 * key is not found. The store is closed only when it was opened.
 */
static String findRecord(String psDbName, String psView, String psKey, int piKeyPos, boolean pbOrdered) {
    int iRs = RecordStore.openStore(psDbName, false);
	int iId;
	String sRec;
	
    sRec = "";
    if (isvalid(iRs)) {
        if (RecordStore.setView(iRs, psView, 0, ";") > 0) {
            iId = RecordStore.findRecord(iRs, psKey, piKeyPos, ";", pbOrdered);
            if (isvalid(iId)) {
                sRec = RecordStore.getRecord(iRs, iId);
			}
        }
        
        RecordStore.closeStore(iRs);
    }    
        
    return sRec;
}

/**
 * Builds the key as psKeyPrefix plus piKey left-padded with zeros to piViewSize digits (5 with
 * size 2 gives '05') and searches field 1 of store 'func' in ordered mode.
 */
static String findFuncRecord(String psView, String psKeyPrefix, int piKey, int piViewSize) {
    return findRecord("func", psView, psKeyPrefix + com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(piKey), "0",piViewSize), 1, true);
}

public static void showMsgHost(String psErrorCode, int piStatus) {
    showMsg(getHostErrorMsg(psErrorCode), piStatus);
}

/**
 * Host response codes use view 'H' with the code parsed to a number and padded to two digits, so
 * '5' and '05' find the same record; the message is the field at index 2.
 */
public static String getHostErrorMsg(String psErrorCode) {
    return com.renmevik.wmlsjava.String.elementAt(findFuncRecord("H", "", Lang.parseInt(psErrorCode), 2), 2, ";");
}

/**
 * Busy-waits until the tick counter reaches the start plus the delay times 50. The start is
 * piBeginTicks, or the current ticks when piBeginTicks is 0 or less, and a delay of 0 or less uses
 * PTMR. Example: start 1000 and PTMR '3' wait until tick 1150.
 */
static void wait(int piBeginTicks, int piDelay) {
    int lastTimer = (piBeginTicks>0 ? piBeginTicks : com.renmevik.wmlsjava.System.currentTicks()) + (piDelay<=0 ? Lang.parseInt(WMLBrowser.getVar("PTMR")) : piDelay)*50;
    while (lastTimer > com.renmevik.wmlsjava.System.currentTicks()) {}
}

/**
 * Prints one line and checks the result. An invalid result, or the codes 4000 and 4001, closes the
 * printer, closes the record store whose handle is in vRsTrx when that is positive, and reports
 * the error. Android goes to the error card with the no-paper text; other terminals show message 2
 * with status 0x0E (beep, wait, go to idle).
 */
public static void printLine(String str) {
	int iRet = Printer.printLn(str);
	if (!isvalid(iRet) || iRet == 4000 || iRet == 4001){
		Printer.close();
		if (Lang.parseInt(WMLBrowser.getVar("vRsTrx")) > 0 ) {
			RecordStore.closeStore(Lang.parseInt(WMLBrowser.getVar("vRsTrx")));
		}
		if ((WMLBrowser.getVar("ISANDROID")).compareTo("1") == 0) {
			WMLBrowser.setVar("vMensajeError", "\u00a1IMPRESORA SIN PAPEL! :(");
			WMLBrowser.go("$(P)Tx.wml#reprobada");
			Lang.abort("");
		} else{
			showMsgDb(2, "", 0x0E); //Aviso Impresora sem papel
		}
	}
}

/**
 * Opens the printer and prints a single newline so that printLine's result check reports a printer
 * problem before a receipt is started.
 */
public static void checkPaper() {
	Printer.open();
	printLine("\n");
	Printer.close(); 
}

/**
 * Builds the two DCC text blocks: vLinhaImporteDCCPrinter with the local total and the converted
 * total, and vLinhaDCC with the currency, exchange rate and markup lines. Conversion values come
 * from vDCCVars, rejoined by getBigVar, as stored by loadDCCVars. The tip switch is read from
 * WAIsPropinaOn, or from PHABPROPON when WAIsPropinaOn is empty.
 */
static void  preparaDCC() {
	
	String linha1 = "";
	String linha2 = "";
	String vImporte;
	double vValue;
	String vImportePropina;

	String sDCCVars = getBigVar("vDCCVars");
	String propina = (WMLBrowser.getVar(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAIsPropinaOn")) ? "PHABPROPON" : "WAIsPropinaOn"));

	// vTipoTrx '4' with tip flag '1' and tips enabled prints the sale, the tip and their sum. On
	// Android the sum is recomputed from the digits with points and commas removed and two
	// decimals put back: '10.50' and '1.50' give 1050 + 150 = 1200, shown as '12.00'.
	if ((WMLBrowser.getVar("vTipoTrx")).compareTo("4") == 0 && 
		(WMLBrowser.getVar("vTip")).compareTo("1") == 0 &&
		propina.compareTo("1") == 0) {
		double rMonto;
		rMonto = com.renmevik.wmlsjava.Float.toFloat(WMLBrowser.getVar("vAmount"));
		vValue = rMonto;
		double vValueTip;
		vValueTip = com.renmevik.wmlsjava.Float.toFloat(WMLBrowser.getVar("vTipAmount"));
		vValue = vValue + vValueTip;
	    vImporte = com.renmevik.wmlsjava.String.formatCurrency(com.renmevik.wmlsjava.String.toString(vValue), false);
	
	    if ((WMLBrowser.getVar("ISANDROID")).compareTo("1") == 0) {
	        vImporte = mascaraComExpoente(2, com.renmevik.wmlsjava.String.toString(Lang.parseInt(com.renmevik.wmlsjava.String.replace(com.renmevik.wmlsjava.String.replace(WMLBrowser.getVar("vAmount"), ".", ""), ",", ""))+Lang.parseInt(com.renmevik.wmlsjava.String.replace(com.renmevik.wmlsjava.String.replace(WMLBrowser.getVar("vTipAmount"), ".", ""), ",", "")) ));
	    }
	    
	    vImportePropina = com.renmevik.wmlsjava.String.formatCurrency(com.renmevik.wmlsjava.String.toString(vValueTip), false); 
	    
	    String sMonto = com.renmevik.wmlsjava.String.formatCurrency(com.renmevik.wmlsjava.String.toString(rMonto),false);

	    linha1 = "MONTO VENTA: " + WMLBrowser.getVar("vCurrencyCod") + " "+ com.renmevik.wmlsjava.String.toString(sMonto);  
	    linha2 = linha1 + "\nPROPINA: " + WMLBrowser.getVar("vCurrencyCod") + " "+ vImportePropina + "";  
	    linha1 = "TOTAL(" + WMLBrowser.getVar("vCurrencyCod") + ")\n" + vImporte; 
	} else if ((WMLBrowser.getVar("vTipoTrx")).compareTo("1") == 0 || 
		(WMLBrowser.getVar("vTipoTrx")).compareTo("15") == 0 ||
		((WMLBrowser.getVar("vTipoTrx")).compareTo("4") == 0 && 
		(WMLBrowser.getVar("vTip")).compareTo("2") == 0 && propina.compareTo("1") == 0) || 
		((WMLBrowser.getVar("vTipoTrx")).compareTo("4") == 0 && propina.compareTo("0") == 0)) {
		// Types '1' and '15', and type '4' with vTip '2' or tips turned off, print only the base
		// amount.
		vImporte = com.renmevik.wmlsjava.String.formatCurrency(com.renmevik.wmlsjava.String.toString(WMLBrowser.getVar("vAmount")), false); 
		linha1 = "TOTAL(" + WMLBrowser.getVar("vCurrencyCod") + ")\n" + vImporte; 
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] linha1: =[" + linha1 + "]");
	} else if ((WMLBrowser.getVar("vTipoTrx")).compareTo("2") == 0) {
		// Type '2' adds a positive tip to the amount. For any vTipoTrx not matched above, the
		// local total stays empty and only the DCC lines are built.
		vValue = com.renmevik.wmlsjava.Float.toFloat(WMLBrowser.getVar("vTipAmount"));
		if (vValue > 0) {
			double rMonto;
			rMonto = com.renmevik.wmlsjava.Float.toFloat(WMLBrowser.getVar("vAmount"));
			vValue = vValue + rMonto;
			vImporte = com.renmevik.wmlsjava.String.formatCurrency(com.renmevik.wmlsjava.String.toString(vValue), false);
		} else {
			vImporte = com.renmevik.wmlsjava.String.formatCurrency(com.renmevik.wmlsjava.String.toString(WMLBrowser.getVar("vAmount")), false);
		}
		linha1 = "TOTAL(" + WMLBrowser.getVar("vCurrencyCod") + ")\n" + vImporte; 
	}
	
	// r62s24 = MONEDA ELEGIDA
	linha2 = linha2 + justificaStrings("\nMONEDA DE TRANSACCION:", WMLBrowser.getVarFromStr(sDCCVars, "vLCurrCodeAlp"), false);
	// The rate is vExcRatDCC shown with 4 decimals through mascaraComExpoente, and the converted
	// total uses the exponent in vDCCExponent.
	linha2 = linha2 + justificaStrings("\nTASA DE CAMBIO: 1 "+ WMLBrowser.getVar("vCurrencyCod") +" - " + WMLBrowser.getVarFromStr(sDCCVars, "vLCurrCodeAlp"), mascaraComExpoente(4,WMLBrowser.getVarFromStr(sDCCVars, "vExcRatDCC")), false);
	// Markup
	linha2 = linha2 + justificaStrings("\nTASA DE CONVERSION:", WMLBrowser.getVar("WAMARKUP") + "%", false);
	linha1 = linha1 + "\nTOTAL(" + WMLBrowser.getVarFromStr(sDCCVars, "vLCurrCodeAlp") + ")\n" + 
		com.renmevik.wmlsjava.String.trim(mascaraComExpoente(Lang.parseInt(WMLBrowser.getVarFromStr(sDCCVars, "vDCCExponent")),WMLBrowser.getVarFromStr(sDCCVars, "vValDCC"))) + "\n";
		
	WMLBrowser.setVar("vLinhaDCC", linha2);
	WMLBrowser.setVar("vLinhaImporteDCCPrinter", linha1);
}

/**
 * Finds the DCC data of the current transaction in store rsTrxDCC: among the records filtered by
 * WAComercio, the first one whose WAReferenciaSend matches supplies vf62s24. That text is cut at
 * fixed offsets: a 3-digit currency code at 2, a 3-letter code at 5, a 12-digit amount at 8, the
 * exponent at 20 and two 12-digit rates at 21 and 33. Derived display values are added, and the
 * list is stored through setBigVar as vDCCVars and loaded into separate variables. Without a store
 * or a match, nothing is set.
 */
static void loadDCCVars() {
	
	int iRs, iRec;
    String sRec = "";
	String sList;
	String sWhoSaleRate;
	String sExponent;
	String sImpDCC;
	String sExRate;
	String emptyStr = "";

	iRs = RecordStore.openStore("rsTrxDCC", false);

	if (!isvalid(iRs)) {
		return;
	}

	RecordStore.setFilterView(iRs, "WAComercio=" + WMLBrowser.getVar("WAComercio"), 0, "&");	
	iRec = RecordStore.findFirstRecord(iRs);

	while (isvalid(iRec)) {
		if ((RecordStore.getVarFromRecord(iRs, iRec, "WAReferenciaSend")).compareTo(WMLBrowser.getVar("WAReferenciaSend")) == 0) {
			
			sRec = RecordStore.getVarFromRecord(iRs, iRec, "vf62s24");

			WMLBrowser.setVar("vf62s24", sRec);
			
			break;
			
		}

		iRec = RecordStore.getNextRecordId(iRs, iRec);

	}

	RecordStore.closeStore(iRs);

		if (sRec.compareTo("") != 0) {
			// The exchange rate uses the first 10 of its 12 digits split 6.4: '0000034567' becomes
			// '000003.4567', then '3.4567', and a result such as '.1234' gets a leading zero. The
			// wholesale rate takes only 2 digits after the point.
			sExRate = com.renmevik.wmlsjava.String.subString(com.renmevik.wmlsjava.String.subString(sRec, 21, 12), 0, 10);
			sExRate = formatImporte(com.renmevik.wmlsjava.String.subString(sExRate, 0, 6) + "." + com.renmevik.wmlsjava.String.subString(sExRate, 6, 4));				
			sExRate = new StringBuilder().append(com.renmevik.wmlsjava.String.charAt(sExRate, 0).compareTo(".") == 0 ? "0" : emptyStr).append(sExRate).toString();

			sWhoSaleRate = com.renmevik.wmlsjava.String.subString(com.renmevik.wmlsjava.String.subString(sRec, 33, 12), 0, 10);
			sWhoSaleRate = formatImporte(com.renmevik.wmlsjava.String.subString(sWhoSaleRate, 0, 6) + "." + com.renmevik.wmlsjava.String.subString(sWhoSaleRate, 6, 2));				
			sWhoSaleRate = new StringBuilder().append(com.renmevik.wmlsjava.String.charAt(sWhoSaleRate, 0).compareTo(".") == 0 ? "0" : emptyStr).append(sWhoSaleRate).toString();

			sExponent = com.renmevik.wmlsjava.String.subString(sRec, 20, 1);
			// With exponent 0 the amount is used without a point. Otherwise a point is placed that
			// many digits from the right and the value is printed with two decimals:
			// '000000012345' with exponent 2 gives '123.45'.
			if (sExponent.compareTo("0") == 0) {
				sImpDCC = formatImporte(com.renmevik.wmlsjava.String.subString(sRec, 8, 12));
			} else {
				sImpDCC = com.renmevik.wmlsjava.String.subString(sRec, 8, 12);
				sImpDCC = com.renmevik.wmlsjava.String.format("%.2f", com.renmevik.wmlsjava.Float.toFloat(formatImporte(com.renmevik.wmlsjava.String.subString(sImpDCC, 0,
					com.renmevik.wmlsjava.String.length(sImpDCC) - Lang.parseInt(sExponent)) + "." + com.renmevik.wmlsjava.String.subString(sImpDCC,
					com.renmevik.wmlsjava.String.length(sImpDCC) - Lang.parseInt(sExponent), Lang.parseInt(sExponent)))));
			}

			// Keys and values are joined with '=' and '&' so that setVarsFromVar can set each one;
			// the raw fields are kept alongside the derived vExcRatDCC, vWhoSalRatDCC and vValDCC.
			sList =
				"vLCurrCode=" + com.renmevik.wmlsjava.String.subString(sRec, 2, 3) + 
				"&vLCurrCodeAlp=" + com.renmevik.wmlsjava.String.subString(sRec, 5, 3) +
				"&vDCCAmount=" + com.renmevik.wmlsjava.String.subString(sRec, 8, 12) +
				"&vDCCExponent=" + com.renmevik.wmlsjava.String.subString(sRec, 20, 1) +
				"&vExchangeRate=" + com.renmevik.wmlsjava.String.subString(sRec, 21, 12) +
				"&vWholeSaleRate=" + com.renmevik.wmlsjava.String.subString(sRec, 33, 12) +
				"&vExcRatDCC=" + sExRate +
				"&vWhoSalRatDCC=" + sWhoSaleRate +
				"&vValDCC=" + sImpDCC;
			setBigVar("vDCCVars", sList);
			WMLBrowser.setVarsFromVar("vDCCVars");
		}
}

/**
 * Rejoins a value that setBigVar split into six 500-character parts, in the order psName, then
 * psName1 to psName5. Each part is written to the console first.
 */
public static String getBigVar(String psName) {
	Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] psName=["+WMLBrowser.getVar(psName)+"]");
	Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] psName1=["+WMLBrowser.getVar(psName+"1")+"]");
	Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] psName2=["+WMLBrowser.getVar(psName+"2")+"]");
	Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] psName3=["+WMLBrowser.getVar(psName+"3")+"]");
	Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] psName4=["+WMLBrowser.getVar(psName+"4")+"]");
	Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] psName5=["+WMLBrowser.getVar(psName+"5")+"]");
	return WMLBrowser.getVar(psName) + 
		WMLBrowser.getVar(psName+"1") +
		WMLBrowser.getVar(psName+"2") +
		WMLBrowser.getVar(psName+"3") +
		WMLBrowser.getVar(psName+"4") +
		WMLBrowser.getVar(psName+"5");
	}

/**
 * Stores the value in 500-character chunks under psName and psName1 to psName5. Text past
 * 3000 characters is not stored.
 */
public static void setBigVar(String psName, String psValue) {
	WMLBrowser.setVar(psName, com.renmevik.wmlsjava.String.subString(psValue, 0, 500));
	WMLBrowser.setVar(psName+"1", com.renmevik.wmlsjava.String.subString(psValue, 500, 500));
	WMLBrowser.setVar(psName+"2", com.renmevik.wmlsjava.String.subString(psValue, 1000, 500));
	WMLBrowser.setVar(psName+"3", com.renmevik.wmlsjava.String.subString(psValue, 1500, 500));
	WMLBrowser.setVar(psName+"4", com.renmevik.wmlsjava.String.subString(psValue, 2000, 500));
	WMLBrowser.setVar(psName+"5", com.renmevik.wmlsjava.String.subString(psValue, 2500, 500));
	}

/**
 * Builds the same two DCC blocks as preparaDCC, but from the raw vf62s24 text, with the local
 * amount read from the variable named by psAmountVar. The foreign amount is stripped of leading
 * zeros and given its exponent by mascaraComExpoente, and the rate uses the same 6.4 split as
 * loadDCCVars.
 */
static void lineDCC(String psAmountVar) {

    String sf62s24;
	String sMon = "";
	String sMonto;
	String sExRate;
	String sExponent;
	String sLinha1, sLinha2;
	String emptyStr = "";
	
	sf62s24 = WMLBrowser.getVar("vf62s24");

	sExponent = com.renmevik.wmlsjava.String.subString(sf62s24, 20, 1);
	sMonto = formatImporte(com.renmevik.wmlsjava.String.subString(sf62s24, 8, 12));

	sMonto = mascaraComExpoente(Lang.parseInt(sExponent), sMonto);

	sMon = com.renmevik.wmlsjava.String.subString(sf62s24, 5, 3);
    if (WMLBrowser.getVar("vCurrencyCod").compareTo("PEN") == 0) {
        WMLBrowser.getVar("WASimMoneda");
    }

	sExRate = com.renmevik.wmlsjava.String.subString(com.renmevik.wmlsjava.String.subString(sf62s24, 21, 12), 0, 10);
	sExRate = formatImporte(com.renmevik.wmlsjava.String.subString(sExRate, 0, 6) + "." + com.renmevik.wmlsjava.String.subString(sExRate, 6, 4));				
	sExRate = new StringBuilder().append(com.renmevik.wmlsjava.String.charAt(sExRate, 0).compareTo(".") == 0 ? "0" : emptyStr).append(sExRate).toString();

	// The local total comes from psAmountVar through formatCurrency; the foreign total is labelled
	// with the 3-letter code at offset 5.
	sLinha1 = "TOTAL(" + WMLBrowser.getVar("vCurrencyCod") + ")\n" + com.renmevik.wmlsjava.String.formatCurrency(WMLBrowser.getVar(psAmountVar), false); 
        sLinha1 = sLinha1 + "\nTOTAL(" + sMon + ")\n" + com.renmevik.wmlsjava.String.trim(sMonto);
	sLinha2 = justificaStrings("\nMONEDA DE TRANSACCION:", sMon, false);
	sLinha2 = sLinha2 + justificaStrings("\nTASA DE CAMBIO: 1 " + WMLBrowser.getVar("vCurrencyCod") + " - " + sMon, sExRate, false);
	sLinha2 = sLinha2 + justificaStrings("\nTASA DE CONVERSION:", WMLBrowser.getVar("WAMARKUP") + "%", false);
	WMLBrowser.setVar("vLinhaDCC", sLinha2);
	WMLBrowser.setVar("vLinhaImporteDCCPrinter", sLinha1);
}

/**
 * Formats a digit string as an amount with iExpoente decimals. Leading zeros and all points are
 * removed, zeros are prepended until there are more than iExpoente digits, a point is inserted
 * iExpoente digits from the right, and commas are placed every three digits in the integer part.
 * Example: (2, '0123456') gives '123456', then '1234.56', then '1,234.56'; (2, '5') gives '005',
 * then '0.05'. With iExpoente 0 no point is added.
 */
public static String mascaraComExpoente(int iExpoente, String sValor){
	String sValor2;
	int iExpoente2;
	int iTamanhoValor;
	iExpoente2=iExpoente;
	sValor2=com.renmevik.wmlsjava.String.replace(formatImporte(sValor),".","");
	int iTamanhoInicial=com.renmevik.wmlsjava.String.length(sValor2);
	while(com.renmevik.wmlsjava.String.length(sValor2)<=iExpoente2) {
	if(iExpoente2<=0) break;
	sValor2 ="0"+sValor2;
	}

	iTamanhoValor=com.renmevik.wmlsjava.String.length(sValor2);
	if(iExpoente2>0){
		sValor2=insereChar(sValor2,iTamanhoValor-iExpoente2,".");
	}
	iTamanhoValor=iTamanhoValor-iExpoente2;
    // Commas are inserted from the right end of the integer part leftwards, so earlier insertions
    // do not shift later positions: 7 integer digits get a comma at index 4 and then at 1, giving
    // '1,234,567'.
    for(int i=iTamanhoValor;i-3>0;i=i-3){
		sValor2=insereChar(sValor2,i-3,",");
    }
 
return sValor2;
}

/**
 * Returns sString with sObjetoInserido placed before index iPos: ('123456', 4, '.') gives
 * '1234.56'.
 */
static String insereChar(String sString,int iPos,String sObjetoInserido){
	 int iTamanho;
	 iTamanho=com.renmevik.wmlsjava.String.length(sString);
     sString = com.renmevik.wmlsjava.String.subString(sString,0,iPos) + sObjetoInserido+com.renmevik.wmlsjava.String.subString(sString,iPos,iTamanho-iPos+1);
    return sString;
}

/**
 * Returns the text before the first '.' of the number's string form, so the fraction is cut off
 * without rounding: 12.9 gives '12'.
 */
public static String cortaZeros(double rNum)  {
	return com.renmevik.wmlsjava.String.elementAt(com.renmevik.wmlsjava.String.toString(rNum), 0, "."); 
}

/**
 * Finishes the refund flow. It marks vStatusTrx '0', saves the transaction with saveTrxTemp and
 * sets env WASTATUSTRX to '3' before printing, and hangs up the line when PWRLS is '0'. On
 * Android, JARNEXTCARD is pointed at print in this script and the approval card is shown first;
 * other terminals print at once.
 */
public static void continuaProcessISO() {
    
    WMLBrowser.setVar("vStatusTrx", "0");
	saveTrxTemp();
	WMLBrowser.setEnv("WASTATUSTRX", "3");
    
    if ((WMLBrowser.getVar("PWRLS")).compareTo("0") == 0) {
        WMLBrowser.hangUp();
        }
	
	if ((WMLBrowser.getVar("ISANDROID")).compareTo("1") == 0) {
		WMLBrowser.setVar("vEsAnulacion", "1");
		WMLBrowser.setVar("JARNEXTCARD","i:repRefund.wsc#print");
		WMLBrowser.go("i:Tx.wml#aprobada");
		Lang.abort("");
    } else {
        print();
    }
    
}

/**
 * Runs setPrintCommonVars, then switches the date and time to WALastDate and WALastTime, or to the
 * saved vDateTrxDup and vTimeTrxDup for a duplicate, and rebuilds vApFechaHoraPrinter and
 * vFechaHoraPrinter from them. Other lines built from the date, such as vDataTimePrinter, keep the
 * values from setPrintCommonVars. It also sets the operation labels and vIdTransaccion.
 */
public static void preparePrint(){
	String linha;
	setPrintCommonVars();
    
	WMLBrowser.setVar("vTimeTrx", WMLBrowser.getVar("WALastTime"));
    WMLBrowser.setVar("vDateTrx", WMLBrowser.getVar("WALastDate"));
	if ((WMLBrowser.getVar("vStatusDuplicado")).compareTo("1") == 0) {
		WMLBrowser.setVar("vDateTrx", WMLBrowser.getVar("vDateTrxDup"));
		WMLBrowser.setVar("vTimeTrx", WMLBrowser.getVar("vTimeTrxDup"));
	}

	Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] vTimeTrx no preparePrint=[" + WMLBrowser.getVar("vTimeTrx") + "]");
 	Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] vStatusDuplicado no preparePrint=[" + WMLBrowser.getVar("vStatusDuplicado") + "]");

	linha = justifica3Strings("AP:  " + WMLBrowser.getVar("r38"), "FECHA: " + WMLBrowser.getVar("vDateTrx"), "HORA: " + WMLBrowser.getVar("vTimeTrx"));

	WMLBrowser.setVar("vApFechaHoraPrinter", linha);
	linha = justificaStrings("FECHA: " + WMLBrowser.getVar("vDateTrx"), "HORA: " + WMLBrowser.getVar("vTimeTrx"), false);

	WMLBrowser.setVar("vFechaHoraPrinter",linha);
    
    WMLBrowser.setVar("vFechaHoraPrinter",linha);
    
    WMLBrowser.setVar("vTipoOper", "ANULACION");
    WMLBrowser.setVar("vVDOperType", "REFUND");
	
	// Para OFFLINE
	if ((WMLBrowser.getVar("vGoOffline")).compareTo("1") == 0) {
		WMLBrowser.setVar("vNomBanco", "VENTA");
	}
	
	WMLBrowser.setVar("vIdTransaccion", "");

    // Original types '15', '17' and '16' all take the unique id from the trimmed r37 at offset 6
    // for 6 characters, so '123456789012' gives '789012'. When r37 has 6 characters or fewer, the
    // whole trimmed value is used, and other types keep the empty value set just before.
    if ((WMLBrowser.getVar("vTipoTrxOri")).compareTo("15") == 0 || 
    	(WMLBrowser.getVar("vTipoTrxOri")).compareTo("17") == 0) {
		String sId;
		sId = com.renmevik.wmlsjava.String.subString(com.renmevik.wmlsjava.String.trim(WMLBrowser.getVar("r37")), 6, 6);
		if (com.renmevik.wmlsjava.String.isEmpty(sId)) {
			sId = com.renmevik.wmlsjava.String.trim(WMLBrowser.getVar("r37"));
		}
		WMLBrowser.setVar("vIdTransaccion", "ID UNICO: " + sId + "\n");
    } else if ((WMLBrowser.getVar("vTipoTrxOri")).compareTo("16") == 0) {
		String sId;
		sId = com.renmevik.wmlsjava.String.subString(com.renmevik.wmlsjava.String.trim(WMLBrowser.getVar("r37")), 6, 6);
		if (com.renmevik.wmlsjava.String.isEmpty(sId)) {
			sId = com.renmevik.wmlsjava.String.trim(WMLBrowser.getVar("r37"));
		}
        WMLBrowser.setVar("vIdTransaccion", "ID UNICO: " + sId + "\n");
    }    
}

/**
 * Starts the merchant copy. It prepares all lines, shows 'ANULAR' and vAppRef on non-Android
 * terminals, and sets vVia2 to '1' so that goCopiaCliente later offers the client copy. vAFTTITLE
 * names printBody as the step after the title: Android prints the logo and goes straight to it,
 * other terminals go through the rcptTitle card. Lang.abort ends this step once navigation is
 * requested.
 */
public static void print(){

	String vApp;
	String vRef;
	preparePrint();
	
	vApp = WMLBrowser.getVar("vApp");
	vRef = WMLBrowser.getVar("vRef");

    WMLBrowser.setVar("vAppRef",vApp + " " + vRef);
	WMLBrowser.setVar("vStatusPrint","IMPRIMIENDO");
	if ((WMLBrowser.getVar("ISANDROID")).compareTo("1") != 0) {
	    showMsgVisor("ANULAR",WMLBrowser.getVar("vAppRef"));
    }
	
	WMLBrowser.setVar("vVia2", "1");
    WMLBrowser.setVar("vAFTTITLE", "$(P)repRefund.wsc#printBody");

    if ((WMLBrowser.getVar("ISANDROID")).compareTo("1") == 0) {
        Printer.printLogo("i:replogo.bmp");
        WMLBrowser.go("$(P)$(vAFTTITLE)");
    } else {
        WMLBrowser.go("$(P)repSale.wml#rcptTitle");

    }
	Lang.abort("");
}

/**
 * Decides what follows a copy. A duplicate whose last copy was the merchant's, or a merchant-type
 * copy, returns to idle. Otherwise, while vVia2 is '1', it resets vVia2 to '0', shows the
 * client-copy card and points vAFTCOPIACL at printCopiaCliente, and duplicates and copies also
 * request printCopiaCliente directly. With vVia2 '0' the flow returns to idle, which is how the
 * call after the client copy ends.
 */
public static void goCopiaCliente() {
	if (((WMLBrowser.getVar("vUltimaVia")).compareTo("comercio") == 0 && (WMLBrowser.getVar("vStatusDuplicado")).compareTo("1") == 0) || ((WMLBrowser.getVar("vTipoCopia")).compareTo("comercio") == 0 && (WMLBrowser.getVar("vStatusCopia")).compareTo("1") == 0)) { 
		WMLBrowser.go("$(PUIDLE)");
		Lang.abort("");
	}	
	if ((WMLBrowser.getVar("vVia2")).compareTo("1") == 0) {
		WMLBrowser.setVar("vVia2", "0");
		WMLBrowser.setVar("vStatusPrint", "COPIA CLIENTE");
		WMLBrowser.setVar("vAFTCOPIACL", "$(P)repRefund.wsc#printCopiaCliente()");
		WMLBrowser.go("$(P)repSale.wml#copiaCliente");
		// em duplicado ou copia, a via do cliente e impressa automaticamente
		if ((WMLBrowser.getVar("vStatusDuplicado")).compareTo("1") == 0 || (WMLBrowser.getVar("vStatusCopia")).compareTo("1") == 0) {
			WMLBrowser.go("$(P)repRefund.wsc#printCopiaCliente()");
		}
    } else {
		WMLBrowser.go("$(PUIDLE)");
    }
	Lang.abort("");
}

/**
 * Prepares and starts the client copy: it sets the label '<< COPIA CLIENTE >>', resets vVia2 to
 * '0' so the next goCopiaCliente returns to idle, repeats the DCC offer lines for flow 3 and
 * targets printBodyCl after the title. On Android the logo is printed only while LOGOWASPRINTED is
 * '0', and the flag is then set to '1'.
 */
public static void printCopiaCliente(){
	
	String vApp;
	String vRef;
	
	vApp = WMLBrowser.getVar("vApp");
	vRef = WMLBrowser.getVar("vRef");

    WMLBrowser.setVar("vAppRef",vApp + " " + vRef);
	WMLBrowser.setVar("vStatusPrint","COPIA CLIENTE");
	if ((WMLBrowser.getVar("ISANDROID")).compareTo("1") != 0) {
		showMsgVisor(WMLBrowser.getVar("vAppRef"),WMLBrowser.getVar("vStatusPrint"));
    }

	WMLBrowser.setVar("vVia2", "0");

	if ((WMLBrowser.getVar("vFlujoDCC")).compareTo("3") == 0) {
        WMLBrowser.setVar("vLinhaDCC1","CONVERSION DINAMICA DE DIVISAS OFRECIDA");
        WMLBrowser.setVar("vLinhaDCC2","POR: " + WMLBrowser.getVar("WANmComercio"));
    }

	WMLBrowser.setVar("vLabelCopiaCliente", "<< COPIA CLIENTE >>");
    WMLBrowser.setVar("vAFTTITLE", "$(P)repRefund.wsc#printBodyCl()");

    if ((WMLBrowser.getVar("ISANDROID")).compareTo("1") == 0) {

        if ((WMLBrowser.getVar("LOGOWASPRINTED")).compareTo("0") == 0) {
           Printer.printLogo("i:replogo.bmp");
           WMLBrowser.setVar("LOGOWASPRINTED", "1");
        }

        WMLBrowser.go("$(P)$(vAFTTITLE)");
    } else {
        WMLBrowser.go("$(P)repSale.wml#rcptTitle");
    }

	Lang.abort("");
}

/**
 * Reprints the last refund. vStatusDuplicado is set before preparePrint so that the saved date and
 * time are used. The env value vDuplicadoVariables, written by printBody or printBodyCl, is
 * applied afterwards and so overrides vUltimaVia, vHasPgRap and vLinhaTrack1_1, and loadDCCVars
 * restores the DCC data. When the last copy was the client's, printBody is requested, and its
 * opening check hands control to goCopiaCliente.
 */
public static void printDuplicado() {
	WMLBrowser.setVar("vStatusDuplicado", "1");
	preparePrint();

	WMLBrowser.setVarsFromEnv("vDuplicadoVariables");
	
	WMLBrowser.setVar("vStatusPrint", "IMPRIMIENDO");
	WMLBrowser.setVar("vAppRef", "DUPLICADO");
	WMLBrowser.setVar("vVia2", "1");

	WMLBrowser.setVar("vLabelCopia", "<< C O P I A >>");

	WMLBrowser.setVar("vAFTTITLE", "$(P)repRefund.wsc#printBody");
	
	loadDCCVars();

    if ((WMLBrowser.getVar("ISANDROID")).compareTo("1") == 0) {

        if ((WMLBrowser.getVar("LOGOWASPRINTED")).compareTo("0") == 0) {
           Printer.printLogo("i:replogo.bmp");
           WMLBrowser.setVar("LOGOWASPRINTED", "1");
        }

        WMLBrowser.go("$(P)$(vAFTTITLE)");
    } else {
        WMLBrowser.go("$(P)repSale.wml#rcptTitle");
    }

    if ((WMLBrowser.getVar("vUltimaVia")).compareTo("cliente") == 0) {
		WMLBrowser.go("$(P)repRefund.wsc#printBody");
	}
	Lang.abort("");
}

/**
 * Prints a copy of the voucher, marked by vStatusCopia '1' and the '<< C O P I A >>' label. Unlike
 * printDuplicado it does not set vStatusDuplicado, so preparePrint takes the date and time from
 * WALastDate and WALastTime unless that flag is already '1'. When vTipoCopia is 'cliente',
 * printBody is requested and hands on to goCopiaCliente.
 */
public static void printCopia() {
	preparePrint();

	WMLBrowser.setVar("vStatusPrint", "IMPRIMIENDO");
	WMLBrowser.setVar("vStatusCopia", "1");
	WMLBrowser.setVar("vAppRef", "COPIA DE VOUCHER");
	WMLBrowser.setVar("vVia2", "1");

	WMLBrowser.setVar("vLabelCopia", "<< C O P I A >>");

	WMLBrowser.setVar("vAFTTITLE", "$(P)repRefund.wsc#printBody");
	
	loadDCCVars();

    if ((WMLBrowser.getVar("ISANDROID")).compareTo("1") == 0) {
        if ((WMLBrowser.getVar("LOGOWASPRINTED")).compareTo("0") == 0) {
           Printer.printLogo("i:replogo.bmp");
           WMLBrowser.setVar("LOGOWASPRINTED", "1");
        }

        WMLBrowser.go("$(P)$(vAFTTITLE)");
    } else {
        WMLBrowser.go("$(P)repSale.wml#rcptTitle");
    }

	if ((WMLBrowser.getVar("vTipoCopia")).compareTo("cliente") == 0) {
        WMLBrowser.go("$(P)repRefund.wsc#printBody()");
	}
	Lang.abort("");
}

/**
 * Shows two centred lines on the terminal display, separated by a blank line.
 */
static void showMsgVisor(String msg1, String msg2) {
	Dialogs.setAlignment("center");
	Dialogs.show("\n" + msg1 + "\n\n" + msg2);
}

/**
 * Prints the merchant copy. A duplicate or copy meant for the client goes straight to
 * goCopiaCliente. Except for copies, it saves the date, the time and the env string
 * vDuplicadoVariables (vUltimaVia 'comercio', vHasPgRap and vLinhaTrack1_1) for printDuplicado.
 * The body goes through printLine, so a printer error takes its error path; otherwise the flow
 * continues in goCopiaCliente.
 */
public static void printBody() {

	if (((WMLBrowser.getVar("vUltimaVia")).compareTo("cliente") == 0 && (WMLBrowser.getVar("vStatusDuplicado")).compareTo("1") == 0) || ((WMLBrowser.getVar("vTipoCopia")).compareTo("cliente") == 0 && (WMLBrowser.getVar("vStatusCopia")).compareTo("1") == 0)) { 
		goCopiaCliente() ;
	}
	
	if ((WMLBrowser.getVar("vStatusCopia")).compareTo("1") != 0) {
		WMLBrowser.setEnv("vDuplicadoVariables", "vUltimaVia=comercio&vHasPgRap="  + WMLBrowser.getVar("vHasPgRap") + "&" + "vLinhaTrack1_1=" + WMLBrowser.getVar("vLinhaTrack1_1"));
        WMLBrowser.setEnv("vDateTrxDup", WMLBrowser.getVar("vDateTrx"));
		WMLBrowser.setEnv("vTimeTrxDup", WMLBrowser.getVar("vTimeTrx"));
	}

	Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] vTimeTrx no printBodyCl=[" + WMLBrowser.getVar("vTimeTrx") + "]");
 	Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] vStatusDuplicado no printBodyCl=[" + WMLBrowser.getVar("vStatusDuplicado") + "]");

// The font setting VWPRNFON is forced to '2' unless MODELNO is one of the three listed models, and
// the saved value is put back after the printer is closed.
String sVWPRNFONant = WMLBrowser.getVar("VWPRNFON");
if (WMLBrowser.getVar("MODELNO").compareTo("MOVE25003G-C") != 0&&
	WMLBrowser.getVar("MODELNO").compareTo("MOVE2500EM-C") != 0&&
	WMLBrowser.getVar("MODELNO").compareTo("MOVE25003GEM-C") != 0 )
{
	WMLBrowser.setEnv("VWPRNFON", "2");
	Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] Nao eh MOVE. Setou VWPRNFON=[2]");
}

		Printer.open();
		printLine(WMLBrowser.getVar("vMarcaBancoPrinter"));
		printLine(WMLBrowser.getVar("vDataTimePrinter"));
		printLine(formatCenter(WMLBrowser.getVar("vTipoOper") + WMLBrowser.getVar("vIdPrinter"), false));
    if ((WMLBrowser.getVar("WANmComercio")).compareTo("") != 0  || (WMLBrowser.getVar("WAComercio")).compareTo("") != 0) {
	    printLine(formatCenter(WMLBrowser.getVar("vComercioNamecomercioPrinter"), false));
    }

	if ((WMLBrowser.getVar("vLabelCopia")).compareTo("") != 0) {
		printLine(formatCenter(WMLBrowser.getVar("vLabelCopia"), false));
    }

	if ((WMLBrowser.getVar("vLinhaTrack1_2")).compareTo("") != 0 ||
		(WMLBrowser.getVar("WACidComercio")).compareTo("") != 0 ||
		(WMLBrowser.getVar("WAPais")).compareTo("") != 0 ) {
			printLine(formatCenter(WMLBrowser.getVar("vLinhaTrack1_2") + "  " + WMLBrowser.getVar("WACidComercio") + " - " + WMLBrowser.getVar("WAPais"), false));
        }

	printLine(formatCenter(WMLBrowser.getVar("vTermLoteRefApPrinter"), false));

    // The amount is printed in width mode 2 and centred in 21 columns, half of the normal 42,
    // matching the double-width mode.
    if ((WMLBrowser.getVar("vImportePrinter")).compareTo("") != 0) 
	{
		Printer.setWidthMode(2);
		printLine(formatCenter(WMLBrowser.getVar("vImportePrinter"), true));
		Printer.setWidthMode(1);
    }

	if ((WMLBrowser.getVar("vLinhaMsgTrailerCurta")).compareTo("") != 0) {
		printLine(WMLBrowser.getVar("vLinhaMsgTrailerCurta"));
	}

	if ((WMLBrowser.getVar("vVerCapPrinter")).compareTo("") != 0) {
		printLine(WMLBrowser.getVar("vVerCapPrinter"));
	}

	// PCVLF line feeds always follow on non-Android terminals; on Android they follow only when
	// WAPRINT or isCopiaVoucher is '1'.
	if ((WMLBrowser.getVar("ISANDROID")).compareTo("1") == 0) {
		if ((WMLBrowser.getVar("WAPRINT")).compareTo("1") == 0 || (WMLBrowser.getVar("isCopiaVoucher")).compareTo("1") == 0) {
			Printer.printLn(com.renmevik.wmlsjava.String.padLeft("", "\n", Lang.parseInt(WMLBrowser.getVar("PCVLF"))));
		}
	} else {
		Printer.printLn(com.renmevik.wmlsjava.String.padLeft("", "\n", Lang.parseInt(WMLBrowser.getVar("PCVLF"))));
	}
	Printer.close();

	WMLBrowser.setEnv("VWPRNFON", sVWPRNFONant);
	Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] Restaurou VWPRNFON=[" + sVWPRNFONant + "]");

	// On Android, an original receipt (EXTRESPONSE non-empty, not a duplicate and without a copy
	// label) appends the receipt fields to EXTRESPONSE as '&KEY=value' pairs.
	if ((WMLBrowser.getVar("ISANDROID")).compareTo("1") == 0 &&
		(WMLBrowser.getVar("EXTRESPONSE")).compareTo("") != 0 &&
		(WMLBrowser.getVar("vStatusDuplicado")).compareTo("1") != 0 &&
		(WMLBrowser.getVar("vLabelCopia")).compareTo("") == 0) {
		WMLBrowser.setEnv("EXTRESPONSE", WMLBrowser.getVar("EXTRESPONSE") +
			"&IDU=" + WMLBrowser.getVar("r62s05") +
			"&COM=" + WMLBrowser.getVar("WAComercio") +
			"&SER=" + WMLBrowser.getVar("WATerminalID") +
			"&BAN=" + WMLBrowser.getVar("vMarca") +
			"&LOT=" + WMLBrowser.getVar("WALote") +
			"&REF=" + WMLBrowser.getVar("WAReferenciaSend") +
			"&CAT=" + WMLBrowser.getVar("r38") +
			"&TAR=" + WMLBrowser.getVar("vLinhaTrack1_2") +
			"&IMP=" + WMLBrowser.getVar("vImporte") +
			"&PRO=" + WMLBrowser.getVar("vImportePropina") +
			"&FEC=" + WMLBrowser.getVar("vDateTrx") +
			"&HOR=" + WMLBrowser.getVar("vTimeTrx") +
			"&MRH=APROBADA" +
			"&CRT=" + WMLBrowser.getVar("r39") +
			"&MON=" + WMLBrowser.getVar("vCurrencySimbol"));
	}

	WMLBrowser.go("$(P)repRefund.wsc#goCopiaCliente()");
	Lang.abort("");
}

/**
 * Prints the client copy. Except for copies, it saves the duplicate data the same way printBody
 * does, but with vUltimaVia 'cliente', and each line is printed only when its variable is
 * non-empty.
 */
public static void printBodyCl() {

	if ((WMLBrowser.getVar("vStatusCopia")).compareTo("1") != 0) {
		WMLBrowser.setEnv("vDuplicadoVariables", "vUltimaVia=cliente&vHasPgRap="  + WMLBrowser.getVar("vHasPgRap") + "&" + "vLinhaTrack1_1=" + WMLBrowser.getVar("vLinhaTrack1_1"));
        WMLBrowser.setEnv("vDateTrxDup", WMLBrowser.getVar("vDateTrx"));
		WMLBrowser.setEnv("vTimeTrxDup", WMLBrowser.getVar("vTimeTrx"));
	}

	Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] vTimeTrx no printBodyCl=[" + WMLBrowser.getVar("vTimeTrx") + "]");
 	Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] vStatusDuplicado no printBodyCl=[" + WMLBrowser.getVar("vStatusDuplicado") + "]");

		Printer.open();
		if ((WMLBrowser.getVar("vMarcaBancoPrinter")).compareTo("") != 0) {
			printLine(WMLBrowser.getVar("vMarcaBancoPrinter"));
        }
		if ((WMLBrowser.getVar("vDataTimePrinter")).compareTo("") != 0) {
			printLine(WMLBrowser.getVar("vDataTimePrinter"));
        }
 	if ((WMLBrowser.getVar("vTipoOper")).compareTo("") != 0 || (WMLBrowser.getVar("vIdPrinter")).compareTo("") != 0 ) {
			printLine(formatCenter(WMLBrowser.getVar("vTipoOper") + WMLBrowser.getVar("vIdPrinter"), false));
        }

	if ((WMLBrowser.getVar("vLabelCopia")).compareTo("") != 0) {
		printLine(formatCenter(WMLBrowser.getVar("vLabelCopia"), false));
    }

	if ((WMLBrowser.getVar("vNameComercioCidPaisPrinter")).compareTo("") != 0) {
		printLine(WMLBrowser.getVar("vNameComercioCidPaisPrinter"));
	}

	if ((WMLBrowser.getVar("vLinhaTrack1_2")).compareTo("") != 0) {
		printLine(formatCenter(WMLBrowser.getVar("vLinhaTrack1_2"), false));
	}

	if ((WMLBrowser.getVar("vLinhaTrack1_1")).compareTo("") != 0) {
		printLine(WMLBrowser.getVar("vLinhaTrack1_1"));
	}

    // Without DCC flow 3, a non-empty amount is printed in double width. Otherwise the DCC block
    // is printed: vCurrencyCod is taken from PDCCMON1 when the symbol is 'S/' and from PDCCMON2
    // otherwise, and lineDCC uses vValueRefundTotal when vLabelCopia is set and vAmountRefund for
    // the original.
    if ((WMLBrowser.getVar("vImportePrinter")).compareTo("") != 0 && (WMLBrowser.getVar("vFlujoDCC")).compareTo("3") != 0) 
	{
		Printer.setWidthMode(2);
		printLine(formatCenter(WMLBrowser.getVar("vImportePrinter"), true));
		Printer.setWidthMode(1);
        } else {
            if ((WMLBrowser.getVar("vCurrencySimbol")).compareTo("S/") == 0) {
                WMLBrowser.setVar("vCurrencyCod", WMLBrowser.getVar("PDCCMON1"));
            } else {
                WMLBrowser.setVar("vCurrencyCod", WMLBrowser.getVar("PDCCMON2"));
            }

            if ((WMLBrowser.getVar("vLabelCopia")).compareTo("") != 0) {
                lineDCC("vValueRefundTotal");
	    } else {
				lineDCC("vAmountRefund");
	    }
            
	Printer.setWidthMode(2);
            printLine(WMLBrowser.getVar("vLinhaImporteDCCPrinter"));
			Printer.setWidthMode(1);
            printLine(WMLBrowser.getVar("vLinhaDCC"));

            // printVoucherDCCRefund sets vPIE to printPieRefund, goes to the printPie card and
            // calls Lang.abort; printPieRefund itself ends with endPrintBodyC1.
            printVoucherDCCRefund();
        }

    
    endPrintBodyC1();

}

/**
 * Builds the DCC acceptance text with the 3-letter currency code at offset 5 of vf62s24, then goes
 * to the printPie card with printPieRefund named as the next step.
 */
public static void printVoucherDCCRefund() {
	String sf62s24 = WMLBrowser.getVar("vf62s24");
	
	WMLBrowser.setVar("vPIE", "$(P)repRefund.wsc#printPieRefund()");
	WMLBrowser.setVar("vTotalPrn",
		"SE ME HA OFRECIDO UNA SELECCION DE MONEDAS Y ACEPTE PAGAR EN (" + com.renmevik.wmlsjava.String.subString(sf62s24, 5, 3) + ")");	
	WMLBrowser.go("$(P)repSale.wml#printPie");

	Lang.abort("");
}

/**
 * Prints the DCC offer lines only when both are set, then finishes the client copy with
 * endPrintBodyC1.
 */
public static void printPieRefund()
{
	if ((WMLBrowser.getVar("vLinhaDCC1")).compareTo("") != 0 && (WMLBrowser.getVar("vLinhaDCC2")).compareTo("") != 0) {
		printLine(formatCenter(WMLBrowser.getVar("vLinhaDCC1"),false));
		printLine(formatCenter(WMLBrowser.getVar("vLinhaDCC2"),false));
    }

	endPrintBodyC1();
}

/**
 * Finishes a client copy. It prints the short trailer, the client label on a new line, the version
 * line and, unless vCorreo is '1', PCVLF line feeds, then closes the printer. On Android it goes
 * on to the correo.wml input card, to voucher sending when vCorreoCom is '1', or to
 * goCopiaCliente. Other terminals always go to goCopiaCliente, which returns to idle because
 * printCopiaCliente left vVia2 at '0'.
 */
static void endPrintBodyC1() {
	if ((WMLBrowser.getVar("vLinhaMsgTrailerCurta")).compareTo("") != 0) {
		printLine(WMLBrowser.getVar("vLinhaMsgTrailerCurta"));
	}	

	if ((WMLBrowser.getVar("vLabelCopiaCliente")).compareTo("") != 0) {
		printLine("\n" + formatCenter(WMLBrowser.getVar("vLabelCopiaCliente"),false));
	}

	if ((WMLBrowser.getVar("vVerCapPrinter")).compareTo("") != 0) {
		printLine(WMLBrowser.getVar("vVerCapPrinter"));
	}
	if ((WMLBrowser.getVar("vCorreo")).compareTo("1") != 0) {
		printLine(com.renmevik.wmlsjava.String.padLeft("", "\n", Lang.parseInt(WMLBrowser.getVar("PCVLF"))));
	}
	Printer.close();
	if ((WMLBrowser.getVar("ISANDROID")).compareTo("1") == 0) {
		if ((WMLBrowser.getVar("vCorreo")).compareTo("1") == 0) {
			WMLBrowser.go("$(P)correo.wml#input");
		} else if ((WMLBrowser.getVar("vCorreoCom")).compareTo("1") == 0){
			WMLBrowser.setVar("JARNEXTCARD","$(P)signature.wsc#sendingVoucher");
			WMLBrowser.go("$(P)proces.wml#sando");
		} else {
			WMLBrowser.go("$(P)repRefund.wsc#goCopiaCliente()");
		}
	} else {
		WMLBrowser.go("$(P)repRefund.wsc#goCopiaCliente()");
	}
	Lang.abort("");
}

}
