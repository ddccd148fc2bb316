/*
 * Describes one banner entry: text with size and color, plus frame count, interval and input size,
 * each stored as given with no checks. Text starts empty and size at 20, as in SpritePojo, while
 * color stays null until set. The six text methods override a supertype's, so they follow the
 * ILabel contract.
 */
package br.com.sollavex.novastecnologias.android.ui.generic.widget.pojo;

import br.com.sollavex.novastecnologias.android.ui.generic.widget.PoswebBaseWidget;
import br.com.sollavex.novastecnologias.ui.generic.ILabel;

public class BannerPojo extends PoswebBaseWidget implements ILabel {

	private String mText;
	private float mTextSize;
	private String mTextColor;
	/**
	 * Frames, interval and input size stay 0 until their setters are called.
	 */
	private int frames;
	private int interval;
	private int inputSize;
	private String align;

	public BannerPojo() {
		mText = "";
		mTextSize = 20;
		mType = PoswebWidgetType.POSWEB_WIDGET_BANNER;
	}

	@Override
	public void setText(String txt) {
		mText = txt;
	}

	@Override
	public String getText() {
		return mText;
	}

	@Override
	public void setTextSize(float size) {
		mTextSize = size;
	}

	@Override
	public float getTextSize() {
		return mTextSize;
	}

	@Override
	public void setTextColor(String color) {
		mTextColor = color;
	}

	@Override
	public String getTextColor() {
		return mTextColor;
	}

	public void setFrames(int frames) {
		this.frames = frames;
	}
	
	public int getFrames(){
		return this.frames;
	}
	
	public void setInterval(int interval) {
		this.interval = interval;
	}
	
	public int getInterval(){
		return this.interval;
	}
	
	public void setInputSize(int inputSize) {
		this.inputSize = inputSize;
	}
	
	public int getInputSize(){
		return this.inputSize;
	}
}
