package com.sylefen.pwjar.scripts;

import com.renmevik.wmlsjava.Console;
import com.renmevik.wmlsjava.Dialogs;
import com.renmevik.wmlsjava.Lang;
import com.renmevik.wmlsjava.RecordStore;
import com.renmevik.wmlsjava.WMLBrowser;
import com.renmevik.wmlsjava.Wmls2Java;

public class saveReversal extends Wmls2Java
{
   static boolean bit( int piBit, int piValor )
   {
      // True only when every bit of the mask is set in piValor, so a mask of 0 is always true.
      // Example: bit(6, 14) gives 14 & 6 = 6, which is true; bit(6, 4) is false.
      return (piValor & piBit) == piBit;
   }

   // Returns "1" when all bits of the mask piBit are set in piValor, otherwise "0".
   static String getBit( int piBit, int piValor )
   {
      return bit( piBit, piValor ) ? "1" : "0";
   }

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

   static void showMsg( String psMsg, int piStatus )
   {
      // Reset to center on every call, so a left alignment from an earlier call does not carry
      // over.
      Dialogs.setAlignment( "center" );

      if ( bit( 16, piStatus ) )
      {
         Dialogs.setAlignment( "left" );
      }

      if ( bit( 1, piStatus ) )
      {
         WMLBrowser.setVar( "vLastMsg", psMsg );
      }

      Console.printLn( "(DEBUG) RELEASE=[" + WMLBrowser.getVar( "PWMAMVERSION" ) + "] SHOW MSG=[" + psMsg + "]" );
      // On Android with vError "1", the message goes to the error card and the script aborts, so
      // the beep, wait and idle flags never run. vError is cleared so the next message shows as a
      // dialog again.
      if ( WMLBrowser.getVar( "ISANDROID" ).compareTo( "1" ) == 0 && WMLBrowser.getVar( "vError" ).compareTo( "1" ) == 0 )
      {
         WMLBrowser.setVar( "vMensajeError", psMsg );
         WMLBrowser.setVar( "vError", "0" );
         WMLBrowser.go( "$(P)Tx.wml#reprobada" );
         Lang.abort( "" );
      }
      else if ( Lang.parseInt( WMLBrowser.getVar( "vCierreObserver" ) ) < 1 )
      {
         Dialogs.show( "\n" + psMsg );
      }

      if ( bit( 2, piStatus ) )
      {
         WMLBrowser.beep( "long", 1 );
      }
      if ( bit( 8, piStatus ) )
      {
         wait( 0, 0 );
      }
      // Going to idle is checked last because the abort ends the script; the beep and wait must
      // come first.
      if ( bit( 4, piStatus ) )
      {
         WMLBrowser.go( "$(PUIDLE)" );
         Lang.abort( "" );
      }
   }

   static void showMsgDb( int piMsgId, String psReplace, int piStatus )
   // Show message formatted from db
   // piMsgId = Id of the message to be fetched from db
   // psReplace = String to be replaced in message
   {
      showMsg( getMsg( piMsgId, psReplace ), piStatus );
   }

   // get message text from the func db (view = id / 100, key = id % 100)
   static String getMsg( int piMsgId, String psReplace )
   {
      if ( piMsgId < 0 ) // negative id: psReplace is the message itself
      {
         return psReplace;
      }
      // The id is split into view and two-digit key. Example: 1105 gives view "11" and key "05";
      // 11 gives view "0" and key "11".
      String sView = com.renmevik.wmlsjava.String.toString( piMsgId / 100 );
      String sMsg = com.renmevik.wmlsjava.String.elementAt( findFuncRecord( sView, "", piMsgId % 100, 2 ), 2, ";" );
      if ( psReplace.compareTo( "" ) != 0 )
      {
         sMsg = com.renmevik.wmlsjava.String.replace( sMsg, "XX", psReplace );
      }
      // Covers both a missing record and an empty text field.
      if ( sMsg.compareTo( "" ) == 0 )
      {
         sMsg = "PROCESANDO..";
      }
      // Turns the two characters backslash and n stored in the record into a real line break.
      return com.renmevik.wmlsjava.String.replace( sMsg, "\\n", "\n" );
   }

   // FIND RECORD RMS
   static String findRecord( String psDbName, String psView, String psKey, int piKeyPos, boolean pbOrdered )
   {
      // Opened without creating it, so a missing store returns "" instead of making an empty one.
      int iRs = RecordStore.openStore( psDbName, false );
      String sRec = "";
      if ( isvalid( iRs ) )
      {
         if ( RecordStore.setView( iRs, psView, 0, ";" ) > 0 )
         {
            int iId = RecordStore.findRecord( iRs, psKey, piKeyPos, ";", pbOrdered );
            if ( isvalid( iId ) )
            {
               sRec = RecordStore.getRecord( iRs, iId );
            }
         }
         // Once the store is open, it is closed whatever the view and search gave.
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

   static String findFuncRecord( String psView, String psKeyPrefix, int piKey, int piViewSize )
   {
      return findRecord
            (
                  "func",
                  psView,
                  psKeyPrefix + com.renmevik.wmlsjava.String.padLeft( com.renmevik.wmlsjava.String.toString( piKey ), "0", piViewSize ),
                  1,   // key position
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
      // Example: host code "5" is looked up as key "05" in view "H". Unlike getMsg, there is no
      // fallback text.
      return com.renmevik.wmlsjava.String.elementAt( findFuncRecord( "H", "", Lang.parseInt( psErrorCode ), 2 ), 2, ";" );
   }

   // WAIT
   // Wait until (piBeginTicks or current ticks) + delay * 50 ticks.
   // If any parameter is negative or zero his value will be the defaults (current ticks, PTMR)
   static void wait( int piBeginTicks, int piDelay )
   {
      // End tick is start + delay * 50. Example: PTMR "3" with both arguments 0 waits until now +
      // 150 ticks.
      int lastTimer = ( (piBeginTicks > 0) ? piBeginTicks : com.renmevik.wmlsjava.System.currentTicks() ) + ( ( (piDelay <= 0) ? Lang.parseInt( WMLBrowser.getVar( "PTMR" ) ) : piDelay ) * 50 );
      // Busy loop: it holds the thread without sleeping until the tick count passes the target.
      while ( lastTimer > com.renmevik.wmlsjava.System.currentTicks() )
      {
      }
   };

   public static void save()
   {
      Console.printLn( "(DEBUG) RELEASE=[" + WMLBrowser.getVar( "PWMAMVERSION" ) + "] saveReversal =[save start]" );
      Console.printLn( "(DEBUG) RELEASE=[" + WMLBrowser.getVar( "PWMAMVERSION" ) + "] f62 save inicio=[" + WMLBrowser.getVar( "f62" ) + "]" );
      // Keeps the caller's message type, so it can be restored after the record is stored with
      // "0400".
      WMLBrowser.setVar( "f0tmp", WMLBrowser.getVar( "f0" ) );
      WMLBrowser.setVar( "f0", "0400" ); // reversal message type

      String sendFields = WMLBrowser.getVar( "vSendFields" );
      // Appending first gives a trailing "f35" its ";", so it is removed too. It also makes the
      // list itself part of the stored record.
      sendFields = com.renmevik.wmlsjava.String.replace( sendFields + ";vSendFields;vMandatoryFields", "f35;", "" );
      if ( WMLBrowser.getVar( "vStQr" ).compareTo( "" ) != 0 )
      {
         WMLBrowser.setVar( "vRevQRCode", "1" );
         sendFields = sendFields + ";vRevQRCode";
      }
      Console.printLn( "find f2=" + com.renmevik.wmlsjava.String.toString( com.renmevik.wmlsjava.String.find( sendFields, "f2" ) ) );

      // f2 and f14 are inserted right after "f0;". If "f0;" is not in the list, nothing is added.
      if ( com.renmevik.wmlsjava.String.find( sendFields, "f2;" ) == -1 )
      {
         sendFields = com.renmevik.wmlsjava.String.replace( sendFields, "f0;", "f0;f2;f14;" );
         Console.printLn( "change sendFields=" + com.renmevik.wmlsjava.String.toString( sendFields ) );
      }

      int rsRev = RecordStore.openStore( "rsRev", true );
      int idRev;
      if ( isvalid( rsRev ) )
      {
         Console.printLn( "(DEBUG) RELEASE=[" + WMLBrowser.getVar( "PWMAMVERSION" ) + "] f62 antes de salvar reversal=[" + WMLBrowser.getVar( "f62" ) + "]" );

         // Stores the current values of the listed variables as one record. Its id goes to
         // WAReversalID.
         idRev = RecordStore.addRecordFromVars( rsRev, sendFields );
         // Set after the record is written, so the stored record keeps the earlier f60.
         WMLBrowser.setVar( "f60", "$" + "(" + "WAVerSoftware" + ")" );
         WMLBrowser.setEnv( "WAReversalID", idRev );
         RecordStore.closeStore( rsRev );
         Console.printLn( "(DEBUG) RELEASE=[" + WMLBrowser.getVar( "PWMAMVERSION" ) + "] f62 apos salvar reversal=[" + WMLBrowser.getVar( "f62" ) + "]" );
      }
      else
      {
         // 14 = beep + wait + go idle. The idle jump aborts, so f0 stays "0400" on this path.
         showMsgDb( 11, "", 14 );
      }

      WMLBrowser.setVar( "f0", WMLBrowser.getVar( "f0tmp" ) );
      // f2 is cleared when the caller's own vSendFields did not list it.
      if ( com.renmevik.wmlsjava.String.find( WMLBrowser.getVar( "vSendFields" ) + ";", "f2;" ) == -1 )
      {
         WMLBrowser.setVar( "f2", "" );
      }

      Console.printLn( "(DEBUG) RELEASE=[" + WMLBrowser.getVar( "PWMAMVERSION" ) + "] f62 fim saveReversal=[" + WMLBrowser.getVar( "f62" ) + "]" );
      WMLBrowser.go( WMLBrowser.getVar( "vURLAfterSaveReversal" ) );
      Console.printLn( "(DEBUG) RELEASE=[" + WMLBrowser.getVar( "PWMAMVERSION" ) + "] saveReversal =[save finish]" );

      Lang.abort( "" );
   }

}
