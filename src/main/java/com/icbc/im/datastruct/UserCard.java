/*
 * Represents one user's card, filled from a VisitingCard and kept in UserCardStore, and serves as
 * the listener for self-card updates and visiting-card fetches. takeVisitingCardOK applies a
 * received card, which writes it to the store and refreshes a matching PublicAccount, and then
 * sends an HTTP request for the same user. The failure paths pause an enabled DailyTaskScheduler
 * and report a login state to the chat client. Portraits come from PortraitLoader, and a shared
 * default bitmap is returned while PortraitDownloader fetches a missing one.
 */
package com.icbc.im.datastruct;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;

import com.dalnetix.cinclient.service.TakePortrait;
import com.dalnetix.cinclient.service.UpdateSelfCard;
import com.dalnetix.cinclient.service.entity.VisitingCard;
import com.dalnetix.cinclient.service.event.Event4UpdateSelfCard;
import com.dalnetix.cinclient.service.event.Event4VisitingCard;
import com.icbc.directbank.R;
import com.icbc.im.application.AppContext;
import com.icbc.im.config.AppPaths;
import com.icbc.im.connection.DailyTaskScheduler;
import com.icbc.im.constant.Constants;
import com.icbc.im.database.ContactStore;
import com.icbc.im.database.UserCardStore;
import com.icbc.im.pojo.HttpReqEntity;
import com.icbc.im.service.HttpRequest;
import com.icbc.im.task.PortraitDownloader;
import com.icbc.im.utils.DebugLog;
import com.icbc.im.utils.image.BitmapUtils;
import com.icbc.im.utils.tools.FileUtils;
import com.icbc.im.utils.common.StringUtil;
import com.icbc.im.utils.tools.TextHelper;

import java.util.Date;
import java.util.HashMap;

public class UserCard extends UserCardBase implements Parcelable, Event4UpdateSelfCard, Event4VisitingCard
{
  /**
   * Decoded once when the class loads, so AppContext must already hold a context by then. Every
   * card without a local portrait returns this same Bitmap object.
   */
  public static final Bitmap defaultPortrait = BitmapFactory.decodeResource(AppContext.getInstance().getContext().getResources(), R.drawable.default_portrait, BitmapUtils.decodeOptions());
  TakePortrait takePortrait = new TakePortrait();
  private UpdateSelfCard updateSelfCard = new UpdateSelfCard(this);

  /** Id of the user's customer manager, "" when unknown. */
  private String mgrId = "";
  /**
   * One-shot listener: updateSelfCardOK and updateSelfCardFailed call it once and then clear it.
   */
  private SelfCardUpdateCallback selfCardCallback = null;
  private VisitingCardCallback visitingCardCallback = null;

  public UserCard(long userId)
  {
    this.userId = userId;
  }

  public static boolean existsInCache(long userId)
  {
    return UserCardStore.getInstance().find(userId) != null;
  }

  // Maps the numeric range of a user id to its account type, -1 if none matches.
  public static int getUserType(long userId)
  {
    // The bounds are exclusive. For example, 1500000000 gives 3, 2005000000 gives 4 and 50000000
    // gives 99, while exactly 2000000000 or 2400000000 matches no range and gives -1.
    return userId > 1000000000L && userId < 1999999999L ? 3 : userId > 2000000000L && userId < 2019999999L ? 4 : userId > 2100000000L && userId < 2399999999L ? 6 : userId > 2400000000L && userId < 2599999999L ? 7 : userId > 10000000L && userId < 99999999L ? 99 : -1;
  }

  /**
   * Each field is set to its own value only when it holds data (non-null ext4, non-empty strings,
   * an update time of 0 or more, a non-zero expiry). The whole card is then written with
   * UserCardStore.update, and updateSelfCardOK runs this before notifying its listener.
   */
  public void saveCardFields()
  {
    if (getExt4() != null) {
      setExt4(getExt4());
    }
    if (!StringUtil.isEmpty(getCardNo())) {
      setCardNo(getCardNo());
    }
    if (getUpdateTime() > -1L) {
      setUpdateTime(getUpdateTime());
    }
    if (getExpireTime() != 0L) {
      setExpireTime(getExpireTime());
    }
    if (!StringUtil.isEmpty(getExt2())) {
      setExt2(getExt2());
    }
    if (!StringUtil.isEmpty(getExt3())) {
      setExt3(getExt3());
    }
    if (!StringUtil.isEmpty(getRemark())) {
      setRemark(getRemark());
    }
    UserCardStore.getInstance().update(this);
  }

  public boolean isLocalOnly()
  {
    return getLastLogin() < 0L;
  }

  /**
   * When PortraitLoader finds nothing, a download for this userId is started and the shared
   * default is returned at once, so this call never waits for the download.
   */
  public Bitmap loadPortrait() {
    Bitmap bitmap = new PortraitLoader(this.userId).load();
    if (bitmap == null) {
      new PortraitDownloader(0).download(this.userId, 1);
      bitmap = defaultPortrait;
    }
    return bitmap;
  }

  /**
   * Gives portraitDir + "42_thumb.jpg" for id 42 with thumbnail true, or "_hd.jpg" otherwise; when
   * the directory does not exist, the bare directory path is returned.
   */
  public String getPortraitPath(long portraitId, boolean thumbnail)
  {
    String path = AppPaths.portraitDir;
    if (FileUtils.exists(path)) {
      if (thumbnail)
        path = path + portraitId + "_thumb.jpg";
      else
        path = path + portraitId + "_hd.jpg";
    }
    return path;
  }

  /**
   * Copies the card by a fixed mapping: name into card number, age and gender as strings into user
   * type and subtype, the formatted birthday into remark, and province, city and mood into ext2 to
   * ext4. It then inserts the store entry, or updates it if one exists.
   */
  public void applyVisitingCard(VisitingCard card)
  {
    setUserId(card.getUserid());
    setCardNo(card.getName());
    // The remainder leaves values below 900000000000 unchanged, so 13800000000 stays 13800000000,
    // while 900000000001 becomes 1.
    setCreateTime(card.getMobileNum() % 900000000000L);

    setUserType(String.valueOf(card.getAge()));
    setUserSubType(String.valueOf(card.getGender()));
    setRemark(formatBirthday(Long.valueOf(card.getBirthday()).longValue()));
    if (card.getHoroscope() != null)
      setExt1(TextHelper.getHoroscopeName(card.getHoroscope().byteValue()));
    else
      setExt1("");
    setExt2(card.getProvince());
    setExt3(card.getCity());
    setExt4(card.getMood());

    setStatus(String.valueOf(this.userId));

    setRank(String.valueOf(card.getVisitingCardVersion()));
    setCrmRoleDesc(String.valueOf(card.getPortraitVersion()));

    if (existsInCache(card.getUserid())) {
      UserCardStore.getInstance().update(this);
    } else {
      UserCardStore.getInstance().insert(this);
    }

    // The user's own card is skipped; for anyone else, an existing PublicAccount is refreshed,
    // renamed to the card name and saved through ContactStore.
    if (card.getUserid() != AppContext.getInstance().getContactFriendManager().getSelfCard().getUserId()) {
      PublicAccount publicAccount = AppContext.getInstance().getContactFriendManager().loadFriendFromDb(card.getUserid());
      if (publicAccount != null) {
        publicAccount.refresh();
        publicAccount.setName(getCardNo());
        ContactStore.getInstance().updateContact(publicAccount);
      }
    }
  }

  public String getMgrId()
  {
    return mgrId;
  }

  public int describeContents()
  {
    return 0;
  }

  /**
   * Date.getYear counts from 1900 and the day is not padded, so 5 March 1990 gives "90" + "03" +
   * "5" = "90035"; months from 10 up get no leading zero.
   */
  public String formatBirthday(long time)
  {
    Date date = new Date(time);
    int year = date.getYear();
    int month = date.getMonth() + 1;
    int day = date.getDate();
    if (month < 10) {
      return String.valueOf(year) + "0" + String.valueOf(month) + String.valueOf(day);
    }
    return String.valueOf(year) + String.valueOf(month) + String.valueOf(day);
  }

  /**
   * Sends an I0022 request for the given user to ThirdPartyServlet under Constants.serverUrl. The
   * reply goes to UserCardCallback and a failure goes to UserCardErrorCallback, and both hold this
   * card.
   */
  public void requestVisitingCard(long userId)
  {
    HashMap params = new HashMap();
    params.put("Channel", "IM");

    params.put("fCode", "I0022");
    params.put("IMUserid", String.valueOf(userId));
    params.put("RETUAN_PACKAGE_TYPE", "1");

    HttpReqEntity reqEntity = new HttpReqEntity();
    reqEntity.setReqParams(params);
    reqEntity.setUrl(Constants.serverUrl + "/IMServiceServer/servlet/ThirdPartyServlet");

    HttpRequest request = new HttpRequest(reqEntity, null, new UserCardCallback(this, userId), new UserCardErrorCallback(this));
    request.execute();
  }

  public void takeVisitingCardFailed(long userId) {
    DebugLog.log("takeVisitingCardFailed===", "下载selfCard名片失败");

    // Acts only while the scheduler is enabled: it pauses the scheduler, resets the account
    // manager and reports onLoginState(false, 0).
    if (DailyTaskScheduler.getInstance().isEnabled()) {
      DailyTaskScheduler.getInstance().setPaused(true);
      AppContext.getInstance().getAccountManager().reset();
      AppContext.getInstance().getChatClient().onLoginState(false, 0);
    }
  }

  public void takeVisitingCardOK(long userId, VisitingCard card, Object extra)
  {
    DebugLog.log("takeVisitingCardOK===", "下载selfCard名片成功");

    // The card is applied only when it belongs to this card's user; a mismatched id or a null card
    // instead pauses an enabled scheduler and reports onLoginState(true, 1).
    if ((this.userId == userId) && (card != null)) {
      card.setUserid(userId);

      // The new instance is not kept; only its construction takes place.
      if (AppContext.getInstance().getContactFriendManager().findUserCard(this.userId) == null) {
        new UserCard(this.userId);
      }
      applyVisitingCard(card);

      requestVisitingCard(userId);

    }
    else if (DailyTaskScheduler.getInstance().isEnabled()) {
      DailyTaskScheduler.getInstance().setPaused(true);
      AppContext.getInstance().getChatClient().onLoginState(true, 1);
    }
  }

  public void updateSelfCardFailed()
  {
    if (this.selfCardCallback != null) {
      this.selfCardCallback.onFailure();
      this.selfCardCallback = null;
    }
  }

  /**
   * The fields are persisted before the listener hears of success.
   */
  public void updateSelfCardOK() {
    saveCardFields();
    if (this.selfCardCallback != null) {
      this.selfCardCallback.onSuccess();
      this.selfCardCallback = null;
    }
  }

  public void writeToParcel(Parcel parcel, int flags)
  {
  }
}
