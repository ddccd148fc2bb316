/*
 * Sets up three DLDLD entries, one more than pgrssbaren_wactionsurf, naming the wactionsurf1cl,
 * wactionsurf2cl and wactionsurf3cl cards, and sets PWBSURF to sbDlPercent. Unlike the other surf
 * cards, it shows no image, calls no checkTitleText and sets its title to a single newline.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class pgrssbaren_wactionsurfcl extends FragmentMenu{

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

        WMLBrowser.setVar("PWDLITF","DLDLD");
        WMLBrowser.setVar("DLDLD1","2;f:pgrssbar$(WLOWERLANG).wml#wactionsurf1cl");
        WMLBrowser.setVar("DLDLD2","2;f:pgrssbar$(WLOWERLANG).wml#wactionsurf2cl");
        WMLBrowser.setVar("DLDLD3","2;f:pgrssbar$(WLOWERLANG).wml#wactionsurf3cl");
        WMLBrowser.setVar("PWBSURF","sbDlPercent");
        setTitleText(WMLBrowser.substVar("\n","var"));
    }
}
