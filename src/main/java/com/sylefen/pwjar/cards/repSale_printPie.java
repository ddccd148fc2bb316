/*
 * Prints the logo from f:ptotal.ini and points JARNEXTCARD at vPIE. It then goes to the approved
 * card, setting vSecondTime to "1" first, unless isPrintSelected or vReimp is "1". In that case it
 * goes to the print card instead.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentIdle;
import com.renmevik.wmlsjava.Printer;
import com.renmevik.wmlsjava.WMLBrowser;

public class repSale_printPie extends FragmentIdle
{
    @Override
    public void fillTitle()
    {
        Printer.printLogo("f:ptotal.ini");
        WMLBrowser.setVar("JARNEXTCARD","$(vPIE)");
        if(!(WMLBrowser.getVar("isPrintSelected").equals("1"))
                && !(WMLBrowser.getVar("vReimp").equals("1"))) {
            WMLBrowser.setVar("vSecondTime", "1");
            WMLBrowser.go("$(P)Tx.wml#aprobada");
        } else {
            WMLBrowser.go("$(P)Print.wml#client");
        }
        ((MainActivity)getActivity()).endFragment();
    }
}
