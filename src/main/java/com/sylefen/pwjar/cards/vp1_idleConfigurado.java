package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentIdle;
import com.sylefen.pwjar.scripts.extUtils;
import com.renmevik.wmlsjava.WMLBrowser;

/**
 * Home screen of a configured terminal. An external call ends here: its answer goes back to the
 * caller, and a new call starts its operation. An initialized terminal goes on to the sale; one
 * that is not, or has sales off, waits for a card, a key or the drawer (e.g. Inicializar).
 */
public class vp1_idleConfigurado extends FragmentIdle {
    @Override
    public void click() {
        // The pin pad is started at the end of fillTitle, so it is stopped here before navigating
        // away.
        stopPinPad();
        WMLBrowser.go("#clearMode");
        ((MainActivity) getActivity()).endFragment();
    }

    /** The pin pad that fillTitle started stops with the card, however it is left (the side menu too). */
    @Override
    public void onDestroyView() {
        if (MainActivity.isRunningStartpinpad) stopPinPad();
        super.onDestroyView();
    }

    @Override
    public void fillTitle() {
        String sResponse = WMLBrowser.getVar("EXTRESPONSE");
        if (!sResponse.isEmpty()) {
            WMLBrowser.setEnv("EXTRESPONSE", "");
            ((MainActivity) getActivity()).openMuxiMobile(sResponse);
            return;
        }
        if (!WMLBrowser.getVar("EXT").isEmpty()) {
            extUtils.setEnvs();
            // A sale reads EXTMONTO (EXTOP 1) or EXTCUOTAS (EXTOP 10); EXTOP 21 prints the sales
            // detail, EXTOP 30 the caller's invoice; any other call asks for the list of commerces.
            if (WMLBrowser.getVar("EXTOP").equals("1") || WMLBrowser.getVar("EXTOP").equals("10")) {
                WMLBrowser.go("$(P)sale.wsc#start()");
            } else if (WMLBrowser.getVar("EXTOP").equals("21")) {
                WMLBrowser.go("$(P)repDetailOper.wsc#prePrintRepDetail()");
            } else if (WMLBrowser.getVar("EXTOP").equals("30")) {
                WMLBrowser.go("$(P)signature.wsc#printFaturaExt()");
            } else {
                WMLBrowser.go("$(P)extUtils.wsc#extComercios()");
            }
            ((MainActivity) getActivity()).endFragment();
            return;
        }
        // On an initialized terminal the idle screen is the sale's amount entry. With sales off
        // sale.start() would only show FUNCION NO ACTIVA and come back here, so this card stays,
        // with the side menu, whose Menú técnico turns them on again.
        if (isInitialized() && !WMLBrowser.getVar("WAIsVenta").equals("0")) {
            WMLBrowser.go("$(P)sale.wsc#start()");
            ((MainActivity) getActivity()).endFragment();
            return;
        }
        ((MainActivity) getActivity()).enableDrawer();
        setImage();
        WMLBrowser.setVar("VWENAL", "1");
        WMLBrowser.setVar("VWENAL0", "1");
        WMLBrowser.setVar("VWENAL1", "1");
        setTitleText(WMLBrowser.substVar("\n\n\n\n", "var"));
        // Started last, after the variables and title are set.
        startPinPad();
    }
}
