/*
 * Lets CinDialogManager resolve a group by id. get delegates to findGroup, which finds the group
 * session through AppContext's session manager and returns its CinGroup, or null when no such
 * session is listed.
 */
package com.icbc.im.connection;

import com.dalnetix.cinclient.dialog.CinDialogManager;
import com.dalnetix.cinclient.dialog.CinGroup;
import com.icbc.im.application.AppContext;
import com.icbc.im.datastruct.SessionGroup;

public class GroupDialogManager extends CinDialogManager {

    final ConversationManager owner;
    
    public GroupDialogManager(ConversationManager owner) {
        this.owner = owner;
    }
    
    public CinGroup findGroup(Long groupId) {
        SessionGroup session = AppContext.getInstance()
                .getSessionManager()
                .findGroupChat(groupId);
        if(session != null)
            return session.getGroup();
        else
            return null;
    }

    @Override
    public Object get(Long key) {
        return findGroup(key);
    }

}
