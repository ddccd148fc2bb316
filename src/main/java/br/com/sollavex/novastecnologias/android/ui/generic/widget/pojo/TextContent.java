/*
 * Pairs a short text with its full text and compares two instances by both strings.
 */
package br.com.sollavex.novastecnologias.android.ui.generic.widget.pojo;

public class TextContent {
	private String text;
	private String fullText;

	public TextContent(){
		this.text = "";
		this.fullText = "";
	}
	
	/**
	 * Uses str[0] and str[1] only; a shorter array throws ArrayIndexOutOfBoundsException.
	 */
	public TextContent(String[] str){
		this.text = str[0];
		this.fullText = str[1];

	}

	public String getText() {
		return text;
	}

	public void setText(String mText) {
		this.text = mText;
	}

	public String getFullText() {
		return fullText;
	}

	public void setFullText(String fullText) {
		this.fullText = fullText;
	}

	/**
	 * Casts without an instanceof check, so a non-TextContent argument throws ClassCastException
	 * and null throws NullPointerException.
	 */
	public boolean equals(Object comp) {
		TextContent mComp = (TextContent) comp;
		if (this.text.equals(mComp.getText())
			&& this.fullText.equals(mComp.getFullText())) {
			return true;
		}
		return false;
	}
}
