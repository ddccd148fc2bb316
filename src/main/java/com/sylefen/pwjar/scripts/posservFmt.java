package com.sylefen.pwjar.scripts;

import com.renmevik.wmlsjava.Console;
import com.renmevik.wmlsjava.Crypto;
import com.renmevik.wmlsjava.Dialogs;
import com.renmevik.wmlsjava.ISO;
import com.renmevik.wmlsjava.Lang;
import com.renmevik.wmlsjava.PINPad;
import com.renmevik.wmlsjava.RecordStore;
import com.renmevik.wmlsjava.WMLBrowser;
import com.renmevik.wmlsjava.Wmls2Java;

public class posservFmt
extends Wmls2Java
{
    static String cryptPAN(String pan){
		
		//Si el pan trae espacios los eliminamos
		pan = com.renmevik.wmlsjava.String.replace(pan, " ", "");
		//Si la longitud es impar agregamos una F para que sea par
		if (com.renmevik.wmlsjava.String.length(pan)%2 != 0){
			pan = pan + "F";
		}
		return cryptField(pan);
	}

	static String cryptField35(String field35){
		//Debemos remplazar el = por D
		field35 = com.renmevik.wmlsjava.String.replace(field35, "=", "D"); 
		//Solo si su longitud es impar agregamos una F para que haga par
		if (com.renmevik.wmlsjava.String.length(field35)%2 != 0){
			field35 = field35 + "F";
		}
		return cryptField(field35);
	}

	static String cryptField61(String field61){
		return cryptField(field61);
	}
	
	static String cryptField(String pData){
		String vKey = WMLBrowser.getVar("WALlaveTrabajoPAN");
			String keySlot = WMLBrowser.getVar("PKEYSLOT");
			
			String shift = "0000000000000000";
		int result = encryptBufferMK_CFB("fieldCrypt", keySlot, vKey, pData, shift);
		String fieldC = WMLBrowser.getVar("fieldCrypt");
		Console.printLn("fieldCrypt =" + fieldC );
		Console.printLn("result =" + com.renmevik.wmlsjava.String.toString(result));
		return result == 0 ? fieldC : "";
	}
    public static int encryptBufferMK_CFB(String strName, String strKeyIndex, String strWorkingKey, String strMessage, String iv)
    {
        String s = strWorkingKey;
    	int len = com.renmevik.wmlsjava.String.length(strMessage);
    		if (len % 2 != 0) {
    		return -1;
    	}
    	String plaintext = strMessage;

	    if (PINPad.PP_OK == PINPad.getInfo("00")  &&
            com.renmevik.wmlsjava.String.subString(WMLBrowser.getVar("PPAppVer"),0,4).compareTo("14.5") != 0 ){
		//Si es potencializada y no es la versión 14.5 la encendemos
	  	PINPad.open();
	     }
	     
    	int nBlocks = len / 2;

    	Console.printLn("key: **");
    	Console.printLn("keyIndex: " + strKeyIndex);
    	Console.printLn("plaintext len: " + com.renmevik.wmlsjava.String.toString(len));
    	Console.printLn("iv: " + iv);

    	String shiftRegister = iv;

    	String cryptByte = "";
    	String cryptData = "";
    	String cryptDataBlock = "";
    	String cipherText = "";

    	Console.printLn("========== Segment #1 ==========");
    	Console.printLn("Input Block: " + shiftRegister);
    	
    	int ret = PINPad.encryptBuffer("vCrypt", strKeyIndex, strWorkingKey, shiftRegister);
    	if (ret != 0) {
    		return ret;
    	}
    	cryptDataBlock = WMLBrowser.getVar("vCrypt");
    	Console.printLn("Output Block: " + cryptDataBlock);

    	cryptByte = com.renmevik.wmlsjava.String.subString(cryptDataBlock, 0, 2);

    	Console.printLn("Plaintext = **");
    	cipherText = Crypto.xor(com.renmevik.wmlsjava.String.subString(plaintext, 0, 2), cryptByte);

    	Console.printLn("Ciphertext =" + cipherText);

    	cryptData = cipherText;

    	for (int i = 1; i < nBlocks; i++)
    	{
    		Console.printLn("========== Segment #" + com.renmevik.wmlsjava.String.toString( i + 1) + " ==========");

    		shiftRegister = shiftRegister + cipherText;
    		shiftRegister = com.renmevik.wmlsjava.String.subString(shiftRegister, 2, com.renmevik.wmlsjava.String.length(shiftRegister) - 2 );

    		Console.printLn("Input Block: " + shiftRegister);
    		
    		ret = PINPad.encryptBuffer("vCrypt", strKeyIndex, s, shiftRegister);
    		Console.printLn("ret=" + com.renmevik.wmlsjava.String.toString(ret));
    		if (ret != 0) {
    			break;
    		}
    	cryptDataBlock = WMLBrowser.getVar("vCrypt");
    		Console.printLn("Output Block: " + cryptDataBlock);

    		cryptByte = com.renmevik.wmlsjava.String.subString(cryptDataBlock, 0, 2);

    		Console.printLn("Plaintext = **");
    		cipherText = Crypto.xor(com.renmevik.wmlsjava.String.subString(plaintext, i * 2, 2), cryptByte);

    		Console.printLn("Ciphertext =" + cipherText);

    		cryptData = cryptData + cipherText;
    	}

    	Console.printLn("Final cryptData=" + cryptData);
    	WMLBrowser.setVar(strName,cryptData);
    	
    	return ret;
    }
    
    /**
	* @brief Obtiene una variable grande repartida en varias variables
	* @param psName requerido. Nombre de la variable a buscar
	* @return Regresa el valor de la variable
	*/    	
	public static String getBigVar(String psName) {
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] psName=[" + WMLBrowser.getVar(psName) + "]");
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] psName1=[" + WMLBrowser.getVar(psName+"1") + "]");
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] psName2=[" + WMLBrowser.getVar(psName+"2") + "]");
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] psName3=[" + WMLBrowser.getVar(psName+"3") + "]");
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] psName4=[" + WMLBrowser.getVar(psName+"4") + "]");
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] psName5=[" + WMLBrowser.getVar(psName+"5") + "]");
		return 	WMLBrowser.getVar(psName)+
				WMLBrowser.getVar(psName+"1")+
				WMLBrowser.getVar(psName+"2")+
				WMLBrowser.getVar(psName+"3")+
				WMLBrowser.getVar(psName+"4")+
				WMLBrowser.getVar(psName+"5");
	}
	     /**
	* @brief Asigna un valor a una variable grande
	* @param psName requerido. Nombre de la variable a asignar 
	* @param psValue requerido. Valor(texto) que se asignará a la variable
	*/
	public static void setBigVar(String psName, String psValue) {
		WMLBrowser.setVar(psName, com.renmevik.wmlsjava.String.subString(psValue, 0, 500));
		WMLBrowser.setVar(psName+"1", com.renmevik.wmlsjava.String.subString(psValue, 500, 500));
		WMLBrowser.setVar(psName+"2", com.renmevik.wmlsjava.String.subString(psValue, 1000, 500));
		WMLBrowser.setVar(psName+"3", com.renmevik.wmlsjava.String.subString(psValue, 1500, 500));
		WMLBrowser.setVar(psName+"4", com.renmevik.wmlsjava.String.subString(psValue, 2000, 500));
		WMLBrowser.setVar(psName+"5", com.renmevik.wmlsjava.String.subString(psValue, 2500, 500));
	}
	     /**
	* @brief Formatea un subcampo ISO
	* @param fieldNum requerido. Numero del campo a formatear. Formato: 02,48,03, etc
	* @param pSubfieldNum requerido. Numero del subcampo a formatear. Formato: 0,1,22,23,24
	* @param pSubFieldValue requerido. Datos del subcampo a formatear
	* @param clearField requerido. Si es true, limpia el campo, sino agrega contenido al final
	*/
	static String formatSubField(String fieldNum, String pSubfieldNum, String pSubFieldValue,boolean clearField) {
		int fNum = Lang.parseInt(pSubfieldNum);
		String fieldReturn;
		
		if (fNum == 1)
			fieldReturn = com.renmevik.wmlsjava.String.padRight(pSubFieldValue, " ", 32);
		else
			if (fNum == 3)
				fieldReturn = com.renmevik.wmlsjava.String.padRight(pSubFieldValue, " ", 34);
			else
				if (fNum == 5)
					fieldReturn = com.renmevik.wmlsjava.String.padRight(pSubFieldValue, " ", 15);
				else
					if (fNum == 6)
						fieldReturn = com.renmevik.wmlsjava.String.padRight(pSubFieldValue, " ", 32);
					else
						if (fNum == 7)
							fieldReturn = com.renmevik.wmlsjava.String.padRight(pSubFieldValue, " ", 11);
						else
							if (fNum == 9)
								fieldReturn = com.renmevik.wmlsjava.String.padRight(pSubFieldValue, " ", 45);
							else
								if (fNum == 20)
									fieldReturn = com.renmevik.wmlsjava.String.padRight(pSubFieldValue, " ", 7);
								else
									if (fNum == 22)
										fieldReturn = com.renmevik.wmlsjava.String.padRight(pSubFieldValue, " ", 4);
									else
										if (fNum == 23) {
											if (com.renmevik.wmlsjava.String.isEmpty(pSubFieldValue)) //Si viene vacío tomamos el número de serie
												WMLBrowser.setEnv("WASERLNO", getSerie());
											fieldReturn = com.renmevik.wmlsjava.String.padRight(WMLBrowser.getVar("WASERLNO"), " ", 24);
										} else
											if (fNum == 25)
												fieldReturn = com.renmevik.wmlsjava.String.padRight(pSubFieldValue, " ", 1);
											else
												if (fNum == 26) // Para version 
													fieldReturn = WMLBrowser.getVar("MM") + WMLBrowser.getVar("CCCC") + pSubFieldValue;
												else
													fieldReturn = pSubFieldValue;
		// Le agregamos el numero del subcampo y su longitud en dos bytes
		

		fieldReturn = ISO.charToHex(fieldReturn);

		fieldReturn = ISO.charToHex(com.renmevik.wmlsjava.String.padLeft(pSubfieldNum, "0", 2)) + fieldReturn;
		// Le agregamos la longitud del campo a 4 posiciones
		fieldReturn = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.length(fieldReturn) / 2, "0", 4)
				+ fieldReturn;

		// Si no se limpia el campo, se agrega al contenido actual
		if (!clearField)
			fieldReturn = WMLBrowser.getVar("f" + fieldNum) + fieldReturn;

		WMLBrowser.setVar("f" + fieldNum, fieldReturn);
		return fieldReturn;
	}
	     /**
	* @brief Obtiene los tags EMV de la tarjeta
	* @return Regresa los tags de la tarjeta en formato TLV
	*/
	
	public static String formatField55() {
		String f55 = "";
		if (WMLBrowser.getVar("vCardType").compareTo("C") == 0) {// Si es un chip, proceso para enviar los tags
			// Número de serie en 8 posiciones
			String sIFDSerialNumber = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.subString(
					WMLBrowser.getVar("WASERLNO"), 7, 8), "0", 8);
			WMLBrowser.setVar("9F1E", sIFDSerialNumber);
			//9F34
			if (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("5F34")))
				WMLBrowser.setVar("5F34", "00");
			
				if(WMLBrowser.getVar("ISANDROID").compareTo("1") != 0 ){
				PINPad.getParameter("029F34");
				if (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("9F34"))){
					
				if (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("PPGetParameterData"))  || WMLBrowser.getVar("PPGetParameterData").compareTo("000") == 0)
					WMLBrowser.setVar("9F34","3F0000");
				else {
					
					WMLBrowser.setVar("9F34",com.renmevik.wmlsjava.String.subString(WMLBrowser.getVar("PPGetParameterData"), 6, 6));
				    
				}
				}
				
				}
				else
					if (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("9F34")) || WMLBrowser.getVar("9F34").compareTo("000") == 0){
						WMLBrowser.setVar("9F34","3F0000");
					}
				
				f55 = //Le ponemos los tags que encontramos al final
							tlv("9F34") + WMLBrowser.getVar("PPTags");
			}
		return f55;
	}
	     /**
	* @brief Convierte una variable en su equivalente hexa TLV
	* @param psVar requerido. Nombre de la variable
	* @return Regresa el valor de la variable en formato TLV
	*/
	static String tlv(String psVar) {
		String sTamHexa = ISO.intToHex((com.renmevik.wmlsjava.String.length(WMLBrowser.getVar(psVar)) / 2), true);
		return (psVar + com.renmevik.wmlsjava.String.subString(sTamHexa, (com.renmevik.wmlsjava.String.length(sTamHexa) - 2), 2048) + 
				WMLBrowser.getVar(psVar));
	}
	     /**
	* @brief Verifica si el valor de un BIT está activo
	* @param piBit. Requerido. Valor del BIT a evaluar (Formato potencia de 2)
	* @param piValor. Requerido. Valor validado al evaluar el BIT
	* @return True si es bit esta seleccionado, sino, false
	*/
	static boolean bit(int piBit, int piValor) {
		return (((piValor & piBit) == piBit));
	}
	     /**
	* @brief Verifica si el valor de un BIT está activo
	* @param piBit. Requerido. Valor del BIT a evaluar (Formato potencia de 2)
	* @param piValor. Requerido. Valor validado al evaluar el BIT
	* @return 1 si es bit esta seleccionado, sino, 0
	*/
	static String getBit(int piBit, int piValor) {
		return ((bit(piBit, piValor) ? "1" : "0"));
	}
	     /**
	* @brief Muestra un mensaje en pantalla
	* @param psMsg requerido. Mensaje a mostrar
	* @param piStatus requerido. BIT 1(último mensaje), BIT 2(beep), BIT 3(espera), BIT 4(bienvenida), BIT 5(alineado a la izquierda)
	*/	
	static void showMsg(String psMsg, int piStatus) {
		// Por default centramos
		Dialogs.setAlignment("center");
		// Si pide el BIT 5 justificamos a la izquierda
		if (bit(16, piStatus)) {
			// Se selecciono justificar a la izquierda
			Dialogs.setAlignment("left");
		}

		
		if (bit(1, piStatus)) {
			// Lo guardaremos por si reimprimen el ticket regresar este mensaje
			WMLBrowser.setVar("vLastMsg", psMsg);
		}
		
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] SHOW MSG=[" + psMsg + "]");
		
		if(WMLBrowser.getVar("ISANDROID").compareTo("1") == 0 && WMLBrowser.getVar("vError").compareTo("1") == 0 ){
			WMLBrowser.setVar("vMensajeError", psMsg);
			WMLBrowser.setVar("vError", "0");
			WMLBrowser.go("$(P)Tx.wml#reprobada");
			Lang.abort("");
		}else {
		if(Lang.parseInt(WMLBrowser.getVar("vCierreObserver"))<1)
		Dialogs.show("\n" + psMsg);
		}		
		// Si se pide BIT 2, Beep
		if (bit(2, piStatus)) {
			WMLBrowser.beep("long",1);
		}
		
		// Si se pide BIT 3, esperamos
		if (bit(8, piStatus) ) {
			wait(0,0);
		}
			
		// Si se pide BIT 4, Despliega Bienvenida
		if (bit(4, piStatus)) {
			WMLBrowser.go("$(PUIDLE)");
			Lang.abort("");
		}
	}
	     /**
	* @brief Muestra un mensaje en pantalla, traido desde la db
	* @param piMsgId requerido. Id del mensaje a consultar en la db
	* @param psReplace requerido. Texto de reemplazo del texto 'XX' en el msj de la db
	* @param piStatus requerido. BIT 1(último mensaje), BIT 2(beep), BIT 3(espera), BIT 4(bienvenida), BIT 5(alineado a la izquierda)
	*/
	static void showMsgDb(int piMsgId, String psReplace, int piStatus) {
		showMsg(getMsg(piMsgId, psReplace), piStatus);
	}
	     /**
	* @brief Obtiene el msg correspondiente al id recibido
	* @param piMsgId requerido. Id del mensaje a consultar en la db
	* @param psReplace requerido. Texto de reemplazo del texto 'XX' en el msj de la db
	* @return regresa el mensaje correspondiente al id recibido
	*/
	static String getMsg(int piMsgId, String psReplace) {
		if (piMsgId < 0) // Con id negativo se regresa el texto recibido
			return psReplace;
		// El id del msg a desplegar es mayor a 0
		String sView = com.renmevik.wmlsjava.String.toString(piMsgId / 100);
		String sMsg = "";
		// Se busca el registro con el id del mensaje
		sMsg = com.renmevik.wmlsjava.String.elementAt(findFuncRecord(sView, "", piMsgId % 100,2), 2, ";");
		// El texto 'XX' se reemplaza por el texto recibido
		if (psReplace.compareTo("") != 0)
			sMsg = com.renmevik.wmlsjava.String.replace(sMsg, "XX", psReplace);
		// Si el mensaje no fue encontrado se coloca un texto
		if (sMsg.compareTo("") == 0)
			sMsg = "PROCESANDO..";
		// Los textos \n se reemplazan por saltos de linea
		return com.renmevik.wmlsjava.String.replace(sMsg, "\\n", "\n");
	}
	     /**
	* @brief Busca un registro en un almacen de registros. El registro es separado por ';' y el key no lleva ningun ';' al principio.
	* @param psDbName requerido. Nombre del recordstore a buscar
	* @param psView requerido. Nombre de la vista donde se buscará el registro
	* @param psKey requerido. Llave del registro a buscar. Ejemplo: 'vISOResponse', 'vOperator;', etc...
	* @param piKeyPos requerido. Nivel del registro donde se comparará el key
	* @param pbOrdered requerido. Indica la forma de búsqueda. Mas rápida similar a DB (ordenado) o de forma secuencial
	* @return Regresa el contenido del registro si es que fué encontrado, sino empty
	*/
	static String findRecord(String psDbName, String psView, String psKey, int piKeyPos, boolean pbOrdered) {
		int iRs = RecordStore.openStore(psDbName, false);
		String sRec = "";
		int iId = 0;
		if (isvalid(iRs)) {
			// La db se pudo abrir correctamente
			if (RecordStore.setView(iRs, psView, 0, ";") > 0) {
				// Me puedo posicionar en la vista solicitada
				iId = RecordStore.findRecord(iRs, psKey, piKeyPos, ";", pbOrdered);
				if (isvalid(iId)) {
					// Obtengo el registro
					sRec = RecordStore.getRecord(iRs, iId);
				}
			}
			RecordStore.closeStore(iRs);
		}
		return sRec;
	}
	     /**
	* @brief Busca el registro en la db FUNC
	* @param psView requerido. Nombre de la vista donde se buscará el registro. Ejemplo: 111, 1, 3, etc...
	* @param psKeyPrefix requerido. Prefijo de la llave del registro a buscar
	* @param piKey requerido. Numero que completa la llave del registro
	* @param piViewSize requerido. Longitud a la que se rellena con ceros el numero de la llave
	* @return Regresa el contenido del registro si es que fué encontrado, sino empty
	*/
	static String findFuncRecord(String psView, String psKeyPrefix, int piKey, int piViewSize) {
		return findRecord("func", psView,
				psKeyPrefix+com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(piKey),"0",piViewSize) , 1, true);
	}
	     /**
	* @brief Muestra un mensaje del host en pantalla
	* @param psErrorCode requerido. Codigo de error a consultar en la db
	* @param piStatus requerido. BIT 1(último mensaje), BIT 2(beep), BIT 3(espera), BIT 4(bienvenida), BIT 5(alineado a la izquierda)
	*/
	public static void showMsgHost(String psErrorCode, int piStatus) {
		showMsg(getHostErrorMsg(psErrorCode), piStatus);
	}
	     /**
	* @brief Obtiene el msg traido por el host
	* @param psErrorCode requerido. Codigo de error a consultar en la db
	* @return regresa el mensaje correspondiente al codigo de error recibido
	*/
	public static String getHostErrorMsg(String psErrorCode) {
		return com.renmevik.wmlsjava.String.elementAt(findFuncRecord("H", "", Lang.parseInt(psErrorCode), 2), 2, ";");
	}
	     /**
	* @brief Espera un tiempo
	* @param piBeginTicks requerido. Timer en 50ms de inicio, si es <=0 se toma el timer actual
	* @param piDelay requerido. Delay en segundos, si es <=0; obtiene el tiempo de la var PTMR
	*/
	static void wait(int piBeginTicks, int piDelay) {
		 		int lastTimer = (piBeginTicks>0 ? piBeginTicks : com.renmevik.wmlsjava.System.currentTicks()) + (piDelay <= 0 ? Lang.parseInt(WMLBrowser.getVar("PTMR")) : piDelay)*50;		 		
		 		
		 		//hold the application "busy" until the timer ticks are exceeded
		 		while (lastTimer > com.renmevik.wmlsjava.System.currentTicks()) {
		 		}
	}
		
	     /**
	* @brief Obtiene y pone el siguiente valor de un numerador
	* @param nome requerido. Nombre del numerador a buscar
	* @param vPadLeft requerido. Cantidad de caracteres del numerador
	*/
		
	public static String getNext(String nome, int vPadLeft) {
		// Al llegar al maximo (todo 9) se regresa a 1
		String n = com.renmevik.wmlsjava.String.padLeft("", "9", vPadLeft);
		int num = Lang.parseInt(WMLBrowser.getVar(nome));
		num = (num == Lang.parseInt(n)) ? 1 : num + 1;
		String str = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(num), "0", vPadLeft);
		WMLBrowser.setEnv(nome, str);
		WMLBrowser.setVar("vUpdateComercio", "1");
		return str;
	}
	     /**
	* @brief Obtiene el ticket actual (minimo 1)
	* @return Regresa el ticket a 4 posiciones
	*/
	public static String getTicket() {
		int num = Lang.parseInt(WMLBrowser.getVar("WAReferencia"));
				num = (num >= 1) ? num : 1;
		String str = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(num),"0",4);
		WMLBrowser.setEnv("WAReferencia",str);
		return str;
	}
	     /**
	* @brief Obtiene el lote actual
	* @return Regresa el lote a 3 posiciones
	*/
	
	public static String getLote() {
		String str = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(Lang
				.parseInt(WMLBrowser.getVar("WALote"))), "0", 3);
		WMLBrowser.setEnv("WALote", str);
		return str;
	}
	     /**
	* @brief Obtiene el numero de serie del equipo
	* @return Regresa los 8 digitos del numero de serie
	*/
	

	public static String getSerie() {
		String str = WMLBrowser.getVar("SERLNO");
		int num = com.renmevik.wmlsjava.String.length(str);
		String ret = "";
		int index = 0;
		while (index < num) {
			if (com.renmevik.wmlsjava.String.isNumeric(com.renmevik.wmlsjava.String.charAt(str, index)))
				ret = ret + com.renmevik.wmlsjava.String.charAt(str, index);
			index++;
		}
		str = ret;
		return com.renmevik.wmlsjava.String.subString(str, com.renmevik.wmlsjava.String.length(str) - 8, 8);
	}
	
	
	     /**
	* @brief Valida la respuesta del NSU
	* @param piResult requerido. Resultado de la transaccion
	* @param psF11 requerido. Valor enviado al host
	* @param psR11 requerido. Valor recibido por el host
	*/
	
	static int checaNSU(int piResult, String psF11, String psR11) {
		if (psF11.compareTo("") == 0) {
			// No hubo envío, se retorna con el resultado anterior
			return piResult;
		}
		if ((Lang.parseInt(psF11) != Lang.parseInt(psR11))
				&& (piResult >= 0)) {
			// El valor del campo 11 enviado no coincide con el recibido, se
			// genera un error 927
			return -927;
		}
		return piResult;
	}
	
	     /**
	* @brief Valida el MAC de la respuesta
	* @param piResult requerido. Resultado de la transaccion
	* @param psR64 requerido. Valor recibido por el host
	*/
	
	static int checaMAC(int piResult, String psR64) {
		if (piResult >= 0
				&& geraMAC(true, WMLBrowser.getVar("vSendFields"),
						WMLBrowser.getVar("vMandatoryFields")).compareTo(psR64) != 0) {
			WMLBrowser.setVar("iResultMAC", "1");
			return -927;
		}
		return piResult;
	}
	     /**
	* @brief Genera el mac ISO
	* @param pbIsResposta requerido. Si es respuesta True, sino Request false
	* @param psSendFields requerido. Lista de campos enviados por los que se creará el mac
	* @param psMandatoryFields requerido. Lista de campos mandatorios para crear el mac
	* @return Regresa el MAC generado
	*/
	static String geraMAC(boolean pbIsResposta, String psSendFields, String psMandatoryFields) {
		// Se normalizan las listas de campos: sin 'f' ni 'r' y a 2 posiciones
		String sSendFields = psSendFields;
		String sMandatoryFields = psMandatoryFields;
		sSendFields = com.renmevik.wmlsjava.String.replace(com.renmevik.wmlsjava.String.replace(sSendFields, "f", ""), "r", "");
		sMandatoryFields = com.renmevik.wmlsjava.String.replace(
				com.renmevik.wmlsjava.String.replace(sMandatoryFields, "f", ""), "r", "");
		String sElements = sSendFields;
		for (int i = 0; i < 2; i++) {
			String sResult = "";
			for (int j = 0; j <= com.renmevik.wmlsjava.String.elements(sElements, ";"); j++) {
				String sCurrElem = com.renmevik.wmlsjava.String.elementAt(sElements, j, ";");
				if (sCurrElem.compareTo("") != 0) // Si el dato no esta vacio
					sResult += com.renmevik.wmlsjava.String.padLeft(sCurrElem, "0", 2) + ";";
			}
			if (i == 0) {
				sSendFields = sResult;
				if (!pbIsResposta) // En el request no se usan los campos mandatorios
					break;
				sElements = sMandatoryFields;
			} 
			else
				sMandatoryFields = sResult;
		}
		String sData = "";
		if (pbIsResposta) {
			sData = getMACVar("r3", sSendFields, " ", "D", 6, true, true, true,
					false);
		} else
			sData = getMACVar("f3", sSendFields, " ", "D", 6, true, true, true,
					false);
		sData += getMACVar("f4", sSendFields, "0", "E", 12, true, true, true,
				false);
		sData += getMACVar("f11", sSendFields, "", "D", 0, false, false, false,
				true);
		if (pbIsResposta) {
			sData += (getMACVar("r12", sMandatoryFields, "", "D", 0, false,
					false, false, true));
			sData += (getMACVar("r13", sMandatoryFields, "", "D", 0, false,
					false, false, true));
			sData += (getMACVar("r39", sMandatoryFields, " ", "D", 3, true,
					true, true, false));
		}
		sData += (getMACVar("f41", sSendFields, "", "D", 0, false, false,
				false, true));
		sData += (getMACVar("f42", sSendFields, " ", "D", 30, true, false, true,
				false));
		String sMac = calculateMACISO9797Alg3IP("0",
				WMLBrowser.getVar("WALlaveTrabajoMAC"), sData);
		return sMac;
	}

	/**
	* @brief Obtiene el dato de un campo para el calculo del MAC
	* @param psVar requerido. Nombre de la variable del campo ('f' o 'r' + numero)
	* @param psFields requerido. Lista de campos validos; si esta vacia no se valida
	* @param psPad requerido. Caracter de relleno
	* @param psPadType requerido. 'D' rellena a la derecha, otro valor a la izquierda
	* @param piSize requerido. Longitud del dato
	* @param pbConvertPad requerido. Si es true el relleno se calcula antes de convertir a hexa
	* @param pbMax requerido. Si es true el dato se corta a piSize
	* @param pb2HexAft requerido. Convierte a hexa despues del relleno
	* @param pb2HexBfr requerido. Convierte a hexa antes del relleno
	* @return Regresa el dato procesado o empty si no aplica
	*/
	static String getMACVar(String psVar, String psFields, String psPad,
			String psPadType, int piSize,
			boolean pbConvertPad, boolean pbMax,
			boolean pb2HexAft, boolean pb2HexBfr) {
		String sValue = (((psFields.compareTo("") == 0) || (com.renmevik.wmlsjava.String
				.find(psFields, com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.subString(psVar, 1, com.renmevik.wmlsjava.String.length(psVar) - 1),"0", 2)) >= 0)) ? WMLBrowser
				.getVar(psVar)
				: "");
		if (sValue.compareTo("") == 0) // No hay datos o no es procesable
			return "";
		if (pb2HexAft == false && pb2HexBfr == true && pbConvertPad == false)
			sValue = ISO.charToHex(sValue);
		// Si exceden la longitud adecuada, son cortados
		if ((pbMax == true) && (com.renmevik.wmlsjava.String.length(sValue) > piSize))
			sValue = com.renmevik.wmlsjava.String.subString(sValue, 0, piSize);
		else if (piSize > 0 && sValue.compareTo("") != 0) {
			// HASTA el tamaño fijo se agrega el tipo Pad (derecha o izquierda)
			if (pbConvertPad) {
				String sPad = "";
				
				if(com.renmevik.wmlsjava.String.toUpper(psPadType).compareTo("D") == 0){
					sPad =  com.renmevik.wmlsjava.String.padRight("",psPad,(piSize/2)-com.renmevik.wmlsjava.String.length(sValue));
				}
				else{
					 sPad =   com.renmevik.wmlsjava.String.padLeft("",psPad,(piSize-com.renmevik.wmlsjava.String.length(sValue))/2);
				}
			
				sValue += sPad;
			} else
				sValue = (com.renmevik.wmlsjava.String.toUpper(psPadType).compareTo("D") == 0
						? com.renmevik.wmlsjava.String.padRight(sValue, psPad, piSize) : com.renmevik.wmlsjava.String.padLeft(
						sValue, psPad, piSize));
		}
		if (pb2HexAft == true && pb2HexBfr == false && pbConvertPad == true)
			sValue = ISO.charToHex(sValue);
		return sValue;
	}

	/**
	* @brief Calcula el MAC ISO 9797-1 algoritmo 3 (Retail MAC)
	* @param psSlot requerido. Slot de la llave
	* @param psWorkingKey requerido. Llave de trabajo (KL + KR)
	* @param psData requerido. Datos en hexa
	* @return Regresa el MAC calculado, empty si hubo error
	*/
	public static String calculateMACISO9797Alg3IP(String psSlot, String psWorkingKey, String psData) {
		String kl = com.renmevik.wmlsjava.String.subString(psWorkingKey, 0, 16);
		String kr = com.renmevik.wmlsjava.String.subString(psWorkingKey, 16, 16);
		int dLen = com.renmevik.wmlsjava.String.length(psData);
		String d;
		// Se completa con ceros a multiplo de 16
		if (dLen % 16 == 0) {
			d = psData;
		} else {
			dLen = dLen - dLen % 16 + 16;
			d = com.renmevik.wmlsjava.String.padRight(psData, "0", dLen);
		}
		Console.printLn("Terminal data: " + d);
		String y_i = "0000000000000000";
		int iRet = 0;
		for (int i = 0; i < dLen && iRet == 0; i += 16) {
			String yi = com.renmevik.wmlsjava.String.subString(d, i, 16);
			// En el ultimo bloque se usa KL + KR, en los demas KL + KL
			if (WMLBrowser.getVar("MODELNO").compareTo("PWWIN") == 0) {
				iRet = APP_encryptBuffer("PSOUTPUT", psSlot,
						new StringBuilder().append(kl).append(i + 16 < dLen ? kl : kr).toString(), Crypto.xor(yi, y_i));
			} else {
				iRet = PINPad.encryptBuffer("PSOUTPUT", psSlot,
						new StringBuilder().append(kl).append(i + 16 < dLen ? kl : kr).toString(), Crypto.xor(yi, y_i));
			}
			y_i = iRet == 0 ? WMLBrowser.getVar("PSOUTPUT") : "";
		}
		Console.printLn("MAC result: " + y_i);
		return y_i;
	}

	/**
	* @brief Cifra un buffer en la aplicacion (sin PINPad)
	* @param psOutputVar requerido. Variable donde se guarda el resultado
	* @param psFakeSlot requerido. No se usa
	* @param psWorkingKey requerido. Llave de trabajo cifrada con la llave maestra
	* @param psData requerido. Datos en hexa
	* @return 0 si fue correcto, sino -1
	*/
	static int APP_encryptBuffer(String psOutputVar, String psFakeSlot, String psWorkingKey, String psData) {
		Console.printLn("<APP_encryptBuffer workingKey=** data=" + psData + ">");
		String sMK_SK = getMK_SK(psWorkingKey);
		String sOutput = Crypto.encrypt3DES_EDEHexa(psData, sMK_SK);
		int iRet = com.renmevik.wmlsjava.String.length(psData) == com.renmevik.wmlsjava.String.length(sOutput) ? 0
				: -1;
		WMLBrowser.setVar(psOutputVar, iRet == 0 ? sOutput : "");
		Console.printLn("</APP_encryptBuffer ret=" + com.renmevik.wmlsjava.String.toString(iRet) + " output="
				+ WMLBrowser.getVar(psOutputVar) + ">");
		return iRet;
	}

	/**
	* @brief Descifra la llave de trabajo con la llave maestra
	* @param psWorkingKey requerido. Llave de trabajo cifrada
	* @return Regresa la llave de trabajo en claro
	*/
	static String getMK_SK(String psWorkingKey) {
		String sOutput = Crypto.decrypt3DES_EDEHexa(psWorkingKey, WMLBrowser.getVar("MASTERKEY"));
		Console.printLn(" MK_SK obtenida");
		return sOutput;
	}

	/**
	* @brief Elimina el reverso pendiente
	*/
	public static void clearReversal() {
		if (!isvalid(RecordStore.deleteStore("rsRev"))) {
			showMsgDb(11, "", 14);
		}
		WMLBrowser.setEnv("WAReversalID", "");
		WMLBrowser.setEnv("VWALURL4", "");
		WMLBrowser.setEnv("VWENAL4", "0");
	}

	/**
	* @brief Agrega una metrica al almacen de metricas
	* @param psMetrica requerido. Nombre de la metrica
	* @param psEstatistica requerido. Variable con el valor de la metrica, se limpia al guardarla
	*/
	static void addMetrica(String psMetrica, String psEstatistica) {
		int iRS = RecordStore.openStore("rsMetricas", true);
		if (isvalid(iRS)) {
			RecordStore.addRecord(iRS, psMetrica + ";" + WMLBrowser.getVar(psEstatistica));
			WMLBrowser.setEnv(psEstatistica, "");
			RecordStore.closeStore(iRS);
		}
	}

	/**
	* @brief Obtiene la configuracion de un RID como lista de bits
	* @param sRid requerido. RID de la marca
	* @return Regresa los 8 bits separados por ';' (del bit 7 al bit 0)
	*/
	static String identificaValActivo(String sRid) {
		String sResposta = WMLBrowser.getVarFromStr(WMLBrowser.getVar("WAIDProdAID"), sRid);
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>> AID CONFIG=[" + sResposta + "]");
		int iByte = ISO.hexToInt(sResposta, true);
		String sByte0 = bit(1, iByte) ? "1" : "0";
		String sByte1 = bit(2, iByte) ? "1" : "0";
		String sByte2 = bit(4, iByte) ? "1" : "0";
		String sByte3 = bit(8, iByte) ? "1" : "0";
		String sByte4 = bit(16, iByte) ? "1" : "0";
		String sByte5 = bit(32, iByte) ? "1" : "0";
		String sByte6 = bit(64, iByte) ? "1" : "0";
		String sByte7 = !bit(128, iByte) ? "0" : "1";
		sResposta = sByte7 + ";" + sByte6 + ";" + sByte5 + ";" + sByte4 + ";" + sByte3 + ";" + sByte2 + ";" + sByte1
				+ ";" + sByte0;
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] >>> identificaValActivo RET=["
				+ sResposta + "]");
		return sResposta;
	}

	/**
	* @brief Identifica la marca de la tarjeta por su BIN
	* @param psBinTran requerido. Numero de tarjeta o BIN
	* @return Regresa la configuracion del RID de la marca
	*/
	public static String identificaBin(String psBinTran) {
		String sBinTran = com.renmevik.wmlsjava.String.subString(psBinTran, 0, 6);
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] bin tx=[" + sBinTran + "]");
		String sMarca;
		String sRid;
		if (sBinTran.compareTo("400000") >= 0 && sBinTran.compareTo("499999") <= 0) {
			sMarca = "VISA";
			sRid = "A000000003";
		} else if (sBinTran.compareTo("222100") >= 0 && sBinTran.compareTo("272099") <= 0
				|| sBinTran.compareTo("510000") >= 0 && sBinTran.compareTo("559999") <= 0) {
			sMarca = "MASTERCARD";
			sRid = "A000000004";
		} else if (sBinTran.compareTo("300000") >= 0 && sBinTran.compareTo("305999") <= 0
				|| sBinTran.compareTo("309000") >= 0 && sBinTran.compareTo("309999") <= 0
				|| sBinTran.compareTo("360000") >= 0 && sBinTran.compareTo("369999") <= 0
				|| sBinTran.compareTo("380000") >= 0 && sBinTran.compareTo("396999") <= 0
				|| sBinTran.compareTo("601100") >= 0 && sBinTran.compareTo("601109") <= 0
				|| sBinTran.compareTo("601120") >= 0 && sBinTran.compareTo("601149") <= 0
				|| sBinTran.compareTo("601174") == 0
				|| sBinTran.compareTo("601177") >= 0 && sBinTran.compareTo("601179") <= 0
				|| sBinTran.compareTo("601186") >= 0 && sBinTran.compareTo("601199") <= 0
				|| sBinTran.compareTo("644000") >= 0 && sBinTran.compareTo("659999") <= 0) {
			sMarca = "DINERS";
			sRid = "A000000152";
		} else if (sBinTran.compareTo("500000") >= 0 && sBinTran.compareTo("509999") <= 0
				|| sBinTran.compareTo("560000") >= 0 && sBinTran.compareTo("623999") <= 0
				|| sBinTran.compareTo("625000") >= 0 && sBinTran.compareTo("699999") <= 0) {
			sMarca = "MAESTRO";
			sRid = "A000000004";
		} else if (sBinTran.compareTo("306000") >= 0 && sBinTran.compareTo("308999") <= 0
				|| sBinTran.compareTo("310000") >= 0 && sBinTran.compareTo("352799") <= 0
				|| sBinTran.compareTo("359000") >= 0 && sBinTran.compareTo("359999") <= 0
				|| sBinTran.compareTo("370000") >= 0 && sBinTran.compareTo("379999") <= 0) {
			sMarca = "AMEX";
			sRid = "A000000025";
		} else if (sBinTran.compareTo("352800") >= 0 && sBinTran.compareTo("358999") <= 0) {
			sMarca = "JCB";
			sRid = "A000000065";
		} else if (sBinTran.compareTo("624000") >= 0 && sBinTran.compareTo("624999") <= 0) {
			sMarca = "UNIONPAY";
			sRid = "A000000333";
		} else {
			sMarca = "OTRAS";
			sRid = "A000000611";
		}
		WMLBrowser.setVar("vMarca", sMarca);
		return identificaValActivo(sRid);
	}

	static boolean binIsVisa(String psBin) {
		boolean bBinIsVisa = actionIsEnabledForBrand(psBin, 0);
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] Bin is Visa?=["
				+ com.renmevik.wmlsjava.String.toString(bBinIsVisa) + "]");
		return bBinIsVisa;
	}

	/**
	* @brief Indica si Pago Rapido esta habilitado para la marca
	* @param psAidPan requerido. RID (chip) o numero de tarjeta
	* @param pbPrChip requerido. True si psAidPan es un RID
	*/
	static boolean PagoRapidoIsEnabledForBrand(String psAidPan, boolean pbPrChip) {
		String sEntry = pbPrChip ? identificaValActivo(psAidPan) : identificaBin(psAidPan);
		String sIsActionEnabled = com.renmevik.wmlsjava.String.elementAt(sEntry, 2, ";");
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION")
				+ "] Pago Rapido est\u00e1 habilitado?=[" + sIsActionEnabled + "]");
		return sIsActionEnabled.compareTo("1") == 0;
	}

	static boolean isEnabledForBrand(String psCardNumber, int iOp, String sAction) {
		boolean bIsEnable = actionIsEnabledForBrand(psCardNumber, iOp);
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] " + sAction
				+ " est\u00e1 habilitado?=[" + com.renmevik.wmlsjava.String.toString(bIsEnable) + "]");
		return bIsEnable;
	}

	/**
	* @brief Indica si una accion esta habilitada para la marca de la tarjeta
	* @param psCardBin requerido. Numero de tarjeta o BIN
	* @param piActionColumn requerido. Columna de la accion en la configuracion
	*/
	static boolean actionIsEnabledForBrand(String psCardBin, int piActionColumn) {
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION")
				+ "] actionIsEnabledForBrand called, with psCardNumber;piActionColumn : =[" + psCardBin + ";"
				+ com.renmevik.wmlsjava.String.toString(piActionColumn) + "]");
		return com.renmevik.wmlsjava.String.elementAt(identificaBin(psCardBin), piActionColumn, ";").compareTo("1")
				== 0;
	}

	/**
	* @brief Arma los campos ISO de una venta (0200) con tarjeta
	*/
	public static void formatISOFieldsConCard() {
		String sCardNumber = WMLBrowser.getVar("vTarjeta");
		if (com.renmevik.wmlsjava.String.isEmpty(sCardNumber)) {
			sCardNumber = WMLBrowser.getVar("vCardNumber");
		}
		WMLBrowser.setVar("vBin", com.renmevik.wmlsjava.String.subString(sCardNumber, 0, 6));
		WMLBrowser.setVar("f0", "0200");
		String sendFields = "f0";
		// Tarjeta digitada: se envia el PAN cifrado
		if (WMLBrowser.getVar("vCardType").compareTo("K") == 0) {
			WMLBrowser.setVar("track2", "");
			sendFields = sendFields + ";f2";
			String vTarjeta = cryptPAN(WMLBrowser.getVar("vTarjeta"));
			WMLBrowser.setVar("f2",
					com.renmevik.wmlsjava.String.length(WMLBrowser.getVar("vTarjeta")) % 2 == 1 ? "#" + vTarjeta
					: vTarjeta);
		}
		WMLBrowser.setVar("f3", "110000");
		sendFields = sendFields + ";f3";
		String amount = com.renmevik.wmlsjava.String.replace(WMLBrowser.getVar("vAmount"), ".", "");
		amount = com.renmevik.wmlsjava.String.padLeft(amount, "0", 12);
		WMLBrowser.setVar("f4", amount);
		String sendFields1 = sendFields + ";f4";
		String vSystemTraceNumber = getNext("WASystemTraceNumber", 6);
		WMLBrowser.setVar("f11", vSystemTraceNumber);
		String sendFields2 = sendFields1 + ";f11";
		if (WMLBrowser.getVar("vCardType").compareTo("K") == 0) {
			WMLBrowser.setVar("track2", "");
			sendFields2 = sendFields2 + ";f14";
			WMLBrowser.setVar("f14", "$(vCardValAA)$(vCardValMM)");
		}
		WMLBrowser.setVar("f22", WMLBrowser.getVar("vPOSEntryMode"));
		WMLBrowser.setVar("f24", WMLBrowser.getVar("WATerminalNII"));
		WMLBrowser.setVar("f25", "00");
		sendFields2 = sendFields2 + ";f22;f24;f25";
		// Si hay track2 se envia cifrado en el campo 35
		if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("track2"))) {
			sendFields2 = sendFields2 + ";f35";
			String vFieldC = cryptField35(WMLBrowser.getVar("track2"));
			WMLBrowser.setVar("f35",
					com.renmevik.wmlsjava.String.length(WMLBrowser.getVar("track2")) % 2 == 1 ? "#" + vFieldC : vFieldC);
		}
		WMLBrowser.setVar("f41", WMLBrowser.getVar("WATerminalID"));
		WMLBrowser.setVar("f42", WMLBrowser.getVar("WAComercio"));
		sendFields2 = sendFields2 + ";f41;f42";
		// Cuotas
		if (WMLBrowser.getVar("vShare").compareTo("1") == 0) {
			String vCuotas = WMLBrowser.getVar("vNumShare");
			WMLBrowser.setVar("vNumCuotas", vCuotas);
			String vCuotas1 = "0" + com.renmevik.wmlsjava.String.padLeft(vCuotas, "0", 2) + "0000000000000000000";
			WMLBrowser.setVar("f48", vCuotas1);
			sendFields2 = sendFields2 + ";f48";
		}
		WMLBrowser.setVar("f49", WMLBrowser.getVar("vCurrency"));
		sendFields2 = sendFields2 + ";f49";
		// PIN
		if (WMLBrowser.getVar("vCPIN").compareTo("1") == 0) {
			sendFields2 = sendFields2 + ";f52;f53";
			WMLBrowser.setVar("f52", WMLBrowser.getVar("vPIN"));
			WMLBrowser.setVar("f53", WMLBrowser.getVar("PPKSN"));
			Console.printLn("vPIN=" + WMLBrowser.getVar("vPIN"));
			Console.printLn("PPKSN=" + WMLBrowser.getVar("PPKSN"));
		}
		// Chip: tags EMV
		if (WMLBrowser.getVar("vCardType").compareTo("C") == 0) {
			sendFields2 = sendFields2 + ";f55";
			WMLBrowser.setVar("f55", formatField55());
		}
		WMLBrowser.setVar("f60", WMLBrowser.getVar("WAVerSoftware"));
		String field61C = WMLBrowser.getVar("vEmpresa") + WMLBrowser.getVar("vFuncion") + WMLBrowser.getVar("vCampos");
		WMLBrowser.setVar("vEmpFuncCampos", field61C);
		WMLBrowser.setVar("f61", field61C);
		sendFields2 = sendFields2 + ";f60;f61";
		// Campo 62: ticket + lote, codigo de servicio, serie y version
		String numLoteTi = getTicket();
		numLoteTi = numLoteTi + getLote();
		formatSubField("62", "20", numLoteTi, true);
		if (WMLBrowser.getVar("vCardType").compareTo("K") == 0
				&& !com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("vCardServCode"))) {
			ISO.charToHex(WMLBrowser.getVar("WALlaveTrabajoPAN"));
			String vCodC = cryptField(com.renmevik.wmlsjava.String.padRight(WMLBrowser.getVar("vCardServCode"), " ", 4));
			formatSubField("62", "22", vCodC, false);
		}
		formatSubField("62", "23", WMLBrowser.getVar("WASERLNO"), false);
		formatSubField("62", "26", WMLBrowser.getVar("PPVERSION"), false);
		sendFields2 = sendFields2 + ";f62";
		// Si se envia el track2 sin el campo 2, se llenan f2 y f14 con la tarjeta
		if (com.renmevik.wmlsjava.String.find(sendFields2, "f2;") == -1
				&& com.renmevik.wmlsjava.String.find(sendFields2, "f35;") != -1) {
			String vTarjeta = cryptPAN(WMLBrowser.getVar("vCardNumber"));
			WMLBrowser.setVar("f2",
					com.renmevik.wmlsjava.String.length(WMLBrowser.getVar("vCardNumber")) % 2 == 1 ? "#" + vTarjeta
					: vTarjeta);
			WMLBrowser.setVar("f14", "$(vCardValAA)$(vCardValMM)");
		}
		String mandatoryFields = "f0;f3;f4;f11;f12;f13;f24;f37;f39;f41;f42;f49;f64";
		WMLBrowser.setVar("f64", geraMAC(false, sendFields2, mandatoryFields));
		sendFields2 = sendFields2 + ";f64";
		WMLBrowser.setVar("vSendFields", sendFields2);
		WMLBrowser.setVar("vMandatoryFields", mandatoryFields);
		WMLBrowser.go("$(P)posserv3.wsc#continuaProcessISO()");
		Lang.abort("");
	}

	/**
	* @brief Arma los campos ISO de un mensaje 0800 sin tarjeta
	*/
	public static void formatISOFieldsSinCard() {
		WMLBrowser.setVar("f0", "0800");
		WMLBrowser.setVar("f3", "410000");
		String vSystemTraceNumber = getNext("WASystemTraceNumber", 6);
		WMLBrowser.setVar("f11", vSystemTraceNumber);
		WMLBrowser.setVar("f24", WMLBrowser.getVar("WATerminalNII"));
		WMLBrowser.setVar("f41", WMLBrowser.getVar("WATerminalID"));
		WMLBrowser.setVar("f42", WMLBrowser.getVar("WAComercio"));
		WMLBrowser.setVar("f60", WMLBrowser.getVar("WAVerSoftware"));
		String field61C = WMLBrowser.getVar("vEmpresa") + WMLBrowser.getVar("vFuncion") + WMLBrowser.getVar("vCampos");
		WMLBrowser.setVar("vEmpFuncCampos", field61C);
		WMLBrowser.setVar("f61", field61C);
		formatSubField("62", "23", WMLBrowser.getVar("WASERLNO"), true);
		formatSubField("62", "26", WMLBrowser.getVar("PPVERSION"), false);
		String sendFields = "f0;f3;f11;f24;f41;f42;f60;f61;f62;f64";
		String mandatoryFields = "f0;f3;f11;f12;f13;f24;f39;f41;f42;f64";
		WMLBrowser.setVar("f64", geraMAC(false, sendFields, mandatoryFields));
		WMLBrowser.setVar("vSendFields", sendFields);
		WMLBrowser.setVar("vMandatoryFields", mandatoryFields);
		WMLBrowser.go("$(P)posserv3.wsc#continuaProcessISO()");
		Lang.abort("");
	}

}
