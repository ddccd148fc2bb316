/*
 * Menu card with no entries and only a cancel button, which requests "@@IpCancel" and closes the
 * card. okClick is not overridden, so any OK behaviour is whatever FragmentMenu provides.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class ppcllbks9_ipmenu extends FragmentMenu {

    public ppcllbks9_ipmenu() {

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

        return details;
    }

    @Override
    public void click(int pos){


            MainActivity activity = (MainActivity) getActivity();
            activity.endFragment();

    }

    @Override
    public void fillTitle() {

        // A single space keeps the title string non-empty while showing no text.
        setTitleText(" ");

        enableCancelButton();


    }



}
