/*
 * A widget whose only added state is a label string.
 */
package br.com.sollavex.novastecnologias.ui.generic;

public interface IButton extends IWidget{
	public void setLabel(String posLabel);
	public String getLabel();
}
