/*
 * Shows a three-option report menu titled "COBRANZA TCC". Each option sets vTipoRep to "1", "2" or
 * "3" and sets vTITLE to a heading, then goes to the repTccSession card, which displays that
 * heading. The fragment closes after any click, even one for an index with no case.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class repTcc_menuRepTcc extends FragmentMenu
{
    @Override
    public ArrayList fillMenu()
    {
        ArrayList menu_items = new ArrayList<String>();
        addMenuOption(menu_items , "-REPORTE X SESION","");
        addMenuOption(menu_items , "-REPORTE X HORAS","");
        addMenuOption(menu_items , "-REPORTE 2 SESIONES","");
        return menu_items;
    }

    @Override
    public void click(int component)
    {
        switch(component)
        {
            // The stored report type is the menu index plus one; for example, index 0 gives
            // vTipoRep "1".
            case 0:
                WMLBrowser.setVar("vTipoRep", "1");
                WMLBrowser.setVar("vTITLE", "REPORTE X SESION");
                WMLBrowser.go("#repTccSession");
                break;
            case 1:
                WMLBrowser.setVar("vTipoRep", "2");
                WMLBrowser.setVar("vTITLE", "REPORTE X HORAS");
                WMLBrowser.go("#repTccSession");
                break;
            case 2:
                WMLBrowser.setVar("vTipoRep", "3");
                // The heading stored here is "REP 2 SESIONES", shorter than the menu label, and it
                // is the text the session card will show.
                WMLBrowser.setVar("vTITLE", "REP 2 SESIONES");
                WMLBrowser.go("#repTccSession");
                break;
        }
        ((MainActivity)getActivity()).endFragment();
    }

    @Override
    public void softKeyboardOnKey(int keycode)
    {
        // Keys found in arrayAccessKey are recorded in userevent, userkey and userkeynum and
        // passed unchanged to click as the index, so only key values 0 to 2 reach a case.
        if((arrayAccessKey).contains(keycode))
        {
            WMLBrowser.setVar("userevent", "keypad");
            WMLBrowser.setVar("userkey", keycode+"");
            WMLBrowser.setVar("userkeynum", keycode+"");
            this.click(keycode);
        }
    }

    @Override
    public void fillTitle()
    {
        setTitleText("COBRANZA TCC");
    }
}
