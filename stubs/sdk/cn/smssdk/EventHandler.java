/*
 * Stand-in for the SMS verification SDK (cn.smssdk), which can't be had here:
 * the callback SMSSDK answers through (on a background thread).
 */
package cn.smssdk;

public abstract class EventHandler {
	/**
	 * @param event  SMSSDK.EVENT_GET_VERIFICATION_CODE or SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE
	 * @param result SMSSDK.RESULT_COMPLETE or SMSSDK.RESULT_ERROR
	 * @param data   on RESULT_ERROR a Throwable telling why; on a completed submit a map of
	 *               "country" and "phone"; otherwise null
	 */
	public abstract void afterEvent(int event, int result, Object data);
}
