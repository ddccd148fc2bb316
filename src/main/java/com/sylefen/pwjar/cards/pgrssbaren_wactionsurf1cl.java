/*
 * DLDLD1 target of pgrssbaren_wactionsurfcl. It shows the logo, sets vTele0 to "DOWNLOAD" and
 * WTLT1 to "$clock", and titles the card with only the first words of the pause hint. Unlike the
 * non-cl cards, it sets no footer.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class pgrssbaren_wactionsurf1cl extends FragmentMenu{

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
        WMLBrowser.setVar("vTele0","DOWNLOAD");
        WMLBrowser.setVar("WTLT1","$clock");
        setTitleText(WMLBrowser.substVar("\nTO PAUSE THE\n\n","var"));
        checkTitleText(altText);
    }
}
