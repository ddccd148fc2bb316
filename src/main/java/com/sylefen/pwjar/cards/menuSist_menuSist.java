/*
 * Top-level system menu with 14 rows, where click maps row n to case n. A case either opens a bare
 * # card (EMV and special parameters, reversal confirmation, manual load, deferred bins), calls a
 * script function for connection, printing or telecarga, or routes through goMenu in cfgTBCom.wsc.
 * Some cases set a browser variable before navigating. Every case, and any unmatched index,
 * reaches endFragment. Keypad codes in arrayAccessKey reuse click, and fillTitle points VWBACK at
 * the tecnico card of menuOper.wml.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class menuSist_menuSist extends FragmentMenu {

    @Override
    public ArrayList fillMenu() {
        ArrayList opc = new ArrayList();
        // The 14 labels take indices 0 to 13 and must stay in the order of click's cases.
        addMenuOption(opc,"CONEXION", "");
        addMenuOption(opc,"IMPRESION PARAMETROS", "");
        addMenuOption(opc,"IMPRESION SERVICIOS", "");
        addMenuOption(opc,"IMPRESION CONFIGURACION", "");
        addMenuOption(opc,"IMPRESION TABLA PARAMETROS", "");
        addMenuOption(opc,"IMPRESION BINES CUOTAS", "");
        addMenuOption(opc,"PARAMETROS EMV", "");
        addMenuOption(opc,"PARAMETROS ESPECIALES", "");
        addMenuOption(opc,"BORRAR DIARIO", "");
        addMenuOption(opc,"BORRAR REVERSA", "");
        addMenuOption(opc,"ACTUALIZAR FECHA-HORA", "");
        addMenuOption(opc,"CARGA MANUAL PARAMETROS", "");
        addMenuOption(opc,"ACTUALIZAR BINES DIFERIDOS", "");
        addMenuOption(opc,"APP TELECARGA", "");

        return opc;
    }

    @Override
    public void click(int elem) {
        switch(elem) {
            case 0: // CONEXION
                WMLBrowser.go("$(P)cfgConexion.wsc#goMenuConexion()");
                break;
            case 1: // IMPRESION PARAMETROS
                // vBackPrint is set before goMenu runs, so it already holds this menu's address
                // when the print path starts. The goMenu call then passes menuSist as its first
                // address and printParametros as its second.
                WMLBrowser.setVar("vBackPrint", "$(P)menuSist.wml#menuSist");
                WMLBrowser.go("$(P)cfgTBCom.wsc#goMenu('menuSist.wml#menuSist', 'repConfig.wsc#printParametros()', '1')");
                break;
            case 2: // IMPRESION SERVICIOS
                WMLBrowser.go("$(P)repServicio.wsc#printFuncionesPos()");
                break;
            case 3: // IMPRESION CONFIGURACION
                WMLBrowser.go("$(P)repConfig.wsc#printConfig()");
                break;
            case 4: // IMPRESION TABLA PARAMETROS
                WMLBrowser.go("$(P)repConfig.wsc#printConfig2()");
                break;
            case 5: // IMPRESION BINES CUOTAS
                WMLBrowser.go("$(P)repConfig.wsc#printBinesCuoDif()");
                break;
            case 6: // PARAMETROS EMV
                // Bare # targets reach the menuParEMV and menuParEsp cards, whose classes set
                // VWBACK back to #menuSist.
                WMLBrowser.go("#menuParEMV");
                break;
            case 7: // PARAMETROS ESPECIALES
                WMLBrowser.go("#menuParEsp");
                break;
            case 8: // BORRAR DIARIO
                // Here and in case 10, VWBACK is set to the $(P)-prefixed menuSist card before
                // leaving, overwriting the tecnico target written in fillTitle. Case 8 then runs
                // checkLote through goMenu.
                WMLBrowser.setVar("VWBACK","$(P)menuSist.wml#menuSist");
                WMLBrowser.go("$(P)cfgTBCom.wsc#goMenu('menuSist.wml#menuSist', 'sistema.wsc#checkLote()', '1')");
                break;
            case 9: // BORRAR REVERSA
                WMLBrowser.go("#confirmBorradoReversa");
                break;
            case 10: // ACTUALIZAR FECHA-HORA
                WMLBrowser.setVar("VWBACK","$(P)menuSist.wml#menuSist");
                WMLBrowser.go("$(P)cfgterm.wml#updateDate");
                break;
            case 11: // CARGA MANUAL PARAMETROS
                WMLBrowser.go("#menuCargaManual");
                break;
            case 12: // ACTUALIZAR BINES DIFERIDOS
                // vMenu receives this row's label text and is set before go, so it is in place
                // when #menuBinesDif opens.
                WMLBrowser.setVar("vMenu", "ACTUALIZAR BINES DIFERIDOS");
                WMLBrowser.go("#menuBinesDif");
                break;
            case 13: // APP TELECARGA
                WMLBrowser.go("$(P)cfgConexion2.wsc#goTMSCheckUpdates()");
                break;
        }
        ((MainActivity) getActivity()).endFragment();
    }

    @Override
    public void softKeyboardOnKey(int keyCode) {
        if (arrayAccessKey.contains(keyCode))
        {
            WMLBrowser.setVar("userevent", "keypad");
            WMLBrowser.setVar("userkey", ""+keyCode);
            WMLBrowser.setVar("userkeynum", ""+keyCode);
            click(keyCode);
        }
    }

    @Override
    public void fillTitle() {
        // The submenus use bare # targets, but this back target carries the $(P) prefix and names
        // a different file, menuOper.wml.
        WMLBrowser.setVar("VWBACK","$(P)menuOper.wml#tecnico");
        setTitleText("MENU SISTEMA");
    }
}
