/*
 * Thin wrappers over Cordova's PermissionHelper.
 */
package com.valbemex.common;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PermissionHelper;

public class PermissionUtility 
{
    /**
     * Returns true when every permission is held, including for an empty array. At the first
     * missing one it requests the whole array with request code 0 and returns false.
     */
    public static boolean hasPermisssion(CordovaPlugin plugin,String[] permission) 
    {
        for (String p : permission) 
        {
            if (!PermissionHelper.hasPermission(plugin, p)) 
            {
                PermissionHelper.requestPermissions(plugin, 0, permission);
                return false;
            }
        }
        return true;
    }
    
   public static void requestPermissions(CordovaPlugin plugin,int id,String[] permissions)
   {
       PermissionHelper.requestPermissions(plugin, id, permissions);
   }
}
