/*
 * Stand-in for the YouTube Android Player API (com.google.android.youtube.player), which no
 * registry serves here. The YouTube service is not rebuilt: this fragment shows a plain view
 * naming the video it would play, and its player keeps the state a player has (loaded video,
 * playing flag, time counted from the start offset) and calls its listeners as a player would.
 */
package com.google.android.youtube.player;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {

    private TextView videoView;
    private Player player;
    private boolean restored;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        restored = savedInstanceState != null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        videoView = new TextView(inflater.getContext());
        showVideo();
        return videoView;
    }

    @Override
    public void onDestroyView() {
        videoView = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (player != null) {
            player.release();
        }
        super.onDestroy();
    }

    /**
     * The developer key is ignored and the listener is told of success at once with a new player,
     * whereas the real fragment uses the key to connect to the YouTube service and can report a
     * failure.
     */
    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        if (player != null) {
            player.release();
        }
        player = new Player();
        listener.onInitializationSuccess(this, player, restored);
    }

    private void showVideo() {
        if (videoView != null) {
            videoView.setText(player == null || player.videoId == null ? "YouTube video"
                    : "YouTube video " + player.videoId);
        }
    }

    private class Player implements YouTubePlayer {

        private String videoId;
        private boolean playing;
        /** Position when playback last started or stopped. */
        private int positionMillis;
        /** Uptime when playback last started. */
        private long playingSinceMillis;
        private PlaybackEventListener playbackEventListener;
        private PlayerStateChangeListener playerStateChangeListener;

        @Override
        public void release() {
            if (playing) {
                positionMillis = getCurrentTimeMillis();
                playing = false;
                if (playbackEventListener != null) {
                    playbackEventListener.onStopped();
                }
            }
            playbackEventListener = null;
            playerStateChangeListener = null;
        }

        @Override
        public int getCurrentTimeMillis() {
            if (!playing) {
                return positionMillis;
            }
            // Time keeps counting from the start offset with no limit, because no video length is
            // known; the real player stops at the video's end and reports onVideoEnded, which this
            // player never calls.
            return positionMillis + (int) (SystemClock.uptimeMillis() - playingSinceMillis);
        }

        @Override
        public boolean isPlaying() {
            return playing;
        }

        @Override
        public void setPlaybackEventListener(PlaybackEventListener listener) {
            playbackEventListener = listener;
        }

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            playerStateChangeListener = listener;
        }

        @Override
        public void loadVideo(String videoId, int timeMillis) {
            playing = false;
            this.videoId = videoId;
            positionMillis = Math.max(timeMillis, 0);
            showVideo();
            if (playerStateChangeListener != null) {
                playerStateChangeListener.onLoading();
            }
            if (videoId == null || videoId.isEmpty()) {
                if (playerStateChangeListener != null) {
                    playerStateChangeListener.onError(ErrorReason.NOT_PLAYABLE);
                }
                return;
            }
            if (playerStateChangeListener != null) {
                playerStateChangeListener.onLoaded(videoId);
            }
            // A loaded video starts playing at once.
            playing = true;
            playingSinceMillis = SystemClock.uptimeMillis();
            if (playbackEventListener != null) {
                playbackEventListener.onPlaying();
            }
            if (playerStateChangeListener != null) {
                playerStateChangeListener.onVideoStarted();
            }
        }
    }
}
