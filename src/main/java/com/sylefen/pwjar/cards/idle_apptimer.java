/*
 * Shows three blank lines followed by the 24 variables vAppTitle0 to vAppTitle23, one per line,
 * under an image, and starts the pin pad. Both click overloads stop the pin pad before closing the
 * fragment. Only the no-argument click also runs the idle appEvent script.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class idle_apptimer extends FragmentMenu {

    @Override
    public void click() {
        // Dissmiss pin pad
        stopPinPad();
        // The pin pad is already stopped here, so the script runs with the pin pad inactive.
        WMLBrowser.go("$(P)idle.wmlsc#appEvent()");
        ((MainActivity)getActivity()).endFragment();
    }

    @Override
    public ArrayList fillMenu() {
        ArrayList opcion = new ArrayList();
        return opcion;
    }

    /**
     * An indexed click ignores its index and closes without any navigation.
     */
    @Override
    public void click(int opcion) {
        // Dissmiss pin pad
        stopPinPad();
        ((MainActivity)getActivity()).endFragment();
    }

    @Override
    public void fillTitle() {
        setImage();

        setTitleText(WMLBrowser.substVar("\n\n\n$(vAppTitle0)\n$(vAppTitle1)\n$(vAppTitle2)\n$(vAppTitle3)\n$(vAppTitle4)\n$(vAppTitle5)\n$(vAppTitle6)\n$(vAppTitle7)\n$(vAppTitle8)\n$(vAppTitle9)\n$(vAppTitle10)\n$(vAppTitle11)\n$(vAppTitle12)\n$(vAppTitle13)\n$(vAppTitle14)\n$(vAppTitle15)\n$(vAppTitle16)\n$(vAppTitle17)\n$(vAppTitle18)\n$(vAppTitle19)\n$(vAppTitle20)\n$(vAppTitle21)\n$(vAppTitle22)\n$(vAppTitle23)", "var"));
        // The pin pad is started after the title is set, and it stays active until one of the
        // click handlers stops it.
        startPinPad();
    }
}
