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

public class cierreFormat extends Wmls2Java
{
    
    /**
     * Método para regresar una fecha en formado MMM DD YYYY-HH:MM:SS .
     *
     * @param data es la fecha a formatear.
     * @return es la fecha formateada como un String.
     */
    static String formatDateToPrint(String data) {
        String dtFormated = "";
        String dia, mes, ano, meses;
        // The input is read as year in characters 0-3, month in 4-5, day in 6-7 and hh, mm, ss in
        // 8-13. Month "03" maps to "MAR".
        ano = com.renmevik.wmlsjava.String.subString(data, 0, 4);
        dia = com.renmevik.wmlsjava.String.subString(data, 6, 2);	
        mes = com.renmevik.wmlsjava.String.subString(data, 4, 2);
        meses = "ENE;FEB;MAR;ABR;MAYO;JUN;JUL;AGO;SEPT;OCT;NOV;DIC";
        mes = com.renmevik.wmlsjava.String.elementAt(meses,Lang.parseInt(mes) - 1,";"); 

        dtFormated = mes + " " + dia +" " + ano + "-" + com.renmevik.wmlsjava.String.subString(data, 8, 2) 
        + ":" + com.renmevik.wmlsjava.String.subString(data, 10, 2) + ":" + com.renmevik.wmlsjava.String.subString(data, 12, 2);

        return dtFormated;
    }
    
    /**
     * Método para regresar una fecha en formado DD/MMMM/YYYY .
     *
     * @param data es la fecha a formatear.
     * @return es la fecha formateada como un String.
     */
    static String formatDateSimple(String data) {
        String dia, mes, ano, meses;
        ano = com.renmevik.wmlsjava.String.subString(data, 0, 4);
        dia = com.renmevik.wmlsjava.String.subString(data, 6, 2);	
        mes = com.renmevik.wmlsjava.String.subString(data, 4, 2);
        meses = "ENE;FEB;MAR;ABR;MAYO;JUN;JUL;AGO;SEPT;OCT;NOV;DIC";
        mes = com.renmevik.wmlsjava.String.elementAt(meses,Lang.parseInt(mes) - 1,";");

        return dia + "/" + mes + "/" + ano;
    }
    
    /** Función para formatear una fecha según el formato indicado.
     *  @param data Fecha a formatear
     *  @param formato Formato de salida
     *  @return Fecha formateada, o vacío si el formato no es conocido
     */
    static String formatDate(String data,String formato) {
        String dtFormated = "";
        //DD/MM/YY
        if(formato.compareTo("DD/MM/YY") == 0){
            dtFormated = com.renmevik.wmlsjava.String.subString(data, 4, 2) + "/";
            dtFormated = dtFormated + com.renmevik.wmlsjava.String.subString(data, 2, 2) + "/";
            dtFormated = dtFormated +  com.renmevik.wmlsjava.String.subString(data, 0, 2);
        }

        //HH:MM
        if(formato.compareTo("HH:MM") == 0){
            dtFormated = com.renmevik.wmlsjava.String.subString(data, 8, 2) + ":";
            dtFormated = dtFormated + com.renmevik.wmlsjava.String.subString(data, 10, 2);
        }
        
        if(formato.compareTo("HHMM") == 0){
            dtFormated = com.renmevik.wmlsjava.String.subString(data, 8, 2) + ":";
            dtFormated = dtFormated + com.renmevik.wmlsjava.String.subString(data, 10, 2);
        }
        //DDMM
        if(formato.compareTo("DDMM") == 0){
            dtFormated = com.renmevik.wmlsjava.String.subString(data, 6, 2);
            dtFormated = dtFormated + com.renmevik.wmlsjava.String.subString(data, 4, 2);
        }
        //MMDD
        if(formato.compareTo("MMDD") == 0){
            dtFormated = com.renmevik.wmlsjava.String.subString(data, 4, 2);
            dtFormated = dtFormated + com.renmevik.wmlsjava.String.subString(data, 6, 2);
        }
        //DD/MM/YYYY
        if(formato.compareTo("DD/MM/YYYY") == 0){
            dtFormated = com.renmevik.wmlsjava.String.subString(data, 6, 2) + "/";
            dtFormated = dtFormated + com.renmevik.wmlsjava.String.subString(data, 4, 2) + "/";
            dtFormated = dtFormated +  com.renmevik.wmlsjava.String.subString(data, 0, 4);
        }
        else if (formato.compareTo("HH:MM:SS") == 0){
            dtFormated = com.renmevik.wmlsjava.String.subString(data, 8, 2) + ":";
            dtFormated = dtFormated + com.renmevik.wmlsjava.String.subString(data, 10, 2) + ":";
            dtFormated = dtFormated + com.renmevik.wmlsjava.String.subString(data, 12, 2);
        }
        else if (formato.compareTo("YYMMDD") == 0){
            dtFormated = com.renmevik.wmlsjava.String.subString(data, 2, 2);
            dtFormated = dtFormated + com.renmevik.wmlsjava.String.subString(data, 4, 2);
            dtFormated = dtFormated + com.renmevik.wmlsjava.String.subString(data, 6, 2);
        }
        else if (formato.compareTo("DDMMMYY") == 0){
            String meses, mes;
            meses = "ENE;FEB;MAR;ABR;MAYO;JUN;JUL;AGO;SEPT;OCT;NOV;DIC";
            mes = com.renmevik.wmlsjava.String.elementAt(meses,Lang.parseInt(com.renmevik.wmlsjava.String.subString(data, 4, 2)) - 1,";");

            dtFormated = com.renmevik.wmlsjava.String.subString(data, 6, 2);
            dtFormated = dtFormated+ mes;
            dtFormated = dtFormated + com.renmevik.wmlsjava.String.subString(data, 2, 2);
            
        }
            
        return dtFormated;
    }
    
    /** 
     *  Función para devolver un subcampo del f62 agregando el lenVar.
     *  @param fieldNum Número de campo
     *  @param pSubfieldNum Número de subcampo
     *  @param pSubFieldValue Valor del subcampo
     *  @param clearField true si el campo se inicia limpio
     * 	@return Valor del campo con el subcampo y su lenVar.
     */
    static String formatSubField(String fieldNum, String pSubfieldNum, String pSubFieldValue, boolean clearField) {
        String fieldReturn;
        int fNum;
        fNum=Lang.parseInt(pSubfieldNum);
         
        if (fNum == 1) {
            fieldReturn = com.renmevik.wmlsjava.String.padRight(pSubFieldValue," ", 32);

        }
        else if (fNum == 3) {
            fieldReturn = com.renmevik.wmlsjava.String.padRight(pSubFieldValue," ", 34);
   
        }
        else if (fNum == 5) {
            fieldReturn = com.renmevik.wmlsjava.String.padRight(pSubFieldValue," ", 15);
        }
        else if (fNum == 6) {
            fieldReturn = com.renmevik.wmlsjava.String.padRight(pSubFieldValue," ", 32);
            
        }
        else if (fNum == 7) {
            fieldReturn = com.renmevik.wmlsjava.String.padRight(pSubFieldValue," ", 11);
            
        }
        else if (fNum == 9) {
            fieldReturn = com.renmevik.wmlsjava.String.padRight(pSubFieldValue," ", 45);
            
        }
        else if (fNum == 20) {
            fieldReturn = com.renmevik.wmlsjava.String.padRight(pSubFieldValue," ", 7);
            
        }
        else if (fNum == 22) {
            fieldReturn = com.renmevik.wmlsjava.String.padRight(pSubFieldValue," ", 4);
            
        }
        else if (fNum == 23) { //Número de serie
            // For subfield 23 the passed value only decides whether WASERLNO is refreshed from
            // getSerie. The sent value is always WASERLNO padded to 24.
            if (com.renmevik.wmlsjava.String.isEmpty(pSubFieldValue)) {
                WMLBrowser.setEnv("WASERLNO", getSerie());
            }
            fieldReturn = com.renmevik.wmlsjava.String.padRight( WMLBrowser.getVar("WASERLNO")," ", 24);
        }
        else if (fNum == 25) {
                fieldReturn = com.renmevik.wmlsjava.String.padRight( pSubFieldValue," ", 1);
        }
        else if (fNum == 26) {
                // Subfield 26 is prefixed with the MM and CCCC variables and is not padded.
                fieldReturn = WMLBrowser.getVar("MM") + WMLBrowser.getVar("CCCC") + pSubFieldValue;
        }
        else	
            fieldReturn = pSubFieldValue;
        
        // The subfield is built as a 4-digit byte length, then the two-digit subfield number, then
        // the value, with number and value in hex. For number "25" and value "A" that is "3235" +
        // "41", which is 3 bytes, giving "0003323541".
        fieldReturn = ISO.charToHex(fieldReturn);
        fieldReturn = ISO.charToHex(com.renmevik.wmlsjava.String.padLeft(pSubfieldNum,"0",2))+fieldReturn;
        fieldReturn = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.length(fieldReturn)/2,"0",4)+fieldReturn;
        
        // With clearField false the subfield is appended to the existing f<fieldNum>. The first
        // subfield of a message must therefore pass true, or the previous message's content stays
        // in front.
        if(clearField == false)
            fieldReturn = WMLBrowser.getVar("f"+fieldNum) + fieldReturn;
        WMLBrowser.setVar("f"+fieldNum, fieldReturn);
        return fieldReturn;
    }
    
  /* 
   *
   * Devuelve y/o actualiza el siguiente consecutivo de  nombre, 
   * con cuyo formato es el número equivalente a n9 con el largo vPadLeft
   */
    public static String getNext(String nome, int vPadLeft) {
        // The maximum is vPadLeft nines, so 6 gives 999999. When that value is reached the counter
        // wraps to 1. Otherwise it adds one, so "000041" becomes "000042".
        String n = com.renmevik.wmlsjava.String.padLeft("", "9", vPadLeft); // Valor máximo
        int num = Lang.parseInt(WMLBrowser.getVar(nome));
        num = num == Lang.parseInt(n) ? 1 : num + 1;
        String str = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(num), "0", vPadLeft);
        WMLBrowser.setEnv(nome,str);
        // This flags that a stored counter changed.
        WMLBrowser.setVar("vUpdateComercio","1");
        return str;
    }
    
    /**
     * Normaliza el número de ticket (mínimo 1) a 4 dígitos
     * y lo guarda en el terminal.
     *
     * @return String getTicket
     */
    public static String getTicket(){
        String str;
        int num = Lang.parseInt(WMLBrowser.getVar("WAReferencia"));
        // Values below 1 become 1, and 12 is stored as "0012".
        num  = num >= 1  ?  (num) : 1;
        str = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(num), "0", 4);
        WMLBrowser.setEnv("WAReferencia", str);
        return str;
    }
    
    /**
     * Se retorna el ultimo consecutivo de lote.
     *
     * @return String getLote
     */
     public static String getLote(){
        // The lot number is rewritten to three digits, so "7" is stored as "007".
        String str = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(Lang.parseInt(WMLBrowser.getVar("WALote"))), "0", 3);
        WMLBrowser.setEnv("WALote", str);
        return str;
    }
    
 /**
     * Se retorna el Número de serie
     *
     * @return String str
     */
    public static String getSerie(){
        String str=WMLBrowser.getVar("SERLNO");
        String ret="";
        int num=com.renmevik.wmlsjava.String.length(str);
        int index;
        
        // Only digits are kept, and the last eight are returned. "AB-1234-56789" keeps "123456789"
        // and returns "23456789".
        for(index=0;index<num;index++){
            if( com.renmevik.wmlsjava.String.isNumeric(com.renmevik.wmlsjava.String.charAt(str, index)) )
              ret+= com.renmevik.wmlsjava.String.charAt(str, index);
        }//for
        
        str=ret;
        str=com.renmevik.wmlsjava.String.subString(str, com.renmevik.wmlsjava.String.length(str)-8,8);
        
        return  str;
    }

    /**
     * Method comprobar el NSU y regresar el valor de acuerdo a la respuesta del servidor..
     *
     * @param piResult valor de regreso de la aplicación al servidor(entero con signo)
     * @param psF11 Se refiere al valor que se le asignó al ISO para enviarlo al servidor
     * @param psR11 Es la repuesta del servidor en el F11
     * @return regresa -927 Mensaje de problemas de acceso a la app
     */
    static int checaNSU(int piResult, String psF11, String psR11)
    {
        // The trace numbers are compared as numbers, so "000123" matches "123". An empty sent
        // value skips the check, and a result that is already negative is returned unchanged.
        if (psF11.compareTo("") != 0 && Lang.parseInt(psF11) != Lang.parseInt(psR11) && piResult >= 0)
            piResult = -927;
        return piResult;
    }
    
    /**
     * Método checaMAC, para regresar el valor según el resultado del servidor.
     *
     * @param piResult valor de regreso de la aplicación al servidor(entero con signo)
     * @param psR64 Es la repuesta del servidor en el F64
     * @return regresa -927 Mensaje de problemas de acceso a la app
     */
    static int checaMAC(int piResult, String psR64)
    {
        if (piResult >= 0) {
            // This recomputes the response MAC from the field lists that formatISO saved. Those
            // lists must be set before the response is checked.
            String psCalcMac = geraMAC(true, WMLBrowser.getVar("vSendFields"), WMLBrowser.getVar("vMandatoryFields"));
            // This is an exact string match, so hex case must agree.
            if (psCalcMac.compareTo(psR64) != 0) {
                WMLBrowser.setVar("iResultMAC", "1");
                piResult = -927;
            }
        }
        return piResult;
    }

    /* 
     *  Genera el MAC
     *  
     *  pbIsResposta: se defini si es el get_mac o la CheckMac 
     *  psSendFields: s_send_fields
     *  psMandatoryFields: sMandatoryFields
     * 
     */
    static String geraMAC(boolean pbIsResposta, String psSendFields, String psMandatoryFields)
    {
        //normaliza os identificadores das variáveis para usar no cálculo do MAC
        String sSendFields = com.renmevik.wmlsjava.String.replace(com.renmevik.wmlsjava.String.replace(psSendFields, "f", ""), "r", "");
        String sMandatoryFields = com.renmevik.wmlsjava.String.replace(com.renmevik.wmlsjava.String.replace(psMandatoryFields, "f", ""), "r", "");
        //já garante que o conteúdo do MANDATORY_FIELDS, do mac da requisição e do mac da resposta esteja de acordo com o requisitado
        String sElements = sSendFields;
        int i, j;
        // There are two normalising passes. Each non-empty element is padded to two digits and
        // followed by ';', so "0;3;11" becomes "00;03;11;". getMACVar relies on this form for its
        // lookups. For a request MAC the second pass is skipped and the mandatory list is not
        // used.
        for (i = 0; i < 2; i++) {
            String sResult = "";
            for (j = 0; j <= com.renmevik.wmlsjava.String.elements(sElements, ";"); j++) {
                String sCurrElem = com.renmevik.wmlsjava.String.elementAt(sElements, j, ";");
                if (sCurrElem.compareTo("") != 0)
                    sResult += com.renmevik.wmlsjava.String.padLeft(sCurrElem, "0", 2) + ";";
            }
            if (i == 0) {
                sSendFields = sResult;
                if (pbIsResposta == false)
                    break;
                sElements = sMandatoryFields;
            } else
                sMandatoryFields = sResult;
        }
        String sData;
        // A response MAC takes the processing code from the reply (r3), and a request MAC takes it
        // from f3.
        if (pbIsResposta)
            sData = getMACVar("r3", sSendFields, " ", "D", 6, true, true, true, false);
        else
            sData = getMACVar("f3", sSendFields, " ", "D", 6, true, true, true, false);
        sData += getMACVar("f4", sSendFields, "0", "E", 12, true, true, true, false);
        sData += getMACVar("f11", sSendFields, "", "D", 0, false, false, false, true);
        if (pbIsResposta) {
            sData += getMACVar("r12", sMandatoryFields, "", "D", 0, false, false, false, true);
            sData += getMACVar("r13", sMandatoryFields, "", "D", 0, false, false, false, true);
            sData += getMACVar("r39", sMandatoryFields, " ", "D", 3, true, true, true, false);
        }
        sData += getMACVar("f41", sSendFields, "", "D", 0, false, false, false, true);
        sData += getMACVar("f42", sSendFields, " ", "D", 30, true, false, true, false);
        
        String sMac = calculateMACISO9797Alg3IP("0", WMLBrowser.getVar("WALlaveTrabajoMAC"), sData);
        return sMac;
    }

    /**
     *  Regresa el valor campo 
     *  ej. 
     *    psVar='f3';
     *    psFields="f0;f1;f2;f3";
     */
    static String getMACVar(String psVar, String psFields, String psPad, String psPadType, int piSize, 
                            boolean pbConvertPad, boolean pbMax, boolean pb2HexAft, boolean pb2HexBfr)
    {
        String sValue = "";
        // The field number is psVar without its first character, padded to two digits, so "f3"
        // becomes "03" and is looked up in the normalised list. An empty list means the variable
        // is always read.
        if (psFields.compareTo("") != 0 && com.renmevik.wmlsjava.String.find(psFields, com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.subString(psVar, 1, com.renmevik.wmlsjava.String.length(psVar) - 1), "0", 2)) < 0)
            sValue = "";
        else{
            sValue = WMLBrowser.getVar(psVar);
        } 
        // A field that is missing or empty adds nothing to the MAC data, not even padding.
        if (sValue.compareTo("") == 0)
            return "";
        // Hex-encoding before padding happens only when pb2HexBfr is the sole flag set.
        if (pb2HexAft == false && pb2HexBfr && pbConvertPad == false)
            sValue = ISO.charToHex(sValue);
        // With pbMax, a value longer than piSize is cut to piSize. Only values within the limit
        // are padded.
        if (pbMax && com.renmevik.wmlsjava.String.length(sValue) > piSize) {
            sValue = com.renmevik.wmlsjava.String.subString(sValue, 0, piSize);
        }else { 
            if(piSize > 0 && sValue.compareTo("") != 0) {
                // In this mode the value is hex-encoded after padding, so piSize counts hex
                // characters and the pad is worked out in source characters. For "D", 30/2 - 10 =
                // 5 spaces follow a 10-character value. For "E", (12 - 8) / 2 = 2 pad characters
                // are used. In both cases the pad is appended after the value.
                if (pbConvertPad) {
                    String sPad;
                    if (com.renmevik.wmlsjava.String.toUpper(psPadType).compareTo("D") == 0)
                            sPad = com.renmevik.wmlsjava.String.padRight("", psPad, piSize / 2 - com.renmevik.wmlsjava.String.length(sValue));
                    else
                            sPad = com.renmevik.wmlsjava.String.padLeft("", psPad, (piSize - com.renmevik.wmlsjava.String.length(sValue)) / 2);
                    sValue += sPad;
                }else { 
                    if (com.renmevik.wmlsjava.String.toUpper(psPadType).compareTo("D") == 0)
                        sValue = com.renmevik.wmlsjava.String.padRight(sValue, psPad, piSize);
                    else
                        sValue = com.renmevik.wmlsjava.String.padLeft(sValue, psPad, piSize);
                }
            }
        }
        // This runs after truncation as well as after padding, so a value cut by pbMax is still
        // hex-encoded.
        if (pb2HexAft && pb2HexBfr == false && pbConvertPad)
            sValue = ISO.charToHex(sValue);
        return sValue; 
    } 
      
    /*
    *  Calcula el MAC ISO 9797-1 algoritmo 3 sobre psData,
    *  con la llave de trabajo dividida en kl y kr.
    *  Los datos se completan con ceros hasta múltiplo de 16.
    */ 
    public static String calculateMACISO9797Alg3IP(String psSlot, String psWorkingKey, String psData) 
    {
        String y_i;
        String yi;
        // The working key must be 32 hex characters. The first 16 are kl and the next 16 are kr.
        String kl = com.renmevik.wmlsjava.String.subString(psWorkingKey, 0, 16);
        String kr = com.renmevik.wmlsjava.String.subString(psWorkingKey, 16, 16);
        int iRet = 0;
        String d;
        int i; 
        int dLen;
        String d_i;
        
        d = psData; 
        dLen = com.renmevik.wmlsjava.String.length(d); 
             
        // The data is hex text, so 16 characters make one 8-byte block. A length of 22 becomes 22
        // - 6 + 16 = 32 and is right-padded with "0". A length that is already a multiple of 16
        // gets no extra block. Empty data skips the loop and returns the all-zero start value.
        if (dLen % 16 != 0)
        {  // padding con ceros
           dLen = dLen - (dLen % 16) + 16;
           d_i = com.renmevik.wmlsjava.String.padRight(d, "0", dLen);
           d = d_i;
        } 
       
        Console.printLn("Terminal data: " + d);
       
        y_i = "0000000000000000"; // 8 bytes 
        // The loop stops at the first failed encryption. y_i is then set to "", so a failed MAC
        // comes back as an empty string, never as a partial result.
        for (i = 0; i < dLen && iRet == 0; i+=16) { 
          yi = com.renmevik.wmlsjava.String.subString(d, i, 16);
          if(WMLBrowser.getVar("MODELNO").compareTo("PWWIN") == 0) {
            // Every block but the last is enciphered with kl+kl, which under two-key 3DES EDE acts
            // as single DES with kl. Only the final block gets the full kl+kr key, as ISO 9797-1
            // algorithm 3 requires.
            if(i + 16 < dLen) //not the last block
                iRet = APP_encryptBuffer("PSOUTPUT", psSlot, kl + kl, Crypto.xor(yi, y_i) );
            else   
                iRet = APP_encryptBuffer("PSOUTPUT", psSlot, kl + kr, Crypto.xor(yi, y_i) );
          } else {
            if(i + 16 < dLen) //not the last block
                iRet = PINPad.encryptBuffer("PSOUTPUT", psSlot, kl + kl, Crypto.xor(yi, y_i) );
            else   
                iRet = PINPad.encryptBuffer("PSOUTPUT", psSlot, kl + kr, Crypto.xor(yi, y_i) );
          }
             
          y_i = (iRet == 0 ? WMLBrowser.getVar("PSOUTPUT"):"");
        } 
        
        Console.printLn("MAC result: " + y_i);
        return y_i;
    }

    /*
     * Para Windows
     */
    static int APP_encryptBuffer(String psOutputVar, String psFakeSlot, String psWorkingKey, String psData) 
    {
        String sOutput, sMK_SK;
        int iRet;
        Console.printLn("<APP_encryptBuffer data=" + psData + ">");

        // The key handed in (kl+kl or kl+kr) is first deciphered under MASTERKEY, and the data is
        // then enciphered with the result.
        sMK_SK = getMK_SK(psWorkingKey);
        sOutput = Crypto.encrypt3DES_EDEHexa(psData, sMK_SK);
        // Success is judged only by the output having the same length as the input. On failure the
        // output variable is emptied, so the caller reads "".
        iRet = com.renmevik.wmlsjava.String.length(psData) == com.renmevik.wmlsjava.String.length(sOutput) ? 0 : -1;
        WMLBrowser.setVar(psOutputVar, (iRet == 0 ? sOutput : ""));	
        Console.printLn("</APP_encryptBuffer ret=" + com.renmevik.wmlsjava.String.toString(iRet) + " output=" +
                             WMLBrowser.getVar(psOutputVar) + ">");
        return iRet;
    }

    /*
     * Descifra la llave de trabajo con la llave maestra.
     */
    static String getMK_SK(String psWorkingKey)
    {
        String sOutput = Crypto.decrypt3DES_EDEHexa(psWorkingKey, WMLBrowser.getVar("MASTERKEY"));
        return sOutput;
    }
    
    /**
     * @param psMsg Es obtenido de la base de datos por medio de los demás métodos 
     * @param piStatus define la presentación de la funcionalidad de la pantalla del dispositivo
     */
    static void showMsg(String psMsg, int piStatus)
    {
        Dialogs.setAlignment("center");
        // piStatus bits: 16 aligns left, 1 keeps the text in vLastMsg, 2 beeps, 8 waits PTMR, and
        // 4 returns to idle and aborts. They are acted on in this order, so 14 beeps, waits, then
        // leaves.
        if (bit(16, piStatus))
            Dialogs.setAlignment("left");
        if (bit(1, piStatus))
            WMLBrowser.setVar("vLastMsg", psMsg);
        Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] SHOW MSG=[" + psMsg + "]");

        // On Android with vError set, the message goes to the rejection card and the script
        // aborts. The beep, wait and idle bits are not reached.
        if(WMLBrowser.getVar("ISANDROID").compareTo("1") == 0 && WMLBrowser.getVar("vError").compareTo("1") == 0)
        {
            WMLBrowser.setVar("vMensajeError",psMsg);
            WMLBrowser.setVar("vError","0");
            WMLBrowser.go("$(P)Tx.wml#reprobada");
            Lang.abort("");
        }else if (Lang.parseInt(WMLBrowser.getVar("vCierreObserver")) < 1){
            Dialogs.show("\n" + psMsg);	
        } 
        if (bit(2, piStatus))
            WMLBrowser.beep("long", 1);
        if (bit(8, piStatus))
            wait(0, 0);
        if (bit(4, piStatus)) {
            WMLBrowser.go("$(PUIDLE)");
            Lang.abort("");
        }
    }

    /**
     * @param piMsgId identificador del mensaje en la base de datos.
     * @param psReplace Texto que reemplaza XX en el mensaje; puede ser String vacío
     * @param piStatus Cualquier número del 1 al 255, o si se utiliza la fórmula matemática que dé como resultado 1 u otro número..
     */
    static void showMsgDb(int piMsgId, String psReplace, int piStatus)
    {
        showMsg(getMsg(piMsgId, psReplace), piStatus);
    }

    /**
     * Regresa los mensajes a base de la posición que le mande.
     *
     * @param piMsgId Puede ser cualquier número 
     * @param psReplace Puede ser un String vacío
     * @return sMsg
     */
    static String getMsg(int piMsgId, String psReplace) {
        String sView, sMsg;
        
        // A negative id returns psReplace as the message text.
        if (piMsgId < 0)
            return psReplace;
        // The id is split into a view and a key. 1107 reads key "07" in view "11", and the message
        // is element 2 of that record.
        sView = com.renmevik.wmlsjava.String.toString(piMsgId / 100);
        sMsg = com.renmevik.wmlsjava.String.elementAt(findFuncRecord(sView, "", piMsgId % 100, 2), 2, ";");
        if (psReplace.compareTo("") != 0)
            sMsg = com.renmevik.wmlsjava.String.replace(sMsg, "XX", psReplace);

        // The replacement is made before this check, so only a missing or empty record falls back
        // to "PROCESANDO..".
        if(sMsg.compareTo("")==0){
            sMsg="PROCESANDO..";
        }
        // A literal backslash-n stored in the record becomes a real line break.
        return com.renmevik.wmlsjava.String.replace(sMsg, "\\n", "\n");
    }

    /*
     * Busca un registro por su llave en la vista indicada de la base de datos.
     */
    static String findRecord(String psDbName, String psView, String psKey, int piKeyPos, boolean pbOrdered) {
        int iRs, iId;
        String sRec = "";

        iRs = RecordStore.openStore(psDbName, false);
        // The result is "" when the store cannot be opened, the view is empty, or the key is
        // absent. A store that opened is always closed.
        if (isvalid(iRs)) {
            if (RecordStore.setView(iRs, psView, 0, ";") > 0) {
                iId = RecordStore.findRecord(iRs, psKey, piKeyPos, ";", pbOrdered);
                if (isvalid(iId))
                    sRec = RecordStore.getRecord(iRs, iId);
            }
            RecordStore.closeStore(iRs);
        }
        return sRec;
    }

    static String findFuncRecord(String psView, String psKeyPrefix, int piKey, int piViewSize) {
        return findRecord("func", psView, psKeyPrefix + com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(piKey), "0", piViewSize), 1, true);
    }

    /**
     * @param psErrorCode Póngale una etiqueta de error
     * @param piStatus Cualquier número que sea positivo
     */
    public static void showMsgHost(String psErrorCode, int piStatus) {
        showMsg( getHostErrorMsg(psErrorCode), piStatus);
    }

    /**
     * @param psErrorCode valor que halla sido predeterminado por servidor
     * Se busca en la vista H
     * @return regresa los mensajes según sea indicado
     *
     */
    public static String getHostErrorMsg(String psErrorCode) {
        // The code is parsed as a number, so "5" and "05" find the same key in view "H".
        return com.renmevik.wmlsjava.String.elementAt(findFuncRecord("H", "", Lang.parseInt(psErrorCode),2), 2, ";");
    }

    /**
     *  Espera según los Ticks (PTMR si piDelay no es positivo)
     */
    static void wait(int piBeginTicks, int piDelay)
    {
        // Each delay unit is 50 ticks, so a PTMR of 3 waits 150 ticks. A positive piBeginTicks
        // measures from that earlier moment rather than from now.
        int lastTimer = (piBeginTicks > 0 ? piBeginTicks : com.renmevik.wmlsjava.System.currentTicks()) + (piDelay <= 0 ? Lang.parseInt(WMLBrowser.getVar("PTMR")) : piDelay) * 50;
        while (lastTimer > com.renmevik.wmlsjava.System.currentTicks())
            ;
    }

    /** 
     *  Borra el reverso pendiente y limpia sus variables.
     */
    public static void clearReversal() {
        // Status 14 includes bit 4, so on a failed delete showMsg goes to idle and aborts. The
        // reversal variables below are then left as they were.
        if (isvalid(RecordStore.deleteStore("rsRev")) == false)
            showMsgDb(11, "", 14);
        WMLBrowser.setEnv("WAReversalID", "");
        WMLBrowser.setEnv("VWALURL4", "");
        WMLBrowser.setEnv("VWENAL4", "0");
    }

    /**
     * Actualiza el las métricas en el registro
     */
    static void addMetrica(String psMetrica, String psEstatistica) {
        int iRS = RecordStore.openStore("rsMetricas", true);
        if (isvalid(iRS)) {
            // Each record is stored as "metric;value". The statistic is cleared only when the
            // store opened.
            RecordStore.addRecord(iRS, psMetrica + ";" + WMLBrowser.getVar(psEstatistica));
            WMLBrowser.setEnv(psEstatistica, "");
            RecordStore.closeStore(iRS);
        }
    }
    
    /** 
     *  Devuelve el bit indicado del valor recibido como parámetro
     *  @param piBit      Bit del valor a ser analizado
     *  @param piValor    Valor a ser analizado
     */
    static boolean bit(int piBit, int piValor){
        // This is true only when every bit of piBit is set in piValor.
        return (piValor & piBit) == piBit;
    }

    /** 
     *  El valor del bit en un carácter
     *  @return "1" ou "0"
     */
    static String getBit(int piBit, int piValor){
        return (bit(piBit, piValor) ? "1" : "0");
    }

    
    /*  Devuelve los bits de configuración del AID indicado
     *  en la forma "b7;b6;b5;b4;b3;b2;b1;b0".
     */

    static String identificaValActivo(String sRid)
    {	
        String sResposta;
        int iByte;
        String sByte0, sByte1, sByte2, sByte3, sByte4, sByte5, sByte6, sByte7;
        
        sResposta = WMLBrowser.getVarFromStr(WMLBrowser.getVar("WAIDProdAID"), sRid);
        Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] >>> AID CONFIG=[" + sResposta + "]");    
        
        // Bits are listed from bit 7 down to bit 0. A config of "A5" is 165, which gives
        // "1;0;1;0;0;1;0;1". Element 0 is therefore bit 7 and element 2 is bit 5.
        iByte = ISO.hexToInt(sResposta,true);
        sByte0= (bit(1,iByte)?"1":"0");
        sByte1= (bit(2,iByte)?"1":"0");
        sByte2= (bit(4,iByte)?"1":"0");
        sByte3= (bit(8,iByte)?"1":"0");
        sByte4= (bit(16,iByte)?"1":"0");
        sByte5= (bit(32,iByte)?"1":"0");
        sByte6= (bit(64,iByte)?"1":"0");
        sByte7= (bit(128,iByte)?"1":"0");
        
        //---------------------------------------------------
        sResposta=sByte7+";"+sByte6+";"+sByte5+";"+sByte4+";"+sByte3+";"+sByte2+";"+sByte1+";"+sByte0;
        Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] >>> identificaValActivo RET=[" + sResposta + "]");    
        return sResposta;

    }

     
    // Identifica la marca por el BIN y devuelve la configuración de su AID
    public static String identificaBin(String psBinTran)
    {
        String sBinTran, sMarca, sRid;
        sBinTran = com.renmevik.wmlsjava.String.subString(psBinTran, 0, 6);
        Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] bin tx=[" + sBinTran + "]");
        
        // The comparisons are on text, so they act as numeric ranges only when the BIN has six
        // digits. The order of the branches matters. The Diners ranges 601100-601199 and
        // 644000-659999 fall inside later Maestro ranges and are claimed by Diners because it is
        // tested first. Anything unmatched becomes "OTRAS".
        if ((sBinTran.compareTo("400000") >= 0 && sBinTran.compareTo("499999") <= 0)) {
            sMarca = "VISA";
            sRid = "A000000003";
        } else if ((sBinTran.compareTo("222100") >= 0 && sBinTran.compareTo("272099") <= 0) ||
            (sBinTran.compareTo("510000") >= 0 && sBinTran.compareTo("559999") <= 0)) {	
            sMarca = "MASTERCARD";
            sRid = "A000000004";
        } else if ((sBinTran.compareTo("300000") >= 0 && sBinTran.compareTo("305999") <= 0) ||
               (sBinTran.compareTo("309000") >= 0 && sBinTran.compareTo("309999") <= 0) ||
               (sBinTran.compareTo("360000") >= 0 && sBinTran.compareTo("369999") <= 0) ||
               (sBinTran.compareTo("380000") >= 0 && sBinTran.compareTo("396999") <= 0) ||
               (sBinTran.compareTo("601100") >= 0 && sBinTran.compareTo("601109") <= 0) ||
               (sBinTran.compareTo("601120") >= 0 && sBinTran.compareTo("601149") <= 0) ||
               (sBinTran.compareTo("601174") == 0) ||
               (sBinTran.compareTo("601177") >= 0 && sBinTran.compareTo("601179") <= 0) ||
               (sBinTran.compareTo("601186") >= 0 && sBinTran.compareTo("601199") <= 0) ||
               (sBinTran.compareTo("644000") >= 0 && sBinTran.compareTo("659999") <= 0) )
        {
            sMarca = "DINERS";
            sRid = "A000000152";	
        } else if ((sBinTran.compareTo("500000") >= 0 && sBinTran.compareTo("509999") <= 0) ||
              (sBinTran.compareTo("560000") >= 0 && sBinTran.compareTo("623999") <= 0) ||
              (sBinTran.compareTo("625000") >= 0 && sBinTran.compareTo("699999") <= 0) )
        {
            sMarca = "MAESTRO";
            sRid = "A000000004";
        } else if ((sBinTran.compareTo("306000") >= 0 && sBinTran.compareTo("308999") <= 0) ||
               (sBinTran.compareTo("310000") >= 0 && sBinTran.compareTo("352799") <= 0) ||
               (sBinTran.compareTo("359000") >= 0 && sBinTran.compareTo("359999") <= 0) ||
               (sBinTran.compareTo("370000") >= 0 && sBinTran.compareTo("379999") <= 0) )
        {
            sMarca = "AMEX";
            sRid = "A000000025";
        } else if ((sBinTran.compareTo("352800") >= 0 && sBinTran.compareTo("358999") <= 0) )
        {
            sMarca = "JCB";
            sRid = "A000000065";
        } else if ((sBinTran.compareTo("624000") >= 0 && sBinTran.compareTo("624999") <= 0))
        {
            sMarca = "UNIONPAY";
            sRid = "A000000333";
        } else {
            sMarca = "OTRAS";
            sRid = "A000000611";
        }
        // Every call also leaves the detected brand in vMarca.
        WMLBrowser.setVar("vMarca",sMarca);
        return identificaValActivo(sRid);
    }


    static boolean binIsVisa(String psBin)
    {
        // Column 0 is bit 7 of the config for whatever brand the BIN maps to. The brand itself is
        // not compared.
        boolean bBinIsVisa = actionIsEnabledForBrand(psBin, 0);
        Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] Bin is Visa?=[" + com.renmevik.wmlsjava.String.toString(bBinIsVisa) + "]");
        return bBinIsVisa;
    }
    static boolean PagoRapidoIsEnabledForBrand(String psAidPan, boolean pbPrChip)
    {
        String sEntry = (pbPrChip ? identificaValActivo(psAidPan) : identificaBin(psAidPan));
        // Element 2 of the config is bit 5.
        String sIsActionEnabled = com.renmevik.wmlsjava.String.elementAt(sEntry, 2, ";");	
        Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] Pago Rapido está habilitado?=[" + sIsActionEnabled + "]");
        return sIsActionEnabled.compareTo("1") == 0;
    }
    static boolean isEnabledForBrand(String psCardNumber, int iOp, String sAction)
    {
        boolean bIsEnable = actionIsEnabledForBrand(psCardNumber, iOp);
        Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] " + sAction + " está habilitado?=[" + com.renmevik.wmlsjava.String.toString(bIsEnable) + "]");
        return bIsEnable;
    }

    /**
     * Se recibe el BIN de la tarjeta
     * @param psCardBin
     * @param piActionColumn
     * @return Regresa true cuando la columna indicada vale 1
     */
    static boolean actionIsEnabledForBrand(String psCardBin, int piActionColumn)
    {
        Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] actionIsEnabledForBrand called, with psCardNumber;piActionColumn : " + "=[" + psCardBin + ";" + com.renmevik.wmlsjava.String.toString(piActionColumn) + "]");
        return com.renmevik.wmlsjava.String.elementAt(identificaBin(psCardBin), piActionColumn, ";").compareTo("1") == 0;
    }
    

    /**
     * Se arma el mensaje ISO de Cierre
     */
    public static void formatISO(){
        // hora del cierre
        String dtCierre;
        
        dtCierre = com.renmevik.wmlsjava.System.datetime();
        
        //f0
        WMLBrowser.setVar("f0","0500");

        // The processing code is 920000 unless a batch upload ran, in which case it is 960000.
        if(WMLBrowser.getVar("vExecutouBatchUpload").compareTo("") == 0){
            WMLBrowser.setVar("f3", "920000"); 
        }else{
            WMLBrowser.setVar("f3", "960000"); 
        }

        // f7 = data y hora, Format: MMDDhhmmss
        WMLBrowser.setVar("f7", com.renmevik.wmlsjava.String.subString(com.renmevik.wmlsjava.System.datetime(), 4, 10));
        
        // f11 = System Trace Audit Number
        String vSystemTraceNumber = getNext("WASystemTraceNumber", 6);
        WMLBrowser.setVar("f11", vSystemTraceNumber);
        
        //f15 = Data de Cierre
        WMLBrowser.setVar("f15", formatDate(dtCierre,"MMDD"));

        //f24 = WATerminalNII
        WMLBrowser.setVar("f24", WMLBrowser.getVar("WATerminalNII"));

        //f41 = WATerminalID
        WMLBrowser.setVar("f41", WMLBrowser.getVar("WATerminalID"));
        
        //f42 = WAComercio
        WMLBrowser.setVar("f42", WMLBrowser.getVar("WAComercio"));
        
        // f60 = Version do Aplicativo
        WMLBrowser.setVar("f60", ISO.charToHex(WMLBrowser.getVar("WAVerSoftware")));


        //f62
        formatSubField("62", "23", WMLBrowser.getVar("WASERLNO"), true); //Serial Number
        // Subfield 23 cleared f62 above, so this one is appended after it.
        formatSubField("62", "26", WMLBrowser.getVar("PPVERSION"), false); //PP Version

        //f63
        WMLBrowser.setVar("f63", formatCampo63());
        
        //f64
        String sendFields = "f0;f3;f7;f11;f15;f24;f41;f42;f60;f62;f63;f64";
        String mandatoryFields = "f0;f3;f7;f11;f15;f24;f37;f39;f41;f42;f63;f64";
        // The MAC is computed last because geraMAC reads the fields already set.
        WMLBrowser.setVar("f64", geraMAC(false, sendFields , mandatoryFields));
        
        // Salva dados para verificação via MAC
        WMLBrowser.setVar("vSendFields", sendFields);
        // These two lists are kept for checaMAC on the response.
        WMLBrowser.setVar("vMandatoryFields", mandatoryFields);
        
        WMLBrowser.go("$(P)cierre1.wsc#continuaProcessISO");
        // Control continues in continuaProcessISO. Nothing after this call runs.
        Lang.abort("");
    }


    /* -> Datos enviados en Campo 63
        Número de  Lote,
        Contador e Valor para Venda (Soles)      
        Contador e Valor para Devolução (Soles)
        Contador e Valor para Cancelação (Soles)
        Contador e Valor para Venda (Dólares)     
        Contador e Valor para Devolução (Dólares)
        Contador e Valor para Cancelação (Dólares) */

    static String formatCampo63(){
        // The totals variables must be filled before they are read below.
        calcTotales();
        // The order is lot, then count and amount pairs for sale, devolución and anulación, first
        // in local and then in foreign currency. The whole string is hex-encoded.
        String sCampo = WMLBrowser.getVar("WALote");
        sCampo+= WMLBrowser.getVar("vContVentaSoles");
        sCampo+= WMLBrowser.getVar("vImpVentaSoles");
        sCampo+= WMLBrowser.getVar("vContDevSoles");
        sCampo+= WMLBrowser.getVar("vImpDevSoles");
        sCampo+= WMLBrowser.getVar("vContAnulSoles");
        sCampo+= WMLBrowser.getVar("vImpAnulSoles");
        sCampo+= WMLBrowser.getVar("vContVentaDolar");
        sCampo+= WMLBrowser.getVar("vImpVentaDolar");
        sCampo+= WMLBrowser.getVar("vContDevDolar");
        sCampo+= WMLBrowser.getVar("vImpDevDolar");
        sCampo+= WMLBrowser.getVar("vContAnulDolar");
        sCampo+= WMLBrowser.getVar("vImpAnulDolar");
        return ISO.charToHex(sCampo);
    }


    /**
    *Funcion para obtener el numero total de Transacciones
    * 
    *Calcula los contadores e importes en soles y dolares
    *de las transacciones del comercio guardadas en rsTrx.
    */
    static void calcTotales(){

        int vContVentaSoles=0;
        int vContDevSoles=0;
        int vContAnulSoles=0;
        double vImpVentaSoles=0.00;
        double vImpDevSoles=0.00;
        double vImpAnulSoles=0.00;
        int vContVentaDolar=0;
        int vContDevDolar=0;
        int vContAnulDolar=0;
        double vImpVentaDolar=0.00;
        double vImpDevDolar=0.00;
        double vImpAnulDolar=0.00;
        String vComercio="";
        String sComercio=WMLBrowser.getVar("WAComercio");
        String sComercioKey = "WAComercio";
        int iRsTrx;
        int iRecordId ;
        String sRecord="";
        double vAmount=0.00;


        iRsTrx = RecordStore.openStore("rsTrx", false);
        
        iRecordId = RecordStore.getNextRecordId(iRsTrx,0);
        while (isvalid(iRecordId) && iRecordId>0 ){
            sRecord = RecordStore.getRecord(iRsTrx, iRecordId);
            
            Console.printLn("(DEBUG) RELEASE=["+WMLBrowser.getVar("PWMAMVERSION")+"] tx entrou nos totales: =[" + sRecord + "]");

            vComercio = WMLBrowser.getVarFromStr(sRecord,sComercioKey);

            String sBin = WMLBrowser.getVarFromStr(sRecord, "vBin");
            // Compara comercio do registro percorrido com o comercio salvo no APP
            if (sComercio.compareTo(vComercio) ==0 && binIsVisa(sBin)) {
                // Símbolo de moneda de la transacción
                String sCurrencySimbol = com.renmevik.wmlsjava.String.padLeft(WMLBrowser.getVarFromStr(sRecord, "vCurrencySimbol"), " ", 2);
                // The total is the amount plus any tip and cash amount.
                vAmount = com.renmevik.wmlsjava.Float.toFloat(WMLBrowser.getVarFromStr(sRecord,"vAmount"));

                //Verifica se tem importe de Propina e adiciona ao amount
                if(!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVarFromStr(sRecord,"vTipAmount"))) {
                    vAmount += com.renmevik.wmlsjava.Float.toFloat(WMLBrowser.getVarFromStr(sRecord,"vTipAmount"));
                }

                if(!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVarFromStr(sRecord,"vAmountCash"))) {
                    vAmount += com.renmevik.wmlsjava.Float.toFloat(WMLBrowser.getVarFromStr(sRecord,"vAmountCash"));
                }

                // The currency symbol is left-padded to two characters before it is compared with
                // WASimMoneda or WASimMonedaEx.
                if(sCurrencySimbol.compareTo(WMLBrowser.getVar("WASimMoneda"))==0){
                    // Only transaction types 1, 10, 4, 6 and 17 are counted.
                    if (WMLBrowser.getVarFromStr(sRecord, "vTipoTrx").compareTo("1")==0||
                        WMLBrowser.getVarFromStr(sRecord, "vTipoTrx").compareTo("10")==0||
                        WMLBrowser.getVarFromStr(sRecord, "vTipoTrx").compareTo("4")==0||
                        WMLBrowser.getVarFromStr(sRecord, "vTipoTrx").compareTo("6")==0||
                        WMLBrowser.getVarFromStr(sRecord, "vTipoTrx").compareTo("17")==0){
                        // In local currency, QR captures are never counted. A status of "1" counts
                        // as an anulación only while vCierre is "1".
                        if(WMLBrowser.getVarFromStr(sRecord,"vStatusTrx").compareTo("1")!=0 && WMLBrowser.getVarFromStr(sRecord,"vModoCapt").compareTo("QR")!=0){
                            vContVentaSoles+=1;
                            vImpVentaSoles+= vAmount;
                        }else if (WMLBrowser.getVarFromStr(sRecord,"vStatusTrx").compareTo("1")==0 && WMLBrowser.getVarFromStr(sRecord,"vModoCapt").compareTo("QR")!=0 && WMLBrowser.getVar("vCierre").compareTo("1")==0) {
                            vContAnulSoles+=1;
                            vImpAnulSoles+= vAmount;
                        }
                    }
                } else if (sCurrencySimbol.compareTo(WMLBrowser.getVar("WASimMonedaEx"))==0 ) {
                    if (WMLBrowser.getVarFromStr(sRecord, "vTipoTrx").compareTo("1")==0||
                        WMLBrowser.getVarFromStr(sRecord, "vTipoTrx").compareTo("10")==0||
                        WMLBrowser.getVarFromStr(sRecord, "vTipoTrx").compareTo("4")==0||
                        WMLBrowser.getVarFromStr(sRecord, "vTipoTrx").compareTo("6")==0||
                        WMLBrowser.getVarFromStr(sRecord, "vTipoTrx").compareTo("17")==0){

                        // In the foreign currency, sales are counted whatever the capture mode.
                        if(WMLBrowser.getVarFromStr(sRecord,"vStatusTrx").compareTo("1")!=0){
                            vContVentaDolar+=1;
                            vImpVentaDolar+= vAmount;
                        }else if (WMLBrowser.getVarFromStr(sRecord,"vStatusTrx").compareTo("1")==0 && WMLBrowser.getVarFromStr(sRecord,"vModoCapt").compareTo("QR")!=0 && WMLBrowser.getVar("vCierre").compareTo("1")==0) {
                            vContAnulDolar+=1;
                            vImpAnulDolar+= vAmount;
                        }
                    }
                }
            } 
            iRecordId = RecordStore.getNextRecordId(iRsTrx,iRecordId);
        }
        RecordStore.closeStore(iRsTrx);
        
        WMLBrowser.setVar("vContVentaSoles", getCont(vContVentaSoles));
        WMLBrowser.setVar("vContDevSoles", getCont(vContDevSoles));
        WMLBrowser.setVar("vContAnulSoles", getCont(vContAnulSoles));
        WMLBrowser.setVar("vImpVentaSoles", getValue(vImpVentaSoles));
        WMLBrowser.setVar("vImpDevSoles", getValue(vImpDevSoles));
        WMLBrowser.setVar("vImpAnulSoles", getValue(vImpAnulSoles));
        WMLBrowser.setVar("vContVentaDolar", getCont(vContVentaDolar));
        WMLBrowser.setVar("vContDevDolar", getCont(vContDevDolar));
        WMLBrowser.setVar("vContAnulDolar", getCont(vContAnulDolar));
        WMLBrowser.setVar("vImpVentaDolar", getValue(vImpVentaDolar));
        WMLBrowser.setVar("vImpDevDolar", getValue(vImpDevDolar));
        WMLBrowser.setVar("vImpAnulDolar", getValue(vImpAnulDolar));
    }

    /**
     * 
     * Procedimiento para obtener el lenVar para que se tenga 4 en el contador
     */
    static String getCont(int iValue){
        // 7 becomes "0007".
        return com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(iValue), "0", 4);
    }
    
    
    /**
     * Procedimiento para obtener el valor del campo con dos decimales, sin punto y con 12 posiciones
     */
    static String getValue(double rValue){
       String sValue = String.valueOf(Math.round(rValue * 100)); 
       
       // The amount is rounded to cents and written without a point. 1234.56 becomes "123456",
       // padded to "000000123456".
       sValue= com.renmevik.wmlsjava.String.padLeft(sValue,"0", 12);
       return sValue;
    }
 }
