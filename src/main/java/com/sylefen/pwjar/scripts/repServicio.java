/*
 * Builds fixed-width printer lines, reformats compact timestamp strings, looks up texts in record
 * stores, shows status messages and prints two service reports on a point-of-sale terminal.
 * Browser variables act as shared state: WPRNC gives the printer width, vRsTrx carries an open
 * record-store handle so printLine can close it when printing fails, and ISANDROID with vError
 * chooses between jumping to the rejection card and showing a dialog. The report methods open the
 * printer, print a double-width header, walk a record store line by line through printLine, close
 * the printer, then navigate away and abort the script.
 */
package com.sylefen.pwjar.scripts;

import com.renmevik.wmlsjava.Console;
import com.renmevik.wmlsjava.Dialogs;
import com.renmevik.wmlsjava.Lang;
import com.renmevik.wmlsjava.Printer;
import com.renmevik.wmlsjava.RecordStore;
import com.renmevik.wmlsjava.WMLBrowser;
import com.renmevik.wmlsjava.Wmls2Java;

public class repServicio extends Wmls2Java {

	
	/**
	 * Fits seven fields into one line of WPRNC columns: if they already fill or exceed it the
	 * joined text is cut to that width, otherwise spaces go round-robin after the first six fields
	 * so the seventh ends at the right edge; with 42 columns and 38 characters of text, fields one
	 * to four each get one space.
	 */
	static String justifica7Strings( String psField, String psField2, String psField3, String psField4, String psField5, String psField6, String psField7) {
		int cont = 0;
		int iCols = Lang.parseInt(WMLBrowser.getVar("WPRNC"));

		int iLen = com.renmevik.wmlsjava.String.length(psField + psField2 + psField3 + psField4 + psField5 + psField6 + psField7);

		String strFinal = "";
		if (iLen >= iCols) {
			strFinal = com.renmevik.wmlsjava.String.subString(psField + psField2 + psField3 + psField4 + psField5 + psField6 + psField7, 0, iCols);
		} else {
			String strTmp1 = psField;
			String strTmp2 = psField2;
			String strTmp3 = psField3;
			String strTmp4 = psField4;
			String strTmp5 = psField5;
			String strTmp6 = psField6;
		
			// reparte los espacios entre los seis primeros campos hasta llenar la linea
			while (com.renmevik.wmlsjava.String.length(strTmp1 + strTmp2 + strTmp3+strTmp4+strTmp5+strTmp6+psField7) < iCols) {
				// The counter modulo 6 picks the field that grows next, so with 8 spaces to add
				// fields one and two get two each and the other four get one.
				if (cont % 6 == 0)
					strTmp1 = strTmp1 + " ";
				else if (cont % 6 == 1)
					strTmp2 = strTmp2 + " ";
				else if (cont % 6 == 2)
					strTmp3 = strTmp3 + " ";
				else if (cont % 6 == 3)
					strTmp4 = strTmp4 + " ";	
				else if (cont % 6 == 4)
					strTmp5 = strTmp5 + " ";				
				else
					strTmp6 = strTmp6 + " ";
				cont++;
			}
			strFinal = strTmp1 + strTmp2 + strTmp3+strTmp4+strTmp5+strTmp6+psField7;
		}
		return strFinal;

	}
	
	/**
	 * Pushes the second field against the right edge of a 21-column line in double width or 42
	 * columns otherwise; for example two 5-character fields on a 42-column line get 32 spaces
	 * between them, and text that is too long is cut to the width.
	 */
	static String justificaStrings( String psField, String psField2, boolean pbDoubleAnchor) {
		int iCols = pbDoubleAnchor ? 21 : 42;

		String strFinal = "";
		if (com.renmevik.wmlsjava.String.length(psField + psField2 ) >= iCols) {
			strFinal = com.renmevik.wmlsjava.String.subString(psField + psField2, 0, iCols);
		} else {
			strFinal = psField;
			while (com.renmevik.wmlsjava.String.length(strFinal + psField2) < iCols) {
					strFinal = strFinal+" ";
			}
			strFinal = strFinal+ psField2;
		}
		return strFinal;

	}
	
	/**
	 * Uses a fixed 42-column width and alternates the padding between the first and second field,
	 * starting with the first, while the third stays at the right edge; 21 characters of text give
	 * the first field 11 spaces and the second 10.
	 */
	static String justifica3Strings( String psField, String psField2, String psField3) {
		int cont = 0;
		int iCols = 42;

		String strFinal = "";
		if (com.renmevik.wmlsjava.String.length(psField + psField2 + psField3) >= iCols) {
			strFinal = com.renmevik.wmlsjava.String.subString(psField + psField2 + psField3, 0, iCols);
		} else {
			String strTmp1 = psField;
			String strTmp2 = psField2;
			while (com.renmevik.wmlsjava.String.length(strTmp1 + strTmp2 + psField3) < iCols) {
				if (cont % 2 == 0)
					strTmp1 = strTmp1 + " ";
				else
					strTmp2 = strTmp2 + " ";
				cont++;
			}
			strFinal = strTmp1 + strTmp2 + psField3;
		}
		return strFinal;

	}
	
	/**
	 * Centers text for double-width printing, where each character takes two columns, so the width
	 * is half of WPRNC. Text longer than that is cut; otherwise the left pad is half the free
	 * space, rounded down, before padRight is applied with the full width. With WPRNC 42 the width
	 * is 21, and "MARCAPOS" (8 characters) gets 6 leading spaces.
	 */
	static String formatCenterDobleAncho(String psField) {
		int iCols = Lang.parseInt(WMLBrowser.getVar("WPRNC")) / 2;
		int iLen = com.renmevik.wmlsjava.String.length(psField);

		if (iLen > iCols) {
			return com.renmevik.wmlsjava.String.subString(psField, 0, iCols);
		}

		String strTmp = com.renmevik.wmlsjava.String.padLeft("", " ", (iCols - iLen) / 2) + psField;
		strTmp = com.renmevik.wmlsjava.String.padRight(strTmp, " ", iCols);
		return strTmp;
	}

	/**
	 * Same centering as formatCenterDobleAncho, but with a fixed width of 21 when pbDoubleAnchor
	 * is set and 42 otherwise, so it does not depend on WPRNC.
	 */
	static String formatCenter(String psField, boolean pbDoubleAnchor) {
		int iCols = pbDoubleAnchor ? 21 : 42;
		int iLen = com.renmevik.wmlsjava.String.length(psField);

		if (iLen > iCols) {
			return com.renmevik.wmlsjava.String.subString(psField, 0, iCols);
		}

		String strTmp = com.renmevik.wmlsjava.String.padLeft("", " ", (iCols - iLen) / 2) + psField;
		strTmp = com.renmevik.wmlsjava.String.padRight(strTmp, " ", iCols);
		return strTmp;
	}


	/**
	 * Expects data laid out as four-digit year, month, day, hour, minute and second, each field
	 * after the year two digits, with subString taking a start index and a length. The month
	 * digits index the ';' list of Spanish abbreviations after subtracting one, so "03" becomes
	 * element 2, "MAR". The result reads as month, day and year, then a dash and the time with
	 * colons.
	 */
	static String formatDateToPrint(String data) {
		String ano = com.renmevik.wmlsjava.String.subString(data, 0, 4);
		String dia = com.renmevik.wmlsjava.String.subString(data, 6, 2);
		String mes = com.renmevik.wmlsjava.String.subString(data, 4, 2);
		String meses = "ENE;FEB;MAR;ABR;MAYO;JUN;JUL;AGO;SEPT;OCT;NOV;DIC";

		mes = com.renmevik.wmlsjava.String.elementAt(meses, Lang.parseInt(mes) - 1, ";");

		return (mes + " " + dia + " " + ano + "-"
				+ com.renmevik.wmlsjava.String.subString(data, 8, 2) + ":"
				+ com.renmevik.wmlsjava.String.subString(data, 10, 2) + ":"
				+ com.renmevik.wmlsjava.String.subString(data, 12, 2));
	}

	/**
	 * Reads the same layout as formatDateToPrint but returns only day, month abbreviation and
	 * four-digit year separated by slashes.
	 */
	static String formatDateSimple(String data) {
		String ano = com.renmevik.wmlsjava.String.subString(data, 0, 4);
		String dia = com.renmevik.wmlsjava.String.subString(data, 6, 2);
		String mes = com.renmevik.wmlsjava.String.subString(data, 4, 2);
		String meses = "ENE;FEB;MAR;ABR;MAYO;JUN;JUL;AGO;SEPT;OCT;NOV;DIC";

		mes = com.renmevik.wmlsjava.String.elementAt(meses, Lang.parseInt(mes) - 1, ";");

		return dia + "/" + mes + "/" + ano;
	}
	
	/**
	 * Picks the output layout by comparing formato with each supported pattern and returns "" for
	 * an unknown pattern. Most patterns read the long year-first layout, but "DD/MM/YY" takes the
	 * day from index 4, the month from 2 and the year from 0, which fits a six-digit
	 * year-month-day input.
	 */
	static String formatDate(String data, String formato) {
		String dtFormated="";
		if (formato.compareTo("DD/MM/YY")==0){
			dtFormated=com.renmevik.wmlsjava.String.subString(data, 4, 2)+"/";
			dtFormated+=com.renmevik.wmlsjava.String.subString(data, 2, 2)+"/";
			dtFormated+=com.renmevik.wmlsjava.String.subString(data, 0, 2);
		}
		if (formato.compareTo("HH:MM")==0){
			dtFormated=com.renmevik.wmlsjava.String.subString(data, 8, 2)+":";
			dtFormated+=com.renmevik.wmlsjava.String.subString(data, 10, 2);
		}
		if (formato.compareTo("HHMM")==0){
			dtFormated=com.renmevik.wmlsjava.String.subString(data, 8, 2)+":";
			dtFormated+=com.renmevik.wmlsjava.String.subString(data, 10, 2);
		}
		if (formato.compareTo("DDMM")==0){
			dtFormated=com.renmevik.wmlsjava.String.subString(data, 6, 2);
			dtFormated+=com.renmevik.wmlsjava.String.subString(data, 4, 2);
		}
		if (formato.compareTo("MMDD")==0){
			dtFormated=com.renmevik.wmlsjava.String.subString(data, 4, 2);
			dtFormated+=com.renmevik.wmlsjava.String.subString(data, 6, 2);
		}	
		// The branches from here on form an if/else chain, while the checks above are separate
		// ifs; the pattern strings differ, so at most one branch matches either way.
		if (formato.compareTo("DD/MM/YYYY")==0){
			dtFormated=com.renmevik.wmlsjava.String.subString(data, 6, 2)+"/";
			dtFormated+=com.renmevik.wmlsjava.String.subString(data, 4, 2)+"/";
			dtFormated+=com.renmevik.wmlsjava.String.subString(data, 0, 4);
		}
		else
			if (formato.compareTo("HH:MM:SS")==0){
				dtFormated=com.renmevik.wmlsjava.String.subString(data, 8, 2)+":";
				dtFormated+=com.renmevik.wmlsjava.String.subString(data, 10, 2)+":";
				dtFormated+=com.renmevik.wmlsjava.String.subString(data, 12, 2);
			}else
				if (formato.compareTo("YYMMDD")==0){
					dtFormated=com.renmevik.wmlsjava.String.subString(data, 2, 2);
					dtFormated+=com.renmevik.wmlsjava.String.subString(data, 4, 2);
					dtFormated+=com.renmevik.wmlsjava.String.subString(data, 6, 2);
				}else
					if (formato.compareTo("DDMMMYY")==0){
						// The month abbreviation comes from the same list as in formatDateToPrint,
						// so "DDMMMYY" yields the day, the abbreviation and the two-digit year
						// read from index 2.
						String meses = "ENE;FEB;MAR;ABR;MAYO;JUN;JUL;AGO;SEPT;OCT;NOV;DIC";
						String mes = com.renmevik.wmlsjava.String.elementAt(meses, Lang.parseInt(com.renmevik.wmlsjava.String.subString(data, 4, 2)) - 1, ";");
						dtFormated=com.renmevik.wmlsjava.String.subString(data, 6, 2);
						dtFormated+=mes;
						dtFormated+=com.renmevik.wmlsjava.String.subString(data, 2, 2);
					}

		return dtFormated;
	}

	/**
	 * Prints one line and treats an invalid return code or 4000/4001 as a failure. On failure it
	 * closes the printer and any store whose handle is in vRsTrx, then on Android jumps to the
	 * rejection card and aborts; elsewhere it shows message 2 with status 14, which beeps, waits,
	 * returns to the idle screen and aborts.
	 */
	public static void printLine(String text)
	{

		int iRet;
		iRet = Printer.printLn(text);

		// error de impresion o impresora sin papel
		if (isvalid(iRet) == false || iRet == 4000 || iRet == 4001) {
			Printer.close();
			// A positive vRsTrx is taken as an open store handle that the caller stored before
			// printing.
			if (Lang.parseInt(WMLBrowser.getVar("vRsTrx")) > 0)
				RecordStore.closeStore(Lang.parseInt(WMLBrowser
						.getVar("vRsTrx")));

			if (WMLBrowser.getVar("ISANDROID").compareTo("1") == 0) {
				WMLBrowser.setVar("vMensajeError", "¡IMPRESORA SIN PAPEL! :(");
				WMLBrowser.go("$(P)Tx.wml#reprobada");
				Lang.abort("");
			} else
				showMsgDb(2, "", 14);
		}

	}

	/**
	 * Prints a single newline so that a missing paper roll triggers printLine's failure handling
	 * before a real report starts.
	 */
	public static void checkPaper() {
		Printer.open();
		printLine("\n");
		Printer.close();
	}
	
	/**
	 * True only when every bit of the mask is set in the value; bit(2, 14) is true because 14 & 2
	 * is 2, and bit(1, 14) is false.
	 */
	static boolean bit(int piBit, int piValor) {
		return ((piValor & piBit) == piBit);
	}

	static String getBit(int piBit, int piValor) {
		return (bit(piBit, piValor) ? "1" : "0");
	}

	/**
	 * Treats piStatus as flags: 16 left-aligns the dialog, 1 stores the text in vLastMsg, 2 beeps,
	 * 8 waits and 4 goes to the idle screen and aborts. The dialog comes before the beep, wait and
	 * navigation, so the text stays visible during the wait; status 10 beeps and waits without
	 * leaving the screen.
	 */
	static void showMsg(String psMsg, int piStatus) {		
		
		Dialogs.setAlignment("center");
		if (bit(16, piStatus)) {
			Dialogs.setAlignment("left"); //alignment auxiliar
		}
		
		// guarda el mensaje en vLastMsg, si tiene el bit 1 encendido
		if (bit(1, piStatus)) {
			WMLBrowser.setVar("vLastMsg", psMsg);
		}


		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] SHOW MSG=[" + psMsg + "]");

		// The Android error path clears vError so the next message uses the dialog again, and it
		// aborts at once, so the beep, wait and idle flags are never reached. Elsewhere the dialog
		// is suppressed while vCierreObserver is 1 or more.
		if (WMLBrowser.getVar("ISANDROID").compareTo("1") == 0 && WMLBrowser.getVar("vError").compareTo("1") == 0) {
			WMLBrowser.setVar("vMensajeError", psMsg);
			WMLBrowser.setVar("vError", "0");

			WMLBrowser.go("$(P)Tx.wml#reprobada");
			Lang.abort("");
		} else if (Lang.parseInt(WMLBrowser.getVar("vCierreObserver")) < 1)
			Dialogs.show("\n" + psMsg);

		// hace sonido, si tiene el bit 2
		if (bit(2, piStatus)) {
			WMLBrowser.beep("long", 1);
		}
		
		// espera un tiempo, si tiene el bit 8
		if (bit(8, piStatus)) {
			// Passing zeros makes wait start from the current tick and use the PTMR delay.
			wait(0,0);
		}
		
		// va a la pantalla inicial, si tiene el bit 4
		if (bit(4, piStatus)) {
			WMLBrowser.go("$(PUIDLE)");
			Lang.abort("");
		}
	}

	static void showMsgDb(int piMsgId, String psReplace, int piStatus) {
		showMsg(getMsg(piMsgId, psReplace), piStatus);
	}

	/**
	 * A negative id returns psReplace as the message. Otherwise the hundreds of the id name the
	 * view and the rest is the two-digit key, so 314 reads view "3", key "14", and 2 reads view
	 * "0", key "02". The text is the third ';' field; "XX" is replaced when psReplace is not
	 * empty, an empty result becomes "PROCESANDO..", and literal backslash-n pairs become line
	 * breaks.
	 */
	static String getMsg(int piMsgId, String psReplace) {
		if (piMsgId < 0) {
			return psReplace;
		}
		
		String sView = com.renmevik.wmlsjava.String.toString(piMsgId/100), sMsg = com.renmevik.wmlsjava.String.elementAt(findFuncRecord(sView, "", piMsgId % 100, 2), 2, ";");
		if (psReplace.compareTo("") != 0) {
			sMsg = com.renmevik.wmlsjava.String.replace(sMsg, "XX", psReplace);
		}
		if (sMsg.compareTo("") == 0) {
			sMsg = "PROCESANDO..";
		}

		return com.renmevik.wmlsjava.String.replace(sMsg, "\\n", "\n");
	}

	/**
	 * Returns "" when the store does not open, the view cannot be set or the key is not found; the
	 * store is closed only on the path where it was opened.
	 */
	static String findRecord(String psDbName, String psView, String psKey, int piKeyPos, boolean pbOrdered) {
		String sRec = "";
		
		int iRs = RecordStore.openStore(psDbName, false);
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
	 * Zero-pads the key to piViewSize digits after the prefix and searches field 1 of the "func"
	 * store in ordered mode, so key 7 with size 2 becomes "07".
	 */
	static String findFuncRecord(String psView, String psKeyPrefix, int piKey, int piViewSize) {
		return findRecord("func", psView, psKeyPrefix + com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(piKey), "0", piViewSize), 1, true);
	}	
	
	public static void showMsgHost(String psErrorCode, int piStatus) {
		showMsg(getHostErrorMsg(psErrorCode), piStatus);
	}

	/**
	 * Host error codes are parsed to integers and looked up in view "H", so "05" and "5" both find
	 * key "05"; the third ';' field is the text.
	 */
	public static String getHostErrorMsg(String psErrorCode) {
		return com.renmevik.wmlsjava.String.elementAt(findFuncRecord("H", "", Lang.parseInt(psErrorCode), 2), 2, ";");
	}

	/**
	 * Busy-waits until the tick counter passes the start tick plus the delay times 50; a start of
	 * 0 or less uses the current tick and a delay of 0 or less uses PTMR, so PTMR 3 waits 150
	 * ticks.
	 */
	static void wait(int piBeginTicks, int piDelay) {
		int lastTimer = ((piBeginTicks > 0) ? piBeginTicks : com.renmevik.wmlsjava.System.currentTicks()) + ((piDelay <= 0) ? Lang.parseInt(WMLBrowser.getVar("PTMR")) : piDelay) * 50;
		
		// espera activa hasta alcanzar el tick final
		while(lastTimer > com.renmevik.wmlsjava.System.currentTicks()) {
		}
	}
	
	
	
	
	/**
	 * Walks every record of "posserv_menu", takes the id before '=' and keeps the whole record
	 * when that id followed by ';' appears anywhere in sList; kept records are joined with a
	 * trailing '&' after each.
	 */
	public static String getPosservList(String sList) {
		String sRes = "", sEmpId, sRecord;
		int iRs = RecordStore.openStore("posserv_menu", false);
		
		if(isvalid(iRs)) {
			for(int iRecordId = RecordStore.getNextRecordId(iRs, 0); isvalid(iRecordId) && iRecordId > 0 ; iRecordId = RecordStore.getNextRecordId(iRs, iRecordId)) {
				sRecord = RecordStore.getRecord(iRs, iRecordId);
				sEmpId = com.renmevik.wmlsjava.String.elementAt(sRecord, 0, "=");		
				if(com.renmevik.wmlsjava.String.find(sList, sEmpId +";") >= 0) {
					sRes += sRecord + "&";
				}	
			}		
		}

		RecordStore.closeStore(iRs);
				
		return sRes;
	}	
	
	
	
	/**
	 * Unlike getPosservList, the id must equal sEmp exactly, and only the part after '=' is
	 * appended, with no separator between matching records.
	 */
	public static String getServiciosList(String sEmp) {
		String sRes = "", sEmpId, sRecord;
		int iRs = RecordStore.openStore("posserv_menu", false);
		
		if(isvalid(iRs)) {
			for(int iRecordId = RecordStore.getNextRecordId(iRs, 0); isvalid(iRecordId) && iRecordId > 0 ; iRecordId = RecordStore.getNextRecordId(iRs, iRecordId)) {
				sRecord = RecordStore.getRecord(iRs, iRecordId);
				sEmpId = com.renmevik.wmlsjava.String.elementAt(sRecord, 0, "=");		
				if(sEmp.compareTo(sEmpId) == 0) {
					sRes += com.renmevik.wmlsjava.String.elementAt(sRecord, 1, "=");
				}	
			}		
		}

		RecordStore.closeStore(iRs);
				
		return sRes;
	}	
	
	
	
	
	/**
	 * Keys in "db_posserv" are four digits in field 0, so "7" is searched as "0007"; the name is
	 * field 1 and "" is returned when no record matches.
	 */
	public static String getName(String sId) {
		String sName = "";
		int iRs=RecordStore.openStore("db_posserv", false);
		if (isvalid(iRs)){						
			int iRecord = RecordStore.findRecord(iRs, com.renmevik.wmlsjava.String.padLeft(sId, "0", 4) , 0, ";", true);			
			if(isvalid(iRecord))
				sName = com.renmevik.wmlsjava.String.elementAt(RecordStore.getRecord(iRs, iRecord), 1, ";");
		}
		
		RecordStore.closeStore(iRs);
		return sName;
	}
	
	/**
	 * Splits the company's services on ';' and each entry on '*'; the function id is at position 2
	 * and the type at position 1. Every entry is checked, so the last match wins, and "" is
	 * returned when none matches vFuncion.
	 */
	public static String getTypeFun() {
		String sType = "";
		String sEmp = WMLBrowser.getVar("vEmpresa");
		String sFun = WMLBrowser.getVar("vFuncion");
		
		Console.printLn(">>> sEmp="+sEmp+" sFun="+sFun);
		String sServList = getServiciosList(sEmp);
		for(int i = 0; i < com.renmevik.wmlsjava.String.elements(sServList, ";"); i++) {
			if(sFun.compareTo(com.renmevik.wmlsjava.String.elementAt(com.renmevik.wmlsjava.String.elementAt(sServList, i, ";"), 2, "*")) == 0) {
				sType = com.renmevik.wmlsjava.String.elementAt(com.renmevik.wmlsjava.String.elementAt(sServList, i, ";"), 1, "*");
			}
		}
		
		return sType;
	}
	
	
		
	/**
	 * Logs the first 2000 characters of a record in four slices of 500, since one console line may
	 * not hold a long record.
	 */
	public static void debugBigRecord(String sRecord){		
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] 0-500=["+com.renmevik.wmlsjava.String.subString(sRecord,0,500)+"]");
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] 500-1000=["+com.renmevik.wmlsjava.String.subString(sRecord,500,500)+"]");
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] 1000-1500=["+com.renmevik.wmlsjava.String.subString(sRecord,1000,500)+"]");
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] 1500-2000=["+com.renmevik.wmlsjava.String.subString(sRecord,1500,500)+"]");		
	}
	
	/**
	 * A missing or empty "dbDetailPos" store shows "SIN SERVICIOS" with status 10 (beep and wait),
	 * returns to the service-type card and aborts before the printer is opened. Otherwise it
	 * prints the double-width title, merchant and terminal lines, a column header and one line per
	 * stored record, then feeds paper and goes to the idle screen.
	 */
	public static void printDetailOper(){
		int iRsTable = RecordStore.openStore("dbDetailPos",false);	
				
		RecordStore.getNumRecords(iRsTable);		
		if (isvalid(iRsTable)==false || RecordStore.getNumRecords(iRsTable)==0){
			RecordStore.closeStore(iRsTable);
			showMsg("SIN SERVICIOS", 10);
			WMLBrowser.go("$(P)posserv.wml#tipoServicio");
			Lang.abort("");
		}
		RecordStore.closeStore(iRsTable);						
		Dialogs.setAlignment("center");
		
		Dialogs.show("\nIMPRIMIENDO\nPOS SERVICIOS\nDETALLE OPERACIONES");
		
		Printer.open();
		
		Printer.setHeightMode(1);
		Printer.setWidthMode(2);
		
		Printer.printLn(formatCenterDobleAncho("MARCAPOS"));		
		Printer.printLn(formatCenterDobleAncho("POS SERVICIOS"));
		Printer.printLn(formatCenterDobleAncho("DETALLE OPERACIONES"));
		Printer.printLn("\n");
		
		Printer.setHeightMode(0);
		Printer.setWidthMode(0);
		
		Printer.printLn(formatCenter(WMLBrowser.getVar("WANmComercio") + " - " + WMLBrowser.getVar("WAComercio"), false));		
		Printer.printLn(formatCenter(WMLBrowser.getVar("WACidComercio") + " - " + WMLBrowser.getVar("WAPais"), false));
		Printer.printLn("\n");
		Printer.printLn("\n");
		Printer.printLn("TERM: " + WMLBrowser.getVar("WATerminalID"));
		Printer.printLn("\n");		
		Printer.printLn("\n");
		
		// The header uses justifica7Strings with the WPRNC width, the same width used for the
		// detail lines.
		Printer.printLn(justifica7Strings("FEC ", "HOR ", "EMP ", "T", "FUN","CAMPO1  ", "CAMPO2    "));
		loadDetailOper();	
				
		Printer.printLn("\n");
		Printer.printLn("\n");
		Printer.printLn("\n");
		Printer.printLn("\n");
		Printer.printLn("\n");
		
		Printer.close();
		
		WMLBrowser.go("$(PUIDLE)");
		Lang.abort("");
	}
	
	/**
	 * Each stored record holds browser-style variables; only the REGISTRO value is printed.
	 */
	static void loadDetailOper() {		
		int iRsTable = RecordStore.openStore("dbDetailPos", false);

		if (isvalid(iRsTable)) {
			String sRecord;

			for (int iRecId = RecordStore.getNextRecordId(iRsTable, 0); isvalid(iRecId) && iRecId > 0; iRecId = RecordStore
					.getNextRecordId(iRsTable, iRecId)) {
				
				sRecord = RecordStore.getRecord(iRsTable, iRecId);								
				sRecord = WMLBrowser.getVarFromStr(sRecord, "REGISTRO");		
				
				// permite que printLine cierre el store si falla la impresion
				WMLBrowser.setVar("vRsTrx", iRsTable);
				printLine(sRecord);				
			}

			RecordStore.closeStore(iRsTable);
		}
	}
	
	/**
	 * Prints every company in "posserv_menu" with its name from "db_posserv", followed by one line
	 * per function entry, then an end marker and PCVLF blank lines before returning to the system
	 * menu.
	 */
	public static void printFuncionesPos() {
		String sLine, sRec, sRecFunc, sEmp, sEmpId, sFunc, sTypeFunc, sFuncId;		
		
		Dialogs.setAlignment("center");		
		Dialogs.show( (WMLBrowser.getVar("ISANDROID").compareTo("1") == 0) ? "\nIMPRESION SERVICIOS\n\nIMPRIMIENDO" : "\nIMP. SERVICIOS\n\nIMPRIMIENDO");
		
		Printer.open();
		
		Printer.setHeightMode(1);
		Printer.setWidthMode(2);
		
		Printer.printLn(formatCenterDobleAncho("**SERVICIOS**"));		
		Printer.printLn("\n");
		
		Printer.setHeightMode(0);
		Printer.setWidthMode(0);
		
		int iRs = RecordStore.openStore("posserv_menu", false);
		// permite que printLine cierre el store si falla la impresion
		WMLBrowser.setVar("vRsTrx", iRs);
		
		if(isvalid(iRs)) {
			for(int iRecordId = RecordStore.getNextRecordId(iRs, 0); isvalid(iRecordId) && iRecordId > 0 ; iRecordId = RecordStore.getNextRecordId(iRs, iRecordId)) {
				sRec = RecordStore.getRecord(iRs, iRecordId);
				sEmpId = com.renmevik.wmlsjava.String.elementAt(sRec, 0, "=");
				sEmp = getName(sEmpId);
				
				if(sEmpId.compareTo("") != 0) {
					// For id "7" the text "Emp. ID: 7" takes 10 columns, so a 10-character name
					// leaves 21 spaces split 11 before and 10 after the dash.
					sLine = justifica3Strings("Emp. ID: " + sEmpId, "-", sEmp);
					printLine(sLine + "\n");
				}
			
				// The part after '=' is a ';' list of entries shaped as name*type*id, and each
				// piece is trimmed before printing.
				sRecFunc = com.renmevik.wmlsjava.String.elementAt(sRec, 1, "=");				
				for (int j = 0; j < com.renmevik.wmlsjava.String.elements(sRecFunc, ";"); j++) {
					sFunc = com.renmevik.wmlsjava.String.trim(com.renmevik.wmlsjava.String.elementAt(com.renmevik.wmlsjava.String.elementAt(sRecFunc, j, ";"), 0, "*"));
					sTypeFunc = com.renmevik.wmlsjava.String.trim(com.renmevik.wmlsjava.String.elementAt(com.renmevik.wmlsjava.String.elementAt(sRecFunc, j, ";"), 1, "*"));
					sFuncId = com.renmevik.wmlsjava.String.trim(com.renmevik.wmlsjava.String.elementAt(com.renmevik.wmlsjava.String.elementAt(sRecFunc, j, ";"), 2, "*"));
					
					if(sFunc.compareTo("") != 0) {
						sLine = justifica3Strings("Func: " + sFuncId, sFunc, sTypeFunc);						
						printLine(sLine + "\n");						
					}					
				}
				
				if(sEmpId.compareTo("") != 0)
					printLine("\n");				
			}
		}	
		
		RecordStore.closeStore(iRs);
		// Clearing vRsTrx keeps later printLine failures from closing the handle that was just
		// closed.
		WMLBrowser.setVar("vRsTrx", 0);
		
		printLine(formatCenter("\nFIN REPORTE",false));			
		// padLeft builds a run of PCVLF line feeds to push the printed report out of the printer.
		printLine(com.renmevik.wmlsjava.String.padLeft("", "\n", Lang.parseInt(WMLBrowser.getVar("PCVLF"))));	
		
		Printer.close();
		
		WMLBrowser.go("$(P)menuSist.wml#menuSist");			
		Lang.abort("");
	}
		
	/**
	 * Appends the current vOutput value as an "ID=" record to "rsPosServTemp", opened with true
	 * unlike the read-only lookups, and closes the store.
	 */
	static void gravaServicios() 
	{
		int iRs = RecordStore.openStore("rsPosServTemp", true);
		String sValue = WMLBrowser.getVar("vOutput");
						
		if (isvalid(iRs)) {			
			RecordStore.addRecord(iRs, "ID="+ sValue);						
			RecordStore.closeStore(iRs);
		}	
			
	}
	
	/**
	 * Codes 0 to 2 map to "S" and 3 to 5 to "T"; any other value, including one that does not
	 * parse, gives "".
	 */
	static String getFormatTipoFuncion(String pTpFuncion) {
		int tpFuncion = Lang.parseInt(pTpFuncion);
		String sTpFuncion = "";
		
		if (tpFuncion == 0 || tpFuncion == 1 || tpFuncion == 2) {
			sTpFuncion = "S";
		} else if (tpFuncion == 3 || tpFuncion == 4 || tpFuncion == 5) {
			sTpFuncion = "T";
		}
		
		return sTpFuncion;
	}
	
	/**
	 * Codes 0–1 map to "N", 2–3 to "A" and 4–5 to "I"; other values give "".
	 */
	static String getFormatTipoCampo(String pTpCampo) {
		int tpCampo = Lang.parseInt(pTpCampo);
		String sTpCampo = "";
		
		if(tpCampo == 0 || tpCampo == 1) {
			sTpCampo = "N";
		} else if(tpCampo == 2 || tpCampo == 3) {
			sTpCampo = "A";
		} else if(tpCampo == 4 || tpCampo == 5) {
			sTpCampo = "I";			
		}
		
		return sTpCampo;
	}
		
}
