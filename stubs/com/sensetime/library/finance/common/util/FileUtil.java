/*
 * Stand-in for the SenseTime finance liveness SDK (com.sensetime.library.finance), which no
 * package registry serves. Only the members that this library calls, written from their callers.
 */
package com.sensetime.library.finance.common.util;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileUtil {

    /**
     * Copies an asset of the app to a file; a missing asset copies nothing and gives false.
     */
    public static boolean copyAssetsToFile(Context context, String assetName, String path) {
        try (InputStream in = context.getAssets().open(assetName);
             OutputStream out = new FileOutputStream(path)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
