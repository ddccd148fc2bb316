/*
 * Input card titled CONFIGURACION GPRS / CLAVE ACCESO that edits vClaveAcceso, prefilled from
 * $(WAClaveAcceso) with format 30m. okClick stores the field, passes vClaveAcceso, WAClaveAcceso
 * and menuCfgGprs to setValor in cfgConexion.wsc, and ends the fragment.
 */
package com.sylefen.pwjar.cards;

import com.renmevik.wmlsjava.WMLBrowser;

public class cfgConGprs_cfgGprsClaveAcceso extends com.sylefen.pwjar.fragments.FragmentInput {
	@Override
	public void okClick() 
	{
		setInputVal(1);		
		WMLBrowser.go("$(P)cfgConexion.wsc#setValor('vClaveAcceso', 'WAClaveAcceso', 'menuCfgGprs')");

		((MainActivity)this.getActivity()).endFragment();
	}

	@Override
	public void fillTitle() 
	{
		// Back leads to #menuCfgGprs, the same menu that okClick gives setValor as its third
		// argument.
		WMLBrowser.setVar("VWBACK", "#menuCfgGprs");		
		setTitleText(WMLBrowser.substVar("CONFIGURACION GPRS\nCLAVE ACCESO", "var"));
		enableOkButton();
		
		// First field
		setLabelText	(1,	"");
		setEditTextAttribs	(1, 
							 "vClaveAcceso", 			// setName
							 "$(WAClaveAcceso)", 	// setValue
							 "30m", 					// setFormat
							 "",						// setEmptyOk
							 "left", 					// setAlignment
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
