/*
 * Keeps one row per distinct upload outcome for a vehicle, contract or photo in the
 * UploadAttemptsProvider table, and counts repeats. An instance is built for one object and type,
 * receives an ApiResult through setResult, and then recordAttempt looks for a row with the same
 * object, reason and response code. If such a row exists, recordAttempt raises its count and
 * last_occurrence. Otherwise it inserts a new row stamped with its first occurrence.
 */
package com.jaltenix.mc.mrz.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import api.ApiResult;

import com.jaltenix.mc.ed.data.contentproviders.UploadAttemptsProvider;
import com.jaltenix.mc.ed.data.model.Contract;
import com.jaltenix.mc.ed.data.model.Photo;
import com.jaltenix.mc.ed.data.model.Vehicle;
import com.jaltenix.mc.ed.data.model.upload.UploadAttempt;

public class UploadAttemptRecorder {

    private Context context;
    /**
     * Chooses which object field recordAttempt reads; it is not checked against the constructor
     * used. For example, Type.PHOTO with the Vehicle constructor leaves photo null, so nothing is
     * recorded.
     */
    @NonNull private UploadAttempt.Type type;
    @Nullable private Vehicle vehicle;
    @Nullable private Contract contract;
    @Nullable private Photo photo;
    private ApiResult result;

    public UploadAttemptRecorder(Context context, @NonNull UploadAttempt.Type type, @NonNull Vehicle vehicle) {
        this.context = context;
        this.type = type;
        this.vehicle = vehicle;
    }

    public UploadAttemptRecorder(Context context, @NonNull UploadAttempt.Type type, @NonNull Contract contract) {
        this.context = context;
        this.type = type;
        this.contract = contract;
    }

    public UploadAttemptRecorder(Context context, @NonNull UploadAttempt.Type type, @NonNull Photo photo) {
        this.context = context;
        this.type = type;
        this.photo = photo;
    }

    /**
     * setResult must be called first, since result is read immediately.
     */
    public void recordAttempt() {
        // A null response code drops that column from the match, so any stored code with the same
        // reason matches; code 500 adds the argument "500".
        String code = result.getResponseCode() != null ? Integer.toString(result.getResponseCode()) : null;
        String where;
        String[] whereArgs;
        // These defaults are replaced only in the branch chosen by type.
        int id = 0;
        String fullName = "";

        switch (type) {
            case PHOTO:
                if (photo == null) {
                    return;
                }

                fullName = photo.getName();
                // Photos are keyed by name; vehicles and contracts by id_object and type, as their
                // ids may be the same number.
                if (code == null) {
                    where = "name = ? AND reason = ?";
                    whereArgs = new String[]{fullName, result.getReason()};
                } else {
                    where = "name = ? AND reason = ? AND response_code = ?";
                    whereArgs = new String[]{fullName, result.getReason(), code};
                }
                break;

            case VEHICLE:
                // Returns without writing when the object matching the type was not supplied.
                if (vehicle == null) {
                    return;
                }

                id = vehicle.getId();
                if (code == null) {
                    where = "id_object = ? AND type = ? AND reason = ?";
                    // The enum name is stored as text in the type column.
                    whereArgs = new String[]{Integer.toString(id), type.name(), result.getReason()};
                } else {
                    where = "id_object = ? AND type = ? AND reason = ? AND response_code = ?";
                    whereArgs = new String[]{Integer.toString(id), type.name(), result.getReason(), code};
                }
                break;

            case CONTRACT:
                if (contract == null) {
                    return;
                }

                id = contract.getId();
                if (code == null) {
                    where = "id_object = ? AND type = ? AND reason = ?";
                    whereArgs = new String[]{Integer.toString(id), type.name(), result.getReason()};
                } else {
                    where = "id_object = ? AND type = ? AND reason = ? AND response_code = ?";
                    whereArgs = new String[]{Integer.toString(id), type.name(), result.getReason(), code};
                }
                break;

            default:
                // Any Type value other than the three handled above throws here.
                throw new IllegalArgumentException("Unknown Type " + type);
        }

        UploadAttempt attempt = null;
        // Only the first matching row is used to read the current count.
        Cursor cursor = context.getContentResolver().query(UploadAttemptsProvider.CONTENT_URI, null, where, whereArgs, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                attempt = UploadAttempt.fromCursor(cursor);
            }

            cursor.close();
        }

        if (attempt != null) {
            //update operation
            ContentValues cv = new ContentValues();
            cv.put("last_occurrence", System.currentTimeMillis());
            // The count is read from the stored row and then incremented, for example from 3 to 4.
            cv.put("count", attempt.getCount() + 1);
            if (result != null) {
                cv.put("reason", result.getReason());
                cv.put("response_code", result.getResponseCode());
            }

            // Uses the same where clause, so every matching row is updated, not only the one that
            // was read.
            context.getContentResolver().update(UploadAttemptsProvider.CONTENT_URI, cv, where, whereArgs);

        } else {
            //add a new one.
            UploadAttempt newAttempt = new UploadAttempt();

            // Photos are stored by name, and other types by id_object, to match the keys used in
            // the queries above.
            if (type == UploadAttempt.Type.PHOTO) {
                newAttempt.setName(fullName);
            } else {
                newAttempt.setIdObject(id);
            }

            newAttempt.setResponseCode(result.getResponseCode());
            newAttempt.setReason(result.getReason());
            newAttempt.setType(type);
            // Only the first occurrence is stamped on insert; last_occurrence is written only by
            // the update path.
            newAttempt.setFirstOccurrence(System.currentTimeMillis());

            context.getContentResolver().insert(UploadAttemptsProvider.CONTENT_URI, newAttempt.toContentValues());
        }
    }

    public void setResult(ApiResult result) {
        this.result = result;
    }
}
