/*
 * Stores bank messages in User_BankMessageDetail and reads them back as lists of string maps, with
 * paging, counting, read-flag updates and deletes. Each method takes the DaoBase lock, opens the
 * database, runs its statement, marks success or failure, and releases the lock in finally. Errors
 * inside the try are swallowed, so callers get a zero count, an empty or partial list, or no
 * change rather than an exception.
 */
package com.icbc.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class BankMessageDao extends DaoBase<Void> {

    // 获得数据库存储时间戳
    public static String toTimestamp(String displayTime) {
        String dbTime = displayTime;

        try {
            // Parses the two-line display text (date, newline, time), reformats it to
            // yyyyMMddHHmmss and parses that again, then returns the instant as epoch milliseconds
            // in decimal text; any parse failure returns the input unchanged.
            SimpleDateFormat displayFormat = new SimpleDateFormat("yyyy-MM-dd\nHH:mm:ss");
            Date dateObj = displayFormat.parse(dbTime);
            SimpleDateFormat dbFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            dateObj = dbFormat.parse(dbFormat.format(dateObj));
            dbTime = dateObj.getTime() + "";
        } catch (Exception e) {
        }

        return dbTime;
    }

    // 获得界面显示日期
    private static String toDisplayDate(String dbTime) {
        String displayTime = dbTime;

        try {
            // Reverse direction: input must match yyyyMMddHHmmss and the result puts date and time
            // on two lines; unparseable input comes back as given.
            SimpleDateFormat dbFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            Date dateObj = dbFormat.parse(dbTime);
            SimpleDateFormat displayFormat = new SimpleDateFormat("yyyy-MM-dd\nHH:mm:ss");
            displayTime = displayFormat.format(dateObj);
        } catch (Exception e) {
        }

        return displayTime;
    }

    // 获得消息数量
    public int countMessages() {
        acquireLock();
        openDatabase();
        int count = 0;
        Cursor c = null;

        try {
            // Counts by loading every row and taking the cursor size; on failure the count stays
            // 0.
            c = rawQuery("SELECT * FROM User_BankMessageDetail", null);
            count = c.getCount();

            markSuccess();
            c.close();
        } catch (Exception e) {
            if (c != null)
                c.close();
            markFailure();
        } finally {
            releaseLock();
        }

        return count;
    }

    // 查询消息
    public ArrayList<HashMap<String, String>> queryMessages(String ID, Integer limit) {
        ArrayList<HashMap<String, String>> bankMessageList = new ArrayList<HashMap<String, String>>();
        acquireLock();
        openDatabase();

        String sql = "";
        Cursor c = null;

        // A null ID throws inside this block, which marks failure and returns the empty list.
        try {
            // 如果ID为空，按消息日期降序排列取出限定数量的记录
            if (ID.equals("")) {
                sql = "SELECT * FROM User_BankMessageDetail ORDER BY BankMessageDate DESC,Id DESC LIMIT " + limit;
            }
            // 如果有传入ID，忽略ID及之前ID的所有数据
            else {
                // Walks all rows in page order and counts those before the row whose column 0
                // equals ID. With rows A,B,C,D and ID B, count is 1 and OFFSET 2 starts the page
                // at C. If ID is absent, count equals the row count and the page is empty. Both
                // queries must share this ORDER BY, with Id DESC breaking ties between equal
                // dates, or the offset would land on a different row.
                int count = 0;
                c = rawQuery("SELECT * FROM User_BankMessageDetail ORDER BY BankMessageDate DESC,Id DESC", null);

                while (c.moveToNext()) {
                    if (c.getString(0).equals(ID))
                        break;

                    count++;
                }

                c.close();
                sql = "SELECT * FROM User_BankMessageDetail ORDER BY BankMessageDate DESC,Id DESC LIMIT " + String.valueOf(limit) + " OFFSET " + String.valueOf(count + 1);
            }

            c = rawQuery(sql, null);

            while (c.moveToNext()) {
                try {
                    // Columns are read by position from SELECT *, so this mapping depends on the
                    // table's column order; a row that throws here is skipped without ending the
                    // loop.
                    HashMap<String, String> message = new HashMap<String, String>();
                    message.put("Id", c.getString(0));
                    message.put("BankMessageId", c.getString(1));
                    message.put("BankMessageInfo", c.getString(2));
                    message.put("BankMessageType", c.getString(3));
                    message.put("BankMessageDate", toDisplayDate(c.getString(4)));
                    message.put("BankMessageReadFlag", c.getString(5));
                    // checkFlag is not stored; every returned map starts with it as "false".
                    message.put("checkFlag", "false");
                    bankMessageList.add(message);
                } catch (Exception e) {
                }
            }
            c.close();

            markSuccess();
        } catch (Exception e) {
            e.printStackTrace();
            if (c != null)
                c.close();
            markFailure();
        } finally {
            releaseLock();
        }

        return bankMessageList;
    }

    // 删除消息
    public void deleteMessage(String ID) {
        acquireLock();
        openDatabase();

        try {
            // An unknown ID deletes nothing and still marks success.
            delete("User_BankMessageDetail", "Id=? ", new String[]{ID});

            markSuccess();
        } catch (Exception e) {
            markFailure();
        } finally {
            releaseLock();
        }
    }

    // 更新信息读取标识
    public void updateReadFlag(String ID, String readFlag) {
        acquireLock();
        openDatabase();

        try {
            // Both values are quoted with sqlEscapeString because they are spliced into the SQL
            // text rather than bound.
            String sql = "UPDATE User_BankMessageDetail SET BankMessageReadFlag=" + DatabaseUtils.sqlEscapeString(readFlag) + " WHERE Id=" + DatabaseUtils.sqlEscapeString(ID);
            execSQL(sql);

            markSuccess();
        } catch (Exception e) {
            markFailure();
        } finally {
            releaseLock();
        }
    }

    // 存储消息
    public void insertMessage(String BankMessageId, String BankMessageInfo, String BankMessageType, String BankMessageDate) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("BankMessageId", BankMessageId);
        initialValues.put("BankMessageInfo", BankMessageInfo);
        initialValues.put("BankMessageType", BankMessageType);
        initialValues.put("BankMessageDate", BankMessageDate);
        // New messages start with read flag "0"; the date is stored exactly as passed.
        initialValues.put("BankMessageReadFlag", "0");
        acquireLock();
        openDatabase();

        try {
            insert("User_BankMessageDetail", initialValues);

            markSuccess();
        } catch (Exception e) {
            markFailure();
        } finally {
            releaseLock();
        }
    }

    // 全部删除
    public void deleteAll() {
        acquireLock();
        openDatabase();

        try {
            execSQL("DELETE FROM User_BankMessageDetail");

            markSuccess();
        } catch (Exception e) {
            markFailure();
        } finally {
            releaseLock();
        }
    }
}
