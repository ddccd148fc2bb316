/*
 * Defines a listener for message, alert and confirm dialogs, each answered with a string; Printer
 * hands one to SmartphonePrinter only when isSmartPhone is set.
 */
package com.renmevik.wmlsjava;

import br.com.sollavex.novastecnologias.android.ui.generic.dialog.IPWDialogActions;

public interface PwDialogInterface {
	interface OnRequestListener {
		java.lang.String onDialogMessage(java.lang.String text);
		java.lang.String onDialogAlert(java.lang.String text, IPWDialogActions actions);
		java.lang.String onDialogConfirm(java.lang.String msg, java.lang.String style, java.lang.String labels, IPWDialogActions actions);
	}
}
