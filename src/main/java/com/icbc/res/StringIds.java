/*
 * Gives the IM string resource ids from the app's R class shorter names; the values are int ids,
 * so callers still resolve the text through a Context or Resources, and any format arguments
 * depend on the resource text rather than on this class.
 */
package com.icbc.res;

import com.icbc.directbank.R;

/** String ids of the IM client. */
public class StringIds {
	/**
	 * The value is the generated R.string.im_image id, not the text itself.
	 */
	public static final int image = R.string.im_image;
	public static final int audio = R.string.im_audio;
	public static final int video = R.string.im_video;
	public static final int link = R.string.im_link;
	public static final int location = R.string.im_location;
	public static final int news = R.string.im_news;
	public static final int recordTimeLimit = R.string.im_record_time_limit;
	public static final int menu_unavailable = R.string.im_menu_unavailable;
	public static final int memberQuitFormat = R.string.im_member_quit_format;
	public static final int memberRemovedFormat = R.string.im_member_removed_format;
	public static final int memberJoinedFormat = R.string.im_member_joined_format;
	public static final int inviteFormat = R.string.im_invite_format;
	public static final int inviteText = R.string.im_invite_text;
	public static final int inviterSelfText = R.string.im_inviter_self_text;
	public static final int youText = R.string.im_you_text;
	public static final int session_failed = R.string.im_session_failed;
	public static final int session_other = R.string.im_session_other;
	public static final int session_notsp = R.string.im_session_notsp;
}
