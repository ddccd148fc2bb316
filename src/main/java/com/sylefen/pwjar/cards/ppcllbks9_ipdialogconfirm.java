/*
 * Confirm dialog card that shows $(ppDialogText). OK requests "@IpOk" and cancel requests
 * "@@IpCancel", so unlike the alert card the two buttons lead to different targets; each then
 * closes the card.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class ppcllbks9_ipdialogconfirm extends FragmentMenu {

    public ppcllbks9_ipdialogconfirm() {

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
        // No options are added, so click never chooses a target and only ends the card.
        ArrayList details = new ArrayList();

        return details;
    }

    @Override
    public void click(int pos){

        MainActivity activity = (MainActivity) getActivity();
        activity.endFragment();
    }

    @Override
    public void fillTitle() {

        String strOptions = WMLBrowser.substVar("\n$(ppDialogText)", "var");
        setTitleText(strOptions);

        enableOkButton();
        enableCancelButton();
    }



}
