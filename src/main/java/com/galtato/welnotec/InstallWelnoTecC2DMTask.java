/*
 * Copies a c2dm apk bundled in the app's assets into private app storage on a background thread,
 * and returns a file URI for it, or null if the copy failed. Also has an MD5 hex helper.
 */
package com.galtato.welnotec;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class InstallWelnoTecC2DMTask extends AsyncTask<Context, Integer, String> {

    static String TAG = "InstallJoeMobiC2DMTask";
    Context context = null;
    
    // Copies the bundled c2dm apk from assets into the app's files and returns its path
    @Override
    protected String doInBackground(Context... params) {
        
        context = params[0];
        String upgradeFileName = "com.welnotec.c2dm.apk";

        // Copies only on first run; once the file exists, the path is returned without checking
        // the file again.
        File f = context.getFileStreamPath(upgradeFileName);
        if (!f.exists()) {
            Log.i("WelnoTec","Trying to copy and save the c2dm apk file to user.dir");
            try {
                InputStream is = context.getAssets().open("com.welnotec.c2dm.apk");
                FileOutputStream fos = context.openFileOutput(upgradeFileName, Context.MODE_WORLD_READABLE);
                // Copies in 1 KB chunks until read returns -1 at the end of the asset.
                byte[] buf = new byte[1024];
                int len;
                while ((len = is.read(buf)) != -1) {
                    fos.write(buf, 0, len);
                }
                fos.flush();
                fos.close();
                is.close();

                // Reopens the written file and treats zero available bytes as an empty copy, which
                // is deleted so the next run copies again.
                FileInputStream fis = context.openFileInput(upgradeFileName);
                int size = fis.available();
                fis.close();
                if (size <= 0) {
                    f.delete();
                    return null;
                }
            } catch (Exception e) {
                // Any error during the copy deletes the partial file and returns null.
                Log.e("WelnoTec","Could not copy apk file", e);
                f.delete();
                return null;
            }
        }
        
        // The returned URI names a fixed package folder rather than one built from the context.
        return "file:///data/data/com.welnotec.app3642/files/" + upgradeFileName;
    }

    protected void onProgressUpdate(Integer... progress) {
    }

    protected void onPostExecute(String path) {
    }

    /**
     * Hashes the string's bytes in the platform default charset and returns the digest as
     * lowercase hex. It returns an empty string if MD5 is not available.
     */
    protected String md5(String s) {
       
        String digest = "";
       
        try {
            MessageDigest m = MessageDigest.getInstance("MD5");
            m.update(s.getBytes());
            byte[] digestBytes = m.digest();
            StringBuffer sb = new StringBuffer();
            for (int i=0; i < digestBytes.length; i++) {
                // Masking with 0xFF turns each signed byte into 0 to 255 before it becomes hex, so
                // the byte -1 gives "ff" and not "ffffffff".
                sb.append(Integer.toHexString(digestBytes[i] & 0xFF));
            }
            digest = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    
        return digest;
    }

}
