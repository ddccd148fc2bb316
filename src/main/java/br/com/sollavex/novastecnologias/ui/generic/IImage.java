/*
 * Takes an image object of any type and returns a Bitmap.
 */
package br.com.sollavex.novastecnologias.ui.generic;

import android.graphics.Bitmap;

public interface IImage {

	public void setImageObject(Object ob);

	public Bitmap getBitMap();
}
