/*
 * Drives AcessoFuncoesPinpad the way a host does. Each command takes a callback, and the test
 * stores the answer in an AtomicReference. It then waits with PinpadTestData.await, because the
 * answer arrives after the call returns. setUp calls PinpadTestData.newPinpad before asking
 * GestaoBibliotecaPinpad for the instance, so each test starts from what newPinpad sets up. Most
 * tests then open the pinpad through the open helper with the shared UI. PaxDevice calls queue the
 * swipe, chip, removal or PIN that the next command will meet.
 */
package br.com.talrezo.ppcompandroid;

import static br.com.talrezo.ppcompandroid.PinpadTestData.TRACK1;
import static br.com.talrezo.ppcompandroid.PinpadTestData.TRACK2;
import static br.com.talrezo.ppcompandroid.PinpadTestData.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.com.talrezo.bibliotecapinpad.AcessoFuncoesPinpad;
import br.com.talrezo.bibliotecapinpad.GestaoBibliotecaPinpad;
import br.com.talrezo.bibliotecapinpad.InterfaceUsuarioPinpad;
import br.com.talrezo.bibliotecapinpad.definicoes.CodigosRetorno;
import br.com.talrezo.bibliotecapinpad.definicoes.LedsContactless;
import br.com.talrezo.bibliotecapinpad.definicoes.Menu;
import br.com.talrezo.bibliotecapinpad.definicoes.ModoCriptografia;
import br.com.talrezo.bibliotecapinpad.definicoes.NotificacaoCapturaPin;
import br.com.talrezo.bibliotecapinpad.definicoes.TipoNotificacao;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoCheckEvent;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoEncryptBuffer;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoGetCard;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoGetPin;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoOpen;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoTableLoad;
import br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoCheckEvent;
import br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoEncryptBuffer;
import br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoGetCard;
import br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoGetInfo;
import br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoGetPin;

import com.pax.dal.PaxDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The library as a host application uses it: GestaoBibliotecaPinpad hands out DeviceFuncoes, whose
 * commands run as background tasks and answer through callbacks on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceFuncoesTest {

    /**
     * Shared with DeviceSerialTest. The menu callback answers each menu at once with option 1, so
     * commands that show a menu don't block; the other callbacks ignore their input.
     */
    static final InterfaceUsuarioPinpad UI = new InterfaceUsuarioPinpad() {
        public void menu(Menu menu) { menu.obtemMenuCallback().informaOpcaoSelecionada(1); }
        public void notificacaoCapturaPin(NotificacaoCapturaPin n) { }
        public void mensagemNotificacao(String mensagem, TipoNotificacao tipo) { }
        public void ledsProcessamentoContactless(LedsContactless leds) { }
    };

    private AcessoFuncoesPinpad pinpad;

    @Before
    public void setUp() throws Exception {
        PinpadTestData.newPinpad();
        pinpad = GestaoBibliotecaPinpad.obtemInstanciaAcessoFuncoesPinpad();
    }

    @Test
    public void openGetInfoClose() throws Exception {
        // The library hands out the interface type; this checks the object behind it is
        // DeviceFuncoes.
        assertTrue(pinpad instanceof DeviceFuncoes);
        assertEquals(CodigosRetorno.OK, open());

        AtomicReference<SaidaComandoGetInfo> info = new AtomicReference<>();
        pinpad.getInfo(info::set);
        // getInfo returns before its answer exists; await blocks until the callback has filled the
        // reference.
        await(() -> info.get() != null);
        assertEquals(CodigosRetorno.OK, info.get().obtemResultadoOperacao());
        // Vendor and model come back padded to a fixed width, hence trim.
        assertEquals("PAX", info.get().obtemFabricantePinpad().trim());
        assertEquals("A920", info.get().obtemModeloPinpad().trim());
        assertEquals("1.08", info.get().obtemVersaoEspecificacao());
        assertEquals("VISA 1.0", info.get().obtemVersaoKernelCtlsVisaPayWave());

        AtomicReference<Boolean> closed = new AtomicReference<>(false);
        // close's callback carries no result, so a flag records that it ran.
        pinpad.close(() -> closed.set(true));
        await(closed::get);
    }

    @Test
    public void secondOpenIsTakenAsSuccessAndGetInfoNeedsAnOpenPinpad() throws Exception {
        AtomicReference<SaidaComandoGetInfo> info = new AtomicReference<>();
        // getInfo runs here before any open; the answer is PINPAD_NAO_INICIALIZADO through the
        // callback.
        pinpad.getInfo(info::set);
        await(() -> info.get() != null);
        assertEquals(CodigosRetorno.PINPAD_NAO_INICIALIZADO, info.get().obtemResultadoOperacao());

        assertEquals(CodigosRetorno.OK, open());
        // A second open on an open pinpad still reports OK to the host.
        assertEquals(CodigosRetorno.OK, open());
    }

    @Test
    public void getCardIsResumedAfterTablesExpired() throws Exception {
        open();
        AtomicReference<SaidaComandoGetCard> card = new AtomicReference<>();
        // No tables have been loaded, so getCard stops with TABELAS_EXPIRADAS and the read stays
        // pending.
        pinpad.getCard(getCardInput(), card::set);
        await(() -> card.get() != null);
        assertEquals(CodigosRetorno.TABELAS_EXPIRADAS, card.get().obtemResultadoOperacao());

        // The swipe is queued before the resume, so the resumed read finds it.
        PaxDevice.swipe(TRACK1, TRACK2, "");
        card.set(null);
        // A null input is the resume call; card is cleared first so that await waits for the new
        // answer and not the old one.
        pinpad.getCard(null, card::set);
        await(() -> card.get() != null);
        assertEquals(CodigosRetorno.OK, card.get().obtemResultadoOperacao());
        assertEquals(SaidaComandoGetCard.TipoCartaoLido.MAGNETICO, card.get().obtemTipoCartaoLido());
        assertEquals("5413330089010004", card.get().obtemDadosCartao().obtemPan());
        assertEquals(TRACK2, card.get().obtemDadosCartao().obtemTrilha2());
    }

    @Test
    public void abortEndsACheckEventInProgress() throws Exception {
        open();
        AtomicReference<SaidaComandoCheckEvent> event = new AtomicReference<>();
        pinpad.checkEvent(new EntradaComandoCheckEvent(Collections.singletonList(
                EntradaComandoCheckEvent.Eventos.VERIFICA_PASSAGEM_CARTAO_MAGNETICO)), event::set);
        // The pause lets checkEvent begin waiting for a swipe, so abort hits a command in progress
        // rather than one not yet started.
        Thread.sleep(300);
        pinpad.abort();
        await(() -> event.get() != null);
        assertEquals(CodigosRetorno.OPERACAO_CANCELADA, event.get().obtemResultadoOperacao());
        // A cancelled check reports no event.
        assertEquals(null, event.get().obtemEventoOcorrido());
    }

    @Test
    public void swipeAfterAChipWithoutApplicationReportsTheFallback() throws Exception {
        open();
        AtomicReference<CodigosRetorno> loaded = new AtomicReference<>();
        // Loading an AID table with timestamp 1234567890, the timestamp getCardInput passes, lets
        // getCard get past the expired-tables stop to the chip.
        pinpad.tableLoad(new EntradaComandoTableLoad(1, "1234567890", Collections.singletonList(PinpadTestData.aidTable()),
                null, null), loaded::set);
        await(() -> loaded.get() != null);
        assertEquals(CodigosRetorno.OK, loaded.get());

        // A chip is inserted with no card data; the read fails with ERRO_FALLBACK.
        PaxDevice.insert();
        AtomicReference<SaidaComandoGetCard> card = new AtomicReference<>();
        pinpad.getCard(getCardInput(), card::set);
        await(() -> card.get() != null);
        assertEquals(CodigosRetorno.ERRO_FALLBACK, card.get().obtemResultadoOperacao());

        PaxDevice.remove();
        PaxDevice.swipe(TRACK1, TRACK2, "");
        card.set(null);
        pinpad.getCard(getCardInput(), card::set);
        await(() -> card.get() != null);
        assertEquals(CodigosRetorno.OK, card.get().obtemResultadoOperacao());
        // The swipe after the chip failure is accepted, and the answer still carries the chip's
        // status, ERRO_PASSIVEL_FALLBACK, so the host can tell the swipe was a fallback.
        assertEquals(SaidaComandoGetCard.StatusUltimaLeituraChip.ERRO_PASSIVEL_FALLBACK,
                card.get().obtemStatusUltimaLeituraChip());
    }

    @Test
    public void encryptBufferRefusesTooMuchDataAsAnInvalidParameter() throws Exception {
        open();
        // 1000 bytes is too much for encryptBuffer; the library answers PARAMETRO_INVALIDO through
        // the callback.
        char[] data = new char[1000];
        Arrays.fill(data, '0');
        AtomicReference<SaidaComandoEncryptBuffer> result = new AtomicReference<>();
        pinpad.encryptBuffer(new EntradaComandoEncryptBuffer(ModoCriptografia.DUKPT_3DES, 1, null,
                new String(data).getBytes(), false), result::set);
        await(() -> result.get() != null);
        assertEquals(CodigosRetorno.PARAMETRO_INVALIDO, result.get().obtemResultadoOperacao());
    }

    @Test
    public void menuThatNoInterfaceShowsEndsItsWait() throws Exception {
        // With the interface cleared, menu has no one to ask; the test expects -1 and not a wait
        // that never ends.
        PPCompListener.getInstance().setInterfacePinpad(null);
        AtomicReference<Integer> choice = new AtomicReference<>();
        // menu blocks its caller, so it runs on a daemon thread; join stops waiting after five
        // seconds, and a hang would leave choice null and fail the assert.
        Thread menu = new Thread(() -> choice.set(PPCompListener.getInstance().menu("", new String[]{"CREDITO"}, 1)));
        menu.setDaemon(true);
        menu.start();
        menu.join(5000);
        assertEquals(Integer.valueOf(-1), choice.get());
    }

    @Test
    public void dukptPinNeedsNoWorkingKey() throws Exception {
        open();
        // The PIN is queued before getPin so the entry finds it.
        PaxDevice.enterPin("1234");
        AtomicReference<SaidaComandoGetPin> pin = new AtomicReference<>();
        // DUKPT mode with key index 1 and a null third argument still gives OK.
        pinpad.getPin(new EntradaComandoGetPin(ModoCriptografia.DUKPT_3DES, 1, null, "5413330089010004", "SENHA:"), pin::set);
        await(() -> pin.get() != null);
        assertEquals(CodigosRetorno.OK, pin.get().obtemResultadoOperacao());
    }

    /**
     * Opens with the shared UI and waits for the callback; the result is returned so that tests
     * that care can assert OK.
     */
    private CodigosRetorno open() throws InterruptedException {
        AtomicReference<CodigosRetorno> result = new AtomicReference<>();
        pinpad.open(new EntradaComandoOpen(UI), result::set);
        await(() -> result.get() != null);
        return result.get();
    }

    private static EntradaComandoGetCard getCardInput() {
        // The string 1234567890 is the same timestamp the fallback test loads with tableLoad; the
        // AID list passed is empty.
        return new EntradaComandoGetCard(new Date(), Collections.singletonList(99), 1, 1000, "1234567890",
                new EntradaComandoGetCard.ListaRegistrosAID(), false, 0);
    }
}
