package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

/**
 * Card pgrssbarpt_wactionsurf1cl.
 *
 */
public class pgrssbarpt_wactionsurf1cl extends FragmentMenu {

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
		WMLBrowser.setVar("vTele0", "DOWNLOAD");
		WMLBrowser.setVar("WTLT1", "$clock");
		setTitleText(WMLBrowser.substVar("\nPARA PAUSAR O\n\n", "var"));
		// Called only after setTitleText, with the name resolved from f:pcllogo.pwi before
		// setImage ran.
		checkTitleText(defaultImage);
	}


}
