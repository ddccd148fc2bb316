/*
 * Offers two currencies, SOLES and DOLARES, for the current field, writes the chosen code to
 * vDescCampo and goes to vUrlConfirmaCampo. OK skips the choice and goes there with vDescCampo
 * unchanged, and cancel goes to PUCANCEL.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public  class posserv_servDescCampo2 extends FragmentMenu
{
	@Override
	public void okClick()
	{
		WMLBrowser.setVar("vUrlConfirmaCampo", "$(vUrlConfirmaCampo)");
		WMLBrowser.go("$(vUrlConfirmaCampo)");

		((MainActivity) getActivity()).endFragment();
	}

	@Override
	public void cancelClick()
	{
		WMLBrowser.go("@$(PUCANCEL)");

		countDownTimer.cancel();
		((MainActivity) getActivity()).endFragment();
	}

	@Override
	public ArrayList fillMenu()
	{
		ArrayList arrMenu = new ArrayList();

		addMenuOption(arrMenu, " SOLES ", "");
		addMenuOption(arrMenu, " DOLARES ", "");

		return arrMenu;
	}

	@Override
	public void click(int pos)
	{
		switch(pos)
		{
			case 0:
			{
				// 604 is written for the SOLES entry and 840, below, for DOLARES; both go on to
				// the same confirmation URL.
				WMLBrowser.setVar("vDescCampo", "604");
				WMLBrowser.go("$(vUrlConfirmaCampo)");

				break;
			}
			case 1:
			{
				WMLBrowser.setVar("vDescCampo", "840");
				WMLBrowser.go("$(vUrlConfirmaCampo)");

				break;
			}
		}

		countDownTimer.cancel();
		((MainActivity) getActivity()).endFragment();
	}

	@Override
	public void fillTitle()
	{
		WMLBrowser.setVar("vUrlConfirmaCampo", "$(vUrlConfirmaCampo)");

		setTitleText(WMLBrowser.substVar("$(vTitleDesInsCard)\n$(vLabelCampo):", "var"));
		enableOkButton();
		enableCancelButton();
	}
}
