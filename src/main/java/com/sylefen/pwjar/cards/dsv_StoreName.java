/*
 * Reads a name into vStrNm and then jumps to whatever URL aftStrNm holds. dsv_menuDsv sets that
 * variable to delStore or printRs('') before opening this card.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentInput;
import com.renmevik.wmlsjava.WMLBrowser;

public class dsv_StoreName extends FragmentInput {

    @Override
    public void fillTitle() {
        setTitleText(" ");

        enableOkButton();

        setLabelText(1, "\n        NOME RS:\n        ");
        setEditTextAttribs(1, "vStrNm", "", "","", "left", "", "", "", "", "", "false", "", "");
    }

    @Override
    public void okClick() {
        setInputVal(1);
        // If aftStrNm was never set, the jump target depends on however $(aftStrNm) resolves.
        WMLBrowser.go("$(aftStrNm)");
        ((MainActivity)getActivity()).endFragment();
    }
}
