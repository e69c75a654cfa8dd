/*
 * Gathers the user's profile and read/lock progress into one JSON document that callers get
 * through getRoot. The constructor runs every section builder in turn: user profile, per-episode
 * scenario flags, per-chapter photo flags, invitation flags, mails grouped by character, and news
 * flags. Most sections come from LoadDataManager; the mails come from DatabaseManager and the
 * names from SkipSettings. buildScenarioAndPhotos assigns the scenario and photo fields, which the
 * constructor then puts into the result, so it must run before those two puts. Each builder
 * returns an empty object or map when it has no data or catches a JSONException, so a failure
 * there costs only that section.
 */
package com.solrodex.smap.api;

import com.solrodex.smap.cache.DatabaseManager;
import com.solrodex.smap.cache.LoadDataManager;
import com.solrodex.smap.debug.StringHelper;
import com.solrodex.smap.entity.AlbumItem;
import com.solrodex.smap.entity.CharacterItem;
import com.solrodex.smap.entity.Chapter;
import com.solrodex.smap.entity.Episode;
import com.solrodex.smap.entity.InviteInfo;
import com.solrodex.smap.entity.Invitation;
import com.solrodex.smap.entity.MailItem;
import com.solrodex.smap.entity.NewsItem;
import com.solrodex.smap.entity.ScenarioStillItem;
import com.solrodex.smap.scenario.SkipSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserDataJsonBuilder {
	
	/**
	 * Key names of the document; UserDataSyncer reuses USER, FIRST_NAME, LAST_NAME and
	 * PROLOGUE_COMP_FLG to build its first-start payload.
	 */
	public static final String USER = "user";
	public static final String FIRST_NAME = "first_name";
	public static final String LAST_NAME = "last_name";
	public static final String PROLOGUE_COMP_FLG = "prologue_comp_flg";
	public static final String READEND_FLG = "readend_flg";
	public static final String LOCK_FLG = "lock_flg";
	public static final String STILL = "still";
	public static final String SCENARIO = "scenario";
	public static final String PHOTO = "photo";
	public static final String SID = "sid";
	public static final String TITLE = "title";
	public static final String ADV_SHEET = "adv_sheet";
	public static final String RECEIVE_DATE = "receive_date";
	public static final String SENDER_NAME = "sender_name";
	public static final String DELETE_FLG = "delete_flg";
	public static final String MAILS = "mails";
	public static final String INVITATION = "invitation";
	public static final String BASIC = "basic";
	public static final String NEWS = "news";
	
	/**
	 * Outer keys inside the invitation "basic" object: ZERO holds the main invite infos and ONE
	 * holds the sub invite infos.
	 */
	private static final String ZERO = "0";
	private static final String ONE = "1";
	
	/**
	 * Set only by the constructor; after it returns normally this is either the full document or
	 * an empty object, never null.
	 */
	private JSONObject root;
	/**
	 * Filled by buildScenarioAndPhotos and read only by the constructor.
	 */
	private JSONObject scenario;
	private JSONObject photo;
	
	public UserDataJsonBuilder(String accountId) {
		JSONObject result = null;
		
		try {
			result = new JSONObject();
			result.put(USER, buildUserJson());

			// Must come before the two puts below, because this call is what assigns the scenario
			// and photo fields; without it both would still be null.
			buildScenarioAndPhotos();
			result.put(SCENARIO, scenario);
			result.put(PHOTO, photo);
			
			result.put(INVITATION, buildInvitationJson());
			result.put(MAILS, buildMailsJson(accountId));
			result.put(NEWS, buildNewsJson());
			
			root = result;
			
		} catch (JSONException e) {
			// A JSONException from any put here discards everything built so far and leaves root
			// as an empty object.
			root = new JSONObject();
			e.printStackTrace();
		}
	}

	/**
	 * Maps each episode id to {readend_flg, still: {stillId: {lock_flg, readend_flg}}}; a null
	 * character or an empty episode list yields an empty map.
	 */
	private Map<String, JSONObject> buildScenarioReadStates(CharacterItem character) {
		Map<String, JSONObject> scenarioMap = null;
		
		try {
			JSONObject scenario;
			
			if (character != null) {
				List<Episode> eposodes = character.getEpisodes();
				if (eposodes != null && eposodes.size() != 0) {
					scenarioMap = new HashMap<String, JSONObject>();
					
					Map<String, JSONObject> stillMap = null;
					JSONObject stillParams = null;
					
					for(Episode episode : eposodes) {
						List<ScenarioStillItem> scenarioStills = episode.getStills();	
						// A fresh map per episode keeps stills from leaking between episodes; an
						// episode without stills still gets an entry whose still object is empty.
						stillMap = new HashMap<String, JSONObject>();
						
						if (scenarioStills != null && scenarioStills.size() != 0) {
							for(ScenarioStillItem still : scenarioStills) {
								stillParams = new JSONObject();
								stillParams.put(LOCK_FLG, StringHelper.intToString(still.getLockFlg()));
								stillParams.put(READEND_FLG, StringHelper.intToString(still.getUnReadFlg()));
								
								// A still id repeated within one episode keeps only its last
								// entry; the same holds for repeated episode ids below.
								stillMap.put(still.getStillId(), stillParams);
							}
						}
						
						scenario = new JSONObject();
						scenario.put(READEND_FLG, StringHelper.intToString(episode.isRead()));
						scenario.put(STILL, new JSONObject(stillMap));
						
						scenarioMap.put(episode.getId(), scenario);
					}
				}
			}
			
			// Guarantees a non-null return so the caller's putAll cannot fail on null.
			if(scenarioMap == null || scenarioMap.size() == 0) {
				scenarioMap = new HashMap<String, JSONObject>();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Entries built before the failure are dropped; the caller gets an empty map.
			scenarioMap = new HashMap<String, JSONObject>();
		}
		
		return scenarioMap;
	}
	
	/**
	 * Same shape as the scenario map but keyed by chapter id, and each still carries only
	 * readend_flg.
	 */
	private Map<String, JSONObject> buildPhotoReadStates(CharacterItem character) {
		Map<String, JSONObject> photoMap = null;
		
		try {
			JSONObject photo;
			
			if (character != null) {
				List<Chapter> chapters = character.getChapters();
				if (chapters != null && chapters.size() != 0) {
					photoMap = new HashMap<String, JSONObject>();
					
					Map<String, JSONObject> stillMap = null;
					JSONObject stillParams = null;
					
					for(Chapter chapter : chapters) {
						List<AlbumItem> albumItems = chapter.getAlbumItems();
						stillMap = new HashMap<String, JSONObject>();
						
						if (albumItems != null && albumItems.size() != 0) {
							for(AlbumItem album : albumItems) {
								stillParams = new JSONObject();
								stillParams.put(READEND_FLG, StringHelper.intToString(album.getReadendFlg()));
								stillMap.put(album.getStillId(), stillParams);
							}
						}
						
						photo = new JSONObject();
						photo.put(STILL, new JSONObject(stillMap));
						
						photoMap.put(chapter.getId(), photo);
					}
				}
			}
			
			if(photoMap == null || photoMap.size() == 0) {
				photoMap = new HashMap<String, JSONObject>();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			photoMap = new HashMap<String, JSONObject>();
		}
		
		return photoMap;
	}
	
	/**
	 * Merges every category's maps into one flat map per section, so ids must be unique across
	 * categories: if categories A and B both have episode "e1", only B's entry survives putAll.
	 */
	private void buildScenarioAndPhotos() {
		Map<String, JSONObject> finalScenarioMap = null;
		Map<String, JSONObject> photoMap = null;
		List<CharacterItem> categories = LoadDataManager.getInstance().getCategories();
		
		if (categories != null && categories.size() != 0) {
			finalScenarioMap = new HashMap<String, JSONObject>();
			photoMap = new HashMap<String, JSONObject>();
			
			for (CharacterItem category : categories) {
				finalScenarioMap.putAll( buildScenarioReadStates(category) );
				photoMap.putAll( buildPhotoReadStates(category) );
			}
		}
		
		// Falling back to empty objects means scenario and photo are never null once this method
		// returns.
		if (finalScenarioMap != null && finalScenarioMap.size() != 0) {
			scenario = new JSONObject(finalScenarioMap);
		} else {
			scenario = new JSONObject();
		}
		
		if (photoMap != null && photoMap.size() != 0) {
			photo = new JSONObject(photoMap);
		} else {
			photo = new JSONObject();
		}
	}
	
	/**************
	 * invitation *
	 **************/
	private Map<String, JSONObject> buildItemFlagMap(List<InviteInfo> items) throws JSONException {
		// Returns {"1": {id: {readend_flg}}} for the sub invite infos, or null when the list is
		// null or empty.
		if (items != null && items.size() != 0) {
			
			Map<String, JSONObject> itemMap = new HashMap<String, JSONObject>();
			for (InviteInfo item : items) {
				JSONObject obj = new JSONObject();
				obj.put(READEND_FLG, StringHelper.intToString(item.isRead()));
				itemMap.put(item.getId(), obj);
			}
			
			if (itemMap != null && itemMap.size() != 0) {
				Map<String, JSONObject> final_obj = new HashMap<String, JSONObject>();
				final_obj.put(ONE, new JSONObject(itemMap));
				return final_obj;
			}
		}
		
		return null;
	}
	
	private Map<String, JSONObject> buildFlagMap(List<InviteInfo> infoList) throws JSONException {
		
		// Same as buildItemFlagMap but under key "0" for the main invite infos; null means nothing
		// to merge.
		if (infoList != null && infoList.size() != 0) {
			Map<String, JSONObject> infoMap = new HashMap<String, JSONObject>();
			for (InviteInfo information : infoList) {
				JSONObject obj = new JSONObject();
				obj.put(READEND_FLG, StringHelper.intToString(information.isRead()));
				infoMap.put(information.getId(), obj);
			}
			
			if (infoMap != null && infoMap.size() != 0) {
				Map<String, JSONObject> final_obj = new HashMap<String, JSONObject>();
				final_obj.put(ZERO, new JSONObject(infoMap));
				return final_obj;
			}
		}
		
		return null;
	}
	
	private JSONObject buildInvitationJson() {
		// Result is {"basic": {"0": {...}, "1": {...}}}; for example, main infos a and b plus sub
		// info c give {"basic":{"0":{"a":{…},"b":{…}},"1":{"c":{…}}}}, and missing root data gives
		// {"basic":{}}.
		Map<String, JSONObject> invitationMap = new HashMap<String, JSONObject>();
		
		try {
			Invitation root = LoadDataManager.getInstance().getRootData();
			Map<String, JSONObject> inviteInfoMap = null;
			if (root != null) {
				inviteInfoMap = new HashMap<String, JSONObject>();
				
				Map<String, JSONObject> flagMap = buildFlagMap(root.getInviteInfos());
				if (flagMap != null && flagMap.size() != 0) {
					inviteInfoMap.putAll(flagMap);
				}
				
				flagMap = buildItemFlagMap(root.getSubInviteInfos());
				if (flagMap != null && flagMap.size() != 0) {
					inviteInfoMap.putAll(flagMap);
				}
			}
			
			if (inviteInfoMap != null && inviteInfoMap.size() != 0) {
				invitationMap.put(BASIC, new JSONObject(inviteInfoMap));
			} else {
				invitationMap.put(BASIC, new JSONObject());
			}
			
		} catch (JSONException e) {
			// If a builder throws, BASIC is never put, so the method returns an empty object with
			// no basic key.
			e.printStackTrace();
		}
		
		return new JSONObject(invitationMap);
	}
	
	/***********
	 * mail *
	 ***********/
	private JSONObject buildMailsJson(String accountId) {
		
		JSONObject mailJson = null;
		
		try {
			// Grouping below assumes mails from the same product come back next to each other;
			// getAcquisitionMailsByUser orders them by character id.
			ArrayList<MailItem> mail_item = DatabaseManager.getInstance().getAcquisitionMailsByUser(accountId, null);
			// Produces {characterId: {mailId: mailJson}}; for character ids A, A, B the A group is
			// written when B arrives and the B group after the loop.
			if(mail_item != null && mail_item.size() != 0) {
				Map<String, JSONObject> final_obj = new HashMap<String, JSONObject>();
				Map<String, JSONObject> mail = null;
				String product_id = null;
				
				for(MailItem item : mail_item) {
					// product_id is null on the first item, so the first mail always opens a new
					// group.
					if(item.getCharacterId().equals(product_id)) {
						mail.put(item.getMailId(), buildMailJson(item));
					} else {
						// Writes out the group just finished before starting the next one.
						if(mail != null && product_id != null) {
							final_obj.put(product_id, new JSONObject(mail));
						}
						mail = new HashMap<String, JSONObject>();
						mail.put(item.getMailId(), buildMailJson(item));
					}
					
					// Updated after both branches so the next item is compared with the current
					// one's character.
					product_id = item.getCharacterId();
				}
				
				// Writes the last group, which the loop never reaches; mail is non-null here
				// because the list had at least one item.
				final_obj.put(product_id, new JSONObject(mail));
				
				if (final_obj != null && final_obj.size() != 0) {
					mailJson = new JSONObject(final_obj);
				}
			}
			
			// No mails, or none for this account, yields an empty object.
			if(mailJson == null) {
				mailJson = new JSONObject();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			mailJson = new JSONObject();
		}
		
		return mailJson;
	}
	
	/**
	 * Flags are written as strings built with StringHelper.intToString, the same way as every
	 * other flag in this document.
	 */
	private JSONObject buildMailJson(MailItem item) throws JSONException {
		JSONObject obj = new JSONObject();
		// These five values go in as MailItem returns them; only the two flags below are
		// converted.
		obj.put(SID, item.getScenarioId());
		obj.put(TITLE, item.getTitle());
		obj.put(ADV_SHEET, item.getAdvName());
		obj.put(RECEIVE_DATE, item.getReceiveTime());
		obj.put(SENDER_NAME, item.getSenderName());
		obj.put(READEND_FLG, StringHelper.intToString(item.isRead()));
		obj.put(DELETE_FLG, StringHelper.intToString(item.isDeleted()));
		return obj;
	}
	
	/*************
	 * user info *
	 *************/
	private JSONObject buildUserJson() {
		
		JSONObject user = null;
		
		try {
			// Names come from SkipSettings and the prologue flag from LoadDataManager.
			user = new JSONObject();
			user.put(FIRST_NAME, SkipSettings.getInstance().getFirstName());
			user.put(LAST_NAME, SkipSettings.getInstance().getLastName());
			user.put(PROLOGUE_COMP_FLG, StringHelper.intToString( LoadDataManager.getInstance().getCommonPrologue() ));
		} catch (JSONException e) {
			// Error while trying to create the new JSON object for user info
			e.printStackTrace();
			// Fields already put before the failure are discarded.
			user = new JSONObject();
		}
		
		return user;
	}
	
	/***********
	 * news *
	 ***********/
	private JSONObject buildNewsJson() {
		
		JSONObject news = null;
		
		try {
			// Maps each news content id to {readend_flg}; a repeated content id keeps its last
			// entry, and no news gives an empty object.
			List<NewsItem> items = LoadDataManager.getInstance().getNews();
			if (items != null && items.size() != 0) {
				
				Map<String, JSONObject> infoMap = new HashMap<String, JSONObject>();
				for (NewsItem item : items) {
					JSONObject eachNews = new JSONObject();
					eachNews.put(READEND_FLG, StringHelper.intToString(item.getReadendFlg()));
					infoMap.put(item.getContentId(), eachNews);
				}
				
				if (infoMap != null && infoMap.size() != 0) {
					news = new JSONObject(infoMap);
				}
			}
			
			if(news == null) {
				news = new JSONObject();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			news = new JSONObject();
		}
		
		return news;
	}
	
	// Root json that has all the above data
	public JSONObject getRoot() {
		// Returns the same instance on every call, so changes a caller makes to it are seen by
		// later callers.
		return root;
	}
}
