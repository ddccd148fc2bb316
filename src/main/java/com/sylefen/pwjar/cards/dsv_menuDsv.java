/*
 * Top menu of the dsv tools with ten entries in the order of fillMenu. click either goes to a
 * local card (#log, #mvrs, #confGprs, #StoreName) or calls a dsv.wsc function, then ends this
 * fragment. Key presses in arrayAccessKey are routed to click with the key code as index.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class dsv_menuDsv extends FragmentMenu{

    @Override
    public void click(int optionNum) {
        // Case numbers must stay aligned with the entry order in fillMenu; inserting an entry
        // shifts every later case.
        switch (optionNum) {
            case 0:
                WMLBrowser.go("#log");
                break;
            case 1:
                WMLBrowser.go("$(P)dsv.wsc#telecarga");
                break;
            case 2:
                WMLBrowser.go("$(P)dsv.wsc#heartBeat");
                break;
            case 3:
                WMLBrowser.go("#mvrs");
                break;
            case 4:
                WMLBrowser.go("#confGprs");
                break;
            case 5:
                WMLBrowser.go("$(P)dsv.wsc#keyPP");
                break;
            case 6:
                // aftStrNm must be set before the jump, because dsv_StoreName's OK goes to
                // $(aftStrNm).
                WMLBrowser.setVar("aftStrNm", "$(P)dsv.wsc#delStore");
                WMLBrowser.go("#StoreName");
                break;
            case 7:
                // Option 7 reuses StoreName but targets printRs(''), which prints the store named there.
                WMLBrowser.setVar("aftStrNm", "$(P)dsv.wsc#printRs('')");
                WMLBrowser.go("#StoreName");
                break;
            case 8:
                WMLBrowser.go("$(P)dsv.wsc#tstLoadTb");
                break;
            case 9:
                // Indexes outside 0–9 fall through the switch and only end the fragment.
                WMLBrowser.go("$(P)dsv.wsc#testLoadTable(1)");
                break;
        }
        ((MainActivity)getActivity()).endFragment();
    }

    @Override
    public void fillTitle() {
        setTitleText("MENU DESENV");
    }

    @Override
    public ArrayList fillMenu() {
        ArrayList array = new ArrayList<>();
        addMenuOption(array, "- LOG", "");
        addMenuOption(array, "- TELECARGA DSV", "");
        addMenuOption(array, "- HEART BEAT", "");
        addMenuOption(array, "- VAR E ENV", "");
        addMenuOption(array, "- CONF GPRS", "");
        addMenuOption(array, "- CHAVES PINPAD", "");
        addMenuOption(array, "- DEL STORE", "");
        addMenuOption(array, "- PRINT STORE", "");
        addMenuOption(array, "- TESTE DE LOADTABLE", "");
        addMenuOption(array, "- LOADTABLE KILL", "");

        return array;
    }

    @Override
    public void softKeyboardOnKey(int keyCode){
        // Key code 6, if accepted, opens the name card with the delStore target.
        if (arrayAccessKey.contains(keyCode)) {
            WMLBrowser.setVar("userevent","keypad" );
            WMLBrowser.setVar("userkey","" + (keyCode));
            WMLBrowser.setVar("userkeynum","" + (keyCode));
            click(keyCode);
        }
    }
}
