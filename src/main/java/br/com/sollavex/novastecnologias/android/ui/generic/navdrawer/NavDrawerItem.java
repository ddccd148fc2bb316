/*
 * Holds one navigation drawer entry: a title, an optional icon bitmap and a long widget reference
 * kept exactly as given. All three fields can be changed through plain setters.
 */
package br.com.sollavex.novastecnologias.android.ui.generic.navdrawer;

import android.graphics.Bitmap;

public class NavDrawerItem {

	private long mWidgetMemoryReferenceInC;
	private Bitmap icon;
	private String title;
	public NavDrawerItem(long mWidgetMemoryReferenceInC, Bitmap icon, String title){
		this.mWidgetMemoryReferenceInC = mWidgetMemoryReferenceInC;
		this.icon = icon;
		this.title = title;
	}
	/**
	 * Leaves icon null, so getIcon returns null until setIcon is called, and code that draws the
	 * entry must handle the missing icon.
	 */
	public NavDrawerItem(long mWidgetMemoryReferenceInC, String title){
		this.mWidgetMemoryReferenceInC = mWidgetMemoryReferenceInC;
		this.title = title;
	}
	
	public String getTitle(){
		return this.title;
	}
	
	public Bitmap getIcon(){
		return this.icon;
	}
	
	
	public void setTitle(String title){
		this.title = title;
	}
	
	public void setIcon(Bitmap icon){
		this.icon = icon;
	}
	/**
	 * @return the mWidgetMemoryReferenceInC
	 */
	public long getmWidgetMemoryReferenceInC() {
		return mWidgetMemoryReferenceInC;
	}
	/**
	 * @param mWidgetMemoryReferenceInC the mWidgetMemoryReferenceInC to set
	 */
	public void setmWidgetMemoryReferenceInC(long mWidgetMemoryReferenceInC) {
		this.mWidgetMemoryReferenceInC = mWidgetMemoryReferenceInC;
	}
}
