/*
 * Maps each content uri to one table of the local SQLite database. The uri must have exactly one
 * path segment, and that segment must be in TABLES, or every operation throws
 * UnsupportedOperationException. query registers the uri on its cursor, and insert, delete and
 * update each call notifyChange on the same uri, so cursors open on that table are told to reload.
 */
package com.alnora.myapartment.data;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.Arrays;
import java.util.List;

/**
 * Serves the local database (ApartmentDbHelper) under ApartmentContract's authority. Each content
 * path is the name of its table; the list screens read it through CursorLoaders, the sync adapter
 * fills it (bulkInsert, row by row through insert) and logout empties it.
 */
public class ApartmentProvider extends ContentProvider {

    /**
     * Table names accepted as the single path segment; a table not listed here cannot be reached
     * through the provider.
     */
    private static final List<String> TABLES = Arrays.asList(
            ApartmentContract.PATH_COMPLAINT_BOOK, ApartmentContract.PATH_OTHER_COMPLAINT_BOOK,
            ApartmentContract.PATH_COMPLAINT_CATEGORY_ENUM_TABLE, ApartmentContract.PATH_COMPLAINT_STATUS_ENUM_TABLE,
            ApartmentContract.PATH_COMPLAINT_STATUS_PROGRESS_TABLE, ApartmentContract.PATH_RESIDENT_CONTACTS,
            ApartmentContract.PATH_ADMIN_CONTACTS, ApartmentContract.PATH_MANAGER_CONTACTS,
            ApartmentContract.PATH_STAFF_CONTACTS, ApartmentContract.PATH_VENDOR_CONTACTS,
            ApartmentContract.PATH_SUGGESTION_TABLE, ApartmentContract.PATH_VISITOR_LIST_TABLE,
            ApartmentContract.PATH_VISITOR_STATUS_ENUM_TABLE, ApartmentContract.PATH_STAFF_GATEKEEPER_TABLE,
            ApartmentContract.PATH_VENDOR_GATEKEEPER_TABLE);

    private ApartmentDbHelper dbHelper;

    @Override
    public boolean onCreate() {
        // Only the helper is created here. SQLiteOpenHelper opens the database on the first
        // getReadableDatabase or getWritableDatabase call.
        dbHelper = new ApartmentDbHelper(getContext());
        return true;
    }

    private static String table(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() != 1 || !TABLES.contains(segments.get(0)))
            throw new UnsupportedOperationException("Unknown uri: " + uri);
        return segments.get(0);
    }

    @Override
    public String getType(Uri uri) {
        // Every table is reported as a directory type: vnd.android.cursor.dir/ followed by the
        // authority and the table name.
        return ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + ApartmentContract.CONTENT_AUTHORITY + "/" + table(uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = dbHelper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
        // Lets this cursor be told when a later write on the same uri calls notifyChange.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = dbHelper.getWritableDatabase().insert(table(uri), null, values);
        // notifyChange runs whatever the outcome. SQLiteDatabase.insert returns -1 on failure,
        // which becomes a null result; otherwise the new row id is appended to the uri.
        getContext().getContentResolver().notifyChange(uri, null);
        return id < 0 ? null : Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = dbHelper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = dbHelper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
