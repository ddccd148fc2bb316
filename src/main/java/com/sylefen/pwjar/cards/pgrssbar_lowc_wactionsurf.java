/*
 * Shows the logo image and a pause hint with its first words as footer. It stores the DLDLD prefix
 * in PWDLITF with two entries that name the wactionsurf1 and wactionsurf2 cards, which match class
 * names in this package. The menu is empty, and any click ends the fragment.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class pgrssbar_lowc_wactionsurf extends FragmentMenu{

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
        WMLBrowser.setVar("PWDLITF","DLDLD");
        WMLBrowser.setVar("DLDLD1","2;f:pgrssbar$(WLOWERLANG).wml#wactionsurf1");
        WMLBrowser.setVar("DLDLD2","2;f:pgrssbar$(WLOWERLANG).wml#wactionsurf2");
        WMLBrowser.setVar("PWBSURF","sbDlPercent");
        setTitleText(WMLBrowser.substVar("\npara pausar odownload pressionea tecla entra\n\n","var"));
        setFooterText(WMLBrowser.substVar("para pausar o","text"));
        // Called last, after the title and footer are set, with the name read from pcllogo.pwi
        // before setImage ran.
        checkTitleText(altText);
    }
}
