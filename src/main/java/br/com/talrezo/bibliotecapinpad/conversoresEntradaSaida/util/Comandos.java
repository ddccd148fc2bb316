package br.com.talrezo.bibliotecapinpad.conversoresEntradaSaida.util;

/**
 * Comandos do protocolo do pinpad, pelo identificador de três caracteres que abre cada pacote.
 */
public enum Comandos {
    OPN("OPN"),
    CLO("CLO"),
    GIN("GIN"),
    GTS("GTS"),
    GCR("GCR"),
    GOC("GOC"),
    FNC("FNC"),
    GPN("GPN"),
    CKE("CKE"),
    CHP("CHP"),
    RMC("RMC"),
    ENB("ENB"),
    TLI("TLI"),
    TLR("TLR"),
    TLE("TLE"),
    /** Identificador não reconhecido; Protocolo guarda o recebido para ecoar na resposta. */
    MENSAGEM_DESCONHECIDA(""),
    /** NAK recebido: o último pacote deve ser retransmitido. */
    RETRANSMIT(""),
    /** CAN recebido: o comando em curso deve ser abortado. */
    ABORT("");

    final String identificadorComando;

    Comandos(String identificadorComando) {
        this.identificadorComando = identificadorComando;
    }

    public String obtemIdentificadorComando() {
        return identificadorComando;
    }
}
