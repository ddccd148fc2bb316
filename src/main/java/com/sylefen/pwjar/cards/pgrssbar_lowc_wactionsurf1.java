/*
 * Repeats the pause-hint screen of pgrssbar_lowc_wactionsurf but sets no download variables. Apart
 * from the image, title and footer, it only sets WTLT1 to the literal "$clock". The menu is empty,
 * and any click ends the fragment.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class pgrssbar_lowc_wactionsurf1 extends FragmentMenu{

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
