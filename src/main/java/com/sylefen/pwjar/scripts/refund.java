package com.sylefen.pwjar.scripts;

import com.renmevik.wmlsjava.Console;
import com.renmevik.wmlsjava.Dialogs;
import com.renmevik.wmlsjava.Lang;
import com.renmevik.wmlsjava.RecordStore;
import com.renmevik.wmlsjava.URL;
import com.renmevik.wmlsjava.WMLBrowser;
import com.renmevik.wmlsjava.Wmls2Java;

public class refund extends Wmls2Java {

	static void verifyTrxBlock(boolean checkTrxLocked, boolean checkStatusTerminal) {

		// A locked batch never lets the caller continue. Android goes to cierre.wml and aborts;
		// other terminals use status 14, which ends at idle.
		if (WMLBrowser.getVar("WABATCHLOCKED").compareTo("1") == 0) {
			if (WMLBrowser.getVar("ISANDROID").compareTo("1") == 0) {
				Dialogs.show("CIERRE INCOMP.\n\nREALICE CIERRE");
				// Holds the dialog for PTMR*50 ticks before navigating away.
				wait(0, 0);
				WMLBrowser.go("$(P)cierre.wml#confirmCierre");
				Lang.abort("");
			} else {
				showMsg("CIERRE INCOMP.\n\nREALICE CIERRE", 14);
			}
		}
		/** Verifica se o terminal está inicializado. */
		if (checkStatusTerminal) {
			// The terminal must report WASTATUS "7" to go on.
			if (WMLBrowser.getVar("WASTATUS").compareTo("7") != 0) {
				if (WMLBrowser.getVar("ISANDROID").compareTo("1") == 0) {
					Dialogs.show("\nINICIALIZAR EL TERMINAL");
					wait(0, 0);
					WMLBrowser.go("$(P)sale.wml#enterAmount");
					Lang.abort("");
				} else {
					showMsg("INICIALIZAR EL TERMINAL", 14);
				} // fim else not android
			}
		}
		/** Verifica limitação a cerca do numero máximo de transações. */
		if (checkTrxLocked) {
			int vNumTrx;
			int vNumMaxTrx;

			if (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WANumMaxTrans"))) {
				WMLBrowser.setEnv("WANumMaxTrans", "$(PNMAXTRX)");
			}
			vNumMaxTrx = Lang.parseInt(WMLBrowser.getVar("WANumMaxTrans"));

			// If rsTrx cannot be opened, the terminal is treated as not blocked.
			int rsTrx = RecordStore.openStore("rsTrx", false);
			if (isvalid(rsTrx)) {
				vNumTrx = RecordStore.getNumRecords(rsTrx);
				RecordStore.closeStore(rsTrx);

				// A zero or negative limit falls back to 250.
				if (vNumMaxTrx <= 0) {
					vNumMaxTrx = 250;
				}

				// With a limit of 250, the 250th stored record already blocks.
				if (vNumTrx >= vNumMaxTrx) {
					/* bloqueia o terminal */
					WMLBrowser.setEnv("WATRXBLOCKED", 1);
					// The gap between the two options is |PWSW - 10| spaces. With PWSW 21, "[1]SI"
					// and "[2]NO" are 11 spaces apart.
					WMLBrowser.setVar("ppOpts", "[1]SI" + com.renmevik.wmlsjava.String.padLeft(" ", " ", Lang.abs(Lang.parseInt(WMLBrowser.getVar("PWSW")) - 10)) + "[2]NO");
					WMLBrowser.go("$(P)cierre.wml#checkCierre");
					Lang.abort("");
				} // fim TRX>MAXTRX
				else {
					WMLBrowser.setEnv("WATRXBLOCKED", 0);
				}
			} // fim record store aberto
			else {
				WMLBrowser.setEnv("WATRXBLOCKED", 0);
			}

		} // fim checkTrxLocked

	}

	/**
	 * True only when every bit of piBit is set in piValor. bit(0, x) is always true.
	 */
	static boolean bit(int piBit, int piValor) {
		return (piValor & piBit) == piBit;
	}

	static String getBit(int piBit, int piValor) {
		return (bit(piBit, piValor)) ? "1" : "0";
	}

	/**
	 * piStatus flags: 1 keeps the text in vLastMsg, 2 beeps, 4 goes to $(PUIDLE) and aborts, 8
	 * waits, 16 aligns left. 14 means beep, wait and idle; 15 adds vLastMsg; 10 beeps and waits,
	 * then returns.
	 */
	static void showMsg(String psMsg, int piStatus) {
		// Alignment is reset on every call so a left alignment from an earlier status 16 does not
		// carry over.
		Dialogs.setAlignment("center");
		if (bit(16, piStatus))
			Dialogs.setAlignment("left");
		if (bit(1, piStatus))
			WMLBrowser.setVar("vLastMsg", psMsg);

		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] SHOW MSG=[" + psMsg + "]");

		// On Android with vError "1", the message goes to Tx.wml#reprobada and the script aborts,
		// so flags 2, 4 and 8 are ignored. vError is reset so only this one message is redirected.
		if (WMLBrowser.getVar("ISANDROID").compareTo("1") == 0 && WMLBrowser.getVar("vError").compareTo("1") == 0) {
			WMLBrowser.setVar("vMensajeError", psMsg);
			WMLBrowser.setVar("vError", "0");
			WMLBrowser.go("$(P)Tx.wml#reprobada");
			Lang.abort("");
		} else if (Lang.parseInt(WMLBrowser.getVar("vCierreObserver")) < 1) {
			// With vCierreObserver 1 or more the dialog is suppressed, but the beep, wait and idle
			// flags below still apply.
			Dialogs.show("\n" + psMsg);

		}
		if (bit(2, piStatus))
			WMLBrowser.beep("long", 1); // 1 TIME
		if (bit(8, piStatus))
			wait(0, 0);
		// Idle must stay last: Lang.abort ends the script, so the beep and wait have to run first.
		if (bit(4, piStatus)) {
			WMLBrowser.go("$(PUIDLE)");
			Lang.abort("");
		}
	}

	/*-----------------------------------------------------------------------------
	showMsgDb

	Muestra un mensaje almacenado en la tabla func.
	El parametro piMsgId: vista = piMsgId / 100, clave = piMsgId % 100
	El parametro psReplace es usado cuando en el registro hay XX donde debe ir
	impreso algo diferente.

	La funcion getMsg() es usada para obtener el mismo mensaje, pero solo retorna
	la cadena, sin mostrarla, sirve para concatenar mensajes o incluirlos en variables
	-----------------------------------------------------------------------------*/

	static void showMsgDb(int piMsgId, String psReplace, int piStatus) {
		showMsg(getMsg(piMsgId, psReplace), piStatus);
	}

	/*-----------------------------------------------------------------------------
	getMsg
	Obtiene un mensaje desde la database func
	Esta leyendo Campo 2 del registro

	-----------------------------------------------------------------------------*/
	static String getMsg(int piMsgId, String psReplace) {

		// A negative id skips the table and returns psReplace untouched, with no XX substitution.
		if (piMsgId < 0)
			return psReplace;
		// The view is id/100 and the key is id%100 padded to 2 digits. 148 gives view "1", key
		// "48"; 35 gives view "0", key "35".
		String sView = com.renmevik.wmlsjava.String.toString((piMsgId / 100)); // ROM
		String sMsg = com.renmevik.wmlsjava.String.elementAt(findFuncRecord(sView, "", (piMsgId % 100), 2), 2, ";"); // NUM
		// Substitution runs before the fallback, so "PROCESANDO.." is never altered. Every "XX" is
		// replaced.
		if (psReplace.compareTo("") != 0) {
			sMsg = com.renmevik.wmlsjava.String.replace(sMsg, "XX", psReplace);
		}
		// Mensaje generico si no se encontro mensaje.
		if (sMsg.compareTo("") == 0) {
			sMsg = "PROCESANDO..";
		}

		// A stored backslash-n becomes a real line break. It runs last, so it also applies to text
		// brought in by psReplace.
		sMsg = com.renmevik.wmlsjava.String.replace(sMsg, "\\n", "\n");
		return sMsg;
	}

	//////////////////////////////////////////////////////////////////////////////////////////
	//	Func de busqueda de registros.
	//////////////////////////////////////////////////////////////////////////////////////////
	static String findRecord(String psDbName, String psView, String psKey, int piKeyPos, boolean pbOrdered) {

		// Returns "" when the store cannot be opened, the view is empty or the key is missing. The
		// store is closed whenever it was opened.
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

	} // END findRecord

	static String findFuncRecord(String psView, String psKeyPrefix, int piKey, int piViewSize) {
		// The key is matched on field 1, padded with zeros to piViewSize. Key 5 with width 2
		// searches "05".
		return findRecord("func", psView, psKeyPrefix + com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(piKey), "0", piViewSize), 1, true);
	}

	/*-----------------------------------------------------------------------------
	Muestra el mensaje correspondiente al host
	parametros para piStatus:
	1 = Actualizar vLastMsg
	2 = Sonar BEEP
	4 = Ir a IDLE ($PUIDLE)
	8 = Esperar
	-----------------------------------------------------------------------------*/
	public static void showMsgHost(String psErrorCode, int piStatus) {
		showMsg(getHostErrorMsg(psErrorCode), piStatus);
	}

	/*-----------------------------------------------------------------------------
	Obtiene el mensaje correspondiente al host
	-----------------------------------------------------------------------------*/
	public static String getHostErrorMsg(String psErrorCode) {
		// The code is parsed first, so "5" and "05" both look up key "05". Unlike getMsg there is
		// no generic fallback, so an unknown code yields "".
		return com.renmevik.wmlsjava.String.elementAt(findFuncRecord("H", "", Lang.parseInt(psErrorCode), 2), 2, ";");
	}

	/*-----------------------------------------------------------------------------
	Espera un tiempo (timer dado en variable PTMR)
	Si piBeginTicks es menor o igual a 0, se toma como referencia el System.ticks
	actual, sino, se toma el parametro recibido
	Lo mismo con piDelay, si es menor o igual cero, se toma PTMR.
	Si se quiere forzar un tiempo de espera, dar un delay
	-----------------------------------------------------------------------------*/
	static void wait(int piBeginTicks, int piDelay) {
		// The delay is counted in units of 50 ticks: PTMR 3 gives 150 ticks. A begin tick lets
		// callers subtract time already spent; if it is already past, the call returns at once.
		int lastTimer = ((piBeginTicks > 0) ? piBeginTicks : com.renmevik.wmlsjava.System.currentTicks()) + ((piDelay <= 0) ? Lang.parseInt(WMLBrowser.getVar("PTMR")) : piDelay) * 50;
		// Busy loop; nothing else runs while waiting.
		while (lastTimer > com.renmevik.wmlsjava.System.currentTicks()) {
		}
	}

	/*-----------------------------------------------------------------------------
	Grega variables a ser chequedas al ejecutar la funcion dial
	psUriRedial es el URI donde volver despues de cada intento de marcado
	(no en caso registro y/o load key)
	-----------------------------------------------------------------------------*/
	static void setupDial(String psUriRedial) {
		// Clears the attempt counters that prepTel reads, so the next dial sequence starts a fresh
		// round.
		WMLBrowser.setVarList("vTenTela;vTenTel;vTenDisc;", ";;;");
		WMLBrowser.setVar("vDlUri", psUriRedial);
	}

	/*-----------------------------------------------------------------------------
	Realiza conexion / desconexion / registro con los datos registrados en el bloque
	actual.
	piPrepTel:
	0: No prepara conexion, ej. usado al realizar registro
	1: Prepara conexion
	2: Prepara conexion + hangup
	
	piShowMsg:
	0: No muestra mensajes
	1: Muestra mensajes
	-----------------------------------------------------------------------------*/
	static void dial(int piPrepTel, int piShowMsg) {
		String sConnected;
		String sVWBINI;

		WMLBrowser.setEnv("VWWAST", "0"); // Fuerza status 0 comunicacion al llamar funcion dial()

		// Desconecta antes de marcar?
		if (piPrepTel == 2)
			WMLBrowser.hangUp();

		// Preparar para marcar?
		if (piPrepTel >= 1)
			prepTel();

		String sMCon = WMLBrowser.getVar("vMCon");
		// The registration modes only change the "REGISTRANDO..." text shown here.
		boolean bReg = sMCon.compareTo("70") == 0 || sMCon.compareTo("02") == 0 || sMCon.compareTo("01") == 0;

		/** Atribui número de série para WATerminalID. */
		String esn = ((!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WATerminalID")) ? WMLBrowser
				.getVar("WATerminalID") : getSerie()));
		// An existing WATerminalID is kept; otherwise the last 8 digits of the serial are used. It
		// is written back so later calls reuse it.
		WMLBrowser.setEnv("WATerminalID", esn);

		// Conecta solo si no esta conectado
		sConnected = "";
		sVWBINI = "";
		// When a link is already up, this block is skipped. sVWBINI and sConnected then stay empty
		// for the timing block below.
		if (!WMLBrowser.isConnected()) {

			// Registrando / Conectando
			if (piShowMsg == 1 && WMLBrowser.getVar("vStQr").compareTo("") == 0 && WMLBrowser.getVar("WAINIAUTOBS").compareTo("1") != 0) {
				// A non-empty vStQr (buscaRecibo sets "3" for QR voids) or WAINIAUTOBS "1"
				// suppresses the connecting message.
				showMsg((bReg) ? "REGISTRANDO..." : "CONECTANDO...", 0);
			}

			String sMsg = "";

			// Gestionar el tema de la asociacion GPRS al ID del simcard
			String sDialBg = WMLBrowser.getVar("vDIALBG");
			if (WMLBrowser.getVar("PWRLS").compareTo("3") == 0) {
				WMLBrowser.setVar("vDIALBG", "");
			}
			if (WMLBrowser.getVar("PWRLS").compareTo("3") == 0 && sDialBg.compareTo("1") != 0) {

				String sSimId = WMLBrowser.getVar("VNSIMCARDID");
				// Cleared so the SIM check runs again on the next dial.
				WMLBrowser.setVar("vDIALBG", "");

				if (sSimId.compareTo("") == 0 || sSimId.compareTo("invalid") == 0) {
					// WATWSC is a deadline in seconds. Once it has passed, message 148 is used;
					// before that, the waiting text.
					if (Lang.parseInt(WMLBrowser.getVar("WATWSC")) <= com.renmevik.wmlsjava.System.datetime2Seconds(com.renmevik.wmlsjava.System.datetime())) {
						sMsg = getMsg(148, "");
					} else {
						sMsg = "AGUARDE\nIDENTIFICANDO\nDEL CHIP";
					}

					if (piShowMsg == 1) {
						// Status 14 ends at idle and aborts. With messages off, dialing goes ahead
						// without a SIM id.
						showMsg(sMsg, 14);
					}
				} else {
					// Sin APN configurado
					if (WMLBrowser.getVar("VNGAPN").compareTo("") == 0) {
						// Without an APN, simId is called with pbAbort true, so its error message
						// (if any) aborts to idle.
						simId(sSimId, true);
					} // Verifico si tengo configurado WAGPOP
					else if (com.renmevik.wmlsjava.String.isEmpty(com.renmevik.wmlsjava.String.trim(WMLBrowser.getVar("WAGPOP")))) {
						String sID;

						if (com.renmevik.wmlsjava.String.length(sSimId) >= 6) {
							// The two characters at offset 4 of the SIM id are mapped through
							// PGPID, then PGPNAME. Ids under 6 characters use "x".
							sID = WMLBrowser.getVarFromVar("PGPID", com.renmevik.wmlsjava.String.subString(sSimId, 4, 2));
						} // No encontré ID válido en simcardId
						else {
							sID = "x";
						}
						WMLBrowser.setEnv("WAGPOP", WMLBrowser.getVarFromVar("PGPNAME", sID));
					}
				}

			} // Ends PWRLS = 3
				// Momento inicial de la conexión
			sVWBINI = com.renmevik.wmlsjava.System.datetime();

			// Conectar
			WMLBrowser.dial((sMCon.compareTo("60") == 0 ? "p" : "i")); // permanent o standard

			// Hora en que se establece la conexion
			sConnected = com.renmevik.wmlsjava.System.datetime();

			// After a failed dial the script leaves through $PUER. Everything below runs with the
			// link up.
			if (!WMLBrowser.isConnected()) {
				WMLBrowser.go("$PUER");
				Lang.abort("");
			}

		}

		// Envio mensaje si no es Android
		if (WMLBrowser.getVar("ISANDROID").compareTo("1") != 0 && piShowMsg == 1 && WMLBrowser.getVar("vStQr").compareTo("") == 0) {
			showMsg("PROCESANDO", 0);
		}

		// Calcular tiempos de conexion solo si PWRLS es 0 o 3.
		if (WMLBrowser.getVar("PWRLS").compareTo("0") == 0 || WMLBrowser.getVar("PWRLS").compareTo("3") == 0) {
			// Tiempos de procesos ( Se muestra en el informe de metricas )
			// M02: Tiempo que tomo la creacion del socket o la llamada al modem
			if (!com.renmevik.wmlsjava.String.isEmpty(sVWBINI)) {
			WMLBrowser.setEnv("M02", (com.renmevik.wmlsjava.System.datetime2Seconds(WMLBrowser.getVar("VWBMOD")) - com.renmevik.wmlsjava.System.datetime2Seconds(sVWBINI)) * 1000); // Tiempo en milisegundos.
			// Timings are stored only for PWRLS 0 (criaNoSdlc) or 3 (criaNoGprs); criaNoEthernet
			// sets 1. Values are whole seconds times 1000: VWBMOD 2 s after the start gives 2000.
			addMetrica("M02", "M02");
			}

			// sConnected is only set when dial ran in this call.
			if (!com.renmevik.wmlsjava.String.isEmpty(sConnected)) {
				// SDLC measures from VWBUP into M04; other links measure from VWBPPP into M03.
				if (WMLBrowser.getVar("VNPROT").compareTo("SDLC") == 0) {
					// M04: Tiempo que tomo marcar y conectarse en milisegundos.
					WMLBrowser.setEnv("M04", (com.renmevik.wmlsjava.System.datetime2Seconds(sConnected) - com.renmevik.wmlsjava.System.datetime2Seconds(WMLBrowser.getVar("VWBUP"))) * 1000); // M04
					addMetrica("M04", "M04");
				} // fim tipo marcado
				else {
					// M03: Tiempo que el modem toma en conectarse a la PPP
					WMLBrowser.setEnv("M03", (com.renmevik.wmlsjava.System.datetime2Seconds(sConnected) - com.renmevik.wmlsjava.System.datetime2Seconds(WMLBrowser.getVar("VWBPPP"))) * 1000); // Tiempo en milisegundos.
					addMetrica("M03", "M03");
				} // fim else not sdlc
			} // fim if ha sido establecida la conexion
		} // fim if calcular tiempos segun RLS

		// Exportar metricas para informe final
		addMetrica("M11", "VWNOAN");
		// M11, M12 and M16 are exported on every call. addMetrica empties VWNOAN, VWNOCA and
		// VWNRS, so each record holds the count since the last export.
		addMetrica("M12", "VWNOCA");
		addMetrica("M16", "VWNRS");

	}

	// ===============================================================================
	// Prepara marcado
	// ===============================================================================
	static void prepTel() {
		boolean bUsaNoAdm = false;

		int iTenTel = Lang.parseInt(WMLBrowser.getVar("vTenTel"));
		int iTenDisc = Lang.parseInt(WMLBrowser.getVar("vTenDisc"));

		// Primer intento: inicializa contadores
		if (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("vNumIntentos"))) {
			// Only the first attempt of a sequence starts on the primary host.
			WMLBrowser.setVar("vNumIntentos", "0");
			WMLBrowser.setVar("vTipoHost", "1");
		}

		int iNumIntentos = Lang.parseInt(WMLBrowser.getVar("vNumIntentos")) + 1;

		WMLBrowser.setVar("vNumIntentos", com.renmevik.wmlsjava.String.toString(iNumIntentos));

		// Fail-over to the secondary host. Once attempts on host 1 exceed vMaxTries, vTipoHost
		// becomes 2 and the count restarts at 1. With vMaxTries 2, calls 1 and 2 use the primary
		// and call 3 the secondary. Nothing here switches back unless vNumIntentos is emptied.
		if (iNumIntentos > 1 && iNumIntentos > Lang.parseInt(WMLBrowser.getVar("vMaxTries")) && WMLBrowser.getVar("vTipoHost").compareTo("1") == 0) {
			WMLBrowser.setVar("vNumIntentos", "1");
			WMLBrowser.setVar("vTipoHost", "2");
		}

		// Seteado maximo de intentos? Saltar al siguiente tel
		if (iTenDisc > 0 && iTenDisc >= Lang.parseInt(WMLBrowser.getVar("vMaxTries"))) {
			// The vMaxTries in the test above is the one left by the previous setParamHost call,
			// because setVarsConexao only refreshes it further down.
			iTenTel++;
			iTenDisc = 0;
			WMLBrowser.setVar("vTenTel", iTenTel);
			WMLBrowser.setVar("vTenDisc", iTenDisc);

			// Abandono luego de los maximos intentos
			if (bUsaNoAdm)
				iTenTel = 2;
		}

		String sMCon;

		// Modem configuracion alternativa?
		if (iTenDisc == 0) {
			// Disco segun variables del bloque activo
			if (iTenTel >= 2) {
				// Once vTenTel reaches 2, dialing ends with VWERRNO 2109 via $PUER, and the script
				// aborts.
				WMLBrowser.setEnv("VWERRNO", 2109);
				WMLBrowser.go("$PUER");
				Lang.abort("");
			} // fim I>=2

			// The connection block, and with it the vTipoHost choice of host, phone and retries,
			// is only reloaded when a new round starts (vTenDisc 0). A host switch takes effect at
			// that point.
			setVarsConexao();

			sMCon = WMLBrowser.getVar("vMCon");
			WMLBrowser.setVar("vISOCh", (WMLBrowser.getVar("VNPROT").compareTo("SDLC") != 0 ? "nac" : "SDLC"));

			unescapeVars("VNUSER,VNPASS,VNPREF,VNMI1,VNAWDT,VNTEL1,VNGAPN");
		} // fim disco telefonico
		else {
			// Reintento con la misma configuracion
			sMCon = WMLBrowser.getVar("vMCon");
		} // fim else not disco

		// Siguiente paso en el disco
		WMLBrowser.setVar("vTenDisc", (iTenDisc + 1));

		// Solo para conexiones que no son de registro
		if (sMCon.compareTo("70") != 0 && sMCon.compareTo("02") != 0 && sMCon.compareTo("01") != 0)
			WMLBrowser.setVar("vTenTela", Lang.parseInt(WMLBrowser.getVar("vTenTela")) + 1);

	} // fim pretel

	static void setVarsConexao() {

		// Conexión a los bloques respectivos según el modo de conexion
		String sModoConexao = WMLBrowser.getVar((com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAModoConexao"))) ? "PCONNMODESDEF" : "WAModoConexao");

		if (sModoConexao.compareTo("02") == 0) {
			WMLBrowser.setVarsFromEnv(criaNoEthernet());
		} else if (sModoConexao.compareTo("10") == 0) {
			WMLBrowser.setVarsFromEnv(criaNoSdlc());
		} else if (sModoConexao.compareTo("70") == 0) {
			WMLBrowser.setVarsFromEnv(criaNoGprs());
		} else {
			// Any other mode loads SDLC only when both WAUSER and WAPASS are set. vMCon "60" then
			// makes dial() use "p". Without them, no block is loaded and the earlier VN values
			// remain.
			if (WMLBrowser.getVar("WAUSER").compareTo("") != 0 && WMLBrowser.getVar("WAPASS").compareTo("") != 0) {
				WMLBrowser.setVarsFromEnv(criaNoSdlc());
				WMLBrowser.setVar("VNUSER", "$(WAUSER)");
				WMLBrowser.setVar("VNPASS", "$(WAPASS)");
				WMLBrowser.setVar("vMCon", "60");
			}
		}
		WMLBrowser.setVarList("VNDEVT,VNCOND,VNPROT,", "$VNDEVT;$VNCOND;$VNPROT;");

	}

	static String criaNoEthernet() {

		// Variables fijas para conexión Ethernet
		String sVarsPosweb = "VNPROT=LAN&VNCOND=RMDM&VNDEVT=0&VNIP=" + WMLBrowser.getVar("VNIP") + "&VNNMSK=" + WMLBrowser.getVar("VNNMSK") + "&VNGWY=" + WMLBrowser.getVar("VNGWY")
				+ "&VNDNS1=" + WMLBrowser.getVar("VNDNS1") + "&VNDNS2=" + WMLBrowser.getVar("VNDNS2");

		// PWRLS drives dial(): 3 enables the SIM/APN handling, and 0 or 3 enables the timing
		// metrics.
		WMLBrowser.setEnv("PWRLS", "1");
		WMLBrowser.setEnv("VWSBAR", "$PWSBARE");

		// Variables relacionadas al HOST
		setParamHost("02");

		// Incluimos las variable adicionales
		String sNoEthernet = sVarsPosweb + "&vISOCh=nac&vMCon=02";

		// Grabar temporalmente en variable
		WMLBrowser.setEnv("WANoAdmEthernet", sNoEthernet);

		// Returns the name of the env variable holding the block, which setVarsFromEnv then loads.
		return "WANoAdmEthernet";
	}

	static String criaNoGprs() {

		// Variables fijas para conexión GPRS
		String sVarsPosweb = "VNPROT=PPP&VNCOND=RMDM&VNPREF=&VNDNS1=&VNDNS2=&VNDEVT=3&VNGAPN=" + WMLBrowser.getVar("WAApn") + "&VNGPIN=4&VNTEL1=*99***1#&VNMI1=&VNCHAP=&VNUSER="
				+ WMLBrowser.getVar("WAUsuario") + "&VNPASS=" + WMLBrowser.getVar("WAClaveAcceso");
		WMLBrowser.setEnv("PWRLS", "3");
		WMLBrowser.setEnv("VWSBAR", "$PWSBARG");

		// Variables relacionadas al HOST
		setParamHost("70");

		// Incluimos las variable adicionales
		String sNoGprs = sVarsPosweb + "&vISOCh=nac&vMCon=70";

		// Grabar temporalmente en variable
		WMLBrowser.setEnv("WANoAdmGprs", sNoGprs);

		return "WANoAdmGprs";
	}

	static String criaNoSdlc() {

		// Configuración de tipo de marcación y prefijo
		String sPref = com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WATipoMarcacion")) ? "T" : WMLBrowser.getVar("WATipoMarcacion");
		// The dial prefix is the dial type (default "T") followed by the phone prefix.
		sPref += WMLBrowser.getVar((com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAPrefijoTel")) ? "PFREFTEL" : "WAPrefijoTel"));

		// Ahora tenemos 2 números de telefono principal y secundario para SDLC
		String sTel;
		// vTipoHost picks the primary or secondary number, matching the host chosen in
		// setParamHost.
		if (WMLBrowser.getVar("vTipoHost").compareTo("1") == 0)
			sTel = WMLBrowser.getVar((com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WATelPrimario")) ? "PTELPRINC" : "WATelPrimario"));
		else
			sTel = WMLBrowser.getVar((com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WATelSecundario")) ? "PTELSECUN" : "WATelSecundario"));

		// Variables fijas para marcado SDLC
		String sVarsPosweb = "VNPROT=SDLC&VNCOND=LMDM&VNDEVT=0&VNCONR=1200&VNAWDT=&VNWDT=-1&VNPREDIAL1=&" + "VNTEL1=" + sTel + "&VNPREF=" + sPref;

		// Forzar SDLC
		WMLBrowser.setEnv("PWRLS", "0");
		WMLBrowser.setEnv("VWSBAR", "$PWSBARD");

		setParamHost("10");

		// Incluimos las variable adicionales
		String sNoSdlc = sVarsPosweb + "&vISOCh=sdlc&vMCon=10";

		// Grabar temporalmente en variable
		WMLBrowser.setEnv("WANoAdmDialSDLC", sNoSdlc);

		return "WANoAdmDialSDLC";
	}

	/*-----------------------------------------------------------------------------
	unescapeVars

	aplica unescape del browser en un conjunto de variables separadas por
	coma ",".
	Uso: unescapeVars("VNUSER,VNPASS,VNPREF,VNMI1,VNAWDT,VNTEL1");
	-----------------------------------------------------------------------------*/
	static void unescapeVars(String psVarList) {
		int iNumElements = com.renmevik.wmlsjava.String.elements(psVarList, ",");
		String sVarName;

		int i;
		for (i = 0; i < iNumElements; i++) {
			sVarName = com.renmevik.wmlsjava.String.elementAt(psVarList, i, ",");
			// Empty values are left as they are.
			if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar(sVarName)))
				WMLBrowser.setVar(sVarName, URL.unescapeString(WMLBrowser.getVar(sVarName)));
		} // fim for

	} // END unescapeVars

	// ===============================================================================
	// Configura variables relacionadas al HOST dependiendo del host principal/secun
	// ===============================================================================
	static void setParamHost(String tpConnection) {

		String sIsoHost = "";
		String sIsoPort = "";
		String sNII = "";
		String sTimeCon = "";
		String sTimeRes = "";
		String sMaxTries = "";
		String sTpdu = "";

		if (WMLBrowser.getVar("vTipoHost").compareTo("1") == 0) {
			sIsoHost = WMLBrowser.getVar((com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WT01HostPrincipal")) ? "PHOSTPRINC" : "WT01HostPrincipal"));
			sIsoPort = WMLBrowser.getVar((com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WT01PuertoPrincipal")) ? "PPORTPRINC" : "WT01PuertoPrincipal"));
			sTpdu = WMLBrowser.getVar((com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WT01TPDUPrincipal")) ? "PTPDUPRINC" : "WT01TPDUPrincipal"));
			// The NII is the three characters at offset 3 of the TPDU. TPDU "6000120000" gives NII
			// "012".
			sNII = com.renmevik.wmlsjava.String.subString(sTpdu, 3, 3); // Extraer NII del TPDU
			sTimeCon = com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAIpHostTmoCon")) ? WMLBrowser.getVar("PTMOCONEX") : WMLBrowser.getVar("WAIpHostTmoCon");
			sTimeRes = com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WT01TemporizadorRpta")) ? WMLBrowser.getVar("PTMORESHST") : WMLBrowser.getVar("WT01TemporizadorRpta");
			if (tpConnection.compareTo("70") == 0) {
				sMaxTries = com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAGprsReintentos")) ? "2" : WMLBrowser.getVar("WAGprsReintentos");
			} else if (tpConnection.compareTo("02") == 0) {
				sMaxTries = "2";
			}

		} // fim host primarios
		else {
			sIsoHost = WMLBrowser.getVar((com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WT01HostSecundario")) ? "PHOSTSECUN" : "WT01HostSecundario"));
			sIsoPort = WMLBrowser.getVar((com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WT01PuertoSecundario")) ? "PPORTSECUN" : "WT01PuertoSecundario"));
			sTpdu = WMLBrowser.getVar((com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WT01TPDUSecundario")) ? "PTPDUSECUN" : "WT01TPDUSecundario"));
			sNII = com.renmevik.wmlsjava.String.subString(sTpdu, 3, 3); // Extraer NII del TPDU
			sTimeCon = com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAIpHostAltTmoCon")) ? WMLBrowser.getVar("PTMOCONEX") : WMLBrowser.getVar("WAIpHostAltTmoCon");
			sTimeRes = com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WATemporizadorRptaAlt")) ? WMLBrowser.getVar("PTMORESHST") : WMLBrowser.getVar("WATemporizadorRptaAlt");
			if (tpConnection.compareTo("70") == 0) {
				sMaxTries = com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAGprsReintentosAlt")) ? "2" : WMLBrowser.getVar("WAGprsReintentosAlt");
			} else if (tpConnection.compareTo("02") == 0) {
				sMaxTries = "2";
			}

		} // fim host secundarios
		// For SDLC, retries and both timeouts come from the dial settings, overriding the values
		// of either host branch.
		if (tpConnection.compareTo("10") == 0) {
			sMaxTries = com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAReintentosDial")) ? "2" : WMLBrowser.getVar("WAReintentosDial");
			sTimeCon = com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WATmoConexionDial")) ? WMLBrowser.getVar("PTMOCONEX") : WMLBrowser.getVar("WATmoConexionDial");
			sTimeRes = com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WATmoEspDial")) ? WMLBrowser.getVar("PTMORESHST") : WMLBrowser.getVar("WATmoEspDial");
		}

		// Configurar variables - Definir sIsoHost y sIsoPort de acuerdo al request
		WMLBrowser.setEnv("WATerminalNII", sNII);
		WMLBrowser.setEnv("vISOTpdu", sTpdu);
		WMLBrowser.setEnv("vIsoHost", sIsoHost);
		WMLBrowser.setEnv("vIsoPort", sIsoPort);
		// Codes other than 02, 10 and 70 leave vMaxTries empty.
		WMLBrowser.setEnv("vMaxTries", sMaxTries);
		// QR hosts always come from the P variables, whatever vTipoHost is.
		WMLBrowser.setEnv("vIsoHostQR", WMLBrowser.getVar("PHOSTQR"));
		WMLBrowser.setEnv("vIsoHost2QR", WMLBrowser.getVar("PHOSTQR2"));
		WMLBrowser.setEnv("vIsoPortQR", WMLBrowser.getVar("PPORTQR"));
		// A 4-character timeout keeps its last two characters: "0030" becomes "30". Other lengths
		// pass unchanged.
		WMLBrowser.setEnv("VNCONNTO", ((com.renmevik.wmlsjava.String.length(sTimeCon) == 4) ? com.renmevik.wmlsjava.String.subString(sTimeCon, 2, 2) : sTimeCon));
		WMLBrowser.setEnv("VWTRTO", ((com.renmevik.wmlsjava.String.length(sTimeRes) == 4) ? com.renmevik.wmlsjava.String.subString(sTimeRes, 2, 2) : sTimeRes));
	}

	/*-----------------------------------------------------------------------------
	simId
	Busca el nombre del Proveedor de Internet (PI) para dar miustras descriptivas

	Con el ID del Simcard del soporte GPRS se obtiene el codigo de identificacion
	de la empresa (PGPID) y con el el nombre (PGPNAME) y las variables de servicio
	(PGPVARS / PGPVALS)
	-----------------------------------------------------------------------------*/
	static void simId(String psSerial, boolean pbAbort) {
		String sMsg;
		String sId;

		sMsg = "";
		sId = "";

		// APN nulo? No hay soporte GPRS, verificar que pasa!
		if (WMLBrowser.getVar("WAApn").compareTo("") == 0) {
			// With pbAbort, message 184 is shown with status 14 (ends at idle). Otherwise status
			// 10 beeps, waits and returns.
			sMsg = getMsg(184, "");
			sId = "x"; // ID no encontrado
		}
		// Obtener nombre del proveedor de internet y asignarlo
		else if (com.renmevik.wmlsjava.String.length(psSerial) >= 6) {
			sId = WMLBrowser.getVarFromVar("PGPID", com.renmevik.wmlsjava.String.subString(psSerial, 4, 2));
			WMLBrowser.setEnv("WAGPOP", WMLBrowser.getVarFromVar("PGPNAME", sId));
			// sId is cleared after the name lookup. The PGPVALS entry used below is then the same
			// as for a serial shorter than 6 characters; only a missing APN selects the "x" entry.
			sId = "";
		}

		// Asignar a variables globales
		// cargara las variables definidas y su nuevo valor esto siendo necesario para PGPID y PGPVALS
		WMLBrowser.setVarList(WMLBrowser.getVar("PGPVARS"), WMLBrowser.getVarFromVar("PGPVALS", sId));

		// Grabar identificación de tarjeta chip en cualquier caso
		WMLBrowser.setEnv("WAWSER", psSerial);

		// Mensaje de error?
		if (sMsg.compareTo("") != 0)
			showMsg(sMsg, ((pbAbort) ? 14 : 10));

	}

	/*-----------------------------------------------------------------------------
	addMetrica
	Agrega las metricas a rsMetricas.
	-----------------------------------------------------------------------------*/
	static void addMetrica(String psMetrica, String psEstatistica) {

		int iRS = RecordStore.openStore("rsMetricas", true);
		if (isvalid(iRS)) {
			// Records look like "M02;2000". The source variable is cleared only when the write
			// happened.
			RecordStore.addRecord(iRS, psMetrica + ";" + WMLBrowser.getVar(psEstatistica));

			// Reseteo variable de metricas (para volver a contar)
			WMLBrowser.setEnv(psEstatistica, "");
			RecordStore.closeStore(iRS);
		} // Apertura de rsMetricas
	} // [Metrica]

	////////////////////////////////////////////////////////////////////////////////
	// getNext
	// Obtiene el siguiente valor entero de una variable; al llegar al maximo de
	// vPadLeft nueves vuelve a 1
	////////////////////////////////////////////////////////////////////////////////
	public static String getNext(String nome, int vPadLeft) {
		// vPadLeft 6 gives a ceiling of 999999.
		String n = com.renmevik.wmlsjava.String.padLeft("", "9", vPadLeft);
		int num = Lang.parseInt(WMLBrowser.getVar(nome));
		String str;

		// Wraps to 1, never 0. Width 6: "000041" becomes "000042", and "999999" becomes "000001".
		num = (num == Lang.parseInt(n)) ? 1 : num + 1;

		str = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(num), "0", vPadLeft);

		WMLBrowser.setEnv(nome, str);

		// Flag para Update de Memoria de WAComercio
		WMLBrowser.setVar("vUpdateComercio", "1");

		return str;
	}

	/*-----------------------------------------------------------------------------
	getTicket
	Obtiene el numero de referencia (minimo 1) con 4 digitos
	-----------------------------------------------------------------------------*/
	public static String getTicket() {

		int num = Lang.parseInt(WMLBrowser.getVar("WAReferencia"));
		String str;

		// The reference is at least 1 and is not advanced here. 7 becomes "0007".
		num = (num >= 1) ? num : 1;
		str = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(num), "0", 4);

		WMLBrowser.setEnv("WAReferencia", str);

		return str;
	}

	/*-----------------------------------------------------------------------------
	getLote
	Obtiene el numero de lote con 3 digitos
	-----------------------------------------------------------------------------*/
	public static String getLote() {

		int num = Lang.parseInt(WMLBrowser.getVar("WALote"));
		String str;

		// Only reformats to 3 digits: no increment and no minimum.
		str = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(num), "0", 3);
		WMLBrowser.setEnv("WALote", str);
		return str;
	}

	/*-----------------------------------------------------------------------------
	Obtiene los ultimos 8 digitos numericos del numero de serie del terminal
	-----------------------------------------------------------------------------*/
	public static String getSerie() {
		String str;

		str = WMLBrowser.getVar("SERLNO");
		int num = com.renmevik.wmlsjava.String.length(str);
		String ret = "";
		for (int i = 0; i < num; ++i) {
			if (com.renmevik.wmlsjava.String.isNumeric(com.renmevik.wmlsjava.String.charAt(str, i))) {
				ret += com.renmevik.wmlsjava.String.charAt(str, i);
			}
		}
		str = ret;

		// Only digits are kept, then the last 8: "AB-123-4567-890" gives "34567890".
		return com.renmevik.wmlsjava.String.subString(str, com.renmevik.wmlsjava.String.length(str) - 8, 8);
	}

	/*-----------------------------------------------------------------------------
	Se obtiene el numero pre-definido con formato para exibir en el Wap
	
	-----------------------------------------------------------------------------*/
	public static String mascaraComExpoente(int iExpoente, String sValor) {
		// iExpoente = cantidad de decimales
		int iExpoente2 = iExpoente;
		// Leading zeros are dropped, then dots, so the input is taken as an amount in minor units.
		// "00123456" becomes "123456".
		String sValor2 = com.renmevik.wmlsjava.String.replace(formatImporte(sValor), ".", "");
		int iTamanhoValor = com.renmevik.wmlsjava.String.length(sValor2);

		// Completando valor com ZEROS:
		while (com.renmevik.wmlsjava.String.length(sValor2) <= iExpoente2 && iExpoente2 > 0) {
			// Pads until longer than the exponent, leaving one integer digit. "5" becomes "0.05";
			// an empty value becomes "0.00".
			sValor2 = "0" + sValor2;
		}
		iTamanhoValor = com.renmevik.wmlsjava.String.length(sValor2);

		// Alocando a position del PUNTO del expoente
		if (iExpoente2 > 0) {
			sValor2 = insereChar(sValor2, iTamanhoValor - iExpoente2, ".");
		}

		// Alocando las COMAS cada 3 blocos
		iTamanhoValor = iTamanhoValor - iExpoente2;

		int i = iTamanhoValor;
		// Commas go every three integer digits from the right: "123456" with exponent 2 becomes
		// "1,234.56".
		while (i - 3 > 0) {
			sValor2 = insereChar(sValor2, i - 3, ",");
			i = i - 3;
		}
		return sValor2;
	}

	// Insere un elemento dentro un string en una cierta posición
	static String insereChar(String sString, int iPos, String sObjetoInserido) {
		int iTamanho = com.renmevik.wmlsjava.String.length(sString);
		// Inserts before the zero-based iPos: ("123456", 4, ".") gives "1234.56".
		return com.renmevik.wmlsjava.String.subString(sString, 0, iPos) + sObjetoInserido + com.renmevik.wmlsjava.String.subString(sString, iPos, (iTamanho - iPos + 1));
	}

	public static String cortaZeros(double rNum) {
		// Keeps the text before the point, so the fraction is dropped rather than rounded: 1350.0
		// gives "1350".
		return com.renmevik.wmlsjava.String.elementAt(com.renmevik.wmlsjava.String.toString(rNum), 0, ".");
	}

	/**
	 * Método utilizado para remover ZEROS à esquerda do valor.
	 */
	static String formatImporte(String pValue) {

		String pCad;
		int iTam;
		int iPos;

		pCad = pValue;
		iTam = com.renmevik.wmlsjava.String.length(pCad);
		iPos = 0;
		for (int i = 0; i < iTam; i++) {
			// Only leading "0" characters are removed. "000" gives "" and "0.50" gives ".50".
			if (com.renmevik.wmlsjava.String.charAt(pCad, i).compareTo("0") == 0) {
				iPos++;
			} // fim if
			else {
				break;
			} // fim else
		} // fim for

		return com.renmevik.wmlsjava.String.subString(pCad, iPos, iTam);
	} // Fim function

	/**
	 * Representação do formato de número.
	 */
	static String formatNumDig() {
		int inumDig = Lang.parseInt(WMLBrowser.getVar("WANumDigitos"));
		String sformat = "N\\.NN";
		int iLeng = com.renmevik.wmlsjava.String.length(sformat);
		// Masks with 3 digits or fewer stay "N\.NN". 6 digits give "N\,NNN\.NN"; the backslashes
		// keep the separators literal in the WML input format.
		if (inumDig > 3) {
			for (int i = 0; i < (inumDig - 2); i++) {
				if ((i % 3) == 0 && i > 0) {
					sformat = "\\," + sformat;
					iLeng += 2;
				}
				sformat = com.renmevik.wmlsjava.String.padLeft(sformat, "N", iLeng);
				iLeng++;
			} // Fim for
		} // fim if
		return sformat;
	}

	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// [] METODOS JAR DE REFUND
	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	public static void start() {

		boolean b = false;

		// Voids skip the transaction-count limit but still require an initialized terminal.
		verifyTrxBlock(b, true);

		WMLBrowser.setVar("vTipoTrx", "2"); // 2-ESTORNO

		WMLBrowser.setVar("vTitle", "ANULAR");

		if (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAIsClaveAnulacion"))) {
			WMLBrowser.setEnv("WAIsClaveAnulacion", "$(PHABCLVOID)");
		}

		// The void password screen returns to numeroRecibo on success and to itself on error.
		if (WMLBrowser.getVar("WAIsClaveAnulacion").compareTo("1") == 0) {
			WMLBrowser.setVar("vAfterAdmPassUri", "$(P)sale.wml#numeroRecibo");

			WMLBrowser.setVar("vTitle", "ANULAR");

			WMLBrowser.setVar("vLabel", "CLAVE ANUL");

			WMLBrowser.setVar("vAfterAdmPassError", "$(P)menuSist.wml#claveAdm");
			WMLBrowser.setVar("vKeyType", "4");
			WMLBrowser.go("$(P)menuSist.wml#claveAdm");
		} else
			WMLBrowser.go("$(P)sale.wml#numeroRecibo");

		Lang.abort("");

	} // FINAL de refund.start

	public static void buscaRecibo() {
		String vRef;
		String vComercio;
		String vNumReciboCanc;
		String sRecord;
		String sRecordPropina;

		sRecord = sRecordPropina = "";
		// Padded to 4 digits to match the form getTicket stores: "7" becomes "0007".
		vNumReciboCanc = com.renmevik.wmlsjava.String.padLeft(WMLBrowser.getVar("vNumReciboCanc"), "0", 4);
		WMLBrowser.setVar("vNumReciboCanc", vNumReciboCanc);

		int iRsTrx = RecordStore.openStore("rsTrx", false);
		// Status 15 ends at idle and aborts, so the scan never runs on an invalid handle.
		if (!isvalid(iRsTrx))
			showMsgDb(35, "TRX", 15);

		String sRef;
		String sComercio;
		int iRecordId;
		boolean bIsRecord = false;

		// Búsqueda de transacción por número de recibo + código de comercio
		vRef = vNumReciboCanc;
		vComercio = WMLBrowser.getVar("WAComercio");

		// Linear scan; the first record matching both reference and merchant wins.
		iRecordId = RecordStore.getNextRecordId(iRsTrx, 0);
		while (isvalid(iRecordId) && iRecordId > 0) {

			sRecord = RecordStore.getRecord(iRsTrx, iRecordId);
			sRef = WMLBrowser.getVarFromStr(sRecord, "WAReferenciaSend");
			sComercio = WMLBrowser.getVarFromStr(sRecord, "WAComercio");

			if (sRef.compareTo(vRef) == 0 && sComercio.compareTo(vComercio) == 0) {
				bIsRecord = true;
				break;
			}
			iRecordId = RecordStore.getNextRecordId(iRsTrx, iRecordId);
		}

		if (bIsRecord) {
			RecordStore.setVarsFromRecord(iRsTrx, iRecordId);
			RecordStore.closeStore(iRsTrx);

			if (WMLBrowser.getVar("vStatusTrx").compareTo("1") == 0) {
				showMsg("OPERACION\nYA ANULADA", 8);
				WMLBrowser.go("$(P)sale.wml#numeroRecibo");
				Lang.abort("");
			}

			/* Chequear la trx de QR */
			checkQrCodeTx(sRecord);

			// setVarsFromRecord has just replaced vTipoTrx with the stored transaction's own type.
			// This test therefore rejects a receipt that is itself a void (type 2), not the value
			// set in start().
			if (WMLBrowser.getVar("vTipoTrx").compareTo("2") == 0) {
				reciboNaoEncontrado();
			}

			WMLBrowser.setVar("vRecIdRefund", iRecordId); // Id del registro en rsTrx

		} else {

			RecordStore.closeStore(iRsTrx);
			reciboNaoEncontrado();
		}

		WMLBrowser.setVar("vSystemDateTime", "");

		// The stored type is kept for formatting, and vTipoTrx goes back to 2. The env copy is
		// what goFormatISO restores.
		WMLBrowser.setVar("vTipoTrxOri", WMLBrowser.getVar("vTipoTrx"));
		WMLBrowser.setEnv("vTipoTrxAux", WMLBrowser.getVar("vTipoTrx"));
		WMLBrowser.setVar("vTipoTrx", "2"); // 2-ESTORNO

		// vCardNumberOri is field 1 of the "#"-separated vCardNumber.
		WMLBrowser.setVar("vCardNumberOri", com.renmevik.wmlsjava.String.elementAt(WMLBrowser.getVar("vCardNumber"), 1, "#"));
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>>vCardNumber=[" + maskPan(WMLBrowser.getVar("vCardNumber")) + "]");
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>>vCardNumberOri=[" + maskPan(WMLBrowser.getVar("vCardNumberOri")) + "]");

		// backup de f2, f22 y r63
		WMLBrowser.setVar("f2bkp", WMLBrowser.getVar("f2"));
		// Copies of the values loaded from the stored record.
		WMLBrowser.setVar("f22bkp", WMLBrowser.getVar("f22"));
		WMLBrowser.setVar("r63bkp", "$(r63)");

		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] refund f2bkp==[" + maskPan(WMLBrowser.getVar("f2")) + "]");
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] validateCardNumber==[" + WMLBrowser.getVar("vTipoTrxOri") + "]");

		int rsProprinaOff = RecordStore.openStore("rsPropina", false);
		if (isvalid(rsProprinaOff)) {

			Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] Id da RS DB_PROPINA=[" + com.renmevik.wmlsjava.String.toString(rsProprinaOff) + "]");

			iRecordId = RecordStore.getNextRecordId(rsProprinaOff, 0);
			sRecordPropina = "";
			while (isvalid(iRecordId) && iRecordId > 0) {
				// sRecord is reused here and stops holding the rsTrx record. checkQrCodeTx must
				// therefore keep running before this loop.
				sRecord = RecordStore.getRecord(rsProprinaOff, iRecordId);

				sRef = WMLBrowser.getVarFromStr(sRecord, "WAReferenciaSend");
				// Tip records keep the merchant in WAComercioDB, not WAComercio.
				sComercio = WMLBrowser.getVarFromStr(sRecord, "WAComercioDB");

				if (sRef.compareTo(vRef) == 0 && sComercio.compareTo(vComercio) == 0) {
					sRecordPropina = WMLBrowser.getVarFromStr(sRecord, "vPropina");
					break;
				}

				iRecordId = RecordStore.getNextRecordId(rsProprinaOff, iRecordId);
			}
		}
		// Only a found tip overwrites vPropinaOffline; validateCardNumber defaults it to "0".
		if (sRecordPropina.compareTo("") != 0) {
			WMLBrowser.setVar("vPropinaOffline", sRecordPropina);
		}
		RecordStore.closeStore(rsProprinaOff);

		// f22 = 010: transaccion QR, no se pide tarjeta
		if (WMLBrowser.getVar("f22").compareTo("010") == 0) {
			WMLBrowser.setVar("vTitleDesInsCard", "ANULAR");
			WMLBrowser.setVar("vSaleTitle1", "ANULAR");
			WMLBrowser.setVar("vSaleTitle2", "ANULAR");

			double vAmount = com.renmevik.wmlsjava.Float.toFloat(WMLBrowser.getVar("vAmount"));
			double vAmountTip = com.renmevik.wmlsjava.Float.toFloat(WMLBrowser.getVar("vTipAmount"));
			double vAmountCash = com.renmevik.wmlsjava.Float.toFloat(WMLBrowser.getVar("vAmountCash"));

			vAmount = vAmount + vAmountCash + vAmountTip;

			if (WMLBrowser.getVar("ISANDROID").compareTo("1") == 0) {
				// On Android the sum is rounded to 2 decimals before it is cut as text.
				vAmount = Lang.parseFloat(com.renmevik.wmlsjava.String.format("%.2f", vAmount));
			} // fim if

			// Cuts the text two places after the point: 13.75 gives "13.75" and a display of
			// "13.75".
			String vAmountStr = com.renmevik.wmlsjava.String.subString(com.renmevik.wmlsjava.String.toString(vAmount), 0,
					(com.renmevik.wmlsjava.String.find(com.renmevik.wmlsjava.String.toString(vAmount), ".") + 3));

			WMLBrowser.setVar("vAmountRefund", vAmountStr);
			WMLBrowser.setVar("vAmountRefundp", mascaraComExpoente(2, vAmountStr));

			// A non-empty vStQr also silences the connect and processing messages in dial().
			WMLBrowser.setVar("vStQr", "3"); // [] estableciendo que se debe hacer lectura del QR de la OP de rstrx
			WMLBrowser.setVar("vPOSEntryMode", "010");
			WMLBrowser.go("$(P)sale.wml#showAmountRefund");
		} else {
			validateCardNumber();
		}

	} // FINAL de buscaRecibo

	/*---------------------------------------------------------------------------
	-----------------------------------------------------------------------------
	RECIBO NO ENCONTRADO
	-----------------------------------------------------------------------------
	--------------------------------------------------------------------------*/
	// Oculta el numero de tarjeta dejando visibles solo los ultimos 4 caracteres
	private static String maskPan(String psPan) {
		// Only the last 4 characters stay visible: "1234567890123456" becomes "************3456".
		// Values of 4 or fewer characters are fully masked.
		int iLen = com.renmevik.wmlsjava.String.length(psPan);
		if (iLen <= 4)
			return com.renmevik.wmlsjava.String.padLeft("", "*", iLen);
		return com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.subString(psPan, iLen - 4, 4), "*", iLen);
	}

	static void reciboNaoEncontrado() {
		showMsg("LA OPERACION\nNO EXISTE", 8);
		WMLBrowser.go("$(P)sale.wml#numeroRecibo");
		Lang.abort("");
	}

	/*--------------------------------------------------------------------------------
	validateCardNumber().
	Decide la pantalla de captura de tarjeta segun el limite contactless.
	--------------------------------------------------------------------------------*/
	public static void validateCardNumber() {

		WMLBrowser.setVar("vTitleDesInsCard", "ANULAR");
		WMLBrowser.setVar("vSaleTitle1", "ANULAR");
		WMLBrowser.setVar("vSaleTitle2", "ANULAR");
		if (WMLBrowser.getVar("vPropinaOffline").compareTo("") == 0) {
			WMLBrowser.setVar("vPropinaOffline", "0");
		}

		if (WMLBrowser.getVar("ISANDROID").compareTo("1") != 0) {
			double rValorTotal;

			// Separators are stripped, so amounts add in minor units. "12.50", "1.00" and "0" give
			// 1350, shown as "13.50".
			rValorTotal = ((Lang.parseFloat(com.renmevik.wmlsjava.String.replace(com.renmevik.wmlsjava.String.replace(WMLBrowser.getVar("vAmount"), ".", ""), ",", ""))
					+ Lang.parseFloat(com.renmevik.wmlsjava.String.replace(com.renmevik.wmlsjava.String.replace(WMLBrowser.getVar("vTipAmount"), ".", ""), ",", "")) + Lang
						.parseFloat(com.renmevik.wmlsjava.String.replace(com.renmevik.wmlsjava.String.replace(WMLBrowser.getVar("vAmountCash"), ".", ""), ",", ""))));

			WMLBrowser.setVar("vAmountp", mascaraComExpoente(2, com.renmevik.wmlsjava.String.toString(cortaZeros(rValorTotal))));
			WMLBrowser.setVar("rAmountp", WMLBrowser.getVar("vCurrencySimbol") + " " + WMLBrowser.getVar("vAmountp"));
			Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] rAmountp=[" + WMLBrowser.getVar("rAmountp") + "]");
		} else {
			WMLBrowser.setVar(
					"vAmountp",
					mascaraComExpoente(
							2,
							com.renmevik.wmlsjava.String
							.toString(Lang.parseInt(com.renmevik.wmlsjava.String.replace(com.renmevik.wmlsjava.String.replace(WMLBrowser.getVar("vAmount"), ".", ""), ",", ""))
										+ Lang.parseInt(com.renmevik.wmlsjava.String.replace(com.renmevik.wmlsjava.String.replace(WMLBrowser.getVar("vTipAmount"), ".", ""), ",", "")) + Lang
										.parseInt(com.renmevik.wmlsjava.String.replace(com.renmevik.wmlsjava.String.replace(WMLBrowser.getVar("vAmountCash"), ".", ""), ",", "")))));
			WMLBrowser.setVar("rAmountp", WMLBrowser.getVar("vCurrencySimbol") + " " + WMLBrowser.getVar("vAmountp"));
			Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] rAmountp=[" + WMLBrowser.getVar("rAmountp") + "]");
		}

		// Strictly greater, so a total equal to WACTLSLIMIT takes the swipe/insert path. Only
		// vAmount and the offline tip count here; vTipAmount and vAmountCash are left out. Both
		// sides use text with separators stripped.
		if (Lang.parseFloat(WMLBrowser.getVar("WACTLSLIMIT")) > Lang.parseFloat(com.renmevik.wmlsjava.String.replace(com.renmevik.wmlsjava.String.replace(WMLBrowser.getVar("vAmount"), ".", ""), ",",
				""))
				+ Lang.parseFloat(com.renmevik.wmlsjava.String.replace(com.renmevik.wmlsjava.String.replace(WMLBrowser.getVar("vPropinaOffline"), ".", ""), ",", ""))) {

			WMLBrowser.setVar("JARNEXTCARD", "$(P)validateCard.wsc#getCardCLS"); // captura contactless

			WMLBrowser.go((WMLBrowser.getVar("ISANDROID").compareTo("1") == 0 ? "$(P)Insert.wml#Card" : "$(P)validateCard.wsc#getCardCLS"));
		} else {
			WMLBrowser.setVar(
					"JARNEXTCARD",
					"$(P)sale.wsc#passCard()");

			// When reached from buscaRecibo, vTipoTrx is "2", so this long condition is false on
			// non-Android terminals and card.wml#monoCard is chosen. The QR card screens are only
			// reachable for other transaction types.
			WMLBrowser.go((WMLBrowser.getVar("ISANDROID").compareTo("1") == 0 ? "$(P)Pass.wml#Card" : (WMLBrowser.getVar("vFbQr").compareTo("") == 0
					&& WMLBrowser.getVar("vTipoTrx").compareTo("15") != 0
					&& WMLBrowser.getVar("vTipoTrx").compareTo("16") != 0
					&& WMLBrowser.getVar("vTipoTrx").compareTo("17") != 0
					&& WMLBrowser.getVar("vTipoTrx").compareTo("10") != 0
					&& WMLBrowser.getVar("WAMultiComercio").compareTo("N") == 0
					&& WMLBrowser.getVar("WATipoMonedaSelec").compareTo("0") == 0
					&& WMLBrowser.getVar("vTipoTrx").compareTo("2") != 0
					&& WMLBrowser.getVar("vTipoTrx").compareTo("6") != 0
					&& WMLBrowser.getVar("vFlujoDCC").compareTo("3") != 0
					&& WMLBrowser.getVar("WAQRACTIVADO").compareTo("1") == 0
					&& WMLBrowser.getVar("vCash").compareTo("1") != 0) ? (WMLBrowser.getVar("PLOGOMONO").compareTo("") != 0 ? "$(P)card.wml#monoCardQr" : "$(P)card.wml#passCard")
					: "$(P)card.wml#monoCard"));
		}
		Lang.abort("");
	}

	/*-----------------------------------------------------------------------------
	refund.wsc#processISO()
	
	hace el dial de refund
	-----------------------------------------------------------------------------*/
	public static void processISO() {

		WMLBrowser.setVar("vDlUri", "$(P)refund.wsc#processISO");
		// A failed connection leaves through $PUER inside dial.
		refund.dial(1, 1);

		/** Verificando flag para realizar reversa offline. */
		if (Lang.parseInt(WMLBrowser.getVar("vGoOffline")) == 1 && (Lang.parseInt(WMLBrowser.getVar("vGoOfflineStatus")) != 1 || Lang.parseInt(WMLBrowser.getVar("vGoOffline")) != 1)) {
			// The condition reduces to vGoOffline 1 and vGoOfflineStatus not 1; only then is the
			// pending reversal skipped.
			goFormatISO();

		} else {
			// sendReversal continues to goFormatISO through vURLAfterSendReversal, so the void is
			// formatted after the reversal in both branches.
			WMLBrowser.setVar("vURLAfterSendReversal", "$(P)refund.wsc#goFormatISO()");
			WMLBrowser.go("$(P)sendReversal.wsc#send()"); // Reversa
			Lang.abort("");
		}
	} // Final de refund.processISO

	/*-----------------------------------------------------------------------------
	Direcciona al refundFormat.wsc
	-----------------------------------------------------------------------------*/
	public static void goFormatISO() {

		// Restores the type saved by buscaRecibo, then clears it so a later void does not inherit
		// it.
		WMLBrowser.setVar("vTipoTrxOri", WMLBrowser.getVar("vTipoTrxAux"));
		WMLBrowser.setEnv("vTipoTrxAux", "");
		WMLBrowser.setVar("vTipoTrx", "2"); // 2-ESTORNO
		WMLBrowser.go("$(P)refundFormat.wsc#formatISOFields()");

		Lang.abort("");

	} // Final de goFormatISO

	static void checkQrCodeTx(String psRec) {
		String sRecord = psRec;
		String sDataHoraRec = "";
		String sDataHoraAtual = "";

		if (WMLBrowser.getVarFromStr(sRecord, "vModoCapt").compareTo("QR") == 0) {
			// Prefixed with "20" so it can be compared with the first 14 characters of datetime().
			sDataHoraRec = "20" + WMLBrowser.getVarFromStr(sRecord, "r13") + WMLBrowser.getVarFromStr(sRecord, "r12");
			sDataHoraAtual = com.renmevik.wmlsjava.String.subString(com.renmevik.wmlsjava.System.datetime(), 0, 14);
			// Only the last QR transaction, and only up to 3600 seconds after it; exactly one hour
			// is still allowed.
			if (WMLBrowser.getVar("WLSTQRTX").compareTo(WMLBrowser.getVarFromStr(sRecord, "r11")) != 0 || com.renmevik.wmlsjava.System.datetime2Seconds(sDataHoraAtual)
					- com.renmevik.wmlsjava.System.datetime2Seconds(sDataHoraRec) > 3600) { // Solo la ultima transaccion QR y con menos de una hora
				showMsg("OPERACION\nNO PERMITIDA", 8);
				Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>> OP NO PERMITIDA=[QR]");
				WMLBrowser.go("$(P)sale.wml#numeroRecibo");
				Lang.abort("");
			}
		}

	} // Final de checkQrCodeTx

} // FINAL refund
