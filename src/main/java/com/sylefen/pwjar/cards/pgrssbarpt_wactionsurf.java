/*
 * Shows the logo, a pause hint ending in $(PWMDLDPCT) and a literal percent sign, and the hint's
 * first words as footer. It stores the DLDLD prefix in PWDLITF with entries DLDLD1 and DLDLD2
 * naming the wactionsurf1 and wactionsurf2 cards, and sets PWBSURF to sbDlPercent.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class pgrssbarpt_wactionsurf extends FragmentMenu{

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

        // Read before setImage and used only by the final checkTitleText call.
        String altText = getFileMainName("f:pcllogo.pwi");
        setImage();
        WMLBrowser.setVar("PWDLITF","DLDLD");
        WMLBrowser.setVar("DLDLD1","2;f:pgrssbar$(WLOWERLANG).wml#wactionsurf1");
        WMLBrowser.setVar("DLDLD2","2;f:pgrssbar$(WLOWERLANG).wml#wactionsurf2");
        WMLBrowser.setVar("PWBSURF","sbDlPercent");
        setTitleText(WMLBrowser.substVar("\nPARA PAUSAR ODOWNLOAD PRESSIONEA TECLA CANCELA$(PWMDLDPCT)%\n\n","var"));
        setFooterText(WMLBrowser.substVar("PARA PAUSAR O","text"));
        checkTitleText(altText);
    }
}
