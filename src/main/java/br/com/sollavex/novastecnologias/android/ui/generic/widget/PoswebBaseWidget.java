/*
 * Base for widget descriptions: holds an int id, a widget type, a position and an alignment
 * string. It also offers a factory that turns a type name into an empty widget object of the
 * matching class.
 */
package br.com.sollavex.novastecnologias.android.ui.generic.widget;

import br.com.sollavex.novastecnologias.android.ui.generic.widget.pojo.AnchorLabelPojo;
import br.com.sollavex.novastecnologias.android.ui.generic.widget.pojo.BannerPojo;
import br.com.sollavex.novastecnologias.android.ui.generic.widget.pojo.ButtonPojo;
import br.com.sollavex.novastecnologias.android.ui.generic.widget.pojo.CompoundTextFieldPojo;
import br.com.sollavex.novastecnologias.android.ui.generic.widget.pojo.IconGridPojo;
import br.com.sollavex.novastecnologias.android.ui.generic.widget.pojo.ImagePojo;
import br.com.sollavex.novastecnologias.android.ui.generic.widget.pojo.LabelPojo;
import br.com.sollavex.novastecnologias.android.ui.generic.widget.pojo.ListGridPojo;
import br.com.sollavex.novastecnologias.android.ui.generic.widget.pojo.ListPojo;
import br.com.sollavex.novastecnologias.android.ui.generic.widget.pojo.MappedSpritePojo;
import br.com.sollavex.novastecnologias.android.ui.generic.widget.pojo.MultipleOptionListPojo;
import br.com.sollavex.novastecnologias.android.ui.generic.widget.pojo.OptionListPojo;
import br.com.sollavex.novastecnologias.android.ui.generic.widget.pojo.PoswebWidgetType;
import br.com.sollavex.novastecnologias.android.ui.generic.widget.pojo.SpritePojo;
import br.com.sollavex.novastecnologias.android.ui.generic.widget.pojo.TextFieldPojo;
import br.com.sollavex.novastecnologias.ui.generic.IWidget;

public class PoswebBaseWidget implements IWidget {

	/** Id of this component */
	protected int mId;

	/** Type of this component */
	protected PoswebWidgetType mType;

	/** Position of this component */
	protected int pos;

	/** Alignment of the component */
	protected String align;

	/**
	 * Exposes the int id as text; for example, 42 becomes "42", while the field itself stays an
	 * int.
	 */
	public final String getId() { return String.valueOf( mId ); }

        @Override
	public final int getPos() {
		return pos;
	}

        @Override
	public final int setPos( int aPos ) {
		pos = aPos;
		return pos;
	}

        @Override
	public PoswebWidgetType getType() {
		return mType;
	}
	
	/**
	 * Compares type with exact, case-sensitive matches in order. For example, "Button" yields a
	 * ButtonPojo, while "button" or any unknown name yields null, so callers must check the
	 * result. A null type throws NullPointerException at the first equals call.
	 */
	public static IWidget factory( String type ) {
		IWidget wdt = null;
		if ( type.equals( "Button" ) ) {
			wdt = new ButtonPojo();
		}
		else if ( type.equals( "Label" ) ) {
			wdt = new LabelPojo();
		}
		else if ( type.equals( "AnchorLabel" ) ) {
			wdt = new AnchorLabelPojo();
		}
		else if ( type.equals( "List" ) ) {
			wdt = new ListPojo();
		}
		else if ( type.equals( "OptionList" ) ) {
			wdt = new OptionListPojo();
		}
		else if ( type.equals( "TextField" ) ) {
			wdt = new TextFieldPojo();
		}
		else if ( type.equals( "Image" ) ) {
			wdt = new ImagePojo();
		}
		else if ( type.equals( "MultipleOptionList" ) ) {
			wdt = new MultipleOptionListPojo();
		}
		else if ( type.equals( "CompoundTextField" ) ) {
			wdt = new CompoundTextFieldPojo();
		}
		else if ( type.equals( "Sprite" ) ) {
			wdt = new SpritePojo();
		}
		else if ( type.equals( "MappedSprite" ) ) {
			wdt = new MappedSpritePojo();
        }
		else if ( type.equals( "IconGrid" ) ){
		    wdt = new IconGridPojo();
		}
		else if ( type.equals( "ListGrid" ) ) {
			wdt = new ListGridPojo();
	    }
		else if ( type.equals( "Banner" ) ) {
			wdt = new BannerPojo();
		}

		return wdt;
	}
	
    @Override
	public void setAlign(String txt) {
	    this.align = txt; 
	}
	
    @Override
	public String getAlign() {
        return align;
	}
}
