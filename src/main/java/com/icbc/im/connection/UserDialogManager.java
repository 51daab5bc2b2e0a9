/*
 * Lets CinDialogManager resolve a single-chat dialog by user id, creating a chat on demand. get
 * delegates to findDialog, which looks the chat up through AppContext's session manager. If none
 * is listed, it opens a type 3 temp chat for that id, then returns the chat's getOrCreateDialog.
 */
package com.icbc.im.connection;

import com.dalnetix.cinclient.dialog.CinDialog;
import com.dalnetix.cinclient.dialog.CinDialogManager;
import com.icbc.im.application.AppContext;
import com.icbc.im.datastruct.ChatDialog;

public class UserDialogManager extends CinDialogManager {
    
    final ConversationManager owner;
    public UserDialogManager(ConversationManager owner) {
        this.owner = owner;
    }
    
    public CinDialog findDialog(Long userId) {
        ChatDialog dialog = AppContext.getInstance()
                .getSessionManager().findSingleChat(userId);
        if(dialog == null){
            if(AppContext.getInstance()
                    .getContactFriendManager().loadFriendFromDb(userId) != null){
            dialog = AppContext
                    .getInstance()
                    .getSessionManager()
                    .openTempChat(
                            userId,
                             3);
            }else{
                dialog = AppContext
                        .getInstance()
                        .getSessionManager()
                        .openTempChat(
                                userId,
                                 3);
            }
        }
        // dialog cannot be null here, because openTempChat returns the chat it creates.
        return dialog.getOrCreateDialog();
    }

    @Override
    public Object get(Long key) {
        return findDialog(key);
    }

}
