/*
 * Three-option menu that stores the choice in vIngreDatos and passes that name, together with
 * WAIngreDatos, to setValor in cfgterm.wsc before closing the fragment.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class cfgterm_changeIngreDatos extends FragmentMenu	{

    @Override
    public ArrayList fillMenu()	{
        ArrayList dataList = new ArrayList();
        this.addMenuOption(dataList, " TARJETA ", "");
        this.addMenuOption(dataList, " TECLADO ", "");
        this.addMenuOption(dataList, " AMBOS ", "");
        return dataList;
    }


    @Override
    public void click(int position)	{
        // The stored code equals the position: TARJETA stores "0", TECLADO "1" and AMBOS "2". Any
        // other position skips the switch, so nothing is stored or sent, but the fragment still
        // closes.
        switch(position)	{
            case 0: {
                WMLBrowser.setVar("vIngreDatos", "0");
                WMLBrowser.go("$(P)cfgterm.wsc#setValor('vIngreDatos', 'WAIngreDatos')");
            } break;


            case 1: {
                WMLBrowser.setVar("vIngreDatos", "1");
                WMLBrowser.go("$(P)cfgterm.wsc#setValor('vIngreDatos', 'WAIngreDatos')");
            } break;


            case 2: {
                WMLBrowser.setVar("vIngreDatos", "2");
                WMLBrowser.go("$(P)cfgterm.wsc#setValor('vIngreDatos', 'WAIngreDatos')");
            } break;
        }

        ((MainActivity)this.getActivity()).endFragment();
    }


    @Override
    public void fillTitle() {
        this.setTitleText(WMLBrowser.substVar("CONFIGURACION TERMINAL\nINGRESO DATOS", "var"));
    }
}
