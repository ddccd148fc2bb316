/*
 * Runs the terminal's maintenance menu as script functions called from WML cards: login by fixed
 * password, stored encrypted password or one-time token, then the menus for connection, serial
 * port, pin pad, clock, password, app removal, remote upload and scheduled-load screens. State
 * passes through browser variables read with getVar: v-prefixed ones hold what a card shows or
 * edits, and setEnv writes the settings the terminal keeps. Every screen text comes from getMsg.
 * Most handlers end by calling go or showMsg, and showMsg aborts the script after navigating, so
 * no caller statement after it runs. switchError turns connection and download error codes into a
 * message, a redial or a resume.
 */
package com.sylefen.pwjar.scripts;

import com.renmevik.wmlsjava.Console;
import com.renmevik.wmlsjava.Crypto;
import com.renmevik.wmlsjava.Dialogs;
import com.renmevik.wmlsjava.File;
import com.renmevik.wmlsjava.ISO;
import com.renmevik.wmlsjava.Lang;
import com.renmevik.wmlsjava.RecordStore;
import com.renmevik.wmlsjava.WMLBrowser;
import com.renmevik.wmlsjava.Wmls2Java;

/**
 * Wmls2Java class mam
 */
public class mam extends Wmls2Java {
	
	/**
	 * function getMsg<p>
	 * @param int cod
	 */
	static String getMsg(int cod)
	{
	    // Messages are stored 20 per variable, so the code picks both the variable and the slot
	    // within it. For cod 31, linha = 30/20+1 = 2 and pos = 30%20 = 10, so text is read from
	    // WAMSG2 plus the VWLANG suffix, at index 10.
	    int linha;
	    int pos;
	    String msgs;
	    linha = ((cod - 1) / 20) + 1;
	    pos = (cod - 1) % 20;
	    msgs = WMLBrowser.getVar("WAMSG" + com.renmevik.wmlsjava.String.toString(linha) + WMLBrowser.getVar("VWLANG"));
	    // The variable holds the 20 texts separated by "|", and pos is zero-based. The
	    // two-character sequence "/n" in a stored text is turned into a real line break.
	    msgs = com.renmevik.wmlsjava.String.elementAt(msgs, pos, "|");
	    msgs = com.renmevik.wmlsjava.String.replace(msgs, "/n", "\n");
	
	    return msgs;
	}
	
	/**
	 * function isAlwaysOn<p>
	 */
	static int isAlwaysOn()
	{
	    // Returns 0 only when VNDEVT parses to 0 and VNPROT is not "LAN". Any other device type,
	    // or a LAN protocol, gives 1.
	    if(Lang.parseInt(WMLBrowser.getVar("VNDEVT")) == 0 && WMLBrowser.getVar("VNPROT").compareTo("LAN") != 0) {
			return 0;
		}
	    else {
			return 1;
		}
	}
	
	/**
	 * function modulo11<p>
	 * @param String sInput
	 */
	static String modulo11(String sInput)
	{
	    // Weights are applied from the rightmost digit of sInput leftwards, cycling 2 through 9.
	    // The sum times 10, modulo 11, is the digit, and a remainder of 10 becomes 0. Worked: for
	    // "1234567" the sum is 7*2+6*3+5*4+4*5+3*6+2*7+1*8 = 112, and 1120 % 11 = 9, giving "9".
	    String sPesos = "2345678923456789";
	    
	    int iSoma, iIdx, iStartIdx;
	    
	    iSoma = 0;
	    iIdx = 0;
	    // The loop starts at the last character, so iIdx counts positions from the right and
	    // selects the weight.
	    iStartIdx = com.renmevik.wmlsjava.String.length(sInput) - 1;
	    
	    for ( int iInd = iStartIdx; iInd >= 0; iInd-- )
	    {
	        int iAtual, iPeso;
	    
	        iAtual = Lang.parseInt(com.renmevik.wmlsjava.String.charAt(sInput, iInd));
	        iPeso = Lang.parseInt(com.renmevik.wmlsjava.String.charAt(sPesos, iIdx));
	        iSoma += (iAtual * iPeso);
	        iIdx++;
	    }
	    
	    int iResto = iSoma * 10 % 11;
	    int iDigito;
	    iDigito = iResto;
	    
	    if (iDigito >= 10)
	        iDigito = 0;
	        
		return com.renmevik.wmlsjava.String.toString(iDigito);

	}
	
	/**
	 * function waitTimer<p>
	 * @param int timerBegin
	 * @param int timerValue
	 */
	static void waitTimer(int timerBegin, int timerValue)
	{
	    // Busy-waits until currentTicks reaches timerBegin + timerValue*100. For example,
	    // switchError passes 600, which adds 60000 ticks. A zero or negative timerValue returns at
	    // once.
	    if (timerValue > 0)
	    {   
	        int lastTimer;
	    
	        lastTimer = timerBegin + (timerValue * 100);
	        while (lastTimer > com.renmevik.wmlsjava.System.currentTicks());
	    }
	}
	
	/**
	 * goLoginCard - Manda para o Card de solicitacao de senha
	 * @args none
	 */
	public static void goLoginCard()
	{
	    // Sets the card's labels before navigating. A token is only generated when WATOKEN is
	    // empty, so the same token stays valid across repeated visits until validaSenhaTk clears
	    // it after success.
	    WMLBrowser.setVar("vMsgVolta", getMsg(31));
	    WMLBrowser.setVar("vMsgSenha", getMsg(54));
	
	    if (WMLBrowser.getVar("WASENHATK").compareTo("1") == 0)
	    {
	        if (WMLBrowser.getVar("WATOKEN").compareTo("") == 0)
	            geraToken();
	
	        WMLBrowser.go("$(P)mam.wml#loginTk");
	    }
	    else
	        WMLBrowser.go("$(P)mam.wml#login");
	}
	
	/**
	 * geraToken - Gera senha dinamica
	 * @args none
	 */
	static void geraToken()
	{
	    // Builds seven random digits from Lang.random(9), which gives 0 to 9 per digit, then
	    // appends the modulo11 check digit for an 8-character token. The token is stored in the
	    // environment, where validaSenhaTk reads it.
	    int ind;
	    String sToken, sAtual, sDigVer;
	    
	    sToken = "";
	
	    for (ind = 0; ind < 7; ind++)
	    {
	        sAtual = com.renmevik.wmlsjava.String.toString(Lang.random(9));
	        sToken = sToken + sAtual;
	    }
	    
	    sDigVer = modulo11(sToken);
	    sToken = sToken + sDigVer;
	
	    WMLBrowser.setEnv("WATOKEN", sToken);
	}
	
	/**
	 * validaSenhaTk - Trata o evento "onEnterForward" da primeira pagina - card pedindo senha de Token
	 * @args none
	 */
	public static void validaSenhaTk()
	{
	    // The expected answer is derived from the token: the first 6 characters of its MD5 result
	    // are read as hex, converted to a decimal string, cut to 6 characters and padded with "0"
	    // on the right to length 6. That string must equal what the user typed.
	    String sen = WMLBrowser.getVar("vSenAtual");
	    
	    Crypto.hashInit("MD5");
	    Crypto.hashUpdate(WMLBrowser.getVar("WATOKEN"));
	    if (com.renmevik.wmlsjava.String.padRight(com.renmevik.wmlsjava.String.subString(com.renmevik.wmlsjava.String.toString(ISO.hexToInt(com.renmevik.wmlsjava.String.subString(Crypto.hashFinal(), 0, 6), true)), 0, 6), "0", 6).compareTo(sen) == 0)
	    {
	        labelMT();
	        // On success, WATEOK "ok" marks full access and WATOKEN is emptied, so the next
	        // goLoginCard creates a new token.
	        WMLBrowser.setEnv("WATEOK", "ok");
	        WMLBrowser.setEnv("WATOKEN", "");
	        WMLBrowser.go("$(P)mam.wmlsc#goMenuCard()");
	    }
	    else
	        showMsg(getMsg(8), "#msg", "$(P)mam.wmlsc#goLoginCard()");
	}
	
	/**
	 * validaSenha - Trata o evento "onEnterForward" da primeira pagina - card pedindo senha
	 * @args none
	 */
	public static void validaSenha()
	{
	    // Checks two levels of access. A match with PWCRKEY, or an empty PWCRKEY, sets WATEOK to
	    // "ok" and sets up the work-menu slots. A match with the encrypted WACFKEY sets WATEOK to
	    // "" and skips labelMT. Anything else shows message 8 and returns to the login card.
	    String sen = WMLBrowser.getVar("vSenAtual");
	    
	    if (  (WMLBrowser.getVar("PWCRKEY").compareTo(sen) == 0)
	        || (WMLBrowser.getVar("PWCRKEY").compareTo("") == 0))
	    {
	        labelMT();
	        WMLBrowser.setEnv("WATEOK", "ok");
	        WMLBrowser.go("$(P)mam.wmlsc#goMenuCard()");
	    }
	    else if (WMLBrowser.getVar("WACFKEY").compareTo(Crypto.encrypt(sen, getKey())) == 0)
	    {
	        WMLBrowser.setEnv("WATEOK", "");
	        WMLBrowser.go("$(P)mam.wmlsc#goMenuCard()");
	    }
	    else
	        showMsg(getMsg(8), "#msg", "$(P)mam.wmlsc#goLoginCard()");
	}
	
	/**
	 * goMenuCard - Manda para o Card do Menu Principal
	 * @args none
	 */
	public static void goMenuCard()
	{
	    // newContext clears the browser's variables and history first, so every label the menu
	    // cards use is set again below.
	    WMLBrowser.newContext();
	
	    WMLBrowser.setVar("vMsgCancTA", getMsg(112));
	    WMLBrowser.setVar("vMsgConfig", getMsg(51));
	    WMLBrowser.setVar("vMsgAlterarSenha", getMsg(55));
	    WMLBrowser.setVar("vMsgMenuTecnico", getMsg(56));
	    WMLBrowser.setVar("vMsgVersoes", getMsg(57));
	    WMLBrowser.setVar("vMsgTelecarga", getMsg(46));
	    WMLBrowser.setVar("vMsgSair", getMsg(58));
	
	    // Messages for config
	    WMLBrowser.setVar("vMsgConexao", getMsg(59));
	    WMLBrowser.setVar("vMsgURL", getMsg(60));
	    WMLBrowser.setVar("vMsgCarga", getMsg(61));
	    WMLBrowser.setVar("vMsgPort", getMsg(62));
	    WMLBrowser.setVar("vMsgDispositivo", getMsg(63));
	    WMLBrowser.setVar("vMsgDesativado", getMsg(64));
	    WMLBrowser.setVar("vMsgBarcode", getMsg(65));
	    WMLBrowser.setVar("vMsgKeyboard", getMsg(66));
	    WMLBrowser.setVar("vMsgGenerico", getMsg(67));
	    WMLBrowser.setVar("vMsgCashRegister", getMsg(68));
	    WMLBrowser.setVar("vMsgSpeed", getMsg(69));
	    WMLBrowser.setVar("vMsgDataBits", getMsg(70));
	    WMLBrowser.setVar("vMsgParity", getMsg(71));
	    WMLBrowser.setVar("vMsgNoParity", getMsg(72));
	    WMLBrowser.setVar("vMsgEven", getMsg(73));
	    WMLBrowser.setVar("vMsgOdd", getMsg(74));
	    WMLBrowser.setVar("vMsgStopBits", getMsg(75));
	    WMLBrowser.setVar("vMsgReceipt", getMsg(76));
	    WMLBrowser.setVar("vMsgModel", getMsg(77));
	
	    //Messages for Alterar Senha pages
	    WMLBrowser.setVar("vMsgSenhaAtual", getMsg(78));
	    WMLBrowser.setVar("vMsgSenhaNova", getMsg(79));
	    WMLBrowser.setVar("vMsgConfirma", getMsg(80));
	
	    // Messages for the technical menu
	    WMLBrowser.setVar("vMsgSenhaTec", getMsg(81));
	    WMLBrowser.setVar("vMsgBuscarTA", getMsg(82));
	    WMLBrowser.setVar("vMsgRemoverAplic", getMsg(83));
	    WMLBrowser.setVar("vMsgAlterarRelogio", getMsg(84));
	    WMLBrowser.setVar("vMsgData", getMsg(85));
	    WMLBrowser.setVar("vMsgHora", getMsg(86));
	    WMLBrowser.setVar("vMsgConfirmaCarga", getMsg(87));
	    WMLBrowser.setVar("vMsgConfirmaHabilitacao", getMsg(88));
	    WMLBrowser.setVar("vMsgTCDesmarcada", getMsg(89));
	    WMLBrowser.setVar("vMsgConfirmaLimpTC", getMsg(90));
	    WMLBrowser.setVar("vMsgConfirmaRemocao", getMsg(91));
	    WMLBrowser.setVar("vMsgConfirmaAtualizacao", getMsg(92));
	    WMLBrowser.setVar("vMsgRecTA", getMsg(93));
	    WMLBrowser.setVar("vMsgVerificarTA", getMsg(94));
	    WMLBrowser.setVar("vMsgEnableDLD", getMsg(110));
	    WMLBrowser.setVar("vMsgStats", getMsg(113));
	    WMLBrowser.setVar("vMsgCerts", getMsg(115));
	
	    //Back to application option in the menu
	    if ( ( WMLBrowser.getVar("PSHOWBACKTOAPPOPT").compareTo("1") == 0 )
	         && ( WMLBrowser.getVar("WAUTOCHOICE").compareTo("") != 0 ) )
	    {
	        WMLBrowser.setVar("vShowBackToAppOption", "10." + WMLBrowser.getVar("WAUTOCHOICE"));
	        WMLBrowser.setVar("vShowBackToAppOptionURL", "pwmam://" + WMLBrowser.getVar("WAUTOCHOICE") );
	    }
	
	    WMLBrowser.go("$(P)mam.wml#menu");
	}
	
	/**
	 * Habilita o download dos pacotes limitados a um periodo de tempo.
	 */
	public static void enableDLD()
	{
	    // Stores the first 8 characters of System.datetime in WDLDOFF, then erases the file
	    // f:pwdld.off before returning to the menu.
	    WMLBrowser.setEnv("WDLDOFF", com.renmevik.wmlsjava.String.subString(com.renmevik.wmlsjava.System.datetime(), 0, 8));
	    File.erase("f:pwdld.off");
	
	    WMLBrowser.go("$(P)mam.wmlsc#goMenuCard()");
	}
	
	/**
	 * validaSenha2 - Trata o evento "onEnterForward" da segunda pagina - card pedindo senha, efetua a validacao da senha
	 * @args none
	 */
	public static void validaSenha2()
	{
	    // A second-level check that accepts only PWCRKEY. Unlike validaSenha, an empty PWCRKEY
	    // passes only if the typed value is also empty, and the encrypted WACFKEY is not
	    // consulted.
	    if (WMLBrowser.getVar("PWCRKEY").compareTo(WMLBrowser.getVar("vSenAtual")) != 0)
	        showMsg(getMsg(8), "#msg", "#login2");
	    else
	    {
	        labelMT();
	        WMLBrowser.setEnv("WATEOK", "ok");
	        WMLBrowser.go("#login2ok");
	    }
	}
	
	/**
	 * versoes - Monta a mensagem com as versoes dos TAs instalados
	 * @args none
	 */
	public static void versoes()
	{
	    // Walks every record of the "ta" store and lists fields 0, 2 and 3 of each ";"-separated
	    // record under a running index. The header with the total count is prepended after the
	    // loop, once atual is known.
	    int atual, id, rs;
	
	    String record, msg;
	    
	    atual = 0;
	    msg = "";
	
	    // When the store cannot be opened, the loop is skipped and the screen reports a count of
	    // 0.
	    rs = RecordStore.openStore("ta", false);
	    if(isvalid(rs)) {
			for(id = RecordStore.getNextRecordId(rs, 0); isvalid(id); id = RecordStore.getNextRecordId(rs, id))
	        {
	            String nome, versao, edicao;
	    
	            record = RecordStore.getRecord(rs, id);
	            nome = com.renmevik.wmlsjava.String.elementAt(record, 0, ";");
	            versao = com.renmevik.wmlsjava.String.elementAt(record, 2, ";");
	            edicao = com.renmevik.wmlsjava.String.elementAt(record, 3, ";");
	            atual++;
	            msg = msg + "\n" + getMsg(105) + ": " + com.renmevik.wmlsjava.String.toString(atual) + "\n"
	                    + getMsg(106) + ": " + nome + "\n"
	                    + getMsg(107) + ": " + versao + "\n"
	                    + getMsg(108) + ": " + edicao + "\n";
	        }
	    }
	    RecordStore.closeStore(rs);
	
	    msg = "POSWEB: $(#VWVER)$(#VWSVER)\n" + getMsg(109) + ": " + com.renmevik.wmlsjava.String.toString(atual) + "\n" + msg + "\n";
	    showMsg(msg, "#versoes", "$(P)mam.wmlsc#goMenuCard()");
	}
	
	/**
	 * telecarga - Exibe a data e hora para o qual a TC esta agendada
	 * @args none
	 */
	public static void telecarga()
	{
	    String msg;
	
	    // Chooses one of three texts. A non-empty WATC gives message 9. If no load is scheduled,
	    // message 11 is shown. Otherwise message 10 is followed by the formatted date. WAENTCAL
	    // and WATCAL hold the names of other variables, which are read with a second getVar.
	    if (WMLBrowser.getVar("WATC").compareTo("") != 0)
	        msg = getMsg(9);
	    else if ((WMLBrowser.getVar(WMLBrowser.getVar("WAENTCAL")).compareTo("1") != 0) ||
	            (WMLBrowser.getVar(WMLBrowser.getVar("WATCAL")).compareTo("") == 0))
	        msg = getMsg(11);
	    else
	    {
	        String data;
	    
	        // The stored value is read by position: characters 0-3 are the year, 4-5 the month,
	        // 6-7 the day, 8-9 the hour and 10-11 the minute. The month number is used as an index
	        // into the ";" list in WAMES plus the language suffix, giving the day, month name,
	        // year, hour:minute format.
	        data = WMLBrowser.getVar(WMLBrowser.getVar("WATCAL"));
	        data = com.renmevik.wmlsjava.String.subString(data, 6, 2) + "/" +
	               com.renmevik.wmlsjava.String.elementAt(WMLBrowser.getVar("WAMES" + WMLBrowser.getVar("VWLANG")), Lang.parseInt(com.renmevik.wmlsjava.String.subString(data, 4, 2)), ";") + "/" +
	               com.renmevik.wmlsjava.String.subString(data, 0, 4) + " " +
	               com.renmevik.wmlsjava.String.subString(data, 8, 2) + ":" +
	               com.renmevik.wmlsjava.String.subString(data, 10, 2);
	
	        msg = getMsg(10) + data;
	    }
	    showMsg(msg, "#msg", "$(P)mam.wmlsc#goMenuCard()");
	}
	
	/**
	 * loadConfigVars - Carrega variaveis de configuracao com os dados gravados na flash
	 * @args none
	 */
	public static void loadConfigVars()
	{
	    String con;
	    // The PWCCDLD profile is read from the environment through varsServConn. Any other profile
	    // is read from its record in the pwmamtel store, and varsServConn is the fallback when no
	    // record exists.
	    con = WMLBrowser.getVar("vConfigCon");
	    if (con.compareTo("PWCCDLD") == 0)
	        varsServConn(0);
	    else
	    {
	        int rs, id;
	
	        rs = RecordStore.openStore("pwmamtel", true);
	        // showMsg aborts, so an invalid store never reaches findRecord.
	        if (!isvalid(rs))
	        {
	            RecordStore.closeStore(rs);
	            showMsg(getMsg(1) + " 54", "#msg", "$(P)mam.wmlsc#goMenuCard()");
	        }
	        // A record is ";"-separated: element 0 is the profile name, matched here, and each
	        // later element is NAME=value. These pairs are copied into vNAME variables for the
	        // editing card. The loop starts at 1 to skip the name. salvaConfigDiscCtx writes
	        // records in this same layout.
	        id = RecordStore.findRecord(rs, con, 0, ";", false);
	        if (isvalid(id) && (id != 0))
	        {
	            String record, token;
	            int    qtd;
	
	            record = RecordStore.getRecord(rs, id);
	            qtd = com.renmevik.wmlsjava.String.elements(record, ";");
	            com.renmevik.wmlsjava.String.setElementsPos(record, ";", qtd);
	            for (int i = 1; i < qtd; i++)
	            {
	                String name;
	
	                token = com.renmevik.wmlsjava.String.elementAtPos(i);
	                name  = com.renmevik.wmlsjava.String.elementAt(token, 0, "=");
	                WMLBrowser.setVar("v"+name, com.renmevik.wmlsjava.String.elementAt(token, 1, "="));
	            }
	        }
	        else
	            varsServConn(0);
	        RecordStore.closeStore(rs);
	    }
	
	    // Maps the device settings to the connection type the card shows: VNDEVT "3" gives 1 and
	    // "2" gives 2. VNDEVT "0" with protocol LAN gives 3, or 4 when VNWLWM is set. An empty
	    // VNDEVT with LAN gives 5, and every other case gives 0. salvaConfigDisc reverses this
	    // mapping.
	    String devt = WMLBrowser.getVar("vVNDEVT");
	    String conType ="0";
	    if (devt.compareTo("3") == 0)
	        conType = "1";
	    else
	        if (devt.compareTo("2") == 0)
	            conType = "2";
	        else
	            if (devt.compareTo("0") == 0)
	            {
	                if (WMLBrowser.getVar("vVNPROT").compareTo("LAN") == 0)
	                {
	                    if (WMLBrowser.getVar("vVNWLWM").compareTo("") == 0)
	                        conType = "3";
	                    else
	                        conType = "4";
	                }
	            }
	            else
	                if(devt.compareTo("") == 0)
	                {
	                  if (WMLBrowser.getVar("vVNPROT").compareTo("LAN") == 0)
	                      conType = "5";
	                }
	
	
	    WMLBrowser.setVar("vConType", conType);
	
	    WMLBrowser.setVar("vMsgDiscado", getMsg(95));
	    WMLBrowser.setVar("vMsgViaCabo", getMsg(96));
	    WMLBrowser.setVar("vMsgNaoEspTom", getMsg(97));
	    WMLBrowser.setVar("vMsgEspTom", getMsg(98));
	    WMLBrowser.setVar("vMsgTent", getMsg(99));
	    WMLBrowser.setVar("vMsgUsuario", getMsg(100));
	    WMLBrowser.setVar("vMsgSenha", getMsg(54));
	    WMLBrowser.setVar("vMsgModemExt", getMsg(101));
	    WMLBrowser.setVar("vMsgModemInt", getMsg(102));
	    WMLBrowser.setVar("vMsgDeshabilitado", getMsg(103));
	    WMLBrowser.setVar("vMsgServidor", getMsg(104));
	
	    WMLBrowser.go("$(P)mamconn.wml#configDev");
	}
	
	/**
	 * funcao utilitaria para executar varredura na lista de variaveis de servidor de conexao
	 * @args int tipo
	 * tipo: 0- Le do ambiente e coloca nas variaveis de memoria
	 * tipo: 1- Carrega no ambiente o valor das variaveis em memoria
	 * tipo: 2- Retorna uma lista com o formato ;<VARIAVEL>=<valor>
	 */
	static String varsServConn(int tipo)
	{
	    // Walks the names in the ";" list WASCLIST. Mode 0 copies each NAME into vNAME, and mode 1
	    // copies vNAME back into the environment. Mode 2 returns the pairs without changing
	    // anything: for a list "A;B" it returns ";A=" + vA + ";B=" + vB. Other modes return "" and
	    // do nothing.
	    int i, qtd;
	    String lista, nome, ret;
	
	    // serv de conexao
	    lista = WMLBrowser.getVar("WASCLIST");
	    qtd = com.renmevik.wmlsjava.String.elements(lista, ";");
	    ret = "";
	    for(i=0; i<qtd; i++)
	    {
	        nome = com.renmevik.wmlsjava.String.elementAt(lista, i, ";");
	        if (tipo == 0)
	            WMLBrowser.setVar("v"+nome, WMLBrowser.getVar(nome));
	        else
	            if (tipo == 1)
	                WMLBrowser.setEnv(nome, WMLBrowser.getVar("v"+nome));
	            else
	                if (tipo == 2)
	                    ret = ret + ";" + nome + "=" + WMLBrowser.getVar("v"+nome);
	    }
	    return ret;
	}
	
	/**
	 * salvaConfigTerm - Seta variveis de ambiente com os dados de dir.web e telecarga preenchidos na tela de configuracao
	 * @args none
	 */
	public static void salvaConfigTerm()
	{
	    // Copies the three edited fields into the environment unchanged and shows message 12.
	    WMLBrowser.setEnv("PWMAMTERM", WMLBrowser.getVar("vPWMAMTERM"));
	    WMLBrowser.setEnv("PWCUSTOM", WMLBrowser.getVar("vPWCUSTOM"));
	    WMLBrowser.setEnv("PWMAMURL", WMLBrowser.getVar("vPWMAMURL"));
	    showMsg(getMsg(12), "#msg", "$(P)mam.wmlsc#goMenuCard()");
	}
	
	/**
	 * salvaConfigDisc - Seta variveis de ambiente com os dados de conexao preenchidos na tela de configuracao
	 * @args none
	 */
	public static void salvaConfigDisc()
	{
	    String conType;
	    conType = WMLBrowser.getVar("vConType");
	    // Turns the card's connection type back into VNDEVT by indexing the list "0;3;2;0;0;".
	    // Type 1 gives "3", type 2 gives "2", types 0, 3 and 4 give "0", and type 5 hits the empty
	    // element after the last ";", giving "". VNWLWM is kept only for type 4. Type 5 also
	    // forces LAN on the AUX port. Type "P" leaves these variables as they are.
	    if (conType.compareTo("P") != 0)
	    {   
	        if (conType.compareTo("4") != 0)
	            WMLBrowser.setVar("vVNWLWM", "");
	        WMLBrowser.setVar("vVNDEVT", com.renmevik.wmlsjava.String.elementAt("0;3;2;0;0;", Lang.parseInt(conType), ";"));
	        
	        if (conType.compareTo("5") == 0)
	        {
	            WMLBrowser.setVar("vVNPROT", "LAN");
	            WMLBrowser.setVar("vVNCOND", "AUX");
	        }
	    }
	
	    String con;
	
	    con = WMLBrowser.getVar("vConfigCon");
	    // PWCCDLD settings go straight to the environment. The PWCCISP and PWCCFBK profiles are
	    // rewritten as records in pwmamtel. Any other profile is not saved, but the success
	    // message is still shown.
	    if (con.compareTo("PWCCDLD") == 0)
	        varsServConn(1);
	    else
	        if ((con.compareTo("PWCCISP") == 0) ||
	            (con.compareTo("PWCCFBK") == 0))
	        {
	            int rs;
	
	            rs = RecordStore.openStore("pwmamtel", true);
	            if (!isvalid(rs))
	            {
	                RecordStore.closeStore(rs);
	                showMsg(getMsg(1) + " 51", "$(P)mam.wml#msg", "$(P)mam.wmlsc#goMenuCard()");
	            }
	
	            salvaConfigDiscCtx(rs, con, 1);
	
	            RecordStore.closeStore(rs);
	            // Defragmenting by name after the close compacts the store after the delete and
	            // add done in salvaConfigDiscCtx.
	            RecordStore.defragStore("pwmamtel");
	        }
	    showMsg(getMsg(12), "$(P)mam.wml#msg", "$(P)mam.wmlsc#goMenuCard()");
	}
	
	/**
	 * funcao utilitaria para insercao do registro referente ao perfil de conexao
	 * @args int rs (recordstore aberto)
	 * @args String con (perfil de conexao PWCxxxx)
	 * @args int    force (1: grava mesmo se o perfil existir/ 0: grava somente
	 *                     se o perfil nao existir)
	 */
	static void salvaConfigDiscCtx(int rs, String con, int force)
	{
	    int id;
	
	    // An existing profile record is deleted and re-added when force is 1, and left as it is
	    // when force is 0. A missing record is always added. The new record is the profile name
	    // followed by varsServConn(2), so it can be read back by loadConfigVars. Each failure
	    // shows an error whose number (52 or 53) tells which step failed.
	    id = RecordStore.findRecord(rs, con, 0, ";", false);
	    if (isvalid(id) && (id != 0))
	        if (force == 1)
	        {
	            if (!isvalid(RecordStore.deleteRecord(rs, id)))
	            {
	                RecordStore.closeStore(rs);
	                showMsg(getMsg(1) + " 52", "$(P)mam.wml#msg", "$(P)mam.wmlsc#goMenuCard()");
	            }
	        }
	        else
	            return;
	    if (!isvalid(RecordStore.addRecord(rs, con + varsServConn(2))))
	    {
	        RecordStore.closeStore(rs);
	        showMsg(getMsg(1) + " 53", "$(P)mam.wml#msg", "$(P)mam.wmlsc#goMenuCard()");
	    }
	}
	
	/**
	 * loadConfigSerial - Carrega configs de terminal na tela de configuracao de perifericos
	 * @args none
	 */
	public static void loadConfigSerial()
	{
	    // Serial settings are refused while PWMASTER is "1". The stored rate is split into four
	    // single characters, one per field of the card, and endConfigSerial joins them back
	    // together.
	    if (WMLBrowser.getVar("PWMASTER").compareTo("1") == 0)
	        showMsg(getMsg(3), "#msg", "$(P)mam.wmlsc#goMenuCard()");
	    else
	    {
	        String porta, tipo, rate;
	
	        porta = WMLBrowser.getVar("vSerialPort");
	        tipo  = WMLBrowser.getVar("VWCOM" + porta + "T");
	        rate  = WMLBrowser.getVar("VWCOM" + porta + "R");
	
	        WMLBrowser.setVar("vSerialType",  tipo);
	        WMLBrowser.setVar("vSerialRate0", com.renmevik.wmlsjava.String.charAt(rate,0));
	        WMLBrowser.setVar("vSerialRate1", com.renmevik.wmlsjava.String.charAt(rate,1));
	        WMLBrowser.setVar("vSerialRate2", com.renmevik.wmlsjava.String.charAt(rate,2));
	        WMLBrowser.setVar("vSerialRate3", com.renmevik.wmlsjava.String.charAt(rate,3));
	        if (tipo.compareTo("ECR") == 0)
	        {
	            WMLBrowser.setVar("vSerialECRVias", WMLBrowser.getVar("PWMRVIAS"));
	            WMLBrowser.go("#configSerialTypeMR");
	        }
	        else
	        {
	            // A port with no type that is recorded in VWPINC is shown as "PINC", matching how
	            // salvaConfigPinPad empties the type and records the port instead.
	            if ((tipo.compareTo("") == 0) && (WMLBrowser.getVar("VWPINC").compareTo(porta) == 0))
	                WMLBrowser.setVar("vSerialType",  "PINC");
	            WMLBrowser.go("#configSerialType");
	        }
	    }
	}
	
	/**
	 * loadConfigSerialExtras - Carrega configs extras na tela de configuracao de perifericos
	 * @args none
	 */
	public static void loadConfigSerialExtras()
	{
	    if (WMLBrowser.getVar("vSerialType").compareTo("ECR") == 0)
	        WMLBrowser.go("#configSerialECRVias");
	    else
	        endConfigSerial();
	}
	
	/**
	 * endConfigSerial - Seta variaveis de ambiente de config de terminal
	 * @args none
	 */
	public static void endConfigSerial()
	{
	    // "-" from the card means no device, so the stored type becomes empty. If this port was
	    // the pin-pad port, VWPINC is cleared, since the port now gets the type chosen here. The
	    // terminal restarts so the new serial settings take effect.
	    String porta, tipo;
	    porta = WMLBrowser.getVar("vSerialPort");
	    tipo =  WMLBrowser.getVar("vSerialType");
	    if (tipo.compareTo("-") == 0)
	        tipo = "";
	    WMLBrowser.setEnv("VWCOM" + porta + "T", tipo);
	    WMLBrowser.setEnv("VWCOM" + porta + "R", WMLBrowser.getVar("vSerialRate0") + WMLBrowser.getVar("vSerialRate1") + WMLBrowser.getVar("vSerialRate2") + WMLBrowser.getVar("vSerialRate3"));
	    if (WMLBrowser.getVar("vSerialType").compareTo("ECR") == 0)
	        WMLBrowser.setEnv("PWMRVIAS", WMLBrowser.getVar("vSerialECRVias"));
	    if (WMLBrowser.getVar("VWPINC").compareTo(porta) == 0)
	        WMLBrowser.setEnv("VWPINC", "");
	    Dialogs.show(getMsg(12) + "\n" + getMsg(14));
	    WMLBrowser.restart();
	}
	
	/**
	 * alteraSenha - Seta variavel de ambiente com a senha alterada
	 * @args none
	 */
	public static void alteraSenha()
	{
	    String key;
	    // The current password passes if either it encrypts to the stored WACFKEY or it equals
	    // PWCRKEY in plain form. Only WACFKEY is replaced by the encrypted new password, so
	    // PWCRKEY is never changed here.
	    key = getKey();
	    String ct;
	    
	    ct = Crypto.encrypt(WMLBrowser.getVar("vSenAtual"), key);
	    if (  (WMLBrowser.getVar("WACFKEY").compareTo(ct) != 0) &&
	            (WMLBrowser.getVar("PWCRKEY").compareTo(WMLBrowser.getVar("vSenAtual")) != 0))
	        showMsg(getMsg(8), "#msg", "#altSenha");
	    else if (WMLBrowser.getVar("vSenNova").compareTo(WMLBrowser.getVar("vConfirmacao")) != 0)
	        showMsg(getMsg(15), "#msg", "#altSenha");
	    else
	    {
	        WMLBrowser.setEnv("WACFKEY", Crypto.encrypt(WMLBrowser.getVar("vSenNova"), key));
	        showMsg(getMsg(16), "#msg", "$(P)mam.wmlsc#goMenuCard()");
	    }
	}
	
	/**
	 * delContexto - Monta o menu de contextos de aplicacao
	 * @args none
	 */
	public static void delContexto()
	{
	    // Builds the app-removal menu from the "ta" store, leaving out POSWEB and BROWSER. Entries
	    // one to nine are labelled with their number, and later ones get a blank in place of the
	    // number. Each vAppUrl calls delContexto2 with the app name in quotes.
	    int qtd, id, rs;
	
	    String record, nome;
	    
	    qtd = 0;
	
	    rs = RecordStore.openStore("ta", false);
	    if(isvalid(rs)) {
	        for(id = RecordStore.getNextRecordId(rs, 0); isvalid(id); id = RecordStore.getNextRecordId(rs, id))
	        {
	            record = RecordStore.getRecord(rs, id);
	            nome = com.renmevik.wmlsjava.String.elementAt(record, 0, ";");
	            if ((nome.compareTo("POSWEB") != 0) && (nome.compareTo("BROWSER") != 0))
	            {
	                String num = qtd < 9 ? com.renmevik.wmlsjava.String.toString(qtd+1) : " ";
	                WMLBrowser.setVar("vAppLabel" + com.renmevik.wmlsjava.String.toString(qtd), num + "." + nome);
	                WMLBrowser.setVar("vAppUrl" + com.renmevik.wmlsjava.String.toString(qtd), "$(P)mam.wmlsc#delContexto2('" + nome + "')");
	                qtd++;
	            }
	        }
	    }
	    RecordStore.closeStore(rs);
	
	    // With no removable app, message 17 is shown instead of an empty menu.
	    if(qtd > 0) {
	        WMLBrowser.setVar("vTitle", "POSWEB");
	        WMLBrowser.setVar("VWBACK", "$(P)mam.wml#login2ok");
	
	        WMLBrowser.go("$(P)idle.wml#appmenu");
	    }
	    else
	    {
	        showMsg(getMsg(17), "#msg", "#login2ok");
	    }
	}
	
	/**
	 * delContexto2 - seta variavel temporaria com o nome da aplicacao selecionada
	 * @args String nome
	 */
	public static void delContexto2(String nome)
	{
	    // Keeps the chosen name for the confirmation card, whose action goes to delContexto3.
	    WMLBrowser.setVar("vContexto", nome);
	
	    WMLBrowser.go("$(P)mam.wml#delConf");
	}
	
	/**
	 * delContexto3 - Efetua remocao do contexto de aplicacao confirmado
	 * @args none
	 */
	public static void delContexto3()
	{
	    int id;
	    String nome, msg;
	
	    nome = WMLBrowser.getVar("vContexto");
	
	    // Confirms the app is still in the store, then closes the store before deleteContext runs.
	    // A result of 0 gives the success message 18. Any other value is shown after message 7 as
	    // a code.
	    int rs = RecordStore.openStore("ta", false);
	    id = RecordStore.findRecord(rs, nome, 0, ";", false);
	    RecordStore.closeStore(rs);
	    if(isvalid(id) && (id != 0)) {
	        int res;
	        res = WMLBrowser.deleteContext(nome);
	        if (res == 0)
	            msg = getMsg(18);
	        else
	            msg = getMsg(7) + " " + com.renmevik.wmlsjava.String.toString(res);
	        showMsg(msg, "#msg", "$(P)mam.wmlsc#delContexto4()");
	    }
	    else
	        showMsg(getMsg(19), "#msg", "#delContexto");
	}
	
	/**
	 * delContexto4 - Reinicia o browser se WADWBOOT estiver ligado, senao volta ao menu tecnico
	 * @args none
	 */
	public static void delContexto4()
	{
	    // A restart is requested only when WADWBOOT is "1". Otherwise control returns to the
	    // second-level menu.
	    if (  WMLBrowser.getVar("WADWBOOT").compareTo("1") == 0)
	    {
	        WMLBrowser.restart();
	    }
	
	    WMLBrowser.go("#login2ok");
	}
	
	/**
	 * pin2pinTry - Verifica ambiente para manipulacao de controle remoto
	 * @args none
	 */
	public static void pin2pinTry()
	{
	    // Remote control is offered unless WAP2PAPP is "0".
	    if (WMLBrowser.getVar("WAP2PAPP").compareTo("0") !=  0)
	        WMLBrowser.go("#pin2pin");
	    else
	        showMsg(getMsg(20), "#msg", "#login2ok");
	}
	
	/**
	 * pin2pin - Entra no modo de controle remoto POSWEB em modo de download
	 * @args none
	 */
	public static void pin2pin()
	{
	    // With WAP2PAPP "2", upload starts without pin2Pin. Otherwise pin2Pin must return "0"
	    // before the upload runs, and any other result shows message 22.
	    if (WMLBrowser.getVar("WAP2PAPP").compareTo("2") == 0)
	        uploadFiles();
	    else
	    {
	        Dialogs.show(getMsg(21));
	        if (WMLBrowser.pin2Pin().compareTo("0") == 0)
	            uploadFiles();
	        else
	        {
	            Dialogs.alert(getMsg(22));
	            WMLBrowser.go("#login2ok");
	        }
	    }
	}
	
	/**
	 * uploadFiles - Efetua o upload dos arquivos
	 * @args none
	 */
	public static void uploadFiles()
	{
	    Dialogs.show(getMsg(23));
	    // A result of 0 from uploadFiles shows message 24, and any other result shows message 25.
	    // Both paths return to the second-level menu.
	    if (WMLBrowser.uploadFiles() == 0)
	        Dialogs.alert(getMsg(24));
	    else
	        Dialogs.alert(getMsg(25));
	    WMLBrowser.go("#login2ok");
	}
	
	/**
	 * preparaRelogio - Prepara as variaveis para alterar o relogio
	 * @args none
	 */
	public static void preparaRelogio()
	{
	    String data;
	
	    // The clock variable is read by position: year 0-3, month 4-5, day 6-7, hour 8-9, minute
	    // 10-11 and second 12-13. It is split into dd/mm/yyyy and hh:mm:ss for editing.
	    data = WMLBrowser.getVar("clock");
	    WMLBrowser.setVar("vDate", com.renmevik.wmlsjava.String.subString(data, 6, 2) + "/" + com.renmevik.wmlsjava.String.subString(data, 4, 2) + "/" + com.renmevik.wmlsjava.String.subString(data, 0, 4));
	    WMLBrowser.setVar("vHour", com.renmevik.wmlsjava.String.subString(data, 8, 2) + ":" + com.renmevik.wmlsjava.String.subString(data, 10, 2) + ":" + com.renmevik.wmlsjava.String.subString(data, 12, 2));
	
	    WMLBrowser.go("#altRelogio");
	}
	
	/**
	 * alteraRelogio - Altera o relogio
	 * @args none
	 */
	public static void alteraRelogio()
	{
	    String data, hora;
	
	    data = WMLBrowser.getVar("vDate");
	    // Reverses preparaRelogio's layout: characters 6-9 give the year, 3-4 the month and 0-1
	    // the day, then the time gives hhmmss. The combined 14 characters must pass isValidDate
	    // before set_clock is written.
	    data = com.renmevik.wmlsjava.String.subString(data, 6, 4) + com.renmevik.wmlsjava.String.subString(data, 3, 2) + com.renmevik.wmlsjava.String.subString(data, 0, 2);
	    hora = WMLBrowser.getVar("vHour");
	    hora = com.renmevik.wmlsjava.String.subString(hora, 0, 2) + com.renmevik.wmlsjava.String.subString(hora, 3, 2) + com.renmevik.wmlsjava.String.subString(hora, 6, 2);
	    if (com.renmevik.wmlsjava.System.isValidDate(data+hora))
	    {
	        WMLBrowser.setVar("set_clock", data+hora);
	        showMsg(getMsg(26), "#msg", "$(VWGO)");
	    }
	    else
	    {
	        showMsg(getMsg(27), "#msg", "#altRelogio");
	    }
	}
	
	/**
	 * habilitacao - Efetua a habilitacao
	 * @args none
	 */
	public static void habilitacao()
	{
	    // Clears PWMASTER, which stops labelMT and loadConfigSerial from treating the terminal as
	    // master. WAMRDEF, when set, is a flat ";" list of alternating names and values. For
	    // "A;1;B;2" it sets A=1 and B=2, and the terminal then restarts.
	    WMLBrowser.setEnv("PWMASTER", "");
	    WMLBrowser.setEnv("WASERHAB", "$(SERLNO)");
	    String mrdef;
	    if ((mrdef = WMLBrowser.getVar("WAMRDEF")).compareTo("") != 0)
	    {
	        int qtd;
	    
	        qtd = com.renmevik.wmlsjava.String.elements(mrdef, ";");
	        com.renmevik.wmlsjava.String.setElementsPos(mrdef, ";", qtd);
	        for (int i = 0; i < qtd; i = i + 2)
	        {
	            String name, value;
	    
	            name  = com.renmevik.wmlsjava.String.elementAtPos(i);
	            value = com.renmevik.wmlsjava.String.elementAtPos(i+1);
	            WMLBrowser.setEnv(name, value);
	        }
	        Dialogs.show(getMsg(28) + "\n" + getMsg(14));
	        WMLBrowser.restart();
	    }
	    else
	        showMsg(getMsg(28), "#msg", "$(VWGO)");
	}
	
	/**
	 * labelMT - Seta as variaveis de ambiente para exibir as opcoes de menu trabalho
	 * @args none
	 */
	static void labelMT()
	{
	    // Fills the three work-menu slots WAMTLAB1-3 and WAMTURL1-3. "$$" keeps a literal "$(P)"
	    // in the stored URL, to be resolved when the menu is used. A master terminal gets remote
	    // upload, enabling and the menu. Otherwise the condition matches telecarga's
	    // no-load-scheduled case and gives only the menu, while a scheduled load adds an entry
	    // that calls limpaTc. Unused slots are emptied so earlier entries do not remain.
	    if (WMLBrowser.getVar("PWMASTER").compareTo("1") == 0)
	    {
	        WMLBrowser.setEnv("WAMTLAB1", "."+getMsg(29));
	        WMLBrowser.setEnv("WAMTURL1", "$$(P)mam.wmlsc#pin2pinTry()");
	        WMLBrowser.setEnv("WAMTLAB2", "."+getMsg(30));
	        WMLBrowser.setEnv("WAMTURL2", "#habilitacao");
	        WMLBrowser.setEnv("WAMTLAB3", "."+getMsg(31));
	        WMLBrowser.setEnv("WAMTURL3", "$$(P)mam.wmlsc#goMenuCard()");
	    }
	    else
	    {
	        if ((WMLBrowser.getVar("WATC").compareTo("") == 0) &&
	            ((WMLBrowser.getVar(WMLBrowser.getVar("WAENTCAL")).compareTo("1") != 0) ||
	            (WMLBrowser.getVar(WMLBrowser.getVar("WATCAL")).compareTo("") == 0)))
	        {
	            WMLBrowser.setEnv("WAMTLAB1", "."+getMsg(31));
	            WMLBrowser.setEnv("WAMTURL1", "$$(P)mam.wmlsc#goMenuCard()");
	            WMLBrowser.setEnv("WAMTLAB2", "");
	            WMLBrowser.setEnv("WAMTURL2", "");
	        }
	        else
	        {
	            WMLBrowser.setEnv("WAMTLAB1", "."+getMsg(32));
	            WMLBrowser.setEnv("WAMTURL1", "$$(P)mam.wmlsc#limpaTc()");
	            WMLBrowser.setEnv("WAMTLAB2", "."+getMsg(31));
	            WMLBrowser.setEnv("WAMTURL2", "$$(P)mam.wmlsc#goMenuCard()");
	        }
	        WMLBrowser.setEnv("WAMTLAB3", "");
	        WMLBrowser.setEnv("WAMTURL3", "");
	    }
	}
	
	/**
	 * getKey - Gera a chave de decriptacao
	 * @args none
	 * @retorno String key
	 */
	static String getKey()
	{
	    // Builds the key from the digits i-30 for i from 30 to 37, each written twice, for 16
	    // characters. The result is the same on every call, so the ciphertexts from alteraSenha
	    // and validaSenha compare equal.
	    String key, tempK;
	    key = "";
	    for (int i = 30; i <= 37; i++)
	    {
	        tempK = com.renmevik.wmlsjava.String.toString(i-30);
	        key = key + tempK + tempK;
	    }
	    return key;
	}
	
	/**
	 * showMsg - Exibe mensagem de infomacao
	 * @args String msg, String page, String uriAfterMsg
	 */
	static void showMsg(String msg, String page, String uriAfterMsg)
	{
	    // The message card shows vMsg and then goes to vUriAfterMsg. Lang.abort ends the script
	    // right after the go request, so no statement after a showMsg call in any caller runs.
	    WMLBrowser.setVar("vMsg", msg);
	    WMLBrowser.setVar("vUriAfterMsg", uriAfterMsg);
	    WMLBrowser.go(page);
	    Lang.abort("");
	}
	
	/**
	 * switchError - Exibe a mensagem de erro gerada
	 * @args none
	 */
	public static void switchError()
	{
	    String temp, cod;
	    int errNo, pwErrNo;
	
	    pwErrNo = 0;
	
	    // bDialTC is true unless vNotDialTc is "1", and it selects the load-and-download path. The
	    // line is hung up first in both cases.
	    Console.printLn("[MAM] switchError() errNo=[" + WMLBrowser.getVar("VWERRNO") + "] pwErrNo=[" + WMLBrowser.getVar("PWMAMERR") + "]");
	
	    boolean bDialTC;
	
	    bDialTC = (WMLBrowser.getVar("vNotDialTc").compareTo("1") == 0)? false:true;
	
	    WMLBrowser.hangUp();
	
	    if(bDialTC) {
			WMLBrowser.setVar("vBackErr", "1");
		}
	
	    errNo = Lang.parseInt(WMLBrowser.getVar("VWERRNO"));
	    if (bDialTC)
	    {
	        // PWMAMERR starts with a numeric code before ":", which becomes pwErrNo. For errNo
	        // 2104 and PWMAMERR "1003:x", cod becomes "COD: 2104/1003:x". PWMAMERR and VWERRNO are
	        // emptied so the error is not handled twice.
	        temp = WMLBrowser.getVar("PWMAMERR");
	        pwErrNo = Lang.parseInt(com.renmevik.wmlsjava.String.elementAt(temp, 0, ":"));
	        cod = "COD: " + com.renmevik.wmlsjava.String.toString(errNo) + "/" + temp;
	        WMLBrowser.setEnv("PWMAMERR", "");
	        WMLBrowser.setEnv("WISCANC", "0");
	    }
	    else
	        cod = "COD: " + com.renmevik.wmlsjava.String.toString(errNo);
	    String msg;
	
	    WMLBrowser.setEnv("VWERRNO", "");
	
	    if(bDialTC) {
	        // The notification counter only grows while PWNMST is "8".
	        int iQdtNotifyError; // iQdtNotifyError - contador de notificacoes de erro na TC
			iQdtNotifyError = Lang.parseInt(WMLBrowser.getVar("vQdtNotifyError"));

			if(WMLBrowser.getVar("PWNMST").compareTo("8") == 0) {
				WMLBrowser.setVar("vQdtNotifyError", com.renmevik.wmlsjava.String.toString(iQdtNotifyError + 1));
			}
		}
	
		// errNo is tested before pwErrNo, so any listed or non-zero browser error sets the
		// message. For example, errNo 0 with pwErrNo 1001 gives message 40, and pwErrNo 1003 gives
		// message 42 plus cod.
		if ((errNo == 2101) || (errNo == 2103) || (errNo == 2106) || (errNo == 2107)) {
			msg = getMsg(33);
		} else if (errNo == 2104) {
			msg = getMsg(34);
		} else if ((errNo == 2105) || (errNo == 2113)) {
			msg = getMsg(35);
		} else if ((errNo == 2111) || (errNo == 3217)) {
	        msg = getMsg(36) + "\nEL";
	    } else if (errNo == 3219) {
	        msg = getMsg(36) + "\n" + getMsg(37);
		
	        if (bDialTC) {
				WMLBrowser.setVar("vBackErr", "1");
			}
		} else if ((errNo == 3206) || (errNo == 5904) || (errNo == 82) || (errNo == 83)) {
	        msg = getMsg(36) + "\nTO";
		} else if (errNo == 3200) {
	        // For errNo 3200 on the download path, WISCANC is set to "1" unless PALLOWPAUSETA is
	        // "0", in which case the refusal is only logged.
	        msg = getMsg(38);
	
	        if (bDialTC)
	        {
	            if (WMLBrowser.getVar("PALLOWPAUSETA").compareTo("0") == 0)
	                Console.printLn("errNo: " + com.renmevik.wmlsjava.String.toString(errNo) + " - pause download is NOT allowed");
	            else
	                WMLBrowser.setEnv("WISCANC", "1");
	        }
	    } else if ((errNo >= 3700 && errNo <= 3799) || (errNo >= 5800 && errNo <= 8999)) {
	        msg = getMsg(39) + "\n" + cod;
		} else if (pwErrNo == 1001) {
	        msg = getMsg(40);
		} else if (pwErrNo == 1044) {
	        msg = getMsg(41);
		} else if (pwErrNo >= 1002 && pwErrNo <= 1005) {
	        msg = getMsg(42) + "\n" + cod;
		} else if ((pwErrNo >= 1006 && pwErrNo <= 1012)
	                || (pwErrNo == 1017) || (pwErrNo == 1018)
	                || (pwErrNo == 1027) || (pwErrNo == 1028)
	                || (pwErrNo == 1032) || (pwErrNo == 1033)
	                || (pwErrNo == 1036) || (pwErrNo == 1040) || (pwErrNo == 1041) || (pwErrNo == 1043)) {
	        msg = getMsg(43) + "\n" + cod;
		} else if (errNo != 0) {
	        msg = getMsg(44) + "\n" + cod;
	    } else if (pwErrNo >= 1000 && pwErrNo <= 1042) {
	        msg = getMsg(45) + "\n" + cod;
	    } else {
	        msg = getMsg(45) + "\n" + cod;
	    }
	
	    // Code 1050 with no browser error and WAAUTOKEY "1" starts an automatic check for a new
	    // download once. Setting vAutoInic to "1" blocks a second check until the end of this
	    // function clears it.
	    if (bDialTC && (pwErrNo == 1050) && (errNo == 0) && (WMLBrowser.getVar("WAAUTOKEY").compareTo("1") == 0) && (WMLBrowser.getVar("vAutoInic").compareTo("") == 0))
	    {
	        Dialogs.show(getMsg(93));
	        WMLBrowser.setEnv("vAutoInic", "1");
	        WMLBrowser.go("pwmam://POSWEB?action=verifyta");
	        Lang.abort("");
	    }
	
	    // For these pwErrNo codes, PWDISC is "1" only around this hangUp, so this one disconnect
	    // is treated as a forced drop.
	    if ((pwErrNo == 3219) || (pwErrNo == 3220) || (pwErrNo == 3221))
	    {
	        // Desconecta com flag de desconexao
	        WMLBrowser.setVar("PWDISC", "1");
	        WMLBrowser.hangUp();
	        WMLBrowser.setVar("PWDISC", "");  //Retorna com comportamento normal
	    }
	
	    // Rediscagem automatica
	
	    if (bDialTC)
	    {
	        // Error 2146 is redialled only once: vREDIAL is empty before the first redial and set
	        // afterwards.
	        if ( (errNo == 2146) && (WMLBrowser.getVar("vREDIAL").compareTo("") == 0) )
	        {
	            WMLBrowser.setVar("vREDIAL", 1);
	
	            Console.printLn("Erro 2146 - Rediscagem automatica");
	
	            WMLBrowser.go("$(P)idle.wmlsc#goAppTcTa(0)");
	
	            Lang.abort("");
	        }
	    }
	
	    // Error 2901 is retried up to three times. vREDIAL counts the retries, and a wait runs
	    // before each one. The download path redials through goAppTcTa, and the other path repeats
	    // vDialUrl.
	    if ( (errNo == 2901) && (Lang.parseInt(WMLBrowser.getVar("vREDIAL")) < 3 ) )
	    {
	
	        WMLBrowser.setVar("vREDIAL", Lang.parseInt(WMLBrowser.getVar("vREDIAL")) + 1);
	
	        // Aguarda 1 minuto
	        waitTimer(com.renmevik.wmlsjava.System.currentTicks(), 600);
	
	        if (WMLBrowser.getVar("WSHOWMSGPTC").compareTo("1") == 0)
	            Dialogs.show( getMsg(46) + "\n" + getMsg(49) + "..." );
	
	        Console.printLn("Erro 2901 - Wait de 1 mim e Rediscagem automatica");
	
	        if (bDialTC)
	            WMLBrowser.go("$(P)idle.wmlsc#goAppTcTa(0)");
	        else
	            WMLBrowser.go("$(vDialUrl)");
	
	        Lang.abort("");
	    }
	
	    if (bDialTC)
	    {
	        // Rediscagens forcadas
	        String sForcedRetrials;
	        // WFORCEDRETRIALS is a numeric budget of extra redials. It is reduced by one before
	        // each redial, so a value of 2 allows two more attempts. Text that is not numeric, or
	        // a value below 1, ends retrying.
	        sForcedRetrials = WMLBrowser.getVar("WFORCEDRETRIALS");
	
	        if ( (sForcedRetrials.compareTo("")  != 0) &&
	             (com.renmevik.wmlsjava.String.isNumeric(sForcedRetrials)) &&
	             (Lang.parseInt(sForcedRetrials) >= 1) ) {
	
	            // Update retrial counter
	            sForcedRetrials = com.renmevik.wmlsjava.String.toString(Lang.parseInt(sForcedRetrials)-1 );
	            WMLBrowser.setEnv("WFORCEDRETRIALS", sForcedRetrials);
	
	            hangUpGprsBeforeForcedRetrial(3000);
	
	            // Attempt performing redial
	            WMLBrowser.go("$(P)idle.wmlsc#goAppTcTa(0)");
	            Lang.abort("");
	        }
	
	        //Clean retrial-after-error flag
	        WMLBrowser.setEnv("WFORCEDRETRIALS", "");
	
	        // Once retries are used up, the retry budget and the auto-check flag are cleared, so
	        // the next run starts fresh.
	        WMLBrowser.setEnv("vAutoInic", "");
	
	        WMLBrowser.setVar("errorMsg", msg);
	
	        // With WANOSHOWERR "1", the error is not shown and the download flow resumes.
	        // Otherwise the error card is shown, with an empty follow-up URI.
	        if (WMLBrowser.getVar("WANOSHOWERR").compareTo("1") == 0)
	            WMLBrowser.go("$(P)idle.wmlsc#goAppTcResume");
	        else
	            showMsg(msg, "$(P)mam.wml#error","");
	    }
	    else
	        WMLBrowser.go("$(VWGO)");
	}
	
	/**
	 * hangUpGprsBeforeForcedRetrial - desliga o GPRS antes de fazer uma rediscagem forcada
	 * @args int
	 */
	static void hangUpGprsBeforeForcedRetrial(int piMillisToSleepAfterHangUp)
	{
	        // PWDISC is "1" only for this hangUp, then restored. The wait lets the link settle
	        // before goAppTcTa redials.
	        WMLBrowser.setVar("PWDISC", "1");
	        WMLBrowser.hangUp();  //Forca desligamento
	        WMLBrowser.setVar("PWDISC", "");  //Retorna com comportamento normal
	
	        sleepForMilliSeconds(piMillisToSleepAfterHangUp);
	}
	
	/**
	 * sleepForMilliSeconds - deixa a aplicacao em modo de espera por n milisegundos.
	 * @args int piMillisToSleep
	 */
	static void sleepForMilliSeconds(int piMillisToSleep)
	{
	        // Busy-waits until the tick difference reaches piMillisToSleep. A progress line is
	        // logged whenever the difference is an exact multiple of 500, including 0, so one tick
	        // value may be logged many times.
	        int iInitialTime;
	        int iTotalWaited;
	
	        iInitialTime = com.renmevik.wmlsjava.System.currentTicks();
	
	        iTotalWaited = com.renmevik.wmlsjava.System.currentTicks()-iInitialTime;
	
	        while (iTotalWaited < piMillisToSleep)
	        {
	            if ((iTotalWaited % 500) == 0)
	                Console.printLn("sleepForMilliSeconds - waited - iTotalWaited: " + com.renmevik.wmlsjava.String.toString(iTotalWaited));

	            iTotalWaited = com.renmevik.wmlsjava.System.currentTicks()-iInitialTime;
	        }
	
	        Console.printLn("sleepForMilliSeconds - ended - iTotalWaited: " + com.renmevik.wmlsjava.String.toString(iTotalWaited));
	}
	
	/**
	 * buscaTA - Busca TA
	 * @args none
	 */
	public static void buscaTA()
	{
	    // WATAAL holds the name of the variable to clear, not the value.
	    WMLBrowser.setEnv(WMLBrowser.getVar("WATAAL"), "");
	    WMLBrowser.go("$(P)mam.wml#buscarTa2");
	}
	
	/**
	 * cancTA - Efetua o URI do cancelamento da TA
	 * @args none
	 */
	public static void cancTA()
	{
	    // Resets the scheduled-load and install flags before handing cancellation to the pwmam
	    // URL. The abort stops the script after the request.
	    WMLBrowser.setEnv("WATC", "");
	    WMLBrowser.setEnv("WINSTALL", "0");
	    WMLBrowser.setEnv("WADWIN", "0");
	    WMLBrowser.setEnv("WDOWNTAOK", "0");
	    WMLBrowser.go("pwmam://POSWEB?action=cancelta");
	
	    Lang.abort("");
	}
	
	/**
	 * limpaTc - Limpa TC
	 * @args none
	 */
	public static void limpaTc()
	{
	    // Setting the variable named by WAENTCAL to "0" makes telecarga and labelMT treat the load
	    // as not scheduled, since they test that value against "1".
	    WMLBrowser.setEnv(WMLBrowser.getVar("WAENTCAL"), "0");
	    WMLBrowser.go("#limpaTc");
	}
	
	/**
	 * callAlarmApplic - Chama aplicacao de Alarme.
	 * @args none
	 */
	public static void callAlarmApplic()
	{
	    // Clears the variable named by WACAAL, then opens the alarm app. If WACKAPPPOS is set, it
	    // goes through idle.wmlsc's goApp; otherwise it uses a pwmam URL built from WACKAPP and
	    // WAQS.
	    WMLBrowser.setEnv(WMLBrowser.getVar("WACAAL"), "");
	    if (WMLBrowser.getVar("WACKAPPPOS").compareTo("") != 0)
	        WMLBrowser.go("$(P)idle.wmlsc#goApp('$(WACKAPPPOS)','1',0)");
	    else
	        WMLBrowser.go("pwmam://$(WACKAPP)?$(WAQS)");
	}
	
	/**
	 * abreConfigPP - Abre card de configuracao do PP
	 * @args none
	 */
	public static void abreConfigPP()
	{
	    // The pin-pad card opens only when WAPPDEF is "1". It is pre-filled with copies of the
	    // current model, port and VWPPPR settings.
	    if (WMLBrowser.getVar("WAPPDEF").compareTo("1") == 0)
	    {
	        WMLBrowser.setVar("vVWPPMOD", WMLBrowser.getVar("VWPPMOD"));
	        WMLBrowser.setVar("vVWPINC", WMLBrowser.getVar("VWPINC"));
	        WMLBrowser.setVar("vVWPPPR", WMLBrowser.getVar("VWPPPR"));
	        WMLBrowser.go("#configPinPadModel");
	    }
	    else
	        showMsg(getMsg(20), "#msg", "$(P)mam.wmlsc#goMenuCard()");
	}
	
	/**
	 * salva PP - Salva as configuracoes do PP
	 * @args none
	 */
	public static void salvaConfigPinPad()
	{
	    String porta;
	
	    porta = WMLBrowser.getVar("vSerialPort");
	
	    // The chosen port gets an empty device type and is recorded as the pin-pad port, so
	    // loadConfigSerial later shows it as "PINC". The terminal restarts so the settings take
	    // effect.
	    WMLBrowser.setEnv("VWCOM" + porta + "T", "");
	    WMLBrowser.setEnv("VWPINC", porta);
	    WMLBrowser.setEnv("VWPPMOD", WMLBrowser.getVar("vVWPPMOD"));
	    WMLBrowser.setEnv("VWPPPR", WMLBrowser.getVar("vVWPPPR"));
	
	    Dialogs.show(getMsg(12) + "\n" + getMsg(14));
	    WMLBrowser.restart();
	}
	
}
