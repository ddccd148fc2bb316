/*
 * Drives a serial GSM modem to read the serving and neighbouring cell data and hands the first
 * cell to the browser for display and an optional HTTP POST. geo() runs the whole sequence:
 * openMdm scans baud settings until initMdm gets a usable reply, getGeo waits for network
 * registration and parses the cell list into browser variables, and closeMdm releases the port and
 * restores the device settings. All modem traffic goes through sendCmd, which reads the port
 * handle from the browser variable MDMSH and spaces commands using the nextCmdTicks variable.
 * Because that state lives in browser variables, openMdm must run before any command is sent, and
 * closeMdm must run to clear MDMSH.
 */
package com.sylefen.pwjar.scripts;

import com.renmevik.wmlsjava.Console;
import com.renmevik.wmlsjava.Dialogs;
import com.renmevik.wmlsjava.ISO;
import com.renmevik.wmlsjava.Lang;
import com.renmevik.wmlsjava.Serial;
import com.renmevik.wmlsjava.WMLBrowser;
import com.renmevik.wmlsjava.Wmls2Java;

public class geo extends Wmls2Java
{

    /**
     * Matched as a substring anywhere in the accumulated reply, so the surrounding spaces are part
     * of the pattern.
     */
    static final String respOk           = "  OK  ";
    static final String respError        = "ERROR";
    /**
     * Both CME codes contain respError as a substring, so sendCmd tests them first to resend
     * instead of stopping.
     */
    static final String respCmee256      = "CME ERROR: 256";
    static final String respCmee262      = "CME ERROR: 262";
    /**
     * Prompt pattern; sendCmd treats it as the end of a reply, like OK.
     */
    static final String respWaitCmd      = "  >";
    /**
     * Caps how many characters one serialRecv call keeps, and is also the length at which sendCmd
     * drains the port.
     */
    static final int maxVarSize = 2000;
    static final String respSysStart     = "^SYSSTART";
    static final int respOkLen          = 6;

    public static int openMdm()
    {

        // The modem is treated as already active only when VNDEVT is "3" or "4" and VNCOND is
        // neither empty nor "LMDM".
        String devt = WMLBrowser.getVar("VNDEVT");
        String cond = WMLBrowser.getVar("VNCOND");
        boolean gsmModemActive = ( ("3".compareTo(devt) == 0) || ("4".compareTo(devt) == 0) ) && (cond.compareTo("") != 0) && (cond.compareTo("LMDM") != 0); // Verifica se o modem ja esta ativo
        // Faz o DIAL e HANGUP colocando VNDEVT e VNCOND com virtual a qualquer momento do "tunel" TTY
        if(gsmModemActive)
        {
           // Saves the current device in VNDEVT_TMP and switches VNDEVT to 100 before dial/hangUp,
           // so closeMdm can later put the saved value back.
           WMLBrowser.setVarList("VNDEVT,VNDEVT_TMP,VNPWROFF,", "100;" + devt +";1");
           WMLBrowser.dial("");
           WMLBrowser.hangUp();
        }

        // Opens SERIAL PORT
        String mdmPort;
        int sh = 0;
        boolean mdmOk = false;
        String mdmBaudRate;
        if(gsmModemActive)
        {  // Conditions to set GSM modem active
            mdmPort = WMLBrowser.getVar("VNCOND");
            // RMDM and PIN map to COM2 and AUX maps to COM1; any other VNCOND value is passed to
            // serialOpen unchanged as the port name.
            if(mdmPort.compareTo("RMDM") == 0 || mdmPort.compareTo("PIN") == 0)
            {
                mdmPort = "COM2";
            }
            else if(mdmPort.compareTo("AUX") == 0)
            {
                mdmPort = "COM1";
            }

        }
        else
        {
            // With no active GSM modem, the port comes from TSMSD and defaults to COM2 when that
            // is empty.
            mdmPort = WMLBrowser.getVar("TSMSD");
            if(com.renmevik.wmlsjava.String.isEmpty(mdmPort))
            {
                mdmPort = "COM2";
            }
        }

        // Loop to scan the baudRate to init modem
        for(int i = 9; i > 0; i--)
        {
            mdmBaudRate = com.renmevik.wmlsjava.String.toString(i);
            sh = serialOpen(mdmPort, mdmBaudRate, "8N1");
            if(!isvalid(sh))
            {
                break;
            }
            String initResp = initMdm();
            // initMdm returns exactly respError for the failures it detects, so any other reply
            // counts as having found the baud rate.
            if(respError.compareTo(initResp) != 0) // Found modem baudrate!
            {
                mdmOk = true;
                break;
            }
            closeMdm("");
        }

        if(mdmOk == false)
        {
            // After a failed scan, this puts the saved device back and empties VNDEVT_TMP, so the
            // closeMdm call below finds nothing left to restore.
            if(!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("VNDEVT_TMP")))
            {
                WMLBrowser.setVarList("VNDEVT,VNDEVT_TMP,", WMLBrowser.getVar("VNDEVT_TMP") + ";");
            }
        }

        if(mdmOk == true)
        {
           Dialogs.show( "MODEM OK" );
           // Blocks for about five seconds with nothing on screen.
           aguarda(5,false);
           return sh; // modem is opened
        }
        else
        {
            closeMdm("PROBLEMAS AO ABRIR MODEM");
            fim();
            return 1/0;
        }
    }

    // Opens the modem serial port, reusing the handle stored in MDMSH
    static int serialOpen(String mdmPort, String baudRate, String serialConfig)
    {

        if(com.renmevik.wmlsjava.String.isEmpty(mdmPort) || com.renmevik.wmlsjava.String.isEmpty(baudRate) || com.renmevik.wmlsjava.String.isEmpty(serialConfig))
            return 1/0;
        Console.printLn("<serialOpen mdmPort=" + mdmPort + " config=" + baudRate + serialConfig + ">");
        // A positive handle already in MDMSH is returned as is, and the port is not opened again.
        int sh = Lang.parseInt(WMLBrowser.getVar("MDMSH"));
        if(sh <= 0)
        {
            sh = Serial.open(mdmPort, baudRate, serialConfig);
            // Only a valid positive handle is stored, so a failed open leaves MDMSH unchanged for
            // the next attempt.
            if(isvalid(sh) && sh > 0)
            {
                WMLBrowser.setVar("MDMSH", sh);
            }
        }
        Console.printLn("</serialOpen sh="+ com.renmevik.wmlsjava.String.toString(sh) +">");
        return sh;

    }

    // Closes the modem serial port stored in MDMSH
    static void serialClose()
    {
        int sh = Lang.parseInt(WMLBrowser.getVar("MDMSH"));
        // Does nothing when MDMSH is empty or zero, so repeated calls are harmless.
        if(sh != 0)
        {
            Console.printLn("<serialClose sh="+ com.renmevik.wmlsjava.String.toString(sh) +">");
            // Drains any pending input before closing so that leftover replies are discarded.
            clearBuffer(sh, 500);  // limpa o buffer de entrada
            Serial.close(sh);
            WMLBrowser.setVar("MDMSH", "");
            Console.printLn("</serialClose>");
        }

    }

    /**
     * Runs echo off, extended errors, the PIN check and text mode in order, and replaces the reply
     * with respError as soon as a step fails. Otherwise it returns the raw reply to the last
     * command sent.
     */
    static String initMdm()
    {
        // Inicia com ECHO OFF (ATE0)
        sleep(1000);
        String mdm_result = sendCmd("ATE0", 1000);
        // The first command also accepts a startup banner as success, because a freshly powered
        // modem may answer that instead of OK.
        if( (com.renmevik.wmlsjava.String.find(mdm_result,respOk) < 0) && (com.renmevik.wmlsjava.String.find(mdm_result,respSysStart) < 0) )
        {
            mdm_result = respError;
        }
        else
        {
            // Habilita respostas de erro estendidas (AT+CMEE)
            mdm_result = sendCmd("AT+CMEE=1", 1000);
            int resultPin = setPin();
            if(-1 == resultPin)
            {
                mdm_result = respError;
            }
        }

        // Seta SMS Mode para modo Texto (AT+CMGF=1)
        if(respError.compareTo(mdm_result) != 0)
        {
            mdm_result = sendCmd("AT+CMGF=1", 4000);
        }

        return mdm_result;
    }


    /**
     * Closes the port and restores the device settings. With an empty msg it returns to the
     * caller; with a message it navigates to the home card and aborts the script with that text.
     */
    public static void closeMdm(String msg)
    {
        String devt_tmp = WMLBrowser.getVar("VNDEVT_TMP");
        Console.printLn("<closeMdm" + ( com.renmevik.wmlsjava.String.isEmpty(devt_tmp) ? "" : " devt_tmp="+devt_tmp ) + ">");
        serialClose();

        if(!com.renmevik.wmlsjava.String.isEmpty(devt_tmp))
        { // volta para configuracao inicial de dispositivo
            WMLBrowser.setVarList("VNDEVT,VNDEVT_TMP,VNPWROFF,", devt_tmp + ";;");
        }

        if(!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("exitCard")))
        { // caso exita algum card especifico
            // Navigation to exitCard is requested before the abort check below, so it happens for
            // both empty and non-empty msg.
            WMLBrowser.go("$exitCard");
        }
        Console.printLn("</closeMdm>");

        if( 0 != "".compareTo(msg))
        {
            WMLBrowser.go("$(VWHOME)");
            Lang.abort(msg);
        }
    }

    /**
     * Returns 0 when the SIM is already ready, or when a 4-character PIN from VNGPIN is accepted.
     * It returns -1 on a checkPin error, a PIN of any other length, or an error reply to AT+CPIN.
     */
    static int setPin()
    {
        int ret = -1;
        String mdm_result = checkPin();
        if(respError.compareTo(mdm_result) != 0)
        {
            if(com.renmevik.wmlsjava.String.find(mdm_result, "SIM PIN") >= 0)
            {
                String sim_pin = WMLBrowser.getVar("VNGPIN");
                if(com.renmevik.wmlsjava.String.length(sim_pin) == 4)
                {
                    Dialogs.show("CONFIGURANDO PIN...");
                    mdm_result = sendCmd("AT+CPIN=" + sim_pin, 12000);
                    if(respError.compareTo(mdm_result) != 0)
                    {
                        ret = 0;
                    }
                }

            }
            else
            {
                ret = 0;
            }
        }
        return ret;
    }

    static String checkPin()
    {
        Dialogs.show("VERIFICANDO STATUS DO SIMCARD...");
        String mdm_result = sendCmd("AT+CPIN?", 12000);
        // Anything that contains neither READY nor SIM PIN is reduced to respError.
        if(com.renmevik.wmlsjava.String.find(mdm_result,"READY") < 0)
        {
            if(com.renmevik.wmlsjava.String.find(mdm_result,"SIM PIN") < 0)
            {
                mdm_result = respError;
            }
        }
        return mdm_result;
    }

    static boolean waitOperRegister()
    {
        // Polls for at most 60000 ticks; each poll can itself take up to the 4000 tick command
        // timeout. It returns false on denial or timeout, and getGeo goes on regardless.
        int stop_time = com.renmevik.wmlsjava.System.currentTicks()+60000;
        boolean ret = false;
        String mdm_result;
        int i = 0;
        while(com.renmevik.wmlsjava.System.currentTicks() <= stop_time)
        {
            mdm_result = sendCmd("AT+CREG?", 4000);
            if(com.renmevik.wmlsjava.String.find(mdm_result,",1") >= 0) // ,1 : chip registrado (ok), home network
            {
                ret = true;
                break;
            }
            else if(com.renmevik.wmlsjava.String.find(mdm_result,",5") >= 0) // ,5 : chip registrado (ok), roaming mode
            {
                ret = true;
                break;
            }
            else if(com.renmevik.wmlsjava.String.find(mdm_result,",3") >= 0)  // ,3 : registration denied
            {
                break;
            }
            Dialogs.show("ESPERANDO RESPOSTA DA OPERADORA...");
            i++;
        }

        return ret;
    }

   public static void geo()
   {
      Dialogs.show( "INICIANDO O MODEM" );
      openMdm();
      Dialogs.show( "OBTENDO DADOS DE GEOLOCALIZACAO" );
      aguarda(5, false);

      getGeo();

      Dialogs.show( "FECHANDO O MODEM" );
      closeMdm("");

      // Checks the variables by name and fails when any of them is empty or holds the literal
      // "invalid".
      if(isNullOrEmpty("PWMAMTERM") || isNullOrEmpty("TGMCC_1") || isNullOrEmpty("TGMNC_1") || isNullOrEmpty("TGLAC_1") || isNullOrEmpty("TGCI_1"))
      {
         Dialogs.show( "ERRO AO OBTER DADOS DE GEOLOCALIZACAO" );
         aguarda(5,false);
         fim();
         return;
      }

      // The value list uses $(...) references, so the browser substitutes the current first-cell
      // values into the GTG* variables.
      WMLBrowser.setVarList( "GTGMCC_1,GTGMNC_1,GTGLAC_1,GTGCI_1,", "$(TGMCC_1);$(TGMNC_1);$(TGLAC_1);$(TGCI_1);" );

      Dialogs.show( "DADOS DE GEOLOCALIZACAO OK" );
      aguarda(2,false);

      Dialogs.alert( "GEOLOCALIZACAO" +
                      "\nterm=" + WMLBrowser.getVar( "PWMAMTERM" ) +
                      "\ncountry code=" + WMLBrowser.getVar( "TGMCC_1" ) +
                      "\nnet. code=" + WMLBrowser.getVar( "TGMNC_1" ) +
                      "\narea code=" + WMLBrowser.getVar( "TGLAC_1" ) +
                      "\ncell id=" + WMLBrowser.getVar( "TGCI_1" ) );


      epost();
      // Nothing after this abort runs in the normal path; epost also aborts first when WAGEOPOST
      // is set.
      Lang.abort("");
      fim();

   }

   /**
    * Busy-waits about one second per iteration. When bShow is true it shows one more dot each
    * second, for example "..." after three seconds.
    */
   static void aguarda( int segundos, boolean bShow )
   {
      String msg = "";
      for( int i = 0; i < segundos; i++ )
      {
         msg += ".";
         if( bShow )
         {
            Dialogs.show( msg );
         }
         sleep( 1000 );
      }
   }



   static void getGeo()
   {
      waitOperRegister();

      int i=0;
      String iStr;
      int j;
      String mdm_result;
      String mcc;
      String mnc;
      String lac;
      String ci;
      String rssidbm;


      // Empties all six variables for each of the 7 slots first, so slots not filled by this run
      // do not keep values from an earlier run.
      for (i=1; i<=7; i++)
      {
         iStr = com.renmevik.wmlsjava.String.toString(i);
         WMLBrowser.setVarList("TGMCC_" + iStr + ";TGMNC_" + iStr + ";TGLAC_" + iStr + ";TGCI_" + iStr + ";TGRSSIDBM_" + iStr + ";TGNWST_" + iStr + ";", ";;;;;");
      }

      mdm_result = sendCmd("AT^SMONC", 4000);
      if(com.renmevik.wmlsjava.String.find(mdm_result,respOk) < 0)
      {
         WMLBrowser.setVar("TGNWST_1", "");
         return;
      }

      mdm_result = com.renmevik.wmlsjava.String.replace(mdm_result, "^SMONC:", "");
      mdm_result = com.renmevik.wmlsjava.String.trim(mdm_result);
      // Splits the reply into up to 63 comma-separated elements, which is 7 cells of 9 fields
      // each.
      com.renmevik.wmlsjava.String.setElementsPos(mdm_result, ",", 63);
      j = 0;
      for (i=1; i<=7; i++)
      {
         iStr = com.renmevik.wmlsjava.String.toString(i);
         // Each cell starts at element j and uses fields 0–3 and 6 of its group. For example, the
         // second cell (j=9) reads elements 9–12 and 15.
         mcc = com.renmevik.wmlsjava.String.elementAtPos(j);
         mnc = com.renmevik.wmlsjava.String.elementAtPos(j+1);
         lac = com.renmevik.wmlsjava.String.elementAtPos(j+2);
         ci = com.renmevik.wmlsjava.String.elementAtPos(j+3);
         rssidbm = com.renmevik.wmlsjava.String.elementAtPos(j+6);

         // A missing signal field marks the end of the listed cells and stops the parse, so only
         // the earlier slots are filled.
         if(!isvalid(rssidbm))
         {
            break;
         }

         // LAC and cell ID are given in hex and stored as decimal strings.
         lac = com.renmevik.wmlsjava.String.toString(ISO.hexToInt(lac, true));
         ci = com.renmevik.wmlsjava.String.toString(ISO.hexToInt(ci, true));
         // For example, a raw value of 20 gives 2*20-113 = -73.
         rssidbm = com.renmevik.wmlsjava.String.toString(2*Lang.parseInt(rssidbm)-113); // Converte decimal para padrao dBm

         WMLBrowser.setVar("TGMCC_" + iStr, mcc);
         WMLBrowser.setVar("TGMNC_" + iStr, mnc);
         WMLBrowser.setVar("TGLAC_" + iStr, lac);
         WMLBrowser.setVar("TGCI_" + iStr, ci);
         WMLBrowser.setVar("TGRSSIDBM_" + iStr, rssidbm);

         // Stores a ';'-joined summary of the cell, e.g. mcc;mnc;lac;ci;-73.
         WMLBrowser.setVar("TGNWST_" + iStr, mcc + ";" + mnc + ";" + lac + ";" + ci + ";" + rssidbm);
         Console.printLn("TGNWST_" + iStr + "=" + WMLBrowser.getVar("TGNWST_" + iStr));
         j += 9;
         Dialogs.show("MCC:" + WMLBrowser.getVar("TGMCC_" + iStr) +
                         "\nMNC:" + WMLBrowser.getVar("TGMNC_" + iStr) +
                         "\nLAC:" + WMLBrowser.getVar("TGLAC_" + iStr) +
                         "\nCellID:" + WMLBrowser.getVar("TGCI_" + iStr));
         Console.printLn("MCC:" + WMLBrowser.getVar("TGMCC_" + iStr) +
                         "\nMNC:" + WMLBrowser.getVar("TGMNC_" + iStr) +
                         "\nLAC:" + WMLBrowser.getVar("TGLAC_" + iStr) +
                         "\nCellID:" + WMLBrowser.getVar("TGCI_" + iStr));
      }
   }

   /**
    * Runs only when WAGEOPOST holds a URL. It posts the terminal and first-cell fields, clears the
    * GTG* copies, navigates with POST and aborts the script.
    */
   public static void epost()
   {
      if( 0 != WMLBrowser.getVar("WAGEOPOST").compareTo("") )
      {
         Dialogs.show( "ENVIANDO DADOS PARA O MARKETPLACE MANAGER" );
         WMLBrowser.setPostfield("ter",WMLBrowser.getVar("PWMAMTERM"));
         WMLBrowser.setPostfield("mcc",WMLBrowser.getVar("TGMCC_1"));
         WMLBrowser.setPostfield("mnc",WMLBrowser.getVar("TGMNC_1"));
         WMLBrowser.setPostfield("lac",WMLBrowser.getVar("TGLAC_1"));
         WMLBrowser.setPostfield("cid",WMLBrowser.getVar("TGCI_1"));
         WMLBrowser.setVarList("GTGMCC_1,GTGMNC_1,GTGLAC_1,GTGCI_1,", ";;;;" );
         WMLBrowser.goExt("$(WAGEOPOST)","POST",true);
         Lang.abort("");
      }
   }

    /**
     * Sends one command and collects the reply until OK, ERROR or the prompt appears, or until the
     * timeout. CME 256/262 replies are thrown away and the command is sent again within the same
     * time limit.
     */
    static String sendCmd(String mdmCmd, int timeout)
    {
        String mdm_result = "";
        boolean retOk;
        boolean retCmee256;
        boolean retCmee262;
        boolean retError;
        boolean retWaitCmd;

        int sh = Lang.parseInt(WMLBrowser.getVar("MDMSH"));

        // Tratativa para dar tempo do modem processar um comando anterior
        // Este tempo é passível de ser ajustado de acordo com performance do mesmo
        while(Lang.parseInt(WMLBrowser.getVar("nextCmdTicks")) > com.renmevik.wmlsjava.System.currentTicks())
        {
            clearBuffer(sh, 100); // limpa o buffer de entrada
        }
        Console.printLn("<sendCmd command="+mdmCmd+">");
        // Commands containing "AT" get one terminator and anything else, such as SMS text, gets
        // the other.
        serialSend(sh, mdmCmd, (com.renmevik.wmlsjava.String.find(mdmCmd, "AT") >= 0 ? "0D0A" : "1A1B" ));
        int stop_time = com.renmevik.wmlsjava.System.currentTicks() + timeout;
        int i = 0;

        while(true)
        {
            // Each pass reads for up to 500 ticks, and the result is appended, so the patterns
            // below are matched against the whole reply so far.
            mdm_result += serialRecv(sh, maxVarSize, 500);

            retOk = (com.renmevik.wmlsjava.String.find(mdm_result, respOk) >= 0);
            retCmee256 = (com.renmevik.wmlsjava.String.find(mdm_result, respCmee256) >= 0);
            retCmee262 = (com.renmevik.wmlsjava.String.find(mdm_result, respCmee262) >= 0);
            retError = (com.renmevik.wmlsjava.String.find(mdm_result, respError) >= 0);
            retWaitCmd = false;
            if(com.renmevik.wmlsjava.String.find(mdm_result, respWaitCmd) >= 0)
            {
                retWaitCmd = true;
            }

            if(retOk || retCmee256 || retCmee262 || retError || retWaitCmd)
            {
                if(retCmee256 || retCmee262)
                {	// comando inexistente (256)
                    // SIM card nao presente (262)
                    mdm_result = "";
                    clearBuffer(sh, 500);  // limpa o buffer de entrada

                    serialSend(sh, mdmCmd, "0D0A"); // envia comando novamente
                }
                else
                {
                    break;
                }
            }

            if(com.renmevik.wmlsjava.System.currentTicks() >= stop_time)
            {
                Console.printLn("##### Timeout detected! #####");
                // On timeout, an empty line is sent so the modem leaves any pending input state;
                // the partial reply is still returned.
                serialSend(sh, "", "0D0A"); // envia comando com retorno de carro ao fim
                break;
            }
            if(maxVarSize <= com.renmevik.wmlsjava.String.length(mdm_result))
            {
                Console.printLn("##### Buffer Full... #####");
                clearBuffer(sh, 500);  // limpa o buffer de entrada
            }
            i++;
        }
        if(("".compareTo(mdm_result) != 0) && (com.renmevik.wmlsjava.String.find(mdm_result, respError) < 0))
        {
            Console.printLn("  Read command: " + mdm_result);
            Console.printLn("</sendCmd ret=0 readLen="+com.renmevik.wmlsjava.String.toString(com.renmevik.wmlsjava.String.length(mdm_result))+">");
        }
        else if(("".compareTo(mdm_result) == 0) || (com.renmevik.wmlsjava.String.find(mdm_result, respError) >= 0))
        {
            Console.printLn("</sendCmd noResp>");
        }
        // Sets the earliest time the next sendCmd may start, as enforced by the wait loop at its
        // top.
        WMLBrowser.setVar("nextCmdTicks",com.renmevik.wmlsjava.System.currentTicks() + 150);
        clearBuffer(sh, 100); // limpa o buffer de entrada
        return mdm_result;
    }


    // Limpa o buffer de entrada do Serial Port
    static void clearBuffer(int sh, int waitTime)
    {
        // Keeps reading in windows of waitTime ticks until a whole window returns nothing, so it
        // always blocks for at least waitTime and longer while data keeps arriving.
        String freeBuff;
        do
        {
            freeBuff = "";
            int stop_read = com.renmevik.wmlsjava.System.currentTicks() + waitTime;
            while(stop_read >= com.renmevik.wmlsjava.System.currentTicks())
            {
                freeBuff = freeBuff + Serial.read(sh);
            }
        }  while(!com.renmevik.wmlsjava.String.isEmpty(freeBuff)); // if free buffer found resend this routine
    }

    // Envia dados para o Serial Port
    static void serialSend(int sh, String buff, String terminator)
    {
        Console.printLn("<serialSend sh=" + com.renmevik.wmlsjava.String.toString(sh) + " buff=" + buff + " terminator=" + terminator + ">");
        Serial.writeHexa(sh, ISO.charToHex(buff) + terminator);
        Console.printLn("</serialSend>");
    }


    // Le dados do Serial Port
    static String serialRecv(int sh, int bufLen, int timeout)
    {
        int buffRead = 0;
        String buff = "";
        Console.printLn("<serialRecv sh=" + com.renmevik.wmlsjava.String.toString(sh) + " bufLen=" + com.renmevik.wmlsjava.String.toString(bufLen) + " timeout=" + com.renmevik.wmlsjava.String.toString(timeout) + ">");
        String serialBuff;
        int serialBuffLen;

        int stopRead = com.renmevik.wmlsjava.System.currentTicks() + timeout;
        while(stopRead > com.renmevik.wmlsjava.System.currentTicks())
        {
            serialBuff = Serial.read(sh);
            serialBuffLen = isvalid(serialBuff) ? com.renmevik.wmlsjava.String.length(serialBuff) : 0;
            if(serialBuffLen > 0)
            {
                // Serial.read returns hex text, so the character count is half its length.
                serialBuff = ISO.hexToChar(serialBuff);
                serialBuffLen = serialBuffLen / 2;
                // Truncates the chunk so the total never exceeds bufLen. For example, with 1990
                // read, a 20-character chunk and bufLen 2000, it keeps 20 - (2010 - 2000) = 10
                // characters.
                if(serialBuffLen+buffRead > bufLen)
                {
                    buff += com.renmevik.wmlsjava.String.subString(serialBuff, 0, serialBuffLen - ((buffRead + serialBuffLen) - bufLen));
                    buffRead = bufLen;
                    break;
                }
                else
                {
                    buff += serialBuff;
                    buffRead += serialBuffLen;
                    sleep(50);
                }
            }
            // Returns early once OK appears instead of waiting out the full timeout.
            if(com.renmevik.wmlsjava.String.find(buff, respOk) >= 0) // resposta OK encontrada
            {
                break;
            }
        }

        Console.printLn("</serialRecv buffRead=" + com.renmevik.wmlsjava.String.toString(buffRead) + ">");
        return buff;
    }

    // Aguarda um tempo (timer) em milesegundos
    static void sleep(int timer)
    {
        // Esperar um tempo
        int stop_time = com.renmevik.wmlsjava.System.currentTicks() + timer;
        // When the tick counter reads zero or less, it logs an error and returns without waiting.
        if(com.renmevik.wmlsjava.System.currentTicks() > 0)
        {
            while(stop_time >= com.renmevik.wmlsjava.System.currentTicks())
            {
            }
        }
        else
        {
            Console.printLn("##### ERROR ##### System.currentTicks() failed!");
        }
    }

    static void fim()
    {
        // Sends the browser to the login2ok card and ends the script.
        WMLBrowser.go("#login2ok");
        Lang.abort("");
    }


    static boolean isNullOrEmpty( String variavel )
    {
       return ( ( 0 == WMLBrowser.getVar( variavel ).compareTo( "invalid" ) ) || ( 0 == WMLBrowser.getVar( variavel ).compareTo( "" ) ) );
    }

}
