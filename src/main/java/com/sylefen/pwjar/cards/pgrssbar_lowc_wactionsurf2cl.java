/*
 * Same body as pgrssbar_lowc_wactionsurf2, and the DLDLD2 target of pgrssbar_lowc_wactionsurfcl.
 * It shows the logo image, sets WTLT1 to "$clock", uses the download text as title and
 * "realizando" as footer, then calls checkTitleText with the name taken from pcllogo.pwi.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class pgrssbar_lowc_wactionsurf2cl extends FragmentMenu{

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
