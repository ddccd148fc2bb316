package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

/**
 * Menu de TPDU para el modo de pruebas qa
 *
 * <p>fillTitle()Título que deseas mostrar en el Header
 */
public class menuQA_cambiatpdu extends FragmentMenu {

    @Override
    public ArrayList fillMenu()
    {
        ArrayList menuList = new ArrayList();

        // Options are added in this order, so their positions 0, 1 and 2 are the numMenu values
        // handled in click.
        addMenuOption(menuList, "- PARCIAL TPDU QA","");
        addMenuOption(menuList, "- PARCIAL TPDU PROD","");
        addMenuOption(menuList, "- CAMBIO MANUAL","");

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
        // Any other numMenu matches no case; the menu is still closed below without navigating
        // anywhere.
        switch (numMenu)
        {
            case 0:
                // Cases 0 and 1 call the same script function and differ only in its argument.
                // Both set the same titleMenuQa.
                WMLBrowser.go("$(P)menuQA.wsc#CambioVal(7)");
                WMLBrowser.setVar("titleMenuQa", "MENU TPDU");
                break;
            case 1:
                WMLBrowser.go("$(P)menuQA.wsc#CambioVal(6)");
                WMLBrowser.setVar("titleMenuQa", "MENU TPDU");
                break;
            case 2:
                // Dirige al usuario al menu para que lo pueda cambiar manualmente
                WMLBrowser.go("$(P)menuQA.wml#cambiarValoresTpdu");
                WMLBrowser.setVar("titleMenuQa", "MENU TPDU");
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
        // The key code is passed straight to click as the menu index, so the accepted keys must
        // equal the option positions.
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
        // Cancel from this menu goes to $(PUIDLE).
        WMLBrowser.setVar("VWBACK", "$(PUIDLE)");
        setTitleText("CONFIG PRUEBAS");
    }
}
