/*
 * Lists up to 34 companies from vMenuEmp0 to vMenuEmp33. A pick routes through valServEmpresa with
 * the company id and a follow-up URL that builds that company's service menu.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public  class posserv_menuEmp extends FragmentMenu
{
	@Override
	public ArrayList fillMenu()
	{
		ArrayList arrMenu = new ArrayList();

		for(int i = 0; i < 34; i++)
			addMenuOption(arrMenu, WMLBrowser.getVar("vMenuEmp" + String.valueOf(i)), "");

		return arrMenu;
	}

	@Override
	public void click(int pos)
	{
		// Values are stored as variable references, not resolved text: for pos 3, vEmpresa becomes
		// $(vMenuEmpId3) and vUrlAfterEmp ends in buildMenuPosserv('$(vMenuEmpId3)').
		WMLBrowser.setVar("vEmpresa", "$(vMenuEmpId" + String.valueOf(pos) + ")");

		WMLBrowser.setVar("servTitle", "$(vMenuEmp" + String.valueOf(pos) + ")");
		WMLBrowser.setVar("vUrlAfterEmp", "$(P)posserv.wsc#buildMenuPosserv('$(vMenuEmpId" + String.valueOf(pos) + ")')");

		WMLBrowser.go("$(P)posserv.wsc#valServEmpresa");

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

			click(key);
		}
	}

	@Override
	public void fillTitle()
	{
		WMLBrowser.setVar("VWBACK", "$(PUIDLE)");

		String title = WMLBrowser.getVar("servTitle");

		// An empty servTitle falls back to a fixed heading.
		if (title.isEmpty())
			title = "MENU EMP";

		setTitleText(title);
	} 
}
