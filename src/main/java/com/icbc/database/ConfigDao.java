/*
 * Keeps string and boolean settings as key/value rows in User_Config, wrapping each access in
 * DaoBase's lock, open and success-or-failure sequence. Writes delete any row for the key before
 * inserting, so these methods leave at most one row per key; reads fall back to "" or false when
 * the key is absent or the query fails.
 */
package com.icbc.database;

import android.content.ContentValues;

public class ConfigDao extends DaoBase<Void> {

    // 获得配置值
    public String getConfig(String key) {
        acquireLock();
        openDatabase();
        String value = "";

        try {
            // A null result means no row, and value then stays "".
            Object data = queryValue(String.class, "User_Config", new String[]{"Value"}, "Key=?", new String[]{key});
            if (data != null) {
                value = (String) data;
            }

            markSuccess();
        } catch (Exception e) {
            markFailure();
        } finally {
            releaseLock();
        }

        return value;
    }

    // 保存配置值
    public void setConfig(String key, String value) {
        // A null value returns early, leaving any stored value untouched.
        if (value == null)
            return;

        ContentValues values = new ContentValues();
        values.put("Key", key);
        values.put("Value", value);
        acquireLock();
        openDatabase();

        try {
            delete("User_Config", "Key=?", new String[]{key});
            insert("User_Config", values);

            markSuccess();
        } catch (Exception e) {
            markFailure();
        } finally {
            releaseLock();
        }
    }

    // 保存布尔配置值
    public void setBooleanConfig(String key, boolean value) {
        ContentValues values = new ContentValues();
        values.put("Key", key);
        // Stored as the text "true" or "false", which getBooleanConfig parses back.
        values.put("Value", String.valueOf(value));
        acquireLock();
        openDatabase();

        try {
            delete("User_Config", "Key=?", new String[]{key});
            insert("User_Config", values);

            markSuccess();
        } catch (Exception e) {
            markFailure();
        } finally {
            releaseLock();
        }
    }

    // 获得布尔配置值
    public boolean getBooleanConfig(String key) {
        acquireLock();
        openDatabase();
        boolean value = false;

        try {
            String tmp = (String) queryValue(String.class, "User_Config", new String[]{"Value"}, "Key=?", new String[]{key});
            // Boolean.valueOf gives true only for "true" ignoring case and false for null, so a
            // missing key reads as false.
            value = Boolean.valueOf(tmp);

            markSuccess();
        } catch (Exception e) {
            markFailure();
        } finally {
            releaseLock();
        }

        return value;
    }
}
