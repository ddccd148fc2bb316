/*
 * PIN entry screen that shows $(ppPinScreenText) as its title and a field prefilled with
 * $(ppPinScreenAsterisks). OK commits field 1 and requests "@Noop", cancel requests "@@Noop", and
 * both close the card.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMultType;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class ppcllbks9_ippinscreen extends FragmentMultType {

    public ppcllbks9_ippinscreen() {

    }

    @Override
    public void okClick() {

        // Field 1 is committed before the request, following the same order as the other input
        // cards.
        setInputVal(1);
        WMLBrowser.go("@Noop");

        MainActivity activity = (MainActivity) getActivity();
        activity.endFragment();
    }


    @Override
    public void cancelClick(){

        WMLBrowser.go("@@Noop");

        MainActivity activity = (MainActivity) getActivity();
        activity.endFragment();
    }



    @Override
    public ArrayList fillMenu(){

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


        String strTitle = WMLBrowser.substVar("\n$(ppPinScreenText)", "var");

        setTitleText(strTitle);

        enableOkButton();
        enableCancelButton();
        setLabelText(1, "");
        // The field is bound to ppUnused, and most attributes are empty; only the default text and
        // the single space in the ninth argument are set.
        setEditTextAttribs(1, "ppUnused", "$(ppPinScreenAsterisks)", "", "", "", "",
                "", " ", "", "", "", "", "");

    }
}
