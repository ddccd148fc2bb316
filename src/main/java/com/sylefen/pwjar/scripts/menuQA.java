package com.sylefen.pwjar.scripts;

import com.renmevik.wmlsjava.Dialogs;
import com.renmevik.wmlsjava.Lang;
import com.renmevik.wmlsjava.WMLBrowser;
import com.renmevik.wmlsjava.Wmls2Java;

/**
 * menuQA: menu de pruebas. Cada grupo es una lista de variables del terminal y las variables en
 * que las pantallas de cambio (menuQA.wml#cambiarValores*, #logv) dejan los valores ingresados:
 * 1 DCC, 3 LOG, 4 QR, 5 VOUCHER DIGITAL, 6 TPDU.
 */
public class menuQA extends Wmls2Java {

	static String[] envNames(int piGrupo) {
		switch (piGrupo) {
			case 1: return new String[]{"PPARIDS", "PPROIDS0", "PPROIDS1", "PMERNUMS", "PPARIDD", "PPROIDD", "PMERNUMD", "PDCCTPDU"};
			case 3: return new String[]{"VNLOGD", "VNLGAF", "VWLOG", "VCLOG", "VNLOG", "VTLOG", "VILOG", "PPLOG"};
			case 4: return new String[]{"PHOSTQR", "PHOSTQR2", "PPORTQR"};
			case 5: return new String[]{"WAVDURL", "WAVDURLR", "WAVDURLTOKEN", "WAVDAUTH"};
			case 6: return new String[]{"WATPDUQR"};
			default: return new String[0];
		}
	}

	static String[] inputNames(int piGrupo) {
		switch (piGrupo) {
			case 1: return new String[]{"vValor1", "vValor2", "vValor3", "vValor4", "vValor5", "vValor6", "vValor7", "vValor8"};
			case 3: return new String[]{"vVNLOGD", "vLog1", "vLog2", "vLog3", "vLog4", "vLog5", "vLog6", "vLog7"};
			case 4: return new String[]{"vQrHost", "vQrHost2", "vQrPueto"};
			case 5: return new String[]{"vUrl", "vUrlR", "vUrlToken", "vAuth"};
			case 6: return new String[]{"vTpduQr"};
			default: return new String[0];
		}
	}

	/**
	 * Muestra los valores actuales del grupo, uno por linea.
	 */
	public static void MuestraVal(int piGrupo) {
		String[] asEnv = envNames(piGrupo);
		String sMsg = "";
		for (int i = 0; i < asEnv.length; i++) {
			sMsg = sMsg + asEnv[i] + ": " + WMLBrowser.getVar(asEnv[i]) + "\n";
		}
		Dialogs.alert(sMsg);
		WMLBrowser.go("$(PUIDLE)");
		Lang.abort("");
	}

	/**
	 * Graba en el terminal los valores ingresados en la pantalla de cambio del grupo; un campo
	 * dejado en blanco conserva el valor actual.
	 */
	public static void cambiarValores(int piGrupo) {
		String[] asEnv = envNames(piGrupo);
		String[] asInput = inputNames(piGrupo);
		String sRequest = "pwmam://POSWEB?action=setenv";
		for (int i = 0; i < asEnv.length; i++) {
			String sValor = WMLBrowser.getVar(asInput[i]);
			if (sValor.compareTo("") == 0) {
				sValor = WMLBrowser.getVar(asEnv[i]);
			}
			sRequest = sRequest + "&" + asEnv[i] + "=" + sValor;
		}
		WMLBrowser.setEnv("VWRESUME", "$(PUIDLE)");
		WMLBrowser.go(sRequest + "&back=true");
		Lang.abort("");
	}

	/**
	 * Captura del log, como dsv.wsc#log: 0 la detiene (todas las variables vacias), otro valor
	 * aplica las ingresadas.
	 */
	public static void log(int piAtivar) {
		String[] asEnv = envNames(3);
		String[] asInput = inputNames(3);
		String sRequest = "pwmam://POSWEB?action=setenv";
		for (int i = 0; i < asEnv.length; i++) {
			sRequest = sRequest + "&" + asEnv[i] + "=" + (piAtivar == 0 ? "" : WMLBrowser.getVar(asInput[i]));
		}
		WMLBrowser.setEnv("VWRESUME", "$(PUIDLE)");
		WMLBrowser.go(sRequest + "&back=true");
		Lang.abort("");
	}

	/**
	 * Pago rapido: 0 NORMAL (el perfil de la tabla), 1 con voucher reducido, 2 sin voucher
	 * reducido. iniPersist lee WAPAGORAPIDO al grabar el perfil de pago rapido.
	 */
	public static void pagoRapido(int piOpcion) {
		WMLBrowser.setEnv("WAPAGORAPIDO", com.renmevik.wmlsjava.String.toString(piOpcion));
		WMLBrowser.go("$(PUIDLE)");
		Lang.abort("");
	}
}
