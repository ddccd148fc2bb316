/*
 * Support routines for the host configuration scripts, working through browser variables and
 * record stores. showMsg is steered by a bit mask. getMsg and getHostErrorMsg fetch text from the
 * "func" store through findFuncRecord and findRecord. The counters getNext, getTicket and getLote
 * zero-pad values kept in environment variables. getNext also raises vUpdateComercio, so the next
 * updateComercio rewrites the merchant record whose fields getComVars lists. Several routines call
 * WMLBrowser.go and then Lang.abort, so nothing after the navigation runs.
 */
package com.sylefen.pwjar.scripts;

import com.renmevik.wmlsjava.Console;
import com.renmevik.wmlsjava.Dialogs;
import com.renmevik.wmlsjava.Lang;
import com.renmevik.wmlsjava.RecordStore;
import com.renmevik.wmlsjava.WMLBrowser;
import com.renmevik.wmlsjava.Wmls2Java;

public class cfgHost extends Wmls2Java {

	/**
	 * True only when every bit of piBit is also set in piValor; bit(16, 20) gives 20&16=16, true,
	 * while bit(16, 8) gives 0, false.
	 */
	static boolean bit(int piBit, int piValor) {
		return (piValor & piBit) == piBit;
	}

	static String getBit(int piBit, int piValor) {
		return bit(piBit, piValor) ? "1" : "0";
	}

	/**
	 * piStatus is read flag by flag: 16 left-aligns the dialog, 1 saves the text in vLastMsg, 2
	 * beeps, 8 pauses for the PTMR delay and 4 goes to the idle page; a value of 6 beeps and then
	 * navigates away.
	 */
	static void showMsg(String psMsg, int piStatus) {
		// Alignment is reset to center on every call, so a left alignment from an earlier message
		// does not carry over.
		Dialogs.setAlignment("center");
		if (bit(16, piStatus))
			Dialogs.setAlignment("left");

		if (bit(1, piStatus))
			WMLBrowser.setVar("vLastMsg", psMsg);

		Console.printLn(
				"" + "(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] SHOW MSG=[" + psMsg + "]");

		//TRAP DE ERRORES DENTRO DE OBSERVER
		if (WMLBrowser.getVar("ISANDROID").compareTo("1") == 0
				&& WMLBrowser.getVar("vError").compareTo("1") == 0) {
			// On Android with vError raised, the text goes to the rejection card instead of a
			// dialog. vError is cleared first so the next call shows normally, and abort skips the
			// remaining flags.
			WMLBrowser.setVar("vMensajeError",psMsg);
			WMLBrowser.setVar("vError","0");
			WMLBrowser.go("$(P)Tx.wml#reprobada");
			Lang.abort("");
		} else if (Lang.parseInt(WMLBrowser.getVar("vCierreObserver")) < 1)
			Dialogs.show("\n" + psMsg);

		if (bit(2, piStatus))
			WMLBrowser.beep("long", 1);

		// wait(0, 0) starts counting from now and takes its length from PTMR.
		if (bit(8, piStatus))
			wait(0, 0);

		// Navigation is tested last, so the beep and the pause still happen before the page is
		// left.
		if (bit(4, piStatus)){
			WMLBrowser.go("$(PUIDLE)");
			Lang.abort("");
		}
	}
	//====================================================
	static void showMsgDb(int piMsgId, String psReplace, int piStatus) {
		showMsg(getMsg(piMsgId, psReplace), piStatus);
	}

	//====================================================
	static String getMsg(int piMsgId, String psReplace) {
		String sMsg;
		if (piMsgId < 0)
			return psReplace;

		String sView = com.renmevik.wmlsjava.String.toString(piMsgId / 100);
		sMsg = com.renmevik.wmlsjava.String.elementAt(findFuncRecord(sView, "", piMsgId % 100, 2), 2, ";");
		// With an empty psReplace the XX marker stays in the text rather than being replaced by
		// nothing.
		if (psReplace.compareTo("") != 0)
			sMsg = com.renmevik.wmlsjava.String.replace(sMsg, "XX", psReplace);

		// findRecord returns "" when nothing matches, so a missing message still shows this
		// fallback text.
		if (sMsg.compareTo("") == 0)
			sMsg = "PROCESANDO..";

		return com.renmevik.wmlsjava.String.replace(sMsg, "\\n", "\n");
	}

	//====================================================
	static String findRecord(String psDbName, String psView, String psKey, int piKeyPos, boolean pbOrdered) {
		int iRs = RecordStore.openStore(psDbName, false);
		String sRec = "";
		if (isvalid(iRs)) {
			if (RecordStore.setView(iRs, psView, 0, ";") > 0) {
				int iId = RecordStore.findRecord(iRs, psKey, piKeyPos, ";", pbOrdered);
				if (isvalid(iId))
					sRec = RecordStore.getRecord(iRs, iId);
			}

			RecordStore.closeStore(iRs);
		}

		return sRec;
	}

	//====================================================
	static String findFuncRecord(String psView, String psKeyPrefix, int piKey, int piViewSize) {
		return findRecord(
				"func",
				psView,
				psKeyPrefix + com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(piKey), "0", piViewSize),
				1,
				true);
	}
	//=====================================================
    public static void showMsgHost(String psErrorCode, int piStatus) {
        showMsg(getHostErrorMsg(psErrorCode),piStatus);
	}
	
	//==================================================================
	public static String getHostErrorMsg(String psErrorCode) {
        return com.renmevik.wmlsjava.String.elementAt(findFuncRecord("H","",Lang.parseInt(psErrorCode),2),2,";" );
	}

	//==================================================================
	//pausa de piDelay (o PTMR) x 50 ticks desde piBeginTicks, luego continua
	static void wait(int piBeginTicks, int piDelay) {
		int lastTimer = (piBeginTicks > 0 ? piBeginTicks : com.renmevik.wmlsjava.System.currentTicks())
				+ (piDelay <= 0 ? Lang.parseInt(WMLBrowser.getVar("PTMR")) : piDelay) * 50;
		while (lastTimer > com.renmevik.wmlsjava.System.currentTicks())
			;
	}

	/**
	 * Lists the variable names, joined by ';', that addRecordFromVars saves as one merchant
	 * record. Their order fixes the record layout, and the final "" only closes the concatenation.
	 */
	static String getComVars() {
		return
        	"IDComercio;" +
        	"WAComercio;" +
        	"WANmComercio;" +
        	"WACidComercio;" +
        	"WAPais;" +
        	"WATerminalID;" +
        	"WAReferencia;" +
        	"WALote;" +
        	"WASystemTraceNumber;" +
        	"WAComercioIncMenu;" +
        	"WALastTrx;" +
        	"WARefund;" +
        	"WALastTime;" +
        	"WALastDate;" +
        	"WAClaveIngMan;" +
        	"WAClaveCierre;" +
        	"WAClaveAnulac;" +

        	"WAIsFuncVentaCuota;" +
        	"WAIsFuncPosServic;" +
        	"WAIsFuncCashBack;" +
        	"WAIsPreAutoriz;" +
        	"WAIsClaveAnulacion;" +
        	"WAIsClaveCierre;" +
        	"WAIsClaveTecleo;" +
        	"WAIsCuotasComp;" +
        	"WAIsMultimoneda;" +
        	"WAIsImpTrack1;" +
        	"WAIs4UltimosDig;" +
        	"WAIsEnmascPan;" +
        	"WAIsCuotasDif;" +
        	"WAIsPropinaOn;" +
        	"WAIsIngMozo;" +
        	"WALlaveTrabajoPAN;" +
        	"WALlaveTrabajoMAC;" +
        	"WAIndicadorPgRap;" +
        	"WAImporteMaxSoles;" +
        	"WAImporteMaxDolares;" +
        	"WAImporteMaxPR;" +
        	"WAPgRapCred;" +
        	"WAPgRapDeb;" +
        	"WAPgRapVouchRed;" +
        	"WAPgRapSinPIN;" +
        	"WAPgRapRFU;" +

        	"WT01CodMoneda;" +
        	"WT01TipoSoftware;" +
        	"WT01PorcentajePropina;" +
        	"WT01FechaHora;" +
        	"WT01ClaveSupervisor;" +
        	"WT01Grupo1OpcionesDif;" +
        	"WT01Grupo2OpcionesDif;" +
        	"WT01CuotasOtrasMarcas;" +
        	"WT01TipoTerminal;" +
        	"WT01CapacidadesTerminal;" +
        	"WT01CapacidadesAddTerm;" +
        	"WT01CalificadoresTrans;" +
        	"WT01IndicadorSolicitudCVV2;" +
        	"WT01RFU1;" +
        	"WT01TresholdValueRandon;" +
        	"WT01TargetPercentage;" +
        	"WT01MaximunTargetPerc;" +
        	"WT01RFU2;" +
        	"WT01RFU3;" +

          	"WABATCHLOCKED;" +
			"WAContCierre;" +
			"WATipoMonedaSelec;" +
			""
;
	}

	//==================================================================
	public static String getNext(String nome, int vPadLeft) {
		String n = com.renmevik.wmlsjava.String.padLeft("","9",vPadLeft);
		int num = Lang.parseInt(WMLBrowser.getVar(nome));
        num = num==Lang.parseInt(n) ? 1 : num+1;
        String str = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(num),"0",vPadLeft);
		WMLBrowser.setEnv(nome,str);
		WMLBrowser.setVar("vUpdateComercio","1");
 		return str;
	}
	//=================================================================
	public static String getTicket() {
		int num = Lang.parseInt(WMLBrowser.getVar("WAReferencia"));
    	num=num >= 1 ? num : 1;
    	String str = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(num),"0",4);
    	WMLBrowser.setEnv("WAReferencia",str);
    	return str;
	}
	//=================================================================
	public static String getLote() {
		String str = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(Lang.parseInt(WMLBrowser.getVar("WALote"))),"0",3);
    	WMLBrowser.setEnv("WALote",str);
 		return str;
	}

	//=================================================================
	public static String getSerie() {
		String str = WMLBrowser.getVar("SERLNO");
        int num = com.renmevik.wmlsjava.String.length(str);
        String ret = "";
        for (int index = 0; index < num; index++) {
            if (com.renmevik.wmlsjava.String.isNumeric(com.renmevik.wmlsjava.String.charAt(str, index)))
                ret = ret + com.renmevik.wmlsjava.String.charAt(str, index);
        }

        str = ret;
        return com.renmevik.wmlsjava.String.subString(str, com.renmevik.wmlsjava.String.length(str) - 8, 8);
	}

	//====================================================================
	public static void updateComercio() {
		// Only modes "10", "02" and "70" change VWSBAR; any other mode leaves it as it was.
		if (WMLBrowser.getVar("WAModoConexao").compareTo("10") == 0) {
			WMLBrowser.setEnv("VWSBAR", "$(PWSBARD)");
		}
		else if (WMLBrowser.getVar("WAModoConexao").compareTo("02") == 0) {
			WMLBrowser.setEnv("VWSBAR", "$(PWSBARE)");
		}
		else if (WMLBrowser.getVar("WAModoConexao").compareTo("70") == 0) {
			WMLBrowser.setEnv("VWSBAR", "$(PWSBARG)");
		}
    	String idComercio = WMLBrowser.getVar("IDComercio");
    	String sComVars = getComVars();

		// Nothing is written unless a counter change raised the flag.
		if (WMLBrowser.getVar("vUpdateComercio").compareTo("1") == 0) {
			int iRsComercio = RecordStore.openStore("rsComercio", false);
			Console.printLn(""
					+ "(DEBUG) RELEASE=["+ WMLBrowser.getVar("PWMAMVERSION")+ "] WAReferenciaSend=["+WMLBrowser.getVar("WAReferenciaSend")+"]");
			// On a closing, the batch number advances before the record is saved, so the new lote
			// is stored.
			if (WMLBrowser.getVar("vFlagCierre").compareTo("1")==0)
			{
	    		getNext("WALote", 3);
				WMLBrowser.setEnv("vFlagCierre","0");
			}
			if (isvalid(iRsComercio)) {

				Console.printLn(""
						+ "(DEBUG) RELEASE=["+ WMLBrowser.getVar("PWMAMVERSION")
						+ "] updateComercio IDComercio =="
						+ "["+idComercio+ "]");

				// The record is matched on "IDComercio=<id>" with '&' as separator and replaced by
				// delete plus add from the current variables. When no record matches, nothing is
				// written, and the store is still closed and defragmented.
				int iRecId = RecordStore.findRecord(iRsComercio, "IDComercio=" + idComercio, 0, "&", false);
				Console.printLn(""
						+ "(DEBUG) RELEASE=["+ WMLBrowser.getVar("PWMAMVERSION")
						+ "] iRec=["+ com.renmevik.wmlsjava.String.toString(iRecId) + "]");
				if (isvalid(iRecId)) {
                    RecordStore.deleteRecord(iRsComercio, iRecId);
                    RecordStore.addRecordFromVars(iRsComercio, sComVars);
				}
                RecordStore.closeStore(iRsComercio);
                RecordStore.defragStore("rsComercio");
			} else {
				// The store did not open, so default counters are set and the store is opened with
				// true before the first record is written.
				Console.printLn(""
						+ "(DEBUG) RELEASE=["+ WMLBrowser.getVar("PWMAMVERSION")
						+ "] updateComercio=="
						+ "[insert]");

				WMLBrowser.setEnv("vNumComercios","0");
				WMLBrowser.setEnv("IDComercio","01");
    			WMLBrowser.setEnv("WAComercio","000000000");
    			WMLBrowser.setEnv("WAReferencia","0001");
    			WMLBrowser.setEnv("WALote","001");
    			WMLBrowser.setEnv("WASystemTraceNumber","000000");

				iRsComercio = RecordStore.openStore("rsComercio", true);
                RecordStore.addRecordFromVars(iRsComercio, sComVars);
                RecordStore.closeStore(iRsComercio);
			}

		}
		// The flag is cleared on every path, even when no record was written.
		WMLBrowser.setVar("vUpdateComercio", "0");

		// A pending TMS update is handled before the telecarga branch, and abort stops the rest.
		if (WMLBrowser.getVar("WAHASUPDATETMS").compareTo("1") == 0) {
			WMLBrowser.setEnv("WAHASUPDATETMS", 0);
			WMLBrowser.go("$(P)cfgConexion2.wsc#goTMSCheckUpdates()");
			Lang.abort("");
		}

		if (WMLBrowser.getVar("vTelcarga").compareTo("1") == 0) {
			WMLBrowser.setVar("vTelcarga", "0");
			// On Android the route passes through the Remove card, with JARNEXTCARD set to
			// continue to idle.
			if (WMLBrowser.getVar("ISANDROID").compareTo("1") == 0) {
				WMLBrowser.setVar("JARNEXTCARD", "$(P)go.wsc#goIdle()");
                WMLBrowser.go("$(P)Remove.wml#Card");
			}
			else {
				WMLBrowser.go("$(P)go.wsc#goIdle()");
			}
			Lang.abort("");
		}

	}

	//================================================================
	public static void getTPDUPrincipal() {
		// Seeds the primary TPDU from PTPDUPRINC only when it is empty, then opens the edit card.
		if (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WT01TPDUPrincipal")))
			WMLBrowser.setEnv("WT01TPDUPrincipal", "$(PTPDUPRINC)");
		WMLBrowser.go("$(P)cfgHost.wml#changeTPDUPrincipal");
   		Lang.abort("");
	}

	//================================================================
	public static void getTPDUSecundario() {
		// Same as getTPDUPrincipal, for the secondary TPDU and PTPDUSECUN.
		if (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WT01TPDUSecundario")))
			WMLBrowser.setEnv("WT01TPDUSecundario", "$(PTPDUSECUN)");
 		WMLBrowser.go("$(P)cfgHost.wml#changeTPDUSecundario");
    	Lang.abort("");
	}

	// ================================================================
	public static void setValor(String vParam, String vNmVariavel, String vGo) {
		// Copies the browser variable named by vParam into the environment variable vNmVariavel,
		// then moves to vGo.
		String strInput = WMLBrowser.getVar(vParam);
		WMLBrowser.setEnv(vNmVariavel, strInput);
		WMLBrowser.go(vGo);
		Lang.abort("");
	}

}
