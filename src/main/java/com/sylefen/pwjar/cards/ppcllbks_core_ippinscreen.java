/*
 * Shows a PIN card prompted by vPPINTEXT, whose field 1 is bound to ppUnused and starts with the
 * content of ppPinScreenAsterisks. OK stores the field, and both OK and Cancel navigate to Noop
 * targets before closing the fragment.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMultType;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class ppcllbks_core_ippinscreen extends FragmentMultType
{
    @Override
    public void okClick()
    {
        // The stored value lands in ppUnused; the literal target that follows does not depend on
        // it.
        setInputVal(1);
        WMLBrowser.go("@Noop");
        ((MainActivity)getActivity()).endFragment();
    }

    @Override
    public void cancelClick() {
        WMLBrowser.go("@@Noop");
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
        setTitleText(WMLBrowser.substVar("\n$(vPPINTEXT)", "var"));
        enableOkButton();
        enableCancelButton();
        setLabelText(1,"");
        setEditTextAttribs(1, "ppUnused", "$(ppPinScreenAsterisks)", "", "", "", "", "", " ", "", "", "", "", "");
    }
}
