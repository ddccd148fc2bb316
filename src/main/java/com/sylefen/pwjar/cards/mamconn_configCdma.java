/*
 * Form for CDMA connection settings. fillTitle binds seven labelled inputs to browser variables
 * and offers three modem choices, and click stores the chosen modem in vVNCOND. okClick copies the
 * inputs back, forces fixed values for vVNPREF, vVNMI1, vVNPROT and vVNAWDT, then runs
 * salvaConfigDisc in mam.wmlsc.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMultType;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class mamconn_configCdma extends FragmentMultType {
    @Override
    public void okClick() {
        // Indices 1 to 7 are the inputs numbered in fillTitle, so adding a field there means
        // adding its setInputVal here too.
        setInputVal(1);
        setInputVal(2);
        setInputVal(3);
        setInputVal(4);
        setInputVal(5);
        setInputVal(6);
        setInputVal(7);
        // These variables are not on this form, so every save overwrites them with fixed values,
        // discarding whatever the dialed form stored in them.
        WMLBrowser.setVar("vVNPREF","t");
        WMLBrowser.setVar("vVNMI1","");
        WMLBrowser.setVar("vVNPROT","PPP");
        WMLBrowser.setVar("vVNAWDT","");
        WMLBrowser.go("$(P)mam.wmlsc#salvaConfigDisc()");
        ((MainActivity) getActivity()).endFragment();
    }

    @Override
    public ArrayList fillMenu() {
        ArrayList menuItens = new ArrayList();
        addMenuOption(menuItens, WMLBrowser.substVar("$(vMsgModemExt) COM1","var"),"");
        addMenuOption(menuItens, WMLBrowser.substVar("$(vMsgModemExt) COM2","var"),"");
        addMenuOption(menuItens, WMLBrowser.substVar("$(vMsgModemInt)","var"),"");
        return menuItens;
    }

    @Override
    public void click(int pos) {
        // Positions follow fillMenu: 0 is the external modem on COM1 (AUX), 1 is COM2 (PIN), and 2
        // is the internal modem (RMDM). Any other position leaves vVNCOND unchanged.
        switch (pos) {
            case 0:
                WMLBrowser.setVar("vVNCOND","AUX");
                break;
            case 1:
                WMLBrowser.setVar("vVNCOND","PIN");
                break;
            case 2: {
                WMLBrowser.setVar("vVNCOND","RMDM");
                break;
            }
            default:
                break;
        }
        ((MainActivity) getActivity()).endFragment();
    }

    @Override
    public void fillTitle() {
        setTitleText("CDMA");
        enableOkButton();

        setLabelText(1,"\n\t\t\tTELEFONO: ");
        setEditTextAttribs(1,"vVNTEL1","","24M","","right","","11",".","","","","","");
        setLabelText(2,"\n\t\t\tTELEFONO MDM.: ");
        setEditTextAttribs(2,"vVNPNUM","","24M","","right","","7",".","","","","","");
        setLabelText(3,WMLBrowser.substVar("\n\t\t\t $(vMsgTent): ","var"));
        setEditTextAttribs(3,"vVWTRS","","1N","","right","","",".","","","","","");
        setLabelText(4,WMLBrowser.substVar("\n\t\t\t $(vMsgUsuario): ","var"));
        setEditTextAttribs(4,"vVNUSER","","40m","","right","","8",".","","","","","");
        setLabelText(5,WMLBrowser.substVar("\n\t\t\t $(vMsgSenha): ","var"));
        setEditTextAttribs(5,"vVNPASS","","40m","password","right","","8",".","","","","","");

        setLabelText(6,"DNS1:");
        setEditTextAttribs(6,"vVNDNS1","","NNN.NNN.NNN.NNN","","left","","",".","","","","","");
        setLabelText(7,"DNS2:");
        setEditTextAttribs(7,"vVNDNS2","","NNN.NNN.NNN.NNN","","left","","",".","","","","","");
    }
}
