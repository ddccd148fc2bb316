/*
 * Carries the results of createWidgets: the built widgets, whether a ListGrid appeared, and the
 * gravity to apply, which is 0 after a ListGrid and otherwise the caller's value.
 */
package br.com.sollavex.android.porting.posweb.components.c2java.constructor;

import br.com.sollavex.novastecnologias.ui.generic.IWidget;

import java.util.List;

public class WidgetData {
    /**
     * Stored as given, without copying.
     */
    private List<IWidget> widgets;
    private boolean listGridUsed = false;
    private int localGravity = 0;

    public WidgetData(List<IWidget> widgets, boolean listGridUsed, int localGravity) {
        this.widgets = widgets;
        this.listGridUsed = listGridUsed;
        this.localGravity = localGravity;
    }

    public List<IWidget> getWidgets() {
        return widgets;
    }

    public boolean isListGridUsed() {
        return listGridUsed;
    }

    public int getLocalGravity() {
        return localGravity;
    }
}
