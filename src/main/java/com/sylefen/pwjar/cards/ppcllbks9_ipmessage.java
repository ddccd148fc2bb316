/*
 * Message card that shows an image and $(ppMessageText). OK requests "@Noop" and cancel requests
 * "@@Noop", and both then close the card.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class ppcllbks9_ipmessage extends FragmentMenu {

    public ppcllbks9_ipmessage() {

    }

    @Override
    public void okClick() {

        WMLBrowser.go("@Noop");
        MainActivity activity = (MainActivity) getActivity();
        activity.endFragment();
    }

    @Override
    public void cancelClick() {

        WMLBrowser.go("@@Noop");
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

        // The image reference is expanded with a leading space, and getFileMainName reduces it to
        // altText.
        String strTitle = WMLBrowser.substVar(" $(ppMessageImage)", "var");
        String altText = getFileMainName(strTitle);
        setImage();

        String messageTitle = WMLBrowser.substVar("\n$(ppMessageText)\n\n", "var");
        setTitleText(messageTitle);

        // checkTitleText is called only after setTitleText, so moving it earlier changes which
        // title exists when it runs.
        checkTitleText(altText);

        enableOkButton();
        enableCancelButton();

    }
}
