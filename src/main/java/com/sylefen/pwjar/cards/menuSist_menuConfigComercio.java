/*
 * Builds the merchant configuration menu and turns each selected row into a browser navigation.
 * fillMenu returns 32 labels, and their positions are the indices that click switches on, so row n
 * runs case n. Most rows call getValor in cfgComercio.wsc with a key for one setting, two rows
 * open cards of cfgComercio.wml directly, and the last row moves to the second page,
 * menuConfigComercio2. Keypad presses reach the same click path through softKeyboardOnKey after
 * the keypad variables are set, and fillTitle sets the title and the VWBACK back target.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class menuSist_menuConfigComercio extends FragmentMenu {

    @Override
    public ArrayList fillMenu() {
        ArrayList opc = new ArrayList();
        addMenuOption(opc,"NOMBRE COMERCIO", "");
        addMenuOption(opc,"CIUDAD COMERCIO", "");
        addMenuOption(opc,"CARD ACC. ID", "");
        addMenuOption(opc,"TERMINAL ID.", "");
        addMenuOption(opc,"CLAVE SUPERVISOR", "");
        addMenuOption(opc,"CLAVE INGRESO MANUAL", "");
        addMenuOption(opc,"CLAVE CIERRE", "");
        addMenuOption(opc,"CLAVE ANULACION", "");
        addMenuOption(opc,"HABILITAR CUOTAS", "");
        addMenuOption(opc,"CUOTAS DIFERIDAS", "");
        addMenuOption(opc,"HABILITAR SERVICIOS", "");
        addMenuOption(opc,"HABILITAR RETIRO", "");
        addMenuOption(opc,"HABILITAR CUOTAS COMP", "");
        addMenuOption(opc,"HABILITAR CLAVE VOID", "");
        addMenuOption(opc,"HABILITAR CLAVE CIERRE", "");
        addMenuOption(opc,"HABILITAR CLAVE MANUAL", "");
        addMenuOption(opc,"HABILITAR POSPRO.", "");
        addMenuOption(opc,"HABILITAR IMPRESION NOMBRE", "");
        addMenuOption(opc,"HABILITAR 4  DIG", "");
        addMenuOption(opc,"CODIGO MONEDA", "");
        addMenuOption(opc,"CODIGO MONEDA EXTRANJERA", "");
        addMenuOption(opc,"SIMBOLO MONEDA", "");
        addMenuOption(opc,"SIMBOLO MONEDA EXTRANJERA", "");
        addMenuOption(opc,"NUMERO MESEROS", "");
        addMenuOption(opc,"%PROPINA", "");
        addMenuOption(opc,"OPERATIVA", "");
        addMenuOption(opc,"VOUCHER", "");
        addMenuOption(opc,"TIPO MONEDA", "");
        addMenuOption(opc,"HABILITAR PRE-AUTORIZACION", "");
        addMenuOption(opc,"CUOTAS OTRAS MARCAS", "");
        addMenuOption(opc,"HAB. FIRMA EN PANTALLA", "");
        addMenuOption(opc,"CONTINUAR ->", "");

        return opc;
    }

    @Override
    public void click(int elem) {
        // An index with no case, such as 32 or -1, navigates nowhere but still reaches the
        // endFragment call after the switch.
        switch(elem) {
            case 0: // NOMBRE COMERCIO
                // Each setting row passes one quoted key to getValor in cfgComercio.wsc, and the
                // key, not the row label, picks the setting. Several keys differ from their
                // labels: row 11 sends habCashBack and row 17 sends habImpTrack1.
                WMLBrowser.go("$(P)cfgComercio.wsc#getValor('nmComercio')");
                break;
            case 1: // CIUDAD COMERCIO
                WMLBrowser.go("$(P)cfgComercio.wsc#getValor('cidComercio')");
                break;
            case 2: // CARD ACC. ID
                WMLBrowser.go("$(P)cfgComercio.wsc#getValor('codComercio')");
                break;
            case 3: // TERMINAL ID.
                WMLBrowser.go("$(P)cfgComercio.wsc#getValor('changeTerminalID')");
                break;
            case 4: // CLAVE SUPERVISOR
                WMLBrowser.go("$(P)cfgComercio.wsc#getValor('ClaveSup')");
                break;
            case 5: // CLAVE INGRESO MANUAL
                WMLBrowser.go("$(P)cfgComercio.wsc#getValor('ClaveManl')");
                break;
            case 6: // CLAVE CIERRE
                WMLBrowser.go("$(P)cfgComercio.wsc#getValor('ClaveCier')");
                break;
            case 7: // CLAVE ANULACION
                WMLBrowser.go("$(P)cfgComercio.wsc#getValor('ClaveAnul')");
                break;
            case 8: // HABILITAR CUOTAS
                WMLBrowser.go("$(P)cfgComercio.wsc#getValor('habVentaCuotas')");
                break;
            case 9: // CUOTAS DIFERIDAS
                WMLBrowser.go("$(P)cfgComercio.wsc#getValor('cuotasDif')");
                break;
            case 10: // HABILITAR SERVICIOS
                WMLBrowser.go("$(P)cfgComercio.wsc#getValor('habServicios')");
                break;
            case 11: // HABILITAR RETIRO
                WMLBrowser.go("$(P)cfgComercio.wsc#getValor('habCashBack')");
                break;
            case 12: // HABILITAR CUOTAS COMP
                WMLBrowser.go("$(P)cfgComercio.wsc#getValor('cuotasComp')");
                break;
            case 13: // HABILITAR CLAVE VOID
                WMLBrowser.go("$(P)cfgComercio.wsc#getValor('habClaveVoid')");
                break;
            case 14: // HABILITAR CLAVE CIERRE
                WMLBrowser.go("$(P)cfgComercio.wsc#getValor('habClaveCierre')");
                break;
            case 15: // HABILITAR CLAVE MANUAL
                WMLBrowser.go("$(P)cfgComercio.wsc#getValor('habClaveManual')");
                break;
            case 16: // HABILITAR POSPRO.
                WMLBrowser.go("$(P)cfgComercio.wsc#getValor('habPOSPRO')");
                break;
            case 17: // HABILITAR IMPRESION NOMBRE
                WMLBrowser.go("$(P)cfgComercio.wsc#getValor('habImpTrack1')");
                break;
            case 18: // HABILITAR 4  DIG
                WMLBrowser.go("$(P)cfgComercio.wsc#getValor('hab4Dig')");
                break;
            case 19: // CODIGO MONEDA
                WMLBrowser.go("$(P)cfgComercio.wsc#getValor('changeCodMoneda')");
                break;
            case 20: // CODIGO MONEDA EXTRANJERA
                WMLBrowser.go("$(P)cfgComercio.wsc#getValor('changeCodMonedaEx')");
                break;
            case 21: // SIMBOLO MONEDA
                WMLBrowser.go("$(P)cfgComercio.wsc#getValor('changeSimMoneda')");
                break;
            case 22: // SIMBOLO MONEDA EXTRANJERA
                WMLBrowser.go("$(P)cfgComercio.wsc#getValor('changeSimMonedaEx')");
                break;
            case 23: // NUMERO MESEROS
                WMLBrowser.go("$(P)cfgComercio.wsc#getValor('changeNumMeseros')");
                break;
            case 24: // %PROPINA
                WMLBrowser.go("$(P)cfgComercio.wsc#getValor('pcPropina')");
                break;
            case 25: // OPERATIVA
                WMLBrowser.go("$(P)cfgComercio.wsc#getValor('operativa')");
                break;
            case 26: // VOUCHER
                // Unlike the getValor rows, this row and row 30 go straight to a card of
                // cfgComercio.wml instead of calling a script function.
                WMLBrowser.go("$(P)cfgComercio.wml#voucher");
                endFragment();
                break;
            case 27: // TIPO MONEDA
                WMLBrowser.go("$(P)cfgComercio.wsc#getValor('tipoMoneda')");
                break;
            case 28: // HABILITAR PRE-AUTORIZACION
                WMLBrowser.go("$(P)cfgComercio.wsc#getValor('habPreAuto')");
                break;
            case 29: // CUOTAS OTRAS MARCAS
                WMLBrowser.go("$(P)cfgComercio.wsc#getValor('cuoOtraMarca')");
                break;
            case 30: // HAB. FIRMA EN PANTALLA
                WMLBrowser.go("$(P)cfgComercio.wml#habFirmaPantalla");
                break;
            case 31: // CONTINUAR
                // This bare fragment has no $(P) prefix and targets the menuConfigComercio2 card,
                // whose class sets its back target to #menuConfigComercio.
                WMLBrowser.go("#menuConfigComercio2");
                break;
        }
        ((MainActivity) getActivity()).endFragment();
    }

    @Override
    public void softKeyboardOnKey(int keyCode) {
        // Only key codes present in the inherited arrayAccessKey collection act; any other key is
        // ignored, and no browser variable is touched.
        if (arrayAccessKey.contains(keyCode))
        {
            // The three keypad variables are set before click, so they already hold this key when
            // the navigation starts. userkey and userkeynum get the same decimal text, for example
            // "5" for keyCode 5.
            WMLBrowser.setVar("userevent", "keypad");
            WMLBrowser.setVar("userkey", ""+keyCode);
            WMLBrowser.setVar("userkeynum", ""+keyCode);
            // The key code is used directly as the row index, so key 3 selects TERMINAL ID. (index
            // 3), just as tapping that row would.
            click(keyCode);
        }
    }

    @Override
    public void fillTitle() {
        // VWBACK holds this screen's back target, which here is the bare #menuCargaManual card.
        WMLBrowser.setVar("VWBACK","#menuCargaManual");
        setTitleText("CONFIGURACION COMERCIO");
    }
}
