/*
 * Groups everything one table load sends: the network identifier, the EMV table version and three
 * independent collections of AID, CAPK and revoked-certificate records. The collections are typed
 * as Iterable, so any collection or lazily produced sequence can be passed, and the holder never
 * iterates or copies them itself. Completion is reported through TableLoadCallback with a single
 * CodigosRetorno.
 */
package br.com.talrezo.bibliotecapinpad.entradas;

import br.com.talrezo.bibliotecapinpad.definicoes.CodigosRetorno;
import br.com.talrezo.bibliotecapinpad.definicoes.TabelaAID;
import br.com.talrezo.bibliotecapinpad.definicoes.TabelaCAPK;
import br.com.talrezo.bibliotecapinpad.definicoes.TabelaCertificadosRevogados;

/**
 * Entrada da carga de tabelas (TLI, TLR, TLE). Cada lista pode ser nula.
 */
public class EntradaComandoTableLoad {

    private final int identificadorRedeCredenciadora;
    /**
     * Kept as an unchecked String, so its format and length are left to the caller.
     */
    private final String versaoTabelasEMV;
    private final Iterable<TabelaAID> tabelasAID;
    private final Iterable<TabelaCAPK> tabelasCAPK;
    private final Iterable<TabelaCertificadosRevogados> tabelasCertificadosRevogados;

    public EntradaComandoTableLoad(int identificadorRedeCredenciadora, String versaoTabelasEMV, Iterable<TabelaAID> tabelasAID,
                                   Iterable<TabelaCAPK> tabelasCAPK,
                                   Iterable<TabelaCertificadosRevogados> tabelasCertificadosRevogados) {
        this.identificadorRedeCredenciadora = identificadorRedeCredenciadora;
        this.versaoTabelasEMV = versaoTabelasEMV;
        // The records inside each collection are the caller's mutable objects, so changing one
        // after construction changes what this load carries.
        this.tabelasAID = tabelasAID;
        this.tabelasCAPK = tabelasCAPK;
        this.tabelasCertificadosRevogados = tabelasCertificadosRevogados;
    }

    public int obtemIdentificadorRedeCredenciadora() {
        return identificadorRedeCredenciadora;
    }

    public String obtemVersaoTabelasEMV() {
        return versaoTabelasEMV;
    }

    public Iterable<TabelaAID> obtemTabelasAID() {
        return tabelasAID;
    }

    public Iterable<TabelaCAPK> obtemTabelasCAPK() {
        return tabelasCAPK;
    }

    public Iterable<TabelaCertificadosRevogados> obtemTabelasCertificadosRevogados() {
        return tabelasCertificadosRevogados;
    }

    public interface TableLoadCallback {
        void comandoTableLoadEncerrado(CodigosRetorno codigosRetorno);
    }
}
