/*
 * Input card titled CONEXION / TIEMPO ESPECIALES RESPUESTA that edits vTemporizadorRptaAlt,
 * prefilled from $(WATemporizadorRptaAlt). okClick stores the field, calls setValor in
 * cfgConexion.wsc with vTemporizadorRptaAlt, WATemporizadorRptaAlt and menuCfgIpHostAltParamEsp,
 * and ends the fragment. VWBACK is #menuCfgIpHostAltParamEsp.
 */
package com.sylefen.pwjar.cards;

import com.renmevik.wmlsjava.WMLBrowser;

public class cfgConGprs_cfgIpHostAltParamEspTmoResp extends com.sylefen.pwjar.fragments.FragmentInput {
	@Override
	public void okClick() 
	{
		setInputVal(1);
		WMLBrowser.go("$(P)cfgConexion.wsc#setValor('vTemporizadorRptaAlt', 'WATemporizadorRptaAlt', 'menuCfgIpHostAltParamEsp')");
		
		((MainActivity)this.getActivity()).endFragment();
	}

	@Override
	public void fillTitle() 
	{
		WMLBrowser.setVar("VWBACK", "#menuCfgIpHostAltParamEsp");		
		setTitleText(WMLBrowser.substVar("CONEXION\nTIEMPO ESPECIALES RESPUESTA", "var"));
		enableOkButton();
		
		// First field
		setLabelText	(1,	"");
		// Format 2N allows at most two digits in WML format notation, so the value ranges from 0
		// to 99 and is right-aligned.
		setEditTextAttribs	(1, 
							 "vTemporizadorRptaAlt", 		// Name
							 "$(WATemporizadorRptaAlt)",	// Value
							 "2N", 		// Format
							 "",			// EmptyOK
							 "right", 		// Alignment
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
