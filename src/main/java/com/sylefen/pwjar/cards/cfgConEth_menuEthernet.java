/*
 * SI/NO menu titled CONFIGURACION POS ETH / UTILIZAR DHCP. SI sets vIsDHCP to DHCP and NO sets it
 * to MANUAL, and both then go to the same getConfigEthernet in cfgConexion.wsc, so the two cases
 * differ only in vIsDHCP. fillTitle sets VWBACK to $(PUIDLE), and each click ends the fragment.
 */
package com.sylefen.pwjar.cards;

import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class cfgConEth_menuEthernet extends com.sylefen.pwjar.fragments.FragmentMenu {
	
	@Override
	public ArrayList fillMenu() {
		ArrayList vecOpciones;
		
		vecOpciones = new ArrayList();

		addMenuOption(vecOpciones, " SI ", "");
		addMenuOption(vecOpciones, " NO ", "");
		
		return vecOpciones;
	}
	
	@Override
	public void click(int idx) 
	{
		switch (idx)
		{
			case 0:
				WMLBrowser.setVar("vIsDHCP", "DHCP");
				WMLBrowser.go("$(P)cfgConexion.wsc#getConfigEthernet()");
			break;
			
			case 1:
				WMLBrowser.setVar("vIsDHCP", "MANUAL");
				WMLBrowser.go("$(P)cfgConexion.wsc#getConfigEthernet()");
			break;

			default:
			break;
		}
	
		((MainActivity)this.getActivity()).endFragment();
	}
	
	@Override
	public void fillTitle() 
	{
		WMLBrowser.setVar("VWBACK", "$(PUIDLE)");
		setTitleText(WMLBrowser.substVar("CONFIGURACION POS ETH\nUTILIZAR DHCP", "var"));
	}
}
