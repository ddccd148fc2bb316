/*
 * Provides the shared terminal routines for one online authorization: showing messages, reading
 * message text from the "func" record store, choosing connection settings, dialing, exchanging ISO
 * 8583 messages with the host and checking the reply's MAC and trace number. Every routine passes
 * state through browser variables (WMLBrowser.getVar/setVar/setEnv) rather than fields, so the
 * values one step writes are what the next step reads. processISO dials, then jumps to the
 * reversal pages, and continuaProcessISO later calls sendISO. sendISO relies on the host, port,
 * TPDU and timeouts that setParamHost has already stored. On a failed exchange it arms a timed
 * reversal, and several paths end with WMLBrowser.go followed by Lang.abort, so nothing after them
 * runs.
 */
package com.sylefen.pwjar.scripts;

import com.renmevik.wmlsjava.Console;
import com.renmevik.wmlsjava.Crypto;
import com.renmevik.wmlsjava.Dialogs;
import com.renmevik.wmlsjava.ISO;
import com.renmevik.wmlsjava.Lang;
import com.renmevik.wmlsjava.PINPad;
import com.renmevik.wmlsjava.RecordStore;
import com.renmevik.wmlsjava.URL;
import com.renmevik.wmlsjava.WMLBrowser;
import com.renmevik.wmlsjava.Wmls2Java;

public class auth2 extends Wmls2Java {


	/***********************************************************Lang Aux
	********************************************************************/

	static boolean bit(int piBit, int piValor){
		// True only when every bit set in piBit is also set in piValor. For example, bit(2,14) is
		// true because 14 is 8+4+2.
		return((piValor&piBit)==piBit);
	}
	static String getBit(int piBit, int piValor){
		// Gives the flag as the one-character text "1" or "0".
		return bit(piBit,piValor)?"1":"0";
	}


	/***********************************************************Displays
	********************************************************************/
	static void showMsg(String psMsg, int piStatus){
		// Alignment is reset to center on every call, so a left alignment set by an earlier call
		// never carries over.
		Dialogs.setAlignment("center");
		if(bit(16,piStatus)==true){
			Dialogs.setAlignment("left");
		}
		if(bit(1,piStatus)==true){
			WMLBrowser.setVar("vLastMsg",psMsg);
		}
		
		Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] SHOW MSG=["+psMsg+"]");
		
		// On Android with a pending error, the text is handed to the rejection card and vError is
		// cleared before the jump. Lang.abort ends the script here, so the beep, wait and idle
		// flags below are never reached on this path.
		if(WMLBrowser.getVar("ISANDROID").compareTo("1") == 0 && WMLBrowser.getVar("vError").compareTo("1") == 0) {
			WMLBrowser.setVar("vMensajeError",psMsg);
			WMLBrowser.setVar("vError","0");
			WMLBrowser.go("$(P)Tx.wml#reprobada");Lang.abort("");
		}else {					
		
			// The dialog is suppressed while vCierreObserver is 1 or more.
			if(Lang.parseInt(WMLBrowser.getVar("vCierreObserver"))<1){
					Dialogs.show("\n"+psMsg);
			}
			
		}
		if(bit(2,piStatus)==true){
			WMLBrowser.beep("long",1);
		}
		if(bit(8,piStatus)==true){
			wait(0,0);
		}
		if(bit(4,piStatus)==true){
			WMLBrowser.go("$(PUIDLE)");Lang.abort("");
		}
	}
	
	/**
	 * Looks up message text by id and shows it with the same status flags as showMsg.
	 */
	static void showMsgDb(int piMsgId, String psReplace, int piStatus){
		showMsg(getMsg(piMsgId,psReplace),piStatus);
	}
	/**
	 * Builds the text for a message id. The hundreds part chooses the view and the last two digits
	 * the key, so id 148 reads view "1" with key "48". The text is field 2 of the
	 * semicolon-separated record. Every "XX" is replaced with psReplace when psReplace is not
	 * empty, and an empty result becomes "PROCESANDO..". A negative id skips the lookup and
	 * returns psReplace unchanged.
	 */
	static String getMsg(int piMsgId, String psReplace){
		if(piMsgId<0)
			return psReplace;
		String sView=com.renmevik.wmlsjava.String.toString(piMsgId/100);
		String sMsg=com.renmevik.wmlsjava.String.elementAt(findFuncRecord(sView,"",piMsgId%100,2),2,";");
		if(psReplace.compareTo("")!=0){
			sMsg=com.renmevik.wmlsjava.String.replace(sMsg,"XX",psReplace);
		}
		if(sMsg.compareTo("")==0){
			sMsg="PROCESANDO..";
		}
		// Message records hold line breaks as the two characters backslash and n; this turns them
		// into real newlines for the dialog.
		return com.renmevik.wmlsjava.String.replace(sMsg,"\\n","\n");
	}

	
	
	/***********************************************************Records
	********************************************************************/
	static String findRecord(String psDbName , String psView , String psKey, int piKeyPos, boolean pbOrdered){
		int iRs=RecordStore.openStore(psDbName,false);
		String sRec="";
		if(isvalid(iRs)){
			if (RecordStore.setView(iRs , psView , 0 , ";") > 0){
				int iId=RecordStore.findRecord(iRs , psKey , piKeyPos , ";" , pbOrdered);
				if (isvalid(iId)) {
					sRec=RecordStore.getRecord(iRs , iId);
				}
			}
			// Closed only inside the valid branch, because a store that failed to open has no
			// handle to close.
			RecordStore.closeStore(iRs);
		}
		return sRec;
	}
	/**
	 * Looks up a record in the "func" store with the key left-padded with zeros to piViewSize
	 * digits. With prefix "", key 5 and size 2 the key becomes "05". The search asks for ordered
	 * matching on field 1.
	 */
	static String findFuncRecord(String psView, String psKeyPrefix,int piKey, int piViewSize){
		return findRecord("func",psView,psKeyPrefix+com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(piKey),"0",piViewSize),1,true);
	}

	
	/***********************************************************host
	********************************************************************/
	public static void showMsgHost(String psErrorCode, int piStatus){
		showMsg(getHostErrorMsg(psErrorCode),piStatus);
	}		
	/**
	 * Host response codes are kept in view "H" of the "func" store. The code is parsed as an
	 * integer and padded to two digits, so "5" and "05" find the same record. Field 2 of that
	 * record is the text.
	 */
	public static String getHostErrorMsg(String psErrorCode){
		return com.renmevik.wmlsjava.String.elementAt(findFuncRecord("H","",Lang.parseInt(psErrorCode),2),2,";");
	}		
	
	
	/***********************************************************TIMERS
	********************************************************************/
	static void wait(int piBeginTicks, int piDelay){
		int lastTimer;
		lastTimer=(	(piBeginTicks>0?piBeginTicks:com.renmevik.wmlsjava.System.currentTicks())+
					((piDelay<=0?Lang.parseInt(WMLBrowser.getVar("PTMR")):piDelay)*50)
					);
		// Busy loop: nothing else runs in the script until the deadline passes.
		while(lastTimer>com.renmevik.wmlsjava.System.currentTicks()){}
	}


	/***********************************************************
	******************************************ISO_TRANSACT
	********************************************************************/
	static int checaNSU(int piResult, String psF11, String psR11){
		if(psF11.compareTo("")!=0 && Lang.parseInt(psF11)!=Lang.parseInt(psR11) && piResult>=0){
			return -927;
		}
		return piResult;
	}

	/**
	 * Recomputes the reply MAC from the current field variables and compares it with r64 as text.
	 * A mismatch sets iResultMAC to "1", which sendISO reads later, and turns the result into
	 * -927.
	 */
	static int checaMAC(int piResult,String psR64){
		if(piResult<0)
			return piResult; //SE PIResult<0 NAO RECEBEU MAC DO HOST
		if(geraMAC(true,WMLBrowser.getVar("vSendFields"),WMLBrowser.getVar("vMandatoryFields")).compareTo(psR64)!=0){
			WMLBrowser.setVar("iResultMAC","1");
			return -927;
		}
		return piResult;
	}

	/**
	 * Builds the MAC input from a fixed field sequence, in this order: processing code (r3 for a
	 * reply, f3 for a request), then f4 and f11, then r12, r13 and r39 for a reply only, then f41
	 * and f42. The result comes from calculateMACISO9797Alg3IP under the working key. A field goes
	 * into the input only when its number appears in the matching list.
	 */
	static String geraMAC(boolean pbIsResposta,String psSendFields,String psMandatoryFields){
		int i;int j;
		// The "f" and "r" prefixes are stripped so both field lists become bare numbers. For
		// example, "f3;f11;r39" becomes "3;11;39".
		String sSendFields=com.renmevik.wmlsjava.String.replace(com.renmevik.wmlsjava.String.replace(psSendFields,"f",""),"r","");
		String sMandatoryFields=com.renmevik.wmlsjava.String.replace(com.renmevik.wmlsjava.String.replace(psMandatoryFields,"f",""),"r","");
 		//NORMALIZA CAMPOS
		String sElements=sSendFields;//SET FIRST ELEMENTS TO NORMALIZE
		// The first pass pads each number of the send list to two digits ("3;11" becomes
		// "03;11;"). The second pass does the same to the mandatory list, and only runs for
		// replies; a request breaks out after the first pass. Empty elements are dropped.
		for(i=0;i<2;i++){
			String sResult="";
			for(j=0;j<=com.renmevik.wmlsjava.String.elements(sElements,";");j++){
				String sCurrElem=com.renmevik.wmlsjava.String.elementAt(sElements,j,";");
				if(sCurrElem.compareTo("")!=0){
					sResult=sResult+com.renmevik.wmlsjava.String.padLeft(sCurrElem,"0",2)+";";
				}
			}
			if(i==0){
				sSendFields=sResult;
				if(pbIsResposta==true){
					sElements=sMandatoryFields;//ONLY REPACKAGE MANDATORY IF NEEDED
				}else
					break;
			}else
				sMandatoryFields=sResult;
		}
		
		//MONTA ENCADENAMIENTO SEGUN ISO
		String sData="";
		if(pbIsResposta==true){
			sData=getMACVar("r3",sSendFields," ","D",6,true,true,true,false);
		}else{
			sData=getMACVar("f3",sSendFields," ","D",6,true,true,true,false);
		}
		sData=sData+getMACVar("f4" ,sSendFields,"0","E",12,true,true,true,false);
		sData=sData+getMACVar("f11",sSendFields,""	,"D",0, false,false,false,true);
		if(pbIsResposta==true){
			sData=sData+getMACVar("r12",sMandatoryFields,""	,"D",0, false,false,false,true);
			sData=sData+getMACVar("r13",sMandatoryFields,""	,"D",0, false,false,false,true);
			sData=sData+getMACVar("r39",sMandatoryFields," ","D",3, true,true,true,false);
		}	   
		sData=sData+getMACVar("f41",sSendFields,""	,"D",0, false,false,false,true);
		// f42 has already been space-padded to 15 characters by sendISO, so its 30-character size
		// here means 15 characters before conversion to 30 hex digits.
		sData=sData+getMACVar("f42",sSendFields," ","D",30,true,false,true,false);
		String sMac=calculateMACISO9797Alg3IP("0", WMLBrowser.getVar("WALlaveTrabajoMAC"), sData);
		return sMac;
	}

	/**
	 * Returns one field's contribution to the MAC input, or "" when the field is absent or its
	 * number is not in psFields. An empty psFields accepts every field. The number is read from
	 * the name after its first letter and padded, so "f3" is searched as "03" and "f42" as "42".
	 */
	static String getMACVar(String psVar,String psFields,String psPad,String psPadType,int piSize,boolean pbConvertPad, boolean pbMax,boolean pb2HexAft, boolean pb2HexBfr){
		String sValue=((psFields.compareTo("")==0 || com.renmevik.wmlsjava.String.find(psFields,com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.subString(psVar,1,com.renmevik.wmlsjava.String.length(psVar)-1),"0",2))>=0)?WMLBrowser.getVar(psVar):"");
		if(sValue.compareTo("")==0)
			return "";
		// Hex conversion happens before padding only when pb2HexBfr is set and pbConvertPad is
		// clear, as for f11 and f41. The pad-then-convert path at the end requires pbConvertPad.
		if(pb2HexAft==false && pb2HexBfr==true && pbConvertPad==false){
			sValue=ISO.charToHex(sValue);
		}
		//ADICION DE PADS
		if(pbMax==true && com.renmevik.wmlsjava.String.length(sValue)>piSize){
			sValue=com.renmevik.wmlsjava.String.subString(sValue,0,piSize);
		}else if(piSize>0 && sValue.compareTo("")!=0){
			if(pbConvertPad==true){
				String sPad;
				// In convert mode the pad is appended on the right even for type "E", because it
				// is added after the value. Type "D" fills up to half of piSize: for f42, a
				// 15-character value gives 15 - 15 = 0 pad characters, and "123" would get 12
				// spaces. Type "E" appends half of the missing length.
				sPad=(com.renmevik.wmlsjava.String.toUpper(psPadType).compareTo("D")==0?
						com.renmevik.wmlsjava.String.padRight("",psPad,(piSize/2-com.renmevik.wmlsjava.String.length(sValue))):
						com.renmevik.wmlsjava.String.padLeft("",psPad,(piSize-com.renmevik.wmlsjava.String.length(sValue))/2)
						);
				sValue=sValue+sPad;
			}else{
				sValue=(com.renmevik.wmlsjava.String.toUpper(psPadType).compareTo("D")==0?
						com.renmevik.wmlsjava.String.padRight(sValue,psPad,piSize):
						com.renmevik.wmlsjava.String.padLeft(sValue,psPad,piSize)
						);
			}
		}
		if(pb2HexAft==true && pb2HexBfr==false && pbConvertPad==true){
			sValue=ISO.charToHex(sValue);
		}
		return sValue;
	}

	/**
	 * Computes the MAC over hex text in 16-character blocks (8 bytes each). Each block is XORed
	 * with the previous result (zeros for the first) and encrypted. Every block but the last uses
	 * the key kl+kl, and the last uses kl+kr. Data whose length is not a multiple of 16 is
	 * right-padded with "0" characters: 20 characters become 32, which is two blocks.
	 */
	public static String calculateMACISO9797Alg3IP(String psSlot, String psWorkingKey, String psData){
		// The working key is expected as 32 hex characters: the left and right halves of 16
		// characters each.
		String kl=com.renmevik.wmlsjava.String.subString(psWorkingKey,0,16);
		String kr=com.renmevik.wmlsjava.String.subString(psWorkingKey,16,16);
		int dLen=com.renmevik.wmlsjava.String.length(psData);
		String d;
		if (dLen % 16 == 0){
			d = psData;
		}else{
			dLen=dLen-(dLen%16)+16;
			d=com.renmevik.wmlsjava.String.padRight(psData,"0",dLen);
		}
		Console.printLn("Terminal data: " + d);
		String y_i="0000000000000000";
		String yi;
		int i;
		int iRet=0;
		// The loop stops at the first failed encryption; the result is then "" because y_i is
		// cleared below.
		for(i=0;i<dLen && iRet==0;i+=16){
			yi=com.renmevik.wmlsjava.String.subString(d,i,16);
			
			// Terminals whose MODELNO is "PWWIN" use the software 3DES routine below; all others
			// use the PIN pad. Both write the block result into PSOUTPUT.
			if (WMLBrowser.getVar("MODELNO").compareTo("PWWIN") == 0) {
				iRet=APP_encryptBuffer("PSOUTPUT",psSlot,kl+((i+16)<dLen?kl:kr),Crypto.xor(yi,y_i));	
			}else {
				iRet=PINPad.encryptBuffer("PSOUTPUT",psSlot,kl+((i+16)<dLen?kl:kr),Crypto.xor(yi,y_i));
			}									
			
			y_i=(iRet==0?WMLBrowser.getVar("PSOUTPUT"):"");
		}
		Console.printLn("MAC result: " + y_i);
		return y_i;
	}

	/**
	 * Software substitute for PINPad.encryptBuffer, using the same output-variable contract. The
	 * key used is psWorkingKey decrypted under MASTERKEY. It returns 0 only when the output length
	 * equals the input length, and in that case stores the output in psOutputVar; otherwise it
	 * returns -1 and stores "".
	 */
	static int APP_encryptBuffer(String psOutputVar, String psFakeSlot, String psWorkingKey, String psData){
		Console.printLn("<APP_encryptBuffer data="+psData+">");
		String sMK_SK=getMK_SK(psWorkingKey);
		String sOutput=Crypto.encrypt3DES_EDEHexa(psData,sMK_SK);
		int iRet=(com.renmevik.wmlsjava.String.length(psData)==com.renmevik.wmlsjava.String.length(sOutput)?0:-1);
		WMLBrowser.setVar(psOutputVar,(iRet==0?sOutput:""));
		Console.printLn("</APP_encryptBuffer ret="+com.renmevik.wmlsjava.String.toString(iRet)+" output="+WMLBrowser.getVar(psOutputVar)+">");
		return iRet;
	}

	static String getMK_SK(String psWorkingKey){
		// The working key arrives encrypted under the master key, so it is decrypted before use.
		String sOutput= Crypto.decrypt3DES_EDEHexa(psWorkingKey, WMLBrowser.getVar("MASTERKEY"));
		Console.printLn(" MK_SK calculada");
		return sOutput;
	}

	/**
	 * Sends the message built from psSendList and receives a reply that must carry
	 * psMandatoryReceiveList. It returns the ISO library result, or -927 from the checks, with
	 * negative values meaning failure. On a "NAC..." channel the socket is handled step by step
	 * and sISOStep records the last step reached: A connect, B build, C send, D receive. Any other
	 * channel uses one transactMessage call. With pbStopOnError, a failure jumps to $PUER and
	 * never returns.
	 */
	static int sendISO(String psSendList, String psMandatoryReceiveList,boolean pbStopOnError, boolean pbCheckNSU, boolean pbCheckMAC){
		int iSocket=0;
		int iResult=0;
		int iErrQtd=0;
		String sControl="0";
		String sISOHost="0";
		String sISOPort="0";
		String sPartef3="0";
		String sISOStep="";
		String sFlag= "1";
		// For transaction types 11 and 12 the QR state is cleared first, which steers the TPDU
		// choice below toward the normal header.
		if(WMLBrowser.getVar("vTipoTrx").compareTo("11")==0 || WMLBrowser.getVar("vTipoTrx").compareTo("12") == 0) {
			WMLBrowser.setVar("vStQr","");
			}
		
		Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] >>>vRevQRCode / WAReversalID / vStQr=["+WMLBrowser.getVar("vRevQRCode")+"/"+WMLBrowser.getVar("WAReversalID")+"/"+WMLBrowser.getVar("vStQr")+"]");
		
		Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] QR vISOCh=["+WMLBrowser.getVar("vISOCh")+"]");


		sISOHost=WMLBrowser.getVar("vIsoHost");
		sISOPort=WMLBrowser.getVar("vIsoPort");
		
		// A field 60 longer than 3 characters is replaced by the hex of WAVerSoftware; a shorter
		// one is hex-converted as it is.
		if(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("f60"))==false){
			if(com.renmevik.wmlsjava.String.length(WMLBrowser.getVar("f60"))>3){
				WMLBrowser.setVar("f60",ISO.charToHex(WMLBrowser.getVar("WAVerSoftware")));
				}else{
					WMLBrowser.setVar("f60",ISO.charToHex(WMLBrowser.getVar("f60")));
					}
		}
		// Fixed-width text fields are right-padded with spaces so the packager gets full lengths:
		// f37 to 12, f41 to 8, f42 to 15 and f43 to 40. Empty fields are left alone.
		if(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("f37"))==false){
			WMLBrowser.setVar("f37",com.renmevik.wmlsjava.String.padRight(WMLBrowser.getVar("f37"),	" ",12));
		}
		if(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("f41"))==false){
			WMLBrowser.setVar("f41",com.renmevik.wmlsjava.String.padRight(WMLBrowser.getVar("f41"),	" ",8));
			Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] f41=["+WMLBrowser.getVar("f41")+"]");

		}
		if(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("f42"))==false){
			WMLBrowser.setVar("f42",com.renmevik.wmlsjava.String.padRight(WMLBrowser.getVar("f42"),	" ",15));
			Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] f41=["+WMLBrowser.getVar("f42")+"]");

		}
		if(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("f43"))==false){
			WMLBrowser.setVar("f43",com.renmevik.wmlsjava.String.padRight(WMLBrowser.getVar("f43"),	" ",40));
		}
		// The field layout is loaded from isoAuth.txt before any message is built.
		ISO.readPackager("isoAuth.txt");
		Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] SEND ISO=[PACKAGER ISOAUTH]");

		// Only a vISOCh that starts with "NAC" (ignoring case) uses the kept-socket path; find
		// must return position 0.
		if(com.renmevik.wmlsjava.String.find(com.renmevik.wmlsjava.String.toUpper(WMLBrowser.getVar("vISOCh")),"NAC")==0){
			String sPartef3Finall="";

			sISOStep="A";
			sControl="0";
			sPartef3=com.renmevik.wmlsjava.String.subString(WMLBrowser.getVar("f3"),0,3);
			sPartef3Finall=sPartef3;
			Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] >>>f3/sPartef3=["+WMLBrowser.getVar("f3")+""+sPartef3+"]");
			Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] >>>vIsoHostControl/vIsoHost/vIsoPortControl/vIsoPort/vSocketcontrol =["+WMLBrowser.getVar("vIsoHostControl")+"/"+sISOHost+"/"+WMLBrowser.getVar("vIsoPortControl")+"/"+sISOPort+"/"+WMLBrowser.getVar("vSocketcontrol")+"]");
			
			if(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("vIsoHostControl"))==false && com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("vIsoPortControl"))==false){
				
				// The open socket is reused only when the cached host and port match the current
				// ones and the processing code starts with "900". Otherwise sControl stays "0" and
				// a new connection is made.
				if(WMLBrowser.getVar("vIsoHostControl").compareTo(sISOHost)==0 && WMLBrowser.getVar("vIsoPortControl").compareTo(sISOPort)==0) {
					
					if(sPartef3Finall.compareTo("900")==0) {
					Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] >>>Reaproveitando o socket=["+""+"]");
						iSocket=Lang.parseInt(WMLBrowser.getVar("vSocketcontrol"));
						sControl="1";
						}
				}
			}
			if (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("vMsgSend"))==false) {
				showMsg(WMLBrowser.getVar("vMsgSend"),0);
			}
			if(sControl.compareTo("0")==0){
				Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] >>>Fazendo Iso.connect=["+""+"]");
				// A cached host means an earlier socket may still be open, so it is closed before
				// a new connect.
				if(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("vIsoHostControl"))==false){
					ISO.disconnect(Lang.parseInt(WMLBrowser.getVar("vSocketcontrol")));
				}
				iSocket=ISO.connect(sISOHost,Lang.parseInt(sISOPort),WMLBrowser.getVar("WAUseSSL").compareTo("1")==0);
				WMLBrowser.setVar("vIsoHostControl",sISOHost);
				WMLBrowser.setVar("vIsoPortControl",sISOPort);
				// The new socket and its host and port are cached so a following call with code
				// 900 can reuse it.
				WMLBrowser.setVar("vSocketcontrol",iSocket);
				Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] >>>vIsoHostControl 2/vIsoHost 2/vIsoPortControl 2/vIsoPort 2/vSocketcontrol 2=["+WMLBrowser.getVar("vIsoHostControl")+"/"+sISOHost+"/"+WMLBrowser.getVar("vIsoPortControl")+"/"+sISOPort+WMLBrowser.getVar("vSocketcontrol")+"]");

			}
			// A negative socket is passed on as the result. The cache is cleared so the next call
			// connects again, and a reversal that was started but not yet sent is dropped.
			if(iSocket<0){
				iResult=iSocket;
				WMLBrowser.setVar("vIsoHostControl","");
				 if(WMLBrowser.getVar("vSTARTREVERSAL").compareTo("1") == 0 && WMLBrowser.getVar("vSENDREVERSAL").compareTo("0") == 0) {
					 clearReversal();
				 }
			}else{
				sFlag="1";
				WMLBrowser.setVar("vDlUri", "");
				sISOStep="B";
				// The header length passed to setChannel is half the TPDU text length, because the
				// TPDU is held as hex: 10 hex characters make a 5-byte header.
				ISO.setChannel(WMLBrowser.getVar("vISOCh"),Lang.parseInt(com.renmevik.wmlsjava.String.length(WMLBrowser.getVar("vISOTpdu")))/2,0);
				// The QR header is used for a QR sale (vStQr set with no reversal ID) or for a QR
				// reversal (reversal ID above 0 and vRevQRCode "1"). Every other case uses the
				// normal TPDU.
				if((!(WMLBrowser.getVar("vStQr").compareTo("")==0) && WMLBrowser.getVar("WAReversalID").compareTo("")==0) || (Lang.parseInt(WMLBrowser.getVar("WAReversalID")) > 0 && WMLBrowser.getVar("vRevQRCode").compareTo("1") == 0)) {
					ISO.setMessageHeader(WMLBrowser.getVar("WATPDUQR"));
				}else {
					ISO.setMessageHeader(WMLBrowser.getVar("vISOTpdu"));
				}
				iResult=ISO.buildMessage(psSendList);
				if(iResult>=0){
					Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] f62 antes de sendBuiltMessage=["+WMLBrowser.getVar("f62")+"]");
					sISOStep="C";
					iResult=ISO.sendBuiltMessage(iSocket);
					if(iResult>=0){
						sISOStep="D";
						if(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("vMsgRece"))==false){
							showMsg(WMLBrowser.getVar("vMsgRece"),0);
						}
						iResult=ISO.receiveMessage(iSocket,psMandatoryReceiveList,Lang.parseInt(WMLBrowser.getVar("VWTRTO")));
					}
				}
				
				// The socket stays open only after a successful exchange with code 900; every
				// other outcome closes it and clears the cache.
				if(sPartef3Finall.compareTo("900")!=0 || iResult<0){
					ISO.disconnect(iSocket);
					WMLBrowser.setVar("vIsoHostControl","");
					WMLBrowser.setVar("vIsoPortControl","");
					WMLBrowser.setVar("vSocketcontrol","");
					Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] >>>Fazendo ISO.disconnect na sendiso=["+""+"]");
				}
			}
		}else{//CANAL DISTINTO DE NAC: TRANSACCION COMPLETA EN UNA LLAMADA
				WMLBrowser.setVar("vDlUri", "");
				sISOStep="D";
				if (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("vMsgRece"))==false) {
					showMsg(WMLBrowser.getVar("vMsgRece"),0);
				}
				iResult=ISO.transactMessage(sISOHost,Lang.parseInt(sISOPort),psSendList,WMLBrowser.getVar("vISOCh"),WMLBrowser.getVar("vISOTpdu"),"",psMandatoryReceiveList);
		}

		// The mandatory list is saved, and traffic counters and the exchange count QTD are updated
		// for both channel paths.
		WMLBrowser.setVar("vIsoListaResposta",psMandatoryReceiveList);
		addMetrica("M08","VWNITX");
		addMetrica("M09","VWNIRX");		
		WMLBrowser.setEnv("QTD",Lang.parseInt(WMLBrowser.getVar("QTD"))+1);
        
		// Type 12 skips all result handling: no reversal cleanup, no checks and no stop on error.
		if((WMLBrowser.getVar("vTipoTrx").compareTo("12")) !=0 ){
			// Any host response code means the message reached the host, so a stored reversal is
			// removed, except in QR state "2".
			if(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("r39"))==false && WMLBrowser.getVar("vStQr").compareTo("2")!=0) {
				clearReversal();
			}
			if(pbCheckNSU==true){iResult=checaNSU(iResult,WMLBrowser.getVar("f11"),WMLBrowser.getVar("r11"));}
			if(pbCheckMAC==true){iResult=checaMAC(iResult,WMLBrowser.getVar("r64"));}
			if(iResult>=0){
				sFlag="1";
				WMLBrowser.setEnv("WERRQTD",iErrQtd);
			}else{
				// A MAC failure flag is cleared unless a reversal is already running or r39 is
				// "00", "09" or "11".
				if(WMLBrowser.getVar("iResultMAC").compareTo(sFlag)==0){
					if(WMLBrowser.getVar("vSTARTREVERSAL").compareTo(sFlag)!=0 && WMLBrowser.getVar("r39").compareTo("00")!=0 && WMLBrowser.getVar("r39").compareTo("09")!=0 && WMLBrowser.getVar("r39").compareTo("11")!=0)
						WMLBrowser.setVar("iResultMAC","");
				}
				
				//INICIO REVERSA AUTOMATICA
				Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] vSTARTREVERSAL=["+WMLBrowser.getVar("vSTARTREVERSAL")+"]");

				// When no reversal is already running, alarm 4 is armed to open the reversal page
				// 15 seconds from now.
				if(WMLBrowser.getVar("vSTARTREVERSAL").compareTo(sFlag)!=0) {

						Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] reversaAutomatica_sendIso1=["+WMLBrowser.getVar("reversaAutomatica")+"]");
						WMLBrowser.setVar("reversaAutomatica","1");
						WMLBrowser.setEnv("VWAL4"	,com.renmevik.wmlsjava.System.seconds2Datetime(com.renmevik.wmlsjava.System.currentTimeSecs()+15));
						WMLBrowser.setEnv("VWALURL4","$(P)fwReversal.wml#mainCard");
						WMLBrowser.setEnv("VWENAL4"	,"1");
				}
				Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] reversaAutomatica)sendIso2=["+WMLBrowser.getVar("reversaAutomatica")+"]");
				WMLBrowser.setVar("ISOStep",sISOStep);
				if(pbStopOnError==true){
					Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] SEND ISO=[ERRO HOST]");

					WMLBrowser.setVar("vErrISO",iResult);
					WMLBrowser.setVar("vErrISOStep",sISOStep);
						WMLBrowser.go("$PUER");Lang.abort("");
				}
			}
		}
		

		// Each completed send resets the attempt counter and sets vTipoHost to "1" (primary),
		// since sFlag is "1" on every path, so the next dial starts again from the primary host.
		WMLBrowser.setVar("vNumIntentos","0");
		WMLBrowser.setVar("vTipoHost",sFlag);
		return iResult;
	}

	/**
	 * Deletes the stored reversal and disarms alarm 4. If the delete fails, message 11 is shown
	 * with flags 2, 8 and 4: it beeps, waits and jumps to idle, so the environment variables are
	 * not cleared on that path.
	 */
	public static void clearReversal() {
	    if(isvalid(RecordStore.deleteStore("rsRev"))==false){
			showMsgDb(11,"",0x04+0x08+0x02);
		}
	    WMLBrowser.setEnv("WAReversalID","");
		WMLBrowser.setEnv("VWALURL4","");
		WMLBrowser.setEnv("VWENAL4","0");
	}




	/***********************************************************DIAL, tsptCONNECTION
	********************************************************************/
	static void setupDial(String psUriRedial){
		WMLBrowser.setVarList("vTenTela;vTenTel;vTenDisc;",";;;");
		WMLBrowser.setVar("vDlUri",psUriRedial);
	}

	/**
	 * Makes sure a connection exists. piPrepTel 2 hangs up and prepares again, 1 only prepares the
	 * connection variables through prepTel, and 0 uses them as they are. piShowMsg 1 shows
	 * progress text. If the connection still fails, the script jumps to $PUER. Timing metrics are
	 * recorded afterwards for the dial-up and GPRS modes.
	 */
	static void dial(int piPrepTel, int piShowMsg){
		boolean bReg;
		String sMsg;
		String sVWBINI="";
		String sSimId;
		String sConnected="";
		String sMCon;

		WMLBrowser.setEnv("VWWAST","0");
		if(piPrepTel==2)
			WMLBrowser.hangUp();
		if(piPrepTel>=1)
			prepTel();
		sMCon=WMLBrowser.getVar("vMCon");
		// Modes 70, 02 and 01 show "REGISTRANDO..." instead of "CONECTANDO...".
		bReg=(sMCon.compareTo("70")==0 || sMCon.compareTo("02")==0 || sMCon.compareTo("01")==0);
		// WATerminalID keeps its value when set; otherwise it is filled from the digits of the
		// serial number.
		String esn = (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WATerminalID"))?WMLBrowser.getVar("WATerminalID"):auth2.getSerie());
		WMLBrowser.setEnv("WATerminalID",esn);
		if(WMLBrowser.isConnected()==false){
			if(piShowMsg==1 && WMLBrowser.getVar("vStQr").compareTo("")==0 && WMLBrowser.getVar("WAINIAUTOBS").compareTo("1")!=0)
				showMsg((bReg?"REGISTRANDO...":"CONECTANDO..."),0);
			String sDialBg=WMLBrowser.getVar("vDIALBG");
			if(WMLBrowser.getVar("PWRLS").compareTo("3")==0)
				WMLBrowser.setVar("vDIALBG","");
			// In GPRS mode (PWRLS "3"), unless a background dial was flagged, the SIM id sets up
			// the APN when none is set yet. Characters 4 and 5 of the SIM id choose the operator
			// name when WAGPOP is blank. A missing or "invalid" SIM shows a wait message, or
			// message 148 once WATWSC has passed.
			if(WMLBrowser.getVar("PWRLS").compareTo("3")==0 && sDialBg.compareTo("1")!=0){
				sSimId=WMLBrowser.getVar("VNSIMCARDID");
				WMLBrowser.setVar("vDIALBG","");
				if(sSimId.compareTo("")!=0 && sSimId.compareTo("invalid")!=0){
					if(WMLBrowser.getVar("VNGAPN").compareTo("")==0){
						simId(sSimId,true);
					}else if(com.renmevik.wmlsjava.String.isEmpty(com.renmevik.wmlsjava.String.trim(WMLBrowser.getVar("WAGPOP")))){
						String sID;
						if(com.renmevik.wmlsjava.String.length(sSimId)>=6){
							sID=WMLBrowser.getVarFromVar("PGPID",com.renmevik.wmlsjava.String.subString(sSimId,4,2));
						}else sID="x";
						WMLBrowser.setEnv("WAGPOP",WMLBrowser.getVarFromVar("PGPNAME",sID));
					}
				}else{
					sMsg=(Lang.parseInt(WMLBrowser.getVar("WATWSC"))<=com.renmevik.wmlsjava.System.datetime2Seconds(com.renmevik.wmlsjava.System.datetime())?getMsg(148,""):"AGUARDE\nIDENTIFICANDO\nDEL CHIP");
					if(piShowMsg==1)
						showMsg(sMsg,0x04+0x08+0x02);
				}
			}
			
			sVWBINI=com.renmevik.wmlsjava.System.datetime();
			// Mode 60 dials with "p" and every other mode with "i".
			WMLBrowser.dial((sMCon.compareTo("60")==0?"p":"i"));
			sConnected=com.renmevik.wmlsjava.System.datetime();
			if(WMLBrowser.isConnected()==false){
				WMLBrowser.go("$PUER");Lang.abort("");
			}
		}
		
		if(WMLBrowser.getVar("ISANDROID").compareTo("1") != 0 ) {
			if(piShowMsg==1 && WMLBrowser.getVar("vStQr").compareTo("")==0)
				showMsg("PROCESANDO",0);
		}
		
		if((WMLBrowser.getVar("PWRLS").compareTo("0")==0 || WMLBrowser.getVar("PWRLS").compareTo("3")==0) && com.renmevik.wmlsjava.String.isEmpty(sVWBINI)==false){
			// M02 is the difference between VWBMOD and the dial start time, in seconds times 1000.
			// An SDLC link stores the PPP-free time from VWBUP in M04; other links store the time
			// from VWBPPP in M03.
			WMLBrowser.setEnv("M02"	,
				(com.renmevik.wmlsjava.System.datetime2Seconds(WMLBrowser.getVar("VWBMOD"))-
				com.renmevik.wmlsjava.System.datetime2Seconds(sVWBINI))*1000);
			addMetrica("M02","M02");
	
			if(com.renmevik.wmlsjava.String.isEmpty(sConnected)==false)
				if(WMLBrowser.getVar("VNPROT").compareTo("SDLC")==0){
					WMLBrowser.setEnv("M04"	,
					(com.renmevik.wmlsjava.System.datetime2Seconds(sConnected)-
					com.renmevik.wmlsjava.System.datetime2Seconds(WMLBrowser.getVar("VWBUP")))*1000);
					addMetrica("M04","M04");
				}else{
					WMLBrowser.setEnv("M03"	,
					(com.renmevik.wmlsjava.System.datetime2Seconds(sConnected)-
					com.renmevik.wmlsjava.System.datetime2Seconds(WMLBrowser.getVar("VWBPPP")))*1000);
					addMetrica("M03","M03");
				}
		}
		addMetrica("M11","VWNOAN");
		addMetrica("M12","VWNOCA");
		addMetrica("M16","VWNRS");
	}

	/**
	 * Counts connection attempts and decides which host and number to use next. Once the attempt
	 * count passes vMaxTries on the primary host, the host switches to secondary and the count
	 * restarts at 1. With vMaxTries 2 the switch happens on the third call. vTenDisc counts tries
	 * per number; reaching vMaxTries moves to the next number, and the second number being
	 * exhausted ends in error 2109.
	 */
	static void prepTel(){
		String sMCon;
		boolean bUsaNoAdm=false;
		int iNumIntentos;
		int iTenTel=Lang.parseInt(WMLBrowser.getVar("vTenTel"));
		int iTenDisc=Lang.parseInt(WMLBrowser.getVar("vTenDisc"));

		//CONTROLE QUANT. TENTATIVAS CONEXAO
		if(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("vNumIntentos"))){
			WMLBrowser.setVar("vNumIntentos","0");
			WMLBrowser.setVar("vTipoHost","1");//PRIMARIO (default)
		}
		iNumIntentos=Lang.parseInt(WMLBrowser.getVar("vNumIntentos"))+1;
		WMLBrowser.setVar("vNumIntentos",com.renmevik.wmlsjava.String.toString(iNumIntentos));
		if(iNumIntentos>1 && iNumIntentos>Lang.parseInt(WMLBrowser.getVar("vMaxTries")) && WMLBrowser.getVar("vTipoHost").compareTo("1")==0){
			WMLBrowser.setVar("vNumIntentos","1");
			WMLBrowser.setVar("vTipoHost","2");//SECUNDARIO
		}
		//FIN CONTROLE QUANT. TENTATIVAS CONEXAO

		if(iTenDisc>0 && iTenDisc>=Lang.parseInt(WMLBrowser.getVar("vMaxTries"))){
			iTenTel++;
			iTenDisc=0;
			WMLBrowser.setVar("vTenTel",iTenTel);
			WMLBrowser.setVar("vTenDisc",iTenDisc);
			if(bUsaNoAdm)
				iTenTel=2;
		}
		// Connection settings are rebuilt only at the start of a number's tries, which is when
		// vTenDisc is 0. Later tries reuse the settings already stored.
		if(iTenDisc==0){
			if(iTenTel>=2){
				WMLBrowser.setEnv("VWERRNO",2109);
				WMLBrowser.go("$PUER");Lang.abort("");
			}
			setVarsConexao();
			sMCon=WMLBrowser.getVar("vMCon");
			// An SDLC protocol selects the "SDLC" channel; every other protocol selects "nac",
			// which is the kept-socket path in sendISO.
			WMLBrowser.setVar("vISOCh",(WMLBrowser.getVar("VNPROT").compareTo("SDLC")==0?"SDLC":"nac"));
			unescapeVars("VNUSER,VNPASS,VNPREF,VNMI1,VNAWDT,VNTEL1,VNGAPN");			
		}else{
			sMCon=WMLBrowser.getVar("vMCon");
		}
		WMLBrowser.setVar("vTenDisc",iTenDisc+1);
		if(sMCon.compareTo("70")!=0 && sMCon.compareTo("02")!=0 && sMCon.compareTo("01")!=0)
			WMLBrowser.setVar("vTenTela",Lang.parseInt(WMLBrowser.getVar("vTenTela"))+1);
	}

	/**
	 * Chooses the link settings from WAModoConexao, or from PCONNMODESDEF when it is empty: "02"
	 * Ethernet, "10" dial-up SDLC and "70" GPRS. Any other mode with both WAUSER and WAPASS set
	 * uses the SDLC settings with those credentials and mode 60. When none of these apply, nothing
	 * is loaded, but the device, conductor and protocol variables below are still copied.
	 */
	static void setVarsConexao(){
		String sVarsPosweb;
		String sModoConexao;
		
		sModoConexao = (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAModoConexao"))?"PCONNMODESDEF":"WAModoConexao");		
		sModoConexao = WMLBrowser.getVar(sModoConexao);
		
		if(sModoConexao.compareTo("02")==0){//CONN_MODE=RED											
			sVarsPosweb=auth2.criaNoEthernet();
			WMLBrowser.setVarsFromEnv(sVarsPosweb);	
			
		}
		else if(sModoConexao.compareTo("10")==0) {
			
			sVarsPosweb=auth2.criaNoSdlc();
			WMLBrowser.setVarsFromEnv(sVarsPosweb);	
			
		}else if(sModoConexao.compareTo("70")==0) {
			sVarsPosweb=auth2.criaNoGprs();
			WMLBrowser.setVarsFromEnv(sVarsPosweb);
		}
		else if (WMLBrowser.getVar("WAUSER").compareTo("")!=0 && WMLBrowser.getVar("WAPASS").compareTo("")!=0  ) {
			
			sVarsPosweb=auth2.criaNoSdlc();
			WMLBrowser.setVarsFromEnv(sVarsPosweb);	
			WMLBrowser.setVar("VNUSER","$(WAUSER)");
			WMLBrowser.setVar("VNPASS","$(WAPASS)");			
			WMLBrowser.setVar("vMCon","60");
			
		}
		
		WMLBrowser.setVarList("VNDEVT,VNCOND,VNPROT,","$VNDEVT;$VNCOND;$VNPROT;");		
		
	}

	/**
	 * Each cria builder below stores its "&"-joined name=value list in an environment variable and
	 * returns that variable's name, which setVarsFromEnv then loads. Each one also sets PWRLS, the
	 * status bar and the host parameters for its mode.
	 */
	static String criaNoEthernet(){
		String sNoEthernet;
		String sVarsPosweb;
		sVarsPosweb="VNPROT=LAN&VNCOND=RMDM&VNDEVT=0&VNIP="+WMLBrowser.getVar("VNIP")+
							"&VNNMSK="+WMLBrowser.getVar("VNNMSK")+
							"&VNGWY="+WMLBrowser.getVar("VNGWY")+
							"&VNDNS1="+WMLBrowser.getVar("VNDNS1")+
							"&VNDNS2="+WMLBrowser.getVar("VNDNS2");

		WMLBrowser.setEnv("PWRLS","1");
		WMLBrowser.setEnv("VWSBAR","$PWSBARE");
		setParamHost("02");

		sNoEthernet=sVarsPosweb+"&vISOCh=nac&vMCon=02";
		WMLBrowser.setEnv("WANoAdmEthernet",sNoEthernet);
		return "WANoAdmEthernet";
	}
	
	static String criaNoGprs(){
		String sNoGprs;
		String sVarsPosweb;
		sVarsPosweb="VNPROT=PPP&VNCOND=RMDM&VNPREF=&VNDNS1=&VNDNS2=&VNDEVT=3&VNGAPN="+WMLBrowser.getVar("WAApn")+"&VNGPIN=4&VNTEL1=*99***1#&VNMI1=&VNCHAP=&VNUSER="+WMLBrowser.getVar("WAUsuario")+"&VNPASS="+WMLBrowser.getVar("WAClaveAcceso");
		WMLBrowser.setEnv("PWRLS","3");
		WMLBrowser.setEnv("VWSBAR","$PWSBARG");
		setParamHost("70");

		sNoGprs=sVarsPosweb+"&vISOCh=nac&vMCon=70";
		WMLBrowser.setEnv("WANoAdmGprs",sNoGprs);
		return "WANoAdmGprs";
	}

	static String criaNoSdlc(){
		String sNoSdlc;
		String sVarsPosweb;
		String sPref;
		String sTel;
		
		sPref=(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WATipoMarcacion"))?"T":WMLBrowser.getVar("WATipoMarcacion"));
		sPref+=WMLBrowser.getVar((com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAPrefijoTel"))?"PFREFTEL":"WAPrefijoTel"));
		// vTipoHost "1" dials the primary number; any other value dials the secondary. A
		// terminal-specific WA number is used when set, and the P default otherwise.
		sTel=(WMLBrowser.getVar("vTipoHost").compareTo("1")==0
				?WMLBrowser.getVar((com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WATelPrimario"))?"PTELPRINC":"WATelPrimario"))
				:WMLBrowser.getVar((com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WATelSecundario"))?"PTELSECUN":"WATelSecundario"))
				);
		sVarsPosweb="VNPROT=SDLC&VNCOND=LMDM&VNDEVT=0&VNCONR=1200&VNAWDT=&VNWDT=-1&VNPREDIAL1=&VNTEL1="+sTel+"&VNPREF="+sPref;

		WMLBrowser.setEnv("PWRLS","0");
		WMLBrowser.setEnv("VWSBAR","$PWSBARD");
		
		setParamHost("10");
		
		sNoSdlc=sVarsPosweb+"&vISOCh=sdlc&vMCon=10";
		WMLBrowser.setEnv("WANoAdmDialSDLC",sNoSdlc);
		return "WANoAdmDialSDLC";
	}

	/**
	 * Takes a comma-separated list of variable names and URL-unescapes each non-empty one in
	 * place.
	 */
	static void unescapeVars(String psVarList){
		int iNumElements=com.renmevik.wmlsjava.String.elements(psVarList,",");
		int i;
		String sVarName;
		for(i=0;i<iNumElements;i++){
			sVarName=com.renmevik.wmlsjava.String.elementAt(psVarList,i,",");
			if(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar(sVarName))==false){
				WMLBrowser.setVar(sVarName,URL.unescapeString(WMLBrowser.getVar(sVarName)));
			}
		}
	}

	/**
	 * @param tpConnection -> TIPO DE CONEXION
	 * 
	 * 02 -> RED
	 * 10 -> SDLC
	 * 70 -> GPRS
	 */
	static void setParamHost(String tpConnection) {

		String sMaxTries = "";
		int tipoHost = WMLBrowser.getVar("vTipoHost").compareTo("1");
		String sDefaultTries = "2";
		String sIsoHost;
		String sIsoPort;
		String sTpdu;
		String sNII;
		String sTimeCon;
		String sTimeRes;

		
		if(tipoHost == 0) {
			sIsoHost	= (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WT01HostPrincipal"))? "PHOSTPRINC" : "WT01HostPrincipal");
			sIsoHost	= WMLBrowser.getVar(sIsoHost);
			
			
			sIsoPort	= (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WT01PuertoPrincipal"))? "PPORTPRINC" : "WT01PuertoPrincipal");
			sIsoPort	= WMLBrowser.getVar(sIsoPort);		
			
			sTpdu		= (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WT01TPDUPrincipal"))? "PTPDUPRINC" : "WT01TPDUPrincipal");
			sTpdu		= WMLBrowser.getVar(sTpdu);
			
			// The NII is the three characters of the TPDU starting at position 3.
			sNII		= com.renmevik.wmlsjava.String.subString(sTpdu, 3, 3);
			
			sTimeCon = (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAIpHostTmoCon"))? WMLBrowser.getVar("PTMOCONEX") : WMLBrowser.getVar("WAIpHostTmoCon"))	;
					
			sTimeRes = (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WT01TemporizadorRpta"))? WMLBrowser.getVar("PTMORESHST") : WMLBrowser.getVar("WT01TemporizadorRpta"));

			if(tpConnection.compareTo("70") == 0 ) {
				sMaxTries = (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAGprsReintentos"))? "2" : WMLBrowser.getVar("WAGprsReintentos"));									
			}else if (tpConnection.compareTo("02") == 0) {
				sMaxTries = "2";
				}
		} else {
			sIsoHost	= (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WT01HostSecundario"))? "PHOSTSECUN" : "WT01HostSecundario");
			sIsoHost	= WMLBrowser.getVar(sIsoHost);
			
			sIsoPort	= (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WT01PuertoSecundario"))? "PPORTSECUN" : "WT01PuertoSecundario");
			sIsoPort	= WMLBrowser.getVar(sIsoPort);	

			sTpdu		= (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WT01TPDUSecundario"))? "PTPDUSECUN" : "WT01TPDUSecundario");
			sTpdu		= WMLBrowser.getVar(sTpdu);
			
			sNII		= com.renmevik.wmlsjava.String.subString(sTpdu, 3, 3);
			
			sTimeCon = (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAIpHostAltTmoCon"))? WMLBrowser.getVar("PTMOCONEX") : WMLBrowser.getVar("WAIpHostAltTmoCon"))	;
			
			sTimeRes = (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WATemporizadorRptaAlt"))? WMLBrowser.getVar("PTMORESHST") : WMLBrowser.getVar("WATemporizadorRptaAlt"));
			
			if(tpConnection.compareTo("70") == 0 ) {
				sMaxTries = (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAGprsReintentosAlt"))? "2" : WMLBrowser.getVar("WAGprsReintentosAlt"));									
			}else if (tpConnection.compareTo("02") == 0) {
				sMaxTries = "2";
				}
		}

		if(tpConnection.compareTo("10") == 0 ) {
			sMaxTries	= (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WAReintentosDial"))? WMLBrowser.getVar("WAReintentosDial") 	: sDefaultTries);
			sTimeCon 	= (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WATmoConexionDial"))? WMLBrowser.getVar("PTMOCONEX") 	: WMLBrowser.getVar("WATmoConexionDial"));
			sTimeRes 	= (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("WATmoEspDial"))? WMLBrowser.getVar("PTMORESHST") 		: WMLBrowser.getVar("WATmoEspDial"));
		}
		
		WMLBrowser.setEnv("WATerminalNII"	,sNII);
		WMLBrowser.setEnv("vISOTpdu"		,sTpdu);
		WMLBrowser.setEnv("vIsoHost"		,sIsoHost);
		WMLBrowser.setEnv("vIsoPort"		,sIsoPort);

		WMLBrowser.setEnv("vMaxTries"		,sMaxTries);	
		WMLBrowser.setEnv("vIsoHostQR"		,WMLBrowser.getVar("PHOSTQR"));
		WMLBrowser.setEnv("vIsoHost2QR"		,WMLBrowser.getVar("PHOSTQR2"));
		WMLBrowser.setEnv("vIsoPortQR"		,WMLBrowser.getVar("PPORTQR"));
		
		// A 4-character timeout keeps only its last two characters, so "0030" becomes "30"; any
		// other length is stored as it is.
		WMLBrowser.setEnv("VNCONNTO"		,(com.renmevik.wmlsjava.String.length(sTimeCon)==4?com.renmevik.wmlsjava.String.subString(sTimeCon,2,2):sTimeCon));
		WMLBrowser.setEnv("VWTRTO"			,(com.renmevik.wmlsjava.String.length(sTimeRes)==4?com.renmevik.wmlsjava.String.subString(sTimeRes,2,2):sTimeRes));
}
	
	/**
	 * Loads the GPRS variables for a SIM. An empty APN shows message 184 and loads the "x" entry
	 * of PGPVALS. With a serial of at least 6 characters, characters 4 and 5 choose the operator
	 * name, then the "" entry is loaded. pbAbort adds the idle jump to the beep and wait.
	 */
	static void simId(String psSerial, boolean pbAbort){
		String sMsg="";
		String sId="";
		if(WMLBrowser.getVar("WAApn").compareTo("")==0){
			sMsg=auth2.getMsg(184,"");//APN VACIO..
			sId="x";
		}else if(com.renmevik.wmlsjava.String.length(psSerial)>=6){
			sId=WMLBrowser.getVarFromVar("PGPID",com.renmevik.wmlsjava.String.subString(psSerial,4,2));
			WMLBrowser.setEnv("WAGPOP",WMLBrowser.getVarFromVar("PGPNAME",sId));
			sId="";
		}
		WMLBrowser.setVarList(WMLBrowser.getVar("PGPVARS"),WMLBrowser.getVarFromVar("PGPVALS",sId));
		WMLBrowser.setEnv("WAWSER",psSerial);
		if(sMsg.compareTo("")!=0)
			auth2.showMsg(sMsg,(pbAbort==true?0x04+0x08+0x02:0x02+0x08));//APN vacio debe verse...
	}	






	/*********************************************************** EMV 
	********************************************************************/

	public static String formatField55() {
		String f55 = "";
		if(WMLBrowser.getVar("vCardType").compareTo("C")==0){
			String sIFDSerialNumber=com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.subString(WMLBrowser.getVar("WASERLNO"),7,8),"0",8);
			WMLBrowser.setVar("9F1E",sIFDSerialNumber);
			if((com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("5F34"))==true))
				WMLBrowser.setVar("5F34","00");
			
			if (WMLBrowser.getVar("ISANDROID").compareTo("1")!=0 ) {	
				// Off Android, a missing 9F34 is read from the PIN pad: the 6 characters from
				// position 6 of the reply. An empty reply or "000" uses "3F0000" instead.
				PINPad.getParameter("029F34");
				if(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("9F34"))){
					if(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("PPGetParameterData"))==false && WMLBrowser.getVar("PPGetParameterData").compareTo("000")!=0){
						WMLBrowser.setVar("9F34",com.renmevik.wmlsjava.String.subString(WMLBrowser.getVar("PPGetParameterData"),6,6)); //solo 3 bytes 			
					}else{
						WMLBrowser.setVar("9F34","3F0000");//TLV contactless 3F 00 00
					}
				}
				
			}else {
				if(com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("9F34")) || WMLBrowser.getVar("9F34").compareTo("000") ==0){
					WMLBrowser.setVar("9F34","3F0000");//TLV contactless 3F 00 00
				}
			}			
			f55+= (tlv("9F34")+WMLBrowser.getVar("PPTags"));
		}
		return f55;
	}
	/**
	 * Builds the tag, then one length byte, then the value. The length is the number of hex
	 * characters divided by 2, and only the last two hex characters of that number are kept. A
	 * 6-character value such as "3F0000" therefore has length 3.
	 */
	static String tlv(String psVar){
		String sTamHexa=ISO.intToHex(com.renmevik.wmlsjava.String.length(WMLBrowser.getVar(psVar))/2,true);
		return psVar+com.renmevik.wmlsjava.String.subString(sTamHexa,com.renmevik.wmlsjava.String.length(sTamHexa)-2,2048)+WMLBrowser.getVar(psVar);
	}



	/*********************************************************** Metricas y contadores
	********************************************************************/
	static void addMetrica(String psMetrica, String psEstatistica){
		int iRS=RecordStore.openStore("rsMetricas",true);
		if(isvalid(iRS)){
			RecordStore.addRecord(iRS,psMetrica+";"+WMLBrowser.getVar(psEstatistica));
			WMLBrowser.setEnv(psEstatistica,"");
			RecordStore.closeStore(iRS);
		}
	}

	/**
	 * Increments a counter held in a variable and wraps it to 1 after the all-nines value for its
	 * width. With width 6, 999999 becomes 000001. The padded value is saved and vUpdateComercio is
	 * flagged.
	 */
	public static String getNext(String nome, int vPadLeft){
		String sMax=com.renmevik.wmlsjava.String.padLeft("", "9", vPadLeft);
		int num = Lang.parseInt(WMLBrowser.getVar(nome));
		num = (num == Lang.parseInt(sMax) ? 1 : num+1);
		String str = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(num),"0",vPadLeft);
		
		WMLBrowser.setEnv(nome,str);
		WMLBrowser.setVar("vUpdateComercio","1");
		return str;
	}

	
	/**
	 * Returns WAReferencia as 4 digits, raising values below 1 to 1. The value is saved but not
	 * incremented.
	 */
	public static String getTicket(){
		int num = Lang.parseInt(WMLBrowser.getVar("WAReferencia"));
		num = (num >= 1 ? num : 1);
		String str = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(num),"0",4);
		
		WMLBrowser.setEnv("WAReferencia",str);
		return str;
	}
	
	
	/**
	 * Rewrites WALote as a 3-digit zero-padded number and returns it.
	 */
	public static String getLote() {
		String str = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(Lang.parseInt(WMLBrowser.getVar("WALote"))),"0",3);
		WMLBrowser.setEnv("WALote",str);
		return str;
	} 	
	
	
	/**
	 * Keeps only the digits of SERLNO and returns the last 8 of them.
	 */
	public static String getSerie() {
		String str = WMLBrowser.getVar("SERLNO"); 
		int iLen = com.renmevik.wmlsjava.String.length(str);
		String ret="";
		for (int index=0;index<iLen;index++){
			if (com.renmevik.wmlsjava.String.isNumeric(com.renmevik.wmlsjava.String.charAt(str,index))){
				ret+=com.renmevik.wmlsjava.String.charAt(str,index);
			} 		 
		}
		str=ret;
		return com.renmevik.wmlsjava.String.subString(str, com.renmevik.wmlsjava.String.length(str)-8, 8);
	}
	
	/**
	 * Joins the six 500-character pieces written by setBigVar back into one value.
	 */
	public static String getBigVar(String psName) {
		Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] psName=["+WMLBrowser.getVar(psName)+"]");
		Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] psName1=["+WMLBrowser.getVar(psName+"1")+"]");
		Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] psName2=["+WMLBrowser.getVar(psName+"2")+"]");
		Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] psName3=["+WMLBrowser.getVar(psName+"3")+"]");
		Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] psName4=["+WMLBrowser.getVar(psName+"4")+"]");
		Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] psName5=["+WMLBrowser.getVar(psName+"5")+"]");

		return  WMLBrowser.getVar(psName)+WMLBrowser.getVar(psName+"1")+WMLBrowser.getVar(psName+"2")+WMLBrowser.getVar(psName+"3")+WMLBrowser.getVar(psName+"4")+WMLBrowser.getVar(psName+"5");
	}

	/**
	 * Splits a value into six 500-character variables, so up to 3000 characters are kept and
	 * anything beyond is lost. An empty value clears all six.
	 */
	public static void setBigVar(String psName, String psValue) {

		WMLBrowser.setVar(psName, com.renmevik.wmlsjava.String.subString(psValue,0,500));
		WMLBrowser.setVar(psName+"1",com.renmevik.wmlsjava.String.subString(psValue,500,500));
		WMLBrowser.setVar(psName+"2",com.renmevik.wmlsjava.String.subString(psValue,1000,500));
		WMLBrowser.setVar(psName+"3",com.renmevik.wmlsjava.String.subString(psValue,1500,500));
		WMLBrowser.setVar(psName+"4",com.renmevik.wmlsjava.String.subString(psValue,2000,500));
		WMLBrowser.setVar(psName+"5",com.renmevik.wmlsjava.String.subString(psValue,2500,500));
	}
	

	/**
	 * Starts an authorization. It dials first unless the DCC flow is active: dialing happens for
	 * types 16 and 17, when PDCC is empty, or when vFlujoDCC is "0". It then stores where the
	 * reversal pages continue, with continuaProcessISO as the step after saving the reversal, and
	 * jumps to the reversal sender.
	 */
	public static void processISO() {

		String sTipoTrx = WMLBrowser.getVar("vTipoTrx");
		// vDlUri brings a repeated dial back into this method.
		WMLBrowser.setVar("vDlUri","$(P)auth2.wsc#processISO()");
		if (sTipoTrx.compareTo("16") == 0 || sTipoTrx.compareTo("17") == 0 || WMLBrowser.getVar("PDCC").compareTo("") == 0
				|| WMLBrowser.getVar("vFlujoDCC").compareTo("0") == 0) {

			dial(1, 1);
		}
		WMLBrowser.setVar("vURLAfterSendReversal","$(P)saleFormat.wsc#formatAuth()");
		WMLBrowser.setVar("vBackFormatISO","$(P)saveReversal.wsc#save()");
		WMLBrowser.setVar("vURLAfterSaveReversal","$(P)auth2.wsc#continuaProcessISO()");
		WMLBrowser.go("$(P)sendReversal.wsc#send()");Lang.abort("");

	}

	/**
	 * Runs the authorization exchange with stop on error and without the NSU or MAC checks, then
	 * always continues at procISO. A failed exchange never reaches that jump, because sendISO goes
	 * to $PUER instead.
	 */
	public static void continuaProcessISO() {
		String sendFields = WMLBrowser.getVar("vSendFields");
		String mandatoryFields = WMLBrowser.getVar("vMandatoryFields");
		// Clears all six r63 pieces so no earlier reply's data remains.
		setBigVar("r63", "");
		Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] authSend sendIso step=[1]");
		showMsgDb(101, WMLBrowser.getVar("vSaleTitle1"), 0x00);
		int iResult = sendISO(sendFields, mandatoryFields, true, false, false);
		// On Android, any response code sends the next card step to the idle page.
		if(WMLBrowser.getVar("r39").compareTo("") != 0 && WMLBrowser.getVar("ISANDROID").compareTo("1")==0 ) {
			WMLBrowser.setVar("JARNEXTCARD", WMLBrowser.getVar("PUIDLE"));
		}
		Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] authSend step 1 recvISO=["+com.renmevik.wmlsjava.String.toString(iResult)+"]");

		WMLBrowser.go("$(P)procISO.wsc#startAuth");Lang.abort("");
	}

}
