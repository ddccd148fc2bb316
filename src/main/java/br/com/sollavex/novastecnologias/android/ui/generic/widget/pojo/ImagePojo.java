/*
 * Wraps a Bitmap and an alignment string for an image widget tagged POSWEB_WIDGET_IMAGE.
 */
package br.com.sollavex.novastecnologias.android.ui.generic.widget.pojo;

import android.graphics.Bitmap;

import br.com.sollavex.novastecnologias.android.ui.generic.widget.PoswebBaseWidget;
import br.com.sollavex.novastecnologias.ui.generic.IImage;

public class ImagePojo extends PoswebBaseWidget implements IImage {

    private Bitmap mBitmap;
    String aligin;

    public ImagePojo() {
    	mType = PoswebWidgetType.POSWEB_WIDGET_IMAGE;
    }

    /**
     * Casts without a type check, so a non-Bitmap argument throws ClassCastException, while null
     * is stored as null.
     */
    public void setImageObject(Object obj) {
        mBitmap = (Bitmap)obj;
    }

	@Override
	public Bitmap getBitMap() {
		return mBitmap;
	}

	public String getAligin() {
		return aligin;
	}

	public void setAligin(String aligin) {
		this.aligin = aligin;
	}

}
