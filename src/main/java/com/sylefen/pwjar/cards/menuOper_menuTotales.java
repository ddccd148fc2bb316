/*
 * Lists the sales total reports: two fixed entries, plus tip reports that appear only when
 * vREPPROP or vREPPROPMOZO is non-empty. Clicking an entry sets the report variables, starts the
 * matching WMLScript entry and closes the fragment. Keypad keys in arrayAccessKey are sent to
 * click with the same index, so key numbers follow menu positions.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class menuOper_menuTotales extends FragmentMenu {
    @Override
    public ArrayList fillMenu() {
        String repPropMozo = WMLBrowser.getVar("vREPPROPMOZO");
        String repProp = WMLBrowser.getVar("vREPPROP");

        // Positions are assigned in order: 0 is card totals, 1 is brand totals, 2 is the general
        // tips report if vREPPROP is set, and the per-waiter report comes last.
        ArrayList aList = new ArrayList();

        addMenuOption(aList,"TOTALES POR TARJ.","");
        addMenuOption(aList,"TOTALES POR MARCA","");

        if(!repProp.isEmpty()){
            addMenuOption(aList,"REPORTE PROPINAS","");
        }
        if(!repPropMozo.isEmpty()){
            addMenuOption(aList,"PROPINAS x MOZO","");
        }

        return aList;
    }

    @Override
    public void click(int position) {

        // Positions follow the order entries are added in fillMenu. Without the general tips
        // entry, position 2 is the per-waiter entry.
        if (position == 2 && WMLBrowser.getVar("vREPPROP").isEmpty()) {
            position = 3;
        }
        // Example: with vREPPROP empty and vREPPROPMOZO set, the list is card, brand, waiter.
        // Tapping index 2 is remapped to case 3.
        switch (position){
            case 0:
                ((MainActivity) (getActivity())).setVoucherType("");
                WMLBrowser.setVar("vReportType", "TIPS_DETAIL");
                // vFlagTotTarj "1" or "0" is the only difference between cases 0 and 1. Both call
                // prePrintRepTot.
                WMLBrowser.setVar("vFlagTotTarj", "1");
                WMLBrowser.go("$(P)repDetailOper.wsc#prePrintRepTot()");
                break;

            case 1:
                ((MainActivity) (getActivity())).setVoucherType("");
                WMLBrowser.setVar("vReportType", "TIPS_DETAIL");
                WMLBrowser.setVar("vFlagTotTarj", "0");
                WMLBrowser.go("$(P)repDetailOper.wsc#prePrintRepTot()");
                break;

            // Cases 2 and 3 differ only in vRepType, which is "P" or "M". Both call prePrint
            // instead of prePrintRepTot.
            case 2:
                //Boton para el reporte de propinas
                WMLBrowser.setVar("vRepType", "P"); //Reporte propinas
                ((MainActivity) (getActivity())).setVoucherType("");
                WMLBrowser.setVar("vReportType", "TIPS_DETAIL");
                WMLBrowser.go("$(P)repDetailOper.wsc#prePrint()");
                break;

            case 3:
                //Boton para el reporte de propina por mozo
                ((MainActivity) (getActivity())).setVoucherType("");
                WMLBrowser.setVar("vReportType", "TIPS_DETAIL");
                WMLBrowser.setVar("vRepType", "M"); //Reporte Propinas por Mozo
                WMLBrowser.go("$(P)repDetailOper.wsc#prePrint()");
                break;
        }

        ((MainActivity) (getActivity())).endFragment();
    }

    @Override
    public void softKeyboardOnKey(int i) {
        // A key press is treated as a menu position, so key 2 goes through the same remapping as a
        // tap on position 2.
        if (arrayAccessKey.contains(i)) {
            WMLBrowser.setVar("userevent", "keypad");
            WMLBrowser.setVar("userkey", i + "");
            WMLBrowser.setVar("userkeynum", i + "");
            click(i);
        }
    }

    @Override
    public void fillTitle() {
        // "Back" from this menu returns to the operations menu card.
        WMLBrowser.setVar("VWBACK","$(P)menuOper.wml#menuOperaciones");
        setTitleText("TOTALES VENTAS");
    }
}
