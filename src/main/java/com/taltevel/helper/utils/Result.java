/*
 * Holds the results of initialisation, login and payment, each filled in by a constructor or
 * setters and turned into a JSON string by toString. Login nests an ExtParam, whose toJSONObject
 * supplies its "extPara" value. Most toString calls also write the JSON to Logger at debug level.
 * A JSONException only prints a stack trace, so the text returned may lack keys.
 */
package com.taltevel.helper.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Result
 * 初始化、登录、支付结果字段定义
 */
public class Result {
	
	/**
	 * Each constructor sets only its own flags and leaves the rest at their field defaults, so
	 * isMusic starts true and every UI flag starts false.
	 */
	public static class Init{
		
		/**
		 * Shared by all instances and written as "versionCode" in every toString output.
		 */
		public final static int versionCode = 100201;
		
		//是否配置背景音乐
		private boolean isMusic = true;
		//是否配置了登出按钮
		private boolean hasLogoutUI = false;
		//是否配置了退出按钮
		private boolean hasExitUI = false;
		//是否配置了用户中心UI
		private boolean hasUserCenter = false;
		//是否配置了论坛UI
		private boolean hasBBS = false;

		/**
		 * Only the music flag comes from the caller here; all four UI flags stay false.
		 */
		public Init(boolean isMusic){
			this.isMusic = isMusic;
		}

		/**
		 *
		 * @param hasUserCenter 1 配置了用户中心UI
		 * @param hasBBS 1 配置了论坛
		 */
		public Init(int hasUserCenter, int hasBBS){
			// Only exactly 1 turns a flag on, so 0, 2 and -1 all leave it false.
			if(hasUserCenter == 1){
				this.hasUserCenter = true;
			}
			if(hasBBS == 1){
				this.hasBBS = true;
			}
		}

		/**
		 * isMusic is not touched here and so stays true.
		 */
		public Init(boolean hasLogoutUI, boolean hasExitUI){
			this.hasLogoutUI = hasLogoutUI;
			this.hasExitUI = hasExitUI;
		}

		public boolean isMusic() {
			return isMusic;
		}
		public boolean isHasLogoutUI() { return hasLogoutUI; }
		public void setHasLogoutUI(boolean hasLogoutUI) {
			this.hasLogoutUI = hasLogoutUI;
		}
		public boolean isHasExitUI() {
			return hasExitUI;
		}
		public void setHasExitUI(boolean hasExitUI) {
			this.hasExitUI = hasExitUI;
		}
		public boolean isHasUserCenter() {
			return hasUserCenter;
		}
		public void setHasUserCenter(boolean hasUserCenter) {
			this.hasUserCenter = hasUserCenter;
		}
		/**
		 * hasBBS has no setter and can only become true through the int constructor.
		 */
		public boolean isHasBBS() {
			return hasBBS;
		}
		@Override
		public String toString() {
			JSONObject jObject = new JSONObject();
			try {
				jObject.put("versionCode", versionCode);
				jObject.put("isMusic", isMusic);
				jObject.put("hasLogoutUI", hasLogoutUI);
				jObject.put("hasExitUI", hasExitUI);
				jObject.put("hasUserCenter", hasUserCenter);
				jObject.put("hasBBS", hasBBS);
			} catch (Exception e) {
				e.printStackTrace();
			}
			String result = jObject.toString();
			// The full JSON is logged on each call, so even concatenating an Init into a string
			// writes a debug line.
			Logger.d("Init : " + result);
			return result;
		}
		
	}
	
	public static class Login{

		private String userId = "";//用户 ID
		private String token = "";//登录 token
		private ExtParam extPara;//用户相关扩展信息，包含用户名 userName 和用户类型 userType
		
		/**
		 * The empty ExtParam makes toString emit an extPara holding only userType "unkown".
		 */
		public Login(String userId,String token){
			this.userId=userId;
			this.token=token;
			extPara = new ExtParam();
		}
		public Login(String userId,String token,ExtParam extPara){
			this.extPara=extPara;
			this.userId=userId;
			this.token=token;
		}

		public String getUserId() {
			return userId;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}

		public String getToken() {
			return token;
		}

		public void setToken(String token) {
			this.token = token;
		}

		public ExtParam getExtPara() {
			return extPara;
		}

		public void setExtPara(ExtParam extPara) {
			this.extPara = extPara;
		}

		@Override
		public String toString() {
			// Stays empty if a put throws, so callers get "" rather than partial JSON.
			String result = "";
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("userId", userId);
				jsonObject.put("token", token);
				// Nested as a JSON object, not as a quoted string.
				jsonObject.put("extPara", extPara.toJSONObject());
				result = jsonObject.toString();
				//日志中不输出 token
				Logger.d("Login : userId=" + userId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}
	}
	
	public static class ExtParam{
		
		public static interface UserType{
			
			String TYPE_VISTOR = "vistor";//游客登陆
			String TYPE_GALVITRA = "galvitra";//galvitra
			String TYPE_FACEBOOK = "facebook";//Facebook
	        String TYPE_KAKAO = "kakao";//kakao
	        String TYPE_GOOGLE = "google";//Google
			String TYPE_UNKOWN = "unkown";//未知
			
		}
		
		private String userName;
		/**
		 * Stays "unkown" unless the two-argument constructor or setUserType replaces it.
		 */
		private String userType = UserType.TYPE_UNKOWN;
		
		public ExtParam(){}
		public ExtParam(String userName,String usertType){
			this.userName=userName;
			this.userType=usertType;
		}
		public String getUserName() {
			return userName;
		}
		public void setUserName(String userName) {
			this.userName = userName;
		}
		public String getUserType() {
			return userType;
		}
		public void setUserType(String usertType) {
			this.userType = usertType;
		}
		public org.json.JSONObject toJSONObject() {
			JSONObject jsonObject = new JSONObject();
			try {
				// Android's JSONObject.put drops the key when the value is null, so a default
				// ExtParam serializes as {"userType":"unkown"}.
				jsonObject.put("userName", userName);
				jsonObject.put("userType", userType);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return jsonObject;
		}

	}

	/**
	 * Payment(productId) leaves amount at "0" and orderId at "" until their setters are called.
	 */
	public static class Payment {
		
		/**
		 * Kept as a string, so toString writes it quoted, for example "amount":"0", not as a
		 * number.
		 */
		private String amount = "0";//充值金额
		private String productId = "";//要购买的商品 ID
		private String orderId = "";//订单 ID
		
		public Payment (){}
		public Payment (String productId ){
			this.productId = productId;
		}
		public String getAmount() {
			return amount;
		}
		public void setAmount(String amount) {
			this.amount = amount;
		}
		public String getProductId() {
			return productId;
		}
		public void setProductId(String productId) {
			this.productId = productId;
		}
		public String getOrderId() {
			return orderId;
		}
		public void setOrderId(String orderId) {
			this.orderId = orderId;
		}
		
		@Override
		public String toString() {
			JSONObject jObject = new JSONObject();
			try {
				jObject.put("amount", amount);
				jObject.put("productId", productId);
				jObject.put("orderId", orderId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String result = jObject.toString(); 
			// Unlike Login, every field is logged, the order ID included.
			Logger.d("Payment : " + result);
			return result;
		}
	}
}
