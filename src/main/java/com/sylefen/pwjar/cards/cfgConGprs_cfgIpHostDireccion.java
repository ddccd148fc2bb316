/*
 * Input card titled CONFIGURACION HOST / DIRECCION that edits vHostPrincipal in the dotted
 * NNN.NNN.NNN.NNN format, prefilled from $(WT01HostPrincipal). okClick stores the field, calls
 * setValor in cfgConexion.wsc with vHostPrincipal, WT01HostPrincipal and menuCfgIpHost, and ends
 * the fragment. fillTitle sets VWBACK to #menuCfgIpHost.
 */
package com.sylefen.pwjar.cards;

import com.renmevik.wmlsjava.WMLBrowser;

public class cfgConGprs_cfgIpHostDireccion extends com.sylefen.pwjar.fragments.FragmentInput {
	@Override
	public void okClick() 
	{
		setInputVal(1);		
		WMLBrowser.go("$(P)cfgConexion.wsc#setValor('vHostPrincipal', 'WT01HostPrincipal', 'menuCfgIpHost')");
		
		((MainActivity)this.getActivity()).endFragment();
	}

	@Override
	public void fillTitle() 
	{
		WMLBrowser.setVar("VWBACK", "#menuCfgIpHost");		
		setTitleText(WMLBrowser.substVar("CONFIGURACION HOST\nDIRECCION", "var"));
		enableOkButton();
		
		// First field
		setLabelText		(1, "");
		// As on the ALT address card, the field is right-aligned and sets DisallowBack to true,
		// while the text fields leave it empty.
		setEditTextAttribs	(1, 
							 "vHostPrincipal", 			// setName
							 "$(WT01HostPrincipal)", 	// setValue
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
