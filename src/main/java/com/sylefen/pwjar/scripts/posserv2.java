package com.sylefen.pwjar.scripts;

import com.renmevik.wmlsjava.Console;
import com.renmevik.wmlsjava.Dialogs;
import com.renmevik.wmlsjava.Lang;
import com.renmevik.wmlsjava.RecordStore;
import com.renmevik.wmlsjava.URL;
import com.renmevik.wmlsjava.WMLBrowser;
import com.renmevik.wmlsjava.Wmls2Java;

public class posserv2 extends Wmls2Java
{
	static void simId(String psSerial, boolean pbAbort)
	{
		String sId = "", sMsg = "";
		if( WMLBrowser.getVar("WAApn").compareTo("") == 0 )
		{
			//Muestra un msg, que no hay configuracion de APN
			sMsg = getMsg(184,"");
			sId = "x";
		}
		else if( com.renmevik.wmlsjava.String.length(psSerial) >= 6 )
		{
			// Characters 4 and 5 of the serial (0-based) select the id in PGPID, and that id
			// selects the display name in PGPNAME.
			sId = com.renmevik.wmlsjava.WMLBrowser.getVarFromVar("PGPID", com.renmevik.wmlsjava.String.subString(psSerial, 4, 2) );

			//Recuperar el nombre a mostrar y guardar en WAGPOP
			WMLBrowser.setEnv("WAGPOP",  WMLBrowser.getVarFromVar( "PGPNAME", sId ));
			sId = "";
		}

		//Setea primero los vars, despues el serial
		com.renmevik.wmlsjava.WMLBrowser.setVarList(     com.renmevik.wmlsjava.WMLBrowser.getVar("PGPVARS"), com.renmevik.wmlsjava.WMLBrowser.getVarFromVar("PGPVALS", sId)  );
		WMLBrowser.setEnv("WAWSER", psSerial);

		//termina porque no hay configuracion de APN
		if( sMsg.compareTo("") != 0 )
			showMsg(sMsg, pbAbort ? 14 : 10);
	}

	static void setupDial(String psUriRedial)
	{
		//var para posweb.wsc para control de dials
		com.renmevik.wmlsjava.WMLBrowser.setVarList("vTenTela;vTenTel;vTenDisc;", ";;;"); //inicializar vars de control para discadas
		com.renmevik.wmlsjava.WMLBrowser.setVar("vDlUri", psUriRedial); //uri para reintentar el discado
	}
	
	static void dial(int piPrepTel, int piShowMsg)
	{
	    // piPrepTel 2 hangs up and prepares the phone data, 1 only prepares it, and 0 dials with
	    // the vars already set.
	    WMLBrowser.setEnv("VWWAST", "0" ); //evita que entra en loop infinito, cuando reintentas despues de conectarse

		//Prepara las vars de conexion dependiendo del medio por donde este conectado
		if( piPrepTel  == 2 )
			WMLBrowser.hangUp();

		if( piPrepTel  >= 1 )
			prepTel();

		String sMCon    = WMLBrowser.getVar("vMCon");
		// Modes 70, 02 and 01 are counted as registering rather than dialling, which changes the
		// wait message. prepTel uses the same set to skip the vTenTela count.
		boolean bReg    = (sMCon.compareTo("70") == 0 |  sMCon.compareTo("02") == 0 |  sMCon.compareTo("01") == 0);

		//Id de terminal: el configurado o el derivado del serial
		String esn = !com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WATerminalID")) ? WMLBrowser.getVar("WATerminalID") : getSerie();
		WMLBrowser.setEnv("WATerminalID", esn);

		String sConnected = "";
		String sVWBINI = "";
		String sDialBg = WMLBrowser.getVar("vDIALBG");
		WMLBrowser.setVar("vDIALBG", "");

		if( !WMLBrowser.isConnected()  )
		{
			//Mostrar mensaje que esta conectando (si viene integrado con qr no mostrarlo porque inicia observer)
			if ( piShowMsg == 1 && WMLBrowser.getVar("vStQr").compareTo("") == 0 && WMLBrowser.getVar("WAINIAUTOBS").compareTo("1") != 0)
				showMsg( bReg ? "REGISTRANDO..." : "CONECTANDO...", 0);

			//Identificar la SIM en GPRS
			if( WMLBrowser.getVar("PWRLS").compareTo("3") == 0 && sDialBg.compareTo("1") != 0 )
			{
				String sSimId  = WMLBrowser.getVar("VNSIMCARDID");
				String sMsg = "";
				WMLBrowser.setVar("vDIALBG", "");

				if( sSimId.compareTo("") == 0 || sSimId.compareTo("invalid") == 0)
				{
					// Once the WATWSC deadline (in seconds) has passed, message 148 is shown.
					// Before that, a waiting text is shown instead.
					if(Lang.parseInt(WMLBrowser.getVar("WATWSC")) <=  com.renmevik.wmlsjava.System.datetime2Seconds( com.renmevik.wmlsjava.System.datetime()) )
						sMsg = getMsg(148,"");
					else
						sMsg = "AGUARDE\nIDENTIFICANDO\nDEL CHIP";

					// Status 14 ends the script at the idle screen, so no dial is attempted after
					// this message.
					if ( piShowMsg == 1 )
						showMsg(sMsg, 14);
				}
				else
				{
					//sin APN configurado, tomar los datos del SIM
					if( WMLBrowser.getVar("VNGAPN").compareTo("") == 0 )
						simId(sSimId, true);

					else if( com.renmevik.wmlsjava.String.isEmpty( com.renmevik.wmlsjava.String.trim( WMLBrowser.getVar("WAGPOP")) ) == true ){

						// Obtener el PID
						String sID = "x";
						if( com.renmevik.wmlsjava.String.length(sSimId) >= 6 )
							sID = WMLBrowser.getVarFromVar("PGPID", com.renmevik.wmlsjava.String.subString(sSimId, 4, 2) );

						//Recuperar el nombre a mostrar y guardar en WAGPOP
						WMLBrowser.setEnv("WAGPOP",  WMLBrowser.getVarFromVar( "PGPNAME", sID ) );
					}
				}						
			}

	        //dialar
	        sVWBINI = com.renmevik.wmlsjava.System.datetime( );
			// Mode 60 comes from the SDLC fallback in setVarsConexao with user and password.
			WMLBrowser.dial( ( sMCon.compareTo("60") == 0 ) ? "p" : "i" ); //'p' si el modo de conexion es 60, sino 'i'
			sConnected   = com.renmevik.wmlsjava.System.datetime( )    ;

			// Si no pudo conectarse
			if( !WMLBrowser.isConnected() )
			{
				// If the dial failed, go to the error page. Lang.abort stops this script, so the
				// code below only runs while connected.
				WMLBrowser.go("$PUER");
				Lang.abort("");
			}
		}

		if( WMLBrowser.getVar("ISANDROID").compareTo("1") != 0 )
		{
			if (piShowMsg == 1 && WMLBrowser.getVar("vStQr").compareTo("") == 0 )
				showMsg("PROCESANDO", 0);
		}

		// Si es SDLC o GPRS guardar las metricas
		if( !com.renmevik.wmlsjava.String.isEmpty(sVWBINI) && (WMLBrowser.getVar("PWRLS").compareTo("0") == 0 | WMLBrowser.getVar("PWRLS").compareTo("3") == 0) )
		{
			//M02
			if ( !com.renmevik.wmlsjava.String.isEmpty(sVWBINI) )
			{
				WMLBrowser.setEnv("M02", (com.renmevik.wmlsjava.System.datetime2Seconds(WMLBrowser.getVar("VWBMOD")) - com.renmevik.wmlsjava.System.datetime2Seconds(sVWBINI)) * 1000); addMetrica("M02", "M02");
			}

			//Tiempo de lograr conectarse
			if ( !com.renmevik.wmlsjava.String.isEmpty(sConnected) )
			{
				// M03 and M04 are recorded only when this call dialled, because sConnected stays
				// empty otherwise. Differences in seconds are multiplied by 1000, so 4 s becomes
				// 4000.
				if( WMLBrowser.getVar("VNPROT").compareTo("SDLC") == 0 )
				{
					WMLBrowser.setEnv("M04", (com.renmevik.wmlsjava.System.datetime2Seconds(sConnected)  - com.renmevik.wmlsjava.System.datetime2Seconds(WMLBrowser.getVar("VWBUP"))) * 1000); addMetrica("M04", "M04");
				}
				else
				{
					WMLBrowser.setEnv("M03", (com.renmevik.wmlsjava.System.datetime2Seconds(sConnected) - com.renmevik.wmlsjava.System.datetime2Seconds(WMLBrowser.getVar("VWBPPP"))) * 1000); addMetrica("M03", "M03");
				}				
			}
		}

		// WAD METRICAS 2.0
		addMetrica("M11", "VWNOAN");
		addMetrica("M12", "VWNOCA");
		addMetrica("M16", "VWNRS");
	}


	static void  prepTel()
	{
		int iTenTel   = Lang.parseInt(WMLBrowser.getVar("vTenTel"));
		int iTenDisc  = Lang.parseInt(WMLBrowser.getVar("vTenDisc"));
		String sMCon  = "";

		boolean bUsaNoAdm = false;

		//Reintentos en Mismo host
		if( com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("vNumIntentos")) ){
			WMLBrowser.setVar("vNumIntentos","0");
			WMLBrowser.setVar("vTipoHost","1");
		}

		int iNumIntentos = Lang.parseInt(WMLBrowser.getVar("vNumIntentos")) + 1;
		WMLBrowser.setVar("vNumIntentos",com.renmevik.wmlsjava.String.toString(iNumIntentos));

		// Once the primary host has used more than vMaxTries attempts, switch to the secondary
		// host (vTipoHost 2) and restart the count at 1. This runs before setVarsConexao, so the
		// host and phone values that follow are read for the new host.
		if( iNumIntentos > 1 && iNumIntentos > Lang.parseInt(WMLBrowser.getVar("vMaxTries"))  && WMLBrowser.getVar("vTipoHost").compareTo("1") ==0 ){
			WMLBrowser.setVar("vNumIntentos","1");
			WMLBrowser.setVar("vTipoHost","2");
		}

		//Si se agotaron los intentos, pasar al siguiente telefono
		if( iTenDisc > 0 && iTenDisc >= Lang.parseInt(WMLBrowser.getVar("vMaxTries")) )
		{
			iTenTel ++;

			iTenDisc = 0;
			WMLBrowser.setVar("vTenTel" ,  iTenTel   );
			WMLBrowser.setVar("vTenDisc" , iTenDisc  );

			// Si usar solo 1 host, ASUMIR PRIMER y UNICO HOST
			if( bUsaNoAdm  )
				iTenTel = 2;
		}


		//Por intento, leer el host del comercio
		if (iTenDisc == 0)
		{
			//Verificar el numero de intentos
			if(iTenTel >= 2)
			{
				WMLBrowser.setEnv("VWERRNO", 2109 ); //error por exceso de intentos
				WMLBrowser.go("$PUER");
				Lang.abort("");
			}

			setVarsConexao();

			sMCon  = WMLBrowser.getVar("vMCon");
			WMLBrowser.setVar("vISOCh", (WMLBrowser.getVar("VNPROT").compareTo("SDLC") != 0) ? "nac" : "SDLC"  );

			//Desescapar los valores de conexion
			unescapeVars("VNUSER,VNPASS,VNPREF,VNMI1,VNAWDT,VNTEL1,VNGAPN");

		}
		else{
			sMCon  = WMLBrowser.getVar("vMCon");
		}

		// Count this attempt, so the next call with vTenDisc above 0 reuses the connection vars
		// already loaded.
		WMLBrowser.setVar("vTenDisc" , iTenDisc + 1  );

		//Contar intentos de discado para conexiones que no son GPRS ni Ethernet
		if ( sMCon.compareTo("70") != 0  &&  sMCon.compareTo("02") != 0  &&  sMCon.compareTo("01") != 0 )
			WMLBrowser.setVar("vTenTela" , Lang.parseInt(WMLBrowser.getVar("vTenTela")) + 1  );
	}

	/*****************************************************************************************
	 * Funciones para determinar el tipo de conexion
	 *****************************************************************************************/
	static void setVarsConexao()
	{
		// WAModoConexao wins when set, otherwise PCONNMODESDEF is used. Each cria* function stores
		// the vars in an env var and returns that var's name for setVarsFromEnv.
		String sModoConexao = WMLBrowser.getVar(  com.renmevik.wmlsjava.String.isEmpty( WMLBrowser.getVar("WAModoConexao") ) ? "PCONNMODESDEF" :  "WAModoConexao"  );

		//setar los vars de la conexion
		if( sModoConexao.compareTo("02") == 0 )
			com.renmevik.wmlsjava.WMLBrowser.setVarsFromEnv( criaNoEthernet() );

		else if( sModoConexao.compareTo("10") == 0 )
			com.renmevik.wmlsjava.WMLBrowser.setVarsFromEnv( criaNoSdlc() );

		else if( sModoConexao.compareTo("70") == 0 )
			com.renmevik.wmlsjava.WMLBrowser.setVarsFromEnv( criaNoGprs()   );

		else if (WMLBrowser.getVar("WAUSER").compareTo("")!= 0 && WMLBrowser.getVar("WAPASS").compareTo("")!= 0)
		{
			//Caso no haya un modo de conexion definido, pero hay informacion de acceso
			WMLBrowser.setVarsFromEnv( criaNoSdlc() );
			// These are references to WAUSER and WAPASS. unescapeVars in prepTel later decodes
			// VNUSER and VNPASS.
			WMLBrowser.setVar("VNUSER" , "$(WAUSER)");
			WMLBrowser.setVar("VNPASS" , "$(WAPASS)");
			WMLBrowser.setVar("vMCon"  , "60");
		}

		// These three are rewritten from their own $ references after the mode-specific vars are
		// loaded.
		WMLBrowser.setVarList("VNDEVT,VNCOND,VNPROT,", "$VNDEVT;$VNCOND;$VNPROT;" );
	}


	static String criaNoEthernet()
	{
		String psVarsPosweb = "VNPROT=LAN&VNCOND=RMDM&VNDEVT=0&VNIP=" +  WMLBrowser.getVar("VNIP") +
							  "&VNNMSK="	+ WMLBrowser.getVar("VNNMSK") +
							  "&VNGWY="		+ WMLBrowser.getVar("VNGWY") +
							  "&VNDNS1="	+ WMLBrowser.getVar("VNDNS1") +
							  "&VNDNS2="	+ WMLBrowser.getVar("VNDNS2");

		//DEFINIR VARIBLES DE AMBIENTES
		WMLBrowser.setEnv("PWRLS"  , "1" );
		WMLBrowser.setEnv("VWSBAR" , "$PWSBARE");

		//SETEAR PARAMETROS DE HOSTS PARA LA CONEXION
		setParamHost("02");

		//AGREGAR VARIABLES DE OPERACIONES
		String sNoEthernet = psVarsPosweb + "&vISOCh=nac&vMCon=02";

		WMLBrowser.setEnv("WANoAdmEthernet" , sNoEthernet );
		return "WANoAdmEthernet"; //nombre de la variable de ambiente con la info de modem
	}


	static String criaNoGprs()
	{
		String psVarsPosweb = "VNPROT=PPP&VNCOND=RMDM&VNPREF=&VNDNS1=&VNDNS2=&VNDEVT=3&VNGAPN=" +  WMLBrowser.getVar("WAApn") +
							  "&VNGPIN=4&VNTEL1=*99***1#&VNMI1=&VNCHAP=" +
							  "&VNUSER=" + WMLBrowser.getVar("WAUsuario") +
							  "&VNPASS=" + WMLBrowser.getVar("WAClaveAcceso");

		//DEFINIR VARIBLES DE AMBIENTES
		WMLBrowser.setEnv("PWRLS"  , "3" ); //Definir desde que tabla leer datos del modem y host
		// PWRLS 3 makes dial identify the SIM before dialling.
		WMLBrowser.setEnv("VWSBAR" , "$PWSBARG");

		//SETEAR PARAMETROS DE HOSTS PARA LA CONEXION
		setParamHost("70");

		//AGREGAR VARIABLES DE OPERACIONES
		String sNoGprs = psVarsPosweb + "&vISOCh=nac&vMCon=70";

		WMLBrowser.setEnv("WANoAdmGprs" , sNoGprs );
		return "WANoAdmGprs"; //nombre de la variable de ambiente con la info de modem
	}

	static String criaNoSdlc()
	{
		//tipo de marcacion, por defecto 'T'
		String sPref = com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WATipoMarcacion")) ? "T" : WMLBrowser.getVar("WATipoMarcacion") ;

		// The dial prefix is the dial type (default "T") followed by the phone prefix.
		sPref += WMLBrowser.getVar(  com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAPrefijoTel")) ? "PFREFTEL":  "WAPrefijoTel" );

		//Decidir si usar tel primario y/o tel secundario
		String sTel  =  WMLBrowser.getVar("vTipoHost").compareTo("1") == 0 ?   WMLBrowser.getVar( com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WATelPrimario"))  ? "PTELPRINC": "WATelPrimario")    :
							  													 WMLBrowser.getVar( com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WATelSecundario")) ? "PTELSECUN" : "WATelSecundario");

		String psVarsPosweb = "VNPROT=SDLC&VNCOND=LMDM&VNDEVT=0&VNCONR=1200&VNAWDT=&VNWDT=-1&VNPREDIAL1=&VNTEL1=" +  sTel + "&VNPREF=" + sPref;

		//DEFINIR VARIBLES DE AMBIENTES
		WMLBrowser.setEnv("PWRLS"  , "0" ); //Definir desde que tabla leer datos del modem y host
		WMLBrowser.setEnv("VWSBAR" , "$PWSBARD");


		//SETEAR PARAMETROS DE HOSTS PARA LA CONEXION
		setParamHost("10");

		//AGREGAR VARIABLES DE OPERACIONES
		String sNoSdlc = psVarsPosweb + "&vISOCh=sdlc&vMCon=10";

		WMLBrowser.setEnv("WANoAdmDialSDLC" , sNoSdlc );
		return "WANoAdmDialSDLC";
	}

	static void unescapeVars( String psVarList )
	{
		int i, iNumElements;
		String sVarName;

		for(i = 0, iNumElements = com.renmevik.wmlsjava.String.elements(psVarList, ","); i < iNumElements; i ++) {
			sVarName = com.renmevik.wmlsjava.String.elementAt( psVarList, i, "," );
			// Empty vars are left untouched.
			if(!com.renmevik.wmlsjava.String.isEmpty( WMLBrowser.getVar( sVarName ) ))
				com.renmevik.wmlsjava.WMLBrowser.setVar( sVarName, com.renmevik.wmlsjava.URL.unescapeString( WMLBrowser.getVar(sVarName) ) );
		}
	}

	// define parameters for host
	static void setParamHost(String tpConnection){

		String sIsoHost  , sIsoPort , sTpdu, sTimeCon, sTimeRes, sNII, sMaxTries = "";
		String sDefaultTries = "2";

		//SETEAR HOST, PUERTO, TPDU PARA LA CONEXION
		if (WMLBrowser.getVar("vTipoHost").compareTo("1") == 0 ) //HOST PRINCIPAL
		{
			sIsoHost  = WMLBrowser.getVar( com.renmevik.wmlsjava.String.isEmpty( WMLBrowser.getVar("WT01HostPrincipal" ) ) ? "PHOSTPRINC" : "WT01HostPrincipal") ;
			sIsoPort  = WMLBrowser.getVar( com.renmevik.wmlsjava.String.isEmpty( WMLBrowser.getVar("WT01PuertoPrincipal") ) ? "PPORTPRINC" : "WT01PuertoPrincipal") ;

			sTpdu = WMLBrowser.getVar( com.renmevik.wmlsjava.String.isEmpty( WMLBrowser.getVar("WT01TPDUPrincipal") ) ? "PTPDUPRINC" : "WT01TPDUPrincipal");
			// The NII is the 3 characters from index 3 of the TPDU. For "6000120000" this gives
			// "012".
			sNII = com.renmevik.wmlsjava.String.subString(sTpdu,3,3);

			sTimeCon = com.renmevik.wmlsjava.String.isEmpty( WMLBrowser.getVar("WAIpHostTmoCon")     ) ? WMLBrowser.getVar("PTMOCONEX")     : WMLBrowser.getVar("WAIpHostTmoCon");
			sTimeRes = com.renmevik.wmlsjava.String.isEmpty( WMLBrowser.getVar("WT01TemporizadorRpta") ) ? WMLBrowser.getVar("PTMORESHST") : WMLBrowser.getVar("WT01TemporizadorRpta");

			if( tpConnection.compareTo("70") == 0  )
				sMaxTries = com.renmevik.wmlsjava.String.isEmpty( WMLBrowser.getVar("WAGprsReintentos") ) ? sDefaultTries : WMLBrowser.getVar("WAGprsReintentos");
			else if(tpConnection.compareTo("02") == 0  )
				sMaxTries = sDefaultTries;
		}
		else
		{
			//HOST SECUNDARIO
			sIsoHost  = WMLBrowser.getVar( com.renmevik.wmlsjava.String.isEmpty( WMLBrowser.getVar("WT01HostSecundario" ) ) ? "PHOSTSECUN" : "WT01HostSecundario") ;
			sIsoPort  = WMLBrowser.getVar( com.renmevik.wmlsjava.String.isEmpty( WMLBrowser.getVar("WT01PuertoSecundario") ) ? "PPORTSECUN" : "WT01PuertoSecundario") ;

			sTpdu = WMLBrowser.getVar( com.renmevik.wmlsjava.String.isEmpty( WMLBrowser.getVar("WT01TPDUSecundario") ) ? "PTPDUSECUN" : "WT01TPDUSecundario");
			sNII = com.renmevik.wmlsjava.String.subString(sTpdu,3,3);

			sTimeCon = com.renmevik.wmlsjava.String.isEmpty( WMLBrowser.getVar("WAIpHostAltTmoCon")     ) ? WMLBrowser.getVar("PTMOCONEX")    : WMLBrowser.getVar("WAIpHostAltTmoCon");
			sTimeRes = com.renmevik.wmlsjava.String.isEmpty( WMLBrowser.getVar("WATemporizadorRptaAlt")  ) ? WMLBrowser.getVar("PTMORESHST") : WMLBrowser.getVar("WATemporizadorRptaAlt");

			if( tpConnection.compareTo("70") == 0  )
				sMaxTries = com.renmevik.wmlsjava.String.isEmpty( WMLBrowser.getVar("WAGprsReintentosAlt") ) ? sDefaultTries : WMLBrowser.getVar("WAGprsReintentosAlt");
			else if( tpConnection.compareTo("02") == 0  )
				sMaxTries = sDefaultTries;

		}

		//Si es tipo de conexion SDLC
		if( tpConnection.compareTo("10") == 0  ){
			// For SDLC, the dial retries and dial timeouts replace the host-specific values for
			// both hosts. For types other than 70, 02 and 10, sMaxTries stays empty.
			sMaxTries = !com.renmevik.wmlsjava.String.isEmpty( WMLBrowser.getVar("WAReintentosDial") ) ? WMLBrowser.getVar("WAReintentosDial") : sDefaultTries;
			sTimeCon  = com.renmevik.wmlsjava.String.isEmpty( WMLBrowser.getVar("WATmoConexionDial") )  ? WMLBrowser.getVar("PTMOCONEX")        : WMLBrowser.getVar("WATmoConexionDial");
			sTimeRes  = com.renmevik.wmlsjava.String.isEmpty( WMLBrowser.getVar("WATmoEspDial")      )  ? WMLBrowser.getVar("PTMORESHST")        : WMLBrowser.getVar("WATmoEspDial");
		}


		WMLBrowser.setEnv("WATerminalNII", sNII );
		WMLBrowser.setEnv("vISOTpdu"  , sTpdu      );

		WMLBrowser.setEnv("vIsoHost"  , sIsoHost   );
		WMLBrowser.setEnv("vIsoPort"  , sIsoPort   );

		WMLBrowser.setEnv("vMaxTries" , sMaxTries  );

		//Host y puerto QR
		WMLBrowser.setEnv("vIsoHostQR" , WMLBrowser.getVar( "PHOSTQR" ) );
		WMLBrowser.setEnv("vIsoHost2QR", WMLBrowser.getVar( "PHOSTQR2" ) );
		WMLBrowser.setEnv("vIsoPortQR" , WMLBrowser.getVar( "PPORTQR" ) );

		// TIEMPOS DE ESPERA DE CONEXION Y RESPUESTA
		WMLBrowser.setEnv("VNCONNTO", 	com.renmevik.wmlsjava.String.length(sTimeCon) == 4?  com.renmevik.wmlsjava.String.subString(sTimeCon,2,2) : sTimeCon);
		// A 4-character timeout keeps only its last two characters, so "0030" becomes "30". Any
		// other length is passed through as is. The same rule applies to VNCONNTO above.
		WMLBrowser.setEnv("VWTRTO", 	com.renmevik.wmlsjava.String.length(sTimeRes) == 4?  com.renmevik.wmlsjava.String.subString(sTimeRes,2,2) : sTimeRes);
	}

	/*****************************************************************************************
	 * Funciones para guardar en la base las metricas
	 *****************************************************************************************/
	static void addMetrica(String psMetrica, String psEstatistica)
	{
		int iRS = RecordStore.openStore("rsMetricas", true);

		if( isvalid(iRS) )
		{
			//Insertar el registro
			RecordStore.addRecord( iRS, psMetrica + ";" + WMLBrowser.getVar(psEstatistica)  ); //no hace trim

			//setear a vacio la variable
			WMLBrowser.setEnv(psEstatistica, "");
			RecordStore.closeStore(iRS);
		}
	}


	/*****************************************************************************************
	 * Funciones para mostrar mensajes
	 *****************************************************************************************/
	static boolean bit(int piBit, int piValor)
	{
		// True only when every bit set in piBit is also set in piValor.
		return (( piValor & piBit ) == piBit );
	}

	static String getBit(int piBit, int piValor)
	{
		 return bit(piBit, piValor) ? "1" : "0";
	}

	/*
	 *
	 * <p><b>Bitmaps del Modo</b>
	 *			<br>1 : Guarda el mensaje en vLastMsg
	 *			<br>2 : Sonido al mostrar.
	 *			<br>4 : Ir a la pantalla inicial (PUIDLE). Corta la ejecucion del script de llamada.
	 *			<br>8 : Esperar el tiempo de PTMR y continuar la ejecucion del script de llamada.
	 *			<br>16: alineamiento a la izquierda
	 *
	*/
	static void showMsg(String psMsg, int piStatus)
	{
		//permitir alinear a la izquierda
		Dialogs.setAlignment("center");
		// Alignment is reset to center on every call, so bit 16 affects only this message.
		if( bit(16,piStatus))
			Dialogs.setAlignment("left");

		// Guarda el mensaje en vLastMsg
		if (bit(1, piStatus))
			WMLBrowser.setVar("vLastMsg", psMsg);

		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] SHOW MSG=[" + psMsg + "]");
		
		//Mostrar alerta o mensaje por html
		if( WMLBrowser.getVar("ISANDROID").compareTo("1") == 0 && WMLBrowser.getVar("vError").compareTo("1") == 0 ){
			// On Android with vError set, the reprobada page is shown and the script aborts, so
			// the beep, wait and idle bits are never reached.
			WMLBrowser.setVar("vMensajeError",psMsg);
			WMLBrowser.setVar("vError","0");
			WMLBrowser.go("$(P)Tx.wml#reprobada");
			Lang.abort("");
		}//solo mostrar cuando no este atendido por el observer
		else if( Lang.parseInt(WMLBrowser.getVar("vCierreObserver")) < 1 )
			Dialogs.show( "\n" + psMsg );

		// Sonido al mostrar.
		if (bit(2, piStatus))
			WMLBrowser.beep("long", 1);

		// Esperar el tiempo de PTMR y continuar la ejecucion del script de llamada.
		if (bit(8, piStatus))
			wait(0,0);

		// Ir a la pantalla inicial (PUIDLE). Corta la ejecucion del script de llamada.
		if(  bit( 4, piStatus) )
		{
			WMLBrowser.go("$(PUIDLE)");
			Lang.abort("");
		}
	}

	// Obtiene los mensajes de la dabatase
	static void showMsgDb(int piMsgId, String psReplace, int piStatus)
	{
		showMsg( getMsg( piMsgId, psReplace), piStatus );
	}

	//psReplace Reemplazar string XX
	static String getMsg(int piMsgId, String psReplace)
	{
		// Id negativo: devolver el texto de reemplazo
		if (piMsgId < 0)
			return psReplace;

		//Calcular en que vista esta, cada columna es una vista 01 a 99
		String sView = com.renmevik.wmlsjava.String.toString(piMsgId / 100);

		// The message id splits into a view and a key. For 184 the view is "1" and the key is
		// "84", padded to two digits. Field 2 of the matching record is the text.
		String sMsg = com.renmevik.wmlsjava.String.elementAt( findFuncRecord(sView, "", piMsgId % 100, 2), 2, ";" );

		// se reemplaza info dinamica a mostrar, ej: "ERROR DE ConexionXX" a "ERROR DE Conexion: Reintentando"
		if (psReplace.compareTo("") != 0)
			sMsg = com.renmevik.wmlsjava.String.replace(sMsg, "XX", psReplace);

		// No mostrar mensajes vacios
		if (sMsg.compareTo("") == 0)
			sMsg = "PROCESANDO..";

		//Colocar salto de linea
		return com.renmevik.wmlsjava.String.replace(sMsg, "\\n", "\n");
	}

	// Funciones varias para usar con los records
	static String findRecord(String psDbName, String psView, String psKey, int piKeyPos, boolean pbOrdered)
	{
		//Hace el open store
		int   iRs  = com.renmevik.wmlsjava.RecordStore.openStore(psDbName, false);
		String sRec = "";

		if( isvalid(iRs) )
		{
			if( com.renmevik.wmlsjava.RecordStore.setView(iRs, psView, 0, ";") > 0 )
			{
				//Consultar por clave
				int iId = com.renmevik.wmlsjava.RecordStore.findRecord(iRs, psKey, piKeyPos, ";", pbOrdered);
				if( isvalid(iId) )
					sRec = com.renmevik.wmlsjava.RecordStore.getRecord(iRs, iId);
			}

			//cierrar base de datos
			com.renmevik.wmlsjava.RecordStore.closeStore(iRs);
		}

		return sRec;
	}

	static String findFuncRecord(String psView, String psKeyPrefix, int piKey, int piViewSize)
	{
		// Buscar en la base func por la clave rellenada con ceros
		return findRecord("func", psView, psKeyPrefix + com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(piKey), "0", piViewSize), 1, true);
	}

	/*
	 * funciones para obtener los msgs de host del nuevo formato
	 *
	 */
	public static void showMsgHost(String psErrorCode, int piStatus)
	{
		showMsg( getHostErrorMsg(psErrorCode), piStatus );
	}

	public static String getHostErrorMsg(String psErrorCode)
	{
		return com.renmevik.wmlsjava.String.elementAt( findFuncRecord("H", "", Lang.parseInt(psErrorCode), 2), 2, ";" ); //si no encuentra el errorcode devuelve vacio
	}


	static void wait(int piBeginTicks, int piDelay) {
		int
			iTicksPerSecond = 50,
			lastTimer;

		// The target is measured in ticks at 50 per second. With piDelay <= 0 the delay comes from
		// PTMR in seconds, so PTMR=3 gives a target 150 ticks past the start.
		lastTimer = ( piBeginTicks > 0 ? piBeginTicks : com.renmevik.wmlsjava.System.currentTicks() ) + ( (piDelay <= 0 ? Lang.parseInt(WMLBrowser.getVar("PTMR")) :  piDelay) * iTicksPerSecond);

		// This is a busy wait: the loop spins until the tick counter passes the target.
		while(lastTimer > com.renmevik.wmlsjava.System.currentTicks()) {

		}
	}
	
	/*
		Obtiene los numeros aumentados segun funcion del pos web
	*/
	public static String getNext(String nome, int vPadLeft){

		String sMaxValue = com.renmevik.wmlsjava.String.padLeft("","9",vPadLeft);
		int num = Lang.parseInt(WMLBrowser.getVar(nome));
		// Wraps to 1 once the value reaches the all-nines maximum. With vPadLeft 3, "999" becomes
		// "001" and "041" becomes "042".
		num = num == Lang.parseInt(sMaxValue) ? 1 : num+1;

		String sNext = com.renmevik.wmlsjava.String.padLeft( com.renmevik.wmlsjava.String.toString( num ),"0",vPadLeft );
		WMLBrowser.setEnv(nome,sNext);

		WMLBrowser.setVar("vUpdateComercio", "1");
		return sNext;
	}

	public static String getTicket() {

		//Obtener numero de ticket
		int num = Lang.parseInt( WMLBrowser.getVar("WAReferencia") );
		// Values below 1 become 1, and the result is padded to 4 digits, so 7 becomes "0007".
		num = num >= 1  ? num : 1;

		String sTicket = com.renmevik.wmlsjava.String.padLeft( com.renmevik.wmlsjava.String.toString(num), "0", 4 );
		WMLBrowser.setEnv("WAReferencia", sTicket);
		return sTicket;
	}

	// Normaliza el nro de lote a 3 digitos
	public static String getLote() {

		//Obtener numero de lote
		String sLote = com.renmevik.wmlsjava.String.padLeft( com.renmevik.wmlsjava.String.toString( Lang.parseInt( WMLBrowser.getVar("WALote") ) ), "0", 3 );
		// Stores the normalized value back, so 5 is kept as "005".
		WMLBrowser.setEnv("WALote", sLote);
		return sLote;
	}


	// Obtiene los ultimos 8 digitos numericos del serial
	public static String getSerie() {
		String sRaw = WMLBrowser.getVar("SERLNO");
		int num = com.renmevik.wmlsjava.String.length(sRaw);
		String ret = "";

		// obtener solo caracteres numeros
		for(int index = 0; index < num; index++) {
			if(com.renmevik.wmlsjava.String.isNumeric( com.renmevik.wmlsjava.String.charAt( sRaw, index ) )) {
				ret += com.renmevik.wmlsjava.String.charAt( sRaw, index );
			}
		}
		sRaw = ret;

		// Keeps the last 8 of the digits collected above. For SERLNO "SN-12345678901" the digits
		// are "12345678901" and the result is "45678901".
		return com.renmevik.wmlsjava.String.subString( sRaw, com.renmevik.wmlsjava.String.length( sRaw ) - 8, 8 );
	}

	// Generico para procesar operaciones, cada operacion definira que funcion usar
	public static void processISO(){


		// Si tiene operativas pendientes de reverso, confirmar o reversar primero
		WMLBrowser.setVar("vDlUri","$(P)posserv2.wsc#processISO()");

		//Conectar en caso no se este conectado
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] posserv2 = =[call dial]");
		posserv2.dial(1, 1);
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] posserv2 = =[dial ok]");


		WMLBrowser.setVar( "vURLAfterSendReversal", "$(P)posserv2.wsc#continueProcessISO()"  );

		// Enviar y confirmar reversos
		WMLBrowser.go("$(P)sendReversal.wsc#send()");
		// Control passes to sendReversal, which continues at vURLAfterSendReversal.
		Lang.abort("");		

	}

	// La operativa ya debe estar definida correctamente antes de llamar a esta funcion
	public static void continueProcessISO(){

		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] posserv2 = =[continueProcessISO]");

		if( WMLBrowser.getVar("vTipoServ").compareTo("T") == 0  )
			WMLBrowser.go("$(P)posservFmt.wsc#formatISOFieldsConCard()");//Servicios con card
		else if( WMLBrowser.getVar("vTipoServ").compareTo("S") == 0  )
			WMLBrowser.go("$(P)posservFmt.wsc#formatISOFieldsSinCard()");

		// A vTipoServ other than "T" or "S" only stops the script.
		Lang.abort("");
	}
}
