/*
 * LAN settings form. fillTitle binds five address fields (terminal IP, netmask, gateway and two
 * DNS servers) to browser variables. okClick copies them back, sets vVNPROT to LAN and vVNCOND to
 * RMDM, clears vVNAWDT, and runs salvaConfigDisc in mam.wmlsc. The menu is empty, so click only
 * closes.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMultType;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class mamconn_configLan extends FragmentMultType {
    @Override
    public void okClick() {
        // Only indices 1 to 5 are copied, matching the five fields in fillTitle.
        setInputVal(1);
        setInputVal(2);
        setInputVal(3);
        setInputVal(4);
        setInputVal(5);
        WMLBrowser.setVar("vVNPROT","LAN");
        // vVNCOND is forced to RMDM here because this form has no modem menu like the CDMA and
        // GPRS forms.
        WMLBrowser.setVar("vVNCOND","RMDM");
        WMLBrowser.setVar("vVNAWDT","");
        WMLBrowser.go("$(P)mam.wmlsc#salvaConfigDisc()");
        ((MainActivity) getActivity()).endFragment();
    }

    @Override
    public ArrayList fillMenu() {
        ArrayList menuItens = new ArrayList();
        return menuItens;
    }

    @Override
    public void click(int pos) {
        ((MainActivity) getActivity()).endFragment();
    }

    @Override
    public void fillTitle() {
        setTitleText("LAN");
        enableOkButton();

        setLabelText(1,"TERMINAL IP:");
        setEditTextAttribs(1,"vVNIP","","NNN.NNN.NNN.NNN","","left","","",".","","","","","");
        setLabelText(2,"NETMASK:");
        setEditTextAttribs(2,"vVNNMSK","","NNN.NNN.NNN.NNN","","left","","",".","","","","","");
        setLabelText(3,"GATEWAY:");
        setEditTextAttribs(3,"vVNGWY","","NNN.NNN.NNN.NNN","","left","","",".","","","","","");
        setLabelText(4,"DNS1:");
        setEditTextAttribs(4,"vVNDNS1","","NNN.NNN.NNN.NNN","","left","","",".","","","","","");
        setLabelText(5,"DNS2:");
        setEditTextAttribs(5,"vVNDNS2","","NNN.NNN.NNN.NNN","","left","","",".","","","","","");
    }

}
