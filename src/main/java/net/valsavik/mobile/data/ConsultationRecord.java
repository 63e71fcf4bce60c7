/*
 * Keeps per-type counters and timestamps as rows keyed by the pair of id and type, so the same id
 * can have one row for each ConsultationType. find and findAll select on that pair or on type
 * alone, insert and update share one column mapping from values(), and read turns a row back into
 * a record through the enum's name.
 */
package net.valsavik.mobile.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import net.valsavik.mobile.commons.ArticleDatabase;
import net.valsavik.mobile.data.types.ConsultationType;

import java.util.ArrayList;

/**
 * A counter or a remembered time, one per id and type: how often an item or a screen was seen,
 * whether a tip was shown. Stored in the "consultation_record" table.
 */
public class ConsultationRecord {

    public static final String TABLE = "consultation_record";

    public long id;
    public long timestamp;
    public int count;
    public ConsultationType type;

    public ConsultationRecord(long id, long timestamp, int count, ConsultationType type) {
        this.id = id;
        this.timestamp = timestamp;
        this.count = count;
        this.type = type;
    }

    public static ConsultationRecord find(Context context, long id, ConsultationType type) {
        return ArticleDatabase.first(ArticleDatabase.query(context, TABLE, ConsultationRecord::read,
                "id=? AND type=?", new String[] {String.valueOf(id), type.name()}, null, null));
    }

    public static ArrayList<ConsultationRecord> findAll(Context context, ConsultationType type) {
        return ArticleDatabase.query(context, TABLE, ConsultationRecord::read, "type=?",
                new String[] {type.name()}, null, null);
    }

    public void insert(Context context) {
        ArticleDatabase.save(context, TABLE, values());
    }

    public void update(Context context) {
        // Updates only the row whose id and type match this record; values() also writes id and
        // type, but with the same values, so the key does not move.
        ArticleDatabase.update(context, TABLE, values(), "id=? AND type=?", String.valueOf(id), type.name());
    }

    private ContentValues values() {
        ContentValues values = new ContentValues();
        values.put("id", id);
        // The enum's name(), not its ordinal, is stored, so reordering constants keeps old rows
        // readable, while renaming one makes valueOf in read fail on them.
        values.put("type", type.name());
        values.put("timestamp", timestamp);
        values.put("count", count);
        return values;
    }

    private static ConsultationRecord read(Cursor cursor) {
        return new ConsultationRecord(ArticleDatabase.readLong(cursor, "id"),
                ArticleDatabase.readLong(cursor, "timestamp"), ArticleDatabase.readInt(cursor, "count"),
                ConsultationType.valueOf(ArticleDatabase.readString(cursor, "type")));
    }
}
