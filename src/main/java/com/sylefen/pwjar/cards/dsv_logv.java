/*
 * Editable form of six log fields, each passing the "$" name of its setting as the third
 * attribute. OK commits all six and calls dsv.wsc#log(1). It also provides a three-entry list
 * whose click sets vVNLOGD to AUX, PRN or USB by index.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMultType;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class dsv_logv extends FragmentMultType {

    @Override
    public void fillTitle() {
        setTitleText("LOG");

        enableOkButton();

        setLabelText(1, "\n        VNLOG");
        // The same attribute pattern repeats for fields 2 to 6; only the label, variable and "$"
        // name change.
        setEditTextAttribs(1, "vVNLOG", "$VNLOG", "N", "", "", "", "", ".", "", "", "true", "", "");
        setLabelText(2, "\n        VWLOG");
        setEditTextAttribs(2, "vVWLOG", "$VWLOG", "N", "", "", "", "", ".", "", "", "true", "", "");
        setLabelText(3, "\n        VCLOG");
        setEditTextAttribs(3, "vVCLOG", "$VCLOG", "N", "", "", "", "", ".", "", "", "true", "", "");
        setLabelText(4, "\n        VILOG");
        setEditTextAttribs(4, "vVILOG", "$VILOG", "N", "", "", "", "", ".", "", "", "true", "", "");
        setLabelText(5, "\n        PPLOG");
        setEditTextAttribs(5, "vPPLOG", "$PPLOG", "N", "", "", "", "", ".", "", "", "true", "", "");
        setLabelText(6, "\n        VTLOG");
        setEditTextAttribs(6, "vVTLOG", "$VTLOG", "N", "", "", "", "", ".", "", "", "true", "", "");
    }

    @Override
    public void okClick() {
        // All six fields are committed in order 1 to 6 before the log(1) jump, so the script runs
        // after every value has been stored.
        setInputVal(1);
        setInputVal(2);
        setInputVal(3);
        setInputVal(4);
        setInputVal(5);
        setInputVal(6);
        WMLBrowser.go("$(P)dsv.wsc#log(1)");
        ((MainActivity)getActivity()).endFragment();
    }

    @Override
    public void click(int itemSeleccionado) {
        // Indexes 0–2 match the three entries of fillMenu; any other index leaves vVNLOGD
        // unchanged and just ends the fragment.
        switch (itemSeleccionado) {
            case 0:
                WMLBrowser.setVar("vVNLOGD", "AUX");
                break;
            case 1:
                WMLBrowser.setVar("vVNLOGD", "PRN");
                break;
            case 2:
                WMLBrowser.setVar("vVNLOGD", "USB");
                break;
        }
        ((MainActivity) getActivity()).endFragment();
    }

    @Override
    public ArrayList fillMenu() {
        ArrayList array = new ArrayList<>();
        addMenuOption(array, "VNLOGD=AUX", "");
        addMenuOption(array, "VNLOGD=PRN", "");
        addMenuOption(array, "VNLOGD=USB", "");

        return array;
    }

}
