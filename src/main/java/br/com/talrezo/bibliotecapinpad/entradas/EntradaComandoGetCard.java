/*
 * Gathers what a GCR request needs: date and time, accepted application types, acquirer index,
 * total amount, timestamp, AID records, a contactless flag and the transaction type. All fields
 * are final and set once, but the Date, the list and the ListaRegistrosAID are mutable objects
 * shared with the caller. ListaRegistrosAID reappears in SaidaComandoGetCard to report matched
 * records, and the result comes back through GetCardCallback.
 */
package br.com.talrezo.bibliotecapinpad.entradas;

import br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoGetCard;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Entrada do comando GCR: dados da transação e os registros AID aceitos para a leitura do cartão.
 */
public class EntradaComandoGetCard {

    private final Date dataHoraTransacao;
    private final List<Integer> tipoAplicacao;
    private final int indiceAdquirente;
    private final long valorTotal;
    private final String timestamp;
    private final ListaRegistrosAID listaRegistrosAID;
    private final boolean permiteCtls;
    private final int tipoTransacao;

    public EntradaComandoGetCard(Date dataHoraTransacao, List<Integer> tipoAplicacao, int indiceAdquirente, long valorTotal,
                                 String timestamp, ListaRegistrosAID listaRegistrosAID, boolean permiteCtls,
                                 int tipoTransacao) {
        // The Date is stored by reference, so a later setTime on the caller's object changes the
        // date this request reports.
        this.dataHoraTransacao = dataHoraTransacao;
        this.tipoAplicacao = tipoAplicacao;
        this.indiceAdquirente = indiceAdquirente;
        this.valorTotal = valorTotal;
        this.timestamp = timestamp;
        this.listaRegistrosAID = listaRegistrosAID;
        this.permiteCtls = permiteCtls;
        this.tipoTransacao = tipoTransacao;
    }

    public Date obtemDataHoraTransacao() {
        return dataHoraTransacao;
    }

    public List<Integer> obtemTipoAplicacao() {
        return tipoAplicacao;
    }

    public int obtemIndiceAdquirente() {
        return indiceAdquirente;
    }

    public long obtemValorTotal() {
        return valorTotal;
    }

    public String obtemTimestamp() {
        return timestamp;
    }

    public ListaRegistrosAID obtemListaRegistrosAID() {
        return listaRegistrosAID;
    }

    public boolean permiteCtls() {
        return permiteCtls;
    }

    public int obtemTipoTransacao() {
        return tipoTransacao;
    }

    /**
     * Pares (índice do adquirente, índice do registro) da tabela de AIDs, na mesma posição das
     * duas listas.
     */
    public static class ListaRegistrosAID {
        /**
         * The two lists are parallel, and index i of each forms one pair. For example,
         * adicionaEntrada(1, 5) then adicionaEntrada(2, 7) yield [1, 2] and [5, 7], so position 1
         * holds the pair (2, 7).
         */
        private final List<Integer> listaIndiceAdquirente = new ArrayList<>();
        private final List<Integer> listaIndiceRegistro = new ArrayList<>();

        public ListaRegistrosAID() {
        }

        public void adicionaEntrada(int indiceAdquirente, int indiceRegistro) {
            listaIndiceAdquirente.add(indiceAdquirente);
            listaIndiceRegistro.add(indiceRegistro);
        }

        /**
         * Returns the live list. Adding to it directly, without the matching list, breaks the
         * pairing that adicionaEntrada keeps.
         */
        public List<Integer> getListaIndiceAdquirente() {
            return listaIndiceAdquirente;
        }

        public List<Integer> getListaIndiceRegistro() {
            return listaIndiceRegistro;
        }
    }

    public interface GetCardCallback {
        void comandoGetCardEncerrado(SaidaComandoGetCard saidaComandoGetCard);
    }
}
