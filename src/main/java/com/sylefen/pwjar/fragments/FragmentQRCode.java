/*
 * A screen showing a QR image: it inflates the QR layout, looks up the image view, fills the title
 * and starts the timer.
 */
package com.sylefen.pwjar.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sylefen.posweb_app.R;

public class FragmentQRCode extends FragmentBase {
    protected ImageView imgQR;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (layoutId == -1) layoutId = R.layout.fragment_qrcode;
        view = inflater.inflate(layoutId, container, false);
        getLayoutInfo();
        fillTitle();
        startTimer();
        return view;
    }

    /**
     * Only caches the image view in imgQR for subclasses or callers; nothing is drawn here.
     */
    private void getLayoutInfo() {
        imgQR = view.findViewById(R.id.img_qr);
    }
}
