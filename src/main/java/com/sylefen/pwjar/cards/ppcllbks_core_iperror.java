/*
 * Error card with the fixed title ERRO. OK requests "@IpCancel" and cancel requests "@@IpCancel",
 * so neither button reports IpOk. ppcllbks_core_ extends this class without changes.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class ppcllbks_core_iperror extends FragmentMenu {

    public ppcllbks_core_iperror() {

    }

    @Override
    public void okClick() {

        WMLBrowser.go("@IpCancel");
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
        // There are no entries to pick, so click only closes the card.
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

        // The template is fixed text with no $(...) references.
        String strTitle = WMLBrowser.substVar("\nERRO", "var");
        setTitleText(strTitle);

        enableOkButton();
        enableCancelButton();
    }


}
