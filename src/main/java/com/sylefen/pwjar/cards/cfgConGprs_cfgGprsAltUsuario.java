/*
 * Input card titled CONFIGURACION GPRS / USUARIO that edits vUsuarioAlt, prefilled from
 * $(WAUsuarioAlt) with format 30m. okClick stores the field, calls setValor in cfgConexion.wsc
 * with vUsuarioAlt, WAUsuarioAlt and menuCfgGprsAlt, and ends the fragment. VWBACK is
 * #menuCfgGprsAlt.
 */
package com.sylefen.pwjar.cards;

import com.renmevik.wmlsjava.WMLBrowser;

public class cfgConGprs_cfgGprsAltUsuario extends com.sylefen.pwjar.fragments.FragmentInput {
	@Override
	public void okClick() 
	{
		setInputVal(1);
		// setValor is given variable names, not values, so the field has to be stored by
		// setInputVal before this call.
		WMLBrowser.go("$(P)cfgConexion.wsc#setValor('vUsuarioAlt', 'WAUsuarioAlt', 'menuCfgGprsAlt')");
		
		((MainActivity)this.getActivity()).endFragment();
	}

	@Override
	public void fillTitle() 
	{
		WMLBrowser.setVar("VWBACK", "#menuCfgGprsAlt");		
		setTitleText(WMLBrowser.substVar("CONFIGURACION GPRS\nUSUARIO", "var"));
		enableOkButton();
		
		// First field
		setLabelText	(1,	"");
		setEditTextAttribs	(1, 
							 "vUsuarioAlt", 			// setName
							 "$(WAUsuarioAlt)", 	// setValue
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
