package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

/**
 * Menu de DCC para el modo de pruebas qa
 *
 * <p>fillTitle()Título que deseas mostrar en el Header
 */
public class menuQA_dcc extends FragmentMenu {

    @Override
    public ArrayList fillMenu()
    {
        ArrayList menuList = new ArrayList();

        // The order fixes the positions 0 to 2 that click switches on.
        addMenuOption(menuList, "- APLICAR PARCIAL","");
        addMenuOption(menuList, "- MUESTRA VALORES","");
        addMenuOption(menuList, "- CAMBIA VALORES","");

        return menuList;
    }

    /**
     * Click en un elemento del menu, se envia una acción según sea el parametro que llega en el argumento
     * @param numMenu Indice del menu seleccionado por el usuario
     * <p> addMenuOption(arrayList,"Text","Desc") Recibe el arreglo de la funcion fillMenu() y agrega 2 string, para titulo y descripción del elemento. La descripción es opcional
     */
    @Override
    public void click(final int numMenu)
    {
        // An index with no case navigates nowhere and only closes the menu.
        switch (numMenu)
        {
            case 0:
                WMLBrowser.go("$(P)menuQA.wsc#CambioVal(1)");
                break;
            case 1:
                WMLBrowser.go("$(P)menuQA.wsc#MuestraVal(1)");
                break;
            case 2:
                // Dirige al usuario al menu para que lo pueda cambiar manualmente
                WMLBrowser.go("$(P)menuQA.wml#cambiarValoresDcc");
                // Edit cards such as menuQA_cambiarValoresVd and menuQA_logv go to $(vGO) on
                // confirm; here it is pointed at cambiarValores(1).
                WMLBrowser.setVar("vGO", "$(P)menuQA.wsc#cambiarValores(1)");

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
        // The key code doubles as the menu index passed to click, so it must match an option
        // position.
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
        // Cancel returns to the menuQa card.
        WMLBrowser.setVar("VWBACK", "$(P)menuQA.wml#menuQa");
        setTitleText("MENU DCC");
    }
}
