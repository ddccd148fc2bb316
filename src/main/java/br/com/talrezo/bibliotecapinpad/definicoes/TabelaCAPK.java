/*
 * Holds one mutable CAPK table record that a caller builds field by field through paired
 * informa/obtem methods, then passes inside an Iterable to EntradaComandoTableLoad. No setter
 * validates or copies its argument, so each byte array is kept and later returned as the same
 * reference the caller passed. Nothing forces any call order. A record whose setters were never
 * called reports 0 for the network identifier and null for every array.
 */
package br.com.talrezo.bibliotecapinpad.definicoes;

/**
 * Registro da tabela de chaves públicas (CAPK) carregada no pinpad. Valores em hexadecimal (texto ASCII).
 */
public class TabelaCAPK {

    /**
     * Stays 0 when informaIdentificadorRedeCredenciadora is never called, which cannot be told
     * apart from an explicit 0.
     */
    private int identificadorRedeCredenciadora;
    private byte[] registeredApplicationProviderIdentifier;
    private byte[] certificationAuthorityPublicKeyIndex;
    private byte[] publicKeyExponent;
    private byte[] publicKeyModulus;
    private byte[] publicKeyChecksum;

    public void informaIdentificadorRedeCredenciadora(int identificadorRedeCredenciadora) {
        this.identificadorRedeCredenciadora = identificadorRedeCredenciadora;
    }

    public int obtemIdentificadorRedeCredenciadora() {
        return identificadorRedeCredenciadora;
    }

    /**
     * Keeps the caller's array itself, so changing that array afterwards changes what
     * obtemRegisteredApplicationProviderIdentifier returns.
     */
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

    public void informaPublicKeyExponent(byte[] publicKeyExponent) {
        this.publicKeyExponent = publicKeyExponent;
    }

    public byte[] obtemPublicKeyExponent() {
        return publicKeyExponent;
    }

    public void informaPublicKeyModulus(byte[] publicKeyModulus) {
        this.publicKeyModulus = publicKeyModulus;
    }

    public byte[] obtemPublicKeyModulus() {
        return publicKeyModulus;
    }

    public void informaPublicKeyChecksum(byte[] publicKeyChecksum) {
        this.publicKeyChecksum = publicKeyChecksum;
    }

    public byte[] obtemPublicKeyChecksum() {
        return publicKeyChecksum;
    }

}
