/*
 * Builds a 24-entry service menu whose labels come from the browser variables vAnchorServ1 to
 * vAnchorServ24 and whose selections navigate to the matching vUrlServ entries. fillMenu and click
 * share one positional numbering: the option at list position i uses vAnchorServ(i+1), and
 * click(i) goes to vUrlServ(i+1). Keypad presses are recorded as user-event variables and then
 * routed through click, and every click path closes the fragment afterwards.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class listaServico_listaServico extends FragmentMenu {
	/**
	 * Options are appended in order, so list position 0 holds vAnchorServ1 and position 23 holds
	 * vAnchorServ24, matching the case numbers in click. Each label is resolved through substVar
	 * at the moment the menu is filled.
	 */
	public ArrayList fillMenu() {
		ArrayList m = new ArrayList();
		addMenuOption(m, WMLBrowser.substVar("$(vAnchorServ1)", "var"), "");
		addMenuOption(m, WMLBrowser.substVar("$(vAnchorServ2)", "var"), "");
		addMenuOption(m, WMLBrowser.substVar("$(vAnchorServ3)", "var"), "");
		addMenuOption(m, WMLBrowser.substVar("$(vAnchorServ4)", "var"), "");
		addMenuOption(m, WMLBrowser.substVar("$(vAnchorServ5)", "var"), "");
		addMenuOption(m, WMLBrowser.substVar("$(vAnchorServ6)", "var"), "");
		addMenuOption(m, WMLBrowser.substVar("$(vAnchorServ7)", "var"), "");
		addMenuOption(m, WMLBrowser.substVar("$(vAnchorServ8)", "var"), "");
		addMenuOption(m, WMLBrowser.substVar("$(vAnchorServ9)", "var"), "");
		addMenuOption(m, WMLBrowser.substVar("$(vAnchorServ10)", "var"), "");
		addMenuOption(m, WMLBrowser.substVar("$(vAnchorServ11)", "var"), "");
		addMenuOption(m, WMLBrowser.substVar("$(vAnchorServ12)", "var"), "");
		addMenuOption(m, WMLBrowser.substVar("$(vAnchorServ13)", "var"), "");
		addMenuOption(m, WMLBrowser.substVar("$(vAnchorServ14)", "var"), "");
		addMenuOption(m, WMLBrowser.substVar("$(vAnchorServ15)", "var"), "");
		addMenuOption(m, WMLBrowser.substVar("$(vAnchorServ16)", "var"), "");
		addMenuOption(m, WMLBrowser.substVar("$(vAnchorServ17)", "var"), "");
		addMenuOption(m, WMLBrowser.substVar("$(vAnchorServ18)", "var"), "");
		addMenuOption(m, WMLBrowser.substVar("$(vAnchorServ19)", "var"), "");
		addMenuOption(m, WMLBrowser.substVar("$(vAnchorServ20)", "var"), "");
		addMenuOption(m, WMLBrowser.substVar("$(vAnchorServ21)", "var"), "");
		addMenuOption(m, WMLBrowser.substVar("$(vAnchorServ22)", "var"), "");
		addMenuOption(m, WMLBrowser.substVar("$(vAnchorServ23)", "var"), "");
		addMenuOption(m, WMLBrowser.substVar("$(vAnchorServ24)", "var"), "");
		
		return m;
	}
	
	/**
	 * The target is passed as an unexpanded variable reference. An index outside 0 to 23 matches
	 * no case and only closes the fragment without navigating.
	 */
	public void click(int index) {
		switch (index) {
			case 0:
				WMLBrowser.go("$(vUrlServ(1))");
				break;
			case 1:
				WMLBrowser.go("$(vUrlServ(2))");
				break;
			case 2:
				WMLBrowser.go("$(vUrlServ(3))");
				break;
			case 3:
				WMLBrowser.go("$(vUrlServ(4))");
				break;
			case 4:
				WMLBrowser.go("$(vUrlServ(5))");
				break;
			case 5:
				WMLBrowser.go("$(vUrlServ(6))");
				break;
			case 6:
				WMLBrowser.go("$(vUrlServ(7))");
				break;
			case 7:
				WMLBrowser.go("$(vUrlServ(8))");
				break;
			case 8:
				WMLBrowser.go("$(vUrlServ(9))");
				break;
			case 9:
				WMLBrowser.go("$(vUrlServ(10))");
				break;
			case 10:
				WMLBrowser.go("$(vUrlServ(11))");
				break;
			case 11:
				WMLBrowser.go("$(vUrlServ(12))");
				break;
			case 12:
				WMLBrowser.go("$(vUrlServ(13))");
				break;
			case 13:
				WMLBrowser.go("$(vUrlServ(14))");
				break;
			case 14:
				WMLBrowser.go("$(vUrlServ(15))");
				break;
			case 15:
				WMLBrowser.go("$(vUrlServ(16))");
				break;
			case 16:
				WMLBrowser.go("$(vUrlServ(17))");
				break;
			case 17:
				WMLBrowser.go("$(vUrlServ(18))");
				break;
			case 18:
				WMLBrowser.go("$(vUrlServ(19))");
				break;
			case 19:
				WMLBrowser.go("$(vUrlServ(20))");
				break;
			case 20:
				WMLBrowser.go("$(vUrlServ(21))");
				break;
			case 21:
				WMLBrowser.go("$(vUrlServ(22))");
				break;
			case 22:
				WMLBrowser.go("$(vUrlServ(23))");
				break;
			case 23:
				WMLBrowser.go("$(vUrlServ(24))");
				break;
		}
		((MainActivity)getActivity()).endFragment();
	}

	/**
	 * The raw key code is used as the menu index, so key code 3, if it is listed in
	 * arrayAccessKey, runs case 3 and goes to vUrlServ(4). Both userkey and userkeynum receive the
	 * same decimal string of the code.
	 */
	public void softKeyboardOnKey(int code) {
		if (arrayAccessKey.contains(code)) {
			WMLBrowser.setVar("userevent", "keypad");
			WMLBrowser.setVar("userkey", ""+code);
			WMLBrowser.setVar("userkeynum", ""+code);
			click(code);
		}
	}
	
	public void fillTitle() {
		setTitleText("SERVICIOS");
	}
	
}
