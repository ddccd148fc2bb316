/*
 * Asks for one value into vField, taking its format, type and size from browser variables; OK
 * copies the entry and passes control to valDescTCC.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentInput;
import com.renmevik.wmlsjava.WMLBrowser;

public  class posserv_descTCC extends FragmentInput
{
	@Override
	public void okClick()
	{
		setInputVal(1);
		WMLBrowser.go("$(P)posserv.wsc#valDescTCC");

		((MainActivity) getActivity()).endFragment();
	}

	@Override
	public void fillTitle()
	{
		setTitleText(WMLBrowser.substVar("$(vTitleDesInsCard)\n$(vLabelCampo):", "var"));
		enableOkButton();

		setLabelText(1, "\n        ");
		setEditTextAttribs(1, "vField", "", WMLBrowser.getVar("vFormatCampo"), WMLBrowser.getVar("vTypeCampo"), "right", "", WMLBrowser.getVar("vSize"), ".", "", "", "false", "", "");
	} 
}
