/*
 * Callbacks a dialog calls on a negative click, on a positive click carrying a string, or on a
 * request to email a bug description with a screenshot.
 */
package br.com.sollavex.novastecnologias.android.ui.generic.dialog;

import com.sylefen.pwhal.common.util.PWBitmapHolder;

/**
 * Interface for the actions on the Dialog
 */
public interface IPWDialogActions {
	public void onNegativeButtonClick();
	public void onPositiveButtonClick(String clicked);
	public void onSendEmailButtonClick( String _bugDescription, PWBitmapHolder _screenshot );
}
