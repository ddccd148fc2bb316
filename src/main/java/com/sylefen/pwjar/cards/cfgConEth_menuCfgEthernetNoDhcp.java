/*
 * Single-field input card titled CONFIGURACION POS ETH with the label IP LOCAL. Field 1 is vNIP in
 * the dotted NNN.NNN.NNN.NNN format, prefilled from $(VNIP). okClick stores it, goes to
 * saveEthernetSettings in cfgConexion.wsc and ends the fragment.
 */
package com.sylefen.pwjar.cards;

import com.renmevik.wmlsjava.WMLBrowser;

public class cfgConEth_menuCfgEthernetNoDhcp extends com.sylefen.pwjar.fragments.FragmentInput {
	@Override
	public void okClick() 
	{
		setInputVal(1);
		WMLBrowser.go("$(P)cfgConexion.wsc#saveEthernetSettings()");
		
		((MainActivity)this.getActivity()).endFragment();
	}

	@Override
	public void fillTitle() 
	{
		setTitleText("CONFIGURACION POS ETH");
		enableOkButton();
		
		setLabelText	(1,	"\n\t\t\t\tIP LOCAL\n\t\t\t\t");
		// Unlike the host alias field, this one is right-aligned for the dotted format and sets
		// DisallowBack to true.
		setEditTextAttribs	(1, 
							 "vNIP", 			// setName
							 "$(VNIP)", 			// setValue
							 "NNN.NNN.NNN.NNN", 	// setFormat
							 "",					// setEmptyOk
							 "right", 				// setAlignment
							 "", 					// setTitle
							 "", 					// setConfirm
							 ".", 					// setDelimiter
							 "", 					// setMinLength
							 "", 					// setMaxLength
							 "true", 				// setAllowCancel
							 "true",				// setDisallowBack
							 "");					// setDisallowResume
		
	}
}
