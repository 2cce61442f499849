/*
 * Counts live activities so that the first one created starts one shared analytics tracker session
 * and the last one destroyed stops it. Each activity registers in onActivityCreateGetGATracker
 * under its class name plus identity hash. onActivityDestroy removes that key, and once the table
 * is empty it stops the session and clears the tracker, so a later create starts a fresh session.
 */
package com.galtato.googleanalytics;

import android.app.Activity;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.Hashtable;

public class GoogleAnalyticsHelpper {
    private static GoogleAnalyticsTracker sSharedTracker;

    /**
     * Used as a set (each value equals its key); its size is the count of registered activity
     * instances.
     */
    private static Hashtable<String, String> sHashActivityName = new Hashtable<String, String>();
    private static String sApplicationId = null;

	public static GoogleAnalyticsTracker onActivityCreateGetGATracker(Activity activity, String applicationId)
	{
        // Keyed by lower-cased class name and instance, so each live instance of one activity
        // class holds its own entry.
        String activityName = activity.getClass().getName().toLowerCase() + "@" + System.identityHashCode(activity);
        if (!sHashActivityName.containsKey(activityName))
        {
            sHashActivityName.put(activityName, activityName);
        }

		// initialize shared tracker
        if (sSharedTracker == null)
        {
        	if (sApplicationId == null) {
        		// Only the first id is kept here; startNewSession below uses the id passed to this
        		// call.
        		sApplicationId = applicationId;
        	}
            sSharedTracker = GoogleAnalyticsTracker.getInstance();
            sSharedTracker.startNewSession(applicationId, activity
                    .getApplicationContext());
        }

        return sSharedTracker;
	}

	public static void onActivityDestroy(Activity activity) {
        String activityName = activity.getClass().getName().toLowerCase() + "@" + System.identityHashCode(activity);
        if (sHashActivityName.containsKey(activityName)) {
            sHashActivityName.remove(activityName);
        }

        // The null check keeps a second destroy after the table empties from stopping an already
        // cleared tracker.
        if (sHashActivityName.size() == 0 && sSharedTracker != null) {
            sSharedTracker.stopSession();
            sSharedTracker = null;
        }
	}
}
