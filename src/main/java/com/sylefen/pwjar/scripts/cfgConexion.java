/*
 * Helpers and handlers for a terminal's connection setup screens, built on the Wmls2Java runtime:
 * they read and write browser variables, look up message text in the "func" record store, and move
 * between WML cards for dial, Ethernet and GPRS settings. Most handlers request a card with
 * WMLBrowser.go and then call Lang.abort(""), so nothing after the navigation runs. The variable
 * WAModoConexao carries the chosen mode as "10" (dial), "02" (Ethernet) or "70" (GPRS), and
 * getValor, goMenuConexion and setTipoConexion each branch on those codes. Message lookups go
 * getMsg → findFuncRecord → findRecord, and showMsg then displays the result according to its flag
 * bits.
 */
package com.sylefen.pwjar.scripts;

import com.renmevik.wmlsjava.Console;
import com.renmevik.wmlsjava.Dialogs;
import com.renmevik.wmlsjava.Lang;
import com.renmevik.wmlsjava.RecordStore;
import com.renmevik.wmlsjava.WMLBrowser;
import com.renmevik.wmlsjava.Wmls2Java;

public class cfgConexion extends Wmls2Java {

	/**
	 * True only when every bit of the mask is set: mask 5 against value 7 gives 5 == 5, true;
	 * against 4 it gives 4 != 5, false.
	 */
	static boolean bit(int piBit, int piValor) {
		return (piValor & piBit) == piBit;
	}

	/* Troca o bit por 0 ou 1 */
	static String getBit(int piBit, int piValor) {
		return bit(piBit, piValor) ? "1" : "0";
	}

	/* Exibe mensagem */
	static void showMsg(String psMsg, int piStatus) {

		// Alignment is reset to center on every call so that a left alignment from an earlier call
		// (flag 16) does not carry over.
		Dialogs.setAlignment("center");
		if (bit(16, piStatus))
			Dialogs.setAlignment("left");

		// Flag bits used here: 1 keeps the text in vLastMsg, 2 beeps, 4 returns to the idle page,
		// 8 pauses, 16 left-aligns.
		if (bit(1, piStatus))
			WMLBrowser.setVar("vLastMsg", psMsg);

		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] SHOW MSG=[" + psMsg + "]");

		// On Android with vError set to "1", the text goes to the rejection card instead of a
		// dialog; vError is cleared first so the next message is shown normally, and the abort
		// skips the beep, wait and idle flags.
		if (WMLBrowser.getVar("ISANDROID").compareTo("1") == 0 && WMLBrowser.getVar("vError").compareTo("1") == 0) {
			WMLBrowser.setVar("vMensajeError", psMsg);
			WMLBrowser.setVar("vError", "0");
			WMLBrowser.go("$(P)Tx.wml#reprobada");
			Lang.abort("");
		} else if (Lang.parseInt(WMLBrowser.getVar("vCierreObserver")) < 1) {
			Dialogs.show("\n" + psMsg);
		}

		if (bit(2, piStatus))
			WMLBrowser.beep("long", 1);

		// wait(0, 0) starts from the current tick count and takes its delay from PTMR.
		if (bit(8, piStatus))
			wait(0, 0);

		// Checked last so that the beep and the pause happen before leaving for the idle page.
		if (bit(4, piStatus)) {
			WMLBrowser.go("$(PUIDLE)");
			Lang.abort("");
		}
	}

	/* Show Mensaje Db */
	static void showMsgDb(int piMsgId, String psReplace, int piStatus) {
		showMsg(getMsg(piMsgId, psReplace), piStatus);
	}

	/* Buscar Mensaje Db */
	static String getMsg(int piMsgId, String psReplace) {

		// A negative id returns the replacement text as-is, with no placeholder substitution and
		// no default.
		if (piMsgId < 0)
			return psReplace;

		// Consulta tabla de mensajes
		String sView = com.renmevik.wmlsjava.String.toString(piMsgId / 100);
		String sMsg = com.renmevik.wmlsjava.String.elementAt(findFuncRecord(sView, "", piMsgId % 100, 2), 2, ";");

		// Every "XX" in the stored text is replaced by the caller's value.
		if (psReplace.compareTo("") != 0)
			sMsg = com.renmevik.wmlsjava.String.replace(sMsg, "XX", psReplace);

		// An empty result, including a record that was not found, falls back to a fixed processing
		// text.
		if (sMsg.compareTo("") == 0)
			sMsg = "PROCESANDO..";

		// A literal backslash-n in the stored text becomes a real line break.
		return com.renmevik.wmlsjava.String.replace(sMsg, "\\n", "\n");
	}

	/* Find Record */
	static String findRecord(String psDbName, String psView, String psKey, int piKeyPos, boolean pbOrdered) {

		// Returns "" if the store does not open, the view selects nothing, or the key is not
		// found; an opened store is closed on every path.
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

	static String findFuncRecord(String psView, String psKeyPrefix, int piKey, int piViewSize) {
		// The key is zero-padded to piViewSize digits (key 7, size 2 → "07") and matched against
		// field 1 with an ordered search.
		return findRecord("func", psView, psKeyPrefix + com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(piKey), "0", piViewSize), 1,
				true);
	}

	public static void showMsgHost(String psErrorCode, int piStatus) {
		showMsg(getHostErrorMsg(psErrorCode), piStatus);
	}

	public static String getHostErrorMsg(String psErrorCode) {
		// Host error codes use view "H"; "5" is parsed and padded to key "05", and the text is the
		// third field.
		return com.renmevik.wmlsjava.String.elementAt(findFuncRecord("H", "", Lang.parseInt(psErrorCode), 2), 2, ";");
	}

	static void wait(int piBeginTicks, int piDelay) {

		// Deadline = start ticks + delay × 50; a delay of 0 or less uses PTMR, so PTMR 3 gives 150
		// ticks; the loop spins until the deadline passes.
		int lastTimer = (piBeginTicks > 0 ? piBeginTicks : com.renmevik.wmlsjava.System.currentTicks()) + (piDelay <= 0 ? Lang.parseInt(WMLBrowser.getVar("PTMR")) : piDelay) * 50;

		while (lastTimer > com.renmevik.wmlsjava.System.currentTicks())
			;
	}
	
	public static String getNext(String nome, int vPadLeft)
	 {
	     // n is vPadLeft nines ("9999" for 4), so the counter wraps to 1 after reaching that value
	     // and otherwise increments by one.
	     String n = com.renmevik.wmlsjava.String.padLeft("", "9", vPadLeft);
	     int num = Lang.parseInt(WMLBrowser.getVar(nome));

	     num = (num == Lang.parseInt(n) ? 1 : num + 1);
	     String str= com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(num), "0", vPadLeft);
	     // The padded value is written back to the same variable, and vUpdateComercio is raised to
	     // flag the change.
	     WMLBrowser.setEnv(nome, str);
	     WMLBrowser.setVar("vUpdateComercio", "1");
	     return str;
	 }
	
	public static String getTicket()
	 {	     
	     // The reference is not incremented here; values below 1 become 1, then it is padded to
	     // four digits and stored.
	     int num = Lang.parseInt(WMLBrowser.getVar("WAReferencia")); 
	     num = (num<1 ? 1 : num);		    
	     String str= com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(num), "0", 4);
	     WMLBrowser.setEnv("WAReferencia", str);
	     return str;
	 }
	
	public static String getLote()
	 {
	     // The batch number is only normalized to three padded digits and stored back, without
	     // being incremented.
	     String str= com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(Lang.parseInt(WMLBrowser.getVar("WALote"))), "0", 3);
	     WMLBrowser.setEnv("WALote", str);
	     return str;
	 }
	
	public static String getSerie()
	{
		String str = WMLBrowser.getVar("SERLNO");
		
		int num = com.renmevik.wmlsjava.String.length(str);
				
		String ret = "";
		// Keeps only the digits of SERLNO, then takes the last eight: "AB-123456789" → "123456789"
		// → "23456789".
		for(int index=0;index<num;index++)
		{
			if (com.renmevik.wmlsjava.String.isNumeric(com.renmevik.wmlsjava.String.charAt(str, index)))
				ret += com.renmevik.wmlsjava.String.charAt(str, index);
		}
		
		str = ret;
		
		str = com.renmevik.wmlsjava.String.subString(str, (com.renmevik.wmlsjava.String.length(str) - 8), 8);
		return str;

	}
	
	public static void getValor(String sOper) {

		// Every matching branch navigates and aborts, so at most one branch runs; an unknown
		// operation does nothing.
		if (sOper.compareTo("tipoConexion") == 0) {

			// Carga variables para menu tipo conexion
			/*
			 * PCONNMODES = 10 (Dial); 70 (GPRS); 02 (Ethernet)
			 * WT01TipoComunicacion = (0 - Dial) (1 - Ethernet) (3 - GPRS)
			 */

			if (com.renmevik.wmlsjava.String.find(WMLBrowser.getVar("PCONNMODES"), "02") >= 0)
				WMLBrowser.setVar("vModoConexao1", "ETHERNET");
			if (com.renmevik.wmlsjava.String.find(WMLBrowser.getVar("PCONNMODES"), "10") >= 0)
				WMLBrowser.setVar("vModoConexao2", "DIAL");
			if (com.renmevik.wmlsjava.String.find(WMLBrowser.getVar("PCONNMODES"), "70") >= 0)
				WMLBrowser.setVar("vModoConexao3", "GPRS");

			// selecionar por default por WT01TipoComunicacion
			String tpCon = "";
			// tpCon is filled only when no mode is stored yet; otherwise it stays "", no branch
			// below matches, and the stored mode is kept. Mapping: 0 → "10", 1 → "02", 3 → "70".
			if (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAModoConexao")))
				tpCon = WMLBrowser.getVar("WT01TipoComunicacion");

			if (tpCon.compareTo("0") == 0)
				WMLBrowser.setEnv("WAModoConexao", "10");
			else if (tpCon.compareTo("1") == 0)
				WMLBrowser.setEnv("WAModoConexao", "02");
			else if (tpCon.compareTo("3") == 0)
				WMLBrowser.setEnv("WAModoConexao", "70");

			WMLBrowser.go("$(P)cfgConexion.wml#tipoConexion");
			Lang.abort("");
		}

		/** GPRS * */

		if (sOper.compareTo("cfgIpHostDireccion") == 0) {

			// WT01HostPrincipal

			// poner los valores [WT01]
			setDefaultValue("WT01HostPrincipal", "PHOSTPRINC");
			WMLBrowser.go("$(P)cfgConGprs.wml#cfgIpHostDireccion");
			Lang.abort("");
		}

		if (sOper.compareTo("cfgIpHostUrl") == 0) {

			WMLBrowser.go("$(P)cfgConGprs.wml#cfgIpHostUrl");
			Lang.abort("");
		}

		if (sOper.compareTo("cfgIpHostPuerto") == 0) {
			// WT01PuertoPrincipal

			// poner los valores [WT01]
			setDefaultValue("WT01PuertoPrincipal", "PPORTPRINC");

			WMLBrowser.go("$(P)cfgConGprs.wml#cfgIpHostPuerto");
			Lang.abort("");
		}

		if (sOper.compareTo("cfgIpHostParamEspTmoCon") == 0) {

			// poner los valores [WAT]
			setDefaultValue("WAIpHostTmoCon", "PTMOCONEX");

			WMLBrowser.go("$(P)cfgConGprs.wml#cfgIpHostParamEspTmoCon");
			Lang.abort("");
		}

		if (sOper.compareTo("cfgIpHostParamEspTmoResp") == 0) {
			// WT01TemporizadorRpta

			// poner los valores [WT01]
			setDefaultValue("WT01TemporizadorRpta", "PTMORESHST");

			WMLBrowser.go("$(P)cfgConGprs.wml#cfgIpHostParamEspTmoResp");
			Lang.abort("");
		}

		if (sOper.compareTo("cfgIpHostAltDireccion") == 0) {
			// WT01HostSecundario

			// poner los valores [WT01]
			setDefaultValue("WT01HostSecundario", "PHOSTSECUN");

			WMLBrowser.go("$(P)cfgConGprs.wml#cfgIpHostAltDireccion");
			Lang.abort("");
		}

		if (sOper.compareTo("cfgIpHostAltUrl") == 0) {

			WMLBrowser.go("$(P)cfgConGprs.wml#cfgIpHostAltUrl");
			Lang.abort("");
		}

		if (sOper.compareTo("cfgIpHostAltPuerto") == 0) {
			// WT01PuertoSecundario

			// poner los valores [WT01]
			setDefaultValue("WT01PuertoSecundario", "PPORTSECUN");

			WMLBrowser.go("$(P)cfgConGprs.wml#cfgIpHostAltPuerto");
			Lang.abort("");
		}

		if (sOper.compareTo("cfgIpHostAltParamEspTmoCon") == 0) {

			// poner los valores [WAT]
			setDefaultValue("WAIpHostAltTmoCon", "PTMOCONEX");

			WMLBrowser.go("$(P)cfgConGprs.wml#cfgIpHostAltParamEspTmoCon");
			Lang.abort("");
		}
		if (sOper.compareTo("cfgIpHostAltParamEspTmoResp") == 0) {

			// poner los valores [WAT]
			setDefaultValue("WATemporizadorRptaAlt", "PTMORESHST");

			WMLBrowser.go("$(P)cfgConGprs.wml#cfgIpHostAltParamEspTmoResp");
			Lang.abort("");
		}

		if (sOper.compareTo("cfgGprsApn") == 0) {

			WMLBrowser.go("$(P)cfgConGprs.wml#cfgGprsApn");
			Lang.abort("");
		}

		if (sOper.compareTo("cfgGprsUsuario") == 0) {

			WMLBrowser.go("$(P)cfgConGprs.wml#cfgGprsUsuario");
			Lang.abort("");
		}

		if (sOper.compareTo("cfgGprsClaveAcceso") == 0) {

			WMLBrowser.go("$(P)cfgConGprs.wml#cfgGprsClaveAcceso");
			Lang.abort("");
		}

		if (sOper.compareTo("cfgGprsReintentos") == 0) {

			WMLBrowser.go("$(P)cfgConGprs.wml#cfgGprsReintentos");
			Lang.abort("");
		}

		if (sOper.compareTo("cfgGprsAltApn") == 0) {

			WMLBrowser.go("$(P)cfgConGprs.wml#cfgGprsAltApn");
			Lang.abort("");
		}

		if (sOper.compareTo("cfgGprsAltUsuario") == 0) {

			WMLBrowser.go("$(P)cfgConGprs.wml#cfgGprsAltUsuario");
			Lang.abort("");
		}

		if (sOper.compareTo("cfgGprsAltClaveAcceso") == 0) {

			WMLBrowser.go("$(P)cfgConGprs.wml#cfgGprsAltClaveAcceso");
			Lang.abort("");
		}

		if (sOper.compareTo("cfgGprsAltReintentos") == 0) {

			WMLBrowser.go("$(P)cfgConGprs.wml#cfgGprsAltReintentos");
			Lang.abort("");
		}

	}

	static String getValue(String pValor, String pValorDefault) {
		// Returns the first variable unless it is empty, in which case it returns the default
		// variable.
		String result = com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar(pValor)) ? WMLBrowser.getVar(pValorDefault)
				: WMLBrowser.getVar(pValor);

		return result;
	}

	public static void getPrefijoTel() {
		WMLBrowser.go("$(P)cfgConDial.wml#changePrefijoTel");
		Lang.abort("");
	}

	public static void getTelPrimario() {
		WMLBrowser.go("$(P)cfgConDial.wml#changeTelPrimario");
		Lang.abort("");
	}

	public static void getTelSecundario() {
		WMLBrowser.go("$(P)cfgConDial.wml#changeTelSecundario");
		Lang.abort("");
	}

	public static void saveEthernetSettings() {

		// With DHCP the five manual network fields are emptied, so empty values are saved below.
		if (WMLBrowser.getVar("WAIsDHCP").compareTo("DHCP") == 0)
			WMLBrowser.setVarList("vNIP;vNNMSK;vNGWY;vNDNS1;vNDNS2;", ";;;;;");

		WMLBrowser.setEnv("VNIP", WMLBrowser.getVar("vNIP"));
		WMLBrowser.setEnv("VNNMSK", WMLBrowser.getVar("vNNMSK"));
		WMLBrowser.setEnv("VNGWY", WMLBrowser.getVar("vNGWY"));
		WMLBrowser.setEnv("VNDNS1", WMLBrowser.getVar("vNDNS1"));
		WMLBrowser.setEnv("VNDNS2", WMLBrowser.getVar("vNDNS2"));

		// VWRESUME is set before the request so that the next step has a page to resume at.
		WMLBrowser.setEnv("VWRESUME", "$(PUGO)");

		// pasar valores de dhcp ou no
		WMLBrowser.go("pwmam://POSWEB?action=setenv&VNIP=" + WMLBrowser.getVar("VNIP") + "&VNNMSK="
				+ WMLBrowser.getVar("VNNMSK") + "&VNGWY=" + WMLBrowser.getVar("VNGWY") + "&VNDNS1="
				+ WMLBrowser.getVar("VNDNS1") + "&VNDNS2=" + WMLBrowser.getVar("VNDNS2") + "&VNDEVT=0&VNPROT=LAN&VNCOND=RMDM&back=true");
		Lang.abort("");
	}

	public static void goMenuConexion() {

		String tpConection = WMLBrowser.getVar("WAModoConexao");

		// Unknown or empty modes fall through to the generic connection menu.
		if (tpConection.compareTo("10") == 0) {
			WMLBrowser.go("$(P)cfgConexion.wml#menuConexionDIAL");
		} else if (tpConection.compareTo("02") == 0) {
			WMLBrowser.go("$(P)cfgConexion.wml#menuConexionETHERNET");
		} else if (tpConection.compareTo("70") == 0) {
			WMLBrowser.go("$(P)cfgConexion.wml#menuConexionGPRS");
		} else
			WMLBrowser.go("$(P)cfgConexion.wml#menuConexion");

		Lang.abort("");
	}

	public static void setTipoConexion(String tpConection) {

		// First-time setup: dial, host, port and TPDU values are seeded from their defaults before
		// any mode is stored.
		if (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAModoConexao"))) {

			// poner los valores [WAT]
			setDefaultValue("WAPrefijoTel", "PFREFTEL");
			setDefaultValue("WATelPrimario", "PTELPRINC");
			setDefaultValue("WATelSecundario", "PTELSECUN");
			// poner los valores [WT01]
			setDefaultValue("WT01HostPrincipal", "PHOSTPRINC");
			setDefaultValue("WT01PuertoPrincipal", "PPORTPRINC");
			setDefaultValue("WT01HostSecundario", "PHOSTSECUN");
			setDefaultValue("WT01PuertoSecundario", "PPORTSECUN");
			setDefaultValue("WT01TPDUPrincipal", "PTPDUPRINC");
			setDefaultValue("WT01TPDUSecundario", "PTPDUSECUN");

		}

		// The mode is stored before branching, so even an unrecognized code is saved and WASTATUS
		// is still updated without any navigation.
		WMLBrowser.setEnv("WAModoConexao", tpConection);

		// si el tipo conexion tien varios sub configuraciones
		if (tpConection.compareTo("10") == 0) {

			WMLBrowser.setEnv("VWSBAR", "$(PWSBARD)");

			WMLBrowser.go("$(P)cfgConDial.wml#menuDial");

		} else if (tpConection.compareTo("02") == 0) {
			WMLBrowser.setEnv("VWSBAR", "$(PWSBARE)");
			WMLBrowser.go("$(P)cfgConEth.wml#menuCfgEthernet");
		} else if (tpConection.compareTo("70") == 0) {

			// configuracion GPRS Direccion ip:host (urls) puerto ...
			WMLBrowser.setEnv("VWSBAR", "$(PWSBARG)");
			WMLBrowser.go("$(P)cfgConGprs.wml#menuCfgIpHost");

		}

		// WASTATUS becomes "3" unless it is already "7", which is left untouched.
		if (WMLBrowser.getVar("WASTATUS").compareTo("7") != 0)
			WMLBrowser.setEnv("WASTATUS", "3");
		Lang.abort("");
	}

	public static void getConfigEthernet() {

		// The choice is stored in every case, but only "DHCP" (save now) and "MANUAL" (manual
		// entry card) navigate; any other value returns without moving.
		String strInput = WMLBrowser.getVar("vIsDHCP");
		WMLBrowser.setEnv("WAIsDHCP", strInput);
		if (strInput.compareTo("DHCP") == 0) {

			// pasar valores de dhcp ou no
			saveEthernetSettings();

		} else if (strInput.compareTo("MANUAL") == 0) {

			WMLBrowser.go("$(P)cfgConEth.wml#menuCfgEthernetNoDhcp");
			Lang.abort("");
		}

	}

	public static void setDefaultValue(String vNmVariavel, String vNmVariavelDefault) {

		// Writes the default only into an empty variable, so calling it repeatedly never
		// overwrites a value already set.
		if (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar(vNmVariavel)))
			WMLBrowser.setEnv(vNmVariavel, WMLBrowser.getVar(vNmVariavelDefault));
	}

	/* GPRS */
	public static void setValor(String vParam, String vNmVariavel, String vGo) {

		// Copies the edited input variable into the persistent setting, then returns to the named
		// card in the GPRS deck.
		String strInput = WMLBrowser.getVar(vParam);
		WMLBrowser.setEnv(vNmVariavel, strInput);
		WMLBrowser.go("$(P)cfgConGprs.wml#" + vGo);
		Lang.abort("");
	}

	public static void saveAliasTelecar() {
		// The host alias is stored in VNHOST1 and the Ethernet connection menu is shown again.
		WMLBrowser.setEnv("VNHOST1", WMLBrowser.getVar("vHost01"));
		WMLBrowser.go("$(P)cfgConexion.wml#menuConexionETHERNET");
		Lang.abort("");
	}

	/* DIAL */
	public static void setValorDial(String vParam, String vNmVariavel, String vGo) {

		// Same copy-and-return as setValor, but the return card is in the dial deck.
		String strInput = WMLBrowser.getVar(vParam);
		WMLBrowser.setEnv(vNmVariavel, strInput);
		WMLBrowser.go("$(P)cfgConDial.wml#" + vGo);
		Lang.abort("");
	}

}
