/*
 * Lazily created singleton that turns PPComp callbacks into calls on the pinpad UI interface. menu
 * shows a menu and then blocks the calling thread, polling every 50 ms until
 * informaOpcaoSelecionada stores an option, the timeout passes or the thread is interrupted.
 * message picks a notification type from the message kind or, for display text, from keywords in
 * the text. ledCallback turns a LED bit mask into LED numbers. Callbacks made before
 * setInterfacePinpad reach no UI.
 */
package br.com.talrezo.ppcompandroid;

import br.com.talrezo.bibliotecapinpad.InterfaceUsuarioPinpad;
import br.com.talrezo.bibliotecapinpad.definicoes.LedsContactless;
import br.com.talrezo.bibliotecapinpad.definicoes.Menu;
import br.com.talrezo.bibliotecapinpad.definicoes.NotificacaoCapturaPin;
import br.com.talrezo.bibliotecapinpad.definicoes.TipoNotificacao;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PPCompListener implements PPCompAndroid.IPPCompListener, Menu.MenuCallback {
    private static final String TAG = "PPCompListener";
    private static PPCompListener ppCompListener;
    private InterfaceUsuarioPinpad interfacePinpad;
    private Menu.MenuCallback informa;
    /**
     * -2 means no answer yet; the field is volatile because the UI thread writes it while menu
     * polls it.
     */
    private volatile int menuSelected;
    private List<String> itensMenu;

    private PPCompListener() {
    }

    public static PPCompListener getInstance() {
        if (ppCompListener == null) {
            ppCompListener = new PPCompListener();
        }
        return ppCompListener;
    }

    public void setInterfacePinpad(InterfaceUsuarioPinpad interfacePinpad) {
        this.interfacePinpad = interfacePinpad;
    }

    public void informarMenuCallback(Menu.MenuCallback menuCallback) {
        informa = menuCallback;
    }

    /**
     * timeout is in seconds, and 0 or less waits with no limit. Returns the stored option, or -1
     * if none arrived; any value of -1 or above ends the wait.
     */
    @Override
    public int menu(String title, String[] options, int timeout) {
        // Reset before the menu is shown, so a choice stored for a previous menu cannot end this
        // wait.
        this.menuSelected = -2;

        Menu menu = new Menu();
        itensMenu = new ArrayList<>();

        for (String op : options) {
            itensMenu.add(op);
        }

        menu.informaOpcoesMenu(itensMenu);
        menu.informaTituloMenu(title);
        menu.informaTimeout(timeout);
        menu.informaMenuCallback(this);

        if (interfacePinpad != null) {
            interfacePinpad.menu(menu);
        }

        Date now = new Date();
        Date endDate = new Date();

        Calendar date_start = Calendar.getInstance();
        date_start.setTime(now);

        Calendar date_end = Calendar.getInstance();
        date_end.setTime(endDate);
        date_end.add(Calendar.SECOND, timeout);

        // Aguarda a opção ser informada via informaOpcaoSelecionada
        do {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
                // Restores the interrupt flag and stops waiting; an unanswered menu then returns
                // -1.
                Thread.currentThread().interrupt();
                break;
            }
        } while (this.menuSelected < -1 && interfacePinpad != null
                && (timeout <= 0 || Calendar.getInstance().before(date_end)));

        if (menuSelected == -2) {
            menuSelected = -1;
        }

        return menuSelected;
    }

    /**
     * Forwards the prompt and the count of digits typed; always returns 0.
     */
    @Override
    public int pindata(String title, int keypressed) {
        NotificacaoCapturaPin noticacaoCapturaPin = new NotificacaoCapturaPin();
        noticacaoCapturaPin.informaMensagemCapturaPin(title);
        noticacaoCapturaPin.informaQuantidadeDigitosPin(keypressed);

        if (interfacePinpad != null) {
            interfacePinpad.notificacaoCapturaPin(noticacaoCapturaPin);
        }

        return 0;
    }

    /**
     * Matches case-sensitive keywords in order, and the first hit wins. "APROXIME OU INSIRA" maps
     * to the approach type before INSIRA is tested. "REAPROXIME" skips the first approach check
     * and, unless an earlier keyword matches, reaches the present-again type. Lowercase text or
     * text with no keyword gives DSP_LIVRE.
     */
    private static TipoNotificacao convertStringTipoNotificacao(String text) {
        if (text.contains("PROCESSANDO")) {
            return TipoNotificacao.DSP_PROCESSANDO;
        }

        if (text.contains("APROXIME") && !text.contains("REAPROXIME")) {
            return TipoNotificacao.DSP_APROXIME_INSIRA_PASSE_CARTAO;
        }

        if (text.contains("INSIRA")) {
            return TipoNotificacao.DSP_INSIRA_PASSE_CARTAO;
        }

        if (text.contains("SELECIONE:")) {
            return TipoNotificacao.DSP_SELECIONE;
        }

        if (text.contains("SELECIONADO:")) {
            return TipoNotificacao.DSP_SELECIONADO;
        }

        if (text.contains("APLICA") && text.contains("INV")) {
            return TipoNotificacao.DSP_APP_INVALIDA;
        }

        // Checked before BLOQUEADA, but "SENHA BLOQUEADA" contains none of these words or
        // INCORRETA, so it falls through to the blocked type.
        if (text.contains("BLOQUEAR") || text.contains("BLOQUEIA") || text.contains("ULTIMA")) {
            return TipoNotificacao.DSP_SENHA_ULTIMA_TENTATIVA;
        }

        if (text.contains("INCORRETA") || (text.contains("SENHA") && text.contains("INVALIDA"))) {
            return TipoNotificacao.DSP_SENHA_INVALIDA;
        }

        if (text.contains("BLOQUEADA")) {
            return TipoNotificacao.DSP_SENHA_BLOQUEADA;
        }

        if (text.contains("RETIRE")) {
            return TipoNotificacao.DSP_RETIRE_CARTAO;
        }

        if (text.contains("TABELAS")) {
            return TipoNotificacao.DSP_ATUALIZANDO_TABELAS;
        }

        if (text.contains("NOVAMENTE") || text.contains("REAPROXIME")) {
            return TipoNotificacao.DSP_REAPRESENTE_CARTAO;
        }

        return TipoNotificacao.DSP_LIVRE;
    }

    @Override
    public int message(String text, PPCompAndroid.MessageType messageType) {
        TipoNotificacao tipoNotificacao = null;
        // Display has no case and leaves the type null, so only Display text is classified by
        // keywords.
        switch (messageType) {
            case Notification:
                tipoNotificacao = TipoNotificacao.DSP_2X16;
                break;
            case PINStarted:
                tipoNotificacao = TipoNotificacao.DSP_INICIA_PIN;
                break;
            case PINFinished:
                tipoNotificacao = TipoNotificacao.DSP_ENCERRA_PIN;
                break;
        }

        if (tipoNotificacao == null) {
            tipoNotificacao = convertStringTipoNotificacao(text);
        }

        if (interfacePinpad != null) {
            interfacePinpad.mensagemNotificacao(text, tipoNotificacao);
        }

        return 0;
    }

    /**
     * Bits 0x01, 0x02 and 0x08 map to LEDs 1, 2 and 4 in that order, and other bits are ignored;
     * 0x09 yields [1, 4] and 0 yields an empty array.
     */
    @Override
    public int ledCallback(byte ppLeds) {
        final byte LED1 = 0x01;
        final byte LED2 = 0x02;
        final byte LED3 = 0x08;

        ArrayList<Integer> leds = new ArrayList<>();
        Integer[] l = {};
        if ((ppLeds & LED1) != 0) {
            leds.add(1);
        }
        if ((ppLeds & LED2) != 0) {
            leds.add(2);
        }
        if ((ppLeds & LED3) != 0) {
            leds.add(4);
        }

        l = leds.toArray(l);

        if (interfacePinpad != null) {
            interfacePinpad.ledsProcessamentoContactless(new LedsContactless(l));
        }

        return 0;
    }

    /**
     * Called by the UI, and by DeviceSerial with 0 on EOT; any value of -1 or more ends a pending
     * menu wait.
     */
    @Override
    public void informaOpcaoSelecionada(int option) {
        this.menuSelected = option;
    }

    /**
     * Always reports no cancellation.
     */
    @Override
    public int testCancel() {
        return 0;
    }
}
