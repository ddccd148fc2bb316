package br.com.talrezo.bibliotecapinpad;

import android.view.View;

import br.com.talrezo.bibliotecapinpad.comum.TecladoPINVirtualImplementacao;
import br.com.talrezo.bibliotecapinpad.definicoes.BibliotecaPinpadNaoEncontradaExcecao;
import br.com.talrezo.bibliotecapinpad.definicoes.IdentificacaoTeclaPIN;

import java.util.Map;

/**
 * A classe GestaoBibliotecaPinpad
 * <p>
 * Esta é uma classe união de funcionalidades:
 * <p>
 * 1. Obtenção de handles de acesso a pinpad;
 * <p>
 * 2. Criação de teclado PIN Virtual atrelado a um layout de teclados definidos pelo Host de aplicação;
 */

public class GestaoBibliotecaPinpad {

    /**
     * Fully qualified class names stored by informaClassesAcessoPinpad, first by the static
     * registration below.
     */
    private static String acessoFuncoesPinpadClass;
    private static String acessoDiretoPinpadClass;

    // The implementations of this library for the terminal's internal pinpad.
    static {
        informaClassesAcessoPinpad("br.com.talrezo.ppcompandroid.DeviceFuncoes", "br.com.talrezo.ppcompandroid.DeviceSerial");
    }

    /**
     * Funcionalidade de registro de implementação da biblioteca de pinpad. Informa ao gestor de
     * carregamento de bibliotecas (esta classe) quais são as implementações de estratégias de acesso
     * a biblioteca e de acesso direto ao pinpad.
     *
     * @param classAcessoFuncoesPinpad A classe de acesso de funções do pinpad
     * @param classAcessoDiretoPinpad  A classe de acesso direto ao pinpad
     */
    static void informaClassesAcessoPinpad(String classAcessoFuncoesPinpad, String classAcessoDiretoPinpad) {
        // Package-private, so only code in this package can register. A later call replaces the
        // names stored earlier.
        acessoFuncoesPinpadClass = classAcessoFuncoesPinpad;
        acessoDiretoPinpadClass = classAcessoDiretoPinpad;
    }

    /**
     * Funcionalidade de obtenção da Estratégia de Acesso a Funcionalidades de Pinpad.
     *
     * @return A implementação de acesso a funções do pinpad
     */
    static public br.com.talrezo.bibliotecapinpad.AcessoFuncoesPinpad obtemInstanciaAcessoFuncoesPinpad() throws
            BibliotecaPinpadNaoEncontradaExcecao {
        AcessoFuncoesPinpad acessoFuncoesPinpad;
        try {
            // Every call loads the class by name and builds a new instance through its public
            // no-argument constructor. Any failure (name unset, class missing, wrong type,
            // constructor throwing) is rethrown as BibliotecaPinpadNaoEncontradaExcecao.
            acessoFuncoesPinpad = (AcessoFuncoesPinpad) Class.forName(acessoFuncoesPinpadClass)
                    .getConstructor()
                    .newInstance();
        }
        catch (Exception ex) {
            throw new BibliotecaPinpadNaoEncontradaExcecao("Nenhuma implementa\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd" +
                    "o da " +
                    "biblioteca de Pinpad foi encontrada!");
        }
        return acessoFuncoesPinpad;
    }

    /**
     * Funcionalidade de obtenção da Estratégia de Acesso Direto ao Pinpad.
     *
     * @param interfaceUsuarioPinpad A interface utilizada para a captura de entrada de PIN do usuário
     *                               e comunicação com o usuário
     * @return A implementação de acesso direto ao pinpad
     */
    static public AcessoDiretoPinpad obtemInstanciaAcessoDiretoPinpad(InterfaceUsuarioPinpad interfaceUsuarioPinpad) throws
            BibliotecaPinpadNaoEncontradaExcecao {
        AcessoDiretoPinpad acessoDiretoPinpad;
        try {
            // The class needs a public constructor whose declared parameter type is exactly
            // InterfaceUsuarioPinpad. A constructor declared with any other parameter type is not
            // found and causes the exception below.
            acessoDiretoPinpad = (AcessoDiretoPinpad) Class.forName(acessoDiretoPinpadClass)
                    .getConstructor(InterfaceUsuarioPinpad.class)
                    .newInstance(interfaceUsuarioPinpad);
        }
        catch (Exception ex) {
            throw new BibliotecaPinpadNaoEncontradaExcecao("Nenhuma implementa\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd" +
                    "o da " +
                    "biblioteca de acesso direto" +
                    "de Pinpad foi encontrada!");
        }
        return acessoDiretoPinpad;
    }

    /**
     * Funcionalidade de criação de uma instância de teclado de PIN virtual.
     * <p>
     * Esse método cria um objeto teclado PIN virtual a ser inserido dentro de uma tela especificada
     * pelo View fornecido pelo Host de aplicação.
     * <p>
     * Para disparar a criação de um teclado PIN virtual, é necessário construir uma tela com
     * todos os botões a serem usados pelo teclado visual e, em seguida, informar através de um Map
     * o mapeamento entre as teclas e os seus respectivos botões na tela.
     *
     * @param viewTecladoPin           O identificador da tela com layout do teclado virtual a ser
     *                                 utilizado.
     * @param identificacaoTeclasPorId O dicionário que mapeia cada uma das teclas com seus respectivos
     *                                 botões na View do teclado virtual.
     * @return O objeto teclado virtual, ou null se o mapeamento de teclas for inválido.
     */

    static public TecladoPINVirtual criaInstanciaTecladoVirtual(View viewTecladoPin, 
                                                                Map<IdentificacaoTeclaPIN, Integer> identificacaoTeclasPorId) {
        // Verifica se o mapeamento dos IDs fornecidos corresponde a objetos existentes
        if (!TecladoPINVirtual.validaMapaTeclas(viewTecladoPin, identificacaoTeclasPorId)) {
            // A missing or invalid key mapping gives null rather than an exception, so callers
            // must check the result.
            return null;
        }
        return new TecladoPINVirtualImplementacao(viewTecladoPin, identificacaoTeclasPorId);
    }
}
