/*
 * Confirm dialog card that offers two menu entries alongside its buttons: entry 0 means cancel and
 * entry 1 means OK, each labelled with $(vSPACE) and an f: resource string. The title is
 * $(ppDialogText2).
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class ppcllbks_core_ipdialogconfirm extends FragmentMenu {

    public ppcllbks_core_ipdialogconfirm() {

    }

    @Override
    public void okClick() {

        WMLBrowser.go("@IpOk");
        MainActivity activity = (MainActivity) getActivity();
        activity.endFragment();
    }

    @Override
    public void cancelClick() {

        WMLBrowser.go("@@IpCancel");
        MainActivity activity = (MainActivity) getActivity();
        activity.endFragment();
    }


    @Override
    public ArrayList fillMenu() {
        ArrayList details = new ArrayList();

        String ok = "f:pok$(WX).pwi";
        String cancel = "f:pcancel$(WX).pwi";

        // Cancel is added first, so it sits at position 0 and OK at position 1; click depends on
        // this order.
        addMenuOption(details, WMLBrowser.substVar("$(vSPACE)", "var"), cancel);
        addMenuOption(details, WMLBrowser.substVar("$(vSPACE)", "var"), ok);

        return details;
    }

    @Override
    public void click(int pos){

        // Picking an entry uses a single at sign for both results, while cancelClick uses
        // "@@IpCancel"; any position other than 0 or 1 only closes the card.
        if (pos == 0){
            WMLBrowser.go("@IpCancel");
        } else if (pos == 1){
            WMLBrowser.go("@IpOk");
        }

        MainActivity activity = (MainActivity) getActivity();
        activity.endFragment();
    }

    @Override
    public void fillTitle() {

        String strOptions = WMLBrowser.substVar("\n$(ppDialogText2)", "var");
        setTitleText(strOptions);

        enableOkButton();
        enableCancelButton();
    }



}
