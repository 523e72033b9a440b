/*
 * Computes a SHA-1 fingerprint of the _id and revision pairs of the rows that match a query, and
 * stores it in SynchroStatusPrefs under uid, or under uid and an office id. The work runs off the
 * main thread as an AsyncTask that expects a Context as its first parameter. doInBackground
 * queries a fixed column list sorted by _id, so the same rows always give the same string.
 * computeRevisionHash builds the text "id#rev,…" from those rows and hashes it, and sha1Hex
 * renders the digest as lowercase hex.
 */
package com.jaltenix.mc.mrz.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.jaltenix.mc.ed.data.contentproviders.SynchroStatusPrefs;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class UploadHashTask extends AsyncTask<Context, Void, Void> {
    private static final String TAG = "AsyncSHAGeneration";
    private final String uid;
    private final int officeId;

    private final Uri uri;
    private final String selection;
    private final String[] selectionArgs;

    public UploadHashTask(Uri uri, String selection, String[] selectionArgs, String uid) {
        this.uri = uri;
        this.selection = selection;
        this.selectionArgs = selectionArgs;
        this.uid = uid;
        // -1 means no office; doInBackground uses it to choose putStatus over putStatusForId.
        this.officeId = -1;
    }

    public UploadHashTask(int officeId, Uri uri, String selection, String[] selectionArgs, String uid) {
        this.officeId = officeId;
        this.uri = uri;
        this.selection = selection;
        this.selectionArgs = selectionArgs;
        this.uid = uid;
    }

    public String computeRevisionHash(Cursor c) {
        StringBuilder summ = new StringBuilder();
        // The hash of an empty string is returned when the cursor is null or has no rows.
        String sh1 = sha1Hex("");  // default value

        if (c != null) {
            if (c.moveToFirst()) {
                int idIndex = c.getColumnIndex("_id");
                int rowToInt = c.getColumnIndex("revision");

                do {
                    int items_id = c.getInt(idIndex);
                    int revision = c.getInt(rowToInt);
                    // For example, rows (5,2) and (7,1) build the text "5#2,7#1".
                    summ
                        .append(items_id).append("#")
                        .append(revision).append(",");
                } while (c.moveToNext());

                // Drops the trailing comma; the do/while has run at least once, so the builder is
                // not empty.
                summ.setLength(summ.length() - 1);
                sh1 = sha1Hex(summ.substring(0));
                Log.d(TAG, "UID = [" + uid + "] OFFICE = [" + officeId + "] " + "SHA1 = [" + sh1 + "]");
            }

            c.close();
        }

        return sh1;
    }

    public static String sha1Hex(String str) {
        // Uses the platform default charset, which is UTF-8 on Android.
        byte[] bytes_arrays = str.getBytes();
        StringBuilder hexString = new StringBuilder();
        MessageDigest md;

        try {
            md = MessageDigest.getInstance("SHA-1");
            md.reset();
            md.update(bytes_arrays);
            final byte[] mdbytes = md.digest();
            for (byte mdbyte : mdbytes) {
                // A negative byte is sign-extended, so -1 gives "ffffffff" and the last two
                // characters "ff" are kept; 10 gives "a", which is padded to "0a".
                String hex = Integer.toHexString(mdbyte);
                if (hex.length() == 1) {
                    hexString.append('0').append(hex.charAt(hex.length() - 1));
                } else {
                    hexString.append(hex.substring(hex.length() - 2));
                }
            }
        } catch (NoSuchAlgorithmException e) {
            // If SHA-1 is unavailable, the builder stays empty and an empty string is returned.
            Log.e(TAG, e.getMessage());
        }
        return hexString.toString();
    }


    @Override
    protected Void doInBackground(final Context... params) {

        // Without a Context, nothing is queried or stored.
        if (params.length > 0) {
            Context context = params[0];
            Cursor c = context.getContentResolver().query(
                    uri, new String[]{"_id", "revision"},
                    selection,
                    selectionArgs,
                    "_id ASC"
            );

            if (c != null) {
                Log.d(TAG, "doInBackground: cursor count" + c.getCount());

                String hash = computeRevisionHash(c);
                c.close();

                SynchroStatusPrefs prefs = new SynchroStatusPrefs(params[0]);

                // The constructor used decides which SynchroStatusPrefs key the hash is stored
                // under.
                if (officeId == -1) {
                    prefs.putStatus(uid, hash);
                } else {
                    prefs.putStatusForId(officeId, uid, hash);
                }
            }
        }

        return null;
    }
}
