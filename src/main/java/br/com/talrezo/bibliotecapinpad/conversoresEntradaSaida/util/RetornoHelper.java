/*
 * Converts numeric return codes into the library's CodigosRetorno. parseCodigoRetorno looks the
 * number up in the nested Retornos enum through getByInt and then switches on the constant it
 * finds. Several codes collapse into one result. Numbers without a constant, and constants without
 * a case, all end as ERRO_INTERNO.
 */
package br.com.talrezo.bibliotecapinpad.conversoresEntradaSaida.util;

import br.com.talrezo.bibliotecapinpad.definicoes.CodigosRetorno;

public class RetornoHelper {

    /**
     * A null retorno fails with NullPointerException when it is unboxed for getByInt.
     * PP_ALREADYOPEN is treated as success.
     */
    public static CodigosRetorno parseCodigoRetorno(Integer retorno) {
        CodigosRetorno codigosRetorno;
        // getByInt falls back to UNKNOWN instead of returning null, so the switch always has a
        // constant.
        Retornos r = Retornos.getByInt(retorno);
        switch (r) {
            case PP_OK:
            case PP_ALREADYOPEN:
                codigosRetorno = CodigosRetorno.OK;
                break;
            case PP_INVCALL:
                codigosRetorno = CodigosRetorno.CHAMADA_INVALIDA;
                break;
            case PP_INVPARM:
                codigosRetorno = CodigosRetorno.PARAMETRO_INVALIDO;
                break;
            case PP_TIMEOUT:
                codigosRetorno = CodigosRetorno.TIMEOUT;
                break;
            case PP_CANCEL:
                codigosRetorno = CodigosRetorno.OPERACAO_CANCELADA;
                break;
            case PP_NOTOPEN:
                codigosRetorno = CodigosRetorno.PINPAD_NAO_INICIALIZADO;
                break;
            // PP_EXECERR is listed on its own but gives the same ERRO_INTERNO as the port and
            // communication group below.
            case PP_EXECERR:
                codigosRetorno = CodigosRetorno.ERRO_INTERNO;
                break;
            case PP_INVMODEL:
                codigosRetorno = CodigosRetorno.MODELO_INVALIDO;
                break;
            case PP_NOFUNC:
                codigosRetorno = CodigosRetorno.OPERACAO_NAO_SUPORTADA;
                break;
            case PP_TABEXP:
                codigosRetorno = CodigosRetorno.TABELAS_EXPIRADAS;
                break;
            case PP_TABERR:
                codigosRetorno = CodigosRetorno.ERRO_GRAVACAO_TABELAS;
                break;
            // Port, communication, response and internal failures (codes 30 to 34 and 40) all
            // become ERRO_INTERNO, so callers cannot tell them apart.
            case PP_PORTERR:
            case PP_COMMERR:
            case PP_UNKNOWNSTAT:
            case PP_RSPERR:
            case PP_COMMTOUT:
            case PP_INTERR:
                codigosRetorno = CodigosRetorno.ERRO_INTERNO;
                break;
            case PP_MCDATAERR:
                codigosRetorno = CodigosRetorno.ERRO_LEITURA_CARTAO_MAG;
                break;
            case PP_ERRPIN:
                codigosRetorno = CodigosRetorno.CHAVE_PIN_AUSENTE;
                break;
            case PP_NOCARD:
                codigosRetorno = CodigosRetorno.CARTAO_AUSENTE;
                break;
            case PP_PINBUSY:
                codigosRetorno = CodigosRetorno.PINPAD_OCUPADO;
                break;
            case PP_SAMINV:
                codigosRetorno = CodigosRetorno.SAM_INVALIDO;
                break;
            case PP_NOSAM:
                codigosRetorno = CodigosRetorno.SAM_AUSENTE;
                break;
            case PP_SAMERR:
                codigosRetorno = CodigosRetorno.ERRO_MODULO_SAM;
                break;
            case PP_DUMBCARD:
                codigosRetorno = CodigosRetorno.CARTAO_MUDO;
                break;
            case PP_ERRCARD:
                codigosRetorno = CodigosRetorno.ERRO_COMUNICACAO_CARTAO;
                break;
            // Two pairs collapse here: 66 and 69 both give CARTAO_COM_DADOS_INVALIDOS, and 63 and
            // 67 both give CARTAO_INVALIDADO. As a result, this method never produces
            // CodigosRetorno.CARTAO_BLOQUEADO.
            case PP_CARDERRSTRUCT:
            case PP_CARDINVDATA:
                codigosRetorno = CodigosRetorno.CARTAO_COM_DADOS_INVALIDOS;
                break;
            case PP_CARDBLOCKED:
            case PP_CARDINVALIDAT:
                codigosRetorno = CodigosRetorno.CARTAO_INVALIDADO;
                break;
            case PP_CARDPROBLEMS:
                codigosRetorno = CodigosRetorno.CARTAO_COM_PROBLEMAS;
                break;
            case PP_CARDAPPNAV:
                codigosRetorno = CodigosRetorno.CARTAO_SEM_APLICACAO;
                break;
            case PP_CARDAPPNAUT:
                codigosRetorno = CodigosRetorno.APLICACAO_NAO_UTILIZADA;
                break;
            case PP_ERRFALLBACK:
                codigosRetorno = CodigosRetorno.ERRO_FALLBACK;
                break;
            case PP_CTLSSMULTIPLE:
                codigosRetorno = CodigosRetorno.MULTIPLOS_CTLSS;
                break;
            case PP_CTLSSCOMMERR:
                codigosRetorno = CodigosRetorno.ERRO_COMUNICACAO_CTLSS;
                break;
            case PP_CTLSSINVALIDAT:
                codigosRetorno = CodigosRetorno.CTLSS_INVALIDADO;
                break;
            case PP_CTLSSPROBLEMS:
                codigosRetorno = CodigosRetorno.CTLSS_COM_PROBLEMAS;
                break;
            case PP_CTLSSAPPNAV:
                codigosRetorno = CodigosRetorno.CTLSS_SEM_APLICACAO;
                break;
            case PP_CTLSSAPPNAUT:
                codigosRetorno = CodigosRetorno.CTLSS_APLICACAO_NAO_SUPORTADA;
                break;
            case PP_CTLSSONDEVICE:
                codigosRetorno = CodigosRetorno.CTLSS_DISPOSITIVO_EXTERNO;
                break;
            case PP_CTLSSIFCHG:
                codigosRetorno = CodigosRetorno.CTLSS_MUDA_INTERFACE;
                break;
            // Reached by UNKNOWN and by constants that have no case, such as PP_PROCESSING, PP_F1
            // to PP_F4, PP_NOAPPLIC, PP_CARDEXPIRED or PP_NOBALANCE; e.g. retorno 1 returns
            // ERRO_INTERNO.
            case UNKNOWN:
            default:
                codigosRetorno = CodigosRetorno.ERRO_INTERNO;
                break;
        }
        return codigosRetorno;
    }

    /**
     * Each constant carries a distinct numeric code; numbers such as 3, 9 and 19 have no constant.
     */
    public enum Retornos {
        PP_OK(0),
        PP_PROCESSING(1),
        PP_NOTIFY(2),
        PP_F1(4),
        PP_F2(5),
        PP_F3(6),
        PP_F4(7),
        PP_BACKSP(8),
        PP_INVCALL(10),
        PP_INVPARM(11),
        PP_TIMEOUT(12),
        PP_CANCEL(13),
        PP_ALREADYOPEN(14),
        PP_NOTOPEN(15),
        PP_EXECERR(16),
        PP_INVMODEL(17),
        PP_NOFUNC(18),
        PP_TABEXP(20),
        PP_TABERR(21),
        PP_NOAPPLIC(22),
        PP_PORTERR(30),
        PP_COMMERR(31),
        PP_UNKNOWNSTAT(32),
        PP_RSPERR(33),
        PP_COMMTOUT(34),
        PP_INTERR(40),
        PP_MCDATAERR(41),
        PP_ERRPIN(42),
        PP_NOCARD(43),
        PP_PINBUSY(44),
        PP_SAMERR(50),
        PP_NOSAM(51),
        PP_SAMINV(52),
        PP_DUMBCARD(60),
        PP_ERRCARD(61),
        PP_CARDINV(62),
        PP_CARDBLOCKED(63),
        PP_CARDNAUTH(64),
        PP_CARDEXPIRED(65),
        PP_CARDERRSTRUCT(66),
        PP_CARDINVALIDAT(67),
        PP_CARDPROBLEMS(68),
        PP_CARDINVDATA(69),
        PP_CARDAPPNAV(70),
        PP_CARDAPPNAUT(71),
        PP_NOBALANCE(72),
        PP_LIMITEXC(73),
        PP_CARDNOTEFFECT(74),
        PP_VCINVCURR(75),
        PP_ERRFALLBACK(76),
        PP_CTLSSMULTIPLE(80),
        PP_CTLSSCOMMERR(81),
        PP_CTLSSINVALIDAT(82),
        PP_CTLSSPROBLEMS(83),
        PP_CTLSSAPPNAV(84),
        PP_CTLSSAPPNAUT(85),
        PP_CTLSSONDEVICE(86),
        PP_CTLSSIFCHG(87),
        UNKNOWN(999);

        /**
         * Set once by the constructor; getByInt is the only way from a number back to a constant.
         */
        private int codigo;

        public int getCodigo() {
            return codigo;
        }

        Retornos(final int retorno) {
            this.codigo = retorno;
        }

        /**
         * Linear scan over values(). Any number without a constant, e.g. 3, returns UNKNOWN, the
         * same as 999.
         */
        public static Retornos getByInt(int id) {
            for (Retornos r : values()) {
                if (r.codigo == id) {
                    return r;
                }
            }

            return UNKNOWN;
        }
    }
}
