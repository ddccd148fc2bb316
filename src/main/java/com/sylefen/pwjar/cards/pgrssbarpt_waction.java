/*
 * Portuguese counterpart of pgrssbaren_waction. fillTitle sets WINSTBOOT, stores the DLDIN prefix
 * in PWDLITF with one DLDIN1 entry naming the waction1 card, sets PWBSURF to sbNoButton and shows
 * a do-not-close warning. Clicks only end the fragment.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class pgrssbarpt_waction extends FragmentMenu{

    @Override
    public ArrayList fillMenu(){
        ArrayList menuItens = new ArrayList<>();
        return menuItens;
    }

    @Override
    public void click(int position){
        ((MainActivity) getActivity()).endFragment();
    }

    @Override
    public void fillTitle(){

        WMLBrowser.setVar("WINSTBOOT","1");
        WMLBrowser.setVar("PWDLITF","DLDIN");
        WMLBrowser.setVar("DLDIN1","180;f:pgrssbar$(WLOWERLANG).wml#waction1");
        WMLBrowser.setVar("PWBSURF","sbNoButton");
        setTitleText(WMLBrowser.substVar("\nNAO FECHE A APLICACAO DURANTE O PROCESSO","var"));
    }
}
