/*
 * A menu screen: it inflates the menu layout, fills the title, builds the menu from fillMenu's
 * list and starts the timer.
 */
package com.sylefen.pwjar.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sylefen.posweb_app.R;
import com.sylefen.pwjar.cards.CardInterface;

public class FragmentMenu extends FragmentBase implements  CardInterface {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (layoutId == -1) layoutId = R.layout.fragment_menu;
        view = inflater.inflate(layoutId, container, false);
        fillTitle();
        // The list is stored in arrayList before createMenu runs.
        arrayList = fillMenu();
        createMenu();
        startTimer();
        return view;
    }
}
