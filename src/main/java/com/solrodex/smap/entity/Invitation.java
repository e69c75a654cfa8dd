package com.solrodex.smap.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The invitation data (meta data "invitation"): the bonus stills of the inviter (group "0") and of the
 * invitee (group "1"). Built by CatalogParser, merged with the user data by UserDataSync.
 */
public class Invitation {

	/** Count kept over from the previous catalog. */
	private int mRootCount;

	/** Number of invitations made by the user. */
	private int mInviteCount;

	/** Stills of group "0" (inviter side). */
	private List<InviteInfo> mInviteInfos = new ArrayList<InviteInfo>();

	/** Stills of group "1" (invitee side). */
	private List<InviteInfo> mSubInviteInfos = new ArrayList<InviteInfo>();

	/**
	 * Gets the root count.
	 *
	 * @return the root count
	 */
	public int getRootCount() {
		return mRootCount;
	}

	/**
	 * Sets the root count.
	 *
	 * @param rootCount the new root count
	 */
	public void setRootCount(int rootCount) {
		mRootCount = rootCount;
	}

	/**
	 * Gets the invite count.
	 *
	 * @return the invite count
	 */
	public int getInviteCount() {
		return mInviteCount;
	}

	/**
	 * Sets the invite count.
	 *
	 * @param inviteCount the new invite count
	 */
	public void setInviteCount(int inviteCount) {
		mInviteCount = inviteCount;
	}

	/**
	 * Gets the invite infos.
	 *
	 * @return the invite infos (never null)
	 */
	public List<InviteInfo> getInviteInfos() {
		// Returns the live list, so adding to it changes this invitation.
		return mInviteInfos;
	}

	/**
	 * Sets the invite infos.
	 *
	 * @param inviteInfos the new invite infos; null is kept as an empty list
	 */
	public void setInviteInfos(List<InviteInfo> inviteInfos) {
		// The caller's list is stored, not copied, so later changes the caller makes to it show
		// here.
		mInviteInfos = (inviteInfos != null) ? inviteInfos : new ArrayList<InviteInfo>();
	}

	/**
	 * Gets the sub invite infos.
	 *
	 * @return the sub invite infos (never null)
	 */
	public List<InviteInfo> getSubInviteInfos() {
		// Returns the live list, so adding to it changes this invitation.
		return mSubInviteInfos;
	}

	/**
	 * Sets the sub invite infos.
	 *
	 * @param subInviteInfos the new sub invite infos; null is kept as an empty list
	 */
	public void setSubInviteInfos(List<InviteInfo> subInviteInfos) {
		// The caller's list is stored, not copied. Null becomes a fresh list, never one shared
		// with group "0".
		mSubInviteInfos = (subInviteInfos != null) ? subInviteInfos : new ArrayList<InviteInfo>();
	}
}
