/*
 * Records an upload attempt (type, object id, name, reason, response code, count, first and last
 * occurrence) and moves it to and from the UploadAttemptsProvider table. fromCursor and
 * toContentValues use the same eight column names, so a row written by one reads back through the
 * other. The static finders query by object id or by name, and existsInDatabase chooses its key
 * from the type. Each query closes its cursor before returning.
 */
package com.jaltenix.mc.ed.data.model.upload;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.Nullable;

import com.jaltenix.mc.ed.data.contentproviders.UploadAttemptsProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents the upload attempt for one object (photo, contract, vehicle) that we
 * recorded before. <b>In the ideal scenario there should not be any :)</b>
 */

public class UploadAttempt {

    private static final String LOG_TAG = UploadAttempt.class.getSimpleName();

    /**
     * Stored with name() and read back with valueOf, so renaming a constant makes existing rows
     * fail to load with IllegalArgumentException.
     */
    public enum Type {
        VEHICLE,
        PHOTO,
        CONTRACT
    }

    private Type type;
    private long firstOccurrence;
    private long lastOccurrence;
    /**
     * -1 marks an attempt without an object id; for a non-photo attempt left at -1,
     * existsInDatabase queries id_object = "-1".
     */
    private int idObject = -1;
    private String reason;
    @Nullable private Integer responseCode;
    /**
     * Starts at 1 for a newly built attempt; fromCursor overwrites it with the stored count.
     */
    private int count = 1;
    private String name;

    /**
     * Reads only the row the cursor is currently on and does not move the cursor, so callers must
     * position it first, as the finders do with moveToFirst and moveToNext.
     */
    public static UploadAttempt fromCursor( Cursor cursor ) {
        UploadAttempt attempt = new UploadAttempt();

        final int columnIndexType = cursor.getColumnIndex( "type" );
        final int columnIndexFO = cursor.getColumnIndex( "first_occurrence" );
        final int columnIndexLO = cursor.getColumnIndex( "last_occurrence" );
        final int columnIndexIdObject = cursor.getColumnIndex( "id_object" );
        final int colomnIndexReason = cursor.getColumnIndex( "reason" );
        final int columnIndexResponseCode = cursor.getColumnIndex( "response_code" );
        final int columnIndexName = cursor.getColumnIndex( "name" );
        final int columnIndexCount = cursor.getColumnIndex( "count" );

        // valueOf throws IllegalArgumentException if the stored text matches no Type constant.
        attempt.setType( Type.valueOf( cursor.getString( columnIndexType ) ) );
        attempt.setFirstOccurrence( cursor.getLong( columnIndexFO ) );
        attempt.setLastOccurrence( cursor.getLong( columnIndexLO ) );
        attempt.setIdObject( cursor.getInt( columnIndexIdObject ) );
        attempt.setReason( cursor.getString( colomnIndexReason ) );
        attempt.setResponseCode( cursor.getInt( columnIndexResponseCode ) );
        attempt.setName( cursor.getString( columnIndexName ) );
        attempt.setCount( cursor.getInt( columnIndexCount ) );

        return attempt;
    }

    /**
     * Find by the given object id all the uploadAttempts risen for any reason
     */
    public static List<UploadAttempt> findAllByObjectId( android.content.Context context, final int objectId ) {
        // Returns an empty list, never null, when the query gives no cursor or no rows.
        List<UploadAttempt> uploadAttempts = new ArrayList<>();

        final String selection = "id_object = ?";
        final String[] selectionArgs = { Integer.toString( objectId ) };

        Cursor cursor = context.getContentResolver().query( UploadAttemptsProvider.CONTENT_URI, null, selection, selectionArgs, null );
        if( cursor != null ) {
            if ( cursor.moveToFirst() ) {
                // The do-while reads the first row before testing, which works because moveToFirst
                // has already confirmed that a row exists.
                do {
                    UploadAttempt uploadAttempt = UploadAttempt.fromCursor( cursor );
                    uploadAttempts.add( uploadAttempt );
                } while( cursor.moveToNext() );
            }

            cursor.close();
        }

        return uploadAttempts;
    }

    @Nullable
    public static UploadAttempt findByName(android.content.Context context, final String name ) {
        // Only the first matching row is read, so if several attempts share the name the others
        // are ignored; null is returned when nothing matches or the query gives no cursor.
        UploadAttempt uploadAttempt = null;
        final String selection = "name = ? ";
        final String[] selectionArgs = { name };
        Cursor cursor = context.getContentResolver().query( UploadAttemptsProvider.CONTENT_URI, null, selection, selectionArgs, null );
        if( cursor != null ) {
            if ( cursor.moveToFirst() ) {
                uploadAttempt = UploadAttempt.fromCursor( cursor );
            }

            cursor.close();
        }

        return uploadAttempt;
    }

    /**
     * Check in the <code>UploadAttemptsProvider</code> if an attempt with the same name (for a photo)
     * or the same object id (otherwise) is existing in it.
     *
     * @return A boolean implying the existence of that UploadAttempt
     */
    public boolean existsInDatabase( android.content.Context context ) {
        String selection;
        String[] selectionArgs;

        // Photos are matched by name and every other type by id_object; for example, a CONTRACT
        // attempt with idObject 42 queries id_object = "42".
        if( type == Type.PHOTO ) {
            selection = "name = ?";
            selectionArgs = new String[] { name };
        } else {
            selection = "id_object = ?";
            selectionArgs = new String[] { Integer.toString( idObject ) };
        }

        Cursor cursor = context.getContentResolver().query( UploadAttemptsProvider.CONTENT_URI, null, selection, selectionArgs, null );
        if( cursor != null ) {
            // Only the row count matters, and the cursor is closed on both the found and the
            // not-found paths before returning.
            if (cursor.getCount() > 0) {
                cursor.close();
                return true;
            }

            cursor.close();
        }

        return false;
    }

    public int getCount() {
        return count;
    }

    public long getFirstOccurrence() {
        return firstOccurrence;
    }

    public int getIdObject() {
        return idObject;
    }

    public long getLastOccurrence() {
        return lastOccurrence;
    }

    public String getName() {
        return name;
    }

    public String getReason() {
        return reason;
    }

    @Nullable
    public Integer getResponseCode() {
        return responseCode;
    }

    public Type getType() {
        return type;
    }

    public void setCount( int count ) {
        this.count = count;
    }

    public void setFirstOccurrence( long firstOccurrence ) {
        this.firstOccurrence = firstOccurrence;
    }

    public void setIdObject( int idObject ) {
        this.idObject = idObject;
    }

    public void setLastOccurrence( long lastOccurrence ) {
        this.lastOccurrence = lastOccurrence;
    }

    public void setName( String name ) {
        this.name = name;
    }

    public void setReason( String reason ) {
        this.reason = reason;
    }

    public void setResponseCode( @Nullable Integer responseCode ) {
        this.responseCode = responseCode;
    }

    public void setType( Type type ) {
        this.type = type;
    }

    /**
     * Uses the same column names that fromCursor reads; type.name() throws NullPointerException if
     * type was never set, and a null responseCode is put as a null value.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put( "type", type.name() );
        values.put( "first_occurrence", firstOccurrence );
        values.put( "last_occurrence", lastOccurrence );
        values.put( "id_object", idObject );
        values.put( "reason", reason );
        values.put( "response_code", responseCode );
        values.put( "name", name );
        values.put( "count", count );

        return values;
    }
}
