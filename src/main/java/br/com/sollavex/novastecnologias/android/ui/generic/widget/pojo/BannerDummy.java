/*
 * Groups BannerPojo entries into one banner widget, kept in insertion order and tagged
 * POSWEB_WIDGET_BANNER like each entry.
 */
package br.com.sollavex.novastecnologias.android.ui.generic.widget.pojo;

import br.com.sollavex.novastecnologias.android.ui.generic.widget.PoswebBaseWidget;

import java.util.ArrayList;
import java.util.List;

public class BannerDummy extends PoswebBaseWidget {

	int bannerAmount;
	List<BannerPojo> listBannerPojo;

	public BannerDummy(int amount) {
		this.bannerAmount = amount;
		// The amount only presizes capacity, so banners() is empty until addbanner is called.
		listBannerPojo = new ArrayList<BannerPojo>(bannerAmount);
		mType = PoswebWidgetType.POSWEB_WIDGET_BANNER;
	}

	public void addbanner(BannerPojo banner) {
		listBannerPojo.add(banner);
	}
	
	public List<BannerPojo> banners(){
		return listBannerPojo;
	}
	
	/**
	 * Throws IndexOutOfBoundsException outside 0..size-1.
	 */
	BannerPojo getBanner(int pos){
		return listBannerPojo.get(pos);
	}
}
