/*
 * Idle screen that starts the pin pad when its title is drawn. On click it stops the pin pad and
 * forwards userevent and userkey to cardEvent in validateCard.wsc.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentIdle;
import com.renmevik.wmlsjava.WMLBrowser;

public class card_passCard extends FragmentIdle {

	public void click() {
		stopPinPad();
		WMLBrowser.go("$(P)validateCard.wsc#cardEvent('$(userevent)', '$(userkey)')");
		((MainActivity)getActivity()).endFragment();
	}

	public void fillTitle() {
        setTitleText(WMLBrowser.substVar("         $(vTitleDesInsCard)\n     $(rAmountp)\n            \n            \n       DES/INS TARJETA", "var"));
        startPinPad();
    }
}
