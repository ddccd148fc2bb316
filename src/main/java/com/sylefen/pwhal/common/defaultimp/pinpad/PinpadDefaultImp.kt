/*
 * Adapts a Hal.PinPadInterface to the CoordinatorContract.PinPadInterface that the coordinator
 * uses. Most methods pass their arguments straight to the wrapped pi and return its result
 * unchanged, so return codes and any start-then-continue call order are up to pi. The remaining
 * methods answer without touching pi, reporting code 18, the shared noFunc result or false. The
 * only state is pi and noFunc, both fixed at construction.
 */
package com.sylefen.pwhal.common.defaultimp.pinpad

import com.sylefen.pwhal.common.coordinator.CoordinatorContract
import com.sylefen.pwhal.common.coordinator.Hal
import com.sylefen.pwhal.common.model.PinPadResult

/**
 * pi is the only backend; no method adds checks, retries or conversions around its calls.
 */
class PinpadDefaultImp (private val pi: Hal.PinPadInterface) :
    CoordinatorContract.PinPadInterface {

    // 18 is the result code for a function that is not available
    val noFunc = PinPadResult(18, "")

    /**
     * Never queries pi and always reports code 18, the same code that noFunc carries.
     */
    override fun checkPresence() = 18

    override fun getCtlsVersion() = pi.getCtlsVersion()

    /**
     * Also fixed at 18, so no card wait ever reaches pi.
     */
    override fun waitCardInsertion() = 18

    override fun startGoOnChip(psInput: String, psTags: String) = pi.startGoOnChip(psInput, psTags)

    override fun goOnChip() = pi.goOnChip()

    override fun finishChip(psInput: String, psTags: String) = pi.finishChip(psInput, psTags)

    override fun tableLoadInit(psInput: String) = pi.tableLoadInit(psInput)

    override fun tableLoadRec(psInput: ByteArray) = pi.tableLoadRec(psInput)

    override fun tableLoadEnd() = pi.tableLoadEnd()

    override fun getTimeStamp(psInput: String) = pi.getTimeStamp(psInput)

    override fun getTimeStampEx(psInput: String) = pi.getTimeStamp(psInput)

    override fun getParameter(psInput: String) = pi.getParameter(psInput)

    override fun getKSN(psMsg: String) = pi.getKSN(psMsg)

    override fun genTKCertificate() = pi.genTKCertificate()

    override fun loadIPK(psInput: String) = pi.loadIPK(psInput)

    override fun reCipher3DES(psInput: String) = pi.reCipher3DES(psInput)

    /**
     * Returns the shared noFunc instance for any psInput, including null, and never calls pi.
     */
    override fun encryptBufferEnhanced(psInput: String?) = noFunc

    /**
     * Always false; no cancel request is forwarded to pi.
     */
    override fun cancelGetCard() = false

    override fun open() = pi.open()

    override fun close(psIdleMsg : String) = pi.close(psIdleMsg)

    override fun abort() = pi.abort()

    override fun getInfo(psInput: String) = pi.getInfo(psInput)

    override fun defineWKPAN(psInput: String) = pi.defineWKPAN(psInput)

    override fun display(psMsg: String) = pi.display(psMsg)

    override fun displayEx(psMsg: String) = pi.displayEx(psMsg)

    override fun startGetKey()= pi.startGetKey()

    override fun startGetPIN(psInput: String) = pi.startGetPIN(psInput)

    override fun startCheckEvent(psInput: String) = pi.startCheckEvent(psInput)

    override fun checkEvent() = pi.checkEvent()

    override fun encryptBuffer(psInput: String) = pi.encryptBuffer(psInput)

    override fun getDUKPT(psInput: String) = pi.getDUKPT(psInput)

    override fun startChipDirect(input: String)= pi.startChipDirect(input)
    override fun chipDirect()=pi.chipDirect()

    override fun startRemoveCard(psInput: String)= pi.startRemoveCard(psInput)
    override fun removeCard()=pi.removeCard()

    override fun startGenericCmd(psInput: String)= pi.startGenericCmd(psInput)
    override fun genericCmd()=pi.genericCmd()

    override fun startGetCard(psInput: String) = pi.startGetCard(psInput)
    override fun getCard() = pi.getCard()
    override fun resumeGetCard() = pi.resumeGetCard()

    override fun changeParameter(input: String) = pi.changeParameter(input)

    override fun getKey() = pi.getKey()

    override fun getPIN() = pi.getPIN()

    /**
     * Only this no-argument overload is fixed to noFunc; getTimeStamp(psInput) above still
     * forwards to pi.
     */
    override fun getTimeStamp() = noFunc

}
