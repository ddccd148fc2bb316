package br.com.talrezo.bibliotecapinpad.conversoresEntradaSaida;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoChipDirect;
import br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoChipDirect;

import org.junit.Test;

/**
 * The chip direct command as the library builds it, and the card's reply as it hands it back.
 */
public class CHPHelperTest {

    @Test
    public void contactlessCommandAndTheCardsReplyInBytes() {
        EntradaComandoChipDirect command = new EntradaComandoChipDirect(
                EntradaComandoChipDirect.IdentificadorSlotCartao.CONTACTLESS,
                EntradaComandoChipDirect.Operacao.TROCAR_COMANDO, new byte[]{0x00, (byte) 0xA4}, null, null);
        // Slot 9 is the contactless reader; 8 is the last SAM.
        assertEquals("92002" + "00A4", CHPHelper.chipDirectInputHelper(command));
        SaidaComandoChipDirect reply = CHPHelper.chipDirectOutputHelper("0029000", new SaidaComandoChipDirect());
        assertArrayEquals(new byte[]{(byte) 0x90, 0x00}, reply.obtemRespostaCartao());
    }
}
