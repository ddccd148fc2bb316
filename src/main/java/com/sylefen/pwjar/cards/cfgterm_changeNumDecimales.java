package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentInput;
import com.renmevik.wmlsjava.WMLBrowser;

public class cfgterm_changeNumDecimales extends FragmentInput {

    /**
     * Input field 1 is committed before the script call that takes vNumDecimales into
     * WANumDecimales.
     */
    @Override
    public void okClick() {
        this.setInputVal(1);
        WMLBrowser.go("$(P)cfgterm.wsc#setValor('vNumDecimales', 'WANumDecimales')");
        ((MainActivity)this.getActivity()).endFragment();
    }


    @Override
    public void fillTitle() {
        this.setTitleText(WMLBrowser.substVar("CONFIGURACION TERMINAL\nNUMERO DECIMALES", "var"));
        this.enableOkButton();

        this.setLabelText(1, "");
        // Field 1 edits vNumDecimales and starts from the current WANumDecimales value.
        this.setEditTextAttribs(1, "vNumDecimales", "$(WANumDecimales)", "1N", "", "right", "", "", ".", "", "", "false", "", "");
    }
}
