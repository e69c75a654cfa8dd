package com.solrodex.smap;

/**
 * Holds fixed int resource ids as public static final fields in two nested holder classes, Layouts
 * and Ids, with no methods or instance state. Most fields have literal initializers and so are
 * compile-time constants, which Java inlines into every class that reads them. A change to one of
 * those values therefore reaches other classes only when they are recompiled. A few fields are
 * blank finals assigned in static initializer blocks; reads of those fields are ordinary static
 * field reads, resolved when the nested class is initialized.
 */
public final class ResourceIds {

	/**
	 * Layout ids, one per field, each in the 0x7f03xxxx form, and each value appears only once.
	 * Fields are in name order and their values rise with that order, from 0x7f030000 to
	 * 0x7f030045.
	 */
	public static final class Layouts {
		/**
		 * Printed as a decimal int, 0x7f030000 reads 2130903040 (0x7f000000 is 2130706432, plus
		 * 0x030000 which is 196608). Each following field adds one, except across the two gaps
		 * noted below.
		 */
		public static final int bookmark_load_activity_layout = 0x7f030000;
		public static final int buy_story_activity_layout = 0x7f030001;
		public static final int buy_story_detail_activity_layout = 0x7f030002;
		public static final int buy_story_detail_listview_layout = 0x7f030003;
		public static final int buy_story_listview_layout = 0x7f030004;
		public static final int character_detail_activity_layout = 0x7f030005;
		public static final int character_info_activity_layout = 0x7f030006;
		public static final int character_info_listview_layout = 0x7f030007;
		public static final int custam_spinner_item = 0x7f030008;
		/**
		 * This is a blank final set in the static block at the end of Layouts, so it is not a
		 * constant expression. It cannot be a switch case label, it is not inlined, and reading it
		 * from another class makes the JVM initialize Layouts first. Its value 0x7f030009 fills
		 * the slot between custam_spinner_item and faq_list_activity_layout.
		 */
		public static final int debug_tool_view_layout;
		public static final int faq_list_activity_layout = 0x7f03000a;
		public static final int faq_listview_layout = 0x7f03000b;
		/**
		 * Also assigned in the static block, to 0x7f03000c, with the same limits as
		 * debug_tool_view_layout.
		 */
		public static final int go_mypage_activity_layout;
		public static final int header_toolbar_back_layout = 0x7f03000d;
		public static final int header_toolbar_delate_layout = 0x7f03000e;
		public static final int header_toolbar_nomal_layout = 0x7f03000f;
		public static final int header_toolbar_save_layout = 0x7f030010;
		public static final int initial_data_load_activity_layout = 0x7f030011;
		public static final int invite_activity_layout = 0x7f030012;
		/**
		 * Numbering skips 0x7f030013 between invite_activity_layout and this field; no Layouts
		 * field holds that value.
		 */
		public static final int mail_box_activity_layout = 0x7f030014;
		public static final int mail_box_listview_layout = 0x7f030015;
		public static final int mail_detail_activity_layout = 0x7f030016;
		public static final int mail_info_activity_layout = 0x7f030017;
		public static final int mail_info_listview_layout = 0x7f030018;
		public static final int main = 0x7f030019;
		public static final int menu_activity_layout = 0x7f03001a;
		public static final int mypage_activity_layout = 0x7f03001b;
		public static final int name_registration_activity_layout = 0x7f03001c;
		public static final int navigationbar_f_layout = 0x7f03001d;
		public static final int news_list_activity_layout = 0x7f03001e;
		public static final int news_listview_layout = 0x7f03001f;
		public static final int opening_movie_activity_layout = 0x7f030020;
		public static final int photo_bonus_activity_layout = 0x7f030021;
		public static final int photo_bonus_listview_layout = 0x7f030022;
		public static final int photo_detail_activity_layout = 0x7f030023;
		public static final int photo_detail_listview_layout = 0x7f030024;
		public static final int photo_enlarge_activity_layout = 0x7f030025;
		public static final int photo_info_activity_layout = 0x7f030026;
		public static final int photo_info_listview_layout = 0x7f030027;
		public static final int policies_activity_layout = 0x7f030028;
		public static final int settings_activity_layout = 0x7f030029;
		/**
		 * Numbering jumps from 0x7f030029 to 0x7f03003d here; no Layouts field holds any value
		 * from 0x7f03002a to 0x7f03003c.
		 */
		public static final int startup_guide_activity_layout = 0x7f03003d;
		public static final int startup_guide_listview_layout = 0x7f03003e;
		public static final int story_character_info_activity_layout = 0x7f03003f;
		public static final int story_character_info_listview_layout = 0x7f030040;
		public static final int story_detail_activity_layout = 0x7f030041;
		public static final int story_info_activity_layout = 0x7f030042;
		public static final int story_info_listview_layout = 0x7f030043;
		public static final int webview_layout = 0x7f030044;
		public static final int you_have_got_mail_activity_layout = 0x7f030045;

		static {
			// Runs once, when Layouts is initialized. That happens on the first outside read of
			// one of the two blank finals, not on reads of the inlined constants. Other threads
			// wait until initialization ends, so they never see these two fields unassigned.
			debug_tool_view_layout = 0x7f030009;
			go_mypage_activity_layout = 0x7f03000c;
		}
	}

	/**
	 * View ids, one per field, all in the 0x7f09xxxx form. Fields are sorted by name with
	 * capitalised names first, while their values follow no order, so a value has to be searched
	 * for rather than located by position.
	 */
	public static final class Ids {
		/**
		 * Printed as decimal this is 2131296288, that is 0x7f000000 (2130706432) plus 0x090020
		 * (589856).
		 */
		public static final int RelativeLayout1 = 0x7f090020;
		/**
		 * For each N, RelativeLayoutN, iv_bookmarkN and et_bookmarkN hold three consecutive
		 * values: N=1 ends in 0x20 to 0x22, N=2 in 0x23 to 0x25, and N=3 in 0x26 to 0x28.
		 */
		public static final int RelativeLayout2 = 0x7f090023;
		public static final int RelativeLayout3 = 0x7f090026;
		public static final int SurfaceView01 = 0x7f090088;
		/**
		 * This field, the other btn_ fields and fl_sub_pain are blank finals set in the static
		 * block at the end of Ids, so none of them is a compile-time constant. Code that branches
		 * on a view id must compare against them with if tests, because Java rejects them as
		 * switch case labels.
		 */
		public static final int btn_bleak_point;
		public static final int btn_check_text;
		public static final int btn_close;
		public static final int btn_consume_purchase;
		public static final int btn_exp_info_param;
		public static final int btn_exp_param;
		public static final int btn_read_flg_on;
		public static final int btn_reset;
		public static final int btn_select_scenario;
		public static final int btn_status;
		public static final int btn_user_info;
		/**
		 * Like every Ids field outside the btn_ group and fl_sub_pain, this has a literal
		 * initializer, so its value is copied into each class that reads it.
		 */
		public static final int buttonLayout = 0x7f09009f;
		public static final int buy_story_detail_base_layout = 0x7f09002b;
		public static final int buystoryBase = 0x7f090029;
		public static final int buystoryListBase = 0x7f090037;
		public static final int bv_Banner = 0x7f0900a7;
		public static final int charaInfoBase = 0x7f09003e;
		public static final int charaInfoListBase = 0x7f09003f;
		public static final int characterDetailBase = 0x7f090039;
		public static final int et_bookmark1 = 0x7f090022;
		public static final int et_bookmark2 = 0x7f090025;
		public static final int et_bookmark3 = 0x7f090028;
		/**
		 * SettingsNameChangeClickListener finds this view with
		 * resourceHelper.getIdentifier("et_firstName","id") at run time instead of reading this
		 * field, so that lookup depends on the resource name and not on this constant.
		 */
		public static final int et_firstName = 0x7f0900af;
		public static final int et_invitationCode = 0x7f09006b;
		public static final int et_inviteCode = 0x7f090060;
		public static final int et_inviteNum = 0x7f090063;
		/**
		 * Looked up the same way, by the name "et_lastName", in SettingsNameChangeClickListener.
		 */
		public static final int et_lastName = 0x7f0900b1;
		public static final int faqBase = 0x7f09004f;
		public static final int faqListBase = 0x7f090051;
		public static final int fl_infomation = 0x7f090098;
		/**
		 * A blank final like the btn_ fields; its value 0x7f09004e is assigned in the static
		 * block.
		 */
		public static final int fl_sub_pain;
		public static final int freeLayout = 0x7f09002c;
		public static final int getMailBase = 0x7f09014b;
		public static final int ib_backBtn = 0x7f090056;
		public static final int ib_buyStoryBtn = 0x7f0900b5;
		public static final int ib_deleteBtn = 0x7f090059;
		public static final int ib_dummyBtn = 0x7f090058;
		public static final int ib_menuBtn = 0x7f0900b7;
		public static final int ib_mypageBtn = 0x7f0900b6;
		public static final int ib_saveBtn = 0x7f09005a;
		public static final int iconLayout = 0x7f0900a9;
		public static final int iconRightLayout = 0x7f0900ab;
		public static final int initialDataBase = 0x7f09005b;
		public static final int iv_aboutBtn = 0x7f09002e;
		public static final int iv_bgmTitle = 0x7f0900e1;
		public static final int iv_bonusBtn = 0x7f090070;
		public static final int iv_bonusLine = 0x7f09006e;
		public static final int iv_bonusText = 0x7f09006f;
		public static final int iv_bookmark1 = 0x7f090021;
		public static final int iv_bookmark2 = 0x7f090024;
		public static final int iv_bookmark3 = 0x7f090027;
		public static final int iv_bookmarkBtn = 0x7f0900a0;
		public static final int iv_bookmark_info = 0x7f09001f;
		public static final int iv_buyReadBtn = 0x7f090036;
		public static final int iv_buyStory = 0x7f090090;
		public static final int iv_categoryMark = 0x7f0900c2;
		public static final int iv_changeBtn = 0x7f0900e6;
		public static final int iv_charaDetail = 0x7f09003a;
		public static final int iv_character = 0x7f090038;
		public static final int iv_charactersInfo = 0x7f09008d;
		public static final int iv_collectionBtn = 0x7f0900cc;
		public static final int iv_copyBtn = 0x7f090061;
		public static final int iv_facebookBtn = 0x7f090065;
		public static final int iv_faq = 0x7f090095;
		public static final int iv_faqImage = 0x7f090052;
		public static final int iv_fastBtn = 0x7f0900de;
		public static final int iv_firstName = 0x7f0900ae;
		public static final int iv_freeBtn = 0x7f090031;
		public static final int iv_friendBonus = 0x7f090092;
		public static final int iv_fromUnderLine = 0x7f09007e;
		public static final int iv_fullBtn = 0x7f0900df;
		public static final int iv_gotoMailBoxBtn = 0x7f09014d;
		public static final int iv_invitationLine = 0x7f090069;
		public static final int iv_invitationText = 0x7f09006a;
		public static final int iv_inviteInfo = 0x7f09005e;
		public static final int iv_inviteMessageText = 0x7f090064;
		public static final int iv_inviteNoTitle = 0x7f090062;
		public static final int iv_inviteTitle = 0x7f09005f;
		public static final int iv_lastName = 0x7f0900b0;
		public static final int iv_likeBtn = 0x7f0900aa;
		public static final int iv_line = 0x7f0900c4;
		public static final int iv_line1 = 0x7f09002f;
		public static final int iv_line2 = 0x7f090033;
		public static final int iv_line3 = 0x7f0900a8;
		public static final int iv_line4 = 0x7f0900eb;
		public static final int iv_linkAccountsTitle = 0x7f0900e8;
		public static final int iv_linkyouraccountsBtn = 0x7f0900e9;
		public static final int iv_mail = 0x7f090094;
		public static final int iv_mailBase = 0x7f090076;
		public static final int iv_mailBtn = 0x7f090067;
		public static final int iv_mailOpenClose = 0x7f090075;
		public static final int iv_mailboxBtn = 0x7f0900a4;
		public static final int iv_main = 0x7f0900d2;
		public static final int iv_maxlength = 0x7f0900b2;
		public static final int iv_msg = 0x7f0900d5;
		public static final int iv_mypage = 0x7f09009d;
		public static final int iv_nameTitle = 0x7f0900e5;
		public static final int iv_news = 0x7f09009b;
		public static final int iv_nomalBtn = 0x7f0900dd;
		public static final int iv_offBtn = 0x7f0900e3;
		public static final int iv_okBtn = 0x7f09006c;
		public static final int iv_onBtn = 0x7f0900e2;
		public static final int iv_openingMovie = 0x7f09008e;
		public static final int iv_photo = 0x7f0900c6;
		public static final int iv_photoAlbum = 0x7f090093;
		public static final int iv_photoBtn = 0x7f0900a1;
		public static final int iv_policies = 0x7f090096;
		public static final int iv_privavyBtn = 0x7f0900d9;
		public static final int iv_quickStartGuide = 0x7f09008f;
		public static final int iv_reciveDataUnderLine = 0x7f090084;
		public static final int iv_registBtn = 0x7f0900b3;
		public static final int iv_settings = 0x7f090091;
		public static final int iv_skipMailBoxBtn = 0x7f09014e;
		public static final int iv_speedTitle = 0x7f0900dc;
		public static final int iv_startBtn = 0x7f09009e;
		public static final int iv_startupGuideImage = 0x7f09013f;
		public static final int iv_story = 0x7f090148;
		public static final int iv_storyBtn = 0x7f090035;
		public static final int iv_storyChara = 0x7f090143;
		public static final int iv_storyDetail = 0x7f090144;
		public static final int iv_storyInfo = 0x7f09008c;
		public static final int iv_subjectUnderLine = 0x7f090082;
		public static final int iv_tapLabel = 0x7f0900d3;
		public static final int iv_termOfUseBtn = 0x7f0900da;
		public static final int iv_textBase = 0x7f0900c9;
		public static final int iv_title = 0x7f0900ad;
		public static final int iv_toUnderLine = 0x7f090080;
		public static final int iv_twitterBtn = 0x7f090066;
		public static final int iv_useAccountTitle = 0x7f0900ec;
		public static final int iv_useotheraccountBtn = 0x7f0900ed;
		public static final int layoutBase = 0x7f090073;
		public static final int layout_Label = 0x7f090077;
		public static final int layout_banner = 0x7f0900a6;
		public static final int layout_base = 0x7f09007b;
		public static final int layout_bgm = 0x7f0900e0;
		public static final int layout_bonus = 0x7f09006d;
		public static final int layout_change = 0x7f0900e4;
		public static final int layout_detailProgress = 0x7f09003b;
		public static final int layout_header = 0x7f090055;
		public static final int layout_input_invitation_code = 0x7f090068;
		public static final int layout_linkYourAccounts = 0x7f0900e7;
		public static final int layout_mailbox = 0x7f0900a3;
		public static final int layout_msg = 0x7f0900d4;
		public static final int layout_navibutton = 0x7f0900b4;
		public static final int layout_news = 0x7f09009a;
		public static final int layout_speed = 0x7f0900db;
		public static final int layout_text = 0x7f09007c;
		public static final int layout_textBase = 0x7f0900d1;
		public static final int layout_title = 0x7f0900c1;
		public static final int layout_useOtherAccount = 0x7f0900ea;
		public static final int layout_webViweBase = 0x7f090149;
		public static final int linearLayout1 = 0x7f09008b;
		public static final int linerLayoutScroll = 0x7f09001e;
		public static final int lv_bonusInviter = 0x7f0900c0;
		public static final int lv_characterList = 0x7f09002a;
		public static final int lv_faqList = 0x7f090050;
		public static final int lv_mailList = 0x7f090074;
		public static final int lv_main = 0x7f09004d;
		public static final int lv_newsList = 0x7f0900b9;
		public static final int lv_photo = 0x7f0900ce;
		public static final int lv_photoList = 0x7f0900d7;
		public static final int lv_startupGuideListView = 0x7f09013d;
		public static final int lv_storyCharacterList = 0x7f090141;
		public static final int lv_storyDetailList = 0x7f090032;
		public static final int lv_storyList = 0x7f090146;
		public static final int mailBoxListBase = 0x7f090086;
		public static final int menu = 0x7f090089;
		public static final int movieFrame = 0x7f0900bc;
		public static final int mypageBase = 0x7f09001a;
		public static final int nameRegistrationBase = 0x7f0900ac;
		public static final int navigationBar = 0x7f09001c;
		public static final int newsBase = 0x7f0900b8;
		public static final int newsListBase = 0x7f0900ba;
		public static final int osv_scrollView = 0x7f090097;
		public static final int photoInfoListBase = 0x7f0900d8;
		public static final int progressBar = 0x7f09003c;
		public static final int rl_photo = 0x7f0900c5;
		public static final int rl_textBase = 0x7f0900c8;
		public static final int scrollView = 0x7f09001d;
		public static final int scrollView1 = 0x7f09008a;
		public static final int sgpWebviewBase = 0x7f090053;
		public static final int sgpWebviewProgress = 0x7f090054;
		public static final int spinnerLayout = 0x7f0900be;
		public static final int spn_categorySelect = 0x7f0900bf;
		public static final int spn_scenarioSelect = 0x7f0900cd;
		public static final int startupGuideBase = 0x7f09013c;
		public static final int startupGuideListBase = 0x7f09013e;
		public static final int storyCharaInfoListBase = 0x7f090142;
		public static final int storyCharacterInfoBase = 0x7f090140;
		public static final int storyInfoBase = 0x7f090145;
		public static final int storyInfoListBase = 0x7f090147;
		public static final int sv_main_layout = 0x7f090041;
		public static final int textView1 = 0x7f09003d;
		public static final int titleBar = 0x7f09001b;
		public static final int title_layout = 0x7f0900cf;
		public static final int tv_aboutLabel = 0x7f09002d;
		public static final int tv_categoryTitle = 0x7f0900c3;
		public static final int tv_episodeName = 0x7f0900ca;
		public static final int tv_freeLabel = 0x7f090030;
		public static final int tv_fromLabel = 0x7f09007d;
		public static final int tv_getMailMessageText = 0x7f09014c;
		public static final int tv_mailSubject = 0x7f09007a;
		public static final int tv_mailText = 0x7f090085;
		public static final int tv_msg = 0x7f0900d6;
		public static final int tv_news = 0x7f090099;
		public static final int tv_newsItem = 0x7f0900bb;
		public static final int tv_pagetitle = 0x7f090057;
		public static final int tv_photoTitle = 0x7f0900cb;
		public static final int tv_priceLabel = 0x7f0900d0;
		public static final int tv_receiveTime = 0x7f090079;
		public static final int tv_reciveDataLabel = 0x7f090083;
		public static final int tv_senderName = 0x7f090078;
		public static final int tv_subjectLabel = 0x7f090081;
		public static final int tv_text1 = 0x7f090040;
		public static final int tv_title = 0x7f090034;
		public static final int tv_toLabel = 0x7f09007f;
		public static final int uiv_albumUnread = 0x7f0900a2;
		public static final int uiv_mailBoxUnread = 0x7f0900a5;
		public static final int uiv_photoUnread = 0x7f0900c7;
		public static final int uiv_unread = 0x7f090087;
		public static final int uiv_unreadIcon = 0x7f09009c;
		public static final int videoView = 0x7f0900bd;
		public static final int waitImageView = 0x7f09005c;
		public static final int waitProgress = 0x7f09005d;
		public static final int wv_mainView = 0x7f09014a;

		static {
			// With sv_main_layout at 0x7f090041 and lv_main at 0x7f09004d, the values assigned in
			// this block fill the run 0x7f090041 through 0x7f09004e without repeats. The block
			// runs once, when Ids is first initialized.
			btn_bleak_point = 0x7f090049;
			btn_check_text = 0x7f09004a;
			btn_close = 0x7f090042;
			btn_consume_purchase = 0x7f09004c;
			btn_exp_info_param = 0x7f090048;
			btn_exp_param = 0x7f090047;
			btn_read_flg_on = 0x7f090045;
			btn_reset = 0x7f090043;
			btn_select_scenario = 0x7f090046;
			btn_status = 0x7f09004b;
			btn_user_info = 0x7f090044;
			fl_sub_pain = 0x7f09004e;
		}
	}
}
