/*
 * Handles the "showVideoforFile" Cordova action by checking whether video content is on the
 * device, then either opening the video player screen and reporting success, or reporting an
 * error.
 */
package com.valbemex.video;

import android.content.Intent;

import com.valbemex.content.ContentManager;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class Video extends CordovaPlugin {
	
	
	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		boolean returnVal = false;
		if(action.equals("showVideoforFile")) {
			boolean videoContentAvailable = ContentManager.isVideoAvailableOnDevice(this.cordova.getActivity());
			if (videoContentAvailable) {
				Intent videoIntent = new Intent(this.cordova.getActivity(),VideoPlayActivity.class);
				this.cordova.getActivity().startActivity(videoIntent);			
				// Success is reported once the player is launched, not when playback ends.
				callbackContext.success();
			} else {
				// No video on the device yet: the call is answered with an error.
				callbackContext.error("false");
			}
			// The action counts as handled whether or not video was found.
			returnVal = true;
		}
		// Any other action name returns false, which Cordova treats as an unknown action.
		return returnVal;
	}
	
	
}
