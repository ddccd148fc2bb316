/*
 * Holds the settings for one sprite: row, text, size, colour array, timeout and a proportion, plus
 * a bitmap that can be set after construction. clone gives a copy with its own bitmap.
 */
package br.com.sollavex.novastecnologias.android.ui.generic.widget;

import android.graphics.Bitmap;

public class SpriteDummy {

	int row;
	int width;
	int height;
	boolean isAlternate;
	String text;
	/**
	 * Public as well as settable, so other code can replace the bitmap without calling setBitmap.
	 */
	public Bitmap bitmap;
	int[] rgb;
	int timeout;
	private float pwhdonProportion;

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public SpriteDummy(int row, int width, int height, boolean isAlternate, String text, int[] rgb, int timeout, float pwhdonProportion) {

		this.row = row;
		this.width = width;
		this.height = height;
		this.isAlternate = isAlternate;
		this.text = text;
		this.rgb = rgb;
		this.timeout = timeout;
		this.pwhdonProportion = pwhdonProportion;
	}

	public int getRow() {
		return row;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public boolean isAlternate() {
		return isAlternate;
	}

	public String getText() {
		return text;
	}

	public int[] getRgb() {
		return rgb;
	}

	/**
	 * Drops only this object's reference; a clone made earlier still holds the same array.
	 */
	public void clearRgb() {
		this.rgb = null;
	}

	public float getPwhdonProportion() {
		return pwhdonProportion;
	}

	public int getTimeout() {
		return timeout;
	}

	@Override
	public SpriteDummy clone(){
		// The rgb array is passed by reference, so the clone and the source share it, while the
		// bitmap below gets its own immutable copy.
		SpriteDummy newSprite = new SpriteDummy(this.getRow(), this.width, this.height, this.isAlternate(), this.text, this.rgb, this.timeout, this.pwhdonProportion);
		if (this.bitmap != null) {
			newSprite.setBitmap(this.bitmap.copy(this.bitmap.getConfig(), false));
		}
		return newSprite;
	}
}
