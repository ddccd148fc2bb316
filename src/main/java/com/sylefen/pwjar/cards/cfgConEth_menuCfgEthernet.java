/*
 * Four-entry menu titled CONFIGURACION POS ETH. A selection reaches click either directly or from
 * softKeyboardOnKey, which passes the key code on as the index. Indices 0 to 3 go to
 * #menuEthernet, printEthernet in repConfig.wsc, an empty target and #menuCfgEthernet, and each
 * click then ends the fragment. fillTitle sets VWBACK to goMenuConexion in cfgConexion.wsc and
 * clears VWRESUME.
 */
package com.sylefen.pwjar.cards;

import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class cfgConEth_menuCfgEthernet extends com.sylefen.pwjar.fragments.FragmentMenu {
	
	@Override
	public ArrayList fillMenu() 
	{
		ArrayList vecOpciones;
		
		vecOpciones = new ArrayList();

		addMenuOption(vecOpciones, "CONFIGURACION ETHERNET", "");
		addMenuOption(vecOpciones, "IMPRESION CONFIGURACION", "");
		addMenuOption(vecOpciones, "PRUEBAS", "");		
		addMenuOption(vecOpciones, "GUARDAR", "");
		
		return vecOpciones;
	}
	
	@Override
	public void softKeyboardOnKey(int keyCode) {
		// Keys not in arrayAccessKey return here, so no variables are set and the fragment stays
		// open.
		if (!arrayAccessKey.contains(keyCode))
			return;

		WMLBrowser.setVar("userevent", "keypad");
		WMLBrowser.setVar("userkey", keyCode + "");
		WMLBrowser.setVar("userkeynum", keyCode + "");
		click(keyCode);				
	}
	
	@Override
	public void click(int idx) 
	{
		switch (idx)
		{
			case 0:
				WMLBrowser.go("#menuEthernet");
			break;
			
			case 1:
				WMLBrowser.go("$(P)repConfig.wsc#printEthernet()");
			break;
			
			case 2:
				WMLBrowser.go("");
			break;
			
			case 3:
				WMLBrowser.go("#menuCfgEthernet");
			break;
			
			default:
			break;
		}
	
		((MainActivity)this.getActivity()).endFragment();
	}
	
	@Override
	public void fillTitle() 
	{
		WMLBrowser.setVar("VWBACK", "$(P)cfgConexion.wsc#goMenuConexion");
		WMLBrowser.setVar("VWRESUME", "");
		setTitleText("CONFIGURACION POS ETH");
	}
}
