// Stand-in for the phone's contacts and call log: a ContentProvider for com.android.contacts and call_log over in-memory SQLite.
package com.evmelin.wclm1041.stub;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Device extends ContentProvider {

    private static final String NAME_TYPE = ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE;
    private static final String PHONE_TYPE = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
    private static SQLiteDatabase db;

    public static void install() {
        if (db != null) {
            db.close();
        }
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT, sort_key TEXT,"
                + " photo_id INTEGER DEFAULT 0, account_name TEXT, account_type TEXT, deleted INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT,"
                + " data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT)");
        db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, date INTEGER, duration INTEGER DEFAULT 0,"
                + " type INTEGER, new INTEGER DEFAULT 1, name TEXT, numbertype INTEGER, numberlabel TEXT, is_read INTEGER DEFAULT 0)");
        db.execSQL("CREATE VIEW v_raw_contacts AS SELECT *, _id AS contact_id, display_name AS display_name_alt,"
                + " sort_key AS sort_key_alt FROM raw_contacts");
        // In this stub each contact is its single raw contact, sharing its _id, and lookup equals
        // that _id. Android's contacts provider instead aggregates raw contacts into contacts that
        // have their own ids and lookup keys.
        db.execSQL("CREATE VIEW v_contacts AS SELECT _id, _id AS name_raw_contact_id, display_name, display_name AS display_name_alt,"
                + " sort_key, sort_key AS sort_key_alt, photo_id, _id AS lookup,"
                + " EXISTS (SELECT 1 FROM data WHERE raw_contact_id = raw_contacts._id AND mimetype = '" + PHONE_TYPE + "')"
                + " AS has_phone_number FROM raw_contacts");
        db.execSQL("CREATE VIEW v_data AS SELECT data.*, raw_contact_id AS contact_id, r.display_name AS display_name,"
                + " r.display_name AS display_name_alt, r.sort_key AS sort_key, r.sort_key AS sort_key_alt, r.photo_id AS photo_id"
                + " FROM data JOIN raw_contacts r ON r._id = data.raw_contact_id");
        db.execSQL("CREATE VIEW v_phones AS SELECT * FROM v_data WHERE mimetype = '" + PHONE_TYPE + "'");
        Robolectric.setupContentProvider(Device.class, ContactsContract.AUTHORITY + ";" + CallLog.AUTHORITY);
    }

    public static long addContact(String name, String number) {
        ContentValues values = new ContentValues();
        values.putNull(ContactsContract.RawContacts.ACCOUNT_NAME);
        long id = ContentUris.parseId(resolverInsert(ContactsContract.RawContacts.CONTENT_URI, values));
        values = new ContentValues();
        values.put(ContactsContract.Data.RAW_CONTACT_ID, id);
        values.put(ContactsContract.Data.MIMETYPE, NAME_TYPE);
        values.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name);
        resolverInsert(ContactsContract.Data.CONTENT_URI, values);
        values = new ContentValues();
        values.put(ContactsContract.Data.RAW_CONTACT_ID, id);
        values.put(ContactsContract.Data.MIMETYPE, PHONE_TYPE);
        values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
        values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        resolverInsert(ContactsContract.Data.CONTENT_URI, values);
        return id;
    }

    public static void addCall(String number, int type, long date) {
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.NUMBER, number);
        values.put(CallLog.Calls.TYPE, type);
        values.put(CallLog.Calls.DATE, date);
        Cursor c = db.query("v_phones", new String[]{"display_name"}, "data1 = ?", new String[]{number}, null, null, null);
        if (c.moveToFirst()) {
            values.put(CallLog.Calls.CACHED_NAME, c.getString(0));
        }
        c.close();
        resolverInsert(CallLog.Calls.CONTENT_URI, values);
    }

    private static Uri resolverInsert(Uri uri, ContentValues values) {
        return RuntimeEnvironment.getApplication().getContentResolver().insert(uri, values);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every URI in this stub, unlike Android's contacts and call log providers,
        // which return MIME types for the URIs they serve.
        return null;
    }

    private static String[] tables(Uri uri) {
        List<String> path = uri.getPathSegments();
        String first = path.isEmpty() ? "" : path.get(0);
        if (CallLog.AUTHORITY.equals(uri.getAuthority())) {
            return first.equals("calls") ? new String[]{"calls", "calls"} : null;
        }
        if (first.equals("data")) {
            return path.size() > 1 && path.get(1).equals("phones") ? new String[]{"data", "v_phones"} : new String[]{"data", "v_data"};
        }
        if (first.equals("raw_contacts")) {
            return new String[]{"raw_contacts", "v_raw_contacts"};
        }
        if (first.equals("contacts")) {
            return new String[]{"raw_contacts", "v_contacts"};
        }
        return null;
    }

    private static String where(Uri uri, String selection) {
        String last = uri.getLastPathSegment();
        if (last == null || !last.matches("\\d+")) {
            return selection;
        }
        String byId = "_id = " + last;
        return selection == null || selection.length() == 0 ? byId : "(" + selection + ") AND " + byId;
    }

    private static String sortOrder(String sortOrder) {
        // LOCALIZED collation becomes NOCASE here, so rows sort by code point with only ASCII case
        // folded, not by the device locale as on Android.
        return sortOrder == null ? null : sortOrder.replace("COLLATE LOCALIZED", "COLLATE NOCASE");
    }

    private Uri root(Uri uri) {
        return Uri.parse("content://" + uri.getAuthority());
    }

    private void changed(Uri uri) {
        getContext().getContentResolver().notifyChange(root(uri), null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] t = tables(uri);
        if (t == null) {
            return null;
        }
        Cursor c = db.query(t[1], projection, where(uri, selection), selectionArgs, null, null, sortOrder(sortOrder));
        c.setNotificationUri(getContext().getContentResolver(), root(uri));
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String[] t = tables(uri);
        if (t == null) {
            return null;
        }
        addColumns(t[0], values);
        long id = db.insert(t[0], null, values);
        if (t[0].equals("data") && NAME_TYPE.equals(values.getAsString(ContactsContract.Data.MIMETYPE))) {
            String name = values.getAsString(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME);
            if (name == null) {
                name = (values.containsKey("data3") ? values.getAsString("data3") : "")
                        + (values.containsKey("data2") ? values.getAsString("data2") : "");
            }
            ContentValues raw = new ContentValues();
            raw.put("display_name", name);
            raw.put("sort_key", sortKey(name));
            db.update("raw_contacts", raw, "_id = ?", new String[]{values.getAsString(ContactsContract.Data.RAW_CONTACT_ID)});
        }
        changed(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String[] t = tables(uri);
        if (t == null) {
            return 0;
        }
        String sel = where(uri, selection);
        // Rows are removed at once in this stub, whereas Android's contacts provider, for a caller
        // that is not a sync adapter, only marks raw contacts as deleted.
        int count = db.delete(t[0], "_id IN (SELECT _id FROM " + t[1] + (sel == null ? "" : " WHERE " + sel) + ")", selectionArgs);
        db.delete("data", "raw_contact_id NOT IN (SELECT _id FROM raw_contacts)", null);
        changed(uri);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String[] t = tables(uri);
        if (t == null) {
            return 0;
        }
        addColumns(t[0], values);
        String sel = where(uri, selection);
        int count = db.update(t[0], values, "_id IN (SELECT _id FROM " + t[1] + (sel == null ? "" : " WHERE " + sel) + ")", selectionArgs);
        changed(uri);
        return count;
    }

    private static void addColumns(String table, ContentValues values) {
        Cursor c = db.rawQuery("SELECT * FROM " + table + " LIMIT 0", null);
        List<String> columns = new ArrayList<String>(Arrays.asList(c.getColumnNames()));
        c.close();
        for (String key : values.keySet()) {
            if (!columns.contains(key)) {
                db.execSQL("ALTER TABLE " + table + " ADD COLUMN \"" + key.replace("\"", "") + "\"");
                columns.add(key);
            }
        }
    }

    private static String sortKey(String name) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        StringBuilder sb = new StringBuilder();
        for (char ch : name.toCharArray()) {
            String[] pinyin = null;
            try {
                pinyin = PinyinHelper.toHanyuPinyinStringArray(ch, format);
            } catch (Exception e) {
            }
            if (pinyin != null && pinyin.length > 0) {
                sb.append(' ').append(pinyin[0]).append(' ').append(ch).append(' ');
            } else {
                sb.append(ch);
            }
        }
        return sb.toString().trim().replaceAll(" +", " ");
    }
}
