/*
 * Carries the name and URL of one menu entry, built by BaseMessage.fillFromJson from a
 * menuName/menuUrl object, with a fixed link to its MenuMessage.
 */
package com.icbc.im.datastruct.message;

public class MenuItem2
{
    private String name;
    private String url;
    final MenuMessage menu;

    public MenuItem2(MenuMessage menu) {
    	this.menu = menu;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String val) {
        this.name = val;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String val) {
    	this.url = val;
    }
}
