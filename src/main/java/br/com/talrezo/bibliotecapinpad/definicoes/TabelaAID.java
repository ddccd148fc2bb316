/*
 * Holds one AID table record as a plain bean: every value has an informa setter that stores it and
 * an obtem getter that returns it, with no check, conversion or encoding in between. Arrays are
 * kept by reference, so each getter returns the very array its setter received. The boxed fields,
 * Character and Integer, read null until set, while the int fields read 0. Nothing here builds the
 * pinpad format; callers read the record back through the getters.
 */
package br.com.talrezo.bibliotecapinpad.definicoes;

/**
 * Registro da tabela de AIDs carregada no pinpad. Valores binários vêm em hexadecimal (texto ASCII).
 */
public class TabelaAID {

    /**
     * As an int it reads 0 until set, so a record never filled in cannot be told apart from one
     * set to 0.
     */
    private int identificadorRedeCredenciadora;
    /**
     * Per the class comment, binary values like this one arrive as hexadecimal ASCII text; neither
     * their content nor their length is checked here.
     */
    private byte[] applicationIdentifier;
    /**
     * Reads 0 when never set, like every int field in this class.
     */
    private int tipoAplicacaoCartao;
    /**
     * A String stored as given; it stays null until set.
     */
    private String etiquetaDefaultAplicacao;
    /**
     * The three version arrays are independent fields, so setting one leaves the others null.
     */
    private byte[] terminalApplicationVer1;
    private byte[] terminalApplicationVer2;
    private byte[] terminalApplicationVer3;
    /**
     * Country code, currency code and exponent are plain ints with no range check.
     */
    private int terminalCountryCode;
    private int transactionCurrencyCode;
    private int transactionCurrencyExponent;
    /**
     * The merchant and terminal identification Strings are kept without any length or padding
     * check.
     */
    private String merchantIdentifier;
    private int merchantCategoryCode;
    private String terminalIdentification;
    /**
     * The contact capability arrays here and below are separate from their Contactless
     * counterparts further down; setting one does not fill the other.
     */
    private byte[] terminalCapababilities;
    private byte[] additionalTerminalCapabilities;
    /**
     * Reads 0 until set.
     */
    private int terminalType;
    /**
     * The default, denial and online action-code arrays are separate fields, and their Contactless
     * counterparts further down form a second, independent set.
     */
    private byte[] terminalDefaultActionCode;
    private byte[] terminalDenialActionCode;
    private byte[] terminalOnlineActionCode;
    /**
     * Kept as a byte array and not as a number, so no arithmetic or range check applies to it
     * here.
     */
    private byte[] terminalFloorLimit;
    /**
     * The three Character fields are boxed, so each reads null until set, and unboxing an unset
     * value into a char throws NullPointerException.
     */
    private Character transactionCategoryCode;
    private Character contactlessZeroAction;
    private Character contactlessMode;
    /**
     * The contactless limit arrays are stored as given; nothing here compares them with each other
     * or with terminalFloorLimit.
     */
    private byte[] contactlessTransactionLimit;
    private byte[] contactlessFloorLimit;
    private byte[] contactlessCvmRequiredLimit;
    private byte[] magStripeApplicationVersionNumber;
    /**
     * The two default object-list arrays are kept as given and are not parsed here.
     */
    private byte[] defaultTransactionCertificateDataObjectList;
    private byte[] defaultDynamicDataAuthenticationDataObjectList;
    /**
     * The second action-code set; it stays null until its own setter is called, whatever the
     * contact set holds.
     */
    private byte[] terminalDefaultActionCodeContactless;
    private byte[] terminalDenialActionCodeContactless;
    private byte[] terminalOnlineActionCodeContactless;
    private byte[] terminalCapababilitiesContactless;
    /**
     * The only Integer field: null means never set, and unboxing an unset value into an int throws
     * NullPointerException.
     */
    private Integer mobileCVMSupport;
    private byte[] additionalTerminalCapabilitiesContactless;

    public void informaIdentificadorRedeCredenciadora(int identificadorRedeCredenciadora) {
        this.identificadorRedeCredenciadora = identificadorRedeCredenciadora;
    }

    public int obtemIdentificadorRedeCredenciadora() {
        return identificadorRedeCredenciadora;
    }

    /**
     * Keeps the caller's array itself and makes no copy, so later writes to that array also change
     * this record.
     */
    public void informaApplicationIdentifier(byte[] applicationIdentifier) {
        this.applicationIdentifier = applicationIdentifier;
    }

    /**
     * Returns the stored array and not a copy, so writes to the result alter the record.
     */
    public byte[] obtemApplicationIdentifier() {
        return applicationIdentifier;
    }

    public void informaTipoAplicacaoCartao(int tipoAplicacaoCartao) {
        this.tipoAplicacaoCartao = tipoAplicacaoCartao;
    }

    public int obtemTipoAplicacaoCartao() {
        return tipoAplicacaoCartao;
    }

    public void informaEtiquetaDefaultAplicacao(String etiquetaDefaultAplicacao) {
        this.etiquetaDefaultAplicacao = etiquetaDefaultAplicacao;
    }

    public String obtemEtiquetaDefaultAplicacao() {
        return etiquetaDefaultAplicacao;
    }

    /**
     * Accepts null, which puts the field back to unset; every array setter in this class behaves
     * the same way.
     */
    public void informaTerminalApplicationVer1(byte[] terminalApplicationVer1) {
        this.terminalApplicationVer1 = terminalApplicationVer1;
    }

    public byte[] obtemTerminalApplicationVer1() {
        return terminalApplicationVer1;
    }

    public void informaTerminalApplicationVer2(byte[] terminalApplicationVer2) {
        this.terminalApplicationVer2 = terminalApplicationVer2;
    }

    public byte[] obtemTerminalApplicationVer2() {
        return terminalApplicationVer2;
    }

    public void informaTerminalApplicationVer3(byte[] terminalApplicationVer3) {
        this.terminalApplicationVer3 = terminalApplicationVer3;
    }

    public byte[] obtemTerminalApplicationVer3() {
        return terminalApplicationVer3;
    }

    public void informaTerminalCountryCode(int terminalCountryCode) {
        this.terminalCountryCode = terminalCountryCode;
    }

    public int obtemTerminalCountryCode() {
        return terminalCountryCode;
    }

    /**
     * The int setters accept any value, negative ones included.
     */
    public void informaTransactionCurrencyCode(int transactionCurrencyCode) {
        this.transactionCurrencyCode = transactionCurrencyCode;
    }

    public int obtemTransactionCurrencyCode() {
        return transactionCurrencyCode;
    }

    public void informaTransactionCurrencyExponent(int transactionCurrencyExponent) {
        this.transactionCurrencyExponent = transactionCurrencyExponent;
    }

    public int obtemTransactionCurrencyExponent() {
        return transactionCurrencyExponent;
    }

    public void informaMerchantIdentifier(String merchantIdentifier) {
        this.merchantIdentifier = merchantIdentifier;
    }

    public String obtemMerchantIdentifier() {
        return merchantIdentifier;
    }

    public void informaMerchantCategoryCode(int merchantCategoryCode) {
        this.merchantCategoryCode = merchantCategoryCode;
    }

    public int obtemMerchantCategoryCode() {
        return merchantCategoryCode;
    }

    public void informaTerminalIdentification(String terminalIdentification) {
        this.terminalIdentification = terminalIdentification;
    }

    public String obtemTerminalIdentification() {
        return terminalIdentification;
    }

    public void informaTerminalCapababilities(byte[] terminalCapababilities) {
        this.terminalCapababilities = terminalCapababilities;
    }

    public byte[] obtemTerminalCapababilities() {
        return terminalCapababilities;
    }

    public void informaAdditionalTerminalCapabilities(byte[] additionalTerminalCapabilities) {
        this.additionalTerminalCapabilities = additionalTerminalCapabilities;
    }

    public byte[] obtemAdditionalTerminalCapabilities() {
        return additionalTerminalCapabilities;
    }

    public void informaTerminalType(int terminalType) {
        this.terminalType = terminalType;
    }

    public int obtemTerminalType() {
        return terminalType;
    }

    public void informaTerminalDefaultActionCode(byte[] terminalDefaultActionCode) {
        this.terminalDefaultActionCode = terminalDefaultActionCode;
    }

    public byte[] obtemTerminalDefaultActionCode() {
        return terminalDefaultActionCode;
    }

    public void informaTerminalDenialActionCode(byte[] terminalDenialActionCode) {
        this.terminalDenialActionCode = terminalDenialActionCode;
    }

    public byte[] obtemTerminalDenialActionCode() {
        return terminalDenialActionCode;
    }

    public void informaTerminalOnlineActionCode(byte[] terminalOnlineActionCode) {
        this.terminalOnlineActionCode = terminalOnlineActionCode;
    }

    public byte[] obtemTerminalOnlineActionCode() {
        return terminalOnlineActionCode;
    }

    public void informaTerminalFloorLimit(byte[] terminalFloorLimit) {
        this.terminalFloorLimit = terminalFloorLimit;
    }

    public byte[] obtemTerminalFloorLimit() {
        return terminalFloorLimit;
    }

    /**
     * Accepts null, which leaves obtemTransactionCategoryCode returning null.
     */
    public void informaTransactionCategoryCode(Character transactionCategoryCode) {
        this.transactionCategoryCode = transactionCategoryCode;
    }

    public Character obtemTransactionCategoryCode() {
        return transactionCategoryCode;
    }

    public void informaContactlessZeroAction(Character contactlessZeroAction) {
        this.contactlessZeroAction = contactlessZeroAction;
    }

    public Character obtemContactlessZeroAction() {
        return contactlessZeroAction;
    }

    public void informaContactlessMode(Character contactlessMode) {
        this.contactlessMode = contactlessMode;
    }

    public Character obtemContactlessMode() {
        return contactlessMode;
    }

    /**
     * The stored reference is the caller's own array, as with every array setter here.
     */
    public void informaContactlessTransactionLimit(byte[] contactlessTransactionLimit) {
        this.contactlessTransactionLimit = contactlessTransactionLimit;
    }

    public byte[] obtemContactlessTransactionLimit() {
        return contactlessTransactionLimit;
    }

    public void informaContactlessFloorLimit(byte[] contactlessFloorLimit) {
        this.contactlessFloorLimit = contactlessFloorLimit;
    }

    public byte[] obtemContactlessFloorLimit() {
        return contactlessFloorLimit;
    }

    public void informaContactlessCvmRequiredLimit(byte[] contactlessCvmRequiredLimit) {
        this.contactlessCvmRequiredLimit = contactlessCvmRequiredLimit;
    }

    public byte[] obtemContactlessCvmRequiredLimit() {
        return contactlessCvmRequiredLimit;
    }

    public void informaMagStripeApplicationVersionNumber(byte[] magStripeApplicationVersionNumber) {
        this.magStripeApplicationVersionNumber = magStripeApplicationVersionNumber;
    }

    public byte[] obtemMagStripeApplicationVersionNumber() {
        return magStripeApplicationVersionNumber;
    }

    public void informaDefaultTransactionCertificateDataObjectList(byte[] defaultTransactionCertificateDataObjectList) {
        this.defaultTransactionCertificateDataObjectList = defaultTransactionCertificateDataObjectList;
    }

    public byte[] obtemDefaultTransactionCertificateDataObjectList() {
        return defaultTransactionCertificateDataObjectList;
    }

    public void informaDefaultDynamicDataAuthenticationDataObjectList(byte[] defaultDynamicDataAuthenticationDataObjectList) {
        this.defaultDynamicDataAuthenticationDataObjectList = defaultDynamicDataAuthenticationDataObjectList;
    }

    public byte[] obtemDefaultDynamicDataAuthenticationDataObjectList() {
        return defaultDynamicDataAuthenticationDataObjectList;
    }

    public void informaTerminalDefaultActionCodeContactless(byte[] terminalDefaultActionCodeContactless) {
        this.terminalDefaultActionCodeContactless = terminalDefaultActionCodeContactless;
    }

    public byte[] obtemTerminalDefaultActionCodeContactless() {
        return terminalDefaultActionCodeContactless;
    }

    public void informaTerminalDenialActionCodeContactless(byte[] terminalDenialActionCodeContactless) {
        this.terminalDenialActionCodeContactless = terminalDenialActionCodeContactless;
    }

    public byte[] obtemTerminalDenialActionCodeContactless() {
        return terminalDenialActionCodeContactless;
    }

    public void informaTerminalOnlineActionCodeContactless(byte[] terminalOnlineActionCodeContactless) {
        this.terminalOnlineActionCodeContactless = terminalOnlineActionCodeContactless;
    }

    public byte[] obtemTerminalOnlineActionCodeContactless() {
        return terminalOnlineActionCodeContactless;
    }

    public void informaTerminalCapababilitiesContactless(byte[] terminalCapababilitiesContactless) {
        this.terminalCapababilitiesContactless = terminalCapababilitiesContactless;
    }

    public byte[] obtemTerminalCapababilitiesContactless() {
        return terminalCapababilitiesContactless;
    }

    /**
     * Accepts null, which puts the field back to its unset state.
     */
    public void informaMobileCVMSupport(Integer mobileCVMSupport) {
        this.mobileCVMSupport = mobileCVMSupport;
    }

    /**
     * May return null; a caller that needs an int has to check for it first.
     */
    public Integer obtemMobileCVMSupport() {
        return mobileCVMSupport;
    }

    public void informaAdditionalTerminalCapabilitiesContactless(byte[] additionalTerminalCapabilitiesContactless) {
        this.additionalTerminalCapabilitiesContactless = additionalTerminalCapabilitiesContactless;
    }

    /**
     * Returns the array passed to informaAdditionalTerminalCapabilitiesContactless, or null if
     * that was never called.
     */
    public byte[] obtemAdditionalTerminalCapabilitiesContactless() {
        return additionalTerminalCapabilitiesContactless;
    }

}
