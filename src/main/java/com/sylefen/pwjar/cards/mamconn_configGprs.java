/*
 * GPRS connection form. fillTitle binds nine labelled inputs, including APN, PIN and CHAP, and
 * offers the same three modem choices as the CDMA form. okClick copies the nine inputs back,
 * forces vVNPREF to t, clears vVNMI1 and vVNAWDT, sets vVNPROT to PPP, and runs salvaConfigDisc in
 * mam.wmlsc.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMultType;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class mamconn_configGprs extends FragmentMultType {

    @Override
    public void okClick() {
        // Indices 1 to 9 must stay in step with the fields numbered in fillTitle.
        setInputVal(1);
        setInputVal(2);
        setInputVal(3);
        setInputVal(4);
        setInputVal(5);
        setInputVal(6);
        setInputVal(7);
        setInputVal(8);
        setInputVal(9);
        // The prefix and modem init string are not on this form, so every save gives them fixed
        // values, replacing any set by the dialed form.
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
        // Same mapping as the CDMA form: 0 is COM1 (AUX), 1 is COM2 (PIN), and 2 is the internal
        // modem (RMDM). Other positions leave vVNCOND unchanged.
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
        setTitleText("GPRS");
        enableOkButton();

        setLabelText(1,"\n\t\t\tTELEFONO: ");
        setEditTextAttribs(1,"vVNTEL1","","24M","","right","","11",".","","","","","");
        setLabelText(2,WMLBrowser.substVar("\n\t\t\t $(vMsgTent): ","var"));
        setEditTextAttribs(2,"vVWTRS","","1N","","right","","",".","","","","","");
        setLabelText(3,WMLBrowser.substVar("\n\t\t\t $(vMsgUsuario): ","var"));
        setEditTextAttribs(3,"vVNUSER","","40m","","right","","8",".","","","","","");
        setLabelText(4,WMLBrowser.substVar("\n\t\t\t $(vMsgSenha): ","var"));
        setEditTextAttribs(4,"vVNPASS","","40m","password","right","","8",".","","","","","");
        setLabelText(5,"\n\t\t\tAPN: ");
        setEditTextAttribs(5,"vVNGAPN","","32m","","right","","12",".","","","","","");
        setLabelText(6,"\n\t\t\tPIN: ");
        // The PIN field carries the password attribute, as the password field above does.
        setEditTextAttribs(6,"vVNGPIN","","4N","password","right","","5",".","","","","","");
        setLabelText(7,"\n\t\t\tCHAP: ");
        setEditTextAttribs(7,"vVNCHAP","","N","","right","","1",".","","","","","");
        setLabelText(8,"DNS1:");
        setEditTextAttribs(8,"vVNDNS1","","NNN.NNN.NNN.NNN","","left","","",".","","","","","");
        setLabelText(9,"DNS2:");
        setEditTextAttribs(9,"vVNDNS2","","NNN.NNN.NNN.NNN","","left","","",".","","","","","");
    }
}
