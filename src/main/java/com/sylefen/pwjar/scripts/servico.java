package com.sylefen.pwjar.scripts;

import com.renmevik.wmlsjava.Console;
import com.renmevik.wmlsjava.Dialogs;
import com.renmevik.wmlsjava.Lang;
import com.renmevik.wmlsjava.RecordStore;
import com.renmevik.wmlsjava.WMLBrowser;
import com.renmevik.wmlsjava.Wmls2Java;

public class servico extends Wmls2Java
{

/*--------------------------------------------------------------------------------------------------------------------------------------------------------------------------*/
// SHOW MSG RMS
/*--------------------------------------------------------------------------------------------------------------------------------------------------------------------------*/
/* Show message //-- Flags piStatus */
/* ---------------*/
/* 1  store the last message */
/* 2  long beep */
/* 4  go to idle */
/* 8  wait */
/* 16 align left */

   static void showMsg( String psMsg, int piStatus)
{
   Dialogs.setAlignment( "center" );
        
   if( bit( 16, piStatus) )
   {
      Dialogs.setAlignment( "left" );
   }
        
   if( bit( 1, piStatus) )
   {
      WMLBrowser.setVar( "vLastMsg", psMsg );
   }
    
   Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] SHOW MSG=[" + psMsg + "]");
   // Same Android error path as showMsg elsewhere: the message goes to the error card, vError is
   // cleared and the script aborts before the flags run.
   if(WMLBrowser.getVar("ISANDROID").compareTo("1")==0 && WMLBrowser.getVar("vError").compareTo("1")==0)
   {
	      WMLBrowser.setVar("vMensajeError", psMsg);
	      WMLBrowser.setVar("vError", "0"); 
          WMLBrowser.go("$(P)Tx.wml#reprobada");      
          Lang.abort("");
   }
   else if(Lang.parseInt(WMLBrowser.getVar("vCierreObserver"))<1)
   {
           Dialogs.show("\n"+psMsg);
   } 

   if( bit( 2, piStatus) )
   {          
           WMLBrowser.beep("long",1);
   }
   if( bit( 8, piStatus) )
   {
      wait( 0, 0 );
   }
   if( bit( 4, piStatus))
   {
           WMLBrowser.go("$(PUIDLE)");
           Lang.abort("");
   }
}

static void showMsgDb( int piMsgId, String psReplace, int piStatus)
 // Show message formatted from db
 // piMsgId = Id of the message to be fetched from db
 // psReplace = String to be replaced in message
{
   showMsg( getMsg( piMsgId, psReplace ), piStatus );
}

 // get message text from the func db (view = id / 100, key = id % 100)
static String getMsg( int piMsgId, String psReplace)
{
   if( piMsgId < 0 )
   {
      return psReplace; // negative id: psReplace is the message itself
   }
   String sView = com.renmevik.wmlsjava.String.toString(piMsgId / 100)	;
   String sMsg = com.renmevik.wmlsjava.String.elementAt( findFuncRecord( sView, "", piMsgId % 100, 2 ), 2, ";" );
   if( psReplace.compareTo("" ) != 0 )
   {
      sMsg = com.renmevik.wmlsjava.String.replace( sMsg, "XX", psReplace );
   }
   if( sMsg.compareTo("" ) == 0 )
   {
      sMsg = "PROCESANDO..";
   }
   return com.renmevik.wmlsjava.String.replace( sMsg, "\\n", "\n" );
}

// FIND RECORD RMS
static String findRecord( String psDbName, String psView, String psKey, int piKeyPos, boolean pbOrdered )
{
   int iRs = RecordStore.openStore( psDbName, false );
   String sRec = "";
   if( isvalid(iRs) )
   {
      if( RecordStore.setView( iRs, psView, 0, ";") > 0 )
      {
         int iId = RecordStore.findRecord( iRs, psKey, piKeyPos, ";", pbOrdered );
         if( isvalid( iId ) )
         {
            sRec = RecordStore.getRecord( iRs, iId );
         }
      }
         RecordStore.closeStore( iRs );
   }
   return sRec;
}

 // find configuration record from func
 // receive:
 // piKey=key numeric value, left padded with zeros to piViewSize digits
 // psView view where to find
 // psKeyPrefix prefix to be used in key
 // return: 
// the whole record, or "" if not found
//
static String findFuncRecord( String psView, String psKeyPrefix, int piKey, int piViewSize)
{
   return findRecord
   (
      "func",
         psView,
         psKeyPrefix + com.renmevik.wmlsjava.String.padLeft( com.renmevik.wmlsjava.String.toString( piKey ), "0", piViewSize),
         1, 	// key position
         true // ordered search
   );
}

public static void showMsgHost( String psErrorCode, int piStatus )
// Show message from host
// psErrorCode = Error code received from host
{
   showMsg( getHostErrorMsg( psErrorCode ), piStatus );
}

public static String getHostErrorMsg( String psErrorCode )
 // Get error message from host
 // psErrorCode = Error code received from host, looked up in view "H"
{
   return com.renmevik.wmlsjava.String.elementAt( findFuncRecord( "H", "", Lang.parseInt(psErrorCode), 2 ), 2,";" );
}

// WAIT
// Wait until (piBeginTicks or current ticks) + delay * 50 ticks.
// If any parameter is negative or zero his value will be the defaults (current ticks, PTMR)
static void wait( int piBeginTicks, int piDelay )
{
   // End tick is start + delay * 50. Example: PTMR "2" with both arguments 0 waits 100 ticks from
   // now.
   int lastTimer = ( ( piBeginTicks > 0 ) ? piBeginTicks : com.renmevik.wmlsjava.System.currentTicks() ) + ( ( ( piDelay <= 0 ) ? Lang.parseInt(WMLBrowser.getVar("PTMR")) : piDelay) * 50 );
   while( lastTimer > com.renmevik.wmlsjava.System.currentTicks() ) 
	{
	};
}

public static void montaMenuServico()     
{
	String sListaNome="",sListaLabel="",sAnchorServ="";
	int iQtdItens=0;
	
	// Clears slots 0 to 25. Menu entries are numbered from 1, so slot 0 is only ever cleared.
	for(int i=0;i<=25;i++)
	{
		WMLBrowser.setVar("vAnchorServ"+com.renmevik.wmlsjava.String.toString(i),"");
		WMLBrowser.setVar("vUrlServ"+com.renmevik.wmlsjava.String.toString(i),"");
		WMLBrowser.setVar("vBC"+com.renmevik.wmlsjava.String.toString(i),"");
		WMLBrowser.setVar("vAKC"+com.renmevik.wmlsjava.String.toString(i),"");	
	}
	
	// Both the name list and the label list must be non-empty; otherwise the menu is skipped.
	if( WMLBrowser.getVar("WSVNOME").compareTo("")==0 || WMLBrowser.getVar("WSVLABEL").compareTo("")==0)
	{
		// 0x0a = 2 + 8: long beep, then wait. There is no idle jump, so the boot card is reached.
		showMsg("NO TIENE SERVICIO", 0x0a);
		WMLBrowser.go("$(P)go.wsc#boot");
		Lang.abort("");
	}
	else
	{
                sListaNome =WMLBrowser.getVar("WSVNOME");
		sListaLabel=WMLBrowser.getVar("WSVLABEL");
		iQtdItens=0;
	}

 
	// Names and labels are paired by position. The loop stops when either list runs out.
	while( sListaNome.compareTo("") != 0 &&  sListaLabel.compareTo("") != 0)
	{
                iQtdItens=iQtdItens+1;
                com.renmevik.wmlsjava.String.elementAt(sListaNome, 0, ";"); 
		sAnchorServ = com.renmevik.wmlsjava.String.elementAt(sListaLabel, 0, ";"); 

		WMLBrowser.setVar("vAnchorServ"+com.renmevik.wmlsjava.String.toString(iQtdItens),sAnchorServ);
		WMLBrowser.setVar("vUrlServ","$(P)servico.wsc#goSrv");
		// Example: item 3 gets a display prefix of "03-" and an access key of "3".
		WMLBrowser.setVar("vBC"+com.renmevik.wmlsjava.String.toString(iQtdItens),com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(iQtdItens), "0", 2)+"-");
		WMLBrowser.setVar("vAKC"+com.renmevik.wmlsjava.String.toString(iQtdItens),com.renmevik.wmlsjava.String.toString(iQtdItens));

		// Both lists are advanced together, so the next pass still pairs matching entries.
		sListaNome  = com.renmevik.wmlsjava.String.removeAt(sListaNome, 0, ";"); 
		sListaLabel = com.renmevik.wmlsjava.String.removeAt(sListaLabel, 0, ";"); 
	}
	
	WMLBrowser.go("$(P)listaServico.wml#listaServico");
}   

// Servicio para utilizar cada una de las aplicaciones publicadas

public static void goSrv( int piPos )
{
    // piPos counts from 1, so piPos 1 selects the first name in WSVNOME.
    String sApp = com.renmevik.wmlsjava.String.elementAt( WMLBrowser.getVar("WSVNOME"), (piPos-1), ";" );
    String sUrlServ= "pwmam://" + sApp;
    Console.printLn("Creating service Flotas parameters table...");        
    // Deleted before reopening with create, so the shared table holds only the record written
    // here.
    RecordStore.deleteStore("f:SHARED_TABLE>shared");
    int idTable = RecordStore.openStore("f:SHARED_TABLE>shared", true);
    int recId;
    if( isvalid( idTable ) )
    {
    	WMLBrowser.setVar("vQrMono","\n ACERQUE, INSERTE\n  O DESLICE TARJ." );

        WMLBrowser.setVar("VNTEL1","*99***1#" );
        WMLBrowser.setVar("VNGAPN",WMLBrowser.getVar("WAApn") );
        WMLBrowser.setVar("VNAPFIN","VPERU");
        WMLBrowser.setVar("VNUSER",WMLBrowser.getVar("WAUsuario") );
        WMLBrowser.setVar("VNGPIN","4");

        // The commerce id picks which per-commerce list, WAEmvAidList plus that id, is copied into
        // WAEmvAidList.
        String sIdComDb = WMLBrowser.getVarFromEnv("WACOMMID",WMLBrowser.getVar("WAComercio"));

        WMLBrowser.setVar("WAEmvAidList",WMLBrowser.getVar("WAEmvAidList" + sIdComDb));

        // Stores the current values of the listed variables. The VN* and vQrMono values set above
        // must be in place before this call.
        recId = RecordStore.addRecordFromVars( idTable, "WAEmvAidList;PTTQ;PWGCVAL" + ";PMODELCLS;VNPROT;VNCOND;VNGAPN;VNGPIN;VNUSER;VNPASS;VNCHAP" + ";VNTEL1;VNDEVT;WUSERPWRLS;PMCON;PWRLS;WATerminalID;WAComercio;PSENADM;WANmComercio"+
                                         ";VNAPFIN" + ";VNDNS1;VNDNS2;VNIP;VNNMSK;VNGWY"+
                                         ";vQrMono"+
                                         ";PMODEL");
        RecordStore.closeStore( idTable );
        Console.printLn("Service Flotas parameters table created. Id = " + com.renmevik.wmlsjava.String.toString(recId));
    }
    else
    {
        Console.printLn("Error creating service Flotas parameters table.");
    }
    // The service is opened even when the table could not be created.
    WMLBrowser.go(sUrlServ);
    Lang.abort("");
}

   /**
    * True only when all bits of the mask are set. A mask of 0 is always true.
    */
   static boolean bit( int piBit, int piValor )
   {
      return (piValor & piBit) == piBit;
   }

 static String getBit( int piBit, int piValor)
// Returns "1" when all bits of the mask piBit are set in piValor, otherwise "0".
{
   return ( bit( piBit, piValor) ? "1" : "0" );
}

}
