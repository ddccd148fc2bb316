/*
 * Builds a JSON statistics report on disk and posts it to a server; the report covers device data,
 * installed apps, platform versions, SIM and cell data, and daily counters read from shared record
 * stores. goStats checks that the stats store exists, dials with dial, then calls send. send calls
 * saveJSON to write i:temp.json section by section, posts it through requestJSON, and passes the
 * result to handleResponse. handleResponse either prunes the stores and saves the server reply, or
 * reschedules send for a limited number of retries. Browser variables carry configuration and the
 * retry count between script runs.
 */
package com.sylefen.pwjar.scripts;

import static com.renmevik.wmlsjava.Lang.parseInt;
import static com.renmevik.wmlsjava.String.elementAt;
import static com.renmevik.wmlsjava.String.elementAtPos;
import static com.renmevik.wmlsjava.String.elements;
import static com.renmevik.wmlsjava.String.length;
import static com.renmevik.wmlsjava.String.removeAt;
import static com.renmevik.wmlsjava.String.replace;
import static com.renmevik.wmlsjava.String.replaceAt;
import static com.renmevik.wmlsjava.String.setElementsPos;
import static com.renmevik.wmlsjava.String.subString;
import static com.renmevik.wmlsjava.String.trim;
import static com.renmevik.wmlsjava.URL.unescapeString;
import static com.renmevik.wmlsjava.WMLBrowser.getVar;
import static com.renmevik.wmlsjava.WMLBrowser.setVar;

import com.renmevik.wmlsjava.Console;
import com.renmevik.wmlsjava.Dialogs;
import com.renmevik.wmlsjava.File;
import com.renmevik.wmlsjava.Lang;
import com.renmevik.wmlsjava.PINPad;
import com.renmevik.wmlsjava.RecordStore;
import com.renmevik.wmlsjava.URL;
import com.renmevik.wmlsjava.WMLBrowser;
import com.renmevik.wmlsjava.Wmls2Java;
import com.renmevik.wmlsjava.XML;

/**
 * All members are static, so the only state shared between calls is browser variables, record
 * stores, the i:temp.json file, the XML parser and the positional split set by setElementsPos.
 */
public class stats extends Wmls2Java {
	static String getMsg(int cod) {
		int linha = (cod-1)/20 + 1;
		int pos = (cod-1)%20;		
		return replace(elementAt(getVar("WAMSG" + com.renmevik.wmlsjava.String.toString(linha)+getVar("VWLANG")), pos,"|"),"/n","\n");
	}
	
	/**
	 * Returns 0 only when VNDEVT parses to 0 and VNPROT is not "LAN"; any other mix returns 1.
	 * dial uses this to pick between message 47 and message 48.
	 */
	static int isAlwaysOn() {
		return ((parseInt(getVar("VNDEVT"))==0) && (getVar("VNPROT").compareTo("LAN")!=0))?0:1;
	}	   
	
	/**
	 * Busy-waits until the tick counter passes timerBegin + timerValue*100; for example, 20 means
	 * 2000 ticks after timerBegin. A value of zero or less returns at once. The loop holds the
	 * script for the whole wait.
	 */
	static void waitTimer(int timerBegin, int timerValue) {
		if (timerValue > 0) {
			int lastTimer = timerBegin + (timerValue*100);
			while (lastTimer > com.renmevik.wmlsjava.System.currentTicks()) {}
		}
	}
   	
   	/**
   	 * Makes sure a connection is up before the report is sent, and ends the script on the two
   	 * failure paths. After a failure, nothing after the call site runs.
   	 */
   	static void dial() {
		Console.printLn(">>> dialNoTc begin");
				
		// Without both a terminal id and the base URL, the script cannot build the default stats
		// URL, so it logs message 1, navigates to VWGO and aborts the script.
		if ((getVar("PWMAMTERM").compareTo("")==0) || (getVar("PWMAMURL").compareTo("")==0)) {
			Console.printLn(getMsg(1)+" S0");
			WMLBrowser.go("$(VWGO)");
			Lang.abort("");
		}
				
		setVar("vNotDialTc", 1);		

		// A status of 4 is treated as connected. Any lower status triggers a dial, and the status
		// must be exactly 4 afterwards, or the script goes to VWERRF and stops.
		if (WMLBrowser.getConStatus() < 4) {
			Dialogs.show("\n"+getMsg( (isAlwaysOn()==0) ?47 :48 )+"...");			
			WMLBrowser.dial("page");
			if (WMLBrowser.getConStatus() != 4) {
				WMLBrowser.go("$(VWERRF)");
				Lang.abort("");				
			}
		}
		Dialogs.show("\n"+getMsg(49)+"...");
		Console.printLn(">>> dialNoTc end");
	}
   	
   	/**
   	 * Echoes a file to the console in chunks of at most 100 characters. It returns false only when
   	 * the open gives an invalid or non-positive handle; an empty file still returns true.
   	 */
   	static boolean logFile(String psInFile) {
		Console.printLn("(DEBUG) >>> logFile "+psInFile);
		String sData = "";
		
		int iFIN = File.open(psInFile, 0);
		if (isvalid(iFIN) && (iFIN > 0)) {
			boolean bFirst = true;
   		
			// sData starts empty, so bFirst forces at least one read. The loop ends on the first
			// read that returns nothing.
			while (bFirst || (length(sData) > 0)) {
				bFirst = false;
				sData = File.read(iFIN, 100, true);
				if (length(sData) > 0)
					Console.print(sData);
			}
			File.close(iFIN);
		} else {
			return false;
		}	
		return true; 	
   	}   	   
		
	/**
	 * Entry point for a stats upload. The shared stats store is opened without creation only to
	 * prove that it exists, and it is closed again before dialling.
	 */
	public static void goStats() {
		
		int iRs = RecordStore.openStore("i:stex>shared", false);
		
		if (!isvalid(iRs))
		{
			// The store is missing, so there is nothing to report: the script shows message 114,
			// holds it for 2000 ticks, returns to VWGO and stops.
			Dialogs.show(getMsg(114));
			waitTimer(com.renmevik.wmlsjava.System.currentTicks(), 20);
			
			WMLBrowser.go("$(VWGO)");
			Lang.abort("");								
		}
		
		RecordStore.closeStore(iRs);
		
		setVar("vNotDialTc", 1);
		// Stores this script's own goStats address in vDialUrl before dial runs.
		setVar("vDialUrl", "$(P)stats.wmlsc#goStats()");
		
		Console.printLn(">>> dial stats");
		dial();
		Console.printLn(">>> dial stats ok");
		
		send();
	}
	
	/**
	 * Deletes records older than today from the named store. Dates are compared as the first 8
	 * characters of each record against the first 8 of the current datetime, as plain strings.
	 * When PSTATSDES is "1", the keep test always fails, so every record is deleted.
	 */
	static void delDate(String psRsName){
		
		Console.printLn(">>> delete date : "+psRsName);
		
		String sDate = subString(com.renmevik.wmlsjava.System.datetime(),0,8);
		
		int iRec;
		int iRs = RecordStore.openStore(psRsName, false);
		boolean bDel = false;
		if (isvalid(iRs)) {		
			iRec = RecordStore.getNextRecordId(iRs, 0);						
			while (isvalid(iRec) && (iRec > 0)) {
				String sRec = RecordStore.getRecord(iRs, iRec);
				if ((subString(sRec,0,8).compareTo(sDate) >= 0) && (getVar("PSTATSDES").compareTo("1")!=0)) {
					Console.printLn(">>> keep record   : "+sRec);
				} else {
					Console.printLn(">>> delete record : "+sRec);
					bDel=true;
					RecordStore.deleteRecord(iRs,iRec);
				}
				iRec = RecordStore.getNextRecordId(iRs, iRec);						
			}
			RecordStore.closeStore(iRs);
			// The store is closed before the defrag, and the defrag runs only if at least one
			// record was deleted.
			if (bDel)
				RecordStore.defragStore(psRsName);						
		}
				
	}
	
	/**
	 * Writes the report to i:temp.json in a fixed order: device header, apps array, platform
	 * object, SIM data, cell data, then the stats array, which closes the root object. Every
	 * section ends with ",\n" so the next key can follow. Only the last param of each object has
	 * no trailing comma. It always returns true.
	 */
	static boolean saveJSON() {
		String sBody;
		String sRec;
		String sDate = subString(com.renmevik.wmlsjava.System.datetime(),0,8);		
		setVar("vDate",sDate);		
		// The file is erased first because every write below appends a piece. A leftover file
		// would corrupt the JSON.
		File.erase("i:temp.json");
		int iFileJSON = File.open("i:temp.json", 257);
		
		if (true) {
			PINPad.getCtlsVersion("vCtlsVersion");
			// sRec keeps the contactless version string until the platform section cuts kernel
			// versions from it at fixed offsets. It is overwritten later, so that section must
			// stay before the SIM block.
			sRec = getVar("vCtlsVersion");
			// Called before the PPManuf, PPHWVer, PPFWVer, PPAppVer and PPEMVVer variables are
			// read further down.
			PINPad.getInfo("00");
			// Each quoted value is wrapped in the double quote that comes from unescaping %22, so
			// addParam never sees an empty string for these fields.
			sBody = "{\n" + addParam( "transmission", unescapeString("%22") + com.renmevik.wmlsjava.System.datetime() + unescapeString("%22")) + ",\n";
			sBody = sBody + addParam("grouper",unescapeString("%22") + getVar("PVERFM") + unescapeString("%22")) + ",\n";			
			sBody = sBody + addParam("model",unescapeString("%22") + getVar("MODELNO") + unescapeString("%22")) + ",\n";
			sBody = sBody + addParam("manufacturer",unescapeString("%22") + trim(getVar("PPManuf")) + unescapeString("%22")) + ",\n";
			sBody = sBody + addParam("logicalNumber",unescapeString("%22") + getVar("PWMAMTERM") + unescapeString("%22")) + ",\n";
			sBody = sBody + addParam("serialNumber",unescapeString("%22") + getVar("SERLNO") + unescapeString("%22")) + ",\n";
			sBody = sBody + addParam("totalRam",unescapeString("%22") + getVar("VWTRAM") + unescapeString("%22")) + ",\n";
			sBody = sBody + addParam("totalFlash",unescapeString("%22") + getVar("VWTFLA") + unescapeString("%22")) + ",\n";			
			sBody = sBody + addParam("avaliableRam",unescapeString("%22") + getVar("VWFRAM") + unescapeString("%22")) + ",\n";
			sBody = sBody + addParam("avaliableFlash",unescapeString("%22") + getVar("VWFFLA") + unescapeString("%22")) + ",\n";			
			File.write(iFileJSON, sBody, false);	
		}		
		
		if (true) {
			int iRsTA = RecordStore.openStore("i:ta", false);			
			if (isvalid(iRsTA)) {
				String sRecTA;
				sBody = "";
				
				int iRecTA = RecordStore.getNextRecordId(iRsTA, 0);
				while(isvalid(iRecTA) && (iRecTA>0)) {
					sRecTA = RecordStore.getRecord(iRsTA, iRecTA);
					// Only app records with more than four ';' fields, meaning at least five, are
					// listed. Field 0 is used as the name and field 2 as the version.
					if (elements(sRecTA, ";") > 4) {
						sBody = sBody 
								+(sBody.compareTo("") != 0 ? ",\n{":"{") + addParam("name", unescapeString("%22") + elementAt(sRecTA, 0, ";") + unescapeString("%22") ) + ",\n"						
								+addParam("version", unescapeString("%22") + elementAt(sRecTA, 2, ";") + unescapeString("%22") ) + "\n}\n";
					}
					iRecTA = RecordStore.getNextRecordId(iRsTA, iRecTA);
				}
				
				RecordStore.closeStore(iRsTA);
				
				// The "apps" key is written only when at least one record qualified, so an empty
				// store leaves the key out entirely.
				if (sBody.compareTo("") != 0) {
					sBody  =  unescapeString("%22") + "apps" + unescapeString("%22")+": [\n"+sBody+"\n],\n";
					File.write(iFileJSON, sBody, false);					
				}
			}
		}
		
		if (true) {
			sBody = unescapeString("%22")+"platform"+unescapeString("%22")+": {\n";			
			sBody = sBody + addParam("os",unescapeString("%22") + getVar("VWOSVER") + unescapeString("%22")) + ",\n";
			// addParamOpt adds its own ",\n" and writes nothing when PWEOSVER is empty, so no
			// extra separator follows.
			sBody = sBody + addParamOpt("eos",getVar("PWEOSVER"));    			
			sBody = sBody + addParam("pinpadHardwareVersion",unescapeString("%22") + trim(getVar("PPHWVer")) + unescapeString("%22"))+ ",\n";
			sBody = sBody + addParam("pinpadFirmware",unescapeString("%22") + trim(getVar("PPFWVer")) + unescapeString("%22"))+ ",\n";
			sBody = sBody + addParam("pinpadAppVersion",unescapeString("%22") + trim(subString(getVar("PPAppVer"),4,16)) + unescapeString("%22"))+ ",\n";
			sBody = sBody + addParam("kernelEmv",unescapeString("%22") + trim(getVar("PPEMVVer")) + unescapeString("%22"))+ ",\n";
			// The kernel fields are 16-character slices of the contactless version string,
			// starting at offsets 4, 22, 40, 58, 76, 92 and 108. The last two go through
			// addParamOpt, so they are left out when the trimmed slice is empty.
			sBody = sBody + addParam("kernelCtls",unescapeString("%22") + trim(subString(sRec,4,16)) + unescapeString("%22"))+ ",\n";
			sBody = sBody + addParam("kernelCtlsVisa",unescapeString("%22") + trim(subString(sRec,22,16)) + unescapeString("%22"))+ ",\n";
			sBody = sBody + addParam("kernelCtlsMaster",unescapeString("%22") + trim(subString(sRec,40,16)) + unescapeString("%22"))+ ",\n";
			sBody = sBody + addParam("kernelCtlsAmex",unescapeString("%22") + trim(subString(sRec,58,16)) + unescapeString("%22"))+ ",\n";
			sBody = sBody + addParam("kernelCtlsDiscover",unescapeString("%22") + trim(subString(sRec,76,16)) + unescapeString("%22"))+ ",\n";
			sBody = sBody + addParamOpt("kernelCtlsJcb",trim(subString(sRec,92,16)));
			sBody = sBody + addParamOpt("kernelCtlsPure",trim(subString(sRec,108,16)));
			sBody = sBody + addParam("browser",unescapeString("%22") + getVar("#VWVER") + getVar("#VWSVER") + unescapeString("%22"))+ "\n";
			sBody = sBody + "},\n";
			File.write(iFileJSON, sBody, false);
		}
		
		if (true) {
			sRec = getVar("VNSIMCARDID");
			// SIM and carrier are written only for a non-empty, valid SIM id.
			if ((sRec.compareTo("") != 0) && isvalid(sRec)) {
				sBody = addParam("simcard", unescapeString("%22") + sRec + unescapeString("%22")) + ",\n";
				sBody = sBody + addParam("carrier",unescapeString("%22") + getVar("VNGOP") + unescapeString("%22")) + ",\n";
				File.write(iFileJSON, sBody, false);					
			}			
		}
		
		// A PSTATSNOGEO of "1" leaves out all cell location data.
		if (getVar("PSTATSNOGEO").compareTo("1")!=0) {
			if (true) {
				sRec = getVar("VNCELLINFO");
				if ((sRec.compareTo("") != 0) && isvalid(sRec)) {
					// Only the first '|' entry of the cell list is used. Fields 2 to 6 of that
					// entry, split on ';', become mcc, mnc, lac, cellId and radioLevel.
					sRec = elementAt(sRec, 0, "|");
					sBody = unescapeString("%22")+"cellInfo"+unescapeString("%22")+": {\n";			
					sBody = sBody + addParam("mcc", unescapeString("%22") + elementAt(sRec, 2, ";") + unescapeString("%22")) + ",\n";
					sBody = sBody + addParam("mnc", unescapeString("%22") + elementAt(sRec, 3, ";") + unescapeString("%22")) + ",\n";
					sBody = sBody + addParam("lac", unescapeString("%22") + elementAt(sRec, 4, ";") + unescapeString("%22")) + ",\n";
					sBody = sBody + addParam("cellId", unescapeString("%22") + elementAt(sRec, 5, ";") + unescapeString("%22")) + ",\n";
					sBody = sBody + addParam("radioLevel", unescapeString("%22") + elementAt(sRec, 6, ";") + unescapeString("%22")) + "\n";
					sBody = sBody + "},\n";
					File.write(iFileJSON, sBody, false);
				}			
			}		
		}
		
		sBody = unescapeString("%22")+"stats"+unescapeString("%22")+": [\n";
		Console.printLn(">>>sBody: "+sBody);
		
		File.write(iFileJSON, sBody, false);
		int iQtdStats = 0;		
		int iRec, iRs = RecordStore.openStore("i:stex>shared", false);
		iRec = RecordStore.getNextRecordId(iRs, 0);
		
		Console.printLn("iRec:"+com.renmevik.wmlsjava.String.toString(iRec));
		Console.printLn("iRs:"+com.renmevik.wmlsjava.String.toString(iRs));
		// Setting PSTATSDES to "1" also affects delDate, which reads the same variable when
		// handleResponse prunes the stores.
		setVar("PSTATSDES","1");
		Console.printLn("PFASE1: " + getVar("PFASE1"));
		// One JSON object is written per eligible stats record. iQtdStats decides whether a ",\n"
		// separator goes before the next object.
		while (isvalid(iRec) && (iRec > 0)) {
			sRec = RecordStore.getRecord(iRs, iRec);
			Console.printLn("sRec: " + sRec);
			// The stats store stays closed while a record is turned into JSON and is reopened at
			// the loop end. iRec must survive the body because the next id is looked up relative
			// to it.
			RecordStore.closeStore(iRs);
			
			if ((subString(sRec,0,8).compareTo(sDate) == 0) && (getVar("PSTATSDES").compareTo("1")!=0)) {
				// today's record is only sent when PSTATSDES is "1"
			} else {
				// Splits the record on ';' into the positional list that elementAtPos reads. This
				// split is shared state, so a later setElementsPos call replaces it.
				setElementsPos(sRec,";",elements(sRec,";"));

				String sBeginNsu = elementAtPos(57);
				String sEndNsu = elementAtPos(58);

				// An empty begin number falls back to the end number. For example, "" and "000123"
				// both report "000123".
				if (sBeginNsu.compareTo("")==0)
					sBeginNsu = sEndNsu;

				// When PFASE1 is set, only the clocks of the first eligible record are written.
				// The store is then reopened and the loop left at once, so the array holds at most
				// one entry; the handle reopened here is closed after the loop.
				if (getVar("PFASE1").compareTo("") != 0) {
					sBody = (iQtdStats > 0 ? ",\n" : "")+"{\n";
					sBody = sBody + addParam("beginClock",unescapeString("%22") + elementAtPos(0) + unescapeString("%22") ) + ",\n";
					sBody = sBody + addParam("endClock",unescapeString("%22") + elementAtPos(1) + unescapeString("%22") ) + "\n";
					sBody = sBody + "}\n";
					File.write(iFileJSON, sBody, false);
					iRs = RecordStore.openStore("i:stex>shared", false);
					iRec = RecordStore.getNextRecordId(iRs, iRec);
					break;
				} else {
					sBody = (iQtdStats > 0 ? ",\n" : "")+"{\n";
					
					sBody = sBody + addParam("beginClock",unescapeString("%22") + elementAtPos(0) + unescapeString("%22") ) + ",\n";
					sBody = sBody + addParam("endClock",unescapeString("%22") + elementAtPos(1) + unescapeString("%22") ) + ",\n";
				
					// addParam turns an empty field into 0, so counters such as bootQty always
					// appear. The OptInt fields below are left out when they are empty or "0".
					sBody = sBody + addParam("bootQty",elementAtPos(50)) + ",\n";
					sBody = sBody + addParamOptInt("checkUpdateQty",elementAtPos(51));
					sBody = sBody + addParamOptInt("callServiceQty",elementAtPos(52));					

					sBody = sBody + addParam("beginNsu",unescapeString("%22") + sBeginNsu + unescapeString("%22")) + ",\n";
					sBody = sBody + addParam("endNsu",unescapeString("%22") + sEndNsu + unescapeString("%22")) + ",\n";
								
					sBody = sBody + addParam("txQty",elementAtPos(2)) + ",\n";
								
					sBody = sBody + unescapeString("%22")+"idleToCv"+unescapeString("%22")+": {\n";
					sBody = sBody + addParam("qty",elementAtPos(3)) + ",\n";
					sBody = sBody + addParam("minTime",elementAtPos(4)) + ",\n";
					sBody = sBody + addParam("maxTime",elementAtPos(5)) + ",\n";
					sBody = sBody + addParam("sumTime",elementAtPos(6)) + "\n";
					sBody = sBody + "},\n";				
					
					sBody = sBody + unescapeString("%22")+"cardRead"+unescapeString("%22")+": {\n";
					sBody = sBody + addParam("chipOkQty",elementAtPos(7)) + ",\n";
					sBody = sBody + addParam("chipErrQty",elementAtPos(8)) + ",\n";
					sBody = sBody + addParam("magOkQty",elementAtPos(9)) + ",\n";
					sBody = sBody + addParam("magErrQty",elementAtPos(10)) + ",\n";
					sBody = sBody + addParam("typedOkQty",elementAtPos(11)) + ",\n";
					sBody = sBody + addParam("typedErrQty",elementAtPos(12)) + ",\n";
					sBody = sBody + addParam("ctlsOkQty",elementAtPos(13)) + ",\n";
					sBody = sBody + addParam("ctlsErrQty",elementAtPos(14)) + "\n";
					sBody = sBody + "},\n";
					
					sBody = sBody + unescapeString("%22")+"dialTime"+unescapeString("%22")+": {\n";
					sBody = sBody + addParam("errQty",elementAtPos(16)) + ",\n";				
					sBody = sBody + addParam("ok1stAttemptQty",elementAtPos(15)) + ",\n";
					sBody = sBody + addParam("ok2ndAttemptQty",elementAtPos(53)) + ",\n";
					sBody = sBody + addParam("okFallbackQty",elementAtPos(54)) + ",\n";
					sBody = sBody + addParam("okMinTime",elementAtPos(17)) + ",\n";
					sBody = sBody + addParam("okMaxTime",elementAtPos(18)) + ",\n";
					sBody = sBody + addParam("okSumTime",elementAtPos(19)) + "\n";
					sBody = sBody + "},\n";
					File.write(iFileJSON, sBody, false);

					sBody = unescapeString("%22")+"socket"+unescapeString("%22")+": {\n";
					sBody = sBody + addParam("errQty",elementAtPos(21)) + ",\n";
					sBody = sBody + addParam("okQty",elementAtPos(20)) + ",\n";
					sBody = sBody + addParam("okMinTime",elementAtPos(22)) + ",\n";
					sBody = sBody + addParam("okMaxTime",elementAtPos(23)) + ",\n";
					sBody = sBody + addParam("okSumTime",elementAtPos(24)) + "\n";
					sBody = sBody + "},\n";
					
					sBody = sBody + unescapeString("%22")+"msg"+unescapeString("%22")+": {\n";
					sBody = sBody + addParam("okQty",elementAtPos(26)) + ",\n";
					sBody = sBody + addParam("deniedQty",elementAtPos(27)) + ",\n";
					sBody = sBody + addParam("errQty",elementAtPos(28)) + ",\n";
					sBody = sBody + addParam("errTOQty",elementAtPos(29)) + "\n";
					sBody = sBody + "},\n";
					
					sBody = sBody + unescapeString("%22")+"sendToResp"+unescapeString("%22")+": {\n";
					sBody = sBody + addParam("qty",elementAtPos(30)) + ",\n";
					sBody = sBody + addParam("minTime",elementAtPos(31)) + ",\n";
					sBody = sBody + addParam("maxTime",elementAtPos(32)) + ",\n";
					sBody = sBody + addParam("sumTime",elementAtPos(33)) + "\n";
					sBody = sBody + "},\n";
					
					sBody = sBody + unescapeString("%22")+"printer"+unescapeString("%22")+": {\n";
					sBody = sBody + addParam("receiptMerchantQty",elementAtPos(34)) + ",\n";
					sBody = sBody + addParam("reprintMerchantQty",elementAtPos(35)) + ",\n";
					sBody = sBody + addParam("receiptCustomerQty",elementAtPos(55)) + ",\n";
					sBody = sBody + addParam("reprintCustomerQty",elementAtPos(56)) + ",\n";
					sBody = sBody + addParam("noCvQty",elementAtPos(60)) + ",\n";
					sBody = sBody + addParam("onlyMerchantQty",elementAtPos(61)) + ",\n";
					sBody = sBody + addParam("bothCvQty",elementAtPos(62)) + ",\n";
					sBody = sBody + addParam("onlyClientQty",elementAtPos(63)) + ",\n";
					sBody = sBody + addParam("linesQty",elementAtPos(36)) + "\n";
					sBody = sBody + "},\n";


					sBody = sBody + addParam("bytesSent",elementAtPos(37)) + ",\n";
					sBody = sBody + addParam("bytesReceived",elementAtPos(38)) + ",\n";
					File.write(iFileJSON, sBody, false);

					sBody = addParam("txPowerCableQty",elementAtPos(39)) + ",\n";
										
					sBody = sBody + unescapeString("%22")+"battery"+unescapeString("%22")+": {\n";
					sBody = sBody + addParam("range0To19Qty",elementAtPos(40)) + ",\n";
					sBody = sBody + addParam("range20To39Qty",elementAtPos(41)) + ",\n";
					sBody = sBody + addParam("range40To59Qty",elementAtPos(42)) + ",\n";
					sBody = sBody + addParam("range60To79Qty",elementAtPos(43)) + ",\n";
					sBody = sBody + addParam("range80To100Qty",elementAtPos(44)) + "\n";
					sBody = sBody + "},\n";

					sBody = sBody + unescapeString("%22")+"signal"+unescapeString("%22")+": {\n";
					sBody = sBody + addParam("range0To19Qty",elementAtPos(45)) + ",\n";
					sBody = sBody + addParam("range20To39Qty",elementAtPos(46)) + ",\n";
					sBody = sBody + addParam("range40To59Qty",elementAtPos(47)) + ",\n";
					sBody = sBody + addParam("range60To79Qty",elementAtPos(48)) + ",\n";
					sBody = sBody + addParam("range80To100Qty",elementAtPos(49)) + "\n";
					sBody = sBody + "},\n";
					
					File.write(iFileJSON, sBody, false);
					
					int iQtd = 0;
					// Field 59 is a '&' list of name=value pairs. The value is written without
					// quotes, so it must be numeric JSON. For example, "A=3&B=5" gives two
					// objects, with values 3 and 5. Empty entries, such as the one after a
					// trailing '&', are skipped.
					String sList = elementAtPos(59);
					sBody = "";
					
					if (sList.compareTo("") != 0) {
						iQtd = elements(sList, "&");
						int iAux;
						
						for (iAux = 0; iAux < iQtd; iAux++) {
							String sElement = elementAt(sList, iAux, "&");
							if (sElement.compareTo("") != 0) {
								sBody = sBody 
										+(sBody.compareTo("") != 0 ? ",\n{":"{") + addParam("name", unescapeString("%22") + elementAt(sElement, 0, "=") + unescapeString("%22") ) + ",\n"
										+addParam("value", elementAt(sElement, 1, "=") ) + "\n}\n";
							}
						}
					}
					
					// The array key is written only when at least one pair was found.
					if (sBody.compareTo("") != 0) {
						sBody  =  unescapeString("%22")+"comType"+unescapeString("%22")+": [\n"+sBody+"\n],\n";
						File.write(iFileJSON, sBody, false);						
					}
					
					// Field 25 uses the same name=value format as field 59 and becomes the "mti"
					// array.
					sList = elementAtPos(25);
					sBody = "";
					
					if (sList.compareTo("") != 0) {
						iQtd = elements(sList, "&");	
						int iAux;					
						
						for (iAux = 0; iAux < iQtd; iAux++) {
							String sElement = elementAt(sList, iAux, "&");
							if (sElement.compareTo("") != 0) {
								sBody = sBody 
										+(sBody.compareTo("") != 0 ? ",\n{":"{") + addParam("name", unescapeString("%22") + elementAt(sElement, 0, "=") + unescapeString("%22") ) + ",\n"
										+addParam("value", elementAt(sElement, 1, "=") ) + "\n}\n";
							}
						}
					}
					
					if (sBody.compareTo("") != 0) {
						sBody  =  unescapeString("%22")+"mti"+unescapeString("%22")+": [\n"+sBody+"\n],\n";
						File.write(iFileJSON, sBody, false);						
					}					
										
					if (true) {
						// Collects error records whose first 8 characters match the stats record's
						// date. Each one is split on '^', and field 11 is itself a '|' list of
						// url, port and tls.
						int iRsExtra = RecordStore.openStore("i:stexerr>shared", false);
						if (isvalid(iRsExtra)) {
							int iRecExtra = RecordStore.getNextRecordId(iRsExtra, 0);
							
							sBody = "";
							iQtd = 0;
							
							while (isvalid(iRecExtra) && (iRecExtra > 0)) {
								String sRecExtra = RecordStore.getRecord(iRsExtra, iRecExtra);
								Console.printLn("sRec Extra: " + sRecExtra);
								
								if (subString(sRecExtra,0,8).compareTo(subString(sRec,0,8)) == 0) {
									// From here on, elementAtPos reads the error record instead of
									// the stats record. Every stats field must therefore be read
									// before this block.
									setElementsPos(sRecExtra,"^",elements(sRecExtra,"^"));
									iQtd++;
									// Every error record from the stats record's day is counted, but at most 3 are
									// written.
									if (iQtd <= 3) {
										sBody = sBody + (sBody.compareTo("") != 0 ? ",\n" : "")+"{\n";
										sBody = sBody + addParamOpt("clock",elementAtPos(0));
										sBody = sBody + addParamOpt("pwCode",elementAtPos(1));
										sBody = sBody + addParamOpt("isoCode",elementAtPos(2));
										sBody = sBody + addParamOpt("isoStep",elementAtPos(3));
										sBody = sBody + addParamOpt("mti",elementAtPos(4));
										sBody = sBody + addParamOpt("codProc",elementAtPos(5));
										sBody = sBody + addParamOpt("bt",elementAtPos(6));										
										sBody = sBody + addParamOpt("url",elementAt(elementAtPos(11),0,"|"));									
										sBody = sBody + addParamOpt("port",elementAt(elementAtPos(11),1,"|"));
										sBody = sBody + addParamOpt("tls",elementAt(elementAtPos(11),2,"|"));
										
										sBody = sBody + addParamOpt("phone",elementAtPos(12));
										sBody = sBody + addParamOpt("prefix",elementAtPos(13));
										sBody = sBody + addParamOpt("sim",elementAtPos(14));
										sBody = sBody + addParamOpt("carrier",elementAtPos(15));
										sBody = sBody + addParamOpt("signal",elementAtPos(16));
										
										sBody = sBody + addParamOpt("dhcp",elementAtPos(17));
										sBody = sBody + addParamOpt("ip",elementAtPos(18));
										sBody = sBody + addParamOpt("netmask",elementAtPos(19));
										sBody = sBody + addParamOpt("gateway",elementAtPos(20));										
										sBody = sBody + addParamOpt("dns1",elementAtPos(21));
										sBody = sBody + addParamOpt("dns2",elementAtPos(22));
										sBody = sBody + addParamOpt("ssid",elementAtPos(23));										
										sBody = sBody + addParamOpt("wifiMode",elementAtPos(24));										

										// These four fields always appear, and prot is last
										// without a comma. That is why every addParamOpt line
										// above carries its own separator.
										sBody = sBody + addParam("comType",unescapeString("%22") + elementAtPos(7) + unescapeString("%22") ) + ",\n";
										sBody = sBody + addParam("devType",unescapeString("%22") + elementAtPos(8) + unescapeString("%22") ) + ",\n";
										sBody = sBody + addParam("conDevice",unescapeString("%22") + elementAtPos(9) + unescapeString("%22") ) + ",\n";										
										sBody = sBody + addParam("prot",unescapeString("%22") + elementAtPos(10) + unescapeString("%22") ) + "\n";
										
										sBody = sBody + "}\n";																		
									}
								}
								iRecExtra = RecordStore.getNextRecordId(iRsExtra, iRecExtra);
							}							
							RecordStore.closeStore(iRsExtra);
							if (sBody.compareTo("") != 0) {
								sBody  =  unescapeString("%22")+"error"+unescapeString("%22")+": [\n"+sBody+"\n],\n";
								File.write(iFileJSON, sBody, false);
							}
						}							
					}
					
					if (true) {
						// Plug-in data for the day comes from one record: field 1 holds the card
						// brand list, field 2 the settlement list, and field 3 the base serial
						// number.
						int iRecExtra, iRsExtra = RecordStore.openStore("i:stexplg>shared", false);
						if (isvalid(iRsExtra)) {
						
							// Only the record whose first ';' field matches the stats record's date is used.
							iRecExtra = RecordStore.findRecord(iRsExtra, subString(sRec,0,8), 0, ";", false);
							
							if (isvalid(iRecExtra) && (iRecExtra > 0)) {
								String sRecExtra = RecordStore.getRecord(iRsExtra, iRecExtra);
								Console.printLn(">>> plg rec="+sRecExtra);
								String sCardAbbrevList = elementAt(sRecExtra, 1, ";");
								
								iQtd =0;
								sBody = "";
								
								if (sCardAbbrevList.compareTo("") != 0) {
									iQtd = elements(sCardAbbrevList, "&");
									int iAux;
									
									for (iAux = 0; iAux < iQtd; iAux++) {
										String sCardAbbrev = elementAt(sCardAbbrevList, iAux, "&");
										if (sCardAbbrev.compareTo("") != 0) {
											sBody = sBody + (sBody.compareTo("") != 0 ? ",\n{" : "{")
													+ addParam("name", unescapeString("%22") + elementAt(sCardAbbrev, 0, "=") + unescapeString("%22") ) + ",\n"
													+ addParam("value", elementAt(sCardAbbrev, 1, "=") ) + "\n}\n";
										}
									}
								}
								
								if (sBody.compareTo("") != 0) {
									sBody  =  unescapeString("%22")+"cardBrand"+unescapeString("%22")+": [\n"+sBody+"\n],\n";
									File.write(iFileJSON, sBody, false);
								}

								String sSettlementList = trim(elementAt(sRecExtra, 2, ";"));
								iQtd =0;
								sBody = "";
								
								if (sSettlementList.compareTo("") != 0) {
									iQtd = elements(sSettlementList, "&");
									int iAux;
									
									for (iAux = 0; iAux < iQtd; iAux++) {
										String sSettlement = elementAt(sSettlementList, iAux, "&");
										if (sSettlement.compareTo("") != 0) {
											// Each settlement entry is hostId=data. The data part
											// is a ',' list: host name at 0, then sale, refund and
											// void quantities and amounts at 1 to 6. Zero or empty
											// counts are left out, and the name is URL-unescaped.
											String sHostData = elementAt(sSettlement, 1, "=");											
											sBody = sBody + (sBody.compareTo("") != 0 ? ",\n" : "")+"{\n";
											sBody = sBody + addParamOpt("hostId",elementAt(sSettlement, 0, "="));
											sBody = sBody + addParamOptInt("saleQty",elementAt(sHostData, 1, ","));
											sBody = sBody + addParamOptInt("saleAmount",elementAt(sHostData, 2, ","));
											sBody = sBody + addParamOptInt("refundQty",elementAt(sHostData, 3, ","));
											sBody = sBody + addParamOptInt("refundAmount",elementAt(sHostData, 4, ","));
											sBody = sBody + addParamOptInt("voidQty",elementAt(sHostData, 5, ","));
											sBody = sBody + addParamOptInt("voidAmount",elementAt(sHostData, 6, ","));
											sBody = sBody + addParam("hostName",unescapeString("%22") + unescapeString(elementAt(sHostData, 0, ",")) + unescapeString("%22"));
											sBody = sBody + "\n}\n";
										}
									}
								}
								
								if (sBody.compareTo("") != 0) {
									sBody  =  unescapeString("%22")+"settlement"+unescapeString("%22")+": [\n"+sBody+"\n],\n";
									File.write(iFileJSON, sBody, false);
								}								
								
								// addParamOpt writes "" when the serial is empty, so writing the
								// result is harmless either way.
								sBody = addParamOpt("btBaseSerialNumber",elementAt(sRecExtra, 3, ";"));
								File.write(iFileJSON, sBody, false);
							}							
							// Closed whether or not a matching record was found.
							RecordStore.closeStore(iRsExtra);
						}						
					}
					
					// "end" is the last member of each stats object and has no trailing comma.
					// This closes the chain of ",\n" separators built above.
					sBody = addParam("end", unescapeString("%22") + "1" + unescapeString("%22") ) + "\n";

					sBody = sBody + "}\n";				
					File.write(iFileJSON, sBody, false);
					
					
					iQtdStats++;					
				}
			}
			iRs = RecordStore.openStore("i:stex>shared", false);			
			iRec = RecordStore.getNextRecordId(iRs, iRec);
		}	
		
		RecordStore.closeStore(iRs);			
		// Closes the stats array and the root object opened in the header section.
		sBody = "]\n}\n";
		File.write(iFileJSON, sBody, false);		
		File.close(iFileJSON);
		// The finished file is dumped to the console; the result of logFile is ignored.
		logFile("i:temp.json");		
		return true;		
	}
	
	/**
	 * Rebuilds the report and posts it, so a retry from handleResponse resends fresh data without
	 * dialling again.
	 */
	public static void send() {
		
		Console.printLn(">>> save json");
		
		if (saveJSON()) {
			String url;
			int iRet;
	
			url = getVar("PSTATSURL");
			// With no PSTATSURL, the URL is derived from PWMAMURL: a last path segment of "TA" is
			// dropped, then the new last segment is replaced with "stats". For example, "a/b/TA"
			// gives "a/stats", "a/b/cfg" gives "a/b/stats", and "a/b/" gives "a/b/stats".
			if (url.compareTo("")==0) {
				url = getVar("PWMAMURL");
				int iLast = elements(url, "/") - 1;
				if (elementAt(url, iLast, "/").compareTo("TA")==0) {
					url = removeAt(url, iLast, "/");
					iLast--;
				}
				url = replaceAt(url, "stats", iLast, "/");
			}
			
			Console.printLn("url = "+url);	
	
			iRet = requestJSON(url);
			
			Console.printLn("ret = "+com.renmevik.wmlsjava.String.toString(iRet));
			
			handleResponse(iRet);
		}		
	}
	
	/**
	 * A non-negative result counts as success. Both branches end by going to VWGO, except for a
	 * retry, which goes back to send and aborts before the shared tail runs.
	 */
	public static void handleResponse(int piRet) {
			
		if (piRet >= 0) {
			
			// Unless PSTATSKEEP is "1", the three stores are pruned through delDate using the same
			// date rule.
			if (getVar("PSTATSKEEP").compareTo("1") != 0) {
				delDate("i:stex>shared");
				delDate("i:stexerr>shared");
				delDate("i:stexplg>shared");
			}
					
			String sAttribName = "name";
			String sNamesList = "responseContent;";
			String sNamesListSepa = ";";
			String sReturnSepa = ";";

			// Searches the parsed response tree for a node named responseContent. The value is
			// stored with a trailing ';', or as just ";" when no such node exists.
			String sResponse = getAttrValues(sAttribName, 1, sNamesList,
					sNamesListSepa, sReturnSepa);
					
			int iRsResp;
			
			// The response store is deleted and recreated, so it only ever holds the latest reply
			// as a single record.
			RecordStore.deleteStore("i:stexresp>shared");
			
			iRsResp = RecordStore.openStore("i:stexresp>shared", true);
			Console.printLn("iRsResp="+com.renmevik.wmlsjava.String.toString(iRsResp));			
			RecordStore.addRecord(iRsResp,sResponse);

			RecordStore.closeStore(iRsResp);
		} else {
			// Retries happen only when PSTATSMAXTRIES is set. With a maximum of 2, failures move
			// vNumTries from empty to 1 and then to 2, and the third failure falls through, so
			// send runs at most max+1 times.
			if (getVar("PSTATSMAXTRIES").compareTo("") != 0) {			
				int iMaxTries = parseInt(getVar("PSTATSMAXTRIES"));
				String sNumTries = getVar("vNumTries");
				int iNumTries = sNumTries.compareTo("") == 0 ? 0 : parseInt(sNumTries);
				
				if (iNumTries < iMaxTries) {
					iNumTries++;
					setVar("vNumTries", com.renmevik.wmlsjava.String.toString(iNumTries));		
					WMLBrowser.go("$(P)stats.wmlsc#send()");
					Lang.abort("");				
				}				
			}	
		}
		// Reached on success or when retries run out; clearing the counter lets the next upload
		// start again from zero.
		setVar("vNumTries", "");
		WMLBrowser.go("$(VWGO)"); 
		Lang.abort("");
	}
	
	/**
	 * Formats one JSON member as a quoted key, a colon and the raw value, and logs it. An empty
	 * value becomes 0, so addParam("txQty", "") gives a txQty member with value 0. Callers add
	 * commas and quotes around string values themselves.
	 */
	static String addParam(String psParam, String psValue) {
		String sRet = unescapeString("%22") + psParam + unescapeString("%22") + ": " + (psValue.compareTo("") == 0 ? "0" : psValue);
		
		Console.printLn(sRet);
		
		return sRet;
	}
	
	/**
	 * Returns a quoted string member plus ",\n", or nothing for an empty value. Callers can chain
	 * it without tracking separators.
	 */
	static String addParamOpt(String psParam, String psValue) {
		if (psValue.compareTo("") != 0)
			return addParam(psParam, unescapeString("%22")+psValue+unescapeString("%22"))+",\n";
		return "";
	}
	
	/**
	 * Like addParamOpt, but the value stays unquoted, and both "" and "0" are left out.
	 */
	static String addParamOptInt(String psParam, String psValue) {
		if (psValue.compareTo("") != 0 && psValue.compareTo("0") != 0)
			return addParam(psParam, psValue)+",\n";
		return "";
	}	
	
	/**
	 * Loads i:temp.json into the XML parser and sends it with an Accept header for JSON. The
	 * transaction status is returned unchanged to send. getAttrValues later walks the parser tree
	 * that is current after this call.
	 */
	static int requestJSON(String psURI) {
		int iRet2;
		
		// Resets the parser first so no tree from an earlier run stays in place.
		XML.reset();
		
		int iHandle = XML.parseFile("i:temp.json");

		WMLBrowser.setVar("PWXHDR1", "Accept: application/json");
		
		iRet2 = XML.transact(iHandle, psURI, "");
		
		File.close(iHandle);
		
		Console.printLn("XML.transact returned "+com.renmevik.wmlsjava.String.toString(iRet2));

		return iRet2;

	}
		
   	/**
   	 * Reads values from the parser tree for each name in psNamesList, split by psSepaIn. It starts
   	 * one level below the first root child. Every name adds either the value found plus psSepaOut,
   	 * or psSepaOut alone, so positions in the result match the list. If no root exists, it returns
   	 * "-1".
   	 */
   	static String getAttrValues (String psAttribName, int piInternSearch, String psNamesList, String psSepaIn, String psSepaOut)
   	{
   		Console.printLn("Inicio getAttrValues");		
   		int iRoot;
   		String sName;
   		String sResponse = "";

   		iRoot = XML.getFirstChild(0);
   		if (iRoot<0)
   			return "-1";
   		
		iRoot = XML.getFirstChild(iRoot);

		int iCont = elements(psNamesList,psSepaIn);
		int i, iAttrib, iNode;
		
        for (i=0;i<iCont;i++)
   		{
   			sName = elementAt(psNamesList,i,psSepaIn);
   			iNode = searchJSONNode(iRoot,psAttribName,sName,piInternSearch);
   			if (iNode != -1)
   			{
   				iAttrib = XML.getFirstAttribute(iNode);
   				// The value is taken from the matched node's attribute that comes after its first
   				// one.
   				String sAttrib = XML.getAttributeValue(XML.getNextAttribute(iNode,iAttrib));
   				sResponse = sResponse + sAttrib + psSepaOut;
   			}
   			else
   				sResponse = sResponse + psSepaOut;
   		}

   		Console.printLn("sResponse: "+sResponse);

   		return sResponse;
   	}
   	
   	/**
   	 * Walks piNode and its following siblings and returns the first node whose attributes match.
   	 * With piInternSearch set to 1, each node's children are searched depth-first before moving to
   	 * the next sibling; any other value checks siblings only. It returns -1 when nothing matches.
   	 */
   	static int searchJSONNode(int piNode, String psAttribName, String psAttribValue, int piInternSearch)
   	{
   		int iValue, iChild;
   		int iNode = piNode;
   		
        while (iNode != -1)
        {
            if (nodeJsonHasAttrib(iNode,psAttribName,psAttribValue) != 0)
            	return iNode;
            if (piInternSearch ==1)
            {
            	iChild = XML.getFirstChild(iNode);
            	if (iChild ==-1)
            		iNode = XML.getNextSibling(iNode);
            	else
            	{
            		iValue = searchJSONNode(iChild,psAttribName,psAttribValue,piInternSearch);
            		if (iValue != -1)
            			return iValue;
            		iNode = XML.getNextSibling(iNode);
            	}
            }
            else
            	iNode = XML.getNextSibling(iNode);
        }
        return -1;
   	}
   	
   	/**
   	 * Returns 1 when any attribute of the node has exactly the given name and value, and 0
   	 * otherwise, including when the node has no attributes.
   	 */
   	static int nodeJsonHasAttrib(int piNode, String psAttribName, String psAttribValue)
   	{
   		int iAttrib = XML.getFirstAttribute(piNode);
        while (iAttrib != -1)
        {
        	if (com.renmevik.wmlsjava.String.compare(XML.getAttributeName(iAttrib),psAttribName) == 0)
        		if (com.renmevik.wmlsjava.String.compare(XML.getAttributeValue(iAttrib),psAttribValue) == 0)
        			return 1;
            iAttrib = XML.getNextAttribute(piNode,iAttrib);
        }
        return 0;
   	}
}
