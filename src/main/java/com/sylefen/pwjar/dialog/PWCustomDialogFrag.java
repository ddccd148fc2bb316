/*
 * Base class for the fragment dialogs. onCreateView inflates the subclass layout, then calls
 * initUIComponents and then setComponentsListeners. onStart passes mDialogData's parameters to
 * PWDialogParamsBuilder, which calls back into the empty handlers here that subclasses override.
 * mDialogData must therefore be set before the fragment starts. The dialog cannot be cancelled by
 * the user. onInputTypeFound has no default here, so each concrete subclass must provide it.
 */
package com.sylefen.pwjar.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import br.com.sollavex.novastecnologias.android.ui.generic.dialog.IPWDialogActions;

import com.sylefen.pwhal.common.printer.PWDialogData;

public abstract class PWCustomDialogFrag extends DialogFragment implements PWDialogParamsBuilder.IDialogParams{

    static final String BUNDLE_DATA_KEY = "DIALOG_DATA";
    IPWDialogActions dialogActionsListener;
    PWDialogData mDialogData;

    void setDialogActionsListener(IPWDialogActions listener) { this.dialogActionsListener = listener; }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(getLayoutIDToInflate(), container, false);
        initUIComponents(v);
        setComponentsListeners();
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // This runs on every start, so the parameter callbacks fire again each time the fragment
        // comes back to the started state.
        PWDialogParamsBuilder.build(mDialogData.getParameters(), this);
    }

    /* DIALOG PARAMETER LISTENER CALLBACKS */
    @Override
    public void onOKFound(String value) {
    }

    @Override
    public void onCancelFound(String value) {
    }

    @Override
    public void onMessageFound(String msg) {
    }

    @Override
    public void onInputFound(String input) {
    }

    @Override
    public void onMultilineTextFound(String line) {
    }

    @Override
    public void onFigureFound(String figure, int pos) {
    }

    @Override
    public void onLoadFigures() {

    }

    @Override
    public void onAlignFound(String align) {

    }

    /* ABSTRACT METHODS TO BE IMPLEMENTED BY CHILD */
    public abstract int getLayoutIDToInflate();
    /**
     * PWDialogManager calls this to refresh a dialog that is already shown with new parameters,
     * instead of creating a new one.
     */
    public abstract void updateValues(String[][] mNewParams);
    public abstract void initUIComponents(View v);
    public abstract void setComponentsListeners();
}
