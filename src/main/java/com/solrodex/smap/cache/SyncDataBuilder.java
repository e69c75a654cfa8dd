/*
 * Builds a JSON snapshot of the user's progress and stores it through
 * DatabaseManager.saveUserdataSync under the key "r2/user_data/sync/" for the given auth code.
 * sync is the only entry point. It reads categories, root invitation data and news from the
 * LoadDataManager singleton and names from SkipSettings, and assembles an object with user,
 * scenario, photo, invitation and news entries. fillScenarioAndPhotoJson fills two fields that
 * buildSyncJson reads right afterwards, so that call must come before those two puts. Missing or
 * empty lists produce empty objects.
 */
package com.solrodex.smap.cache;

import com.solrodex.smap.entity.AlbumItem;
import com.solrodex.smap.entity.Chapter;
import com.solrodex.smap.entity.CharacterItem;
import com.solrodex.smap.entity.Episode;
import com.solrodex.smap.entity.HttpCacheItem;
import com.solrodex.smap.entity.Invitation;
import com.solrodex.smap.entity.InviteInfo;
import com.solrodex.smap.entity.NewsItem;
import com.solrodex.smap.entity.ScenarioStillItem;
import com.solrodex.smap.debug.StringHelper;
import com.solrodex.smap.scenario.SkipSettings;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncDataBuilder {
	/**
	 * Written unchanged as the auth code of the saved row; nothing else in the builder reads it.
	 */
	private String authCode = null;
	/**
	 * Set by fillScenarioAndPhotoJson and read by buildSyncJson; both fields are rebuilt on every
	 * sync call.
	 */
	private JSONObject scenarioJson;
	private JSONObject photoJson;
	
	public SyncDataBuilder(String authCode) {
		super();
		this.authCode = authCode;
	}
	
	/**
	 * キャラクター情報からシナリオ用の情報をMapで生成する。
	 */
	private Map<String, JSONObject> buildEpisodeMap(CharacterItem item) {
		// The result maps each episode id to its purchased_flg, readend_flg and still entries,
		// where still maps each still id to its lock_flg and readend_flg. For example, episode
		// "e1" with still "s1" gives {"e1": {"purchased_flg": ..., "readend_flg": ..., "still":
		// {"s1": {...}}}}. An episode with no stills still appears, with an empty still object.
		Map<String, JSONObject> episodeMap = null;

		try {
			if (item != null) {
				List<Episode> episodes = item.getEpisodes();
				if (episodes != null && episodes.size() != 0) {
					episodeMap = new HashMap<String, JSONObject>();
					
					for (Episode episode : episodes) {
						// ScenarioStillItemをBuildする
						List<ScenarioStillItem> stills = episode.getStills();
						Map<String, JSONObject> stillMap = new HashMap<String, JSONObject>();
						if (stills != null && stills.size() != 0) {
							for (ScenarioStillItem still : stills) {
								JSONObject stillItem = new JSONObject();
								stillItem.put("lock_flg", StringHelper.intToString(still.getLockFlg()));
								stillItem.put("readend_flg", StringHelper.intToString(still.getUnReadFlg()));
								stillMap.put(still.getStillId(), stillItem);
							}
						}
						
						{
							JSONObject data = new JSONObject();
							data.put("purchased_flg", StringHelper.intToString(episode.getPurchasedFlg()));
							data.put("readend_flg", StringHelper.intToString(episode.getReadendFlg()));
							data.put("still", new JSONObject(stillMap));
							// Episode ids are the map keys, so an id repeated within one character
							// keeps only the last episode's data.
							episodeMap.put(episode.getId(), data);
						}
					}
				}
			}
			
			// A null item or an empty episode list returns an empty map instead of null, which the
			// caller's size check then skips.
			if (episodeMap == null || episodeMap.size() == 0) {
				episodeMap = new HashMap<String, JSONObject>();
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			episodeMap = new HashMap<String, JSONObject>();
		}
		
		return episodeMap;
	}
	
	/**
	 * 招待情報の一覧からキー"0"に格納するための情報をMapで生成する。
	 */
	private Map<String, JSONObject> buildItemMap(List<InviteInfo> basics) throws JSONException {
		// Returns null for a missing or empty list, so buildBasicJson adds no "0" entry. Otherwise
		// the records sit one level down: ids "a" and "b" give {"0": {"a": {...}, "b": {...}}}.
		if (basics == null || basics.size() == 0) {
			return null;
		}
		
		Map<String, JSONObject> basicsMap = new HashMap<String, JSONObject>();
		for (InviteInfo basic : basics) {
			JSONObject data = new JSONObject();
			data.put("lock_flg", StringHelper.intToString(basic.getLockFlg()));
			data.put("readend_flg", StringHelper.intToString(basic.getReadendFlg()));
			basicsMap.put(basic.getId(), data);
		}
		
		if (basicsMap == null || basicsMap.size() == 0) {
			return null;
		}
		
		Map<String, JSONObject> itemMap = new HashMap<String, JSONObject>();
		itemMap.put("0", new JSONObject(basicsMap));
		return itemMap;
	}

	/**
	 * キャラクター情報から写真用の情報をMapで生成する。
	 */
	private Map<String, JSONObject> buildStoryMap(CharacterItem item) {
		Map<String, JSONObject> storyMap = null;
		
		try {
			if (item != null) {
				List<Chapter> chapters = item.getChapters();
				// Same shape as buildEpisodeMap but built per chapter: each chapter id holds
				// purchased_flg and a still object, and each album still inside it carries only
				// readend_flg, keyed by its still id.
				if (chapters != null && chapters.size() != 0) {
					storyMap = new HashMap<String, JSONObject>();
					
					for (Chapter chapter : chapters) {
						// AlbumItemをBuildする
						List<AlbumItem> albums = chapter.getAlbumItems();
						Map<String, JSONObject> albumMap = new HashMap<String, JSONObject>();
						if (albums != null && albums.size() != 0) {
							for (AlbumItem album : albums) {
								JSONObject stillItem = new JSONObject();
								stillItem.put("readend_flg", StringHelper.intToString(album.getReadendFlg()));
								albumMap.put(album.getStillId(), stillItem);
							}
						}

						{
							JSONObject data = new JSONObject();
							data.put("purchased_flg", StringHelper.intToString(chapter.getPurchasedFlg()));
							data.put("still", new JSONObject(albumMap));
							storyMap.put(chapter.getId(), data);
						}
					}
				}
			}
			
			if (storyMap == null || storyMap.size() == 0) {
				storyMap = new HashMap<String, JSONObject>();
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			storyMap = new HashMap<String, JSONObject>();
		}
		
		return storyMap;
	}
	
	/**
	 * 招待情報の一覧からキー"1"に格納するための情報をMapで生成する。
	 */
	private Map<String, JSONObject> buildPhotoMap(List<InviteInfo> photos) throws JSONException {
		// Mirrors buildItemMap for the sub invite list but under key "1". The two results can
		// therefore be merged into one invitation map without overwriting each other.
		if (photos == null || photos.size() == 0) {
			return null;
		}
		
		Map<String, JSONObject> photoMap = new HashMap<String, JSONObject>();
		for (InviteInfo photo : photos) {
			JSONObject data = new JSONObject();
			data.put("lock_flg", StringHelper.intToString(photo.getLockFlg()));
			data.put("readend_flg", StringHelper.intToString(photo.getReadendFlg()));
			photoMap.put(photo.getId(), data);
		}
		
		if (photoMap == null || photoMap.size() == 0) {
			return null;
		}
		
		Map<String, JSONObject> jpgMap = new HashMap<String, JSONObject>();
		jpgMap.put("1", new JSONObject(photoMap));
		return jpgMap;
	}
	
	/**
	 * Writes the payload as a row through DatabaseManager rather than sending it anywhere
	 * directly.
	 */
	private void sendSync(String params) {
		HttpCacheItem item = new HttpCacheItem();
		item.setAuthCode(authCode);
		item.setKey("r2/user_data/sync/");
		item.setValue(params);
		
		DatabaseManager.getInstance().saveUserdataSync(item);
	}
	
	private String buildSyncJson() {
		JSONObject sync = new JSONObject();
		
		try {
			sync.put("user", buildUserJson());
			fillScenarioAndPhotoJson();
			sync.put("scenario", scenarioJson);
			sync.put("photo", photoJson);
			sync.put("invitation", buildBasicJson());
			sync.put("news", buildNewsJson());
			
		} catch (JSONException e) {
			// Any JSONException while assembling replaces the whole payload with an empty object,
			// so the stored value becomes "{}" rather than a partial snapshot.
			sync = new JSONObject();
			e.printStackTrace();
		}
		
		return sync.toString();
	}
	
	private JSONObject buildUserJson() {
		JSONObject data;
		
		try {
			data = new JSONObject();
			data.put("first_name", SkipSettings.getInstance().getFirstName());
			data.put("last_name", SkipSettings.getInstance().getLastName());
			// The prologue flag is read from LoadDataManager, so that singleton must already be
			// populated when sync runs.
			data.put("prologue_comp_flg", StringHelper.intToString(LoadDataManager.getInstance().getCommonPrologue()));
			
		} catch (JSONException e) {
			data = new JSONObject();
			e.printStackTrace();
		}
		
		return data;
	}
	
	private void fillScenarioAndPhotoJson() {
		List<CharacterItem> items = LoadDataManager.getInstance().getCategories();
		Map<String, JSONObject> episodeMap = null;
		Map<String, JSONObject> storyMap = null;
		
		// Ids from all characters are merged into single maps, so an episode or chapter id shared
		// by two characters keeps only the later character's data, in list order.
		if (items != null && items.size() != 0) {
			episodeMap = new HashMap<String, JSONObject>();
			storyMap = new HashMap<String, JSONObject>();
			
			for (CharacterItem item : items) {
				Map<String, JSONObject> conv = buildEpisodeMap(item);
				if (conv != null && conv.size() != 0) {
					episodeMap.putAll(conv);
				}

				conv = buildStoryMap(item);
				if (conv != null && conv.size() != 0) {
					storyMap.putAll(conv);
				}
			}
		}
		
		if (episodeMap == null || episodeMap.size() == 0) {
			scenarioJson = new JSONObject();
			
		} else {
			scenarioJson = new JSONObject(episodeMap);
		}
		
		if (storyMap == null || storyMap.size() == 0) {
			photoJson = new JSONObject();
			
		} else {
			photoJson = new JSONObject(storyMap);
		}
	}

	private JSONObject buildBasicJson() {
		Map<String, JSONObject> invitationData = null;
		Map<String, JSONObject> basicData = new HashMap<String, JSONObject>();
		try {
			// The result wraps the merged maps as {"basic": {"0": {...}, "1": {...}}}. Without
			// root data it becomes {"basic": {}}.
			Invitation invitation = LoadDataManager.getInstance().getRootData();
			if (invitation != null) {
				invitationData = new HashMap<String, JSONObject>();
				List<InviteInfo> basics = invitation.getInviteInfos();
				Map<String, JSONObject> conv = buildItemMap(basics);
				if (conv != null && conv.size() != 0) {
					invitationData.putAll(conv);
				}
				
				List<InviteInfo> photos = invitation.getSubInviteInfos();
				conv =  buildPhotoMap(photos);
				if (conv != null && conv.size() != 0) {
					invitationData.putAll(conv);
				}
			}
			
			if (invitationData == null || invitationData.size() == 0) {
				basicData.put("basic", new JSONObject());
				
			} else {
				basicData.put("basic", new JSONObject(invitationData));
			}

		} catch (JSONException e) {
			// If a flag write fails, basicData has not been filled yet, so the method returns an
			// empty object with no basic key.
			e.printStackTrace();
		}
		
		return new JSONObject(basicData);
	}
	
	private JSONObject buildNewsJson() {
		Map<String, JSONObject> newsMap = null;
		try {
			List<NewsItem> items = LoadDataManager.getInstance().getNews();
			if (items != null && items.size() != 0) {
				newsMap = new HashMap<String, JSONObject>();
				// News entries are keyed by content id and hold only readend_flg, so a repeated
				// content id keeps the last item.
				for (NewsItem item : items) {
					JSONObject data = new JSONObject();
					data.put("readend_flg", StringHelper.intToString(item.getReadendFlg()));
					newsMap.put(item.getContentId(), data);
				}
				
				if (newsMap == null || newsMap.size() == 0) {
					return new JSONObject();
				}
				
				return new JSONObject(newsMap);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return new JSONObject();
	}
	
	/**
	 * Rebuilds the snapshot from the current in-memory state on every call and saves it
	 * immediately. Nothing carries over between calls except the two overwritten fields.
	 */
	public void sync() {
		String params = buildSyncJson();
		sendSync(params);
	}
}
