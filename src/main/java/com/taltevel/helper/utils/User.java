package com.taltevel.helper.utils;

import org.json.JSONObject;

/**
 * 
 * User
 * 当前用户及角色信息
 */
public class User {
	
	public static String gameId;
	public static String userId = "";//用户 ID
	public static String roleId = "0";//角色 ID
	public static String roleName ="";//角色名称
	public static String roleLevel = "0";//角色等级
	public static String roleVip = "0";//角色 VIP 等级
	public static String roleUnion = "";//角色所属公会或者国家
    public static String roleBalance = "0";//角色拥有的游戏币数量
	public static String serverId = "0";//游戏服务器 ID
	public static String serverName = "";//游戏服务器名称
	/**
	 * The default of "-1" acts as the creation time until the field is set.
	 */
	public static String createRoleTime ="-1";//角色创建时间

	/**
	 * The JSON is built by joining strings; the role and union names, which players choose, are
	 * escaped by JSONObject.quote, the other fields are joined as they are. A gameId that was
	 * never set prints as the text null. The result ends with two spaces.
	 */
	public static String print() {
		return "{\"gameId\":\"" + gameId + "\"," + "\"userId\":\"" + userId
				+ "\"," + "\"roleId\":\"" + roleId + "\"," + " \"roleName\":"
				+ JSONObject.quote(roleName) + "," + "\"roleLevel\":\"" + roleLevel + "\","
				+ "\"roleVip\":\"" + roleVip + "\","
				+ "\"roleUnion\":" + JSONObject.quote(roleUnion) + ","
				+ "\"roleBalance\":\"" + roleBalance + "\","
				+ "\"serverId\":\"" + serverId + "\"," + "\"serverName\":\""
				+ serverName + "\"," + "\"createRoleTime\":\"" + createRoleTime
				+ "\"}  ";
	}
}
