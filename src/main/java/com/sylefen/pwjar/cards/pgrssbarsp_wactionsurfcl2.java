package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

/**
 * Card pgrssbarsp_wactionsurfcl2.
 *
 */
public class pgrssbarsp_wactionsurfcl2 extends FragmentMenu {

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
			
		// executing directives
		WMLBrowser.setVar("PWDLITF", "DLDLD");
		// Same layout as wactionsurfcl, but it targets the cl2 cards, which set no image.
		WMLBrowser.setVar("DLDLD1", "2;f:pgrssbar$(WLOWERLANG).wml#wactionsurf1cl2");
		WMLBrowser.setVar("DLDLD2", "2;f:pgrssbar$(WLOWERLANG).wml#wactionsurf2cl2");
		WMLBrowser.setVar("DLDLD3", "2;f:pgrssbar$(WLOWERLANG).wml#wactionsurf3cl2");
		WMLBrowser.setVar("PWBSURF", "sbDlPercent");
		// The title is only a newline. The cl2 cards supply the visible text.
		setTitleText(WMLBrowser.substVar("\n", "var"));
	}


}
