/*
 * Holds one name/value string pair along with the IMManager it was created for. IMManager.initIM
 * keeps a list of these, and sendBindRequest passes a list to PublicAccountCallback, which saves
 * it on success.
 */
package com.icbc.im.connection;

public class AccountItem {
    private String name;
    private String value;
    final IMManager manager;

    public AccountItem(IMManager imManager) {
        this.manager = imManager;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
