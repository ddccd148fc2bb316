package br.com.talrezo.bibliotecapinpad.conversoresEntradaSaida;

/**
 * Chaves do dicionário de entrada do comando Finish Chip.
 */
public enum Inputs {
    INPUT,
    TAGS_EMV
}
