/*
 * Turns the numeric type in a PWDialogData into a shown dialog. Alert and confirm types create a
 * new PWAlertDialog on each call and do not keep a reference to it. Prompt and printer types are
 * fragments kept in mCurDialog: a dialog of the same class is updated in place, and a different
 * one is dismissed and replaced. showDialog stores the context source, action listener and
 * fragment manager that resolveDialogStructure uses.
 */
package com.sylefen.pwjar.dialog;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

import br.com.sollavex.novastecnologias.android.ui.generic.dialog.IPWDialogActions;

import com.sylefen.pwhal.common.printer.PWDialogData;

public class PWDialogManager {

    /**
     * Implemented by callers so the current Activity's context can be gathered and passed
     * to Views that are to be created.
     */
    public interface OnPWDialogListener {
        Context getActivityContext();
    }

    private PWCustomDialogFrag mCurDialog;
    private OnPWDialogListener onDialogListener;
    private FragmentManager fragmentManager;
    IPWDialogActions ipwDialogActions;

    public void showDialog(PWDialogData dialogData,
                           OnPWDialogListener dialogListener,
                           IPWDialogActions ipwDialogActions,
                           FragmentManager fragMgr
    ) {
        this.onDialogListener = dialogListener;
        this.ipwDialogActions = ipwDialogActions;
        this.fragmentManager = fragMgr;
        resolveDialogStructure(dialogData);
    }

    private void resolveDialogStructure(PWDialogData dialogData) {
        // The type is used as an index into the enum order, so 2 gives PWA_DIALOG_PROMPT. A value
        // outside 0–4 throws ArrayIndexOutOfBoundsException.
        PWA_Dialog_Type type = PWA_Dialog_Type.values()[dialogData.getType()];

        switch (type) {
            case PWA_DIALOG_ALERT:
            case PWA_DIALOG_CONFIRM:
                PWAlertDialog pwAlertDialog = new PWAlertDialog(onDialogListener.getActivityContext(), ipwDialogActions);
                pwAlertDialog.showPWDialog(dialogData.getParameters());
                break;

            case PWA_DIALOG_PROMPT:
                // if current dialog is already a prompt dialog, a new dialog is not necessary, only update params
                if (mCurDialog != null && mCurDialog instanceof PWPromptDialog) {
                    mCurDialog.updateValues(dialogData.getParameters());
                }
                else {
                    hideDialog();
                    mCurDialog = PWPromptDialog.newInstance(dialogData);
                    mCurDialog.show(fragmentManager, "PWPromptDialog");
                }
                break;

            case PWA_DIALOG_PRINTER:
                // if current dialog is already a printer progress dialog, a new dialog is not necessary, only update params
                if (mCurDialog != null && mCurDialog instanceof PWPrinterDialog) {
                    mCurDialog.updateValues(dialogData.getParameters());
                }
                else {
                    hideDialog();
                    mCurDialog = PWPrinterDialog.newInstance(dialogData);
                    mCurDialog.show(fragmentManager, "PWPrinterDialog");
                }
                break;

            // PWA_DIALOG_PROGRESS falls through to here, so nothing is shown and any current
            // fragment dialog stays open.
            default:
                break;
        }
        // The listener is attached again after every call, including alert types, so a kept prompt
        // or printer dialog always gets the latest actions.
        if (mCurDialog != null) {
            mCurDialog.setDialogActionsListener(ipwDialogActions);
        }
    }

    /**
     * Dismisses only the tracked fragment dialog. An alert shown through PWAlertDialog is not
     * affected.
     */
    public void hideDialog() {
        if (mCurDialog != null) {
            mCurDialog.dismiss();
            mCurDialog = null;
        }
    }

    /**
     * The declaration order sets each type's index, so reordering these constants changes which
     * dialog a given type number opens.
     */
    public enum PWA_Dialog_Type {
        PWA_DIALOG_ALERT,
        PWA_DIALOG_CONFIRM,
        PWA_DIALOG_PROMPT,
        PWA_DIALOG_PROGRESS,
        PWA_DIALOG_PRINTER,
    }

}
