package com.sylefen.pwjar.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.sylefen.posweb_app.R;
import com.sylefen.pwjar.cards.CardInterface;

/**
 * Card without inputs: a title, an image and a footer. A touch anywhere (or a card event) calls
 * click(); the ok and cancel buttons, when the layout has them, call okClick and cancelClick.
 */
public class FragmentIdle extends FragmentBase implements CardInterface {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (layoutId == -1) layoutId = R.layout.fragment_idle;
        view = inflater.inflate(layoutId, container, false);
        setListeners();
        fillTitle();
        return view;
    }

    /**
     * Binds the root touch and the ok/cancel buttons of the current view.
     */
    public void setListeners() {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    click();
                    v.performClick();
                }
                return true;
            }
        });
        okButton = (Button) view.findViewById(R.id.okButton);
        if (okButton != null) {
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    okClick();
                }
            });
        }
        cancelButton = (Button) view.findViewById(R.id.cancelButton);
        if (cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelClick();
                }
            });
        }
    }

    /**
     * The layout's own text size is kept; cards override this to size their question.
     */
    protected void setTitleSize(TextView title) {
    }
}
