/*
 * Offers points redemption or annulment under a 30-second timeout. Each choice writes its function
 * code to vFuncion and runs valServEmpresa. The timer is only created in fillTitle, so click
 * depends on fillTitle having run first.
 */
package com.sylefen.pwjar.cards;

import android.os.CountDownTimer;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public  class posserv_menuBBVA extends FragmentMenu
{
	@Override
	public ArrayList fillMenu()
	{
		ArrayList arrMenu = new ArrayList();

		addMenuOption(arrMenu, "- CANJE PUNTOS", "");
		addMenuOption(arrMenu, "- ANULACION", "");

		return arrMenu;
	}

	@Override
	public void click(int pos)
	{
		switch(pos)
		{
			case 0:
			{
				WMLBrowser.setVar("vFuncion", "109");
				WMLBrowser.go("$(P)posserv.wsc#valServEmpresa");

				break;
			}
			case 1:
			{
				WMLBrowser.setVar("vFuncion", "110");
				WMLBrowser.go("$(P)posserv.wsc#valServEmpresa");

				break;
			}
		}

		countDownTimer.cancel();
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

			// Key 0 or 1 picks the matching option; other accepted keys skip the switch but still
			// end the fragment.
			click(key);
		}
	}

	@Override
	public void fillTitle()
	{
		setTitleText(WMLBrowser.substVar("$(vTitleDesInsCard)", "var"));

		countDownTimer = new CountDownTimer(30000, 100)
		{
			@Override
			public void onTick(long millisUntilFinished)
			{
			}

			@Override
			public void onFinish()
			{
				// On timeout, control goes to the cancel URL held in PUCANCEL.
				WMLBrowser.go("$(PUCANCEL)");

				((MainActivity) getActivity()).endFragment();
			}
		}.start();
	} 
}
