package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

/**
 * Menu de seleccion del menu java para el modo de pruebas qa
 *
 * <p>fillTitle()Título que deseas mostrar en el Header
 */
public class menuQA_menuQa extends FragmentMenu {

    /**
     * Each option opens a submenu card in menuQA.wml and then closes this menu.
     */
    @Override
    public ArrayList fillMenu()
    {
        ArrayList menuList = new ArrayList();

        // The order gives the positions 0 to 5 that click switches on, so adding an option means
        // adding a case at the same index.
        addMenuOption(menuList, "- MENU DCC","");
        addMenuOption(menuList, "- MENU LOG","");
        addMenuOption(menuList, "- MENU PAGO RAPIDO","");
        addMenuOption(menuList, "- MENU QR","");
        addMenuOption(menuList, "- MENU VOUCHER DIGITAL","");
        addMenuOption(menuList, "- MENU TPDU","");

        return menuList;
    }

    /**
     * Click en un elemento del menu, se envia una acción según sea el parametro que llega en el argumento
     * @param numMenu Indice del menu seleccionado por el usuario
     *  <p> addMenuOption(arrayList,"Text","Desc") Recibe el arreglo de la funcion fillMenu() y agrega 2 string, para titulo y descripción del elemento. La descripción es opcional
     */
    @Override
    public void click(final int numMenu)
    {
        // Any index outside 0 to 5 matches no case and only closes the menu.
        switch (numMenu)
        {
            case 0:
                WMLBrowser.go("$(P)menuQA.wml#dcc");
                // Only this case sets titleMenuQa; the other submenus leave it as it was.
                WMLBrowser.setVar("titleMenuQa", "MENU DCC");
                break;
            case 1:
                WMLBrowser.go("$(P)menuQA.wml#log");
                break;
            case 2:
                WMLBrowser.go("$(P)menuQA.wml#pr");
                break;
            case 3:
                WMLBrowser.go("$(P)menuQA.wml#qr");
                break;
            case 4:
                WMLBrowser.go("$(P)menuQA.wml#vd");
                break;
            case 5:
                WMLBrowser.go("$(P)menuQA.wml#tpdu");
                break;
        }
        // Cierra el fragment de tipo menu debido al cambio
        MainActivity mainActivity = (MainActivity) this.getActivity();
        mainActivity.endFragment();
    }

    /**
     * <b>Control de las teclas del dispositivo</b>
     * <p> Solo controlar las teclas definidas en el menú, para eso usa <i>contains(keyCode)</b></i>
     * <p> Llenar el user_key que lee el servidor
     */
    @Override
    public void softKeyboardOnKey(int keyCode){
        // The key code is passed as the menu index, so accepted keys must equal the option
        // positions 0 to 5.
        if(arrayAccessKey.contains(keyCode)) {
            WMLBrowser.setVar("userevent","keypad");
            WMLBrowser.setVar("userkey", String.valueOf(keyCode));
            WMLBrowser.setVar("userkeynum", String.valueOf(keyCode));
            click(keyCode);
        }
    }

    /**
     * Se define el titulo que mostrará el card en el header
     *
     * <p> setTitleText("Titulo del Menu") </b></i>Escribir aquì el titulo que se desea mostrar
     * <p> WMLBrowser.setVar("VWBACK","ROUTE") </b></i>Navega al usuario al evento indicado en ROUTE si presiona la tecla de cancelar
     */
    @Override
    public void fillTitle(){
        // Cancel from this top menu goes to $(PUIDLE).
        WMLBrowser.setVar("VWBACK", "$(PUIDLE)");
        setTitleText("CONFIG PRUEBAS");
    }
}
