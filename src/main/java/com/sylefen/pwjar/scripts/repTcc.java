/*
 * Builds and prints the detailed transaction report from the "rsTrxTCC" record store, either for
 * one session day, two adjoining sessions, an hour range or every session day in turn. Choices and
 * progress live in browser variables (vTipoRep, vDia, vHoraIni, vHoraFin, vFirst, vCopia, vOpcion,
 * vFinMinorIni), so steps can hand off by requesting navigation to another script entry point with
 * WMLBrowser.go and then ending the current run with Lang.abort; the next step rebuilds its state
 * from those variables. printerHeader opens the printer and it stays open across the chained steps
 * until the final totals step or the end of a listing closes it. Per-service or per-line amounts
 * are gathered in the scratch store "rsTrxTCCTemp", which the printing steps fill and the totals
 * steps read and then delete. Messages, paper checks and record lookups are shared helpers used
 * throughout.
 */
package com.sylefen.pwjar.scripts;

import com.renmevik.wmlsjava.Console;
import com.renmevik.wmlsjava.Dialogs;
import com.renmevik.wmlsjava.ISO;
import com.renmevik.wmlsjava.Lang;
import com.renmevik.wmlsjava.Printer;
import com.renmevik.wmlsjava.RecordStore;
import com.renmevik.wmlsjava.WMLBrowser;
import com.renmevik.wmlsjava.Wmls2Java;

/**
 * Holds no fields of its own: every method is static and all state shared between steps is kept in
 * browser variables or record stores, using isvalid and the wmlsjava wrappers for printing,
 * dialogs and storage.
 */
public class repTcc extends Wmls2Java
{
	/**
	 * True only when every bit set in piBit is also set in piValor; with a single-bit mask such as
	 * 4 it tests one flag, which is how showMsg reads its status word.
	 */
	static boolean bit(int piBit, int piValor)
	{
		return (piValor & piBit) == piBit;
	}

	/**
	 * Returns the same test as the one-character text "1" or "0".
	 */
	static String getBit(int piBit, int piValor)
	{
		return bit(piBit, piValor) ? "1" : "0";
	}

	/*-----------------------------------------------------------------------------
		Parametros: un String
		Regresa: string sin ceros al lado izq
	-----------------------------------------------------------------------------*/
	static String rmLeftPad(String psValue, String psPad)
	{
		// Strips leading psPad characters by scanning from index 0 until a different character is
		// read or the length is reached. Example "00123": reads "0","0","1" and stops with i = 3,
		// returning subString from 2, which is "123". For "000" the loop ends at i = 3 and the
		// result is the last "0".
		int iTam = com.renmevik.wmlsjava.String.length (psValue);
		int i = 0;
		String sValue = com.renmevik.wmlsjava.String.charAt (psValue, i);

		//Elimina ceros
		while (sValue.compareTo(psPad) == 0 && i < iTam)
		{
			// The character is read before i is incremented, so on exit i sits one past the first
			// character that differs; that is why the return uses i - 1.
			sValue = com.renmevik.wmlsjava.String.charAt (psValue, i);
			i++;
		}

		//Regresa el resto del string
		return com.renmevik.wmlsjava.String.subString (psValue, i - 1, iTam);
	}

	/*-----------------------------------------------------------------------------
		Parametros: una línea a imprimir
		Regresa: nada
	-----------------------------------------------------------------------------*/
	public static void printLine(String psLinea)
	{
		// Every report line goes through here, so a printer failure is caught on whichever line
		// hits it.
		int iRet = Printer.printLn(psLinea);
		// An invalid result or either of the two listed return codes is handled as a printer
		// failure; any other result lets printing continue.
		if (!isvalid (iRet) || iRet == 4000 || iRet == 4001)
		{
			// The printer is closed before any navigation so it is not left open when the flow is
			// cut short.
			Printer.close();

			// vRsTrx holds a store handle opened elsewhere; it is closed only when it parses to a
			// positive number.
			if (Lang.parseInt(WMLBrowser.getVar("vRsTrx")) > 0)
			{
				RecordStore.closeStore(Lang.parseInt(WMLBrowser.getVar("vRsTrx")));
			}

			// On Android the failure is reported through the error card with a fixed out-of-paper
			// text and the run is ended; otherwise message id 2 is shown with status 14, which
			// beeps, waits and returns to the idle screen.
			if (WMLBrowser.getVar("ISANDROID").compareTo("1")==0)
			{
				WMLBrowser.setVar("vMensajeError", "\u00A1IMPRESORA SIN PAPEL! :(");
				WMLBrowser.go("$(P)Tx.wml#reprobada");
				Lang.abort("");
			}
			else
			{
				showMsgDb(2, "", 14);
			}
		}
	}

	/*-----------------------------------------------------------------------------
		Parametros: ninguno
		Regresa: nada
		Imprime una linea en blanco; printLine detecta la falta de papel.
	-----------------------------------------------------------------------------*/
	public static void checkPaper()
	{
		// Opens the printer, sends a single newline through printLine so a failure triggers its
		// handling, then closes it again.
		Printer.open();
		printLine("\n");
		Printer.close();
	}

	/*-----------------------------------------------------------------------------
		Parametros: fecha en formato muxi (yyyymmddhhmmss), formato
		Regresa: fecha en el formato especificado
	-----------------------------------------------------------------------------*/
	static String formatDate(String psDatetime, String psFormato)
	{
		// Substitutes tokens in psFormato with slices of a 14-character yyyymmddhhmmss value:
		// characters 0-3 year, 4-5 month, 6-7 day, 8-9 hour, 10-11 minute, 12-13 second. With
		// "DD-MM-YY" the result is day, month and the last two year digits joined by dashes.
		String sDate = psFormato;
		sDate = com.renmevik.wmlsjava.String.replace(sDate, "YYYY", com.renmevik.wmlsjava.String.subString(psDatetime, 0, 4));
		// Runs after "YYYY" has already been replaced, so a four-letter year token is not consumed
		// as two "YY" tokens.
		sDate = com.renmevik.wmlsjava.String.replace(sDate, "YY", com.renmevik.wmlsjava.String.subString(psDatetime, 2, 2));
		// "MMM" must be replaced before "MM"; the month number minus one indexes the twelve
		// semicolon-separated abbreviations, so month 01 picks the first entry.
		sDate = com.renmevik.wmlsjava.String.replace(sDate, "MMM", com.renmevik.wmlsjava.String.elementAt("ENE;FEB;MAR;ABR;MAYO;JUN;JUL;AGO;SEPT;OCT;NOV;DIC", Lang.parseInt(com.renmevik.wmlsjava.String.subString(psDatetime, 4, 2))-1, ";"));
		sDate = com.renmevik.wmlsjava.String.replace(sDate, "MM", com.renmevik.wmlsjava.String.subString(psDatetime, 4, 2));
		sDate = com.renmevik.wmlsjava.String.replace(sDate, "DD", com.renmevik.wmlsjava.String.subString(psDatetime, 6, 2));
		// Lower-case "hh", "mm" and "ss" are distinct from the upper-case date tokens, so "mm"
		// yields minutes while "MM" yields the month.
		sDate = com.renmevik.wmlsjava.String.replace(sDate, "hh", com.renmevik.wmlsjava.String.subString(psDatetime, 8, 2));
		sDate = com.renmevik.wmlsjava.String.replace(sDate, "mm", com.renmevik.wmlsjava.String.subString(psDatetime, 10, 2));
		sDate = com.renmevik.wmlsjava.String.replace(sDate, "ss", com.renmevik.wmlsjava.String.subString(psDatetime, 12, 2));

		return sDate;
	}

	/*-----------------------------------------------------------------------------
		Parametros: Dia
		Regresa: fecha correspondiente al dia (yyyymmddhhmmss)
	-----------------------------------------------------------------------------*/
	static String getDate(int vSessionDay)
	{
		// Finds the date of the most recent day whose weekday number equals vSessionDay, counting
		// today when the weekday matches, and returns it as yyyymmddhhmmss.
		String data = com.renmevik.wmlsjava.System.datetime();
		int actualDay = getDay(data);
		String dt;
		if(actualDay == vSessionDay)
		{
			// Today matches, so the current datetime is cut to its first 14 characters.
			dt = com.renmevik.wmlsjava.String.subString(data, 0, 14);
		}
		else
		{
			int d = actualDay - vSessionDay;
			// Negative gaps wrap around the week: today 2 and session 6 give d = -4, corrected to
			// 2 + 7 - 6 = 3, so the date three days back is returned.
			if(d < 0) d = actualDay + 7 - vSessionDay;
			dt = addDay(data, d*-1);
		}

		return dt;
	}

	/*-----------------------------------------------------------------------------
	  Parámetros: data
	  Regresa: el día en número, lunes = 1, martes = 2, asi sucesivamente
	-----------------------------------------------------------------------------*/
	static int getDay(String Data)
	{
		// Reads year, month and day from a yyyymmdd... string and returns a weekday number from 1
		// (Monday) to 7 (Sunday), the numbering goTcc and getDate compare vDia against.
		int Ano = Lang.parseInt(com.renmevik.wmlsjava.String.subString(Data, 0, 4));
		int Mes = Lang.parseInt(com.renmevik.wmlsjava.String.subString(Data, 4, 2));
		int Dia = Lang.parseInt(com.renmevik.wmlsjava.String.subString(Data, 6, 2));

		// a is 1 for January and February and 0 otherwise, so those two months count as months 11
		// and 12 of the previous year while March becomes m = 1.
		int a = (14 - Mes)/12;
		int y = Ano - a;
		int m = Mes + 12*a - 2;
		// Integer division keeps the leap-year corrections exact; the remainder 0 stands for
		// Sunday and is mapped to 7 on the next line.
		int val = (Dia + y + y/4 - y/100 + y/400 + (31*m)/12) % 7;
		return val == 0 ? 7 : val;
	}

	/*-----------------------------------------------------------------------------
	  Parámetros: data, int
	  Regresa: la fecha actual incrementada por el int de días indicado
	-----------------------------------------------------------------------------*/
	static String addDay(String Data, int days)
	{
		// Moves the current clock by days * 86400 seconds and converts back to a datetime; days =
		// -3 subtracts 259200 seconds. The result comes from the device clock; the Data argument
		// does not enter the calculation.
		int seconds = (60*60*24)*days;
		int nextDaySeconds = com.renmevik.wmlsjava.System.currentTimeSecs()+seconds;
		String nextDayDatetime = com.renmevik.wmlsjava.System.seconds2Datetime(nextDaySeconds);

		String newDate = nextDayDatetime;
		return newDate;
	}

	/*-----------------------------------------------------------------------------
	  Parámetros: left: String con el lado izquierdo
				  right: String con el lado derecho
	  Regresa: 1 string con los dos parametros justificados
	-----------------------------------------------------------------------------*/
	static String justificaStrings(String psIzquierda, String psDerecha, boolean isCaps)
	{
		// Pads between the two texts so the line fills exactly iCols columns, 21 in caps mode and
		// 42 otherwise. Example at 42: a 5-character left and 5-character right text get 32 spaces
		// between them.
		int iCols = isCaps ? 21 : 42;
		String strFinal;

		if (com.renmevik.wmlsjava.String.length(psIzquierda + psDerecha) >= iCols)
		{
			// When both texts together already reach the width, they are joined without a gap and
			// cut to iCols characters, so the end of the right text is lost.
			strFinal = com.renmevik.wmlsjava.String.subString(psIzquierda + psDerecha, 0, iCols);
		}
		else
		{
			strFinal = psIzquierda;
			while (com.renmevik.wmlsjava.String.length(strFinal + psDerecha) < iCols )
			{
				strFinal += " ";
			}

			strFinal += psDerecha;
		}

		return strFinal;
	}

	/*-----------------------------------------------------------------------------
		Parámetros: psMsg, piStatus
		Regresa: nada
	-----------------------------------------------------------------------------*/
	static void showMsg(String psMsg, int piStatus)
	{
		// Reads piStatus as flags: 16 left-aligns, 1 stores the text in vLastMsg, 2 beeps, 8 waits
		// PTMR, 4 returns to idle and ends the run. Status 14 (2+4+8) is the common "beep, pause,
		// go idle" exit; 10 beeps and pauses but lets the caller continue.
		Dialogs.setAlignment("center");

		if (bit(16, piStatus))
		{
			Dialogs.setAlignment("left");
		}

		if (bit(1, piStatus))
		{
			WMLBrowser.setVar("vLastMsg", psMsg);
		}

		// Logs every message with the release variable to the console before it is shown.
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] SHOW MSG=[" + psMsg + "]");

		// On Android with vError set, the text is passed to the error card instead of a dialog,
		// vError is cleared so the next message shows normally, and the run ends here, so the
		// later flags are not processed.
		if (WMLBrowser.getVar("ISANDROID").compareTo("1")==0 && WMLBrowser.getVar("vError").compareTo("1")==0)
		{
			WMLBrowser.setVar("vMensajeError", psMsg);
			WMLBrowser.setVar("vError", "0");
			WMLBrowser.go("$(P)Tx.wml#reprobada");
			Lang.abort("");
		}
		else if (Lang.parseInt(WMLBrowser.getVar("vCierreObserver")) < 1)
		{
			// No dialog is shown while vCierreObserver parses to 1 or more, but the beep, wait and
			// idle flags still apply.
			Dialogs.show("\n" + psMsg);
		}

		if (bit(2, piStatus))
		{
			WMLBrowser.beep("long", 1);
		}

		if (bit(8, piStatus))
		{
			// wait(0, 0) starts from the current tick and uses the PTMR variable as the delay.
			wait(0, 0);
		}

		if (bit(4, piStatus))
		{
			// Flag 4 ends the whole flow; callers that pass 14 rely on this to stop after an error
			// message.
			WMLBrowser.go("$(PUIDLE)");
			Lang.abort("");
		}
	}

	/*-----------------------------------------------------------------------------
		Parámetros: piMsgId, psReplace, piStatus
		Regresa: nada
	-----------------------------------------------------------------------------*/
	static void showMsgDb(int piMsgId, String psReplace, int piStatus)
	{
		// Resolves the numeric message id to its text and shows it with the given flags.
		showMsg(getMsg(piMsgId, psReplace), piStatus);
	}

	/*-----------------------------------------------------------------------------
		Parametros: piMsgId, psReplace
		Regresa: string con el msg obtenido
	-----------------------------------------------------------------------------*/
	static String getMsg(int piMsgId, String psReplace)
	{
		// A negative id bypasses the lookup and uses psReplace as the message text itself.
		if (piMsgId < 0)
		{
			return psReplace;
		}

		// The id is split into a view name and a two-digit key: 35 looks up view "0", key "35";
		// 214 looks up view "2", key "14".
		String sView = com.renmevik.wmlsjava.String.toString(piMsgId / 100);
		// Field 2 of the semicolon-separated record holds the text; a missing record yields an
		// empty string from findRecord.
		String sMsg = com.renmevik.wmlsjava.String.elementAt(findFuncRecord(sView, "", piMsgId % 100, 2), 2, ";");

		if (psReplace.compareTo("") != 0)
		{
			// Every "XX" in the stored text is replaced by psReplace, as in showMsgDb(35, "TCC",
			// 14).
			sMsg = com.renmevik.wmlsjava.String.replace(sMsg, "XX", psReplace);
		}

		if (sMsg.compareTo("") == 0)
		{
			sMsg = "PROCESANDO..";
		}

		// Stored texts carry a literal backslash-n pair, which is turned into a real newline here.
		return com.renmevik.wmlsjava.String.replace(sMsg, "\\n", "\n");
	}

	/*-----------------------------------------------------------------------------
		Parametros:  psDbName:  nombre de la base de datos
					 psView: view a buscar
					 psKey: key de búsqueda
					 piKeyPos: campo dentro de la view a buscar
		Regresa: string con el registro obtenido
	-----------------------------------------------------------------------------*/
	static String findRecord(String psDbName, String psView, String psKey, int piKeyPos, boolean pbOrdered)
	{
		// Returns an empty string when the store cannot be opened, the view cannot be set or the
		// key is not found; the store is closed before returning whenever it was opened.
		int iRs = RecordStore.openStore(psDbName, false);
		String sRec = "";

		if (isvalid (iRs))
		{
			if (RecordStore.setView(iRs, psView, 0, ";") > 0)
			{
				// Searches field piKeyPos of the ";"-separated view for psKey, passing pbOrdered
				// to the store's search.
				int iId = RecordStore.findRecord(iRs, psKey, piKeyPos, ";", pbOrdered);
				if (isvalid (iId))
				{
					sRec = RecordStore.getRecord(iRs, iId);
				}
			}

			RecordStore.closeStore(iRs);
		}

		return sRec;
	}

	static String findFuncRecord(String psView, String psKeyPrefix, int piKey, int piViewSize)
	{
		// Looks up the "func" store with piKey left-padded with zeros to piViewSize digits after
		// psKeyPrefix, matching field 1 of an ordered view; key 5 with size 2 searches "05".
		return findRecord("func",
					 psView,
					 psKeyPrefix + com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(piKey), "0", piViewSize),
					 1,
					 true);
	}

	/*
	 * Parametros:  psErrorCode: codigo de error
	 *              piStatus: status del dialog
	 */
	public static void showMsgHost(String psErrorCode, int piStatus)
	{
		// Same as showMsgDb, but the text comes from the host error view.
		showMsg(getHostErrorMsg(psErrorCode), piStatus);
	}

	/*
	 * Parametros:  psErrorCode: codigo de error
	 * Regresa: string con el msg obtenido
	 */
	public static String getHostErrorMsg(String psErrorCode)
	{
		// Host error codes are parsed as numbers and looked up in view "H" with a two-digit key,
		// so "5" and "05" both find key "05"; field 2 is the message.
		return com.renmevik.wmlsjava.String.elementAt(findFuncRecord("H", "", Lang.parseInt(psErrorCode), 2), 2, ";");
	}

	/*-----------------------------------------------------------------------------
		Parametros: piBeginTicks: tick de inicio (0 = tick actual)
					piDelay: retardo (<= 0 usa PTMR)
		Regresa: nada
	-----------------------------------------------------------------------------*/
	static void wait(int piBeginTicks, int piDelay)
	{
		// The end tick is the start tick plus the delay times 50; a PTMR of "3" with piDelay <= 0
		// waits 150 ticks from now.
		int lastTimer = (piBeginTicks > 0 ? piBeginTicks : com.renmevik.wmlsjava.System.currentTicks()) +
					 (piDelay <= 0 ? Lang.parseInt(WMLBrowser.getVar("PTMR")) : piDelay) * 50;

		// Busy-waits by polling the tick counter until the end tick is passed; nothing else runs
		// meanwhile.
		while(lastTimer > com.renmevik.wmlsjava.System.currentTicks())
		{}
	}

	/*-----------------------------------------------------------------------------
		Parámetros: vHora -> "1" hora inicial, otro valor hora final
		Regresa: nada
	-----------------------------------------------------------------------------*/
	public static void validateHora(String vHora)
	{
		// Times are read as "hh:mm": characters 0-1 are hours and 3-4 minutes, compared as
		// two-character strings.
		String sTime;
		if(vHora.compareTo("1") == 0)
		{
			sTime = WMLBrowser.getVar("vHoraIni");
		}else{
			sTime = WMLBrowser.getVar("vHoraFin");
		}

		// For an hour-range report (type 4), an end time earlier than the start time, by hour or
		// by minute within the same hour, marks the range as running into the previous session
		// through vFinMinorIni and starts the report directly.
		if(WMLBrowser.getVar("vTipoRep").compareTo("4") == 0 && ((vHora.compareTo("1") != 0 && com.renmevik.wmlsjava.String.subString(sTime, 0, 2).compareTo(com.renmevik.wmlsjava.String.subString(WMLBrowser.getVar("vHoraIni"), 0, 2)) < 0 && com.renmevik.wmlsjava.String.subString(sTime, 3, 2).compareTo("60") < 0) || (vHora.compareTo("1") != 0 && com.renmevik.wmlsjava.String.subString(sTime, 3, 2).compareTo(com.renmevik.wmlsjava.String.subString(WMLBrowser.getVar("vHoraIni"), 3, 2)) < 0 && com.renmevik.wmlsjava.String.subString(sTime, 0, 2).compareTo(com.renmevik.wmlsjava.String.subString(WMLBrowser.getVar("vHoraIni"), 0, 2)) == 0)))
		{
			WMLBrowser.setVar("vFinMinorIni", "1");
			goTcc();
		}

		// Accepts hours up to "24" and minutes up to "59"; a valid start time leads to the
		// end-time card, a valid end time runs the report.
		if(com.renmevik.wmlsjava.String.subString(sTime, 0, 2).compareTo("24") <= 0 && com.renmevik.wmlsjava.String.subString(sTime, 3, 2).compareTo("59") <= 0)
		{
			if(vHora.compareTo("1") == 0)
			{
				WMLBrowser.go("$(P)repTcc.wml#repTccHoraFin");
				Lang.abort("");
			}else{
				goTcc();
			}
		}else{
			// Status 10 beeps and pauses but does not end the run, so the card for re-entering the
			// same time is then requested.
			showMsg("HORA INVALIDA", 10);
			if(vHora.compareTo("1") == 0)
			{
				WMLBrowser.go("$(P)repTcc.wml#repTccHoraIni");
				Lang.abort("");
			}else{
				WMLBrowser.go("$(P)repTcc.wml#repTccHoraFin");
				Lang.abort("");
			}
		}

	}

	/*-----------------------------------------------------------------------------
		Parámetros: NA
		Regresa: nada
	-----------------------------------------------------------------------------*/
	public static void goTcc()
	{
		// Entry point of the report; vTipoRep chooses the listing: "1" one session, "3" two
		// sessions, "0" every session day, "2" or "4" an hour range.
		String sTipoRep = WMLBrowser.getVar("vTipoRep");
		int iDia    = Lang.parseInt(WMLBrowser.getVar("vDia"));
		// Outside the all-sessions mode vDia must be a weekday from 1 to 7; anything else sends
		// the user back to choose the session.
		if((sTipoRep.compareTo("0") != 0) && (iDia > 7 || iDia < 1 || !isvalid (iDia)))
		{
			WMLBrowser.go("$(P)repTcc.wml#repTccSession");
			Lang.abort("");
		}

		if(sTipoRep.compareTo("1") == 0) // servicios a reportar regresa verdadero si encuentra al menos un registro.
		{
			//En caso de que nada a reportar
			if(!servToReport())
			{
				// Status 14 ends the run, so printing only starts when servToReport found a
				// record.
				showMsg("NO HAY SERVICIOS A REPORTAR", 14);
			}
			showMsg("IMPRIMIENDO", 0);
			printerHeader("1");
			// Starts the chain prepPrnTccS -> printTccServ -> printTotales that prints cash, then
			// card, each followed by its totals.
			prepPrnTccS("X");

		}else if(sTipoRep.compareTo("3") == 0) // Ultimas dos sesiones
		{
			// Two-session mode covers the previous session's records after 21:00:00 and the
			// current session's records before 21:00:00; the message ends the run only when
			// neither side has any.
			if (!servToReport2S(true, "210000") && !servToReport2S(false, "210000"))
			{
				// Sin registros en ninguna de las dos sesiones
				showMsg("NO HAY SERVICIOS A REPORTAR", 14);
			}
			showMsg("IMPRIMIENDO", 0);
			printerHeader("3");
			// vFirst "0" makes the first prepPrnTcc call print the column heading; resetting it
			// afterwards lets printTotalesH print its "TOTALES" heading once.
			WMLBrowser.setVar("vFirst", "0");
			// The previous session is printed first, then the current one, so the lines read in
			// time order.
			prepPrnTcc(sTipoRep, false);
			prepPrnTcc(sTipoRep, true);
			WMLBrowser.setVar("vFirst", "0");
			// Starts the totals chain printTotalesH: card soles, card dollars, cash soles, cash
			// dollars, then closes the printer and returns to idle.
			printTotalesH("T", "S");

		}else if(sTipoRep.compareTo("0") == 0) // Todas las sesiones
		{
			// Day validation is skipped in this mode so vDia can run from 0 to 8 as a loop
			// counter.
			int iCopia = Lang.parseInt(WMLBrowser.getVar("vCopia"));
			int iOpcion = Lang.parseInt(WMLBrowser.getVar("vOpcion"));

			// A first copy with no option chosen yet restarts the scan from day 0 and marks the
			// option as taken so the restart happens only once.
			if(iCopia ==1 && iOpcion == 0)
			{
				WMLBrowser.setVar("vDia", 0);
				iDia = 0;
				WMLBrowser.setVar("vOpcion", 1);
			}
			// Each day with records prints its full listing, whose chain moves to the next day; a
			// day without records increments vDia and re-enters goTcc through navigation.
			if(iDia < 8)
			{
				if(servToReport())
				{
					showMsg("IMPRIMIENDO", 0);
					printerHeader("1");
					prepPrnTccS("X");
				}else{
					WMLBrowser.setVar("vDia", Lang.parseInt(WMLBrowser.getVar("vDia"))+1);
					WMLBrowser.go("$(P)repTcc.wsc#goTcc()");
					Lang.abort("");
				}
			}

			// Reached once vDia is past 7: paper is fed by PCVLF blank lines unless this is copy
			// 2.
			if(iCopia != 2)
			{
				Printer.open();
				printLine(com.renmevik.wmlsjava.String.padLeft("", "\n", Lang.parseInt(WMLBrowser.getVar("PCVLF"))));
				Printer.close();
			}

			// Copy 0 goes to the copy card before anything is deleted, so the store is still there
			// for another pass.
			if(iCopia == 0)
			{
				WMLBrowser.go("$(P)repTcc.wml#repTccCierreCopia");
				Lang.abort("");
			}

			// The transaction store is deleted only after the last copy has printed.
			RecordStore.deleteStore("rsTrxTCC");
			WMLBrowser.go("$(PUIDLE)");
			Lang.abort("");

		}else // Entre horas
		{
			// Type "2" is switched to "4" and the start time is requested; validateHora then calls
			// back in with the type already at 4.
			if(WMLBrowser.getVar("vTipoRep").compareTo("2") == 0)
			{
				WMLBrowser.setVar("vTipoRep", "4");
				WMLBrowser.go("$(P)repTcc.wml#repTccHoraIni");
				Lang.abort("");
			}

			String sHoraIni = com.renmevik.wmlsjava.String.subString((WMLBrowser.getVar("vHoraIni")), 0, 2);
			String sMinIni = com.renmevik.wmlsjava.String.subString((WMLBrowser.getVar("vHoraIni")), 3, 2);
			String sHoraFin = com.renmevik.wmlsjava.String.subString((WMLBrowser.getVar("vHoraFin")), 0, 2);
			String sMinFin = com.renmevik.wmlsjava.String.subString((WMLBrowser.getVar("vHoraFin")), 3, 2);


			// With vFinMinorIni set, records are sought in the current session before the end time
			// and in the previous session after the start time; otherwise a single range check in
			// the current session decides.
			if((WMLBrowser.getVar("vFinMinorIni").compareTo("1") == 0 && (!servToReport2S(true, sHoraFin + sMinFin + "00") && !servToReport2S(false, sHoraIni + sMinIni + "59"))) || (WMLBrowser.getVar("vFinMinorIni").compareTo("1") != 0 && !servToReportH()))
			{
				//En caso de que nada a reportar
				showMsg("NO HAY SERVICIOS A REPORTAR", 14);
			}

			showMsg("IMPRIMIENDO", 0);
			printerHeader("2");
			WMLBrowser.setVar("vFirst", "0");
			if(WMLBrowser.getVar("vFinMinorIni").compareTo("1") == 0)
			{
				// The previous session is printed only when the range wraps past the start of the
				// day.
				prepPrnTcc("2", false);
			}

			prepPrnTcc("2", true);
			WMLBrowser.setVar("vFirst", "0");
			printTotalesH("T", "S");
		}
	}

	/*-----------------------------------------------------------------------------
		Parámetros: NA
		Regresa: Verdadero si hay por lo menos un registro para reportar.
	-----------------------------------------------------------------------------*/
	static boolean servToReport()
	{
		// Returns true as soon as any record of the chosen session day belongs to the current
		// merchant (WAComercio); the store is closed before every return.
		int iRs = RecordStore.openStore("rsTrxTCC", false);

		if(!isvalid (iRs))
		{
			return false;
		}
		else
		{
			// vDia is zero-padded to two digits, so day 3 filters on "vSesion=03" in field 69 of
			// the "&"-separated record.
			RecordStore.setFilterView(iRs, "vSesion=" + com.renmevik.wmlsjava.String.padLeft(WMLBrowser.getVar("vDia"),"0", 2) , 69, "&");
			// The scan stops at the first invalid or non-positive record id.
			for (int iRec = RecordStore.findFirstRecord(iRs); isvalid (iRec) && iRec > 0; iRec = RecordStore.findNextRecord(iRs))
			{
				if(RecordStore.getVarFromRecord(iRs, iRec, "WAComercio").compareTo(WMLBrowser.getVar("WAComercio")) == 0)
				{
					RecordStore.closeStore(iRs);
					return true;
				}
			}
			RecordStore.closeStore(iRs);
			return false;
		}
	}

	/*-----------------------------------------------------------------------------
		Parámetros: NA
		Regresa: Verdadero si hay por lo menos un registro del comercio dentro del
				 rango de horas vHoraIni - vHoraFin.
	-----------------------------------------------------------------------------*/
	static boolean servToReportH()
	{
		// Like servToReport, but a record also has to fall in the vHoraIni-vHoraFin range.
		int iRs = RecordStore.openStore("rsTrxTCC", false);

		if(!isvalid (iRs))
		{
			return false;
		}
			// Prefixing "0" equals the two-digit padding for days 1 to 7.
			RecordStore.setFilterView(iRs, "vSesion=0" + WMLBrowser.getVar("vDia"), 69, "&");
			int iRec = RecordStore.findFirstRecord(iRs);
			if(!isvalid (iRec))
			{
				RecordStore.closeStore(iRs);
				return false;
			}

			String sHoraIni = WMLBrowser.getVar("vHoraIni");
			String sHoraFin = WMLBrowser.getVar("vHoraFin");

			while(isvalid (iRec) && iRec > 0)
			{
				String sR12 = RecordStore.getVarFromRecord(iRs, iRec, "r12");
				// r12 holds the time as hhmmss and both limits use second 59: start 08:15 and end
				// 10:30 accept 81559 <= r12 <= 103059, so 081600 passes and 081530 does not.
				if(Lang.parseInt(com.renmevik.wmlsjava.String.subString(sHoraIni, 0, 2) + com.renmevik.wmlsjava.String.subString(sHoraIni, 3, 2) + "59") <= Lang.parseInt(sR12) && Lang.parseInt(com.renmevik.wmlsjava.String.subString(sHoraFin, 0, 2) + com.renmevik.wmlsjava.String.subString(sHoraFin, 3, 2) + "59") >= Lang.parseInt(sR12))
				{
					if(RecordStore.getVarFromRecord(iRs, iRec, "WAComercio").compareTo(WMLBrowser.getVar("WAComercio")) == 0)
					{
						RecordStore.closeStore(iRs);
						return true;
					}
				}
				iRec = RecordStore.findNextRecord(iRs);
			}
			RecordStore.closeStore(iRs);
			return false;
	}

	/*-----------------------------------------------------------------------------
		Parametros: bCurrSess (Boolean) -> verdadero si se hara cosulta de la sesion actual, falso cuando se hara
					de la sesion anterior con respecto a la sesion actual(actual - 1).
					psHora (String) -> hora (hhmmss).
	-----------------------------------------------------------------------------*/
	static boolean servToReport2S(boolean pbCurrSess, String psHora)
	{
		// Checks one session against a time limit: the current session (day vDia) needs a merchant
		// record with r12 below psHora, the previous session one above it.
		String sDia  = WMLBrowser.getVar("vDia");
		int iHora = Lang.parseInt(psHora);
		int iRs = RecordStore.openStore("rsTrxTCC", false);

		if(!isvalid (iRs))
		{
			return false;
		}
		if(pbCurrSess) // si es sesion actual se busca por el numero de dia
		{
			RecordStore.setFilterView(iRs, "vSesion=0" + sDia, 69, "&");
		}else{
			// The previous day wraps from 1 to 7, so session 1 pairs with session 7.
			RecordStore.setFilterView(iRs, "vSesion=0" + (Lang.parseInt(sDia) - 1 == 0 ? "7" : com.renmevik.wmlsjava.String.toString(Lang.parseInt(sDia) - 1)), 69, "&");
		}

		for (int iRec = RecordStore.findFirstRecord(iRs); isvalid (iRec) && iRec > 0; iRec = RecordStore.findNextRecord(iRs))
		{
			// Both comparisons are strict, so a record at exactly psHora counts for neither
			// session.
			if(((pbCurrSess && Lang.parseInt(RecordStore.getVarFromRecord(iRs, iRec, "r12")) < iHora) || (!pbCurrSess && Lang.parseInt(RecordStore.getVarFromRecord(iRs, iRec, "r12")) > iHora)) && RecordStore.getVarFromRecord(iRs, iRec, "WAComercio").compareTo(WMLBrowser.getVar("WAComercio")) == 0)
			{
				RecordStore.closeStore(iRs);
				return true;
			}
		}

		RecordStore.closeStore(iRs);
		return false;
	}

	/*-----------------------------------------------------------------------------
		Parámetros: psTipoRep
		Regresa: nada
	-----------------------------------------------------------------------------*/
	static void printerHeader(String psTipoRep)
	{
		// Opens the printer and leaves it open; the chained printing steps write on it and a final
		// step closes it.
		String strInput = WMLBrowser.getVar("vDia");
		Printer.open();
		printLine("\n\nCOMPANIA EJEMPLO S.A.A.");
		printLine("TERM: " + WMLBrowser.getVar("WATerminalID"));
		printLine(WMLBrowser.getVar("WANmComercio"));
		printLine("\nREPORTE DETALLADO DE OPERACIONES \n");
		String pLinha1;
		if(psTipoRep.compareTo("1") == 0)//listado de toda la sesion
		{
			pLinha1 = "Listado de toda la sesion \n";
		}
		else if(psTipoRep.compareTo("2") == 0)//listado de una sesion
		{
			pLinha1 = "Listado de una sesion \n";
		}
		else// listado de 2 sesiones
		{
			pLinha1 = "Listado de dos sesiones \n";
		}
		printLine(pLinha1);

		String sDia  = WMLBrowser.getVar("vDia");
		int iDia = Lang.parseInt(sDia);
		if(psTipoRep.compareTo("3") == 0){
			// Two-session header: the earlier session runs from 21:00 and the later one to 20:59,
			// each with the date returned by getDate.
			printLine("Sesion hora inicial : " + (Lang.parseInt(sDia) - 1 == 0 ? "7" : com.renmevik.wmlsjava.String.toString(iDia - 1)) + " - 21:00\n");
			printLine("Fecha sesion inicial : " + formatDate(getDate(iDia - 1), "DD-MM-YY") + "\n");
			printLine("Sesion hora final   : " + sDia + " - 20:59\n");
			printLine("Fecha sesion final   : " + formatDate(getDate(iDia), "DD-MM-YY") + "\n");
		} else if (psTipoRep.compareTo("2") == 0){
			printLine("Rango de Horas: " + WMLBrowser.getVar("vHoraIni") + " - " + WMLBrowser.getVar("vHoraFin") + "\n");
		}

		// The session is labelled open when today's weekday number equals vDia, and closed
		// otherwise.
		printLine("Sesion: " + strInput + (psTipoRep.compareTo("1") == 0 ? " - SES " : " - ") + (getDay(com.renmevik.wmlsjava.System.datetime()) == iDia ? "ABIERTA" : "CERRADA") + "\n");

		if(psTipoRep.compareTo("3") == 0){
		printLine("Fecha hora local   : " + formatDate(com.renmevik.wmlsjava.System.datetime(), "DD/MM/YYYY") + " " + formatDate(com.renmevik.wmlsjava.System.datetime(), "hh:mm") + "\n");
		} else {
			printLine("Fecha sesion: " + formatDate(getDate(iDia), "DD-MM-YY") + "\n");
			printLine("Fecha local : " + formatDate(com.renmevik.wmlsjava.System.datetime(), "DD-MM-YY") + " " + formatDate(com.renmevik.wmlsjava.System.datetime(), "hh:mm") + "\n");
		}
	}

	/*-----------------------------------------------------------------------------
		Parámetro: psServico
		Regresa: nada
		Logica: verifica que servicio se estara imprimiendo, solo será para sesiones completas.
	-----------------------------------------------------------------------------*/
	public static void prepPrnTccS(String psServico)
	{
		// Chains the per-type printing: "X" starts with cash ('S'), after cash comes card ('T'),
		// and after card the day is finished.
		if (psServico.compareTo("X") == 0)
		{
			WMLBrowser.go("$(P)repTcc.wsc#printTccServ('S')");
		}
		else if(psServico.compareTo("S") == 0)
		{
			WMLBrowser.go("$(P)repTcc.wsc#printTccServ('T')");
		}
		else
		{
			// In all-sessions mode the next day is started through goTcc; otherwise paper is fed,
			// the printer closed and the terminal returns to idle.
			if(WMLBrowser.getVar("vTipoRep").compareTo("0") == 0)
			{
				WMLBrowser.setVar("vDia", Lang.parseInt(WMLBrowser.getVar("vDia")) + 1);
				WMLBrowser.go("$(P)repTcc.wsc#goTcc()");
			}
			else
			{
				printLine(com.renmevik.wmlsjava.String.padLeft("", "\n", Lang.parseInt(WMLBrowser.getVar("PCVLF"))));
				Printer.close();
				WMLBrowser.go("$(PUIDLE)");
			}
		}
		// Reached on every branch: the run ends after the navigation request.
		Lang.abort("");
	}
	/*-----------------------------------------------------------------------------
		Parametros: psTipo -> "S" = efetivo, "T" = tarjeta
		Regresa: nada
		Imprime los servicios del tipo indicado agrupados por servicio y moneda
		y guarda en rsTrxTCCTemp los mismos servicios con su total de monto pagado
	-----------------------------------------------------------------------------*/
	public static void printTccServ(String psTipo)
	{
		// Prints the lines of one payment type for day vDia, grouped by service and currency, and
		// stores one total per group in rsTrxTCCTemp for printTotales.
		String sLinha = "";
		int iRs = RecordStore.openStore("rsTrxTCC", false);

		// Status 14 ends the run, so the code below only runs with a valid handle.
		if(!isvalid (iRs))
		{
			showMsgDb(35, "TCC", 14);
		}

		// Filters field 68 on the type letter plus the two-digit day and orders by field 67, which
		// keeps lines of the same service and currency together for the grouping below.
		RecordStore.setFilterView(iRs, "vTServSes=" + psTipo + com.renmevik.wmlsjava.String.padLeft(WMLBrowser.getVar("vDia"),"0", 2), 68, "&");
		RecordStore.setOrderKey(iRs, 67, "&");
		int iReg = RecordStore.findFirstRecord(iRs);
		// With no records the type is skipped by moving straight to the next step of prepPrnTccS.
		if(!isvalid (iReg)) //validaciones extras, cuando los servicios son cero.
		{
			RecordStore.closeStore(iRs);
			WMLBrowser.go("$(P)repTcc.wsc#prepPrnTccS('" + psTipo + "')");
			Lang.abort("");
		}
		// Opens the scratch store, which printTotales reads and then deletes after the dollar
		// pass.
		int iTccTemp = RecordStore.openStore("rsTrxTCCTemp", true);

		String sCampo = "vServicio";
		// vServicio holds "service#currency"; the first record sets the group the heading
		// describes.
		WMLBrowser.setVar("vServ", com.renmevik.wmlsjava.String.elementAt((RecordStore.getVarFromRecord(iRs, iReg, "vServicio")), 0, "#"));
		WMLBrowser.setVar("vCurr", com.renmevik.wmlsjava.String.elementAt((RecordStore.getVarFromRecord(iRs, iReg, "vServicio")), 1, "#"));

		printLine(sLinha);

		String sServAtual = WMLBrowser.getVar("vServ");
		double rTotMonto = 0.0;
		String sMoneda;

		if(WMLBrowser.getVar("vCurr").compareTo("0604") == 0) {
			sMoneda = "S/"; }
		else{
			sMoneda = "USD"; }

		// The service name is the 32 hex characters at offset 36 of r62s03, converted to text.
		String sR62 = ISO.hexToChar(com.renmevik.wmlsjava.String.subString(RecordStore.getVarFromRecord(iRs, iReg, "r62s03"), 36, 32));
		String sLinha1 = (psTipo.compareTo("S") == 0 ? "EFECTIVO" : "TARJETA") +
						"\n" +
						"========";
		printLine(sLinha1);

		printLine("Servicio " + WMLBrowser.getVar("vServ") + ": " + sR62);
		printLine("Moneda: " + (sMoneda.compareTo("USD") == 0 ? "DOLARES" : "SOLES"));
		printLine("TRANID  FACTURA      MONTO");

	   while(isvalid(iReg) && iReg > 0)
		{
			if(RecordStore.getVarFromRecord(iRs, iReg, "WAComercio").compareTo(WMLBrowser.getVar("WAComercio")) == 0)
			{
			 	// A change in either service or currency closes the current group: its total is
			 	// saved and printed and a new heading follows.
			 	if((WMLBrowser.getVar("vServ").compareTo(com.renmevik.wmlsjava.String.elementAt((RecordStore.getVarFromRecord(iRs, iReg, sCampo)), 0, "#")) != 0) || (WMLBrowser.getVar("vCurr").compareTo(com.renmevik.wmlsjava.String.elementAt((RecordStore.getVarFromRecord(iRs, iReg, sCampo)), 1, "#")) != 0))
				{
					String sTotMonto = com.renmevik.wmlsjava.String.toString(rTotMonto);
					// The saved row is "service;name;currency;total"; sMoneda still holds the
					// previous record's currency at this point, so the row belongs to the group
					// being closed.
					RecordStore.addRecord(iTccTemp, sServAtual + ";" + sR62 + ";" + sMoneda + ";" + sTotMonto);
					sTotMonto = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.formatCurrency(com.renmevik.wmlsjava.String.toString(rTotMonto), false), " ", 13);
					printLine(justificaStrings(com.renmevik.wmlsjava.String.padLeft("TOTAL " + sMoneda, " ", 24),
								com.renmevik.wmlsjava.String.padRight(sTotMonto, " ", com.renmevik.wmlsjava.String.length(sTotMonto)+2),
								false));

					printLine("\n");

					WMLBrowser.setVar("vServ", com.renmevik.wmlsjava.String.elementAt((RecordStore.getVarFromRecord(iRs, iReg, sCampo)), 0, "#"));
					WMLBrowser.setVar("vCurr", com.renmevik.wmlsjava.String.elementAt((RecordStore.getVarFromRecord(iRs, iReg, sCampo)), 1, "#"));
					sR62 = ISO.hexToChar(com.renmevik.wmlsjava.String.subString(RecordStore.getVarFromRecord(iRs, iReg, "r62s03"), 36, 32));

					printLine("Servicio " + WMLBrowser.getVar("vServ") + ": " + sR62);
					printLine("Moneda: " + (WMLBrowser.getVar("vCurr").compareTo("0604") == 0 ? "SOLES" : "DOLARES"));
					printLine("TRANID  FACTURA      MONTO");
					rTotMonto = 0;
				}
				RecordStore.setVarsFromRecord(iRs, iReg);

				String sTranId = com.renmevik.wmlsjava.String.subString(RecordStore.getVarFromRecord(iRs, iReg, "r62s03"), 3, 3);
				sServAtual = com.renmevik.wmlsjava.String.elementAt((RecordStore.getVarFromRecord(iRs, iReg, sCampo)), 0, "#");
				String sFactura = com.renmevik.wmlsjava.String.subString(RecordStore.getVarFromRecord(iRs, iReg, "r62s03"), 8, 10);

				// r62s03 holds the amount in 12 digits at offset 18; leading zeros are stripped
				// and a point is inserted before the last two digits, so "000000012345" becomes
				// "123.45".
				String sMonto = rmLeftPad(com.renmevik.wmlsjava.String.subString(RecordStore.getVarFromRecord(iRs, iReg, "r62s03"), 18, 12), "0");
				String sAnul = ISO.hexToChar(com.renmevik.wmlsjava.String.subString(RecordStore.getVarFromRecord(iRs, iReg, "r62s03"), 68, 2));
				sMonto = com.renmevik.wmlsjava.String.subString(sMonto, 0, com.renmevik.wmlsjava.String.length(sMonto)-2) + "." + com.renmevik.wmlsjava.String.subString(sMonto, com.renmevik.wmlsjava.String.length(sMonto)-2,2);

   				// Lines flagged "A" or "E" at offset 68 are printed but add nothing to the group
   				// total.
   				rTotMonto += (sAnul.compareTo("A") == 0 || sAnul.compareTo("E") == 0 ? 0 : Lang.parseFloat(sMonto));

				sMonto = com.renmevik.wmlsjava.String.formatCurrency(sMonto, false);

				// Currency code "0604" is shown as "S/", any other code as "USD"; this also sets
				// the label used when the group closes.
				if(com.renmevik.wmlsjava.String.subString(RecordStore.getVarFromRecord(iRs, iReg, "r62s03"), 30, 4).compareTo("0604") == 0){
					sMoneda = "S/"; }
				else {
					sMoneda = "USD"; }

				printLine(justificaStrings(
						" " + com.renmevik.wmlsjava.String.padRight(sTranId, " ",  com.renmevik.wmlsjava.String.length(sTranId)+4) + com.renmevik.wmlsjava.String.padRight(sFactura, " ", com.renmevik.wmlsjava.String.length(sFactura)+3) + sMoneda, // para la siguiente linea imprimo dos espacios "  " siempre y cuando $sAnu no este vacio, si el campo de anulacion su contenido no esta vacio no imprimo esos espacios extras, y en vez de eso se imprime solo un espacio " "
						com.renmevik.wmlsjava.String.padLeft(sMonto, " ", 13) + (sAnul.compareTo("A") != 0 && sAnul.compareTo("E") != 0 ? "  " : " " + sAnul),
						false));
			}

		// The end-of-data test sits inside the loop, so the last group's total is saved and
		// printed right after the final record.
		iReg = RecordStore.findNextRecord(iRs);

		if(!isvalid (iReg))
		{
			RecordStore.addRecord(iTccTemp, sServAtual + ";" + sR62 + ";" + sMoneda + ";" + com.renmevik.wmlsjava.String.toString(rTotMonto));
			String sTotMonto = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.formatCurrency(com.renmevik.wmlsjava.String.toString(rTotMonto), false), " ", 13);
			printLine(justificaStrings(com.renmevik.wmlsjava.String.padLeft("TOTAL " + sMoneda , " ", 24),
					com.renmevik.wmlsjava.String.padRight(sTotMonto, " ", com.renmevik.wmlsjava.String.length(sTotMonto)+2),
				   false));
		}

		}

		RecordStore.closeStore(iTccTemp);
		RecordStore.closeStore(iRs);

		WMLBrowser.go("$(P)repTcc.wsc#printTotales('" + psTipo + "',0)");
		Lang.abort("");
	}

	/*-----------------------------------------------------------------------------
		Parametros: psTipo (String) -> "S" = efetivo, "T" = tarjeta
					piMon (int)-> 0 = soles, 1 = dolares
		Regresa: nada
		Imprime los totales
	-----------------------------------------------------------------------------*/
	public static void printTotales(String psTipo, int piMon)
	{
		// Prints the totals saved by printTccServ, first for soles (piMon 0) and then for dollars
		// (piMon 1) through a second navigation.
		int iTccTemp = RecordStore.openStore("rsTrxTCCTemp", false);

		if(!isvalid (iTccTemp))
		{
			showMsgDb(35, "TCC TMP", 14);
		}

		String sMonSoles = "S/";
		// Field 2 of each saved row is the currency label, so the filter picks "S/" or "USD" rows.
		RecordStore.setFilterView(iTccTemp, (piMon == 0 ? sMonSoles : "USD"), 2, ";");
		int iRec = RecordStore.findFirstRecord(iTccTemp);

		printLine("\n");
		if(piMon == 0)
		{
			printLine("TOTALES "+(psTipo.compareTo("S") == 0 ? "EFECTIVO" : "TARJETA"));
		}

		// A currency with no rows prints neither its heading nor a total.
		if(isvalid (iRec))
		{
			printLine((piMon == 0 ? "SOLES" : "DOLARES"));

			double rTot = 0.0;
			while(isvalid (iRec) && iRec > 0)
			{
				String sRec = RecordStore.getRecord(iTccTemp, iRec);
				String sTot = com.renmevik.wmlsjava.String.elementAt(sRec, 3, ";");
				printLine(justificaStrings(com.renmevik.wmlsjava.String.elementAt(sRec, 0, ";") + "  " + com.renmevik.wmlsjava.String.elementAt(sRec, 1, ";") + " " + com.renmevik.wmlsjava.String.elementAt(sRec, 2, ";"), com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.formatCurrency(sTot, false), " ", 13) + "  ", false));
				rTot += Lang.parseFloat(sTot);

				iRec = RecordStore.findNextRecord(iTccTemp);
			}
			printLine(justificaStrings(com.renmevik.wmlsjava.String.padLeft("TOTAL " + (piMon == 0 ? sMonSoles : "USD"), " ", 24),
					com.renmevik.wmlsjava.String.formatCurrency(com.renmevik.wmlsjava.String.toString(rTot), false) + "  ",
					false));
		}

		RecordStore.closeStore(iTccTemp);

		if(piMon == 0)
		{
			WMLBrowser.go("$(P)repTcc.wsc#printTotales('" + psTipo + "',1)");
		}else{
			// After dollars the scratch store is deleted, so the next payment type starts with an
			// empty one.
			RecordStore.deleteStore("rsTrxTCCTemp");
			WMLBrowser.go("$(P)repTcc.wsc#prepPrnTccS('" + psTipo + "')");
		}
		Lang.abort("");
	}

	/*-----------------------------------------------------------------------------
		Parámetros: psTipoRep (String) -> 1 listado de toda la sesion, 2 listado de una sesion, 3 listado de dos sesiones
					pbCurrSess (boolean) -> cierto si se utiliza la sesion actual, falso se se utiliza la sesion anterior a la actual
		Regresa: nada
		Logica: imprime los registros de la sesion y guarda los montos no anulados en rsTrxTCCTemp.
	-----------------------------------------------------------------------------*/
	public static void prepPrnTcc(String psTipoRep, boolean pbCurrSess)
	{
		// Prints one session's lines for the two-session and hour-range reports and saves every
		// line that is not annulled in rsTrxTCCTemp for printTotalesH.
		int iRs = RecordStore.openStore("rsTrxTCC", false);

		if(!isvalid (iRs))
		{
			showMsgDb(35, "TCC", 14);
		}

 		String sHoraIni = com.renmevik.wmlsjava.String.subString((WMLBrowser.getVar("vHoraIni")), 0, 2);
 		String sMinIni = com.renmevik.wmlsjava.String.subString((WMLBrowser.getVar("vHoraIni")), 3, 2);
 		String sHoraFin = com.renmevik.wmlsjava.String.subString((WMLBrowser.getVar("vHoraFin")), 0, 2);
 		String sMinFin = com.renmevik.wmlsjava.String.subString((WMLBrowser.getVar("vHoraFin")), 3, 2);

 		String sDia  = WMLBrowser.getVar("vDia");
 		// The previous session is vDia minus one, wrapping from 1 to 7.
 		if(!pbCurrSess)
 		{
			sDia = Lang.parseInt(sDia) - 1 == 0 ? "7" : com.renmevik.wmlsjava.String.toString(Lang.parseInt(sDia) - 1);
		}
 		RecordStore.setFilterView(iRs, "vSesion=0" + sDia, 69, "&");
		int iRec = RecordStore.findFirstRecord(iRs);

		if(!isvalid (iRec))
		{
			RecordStore.closeStore(iRs);
 			return;
		}

		int iTccTemp = RecordStore.openStore("rsTrxTCCTemp", true);

		// The column heading is printed once per report: the first call sets vFirst to "1", so the
		// second call for the other session skips it.
		if(WMLBrowser.getVar("vFirst").compareTo("0") == 0)
		{
			printLine("\n\n");
			printLine( (psTipoRep.compareTo("3") == 0 ? "S " : "") +
					   "HORA ID  S  FACTURA    MT" +
					   (psTipoRep.compareTo("3") == 0  ? com.renmevik.wmlsjava.String.padRight("MONTO", " ", 11) : com.renmevik.wmlsjava.String.padLeft("MONTO", " ", 11)));
			printLine( (psTipoRep.compareTo("3") == 0 ? "= " : "") +
					   "==== === == ========== == ==========");

			WMLBrowser.setVar("vFirst", "1");
		}

 		// Orders the filtered records by field 14, which the time cut-offs below rely on.
 		RecordStore.setOrderKey(iRs, 14, "&");

		while(isvalid (iRec) && iRec > 0)
		{
			if(RecordStore.getVarFromRecord(iRs, iRec, "WAComercio").compareTo(WMLBrowser.getVar("WAComercio")) == 0)
			{
				String sr62s03 = RecordStore.getVarFromRecord(iRs, iRec, "r62s03");
				String sHora = RecordStore.getVarFromRecord(iRs, iRec, "r12");
				String sData = RecordStore.getVarFromRecord(iRs, iRec, "r13");

				// The scan relies on records coming in time order. In the current session it stops
				// at the first record after 20:59:59; in the previous session it skips every
				// record before 21:00:00. Both sides use the record's own date, so only the
				// time decides.
				if(psTipoRep.compareTo("3") == 0){
					if(pbCurrSess && com.renmevik.wmlsjava.System.datetime2Seconds("20" + sData + sHora) > com.renmevik.wmlsjava.System.datetime2Seconds("20" + sData + "205959"))
					{
						break;
					}
					if(!pbCurrSess && com.renmevik.wmlsjava.System.datetime2Seconds("20" + sData + sHora) < com.renmevik.wmlsjava.System.datetime2Seconds("20" + sData + "210000"))
					{
						iRec = RecordStore.findNextRecord(iRs);
						continue;
					}
				}

				// For the hour range, records outside the range limits are skipped. Without
				// vFinMinorIni a record must lie between start hhmm59 and end hhmm59.
				if(psTipoRep.compareTo("2") == 0 && ((WMLBrowser.getVar("vFinMinorIni").compareTo("1") == 0 && pbCurrSess && com.renmevik.wmlsjava.System.datetime2Seconds("20" + sData + sHora) > com.renmevik.wmlsjava.System.datetime2Seconds("20" + sData + sHoraFin + sMinFin + "59")) || (WMLBrowser.getVar("vFinMinorIni").compareTo("1") == 0 && !pbCurrSess && com.renmevik.wmlsjava.System.datetime2Seconds("20" + sData + sHora) < com.renmevik.wmlsjava.System.datetime2Seconds("20" + sData + sHoraIni + sMinIni + "59")) || (WMLBrowser.getVar("vFinMinorIni").compareTo("1") != 0 && Lang.parseInt(sHoraIni + sMinIni + "59") > Lang.parseInt(sHora)) || (WMLBrowser.getVar("vFinMinorIni").compareTo("1") != 0 && Lang.parseInt(sHoraFin + sMinFin + "59") < Lang.parseInt(sHora)))){
					iRec = RecordStore.findNextRecord(iRs);
					continue;
				}
				// Fixed slices of r62s03: id at offset 3 (3 chars), service at 6 (2), invoice at 8
				// (10), amount at 18 (12), currency code at 30 (4).
				String sId = com.renmevik.wmlsjava.String.subString(sr62s03, 3, 3);
				String sServ = com.renmevik.wmlsjava.String.subString(sr62s03, 6, 2);
				String sFactura = com.renmevik.wmlsjava.String.subString(sr62s03, 8, 10);
				String sMoneda;
				// Code "0840" is marked "D" and every other code "S"; printTotalesH filters on
				// these letters.
				if(com.renmevik.wmlsjava.String.subString(sr62s03, 30, 4).compareTo("0840") == 0) {
					sMoneda = "D";
				}
				else {
					sMoneda = "S"; }
				// One hex-coded character at offset 34 is printed next to the currency letter.
				String sTarjeta = ISO.hexToChar(com.renmevik.wmlsjava.String.subString(sr62s03, 34, 2));
				String sMonto = rmLeftPad(com.renmevik.wmlsjava.String.subString(sr62s03, 18, 12), "0");
				sMonto = com.renmevik.wmlsjava.String.subString(sMonto, 0, com.renmevik.wmlsjava.String.length(sMonto)-2) + "." + com.renmevik.wmlsjava.String.subString(sMonto, com.renmevik.wmlsjava.String.length(sMonto)-2,2);
				String sAnul = ISO.hexToChar(com.renmevik.wmlsjava.String.subString(sr62s03, 68, 2));

				// The saved row is "type#currency;service;name;amount", the layout printTotalesH
				// filters on field 0 and groups by field 1.
				if(sAnul.compareTo("E") != 0 && sAnul.compareTo("A") != 0)
				{
					RecordStore.addRecord(iTccTemp,
										  RecordStore.getVarFromRecord(iRs, iRec, "vTipoServ") + "#" + sMoneda + ";" +
										  sServ + ";" +
										  ISO.hexToChar(com.renmevik.wmlsjava.String.subString(sr62s03, 36, 32)) + ";" +
										  sMonto);
				}

				String sMonto1 = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.formatCurrency(sMonto, false) , " ", 10);

				// In two-session mode each line starts with the session day so lines of both
				// sessions can be told apart.
				printLine(((psTipoRep.compareTo("3") == 0) ? sDia + " " : "") + com.renmevik.wmlsjava.String.subString(sHora, 0, 4) + " " +
						sId + " " +
						sServ + " " +
						sFactura + " " +
						sMoneda + sTarjeta + " " +
						sMonto1 + " " +
						sAnul);
			}

			iRec = RecordStore.findNextRecord(iRs);
		}

		RecordStore.closeStore(iRs);
		RecordStore.closeStore(iTccTemp);
	}


	/*-----------------------------------------------------------------------------
		Parametros: psTipo (String) -> "S" = efecto, "T" = tarjeta, psMon(String) -> S soles, D dolares
		Regresa: nada
		Imprime totales
	-----------------------------------------------------------------------------*/
	public static void printTotalesH(String psTipo, String psMon)
	{
		// Prints per-service totals for one type and currency from the rows prepPrnTcc saved, then
		// chains to the next combination.
		String sServ = "";
		String sCod = "rsTrxTCCTemp";
		int iTccTemp = RecordStore.openStore("rsTrxTCCTemp", false);

		if(!isvalid (iTccTemp))
		{
			showMsgDb(35, "TCC", 14);
		}

		// Field 0 must equal the type letter joined to the currency letter by "#", and rows are
		// ordered by service code in field 1 so equal codes are adjacent.
		RecordStore.setFilterView(iTccTemp, psTipo + "#" + psMon, 0, ";");
		RecordStore.setOrderKey(iTccTemp, 1, ";");
		int iRec = RecordStore.findFirstRecord(iTccTemp);

		double rTotal = 0;
		double rTotalServ = 0;

		if(!isvalid (iRec))
		{
			RecordStore.closeStore(iTccTemp);
			sCod = "rsTrxTCCTemp";
		}
		else
		{
			// vFirst "0" prints the type heading before the first currency that has rows; goTcc
			// and the T-to-S step reset it.
			if(WMLBrowser.getVar("vFirst").compareTo("0") == 0)
			{
				printLine("\nTOTALES "+(psTipo.compareTo("S") == 0 ? "EFECTIVO" : "TARJETA"));
				WMLBrowser.setVar("vFirst", "1");
			}

			printLine((psMon.compareTo("S") == 0 ? "SOLES" : "DOLARES"));

			String sRec = RecordStore.getRecord(iTccTemp, iRec);
			WMLBrowser.setVar("vCod", com.renmevik.wmlsjava.String.elementAt(sRec, 1, ";"));
			String sTotal = com.renmevik.wmlsjava.String.elementAt(sRec, 3, ";");

			while(isvalid (iRec) && iRec > 0)
			{
				String sCod1 = com.renmevik.wmlsjava.String.elementAt(RecordStore.getRecord(iTccTemp, iRec), 1, ";");

				// A new service code closes the previous one: its subtotal is printed with the
				// name and added to the grand total.
				if(sCod1.compareTo(WMLBrowser.getVar("vCod")) != 0)
				{
					String sTotal1 = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.formatCurrency(com.renmevik.wmlsjava.String.toString(rTotalServ), false) , " ", 14);
					printLine(WMLBrowser.getVar("vCod") + " " + sServ + "  " + (psMon.compareTo("D") == 0 ? "USD" : "S/") + sTotal1);
					rTotal += rTotalServ;
					rTotalServ = 0.0;
				}
				WMLBrowser.setVar("vCod", sCod1);
				sRec = RecordStore.getRecord(iTccTemp, iRec);
				sTotal = com.renmevik.wmlsjava.String.elementAt(sRec, 3, ";");
				// Adds this row's amount to the running subtotal; the name is taken after the
				// change check so the closing line shows the previous service's name.
				rTotalServ += Lang.parseFloat(sTotal);
				sServ = com.renmevik.wmlsjava.String.elementAt(sRec, 2, ";");
				iRec = RecordStore.findNextRecord(iTccTemp);
			}

			// The last service is closed after the loop because no later row triggers the change.
			String sTotal1 = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.formatCurrency(com.renmevik.wmlsjava.String.toString(rTotalServ), false) , " ", 14);
			printLine(WMLBrowser.getVar("vCod") + " " + sServ + "  " + (psMon.compareTo("D") == 0 ? "USD" : "S/") + sTotal1);

			rTotal += rTotalServ;
			String sTotal2 = com.renmevik.wmlsjava.String.formatCurrency(com.renmevik.wmlsjava.String.toString(rTotal), false);
			printLine(com.renmevik.wmlsjava.String.padLeft("TOTAL " + (psMon.compareTo("S") == 0 ? "S/" : "USD") , " ", 24) + com.renmevik.wmlsjava.String.padLeft(sTotal2, " ", 14));
		}

		RecordStore.closeStore(iTccTemp);

		// Order of the chain: card soles, card dollars, cash soles, cash dollars; each step
		// re-enters this method with the next pair.
		if(psTipo.compareTo("T") == 0 && psMon.compareTo("S") == 0)
		{
			WMLBrowser.go("$(P)repTcc.wsc#printTotalesH('" + psTipo + "','D')");
		}
		else if(psTipo.compareTo("T") == 0 && psMon.compareTo("D") == 0)
		{
			// Resets vFirst so the cash section prints its own heading.
			WMLBrowser.setVar("vFirst", "0");
			WMLBrowser.go("$(P)repTcc.wsc#printTotalesH('S','S')");
		}
		else if(psTipo.compareTo("S") == 0 && psMon.compareTo("S") == 0)
		{
			WMLBrowser.go("$(P)repTcc.wsc#printTotalesH('" + psTipo + "','D')");
		}
		else
		{
			// Final step: the scratch store is deleted, paper is fed, the printer opened by
			// printerHeader is closed and the terminal returns to idle.
			RecordStore.deleteStore(sCod);
			printLine("\n\n\n\n\n\n");
			Printer.close();
			WMLBrowser.go("$(PUIDLE)");
		}
		Lang.abort("");
	}

}
