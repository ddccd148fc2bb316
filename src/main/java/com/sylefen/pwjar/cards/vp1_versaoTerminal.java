/*
 * Idle card that shows version details built from browser variables, with OK and Cancel buttons.
 * Each button navigates to the PUIDLE target and closes the card.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentIdle;
import com.renmevik.wmlsjava.WMLBrowser;

public class vp1_versaoTerminal extends FragmentIdle {
    @Override
    public void okClick() {
        WMLBrowser.go("$PUIDLE");
        ((MainActivity) getActivity()).endFragment();
    }

    @Override
    public void cancelClick() {
        WMLBrowser.go("@$PUIDLE");
        ((MainActivity) getActivity()).endFragment();
    }

    @Override
    public void fillTitle() {
        // Each $(name) in the template is replaced by substVar before the text is shown.
        setTitleText(WMLBrowser.substVar("VERSION\nAPP: $(vVersion) - $(PWMAMVERSION)\n\t\tVERSION $(WAVerSoftware)\n\t\t$(vModeTerminal)\n\t\tPlataf.: $(VWOSVER)", "var"));
        enableOkButton();
        enableCancelButton();
    }
}
