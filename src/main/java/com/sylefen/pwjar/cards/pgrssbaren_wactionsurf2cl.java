/*
 * DLDLD2 target of pgrssbaren_wactionsurfcl, shaped like pgrssbaren_wactionsurf1cl: logo image,
 * vTele0 set to "DOWNLOAD", WTLT1 set to "$clock", and a short title with no footer. The three cl
 * cards each show a consecutive slice of the pause hint, and this one shows the middle slice.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class pgrssbaren_wactionsurf2cl extends FragmentMenu{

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

        String altText = getFileMainName("f:pcllogo.pwi");
        setImage();
        WMLBrowser.setVar("vTele0","DOWNLOAD");
        WMLBrowser.setVar("WTLT1","$clock");
        setTitleText(WMLBrowser.substVar("\nDOWNLOAD PRESS\n\n","var"));
        checkTitleText(altText);
    }
}
