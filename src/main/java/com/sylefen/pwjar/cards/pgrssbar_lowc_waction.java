/*
 * Shows a wait screen with an empty menu, and any click only ends the fragment. Before setting the
 * title, fillTitle sets WINSTBOOT, vTitle and vTitle2, stores the DLDIN prefix in PWDLITF with one
 * entry, DLDIN1, and sets PWBSURF to sbNoButton.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class pgrssbar_lowc_waction extends FragmentMenu{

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

        WMLBrowser.setVar("vTitle","aguarde, o posvirtual será");
        WMLBrowser.setVar("vTitle2","atualizado");
        WMLBrowser.setVar("WINSTBOOT","1");
        WMLBrowser.setVar("PWDLITF","DLDIN");
        // The value is a number, a semicolon, then a reference to the waction1 card of
        // pgrssbar$(WLOWERLANG).wml.
        WMLBrowser.setVar("DLDIN1","180;f:pgrssbar$(WLOWERLANG).wml#waction1");
        WMLBrowser.setVar("PWBSURF","sbNoButton");
        setTitleText(WMLBrowser.substVar("\nNão feche a aplicação durante o processo","var"));
    }
}
