/*
 * Wait screen whose card name, waction1, appears in the DLDIN1 value set by pgrssbar_lowc_waction.
 * fillTitle sets only vTitle, vTitle2, PWBSURF and the title, and leaves WINSTBOOT and the
 * download variables as they are.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class pgrssbar_lowc_waction1 extends FragmentMenu{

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
        WMLBrowser.setVar("PWBSURF","sbNoButton");
        setTitleText(WMLBrowser.substVar("\nNão feche a aplicação durante o processo","var"));
    }
}
