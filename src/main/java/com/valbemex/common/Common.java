/*
 * Cordova plugin answering only "coolMethod": execute returns true without sending a result, and
 * other actions return false, which Cordova reports as invalid.
 */
package com.valbemex.common;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class Common extends CordovaPlugin {

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException 
    {
        if (action.equals("coolMethod")) {
            
            return true;
        }
        return false;
    }

    
}
