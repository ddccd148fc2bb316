/*
 * Sends framed protocol packets through AcessoDiretoPinpad and reads the answers back. The command
 * helper wraps text with Util.addProtocol and sends it. It then gathers recebeResposta chunks for
 * up to five seconds, until a complete answer frame has arrived. It checks the leading ACK and
 * that the answer is framed exactly as addProtocol would frame its content. The tests run open,
 * info and close, and check that a damaged packet gets back a single NAK byte.
 */
package br.com.talrezo.ppcompandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.com.talrezo.bibliotecapinpad.AcessoDiretoPinpad;
import br.com.talrezo.bibliotecapinpad.GestaoBibliotecaPinpad;
import br.com.talrezo.ppcompandroid.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Direct access as a host drives it: protocol packets go in through enviaComando, and the control
 * byte and then the answer packet come back through recebeResposta.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceSerialTest {

    private AcessoDiretoPinpad pinpad;

    @Before
    public void setUp() throws Exception {
        PinpadTestData.newPinpad();
        pinpad = GestaoBibliotecaPinpad.obtemInstanciaAcessoDiretoPinpad(DeviceFuncoesTest.UI);
    }

    @Test
    public void openGetInfoClose() {
        assertTrue(pinpad instanceof DeviceSerial);
        // Answers read as a three-letter id and a three-digit code: OPN000 is the open answered
        // with 000.
        assertEquals("OPN000", command("OPN"));

        // GIN, then 002 for the length of the two-character data 00 that follows.
        String info = command("GIN00200");
        // GIN, code 000, then 100 for the length of the info block; vendor sits at 9 to 29 and
        // model at 29 to 48.
        assertEquals("GIN000100", info.substring(0, 9));
        assertEquals("PAX", info.substring(9, 29).trim());
        assertEquals("A920", info.substring(29, 48).trim());

        // 032 is the length of the 32-space field that follows.
        assertEquals("CLO000", command("CLO032" + String.format("%-32s", "")));
        // After close, GIN answers 015, the same 15 that PP_GetInfo returns after PP_Close in
        // PPCompAndroidTest.
        assertEquals("GIN015", command("GIN00200"));
    }

    @Test
    public void damagedPacketIsAnsweredWithNak() {
        byte[] packet = Util.addProtocol("OPN".getBytes(StandardCharsets.ISO_8859_1));
        // XOR with 0x55 changes the last byte, so the frame no longer matches its content;
        // enviaComando still returns 0, and the answer is one byte, 0x15.
        packet[packet.length - 1] ^= 0x55;
        assertEquals(0, pinpad.enviaComando(packet, packet.length));
        byte[] answer = new byte[16];
        assertEquals(1, pinpad.recebeResposta(answer, 2000));
        assertEquals(0x15, answer[0]);
    }

    /** Sends one packet; checks the ACK and returns the answer packet's id, code and data. */
    private String command(String content) {
        byte[] packet = Util.addProtocol(content.getBytes(StandardCharsets.ISO_8859_1));
        assertEquals(0, pinpad.enviaComando(packet, packet.length));
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Five-second deadline with 200 ms reads, so a missing answer fails the asserts below
        // instead of hanging.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            int n = pinpad.recebeResposta(buffer, 200);
            if (n > 0) received.write(buffer, 0, n);
            byte[] r = received.toByteArray();
            // The length check skips the ACK alone and partial frames; 0x17 third from the end
            // means the frame and its two trailing bytes have all arrived.
            if (r.length > 4 && r[r.length - 3] == 0x17) break;
        }
        byte[] r = received.toByteArray();
        assertEquals(0x06, r[0]);
        assertEquals(0x16, r[1]);
        // Drops the ACK; what remains is the answer frame, starting with 0x16.
        byte[] answer = Arrays.copyOfRange(r, 1, r.length);
        // Rebuilding the frame from its content and comparing as hex checks every framing byte the
        // pinpad added, the trailing ones included.
        assertEquals(PPCompPAXDev.bytesToHex(answer),
                PPCompPAXDev.bytesToHex(Util.addProtocol(Arrays.copyOfRange(answer, 1, answer.length - 3))));
        // Content is the frame minus its first byte and its last three: for a 10-byte frame,
        // offset 1 and length 6.
        return new String(answer, 1, answer.length - 4, StandardCharsets.ISO_8859_1);
    }
}
