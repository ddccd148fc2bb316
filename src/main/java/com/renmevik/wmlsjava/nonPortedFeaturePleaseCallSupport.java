/*
 * An unchecked exception that logs itself through Timber.e when constructed, even if never thrown.
 */
package com.renmevik.wmlsjava;

import timber.log.Timber;

public class nonPortedFeaturePleaseCallSupport extends RuntimeException  {

    public nonPortedFeaturePleaseCallSupport(java.lang.String  msg) {
        super(msg);
        Timber.e(this);
    }
}
