package br.com.talrezo.bibliotecapinpad;

import android.view.View;
import android.widget.Button;

import br.com.talrezo.bibliotecapinpad.definicoes.IdentificacaoTeclaPIN;

import java.util.Map;

/**
 * A classe TecladoPINVirtual
 * <p>
 * Aqui está todo o necessário para a aplicação utilizar o PIN virtual da forma desejada.
 * <p>
 * Esta classe está preparada para receber a especificação do fragment que contém os componentes de
 * GUI especificados pelo layout.
 */

abstract public class TecladoPINVirtual {

    /**
     * The caller's View and map are kept as passed, so later changes the caller makes to the map
     * are visible here.
     */
    protected View view;
    protected Map<IdentificacaoTeclaPIN, Integer> identificacaoTeclasPorId;

    /**
     * O construtor necessário para criar um objeto de teclado de PIN virtual.
     * <p>
     * ATENÇÃO! Não é possível criar a instância desta classe diretamente, deve ser utilizada a função
     * <link>criaInstanciaTecladoVirtual</link>.
     *
     * @param tela   A tela referente ao fragment deste teclado de PIN virtual
     * @param mapeamentoTeclas O mapeamento entre cada id de uma tecla e seu componente no layout
     */
    public TecladoPINVirtual(View tela, Map<IdentificacaoTeclaPIN, Integer> mapeamentoTeclas) {
        view = tela;
        identificacaoTeclasPorId = mapeamentoTeclas;
    }

    /**
     * Obtém a View referente ao fragment do teclado de PIN virtual.
     *
     * @return A View relacionada com este teclado virtual.
     */
    public View ObtemView() {
        return view;
    }

    /**
     * Obtém o mapa de identificação de teclas por ID especificado na construção deste teclado virtual.
     *
     * @return Mapa relacionando cada identificação de tecla de PIN com o id do seu respectivo botão
     * no layout definido pelo Host
     **/
    public Map<IdentificacaoTeclaPIN, Integer> ObtemIdentificacaoTeclasPorId() {
        return identificacaoTeclasPorId;
    }

    /**
     * Every IdentificacaoTeclaPIN value must map to a non-null id, and that id must find a view on
     * the screen. Extra entries in the map are ignored. A null map or null screen throws
     * NullPointerException.
     */
    public static boolean validaMapaTeclas(View tela, Map<IdentificacaoTeclaPIN, Integer> mapaTeclas) {
        for (IdentificacaoTeclaPIN idTecla : IdentificacaoTeclaPIN.values()) {
            if (!mapaTeclas.containsKey(idTecla))
                return false;
            Integer idBotao = mapaTeclas.get(idTecla);
            if (idBotao == null)
                return false;
            // If the view found is not a Button, this throws ClassCastException instead of
            // returning false.
            Button botao = (Button) tela.findViewById(idBotao);
            if (botao == null)
                return false;
        }
        return true;
    }

}
