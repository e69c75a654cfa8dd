/*
 * Keeps prologue reading progress in the app's default preferences through AppPreferences: the
 * read-break prologue, the list of common prologues, bookmark term id, date and JSON array, the
 * mail acquisition flag and the stored mail fields. Only footerHeight lives in memory on the
 * singleton; every other getter reads the preference again on each call, so any caller sees the
 * latest value written by any setter.
 */
package com.solrodex.smap.scenario.core.view;

import com.solrodex.smap.debug.AppPreferences;
import com.solrodex.smap.entity.MailItem;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;

/** 
 * Se encarga de guardar y obtener la posición de "ruptura de lectura"(Read Break), marcadores y datos de mail desde los ajustes del usuario.
*/
public class PrologueSettings {
	
	/**
	 * Not written to preferences; starts at 0 and only changes through setFooterHeight.
	 */
	private int footerHeight;
	
	private final static String PREF_KEY_READ_BREAK_PROLOGUE = "pref_key_read_break_common_prologue";
	private final static String PREF_KEY_MAIL_ACQUISITION_SCREEN="pref_key_mail_acquisition_screen";
	
	private final static String PREF_KEY_MAIL_ID = "pref_key_mail_id";
	private final static String PREF_KEY_MAIL_AUTH_CODE = "pref_key_mail_auth_code";
	private final static String PREF_KEY_MAIL_CHARACTER_ID = "pref_key_mail_character_id";
	private final static String PREF_KEY_MAIL_SCENARIO_ID = "pref_key_mail_scenairo_id";
	private final static String PREF_KEY_MAIL_ADV_NAME = "pref_key_mail_adv_name";
	private final static String PREF_KEY_MAIL_SEND_NAME = "pref_key_mail_send_name";
	private final static String PREF_KEY_MAIL_TITLE = "pref_key_mail_title";
	private final static String PREF_KEY_COMMON_PROLOGUE_LIST = "pref_key_common_prologue_list";
	private final static String PREF_KEY_MAIL_RECIVE_TIME = "pref_key_mail_recive_time";
	
	private final static String PREF_KEY_BOOKMARK_TERM_ID = "pref_key_bookmark_term_id";
	private final static String PREF_KEY_BOOKMARK_DATE = "pref_key_bookmark_date";
	private final static String PREF_KEY_BOOKMARK_ARRAY = "pref_key_bookmark_array";

	private static PrologueSettings instance;
	
	private static boolean loaded = false;
	
	private PrologueSettings () {
		//Se inicializa footerHeight
		footerHeight = 0;
	}
	
	public static PrologueSettings getInstance() {
		if (instance == null) {
			instance = new PrologueSettings();
		}
		return instance;
	}

	public static long getCurrentTime(){
		return System.currentTimeMillis();
	}
	
	//Getters y Setters correspondientes
	public void setFooterHeight (int footerHeight) {
		this.footerHeight = footerHeight;
	}
	
	public void setReadBreakPrologue (String readBreakPrologue) {
		// String.valueOf on a null argument stores the text "null", not an absent value.
		AppPreferences.getInstance().putDefaultString(PrologueSettings.PREF_KEY_READ_BREAK_PROLOGUE, String.valueOf(readBreakPrologue));
	}

	public void setCommonPrologueList (List<String> addedPrologueList) {
		// List.toString gives "[p1, p2]", and stripping the brackets stores "p1, p2", which
		// getCommonPrologueList splits on commas and trims back into names; a name containing a
		// comma or a square bracket does not survive this round trip unchanged.
		AppPreferences.getInstance().putDefaultString(PrologueSettings.PREF_KEY_COMMON_PROLOGUE_LIST, addedPrologueList.toString().replace("[", "").replace("]", ""));
	}
	
	public void setBookmarkArray(JSONArray bookmarkArray) {
		AppPreferences.getInstance().putDefaultString(PrologueSettings.PREF_KEY_BOOKMARK_ARRAY, bookmarkArray.toString());
	}
	
	//Obtenemos lista de prólogos comunes
	public List<String> getCommonPrologueList() {
		List<String> commonPrologueList = new ArrayList<String>();
		AppPreferences prefs = AppPreferences.getInstance();
		
		String res = prefs.getDefaultString(PrologueSettings.PREF_KEY_COMMON_PROLOGUE_LIST);
		
		// A missing or empty preference yields an empty list rather than null.
		if (StringUtils.isNotEmpty(res)) { // Cargamos los parametros recibidos
            
			String[] splitRes = res.split(",");
            for (int i=0;i<splitRes.length;i++) {
            	String prologueName = splitRes[i];
            	
            	// trimToNull removes the space left after each comma and turns a blank entry into
            	// null, so "p1, ,p2" reads back as p1, null, p2.
            	commonPrologueList.add(StringUtils.trimToNull(prologueName));
            }
         } // Realizamos el split si hay algo
		
		return commonPrologueList;
	}
	
	public void setBookmarkTermId(String t) {
		AppPreferences.getInstance().putDefaultString(PrologueSettings.PREF_KEY_BOOKMARK_TERM_ID, t);
	}
	
	public String getReadBreakPrologue() {
		AppPreferences prefs = AppPreferences.getInstance();
    	
        return prefs.getDefaultString(PrologueSettings.PREF_KEY_READ_BREAK_PROLOGUE);
	}
	
	public void setBookmarkDate(String d) {
		AppPreferences.getInstance().putDefaultString(PrologueSettings.PREF_KEY_BOOKMARK_DATE, d);
	}
	
	
	public int getFooterHeight () {
		return footerHeight;
	}	

	
	public void setMailAcquisitionScreen(String mailAcq) {
		AppPreferences.getInstance().putDefaultString(PrologueSettings.PREF_KEY_MAIL_ACQUISITION_SCREEN, mailAcq);
	}

		
	public JSONArray getBookmarkArray() {
		JSONArray arrayBookmark;
		
		AppPreferences prefs = AppPreferences.getInstance();
    	
        String res = prefs.getDefaultString(PrologueSettings.PREF_KEY_BOOKMARK_ARRAY);
	        
        try {
        	// Stored text that is not a valid JSON array gives a fresh empty array instead of an
        	// exception.
        	arrayBookmark = new JSONArray(res);
        } catch (JSONException e) {
        	//Se inicializa un nuevo array vacio
        	arrayBookmark = new JSONArray();
        }
    	return arrayBookmark;
	}
	
	public String getBookmarkTermId() {
		AppPreferences prefs = AppPreferences.getInstance();
    	
        return prefs.getDefaultString(PrologueSettings.PREF_KEY_BOOKMARK_TERM_ID);
	}
	
	public String getBookmarkDate() {
		AppPreferences prefs = AppPreferences.getInstance();
    	
        return prefs.getDefaultString(PrologueSettings.PREF_KEY_BOOKMARK_DATE);
	}
	
	
	public boolean isMailAcquisitionScreen () {
		// Only the exact string "1" counts as true; a missing key falls back to "0" and reads as
		// false.
		return "1".equals(AppPreferences.getInstance().getDefaultStringOr(PREF_KEY_MAIL_ACQUISITION_SCREEN, "0"));
	}
	
	
	//Obtenemos datos de mail
	public MailItem loadMailInfo () {
		// Fills only the fields kept in preferences; PrologueCache.fillMailInfo later uses advName
		// and mailId to find the matching MAIL tag and add sender name, text and image path.
		MailItem mi = new MailItem();
	    AppPreferences appPref = AppPreferences.getInstance();
	    
	    mi.setAuthCode(appPref.getDefaultString(PREF_KEY_MAIL_AUTH_CODE));
	    mi.setMailId(appPref.getDefaultString(PREF_KEY_MAIL_ID));
	    mi.setCharacterId(appPref.getDefaultString(PREF_KEY_MAIL_CHARACTER_ID));
	    mi.setScenarioId(appPref.getDefaultString(PREF_KEY_MAIL_SCENARIO_ID));
	    mi.setAdvName(appPref.getDefaultString(PREF_KEY_MAIL_ADV_NAME));
	    mi.setTitle(appPref.getDefaultString(PREF_KEY_MAIL_TITLE));
	    // The time is stored as text: a missing key gives 0, while a non-numeric value makes
	    // Long.parseLong throw NumberFormatException.
	    mi.setReceiveTime(Long.parseLong(appPref.getDefaultStringOr(PREF_KEY_MAIL_RECIVE_TIME, "0")));
	    mi.setSenderName(appPref.getDefaultString(PREF_KEY_MAIL_SEND_NAME));
	    
	    return mi;
	}

}
