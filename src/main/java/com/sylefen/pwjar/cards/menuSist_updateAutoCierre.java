/*
 * Prompts for a time in HH:MM form; okClick then requests the updateAutoCierre function of
 * cfgterm.wsc and closes the fragment.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentInput;
import com.renmevik.wmlsjava.WMLBrowser;

public class menuSist_updateAutoCierre extends FragmentInput{

    @Override
    public void okClick(){
        setInputVal(1);
        WMLBrowser.go("$(P)cfgterm.wsc#updateAutoCierre()");
        ((MainActivity) getActivity()).endFragment();
    }

    @Override
    public void fillTitle(){

        // Cleared first so field 1, bound to vTime below, starts empty each time the card is
        // filled.
        WMLBrowser.setVar("vTime","");
        setTitleText(WMLBrowser.substVar("\nHORA HH:MM","var"));
        enableOkButton();
        setLabelText(1,"");
        setEditTextAttribs(1,"vTime","","NN:NN","date","left","","",".","","","false","","");
    }
}
