/*
 * Shows the dial-up configuration menu. The first three items call the connection script's getters
 * for the prefix and the two phone numbers, and the fourth opens the special parameters card. Back
 * goes to the script's goMenuConexion entry, and keypad presses are routed through click.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class cfgConDial_menuCfgDial extends FragmentMenu {
    @Override
    public void fillTitle() {
        WMLBrowser.setVar("VWBACK", "$(P)cfgConexion.wsc#goMenuConexion");
        setTitleText("CONFIGURACION DIAL UP");
    }
    
    @Override
    public ArrayList fillMenu() {
        ArrayList alItemMenu = new ArrayList();
        
        addMenuOption(alItemMenu, "PREFIJO TELEFONO", "");
        addMenuOption(alItemMenu, "TELEFONO PRIMARIO", "");
        addMenuOption(alItemMenu, "TELEFONO SECUND.", "");
        addMenuOption(alItemMenu, "PARAMETROS ESPECIALES", "");
        
        return alItemMenu;
    }
    
    @Override
    public void click(int idx) {
        // Case numbers follow the order in which fillMenu adds the items, so reordering options
        // there means changing these cases too. An index with no case navigates nowhere but still
        // ends the fragment.
        switch(idx) {
            case 0:
                WMLBrowser.go("$(P)cfgConexion.wsc#getPrefijoTel()");
                break;
            case 1:
                WMLBrowser.go("$(P)cfgConexion.wsc#getTelPrimario()");
                break;
            case 2:
                WMLBrowser.go("$(P)cfgConexion.wsc#getTelSecundario()");
                break;
            case 3:
                WMLBrowser.go("#menuDialParamEsp");
                break;
        }
        ((MainActivity)getActivity()).endFragment();
    }
    
    @Override
    public void softKeyboardOnKey(int k) {
        // The key code is used directly as the menu index: key 0 picks PREFIJO TELEFONO and key 3
        // picks PARAMETROS ESPECIALES. userevent, userkey and userkeynum are all set before click
        // runs, and a key beyond 3 only ends the fragment.
        if(arrayAccessKey.contains(k))
        {
            WMLBrowser.setVar("userevent","keypad");
            WMLBrowser.setVar("userkey",k+"");
            WMLBrowser.setVar("userkeynum",k+"");
            click(k);
        }
    }
}
