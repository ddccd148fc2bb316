package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

/**
 * Card pgrssbarpt_wactionsurf3cl.
 *
 */
public class pgrssbarpt_wactionsurf3cl extends FragmentMenu {

	/**
	 * Menu
	 */
	@Override
	public ArrayList fillMenu(){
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
		// This is the third piece of the split message. wactionsurfcl points DLDLD3 at this card.
		setTitleText(WMLBrowser.substVar("\nTECLA CANCEL\n\n", "var"));
		checkTitleText(defaultImage);
	}


}
