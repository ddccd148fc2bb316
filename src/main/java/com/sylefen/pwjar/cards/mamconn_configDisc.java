/*
 * Form for dialed connection settings with eight labelled inputs bound to browser variables. A
 * two-entry menu sets vVNAWDT. okClick copies all eight inputs back, sets vVNPROT to PPP and
 * vVNCOND to LMDM, then runs salvaConfigDisc in mam.wmlsc.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMultType;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class mamconn_configDisc extends FragmentMultType {

    @Override
    public void okClick() {
        // Covers the eight indices that fillTitle numbers. vVNAWDT keeps the menu's value here,
        // unlike the CDMA and GPRS forms, which clear it.
        setInputVal(1);
        setInputVal(2);
        setInputVal(3);
        setInputVal(4);
        setInputVal(5);
        setInputVal(6);
        setInputVal(7);
        setInputVal(8);
        WMLBrowser.setVar("vVNPROT","PPP");
        WMLBrowser.setVar("vVNCOND","LMDM");
        WMLBrowser.go("$(P)mam.wmlsc#salvaConfigDisc()");
        ((MainActivity) getActivity()).endFragment();
    }

    @Override
    public ArrayList fillMenu() {
        ArrayList menuItens = new ArrayList();
        addMenuOption(menuItens, WMLBrowser.substVar("$(vMsgNaoEspTom)","var"),"");
        addMenuOption(menuItens, WMLBrowser.substVar("$(vMsgEspTom)","var"),"");
        return menuItens;
    }

    @Override
    public void click(int pos) {
        // Position 0 (the vMsgNaoEspTom entry) stores 5 and position 1 (vMsgEspTom) stores -5. Any
        // other position leaves vVNAWDT as it was.
        switch (pos) {
            case 0: {
                WMLBrowser.setVar("vVNAWDT","5");
                break;
            }
            case 1: {
                WMLBrowser.setVar("vVNAWDT","-5");
                break;
            }
            default:
                break;
        }
        ((MainActivity) getActivity()).endFragment();
    }

    @Override
    public void fillTitle() {
        setTitleText(WMLBrowser.substVar("$(vMsgDiscado)","var"));
        enableOkButton();

        setLabelText(1,"\n\t\t\tTELEFONO: ");
        setEditTextAttribs(1,"vVNTEL1","","24M","","right","","11",".","","","","","");
        setLabelText(2,"\n\t\t\tPREF.: ");
        // Unlike the CDMA and GPRS forms, the prefix and modem init string are edited here rather
        // than forced on save.
        setEditTextAttribs(2,"vVNPREF","","7M","","right","","",".","","","","","");
        setLabelText(3,WMLBrowser.substVar("\n\t\t\t $(vMsgTent): ","var"));
        setEditTextAttribs(3,"vVWTRS","","1N","","right","","",".","","","","","");
        setLabelText(4,"\n\t\t\tINIC.MDM.: ");
        setEditTextAttribs(4,"vVNMI1","","*M","","right","","6",".","","","","","");
        setLabelText(5,WMLBrowser.substVar("\n\t\t\t $(vMsgUsuario): ","var"));
        setEditTextAttribs(5,"vVNUSER","","40m","","right","","8",".","","","","","");
        setLabelText(6,WMLBrowser.substVar("\n\t\t\t $(vMsgSenha): ","var"));
        setEditTextAttribs(6,"vVNPASS","","40m","password","right","","8",".","","","","","");

        setLabelText(7,"DNS1:");
        setEditTextAttribs(7,"vVNDNS1","","NNN.NNN.NNN.NNN","","left","","",".","","","","","");
        setLabelText(8,"DNS2:");
        setEditTextAttribs(8,"vVNDNS2","","NNN.NNN.NNN.NNN","","left","","",".","","","","","");
    }

}
