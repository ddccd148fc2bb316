/*
 * Shows a one-field input card prompted by the WML variable vPPINPUTTEXT. OK copies the field into
 * the browser and then navigates to the IpOk target. Cancel navigates to IpCancel without saving.
 * Every exit closes the fragment through MainActivity, and the menu stays empty.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMultType;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class ppcllbks_core_ipinput extends FragmentMultType
{
    @Override
    public void okClick()
    {
        // Field 1 is stored into its bound variable before the go call, so the card reached next
        // can read the typed value.
        setInputVal(1);
        WMLBrowser.go("@IpOk");
        ((MainActivity)getActivity()).endFragment();
    }

    @Override
    public void cancelClick() {
        WMLBrowser.go("@@IpCancel");
        ((MainActivity)getActivity()).endFragment();
    }

    @Override
    public ArrayList fillMenu()
    {
        ArrayList menu_items = new ArrayList<String>();
        return menu_items;
    }

    @Override
    public void click(int component)
    {
        ((MainActivity)getActivity()).endFragment();
    }

    @Override
    public void fillTitle()
    {
        setTitleText(WMLBrowser.substVar("\n$(vPPINPUTTEXT)", "var"));
        enableOkButton();
        enableCancelButton();
        setLabelText(1,"");
        // Field 1 is bound to ppInputValue and is right-aligned; its other attributes are
        // references to ppInputDefaultValue, ppInputFormat and ppInputSize.
        setEditTextAttribs(1, "ppInputValue", "$(ppInputDefaultValue)", "$(ppInputFormat)", "", "right", "", "$(ppInputSize)", " ", "", "", "true", "", "");
    }
}
