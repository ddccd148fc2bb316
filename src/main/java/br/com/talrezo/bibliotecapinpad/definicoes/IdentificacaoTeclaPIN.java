package br.com.talrezo.bibliotecapinpad.definicoes;

/**
 * Identifica cada tecla do teclado de PIN virtual. Todas devem estar mapeadas para um botão.
 */
public enum IdentificacaoTeclaPIN {
    TECLA_0,
    TECLA_1,
    TECLA_2,
    TECLA_3,
    TECLA_4,
    TECLA_5,
    TECLA_6,
    TECLA_7,
    TECLA_8,
    TECLA_9,
    TECLA_CANCELA,
    TECLA_CONFIRMA,
    TECLA_VOLTA
}
