package com.renmevik.wmlsjava;

import java.lang.System;

import timber.log.Timber;

class PrinterThread extends Thread {
	private int PRINTER_ERROR = -1;
	private int MAX_TIMEOUT = 400;
	private int WAIT_MILLIS = 200;
	Wmls2Java wj = Wmls2Java.theWJ();
	int ret = PRINTER_ERROR;

	@Override
	public void run() {
		long now;
		// Fecha a impressora de fato quando não houve novo close dentro de MAX_TIMEOUT
		while (true) {
			now = System.currentTimeMillis();
			// Closes only when no newer close has happened for more than 400 ms. With
			// lastCloseTick at 1000 and checks at 1000, 1200, 1400 and 1600, the check at 1400
			// gives exactly 400, which is not enough, so the close happens at 1600.
			if (now - SmartphonePrinter.lastCloseTick > MAX_TIMEOUT) {
				SmartphonePrinter.closeForReal();
				return;
			}
			synchronized(this) {
				try {
					// Nothing here notifies this monitor, so the wait acts as a 200 ms sleep. An
					// interrupt is logged and the loop carries on.
					this.wait(WAIT_MILLIS);
				} catch (InterruptedException e) {
					Timber.e(e);
				}
			}
		}
	}

	public int getResult() {
		return ret;
	}

	/**
	 * Blocks the caller until the printer has been closed, then returns ret, which starts at -1.
	 */
	public static int otherThreadSyncMethod() {
        PrinterThread t = new PrinterThread();
        t.start();
        joinThroughInterrupts(t);
        return t.getResult();
    }

    /**
     * Waits until t ends. An interrupted wait is logged and the wait goes on, and the interrupt is
     * kept for the caller.
     */
    static void joinThroughInterrupts(Thread t) {
        boolean interrupted = false;
        while (true) {
            try {
                t.join();
                break;
            } catch (InterruptedException e) {
                Timber.e(e);
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }
}
