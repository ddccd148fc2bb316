/*
 * Shows a one-entry CONEXION menu whose only option asks cfgConexion.wsc for the tipoConexion
 * value; touch selection and accepted keypad keys both end up in click, which always ends the
 * fragment.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class cfgConexion_menuConexion extends FragmentMenu {

    @Override
    public ArrayList fillMenu() {
        ArrayList c = new ArrayList<>();
        addMenuOption(c, "TIPO CONEXION", "");
        return c;
    }

    @Override
    public void click(int Opcion) {
        switch (Opcion)
        {
            // Unlike the other connection menus, this case leaves VWBACK unchanged, so the back
            // target stays whatever was last stored, such as the menuSist card set by fillTitle.
            case 0: WMLBrowser.go("$(P)cfgConexion.wsc#getValor('tipoConexion')");
                break;
        }
        ((MainActivity)getActivity()).endFragment();
    }

    @Override
    public void fillTitle() {
        WMLBrowser.setVar("VWBACK", "$(P)menuSist.wml#menuSist");
        setTitleText("CONEXION");
    }

    @Override
    public void softKeyboardOnKey(int keyCode) {
        if (arrayAccessKey.contains(keyCode)) {
                WMLBrowser.setVar("userevent", "keypad");
                WMLBrowser.setVar("userkey", "" + keyCode);
                WMLBrowser.setVar("userkeynum", "" + keyCode);

                click(keyCode);
            }
    }

}
