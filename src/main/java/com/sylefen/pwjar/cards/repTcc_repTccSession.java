/*
 * Asks for the session of the day in a field bound to vDia with format N, titled from the vTITLE
 * value set by the report menu. OK stores the field and runs goTcc, while Cancel returns to
 * menuRepTcc.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentInput;
import com.renmevik.wmlsjava.WMLBrowser;

public class repTcc_repTccSession extends FragmentInput
{
    @Override
    public void okClick()
    {
        setInputVal(1);
        WMLBrowser.go("$(P)repTcc.wsc#goTcc");
        ((MainActivity)getActivity()).endFragment();
    }

    @Override
    public void cancelClick() {
        WMLBrowser.go("@#menuRepTcc");
        ((MainActivity)getActivity()).endFragment();
    }

    @Override
    public void fillTitle()
    {
        setTitleText(WMLBrowser.substVar("$(vTITLE)", "var"));
        enableOkButton();
        enableCancelButton();
        setLabelText(1,"\n\t\t\tSESION DEL DIA: ");
        setEditTextAttribs(1,"vDia","","N","text", "left","","", "." , "" , "" , "" , "","" );
    }
}
