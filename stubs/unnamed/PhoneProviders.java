// Stand-in for the phone's content providers (contacts, raw contacts, calendar events, media, documents, call log, messages): rows held in an in-memory SQLite database.
package unnamed;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One provider for all the authorities in AUTHORITIES: set it up with Robolectric.setupContentProvider under
 * them joined by ';', which attaches it to the app (opening files needs that) and registers it under each.
 * Rows are added with ContentResolver.insert, and queries run the caller's projection, selection and sort
 * order against them. Media rows with a _data path open that file.
 */
public final class PhoneProviders extends ContentProvider {
    public static final String DOCUMENTS = "com.android.externalstorage.documents";
    public static final String[] AUTHORITIES = {"com.android.contacts", "com.android.calendar", "media", DOCUMENTS, "call_log", "sms"};
    private static final String MEDIA = "_display_name,_size,date_modified,generation_modified,volume_name,datetaken,is_pending,is_trashed,_data";
    private static final String[][] TABLES = {
        {"raw_contacts", "contact_id,sync1,deleted"},
        {"data", "contact_id,lookup,display_name,mimetype,data1,data2,data3"},
        {"events", "uid2445,title,dtstart,dtend,duration,allDay,eventTimezone,description,eventLocation,rrule,calendar_displayName,deleted,original_id"},
        {"images", MEDIA},
        {"video", MEDIA},
        {"document", "document_id,parent_id,_display_name,mime_type,_size,last_modified"},
        {"calls", "number,date,duration,type,name"},
        {"sms", "address,body,date,type"}};
    private SQLiteDatabase database;

    private synchronized SQLiteDatabase db() {
        if (database == null) {
            database = SQLiteDatabase.create(null);
            for (String[] table : TABLES) {
                database.execSQL("CREATE TABLE " + table[0] + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + table[1] + ")");
            }
        }
        return database;
    }

    // The table a URI names, e.g. content://media/external/video/media -> video.
    private static String table(Uri uri) {
        List<String> path = uri.getPathSegments();
        switch (uri.getAuthority()) {
            case "media": return path.get(1);
            case "sms": return "sms";
            case DOCUMENTS: return "document";
            default: return path.get(0);
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = table(uri);
        List<String> path = uri.getPathSegments();
        List<String> args = new ArrayList<>(selectionArgs == null ? List.of() : Arrays.asList(selectionArgs));
        String where = selection;
        if (table.equals("document")) {
            // A document URI names the document, and .../children its children.
            boolean children = path.get(path.size() - 1).equals("children");
            args.add(path.get(children ? path.size() - 2 : path.size() - 1));
            String own = (children ? "parent_id" : "document_id") + "=?";
            where = selection == null ? own : "(" + selection + ") AND " + own;
        } else if (path.size() > 0 && path.get(path.size() - 1).matches("\\d+")) {
            args.add(path.get(path.size() - 1));
            where = selection == null ? "_id=?" : "(" + selection + ") AND _id=?";
        }
        return db().query(table, projection, where, args.toArray(new String[0]), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db().insertOrThrow(table(uri), null, values));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor cursor = query(uri, new String[] {"_data"}, null, null, null)) {
            if (!cursor.moveToFirst() || cursor.isNull(0)) {
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(new File(cursor.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db().update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db().delete(table(uri), selection, selectionArgs);
    }

    @Override
    public synchronized void shutdown() {
        if (database != null) {
            database.close();
            database = null;
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
