/*
 * Input card titled CONFIGURACION HOST ALT / PUERTO that edits vPuertoSecundario, prefilled from
 * $(WT01PuertoSecundario). okClick stores the field, calls setValor in cfgConexion.wsc with
 * vPuertoSecundario, WT01PuertoSecundario and menuCfgHostAlt, and ends the fragment. fillTitle
 * sets VWBACK to #menuCfgHostAlt.
 */
package com.sylefen.pwjar.cards;

import com.renmevik.wmlsjava.WMLBrowser;

public class cfgConGprs_cfgIpHostAltPuerto extends com.sylefen.pwjar.fragments.FragmentInput {
	@Override
	public void okClick() 
	{
		setInputVal(1);
		WMLBrowser.go("$(P)cfgConexion.wsc#setValor('vPuertoSecundario', 'WT01PuertoSecundario', 'menuCfgHostAlt')");
		
		((MainActivity)this.getActivity()).endFragment();
	}

	@Override
	public void fillTitle() 
	{
		WMLBrowser.setVar("VWBACK", "#menuCfgHostAlt");		
		setTitleText(WMLBrowser.substVar("CONFIGURACION HOST ALT\nPUERTO", "var"));
		enableOkButton();
		
		// First field
		setLabelText		(1, "");
		// Format 5N allows up to five digits in WML format notation, so values up to 99999 can be
		// typed, right-aligned.
		setEditTextAttribs	(1, 
							 "vPuertoSecundario", 		// setName
							 "$(WT01PuertoSecundario)", 	// setValue
							 "5N", 					// setFormat
							 "",							// setEmptyOk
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
