/*
 * Reads a field that may hold a card number, either typed or taken from a card event. OK copies
 * the entry, and only when vDescCampo is not empty does it stop the pin pad and move to
 * vUrlConfirmaCampo; an empty entry leaves the screen open. A card event instead passes userevent
 * and userkey to cardEvent in posserv.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentInput;
import com.renmevik.wmlsjava.Lang;
import com.renmevik.wmlsjava.WMLBrowser;

public  class posserv_servDescCampoTarj extends FragmentInput
{
	@Override
	public void okClick()
	{
		setInputVal(1);

		if (!WMLBrowser.getVar("vDescCampo").isEmpty())
		{
			if (isCard())
				stopPinPad();

			WMLBrowser.go("$(vUrlConfirmaCampo)");

			((MainActivity) getActivity()).endFragment();
		}
	}

	@Override
	public void click()
	{
		if (isCard())
			stopPinPad();

		// The $(userevent) and $(userkey) references stay inside the quoted arguments, so
		// cardEvent receives them as text values.
		WMLBrowser.go("$(P)posserv.wsc#cardEvent('$(userevent)', '$(userkey)')");

		((MainActivity) getActivity()).endFragment();
	}

	@Override
	public void fillTitle()
	{
		setTitleText(WMLBrowser.substVar("$(vTitleDesInsCard)\n$(vLabelCampo):", "var"));
		enableOkButton();

		if (isCard())
			startPinPad();

		setFormatCampo();

		setLabelText(1, "");
		setEditTextAttribs(1, "vDescCampo", WMLBrowser.getVar("vDescCampo"), WMLBrowser.getVar("vFormatCampo"), WMLBrowser.getVar("vTypeCampo"), "right", WMLBrowser.getVar("vLongCampo"), WMLBrowser.getVar("vSize"), ".", "", "", "false", "", "");
	}

	private void setFormatCampo()
	{
		if (WMLBrowser.getVar("vFormatCampo").equals("15N"))
			WMLBrowser.setVar("vFormatCampo", "16N");
	}

	// The field takes a card number when its length is unset or at least 15
	private boolean isCard()
	{
		String longStr = WMLBrowser.getVar("vLongCampo");

		if (longStr.isEmpty())
			return true;

		int longCampo = Lang.parseInt(longStr);

		// With vLongCampo 16 the pin pad is used; with 10 it is not.
		if (longCampo >= 15)
			return true;
		else
			return false;
	}
}
