/*
 * Asks whether to continue the paged list: Yes runs listaPaginada with userkey 0d, the Enter code,
 * and No returns to idle.
 */
package com.sylefen.pwjar.cards;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sylefen.posweb_app.R;
import com.sylefen.pwjar.fragments.FragmentYesNo;
import com.renmevik.wmlsjava.WMLBrowser;

public  class posserv_listaContinua extends FragmentYesNo
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Stored as a template rather than resolved text; vTela set to continua marks this screen
		// for the shared listaPaginada script.
		WMLBrowser.setVar("TitleEspecial", "$(vTitleDesInsCard)\n$(vDadosVisor1)\n$(vDadosVisor2)\n$(vDadosVisor3)\n$(vDadosVisor4)\n\n$(vLinhaContinuar)");

		WMLBrowser.setVar("vTela", "continua");

		WMLBrowser.setVar("VWKIDL", "");

		// Both options are set before super.onCreateView creates the view.
		setNo(new Option("$(PUIDLE)", "", "", R.string.btTerminar));
		setYes(new Option("$(P)posserv3.wsc#listaPaginada()", "userkey", "0d", R.string.btConfimar));

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void fillTitle()
	{
		WMLBrowser.setVar("vShare", "");
	}

	@Override
	protected void setTitleSize(TextView title)
	{
		title.setTextSize(24);
	} 
}
