/*
 * Static conversion helpers: cutting strings and turning spaces into zeros, a default for null
 * characters, a numeric code for the encryption mode, and conversions between hex text and bytes.
 * Protocolo uses indexOfByte to locate ETB.
 */
package br.com.talrezo.bibliotecapinpad.conversoresEntradaSaida.util;

import br.com.talrezo.bibliotecapinpad.definicoes.ModoCriptografia;

public class Utils {

    private final static char[] hexArray = "0123456789ABCDEF".toCharArray();

    /**
     * Does not pad. A string no longer than len only has its spaces turned into '0' when
     * fillWithZeros is set, e.g. ("1 2", 5) gives "102". A longer string is cut to len with no
     * replacement, so ("1 23", 3) gives "1 2".
     */
    public static String adjustString(String orig, int len, boolean fillWithZeros) {
        if (len >= orig.length()) {
            if (fillWithZeros) {
                return orig.replace(' ', '0');
            }
            return orig;
        }
        return orig.substring(0, len);
    }

    public static String adjustString(String orig, int len) {
        return adjustString(orig, len, true);
    }

    public static String adjustString(byte[] orig, int len) {
        if (orig == null) {
            // A null array is handled as an empty string.
            return adjustString("", len);
        }
        // The bytes are decoded with the platform default charset.
        return adjustString(new String(orig), len, true);
    }

    public static char treatCharInput(Character c) {
        if (c != null) {
            return c.charValue();
        }
        // Null defaults to the digit '0'.
        return '0';
    }

    public static int obtemModoCriptografia(ModoCriptografia modoCriptografia) {
        if (modoCriptografia == ModoCriptografia.DUKPT_3DES) { return 3; }
        if (modoCriptografia == ModoCriptografia.DUKPT_DES) { return 2; }
        if (modoCriptografia == ModoCriptografia.MK_WK_3DES) { return 1; }
        // Any other mode, including null, gives 0.
        return 0;
    }

    /**
     * Two characters per byte, upper nibble first, either case: "0A1f" gives {0x0A, 0x1F}. Throws
     * IllegalArgumentException on null, odd length or any non-hex character.
     */
    public static byte[] hexStringToByteArray(String s) throws IllegalArgumentException {
        byte[] data;
        int len;

        if (s == null) {
            throw new IllegalArgumentException("A String nao pode ser nula");
        }

        len = s.length();
        if ((len % 2) != 0) {
            throw new IllegalArgumentException("A String tem que conter um valor par de caracteres (2 para cada byte)");
        }

        data = new byte[len / 2];

        for (int i = 0; i < len; i += 2) {
            byte upperNibble = (byte)Character.digit(s.charAt(i), 16);
            byte lowerNibble = (byte)Character.digit(s.charAt(i+1), 16);

            if (upperNibble == -1 || lowerNibble == -1) {
                throw new IllegalArgumentException("A String tem que estar dentro do alcance hexa decimal (0-F)");
            }

            data[i / 2] = (byte) ((upperNibble << 4) + lowerNibble);
        }

        return data;
    }

    /**
     * Retorna a posicao (base 1) da primeira ocorrencia de find, ou -1.
     */
    public static int indexOfByte(byte[] input, byte find) {
        // Counting before the comparison makes a match at index 0 return 1, so callers treat any
        // positive result as found.
        int resultado = 0;
        for (byte b : input) {
            resultado++;

            if (b == find) {
                return resultado;
            }
        }

        return -1;
    }

    // Sem flag, bytes que ja sao digitos hexa ASCII sao copiados como caractere;
    // ao encontrar o primeiro que nao e, recomeca convertendo tudo para hexa.
    private static char[] getHexChars(byte[] bytes, boolean flag) {
        char[] hexChars = new char[bytes.length * 2];
        int j = 0;
        int x = 0;

        while (j < bytes.length) {
            int v = bytes[j] & 0xFF;
            int code = Character.digit(v, 16);

            // A hex-digit byte is stored as the uppercase form of its value, so 'a' becomes 'A'.
            // It uses one slot, leaving unused slots at the end as null characters.
            if (code != -1 && !flag) {
                hexChars[x] = hexArray[code];
            } else {
                hexChars[x] = hexArray[v >>> 4];
                hexChars[++x] = hexArray[v & 0x0F];

                if (!flag) {
                    // The restart discards the partial output and encodes the whole array as two
                    // hex characters per byte, so the bytes '1', 'Z' become "315A".
                    return getHexChars(bytes, true);
                }
            }
            ++j;
            ++x;
        }

        return hexChars;
    }

    public static String bytesToHex(byte[] bytes) {
        // The first byte alone decides the starting mode, so at least one byte is required. trim()
        // removes the unused null characters left by copying mode, e.g. the bytes of "1A" give
        // "1A".
        char[] hexChars = getHexChars(bytes, Character.digit(bytes[0] & 0xFF, 16) == -1);

        return new String(hexChars).trim();
    }
}
