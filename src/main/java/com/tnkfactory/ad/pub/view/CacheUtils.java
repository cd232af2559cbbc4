/*
 * Helpers for a file cache of images kept in a tnkpub folder under the app's external Pictures
 * directory. hashUrl turns a URL into an MD5 hex name, getImageFile resolves that name to a File,
 * and writeFile stores bytes there. deleteStaleFiles prunes files older than 21 days at most once
 * per 24 hours, tracking its last run in PrefStore. Failures are logged and reported as null or
 * ignored rather than thrown.
 */
package com.tnkfactory.ad.pub.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.tnkfactory.ad.Logger;
import com.tnkfactory.framework.crypto.EncryptUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CacheUtils {

    public static String hashUrl(String url) {
        try {
            // http로 시작하더라도 그 이전 도메인 부분 제외
            String hashable = url.replace("http://", "").replace("https://", "");
            int offset = hashable.indexOf("/");
            if (offset > 0) {
                // Only the path after the first slash is hashed, so the same path on different
                // hosts yields the same name. With no slash (offset -1), the whole string is
                // hashed.
                hashable = hashable.substring(offset + 1);
            }
            return EncryptUtils.md5Hex(hashable);
        } catch (Exception e) {

            Logger.e(url);
            Logger.e("error #1002 : " + e.toString());
            // Any exception, including a null url failing on replace, makes this return null.
            return null;
        }
    }

    public static void writeFile(byte[] data, File target) {
        FileOutputStream fo = null;
        try {
            fo = new FileOutputStream(target);
            // Overwrites the target. A failed write is only logged, so callers cannot tell that it
            // failed.
            fo.write(data);
        } catch (Exception e) {
            Logger.e("## error writing to file " + e.toString());
        } finally {
            if (fo != null) {
                try {
                    fo.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public static File getImageFile(Context context, String fileName) {
        File dir = null;
        try {
            // Files live under the external Pictures dir. If that dir is unavailable (null) the
            // method returns null.
            File pictures = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (pictures == null) {
                return null;
            }
            dir = new File(pictures, "tnkpub");
            if (!dir.exists()) {
                dir.mkdirs();
            }
        } catch (Exception e) {
            Logger.e("error #1001 : " + e.toString());
            dir = null;
        }

        if (dir == null) {
            return null;
        }

        // Only builds the path; the file itself is not created.
        return new File(dir, fileName);
    }

    public static void deleteStaleFiles(Context context) {
        long now = System.currentTimeMillis();

        PrefStore store = PrefStore.getInstance(context);
        long lastCleanup = store.getPreferences(store.context).getLong("__tnk_0007_", 0L);
        // Runs at most once per 86400000 ms (one day). The 0 default means the first call always
        // scans.
        if (now - lastCleanup < 1000 * 60 * 60 * 24) {
            return;
        }

        Logger.d("info #1005");
        try {

            // 21 days is 1814400000 ms, which still fits in the int range of this expression.
            long staleTime = System.currentTimeMillis() - 1000 * 60 * 60 * 24 * 21;
            // This scans the external dir that getImageFile writes to.
            File dir = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "tnkpub");
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : dir.listFiles()) {
                    if (file.exists() && file.isFile()) {
                        // 3주 이상 지난 파일은 삭제
                        if (file.lastModified() < staleTime) {
                            Logger.d("info #1006 : " + file.getName());
                            file.delete();
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.e("error #1005 : " + e.toString());
        }

        // The timestamp is stored even when the scan threw, so the next attempt waits a full day.
        store = PrefStore.getInstance(context);
        SharedPreferences.Editor editor = store.getPreferences(store.context).edit();
        editor.putLong("__tnk_0007_", System.currentTimeMillis());
        editor.apply();
    }
}
