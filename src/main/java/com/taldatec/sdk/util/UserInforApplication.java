package com.taldatec.sdk.util;

import android.content.pm.ActivityInfo;

import com.taldatec.sdk.listener.LKBindAccountListener;
import com.taldatec.sdk.listener.LKLoginListener;
import com.taldatec.sdk.listener.LKPayListener;
import com.taldatec.sdk.listener.LKQuitListener;
import com.taldatec.sdk.listener.LKSendRegisterListener;
import com.taldatec.sdk.listener.LkLogoutListener;
import com.taldatec.sdk.platform.UserBean;

import java.util.List;

/**
 * Process-wide state of the platform SDK: the signed-in account, the order being paid, the game's
 * listeners, flags and the screen settings. Text fields start as "" so callers can compare them
 * without a null check.
 */
public class UserInforApplication {

	/**
	 * Created when the class loads, so getInstance needs no lock and always returns this one
	 * object.
	 */
	private static final UserInforApplication mInstance = new UserInforApplication();

	public static UserInforApplication getInstance() {
		return mInstance;
	}

	/**
	 * Private, so getInstance is the only way to reach the state.
	 */
	private UserInforApplication() {
	}

	/* account */
	private String mPassportName = "";
	/**
	 * Setters store whatever they are given, null included, so the starting "" holds only until
	 * the first set.
	 */
	private String password = "";
	private String mToken = "";

	/* profile (only reset by the SDK) */
	private String realname = "";
	private String birthday = "";
	private String country = "";
	private String contectAddress = "";
	private String IDCard = "";
	private String sex = "";
	private String provience = "";
	private String postcode = "";
	private String qq = "";
	private String msn = "";

	/* game */
	private String mGameRole = "";
	private String mGameServer = "";
	private String mPlayerId = "";

	/* order being paid */
	private String mCustomInfor = "";
	private String productId = "";
	private String ext = "";
	private String mOrderId = "";
	/**
	 * Kept as the caller's text; nothing here parses or checks the amount.
	 */
	private String mAmount = "";
	private String mProductName = "";

	/* listeners of the game */
	private LKPayListener payListener;
	/**
	 * Each getter returns null until the game sets that listener, so a caller checks before
	 * calling it.
	 */
	private LKLoginListener mLoginListener;
	private LkLogoutListener mLogoutListener;
	private LKSendRegisterListener mSendRegisterListener;
	private LKBindAccountListener mBindAccountListener;
	private LKQuitListener mQuitListener;

	/* flags */
	private boolean login;
	private boolean mVisotor;
	private boolean mPay;
	private boolean mBindJoin;
	private boolean mUsercenter;
	private boolean hadSim;

	/* accounts of the login history */
	private List<UserBean> userList;

	/* screen; orientation -1 (unspecified) until the game sets it */
	private int mScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
	/**
	 * In pixels, 0 until set. TaldaTecUtils.getDeviceScreen writes them from the orientation
	 * below.
	 */
	private int mScreenWidth;
	private int mScreenHeight;

	public String getmPassportName() {
		return mPassportName;
	}

	public void setmPassportName(String mPassportName) {
		this.mPassportName = mPassportName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getmToken() {
		return mToken;
	}

	public void setmToken(String mToken) {
		this.mToken = mToken;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setContectAddress(String contectAddress) {
		this.contectAddress = contectAddress;
	}

	public void setIDCard(String IDCard) {
		this.IDCard = IDCard;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setProvience(String provience) {
		this.provience = provience;
	}

	public void setPostcode(String postcode) {
		this.postcode = postcode;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public void setMsn(String msn) {
		this.msn = msn;
	}

	public void setmGameRole(String mGameRole) {
		this.mGameRole = mGameRole;
	}

	public void setmGameServer(String mGameServer) {
		this.mGameServer = mGameServer;
	}

	public void setmPlayerId(String mPlayerId) {
		this.mPlayerId = mPlayerId;
	}

	public String getmCustomInfor() {
		return mCustomInfor;
	}

	public void setmCustomInfor(String mCustomInfor) {
		this.mCustomInfor = mCustomInfor;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getExt() {
		return ext;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}

	public String getmOrderId() {
		return mOrderId;
	}

	public void setmOrderId(String mOrderId) {
		this.mOrderId = mOrderId;
	}

	public String getmAmount() {
		return mAmount;
	}

	public void setmAmount(String mAmount) {
		this.mAmount = mAmount;
	}

	public String getmProductName() {
		return mProductName;
	}

	public void setmProductName(String mProductName) {
		this.mProductName = mProductName;
	}

	public LKPayListener getPayListener() {
		return payListener;
	}

	public void setPayListener(LKPayListener payListener) {
		this.payListener = payListener;
	}

	public LKLoginListener getmLoginListener() {
		return mLoginListener;
	}

	public void setmLoginListener(LKLoginListener mLoginListener) {
		this.mLoginListener = mLoginListener;
	}

	public void setmLogoutListener(LkLogoutListener mLogoutListener) {
		this.mLogoutListener = mLogoutListener;
	}

	public LKSendRegisterListener getmSendRegisterListener() {
		return mSendRegisterListener;
	}

	public void setmSendRegisterListener(LKSendRegisterListener mSendRegisterListener) {
		this.mSendRegisterListener = mSendRegisterListener;
	}

	public LKBindAccountListener getmBindAccountListener() {
		return mBindAccountListener;
	}

	public void setmBindAccountListener(LKBindAccountListener mBindAccountListener) {
		this.mBindAccountListener = mBindAccountListener;
	}

	public LKQuitListener getmQuitListener() {
		return mQuitListener;
	}

	public void setmQuitListener(LKQuitListener mQuitListener) {
		this.mQuitListener = mQuitListener;
	}

	public boolean isLogin() {
		return login;
	}

	public void setLogin(boolean login) {
		this.login = login;
	}

	public boolean ismVisotor() {
		return mVisotor;
	}

	public void setmVisotor(boolean mVisotor) {
		this.mVisotor = mVisotor;
	}

	public boolean ismPay() {
		return mPay;
	}

	public void setmPay(boolean mPay) {
		this.mPay = mPay;
	}

	public boolean ismBindJoin() {
		return mBindJoin;
	}

	public void setmBindJoin(boolean mBindJoin) {
		this.mBindJoin = mBindJoin;
	}

	public void setmUsercenter(boolean mUsercenter) {
		this.mUsercenter = mUsercenter;
	}

	public void setHadSim(boolean hadSim) {
		this.hadSim = hadSim;
	}

	/**
	 * Keeps the caller's list object, not a copy, so later changes to that list show here.
	 */
	public void setUserList(List<UserBean> userList) {
		this.userList = userList;
	}

	public int getmScreenOrientation() {
		return mScreenOrientation;
	}

	/**
	 * Takes ActivityInfo.SCREEN_ORIENTATION_* values. getDeviceScreen compares this against
	 * PORTRAIT only.
	 */
	public void setmScreenOrientation(int mScreenOrientation) {
		this.mScreenOrientation = mScreenOrientation;
	}

	public void setmScreenWidth(int mScreenWidth) {
		this.mScreenWidth = mScreenWidth;
	}

	public void setmScreenHeight(int mScreenHeight) {
		this.mScreenHeight = mScreenHeight;
	}
}
