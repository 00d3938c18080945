/*
 * Resolves the host app's SDK resources by name at runtime and caches their integer ids in public
 * static fields, so other code can inflate layouts, show strings and apply styles without compiled
 * R references. init has to be called with an Activity before the fields are read. It first reads
 * a visitor-login switch from the assets file property.cfg. It then resolves the resource names
 * one after another through Resources.getIdentifier against the app's own package, reading three
 * dimensions as pixel values along the way, and ends by recording the screen size and density.
 * getStringValue and getResId do the same name lookup on demand for resources that have no cached
 * field.
 */
package com.taldatec.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.InputStream;
import java.util.Properties;

/**
 * All state is static and shared across the process, so the class is used without instances. A
 * second init call repeats every lookup and overwrites each field with the fresh result.
 */
public class ResourceManager {
	/**
	 * Style id resolved from the style named dialogActLogining, next to the two other dialog
	 * styles near the end of init.
	 */
	public static int dialogActLogining;
	/**
	 * Screen metrics are set only by setSystemInfo, which init calls as its last step, or by a
	 * direct call to setSystemInfo. Until then they hold the Java defaults 0 and 0.0f.
	 */
	private static int lk_sdk_screen_width;
	private static int lk_sdk_screen_height;
	private static float lk_sdk_screen_density;
	/**
	 * Log tag for the verbose messages in init and setSystemInfo. It is public and not final, so
	 * any code can reassign it. The startup info line in init uses the separate literal tag lk_sdk
	 * instead.
	 */
	public static String TAG = "ResouceManage";
	/**
	 * This is a pixel width read with getDimensionPixelSize, not a resource id like most fields
	 * here. Pass it where a size in pixels is expected.
	 */
	public static int lk_sdk_dialog_layout_width;
	/**
	 * Each of these holds the value getIdentifier returned for a layout, drawable or view id.
	 * getIdentifier returns 0 when no resource of that name and type exists. A 0 here means either
	 * init has not run or the resource is absent from the app.
	 */
	public static int lk_sdk_galvitra_login_dialog_xml;
	public static int lk_sdk_login_dialog_userlist_xml;
	public static int lk_sdk_remember_account_imagebutton;
	public static int lk_sdk_unremember_account_imagebutton;
	public static int lk_sdk_login_item_xml;
	public static int lk_sdk_boutique_tab;
	public static int lk_sdk_galvitra_google_auth_list_item_xml;
	public static int lk_sdk_galvitra_google_login_xml;
	public static int lk_sdk_google_account_listview;
	public static int lk_sdk_coustom_component_xml;
	public static int lk_sdk_bbs_little_icon;
	public static int lk_sdk_back_button_logo;
	public static int lk_sdk_user_center_account_manager_icon;
	//判断vistor登录是否可用
	private static boolean mUseVistorLogin = false;
	/**
	 * Returns the flag parsed by initProperties. It stays false if init was never called, if the
	 * config file could not be read, or if the key holds anything other than the word true in some
	 * letter case.
	 */
	public static boolean useVistorLogin(){
		return mUseVistorLogin;
	}
	/**
	 * Loads assets/property.cfg in java.util.Properties format and sets the visitor flag from the
	 * key vistor.login. A null context skips the read entirely. Any failure to open or parse the
	 * file is printed and swallowed, so init carries on with the flag left at its previous value.
	 */
	private static void initProperties(Context context){
		Properties mProperties = null;
		if(context != null){
			mProperties = new Properties();
			// try-with-resources closes the asset stream whether load succeeds or throws.
			try (InputStream in = context.getAssets().open("property.cfg")) {
				mProperties.load(in);
				// The default false covers a file that exists but lacks the key. Boolean.valueOf
				// accepts only true, ignoring case: TRUE gives true, while yes or 1 give false.
				mUseVistorLogin = Boolean.valueOf(mProperties.getProperty("vistor.login", "false")).booleanValue();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Layout id from lk_sdk_splash_layout. It is the first lookup in init, so it is set even when
	 * a later dimension read throws.
	 */
	public static int splash_page;
	//悬浮窗
	public static int floating_bar_height;
	/**
	 * floating_bar_height just above is a pixel count, not an id. These four fields are drawable
	 * and layout ids looked up right after it in init.
	 */
	public static int floating_toolbar_bg_left;
	public static int floating_toolbar_bg_right;
	public static int floating_toggle_btn_bg;
	public static int floating_toolbar_layout;
	/**
	 * String id from lk_sdk_get_valicode_string.
	 */
	public static int lk_sdk_get_valicode_string;
	/**
	 * Layout id from lk_sdk_list_manager.
	 */
	public static int lk_sdk_list_manager_xml;
	//dialog
	public static int lk_sdk_download_dialog_xml;
	/**
	 * Resolved from the layout named lk_sdk_galvitra_logining_dialog, whose name does not match
	 * the field's.
	 */
	public static int lk_sdk_logining_dialog_xml;
	
	public static int lk_sdk_tab_bg_iocn;
	public static int lk_sdk_usercenter_xml;

	/**
	 * These view ids come from tabFirst through tabFifth, in this order: user center, index,
	 * friend, boutique (declared earlier) and forum. Changing the lookups in init changes which
	 * tab each field refers to.
	 */
	public static int lk_sdk_usercenter_tab;
	public static int lk_sdk_index_tab;
	public static int lk_sdk_friend_tab;
	public static int lk_sdk_forum_tab;
	
	/**
	 * String id from lk_sdk_userCenterLabel.
	 */
	public static int lk_sdk_usercenter_text;
	/**
	 * Drawable id resolved from lk_sdk_dialog_bg near the end of init.
	 */
	public static int lk_sdk_progress_dialog_bg;
	
	/**
	 * String ids for the tab labels, from lk_sdk_index, lk_sdk_friend, lk_sdk_boutique and
	 * lk_sdk_forum.
	 */
	public static int lk_sdk_index_text;
	public static int lk_sdk_friend_text;
	public static int lk_sdk_boutique_text;
	public static int lk_sdk_forum_text;

	/**
	 * Drawable id from lk_sdk_next_icon.
	 */
	public static int lk_sdk_nextlogo_png;

	public static int lk_sdk_bind_mobile_success_hint;

	public static int lk_sdk_input_illegal_hint;
	/**
	 * Pixel size read with getDimensionPixelSize, not an id. It is the third dimension read in
	 * init.
	 */
	public static int lk_sdk_hint_dialog_layout_width;

	public static int lk_sdk_bind_mobile_over_time;

	public static int lk_sdk_verification_code_error;

	public static int lk_sdk_userinfor_xml;

	public static int lk_sdk_bind_over_limit;

	public static int lk_sdk_mobile_is_wrong;

	public static int lk_sdk_mobile_is_binded;

	public static int lk_sdk_message_over_limit;

	public static int lk_sdk_send_message_fail;

	public static int lk_sdk_account_no_bind;

	public static int lk_sdk_modify_password_hint_string;
	/**
	 * Despite the _xml suffix, init resolves this against the drawable type, not layout.
	 */
	public static int lk_sdk_boutique_listview_xml;
	public static int lk_sdk_game_name;
	public static int lk_sdk_game_infor_textview;
	public static int lk_sdk_custom_boutique_listview_buttom_xml;

	/**
	 * Drawable ids for small icons. This first one comes from the drawable named lk_sdk_shou_ye.
	 */
	public static int lk_sdk_first_index_little_icon;
	public static int lk_sdk_friend_little_icon;
	public static int lk_sdk_boutique_little_icon;
	/**
	 * The lk_user_center_ fields use a different prefix from their neighbours but are resolved the
	 * same way, from the drawables lk_sdk_user_center_icon, lk_sdk_modify_password_icon,
	 * lk_sdk_bind_mobile_logo and lk_sdk_pay_record_logo.
	 */
	public static int lk_user_center_little_icon;
	public static int lk_user_center_modify_password_icon;
	public static int lk_user_center_bind_mobile_icon;
	public static int lk_user_center_pay_record_icon;

	/**
	 * String ids from lk_sdk_modifyPassword, lk_sdk_bindMobile, lk_sdk_record and
	 * lk_sdk_accountmanager.
	 */
	public static int lk_sdk_modifypassword_string;
	public static int lk_sdk_bindmobile_string;
	public static int lk_sdk_record_string;
	public static int lk_sdk_accountmanager_string;

	/**
	 * Layout id from lk_sdk_galvitra_register.
	 */
	public static int lk_sdk_random_register_dialog_xml;

	public static int lk_sdk_login_fail;

	public static int lk_sdk_password_is_short;

	public static int lk_sdk_account_is_exist;

	public static int lk_sdk_register_fail;

	public static int lk_sdk_phone_is_exist;

	public static int lk_sdk_produce_account_fail;

	public static int lk_sdk_mobile_register_dialog_xml;

	public static int lk_sdk_bind_mobile_dialog_xml;

	public static int lk_sdk_galvitra_third_login_xml;
	public static int lk_sdk_galvitra_login;
	public static int lk_galvitra_is_joined;
	public static int lk_galvitra_visitors_binded;
	public static int lk_galvitra_account_binded;
	public static int lk_galvitra_account_bind_fail;
	/**
	 * View id from lk_sdk_userAccount, the same lookup that fills lk_sdk_useraccount.
	 */
	public static int lk_sdk_login_dialog_user_account;
	/**
	 * Layout id from lk_sdk_third_login.
	 */
	public static int lk_sdk_third_bg_xml;

	/**
	 * Resolved from the layouts lk_sdk_get_message_verification and lk_sdk_reset_password
	 * respectively.
	 */
	public static int lk_sdk_modify_password_dialog1_xml;
	public static int lk_sdk_modify_password_dialog2_xml;
	/**
	 * Looked up as a layout named lk_sdk_galvitra_findpassword_hint, not as a string.
	 */
	public static int lk_sdk_findpassword_hint;

	public static int lk_sdk_logout_string;

	public static int lk_sdk_logout_icon;

	public static int lk_sdk_no_lk;
	public static int lk_sdk_network_hint;
	public static int lk_sdk_submit_userinfor_dialog;
	public static int lk_sdk_galvitra_bind_account_xml;


	public static int lk_sdk_modify_password_xml;
	/**
	 * Layout id, even though the name ends in webview.
	 */
	public static int lk_sdk_findpassword_webview;
	/**
	 * View id from lk_sdk_backview.
	 */
	public static int lk_sdk_backview;

	public static int lk_sdk_account_manager_xml;
	/**
	 * Resolved from the same view id, lk_sdk_userAccount, as lk_sdk_login_dialog_user_account, so
	 * after init both fields hold equal values.
	 */
	public static int lk_sdk_useraccount;
	public static int lk_sdk_delete_button;

	/**
	 * View id from lk_sdk_userAccount_label.
	 */
	public static int lk_sdk_useraccount_label_textview;

	/**
	 * String id from lk_sdk_lkIdLabel.
	 */
	public static int lk_sdk_lkid_label;
	public static int lk_sdk_custom_hint_dialog_xml;
	public static int lk_sdk_custom_listview_buttom_xml;

	public static int lk_sdk_bind_account_xml;
	public static int lk_sdk_phone_input_hint_string;
	public static int lk_sdk_input_hint_string;
	public static int lk_sdk_message_hint_string;
	public static int lk_sdk_bind_hint_string;
	public static int lk_sdk_delete_success;
	public static int lk_sdk_no_sim_hint_string;
	public static int lk_sdk_service_dialog_xml;
	public static int lk_sdk_service_center_xml;
	/**
	 * lk_sdk_question_name and the five question fields that follow are view ids. The list layout
	 * comes from lk_sdk_question_listview.
	 */
	public static int lk_sdk_question_name;
	public static int lk_sdk_questiong_list_view_xml;
	public static int lk_sdk_bug_question;
	public static int lk_sdk_set_update;
	public static int lk_sdk_question_recharge;
	public static int lk_sdk_question_complaint;
	public static int lk_sdk_check_question;
	public static int lk_sdk_quit_dialog_xml;
	/**
	 * lk_sdk_dialog_style is resolved from the style dialogAct, and lk_sdk_dialogStyle below from
	 * the style dialogStyle. The two field names differ only in case and an underscore, so check
	 * which one a caller needs.
	 */
	public static int lk_sdk_dialog_style;

	public static int lk_sdk_dialogStyle;
	/**
	 * View ids from lk_male and lk_female.
	 */
	public static int lk_sdk_male;
	public static int lk_sdk_female;
	public static int lk_sdk_input_illegal;

	public static int lk_sdk_no_connect_engine;
	public static int lk_sdk_account_wrong;
	public static int lk_sdk_account_no_same_password;

	public static int lk_sdk_account_is_bind;
	public static int lk_sdk_check_more_hint;
	public static int lk_sdk_update_done;

	public static int lk_sdk_account_no_exist;
	public static int lk_sdk_input_email_account;
	public static int lk_sdk_new_password_old;
	public static int lk_sdk_question_title_limit;
	public static int lk_sdk_question_content_limit;

	public static int lk_sdk_account_password_not_match;
	public static int lk_sdk_modify_password_fail;

	public static int lk_sdk_account_password_no_null;

	public static int lk_sdk_input_limit;
	public static int lk_sdk_input_unsame;
	public static int lk_sdk_idcard_realname_no_null;
	public static int lk_sdk_idcard_error;
	public static int lk_sdk_net_expection;
	public static int lk_sdk_pay_charge_state_success;
	public static int lk_sdk_confirm_logout;
	public static int lk_sdk_username_password_no_null;
	public static int lk_sdk_username_illegal;
	public static int lk_sdk_observe_term;
	public static int lk_sdk_pay_charge_state_fail;
	public static int lk_sdk_purchase_success;
	public static int lk_sdk_congraution;
	public static int lk_sdk_submit_service_success;
	public static int lk_sdk_later_submit_service;
	public static int lk_sdk_lk_pay_client;
	public static int lk_sdk_pay_charge_unsuccess;
	public static int lk_sdk_pay_charge_success;
	/**
	 * lk_sdk_pay_charge_all and the two charge fields just above are view ids, not strings, while
	 * the two charge_state fields are string ids.
	 */
	public static int lk_sdk_pay_charge_all;
	/**
	 * The pay_method fields are view ids. lk_sdk_pay_method_mo9 is looked up earlier in init than
	 * the others.
	 */
	public static int lk_sdk_pay_method_charge_history;
	public static int lk_sdk_pay_method_czk;
	public static int lk_sdk_pay_method_unionpay;
	public static int lk_sdk_pay_method_zfb;

	public static int lk_sdk_pay_record_xml;
	public static int lk_sdk_pay_record_item_xml;
	public static int lk_sdk_check_email;
	public static int lk_sdk_send_email_fail;
	public static int lk_sdk_dear;
	public static int lk_sdk_welcome;

	public static int lk_sdk_cancle;
	public static int lk_sdk_confirm;
	public static int lk_sdk_account_logout;
	public static int lk_korea_tstore_verification;

	public static int  lk_sdk_account_no_use;
	public static int lk_sdk_pay_confirm_install_hint;
	public static int lk_sdk_pay_confirm_install;
	public static int lk_sdk_pay_money_exchange_rate;
	public static int lk_galvitra_email_account;

	/**
	 * View id from lk_sdk_spinnercardtype.
	 */
	public static int lk_sdk_spinnercardtype;
	public static int lk_sdk_pay_method_jwk;
	public static int lk_sdk_pay_method_lkczk;
	public static int lk_sdk_pay_method_mo9;

	/**
	 * Layout id from lk_sdk_galvitra_pay_phone.
	 */
	public static int lk_galvitra_pay_phone_xml;
	public static int lk_sdk_galvitra_pay_zhdx_xml;

	public static int lk_sdk_galvitra_pay_listview_xml;



	/**
	 * Must be called before the fields are read, since an unresolved field reads as 0. Order
	 * matters: properties first, then the lookups from top to bottom, then the screen metrics. An
	 * exception from one of the three dimension reads stops init partway. Every field after that
	 * point keeps its earlier value (0 on the first call), and setSystemInfo is skipped.
	 */
	public static void init(Activity context){
		//判断VISTOR登录是否可用
		initProperties(context);
		Resources resources = context.getResources();
		// Every lookup is made against the app's own package name, so the SDK resources must be
		// packaged under it.
		String packageName = context.getPackageName();
		Log.i("lk_sdk", "--------------初始化resourcemanager"+packageName);

		// getIdentifier takes the bare name, the type (layout, drawable, string, id, style, dimen)
		// and the package, and looks the name up in that package's resources.
		splash_page = resources.getIdentifier("lk_sdk_splash_layout", "layout", packageName);

		// Unlike the plain id lookups, the dimension reads below fail loudly. If the dimen is
		// missing, floatingBarHeightId is 0, and getDimension(0) throws Resources.NotFoundException, so init stops
		// before any later field is set.
		int floatingBarHeightId = resources.getIdentifier("lk_sdk_floating_bar_height", "dimen", packageName);
		// getDimension returns pixels as a float, and the cast truncates. For example, 20dp at
		// density 2.625 gives 52.5, which is stored as 52.
		floating_bar_height = (int) resources.getDimension(floatingBarHeightId);
		floating_toolbar_bg_left = resources.getIdentifier("lk_sdk_floating_view_toolbar_bg_left", "drawable", packageName);
		floating_toolbar_bg_right = resources.getIdentifier("lk_sdk_floating_view_toolbar_bg_right", "drawable", packageName);
		floating_toolbar_layout = resources.getIdentifier("lk_sdk_floating_toolbar_layout", "layout", packageName);
		floating_toggle_btn_bg = resources.getIdentifier("lk_sdk_floating_toggle_button", "drawable", packageName);
		// getDimensionPixelSize rounds instead of truncating, so the same 52.5 would give 53, and
		// a nonzero size never drops below one pixel.
		lk_sdk_dialog_layout_width = resources.getDimensionPixelSize(resources.getIdentifier("lk_sdk_dialog_layout_width", "dimen", packageName));
		Log.v(TAG,"lk_dialog_layout_width is "+lk_sdk_dialog_layout_width);

		lk_sdk_download_dialog_xml = resources.getIdentifier("lk_sdk_download_dialog", "layout", packageName);
		lk_sdk_galvitra_login_dialog_xml = resources.getIdentifier("lk_sdk_galvitra_login_dialog", "layout", packageName);
		lk_sdk_login_dialog_userlist_xml = resources.getIdentifier("lk_sdk_user_list", "layout", packageName);
		// Same id as lk_sdk_useraccount further down.
		lk_sdk_login_dialog_user_account = resources.getIdentifier("lk_sdk_userAccount", "id", packageName);
		lk_sdk_remember_account_imagebutton = resources.getIdentifier("lk_sdk_remember_account", "drawable", packageName);
		lk_sdk_unremember_account_imagebutton = resources.getIdentifier("lk_sdk_unremember_account", "drawable", packageName);

		// The layout name lk_sdk_third_login differs from the field name.
		lk_sdk_third_bg_xml = resources.getIdentifier("lk_sdk_third_login", "layout", packageName);
		lk_sdk_login_item_xml = resources.getIdentifier("lk_sdk_login_item", "layout", packageName);
		lk_sdk_galvitra_third_login_xml = resources.getIdentifier("lk_sdk_galvitra_third_login", "layout", packageName);
		lk_sdk_galvitra_login = resources.getIdentifier("lk_sdk_galvitra_login", "id", packageName);
		lk_sdk_galvitra_google_login_xml = resources.getIdentifier("lk_sdk_galvitra_google_login", "layout", packageName);
		lk_sdk_galvitra_google_auth_list_item_xml = resources.getIdentifier("lk_sdk_galvitra_google_auth_list_item", "layout", packageName);
		lk_sdk_google_account_listview = resources.getIdentifier("lk_sdk_google_account_listview", "id", packageName);
		lk_sdk_backview = resources.getIdentifier("lk_sdk_backview", "id", packageName);

		lk_sdk_logining_dialog_xml = resources.getIdentifier("lk_sdk_galvitra_logining_dialog", "layout", packageName);
		lk_sdk_random_register_dialog_xml = resources.getIdentifier("lk_sdk_galvitra_register", "layout", packageName);
		lk_sdk_mobile_register_dialog_xml = resources.getIdentifier("lk_sdk_mobile_register_dialog", "layout", packageName);
		lk_sdk_bind_mobile_dialog_xml = resources.getIdentifier("lk_sdk_bind_mobile_dialog", "layout", packageName);
		// The two modify-password layouts come from differently named resources:
		// lk_sdk_get_message_verification here, and lk_sdk_reset_password below.
		lk_sdk_modify_password_dialog1_xml = resources.getIdentifier("lk_sdk_get_message_verification", "layout", packageName);

		lk_sdk_modify_password_dialog2_xml = resources.getIdentifier("lk_sdk_reset_password", "layout", packageName);

		lk_sdk_findpassword_hint = resources.getIdentifier("lk_sdk_galvitra_findpassword_hint", "layout", packageName);
		// Payment view id resolved here, apart from the other payment-method ids set near the end
		// of init.
		lk_sdk_pay_method_mo9 = resources.getIdentifier("lk_sdk_pay_method_mo9", "id", packageName);
		//用户中心
		lk_sdk_usercenter_xml = resources.getIdentifier("lk_sdk_usercenter_main", "layout", packageName);

		// Tab order mapping: tabFirst is the user center, tabSecond the index, tabThird friend,
		// tabFourth boutique and tabFifth forum.
		lk_sdk_usercenter_tab = resources.getIdentifier("tabFirst", "id", packageName);
		lk_sdk_index_tab = resources.getIdentifier("tabSecond", "id", packageName);
		lk_sdk_friend_tab = resources.getIdentifier("tabThird", "id", packageName);
		lk_sdk_boutique_tab = resources.getIdentifier("tabFourth", "id", packageName);
		lk_sdk_forum_tab = resources.getIdentifier("tabFifth", "id", packageName);

		// String ids. A 0 here only fails later: resources.getString(0) throws
		// Resources.NotFoundException at the point of use.
		lk_sdk_index_text = resources.getIdentifier("lk_sdk_index", "string", packageName);
		lk_sdk_friend_text = resources.getIdentifier("lk_sdk_friend", "string", packageName);
		lk_sdk_boutique_text = resources.getIdentifier("lk_sdk_boutique", "string", packageName);
		lk_sdk_forum_text = resources.getIdentifier("lk_sdk_forum", "string", packageName);
		lk_sdk_usercenter_text = resources.getIdentifier("lk_sdk_userCenterLabel", "string", packageName);
		lk_sdk_coustom_component_xml = resources.getIdentifier("lk_sdk_custom_component", "layout", packageName);
		lk_sdk_nextlogo_png = resources.getIdentifier("lk_sdk_next_icon", "drawable", packageName);
		lk_sdk_modifypassword_string = resources.getIdentifier("lk_sdk_modifyPassword", "string", packageName);
		lk_sdk_bindmobile_string = resources.getIdentifier("lk_sdk_bindMobile", "string", packageName);
		lk_sdk_record_string = resources.getIdentifier("lk_sdk_record", "string", packageName);
		lk_sdk_accountmanager_string = resources.getIdentifier("lk_sdk_accountmanager", "string", packageName);

		// Drawable type, despite the field name.
		lk_sdk_boutique_listview_xml = resources.getIdentifier("lk_sdk_boutique_listview", "drawable", packageName);

		lk_sdk_game_name = resources.getIdentifier("lk_sdk_game_name", "id", packageName);
		lk_sdk_game_infor_textview = resources.getIdentifier("lk_sdk_game_infor_textview", "id", packageName);
		lk_sdk_custom_boutique_listview_buttom_xml = resources.getIdentifier("lk_sdk_custom_boutique_listview_buttom", "layout", packageName);

		// Icon drawables. The field names do not always match the resource names, such as
		// lk_sdk_shou_ye and lk_sdk_bind_mobile_logo.
		lk_sdk_first_index_little_icon = resources.getIdentifier("lk_sdk_shou_ye", "drawable", packageName);
		lk_sdk_friend_little_icon = resources.getIdentifier("lk_sdk_friend_icon", "drawable", packageName);
		lk_sdk_boutique_little_icon = resources.getIdentifier("lk_sdk_boutique_icon", "drawable", packageName);
		lk_sdk_bbs_little_icon = resources.getIdentifier("lk_sdk_bbs_icon", "drawable", packageName);
		lk_user_center_little_icon = resources.getIdentifier("lk_sdk_user_center_icon", "drawable", packageName);
		lk_user_center_modify_password_icon = resources.getIdentifier("lk_sdk_modify_password_icon", "drawable", packageName);
		lk_user_center_bind_mobile_icon = resources.getIdentifier("lk_sdk_bind_mobile_logo", "drawable", packageName);
		lk_user_center_pay_record_icon = resources.getIdentifier("lk_sdk_pay_record_logo", "drawable", packageName);
		lk_sdk_user_center_account_manager_icon = resources.getIdentifier("lk_sdk_account_manager_icon", "drawable", packageName);
		lk_sdk_logout_string = resources.getIdentifier("lk_sdk_logout", "string", packageName);

		lk_sdk_logout_icon = resources.getIdentifier("lk_sdk_logout_icon", "drawable", packageName);

		lk_sdk_back_button_logo = resources.getIdentifier("lk_sdk_back_button_logo", "drawable", packageName);

		// Drawable id for the resource lk_sdk_tab_bg_iocn, spelled exactly as the field is.
		lk_sdk_tab_bg_iocn = resources.getIdentifier("lk_sdk_tab_bg_iocn", "drawable", packageName);
		lk_sdk_userinfor_xml = resources.getIdentifier("lk_sdk_user_infor", "layout", packageName);
		lk_sdk_submit_userinfor_dialog = resources.getIdentifier("lk_sdk_submit_userinfor_dialog", "layout", packageName);

		lk_sdk_galvitra_bind_account_xml = resources.getIdentifier("lk_sdk_galvitra_bind_account", "layout", packageName);

		lk_sdk_modify_password_xml = resources.getIdentifier("lk_sdk_modify_password", "layout", packageName);
		lk_sdk_modify_password_hint_string = resources.getIdentifier("lk_sdk_modify_password_hint_string", "string", packageName);
		lk_sdk_findpassword_webview = resources.getIdentifier("lk_sdk_findpassword_webview", "layout", packageName);
		lk_sdk_account_manager_xml = resources.getIdentifier("lk_sdk_account_manager", "layout", packageName);
		lk_sdk_list_manager_xml = resources.getIdentifier("lk_sdk_list_manager", "layout", packageName);
		// Repeats the lookup of lk_sdk_userAccount done for lk_sdk_login_dialog_user_account.
		lk_sdk_useraccount = resources.getIdentifier("lk_sdk_userAccount", "id", packageName);
		lk_sdk_delete_button = resources.getIdentifier("lk_sdk_delete_button", "id", packageName);

		lk_sdk_useraccount_label_textview =  resources.getIdentifier("lk_sdk_userAccount_label", "id", packageName);
		lk_sdk_lkid_label =  resources.getIdentifier("lk_sdk_lkIdLabel", "string", packageName);

		lk_sdk_custom_hint_dialog_xml = resources.getIdentifier("lk_sdk_custom_hint_dialog", "layout", packageName);
		// The second getDimensionPixelSize read, which fails the same way as the earlier ones. A
		// missing dimen here leaves every lookup below this line, and setSystemInfo, unexecuted.
		lk_sdk_hint_dialog_layout_width = resources.getDimensionPixelSize(resources.getIdentifier("lk_sdk_hint_dialog_layout_width", "dimen", packageName));
		lk_sdk_custom_listview_buttom_xml = resources.getIdentifier("lk_sdk_custom_listview_buttom", "layout", packageName);

		lk_sdk_bind_account_xml = resources.getIdentifier("lk_sdk_bind_account", "layout", packageName);
		lk_sdk_phone_input_hint_string = resources.getIdentifier("lk_sdk_phone_input_hint_string", "string", packageName);
		lk_sdk_input_hint_string = resources.getIdentifier("lk_sdk_input_hint_string", "string", packageName);
		lk_sdk_message_hint_string = resources.getIdentifier("lk_sdk_message_hint_string", "string", packageName);
		lk_sdk_get_valicode_string = resources.getIdentifier("lk_sdk_get_valicode_string", "string", packageName);
		lk_sdk_bind_hint_string = resources.getIdentifier("lk_sdk_bind_hint_string", "string", packageName);
		lk_sdk_delete_success = resources.getIdentifier("lk_sdk_delete_success", "string", packageName);
		lk_sdk_no_sim_hint_string = resources.getIdentifier("lk_sdk_no_sim_hint_string", "string", packageName);
		// Layout ids for the lk_sdk_service_dialog and lk_sdk_service_center screens.
		lk_sdk_service_dialog_xml = resources.getIdentifier("lk_sdk_service_dialog", "layout", packageName);
		lk_sdk_service_center_xml = resources.getIdentifier("lk_sdk_service_center", "layout", packageName);
	
		// View ids for the question category widgets. The list layout is lk_sdk_question_listview.
		lk_sdk_question_name = resources.getIdentifier("lk_sdk_question_name", "id", packageName);
		lk_sdk_questiong_list_view_xml = resources.getIdentifier("lk_sdk_question_listview", "layout", packageName);
		lk_sdk_bug_question = resources.getIdentifier("lk_sdk_bug_question", "id", packageName);
		lk_sdk_set_update = resources.getIdentifier("lk_sdk_set_update", "id", packageName);
		lk_sdk_question_recharge = resources.getIdentifier("lk_sdk_question_recharge", "id", packageName);
		lk_sdk_question_complaint = resources.getIdentifier("lk_sdk_question_complaint", "id", packageName);
		lk_sdk_check_question = resources.getIdentifier("lk_sdk_check_question", "id", packageName);


		lk_sdk_quit_dialog_xml = resources.getIdentifier("lk_sdk_quit_dialog", "layout", packageName);
		// Style ids. dialogAct and dialogStyle fill the two similarly named fields.
		lk_sdk_dialog_style = resources.getIdentifier("dialogAct", "style", packageName);
		lk_sdk_dialogStyle = resources.getIdentifier("dialogStyle", "style", packageName);
		dialogActLogining = resources.getIdentifier("dialogActLogining", "style", packageName);

		// View ids lk_male and lk_female.
		lk_sdk_male = resources.getIdentifier("lk_male", "id", packageName);
		lk_sdk_female = resources.getIdentifier("lk_female", "id", packageName);
		// String ids with the lk_galvitra_ prefix are resolved under exactly that name.
		lk_galvitra_is_joined = resources.getIdentifier("lk_galvitra_is_joined", "string", packageName);

		lk_galvitra_visitors_binded = resources.getIdentifier("lk_galvitra_visitors_binded", "string", packageName);
		lk_galvitra_account_binded = resources.getIdentifier("lk_galvitra_account_binded", "string", packageName);
		lk_galvitra_account_bind_fail =resources.getIdentifier("lk_galvitra_account_bind_fail", "string", packageName);

		// A long run of message string ids, each resolved from a resource with the same name as
		// its field.
		lk_sdk_no_lk = resources.getIdentifier("lk_sdk_no_lk", "string", packageName);
		lk_sdk_network_hint = resources.getIdentifier("lk_sdk_network_hint", "string", packageName);
		lk_sdk_bind_mobile_success_hint = resources.getIdentifier("lk_sdk_bind_mobile_success_hint", "string", packageName);
		lk_sdk_input_illegal_hint = resources.getIdentifier("lk_sdk_input_illegal_hint", "string", packageName);
		lk_sdk_bind_mobile_over_time = resources.getIdentifier("lk_sdk_bind_mobile_over_time", "string", packageName);
		lk_sdk_verification_code_error = resources.getIdentifier("lk_sdk_verification_code_error", "string", packageName);
		lk_sdk_bind_over_limit = resources.getIdentifier("lk_sdk_bind_over_limit", "string", packageName);
		lk_sdk_mobile_is_wrong = resources.getIdentifier("lk_sdk_mobile_is_wrong", "string", packageName);
		lk_sdk_mobile_is_binded = resources.getIdentifier("lk_sdk_mobile_is_binded", "string", packageName);
		lk_sdk_message_over_limit = resources.getIdentifier("lk_sdk_message_over_limit", "string", packageName);
		lk_sdk_send_message_fail = resources.getIdentifier("lk_sdk_send_message_fail", "string", packageName);
		lk_sdk_account_no_bind = resources.getIdentifier("lk_sdk_account_no_bind", "string", packageName);
		lk_sdk_input_limit = resources.getIdentifier("lk_sdk_input_limit", "string", packageName);
		lk_sdk_input_unsame = resources.getIdentifier("lk_sdk_input_unsame", "string", packageName);
		lk_sdk_question_title_limit = resources.getIdentifier("lk_sdk_question_title_limit", "string", packageName);
		lk_sdk_question_content_limit = resources.getIdentifier("lk_sdk_question_content_limit", "string", packageName);
		lk_sdk_account_password_not_match = resources.getIdentifier("lk_sdk_account_password_not_match", "string", packageName);
		lk_sdk_modify_password_fail = resources.getIdentifier("lk_sdk_modify_password_fail", "string", packageName);
		lk_sdk_input_illegal = resources.getIdentifier("lk_sdk_input_illegal", "string", packageName);
		lk_sdk_no_connect_engine = resources.getIdentifier("lk_sdk_no_connect_engine", "string", packageName);
		lk_sdk_account_is_bind = resources.getIdentifier("lk_sdk_account_is_bind", "string", packageName);
		lk_sdk_check_more_hint = resources.getIdentifier("lk_sdk_check_more_hint", "string", packageName);
		lk_sdk_update_done = resources.getIdentifier("lk_sdk_update_done", "string", packageName);
		lk_sdk_account_password_no_null = resources.getIdentifier("lk_sdk_account_password_no_null", "string", packageName);
		lk_sdk_account_no_exist = resources.getIdentifier("lk_sdk_account_no_exist", "string", packageName);
		lk_sdk_login_fail = resources.getIdentifier("lk_sdk_login_fail", "string", packageName);
		lk_sdk_password_is_short = resources.getIdentifier("lk_sdk_password_is_short", "string", packageName);
		lk_sdk_account_is_exist = resources.getIdentifier("lk_sdk_account_is_exist", "string", packageName);
		lk_sdk_register_fail = resources.getIdentifier("lk_sdk_register_fail", "string", packageName);
		lk_sdk_phone_is_exist = resources.getIdentifier("lk_sdk_phone_is_exist", "string", packageName);
		lk_sdk_produce_account_fail = resources.getIdentifier("lk_sdk_produce_account_fail", "string", packageName);
		lk_sdk_username_illegal = resources.getIdentifier("lk_sdk_username_illegal", "string", packageName);
		lk_sdk_username_password_no_null = resources.getIdentifier("lk_sdk_username_password_no_null", "string", packageName);

		lk_sdk_observe_term = resources.getIdentifier("lk_sdk_observe_term", "string", packageName);
		lk_sdk_idcard_realname_no_null = resources.getIdentifier("lk_sdk_idcard_realname_no_null", "string", packageName);
		lk_sdk_idcard_error = resources.getIdentifier("lk_sdk_idcard_error", "string", packageName);
		lk_sdk_net_expection = resources.getIdentifier("lk_sdk_net_expection", "string", packageName);

		// The two charge-state results are strings. The charge filter ids further down are view
		// ids.
		lk_sdk_pay_charge_state_success = resources.getIdentifier("lk_sdk_pay_charge_state_success", "string", packageName);
		lk_sdk_pay_charge_state_fail = resources.getIdentifier("lk_sdk_pay_charge_state_fail", "string", packageName);

		lk_sdk_lk_pay_client = resources.getIdentifier("lk_sdk_lk_pay_client", "string", packageName);
		lk_sdk_later_submit_service = resources.getIdentifier("lk_sdk_later_submit_service", "string", packageName);
		lk_sdk_submit_service_success =resources.getIdentifier("lk_sdk_submit_service_success", "string", packageName);

		lk_sdk_confirm_logout =  resources.getIdentifier("lk_sdk_confirm_logout", "string", packageName);

		lk_sdk_check_email = resources.getIdentifier("lk_sdk_check_email", "string", packageName);
		lk_sdk_send_email_fail =  resources.getIdentifier("lk_sdk_send_email_fail", "string", packageName);
		lk_sdk_dear =  resources.getIdentifier("lk_sdk_dear", "string", packageName);

		lk_sdk_welcome =  resources.getIdentifier("lk_sdk_welcome", "string", packageName);
		lk_sdk_account_wrong =  resources.getIdentifier("lk_sdk_account_wrong", "string", packageName);
		lk_sdk_account_no_same_password =  resources.getIdentifier("lk_sdk_account_no_same_password", "string", packageName);
		lk_sdk_new_password_old =  resources.getIdentifier("lk_sdk_new_password_old", "string", packageName);
		lk_sdk_input_email_account =  resources.getIdentifier("lk_sdk_input_email_account", "string", packageName);

		lk_sdk_congraution =  resources.getIdentifier("lk_sdk_congraution", "string", packageName);
		lk_sdk_purchase_success =  resources.getIdentifier("lk_sdk_purchase_success", "string", packageName);
		// String id whose field and resource names both start with lk_korea.
		lk_korea_tstore_verification = resources.getIdentifier("lk_korea_tstore_verification", "string", packageName);
		lk_sdk_account_no_use = resources.getIdentifier("lk_sdk_account_no_use", "string", packageName);
		lk_sdk_account_logout = resources.getIdentifier("lk_sdk_account_logout", "string", packageName);
		lk_sdk_confirm =  resources.getIdentifier("lk_sdk_confirm", "string", packageName);
		lk_sdk_cancle =  resources.getIdentifier("lk_sdk_cancle", "string", packageName);

		// View ids for the payment-method choices and the charge-history filters, not strings.
		lk_sdk_pay_method_zfb =  resources.getIdentifier("lk_sdk_pay_method_zfb", "id", packageName);
		lk_sdk_pay_method_czk =  resources.getIdentifier("lk_sdk_pay_method_czk", "id", packageName);
		lk_sdk_pay_method_jwk =  resources.getIdentifier("lk_sdk_pay_method_jwk", "id", packageName);
		lk_sdk_pay_method_unionpay =  resources.getIdentifier("lk_sdk_pay_method_unionpay", "id", packageName);
		lk_sdk_pay_method_lkczk =  resources.getIdentifier("lk_sdk_pay_method_lkczk", "id", packageName);
		lk_sdk_pay_method_charge_history =  resources.getIdentifier("lk_sdk_pay_method_charge_history", "id", packageName);
		lk_sdk_pay_charge_all =  resources.getIdentifier("lk_sdk_pay_charge_all", "id", packageName);
		lk_sdk_pay_charge_success =  resources.getIdentifier("lk_sdk_pay_charge_success", "id", packageName);
		lk_sdk_pay_charge_unsuccess =  resources.getIdentifier("lk_sdk_pay_charge_unsuccess", "id", packageName);
		// Back to string ids for the install prompt and exchange-rate text.
		lk_sdk_pay_confirm_install_hint =  resources.getIdentifier("lk_sdk_pay_confirm_install_hint", "string", packageName);
		lk_sdk_pay_confirm_install =  resources.getIdentifier("lk_sdk_pay_confirm_install", "string", packageName);
		lk_sdk_pay_money_exchange_rate =  resources.getIdentifier("lk_sdk_pay_money_exchange_rate", "string", packageName);
		lk_galvitra_email_account =  resources.getIdentifier("lk_galvitra_email_account", "string", packageName);
		// Drawable lk_sdk_dialog_bg backs lk_sdk_progress_dialog_bg.
		lk_sdk_progress_dialog_bg = resources.getIdentifier("lk_sdk_dialog_bg", "drawable", packageName);
		lk_sdk_spinnercardtype =  resources.getIdentifier("lk_sdk_spinnercardtype", "id", packageName);
		// Layout ids for the payment screens.
		lk_galvitra_pay_phone_xml =  resources.getIdentifier("lk_sdk_galvitra_pay_phone", "layout", packageName);
		lk_sdk_galvitra_pay_zhdx_xml =  resources.getIdentifier("lk_sdk_galvitra_pay_zhdx", "layout", packageName);
		lk_sdk_galvitra_pay_listview_xml = resources.getIdentifier("lk_sdk_galvitra_pay_listview", "layout", packageName);

		// Runs only if every lookup above finished without an exception.
		setSystemInfo(context);//初始化屏幕信息
	}
	
	/**
	 * Looks up a string by name at call time, without needing init. An unknown name gives id 0,
	 * and getString(0) throws Resources.NotFoundException rather than returning null or an empty
	 * value.
	 */
	public static String getStringValue(Context context,String stringId){
		Resources resources = context.getResources();
		String packageName = context.getPackageName();
		int id = resources.getIdentifier(stringId, "string", packageName);
		return resources.getString(id);
	}
	/**
	 * Returns 0 for an unknown name or type instead of throwing. The type is a resource type name
	 * such as layout, string, drawable or id, the same values init passes as the second argument.
	 */
	public static int getResId(Context context, String type, String stringId) {
		Resources resources = context.getResources();
		String packageName = context.getPackageName();
		return resources.getIdentifier(stringId, type, packageName);
	}

	/**
	 * 记录屏幕的宽高和密度
	 * @param context
	 */
	public static void setSystemInfo(Context context){
		// Reads the default display through the WindowManager taken from the application context.
		// The cast relies on WINDOW_SERVICE returning a WindowManager.
		final Display display = ((WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		// getMetrics fills the DisplayMetrics object passed in, in place.
		display.getMetrics(mDisplayMetrics);
		lk_sdk_screen_height = mDisplayMetrics.heightPixels;
		lk_sdk_screen_width = mDisplayMetrics.widthPixels;
		// density is the dp-to-pixel factor. For example, 2.0 with a width of 1080 pixels means
		// the screen is 540 dp wide.
		lk_sdk_screen_density = mDisplayMetrics.density;
		// Verbose log of width, height and density under TAG, for checking the values on a device.
		Log.v(TAG, "Screen Size=("+lk_sdk_screen_width+", "+lk_sdk_screen_height+") " + lk_sdk_screen_density);
	}
}
