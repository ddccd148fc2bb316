/*
 * Carries a menu between the pinpad library and the Host. Options, title, timeout and callback are
 * set through the informa methods and read back through the obtem methods, and the Host reports
 * its choice by calling informaOpcaoSelecionada on the callback from obtemMenuCallback.
 */
package br.com.talrezo.bibliotecapinpad.definicoes;

import java.util.List;

/**
 * Menu que o pinpad pede para a aplicação exibir. A opção escolhida volta pelo MenuCallback.
 */
public class Menu {

    private List<String> opcoesMenu;
    private String tituloMenu;
    /**
     * Reads 0 until informaTimeout is called; no unit or range is checked here.
     */
    private int timeout;
    private MenuCallback menuCallback;

    public void informaOpcoesMenu(List<String> opcoesMenu) {
        this.opcoesMenu = opcoesMenu;
    }

    public void informaTituloMenu(String tituloMenu) {
        this.tituloMenu = tituloMenu;
    }

    public void informaTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void informaMenuCallback(MenuCallback menuCallback) {
        this.menuCallback = menuCallback;
    }

    public List<String> obtemOpcoesMenu() {
        return opcoesMenu;
    }

    public String obtemTituloMenu() {
        return tituloMenu;
    }

    public int obtemTimeout() {
        return timeout;
    }

    public MenuCallback obtemMenuCallback() {
        return menuCallback;
    }

    public interface MenuCallback {
        void informaOpcaoSelecionada(int opcao);
    }
}
