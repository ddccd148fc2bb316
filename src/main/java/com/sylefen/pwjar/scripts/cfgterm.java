/*
 * Drives the terminal configuration screens. getValor seeds an environment variable from its
 * default parameter when it is empty, then opens the matching cfgterm.wml card. setValor stores
 * the entered value, copies it into the per-commerce variable list through attCommVars, and
 * rebuilds the menu. Date, hour and auto-close inputs are assembled into a 14-character timestamp
 * and checked with isValidDate; a bad value is reported through showMsg and the input card is
 * reopened. Message text comes from the "func" record store through getMsg and findRecord, and
 * each go call is followed by Lang.abort.
 */
package com.sylefen.pwjar.scripts;

import com.renmevik.wmlsjava.Console;
import com.renmevik.wmlsjava.Dialogs;
import com.renmevik.wmlsjava.Lang;
import com.renmevik.wmlsjava.RecordStore;
import com.renmevik.wmlsjava.WMLBrowser;
import com.renmevik.wmlsjava.Wmls2Java;

public class cfgterm extends Wmls2Java{
	
	// verifica se um bit esta ligado
	static boolean bit(int piBit, int piValor){
		// True only when every bit of piBit is set in piValor, so bit(0x000A, 0x0008) is false
		// because 0x0002 is missing.
		return((piValor & piBit) == piBit);
	}
	
	static String getBit(int piBit, int piValor){
		return bit(piBit, piValor) ? "1" : "0";
	}
	
	/**
	 * Restores the idle environment, fills labels vB1..vB35 with two-digit numbers plus a space (7
	 * gives "07 ") and vAK1..vAK35 with the plain index, then navigates and aborts.
	 */
	public static void montaMenu(String psUrl){
		WMLBrowser.setEnv("VWKIDL", "$PKIDL");
		WMLBrowser.setEnv("VWKURL", "$PUIDLE");
		for(int i=1; i<=35; i++){
			WMLBrowser.setVar("vB"+com.renmevik.wmlsjava.String.toString(i), com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(i),"0",2)+" ");
			WMLBrowser.setVar("vAK"+com.renmevik.wmlsjava.String.toString(i), i );
		}
		WMLBrowser.go(psUrl);
		Lang.abort("");
	}
	
	// exibe uma mensagem na tela 
	// PARAMS: Mensagem e bitmap de controle
	static void showMsg(String psMsg, int piStatus){
		// Center is the default alignment. Status bits: 0x0010 aligns left, 0x0001 keeps the text
		// in vLastMsg, 0x0002 beeps, 0x0008 pauses with the PTMR delay, and 0x0004 returns to
		// idle. For example, 0x000A beeps and pauses.
		Dialogs.setAlignment("center");
		if( bit(0x0010, piStatus) )
			Dialogs.setAlignment("left");
		if( bit(0x0001, piStatus) )
     		WMLBrowser.setVar("vLastMsg", psMsg);
		Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] SHOW MSG=["+psMsg+"]");
		// On Android with vError set, the text goes to the rejected card instead of a dialog, and
		// none of the beep, pause or idle bits run. vError is cleared first so the next call
		// behaves normally.
		if(WMLBrowser.getVar("ISANDROID").compareTo("1")==0 && WMLBrowser.getVar("vError").compareTo("1")==0)
		{	
			 WMLBrowser.setVar("vMensajeError",psMsg);
        	 WMLBrowser.setVar("vError","0");
        	 WMLBrowser.go("$(P)Tx.wml#reprobada");
        	 Lang.abort("");
		}
		else if(Lang.parseInt(WMLBrowser.getVar("vCierreObserver"))<1)
		{
			Dialogs.show("\n"+psMsg);
		}
 		if( bit(0x0002, piStatus) )
     		WMLBrowser.beep("long", 1);
     	if( bit(0x0008, piStatus) )
     		wait(0, 0);
		if( bit(0x0004, piStatus) ) {
			WMLBrowser.go("$(PUIDLE)");
			Lang.abort("");
		}
	}

	static void showMsgDb(int piMsgId, String psReplace, int piStatus) {
		showMsg(getMsg(piMsgId, psReplace), piStatus);
	}
	
	/**
	 * A negative id returns psReplace as the message text. Otherwise the id is split into a view
	 * and a key: 1205 looks up view "12" and key "05", then takes element 2 of the ";"-separated
	 * record.
	 */
	static String getMsg(int piMsgId, String psReplace) {
		String sView;
		String sMsg;
		if(piMsgId < 0)
			return psReplace;
		sView = com.renmevik.wmlsjava.String.toString(piMsgId / 100);
		sMsg = com.renmevik.wmlsjava.String.elementAt(findFuncRecord(sView, "", piMsgId % 100, 2), 2, ";");
		// Each "XX" in the text is replaced only when a replacement is given. An empty result
		// falls back to "PROCESANDO..".
		if(psReplace.compareTo("") != 0)
			sMsg = com.renmevik.wmlsjava.String.replace(sMsg, "XX", psReplace);
		if(sMsg.compareTo("") == 0)
			sMsg = "PROCESANDO..";
		// Turns the two-character sequence backslash-n stored in the record into a real line
		// break.
		return com.renmevik.wmlsjava.String.replace(sMsg, "\\n", "\n");
	}
	
	/**
	 * Returns "" when the store cannot be opened, the view has no rows, or the key is not found at
	 * field piKeyPos.
	 */
	static String findRecord(String psDbName, String psView, String psKey, int piKeyPos, boolean pbOrdered) {
		int iId;
		int iRs;
		String sRec;
		iRs = RecordStore.openStore(psDbName, false);
		sRec = "";
		if(isvalid(iRs)) {
			if(RecordStore.setView(iRs, psView, 0, ";") > 0) {
				iId = RecordStore.findRecord(iRs, psKey, piKeyPos, ";", pbOrdered);
				if(isvalid(iId))
					sRec = RecordStore.getRecord(iRs, iId);
			}
			// Runs whenever the open succeeded, whether or not a record was found.
			RecordStore.closeStore(iRs);
		}
		return sRec;
	}
	
	static String findFuncRecord(String psView, String psKeyPrefix, int piKey, int piViewSize) {
		// The key is zero-padded to piViewSize digits, so key 5 with size 2 becomes "05", and it
		// is searched at field 1 in ordered mode.
		return findRecord("func", psView, psKeyPrefix + com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(piKey), "0", piViewSize), 1, true);
	}
	
	public static void showMsgHost(String psErrorCode, int piStatus) {
		showMsg(getHostErrorMsg(psErrorCode), piStatus);
	}
	
	public static String getHostErrorMsg(String psErrorCode) {
  		// Host codes share the "func" store under view "H". The code is parsed to an int and
  		// padded to two digits, so "7" becomes "07".
  		return com.renmevik.wmlsjava.String.elementAt(findFuncRecord("H", "", Lang.parseInt(psErrorCode), 2), 2, ";");
	}
	
	/* Faz uma pausa baseada num tempo transcorrido */
	static void wait(int piBeginTicks, int piDelay) {
		int lastTimer;
		// The deadline is the start ticks (or the current ticks when piBeginTicks is 0 or less)
		// plus the delay times 50; a delay of 0 or less uses PTMR, so PTMR "4" waits 200 ticks.
		// The next line spins until the deadline passes.
		lastTimer =(piBeginTicks > 0 ? piBeginTicks : com.renmevik.wmlsjava.System.currentTicks()) + (piDelay <= 0 ? Lang.parseInt(WMLBrowser.getVar("PTMR")) : piDelay) * 50;
		while( lastTimer > com.renmevik.wmlsjava.System.currentTicks() );
	}
	
	/**
	 * Finds the commerce id through WACOMMID for the current WAComercio. WACOMVARS<id> is a list
	 * of "name+value" items joined by "&". The item containing sVar+ is rewritten with the current
	 * value, so "A+1&B+2" with B now 5 becomes "A+1&B+5".
	 */
	static void attCommVars(String sVar) {
		String sCommerce;
		String sIdComDB;
		String sElement;
		String sListVars;
		String sNewList;
		int iPos;
		boolean hasFound;
		sCommerce = WMLBrowser.getVar("WAComercio");
		sIdComDB = WMLBrowser.getVarFromEnv("WACOMMID", sCommerce);
		sListVars = WMLBrowser.getVar("WACOMVARS"+sIdComDB);
		Console.printLn("[WACOMVARS] sListVars = " + sListVars);
		sNewList = "";
		hasFound = false;
		for(iPos = 0; iPos < com.renmevik.wmlsjava.String.elements(sListVars, "&"); iPos++) {
			sElement = com.renmevik.wmlsjava.String.elementAt(sListVars, iPos, "&");
			if( com.renmevik.wmlsjava.String.find(sElement, sVar + "+") >= 0) {
				sElement = sVar + "+" + WMLBrowser.getVar(sVar);
				hasFound = true;
			}
			if(iPos == 0)
				sNewList += sElement;
			else
				sNewList += "&" + sElement;
		}
		// The list is written back even when nothing matched.
		WMLBrowser.setEnv("WACOMVARS"+sIdComDB, sNewList);
		Console.printLn("[WACOMVARS] sNewList = " + sNewList);
		// When no item matched, the list is left as it was and a full snapshot of the sixteen WAIs
		// flags is written to WAFuncExtras<id>, replacing any earlier snapshot.
		if(!hasFound) {
			String sVars;
			sVars = "WAIsFuncVentaCuota+" +  WMLBrowser.getVar("WAIsFuncVentaCuota") + "&" +
  					"WAIsFuncPosServic+" +  WMLBrowser.getVar("WAIsFuncPosServic") + "&" +
  					"WAIsFuncCashBack+" +  WMLBrowser.getVar("WAIsFuncCashBack") + "&" +
  					"WAIsPosEmerg+" +  WMLBrowser.getVar("WAIsPosEmerg") + "&" +
  					"WAIsPreAutoriz+" +  WMLBrowser.getVar("WAIsPreAutoriz") + "&" +
  					"WAIsClaveAnulacion+" +  WMLBrowser.getVar("WAIsClaveAnulacion") + "&" +
  					"WAIsClaveCierre+" +  WMLBrowser.getVar("WAIsClaveCierre") + "&" +
  					"WAIsClaveTecleo+" +  WMLBrowser.getVar("WAIsClaveTecleo") + "&" +
  					"WAIsCuotasComp+" +  WMLBrowser.getVar("WAIsCuotasComp") + "&" +
  					"WAIsMultimoneda+" +  WMLBrowser.getVar("WAIsMultimoneda") + "&" +
  					"WAIsImpTrack1+" +  WMLBrowser.getVar("WAIsImpTrack1") + "&" +
  					"WAIs4UltimosDig+" +  WMLBrowser.getVar("WAIs4UltimosDig") + "&" +
  					"WAIsEnmascPan+" +  WMLBrowser.getVar("WAIsEnmascPan") + "&" +
  					"WAIsCuotasDif+" +   WMLBrowser.getVar("WAIsCuotasDif") +"&" +
  					"WAIsPropinaOn+" +   WMLBrowser.getVar("WAIsPropinaOn") +"&" +
  				 	"WAIsIngMozo+"   +   WMLBrowser.getVar("WAIsIngMozo");
			WMLBrowser.setEnv("WAFuncExtras"+sIdComDB, sVars);
		}
	}
	
	/**
	 * VWBACK is set first so every card opened from here returns to the configuration menu. An
	 * unmatched sOper only sets VWBACK and returns without navigating.
	 */
	public static void getValor(String sOper){  
		WMLBrowser.setEnv("VWBACK", "$(P)menuSist.wml#menuConfigTerminal");
				
		if(sOper.compareTo("changeClaveSist")==0){
			
			String param;
			
			// The admin password is kept as a page variable with setVar rather than setEnv, and
			// falls back to PSENADM when empty.
			if ( com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WASenhaAdm")) )
				param = WMLBrowser.getVar("PSENADM");
			else	
				param = WMLBrowser.getVar("WASenhaAdm");
			WMLBrowser.setVar("WASenhaAdm", param);
			WMLBrowser.go("$(P)cfgterm.wml#changeClaveSist");  
			Lang.abort("");
		}
		
		if(sOper.compareTo("habVenta")==0){
			// Keeps the current value, or copies the default parameter when it is empty.
			WMLBrowser.setEnv("WAIsVenta",com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAIsVenta")) ? WMLBrowser.getVar("PISVENTA") : WMLBrowser.getVar("WAIsVenta"));
			WMLBrowser.go("$(P)cfgterm.wml#habVenta");  
			Lang.abort("");
		}
		
		if(sOper.compareTo("habAnulacion")==0){
			WMLBrowser.setEnv("WAIsAnulacion",com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAIsAnulacion")) ? WMLBrowser.getVar("PISANUL") : WMLBrowser.getVar("WAIsAnulacion"));
			WMLBrowser.go("$(P)cfgterm.wml#habAnulacion");  
			Lang.abort("");
		}
		if(sOper.compareTo("habImpresora")==0){
			WMLBrowser.setEnv("WAIsImpresora",com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAIsImpresora")) ? WMLBrowser.getVar("PISIMPRES") : WMLBrowser.getVar("WAIsImpresora"));
			WMLBrowser.go("$(P)cfgterm.wml#habImpresora");
			Lang.abort("");
		}
		
		if(sOper.compareTo("habPreImp")==0){
			WMLBrowser.setEnv("WAIsPreImp",com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAIsPreImp")) ? WMLBrowser.getVar("PISPREIMP") : WMLBrowser.getVar("WAIsPreImp"));
			WMLBrowser.go("$(P)cfgterm.wml#habPreImp");  
			Lang.abort("");
		}
		
		if(sOper.compareTo("habFechaExp")==0){
			WMLBrowser.setEnv("WAIsFechaExp",com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAIsFechaExp")) ? WMLBrowser.getVar("PISFECEXP") : WMLBrowser.getVar("WAIsFechaExp"));
			WMLBrowser.go("$(P)cfgterm.wml#habFechaExp");  
			Lang.abort("");
		}
		if(sOper.compareTo("habChkluhn")==0){
			WMLBrowser.setEnv("WAIsChkLUHN",com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAIsChkLUHN")) ? WMLBrowser.getVar("PISCHKLUHN") : WMLBrowser.getVar("WAIsChkLUHN"));
			WMLBrowser.go("$(P)cfgterm.wml#habChkluhn");  
			Lang.abort("");
		}
		if(sOper.compareTo("changeNumDigitos")==0){
			WMLBrowser.go("$(P)cfgterm.wml#changeNumDigitos");  
			Lang.abort("");
		}
		if(sOper.compareTo("changeNumDecimales")==0){
			WMLBrowser.go("$(P)cfgterm.wml#changeNumDecimales");
			Lang.abort("");
		}
		if(sOper.compareTo("changeIngreDatos")==0){
			WMLBrowser.setEnv("WAIngreDatos",com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAIngreDatos")) ? WMLBrowser.getVar("PINGREDAT") : WMLBrowser.getVar("WAIngreDatos"));
			WMLBrowser.go("$(P)cfgterm.wml#changeIngreDatos");  
			Lang.abort("");
		}

		// These branches store the reference text "$(PHABPOSTER)" instead of reading the parameter
		// with getVar as the branches above do.
		if(sOper.compareTo("habPosEmer")==0){
			if (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAIsPosEmerg")) )
				WMLBrowser.setEnv("WAIsPosEmerg", "$(PHABPOSTER)" );
	
			WMLBrowser.go("$(P)cfgterm.wml#habPosEmer");  
			Lang.abort("");
		}

		if(sOper.compareTo("changeTimeOut")==0){
			WMLBrowser.go("$(P)cfgterm.wml#changeTimeOut");  
			Lang.abort("");
		}

		if(sOper.compareTo("changeOperDefault")==0){
			WMLBrowser.go("$(P)cfgterm.wml#changeOperDefault");
			Lang.abort("");
		}

		if(sOper.compareTo("numMaxTrans")==0){
			if (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WANumMaxTrans")) )
				WMLBrowser.setEnv("WANumMaxTrans", "$(PNMAXTRX)" );
			WMLBrowser.go("$(P)cfgterm.wml#changeNumMaxTrans");  
			Lang.abort("");
		}	
		
		if(sOper.compareTo("numMaxTransTcc")==0){
			if (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WANumMaxTransTcc")) )
				WMLBrowser.setEnv("WANumMaxTransTcc", "$(PNMXTXTCC)" );  
			WMLBrowser.go("$(P)cfgterm.wml#changeNumMaxTransTcc");  
			Lang.abort("");
		}	
	}


	/**
	 * attCommVars reads the variable back by name, so it must run after setEnv. montaMenu then
	 * ends the call.
	 */
	public static void setValor(String vParam, String vNmVariavel){
		
		String strInput = WMLBrowser.getVar(vParam);
		
		WMLBrowser.setEnv(vNmVariavel, strInput );
		attCommVars(vNmVariavel);
		montaMenu("$(P)menuSist.wml#menuConfigTerminal");  
	}

	/**
	 * vDate is read as YY?MM?DD, with two-digit fields at positions 0, 3 and 6. It becomes
	 * "20YYMMDD" plus "000000", so isValidDate checks only the date part.
	 */
	public static void updateDate(){
		String vData,sData;
		vData = WMLBrowser.getVar("vDate");
		sData = "20" + com.renmevik.wmlsjava.String.subString(vData, 0, 2);
		sData += com.renmevik.wmlsjava.String.subString(vData, 3, 2);
		sData += com.renmevik.wmlsjava.String.subString(vData, 6, 2);
		sData += "000000";
		Console.printLn("sData = " + sData);
	   	if(!com.renmevik.wmlsjava.System.isValidDate(sData)) 
	   	{
     	  // 0x000A beeps and pauses, then the date card is reopened.
     	  showMsg("FECHA INVALIDA", 0x000A );
       	  WMLBrowser.go("$(P)cfgterm.wml#updateDate");
       	  Lang.abort("");
     	}
     	
		// The validated date reaches updateHour through the sData page variable.
		WMLBrowser.setVar("sData", sData);	 	 
		WMLBrowser.go("$(P)cfgterm.wml#updateHour");  
		Lang.abort("");
	}
	
	public static void updateHour(){
		String vHour,sData;
		vHour = WMLBrowser.getVar("vHour");
		// Keeps the 8-digit date and appends HHMMSS taken from "HH:MM:SS" at positions 0, 3 and 6.
		sData = com.renmevik.wmlsjava.String.subString(WMLBrowser.getVar("sData"), 0, 8);
		sData += com.renmevik.wmlsjava.String.subString(vHour, 0, 2);
		sData += com.renmevik.wmlsjava.String.subString(vHour, 3, 2);
		sData += com.renmevik.wmlsjava.String.subString(vHour, 6, 2);
		Console.printLn("sData = " + sData);
     	if(!com.renmevik.wmlsjava.System.isValidDate(sData))
     	{
     	  showMsg("HORA INVALIDA", 0x000A );
       	  WMLBrowser.go("$(P)cfgterm.wml#updateHour");
       	  Lang.abort("");
     	}
     	
     	WMLBrowser.setEnv("set_clock", sData);
     	montaMenu("$(P)menuSist.wml#menuSist");		
	}
	
	public static void updateAutoCierre(){
		String sData, sTime;
		sTime = WMLBrowser.getVar("vTime");
		// "HH:MM" becomes "HHMM", which is appended to today's date from datetime with "00"
		// seconds.
		sTime = com.renmevik.wmlsjava.String.subString(sTime, 0, 2) + com.renmevik.wmlsjava.String.subString(sTime, 3, 2);
		sData = com.renmevik.wmlsjava.System.datetime();
		sData = com.renmevik.wmlsjava.String.subString(sData, 0, 8);
		sData += sTime + "00";
		Console.printLn("HORA CIERRE AUTO = " + sData);
     	if(!com.renmevik.wmlsjava.System.isValidDate(sData))
     	{
     	  showMsg("HORA INVALIDA", 0x000A );
       	  WMLBrowser.go("$(P)menuSist.wml#updateAutoCierre");
       	  Lang.abort("");
     	}
     	Console.printLn("HORA CIERRE AUTO = " + sTime);
     	// Any nonzero time ("0030" parses to 30) arms alarm 0 with that timestamp and the
     	// clearMode1 URL. "0000" clears the alarm and disables it.
     	if(Lang.parseInt(sTime)>0){
     		WMLBrowser.setEnv("WT01HrCierreAutomatico", sTime);
     		WMLBrowser.setEnv("VWAL0", sData);
     		WMLBrowser.setEnv("VWALURL0", "$(P)vp1.wml#clearMode1");
    		WMLBrowser.setEnv("VWENAL0", "1");	
     	}else{
     		WMLBrowser.setEnv("WT01HrCierreAutomatico", sTime);
     		WMLBrowser.setEnv("VWAL0", "");
     		WMLBrowser.setEnv("VWALURL0", "");
    		WMLBrowser.setEnv("VWENAL0", "0");
     	}
     	// Copies the new close time into the commerce variable list.
     	attCommVars("WT01HrCierreAutomatico");

      	
  	  	WMLBrowser.go("$(P)menuSist.wml#menuCargaManual"); 
  	  	Lang.abort("");	
	}
}
