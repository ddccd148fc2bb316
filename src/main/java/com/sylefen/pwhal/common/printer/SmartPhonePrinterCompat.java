/*
 * Interface with one call that shows a PWDialogData and one that waits for the dialog to be
 * dismissed.
 */
package com.sylefen.pwhal.common.printer;

public interface SmartPhonePrinterCompat {
    void showSmartPhonePrinter(PWDialogData content);
    void waitUserDismissPrinterDialog();
}
