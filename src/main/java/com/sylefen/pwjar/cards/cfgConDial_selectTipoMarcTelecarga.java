/*
 * Two-option menu titled DIAL UP TELECARGA / ESPERAR TONO?: NO stores "5" and SI stores "-5" in
 * vEsperarTonoTelecarga, then control goes to setValorDial in cfgConexion.wsc with that name,
 * WAEsperarTonoTelecarga and menuCfgDialTelecarga. fillTitle sets VWBACK to #menuCfgDialTelecarga,
 * and every click ends the fragment.
 */
package com.sylefen.pwjar.cards;

import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class cfgConDial_selectTipoMarcTelecarga extends com.sylefen.pwjar.fragments.FragmentMenu {
	
	@Override
	public ArrayList fillMenu() {
		ArrayList vecOpciones;
		
		vecOpciones = new ArrayList();

		addMenuOption(vecOpciones, " NO ", "");
		addMenuOption(vecOpciones, " SI ", "");
				
		
		return vecOpciones;
	}
	
	@Override
	public void click(int idx) 
	{
		switch (idx)
		{
			case 0:
				// The value is a string: index 0 (NO) gives "5" and index 1 (SI) gives "-5", so
				// the two cases differ only in the sign.
				WMLBrowser.setVar("vEsperarTonoTelecarga","5");
				WMLBrowser.go("$(P)cfgConexion.wsc#setValorDial('vEsperarTonoTelecarga', 'WAEsperarTonoTelecarga', 'menuCfgDialTelecarga')");
					
			break;

			case 1:
				WMLBrowser.setVar("vEsperarTonoTelecarga","-5");
				WMLBrowser.go("$(P)cfgConexion.wsc#setValorDial('vEsperarTonoTelecarga', 'WAEsperarTonoTelecarga', 'menuCfgDialTelecarga')");			
			break;
			
			default:
			break;
		}
	
		((MainActivity)this.getActivity()).endFragment();
	}
	
	@Override
	public void fillTitle() 
	{
		WMLBrowser.setVar("VWBACK", "#menuCfgDialTelecarga");		
		setTitleText(WMLBrowser.substVar("DIAL UP TELECARGA\nESPERAR TONO?", "var"));
	}
}
