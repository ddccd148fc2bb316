/*
 * Input card titled CONFIGURACION GPRS / APN that edits vApn, prefilled from $(WAApn). okClick
 * stores the field, calls setValor in cfgConexion.wsc with vApn, WAApn and menuCfgGprs, and ends
 * the fragment. fillTitle sets VWBACK to #menuCfgGprs.
 */
package com.sylefen.pwjar.cards;

import com.renmevik.wmlsjava.WMLBrowser;

public class cfgConGprs_cfgGprsApn extends com.sylefen.pwjar.fragments.FragmentInput {
	@Override
	public void okClick() 
	{
		setInputVal(1);
		WMLBrowser.go("$(P)cfgConexion.wsc#setValor('vApn', 'WAApn', 'menuCfgGprs')");	
		
		((MainActivity)this.getActivity()).endFragment();
	}

	@Override
	public void fillTitle() 
	{
		WMLBrowser.setVar("VWBACK", "#menuCfgGprs");		
		setTitleText(WMLBrowser.substVar("CONFIGURACION GPRS\nAPN", "var"));
		enableOkButton();
		
		// First field
		setLabelText	(1,	"");
		// Format 30m means, in WML format notation, up to 30 characters of any kind, shown
		// left-aligned.
		setEditTextAttribs	(1, 
							 "vApn", 		// setName
							 "$(WAApn)", 	// setValue
							 "30m", 			// setFormat
							 "",				// setEmptyOk
							 "left", 			// setAlignment
							 "", 				// setTitle
							 "", 				// setConfirm
							 ".", 				// setDelimiter
							 "", 				// setMinLength
							 "", 				// setMaxLength
							 "true", 			// setAllowCancel
							 "", 				// setDisallowBack
							 "");				// setDisallowResume

	}
}
