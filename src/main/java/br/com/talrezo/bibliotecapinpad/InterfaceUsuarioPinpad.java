package br.com.talrezo.bibliotecapinpad;

import br.com.talrezo.bibliotecapinpad.definicoes.LedsContactless;
import br.com.talrezo.bibliotecapinpad.definicoes.Menu;
import br.com.talrezo.bibliotecapinpad.definicoes.NotificacaoCapturaPin;
import br.com.talrezo.bibliotecapinpad.definicoes.TipoNotificacao;

/**
 * Interface implementada pelo Host de aplicação para a comunicação com o usuário: menus,
 * andamento da captura de PIN, mensagens e LEDs contactless.
 */
public interface InterfaceUsuarioPinpad {

    /**
     * Exibe um menu. A opção escolhida deve ser informada em Menu.obtemMenuCallback().
     */
    void menu(Menu menu);

    void notificacaoCapturaPin(NotificacaoCapturaPin notificacaoCapturaPin);

    void mensagemNotificacao(String mensagem, TipoNotificacao tipoNotificacao);

    void ledsProcessamentoContactless(LedsContactless ledsContactless);
}
