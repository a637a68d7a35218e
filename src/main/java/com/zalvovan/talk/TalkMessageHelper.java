/*
 * Stores chat-room messages and notice messages in a per-game SQLite database, and serves reads,
 * keyword searches and age-based purges over them. Each room gets its own message table plus a
 * full-text table whose docid equals the message index, and a delete trigger keeps the two in
 * step. Notices share one table keyed by notice type, selected player, selected character and
 * index. A registry table records which tables exist; every public operation consults it, and
 * tables are created lazily on the first insert. All public operations run on one single-thread
 * executor and report results through the registered TalkMessageListener, except the purge, which
 * reports nothing.
 */
package com.zalvovan.talk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.zalvovan.Configuration;
import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.Talk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Owns one DBHelper and the two database handles it opens in the constructor. After construction
 * only tasks on the worker thread touch those handles, because every private helper is reached
 * from inside such a task.
 */
public class TalkMessageHelper {
    /**
     * Tag used by every Log.d call here; the canonical name is the fully qualified class name.
     */
    private String TAG = TalkMessageHelper.class.getCanonicalName();

    /**
     * Opens the SQLite file and owns its schema. A new file gets only the registry table; room and
     * notice tables are created later, on demand.
     */
    public class DBHelper extends SQLiteOpenHelper {

        /**
         * Changing this value makes SQLiteOpenHelper call onUpgrade or onDowngrade, and both wipe
         * every table, so stored messages are discarded on any version change.
         */
        public static final int DATABASE_VERSION = 2;
        public static final String DATABASE_NAME = "Zalvovan.Talk";


        /**
         * The registry is keyed by table name, so inserting an already registered name fails on
         * the primary key and leaves a single row for it.
         */
        private static final String SQL_CREATE_TABLELIST_ENTRIES =
                "CREATE TABLE " + TableListEntry.TABLE_NAME + " (" +
                        TableListEntry.COLUMN_NAME_TABLE_NAME + " TEXT PRIMARY KEY," +
                        TableListEntry.COLUMN_NAME_ROOMTAG + " TEXT)";

        /**
         * The game code is appended to the file name, so for a game code g the file is
         * Zalvovan.Talk_g.db and each game code keeps its own separate message store.
         */
        public DBHelper(Context context) {
            super(context, DATABASE_NAME + "_" + Configuration.getGameCode() + ".db", null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(SQL_CREATE_TABLELIST_ENTRIES);
        }

        /**
         * Upgrade resets the store instead of migrating it: every table named in sqlite_master is
         * dropped and only the registry is rebuilt. Because the registry then lists nothing,
         * isTableList reports every room as missing. The next insert recreates a room's tables,
         * and reads fail until that happens.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Names are gathered and the cursor is closed before the drop loop begins, so the
            // schema is never changed while sqlite_master is still being read.
            List<String> tables = new ArrayList<>();
            Cursor c = null;
            try{
                c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
                while (c.moveToNext()) {
                    tables.add(c.getString(0));
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }

            // Each name is quoted because room table names contain arbitrary room tags. IF EXISTS
            // lets the loop carry on when a listed table is already gone by the time it is
            // reached.
            for (String table : tables) {
                db.execSQL("DROP TABLE IF EXISTS " + quoteIdentifier(table));
            }
            onCreate(db);
        }

        /**
         * A downgrade takes the same path as an upgrade, so opening the file with a lower
         * DATABASE_VERSION also empties it instead of raising the exception SQLiteOpenHelper
         * throws by default.
         */
        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            onUpgrade(db, oldVersion, newVersion);
        }
    }

    /**
     * Its only use in this class is opening the two handles below.
     */
    DBHelper dbHelper;
    /**
     * Carries every schema change, insert and delete, including the batch transactions in
     * insertMessage and insertNoticeMessage.
     */
    private SQLiteDatabase writableDatabase;
    /**
     * Carries registry lookups, reads and searches.
     */
    private SQLiteDatabase readableDatabase;

    /**
     * One worker thread runs the queued tasks one at a time, in submission order. So a read queued
     * after an insert sees that insert's rows, and the check-then-create of a table never overlaps
     * another task of this helper. Listener callbacks therefore arrive on this thread, not the
     * caller's.
     */
    private ExecutorService dataExecutor = Executors.newSingleThreadExecutor();

    /**
     * Column names shared by the room message tables and the notice table. The index column is the
     * primary key of room tables and the docid of their full-text rows.
     */
    public static class MessageEntry implements BaseColumns {
        public static final String COLUMN_NAME_PLAYER_ID = "playerID";
        public static final String COLUMN_NAME_CHARACTER_ID = "characterID";
        public static final String COLUMN_NAME_INDEX = "messageIndex";
        public static final String COLUMN_NAME_PAYLOAD = "payload";
        public static final String COLUMN_NAME_EXTRA_DATA = "extraData";
        public static final String COLUMN_NAME_MESSAGE_TYPE = "messageType";
        public static final String COLUMN_NAME_CONTENT_TYPE = "contentType";
        public static final String COLUMN_NAME_LANG = "lang";
        public static final String COLUMN_NAME_TIMESTAMP = "timestamp";
        public static final String COLUMN_NAME_ORIGIN_PAYLOAD = "originPayload";
    }

    /**
     * Extra columns that only the notice table has. Together with the message index they form its
     * primary key, so the same index can be stored once for each combination of notice type,
     * selected player and selected character.
     */
    public static class NoticeMessageEntry implements BaseColumns {
        private static final String COLUMN_NAME_NOTICE_TYPE = "noticeType";
        private static final String COLUMN_NAME_SELECT_PID = "selectPID";
        private static final String COLUMN_NAME_SELECT_CID = "selectCID";
    }

    /**
     * Columns of the registry table. Each row names a created table and, for room tables, the room
     * tag it belongs to; the notice table is registered with an empty tag.
     */
    public static class TableListEntry implements BaseColumns {
        public static final String TABLE_NAME = "TableList";
        public static final String COLUMN_NAME_TABLE_NAME = "myTableName";
        public static final String COLUMN_NAME_ROOMTAG = "roomTag";
    }

    /**
     * Both handles are opened here on the caller's thread, so the first construction may run
     * onCreate or onUpgrade before any task is queued.
     */
    public TalkMessageHelper(Context context) {
        dbHelper = new DBHelper(context);
        writableDatabase = dbHelper.getWritableDatabase();
        readableDatabase = dbHelper.getReadableDatabase();
    }

    /**
     * Builds the three objects a room needs (the message table, its full-text table and the delete
     * trigger), then registers their names. Null or empty room tags return without doing anything.
     * messageIndex is declared INTEGER and is the sole primary key, so it acts as the message
     * table's rowid, which is the same number used as the full-text docid.
     */
    private void createMessageTable(Talk.TalkRoomID talkRoomID) {
        if (talkRoomID == null) {
            return;
        }

        if (TextUtils.isEmpty(talkRoomID.getRoomTag())) {
            return;
        }

        String roomTag = talkRoomID.getRoomTag();
        String messageTableName = getMessageTableName(roomTag);
        String ftsMessageTableName = getFtsMessageTableName(roomTag);

        Log.d(TAG, "createMessageTable: " + messageTableName);

        String messageTable = quoteIdentifier(messageTableName);
        String ftsMessageTable = quoteIdentifier(ftsMessageTableName);
        // The content= option takes a string literal, not an identifier, so the name is
        // single-quoted with any embedded single quote doubled. For example, tag ab'c gives
        // 'Message_ab''c'.
        String contentTableLiteral = "'" + messageTableName.replace("'", "''") + "'";

        String sql_create_message_table =
                "CREATE TABLE IF NOT EXISTS " + messageTable + " (" +
                        MessageEntry.COLUMN_NAME_PLAYER_ID + " TEXT, " +
                        MessageEntry.COLUMN_NAME_CHARACTER_ID + " TEXT, " +
                        MessageEntry.COLUMN_NAME_INDEX + " INTEGER, " +
                        MessageEntry.COLUMN_NAME_PAYLOAD + " TEXT," +
                        MessageEntry.COLUMN_NAME_EXTRA_DATA + " TEXT, " +
                        MessageEntry.COLUMN_NAME_MESSAGE_TYPE + " INTEGER, " +
                        MessageEntry.COLUMN_NAME_CONTENT_TYPE + " INTEGER, " +
                        MessageEntry.COLUMN_NAME_LANG + " TEXT, " +
                        MessageEntry.COLUMN_NAME_TIMESTAMP + " INTEGER," +
                        MessageEntry.COLUMN_NAME_ORIGIN_PAYLOAD + " TEXT, " +
                        "PRIMARY KEY(" + MessageEntry.COLUMN_NAME_INDEX + ")" +
                        ")";

        String sql_create_fts_message_table = "";
        // On API level 15 and below the full-text table is declared with fts3 and without IF NOT
        // EXISTS; later levels use fts4 with IF NOT EXISTS. Both index the payload and timestamp
        // columns.
        if (Build.VERSION.SDK_INT <= 15) {
            sql_create_fts_message_table = "CREATE VIRTUAL TABLE " + ftsMessageTable + " USING fts3 (content=" + contentTableLiteral + ", " +
                    MessageEntry.COLUMN_NAME_PAYLOAD + ", " +
                    MessageEntry.COLUMN_NAME_TIMESTAMP + ")";
        } else {
            sql_create_fts_message_table = "CREATE VIRTUAL TABLE IF NOT EXISTS " + ftsMessageTable + " USING fts4 (content=" + contentTableLiteral + ", " +
                    MessageEntry.COLUMN_NAME_PAYLOAD + ", " +
                    MessageEntry.COLUMN_NAME_TIMESTAMP + ")";
        }
        // Before a message row is deleted, the trigger deletes the full-text row whose docid is
        // that row's messageIndex. This keeps the full-text table in step with insertMessage's
        // delete-then-replace and with deleteOldMessages. The trigger's name is the message table
        // name plus _bd, quoted.
        String sql_create_trigger =
                "CREATE TRIGGER IF NOT EXISTS " + quoteIdentifier(messageTableName + "_bd") + " BEFORE DELETE ON " + messageTable + " FOR EACH ROW BEGIN DELETE FROM " +
                        ftsMessageTable + " WHERE docid=old.messageIndex; END;";
        // The trigger is attached to the message table, so the message table has to be created
        // before the trigger statement runs.
        writableDatabase.execSQL(sql_create_message_table);
        writableDatabase.execSQL(sql_create_fts_message_table);
        writableDatabase.execSQL(sql_create_trigger);
        // Registration comes last, because execSQL throws on failure; a room is therefore listed
        // only after all three statements succeeded.
        insertRoomTagTableList(talkRoomID);
    }

    /**
     * Creates the single notice table shared by all notice types and registers it. Its name is a
     * fixed constant with no quotes or spaces, so it is used unquoted here and in later queries.
     */
    private void createNoticeMessageTable() {
        String messageTableName = getNoticeMessageTableName();
        Log.d(TAG, "createNoticeMessageTable: " + messageTableName);

        String sql_create_message_table =
                "CREATE TABLE IF NOT EXISTS " + messageTableName + " (" +
                        NoticeMessageEntry.COLUMN_NAME_NOTICE_TYPE + " INTEGER, " +
                        NoticeMessageEntry.COLUMN_NAME_SELECT_PID + " TEXT, " +
                        NoticeMessageEntry.COLUMN_NAME_SELECT_CID + " TEXT, " +
                        MessageEntry.COLUMN_NAME_PLAYER_ID + " TEXT, " +
                        MessageEntry.COLUMN_NAME_CHARACTER_ID + " TEXT, " +
                        MessageEntry.COLUMN_NAME_INDEX + " INTEGER, " +
                        MessageEntry.COLUMN_NAME_PAYLOAD + " TEXT," +
                        MessageEntry.COLUMN_NAME_EXTRA_DATA + " TEXT, " +
                        MessageEntry.COLUMN_NAME_MESSAGE_TYPE + " INTEGER, " +
                        MessageEntry.COLUMN_NAME_CONTENT_TYPE + " INTEGER, " +
                        MessageEntry.COLUMN_NAME_LANG + " TEXT, " +
                        MessageEntry.COLUMN_NAME_TIMESTAMP + " INTEGER, " +
                        MessageEntry.COLUMN_NAME_ORIGIN_PAYLOAD + " TEXT, " +
                        "PRIMARY KEY(" + NoticeMessageEntry.COLUMN_NAME_NOTICE_TYPE + ", " +
                        NoticeMessageEntry.COLUMN_NAME_SELECT_PID + ", " +
                        NoticeMessageEntry.COLUMN_NAME_SELECT_CID + ", " +
                        MessageEntry.COLUMN_NAME_INDEX + ")" +
                        ")";

        writableDatabase.execSQL(sql_create_message_table);
        // Registered with an empty room tag, which keeps it among the tables that
        // deleteOldMessages purges.
        insertTableList(messageTableName);
    }

    /**
     * Drops a room's message table and full-text table, then removes both names from the registry
     * so a later insert recreates them. SQLite drops the delete trigger together with its table.
     * Null or empty tags are ignored.
     */
    private void dropMessageTable(Talk.TalkRoomID talkRoomID) {
        if (talkRoomID == null) {
            return;
        }

        if (TextUtils.isEmpty(talkRoomID.getRoomTag())) {
            return;
        }

        String roomTag = talkRoomID.getRoomTag();
        String messageTableName = getMessageTableName(roomTag);
        String ftsMessageTableName = getFtsMessageTableName(roomTag);
        Log.d(TAG, "dropMessageTable: " + messageTableName);

        String sql_drop_message_table = "DROP TABLE IF EXISTS " + quoteIdentifier(messageTableName);
        String sql_drop_fts_message_table = "DROP TABLE IF EXISTS " + quoteIdentifier(ftsMessageTableName);
        writableDatabase.execSQL(sql_drop_message_table);
        writableDatabase.execSQL(sql_drop_fts_message_table);

        deleteRoomTagTableList(talkRoomID);
    }

    /**
     * Registers both the message table name and the full-text table name, so getTableList returns
     * both.
     */
    private void insertRoomTagTableList(Talk.TalkRoomID talkRoomID) {
        if (talkRoomID == null) {
            return;
        }

        if (TextUtils.isEmpty(talkRoomID.getRoomTag())) {
            return;
        }

        String roomTag = talkRoomID.getRoomTag();

        String messageTableName = getMessageTableName(roomTag);
        String ftsMessageTableName = getFtsMessageTableName(roomTag);

        ContentValues messageValues = new ContentValues();
        messageValues.put(TableListEntry.COLUMN_NAME_TABLE_NAME, messageTableName);
        messageValues.put(TableListEntry.COLUMN_NAME_ROOMTAG, roomTag);

        ContentValues ftsMessageValues = new ContentValues();
        ftsMessageValues.put(TableListEntry.COLUMN_NAME_TABLE_NAME, ftsMessageTableName);
        ftsMessageValues.put(TableListEntry.COLUMN_NAME_ROOMTAG, roomTag);

        // SQLiteDatabase.insert returns -1 instead of throwing on a constraint failure, so a name
        // that is already registered is left as it is.
        writableDatabase.insert(TableListEntry.TABLE_NAME, null, messageValues);
        writableDatabase.insert(TableListEntry.TABLE_NAME, null, ftsMessageValues);
    }

    /**
     * Registers a table that has no room tag, storing an empty string in the tag column; an empty
     * table name is ignored.
     */
    private void insertTableList(String tableName) {
        if (TextUtils.isEmpty(tableName)) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put(TableListEntry.COLUMN_NAME_TABLE_NAME, tableName);
        values.put(TableListEntry.COLUMN_NAME_ROOMTAG, "");

        writableDatabase.insert(TableListEntry.TABLE_NAME, null, values);
    }

    /**
     * Returns every registered table name, in whatever order the query yields them. The registry
     * itself is created in onCreate but never registered, so it does not appear in the list.
     */
    private List<String> getTableList() {
        String[] projection = new String[]{
                TableListEntry.COLUMN_NAME_TABLE_NAME
        };
        List<String> tableList = new ArrayList<>();

        Cursor c = null;
        try {
            c = readableDatabase.query(
                    TableListEntry.TABLE_NAME,
                    projection, null, null, null, null, null
            );

            while (c.moveToNext()) {
                tableList.add(c.getString(c.getColumnIndexOrThrow(TableListEntry.COLUMN_NAME_TABLE_NAME)));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return tableList;
    }

    /**
     * Removes both registry rows of a room in one statement: the OR clause matches the message
     * table name and the full-text table name, which are passed as bound arguments. Null or empty
     * tags are ignored.
     */
    private void deleteRoomTagTableList(Talk.TalkRoomID talkRoomID) {
        if (talkRoomID == null) {
            return;
        }

        if (TextUtils.isEmpty(talkRoomID.getRoomTag())) {
            return;
        }

        String roomTag = talkRoomID.getRoomTag();

        String messageTableName = getMessageTableName(roomTag);
        String ftsMessageTableName = getFtsMessageTableName(roomTag);

        String whereClause = TableListEntry.COLUMN_NAME_TABLE_NAME + " = ?" +
                " OR " +
                TableListEntry.COLUMN_NAME_TABLE_NAME + " = ?";

        String[] whereArgs = new String[]{messageTableName, ftsMessageTableName};

        writableDatabase.delete(TableListEntry.TABLE_NAME, whereClause, whereArgs);
    }

    /**
     * Decides whether a table exists by looking in the registry, not in sqlite_master. A table
     * present in the file but not registered therefore counts as missing.
     */
    private boolean isTableList(String tableName) {
        String[] projection = new String[]{
                TableListEntry.COLUMN_NAME_TABLE_NAME
        };
        String selection =
                TableListEntry.COLUMN_NAME_TABLE_NAME + " = ?";
        String[] selectionArgs = new String[]{tableName};

        int count = 0;
        Cursor c = null;
        try {
            c = readableDatabase.query(
                    TableListEntry.TABLE_NAME,
                    projection,
                    selection,
                    selectionArgs,
                    null, null, null
            );

            // Only the number of matching rows matters here; because the name is the primary key,
            // that number is 0 or 1.
            count = c.getCount();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return (count > 0);
    }

    /**
     * Receives every result. Tasks call it on the worker thread without checking it first, so it
     * has to be set before the first task runs.
     */
    private TalkMessageListener listener;

    /**
     * Insert callbacks carry an index: -1 means the room or notice type was rejected, -2 means an
     * empty list, and any other value is the index of the last non-null message. Read callbacks
     * carry a map that holds a Result under the key result. Search callbacks carry that map, the
     * message list and the caller's sequence.
     */
    public interface TalkMessageListener {
        void onInsertMessage(long lastIndex);

        void onReadMessage(Map<String, Object> result);

        void onSearchMessage(Map<String, Object> result, List<Talk.TalkMessage> talkMessageList, long sequence);

        void onInsertNoticeMessage(long lastIndex);

        void onReadNoticeMessage(Map<String, Object> result);
    }

    /**
     * Replaces any earlier listener. Queued tasks read the field when they run, so they report to
     * whichever listener is set at that moment.
     */
    public void setTalkMessageListener(TalkMessageListener listener) {
        this.listener = listener;
    }

    /**
     * 톡방 메시지 삽입
     *
     * @param talkRoomID 톡방 ID
     * @param messages   메시지
     */
    public void insertMessage(final Talk.TalkRoomID talkRoomID, final List<Talk.TalkMessage> messages) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // A null room or an empty tag reports -1 and touches no table.
                if (talkRoomID == null) {
                    listener.onInsertMessage(-1);
                    return;
                }

                if (TextUtils.isEmpty(talkRoomID.getRoomTag())) {
                    listener.onInsertMessage(-1);
                    return;
                }

                String roomTag = talkRoomID.getRoomTag();
                String messageTableName = getMessageTableName(roomTag);
                String ftsMessageTableName = getFtsMessageTableName(roomTag);

                // The room's tables are created before the empty-list check, so even a call with
                // no messages leaves them created and registered.
                if (isTableList(messageTableName) == false) {
                    createMessageTable(talkRoomID);
                }

                // -2 reports that nothing was written because the list was null or empty.
                if (messages == null || messages.size() == 0) {
                    listener.onInsertMessage(-2);
                    return;
                }

                // Starts at -2, so a list whose elements are all null reports the same value as an
                // empty list.
                long lastIndex = -2;
                // Every row of the batch is written inside one transaction, committed once after
                // the loop.
                writableDatabase.beginTransaction();
                for (Talk.TalkMessage message : messages) {
                    // lastIndex is updated before the user check, so a message without a user is
                    // skipped but still sets the reported index.
                    if (message != null) lastIndex = message.getIndex();
                    ContentValues messageValues = new ContentValues();

                    if (message == null || message.getUser() == null) {
                        continue;
                    }

                    messageValues.put(MessageEntry.COLUMN_NAME_PLAYER_ID, message.getUser().getPlayerID());
                    messageValues.put(MessageEntry.COLUMN_NAME_CHARACTER_ID, message.getUser().getCharacterID());
                    messageValues.put(MessageEntry.COLUMN_NAME_INDEX, message.getIndex());
                    messageValues.put(MessageEntry.COLUMN_NAME_PAYLOAD, message.getPayload());
                    messageValues.put(MessageEntry.COLUMN_NAME_EXTRA_DATA, message.getExtraData());
                    messageValues.put(MessageEntry.COLUMN_NAME_MESSAGE_TYPE,message.getMessageType());
                    messageValues.put(MessageEntry.COLUMN_NAME_CONTENT_TYPE, message.getContentType());
                    messageValues.put(MessageEntry.COLUMN_NAME_LANG, message.getLang());
                    messageValues.put(MessageEntry.COLUMN_NAME_TIMESTAMP, message.getTimestamp());
                    messageValues.put(MessageEntry.COLUMN_NAME_ORIGIN_PAYLOAD, message.getOriginPayload());

                    // Any existing row with the same index is deleted first, so the delete trigger
                    // clears its full-text row, and the new one is then stored, so resending a
                    // message overwrites it. The result is -1 on failure.
                    writableDatabase.delete(quoteIdentifier(messageTableName), MessageEntry.COLUMN_NAME_INDEX + " = ?", new String[]{String.valueOf(message.getIndex())});
                    long messageRowID = writableDatabase.replace(quoteIdentifier(messageTableName), null, messageValues);
                    // replace returns the new rowid, which for this table equals the message
                    // index, or -1 on failure. Only a stored row gets a full-text row. A message
                    // whose index is 0 also gets no full-text row, because its rowid 0 is not
                    // greater than 0.
                    if (messageRowID > 0) {

                        ContentValues ftsMessageValues = new ContentValues();
                        // The docid ties the full-text row to the message row, which lets
                        // searchMessage map MATCH hits back through messageIndex IN (SELECT docid
                        // ...).
                        ftsMessageValues.put("docid", message.getIndex());
                        ftsMessageValues.put(MessageEntry.COLUMN_NAME_PAYLOAD, message.getPayload());
                    ftsMessageValues.put(MessageEntry.COLUMN_NAME_TIMESTAMP, message.getTimestamp());

                        writableDatabase.replace(quoteIdentifier(ftsMessageTableName), null, ftsMessageValues);
                    }
                }
                // Marking the transaction successful before endTransaction commits all rows
                // together; without this call, endTransaction rolls the whole batch back.
                writableDatabase.setTransactionSuccessful();

                writableDatabase.endTransaction();

                Log.d(TAG, "insertMessage: " + messageTableName);
                // The value reported is the index of the last non-null list element, taken as
                // given. It is not the highest index actually written.
                listener.onInsertMessage(lastIndex);
            }
        };
        // The caller returns at once; the outcome arrives later, only through onInsertMessage.
        dataExecutor.execute(runnable);
    }

    /**
     * 톡방 메시지 읽기
     *
     * @param talkRoomID      톡방 ID
     * @param index           읽기 시작 시점
     * @param count           읽기 개수
     * @param forwardOrder    순차 순위
     * @param isConditionCheck 조건 체크 여부
     * @param sequence        시퀀스
     */
    public void readMessage(final Talk.TalkRoomID talkRoomID, final long index, final int count,
                            final boolean forwardOrder, final boolean originMessage,
                            final boolean isConditionCheck, final long sequence) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The request's own values go into the map first, so every early failure shows
                // which read it answers. The success path replaces the map and drops these values.
                Map<String, Object> resultMap = new HashMap<>();
                resultMap.put("talkRoomID", talkRoomID);
                resultMap.put("index", index);
                resultMap.put("count", count);
                resultMap.put("forwardOrder", forwardOrder);
                resultMap.put("originMessage", originMessage);
                resultMap.put("sequence", sequence);

                if (talkRoomID == null) {
                    Result errResult = new Result(65538, "talkRoomID is null");
                    resultMap.put("result", errResult);
                    listener.onReadMessage(resultMap);
                    return;
                }

                if (TextUtils.isEmpty(talkRoomID.getRoomTag())) {
                    Result errResult = new Result(65538, "talkRoomID.roomTag is null or empty");
                    resultMap.put("result", errResult);
                    listener.onReadMessage(resultMap);
                    return;
                }

                String roomTag = talkRoomID.getRoomTag();
                String messageTableName = getMessageTableName(roomTag);

                // A room that was never written to has no registered table, so the read fails
                // rather than returning an empty list.
                if (isTableList(messageTableName) == false) {
                    resultMap.put("result", new Result(65538, "Message table is not exist"));
                    listener.onReadMessage(resultMap);
                    return;
                }

                String orderBy = "";
                long startIndex = 0;
                long endIndex = 0;
                // The window always spans count indexes, starting at index when forward and ending
                // at it when backward. For example, forward with index 10 and count 5 gives 10..14
                // ascending, and backward with index 14 and count 5 gives 10..14 descending.
                if (forwardOrder) {
                    orderBy = "ASC";
                    startIndex = index;
                    endIndex = (index + count) - 1;
                } else {
                    orderBy = "DESC";
                    endIndex = index;
                    startIndex = endIndex - count + 1;
                }

                // A negative start is clamped to 1. For example, backward with index 3 and count 5
                // gives start -1, so the window becomes 1..3.
                if (startIndex < 0) {
                    startIndex = 1;
                }

                String[] projection = new String[]{
                        MessageEntry.COLUMN_NAME_PLAYER_ID,
                        MessageEntry.COLUMN_NAME_CHARACTER_ID,
                        MessageEntry.COLUMN_NAME_INDEX,
                        MessageEntry.COLUMN_NAME_PAYLOAD,
                        MessageEntry.COLUMN_NAME_EXTRA_DATA,
                        MessageEntry.COLUMN_NAME_MESSAGE_TYPE,
                        MessageEntry.COLUMN_NAME_CONTENT_TYPE,
                        MessageEntry.COLUMN_NAME_LANG,
                        MessageEntry.COLUMN_NAME_TIMESTAMP,
                        MessageEntry.COLUMN_NAME_ORIGIN_PAYLOAD
                };
                // The bounds are numbers computed above, so they are written into the SQL text
                // rather than bound as arguments.
                String selection = MessageEntry.COLUMN_NAME_INDEX + " >= " + startIndex + " AND " + MessageEntry.COLUMN_NAME_INDEX + " <= " + endIndex;
                String sortOrder = MessageEntry.COLUMN_NAME_INDEX + " " + orderBy;

                List<Talk.TalkMessage> messageList = new ArrayList<>();
                Cursor c = null;
                try {
                    c = readableDatabase.query(
                            quoteIdentifier(messageTableName),
                            projection,
                            selection,
                            null,
                            null, null, sortOrder
                    );

                    // With condition checking, the read succeeds only if the stored rows form a
                    // gapless run covering the whole window. Otherwise it reports, through
                    // changeIndex and changeCount, which range the caller should fetch instead.
                    if (isConditionCheck) {
                        long matchStartIndex = startIndex;
                        long matchEndIndex = endIndex;
                        // Rows are sorted by index, so the last row holds the largest index when
                        // ascending and the smallest when descending. An empty cursor leaves both
                        // bounds at the window's ends.
                        if (c.moveToLast()) {
                            if (forwardOrder) {
                                matchEndIndex = c.getLong(c.getColumnIndexOrThrow(MessageEntry.COLUMN_NAME_INDEX));
                            } else {
                                matchStartIndex = c.getLong(c.getColumnIndexOrThrow(MessageEntry.COLUMN_NAME_INDEX));
                            }
                        }
                        // The first row gives the other end of the stored run, and leaves the
                        // cursor positioned on it.
                        if (c.moveToFirst()) {
                            if (forwardOrder) {
                                matchStartIndex = c.getLong(c.getColumnIndexOrThrow(MessageEntry.COLUMN_NAME_INDEX));
                            } else {
                                matchEndIndex = c.getLong(c.getColumnIndexOrThrow(MessageEntry.COLUMN_NAME_INDEX));
                            }
                        }
                        // Stepping back to before the first row lets the while loop below start
                        // with moveToNext on the first row instead of skipping it.
                        c.moveToPrevious();

                        Log.d(TAG, "data Match Count: " + c.getCount() + ", " + (matchEndIndex - matchStartIndex + 1));

                        // Indexes are unique, so fewer rows than the span from smallest to largest
                        // index means a gap inside; for example, rows 10, 11 and 14 give span 5
                        // but count 3. In that case the original request is reported back
                        // unchanged. An empty cursor also lands here, because its count is 0 while
                        // the span is the window size.
                        if (c.getCount() != matchEndIndex - matchStartIndex + 1) {
                            resultMap.put("result", new Result(65538, "message is not match"));

                            resultMap.put("changeIndex", index);
                            resultMap.put("changeCount", count);
                            listener.onReadMessage(resultMap);
                            return;
                        }

                        // From here on the rows are gapless, but they may not reach both ends of
                        // the window.
                        if ((startIndex != matchStartIndex) || (endIndex != matchEndIndex)) {
                            resultMap.put("result", new Result(65538, "message is not match"));
                            Log.d(TAG, "index: " + startIndex + ", " + matchStartIndex + ", " + endIndex + ", " + matchEndIndex);

                            // If only the end falls short, the missing tail is reported: window
                            // 10..14 with rows 10..12 gives changeIndex 13 forward or 14 backward,
                            // with changeCount 2. If only the start falls short, the missing head
                            // is reported: rows 12..14 give changeIndex 10 forward or 11 backward,
                            // again with count 2.
                            if (startIndex == matchStartIndex) {
                                if (forwardOrder) {
                                    resultMap.put("changeIndex", matchEndIndex + 1);
                                } else {
                                    resultMap.put("changeIndex", endIndex);
                                }
                                resultMap.put("changeCount", (int) (endIndex - matchEndIndex));
                            } else if (endIndex == matchEndIndex) {
                                if (forwardOrder) {
                                    resultMap.put("changeIndex", startIndex);
                                } else {
                                    resultMap.put("changeIndex", matchStartIndex - 1);
                                }
                                resultMap.put("changeCount", (int) (matchStartIndex - startIndex));
                            } else {
                                // Both ends fall short, so the original index and count are
                                // reported unchanged.
                                resultMap.put("changeIndex", index);
                                resultMap.put("changeCount", count);
                            }
                            listener.onReadMessage(resultMap);
                            return;
                        }
                    }

                    // Reached when no check was asked for or the check passed; rows are read in
                    // the requested order.
                    while (c.moveToNext()) {
                        String playerId = c.getString(c.getColumnIndexOrThrow(MessageEntry.COLUMN_NAME_PLAYER_ID));
                        String characterId = c.getString(c.getColumnIndexOrThrow(MessageEntry.COLUMN_NAME_CHARACTER_ID));
                        long msgIndex = c.getLong(c.getColumnIndexOrThrow(MessageEntry.COLUMN_NAME_INDEX));
                        String payload = c.getString(c.getColumnIndexOrThrow(MessageEntry.COLUMN_NAME_PAYLOAD));
                        String extraData = c.getString(c.getColumnIndexOrThrow(MessageEntry.COLUMN_NAME_EXTRA_DATA));
                        int messageType = c.getInt(c.getColumnIndexOrThrow(MessageEntry.COLUMN_NAME_MESSAGE_TYPE));
                        int contentType = c.getInt(c.getColumnIndexOrThrow(MessageEntry.COLUMN_NAME_CONTENT_TYPE));
                        String lang = c.getString(c.getColumnIndexOrThrow(MessageEntry.COLUMN_NAME_LANG));
                        long timestamp = c.getLong(c.getColumnIndexOrThrow(MessageEntry.COLUMN_NAME_TIMESTAMP));

                        Talk.TalkUser talkUser = new Talk.TalkUser();
                        talkUser.setPlayerID(playerId);
                        talkUser.setCharacterID(characterId);
                        Talk.TalkMessage message = new Talk.TalkMessage();

                        message.setTalkUser(talkUser);
                        message.setIndex(msgIndex);
                        message.setPayload(payload);
                        message.setExtraData(extraData);
                        message.setMessageType(messageType);
                        message.setContentType(contentType);
                        message.setLang(lang);
                        message.setTimestamp(timestamp);
                        // The original payload is filled in only when asked for; otherwise it
                        // stays as the new TalkMessage left it.
                        if (originMessage) {
                            message.setOriginPayload(c.getString(c.getColumnIndexOrThrow(MessageEntry.COLUMN_NAME_ORIGIN_PAYLOAD)));
                        }
                        messageList.add(message);
                    }
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }

                // The success map holds only the result, a new room ID carrying just the room tag,
                // the message list and the sequence; the request's index, count and flags are not
                // echoed.
                resultMap = new HashMap<>();
                Talk.TalkRoomID roomID = new Talk.TalkRoomID();
                roomID.setRoomTag(roomTag);
                resultMap.put("result", new Result(0, "Success"));
                resultMap.put("talkRoomID", roomID);
                resultMap.put("talkMessageList", messageList);
                resultMap.put("sequence", sequence);
                Log.d(TAG, "readMessage: " + messageTableName + ", " + messageList.size());
                listener.onReadMessage(resultMap);
            }
        };
        dataExecutor.execute(runnable);
    }

    /**
     * 오래된 메시지 삭제
     *
     * @param day 기간 (ex. 30일 이전 메시지 모두 삭제)
     */
    public void deleteOldMessages(final int day){
        // Applies to every registered message table and the notice table. Full-text tables are
        // skipped, because the delete trigger removes their rows.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "deleteDay: " + day);
                // The registry drives the purge, so a table present in the file but not registered
                // is left untouched.
                List<String> tableList = getTableList();
                for (String table : tableList) {
                    // getFtsMessageTableName with an empty tag yields the bare FTSMessage_ prefix;
                    // Message_ names and Notice_Message do not start with it.
                    if (table.startsWith(getFtsMessageTableName(""))) {
                        continue;
                    }
                    // Timestamps are treated as milliseconds since the epoch and divided by 1000
                    // for unixepoch. With day 30, rows stamped 30 or more days before now are
                    // removed. A row with a null timestamp stays, because its comparison yields
                    // null.
                    String sql = "DELETE FROM " + quoteIdentifier(table) + " WHERE datetime(timestamp/1000, 'unixepoch') <= datetime('now','-" + day + " day')";
                    writableDatabase.execSQL(sql);
                }
            }
        };
        // No callback reports completion, but a task queued later on the same executor runs only
        // after the purge has finished.
        dataExecutor.execute(runnable);
    }

    /**
     * 메시지 키워드 검색
     *
     * @param talkRoomID    톡방 ID
     * @param keyword       검색 키워드
     * @param index         검색 기준점
     * @param count         요청 개수
     * @param likeSearch    like문 사용 여부
     * @param forwardOrder  순차 순위
     * @param sequence      시퀀스
     */
    public void searchMessage(final Talk.TalkRoomID talkRoomID, final String keyword, final long index,
                              final int count, final boolean likeSearch, final boolean forwardOrder, final long sequence) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Every early failure reports an empty list together with the caller's talkRoomID,
                // which here is null.
                if (talkRoomID == null) {
                    Result result = new Result(65538, "talkRoomID is null");
                    Map<String, Object> resultMap = new HashMap<>();
                    List<Talk.TalkMessage> messageList = new ArrayList<>();
                    resultMap.put("result", result);
                    resultMap.put("talkRoomID", talkRoomID);
                    listener.onSearchMessage(resultMap, messageList, sequence);
                    return;
                }

                if (TextUtils.isEmpty(talkRoomID.getRoomTag())) {
                    Result result = new Result(65538, "talkRoomID.roomTag is null or empty");
                    Map<String, Object> resultMap = new HashMap<>();
                    List<Talk.TalkMessage> messageList = new ArrayList<>();
                    resultMap.put("result", result);
                    resultMap.put("talkRoomID", talkRoomID);
                    listener.onSearchMessage(resultMap, messageList, sequence);
                    return;
                }

                String roomTag = talkRoomID.getRoomTag();
                String messageTableName = getMessageTableName(roomTag);
                String ftsMessageTableName = getFtsMessageTableName(roomTag);

                // As in readMessage, a room without a registered table fails instead of returning
                // an empty result.
                if (isTableList(messageTableName) == false) {
                    Result result = new Result(65538, "Message table is not exist");
                    Map<String, Object> resultMap = new HashMap<>();
                    List<Talk.TalkMessage> messageList = new ArrayList<>();
                    resultMap.put("result", result);
                    resultMap.put("talkRoomID", talkRoomID);
                    listener.onSearchMessage(resultMap, messageList, sequence);
                    return;
                }

                String searchKeyword = keyword;
                String compare = "";
                String orderBy = "";

                // count is widened to long and written into the LIMIT clause. index is also
                // written directly into the SQL; only the keyword is bound.
                long searchCount = count;
                // Forward takes matches at or after index in ascending order, and backward takes
                // matches at or before it in descending order. With LIMIT this selects the count
                // matches nearest to index on that side.
                if (forwardOrder) {
                    compare = " >= ";
                    orderBy = "ASC";
                } else {
                    compare = " <= ";
                    orderBy = "DESC";
                }

                StringBuilder sql = new StringBuilder();
                // The full-text path picks up to count matching docids in the subquery, then loads
                // the message rows with those indexes. The outer select has no ORDER BY, so the
                // list is sorted afterwards.
                if (likeSearch == false) {
                    sql.append("SELECT * FROM ");
                    sql.append(quoteIdentifier(messageTableName));
                    sql.append(" WHERE ");
                    sql.append(MessageEntry.COLUMN_NAME_INDEX);
                    sql.append(" IN (SELECT docid FROM ");
                    sql.append(quoteIdentifier(ftsMessageTableName));
                    sql.append(" WHERE ");
                    sql.append(quoteIdentifier(ftsMessageTableName));
                    // Putting the full-text table's own name on the left of MATCH searches all of
                    // its columns, payload and timestamp alike.
                    sql.append(" MATCH ? AND docid");
                    sql.append(compare);
                    sql.append(index);
                    sql.append(" ORDER BY docid ");
                    sql.append(orderBy);
                    sql.append(" LIMIT ");
                    sql.append(searchCount);
                    sql.append(")");
                } else {
                    // The LIKE path scans the message table's payload column directly and matches
                    // substrings, without using the full-text table.
                    sql.append("SELECT * FROM ");
                    sql.append(quoteIdentifier(messageTableName));
                    sql.append(" WHERE ");
                    sql.append(MessageEntry.COLUMN_NAME_PAYLOAD);
                    sql.append(" LIKE ? AND ");
                    sql.append(MessageEntry.COLUMN_NAME_INDEX);
                    sql.append(compare);
                    sql.append(index);
                    sql.append(" ORDER BY ");
                    sql.append(MessageEntry.COLUMN_NAME_INDEX);
                    sql.append(" ");
                    sql.append(orderBy);
                    sql.append(" LIMIT ");
                    sql.append(searchCount);
                    // The keyword is wrapped in percent signs for a substring match. A % or _
                    // inside the keyword still acts as a LIKE wildcard, and SQLite's LIKE ignores
                    // ASCII letter case by default.
                    searchKeyword = "%" + keyword + "%";
                }

                // The one bound argument fills the single ? in either query.
                String[] selectionArgs = {searchKeyword};
                Cursor c = null;

                List<Talk.TalkMessage> messageList = new ArrayList<>();
                try {
                    // An error while preparing or stepping the query, such as a MATCH expression
                    // the full-text parser rejects, surfaces as the SQLiteException handled below.
                    c = readableDatabase.rawQuery(sql.toString(), selectionArgs);

                    if (c != null) {
                        while (c.moveToNext()) {
                            String playerId = c.getString(c.getColumnIndexOrThrow(MessageEntry.COLUMN_NAME_PLAYER_ID));
                            String characterId = c.getString(c.getColumnIndexOrThrow(MessageEntry.COLUMN_NAME_CHARACTER_ID));
                            long msgIndex = c.getLong(c.getColumnIndexOrThrow(MessageEntry.COLUMN_NAME_INDEX));
                            String payload = c.getString(c.getColumnIndexOrThrow(MessageEntry.COLUMN_NAME_PAYLOAD));
                            String extraData = c.getString(c.getColumnIndexOrThrow(MessageEntry.COLUMN_NAME_EXTRA_DATA));
                            int messageType = c.getInt(c.getColumnIndexOrThrow(MessageEntry.COLUMN_NAME_MESSAGE_TYPE));
                            int contentType = c.getInt(c.getColumnIndexOrThrow(MessageEntry.COLUMN_NAME_CONTENT_TYPE));
                            String lang = c.getString(c.getColumnIndexOrThrow(MessageEntry.COLUMN_NAME_LANG));
                            long timestamp = c.getLong(c.getColumnIndexOrThrow(MessageEntry.COLUMN_NAME_TIMESTAMP));
                            // Unlike readMessage, the search always returns the original payload.
                            String originPayload = c.getString(c.getColumnIndexOrThrow(MessageEntry.COLUMN_NAME_ORIGIN_PAYLOAD));

                            Talk.TalkUser talkUser = new Talk.TalkUser();
                            talkUser.setPlayerID(playerId);
                            talkUser.setCharacterID(characterId);
                            Talk.TalkMessage message = new Talk.TalkMessage();

                            message.setTalkUser(talkUser);
                            message.setIndex(msgIndex);
                            message.setPayload(payload);
                            message.setExtraData(extraData);
                            message.setMessageType(messageType);
                            message.setContentType(contentType);
                            message.setLang(lang);
                            message.setTimestamp(timestamp);
                            message.setOriginPayload(originPayload);

                            messageList.add(message);
                        }
                    }
                } catch (SQLiteException e) {
                    // A query error reports failure with an empty list, and the finally block
                    // still closes the cursor.
                    Result result = new Result(65538, "search query failed");
                    Map<String, Object> resultMap = new HashMap<>();
                    resultMap.put("result", result);
                    resultMap.put("talkRoomID", talkRoomID);
                    listener.onSearchMessage(resultMap, new ArrayList<Talk.TalkMessage>(), sequence);
                    return;
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }

                // Results end up in descending index order whatever the direction; for example,
                // indexes 3, 7, 5 become 7, 5, 3. So a forward search still returns its highest
                // index first.
                Collections.sort(messageList, new Comparator<Talk.TalkMessage>() {
                    @Override
                    public int compare(Talk.TalkMessage t1, Talk.TalkMessage t2) {
                        if (t1.getIndex() < t2.getIndex())  return 1;
                        if(t1.getIndex() > t2.getIndex()) return -1;
                        return 0;
                    }
                });

                // As in readMessage, the returned room ID is a new object that carries only the
                // room tag.
                Result result = new Result(0, "Success");
                Map<String, Object> resultMap = new HashMap<>();
                Talk.TalkRoomID roomID = new Talk.TalkRoomID();
                roomID.setRoomTag(roomTag);
                resultMap.put("result", result);
                resultMap.put("talkRoomID", roomID);
                Log.d(TAG, "searchMessage: " + messageTableName);
                listener.onSearchMessage(resultMap, messageList, sequence);
            }
        };
        dataExecutor.execute(runnable);
    }

    /**
     * Wraps a name in double quotes and doubles any double quote inside it; for example,
     * Message_a"b becomes "Message_a""b". Room tags with spaces or symbols then still form valid
     * identifiers.
     */
    private static String quoteIdentifier(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /**
     * The room tag is appended as it is, so callers quote the result before putting it in SQL,
     * while the registry stores it unquoted. For example, tag r1 gives Message_r1.
     */
    private String getMessageTableName(String roomTag) {
        String messageTableName = "Message_" + roomTag;
        return messageTableName;
    }

    /**
     * Same scheme with the FTSMessage_ prefix. An empty tag returns the bare prefix, which
     * deleteOldMessages uses for its skip test.
     */
    private String getFtsMessageTableName(String roomTag) {
        String ftsMessageTableName = "FTSMessage_" + roomTag;
        return ftsMessageTableName;
    }

    /**
     * One fixed name for all notices, whatever the notice type or selected player.
     */
    private String getNoticeMessageTableName() {
        String ftsMessageTableName = "Notice_Message";
        return ftsMessageTableName;
    }

    /**
     * 공지 메시지 삽입
     *
     * @param selectPID   선택 플레이어 ID
     * @param selectCID   선택 캐릭터 ID
     * @param noticeType  공지 타입
     * @param messageList 메시지 목록
     */
    public void insertNoticeMessage(final String selectPID, final String selectCID, final int noticeType, final List<Talk.TalkMessage> messageList) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // A negative notice type reports -1 before any table is touched; 0 and above are
                // accepted.
                if (noticeType < 0) {
                    listener.onInsertNoticeMessage(-1);
                    return;
                }

                // The notice table is created before the empty-list check, just as room tables are
                // in insertMessage.
                String messageTableName = getNoticeMessageTableName();
                if (isTableList(messageTableName) == false) {
                    createNoticeMessageTable();
                }

                if (messageList == null || messageList.size() == 0) {
                    listener.onInsertNoticeMessage(-2);
                    return;
                }

                // Same -2 starting value and same last-non-null rule as insertMessage.
                long lastIndex = -2;
                writableDatabase.beginTransaction();
                for (Talk.TalkMessage message : messageList) {
                    if (message != null) lastIndex = message.getIndex();
                    ContentValues messageValues = new ContentValues();
                    if (message == null || message.getUser() == null) {
                        continue;
                    }

                    // Null selected IDs become empty strings. They then take part in the primary
                    // key and match readNoticeMessage, which maps nulls the same way.
                    String pid = selectPID;
                    String cid = selectCID;
                    if (pid == null)    pid = "";
                    if (cid == null)    cid = "";

                    messageValues.put(NoticeMessageEntry.COLUMN_NAME_NOTICE_TYPE, noticeType);
                    messageValues.put(NoticeMessageEntry.COLUMN_NAME_SELECT_PID, pid);
                    messageValues.put(NoticeMessageEntry.COLUMN_NAME_SELECT_CID, cid);
                    messageValues.put(MessageEntry.COLUMN_NAME_PLAYER_ID, message.getUser().getPlayerID());
                    messageValues.put(MessageEntry.COLUMN_NAME_CHARACTER_ID, message.getUser().getCharacterID());
                    messageValues.put(MessageEntry.COLUMN_NAME_INDEX, message.getIndex());
                    messageValues.put(MessageEntry.COLUMN_NAME_PAYLOAD, message.getPayload());
                    messageValues.put(MessageEntry.COLUMN_NAME_EXTRA_DATA, message.getExtraData());
                    messageValues.put(MessageEntry.COLUMN_NAME_MESSAGE_TYPE,message.getMessageType());
                    messageValues.put(MessageEntry.COLUMN_NAME_CONTENT_TYPE, message.getContentType());
                    messageValues.put(MessageEntry.COLUMN_NAME_LANG, message.getLang());
                    messageValues.put(MessageEntry.COLUMN_NAME_TIMESTAMP, message.getTimestamp());
                    messageValues.put(MessageEntry.COLUMN_NAME_ORIGIN_PAYLOAD, message.getOriginPayload());

                    // Notices have no full-text table, so replace alone is enough. A row with the
                    // same notice type, selected IDs and index is overwritten, while the same
                    // index under another key is kept.
                    writableDatabase.replace(messageTableName, null, messageValues);
                }
                writableDatabase.setTransactionSuccessful();

                writableDatabase.endTransaction();

                Log.d(TAG, "insertNoticeMessage: " + messageTableName);
                // As with room messages, the index reported is that of the last non-null list
                // element.
                listener.onInsertNoticeMessage(lastIndex);
            }
        };
        dataExecutor.execute(runnable);
    }

    /**
     * 공지 메시지 읽기
     *
     * @param selectPID       선택 플레이어 ID
     * @param selectCID       선택 캐릭터 ID
     * @param noticeType      공지 타입
     * @param index           메시지 인덱스
     * @param count           읽기 개수
     * @param forwardOrder    순차 순위
     * @param isConditionCheck 조건 체크 여부
     * @param sequence        시퀀스
     */
    public void readNoticeMessage(final String selectPID, final String selectCID, final int noticeType, final long index,
                                  final int count, final boolean forwardOrder, final boolean isConditionCheck, final long sequence) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The request values are recorded for early failures, as in readMessage. There is
                // no room check here, only the table check below.
                Map<String, Object> resultMap = new HashMap<>();
                resultMap.put("noticeType", noticeType);
                resultMap.put("index", index);
                resultMap.put("count", count);
                resultMap.put("forwardOrder", forwardOrder);
                resultMap.put("sequence", sequence);

                String messageTableName = getNoticeMessageTableName();

                if (isTableList(messageTableName) == false) {
                    resultMap.put("result", new Result(65538, "Message table is not exist"));
                    listener.onReadNoticeMessage(resultMap);
                    return;
                }

                // The window and the clamping of a negative start follow readMessage exactly:
                // forward with index 10 and count 5 reads 10..14.
                String orderBy = "";
                long startIndex = 0;
                long endIndex = 0;
                if (forwardOrder) {
                    orderBy = "ASC";
                    startIndex = index;
                    endIndex = (index + count) - 1;
                } else {
                    orderBy = "DESC";
                    endIndex = index;
                    startIndex = endIndex - count + 1;
                }

                if (startIndex < 0) {
                    startIndex = 1;
                }

                String[] projection = new String[]{
                        MessageEntry.COLUMN_NAME_PLAYER_ID,
                        MessageEntry.COLUMN_NAME_CHARACTER_ID,
                        MessageEntry.COLUMN_NAME_INDEX,
                        MessageEntry.COLUMN_NAME_PAYLOAD,
                        MessageEntry.COLUMN_NAME_EXTRA_DATA,
                        MessageEntry.COLUMN_NAME_MESSAGE_TYPE,
                        MessageEntry.COLUMN_NAME_CONTENT_TYPE,
                        MessageEntry.COLUMN_NAME_LANG,
                        MessageEntry.COLUMN_NAME_TIMESTAMP,
                        MessageEntry.COLUMN_NAME_ORIGIN_PAYLOAD
                };

                // Nulls become empty strings, to match how insertNoticeMessage stored them.
                String pid = selectPID;
                String cid = selectCID;
                if (pid == null)    pid = "";
                if (cid == null)    cid = "";

                // noticeType and the bounds are numbers written into the SQL text; only the two
                // selected IDs are bound, in the order of the ? marks.
                String selection = NoticeMessageEntry.COLUMN_NAME_NOTICE_TYPE + " = " + noticeType + " AND " +
                        NoticeMessageEntry.COLUMN_NAME_SELECT_PID + " = ? AND " + NoticeMessageEntry.COLUMN_NAME_SELECT_CID + " = ? AND " +
                        MessageEntry.COLUMN_NAME_INDEX + " >= " + startIndex + " AND " + MessageEntry.COLUMN_NAME_INDEX + " <= " + endIndex;
                String[] selectionArgs = {pid, cid};
                String sortOrder = MessageEntry.COLUMN_NAME_INDEX + " " + orderBy;

                List<Talk.TalkMessage> messageList = new ArrayList<>();
                Cursor c = null;
                try {
                    c = readableDatabase.query(
                            messageTableName,
                            projection,
                            selection,
                            selectionArgs,
                            null, null, sortOrder
                    );

                    // Runs the same gapless-window check as readMessage, over only the rows of
                    // this notice type and selected pair, with identical changeIndex and
                    // changeCount rules.
                    if (isConditionCheck) {
                        long matchStartIndex = startIndex;
                        long matchEndIndex = endIndex;
                        if (c.moveToLast()) {
                            if (forwardOrder) {
                                matchEndIndex = c.getLong(c.getColumnIndexOrThrow(MessageEntry.COLUMN_NAME_INDEX));
                            } else {
                                matchStartIndex = c.getLong(c.getColumnIndexOrThrow(MessageEntry.COLUMN_NAME_INDEX));
                            }
                        }
                        if (c.moveToFirst()) {
                            if (forwardOrder) {
                                matchStartIndex = c.getLong(c.getColumnIndexOrThrow(MessageEntry.COLUMN_NAME_INDEX));
                            } else {
                                matchEndIndex = c.getLong(c.getColumnIndexOrThrow(MessageEntry.COLUMN_NAME_INDEX));
                            }
                        }
                        // Rewinds to before the first row, so the read loop below starts at the
                        // first row.
                        c.moveToPrevious();

                        Log.d(TAG, "data Match Count: " + c.getCount() + ", " + (matchEndIndex - matchStartIndex + 1));

                        // A gap inside the stored run, or an empty result, reports the original
                        // index and count for refetching.
                        if (c.getCount() != matchEndIndex - matchStartIndex + 1) {
                            resultMap.put("result", new Result(65538, "message is not match"));

                            resultMap.put("changeIndex", index);
                            resultMap.put("changeCount", count);
                            listener.onReadNoticeMessage(resultMap);
                            return;
                        }

                        // The rows are gapless but miss an end of the window; the missing head or
                        // tail is reported exactly as in readMessage.
                        if ((startIndex != matchStartIndex) || (endIndex != matchEndIndex)) {
                            resultMap.put("result", new Result(65538, "message is not match"));
                            Log.d(TAG, "index: " + startIndex + ", " + matchStartIndex + ", " + endIndex + ", " + matchEndIndex);

                            if (startIndex == matchStartIndex) {
                                if (forwardOrder) {
                                    resultMap.put("changeIndex", matchEndIndex + 1);
                                } else {
                                    resultMap.put("changeIndex", endIndex);
                                }
                                resultMap.put("changeCount", (int) (endIndex - matchEndIndex));
                            } else if (endIndex == matchEndIndex) {
                                if (forwardOrder) {
                                    resultMap.put("changeIndex", startIndex);
                                } else {
                                    resultMap.put("changeIndex", matchStartIndex - 1);
                                }
                                resultMap.put("changeCount", (int) (matchStartIndex - startIndex));
                            } else {
                                resultMap.put("changeIndex", index);
                                resultMap.put("changeCount", count);
                            }
                            listener.onReadNoticeMessage(resultMap);
                            return;
                        }
                    }

                    // Rows arrive in the requested order; the selected IDs are not copied onto the
                    // messages.
                    while (c.moveToNext()) {
                        String playerId = c.getString(c.getColumnIndexOrThrow(MessageEntry.COLUMN_NAME_PLAYER_ID));
                        String characterId = c.getString(c.getColumnIndexOrThrow(MessageEntry.COLUMN_NAME_CHARACTER_ID));
                        long msgIndex = c.getLong(c.getColumnIndexOrThrow(MessageEntry.COLUMN_NAME_INDEX));
                        String payload = c.getString(c.getColumnIndexOrThrow(MessageEntry.COLUMN_NAME_PAYLOAD));
                        String extraData = c.getString(c.getColumnIndexOrThrow(MessageEntry.COLUMN_NAME_EXTRA_DATA));
                        int messageType = c.getInt(c.getColumnIndexOrThrow(MessageEntry.COLUMN_NAME_MESSAGE_TYPE));
                        int contentType = c.getInt(c.getColumnIndexOrThrow(MessageEntry.COLUMN_NAME_CONTENT_TYPE));
                        String lang = c.getString(c.getColumnIndexOrThrow(MessageEntry.COLUMN_NAME_LANG));
                        long timestamp = c.getLong(c.getColumnIndexOrThrow(MessageEntry.COLUMN_NAME_TIMESTAMP));

                        Talk.TalkUser talkUser = new Talk.TalkUser();
                        talkUser.setPlayerID(playerId);
                        talkUser.setCharacterID(characterId);
                        Talk.TalkMessage message = new Talk.TalkMessage();

                        message.setTalkUser(talkUser);
                        message.setIndex(msgIndex);
                        message.setPayload(payload);
                        message.setExtraData(extraData);
                        message.setMessageType(messageType);
                        message.setContentType(contentType);
                        message.setLang(lang);
                        message.setTimestamp(timestamp);

                        messageList.add(message);
                    }
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }

                // The success map has the result, noticeType, the list and the sequence, but not
                // the selected IDs or the window.
                resultMap = new HashMap<>();
                resultMap.put("result", new Result(0, "Success"));
                resultMap.put("noticeType", noticeType);
                resultMap.put("talkMessageList", messageList);
                resultMap.put("sequence", sequence);
                Log.d(TAG, "readNoticeMessage: " + messageTableName + ", " + messageList.size());
                listener.onReadNoticeMessage(resultMap);
            }
        };
        dataExecutor.execute(runnable);
    }
}
