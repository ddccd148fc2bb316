package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

/**
 * Card pgrssbarsp_wactionsurf2cl.
 *
 */
public class pgrssbarsp_wactionsurf2cl extends FragmentMenu {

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
		// This is the second piece of the split message, reached through DLDLD2 from
		// wactionsurfcl.
		setTitleText(WMLBrowser.substVar("\nPRESIONE LA\n\n", "var"));
		checkTitleText(defaultImage);
	}


}
