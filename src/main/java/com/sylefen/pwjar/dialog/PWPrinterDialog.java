/*
 * Shows printed output as a bitmap in a zoomable image view. Text lines and figures arriving
 * through the parameter callbacks are collected in an AppendTextAndImages. onLoadFigures then
 * takes that bitmap, doubles it when it is shorter than the screen, adds a border and displays it
 * full width. The Send Mail button passes the current bitmap to the actions listener, and Done
 * hands control back to the host activity.
 */
package com.sylefen.pwjar.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import br.com.sollavex.android.porting.posweb.PwBrowserContract;

import com.jsibbold.zoomage.ZoomageView;
import com.sylefen.pwhal.common.printer.PWDialogData;
import com.sylefen.pwhal.common.util.PWBitmapHolder;
import com.sylefen.pwjar.R;

public class PWPrinterDialog extends PWCustomDialogFrag {

    public static final String TAG = PWPrinterDialog.class.getSimpleName();

    private ZoomageView mZInput;

    private Button mBtDone, mBtSendMail;

    /**
     * Public and static, so this one value is shared by every instance; initUIComponents assigns
     * it as the id of the zoomable view.
     */
    public static int zoomableID = 1;

    private static final int BORDER_WIDTH = 5;

    private PwBrowserContract.View view;

    /**
     * Created in onCreate and fed by the text and figure callbacks; it owns the bitmap that is
     * displayed and emailed.
     */
    AppendTextAndImages appendText;

    /**
     * Read from the display on the first onLoadFigures only; zero means it has not been read yet.
     */
    int screenWidth, screenHeight;

    /**
     * False means the next text line replaces what is there rather than being appended.
     */
    private boolean isToAppend = false;

    /**
     * The data goes into the fragment arguments under "DIALOG_DATA", and onCreate reads it back
     * from the same key.
     */
    public static PWCustomDialogFrag newInstance(PWDialogData dialogData) {
        PWCustomDialogFrag customDialogFrag = new PWPrinterDialog();
        Bundle args = new Bundle();
        args.putParcelable("DIALOG_DATA", dialogData);
        customDialogFrag.setArguments(args);
        return customDialogFrag;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement PwBrowserContract.View, or this cast throws
        // ClassCastException.
        view = (PwBrowserContract.View) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDialogData = getArguments().getParcelable("DIALOG_DATA");
        appendText = new AppendTextAndImages(getContext());
    }

    @Override
    public void initUIComponents(View parent) {
        mBtSendMail = parent.findViewById(R.id.bt_send_email);
        mBtDone = parent.findViewById(R.id.bt_ok);
        mZInput = parent.findViewById(R.id.view);
        // Replaces the layout's id with the shared zoomableID.
        mZInput.setId(zoomableID);
    }

    @Override
    public void setComponentsListeners() {
        mBtSendMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays null, and is sent as null, if initUIComponents has not yet found the
                // zoomable view.
                PWBitmapHolder zoomableScreenshotBitmapHolder = null;

                // Send the bitmap shown in the Zoomable View
                if (mZInput != null) {
                    zoomableScreenshotBitmapHolder = new PWBitmapHolder(appendText.getBmp());
                }

                dialogActionsListener.onSendEmailButtonClick(null, zoomableScreenshotBitmapHolder);
            }
        });
        mBtDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Done hides the dialog through the host and then calls unlockBrowserThread on it.
                view.onHideDialog();
                view.unlockBrowserThread();
            }
        });

    }

    @Override
    public int getLayoutIDToInflate() {
        return R.layout.layout_printer;
    }

    @Override
    public void updateValues(String[][] params) {
        // Reset so that the first line of a new parameter set replaces the previous text.
        isToAppend = false;
        PWDialogParamsBuilder.build(params, this);
    }

    @Override
    public void onInputTypeFound(String inputType) {

    }

    @Override
    public void onMultilineTextFound(String line) {
        if (isToAppend) {
            appendText.appendText(line);
        } else {
            // For lines A, B and C after updateValues, this gives setText(A), then appendText(B)
            // and appendText(C).
            appendText.setText(line);
            isToAppend = true;
        }
    }

    @Override
    public void onFigureFound(String figure, int pos) {
        // The figure string is ignored, and pos indexes getFigures(). A pos outside that array
        // throws ArrayIndexOutOfBoundsException.
        appendText.appendFigure(mDialogData.getFigures()[pos]);
    }

    @Override
    public void onLoadFigures() {
        if (screenWidth == 0) {
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            screenWidth = display.getWidth();
            screenHeight = display.getHeight();
        }
        Bitmap bmp = appendText.getBmp();

        // Enlarge bitmaps that are shorter than the screen
        if (bmp.getHeight() < screenHeight) {
            // Only one doubling is applied. A 384x600 bitmap on a 1920-pixel-high screen becomes
            // 768x1200, still shorter than the screen. With filtering off, pixel edges stay hard.
            int multiplier = 2;

            bmp = Bitmap.createScaledBitmap(bmp, bmp.getWidth() * multiplier, bmp.getHeight() * multiplier, false);
        }
        // Create a border around the bitmap
        bmp = appendText.addBorderToBitmap(bmp, BORDER_WIDTH, Color.BLACK);
        // The scaled, bordered bitmap is stored in appendText as well as shown.
        appendText.setImageBitmap(bmp);

        mZInput.setImageBitmap(bmp);
        mZInput.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // Needs getDialog() to be non-null, meaning the fragment is shown as a dialog. The window
        // is widened to full width and its height wraps the content.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(params);
    }
}
