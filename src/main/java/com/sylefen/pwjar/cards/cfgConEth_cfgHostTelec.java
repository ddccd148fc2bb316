/*
 * Single-field input card titled CONFIGURACION HOST TELEC. / ALIAS:HOST. fillTitle builds field 1
 * as vHost01, prefilled from $(VNHOST1) with format 50m. okClick stores the field, goes to
 * saveAliasTelecar in cfgConexion.wsc and then ends the fragment.
 */
package com.sylefen.pwjar.cards;

import com.renmevik.wmlsjava.WMLBrowser;

public class cfgConEth_cfgHostTelec extends com.sylefen.pwjar.fragments.FragmentInput {
	@Override
	public void okClick() 
	{
		// setInputVal(1) runs before go, so whatever it records for field 1 is in place when
		// saveAliasTelecar runs.
		setInputVal(1);
		WMLBrowser.go("$(P)cfgConexion.wsc#saveAliasTelecar()");
		
		((MainActivity)this.getActivity()).endFragment();
	}

	@Override
	public void fillTitle() 
	{
		setTitleText(WMLBrowser.substVar("CONFIGURACION HOST TELEC.\nALIAS:HOST", "var"));
		enableOkButton();
		
		// First field
		setLabelText	(1,	"");
		setEditTextAttribs	(1, 
							 "vHost01", 				// setName
							 "$(VNHOST1)", 			// setValue
							 "50m", 					// setFormat
							 "",							// setEmptyOk
							 "left", 						// setAlignment
							 "", 							// setTitle
							 "", 							// setConfirm
							 ".", 							// setDelimiter
							 "", 							// setMinLength
							 "", 							// setMaxLength
							 "true", 						// setAllowCancel
							 "", 							// setDisallowBack
							 "");							// setDisallowResume
		
	}
}
