/*
 * Declares a pay plugin: developer configuration and purchases both take string key/value tables.
 */
package org.cocos2dx.plugin;

import java.util.Hashtable;

//支付插件的接口
public interface InterfaceIAP {
	public void configDeveloperInfo(Hashtable<String, String> cpInfo);
	public void payForProduct(Hashtable<String, String> cpInfo);
	public void setDebugMode(boolean debug);
	public String getSDKVersion();
	public String getPluginVersion();
}
