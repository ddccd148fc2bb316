/*
 * Input card for a single value stored in ppInputValue. fillTitle sets a blank title and builds
 * field 1 from ppInputDefaultValue, ppInputFormat and ppInputSize; OK commits the field and
 * requests "@IpOk", and cancel requests "@@IpCancel".
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMultType;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class ppcllbks9_ipinput extends FragmentMultType {

    public ppcllbks9_ipinput() {

    }

    @Override
    public void okClick() {
        // The commit comes before navigation, so ppInputValue is set when IpOk is requested.
        setInputVal(1);
        WMLBrowser.go("@IpOk");
        ((MainActivity)getActivity()).endFragment();
    }


    @Override
    public void cancelClick(){

        WMLBrowser.go("@@IpCancel");

        MainActivity activity = (MainActivity) getActivity();
        activity.endFragment();
    }



    @Override
    public ArrayList fillMenu(){

        // No menu entries are added, so input arrives only through field 1.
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

        setTitleText("  ");

        enableOkButton();
        enableCancelButton();

        setLabelText(1, "");
        // Default, format and size are passed as $(...) references, not as values read with getVar
        // as the posserv cards do.
        setEditTextAttribs(1, "ppInputValue", "$(ppInputDefaultValue)", "$(ppInputFormat)", "", "right", "", "$(ppInputSize)", " ", "", "", "true", "", "");

    }
}
