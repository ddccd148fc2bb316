/*
 * Second progress screen, named by DLDLD2 in pgrssbar_lowc_wactionsurf. It sets WTLT1 to "$clock"
 * and shows a download-in-progress text in place of the pause hint, with "realizando" as footer.
 * Clicks only end the fragment.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class pgrssbar_lowc_wactionsurf2 extends FragmentMenu{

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
        setTitleText(WMLBrowser.substVar("\nrealizandodownload denova aplicação\n\n","var"));
        setFooterText(WMLBrowser.substVar("realizando","text"));
        checkTitleText(altText);
    }
}
