/*
 * Builds the PIN entry request as one fixed-layout string. It writes the crypto mode, key index,
 * working key, PAN length and PAN, then fixed entry limits and the prompt message.
 */
package br.com.talrezo.ppcompandroid.helper;

import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoGetPin;

import java.nio.charset.StandardCharsets;

public class GetPINHelper {

    public static StringBuilder input(EntradaComandoGetPin entradaComandoGetPin) {
        // The crypto mode is sent as the enum's ordinal, so the digit depends on the order of the
        // enum's constants.
        String method       = Integer.toString(entradaComandoGetPin.obtemModoCriptografia().ordinal());
        String keyidx       = String.format("%02d", entradaComandoGetPin.obtemIndiceChave());
        byte[] workingKey   = entradaComandoGetPin.obtemWorkingKey();
        // The working key is left-aligned and space-padded to 32 characters. A null key sends 32
        // spaces.
        String wkenc        = String.format("%-32s", workingKey == null ? "" : new String(workingKey, StandardCharsets.ISO_8859_1));
        // The PAN length is written as plain decimal text, so a 16-digit PAN gives "16". The PAN
        // itself is then left-aligned in 19 characters.
        String panlen       = Integer.toString(entradaComandoGetPin.obtemPan().length());
        String pan          = String.format("%-19s", entradaComandoGetPin.obtemPan() );
        // There is one entry, which allows a PIN of 4 to 12 digits.
        String entries      = "1";
        String min1         = "04";
        String max1         = "12";
        String msg1         = entradaComandoGetPin.obtemMensagemPin();

        // The message is cut or space-padded on the right, so it always takes exactly 32
        // characters.
        if(msg1.length() > 32) { msg1 = msg1.substring(0, 32); }

        if(msg1.length() < 32) {
            msg1 = String.format("%-32s", msg1);
        }

        StringBuilder buffer = new StringBuilder();
        
        buffer.append(method);
        buffer.append(keyidx);
        buffer.append(wkenc);
        buffer.append(panlen);
        buffer.append(pan);
        buffer.append(entries);
        buffer.append(min1);
        buffer.append(max1);
        buffer.append(msg1);

        return buffer;
    }
}
