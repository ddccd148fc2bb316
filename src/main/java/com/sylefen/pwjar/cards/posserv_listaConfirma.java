/*
 * Shows a confirmation screen over the paged list, with the pin pad listening and a 30-second
 * timer running. A key or card event, or OK, returns to listaPaginada with vTela set to confirma.
 * If nothing happens before the timer ends, cancel in posserv3 runs instead.
 */
package com.sylefen.pwjar.cards;

import android.os.CountDownTimer;

import com.sylefen.pwjar.fragments.FragmentIdle;
import com.renmevik.wmlsjava.WMLBrowser;

public  class posserv_listaConfirma extends FragmentIdle
{
	@Override
	public void click()
	{
		stopPinPad();

		WMLBrowser.go("$(P)posserv3.wsc#listaPaginada()");

		// Cancelling stops the 30-second timer from also firing cancel after the answer was sent.
		countDownTimer.cancel();
		((MainActivity) getActivity()).endFragment();
	}

	@Override
	public void okClick()
	{
		// OK answers SI as the Enter key (0d) does: listaPaginada takes a touched key from vKeyTouch.
		WMLBrowser.setVar("userkey", "0d");
		WMLBrowser.setVar("vKeyTouch", "118");
		click();
	}

	@Override
	public void fillTitle()
	{
		WMLBrowser.setVar("vTela", "confirma");

		WMLBrowser.setVar("VWKIDL", "");
		setTitleText(WMLBrowser.substVar("$(vTitleDesInsCard)\n\n$(vDadosVisor1)\n$(vDadosVisor2)\n$(vDadosVisor3)\n$(vDadosVisor4)\n$(vMENUPS)", "var"));

		countDownTimer = new CountDownTimer(30000, 100)
		{
			@Override
			public void onTick(long millisUntilFinished)
			{
			}

			@Override
			public void onFinish()
			{
				WMLBrowser.go("$(P)posserv3.wsc#cancel()");

				((MainActivity) getActivity()).endFragment();
			}
		}.start();

		startPinPad();
	} 
}
