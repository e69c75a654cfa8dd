/*
 * Merges the server's copy of a user's progress into the content lists held by LoadDataManager and
 * stores received mails through DatabaseManager. applyUserData runs the steps in this order: user
 * names and prologue flag, the episodes and chapters of each character, the invitation root data,
 * mails, then news. Each merge walks the local list, looks up each item's id among the keys of the
 * matching reply object, and updates flags on that same object. Unmatched items stay as they were
 * and keep their place. Read flags are only taken from the server while the local value is 0, so a
 * read state already set on the device is not cleared by these merges.
 */
package com.solrodex.smap.api;

import android.content.ContentValues;
import android.util.Log;

import com.solrodex.smap.entity.AlbumItem;
import com.solrodex.smap.entity.Chapter;
import com.solrodex.smap.entity.CharacterItem;
import com.solrodex.smap.entity.Episode;
import com.solrodex.smap.entity.Invitation;
import com.solrodex.smap.entity.InviteInfo;
import com.solrodex.smap.entity.NewsItem;
import com.solrodex.smap.entity.ScenarioStillItem;
import com.solrodex.smap.cache.DatabaseManager;
import com.solrodex.smap.cache.LoadDataManager;
import com.solrodex.smap.debug.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * ユーザーオブジェクトクラス
 *
 * <pre>
 * ユーザーデータ同期のレスポンスをパースするクラス
 * </pre>
 */
public final class UserDataSync {
    /**
     * Kept only to be returned; parsing never consults it.
     */
    private final int statusCode;

    
	/**
	 * コンストラクタ
	 * 
	 * @param statusCode ステータスコード
	 * @param jsonResult JSONObject
	 * @param authCode 認証コード
	 */
    public UserDataSync(int statusCode, JSONObject jsonResult, String authCode) {
        // Parsing runs inside the constructor, so building this object with non-null JSON
        // immediately mutates LoadDataManager state and may insert mails into the database; a null
        // jsonResult leaves statusCode as the only effect.
        this.statusCode = statusCode;
    	if (jsonResult != null) {
    		applyUserData(jsonResult, authCode);
    	}
    }

	/**
	 * 各単位コンテンツ(page)をマージします。<br>
	 * 
	 * @param chapter マージ対象の章
	 * @param jsonPages DBにあるアルバムのリスト
	 * @return LoadDataManagerの持つアルバムアイテム
	 */
    private List<AlbumItem> mergePages(Chapter chapter, JSONObject jsonPages) {
		// With no still object in the reply, the chapter's own list is returned as is. When the
		// chapter has no list, the result is null whatever the reply holds.
		List<AlbumItem> items = null;
		if (jsonPages == null) {
			items = chapter.getAlbumItems();
		} else if (chapter.getAlbumItems() != null) {
			items = new ArrayList<AlbumItem>();
			for (AlbumItem item : chapter.getAlbumItems()) {
				boolean bFound = false;
				// Example: local pages A (read 0), B (read 1) and C (read 0) with a reply
				// {A:{readend_flg:1}, B:{readend_flg:0}}. A becomes read 1, B stays 1 because only
				// zero flags are filled, and C is unchanged; the order stays A, B, C. Each item
				// rescans all reply keys, so the work grows with items times keys.
				for (int i = 0; i < jsonPages.names().length(); ++i) {
					String pageId = jsonPages.names().optString(i);
					if (item.getStillId().equals(pageId)) {
						bFound = true;
						if (item.getReadendFlg() == 0) {
							item.setReadendFlg(JsonUtil.getInt(jsonPages.optJSONObject(pageId), "readend_flg"));
						}
						items.add(item);
						break;
					}
				}
				// Pages the server does not mention are kept unchanged, so the merged list has the
				// same items in the same order as chapter.getAlbumItems().
				if (! bFound) {
					items.add(item);
				}
			}
		}
		return items;
	}

	/**
	 * Episodeのスチルをマージします
	 *
	 * @param episode マージ対象のEpisode
	 * @param jsonStills JSONObject
	 * @return マージしたスチルのリスト
	 */
    private List<ScenarioStillItem> mergeEpisodes(Episode episode, JSONObject jsonStills) {
		List<ScenarioStillItem> items = null;
		if (jsonStills == null) {
			items = episode.getStills();
		} else if (episode.getStills() != null) {
			items = new ArrayList<ScenarioStillItem>();
			// Uses the same matching as mergePages but updates two flags per still. The lock flag
			// comes from lock_flg and the unread flag from the reply's readend_flg, each written
			// only while its local value is 0.
			for (ScenarioStillItem item : episode.getStills()) {
				boolean bFound = false;
				for (int i = 0; i < jsonStills.names().length(); ++i) {
					String stillId = jsonStills.names().optString(i);
					if (item.getStillId().equals(stillId)) {
						bFound = true;
						if (item.getLockFlg() == 0) {
							item.setLockFlg(JsonUtil.getInt(jsonStills.optJSONObject(stillId), "lock_flg"));
						}
						if (item.getUnReadFlg() == 0) {
							item.setUnReadFlg(JsonUtil.getInt(jsonStills.optJSONObject(stillId), "readend_flg"));
						}
						items.add(item);
						break;
					}
				}
				if (! bFound) {
					items.add(item);
				}
			}
  		}
		return items;
	}

	/**
	 * 各キャラクタの単位コンテンツをマージします。
	 * 
	 * @param scenarios マージ対象のEpisodeのリスト
	 * @param jsonScenarios DBにある該当キャラクタのscenarioリスト
	 * @return LoadDataManagerの持つEpisodeのリスト
	 */
	private List<Episode> mergeVolumes(List<Episode> scenarios, JSONObject jsonScenarios) {
		List<Episode> volumes = null;

		if (jsonScenarios == null) {
			volumes = scenarios;
		} else if (scenarios != null) {
			volumes = new ArrayList<Episode>();
			for (Episode volume : scenarios) {
				boolean bFound = false;
				for (int i = 0; i < jsonScenarios.names().length(); ++i) {
					String episodeId = jsonScenarios.names().optString(i);
					if (volume.getId().equals(episodeId)) {
						bFound = true;
						// The purchase flag is overwritten on every match, unlike the read flag
						// below, so the server's value replaces the local one whichever it is.
						volume.setPurchasedFlg(JsonUtil.getInt(jsonScenarios.optJSONObject(episodeId), "purchased_flg"));
						if (volume.getReadendFlg() == 0) {
							volume.setReadendFlg(JsonUtil.getInt(jsonScenarios.optJSONObject(episodeId), "readend_flg"));
						}
						// Goes one level down: the matched episode's own still object is merged
						// into that episode's stills. If it yields null, the stills are kept as
						// they are.
						volume.setStills(this.mergeEpisodes(volume, JsonUtil.getJsonObject(jsonScenarios.optJSONObject(episodeId), "still")));

						volumes.add(volume);
						break;
					}
				}
				if (! bFound) {  // DBにないデータはそのまま残す
					volumes.add(volume);
				}
			}
		}
		return volumes;
	}

	/**
	 * 基本ストーリーのシナリオオブジェクトをマージします。
	 * 
	 * @param jsonParent DBにあるシナリオ情報
	 * @param parent マージ対象のリスト
	 * @return マージしたシナリオのリスト
	 */
	private List<InviteInfo> mergeScenarios(JSONObject jsonParent, List<InviteInfo> parent) {
		List<InviteInfo> scenarios = null;
		if (jsonParent == null) {
			scenarios = parent;
		} else if (parent != null) {
			scenarios = new ArrayList<InviteInfo>();
			// Uses the same matching as mergePhotos: the lock flag is overwritten on every match,
			// while the read flag is filled only while it is 0.
			for (InviteInfo scenario : parent) {
				boolean bFound = false;
				for (int i = 0; i < jsonParent.names().length(); ++i) {
					String name = jsonParent.names().optString(i);
					if (scenario.getId().equals(name)) {
						bFound = true;
						scenario.setLockFlg(JsonUtil.getInt(jsonParent.optJSONObject(name), "lock_flg"));
						if (scenario.getReadendFlg() == 0) {
							scenario.setReadendFlg(JsonUtil.getInt(jsonParent.optJSONObject(name), "readend_flg"));
						}
						scenarios.add(scenario);
						break;
					}
				}
				if (! bFound) {
					scenarios.add(scenario);
				}
			}
		}
		return scenarios;
	}

	/**
	 * 基本情報を解析します。
	 * 
	 * @param jsonParent 招待情報
	 */
	private void applyBasicInfo(JSONObject jsonParent) {
		// A reply without invitation data leaves the root data untouched.
		if (jsonParent == null) {
			return;
		}
		
		// ベースデータを取得、更新
		Invitation rootData = LoadDataManager.getInstance().getRootData();
		// Without loaded root data there is nothing to merge into, so the reply's invite count and
		// basic info are dropped.
		if(rootData != null){
			rootData.setInviteCount(JsonUtil.getInt(jsonParent, "invite"));
			
			// 基本情報のシナリオと写真をマージする。
			JSONObject jsonBasic = JsonUtil.getJsonObject(jsonParent, "basic");
			// Under basic, key "0" holds the scenario entries merged into the invite infos, and
			// key "1" holds the photo entries merged into the sub invite infos.
			rootData.setInviteInfos(
					mergeScenarios(
							JsonUtil.getJsonObject(jsonBasic, "0"), rootData.getInviteInfos()));
			rootData.setSubInviteInfos(
					mergePhotos(
							JsonUtil.getJsonObject(jsonBasic, "1"), rootData.getSubInviteInfos()));

			// Writes the same, now updated, object back to LoadDataManager.
			LoadDataManager.getInstance().setRootData(rootData);
		}
	}

	/**
	 * アプリのロックフラグ関連の解析を行います。
	 */
	private void applyUserData(JSONObject jsonParent, String authCode) {
		// ユーザーステータスを保存
		JSONObject user = JsonUtil.getJsonObject(jsonParent, "user");
		if (user != null) {
			String firstName = JsonUtil.getString(user, "first_name");
			String lastName = JsonUtil.getString(user, "last_name");
			LoadDataManager.getInstance().setSceNames(lastName, firstName);
			// The prologue flag follows the read-flag rule: it is taken from the reply only while
			// the local value is 0.
			if (LoadDataManager.getInstance().getCommonPrologue() == 0) {
				LoadDataManager.getInstance().setCommonPrologue(JsonUtil.getInt(user, "prologue_comp_flg"));
			}
		}

		// シナリオ/撮影部のロックフラグの保存
		List<CharacterItem> chars = LoadDataManager.getInstance().getCategories();
		// Without a loaded character list, the scenario and photo parts of the reply are not
		// applied at all.
		if (chars != null) {
			List<CharacterItem> updatedItems = new ArrayList<CharacterItem>();
			for (CharacterItem chara : chars) {
				// Every character is offered the same scenario and photo objects from the reply.
				// Each character picks up only the entries whose ids match its own episodes and
				// chapters.
				chara.setEpisodes(mergeVolumes(
						chara.getEpisodes(),
						JsonUtil.getJsonObject(jsonParent, "scenario")));

				chara.setChapters(mergeChapters(
						chara.getChapters(),
						JsonUtil.getJsonObject(jsonParent, "photo")));
				updatedItems.add(chara);
			}
			// The list set back holds the same character objects in the same order, now carrying
			// merged episodes and chapters.
			LoadDataManager.getInstance().setCharacters(updatedItems);
		}
		
		// 招待情報の基本ストーリーを解析して、ロックフラグ関連の処理を行う。
		this.applyBasicInfo(JsonUtil.getJsonObject(jsonParent, "invitation"));
		
		// authCode is used here only to decide whether a mail is complete and to be stored with
		// each mail row.
		this.saveMails(JsonUtil.getJsonObject(jsonParent, "mails"), authCode);
		
		// ニュース新読み解析
		this.mergeNews(JsonUtil.getJsonObject(jsonParent, "news"));
	}

	/**
	 * mailタグの情報がDBに保存できる十分なものかを調べます。
	 *
	 * @param authCode
	 * @param characterId
	 * @param mailId
	 * @param mail
	 * @return falseなら保存に値しません。
	 */
	private boolean isCompleteMail(String authCode, String characterId, String mailId, JSONObject mail) {
		// A mail is stored only when the auth code, mail id, character id, sid and adv_sheet are
		// all non-empty. Title, dates and sender name may be missing.
		final boolean bComplete =
			StringUtils.isNotEmpty(authCode)  &&
			StringUtils.isNotEmpty(mailId)  &&
			StringUtils.isNotEmpty(characterId)  &&
			StringUtils.isNotEmpty(JsonUtil.getString(mail, "sid"))  &&
			StringUtils.isNotEmpty(JsonUtil.getString(mail, "adv_sheet"));
		if (! bComplete) {
			Log.d("UserDataSyncResult", "There was incomplete information in the mail tags.");
		}
		return bComplete;
	}

	/**
	 * DBに保存できるDB値オブジェクトに加工します。
	 *
	 * @param authCode
	 * @param characterId
	 * @param mailId
	 * @param mail
	 * @return ContentValues
	 */
	private ContentValues toMailValues(String authCode, String characterId, String mailId, JSONObject mail) {
		final ContentValues values = new ContentValues();
		values.put("auth_code", authCode);
		values.put("mail_id", mailId);
		values.put("character_id", characterId);
		values.put("scenario_id", JsonUtil.getString(mail, "sid"));
		values.put("adv_name", JsonUtil.getString(mail, "adv_sheet"));
		values.put("mail_title", JsonUtil.getString(mail, "title"));
		values.put("receiver_time", JsonUtil.getLong(mail, "receive_date"));
		values.put("send_name", JsonUtil.getString(mail, "sender_name"));
		// Every stored mail is marked as acquired. updated_time is the device clock in
		// milliseconds at parse time, while receiver_time comes from the server's receive_date.
		values.put("acquisition_flg", 1);
		values.put("read_flg", JsonUtil.getInt(mail, "readend_flg"));
		values.put("updated_time", System.currentTimeMillis());
		return values;
	}

	/**
	 * 新読み、新着関係をマージします。
	 * 
	 * @param jsonNews DBにあるニュース情報
	 */
	private void mergeNews(JSONObject jsonNews) {
		if (jsonNews == null) {
			return;
		}

		List<NewsItem> newsList = LoadDataManager.getInstance().getNews();
		// With no news loaded on the device, the reply's news part is ignored.
		if (newsList == null) {
			return;	
		}
	
		List<NewsItem> updatedNews = new ArrayList<NewsItem>();
		for (NewsItem item : newsList) {
			boolean bFound = false;
			for (int i = 0; i < jsonNews.names().length(); ++i) {
				String newsId = jsonNews.names().optString(i);
				// Uses the same matching as the other merges: a matched item only fills a read
				// flag still at 0, unmatched items are kept, and the order is unchanged.
				if (item.getContentId().equals(newsId)) {
					bFound = true;
					if (item.getReadendFlg() == 0) {
						item.setReadendFlg(JsonUtil.getInt(jsonNews.optJSONObject(newsId), "readend_flg"));
					}
					updatedNews.add(item);
					break;
				}
			}
			if(!bFound) {
				updatedNews.add(item);
			}
		}
		LoadDataManager.getInstance().setNews(updatedNews);
	}

	/**
	 * マージした章を取得
	 * 
	 * @param origin LoadDataManagerの持つ章リスト
	 * @param jsonChapters DBにある対象キャラクタの章リスト
	 * @return マージした章リスト
	 */
	private List<Chapter> mergeChapters(List<Chapter> origin, JSONObject jsonChapters) {
		List<Chapter> chapters = null;

		// A null chapters object returns the origin list as is; a null origin list gives null.
		if (jsonChapters == null) {
			chapters = origin;
		} else if (origin != null) {
			chapters = new ArrayList<Chapter>();
			for (Chapter chapter : origin) {
				boolean bFound = false;
				for (int i = 0; i < jsonChapters.names().length(); ++i) {
					String chapterId = jsonChapters.names().optString(i);
					if (chapter.getId().equals(chapterId)) {
						bFound = true;
						// The purchase flag is overwritten on each match. The chapter's pages are
						// then merged from that chapter's own still object by mergePages.
						chapter.setPurchasedFlg(JsonUtil.getInt(jsonChapters.optJSONObject(chapterId), "purchased_flg"));
						chapter.setAlbumItems(mergePages(chapter, JsonUtil.getJsonObject(jsonChapters.optJSONObject(chapterId), "still")));
						chapters.add(chapter);
						break;
					}
				}
				if (! bFound) {
					chapters.add(chapter);
				}
			}
  		}
		return chapters;
	}

	/**
	 * マージした写真を取得
	 * 
	 * @param jsonPhotos DBにある写真情報
	 * @param photos マージ対象のリスト
	 * @return マージした写真のリスト
	 */
	private List<InviteInfo> mergePhotos(JSONObject jsonPhotos, List<InviteInfo> photos) {
		// Mirrors mergeScenarios, applied to the photo half of the basic info.
		List<InviteInfo> items = null;
		if (jsonPhotos == null) {
			items = photos;
		} else if (photos != null) {
			items = new ArrayList<InviteInfo>();
			for (InviteInfo item : photos) {
				boolean bFound = false;
				for (int i = 0; i < jsonPhotos.names().length(); ++i) {
					String name = jsonPhotos.names().optString(i);
					if (item.getId().equals(name)) {
						bFound = true;
						item.setLockFlg(JsonUtil.getInt(jsonPhotos.optJSONObject(name), "lock_flg"));
						if (item.getReadendFlg() == 0) {
							item.setReadendFlg(JsonUtil.getInt(jsonPhotos.optJSONObject(name), "readend_flg"));
						}
						items.add(item);
						break;
					}
				}
				if (! bFound) {
					items.add(item);
				}
			}
		}
		return items;
	}

	/**
	 * メールタグの情報を保存します。<br>
	 * まず、不完全情報をはじきます。<br>
	 * 次に、残ったメールがあれば、保存処理を行います。<br> 
	 * 
	 * 
	 * @param jsonMails DBのメール関係情報
	 * @param authCode 認証コード
	 */
	private void saveMails(JSONObject jsonMails, String authCode) {
		if (jsonMails == null) {
			return;
		}
		
		// キャラクタ別のメールを生成
		List<ContentValues> rows = null;
		// The reply's keys are character ids, each mapping to an object keyed by mail id.
		final int characters = jsonMails.names().length();
		for (int i = 0; i < characters; ++i) {
			final String characterId = jsonMails.names().optString(i);
			if (StringUtils.isEmpty(characterId)) {
				continue;
			}
			// An empty object is read as null, like the other objects of the reply, and skipped.
			final JSONObject collection = JsonUtil.getJsonObject(jsonMails, characterId);
			if (collection == null) {
				continue;
			}
			final int mails = collection.names().length();
			for (int j = 0; j < mails; j++) {
				final String mailId = collection.names().optString(j);
				if (StringUtils.isEmpty(mailId)) {
					// An empty mail id ends the reading of this character's remaining mails,
					// whereas an empty character id only skips that one character.
					break;
				}
				final JSONObject mail = collection.optJSONObject(mailId);
				if (mail == null) {
					continue;
				}

				// メールオブジェクトが不完全だったら、保存処理を行わない。
				if (rows == null) {
					rows = new ArrayList<ContentValues>();
				}
				if (this.isCompleteMail(authCode, characterId, mailId, mail)) {
					rows.add(this.toMailValues(authCode, characterId, mailId, mail));
				}
			}
		}
		
		// All complete mails of the reply go to the database in one insertMails call; no call is
		// made when no mail passed the check.
		if (rows != null  &&  rows.size() != 0) {
			DatabaseManager.getInstance().insertMails(rows);
		}
	}

	/**
	 * Returns the status code given to the constructor, whatever the reply contained.
	 */
	public int getStatusCode() {
		return this.statusCode;
	}
}
