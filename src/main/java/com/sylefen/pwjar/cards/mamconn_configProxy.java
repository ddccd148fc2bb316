/*
 * Shows a three-field proxy form (server, user, password) whose labels are filled from WML
 * variables. On OK it handles each field in order, runs a WMLScript save routine and closes the
 * fragment. The menu list is empty, so tapping any entry only closes the fragment.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMultType;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class mamconn_configProxy extends FragmentMultType {
    @Override
    public void okClick() {
        setInputVal(1);
        setInputVal(2);
        setInputVal(3);

        // The save routine runs only after all three fields are handled. Moving it earlier would
        // run it before fields 2 and 3 are processed.
        WMLBrowser.go("$(P)mam.wmlsc#salvaConfigDisc()");

        ((MainActivity) (getActivity())).endFragment();
    }


    @Override
    public ArrayList fillMenu() {
        ArrayList aList = new ArrayList();
        return aList;
    }

    @Override
    public void click(int position) {
        ((MainActivity) (getActivity())).endFragment();
    }

    @Override
    public void fillTitle() {

        setTitleText("PROXY");
        enableOkButton();

        setLabelText(1, WMLBrowser.substVar(" $(vMsgServidor):","var"));
        // Field 1 is bound to vVHPROX and leaves empty the slots that fields 2 and 3 fill with
        // "40m" and "8". Only field 3 passes "password".
        setEditTextAttribs(1, "vVHPROX", "", "*m", "", "right", "", "", ".", "", "","","","");

        setLabelText(2, WMLBrowser.substVar("\n\t\t\t $(vMsgUsuario): ","var"));
        setEditTextAttribs(2, "vVHPUSR", "", "40m", "", "right", "", "8", ".", "","","","","");

        setLabelText(3, WMLBrowser.substVar("\n\t\t\t $(vMsgSenha): ","var"));
        setEditTextAttribs(3, "vVHPPWD", "", "40m", "password", "right", "", "8", ".","","","","","");

    }

}
