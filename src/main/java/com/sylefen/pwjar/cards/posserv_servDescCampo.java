/*
 * Collects a field value, typed on screen or read from a swiped card, and sends it with
 * goSend('1'). fillTitle widens a 15N format to 16N and starts the pin pad for card-length fields.
 * A card event in click records the first 16 characters of track2 and then runs the same okClick
 * path as the OK button.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentInput;
import com.renmevik.wmlsjava.Lang;
import com.renmevik.wmlsjava.WMLBrowser;

public  class posserv_servDescCampo extends FragmentInput
{
	/**
	 * Set only by click, so vDescCampoMagnetic is written only after a card event.
	 */
	private boolean wasCardPassed = false;
	private String track2 = "";

	@Override
	public void okClick()
	{
		setInputVal(1);

		WMLBrowser.setVar("input_key", "enter");
		WMLBrowser.setVar("input_var", "vDescCampo");

		if ((wasCardPassed) && (!track2.isEmpty()))
			WMLBrowser.setVar("vDescCampoMagnetic", track2);

		WMLBrowser.setVar("vUrlConfirmaCampo", "$(vUrlConfirmaCampo)");

		WMLBrowser.go("$(P)posserv.wsc#goSend('1')");

		endFragment();
	}

	@Override
	public void click()
	{
		if (isCard())
			stopPinPad();

		wasCardPassed = true;

		// When track2 is empty, the field keeps its starting empty text, and okClick then skips
		// vDescCampoMagnetic.
		if (WMLBrowser.getVar("track2").compareTo("") != 0)
			track2 = WMLBrowser.getVar("track2").substring(0, 16);

		okClick();
	}

	@Override
	public void cancelClick()
	{
			WMLBrowser.go("@$(PUCANCEL)");

			((MainActivity) getActivity()).endFragment();
	}

	@Override
	public void fillTitle()
	{
		setTitleText(WMLBrowser.substVar("$(vTitleDesInsCard)\n$(vLabelCampo):", "var"));
		enableOkButton();
		enableCancelButton();

		setFormatCampo();

		if (isCard())
			startPinPad();

		setLabelText(1, "");
		setEditTextAttribs(1, "vDescCampo", WMLBrowser.getVar("vDescCampo"), WMLBrowser.getVar("vFormatCampo"), WMLBrowser.getVar("vTypeCampo"), "right", WMLBrowser.getVar("vLongCampo"), WMLBrowser.getVar("vSize"), ".", "", "", "true", "", "");
	}

	private void setFormatCampo()
	{
		// Only the exact value 15N is changed; any other format passes through as it is.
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

		if (longCampo < 15)
			return false;

		return true;
	}
}
