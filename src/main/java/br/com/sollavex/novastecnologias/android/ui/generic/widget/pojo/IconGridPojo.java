/*
 * Holds parallel arrays for an icon-grid widget: images, internal positions, label texts and label
 * colors, each kept as given.
 */
package br.com.sollavex.novastecnologias.android.ui.generic.widget.pojo;

import android.graphics.Bitmap;

import br.com.sollavex.novastecnologias.android.ui.generic.widget.PoswebBaseWidget;

/**
 * This class is responsible for getting the parameters necessary for the
 * creation of widget
 */
public class IconGridPojo extends PoswebBaseWidget {

	private Bitmap[] mArrayImgs;

	private int[] mInternalPos;

	private String[] mInternalLabels;

	private String[] mInternalLabelsColors;

	public IconGridPojo() {
		mType = PoswebWidgetType.POSWEB_WIDGET_ICON_GRID;

	}

	
	/**
	 * Accepts null because the array is not read here.
	 */
	public void setImageArray(Bitmap[] array) {
		this.mArrayImgs = array;
	}

	/**
	 * Ends up storing the caller's array itself, so later edits to it show here; a null argument
	 * throws NullPointerException when its length is read.
	 */
	public void setInternalPosArray(int[] array) {
		this.mInternalPos = new int[array.length];
		this.mInternalPos = array;
	}

	/**
	 * Same storing rule as setInternalPosArray, including the failure on null.
	 */
	public void setIconTextArrays(String[] array) {
		this.mInternalLabels = new String[array.length];
		this.mInternalLabels = array;
	}

	/**
	 * Same rule; the colors are expected to line up by index with the label texts.
	 */
	public void setIconTextColorArrays(String[] array) {
		this.mInternalLabelsColors = new String[array.length];
		this.mInternalLabelsColors = array;
	}
	
	public Bitmap[] getmArrayImgs() {
		return mArrayImgs;
	}

	public int[] getmInternalPos() {
		return mInternalPos;
	}

	public String[] getmInternalLabels() {
		return mInternalLabels;
	}

	public String[] getmInternalLabelsColors() {
		return mInternalLabelsColors;
	}
	
}
