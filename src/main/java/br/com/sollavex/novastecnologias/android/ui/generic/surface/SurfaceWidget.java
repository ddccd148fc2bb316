/*
 * Describes one widget placed on a surface: its height, width, screen position, bitmap and a long
 * reference to the widget on the native layer. Surface matches widgets by these values and
 * duplicates them through clone.
 */
package br.com.sollavex.novastecnologias.android.ui.generic.surface;

import android.graphics.Bitmap;

public class SurfaceWidget {
	
	public static int NEAR = 0;
	public static int CENTER = 1;
	public static int FAR = 2;
	
	
	private int mHeight;
	private int mWidth;
	private int mScreenY;
	private int mScreenX;
	private Bitmap mBitmap;
	private long mWidgetMemoryReferenceInC;


	/**
	 * Leaves every size and position at zero, the bitmap null and the reference zero until the
	 * setters are called.
	 */
	public SurfaceWidget() { }
	
	/**
	 * Takes screenY before screenX, so callers must pass coordinates in that order; swapping them
	 * still compiles.
	 */
	public SurfaceWidget(int _height, int _width, int _screenY, int _screenX, Bitmap _background, long _widgetMemoryReferenceInC){
		this.mHeight = _height;
		this.mWidgetMemoryReferenceInC = _widgetMemoryReferenceInC;
		this.mWidth = _width;
		this.mBitmap = _background;
		this.mScreenY = _screenY;
		this.mScreenX = _screenX;
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}

	public void setBitmap(Bitmap _bitmap) {
		this.mBitmap = _bitmap;
	}



	/**
	 * @return the mWidgetMemoryReferenceInC
	 */
	public long getWidgetMemoryReferenceInC() {
		return mWidgetMemoryReferenceInC;
	}


	/**
	 * @param mWidgetMemoryReferenceInC the mWidgetMemoryReferenceInC to set
	 */
	public void setWidgetMemoryReferenceInC(long mWidgetMemoryReferenceInC) {
		this.mWidgetMemoryReferenceInC = mWidgetMemoryReferenceInC;
	}


	@Override
	public String toString() {	
		return "Widget Settings:  Height: " + this.getHeight() + 
					 "  Width:  " + this.getWidth() + 
					 "  ScreenY: " + this.getScreenY() + 
					 "  ScreenX:  " + this.getScreenX();
	}

	public int getWidth() {
		return mWidth;
	}

	public void setWidgetWidth(int _widgetWidth) {
		this.mWidth = _widgetWidth;
	}

	public int getHeight() {
		return mHeight;
	}

	public void setHeight(int _widgetHeight) {
		this.mHeight = _widgetHeight;
	}

	public int getScreenY() {
		return mScreenY;
	}

	public void setScreenY(int _screenY) {
		this.mScreenY = _screenY;
	}

	public int getScreenX() {
		return mScreenX;
	}

	public void setScreenX(int _screenX) {
		this.mScreenX = _screenX;
	}

	/**
	 * Makes an immutable copy of the bitmap so the clone's bitmap is separate from the source's.
	 * The native reference is copied as a plain number, so both objects still name the same native
	 * widget.
	 */
	@Override
	public SurfaceWidget clone(){
		SurfaceWidget newSurfaceWidget = new SurfaceWidget(this.getHeight(), this.getWidth(), this.getScreenY(), this.getScreenX(), this.getBitmap(), this.getWidgetMemoryReferenceInC());
		if (mBitmap != null) {
			newSurfaceWidget.setBitmap(this.mBitmap.copy(this.mBitmap.getConfig(), false));
		}
		
		return newSurfaceWidget;
	}

}
