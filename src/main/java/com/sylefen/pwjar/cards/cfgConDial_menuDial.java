/*
 * Top dial-up menu that chooses between general dial-up configuration and telecarga dial-up. Back
 * leads to the tipoConexion card, and a listed keypad key acts as a menu index.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class cfgConDial_menuDial extends FragmentMenu {
    @Override
    public void fillTitle() {
        WMLBrowser.setVar("VWBACK", "$(P)cfgConexion.wml#tipoConexion");
        setTitleText("DIAL UP");
    }
    
    @Override
    public ArrayList fillMenu() {
        ArrayList alItemMenu = new ArrayList();
        
        addMenuOption(alItemMenu, "CONFIGURACION DIAL UP", "");
        addMenuOption(alItemMenu, "DIAL UP TELECARGA", "");
        
        return alItemMenu;
    }
    
    @Override
    public void click(int idx) {
        // Index 0 goes to #menuCfgDial and index 1 goes to #menuCfgDialTelecarga. Any other index
        // skips navigation but still ends the fragment.
        switch(idx) {
            case 0:
                WMLBrowser.go("#menuCfgDial");
                break;
            case 1:
                WMLBrowser.go("#menuCfgDialTelecarga");
                break;
        }
        ((MainActivity)getActivity()).endFragment();
    }
    
    @Override
    public void softKeyboardOnKey(int k) {
        // The key code is passed straight to click as the index, so key 1 opens telecarga.
        // userevent, userkey and userkeynum are set first, and keys above 1 only close the
        // fragment.
        if(arrayAccessKey.contains(k))
        {
            WMLBrowser.setVar("userevent","keypad");
            WMLBrowser.setVar("userkey",k+"");
            WMLBrowser.setVar("userkeynum",k+"");
            click(k);
        }
    }
}
