package br.com.talrezo.bibliotecapinpad.comum;

import android.view.View;

import br.com.talrezo.bibliotecapinpad.TecladoPINVirtual;
import br.com.talrezo.bibliotecapinpad.definicoes.IdentificacaoTeclaPIN;

import java.util.Map;

/**
 * A classe TecladoPINVirtualImplementacao
 * <p>
 * Esta classe herda uma TecladoPINVirtual e serve para a implementação dos seus callbacks.
 * É relativamente simples e não possui tanto a acrescentar.
 * <p>
 * Esta classe é usada pela GestaoBibliotecaPinpad para construir um TecladoPINVirtual primário
 * 
 * ATENÇÃO! Não crie um objeto TecladoPINVirtual utilizando diretamente esta classe! 
 * Utilize a função GestaoBibliotecaPinpad.criaInstanciaTecladoVirtual
 */

public class TecladoPINVirtualImplementacao extends TecladoPINVirtual {
    /**
     * Adds nothing to the base class and only makes the abstract keypad instantiable. Key
     * validation is done in the factory, so building this directly skips it.
     */
    public TecladoPINVirtualImplementacao(View view, Map<IdentificacaoTeclaPIN, Integer> identificacaoTeclasPorId) {
        super(view, identificacaoTeclasPorId);
    }
}
