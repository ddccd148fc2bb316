/*
 * Read-only card that shows WT01CapacidadesTerminal, substituted into the title when fillTitle
 * runs, under the PARAMETROS EMV heading. OK goes to the menuParEMV card and cancel goes to the
 * PUCANCEL target. Both then end the fragment.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentIdle;
import com.renmevik.wmlsjava.WMLBrowser;

public class cfgParamEmv_consultCapacidadeTerminal extends FragmentIdle {
    @Override
    public void okClick() {
        WMLBrowser.go("$(P)menuSist.wml#menuParEMV");
        ((MainActivity)getActivity()).endFragment();
    }

    @Override
    public void cancelClick() {
        WMLBrowser.go("@$(PUCANCEL)");
        ((MainActivity)getActivity()).endFragment();
    }

    @Override
    public void fillTitle() {
        setTitleText(WMLBrowser.substVar("PARAMETROS EMV\nTERMINAL CAPABILITIES\n$(WT01CapacidadesTerminal)","var"));
        enableOkButton();
        enableCancelButton();
    }
}
