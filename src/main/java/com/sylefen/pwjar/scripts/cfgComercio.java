/*
 * Manages a merchant configuration held as browser variables and saved as one record in the
 * "rsComercio" record store. The getValor and getOperation handlers fill an empty setting with a
 * default and jump to its edit card. The setValor, setTipoMonedaSelec and setClaveSup setters
 * store the entered value, set vUpdateComercio to "1", and call updateComercio to rewrite the
 * record before rebuilding the menu with montaMenu. updateComercio writes only while that flag is
 * "1" and then clears it, so the flag is the shared signal between the setters and storage.
 */
package com.sylefen.pwjar.scripts;

import com.renmevik.wmlsjava.Console;
import com.renmevik.wmlsjava.Lang;
import com.renmevik.wmlsjava.RecordStore;
import com.renmevik.wmlsjava.WMLBrowser;
import com.renmevik.wmlsjava.Wmls2Java;

/**
 * Every member is static and keeps no Java fields; all state lives in browser variables and
 * environment entries reached through WMLBrowser.
 */
public class cfgComercio extends Wmls2Java {

	/**
	 * 
	 * bit: check bit
	 * @param  piBit bit to be checked
	 * @param  piValor value to check
	 * @return true if bit is set
	 * 
	 */
	static boolean bit(int piBit, int piValor) {
		// True only when every bit of piBit is also set in piValor. For piBit 6 and piValor 4, 4 &
		// 6 = 4, which is not 6, so the result is false. A piBit of 0 always gives true.
		return ((piValor & piBit) == piBit);
	}

	/**
	 * Text form of bit for building flag strings: "1" when all bits of piBit are set in piValor,
	 * otherwise "0".
	 */
	static String getBit(int piBit, int piValor) {
		String sResult;
		sResult = "0";
		if (bit(piBit, piValor))
			sResult = "1";

		return sResult;
	}

	/**
	 * Stores the idle entries, fills the shared menu variables, then navigates to psUrl.
	 * Lang.abort after go stops the script so nothing runs after the jump.
	 */
	public static void montaMenu(String psUrl) {
		int i;
		WMLBrowser.setEnv("VWKIDL", "$PKIDL");
		WMLBrowser.setEnv("VWKURL", "$PUIDLE");

		// Builds 35 entries. For i = 7, vB7 becomes "07 " (two-digit label plus a space) and vAK7
		// becomes 7.
		for (i = 1; i <= 35; i++) {
			WMLBrowser.setVar("vB" + com.renmevik.wmlsjava.String.toString(i),
					com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(i), "0", 2) + " ");
			WMLBrowser.setVar("vAK" + com.renmevik.wmlsjava.String.toString(i), i);
		}

		WMLBrowser.go(psUrl);
		Lang.abort("");
	}

	/**
	 * Advances the counter stored in variable nome and wraps after the largest value that fits in
	 * vPadLeft digits. It also sets vUpdateComercio so the next updateComercio saves the new
	 * value.
	 */
	public static String getNext(String nome, int vPadLeft) {

		String sResult;
		// The ceiling is vPadLeft nines. With vPadLeft 3 it is "999", so a stored 999 wraps to 1
		// ("001") and 41 becomes 42 ("042").
		String n = com.renmevik.wmlsjava.String.padLeft("", "9", vPadLeft);
		int num = Lang.parseInt(WMLBrowser.getVar(nome));

		if (num == Lang.parseInt(n))
			num = 1;
		else
			num++;
		sResult = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(num), "0", vPadLeft);

		WMLBrowser.setEnv(nome, sResult);
		WMLBrowser.setVar("vUpdateComercio", "1");
		return sResult;
	}

	/**
	 * Returns the current reference number as four digits without advancing it, and writes the
	 * padded form back to WAReferencia.
	 */
	public static String getTicket() {

		String sResult;
		int num = Lang.parseInt(WMLBrowser.getVar("WAReferencia"));

		// Values of 1 or more are kept, and zero or negative values restart at 1. A stored 37
		// gives "0037".
		if (num >= 1)
			num = num;
		else
			num = 1;

		sResult = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(num), "0", 4);
		WMLBrowser.setEnv("WAReferencia", sResult);
		return sResult;
	}

	/**
	 * Normalises WALote to three digits without advancing it, so "7" is stored and returned as
	 * "007". getNext is what increments the lot.
	 */
	public static String getLote() {

		String sResult;

		sResult = com.renmevik.wmlsjava.String.padLeft(
				com.renmevik.wmlsjava.String.toString(Lang.parseInt(WMLBrowser.getVar("WALote"))), "0", 3);

		WMLBrowser.setEnv("WALote", sResult);
		return sResult;
	}

	/**
	 * Derives an eight-digit terminal ID from SERLNO by keeping only its digits and taking the
	 * last eight.
	 */
	public static String getSerie() {
		String str = WMLBrowser.getVar("SERLNO");
		int i;
		int num = com.renmevik.wmlsjava.String.length(str);
		String ret = "";
		for (i = 0; i < num; i++) {
			if (com.renmevik.wmlsjava.String.isNumeric(com.renmevik.wmlsjava.String.charAt(str, i))) {
				ret += com.renmevik.wmlsjava.String.charAt(str, i);
			}
		}
		str = ret;
		// With "AB12-3456789" the digits are "123456789" (nine), so subString starts at 9 - 8 = 1
		// and returns "23456789".
		return com.renmevik.wmlsjava.String.subString(str, com.renmevik.wmlsjava.String.length(str) - 8, 8);
	}

	/**
	 * Lists, separated by semicolons with a trailing ";", the variable names that
	 * addRecordFromVars copies into the merchant record. Only the names listed here are written by
	 * updateComercio, so a new setting must be added to this list before it is saved.
	 */
	static String getComVars() {
		String sResult;
		sResult = "IDComercio";
		sResult += ";" + "WAComercio";
		sResult += ";" + "WANmComercio";
		sResult += ";" + "WACidComercio";
		sResult += ";" + "WAPais";
		sResult += ";" + "WATerminalID";
		sResult += ";" + "WAReferencia";
		sResult += ";" + "WALote";
		sResult += ";" + "WASystemTraceNumber";
		sResult += ";" + "WAComercioIncMenu";
		sResult += ";" + "WALastTrx";
		sResult += ";" + "WARefund";
		sResult += ";" + "WALastTime";
		sResult += ";" + "WALastDate";
		sResult += ";" + "WAClaveIngMan";
		sResult += ";" + "WAClaveCierre";
		sResult += ";" + "WAClaveAnulac";

		sResult += ";" + "WAIsFuncVentaCuota";
		sResult += ";" + "WAIsFuncPosServic";
		sResult += ";" + "WAIsFuncCashBack";
		sResult += ";" + "WAIsPreAutoriz";
		sResult += ";" + "WAIsClaveAnulacion";
		sResult += ";" + "WAIsClaveCierre";
		sResult += ";" + "WAIsClaveTecleo";
		sResult += ";" + "WAIsCuotasComp";
		sResult += ";" + "WAIsMultimoneda";
		sResult += ";" + "WAIsImpTrack1";
		sResult += ";" + "WAIs4UltimosDig";
		sResult += ";" + "WAIsEnmascPan";
		sResult += ";" + "WAIsCuotasDif";
		sResult += ";" + "WAIsPropinaOn";
		sResult += ";" + "WAIsIngMozo";
		sResult += ";" + "WALlaveTrabajoPAN";
		sResult += ";" + "WALlaveTrabajoMAC";

		sResult += ";" + "WAIndicadorPgRap";
		sResult += ";" + "WAImporteMaxSoles";
		sResult += ";" + "WAImporteMaxDolares";
		sResult += ";" + "WAImporteMaxPR";
		sResult += ";" + "WAPgRapCred";
		sResult += ";" + "WAPgRapDeb";
		sResult += ";" + "WAPgRapVouchRed";
		sResult += ";" + "WAPgRapSinPIN";
		sResult += ";" + "WAPgRapRFU";

		sResult += ";" + "WT01CodMoneda";
		sResult += ";" + "WT01TipoSoftware";

		sResult += ";" + "WT01PorcentajePropina";
		sResult += ";" + "WT01FechaHora";
		sResult += ";" + "WT01ClaveSupervisor";
		sResult += ";" + "WT01Grupo1OpcionesDif";
		sResult += ";" + "WT01Grupo2OpcionesDif";
		sResult += ";" + "WT01CuotasOtrasMarcas";

		sResult += ";" + "WT01TipoTerminal";
		sResult += ";" + "WT01CapacidadesTerminal";
		sResult += ";" + "WT01CapacidadesAddTerm";
		sResult += ";" + "WT01CalificadoresTrans";
		sResult += ";" + "WT01IndicadorSolicitudCVV2";
		sResult += ";" + "WT01RFU1";
		sResult += ";" + "WT01TresholdValueRandon";
		sResult += ";" + "WT01TargetPercentage";
		sResult += ";" + "WT01MaximunTargetPerc";
		sResult += ";" + "WT01RFU2";
		sResult += ";" + "WT01RFU3";
		sResult += ";" + "WABATCHLOCKED";
		sResult += ";" + "WAContCierre";
		sResult += ";" + "WATipoMonedaSelec";
		sResult += ";";
		return (sResult);
	}

	/**
	 * Saves the merchant record when a setter has flagged a change, then handles any pending TMS
	 * update check or return to idle.
	 */
	public static void updateComercio() {

		int iRs;
		int iRecId;
		String sComVars;
		String idComercio;

		// Picks the VWSBAR source from the connection mode "10", "02" or "70". Any other mode
		// leaves VWSBAR as it was.
		if (WMLBrowser.getVar("WAModoConexao").compareTo("10") == 0)
			WMLBrowser.setEnv("VWSBAR", "$(PWSBARD)");
		else if (WMLBrowser.getVar("WAModoConexao").compareTo("02") == 0)
			WMLBrowser.setEnv("VWSBAR", "$(PWSBARE)");
		else if (WMLBrowser.getVar("WAModoConexao").compareTo("70") == 0)
			WMLBrowser.setEnv("VWSBAR", "$(PWSBARG)");

		idComercio = WMLBrowser.getVar("IDComercio");
		sComVars = getComVars();

		// Nothing is saved unless vUpdateComercio is "1". Setters and getNext set this flag before
		// calling.
		if (WMLBrowser.getVar("vUpdateComercio").compareTo("1") == 0) {

			iRs = RecordStore.openStore("rsComercio", false);

			Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] WAReferenciaSend=["
					+ WMLBrowser.getVar("WAReferenciaSend") + "]");

			// After a settlement (cierre) the lot advances, wrapping after 999, and the flag is
			// reset. This happens before the record is written, so the new lot is the one saved.
			if (WMLBrowser.getVar("vFlagCierre").compareTo("1") == 0) {
				getNext("WALote", 3);
				WMLBrowser.setEnv("vFlagCierre", "0");
			}

			// When the existing store opens, the record whose IDComercio matches is replaced by
			// deleting it and adding a fresh one from the current variables. If no record matches,
			// nothing is written.
			if (isvalid(iRs)) {

				Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION")
						+ "] updateComercio IDComercio ==[" + idComercio + "]");
				iRecId = RecordStore.findRecord(iRs, "IDComercio=" + idComercio, 0, "&", false);

				Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] iRec=["
						+ com.renmevik.wmlsjava.String.toString(iRecId) + "]");
				if (isvalid(iRecId)) {
					RecordStore.deleteRecord(iRs, iRecId);
					RecordStore.addRecordFromVars(iRs, sComVars);
				}

				// The store is closed before defragStore is called by name; defragStore runs on
				// every save that reaches this branch.
				RecordStore.closeStore(iRs);
				RecordStore.defragStore("rsComercio");
			} else {
				Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] updateComercio==[insert]");
				WMLBrowser.setEnv("vNumComercios", "0");
				WMLBrowser.setEnv("IDComercio", "01");
				WMLBrowser.setEnv("WAComercio", "000000000");
				WMLBrowser.setEnv("WAReferencia", "0001");
				WMLBrowser.setEnv("WALote", "001");
				WMLBrowser.setEnv("WASystemTraceNumber", "000000");
				iRs = RecordStore.openStore("rsComercio", true);
				RecordStore.addRecordFromVars(iRs, sComVars);
				RecordStore.closeStore(iRs);
			}
		}
		// The flag is cleared on every call, including when nothing was written.
		WMLBrowser.setVar("vUpdateComercio", "0");

		// A pending TMS update is consumed (set to 0) before jumping, so the update check runs
		// once per flag.
		if (WMLBrowser.getVar("WAHASUPDATETMS").compareTo("1") == 0) {
			WMLBrowser.setEnv("WAHASUPDATETMS", 0);
			WMLBrowser.go("$(P)cfgConexion2.wsc#goTMSCheckUpdates()");
			Lang.abort("");
		}

		// After a download (telecarga) the terminal returns to idle. On Android it goes through
		// the Remove card, with JARNEXTCARD naming the idle call to run next.
		if (WMLBrowser.getVar("vTelcarga").compareTo("1") == 0) {
			WMLBrowser.setVar("vTelcarga", "0");

			if (WMLBrowser.getVar("ISANDROID").compareTo("1") == 0) {
				WMLBrowser.setVar("JARNEXTCARD", "$(P)go.wsc#goIdle()");
				WMLBrowser.go("$(P)Remove.wml#Card");
			} else {
				WMLBrowser.go("$(P)go.wsc#goIdle()");
			}
			Lang.abort("");
		}
	}

	/**
	 * Refreshes one "name+value" entry in the "&"-separated list WACOMVARS<id>. The id is found in
	 * the WACOMMID table under the current merchant code. For list "WALote+001&WAReferencia+0005"
	 * and sVar "WAReferencia" holding "0006", the result is "WALote+001&WAReferencia+0006".
	 */
	static void attCommVars(String sVar) {
		String sCommerce;
		String sIdComDB;
		String sListVars;
		String sVars;

		sCommerce = WMLBrowser.getVar("WAComercio");
		sIdComDB = WMLBrowser.getVarFromEnv("WACOMMID", sCommerce);
		sListVars = WMLBrowser.getVar("WACOMVARS" + sIdComDB);

		Console.printLn("[WACOMVARS] sListVars = " + sListVars);

		int iPos;
		String sNewList = "";
		String sElement;
		boolean hasFound = false;
		for (iPos = 0; iPos < com.renmevik.wmlsjava.String.elements(sListVars, "&"); iPos++) {
			sElement = com.renmevik.wmlsjava.String.elementAt(sListVars, iPos, "&");
			// Matching is a substring search for sVar followed by "+", so an element counts if
			// that text appears anywhere in it. Each matching element takes the current value.
			if (com.renmevik.wmlsjava.String.find(sElement, sVar + "+") >= 0) {
				sElement = sVar + "+" + WMLBrowser.getVar(sVar);
				hasFound = true;
			}
			if (iPos == 0)
				sNewList += sElement;
			else
				sNewList += "&" + sElement;
		}
		// The list is written back even when no element matched. In that case it is unchanged.
		WMLBrowser.setEnv("WACOMVARS" + sIdComDB, sNewList);

		Console.printLn("[WACOMVARS] sNewList = " + sNewList);

		// When sVar is not in the list, WAFuncExtras<id> is rebuilt from the current values of 16
		// feature flags in a fixed order. sVar itself is not added to either list.
		if (!hasFound) {

			sVars = "";
			sVars += "WAIsFuncVentaCuota+" + WMLBrowser.getVar("WAIsFuncVentaCuota");
			sVars += "&";
			sVars += "WAIsFuncPosServic+" + WMLBrowser.getVar("WAIsFuncPosServic");
			sVars += "&";
			sVars += "WAIsFuncCashBack+" + WMLBrowser.getVar("WAIsFuncCashBack");
			sVars += "&";
			sVars += "WAIsPosEmerg+" + WMLBrowser.getVar("WAIsPosEmerg");
			sVars += "&";
			sVars += "WAIsPreAutoriz+" + WMLBrowser.getVar("WAIsPreAutoriz");
			sVars += "&";
			sVars += "WAIsClaveAnulacion+" + WMLBrowser.getVar("WAIsClaveAnulacion");
			sVars += "&";
			sVars += "WAIsClaveCierre+" + WMLBrowser.getVar("WAIsClaveCierre");
			sVars += "&";
			sVars += "WAIsClaveTecleo+" + WMLBrowser.getVar("WAIsClaveTecleo");
			sVars += "&";
			sVars += "WAIsCuotasComp+" + WMLBrowser.getVar("WAIsCuotasComp");
			sVars += "&";
			sVars += "WAIsMultimoneda+" + WMLBrowser.getVar("WAIsMultimoneda");
			sVars += "&";
			sVars += "WAIsImpTrack1+" + WMLBrowser.getVar("WAIsImpTrack1");
			sVars += "&";
			sVars += "WAIs4UltimosDig+" + WMLBrowser.getVar("WAIs4UltimosDig");
			sVars += "&";
			sVars += "WAIsEnmascPan+" + WMLBrowser.getVar("WAIsEnmascPan");
			sVars += "&";
			sVars += "WAIsCuotasDif+" + WMLBrowser.getVar("WAIsCuotasDif");
			sVars += "&";
			sVars += "WAIsPropinaOn+" + WMLBrowser.getVar("WAIsPropinaOn");
			sVars += "&";
			sVars += "WAIsIngMozo+" + WMLBrowser.getVar("WAIsIngMozo");

			WMLBrowser.setEnv("WAFuncExtras" + sIdComDB, sVars);
		}
	}

	/**
	 * Sets the back target to the merchant menu and, for a known sOper, fills the setting with its
	 * default only when empty, then jumps to its edit card. An unknown sOper just sets VWBACK and
	 * returns without navigating.
	 */
	public static void getValor(String sOper) {

		WMLBrowser.setEnv("VWBACK", "$(P)menuSist.wml#menuConfigComercio");

		if (sOper.compareTo("nmComercio") == 0) {
			/* Nombre del Comercio */
			WMLBrowser.go("$(P)cfgComercio.wml#changeNmComercio");
			Lang.abort("");
		}

		if (sOper.compareTo("cidComercio") == 0) {
			/* Ciudad del Comercio */
			WMLBrowser.go("$(P)cfgComercio.wml#changeCidComercio");
			Lang.abort("");
		}
		if (sOper.compareTo("changeTerminalID") == 0) {
			/* Terminal ID */
			String param = com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WATerminalID")) ? getSerie()
					: WMLBrowser.getVar("WATerminalID");
			// An empty terminal ID is filled with getSerie's last eight serial digits. The result
			// is set as a page variable, not an environment entry, and copied to vTerminalID for
			// the edit card.
			WMLBrowser.setVar("WATerminalID", param);
			WMLBrowser.setVar("vTerminalID", WMLBrowser.getVar("WATerminalID"));
			WMLBrowser.go("$(P)cfgComercio.wml#changeTerminalID");
			Lang.abort("");
		}

		if (sOper.compareTo("codComercio") == 0) {
			/* Codigo comercio */
			if (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAComercio"))) {
				WMLBrowser.setEnv("WAComercio", "$(PCARDACCID)");
			}
			WMLBrowser.go("$(P)cfgComercio.wml#changeCodComercio");
			Lang.abort("");
		}

		if (sOper.compareTo("ClaveSup") == 0) {
			/* Clave Supervisor */
			if (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WT01ClaveSupervisor"))) {
				WMLBrowser.setEnv("WT01ClaveSupervisor", "$(PSENSUP)");
			}
			WMLBrowser.go("$(P)cfgComercio.wml#changeClaveSup");
			Lang.abort("");
		}
		if (sOper.compareTo("ClaveManl") == 0) {
			/* Clave Ingreso Manual */
			if (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAClaveIngMan"))) {
				WMLBrowser.setEnv("WAClaveIngMan", "$(PSENSUP)");
			}
			WMLBrowser.go("$(P)cfgComercio.wml#changeClaveManl");
			Lang.abort("");
		}
		if (sOper.compareTo("ClaveCier") == 0) {
			/* Clave Cierres */
			if (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAClaveCierre"))) {
				WMLBrowser.setEnv("WAClaveCierre", "$(PSENSUP)");
			}
			WMLBrowser.go("$(P)cfgComercio.wml#changeClaveCier");
			Lang.abort("");
		}
		if (sOper.compareTo("ClaveAnul") == 0) {
			/* Clave Anulacion */
			if (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAClaveAnulac"))) {
				WMLBrowser.setEnv("WAClaveAnulac", "$(PSENSUP)");
			}
			WMLBrowser.go("$(P)cfgComercio.wml#changeClaveAnul");
			Lang.abort("");
		}
		if (sOper.compareTo("habVentaCuotas") == 0) {
			/* Venda Parcelada */
			if (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAIsFuncVentaCuota"))) {
				WMLBrowser.setEnv("WAIsFuncVentaCuota", "$(PHABCUOTA)");
			}
			WMLBrowser.go("$(P)cfgComercio.wml#habVentaCuotas");
			Lang.abort("");
		}
		if (sOper.compareTo("habServicios") == 0) {
			/* Posservic */
			if (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAIsFuncPosServic"))) {
				WMLBrowser.setEnv("WAIsFuncPosServic", "$(PHABCUOTA)");
			}
			WMLBrowser.go("$(P)cfgComercio.wml#habServicios");
			Lang.abort("");
		}
		if (sOper.compareTo("changeCodMoneda") == 0) {
			/* Código moneda */
			if (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WACodMoneda"))) {
				WMLBrowser.setEnv("WACodMoneda", "$(PMCURR)");
			}
			WMLBrowser.go("$(P)cfgComercio.wml#changeCodMoneda");
			Lang.abort("");
		}
		if (sOper.compareTo("changeCodMonedaEx") == 0) {
			/* Código moneda extranjera */
			if (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WACodMonedaEx"))) {
				WMLBrowser.setEnv("WACodMonedaEx", "$(PMCURREX)");
			}
			WMLBrowser.go("$(P)cfgComercio.wml#changeCodMonedaEx");
			Lang.abort("");
		}
		if (sOper.compareTo("changeSimMoneda") == 0) {
			/* Símbolo moneda */
			if (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WASimMoneda"))) {
				WMLBrowser.setEnv("WASimMoneda", "$(PMSCURR)");
			}
			WMLBrowser.go("$(P)cfgComercio.wml#changeSimMoneda");
			Lang.abort("");
		}
		if (sOper.compareTo("changeSimMonedaEx") == 0) {
			/* Símbolo moneda ext */
			if (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WASimMonedaEx"))) {
				WMLBrowser.setEnv("WASimMonedaEx", "$(PMSCURREX)");
			}
			WMLBrowser.go("$(P)cfgComercio.wml#changeSimMonedaEx");
			Lang.abort("");
		}
		if (sOper.compareTo("changeNumMeseros") == 0) {
			/* Número Meseros */
			if (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WANumMeseros"))) {
				WMLBrowser.setEnv("WANumMeseros", "$(PNOMESEROS)");
			}
			WMLBrowser.go("$(P)cfgComercio.wml#changeNumMeseros");
			Lang.abort("");
		}
		if (sOper.compareTo("pcPropina") == 0) {
			/* Porcentagem Propina */
			if (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WT01PorcentajePropina"))) {
				WMLBrowser.setEnv("WT01PorcentajePropina", "$(PMPROPINA)");
			}
			WMLBrowser.go("$(P)cfgComercio.wml#changePcPropina");
			Lang.abort("");
		}
		if (sOper.compareTo("operativa") == 0) {
			/* Software Operativo */
			if (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WT01TipoSoftware"))) {
				WMLBrowser.setEnv("WT01TipoSoftware", "$(PTPSOFT)");
			}
			WMLBrowser.go("$(P)cfgComercio.wml#changeOperativa");
			Lang.abort("");
		}
		// An empty currency choice is derived from WAIsMultimoneda: "1" gives "2", and an empty or
		// any other value gives "0". setTipoMonedaSelec applies the same mapping in the other
		// direction.
		if (sOper.compareTo("tipoMoneda") == 0) {
			/* Tipo Moneda Selecionado */
			if (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WATipoMonedaSelec"))) {
				if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAIsMultimoneda"))) {
					if (WMLBrowser.getVar("WAIsMultimoneda").compareTo("1") == 0) {
						WMLBrowser.setEnv("WATipoMonedaSelec", "2");
					} else {
						WMLBrowser.setEnv("WATipoMonedaSelec", "0");
					}
				} else {
					WMLBrowser.setEnv("WATipoMonedaSelec", "0");
				}
			}
			WMLBrowser.go("$(P)cfgComercio.wml#changeTipoMoneda");
			Lang.abort("");
		}
		if (sOper.compareTo("cuotasComp") == 0) {
			/* Habilita cuotas com juros */
			if (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAIsCuotasComp"))) {
				WMLBrowser.setEnv("WAIsCuotasComp", "$(PISCTCOMP)");
			}
			WMLBrowser.go("$(P)cfgComercio.wml#changeCuotasComp");
			Lang.abort("");
		}
		if (sOper.compareTo("habPropOn") == 0) {
			/* Habilita pedir propina no turno */
			if (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAIsPropinaOn"))) {
				WMLBrowser.setEnv("WAIsPropinaOn", "$(PHABPROP)");
			}
			WMLBrowser.go("$(P)cfgComercio.wml#habPropOn");
			Lang.abort("");
		}
		if (sOper.compareTo("habIngMozo") == 0) {
			/* Habilita pedir codigo mozo no turno */
			if (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAIsIngMozo"))) {
				WMLBrowser.setEnv("WAIsIngMozo", "$(PHABINMZ)");
			}
			WMLBrowser.go("$(P)cfgComercio.wml#habIngMozo");
			Lang.abort("");
		}
		if (sOper.compareTo("hab4Dig") == 0) {
			/* Habilita imprimir 4 ultimos digitos */
			if (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAIs4UltimosDig"))) {
				WMLBrowser.setEnv("WAIs4UltimosDig", "$(PHAB4ULTDG)");
			}
			WMLBrowser.go("$(P)cfgComercio.wml#hab4Dig");
			Lang.abort("");
		}
		if (sOper.compareTo("habClaveCierre") == 0) {
			/* Habilita solicitar clave cierre */
			if (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAIsClaveCierre"))) {
				WMLBrowser.setEnv("WAIsClaveCierre", "$(PHABCLVCIE)");
			}
			WMLBrowser.go("$(P)cfgComercio.wml#habClvCierre");
			Lang.abort("");
		}
		if (sOper.compareTo("habClaveVoid") == 0) {
			/* Habilita solicitar clave anulacion */
			if (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAIsClaveAnulacion"))) {
				WMLBrowser.setEnv("WAIsClaveAnulacion", "$(PHABCLVOID)");
			}
			WMLBrowser.go("$(P)cfgComercio.wml#habClvVoid");
			Lang.abort("");
		}
		if (sOper.compareTo("habImpTrack1") == 0) {
			/* Habilita imprimir track 1 */
			if (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAIsImpTrack1"))) {
				WMLBrowser.setEnv("WAIsImpTrack1", "$(PISIMPT1)");
			}
			WMLBrowser.go("$(P)cfgComercio.wml#habImpTrack1");
			Lang.abort("");
		}
		if (sOper.compareTo("cuotasDif") == 0) {
			/* Habilita cuotas diferidas */
			if (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAIsCuotasDif"))) {
				WMLBrowser.setEnv("WAIsCuotasDif", "$(PISCUOTDIF)");
			}
			WMLBrowser.go("$(P)cfgComercio.wml#habCuotasDif");
			Lang.abort("");
		}
		if (sOper.compareTo("cuoOtraMarca") == 0) {
			/* Habilita cuotas Otras Marcas */
			if (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WT01CuotasOtrasMarcas"))) {
				WMLBrowser.setEnv("WT01CuotasOtrasMarcas", "$(PCUOOTRAM)");
			}
			WMLBrowser.go("$(P)cfgComercio.wml#changeCuoOMar");
			Lang.abort("");
		}
		if (sOper.compareTo("habCashBack") == 0) {
			/* Habilita CashBack */
			if (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAIsFuncCashBack"))) {
				WMLBrowser.setEnv("WAIsFuncCashBack", "$(PHABCASH)");
			}
			WMLBrowser.go("$(P)cfgComercio.wml#habCashBack");
			Lang.abort("");
		}
		if (sOper.compareTo("habPreAuto") == 0) {
			/* Habilita PreAutorizacion */
			if (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAIsPreAutoriz"))) {
				WMLBrowser.setEnv("WAIsPreAutoriz", "$(PHABPREAUT)");
			}
			WMLBrowser.go("$(P)cfgComercio.wml#habPreAuto");
			Lang.abort("");
		}
		if (sOper.compareTo("habClaveManual") == 0) {
			/* Habilita Clave Manual */
			if (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAIsClaveTecleo"))) {
				WMLBrowser.setEnv("WAIsClaveTecleo", "$(PHABCLVMAN)");
			}
			WMLBrowser.go("$(P)cfgComercio.wml#habClaveManual");
			Lang.abort("");
		}
		if (sOper.compareTo("habPOSPRO") == 0) {
			/* Habilita POSPRO */
			if (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAIsPOSPRO"))) {
				WMLBrowser.setEnv("WAIsPOSPRO", "$(PHABPOSPRO)");
			}
			WMLBrowser.go("$(P)cfgComercio.wml#habPOSPRO");
			Lang.abort("");
		}
	}

	/**
	 * Rejects only a tip percentage above 100. For example, 100 passes and 101 fails.
	 */
	public static boolean validatePropina() {
		boolean bResult = true;
		if (Lang.parseInt(WMLBrowser.getVar("vPorcentajePropina")) > 100)
			bResult = false;
		return bResult;
	}

	/**
	 * Copies the value typed into vParam to environment entry vNmVariavel, then saves. attCommVars
	 * must follow the setEnv, because it reads vNmVariavel back to build the list entry.
	 */
	public static void setValor(String vParam, String vNmVariavel) {
		String strInput;
		/* Coleta valor digitado do usuario */
		strInput = WMLBrowser.getVar(vParam);
		WMLBrowser.setEnv(vNmVariavel, strInput);
		attCommVars(vNmVariavel);
		WMLBrowser.setVar("vUpdateComercio", "1");
		updateComercio();
		montaMenu("$(P)menuSist.wml#menuConfigComercio");
	}

	/**
	 * The input "0" or "1" sets WATipoMonedaSelec and turns multi-currency off. The input "2"
	 * turns multi-currency on and leaves WATipoMonedaSelec unchanged. Any other input only turns
	 * multi-currency off. The record is then saved and the menu rebuilt.
	 */
	public static void setTipoMonedaSelec() {
		String strInput;
		/* Coleta valor digitado do usuario */
		strInput = WMLBrowser.getVar("vTipoMonedaSelec");
		WMLBrowser.setEnv("WAIsMultimoneda", "0");

		if (strInput.compareTo("0") == 0)
			WMLBrowser.setEnv("WATipoMonedaSelec", "0");

		else if (strInput.compareTo("1") == 0)
			WMLBrowser.setEnv("WATipoMonedaSelec", "1");

		else if (strInput.compareTo("2") == 0) {
			WMLBrowser.setEnv("WAIsMultimoneda", "1");
		}
		WMLBrowser.setVar("vUpdateComercio", "1");
		updateComercio();
		montaMenu("$(P)menuSist.wml#menuConfigComercio");
	}

	/**
	 * Works like getValor for the EMV parameter menu. It seeds an empty terminal-capability or
	 * currency code ("604") and jumps to the matching card, and an unknown sOper only sets VWBACK.
	 */
	public static void getOperation(String sOper) {

		WMLBrowser.setEnv("VWBACK", "$(P)menuSist.wml#menuParEMV");

		if (sOper.compareTo("termCap") == 0) {
			/* Capacidades do terminal */
			if (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WT01CapacidadesTerminal"))) {
				WMLBrowser.setEnv("WT01CapacidadesTerminal", "$(PEMVTC)");
			}
			WMLBrowser.go("$(P)cfgParamEmv.wml#consultCapacidadeTerminal");
			Lang.abort("");
		}
		if (sOper.compareTo("countryCode") == 0) {
			/* Codigo do pais */
			if (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WT01CodMoneda"))) {
				WMLBrowser.setEnv("WT01CodMoneda", "604");
			}
			WMLBrowser.go("$(P)cfgParamEmv.wml#consultCountryCode");
			Lang.abort("");
		}

	}

	/**
	 * Replaces the supervisor key. Each of the manual-entry, settlement and void keys that still
	 * equals the old supervisor key moves to the new one. For old "1234", a settlement key of
	 * "1234" and a void key of "9999", with new key "5555", the settlement key becomes "5555" and
	 * the void key stays "9999".
	 */
	public static void setClaveSup() {
		String sNovaClaveSup;
		String sClaveSup;
		String sClvIngMan;
		String sClvCier;
		String sClvAnul;
		/* Coleta valor digitado do usuario */
		sNovaClaveSup = WMLBrowser.getVar("vClaveSupervisor");
		sClaveSup = WMLBrowser.getVar("WT01ClaveSupervisor");
		sClvIngMan = WMLBrowser.getVar("WAClaveIngMan");
		sClvCier = WMLBrowser.getVar("WAClaveCierre");
		sClvAnul = WMLBrowser.getVar("WAClaveAnulac");

		if (sClvIngMan.compareTo(sClaveSup) == 0) {
			WMLBrowser.setEnv("WAClaveIngMan", sNovaClaveSup);
		}
		if (sClvCier.compareTo(sClaveSup) == 0) {
			WMLBrowser.setEnv("WAClaveCierre", sNovaClaveSup);
		}
		if (sClvAnul.compareTo(sClaveSup) == 0) {
			WMLBrowser.setEnv("WAClaveAnulac", sNovaClaveSup);
		}
		// The supervisor key is overwritten only after the three comparisons. Writing it first
		// would compare the other keys against the new value.
		WMLBrowser.setEnv("WT01ClaveSupervisor", sNovaClaveSup);
		WMLBrowser.setVar("vUpdateComercio", "1");
		updateComercio();
		montaMenu("$(P)menuSist.wml#menuConfigComercio");
	}
}
