/*
 * Offers maintenance and diagnostic entry points for a payment-terminal script. They dump browser
 * variables and record stores to the console, print the configuration, set or read a named
 * variable, switch log flags, wipe stored configuration, and load AID and public-key tables into
 * the PIN pad. Most entry points take their input from browser variables such as vNome, vValor and
 * vStrNm, then navigate to $(PUIDLE) and call Lang.abort. The table loaders build fixed-width
 * records by joining padded fields from a store record and from terminal variables. They send each
 * record with PINPad.loadTableRec between loadTableInit and loadTableEnd. Per-merchant stores are
 * named "02C" plus an ID looked up through the &-separated WACOMMID list.
 */
package com.sylefen.pwjar.scripts;

import com.renmevik.wmlsjava.Console;
import com.renmevik.wmlsjava.Dialogs;
import com.renmevik.wmlsjava.Lang;
import com.renmevik.wmlsjava.PINPad;
import com.renmevik.wmlsjava.Printer;
import com.renmevik.wmlsjava.RecordStore;
import com.renmevik.wmlsjava.WMLBrowser;
import com.renmevik.wmlsjava.Wmls2Java;

public class dsv extends Wmls2Java {
	



	// "02" for the known debit AIDs, "01" for any other application
	static String getApplicationType(String psAID)
	{  
		String sEmvAIDDebitVisa = "A0000000032010;";
		String sEmvAIDDebitMaster = "A0000000043060;";
		// Appending ";" to psAID forces a whole-entry match: "A0000000032010;" is found at index 0
		// and gives "02", while a prefix such as "A00000000320;" is not found.
		if(com.renmevik.wmlsjava.String.find(sEmvAIDDebitVisa,psAID+";") >=0){
			return "02";
		}
		if(com.renmevik.wmlsjava.String.find(sEmvAIDDebitMaster,psAID+";")>=0){
			return "02";
		}
		return "01";
	}


	 static void clearCommList()
	 { 
		String sListCom = WMLBrowser.getVar("WACOMMID");
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>>LIST_COMERCIO_ID LIMPANDO=[" + sListCom + "]");
		// The count is one less than the number of &-separated elements, so the element after the
		// last "&" is not visited; for a list ending in "&", that is the empty tail.
		int iQtd = (com.renmevik.wmlsjava.String.elements(sListCom,"&")-1);
		for (int iPos=0;iPos<iQtd ;iPos++){
			String sCom = com.renmevik.wmlsjava.String.elementAt(sListCom,iPos,"&");
			// The part of each entry before "=" is the key. The value that getVarFromEnv returns
			// for that key under WACOMMID, prefixed with "02C", names the merchant store to
			// delete.
			RecordStore.deleteStore("02C"+WMLBrowser.getVarFromEnv("WACOMMID",com.renmevik.wmlsjava.String.elementAt(sCom,0,"=")));
		}
		// The list is read before it is blanked here, so every per-merchant store above is deleted
		// first and the list is emptied only afterwards.
		WMLBrowser.setEnv("WACOMMID","");
	}



	public static void telecarga()
	{ 
		// Sets the download URL and a ";"-separated host list before handing control to the update
		// check in cfgConexion2.wsc.
		WMLBrowser.setVar("WAMAMURL","http://203.0.113.150/portalrs/TA");

		WMLBrowser.setVar("PLISTAIPVNHOST","192.168.1.150;203.0.113.150");

		WMLBrowser.go("$(P)cfgConexion2.wsc#goTMSCheckUpdates()");
		Lang.abort("");  
	}

	public static void heartBeat() {
		// The logged request text is only a console trace; the navigation that follows goes to the
		// sendHeartbeat function.
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>>>request=[pwmam://POSWEB?action=setenv&WSENDSTATS=1&back=true]");
		WMLBrowser.go("$(P)cfgConexion2.wsc#sendHeartbeat");
		Lang.abort("");  
	}


	public static void printConfig() {
		 Printer.open();
		 Printer.printLn("** CONFIGURACAO POSWEB **\n");
		 Printer.printLn("MASTER: "+  WMLBrowser.getVar("PWMAMVERSION"));
		 Printer.printLn("POSWEB: "+ WMLBrowser.getVar("#VWVER") + WMLBrowser.getVar("#VWSVER") );
		 Printer.printLn("POSNET: "+ WMLBrowser.getVar("#PNDLL"));
		 Printer.printLn("IP: "+ WMLBrowser.getVar("#IPDLL"));
		 Printer.printLn("OS :"+ WMLBrowser.getVar("VWOSVER"));
		 Printer.printLn("\n\n");
		 Printer.printLn("MODELO: "+ WMLBrowser.getVar("MODELNO"));
		 Printer.printLn("NUMERO SERIAL: "+ WMLBrowser.getVar("SERLNO"));
		 Printer.printLn("NUMERO LOGICO: "+ WMLBrowser.getVar("WATerminalID"));
		 Printer.printLn("\n\n");
		 Printer.printLn("VWLOG: "+ WMLBrowser.getVar("VWLOG"));
		 Printer.printLn("VCLOG: "+ WMLBrowser.getVar("VCLOG"));
		 Printer.printLn("VNLOG: "+ WMLBrowser.getVar("VNLOG"));
		 Printer.printLn("VTLOG: "+ WMLBrowser.getVar("VTLOG"));
		 Printer.printLn("VILOG: "+ WMLBrowser.getVar("VILOG"));
		 Printer.printLn("PPLOG: "+ WMLBrowser.getVar("PPLOG"));
		 // padLeft on an empty string yields PCVLF newline characters, so a PCVLF of 4 adds four
		 // blank lines after the report before the printer is closed.
		 Printer.printLn(com.renmevik.wmlsjava.String.padLeft("","\n",Lang.parseInt(WMLBrowser.getVar("PCVLF")))); 
		 Printer.close();
	     WMLBrowser.go("$(PUIDLE)");
	     Lang.abort("");  
	}

	/**
	 * A psOp of 1 sets a browser variable; any other value writes to the environment. The target
	 * name is read from vNome.
	 */
	public static void setVar(int psOp) {
	    if (psOp == 1)
	      WMLBrowser.setVar(WMLBrowser.getVar("vNome"), "$(vValor)");
	    else
	      WMLBrowser.setEnv(WMLBrowser.getVar("vNome"), "$(vValor)");
	    WMLBrowser.go("$(PUIDLE)");
	    Lang.abort("");  
	}

	public static void getVar() {
	    // Shows the name held in vNome and the value of the variable that name points to, for
	    // example "WAADQ: 3".
	    Dialogs.alert(WMLBrowser.getVar("vNome") + ": " + WMLBrowser.getVar(WMLBrowser.getVar("vNome")));
	    WMLBrowser.go("$(PUIDLE)");
	    Lang.abort("");  
	}

	public static void log(int psAtivar) {
	    
	    // With psAtivar 0, all eight v* log variables are blanked, and ";;;;;;;;" gives each of
	    // the eight names an empty value. With any other value, their current values are sent
	    // unchanged.
	    if (psAtivar == 0)
	      WMLBrowser.setVarList("vVNLOGD;vVNLGAF;vVWLOG;vVCLOG;vVNLOG;vVTLOG;vVILOG;vPPLOG;", ";;;;;;;;");
						
	    // VWRESUME is set before the pwmam request so that, with back=true, there is an idle
	    // target to resume to.
	    WMLBrowser.setEnv("VWRESUME","$(PUIDLE)");

		// Each v-prefixed variable is forwarded as the setenv parameter of the same name without
		// the v, such as vVCLOG becoming VCLOG.
		WMLBrowser.go("pwmam://POSWEB?action=setenv&VNLOGD=" + WMLBrowser.getVar("vVNLOGD") + "&VNLGAF=" + WMLBrowser.getVar("vVNLGAF") + "&VWLOG=" + WMLBrowser.getVar("vVWLOG") + "&VCLOG=" + WMLBrowser.getVar("vVCLOG") + "&VNLOG=" + WMLBrowser.getVar("vVNLOG") + "&VTLOG=" + WMLBrowser.getVar("vVTLOG") + "&VILOG=" + WMLBrowser.getVar("vVILOG") + "&PPLOG=" + WMLBrowser.getVar("vPPLOG") + "&back=true");
		Lang.abort("");  
	}

	public static void logvars() {
		// The "processing" dialog is shown on every platform except when ISANDROID is exactly "1".
		if (WMLBrowser.getVar("ISANDROID").compareTo("1") != 0)
			Dialogs.show("\nPROCESSANDO...");
		
		String sName=WMLBrowser.getFirstVarName();
		
		// getFirstVarName and getNextVarName share one iteration cursor, so nothing called inside
		// this loop may start another variable walk. The loop ends at the first name that isvalid
		// rejects.
		while (isvalid(sName) ){
			logv(sName);
			sName=WMLBrowser.getNextVarName();
		}
		printRs("func");
		printRs("rsTablesIso");
		printRs("rsTablesParsed");
		printRs("dbDetailPos");
		printRs("rsRev");
		printRs("rsEmvP");
		printRs("rsTrx");
		printRs("rsTrxDp");
		printRs("rsTrxTemp");
		printRs("rsTrxTempAux");
		printRs("rsTrxTCC");
		printRs("rsTrxTCCTemp");
		printRs("rsTrxDCC");
		printRs("rsT");
		printRs("rsBinesDif");
		printRs("rsBinCuoDif");
		printRs("rsPropina");
		printRs("01");
		printRs("02");
		printRs("03");
		printRs("04");
		
		String sListCom = WMLBrowser.getVar("WACOMMID");
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>>LIST_COMERCIO_ID=[" + sListCom + "]");
		int iQtd = (com.renmevik.wmlsjava.String.elements(sListCom,"&")-1);
		for (int iPos=0;iPos<iQtd ;iPos++){
			String sCom = com.renmevik.wmlsjava.String.elementAt(sListCom,iPos,"&");
			// The per-merchant store names are derived the same way as in clearCommList, so every
			// store that desconfig would delete is also dumped here.
			printRs("02C"+WMLBrowser.getVarFromEnv("WACOMMID",com.renmevik.wmlsjava.String.elementAt(sCom,0,"=")));
		}
		
		printRs("rsComercio");
		printRs("dbPosSinTarjetas");
		printRs("dbRefOffline");
		printRs("rsaux" + com.renmevik.wmlsjava.String.toString(0));
		printRs("rsaux" + com.renmevik.wmlsjava.String.toString(1));
		printRs("rsaux" + com.renmevik.wmlsjava.String.toString(2));	
		printRs("rsadvice");
		printRs("rsadj");
		printRs("rsMetricas");
		printRs("rsMetricasRE");
		WMLBrowser.go("$(PUIDLE)");
		Lang.abort("");  
	}

	
	static void logv(String psName) {
    int iLen,iLenTrim;
    // Logs the name, its length and, only when they differ, its trimmed length. A value of "ab  "
    // logs "length=4, trim=2".
    String sValue=WMLBrowser.getVar(psName);

    iLen=com.renmevik.wmlsjava.String.length(sValue);
    iLenTrim=com.renmevik.wmlsjava.String.length(com.renmevik.wmlsjava.String.trim(sValue));

    Console.printLn(psName+" : length="+com.renmevik.wmlsjava.String.toString(iLen)+((iLen==iLenTrim)?"":", trim="+com.renmevik.wmlsjava.String.toString(iLenTrim)));
    // At most five 100-character chunks are printed, so only the first 500 characters of a longer
    // value appear, and an empty value prints no chunk lines.
    for (int i=0;i<5;i++){
    	String sPart=com.renmevik.wmlsjava.String.subString(sValue,i*100,100);
    	if (sPart.compareTo("")==0)
	      break;
	    Console.printLn("\t["+sPart+"]");
	}		
	}

	/**
	 * Logs the record count and every record of the store named in psName, or, when psName is
	 * empty, of the store named in vStrNm.
	 */
	public static void printRs(String psName) {	
		String sStrNm=com.renmevik.wmlsjava.String.isEmpty(psName)?WMLBrowser.getVar("vStrNm"):psName;
		// The store is opened with false as the second argument. Its handle is closed after the
		// walk below.
		int iRs=RecordStore.openStore(sStrNm, false);
		Console.printLn("RecordStore: "+sStrNm+" #reg: "+com.renmevik.wmlsjava.String.toString(RecordStore.getNumRecords(iRs)));

		String sValue;
		// Starting from ID 0 returns the first record. The walk stops when the returned ID is
		// invalid or not positive.
		int iId=RecordStore.getNextRecordId(iRs,0);
	    while (isvalid(iId) && iId>0) {
	    	sValue=RecordStore.getRecord(iRs,iId);
	    	// Each record prints in up to five 400-character chunks, so at most 2000 characters
	    	// show. Chunks after the first are indented by eight tabs to line up under the first.
	    	for (int i=0;i<5;i++){
	    		String sPart=com.renmevik.wmlsjava.String.subString(sValue,i*400,400);
	    		if (sPart.compareTo("")==0)
		          break;
		        Console.printLn(((i==0)?"":"\t\t\t\t\t\t\t\t")+"["+sPart+"]");
			}		
	    	iId=RecordStore.getNextRecordId(iRs,iId);
		}

		RecordStore.closeStore(iRs);
		Console.printLn(" ");
		// printRs navigates to idle on every call, and logvars calls it many times in a row before
		// its own final navigation.
		WMLBrowser.go("$(PUIDLE)");
	  }

	public static void keyPP() {


		// Queries the PIN pad, then runs one key-slot query per key kind, with each command string
		// paired with the label that setChaves prints.
		PINPad.getInfo("00");
		setChaves("02008K3000009","DES");
		setChaves("02008K3100009","3DES");
		setChaves("02008K3200009","DUKPT");
		setChaves("02008K3300009","DUKPT");

	    WMLBrowser.go("$(PUIDLE)");
	    Lang.abort("");  
	}

	static void setChaves(String psK3,String psTipo) {


		String sRetorno="";
		// vPPGen is cleared before the command so that a failed call cannot leave an earlier
		// response to be logged or parsed.
		WMLBrowser.setVar("vPPGen",""); 

		int iR = PINPad.genericCmd(psK3,"vPPGen");
		Console.printLn("vPPGen= " + WMLBrowser.getVar("vPPGen"));

		if (iR==0) {
			 sRetorno = WMLBrowser.getVar("vPPGen");
			 // A zero result means the response holds one flag character per slot at indexes 3 to
			 // 12. A "1" at index 5, for example, logs slot "02" under the given label.
			 for (iR=0;iR<10;iR++) {
				if (com.renmevik.wmlsjava.String.charAt(sRetorno,iR+3).compareTo("1")==0) {
					Console.printLn("  chave posição "+com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(iR),"0",2)+": ");



					Console.printLn("\t "+psTipo+" \n");

					Console.printLn("\nPOS "+com.renmevik.wmlsjava.String.toString(iR)+" - "+psTipo);

				}
			}
		}

	}

	public static void desconfig() { 
		// Deletes the fixed transaction, table and parameter stores, then the per-merchant stores
		// through clearCommList, then resets the related environment entries. A new browser
		// context then discards the current variables before returning to idle.
		RecordStore.deleteStore("rsTrx");
		RecordStore.deleteStore("rsTablesParsed");
		RecordStore.deleteStore("rsTablesIso");
		RecordStore.deleteStore("rsTrxTemp");
		RecordStore.deleteStore("01");
		RecordStore.deleteStore("02");
		RecordStore.deleteStore("03");
		RecordStore.deleteStore("04");
		RecordStore.deleteStore("04");
		clearCommList();
		RecordStore.deleteStore("rsEmvP");
		RecordStore.deleteStore("rsComercio");
		RecordStore.deleteStore("rsRev");
		WMLBrowser.setEnv("vNumComercios","0");
		WMLBrowser.setEnv("WAEMVP","");
		WMLBrowser.setEnv("WAReversalID","");
		WMLBrowser.setEnv("WASTATUS","");
		WMLBrowser.newContext();
		WMLBrowser.go("$(PUIDLE)");
		Lang.abort("");  
	}

	public static void delStore() {

		RecordStore.deleteStore(WMLBrowser.getVar("vStrNm"));
		WMLBrowser.go("$(PUIDLE)");
	  Lang.abort("");  
	}

	public static void tstLoadTb() {
	
		PINPad.open(); 
		Lang.parseInt(WMLBrowser.getVar("WAADQ"));
		// Runs once for each acquirer index from 1 to 25. The two-digit code ("01" to "25")
		// prefixes the table-init argument, so index 3 opens "030".
		for (int iT01Current=1; iT01Current<26; iT01Current++) {  

		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] Adquirente=[" + com.renmevik.wmlsjava.String.toString(iT01Current) + "]");
		PINPad.loadTableInit(com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(iT01Current),"0",2)+"0");
		// The merchant is taken from WAComercio on every pass, so the same AID records are loaded
		// under each acquirer index.
		int iRS = RecordStore.openStore("02C"+WMLBrowser.getVarFromEnv("WACOMMID",WMLBrowser.getVar("WAComercio")), false);
		int iNumRec = RecordStore.getNumRecords(iRS);
		String sListAID = "";
		if( isvalid(iRS) ) {
			int iRec = RecordStore.findFirstRecord(iRS);
			while( isvalid(iRec) && iRec>0) {
				String sOcorr = emvLoadTableAIDCLS(RecordStore.getRecord(iRS,iRec), com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(iT01Current),"0",2));
				// Each record adds the acquirer code and its occurrence ID. For acquirer 3 with
				// records "01" and "02", the list grows to "03010302".
				sListAID = sListAID + com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(iT01Current),"0",2) + sOcorr; 
				iRec = RecordStore.findNextRecord(iRS);
			}
			RecordStore.closeStore(iRS);
		}
		// Stored as a two-digit record count followed by the list. The example above gives
		// WAEmvAidList3 = "0203010302".
		WMLBrowser.setEnv("WAEmvAidList" + com.renmevik.wmlsjava.String.toString(iT01Current), com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(iNumRec),"0",2) + sListAID);

		// Every public-key record in store "03" is loaded under the same acquirer code before
		// loadTableEnd closes this pass.
		iRS = RecordStore.openStore("03", false);
		if( isvalid(iRS) ) {
			int iRec = RecordStore.findFirstRecord(iRS);
			while( isvalid(iRec) && iRec>0) {
				emvLoadTablePublicKey(RecordStore.getRecord(iRS,iRec), com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(iT01Current),"0",2));
				iRec = RecordStore.findNextRecord(iRS);
			}
			RecordStore.closeStore(iRS);
		}
		PINPad.loadTableEnd();

		} 
	}

	static String emvLoadTableAID(String psT02Record, String psAdq)  {

		// A record holds the occurrence ID before the first ";" and the variable string with the
		// vT02 fields after it.
		String sIdOcorrencia = com.renmevik.wmlsjava.String.elementAt(psT02Record,0,";");
		String sT02Vars = com.renmevik.wmlsjava.String.elementAt(psT02Record,1,";");



		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] LOAD TABLE=[NOT CLTS]");
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] emvLoadTableAID psT02Record=[" + psT02Record + "]");
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] emvLoadTableAID sIdOcorrencia=[" + sIdOcorrencia + "]");
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] emvLoadTableAID sT02Vars=[" + sT02Vars + "]");

		String sAID = com.renmevik.wmlsjava.String.trim(WMLBrowser.getVarFromStr(sT02Vars,"vT02AID"));
		String sApplicationType = getApplicationType(sAID);
		// The length field counts bytes as half the hex characters, padded to two digits, so a
		// 14-character AID gives "07". The AID is then zero-padded on the right to 32 characters.
		String sAIDLength = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(com.renmevik.wmlsjava.String.length(sAID)/2),"0",2);
		sAID = com.renmevik.wmlsjava.String.padRight(sAID,"0",32);

		String sInput = sAIDLength + sAID + sApplicationType 
					+ com.renmevik.wmlsjava.String.padLeft("", " ", 16)	
					+ "03"
					+ WMLBrowser.getVarFromStr(sT02Vars,"vT02Version1")
					+ WMLBrowser.getVarFromStr(sT02Vars,"vT02Version2")
					+ WMLBrowser.getVarFromStr(sT02Vars,"vT02Version3")
					+ com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(Lang.parseInt(WMLBrowser.getVar("PCOUNTRYC"))),"0",3)
					+ com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(Lang.parseInt(WMLBrowser.getVar("WT01CodMoneda"))),"0",3)
					+ "0"
					+ com.renmevik.wmlsjava.String.padRight(WMLBrowser.getVar("WT01CodComercio"), " ",15)
					+ "6111"
					+ WMLBrowser.getVar("WATerminalID");
					String sTerminalCapabilities = WMLBrowser.getVar("WT01CapacidadesTerminal");
					String sAddTermCapatilities = WMLBrowser.getVar("WT01CapacidadesAddTerm");

					// An all-zero capability value from the terminal variables means it is not
					// set, so the PEMVTC and PEMVADDTC defaults are used instead.
					if (sTerminalCapabilities.compareTo("000000") == 0) {
						sTerminalCapabilities = WMLBrowser.getVar("PEMVTC");
					}
					if (sAddTermCapatilities.compareTo("0000000000") == 0) {
						sAddTermCapatilities = WMLBrowser.getVar("PEMVADDTC");
					}
					sInput = sInput  
					+ sTerminalCapabilities
					+ sAddTermCapatilities
					+ WMLBrowser.getVar("WT01TipoTerminal")
					+ WMLBrowser.getVarFromStr(sT02Vars,"vT02TACDefault")
					+ WMLBrowser.getVarFromStr(sT02Vars,"vT02TACDenial")
					+ WMLBrowser.getVarFromStr(sT02Vars,"vT02TACOnline");
					// The floor limit is converted to hex and left-padded with zeros to eight
					// characters. A hex result of "1388" becomes "00001388".
					String sFloorLimitHexa = com.renmevik.wmlsjava.String.padLeft(Lang.intToHex(Lang.parseInt(WMLBrowser.getVarFromStr(sT02Vars,"vT02LimitePiso")),true),"0",8);
					// subString takes a start and a length, so these take characters 2 to 3 of the
					// target percentage, 4 to 11 of the threshold and 2 to 3 of the maximum
					// percentage. This group appears twice in a row.
					String sInput1 = sInput + sFloorLimitHexa
					+ com.renmevik.wmlsjava.String.subString(WMLBrowser.getVar("WT01TargetPercentage"),2,2)
					+ com.renmevik.wmlsjava.String.subString(WMLBrowser.getVar("WT01TresholdValueRandon"),4,8)
					+ com.renmevik.wmlsjava.String.subString(WMLBrowser.getVar("WT01MaximunTargetPerc"),2,2)
					+ sFloorLimitHexa
					+ com.renmevik.wmlsjava.String.subString(WMLBrowser.getVar("WT01TargetPercentage"),2,2)
					+ com.renmevik.wmlsjava.String.subString(WMLBrowser.getVar("WT01TresholdValueRandon"),4,8)
					+ com.renmevik.wmlsjava.String.subString(WMLBrowser.getVar("WT01MaximunTargetPerc"),2,2)
					+ com.renmevik.wmlsjava.String.padRight(com.renmevik.wmlsjava.String.trim(WMLBrowser.getVarFromStr(sT02Vars,"vT02TDOL")),"0",40)
					+ com.renmevik.wmlsjava.String.padRight(com.renmevik.wmlsjava.String.trim(WMLBrowser.getVarFromStr(sT02Vars,"vT02DDOL")),"0",40)
					+ "Y1Z1Y3Z3";

					// The header is "01", the size "284", "1", then the acquirer code and
					// occurrence ID. It matches the header that emvLoadTableAIDCLS builds when it
					// keeps its default size.
					String sInput3 = "012841"
					+ psAdq
					+ sIdOcorrencia
					+ sInput1;

					Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] emvLoadTableAID=[" + sInput3 + "]");
					PINPad.loadTableRec(sInput3);

					// Compares only the first 14 characters of the zero-padded AID and records the
					// occurrence ID of a matching AID in an environment index.
					if (com.renmevik.wmlsjava.String.subString(sAID,0,14) .compareTo("A0000000032010") == 0)
						WMLBrowser.setEnv("WAVISADEBITIDX",sIdOcorrencia);
					else if (com.renmevik.wmlsjava.String.subString(sAID,0,14) .compareTo("A0000000041010") == 0)
						WMLBrowser.setEnv("WAMASTERDEBITIDX",sIdOcorrencia);
					else if (com.renmevik.wmlsjava.String.subString(sAID,0,14) .compareTo("A0000000651010") == 0)
						WMLBrowser.setEnv("WAJCBIDX",sIdOcorrencia);

					return sIdOcorrencia;
				} 


	static String emvLoadTableAIDCLS(String psT02Record, String psAdq) {
		String sIdOcorrencia = com.renmevik.wmlsjava.String.elementAt(psT02Record,0,";");
		String sT02Vars = com.renmevik.wmlsjava.String.elementAt(psT02Record,1,";");

		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] LOAD TABLE=[CLTS]");
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] emvLoadTableAID psT02Record=[" + psT02Record + "]");
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] emvLoadTableAID sIdOcorrencia=[" + sIdOcorrencia + "]");
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] emvLoadTableAID sT02Vars=[" + sT02Vars + "]");

		String sAID = com.renmevik.wmlsjava.String.trim(WMLBrowser.getVarFromStr(sT02Vars,"vT02AID"));
		String sApplicationType = getApplicationType(sAID);
		String sAIDLength = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(com.renmevik.wmlsjava.String.length(sAID)/2),"0",2);
		sAID = com.renmevik.wmlsjava.String.padRight(sAID,"0",32);

		String sInput = sAIDLength + sAID + sApplicationType 
					+ com.renmevik.wmlsjava.String.padLeft("", " ", 16)
					+ "03"
					+ WMLBrowser.getVarFromStr(sT02Vars,"vT02Version1")
					+ WMLBrowser.getVarFromStr(sT02Vars,"vT02Version2")
					+ WMLBrowser.getVarFromStr(sT02Vars,"vT02Version3")
					+ com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(Lang.parseInt(WMLBrowser.getVar("PCOUNTRYC"))),"0",3)
					+ com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(Lang.parseInt(WMLBrowser.getVar("WT01CodMoneda"))),"0",3)
					+ "0"
					+ com.renmevik.wmlsjava.String.padRight(WMLBrowser.getVar("WT01CodComercio"), " ",15)
					+ "6111"
					+ WMLBrowser.getVar("WATerminalID");
					String sTerminalCapabilities = WMLBrowser.getVar("WT01CapacidadesTerminal");
					String sAddTermCapatilities = WMLBrowser.getVar("WT01CapacidadesAddTerm"); 

					if (sTerminalCapabilities.compareTo("000000") == 0) {
						sTerminalCapabilities = WMLBrowser.getVar("PEMVTC");
					}
					if (sAddTermCapatilities.compareTo("0000000000") == 0) {
						sAddTermCapatilities = WMLBrowser.getVar("PEMVADDTC");

					}

					String sInput1 = sInput  
					+ sTerminalCapabilities
					+ sAddTermCapatilities
					+ WMLBrowser.getVar("WT01TipoTerminal")
					+ WMLBrowser.getVarFromStr(sT02Vars,"vT02TACDefault")
					+ WMLBrowser.getVarFromStr(sT02Vars,"vT02TACDenial")
					+ WMLBrowser.getVarFromStr(sT02Vars,"vT02TACOnline");

					// Unlike the other loader, this record carries three more limits from
					// vT02LimPisoCLESS, vT02LimTrans and vT02LimVeriTarj, each converted to eight
					// zero-padded hex characters.
					int sFloorLimit = Lang.parseInt(WMLBrowser.getVarFromStr(sT02Vars,"vT02LimitePiso"));
					String sFloorLimitHexa = com.renmevik.wmlsjava.String.padLeft(Lang.intToHex(sFloorLimit,true),"0",8);

					String sFloorLimitCLS = com.renmevik.wmlsjava.String.padLeft(Lang.intToHex(Lang.parseInt(WMLBrowser.getVarFromStr(sT02Vars,"vT02LimPisoCLESS")),true),"0",8);
					String sTransLimit = com.renmevik.wmlsjava.String.padLeft(Lang.intToHex(Lang.parseInt(WMLBrowser.getVarFromStr(sT02Vars,"vT02LimTrans")),true),"0",8);
					String sTarjLimit = com.renmevik.wmlsjava.String.padLeft(Lang.intToHex(Lang.parseInt(WMLBrowser.getVarFromStr(sT02Vars,"vT02LimVeriTarj")),true),"0",8);

					String sInput2 = sInput1
					+ sFloorLimitHexa
					+ "01"
                      + ((WMLBrowser.getVar("WMODELCLS").compareTo("1") == 0) ?
                      		(	"2"

                      		) : ("0")
                      )
					+sTransLimit
					+sFloorLimitCLS
					+sTarjLimit
					+"00000"
					+com.renmevik.wmlsjava.String.padRight(com.renmevik.wmlsjava.String.trim(WMLBrowser.getVarFromStr(sT02Vars,"vT02TDOL")),"0",40)
					+com.renmevik.wmlsjava.String.padRight(com.renmevik.wmlsjava.String.trim(WMLBrowser.getVarFromStr(sT02Vars,"vT02DDOL")),"0",40)
					+"Y1Z1Y3Z3";

					// The size field in the header follows the extra data appended below. With
					// WAIPVER "13" and WMODELCLS not "1", it stays "284" and nothing is added.
					String sTam = "284";
					if ( (WMLBrowser.getVar("WAIPVER").compareTo("13") != 0) || (WMLBrowser.getVar("WMODELCLS").compareTo("1") == 0))
					{
					    // 314 is 284 plus the 30 characters added next: either 30 zeros, or the
					    // three TAC fields when WMODELCLS is "1".
					    sTam = "314";

					    if (WMLBrowser.getVar("WMODELCLS").compareTo("1") != 0) {
					        sInput2 = sInput2 +
				            com.renmevik.wmlsjava.String.padLeft("", "0", 30);
					    } 
					    else {
					        sInput2 = sInput2
					                + WMLBrowser.getVarFromStr(sT02Vars,"vT02TACDefault")
					                + WMLBrowser.getVarFromStr(sT02Vars,"vT02TACDenial")
					                + WMLBrowser.getVarFromStr(sT02Vars,"vT02TACOnline");
					    }


					    if (WMLBrowser.getVar("WAIPVER").compareTo("13") != 0) {
				            // 331 is 314 plus 17: a six-digit capability value, "1", and a
				            // ten-digit additional capability value, the widths that the all-zero
				            // checks above compare against.
				            sTam = "331";
				            sInput2 = sInput2 +sTerminalCapabilities
				        	+ "1"
				        	+sAddTermCapatilities;
					    }
					}

					// With WAIPVER "12", WMODELCLS "0", acquirer "03" and occurrence "05", the
					// header is "0133110305" followed by the record body.
					String sInput3 = "01" + sTam + "1" + psAdq + sIdOcorrencia + sInput2;
					


					Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] emvLoadTableAID=[" + sInput3 + "]");
					PINPad.loadTableRec(sInput3);

					if (com.renmevik.wmlsjava.String.subString(sAID,0,14) .compareTo("A0000000032010") == 0)
						WMLBrowser.setEnv("WAVISADEBITIDX",sIdOcorrencia);

					// Raises WACTLSLIMIT to this AID's transaction limit when it is larger,
					// compared as floats. After the load loop it holds the largest vT02LimTrans
					// loaded.
					if (Lang.parseFloat(WMLBrowser.getVar("WACTLSLIMIT")) < Lang.parseFloat(WMLBrowser.getVarFromStr(sT02Vars,"vT02LimTrans")))
						WMLBrowser.setEnv("WACTLSLIMIT",WMLBrowser.getVarFromStr(sT02Vars,"vT02LimTrans"));

					return sIdOcorrencia;
				}


	static void emvLoadTablePublicKey(String psT03Record, String psAdq) {
		String sIdOcorrencia = com.renmevik.wmlsjava.String.elementAt(psT03Record,0,";");
		String sT03Vars = com.renmevik.wmlsjava.String.elementAt(psT03Record,1,";");

		// The public-key record is the "016112" header, acquirer code and occurrence ID, then the
		// RID, key index, "001", the exponent zero-padded to six characters, characters 1 to 3 of
		// vT03KeyLEN, the key zero-padded to 496 characters, and 83 closing zeros.
		PINPad.loadTableRec("016112" + psAdq + sIdOcorrencia

				+ WMLBrowser.getVarFromStr(sT03Vars,"vT03KeyRID") 


				+ WMLBrowser.getVarFromStr(sT03Vars,"vT03KeyIndex") 

				+ "001"

				+ com.renmevik.wmlsjava.String.padRight(WMLBrowser.getVarFromStr(sT03Vars,"vT03KeyExponent"),"0",6)

				+ com.renmevik.wmlsjava.String.subString(WMLBrowser.getVarFromStr(sT03Vars,"vT03KeyLEN"),1,3)
				+ com.renmevik.wmlsjava.String.padRight(WMLBrowser.getVarFromStr(sT03Vars,"vT03Key"),"0",496)

				+ com.renmevik.wmlsjava.String.padRight("","0",83));
	}


	public static void testLoadTable(int piLT)  {

		PINPad.open();
		// Loads one fixed record chosen by piLT 1, 2 or 3 under table init "031". Any other value
		// opens and ends the load with no record in between.
		PINPad.loadTableInit("031");

		if (piLT == 1)
			PINPad.loadTableRec("013141030107A000000003101000000000000000000001                03008C008C008C6046040263363106      611110601060E0F0C07000F0F04022DC4000A8000010080000DC4004F8000000138801205F5E0FF000001F4000007D0000009F02065F2A029A039C0195059F370400000000009F37040000000000000000000000000000000000Y1Z1Y3Z3DC4000A8000010080000DC4004F800");
		else if (piLT == 2)
			PINPad.loadTableRec("013311030107A000000003101000000000000000000001VISA CREDITO    03008C000000000769862000000000000001010049000009E068C06000F0F001220000000000000000000000000000000000C350R12000027100000138800000BB8000119F37049F47018F019F32010000000000000000000000000000000000000000000000000000000000Y1Z1Y3Z3000000000000000000000000000000A068C006000F0F001");
	    else if (piLT == 3)
			PINPad.loadTableRec("013311030507A000000003101000000000000000000001CREDITO         03008C008300840769862010160246460001594214540012E0F0C87000F0F00122D84000A8000010000000D84004F80000000000R120000271100001389000013890001100000000000000000000000000000000000000000000000000000000000000000000000000000000Y1Z1Y3Z3DC4000A8000010000000DC4004F800E060C816000F0F001");
		
		PINPad.loadTableEnd();

	}

 public static void setGprs(String operadora)
 {
     // Five operator names are recognized, each setting the APN and user environment entries
     // together. Any other name, including a different letter case, leaves both unchanged.
     if(operadora.compareTo("tim")==0)     { WMLBrowser.setEnv("WAApn","tim.br"); WMLBrowser.setEnv("WAUsuario","tim"); }
     else if(operadora.compareTo("vivo")==0)   { WMLBrowser.setEnv("WAApn","zap.vivo.com.br"); WMLBrowser.setEnv("WAUsuario","vivo"); }
     else if(operadora.compareTo("vivo_m2m")==0){ WMLBrowser.setEnv("WAApn","smart.m2m.vivo.com.br"); WMLBrowser.setEnv("WAUsuario","vivo"); }
     else if(operadora.compareTo("claro")==0)  { WMLBrowser.setEnv("WAApn","generica.claro.com.br"); WMLBrowser.setEnv("WAUsuario","claro"); }
     else if(operadora.compareTo("oi")==0)     { WMLBrowser.setEnv("WAApn","oi.com.br"); WMLBrowser.setEnv("WAUsuario","oi");  }
 }   
}
