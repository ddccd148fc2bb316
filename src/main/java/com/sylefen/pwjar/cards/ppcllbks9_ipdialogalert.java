/*
 * Alert dialog card with no menu entries. It shows $(ppDialogText) below a leading newline and
 * enables OK and cancel; OK requests "@IpOk" and cancel requests "@@IpOk", so both buttons resolve
 * to the IpOk target before closing the card.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class ppcllbks9_ipdialogalert extends FragmentMenu {

    public ppcllbks9_ipdialogalert() {
    }

    @Override
    public void okClick() {

        WMLBrowser.go("@IpOk");
        MainActivity activity = (MainActivity) getActivity();
        activity.endFragment();
    }

    @Override
    public void cancelClick() {

        WMLBrowser.go("@@IpOk");
        MainActivity activity = (MainActivity) getActivity();
        activity.endFragment();
    }


    @Override
    public ArrayList fillMenu() {
        // Because the list stays empty, there is nothing to pick and click only closes the card.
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
