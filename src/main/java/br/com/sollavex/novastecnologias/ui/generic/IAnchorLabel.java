/*
 * Text and text-size accessors for an anchor label, outside IWidget.
 */
package br.com.sollavex.novastecnologias.ui.generic;

public interface IAnchorLabel {
	public void setText(String posText);
	public String getText();
	public void setTextSize(float posf);
	public float getTextSize();
}
