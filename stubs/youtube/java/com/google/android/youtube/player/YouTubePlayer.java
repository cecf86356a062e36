/*
 * Stand-in for the YouTube Android Player API (com.google.android.youtube.player), which no
 * registry serves here: the player a fragment hands out once set up, and the listeners it calls
 * back.
 */
package com.google.android.youtube.player;

public interface YouTubePlayer {

    void release();

    int getCurrentTimeMillis();

    boolean isPlaying();

    void setPlaybackEventListener(PlaybackEventListener listener);

    void setPlayerStateChangeListener(PlayerStateChangeListener listener);

    void loadVideo(String videoId, int timeMillis);

    interface Provider {

        void initialize(String developerKey, OnInitializedListener listener);
    }

    enum ErrorReason {
        NOT_PLAYABLE
    }

    interface OnInitializedListener {

        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    interface PlaybackEventListener {

        void onPlaying();

        void onPaused();

        void onStopped();

        void onBuffering(boolean isBuffering);

        void onSeekTo(int newPositionMillis);
    }

    interface PlayerStateChangeListener {

        void onLoading();

        void onLoaded(String videoId);

        void onAdStarted();

        void onVideoStarted();

        void onVideoEnded();

        void onError(ErrorReason reason);
    }
}
