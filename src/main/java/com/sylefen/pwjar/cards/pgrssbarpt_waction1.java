/*
 * Card named by DLDIN1 in pgrssbarpt_waction. It only sets PWBSURF to sbNoButton and repeats the
 * warning title, leaving WINSTBOOT and the download variables untouched. Any click ends the
 * fragment.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class pgrssbarpt_waction1 extends FragmentMenu{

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

        WMLBrowser.setVar("PWBSURF","sbNoButton");
        setTitleText(WMLBrowser.substVar("\nNAO FECHE A APLICACAO DURANTE O PROCESSO","var"));
    }
}
