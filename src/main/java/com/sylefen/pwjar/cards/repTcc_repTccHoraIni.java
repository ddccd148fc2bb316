/*
 * Asks for the report start time in a field bound to vHoraIni with format NN:NN. OK stores it and
 * runs validateHora('1'), while Cancel returns to menuRepTcc. Both close the fragment.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentInput;
import com.renmevik.wmlsjava.WMLBrowser;

public class repTcc_repTccHoraIni extends FragmentInput
{
    @Override
    public void okClick()
    {
        setInputVal(1);
        WMLBrowser.go("$(P)repTcc.wsc#validateHora('1')");
        ((MainActivity)getActivity()).endFragment();
    }

    @Override
    public void cancelClick() {
        WMLBrowser.go("@#menuRepTcc");
        ((MainActivity)getActivity()).endFragment();
    }

    @Override
    public void fillTitle()
    {
        setTitleText("REPORTE X HORAS");
        enableOkButton();
        enableCancelButton();
        setLabelText(1,"\n\t\t\tHORA INI (HH:MM): ");
        setEditTextAttribs(1,"vHoraIni","","NN:NN","text", "left","","", "" , "" , "" , "false" , "","" );
    }
}
