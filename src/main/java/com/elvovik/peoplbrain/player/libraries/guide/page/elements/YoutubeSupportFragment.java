package com.elvovik.peoplbrain.player.libraries.guide.page.elements;

import android.os.Bundle;
import android.util.Log;

import com.elvovik.peoplbrain.player.PeoplbrainPlayerView;
import com.google.android.a.a.b_2;
import com.google.android.a.a.c_2;
import com.google.android.a.a.d_2;

public class YoutubeSupportFragment extends d_2 {

    /**
     * Set true before initialize and false in onDestroy. While false, the listeners only log and
     * leave the fields alone.
     */
    private boolean active = false;
    private c_2 player = null;
    private String videoId = null;
    /**
     * Only ever set to true in this class; nothing resets it on pause or stop.
     */
    private boolean playing = false;
    private int savedTime = 0;
    private c_2.d_2 videoListener;
    private c_2.c_3 playbackListener;
    
    @Override
    public void onDestroy() {
        active = false;
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        try {
            if (videoId != null) {
                // These keys must match the ones read in onViewStateRestored.
                outState.putString("currentVideoID", videoId);
            }

            if (this.player != null) {
                outState.putInt("time", this.player.c());
                outState.putBoolean("isPlaying", this.player.b());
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
            // Bundle returns 0 for a missing key, so playback then starts from the beginning.
            savedTime = savedInstanceState.getInt("time");
            playing = savedInstanceState.getBoolean("isPlaying");
        }    
    }

    /**
     * playerView must be non-null.
     */
    public void setConfiguration(PeoplbrainPlayerView playerView, String id, String apiKey) {
        videoId = id;
        System.out.println("YOUTUBE: ID " + id);
        System.out.println("YOUTUBE: NavbarDisplay " + playerView.getOptionDisplayNavbar());

        // Both listeners are built before initialize, so the success callback can register them
        // right away.
        playbackListener = new c_2.c_3() {

            @Override
            public void a() {
                if (!active) {
                    System.out.println("YOUTUBE KILLED");
                } else  {
                    playing = true;
                    System.out.println("YOUTUBE: PLAYING");
                }
            }

            @Override
            public void b() {
                if (!active) {
                    System.out.println("YOUTUBE KILLED");
                } else  {
                    System.out.println("YOUTUBE: PAUSED");
                }
            }

            @Override
            public void c() {
                if (!active) {
                    System.out.println("YOUTUBE KILLED");
                } else  {
                    System.out.println("YOUTUBE: STOPPED");
                }
            }

            @Override
            public void a(boolean b) {
                if (!active) {
                    System.out.println("YOUTUBE KILLED");
                } else  {
                System.out.println("YOUTUBE: BUFFERING");
                }
            }

            @Override
            public void a(int i) {
                System.out.println("YOUTUBE: SEEK TO");
                }
            };
            
        videoListener = new c_2.d_2() {
            @Override
            public void a() {
                if (!active) {
                System.out.println("YOUTUBE KILLED");
                } else  {
                    
                    System.out.println("YOUTUBE: ON LOADING " + playing);
                }
            }

            @Override
            public void a(String id) {
                System.out.println("YOUTUBE: ON LOADED " + player.b());
            }

            @Override
            public void b() {
                System.out.println("YOUTUBE: ON AD STARTED");
            }

            @Override
            public void c() {
                System.out.println("YOUTUBE: ON VIDEO STARTED");
            }

            @Override
            public void d() {
                System.out.println("YOUTUBE: ON VIDEO ENDED");
            }

            @Override
            public void a(c_2.a_2 reason) {
                System.out.println("YOUTUBE: ON ERROR");
            }

        };        


        // Set before initialize, so callbacks arriving during setup are not treated as arriving
        // after destruction.
        this.active = true;
        this.initialize(apiKey, new c_2.b_2() {

            @Override
            public void a(c_2.e_2 provider, c_2 _player, boolean b) {
                // player is assigned before the listeners are registered, so listener code such as
                // player.b() sees a non-null reference.
                player = _player;
                player.a(playbackListener);
                player.a(videoListener);
                
                // This loads the id passed to setConfiguration, not a restored videoId, starting
                // from the restored savedTime.
                player.a(id, savedTime);
            }

            @Override
            public void a(c_2.e_2 provider, b_2 result) {
                System.out.println("YOUTUBE: ON INITIALIZATION FAILURE ");
            }
        });
    }

    /**
     * Returns null until initialization has succeeded.
     */
    public c_2 getPlayer() {
        return this.player;
    }

    /**
     * This replaces the reference only; no listeners are registered on the new value.
     */
    public void setPlayer(c_2 _player) {
        this.player = _player;
    }
    
}
