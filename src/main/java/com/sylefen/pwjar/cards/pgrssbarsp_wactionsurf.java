package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

/**
 * Card pgrssbarsp_wactionsurf.
 *
 */
public class pgrssbarsp_wactionsurf extends FragmentMenu {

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
		WMLBrowser.setVar("PWDLITF", "DLDLD");
		// Only two entries here, while the cl variants set three. pgrssbarsp_ inherits this setup.
		WMLBrowser.setVar("DLDLD1", "2;f:pgrssbar$(WLOWERLANG).wml#wactionsurf1");
		WMLBrowser.setVar("DLDLD2", "2;f:pgrssbar$(WLOWERLANG).wml#wactionsurf2");
		WMLBrowser.setVar("PWBSURF", "sbDlPercent");
		// $(PWMDLDPCT) is substituted when the card is filled, e.g. 15 shows 15%.
		setTitleText(WMLBrowser.substVar("\nPARA PAUSAR LADESCARGA PRESIONELA TECLA CANCELAR$(PWMDLDPCT)%\n\n", "var"));
		setFooterText(WMLBrowser.substVar("PARA PAUSAR LA", "text"));
		// Called only after the title is set, with the name resolved from f:pcllogo.pwi.
		checkTitleText(defaultImage);
	}


}
