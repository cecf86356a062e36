/*
 * Stand-in for the YouTube Android Player API (com.google.android.youtube.player), which no
 * registry serves here: the result of setting up a player. The YouTube service is not rebuilt, so
 * this stand-in only ever sets up its own player successfully.
 */
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    SUCCESS
}
