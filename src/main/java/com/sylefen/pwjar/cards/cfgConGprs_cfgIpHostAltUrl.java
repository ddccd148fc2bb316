/*
 * Input card titled CONFIGURACION HOST ALT / URL that edits vURLSecundario, prefilled from
 * $(WT01URLSecundario). okClick stores the field, calls setValor in cfgConexion.wsc with
 * vURLSecundario, WT01URLSecundario and menuCfgHostAlt, and ends the fragment. VWBACK is
 * #menuCfgHostAlt.
 */
package com.sylefen.pwjar.cards;

import com.renmevik.wmlsjava.WMLBrowser;

public class cfgConGprs_cfgIpHostAltUrl extends com.sylefen.pwjar.fragments.FragmentInput {
	@Override
	public void okClick() 
	{
		setInputVal(1);
		WMLBrowser.go("$(P)cfgConexion.wsc#setValor('vURLSecundario', 'WT01URLSecundario', 'menuCfgHostAlt')");
		
		((MainActivity)this.getActivity()).endFragment();
	}

	@Override
	public void fillTitle() 
	{
		WMLBrowser.setVar("VWBACK", "#menuCfgHostAlt");		
		setTitleText(WMLBrowser.substVar("CONFIGURACION HOST ALT\nURL", "var"));
		enableOkButton();
		
		// First field
		setLabelText		(1, "");
		// Format 50m allows up to 50 characters of any kind, shown left-aligned, the same length
		// as the host alias field.
		setEditTextAttribs	(1, 
							 "vURLSecundario",	 		// Name
							 "$(WT01URLSecundario)",	// Value
							 "50m", 		// Format
							 "",					// EmptyOK
							 "left", 		// Alignment
							 "", 				// Title
							 "", 				// Confirm
							 ".", 			// Delimiter
							 "", 				// MinLength
							 "", 				// MaxLength
							 "true", 		// AllowCancel
							 "", 				// DisallowBack
							 "");			// DisallowResume

	}
}
