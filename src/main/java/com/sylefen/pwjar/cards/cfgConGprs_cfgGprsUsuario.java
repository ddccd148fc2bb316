/*
 * Input card titled CONFIGURACION GPRS / USUARIO that edits vUsuario, prefilled from $(WAUsuario)
 * with format 30m. okClick stores the field, calls setValor in cfgConexion.wsc with vUsuario,
 * WAUsuario and menuCfgGprs, and ends the fragment. VWBACK is #menuCfgGprs.
 */
package com.sylefen.pwjar.cards;

import com.renmevik.wmlsjava.WMLBrowser;

public class cfgConGprs_cfgGprsUsuario extends com.sylefen.pwjar.fragments.FragmentInput {
	@Override
	public void okClick() 
	{
		setInputVal(1);
		// The field is stored first, because setValor receives only the name vUsuario and not its
		// value.
		WMLBrowser.go("$(P)cfgConexion.wsc#setValor('vUsuario', 'WAUsuario', 'menuCfgGprs')");
		
		((MainActivity)this.getActivity()).endFragment();
	}

	@Override
	public void fillTitle() 
	{
		WMLBrowser.setVar("VWBACK", "#menuCfgGprs");		
		setTitleText(WMLBrowser.substVar("CONFIGURACION GPRS\nUSUARIO", "var"));
		enableOkButton();
		
		// First field
		setLabelText	(1,	"");
		setEditTextAttribs	(1, 
							 "vUsuario", 			// setName
							 "$(WAUsuario)", 	// setValue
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
