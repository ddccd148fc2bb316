package com.sylefen.pwjar.cards;

import com.renmevik.wmlsjava.WMLBrowser;

public class cfgConGprs_cfgIpHostAltParamEspTmoCon extends com.sylefen.pwjar.fragments.FragmentInput {
	@Override
	public void okClick() 
	{
		// The field is stored first because setValor receives vIpHostAltTmoCon by name, together
		// with WAIpHostAltTmoCon and menuCfgIpHostAltParamEsp.
		setInputVal(1);
		WMLBrowser.go("$(P)cfgConexion.wsc#setValor('vIpHostAltTmoCon', 'WAIpHostAltTmoCon', 'menuCfgIpHostAltParamEsp')");
		
		((MainActivity)this.getActivity()).endFragment();
	}

	@Override
	public void fillTitle() 
	{
		WMLBrowser.setVar("VWBACK", "#menuCfgIpHostAltParamEsp");		
		setTitleText(WMLBrowser.substVar("CONEXION\nTIEMPO CONEXION", "var"));
		enableOkButton();
		
		// First field
		setLabelText	(1,	"");
		// The "2N" format allows up to two digits, so values range from 0 to 99.
		setEditTextAttribs	(1, 
							 "vIpHostAltTmoCon", 		// Name
							 "$(WAIpHostAltTmoCon)",	// Value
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
