/*
 * Shows one page of list lines with vTela set to lista, and starts the pin pad and a 30-second
 * timer. Any key or card event stops the pin pad and runs listaPaginada again for the next step.
 * On timeout, checkTimer runs rather than cancel.
 */
package com.sylefen.pwjar.cards;

import android.os.CountDownTimer;

import com.sylefen.pwjar.fragments.FragmentIdle;
import com.renmevik.wmlsjava.WMLBrowser;

public  class posserv_listaPaginada extends FragmentIdle
{
	@Override
	public void click()
	{
		stopPinPad();

		WMLBrowser.go("$(P)posserv3.wsc#listaPaginada()");

		countDownTimer.cancel();
		((MainActivity) getActivity()).endFragment();
	}

	@Override
	public void fillTitle()
	{
		WMLBrowser.setVar("vTela", "lista");

		WMLBrowser.setVar("VWKIDL", "");
		setTitleText(WMLBrowser.substVar("$(vTitleDesInsCard)\n$(vDadosVisor1)\n$(vDadosVisor2)\n$(vDadosVisor3)\n$(vDadosVisor4)\n$(vLinhas)\n$(vLinhaMasDatos)", "var"));

		countDownTimer = new CountDownTimer(30000, 100)
		{
			@Override
			public void onTick(long millisUntilFinished)
			{
			}

			@Override
			public void onFinish()
			{
				WMLBrowser.go("$(P)posserv3.wsc#checkTimer()");

				((MainActivity) getActivity()).endFragment();
			}
		}.start();

		startPinPad();
	} 
}
