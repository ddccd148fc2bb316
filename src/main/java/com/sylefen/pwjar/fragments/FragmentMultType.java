/*
 * A screen that combines a menu area, input slots and a fixed set of action buttons. Each button's
 * click is forwarded to the matching FragmentBase handler, and a touch anywhere on the root view
 * triggers click(). Setup runs in the order views and listeners, then labels, edit texts, page
 * reset, title, menu, ten text watchers and finally the timer. fillMenu is overridden to return an
 * empty list.
 */
package com.sylefen.pwjar.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.sylefen.posweb_app.R;
import com.sylefen.pwjar.cards.CardInterface;
import com.renmevik.wmlsjava.Wmls2Java;

import java.util.ArrayList;

public class FragmentMultType extends FragmentBase implements CardInterface {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (layoutId == -1) layoutId = R.layout.fragment_multtype;
        view = inflater.inflate(layoutId, container, false);

        // Touch on the root view calls click() and performClick() only on ACTION_DOWN. Returning
        // true for every event consumes the whole gesture, including moves and releases.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    click();
                    view.performClick();
                }
                return true;
            }
        });
        menuButton = (Button) view.findViewById(R.id.menu_);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuClick();
            }
        });
        saleButton = (Button) view.findViewById(R.id.sale);
        saleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saleClick();
            }
        });
        settlButton = (Button) view.findViewById(R.id.settl);
        settlButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settlClick();
            }
        });
        // No cast is needed here, because the generic findViewById takes its type from the field.
        voidButton = view.findViewById(R.id.void_);
        voidButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                voidClick();
            }
        });
        okButton = (Button) view.findViewById(R.id.okButton);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                okClick();
            }
        });
        cancelButton = (Button) view.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelClick();
            }
        });
        // The hidden edit text becomes the target that keyboardClick receives when the keyboard
        // button is pressed.
        invisibleET = view.findViewById(R.id.invisibleET);
        keyboard = view.findViewById(R.id.keyboard_);
        keyboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keyboardClick(invisibleET);
            }
        });
        // Labels and edit texts must exist before the page reset and setTextListeners run.
        startLabelInputs();
        startEditTexts();
        Wmls2Java.resetPageSettings();
        fillTitle();

        // This override yields an empty list, so createMenu receives no entries.
        arrayList = fillMenu();
        createMenu();
        // A view keeps one click listener, so these replace the identical listeners set above and
        // click behaviour stays the same.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                okClick();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelClick();
            }
        });
        // Ten slots are requested to match the layout's input count.
        setTextListeners(10);
        startTimer();
        return view;
    }

    @Override
    public ArrayList fillMenu() {
        ArrayList arrayList = new ArrayList();
        return arrayList;
    }
}
