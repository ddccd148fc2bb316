/*
 * Input card for the tip percentage. fillTitle binds field 1 to vPorcentajePropina and starts it
 * from WT01PorcentajePropina; okClick reads the entry, runs validatePropina, and then either calls
 * setValor or reloads this card.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentInput;
import com.renmevik.wmlsjava.WMLBrowser;

public class cfgComercio_changePcPropina extends FragmentInput {
    @Override
    public void okClick() {
        setInputVal(1);
        // input_key and input_var are both set before validatePropina runs, so the check is called
        // with "enter" and the name of the variable being edited already in place.
        WMLBrowser.setVar("input_key","enter");
        WMLBrowser.setVar("input_var","vPorcentajePropina");
        // Over 100 the same card is opened again.
        if (com.sylefen.pwjar.scripts.cfgComercio.validatePropina())
            WMLBrowser.go("$(P)cfgComercio.wsc#setValor('vPorcentajePropina', 'WT01PorcentajePropina')");
        else
            WMLBrowser.go("$(P)cfgComercio.wml#changePcPropina");
        ((MainActivity)getActivity()).endFragment();
    }

    @Override
    public void fillTitle() {
        setTitleText(WMLBrowser.substVar("CONFIGURACION COMERCIO\n% PROPINA","var"));
        enableOkButton();
        setLabelText(1, "");
        // The initial value comes from the $(WT01PorcentajePropina) reference, so the field opens
        // showing the current setting.
        setEditTextAttribs(1,"vPorcentajePropina","$(WT01PorcentajePropina)","3N", "","right","","", ".", "","","","","true");
    }
}
