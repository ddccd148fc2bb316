package br.com.talrezo.bibliotecapinpad.definicoes;

/**
 * Modo de criptografia do PIN e dos dados. A ordem é a do código enviado ao pinpad (ordinal).
 */
public enum ModoCriptografia {
    MK_WK_DES,
    MK_WK_3DES,
    DUKPT_DES,
    DUKPT_3DES
}
