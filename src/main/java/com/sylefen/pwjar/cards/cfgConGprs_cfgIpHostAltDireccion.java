/*
 * Input card titled CONFIGURACION HOST ALT / DIRECCION that edits vHostSecundario in the dotted
 * NNN.NNN.NNN.NNN format, prefilled from $(WT01HostSecundario). okClick stores the field, calls
 * setValor in cfgConexion.wsc with vHostSecundario, WT01HostSecundario and menuCfgHostAlt, and
 * ends the fragment. VWBACK is #menuCfgHostAlt.
 */
package com.sylefen.pwjar.cards;

import com.renmevik.wmlsjava.WMLBrowser;

public class cfgConGprs_cfgIpHostAltDireccion extends com.sylefen.pwjar.fragments.FragmentInput {
	@Override
	public void okClick() 
	{
		setInputVal(1);
		WMLBrowser.go("$(P)cfgConexion.wsc#setValor('vHostSecundario', 'WT01HostSecundario', 'menuCfgHostAlt')");
		
		((MainActivity)this.getActivity()).endFragment();
	}

	@Override
	public void fillTitle() 
	{
		WMLBrowser.setVar("VWBACK", "#menuCfgHostAlt");		
		setTitleText(WMLBrowser.substVar("CONFIGURACION HOST ALT\nDIRECCION", "var"));
		enableOkButton();
		
		// First field
		setLabelText		(1, "");
		// Unlike the URL and port fields of the same menu, DisallowBack is true here, as it is on
		// the other dotted-address fields.
		setEditTextAttribs	(1, 
							 "vHostSecundario", 		// setName
							 "$(WT01HostSecundario)", 	// setValue
							 "NNN.NNN.NNN.NNN", 		// setFormat
							 "",						// setEmptyOk
							 "right", 					// setAlignment
							 "", 						// setTitle
							 "", 						// setConfirm
							 ".", 						// setDelimiter
							 "", 						// setMinLength
							 "", 						// setMaxLength
							 "true", 					// setAllowCancel
							 "true", 					// setDisallowBack
							 "");						// setDisallowResume

	}
}
