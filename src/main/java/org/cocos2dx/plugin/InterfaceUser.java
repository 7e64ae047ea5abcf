/*
 * Declares a user plugin: developer configuration, login and logout, login state, session ID, a
 * debug switch and versions.
 */
package org.cocos2dx.plugin;

import java.util.Hashtable;

//用户插件的接口
public interface InterfaceUser {
	public void configDeveloperInfo(Hashtable<String, String> cpInfo);
	public void login();
	public void logout();
	public boolean isLogined();
	public String getSessionID();
	public void setDebugMode(boolean debug);
	public String getSDKVersion();
	public String getPluginVersion();
}
