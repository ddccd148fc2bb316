/*
 * A widget with text, a text size and a color held as a string.
 */
package br.com.sollavex.novastecnologias.ui.generic;

public interface ILabel extends IWidget{

	public void setText(String posText);
	public String getText();
	
	public void setTextSize(float posf);
	public float getTextSize();
	
	public void setTextColor(String posTextColor);
	public String getTextColor();
}
