/*
 * DLDLD2 target of pgrssbaren_wactionsurf, with the same image and checkTitleText steps as
 * wactionsurf1. It sets WTLT1 to "$clock" and uses a download title ending in $(PWMDLDPCT) and a
 * literal percent sign, with the title's first words as footer. Clicks end the fragment.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class pgrssbaren_wactionsurf2 extends FragmentMenu{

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
        WMLBrowser.setVar("WTLT1","$clock");
        setTitleText(WMLBrowser.substVar("\nDOWNLOAD OFNEW APPLICATION$(PWMDLDPCT)%\n\n","var"));
        setFooterText(WMLBrowser.substVar("DOWNLOAD OF","text"));
        checkTitleText(altText);
    }
}
