/*
 * Changes the base screen for layouts with material input wrappers: enabling a button also turns
 * its text black, and labels also become the wrapper's hint. Titles are split at their last
 * newline into a title and a subtitle, and fillMenu starts with an empty list.
 */
package com.sylefen.pwjar.fragments;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.sylefen.posweb_app.R;

import java.util.ArrayList;
import java.util.Arrays;

public class FragmentBasePlus extends FragmentBase {
    @Override
    public void enableOkButton() {
            okButton.setEnabled(true);
    }


    @Override
    public void enableMenuButton() {
            menuButton.setTextColor(Color.BLACK);
            menuButton.setEnabled(true);
    }

    @Override
    public void enableVoidButton() {

            voidButton.setTextColor(Color.BLACK);
            voidButton.setEnabled(true);
    }

    @Override
    public void enableSettlButton() {

            settlButton.setTextColor(Color.BLACK);
            settlButton.setEnabled(true);
    }

    @Override
    public void enableSaleButton() {

            saleButton.setTextColor(Color.BLACK);
            saleButton.setEnabled(true);
    }

    public ArrayList fillMenu() {
        ArrayList list = new ArrayList();
        list.addAll(Arrays.asList());
        return list;
    }

    public Drawable getDrawable(String name) {
        Resources resources = getActivity().getResources();
        // Finds a drawable by its resource name in the app's package.
        int resourceId = resources.getIdentifier(name, "drawable", getActivity().getPackageName());
        return resources.getDrawable(resourceId);
    }

    @Override
    public String setLabelText(int inputNum, String strLabel) {
        // Keeps the base label handling, then repeats the label as the visible hint of the
        // wrapper.
        strLabel = super.setLabelText(inputNum, strLabel);
        textInputLayouts[inputNum].setHint(strLabel);
        textInputLayouts[inputNum].setVisibility(View.VISIBLE);
        return strLabel;
    }

    public void setTitleText(String strTitle) {
        strTitle = strTitle.trim();
        // Text after the last newline becomes the subtitle. "Payment\nDIV01" gives the title
        // "Payment" and the subtitle "DIV01". With no newline, or one only at index 0, the
        // subtitle is given a height of 0.
        int i = strTitle.lastIndexOf("\n");
        subTitle = (TextView) view.findViewById(R.id.subtitle);
        if(i > 0) {
            String divCode = strTitle.substring(i + 1).trim();
            strTitle = strTitle.substring(0, i);

            subTitle.setText(divCode);
            subTitle.setVisibility(View.VISIBLE);
        }
        else{subTitle.setHeight(0);}
        tvTitle = (TextView) view.findViewById(com.sylefen.pwjar.R.id.title);
        tvTitle.setText(strTitle);
        tvTitle.setVisibility(View.VISIBLE);
    }

    public void setAltText(String strAltTitle) {
        tvAlt = view.findViewById(R.id.alt);
        tvAlt.setText(strAltTitle);
    }
}
