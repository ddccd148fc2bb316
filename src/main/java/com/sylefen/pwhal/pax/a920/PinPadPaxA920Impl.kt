/*
 * Adapts the pin pad interface to a PPCompAndroid device. Start methods forward their input to the
 * library, and completing methods fill a 1024-byte buffer, turn it into text with setOutput and
 * return it with the library code. The shared state and output references hold the latest code and
 * text, and most methods write state and then read it back. The listener passed to the library in
 * open routes prompt text to a toast or to one reused AlertDialog on the main thread, and its menu
 * callback blocks until a CardDialog choice arrives. getCard runs the blocking card read on a
 * separate handler thread and waits at most TIMEOUT per round, and checkEvent polls within the
 * same bound.
 */
package com.sylefen.pwhal.pax.a920

import android.app.AlertDialog
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.WindowManager
import android.widget.Toast
import br.com.talrezo.ppcompandroid.PPCompAndroid
import br.com.talrezo.ppcompandroid.PPCompDevice
import com.sylefen.pwhal.common.R
import com.sylefen.pwhal.common.coordinator.Hal
import com.sylefen.pwhal.common.model.PinPadResult
import com.sylefen.pwhal.common.util.CardDialog
import com.sylefen.pwhal.pax.a920.util.A920HandleThread
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference
import kotlin.text.Charsets.UTF_8
import timber.log.Timber

open class PinPadPaxA920Impl(private val context: Context) : Hal.PinPadInterface {

    /**
     * Runs before the properties declared below are initialised, so it may only use the
     * constructor's context.
     */
    init {
        copytKeymapFromAssetsIntoDataDir()
    }

    internal val state = AtomicReference(40)
    private val output = AtomicReference<String>("")
    private var out = ByteArray(0)
    internal val selectedOption = AtomicReference(NO_OPTION)
    internal val isDetecting = AtomicReference(false)
    private val isToCancel = AtomicReference(false)
    private val startTime = AtomicReference(0L)
    /**
     * Reuses the instance PPCompDevice already holds; otherwise it builds a new one and passes it
     * to a new PPCompDevice.
     */
    val ppCompAndroid:PPCompAndroid = PPCompDevice.getPPCompAndroid() ?: PPCompAndroid(context).also { PPCompDevice(it, context) }


    /**
     * One shared result returned by every operation this device leaves unimplemented.
     */
    private val noFuncPinPadResult = PinPadResult(18, "")

    internal val uiHandler = Handler(Looper.getMainLooper())
    private val a920HandleThread = A920HandleThread()
    /**
     * Backed by its own looper, so PP_GetCard can block there while getCardEx waits on the latch
     * with a timeout.
     */
    val a920ThreadHandler = Handler(a920HandleThread.looper)


    var ippCompListener = object : PPCompAndroid.IPPCompListener {
        override fun testCancel(): Int {
            Timber.d("testCancel")
            return 0
        }

        override fun ledCallback(led: Byte): Int {
            Timber.d("ledCallback")
            return 0
        }

        // Called by the library and blocks it. It posts the dialog to the main thread, then polls
        // every 100 ms until an option is set or isDetecting turns false. It returns the 1-based
        // option, or 0 if detection stopped, and resets selectedOption for the next menu. Picking
        // the second row (option 1) returns 2; outside getCard, isDetecting is false and 0 returns
        // at once.
        override fun menu(title: String, sameters: Array<String>, option: Int): Int {
            hideDialog()
            uiHandler.post {
                val cDialog = CardDialog.Builder(context, sameters,
                    object : CardDialog.Builder.SelectListener {
                        override fun onSelectListener(ppResult: Int, option: Int) {
                            state.set(ppResult)
                            // Result 13 clears the choice and stops detection, so the polling loop
                            // below ends and returns 0.
                            if(ppResult == 13){
                                selectedOption.set(NO_OPTION)
                                isDetecting.set(false)
                            }else {
                                selectedOption.set(option + 1) // menu options are 1-based; 0 means no option
                            }
                        }
                    }
                )
                // Stored so hideDialog and showDialog treat the menu like any other dialog; this
                // is assigned on the main thread.
                dialog = cDialog.show()
            }
            while (selectedOption.get() == NO_OPTION){
                if(!isDetecting.get()){
                    break
                }
                Thread.sleep(100)
            }
            val ret = selectedOption.get()
            selectedOption.set(NO_OPTION)
            return ret
        }

        override fun pindata(datas: String, i: Int): Int {
            Timber.d("pindata s=$datas i=$i")
            return 0
        }

        override fun message(message: String, messageType: PPCompAndroid.MessageType): Int {
            Timber.d("message= $message, messageType=$messageType")
            // Newlines are dropped only for the emptiness test; showToast still receives the
            // original text.
            val dMsg = message.replace("\n", "")

            if (dMsg.trim().isNotEmpty()) {
                showToast(message)
            }

            return 0
        }
    }

    /**
     * Matched as substrings, so longer library prompts that contain a marker still count.
     */
    private val bc_remove_card = "REMO"
    private val bc_remove_card2 = "RETIRE"
    private val bc_updating_table = "ATUALIZANDO"
    private val bc_insert_card = "INSIRA"
    private val bc_insert_card2 = "INSERT"
    /**
     * Replaces the whole text of any message recognised as a remove-card prompt.
     */
    private val app_remove_card = "RETIRE O CART\u00c2O"
    private var dialog: AlertDialog? = null
    private var toast: Toast? = null
    /**
     * Set from the latest message by handleMessage; showDialog reads them to decide whether an
     * open dialog stays. hideDialog clears only the last two.
     */
    private var isUpdatingTablesDisplayed = false
    private var isRemovingCardDisplayed = false
    private var isPinDialogDisplayed = false

    /**
     * Streams in 16 KB chunks. On IOException it deletes the partial file, so the existence check
     * in copytKeymapFromAssetsIntoDataDir copies again on the next construction.
     */
    private fun copyFileAsset(outputFile: File, inputFilePath: String) {
        val assetManager = context.assets
        val fileIn: InputStream
        try {
            fileIn = assetManager.open(inputFilePath)
            fileIn.use {
                FileOutputStream(outputFile).use { out ->

                    val buffer = ByteArray(16384)
                    var read: Int = fileIn.read(buffer)
                    while (read != -1) {
                        out.write(buffer, 0, read)
                        read = fileIn.read(buffer)
                    }
                }
            }
        } catch (e: IOException) {
            Timber.e(e)
            outputFile.delete()

        }

    }

    private fun copytKeymapFromAssetsIntoDataDir() {
        val keymapPath = "keymap.dat"
        val outputFile = File(context.filesDir.absolutePath + "/" + keymapPath)
        // An existing keymap is never overwritten.
        if (!outputFile.exists()) {
            copyFileAsset(outputFile, keymapPath)
        }
    }


    /**
     * Updates all three flags from msg, then maps the text. A remove-card prompt becomes
     * app_remove_card; text containing "PROCESSANDO" becomes empty so nothing is shown; anything
     * else passes unchanged. The remove-card check wins over the processing check.
     */
    private fun handleMessage(msg: String): String {
        isUpdatingTablesDisplayed = isUpdatingTables(msg)
        isRemovingCardDisplayed = isRemovingCard(msg)
        isPinDialogDisplayed = isPinText(msg)
        var result = msg

        if (isRemovingCardDisplayed == true) {
            result = app_remove_card
        } else if(isProcessingText(msg)){
            result = ""
        }
        return result
    }

    /**
     * Empty mapped text shows nothing. Insert-card, updating-tables and remove-card texts go to
     * the dialog with triple newlines removed; the rest become a long toast with double newlines
     * removed.
     */
    internal fun showToast(text: String) {
        toast?.cancel()
        val nText = handleMessage(text)
        if (nText.isNotEmpty()) {
            if (isInsertCardText(nText)
                || isUpdatingTablesDisplayed
                || isRemovingCardDisplayed) {
                showDialog(nText.replace("\n\n\n", ""))
            } else {
                val ntext = nText.replace("\n\n", "")
                uiHandler.post {
                    // Cancelled again inside the post because another queued post may have created
                    // a newer toast after the first cancel.
                    toast?.cancel()
                    toast = Toast.makeText(context, ntext, Toast.LENGTH_LONG)
                    toast?.show()
                }
            }
        }
    }

    private fun isRemovingCard(msg: String): Boolean {
        return msg.contains(bc_remove_card) || msg.contains(bc_remove_card2)
    }

    private fun isUpdatingTables(msg: String): Boolean {
        return msg.contains(bc_updating_table)
    }

    internal fun isInsertCardText(msg: String): Boolean {
        return msg.contains(bc_insert_card) || msg.contains(bc_insert_card2)
    }

    private fun  showDialog(msg: String?) {
        Timber.d("<showDialog msg=$msg>")
        // An open dialog stays if any flag is set or the new text is the PIN prompt. Otherwise
        // hideDialog is queued on uiHandler ahead of showDialogEx's post, so the old dialog is
        // gone before the new one is built.
        if (dialog != null) {
            if (isUpdatingTablesDisplayed == true
                || isRemovingCardDisplayed == true
                || isPinDialogDisplayed == true
            ) {
            } else  if (!isPinText(msg!!)) {
                hideDialog()
            }
        }

        if (msg == null) {
            Timber.d("ShowDialog was called without message")
            return
        } else {
            // The transaction title is used for insert-card or PIN text, the wait title for
            // processing text, and an empty title otherwise.
            var title = ""
            if (isInsertCardText(msg) || isPinText(msg)) {
                title = context.getString(R.string.dial_title_transaction)
            } else if (isProcessingText(msg!!)) {
                title = context.getString(R.string.dial_title_wait)
            }
            showDialogEx(msg, title)
        }
    }

    /**
     * Builds a dialog only when none exists; otherwise it reuses the current one and only swaps
     * its message and title. Everything runs on the main thread.
     */
    open fun showDialogEx(msg: String, title: String) {
        val isCancelable = true
        uiHandler.post {
            if (dialog == null) {
                Timber.d("ShowDialog dialog = null")
                val bDialog: AlertDialog.Builder =
                    AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert)
                if (isInsertCardText(msg)) {
                    // Insert-card dialogs get a Cancel button wired to cancelGetCard and can't be
                    // dismissed by other means.
                    bDialog.setNegativeButton(context.getString(android.R.string.cancel)
                    ) { dialog, which -> cancelGetCard() }
                    bDialog.setCancelable(false)
                }
                if (!isCancelable) {
                    bDialog.setCancelable(false)
                }
                bDialog.setMessage(msg)
                bDialog.setTitle(title)
                dialog = bDialog.create()
                val window = dialog?.window
                // The PIN prompt is anchored to the top of the screen and shifted down 300 pixels.
                if (isPinText(msg)) {
                    window?.setGravity(Gravity.TOP)
                    val lp = dialog!!.getWindow()!!.getAttributes()
                    lp.y = 300
                    dialog!!.getWindow()!!.setAttributes(lp)
                }
                if (window != null) {
                    // The window type is picked by API level so the dialog can show from a
                    // non-activity context.
                    val layof =  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                        WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
                    } else {
                        WindowManager.LayoutParams.TYPE_TOAST
                    }
                    window.setType(layof)
                } else {
                    Timber.d("dialog.getWindow() == null")
                }
                Timber.d("ShowDialog dialog = created")
            }
            dialog?.setMessage(msg)
            dialog?.setTitle(title)
            dialog?.show()
        }
    }

    internal fun isPinText(msg: String): Boolean {
        return msg == context.getString(R.string.dial_pin) ||
                msg == context.getString(R.string.dial_pin)
    }


    private fun isProcessingText(msg: String): Boolean {
        return msg.contains("PROCESSANDO")
    }

    /**
     * Dismisses and forgets the dialog on the main thread. isUpdatingTablesDisplayed is left as it
     * was.
     */
    internal fun hideDialog() {
        postToUIThread(Runnable {
            if (dialog != null) {
                if (dialog!!.isShowing) {
                    dialog!!.dismiss()
                }
                dialog = null
                isPinDialogDisplayed = false
                isRemovingCardDisplayed = false
            } else {
                Timber.d(" ---- Dialog is null ---- ")
            }
        })
    }

    /**
     * Acts only while getCard is detecting. It forces result 13 and empty output, marks the cancel
     * for getCardEx and aborts the library call. It returns whether a cancel was issued.
     */
    internal fun cancelGetCard(): Boolean {
        return if (isDetecting.get()) {
            state.set(13)
            output.set("")
            isToCancel.set(true)
            abort()
            true
        } else {
            false
        }
    }

    override fun abort(): Int {
        // This flag ends the polling loop in checkEvent; state then takes the PP_Abort code.
        isToAbort.set(true)
        state.set(ppCompAndroid.PP_Abort())
        return state.get()
    }

    override fun close(psIdleMsg: String): Int {
        state.set(ppCompAndroid.PP_Close())
        return state.get()
    }

    override fun open(): Int {
        state.set(ppCompAndroid.PP_Open(ippCompListener))
        return state.get()
    }

    override fun startGetCard(psInput: String): Int {
        state.set(ppCompAndroid.PP_StartGetCard(psInput))
        return state.get()
    }

    /**
     * The flags bracket getCardEx, so menu polling and cancelGetCard only work during the read.
     */
    override fun getCard(): PinPadResult {
        isToCancel.set(false)
        isDetecting.set(true)
        getCardEx()
        isDetecting.set(false)
        isToCancel.set(false)
        return PinPadResult(state.get(), output.get())
    }

    override fun getCtlsVersion(): PinPadResult {
        return noFuncPinPadResult
    }

    private fun getCardEx() {
        // State is preset to 12 with empty output, so these stand if the wait times out.
        startTime.set(System.currentTimeMillis())
        setTimedOut()
        val countDownLatch = CountDownLatch(1)
        val isFinished = AtomicReference(false)
        postToA920Thread(Runnable {
            val buffer = ByteArray(OUT_SIZE)
            val ret = ppCompAndroid.PP_GetCard(buffer)
            // Whichever side wins this flag first owns the result. If the waiter already gave up,
            // this late result is dropped.
            if (isFinished.compareAndSet(false, true)) {
                state.set(ret)
                setOutput(buffer)
                hideDialog()
            }
            countDownLatch.countDown()
        })
        try {
            // An interrupt is only logged, and the flow below decides the outcome.
            countDownLatch.await(TIMEOUT, TimeUnit.MILLISECONDS)
        } catch (e: Exception) {
            Timber.e(e)
        }
        // A failed swap means the worker already claimed the result. It may not have counted down
        // yet, so wait for it without a limit.
        if (!isFinished.compareAndSet(false, true)) {
            countDownLatch.await()
        }
        // Code 20 resumes and reads again recursively, each round with a fresh TIMEOUT and a fresh
        // preset. Code 12 hides the dialog and aborts the call still blocked on the worker thread.
        // Otherwise, a pending cancel forces 13 with empty output.
        if (state.get() == 20) {
            ppCompAndroid.PP_ResumeGetCard()
            getCardEx()
        } else if (state.get() == 12) {
            hideDialog()
            ppCompAndroid.PP_Abort()
        } else if (isToCancel.get()) {
            state.set(13)
            output.set("")
            isToCancel.set(false)
        }
    }
    override fun startGoOnChip(psInput: String, psTags: String): Int {
        // If the tags contain "^003000", each occurrence becomes "000" and the other carets stay;
        // otherwise every caret is removed. "^9F02^003000" becomes "^9F02000". The result is
        // appended straight to psInput.
        val newTags = if(psTags.contains("^003000")) {
            psTags.replace("^003000", "000")
        }else {
            psTags.replace("^", "")
        }
        state.set(ppCompAndroid.PP_StartGoOnChip(psInput +newTags))
        return state.get()
    }

    override fun goOnChip(): PinPadResult {
        // out is a shared buffer field replaced on each call; getCardEx uses its own local buffer
        // because it runs on another thread.
        out = ByteArray(OUT_SIZE)
        val ret = ppCompAndroid.PP_GoOnChip(out)
        state.set(ret)
        setOutput(out)
        hideDialog()
        return PinPadResult(state.get(), output.get())
    }

    override fun finishChip(psInput: String, psTags: String): PinPadResult {
        out = ByteArray(OUT_SIZE)
        state.set(ppCompAndroid.PP_FinishChip(psInput, psTags,out))
        setOutput(out)
        hideDialog()
        return PinPadResult(state.get(), output.get())
    }

    override fun getInfo(psInput: String): PinPadResult {
        // Reopens first, which registers the listener again and overwrites state before the query.
        open()
        out = ByteArray(OUT_SIZE)
        val ret = ppCompAndroid.PP_GetInfo(psInput, out)
        state.set(ret)
        setOutput(out)
        return PinPadResult(state.get(), output.get())
    }

    /**
     * Operations below that return 18 do so without calling the library.
     */
    override fun resumeGetCard(): Int {
        return 18

    }

    override fun startGetKey(): Int {
        return 18
    }

    override fun startGetPIN(psInput: String): Int {
        state.set(ppCompAndroid.PP_StartGetPIN(psInput))
        return state.get()
    }

    override fun getPIN(): PinPadResult {
        out = ByteArray(OUT_SIZE)
        state.set(ppCompAndroid.PP_GetPIN(out))
        // The text is cut to the first 36 bytes, because setOutput stops at the first zero byte.
        out[OUT_SIZE_GET_PIN] = 0
        setOutput(out)
        return PinPadResult(state.get(), output.get())
    }

    override fun getKSN(psMsg: String): PinPadResult {
        return noFuncPinPadResult
    }

    override fun getParameter(psInput: String): PinPadResult {
        out = ByteArray(OUT_SIZE)
        state.set(ppCompAndroid.PP_GetParameter(psInput, out))
        if (state.get() != 0) {
            // On failure the text is emptied. On success the first three bytes give a decimal
            // count n, and the text is cut at 2n+3; "005" keeps 13 characters. A non-numeric
            // prefix or an index past the buffer is caught and logged, leaving the buffer uncut.
            out[0] = 0
        } else {
            try {
                val tmp_str = String(out.sliceArray(0..2), UTF_8)
                val size = tmp_str.toInt() * 2 + 3 // TLV with 3bytes
                out[size] = 0
            } catch (e: Exception) {
                Timber.e(e)
            }
        }
        setOutput(out)
        return PinPadResult(state.get(), output.get())
    }

    override fun displayEx(psMsg: String): Int {
        return 18
    }

    override fun getKey(): Int {
        return 18
    }

    override fun changeParameter(input: String): Int {
        val ret = ppCompAndroid.PP_ChangeParameter(input)
        state.set(ret)
        return state.get()
    }

    override fun tableLoadInit(psInput: String): Int {
        val ret = ppCompAndroid.PP_TableLoadInit(psInput)
        state.set(ret)
        return state.get()
    }

    override fun tableLoadRec(psInput: ByteArray): Int {
        // The record bytes are decoded as UTF-8 before they are sent.
        state.set(ppCompAndroid.PP_TableLoadRec(psInput.toString(
            UTF_8
        )))
        return state.get()
    }

    override fun tableLoadEnd(): Int {
        state.set(ppCompAndroid.PP_TableLoadEnd())
        hideDialog()
        return state.get()
    }

    override fun encryptBuffer(psInput: String): PinPadResult {
        out = ByteArray(OUT_SIZE)
        state.set(ppCompAndroid.PP_EncryptBuffer(psInput, out))
        if (state.get() != 0) {
            // On success only the first 16 bytes are kept; on failure the text is emptied.
            out[0] = 0
        } else {
            out[OUTPUT_SIZE_OF_ENCRYPT_BUFFER] = 0
        }
        setOutput(out)
        return PinPadResult(state.get(), output.get())
    }

    override fun loadIPK(psInput: String): Int {
        state.set(18)
        return state.get()
    }

    override fun startChipDirect(input: String): Int {
        state.set(ppCompAndroid.PP_StartChipDirect(input))
        return state.get()
    }

    override fun chipDirect(): PinPadResult {
        out = ByteArray(OUT_SIZE)
        state.set(ppCompAndroid.PP_ChipDirect(out))
        setOutput(out)
        return PinPadResult(state.get(), output.get())
    }

    override fun display(psMsg: String): Int {
        state.set(18)
        return state.get()
    }

    override fun reCipher3DES(psInput: String): PinPadResult {
        return noFuncPinPadResult
    }

    override fun getTimeStamp(psInput: String): PinPadResult {
        out = ByteArray(OUT_SIZE)
        state.set(ppCompAndroid.PP_GetTimestamp(psInput, out))
        // The text is cut to 10 bytes whatever the code.
        out[OUTPUT_SIZE_OF_GETTIMESTAMP] = 0
        setOutput(out)
        return PinPadResult(state.get(), output.get())
    }

    override fun startRemoveCard(psInput: String): Int {
        // Unlike the other start methods, this one leaves state unchanged.
        return ppCompAndroid.PP_StartRemoveCard(psInput)
    }

    override fun removeCard(): Int {
        // Set before the blocking call so showDialog keeps the open dialog while remove-card
        // messages arrive; hideDialog clears it afterwards.
        isRemovingCardDisplayed = true
        out = ByteArray(OUT_SIZE)
        state.set(ppCompAndroid.PP_RemoveCard(out))
        setOutput(out)
        hideDialog()
        return state.get()
    }

    override fun startCheckEvent(psInput: String): Int {
        state.set(ppCompAndroid.PP_StartCheckEvent(psInput))
        return state.get()
    }

    override fun checkEvent(): PinPadResult {
        // Cleared first, so an abort from an earlier operation doesn't end this poll.
        isToAbort.set(false)
        var out = ByteArray(OUT_SIZE)
        var ret : Int
        startTime.set(System.currentTimeMillis())
        setTimedOut()
        val timeout = System.currentTimeMillis() + TIMEOUT
        // Polls while the library returns 1, zeroing the buffer each round. The loop stops on any
        // other code, on abort or after TIMEOUT.
        do {
            out.fill(0,0, OUT_SIZE)
            ret = ppCompAndroid.PP_CheckEvent(out)
        }while (ret == 1 && !isToAbort.get() && System.currentTimeMillis() < timeout )

        // If the loop ended still at 1, state and output keep the values setTimedOut preset,
        // unless abort replaced state, and the returned code is 12.
        if(ret != 1) {
            state.set(ret)
            setOutput(out)
        }
        isToAbort.set(false)
        return PinPadResult(if (ret != 1) ret else 12, output.get())
    }

    override fun getDUKPT(psInput: String): com.sylefen.pwhal.common.model.PinPadResult {
        out = ByteArray(OUT_SIZE)
        state.set(ppCompAndroid.PP_GetDUKPT(psInput, out))
        setOutput(out)
        return com.sylefen.pwhal.common.model.PinPadResult(state.get(), output.get())
    }

    override fun startGenericCmd(psInput: String): Int {
        state.set(ppCompAndroid.PP_StartGenericCmd(psInput))
        return state.get()
    }

    override fun genericCmd(): com.sylefen.pwhal.common.model.PinPadResult {
        out = ByteArray(OUT_SIZE)
        state.set(ppCompAndroid.PP_GenericCmd(out))
        setOutput(out)
        return com.sylefen.pwhal.common.model.PinPadResult(state.get(), output.get())
    }

    override fun defineWKPAN(psInput: String): PinPadResult {
        return noFuncPinPadResult
    }

    override fun genTKCertificate(): PinPadResult {
        return noFuncPinPadResult
    }

    private fun postToA920Thread(runnable: Runnable) {
        a920ThreadHandler.post(runnable)
    }

    private fun postToUIThread(runnable: Runnable){
        uiHandler.post(runnable)
    }

    private fun setOutput(out: ByteArray) {
        // The text runs up to the first zero byte, and a zero first byte gives an empty string; CR
        // and LF are then removed.
        val endIdx = if (out[0].toInt() == 0)  0 else out.indexOf(0.toByte())
        val outStr = String(out.sliceArray(0 until endIdx) , UTF_8)
            .replace("\n", "")
            .replace("\r","")

        output.set(outStr)
    }

    private fun setTimedOut() {
        state.set(12)
        output.set("")
    }

    /**
     * Set by abort and cleared at the start and end of checkEvent.
     */
    private val isToAbort = AtomicReference(false)

    companion object {
        // Byte offsets where a terminator is written to cut the returned text.
        private const val OUTPUT_SIZE_OF_GETTIMESTAMP = 10
        private const val OUTPUT_SIZE_OF_ENCRYPT_BUFFER = 16

        private const val OUT_SIZE = 1024
        private const val OUT_SIZE_GET_PIN = 36

        // Means no menu choice yet; valid choices start at 1.
        private const val NO_OPTION = 0

        //Timeout 30 sec
        private const val TIMEOUT = 30000L
    }
}
