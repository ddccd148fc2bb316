package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

/**
 * Card pgrssbarpt_wactionsurfcl.
 *
 */
public class pgrssbarpt_wactionsurfcl extends FragmentMenu {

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
		// Entry names follow the PWDLITF value DLDLD. Each entry is a number, a semicolon, then a
		// card reference whose file takes $(WLOWERLANG), e.g. pt gives
		// f:pgrssbarpt.wml#wactionsurf1cl.
		WMLBrowser.setVar("DLDLD1", "2;f:pgrssbar$(WLOWERLANG).wml#wactionsurf1cl");
		WMLBrowser.setVar("DLDLD2", "2;f:pgrssbar$(WLOWERLANG).wml#wactionsurf2cl");
		WMLBrowser.setVar("DLDLD3", "2;f:pgrssbar$(WLOWERLANG).wml#wactionsurf3cl");
		WMLBrowser.setVar("PWBSURF", "sbDlPercent");
		// The title is only a newline. The visible text comes from the 1cl, 2cl and 3cl cards.
		setTitleText(WMLBrowser.substVar("\n", "var"));
	}


}
