package com.renmevik.wmlsjava;

import java.lang.System;

import br.com.sollavex.novastecnologias.android.ui.generic.dialog.IPWDialogActions;

import com.sylefen.pwhal.common.util.PWBitmapHolder;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import timber.log.Timber;

public class SmartphonePrinter {

  /**
   * Attribute values are single bits and can be combined with OR, e.g. BOLD | UNDERLINED is 0x5.
   */
  public static final int NORMAL = 0x0;
  public static final int BOLD = 0x1;
  public static final int ITALIC = 0x2;
  public static final int UNDERLINED = 0x4;
  public static final int STRIKE_THRU = 0x8;
  public static final int REVERSED = 0x10;
  public static final int OVERLINED = 0x20;
  public static final int LEFTLINED = 0x40;
  public static final int SELECTED = 0x80;

  private static final java.lang.String lib = "Printer";
  private static CountDownLatch countDownLatch;
  /**
   * Every button of the dialog releases the same latch, so any of the three ends the wait in
   * closeForReal.
   */
  private static final IPWDialogActions onClickListener = new IPWDialogActions() {
    @Override
    public void onPositiveButtonClick(java.lang.String pwdText) {
      countDownLatch.countDown();
    }

    @Override
    public void onNegativeButtonClick() {
      countDownLatch.countDown();
    }

    @Override
    public void onSendEmailButtonClick(java.lang.String path, PWBitmapHolder pwBitmapModel) {
      countDownLatch.countDown();
    }
  };

  // Contains lines of text for the printout.
  static ArrayList<java.lang.String> strings = new ArrayList<>();
  // Aggregates the contents of strings.
  static final StringBuffer stringBuffer = new StringBuffer();

  // Largest value in millis a dialog box will be shown.
  static long maximumWait = 5000;

  // Time of the last printer close function
  // Helps to decide when to open a delayed dialog box.
  static long lastCloseTick = 0;

  // Time of the first printer close
  // Helps to decide when to start a wait to open a dialog box.
  static long firstCloseTick = 0;

  // Reference to the timer thread
  static PrinterThread timerThread = null;

  private static PwDialogInterface.OnRequestListener onDialogListener;

  public static void setOnDialogListener(PwDialogInterface.OnRequestListener mOnDialogListener) {
    onDialogListener = mOnDialogListener;
  }

  // -------------------------------------------------------------
  // clearScreen method
  // -------------------------------------------------------------
  public static int clearScreen() {
    return Wmls2Java.wj.wmlsLibCallIEx(lib + ".clearScreen()");
  }

  // -------------------------------------------------------------
  // Close method
  // -------------------------------------------------------------
  public static java.lang.String close() {
    // Save a reference in time for further evaluation.
    lastCloseTick = System.currentTimeMillis();
    // If not already doing so, start a new thread and wait timer
    // that will deal with printing when all the printing in the
    // POS application flow is concluded.
    if ((timerThread == null)) {
      // Create a new timer object and start it
      timerThread = new PrinterThread();
      // A new PrinterThread is started only while timerThread is null. Later calls only move
      // lastCloseTick forward.
      timerThread.start();
    }
    // Save the first time the discounting wait is commanded.
    if ((firstCloseTick == 0)) {
      // It stays fixed until closeForReal resets it to 0, so a run of close calls keeps the
      // earliest time.
      firstCloseTick = lastCloseTick;
    }
    return "";
  }

  // Actual close method for delayed execution
  // Shows all the strings received as one dialog and waits for it to be dismissed.
  public static java.lang.String closeForReal() {
    // These are cleared first so that a close call made while the dialog is open starts a new
    // thread and a new batch.
    timerThread = null;
    firstCloseTick = 0;

    Timber.d( "Printer_close ");
    java.lang.String message = stringBuffer.toString();
    // The buffer is emptied before the dialog blocks, so lines printed meanwhile belong to the
    // next dialog.
    stringBuffer.setLength(0);
    if (message.length() > 0) {
      // setOnDialogListener must have been called before any close with buffered text. Otherwise
      // this call throws a NullPointerException. The latch is made before the dialog shows, so
      // an early press counts it down.
      countDownLatch = new CountDownLatch(1);
      onDialogListener.onDialogAlert(
        message, onClickListener
      );
      try {
        // Blocks the calling thread until a dialog button counts the latch down. On interruption
        // the wait ends and the lines are still discarded.
        countDownLatch.await();
      } catch (InterruptedException e) {
        Timber.e(e);
      }
    }

    strings.clear();
    return "";
  }

  // -------------------------------------------------------------
  // Open method
  // -------------------------------------------------------------
  public static java.lang.String open() {
    return "";
  }

  // -------------------------------------------------------------
  // Print method
  // -------------------------------------------------------------
  public static int print(java.lang.String printString) {
    return printLn(printString);
  }

  // -------------------------------------------------------------
  // PrintEx method
  // -------------------------------------------------------------
  public static int printEx(java.lang.String printString, int attribute, boolean align) {
    // attribute and align are not used. Every variant ends as one plain line.
    return printLn(printString);
  }

  public static int printLogo(java.lang.String imgName) {
    return 0;
  }

  public static int printLn(java.lang.String printString) {
    Timber.d( "Printer_printLn " + printString);
    // Each line is stored twice: joined with newlines for the dialog text, and separately in
    // strings.
    stringBuffer.append(printString + "\n");
    strings.add(printString);
    Timber.d("<printLogo> " + printString + "</printLogo>");
    return 0;
  }

  public static boolean setHeightMode(int heightMode) {
    return Wmls2Java.wj.wmlsLibCallBEx(lib + ".setHeightMode(" + heightMode + ")");
  }

  public static boolean setHeightMode(double heightMode) {
    return Wmls2Java.wj.wmlsLibCallBEx(lib + ".setHeightMode(" + heightMode + ")");
  }

  public static boolean setWidthMode(int widthMode) {
    return Wmls2Java.wj.wmlsLibCallBEx(lib + ".setWidthMode(" + widthMode + ")");
  }

  public static boolean setWidthMode(double widthMode) {
    return Wmls2Java.wj.wmlsLibCallBEx(lib + ".setWidthMode(" + widthMode + ")");
  }

}
