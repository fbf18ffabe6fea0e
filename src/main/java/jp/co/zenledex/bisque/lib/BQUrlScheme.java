package jp.co.zenledex.bisque.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Class that supports a call by an UrlScheme.
 */
public class BQUrlScheme implements BQUrlSchemeDispatcher {
    /**
     * Constructor
     * @param context [Context] An instance of an activity to be a parent of
     * this class.
     */
    public BQUrlScheme(Context context) {
        // The context must be an Activity. Any other Context throws ClassCastException.
        parent = (Activity)context;

    }
    
    /**
     * Method that launches the sns site like market.
     * @param urlScheme [android] URL of the released market or the update file distribution site.
     */
    public void execUrlScheme(String urlScheme) {
    	
        Uri urlSchemeUri = Uri.parse(urlScheme);
        // Any failure to start the activity, for example no app handling the URI, is swallowed.
        // The caller sees nothing.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, urlSchemeUri);
            parent.startActivity(intent);
        } catch (Exception e) {
        }
    }
    
    public Activity parent;
    
    /**
     * Method that launches the application settings site from application menu.
     */
    public void execOpenApplicationDetailsSettings() {

        // Builds a package: URI for this app, which the settings intent uses to pick the app's
        // details page.
        Uri uri = Uri.fromParts("package", parent.getPackageName(), null);
        
        try {
            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(uri);
            parent.startActivity(intent);
            
        } catch (Exception e) {
        }
    }

}
