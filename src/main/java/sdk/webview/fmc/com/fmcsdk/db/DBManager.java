/*
 * One shared SQLite helper on the application context, with three tables each keyed by an
 * auto-increment id. insert adds Records, getRecords returns them as string maps in id order, and
 * delete removes them by id. All three use the one writable handle from getDB, which is reopened
 * if it was closed.
 */
package sdk.webview.fmc.com.fmcsdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地数据库：离线图片(h5_image)、离线视频(h5_videos)和H5保存的数据(h5_data)
 */
public class DBManager extends SQLiteOpenHelper {
    private static final String DB_NAME = "fmc.db";
    private static final int DB_VERSION = 1;
    private static DBManager dbManager;
    private SQLiteDatabase db;

    private DBManager(Context context) {
        // The application context keeps the singleton from holding on to whichever activity
        // created it first.
        super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
    }

    public static synchronized DBManager getDBManager(Context context) {
        if (dbManager == null) {
            dbManager = new DBManager(context);
        }
        return dbManager;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE h5_image (id INTEGER PRIMARY KEY AUTOINCREMENT, ownerId TEXT, ownerObject TEXT,"
                + " ownerType TEXT, imageUrl TEXT, timeStamp TEXT, sync TEXT)");
        db.execSQL("CREATE TABLE h5_videos (id INTEGER PRIMARY KEY AUTOINCREMENT, ownerId TEXT, ownerObject TEXT,"
                + " ownerType TEXT, videoUrl TEXT, videoLocalUrl TEXT, timeStamp TEXT, sync TEXT)");
        db.execSQL("CREATE TABLE h5_data (id INTEGER PRIMARY KEY AUTOINCREMENT, dataKey TEXT, dataValue TEXT, sync TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 共用的可写数据库，调用方可在其上开启事务
     */
    public synchronized SQLiteDatabase getDB() {
        if (db == null || !db.isOpen()) {
            db = getWritableDatabase();
        }
        return db;
    }

    public long insert(Record record) {
        ContentValues values = new ContentValues();
        for (String field : record.getFields()) {
            // The id column is left out so AUTOINCREMENT assigns it; insert returns that new row
            // id, or -1 on failure.
            if (!"id".equals(field)) {
                values.put(field, record.getString(field));
            }
        }
        return getDB().insert(record.getTable(), null, values);
    }

    /**
     * 按id删除记录（记录由getRecords查出）
     */
    public int delete(Record record) {
        return getDB().delete(record.getTable(), "id=?", new String[]{record.getString("id")});
    }

    /**
     * @param where 查询条件，null为全部记录；值以?占位，由args传入
     */
    public List<Record> getRecords(String table, String where, String... args) {
        List<Record> records = new ArrayList<>();
        // No args means null selection arguments. Rows come back sorted by ascending id, which
        // with AUTOINCREMENT is insertion order.
        Cursor cursor = getDB().query(table, null, where, args.length == 0 ? null : args, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                Map<String, String> row = new HashMap<>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // Every column, numbers included, is read with getString. The id therefore
                    // comes back as text such as "5", which delete passes back as its argument.
                    row.put(cursor.getColumnName(i), cursor.getString(i));
                }
                Record record = new Record(table);
                record.setValue(row);
                records.add(record);
            }
        } finally {
            cursor.close();
        }
        return records;
    }
}
