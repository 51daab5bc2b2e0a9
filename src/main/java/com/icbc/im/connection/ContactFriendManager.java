/*
 * Keeps in-memory lists of ordinary, blocked and enterprise friends and mirrors them in
 * ContactStore. The public methods send friend requests through the inherited
 * UrapportContactHandler calls. The overridden callbacks then apply the server's replies to the
 * lists and the database, and report the outcome to optional callback fields. The copy-on-write
 * lists let loops read a stable snapshot while another callback adds or removes entries. The
 * server friend-list version is kept in preferences under "contact_friend" and is used to skip a
 * full resync when nothing has changed.
 */
package com.icbc.im.connection;

import android.text.TextUtils;

import com.dalnetix.cinclient.service.contact.ContactIMSerciceTypeInfo;
import com.dalnetix.cinclient.service.contact.FriendBodyInfo;
import com.dalnetix.cinclient.service.contact.UrapportBuddy;
import com.dalnetix.cinclient.service.contact.UrapportContactHandler;
import com.dalnetix.cinclient.service.event.Event4ReverseContact;
import com.icbc.im.application.AppContext;
import com.icbc.im.database.ContactStore;
import com.icbc.im.database.PublicAccountCardDao;
import com.icbc.im.database.UserCardStore;
import com.icbc.im.datastruct.ContactICBCRelationShip;
import com.icbc.im.datastruct.PhoneContact;
import com.icbc.im.datastruct.PublicAccount;
import com.icbc.im.datastruct.PublicAccountCard;
import com.icbc.im.datastruct.UserCard;
import com.icbc.im.utils.DebugLog;
import com.icbc.im.utils.common.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 好友管理功能
 */

public class ContactFriendManager extends UrapportContactHandler implements Event4ReverseContact {
   /**
    * Friends whose ids fall in the isEnterpriseUserId range. They are kept apart from the ordinary
    * friends list.
    */
   private List<PublicAccount> enterpriseFriends;
   /**
    * Friends whose block flag has been set to 1. An entry moves between this list and friends in
    * userBlockOperationOk.
    */
   private List<PublicAccount> blockedFriends;
   private List<PublicAccount> pendingFriends;
   /**
    * Ids that getFriendListOK leaves out of its list of users lacking a card number. Nothing in
    * this class adds to it.
    */
   public TreeSet<Long> knownUserIds;
   /**
    * Ordinary (not enterprise) friends that are not blocked, built from server data in
    * getFriendListOK, agreeAddFriendOK and remarkFriendOK.
    */
   private List<PublicAccount> friends = new CopyOnWriteArrayList<>();
   private List<ContactICBCRelationShip> relationships;
   /**
    * The six callback fields below may be null. Every handler checks for null before notifying.
    */
   private RemarkFriendCallback remarkCallback;
   private DeleteFriendCallback deleteCallback;
   private BlockFriendCallback blockCallback;
   private SearchCallback2 searchCallback;
   private AgreeFriendCallback agreeCallback;
   private AddFriendCallback addCallback;

    public ContactFriendManager() {
        this.enterpriseFriends = new CopyOnWriteArrayList();
        this.blockedFriends = new CopyOnWriteArrayList();
        this.pendingFriends = new CopyOnWriteArrayList();
        this.relationships = new CopyOnWriteArrayList();
        this.knownUserIds = new TreeSet();
    }

    /**
     * Both bounds are exclusive: 12345678 gives true, while 10000000, 99999999 and 9999999 give
     * false.
     */
    public static boolean isEnterpriseUserId(long userId) {
        return userId > 10000000L && userId < 99999999L;
    }

    public UserCard findUserCard(long userId) {
        return UserCardStore.getInstance().find(userId);
    }

    /**
     * Returns a new list holding only the friends that have a UserCard with a non-null, non-empty
     * ICBC user id and a card number other than the empty string. The friends list itself is left
     * unchanged.
     */
    public List<PublicAccount> getValidFriends() {
        List<PublicAccount> list = new CopyOnWriteArrayList();
        for(int i=0;i<friends.size();i++){
            PublicAccount publicAccount = friends.get(i);
            UserCard userCard = findUserCard(publicAccount.getUserId());
            if(userCard != null && !"".equals(userCard.getCardNo()) && !"".equals(userCard.getIcbcUserId()) && userCard.getIcbcUserId() != null){
                list.add(publicAccount);
            }
        }
        return list;
    }

    /**
     * Type 1 removes from friends and type 2 removes from blockedFriends; any other type does
     * nothing. Only the first entry with the id is removed. Removing while iterating is allowed
     * here because a CopyOnWriteArrayList iterator walks a snapshot.
     */
    public void removeFriendFromList(int type, long userId) {
        Iterator<PublicAccount> iterP;
        PublicAccount publicAccount;
        if (type == 1) {
            iterP = friends.iterator();
            while (iterP.hasNext()){
                publicAccount = iterP.next();
                if (userId == publicAccount.getUserId()) {
                    friends.remove(publicAccount);
                    break;
                }
            }
        }
        if (type == 2) {
            iterP = blockedFriends.iterator();
            while (iterP.hasNext()){
                publicAccount = iterP.next();
                if (userId == publicAccount.getUserId()) {
                    blockedFriends.remove(publicAccount);
                    break;
                }
            }
        }

    }

    /**
     * Reads the current flag word from the database copy and sets or clears the switchType bits,
     * then sends it as a remark update. If the friend is not in the database, nothing is sent.
     */
    public void updateFriendSettings(long userId, int isRead, long switchType) {
        DebugLog.log("修改好友是否置顶/允许查看朋友圈权限/新消息是否通知开始：===" + userId + "===" + isRead + "===switchType===" +
                switchType);
        PublicAccount publicAccount = loadFriendFromDb(userId);
        if (publicAccount != null) {
            FriendBodyInfo friendBodyInfo = new FriendBodyInfo();
            friendBodyInfo.setUserId(userId);
            long userId2 = publicAccount.getFriendTypeInfo();
            if (isRead == 1) {
                // Setting bits, for example: flags 0b0101 with switchType 0b0010 gives 0b0111.
                userId2 |= switchType;
            } else {
                // XOR with -1L gives the bitwise complement, so this clears only the switchType
                // bits. For example, 0b0111 with switchType 0b0010 gives 0b0101.
                userId2 &= switchType ^ -1L;
            }

            friendBodyInfo.setFriendTypeInfo(userId2);
            super.remarkFriend(friendBodyInfo);
        }
    }

    public void requestAddFriend(long userId, long userIntro, String flag) {
        DebugLog.log("添加好友开始：===");
        FriendBodyInfo friendBodyInfo = new FriendBodyInfo();
        friendBodyInfo.setUserId(userId);
        friendBodyInfo.setFriendTypeInfo(userIntro);
        friendBodyInfo.setVerifyMsg(flag);
        // The current time in milliseconds is passed along with the request body.
        super.addFriend(friendBodyInfo, System.currentTimeMillis());
    }

    @Override
    public void addFriendFailed(long userId) {
        DebugLog.log("addFriendFailed 添加好友开始失败回调：===");
        if (this.addCallback != null) {
            // A failure code of -127 is reported to the caller as success; every other code is
            // reported as failure.
            if (userId == -127L) {
                this.addCallback.onResult(true);
            } else {
                this.addCallback.onResult(false);
            }
        }

    }

    @Override
    public void addFriendOK() {
        DebugLog.log("addFriendOK 添加好友开始成功回调：===");
        if (this.addCallback != null) {
            this.addCallback.onResult(true);
        }

    }
    //同意回调
    @Override
    public void agreeAddFriendFailed(long userId) {
        DebugLog.log("agreeAddFriendFailed 同意好友失败回调：===");
        if (this.agreeCallback != null) {
            this.agreeCallback.onResult(false);
        }

    }

    @Override
    public void agreeAddFriendOK(long basePosInString , FriendBodyInfo friendBodyInfo, long fixedFlag ) {
        DebugLog.log("agreeAddFriendOK 同意好友成功回调：===");
        PublicAccount publicAccount = new PublicAccount(friendBodyInfo);
        ContactStore.getInstance().saveContact(publicAccount);
        // Storing this version makes the next getFriendListOK with the same server version return
        // early.
        PreferenceHelper.putValue("contact_friend", "contact_friend_version", String.valueOf(friendBodyInfo.getVersion()));
        this.friends.add(publicAccount);
        List<PhoneContact> phoneContacts = AppContext.getInstance().getPhoneContactStore().findPhoneContacts(friendBodyInfo.getUserId());
        Iterator<PhoneContact> iterPc = phoneContacts.iterator();
        while (iterPc.hasNext()){
            PhoneContact phoneContact = iterPc.next();
            phoneContact.setSyncStatus(3);
            AppContext.getInstance().getPhoneContactStore().updatePhoneContact(phoneContact);
        }
        if (this.agreeCallback != null) {
            this.agreeCallback.onResult(true);
        }

    }

    public PublicAccountCard getPublicAccountCard(long userId) {
        return PublicAccountCardDao.getInstance().find(userId);
    }

    public String getFriendListVersion() {
        return PreferenceHelper.getValue("contact_friend", "contact_friend_version");
    }

    /**
     * Returns null when no user is logged in (user id 0). If no stored card exists, a new UserCard
     * for the id is returned without being saved here.
     */
    public UserCard getSelfCard() {
        long userId = AppContext.getInstance().getUserSettings().userId;
        if (userId == 0L) {
            return null;
        }
        UserCard userCard = this.findUserCard(userId);
        if (userCard == null) {
            userCard = new UserCard(userId);
        }
        return userCard;
    }

    /**
     * Linear search of ordinary friends only; blocked and enterprise lists are not searched.
     */
    public PublicAccount findFriend(long userId) {
        for(int i=0;i<friends.size();i++){
            PublicAccount publicAccount = friends.get(i);
            if (publicAccount.getUserId() == userId) {
                return publicAccount;
            }
        }

        return null;
    }

    @Override
    public void getFriendListFailed() {
        try {
            DebugLog.log("getFriendListFailed 获取服务器好友个数失败回调=0");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void removeContactFailed(boolean userId, byte errorType, String errorMessage) {
    }

    @Override
    public void removeContactOK(boolean userId, long meta) {
    }
    //下面4个接口管理反向加好友过程中的操作
    @Override
    public void findReverseContactOK() {
    }

    @Override
    public void findReverseContactFailed(byte errorType, String errorMessage) {
    }

    @Override
    public void processing(byte type, int id) {
    }

    @Override
    public void processing() {
    }

    @Override
    public void clearBlockList() {
        DebugLog.log("清除所有好友黑名单开始：===");
        super.clearBlockList();
    }

    /**
     * Reads from the database, not from the in-memory lists, so the result can differ from
     * findFriend.
     */
    public PublicAccount loadFriendFromDb(long userId) {
        return ContactStore.getInstance().findContact(userId, "2", false);
    }

    @Override
    public void deleteFriendFailed() {
        DebugLog.log("deleteFriendFailed 删除好友失败回调：===");
        if (this.deleteCallback != null) {
            this.deleteCallback.onFailure();
        }

    }

    @Override
    public void deleteFriendOK(long meta, FriendBodyInfo friendBodyInfo) {
        long userId = friendBodyInfo.getUserId();
        DebugLog.log("deleteFriendOK 删除好友成功回调：===" + userId);
        if (isEnterpriseUserId(userId)) {
            ContactStore.getInstance().deleteContact(userId);
            PublicAccount publicAccount = this.findEnterpriseFriend(userId);
            // If findEnterpriseFriend returns null, remove(null) finds nothing, so the list stays
            // unchanged.
            this.enterpriseFriends.remove(publicAccount);
        } else {
            ContactStore.getInstance().deleteContact(userId);
            PublicAccount publicAccount = this.findFriend(userId);
            this.friends.remove(publicAccount);
        }
        // Also removes the first remaining entry with this id from friends, whatever the branch
        // above did.
        removeFriendById(userId);
        if (this.deleteCallback != null) {
            this.deleteCallback.onSuccess();
        }

    }

    public PublicAccount findBlockedFriend(long userId) {
        for(int i=0;i<blockedFriends.size();i++){
            PublicAccount publicAccount = blockedFriends.get(i);
            if (publicAccount.getUserId() == userId) {
                return publicAccount;
            }
        }

        return null;
    }

    /**
     * Searches enterpriseFriends only and returns the first match or null.
     */
    private PublicAccount findEnterpriseFriend(long userId) {
        for(int i=0;i<enterpriseFriends.size();i++){
            PublicAccount publicAccount = enterpriseFriends.get(i);
            if (publicAccount.getUserId() == userId) {
                return publicAccount;
            }
        }
        return null;
    }

    @Override
    public void searchContactResult(boolean success, UrapportBuddy friendBodyInfo2, long meta) {
        if (this.searchCallback != null) {
            // The last argument is always the empty string here.
            this.searchCallback.onSearchResult(success, friendBodyInfo2, meta, "");
        }

    }

    @Override
    public void getFriendListOK(LinkedList<FriendBodyInfo> friendBodyList, long serverVersion) {
        try {
            DebugLog.log("getFriendListOK 获取服务器好友个数成功回调=" + friendBodyList.size());
            // This goes through AppContext to the shared ContactFriendManager instead of using
            // this object directly.
            String localVersion = AppContext.getInstance().getContactFriendManager().getFriendListVersion();
            if (localVersion != null && !"".equals(localVersion)) {
                // Long.valueOf returns a Long, which is unboxed for the comparison with the long,
                // so this compares values. A stored version that is not a number throws and ends
                // the sync in the catch block.
                if (Long.valueOf(localVersion) == serverVersion) {
                    return;
                }
            }
            // Ids held before the sync. Each id the server still returns is removed below, so the
            // ids left over are friends the server no longer lists.
            List<PublicAccount> oldFriends = ContactStore.getInstance().findAll(true);
            ArrayList<Long> tmpFriendsId = new ArrayList<>();
            for(PublicAccount publicAccount : oldFriends) {
                tmpFriendsId.add(publicAccount.getUserId());
            }
            // The table is cleared first, so the save and update calls below write into an empty
            // table. The in-memory lists are not cleared, and they decide below which entries are
            // treated as existing ones.
            ContactStore.getInstance().clearContacts();
            String userIdStr = "";
            if (friendBodyList.size() > 0) {
                for(int i=0;i<friendBodyList.size();i++){
                    FriendBodyInfo friendBodyInfo = friendBodyList.get(i);
                    long k = friendBodyInfo.getUserId();
                    // Long.valueOf makes this call remove(Object), which removes by value; a plain
                    // long would be read as a list index.
                    tmpFriendsId.remove(Long.valueOf(k));
                    PublicAccount publicAccount = new PublicAccount(friendBodyInfo);
                    if (isEnterpriseUserId(k)) {
                        PublicAccount publicAccount4 = this.findEnterpriseFriend(publicAccount.getUserId());
                        PublicAccountCard publicAccountCard = AppContext.getInstance().getPublicAccountManager().getPublicAccountCard(k);
                        publicAccount.setFriendTypeInfo(friendBodyInfo.getFriendTypeInfo());
                        if (publicAccountCard != null) {
                            publicAccount.setNickName(publicAccountCard.getName());
                        }
                        // A new enterprise account is saved and appended; an existing one is
                        // replaced by the fresh object so the list holds the server's data.
                        if (publicAccount4 == null) {
                            ContactStore.getInstance().saveContact(publicAccount);
                            this.enterpriseFriends.add(publicAccount);
                        } else {
                            ContactStore.getInstance().updateContact(publicAccount);
                            this.enterpriseFriends.remove(publicAccount4);
                            this.enterpriseFriends.add(publicAccount);
                        }
                    } else {
                        PublicAccount publicAccount3 = this.findFriend(publicAccount.getUserId());
                        if (publicAccount3 == null) {
                            // A user already in the blocked list keeps its local nickname and
                            // flags, is marked blocked again, and replaces its old blockedFriends
                            // entry.
                            PublicAccount publicAccount5 = this.findBlockedFriend(publicAccount.getUserId());
                            if (publicAccount5 == null) {
                                ContactStore.getInstance().saveContact(publicAccount);
                                this.friends.add(publicAccount);
                            } else {
                                publicAccount.setNickName(publicAccount5.getNickName());
                                publicAccount.mergeFlags(publicAccount.mergeFlags(publicAccount5.getFriendTypeInfo()));
                                publicAccount.setBlockFlag(1L);
                                ContactStore.getInstance().updateContact(publicAccount);
                                removeFriendFromList(2, publicAccount.getUserId());
                                this.blockedFriends.add(publicAccount);
                            }
                        } else {
                            // An existing friend keeps its local nickname and merged flags, and
                            // its old entry in friends is replaced by the new object.
                            publicAccount.setNickName(publicAccount3.getNickName());
                            publicAccount.mergeFlags(publicAccount.mergeFlags(publicAccount3.getFriendTypeInfo()));
                            ContactStore.getInstance().updateContact(publicAccount);
                            removeFriendFromList(1, publicAccount.getUserId());
                            this.friends.add(publicAccount);
                        }
                    }
                    // Users other than enterprise ones without a card number who
                    // are not in knownUserIds are appended to userIdStr; for example, ids 101 and
                    // 202 give "101,202,".
                    if (!isEnterpriseUserId(k)) {
                        UserCard userCard = this.findUserCard(k);
                        if (userCard == null || StringUtil.isBlank(userCard.getCardNo())) {
                            if (!this.knownUserIds.contains(k)) {
                                userIdStr = userIdStr + k + ",";
                            }
                        }
                    }
                }
                // Leftover ids belong to contacts the server dropped. Those still in friends get
                // block flag 1 and are written back. This step and the clearing of the id list run
                // only when the server list is not empty.
                Iterator<Long> oldIdIter = tmpFriendsId.iterator();
                while(oldIdIter.hasNext()) {
                    long oldId = oldIdIter.next();
                    PublicAccount oldFriend = this.findFriend(oldId);
                    if (oldFriend != null) {
                        oldFriend.setBlockFlag(1L);
                        ContactStore.getInstance().updateContact(oldFriend);
                    }
                }
                tmpFriendsId.clear();
            }
            // The new version is stored even when the server list is empty.
            PreferenceHelper.putValue("contact_friend", "contact_friend_version", serverVersion + "");
            // userIdStr is only written to the debug log.
            if (!"".equals(userIdStr)) {
                DebugLog.log("getFriendListOK===", "userIdStr===" + userIdStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return;
    }

    @Override
    public void getUserBlockListFailed() {
    }

    @Override
    public void getUserBlockListOk(List<UrapportBuddy> friendBodyInfo2List) {
        for(int i=0;i<friendBodyInfo2List.size();i++){
            UrapportBuddy friendBodyInfo2 = friendBodyInfo2List.get(i);
            long l = friendBodyInfo2.getUserId();
            PublicAccount publicAccount = this.findBlockedFriend(l);
            if (publicAccount != null && publicAccount.getUserId() == l) {
                publicAccount.setBlockFlag(1L);
                ContactStore.getInstance().updateContact(publicAccount);
            }
        }

    }

    @Override
    public void handleFailed(byte type, byte errorType, String errorMessage, int id) {
    }

    @Override
    public void handleOK(byte type, int id, long version) {
    }

    @Override
    public void onUploadContactsFailed() {
        // A failed contact upload cancels the synchronisation run.
        AppContext.getInstance().getSynchronizeManager().cancelSync();
    }

    @Override
    public void onUploadContactsOK(long version, List<ContactIMSerciceTypeInfo> typeInfos) {
        // Passes the server version and the returned type infos to the synchronize manager.
        AppContext.getInstance().getSynchronizeManager().onBatchUploaded(version, typeInfos);
    }

    //备注
    @Override
    public void remarkFriendFailed() {
        if (this.remarkCallback != null) {
            this.remarkCallback.onResult(false);
        }

    }

    @Override
    public void remarkFriendOK(FriendBodyInfo friendBodyInfo) {
        PublicAccount publicAccount = new PublicAccount(friendBodyInfo);

        PublicAccount publicAccount2 = this.loadFriendFromDb(publicAccount.getUserId());
        //将备注设置为账号昵称
        PublicAccountCard publicAccountCard = AppContext.getInstance().getPublicAccountManager().getPublicAccountCard(publicAccount.getUserId());
        if(publicAccountCard!=null && !TextUtils.isEmpty(publicAccountCard.getName())){
            publicAccount.setNickName(publicAccountCard.getName());
        }

        if (publicAccount2 == null) {
            ContactStore.getInstance().saveContact(publicAccount);
            this.friends.add(publicAccount);
        } else {
            ContactStore.getInstance().updateContact(publicAccount);
            // The instance loaded from the database is removed, so which in-memory entry this
            // matches depends on PublicAccount's equals.
            this.friends.remove(publicAccount2);
            this.friends.add(publicAccount);
        }

        if (this.remarkCallback != null) {
            this.remarkCallback.onResult(true);
        }

    }

    /**
     * The size is read once, but the loop stops right after the single remove, so the index never
     * goes out of range.
     */
    public void removeFriendById(long userId) {
        int len = friends.size();
        for(int i=0;i<len;i++){
            PublicAccount publicAccount = friends.get(i);
            if(publicAccount.getUserId() == userId){
                friends.remove(i);
                break;
            }
        }

    }

    @Override
    public void userBlockOperationFailed(boolean isBlock) {
        if (this.blockCallback != null) {
            this.blockCallback.onResult(false);
        }

    }

    @Override
    public void userBlockOperationOk(long userId, boolean isBlock, long blockTime) {
        PublicAccount friend;
        if (isBlock) {
            friend = this.findFriend(userId);
            if (friend != null) {
                friend.setBlockFlag(1L);
                this.blockedFriends.add(friend);
                this.friends.remove(friend);
            }
        } else {
            friend = this.findBlockedFriend(userId);
            if (friend != null) {
                friend.setBlockFlag(0L);
                this.friends.add(friend);
                this.blockedFriends.remove(friend);
            }

        }
        if (friend != null) {
            friend.setUpdateTime(blockTime);
            ContactStore.getInstance().updateContact(friend);
        }
        if (this.blockCallback != null) {
            this.blockCallback.onResult(true);
        }
    }
}
