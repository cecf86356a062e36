/*
 * Embeds a YouTube player fragment that loads one video by id and keeps its playback position
 * across state saves. setConfiguration builds the playback and state listeners, marks the fragment
 * active and starts initialization. On success the player is stored, the listeners are registered
 * and the video is loaded from savedTime. onSaveInstanceState writes the id, current time and
 * playing flag, and onViewStateRestored reads them back, so a restored fragment resumes where it
 * stopped once setConfiguration runs again. The active flag, cleared in onDestroy, lets the
 * listeners tell callbacks that arrive after destruction apart from live ones.
 */
package com.elvovik.peoplbrain.player.libraries.guide.page.elements;

import android.os.Bundle;
import android.util.Log;

import com.elvovik.peoplbrain.player.PeoplbrainPlayerView;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

public class YoutubeSupportFragment extends YouTubePlayerSupportFragment {

    /**
     * Set just before initialize and cleared in onDestroy; the listener callbacks read it.
     */
    private boolean active = false;
    private YouTubePlayer player = null;
    private String videoId = null;
    private boolean playing = false;
    /**
     * Start position in milliseconds passed to loadVideo. It is 0 unless it was restored from
     * saved state.
     */
    private int savedTime = 0;
    private YouTubePlayer.PlayerStateChangeListener videoListener;
    private YouTubePlayer.PlaybackEventListener playbackListener;
    
    @Override
    public void onDestroy() {
        active = false;
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Any exception from the player calls is logged instead of propagating out of the state
        // save.
        try {
            if (videoId != null) {
                outState.putString("currentVideoID", videoId);
            }

            if (this.player != null) {
                outState.putInt("time", this.player.getCurrentTimeMillis());
                outState.putBoolean("isPlaying", this.player.isPlaying());
            }
        } catch (Exception e) {
            Log.e("OnSaveInstanceState", e.getMessage());
        }
    }
    
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (null != savedInstanceState) {
            videoId = savedInstanceState.getString("currentVideoID");
            // These keys match the ones written in onSaveInstanceState. Missing keys give 0 and
            // false.
            savedTime = savedInstanceState.getInt("time");
            playing = savedInstanceState.getBoolean("isPlaying");
        }    
    }

    /**
     * Must run after any state restore for savedTime to take effect, because the success callback
     * reads savedTime when loading. The id argument, not the videoId field, is the one that gets
     * loaded.
     */
    public void setConfiguration(PeoplbrainPlayerView playerView, String id, String apiKey) {
        videoId = id;
        System.out.println("YOUTUBE: ID " + id);
        System.out.println("YOUTUBE: NavbarDisplay " + playerView.getOptionDisplayNavbar());

        playbackListener = new YouTubePlayer.PlaybackEventListener() {

            @Override
            public void onPlaying() {
                if (!active) {
                    System.out.println("YOUTUBE KILLED");
                } else  {
                    // Only this callback changes playing, and only while the fragment is active.
                    playing = true;
                    System.out.println("YOUTUBE: PLAYING");
                }
            }

            @Override
            public void onPaused() {
                if (!active) {
                    System.out.println("YOUTUBE KILLED");
                } else  {
                    System.out.println("YOUTUBE: PAUSED");
                }
            }

            @Override
            public void onStopped() {
                if (!active) {
                    System.out.println("YOUTUBE KILLED");
                } else  {
                    System.out.println("YOUTUBE: STOPPED");
                }
            }

            @Override
            public void onBuffering(boolean isBuffering) {
                if (!active) {
                    System.out.println("YOUTUBE KILLED");
                } else  {
                System.out.println("YOUTUBE: BUFFERING");
                }
            }

            @Override
            public void onSeekTo(int newPositionMillis) {
                System.out.println("YOUTUBE: SEEK TO");
                }
            };
            
        videoListener = new YouTubePlayer.PlayerStateChangeListener() {
            @Override
            public void onLoading() {
                if (!active) {
                System.out.println("YOUTUBE KILLED");
                } else  {
                    
                    System.out.println("YOUTUBE: ON LOADING " + playing);
                }
            }

            @Override
            public void onLoaded(String id) {
                System.out.println("YOUTUBE: ON LOADED " + player.isPlaying());
            }

            @Override
            public void onAdStarted() {
                System.out.println("YOUTUBE: ON AD STARTED");
            }

            @Override
            public void onVideoStarted() {
                System.out.println("YOUTUBE: ON VIDEO STARTED");
            }

            @Override
            public void onVideoEnded() {
                System.out.println("YOUTUBE: ON VIDEO ENDED");
            }

            @Override
            public void onError(YouTubePlayer.ErrorReason reason) {
                System.out.println("YOUTUBE: ON ERROR");
            }

        };        


        // active is set before initialize so that callbacks from the new player are treated as
        // live.
        this.active = true;
        this.initialize(apiKey, new YouTubePlayer.OnInitializedListener() {

            @Override
            public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer _player, boolean wasRestored) {
                // player is assigned before the listeners are registered, so listener code such as
                // player.isPlaying() sees a non-null reference.
                player = _player;
                player.setPlaybackEventListener(playbackListener);
                player.setPlayerStateChangeListener(videoListener);
                
                // savedTime is in milliseconds, so after a save at 42000 the video restarts 42
                // seconds in.
                player.loadVideo(id, savedTime);
            }

            @Override
            public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
                System.out.println("YOUTUBE: ON INITIALIZATION FAILURE ");
            }
        });
    }

    public YouTubePlayer getPlayer() {
        return this.player;
    }

    /**
     * Replaces the reference used by getPlayer, onSaveInstanceState and the onLoaded callback.
     */
    public void setPlayer(YouTubePlayer _player) {
        this.player = _player;
    }
    
}
