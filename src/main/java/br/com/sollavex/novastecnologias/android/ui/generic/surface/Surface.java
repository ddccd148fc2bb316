/*
 * Models a screen surface: its size, container position, vertical shift, background bitmap, skin
 * code and the widgets placed on it. insertWidget appends widgets, and getSameWidget finds one
 * again by matching size, position and native reference together. clone builds a copy with
 * duplicated background and widget bitmaps, so edits to the copy's bitmaps or widget list do not
 * reach the source.
 */
package br.com.sollavex.novastecnologias.android.ui.generic.surface;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class Surface {
	
	/**
	 * Skin codes for containerSkin; that field is a plain int, and nothing here checks it against
	 * these values.
	 */
	public final static int SKIN_HEADER = 0;
	public final static int SKIN_BUTTON = 1;
	
	private String name;
	private int surfaceHeight;
	private int surfaceWidth;
	private int containerY;
	private int verticalShift;
	private Bitmap bitmapBackground;
	private List<SurfaceWidget> widgets = new ArrayList<SurfaceWidget>();
	private int containerSkin;
	
	public Surface(String name){
		this.name = name;
	}
	
	public Surface(String _name, int _surfaceHeight, int _surfaceWidth, int _containerY, int _verticalShift, Bitmap _bitmapBackground, int _containerSkin){
		this.name = _name;
		this.surfaceHeight = _surfaceHeight;
		this.surfaceWidth = _surfaceWidth;		
		this.containerY = _containerY;
		this.verticalShift = _verticalShift;
		this.bitmapBackground = _bitmapBackground;
		this.containerSkin = _containerSkin;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getSurfaceHeight() {
		return surfaceHeight;
	}

	public void setSurfaceHeight(int surfaceHeight) {
		this.surfaceHeight = surfaceHeight;
	}

	public int getSurfaceWidth() {
		return surfaceWidth;
	}

	public void setSurfaceWidth(int surfaceWidth) {
		this.surfaceWidth = surfaceWidth;
	}

	public int getContainerY() {
		return containerY;
	}

	public void setContainerY(int containerY) {
		this.containerY = containerY;
	}

	public int getVerticalShift() {
		return verticalShift;
	}

	public void setVerticalShift(int verticalShift) {
		this.verticalShift = verticalShift;
	}

	public Bitmap getBitmapBackground() {
		return bitmapBackground;
	}

	public void setBitmapBackground(Bitmap bitmapBackground) {
		this.bitmapBackground = bitmapBackground;
	}

	/**
	 * Returns the live list, not a copy, so adding to or removing from it changes this surface.
	 */
	public List<SurfaceWidget> getWidgets() {
		return widgets;
	}

	public void setWidgets(List<SurfaceWidget> widgets) {
		this.widgets = widgets;
	}
	
	public int getContainerSkin() {
		return containerSkin;
	}

	public void setContainerSkin(int containerSkin) {
		this.containerSkin = containerSkin;
	}

	/**
	 * Appends without checking for an equal widget, so the same widget can appear more than once;
	 * getSameWidget then returns the earliest one.
	 */
	public void insertWidget(SurfaceWidget _widget){
		this.widgets.add(_widget);
	}

	/**
	 * This method looks for an existing SurfaceWidget based on its size, location and native memory reference
	 * @param _height Widget's height
	 * @param _width Widget's width
	 * @param _screenX Widget's location on the X axis
	 * @param _screenY Widget's location on the Y axis
	 * @param _widgetMemoryReferenceInC The Widget's memory reference on the native layer
	 * @return The widget if found or null otherwise
	 */
	public SurfaceWidget getSameWidget(int _height, int _width, int _screenX, int _screenY, long _widgetMemoryReferenceInC) {
		SurfaceWidget ret = null;
		for (SurfaceWidget wdt : this.widgets) {
			// All five values must match. For example, a widget with the same place and size but a
			// different reference is not returned. The first match in list order wins, and if
			// there is no match the method returns null.
			if (wdt.getHeight() == _height && wdt.getWidth() == _width && wdt.getScreenX() == _screenX && wdt.getScreenY() == _screenY && wdt.getWidgetMemoryReferenceInC() == _widgetMemoryReferenceInC){
				ret = wdt;
				break;
			}
		}
		return ret;
	}
	
	@Override
	public Surface clone(){
		// The constructor first shares the source bitmap reference; the block below replaces it
		// with an immutable copy.
		Surface surfaceClone = new Surface(this.name, this.surfaceHeight, this.surfaceWidth, this.containerY, this.verticalShift, this.bitmapBackground, this.containerSkin);
		if (this.bitmapBackground != null) {
			surfaceClone.setBitmapBackground(this.bitmapBackground.copy(this.bitmapBackground.getConfig(), false));
		}
		// If widgets was set to null, the clone keeps the empty list its constructor created
		// rather than null.
		if (this.widgets != null) {
			List<SurfaceWidget> newSurfaceWidgets = new ArrayList<SurfaceWidget>();
			for(SurfaceWidget widget : this.widgets){
				newSurfaceWidgets.add(widget.clone());
			}
			surfaceClone.setWidgets(newSurfaceWidgets);
		}
		
		return surfaceClone;
	}

}
