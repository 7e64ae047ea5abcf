/*
 * Declares what an analytics plugin offers the host: session control, plain and timed event
 * logging, error reporting, a debug switch and version strings.
 */
package org.cocos2dx.plugin;

import java.util.Hashtable;

//统计插件的接口
public interface InterfaceAnalytics {
    public void startSession(String appKey);
    public void stopSession();
    public void setSessionContinueMillis(int millis);
    public void setCaptureUncaughtException(boolean isEnabled);
    public void setDebugMode(boolean isDebugMode);
    public void logEvent(String eventId);
    /**
     * paramMap is a Hashtable, so it cannot hold null keys or values.
     */
    public void logEvent(String eventId, Hashtable<String, String> paramMap);
    public void logTimedEventBegin(String eventId);
    public void logTimedEventEnd(String eventId);
    public void logError(String errorId, String message);
    public String getSDKVersion();
    public String getPluginVersion();
}
