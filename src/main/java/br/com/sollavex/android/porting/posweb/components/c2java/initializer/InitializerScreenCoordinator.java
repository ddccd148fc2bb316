package br.com.sollavex.android.porting.posweb.components.c2java.initializer;

import br.com.sollavex.android.porting.posweb.PwBrowserContract;

/**
 * <H1>Native library initialization screen coordinator</H1>
 * <p>
 * Responsible for handling the native library initialization progress
 * <p>
 * Will get <strong>Native code</strong> progress events and count them for total progress
 * <p>
 * {@see} PwBrowserContract.C2java.ScreenInitializer.InitListener
 */
public class InitializerScreenCoordinator implements PwBrowserContract.C2java.ScreenInitializer {

    private PwBrowserContract.C2java.ScreenInitializer.InitListener listener;
    private PwBrowserContract.Native.JavaObjMapper javaObjMapper;
    private float mCurrentStepPercentPortion;
    private int mCurrentProgress = 0;
    private int mActualPercent = 0;
    int mLastProgressPercent = 0;
    private int mPartialValue;
    private float mTotalValue;


    /**
     * The mapper must be ready at construction, because the constructor registers this instance
     * immediately.
     */
    public InitializerScreenCoordinator(PwBrowserContract.Native.JavaObjMapper javaObjMapper) {
        this.javaObjMapper = javaObjMapper;
        init();
    }

    /**
     * Maps <strong>this</strong> as the java object in C structure to be used in native code
     */
    private void init() {
        // Registered under the simple class name, so renaming the class changes the key the
        // mapping uses.
        javaObjMapper.setJavaObj(getClass().getSimpleName(), this);
    }


    @Override
    public void setListener(PwBrowserContract.C2java.ScreenInitializer.InitListener listener) {
        this.listener = listener;
    }

    @Override
    public void startNewProgressPart(float currentPercentPortion, float partitionSize) {        /* how much of 100% this process will represent */
        mCurrentStepPercentPortion = currentPercentPortion;
        mTotalValue = partitionSize;
        // Each part starts counting its own steps from zero.
        mPartialValue = 0;
            /* total percent until last progress response */
        mLastProgressPercent = mActualPercent = mCurrentProgress;
    }


    @Override
    public void updateInitProgress(int step, int textId) {
        // A textId of 0 passes step straight to the listener as the whole percentage and leaves
        // the accumulated part state untouched.
        if (textId == 0)
            listener.onUpdatedIntialization(step);
        else {
            mPartialValue += step;
            // Steps are summed and scaled into this part's share, e.g. 5 of 10 steps in a 40% part
            // gives 20, and adding 30 already done reports 50.
            float currentProgressPercentF = (mPartialValue / mTotalValue) * mCurrentStepPercentPortion;
            int currentProgressPercent = (int) currentProgressPercentF + mActualPercent;
            // Only report when the whole percentage changes, so fractional progress does not
            // repeat the same value.
            if (mLastProgressPercent != currentProgressPercent) {
                mLastProgressPercent = currentProgressPercent;
                mCurrentProgress = currentProgressPercent;
                listener.onUpdatedIntialization(mLastProgressPercent);
            }
        }
    }
}
