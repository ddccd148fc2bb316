/*
 * Copies the parsed initialization rows kept in the rsTablesParsed store into per-table record
 * stores and turns them into environment variables, PIN pad EMV tables and saved commerce records.
 * startPersist fills the queue of tables and calls doPersist. doPersist sends each table through
 * persistTable and persistRecordTable to the writer for that table. After table 01 it derives the
 * general, communication and closing settings and saves the commerce with updateComercio. finish
 * then routes to finishInit or goIsoTables, and finishInit rebuilds the service menu and reloads
 * the AID and key tables through emvLoadTable. Shared state lives in browser variables, and most
 * final steps call WMLBrowser.go and then Lang.abort, so nothing after them runs.
 */
package com.sylefen.pwjar.scripts;

import com.renmevik.wmlsjava.Console;
import com.renmevik.wmlsjava.Dialogs;
import com.renmevik.wmlsjava.ISO;
import com.renmevik.wmlsjava.Lang;
import com.renmevik.wmlsjava.PINPad;
import com.renmevik.wmlsjava.RecordStore;
import com.renmevik.wmlsjava.WMLBrowser;
import com.renmevik.wmlsjava.Wmls2Java;

public class iniPersist extends Wmls2Java{
	/**
	 * Rebuilds a value that setBigVar split across psName and psName1 to psName5 by joining the
	 * six variables in that order. The debug lines only log each piece and do not change the
	 * result.
	 */
	public static String getBigVar(String psName){
		Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] psName=["+WMLBrowser.getVar(psName)+"]");
		Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] psName1=["+WMLBrowser.getVar(psName+"1")+"]");
		Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] psName2=["+WMLBrowser.getVar(psName+"2")+"]");
		Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] psName3=["+WMLBrowser.getVar(psName+"3")+"]");
		Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] psName4=["+WMLBrowser.getVar(psName+"4")+"]");
		Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] psName5=["+WMLBrowser.getVar(psName+"5")+"]");
		return WMLBrowser.getVar(psName)+WMLBrowser.getVar(psName+"1")+
		WMLBrowser.getVar(psName+"2")+
		WMLBrowser.getVar(psName+"3")+
		WMLBrowser.getVar(psName+"4")+
		WMLBrowser.getVar(psName+"5");
	}

	/**
	 * Splits the value into 500-character slices: psName holds 0-499, psName1 500-999, psName2
	 * 1000-1499 and so on up to psName5 2500-2999. For example, 700 characters fill psName with
	 * 500 and psName1 with 200, and anything past 3000 is dropped.
	 */
	public static void setBigVar(String psName,String psValue){	
		// All six variables are set on every call, so a short value replaces every slice left by a
		// longer one; finish uses this to clear r60 by passing an empty string.
		WMLBrowser.setVar(psName,com.renmevik.wmlsjava.String.subString(psValue,0,500));
		WMLBrowser.setVar(psName+"1",com.renmevik.wmlsjava.String.subString(psValue,500,500));
		WMLBrowser.setVar(psName+"2",com.renmevik.wmlsjava.String.subString(psValue,1000,500));
		WMLBrowser.setVar(psName+"3",com.renmevik.wmlsjava.String.subString(psValue,1500,500));
		WMLBrowser.setVar(psName+"4",com.renmevik.wmlsjava.String.subString(psValue,2000,500));
		WMLBrowser.setVar(psName+"5",com.renmevik.wmlsjava.String.subString(psValue,2500,500));
	}


	/**
	 * True only when every bit of piBit is also set in piValor. With the single-bit masks used
	 * here it tests one flag: bit(2,10) is true because 10&2 is 2, and bit(4,10) is false.
	 */
	static boolean bit(final int piBit,final int piValor) {
		return (piValor & piBit) == piBit;
	}

	/**
	 * Text form of bit, used to store flags in environment variables: getBit(8,10) gives "1".
	 */
	static String getBit(final int piBit, final int piValor){
	    return bit(piBit,piValor)? "1" : "0";
	}

	
	/**
	 * Closes the rsTablesParsed handle that persistTable saved in vHandleRsTablesParsed, because
	 * the message shown next ends the script before persistTable can close it.
	 */
	static void showErrorMsgAndAbort(final String psMsg) {
      RecordStore.closeStore(Lang.parseInt(WMLBrowser.getVar("vHandleRsTablesParsed")));
      showInternalErrorAndAbort(psMsg);
  }
	/**
	 * Shows message 67 from the func store with the error id put in place of "XX". Status 14 is
	 * 2+4+8, so showMsg beeps, waits, then goes to idle and aborts.
	 */
	static void showInternalErrorAndAbort(final String psErrorCode) {
      final String sErrorID=getIniErrorID(psErrorCode);
      showMsgDb(67,sErrorID,14);
	}
	
	/**
	 * Joins "INI-", the current WASTATUS and the code: WASTATUS "6" and code "1001" give
	 * "INI-6-1001". startPersist sets WASTATUS to 6 before any table is processed.
	 */
	static String getIniErrorID(final String psErrorCode) {
	    return "INI-"+WMLBrowser.getVar("WASTATUS")+"-"+psErrorCode;
	}
	
	/**
	 * Registers a commerce in WACOMMID, a list of name=id entries that each end in "&". A new
	 * commerce gets the next numeric id, and one already listed keeps its id.
	 */
	static void addComercioList(final String psCommerce){
		final String sCom			        = psCommerce;
		String sListComercioID 				= WMLBrowser.getVar("WACOMMID");
		Console.printLn("[LOADTABLE] GET LIST_COMERCIO_ID = "+sListComercioID);
		// Putting "&" before both sides makes the search match a whole name at the start of an
		// entry, so "12=" is not found inside "312=4&".
		final boolean isNotOnList 			= com.renmevik.wmlsjava.String.find("&"+sListComercioID, "&"+sCom+"=") < 0;
        Console.printLn("[LOADTABLE] addComercioList -> isNotOnList = "+com.renmevik.wmlsjava.String.toString(isNotOnList));
        if(isNotOnList) {
        	// The new entry keeps the trailing "&" that getLastId and emvLoadTable rely on when
        	// they count entries.
        	sListComercioID += sCom+"="+getLastId(sListComercioID)+"&";
        	WMLBrowser.setEnv("WACOMMID",sListComercioID);
			Console.printLn("[LOADTABLE] ADD LIST_COMERCIO_ID = "+sListComercioID);
		}
	}

	/**
	 * Returns the id after "=" in the last entry, plus one. Every entry ends with "&", so the
	 * split leaves an empty piece after the last entry, and index iQtElements-2 is the last real
	 * entry: "111=1&222=2&" gives three pieces, index 1 is "222=2", and the result is "3". A count
	 * of zero gives "1".
	 */
	static String getLastId(final String sCommerceList){
        final int iQtElements = com.renmevik.wmlsjava.String.elements(sCommerceList, "&");
        if( iQtElements != 0 ){
        	return com.renmevik.wmlsjava.String.toString(Lang.parseInt(com.renmevik.wmlsjava.String.elementAt(com.renmevik.wmlsjava.String.elementAt(sCommerceList, iQtElements-2, "&"), 1, "="))+1);
		} else {
            return "1";
        }
	}
	
	/**
	 * Applies one parsed T02 or T03 row to its store according to its action field. "A" adds the
	 * row or replaces the row with the same key, "B" deletes a matching row, and any other action
	 * changes nothing. Table "03" is keyed by vT03KeyIndex among rows with the same vT03KeyRID in
	 * store "03". Otherwise the key is vT02AID in store "02C" followed by the WACOMMID id of the
	 * current WAComercio. Rows are stored as "NN;record", where NN comes from
	 * getNextReg(psContador).
	 */
	static void checkT02_03(final String psRecord,final String psContador,final String psTable) {
		 final String sPK				= (psTable.compareTo("03") == 0) ? "vT03KeyIndex"          : "vT02AID";
		 final String sInfo				= WMLBrowser.getVarFromStr(psRecord,sPK);
		 final String sAction			= WMLBrowser.getVarFromStr(psRecord,(psTable.compareTo("03") == 0)? "vT03Accion" : "vT02Accion");
		 final String sTable			= (psTable.compareTo("03") == 0)? "03" : "02C"+WMLBrowser.getVarFromEnv("WACOMMID",WMLBrowser.getVar("WAComercio"));
		 int iReg                       = -1;
		 String sTemp					= "";
		 int iRs                        = RecordStore.openStore(sTable,true);
		 if (isvalid(iRs)) {
			 if( sTable.compareTo("03") == 0){
				 // Limits the search to rows with the same RID, so equal key indexes under
				 // different RIDs are not taken for the same row.
				 RecordStore.setFilterView( iRs, "vT03KeyRID="+WMLBrowser.getVarFromStr(psRecord,"vT03KeyRID") , 2, "&"); 
			 }
			 // iReg is invalid when no row matches, which sends an "A" action to the add branch.
			 iReg = RecordStore.findRecord(iRs,sPK+"="+sInfo,1,"&",false);
			 if (isvalid(iReg)==false && (sAction.compareTo("A")==0)){
			 	sTemp=getNextReg(psContador)+";"+psRecord;
			 	RecordStore.addRecord(iRs, sTemp);
			 	Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] Registro adicionado.=["+sTemp+"]");
			 } else if(sAction.compareTo("A")==0){
				 sTemp=getNextReg(psContador)+";"+psRecord;
				 RecordStore.deleteRecord(iRs,iReg);
				 RecordStore.closeStore(iRs);
				 RecordStore.defragStore(sTable);
				 iRs = RecordStore.openStore(sTable,true);
				 RecordStore.addRecord(iRs, sTemp);
				 Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] Registro atualizado.=["+sTemp+"]");
			 } else if(isvalid(iReg) && (sAction.compareTo("B")==0)){
				 RecordStore.deleteRecord(iRs,iReg);
				 Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] Registro apagado=[]");
			 }
			 // The close and defragment run for every action, including one that changed nothing.
			 RecordStore.closeStore(iRs);
			 RecordStore.defragStore(sTable);
		 }
	}

	// piStatus bits: 1 keep last message, 2 beep, 4 go idle, 8 wait, 16 left aligned
	static void showMsg(final String psMsg, final int piStatus) {
		// Alignment is reset to center on every call, so a left alignment asked for earlier does
		// not carry over.
		Dialogs.setAlignment("center");
        if (bit(16, piStatus)){
            Dialogs.setAlignment("left");
        }
        if (bit(1,piStatus)){
            WMLBrowser.setVar("vLastMsg", psMsg);
        }
        Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] SHOW MSG=[" + psMsg + "]");

		// On Android with vError set, the text goes to vMensajeError and control jumps to the
		// rejection card. The abort means none of the status bits below apply in that case, and
		// vError is cleared so the next message shows normally.
		if(WMLBrowser.getVar("ISANDROID").compareTo("1") == 0 && WMLBrowser.getVar("vError").compareTo("1")==0){
			WMLBrowser.setVar("vMensajeError", psMsg);
			WMLBrowser.setVar("vError", "0");
			WMLBrowser.go("$(P)Tx.wml#reprobada");
			Lang.abort("");
		} else if(Lang.parseInt(WMLBrowser.getVar("vCierreObserver")) < 1){
			Dialogs.show("\n"+psMsg);
		}
        
		if (bit(2, piStatus)){
			WMLBrowser.beep("long", 1);
		}
		if (bit(8, piStatus)){
			// wait(0,0) waits from now for the PTMR setting; see wait.
			wait(0,0);
		}
		// Handled last, so the beep and the wait happen before the jump to idle.
		if (bit(4, piStatus)) {
			WMLBrowser.go("$(PUIDLE)");
			Lang.abort("");
		}
	}

	static void showMsgDb(final int piMsgId, final String psReplace,final int piStatus) {
		showMsg(getMsg(piMsgId,psReplace),piStatus);
	}

	/**
	 * Finds a message by number in the func store: the hundreds give the view and the remainder
	 * gives the key, so 67 reads view "0" key "67" and 1205 reads view "12" key "05". The third
	 * ";" field of the record is the text. "XX" in it is replaced by psReplace, an empty result
	 * becomes "PROCESANDO..", and each literal backslash-n pair becomes a newline. A negative id
	 * returns psReplace unchanged, so callers can show their own text.
	 */
	static String getMsg(final int piMsgId, final String psReplace) {
		if (piMsgId < 0) {
			return psReplace;
		}
		final String sView             = com.renmevik.wmlsjava.String.toString(piMsgId/100);
		String sMsg 			       = com.renmevik.wmlsjava.String.elementAt(findFuncRecord(sView, "", piMsgId % 100, 2), 2, ";");
		if (psReplace.compareTo("")!=0) {
			sMsg                       = com.renmevik.wmlsjava.String.replace(sMsg, "XX", psReplace);
		}
		if (sMsg.compareTo("")==0) {
			sMsg                       = "PROCESANDO..";
		}
		return com.renmevik.wmlsjava.String.replace(sMsg, "\\n", "\n");
	}

	/**
	 * Returns the raw text of the record that findRecord reports for psKey at field piKeyPos
	 * (fields split by ";") inside view psView. It returns "" when the store does not open, the
	 * view is empty or nothing matches, and it closes the store on every path after a successful
	 * open.
	 */
	static String findRecord(final String psDbName, final String psView,final String psKey, final int piKeyPos, final boolean pbOrdered) {
		final int iRs=com.renmevik.wmlsjava.RecordStore.openStore(psDbName,false);
		String sRec="";
		if (isvalid(iRs)) {
			// setView must report at least one record before the search; a zero count skips
			// findRecord.
			if (com.renmevik.wmlsjava.RecordStore.setView(iRs,psView,0,";")>0) {
				final int iId = RecordStore.findRecord(iRs,psKey,piKeyPos,";",pbOrdered);
				if (isvalid(iId)) {
					sRec=com.renmevik.wmlsjava.RecordStore.getRecord(iRs,iId);
				}
			}
			com.renmevik.wmlsjava.RecordStore.closeStore(iRs);
		}
		return sRec;
	}

	static String findFuncRecord(final String psView, final String psKeyPrefix, final int piKey, final int piViewSize) {
		// piKey is zero-padded to piViewSize digits after psKeyPrefix, so key 5 with size 2
		// becomes "05". The search is ordered, at field 1.
		return findRecord("func",psView,psKeyPrefix+com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(piKey),"0",piViewSize),1,true);
	}

	public static void showMsgHost(final String psErrorCode, final int piStatus) {
		showMsg(getHostErrorMsg(psErrorCode),piStatus);
	}

	/**
	 * Host response codes map to view "H" of the func store: "5" parses to 5 and is looked up as
	 * "05". The text is the third ";" field, or "" when none is found, with no "PROCESANDO.."
	 * default.
	 */
	public static String getHostErrorMsg(final String psErrorCode) {
		return com.renmevik.wmlsjava.String.elementAt(findFuncRecord("H","",Lang.parseInt(psErrorCode),2),2,";");
	}

	/**
	 * Busy-waits for a tick deadline. The start is piBeginTicks when positive, otherwise the
	 * current ticks, and the delay times 50 is added. A delay of 0 or less uses PTMR, so PTMR "3"
	 * gives 150 ticks. The empty loop body holds the script until the tick counter passes the
	 * deadline.
	 */
	static void wait(final int piBeginTicks, final int piDelay){
		final int lastTimer=(piBeginTicks>0?piBeginTicks:com.renmevik.wmlsjava.System.currentTicks())+
		(piDelay<=0?Lang.parseInt(WMLBrowser.getVar("PTMR")):piDelay)*50;
		while (lastTimer>com.renmevik.wmlsjava.System.currentTicks());
	}

	/**
	 * Advances a saved counter and wraps it. maxValue is vPadLeft nines, so with width 3 a value
	 * of 999 becomes 1 and 41 becomes 42, returned as "001" or "042". It also sets vUpdateComercio
	 * so that the next updateComercio writes the commerce record.
	 */
	public static String getNext(final String nome,final int vPadLeft){
		final String maxValue		=   com.renmevik.wmlsjava.String.padLeft("","9",vPadLeft);
		int num				        =   Lang.parseInt(WMLBrowser.getVar(nome));
		num					        =   num==Lang.parseInt(maxValue)?1:num+1;
		final String value		    =   com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(num),"0",vPadLeft);
		WMLBrowser.setEnv(nome, value);
		WMLBrowser.setVar("vUpdateComercio","1");
		return value;
	}

	/**
	 * Raises WAReferencia to at least 1 and writes it back as four digits without incrementing it:
	 * 0 gives "0001" and 27 gives "0027".
	 */
	public static String getTicket(){
		int num				        =   Lang.parseInt(WMLBrowser.getVar("WAReferencia"));
		num					        =   num>=1?num:1;
		final String value		    =   com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(num),"0",4);
		WMLBrowser.setEnv("WAReferencia", value);
		return value;
	}

	public static String getLote(){
		// Rewrites WALote as a three-digit zero-padded number without changing its value: 7
		// becomes "007".
		final String value		       =   com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(Lang.parseInt(WMLBrowser.getVar("WALote"))),"0",3);
		WMLBrowser.setEnv("WALote",value);
		return value;
	}


	/**
	 * Keeps only the digits of SERLNO and returns the last eight of them: "AB12-345678-9" keeps
	 * "123456789" and returns "23456789".
	 */
	public static String getSerie(){
        String serial            =   WMLBrowser.getVar("SERLNO");
        final int num            =   com.renmevik.wmlsjava.String.length( serial );
        String ret               =   "";
        for( int index = 0; index < num; index++ ){
            if( com.renmevik.wmlsjava.String.isNumeric(com.renmevik.wmlsjava.String.charAt(serial,index)) ){
                ret            +=    com.renmevik.wmlsjava.String.charAt(serial,index);
            }
        }
        serial                = ret;
        
        return com.renmevik.wmlsjava.String.subString(serial,com.renmevik.wmlsjava.String.length(serial)-8,8);
	}

	/**
	 * Names, separated by ";", of the variables that updateComercio stores as one commerce record
	 * through addRecordFromVars. Adding or removing a name here changes what is saved in
	 * rsComercio.
	 */
	static String getComVars(){
		final String sComVars =
		"IDComercio;"+
	    "WAComercio;"+
	    "WANmComercio;"+
	    "WACidComercio;"+
	    "WAPais;"+
	    "WATerminalID;"+
	    "WAReferencia;"+
	    "WALote;"+
	    "WASystemTraceNumber;"+
	    "WAComercioIncMenu;"+
	    "WALastTrx;"+
	    "WARefund;"+
	    "WALastTime;"+
	    "WALastDate;"+
	    "WAClaveIngMan;"+
	    "WAClaveCierre;"+
	    "WAClaveAnulac;"+
	    "WAIsFuncVentaCuota;"+
	    "WAIsFuncPosServic;"+
	    "WAIsFuncCashBack;"+
	    "WAIsPreAutoriz;"+
	    "WAIsClaveAnulacion;"+
	    "WAIsClaveCierre;"+
	    "WAIsClaveTecleo;"+
	    "WAIsCuotasComp;"+
	    "WAIsMultimoneda;"+
	    "WAIsImpTrack1;"+
	    "WAIs4UltimosDig;"+
	    "WAIsEnmascPan;"+
	    "WAIsCuotasDif;"+
	    "WAIsPropinaOn;"+
	    "WAIsIngMozo;"+
	    "WALlaveTrabajoPAN;"+
	    "WALlaveTrabajoMAC;"+
	    
		"WAIndicadorPgRap;"+
		"WAImporteMaxSoles;"+
		"WAImporteMaxDolares;"+
		"WAImporteMaxPR;"+
		"WAPgRapCred;"+
		"WAPgRapDeb;"+ 
		"WAPgRapVouchRed;"+
		"WAPgRapSinPIN;"+
		"WAPgRapRFU;"+
		
	    "WT01CodMoneda;"+
	    "WT01TipoSoftware;"+
	    "WT01PorcentajePropina;"+
	    "WT01FechaHora;"+
	    "WT01ClaveSupervisor;"+
	    "WT01Grupo1OpcionesDif;"+
	    "WT01Grupo2OpcionesDif;"+
	    "WT01CuotasOtrasMarcas;"+
	    "WT01TipoTerminal;"+
	    "WT01CapacidadesTerminal;"+
	    "WT01CapacidadesAddTerm;"+
	    "WT01CalificadoresTrans;"+
	    "WT01IndicadorSolicitudCVV2;"+
	    "WT01RFU1;"+
	    "WT01TresholdValueRandon;"+
	    "WT01TargetPercentage;"+
	    "WT01MaximunTargetPerc;"+
	    "WT01RFU2;"+
	    "WT01RFU3;"+
	    "WABATCHLOCKED;"+
	    "WAContCierre;"+
	    "WATipoMonedaSelec;";
		return sComVars;
	}

	public static void updateComercio(){
			// The connection mode selects which base variable is copied into VWSBAR; any other
			// mode leaves VWSBAR as it is.
			if( WMLBrowser.getVar("WAModoConexao").compareTo("10") == 0 ){
				WMLBrowser.setEnv("VWSBAR","$(PWSBARD)");
			} else if( WMLBrowser.getVar("WAModoConexao").compareTo("02") == 0 ){
				WMLBrowser.setEnv("VWSBAR","$(PWSBARE)");
			} else if( WMLBrowser.getVar("WAModoConexao").compareTo("70") == 0 ){
				WMLBrowser.setEnv("VWSBAR","$(PWSBARG)");
			}

			final String idComercio	=WMLBrowser.getVar("IDComercio");
			final String sComVars	=getComVars();
			int iRsComercio	        =0;

			if(WMLBrowser.getVar("vUpdateComercio").compareTo("1")==0){
				iRsComercio = RecordStore.openStore("rsComercio",false);
				Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] WAReferenciaSend=["+WMLBrowser.getVar("WAReferenciaSend")+"]");

                // A pending closing advances the batch number before the record is written, so the
                // saved WALote already holds the new batch.
                if (WMLBrowser.getVar("vFlagCierre").compareTo("1")==0){
                    getNext("WALote",3);
                    WMLBrowser.setEnv("vFlagCierre","0");
                }
				if (isvalid(iRsComercio)) {
					Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] updateComercio IDComercio =="+"["+idComercio+"]");
					int iRecId       =RecordStore.findRecord(iRsComercio,"IDComercio="+idComercio,0,"&",false);
					Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] iRec=["+com.renmevik.wmlsjava.String.toString(iRecId)+"]");
					// An existing record for IDComercio is replaced by a delete and then an add;
					// when none matches, nothing is written to the open store.
					if (isvalid(iRecId)){
						RecordStore.deleteRecord(iRsComercio,iRecId);
		            	RecordStore.addRecordFromVars(iRsComercio,sComVars);
					}
					RecordStore.closeStore(iRsComercio);
					RecordStore.defragStore("rsComercio");
				} else {
					// When rsComercio does not open, defaults for a first commerce are set, and
					// the store is reopened with true as the second argument to hold one record
					// built from them.
					Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] updateComercio==[insert]");
					WMLBrowser.setEnv("vNumComercios","0");
					WMLBrowser.setEnv("IDComercio","01");
					WMLBrowser.setEnv("WAComercio","000000000");
					WMLBrowser.setEnv("WAReferencia","0001");
					WMLBrowser.setEnv("WALote","001");
					WMLBrowser.setEnv("WASystemTraceNumber","000000");
					iRsComercio = RecordStore.openStore("rsComercio",true);
					RecordStore.addRecordFromVars(iRsComercio, sComVars);
					RecordStore.closeStore(iRsComercio);
				}
			}
			// Cleared on every path, so the next call writes only after getNext or another caller
			// sets the flag again.
			WMLBrowser.setVar("vUpdateComercio","0");

            // The TMS and telecarga jumps end the script with Lang.abort, so they must stay after
            // the save above.
            if (WMLBrowser.getVar("WAHASUPDATETMS").compareTo("1")==0){
			    WMLBrowser.setEnv("WAHASUPDATETMS",0);
			    WMLBrowser.go("$(P)cfgConexion2.wsc#goTMSCheckUpdates()");
                Lang.abort("");
            }

            if(WMLBrowser.getVar("vTelcarga").compareTo("1") == 0){
            	WMLBrowser.setVar("vTelcarga", "0");
            	// On Android the idle target is stored in JARNEXTCARD, and the card-removal screen
            	// is shown first.
            	if ((WMLBrowser.getVar("ISANDROID").compareTo("1") == 0)) {
            		WMLBrowser.setVar("JARNEXTCARD", "$(P)go.wsc#goIdle()");
            		WMLBrowser.go("$(P)Remove.wml#Card");
            	}else{
			        WMLBrowser.go("$(P)go.wsc#goIdle()");
            	}
            	Lang.abort("");
            }
    }

	static String getMoneda(final boolean pbIsSymbol) {
		// When WATipoMonedaSelec is "0" it returns the local currency symbol or code, otherwise
		// the foreign one. pbIsSymbol chooses the symbol over the numeric code.
		return (WMLBrowser.getVar("WATipoMonedaSelec").compareTo("0")==0)?WMLBrowser.getVar(pbIsSymbol?"WASimMoneda":"WACodMoneda"):WMLBrowser.getVar(pbIsSymbol?"WASimMonedaEx":"WACodMonedaEx");
	}

	/**
	 * Records one employee function in posserv_menu_aux as "emp=name*type*id;". The type is "S"
	 * when sTypeFun parses to 2 or less and "T" otherwise, so emp "10", name "X", type "3", id "4"
	 * gives "10=X*T*4;". Duplicates are skipped by comparing with vLastElement and by scanning the
	 * stored rows. An empty sEmpId ends the scan as if found, so it is added only when the store
	 * is empty.
	 */
	public static void getEmpFun(final String sEmpId,final String sFunId,final String sFunName,final String sTypeFun){
        final int iRs=RecordStore.openStore("posserv_menu_aux",true);
        boolean hasRecord=false;
        final String sType=(Lang.parseInt(sTypeFun)<=2?"S":"T");
		if (isvalid(iRs)) {
            final String sElement=sEmpId+"="+sFunName+"*"+sType+"*"+sFunId+";";
            int iRecordId=RecordStore.getNextRecordId(iRs,0);
            if(!isvalid(iRecordId)){
               RecordStore.addRecord(iRs,sElement);
            }
            else{
                if(WMLBrowser.getVar("vLastElement").compareTo(sElement)!=0){
	                // Record ids are walked with getNextRecordId starting from 0, until it returns
	                // an invalid or non-positive id.
	                for(;isvalid(iRecordId)&&iRecordId>0;iRecordId=RecordStore.getNextRecordId(iRs,iRecordId)){
	                    String sRecord=RecordStore.getRecord(iRs,iRecordId);
	                    if(sEmpId.compareTo("")==0 || sRecord.compareTo(sElement)==0){
	                        hasRecord=true;
	                        break;
	                    }
	                }
	                if(!hasRecord){
	                    Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] >>> getEmpFun add record =["+sElement+"]");
	                    RecordStore.addRecord(iRs,sElement);
	                    WMLBrowser.setVar("vLastElement",sElement);
	                }
	            }
            }
        }
        // Runs after the if, so the close happens even when the open failed.
        RecordStore.closeStore(iRs);
    }

    /**
     * Rebuilds posserv_menu from posserv_menu_aux, one record per employee, joining the function
     * parts of all that employee's aux rows: "10=A*S*1;" and "10=B*T*2;" become "10=A*S*1;B*T*2;".
     * The aux store is deleted at the end, so each rebuild uses up the rows getEmpFun collected.
     */
    public static void buildPosservList(){
    	String sRes="";
        String sAux="";
        RecordStore.deleteStore("posserv_menu");
        RecordStore.defragStore("posserv_menu_aux");
        final int iRs=RecordStore.openStore("posserv_menu",true);
        final int iRs_aux=RecordStore.openStore("posserv_menu_aux",false);
        if(isvalid(iRs_aux)){
            int iRecordId=RecordStore.getNextRecordId(iRs_aux,0);
            int iRecordId2=iRecordId,iRecordIdStart=iRecordId;
            if(iRecordId>=0 ){
	            for(;isvalid(iRecordId)&&iRecordId>0;iRecordId=RecordStore.getNextRecordId(iRs_aux,iRecordId)){
	                String sEmp=com.renmevik.wmlsjava.String.elementAt( RecordStore.getRecord(iRs_aux,iRecordId),0,"=");
	                // sAux holds the employees already written, each followed by ";". Putting ";"
	                // before both sides matches whole ids only, so "1" is not found in "11;".
	                if(com.renmevik.wmlsjava.String.find(";"+sAux,";"+sEmp+";")<0 || !isvalid(com.renmevik.wmlsjava.String.find(";"+sAux,";"+sEmp+";"))){
	                    sRes+=sEmp+"=";
	                    for(;isvalid(iRecordId2)&&iRecordId2>0;iRecordId2=RecordStore.getNextRecordId(iRs_aux,iRecordId2)){
	                           String sRecord=RecordStore.getRecord(iRs_aux,iRecordId2);
	                           String sEmp2=com.renmevik.wmlsjava.String.elementAt(sRecord,0,"=");
	                           if( sEmp.compareTo(sEmp2)==0 ){
	                              sRes+=com.renmevik.wmlsjava.String.elementAt(sRecord,1,"=");
	                        }
	                    }
	                    sAux+= sEmp+";";
	                    // The inner cursor goes back to the first id, so the next employee's scan
	                    // covers every aux row again.
	                    iRecordId2                      =   iRecordIdStart;
	                    RecordStore.addRecord(iRs, sRes);
	                    sRes="";
	                }
	            }
            }
            RecordStore.deleteRecord(iRs_aux,iRecordId);
        }
        RecordStore.closeStore(iRs_aux);
        RecordStore.closeStore(iRs);
        RecordStore.deleteStore("posserv_menu_aux");
    }

    /**
     * Looks up sRid in the WAIDProdAID string, reads the result as a hex number and returns its
     * low eight bits, most significant first, separated by ";". For "A5", 165 is 10100101, which
     * gives "1;0;1;0;0;1;0;1".
     */
    static String identificaValActivo(final String sRid){
        String sResposta                =   WMLBrowser.getVarFromStr(WMLBrowser.getVar("WAIDProdAID"),sRid);
        Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] >>> AID CONFIG=["+sResposta+"]");
        
        int iByte                       =   ISO.hexToInt(sResposta,true);
        final String sByte0             =   ( bit(1 ,iByte))?"1":"0";
        final String sByte1             =   ( bit(2 ,iByte))?"1":"0";
        final String sByte2             =   ( bit(4 ,iByte))?"1":"0";
        final String sByte3             =   ( bit(8 ,iByte))?"1":"0";
        final String sByte4             =   ( bit(16,iByte))?"1":"0";
        final String sByte5             =   ( bit(32,iByte))?"1":"0";
        final String sByte6             =   ( bit(64,iByte))?"1":"0";
        final String sByte7             =   ( bit(128,iByte))?"1":"0";
        sResposta                       =   sByte7+";"+sByte6+";"+sByte5+";"+sByte4+";"+sByte3+";"+sByte2+";"+sByte1+";"+sByte0;
        Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] >>> identificaValActivo RET=["+sResposta+"]");
        return sResposta;
    }

    static String getApplicationType( final String psAID ) {
    	final String sEmvAIDDebitVisa		= "A0000000032010;";
    	final String sEmvAIDDebitMaster		= "A0000000043060;";
        // Returns "02" when psAID followed by ";" occurs in either listed string, and "01"
        // otherwise.
        if( com.renmevik.wmlsjava.String.find(sEmvAIDDebitVisa,psAID+";")>=0){
            return "02";
        }
        if( com.renmevik.wmlsjava.String.find(sEmvAIDDebitMaster,psAID+";")>=0){
            return "02";
        }
    	return "01";
    }

	/**
	 * Returns the quick-payment limit plus one as eight hex characters, but only when the
	 * indicator is "1", the amount is non-zero and the no-PIN flag is "1"; otherwise it returns
	 * eight zeros. A limit of 15000 becomes 15001, hex 3A99, zero-padded to eight characters.
	 */
	static String getCVMLimitPR(){
		final int iValue				=	Lang.parseInt(WMLBrowser.getVar("WAImporteMaxPR"));
		Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] [SETCVM] getCVMLimitPR=[START]");
		Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] [SETCVM] WAIndicadorPgRap=["+WMLBrowser.getVar("WAIndicadorPgRap")+"]");
		if((WMLBrowser.getVar("WAIndicadorPgRap").compareTo("1") == 0)
		    &&
		    (iValue!=0)
		    &&
		    (WMLBrowser.getVar("WAPgRapSinPIN").compareTo("1") == 0)){
			return com.renmevik.wmlsjava.String.padLeft(Lang.intToHex(iValue+1,true),"0",8);
		}
		return "00000000";
	}

	/**
	 * Builds one public key record for the PIN pad from a T03 row of the form "NN;vars" and loads
	 * it. It must run between PINPad.loadTableInit and loadTableEnd, as emvLoadTable arranges.
	 */
	public static void emvLoadTablePublicKey(final String psT03Record) {
        final String sIdOcorrencia	    = com.renmevik.wmlsjava.String.elementAt(psT03Record,0,";");
        final String sT03Vars			= com.renmevik.wmlsjava.String.elementAt(psT03Record,1,";");
        Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] emvLoadTablePublicKey psT03Record=["+psT03Record+"]");
        Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] emvLoadTablePublicKey sIdOcorrencia=["+sIdOcorrencia+"]");
        Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] emvLoadTablePublicKey sT03Vars=["+sT03Vars+"]");
        // Fields in order: a fixed prefix, the row counter, the RID, the key index, "001", the
        // exponent right-padded with zeros to 6, characters 1 to 3 of the key length field, the
        // key right-padded with zeros to 496, then 83 zeros.
        String sInput=
            "01"						+
            "61"						+
            "12"						+
            "03"						+
            sIdOcorrencia				+
            WMLBrowser.getVarFromStr(sT03Vars,"vT03KeyRID")							+
            WMLBrowser.getVarFromStr(sT03Vars,"vT03KeyIndex")						+
            "001"						+
            com.renmevik.wmlsjava.String.padRight(WMLBrowser.getVarFromStr(sT03Vars,"vT03KeyExponent"),"0",6) +
            com.renmevik.wmlsjava.String.subString(WMLBrowser.getVarFromStr(sT03Vars,"vT03KeyLEN"),1,3)+
            com.renmevik.wmlsjava.String.padRight(WMLBrowser.getVarFromStr(sT03Vars,"vT03Key"),"0",496)   +
            com.renmevik.wmlsjava.String.padRight("","0",83);

        Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] emvLoadTablePublicKey sInput=["+sInput+"]");									 
        PINPad.loadTableRec(sInput);
	}

	/**
	 * Reloads the PIN pad's AID and key tables from the commerce stores. Old rsEMV1 rows for the
	 * current WT01CodComercio are removed first. The PIN pad is then opened (closed first on
	 * Android) and queried to set WMODELCLS and WAIPVER, which emvLoadTableAIDCLS reads. Next
	 * every commerce in WACOMMID has its T02 rows loaded, followed by all T03 keys, all between
	 * loadTableInit and loadTableEnd.
	 */
	public static void emvLoadTable() {
		int iRsT02		                = 0;
		int iRS 		= RecordStore.openStore( "rsEMV1", true );

		if ( isvalid( iRS ) ){
			RecordStore.setFilterView(iRS,WMLBrowser.getVar("WT01CodComercio"),0,";");
			RecordStore.deleteView(iRS);
			RecordStore.closeStore(iRS);
			RecordStore.defragStore("rsEMV1");

		}

		if (WMLBrowser.getVar("ISANDROID").compareTo("1")==0){
    		PINPad.close( "" );
		}
		PINPad.open();
		if (PINPad.PP_OK == PINPad.getInfo("00")){
			WMLBrowser.setEnv("WMODELCLS",WMLBrowser.getVar("PMODELCLS"));
			// A blank PMODELCLS falls back to the last character of PPHWVer: "C" gives "1",
			// anything else gives "0".
			if (WMLBrowser.getVar("WMODELCLS").compareTo("")==0)
			    WMLBrowser.setEnv("WMODELCLS",(com.renmevik.wmlsjava.String.charAt(WMLBrowser.getVar("PPHWVer"),com.renmevik.wmlsjava.String.length(WMLBrowser.getVar("PPHWVer"))-1).compareTo("C")==0)?"1":"0");
			Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] >>>WMODELCLS=["+WMLBrowser.getVar("WMODELCLS")+"]");

			WMLBrowser.setEnv("WAIPVER",com.renmevik.wmlsjava.String.subString(WMLBrowser.getVar("PPAppVer"),0,2));
			Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] WAIPVER=["+WMLBrowser.getVar("WAIPVER")+"]");
		}
		PINPad.loadTableInit( "030" );
        // iIndex is not reset per commerce, so occurrence numbers keep rising across all commerces
        // from 1. With two AIDs in the first commerce, the next commerce starts at 3.
        int iIndex      = 1;
        final String sListCom		= WMLBrowser.getVar("WACOMMID");
        Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] >>>LIST_COMERCIO_ID=["+sListCom+"]");
        // The list ends with "&", so the element count is one more than the number of entries.
        final int iQtd = com.renmevik.wmlsjava.String.elements( sListCom, "&" )-1;
		// Reset to 500 spaces; emvLoadTableAIDCLS appends index=RID pairs to it.
		WMLBrowser.setEnv("WRIDIDX",com.renmevik.wmlsjava.String.padRight(""," ",500));
		for ( int iPos = 0; iPos < iQtd; iPos++ ){
            final String sComDb		= com.renmevik.wmlsjava.String.elementAt(com.renmevik.wmlsjava.String.elementAt( sListCom, iPos, "&"),0,"=");
            Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] [LTMULTI] iPos =["+com.renmevik.wmlsjava.String.toString(iPos)+"]");
				Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] [LTMULTI] LIST_COMERCIO_ID =["+WMLBrowser.getVar("WACOMMID")+"]");
				Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] [LTMULTI] sComDb =["+sComDb+"]");
				final String sIdComDb	= WMLBrowser.getVarFromEnv("WACOMMID",sComDb);
				Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] [LTMULTI] sIdComDb =["+sIdComDb+"]");
				Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] [LTMULTI] TABLE_02_COM_ID(sComDb) =["+"02C"+WMLBrowser.getVarFromEnv("WACOMMID",sComDb)+"]");

			    Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] >>>ID COMERCIO ="+"["+sIdComDb+"]");
				Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] [LT] LT WACOMVARS"+sIdComDb+"=["+WMLBrowser.getVar("WACOMVARS"+sIdComDb)+"]");
				// Loads this commerce's saved variables before its AIDs are built, because
				// emvLoadTableAIDCLS reads the WT01 and WA values of the active commerce.
				WMLBrowser.setVarsFromEnv("WACOMVARS"+sIdComDb);

			
				iRsT02 = RecordStore.openStore("02C"+WMLBrowser.getVarFromEnv("WACOMMID",sComDb),false);
				Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] >>> EXPRESSAO NOME TAB2 =["+"02C"+WMLBrowser.getVarFromEnv("WACOMMID",sComDb)+"]");
				
				// Cleared for each commerce, so WACTLSLIMIT ends up holding the largest
				// vT02LimTrans among that commerce's AIDs.
				WMLBrowser.setVar("WACTLSLIMIT","");
				if (isvalid(iRsT02)) {
				    int iRecId 			= RecordStore.getNextRecordId(iRsT02,0);
				    String sAidList = "";
				    int iListSize = 0;

				    for (; (isvalid(iRecId)) && (iRecId > 0); iRecId = RecordStore.getNextRecordId(iRsT02,iRecId)) {
				    	final String sRecord = RecordStore.getRecord(iRsT02, iRecId);
				        final String sAidIndex = emvLoadTableAIDCLS(sRecord, iIndex);
				        // Each "03NN" result already has four characters, so padLeft to 2 leaves
				        // it unchanged. The stored list is a two-digit count followed by these
				        // codes, for example "02" + "0301" + "0302".
				        sAidList += com.renmevik.wmlsjava.String.padLeft(sAidIndex, "0", 2);
				        
				        iIndex	+= 1;
				        iListSize += 1;
				    }
				    RecordStore.closeStore(iRsT02);

				    String sListSize = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(iListSize), "0", 2);
					Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] >>> WRIDIDX=["+WMLBrowser.getVar("WRIDIDX")+"]");

				    WMLBrowser.setEnv("WAEmvAidList"+sIdComDb, sListSize+sAidList);
				} else {
					showInternalErrorAndAbort( "02C"+WMLBrowser.getVarFromEnv("WACOMMID",WMLBrowser.getVar("WAComercio")));
				}
				Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] >>>load WAEmvAidList"+sIdComDb+"=["+WMLBrowser.getVar("WAEmvAidList"+sIdComDb)+"]");

		}
		final int iRsT03		= RecordStore.openStore("03",false);
		if( isvalid(iRsT03) ) {
			for (int iRecId = RecordStore.getNextRecordId(iRsT03,0); (isvalid(iRecId))  && (iRecId > 0); iRecId = RecordStore.getNextRecordId(iRsT03,iRecId)) {
                final String sRecord = RecordStore.getRecord(iRsT03, iRecId);
                // Rows whose second ";" field is empty are skipped rather than sent as keys.
                if(com.renmevik.wmlsjava.String.elementAt(sRecord,1,";").compareTo("")!=0){
                    emvLoadTablePublicKey(sRecord);
                }
			}
			RecordStore.closeStore(iRsT03);
		} else {
			showInternalErrorAndAbort("03");
		}
		PINPad.loadTableEnd();
		// On Android vStEmvA moves from empty to "1" and from "1" to "2"; finishInit checks for
		// "1" when deciding on a second load.
		if(WMLBrowser.getVar("ISANDROID").compareTo("1")==0){
			if(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("vStEmvA"))){
				WMLBrowser.setEnv("vStEmvA","1");
			}else{
				if(WMLBrowser.getVar("vStEmvA").compareTo("1")==0)
					WMLBrowser.setEnv("vStEmvA","2");
			}
		}
	}

	/**
	 * Builds and sends one AID record for the PIN pad from a T02 row and keeps a copy in rsEMV1.
	 * It also updates WAVISADEBITIDX, WACTLSLIMIT and WRIDIDX, and returns "03" with the two-digit
	 * occurrence, so index 7 returns "0307".
	 */
	static public String emvLoadTableAIDCLS( final String psT02Record,final int iIndexAID) {
        final String sIdOcorrencia	= com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(iIndexAID),"0",2);
        Console.print(">>> sIdOcorrencia = "+sIdOcorrencia);

        final String sT02Vars			= com.renmevik.wmlsjava.String.elementAt(psT02Record,1,";");
        Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] LOAD TABLE=[CLTS]");
        Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] emvLoadTableAID psT02Record=[" + psT02Record + "]");
        Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] emvLoadTableAID sIdOcorrencia=[" + sIdOcorrencia +"]");
        Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] emvLoadTableAID sT02Vars=[" + sT02Vars + "]");
	    String sAID 							= com.renmevik.wmlsjava.String.trim(WMLBrowser.getVarFromStr(sT02Vars,"vT02AID"));
	    final String sApplicationType			=getApplicationType( sAID );
	    // AID length in bytes from its hex text: 14 characters give "07".
	    final String sAIDLength					= com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(com.renmevik.wmlsjava.String.length(sAID)/2),"0",2);
	    sAID							= com.renmevik.wmlsjava.String.padRight(sAID,"0",32);	    
	    // Characters 7 to 9 of the padded AID select the contactless mode when WMODELCLS is "1";
	    // other models always use "0".
	    final String sAIDControl	            = com.renmevik.wmlsjava.String.subString(sAID,7,3);
		
		String sCtlsMode;

		if (WMLBrowser.getVar("WMODELCLS").compareTo("1")==0){
			if (sAIDControl.compareTo("004")==0) {
				sCtlsMode = "4";
			} else if( sAIDControl.compareTo("025")==0) {
				sCtlsMode  = "6";
			} else if( sAIDControl.compareTo("152")==0) {
				sCtlsMode  = "9";
			} else {
				sCtlsMode  = "2";
			}
		} else {
            sCtlsMode = "0";
		}   		
    	Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] sCtlsMode=["+sCtlsMode+"]");
        String sInput							= sAIDLength+sAID+sApplicationType+com.renmevik.wmlsjava.String.padLeft("", " ", 16)+"03"+WMLBrowser.getVarFromStr(sT02Vars,"vT02Version1") ;
        sInput									+= WMLBrowser.getVarFromStr(sT02Vars,"vT02Version2")+WMLBrowser.getVarFromStr(sT02Vars,"vT02Version3")+com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(Lang.parseInt(WMLBrowser.getVar("PCOUNTRYC"))),"0",3)+com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(Lang.parseInt(WMLBrowser.getVar("WT01CodMoneda"))),"0",3)+"0";
		sInput									+= com.renmevik.wmlsjava.String.padRight(WMLBrowser.getVar("WT01CodComercio")," ",15)+"6111"+WMLBrowser.getVar("WATerminalID");
        String sTerminalCapabilities               = WMLBrowser.getVar("WT01CapacidadesTerminal");
    	String sAddTermCapatilities        	       = WMLBrowser.getVar("WT01CapacidadesAddTerm");
        Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] [LT] sTerminalCapabilities=["+sTerminalCapabilities+"]");
		Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] [LT] WT01CodMoneda=["+WMLBrowser.getVar("WT01CodMoneda")+"]");

		// All-zero capability values from T01 are replaced by the terminal defaults PEMVTC and
		// PEMVADDTC.
		if (sTerminalCapabilities.compareTo("000000")==0)
            sTerminalCapabilities=WMLBrowser.getVar("PEMVTC");
	    if (sAddTermCapatilities.compareTo("0000000000")==0)
			sAddTermCapatilities=WMLBrowser.getVar("PEMVADDTC");

        String sInput1								= sInput+sTerminalCapabilities+sAddTermCapatilities+WMLBrowser.getVar("WT01TipoTerminal")+WMLBrowser.getVarFromStr(sT02Vars,"vT02TACDefault")+
		                                            WMLBrowser.getVarFromStr(sT02Vars,"vT02TACDenial")+WMLBrowser.getVarFromStr(sT02Vars,"vT02TACOnline") ;
		int sFloorLimit								= Lang.parseInt(WMLBrowser.getVarFromStr(sT02Vars,"vT02LimitePiso"));
		// Amounts are sent as eight hex characters: a floor limit of 500 is hex 1F4, zero-padded
		// to eight characters.
		final String sFloorLimitHexa				= com.renmevik.wmlsjava.String.padLeft(Lang.intToHex(sFloorLimit,true),"0",8);
    	final String sFloorLimitCLS					= com.renmevik.wmlsjava.String.padLeft(Lang.intToHex(Lang.parseInt(WMLBrowser.getVarFromStr(sT02Vars,"vT02LimPisoCLESS")),true),"0",8);

		final String sTransLimit					= com.renmevik.wmlsjava.String.padLeft(Lang.intToHex(Lang.parseInt(WMLBrowser.getVarFromStr(sT02Vars,"vT02LimTrans")),true),"0",8);
		final String sTarjLimit 					= com.renmevik.wmlsjava.String.padLeft(Lang.intToHex(Lang.parseInt(WMLBrowser.getVarFromStr(sT02Vars,"vT02LimVeriTarj")),true),"0",8);
		final String sCVMLimitPR                    = getCVMLimitPR();

		String sInput2								= sInput1 +sFloorLimitHexa+"01"+sCtlsMode+sTransLimit+sFloorLimitCLS+setCVM(sAID,sCVMLimitPR,sTarjLimit)
		                                            + "00000"+com.renmevik.wmlsjava.String.padRight(com.renmevik.wmlsjava.String.trim(WMLBrowser.getVarFromStr(sT02Vars,"vT02TDOL")), "0", 40)
		                                            + com.renmevik.wmlsjava.String.padRight(com.renmevik.wmlsjava.String.trim(WMLBrowser.getVarFromStr(sT02Vars,"vT02DDOL")), "0", 40)
		                                            + "Y1Z1Y3Z3";

		Console.print(">>> \tsInput loadtable = " + sInput2);

    	// Depends on the PIN pad app version and the model. "284" is used when WAIPVER is "13" and
    	// the model is not contactless. "314" is used otherwise, with 30 zeros or the three TAC
    	// values appended. "331" is used whenever WAIPVER is not "13", and that case also appends
    	// both capability fields.
    	String sTam="284";

    	if ((WMLBrowser.getVar("WAIPVER").compareTo("13")!=0) || (WMLBrowser.getVar("WMODELCLS").compareTo("1")==0)){
	    	sTam="314";
			if (WMLBrowser.getVar("WMODELCLS").compareTo("1")!=0){
			    sInput2								+= com.renmevik.wmlsjava.String.padLeft("", "0", 30);
			} else {
                sInput2	  							+=   WMLBrowser.getVarFromStr(sT02Vars,"vT02TACDefault")+WMLBrowser.getVarFromStr(sT02Vars,"vT02TACDenial")+WMLBrowser.getVarFromStr(sT02Vars,"vT02TACOnline");
			}

			if (WMLBrowser.getVar("WAIPVER").compareTo("13")!=0){
		    	sTam="331";
		    	sInput2								+= sTerminalCapabilities+"1"+sAddTermCapatilities;
		    }
		    
		}

		// Header holding a six-character placeholder that the occurrence number replaces below.
		sInput2									=                       "01"+sTam+ "103XXXXXX"+ sInput2;

		Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] emvLoadTableAID=["+sInput2+"]");
		final int iRS = RecordStore.openStore( "rsEMV1", true );
		if ( isvalid( iRS ) ){
		   // The rsEMV1 copy keeps the "XXXXXX" placeholder and starts with the commerce code,
		   // which emvLoadTable filters on to remove that commerce's rows.
		   RecordStore.addRecord(iRS,WMLBrowser.getVar("WT01CodComercio")+";"+sInput2);
		   RecordStore.closeStore(iRS);
		}

        // Only the copy sent to the PIN pad gets the real two-digit occurrence.
        sInput2 = com.renmevik.wmlsjava.String.replace(sInput2, "XXXXXX", sIdOcorrencia);

        WMLBrowser.setEnv("WALC","");

		PINPad.loadTableRec(sInput2);
		WMLBrowser.setEnv("WAQTDLT","");

		if(com.renmevik.wmlsjava.String.subString(sAID,0,14).compareTo("A0000000032010")==0){
			WMLBrowser.setEnv("WAVISADEBITIDX",sIdOcorrencia);
		}

		// Keeps the largest transaction limit seen so far across this commerce's AIDs.
		if (Lang.parseFloat(WMLBrowser.getVar("WACTLSLIMIT"))<Lang.parseFloat(WMLBrowser.getVarFromStr(sT02Vars,"vT02LimTrans"))){
		    WMLBrowser.setEnv("WACTLSLIMIT",WMLBrowser.getVarFromStr(sT02Vars,"vT02LimTrans"));
		}
		// Trimmed before the append so the 500-space padding does not build up. Each entry is
		// "NN=", the first ten characters of the AID, and "&".
		WMLBrowser.setEnv("WRIDIDX",com.renmevik.wmlsjava.String.padRight(com.renmevik.wmlsjava.String.trim(WMLBrowser.getVar("WRIDIDX"))+com.renmevik.wmlsjava.String.padLeft(sIdOcorrencia,"0",2)+"="+ com.renmevik.wmlsjava.String.subString(sAID,0,10)+"&"," ",500));

		return "03"+sIdOcorrencia;
	}

	/**
	 * True when the bit with value 32 is set in this RID's WAIDProdAID entry, which is the third
	 * field of identificaValActivo's result.
	 */
	static boolean hasPagRapForBrand( final String sAID ){
        final String sIdProd	= com.renmevik.wmlsjava.String.elementAt(identificaValActivo(sAID), 2, ";");
        return (sIdProd.compareTo("1") == 0);
	}

	/**
	 * Both limits are compared as numbers after hex parsing, so a limit of 15001 is bigger than
	 * 500.
	 */
	static boolean isCvmBigger( final String sCVMLimitPR,final String sTarjLimit ){
		final int iCVMLimitPR		= Lang.hexToInt(sCVMLimitPR, true);
		final int iTarjLimit		= Lang.hexToInt(sTarjLimit, true);
		return (iCVMLimitPR>iTarjLimit);
	}

	static String setCVM( final String sAID,final String sCVMLimitPR,final  String sTarjLimit ){
        Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] [SETCVM] setCVM=[START]");
        Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] [SETCVM] sAID=["+sAID+"]");
        Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] [SETCVM] sCVMLimitPR=["+sCVMLimitPR+"]");
        Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] [SETCVM] sTarjLimit=["+sTarjLimit+"]");

		// Uses the quick-payment limit only when the brand has the quick-payment bit and that
		// limit is larger than the card verification limit; otherwise it uses the card
		// verification limit.
		return (hasPagRapForBrand(com.renmevik.wmlsjava.String.subString(sAID,0,10)) && (isCvmBigger(sCVMLimitPR,sTarjLimit)))?sCVMLimitPR:sTarjLimit;
	}

	/**
	 * Maps a numeric currency code to the three-letter code in the list. The code is zero-padded
	 * to four digits first, so "840" and "0840" both give "USD", and an unknown code returns "-1".
	 * The empty piece after the trailing ";" is skipped by the isEmpty check.
	 */
	public static String getCurrencySymbol(final String sCurrencyId){
	    final String sCurrencyList="ARS=0032;BOV=0984;BRL=0986;CNY=0156;"+
		                "CAD=0124;CLP=0152;COP=0170;COU=0970;"+
		                "CRC=0188;CUC=0931;CUP=0192;ECS=0895;"+
		                "EUR=0978;GBP=0826;JPY=0392;MXN=0484;"+
		                "PAB=0590;PEN=0604;PYG=0600;UYU=0858;"+
		                "VES=0928;USD=0840;";

	    for (int i = 0; i < com.renmevik.wmlsjava.String.elements(sCurrencyList,";"); i++) {
	        final String sElement=com.renmevik.wmlsjava.String.elementAt(sCurrencyList,i,";");
	        if(!com.renmevik.wmlsjava.String.isEmpty(sElement) && com.renmevik.wmlsjava.String.elementAt(sElement,1,"=").compareTo(com.renmevik.wmlsjava.String.padLeft(sCurrencyId,"0",4))==0){
	            return com.renmevik.wmlsjava.String.elementAt(sElement,0,"=");
	        }
	    }
	        return "-1";
	}

	/**
	 * Sets one environment variable per element: "A+1&B+2" with "&" and "+" sets A to "1" and B to
	 * "2".
	 */
	static void setEnvsFromEnv(final String psEnv, final String psElementSeparator, final String psValueSeparator){
		for (int iPos = 0; iPos < com.renmevik.wmlsjava.String.elements( psEnv, psElementSeparator ); iPos++ ) {
            final String sElement=com.renmevik.wmlsjava.String.elementAt( psEnv, iPos, psElementSeparator );
			final String sVarName=com.renmevik.wmlsjava.String.elementAt(sElement,0, psValueSeparator);
            final String sVarValue=com.renmevik.wmlsjava.String.elementAt(sElement,1,psValueSeparator);
			WMLBrowser.setEnv(sVarName,sVarValue);
		}
	}

	/**
	 * Makes another commerce the active one: it finds the commerce's id in WACOMMID, loads its
	 * saved variables and recomputes the derived settings. A commerce that is not listed changes
	 * nothing.
	 */
	public static void setParamGenMultiCom(final String sComercio){
		final String sIdComDB	=WMLBrowser.getVarFromEnv("WACOMMID",sComercio);
		if( !com.renmevik.wmlsjava.String.isEmpty(sIdComDB) && isvalid(sIdComDB) ){
			Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] [LTMULTI] sIdComDb =["+sIdComDB+"]");
			Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] >>>ID COMERCIO - sComercio="+"["+sIdComDB+" - "+sComercio+"]");
			Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] [LT] LT WACOMVARS"+sIdComDB+"=["+WMLBrowser.getVar("WACOMVARS"+sIdComDB)+"]");
			WMLBrowser.setVarsFromEnv("WACOMVARS"+sIdComDB);

			setParamGenerales();
		}
	}

	public static void setParamGenerales(){		
		WMLBrowser.setEnv("WAComercio",WMLBrowser.getVar("WT01CodComercio"));
		final String sCommerce	=WMLBrowser.getVar("WAComercio");
		final String sIdComDB	=WMLBrowser.getVarFromEnv("WACOMMID",sCommerce);
		// Saved extra-function flags for this commerce take precedence. Otherwise the flags come
		// from the bits of three T01 numbers: WT01FuncionesExtras 10 (2+8) sets WAIsFuncVentaCuota
		// and WAIsFuncCashBack to "1" and the other three flags to "0".
		if( !com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAFuncExtras"+sIdComDB)) ){
			setEnvsFromEnv(WMLBrowser.getVar("WAFuncExtras"+sIdComDB),"&","+");
		} else {
			int iValue=Lang.parseInt(WMLBrowser.getVar("WT01FuncionesExtras"));
			WMLBrowser.setEnv("WAIsFuncVentaCuota",getBit(2,iValue));
			WMLBrowser.setEnv("WAIsFuncPosServic",getBit(4,iValue));
			WMLBrowser.setEnv("WAIsFuncCashBack",getBit(8,iValue));
			WMLBrowser.setEnv("WAIsPosEmerg",getBit(16,iValue));
			WMLBrowser.setEnv("WAIsPreAutoriz",getBit(32,iValue));
			iValue=Lang.parseInt(WMLBrowser.getVar("WT01OpcionesTerminal"));
			WMLBrowser.setEnv("WAIsClaveAnulacion",getBit(1,iValue));
			WMLBrowser.setEnv("WAIsClaveCierre",getBit(2,iValue));
			WMLBrowser.setEnv("WAIsClaveTecleo",getBit(4,iValue));
			WMLBrowser.setEnv("WAIsCuotasComp",getBit(8,iValue));
			WMLBrowser.setEnv("WAIsMultimoneda",getBit(16,iValue));
			WMLBrowser.setEnv("WAIsImpTrack1",getBit(32,iValue));
			WMLBrowser.setEnv("WAIs4UltimosDig",getBit(64,iValue));
			WMLBrowser.setEnv("WAIsEnmascPan",getBit(128,iValue));
			iValue=Lang.parseInt(WMLBrowser.getVar("WT01OpcionesTerminal1"));
			WMLBrowser.setEnv("WAIsCuotasDif",getBit(1,iValue));
			WMLBrowser.setEnv("WAIsPropinaOn",getBit(2,iValue));
			WMLBrowser.setEnv("WAIsIngMozo",getBit(4,iValue));
		}
		// One supervisor key serves as the manual-entry, closing and void key.
		String sValue=WMLBrowser.getVar("WT01ClaveSupervisor");
		WMLBrowser.setEnv("WAClaveIngMan",sValue);
		WMLBrowser.setEnv("WAClaveCierre",sValue);
		WMLBrowser.setEnv("WAClaveAnulac",sValue);

		String sCodMoneda =	WMLBrowser.getVar("PMCURR");
		String sSimMoneda =	WMLBrowser.getVar("PMSCURR");
		// The foreign currency falls back to PMCURREX when T01 has no currency code.
		String sCodMonedaEx 				=	(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WT01CodMoneda"))?WMLBrowser.getVar("PMCURREX"):WMLBrowser.getVar("WT01CodMoneda"));
		String sSimMonedaEx 				=	getCurrencySymbol(sCodMonedaEx);
		Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] [CURRENCY] sCodMoneda=["+sCodMoneda+"]");
		Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] [CURRENCY] sSimMoneda=["+sSimMoneda+"]");
		WMLBrowser.setEnv("WACodMoneda",sCodMoneda);
		WMLBrowser.setEnv("WASimMoneda",sSimMoneda);
		WMLBrowser.setEnv("WACodMonedaEx",sCodMonedaEx);
		WMLBrowser.setEnv("WASimMonedaEx",sSimMonedaEx);
		// Chooses local ("0") only when WT01CodMoneda is exactly "604". getMoneda below reads this
		// value, so this line must stay before it.
		WMLBrowser.setEnv("WATipoMonedaSelec",(WMLBrowser.getVar("WT01CodMoneda").compareTo("604")==0)?"0":"1");


		sValue = WMLBrowser.getVar("WT01PerfilPagoRapido");
		// WAPAGORAPIDO "1" or "2" replaces the T01 quick-payment profile with a fixed one.
		if ( WMLBrowser.getVar("WAPAGORAPIDO").compareTo("1") == 0 ){
			sValue = "1000015000000500011111";
		} else if ( WMLBrowser.getVar("WAPAGORAPIDO").compareTo("2") == 0 ){
			sValue = "1000015000000500011011";
		}
		// Field positions: 0 is the indicator, 1-8 and 9-16 are two amounts, and 17-21 are five
		// flags. For "1000015000000500011111" the indicator is "1", the amounts are "00001500" and
		// "00000500", and all flags are "1"; the "2" profile differs only at position 19, which is
		// "0".
		WMLBrowser.setEnv( "WAIndicadorPgRap", 	com.renmevik.wmlsjava.String.subString(sValue,0,1));
	    WMLBrowser.setEnv( "WAImporteMaxSoles", 	com.renmevik.wmlsjava.String.subString(sValue,1,8));
	    WMLBrowser.setEnv( "WAImporteMaxDolares", 	com.renmevik.wmlsjava.String.subString(sValue,9,8));
		WMLBrowser.setEnv( "WAPgRapCred", 			com.renmevik.wmlsjava.String.subString(sValue,17,1));
		WMLBrowser.setEnv( "WAPgRapDeb", 			com.renmevik.wmlsjava.String.subString(sValue,18,1));
		WMLBrowser.setEnv( "WAPgRapVouchRed", 		com.renmevik.wmlsjava.String.subString(sValue,19,1));
		WMLBrowser.setEnv( "WAPgRapSinPIN", 		com.renmevik.wmlsjava.String.subString(sValue,20,1));
		WMLBrowser.setEnv( "WAPgRapRFU", 			com.renmevik.wmlsjava.String.subString(sValue,21,1));
		// Uses getMoneda, which reads the WATipoMonedaSelec set above; moving that line below
		// would pick the limit for the previous selection.
		final String sLocalImporteMaxPR=(getMoneda(false).compareTo("604")==0?"WAImporteMaxSoles":"WAImporteMaxDolares");
		WMLBrowser.setEnv( "WAImporteMaxPR", WMLBrowser.getVar(sLocalImporteMaxPR) );
	}

	public static void startPersist() {
		// Queues every table from PINIALLTABLES, resets the table 01 count and sets WASTATUS to 6,
		// which then appears in error ids.
		WMLBrowser.setVar("vCountIniTable1","0");
		WMLBrowser.setEnv("WATablesToProcess","$(PINIALLTABLES)");
		WMLBrowser.setEnv("WASTATUS","6");
		doPersist();
	}

	public static void doPersist()  {
		String sTablesToProcess=WMLBrowser.getVar("WATablesToProcess");
		String sTable="";
		int numTables             =   com.renmevik.wmlsjava.String.elements(sTablesToProcess,";");
		// Cleared here; persistT02_03 sets it to 1 whenever a T02 or T03 row is processed.
		WMLBrowser.setVar("vLoaTableEMV","");
		for (int i=0; i<numTables; i++) {
				sTable=com.renmevik.wmlsjava.String.elementAt(sTablesToProcess,i,";");
				if(sTable.compareTo("")!=0){
					persistTable(sTable);
					// Table 01 follow-up runs only when vUpdateComercio is "1". The count limits
					// the timer, communication, general and closing setup to the first such table
					// 01, while updateComercio runs every time.
					if (sTable.compareTo("01")==0&&(WMLBrowser.getVar("vUpdateComercio").compareTo("1")==0)){
						String strCountIniTable01 = WMLBrowser.getVar("vCountIniTable1");

						int intCountIniTable01 = com.renmevik.wmlsjava.String.isEmpty(strCountIniTable01) ? 0 : Lang.parseInt(strCountIniTable01);
						intCountIniTable01++;
						WMLBrowser.setVar("vCountIniTable1",com.renmevik.wmlsjava.String.toString(intCountIniTable01));
						Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] vCountIniTable1 = =["+WMLBrowser.getVar("vCountIniTable1")+"]");
						
						if (intCountIniTable01==1){							
							// Characters 2 and 3 of each timer field are kept, so "0030" becomes
							// "30". The next line overwrites its own source, so repeating it would
							// cut the value again.
							WMLBrowser.setEnv("PKIDL", com.renmevik.wmlsjava.String.subString(WMLBrowser.getVar("WT01TemporizadorEdatos"), 2, 2));
							Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] PKIDL ==["+WMLBrowser.getVar("PKIDL")+"]");								
							WMLBrowser.setEnv("WT01TemporizadorRpta", com.renmevik.wmlsjava.String.subString(WMLBrowser.getVar("WT01TemporizadorRpta"), 2, 2));
							Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] WT01TemporizadorRpta ==["+WMLBrowser.getVar("WT01TemporizadorRpta")+"]");								
							formatTipoComunicacion();
							setParamGenerales();
							scheduleCierre();
						} 
						WMLBrowser.setEnv("WAComIni","S");
						WMLBrowser.setVar("vUpdateComercioFromIni","N");
						updateComercio();
					}
					// Each finished table is removed from WATablesToProcess, so a later doPersist
					// handles only the tables that remain.
					WMLBrowser.setEnv("WATablesToProcess",com.renmevik.wmlsjava.String.replace(WMLBrowser.getVar("WATablesToProcess"),sTable+";",""));
				}
		}
		// finish always navigates away and aborts, so nothing runs after doPersist returns.
		finish();
	}

	/**
	 * Records the finish time and the clock value, then chooses the next card. A pending vBreak
	 * becomes vTipoTrx and leads to finishInit. An empty vTipoTrx goes to idle. Type "0" with
	 * vPrinterParam "1" prints the parameters and then returns to goIsoTables. Anything else goes
	 * straight to goIsoTables, and every branch ends with Lang.abort.
	 */
	public static void finish() {
		WMLBrowser.setEnv("WALastIniDateTime",com.renmevik.wmlsjava.System.datetime());
		final String sDateTime=WMLBrowser.getVar("WT01FechaHora");
		// two-digit year: 70 and above is taken as 19xx
		WMLBrowser.setEnv("set_clock",(Lang.parseInt(com.renmevik.wmlsjava.String.subString(sDateTime,0,2))>=70?"19":"20")+sDateTime);
		if (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("vBreak"))==false){
			WMLBrowser.setEnv("WASTATUS","7");
			WMLBrowser.setVar("vTipoTrx",WMLBrowser.getVar("vBreak"));
			WMLBrowser.setVar("vBreak","");
			WMLBrowser.go("$(P)iniPersist.wsc#finishInit()");
			Lang.abort("");
		} else if (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("vTipoTrx"))) {
			WMLBrowser.setEnv("WASTATUS","7");
			WMLBrowser.go("$(PUIDLE)");
			Lang.abort("");
		} else if (WMLBrowser.getVar("vTipoTrx").compareTo("0")==0&&
		WMLBrowser.getVar("vPrinterParam").compareTo("1")==0) {
            WMLBrowser.setVar("vPrinterParam",0);
			WMLBrowser.setVar("vBackPrint","$(P)iniPersist.wsc#goIsoTables()");
			WMLBrowser.go("$(P)repConfig.wsc#printParametros()");
			// Clears the six r60 slices. It runs after go, which only records the next card, and
			// before the abort.
			setBigVar("r60", "");
			Lang.abort("");
		} else {
			WMLBrowser.go("$(P)iniPersist.wsc#goIsoTables()");
			Lang.abort("");
		}
    
	}

	/**
	 * Copies the parsed rows for psTable from rsTablesParsed into its store. Rows have the form
	 * "table|data" and are filtered on field 0. The store named by getDbName is deleted once
	 * before the first row, and each non-empty data part goes to persistRecordTable. If
	 * rsTablesParsed does not open, the script aborts with error 1001.
	 */
	static void persistTable(final String psTable){
		final int iRsTablesParsed          =RecordStore.openStore("rsTablesParsed",false);
		if (isvalid(iRsTablesParsed)) {
		    // Saved so that showErrorMsgAndAbort can close this store when a write fails.
		    WMLBrowser.setVar("vHandleRsTablesParsed",iRsTablesParsed);
			int iView                      =RecordStore.setFilterView(iRsTablesParsed,psTable,0,"|");
			if (iView>0) {
				int iRecId                 =RecordStore.getNextRecordId(iRsTablesParsed,0);
				if (isvalid(iRecId)) {
					RecordStore.deleteStore(getDbName(psTable));
					for (; (isvalid(iRecId)) && (iRecId > 0); iRecId = RecordStore.getNextRecordId(iRsTablesParsed,iRecId)) {
						final String sRecordTable = com.renmevik.wmlsjava.String.elementAt(com.renmevik.wmlsjava.RecordStore.getRecord(iRsTablesParsed,iRecId),1,"|");
						if (sRecordTable.compareTo("")!=0) {
							persistRecordTable(psTable,sRecordTable);
						}
					}
				}
			}
			RecordStore.closeStore(iRsTablesParsed);
		} else {
			showInternalErrorAndAbort("1001");
		}
	}

	static void persistRecordTable(final String psTable,final String psRecordTable){
		// 01 and 04 go to persistT01_04, 02 and 03 go to persistT02_03, and any other table code
		// is ignored.
		if (psTable.compareTo("01")==0){
			persistT01_04(psRecordTable,"rsTmpVarsT01","",true);
		} else if (psTable.compareTo("02")==0){
			persistT02_03(psRecordTable,"02","vContTable02");
		} else if (psTable.compareTo("03")==0){
			persistT02_03(psRecordTable,"03","vContTable03");
		} else if (psTable.compareTo("04")==0){
			persistT01_04(psRecordTable,"04","vContTable04",false);
		}
	}

	/**
	 * With vTemp, the row goes into a temporary store, is loaded into variables with
	 * setVarsFromRecord, and the store is then deleted, so T01 leaves variables behind rather than
	 * a stored row. Otherwise the row is appended with a counter prefix. If the store does not
	 * open, the script aborts with code "T01" or "T04".
	 */
	static void persistT01_04(final String psRecordTable,final String vTable,final String vContador, final boolean vTemp){
		final int iRs                =RecordStore.openStore(vTable,true);	
		int iRecordId				=0;
		if (isvalid(iRs)) {
			if (vTemp){				
				iRecordId = RecordStore.addRecord(iRs,psRecordTable);
				RecordStore.setVarsFromRecord(iRs,iRecordId);
			}else{
				RecordStore.addRecord(iRs,getNextReg(vContador)+";"+psRecordTable);
			}
			RecordStore.closeStore(iRs);
		} else {
			final String sTable=(vTemp==false)?"T04":"T01";				
			showErrorMsgAndAbort(sTable);
		}
		if (vTemp){
			RecordStore.deleteStore(vTable);
		}
	}

	static void persistT02_03(final String psRecordTable,final String vTable,final String vContador){
		// Marks that EMV data arrived in this run before the row is applied.
		WMLBrowser.setVar("vLoaTableEMV",1);
		checkT02_03(psRecordTable,vContador,vTable);
	}

	/**
	 * Two-digit row counter that wraps 99 to 1: "07" becomes "08" and "99" becomes "01". It is
	 * kept with setVar, unlike getNext, which uses setEnv.
	 */
	static String getNextReg(final String psNome) {
	    int iNum=Lang.parseInt(WMLBrowser.getVar(psNome));
	    iNum=iNum==99?1:iNum+1;
	    final String padded = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(iNum),"0",2);
	    Console.printLn("getNextReg ="+padded);
	    WMLBrowser.setVar(psNome,padded);
	    return padded;
	}

	static String getDbName(final String psTable){
		// Table "04" gives "rsT04".
		return "rsT"+psTable;
	}


	/**
	 * Maps the T01 communication type to a connection code: "1" gives "02", "3" gives "70",
	 * anything else gives "10". The mode settings change only when PCONNMODES contains that code;
	 * ports, TPDU and NII are set in every case.
	 */
	static void formatTipoComunicacion(){
		String sCommTerm       = WMLBrowser.getVar("PCONNMODES");
		String sCommIni		   = WMLBrowser.getVar("WT01TipoComunicacion");
		sCommIni               = (sCommIni.compareTo("1")==0?"02":(sCommIni.compareTo("3")==0?"70":"10"));
		if(com.renmevik.wmlsjava.String.find( sCommTerm, sCommIni) >= 0 ){
			if ( WMLBrowser.getVar("WT01TipoComunicacion").compareTo("1")==0) {
				WMLBrowser.setEnv("WAModoConexao","02");
				WMLBrowser.setEnv("PWRLS","1");
				WMLBrowser.setEnv("VWSBAR","$PWSBARE");
				// Host fields hold twelve digits that parseIpAddress turns into dotted groups.
				WMLBrowser.setEnv("WT01HostPrincipal",parseIpAddress(WMLBrowser.getVar("WT01CpComunicaciones1")));
				WMLBrowser.setEnv("WT01HostSecundario",parseIpAddress(WMLBrowser.getVar("WT01CpComunicaciones2")));
			} else if ( WMLBrowser.getVar("WT01TipoComunicacion").compareTo("0")==0) {
				WMLBrowser.setEnv("PWRLS","0");
				WMLBrowser.setEnv("VWSBAR","$PWSBARD");
				WMLBrowser.setEnv("WAModoConexao","10");
				WMLBrowser.setEnv("WATelPrimario",parsePhone(WMLBrowser.getVar("WT01CpComunicaciones1")));
				WMLBrowser.setEnv("WATelSecundario",parsePhone(WMLBrowser.getVar("WT01CpComunicaciones2")));
			} else if ( WMLBrowser.getVar("WT01TipoComunicacion").compareTo("3")==0) {
				WMLBrowser.setEnv("PWRLS","3");
				WMLBrowser.setEnv("VWSBAR","$PWSBARG");
				WMLBrowser.setEnv("WAModoConexao","70");
				WMLBrowser.setEnv("WT01HostPrincipal",parseIpAddress(WMLBrowser.getVar("WT01CpComunicaciones1")));
				WMLBrowser.setEnv("WT01HostSecundario",parseIpAddress(WMLBrowser.getVar("WT01CpComunicaciones2")));
			}
		}
		// parseInt drops leading zeros, so "08080" becomes "8080".
		WMLBrowser.setEnv("WT01PuertoPrincipal",com.renmevik.wmlsjava.String.toString(Lang.parseInt(WMLBrowser.getVar("WT01CpComunicaciones3"))));
		WMLBrowser.setEnv("WT01PuertoSecundario",com.renmevik.wmlsjava.String.toString(Lang.parseInt(WMLBrowser.getVar("WT01CpComunicaciones4"))));
		WMLBrowser.setEnv("WT01TPDUPrincipal",com.renmevik.wmlsjava.String.subString(WMLBrowser.getVar("WT01CpComunicaciones5"),2,10));
		WMLBrowser.setEnv("WT01TPDUSecundario",com.renmevik.wmlsjava.String.subString(WMLBrowser.getVar("WT01CpComunicaciones6"),2,10));
		// Reads the WT01TPDUPrincipal written two lines above, so it must come after that line;
		// the NII is characters 3 to 5 of the TPDU.
		WMLBrowser.setEnv("WT01TerminalNIIPrimario",com.renmevik.wmlsjava.String.subString(WMLBrowser.getVar("WT01TPDUPrincipal"),3,3));
		WMLBrowser.setEnv("WT01TerminalNIISecundario",com.renmevik.wmlsjava.String.subString(WMLBrowser.getVar("WT01TPDUSecundario"),3,3));
	}

	/**
	 * Splits the value into four groups of three characters and keeps leading zeros:
	 * "AAABBBCCCDDD" becomes "AAA.BBB.CCC.DDD".
	 */
	static String parseIpAddress(final String psValue) {
		return com.renmevik.wmlsjava.String.subString(psValue,0,3)+"."+
		       com.renmevik.wmlsjava.String.subString(psValue,3,3)+"."+
	           com.renmevik.wmlsjava.String.subString(psValue,6,3)+"."+
	           com.renmevik.wmlsjava.String.subString(psValue,9,3);
	}

    /**
     * Keeps only the digit characters: "12-34 5" becomes "12345".
     */
    static String parsePhone(final String psValue) {
        final String value            =psValue;
        final int num                 =com.renmevik.wmlsjava.String.length( value );
        String ret                   ="";
        for( int index = 0; index < num; index++ ){
            if( com.renmevik.wmlsjava.String.isNumeric(com.renmevik.wmlsjava.String.charAt(value,index)) ){
                ret            +=    com.renmevik.wmlsjava.String.charAt(value,index);
            }
        }
        return ret;
    }

	/**
	 * Clears alarm 0 first. When WT01HrCierreAutomatico is non-empty and parses above 0, it sets
	 * the alarm for the next day to the first eight characters of the datetime 86400 seconds
	 * ahead, followed by the hour value and "00", with clearMode1 as its target, and enables it.
	 */
	public static void scheduleCierre() {
		final String adjustTime 	= WMLBrowser.getVar("WT01HrCierreAutomatico");
		WMLBrowser.setEnv("VWAL0","0");
		WMLBrowser.setEnv("VWALURL0","");
		if( !com.renmevik.wmlsjava.String.isEmpty(adjustTime) && Lang.parseInt(adjustTime) > 0 ){
			final String nextDayDatetime 	= com.renmevik.wmlsjava.System.seconds2Datetime(com.renmevik.wmlsjava.System.currentTimeSecs()+86400);
			final String scheduledTime 		= com.renmevik.wmlsjava.String.subString(nextDayDatetime,0,8)+adjustTime+"00";
			Console.printLn("scheduleCierre : " + scheduledTime);
			WMLBrowser.setEnv("VWAL0", scheduledTime);
			WMLBrowser.setEnv("VWALURL0", "$(P)vp1.wml#clearMode1");
			WMLBrowser.setEnv("VWENAL0","1");
		}
	}

	public static void goIsoTables() {
		// Sets status 7. For vTipoTrx "0" it shows the success text (longer on Android) with
		// status 10, which beeps and waits, then goes to sendIsoTables.
		WMLBrowser.setEnv("WASTATUS","7");
        String sMsg ="TRANSAC. EXITOSA";
        if (WMLBrowser.getVar("ISANDROID").compareTo("1")==0){
            sMsg = "TRANSACCION EXITOSA";
        }
		if( WMLBrowser.getVar("vTipoTrx").compareTo("0") == 0 ){
			showMsg(sMsg,10);
		}
		WMLBrowser.go("$(P)telecarga.wsc#sendIsoTables()");
		Lang.abort("");
	}

	public static void finishInit() {
		// First arrival for type "0" with no QR status: it reports, rebuilds the menu, reloads EMV
		// and goes to getTagQR. The abort means the shared steps below run only on a later call.
		if( WMLBrowser.getVar("vTipoTrx").compareTo("0") == 0 && WMLBrowser.getVar("vSTGETTAGS").compareTo("") == 0 ){
			showMsg("INICIALIZACION\n\nFINALIZADA",10);
			buildPosservList();
			emvLoadTable();
			WMLBrowser.setVar("isFirstTime", "1");
			// Android automatic init sets WAiniEspecial to "1" so that the decrement below leaves
			// "0"; a value of "3" would become "2".
			if ( (WMLBrowser.getVar("ISANDROID").compareTo("1") == 0 && WMLBrowser.getVar("WAINIAUTOBS").compareTo("2") == 0)){
				Console.printLn("[INIAUT] WAiniEspecial = " + WMLBrowser.getVar("WAiniEspecial") + " -> 1");
				WMLBrowser.setEnv("WAiniEspecial", "1");
			}
			if( WMLBrowser.getVar("WAiniEspecial").compareTo("") != 0 ){
				final int iNumComercios = Lang.parseInt(WMLBrowser.getVar("WAiniEspecial"));
				Console.printLn("[INIAUT] WAiniEspecial = " + WMLBrowser.getVar("WAiniEspecial") + " -> " +  com.renmevik.wmlsjava.String.toString(iNumComercios-1));
				WMLBrowser.setEnv("WAiniEspecial", com.renmevik.wmlsjava.String.toString(iNumComercios-1));
			}	
			Console.printLn("[INIAUT] WAINIAUTOBS = " + WMLBrowser.getVar("WAINIAUTOBS") + " -> 0");
			WMLBrowser.setEnv("WAINIAUTOBS", "0");
			Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] >>> QR TAGS STATUS=["+WMLBrowser.getVar("vSTGETTAGS")+"]");
			WMLBrowser.go("$(P)telecarga.wsc#getTagQR()");
			Lang.abort("");
		}
		else if( WMLBrowser.getVar("vSTGETTAGS").compareTo("2") == 0 ){
			showMsg("CONSULTA TAG QR\nEXITOSA",10);
			WMLBrowser.setEnv("WAQRACTIVADO","1");
		}
		else if( WMLBrowser.getVar("vSTGETTAGS").compareTo("3") == 0 ){
			showMsg("DATOS QR\nNO ENCONTRADOS",10);
			WMLBrowser.setEnv("WAQRACTIVADO","0");
		} 
		else if ( WMLBrowser.getVar("vTipoTrx").compareTo("7") == 0 ){
			showMsg("FIN TELECARGA",10);
			buildPosservList();
		}
		
		WMLBrowser.setVar("vSTGETTAGS", "");
		WMLBrowser.setEnv("VWKIDL","");
		// On Android a WHASINITIALIZED value of "2" is cleared here; other values are left as they
		// are.
		if (WMLBrowser.getVar("ISANDROID").compareTo("1")==0 && WMLBrowser.getVar("WHASINITIALIZED").compareTo("2")==0)
			WMLBrowser.setEnv("WHASINITIALIZED","");

    	// On Android a second EMV load runs when vStEmvA is "1" and isFirstTime is not "1".
    	if ((WMLBrowser.getVar("ISANDROID").compareTo("1")==0) && (WMLBrowser.getVar("vStEmvA").compareTo("1")==0 && WMLBrowser.getVar("isFirstTime").compareTo("1") != 0)){
			emvLoadTable();
		}

		// The variable is cleared after go, which only records the target, so the clearing still
		// happens before the abort.
		if( WMLBrowser.getVar("vQrAfterMultCom").compareTo("") != 0 ){
			WMLBrowser.go(WMLBrowser.getVar("vQrAfterMultCom"));
			WMLBrowser.setVar("vQrAfterMultCom", "");
		} else {
			WMLBrowser.go("$(PUIDLE)");
		}

		Lang.abort("");
	}
}
