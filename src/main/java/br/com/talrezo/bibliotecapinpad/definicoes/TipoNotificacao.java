package br.com.talrezo.bibliotecapinpad.definicoes;

/**
 * Tipo da mensagem de notificação que o pinpad pede para exibir.
 */
public enum TipoNotificacao {
    DSP_PROCESSANDO,
    DSP_APROXIME_INSIRA_PASSE_CARTAO,
    DSP_INSIRA_PASSE_CARTAO,
    DSP_SELECIONE,
    DSP_SELECIONADO,
    DSP_APP_INVALIDA,
    DSP_SENHA_ULTIMA_TENTATIVA,
    DSP_SENHA_INVALIDA,
    DSP_SENHA_BLOQUEADA,
    DSP_RETIRE_CARTAO,
    DSP_ATUALIZANDO_TABELAS,
    DSP_REAPRESENTE_CARTAO,
    DSP_LIVRE,
    DSP_2X16,
    DSP_INICIA_PIN,
    DSP_ENCERRA_PIN
}
