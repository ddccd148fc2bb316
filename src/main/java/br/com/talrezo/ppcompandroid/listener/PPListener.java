package br.com.talrezo.ppcompandroid.listener;

/**
 * Classe para encapsular todas as funcoes do {@code IPPCompListener}.
 *
 */
public class PPListener implements IPPCompListener {
    /**
     * Funcao chamada quando a {@code PP_Open} encerra.
     */
    @Override
    public void OnOpen(){

    }

    /**
     * Funcao chamada quando a {@code PP_Close} encerra.
     */
    @Override
    public void OnClose(){

    }

    /**
     * Funcao chamada quando a {@code PP_Abort} encerra.
     */
    @Override
    public void OnAbort(){

    }

    /**
     * Funcao chamada com o resultado de uma consulta de informacoes.
     */
    @Override
    public void OnGetInfoResult(byte[] result){

    }

    /**
     * Funcao chamada quando a {@code PP_GetCard} encerra.
     */
    @Override
    public void OnGetCardFinish(String result){

    }

    /**
     * Funcao chamada quando a {@code PP_StartGoOnChip} encerra.
     */
    @Override
    public void OnGoOnChipFinish(String result) {

    }

    /**
     * Funcao chamada ao fim do processamento do chip.
     */
    @Override
    public void OnFinishChip(byte[] result){

    }

    /**
     * Funcao chamada quando a {@code PP_StartCheckEvent} encerra.
     */
    @Override
    public void OnEvent(byte[] result){

    }

    /**
     * Funcao chamada no evento de remocao do cartao.
     */
    @Override
    public void OnRemoveCardEvent(byte[] result){

    }

    /**
     * Funcao chamada com o resultado de uma criptografia.
     */
    @Override
    public void OnEncryptResult(byte[] result){

    }

    /**
     * Funcao chamada quando a tabela interna do pinpad expira.
     */
    @Override
    public void OnTableExpired(){

    }
}
