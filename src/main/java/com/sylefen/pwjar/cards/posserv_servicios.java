/*
 * Services menu whose six entries come from vMenuEmp0 to vMenuEmp5. A tap or a mapped access key
 * picks a position; click sets the variables that service needs, requests a posserv.wsc or
 * repDetailOper.wsc target, and closes the card. fillTitle sets VWBACK to $(PUIDLE) and enables
 * the drawer.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class posserv_servicios extends FragmentMenu {


    public posserv_servicios() {

    }

    @Override
    public ArrayList fillMenu() {

        ArrayList details = new ArrayList();

        // Each label is read with getVar when the menu is filled and has an empty second argument;
        // positions 0 to 5 here match the cases in click.
        addMenuOption(details, WMLBrowser.getVar("vMenuEmp0"), "");
        addMenuOption(details, WMLBrowser.getVar("vMenuEmp1"), "");
        addMenuOption(details, WMLBrowser.getVar("vMenuEmp2"), "");
        addMenuOption(details, WMLBrowser.getVar("vMenuEmp3"), "");
        addMenuOption(details, WMLBrowser.getVar("vMenuEmp4"), "");
        addMenuOption(details, WMLBrowser.getVar("vMenuEmp5"), "");

        return details;
    }

    @Override
    public void click(int pos){

        // Cases 0 and 1 request the same target. Cases 2 to 4 differ only in their index: for
        // example, position 3 stores $(vMenuEmp3) as servTitle, $(vMenuEmpId3) as vEmpresa and a
        // buildMenuPosserv URL for that id as vUrlAfterEmp, and then validates the company.
        switch (pos) {

            case 0:
                WMLBrowser.go("$(P)repDetailOper.wsc#funcaoNova()");
                break;

            case 1:
                WMLBrowser.go("$(P)repDetailOper.wsc#funcaoNova()");
                break;

            case 2:
                WMLBrowser.setVar("servTitle", "$(vMenuEmp2)");
                WMLBrowser.setVar("vEmpresa", "$(vMenuEmpId2)");
                WMLBrowser.setVar("vUrlAfterEmp", "$(P)posserv.wsc#buildMenuPosserv('$(vMenuEmpId2)')");
                WMLBrowser.go("$(P)posserv.wsc#valServEmpresa");
                break;

            case 3:
                WMLBrowser.setVar("servTitle", "$(vMenuEmp3)");
                WMLBrowser.setVar("vEmpresa", "$(vMenuEmpId3)");
                WMLBrowser.setVar("vUrlAfterEmp", "$(P)posserv.wsc#buildMenuPosserv('$(vMenuEmpId3)')");
                WMLBrowser.go("$(P)posserv.wsc#valServEmpresa");
                break;

            case 4:
                WMLBrowser.setVar("servTitle", "$(vMenuEmp4)");
                WMLBrowser.setVar("vEmpresa", "$(vMenuEmpId4)");
                WMLBrowser.setVar("vUrlAfterEmp", "$(P)posserv.wsc#buildMenuPosserv('$(vMenuEmpId4)')");
                WMLBrowser.go("$(P)posserv.wsc#valServEmpresa");
                break;

            case 5:
                // Position 5 ignores the menu variables: it fixes the function, company and title,
                // then goes straight to valServFunction.
                WMLBrowser.setVar("vFuncion", "0104");
                WMLBrowser.setVar("vEmpresa", "0123");
                WMLBrowser.setVar("servTitle", "ENCUESTAS");
                WMLBrowser.go("$(P)posserv.wsc#valServFunction");
                break;
        }

        // Every position closes the card, including one outside 0 to 5, which closes it without
        // any navigation.
        MainActivity activity = (MainActivity) getActivity();
        activity.endFragment();
    }

    @Override
    public void softKeyboardOnKey(int keyCode){

        // The key code is passed straight to click as a position, so key 2 acts like tapping the
        // third entry; keys not in arrayAccessKey are ignored and set no variables.
        if (arrayAccessKey.contains(keyCode)){
            WMLBrowser.setVar("userevent", "keypad");
            WMLBrowser.setVar("userkey", ""+keyCode);
            WMLBrowser.setVar("userkeynum", "" + keyCode);
            click(keyCode);
        }
    }

    @Override
    public void fillTitle(){

        WMLBrowser.setVar("VWBACK", "$(PUIDLE)");
        setTitleText("SERVICIOS");

        MainActivity activity = (MainActivity) getActivity();
        activity.enableDrawer();
    }
}
