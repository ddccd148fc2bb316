/*
 * Yes/no prompt shown with the correoError string and empty currency and amount. fillTitle also
 * sets voucher type "1" on MainActivity and paints the root layout white.
 */
package com.sylefen.pwjar.cards;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sylefen.posweb_app.R;
import com.sylefen.pwjar.fragments.FragmentYesNo;

public class correo_error extends FragmentYesNo {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setTitleTextId(R.string.correoError);
        setCurrency("");
        setAmount("");
        setNo(new Option("$(P)go.wsc#idle", "", "", R.string.no_generico));
        // Yes prints the voucher that was built (signature.wsc#printVoucher). No goes back to idle.
        setYes(new Option("$(P)Print.wml#client", "JARNEXTCARD", "$(P)signature.wsc#printVoucher", R.string.si_generico));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void fillTitle() {
        ((MainActivity)getActivity()).setVoucherType("1");
        // Sets the background of the activity's rootLayout rather than of this fragment's own
        // view.
        getActivity().findViewById(R.id.rootLayout).setBackgroundColor(Color.WHITE);
    }

    @Override
    public void setTitleSize(TextView tv) {
        // Smaller title than correo_confirm (25 against 35).
        tv.setTextSize(25);
    }
}
