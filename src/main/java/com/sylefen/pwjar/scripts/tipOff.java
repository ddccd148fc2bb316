package com.sylefen.pwjar.scripts;

import com.renmevik.wmlsjava.Console;
import com.renmevik.wmlsjava.Dialogs;
import com.renmevik.wmlsjava.ISO;
import com.renmevik.wmlsjava.Lang;
import com.renmevik.wmlsjava.RecordStore;
import com.renmevik.wmlsjava.WMLBrowser;
import com.renmevik.wmlsjava.Wmls2Java;

public class tipOff extends Wmls2Java {
static //******************************************************************************
/* bit
* @param piBit   posicion del bit
* @param piValor valor de donde extaer el bit
* @return true si el bit piBit esta encendido.
*/
 boolean bit (int piBit,int piValor)
{
	// piBit is used as a mask, not a position: the result is true only when every bit set in piBit
	// is also set in piValor. For example, bit(16,18) is true and bit(3,2) is false.
	return (piValor & piBit) == piBit;
}



static String getBit (int piBit,int piValor)
{
	return bit(piBit,piValor) ? "1" : "0";
}
//******************************************************************************



//******************************************************************************
/* showMsg
* Despliega un mensaje en pantalla
* @Param psMsg: Mensaje
* @Param piStatus: Estado del mensaje
*/
static void showMsg (String psMsg,int piStatus)
{
	Dialogs.setAlignment("center");

	// piStatus is a set of flags. 16 selects left alignment, 1 stores the text in vLastMsg, 2
	// beeps, 8 waits PTMR and 4 goes to idle and aborts. For example, 14 (2+4+8) beeps, waits and
	// leaves, while 11 (1+2+8) returns to the caller.
	if (bit(16,piStatus)) {
	    Dialogs.setAlignment("left");
    }

	if (bit(1,piStatus)) {
	    WMLBrowser.setVar("vLastMsg",psMsg);
    }

    Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] SHOW MSG=[" + psMsg + "]");

	// acesso aplicativos Android
	if ((WMLBrowser.getVar("ISANDROID").compareTo("1") == 0) &&
		(WMLBrowser.getVar("vError").compareTo("1") == 0)) {
	   WMLBrowser.setVar("vMensajeError",psMsg);
	   WMLBrowser.setVar("vError","0");
	   WMLBrowser.go("$(P)Tx.wml#reprobada");
	   Lang.abort("");
	} else if (Lang.parseInt(WMLBrowser.getVar("vCierreObserver")) < 1) {
		Dialogs.show("\n" + psMsg);
	}

	if (bit(2,piStatus)) {
	    WMLBrowser.beep("long",1);
    }

	if (bit(8,piStatus)) {
	    wait(0,0);
    }

	// The jump to idle comes last so that the dialog, beep and wait all happen before the script
	// aborts. Callers passing this flag never get control back.
	if (bit(4,piStatus))
	{
		WMLBrowser.go("$(PUIDLE)");
		Lang.abort("");
	}
}
//******************************************************************************



//******************************************************************************
/* showMsgDb
* Despliega un mensaje en pantalla buscando el mensaje en la db
* @Param piMsgId:  Id del mensaje a leer de db
* @Param psReplace:  Valor a ser sustituido en el lugar de la palabra XX del mensaje a leer de db
* @Param piStatus: Estado del mensaje
*/
static void showMsgDb (int piMsgId,String psReplace,int piStatus)
{
   showMsg(getMsg(piMsgId,psReplace), piStatus);
}


 //******************************************************************************
/* getMsg
* Obtiene un mensaje de la DB
* @Param piMsgId: Id del mensaje
* @Param psReplace:  Valor a ser sustituido en el lugar de la palabra XX del mensaje 
* @return String correspondiente a piMsgId
*/
static String getMsg (int piMsgId,String psReplace)
{
	// A negative id skips the lookup and returns psReplace unchanged, so callers can show literal
	// text through the same path.
	if (piMsgId < 0) return psReplace;

	// Message ids pack view and key into one number: the hundreds select the view and the last two
	// digits are the key, padded to 2. For example, 1203 reads view "12" with key "03", and 35
	// reads view "0" with key "35".
	String sView = com.renmevik.wmlsjava.String.toString(piMsgId / 100);
	String sMsg;
	sMsg = com.renmevik.wmlsjava.String.elementAt(findFuncRecord(sView,"",
  	  piMsgId % 100,2),2,";");
	if (psReplace.compareTo("") != 0) {
	    sMsg = com.renmevik.wmlsjava.String.replace(sMsg,"XX",psReplace);
    };

	// An empty text, from a missing record, view or store, falls back to a fixed placeholder so
	// the dialog is never blank.
	if (sMsg.compareTo("") == 0){
	    sMsg="PROCESANDO..";
    }

	// Stored texts write line breaks as the two characters backslash and n; they are turned into
	// real newlines here.
	return com.renmevik.wmlsjava.String.replace(sMsg,"\\n","\n");
}
//******************************************************************************


//******************************************************************************
/* findRecord
* <I>Busca un registro en un RecordStore</I>
* @param psDbName     nombre del RecordStore.
* @param psView       alias de la vista.
* @param psKey        inicio del valor a buscar
* @param piKeyPos     posición en el registro del valor a buscar. P.e.:
*                     el campo 1 es el inicio del registro y tiene piKeyPos = 0
* @param pbOrdered    TRUE si está ordenado. FALSE de lo contrario.     <BR>
* @return Registro encontrado. En caso contrario retorna "".            <BR>
*/
static String findRecord (String psDbName,String psView,String psKey,
	int piKeyPos,boolean pbOrdered)
{
	int iRs = RecordStore.openStore(psDbName,false);
	String sRec = "";

	// Every failure (store not opened, view not set, key not found) yields "". The store is closed
	// only when it was opened.
	if (isvalid(iRs))
	{
		if (RecordStore.setView(iRs,psView,0,";") > 0)
		{
			int iId = RecordStore.findRecord(iRs,psKey,piKeyPos,";",pbOrdered);
			if (isvalid(iId))
				sRec = RecordStore.getRecord(iRs,iId);
		}

		RecordStore.closeStore(iRs);
	}

	return sRec;
}
//******************************************************************************



//******************************************************************************
/* findFuncRecord
* <I> Busca la información de un registro en la DB "func" por una vista,
*     un prefijo y un código.</I>
* @param psView         psView de la base de datos.
* @param psKeyPrefix    prefijo del code.
* @param piKey          code.
* @param piViewSize     tamaño de la vista de la base de datos
* por lo tanto en este caso tiene dos dígitos de otra manera no lo
* dejará (rellena el resto con "0".
* @return               registro completo.
*/
static String findFuncRecord (String psView,String psKeyPrefix,
		int piKey,int piViewSize)
{
	// The key is searched at field 1 (field 0 is the first) with an ordered search. piKey is
	// zero-padded to piViewSize, so 5 with size 2 becomes "05".
	return findRecord("func",psView,psKeyPrefix +
		com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(piKey),"0",
		piViewSize),1,true);
}
//******************************************************************************



//******************************************************************************
/* showMsgHost
/* Despliega un mensaje en pantalla del mensaje del host.
* @param psErrorCode código de error del host.
* @param piStatus       propiedad del mensaje.            <BR>
*/
public static void showMsgHost (String psErrorCode,int piStatus)
{
	showMsg(getHostErrorMsg(psErrorCode),piStatus);
}
//******************************************************************************



//******************************************************************************
/* getHostErrorMsg
/* Retorna un mensaje desde la DB de funciones del host.
* @param psErrorCode    código de error del host.                        <BR>
*/
public static String getHostErrorMsg (String psErrorCode)
{
	// Host codes are parsed as numbers before padding, so "5" and "05" both look up key "05" in
	// view "H". The text returned is field 2 of the record.
	return com.renmevik.wmlsjava.String.elementAt(findFuncRecord("H","",
		Lang.parseInt(psErrorCode),2),2,";");
}
//******************************************************************************



//******************************************************************************
static void wait (int piBeginTicks,int piDelay)
{
	// This is a busy wait in ticks. The delay is multiplied by 50 and counted from piBeginTicks
	// when positive, otherwise from now. For example, piDelay 3 waits 150 ticks; a delay of 0 or
	// less uses PTMR instead.
	int lastTimer = (piBeginTicks > 0 ? piBeginTicks : com.renmevik.wmlsjava.System.currentTicks()) +
          (piDelay <= 0 ? Lang.parseInt(WMLBrowser.getVar("PTMR")) : piDelay) * 50;

	while(lastTimer > com.renmevik.wmlsjava.System.currentTicks()) ;
}
//******************************************************************************



//******************************************************************************
/* verifyTrxBlock
/* Verifica si se realizó un cierre incompleto y, en este caso, no permite  <BR>
* continuar.                                                               <BR>
* @param checkTrxLocked        TRUE=verificar límite de transacciones permitidas.                   <BR>
* @param checkStatusTerminal   TRUE=verifica que se haya realizado la inicialización del terminal.       <BR>
*/
static void verifyTrxBlock (boolean checkTrxLocked,
		boolean checkStatusTerminal)
{
	//## Verifica cierre incompleto  !!!!!!!!
	if (WMLBrowser.getVar("WABATCHLOCKED").compareTo("1") == 0)
	{
      if (WMLBrowser.getVar("ISANDROID").compareTo("1") == 0) {
		  Dialogs.show("CIERRE INCOMP.\n\nREALICE CIERRE");
		  wait(0, 0);
		  //## Ejecuta el proceso de cierre
		  WMLBrowser.go("$(P)cierre.wml#confirmCierre");
		  Lang.abort("");
      } else {
		  showMsg("CIERRE INCOMP.\n\nREALICE CIERRE",14);
      }
	}


	//## Verifica inicialización del terminal.
	if (checkStatusTerminal && WMLBrowser.getVar("WASTATUS").compareTo("7") != 0) {
	  if (WMLBrowser.getVar("ISANDROID").compareTo("1") == 0) {
		  Dialogs.show("\nINICIALIZAR EL TERMINAL");
		  wait(0, 0);
		  //## Ejecuta el proceso de venta
		  WMLBrowser.go("$(P)sale.wml#enterAmount");
		  Lang.abort("");
      } else {
		  showMsg("INICIALIZAR EL TERMINAL",14);
      }
	}

	//## Verifica si se encuentra atendiendo Trx en el día.
	if (checkTrxLocked)
	{
	  //## Se ingreso cuando se permite Incrementar las transacciones de PM
	  //## cuando se ingresa la clave de supervisor
		if (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WANumMaxTrans"))) {
		    // An empty limit is filled from PNMAXTRX before parsing. A limit of 0 or less,
		    // including a failed parse, is then replaced by 250.
		    WMLBrowser.setEnv("WANumMaxTrans","$(PNMAXTRX)");
        }
    	int vNumMaxTrx = Lang.parseInt(WMLBrowser.getVar("WANumMaxTrans"));
		int vNumTrx;

		int rsTrx = RecordStore.openStore("rsTrx", false);
		if (isvalid(rsTrx))
		{
			vNumTrx = RecordStore.getNumRecords(rsTrx);
			RecordStore.closeStore(rsTrx);

			if (vNumMaxTrx <= 0) {
			    vNumMaxTrx = 250;
            }

			// Reaching the limit sets WATRXBLOCKED and sends the user to the closing check. If
			// rsTrx cannot be opened, the flag is cleared.
			if (vNumTrx >= vNumMaxTrx)
			{
				WMLBrowser.setEnv("WATRXBLOCKED",1);
			    // The option line pads "[1]SI" and "[2]NO" apart by the distance between PWSW and
			    // 10. For example, PWSW 16 gives 6 spaces.
			    WMLBrowser.setVar("ppOpts","[1]SI" + com.renmevik.wmlsjava.String.padLeft(" "," ",Lang.abs(Lang.parseInt(WMLBrowser.getVar("PWSW"))-10)) + "[2]NO");
				WMLBrowser.go("$(P)cierre.wml#checkCierre");
				Lang.abort("");
			}
			else
			{
				WMLBrowser.setEnv("WATRXBLOCKED",0);
			}
		}
		else
		{
			WMLBrowser.setEnv("WATRXBLOCKED",0);
		}
	}
}
//******************************************************************************



//******************************************************************************
/* hasLote
/*    Verifica que haya lote para cerrar.                               <BR>
/* @return   retorna TRUE cuando hay transacciones.                    <BR>
*/

public static boolean temLote(String psTipo, String sQR) {
	boolean found = false;
    String sComercio = WMLBrowser.getVar("WAComercio");
    Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] ------> psTipo =[" + psTipo + "]");
    Console.printLn("hasLote WAComercio=" + sComercio + " INI");
	int iRsTrx = RecordStore.openStore("rsTrx", false);
	if (isvalid(iRsTrx)) {
	  Console.printLn("hasLote iRsTrx OK");
	  int iRecId = RecordStore.getNextRecordId(iRsTrx, 0);
	  while (isvalid(iRecId) && (iRecId > 0)) {
		  String sRecord = RecordStore.getRecord(iRsTrx, iRecId);
		  Console.printLn("hasLote iRecId OK");
		  String sBin = WMLBrowser.getVarFromStr(sRecord, "vBin");

	      int cmpQR = sQR.compareTo("0");
	  	  boolean isCmpQr;

		  // Selecciona el registro segun psTipo, la marca del bin y el modo de captura
		  if(cmpQR == 0)
		  {
		      isCmpQr = false;
		      if(((psTipo.compareTo("4") == 0) && binIsVisa(sBin) && (WMLBrowser.getVarFromStr(sRecord, "vModoCapt").compareTo("QR") != 0) )||
			      ((psTipo.compareTo("O") == 0) && !binIsVisa(sBin)) ||
			      ((psTipo.compareTo("O") == 0) && binIsVisa(sBin) && (WMLBrowser.getVarFromStr(sRecord, "vModoCapt").compareTo("QR") == 0) ) )
			  {
			      isCmpQr = true;
			  }
		  }
		  else
		  {
		      isCmpQr = true;
			  if(!binIsVisa(sBin) || (WMLBrowser.getVarFromStr(sRecord, "vModoCapt").compareTo("QR") != 0))
			  {
				isCmpQr = false;
			  }
		  }

	      if(isCmpQr)
	  	  {
		    String vComercio = WMLBrowser.getVarFromStr(sRecord, "WAComercio");
		    String vTipoTrx = WMLBrowser.getVarFromStr(sRecord, "vTipoTrx");

			// When vCheckTrxNoContable is "1", records with vTipoTrx 15 or 16 do not count. In
			// every case only records of the current WAComercio count.
			if(WMLBrowser.getVar("vCheckTrxNoContable").compareTo("1") == 0)
			{
				Console.printLn("hasLote vCheckTrxNoContable TRUE");
				Console.printLn("(DEBUG) RELEASE="  + "[" + WMLBrowser.getVar("PWMAMVERSION") + "] -----> Segundo if=[]");
				if( vComercio.compareTo(sComercio) == 0 && vTipoTrx.compareTo("15") != 0 && vTipoTrx.compareTo("16") != 0 )
				{
					Console.printLn("(DEBUG) RELEASE="  + "[" + WMLBrowser.getVar("PWMAMVERSION") + "] achou transacao=[]");
					Console.printLn("hasLote OK");
					found = true;
					// The search stops at the first match. The store is still closed after the
					// loop.
					break;
				}
			}
			else
			{
				if (vComercio.compareTo(sComercio) == 0) {
					Console.printLn("hasLote vCheckTrxNoContable FALSE");
					Console.printLn("hasLote OK");
				Console.printLn("(DEBUG) RELEASE="  + "[" + WMLBrowser.getVar("PWMAMVERSION") + "] achou transacao normal ou pre/conf=[]");
					found = true;
					break;
				}
			  }
		  }
		  iRecId = RecordStore.getNextRecordId(iRsTrx, iRecId);
	  }
	  RecordStore.closeStore(iRsTrx);
  }
  Console.printLn("hasLote WAComercio=" + sComercio + " FIM");
  Console.printLn("(DEBUG) RELEASE="  + "[" + WMLBrowser.getVar("PWMAMVERSION") + "] resultado hasLote=[" + com.renmevik.wmlsjava.String.toString(found) + "]");
  return found;
}

public static boolean hasLote () {
	return temLote("4","0") || temLote("O","0");
}

public static boolean hasLoteGlobal() {

  boolean bResult = false;
  int iRID;
  String vCheckTrxNoContable = WMLBrowser.getVar("vCheckTrxNoContable");
  int iRsComercio = RecordStore.openStore("rsComercio", false);
  //## Asigna el orden
  RecordStore.setOrderKey(iRsComercio,0,";");
  iRID = RecordStore.findFirstRecord(iRsComercio);

  //## Lo obtiene mientras existan registros en el RS
  while (isvalid(iRID) && (iRID > 0))
  {
	  Console.printLn("(DEBUG) RELEASE="  + "[" + WMLBrowser.getVar("PWMAMVERSION") + "] iRecId do hasLoteGlobal=[" + com.renmevik.wmlsjava.String.toString(iRID) + "]");
      String sComercio = WMLBrowser.getVarFromStr(RecordStore.getRecord(iRsComercio,iRID),"WAComercio");
      // Each commerce is written to WAComercio before the check, so the variable is left holding
      // the last commerce tested.
      WMLBrowser.setVar("WAComercio",sComercio);

	  // vCheckTrxNoContable is forced to 0 during the check so that every transaction type counts.
	  // The saved value is written back when the search ends.
	  WMLBrowser.setVar("vCheckTrxNoContable", 0);

      if (hasLote())
      {
	      WMLBrowser.setVar("vCheckTrxNoContable", vCheckTrxNoContable);
	      bResult = true;
	      break;
	  }
      iRID = RecordStore.findNextRecord(iRsComercio);
  }

  WMLBrowser.setVar("vCheckTrxNoContable", vCheckTrxNoContable);
  RecordStore.closeStore(iRsComercio);
  Console.printLn("(DEBUG) RELEASE="  + "[" + WMLBrowser.getVar("PWMAMVERSION") + "] fim do hasLoteGlobal=[" + com.renmevik.wmlsjava.String.toString(bResult) + "]");
  return bResult;
}
//******************************************************************************


//******************************************************************************
public static String getNext (String nome,int vPadLeft)
{
	String maxValue = com.renmevik.wmlsjava.String.padLeft("", "9", vPadLeft);

	int num = Lang.parseInt(WMLBrowser.getVar(nome));

	// The counter wraps from the all-nines value of its width back to 1. For example, width 3
	// turns 999 into "001" and 41 into "042".
	num = (num == Lang.parseInt(maxValue)) ? 1 : (num + 1);

	String result = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(num),"0",
	  vPadLeft);

	WMLBrowser.setEnv(nome, result);
	WMLBrowser.setVar("vUpdateComercio","1");
	return result;
}
//******************************************************************************



//******************************************************************************
public static String getTicket ()
{
	int num = Lang.parseInt(WMLBrowser.getVar("WAReferencia"));
	// Values below 1 become 1; the reference is not incremented here. For example, 7 is stored as
	// "0007".
	num = (num < 1) ? 1 : num;

  String result = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(num), "0", 4);
  WMLBrowser.setEnv("WAReferencia",result);
  return result;
}
//******************************************************************************



/******************************************************************************
/* getLote
/* ejecuta la generación del número de lote                             <BR>
/*                                                                      <BR>
/* @return      número de lote
******************************************************************************/
public static String getLote ()
{
	// This only normalizes the lot to three digits, so "5" becomes "005".
	String result = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(
		Lang.parseInt(WMLBrowser.getVar("WALote"))), "0", 3);
	WMLBrowser.setEnv("WALote", result);
	return result;
}
//******************************************************************************





/******************************************************************************
/* getSerie
/*                                                                      <BR>
/* @return      número de serie del equipo
******************************************************************************/
public static String getSerie ()
{
String serie = WMLBrowser.getVar("SERLNO");

  int num = com.renmevik.wmlsjava.String.length(serie);
  String ret = "";
  // conserva solo los digitos de la serial
  for (int index = 0; index < num; index++)
  {
	  if (com.renmevik.wmlsjava.String.isNumeric(com.renmevik.wmlsjava.String.charAt(serie,index)))
      {
      	  ret = ret + com.renmevik.wmlsjava.String.charAt(serie,index) ;
      }
  }

  serie = ret;
  num = 8;

  // pega somente os ultimos 8 digitos da serial ...
  return com.renmevik.wmlsjava.String.subString(serie, com.renmevik.wmlsjava.String.length(serie) - 8, num);
}
//******************************************************************************

static //******************************************************************************
/* identificaValActivo
* Obtiene la informacion de las validaciones del terminal
* @param sRid: RID de la tarjeta
* @return String correspondiente al RID
*/
 String identificaValActivo (String sRid)
{
	String sResposta = WMLBrowser.getVarFromStr(WMLBrowser.getVar("WAIDProdAID"),sRid);
    Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>> AID CONFIG=[" + sResposta + "]");

	// Converte de binario para caracter
	int iByte = ISO.hexToInt(sResposta, true);
	String sByte0;
	if(bit(1,iByte)){ sByte0 = "1";} else{sByte0 = "0";}
	String sByte1;
	if(bit(2,iByte)){ sByte1 = "1";} else{sByte1 = "0";}
	String sByte2;
	if(bit(4,iByte)){ sByte2 = "1";} else{sByte2 = "0";}
	String sByte3;
	if(bit(8,iByte)){ sByte3 = "1";} else{sByte3 = "0";}
	String sByte4;
	if(bit(16,iByte)){ sByte4 = "1";} else{sByte4 = "0";}
	String sByte5;
	if(bit(32,iByte)){ sByte5 = "1";} else{sByte5 = "0";}
	String sByte6;
	if(bit(64,iByte)){ sByte6 = "1";} else{sByte6 = "0";}
	String sByte7;
	if(bit(128,iByte) == false){ sByte7 = "0";} else{sByte7 = "1";}

	sResposta = sByte7 + ";" + sByte6 + ";" + sByte5 + ";" + sByte4 + ";" + sByte3 + ";" + sByte2 + ";" +
	sByte1 + ";" + sByte0;
	Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>> identificaValActivo RET=[" + sResposta + "]");
	return sResposta;
}
//******************************************************************************


//******************************************************************************
/* identificaBin
/* identifica bin de la tarjeta    <BR>
* @param psBinTran   numero de la tarjeta; se usan los primeros 6 digitos.   <BR>
*/
public static String identificaBin (String psBinTran)
{
	// Only the first 6 characters are used. Ranges are compared as strings, which matches numeric
	// order only for 6 digit values.
	String sBinTran = com.renmevik.wmlsjava.String.subString(psBinTran,0,6);
	String sMarca;
	String sRid;

    Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] bin tx=[" + sBinTran + "]");

	if((sBinTran.compareTo("400000") >= 0) && (sBinTran.compareTo("499999") <= 0))
	{
      	sMarca = "VISA";
	    sRid = "A000000003";
 	}
	else if(((sBinTran.compareTo("222100") >= 0) && (sBinTran.compareTo("272099") <= 0)) ||
	        ((sBinTran.compareTo("510000") >= 0) && (sBinTran.compareTo("559999") <= 0)))
	{
		sMarca = "MASTERCARD";
	    sRid = "A000000004";
	}
	else if(((sBinTran.compareTo("300000") >= 0) && (sBinTran.compareTo("305999") <= 0)) ||
	        ((sBinTran.compareTo("309000") >= 0) && (sBinTran.compareTo("309999") <= 0)) ||
	        ((sBinTran.compareTo("360000") >= 0) && (sBinTran.compareTo("369999") <= 0)) ||
	        ((sBinTran.compareTo("380000") >= 0) && (sBinTran.compareTo("396999") <= 0)) ||
	        ((sBinTran.compareTo("601100") >= 0) && (sBinTran.compareTo("601109") <= 0)) ||
	        ((sBinTran.compareTo("601120") >= 0) && (sBinTran.compareTo("601149") <= 0)) ||
	        ((sBinTran.compareTo("601174") == 0)) ||
	        ((sBinTran.compareTo("601177") >= 0) && (sBinTran.compareTo("601179") <= 0)) ||
	        ((sBinTran.compareTo("601186") >= 0) && (sBinTran.compareTo("601199") <= 0)) ||
			((sBinTran.compareTo("644000") >= 0) && (sBinTran.compareTo("659999") <= 0)) )
	{
		sMarca = "DINERS";
	    sRid = "A000000152";
	}
	else if(((sBinTran.compareTo("500000") >= 0) && (sBinTran.compareTo("509999") <= 0)) ||
			((sBinTran.compareTo("560000") >= 0) && (sBinTran.compareTo("623999") <= 0)) ||
			((sBinTran.compareTo("625000") >= 0) && (sBinTran.compareTo("699999") <= 0)) )
	{
		sMarca = "MAESTRO";
	    sRid = "A000000004";
	}
	else if(((sBinTran.compareTo("306000") >= 0) && (sBinTran.compareTo("308999") <= 0)) ||
			((sBinTran.compareTo("310000") >= 0) && (sBinTran.compareTo("352799") <= 0)) ||
			((sBinTran.compareTo("359000") >= 0) && (sBinTran.compareTo("359999") <= 0)) ||
			((sBinTran.compareTo("370000") >= 0) && (sBinTran.compareTo("379999") <= 0)) )
	{
		sMarca = "AMEX";
	    sRid = "A000000025";
	}
	else if((sBinTran.compareTo("352800") >= 0) && (sBinTran.compareTo("358999") <= 0))
	{
		sMarca = "JCB";
	    sRid = "A000000065";
	}
	else if((sBinTran.compareTo("624000") >= 0) && (sBinTran.compareTo("624999") <= 0))
	{
		sMarca = "UNIONPAY";
	    sRid = "A000000333";
	}
	else
	{
	    sMarca = "OTRAS";
	    sRid = "A000000611";
	}

    // vMarca is set as a side effect of every lookup, including those made by binIsVisa and the
    // other brand checks.
    WMLBrowser.setVar("vMarca", sMarca);

	return identificaValActivo(sRid);
}


static boolean binIsVisa(String psBin)
{
	boolean bBinIsVisa = actionIsEnabledForBrand(psBin, 0);
	Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] Bin is Visa?=[" + com.renmevik.wmlsjava.String.toString(bBinIsVisa)+ "]");
	return bBinIsVisa;
}

static boolean PagoRapidoIsEnabledForBrand(String psAidPan, boolean pbPrChip)
{
	// With pbPrChip true, psAidPan is already a RID and goes straight to the AID flags; otherwise
	// it is a card number. The flag read is column 2.
	String sEntry = (pbPrChip) ? (identificaValActivo(psAidPan)) : (identificaBin(psAidPan));
	String sIsActionEnabled = com.renmevik.wmlsjava.String.elementAt(sEntry,2,";");
	Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] Pago Rapido est\u00e1 habilitado?=[" + sIsActionEnabled + "]");
	return (sIsActionEnabled.compareTo("1") == 0);
}


static boolean isEnabledForBrand(String psCardNumber, int iOp, String sAction)
{
	boolean bIsEnable = actionIsEnabledForBrand(psCardNumber, iOp);
	Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] " + sAction + " est\u00e1 habilitado?=[" + com.renmevik.wmlsjava.String.toString(bIsEnable)+ "]");
	return bIsEnable;
}

static boolean actionIsEnabledForBrand(String psCardBin, int piActionColumn)
{
	Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] " +
			"actionIsEnabledForBrand called, with psCardNumber;piActionColumn : =[" + psCardBin + ";" + com.renmevik.wmlsjava.String.toString(piActionColumn) + "]");
	// The value read is column piActionColumn of the AID flags for the brand. binIsVisa uses
	// column 0.
	return	(com.renmevik.wmlsjava.String.elementAt(identificaBin(psCardBin),piActionColumn,";").compareTo("1") == 0 );
}
//******************************************************************************
//Script
public static void start()
{
	//Deshabilita menu propina segun la configuracion del terminal
	if (WMLBrowser.getVar("WT01TipoSoftware").compareTo("1") != 0 || WMLBrowser.getVar("WAIsPropinaOn").compareTo("1") == 0 || WMLBrowser.getVar("PHABPROP").compareTo("0") == 0) {
		// Status 14 ends the script here, so vTipoTrx is set to 20 only on the path that reaches
		// enterRef.
		showMsg("FUNCION NO\nACTIVA", 14);
	} else {
		
		//## Verifica si hubo cierre incompleto y si el terminal esta inicializado
		verifyTrxBlock(false,true);

		//## Verifica si hay transacciones en el día
		if (!temLote("4","0") && !temLote("O","0")) {

			showMsg("LOTE VACIO", 14);
		}
		else
		{
			WMLBrowser.go("$(P)tipOff.wml#enterRef");
		}
	}
	WMLBrowser.setVar("vTipoTrx","20");
	Lang.abort("");
}


public static void buscaRecibo() {
	int iRecordId;
	String sBin = "";
	boolean bIsRecord = false;
	// The typed reference is zero-padded to 4 to match WAReferenciaSend. For example, "12" matches
	// "0012".
	String vNumRef = com.renmevik.wmlsjava.String.padLeft(WMLBrowser.getVar("vNumRef"),"0",4);
	// 1. Checa se usuário digitou referêcia:
	if(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("vNumRef")))
	{
		showMsg("SIN TRANSACCIONES\nOPCION\nNO PERMITIDA", 14);
	}

	int iRs = RecordStore.openStore("rsTrx", false);

	if (!isvalid(iRs))
	{
		// Status 15 includes the idle flag, so the search never runs without a store.
		showMsgDb(35,"TRX",15);
	}

	String vComercio = WMLBrowser.getVar("WAComercio");
	// 2. Carrega registro anterior:-- Loop para encontrar a REFERENCIA NA BASE DE TRANSAÇÕES
	iRecordId = RecordStore.getNextRecordId(iRs,0);
	while (isvalid(iRecordId) && (iRecordId > 0)) {
		String sRecord = RecordStore.getRecord(iRs, iRecordId);
		sBin = WMLBrowser.getVarFromStr(sRecord, "vBin");
		String sRef = WMLBrowser.getVarFromStr(sRecord, "WAReferenciaSend");
		String sComercio = WMLBrowser.getVarFromStr(sRecord, "WAComercio");
		// A reference matches only within the current commerce; the same number under another
		// commerce is ignored.
		if ((sRef.compareTo(vNumRef) == 0) && (sComercio.compareTo(vComercio) == 0))
		{
			bIsRecord = true;
			break;
		}
		iRecordId = RecordStore.getNextRecordId(iRs, iRecordId);
	}

	if (bIsRecord)
	{
		// Loading the record into variables is what makes the vTipoTrx, vCardOperation, vModoCapt,
		// vStatusTrx and vStatusTip checks below read the stored transaction.
		RecordStore.setVarsFromRecord(iRs,iRecordId);
		RecordStore.closeStore(iRs);
		//## Solo bines habilitados en la columna 0 de la configuracion AID permiten propina
		if (!binIsVisa(sBin))
		{
			// Each rejection below clears vNumRef, shows the message and aborts, so at most one
			// runs.
			reciboNaoPermitido();
		}

		//## Solo transacciones tipo 4 o 10 permiten propina cuando WT01TipoSoftware es 1
		if( (WMLBrowser.getVar("vTipoTrx").compareTo("4") != 0) && (WMLBrowser.getVar("vTipoTrx").compareTo("10") != 0) && WMLBrowser.getVar("WT01TipoSoftware").compareTo("1")==0)
		{
			reciboNaoPermitido();
		}

		//## Checa que só DC ou QR Code não habiliten menu propina
		if (WMLBrowser.getVar("vCardOperation").compareTo("D") == 0 || WMLBrowser.getVar("vModoCapt").compareTo("QR") == 0) {
			reciboNaoPermitido();
		}
		//## DCC: no habilita menu propina en el flujo 3
		if (WMLBrowser.getVar("PDCC").compareTo("1") == 0 && WMLBrowser.getVar("vFlujoDCC").compareTo("3") == 0) {
			reciboNaoPermitido();
		}

		if(WMLBrowser.getVar("vNumRef").compareTo("") == 0) {
			WMLBrowser.setVar("vNumRef", vNumRef);
		}

		if(WMLBrowser.getVar("vStatusTrx").compareTo("1") == 0) {
			reciboJaAnulado();
		}

		// A vStatusTip of 1 or 2 means a tip already exists; saveTipOff writes 2.
		if (WMLBrowser.getVar("vStatusTip").compareTo("2") == 0 || WMLBrowser.getVar("vStatusTip").compareTo("1") == 0) {
			reciboJaIngressado();
		}
	} else {
		RecordStore.closeStore(iRs);
		reciboNaoEncontrado();
	} // recordo n encontrado

	RecordStore.closeStore(iRs);

	WMLBrowser.setVar("vSystemDateTime", "");
	WMLBrowser.setVar("f2bkp", WMLBrowser.getVar("f2"));

	WMLBrowser.setVar("f22bkp", WMLBrowser.getVar("f22"));
	// The record id is kept so that saveTipOff can store it with the tip and mark the same record.
	WMLBrowser.setVar("vRecIdTip",iRecordId);

	goEnterTipAmount();
}

static void reciboNaoEncontrado()
{
	WMLBrowser.setVar("vNumRef", "");
	showMsg("LA OPERACION\nNO EXISTE", 8);
	Lang.abort("");
}

static void reciboNaoPermitido()
{
	WMLBrowser.setVar("vNumRef", "");
	showMsg("PROPINA NO\nAUTORIZADA", 8);
	Lang.abort("");
}

static void reciboJaIngressado()
{
	WMLBrowser.setVar("vNumRef", "");
	showMsg("PROPINA YA FUE\nCAPTURADA", 8);
	Lang.abort("");
}

static void reciboJaAnulado()
{
    WMLBrowser.setVar("vNumRef", "");
    showMsg("OPERACION YA \nANULADA", 8);
    Lang.abort("");
}

public static void saveTipOff()
{
    String valuef11Bck = WMLBrowser.getVar("f11");
    WMLBrowser.setVar("f0tmp",WMLBrowser.getVar("f0"));
    // f0 is saved in f0tmp and restored after storing, so the 0220 type does not leak into later
    // messages.
    WMLBrowser.setVar("f0","0220");

    // A "#" is put before the card number when sPANSz has odd length.
    WMLBrowser.setVar("f2",(com.renmevik.wmlsjava.String.length(WMLBrowser.getVar("sPANSz")) % 2)==1?("#"+WMLBrowser.getVar("vCardNumber")): WMLBrowser.getVar("vCardNumber"));

    WMLBrowser.setVar("f3","020000");

    String amount = WMLBrowser.getVar("vAmount");
    // The amount is cut to two decimals and the point removed, then padded to 12. For example,
    // "12.50" becomes "000000001250".
    amount = com.renmevik.wmlsjava.String.replace(com.renmevik.wmlsjava.String.subString(amount,0,com.renmevik.wmlsjava.String.find(amount,".")+3),".","");
    amount = com.renmevik.wmlsjava.String.padLeft(amount,"0",12);
    WMLBrowser.setVar("f4",amount);


    // The original f11 is saved first because it goes into f48, followed by 4 characters of r13
    // starting at index 2.
    WMLBrowser.setVar("f11","000000");


    String vExpirationDate = WMLBrowser.getVar("vExpiration");
    int len = 2;
    // The two halves of the expiration are swapped. For example, "12/34" becomes "3412".
    vExpirationDate = com.renmevik.wmlsjava.String.subString(vExpirationDate,3,len) + com.renmevik.wmlsjava.String.subString(vExpirationDate,0,len);
    WMLBrowser.setVar("f14",vExpirationDate);

    WMLBrowser.setVar("f25","00");
    String sDate = com.renmevik.wmlsjava.String.subString(WMLBrowser.getVar("r13"),2,4);

    WMLBrowser.setVar("f48",valuef11Bck+sDate);


    String tipAmount = WMLBrowser.getVar("vTipAmount");
    String tipAmount1 = com.renmevik.wmlsjava.String.replace(com.renmevik.wmlsjava.String.subString(tipAmount,0,com.renmevik.wmlsjava.String.find(tipAmount,".")+3),".","");
    tipAmount1 = com.renmevik.wmlsjava.String.padLeft(tipAmount1,"0",12);
    WMLBrowser.setVar("f54",tipAmount1);

    WMLBrowser.setVar("vPropina", "$(vTipAmount)");
    WMLBrowser.setVar("f60","$(WAVerSoftware)");
    WMLBrowser.setVar("WAComercioDB",WMLBrowser.getVar("WAComercio"));

    int rsRev = RecordStore.openStore("rsPropina",true);
    String sendFields = "f0;f2;f3;f4;f11;f14;f22;f24;f25;f41;f42;f48;f49;f54;f60;vRecIdTip;vPropina;WAReferenciaSend;WAComercioDB";

    int idRev = RecordStore.addRecordFromVars(rsRev,sendFields);
    if (!isvalid(idRev))
    {
       RecordStore.closeStore(rsRev);
       // Status 14 aborts, so a failed write never marks the transaction.
       showMsgDb(11,"",14);
    }

    RecordStore.closeStore(rsRev);

    int iRS = RecordStore.openStore("rsTrx",false);
    if (isvalid(iRS))
    {
    	// The record is edited as text: only "vStatusTip=0" is changed to 2, which buscaRecibo
    	// then treats as already captured.
    	String sRec = com.renmevik.wmlsjava.String.replace(RecordStore.getRecord(iRS,Lang.parseInt(WMLBrowser.getVar("vRecIdTip"))),"vStatusTip=0","vStatusTip=2");
    	RecordStore.setRecord(iRS,Lang.parseInt(WMLBrowser.getVar("vRecIdTip")),sRec);

    	RecordStore.closeStore(iRS);
    }

    WMLBrowser.setVar("f0",WMLBrowser.getVar("f0tmp"));
    showMsg("PROPINA\nCAPTURADA",8);
    WMLBrowser.go("$(P)tipOff.wml#enterNewTip");

    Lang.abort("");
}

public static void goEnterTipAmount() {
	  int inumDec = Lang.parseInt(WMLBrowser.getVar("WANumDecimales"));
	  int inumDig = Lang.parseInt(WMLBrowser.getVar("WANumDigitos"));
	  // The integer part has digits minus decimals N's, at least 1. For example, 10 digits with 2
	  // decimals gives "NNNNNNNN.NN", size 11.
	  String sformat = com.renmevik.wmlsjava.String.padLeft("","N",((inumDig-inumDec) <= 0 ? 1 : (inumDig-inumDec))) + "." + com.renmevik.wmlsjava.String.padLeft("","N",inumDec);
	  WMLBrowser.setVar("formatoCampo",sformat);
	  WMLBrowser.setVar("sizeCampo",com.renmevik.wmlsjava.String.toString(com.renmevik.wmlsjava.String.length(sformat)));
	  WMLBrowser.go("$(P)tipOff.wml#enterTipAmount");
	  Lang.abort("");
}

public static void valEnterTipAmount() {
		  // Commas are removed, so "1,234.50" becomes "1234.50".
		  WMLBrowser.setVar("vTipAmount",com.renmevik.wmlsjava.String.replace(WMLBrowser.getVar("vTipAmountp"),",",""));
		  WMLBrowser.setVar("vTipAmountp","");
		  double vValue = com.renmevik.wmlsjava.Float.toFloat(WMLBrowser.getVar("vAmount"));
		  double vValueTip = com.renmevik.wmlsjava.Float.toFloat(WMLBrowser.getVar("vTipAmount"));

		  if (vValueTip == 0)
		  {
			// Status 11 does not leave the script, so it re-enters the amount and aborts
			// explicitly.
			showMsg("DATO INVALIDO\nINGRESE UN VALOR\nDIFERENTE DE CERO",11);
			WMLBrowser.go("$(P)tipOff.wml#enterTipAmount");
			Lang.abort("");
		  }

		  // The tip may not exceed the sale. With a zero sale any positive tip is rejected here,
		  // before the division.
		  if (vValue < vValueTip)
		  {
			showMsg("PROPINA\nEXCEDE CONSUMO",11);
			WMLBrowser.setVar("vTipAmountp","");
			WMLBrowser.go("$(P)tipOff.wml#enterTipAmount");
		  } else {
			int vPerProp = Lang.parseInt(WMLBrowser.getVar(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WT01PorcentajePropina"))?"PMPROPINA":"WT01PorcentajePropina"));
			// Example: a tip of 15 on 100 gives 15. The limit comes from WT01PorcentajePropina, or
			// PMPROPINA when that is empty, and only exceeding it asks for confirmation.
			double vPerPropCalc = (100*vValueTip)/vValue;
			WMLBrowser.setVar("vPercTip", com.renmevik.wmlsjava.String.toString(vPerPropCalc));
			WMLBrowser.setVar("vPercTipOri", com.renmevik.wmlsjava.String.toString(vPerProp));

		    // Pide confirmacion si la propina supera el porcentaje configurado
		    if (vPerPropCalc > vPerProp)
		    {
		      WMLBrowser.go("$(P)tipOff.wsc#goEnterTipConf");
		    } else {
			  WMLBrowser.go("$(P)tipOff.wsc#saveTipOff");
		    }
		  }

		  Lang.abort("");
}

public static void goEnterTipConf() {
		  WMLBrowser.go("$(P)tipOff.wml#enterTipConf");
		  Lang.abort("");
}

public static void valEnterTipConf() {
		  if (WMLBrowser.getVar("vTipConf").compareTo("1") == 0) {
		      WMLBrowser.go("$(P)tipOff.wsc#saveTipOff");
		  } else {
		      WMLBrowser.go("$(PUIDLE)");
		  }

		  Lang.abort("");
}

public static void valEnterNewTip() {
		  if (WMLBrowser.getVar("vNewTip").compareTo("1") == 0) {
		      // vNumRef is cleared so that the next search starts from an empty reference.
		      WMLBrowser.setVar("vNumRef","");
		      WMLBrowser.go("$(P)tipOff.wsc#start");
		  } else {
			  WMLBrowser.go("$(PUIDLE)");
		  }

		  Lang.abort("");
}
//******************************************************************************

}
