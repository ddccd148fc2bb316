// Stand-in for the PAX A920 rear camera scanner: reads the code a run hands to PaxDevice.scan(); with none it is closed unread.
package com.pax.dal;

class PaxScanner implements IScanner {
    private boolean open;

    @Override
    public void open() {
        open = true;
    }

    @Override
    public void start(IScanListener listener) {
        String code;
        synchronized (PaxDevice.LOCK) {
            code = open ? PaxDevice.scanned : null;
            PaxDevice.scanned = null;
        }
        if (code != null) listener.onRead(code);
        else listener.onCancel();
    }

    @Override
    public void close() {
        open = false;
    }
}
