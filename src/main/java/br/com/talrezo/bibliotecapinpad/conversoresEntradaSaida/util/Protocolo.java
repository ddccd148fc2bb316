/*
 * Builds and parses message frames. trataMensagemRecebida validates an incoming frame that starts
 * with SYN: it trims any bytes after ETB and the CRC, checks where ETB sits, checks the CRC from
 * calcCrc, and returns the Comandos matching the frame's three-character identifier.
 * montaComandoResposta builds the reply frame from a command, optional data and a CodigosRetorno
 * turned into a three-digit code. The two halves share instance state: the payload of the last
 * frame is kept for obtemDadosComando, and an unrecognized identifier is kept so a
 * MENSAGEM_DESCONHECIDA reply can echo it. That reply therefore needs the unknown message to have
 * been parsed first.
 */
package br.com.talrezo.bibliotecapinpad.conversoresEntradaSaida.util;

import br.com.talrezo.acessodireto.Excecoes.CRCInvalidoExcecao;
import br.com.talrezo.bibliotecapinpad.definicoes.CodigosRetorno;

import java.util.Arrays;

public class Protocolo {

    /**
     * Frame delimiters: SYN opens a frame and ETB closes its data part, followed by two CRC bytes.
     * NAK and CAN are handled as one-byte incoming messages, and EOT is the one-byte ABORT reply.
     */
    public static final byte _SYN = 22;
    public static final byte _ETB = 23;
    public static final byte _CAN = 24;

    public static final byte _ACK = 6;
    public static final byte _NAK = 21;
    public static final byte _EOT = 4;

    /**
     * Set only by extraiComando when no Comandos identifier matches, and read by
     * montaComandoResposta for MENSAGEM_DESCONHECIDA replies; it stays null until an unknown
     * identifier has been parsed.
     */
    private String idComandoDesconhecido;
    /**
     * Payload of the last SYN frame, the bytes between the identifier and ETB; null when that
     * frame had none or after a CAN, and left unchanged by a NAK.
     */
    private byte[] dadosEntrada;

    /**
     * Linear search comparing each Comandos identifier with the text; on no match it records the
     * text for the reply before returning MENSAGEM_DESCONHECIDA.
     */
    private Comandos extraiComando(String comando) {
        for (Comandos c : Comandos.values()) {
            if (c.identificadorComando.contentEquals(comando)) {
                return c;
            }
        }

        idComandoDesconhecido = comando;

        return Comandos.MENSAGEM_DESCONHECIDA;
    }

    /**
     * CRC-16 with polynomial 0x1021, initial value 0 and no final XOR, processing bits most
     * significant first over length bytes starting at offset. Each byte is shifted into the top of
     * a 16-bit value, and for each of its eight bits the top bit of CRC XOR data decides whether
     * the shifted CRC is also XORed with the polynomial. Only bit 15 of data is ever tested, so
     * the byte's sign extension does not affect the result.
     */
    public static short calcCrc(byte[] buffer, int length, int offset) {
        short polynomial = 0x1021;
        short CRC = 0;
        for (int indiceBuffer = 0; indiceBuffer < length; indiceBuffer++) {
            short data = (short)(buffer[indiceBuffer + offset] << 8);
            for (int j = 0; j < 8; j++) {
                if (((CRC ^ data) & 0x8000) != 0) {
                    CRC = (short)((CRC << 1) ^ polynomial);
                } else {
                    CRC = (short)(CRC << 1);
                }
                data <<= 1;
            }
        }

        return (short)(CRC & 0xFFFF);
    }

    private boolean crcCheck(byte[] mensagem) {
        // The CRC covers everything after SYN up to and including ETB: for a 7-byte frame, 4 bytes
        // starting at index 1. The received CRC is the last two bytes, high byte first, and
        // masking the low byte keeps its sign extension from overwriting the high byte.
        short crcCalculado = calcCrc(mensagem, mensagem.length - 3, 1);
        short crcRecebido = (short)(mensagem[mensagem.length - 2] << 8);
        crcRecebido |= mensagem[mensagem.length - 1] & 0x00FF;

        if (crcCalculado == crcRecebido) {
            return true;
        }

        return false;
    }

    /**
     * Turns each CodigosRetorno into the three-digit ASCII code sent in replies, e.g. TIMEOUT
     * gives "012", the number of PP_TIMEOUT in RetornoHelper.Retornos; a value with no case yields
     * "999".
     */
    private String traduzCodigoRetorno(CodigosRetorno codRetorno) {
        switch (codRetorno) {
            case OK:
                return "000";
            case CHAMADA_INVALIDA:
                return "010";
            case PARAMETRO_INVALIDO:
                return "011";
            case TIMEOUT:
                return "012";
            case OPERACAO_CANCELADA:
                return "013";
            case PINPAD_NAO_INICIALIZADO:
                return "015";
            case MODELO_INVALIDO:
                return "016";
            case OPERACAO_NAO_SUPORTADA:
                return "018";
            case TABELAS_EXPIRADAS:
                return "020";
            case ERRO_GRAVACAO_TABELAS:
                return "021";
            case ERRO_LEITURA_CARTAO_MAG:
                return "041";
            case CHAVE_PIN_AUSENTE:
                return "042";
            case CARTAO_AUSENTE:
                return "043";
            case PINPAD_OCUPADO:
                return "044";
            case ERRO_MODULO_SAM:
                return "050";
            case SAM_AUSENTE:
                return "051";
            case SAM_INVALIDO:
                return "052";
            case CARTAO_MUDO:
                return "060";
            case ERRO_COMUNICACAO_CARTAO:
                return "061";
            case CARTAO_INVALIDADO:
                return "067";
            case CARTAO_COM_PROBLEMAS:
                return "068";
            case CARTAO_COM_DADOS_INVALIDOS:
                return "069";
            case CARTAO_SEM_APLICACAO:
                return "070";
            case APLICACAO_NAO_UTILIZADA:
                return "071";
            case ERRO_FALLBACK:
                return "076";
            case VALOR_INVALIDO:
                return "077";
            case EXCEDE_CAPACIDADE_AID:
                return "078";
            case CARTAO_BLOQUEADO:
                return "079";
            case MULTIPLOS_CTLSS:
                return "080";
            case ERRO_COMUNICACAO_CTLSS:
                return "081";
            case CTLSS_INVALIDADO:
                return "082";
            case CTLSS_COM_PROBLEMAS:
                return "083";
            case CTLSS_SEM_APLICACAO:
                return "084";
            case CTLSS_APLICACAO_NAO_SUPORTADA:
                return "085";
            case CTLSS_DISPOSITIVO_EXTERNO:
                return "086";
            case CTLSS_MUDA_INTERFACE:
                return "087";
            case ERRO_INTERNO:
                return "040";
        }

        return "999";
    }

    /**
     * Returns the stored array itself, not a copy, and it can be null.
     */
    public byte[] obtemDadosComando() {
        return dadosEntrada;
    }

    /**
     * Throws IllegalArgumentException for empty input, an unexpected first byte, a frame shorter
     * than 7 bytes or a misplaced ETB, and CRCInvalidoExcecao when the CRC does not match.
     */
    public Comandos trataMensagemRecebida(byte[] mensagemRecebida) throws CRCInvalidoExcecao {
        byte[] mensagemRecebidaLimpa;
        if (mensagemRecebida.length == 0) {
            throw new IllegalArgumentException("Mensagem recebida vazia");
        }
        switch (mensagemRecebida[0]) {
            case _SYN:
                // indexOfByte is 1-based, so the first ETB at index 4 gives 5 and the frame ends
                // two bytes later at length 7; anything after the CRC is dropped. If no ETB is
                // found or the CRC bytes are incomplete, the message is used as received.
                int indiceETB = Utils.indexOfByte(mensagemRecebida, _ETB);
                if (indiceETB > 0 && indiceETB + 2 <= mensagemRecebida.length) {
                    mensagemRecebidaLimpa = new byte[indiceETB + 2];
                    System.arraycopy(mensagemRecebida, 0, mensagemRecebidaLimpa, 0, indiceETB + 2);
                } else {
                    mensagemRecebidaLimpa = mensagemRecebida;
                }
                // Seven bytes is the smallest frame: SYN, three identifier bytes, ETB and two CRC
                // bytes.
                if (mensagemRecebidaLimpa.length < 7) {
                    throw new IllegalArgumentException(String.format("Tamanho de mensagem invalido: %d", mensagemRecebidaLimpa.length));
                }
                // The identifier is decoded with the platform default charset before ETB and CRC
                // are checked, so an unknown identifier is recorded even when the frame is then
                // rejected.
                Comandos comando = extraiComando(new String(Arrays.copyOfRange(mensagemRecebidaLimpa, 1, 4)));

                if (mensagemRecebidaLimpa[mensagemRecebidaLimpa.length - 3] != _ETB) {
                    throw new IllegalArgumentException(String.format("Esperado: [%02X] - Recebido: [%02X] no indice %d", _ETB, mensagemRecebidaLimpa[mensagemRecebidaLimpa.length - 3], mensagemRecebidaLimpa.length - 3));
                }

                if (!crcCheck(mensagemRecebidaLimpa)) {
                    throw new CRCInvalidoExcecao();
                }

                // Data lies between index 4 and ETB; a 7-byte frame has none and clears any
                // earlier payload.
                if ((mensagemRecebidaLimpa.length - 7) > 0) {
                    dadosEntrada = Arrays.copyOfRange(mensagemRecebidaLimpa, 4, mensagemRecebidaLimpa.length - 3);
                } else {
                    dadosEntrada = null;
                }

                return comando;
            // NAK maps to RETRANSMIT without reading further bytes or touching the stored payload.
            case _NAK:
                return Comandos.RETRANSMIT;
            case _CAN:
                dadosEntrada = null;
                return Comandos.ABORT;
            default:
                throw new IllegalArgumentException(String.format("Esperado: [%02X] - Recebido: [%02X] no indice 0", _SYN, mensagemRecebida[0]));
        }
    }

    /**
     * Frame layout: SYN, three identifier bytes, three return-code digits, the data, ETB and two
     * CRC bytes, so the buffer is 10 bytes plus the data length.
     */
    public byte[] montaComandoResposta(Comandos comandoExecutado, byte[] dadosResposta, CodigosRetorno codigoRetornoComando) {
        int tamanhoDados = (dadosResposta != null) ? dadosResposta.length : 0;
        byte[] comandoMontado = new byte[1 + 3 + 3 + tamanhoDados + 3];
        int indiceMontado = 0;

        // ABORT is answered with a single EOT byte, and the data and return code are ignored.
        if (comandoExecutado == Comandos.ABORT) {
            comandoMontado[indiceMontado++] = _EOT;
            return Arrays.copyOf(comandoMontado, indiceMontado);
        }

        comandoMontado[indiceMontado++] = _SYN;

        // Only the first three bytes of the identifier are copied into the frame.
        byte[] identificadorComando = (comandoExecutado == Comandos.MENSAGEM_DESCONHECIDA) ? idComandoDesconhecido.getBytes() : comandoExecutado.identificadorComando.getBytes();
        System.arraycopy(identificadorComando, 0, comandoMontado, indiceMontado, 3);
        indiceMontado += 3;

        byte[] codigoRetorno = traduzCodigoRetorno(codigoRetornoComando).getBytes();
        System.arraycopy(codigoRetorno, 0, comandoMontado, indiceMontado, 3);
        indiceMontado += 3;

        if (dadosResposta != null) {
            System.arraycopy(dadosResposta, 0, comandoMontado, indiceMontado, dadosResposta.length);
            indiceMontado += dadosResposta.length;
        }

        comandoMontado[indiceMontado++] = _ETB;

        // Same coverage as crcCheck, from index 1 through ETB: with no data ETB lands at index 7,
        // indiceMontado is 8, and 7 bytes are covered. The CRC is then written high byte first,
        // giving a 10-byte frame.
        short crc = calcCrc(comandoMontado, indiceMontado - 1, 1);
        comandoMontado[indiceMontado++] = (byte)(crc >> 8);
        comandoMontado[indiceMontado++] = (byte)(crc & 0x00FF);

        return Arrays.copyOf(comandoMontado, indiceMontado);
    }
}
