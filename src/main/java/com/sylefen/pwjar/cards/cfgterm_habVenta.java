/*
 * SI/NO menu that writes a flag to vIsVenta and sends it, with WAIsVenta, to setValor in
 * cfgterm.wsc before closing the fragment.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class cfgterm_habVenta extends FragmentMenu {

    @Override
    public ArrayList fillMenu()	{
        ArrayList dataList = new ArrayList();
        this.addMenuOption(dataList, " SI ", "");
        this.addMenuOption(dataList, " NO ", "");

        return dataList;
    }


    @Override
    public void click(int position)	{
        // SI at index 0 stores "1" and NO at index 1 stores "0", so the flag is the reverse of the
        // position. Any other position stores and sends nothing, and the fragment still closes.
        switch(position)	{
            case 0:	{
                WMLBrowser.setVar("vIsVenta", "1");
                WMLBrowser.go("$(P)cfgterm.wsc#setValor('vIsVenta', 'WAIsVenta')");
            } break;


            case 1:	{
                WMLBrowser.setVar("vIsVenta", "0");
                WMLBrowser.go("$(P)cfgterm.wsc#setValor('vIsVenta', 'WAIsVenta')");
            } break;
        }

        ((MainActivity)this.getActivity()).endFragment();
    }


    @Override
    public void fillTitle() {
        this.setTitleText(WMLBrowser.substVar("CONFIGURACION TERMINAL\nHABILITAR VENTA", "var"));
    }
}
