// Stand-in for com.google.android.youtube.player.YouTubePlayer of the YouTube Android Player API: the player
// a YouTubePlayerView hands to its OnInitializedListener once the YouTube app's player service is bound.
package com.google.android.youtube.player;

public interface YouTubePlayer {

    void loadVideo(String videoId, int timeMillis);

    void play();

    /** What initializes a player (a YouTubePlayerView). */
    interface Provider {
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult errorReason);
    }
}
