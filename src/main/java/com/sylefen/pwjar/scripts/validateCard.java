/*
 * Reads a payment card from a swipe, a chip or contactless read on the PIN pad, or digits typed on
 * the keypad, validates it, and sends the script on to the next screen or transaction step. All
 * state is shared through browser and environment variables read and written with WMLBrowser, so
 * call order matters. cardEvent, or getCardCLS and getCardCLS2, fill the track and PP* variables;
 * validate parses them into the vCard* variables; cardCheck decides DCC and starts the host
 * connection through prepTel and dialBackground. Keyed entry then goes through goEnterCard,
 * valExpirationDate and valSecurityCode before endValidate picks the transaction route. Brand
 * flags come from identificaBin and identificaValActivo, texts come from the func record store
 * through getMsg, and showMsg's flag bits decide whether a message beeps, waits, or ends the
 * script with a redirect.
 */
package com.sylefen.pwjar.scripts;

import com.renmevik.wmlsjava.Console;
import com.renmevik.wmlsjava.Dialogs;
import com.renmevik.wmlsjava.ISO;
import com.renmevik.wmlsjava.Lang;
import com.renmevik.wmlsjava.PINPad;
import com.renmevik.wmlsjava.RecordStore;
import com.renmevik.wmlsjava.URL;
import com.renmevik.wmlsjava.WMLBrowser;
import com.renmevik.wmlsjava.Wmls2Java;

/**
 * @preserve@javalibs
 * @info
 * Script que valida toda entrada de tarjetas
 */
public class validateCard extends Wmls2Java
{
	/**
	 * True only when every bit set in piBit is also set in piValor, so a multi-bit mask needs all
	 * of its bits; for example bit(16, 18) is true because 18 & 16 is 16, while bit(6, 4) is
	 * false.
	 */
	static boolean bit( int piBit, int piValor )
	{
		return ( piValor & piBit ) == piBit;
	}

	/**
	 * Gives the same test as the character 1 or 0.
	 */
	static String getBit( int piBit, int piValor )
	{
		return ( bit( piBit, piValor ) ? "1" : "0" );
	}

	/**
	 * @preserve@javalibs
	 * @info
	 * Muestra un mensaje por pantalla
	 * @param psMsg String con el mensaje al que deseas mostrar
	 * @param piStatus Int con los flags deseados (1: Guarda meensaje en variable @vLastMsg /
	 * 2: toca un beep largo / 4: redirecciona a @PUIDLE / 8: Espera el tiempo indicado en @PTMR /
	 * 16: alinea a la izquierda el mensaje )
	 */
	static void showMsg(String psMsg, int piStatus)
	{
		// Alignment is reset to centered on every call, so a left alignment requested with flag 16
		// does not carry over to the next message.
		Dialogs.setAlignment("center");

		if( bit(16, piStatus) )
		{
			Dialogs.setAlignment("left");
		}

		if( bit(1, piStatus) )
		{
			WMLBrowser.setVar("vLastMsg", psMsg);
		}
		
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] SHOW MSG=[" + psMsg + "]");

		// On Android, once goErrorCard has set vError to 1, the message is not shown here. It is
		// handed to the reprobada card in vMensajeError, vError is cleared so the next message
		// shows normally, and the script ends, so none of the flag bits below take effect.
		if ( WMLBrowser.getVar("ISANDROID").compareTo("1") == 0 && WMLBrowser.getVar("vError").compareTo("1") == 0 )
		{
			WMLBrowser.setVar("vMensajeError", psMsg);
			WMLBrowser.setVar("vError", "0");
			WMLBrowser.go("$(P)Tx.wml#reprobada");
			Lang.abort("");
		}

		else if(Lang.parseInt(WMLBrowser.getVar("vCierreObserver")) < 1)
			Dialogs.show( "\n" + psMsg );

		// The remaining flags act in a fixed order: beep, then wait, then redirect. Flag 14
		// (2+4+8) beeps, pauses for PTMR and leaves for the idle page, while flag 10 (2+8) beeps
		// and pauses but lets the caller continue.
		if( bit(2, piStatus) )
		{
			WMLBrowser.beep("long", 1);
		}

		if( bit(8, piStatus) )
		{
			wait(0, 0);
		}

		if( bit(4, piStatus) )
		{
			// Ending the script right after go means no statement of the caller runs after a
			// flag-4 message; callers rely on this to stop a failed validation.
			WMLBrowser.go("$(PUIDLE)");
			Lang.abort("");
		}
	}

	/**
	 * @preserve@javalibs;msglibQR
	 * @info
	 * Muestra un mensaje parametrizado de la base de datos y lo muestra por pantalla
	 * @param piMsgId Int con el ID del mensaje que deseas mostrar
	 * @param psReplace String con el texto que deseas que remplace las "XX" dentro del mensaje
	 * @param piStatus Int con los flags deseados (1: Guarda meensaje en variable @vLastMsg /
	 * 2: toca un beep largo / 4: redirecciona a @PUIDLE / 8: Espera el tiempo indicado en @PTMR /
	 * 16: alinea a la izquierda el mensaje )
	 */
	static void showMsgDb(int piMsgId, String psReplace, int piStatus)
	{
		// The text is looked up through getMsg first, so a negative piMsgId shows psReplace itself
		// as the message.
		showMsg(getMsg(piMsgId, psReplace), piStatus);
	}

	/**
	 * @preserve@internal
	 * @info
	 * Obtiene el mensaje acorde al ID indicado desde la base de datos
	 * @param piMsgId Id del mensaje que deseas obtener
	 * @param psReplace Texto que remplaza las "XX" dentro del mensaje
	 * @returns Mensaje por pantalla
	 */
	static String getMsg( int piMsgId, String psReplace )
	{
		// A negative ID skips the store lookup and returns psReplace unchanged.
		if ( piMsgId < 0 )
		{
			return psReplace;
		}
		String sMsg;

		// The ID is split into a view and a two-digit key: 148 gives view 1 and key 48, and 50
		// gives view 0 and key 50. The text is field 2 of the found record split on semicolons.
		String sView = com.renmevik.wmlsjava.String.toString(piMsgId/100);

		sMsg = com.renmevik.wmlsjava.String.elementAt(findFuncRecord(sView, "", piMsgId % 100, 2), 2/*msg pos*/, ";");

		// Substitution runs only when psReplace is non-empty, so an empty replacement leaves any
		// XX marker in the text.
		if ( psReplace.compareTo("") != 0 )
		{
			sMsg = com.renmevik.wmlsjava.String.replace(sMsg, "XX", psReplace);
		}

		// An empty result falls back to a fixed processing text; this includes a record that was
		// not found, since findRecord then returns an empty string.
		if ( sMsg.compareTo("") == 0 )
		{
			sMsg="PROCESANDO..";
		}

		// Stored texts encode line breaks as the two characters backslash and n; they become real
		// newlines here.
		return com.renmevik.wmlsjava.String.replace(sMsg, "\\n", "\n");
	}

	/**
	 * @preserve@internal
	 * @info
	 * Obtiene un registro de cualquier base de datos indicando donde se encuentra dicho dato
	 * @param psDbName Nombre de la BD
	 * @param psView String con los campos indicados para la BD
	 * @param psKey Clave de la LLAVE
	 * @param piKeyPos Posicion en la LLAVE del dato a buscar
	 * @param pbOrdered True/False
	 * @returns Registro encontrado
	 */
	static String findRecord(String psDbName, String psView, String psKey, int piKeyPos, boolean pbOrdered)
	{
		// Returns the whole record string, or an empty string when the store cannot be opened, the
		// view cannot be set or the key is not found. The store is closed on every path that
		// opened it.
		int iRs = RecordStore.openStore(psDbName, false);
		String sRec="";

		if (isvalid(iRs))
		{
			if( RecordStore.setView(iRs, psView, 0, ";") > 0 )
			{
				// The key is matched at position piKeyPos of the semicolon-separated fields, and
				// pbOrdered is passed through to the search.
				int iId = RecordStore.findRecord(iRs, psKey, piKeyPos, ";", pbOrdered);

				if ( isvalid(iId) )
				{
					sRec = RecordStore.getRecord(iRs, iId);
				}
			}

			RecordStore.closeStore(iRs);
		}

		return sRec;
	}

	/**
	 * @preserve@internal
	 * @info
	 * Encuentra un registro de la bd "func.db"
	 * @param psView String con los IDs de los campos a mostrar
	 * @param psKeyPrefix String que contiene un prefijo del registro a obtener
	 * @param piKey Int con el valor a encontrar
	 * @param piViewSize
	 * @returns Registro encontrado
	 */
	static String findFuncRecord( String psView, String psKeyPrefix, int piKey, int piViewSize )
	{
		// The key is zero-padded to piViewSize digits, so key 5 with size 2 is searched as
		// psKeyPrefix plus 05 in field 1 of the func store.
		String sKey = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(piKey), "0", piViewSize);

    	return findRecord("func", psView, psKeyPrefix + sKey, 1, true);
	}

	/**
	 * @preserve@internal
	 * @info
	 * Muestra el mensaje de error correspondiente a un código de respuesta ISO
	 * @param psErrorCode Código de respuesta ISO
	 * @param piStatus Status del error (1: Guarda meensaje en variable @vLastMsg /
	 * 2: toca un beep largo / 4: redirecciona a @PUIDLE / 8: Espera el tiempo indicado en @PTMR /
	 * 16: alinea a la izquierda el mensaje )
	 */
	public static void showMsgHost( String psErrorCode, int piStatus )
    {
    	// Shows the text from getHostErrorMsg, with the same flag bits as showMsg.
    	showMsg( getHostErrorMsg(psErrorCode), piStatus );
    }

	/**
	 * @preserve@internal
	 * @info
	 * Obtiene un mensaje de error a partir de un código de error ISO 
	 * @param psErrorCode Número de la respuesta de un error ISO
	 */
	public static String getHostErrorMsg( String psErrorCode )
    {
		// Host response texts live in view H of the func store. The code is parsed as a number and
		// padded again to two digits, so 5 and 05 both find key 05. Unlike getMsg there is no
		// fallback text, so an unknown code gives an empty message.
		return com.renmevik.wmlsjava.String.elementAt( findFuncRecord( "H", "", Lang.parseInt(psErrorCode), 2 ), 2, ";" );
    }

	/**
	 * @preserve@internal
	 * @info
	 * Espera un tiempo determinado
	 * @param piBeginTicks Paramétro opcional para verificar tiempo transcurrido
	 * @param piDelay Tiempo de espera
	 */
	static void wait(int piBeginTicks, int piDelay)
	{
	    // Ticks are counted from piBeginTicks when it is positive, otherwise from now. A
	    // non-positive piDelay uses PTMR instead, and the delay is scaled by 50, so PTMR 3 waits
	    // until 150 ticks have passed; the loop below busy-waits on currentTicks.
	    int lastTimer = ( piBeginTicks > 0 ? piBeginTicks : com.renmevik.wmlsjava.System.currentTicks() );
	    lastTimer += ( piDelay <= 0 ? Lang.parseInt(WMLBrowser.getVar("PTMR")) : piDelay ) * 50;
	    while(lastTimer > com.renmevik.wmlsjava.System.currentTicks());
	}

	/**
	 * @preserve@internal
	 * @info
	 * Valida una fecha de expiración
	 * @param vExpirationDate Variable que contiene la fecha de expiración
	 * @returns Status de la validación
	 */
	public static int valExpiDate( String vExpirationDate )
	{
		// The date is expected as MM?AA, with the month in characters 0-1 and the year in
		// characters 3-4, the MM/AA layout that validate builds. The current two-digit year and
		// month come from characters 2-3 and 4-5 of System.datetime.
		String vCardValMM = com.renmevik.wmlsjava.String.subString( vExpirationDate, 0, 2 );
		String vCardValAA = com.renmevik.wmlsjava.String.subString( vExpirationDate, 3, 2 );
		String curDate = com.renmevik.wmlsjava.System.datetime();
		String curAA = com.renmevik.wmlsjava.String.subString( curDate, 2, 2 );
		String curMM = com.renmevik.wmlsjava.String.subString( curDate, 4, 2 );
		
		
		// Month 00 or a month above 12 returns -1 before any expiry test.
		if( Lang.parseInt( vCardValMM ) > 12 || vCardValMM.compareTo("00") == 0 )
			return -1;
		
		// Two-digit strings compare in numeric order, so a card in the current year is expired
		// only when its month is earlier: card month 03 against current month 04 returns -2, while
		// the same month still returns 0.
		if( vCardValAA.compareTo(curAA) < 0 || ( vCardValAA.compareTo(curAA) == 0 && vCardValMM.compareTo(curMM) < 0 ) )
            return -2;
        
		return 0;
	}

	/**
	 * @preserve
	 * @info 
	 * Setea variables para la redial (Cargas el numero para la redial y la marca la llamada al stub de redial)
	 */
	static void setupDial( String psUriRedial )
	{
		// Empty values for all three names clear the phone and disconnect counters, so prepTel
		// starts again from the first phone.
		WMLBrowser.setVarList("vTenTela;vTenTel;vTenDisc;", ";;;");
		WMLBrowser.setVar("vDlUri", psUriRedial);
	}

	/**
	 * @preserve
	 */
	static void dial(int piPrepTel, int piShowMsg)
	{
		// piPrepTel 2 hangs up and then prepares the connection, 1 only prepares it through
		// prepTel, and 0 dials with the current settings.
		WMLBrowser.setEnv("VWWAST", "0");

		if(piPrepTel==2) WMLBrowser.hangUp();
		if(piPrepTel>=1) prepTel();

		String sMCon = WMLBrowser.getVar("vMCon");
		// Connection modes 70, 02 and 01 show a registering text instead of a connecting one.
		boolean bReg = sMCon.compareTo("70")==0 || sMCon.compareTo("02")==0 || sMCon.compareTo("01")==0;

		// An empty WATerminalID is replaced by the last eight digits of the serial from getSerie,
		// and the result is written back to the environment.
		String esn = (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WATerminalID")) ? WMLBrowser.getVar("WATerminalID") : getSerie());
		WMLBrowser.setEnv("WATerminalID", esn);

		String sConnected = "";
		String sVWBINI = "";
		// vDIALBG is read and cleared at once, so a background dial started by dialBackground
		// skips the GPRS SIM checks below for this one call only.
		String sDialBg = WMLBrowser.getVar("vDIALBG");
		WMLBrowser.setVar("vDIALBG", "");

		if( ! WMLBrowser.isConnected() )
		{
			if ( piShowMsg == 1 && WMLBrowser.getVar("vStQr").compareTo("") == 0 && WMLBrowser.getVar("WAINIAUTOBS").compareTo("1") != 0 )
				showMsg(bReg?"REGISTRANDO...":"CONECTANDO...", 0);

			// For GPRS (PWRLS 3) the SIM must be identified before dialing. An empty or invalid
			// SIM id shows message 148 once the WATWSC second count has passed, or a waiting text
			// before that; with piShowMsg 1, flag 14 ends the script, and otherwise dialing goes
			// ahead.
			if( WMLBrowser.getVar("PWRLS").compareTo("3") == 0 && sDialBg.compareTo("1") != 0 )
			{
				String sSimId = WMLBrowser.getVar("VNSIMCARDID");

				WMLBrowser.setVar("vDIALBG", "");

				if( sSimId.compareTo("") == 0 || sSimId.compareTo("invalid") == 0)
				{
					String sMsg;

					if(Lang.parseInt(WMLBrowser.getVar("WATWSC")) <= com.renmevik.wmlsjava.System.datetime2Seconds(com.renmevik.wmlsjava.System.datetime()))
					{
						sMsg = getMsg(148, "");
					}

					else
					{
						sMsg = "AGUARDE\nIDENTIFICANDO\nDEL CHIP";
					}
						
					if(piShowMsg==1)
						showMsg(sMsg, 14);
				}

				else if ( WMLBrowser.getVar("VNGAPN").compareTo("") == 0 )
				{
					// A SIM with no APN in VNGAPN gets its carrier settings from simId, which is
					// passed true so that a missing APN ends the script.
					simId(sSimId, true);
				}

				else if (com.renmevik.wmlsjava.String.isEmpty(com.renmevik.wmlsjava.String.trim(WMLBrowser.getVar("WAGPOP"))))
				{
					String sID;

					// With no operator name set, characters 4-5 of the SIM id index PGPID, and
					// that value indexes PGPNAME; a shorter id uses x as the index.
					if ( com.renmevik.wmlsjava.String.length( sSimId ) >= 6 )
					{
						sID = WMLBrowser.getVarFromVar( "PGPID", com.renmevik.wmlsjava.String.subString(sSimId, 4 /*cardId start position*/, 2/*cardId size*/) );
					}

					else
					{
						sID = "x";
					}

					WMLBrowser.setEnv( "WAGPOP", WMLBrowser.getVarFromVar( "PGPNAME", sID ) );
				}
			}

			sVWBINI = com.renmevik.wmlsjava.System.datetime();
			// Mode 60 dials with p and every other mode with i.
			WMLBrowser.dial(sMCon.compareTo("60")==0 ? "p" : "i");

			sConnected = com.renmevik.wmlsjava.System.datetime();

			// A dial that does not connect goes to the $PUER page and ends the script, so the code
			// below runs only while connected.
			if(!WMLBrowser.isConnected())
			{
				WMLBrowser.go("$PUER");
				Lang.abort("");
			}
		}

		// Outside Android, and only when no QR state is pending in vStQr, a processing text
		// replaces the connecting one.
		if ( WMLBrowser.getVar("ISANDROID").compareTo("1") != 0 && piShowMsg == 1 && WMLBrowser.getVar("vStQr").compareTo("") == 0 )
		{
			showMsg("PROCESANDO", 0);
		}

		if(!com.renmevik.wmlsjava.String.isEmpty(sVWBINI) && (WMLBrowser.getVar("PWRLS").compareTo("0") == 0 || WMLBrowser.getVar("PWRLS").compareTo("3") == 0))
		{
			// M02 is milliseconds from the start of this dial (sVWBINI) to VWBMOD. Timing metrics
			// are recorded only for SDLC (PWRLS 0) and GPRS (PWRLS 3), when this call dialed.
			WMLBrowser.setEnv("M02", (com.renmevik.wmlsjava.System.datetime2Seconds(WMLBrowser.getVar("VWBMOD"))-com.renmevik.wmlsjava.System.datetime2Seconds(sVWBINI))*1000);

			addMetrica("M02", "M02");
			// M03 and M04 need the connect time, which exists only when this call dialed. M04
			// measures from VWBUP for SDLC and M03 from VWBPPP otherwise, both in milliseconds.
			if(!com.renmevik.wmlsjava.String.isEmpty(sConnected))
			{
				if(WMLBrowser.getVar("VNPROT").compareTo("SDLC")==0)
				{
					WMLBrowser.setEnv("M04", (com.renmevik.wmlsjava.System.datetime2Seconds(sConnected)-com.renmevik.wmlsjava.System.datetime2Seconds(WMLBrowser.getVar("VWBUP")))*1000);
					addMetrica("M04", "M04");
				}
				else
				{
					WMLBrowser.setEnv("M03", (com.renmevik.wmlsjava.System.datetime2Seconds(sConnected)-com.renmevik.wmlsjava.System.datetime2Seconds(WMLBrowser.getVar("VWBPPP")))*1000);
					addMetrica("M03", "M03");
				}
			}
		}
		// These counters are recorded on every call, whether or not it dialed; addMetrica clears
		// each source variable after storing it.
		addMetrica("M11", "VWNOAN");
		addMetrica("M12", "VWNOCA");
		addMetrica("M16", "VWNRS");
	}

	/**
	 * @preserve
	 */
	static void prepTel()
	{ 
		boolean bUsaNoAdm = false;
		// vTenTel counts phones already given up on and vTenDisc counts dial attempts on the
		// current one; both are parsed from text kept between calls.
		int iTenTel = Lang.parseInt( WMLBrowser.getVar("vTenTel") );
		int iTenDisc = Lang.parseInt( WMLBrowser.getVar("vTenDisc") );

		// The first call of a transaction, seen by an empty vNumIntentos, starts on host type 1.
		if( com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("vNumIntentos")) )
		{
			WMLBrowser.setVar("vNumIntentos", "0");
			WMLBrowser.setVar( "vTipoHost", "1" );
		}

		int iNumIntentos = Lang.parseInt(WMLBrowser.getVar("vNumIntentos")) + 1;
		WMLBrowser.setVar( "vNumIntentos", com.renmevik.wmlsjava.String.toString(iNumIntentos) );

		// Once attempts on host 1 exceed vMaxTries, the count restarts at 1 on host 2; with
		// vMaxTries 2, attempts 1 and 2 use host 1 and the third switches. This must happen before
		// setVarsConexao, because setParamHost and criaNoSdlc pick primary or secondary settings
		// from vTipoHost.
		if( iNumIntentos > 1 && iNumIntentos > Lang.parseInt(WMLBrowser.getVar("vMaxTries")) && WMLBrowser.getVar("vTipoHost").compareTo("1") == 0  )
		{
			WMLBrowser.setVar("vNumIntentos", "1");
			WMLBrowser.setVar( "vTipoHost", "2" );
		}

		// After vMaxTries attempts on one phone, the next phone index is used and its attempt
		// count restarts.
		if( iTenDisc > 0 && iTenDisc >= Lang.parseInt(WMLBrowser.getVar("vMaxTries")) ) 
		{
			iTenTel++;
			iTenDisc = 0;
			WMLBrowser.setVar("vTenTel",iTenTel);
			WMLBrowser.setVar("vTenDisc",iTenDisc);
			if ( bUsaNoAdm )
			{
				iTenTel = 2;
			}
		}

		String sMCon;
		if( iTenDisc == 0 )
		{
			// Reaching phone index 2 means both phones are exhausted: error 2109 goes to $PUER and
			// the script ends.
			if ( iTenTel >= 2 )
			{
				WMLBrowser.setEnv("VWERRNO", 2109);
				WMLBrowser.go("$PUER");
				Lang.abort("");
			}

			// Settings are rebuilt only on the first attempt of each phone. setVarsConexao sets
			// vMCon through the variable string it loads, so vMCon must be read after it.
			setVarsConexao();
			sMCon = WMLBrowser.getVar("vMCon");
			WMLBrowser.setVar("vISOCh", WMLBrowser.getVar("VNPROT").compareTo("SDLC")!=0 ? "nac" : "SDLC" );
			// Only non-empty values are decoded from URL escaping, in place, by unescapeVars.
			unescapeVars("VNUSER,VNPASS,VNPREF,VNMI1,VNAWDT,VNTEL1,VNGAPN");
		}
		else
		{
			sMCon = WMLBrowser.getVar("vMCon");
		}

		// vTenDisc is written as the number of the attempt about to be made, so the next call sees
		// this one as already counted.
		WMLBrowser.setVar("vTenDisc",  iTenDisc+1 );

		// vTenTela is counted only for modes other than 70, 02 and 01.
		if( sMCon.compareTo("70")!=0 && sMCon.compareTo("02")!=0 && sMCon.compareTo("01")!=0 )
		{
			WMLBrowser.setVar("vTenTela", Lang.parseInt( WMLBrowser.getVar("vTenTela") ) + 1 );
		}
	}

	/**
	 * @preserve
	 */
	static void setVarsConexao()
	{
		// WAModoConexao overrides the default mode PCONNMODESDEF when set; the mode value decides
		// which variable set is loaded.
		String sModoConexao = WMLBrowser.getVar( ( com.renmevik.wmlsjava.String.isEmpty( WMLBrowser.getVar("WAModoConexao") ) ? "PCONNMODESDEF" : "WAModoConexao" ) );

		if( sModoConexao.compareTo("02") == 0 )
		{
			// Each builder stores an ampersand-separated name=value string in an environment
			// variable and returns that variable's name, which setVarsFromEnv then loads.
			WMLBrowser.setVarsFromEnv(criaNoEthernet());
		}

		else if( sModoConexao.compareTo("10") == 0 )
		{
			WMLBrowser.setVarsFromEnv(criaNoSdlc());
		}

		else if( sModoConexao.compareTo("70") == 0 )
		{
			WMLBrowser.setVarsFromEnv(criaNoGprs());
		}

		else if (WMLBrowser.getVar("WAUSER").compareTo("") !=0 && WMLBrowser.getVar("WAPASS").compareTo("") != 0)
		{
			// With no known mode but a user and password configured, SDLC settings are loaded and
			// then the credentials and mode 60 are set over them, which makes dial use p.
			WMLBrowser.setVarsFromEnv(criaNoSdlc());
			WMLBrowser.setVar("VNUSER", "$(WAUSER)");
			WMLBrowser.setVar("VNPASS", "$(WAPASS)");
			WMLBrowser.setVar("vMCon","60");
		}

		WMLBrowser.setVarList("VNDEVT,VNCOND,VNPROT,", "$VNDEVT;$VNCOND;$VNPROT;");
	}

	/**
	 * @preserve
	 */
	static String criaNoEthernet()
	{
		// PWRLS is set to 1 here, 3 for GPRS and 0 for SDLC; dial, dialBackground and the timing
		// metrics branch on these values.
		String sVarsPosweb = "VNPROT=LAN&VNCOND=RMDM&VNDEVT=0&VNIP=" + WMLBrowser.getVar("VNIP") + "&VNNMSK=" + WMLBrowser.getVar("VNNMSK") + "&VNGWY=" +
			WMLBrowser.getVar("VNGWY") + "&VNDNS1=" + WMLBrowser.getVar("VNDNS1") + "&VNDNS2=" + WMLBrowser.getVar("VNDNS2");

		WMLBrowser.setEnv("PWRLS", "1");
		WMLBrowser.setEnv("VWSBAR", "$PWSBARE");
		setParamHost("02");

		// The mode code is appended last, so loading the string also sets vMCon and vISOCh.
		String sNoEthernet = sVarsPosweb + "&vISOCh=nac&vMCon=02";
		WMLBrowser.setEnv("WANoAdmEthernet", sNoEthernet);
		return "WANoAdmEthernet";
	}

	/**
	 * @preserve
	 */
	static String criaNoGprs()
	{
		// The APN, user and password come from WAApn, WAUsuario and WAClaveAcceso and are inserted
		// into the string as they are.
		String sVarsPosweb = "VNPROT=PPP&VNCOND=RMDM&VNPREF=&VNDNS1=&VNDNS2=&VNDEVT=3&VNGAPN=" + WMLBrowser.getVar("WAApn") + "&VNGPIN=4&VNTEL1=*99***1#&VNMI1=" +
			"&VNCHAP=&VNUSER=" + WMLBrowser.getVar("WAUsuario") + "&VNPASS=" + WMLBrowser.getVar("WAClaveAcceso");
		
		WMLBrowser.setEnv("PWRLS", "3");
		WMLBrowser.setEnv("VWSBAR", "$PWSBARG");
		setParamHost("70");

		String sNoGprs = sVarsPosweb + "&vISOCh=nac&vMCon=70";
		WMLBrowser.setEnv("WANoAdmGprs", sNoGprs);
		return "WANoAdmGprs";
	}

	/**
	 * @preserve
	 */
	static String criaNoSdlc()
	{
		// The dial prefix is the dialing type (T when WATipoMarcacion is empty) followed by
		// WAPrefijoTel or the PFREFTEL default.
		String sPref = com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WATipoMarcacion")) ? "T" : WMLBrowser.getVar("WATipoMarcacion");
		sPref += WMLBrowser.getVar( com.renmevik.wmlsjava.String.isEmpty( WMLBrowser.getVar("WAPrefijoTel") ) ? "PFREFTEL" : "WAPrefijoTel" );

		String sTel;

		// Host type 1 dials the primary number and any other value the secondary, each preferring
		// the WA setting over the P default.
		if(WMLBrowser.getVar("vTipoHost").compareTo("1") == 0)
		{
			sTel = WMLBrowser.getVar( com.renmevik.wmlsjava.String.isEmpty( WMLBrowser.getVar("WATelPrimario") ) ? "PTELPRINC" : "WATelPrimario" );
		}

		else
		{
			sTel = WMLBrowser.getVar( com.renmevik.wmlsjava.String.isEmpty( WMLBrowser.getVar("WATelSecundario") ) ? "PTELSECUN" : "WATelSecundario" );
		}

		String sVarsPosweb = "VNPROT=SDLC&VNCOND=LMDM&VNDEVT=0&VNCONR=1200&VNAWDT=&VNWDT=-1&VNPREDIAL1=&VNTEL1=" +
			sTel + "&VNPREF=" + sPref;

		WMLBrowser.setEnv("PWRLS", "0");
		WMLBrowser.setEnv("VWSBAR", "$PWSBARD");
		setParamHost("10");

		String sNoSdlc = sVarsPosweb + "&vISOCh=sdlc"; 
		
		sNoSdlc += "&vMCon=10";
	
		WMLBrowser.setEnv("WANoAdmDialSDLC",sNoSdlc);
		return "WANoAdmDialSDLC";
	}

	/**
	 * @preserve
	 */
	static void unescapeVars( String psVarList )
	{
		// Names are comma-separated, and empty variables are skipped so they are not rewritten.
		int iNumElements = com.renmevik.wmlsjava.String.elements( psVarList, "," );

		for ( int i = 0; i < iNumElements; i++ )
		{
			String sVarName = com.renmevik.wmlsjava.String.elementAt( psVarList, i, "," );

			if ( com.renmevik.wmlsjava.String.isEmpty( WMLBrowser.getVar( sVarName ) ) )
			{
				continue;
			}

			WMLBrowser.setVar( sVarName, URL.unescapeString( WMLBrowser.getVar( sVarName ) ) );
		}
	}

	/**
	 * @preserve
	 */
	static void setParamHost( String tpConnection )
	{
		// Copies host, port, TPDU, NII, retry count and timeouts into the vIso*, vMaxTries,
		// WATerminalNII and timeout variables used for the connection, taking the primary or
		// secondary set according to vTipoHost.
		String sIsoHost;
		String sIsoPort;
		String sTpdu; 
		String sNII;
		String sTimeCon;
		String sTimeRes;
		String sMaxTries = "";
		// sMaxTries stays empty for mode codes other than 70, 02 and 10.
		String sDefaultTries = "2";

		if ( WMLBrowser.getVar("vTipoHost").compareTo("1") ==0 )
		{
			sIsoHost = WMLBrowser.getVar( com.renmevik.wmlsjava.String.isEmpty ( WMLBrowser.getVar("WT01HostPrincipal") ) ? "PHOSTPRINC" : "WT01HostPrincipal" );
			sIsoPort = WMLBrowser.getVar( com.renmevik.wmlsjava.String.isEmpty ( WMLBrowser.getVar("WT01PuertoPrincipal") ) ? "PPORTPRINC" : "WT01PuertoPrincipal" );
			sTpdu = WMLBrowser.getVar( com.renmevik.wmlsjava.String.isEmpty ( WMLBrowser.getVar("WT01TPDUPrincipal") ) ? "PTPDUPRINC" : "WT01TPDUPrincipal" );
			// The NII is the three characters at offset 3 of the TPDU, so TPDU 6000030000 gives
			// 003.
			sNII = com.renmevik.wmlsjava.String.subString( sTpdu, 3, 3 );
			sTimeCon = com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAIpHostTmoCon")) ? WMLBrowser.getVar("PTMOCONEX") : WMLBrowser.getVar("WAIpHostTmoCon");
			sTimeRes = com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WT01TemporizadorRpta"))? WMLBrowser.getVar("PTMORESHST") : WMLBrowser.getVar("WT01TemporizadorRpta");

			// GPRS retries come from WAGprsReintentos, or 2 when it is empty; Ethernet uses 2.
			if ( tpConnection.compareTo("70") == 0 )
			{
				sMaxTries = com.renmevik.wmlsjava.String.isEmpty( WMLBrowser.getVar("WAGprsReintentos") ) ? "2" : WMLBrowser.getVar("WAGprsReintentos");
			}

			else if( tpConnection.compareTo("02") == 0 )
			{
				sMaxTries = "2";
			}
		}

		else
		{
			sIsoHost = WMLBrowser.getVar( com.renmevik.wmlsjava.String.isEmpty ( WMLBrowser.getVar("WT01HostSecundario") ) ? "PHOSTSECUN" : "WT01HostSecundario"  );
			sIsoPort = WMLBrowser.getVar( com.renmevik.wmlsjava.String.isEmpty ( WMLBrowser.getVar("WT01PuertoSecundario") ) ? "PPORTSECUN" : "WT01PuertoSecundario" );
			sTpdu = WMLBrowser.getVar( com.renmevik.wmlsjava.String.isEmpty ( WMLBrowser.getVar("WT01TPDUSecundario") ) ? "PTPDUSECUN" : "WT01TPDUSecundario" );
			sNII = com.renmevik.wmlsjava.String.subString( sTpdu, 3, 3 );
			sTimeCon = com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAIpHostAltTmoCon")) ? WMLBrowser.getVar("PTMOCONEX") : WMLBrowser.getVar("WAIpHostAltTmoCon");
			sTimeRes = com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WATemporizadorRptaAlt"))? WMLBrowser.getVar("PTMORESHST") : WMLBrowser.getVar("WATemporizadorRptaAlt");

			if ( tpConnection.compareTo("70") == 0 )
			{
				sMaxTries = com.renmevik.wmlsjava.String.isEmpty( WMLBrowser.getVar("WAGprsReintentosAlt") ) ? "2" : WMLBrowser.getVar("WAGprsReintentosAlt");
			}

			else if( tpConnection.compareTo("02") == 0)
			{
				sMaxTries = "2";
			}
		}

		// SDLC replaces the retry count and both timeouts with dial-specific settings, whichever
		// host was chosen.
		if ( tpConnection.compareTo("10") == 0 )
		{
			sMaxTries = com.renmevik.wmlsjava.String.isEmpty( WMLBrowser.getVar("WAReintentosDial") ) ? sDefaultTries : WMLBrowser.getVar("WAReintentosDial");
			sTimeCon = com.renmevik.wmlsjava.String.isEmpty( WMLBrowser.getVar("WATmoConexionDial") ) ? WMLBrowser.getVar("PTMOCONEX") : WMLBrowser.getVar("WATmoConexionDial");
			sTimeRes = com.renmevik.wmlsjava.String.isEmpty( WMLBrowser.getVar("WATmoEspDial") ) ? WMLBrowser.getVar("PTMORESHST") : WMLBrowser.getVar("WATmoEspDial");
		}

		WMLBrowser.setEnv("WATerminalNII", sNII );

		WMLBrowser.setEnv("vISOTpdu", sTpdu );
		WMLBrowser.setEnv("vIsoHost", sIsoHost );
		WMLBrowser.setEnv("vIsoPort", sIsoPort );
		WMLBrowser.setEnv("vMaxTries", sMaxTries );

		// The QR host and port are copied from the P settings whatever the host type.
		WMLBrowser.setEnv("vIsoHostQR", WMLBrowser.getVar("PHOSTQR") );
		WMLBrowser.setEnv("vIsoHost2QR", WMLBrowser.getVar("PHOSTQR2") );
		WMLBrowser.setEnv("vIsoPortQR", WMLBrowser.getVar("PPORTQR") );

		// A four-character timeout keeps only its last two characters, so 0030 becomes 30; other
		// lengths pass unchanged.
		WMLBrowser.setEnv("VNCONNTO", com.renmevik.wmlsjava.String.length(sTimeCon) == 4 ? com.renmevik.wmlsjava.String.subString(sTimeCon, 2, 2) : sTimeCon );
		WMLBrowser.setEnv("VWTRTO", com.renmevik.wmlsjava.String.length(sTimeRes) == 4 ? com.renmevik.wmlsjava.String.subString(sTimeRes, 2, 2) : sTimeRes );
	}

	/**
	 * @preserve
	 */
	static void simId(String psSerial, boolean pbAbort)
	{
		String sMsg = "";
		String sId = "";

		// With no APN configured, message 184 is prepared and the PGPVALS entry x is loaded.
		if ( WMLBrowser.getVar("WAApn").compareTo("") == 0 )
		{
			sMsg = getMsg(184, "");
			sId = "x";
		}

		else
		{
			// Characters 4-5 of the serial index PGPID, whose value indexes PGPNAME for the
			// operator name. sId is then reset to an empty string, so PGPVALS is read with an
			// empty index.
			if ( com.renmevik.wmlsjava.String.length( psSerial ) >= 6 )
		    {
                 sId = WMLBrowser.getVarFromVar( "PGPID", com.renmevik.wmlsjava.String.subString(psSerial, 4 /*cardId start position*/, 2/*cardId size*/) );
				 WMLBrowser.setEnv( "WAGPOP", WMLBrowser.getVarFromVar( "PGPNAME", sId ) );
				 sId = "";
			}
		}

		// PGPVARS lists variable names, and the selected PGPVALS entry supplies their values.
		WMLBrowser.setVarList( WMLBrowser.getVar("PGPVARS"), WMLBrowser.getVarFromVar( "PGPVALS", sId ) );
		WMLBrowser.setEnv( "WAWSER", psSerial );

		if ( sMsg.compareTo("") != 0 )
		{
			// pbAbort picks flag 14, which returns to idle and ends the script, or flag 10, which
			// only beeps and waits.
			showMsg( sMsg, (pbAbort ? 14 : 10) );
		}
	}

	/**
	 * @preserve@javalibs@VP
	 */
	static void dialBackground()
	{	
		boolean bGprsConfigOk=false;
	
		// GPRS counts as ready only when an APN is set.
		if ( WMLBrowser.getVar( "PWRLS" ).compareTo("3") == 0 && WMLBrowser.getVar( "WAApn" ).compareTo("") != 0 )
		{
			bGprsConfigOk = true;
		}
	
		if( WMLBrowser.getVar("PWRLS").compareTo("0") == 0 || bGprsConfigOk ) // SDLC  o GPRS con datos configurados
		{
			// vDIALBG 1 tells the next dial call that a background dial is under way, so it skips
			// its GPRS SIM checks.
			WMLBrowser.setVar( "vDIALBG", "1" );
			WMLBrowser.dialUp();
		}
	
		// Ethernet dials in the background once. WAisBackGround must be exactly 0, and it is set
		// to 1 before dialing, so an empty value never starts this dial.
		if( WMLBrowser.getVar("PWRLS").compareTo("1") == 0 && /* ethernet ok */
			 	 WMLBrowser.getVar("WAisBackGround").compareTo("0") == 0 )
		{
			WMLBrowser.setEnv("WAisBackGround", "1");
			WMLBrowser.dial("i");
		}	
	}

	/**
	 * @preserve
	 * @info
	 * Agrega una métrica de transacción conrespecto a la bd de transacciones
	 * @param psMetrica Nombre de la métrica deseada
	 * @param psEstatistica Estadística de la métrica
	 */
	static void addMetrica(String psMetrica, String psEstatistica)
	{
		// Each call appends one record, metric;value, so M11 with VWNOAN 3 stores M11;3. The
		// source variable is then cleared, so a later call does not record the same value again.
		int iRS = RecordStore.openStore("rsMetricas", true);

		if(isvalid(iRS))
		{
			String sValues = psMetrica+";"+WMLBrowser.getVar(psEstatistica);
			RecordStore.addRecord(iRS, sValues);
			WMLBrowser.setEnv(psEstatistica, "");
			RecordStore.closeStore(iRS);
		}
	}

	public/**
	 * @preserve
	 */
		static void getIssuer(String cardNumber)
	{
		// Only the first digit is checked: 4 gives issuer code 4, and anything else, including an
		// empty number, gives O.
		String sCardFirstDigit = com.renmevik.wmlsjava.String.subString( cardNumber, 0, 1 );

		if( sCardFirstDigit.compareTo( "4" ) == 0 )
		{
			WMLBrowser.setVar( "vCardIssuer", "4" ); //visa
		}

		else
		{
			WMLBrowser.setVar( "vCardIssuer", "O" );    //Other : MasterCard, Dinners...
		}
		return;
	}

	/**
	 * @preserve@VP
	 */
	static void formatCardType()
	{
		// Derives the capture label from the PIN pad card type, or from vCardType when PPCardType
		// is empty, and writes it to vModoCapt; a type that matches nothing writes an empty label.
		String sPPCardType = WMLBrowser.getVar("PPCardType");
		String sFmtCardType = "";

		if ( sPPCardType.compareTo("") != 0 )
		{
			if  ( sPPCardType.compareTo("07") == 0 )
			{
				sFmtCardType = "TECLADO";
			}
			
			else if ( sPPCardType.compareTo("00") == 0 || sPPCardType.compareTo("magnetic") == 0 )
			{
				sFmtCardType = "BANDA";
			}
			
			else if (  sPPCardType.compareTo("03") == 0 || sPPCardType.compareTo("smart") == 0 )
			{
				sFmtCardType = "CHIP";
			}
			
			else if (  sPPCardType.compareTo("05") == 0 || com.renmevik.wmlsjava.String.charAt( sPPCardType, 1 ).compareTo("6") == 0 )
			{
				// Types whose second character is 6, such as 16 or 26, count as contactless, like
				// 05.
				sFmtCardType = "CONTACTLESS";
			}
		}

		else
		{
			sPPCardType = WMLBrowser.getVar("vCardType");

			if ( sPPCardType.compareTo("M") == 0 )
			{
				sFmtCardType = "BANDA";
			}
		
			else if ( sPPCardType.compareTo("C") == 0 )
			{
				sFmtCardType = "CHIP";
			}
	 	
			else if ( sPPCardType.compareTo("K") == 0 )
			{
				sFmtCardType = "TECLADO";
			}
		}

		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] sFmtCardType=[" + sFmtCardType + "]");
		WMLBrowser.setVar("vModoCapt", sFmtCardType);
	}

	public static/**
	 * @preserve
	 */
		String getNext(String nome, int vPadLeft)
	{
		// The wrap limit is vPadLeft nines. At the limit the counter restarts at 1, otherwise it
		// increments: with width 6, 000041 becomes 000042 and 999999 becomes 000001.
		String sLimit = com.renmevik.wmlsjava.String.padLeft("", "9", vPadLeft);
		int iNum = Lang.parseInt(WMLBrowser.getVar( nome ));
		iNum = iNum == Lang.parseInt(sLimit) ? 1 : iNum + 1;
		String sFormatted = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(iNum), "0", vPadLeft);
		WMLBrowser.setEnv(nome, sFormatted);
		// vUpdateComercio marks that a counter changed.
		WMLBrowser.setVar("vUpdateComercio", "1");
		return sFormatted;
	}

	public static String getTicket()
	{
		// Returns the current reference without incrementing it, forced to at least 1 and padded
		// to four digits, so 0 becomes 0001.
		int iNum = Lang.parseInt( WMLBrowser.getVar("WAReferencia") );
		iNum =iNum >= 1 ? iNum : 1;
		String sFormatted = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(iNum), "0", 4);
		WMLBrowser.setEnv("WAReferencia", sFormatted);
		return sFormatted;
	}

	public static String getLote()
	{
		// The batch number is normalized to three digits, so 7 becomes 007, and saved back.
		String sFormatted = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString( Lang.parseInt( WMLBrowser.getVar("WALote") ) ), "0" , 3);
		WMLBrowser.setEnv("WALote", sFormatted);
		return sFormatted;
	}

	public static/**
	 * @preserve
	 */
		String getSerie()
	{
		String sSerial = WMLBrowser.getVar("SERLNO");

		int iLen = com.renmevik.wmlsjava.String.length( sSerial );

		String ret = "";

		int index = 0;

		// Keeps only the numeric characters of SERLNO and returns the last eight, so digits
		// 123456789 give 23456789.
		for( ; index < iLen ; index++ )
	    {
	        if( com.renmevik.wmlsjava.String.isNumeric( com.renmevik.wmlsjava.String.charAt( sSerial, index ) ) )
		    {
                ret += com.renmevik.wmlsjava.String.charAt( sSerial, index );
	        }
	    }

		sSerial = ret;

		return com.renmevik.wmlsjava.String.subString( sSerial,  com.renmevik.wmlsjava.String.length( sSerial ) - 8 , 8 );

	}

	static boolean chkDC(String psNumb)
	{
		// Splits off the last digit and compares it with calcDC of the rest, so 79927398713 passes
		// because calcDC(7992739871) is 3.
		boolean bRet = ( calcDC(com.renmevik.wmlsjava.String.subString(psNumb,  0 , com.renmevik.wmlsjava.String.length(psNumb) - 1 )) == Lang.parseInt(com.renmevik.wmlsjava.String.charAt( psNumb, com.renmevik.wmlsjava.String.length(psNumb) - 1 )) );
		return bRet;
   	}

	static int calcDC(String psNumber)
   	{
		int iSoma = 0;
   		// iNumLen is the length including the check digit, so the rightmost payload digit (iNumLen
   		// - i equal to 2) is doubled, and so is every second digit to its left.
   		int iNumLen = com.renmevik.wmlsjava.String.length(psNumber) + 1;
   		int i = iNumLen - 2;

		for( ; i >= 0 ; i-- )
   		{
			int iDigit = Lang.parseInt(com.renmevik.wmlsjava.String.charAt( psNumber ,  i ));

			if( ( iNumLen - i ) % 2 == 0 )
     		{
	            iDigit *= 2;
	            // A doubled value of 10 or more has 9 taken off, which equals adding its two
	            // digits: 8 doubles to 16 and adds 7.
	            iSoma += iDigit < 10 ? iDigit : (iDigit+1)-10;
        	}
			else
			{
				iSoma += iDigit;
			}
		}

		// For 7992739871 the sum is 67, giving 10 - 7 = 3; a sum ending in 0 gives 10, which is
		// returned as 0.
		int iDigCalc = 10 - (iSoma % 10);

		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] iDigCalc=[" + com.renmevik.wmlsjava.String.toString(iDigCalc) + "]");
		return iDigCalc == 10 ? 0 : iDigCalc;

	}
	//
	// Fecha apertura de acceso a PINPad
	//
	static void PINPad_close()
	{
		// Cierra si existe acceso abierto
		if( WMLBrowser.getVar("vPPFlow").compareTo( "1" ) == 0 )
		{
			// vPPFlow is set to 1 by getCardCLS2, so close runs only after a card read has opened
			// a flow. Clearing the flag makes a second call do nothing.
			PINPad.close( "" );
			WMLBrowser.setVar( "vPPFlow", "" );
		}
	}

	/**
	 * @preserve
	 */
	static String identificaValActivo( String sRid )
	{
	    // The RID selects an entry of the WAIDProdAID configuration string, which is parsed as a
	    // hex byte.
	    String sResposta = WMLBrowser.getVarFromStr(WMLBrowser.getVar("WAIDProdAID"), sRid);
	   	Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>> AID CONFIG=[" + sResposta + "]");

		int iByte = ISO.hexToInt( sResposta, true );
	   
	   	String sByte0 = bit( 1, iByte  ) ? "1" : "0";
	   	String sByte1 = bit( 2, iByte ) ? "1" : "0";
	   	String sByte2 = bit( 4, iByte ) ? "1" : "0";
	   	String sByte3 = bit( 8, iByte ) ? "1" : "0";
	   	String sByte4 = bit( 16, iByte ) ? "1" : "0";
	   	String sByte5 = bit( 32, iByte ) ? "1" : "0";
	   	String sByte6 = bit( 64, iByte ) ? "1" : "0";
	   	String sByte7 = bit( 128, iByte ) ? "1" : "0";

	   	// The eight bits are listed from the highest down, so element 0 is bit 128 and element 3
	   	// is bit 16; hex A5 (165) yields 1;0;1;0;0;1;0;1. actionIsEnabledForBrand reads these
	   	// elements by index.
	   	sResposta = sByte7 + ";"+ sByte6 + ";"+ sByte5 + ";"+ sByte4 + ";"+ sByte3 + ";"+ sByte2 + ";"+ sByte1 + ";"+ sByte0;

		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>> identificaValActivo RET=[" + sResposta + "]");
		return sResposta;
	}

	public/**
	 * @preserve
	 */
		static String identificaBin( String psBinTran )
	{
		// Ranges are compared as six-character strings, which follows numeric order only when the
		// input has six digits.
		String sBinTran = com.renmevik.wmlsjava.String.subString( psBinTran, 0, 6 );
		String sMarca, sRid;

		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] bin tx=[" + sBinTran + "]");

		//-1- Tarjetas VISA
		//IIN: 400000-499999 
		if ( sBinTran.compareTo("400000") >= 0 && sBinTran.compareTo("499999") <= 0 )
		{
			sMarca = "VISA"; sRid = "A000000003";
		}
		
		//-2- Tarjetas MASTERCARD
		//IIN: 222100-272099 ; 510000-559999
		else if ( ( sBinTran.compareTo("222100") >= 0 && sBinTran.compareTo("272099") <= 0 ) ||
				  ( sBinTran.compareTo("510000") >= 0 && sBinTran.compareTo("559999") <= 0 ) )
		{
			sMarca = "MASTERCARD"; sRid = "A000000004";
		}
		
		//-3- Tarjetas DINERS	
		else if ( ( sBinTran.compareTo("300000") >= 0 && sBinTran.compareTo("305999")  <= 0 ) ||
				  ( sBinTran.compareTo("309000") >= 0 && sBinTran.compareTo("309999")  <= 0 ) ||
			   	  ( sBinTran.compareTo("360000") >= 0 && sBinTran.compareTo("369999")  <= 0 ) ||
			   	  ( sBinTran.compareTo("380000") >= 0 && sBinTran.compareTo("396999") <= 0 ) ||
			      ( sBinTran.compareTo("601100") >= 0 && sBinTran.compareTo("601109") <= 0 ) ||
			   	 ( sBinTran.compareTo("601120") >= 0 && sBinTran.compareTo("601149") <= 0 ) ||
			   	 ( sBinTran.compareTo("601174") == 0 ) ||
			   	 ( sBinTran.compareTo("601177") >= 0 && sBinTran.compareTo("601179") <= 0 ) ||
			   	 ( sBinTran.compareTo("601186") >= 0 && sBinTran.compareTo("601199") <= 0 ) ||
			   	 ( sBinTran.compareTo("644000") >= 0 && sBinTran.compareTo("659999") <= 0 ) )
		{
			sMarca = "DINERS"; sRid = "A000000152";
		}

		//-4- Tarjetas MAESTRO
		//IIN: 500000-509999 ; 560000-623999 ; 625000-699999
		else if ( ( sBinTran.compareTo("500000") >= 0 && sBinTran.compareTo("509999") <= 0 ) ||
				( sBinTran.compareTo("560000") >= 0 && sBinTran.compareTo("623999") <= 0 ) ||
				( sBinTran.compareTo("625000") >= 0 && sBinTran.compareTo("699999") <= 0 ) )
		{
			// A BIN reaches this branch only when no earlier test matched, so 650000, which also
			// lies in the 644000-659999 range above, keeps the earlier label.
			sMarca = "MAESTRO"; sRid = "A000000004";
		}
		
		//-5- Tarjetas AMEX	
		//IIN: 370000-379999 ; 310000-352799 ; 359000-359999 ; 306000-308999
		else if ( ( sBinTran.compareTo("306000") >= 0 && sBinTran.compareTo("308999") <= 0 ) ||
				  ( sBinTran.compareTo("310000") >= 0 && sBinTran.compareTo("352799") <= 0 ) ||
					 ( sBinTran.compareTo("359000") >= 0 && sBinTran.compareTo("359999") <= 0 ) ||
						( sBinTran.compareTo("370000") >= 0 && sBinTran.compareTo("379999") <= 0 ) )
		{
			sMarca = "AMEX"; sRid = "A000000025";
		}

		//-6- Tarjetas JCB	
		//IIN: 352800-358999
		else if ( sBinTran.compareTo("352800") >= 0 && sBinTran.compareTo("358999") <= 0 )
		{
			sMarca = "JCB"; sRid = "A000000065";
		}
		
		//-7- Tarjetas UNIONPAY		
		//IIN: 624000-624999
		else if ( sBinTran.compareTo("624000") >= 0 && sBinTran.compareTo("624999") <= 0 )
		{
			sMarca = "UNIONPAY"; sRid = "A000000333";
		}

		else
		{
			// A BIN outside every range, including a short or empty one, gets the OTRAS label and
			// the RID paired with it.
			sMarca = "OTRAS"; sRid = "A000000611";
		}
		
		// vMarca is a side effect that other methods read, for example getTagMobileInfo.
		WMLBrowser.setVar("vMarca", sMarca);
		return identificaValActivo( sRid );
	}

	/**
	 * @preserve
	 */
	static boolean binIsVisa( String psBin )
	{
		// Column 0 is the highest bit of the brand's configuration byte.
		boolean bBinIsVisa = actionIsEnabledForBrand( psBin, 0 );
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] Bin is Visa?=[" + com.renmevik.wmlsjava.String.toString( bBinIsVisa ) + "]");
		return bBinIsVisa;
	}

	static boolean PagoRapidoIsEnabledForBrand( String psAidPan, boolean pbPrChip )
	{
		// For chip reads psAidPan is already a RID and is looked up directly; otherwise it is
		// treated as a card number and classified by BIN. Column 2 is bit 32 of the byte.
		String sEntry = pbPrChip ? identificaValActivo( psAidPan ) : identificaBin( psAidPan );
		String sIsActionEnabled = com.renmevik.wmlsjava.String.elementAt( sEntry, 2, ";" );

		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] Pago Rapido está habilitado?=[" + sIsActionEnabled + "]");

		return sIsActionEnabled.compareTo("1") == 0;
	}

	static boolean isEnabledForBrand( String psCardNumber, int iOp, String sAction )
	{
		// Columns used in this file are 1 for the DCC check and 3 for preauthorization.
		boolean bIsEnable = actionIsEnabledForBrand( psCardNumber, iOp );
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] "+ sAction + " está habilitado?=[" + com.renmevik.wmlsjava.String.toString( bIsEnable ) + "]");
		return bIsEnable;
	}

	static boolean actionIsEnabledForBrand( String psCardBin, int piActionColumn )
	{
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] actionIsEnabledForBrand called, with psCardNumber;piActionColumn : =[" + com.renmevik.wmlsjava.String.subString( psCardBin, 0, 6 ) + ";" + com.renmevik.wmlsjava.String.toString(piActionColumn) + "]");
		// Classifies the card by BIN, which also rewrites vMarca, then tests the chosen element of
		// the flag string for 1.
		return com.renmevik.wmlsjava.String.elementAt( identificaBin( psCardBin ), piActionColumn, ";" ).compareTo("1") == 0;
	}

	/**
	 * @preserve@javalibs@VP
	 */
	public static boolean isTarjetaForanea()
	{
		String sBin, sEntryMode = WMLBrowser.getVar("vPOSEntryMode");

		// Entry modes in this list decide by BIN: a BIN missing from every PBINNAC list is
		// foreign.
		if(
			com.renmevik.wmlsjava.String.find("011;901;921;931;071;911;", sEntryMode) >= 0
		)
		{
			sBin = com.renmevik.wmlsjava.String.subString(WMLBrowser.getVar("vCardNumber"), 0, 6);

			return validaBin("PBINNAC", sBin);
		}

		else if(sEntryMode.compareTo("051") == 0)
		{
			// For chip entry (051), the card's tag 5F28 value is read from characters 7-9 of the
			// PIN pad reply.
			PINPad.getParameter("025F28");

			String sGetParameter = WMLBrowser.getVar("PPGetParameterData");
			String sTag5F28 = com.renmevik.wmlsjava.String.subString(sGetParameter, 7, 3);
			Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] PPGetParameterData5F28=[" + sTag5F28 + "]");

			// On Android a reply that does not start with 5F28 is replaced by the value an earlier
			// read saved in vTag5F28, when there is one.
			if( WMLBrowser.getVar("ISANDROID").compareTo("1") == 0 && com.renmevik.wmlsjava.String.subString(sGetParameter, 0, 4).compareTo("5F28") != 0 &&
				WMLBrowser.getVar("vTag5F28").compareTo("") != 0 )
			{
				sTag5F28 = WMLBrowser.getVar("vTag5F28");
			}

			WMLBrowser.setVar("vTag5F28", sTag5F28);

			if
			(
				sTag5F28.compareTo(WMLBrowser.getVar("PCOUNTRYC")) != 0
			)
			{
				// A foreign country is not enough on its own: the card is foreign only when tag
				// 9F42 also differs from the selected currency, PMCURR for WATipoMonedaSelec 0 and
				// PMCURREX otherwise.
				PINPad.getParameter("029F42");

				String sTag9F42 = com.renmevik.wmlsjava.String.subString(WMLBrowser.getVar("PPGetParameterData"), 7, 3);
				String sMonedaDCC;

				if(WMLBrowser.getVar("WATipoMonedaSelec").compareTo("0") == 0)
				{
					sMonedaDCC = WMLBrowser.getVar("PMCURR");
				}

				else
				{
					sMonedaDCC = WMLBrowser.getVar("PMCURREX");
				}
				Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] PPGetParameterData9F42=[" + sTag9F42 + "]");
				if( sTag9F42.compareTo(sMonedaDCC) != 0)
				{
					Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] Status Foranea=[True]");
					return true;
				}
			}
		}

		// Every other entry mode, and a chip card matching the country or the currency, is treated
		// as domestic.
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] Status Foranea=[False]");
		return false;
	}

	/**
	 * @preserve
	 * @info
	 * Verifica si se debe realizar una transacción con DCC según ciertas directivas
	 * El estado vFlujoDCC-> 0 = Transaccion nacional, 1 = Transaccion DCC
	 */
	static void checkDCC()
	{
		// Writes 1 or 0 into vFlujoDCC; cardCheck calls this only when vFlujoDCC is empty, so a 3
		// set elsewhere is not overwritten there.
		if( isTarjetaForanea() )
		{
			WMLBrowser.setVar( "vFlujoDCC", "1" );
			Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] vFlujoDCC=[DCC_H]");
		}

		else
		{
			WMLBrowser.setVar( "vFlujoDCC", "0" );
			Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] vFlujoDCC=[DCC_]");
		}
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] Status DCC=[" + WMLBrowser.getVar("vFlujoDCC") + "]");
	}

	static boolean checkDCCA()
	{
		boolean bIsDCC = false;
		// Returns false at once when the DCC store cannot be opened.
		int iRs = RecordStore.openStore("rsTrxDCC", false);

		if( !isvalid(iRs) )
			return false;

		RecordStore.findFirstRecord(iRs);

		// Only records of the current WAComercio are visited. The first one whose WAReferenciaSend
		// equals vNumReciboCanc has its vf62s24 field copied, and the search stops.
		RecordStore.setFilterView(iRs, "WAComercio="+WMLBrowser.getVar("WAComercio"), 0, "&");
		int iRec = RecordStore.findFirstRecord(iRs);

		for( ; isvalid(iRec) ; iRec = RecordStore.getNextRecordId(iRs, iRec) )
		{
			Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] registro=[" + RecordStore.getRecord(iRs, iRec) + "]");
			if( RecordStore.getVarFromRecord( iRs, iRec, "WAReferenciaSend" ).compareTo( WMLBrowser.getVar("vNumReciboCanc") ) == 0 )
			{
				WMLBrowser.setVar( "vf62s24", RecordStore.getVarFromRecord( iRs, iRec, "vf62s24" ) );
				bIsDCC = true;
				break;
			}
		}

		RecordStore.closeStore(iRs);

		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] Anulacion DCC?=[" + com.renmevik.wmlsjava.String.toString(bIsDCC) + "]");

		return bIsDCC;
	}
	/**
	 * @preserve@VP
	 */
	static boolean validaBin( String psName, String psBin )
	{
		// Checks psName and then psName1 through psName5; a BIN found as a substring of any of
		// them means domestic, so false.
		for( int i = 0 ; i < 6 ; i++ )
		{
			if( i == 0 )
			{
				Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] psName=[" + WMLBrowser.getVar(psName) + "]");
				if( com.renmevik.wmlsjava.String.find( WMLBrowser.getVar(psName), psBin ) >= 0 )
				{
					Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] Status Foranea=[False]");
					return false;
				}

			}

			else
			{
				String sVar = WMLBrowser.getVar(psName + com.renmevik.wmlsjava.String.toString(i));
					
				if( sVar.compareTo("") != 0 )
					Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] psName" + com.renmevik.wmlsjava.String.toString(i) + "=[" + sVar + "]");

				if( com.renmevik.wmlsjava.String.find( sVar, psBin ) >= 0 )
				{
					Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] Status Foranea=[False]");
					return false;
				}
			}

		}

		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] Status Foranea=[True]");
		return true;
	}

	/**
	 * @preserve
	 */
	public static void cardEvent(String event, String key)
	{
		// iKey is the position of the key followed by a semicolon in the list, or negative when it
		// is not found.
		int iKey = com.renmevik.wmlsjava.String.find("111;112;113;114;115;117;118;120;", key + ";");

		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>> iKey on cardEvent=[" + com.renmevik.wmlsjava.String.toString(iKey) + "]");

		// With vOnlyMagnetic 1, any event other than a swipe, except the cancel key, sets
		// JARNEXTCARD and sends the user back to a swipe prompt, then ends the script.
		if( WMLBrowser.getVar("vOnlyMagnetic").compareTo("1") == 0 && event.compareTo("magnetic") != 0&& key.compareTo(WMLBrowser.getVar("VWKCANCEL")) != 0 )
		{
			WMLBrowser.setVar("JARNEXTCARD", "$(P)sale.wsc#passCard()");
			WMLBrowser.go
			(
				WMLBrowser.getVar("ISANDROID").compareTo("1") == 0 ? "$(P)Pass.wml#Card" : 
				WMLBrowser.getVar("vFbQr").compareTo("") == 0 && 
				WMLBrowser.getVar("vTipoTrx").compareTo("15") != 0 &&
				WMLBrowser.getVar("vTipoTrx").compareTo("16") != 0 &&
				WMLBrowser.getVar("vTipoTrx").compareTo("17") != 0 &&
				WMLBrowser.getVar("vTipoTrx").compareTo("10") != 0 &&
				WMLBrowser.getVar("WAMultiComercio").compareTo("N") == 0 && 
				WMLBrowser.getVar("WATipoMonedaSelec").compareTo("0") == 0 && 
				WMLBrowser.getVar("vTipoTrx").compareTo("2") != 0 &&
				WMLBrowser.getVar("vTipoTrx").compareTo("6") != 0 &&
				WMLBrowser.getVar("vFlujoDCC").compareTo("3") != 0 &&
				WMLBrowser.getVar("WAQRACTIVADO").compareTo("1") == 0 &&
				WMLBrowser.getVar("vCash").compareTo("1") != 0 ? 
				WMLBrowser.getVar("PLOGOMONO").compareTo("") != 0 ? "$(P)card.wml#monoCard2Qr" : "$(P)card.wml#passCard2" : "$(P)card.wml#monoCard2"
			);

			Lang.abort("");
		}

		if(event.compareTo("magnetic") == 0)
		{
			// A swipe is entry mode 921 when only swipes are allowed and 901 otherwise, and the
			// PIN pad is opened before validate runs.
			WMLBrowser.setVar("vPOSEntryMode", ( WMLBrowser.getVar("vOnlyMagnetic").compareTo("1") == 0 ? "921" : "901" ) );
			WMLBrowser.setVar("vCardType", "M");
			PINPad.open();
			validate();
		}

		else
		if(event.compareTo("smart") == 0)
		{
			WMLBrowser.setVar("vCardType", "C");
			WMLBrowser.setVar("vPOSEntryMode", "051");
			// getCardCLS reads the chip through the PIN pad and goes on into validation itself.
			getCardCLS();
			validate();
		}

		else
		if(
			key.compareTo("0d") == 0 &&
			WMLBrowser.getVar("vFbQr").compareTo("") == 0 && 
			WMLBrowser.getVar("vTipoTrx").compareTo("15") != 0 &&
			WMLBrowser.getVar("vTipoTrx").compareTo("16") != 0 &&
			WMLBrowser.getVar("vTipoTrx").compareTo("17") != 0 &&
			WMLBrowser.getVar("vTipoTrx").compareTo("10") != 0 &&
			WMLBrowser.getVar("WAMultiComercio").compareTo("N") == 0 && 
			WMLBrowser.getVar("WATipoMonedaSelec").compareTo("0") == 0 && 
			WMLBrowser.getVar("vTipoTrx").compareTo("2") != 0 &&
			WMLBrowser.getVar("vTipoTrx").compareTo("6") != 0 &&
			WMLBrowser.getVar("vFlujoDCC").compareTo("3") != 0 &&
			WMLBrowser.getVar("WAQRACTIVADO").compareTo("1") == 0 &&
			WMLBrowser.getVar("vCash").compareTo("1") != 0
		)
		{
			// The long condition above, repeated in several redirects in this file, allows the QR
			// screen only with no vFbQr, vTipoTrx outside 15, 16, 17, 10, 2 and 6, WAMultiComercio
			// N, WATipoMonedaSelec 0, vFlujoDCC not 3, WAQRACTIVADO 1 and vCash not 1.
			WMLBrowser.go("$(P)vp1.wsc#goqr");
			Lang.abort("");
		}

		else if( key.compareTo(WMLBrowser.getVar("VWKCANCEL")) == 0 )
        {
            WMLBrowser.go("$(PUCANCEL)");
            Lang.abort("");
        }

		else
		{
			// Any other key counts as keyboard entry: type K and entry mode 011 are set before the
			// key is examined further.
			WMLBrowser.setVar("vCardType", "K");
			WMLBrowser.setVar("vPOSEntryMode", "011");

			if
			(
				com.renmevik.wmlsjava.String.find("0;1;2;3;4;5;6;7;8;9;", key + ";") >= 0 &&
				event.compareTo("undocked") != 0 &&
				event.compareTo("docked") != 0
			)
			{
				// The digit typed becomes the start of vTarjeta, and the card entry screen takes
				// the rest; docked and undocked events are left out even when their key is a
				// digit.
				WMLBrowser.setVar("vTarjeta", key);
				WMLBrowser.go("$(P)card.wml#enterCard");
				Lang.abort("");
			}

			else
			if
			(
				key.compareTo("0d") == 0 && WMLBrowser.getVar("vFlujoDCC").compareTo("3") == 0 &&
				WMLBrowser.getVar("ISANDROID").compareTo("1") != 0
			)
			{
				WMLBrowser.go(WMLBrowser.getVar("vFbQr").compareTo("") == 0 && 
				WMLBrowser.getVar("vTipoTrx").compareTo("15") != 0 &&
				WMLBrowser.getVar("vTipoTrx").compareTo("16") != 0 &&
				WMLBrowser.getVar("vTipoTrx").compareTo("17") != 0 &&
				WMLBrowser.getVar("vTipoTrx").compareTo("10") != 0 &&
				WMLBrowser.getVar("WAMultiComercio").compareTo("N") == 0 && 
				WMLBrowser.getVar("WATipoMonedaSelec").compareTo("0") == 0 && 
				WMLBrowser.getVar("vTipoTrx").compareTo("2") != 0 &&
				WMLBrowser.getVar("vTipoTrx").compareTo("6") != 0 &&
				WMLBrowser.getVar("vFlujoDCC").compareTo("3") != 0 &&
				WMLBrowser.getVar("WAQRACTIVADO").compareTo("1") == 0 &&
				WMLBrowser.getVar("vCash").compareTo("1") != 0 ? 
				WMLBrowser.getVar("PLOGOMONO").compareTo("") != 0 ? "$(P)card.wml#monoCardDCCQr" : "$(P)card.wml#passCardDCC" : "$(P)card.wml#monoCardDCC");
				Lang.abort("");
			}

			else
			if( iKey < 0 || !isvalid(iKey) )
			{
				// Keys missing from the iKey list bring up a card prompt again: the DCC card
				// screens while vFlujoDCC is 3 off Android, the normal card screens otherwise.
				// Keys found in the list fall through with no redirect.
				if(WMLBrowser.getVar("vFlujoDCC").compareTo("3") == 0 && WMLBrowser.getVar("ISANDROID").compareTo("1") != 0)
				{
					WMLBrowser.go(WMLBrowser.getVar("vFbQr").compareTo("") == 0 && 
					WMLBrowser.getVar("vTipoTrx").compareTo("15") != 0 &&
					WMLBrowser.getVar("vTipoTrx").compareTo("16") != 0 &&
					WMLBrowser.getVar("vTipoTrx").compareTo("17") != 0 &&
					WMLBrowser.getVar("vTipoTrx").compareTo("10") != 0 &&
					WMLBrowser.getVar("WAMultiComercio").compareTo("N") == 0 && 
					WMLBrowser.getVar("WATipoMonedaSelec").compareTo("0") == 0 && 
					WMLBrowser.getVar("vTipoTrx").compareTo("2") != 0 &&
					WMLBrowser.getVar("vTipoTrx").compareTo("6") != 0 &&
					WMLBrowser.getVar("vFlujoDCC").compareTo("3") != 0 &&
					WMLBrowser.getVar("WAQRACTIVADO").compareTo("1") == 0 &&
					WMLBrowser.getVar("vCash").compareTo("1") != 0 ? 
					WMLBrowser.getVar("PLOGOMONO").compareTo("") != 0 ? "$(P)card.wml#monoCardDCCQr" : "$(P)card.wml#passCardDCC" :"$(P)card.wml#monoCardDCC");
				}
				
				else
				{
					WMLBrowser.setVar("JARNEXTCARD", "$(P)sale.wsc#passCard()");
					WMLBrowser.go(WMLBrowser.getVar("ISANDROID").compareTo("1") == 0 ? "$(P)Pass.wml#Card" : 
					WMLBrowser.getVar("vFbQr").compareTo("") == 0 && 
					WMLBrowser.getVar("vTipoTrx").compareTo("15") != 0 &&
					WMLBrowser.getVar("vTipoTrx").compareTo("16") != 0 &&
					WMLBrowser.getVar("vTipoTrx").compareTo("17") != 0 &&
					WMLBrowser.getVar("vTipoTrx").compareTo("10") != 0 &&
					WMLBrowser.getVar("WAMultiComercio").compareTo("N") == 0 && 
					WMLBrowser.getVar("WATipoMonedaSelec").compareTo("0") == 0 && 
					WMLBrowser.getVar("vTipoTrx").compareTo("2") != 0 &&
					WMLBrowser.getVar("vTipoTrx").compareTo("6") != 0 &&
					WMLBrowser.getVar("vFlujoDCC").compareTo("3") != 0 &&
					WMLBrowser.getVar("WAQRACTIVADO").compareTo("1") == 0 &&
					WMLBrowser.getVar("vCash").compareTo("1") != 0 ? 
					WMLBrowser.getVar("PLOGOMONO").compareTo("") != 0 ? "$(P)card.wml#monoCardQr" : "$(P)card.wml#passCard" : "$(P)card.wml#monoCard");
				}

				Lang.abort("");
			}
		}
	}

	public static/**
	 * @preserve
	 */
		void validate()
	{
		String cardNum = "";
		String cardName = "";
		String cardValAA = "";
		String cardValMM = "";
		String cardServCode = "";
		boolean bIsTIBC = false;
		// formatCardType runs first, so vModoCapt shows the capture type even if validation ends
		// early.
		formatCardType();

		if( WMLBrowser.getVar( "vCardType" ).compareTo( "M" ) == 0 )
		{
			String terr = WMLBrowser.getVar( "trackerr" );

			// trackerr holds one status character per track, and 1 at position 1 means track 2
			// failed. goErrorCard uses flag 14, so each error here ends the script.
			if(com.renmevik.wmlsjava.String.charAt(terr, 1).compareTo("1")==0)
			{
				goErrorCard(getMsg(50, ""));
			}

			if( com.renmevik.wmlsjava.String.isEmpty( WMLBrowser.getVar("track2") ) )
			{
				goErrorCard(getMsg(51, ""));
			}

			// Track 1 is parsed for the name only when it read without error and WAIsImpTrack1 is
			// 1, and only if it splits into exactly three fields on ^.
			if (com.renmevik.wmlsjava.String.charAt(terr, 0).compareTo("0")==0 && WMLBrowser.getVar("WAIsImpTrack1").compareTo("1")==0)
			{
				String t1 = WMLBrowser.getVar( "track1" );
				
				if(com.renmevik.wmlsjava.String.elements(t1, "^") == 3)
				{
					cardName = com.renmevik.wmlsjava.String.elementAt(t1, 1, "^");
					String cardEnd = com.renmevik.wmlsjava.String.elementAt(t1, 2, "^");
					cardValAA = com.renmevik.wmlsjava.String.subString( cardEnd, 0, 2 );
					cardValMM = com.renmevik.wmlsjava.String.subString( cardEnd, 2, 2 );

					if(com.renmevik.wmlsjava.String.length(cardEnd)>9) cardServCode = com.renmevik.wmlsjava.String.subString( cardEnd, 4, 3 );
				}
			}

			if(com.renmevik.wmlsjava.String.charAt(terr, 1).compareTo("0")==0)
			{
				String t2 = WMLBrowser.getVar( "track2" );
				
				// Track 2 must split into two parts on =; the second starts with YYMM, so
				// vExpiration is stored as MM/AA, the layout valExpiDate reads.
				if(com.renmevik.wmlsjava.String.elements(t2, "=") == 2)
				{
					cardNum = com.renmevik.wmlsjava.String.elementAt(t2, 0, "=");
					String cardEnd = com.renmevik.wmlsjava.String.elementAt(t2, 1, "=");
					cardValAA = com.renmevik.wmlsjava.String.subString( cardEnd, 0, 2 );
					cardValMM = com.renmevik.wmlsjava.String.subString( cardEnd, 2, 2 );	
					WMLBrowser.setVar( "vExpiration", cardValMM + "/" + cardValAA );

					// The service code is taken only when the rest is longer than nine characters;
					// otherwise it stays empty.
					if( com.renmevik.wmlsjava.String.length(cardEnd) > 9 )
					{
						cardServCode = com.renmevik.wmlsjava.String.subString( cardEnd, 4, 3 );
					}

					String s1DgCodSrv = com.renmevik.wmlsjava.String.charAt( cardServCode, 0 );

					// The third service code digit decides the operation: anything but 0 or 6 is
					// credit, so 201 gives C and 206 gives D.
					if( com.renmevik.wmlsjava.String.charAt(  cardServCode, 2 ).compareTo("0") != 0 &&
						com.renmevik.wmlsjava.String.charAt(  cardServCode, 2 ).compareTo("6") != 0 )
					{
						WMLBrowser.setVar("vCardOperation", "C");
						Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>>ServCode validado como crédito=[" + WMLBrowser.getVar("vCardOperation") + "]");
					}

					else
					{
						WMLBrowser.setVar("vCardOperation", "D");
						Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>>ServCode validado como débito=[" + WMLBrowser.getVar("vCardOperation") + "]");
					}

					// A service code starting with 2 or 6 marks a chip card; swiping one with
					// entry mode 901 outside the fallback state ends with the LEER CHIP message.
					boolean bIsEMV = s1DgCodSrv.compareTo("2") == 0 || s1DgCodSrv.compareTo("6") == 0;

					if(
						bIsEMV &&
						( bIsEMV || bIsTIBC ) &&
						WMLBrowser.getVar("vPOSEntryMode").compareTo("901") == 0 &&
						!inFallbackState()
					)
					{
						goErrorCard("LEER CHIP");
					}
				}
			}
		}

		else
		if( WMLBrowser.getVar( "vCardType" ).compareTo( "C" ) == 0 )
		{
			cardNum = WMLBrowser.getVar("PPPAN" );
			cardName=WMLBrowser.getVar("PPCHName");
			cardServCode = WMLBrowser.getVar("PPService");

			String t2 = WMLBrowser.getVar( "track2" );
			// Chip track 2 may use = or D between PAN and expiry; turning = into D lets one
			// separator split both, and the normalized form is saved back below.
			t2 = com.renmevik.wmlsjava.String.replace( t2, "=", "D");
			cardValAA = com.renmevik.wmlsjava.String.subString( com.renmevik.wmlsjava.String.elementAt( t2, 1, "D" ), 0, 2 );
			cardValMM = com.renmevik.wmlsjava.String.subString( com.renmevik.wmlsjava.String.elementAt( t2, 1, "D" ), 2, 2 );
			WMLBrowser.setVar( "vExpiration", cardValMM + "/" + cardValAA );

			// An application label already set, for example by verifyExceptions, is kept.
			if( WMLBrowser.getVar("vAppLabel").compareTo("") == 0 )
			{
				WMLBrowser.setVar("vAppLabel", WMLBrowser.getVar("PPApplicLabel"));
			}

			Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] validate=[===========================================]");
			Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] track1       :=[" + com.renmevik.wmlsjava.String.toString(com.renmevik.wmlsjava.String.length(WMLBrowser.getVar("track1"))) + " chars]");
			Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] track2       :=[" + com.renmevik.wmlsjava.String.toString(com.renmevik.wmlsjava.String.length(WMLBrowser.getVar("track2"))) + " chars]");
			Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] track3       :=[" + com.renmevik.wmlsjava.String.toString(com.renmevik.wmlsjava.String.length(WMLBrowser.getVar("track3"))) + " chars]");
			Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] vExpiration       :=[" + WMLBrowser.getVar("vExpiration") + "]");
			Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] PPApplic     :=[" + WMLBrowser.getVar("PPApplic") + "]");
			Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] PPApplicLabel:=[" + WMLBrowser.getVar("PPApplicLabel") + "]");
			Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] PPCHName     :=[" + WMLBrowser.getVar("PPCHName") + "]");
			Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] PPAcquirer   :=[" + WMLBrowser.getVar("PPAcquirer") + "]");
			Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] validate=[===========================================]");

			if( t2.compareTo( "" ) != 0 )
			{
				// A track 2 PAN that differs from the chip PAN first calls fallback, which
				// redirects to a swipe only in the fallback state; otherwise error 52 ends the
				// script.
				if( com.renmevik.wmlsjava.String.elementAt( t2, 0, "D" ).compareTo( cardNum ) != 0 )
				{
					fallback(); //si la pan pasada en tack2 es diferente a la pan del chip se abre flujo de fallback.
					goErrorCard( getMsg( 52, "" ) );
				}

				WMLBrowser.setVar( "track2", t2 );
			}
		}
		String vTarjeta = cardNum;
		getIssuer( vTarjeta );
		String vExpirationDate = WMLBrowser.getVar("vExpiration");
		// An invalid month (-1) shows message 87 with flag 10 and continues; an expired card (-2)
		// shows message 265 with flag 14 and ends the script.
		int vFecha = valExpiDate(vExpirationDate);

		if( vFecha == -1 )
		{
			showMsgDb( 87, "", 10 );
		}

		else if( vFecha == -2 )
		{
			showMsgDb( 265, "", 14 );
		}
		WMLBrowser.setVar("vCardNumber", cardNum);
		WMLBrowser.setVar("vBin", com.renmevik.wmlsjava.String.subString( cardNum, 0, 6 ));
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] bin is set?=[" + WMLBrowser.getVar("vBin") + "]");
		// identificaBin is called here for its side effect of setting vMarca; its flag string is
		// discarded.
		if ( !com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("vBin"))  )
			identificaBin( WMLBrowser.getVar("vBin") );

		// vCard4Digits holds the last four PAN digits that valEnter4Digits compares against.
		WMLBrowser.setVar("vCard4Digits", com.renmevik.wmlsjava.String.subString( cardNum, com.renmevik.wmlsjava.String.length(cardNum)-4, 4 ));
		WMLBrowser.setVar("vCardName",com.renmevik.wmlsjava.String.trim(cardName));
		WMLBrowser.setVar("vCardServCode",cardServCode);
		WMLBrowser.setVar("vCardValMM", cardValMM);
		WMLBrowser.setVar("vCardValAA", cardValAA);
		WMLBrowser.setVar("vPANSz", com.renmevik.wmlsjava.String.length(cardNum));

		// Transaction type 6 requires bit 128 of the brand byte, tested through binIsVisa.
		if( WMLBrowser.getVar("vTipoTrx").compareTo("6")==0 && !binIsVisa(WMLBrowser.getVar("vBin")) )
		{
			showMsg("TARJETA NO SOPORTADA", 14);
		}
		//Pago rapido
		if( WMLBrowser.getVar("vHasPgRap").compareTo("1") == 0 )
		{
			// Quick payment stays on only when the brand enables it and the application type
			// matches an enabled setting: 01 with WAPgRapCred 1, or 02 with WAPgRapDeb 1. In every
			// other case vHasPgRap is cleared, including any card type other than C or M, which
			// leaves sAppType empty.
			String sAppType = "";
			boolean bIsPREnabledForBrand = true;

			if( WMLBrowser.getVar("vCardType").compareTo("C") == 0 )
			{
				sAppType = WMLBrowser.getVar("vAppType");
				// For chip cards the brand RID comes from the WRIDIDX environment list, indexed by
				// PPApplic.
				bIsPREnabledForBrand = PagoRapidoIsEnabledForBrand( WMLBrowser.getVarFromEnv( "WRIDIDX", WMLBrowser.getVar("PPApplic") ), true );
			}

			else if( WMLBrowser.getVar("vCardType").compareTo("M") == 0 )
			{
				// Swiped cards map credit to 01 and debit to 02, and the brand comes from the PAN
				// in track 2.
				sAppType = WMLBrowser.getVar("vCardOperation").compareTo("C") == 0 ? "01" : "02";
				bIsPREnabledForBrand = PagoRapidoIsEnabledForBrand( com.renmevik.wmlsjava.String.elementAt( WMLBrowser.getVar("track2"), 0, "=" ), false );
			}

			if
			(
				!bIsPREnabledForBrand  ||
				( ( 	sAppType.compareTo("01") != 0 ||
					WMLBrowser.getVar("WAPgRapCred").compareTo("1") != 0 ) &&
				( 	sAppType.compareTo("02") != 0 ||
					WMLBrowser.getVar("WAPgRapDeb").compareTo("1") != 0 ) )
			)
			{
				WMLBrowser.setVar("vHasPgRap", "");
			}
		}

		// cardCheck ends the script on every path, so validate does not return to its caller.
		cardCheck();
	}

	public static void cardCheck()
	{
		// In the DCC flow (vFlujoDCC 3), except for refunds and keyed cards, the card must be the
		// one saved in vCLSTCARDBKP: a match goes to goDCC, while a different card shows message
		// 282 and ends.
		if(
			WMLBrowser.getVar("vFlujoDCC").compareTo("3") == 0 &&
			WMLBrowser.getVar("vTipoTrx").compareTo("2") != 0 &&
			WMLBrowser.getVar("vCardType").compareTo("K") != 0
		)
		{
			if(
				WMLBrowser.getVar("vCardNumber").compareTo( WMLBrowser.getVarFromVar("vCLSTCARDBKP", "vCardNumber") ) == 0
			)
			{
				WMLBrowser.go("$(P)sale.wsc#goDCC");
				Lang.abort("");
			}

			else
			{
				showMsgDb(282, "", 14);
			}
		}

		// With PDCC 1, types 1 and 4 run checkDCC when vFlujoDCC is empty and the brand's DCC flag
		// is set. Type 15 first needs the preauthorization flag and otherwise ends with a message.
		if( WMLBrowser.getVar("PDCC").compareTo("1") == 0 &&
			(
				WMLBrowser.getVar("vTipoTrx").compareTo("1") == 0 ||
				WMLBrowser.getVar("vTipoTrx").compareTo("4") == 0 ||
				WMLBrowser.getVar("vTipoTrx").compareTo("15") == 0
			)
		)
		{
			if( WMLBrowser.getVar("vTipoTrx").compareTo("1") != 0 && WMLBrowser.getVar("vTipoTrx").compareTo("4") != 0 )
			{
				if( WMLBrowser.getVar("vTipoTrx").compareTo("15") == 0 )
				{
					if( isEnabledForBrand(WMLBrowser.getVar("vCardNumber"), 3, "Pre") )
					{
						if( WMLBrowser.getVar("vFlujoDCC").compareTo("") == 0 && isEnabledForBrand(WMLBrowser.getVar("vCardNumber"), 1, "DCC") )
						{
							checkDCC();
						}
					}

					else
					{
						showMsg("PREAUTORIZACION NO PERMITIDA", 14);
					}
				}
			}

			else
			{
				if( WMLBrowser.getVar("vFlujoDCC").compareTo("") == 0 && isEnabledForBrand(WMLBrowser.getVar("vCardNumber"), 1, "DCC") )
				{
					checkDCC();
				}
			}
		}

		// Connection setup starts here, before the remaining entry screens, and dialBackground
		// begins dialing while the user goes on.
		prepTel();
		dialBackground();

		// Read cards go on to goEnter4Digits; keyed cards still need the expiry date.
		if( WMLBrowser.getVar("vCardType").compareTo("K") != 0 )
		{
			goEnter4Digits();
		}

		else
		{
			WMLBrowser.go("$(P)card.wml#enterExpirationDate");
		}

		Lang.abort("");
	}

	static void goErrorCard(String msg)
	{
		// On Android, vError makes showMsg hand the message to the reprobada page instead of
		// showing it.
		if( WMLBrowser.getVar("ISANDROID").compareTo("1") == 0 )
		{
			WMLBrowser.setVar("vError", "1");
		}

		showMsg(msg, 14);
	}

	public static void getCardCLS()
	{
		String sTrxType = "";

		PINPad.open();

		// When WMODELCLS is 1 and an amount is set, the amount plus any tip goes into PWGCVAL as
		// twelve digits without the decimal point: 10.50 plus 1.00 gives 11.50, then 000000001150.
		if( WMLBrowser.getVar("WMODELCLS").compareTo("1") == 0 && WMLBrowser.getVar("vAmount").compareTo("") != 0 )
		{
			String sAmount = WMLBrowser.getVar("vAmount");

			if(WMLBrowser.getVar("vTipAmount").compareTo("") != 0)
			{
				double rAmount = com.renmevik.wmlsjava.Float.toFloat(sAmount) + com.renmevik.wmlsjava.Float.toFloat(WMLBrowser.getVar("vTipAmount"));
				sAmount = com.renmevik.wmlsjava.String.format("%.2f", rAmount);
			}

			WMLBrowser.setVar("PWGCVAL", com.renmevik.wmlsjava.String.padLeft( com.renmevik.wmlsjava.String.replace( sAmount, ".", "" ), "0", 12 ));
			Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] vTipAmount=[" + WMLBrowser.getVar("vTipAmount") + "]");
			Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] vAmount=[" + WMLBrowser.getVar("vAmount") + "]");
			Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] PWGCVAL=[" + WMLBrowser.getVar("PWGCVAL") + "]");
			Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] WACTLSLIMIT=[" + WMLBrowser.getVar("WACTLSLIMIT") + "]");
		}

		String sLine = "";

		// PWSH minus 2 blank lines come before the option labels, and CANCELAR and ENTER are
		// spread over PPINW columns: with PPINW 21, 8 spaces make 8 + 8 + 5 = 21 characters.
		for( int i = 2 ; i < Lang.parseInt( WMLBrowser.getVar("PWSH") ) ; i++ )
		{
			sLine += "\n";
		}

		WMLBrowser.setVar("ppOpts", sLine + "CANCELAR" + com.renmevik.wmlsjava.String.padLeft( " ", " ", Lang.parseInt( WMLBrowser.getVar("PPINW") ) - 13 ) + "ENTER");
		// Card variables from an earlier read are cleared so values from a previous card cannot
		// carry into this one.
		WMLBrowser.setVarList("PPCardType;PPErrNo;PPApplic;PPPAN;PPExpDate;PPService;trackerr;track1;track2;track3;vCardValMM;vCardValAA;vCardServCode;vCardName;vCard4Digits;vCardNumber;", ";;;;;;;;;;;;;;;;;");
		// The AID list is kept per merchant ID, looked up in WACOMMID by WAComercio, and read as
		// WAEmvAidList followed by that ID.
		String sIdComDb = WMLBrowser.getVarFromEnv("WACOMMID", WMLBrowser.getVar("WAComercio"));

		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] WAEmvAidList=[" + WMLBrowser.getVar( "WAEmvAidList" + sIdComDb  ) + "]");

		if ( PINPad.PP_OK == PINPad.getInfo("00") )
		{
		 	// PIN pad application versions whose first four characters without dots reach 145, as
		 	// 1.45 does, get the suffix 100 added to the AID list passed to getCard.
		 	sTrxType = ( Lang.parseInt( com.renmevik.wmlsjava.String.replace(com.renmevik.wmlsjava.String.subString(WMLBrowser.getVar("PPAppVer"), 0, 4 ),  ".", "") ) >= 145 ? "100" : "" );
			Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>> sTrxType ----------------=[" + sTrxType + "]");
		}

		if( WMLBrowser.getVar("vFbQr").compareTo("") == 0 && 
			WMLBrowser.getVar("vTipoTrx").compareTo("15") != 0 &&
			WMLBrowser.getVar("vTipoTrx").compareTo("16") != 0 &&
			WMLBrowser.getVar("vTipoTrx").compareTo("17") != 0 &&
			WMLBrowser.getVar("vTipoTrx").compareTo("10") != 0 &&
			WMLBrowser.getVar("WAMultiComercio").compareTo("N") == 0 && 
			WMLBrowser.getVar("WATipoMonedaSelec").compareTo("0") == 0 && 
			WMLBrowser.getVar("vTipoTrx").compareTo("2") != 0 &&
			WMLBrowser.getVar("vTipoTrx").compareTo("6") != 0 &&
			WMLBrowser.getVar("vFlujoDCC").compareTo("3") != 0 &&
			WMLBrowser.getVar("WAQRACTIVADO").compareTo("1") == 0 &&
			WMLBrowser.getVar("vCash").compareTo("1") != 0
		)
		{
			// When QR is allowed, the contactless screen gets its image path and position, and
			// PWGCSKL is set to 0d.
			WMLBrowser.setEnv( "PKN_CLESS_PATH", "f:ppctareaq.pwi" );
			WMLBrowser.setEnv( "PKN_CLESS_X", "13" );
			WMLBrowser.setEnv( "PKN_CLESS_Y", "47" );
			WMLBrowser.setVar("PWGCSKL",  "0d" );

			if ( WMLBrowser.getVar("PLOGOMONO").compareTo("") != 0 )
			{
				WMLBrowser.setVar( "vQrMono", "\n  ACE/DES/INS TARJ\n   QR (tcl verde) " );
			}
			WMLBrowser.setVar( "vQr", "qr" );
		}

		else
		{
			WMLBrowser.setVar( "vQrMono", "\n ACERQUE, INSERTE\n  O DESLICE TARJ." );
		}

		if ( WMLBrowser.getVar("ISANDROID").compareTo("1") == 0 )
		{
			// On Android an AID list of 00 sets PPAPPTYPE to 99, and otherwise the fallback state
			// sets the suffix to 0.
			if ( WMLBrowser.getVar( "WAEmvAidList" + sIdComDb  ).compareTo("00") == 0 )
			{
				WMLBrowser.setEnv("PPAPPTYPE", "99");
			}

			else
		    {
				if ( WMLBrowser.getVar("vFallbackState").compareTo("1") ==0 )
				{
				 	sTrxType = "0";
				}
			}
		}

		int iRetGetCard = PINPad.getCard( WMLBrowser.getVar( "WAEmvAidList" + sIdComDb  ) + sTrxType );
		WMLBrowser.setEnv("PKN_RESET", "1");

		// Return code 1000 off Android switches to the QR flow.
		if(
			iRetGetCard ==  1000 &&
			WMLBrowser.getVar("ISANDROID").compareTo("1") != 0
		)
		{
			WMLBrowser.go("$(P)vp1.wsc#goqr");
			Lang.abort("");
		}

		// The result is stored in vRetGetCard for getCardCLS2 to read; getCardClicked may redirect
		// first, for Android return 13 or a read with no card type.
		WMLBrowser.setVar( "vRetGetCard", com.renmevik.wmlsjava.String.toString ( iRetGetCard ) );
		getCardClicked(iRetGetCard);
		getCardCLS2();
	}

	public static void getCardCLS2()
	{

		// Takes the getCard result from vRetGetCard rather than from a parameter.
		int iRetGetCard = Lang.parseInt( WMLBrowser.getVar( "vRetGetCard"  ) );

		// vPPFlow 1 tells PINPad_close that a flow is open.
		WMLBrowser.setVar("vPPFlow", "1");
		WMLBrowser.setVar("vRetGC", com.renmevik.wmlsjava.String.toString(iRetGetCard));
		WMLBrowser.setVar("ppOpts", "");
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] retGetCard=[" + com.renmevik.wmlsjava.String.toString(iRetGetCard) + "]");
		String sCardType = WMLBrowser.getVar("PPCardType");
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] PPCardType=[" + sCardType + "]");

		// Only non-keyed, non-magnetic reads are checked for a wallet: types 16 and 26, or the AIP
		// bit tested by getTagMobileInfo.
		if ( sCardType.compareTo("07") != 0 &&
			 sCardType.compareTo("magnetic") != 0 )
		{
			if ( sCardType.compareTo("16") == 0 ||
				 sCardType.compareTo("26") == 0 ||
				 getTagMobileInfo() )
			{
				WMLBrowser.setVar("isWallet", "1");
				Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] [WALLET] WALLET USED=[" + sCardType + "]");
			}
		}

		// Refunds read as type 05 or 06 close and reopen the PIN pad with a centered processing
		// text in vPPRMCARD: with PPINW 21, the 13-character text is padded to (21-13)/2 + 13 + 1
		// = 18 characters.
		if( WMLBrowser.getVar( "vTipoTrx" ).compareTo( "2" ) == 0 && com.renmevik.wmlsjava.String.find( "05;06", sCardType ) >= 0 )
		{
			WMLBrowser.setVar("vPPRMCARD", "\n" + com.renmevik.wmlsjava.String.padLeft( "PROCESANDO...", " ", ( Lang.parseInt( WMLBrowser.getVar( "PPINW" ) ) - com.renmevik.wmlsjava.String.length( "PROCESANDO..." ) ) / 2 + com.renmevik.wmlsjava.String.length( "PROCESANDO..." ) + 1 ) );
			Console.print("vPPRMCARD = " + WMLBrowser.getVar("vPPRMCARD"));
			PINPad_close();
			PINPad.open();
		}
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] PTTQ (TTQ - 9F66)=[" + WMLBrowser.getVar( "PTTQ" ) + "]");

		// The first TTQ byte, the first two hex characters of PTTQ, decides between
		// magnetic-stripe and chip contactless below.
		int iByte0 = Lang.hexToInt( com.renmevik.wmlsjava.String.subString( WMLBrowser.getVar( "PTTQ" ), 0/*start*/, 2/*size in bytes*/ ), true );
		
		if
		(
			iRetGetCard == 0 &&
			com.renmevik.wmlsjava.String.find( "smart;magnetic;00;03;07;06;05;04;02;01;15;16;25;26;" ,  sCardType ) >= 0
		)
		{
			// Contactless types ending in 5 with bit 128 of the TTQ byte, and swipes (magnetic or
			// 00), are treated as magnetic: entry mode 911 for the contactless case and 901 for a
			// swipe.
			if ( ( com.renmevik.wmlsjava.String.charAt( sCardType, 1 ).compareTo("5") == 0 && bit( 128, iByte0 ) ) || com.renmevik.wmlsjava.String.find("magnetic;00", sCardType) >= 0 )
			{
				WMLBrowser.setVar("vCardType", "M");
				WMLBrowser.setVar("vPOSEntryMode", "9" + ( com.renmevik.wmlsjava.String.find("magnetic;00", sCardType) >= 0 ? "0" : "1" ) + "1"  );
				validate();
			}

			else
			if( sCardType.compareTo("07") == 0 )
			{
				// Type 07 is a PAN typed on the PIN pad; it goes on as keyed credit through
				// goEnterCard.
				WMLBrowser.setVar("vCardType", "K");
				WMLBrowser.setVar("vPOSEntryMode", "011");
				WMLBrowser.setVar("vCardOperation", "C");
				WMLBrowser.setVar("vTarjeta", WMLBrowser.getVar("PPPAN"));
				formatCardType();
				goEnterCard();
				Lang.abort("");
			}

			else
			if( com.renmevik.wmlsjava.String.charAt( sCardType, 1 ).compareTo("6") == 0 && bit( 32, iByte0 ) || com.renmevik.wmlsjava.String.find("smart;03", sCardType) >= 0)
			{
				// Contactless types ending in 6 with bit 32 of the TTQ byte, and contact chips
				// (smart or 03), are chip reads: entry mode 051 for contact and 071 for
				// contactless. In the test above, && binds before ||.
				WMLBrowser.setVar("vPOSEntryMode", "0" + (com.renmevik.wmlsjava.String.find("smart;03", sCardType) >= 0 ? "5" : "7") + "1" );
				WMLBrowser.setVar("vCardType","C");

				Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] PPCardType=[" + WMLBrowser.getVar("PPCardType") + "]");

				WMLBrowser.setVar("vAppType", WMLBrowser.getVar("PPSelecApp") );
				Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] vAppType=[" + WMLBrowser.getVar("vAppType") + "]");

				// A wallet of type 16 or 26 with an amount at or above the limit is denied, and
				// the script ends.
				if( !checkMobCtlsLimit(WMLBrowser.getVar("vAmount"), sCardType) )
						showMsg("OPER. DENEGADA\nEXCEDE LIMITE", 14);

				verifyExceptions();
				validate();
			}

			else
			{
				// Any other accepted type shows message 284 with flag 15, which also saves it in
				// vLastMsg.
				showMsgDb( 284, "", 15 );
			}
		}

		else
		{
			// A non-zero getCard result or an unlisted card type goes to the getCard error page.
			WMLBrowser.go("$(P)trxerr.wsc#errgc");
			Lang.abort("");
		}
	}

	static boolean checkMobCtlsLimit( String sMonto, String sDeviceType )
	{
		int iCtlsLimit = Lang.parseInt("99999999");

		// Returns true for any device other than 16 or 26; for those two, only when the amount is
		// below iCtlsLimit.
		return ( com.renmevik.wmlsjava.String.find( "26;16;", sDeviceType + ";" ) < 0 ||
		   		 iCtlsLimit <= 0 ||
		   		 Lang.parseInt( sMonto ) < iCtlsLimit );
	}

	static boolean inFallbackState()
	{
		Console.printLn( "inside inFallbackState() return [" + com.renmevik.wmlsjava.String.toString( WMLBrowser.getVar("vFallbackState").compareTo("1") == 0 ) + "]" );
		return (WMLBrowser.getVar("vFallbackState").compareTo("1") == 0);
	}

	static void showInternalErrorAndAbort( String psErrorCode )
	{
		// Message 67 gets INI-, WASTATUS and the code in place of XX, so WASTATUS 3 and code 07
		// give INI-3-07, and flag 14 ends the script.
		String sErrorID = getIniErrorID( psErrorCode );
		showMsgDb( 67, sErrorID, 14 );
	}

	static String getIniErrorID(String psErrorCode)
	{
		return "INI-" + WMLBrowser.getVar("WASTATUS") + "-" + psErrorCode;
	}

	//
	// Verifica excepcion tag 150 / 025f28 / 029F12
	//
	static void verifyExceptions()
	{
		Console.printLn("calling [getParameter('0150')]");
		PINPad.getParameter( "0150" );
		String sTag50 = WMLBrowser.getVar("PPGetParameterData");
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] PPGetParameterData  - Tag50=[" + sTag50 + "]");
		// The first four hex characters of the tag 50 reply are skipped, and the rest is turned
		// into characters for the application label.
		String sAppLabel = ISO.hexToChar( com.renmevik.wmlsjava.String.subString( sTag50, 4, com.renmevik.wmlsjava.String.length(sTag50) -4 ) );
		WMLBrowser.setVar( "vAppLabel",  sAppLabel );
		Console.printLn("calling [getParameter('029F12')]");
		PINPad.getParameter( "029F12" );
		String sTag9f12 = WMLBrowser.getVar("PPGetParameterData");
		String sAppPrefName;
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] PPGetParameterData - Tag9F12=[" + sTag9f12 + "]");

		// The 9F12 reply is skipped by six characters on Android and by four elsewhere, and only
		// the non-Android name is uppercased.
		if ( WMLBrowser.getVar("ISANDROID").compareTo("1") == 0 )
		{
			String sTag9f121 = com.renmevik.wmlsjava.String.subString( sTag9f12, 6, com.renmevik.wmlsjava.String.length(sTag9f12) -6 );
			sAppPrefName = ISO.hexToChar( sTag9f121 );
		}
		else
		{
			String sTag9f121 = com.renmevik.wmlsjava.String.subString( sTag9f12, 4, com.renmevik.wmlsjava.String.length(sTag9f12) -4 );
			sAppPrefName = com.renmevik.wmlsjava.String.toUpper( ISO.hexToChar( sTag9f121 ) );
		}

		PINPad.getParameter( "025F28" );

		WMLBrowser.setVar( "vTag5F28", com.renmevik.wmlsjava.String.subString( WMLBrowser.getVar("PPGetParameterData"), 7, 3)  );

		// The preferred name replaces the label only for chip cards whose 5F28 value equals
		// PCOUNTRYC and whose name is neither empty nor invalid.
		if( WMLBrowser.getVar("vCardType").compareTo("C") == 0 && sAppPrefName.compareTo("") != 0 && sAppPrefName.compareTo("invalid") != 0 &&
			 WMLBrowser.getVar("vTag5F28").compareTo(WMLBrowser.getVar("PCOUNTRYC") ) == 0 )
		{
			Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>>TAG5F12=[" + sAppPrefName + "]");
			WMLBrowser.setVar( "vAppLabel",  sAppPrefName );
		}

		WMLBrowser.setVar( "vAppPrefName",  sAppPrefName );
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>>PPSelecApp=[" + WMLBrowser.getVar("PPSelecApp") + "]");
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>>sAppLabel - TAG50=[" + sAppLabel + "]");
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>>sAppPrefName - TAG9F12=[" + sAppPrefName + "]");
		String vDEBITO = "DEBIT";
		String vDEBITO1 = "D\u00c9BITO";
		String vDEBITO2 = "DEBITO";

		// Application type 01 is debit when either name contains DEBITO, DÉBITO or DEBIT after
		// uppercasing, and credit otherwise; type 02 is always debit, and any other type keeps the
		// current vCardOperation.
		if( WMLBrowser.getVar("PPSelecApp").compareTo("01") == 0 )
		{
			sAppLabel = com.renmevik.wmlsjava.String.toUpper( sAppLabel );
			sAppPrefName = com.renmevik.wmlsjava.String.toUpper( sAppPrefName );

			if( isvalid( sAppLabel ) &&
				( com.renmevik.wmlsjava.String.find( sAppLabel, vDEBITO2 ) >= 0 || com.renmevik.wmlsjava.String.find( sAppLabel, vDEBITO1 ) >= 0 || com.renmevik.wmlsjava.String.find( sAppLabel, vDEBITO ) >= 0 ) )
			{
				Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] nova verificação de vCardOperation tag50=[D]");
				WMLBrowser.setVar("vCardOperation", "D");
			}

			else if( isvalid( sAppPrefName ) &&
					 ( com.renmevik.wmlsjava.String.find( sAppPrefName, vDEBITO2 ) >= 0 || com.renmevik.wmlsjava.String.find( sAppPrefName, vDEBITO1 ) >= 0 || com.renmevik.wmlsjava.String.find( sAppPrefName, vDEBITO ) >= 0 ) )
			{
				Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] nova verificação de vCardOperation Tag9f12=[D]");
				WMLBrowser.setVar("vCardOperation", "D");
			}

			else
			{
				WMLBrowser.setVar("vCardOperation", "C");
			}
		}

		else if( WMLBrowser.getVar("PPSelecApp").compareTo("02") == 0 )
		{
			WMLBrowser.setVar("vCardOperation", "D");
		}

		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>>TAGs validada como: =[" + WMLBrowser.getVar("vCardOperation") + "]");
		// The floor limit comes from the first record in the merchant's 02C store whose first
		// field equals PPApplic as a number, so 01 and 1 match; with no match, vFloorLimit is left
		// unchanged.
		int iRsT02 = RecordStore.openStore("02C" + WMLBrowser.getVarFromEnv("WACOMMID", WMLBrowser.getVar("WAComercio")), false);

		if ( isvalid(iRsT02)	)
	    {
			int iRecId = RecordStore.getNextRecordId( iRsT02, 0 );

			for(  ; isvalid( iRecId ) && iRecId > 0 ; iRecId = RecordStore.getNextRecordId( iRsT02, iRecId ) )
	        {
				String sRecord = RecordStore.getRecord( iRsT02, iRecId );

				if ( Lang.parseInt( com.renmevik.wmlsjava.String.elementAt( sRecord, 0/*PPApplic*/, ";" ) ) == Lang.parseInt( WMLBrowser.getVar("PPApplic") ) )
		        {
					int sFloorLimit = Lang.parseInt( WMLBrowser.getVarFromStr( sRecord, "vT02LimitePiso" ) );
					Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] vFloorLimit=[" + com.renmevik.wmlsjava.String.toString(sFloorLimit) + "]");

					WMLBrowser.setVar( "vFloorLimit", sFloorLimit );
					break;
				}
			}

			RecordStore.closeStore(iRsT02);
		}
	}

	static void fallback()
	{
		// Outside the fallback state nothing happens, and validate goes on to show error 52. In
		// that state the message uses flag 10, so the script goes on to the redirect to a swipe
		// prompt.
		if ( inFallbackState() )
		{
			showMsg("PROBLEMA EN CHIP\nDESLICE TARJETA",  10);
			WMLBrowser.setVar("JARNEXTCARD", "$(P)sale.wsc#passCard()");
			WMLBrowser.go(WMLBrowser.getVar("ISANDROID").compareTo("1") == 0 ? "$(P)Pass.wml#Card" : 
			WMLBrowser.getVar("vFbQr").compareTo("") == 0 && 
			WMLBrowser.getVar("vTipoTrx").compareTo("15") != 0 &&
			WMLBrowser.getVar("vTipoTrx").compareTo("16") != 0 &&
			WMLBrowser.getVar("vTipoTrx").compareTo("17") != 0 &&
			WMLBrowser.getVar("vTipoTrx").compareTo("10") != 0 &&
			WMLBrowser.getVar("WAMultiComercio").compareTo("N") == 0 && 
			WMLBrowser.getVar("WATipoMonedaSelec").compareTo("0") == 0 && 
			WMLBrowser.getVar("vTipoTrx").compareTo("2") != 0 &&
			WMLBrowser.getVar("vTipoTrx").compareTo("6") != 0 &&
			WMLBrowser.getVar("vFlujoDCC").compareTo("3") != 0 &&
			WMLBrowser.getVar("WAQRACTIVADO").compareTo("1") == 0 &&
			WMLBrowser.getVar("vCash").compareTo("1") != 0 ? 
			WMLBrowser.getVar("PLOGOMONO").compareTo("") != 0 ? "$(P)card.wml#monoCard2Qr" : "$(P)card.wml#passCard2" : "$(P)card.wml#monoCard2");
			Lang.abort("");
		}
	}

	public static void goEnterCard()
	{
		// vTarjeta holds the typed PAN, and the card variables derived from it match what validate
		// sets for read cards.
		String sTarjeta = WMLBrowser.getVar("vTarjeta");
		WMLBrowser.setVar("vCardNumber", sTarjeta);
		WMLBrowser.setVar("vPANSz", com.renmevik.wmlsjava.String.length(sTarjeta));
		WMLBrowser.setVar("vCard4Digits", com.renmevik.wmlsjava.String.subString( sTarjeta, com.renmevik.wmlsjava.String.length(sTarjeta)-4, 4 ) );
		WMLBrowser.setVar("vBin", com.renmevik.wmlsjava.String.subString( sTarjeta, 0, 6 ));
		getIssuer(sTarjeta);
		// The expiry is saved in vExpirationBk and cleared so the user must type it;
		// valExpirationDate compares the two for refunds.
		WMLBrowser.setVar("vExpirationBk", WMLBrowser.getVar("vExpiration"));
		WMLBrowser.setVar( "vExpiration", "" );

		if( WMLBrowser.getVar("vHasPgRap").compareTo("1") == 0 )
		{
			String sAppType = "";
			boolean bIsPREnabledForBrand = true;

			// Only keyed cards set an application type here, from vCardOperation; any other type
			// leaves it empty, which clears quick payment.
			if( WMLBrowser.getVar("vCardType").compareTo("K") == 0 )
			{
				sAppType = WMLBrowser.getVar("vCardOperation").compareTo("C") == 0 ? "01" : "02";
				bIsPREnabledForBrand = PagoRapidoIsEnabledForBrand( WMLBrowser.getVar("vTarjeta"), false );
			}

			if
			(
				!bIsPREnabledForBrand  ||
				( ( 	sAppType.compareTo("01") != 0 ||
					WMLBrowser.getVar("WAPgRapCred").compareTo("1") != 0 ) &&
				( 	sAppType.compareTo("02") != 0 ||
					WMLBrowser.getVar("WAPgRapDeb").compareTo("1") != 0 ) )
			)
			{
				WMLBrowser.setVar("vHasPgRap", "");
			}
		}

		cardCheck();
	}

	public static void valExpirationDate()
	{
		String sExpirationDate = WMLBrowser.getVar("vExpiration");
		String sTarjeta = WMLBrowser.getVar("vCardNumber");

		// Keyed cards (entry mode 011) must pass the check digit test.
		if(
			( WMLBrowser.getVar("vPOSEntryMode").compareTo("011") == 0 ) &&
			!chkDC(sTarjeta)
		)
		{
			showMsg("TARJETA INVALIDA", 14);
		}


		int iFecha = valExpiDate(sExpirationDate);

		// Flag 10 does not redirect, so after an invalid month this go returns the user to the
		// expiry screen.
		if(iFecha == -1)
		{
			showMsg("FECHA INVALIDA",  10);
			WMLBrowser.go("$(P)card.wml#enterExpirationDate");
			Lang.abort("");
		}

		if(iFecha == -2)
		{
			showMsgDb(265, "", 14);
		}

		// For refunds the typed expiry must equal the one kept in vExpirationBk.
		if( WMLBrowser.getVar( "vTipoTrx" ).compareTo( "2" ) == 0 && WMLBrowser.getVar( "vExpiration" ).compareTo( WMLBrowser.getVar( "vExpirationBk" ) ) != 0 )
		{
			showMsg( "OPERACION\nNO ENCONTRADA",  14 );
		}
		
		WMLBrowser.setVar( "vCardValMM", com.renmevik.wmlsjava.String.subString( sExpirationDate, 0, 2 ) );
		WMLBrowser.setVar( "vCardValAA", com.renmevik.wmlsjava.String.subString( sExpirationDate, 3, 2 ) );
		WMLBrowser.setVar( "vCardOperation", "C" );
		formatCardType();

		// The CVV2 setting comes from WT01IndicadorSolicitudCVV2 or the PHABCVV2 default: 9 always
		// asks for the code, 1 asks only for PANs starting with 4, and refunds never ask.
		String enCvv2 = WMLBrowser.getVar( com.renmevik.wmlsjava.String.isEmpty( com.renmevik.wmlsjava.String.trim(WMLBrowser.getVar("WT01IndicadorSolicitudCVV2")) ) ? "PHABCVV2" :
		    			"WT01IndicadorSolicitudCVV2" );

		if (
				WMLBrowser.getVar( "vTipoTrx" ).compareTo( "2" ) != 0 &&
			(
		 		( enCvv2.compareTo("9") == 0 ) ||
				( enCvv2.compareTo("1") == 0 && com.renmevik.wmlsjava.String.subString(WMLBrowser.getVar("vCardNumber"), 0,1 ).compareTo("4") == 0 )
			)
		)
		{
			WMLBrowser.go("$(P)card.wml#enterSecurityCode");
		}

		else
		{
			// An empty WAIsClaveTecleo is set from PHABCLVMAN; when it is 1, an administrator key
			// is needed first, and endValidate runs after it through vAfterAdmPassUri.
			if( com.renmevik.wmlsjava.String.isEmpty( WMLBrowser.getVar("WAIsClaveTecleo") ) )
			{
				WMLBrowser.setEnv("WAIsClaveTecleo", "$(PHABCLVMAN)");
			}

			if( WMLBrowser.getVar("WAIsClaveTecleo").compareTo("1") == 0 )
			{
				WMLBrowser.setVar( "vAfterAdmPassUri", "$(P)validateCard.wsc#endValidate" );
				WMLBrowser.setVar( "vLabel", "CLAVE TECLEO" );
				WMLBrowser.setVar( "vAfterAdmPassError", "$(PUIDLE)" );
				WMLBrowser.setVar( "vKeyType", "2" ); //clave admin
				WMLBrowser.go( "$(P)menuSist.wml#claveAdm" );
			}

			else
			{
				endValidate();
			}
		}

		// Ends the script even when endValidate returned without ending it.
		Lang.abort("");
	}

	public static void valSecurityCode()
	{
		String sCode = WMLBrowser.getVar("vCode");

		// The entered security code is stored in vCardServCode, and fewer than three characters
		// ends the script.
		WMLBrowser.setVar("vCardServCode", sCode);

		if(com.renmevik.wmlsjava.String.length(sCode) < 3)  showMsg("CODIGO INVALIDO", 14);

		if( com.renmevik.wmlsjava.String.isEmpty( WMLBrowser.getVar("WAIsClaveTecleo") ) )
		{
			WMLBrowser.setEnv("WAIsClaveTecleo", "$(PHABCLVMAN)");
		}

		if( WMLBrowser.getVar("WAIsClaveTecleo").compareTo("1") == 0 )
		{
			WMLBrowser.setVar( "vAfterAdmPassUri", "$(P)validateCard.wsc#endValidate" );
			WMLBrowser.setVar( "vLabel", "CLAVE TECLEO" );
			WMLBrowser.setVar( "vAfterAdmPassError", "$(PUIDLE)" );
			WMLBrowser.setVar( "vKeyType", "2" ); //clave admin
			WMLBrowser.go( "$(P)menuSist.wml#claveAdm" );
			Lang.abort("");
		}

		// The DCC flow goes on at stubCuotas instead of endValidate.
		if( WMLBrowser.getVar("vFlujoDCC").compareTo("3") == 0 )
		{
			WMLBrowser.go("$(P)sale.wsc#stubCuotas");
			Lang.abort("");
		}

		else
		{
			endValidate();
		}

		Lang.abort("");
	}

	public static void goEnter4Digits()
	{
		// Transaction type 10 accepts only credit: a debit card shows message 91, which continues,
		// and then SOLO CREDITO, which ends the script.
		if( WMLBrowser.getVar("vTipoTrx").compareTo("10") == 0 && WMLBrowser.getVar("vCardOperation").compareTo("D") == 0)
		{
			showMsgDb(91, "", 10);
			showMsg("SOLO CREDITO", 14);
		}
		else
		if(WMLBrowser.getVar("vCardType").compareTo("M") == 0 && WMLBrowser.getVar("vCardOperation").compareTo("C") == 0 && WMLBrowser.getVar("WAIs4UltimosDig").compareTo("1") == 0 )
		{
			// Swiped credit cards ask for the last four digits only when WAIs4UltimosDig is 1.
			WMLBrowser.go("$(P)card.wml#enter4Digits");
			Lang.abort("");
		}
		else
		{
			endValidate();
		}
	}

	public static void valEnter4Digits()
	{
		String s4Digits = WMLBrowser.getVar("v4Digits");

		// The typed digits must equal vCard4Digits exactly, and a mismatch ends the script.
		if( s4Digits.compareTo( WMLBrowser.getVar("vCard4Digits") ) == 0 )
		{
			endValidate();
		}
		else
		{
			showMsg("DATOS INCORRECTOS", 14 );
		}

		Lang.abort("");
	}

	public static void endValidate()
	{
		String sTipoTrx = WMLBrowser.getVar("vTipoTrx");
		// vIdlCardInpt 1 goes straight to currency entry.
		if( WMLBrowser.getVar( "vIdlCardInpt" ).compareTo("1") == 0 )
		{
			WMLBrowser.go("$(P)sale.wsc#goEnterCurrency");
			Lang.abort("");
		}
		else if(WMLBrowser.getVar("PDCC").compareTo("1") == 0 && WMLBrowser.getVar("vFlujoDCC").compareTo("1") == 0 && ( sTipoTrx.compareTo("1") == 0 || sTipoTrx.compareTo("4") == 0 ) )
		{
			// DCC sales (types 1 and 4 with PDCC and vFlujoDCC both 1) go to the DCC formatter
			// without ending the script here; the callers end it.
			WMLBrowser.go("$(P)saleFormat.wsc#formatISODCC");
		}
		else if(sTipoTrx.compareTo("1") != 0 && sTipoTrx.compareTo("4") != 0 && sTipoTrx.compareTo("10") != 0)
		{
			//Fetch header transacao original para cryptografia do pan da tarjeta quando estorno
			if(sTipoTrx.compareTo("2") == 0)
			{
				WMLBrowser.go("$(P)security.wsc#cryptCardToRefund");
			}
			//Preautorizacao
			else if(sTipoTrx.compareTo("15") == 0)
			{	
				// Preauthorization (type 15) needs the brand's preauthorization flag, rejects
				// debit cards, and then goes to the DCC formatter or to PIN entry followed by
				// processISO.
				if ( isEnabledForBrand(WMLBrowser.getVar("vCardNumber"), 3, "Pre" ) )
				{
					if(WMLBrowser.getVar("vCardOperation").compareTo("D") == 0)
					{
						showMsg("SOLO CREDITO", 14);
					}
					//DCC
					else if( isEnabledForBrand(WMLBrowser.getVar("vCardNumber"), 1, "DCC" ) && WMLBrowser.getVar("PDCC").compareTo("1") == 0 && WMLBrowser.getVar("vFlujoDCC").compareTo("1") == 0 )
					{
						WMLBrowser.go("$(P)saleFormat.wsc#formatISODCC");
						Lang.abort("");
					}

					else
					{
						WMLBrowser.setVar("vUrlAfterGoPIN", "$(P)auth2.wsc#processISO");
						WMLBrowser.go("$(P)goOnChip.wsc#goPIN()");
						Lang.abort("");
					}
				}

				else
				{
					showMsg("PREAUTORIZACION NO PERMITIDA", 14);
				}
			}
			else
			{
				WMLBrowser.go("$(P)sale.wsc#goEnterCurrency");
				Lang.abort("");
			}
		}
		else
		{
			// Types 1, 4 and 10 outside DCC go on at stubCuotas.
			WMLBrowser.go("$(P)sale.wsc#stubCuotas");
			Lang.abort("");
		}
	}

	public static void getCardClicked( int iRetGetCard )
	{
		// Handles an Android return 13, or a zero return with no card type. TYPECARDNUMBER 1 goes
		// to PAN entry after setting PPCardType to 07, as for a PIN pad keyed read; TYPEQR 1 goes
		// to QR; otherwise the method returns.
		if ( ( WMLBrowser.getVar("ISANDROID").compareTo("1") == 0 && iRetGetCard == 13  ) || iRetGetCard == 0 && WMLBrowser.getVar( "PPCardType" ).compareTo("") == 0 )
		{
			Console.printLn("=====================================================================");
			Console.printLn(">>> iRetGetCard = " + com.renmevik.wmlsjava.String.toString(iRetGetCard) );
			if ( WMLBrowser.getVar("TYPECARDNUMBER").compareTo("1") == 0 )
			{
				Console.printLn(">>> TYPECARDNUMBER = " + WMLBrowser.getVar("TYPECARDNUMBER") );
				WMLBrowser.setVar("vRetGetCard", "0");
				WMLBrowser.setEnv("PPCardType", "07" );
				WMLBrowser.setEnv("PTTQ", "36004000" );
				WMLBrowser.go("$(P)card.wml#enterPan");
				Lang.abort("");
			}

			else
			{
				if ( WMLBrowser.getVar("TYPEQR").compareTo("1") == 0 )
				{
				Console.printLn(">>> TYPEQR = " + WMLBrowser.getVar("TYPEQR") );
	    			WMLBrowser.setVar("vRetGetCard", "0");
					WMLBrowser.go("$(P)vp1.wsc#goqr");
					Lang.abort("");
				}
			}
		}
	}

	public static boolean getTagMobileInfo()
	{
		boolean isMobile =  false;
		// identificaBin runs only to set vMarca from the first six characters of track 2.
		identificaBin(com.renmevik.wmlsjava.String.subString(WMLBrowser.getVar("track2"), 0 , 6 ));
		String sBrand = WMLBrowser.getVar("vMarca");
		PINPad.getParameter("0182"); //Application Interchange Profile (AIP)
		String sTag82 = WMLBrowser.getVar( "PPGetParameterData" );

		// For the two brands in this list the flag is bit 64 of the byte at hex offset 6. For the
		// label searched in the next test it is bit 2 of the byte at hex offset 4, and every other
		// brand returns false.
		if ( com.renmevik.wmlsjava.String.find("VISA;AMEX;", sBrand + ";" ) >= 0 )
		{
			int iByte2 = ISO.hexToInt( com.renmevik.wmlsjava.String.subString( sTag82, 6, 2 ), true );
			isMobile = bit( 64, iByte2 );
		}

		else
		if ( com.renmevik.wmlsjava.String.find( sBrand, "MASTERCARD" ) >= 0 )
		{
			int iByte1 = ISO.hexToInt( com.renmevik.wmlsjava.String.subString( sTag82, 4, 2 ), true );
			isMobile = bit( 2, iByte1 );
		}

		return isMobile;
	}
}
