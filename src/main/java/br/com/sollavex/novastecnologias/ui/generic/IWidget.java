/*
 * Common widget contract: a type tag, an integer position whose setter returns an int, and an
 * alignment string.
 */
package br.com.sollavex.novastecnologias.ui.generic;

import br.com.sollavex.novastecnologias.android.ui.generic.widget.pojo.PoswebWidgetType;

public interface IWidget {
	public PoswebWidgetType getType();
	public int setPos(int posPos);
	public int getPos();
	public void setAlign(String posAlign);
	public String getAlign();

}
