/*
 * Starts an EDIT-action activity for an optional URI and package, returning an integer status.
 */
package com.elmenex.newintentaction;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class IntentAction {
	
	private static String TAG="UnityNewIntentAction";

    /**
     * Returns 0 if both arguments are null or empty, 1 after launching, -1 on any exception, such
     * as no matching activity.
     */
    public static int Edit(Activity activity,String uri,String setPackageName) {
        try {
            if((uri == null || uri.equals("")) && (setPackageName == null || setPackageName.equals(""))){			    
				Log.e(TAG, "ActionEdit parameter null or empty string" );			
				return 0;		
			}
			Log.i( TAG, "ACTION_EDIT uri: " + uri + " setPackageName: "+ setPackageName);
            Intent intent = new Intent("android.intent.action.EDIT");
			// Either field alone suffices; empty ones are left unset.
			if(uri != null && !uri.equals("")){			
				intent.setData(Uri.parse(uri));
			}
			if(setPackageName != null && !setPackageName.equals("")){			
				intent.setPackage(setPackageName);
			}
            activity.startActivity(intent);
			return 1;
		} catch (Exception exception) {
			Log.e( TAG, "Exception: " + exception.getMessage());
			return -1; 		
        }            
    }
}
