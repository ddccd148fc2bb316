package com.sylefen.pwjar.cards;

/**
 * Groups constants with the signatures of the WMLScript bridge methods this code calls. The nested
 * interfaces split them into bridge calls, keyboard event names, an event type label, and key
 * codes paired with key values that share their names.
 */
public interface ConstantsPwjar {
    String PACKAGE = "com.sylefen.pwjar";

    /**metodos que usamos del proyecto de posWeb*/
    interface Wmls2JavaNative{
         String getCurrentApplicationName();
         int callListFunction(short lib, short fun, byte[] funcNames, byte[] libNames);
         int forceInputValue(int i);
         byte[] setCurrentApplication(byte[] appName);
         long forceSetInputVar(int l, String var);
         String getInputValue(int i);
         String setCurrentApplicationWithoutEncode(String appName);
         boolean wmlsLibCallB(byte[] call);
         double wmlsLibCallF(byte[] call);
         int wmlsLibCallI(byte[] call);
         byte[] wmlsLibCallS(byte[] call);
         String callStringWithoutEncode(String var);
         byte[] getVarWithEncode(byte[] name);
         /**
          * Takes the same fourteen arguments in the same order as
          * CardInterface.setEditTextAttribs, and returns an int.
          */
         int setInputAttribs(int index, String inputMask, String textFilter, String visibilityFlag,
                             String alignFlag, String sizeFlag, String font,
                             String backgroundColor, String foregroundColor,
                             String screenY, String screenX, String labelY, String labelX, String text);
         int processKey(int eventType, int scancode, int isShifted);
         int setInputValue(int i, String var);
         String callStringLibWithoutEncode(short file, short id, String s);
         double callFloatWithoutEncode(String var);
         int callIntWithoutEncode(String var);
         boolean callBooleanWithoutEncode(String var);
         int callIntLibWithoutEncode(short file, short id, String s);
         double callFloatLibWithoutEncode(short file, short id, String s);
         boolean callBooleanLibWithoutEncode(short file, short id, String s);
         boolean setVarWithoutEncode(String name, String var);
         boolean setVarWithEncode(byte[] name, byte[] var);
         int resetPageSettings();

         boolean isStringInFormat(int i, String format);
         void callShowURLEx(String urlString);
         String substVarEx(String text, String mode);
         String substVarHRef(String var);
    }


    /**
     * KB_EVENT and KEY_CODE are the paired names for a keyboard event and the field that carries
     * its key code.
     */
    interface Intents {
        String KB_EVENT = "keyboard-event";
        String KEY_CODE = "keyCode";
    }

    interface EventType{
        String KEYPAD = "keypad";
    }

    /**
     * ENTER, S and NUMERIC_OFFSET equal Android's KeyEvent.KEYCODE_ENTER (66), KEYCODE_S (47) and
     * KEYCODE_0 (7).
     */
    interface KeyCodes{
         int LOWEST_NUMBER = 0;
         int HIGHEST_NUMBER = 16;
         int NUMERIC_OFFSET = 7;
         int ENTER = 66;
         int S = 47;
    }

    /**
     * Each entry shares its name with a code in KeyCodes and gives the text value for that key.
     */
    interface KeyValues{
         String ENTER = "0d";
         String S = "s";
    }


}
