/*
 * Builds the fixed-width text records sent to the pinpad to load its tables: an AID record, a CAPK
 * record, a revoked-certificate record and a short TLI header. Each public method reads getters of
 * one pinpad-library table object and appends its fields in a fixed order. Numbers are zero-padded
 * with String.format, and text is fitted to a width through adjustString. The class holds no
 * state, so the methods can be called in any order, and the append order inside each method is the
 * record layout itself.
 */
package br.com.talrezo.ppcompandroid.helper;

import br.com.talrezo.bibliotecapinpad.definicoes.TabelaAID;
import br.com.talrezo.bibliotecapinpad.definicoes.TabelaCAPK;
import br.com.talrezo.bibliotecapinpad.definicoes.TabelaCertificadosRevogados;

import java.util.Arrays;

public class TableHelper {

    /**
     * Fits a field to len characters. A longer string is cut to its first len characters;
     * otherwise it is kept and, when bFillWithZeros is set, every space becomes '0'. Shorter
     * strings are not padded, so callers pad first with String.format. For example, "AB  " with
     * len 4 gives "AB00", and "ABCDEF" gives "ABCD" with any spaces kept.
     */
    private String adjustString(String orig, int len, boolean bFillWithZeros) {
        if (len >= orig.length()){
            if (bFillWithZeros){
                return orig.replace(' ', '0');
            }
            return orig;
        } else {
            return orig.substring(0, len);
        }
    }
    private String adjustString(String orig, int len) {
        return adjustString(orig, len, true);
    }

    /**
     * Bytes become text in the platform charset. A null array yields an empty string, so that
     * field adds nothing to the record.
     */
    private String adjustString(byte[] orig, int len) {
        if(orig == null) {
            return adjustString("", len);
        }
        return adjustString(new String(orig), len, true);
    }

    /**
     * A null Character becomes '0' so that %c still writes one character.
     */
    private char treatCharInput(Character c){
        return (c != null) ? c : '0';
    }

    /**
     * Writes the network id as two digits followed by the version as given. For example, 5 and
     * "ABC" give "05ABC", while an id of 123 is formatted as "123" and cut to "12".
     */
    public String montaTLI(int idRede, String version) {
        return adjustString(String.format("%02d", idRede),2) + version;
    }

    public String montaTabelaAid(TabelaAID aidTable, int indiceTabela) {
        StringBuilder out = new StringBuilder();

        out.append("01");
        // This code and the contactless tail appended at the end depend on the same null test of
        // the contactless capabilities, so they must change together.
        if (aidTable.obtemTerminalCapababilitiesContactless() != null){
            out.append("331");
        } else {
            out.append("314");
        }
        out.append("1");
        out.append(adjustString(String.format("%02d", aidTable.obtemIdentificadorRedeCredenciadora()),2));
        out.append(adjustString(String.format("%02d", indiceTabela),2));
        // The AID length is half the character count of the AID array, so 14 characters give "07".
        // The AID itself is then left-justified to 32 and its padding spaces are turned into
        // zeros.
        out.append(adjustString(String.format("%02d", aidTable.obtemApplicationIdentifier().length/2),2));
        out.append(adjustString(String.format("%-32s", new String(aidTable.obtemApplicationIdentifier())) ,32));
        out.append(adjustString(String.format("%02d", aidTable.obtemTipoAplicacaoCartao()),2));
        // The label is padded to 16 with spaces and, with the zero fill disabled, keeps them.
        out.append(adjustString(String.format("%-16s", aidTable.obtemEtiquetaDefaultAplicacao()) ,16, false));
        out.append("03");
        out.append(adjustString(String.format("%4s", new String(aidTable.obtemTerminalApplicationVer1())),4));
        out.append(adjustString(String.format("%4s", new String(aidTable.obtemTerminalApplicationVer2())),4));
        out.append(adjustString(String.format("%4s", new String(aidTable.obtemTerminalApplicationVer3())) ,4));
        out.append(adjustString(String.format("%03d", aidTable.obtemTerminalCountryCode()),3));
        out.append(adjustString(String.format("%03d", aidTable.obtemTransactionCurrencyCode()),3));
        out.append(adjustString(String.format("%1d", aidTable.obtemTransactionCurrencyExponent()),3));
        out.append(adjustString(String.format("%-15s", aidTable.obtemMerchantIdentifier()) ,15));
        out.append(adjustString(String.format("%04d", aidTable.obtemMerchantCategoryCode()),4));
        out.append(adjustString(String.format("%-8s",aidTable.obtemTerminalIdentification()),8));
        out.append(adjustString(String.format("%6s", new String(aidTable.obtemTerminalCapababilities())),6));
        out.append(adjustString(String.format("%10s", new String(aidTable.obtemAdditionalTerminalCapabilities())),10));
        out.append(adjustString(String.format("%02d", aidTable.obtemTerminalType()),2));
        out.append(adjustString(String.format("%10s", new String(aidTable.obtemTerminalDefaultActionCode())),10));
        out.append(adjustString(String.format("%10s", new String(aidTable.obtemTerminalDenialActionCode())) ,10));
        out.append(adjustString(String.format("%10s", new String(aidTable.obtemTerminalOnlineActionCode())) ,10));
        out.append(adjustString(String.format("%8s", new String(aidTable.obtemTerminalFloorLimit())) ,8));
        out.append(adjustString(String.format("%c", treatCharInput(aidTable.obtemTransactionCategoryCode())),1));
        out.append(adjustString(String.format("%c", treatCharInput(aidTable.obtemContactlessZeroAction())),1));
        out.append(adjustString(String.format("%c", treatCharInput(aidTable.obtemContactlessMode())),1));
        out.append(adjustString(String.format("%8s", new String(aidTable.obtemContactlessTransactionLimit())),8));
        out.append(adjustString(String.format("%8s", new String(aidTable.obtemContactlessFloorLimit())) ,8));
        out.append(adjustString(String.format("%8s", new String(aidTable.obtemContactlessCvmRequiredLimit())),8));
        out.append(adjustString(String.format("%4s", new String(aidTable.obtemMagStripeApplicationVersionNumber())) ,4));
        out.append("0"); //marcacao de cartao eletronico
        out.append(adjustString(String.format("%40s", new String(aidTable.obtemDefaultTransactionCertificateDataObjectList())) ,40));
        out.append(adjustString(String.format("%40s", new String(aidTable.obtemDefaultDynamicDataAuthenticationDataObjectList())),40));
        out.append("Y1Z1Y3Z3");
        // These byte-array fields go through the null-tolerant overload, so a missing contactless
        // action code adds nothing and the record gets shorter.
        out.append(adjustString(aidTable.obtemTerminalDefaultActionCodeContactless(), 10));
        out.append(adjustString(aidTable.obtemTerminalDenialActionCodeContactless(), 10));
        out.append(adjustString(aidTable.obtemTerminalOnlineActionCodeContactless(), 10));
        if (aidTable.obtemTerminalCapababilitiesContactless() != null){
            out.append(adjustString(aidTable.obtemTerminalCapababilitiesContactless(), 6));
            if (aidTable.obtemMobileCVMSupport() != null){
                out.append(aidTable.obtemMobileCVMSupport().toString());
            } else {
                out.append("0");
            }
            out.append(adjustString(aidTable.obtemAdditionalTerminalCapabilitiesContactless(), 10));
        }

        return out.toString();
    }

    public String montaTabelaCapk(TabelaCAPK capkTable, int indiceTabela) {
        StringBuilder out = new StringBuilder();

        out.append("01");// Grupo
        out.append("611");// ID - 611
        out.append("2");// Funcao
        out.append(String.format("%02d", capkTable.obtemIdentificadorRedeCredenciadora()));// AcquierId
        out.append(String.format("%02d", indiceTabela));// TableId
        out.append(String.format("%10s",new String(capkTable.obtemRegisteredApplicationProviderIdentifier())));// RID 10
        out.append(String.format("%2s", new String(capkTable.obtemCertificationAuthorityPublicKeyIndex())));// IDKey 2
        out.append("00");// resvd 2
        // The exponent length in bytes is written as one digit, so a 6-character exponent gives
        // "3". The exponent follows, left-justified with trailing zeros to 6 characters.
        out.append(String.format("%01d", capkTable.obtemPublicKeyExponent().length/2));// Expsize 01
        out.append(String.format("%-6s", new String(capkTable.obtemPublicKeyExponent())).replace(' ', '0'));// Exp 6
        // The modulus size is half its character count, written as three digits, and the modulus
        // is right-padded with zeros to 496. For example, 256 characters give "128" followed by
        // the modulus and 240 zeros.
        out.append(String.format("%03d", capkTable.obtemPublicKeyModulus().length/2));// Modsize 03
        out.append(String.format("%-496s", new String(capkTable.obtemPublicKeyModulus())).replace(' ', '0'));// Mod 496
        // The flag and the checksum branch below test the same getter, so the flag always matches
        // whether a real checksum or 40 zeros follows.
        out.append(capkTable.obtemPublicKeyChecksum() != null ? "1" : "0");// resvd 1 - 1 tem Chk / 0 não

        if (capkTable.obtemPublicKeyChecksum() != null){
            out.append(String.format("%40s",new String(capkTable.obtemPublicKeyChecksum())));// Chk 40
        }else {
            char[] chk = new char[40];
            Arrays.fill(chk, '0');
            out.append(new String(chk));// Chk 40
        }
        char[] ruf = new char[42];
        Arrays.fill(ruf, '0');
        out.append(new String(ruf)); //RUF 42

        return out.toString();
    }

    public String montaTabelaRevogados(TabelaCertificadosRevogados revokedCertTable, int indiceTabela) {

        // A fixed prefix comes first, then the acquirer id and table index as two digits each.
        // RID, key index and serial number are right-justified with leading spaces, which, unlike
        // in the AID record, stay as spaces.
        String out = "010263"
                + String.format("%02d", revokedCertTable.obtemIdentificadorRedeCredenciadora())
                + String.format("%02d", indiceTabela)
                + String.format("%10s", new String(revokedCertTable.obtemRegisteredApplicationProviderIdentifier()))
                + String.format("%2s", new String(revokedCertTable.obtemCertificationAuthorityPublicKeyIndex()))
                + String.format("%6s", new String(revokedCertTable.obtemCertificateSerialNumber()));

        return out;
    }
}
