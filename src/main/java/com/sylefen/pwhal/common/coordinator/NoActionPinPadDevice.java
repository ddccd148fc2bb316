/*
 * Implements the pin pad contract with no device behind it. Every int method returns 0, the same
 * value as Constants.PWHAL_ENOERR; every PinPadResult method returns null; and cancelGetCard
 * returns false. Arguments are never read and no state is kept, so calls can be made in any order.
 * Callers that dereference a returned PinPadResult must handle null.
 */
package com.sylefen.pwhal.common.coordinator;

import com.sylefen.pwhal.common.model.PinPadResult;

public class NoActionPinPadDevice implements CoordinatorContract.PinPadInterface {


    /**
     * There are no fields to set up, so an instance behaves the same from creation on.
     */
    public NoActionPinPadDevice() {
    }

    @Override
    public int abort() {
        return 0;
    }

    @Override
    public int close(String psIdleMsg) {
        return 0;
    }

    @Override
    public int open() {
        return 0;
    }

    @Override
    public int startGetCard(String psInput) {
        return 0;
    }

    @Override
    public PinPadResult getCard() {
        // Because startGetCard returns 0 and getCard returns null, a start/get pair reports
        // success yet yields no result.
        return null;
    }

    @Override
    public int resumeGetCard() {
        return 0;
    }

    @Override
    public int startGoOnChip(String psInput, String psTags) {
        return 0;
    }

    @Override
    public PinPadResult goOnChip() {
        return null;
    }

    @Override
    public PinPadResult finishChip(String psInput, String psTags) {
        return null;
    }

    @Override
    public PinPadResult getInfo(String psInput) {
        return null;
    }

    @Override
    public int removeCard() {
        return 0;
    }

    @Override
    public int checkPresence() {
        return 0;
    }

    @Override
    public int waitCardInsertion() {
        return 0;
    }

    @Override
    public int startGetPIN(String psInput) {
        return 0;
    }

    @Override
    public PinPadResult getPIN() {
        return null;
    }

    @Override
    public PinPadResult getKSN(String psMsg) {
        return null;
    }

    @Override
    public PinPadResult getParameter(String input) {
        return null;
    }

    @Override
    public int changeParameter(String input) {
        return 0;
    }

    @Override
    public int tableLoadInit(String psInput) {
        return 0;
    }

    /**
     * The byte array is ignored, including when it is null or empty, so an init, records and end
     * table-load sequence returns 0 at each step.
     */
    @Override
    public int tableLoadRec(byte[] psInput) {
        return 0;
    }

    @Override
    public int tableLoadEnd() {
        return 0;
    }

    /**
     * This overload, which takes input, is not declared in CoordinatorContract.PinPadInterface, so
     * it comes through Hal.PinPadInterface; the no-argument getTimeStamp comes from
     * CoordinatorContract, and both return null.
     */
    @Override
    public PinPadResult getTimeStamp(String psInput) {
        return null;
    }

    @Override
    public PinPadResult encryptBuffer(String psInput) {
        return null;
    }

    @Override
    public PinPadResult encryptBufferEnhanced(String psInput) {
        return null;
    }

    @Override
    public int loadIPK(String psInput) {
        return 0;
    }

    @Override
    public PinPadResult reCipher3DES(String innput) {
        return null;
    }

    @Override
    public int startChipDirect(String input) {
        return 0;
    }

    @Override
    public PinPadResult chipDirect() {
        return null;
    }

    @Override
    public int startRemoveCard(String psInput) {
        return 0;
    }

    @Override
    public int display(String psMsg) {
        return 0;
    }

    @Override
    public int displayEx(String psMsg) {
        return 0;
    }

    @Override
    public int startGetKey() {
        return 0;
    }

    /**
     * Returns 0 whether or not startGetKey ran first.
     */
    @Override
    public int getKey() {
        return 0;
    }

    @Override
    public PinPadResult getTimeStamp() {
        return null;
    }

    @Override
    public PinPadResult getTimeStampEx(String psInput) {
        return null;
    }

    @Override
    public int startCheckEvent(String psInput) {
        return 0;
    }

    @Override
    public PinPadResult checkEvent() {
        return null;
    }

    @Override
    public PinPadResult getDUKPT(String psInput) {
        return null;
    }

    @Override
    public int startGenericCmd(String psInput) {
        return 0;
    }

    @Override
    public PinPadResult genericCmd() {
        return null;
    }

    /**
     * The only boolean method; false is its default, in place of 0 or null.
     */
    @Override
    public boolean cancelGetCard() {
        return false;
    }

    @Override
    public PinPadResult defineWKPAN(String psInput) {
        return null;
    }

    @Override
    public PinPadResult genTKCertificate() {
        return null;
    }

    /**
     * Like every other result method, this returns null rather than an empty PinPadResult.
     */
    @Override
    public PinPadResult getCtlsVersion() {
        return null;
    }
}
