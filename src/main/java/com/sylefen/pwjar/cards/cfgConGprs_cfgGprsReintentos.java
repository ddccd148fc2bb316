/*
 * Input card titled CONFIGURACION GPRS / REINTENTOS that edits vGprsReintentos, prefilled from
 * $(WAGprsReintentos). okClick stores the field, calls setValor in cfgConexion.wsc with
 * vGprsReintentos, WAGprsReintentos and menuCfgGprs, and ends the fragment. fillTitle sets VWBACK
 * to #menuCfgGprs.
 */
package com.sylefen.pwjar.cards;

import com.renmevik.wmlsjava.WMLBrowser;

public class cfgConGprs_cfgGprsReintentos extends com.sylefen.pwjar.fragments.FragmentInput {
	@Override
	public void okClick() 
	{
		setInputVal(1);
		WMLBrowser.go("$(P)cfgConexion.wsc#setValor('vGprsReintentos', 'WAGprsReintentos', 'menuCfgGprs')");
		
		((MainActivity)this.getActivity()).endFragment();
	}

	@Override
	public void fillTitle() 
	{
		WMLBrowser.setVar("VWBACK", "#menuCfgGprs");		
		setTitleText(WMLBrowser.substVar("CONFIGURACION GPRS\nREINTENTOS", "var"));
		enableOkButton();
		
		// First field
		setLabelText	(1,	"");
		// Format 1N allows at most one digit in WML format notation, so the entry is a
		// right-aligned number from 0 to 9.
		setEditTextAttribs	(1, 
							 "vGprsReintentos", 	// setName
							 "$(WAGprsReintentos)", 	// setValue
							 "1N", 					// setFormat
							 "",						// setEmptyOk
							 "right", 					// setAlignment
							 "", 						// setTitle
							 "", 						// setConfirm
							 ".", 						// setDelimiter
							 "", 						// setMinLength
							 "", 						// setMaxLength
							 "true", 					// setAllowCancel
							 "", 						// setDisallowBack
							 "");						// setDisallowResume

	}
}
