/*
 * Contract for a text-entry widget with format, size, color, flags and a maximum length. The flag
 * and length setters take strings, and TextFieldPojo converts them into booleans and an int.
 */
package br.com.sollavex.novastecnologias.ui.generic;

public interface ITextField extends IWidget {
	public void setText(String posText);
	public String getText();
	
	public void setFormat(String posFormat);
	public String getFormat();
	
	public void setTextSize(float posf);
	public float getTextSize();
	
	public void setTextColor(String posTextColor);
	public String getTextColor();
	
	public void setEmptyOkState(String posEmptyOkState);
	public boolean getEmptyOkState();
	
	public void setFullFormat(String posFullFormat);
	public boolean isFullFormat();
	
	public void setInputTypePass(String posIntputTypePass);
	public boolean isInputTypePass();
	
	public void setMaxLen(String posMaxLen);
	public int getMaxLen();

}
