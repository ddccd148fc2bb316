/*
 * Holds the text and size of an anchor label, tagged POSWEB_WIDGET_ANCHOR_LABEL at construction;
 * CompoundTextFieldPojo owns one for its anchor slot.
 */
package br.com.sollavex.novastecnologias.android.ui.generic.widget.pojo;

import br.com.sollavex.novastecnologias.android.ui.generic.widget.PoswebBaseWidget;
import br.com.sollavex.novastecnologias.ui.generic.IAnchorLabel;

public class AnchorLabelPojo extends PoswebBaseWidget implements IAnchorLabel {

    private String mText;
    /**
     * Stays 0 until setTextSize is called, while LabelPojo starts at 1.
     */
    private float mTextSize;

    public AnchorLabelPojo() {
        mType = PoswebWidgetType.POSWEB_WIDGET_ANCHOR_LABEL;
    }

    public void setText(String txt) {
        mText = txt;
    }

    public String getText() {
        return mText;
    }

    public void setTextSize(float size) {
        mTextSize = size;
    }

    public float getTextSize() {
        return mTextSize;
    }

}
