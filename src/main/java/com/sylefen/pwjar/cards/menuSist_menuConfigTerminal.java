/*
 * Terminal configuration menu. fillMenu lists 14 settings, and click maps row n to case n; each
 * case calls getValor in cfgterm.wsc with a setting key and then ends the fragment. Keypad presses
 * found in arrayAccessKey set userevent, userkey and userkeynum, then call click with the key code
 * as the row index. fillTitle sets the title and points VWBACK at #menuCargaManual.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class menuSist_menuConfigTerminal extends FragmentMenu {

    @Override
    public ArrayList fillMenu() {
        ArrayList opc = new ArrayList();
        // The 14 labels occupy indices 0 to 13 and must stay aligned with the cases in click;
        // reordering them changes which key each row edits.
        addMenuOption(opc,"CLAVE SISTEM", "");
        addMenuOption(opc,"HABILITAR VENTA", "");
        addMenuOption(opc,"HABILITAR ANULACION", "");
        addMenuOption(opc,"HABILITAR IMPRESION", "");
        addMenuOption(opc,"HABILITAR PREIMPRESION", "");
        addMenuOption(opc,"HABILITAR FECHAEX", "");
        addMenuOption(opc,"HABILITAR CHKLUHN", "");
        addMenuOption(opc,"NUMERO DIGITOS", "");
        addMenuOption(opc,"OPERACION DEFAULT", "");
        addMenuOption(opc,"TIEMPO TERMINAL", "");
        addMenuOption(opc,"INGRESO DATOS", "");
        addMenuOption(opc,"HABILITAR POS EMERGENCIA", "");
        addMenuOption(opc,"NUMERO MAXIMO TRANSACCIONES", "");
        addMenuOption(opc,"NUMERO MAXIMO TRANSACCIONES TCC", "");

        return opc;
    }

    @Override
    public void click(int elem) {
        // The script here is cfgterm.wsc, not cfgComercio.wsc, so keys such as habVenta are handed
        // to that script. An index above 13 matches no case and only ends the fragment.
        switch(elem) {
            case 0: // CLAVE SISTEM
                WMLBrowser.go("$(P)cfgterm.wsc#getValor('changeClaveSist')");
                break;
            case 1: // HABILITAR VENTA
                WMLBrowser.go("$(P)cfgterm.wsc#getValor('habVenta')");
                break;
            case 2: // HABILITAR ANULACION
                WMLBrowser.go("$(P)cfgterm.wsc#getValor('habAnulacion')");
                break;
            case 3: // HABILITAR IMPRESION
                WMLBrowser.go("$(P)cfgterm.wsc#getValor('habImpresora')");
                break;
            case 4: // HABILITAR PREIMPRESION
                WMLBrowser.go("$(P)cfgterm.wsc#getValor('habPreImp')");
                break;
            case 5: // HABILITAR FECHAEX
                WMLBrowser.go("$(P)cfgterm.wsc#getValor('habFechaExp')");
                break;
            case 6: // HABILITAR CHKLUHN
                WMLBrowser.go("$(P)cfgterm.wsc#getValor('habChkluhn')");
                break;
            case 7: // NUMERO DIGITOS
                WMLBrowser.go("$(P)cfgterm.wsc#getValor('changeNumDigitos')");
                break;
            case 8: // OPERACION DEFAULT
                WMLBrowser.go("$(P)cfgterm.wsc#getValor('changeOperDefault')");
                break;
            case 9: // TIEMPO TERMINAL
                // Label and key differ here: TIEMPO TERMINAL sends changeTimeOut.
                WMLBrowser.go("$(P)cfgterm.wsc#getValor('changeTimeOut')");
                break;
            case 10: // INGRESO DATOS
                WMLBrowser.go("$(P)cfgterm.wsc#getValor('changeIngreDatos')");
                break;
            case 11: // HABILITAR POS EMERGENCIA
                WMLBrowser.go("$(P)cfgterm.wsc#getValor('habPosEmer')");
                break;
            case 12: // NUMERO MAXIMO TRANSACCIONES
                WMLBrowser.go("$(P)cfgterm.wsc#getValor('numMaxTrans')");
                break;
            case 13: // NUMERO MAXIMO TRANSACCIONES TCC
                WMLBrowser.go("$(P)cfgterm.wsc#getValor('numMaxTransTcc')");
                break;
        }
        ((MainActivity) getActivity()).endFragment();
    }

    @Override
    public void softKeyboardOnKey(int keyCode) {
        if (arrayAccessKey.contains(keyCode))
        {
            // The variables are set before click, so they already hold this key when click
            // navigates. For example, keyCode 9 sets userkey to "9" and opens changeTimeOut.
            WMLBrowser.setVar("userevent", "keypad");
            WMLBrowser.setVar("userkey", ""+keyCode);
            WMLBrowser.setVar("userkeynum", ""+keyCode);
            click(keyCode);
        }
    }

    @Override
    public void fillTitle() {
        // This is the same back target that the merchant and host menus use.
        WMLBrowser.setVar("VWBACK","#menuCargaManual");
        setTitleText("CONFIGURACION TERMINAL");
    }
}
