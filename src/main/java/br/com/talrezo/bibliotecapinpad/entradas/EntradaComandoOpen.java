package br.com.talrezo.bibliotecapinpad.entradas;

import br.com.talrezo.bibliotecapinpad.InterfaceUsuarioPinpad;
import br.com.talrezo.bibliotecapinpad.definicoes.CodigosRetorno;

/**
 * Entrada do comando OPN: a interface com o usuário que recebe menus e mensagens do pinpad.
 */
public class EntradaComandoOpen {

    private final InterfaceUsuarioPinpad interfaceUsuarioPinpad;

    public EntradaComandoOpen(InterfaceUsuarioPinpad interfaceUsuarioPinpad) {
        this.interfaceUsuarioPinpad = interfaceUsuarioPinpad;
    }

    public InterfaceUsuarioPinpad obtemInterfaceUsuarioPinpad() {
        return interfaceUsuarioPinpad;
    }

    public interface OpenCallback {
        void comandoOpenEncerrado(CodigosRetorno codigosRetorno);
    }
}
