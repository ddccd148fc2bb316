/*
 * Prompts for a card swipe with the pin pad on; the first key or card event stops the pin pad and
 * hands userevent and userkey to cardEvent.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentIdle;
import com.renmevik.wmlsjava.WMLBrowser;

public  class posserv_servDescCampoTarjN extends FragmentIdle
{
	@Override
	public void click()
	{
		stopPinPad();

		WMLBrowser.go("$(P)posserv.wsc#cardEvent('$(userevent)', '$(userkey)')");

		((MainActivity) getActivity()).endFragment();
	}

	@Override
	public void fillTitle()
	{
		setTitleText(WMLBrowser.substVar("$(vTitleDesInsCard)\nDESLICE TARJETA", "var"));

		startPinPad();
	}
}
