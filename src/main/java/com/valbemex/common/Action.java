/*
 * Names that Content.execute maps through Action.valueOf, so each constant must match a JavaScript
 * action string exactly.
 */
package com.valbemex.common;

public enum Action {
	isApplicationRetired,
	isUpdateAvailable,
	startDownloading, 
	downloadVideo, 
	initCallbackForRegionMonitoring, 
	startMonitoringRegion,
	stopMonitoringRegion,
	scheduleReminder,
	snoozeReminder,
	isApplicationLaunchedFromNotifcation,
	cancelReminderForSetting,
	resetNotifcationFlag
}
