/*
 * Drives a card payment on a terminal whose state lives entirely in browser variables, read with
 * WMLBrowser.getVar and written with setVar or setEnv. goPIN is the entry point: it calls getPIN
 * for magnetic-stripe cards or goOnChip for chip cards, then jumps to the next page by transaction
 * type. goOnChip prepares amounts, the risk string and the tag list, runs the PIN pad chip flow
 * and, for some declines, calls saveAdvice. saveAdvice builds an ISO-style message in the
 * f-variables, encrypting the PAN through cryptField and the CFB routine. showMsg and its bit
 * flags are the shared way to report errors, and status 14 ends at the idle page.
 */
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

/**
 * The class has no fields; each method shares data with the others only through named browser
 * variables, so the variable names are the real interface between them.
 */
public class goOnChip extends Wmls2Java  {





    //======================+========================================
    static String getVFromTlv( String sTlv, int piTagSize ) {
        // A null or empty input yields "" before any substring is taken, so callers can pass a PIN
        // pad reply that was never filled.
        if (com.renmevik.wmlsjava.String.isEmpty(sTlv)) return "";
        // The length byte sits right after the tag and is read as hex, then doubled to count hex
        // characters; for example, with a 4-character tag, "9F3303E0F8C8" gives length 3, so 6
        // characters.
        int iLength = ISO.hexToInt(com.renmevik.wmlsjava.String.subString( sTlv, piTagSize, 2), false) * 2;
        // The value is returned only when tag, length byte and value exactly fill the string; with
        // the example, 4+6+2 = 12 matches and "E0F8C8" is returned, while trailing or missing data
        // yields "".
        if (com.renmevik.wmlsjava.String.length (sTlv) == (piTagSize + iLength + 2)) return com.renmevik.wmlsjava.String.subString( sTlv, piTagSize + 2,iLength );
        return "";
    }
    /**
     * Formats a digit string for display with iExpoente decimals, a "." before them and "," every
     * three digits to the left; for example, exponent 2 and "1234567" give "12,345.67".
     */
    public static String mascaraComExpoente(int iExpoente, String sValor) {

        int iExpoente2 = iExpoente;
        // Leading zeros are stripped first, and any "." is then removed, so "0.50" becomes ".50"
        // and then "50" before the decimal point is placed again.
        String sValor2 = formatImporte( sValor );
        sValor2 = com.renmevik.wmlsjava.String.replace( sValor2 , ".", "");
        int iTamanhoValor=  com.renmevik.wmlsjava.String.length( sValor2);

        // Left-pads with zeros until there is at least one digit before the decimals; "5" with
        // exponent 2 becomes "005", so the result is "0.05".
        while (com.renmevik.wmlsjava.String.length( sValor2) <= iExpoente2 && iExpoente2 > 0)
            sValor2 = "0" + sValor2;

        iTamanhoValor=  com.renmevik.wmlsjava.String.length( sValor2);

        // With exponent 0, no decimal point is inserted and only the thousands commas are added.
        if (iExpoente2 > 0)
            sValor2=  insereChar(sValor2, iTamanhoValor - iExpoente2, ".");

        // From here iTamanhoValor counts only the integer digits, and each loop pass puts a comma
        // three digits further left; with "1234567" and exponent 2 it is 5, so one comma goes at
        // position 2.
        iTamanhoValor= iTamanhoValor- iExpoente2;
        while (iTamanhoValor -3 > 0) {
            sValor2=  insereChar(sValor2, iTamanhoValor -3, ",");
            iTamanhoValor = iTamanhoValor -3;
        }
        return sValor2;
    }
    /**
     * Inserts sObjetoInserido before position iPos; the second substring asks for everything from
     * iPos to the end.
     */
    static String insereChar( String sString, int iPos, String sObjetoInserido) {
    	int  iTamanho = com.renmevik.wmlsjava.String.length( sString );
        return com.renmevik.wmlsjava.String.subString(sString, 0, iPos) + sObjetoInserido + com.renmevik.wmlsjava.String.subString(sString,iPos, iTamanho - iPos + 1);
    }
    
    /**
     * Drops everything from the first "." of the number's text, so 12.75 gives "12"; the result is
     * truncated, not rounded.
     */
    public static String cortaZeros( double rNum ) {
        return com.renmevik.wmlsjava.String.elementAt( com.renmevik.wmlsjava.String.toString(rNum) ,0,".") ;
    }

    /**
     * Strips only leading "0" characters and stops at the first other character, so "00.50" gives
     * ".50" and "000" gives "".
     */
    static String formatImporte( String pValue ) {
        int i , iTam, iPos = 0;
        iTam = com.renmevik.wmlsjava.String.length(pValue) ;
        for (i=0; i<iTam; i++) {
            // The loop compares one character at a time; iPos ends as the count of leading zeros.
            if (com.renmevik.wmlsjava.String.charAt( pValue, i).compareTo("0") != 0 ) break;
            else iPos ++;
        }
        // Returns the string from the first non-zero character onward.
        return com.renmevik.wmlsjava.String.subString(pValue, iPos, iTam);
    }
    
  //======================================================================================================  
    
    static String formatNumDig() {
        // Builds a display mask from the digit count in WANumDigitos: N stands for a digit, and
        // "." and "," are backslash-escaped; for four or fewer digits the mask stays at two
        // decimals with one integer digit.
        int inumDig = Lang.parseInt(WMLBrowser.getVar("WANumDigitos"));
        String sformat = "N\\.NN";
        int   i, iLeng = com.renmevik.wmlsjava.String.length(sformat);

        // Each pass left-pads with N to a width that grows by one per pass, and on every third
        // pass after the first an escaped comma is put in front and the width grows by two to
        // allow for it.
        if (inumDig>3) {
            for (i=0 ; i<inumDig-2 ; i++) {
                if ((i%3) == 0 && i>0) {
                    sformat = "\\," + sformat;
                    iLeng += 2;
                }
                sformat = com.renmevik.wmlsjava.String.padLeft(sformat,"N",iLeng++);
            }
        }
        return sformat;
    }

    /**
     * Increments a six-digit counter kept in a browser variable and stores it back padded;
     * "000041" becomes "000042".
     */
    public static String getNextVar( String nome ) {
        int num = Lang.parseInt(WMLBrowser.getVar(nome));
        // The counter wraps from 999999 to 1, so the value stored is never 000000 unless the
        // variable held something that parses to -1.
        num = num == 999999 ? 1 : num + 1;
        String str = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(num), "0", 6);
        WMLBrowser.setVar( nome, str );
        return str;
    }
    //--------------------------------------------------------+
    // Show message in the display
    static void showMsg( String psMsg, int piStatus ) {
        // piStatus is a bit set: 16 left-aligns, 1 stores the text in vLastMsg, 2 beeps, 8 waits
        // PTMR times 50 ticks, and 4 goes to the idle page and aborts; status 14 therefore beeps,
        // waits and ends at idle.
        Dialogs.setAlignment("center");
        if ( bit(16, piStatus) ) Dialogs.setAlignment("left");

        if ( bit( 1, piStatus) ) WMLBrowser.setVar( "vLastMsg", psMsg);
        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION")+ "] SHOW MSG=["+psMsg+"]");

        // Redirige para página de error
        if (WMLBrowser.getVar("ISANDROID").compareTo("1") == 0 && WMLBrowser.getVar("vError").compareTo("1") == 0) {
            WMLBrowser.setVar("vMensajeError", psMsg);
            WMLBrowser.setVar("vError", "0");    // Reseteo la variable para evitar conflicto
            WMLBrowser.go("$(P)Tx.wml#reprobada");
            Lang.abort("");
        }
        else if (Lang.parseInt(WMLBrowser.getVar("vCierreObserver")) < 1) {
            // The dialog is shown only while vCierreObserver parses to less than 1.
            Dialogs.show("\n" + psMsg);
        }
        if ( bit(2, piStatus) ) WMLBrowser.beep("long", 1);
        // wait(0, 0) takes its delay from PTMR, since a zero delay falls back to that variable.
        if ( bit(8, piStatus) ) wait(0, 0);
        if ( bit(4, piStatus) ) {
            WMLBrowser.go("$(PUIDLE)");
            Lang.abort("");
        }
    }

    /**
     * Looks up a stored message by id and shows it with the same status bits as showMsg.
     */
    static void showMsgDb( int piMsgId, String psReplace, int piStatus ) {
        showMsg(getMsg( piMsgId, psReplace ), piStatus);
    }

    /**
     * Message ids encode a view and a key: 276 reads view "2" and key "76" from the "func" store,
     * taking the third ";"-separated field of the record.
     */
    static String getMsg( int piMsgId, String psReplace ) {
        // A negative id skips the lookup and returns psReplace as the message text itself.
        if (piMsgId < 0) return psReplace;
        String sView = com.renmevik.wmlsjava.String.toString(piMsgId/100);
        String sMsg = com.renmevik.wmlsjava.String.elementAt( findFuncRecord(sView, "", piMsgId % 100, 2) , 2, ";");
        // The placeholder "XX" in the stored text is replaced only when a replacement is given.
        if ( psReplace.compareTo("") != 0 ) sMsg = com.renmevik.wmlsjava.String.replace(sMsg, "XX", psReplace) ;
        // A missing record or empty text falls back to a default processing message, so callers
        // always get something to display.
        if ( sMsg.compareTo("") == 0 ) sMsg = "PROCESANDO..";
        // Stored texts hold a literal backslash-n, which is turned into a real line break here.
        return com.renmevik.wmlsjava.String.replace(sMsg, "\\n", "\n");
    }
        
    /**
     * Returns the first record whose ";"-separated field at piKeyPos equals psKey within the given
     * view, or "" when the store cannot be opened, the view is empty or no record matches.
     */
    static String findRecord( String psDbName, String psView, String psKey, int piKeyPos, boolean pbOrdered ) {
        // The store is opened without creating it, so a missing store just leads to an empty
        // result.
        int iRs = RecordStore.openStore(psDbName, false);
        String sRec = "";
        if (isvalid(iRs)) {
            if ( RecordStore.setView(iRs, psView, 0, ";") > 0 ) {
                int iId = RecordStore.findRecord(iRs, psKey, piKeyPos, ";", pbOrdered);
                if (isvalid(iId)) sRec = RecordStore.getRecord(iRs, iId);
            }
            // The store is closed on every path that opened it, including when the view or key
            // lookup fails.
            RecordStore.closeStore(iRs);
        }
        return sRec;
    }

    /**
     * Pads the numeric key with zeros to piViewSize digits, so key 5 with size 2 becomes "05",
     * then searches field 1 of the "func" store in ordered mode.
     */
    static String findFuncRecord( String psView, String psKeyPrefix, int piKey, int piViewSize ) {
        return findRecord("func", psView, psKeyPrefix + com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(piKey), "0", piViewSize), 1, true);        
    }
    
    
    
    /**
     * Shows the text for a host response code, using the same status bits as showMsg.
     */
    public static void showMsgHost( String psErrorCode, int piStatus ) {
        showMsg(getHostErrorMsg(psErrorCode),piStatus);
    }

    /**
     * Host codes are parsed as integers and looked up in view "H"; code "05" becomes key "05", and
     * an unknown code yields "".
     */
    public static String getHostErrorMsg( String psErrorCode ) {
        return com.renmevik.wmlsjava.String.elementAt(findFuncRecord("H", "", Lang.parseInt(psErrorCode), 2), 2, ";");
    }

    //--------------------------------------------------------+
    // Busy-wait piDelay (or PTMR when piDelay <= 0) times 50 ticks
    static void wait(int piBeginTicks, int piDelay) {
        // The deadline is a tick count: the start (current ticks when piBeginTicks is not
        // positive) plus the delay times 50, so wait(0, 30) spins for 1500 ticks.
        int lastTimer = (piBeginTicks > 0 ? piBeginTicks : com.renmevik.wmlsjava.System.currentTicks()) + (piDelay <= 0 ? Lang.parseInt(WMLBrowser.getVar("PTMR")) : piDelay) * 50;
        // This is a busy loop with nothing in its body, so the script does nothing else while
        // waiting.
        while (lastTimer > com.renmevik.wmlsjava.System.currentTicks()) {}
    }

    //--------------------------------------------------------+
    // Test whether bit is set or not
    static boolean bit(int piBit, int piValor) {
        // With a multi-bit mask, all of its bits must be set; bit(6, 14) is true but bit(6, 4) is
        // false.
        return (piValor & piBit) == piBit;
    }

    /**
     * Returns the same test as "1" or "0" for building flag strings.
     */
    static String getBit(int piBit, int piValor) {
        return bit(piBit, piValor) ? "1" : "0";
    }

    /**
     * Builds an advice message in the f-variables and appends it to the "rsadvice" store, which is
     * created if missing.
     */
    static void saveAdvice( ) {
        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION")+ "] ADVICE=[save start]");
        // vSendFields lists the variables written to the record; it must name every f-variable set
        // below, or that field is not stored.
        WMLBrowser.setVar( "vSendFields", "f0;f2;f3;f4;f11;f14;f22;f24;f25;f41;f42;f49;f55;f60;f62");
        // vMandatoryFields is only stored with the record, and names fields such as f37 and f39
        // that this method does not set.
        WMLBrowser.setVar( "vMandatoryFields", "f0;f3;f4;f11;f12;f13;f24;f37;f39;f41;f42;f49");
        WMLBrowser.setVar( "f0", "0120");

		// section 0x02
        String sPAN = cryptPAN(WMLBrowser.getVar("vCardNumber"));
        // cryptPAN pads an odd-length PAN with F, and the "#" marks that case in the stored field;
        // the oddness is tested on vCardNumber with any spaces.
        WMLBrowser.setVar( "f2", com.renmevik.wmlsjava.String.length(WMLBrowser.getVar("vCardNumber")) % 2 == 1 ? "#" + sPAN : sPAN);
        WMLBrowser.setVar( "f3", "140000");
        WMLBrowser.setVar( "f4", getImporte());
        WMLBrowser.setVar( "f11", getNextVar("WASystemTraceNumber"));
        // Values in the "$(name)" form are stored as variable references, not resolved here.
        WMLBrowser.setVar( "f14", "$(vCardValAA)$(vCardValMM)");

		// section 0x16 - Field 22 Pos Entry Mode
        WMLBrowser.setVar( "f22", "$(vPOSEntryMode)");

		// section 0x18
        WMLBrowser.setVar( "f24", "$(WATerminalNII)");
        // f25 is fixed at "00" for every advice.
        WMLBrowser.setVar( "f25", "00");

		// section 0x29 - Terminal ID
        WMLBrowser.setVar( "f41", "$(WATerminalID)");
        WMLBrowser.setVar( "f42", "$(WAComercio)");

		// section 0x31 - Currency Code
        WMLBrowser.setVar( "f49", "$(vCurrency)");

        // f55 holds chip data only for chip cards; for other card types formatField55 returns "".
        WMLBrowser.setVar( "f55", formatField55() );
        WMLBrowser.setVar( "f60", "$(WAVerSoftware)");

        // f62 - private data
        formatSubField( "62", "23", WMLBrowser.getVar("WASERLNO"), false );
        // Both subfields are appended to whatever f62 already holds, because clearField is false;
        // subfield 23 reads WASERLNO and fills it from the serial number if the passed value is
        // empty.
        formatSubField( "62", "26", WMLBrowser.getVar("PPVERSION"), false );

        // Opening with create set to true makes the first advice create the store.
        int iRS = RecordStore.openStore("rsadvice", true);
        if ( isvalid( iRS ) ) {
            // The record holds the listed f-variables plus the two list variables themselves, so a
            // later sender can rebuild the message from the record alone.
            RecordStore.addRecordFromVars( iRS, WMLBrowser.getVar("vSendFields") + ";vSendFields;vMandatoryFields");
            RecordStore.closeStore( iRS );
        }
        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION")+ "] ADVICE=[save finish]");
    }



    //-------------------------------------------------------------------------S
    // Get total amount with 2 decimals
    static String getImporte( ) {
        // Sums sale, cash and tip; empty variables are parsed by Float.toFloat.
        double fAmount = com.renmevik.wmlsjava.Float.toFloat( WMLBrowser.getVar("vAmount") ) +  com.renmevik.wmlsjava.Float.toFloat( WMLBrowser.getVar("vAmountCash") )+ com.renmevik.wmlsjava.Float.toFloat( WMLBrowser.getVar("vTipAmount") );

        // Formats to two decimals, drops the point and pads to 12 digits, so 10.50 + 1.25 gives
        // "000000001175".
        return com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.replace(com.renmevik.wmlsjava.String.format("%.2f",fAmount), ".", ""), "0", 12);
    }

    //-------------------------------------------------------------------------S
    // Encrypt PAN
    static String cryptPAN(String pan) {
        // pad with F when the size is odd
        pan = com.renmevik.wmlsjava.String.replace(pan, " ", "");
        // The cipher works on whole bytes, so an odd digit count gets a trailing F before
        // encryption.
        if ((com.renmevik.wmlsjava.String.length(pan) % 2) != 0) pan = pan + "F";
        return cryptField(pan);
    }

    //-------------------------------------------------------------------------S
    // Encrypt field 35
    static String cryptField35(String field35) {
        // The "=" separator becomes "D" so the track is all hex before it is padded and encrypted.
        String value = com.renmevik.wmlsjava.String.replace(field35, "=", "D");
        // pad with F when the size is odd
        if ((com.renmevik.wmlsjava.String.length(value) % 2) != 0) value = value + "F";
        return cryptField(value);
    }

    //-------------------------------------------------------------------------S
    // Encrypt field 61
    static String cryptField61(String field61) {
        return cryptField(field61);
    }

    //-------------------------------------------------------------------------S
    // Encrypt field
    static String cryptField(String pData) {
    	
        // The working key comes from WALlaveTrabajoPAN and the key slot from PKEYSLOT, so both
        // must be loaded before any field is encrypted.
        String vKey = WMLBrowser.getVar("WALlaveTrabajoPAN");
        
        String keySlot = WMLBrowser.getVar( "PKEYSLOT");

        // The initial shift register is 16 zero hex digits, which is 8 bytes.
        String shift = "0000000000000000";
        
        // The ciphertext is not returned directly; it is written to the "fieldCrypt" variable and
        // read back below.
        int result = encryptBufferMK_CFB("fieldCrypt", keySlot, vKey, pData, shift);
        
        String fieldC = WMLBrowser.getVar("fieldCrypt");
        Console.printLn("fieldCrypt ="+fieldC);
        
        Console.printLn("result ="+com.renmevik.wmlsjava.String.toString(result));
        // Any non-zero result shows a PIN pad error with status 14, which beeps, waits and leaves
        // for the idle page.
        if (result != 0) showMsg("ERROR PINPAD", 14);

        return fieldC;
    }

    
    // CFB-8 encryption of a hex string using the PIN pad block cipher
    public static int encryptBufferMK_CFB(String strName, String strKeyIndex, String strWorkingKey, String strMessage, String iv) {
       // Encrypts a hex string one byte at a time in 8-bit cipher feedback mode: each byte is
       // XORed with the first byte of the encrypted shift register, and that ciphertext byte is
       // then shifted into the register.
       String s = strWorkingKey;
       int len = com.renmevik.wmlsjava.String.length(strMessage);

       // Returns -1 at once for an odd number of hex digits, and then leaves the output variable
       // untouched.
       if (len % 2 != 0) return -1;  // Input message must hold whole bytes

       String plaintext = strMessage;

       // The PIN pad is opened only when getInfo succeeds and its application version does not
       // start with "14.5".
       if (PINPad.PP_OK==PINPad.getInfo("00") ) {
  		 if ( com.renmevik.wmlsjava.String.subString( WMLBrowser.getVar("PPAppVer"), 0, 4).compareTo("14.5")!= 0)
  			 PINPad.open();
       }

       String ciphertext = "";
       
       final int nBlocks = len / 2;
       String cryptData="";
       
       Console.printLn("keyIndex: " + strKeyIndex);
       Console.printLn("iv: " + iv);
       
       // The register keeps the IV's length throughout; with a 16-digit IV it always holds 8
       // bytes.
       String shiftRegister = iv;
        int ret = 0;

        Console.printLn("========== Segment #1 ==========");
        Console.printLn("Input Block: " + shiftRegister);
                
            // Create the crypt stream
            ret = PINPad.encryptBuffer("vCrypt", strKeyIndex, strWorkingKey, shiftRegister );
            // If the first block fails, the PIN pad code is returned and nothing is written to
            // strName.
            if( ret != 0) {
                return ret;
            }
            String cryptDataBlock =	WMLBrowser.getVar("vCrypt");
            
            // Only the first byte (two hex digits) of each cipher output is used as keystream.
            String cryptByte = com.renmevik.wmlsjava.String.subString(cryptDataBlock, 0, 2);
    
            // The first plaintext byte is XORed here, outside the loop; for "1234" this yields one
            // ciphertext byte, and the loop adds the second.
            ciphertext = Crypto.xor( com.renmevik.wmlsjava.String.subString(plaintext, (0*2), 2), cryptByte);
            Console.printLn("Ciphertext ="+ciphertext);

            cryptData=ciphertext;

            // The loop runs from the second byte to the last, doing one PIN pad call per byte.
            for ( int i = 1; i < nBlocks; i++) {	
                
                
                Console.printLn("========== Segment #" + com.renmevik.wmlsjava.String.toString(i+1)  +" ==========");
                                
                // Update the shift register with the previous ciphertext byte
                shiftRegister = shiftRegister + ciphertext;
                // Appending the new ciphertext byte and dropping the first byte moves the register
                // one byte to the left, so a later byte depends on all earlier ones.
                shiftRegister = com.renmevik.wmlsjava.String.subString(shiftRegister, 2, com.renmevik.wmlsjava.String.length(shiftRegister)-2);
                
                Console.printLn("Input Block: " + shiftRegister);

                // Create the crypt stream
                ret = PINPad.encryptBuffer("vCrypt", strKeyIndex, s, shiftRegister );
                Console.printLn("ret="+com.renmevik.wmlsjava.String.toString(ret));
                
                // A failed call stops the loop, leaves cryptData with only the bytes done so far,
                // and passes the error code out.
                if( ret != 0) {
                    break;
                }
                cryptDataBlock =	WMLBrowser.getVar("vCrypt");

                cryptByte = com.renmevik.wmlsjava.String.subString(cryptDataBlock, 0, 2);

                // Xor the signature
                ciphertext = Crypto.xor( com.renmevik.wmlsjava.String.subString(plaintext, (i*2), 2), cryptByte);
                Console.printLn("Ciphertext ="+ciphertext);

                // Copy the ciphertext to output
                cryptData += ciphertext;
                s  = strWorkingKey;

            }

         Console.printLn("Final cryptData="+cryptData);
         // The result, complete or partial, is stored under the caller's variable name, and ret
         // tells which it is.
         WMLBrowser.setVar(strName, cryptData );
         return ret;
     }


    
    //----------------------------------------------------+
    // Create field 55
    public static String formatField55() {
        // Only chip cards ("C") get data; other card types return "".
        String f55="";
        if (WMLBrowser.getVar("vCardType").compareTo("C") == 0) {
            // Takes up to 8 characters of WASERLNO from offset 7 and zero-pads them to 8 for tag
            // 9F1E.
            String sIFDSerialNumber = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.subString(WMLBrowser.getVar("WASERLNO"),7,8),"0", 8);
            WMLBrowser.setVar( "9F1E",sIFDSerialNumber );   
            // 5F34 defaults to "00" when the card gave none.
            if (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("5F34"))) WMLBrowser.setVar( "5F34","00" );             

            // Outside Android, tag 9F34 is fetched from the PIN pad when it is not already set.
            if ( WMLBrowser.getVar("ISANDROID").compareTo("1") != 0 )
            {
            	PINPad.getParameter("029F34");
                if (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("9F34"))) {
                    // PPGetParameterData is used only when it is non-empty and not "000";
                    // characters 6 to 11 are taken as the value, and otherwise the fixed "3F0000"
                    // is used.
                    if ( !com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("PPGetParameterData")) &&  WMLBrowser.getVar("PPGetParameterData").compareTo( "000") != 0)
                        WMLBrowser.setVar( "9F34", com.renmevik.wmlsjava.String.subString(WMLBrowser.getVar("PPGetParameterData"), 6, 6));
                    else
                        WMLBrowser.setVar( "9F34", "3F0000");
                }
            }
            else {
    	        // On Android the value is already in the variable, and only an empty or "000"
    	        // value is replaced by the default.
    	        if ( com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("9F34")) || WMLBrowser.getVar("9F34").compareTo( "000") == 0)
    	        	WMLBrowser.setVar( "9F34", "3F0000");
            }

            // Tag 9F34 is put first, followed by the tag data the PIN pad left in PPTags.
            f55 = tlv( "9F34" ) + WMLBrowser.getVar("PPTags");
        }
        return f55;
    }
    
    
    //----------------------------------------------------+
    // Build tag + length + value from the variable named by the tag
    static String tlv( String psVar ) {
        // The length is the value's hex character count halved, that is its byte count; a
        // 6-character value gives 3.
        String sTamHexa = ISO.intToHex( com.renmevik.wmlsjava.String.length( WMLBrowser.getVar(psVar) )/2, true);
        // Only the last two hex digits of the length are kept, so the value must fit in 255 bytes;
        // "9F34" holding "3F0000" gives "9F34033F0000".
        return psVar + com.renmevik.wmlsjava.String.subString(sTamHexa, com.renmevik.wmlsjava.String.length( sTamHexa ) -2, 2*1024 ) + WMLBrowser.getVar(psVar);
    }

    /**
     * Appends one subfield to field "f"+fieldNum: the value is padded to a width that depends on
     * the subfield number, hex-encoded, prefixed by the hex of the two-digit subfield number and
     * by a four-digit decimal byte count.
     */
    static String formatSubField( String fieldNum, String pSubfieldNum, String pSubFieldValue, boolean clearField ) {
        String fieldReturn;
        int fNum = Lang.parseInt(pSubfieldNum);
        
        // Widths are 32, 34, 15, 32, 11, 45, 7, 4, 24 and 1 characters for subfields 1, 3, 5, 6,
        // 7, 9, 20, 22, 23 and 25; padRight fills with spaces.
        if ( fNum == 1 ) {
            fieldReturn = com.renmevik.wmlsjava.String.padRight( pSubFieldValue, " ", 32 );
        }else
        if ( fNum == 3 ) {
            fieldReturn = com.renmevik.wmlsjava.String.padRight( pSubFieldValue, " ", 34 );
        }else
        if ( fNum == 5 ) {
            fieldReturn = com.renmevik.wmlsjava.String.padRight( pSubFieldValue, " ", 15 );
        }else
        if ( fNum == 6 ) {
            fieldReturn = com.renmevik.wmlsjava.String.padRight( pSubFieldValue, " ", 32 );
        } else
        if ( fNum == 7 ) {
            fieldReturn = com.renmevik.wmlsjava.String.padRight( pSubFieldValue, " ", 11 );
        } else
        if ( fNum == 9 ) {
            fieldReturn = com.renmevik.wmlsjava.String.padRight( pSubFieldValue, " ", 45 );
        }        
        else
        if ( fNum == 20 ) {
            fieldReturn = com.renmevik.wmlsjava.String.padRight( pSubFieldValue, " ", 7 );
        }
        else
        if ( fNum == 22 ) {
            fieldReturn = com.renmevik.wmlsjava.String.padRight( pSubFieldValue, " ", 4 );
        }
        else
        if ( fNum == 23 ) {
            // Subfield 23 ignores the passed value except to test it: when it is empty the serial
            // is regenerated into WASERLNO, and WASERLNO is always what gets sent.
            if (com.renmevik.wmlsjava.String.isEmpty(pSubFieldValue) )  WMLBrowser.setEnv("WASERLNO", getSerie());
            fieldReturn = com.renmevik.wmlsjava.String.padRight( WMLBrowser.getVar("WASERLNO"), " ", 24 );
        }
        else
        if ( fNum == 25 ) {
            fieldReturn = com.renmevik.wmlsjava.String.padRight( pSubFieldValue, " ", 1 );
        }
        else
        if ( fNum == 26 ) {
            // Subfield 26 is not padded; it is the contents of MM and CCCC followed by the given
            // value.
            fieldReturn = WMLBrowser.getVar("MM") + WMLBrowser.getVar("CCCC") + pSubFieldValue;
        }
        else {
            fieldReturn = pSubFieldValue;
        }

		// prefix subfield num and size
        fieldReturn = ISO.charToHex( fieldReturn );
        // The subfield number is sent as ASCII hex; for subfield "25" with value "A" this gives
        // "3235" + "41".
        fieldReturn = ISO.charToHex( com.renmevik.wmlsjava.String.padLeft( pSubfieldNum, "0", 2) ) + fieldReturn;

        // The prefix counts bytes of the hex data in decimal; the example has 6 hex digits, so 3
        // bytes, giving "0003323541".
        fieldReturn = com.renmevik.wmlsjava.String.padLeft( com.renmevik.wmlsjava.String.length( fieldReturn ) / 2 ,"0", 4) + fieldReturn;
		// append to the existing field if not clearField flag
        if (!clearField) {
            // Without clearField the subfield is appended, so repeated calls build f62 up in call
            // order.
            fieldReturn = WMLBrowser.getVar("f" + fieldNum) + fieldReturn;
        }
        WMLBrowser.setVar("f" + fieldNum, fieldReturn);
        return fieldReturn;
    }
    
    
    /**
     * Increments a counter of vPadLeft digits, wrapping from all nines to 1; with width 3, "999"
     * becomes "001".
     */
    public static String getNext( String nome, int vPadLeft ) {
        String n = com.renmevik.wmlsjava.String.padLeft("","9",vPadLeft);
        int num = Lang.parseInt(WMLBrowser.getVar( nome ) );

        // n is the largest value that fits in vPadLeft digits, built by padding an empty string
        // with nines.
        num = num == Lang.parseInt(n) ? 1 : num + 1;

        String str = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(num), "0", vPadLeft);
        // setEnv is used here rather than setVar, and vUpdateComercio is raised so the new value
        // can be saved with the merchant data.
        WMLBrowser.setEnv( nome, str);

        WMLBrowser.setVar( "vUpdateComercio", "1" );

        return str;
    }

    //-------------------------------------------------------------------------S
    // Get the ticket reference, at least 1
    public static String getTicket() {
        // Returns the current reference without advancing it, raising anything below 1 to 1 and
        // padding to 4 digits.
        int num = Lang.parseInt(WMLBrowser.getVar("WAReferencia"));
        num = num >= 1 ? num : 1;

        String str = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(num),"0", 4);
        WMLBrowser.setEnv( "WAReferencia", str);
        return str;
    }

    
    public static String getLote() {
        // Normalises WALote to three digits in place, so "7" becomes "007".
        String str = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.toString(Lang.parseInt(WMLBrowser.getVar("WALote"))), "0", 3);
        WMLBrowser.setEnv( "WALote", str);
        return str;
    }

    /**
     * Keeps only the numeric characters of SERLNO and returns the last eight of them.
     */
    public static String getSerie() {
        String str = WMLBrowser.getVar("SERLNO");
        int   num = com.renmevik.wmlsjava.String.length(str);
        String ret = "";
        
        for (int i=0; i<num; i++) {
            // Each character is tested separately, so letters and separators are dropped wherever
            // they appear.
            if (com.renmevik.wmlsjava.String.isNumeric(com.renmevik.wmlsjava.String.charAt(str,i)))
                ret = ret + com.renmevik.wmlsjava.String.charAt(str,i);
        }
            
        str = ret;
        // The start index is the digit count minus 8, which selects the last eight digits when
        // there are at least eight.
        return com.renmevik.wmlsjava.String.subString(str, com.renmevik.wmlsjava.String.length(str)-8, 8 );
    }

    //-------------------------------------------------------------------------S
    // Call pin pad in order to process the chip card
    static void goOnChip( ) {   


        // sTotal is filled only on Android and is later split at "." to get the decimal digits.
        String  sTotal = "";
        double  rAmount = com.renmevik.wmlsjava.Float.toFloat(WMLBrowser.getVar("vAmount"));
        double  rTip = com.renmevik.wmlsjava.Float.toFloat(WMLBrowser.getVar("vTipAmount"));
        double  rCashback = com.renmevik.wmlsjava.Float.toFloat(WMLBrowser.getVar("vAmountCash"));
        double  rTotal = rAmount + rTip;
        double  rTotalPIN = rAmount + rTip + rCashback;
        String  sCurrCod = WMLBrowser.getVar("vCurrencySimbol");
        String  sTotalPIN = "";

        // DCC is active when vFlujoDCC parses to 3.
        boolean bHasDCC = Lang.parseInt(WMLBrowser.getVar("vFlujoDCC")) == Lang.parseInt("3");

        // With DCC, the amounts shown and sent come from vValDCC in the cardholder currency, and
        // the PIN pad currency code parameter is changed to vLCurrCode padded to four digits.
        if (bHasDCC) {
           sCurrCod = WMLBrowser.getVar("vLCurrCodeAlp");
           rTotal = com.renmevik.wmlsjava.Float.toFloat(WMLBrowser.getVar("vValDCC")) ;
          
           rTotalPIN = com.renmevik.wmlsjava.Float.toFloat(WMLBrowser.getVar("vValDCC")) ;
           PINPad.changeParameter("055F2A02" + com.renmevik.wmlsjava.String.padLeft(WMLBrowser.getVar("vLCurrCode"), "0", 4)); //Currency code
        }

        // sTotalPIN includes the cash amount; rTotal leaves it out and is only logged.
        sTotalPIN     = com.renmevik.wmlsjava.String.formatCurrency(com.renmevik.wmlsjava.String.format("%.2f", rTotalPIN), false);
        if (WMLBrowser.getVar("ISANDROID").compareTo("1") == 0){
            sTotal     = com.renmevik.wmlsjava.String.formatCurrency(com.renmevik.wmlsjava.String.format("%.2f", rTotalPIN), false);
        }
       
        // ------------------------------------------------------------
        // Adjust the terminal capabilities (9F33) for quick payment without PIN or DCC
        if (WMLBrowser.getVar("vHasPgRap" ).compareTo("1") == 0 && WMLBrowser.getVar("WAPgRapSinPIN").compareTo("1") == 0  || bHasDCC ) {
            
            // The search looks for PPCardType inside "smart;03", so card types "smart" and "03"
            // both qualify.
            if (com.renmevik.wmlsjava.String.find("smart;03", WMLBrowser.getVar("PPCardType")) >= 0) {
                int iGetParamResult = PINPad.getParameter("029F33");
                Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION")+ "] Resolving Term Cap. PINPad.getParameter(\"029F33\")=[result=" + com.renmevik.wmlsjava.String.toString(iGetParamResult)+ " [" +  WMLBrowser.getVar("PPGetParameterData") + "]]");
                
       		 // The current terminal capabilities come back as a TLV with a 4-character tag, and
       		 // getVFromTlv yields the value, or "" if the length does not match.
       		 String sTermCap = getVFromTlv( WMLBrowser.getVar("PPGetParameterData"),4 );
        		 // Only the second byte of the capabilities is changed; the first and third are
        		 // copied unchanged.
        		 int sByte2 = ISO.hexToInt( com.renmevik.wmlsjava.String.subString( sTermCap, 2, 2), false );

                //resolving cash  
                if ( !bHasDCC &&  WMLBrowser.getVar("vAmountCash").compareTo("") == 0) 
                	sByte2 = (sByte2 | 8 ) & 0x0F;
                
                else 
        		sByte2 = (sByte2 | 0xF0 ) & 0xF7;
                
                // Without DCC and with no cash, bit 8 is set and the upper four bits are cleared,
                // so 0x60 becomes 0x08; otherwise the upper four bits are set and bit 8 cleared,
                // so 0x60 becomes 0xF0.
                int i = 0;
                String sResult = com.renmevik.wmlsjava.String.subString( sTermCap, i, 2) + com.renmevik.wmlsjava.String.subString(ISO.intToHex( sByte2, i != 0 ), i, 2) + com.renmevik.wmlsjava.String.subString(sTermCap,4, 2);
                Console.printLn("term cap antes=" + sTermCap);
                Console.printLn("term cap depois=" + sResult);
                // The rebuilt value is zero-padded to six hex digits and written back to the PIN
                // pad.
                PINPad.changeParameter("069F3303" + com.renmevik.wmlsjava.String.padLeft(sResult, "0", 6)); 
            }
        }

        // vTotalPIN is the formatted total with the point removed and zero-padded to 12
        // characters.
        WMLBrowser.setVar( "vTotalPIN", com.renmevik.wmlsjava.String.padLeft( com.renmevik.wmlsjava.String.replace(sTotalPIN,".",""),"0",12));
        
        if(bHasDCC){
           // Under DCC, the PIN screen shows vValDCC formatted with the DCC exponent instead of
           // the two-decimal amount.
           sTotalPIN = mascaraComExpoente(Lang.parseInt(WMLBrowser.getVar("iDccExpoent")), WMLBrowser.getVar("vValDCC"));
        }


        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION")+ "] Valor a ser exibido na tela de PIN (expoente) =>=[" +  WMLBrowser.getVar("iDccExpoent") + "]");
        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION")+ "] Valor a ser exibido na tela de PIN (antes de transformar) =>=[" +  WMLBrowser.getVar("vValDCC") + "]");
        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION")+ "] Valor a ser exibido na tela de PIN (depois de transformar) =>=[" +  sTotalPIN + "]");
        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION")+ "] Amount=[" + com.renmevik.wmlsjava.String.toString(rAmount) + "]");
        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION")+ "] Tip Amount=[" + com.renmevik.wmlsjava.String.toString(rTip) + "]");
        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION")+ "] Retiro Amount=[" + com.renmevik.wmlsjava.String.toString(rCashback) + "]");
        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION")+ "] Total autorizado=[" + com.renmevik.wmlsjava.String.toString(rTotal) + "]");
        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION")+ "] Total na tela de PIN=[" + com.renmevik.wmlsjava.String.toString(rTotalPIN) + "]");

        // The PIN prompt right-aligns the amount in a width three less than PPINW, after the
        // currency symbol or code.
        WMLBrowser.setVar( "ppPinScreenText2", sCurrCod + com.renmevik.wmlsjava.String.padLeft( sTotalPIN," ",Lang.parseInt(WMLBrowser.getVar("PPINW"))-3) + "\nPIN:");

		String mandatoryPin  = "1";
		
		String offlineMode   =  "1";
		String forceMagstripe = "0";
		
        // Offline processing is switched off only for non-DCC operations of type "C" with vTipoTrx
        // "1" that are not shares.
        if (!bHasDCC && WMLBrowser.getVar("vCardOperation").compareTo("C") == 0
                && WMLBrowser.getVar("vTipoTrx").compareTo("1") == 0 && WMLBrowser.getVar("vShare").compareTo("1") != 0) {
             offlineMode   = "0";
        }
        
        

        // The options string is magstripe, offline and PIN flags, then "3", then the DUKPT slot
        // padded to two digits; with slot "5" and offline allowed it is "011305".
        String p3 = forceMagstripe + offlineMode + mandatoryPin + "3" + com.renmevik.wmlsjava.String.padLeft(WMLBrowser.getVar("PDUKPTSLOT"), "0", 2); 
        Console.printLn("p3="+p3);
        
        
        // The floor limit is converted to hex and padded to eight digits.
        String sHexConvert =Lang.intToHex(Lang.parseInt(WMLBrowser.getVar("vFloorLimit")),true);
        String sFloorLimitHexa = com.renmevik.wmlsjava.String.padLeft(sHexConvert,"0",8);

        // The next trace number is taken from a copy, so WASystemTraceNumber itself is not
        // advanced here.
        WMLBrowser.setVar("vSystemTraceNumberTmp" , WMLBrowser.getVar("WASystemTraceNumber"));
        
        String nsuTemp = getNextVar( "vSystemTraceNumberTmp" );
       
        String strRisk = "1" + sFloorLimitHexa;
        // The risk string is "1" plus the floor limit, right-padded with zeros to 21 characters,
        // followed by the next six-digit trace number.
        String strRisk1 =  com.renmevik.wmlsjava.String.padRight(strRisk, "0", 21) + nsuTemp;

        Console.printLn("strRisk="+strRisk1);

        // isAmexWallet adds one more tag to the request list for wallet payments on that brand and
        // adds nothing otherwise.
        String tags = "7172828A91959A5F349F069F109F269F279F349F369F379F029F039F1A5F2A9C9B9F339F359F1E4F9F099F4184"+isAmexWallet();
        WMLBrowser.setVar( "vTags", tags );

        // Two decimal digits are used unless DCC provides its own exponent.
        int iExpoent = 2;

        if (WMLBrowser.getVar("vFlujoDCC").compareTo("3") == 0) {
            iExpoent = Lang.parseInt(WMLBrowser.getVar("iDccExpoent"));
        }

        //calculating the corresponding amount according to the exponent
        String s1 ;
        // On Android the decimals come from the formatted total; otherwise from the number's text,
        // right-padded with zeros, so 25.5 gives "50".
        if (WMLBrowser.getVar("ISANDROID").compareTo("1") == 0){
            s1 =  com.renmevik.wmlsjava.String.elementAt(sTotal,1,".");
        }
        else {
            s1 = com.renmevik.wmlsjava.String.padRight(com.renmevik.wmlsjava.String.elementAt(com.renmevik.wmlsjava.String.toString(rTotalPIN),1,"."), "0", iExpoent);
        }
        
        // Only the first iExpoent decimal digits are kept, and with a DCC exponent of 0 none are
        // kept.
        String sParteS = com.renmevik.wmlsjava.String.subString( s1 ,0,iExpoent);
        if (WMLBrowser.getVar("vFlujoDCC").compareTo("3") == 0 &&  WMLBrowser.getVar("iDccExpoent").compareTo("0") == 0) {
            sParteS = "";
        }

        // The integer part comes from the number's text, so 25.5 with two decimals gives "25" +
        // "50", sent as "000000002550".
        String sParteP = com.renmevik.wmlsjava.String.elementAt( com.renmevik.wmlsjava.String.toString( rTotalPIN ) ,0,"." );
        
        
        String sTotal1 = com.renmevik.wmlsjava.String.padLeft(sParteP + sParteS,"0",12) ;
        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION")+ "] >>>sTotal=[" + sTotal1 + "]");

        // The cash amount is passed separately, in hundredths and padded to 12 digits; the chip
        // results come back in browser variables such as PPFlags and the tag names.
        int iRet = PINPad.goOnChipEx("vPIN", sTotal1, com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String.replace(com.renmevik.wmlsjava.String.format("%.2f", rCashback), ".", ""), "0", 12), p3,
        "",  tags , "", strRisk1);

        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION")+ "] tag 9B=[" + WMLBrowser.getVar("9B")+ "]");
        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION")+ "] tag 95=[" + WMLBrowser.getVar("95")+ "]");

        // Of the codes 10 and above, only 13 is handled here, by going to the cancel page; other
        // codes go on to the PPFlags check.
        if (iRet >= 10) {
            if ( iRet == 13) {
                WMLBrowser.go("$(PUCANCEL)");
                Lang.abort("");
            }
        }
        String sFlags = WMLBrowser.getVar("PPFlags");
        Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION")+ "] Flags=[" + sFlags+ "]");
        // An empty PPFlags is treated as a card error and ends at the idle page through status 14.
        if (sFlags.compareTo("") == 0) showMsg("ERROR EN LA\nTARJETA", 14);

        // vCPIN takes the sixth flag character and vCPINOff the third; vFIRMA takes the second,
        // except that wallets are forced to "0".
        WMLBrowser.setVar("vCPIN",com.renmevik.wmlsjava.String.subString(sFlags, 5, 1));
        WMLBrowser.setVar("vCPINOff",com.renmevik.wmlsjava.String.subString(sFlags, 2, 1));
        WMLBrowser.setVar("vFIRMA",WMLBrowser.getVar("isWallet").compareTo("1") == 0 ? "0"  :  com.renmevik.wmlsjava.String.subString(sFlags, 1, 1) );

        String sMsg = "OPER. DENEGADA\nRETIRE TARJETA";

        if (WMLBrowser.getVar("ISANDROID").compareTo("1") == 0){
       		 sMsg = "OPERACION DENEGADA\nRETIRE TARJETA";
        }

        // A first flag of 3, or 1 with 9F27 equal to "08", stores an advice before the decline
        // message is shown.
        if(Lang.parseInt(com.renmevik.wmlsjava.String.subString(sFlags,0, 1)) == 3 || (WMLBrowser.getVar("9F27").compareTo("08") == 0 && Lang.parseInt(com.renmevik.wmlsjava.String.subString(sFlags,0, 1) )== 1)) {
            saveAdvice();
            // Status 14 ends at the idle page, so in these decline branches the variables below
            // are not set.
            showMsg(sMsg, 14);
        }
        else if (Lang.parseInt(com.renmevik.wmlsjava.String.subString(sFlags,0, 1)) == 1) {
            showMsg("OPER. DENEGADA\nRETIRE TARJETA", 14);
        }
        else if (Lang.parseInt(com.renmevik.wmlsjava.String.subString(sFlags,0, 1)) == 0) {
         // A first flag of 0 only marks the transaction for offline handling, and processing goes
         // on.
         WMLBrowser.setVar("vGoOffline", "1");
        }

        // The cryptogram from tag 9F26 is kept in vARQC for the authorization message.
        WMLBrowser.setVar("vARQC", WMLBrowser.getVar("9F26"));
        //procedemos setear el AID
        if (WMLBrowser.getVar("84").compareTo("") != 0) {
        // The AID comes from tag 84 when present, otherwise from tag 4F.
        WMLBrowser.setVar("vAID", WMLBrowser.getVar("84"));
        }
        else {
           WMLBrowser.setVar("vAID", WMLBrowser.getVar("4F"));
         }
    }



    //-------------------------------------------------------------------------S
    // Call pin pad in order to process PIN
    static void getPIN( ) {
        int ret;

        // PIN entry is done here only for operation "D"; other operations return without
        // prompting.
        if (WMLBrowser.getVar("vCardOperation").compareTo("D") == 0) {
            double vAmountCash = com.renmevik.wmlsjava.Float.toFloat(  WMLBrowser.getVar("vAmountCash"));
            double vAmountTip = com.renmevik.wmlsjava.Float.toFloat(   WMLBrowser.getVar("vTipAmount"));
            String amount = WMLBrowser.getVar("vAmount");

            String sCurrCod = "";

            // Cash and tip are each added only when positive, and the string is cut to two
            // decimals after each sum.
            if (vAmountCash  > 0) {
                amount = com.renmevik.wmlsjava.String.format("%.2f", com.renmevik.wmlsjava.Float.toFloat(WMLBrowser.getVar("vAmount")) + vAmountCash);
                // Cutting at the point plus three characters keeps exactly two decimals even if
                // the format gave more.
                amount = com.renmevik.wmlsjava.String.subString(amount, 0, com.renmevik.wmlsjava.String.find(amount,".")+3);
            }

            if (vAmountTip  > 0) {
                amount = com.renmevik.wmlsjava.String.format("%.2f", com.renmevik.wmlsjava.Float.toFloat(amount) + vAmountTip);
                amount = com.renmevik.wmlsjava.String.subString(amount, 0, com.renmevik.wmlsjava.String.find(amount,".")+3);
            }

            // With DCC, the displayed amount is vValDCC in the DCC currency and exponent;
            // otherwise it is the two-decimal amount, so "12.50" stays "12.50".
            if (WMLBrowser.getVar("vFlujoDCC").compareTo("3") == 0 ) {
                sCurrCod = WMLBrowser.getVar("vLCurrCodeAlp");
                amount = WMLBrowser.getVar("vValDCC");
                amount = mascaraComExpoente( Lang.parseInt(WMLBrowser.getVar("iDccExpoent")), amount);
            }
            else {
                sCurrCod = WMLBrowser.getVar("vCurrencySimbol");
                amount = mascaraComExpoente(2, amount);
            }
            int iPad = Lang.parseInt(WMLBrowser.getVar("PPINW"));
            // The pad width is PPINW minus the length of the currency text, so symbol and amount
            // fill the line together.
            WMLBrowser.setVar( "ppPinScreenText2", sCurrCod + com.renmevik.wmlsjava.String.padLeft( amount," ", iPad-com.renmevik.wmlsjava.String.length(sCurrCod) ) + "\nPIN:");
            // The PIN is taken under DUKPT with the card number and stored in vPIN.
            ret = PINPad.getPIN("vPIN" ,WMLBrowser.getVar("PDUKPTSLOT"), "DUKPT3DES", WMLBrowser.getVar("vCardNumber"), "8", "");
            // vCPIN is set to "1" before the result is checked, so it reads "1" even when the
            // error branches below run.
            WMLBrowser.setVar("vCPIN", "1");

            // Code 13 goes to the cancel page, 12 shows stored message 276, and any other failure
            // shows a PIN pad error, all with status 14 where a message is shown.
            if( ret == 13) {
                WMLBrowser.go("$(PUCANCEL)");
                Lang.abort("");
            } else if ( ret == 12 ) {
               showMsgDb( 276, "", 14 );
            } else if ( ret != PINPad.PP_OK ) {
               showMsg("ERROR PINPAD", 14);
            }
        }          

    }

    //-------------------------------------------------------------------------S
    // Call pin pad in order to process PIN and go to the next step
    public static void goPIN( ) {

        // For magnetic-stripe cards, the PIN is skipped only when quick payment without PIN is
        // enabled and there is no cash amount.
        if (WMLBrowser.getVar("vCardType").compareTo("M") == 0 ) {
            boolean bHasPgRapSinPin = false;
            if (WMLBrowser.getVar("vHasPgRap").compareTo("1") == 0 && WMLBrowser.getVar("WAPgRapSinPIN").compareTo("1") == 0 ) {
                bHasPgRapSinPin = WMLBrowser.getVar("vAmountCash").compareTo("") == 0;
            }
            if (!bHasPgRapSinPin)  getPIN();
        }
        else if (WMLBrowser.getVar("vCardType").compareTo("C") == 0 ) {

            // Because && stops at the first false test, the chip command is sent only to "03" or
            // "smart" cards, and its reply is checked only when the quick-pay flags are also set.
            if ((WMLBrowser.getVar("PPCardType").compareTo("03") == 0 || WMLBrowser.getVar("PPCardType").compareTo("smart") == 0) &&
                    PINPad.PP_OK ==PINPad.chipDirect("0200580CA9F1700", "vPPCHIPDIRECT") &&
                    WMLBrowser.getVar("vHasPgRap").compareTo("1") == 0 && WMLBrowser.getVar("WAPgRapSinPIN").compareTo("1") == 0 &&
                    com.renmevik.wmlsjava.String.subString(WMLBrowser.getVar("vPPCHIPDIRECT"),11,4).compareTo("9000") == 0 &&
                    com.renmevik.wmlsjava.String.subString(WMLBrowser.getVar("vPPCHIPDIRECT"),9,2).compareTo("00")  <= 0 )
            {
                    Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION")+ "] Entrei Aqui=[]");
                    // On this path the message only beeps, then waits 30 times 50 ticks, before
                    // leaving for the idle page.
                    showMsg("CTSENA BLOQUEADA", 2);
                    wait(0, 30);
                    WMLBrowser.go("$(PUIDLE)");
                    Lang.abort("");
            }

            // Chip cards reach goOnChip unless the test above sent them to the idle page.
            goOnChip( );
        }

        // Transaction type "15" goes to authorization; on Android it goes through the signature
        // screen first when there was no PIN, the card is not a wallet and signatures are enabled.
        if (WMLBrowser.getVar("vTipoTrx").compareTo("15") == 0) {
           if (WMLBrowser.getVar("ISANDROID").compareTo("1") == 0){

                // In both Android branches JARNEXTCARD is set to the authorization step so the
                // page shown next can continue there.
                if (WMLBrowser.getVar("vCPIN").compareTo("1") != 0 &&  WMLBrowser.getVar("isWallet").compareTo("1") != 0  && WMLBrowser.getVar("WASIGNSCREEN").compareTo("1") == 0 ) {
                     WMLBrowser.setVar("JARNEXTCARD" , "$(P)auth2.wsc#processISO"); 
                     WMLBrowser.go("Firma.wml#Draw");
                 }
                 else {
                    WMLBrowser.setVar("JARNEXTCARD" , "$(P)auth2.wsc#processISO"); 
                    WMLBrowser.go("$(P)proces.wml#sando");      
                 }   
            }
            else WMLBrowser.go("$(P)auth2.wsc#processISO");
        }
        else if (WMLBrowser.getVar("vTipoTrx").compareTo("6") == 0) {
            // Type "6" uses a separate service authorization script.
            WMLBrowser.go("$(P)posserv2.wsc#processISO");
        }
        else {
            // Any other type goes on to share entry in the sale script.
            WMLBrowser.go("$(P)sale.wsc#goEnterShare");
        }
        // Each path above has already chosen a page with WMLBrowser.go, and the abort follows.
        Lang.abort("");
    }
    
    
    /**
     * Returns the extra tag "9F71" for the chip request list, or "" when the card is not a wallet
     * on that brand.
     */
    public static String isAmexWallet()
    {
  	  String sTag = "";
  	  // Both vMarca and isWallet must match exactly for the tag to be added.
  	  if (WMLBrowser.getVar("vMarca").compareTo("AMEX") == 0 && WMLBrowser.getVar("isWallet").compareTo("1") == 0) {
  		 sTag = "9F71";
  	  }
   	  return sTag;
    }    
 
}
