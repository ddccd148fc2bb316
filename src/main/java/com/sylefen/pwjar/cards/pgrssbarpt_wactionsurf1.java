/*
 * DLDLD1 target of pgrssbarpt_wactionsurf, with the same image, title, footer and final
 * checkTitleText call. In place of the download variables, it only sets WTLT1 to the literal
 * "$clock". The menu is empty, and clicks end the fragment.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class pgrssbarpt_wactionsurf1 extends FragmentMenu{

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
        setTitleText(WMLBrowser.substVar("\nPARA PAUSAR ODOWNLOAD PRESSIONEA TECLA CANCELA$(PWMDLDPCT)%\n\n","var"));
        setFooterText(WMLBrowser.substVar("PARA PAUSAR O","text"));
        checkTitleText(altText);
    }
}
