/*
 * Builds a bookmark button label from a JSON bookmark record, and keeps comma-joined tag lists in
 * default preferences: one shared list under "tagList" and one per item under "tagList_" followed
 * by the item id. The label is "BookMark <key> : ..." with the speaker name, line text and chapter
 * text, or a "No Bookmark" suffix when data is missing. Tag writers read the current list, append
 * a tag only if it is absent, and write the whole list back, so neither list gains an exact
 * duplicate. Readers split on commas and drop blank entries, which also absorbs the trailing comma
 * that every save leaves.
 */
package com.solrodex.smap.debug;

import android.content.Context;

import com.solrodex.sgp.SgpConfig;
import com.solrodex.smap.BaseActivity;
import com.solrodex.smap.config.PrefKeys;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * BookmarkやTag関連のHelpメソッドを纏めたクラス.
 *
 */
public class BookmarkTagHelper {
	/**
	 * Bookmarkのボタン名を生成する.
	 * 
	 * @param jsonObject Bookmark情報（json）
	 * @param prefKey Bookmarkキー
	 * @return String ボタン名
	 */
	// ユーザの読了情報から、表示するBookmark情報を取得する。
	public static String getBookmarkTitle(JSONObject jsonObject, String prefKey) {

		// 末尾につけるの文字列を用意
		String buttonTitle = "BookMark" + " " + prefKey;
		// Stays empty when the chapter number is "0", which sends the label down the prologue
		// branch below.
		String chapterText = "";
		
		String name, title;
        // A null context gives the same no-bookmark label as a null record, because the context is
        // needed for the type checks and the config lookup further down.
        Context context = AppPreferences.getInstance().getContext();
        if (context == null) {
            return buttonTitle + " : No Bookmark";
        }		
		if (jsonObject == null) {
			return buttonTitle + " : No Bookmark";
		}
		try {
            // Any missing key throws JSONException, which the catch at the end turns into the
            // no-bookmark label.
            name = jsonObject.getString("NOW_ADV_CHARACTER");
			// Pattern.quote makes the name match literally, and the "^" anchor strips it only at
			// the start; e.g. name "Aki" and text "Aki Hello" gives "Hello".
			if (BaseActivity.isMcwType(context)) {
			    // セリフ先頭にキャラクター名が混じっているので除外してあげる
			    title = jsonObject.getString(PrefKeys.KEY_ADV_TEXT).replaceFirst("^" + Pattern.quote(name + " "), "");
			} else {
	            title = jsonObject.getString(PrefKeys.KEY_ADV_TEXT);
			}

			// The chapter number is compared as a string, so only the exact text "0" skips the
			// chapter suffix.
			if((!jsonObject.getString(PrefKeys.KEY_CHAPTER_NO).equals("0"))){
				final SgpConfig config = SgpConfig.getInstance(context);
		        String chapterFormat = config.getResourceString("text_format_bookmark_chapter");
		        // The format string comes from the resource "text_format_bookmark_chapter" and
		        // takes the chapter number as its one argument.
		        chapterText = String.format(chapterFormat,jsonObject.getString(PrefKeys.KEY_CHAPTER_NO));
			}
			
			// Example for the chapter branch: key "1", name "Aki", text "Hello", chapter text
			// "Ch.3" gives "BookMark 1 : Aki Hello Ch.3"; the prologue branch drops the chapter
			// and shows the name only when isPrologueCharaDisplay is true.
			if(chapterText.equals("")){
				// プロローグの場合
				if(BaseActivity.isPrologueCharaDisplay(context)){
					// プロローグにおいて最終セリフのキャラクター名を表示する場合
					title = buttonTitle + " : " + name + " " + title;
				}else{
					title = buttonTitle + " : " + title;
				}
			}else {
				title = buttonTitle + " : " + name + " " + title + " " + chapterText;
			}
			return title;

		} catch (JSONException e) {
			return buttonTitle + " : No Bookmark";
		}

	}
	
	/**
	 * Tag一覧(共通)を取得する.
	 * 
	 * @return ArrayList<String> Tag一覧(共通)
	 */
	// タグリストを取得する
	private static ArrayList<String> getTagList() {
		// The saved form is like "a,b,"; split drops the trailing empty string, and the trim check
		// drops whitespace-only entries, but kept entries are added untrimmed.
		String tags = AppPreferences.getInstance().getDefaultString("tagList");
		String[] list = tags.split(",");
		ArrayList<String> results = new ArrayList<String>();
		for (int i = 0; i < list.length; i++) {
			// " "のみのデータが存在することもあるので除外
			if (!"".equals(list[i].trim())) {
				results.add(list[i]);
			}
		}
		return results;
	}

	/**
	 * Tag一覧(共通)に新たなTagをセットする.
	 * 
	 * @param tag Tag
	 */
	// タグを追加する
	public static void addTag(String tag) {
		ArrayList<String> tags = getTagList();
		boolean found = false;
		for (int i = 0; i < tags.size(); i++) {
			// An exact, case-sensitive match; a tag already present leaves the stored list
			// untouched.
			if (tag.equals(tags.get(i))) {
				found = true;
				break;
			}
		}
		if (!found) {
			tags.add(tag);
			// 最後にまとめて保存する
			saveTagList(tags);
		}
	}

	/**
	 * @param siryo_id アイテムID
	 * @param tag タグ
	 */
	// 指定したアイテムにタグを付けて保存する
	public static void addTagToItem(String siryo_id, String tag) {
		// 保存できるタグのリストに追加
		addTag(tag);

		// Read after addTag, so the shared list gains the tag even when this item already had it.
		ArrayList<String> tags = getItemTagList(siryo_id);
		boolean found = false;
		for (int i = 0; i < tags.size(); i++) {
			if (tag.equals(tags.get(i))) {
				found = true;
				break;
			}
		}
		if (!found) {
			tags.add(tag);
			// リストを保存する
			saveItemTagList(siryo_id, tags);
		}
	}

	/**
	 * @param siryo_id アイテムID
	 * @param tags アイテムのTag一覧
	 */
	// 指定したアイテムに対するタグリストを保存する
	private static void saveItemTagList(String siryo_id, ArrayList<String> tags) {
		AppPreferences prefs = AppPreferences.getInstance();
		String tagStr = "";
		for (int i = 0; i < tags.size(); i++) {
			// Every tag is followed by a comma, so ["x","y"] is stored as "x,y," and an empty list
			// as an empty string.
			tagStr += tags.get(i) + ",";
		}
		prefs.putDefaultString(String.format("tagList_%s", siryo_id), tagStr);
	}

	/**
	 * @param tags Tag一覧(共通)
	 */
	// 共通のタグ一覧を保存する
	private static void saveTagList(ArrayList<String> tags) {
		AppPreferences prefs = AppPreferences.getInstance();
		String tagStr = "";
		for (int i = 0; i < tags.size(); i++) {
			tagStr += tags.get(i) + ",";
		}
		// Same format as the per-item save, under the shared key "tagList".
		prefs.putDefaultString("tagList", tagStr);
	}

	/**
	 * 指定したアイテムIDに対するタグリストを取得する.
	 * 
	 * @param siryo_id アイテムID
	 * @return ArrayList<String> アイテムのTag一覧
	 */
	private static ArrayList<String> getItemTagList(String siryo_id) {
		// Parsed the same way as the shared list, with the item id inserted into the key.
		String tags = AppPreferences.getInstance().getDefaultString(String.format("tagList_%s", siryo_id));
		String[] list = tags.split(",");
		ArrayList<String> results = new ArrayList<String>();
		for (int i = 0; i < list.length; i++) {
			// " "のみのデータが存在することもあるので除外
			if (!"".equals(list[i].trim())) {
				results.add(list[i]);
			}
		}
		return results;
	}
}
