/*
 * Two-option menu titled PARAMETROS ESPECIALES / TIPO MARC.: choosing an option puts P or T into
 * vTipoMarcacion, then goes to setValorDial in cfgConexion.wsc with that variable's name,
 * WATipoMarcacion and menuDialParamEsp. fillTitle points VWBACK at #menuDialParamEsp. Each click
 * ends the fragment, even an index other than 0 or 1.
 */
package com.sylefen.pwjar.cards;

import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class cfgConDial_selectTipoMarc extends com.sylefen.pwjar.fragments.FragmentMenu {
	
	@Override
	public ArrayList fillMenu() {
		ArrayList vecOpciones;
		
		vecOpciones = new ArrayList();

		// List order sets the click index: PULSOS is 0 and TONO is 1.
		addMenuOption(vecOpciones, " PULSOS ", "");
		addMenuOption(vecOpciones, " TONO ", "");
				
		return vecOpciones;
	}
	
	@Override
	public void click(int idx) 
	{
		switch (idx)
		{
			case 0:
				WMLBrowser.setVar("vTipoMarcacion","P");	// Pulsos	
				WMLBrowser.go("$(P)cfgConexion.wsc#setValorDial('vTipoMarcacion', 'WATipoMarcacion', 'menuDialParamEsp')");
					
			break;

			case 1:
				WMLBrowser.setVar("vTipoMarcacion","T");	// Tono
				WMLBrowser.go("$(P)cfgConexion.wsc#setValorDial('vTipoMarcacion', 'WATipoMarcacion', 'menuDialParamEsp')");			
			break;
			
			default:
			break;
		}
	
		((MainActivity)this.getActivity()).endFragment();
	}
	
	@Override
	public void fillTitle() 
	{
		WMLBrowser.setVar("VWBACK", "#menuDialParamEsp");		
		setTitleText(WMLBrowser.substVar("PARAMETROS ESPECIALES\nTIPO MARC.", "var"));
	}
}
