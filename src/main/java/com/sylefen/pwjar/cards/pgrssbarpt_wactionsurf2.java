package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

/**
 * Card pgrssbarpt_wactionsurf2.
 *
 */
public class pgrssbarpt_wactionsurf2 extends FragmentMenu {

	/**
	 * Menu
	 */
	@Override
	public ArrayList fillMenu(){
		// The menu list is always empty, so this card offers no entries to pick.
		ArrayList li = new ArrayList();
		return li;
	}

	/**
	 * Imenu
	 *
	 * @param position
	 */
	@Override
	public void click(int position) {
		// when last directive is go then move back the parent card
		((MainActivity) getActivity()).endFragment();
	}

	/**
	 * card action
	 *
	 */
	@Override
	public void fillTitle() {

		// image
		String defaultImage = this.getFileMainName("f:pcllogo.pwi");
		setImage();

		// executing directives
		WMLBrowser.setVar("WTLT1", "$clock");
		// substVar reads $(PWMDLDPCT) when the card is filled, so a value of 42 shows as 42%. The
		// value does not update until the card is filled again.
		setTitleText(WMLBrowser.substVar("\nREALIZANDODOWNLOAD DENOVA APLICACAO$(PWMDLDPCT)%\n\n", "var"));
		// The footer uses the "text" mode, while the title above uses "var".
		setFooterText(WMLBrowser.substVar("REALIZANDO", "text"));
		checkTitleText(defaultImage);
	}


}
