/*
 * Input card titled CONFIGURACION GPRS ALT / APN. fillTitle shows field 1 as vApnAlt, prefilled
 * from $(WAApnAlt) with format 30m, and sets VWBACK to #menuCfgGprsAlt. okClick stores the field,
 * calls setValor in cfgConexion.wsc with vApnAlt, WAApnAlt and menuCfgGprsAlt, then ends the
 * fragment.
 */
package com.sylefen.pwjar.cards;

import com.renmevik.wmlsjava.WMLBrowser;

public class cfgConGprs_cfgGprsAltApn extends com.sylefen.pwjar.fragments.FragmentInput {
	@Override
	public void okClick() 
	{
		// setInputVal comes before go, so the value named vApnAlt is set by the time setValor
		// receives that name.
		setInputVal(1);
		WMLBrowser.go("$(P)cfgConexion.wsc#setValor('vApnAlt', 'WAApnAlt', 'menuCfgGprsAlt')");	
		
		((MainActivity)this.getActivity()).endFragment();
	}

	@Override
	public void fillTitle() 
	{
		WMLBrowser.setVar("VWBACK", "#menuCfgGprsAlt");		
		setTitleText(WMLBrowser.substVar("CONFIGURACION GPRS ALT\nAPN", "var"));
		enableOkButton();
		
		// First field
		setLabelText	(1,	"");
		setEditTextAttribs	(1, 
							 "vApnAlt", 				// setName
							 "$(WAApnAlt)", 			// setValue
							 "30m", 					// setFormat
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
