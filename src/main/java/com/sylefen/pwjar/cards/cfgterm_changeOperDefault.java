/*
 * Four-option menu that writes a numeric code to vOperDefault and hands that name, with
 * WAOperDefault, to setValor in cfgterm.wsc before the fragment closes.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class cfgterm_changeOperDefault extends FragmentMenu	{

    @Override
    public ArrayList fillMenu()	{
        ArrayList dataList = new ArrayList();
        this.addMenuOption(dataList, " VENTA ", "");
        this.addMenuOption(dataList, " PROPINA ", "");
        this.addMenuOption(dataList, " VENTA CUOTAS ", "");
        this.addMenuOption(dataList, " PRE AUTORIZACION ", "");

        return dataList;
    }


    @Override
    public void click(int position)	{
        // Codes follow the menu order: VENTA stores "0", PROPINA "1", VENTA CUOTAS "2" and PRE
        // AUTORIZACION "3". A position above 3 leaves vOperDefault unchanged and makes no setValor
        // call, but the fragment still closes.
        switch(position) {
            case 0:	{
                WMLBrowser.setVar("vOperDefault", "0");
                WMLBrowser.go("$(P)cfgterm.wsc#setValor('vOperDefault', 'WAOperDefault')");
            } break;


            case 1:	{
                WMLBrowser.setVar("vOperDefault", "1");
                WMLBrowser.go("$(P)cfgterm.wsc#setValor('vOperDefault', 'WAOperDefault')");
            } break;


            case 2:	{
                WMLBrowser.setVar("vOperDefault", "2");
                WMLBrowser.go("$(P)cfgterm.wsc#setValor('vOperDefault', 'WAOperDefault')");
            } break;


            case 3:	{
                WMLBrowser.setVar("vOperDefault", "3");
                WMLBrowser.go("$(P)cfgterm.wsc#setValor('vOperDefault', 'WAOperDefault')");
            } break;
        }

        ((MainActivity)this.getActivity()).endFragment();
    }


    @Override
    public void fillTitle() {
        this.setTitleText(WMLBrowser.substVar("CONFIGURACION TERMINAL\nOPERACION DEFAULT", "var"));
    }
}
