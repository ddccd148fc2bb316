/*
 * DLDLD3 target of pgrssbaren_wactionsurfcl and the third of its cl cards. It shows the logo
 * image, sets vTele0 to "DOWNLOAD" and WTLT1 to "$clock", and uses the last slice of the pause
 * hint, "THE CANCEL KEY", as title with no footer.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class pgrssbaren_wactionsurf3cl extends FragmentMenu{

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
        setTitleText(WMLBrowser.substVar("\nTHE CANCEL KEY\n\n","var"));
        checkTitleText(altText);
    }
}
