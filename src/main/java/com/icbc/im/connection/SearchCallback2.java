/*
 * Callback that passes on a contact search result and two extra values.
 */
package com.icbc.im.connection;

import com.dalnetix.cinclient.service.contact.UrapportBuddy;

public interface SearchCallback2 {

    void onSearchResult(boolean success, UrapportBuddy friendBodyInfo, long meta1, String meta2);

}
