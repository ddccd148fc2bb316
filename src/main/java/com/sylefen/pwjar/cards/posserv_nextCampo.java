/*
 * Shows the field vDescCampo with its label, format and length from browser variables, and offers
 * OK or cancel. OK copies the entry and runs goSend('2'), and cancel goes to PUCANCEL. If neither
 * happens first, the short timer forwards to vUrlConfirmaCampo.
 */
package com.sylefen.pwjar.cards;

import android.os.CountDownTimer;

import com.sylefen.pwjar.fragments.FragmentInput;
import com.renmevik.wmlsjava.WMLBrowser;

public  class posserv_nextCampo extends FragmentInput
{
	@Override
	public void okClick()
	{
		setInputVal(1);
		WMLBrowser.go("$(P)posserv.wsc#goSend('2')");

		// Stopping the timer here keeps it from also jumping to vUrlConfirmaCampo after goSend.
		countDownTimer.cancel();
		((MainActivity) getActivity()).endFragment();
	}

	@Override
	public void cancelClick()
	{
		WMLBrowser.go("@$(PUCANCEL)");

		// Cancel also stops the timer, so only the PUCANCEL navigation takes effect.
		countDownTimer.cancel();
		((MainActivity) getActivity()).endFragment();
	}

	@Override
	public void fillTitle()
	{
		setTitleText(WMLBrowser.substVar("$(vTitleDesInsCard)\n$(vLabelCampo):", "var"));
		enableOkButton();
		enableCancelButton();

		// Moves on to the confirmation URL almost immediately unless the user acts first
		countDownTimer = new CountDownTimer(200, 100)
		{
			@Override
			public void onTick(long millisUntilFinished)
			{
			}

			@Override
			public void onFinish()
			{
				WMLBrowser.go("$(vUrlConfirmaCampo)");

				((MainActivity) getActivity()).endFragment();
			}
		}.start();

		setLabelText(1, "");
		setEditTextAttribs(1, "vDescCampo", "", WMLBrowser.getVar("vFormatCampo"), WMLBrowser.getVar("vTypeCampo"), "right", WMLBrowser.getVar("vLongCampo"), WMLBrowser.getVar("vSize"), ".", "", "", "true", "", "");
	}
}
