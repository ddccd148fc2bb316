/*
 * Carries the label text of a button widget tagged POSWEB_WIDGET_BUTTON; the label is null until
 * setLabel is called.
 */
package br.com.sollavex.novastecnologias.android.ui.generic.widget.pojo;

import android.widget.Button;

import br.com.sollavex.novastecnologias.android.ui.generic.widget.PoswebBaseWidget;
import br.com.sollavex.novastecnologias.ui.generic.IButton;

public class ButtonPojo extends PoswebBaseWidget implements IButton {

    private Button mButton = null;
    private String mLabel;

    public ButtonPojo() {
        mType = PoswebWidgetType.POSWEB_WIDGET_BUTTON;
    }

    public String getLabel() {
        return mLabel;
    }

    public void setLabel(String label) {
        mLabel = label;
    }

}
