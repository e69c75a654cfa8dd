/*
 * Builds the app's catalog model from a parsed JSON response; all the work happens in the
 * constructor, so every getter already holds final results once the object exists. parseRoot reads
 * the app id and version, walks the character array to build each character's episodes and
 * chapters with their stills, then fills news, FAQs, startup guides, the invitation stills and the
 * two name word lists. Items that have a cached counterpart in the LoadDataManager singleton get
 * its flags or saved state copied in, so a newly parsed catalog keeps what was recorded locally.
 * Every asset block has the same shape and is read through the four small read helpers at the end.
 */
package com.solrodex.smap.api;

import java.util.ArrayList;
import java.util.List;

import com.solrodex.smap.cache.LoadDataManager;
import com.solrodex.smap.debug.JsonUtil;
import com.solrodex.smap.entity.AlbumItem;
import com.solrodex.smap.entity.CharacterItem;
import com.solrodex.smap.entity.Chapter;
import com.solrodex.smap.entity.Episode;
import com.solrodex.smap.entity.FaqItem;
import com.solrodex.smap.entity.Invitation;
import com.solrodex.smap.entity.InviteInfo;
import com.solrodex.smap.entity.NewsItem;
import com.solrodex.smap.entity.ScenarioStillItem;
import com.solrodex.smap.entity.StartupGuideItem;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Results live in instance fields; the list fields are created once in the constructor and only
 * appended to during parsing, and the getters hand out those same list objects.
 */
public final class CatalogParser {

    /**
     * Stored as given by the caller and never read by the parsing code.
     */
    private final int status;

    private final List<CharacterItem> characters;
    /**
     * Starts as an empty Invitation and is replaced only when the response has an invitation
     * object, so getStills does not return null.
     */
    private Invitation stills;
    private final List<NewsItem> news;
    private final List<StartupGuideItem> startupGuides;
    private final List<FaqItem> faqs;

    /**
     * Content ids of type-1 episodes across all characters, in parse order; filled as a side
     * effect of parseItems, and duplicates are kept.
     */
    private final List<String> typeOneIds;
    /**
     * appId and version stay null when the root object is null.
     */
    private String appId;
    private String version;
    private final String response;
    private final String authCode;
    /**
     * lastNames and firstNames get one entry per element of the matching ng_word array, in array
     * order.
     */
    private final List<String> lastNames;
    private final List<String> firstNames;

    /**
     * The response and authCode are only stored here and handed back through getters. Parsing
     * happens last, after every collection exists, because parseRoot adds to those lists.
     */
    public CatalogParser(int status, JSONObject jsonobject, String response, String authCode) {
        this.status = status;
        characters = new ArrayList<CharacterItem>();
        stills = new Invitation();
        news = new ArrayList<NewsItem>();
        startupGuides = new ArrayList<StartupGuideItem>();
        faqs = new ArrayList<FaqItem>();
        typeOneIds = new ArrayList<String>();
        appId = null;
        version = null;
        this.response = response;
        this.authCode = authCode;
        lastNames = new ArrayList<String>();
        firstNames = new ArrayList<String>();
        parseRoot(jsonobject);
    }

    /**
     * Returns null, not an empty list, when the scenario array is absent, so callers of
     * getEpisodes must allow for null. Each episode takes the character id and name passed in plus
     * its position as a number, and a type of 1 also records its content id in typeOneIds. For a
     * character with three scenarios, the episodes get numbers 1, 2 and 3, whatever their ids are.
     */
    private List<Episode> parseItems(String characterId, String characterName, JSONArray jsonarray) {
        List<Episode> list = null;
        if (jsonarray != null) {
            list = new ArrayList<Episode>();
            for (int i = 0; i < jsonarray.length(); i++) {
                // optJSONObject yields null for an element that is not an object; the loop does
                // not skip it, so an episode is still created and added for that position.
                JSONObject jsonobject = jsonarray.optJSONObject(i);
                Episode category = new Episode();
                category.setContentId(JsonUtil.getString(jsonobject, "id_c"));
                category.setId(JsonUtil.getString(jsonobject, "id"));
                // The number is 1-based and follows array order only; reordering the JSON
                // renumbers the episodes.
                category.setNumber(i + 1);
                category.setCharacterId(characterId);
                category.setCharacterName(characterName);
                category.setTitle(JsonUtil.getString(jsonobject, "title"));
                category.setStatus(JsonUtil.getInt(jsonobject, "status"));
                int type = JsonUtil.getInt(jsonobject, "type");
                category.setType(type);
                if(type == 1) {
                    typeOneIds.add(category.getContentId());
                }
                category.setPrice(JsonUtil.getFloat(jsonobject, "price"));
                category.setPublished(JsonUtil.getString(jsonobject, "published"));
                // Each optional asset block supplies key name, url, updated time and size; a
                // missing block leaves those four episode fields at their defaults.
                JSONObject asset = JsonUtil.getJsonObject(jsonobject, "outline");
                if (asset != null) {
                    category.setOutlineKeyName(readKeyName(asset));
                    category.setOutlineUrl(readUrl(asset));
                    category.setOutlineUpdated(readUpdated(asset));
                    category.setOutlineSize(readSize(asset));
                }
                asset = JsonUtil.getJsonObject(jsonobject, "story");
                if (asset != null) {
                    category.setStoryKeyName(readKeyName(asset));
                    category.setStoryUrl(readUrl(asset));
                    category.setStoryUpdated(readUpdated(asset));
                    category.setStorySize(readSize(asset));
                }
                // The sqlite and sqlite_lite blocks are read without a url, so only key name,
                // updated time and size are copied for them.
                asset = JsonUtil.getJsonObject(jsonobject, "sqlite");
                if (asset != null) {
                    category.setSqliteKeyName(readKeyName(asset));
                    category.setSqliteUpdated(readUpdated(asset));
                    category.setSqliteSize(readSize(asset));
                }
                asset = JsonUtil.getJsonObject(jsonobject, "sqlite_lite");
                if (asset != null) {
                    category.setSqliteLiteKeyName(readKeyName(asset));
                    category.setSqliteLiteUpdated(readUpdated(asset));
                    category.setSqliteLiteSize(readSize(asset));
                }
                // Carries the locally saved state and flag over from the cached episode with the
                // same character and id. Without this, reparsing the catalog would reset download
                // or read markers.
                Episode category1 = LoadDataManager.getInstance().findCategory(characterId, category.getId());
                if (category1 != null) {
                    category.setPurchasedFlg(category1.getPurchasedFlg());
                    category.setReadendFlg(category1.getReadendFlg());
                }
                //load category item
                JSONArray stillArray = JsonUtil.getJsonArray(jsonobject, "still");
                // Every episode gets a non-null stills list, empty when the still array is
                // missing.
                List<ScenarioStillItem> scenarioStills = new ArrayList<ScenarioStillItem>();
                if (stillArray != null) {
                    for (int j = 0; j < stillArray.length(); j++) {
                        ScenarioStillItem scenarioStill = new ScenarioStillItem();
                        JSONObject still = stillArray.optJSONObject(j);
                        // All setters sit inside this check, so a non-object element still adds an
                        // item with only default values, keeping one item per array element.
                        if(still != null) {
                            // Each still records its episode's content id and character name, so a
                            // still can be traced back without walking the episode tree.
                            scenarioStill.setScenarioProductId(category.getContentId());
                            scenarioStill.setCharacterName(category.getCharacterName());
                            scenarioStill.setStillId(JsonUtil.getString(still, "id"));
                            scenarioStill.setChapterTitle(JsonUtil.getString(still, "chapter_title"));
                            scenarioStill.setStillTitle(JsonUtil.getString(still, "still_title"));
                            scenarioStill.setImageName(JsonUtil.getString(still, "image_name"));
                            scenarioStill.setLines(JsonUtil.getString(still, "lines"));
                            // The cached still is found by character id, episode id and still id
                            // together, and its lock and unread flags replace the defaults; with
                            // no match, the new item keeps its defaults.
                            ScenarioStillItem oldItem = LoadDataManager.getInstance().findCategoryItem(characterId, category.getId(), scenarioStill.getStillId());
                            if(oldItem != null) {
                                scenarioStill.setLockFlg(oldItem.getLockFlg());
                                scenarioStill.setUnReadFlg(oldItem.getUnReadFlg());
                            }
                            scenarioStill.setUid(category.getUid());
                        }
                        scenarioStills.add(scenarioStill);
                    }
                }
                category.setStills(scenarioStills);
                list.add(category);
            }
        }
        return list;
    }

    /**
     * Builds the chapters of one character from its photo array and, like parseItems, returns null
     * when that array is absent. Chapters carry no number or character name, read a sample asset
     * instead of outline and story, and restore a whole saved state object rather than single
     * flags. Each chapter gets an album item list, empty when there is no still array.
     */
    private List<Chapter> parseSamples(String characterId, JSONArray jsonarray) {
        List<Chapter> list = null;
        if (jsonarray != null) {
            list = new ArrayList<Chapter>();
            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject jsonobject = jsonarray.optJSONObject(i);
                Chapter chapter = new Chapter();
                chapter.setContentId(JsonUtil.getString(jsonobject, "id_c"));
                chapter.setId(JsonUtil.getString(jsonobject, "id"));
                chapter.setCharacterId(characterId);
                chapter.setTitle(JsonUtil.getString(jsonobject, "title"));
                chapter.setStatus(JsonUtil.getInt(jsonobject, "status"));
                chapter.setPrice(JsonUtil.getFloat(jsonobject, "price"));
                chapter.setPublished(JsonUtil.getString(jsonobject, "published"));
                JSONObject asset = JsonUtil.getJsonObject(jsonobject, "sample");
                if (asset != null) {
                    chapter.setSampleKeyName(readKeyName(asset));
                    chapter.setSampleUrl(readUrl(asset));
                    chapter.setSampleUpdated(readUpdated(asset));
                    chapter.setSampleSize(readSize(asset));
                }
                asset = JsonUtil.getJsonObject(jsonobject, "sqlite");
                if (asset != null) {
                    chapter.setSqliteKeyName(readKeyName(asset));
                    chapter.setSqliteUpdated(readUpdated(asset));
                    chapter.setSqliteSize(readSize(asset));
                }
                // Unlike the flag copies in parseItems, the saved state is set without a null
                // check, so whatever findChapter returns for a miss is stored as it is.
                chapter.setSavedState(LoadDataManager.getInstance().findChapter(characterId, chapter.getId()));
                JSONArray stillArray = JsonUtil.getJsonArray(jsonobject, "still");
                List<AlbumItem> albumItems = new ArrayList<AlbumItem>();
                if (stillArray != null) {
                    for (int j = 0; j < stillArray.length(); j++) {
                        AlbumItem albumItem = new AlbumItem();
                        JSONObject still = stillArray.optJSONObject(j);
                        // Album items are keyed by the chapter id, not its content id, and the
                        // findAlbum lookup below uses the same chapter id, so the two must stay in
                        // step.
                        if(still != null) {                             
                            albumItem.setContentId(chapter.getId()); //chapter id 
                            albumItem.setCharacterId(chapter.getCharacterId()); //character id
                            albumItem.setStillId(JsonUtil.getString(still, "id")); //still id
                            albumItem.setPhotoNo(JsonUtil.getString(still, "photo_no"));
                            albumItem.setStillTitle(JsonUtil.getString(still, "still_title"));
                            albumItem.setImageName(JsonUtil.getString(still, "image_name"));
                            albumItem.setLines(JsonUtil.getString(still, "lines"));
                            
                            albumItem.setSavedState(LoadDataManager.getInstance().findAlbum(characterId, chapter.getId(), albumItem.getStillId()));
                            
                            albumItem.setUid(chapter.getUid());
                            
                        }
                        
                        // Added even for a non-object element, so positions in albumItems match
                        // the still array.
                        albumItems.add(albumItem);
                    }
                }
                chapter.setAlbumItems(albumItems);
                
                list.add(chapter);
            }

        }
        return list;
    }

    /**
     * Appends one NewsItem per news element to the shared news list, reading updated and key name
     * from the item's own top level rather than from a nested asset block. The saved state lookup
     * uses the content id alone. NewsDownloader later builds each file name from the key name plus
     * .html and checks it against updated, so these two fields decide whether a news page is
     * fetched again.
     */
    private void parseNews(JSONArray jsonarray) {
        if (jsonarray != null) {
            for (int i = 0; i < jsonarray.length(); i++) {
                NewsItem newsItem = new NewsItem();
                JSONObject jsonobject = jsonarray.optJSONObject(i);
                newsItem.setContentId(JsonUtil.getString(jsonobject, "id_c"));
                newsItem.setTitle(JsonUtil.getString(jsonobject, "title"));
                newsItem.setUpdated(readUpdated(jsonobject));
                newsItem.setKeyName(readKeyName(jsonobject));
                newsItem.setSavedState(LoadDataManager.getInstance().findNewsDetail(newsItem.getContentId()));
                news.add(newsItem);
            }

        }
    }

    /**
     * Does nothing when the root is null, leaving every list empty, appId and version null and
     * stills as the empty Invitation. Characters are parsed first, and typeOneIds is complete once
     * that loop ends; the later sections do not depend on each other and each one is skipped when
     * its value comes back null.
     */
    private void parseRoot(JSONObject jsonobject) {
        if (jsonobject != null) {
            appId = JsonUtil.getString(jsonobject, "appid");
            version = JsonUtil.getString(jsonobject, "version");
            JSONArray jsonarray = JsonUtil.getJsonArray(jsonobject, "character");
            if (jsonarray != null) {
                for (int i = 0; i < jsonarray.length(); i++) {
                    JSONObject characterJson = jsonarray.optJSONObject(i);
                    // Episodes and chapters are attached here rather than inside parseCharacter,
                    // which reads only the character's own fields and assets.
                    CharacterItem characterItem = parseCharacter(characterJson);
                    // characterJson may be null for a non-object element. The scenario and photo
                    // lookups then rely on how JsonUtil treats a null object.
                    characterItem.setEpisodes(parseItems(characterItem.getId(), characterItem.getName(), JsonUtil.getJsonArray(characterJson, "scenario")));
                    characterItem.setChapters(parseSamples(characterItem.getId(), JsonUtil.getJsonArray(characterJson, "photo")));
                    // Characters are added in array order, after their episodes and chapters are
                    // set.
                    characters.add(characterItem);
                }

            }
            parseNews(JsonUtil.getJsonArray(jsonobject, "news"));
            parseFaqs(JsonUtil.getJsonArray(jsonobject, "faq"));
            parseStartupGuides(JsonUtil.getJsonArray(jsonobject, "startupguid"));
            parseStills(JsonUtil.getJsonObject(jsonobject, "invitation"));
            
            parseNgWords(JsonUtil.getJsonObject(jsonobject, "ng_word"));
        }
    }

    /**
     * Reads id, name and first name, then copies nine optional asset blocks into the matching
     * character fields, each block giving key name, url, updated time and size. A missing block
     * leaves its four fields unset rather than failing the character.
     */
    private CharacterItem parseCharacter(JSONObject jsonobject) {
        CharacterItem characterItem = new CharacterItem();
        characterItem.setId(JsonUtil.getString(jsonobject, "id"));
        characterItem.setName(JsonUtil.getString(jsonobject, "name"));
        characterItem.setFirstName(JsonUtil.getString(jsonobject, "first_name"));
        JSONObject asset = JsonUtil.getJsonObject(jsonobject, "prologue");
        if (asset != null) {
            characterItem.setPrologueKeyName(readKeyName(asset));
            characterItem.setPrologueUrl(readUrl(asset));
            characterItem.setPrologueUpdated(readUpdated(asset));
            characterItem.setPrologueSize(readSize(asset));
        }
        asset = JsonUtil.getJsonObject(jsonobject, "photo_story");
        if (asset != null) {
            characterItem.setPhotoStoryKeyName(readKeyName(asset));
            characterItem.setPhotoStoryUrl(readUrl(asset));
            characterItem.setPhotoStoryUpdated(readUpdated(asset));
            characterItem.setPhotoStorySize(readSize(asset));
        }
        // This character key is read inside one character object and is a different value from the
        // root character array.
        asset = JsonUtil.getJsonObject(jsonobject, "character");
        if (asset != null) {
            characterItem.setCharacterKeyName(readKeyName(asset));
            characterItem.setCharacterUrl(readUrl(asset));
            characterItem.setCharacterUpdated(readUpdated(asset));
            characterItem.setCharacterSize(readSize(asset));
        }
        asset = JsonUtil.getJsonObject(jsonobject, "character_info");
        if (asset != null) {
            characterItem.setCharacterInfoKeyName(readKeyName(asset));
            characterItem.setCharacterInfoUrl(readUrl(asset));
            characterItem.setCharacterInfoUpdated(readUpdated(asset));
            characterItem.setCharacterInfoSize(readSize(asset));
        }
        asset = JsonUtil.getJsonObject(jsonobject, "story_info");
        if (asset != null) {
            characterItem.setStoryInfoKeyName(readKeyName(asset));
            characterItem.setStoryInfoUrl(readUrl(asset));
            characterItem.setStoryInfoUpdated(readUpdated(asset));
            characterItem.setStoryInfoSize(readSize(asset));
        }
        asset = JsonUtil.getJsonObject(jsonobject, "mail_box");
        if (asset != null) {
            characterItem.setMailBoxKeyName(readKeyName(asset));
            characterItem.setMailBoxUrl(readUrl(asset));
            characterItem.setMailBoxUpdated(readUpdated(asset));
            characterItem.setMailBoxSize(readSize(asset));
        }
        asset = JsonUtil.getJsonObject(jsonobject, "mypage");
        if (asset != null) {
            characterItem.setMyPageKeyName(readKeyName(asset));
            characterItem.setMyPageUrl(readUrl(asset));
            characterItem.setMyPageUpdated(readUpdated(asset));
            characterItem.setMyPageSize(readSize(asset));
        }
        asset = JsonUtil.getJsonObject(jsonobject, "character_intro");
        if (asset != null) {
            characterItem.setCharacterIntroKeyName(readKeyName(asset));
            characterItem.setCharacterIntroUrl(readUrl(asset));
            characterItem.setCharacterIntroUpdated(readUpdated(asset));
            characterItem.setCharacterIntroSize(readSize(asset));
        }
        asset = JsonUtil.getJsonObject(jsonobject, "notyet");
        if (asset != null) {
            characterItem.setNotYetKeyName(readKeyName(asset));
            characterItem.setNotYetUrl(readUrl(asset));
            characterItem.setNotYetUpdated(readUpdated(asset));
            characterItem.setNotYetSize(readSize(asset));
        }
        return characterItem;
    }

    /**
     * Appends one FaqItem per faq element; the optional btn_img block fills the button fields,
     * while the FAQ's own updated time and key name come from the item's top level.
     */
    private void parseFaqs(JSONArray jsonarray) {
        if (jsonarray != null) {
            for (int i = 0; i < jsonarray.length(); i++) {
                FaqItem faqItem = new FaqItem();
                JSONObject jsonobject = jsonarray.optJSONObject(i);
                faqItem.setId(JsonUtil.getString(jsonobject, "id"));
                faqItem.setQuestion(JsonUtil.getString(jsonobject, "question"));
                JSONObject button = JsonUtil.getJsonObject(jsonobject, "btn_img");
                if(button != null) {
                    faqItem.setButtonKeyName(readKeyName(button));
                    faqItem.setButtonUrl(readUrl(button));
                    faqItem.setButtonUpdated(readUpdated(button));
                    faqItem.setButtonSize(readSize(button));
                }
                faqItem.setUpdated(JsonUtil.getLong(jsonobject, "updated"));
                // The same readKeyName helper works here because the item itself has a key_name
                // field, not only its asset blocks.
                faqItem.setKeyName(readKeyName(jsonobject));
                faqs.add(faqItem);
            }

        }
    }

    /**
     * Follows the same layout as parseFaqs, with a title in place of the question and the file key
     * name taken from the item's top level.
     */
    private void parseStartupGuides(JSONArray jsonarray) {
        if (jsonarray != null) {
            for (int i = 0; i < jsonarray.length(); i++) {
                StartupGuideItem startupGuideItem = new StartupGuideItem();
                JSONObject jsonobject = jsonarray.optJSONObject(i);
                startupGuideItem.setStartupGuideId(JsonUtil.getString(jsonobject, "id"));
                startupGuideItem.setTitle(JsonUtil.getString(jsonobject, "title"));
                JSONObject button = JsonUtil.getJsonObject(jsonobject, "btn_img");
                if(button != null) {
                    startupGuideItem.setButtonImageKeyName(readKeyName(button));
                    startupGuideItem.setButtonImageUrl(readUrl(button));
                    startupGuideItem.setButtonImageUpdate(readUpdated(button));
                    startupGuideItem.setButtonImageSize(readSize(button));
                }
                startupGuideItem.setUpdated(JsonUtil.getLong(jsonobject, "updated"));
                startupGuideItem.setFileKeyName(readKeyName(jsonobject));
                startupGuides.add(startupGuideItem);
            }

        }
    }
    
    /**
     * Builds a new Invitation and assigns it to stills only at the end, so a null invitation block
     * keeps the empty one from the constructor. The root count is copied from LoadDataManager, not
     * from the JSON. The basic object holds two arrays under the keys 0 and 1, which become the
     * invite list and the sub invite list; a missing array leaves that list at Invitation's
     * default.
     */
    private void parseStills(JSONObject jsonobject) {
        
        if (jsonobject != null) {
            Invitation invitation = new Invitation();
            JSONObject jsonBasic = JsonUtil.getJsonObject(jsonobject, "basic");
            LoadDataManager dataManager = LoadDataManager.getInstance();
            // Taken from local data, so it reflects the cache at parse time and the response
            // cannot change it.
            invitation.setRootCount(dataManager.getRootCount());
            
            //group 0
            JSONArray jsonarray = JsonUtil.getJsonArray(jsonBasic, "0");
            if (jsonarray != null) { 
                List<InviteInfo> sublist = new ArrayList<InviteInfo>();
                for (int i = 0; i < jsonarray.length(); i++) {
                    InviteInfo inviteInfo = new InviteInfo();
                    JSONObject item = jsonarray.optJSONObject(i);
                    inviteInfo.setId(JsonUtil.getString(item, "id"));
                    inviteInfo.setStillTitle(JsonUtil.getString(item, "still_title"));
                    JSONObject still = JsonUtil.getJsonObject(item, "still");
                    if(still != null) {
                        inviteInfo.setKeyName(readKeyName(still));
                        inviteInfo.setUrl(readUrl(still));
                        inviteInfo.setUpdated(readUpdated(still));
                        inviteInfo.setSize(readSize(still));
                        
                        // Group 0 restores saved state through findInviteInfo, while group 1 uses
                        // findSubInviteInfo. Keeping the two caches separate stops ids that
                        // repeat across groups from overwriting each other. Restoring happens only
                        // when a still block exists.
                        InviteInfo oldInfo = dataManager.findInviteInfo(inviteInfo.getId());
                        if(oldInfo != null) { 
                            inviteInfo.setLockFlg(oldInfo.getLockFlg());
                            inviteInfo.setReadendFlg(oldInfo.getReadendFlg());
                        }
                    }
                    // persons, lines and get_condition are read whether or not the item has a
                    // still block.
                    inviteInfo.setPersons(JsonUtil.getInt(item, "persons"));
                    inviteInfo.setLines(JsonUtil.getString(item, "lines"));
                    inviteInfo.setGetCondition(JsonUtil.getString(item, "get_condition"));
                    sublist.add(inviteInfo);
                }
                invitation.setInviteInfos(sublist);
            }      
            //group 1
            jsonarray = JsonUtil.getJsonArray(jsonBasic, "1");
            // Group 1 is built the same way as group 0; only the cache lookup and the list setter
            // differ.
            if (jsonarray != null) { 
                List<InviteInfo> sublist = new ArrayList<InviteInfo>();
                for (int i = 0; i < jsonarray.length(); i++) {
                    InviteInfo inviteInfo = new InviteInfo();
                    JSONObject item = jsonarray.optJSONObject(i);
                    inviteInfo.setId(JsonUtil.getString(item, "id"));
                    inviteInfo.setStillTitle(JsonUtil.getString(item, "still_title"));
                    JSONObject still = JsonUtil.getJsonObject(item, "still");
                    if(still != null) {
                        inviteInfo.setKeyName(readKeyName(still));
                        inviteInfo.setUrl(readUrl(still));
                        inviteInfo.setUpdated(readUpdated(still));
                        inviteInfo.setSize(readSize(still));
                        
                        InviteInfo oldInfo = dataManager.findSubInviteInfo(inviteInfo.getId());
                        if(oldInfo != null) { 
                            inviteInfo.setLockFlg(oldInfo.getLockFlg());
                            inviteInfo.setReadendFlg(oldInfo.getReadendFlg());
                        }
                    }
                    inviteInfo.setPersons(JsonUtil.getInt(item, "persons"));
                    inviteInfo.setLines(JsonUtil.getString(item, "lines"));
                    inviteInfo.setGetCondition(JsonUtil.getString(item, "get_condition"));
                    sublist.add(inviteInfo);
                }
                invitation.setSubInviteInfos(sublist);
            }            
            stills = invitation;
        }
    }
    
    /**
     * Appends each element of first_name to firstNames and of last_name to lastNames; either array
     * may be missing without affecting the other, and a null block leaves both lists empty.
     */
    private void parseNgWords(JSONObject jsonobject) {
        if (jsonobject != null) {
            JSONArray jsonarray = JsonUtil.getJsonArray(jsonobject, "first_name");
            if(jsonarray != null) {
                for(int i = 0; i < jsonarray.length(); i++) {
                    firstNames.add(jsonarray.optString(i));
                }
            }
            
            jsonarray = JsonUtil.getJsonArray(jsonobject, "last_name");
            if(jsonarray != null) {
                for(int i= 0; i < jsonarray.length(); i++) {
                    lastNames.add(jsonarray.optString(i));
                }
            }
        }
    }

    /**
     * These four helpers read the fields every asset block shares: key_name, url, updated and
     * size, the last two as longs.
     */
    private String readKeyName(JSONObject jsonobject) {
        return JsonUtil.getString(jsonobject, "key_name");
    }

    private String readUrl(JSONObject jsonobject) {
        return JsonUtil.getString(jsonobject, "url");
    }

    private long readUpdated(JSONObject jsonobject) {
        return JsonUtil.getLong(jsonobject, "updated");
    }

    private long readSize(JSONObject jsonobject) {
        return JsonUtil.getLong(jsonobject, "size");
    }

    /**
     * Returns the internal list itself, so changes made by a caller show up in this parser.
     */
    public List<CharacterItem> getCharacters() {
        return characters;
    }

    /**
     * The Invitation built from the invitation block, or the empty one created in the constructor.
     */
    public Invitation getStills() {
        return stills;
    }

    public List<NewsItem> getNews() {
        return news;
    }

    public List<StartupGuideItem> getStartupGuides() {
        return startupGuides;
    }

    public List<FaqItem> getFaqs() {
        return faqs;
    }

    /**
     * Holds the content id once for each type-1 episode, across all characters.
     */
    public List<String> getTypeOneIds() {
        return typeOneIds;
    }
    
    public String getAppId() {
        return appId;
    }

    public String getVersion() {
        return version;
    }
        
    /**
     * Only echoes the value given to the constructor.
     */
    public int getStatus() {
        return status;
    }
    
    /**
     * response and authCode are handed back unchanged; the parser never reads them.
     */
    public String getResponse() {
        return response;
    }
    
    public String getAuthCode() {
        return authCode;
    }

    public List<String> getLastNames() {
        return lastNames;
    }

    public List<String> getFirstNames() {
        return firstNames;
    }

}
