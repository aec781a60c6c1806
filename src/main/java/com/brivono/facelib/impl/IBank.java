/*
 * Caches the FacelibImpl singleton behind the interface type and records the context passed on
 * each call.
 */
package com.brivono.facelib.impl;

import android.content.Context;

public class IBank {
    static FacelibInterface instance = null;
    public static Context sContext;

    public static FacelibInterface getInstance(Context context) {
        sContext=context;
        if (instance == null)
            instance = FacelibImpl.getInstance(context);
        return instance;
    }
}
