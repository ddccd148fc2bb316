/*
 * Builds a 17-entry service menu: the first entry is the merchant option from vaCOMERCIO and the
 * next 16 come from vMenuServ0 to vMenuServ15. A pick at position 0 shows the merchant data. Any
 * other pick stores a service id reference in vFuncion and runs valServFunction. Keypad keys reuse
 * click with the key as the position, and fillTitle shows servTitle or a fixed fallback.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public  class posserv_menuServ extends FragmentMenu
{
	@Override
	public ArrayList fillMenu()
	{
		ArrayList arrMenu = new ArrayList();

		// Position 0 is the merchant entry, which shifts every service entry one place down from
		// its menu position.
		addMenuOption(arrMenu, WMLBrowser.getVar("vaCOMERCIO"), "");
		addMenuOption(arrMenu, WMLBrowser.getVar("vMenuServ0"), "");
		addMenuOption(arrMenu, WMLBrowser.getVar("vMenuServ1"), "");
		addMenuOption(arrMenu, WMLBrowser.getVar("vMenuServ2"), "");
		addMenuOption(arrMenu, WMLBrowser.getVar("vMenuServ3"), "");
		addMenuOption(arrMenu, WMLBrowser.getVar("vMenuServ4"), "");
		addMenuOption(arrMenu, WMLBrowser.getVar("vMenuServ5"), "");
		addMenuOption(arrMenu, WMLBrowser.getVar("vMenuServ6"), "");
		addMenuOption(arrMenu, WMLBrowser.getVar("vMenuServ7"), "");
		addMenuOption(arrMenu, WMLBrowser.getVar("vMenuServ8"), "");
		addMenuOption(arrMenu, WMLBrowser.getVar("vMenuServ9"), "");
		addMenuOption(arrMenu, WMLBrowser.getVar("vMenuServ10"), "");
		addMenuOption(arrMenu, WMLBrowser.getVar("vMenuServ11"), "");
		addMenuOption(arrMenu, WMLBrowser.getVar("vMenuServ12"), "");
		addMenuOption(arrMenu, WMLBrowser.getVar("vMenuServ13"), "");
		addMenuOption(arrMenu, WMLBrowser.getVar("vMenuServ14"), "");
		addMenuOption(arrMenu, WMLBrowser.getVar("vMenuServ15"), "");

		return arrMenu;
	}

	@Override
	public void click(int pos)
	{
		// Each service case stores the id reference one below the position, so pos 5 writes
		// $(vServId4) and pos 16 writes $(vServId15).
		switch(pos)
		{
			case 0:
			{
				WMLBrowser.go("$(P)posserv.wsc#showComercio()");
				break;
			}
			case 1:
			{
				WMLBrowser.setVar("vFuncion", "$(vServId0)");
				break;
			}
			case 2:
			{
				WMLBrowser.setVar("vFuncion", "$(vServId1)");
				break;
			}
			case 3:
			{
				WMLBrowser.setVar("vFuncion", "$(vServId2)");
				break;
			}
			case 4:
			{
				WMLBrowser.setVar("vFuncion", "$(vServId3)");
				break;
			}
			case 5:
			{
				WMLBrowser.setVar("vFuncion", "$(vServId4)");
				break;
			}
			case 6:
			{
				WMLBrowser.setVar("vFuncion", "$(vServId5)");
				break;
			}
			case 7:
			{
				WMLBrowser.setVar("vFuncion", "$(vServId6)");
				break;
			}
			case 8:
			{
				WMLBrowser.setVar("vFuncion", "$(vServId7)");
				break;
			}
			case 9:
			{
				WMLBrowser.setVar("vFuncion", "$(vServId8)");
				break;
			}
			case 10:
			{
				WMLBrowser.setVar("vFuncion", "$(vServId9)");
				break;
			}
			case 11:
			{
				WMLBrowser.setVar("vFuncion", "$(vServId10)");
				break;
			}
			case 12:
			{
				WMLBrowser.setVar("vFuncion", "$(vServId11)");
				break;
			}
			case 13:
			{
				WMLBrowser.setVar("vFuncion", "$(vServId12)");
				break;
			}
			case 14:
			{
				WMLBrowser.setVar("vFuncion", "$(vServId13)");
				break;
			}
			case 15:
			{
				WMLBrowser.setVar("vFuncion", "$(vServId14)");
				break;
			}
			case 16:
			{
				WMLBrowser.setVar("vFuncion", "$(vServId15)");
				break;
			}
		}

		// Position 0 has already navigated to showComercio, so only the other positions go on to
		// valServFunction.
		if (pos != 0)
			WMLBrowser.go("$(P)posserv.wsc#valServFunction");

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

			// The key value is taken directly as the menu position, so key 0 opens the merchant
			// entry.
			click(key);
		}
	}

	@Override
	public void fillTitle()
	{
		String title = WMLBrowser.getVar("servTitle");

		// canje and menuEmp set servTitle before moving on; when it is empty, the heading falls
		// back to MENU SERV.
		if (title.isEmpty())
			title = "MENU SERV";

		setTitleText(title);

		((MainActivity) getActivity()).enableDrawer();
	}
}
