/*
 * Holds one mutable revoked-certificate record, built through paired informa/obtem methods with no
 * validation, copying or required order, and passed inside an Iterable to EntradaComandoTableLoad.
 * Unset arrays read as null and the network identifier reads as 0, so a partly filled record is
 * accepted as it stands.
 */
package br.com.talrezo.bibliotecapinpad.definicoes;

/**
 * Registro da tabela de certificados revogados carregada no pinpad. Valores em hexadecimal (texto ASCII).
 */
public class TabelaCertificadosRevogados {

    private int identificadorRedeCredenciadora;
    private byte[] registeredApplicationProviderIdentifier;
    private byte[] certificationAuthorityPublicKeyIndex;
    private byte[] certificateSerialNumber;

    public void informaIdentificadorRedeCredenciadora(int identificadorRedeCredenciadora) {
        this.identificadorRedeCredenciadora = identificadorRedeCredenciadora;
    }

    public int obtemIdentificadorRedeCredenciadora() {
        return identificadorRedeCredenciadora;
    }

    public void informaRegisteredApplicationProviderIdentifier(byte[] registeredApplicationProviderIdentifier) {
        this.registeredApplicationProviderIdentifier = registeredApplicationProviderIdentifier;
    }

    public byte[] obtemRegisteredApplicationProviderIdentifier() {
        return registeredApplicationProviderIdentifier;
    }

    public void informaCertificationAuthorityPublicKeyIndex(byte[] certificationAuthorityPublicKeyIndex) {
        this.certificationAuthorityPublicKeyIndex = certificationAuthorityPublicKeyIndex;
    }

    public byte[] obtemCertificationAuthorityPublicKeyIndex() {
        return certificationAuthorityPublicKeyIndex;
    }

    /**
     * Stores the serial number array by reference, as every setter here does, so later edits by
     * the caller show through obtemCertificateSerialNumber.
     */
    public void informaCertificateSerialNumber(byte[] certificateSerialNumber) {
        this.certificateSerialNumber = certificateSerialNumber;
    }

    public byte[] obtemCertificateSerialNumber() {
        return certificateSerialNumber;
    }

}
