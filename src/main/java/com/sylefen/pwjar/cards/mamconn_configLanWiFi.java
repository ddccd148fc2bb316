/*
 * WiFi form. fillTitle binds SSID, channel, key index and four key fields to browser variables,
 * and a three-entry menu stores the WEP mode in vVNWLWM. Unlike the other connection forms,
 * okClick runs no save function: it copies the seven inputs back and goes to the #configLan card.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMultType;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class mamconn_configLanWiFi extends FragmentMultType {
    @Override
    public void okClick() {
        // Seven indices, matching the seven fields numbered in fillTitle.
        setInputVal(1);
        setInputVal(2);
        setInputVal(3);
        setInputVal(4);
        setInputVal(5);
        setInputVal(6);
        setInputVal(7);
        WMLBrowser.go("#configLan");
        ((MainActivity) getActivity()).endFragment();
    }

    @Override
    public ArrayList fillMenu() {
        ArrayList menuItens = new ArrayList();
        addMenuOption(menuItens, WMLBrowser.substVar("WEP $(vMsgDesativado)","var"),"");
        addMenuOption(menuItens, "WEP 64bit","");
        addMenuOption(menuItens, "WEP 128bit","");
        return menuItens;
    }

    @Override
    public void click(int pos) {
        // The position maps straight to the stored code: disabled is 0, 64bit is 1, and 128bit is
        // 2. Other positions leave vVNWLWM unchanged.
        switch (pos) {
            case 0: {
                WMLBrowser.setVar("vVNWLWM","0");
                break;
            }
            case 1: {
                WMLBrowser.setVar("vVNWLWM","1");
                break;
            }
            case 2: {
                WMLBrowser.setVar("vVNWLWM","2");
                break;
            }
            default:
                break;
        }
        ((MainActivity) getActivity()).endFragment();
    }

    @Override
    public void fillTitle() {
        setTitleText("WIFI");
        enableOkButton();

        setLabelText(1,"\n\t\t\tSSID: ");
        setEditTextAttribs(1,"vVNWSID","","*m","","right","","11",".","","","","","");
        setLabelText(2,"\n\t\t\tCHANNEL: ");
        setEditTextAttribs(2,"vVNWCH","","2N","","right","","8",".","","","","","");
        setLabelText(3,"\n\t\t\tKEY ID: ");
        setEditTextAttribs(3,"vVNWLKI","","1N","","right","","1",".","","","","","");
        setLabelText(4,"\n\t\t\tKEY1: ");
        // All four key fields share the same attributes, so they accept the same input length and
        // format.
        setEditTextAttribs(4,"vVNWLK1","","26M","","right","","11",".","","","","","");
        setLabelText(5,"\n\t\t\tKEY2: ");
        setEditTextAttribs(5,"vVNWLK2","","26M","","right","","11",".","","","","","");
        setLabelText(6,"\n\t\t\tKEY3: ");
        setEditTextAttribs(6,"vVNWLK3","","26M","","right","","11",".","","","","","");
        setLabelText(7,"\n\t\t\tKEY4: ");
        setEditTextAttribs(7,"vVNWLK4","","26M","","right","","11",".","","","","","");
    }

}
