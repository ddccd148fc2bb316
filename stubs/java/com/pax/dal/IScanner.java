// Stand-in for the PAX NeptuneLite SDK's com.pax.dal.IScanner (the camera code scanner).
package com.pax.dal;

public interface IScanner {
    void open();

    void start(IScanListener listener);

    void close();

    interface IScanListener {
        void onRead(String content);

        void onFinish();

        void onCancel();
    }
}
