package com.renmevik.wmlsjava;

// Result codes
public interface ResultCode {

  /**
   * These are compile-time constants, so callers keep copies of the values. Changing a number
   * means rebuilding every class that uses it.
   */
  public static final int PP_OK = 0;          // Success
  /**
   * PP_OK and PP_PROCESSING are the only codes below 10. Every other value falls in a group of
   * tens.
   */
  public static final int PP_PROCESSING = 1;  // Wait

  /**
   * Codes 10 to 23 concern the call or the device itself. No constant uses 20.
   */
  public static final int PP_INVCALL = 10;    // Device null
  public static final int PP_INVPARM = 11;    // Parameter invalid
  public static final int PP_TIMEOUT  = 12;   // Customer has not entered a value
  public static final int PP_CANCEL   = 13;   // Function cancelled

  public static final int PP_ALREADYOPEN = 14;// Device previously opened
  public static final int PP_NOTOPEN = 15;    // Device iddispositivo not open
  public static final int PP_EXECERR = 16;    // Execution error
  public static final int PP_INVMODEL = 17;   // Invalid model
  public static final int PP_NOFUNC = 18;     // Function not supported

  public static final int PP_ERRMANDAT = 19;  // Mandatory data not provided
  public static final int PP_IPKNOTLOADED = 21; // IPK not loaded
  public static final int PP_NOAPPLIC = 22;   // Application not loaded

  // Errors of the communication with terminal
  public static final int PP_PORTERR =  30;   // Error on port opening or usage
  /**
   * Communication codes run from 30 to 34.
   */
  public static final int PP_COMMERR =  31;   // Unspecified error
  public static final int PP_UNKNOWNSTAT = 32;// Unrecognised message from POS
  public static final int PP_RSPERR =   33;   // Invalid response format
  public static final int PP_COMMTOUT = 34;   // Timeout communication

  // Terminal problems
  public static final int PP_INTERR =   40;   // Internal terminal error
  public static final int PP_MCDATAERR= 41;   // Data saved in terminal were automatically
                                              // deleted or are corrupted
  public static final int PP_ERRPIN =   42;   // Electronic keypad missing or not available
  public static final int PP_NOCARD =   43;   // Magnetic stripe reader missing or not available
  public static final int PP_PINBUSY =  44;   // Internal error of electronic keypad management

  // SAM problems
  public static final int PP_NOSAM =    51;   // SAM not detected
  /**
   * PP_SAMERR is 50 although it is listed after PP_NOSAM at 51. Callers compare the numbers, not
   * the order of declaration.
   */
  public static final int PP_SAMERR =   50;   // SAM pin not valid
  public static final int PP_SAMINV =   52;   // SAM is invalid or blocked

  /**
   * Card codes run without a gap from 60 to 77, one value each.
   */
  public static final int PP_DUMBCARD = 60;   // The card is dumb
  public static final int PP_ERRCARD =  61;   // Error reading the card
  public static final int PP_CARDINV =  62;   // Card invalid
  public static final int PP_CARDBLOCKED = 63;// Card blocked
  public static final int PP_CARDNAUTH = 64;  // Card not authorized
  public static final int PP_CARDEXPIRED = 65;// Card expired
  public static final int PP_CARDERRSTRUCT = 66;// Card with error structure
  public static final int PP_CARDINVALIDAT = 67; // Card not supported by terminal
  public static final int PP_CARDPROBLEMS = 68;// Unspecified card reading problem
  public static final int PP_CARDINVDATA = 69;  // Card with data inconsistencies
  public static final int PP_CARDAPPNAV = 70; // Application not available
  public static final int PP_CARDAPPNAUT= 71; // Activities with this application not enabled
  public static final int PP_NOBALANCE = 72;  // Insufficient credit remaining

  public static final int PP_LIMITEX =  73;   // Limits exceeded for this application
  public static final int PP_CARDNOTEFFECT = 74;    // Card not in validity period
  public static final int PP_VCINVCURR = 75;  // Customer balance not in acceptable currency
  public static final int PP_ERRFALLBACK = 76;// Error fallback
  public static final int PP_CARDAPPBLOCKED = 77;   // Application blocked

  // CTLS problems
  public static final int  PP_CTLSSMULTIPLE = 80;   // CTLS multiple card
  /**
   * Contactless codes occupy 80 to 86.
   */
  public static final int  PP_CTLSSCOMMERR = 81;    // CTLS generic error
  public static final int  PP_CTLSSINVALIDAT = 82;  // CTLS card not supported by terminal
  public static final int  PP_CTLSSPROBLEMS = 83;   // CTLS generic problem
  public static final int  PP_CTLSSAPPNAV = 84;     // CTLS application not available
  public static final int  PP_CTLSSAPPNAUT = 85;    // CTLS application not authorized or not enabled
  public static final int  PP_CTLSSEXTCVM = 86;     // CTLS external CVM


}
