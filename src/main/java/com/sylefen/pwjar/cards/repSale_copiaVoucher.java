/*
 * Offers a choice between the merchant copy and the client copy of a voucher. Either choice
 * records vTipoCopia, points JARNEXTCARD at vAFTCOPIAVO and goes to the print card. Showing the
 * card sets isCopiaVoucher to "1". Every click sets vReimp to "1" and closes the fragment.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class repSale_copiaVoucher extends FragmentMenu
{
    @Override
    public ArrayList fillMenu()
    {
        ArrayList menu_items = new ArrayList<String>();
        addMenuOption(menu_items , "1- COPIA COMERCIO","");
        addMenuOption(menu_items , "2- COPIA CLIENTE","");
        return menu_items;
    }

    @Override
    public void click(int component)
    {
        switch(component)
        {
            case 0:
                WMLBrowser.setVar("vTipoCopia", "comercio");
                // EXTRESPONSE is set to EXTRES=00 only when EXTOP is non-empty; with an empty
                // EXTOP the environment is left untouched.
                if (WMLBrowser.getVar("EXTOP").compareTo("") !=0) {
                    WMLBrowser.setEnv("EXTRESPONSE", "EXTRES=00");
                }
                // JARNEXTCARD tells the print card which card comes after printing.
                WMLBrowser.setVar("JARNEXTCARD","$(vAFTCOPIAVO)");
                WMLBrowser.go("$(P)Print.wml#client");
                break;
            case 1:
                WMLBrowser.setVar("vTipoCopia", "cliente");
                if (WMLBrowser.getVar("EXTOP").compareTo("") !=0) {
                    WMLBrowser.setEnv("EXTRESPONSE", "EXTRES=00");
                }
                WMLBrowser.setVar("JARNEXTCARD","$(vAFTCOPIAVO)");
                WMLBrowser.go("$(P)Print.wml#client");
                break;
        }
        // This runs after the switch, so vReimp becomes "1" for any component value, including one
        // that matches no case.
        WMLBrowser.setVar("vReimp", "1");
        ((MainActivity)getActivity()).endFragment();
    }

    @Override
    public void softKeyboardOnKey(int keycode)
    {
        // Keys found in arrayAccessKey are recorded in userevent, userkey and userkeynum, then
        // passed unchanged to click as the component index.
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
        setTitleText("COPIA VOUCHER");
        WMLBrowser.setVar("isCopiaVoucher","1");
    }
}
