/*
 * Follows the same pin pad and cardEvent flow as card_passCard, but click also sets vOnlyMagnetic
 * to 1 before navigating. The title shows the amount from vCurrencySimbol and vAmountp rather than
 * rAmountp.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentIdle;
import com.renmevik.wmlsjava.WMLBrowser;

public class card_passCard2 extends FragmentIdle {

	public void click() {
		stopPinPad();
		WMLBrowser.setVar("vOnlyMagnetic", "1");
		WMLBrowser.go("$(P)validateCard.wsc#cardEvent('$(userevent)', '$(userkey)')");
		((MainActivity)getActivity()).endFragment();
	}

	public void fillTitle() {
        setTitleText(WMLBrowser.substVar("$(vTitleDesInsCard)\n$(vCurrencySimbol) $(vAmountp)\n            \n            \n            DES/INS TARJETA", "var"));
        startPinPad();
    }
}
