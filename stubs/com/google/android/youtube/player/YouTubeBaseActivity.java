// Stand-in for com.google.android.youtube.player.YouTubeBaseActivity of the YouTube Android Player API (a jar
// that is not on Maven Central): the activity a YouTubePlayerView lives in.
package com.google.android.youtube.player;

import android.app.Activity;

/**
 * The body is empty here, whereas the API's activity drives the lifecycle of the player views it
 * holds.
 */
public class YouTubeBaseActivity extends Activity {
}
