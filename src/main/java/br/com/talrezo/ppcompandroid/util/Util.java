package br.com.talrezo.ppcompandroid.util;

import br.com.talrezo.bibliotecapinpad.conversoresEntradaSaida.util.Protocolo;

/**
 * Montagem de pacotes do protocolo do pinpad.
 */
public class Util {

    /**
     * Envolve o conteúdo num pacote: SYN, conteúdo, ETB e o CRC-16 (byte alto primeiro) calculado
     * sobre o conteúdo e o ETB, como em Protocolo.
     */
    public static byte[] addProtocol(byte[] conteudo) {
        byte[] pacote = new byte[conteudo.length + 4];
        pacote[0] = Protocolo._SYN;
        System.arraycopy(conteudo, 0, pacote, 1, conteudo.length);
        pacote[conteudo.length + 1] = Protocolo._ETB;
        short crc = Protocolo.calcCrc(pacote, conteudo.length + 1, 1);
        pacote[conteudo.length + 2] = (byte) (crc >> 8);
        pacote[conteudo.length + 3] = (byte) (crc & 0x00FF);
        return pacote;
    }
}
