/*
 * Builds and prints authorization receipts (pre-authorization, extension and confirmation) on the
 * terminal printer, using browser and environment variables as the state shared between steps.
 * preparePrint and setPrintCommonVars turn host response fields (r*, f*) and transaction variables
 * into fixed-width receipt lines, stored back as variables for the print steps. The entry points
 * print, printDuplicado and printCopia start a run. Control then passes by WML navigation and
 * abort through printBody, preAddress, address, goCopiaCliente, printCopiaCliente and printBodyCl,
 * and vVia2, vUltimaVia, vStatusDuplicado and vStatusCopia decide whether the merchant or the
 * client copy is printed. DCC runs load their data from the rsTrxDCC store and print through
 * printVoucherDCC and printPie. Record-store helpers, message lookup in the func store and a
 * hex-encoded line printer for the premio text support these steps.
 */
package com.sylefen.pwjar.scripts;

import static com.renmevik.wmlsjava.Float.toFloat;
import static com.renmevik.wmlsjava.ISO.charToHex;
import static com.renmevik.wmlsjava.ISO.hexToChar;
import static com.renmevik.wmlsjava.ISO.hexToInt;
import static com.renmevik.wmlsjava.Lang.abort;
import static com.renmevik.wmlsjava.Lang.parseInt;
import static com.renmevik.wmlsjava.Printer.printLn;
import static com.renmevik.wmlsjava.Printer.setHeightMode;
import static com.renmevik.wmlsjava.Printer.setWidthMode;
import static com.renmevik.wmlsjava.String.charAt;
import static com.renmevik.wmlsjava.String.elementAt;
import static com.renmevik.wmlsjava.String.format;
import static com.renmevik.wmlsjava.String.formatCurrency;
import static com.renmevik.wmlsjava.String.isEmpty;
import static com.renmevik.wmlsjava.String.isNumeric;
import static com.renmevik.wmlsjava.String.length;
import static com.renmevik.wmlsjava.String.padLeft;
import static com.renmevik.wmlsjava.String.padRight;
import static com.renmevik.wmlsjava.String.replace;
import static com.renmevik.wmlsjava.String.subString;
import static com.renmevik.wmlsjava.String.trim;

import com.renmevik.wmlsjava.Console;
import com.renmevik.wmlsjava.Dialogs;
import com.renmevik.wmlsjava.Printer;
import com.renmevik.wmlsjava.RecordStore;
import com.renmevik.wmlsjava.URL;
import com.renmevik.wmlsjava.WMLBrowser;
import com.renmevik.wmlsjava.Wmls2Java;

/**
 * All members are static and share state only through browser variables, environment variables and
 * record stores, so each entry point re-reads what earlier steps stored instead of receiving
 * values as arguments.
 */
public class repAuth extends Wmls2Java{
    /**
     * Builds one line of iCols characters. When the two parts together reach the width, the joined
     * text is cut to it; otherwise spaces go after the first part so the second ends at the right
     * edge. Example at 42 columns: "TOTAL" and "12.50" (10 characters) get 32 spaces between them.
     * isCaps selects 21 columns, and the amount lines built with it are printed under width mode
     * 2.
     */
    static String justificaStrings(String sPart1, String sPart2, boolean isCaps){
	    String strFinal = "";
	    String strTmp1 = sPart1;
	    String strTmp2 = sPart2;
	    int iCols = 0;
		
		if (isCaps) {
		   iCols = 21;
		}else{
		   iCols = 42;
		}
		
		// The test is on the joined length, so an over-long first part pushes the second part
		// partly or wholly off the line.
		if(length(strTmp1 + strTmp2)  >= iCols){
            strFinal = subString(strTmp1 + strTmp2, 0, iCols);
		}else{
	       while (length(strTmp1 + strTmp2) < iCols) {
	         strTmp1 = strTmp1 + " ";
	       }
	       strFinal = strTmp1 + strTmp2;
		}
	
		return strFinal;
	}
	
	/**
	 * Fixed at 42 columns. Spare space is dealt one character at a time, alternating after the
	 * first and after the second part, so the third part ends flush right. Example: parts of 10, 9
	 * and 8 characters leave 15 spaces; 8 go after the first part and 7 after the second.
	 */
	static String justifica3Strings(String sPart1, String sPart2, String sPart3){
	    String strFinal = "";
	    String strTmp1 = sPart1;
	    String strTmp2 = sPart2;
	    String strTmp3 = sPart3;
	    int iCols = 42;
		int cont = 0;
		
		if(length(strTmp1 + strTmp2 + strTmp3)  >= iCols){
            strFinal = subString(strTmp1 + strTmp2 + strTmp3, 0, iCols);
		}else{
	       while (length(strTmp1 + strTmp2 + strTmp3) < iCols) {
			 if ((cont % 2 == 0)){
			   strTmp1 = strTmp1 + " "; 
			 }else{
			   strTmp2 = strTmp2 + " "; 
			 }
			 cont++;
	       }
	       strFinal = strTmp1 + strTmp2 + strTmp3;
		}
	
		return strFinal;
	}
	
	/**
	 * Same scheme with three gaps in rotation (cont % 3), so the first gap gets any leftover.
	 * Example: 10 spare spaces split 4, 3 and 3, and the fourth part ends at column 42.
	 */
	static String justifica4Strings(String sPart1, String sPart2, String sPart3, String sPart4){
	    String strFinal = "";
	    String strTmp1 = sPart1;
	    String strTmp2 = sPart2;
	    String strTmp3 = sPart3;
	    String strTmp4 = sPart4;
	    int iCols = 42;
		int cont = 0;
		
		if(length(strTmp1 + strTmp2 + strTmp3 + strTmp4)  >= iCols){
            strFinal = subString(strTmp1 + strTmp2 + strTmp3 + strTmp4, 0, iCols);
		}else{
	       while (length(strTmp1 + strTmp2 + strTmp3 + strTmp4) < iCols) {
			 if ((cont % 3 == 0)){
			   strTmp1 = strTmp1 + " "; 
			 }else{
			    if ((cont % 3 == 1)){
    			   strTmp2 = strTmp2 + " "; 
			    }else{
			       strTmp3 = strTmp3 + " "; 
			    }
			  }
			 cont++;
	       }
	       strFinal = strTmp1 + strTmp2 + strTmp3 + strTmp4;
		}
	
		return strFinal;
	}
	
	/**
	 * Four gaps in rotation, with the width read from the WPRNC variable instead of a constant, so
	 * the pre-authorization table rows follow the configured printer width. Example with WPRNC 42
	 * and parts totalling 34 characters: 8 spaces split 2 per gap.
	 */
	static String justifica5Strings(String sPart1, String sPart2, String sPart3, String sPart4, String sPart5){
	    String strFinal = "";
	    String strTmp1 = sPart1;
	    String strTmp2 = sPart2;
	    String strTmp3 = sPart3;
	    String strTmp4 = sPart4;
	    int iCols = parseInt(WMLBrowser.getVar("WPRNC"));
		int cont = 0;
		
        if(length(strTmp1 + strTmp2 + strTmp3 + strTmp4 + sPart5)  >= iCols){
            strFinal = subString(strTmp1 + strTmp2 + strTmp3 + strTmp4 + sPart5, 0, iCols); 
		}else{
	       while (length(strTmp1 + strTmp2 + strTmp3 + strTmp4 + sPart5) < iCols) {
			 if ((cont % 4 == 0)){
			   strTmp1 = strTmp1 + " "; 
			 }else{
			    if ((cont % 4 == 1)){
    			   strTmp2 = strTmp2 + " "; 
			    }else{
			       if ((cont % 4 == 2)){
			            strTmp3 = strTmp3 + " "; 
			           }else{
			            strTmp4 = strTmp4 + " ";
			           }
		        }
			 }
			 cont++;
	       }
	       strFinal = strTmp1 + strTmp2 + strTmp3 + strTmp4 + sPart5;
		}
	
		return strFinal;
	}
	
	/**
	 * Centres text in 42 columns, or in 21 when pbDoubleAnchor is set. Half the spare space,
	 * rounded down, goes on the left and padRight fills the rest. Example: "ABC" at 42 columns
	 * gets 19 spaces before it and 20 after it. Text longer than the width is cut to it.
	 */
	static String formatCenter(String psField, boolean pbDoubleAnchor){
	  int iLen;
	  int iCols;
	
	  iCols = (pbDoubleAnchor ? 21 : 42);
	  iLen = length(psField);
	  return (iLen > iCols) ? subString(psField, 0, iCols) : padRight(padLeft("", " ", (iCols - iLen) / 2) + psField, " ", iCols);
	}
	
	/**
	 * Reads a hex-encoded string two digits at a time from the start and collects pairs until it
	 * meets vParam or "0C", and "1E" pairs are dropped. When nothing was collected before the
	 * stop, it returns vParam itself, which callers treat as an empty line. Once the collected
	 * text reaches WPRNC characters (twice as many hex digits), it stops and appends "0A" itself;
	 * with WPRNC 42 that is 84 digits returned as 86.
	 */
	static String getSubString(String vValue, String vParam){
       String sValueOut = "";
	   String sValueIn = vValue;

	   String sChar = "";
	   int iPos = 0;
	   boolean b = true;
	   
	   while (b){
		  sChar = subString(sValueIn, iPos, 2);
		  // An empty pair marks the end of input and ends the loop with whatever was collected,
		  // possibly nothing.
		  if (isEmpty(sChar)){
		  	b=false;
		  } else {
	        // The stop pair is not collected and iPos is not moved past it, so it is not counted
	        // in the returned length.
	        if((sChar.compareTo(vParam) == 0) || (sChar.compareTo("0C") == 0)){
			  if (isEmpty(sValueOut)){
			    sValueOut = vParam; 
			  }
			  b=false;
		    }else{
			  // Skipped "1E" pairs still advance iPos, so the returned text can be shorter than
			  // the stretch of input it covered. printPremio's offsets allow for one such pair at
			  // the start of a line.
			  if(sChar.compareTo("1E") != 0){
			     sValueOut = sValueOut + sChar;
			  
				 if (length(sValueOut) == ((parseInt(WMLBrowser.getVar("WPRNC")) * 2))){
				    sValueOut = sValueOut + "0A";
			        b = false;
				 }
			   }
			  iPos+=2;
			}
		  }	
	   	}
	   return sValueOut;
	}
	
	// True when getSubString cut the line at the printer width and appended its own "0A".
	static boolean isLinhaCortada(String sDados){
		return length(sDados) == parseInt(WMLBrowser.getVar("WPRNC")) * 2 + 2;
	}

	/**
	 * Gathers host response fields and transaction variables and turns them into ready-made
	 * receipt lines, saved back as browser variables that printBody, printBodyCl, address and
	 * printPremio print later. It must run before those readers, which is why preparePrint calls
	 * it first.
	 */
	static void setPrintCommonVars(){
	  String vLinhaAdq = "";

	  String sR4 = WMLBrowser.getVar("r4");
	  String sR12 = WMLBrowser.getVar("r12");
	  String sR13 = WMLBrowser.getVar("r13");
	  String sR39 = WMLBrowser.getVar("r39");
	  String sR42 = WMLBrowser.getVar("r42");
	  String sR43 = WMLBrowser.getVar("r43");
	  String sR48 = WMLBrowser.getVar("r48");
	    
	  WMLBrowser.setVar("vCodComercio", sR42);
	    
	  // r43 is read as fixed columns: 25 characters of merchant name, 13 of city and 2 of country,
	  // each trimmed.
	  if(!isEmpty(sR43)){
		  WMLBrowser.setVar("WANmComercio", trim(subString(sR43, 0, 25)));
		  WMLBrowser.setVar("WACidComercio", trim(subString(sR43, 25, 13)));
		  WMLBrowser.setVar("WAPais", trim(subString(sR43, 38, 2)));
	    }  
	    
	    // Field 63 is parsed only for responses that carry r38 and a non-empty r63.
	    // parseField63Aprob sets vNomBanco, vCodAdq and vStQr, which steps further down read.
	    if (WMLBrowser.getVar("r38").compareTo("") != 0){
	      Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] parse63==["+WMLBrowser.getVar("r63")+"]");
	      if(!isEmpty(WMLBrowser.getVar("r63"))){
	        parseField63Aprob();
	      }
	    }
	    
	    String vApp = "AP" + WMLBrowser.getVar("r38");
	    String vRef = "REF" + WMLBrowser.getVar("WAReferenciaSend");
	    
	    WMLBrowser.setVar("vApp", vApp);
	    WMLBrowser.setVar("vRef", vRef);
	    // formatDate reads the time from positions 8 to 11, so "20" is put in front of r13+r12 to
	    // shift those fields two places right. The DD/MM/YY call uses r13+r12 unshifted.
	    WMLBrowser.setVar("vTimeTrx", formatDate("20" + sR13 + sR12, "HH:MM"));
	    WMLBrowser.setVar("vDateTrx", formatDate(sR13 + sR12, "DD/MM/YY"));
	    
	    String sLote="WALote";
	    // For a duplicate of a type 2 transaction, the date and time come from vDateTrxDup and
	    // vTimeTrxDup instead of the ones just derived.
	    if ((WMLBrowser.getVar("vStatusDuplicado").compareTo("1") == 0) && (WMLBrowser.getVar("vTipoTrx").compareTo("2") == 0)){
	      WMLBrowser.setVar("vDateTrx", WMLBrowser.getVar("vDateTrxDup"));
		  WMLBrowser.setVar("vTimeTrx", WMLBrowser.getVar("vTimeTrxDup"));
	    }
	    
	    // TER, LOTE and REF are spread across 42 columns. The lot is zero-padded to 3 digits and
	    // the reference to 4, e.g. lot "7" prints as "LOTE:007".
	    String linha = justifica3Strings("TER:" + WMLBrowser.getVar("WATerminalID"), "LOTE:" + padLeft(WMLBrowser.getVar(sLote), "0", 3), "REF:" + padLeft(WMLBrowser.getVar("WAReferenciaSend"), "0", 4));
	    WMLBrowser.setVar("vTermLoteRefPrinter", linha);
	    
	    // Same line with the r38 code as a fourth, right-aligned part. printBody and printBodyCl
	    // print this variant.
	    String linha1 = justifica4Strings("TER:" + WMLBrowser.getVar("WATerminalID"), "LOTE:" + padLeft(WMLBrowser.getVar(sLote), "0", 3), "REF:" + padLeft(WMLBrowser.getVar("WAReferenciaSend"), "0", 4), "AP:" + WMLBrowser.getVar("r38"));
	    
	    
	    WMLBrowser.setVar("vTermLoteRefApPrinter", linha1);
	    
	    linha1 = justifica3Strings("AP:  " + WMLBrowser.getVar("r38"), "FECHA: " + WMLBrowser.getVar("vDateTrx"), "HORA: " + WMLBrowser.getVar("vTimeTrx"));
	    WMLBrowser.setVar("vApFechaHoraPrinter", linha1);
	    
	    linha1 = WMLBrowser.getVar("vDateTrx") + " " + WMLBrowser.getVar("vTimeTrx");
	    WMLBrowser.setVar("vApFechaHoraPrinterReducido", linha1);
	    
	    String sSelectedCom = WMLBrowser.getVar("vSelectedCom");
	    
	    // In multi-merchant mode, the selected merchant name is used only when it is set and
	    // differs from WANmComercio.
	    if ((WMLBrowser.getVar("WAMultiComercio").compareTo("S") == 0) && (sSelectedCom.compareTo("") != 0) && (sSelectedCom.compareTo(WMLBrowser.getVar("WANmComercio")) != 0)){
	      linha1 = sSelectedCom + " - " + WMLBrowser.getVar("WAComercio");
	    }else{
		  linha1 = WMLBrowser.getVar("WANmComercio") + " - " + WMLBrowser.getVar("WAComercio");
		}
	    WMLBrowser.setVar("vComercioNamecomercioPrinter", linha1);
	    
	    
	    Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>>vMarca2=["+WMLBrowser.getVar("vMarca")+"]");
	    
	    // QR captures print the bank name alone, and other modes put vMarca in front. Both are
	    // centred on 42 columns.
	    if (WMLBrowser.getVar("vModoCapt").compareTo("QR") == 0){
	      linha1 = formatCenter(WMLBrowser.getVar("vNomBanco"), false);
	    }else{
	      linha1 = formatCenter(WMLBrowser.getVar("vMarca")+ " " + WMLBrowser.getVar("vNomBanco"), false);
		}
	    WMLBrowser.setVar("vMarcaBancoPrinter", linha1);
	    Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>>vMarcaBancoPrinter=["+WMLBrowser.getVar("vMarcaBancoPrinter")+"]");
	    
	    linha1 = formatCenter(WMLBrowser.getVar("vDateTrx") + " - " + WMLBrowser.getVar("vTimeTrx") , false);
	    WMLBrowser.setVar("vDataTimePrinter", linha1);
	    Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>>vDataTimePrinter=["+WMLBrowser.getVar("vDataTimePrinter")+"]");
	    
	    // The last four digits come first, followed by the city and country. The prefix added next
	    // makes the front either vBin plus six asterisks or twelve asterisks, depending on
	    // EXTRESPONSE.
	    linha1 = "******" + WMLBrowser.getVar("vCard4Digits") + "  " + WMLBrowser.getVar("WACidComercio") + " - " + WMLBrowser.getVar("WAPais");
	    if (WMLBrowser.getVar("EXTRESPONSE").compareTo("") != 0){
	      linha1 = WMLBrowser.getVar("vBin") + linha1;
	    }else{
		  linha1 = "******" + linha1;
		}
	    WMLBrowser.setVar("v4DigitsCidComercioPrinter", linha1);
	    
	    linha1 = justificaStrings(WMLBrowser.getVar("WANmComercio"), WMLBrowser.getVar("WACidComercio") + " - "  + WMLBrowser.getVar("WAPais"), false);
	    WMLBrowser.setVar("vNameComercioCidPaisPrinter", linha1);
	    
	    // r62s05 counts as present only when it is non-empty and not fifteen zeros. Otherwise the
	    // transaction type is stored under vTipotrxIdPrinter, and vIdPrinter is not written here.
	    if ((WMLBrowser.getVar("r62s05").compareTo("") != 0) && (WMLBrowser.getVar("r62s05").compareTo("000000000000000") != 0)){
	      linha1 = " - ID:" + WMLBrowser.getVar("r62s05");
	      WMLBrowser.setVar("vIdPrinter", linha1);
	    }else{
	      linha1 = WMLBrowser.getVar("vTipoTrx");
	      WMLBrowser.setVar("vTipotrxIdPrinter", linha1);
		}
	    
	    String sModoCaptura;
	    // CONTACTLESS is shortened to CTLS for the version line. Other capture modes are printed
	    // as they are.
	    if(WMLBrowser.getVar("vModoCapt").compareTo("CONTACTLESS") == 0){
	      sModoCaptura = "CTLS";
	    }else{
		  sModoCaptura = WMLBrowser.getVar("vModoCapt");
		} 
	    
	    String t20 = subString(WMLBrowser.getVar("PWMAMVERSION"), 0, 32 - length(WMLBrowser.getVar("WAVerSoftware")) - length(sModoCaptura));
	    String linha2 = justificaStrings("V." + WMLBrowser.getVar("WAVerSoftware") + " R." + WMLBrowser.getVar("MM") + WMLBrowser.getVar("CCCC")+ WMLBrowser.getVar("PPVERSION"), " CAP:" + sModoCaptura, false);
	    WMLBrowser.setVar("vVerCapPrinter", linha2);
	    
	    
	    String linha3 = justificaStrings("FECHA: " + WMLBrowser.getVar("vDateTrx"), "HORA: " + WMLBrowser.getVar("vTimeTrx"), false);
	    WMLBrowser.setVar("vFechaHoraPrinter", linha3);
	    
	    linha3 =  "FECHA: " + WMLBrowser.getVar("vDateTrx") + "  HORA: " + WMLBrowser.getVar("vTimeTrx");
	    WMLBrowser.setVar("vFechaHoraPrinterCliente", linha3);
	    
	    
		// Codes 01 to 03 map to fixed scheme labels. Any other non-empty code stores an empty
		// label, and an empty code leaves vLinhaAdq unwritten.
		if (WMLBrowser.getVar("vCodAdq").compareTo("") != 0){
		  if(WMLBrowser.getVar("vCodAdq").compareTo("01") == 0){
		     vLinhaAdq = "VISA";
		  }else if(WMLBrowser.getVar("vCodAdq").compareTo("02") == 0){
			     vLinhaAdq = "AMERICAN EXPRESS";
		    }else if(WMLBrowser.getVar("vCodAdq").compareTo("03") == 0){
				     vLinhaAdq = "JCB";
			   }
		  
		  WMLBrowser.setVar("vLinhaAdq", vLinhaAdq);
		}
		
	    Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] setPrintCommon r62s05=["+WMLBrowser.getVar("r62s05")+"]");
	    if ((WMLBrowser.getVar("r62s05").compareTo("") != 0) && (WMLBrowser.getVar("r62s05").compareTo("000000000000000") != 0)){
          linha3 = "ID: ";
	      linha3 = linha3 + WMLBrowser.getVar("r62s05");
	      WMLBrowser.setVar("vLinhaID", linha3);
	    }
	    
	    WMLBrowser.setVar("vLinhaTrack1_1", "");
	    if ((WMLBrowser.getVar("vCardType").compareTo("K") != 0) && (WMLBrowser.getVar("WAIsImpTrack1").compareTo("1") == 0)){	
		  String sCardName = WMLBrowser.getVar("vCardName");
		  Console.printLn("vCardName input = "+ sCardName);
		  if(isvalid(sCardName) || !isvalid(sCardName)){
		     sCardName = "";
		  }
		  WMLBrowser.setVar("vLinhaTrack1_1", sCardName);
		}
		
		// Builds the masked card line. Type 6 uses a fixed 12 asterisks, a set vStQr uses 6, and
		// other cards use vPANSz minus 10. After the last four digits, vBin or another 6 asterisks
		// go in front, so with vPANSz 16 the line is 6 + 6 asterisks plus 4 digits, 16 characters
		// in all.
		int i; 
		if (WMLBrowser.getVar("vTipoTrx").compareTo("6") == 0){
		  i = 12;
		  linha3 = padRight("*", "*", i);
		}else{
		if (WMLBrowser.getVar("vStQr").compareTo("") != 0){
		   linha3 = "******";
		   }else{
		     i = parseInt(WMLBrowser.getVar("vPANSz")) - 10;
			 linha3 = padRight("*", "*", i);
		   }  
		}

	    linha3 = linha3 + WMLBrowser.getVar("vCard4Digits");
	    
	    if (WMLBrowser.getVar("EXTRESPONSE").compareTo("") != 0){
		  linha3 = WMLBrowser.getVar("vBin") + linha3;
		}else{
		  linha3 = "******" + linha3;
		}
	    
	    
	    if((WMLBrowser.getVar("vCardType").compareTo("K") == 0) && (WMLBrowser.getVar("vTipoTrx").compareTo("2") != 0) && (WMLBrowser.getVar("vTipoTrx").compareTo("6") == 0)){
	      linha3 = linha3 + " T";
		}  
	    
	    WMLBrowser.setVar("vLinhaTrack1_2", linha3);
	    
	    
	    // formatImporte strips leading zeros before toFloat, and formatCurrency turns the number
	    // back into a display string.
	    double vValue = toFloat(formatImporte(WMLBrowser.getVar("vAmount")));
	    String vImporte = formatCurrency(com.renmevik.wmlsjava.String.toString(vValue), false);
	    String vAmountCash =  formatCurrency(com.renmevik.wmlsjava.String.toString(toFloat(formatImporte(WMLBrowser.getVar("vAmountCash")))), false);
	    String vImportePrinter;
	    String vImporteCash = "";
		String vImporteTot = "";
	    String vImporteTotal = "";
	    
	    // vValue holds the cash amount from here on, so every later sum that adds vValue adds
	    // cash, not the sale amount.
	    vValue = toFloat(formatImporte(WMLBrowser.getVar("vAmountCash")));
	    // With cash, three 21-column lines are built (IMP sale, RET cash, TOT sum), and
	    // vValueRefundTotal holds the sum. Without cash, the amount line is the currency symbol,
	    // one space and the amount, e.g. "$" and "12.50" give "$ 12.50".
	    if (vValue > 0 ){
	       WMLBrowser.setVar("vValueRefundTotal", com.renmevik.wmlsjava.String.toString((vValue + toFloat(formatImporte(WMLBrowser.getVar("vAmount"))))));
	       vImporteTotal = formatCurrency(com.renmevik.wmlsjava.String.toString((vValue + toFloat(formatImporte(WMLBrowser.getVar("vAmount"))))), false);
	       vImportePrinter = justificaStrings("IMP  " + trim(WMLBrowser.getVar("vCurrencySimbol")), trim(vImporte), true);
	       vImporteCash = justificaStrings("RET  " + trim(WMLBrowser.getVar("vCurrencySimbol")), trim(vAmountCash), true);
	       vImporteTot = justificaStrings("TOT  " + trim(WMLBrowser.getVar("vCurrencySimbol")), trim(vImporteTotal), true);
	    }else{
	           vImportePrinter = WMLBrowser.getVar("vCurrencySimbol") + padLeft(vImporte, " ", length(vImporte) + 1);
		       WMLBrowser.setVar("vValueRefundTotal",com.renmevik.wmlsjava.String.toString(toFloat(formatImporte(WMLBrowser.getVar("vAmount")))));
	    }
	    
	    // With tipping on and a positive tip, the amount line and vValueRefundTotal become cash +
	    // amount + tip, formatted to two decimals.
	    if ((WMLBrowser.getVar("vTip").compareTo("1") == 0) && (toFloat(WMLBrowser.getVar("vTipAmount")) > 0)){
		  vImportePrinter = WMLBrowser.getVar("vCurrencySimbol") + " " + formatCurrency(format("%.2f",(vValue + toFloat(formatImporte(WMLBrowser.getVar("vAmount"))) + toFloat(formatImporte(WMLBrowser.getVar("vTipAmount"))))), false); 
		  WMLBrowser.setVar("vValueRefundTotal", com.renmevik.wmlsjava.String.toString(com.renmevik.wmlsjava.String.toString(vValue + toFloat(formatImporte(WMLBrowser.getVar("vAmount"))) + toFloat(formatImporte(WMLBrowser.getVar("vTipAmount"))))));
		}
	    
	    // For type 2, the amount line is rebuilt from the amount plus any tip and cash, replacing
	    // what the branches above set. Empty tip or cash values are skipped rather than added.
	    if(WMLBrowser.getVar("vTipoTrx").compareTo("2") == 0){
	      double resp = toFloat(formatImporte(WMLBrowser.getVar("vAmount")));
		 
	      if((WMLBrowser.getVar("vTipAmount").compareTo("")) != 0){
		    resp = resp + toFloat(formatImporte(WMLBrowser.getVar("vTipAmount")));
		  }
		  if((WMLBrowser.getVar("vAmountCash").compareTo("")) != 0){
		    resp = resp + toFloat(formatImporte(WMLBrowser.getVar("vAmountCash")));
		  }
		  vImporte = formatCurrency(format("%.2f",(resp)), false);
		  vImportePrinter = WMLBrowser.getVar("vCurrencySimbol") + padLeft(vImporte, " ", length(vImporte) + 1);
		}
	    
	    WMLBrowser.setVar("vImporte", vImporte);
	    WMLBrowser.setVar("vImportePrinter", vImportePrinter);
	    
	    if (vImporteCash.compareTo("") != 0){
	      WMLBrowser.setVar("vImporteCash", vImporteCash);
		}
	    
	    if (vImporteTot.compareTo("") != 0){
	      WMLBrowser.setVar("vImporteTot", vImporteTot);
	      WMLBrowser.setVar("vImporteTotal", vImporteTotal);
		}
	    
	    
	    // The signature block is built only for card operation C without online PIN and outside
	    // wallet payments. vLinhaPreFirma holds the label, and vLinhaFirma holds a line padded
	    // with underscores to WPRNC, then the DOC line. On Android the label is left out of
	    // vLinhaFirma, and preAddress prints vLinhaPreFirma separately there.
	    if((WMLBrowser.getVar("vCardOperation").compareTo("C") == 0) && (WMLBrowser.getVar("vCPIN").compareTo("1") != 0) && (WMLBrowser.getVar("isWallet").compareTo("1") != 0)){
		  String linha4 = "\nFIRMA:";
		  WMLBrowser.setVar("vLinhaPreFirma", linha4);
		  linha4 = padRight((WMLBrowser.getVar("ISANDROID").compareTo("1") == 0 ? "" : linha4), "_", parseInt(WMLBrowser.getVar("WPRNC")));
		  linha4 = linha4 + "\nDOC:\n" ;
		  WMLBrowser.setVar("vLinhaFirma", linha4);
		}
	    
        String linha4;	
	    if(WMLBrowser.getVar("vFlujoDCC").compareTo("3") == 0){
		  linha4 = "CONVERSION DINAMICA DE DIVISAS OFRECIDA";
		  WMLBrowser.setVar("vLinhaDCC1", linha4);
		  linha4 = "POR: " + WMLBrowser.getVar("WANmComercio");
		  WMLBrowser.setVar("vLinhaDCC2", linha4);
		}
	    
	    Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] antes=[da secao de trailer]");
	    
	    // With vHasPgRap set and no cash, the quick-pay wording needs WAPgRapSinPIN and a non-QR
	    // capture, QR captures get their own sentence, and any other case gets the PIN
	    // authorization wording. Every branch ends with the refund-policy sentence.
	    if ((WMLBrowser.getVar("vHasPgRap").compareTo("1") == 0) && (WMLBrowser.getVar("vAmountCash").compareTo("") == 0)){
	      if ((WMLBrowser.getVar("vHasPgRap").compareTo("1") == 0) && (WMLBrowser.getVar("WAPgRapSinPIN").compareTo("1") == 0) && (WMLBrowser.getVar("vModoCapt").compareTo("QR") != 0)){
	        linha4 = formatCenter("PAGA RAPIDO CON NIUBIZ", false) + "\n";
	        linha4 = linha4 + formatCenter("NO REQUIERE PIN NI FIRMA.", false)+"\n";
	         
	      }else{
	        if(WMLBrowser.getVar("vModoCapt").compareTo("QR") == 0){
	    	  linha4 = "TRANSACCION REALIZADA CON QR DE NIUBIZ\n";
	        }else{
	    	  linha4 = "CON EL USO DE MI CLAVE SECRETA\n";
	          linha4 = linha4 + "AUTORIZO ESTA TRANSACCION.\n";
	        }
	      }    
	     linha4 = linha4 + "POLITICAS DE DEVOLUCION SEGUN COMERCIO.";
	    }else {
	   	   Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>>Pin Online:=["+WMLBrowser.getVar("vCPIN")+"]");
	   	   // Outside the quick-pay case, the ACEPTO PAGAR wording is chosen for non-QR captures
	   	   // with card type K, card type C without online PIN, or card type M with operation C,
	   	   // and for f3 190000 in any mode.
	   	   if(((WMLBrowser.getVar("vModoCapt").compareTo("QR") != 0) && (( WMLBrowser.getVar("vCardType").compareTo("K") == 0) || (( WMLBrowser.getVar("vCardType").compareTo("C") == 0) && (WMLBrowser.getVar("vCPIN").compareTo("1") != 0)) || (( WMLBrowser.getVar("vCardType").compareTo("M") == 0) && (WMLBrowser.getVar("vCardOperation").compareTo("C") == 0)))) || (WMLBrowser.getVar("f3").compareTo("190000") == 0) ){
	   		 linha4 = "ACEPTO PAGAR AL EMISOR DE LA TARJETA\n";
	   		 linha4 = linha4 + "EL IMPORTE ANOTADO EN ESTE TITULO.\n";  
	   	   }else{
	   	    if(WMLBrowser.getVar("vModoCapt").compareTo("QR") == 0){
		       linha4 = "TRANSACCION REALIZADA CON QR DE NIUBIZ\n";
		     }else{	   		  
		       linha4 = "CON EL USO DE MI CLAVE SECRETA\n" ;
		       linha4 = linha4 + "AUTORIZO ESTA TRANSACCION.\n";
		     }  
		   }
	         linha4 = linha4 + "POLITICAS DE DEVOLUCION SEGUN COMERCIO.";
		}
	   Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] depois da secaoo de trailer=["+linha4+"]");   
	   WMLBrowser.setVar("vLinhaMsgTrailer", linha4);
	   // The short trailer is only the refund-policy sentence, centred. address and printBodyCl
	   // print it when the long trailer is not used.
	   linha4 = "POLITICAS DE DEVOLUCION SEGUN COMERCIO."  ;
	   WMLBrowser.setVar("vLinhaMsgTrailerCurta", formatCenter(linha4, false));
	   Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] depois da secao de trailer curta=["+linha4+"]");
	   // Card type C gets a block with the application label, AID and vARQC. vLinhaAID and
	   // vLinhaAppLabel are separate lines that address and printBodyCl print after the premio
	   // text.
	   if(WMLBrowser.getVar("vCardType").compareTo("C") == 0){
	     linha4 = "\n" + WMLBrowser.getVar("vAppLabel");
		 linha4 = linha4 + "\nAID: " + WMLBrowser.getVar("vAID");
		 linha4 = linha4 + "\nCT : " + WMLBrowser.getVar("vARQC") + "\n";
		 WMLBrowser.setVar("vLinhaChip", linha4);
		}
	   
	   if (WMLBrowser.getVar("vCardType").compareTo("C") == 0){
		 linha4 = "AID: " + WMLBrowser.getVar("vAID");
		 WMLBrowser.setVar("vLinhaAID", linha4);
		 linha4 = "LABEL: " + trim(WMLBrowser.getVar("vAppLabel"));
		 WMLBrowser.setVar("vLinhaAppLabel", linha4);
		}

	  // Cleared first, so no instalment amount from a previous transaction survives when
	  // instalments are off.
	  WMLBrowser.setVar("vAproxCuotas", "");
	  
	  // r48 is read as fixed columns: 8 digits of instalment amount at offset 3 and a
	  // one-character option at 11. An all-zero amount blanks the instalment and deferral lines,
	  // and a non-empty daysDiffShare adds a "DIFERIDO n DIAS" line.
	  if(WMLBrowser.getVar("vShare").compareTo("1") == 0){
	    String sImporteCuotas = subString(sR48, 3, 8);
	    String sOpcionDiff = subString(sR48, 11, 1);
	    Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] sImporteCuotas=[" + sImporteCuotas + "]");
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] sOpcionDiff=[" + sOpcionDiff + "]");
		if(WMLBrowser.getVar("r48").compareTo("") != 0){
		  if(sImporteCuotas.compareTo("00000000") != 0){
		    // The amount is padded to 9 characters and trimmed again when the line is built. In
		    // the DCC flow the currency symbol is left off.
		    WMLBrowser.setVar("vAproxCuotas", padRight(formatCurrency(formatImporte(sImporteCuotas), false), " ", 9));
			linha = "CUOTAS:" + WMLBrowser.getVar("vNumCuotas");
			 if(WMLBrowser.getVar("vFlujoDCC").compareTo("3") == 0){
			  linha1 = "CUOTA APROXIMADA:" + trim(WMLBrowser.getVar("vAproxCuotas"));
			 }else{ 
			  linha1 = "CUOTA APROXIMADA:" + trim(WMLBrowser.getVar("vCurrencySimbol") + WMLBrowser.getVar("vAproxCuotas"));
             }
		    linha = justificaStrings(linha, linha1, false);
            WMLBrowser.setVar("vCuotasPrinter", linha);
		    if(WMLBrowser.getVar("daysDiffShare").compareTo("") != 0){
		      linha = "DIFERIDO " + WMLBrowser.getVar("daysDiffShare") + " DIAS";
			  WMLBrowser.setVar("vDiferidoPrinter", linha);
			}
		  }else{
		    WMLBrowser.setVar("vCuotasPrinter", "");
			WMLBrowser.setVar("vDiferidoPrinter", "");
		    }	
		}
	  }
	}
	
	 //---------------------------------------------------------------------------------------
	 static void parseField63Aprob() {

	   // Splits r63, a hex string, into bank and premio fields with fmatItem, which reads from the
	   // offset kept in vP. For QR captures the whole field is decoded as the bank name and
	   // nothing else is parsed. vP, vPTab and vTamOc are reset first, so parsing starts at offset
	   // 0 with no overall length limit.
	   String r63 = WMLBrowser.getVar("r63");
	   
	   if(WMLBrowser.getVar("vModoCapt").compareTo("QR") == 0){
	     WMLBrowser.setVar("vStQr", "4");
	   }else{
		 WMLBrowser.setVar("vStQr", "");
	   }
	   
	   Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] vStQr=["+WMLBrowser.getVar("vStQr")+"]");

	   // An empty r63 leaves vStQr set but writes no other variable.
	   if (isEmpty(r63)) {
	      return;
	    }
	   
	   if(WMLBrowser.getVar("vStQr").compareTo("") != 0){
	     Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>>vNomBanco=["+WMLBrowser.getVar("vNomBanco")+"]");
	     WMLBrowser.setVar("vNomBanco", hexToChar(r63));
		 return;
	   }
	   
	   WMLBrowser.setVar("vP", 0);
	   WMLBrowser.setVar("vPTab", 0);
	   WMLBrowser.setVar("vTamOc", 0);
 
	   // Each call consumes its width and moves vP, so the order of the calls is the field layout:
	   // 2, 4, 20 and 2 bytes (4, 8, 40 and 4 hex digits), leaving vP at 56. codAdq and codPremio
	   // read different bytes even though their arguments are the same.
	   String codAdq = fmatItem(r63, 2, 3);
	   String descCortaBanco = fmatItem(r63, 4, 3);
	   String nomBanco = fmatItem(r63, 20, 3);
	   String codPremio = fmatItem(r63, 2, 3);

	   String tipoPremio;
	   String impDesc;
	   String descPremio;
	   
	   Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>>r63=["+r63+"]");
       Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>>codAdq=["+codAdq+"]");
       Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>>descCortaBanco=["+descCortaBanco+"]");
       Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>>nomBanco=["+nomBanco+"]");
       Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>>codPremio=["+codPremio+"]");
       // When codPremio is not "00", 1 and then 9 more bytes follow, so vP reaches 76, and the
       // rest of the field is the message. restF turns the remaining hex digits into bytes, e.g. a
       // 96-digit r63 gives (96 - 76) / 2 = 10. Type 8 takes fmatItem's fixed-width branch, so the
       // message stays hex, as printPremio reads it.
       if(codPremio.compareTo("00") != 0){
          tipoPremio = fmatItem(r63, 1, 3);
          impDesc = fmatItem(r63, 9, 3);
          int restF = (length(r63) - 76) / 2;
          descPremio = fmatItem(r63, restF, 8); 
        } else {
          tipoPremio = "";
          impDesc = "";
          descPremio = "";
        }

	    // Set variables
	    WMLBrowser.setVar("vCodAdq", codAdq);
	    WMLBrowser.setVar("vDescCortaBanco", trim(descCortaBanco));
	    WMLBrowser.setVar("vNomBanco", trim(nomBanco));

        WMLBrowser.setVar("vCodPremio", codPremio);
	    WMLBrowser.setVar("vTipoPremio", tipoPremio);
	    WMLBrowser.setVar("vImpDesc", impDesc);
	    WMLBrowser.setVar("vMsgPremio", descPremio);
	 }	
	 
	 
	 /**
	  * Strips leading "0" characters only, e.g. "000123.45" gives "123.45" and "0000" gives an
	  * empty string. A point or any other character ends the scan.
	  */
	 static String formatImporte(String pValue){
	  
	   int iTam = length(pValue);
	   int iPos = 0;
       
	   for (int index = 0; ((index < iTam) && (charAt(pValue, index).compareTo("0") == 0)); index++) {
	      iPos++;
	   }
	   return subString(pValue, iPos, iTam);
	 }
	 /**
	  * Prints the hex-encoded message in vMsgPremio line by line. The sequence "0F450E" is first
	  * replaced by the centred merchant name and city lines, encoded to hex. Each line is then cut
	  * with getSubString, decoded and printed. Lines that start with "1E" print under height mode
	  * 1 and width mode 2, and other lines in normal mode. A value of exactly "21" prints nothing,
	  * not even the client-copy label.
	  */
	 public static void printPremio(){
	    
	    String vDadosImpre = WMLBrowser.getVar("vMsgPremio");
	    
	    if (vDadosImpre.compareTo("21") == 0) {
	          return;
	    }
	    if (!isEmpty(vDadosImpre)) {
		  String sDadosComercio = formatCenter(WMLBrowser.getVar("WANmComercio") + " - " + WMLBrowser.getVar("WAComercio"), false);
	      String hDadosComercio = "0A" + charToHex(sDadosComercio) + "0A";
		  sDadosComercio = formatCenter(WMLBrowser.getVar("WACidComercio") + " - " + WMLBrowser.getVar("WAPais"), false);
	      hDadosComercio = hDadosComercio + charToHex(sDadosComercio) + "0A0A";
	      String sDadosImpre = vDadosImpre;
	      sDadosImpre = replace(sDadosImpre, "0F450E", hDadosComercio );
	        
	      while (length(sDadosImpre) > 0) {
	          String sChar = subString(sDadosImpre, 0, 2);
	          Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] sDadosImpre==["+sDadosImpre+"]");
	          String sDados;
	          if(sChar.compareTo("1E") == 0){
	            sDados = getSubString(sDadosImpre, "0A");
	            // For a "1E" line, the returned text lacks the leading "1E" pair but, when cut,
	            // ends with an added "0A", so advancing by its length (plus 2 when not cut) lands
	            // on the terminating pair or on the next line. A terminator left in front is
	            // consumed on the next pass as an empty line.
	            sDadosImpre = subString(sDadosImpre, length(sDados) + (isLinhaCortada(sDados) ? 0 : 2), length(sDadosImpre));
	            sDados = hexToChar(sDados);
	            setHeightMode(1);
	            setWidthMode(2);
	            printLn(sDados);
				setHeightMode(0);
	            setWidthMode(0);
	          } else {
	              if (sChar.compareTo("0C") != 0) {
	                   sDados = getSubString(sDadosImpre, "0A");
					   // A result of "0A" alone means the line was empty, so only its terminator
					   // is consumed. Because sChar is then "0A", nothing is printed.
					   if(sDados.compareTo("0A") == 0){
                        sDadosImpre = subString(sDadosImpre, 2, length(sDadosImpre));
			           }else{ 
			            // A line that was not cut stops just before its terminator, which the
			            // extra 2 skips. A cut line carries 2 added digits that are not in the
			            // input, hence minus 2. Example with WPRNC 42: an 86-digit cut line
			            // advances 84.
			            sDadosImpre = subString(sDadosImpre, length(sDados) + (isLinhaCortada(sDados) ? -2 : 2), length(sDadosImpre));
					   }    
			
				       sDados = hexToChar(sDados);
		                
					   if(sChar.compareTo("0A") != 0){
			             setHeightMode(0);
	                     setWidthMode(0);
					     printLn(sDados);
					   }
	               } else {
	                   // skip the form feed marker
	                   sDadosImpre = subString(sDadosImpre, 2, length(sDadosImpre));
	               }
	           
	          }
	        }  
	    }
          // Both modes are reset after the loop even when it did not run. The client-copy label
          // set by printCopiaCliente closes the block.
          setHeightMode(0);
	      setWidthMode(0);
	      if(WMLBrowser.getVar("vLabelCopiaCliente").compareTo("") != 0){
		     printLn(formatCenter(WMLBrowser.getVar("vLabelCopiaCliente"), false));
	      }
	
	 }
	 
	 
	 /**
	  * Expects YYYYMMDDhhmmss and returns the month abbreviation from the list, the day, the year
	  * and hh:mm:ss. Example: month 05 gives index 4 and "MAYO".
	  */
	 static String formatDateToPrint(String data){
	    String ano = subString(data, 0, 4);
	    String dia = subString(data, 6, 2);
	    String mes = subString(data, 4, 2);
	    String meses = "ENE;FEB;MAR;ABR;MAYO;JUN;JUL;AGO;SEPT;OCT;NOV;DIC";
	    mes = elementAt(meses, parseInt(mes)-1, ";");
	    return mes + " "  + dia + " "+ ano + "-" + subString(data, 8, 2) + ":" +subString(data, 10, 2) + ":" +subString(data, 12, 2) ;
	 }      
	 
	 
	 /**
	  * Same input layout, returned as day, month abbreviation and four-digit year separated by
	  * "/".
	  */
	 static String formatDateSimple(String data){
		    String ano = subString(data, 0, 4);
		    String dia = subString(data, 6, 2);
		    String mes = subString(data, 4, 2);
		    String meses = "ENE;FEB;MAR;ABR;MAYO;JUN;JUL;AGO;SEPT;OCT;NOV;DIC";
		    mes = elementAt(meses, parseInt(mes)-1, ";");
		    return dia + "/" + mes + "/"+ ano ;
		 }   
		
		/**
		 * Picks digits by fixed position. The first five formats are tested independently and the
		 * last four form one chain, so an unknown format returns an empty string. HH:MM and HHMM
		 * give the same "hh:mm" result. For DDMMMYY, month "03" gives index 2 and "MAR", placed
		 * between the day and the two-digit year from positions 2 to 3.
		 */
		static String formatDate(String data, String formato){
	      String dtFormated = "";
	      
	      // Positions 4-5, 2-3 and 0-1 are joined in that order, so a YYMMDD input reads back as
	      // DD/MM/YY.
	      if (formato.compareTo("DD/MM/YY") == 0) {
	        dtFormated = subString(data, 4, 2) + "/";
	        dtFormated = dtFormated + subString(data, 2, 2) + "/";
	        dtFormated = dtFormated + subString(data, 0, 2);
	      }
	      
	      // Reads positions 8-9 and 10-11, which is why setPrintCommonVars shifts its input by two
	      // characters.
	      if (formato.compareTo("HH:MM") == 0) {
	        dtFormated = subString(data, 8, 2) + ":";
	        dtFormated = dtFormated  + subString(data, 10, 2);
	      }
	      
	      if (formato.compareTo("HHMM") == 0) {
	        dtFormated = subString(data, 8, 2) + ":";
	        dtFormated = dtFormated  + subString(data, 10, 2);
	      }
	      
	      if (formato.compareTo("DDMM") == 0) {
	        dtFormated = subString(data, 6, 2);
	        dtFormated = dtFormated  + subString(data, 4, 2);
	      }
	      
	      if (formato.compareTo("MMDD") == 0) {
	        dtFormated = subString(data, 4, 2);
	        dtFormated = dtFormated  + subString(data, 6, 2);
	      }
	
	      // Expects a four-digit year at the start, the YYYYMMDD layout also used by
	      // formatDateToPrint.
	      if (formato.compareTo("DD/MM/YYYY") == 0) {
		    dtFormated = subString(data, 6, 2) + "/";
        	dtFormated = dtFormated + subString(data, 4, 2) + "/";
	        dtFormated = dtFormated + subString(data, 0, 4);
	      } else {
	          if (formato.compareTo("HH:MM:SS") == 0) {
	            dtFormated = subString(data, 8, 2) + ":";
	            dtFormated = dtFormated + subString(data, 10, 2) + ":";
	            dtFormated = dtFormated + subString(data, 12, 2);
	          } else {
	                if (formato.compareTo("YYMMDD") == 0) {
	                  dtFormated = subString(data, 2, 2);
	                  dtFormated = dtFormated + subString(data, 4, 2);
	                  dtFormated = dtFormated + subString(data, 6, 2);
	                } else {
	                  if (formato.compareTo("DDMMMYY") == 0) {
	                    String meses = "ENE;FEB;MAR;ABR;MAYO;JUN;JUL;AGO;SEPT;OCT;NOV;DIC";
	                    String mes = elementAt(meses, parseInt(subString(data, 4, 2)) - 1, ";");
	                    dtFormated = subString(data, 6, 2);
	                    dtFormated = dtFormated + mes;
	                    dtFormated = dtFormated + subString(data, 2, 2);
	                  }
	                }
	          }
	      	}
	   return dtFormated;
	}
		
	/**
	 * Reads one item of a hex string at the offset stored in vP and advances vP past it, so
	 * successive calls walk a record field by field. piTam is a width in bytes (hex digit pairs),
	 * except for types 4, 5 and 7, which start with a length field of piTam*2 characters read as a
	 * decimal number. Type 3 decodes the bytes to text, type 1 checks them for digits, type 6
	 * turns them into a number, and other types return the raw hex. Errors are only logged: the
	 * text is still returned, and vP moves by the width computed.
	 */
	static String fmatItem(String psDados, int piTam, int piTipo) {

	   String sTexto  = "";
	   String sTamOc;
	   boolean bErro;
	   int iTamItem;

	   iTamItem = 0;
	   int iPos = parseInt(WMLBrowser.getVar("vP"));

	   int iTamDado = length(psDados) - iPos;
	   
	   if ((piTipo == 4) || (piTipo == 5) || (piTipo == 7)) {
	       // The length field must fit in what remains. The item then takes (piTam + length) * 2
	       // digits, e.g. piTam 2 and a field read as 3 give 10 digits, and its body must decode
	       // to valid text. Type 7 keeps the field in front of the hex body, type 4 decodes the
	       // body, doubles every "$" and URL-escapes it, and type 5 returns the body as hex.
	       bErro = ((piTam * 2) > iTamDado);
	       if (!bErro) {
	        sTamOc = subString(psDados, iPos, piTam * 2);
	        iTamItem = (piTam + parseInt(sTamOc)) * 2;
	        bErro = ((iTamItem > iTamDado) || ((parseInt(sTamOc) > 0) && !isvalid(hexToChar(subString(psDados, piTam * 2 + iPos, parseInt(sTamOc) * 2)))));
	        if (!bErro && (parseInt(sTamOc) > 0)) {
	          sTexto = subString(psDados, piTam * 2 + iPos, parseInt(sTamOc) * 2);
	          if (piTipo == 7) {
	            sTexto = sTamOc + sTexto;
	          } else {
	              if (piTipo == 4) {
	                sTexto = URL.escapeString(replace(hexToChar(sTexto), "$", "$$"));
	              }
	          }
	        }
	      }
	    } else {
	        // Fixed items take piTam*2 digits. A short input still yields the truncated text but
	        // flags an error.
	        iTamItem = piTam * 2;
	        sTexto = subString(psDados, iPos, iTamItem);
	        bErro = iTamItem > iTamDado;
	        if (piTipo == 3) {
	          sTexto = hexToChar(sTexto);
	          bErro = bErro || !isvalid(sTexto);
	        } else {
	            if (piTipo == 1) {
	              bErro = bErro || !isNumeric(sTexto);
	            } else {
	                if (piTipo == 6) {
	                  sTexto = com.renmevik.wmlsjava.String.toString(hexToInt(sTexto, true));
	                }
	            }
	        }
	    }
	   WMLBrowser.getVar("vT");
	   // vTamAtual accumulates item widths across calls and is checked against vTamOc only when
	   // vTamOc is non-zero. parseField63Aprob sets vTamOc to 0.
	   WMLBrowser.setVar("vTamAtual", parseInt(WMLBrowser.getVar("vTamAtual")) + iTamItem);
	   if (bErro || ((parseInt(WMLBrowser.getVar("vTamOc")) != 0) && (parseInt(WMLBrowser.getVar("vTamAtual")) > parseInt(WMLBrowser.getVar("vTamOc"))))) {
	    Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] erro em format subcampo =[true]");
	   }
	   WMLBrowser.setVar("vP", com.renmevik.wmlsjava.String.toString(iPos + iTamItem));
	   return sTexto;
	}

	/**
	 * Starts from empty stores, so each holds just this transaction. The variables named by
	 * getTrxVars are written as a new record to rsTrxTemp, its record id goes to the WATrxTempID
	 * environment variable, and the same variables are written again to rsTrxTempAux. Status 15
	 * passed to showMsgDb includes flag 4, which goes to the idle page and calls abort.
	 */
	public static void saveTrxTemp()
	 {
	   int iRs;

	   limpaRsTrxTemp();
	   iRs = RecordStore.openStore("rsTrxTemp", true);
	   if (!isvalid(iRs))
	     showMsgDb(35, "TRX", 15);
	   int iRecordId = RecordStore.addRecordFromVars(iRs, getTrxVars());
	   if (!isvalid(iRecordId))
	   {
	     RecordStore.closeStore(iRs);
	     showMsgDb(35, "TRX", 15);
	   }
	   WMLBrowser.setEnv("WATrxTempID", iRecordId);
	   RecordStore.closeStore(iRs);
	   iRs = RecordStore.openStore("rsTrxTempAux", true);
	   RecordStore.addRecordFromVars(iRs, getTrxVars());
	   RecordStore.closeStore(iRs);
	 }

	 static void limpaRsTrxTemp()
	 {
	   RecordStore.deleteStore("rsTrxTemp");
	   RecordStore.deleteStore("rsTrxTempAux");
	 }

	 /**
	  * Semicolon-separated names of the variables that addRecordFromVars saves.
	  */
	 static String getTrxVars()
	 {
	   return "WAComercio;WAReferenciaSend;r37;r38;vShare;vNumCuotas;daysDiffShare;vTipoServ;vStatusTrx;vStatusTip;vTipoTrx;vCurrencySimbol;f3;f4;r11;r12;r13;f14;f22;f24;f25;f41;f42;f48;f49;f54;f55;f60;f63;vEmpFuncCampos;vAppLabel;vARQC;vAID;vCardNumber;vCard4Digits;vExpiration;vCardIssuer;vCardType;vAmount;vTipAmount;vAmountCash;vCurrencySimbol;f0;f2;f11;r62s01;r62s03;r62s05;r62s07;r63;vWALoteTCC;vNumWaiter;vDI;vDI_1;vDI_2;vDI_3;vCPIN;vCPINOff;vCardOperation;vCardName;vGoOffline;vGoOfflineStatus;vListaPreAuth;r2;r14;vTipoTrxOri;r48;vTip;vServicio;vTServSes;vSesion;vModoCapt;vFIRMA;vPANSz;vFlujoDCC;vCurrencyCod;vHasPgRap;vBin;vMarca";
	 }

	 /**
	  * True only when every bit of piBit is set in piValor, e.g. bit(4, 14) is true and bit(1, 14)
	  * is false.
	  */
	 static boolean bit(int piBit, int piValor) { return ((piValor & piBit) == piBit); }
	 static String getBit(int piBit, int piValor) { return bit(piBit, piValor) ? "1" : "0"; }	 
	 
	 /**
	  * piStatus is a bit set: 16 aligns left, 1 saves the text in vLastMsg, 2 gives a long beep, 8
	  * waits PTMR * 50 ticks, and 4 goes to the idle page and aborts. Example: 14 shows, beeps,
	  * waits and leaves without saving. On Android with vError "1", the text goes to the reprobada
	  * card instead, and abort is called before the beep and wait flags are checked.
	  */
	 static void showMsg(String psMsg, int piStatus) {
		  Dialogs.setAlignment("center");
		  if (bit(16, piStatus))
		    Dialogs.setAlignment("left");
		  if (bit(1, piStatus))
		    WMLBrowser.setVar("vLastMsg", psMsg);
		  Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] SHOW MSG=["+psMsg+"]");
		  if((WMLBrowser.getVar("ISANDROID").compareTo("1") == 0) && (WMLBrowser.getVar("vError").compareTo("1") == 0)){
		    WMLBrowser.setVar("vMensajeError", psMsg);
		    WMLBrowser.setVar("vError", "0");
		    WMLBrowser.go("$(P)Tx.wml#reprobada");
		    abort("");
		  }else{
		    // The dialog is skipped while vCierreObserver is 1 or more, but the remaining flags
		    // still act.
		    if(parseInt(WMLBrowser.getVar("vCierreObserver")) < 1){
		      Dialogs.show("\n" + psMsg);
		    }
          }
		  if (bit(2, piStatus))
		    WMLBrowser.beep("long", 1);
		  if (bit(8, piStatus)) {
		    wait(0, 0);
		  }

		  if (bit(4, piStatus)) {
		    WMLBrowser.go("$(PUIDLE)");
		    abort("");
		  }
		}	
	 
	 static void showMsgDb(int piMsgId, String psReplace, int piStatus)
	 { showMsg(getMsg(piMsgId, psReplace), piStatus); }

	 /**
	  * The message id holds both the view and the key. id / 100 is the view and id % 100 is the
	  * two-digit key in the func store, e.g. 35 reads view "0", key "35", and 1203 reads view
	  * "12", key "03". The text is field 2 of the ";"-separated record. A negative id returns
	  * psReplace itself as the message.
	  */
	 static String getMsg(int piMsgId, String psReplace)
	 {
	   if (piMsgId < 0) {
	     return psReplace;
	   }
	   String sView = com.renmevik.wmlsjava.String.toString(piMsgId / 100);
	   String sMsg = elementAt(findFuncRecord(sView, "", piMsgId % 100, 2), 2, ";");
	   if (psReplace.compareTo("") != 0)
	     sMsg = replace(sMsg, "XX", psReplace);
	   // An empty result, such as when no record is found, falls back to the fixed "PROCESANDO.."
	   // text.
	   if (sMsg.compareTo("") == 0) {
	     sMsg = "PROCESANDO..";
	   }
	   // Turns the two-character sequence backslash-n kept in records into a real line break.
	   return replace(sMsg, "\\n", "\n");
	 }

	 /**
	  * Opens an existing store without creating one, applies the view psView with ";" as
	  * separator, and returns the record found by an ordered search on field piKeyPos. It returns
	  * an empty string when the store, the view or the record is missing. The store is closed
	  * whenever it was opened.
	  */
	 static String findRecord(String psDbName, String psView, String psKey,
	 int piKeyPos, boolean pbOrdered)
	 {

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
	  * The key is psKeyPrefix followed by piKey zero-padded to piViewSize digits, e.g. key 5 with
	  * size 2 gives "05".
	  */
	 static String findFuncRecord(String psView, String psKeyPrefix, int piKey, int piViewSize)
	 {
	   return findRecord("func", psView, psKeyPrefix + padLeft(com.renmevik.wmlsjava.String.toString(piKey), "0", piViewSize), 1, true);
	 }

	 public static void showMsgHost(String psErrorCode, int piStatus)
	 {
	   showMsg(getHostErrorMsg(psErrorCode), piStatus);
	 }

	 /**
	  * Host codes are looked up under view "H". parseInt drops any leading zeros, and the key is
	  * padded back to two digits, so "05" and "5" find the same record.
	  */
	 public static String getHostErrorMsg(String psErrorCode)
	 {
	   return elementAt(findFuncRecord("H", "", parseInt(psErrorCode), 2), 2, ";");
	 }

	 /**
	  * Busy-waits until currentTicks passes the target. The target is the start ticks (the current
	  * ticks when piBeginTicks is 0 or less) plus piDelay * 50, with PTMR used when piDelay is 0
	  * or less. Example: wait(0, 0) with PTMR 3 waits 150 ticks.
	  */
	 static void wait(int piBeginTicks, int piDelay)
	 {
	   int lastTimer = (piBeginTicks > 0 ? piBeginTicks : com.renmevik.wmlsjava.System.currentTicks()) + (piDelay <= 0 ? parseInt(WMLBrowser.getVar("PTMR")) : piDelay) * 50;
	   while (lastTimer > com.renmevik.wmlsjava.System.currentTicks()) {
	   }
	 }
	 
	 /**
	  * Prints one line and treats an invalid return or code 4000 or 4001 as a print failure. The
	  * printer and any store open under vRsTrx are closed. Android then goes to the reprobada card
	  * with the paper message, and other devices show message 2 with status 14 (beep, wait, idle).
	  */
	 public static void printLine(String str) {
		    int iRet;


		    iRet = Printer.printLn(str);
		    
		    if ((!isvalid(iRet)) || (iRet == 4000) || (iRet == 4001)) {
		      Printer.close();
		      if (parseInt(WMLBrowser.getVar("vRsTrx")) > 0)
		        RecordStore.closeStore(parseInt(WMLBrowser.getVar("vRsTrx")));
		     if (WMLBrowser.getVar("ISANDROID").compareTo("1") == 0) {//Android
		          WMLBrowser.setVar("vMensajeError", "¡IMPRESORA SIN PAPEL! :(");
		          WMLBrowser.go("$(P)Tx.wml#reprobada");
		          abort("");
		     } else {
		          showMsgDb(2, "", 14);
		     }
		    } 
		  }
	 
	 /**
	  * Opens the printer and feeds one line through printLine, so a print failure takes
	  * printLine's error path.
	  */
	 public static void checkPaper() {
		    Printer.open(); 
		    
		    printLine("\n");
		    Printer.close();  
		    
	 }
	 
	 /**
	  * Builds the DCC amount block (vLinhaImporteDCCPrinter) and rate block (vLinhaDCC) from
	  * vDCCVars, which loadDCCVars stores through setBigVar. The propina flag is WAIsPropinaOn, or
	  * PHABPROPON when that is empty. Type 4 with vTip "1" lists sale, tip and their total. Types
	  * 1 and 15, and type 4 with vTip "2" or the flag "0", show the amount alone, and type 2 adds
	  * any positive tip. Other cases leave only the foreign total in the first block.
	  */
	 static void preparaDCC(){
		  String linha1 = "";	
		  String linha2 = "";
		  String vImporte;
		  double vValue;
		  String vImportePropina;
		  String sMonto;
		  double rMonto;
		  
		  String sDCCVars = getBigVar("vDCCVars");		 
		  String propina = (WMLBrowser.getVar(isEmpty(WMLBrowser.getVar("WAIsPropinaOn")) ? "PHABPROPON" : "WAIsPropinaOn"));   
		  
		  if ((WMLBrowser.getVar("vTipoTrx").compareTo("4") == 0) && (WMLBrowser.getVar("vTip").compareTo("1") == 0) && (propina.compareTo("1") == 0)){
			      vValue = toFloat(WMLBrowser.getVar("vAmount"));
			    rMonto = vValue;
			    double vValueTip = toFloat(WMLBrowser.getVar("vTipAmount"));
			      vValue = vValue + vValueTip;
		      vImporte = formatCurrency(com.renmevik.wmlsjava.String.toString(vValue), false);
		    if(WMLBrowser.getVar("ISANDROID").compareTo("1") == 0){  
		      // On Android the total is recomputed on whole numbers: "." and "," are removed from
		      // both amounts before adding, and mascaraComExpoente puts back two decimals.
		      // Example: "10.00" and "2.50" become 1000 + 250 = 1250 and then "12.50".
		      vImporte = mascaraComExpoente(2, com.renmevik.wmlsjava.String.toString(parseInt(replace(replace(WMLBrowser.getVar("vAmount"), ".", ""), ",", "")) + parseInt(replace(replace(WMLBrowser.getVar("vTipAmount"), ".", ""), ",", ""))));
		    }
		  	vImportePropina = formatCurrency(com.renmevik.wmlsjava.String.toString(vValueTip), false);
		  	sMonto = formatCurrency(com.renmevik.wmlsjava.String.toString(rMonto), false);
		  	String linha21 = "MONTO VENTA: " + WMLBrowser.getVar("vCurrencyCod") + " " + com.renmevik.wmlsjava.String.toString(sMonto);
			linha2 = linha21 + "\nPROPINA: " + WMLBrowser.getVar("vCurrencyCod") + " " + vImportePropina;
			linha1 = "TOTAL(" + WMLBrowser.getVar("vCurrencyCod") + ")\n" + vImporte;
		  }else{
			if ((WMLBrowser.getVar("vTipoTrx").compareTo("1") == 0) || (WMLBrowser.getVar("vTipoTrx").compareTo("15") == 0) || ((WMLBrowser.getVar("vTipoTrx").compareTo("4") == 0) && (WMLBrowser.getVar("vTip").compareTo("2") == 0) && (propina.compareTo("1") == 0)) || ((WMLBrowser.getVar("vTipoTrx").compareTo("4") == 0) && (propina.compareTo("0") == 0) )){ 
			   vImporte = formatCurrency(com.renmevik.wmlsjava.String.toString(WMLBrowser.getVar("vAmount")), false);
	           linha1 = "TOTAL(" + WMLBrowser.getVar("vCurrencyCod") + ")\n"  + vImporte;	
	           Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] linha1: =[" + linha1 + "]");
			}else{
		      if (WMLBrowser.getVar("vTipoTrx").compareTo("2") == 0){
		        vValue = toFloat(WMLBrowser.getVar("vTipAmount"));	
			    if(vValue > 0){ 
		          vValue = toFloat(WMLBrowser.getVar("vAmount"));
		          vImporte = formatCurrency(com.renmevik.wmlsjava.String.toString(vValue + toFloat(WMLBrowser.getVar("vTipAmount"))), false);
			    }else{
				   vImporte = formatCurrency(com.renmevik.wmlsjava.String.toString(WMLBrowser.getVar("vAmount")), false);
				}
		        linha1 = "TOTAL(" + WMLBrowser.getVar("vCurrencyCod") + ")\n"  + vImporte;	  
		      }  	
			}
		 }
		 linha2 = linha2 + justificaStrings("\nMONEDA DE TRANSACCION:", WMLBrowser.getVarFromStr(sDCCVars,"vLCurrCodeAlp"), false);
		 linha2 = linha2 + justificaStrings("\nTASA DE CAMBIO: 1 " + WMLBrowser.getVar("vCurrencyCod") + " - " + WMLBrowser.getVarFromStr(sDCCVars,"vLCurrCodeAlp"), mascaraComExpoente(4, WMLBrowser.getVarFromStr(sDCCVars, "vExcRatDCC")), false); //4 = exponent default do exchangerate
	     linha2 = linha2 + justificaStrings("\nTASA DE CONVERSION:", WMLBrowser.getVar("WAMARKUP") + "%", false);
		 // The foreign total uses vDCCExponent and vValDCC from the loaded record and is trimmed
		 // before printing.
		 linha1 = linha1 +  "\nTOTAL(" + WMLBrowser.getVarFromStr(sDCCVars,"vLCurrCodeAlp") + ")\n" + trim(mascaraComExpoente(parseInt(WMLBrowser.getVarFromStr(sDCCVars,"vDCCExponent")), WMLBrowser.getVarFromStr(sDCCVars, "vValDCC"))) + "\n" ;
	     WMLBrowser.setVar("vLinhaDCC", linha2);
	     WMLBrowser.setVar("vLinhaImporteDCCPrinter", linha1);
	 }
	 
	 /**
	  * Finds the rsTrxDCC record for this merchant whose WAReferenciaSend matches, and copies its
	  * vf62s24 into a browser variable. If the store cannot be opened or no record matches,
	  * nothing else changes. Otherwise the fixed-column field is split into currency codes,
	  * amount, exponent and two rates, and the list is stored with setBigVar and loaded into
	  * separate variables by setVarsFromVar.
	  */
	 static void loadDCCVars(){
		  int iRec;
		  int iRs = RecordStore.openStore("rsTrxDCC", false); 
		  if (!isvalid(iRs)) return;	
	 	  RecordStore.setFilterView(iRs, "WAComercio" + "=" + WMLBrowser.getVar("WAComercio"), 0, "&");
	 	  iRec = RecordStore.findFirstRecord(iRs);	
	 	  String sRec = "";
	 	  while (isvalid(iRec)) {
	 	    if (RecordStore.getVarFromRecord(iRs, iRec, "WAReferenciaSend").compareTo(WMLBrowser.getVar("WAReferenciaSend")) == 0) {
	 	      sRec = RecordStore.getVarFromRecord(iRs, iRec, "vf62s24");  //recupera f62s24
	 	      WMLBrowser.setVar("vf62s24", sRec);
	 	      break;
	 	    }
	 	    iRec = RecordStore.getNextRecordId(iRs, iRec);
	 	  }
	 	  RecordStore.closeStore(iRs);
	 	
	 	  String s = "";
	 	  if (sRec.compareTo("") != 0)
	 	  {
		    // The rate is the first 10 of its 12 digits with a point after the sixth, leading
		    // zeros stripped and a 0 put back before a bare point. Example: "0000001234" becomes
		    // ".1234" and then "0.1234".
		    String sExRate = subString(subString(sRec, 21, 12), 0, 10);
		    sExRate = formatImporte(subString(sExRate,0,6) + "." + subString(sExRate,6,4));
		    sExRate = (charAt(sExRate, 0).compareTo(".") == 0 ? "0" : s) + sExRate;
            // The wholesale rate keeps only 8 of its 10 digits, with two after the point.
            String sWhoSaleRate = subString(subString(sRec, 33, 12) , 0, 10);
            sWhoSaleRate = formatImporte(subString(sWhoSaleRate,0,6) + "." + subString(sWhoSaleRate,6,2)); 
            sWhoSaleRate = (charAt(sWhoSaleRate, 0).compareTo(".") == 0 ? "0" : s) + sWhoSaleRate;
            // An exponent of 0 means a whole amount. Otherwise the point goes before the last
            // exponent digits and the result is printed with two decimals, e.g. "000000012345"
            // with exponent 2 gives "123.45".
            String sExponent = subString(sRec, 20, 1);
		    String sImpDCC;
		    if(sExponent.compareTo("0") == 0){
		      sImpDCC = formatImporte(subString(sRec, 8, 12));
		    }else{
		      sImpDCC = subString(sRec, 8, 12);
			  sImpDCC = format("%.2f", toFloat(formatImporte(subString(sImpDCC,0,length(sImpDCC)-parseInt(sExponent)) + "." + subString(sImpDCC,length(sImpDCC)-parseInt(sExponent), parseInt(sExponent)))));
		    }
		    // Offsets: 2-4 vLCurrCode, 5-7 vLCurrCodeAlp, 8-19 amount, 20 exponent, 21-32 exchange
		    // rate and 33-44 wholesale rate. The pairs are joined with "&", the separator
		    // setVarsFromVar reads.
		    String sList =  "vLCurrCode=" + subString(sRec, 2, 3) + "&" +
				    "vLCurrCodeAlp=" + subString(sRec, 5, 3) + "&" +
				    "vDCCAmount=" + subString(sRec, 8, 12) + "&" +
				    "vDCCExponent=" + subString(sRec, 20, 1) + "&" +
				    "vExchangeRate=" + subString(sRec, 21, 12) + "&" +
				    "vWholeSaleRate=" + subString(sRec, 33, 12) + "&" +
				    "vExcRatDCC=" + sExRate + "&" + 
				    "vWhoSalRatDCC=" + sWhoSaleRate + "&" +	
				    "vValDCC=" + sImpDCC;		  
		    setBigVar("vDCCVars", sList);
	 	    WMLBrowser.setVarsFromVar("vDCCVars");
	 	  }
	 }	
	 
	 /**
	  * Rebuilds a value stored by setBigVar by joining psName and psName1 to psName5 in order.
	  * Chunks past the end of a short value were stored empty and add nothing.
	  */
	 public static String getBigVar(String psName)
	 {
	   Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] psName=["+WMLBrowser.getVar(psName)+"]");
	   Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] psName1=["+WMLBrowser.getVar(psName+"1")+"]");
	   Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] psName2=["+WMLBrowser.getVar(psName+"2")+"]");
	   Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] psName3=["+WMLBrowser.getVar(psName+"3")+"]");
	   Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] psName4=["+WMLBrowser.getVar(psName+"4")+"]");
	   Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] psName5=["+WMLBrowser.getVar(psName+"5")+"]");
	   return WMLBrowser.getVar(psName) + WMLBrowser.getVar(psName + "1") + WMLBrowser.getVar(psName + "2") + WMLBrowser.getVar(psName + "3") + WMLBrowser.getVar(psName + "4")+ WMLBrowser.getVar(psName + "5");
	 }

   
	 /**
	  * Splits the value into 500-character chunks under psName and psName1 to psName5, so at most
	  * 3000 characters are kept.
	  */
	 public static void setBigVar(String psName, String psValue)
	 {
	   WMLBrowser.setVar(psName, subString(psValue, 0, 500));
	   WMLBrowser.setVar(psName + "1", subString(psValue, 500, 500));
	   WMLBrowser.setVar(psName + "2", subString(psValue, 1000, 500));
	   WMLBrowser.setVar(psName + "3", subString(psValue, 1500, 500));
	   WMLBrowser.setVar(psName + "4", subString(psValue, 2000, 500));
	   WMLBrowser.setVar(psName + "5", subString(psValue, 2500, 500));
	 }
	 
	 /**
	  * Builds the same two DCC blocks as preparaDCC, but directly from vf62s24 with the offsets
	  * loadDCCVars uses. The local total is taken from the variable named by psAmountVar.
	  */
	 static void lineDCC(String psAmountVar){
		   String sLinha1 = "";
		   String sLinha2 = "";
		   String sf62s24;
		   String sExponent;
		   String sMonto;
		   String sMon;
		   String sExRate;
		  	  
	 	   sf62s24 = WMLBrowser.getVar("vf62s24");	
	 	   sExponent = subString(sf62s24,20,1);
	 	   sMonto = formatImporte(subString(sf62s24, 8, 12));
		   sMonto = mascaraComExpoente(parseInt(sExponent), sMonto); 
		   sMon = subString(sf62s24, 5, 3);  
		   if (WMLBrowser.getVar("vCurrencyCod").compareTo("PEN") == 0) {
		     WMLBrowser.getVar("WASimMoneda");
		   }
		   sExRate = subString(sf62s24, 21, 12);  
		   sExRate = subString(sExRate, 0, 10);
	   	   sExRate = formatImporte(subString(sExRate,0,6) + "." + subString(sExRate,6,4));
		   sExRate = (charAt(sExRate, 0).compareTo(".") == 0 ? "0" : "") + sExRate;
		   sLinha1 = "TOTAL(" + WMLBrowser.getVar("vCurrencyCod") + ")\n"  + formatCurrency(WMLBrowser.getVar(psAmountVar),false);
		   sLinha1 = sLinha1 + "\nTOTAL(" + sMon + ")\n" + trim(sMonto) ;
		   sLinha2 = justificaStrings("\nMONEDA DE TRANSACCION:", sMon,false);
		   sLinha2 = sLinha2 + justificaStrings("\nTASA DE CAMBIO: 1 " + WMLBrowser.getVar("vCurrencyCod") + " - " + sMon, sExRate, false);
		   sLinha2 = sLinha2 + justificaStrings("\nTASA DE CONVERSION:", WMLBrowser.getVar("WAMARKUP") + "%",false);
		   WMLBrowser.setVar("vLinhaDCC", sLinha2);
		   WMLBrowser.setVar("vLinhaImporteDCCPrinter",sLinha1);
	  }
	 
	 
	 /**
	  * Formats a digit string with iExpoente decimals and comma thousands separators. Leading
	  * zeros and any point are removed, zeros are added on the left until a digit stands before
	  * the point, and a comma goes every three digits of the integer part. Examples with exponent
	  * 2: "1234567" gives "12,345.67" and "5" gives "0.05".
	  */
	 public static String mascaraComExpoente(int iExpoente, String sValor) {
		    int iExpoente2;
		    int i;
		    String sValor2;
		    int iTamanhoValor;

		    iExpoente2 = iExpoente;
		    
		    sValor2 = replace(formatImporte(sValor), ".", "");

		    iTamanhoValor = length(sValor2);
		    // Padding continues while the length does not exceed the exponent, so at least one
		    // integer digit remains.
		    while ((length(sValor2) <= iExpoente2) && (iExpoente2 > 0)){
		      sValor2 = "0" + sValor2;
			}
		    iTamanhoValor = length(sValor2);
		    if (iExpoente2 > 0){
		      sValor2 = insereChar(sValor2, iTamanhoValor - iExpoente2, ".");
			}
		    iTamanhoValor = iTamanhoValor - iExpoente2;
		    
		    i = iTamanhoValor;
		    // Walks left from the end of the integer part. Inserting from right to left keeps the
		    // earlier positions i - 3 valid.
		    while ((i - 3) > 0) {
		      sValor2 = insereChar(sValor2, i - 3, ",");
		      i = i - 3;
		    }
		    return sValor2;
		}
	 
	 /**
	  * Inserts sObjetoInserido before position iPos, e.g. ("12345", 2, ",") gives "12,345".
	  */
	 static String insereChar(String sString, int iPos, String sObjetoInserido){
		    String sValor2;
		    int iTamanho = length(sString);
		 
		    sValor2 = subString(sString, 0, iPos) + sObjetoInserido
		        + subString(sString, iPos, iTamanho-iPos+1);

		    return sValor2;
		}
	 
	 /**
	  * Takes the text before the first "." of the number's string form, so the value is truncated,
	  * not rounded.
	  */
	 public static String cortaZeros(double rNum) {//Pega so os inteiros.
		return elementAt(com.renmevik.wmlsjava.String.toString(rNum), 0, ".");
	 }    
	 
	 /**
	  * Runs setPrintCommonVars, then sets the receipt title and ID line from f3: 170000 gives
	  * PREAUTORIZACION with r37, 180000 gives AMPLIACION, and any other code gives CONFIRMACION,
	  * both with f48. The ID stores the WML reference $(r37) or $(f48), not its value.
	  */
	 static void preparePrint() {
		  String linha;		  
		  WMLBrowser.getVar("vTipoTrx");
		  String tipoTX = WMLBrowser.getVar("f3");		
		  setPrintCommonVars();  
		  
		  WMLBrowser.setVar("vTipoOperAuth", "PREAUTORIZACION" );
		  if(tipoTX.compareTo("170000") == 0){
		    WMLBrowser.setVar("vIdTransaccion", "ID UNICO: $(r37)");
			WMLBrowser.setVar("vNomeTrx", "PREAUTORIZACION"); 
		  }else if(tipoTX.compareTo("180000") == 0){
		    WMLBrowser.setVar("vIdTransaccion", "ID UNICO: $(f48)");
		    WMLBrowser.setVar("vNomeTrx", "AMPLIACION"); 
		    }else{
		    	WMLBrowser.setVar("vIdTransaccion", "ID UNICO: $(f48)");
		    	WMLBrowser.setVar("vNomeTrx", "CONFIRMACION"); 
		    	WMLBrowser.setVar("vTipoOperAuth1", "CONFIRMACION" );
			 }
		  
	  	Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] vFIRMA=["+WMLBrowser.getVar("vFIRMA")+"]");  
	  	// The signature block is added for card operation C without online PIN, and for f3 180000
	  	// and 190000, unless isWallet is "1". Unlike in setPrintCommonVars, Android keeps the
	  	// label for those two codes.
	  	if(((WMLBrowser.getVar("vCardOperation").compareTo("C") == 0) && (WMLBrowser.getVar("vCPIN").compareTo("1") != 0) || tipoTX.compareTo("180000") == 0 || (tipoTX.compareTo("190000") == 0)) && (WMLBrowser.getVar("isWallet").compareTo("1") != 0)){
	      linha = "\nFIRMA:";
	      WMLBrowser.setVar("vLinhaPreFirma", linha);
	      linha = padRight((WMLBrowser.getVar("ISANDROID").compareTo("1") == 0 && (tipoTX.compareTo("180000") != 0 && tipoTX.compareTo("190000") != 0 )? "" : linha), "_", parseInt(WMLBrowser.getVar("WPRNC")));
	      linha = linha + "\nDOC:\n" ;
	      WMLBrowser.setVar("vLinhaFirma", linha);
	    }
	      String strAuthTRX="";
		  String sAuthColunas = "";
		     // For f3 190000, vListaPreAuth is read as 27-character records: date (6), time (6),
		     // amount (8, leading zeros stripped and right-aligned to 12), a type flag ("0" gives
		     // PRE, anything else AMP) and a 6-character number. Only whole records count, e.g. 60
		     // characters give 2 rows.
		     if(tipoTX.compareTo("190000") == 0){ 
		     String authTX = WMLBrowser.getVar("vListaPreAuth");
		     String authTX1 = trim(authTX);
		     if(!isEmpty(authTX1)){
		       String strLineAuthTX;
		       String strLineFecha;
		       String strLineHora;
		       String strLineImporte;
		       String strLineTipo;
		       String strLineNum;
		       int offset = 27;
		       int nrAuthTX = length(authTX1) / offset;
		       sAuthColunas = "\n" + justifica5Strings("FECHA ", "HORA  ", "IMPORTE     ", "OPER", "AUT   ");
		       for (int i = 0; i < nrAuthTX; i++) {
		         strLineAuthTX = subString(authTX1, offset * i, offset);
		         strLineFecha = subString(strLineAuthTX, 0, 6);
		         strLineHora = subString(strLineAuthTX, 6, 6);
		         strLineImporte = padLeft(formatCurrency(formatImporte(subString(strLineAuthTX, 12, 8)), false), " ", 12);
		         if(subString(strLineAuthTX, 20, 1).compareTo("0") == 0){
		           strLineTipo = "PRE ";
				 }else{ 
				   strLineTipo = "AMP ";
				 }  
		         strLineNum = subString(strLineAuthTX, 21, 6);
		         strAuthTRX = strAuthTRX + justifica5Strings(strLineFecha, strLineHora, strLineImporte, strLineTipo, strLineNum) + "\n";
		       }
		     }
		   }
		  // Both variables are written on every call, empty outside f3 190000, so no list from an
		  // earlier run is printed.
		  WMLBrowser.setVar("vAuthTXColunas", sAuthColunas);
		  WMLBrowser.setVar("vAuthTXList", strAuthTRX);
	 }

		 /**
		  * Starts the merchant copy; vVia2 "1" tells goCopiaCliente that the client copy is still
		  * due. DCC runs load the DCC data and print through printVoucherDCC. Other runs put
		  * printBody in vAFTTITLE and go to it directly on Android after the logo, or through the
		  * rcptTitle card of repSale.wml on other devices.
		  */
		 public static void print() {
			 preparePrint();
			 String vApp = WMLBrowser.getVar("vApp");
			 String vRef = WMLBrowser.getVar("vRef");
			 WMLBrowser.setVar("vAppRef", vApp + " " + vRef);
			 WMLBrowser.setVar("vStatusPrint", "IMPRIMIENDO");
			 if(WMLBrowser.getVar("ISANDROID").compareTo("1") != 0){
			   showMsgVisor(WMLBrowser.getVar("vAuthTitle1"), WMLBrowser.getVar("vAppRef"));
			 }  
			 WMLBrowser.setVar("vVia2", "1");
			 if (WMLBrowser.getVar("vFlujoDCC").compareTo("3") == 0){
			   loadDCCVars();
			   printVoucherDCC();
			 }else{
			      WMLBrowser.setVar("vAFTTITLE", "$(P)repAuth.wsc#printBody()");
			   if(WMLBrowser.getVar("ISANDROID").compareTo("1") == 0){
				 Printer.printLogo("i:replogo.bmp");
			     WMLBrowser.go("$(P)" + "$(vAFTTITLE)");
			   }else{
				 WMLBrowser.go("$(P)repSale.wml" + '#' + "rcptTitle");
			   }  
			 } 
			 abort("");
		 }
		  

	 /**
	  * Prints the merchant copy body from the variables prepared earlier. When the run is the
	  * client half of a duplicate or copy, it hands over to goCopiaCliente first. Outside copy
	  * runs, it saves vUltimaVia=comercio with vHasPgRap and vLinhaTrack1_1 in an environment
	  * variable that printDuplicado restores.
	  */
	 public static void printBody() {
		 
 		 if(((WMLBrowser.getVar("vUltimaVia").compareTo("cliente") == 0 ) && 
			(WMLBrowser.getVar("vStatusDuplicado").compareTo("1") == 0)) || 
		    ((WMLBrowser.getVar("vTipoCopia").compareTo("cliente") == 0 ) && 
			(WMLBrowser.getVar("vStatusCopia").compareTo("1") == 0 ))){
	
		   goCopiaCliente();
		 }
		 
		 if (WMLBrowser.getVar("vStatusCopia").compareTo("1") != 0){ 
		   WMLBrowser.setEnv("vDuplicadoVariables","vUltimaVia=comercio&vHasPgRap=" + WMLBrowser.getVar("vHasPgRap") + 
				"&vLinhaTrack1_1=" + WMLBrowser.getVar("vLinhaTrack1_1") );
		 }

         
		 Printer.open();
	
	     // Each line is printed only when its variable is non-empty. printLine handles print
	     // failures.
	     if (WMLBrowser.getVar("vMarcaBancoPrinter").compareTo("") != 0) {
	       printLine(WMLBrowser.getVar("vMarcaBancoPrinter"));
	     }
	     if (WMLBrowser.getVar("vDataTimePrinter").compareTo("") != 0) {
	       printLine(WMLBrowser.getVar("vDataTimePrinter"));
	     }
	     if ((WMLBrowser.getVar("vNomeTrx").compareTo("") != 0) || (WMLBrowser.getVar("vIdPrinter").compareTo("") != 0)) {
	       printLine(formatCenter(WMLBrowser.getVar("vNomeTrx") + WMLBrowser.getVar("vIdPrinter"), false));
	     }
	     if (WMLBrowser.getVar("vComercioNamecomercioPrinter").compareTo("") != 0) {
	       printLine(formatCenter(WMLBrowser.getVar("vComercioNamecomercioPrinter"), false));
	     }  
	     if (WMLBrowser.getVar("vLabelCopia").compareTo("") != 0){
	       printLine(formatCenter(WMLBrowser.getVar("vLabelCopia"), false));
	     }       
	     if ((WMLBrowser.getVar("vLinhaTrack1_2").compareTo("") != 0) || (WMLBrowser.getVar("WACidComercio").compareTo("") != 0) || (WMLBrowser.getVar("WAPais").compareTo("") != 0)){
	    	 printLine(formatCenter(WMLBrowser.getVar("vLinhaTrack1_2") + "  " + WMLBrowser.getVar("WACidComercio") + " - " + WMLBrowser.getVar("WAPais"), false));
	     }   
	 	 printLine(formatCenter(WMLBrowser.getVar("vTermLoteRefApPrinter"), false));  
	 	 printLine(WMLBrowser.getVar("vIdTransaccion"));
	     // DCC receipts print both DCC blocks, and the pre-authorization table for type 17, then
	     // go to printPie. The abort keeps the plain amount line and preAddress from running here.
	     if(WMLBrowser.getVar("vFlujoDCC").compareTo("3") == 0){
	       if(WMLBrowser.getVar("vTipoTrx").compareTo("15") == 0){
	         preparaDCC();
	         setWidthMode(2);
	 	     printLine(WMLBrowser.getVar("vLinhaImporteDCCPrinter"));
	 	     setWidthMode(1);
	 	     printLine(WMLBrowser.getVar("vLinhaDCC"));
		   }else{
	         lineDCC("vAmount");
		     setWidthMode(2);
	         printLine(WMLBrowser.getVar("vLinhaImporteDCCPrinter"));
	         setWidthMode(1);
		     printLine(WMLBrowser.getVar("vLinhaDCC"));
		   }
		   if(WMLBrowser.getVar("vTipoTrx").compareTo("17") == 0){
	         printLine(WMLBrowser.getVar("vAuthTXColunas"));
	         printLine(WMLBrowser.getVar("vAuthTXList"));
	         printLine("\n");
	       }  
		   WMLBrowser.go("$(P)repSale.wml#printPie");
		   abort("");
		 }
	 	 // The amount is centred in 21 columns under width mode 2, and then width mode 1 is set
	 	 // again.
	 	 if (WMLBrowser.getVar("vImportePrinter").compareTo("") != 0 && (WMLBrowser.getVar("vFlujoDCC").compareTo("3") != 0)) {
	 	   Printer.setWidthMode(2);
	 	   printLine(formatCenter(WMLBrowser.getVar("vImportePrinter"), true));
	 	   Printer.setWidthMode(1);
	 	 }
	 	 if(WMLBrowser.getVar("vTipoTrx").compareTo("17") == 0){
	 	   printLine("\n");
	 	   printLine(WMLBrowser.getVar("vAuthTXColunas"));
	 	   printLine(WMLBrowser.getVar("vAuthTXList"));
           
	 	 }
	 	 
	 	preAddress();  

     }

     /**
      * On Android, when there is a signature label and this is the merchant copy (vVia2 not "0")
      * and f3 is not 180000 or 190000, it prints the label. Unless vNoFirmaDraw is "1", it then
      * closes the printer and goes to signature capture, and address runs from there. Every other
      * case closes the printer and calls address directly.
      */
     public static void preAddress() {
		 if (WMLBrowser.getVar("ISANDROID").compareTo("1") == 0){
		   if ((WMLBrowser.getVar("vLinhaPreFirma").compareTo("") != 0) && WMLBrowser.getVar("vVia2").compareTo("0") != 0){
			 if((WMLBrowser.getVar("f3").compareTo("180000") != 0) && (WMLBrowser.getVar("f3").compareTo("190000") != 0)){ 
		         printLine(WMLBrowser.getVar("vLinhaPreFirma"));
				 if(WMLBrowser.getVar("vNoFirmaDraw").compareTo("1") != 0) {
		           Printer.close();
		           WMLBrowser.setVar("vNoFirmaDraw", "");  
		           signatureAuth();
				 }  	
			 }
		   }
		 }
		 Printer.close();
		 address();
	 }
	
     public static void signatureAuth() {
    	 WMLBrowser.setVar("JARNEXTCARD", "$(P)repAuth.wsc#address");
    	 WMLBrowser.go("$(P)signature.wsc#printingSignature()");
    	 abort("");
     }	 
     
	 /**
	  * Prints the receipt foot. The merchant copy gets the signature line, then the long trailer
	  * for PREAUTORIZACION or f3 190000, or else the short one. The client copy gets only the
	  * short trailer, and only for non-confirmations or DCC runs. Then come the premio text, the
	  * AID and label lines, the version line and PCVLF blank lines, before moving on to
	  * goCopiaCliente.
	  */
	 public static void address() {
		 Printer.open();
	     if ((WMLBrowser.getVar("vLinhaFirma").compareTo("") != 0) && WMLBrowser.getVar("vVia2").compareTo("0") != 0){ 
	   		 printLine(WMLBrowser.getVar("vLinhaFirma"));
	     }    
         if(WMLBrowser.getVar("vVia2").compareTo("0") != 0){
	       if((WMLBrowser.getVar("vNomeTrx").compareTo("PREAUTORIZACION") == 0) || (WMLBrowser.getVar("f3").compareTo("190000") == 0)){
	         if (WMLBrowser.getVar("vLinhaMsgTrailer").compareTo("") != 0) {
		   	 printLine(WMLBrowser.getVar("vLinhaMsgTrailer"));
	         }
	       }else{
	         if (WMLBrowser.getVar("vLinhaMsgTrailerCurta").compareTo("") != 0){
		       printLine(WMLBrowser.getVar("vLinhaMsgTrailerCurta"));
		     }
		   }
         }else{ 
	         if(((WMLBrowser.getVar("vNomeTrx").compareTo("CONFIRMACION") != 0)) || (WMLBrowser.getVar("vFlujoDCC").compareTo("3") == 0)){
			   if (WMLBrowser.getVar("vLinhaMsgTrailerCurta").compareTo("") != 0){ 
			     printLine(WMLBrowser.getVar("vLinhaMsgTrailerCurta"));
			   } 
		     }
         }
         Printer.close();
         printPremio();
         if(WMLBrowser.getVar("vLinhaAID").compareTo("") != 0){ 
           printLine(WMLBrowser.getVar("vLinhaAID"));
		 }
	     if (WMLBrowser.getVar("vLinhaAppLabel").compareTo("") != 0){
	       printLine(WMLBrowser.getVar("vLinhaAppLabel"));
		 }
         // PREAUTORIZACION prints vVerCapPrinter with the capture mode, and other titles print
         // only the version parts.
         if (WMLBrowser.getVar("vNomeTrx").compareTo("PREAUTORIZACION") == 0){
	       printLine(WMLBrowser.getVar("vVerCapPrinter"));
	     }  else{
  	      printLine("V." + WMLBrowser.getVar("WAVerSoftware") + " R." + 
			    WMLBrowser.getVar("MM") + WMLBrowser.getVar("CCCC")+ 
		        WMLBrowser.getVar("PPVERSION"));
	     }	

	     Printer.open();
	     // Feeds PCVLF line breaks, built by padding an empty string with "\n".
	     Printer.printLn(padLeft("", "\n", parseInt(WMLBrowser.getVar("PCVLF"))));
	     Printer.close();
	     
	     WMLBrowser.go("$(P)repAuth.wsc#goCopiaCliente()");
	    	abort("");
  }
     
  /**
   * Decides what follows a finished copy. A duplicate whose saved last copy was the merchant's, or
   * a merchant-copy request, returns to idle. After the merchant copy (vVia2 "1"), it sets vVia2
   * to "0", names printCopiaCliente in vAFTCOPIACL and goes to the copiaCliente card, and
   * duplicates and copies also request printCopiaCliente directly. After the client copy, it
   * returns to idle.
   */
  public static void goCopiaCliente(){
      if(((WMLBrowser.getVar("vUltimaVia").compareTo("comercio") == 0 ) && 
		 (WMLBrowser.getVar("vStatusDuplicado").compareTo("1") == 0)) || 
		 ((WMLBrowser.getVar("vTipoCopia").compareTo("comercio") == 0 ) && 
	     (WMLBrowser.getVar("vStatusCopia").compareTo("1") == 0 ))){

		  WMLBrowser.go("$(PUIDLE)");
	      abort("");
  	  }  
      if(WMLBrowser.getVar("vVia2").compareTo("1") == 0)	{ 
		if(WMLBrowser.getVar("ISANDROID").compareTo("1") != 0){
		  Dialogs.show(WMLBrowser.getVar("vServRespuestas") + "\n" + WMLBrowser.getVar("vAppRef") + "\n\n" + WMLBrowser.getVar("vStatusPrint"));
		}    
        WMLBrowser.setVar("vVia2", "0");//diferença de via para via
	    WMLBrowser.setVar("vStatusPrint", "COPIA CLIENTE");
	    WMLBrowser.setVar("vAFTCOPIACL", "$(P)repAuth.wsc#printCopiaCliente()");
	    WMLBrowser.go("$(P)repSale.wml" + '#' + "copiaCliente");

	    if(((WMLBrowser.getVar("vStatusDuplicado").compareTo("1") == 0) || (WMLBrowser.getVar("vStatusCopia").compareTo("1") == 0))){
	      WMLBrowser.go("$(P)repAuth.wsc#printCopiaCliente()");
	    }

	  }else{
	    WMLBrowser.go("$(PUIDLE)");
	  }
	  abort("");	 
  }    
	
	 /**
	  * Prepares the client copy as print does for the merchant copy: vVia2 "0" and the "<< COPIA
	  * CLIENTE >>" label, which printPremio prints at the end, then printBodyCl through vAFTTITLE.
	  * On Android the logo is skipped once printVoucherDCC has set LOGOWASPRINTED.
	  */
	 public static void printCopiaCliente(){
		 preparePrint();
		 String vApp = WMLBrowser.getVar("vApp");
		 String vRef = WMLBrowser.getVar("vRef");
		 WMLBrowser.setVar("vAppRef", vApp + " " + vRef);
		 WMLBrowser.setVar("vStatusPrint", "COPIA CLIENTE");
		 if(WMLBrowser.getVar("ISANDROID").compareTo("1") != 0){
		   showMsgVisor(WMLBrowser.getVar("vAppRef"), WMLBrowser.getVar("vStatusPrint"));
		 }  
		 WMLBrowser.setVar("vVia2", "0");
		 WMLBrowser.setVar("vLabelCopiaCliente", "<< COPIA CLIENTE >>");
         
		 WMLBrowser.setVar("vAFTTITLE", "$(P)repAuth.wsc#printBodyCl");
		 if(WMLBrowser.getVar("ISANDROID").compareTo("1") == 0){
		   if(WMLBrowser.getVar("LOGOWASPRINTED").compareTo("1") != 0) {//Controla para evitar imprimir 2 logos
			 Printer.printLogo("i:replogo.bmp");
		   }
		   WMLBrowser.go("$(P)" + "$(vAFTTITLE)");
		 }else{
		   WMLBrowser.go("$(P)repSale.wml" + '#' + "rcptTitle");
		 } 	 
		 abort("");
		 
	}
     
	/**
	 * Client copy body. It first saves vUltimaVia=cliente with the same values printBody saves, so
	 * a later printDuplicado reprints the client copy. Unlike printBody, it prints name, city and
	 * country on one justified line, puts the card-name line beside the ID and adds vMsgHost after
	 * the short trailer.
	 */
	public static void printBodyCl(){		
		WMLBrowser.setEnv("vDuplicadoVariables","vUltimaVia=cliente&vHasPgRap=" + WMLBrowser.getVar("vHasPgRap") + 
				"&vLinhaTrack1_1=" + WMLBrowser.getVar("vLinhaTrack1_1") );
		Printer.open();

		if (WMLBrowser.getVar("vMarcaBancoPrinter").compareTo("") != 0) {
		  printLine(WMLBrowser.getVar("vMarcaBancoPrinter"));
		}
		if (WMLBrowser.getVar("vDataTimePrinter").compareTo("") != 0) {
		  printLine(WMLBrowser.getVar("vDataTimePrinter"));
		}
        if ((WMLBrowser.getVar("vNomeTrx").compareTo("") != 0) || (WMLBrowser.getVar("vIdPrinter").compareTo("") != 0)) {
       	  printLine(formatCenter(WMLBrowser.getVar("vNomeTrx") + WMLBrowser.getVar("vIdPrinter"), false));
        }
        if (WMLBrowser.getVar("vNameComercioCidPaisPrinter").compareTo("") != 0) {
	      printLine(WMLBrowser.getVar("vNameComercioCidPaisPrinter")); 
        }
        if (WMLBrowser.getVar("vLabelCopia").compareTo("") != 0){
		  printLine(formatCenter(WMLBrowser.getVar("vLabelCopia"), false));
	     }  
	    if (WMLBrowser.getVar("vLinhaTrack1_2").compareTo("") != 0){
		   printLine(formatCenter(WMLBrowser.getVar("vLinhaTrack1_2"), false));	        
	    }  
	    if (WMLBrowser.getVar("vTermLoteRefApPrinter").compareTo("") != 0){
		  printLine(formatCenter(WMLBrowser.getVar("vTermLoteRefApPrinter"), false));	        
	    }        
	    Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] vLinhaTrack1_1=["+WMLBrowser.getVar("vLinhaTrack1_1")+"]");
	    
	    // When the card name and ID do not fit in 42 columns, the name is cut by the overflow plus
	    // one, and a space goes before the ID. Example: 30 and 20 characters overflow by 8, so the
	    // name keeps 21 and the line is 21 + 1 + 20 = 42.
	    if (WMLBrowser.getVar("vLinhaTrack1_1").compareTo("") != 0){
		    int iTamTrack = length(WMLBrowser.getVar("vLinhaTrack1_1"));
		    int iTamID = length(trim(WMLBrowser.getVar("vIdTransaccion")));
		    if(iTamID + iTamTrack <= 42){
		      printLine(justificaStrings(WMLBrowser.getVar("vLinhaTrack1_1"), trim(WMLBrowser.getVar("vIdTransaccion")), false));
		     }else{  
		         int iTamExtra = (iTamID + iTamTrack) - 42; 
		     printLine(justificaStrings(subString(WMLBrowser.getVar("vLinhaTrack1_1"), 0, iTamTrack-iTamExtra-1), " " + trim(WMLBrowser.getVar("vIdTransaccion")), false));
		     }    
            }else{
		   printLine(WMLBrowser.getVar("vIdTransaccion"));	
	   	    }  
	
                          
        // Same DCC path as printBody: both blocks, the table for type 17, then printPie.
        if(WMLBrowser.getVar("vFlujoDCC").compareTo("3") == 0){
	    if(WMLBrowser.getVar("vTipoTrx").compareTo("15") == 0){
	        preparaDCC();
	        Printer.setWidthMode(2);
	 	    printLine(WMLBrowser.getVar("vLinhaImporteDCCPrinter"));
	 	    Printer.setWidthMode(1);
	 	    printLine(WMLBrowser.getVar("vLinhaDCC"));
	      }else{
	        lineDCC("vAmount");
	        Printer.setWidthMode(2);
	        printLine(WMLBrowser.getVar("vLinhaImporteDCCPrinter"));
	        Printer.setWidthMode(1);
		    printLine(WMLBrowser.getVar("vLinhaDCC"));
		   }
		   if(WMLBrowser.getVar("vTipoTrx").compareTo("17") == 0){
	         printLine(WMLBrowser.getVar("vAuthTXColunas"));
	         printLine(WMLBrowser.getVar("vAuthTXList"));
	         printLine("\n");
	       }  
		   WMLBrowser.go("$(P)repSale.wml#printPie");
		   abort("");
		 }  
	
	    if (WMLBrowser.getVar("vImportePrinter").compareTo("") != 0){

	      Printer.setWidthMode(2);
	      printLine(formatCenter(WMLBrowser.getVar("vImportePrinter"), true));
	      Printer.setWidthMode(1);
	    } 
        if( WMLBrowser.getVar("vTipoTrx").compareTo("17") == 0){
	 	  printLine("\n");
	 	  printLine(WMLBrowser.getVar("vAuthTXColunas"));
	 	  printLine(WMLBrowser.getVar("vAuthTXList"));
	    }  

        printLine(WMLBrowser.getVar("vLinhaMsgTrailerCurta"));
      
        printLine(WMLBrowser.getVar("vMsgHost"));
        Printer.close();
	    printPremio();
	
	    if(WMLBrowser.getVar("vLinhaAID").compareTo("") != 0){ 
	      printLine(WMLBrowser.getVar("vLinhaAID"));
		}
	    if (WMLBrowser.getVar("vLinhaAppLabel").compareTo("") != 0){
	      printLine(WMLBrowser.getVar("vLinhaAppLabel"));
		}
	    if (WMLBrowser.getVar("vNomeTrx").compareTo("PREAUTORIZACION") == 0){
	      printLine(WMLBrowser.getVar("vVerCapPrinter"));
	    } else{
	    	  printLine("V." + WMLBrowser.getVar("WAVerSoftware") + " R." + 
				    WMLBrowser.getVar("MM") + WMLBrowser.getVar("CCCC")+ 
			        WMLBrowser.getVar("PPVERSION"));
		}
	    Printer.open(); 
	    Printer.printLn(padLeft("", "\n", parseInt(WMLBrowser.getVar("PCVLF"))));
	    Printer.close();  
	     
	    WMLBrowser.go("$(P)repAuth.wsc#goCopiaCliente()");
	    abort("");
	    
	}  

	/**
	 * Reprints the last copy. vStatusDuplicado is set before preparePrint so that, for type 2,
	 * setPrintCommonVars takes the duplicate date and time, and the saved environment values then
	 * restore vUltimaVia and the rest. When the last copy was the client's, printBody is requested
	 * directly, and its duplicate check sends the run on to the client copy.
	 */
	public static void printDuplicado(){
	     WMLBrowser.setVar("vStatusDuplicado", "1");
		 preparePrint();
		 WMLBrowser.setVarsFromEnv("vDuplicadoVariables");
		 WMLBrowser.setVar("vStatusPrint", "IMPRIMIENDO");
	     WMLBrowser.setVar("vStatusDuplicado", "1");
	     WMLBrowser.setVar("vAppRef", "DUPLICADO");
	     WMLBrowser.setVar("vVia2", "1");
	     WMLBrowser.setVar("vLabelCopia", "<< C O P I A >>");
		 Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] Impressao=[DUPLICADO]");
		 if (WMLBrowser.getVar("vFlujoDCC").compareTo("3") == 0){
	       loadDCCVars();
	       printVoucherDCC();
	 	 }else{
	          WMLBrowser.setVar("vAFTTITLE", "$(P)repAuth.wsc#printBody()");
		      WMLBrowser.go("$(P)repSale.wml" + '#' + "rcptTitle");
	         
		      if(WMLBrowser.getVar("vUltimaVia").compareTo("cliente") == 0){
		        WMLBrowser.go("$(P)repAuth.wsc#printBody()");
		   	  }
		    
		      abort("");
	 	  }
	 }

	 /**
	  * Copy on request: vStatusCopia "1" marks the run and vTipoCopia chooses the copy. A client
	  * copy goes to printBody, whose check sends it to goCopiaCliente. A merchant copy prints from
	  * the rcptTitle card, or on Android after the logo.
	  */
	 public static void printCopia(){
		 preparePrint();
	     WMLBrowser.setVar("vStatusPrint", "IMPRIMIENDO");
	     WMLBrowser.setVar("vStatusCopia", "1");
	     WMLBrowser.setVar("vAppRef", "COPIA DE VOUCHER");
	     WMLBrowser.setVar("vVia2", "1");
	     WMLBrowser.setVar("vLabelCopia", "<< C O P I A >>");
		 if (WMLBrowser.getVar("vFlujoDCC").compareTo("3") == 0){
	       loadDCCVars();
	       printVoucherDCC();
		 }else{ 
		   WMLBrowser.setVar("vAFTTITLE", "$(P)repAuth.wsc#printBody()");
		   if(WMLBrowser.getVar("ISANDROID").compareTo("1") != 0){
		     WMLBrowser.go("$(P)repSale.wml" + '#' + "rcptTitle");
		   }else {
		          if(WMLBrowser.getVar("vTipoCopia").compareTo("cliente") != 0){
				    Printer.printLogo("i:replogo.bmp");
				    WMLBrowser.go("$(vAFTTITLE)");
				  }
		   } 
		 
		   if(WMLBrowser.getVar("vTipoCopia").compareTo("cliente") == 0){
			 WMLBrowser.go("$(P)repAuth.wsc#printBody()");
		   }
  
		   abort("");
		 }
	 }
	
	 static void showMsgVisor(String msg1, String msg2){
		 Dialogs.setAlignment("center");
		 Dialogs.show("\n" + msg1 + "\n\n" + msg2);
	}
     
    /**
     * DCC foot: the two DCC statement lines prepared in setPrintCommonVars, then the normal foot
     * through preAddress.
     */
    public static void printPie(){
      
      printLine("\n");
      printLine(WMLBrowser.getVar("vLinhaDCC1"));
      printLine(formatCenter(WMLBrowser.getVar("vLinhaDCC2"), false));
	  preAddress(); 
	          
    }
    
    /**
     * Sets up the DCC receipt: printBody as the title continuation, printPie as the foot, and the
     * currency-choice sentence with a $(vLCurrCodeAlp) reference to the loaded DCC variables. On
     * Android the logo is printed here, and LOGOWASPRINTED keeps printCopiaCliente from printing
     * it again. Client-half duplicates and copies go to printBody directly.
     */
    public static void printVoucherDCC(){  	   	
    	 WMLBrowser.setVar("vAFTTITLE", "$(P)repAuth.wsc#printBody()");
    	 WMLBrowser.setVar("vPIE", "$(P)repAuth.wsc#printPie()");
    	 WMLBrowser.setVar("vTotalPrn", "SE ME HA OFRECIDO UNA SELECCION DE MONEDAS Y ACEPTE PAGAR EN ($(vLCurrCodeAlp))");
    	 if (WMLBrowser.getVar("ISANDROID").compareTo("1") == 0){  		 		  	
 		  Printer.printLogo("i:replogo.bmp");
 		  WMLBrowser.setVar("LOGOWASPRINTED", "1");
 		  WMLBrowser.go("$(P)" +"$(vAFTTITLE)" );
    	 }else{
    	    WMLBrowser.go("$(P)repSale.wml" + '#' + "rcptTitle");
         }
    	 if(((WMLBrowser.getVar("vUltimaVia").compareTo("cliente") == 0 ) && (WMLBrowser.getVar("vStatusDuplicado").compareTo("1") == 0)) || 
    	    ((WMLBrowser.getVar("vTipoCopia").compareTo("cliente") == 0 ) && (WMLBrowser.getVar("vStatusCopia").compareTo("1") == 0 )) ){
    	    WMLBrowser.go("$(P)repAuth.wsc#printBody()");
          }
   }

}
