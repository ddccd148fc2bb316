/*
 * Lists the five special dial parameters. The first two items open select cards, and the last
 * three open input cards that return here through setValorDial with menuDialParamEsp. Back goes to
 * the #menuCfgDial card, and keypad presses are routed through click.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class cfgConDial_menuDialParamEsp extends FragmentMenu {
    @Override
    public void fillTitle() {
        WMLBrowser.setVar("VWBACK", "#menuCfgDial");
        setTitleText("PARAMETROS ESPECIALES");
    }
    
    @Override
    public ArrayList fillMenu() {
        ArrayList alItemMenu = new ArrayList();
        
        addMenuOption(alItemMenu, "TIPO MARC.", "");
        addMenuOption(alItemMenu, "TIPO LLAMADA", "");
        addMenuOption(alItemMenu, "REINTENTOS", "");
        addMenuOption(alItemMenu, "TIEMPO ESPERA RESPUESTA", "");
        addMenuOption(alItemMenu, "TIEMPO CONEXION", "");
        
        return alItemMenu;
    }
    
    @Override
    public void click(int idx) {
        // Case numbers mirror the item order in fillMenu: index 2 (REINTENTOS) goes to
        // #changeReintentos and index 4 goes to #changeTmoConexion. An unmatched index only ends
        // the fragment.
        switch(idx) {
            case 0:
                WMLBrowser.go("#selectTipoMarc");
                break;
            case 1:
                WMLBrowser.go("#selectTipoLlamada");
                break;
            case 2:
                WMLBrowser.go("#changeReintentos");
                break;
            case 3:
                WMLBrowser.go("#changeTmoEsp");
                break;
            case 4:
                WMLBrowser.go("#changeTmoConexion");
                break;
        }
        ((MainActivity)getActivity()).endFragment();
    }
    
    @Override
    public void softKeyboardOnKey(int k) {
        // The key number is used as the menu index, so key 3 opens the response-wait input. The
        // keypad variables are set before click runs.
        if(arrayAccessKey.contains(k))
        {
            WMLBrowser.setVar("userevent","keypad");
            WMLBrowser.setVar("userkey",k+"");
            WMLBrowser.setVar("userkeynum",k+"");
            click(k);
        }
    }
}
