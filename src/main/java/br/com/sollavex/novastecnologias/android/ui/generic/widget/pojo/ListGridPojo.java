/*
 * Holds an image array, internal positions and a height for a list-grid widget; height is 0 and
 * positions are null until set.
 */
package br.com.sollavex.novastecnologias.android.ui.generic.widget.pojo;

import android.graphics.Bitmap;

import br.com.sollavex.novastecnologias.android.ui.generic.widget.PoswebBaseWidget;

/**
 * This class is responsible for getting the parameters necessary for the
 * creation of widget
 */
public class ListGridPojo extends PoswebBaseWidget {
	
	
	private Bitmap[] mArrayImgs;
	private int[] mInternalPos = null;
	private int mHeight = 0;

	public ListGridPojo() {
		mType = PoswebWidgetType.POSWEB_WIDGET_LIST_GRID;
	}

	public void setHeight(int h) {
		this.mHeight = h;
	}

	/**
	 * Accepts null, since the array is not read here.
	 */
	public void setImageArray(Bitmap[] array) {
		this.mArrayImgs = array;
	}

	/**
	 * Stores the caller's array itself; a null argument throws NullPointerException when its
	 * length is read.
	 */
	public void setInternalPosArray(int[] array) {
		this.mInternalPos = new int[array.length];
		this.mInternalPos = array;
	}

	public Bitmap[] getmArrayImgs() {
		return mArrayImgs;
	}

	public int[] getmInternalPos() {
		return mInternalPos;
	}

	public int getmHeight() {
		return mHeight;
	}



}
