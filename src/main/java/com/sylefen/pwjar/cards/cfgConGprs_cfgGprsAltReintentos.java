/*
 * Input card titled CONFIGURACION GPRS / REINTENTOS that edits vGprsReintentosAlt, prefilled from
 * $(WAGprsReintentosAlt). okClick stores the field, calls setValor in cfgConexion.wsc with
 * vGprsReintentosAlt, WAGprsReintentosAlt and menuCfgGprsAlt, and ends the fragment. fillTitle
 * sets VWBACK to #menuCfgGprsAlt.
 */
package com.sylefen.pwjar.cards;

import com.renmevik.wmlsjava.WMLBrowser;

public class cfgConGprs_cfgGprsAltReintentos extends com.sylefen.pwjar.fragments.FragmentInput {
	@Override
	public void okClick() 
	{
		setInputVal(1);
		WMLBrowser.go("$(P)cfgConexion.wsc#setValor('vGprsReintentosAlt', 'WAGprsReintentosAlt', 'menuCfgGprsAlt')");
		
		((MainActivity)this.getActivity()).endFragment();
	}

	@Override
	public void fillTitle() 
	{
		WMLBrowser.setVar("VWBACK", "#menuCfgGprsAlt");		
		setTitleText(WMLBrowser.substVar("CONFIGURACION GPRS\nREINTENTOS", "var"));
		enableOkButton();
		
		// First field
		setLabelText	(1,	"");
		// In WML format notation 1N means at most one digit, so the entry is a single number from
		// 0 to 9, shown right-aligned.
		setEditTextAttribs	(1, 
							 "vGprsReintentosAlt", 	// setName
							 "$(WAGprsReintentosAlt)", // setValue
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
