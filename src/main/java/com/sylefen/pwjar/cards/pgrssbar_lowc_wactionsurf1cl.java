/*
 * The body matches pgrssbar_lowc_wactionsurf1 line for line: logo image, WTLT1 set to "$clock",
 * the pause hint as title and its first words as footer, then checkTitleText. Its card name,
 * wactionsurf1cl, is the DLDLD1 target set by pgrssbar_lowc_wactionsurfcl.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class pgrssbar_lowc_wactionsurf1cl extends FragmentMenu{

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
        setTitleText(WMLBrowser.substVar("\npara pausar odownload pressionea tecla entra\n\n","var"));
        setFooterText(WMLBrowser.substVar("para pausar o","text"));
        checkTitleText(altText);
    }
}
