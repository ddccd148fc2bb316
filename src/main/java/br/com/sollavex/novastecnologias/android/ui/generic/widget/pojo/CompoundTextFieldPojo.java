/*
 * Bundles a text field with optional companions, a left label, a second label, an anchor label and
 * a right-label flag, into one compound widget. The constructor builds all four child pojos up
 * front; createWith only records which companions are wanted, and the is... getters expose those
 * flags. setText, setAlign and setTextSize take one of the int constants to route a value to one
 * child, while text-field-only settings go straight to textFieldPojo. setInternalsPos copies this
 * widget's position into the children, so it has to run after this widget's own position is set.
 */
package br.com.sollavex.novastecnologias.android.ui.generic.widget.pojo;

import br.com.sollavex.novastecnologias.android.ui.generic.widget.PoswebBaseWidget;

public class CompoundTextFieldPojo extends PoswebBaseWidget{

	private boolean createWithLabel = false;
	private boolean createWith2Labels = false;
	private boolean createWithAnchor = false;
	private boolean createWithLabelRight = false;
	private int defaultTextSize = 25;
	private boolean isToValidade;
	protected int pos;

	/**
	 * Selectors for createWith, setText, setAlign and setTextSize; LABELRIGHT is only handled by
	 * createWith, and TEXT_FIELD sets no flag in createWith.
	 */
	public static final int TEXT_FIELD = 1;
	public static final int LABEL = 2;
	public static final int ANCHOR = 3;
	public static final int LABEL2 = 4;
	public static final int LABELRIGHT = 5;

	 /**
	  * No method here reassigns these children, so they stay non-null after construction.
	  */
	 private LabelPojo labelPojo;
     private LabelPojo labelPojo2;
     private TextFieldPojo textFieldPojo;
     private AnchorLabelPojo anchorLabelPojo;
    
    public CompoundTextFieldPojo() {
        mType = PoswebWidgetType.POSWEB_WIDGET_COMPOUND_TEXT_FIELD;

		labelPojo = new LabelPojo();
		labelPojo2 = new LabelPojo();
		textFieldPojo = new TextFieldPojo();
		anchorLabelPojo = new AnchorLabelPojo();
    }

	public boolean isCreateWithLabel() {
		return createWithLabel;
	}

	public boolean isCreateWith2Labels() {
		return createWith2Labels;
	}

	public boolean isCreateWithAnchor() {
		return createWithAnchor;
	}

	public boolean isCreateWithLabelRight() {
		return createWithLabelRight;
	}
	
	/**
	 * Copies the current position at call time; a later setPos on this widget is not pushed to the
	 * four children unless this runs again.
	 */
	public void setInternalsPos() {

    	textFieldPojo.setPos(getPos());
    	anchorLabelPojo.setPos(getPos());
    	labelPojo.setPos(getPos());
    	labelPojo2.setPos(getPos());
    }

	/**
	 * Flags accumulate and none is ever reset here, so createWith(LABEL) then createWith(ANCHOR)
	 * leaves both set; values outside the switch have no effect.
	 */
	public void createWith(int labelConstant) {
		switch (labelConstant) {

		case LABEL:
			this.createWithLabel = true;
			break;
		case LABEL2:
			this.createWith2Labels = true;
			break;
		case ANCHOR:
			this.createWithAnchor = true;
			break;
		case LABELRIGHT:
			this.createWithLabelRight = true;
			break;
		}

	}

	public TextFieldPojo getTextFieldPojo() {
		return textFieldPojo;
	}

	/**
	 * With the anchor flag set the text goes only to anchorLabelPojo, otherwise only to
	 * textFieldPojo; e.g. after createWith(ANCHOR), changeLineText("x") leaves the text field
	 * unchanged.
	 */
	public void changeLineText(String text) {

		if (this.createWithAnchor) {
			this.setText(ANCHOR, text);
		} else {
			this.setText(TEXT_FIELD, text);
		}
	}

	/**
	 * A selector not in the switch, such as LABELRIGHT, is ignored without error.
	 */
	public void setText(int WidgeType, String txt) {

		switch (WidgeType) {

		case TEXT_FIELD:
			if (textFieldPojo != null)
				textFieldPojo.setText(txt);
			break;

		case LABEL:
			if (labelPojo != null)
				labelPojo.setText(txt);
			break;

		case ANCHOR:
			if (anchorLabelPojo != null)
				anchorLabelPojo.setText(txt);
			break;

		case LABEL2:
			if (labelPojo2 != null)
				labelPojo2.setText(txt);
			break;
		}
	}

	/**
	 * Same routing as setText; the alignment string is passed on unchecked.
	 */
	public void setAlign(int WidgeType, String txt) {

		switch (WidgeType) {

		case TEXT_FIELD:
			if (textFieldPojo != null)
				textFieldPojo.setAlign(txt);
			break;

		case LABEL:
			if (labelPojo != null)
				labelPojo.setAlign(txt);
			break;

		case ANCHOR:
			if (anchorLabelPojo != null)
				anchorLabelPojo.setAlign(txt);
			break;

		case LABEL2:
			if (labelPojo2 != null)
				labelPojo2.setAlign(txt);
			break;
		}
	}

	/**
	 * Same routing; e.g. setTextSize(LABEL, 18f) changes only labelPojo.
	 */
	public void setTextSize(int WidgeType, float f) {

		switch (WidgeType) {

		case TEXT_FIELD:
			if (textFieldPojo != null)
				textFieldPojo.setTextSize(f);
			break;

		case LABEL:
			if (labelPojo != null)
				labelPojo.setTextSize(f);
			break;

		case ANCHOR:
			if (anchorLabelPojo != null)
				anchorLabelPojo.setTextSize(f);
			break;

		case LABEL2:
			if (labelPojo2 != null)
				labelPojo2.setTextSize(f);
			break;
		}

	}

	/**
	 * This and the next three setters always target the text field, whatever companions are
	 * enabled, and pass the strings on without parsing them.
	 */
	public void setFormat(String format) {
		textFieldPojo.setFormat(format);
	}

	public void setEmptyOkState(String status) {
		textFieldPojo.setEmptyOkState(status);
	}

	public void setInputTypePass(String inputTypePass) {
		textFieldPojo.setInputTypePass(inputTypePass);
	}

	public void setFullFormat(String fullFormat) {
		textFieldPojo.setFullFormat(fullFormat);
	}

	public void setMaxLen(String maxLen) {
		textFieldPojo.setMaxLen(maxLen);
	}

	/**
	 * Only stores the flag that isToValidade returns; nothing in this class acts on it.
	 */
	public void setToValidate(boolean bool) {
		this.isToValidade = bool;

	}
	
	public boolean isToValidade() {
		return this.isToValidade;

	}
	
	public LabelPojo getLabelPojo() {
		return labelPojo;
	}

	public LabelPojo getLabelPojo2() {
		return labelPojo2;
	}

	public AnchorLabelPojo getAnchorLabelPojo() {
		return anchorLabelPojo;
	}
}
