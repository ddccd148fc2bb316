/*
 * Variant of pgrssbar_lowc_wactionsurf that points its two DLDLD entries at the wactionsurf1cl and
 * wactionsurf2cl cards instead of wactionsurf1 and wactionsurf2. The image, PWBSURF, title and
 * footer are set the same way, and PWDLITF holds DLDLD, the same prefix the numbered entries use.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class pgrssbar_lowc_wactionsurfcl extends FragmentMenu{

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
        WMLBrowser.setVar("DLDLD1","2;f:pgrssbar$(WLOWERLANG).wml#wactionsurf1cl");
        WMLBrowser.setVar("DLDLD2","2;f:pgrssbar$(WLOWERLANG).wml#wactionsurf2cl");
        WMLBrowser.setVar("PWBSURF","sbDlPercent");
        setTitleText(WMLBrowser.substVar("\npara pausar odownload pressionea tecla entra\n\n","var"));
        setFooterText(WMLBrowser.substVar("para pausar o","text"));
        // This is the last step, so it runs after the title and footer are set.
        checkTitleText(altText);
    }
}
