package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

/**
 * Lists the seven telecarga dial-up settings. Each item jumps to a local card: one select card for
 * the dial-tone choice and six input cards, each of which returns here through setValorDial. Back
 * goes to the connection script's goMenuConexion entry, and keypad presses reuse click.
 */
public class cfgConDial_menuCfgDialTelecarga extends FragmentMenu {
    @Override
    public void fillTitle() {
        // Back skips the #menuDial card that opens this menu and goes straight to the connection
        // script entry.
        WMLBrowser.setVar("VWBACK", "$(P)cfgConexion.wsc#goMenuConexion");
        setTitleText("DIAL UP TELECARGA");
    }
    
    @Override
    public ArrayList fillMenu() {
        ArrayList alItemMenu = new ArrayList();
        
        addMenuOption(alItemMenu, "ESPERAR TONO?", "");
        addMenuOption(alItemMenu, "PREFIJO TELEFONO", "");
        addMenuOption(alItemMenu, "TELEFONO TELECARGA", "");
        addMenuOption(alItemMenu, "USUARIO", "");
        addMenuOption(alItemMenu, "CLAVE", "");
        addMenuOption(alItemMenu, "DNS1", "");
        addMenuOption(alItemMenu, "DNS2", "");
        
        return alItemMenu;
    }
    
    @Override
    public void click(int idx) {
        // Each case jumps to the card for the item at the same position in fillMenu. For example,
        // index 4 (CLAVE) goes to #changeClaveTelecarga. Indexes above 6 only end the fragment.
        switch(idx) {
            case 0:
                WMLBrowser.go("#selectTipoMarcTelecarga");
                break;
            case 1:
                WMLBrowser.go("#changePrefijoTelTelecarga");
                break;
            case 2:
                WMLBrowser.go("#changeTelTelecarga");
                break;
            case 3:
                WMLBrowser.go("#changeUsuarioTelecarga");
                break;
            case 4:
                WMLBrowser.go("#changeClaveTelecarga");
                break;
            case 5:
                WMLBrowser.go("#changeDNS1Telecarga");
                break;
            case 6:
                WMLBrowser.go("#changeDNS2Telecarga");
                break;
        }
        ((MainActivity)getActivity()).endFragment();
    }
    
    @Override
    public void softKeyboardOnKey(int k) {
        // The key number becomes the menu index, so key 5 opens DNS1. The three keypad variables
        // are written before click, and a listed key with no matching case just closes the
        // fragment.
        if(arrayAccessKey.contains(k)) {
            WMLBrowser.setVar("userevent","keypad");
            WMLBrowser.setVar("userkey",k+"");
            WMLBrowser.setVar("userkeynum",k+"");
            click(k);
        }
    }
}
