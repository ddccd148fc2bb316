/*
 * Runs the idle and application-menu logic of a script-driven manager. All shared state lives in
 * browser variables read and written through WMLBrowser. Many paths end with WMLBrowser.go
 * followed by Lang.abort, so later steps in the same call are skipped. showFirstApp is the main
 * entry: it consumes one-shot flags, follows pending redirects, updates alarms, boot and serial
 * state, then turns the "ta" record store into numbered vAppX menu variables and picks the next
 * card. showNextApp, goApp, appEvent and delApp serve those cards, testaTc and its helpers advance
 * a download state kept in WATC, and processCertif renames certificate files and rebuilds the
 * pwsfiles list.
 */
package com.sylefen.pwjar.scripts;

import com.renmevik.wmlsjava.Console;
import com.renmevik.wmlsjava.Crypto;
import com.renmevik.wmlsjava.Dialogs;
import com.renmevik.wmlsjava.File;
import com.renmevik.wmlsjava.Lang;
import com.renmevik.wmlsjava.RecordStore;
import com.renmevik.wmlsjava.URL;
import com.renmevik.wmlsjava.WMLBrowser;
import com.renmevik.wmlsjava.Wmls2Java;

public class idle extends Wmls2Java
{
	// Messages are stored 20 per variable (WAMSG<line><lang>), separated by '|'
	static String getMsg(int cod)
	{
		// cod is 1-based and must be at least 1. For example, cod 111 gives linha (110/20)+1 = 6
		// and pos 110%20 = 10, so it reads element 10 of WAMSG6 followed by the language code.
		int linha = ((cod - 1) / 20) + 1;
		int pos = (cod - 1) % 20;

		// Stored messages write line breaks as the two characters "/n", and these are turned into
		// real newlines before returning.
		return com.renmevik.wmlsjava.String.replace(
			com.renmevik.wmlsjava.String.elementAt(
				WMLBrowser.getVar("WAMSG" + com.renmevik.wmlsjava.String.toString(linha) + WMLBrowser.getVar("VWLANG")), 
				pos, 
				"|"
			), 
			"/n", 
			"\n"
		);
	}

	static int isAlwaysOn()
	{
		// Returns 0 only when VNDEVT parses to 0 and VNPROT is anything other than "LAN"; every
		// other combination returns 1. goAppTcTa uses the result to choose between messages 47 and
		// 48.
		return (Lang.parseInt(WMLBrowser.getVar("VNDEVT")) == 0 && WMLBrowser.getVar("VNPROT").compareTo("LAN") != 0) ? 0 : 1;
	}

	static void waitTimer(int timerBegin, int timerValue)
	{
		// Busy-waits on System.currentTicks without yielding. A zero or negative timerValue
		// returns at once.
		if (timerValue > 0)
		{
			// The deadline counts 100 ticks per unit from timerBegin, so the value 20 used by
			// callers waits until 2000 ticks after the start.
			int lastTimer = (timerValue * 100) + timerBegin;

			while (lastTimer > com.renmevik.wmlsjava.System.currentTicks())
			{}
		}
	}

	static void setAlarm(String alarme)
	{
		// WA<alarme> holds the name of the variable that stores the alarm's due time. An empty
		// name turns the alarm off, and a due time that is already set is left as it is.
		String nome = WMLBrowser.getVar("WA" + alarme);

		if (nome.compareTo("") != 0)
		{
			if (WMLBrowser.getVar(nome).compareTo("") == 0)
			{
				int iIntrval;

				// Normal timing applies after a good download (WATAOK "1") or when no error base
				// interval WAERR<alarme> is configured. It uses WA<alarme>TO and resets the
				// back-off memory WAERRL<alarme> to "0000".
				if (WMLBrowser.getVar("WATAOK").compareTo("1") == 0 || WMLBrowser.getVar("WAERR" + alarme).compareTo("") == 0)
				{
					iIntrval = Lang.parseInt(WMLBrowser.getVar("WA" + alarme + "TO"));

					WMLBrowser.setEnv("WAERRL" + alarme, com.renmevik.wmlsjava.String.padLeft("0", "0", 4));
				}
				else
				{
					// A factor of zero or less becomes 1. With WAERR=60, WAERRF=2 and WAERRM=500,
					// successive failures give 60, 120, 240 and 480. The next value would be 960,
					// which exceeds the maximum, so WAERRA is used once and the memory restarts at
					// 60.
					int iErrFact = (Lang.parseInt(WMLBrowser.getVar("WAERRF" + alarme)) > 0) ? Lang.parseInt(WMLBrowser.getVar("WAERRF" + alarme)) : 1;

					iIntrval = Lang.parseInt(WMLBrowser.getVar("WAERRL" + alarme));

					if (iIntrval > 0)
					{
						iIntrval *= iErrFact;
					}
					else
					{
						iIntrval = Lang.parseInt(WMLBrowser.getVar("WAERR" + alarme));
					}

					if (iIntrval > Lang.parseInt(WMLBrowser.getVar("WAERRM" + alarme)))
					{
						iIntrval = Lang.parseInt(WMLBrowser.getVar("WAERRA" + alarme));

						WMLBrowser.setEnv("WAERRL" + alarme, com.renmevik.wmlsjava.String.padLeft("0", "0", 4));
					}
					else
					{
						// Stored zero-padded to four characters (60 becomes "0060"). Lang.parseInt
						// reads it back as a number on the next failure.
						WMLBrowser.setEnv("WAERRL" + alarme, com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(iIntrval), "0", 4));
					}
				}

				// The interval is added in seconds to the current clock. The due time, an enable
				// flag (the variable named by WAEN<alarme>) and the target URL (the variable named
				// by WA<alarme>URLVAR) are then written together.
				String datetime = com.renmevik.wmlsjava.System.seconds2Datetime(com.renmevik.wmlsjava.System.datetime2Seconds(WMLBrowser.getVar("clock")) + iIntrval);

				WMLBrowser.setEnv(nome, datetime);
				WMLBrowser.setEnv(WMLBrowser.getVar("WAEN" + alarme), "1");
				WMLBrowser.setEnv(WMLBrowser.getVar("WA" + alarme + "URLVAR"), WMLBrowser.getVar("WA" + alarme + "URL"));
			}
		}
	}

	static boolean cloneFile(String psInFile, String psOutFile)
	{
		int iFIN;
		int iFOUT;
		String sData = "";
		boolean bFirst = true;

		// The output is erased and rewritten only when the input opens with a positive handle. The
		// method returns true in that case whatever the writes return.
		if(isvalid(iFIN = File.open(psInFile, 2)) && iFIN > 0)
		{	
			File.erase(psOutFile);
	
			iFOUT = File.open(psOutFile, (1 << 9)+(1 << 8)+(1 << 3));
			
			// data is read as hex, so a full 1024-byte block yields 2048 characters
			while(com.renmevik.wmlsjava.String.length(sData) == 2048 || bFirst)
			{
				bFirst = false;
				
				sData = File.read(iFIN, 1024, true);
		
				if(com.renmevik.wmlsjava.String.length(sData) > 0)
				{
					File.write(iFOUT, sData, true);
		
					Console.printLn("(DEBUG) >>> write " + com.renmevik.wmlsjava.String.toString(com.renmevik.wmlsjava.String.length(sData)));
				}
			}
			
			File.close(iFIN);
			File.close(iFOUT);
			
			Console.printLn("(DEBUG) >>> clone ok ");
			
			return true;
		}
		
		Console.printLn("(DEBUG) >>> clone not ok ");
		
		return false;
	}

	static void verifyCancelTaRequest()
	{
		String sGoAfterCancTA;

		Console.printLn("Started - function verifyCancelTaRequest");

		// This is the first half of a two-step handshake. It stores a return URL that carries
		// WCANCELTAREQUEST=0, clears the flag and hands control to the cancTA card in mam.wmlsc.
		if(WMLBrowser.getVar("WCANCELTAREQUEST").compareTo("1") == 0)
		{
			Console.printLn("cancelTA was requested - manager will cancel TA");

			WMLBrowser.setEnv("WGOAFTERCANCTAREQ", "pwmam://" + WMLBrowser.getVar("MAMPrevApp") + "?WCANCELTAREQUEST=0&");	
			WMLBrowser.setEnv("WCANCELTAREQUEST", "0");	

			WMLBrowser.go("$(P)mam.wmlsc#cancTA");

			Lang.abort("");
		}

		// This is the second half of the handshake, run when control comes back here. The stored
		// URL is cleared before go, so the next idle pass does not redirect again.
		if((WMLBrowser.getVar("WGOAFTERCANCTAREQ")).compareTo("") != 0)
		{
			Console.printLn("manager finished cancel ta - it will go to WGOAFTERCANCTAREQ: " + WMLBrowser.getVar("WGOAFTERCANCTAREQ"));	

			sGoAfterCancTA = WMLBrowser.getVar("WGOAFTERCANCTAREQ");
			WMLBrowser.setEnv("WGOAFTERCANCTAREQ", "");

			WMLBrowser.go(sGoAfterCancTA);
			Lang.abort("");
		}

		Console.printLn("cancelTA was NOT requested");
	}

	static void processCertif()
	{
		String sCertifRequest;
		String sStages;

		Console.print("MAM - processCertif");

		sCertifRequest = WMLBrowser.getVar("WGENCERT");

		Console.printLn("< WGENCERT: " + WMLBrowser.getVar("WGENCERT") + " >");

		sStages = "";

		// The three stages run in order and each runs only if the one before it succeeded. sStages
		// records the last stage reached ("" for none, "1" to "3") and is passed on in
		// WAFTERCERTIF.
		if(sCertifRequest.compareTo("1") == 0)
		{
			Console.print("Processa Certif");

			if(createCopyOfPwsfiles())
			{
				sStages = "1";
				
				if(makeCertificateConversion() > 0)
				{
					sStages = "2";

					if(createNewPwsfiles() > 0)
					{
						sStages = "3";
						sCertifRequest = "0";
					}
				}
			}

			WMLBrowser.setEnv("WGOAFTERCERTREQ", "pwmam://FDA?WAFTERCERTIF=" + sStages + "&");

			WMLBrowser.setEnv("WGENCERT", "");

			WMLBrowser.restart();
		}

		// WGENCERT is always cleared here, and a pending WGOAFTERCERTREQ is followed once and then
		// cleared.
		WMLBrowser.setEnv("WGENCERT", "");

		if((WMLBrowser.getVar("WGOAFTERCERTREQ")).compareTo("") != 0)
		{
			String sRequest = WMLBrowser.getVar("WGOAFTERCERTREQ");
			WMLBrowser.setEnv("WGOAFTERCERTREQ", "");
			WMLBrowser.go(sRequest);
			Lang.abort("");	
		}

		// sCertifRequest becomes "0" only when all three stages complete in this call, or when
		// WGENCERT itself held "0".
		if(sCertifRequest.compareTo("0") == 0)
		{
			WMLBrowser.restart();
		}
	}

	static int makeCertificateConversion()
	{
		String sElement;
		int i;

		Console.print("MAM - makeCertificateConversion");
	
		// WFILELISTIN2 is a ";"-separated list, for example "ca.txt;root.txt". Each non-empty
		// entry's text before the first "." ("ca", "root") is used as a certConvert prefix. Any
		// failed conversion returns -1 at once.
		for(i = 0; i < com.renmevik.wmlsjava.String.elements(WMLBrowser.getVar("WFILELISTIN2"), ";"); i++)
		{
			sElement = getElementFromList(i);

			if(sElement.compareTo("") != 0)
			{
				if(certConvert(com.renmevik.wmlsjava.String.elementAt(sElement, 0, ".")) <= 0)
				{
					return -1;
				}
			}
		}

		// Returns the number of list elements, empty ones included. An empty list gives 0, which
		// processCertif treats as failure because it requires a result above 0.
		return i;
	}

	static String getElementFromList(int piIndex)
	{
		Console.print("MAM - getElementFromList( " + com.renmevik.wmlsjava.String.toString(piIndex) + " )");

		// The list variable is read again on every call, so it must not change while
		// makeCertificateConversion is iterating.
		return com.renmevik.wmlsjava.String.elementAt(WMLBrowser.getVar("WFILELISTIN2"), piIndex, ";");
	}

	static int certConvert(String psOutputPrefix)
	{
		String sFileNameOld;
		String sFileNameNew = "";
		int iFh;
		int iRet;
		int iIndex = 0;

		Console.print("MAM - certConvert( " + psOutputPrefix + " )");

		// walks <prefix>1, <prefix>2, ... until a file cannot be opened
		do
		{
			// For prefix "ca", the files tried are "ca1>sharedno", "ca2>sharedno" and so on. The
			// first file that fails to open ends the walk.
			iIndex++;
			sFileNameOld = psOutputPrefix + com.renmevik.wmlsjava.String.toString(iIndex) + ">sharedno";

			iFh = File.open(sFileNameOld, 0);

			Console.printLn("FILE=" + sFileNameOld + " iFh=" + com.renmevik.wmlsjava.String.toString(iFh));

			if(iFh < 0)
			{
				// Returns the length of the name computed for the last file that opened. If ca1
				// produced an 11-character name and ca2 is missing, the result is 11. If no file
				// opened, or the last one gave no name, the result is 0 and the caller fails.
				return com.renmevik.wmlsjava.String.length(sFileNameNew);
			}

			sFileNameNew = getCertName(iFh);

			Console.print("getCertName = " + sFileNameNew);

			File.close(iFh);

			if("".compareTo(sFileNameNew) != 0)
			{
				// The file is moved to the VSCAP prefix plus the hash name only when a name was
				// produced. The move result is only logged.
				iRet = File.move(sFileNameOld, WMLBrowser.getVar("VSCAP") + sFileNameNew, false);

				Console.printLn("File.move " + sFileNameOld + "->" + sFileNameNew + " iRet=" + com.renmevik.wmlsjava.String.toString(iRet));
			}
		}while(true);
	}

	// Walks the DER-encoded certificate (read as hex) and returns a file name
	// derived from the subject sequence that follows the validity field
	static String getCertName(int piFh)
	{
		String sData;
		String sCmd;
		String sDataLen;
		String sDataLenSize;
		String sSubject = "";
		String sFileName = "";
		int iData;
		int iRemaining;
		boolean bValidity = false;

		Console.print("MAM - certGetName( " + com.renmevik.wmlsjava.String.toString(piFh) + " )");

		// Seeking to the end with whence 2 returns the file size, which becomes the byte budget.
		// The file is then rewound to the start for reading.
		iRemaining = File.seek(piFh, 0, 2);

		File.seek(piFh, 0, 0);

		while(iRemaining > 0)
		{
			sCmd = File.read(piFh, 1, true);

			iRemaining--;

			// Zero tag bytes are skipped without reading a length.
			if("00".compareTo(sCmd) == 0)
			{
				continue;
			}

			sDataLen = File.read(piFh, 1, true);

			iRemaining--;

			// A length byte whose first hex digit is "8" is the long form, and its second digit
			// says how many length bytes follow. "82" followed by "012C" gives 300. sDataLenSize
			// keeps that "8N" byte so the subject's exact header can be rebuilt.
			if("8".compareTo(com.renmevik.wmlsjava.String.subString(sDataLen, 0, 1)) == 0){sDataLenSize = sDataLen;sDataLen = File.read(piFh, (iData = Lang.parseInt(com.renmevik.wmlsjava.String.subString(sDataLen, 1, 1))), true);iRemaining -= iData;}else{sDataLenSize = "";}iData = Lang.hexToInt(sDataLen, true);

			// Until a time field has been seen, the constructed tags 30, 31, A0 and A3 are entered
			// rather than skipped. Their contents are parsed element by element, while other
			// elements with a positive length are read past whole.
			if(bValidity || "30".compareTo(sCmd) != 0 && "31".compareTo(sCmd) != 0 && "A0".compareTo(sCmd) != 0 && "A3".compareTo(sCmd) != 0 && iData > 0)
			{
				sData = File.read(piFh, iData, true);

				iRemaining -= iData;

				// Tag 17 marks the validity field. From then on every element is read whole, so
				// the second time value is passed over and the first following 30 sequence is
				// taken as the subject, header included.
				if("17".compareTo(sCmd) == 0)
				{
					bValidity = true;
				}
				else
				{
					if("30".compareTo(sCmd) == 0)
					{
						sSubject = sCmd + sDataLenSize + sDataLen + sData;

						break;
					}
				}
			}
		}

		Console.printLn("sSubject=" + sSubject);

		// With no subject found, or no hash, the result is "". A name is returned only after it
		// has been recorded in the pwsfiles list.
		if("".compareTo(sSubject) != 0)
		{
			sFileName = generateHashFileName(sSubject);

			if(sFileName.compareTo("") == 0)
			{
				return sFileName;
			}

			if(!addInPwsfiles("i:" + sFileName))
			{
				return "";
			}

			Console.printLn("sFileName=" + sFileName);
		}

		return sFileName;
	}

	// File name is "c" + the first 4 bytes of the MD5 hash in reversed byte order + ".d"
	static String generateHashFileName(String psData)
	{
		String sValidad;
		String sHash;

		Console.print("MAM - generateHashFileName( " + psData + " )");

		if("".compareTo(psData) == 0)
		{
			return "";
		}

		sValidad = Crypto.hashInit("MD5");

		if(!isvalid(sValidad))
		{
			// On a failed hash start this returns "".
			return "";
		}

		// The subject is hex text, so it is fed to the digest as hex rather than as characters.
		Crypto.hashUpdateHexa(psData);

		sHash = Crypto.hashFinal();

		// If the hash begins "A1B2C3D4", the name is "cd4c3b2a1.d".
		return "c" + com.renmevik.wmlsjava.String.toLower(com.renmevik.wmlsjava.String.subString(sHash, 6, 2) + com.renmevik.wmlsjava.String.subString(sHash, 4, 2) + com.renmevik.wmlsjava.String.subString(sHash, 2, 2) + com.renmevik.wmlsjava.String.subString(sHash, 0, 2)) + ".d";
	}

	static void addMainAppURLOnContinueTACard()
	{
		String sReturnApp = "";

		// The return target is added only when the flow was cancelled or pausing is allowed.
		// WFIRSTAPP takes priority over WAUTOCHOICE, and this replaces the default vBackUrl that
		// goAppTcResume has just set.
		if(WMLBrowser.getVar("WISCANC").compareTo("1") == 0 || WMLBrowser.getVar("PALLOWPAUSETA").compareTo("1") == 0)
		{
			if(WMLBrowser.getVar("WFIRSTAPP").compareTo("") != 0)
			{
				sReturnApp = WMLBrowser.getVar("WFIRSTAPP");
			}
			else
			{
				if(WMLBrowser.getVar("WAUTOCHOICE").compareTo("") != 0)
				{
					sReturnApp = WMLBrowser.getVar("WAUTOCHOICE");
				}
			}

			if(sReturnApp.compareTo("") != 0)
			{
				WMLBrowser.setVar("vBackUrl", "pwmam://" + sReturnApp + "?action=back&PWNMST=" + WMLBrowser.getVar("PWNMST"));
			}
		}
	}

	static boolean createCopyOfPwsfiles()
	{
		int iRet;

		Console.print("Start - createCopyOfPwsfiles");

		// The .tmp copy is the list that addInPwsfiles appends to and that later replaces
		// pwsfiles.txt. The .tdb copy seeds the i:pwsfdb store that addInPwsfiles searches. The
		// store is deleted first so it mirrors the current file.
		if(!cloneFile("i:pwsfiles.txt", "i:pwsfiles.tmp"))
		{
			return false;
		}
		
		if(!cloneFile("i:pwsfiles.txt", "i:pwsfiles.tdb"))
		{
			return false;	
		}		

		RecordStore.deleteStore("i:pwsfdb");
		
		iRet = RecordStore.createDatabase("i:pwsfdb", "i:pwsfiles.tdb");
		
		return (isvalid(iRet) && iRet >= 0);
	}
	
	static boolean addInPwsfiles(String psName)
	{
		int iHandle;
		int iRec = -1;
		int iWrote;

		Console.print("Start - addInPwsfiles( " + psName + " )");

		iHandle = RecordStore.openStore("i:pwsfdb", false);
		
		if(isvalid(iHandle))
		{
			// Looks for psName as the first ";" field of a record. A positive record id means the
			// name is already listed, and the method returns true without writing.
			iRec = RecordStore.findRecord(iHandle, psName, 0, ";", false);
			
			RecordStore.closeStore(iHandle);
			
			if(isvalid(iRec) && iRec > 0)
			{
				Console.print("End of addInPwsfiles name already exists: " + psName);

				return true;
			}
		}
		
		// Names are appended one per line with CRLF endings. Lookups above search the snapshot
		// store, which does not see names appended during this run.
		iHandle = File.open("i:pwsfiles.tmp", (1 << 3));

		Console.print("i:pwsfiles.tmp: " + com.renmevik.wmlsjava.String.toString(iHandle));

		if(iHandle < 0)
		{
			Console.print("Problem to Open pwsfiles.tmp: iHandle = " + com.renmevik.wmlsjava.String.toString(iHandle));
			File.close(iHandle);

			return false;
		}
		
		iWrote = File.write(iHandle, psName + "\r\n", false);

		Console.printLn("tried to write: " + psName);

		File.close(iHandle);

		if(iWrote < 0)
		{
			return false;
		}

		Console.print("wrote: " + psName);
				
		Console.print("End of addInPwsfiles");

		return true;
	}

	static int createNewPwsfiles()
	{
		int iRet;

		Console.printLn("start - createNewPwsfiles");

		// Overwrites pwsfiles.txt with the working copy. processCertif counts only a positive
		// result as success.
		iRet = File.move("i:pwsfiles.tmp", "i:pwsfiles.txt", true);

		if(iRet < 0)
		{
			return iRet;
		}

		Console.printLn("end - createNewPwsfiles");

		return iRet;
	}

	public static void showFirstApp()
	{
		int iHandle;
		String sList;
		String sVar;
		String sOne = "1";
		String sZero = "0";
		String sCommand;
		String serial;
		String serialOld;
		String time;
		String dwok;
		String sPwnmstKey = "PWNMST"; 
		int iQtdList;
		int iItem;
		int qtd = 0;
		int rs;

		WMLBrowser.setEnv("VNMULTIHOME", "2");

		// A non-blank caller is remembered in MAMPrevApp, and MAMData is set to "back=true".
		// WCALLERAPP is then overwritten with spaces of the same length, so the trimmed test fails
		// on later passes. The back flag triggers the return redirect further down.
		if(com.renmevik.wmlsjava.String.trim(WMLBrowser.getVar("WCALLERAPP")).compareTo("") != 0)
		{
			WMLBrowser.setVar("MAMPrevApp", WMLBrowser.getVar("WCALLERAPP"));

			WMLBrowser.setVar("MAMData", "back=true");

			WMLBrowser.setEnv("WCALLERAPP", com.renmevik.wmlsjava.String.padRight("", " ", com.renmevik.wmlsjava.String.length(WMLBrowser.getVar("WCALLERAPP"))));
		}

		WMLBrowser.setEnv("WTITLE", getMsg(111));

		// Defaults to "pt" when no language is set. The lowercase code selects the progress-bar
		// deck pgrssbar<lang>.wml.
		WMLBrowser.setEnv(
			"WLOWERLANG", 
			(WMLBrowser.getVar("VWLANG").compareTo("") != 0) ? com.renmevik.wmlsjava.String.toLower(WMLBrowser.getVar("VWLANG")) : "pt"
		);

		if(WMLBrowser.getVar("WFIRSTAPP").compareTo("") == 0)
		{
			WMLBrowser.setEnv("WFIRSTAPP", WMLBrowser.getVar("WMAMPRVAPP"));
		}

		// Only values containing "%" are unescaped, so a value that was already decoded is left
		// alone.
		if(com.renmevik.wmlsjava.String.find(WMLBrowser.getVar("PWMAMURL"), "%") >= 0)
		{
			WMLBrowser.setEnv("PWMAMURL", URL.unescapeString(WMLBrowser.getVar("PWMAMURL")));
		}

		if(com.renmevik.wmlsjava.String.find(WMLBrowser.getVar("VNTEL1"), "%") >= 0)
		{
			WMLBrowser.setEnv("VNTEL1", URL.unescapeString(WMLBrowser.getVar("VNTEL1")));
		}

		if(WMLBrowser.getVar("PVNPREDIAL1").compareTo("") != 0)
		{
			// VNPREDIAL1 becomes a reference to $(PVNPREDIAL1) only when VNCOND contains "LMDM".
			// Otherwise it is cleared.
			WMLBrowser.setEnv("VNPREDIAL1", (com.renmevik.wmlsjava.String.find(WMLBrowser.getVar("VNCOND"), "LMDM") >= 0) ? "$(PVNPREDIAL1)" : "");
		}

		// The marker file f:pwdld.off is kept if it exists. When it is missing, it is recreated at
		// most once for each distinct value of the first eight characters of System.datetime(),
		// which are stored in WDLDOFF.
		iHandle = File.open("f:pwdld.off", 0);

		if(iHandle >= 0)
		{
			File.close(iHandle);
		}
		else
		{
			if(WMLBrowser.getVar("WDLDOFF").compareTo("") == 0 || WMLBrowser.getVar("WDLDOFF").compareTo(com.renmevik.wmlsjava.String.subString(com.renmevik.wmlsjava.System.datetime(), 0, 8)) != 0)
			{
				WMLBrowser.setEnv("WDLDOFF", com.renmevik.wmlsjava.String.subString(com.renmevik.wmlsjava.System.datetime(), 0, 8));

				iHandle = File.open("f:pwdld.off", 1 | (1 << 8) | (1 << 3));

				File.write(iHandle, "31", true);

				File.close(iHandle);
			}
		}

		if(WMLBrowser.getVar("PWSW").compareTo("") != 0)
		{
			// Pads WESPCLOCK with PWSW minus 16 spaces, so PWSW "21" gives 5 spaces.
			WMLBrowser.setVar("WESPCLOCK", com.renmevik.wmlsjava.String.padLeft("", " ", Lang.parseInt(WMLBrowser.getVar("PWSW")) - 16));
		}

		// sCommand is overwritten by the WCHECKCERTS test below. It is that value that later
		// decides whether testaTc runs.
		if((sCommand = WMLBrowser.getVar("WSENDSTATS")).compareTo("1") == 0)
		{
			WMLBrowser.setEnv("WCALLERAPP", WMLBrowser.getVar("MAMPrevApp"));
			
			WMLBrowser.setEnv("WSENDSTATS", "");
			
			WMLBrowser.go("$(P)stats.wmlsc#goStats()");
			
			Lang.abort("");
		}

		if((sCommand = WMLBrowser.getVar("WCHECKCERTS")).compareTo("1") == 0)
		{
			WMLBrowser.setEnv("WCALLERAPP", WMLBrowser.getVar("MAMPrevApp"));
			
			WMLBrowser.setEnv("WCHECKCERTS", "");
			
			WMLBrowser.go("$(P)certs.wmlsc#goCerts()");

			Lang.abort("");
		}
		
		// Completes a return to the calling application: it goes back with action=back and the
		// current PWNMST.
		if(WMLBrowser.getVarFromVar("MAMData", "back").compareTo("true") == 0)
		{	
			WMLBrowser.go(
				"pwmam://" + WMLBrowser.getVar("MAMPrevApp") + "?action=back&" + sPwnmstKey + "=" + WMLBrowser.getVar(sPwnmstKey)
			);
			
			Lang.abort("");
		}

		// WT1E is a one-shot request to unescape VNTEL1 even without a "%" in it.
		if(WMLBrowser.getVar("WT1E").compareTo("1") == 0)
		{
			WMLBrowser.setEnv("VNTEL1", URL.unescapeString(WMLBrowser.getVar("VNTEL1")));
			
			WMLBrowser.setEnv("WT1E", "0");
		}

		// Both calls may navigate and abort. Cancel handling comes first, so a pending cancel
		// takes precedence over certificate work.
		verifyCancelTaRequest();

		processCertif();

		// An open connection is hung up unless WTAKEEPCONNECTED is "1". That flag is reset to "0",
		// so it spares only one pass.
		if(WMLBrowser.getConStatus() != 0)
		{
			if((WMLBrowser.getVar("WTAKEEPCONNECTED")).compareTo("1") != 0)
			{
				WMLBrowser.hangUp();

				Console.printLn("manager - executed hang up");	
			}
			else
			{
				Console.printLn("manager - keep last conection - WTAKEEPCONNECTED: " + WMLBrowser.getVar("WTAKEEPCONNECTED"));	
				WMLBrowser.setEnv("WTAKEEPCONNECTED", "0");
			}
		}
		
		sList = WMLBrowser.getVar("WALISTUNSC");

		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "]");

		// WALISTUNSC names variables that must be unescaped when WESCAPE is "1". Resetting WESCAPE
		// afterwards keeps a value from being unescaped twice.
		if((sList).compareTo("")!=0 && (WMLBrowser.getVar("WESCAPE")).compareTo("1")==0)
		{
			iQtdList = com.renmevik.wmlsjava.String.elements(sList, ";");
			
			for(iItem = 0; iItem < iQtdList; iItem++)
			{
				sVar = com.renmevik.wmlsjava.String.elementAt(sList, iItem, ";");
				
				if((sVar).compareTo("")!=0 && (WMLBrowser.getVar(sVar)).compareTo("")!=0)
				{
					WMLBrowser.setEnv(
						sVar, 
						URL.unescapeString(WMLBrowser.getVar(sVar))
					);	

					Console.printLn(sVar+"=DEPOIS["+WMLBrowser.getVar(sVar)+"]");
				}
			}
			
			WMLBrowser.setEnv("WESCAPE", sZero);
		}

		if(WMLBrowser.getVar("vMrOpen").compareTo("1") == 0)
		{
			WMLBrowser.setVar("vMrOpen", "");
		}

		// WAAPOK is set to "0" by goApp when the acknowledged application is launched. This sends
		// control back to that application with its stored query string.
		if(WMLBrowser.getVar("WACKAPP").compareTo("") != 0 && WMLBrowser.getVar("WAAPOK").compareTo("0") == 0)
		{
			WMLBrowser.go("pwmam://$(WACKAPP)?$(WAQS)");
			
			Lang.abort("");
		}

		// A bad-configuration flag is cleared by a successful download. Otherwise message 1 is
		// shown and the method pauses for 20 units before continuing.
		if(WMLBrowser.getVar("PWBADCFG").compareTo("") != 0)
		{
			if(WMLBrowser.getVar("PWDWOK").compareTo("1") == 0)
			{
				WMLBrowser.setEnv("PWBADCFG", "");
			}
			else
			{
				Dialogs.show(getMsg(1) + " M1");

				waitTimer(com.renmevik.wmlsjava.System.currentTicks(), 20);
			}
		}

		// WATAOK must be updated before setAlarm runs, because setAlarm chooses between normal and
		// back-off timing from it.
		if((dwok = WMLBrowser.getVar("PWDWOK")).compareTo(sOne)==0)
		{
			WMLBrowser.setEnv("WATAOK", dwok); 
			
			WMLBrowser.setEnv("WTADATE", com.renmevik.wmlsjava.System.datetime());
			
			WMLBrowser.setEnv("WADWIN", sZero);
		 }
		else
		{
			WMLBrowser.setEnv("WATAOK", dwok);
		}
		
		setAlarm("TAAL");
		setAlarm("CAAL");

		// && binds before ||, so the block runs for a successful download with WADWBOOT "1", or
		// for PWBTRQ "1", or for the one #VWVER string compared.
		if(dwok.compareTo(sOne) == 0 && WMLBrowser.getVar("WADWBOOT").compareTo(sOne) == 0 || WMLBrowser.getVar("PWBTRQ").compareTo(sOne) == 0 || WMLBrowser.getVar("#VWVER").compareTo("6.14.06") == 0)
		{
			WMLBrowser.setEnv("PWDWOK", sZero);

			WMLBrowser.setEnv("PWBTRQ", sZero);

			// ppsp.msg is replaced only when WAPPSP is "1" and the clone reports that ppspv.msg
			// opened.
			if(WMLBrowser.getVar("WAPPSP").compareTo(sOne) == 0 && cloneFile("f:ppspv.msg", "f:ppspv2.msg"))
			{
				File.move("f:ppspv2.msg", "f:ppsp.msg", true);

				Console.printLn(">>>>> move ok");
			}

			if((WMLBrowser.getVar("WINSTBOOT").compareTo(sOne) == 0) || (WMLBrowser.getVar("PSKIPBOOTSAMEVER").compareTo(sOne) != 0))
			{
				WMLBrowser.setEnv("WINSTBOOT", sZero);		 
			}			 
		}
		
		if(dwok.compareTo(sOne) == 0)
		{
			WMLBrowser.setEnv("PWDWOK", sZero);
		}
		
		serial = WMLBrowser.getVar("SERLNO");
		
		// WASEROLD remembers the last serial number. An empty old value (first run) or the Android
		// case only records the new one. Otherwise PWMAMTERM and VNPNUM are cleared. The new
		// serial is saved before the redirect to WACKAPP, so the change is not handled twice.
		if((serialOld = WMLBrowser.getVar("WASEROLD")).compareTo(serial)!=0)
		{
			if(serialOld.compareTo("")!=0)
			{
				if(WMLBrowser.getVar("ISANDROID").compareTo("1")==0)
				{
				}
				else
				{
					WMLBrowser.setEnv("PWMAMTERM", "");

					WMLBrowser.setEnv("VNPNUM", "");
	
					if(WMLBrowser.getVar("WACKAPP").compareTo("") != 0)
					{
						WMLBrowser.go("pwmam://$(WACKAPP)?$(WAQS)");
						
						WMLBrowser.setEnv("WASEROLD", serial);
						
						Lang.abort("");
					}
				}
			}
			
			WMLBrowser.setEnv("WASEROLD", serial);
		}
		
		if(WMLBrowser.getVar("WAMAMTELDB").compareTo("1") == 0)
		{
			RecordStore.createDatabase("pwmamtel", "f:pwmamtel.txt");
			
			WMLBrowser.setEnv("WAMAMTELDB", "");
		}	

		String recSC;
		int rsSC;
		int idCarga;
		
		// Runs once, because WASCISP is then set. If pwmamtel has no PWCCISP record but has a
		// PWCCDLD one, a copy of it is added under PWCCISP with VWTRS appended when absent.
		if(WMLBrowser.getVar("WASCISP").compareTo("") == 0)
		{
			rsSC = RecordStore.openStore("pwmamtel", false);
			
			if(isvalid(rsSC))
			{
				if(!isvalid(RecordStore.findRecord(rsSC, "PWCCISP", 0, ";", false)))
				{
					idCarga = RecordStore.findRecord(rsSC, "PWCCDLD", 0, ";", false);

					if(isvalid(idCarga))
					{
						recSC = RecordStore.getRecord(rsSC, idCarga);

						if(com.renmevik.wmlsjava.String.find(recSC, "VWTRS") < 0)
						{
							recSC = recSC + ";VWTRS=" + WMLBrowser.getVar("VWTRS");
						}

						recSC = com.renmevik.wmlsjava.String.replaceAt(recSC, "PWCCISP", 0, ";");
						RecordStore.addRecord(rsSC, recSC);
					}
				}
			}

			RecordStore.closeStore(rsSC);

			WMLBrowser.setEnv("WASCISP", 1);		
		}	
			
		// GPRS setup runs only on a fresh idle entry (no previous app, no key pressed) on a model
		// listed in WAGPRSMODELS, unless WANOGPRS is "1". wait(300) polls for up to 30000 ticks.
		if ("".compareTo(WMLBrowser.getVar("MAMPrevApp")) == 0 && 
			"".compareTo(WMLBrowser.getVar("keypressed")) == 0 && 
			com.renmevik.wmlsjava.String.find(WMLBrowser.getVar("WAGPRSMODELS"), WMLBrowser.getVar("MODELNO") + ";") >= 0 && 
			WMLBrowser.getVar("WANOGPRS").compareTo("1") != 0 
		)
		{
			wait(300);
			
			gGprs();
		}

		time = WMLBrowser.getVar("clock");
		
		// Seeds the random generator from the last three characters of the clock, so a clock
		// ending in "457" seeds 457.
		Lang.seed(Lang.parseInt(com.renmevik.wmlsjava.String.subString(time, com.renmevik.wmlsjava.String.length(time) - 3, 3)));
		
		WMLBrowser.setEnv("VWKIDL", "");
		
		WMLBrowser.setEnv("VWBACK", "$(VWGO)");
		
		// With WABACKERR set, a pending vBackErr returns to WFIRSTAPP. Otherwise, on the first
		// such pass only, MAMPrevApp is copied into WMAMPRVAPP, guarded by vSingle.
		if(WMLBrowser.getVar("WABACKERR").compareTo(sOne)==0)
		{
			if(WMLBrowser.getVar("vBackErr").compareTo("")!=0)
			{
				WMLBrowser.go(
					"pwmam://" + WMLBrowser.getVar("WFIRSTAPP") + "?action=back&" + sPwnmstKey + "=" + 	WMLBrowser.getVar(sPwnmstKey)
				);
				
				Lang.abort("");
			}

			if(WMLBrowser.getVar("vSingle").compareTo("") == 0)
			{
				WMLBrowser.setEnv("WMAMPRVAPP", WMLBrowser.getVar("MAMPrevApp"));

				WMLBrowser.setVar("vSingle", "1");
			}
		}
	
		// An error text containing "1050" shows the resume card, and goAppTcResume aborts from
		// there.
		if(WMLBrowser.getVar("PWMAMERR").compareTo("") != 0 && com.renmevik.wmlsjava.String.find(WMLBrowser.getVar("PWMAMERR"), "1050") >= 0)
		{
			goAppTcResume();
		}
		
		if(sCommand.compareTo("1") != 0)
		{
			if(WMLBrowser.getVar("WMAMMENU").compareTo("1") != 0)
			{
				testaTc();
			}
		}
		
		WMLBrowser.setEnv("WMAMMENU", "");
		
		WMLBrowser.setEnv("WAGTSVER", "");
		
		WMLBrowser.setEnv("WACKAPPPOS", "");

		String nome;
		String title;
		String hAplic;
		String qtdStr;
		String uri;
		String uridwld;
		String ordem;
		String mandatoria;
		String sPos = "";
		String sGoApp = ""; 
		String imgs;
		String record;
		String labelEnd;
		String carregada;
		String sTemp;
		int masterPos;
		int i;
		int id;
		int totalApp;
		
		rs = RecordStore.openStore("ta", false);

		hAplic = WMLBrowser.getVar("WAHAPLIC");

		if(isvalid(rs))
		{
			imgs = WMLBrowser.getVar("WAIMGS");
			
			totalApp = RecordStore.getNumRecords(rs);

			ordem = "";
			
			// Builds the display order "1;2;...;N". With four records and WAMASTERP 2, removing
			// the first entry gives "2;3;4", and inserting "1" at index 2 gives "2;3;1;4".
			for(i = 1; i <= totalApp; i++)
			{
				if(i > 1)
				{
					ordem += ";";
				}

				ordem += com.renmevik.wmlsjava.String.toString(i);
			}

			masterPos = Lang.parseInt(WMLBrowser.getVar("WAMASTERP"));

			// moves the first application to the configured master position
			if(masterPos != 0)
			{
				ordem = com.renmevik.wmlsjava.String.insertAt(com.renmevik.wmlsjava.String.removeAt(ordem, 0, ";"), "1", masterPos, ";");
			}

			for(i = 0; i < totalApp; i++)
			{
				id = Lang.parseInt(com.renmevik.wmlsjava.String.elementAt(ordem, i, ";"));
				
				record = RecordStore.getRecord(rs, id);

				// Record fields used: 0 is the name, 1 the title, 2 the version (for WAGTSVER), 4
				// the mandatory flag, and 10 the load state ("Y" loaded, "D" or other not loaded).
				nome = com.renmevik.wmlsjava.String.elementAt(record, 0, ";");
				title = com.renmevik.wmlsjava.String.elementAt(record, 1, ";");
				mandatoria = com.renmevik.wmlsjava.String.elementAt(record, 4, ";");
				carregada = com.renmevik.wmlsjava.String.elementAt(record, 10, ";");

				if(carregada.compareTo("Y") != 0 && WMLBrowser.getVar("WAGOAPPS").compareTo("") != 0)
				{
					RecordStore.closeStore(rs);
					goAppTcResume();
				}

				// && binds before ||. Any mandatory application that is not loaded, or a PWNMST of
				// 1, 2 or 7, stops the menu build and shows the appinit card. This test runs
				// before the hidden-name filter, so hidden records count too.
				if(
					mandatoria.compareTo("Y") == 0 && carregada.compareTo("Y") != 0 || 
					WMLBrowser.getVar(sPwnmstKey).compareTo("1") == 0 || 
					WMLBrowser.getVar(sPwnmstKey).compareTo("2") == 0 || 
					WMLBrowser.getVar(sPwnmstKey).compareTo("7") == 0
				)
				{
					RecordStore.closeStore(rs);

					WMLBrowser.setEnv("VWENAL", "0");

					WMLBrowser.setVar("vAppInitTitle1", getMsg(52));
					WMLBrowser.setVar("vAppInitTitle2", getMsg(51));
					WMLBrowser.go("$(P)idle.wml#appinit");

					Lang.abort("");
				}

				// Two fixed names and any name listed ";"-terminated in WAHAPLIC are left out of
				// the menu.
				if(
					nome.compareTo("POSWEB") != 0 && 
					nome.compareTo("BROWSER") != 0 && 
					!(com.renmevik.wmlsjava.String.find(hAplic, nome + ";") >= 0)
				)
				{
					qtdStr = com.renmevik.wmlsjava.String.toString(qtd);

					WMLBrowser.setVar("vAppName" + qtdStr, nome);

					if(carregada.compareTo("Y") == 0)
					{
						uri = "$(P)idle.wmlsc#goApp('" + qtdStr + "','1',1)";
						uridwld = "";
						labelEnd = "";

						// Only the first loaded application also listed in WAGOAPPS is remembered
						// for automatic launch.
						if(com.renmevik.wmlsjava.String.find(WMLBrowser.getVar("WAGOAPPS"), nome + ";") >= 0 && sGoApp.compareTo("") == 0)
						{
							sGoApp = nome;

							sPos = qtdStr;
						}
					}
					else
					{
						uri = "#appdwld";
						WMLBrowser.setVar("vAppDownloadMsg", getMsg(53));
						labelEnd = " (?)";

						// Load state "D" goes through delApp, which deletes the context before
						// reloading. Other unloaded states open the application URL directly.
						if(carregada.compareTo("D") == 0)
						{
							uridwld = "$(P)idle.wmlsc#delApp('" + nome + "')";
						}
						else
						{
							uridwld = "pwmam://" + nome;
						}
					}

					// Only the first nine entries get a digit label and key, "1" to "9". From the
					// tenth entry (qtd 9) the label starts with " ." and the key is empty.
					sTemp = (qtd < 9) ? com.renmevik.wmlsjava.String.toString(qtd + 1) : " ";

					WMLBrowser.setVar("vAppTitle" + qtdStr, title);

					WMLBrowser.setVar("vAppLabel" + qtdStr, sTemp + ".$(vAppTitle" + qtdStr + ")" + labelEnd);

					WMLBrowser.setVar("vAppKey" + qtdStr, (qtd < 9) ? com.renmevik.wmlsjava.String.toString(qtd + 1) : "");

					WMLBrowser.setVar("vAppUrl" + qtdStr, uri);

					WMLBrowser.setVar("vAppUrlDwld" + qtdStr, uridwld);

					// A .bmp image listed in WAIMGS takes priority over a .wbmp one.
					if(com.renmevik.wmlsjava.String.find(imgs, com.renmevik.wmlsjava.String.toLower(nome) + ".bmp") >= 0)
					{
						WMLBrowser.setVar("vAppImg" + qtdStr, "$(WAIMGPATH)" + com.renmevik.wmlsjava.String.toLower(nome) + ".bmp");
					}
					else if(com.renmevik.wmlsjava.String.find(imgs, com.renmevik.wmlsjava.String.toLower(nome) + ".wbmp") >= 0)
					{
						WMLBrowser.setVar("vAppImg" + qtdStr, "$(WAIMGPATH)" + com.renmevik.wmlsjava.String.toLower(nome) + ".wbmp");
					}

					if(WMLBrowser.getVar("WAGTSNAME").compareTo(nome) == 0)
					{
						WMLBrowser.setEnv("WAGTSVER", com.renmevik.wmlsjava.String.elementAt(record, 2, ";"));
					}

					if(WMLBrowser.getVar("WACKAPP").compareTo(nome) == 0)
					{
						WMLBrowser.setEnv("WACKAPPPOS", qtdStr);
					}

					qtd++;
				}
			}
		}

		RecordStore.closeStore(rs);

		if(qtd > 0)
		{
			if(sGoApp.compareTo("") != 0)
			{
				// Only the launched name is removed from WAGOAPPS, so the other pending launches
				// stay queued. goApp with "0" and 0 skips the title dialog and the memory check.
				WMLBrowser.setEnv("WAGOAPPS", com.renmevik.wmlsjava.String.replace(WMLBrowser.getVar("WAGOAPPS"), sGoApp + ";", ""));
				
				goApp(sPos, sZero, 0);
				
				Lang.abort("");
			}

			// The current-entry variables hold $() references to entry 0. showNextApp re-points
			// them to rotate through the entries.
			WMLBrowser.setVar("vAppAtual", 0);

			WMLBrowser.setVar("vAppLabel", "$(vAppLabel0)");
			WMLBrowser.setVar("vAppTitle", "$(vAppTitle0)");
			WMLBrowser.setVar("vAppImg", "$(vAppImg0)");
			WMLBrowser.setVar("vAppName", "$(vAppName0)");
			
			WMLBrowser.setVar("vAppTimer", (qtd == 1) ? "600" : "50");
			
			setDataHora();
			
			WMLBrowser.setVar("vAppQtd", qtd);

			WMLBrowser.setEnv("VWENAL", "1");

			if(WMLBrowser.getVar("WANOLOGO").compareTo(sOne) == 0)
			{
				// WACKAPPPOS is set only when the acknowledged application is among the shown
				// entries.
				if(qtd == 1 && WMLBrowser.getVar("WACKAPP").compareTo("") != 0)
				{
					WMLBrowser.setVar("VWGO", WMLBrowser.getVar("WAGOINI"));
					WMLBrowser.setVar("VWHOME", WMLBrowser.getVar("WAGOINI"));
					WMLBrowser.setVar("VWERRF", WMLBrowser.getVar("WAERRFINI"));
					WMLBrowser.go("$(P)idle.wmlsc#goApp('$(WACKAPPPOS)','1',0)");
				}
				else
				{
					WMLBrowser.setEnv("VWBACK", "$(P)mam.wmlsc#goLoginCard()");
					WMLBrowser.setVar("vTitle", getMsg(5));
					WMLBrowser.go("$(P)idle.wml#appmenu");
				}
			}
			else if(WMLBrowser.getVar("WAUTOCHOICE").compareTo("") != 0)
			{
				autoChoice();
			}
			else
			{
				WMLBrowser.go("$(P)idle.wml#apptimer");
			}

			WMLBrowser.setVar("vSprTimer", (qtd == 1) ? "6000" : "30");

			WMLBrowser.setEnv("WAGOAPPS", "");
		}
		else
		{
			WMLBrowser.setEnv("VWENAL", sZero);

			WMLBrowser.setVar("vAppConfigTitle", getMsg(51));

			WMLBrowser.go("$(P)idle.wml#appconfig");
		}

		if(WMLBrowser.getVar("WACKAPP").compareTo("") != 0)
		{
			// WARETGER is "0" when at most one entry is shown, and "1" otherwise.
			WMLBrowser.setEnv("WARETGER", (qtd <= 1) ? sZero : sOne);
		}
	}

	public static void showNextApp()
	{
		int qtd;
		int atual;
		String atualStr;

		qtd = Lang.parseInt(WMLBrowser.getVar("vAppQtd"));
		atual = Lang.parseInt(WMLBrowser.getVar("vAppAtual")) + 1;
		// Wraps to the first entry: with vAppQtd 3 and vAppAtual 2, atual becomes 0. vAppQtd is
		// set only when at least one entry exists.
		atual %= qtd;

		atualStr = com.renmevik.wmlsjava.String.toString(atual);

		WMLBrowser.setVar("vAppAtual", atual);
		WMLBrowser.setVar("vAppName", "$(vAppName" + atualStr + ")");
		WMLBrowser.setVar("vAppLabel", "$(vAppLabel" + atualStr + ")");
		WMLBrowser.setVar("vAppImg", "$(vAppImg" + atualStr + ")");
		WMLBrowser.setVar("vAppTitle", "$(vAppTitle" + atualStr + ")");
		
		setDataHora();
		
		if(WMLBrowser.getVar("WAUTOCHOICE").compareTo("") != 0)
		{
			autoChoice();
		}
		else
		{
			WMLBrowser.go("#apptimer");
		}
	}

	static void autoChoice()
	{
		// Launches WAUTOCHOICE at most once per boot value. LASTBOOT is copied into WULTBOOT
		// first, and a call with a previous application set always falls back to the timer card.
		if(WMLBrowser.getVar("MAMPrevApp").compareTo("") == 0 && WMLBrowser.getVar("WULTBOOT").compareTo(WMLBrowser.getVar("LASTBOOT")) != 0)
		{
			WMLBrowser.setEnv("WULTBOOT", WMLBrowser.getVar("LASTBOOT"));

			WMLBrowser.go("pwmam://" + WMLBrowser.getVar("WAUTOCHOICE") + "?");
		}
		else
		{
			WMLBrowser.go("$(P)idle.wml#apptimer");
		}
	}

	static void setDataHora()
	{
		String date = WMLBrowser.getVar("clock");

		// The clock is read as year (0-3), month (4-5), day (6-7), hour (8-9) and minute (10-11),
		// producing "DD <month> YYYY   HH:MM". The month number is used directly as the index into
		// WAMES<lang>, so month "01" takes element 1 and element 0 is never used.
		date = com.renmevik.wmlsjava.String.subString(date, 6, 2) + " " + com.renmevik.wmlsjava.String.elementAt(WMLBrowser.getVar("WAMES" + WMLBrowser.getVar("VWLANG")), Lang.parseInt(com.renmevik.wmlsjava.String.subString(date, 4, 2)), ";") + " " + com.renmevik.wmlsjava.String.subString(date, 0, 4) + "   " + com.renmevik.wmlsjava.String.subString(date, 8, 2) + ":" + com.renmevik.wmlsjava.String.subString(date, 10, 2);

		WMLBrowser.setVar("vDataHora", date);
	}

	public static void goApp(String pos, String many, int checkMem)
	{
		if(WMLBrowser.getVar("PWMASTER").compareTo("1") == 0)
		{
			WMLBrowser.setVar("vMsg", getMsg(3));
			WMLBrowser.setVar("vAppMsgUrl", "$(VWGO)");
			WMLBrowser.go("#appmsg");

			Lang.abort("");
		}

		if(checkMem == 1)
		{
			// When free flash or RAM is below the WAMEM or WAMEMRAM minimums, a message shows both
			// values. Its retry URL calls goApp again with checkMem 0, so the user can continue
			// past the check.
			if(
				Lang.parseInt(WMLBrowser.getVar("VWFFLA")) < Lang.parseInt(WMLBrowser.getVar("WAMEM")) || 
				Lang.parseInt(WMLBrowser.getVar("VWFRAM")) < Lang.parseInt(WMLBrowser.getVar("WAMEMRAM"))
			)
			{
				WMLBrowser.setVar("vMsg", getMsg(4) + "\n$(VWFFLA)/$(VWFRAM)");
				WMLBrowser.setVar("vAppMsgUrl", 
						"$(P)idle.wmlsc#goApp('" + pos + "','" + many + "',0)"
				);
				WMLBrowser.go("#appmsg");

			
				Lang.abort("");
			}
		}

		if(many.compareTo("1") == 0 && WMLBrowser.getVar("WANOAPPTITLE").compareTo("") == 0)
		{
			Dialogs.show(WMLBrowser.getVar("vAppTitle" + pos));
		}

		// Launching the acknowledged application sets WAAPOK to "0", and showFirstApp then returns
		// to it on the next idle pass.
		if(WMLBrowser.getVar("WACKAPP").compareTo(WMLBrowser.getVar("vAppName" + pos))==0)
		{
			WMLBrowser.setEnv("WAAPOK", "0");
		}

		// Without a stored query, the event data is sent as ";"-separated fields with only userkey
		// escaped. The two serialevent values, and likewise the two serialdata values, are joined
		// without a separator.
		if(WMLBrowser.getVar("WAQS").compareTo("")==0)
		{
			WMLBrowser.go(
				"pwmam://" + WMLBrowser.getVar("vAppName" + pos) + "?" + 
				WMLBrowser.getVar("userevent") + ";" + 
				URL.escapeString(WMLBrowser.getVar("userkey")) + ";" + 
				WMLBrowser.getVar("trackerr") + ";" + 
				WMLBrowser.getVar("track1") + ";" + 
				WMLBrowser.getVar("track2") + ";" + 
				WMLBrowser.getVar("serialevent1") + 
				WMLBrowser.getVar("serialevent2") + ";" + 
				WMLBrowser.getVar("serialdata1") + 
				WMLBrowser.getVar("serialdata2") + ";" + 
				WMLBrowser.getVar("#VWVER") + ";" + 
				WMLBrowser.getVar("PWMAMTERM") + ";" + 
				WMLBrowser.getVar("PWCRKEY") + ";" + 
				WMLBrowser.getVar("PWCUSTOM") + ";" + 
				WMLBrowser.getVar("WDOWNTAOK") + ";" + 
				WMLBrowser.getVar("WTADATE") + ";"		
			);
		}
		else
		{
			WMLBrowser.go(
				"pwmam://" + WMLBrowser.getVar("vAppName" + pos) + "?" + WMLBrowser.getVar("WAQS")
			);
		}
	}

	public static void goAppTc()
	{
		WMLBrowser.setEnv("WATC", "1");
		
		// WAENALTC names the alarm-enable variable, which is set to "0" before control passes to
		// WAAPPTC.
		WMLBrowser.setEnv(WMLBrowser.getVar("WAENALTC"), "0");
		
		WMLBrowser.go("$(WAAPPTC)");
	}

	public static void goAppTcTa(int primeiraVez)
	{
		boolean bPWNMST;

		// A terminal id and a URL are both required. Without them, WATC is cleared, message 1 with
		// " M0" is shown (except on Android), and the method pauses before returning to VWGO.
		if(
			WMLBrowser.getVar("PWMAMTERM").compareTo("") == 0 || 
			WMLBrowser.getVar("PWMAMURL").compareTo("") == 0
		)
		{
			WMLBrowser.setEnv("WATC", "");
			
			if(WMLBrowser.getVar("ISANDROID").compareTo("1") != 0)
			{ 
				Dialogs.show(getMsg(1) + " M0");
			}
			
			waitTimer(com.renmevik.wmlsjava.System.currentTicks(), 20);
			
			WMLBrowser.go("$(VWGO)");
					
			Lang.abort("");
		}

		// Statuses below 4 trigger a dial, and anything other than 4 afterwards goes to the error
		// page. On the first attempt WATC is also cleared, so testaTc does not resume the flow.
		if((WMLBrowser.getConStatus()) < 4)
		{
			Dialogs.show(
				getMsg(46) + "\n" + getMsg((isAlwaysOn() == 0) ? 47 : 48)
				    + "..."
			);
			
			WMLBrowser.dial("page");
			
			if(WMLBrowser.getConStatus() != 4)
			{
				if(primeiraVez == 1)
				{
					WMLBrowser.setEnv("WATC", "");
				}

				WMLBrowser.go("$(VWERRF)");

				Lang.abort("");
			}
		}

		Dialogs.show(getMsg(46) + "\n" + getMsg(49) + "...");

		// PWNMST "1" or "2" asks for reloadAll, and any other value for verifyta. With WPRGBAR
		// "1", the action runs through the progress-bar deck, using the cl card when PWVERUI is
		// set.
		bPWNMST = (WMLBrowser.getVar("PWNMST"). compareTo("1") == 0 || WMLBrowser.getVar("PWNMST"). compareTo("2") == 0);
		
		if(WMLBrowser.getVar("WPRGBAR").compareTo("1") == 0)
		{
			if(bPWNMST)
			{
				WMLBrowser.setEnv("WACTION", "pwmam://POSWEB?action=reloadAll");
				
				if (WMLBrowser.getVar("PWVERUI").compareTo("")==0)
				{
					WMLBrowser.go("$(P)pgrssbar$(WLOWERLANG).wml#wactionsurf");
				}
				else
				{
					WMLBrowser.go("$(P)pgrssbar$(WLOWERLANG).wml#wactionsurfcl");
				}
				
				Lang.abort("");
			}
			else
			{
				WMLBrowser.setEnv("WACTION", "pwmam://POSWEB?action=verifyta");
				
				if (WMLBrowser.getVar("PWVERUI").compareTo("")==0)
				{
					WMLBrowser.go("$(P)pgrssbar$(WLOWERLANG).wml#wactionsurf");
				}
				else
				{
					WMLBrowser.go("$(P)pgrssbar$(WLOWERLANG).wml#wactionsurfcl");
				}
				
				Lang.abort("");
			}
		}
		else
		{
			if(bPWNMST)
			{
				WMLBrowser.go("pwmam://POSWEB?action=reloadAll");
				
				Lang.abort("");
			}

			// WAPROGRESSTA is set only for the direct verifyta path.
			WMLBrowser.setEnv("WAPROGRESSTA", "1");
			
			WMLBrowser.go("pwmam://POSWEB?action=verifyta");
		}
	}

	public static void goAppTcResume()
	{
		Console.printLn("Started - function goAppTcResume");

		WMLBrowser.setVar("vMsg", getMsg(6));
		WMLBrowser.setVar("vUriTc", "$(P)idle.wmlsc#goAppTcTa(0)");
		WMLBrowser.setVar("vBackUrl", "$(P)mam.wmlsc#goLoginCard()");
		addMainAppURLOnContinueTACard();
		// WISCANC is cleared after addMainAppURLOnContinueTACard has read it, so the cancel state
		// applies to one resume only.
		WMLBrowser.setEnv("WISCANC", "0");
		WMLBrowser.setVar("vPWNMST", "&PWNMST="+WMLBrowser.getVar("PWNMST"));

		Console.printLn("vUriTc: " + WMLBrowser.getVar("vUriTc"));
		Console.printLn("vBackUrl: " + WMLBrowser.getVar("vBackUrl"));

		// The timed card is used when WAAPPTCTMR is set and PWNMST is not "7".
		WMLBrowser.go("$(P)idle.wml#" + (			(WMLBrowser.getVar("WAAPPTCTMR").compareTo("") != 0) && (WMLBrowser.getVar("PWNMST").compareTo("7")!=0) ? "apptctmr" : "apptc"));
		
		Lang.abort("");
	}

	public static void goTeleLoad()
	{
		WMLBrowser.setEnv("WATC", "");

		// A serial number "123-456-789" gives *ZT "VFI123456789".
		WMLBrowser.setEnv("*ZT", "VFI" + com.renmevik.wmlsjava.String.replace(WMLBrowser.getVar("SERLNO"),"-",""));
		WMLBrowser.setEnv("*PWZAST", "");

		WMLBrowser.teleLoad(
			WMLBrowser.getVar("WATCPREF"), 
			WMLBrowser.getVar("WATCTEL"), 
			Lang.parseInt(WMLBrowser.getVar("WATCTENT")
		));
	}

	public static void appEvent()
	{
		// This condition needs a key event (userevent starting with "k"). The key must then equal
		// WAKMENUMAM, or occur within WAKMENUMAML, and an empty setting matches nothing.
		if(com.renmevik.wmlsjava.String.charAt(WMLBrowser.getVar("userevent"), 0).compareTo("k")==0 && 
			(WMLBrowser.getVar("WAKMENUMAM").compareTo("")!=0 &&
			WMLBrowser.getVar("userkey").compareTo(WMLBrowser.getVar("WAKMENUMAM"))==0 ||
			(WMLBrowser.getVar("WAKMENUMAML").compareTo("")!=0 && 
				com.renmevik.wmlsjava.String.find(WMLBrowser.getVar("WAKMENUMAML"),
							WMLBrowser.getVar("userkey")) >= 0)))
		{
			WMLBrowser.go("$(P)mam.wmlsc#goLoginCard()");
		}
		else if(WMLBrowser.getVar("vAppQtd").compareTo("1") == 0)
		{
			// A single shown application is launched directly, with the memory check but without
			// the title dialog.
			goApp("0", "0", 1);
		}
		else
		{
			if(WMLBrowser.getVar("userevent").compareTo("ecr") == 0)
			{
				// An "ecr" event sets vMrOpen, which showFirstApp clears on its next pass.
				WMLBrowser.setVar("vMrOpen", "1");
			}

			WMLBrowser.setVar("vTitle", getMsg(5));
			WMLBrowser.go("#appmenu");
		}
	}

	static void decideGoFromTeleloadState()
	{
		String sApp;

		// PWNMST "3" or "4" sets WATC to "3a". If WINSTALL is "0", control goes to the first
		// application in WAGOUPDT; otherwise the install action runs.
		if(WMLBrowser.getVar("PWNMST").compareTo("3") == 0 || WMLBrowser.getVar("PWNMST").compareTo("4") == 0 )
		{
			WMLBrowser.setEnv("WATC","3a");

			if(WMLBrowser.getVar("WINSTALL").compareTo("0") == 0)
			{
				sApp = com.renmevik.wmlsjava.String.elementAt(WMLBrowser.getVar("WAGOUPDT"),0,";");

				WMLBrowser.go("pwmam://"+sApp+"?"+WMLBrowser.getVar("WAQS"));
			}
			else
			{
				if(WMLBrowser.getVar("WPRGBAR").compareTo("1") == 0)
				{
					WMLBrowser.setEnv("WACTION","pwmam://POSWEB?action=installta");
					WMLBrowser.go("$(P)pgrssbar$(WLOWERLANG).wml#waction");
				}
				else
				{
					WMLBrowser.go("pwmam://POSWEB?action=installta");
				}
			}

			Lang.abort("");
		}
		else if(WMLBrowser.getVar("PWNMST").compareTo("7") == 0)
		{
			WMLBrowser.setEnv("WINSTALL","1");
			goAppTcResume();
		}
		else if(WMLBrowser.getVar("PWNMST").compareTo("8") == 0 && WMLBrowser.getVar("PFORCENOTIFY").compareTo("1") == 0 && Lang.parseInt( WMLBrowser.getVar("vQdtNotifyError")) < 2)
		{
			WMLBrowser.go("pwmam://POSWEB?action=notifyta");
			Lang.abort("");
		}
	}

	static void testaTc()
	{
		String tc;

		// WATC is read before decideGoFromTeleloadState can change it, so the branches below act
		// on the state from before this pass.
		tc = WMLBrowser.getVar("WATC");

		decideGoFromTeleloadState();

		if(tc.compareTo("") != 0)
		{
			// State "2" moves to "2a" before starting the teleload. If control returns here, "2a"
			// shows a card that retries goTeleLoad.
			if(tc.compareTo("2") == 0)
			{
				WMLBrowser.setEnv("WATC", "2a");

				goTeleLoad();

				Lang.abort("");
			}
			else if(tc.compareTo("2a") == 0)
			{
				WMLBrowser.setVar("vMsg", getMsg(6));
				WMLBrowser.setVar("vUriTc", "$(P)idle.wmlsc#goTeleLoad()");
				WMLBrowser.setVar("vBackUrl", "$(P)mam.wmlsc#goLoginCard()");

				WMLBrowser.go(
					"$(P)idle.wml#" + 
					((WMLBrowser.getVar("WAAPPTCTMR").compareTo("") == 0) ? "apptc" : "apptctmr")
				);

				Lang.abort("");
			}
			else if(tc.compareTo("3") == 0)
			{
				WMLBrowser.setEnv("WADWIN", "1");
				WMLBrowser.setEnv("WATC", "3a");

				goAppTcTa(1);
				WMLBrowser.setEnv("PWMAMST", "0");

				Lang.abort("");
			}
			else if(tc.compareTo("3a") == 0)
			{
				// In "3a", a PWMAMST below 2 with WADWIN "1" means unfinished, so the resume card
				// is shown. Otherwise the state is cleared and the update list is queued for
				// launch through a $(WAGOUPDT) reference.
				if(Lang.parseInt(WMLBrowser.getVar("PWMAMST")) < 2 && WMLBrowser.getVar("WADWIN").compareTo("1") == 0)
				{
					goAppTcResume();
				}
				else
				{
					WMLBrowser.setEnv("WATC", "");
					WMLBrowser.setEnv("WAGOAPPS", "$(WAGOUPDT)");
					WMLBrowser.setVar("WDOWNTAOK","1");
				}
			}
			else
			{
				// Any other non-empty state, such as "1" from goAppTc, either opens the vmac card
				// for a pending WAVM or is cleared.
				if(WMLBrowser.getVar("WAVM").compareTo("") != 0)
				{
					WMLBrowser.go("$(P)idle.wml#vmac");

					Lang.abort("");
				}
				else
				{
					WMLBrowser.setEnv("WATC", "");
				}
			}
		}
	}

	public static void delApp(String nome)
	{
		int res;

		// Deleting the context returns 0 on success, and then the application URL is opened again.
		// Any other code is shown after message 7.
		if((res = WMLBrowser.deleteContext(nome)) == 0)
		{
			WMLBrowser.go("pwmam://"+nome);
		}
		else
		{
			WMLBrowser.setVar("vMsg", getMsg(7)+" "+
				com.renmevik.wmlsjava.String.toString(res));
			WMLBrowser.setVar("vAppMsgUrl", "$(VWGO)");
			WMLBrowser.go("#appmsg");
		}
	}

	static void gGprs()
	{
		String sOper;
		String sSerial;

		sSerial = WMLBrowser.getVar("VNSIMCARDID");

		if("".compareTo(sSerial) != 0 && "invalid".compareTo(sSerial) != 0)
		{
			// The operator code is the two characters at offset 4 of the SIM id, so "ABCD12XYZ"
			// gives "12".
			sOper = com.renmevik.wmlsjava.String.subString(sSerial, 4, 2);

			getConfigGPRS(sOper);

			WMLBrowser.setEnv("VOPER", sOper);
			WMLBrowser.setEnv("WWSER", sSerial);
		}
	}

	static String getConfigGPRS(String operadora)
	{
		String sConf = "";
		String sIsp = "";
		String sRec;
		String sOper = "";
		String sElem;
		String sOper2;
		String sVar;
		int iId;
		int iRs;
		int iElems;
		int iElems1;
		int iElems2;
		int i;
		int j;

		// The store is rebuilt from f:fcgprs.txt on every call before being read.
		RecordStore.createDatabase("confGPRS>shared","f:fcgprs.txt");

		iRs = RecordStore.openStore("confGPRS>shared", false);

		if(isvalid(iRs))
		{
			// first record lists the operator codes; its position identifies the matching records
			iId = RecordStore.getNextRecordId(iRs,0);

			// The first two and last two characters of each record are trimmed before parsing.
			// Each comma entry may list several codes joined by "-". For the list "10,20-21,30",
			// operator "21" matches entry 1, so sOper becomes "2".
			sRec = RecordStore.getRecord(iRs, iId);

			sRec = com.renmevik.wmlsjava.String.subString(sRec,2,com.renmevik.wmlsjava.String.length(sRec)-2);

			iElems = com.renmevik.wmlsjava.String.elements(sRec,",");

			for(i = 0; i < iElems; i ++)
			{
				sOper = com.renmevik.wmlsjava.String.elementAt(sRec,i,",");

				if(sOper.compareTo(operadora) == 0)
				{
					sOper = com.renmevik.wmlsjava.String.toString(i+1);

					break;
				}

				iElems2 = com.renmevik.wmlsjava.String.elements(sOper,"-");

				for(j = 0; j < iElems2; j++)
				{
					sOper2 = com.renmevik.wmlsjava.String.elementAt(sOper,j,"-");

					if(sOper2.compareTo(operadora) == 0)
					{
						sOper = com.renmevik.wmlsjava.String.toString(i+1);
						break;
					}
				}

				if(j < iElems2)
				{
					break;
				}
			}

			iId = RecordStore.getNextRecordId(iRs,iId);

			while(iId > 0 && isvalid(iId))
			{
				sRec = RecordStore.getRecord(iRs, iId);

				// Only the first character is compared, so only the entry indexes 1 to 9 can match
				// a record.
				if(com.renmevik.wmlsjava.String.subString(sRec,0,1).compareTo(sOper) == 0)
				{
					sRec = com.renmevik.wmlsjava.String.subString(sRec,2,com.renmevik.wmlsjava.String.length(sRec)-2);

					sElem = com.renmevik.wmlsjava.String.elementAt(sRec,0,";");

					// A PWCCISP record's "name=value" fields after the first are copied into
					// environment variables, and the record is kept for pwmamtel. A record of the
					// other recognised type loads its second field as variables.
					if("PWCCISP".compareTo(sElem) == 0)
					{
						sIsp = sRec;

						iElems1 = com.renmevik.wmlsjava.String.elements(sRec,";");

						for(i = 1; i < iElems1; i++)
						{
							sVar = com.renmevik.wmlsjava.String.elementAt(sRec,i,";");

							WMLBrowser.setEnv(com.renmevik.wmlsjava.String.elementAt(sVar,0,"="),com.renmevik.wmlsjava.String.elementAt(sVar,1,"="));
						}
					}
					else if("POSWEB".compareTo(sElem) == 0)
					{
						WMLBrowser.setVar("vTemp", com.renmevik.wmlsjava.String.elementAt(sRec, 1, ";"));
						WMLBrowser.setVarsFromVar("vTemp");
					}
				}

				iId = RecordStore.getNextRecordId(iRs,iId);
			}

			RecordStore.closeStore(iRs);

			iRs  = RecordStore.openStore("pwmamtel", true);

			if(isvalid(iRs))
			{
				iId = RecordStore.getNextRecordId(iRs,0);

				while(iId > 0 && isvalid(iId))
				{
					// Only the first pwmamtel record containing "PWCCISP" is replaced. The store
					// is defragmented after the delete.
					if(-1 != com.renmevik.wmlsjava.String.find(RecordStore.getRecord(iRs, iId), "PWCCISP"))
					{
						RecordStore.deleteRecord(iRs, iId);

						RecordStore.addRecord(iRs, sIsp);

						break;
					}

					iId = RecordStore.getNextRecordId(iRs,iId);
				}

				RecordStore.closeStore(iRs);

				RecordStore.defragStore("pwmamtel");
			}
		}

		return sConf;
	}

	static void wait(int piDelay)
	{
		boolean bInvalid;
		int iLastTimer;
		String sSerial;

		iLastTimer = com.renmevik.wmlsjava.System.currentTicks() + (piDelay * 100);

		// Returns at once when the SIM id is already "invalid". Otherwise it polls until a usable
		// id appears or 100 ticks per unit have passed, showing the dialog on every pass.
		bInvalid = "invalid".compareTo(WMLBrowser.getVar("VNSIMCARDID")) == 0;

		if(bInvalid)
		{
			return;
		}

		while(iLastTimer > com.renmevik.wmlsjava.System.currentTicks())
		{
			sSerial = WMLBrowser.getVar("VNSIMCARDID");

			if("".compareTo(sSerial) != 0 && "invalid".compareTo(sSerial) != 0)
			{
				break;
			}

			Dialogs.show("\nDETECTANDO REDE GPRS ...");
		}
	}
	
	public static void vmac()
	{
		String wavm;

		// A due-time value shorter than 14 characters is replaced by a fixed 14-character value,
		// and its enable flag VWENAL0 is turned off.
		if (com.renmevik.wmlsjava.String.length(WMLBrowser.getVar("VWAL0")) < 14)
		{
			WMLBrowser.setEnv("VWAL0", "19700101000000");
			WMLBrowser.setEnv("VWENAL0", "0");
		}

		Console.printLn("Actual Time: " + com.renmevik.wmlsjava.System.datetime() + " Alarm Time: " + 
			WMLBrowser.getVar("VWAL1"));

		WMLBrowser.setEnv("WATC", "");

		wavm = URL.unescapeString(WMLBrowser.getVar("WAVM"));

		// WAVM is cleared before navigating, so the pending target is followed only once.
		WMLBrowser.setEnv("WAVM", "");

		WMLBrowser.go(wavm);
	}
}
