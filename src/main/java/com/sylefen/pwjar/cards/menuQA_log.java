package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

/**
 * Menu de LOG para el modo de pruebas qa
 *
 * <p>fillTitle()Título que deseas mostrar en el Header
 */
public class menuQA_log extends FragmentMenu {

    @Override
    public ArrayList fillMenu()
    {
        ArrayList menuList = new ArrayList();

        // Positions 0 to 3 in this order are the numMenu values handled by click.
        addMenuOption(menuList, "- APLICAR PARCIAL","");
        addMenuOption(menuList, "- MUESTRA VALORES","");
        addMenuOption(menuList, "- CAMBIA VALORES","");
        addMenuOption(menuList, "- DETENER CAPTURA","");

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
        switch (numMenu)
        {
            case 0:
                // Same script function as case 3. The argument here applies the values; case 3
                // passes 0 to stop the capture.
                WMLBrowser.go("$(P)menuQA.wsc#log(2)");
                break;
            case 1:
                WMLBrowser.go("$(P)menuQA.wsc#MuestraVal(3)");
                break;
            // Opens the logv edit card, which goes to $(vGO) on confirm.
            case 2:
                // Dirige al usuario al menu para que lo pueda cambiar manualmente
                WMLBrowser.go("$(P)menuQA.wml#logv");

                break;
            case 3:
                // Detiene la captura del log
                WMLBrowser.go("$(P)menuQA.wsc#log(0)");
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
        // The key code is used directly as the menu index, so only keys equal to 0 to 3 select an
        // option.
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
        setTitleText("MENU LOG");
    }
}
