/*
 * Shows a two-entry benefits menu, banks or companies, and hands the choice to the posserv script.
 * fillMenu builds the entries, and click or a matching keypad key picks one. fillTitle sets the
 * back target to idle.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public  class posserv_canje extends FragmentMenu
{
	@Override
	public ArrayList fillMenu()
	{
		ArrayList arrMenu = new ArrayList();

		addMenuOption(arrMenu, "BENEF. BANCOS", "");
		addMenuOption(arrMenu, "BENEF. EMPRESAS", "");

		return arrMenu;
	}

	@Override
	public void click(int pos)
	{
		switch(pos)
		{
			case 0:
			{
				// Back now points at this canje card, so leaving the benefit menu returns here
				// instead of to idle.
				WMLBrowser.setVar("VWBACK", "$(P)posserv.wml#canje");
				WMLBrowser.setVar("servTitle", "BENEF. BANCOS");
				WMLBrowser.go("$(P)posserv.wsc#buildBenefMenu(1)");
				break;
			}
			case 1:
			{
				WMLBrowser.setVar("VWBACK", "$(P)posserv.wml#canje");
				WMLBrowser.setVar("servTitle", "BENEF. EMPRESAS");
				WMLBrowser.go("$(P)posserv.wsc#buildBenefMenu(2)");
				break;
			}
		}

		((MainActivity) getActivity()).endFragment();
	}

	@Override
	public void softKeyboardOnKey(int key)
	{
		if (arrayAccessKey.contains(key))
		{
			WMLBrowser.setVar("userevent", "keypad");
			WMLBrowser.setVar("userkey", key + "");
			WMLBrowser.setVar("userkeynum", key + "");

			// The key number is used as the menu position, so key 0 picks banks and key 1 picks
			// companies.
			click(key);
		}
	}

	@Override
	public void fillTitle()
	{
		WMLBrowser.setVar("VWBACK", "$(PUIDLE)");
		setTitleText("CANJE");

		((MainActivity) getActivity()).enableDrawer();
	}
}
