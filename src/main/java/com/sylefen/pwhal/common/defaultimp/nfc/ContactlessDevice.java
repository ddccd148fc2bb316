/*
 * Drives the phone's NFC reader through a helper NFCConnectionActivity and exposes it as a
 * card-reader contract. open() checks the adapter, launches the activity and blocks on a latch
 * until the activity's static observable reports it opened. Tags the activity finds reach
 * nfcObserver, which stores an IsoDep, NfcB or NfcA handle in mCurrentTagTech. detectCard clears
 * that handle and spins until the observer refills it, a timer expires or abortDetectCard sets the
 * cancel flag. activateCard, transmitAPDU and deactivateCard then connect, exchange bytes and
 * close that handle, and close() finishes the activity and waits for its stop event. Opening,
 * detection start and result, first exchange and closing are announced as broadcast intents, and
 * detectCard and transmitAPDU need a successful open() first.
 */
package com.sylefen.pwhal.common.defaultimp.nfc;

import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcB;
import android.nfc.tech.TagTechnology;

import com.sylefen.pwhal.common.coordinator.CoordinatorContract;
import com.sylefen.pwhal.common.util.Util;

import java.io.IOException;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import timber.log.Timber;

public class ContactlessDevice implements CoordinatorContract.Contactless {

    /**
     * Prefix for every Timber log line written by this class.
     */
    private static final String TAG = ContactlessDevice.class.getSimpleName();

    /**
     * Broadcast actions are sent as bare intents with no extras, so receivers must match these
     * exact strings.
     */
    private static final String ACTION_NFC_DETECTED_CARD = "MUXI_NFC_DETECTD_CARD";
    private static final String ACTION_NFC_NO_DETECTED_CARD = "MUXI_NFC_NO_DETECTD_CARD";
    private static final String ACTION_NFC_EXCHANGE_MESSAGE_WITH_CARD = "MUXI_NFC_EXCHANGE_MESSAGE_WITH_CARD";
    private static final String ACTION_NFC_OPENED = "MUXI_NFC_OPENED";
    private static final String ACTION_NFC_CLOSED = "MUXI_NFC_CLOSED";
    private static final String ACTION_NFC_START_DETECT_CARD = "MUXI_NFC_START_DETECT_CARD";
    private static final String ACTION_NFC_DETECT_CARD_CANCELED = "MUXI_NFC_DETECT_CARD_CANCELED";

    /**
     * Used to query the NFC adapter, start the connection activity and send the broadcasts.
     */
    protected final Context context;
    /**
     * Called from sendNFCEventIfNeeded without a null check, so setNfcListener must run before a
     * tag can arrive outside detectCard.
     */
    private CoordinatorContract.NFCListener listener;

    /**
     * True from a completed startNFCConnectionActivity until the activity reports STOPPED; it
     * stops the activity from being launched twice.
     */
    private boolean startedActivity = false;
    /**
     * A new latch of count one is made before each wait, and nfcObserver counts it down when the
     * matching event arrives.
     */
    private CountDownLatch openActivityCountDownLatch;
    private CountDownLatch closeNFCActivityCountDownLatch;
    /**
     * True only while detectCard is waiting; it suppresses listener callbacks and is the only
     * state in which abortDetectCard has an effect.
     */
    private boolean explicitDetectCardUsage;
    /**
     * Limits the exchange broadcast to the first transmitAPDU of each activity session;
     * releaseNFCConnection sets it back to true.
     */
    private boolean needBroadCastAboutExchanging = true;

    public boolean isNFCinUse() {
        return mIsNFCinUse;
    }

    /**
     * Set by open() when the activity start succeeds and cleared by disable(); tags are ignored
     * and detectCard returns -1 while it is false.
     */
    private boolean mIsNFCinUse;
    /**
     * The observer writes this handle while detectCard's loop polls it, so it is held in an
     * AtomicReference to make the write visible to the loop.
     */
    private AtomicReference<TagTechnology> mCurrentTagTech = new AtomicReference<>();
    /**
     * Holds an NFC_Techs ordinal: 3 for ISO_DEP, 2 for NFC_B, 1 for NFC_A.
     */
    private int mCurrentTagTechnologyID;
    private byte[] mCurrentTagATR;
    private enum NFC_Techs {
        None,
        NFC_A,
        NFC_B,
        ISO_DEP
    }

    /**
     * Both flags are volatile because the spin loop in detectCard reads them while the Timer
     * thread or an abortDetectCard caller writes them.
     */
    private volatile boolean timeExpired;
    private volatile boolean isDetectCanceled;

    private void sendBroadCast(final String action) {
        context.sendBroadcast(new Intent(action));
    }

    private void sendBroadCastActionNFCOpened() {
        sendBroadCast(ACTION_NFC_OPENED);
    }

    private void sendBroadCastActionStartDetectCard() {
        sendBroadCast(ACTION_NFC_START_DETECT_CARD);
    }

    private void sendBroadCastActionDetectedCard() {
        sendBroadCast(ACTION_NFC_DETECTED_CARD);
    }

    private void sendBroadCastActionCanceledDetectCard() {
        sendBroadCast(ACTION_NFC_DETECT_CARD_CANCELED);
    }

    private void sendBroadCastActionNoDetectedCard() {
        sendBroadCast(ACTION_NFC_NO_DETECTED_CARD);
    }

    private void sendBroadCastActionExchanging() {
        sendBroadCast(ACTION_NFC_EXCHANGE_MESSAGE_WITH_CARD);
    }

    private void sendBroadCastActionNFCClosed() {
        sendBroadCast(ACTION_NFC_CLOSED);
    }

    public ContactlessDevice(final Context context) {
        this.context = context;
    }

    /**
     * Checks if the device supports NFC and NFC is enabled.
     * @return  True, when NFC is supported and enabled.
     */
    public boolean checkNFCAvailable() {
        // getDefaultAdapter returns null on devices without NFC, and the && stops isEnabled from
        // being called on that null.
        return NfcAdapter.getDefaultAdapter(context) != null && NfcAdapter.getDefaultAdapter(context).isEnabled();
    }

    public void disable() {
        Timber.d("%s disable mIsNFCinUse=%b>", TAG, mIsNFCinUse);
        // Waits for the activity to stop before dropping the tag, so the observer's release has
        // already run when the flag is cleared.
        if (mIsNFCinUse) {
            endNFCConnectionActivity();
            mCurrentTagTech.set(null);
            mIsNFCinUse = false;
        }
    }

    public void sendNFCEventIfNeeded() {
        // During detectCard the spin loop picks the tag up itself, so the listener is only told
        // about tags that arrive outside it.
        if (!explicitDetectCardUsage) {
            Timber.d("%s sendNFCEventIfNeeded explicitDetectCardUsage=%b>", TAG, explicitDetectCardUsage);
            listener.onNFCEvent();
        }
    }

    /**
     * Dispatches on the stored handle's type; only IsoDep connects on demand, so NfcA and NfcB
     * handles must already be connected by activateCard.
     */
    private byte[] transceive(final byte[] arrData) {
        if (mCurrentTagTech.get() instanceof IsoDep) {
            IsoDep isoDep = (IsoDep) mCurrentTagTech.get();
            try {
                if (!isoDep.isConnected()) {
                    isoDep.connect();
                }

                byte[] ret = isoDep.transceive(arrData);
                return ret;
            } catch (IOException e){
                Timber.e(e);
            }

        }

        if (mCurrentTagTech.get() instanceof NfcA) {
            NfcA nfcA = (NfcA) mCurrentTagTech.get();
            try {
                byte[] ret = nfcA.transceive(arrData);
                return ret;
            } catch (IOException e){
                Timber.e(e);
            }
        }

        if (mCurrentTagTech.get() instanceof NfcB) {
            NfcB nfcB = (NfcB) mCurrentTagTech.get();
            try {
                byte[] ret = nfcB.transceive(arrData);
                return ret;
            } catch (IOException e){
                Timber.e(e);
            }
        }

        // Reached when the handle is null, of none of the three types, or its transceive threw an
        // IOException.
        return new byte[]{0x6f, 0x01};
    }

    private static int nfcStatus(final Context context) {
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(context);
        // Any non-zero value here is returned unchanged by open().
        if (nfcAdapter == null) return -6; //do not support NFC
        if (!nfcAdapter.isEnabled()) return -1; //NFC is switched off
        return 0;
    }

    @Override
    public void setNfcListener(CoordinatorContract.NFCListener listener) {
        this.listener = listener;
    }

    @Override
    public void initialize() {

    }

    private void onTagDiscovered(Tag tag) {

        // Tags discovered before open() succeeds or after disable() are dropped.
        if (isNFCinUse()) {
            resolveTagTechnology(tag);

            sendNFCEventIfNeeded();
        }
    }

    /**
     * Checks IsoDep first, then NfcB, then NfcA; a tag offering both IsoDep and NfcA is stored as
     * IsoDep with id 3. The NfcA fallback is stored even when NfcA.get returns null.
     */
    private void resolveTagTechnology(Tag tag) {
        mCurrentTagTech.set(IsoDep.get(tag));
        if (mCurrentTagTech.get() != null)
        {
            mCurrentTagTechnologyID = NFC_Techs.ISO_DEP.ordinal();
            return;
        }

        mCurrentTagTech.set(NfcB.get(tag));
        if (mCurrentTagTech.get() != null)
        {
            mCurrentTagTechnologyID = NFC_Techs.NFC_B.ordinal();
            return;
        }

        mCurrentTagTech.set(NfcA.get(tag));
        mCurrentTagTechnologyID = NFC_Techs.NFC_A.ordinal();
    }

    public int getTagTechnologyId() {
        // Returns -1 whenever no handle is stored, for example while detectCard waits or after
        // disable().
        if (mCurrentTagTech.get() != null)
            return mCurrentTagTechnologyID;
        else
            return -1;
    }

    /**
     * Registered on the activity's static observable only between startNFCConnectionActivity and
     * the STOPPED event; event types other than the three tested here are ignored.
     */
    private final Observer nfcObserver = new Observer() {
        @Override
        public void update(final Observable observable, final Object data) {
            final NFCConnectionEvent nfcEvent = ((NFCConnectionActivityEvents) observable).getEvent();
            if (nfcEvent.getEventType() == EventType.OPENED_NFC_ACTIVITY) {
                if (openActivityCountDownLatch != null){
                    openActivityCountDownLatch.countDown();
                } else {
                    Timber.e("%s openActivityCountDownLatch == null", TAG);
                }
            } else if (nfcEvent.getEventType() == EventType.STOPPED_NFC_ACTIVITY) {
                // Releasing before the countdown means startedActivity is already false and the
                // observer removed by the time endNFCConnectionActivity returns.
                releaseNFCConnection();

                if (closeNFCActivityCountDownLatch != null){
                    closeNFCActivityCountDownLatch.countDown();
                } else {
                    Timber.e("%s closeNFCActivityCountDownLatch == null", TAG);
                }

            } else if (nfcEvent.getEventType() == EventType.FOUND_TAG) {
                final Tag tag = (Tag) nfcEvent.getArg();

                onTagDiscovered(tag);
            }
        }
    };

    private boolean startNFCConnectionActivity() {
        if (!startedActivity){

            final Intent dialogIntent = new Intent(context,
                    NFCConnectionActivity.class);

            // NEW_TASK is needed to start an activity from a context that is not an activity;
            // SINGLE_TOP reuses an instance that is already on top.
            dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            dialogIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Block until the NFC activity reports that it is open
            openActivityCountDownLatch = new CountDownLatch(1);
            // The observer is added before startActivity so that the OPENED event cannot arrive
            // before anyone is listening.
            NFCConnectionActivity.nfcEvent.addObserver(nfcObserver);
            context.startActivity(dialogIntent);

            try {
                // If the wait is interrupted, the error is logged and the activity is still
                // treated as started.
                openActivityCountDownLatch.await();
            } catch (InterruptedException e) {
                Timber.e(e);
            }

            sendBroadCastActionNFCOpened();

            startedActivity = true;
        }

        return startedActivity;
    }

    private void releaseNFCConnection() {
        // Clearing these lets the next open() launch a fresh activity and the next transmitAPDU
        // broadcast the exchange again.
        startedActivity = false;
        NFCConnectionActivity.nfcEvent.deleteObserver(nfcObserver);

        sendBroadCastActionNFCClosed();
        needBroadCastAboutExchanging = true;
    }

    private void endNFCConnectionActivity() {
        Timber.d("<%s endNFCConnectionActivity startedActivity=%b>", TAG, startedActivity);
        // Returns at once when no activity is running; otherwise it asks the activity to finish
        // and waits for the STOPPED event that releases the connection.
        if (startedActivity){

            // Block until the NFC activity reports that it has stopped
            closeNFCActivityCountDownLatch = new CountDownLatch(1);
            NFCConnectionActivity.nfcEvent
                    .setContent(new NFCConnectionEvent(
                            EventType.REQUEST_FINISH_ACTIVITY, null));

            try {
                closeNFCActivityCountDownLatch.await();
            } catch (InterruptedException e) {
                Timber.e(e);
            }
        }

        Timber.d("<%s endNFCConnectionActivity rc==true>", TAG);
    }

    @Override
    public int open() {
        Timber.d("<%s CTLSLIB open>", TAG);
        int ret = nfcStatus(context);
        if (ret == 0) {
            // An open that is already active returns 0 without launching a second activity.
            if (!isNFCinUse() || !startedActivity) {
                ret = startNFCConnectionActivity() == true ? 0 : -1;
                mIsNFCinUse = ret == 0;
            } else {
                ret = 0;
            }
        }

        Timber.d("</%s CTLSLIB open ret=%d>", TAG, ret);
        return ret;
    }

    @Override
    public int close() {
        Timber.d("<%s CTLSLIB close>", TAG);
        // The tag connection is closed before the activity is finished; the method returns 0
        // whatever happens.
        deactivateCard(0);
        disable();
        final int ret = 0;
        Timber.d("</%s CTLSLIB close ret=%d>", TAG, ret);
        return ret;
    }

    @Override
    public String getUID(int cardIndex) {
        Timber.d("<%s CTLSLIB getUID>", TAG);
        // With no stored handle the result is a one-character string holding NUL; cardIndex is not
        // consulted.
        String ret = "\0";
        if (mCurrentTagTech.get() != null) {
            ret = Util.ByteArrayToHexString(mCurrentTagTech.get().getTag().getId());
        }

        Timber.d("</%s CTLSLIB getUID ret=%s>", TAG, ret);
        return ret;
    }

    /**
     * Only results 1, -2 and -9 reach this method, because the -1 path in detectCard returns
     * before it.
     */
    private void sendBroadCastWithDetectCardResult(int ret) {
        if (ret == -2) {
            sendBroadCastActionNoDetectedCard();
        } else if (ret == -9) {
            sendBroadCastActionCanceledDetectCard();
        } else if (ret == 1) {
            sendBroadCastActionDetectedCard();
        }
    }

    @Override
    public int detectCard(int maxNumberOfCards, long timeout) {
        Timber.d("<%s CTLSLIB detectCard>", TAG);
        isDetectCanceled = false;
        // Without a successful open() no tags would ever arrive, so the method returns -1 instead
        // of waiting.
        if (!mIsNFCinUse) return -1;

        // The previous tag is closed and dropped so that only a newly discovered tag ends the
        // wait.
        if (mCurrentTagTech.get() != null) {
            try {
                mCurrentTagTech.get().close();
            } catch (IOException e) {
                Timber.e(e);
            }
        }
        mCurrentTagTech.set(null);

        timeExpired = false;
        // Set before the loop so tags found from now on skip the listener and abortDetectCard is
        // accepted.
        explicitDetectCardUsage = true;
        final Timer timer = new Timer();
        // timeout is a Timer delay in milliseconds; with 5000 and no card, the flag flips after
        // about 5 s and the method returns -2.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timeExpired = true;
            }
        }, timeout);

        Timber.d("%s detectCard init while", TAG);
        sendBroadCastActionStartDetectCard();
        // Busy-wait until a tag is discovered, the timeout expires or detection is aborted
        while (mCurrentTagTech.get() == null && !timeExpired && !isDetectCanceled) {

        }

        Timber.d(" %s detectCard [mCurrentTagTech=%s,timeExpired=%s,isDetectCanceled=%s]", TAG
                , mCurrentTagTech, timeExpired, isDetectCanceled);

        // Stops the timer thread once the loop exits for any reason.
        timer.cancel();

        int ret = 0;
        // The timeout is tested first, so a tag found at the same moment the timer fires still
        // yields -2.
        if (timeExpired) {
            ret = -2;
        } else if (isDetectCanceled){
            ret = -9;
        } else {
            //Stores the IsoDep historical bytes (or higher layer response), the NfcA ATQA or the NfcB application data
            if (mCurrentTagTech.get() instanceof IsoDep) {
                IsoDep isoDep = (IsoDep) mCurrentTagTech.get();
                byte[] isoDepInfo = isoDep.getHistoricalBytes();
                if (isoDepInfo == null)
                    isoDepInfo = isoDep.getHiLayerResponse();
                mCurrentTagATR = isoDepInfo;
            } else if (mCurrentTagTech.get() instanceof NfcA) {
                NfcA nfcA = (NfcA) mCurrentTagTech.get();
                mCurrentTagATR = nfcA.getAtqa();
            } else if (mCurrentTagTech.get() instanceof NfcB) {
                NfcB nfcB = (NfcB) mCurrentTagTech.get();
                mCurrentTagATR = nfcB.getApplicationData();
            }
            ret = 1;
        }

        // Cleared so that tags arriving later are reported to the listener again.
        explicitDetectCardUsage = false;

        sendBroadCastWithDetectCardResult(ret);

        Timber.d("</%s CTLSLIB detectCard ret=%d>", TAG, ret);
        return ret;
    }

    @Override
    public boolean abortDetectCard() {
        Timber.d("<%s CTLSLIB abortDetectCard>", TAG);
        boolean process = false;
        // Outside detectCard the cancel flag is left untouched and false is returned.
        if (explicitDetectCardUsage) {
            process = true;
            isDetectCanceled = true;
        }

        Timber.d("</%s CTLSLIB abortDetectCard ret=%b>", TAG, process);
        return process;
    }

    @Override
    public int activateCard(int cardIndex) {
        // Returns 0 only when this call connected; no stored tag, an existing connection or an
        // IOException all give -1.
        int ret = -1;
        Timber.d("<%s CTLSLIB activateCard>", TAG);
        if (mCurrentTagTech.get() != null) {
            if (!mCurrentTagTech.get().isConnected()){
                try {
                    mCurrentTagTech.get().connect();
                    ret = 0;
                } catch (IOException e) {
                    Timber.d("%s Error communicating with card: %s", TAG, e.toString());
                }
            }
        }

        Timber.d("</%s CTLSLIB activateCard ret=%d>", TAG, ret);
        return ret;
    }

    @Override
    public int deactivateCard(int cardIndex) {
        Timber.d("<%s CTLSLIB deactivateCard>", TAG);
        // Always returns 0, and the stored handle is kept after it is closed.
        final int ret = 0;
        if (mCurrentTagTech.get() != null) {
            if (mCurrentTagTech.get().isConnected()){
                try {
                    mCurrentTagTech.get().close();
                } catch (IOException e) {
                    Timber.e(e);
                }
            }
        }
        Timber.d("</%s CTLSLIB deactivateCard ret=%d>", TAG, ret);
        return ret;
    }

    @Override
    public byte[] transmitAPDU(int cardIndex, byte[] apdu) {
        byte[] ret;

        Timber.d("<%s CTLSLIB transmitAPDU apduHex=%s>", TAG, Util.ByteArrayToHexString(apdu));
        // The broadcast is sent on the first call of a session even if the exchange then fails.
        if (needBroadCastAboutExchanging) {
            sendBroadCastActionExchanging();
            needBroadCastAboutExchanging = false;
        }

        // Not opened and no stored tag give the same two-byte reply; otherwise transceive's reply
        // is returned unchanged.
        if (!mIsNFCinUse) {
            ret = new byte[] {0x6f, 0x02};
        } else if (mCurrentTagTech.get() == null) {
            ret = new byte[] {0x6f, 0x02};
        } else {
            ret = transceive(apdu);
        }

        Timber.d("</%s CTLSLIB transmitAPDU apduHex=%s>", TAG, Util.ByteArrayToHexString(ret));
        return ret;
    }

}
