/*
 * Shows one picked media item full screen and asks the user to accept or reject it, returning the
 * outcome to the caller. onCreate reads the item from the "extra.path.item" extra. For an image it
 * loads the path into the image view with Glide; for anything else it hides the image view and
 * hands the item to initializePlayer, which builds a looping ExoPlayer for the video view. The
 * validate button sends the same item back under that extra key with RESULT_OK, while the cancel
 * button and the action bar up arrow end with RESULT_CANCELED. onDestroy releases whatever player
 * the video view holds.
 */
package com.elvovik.picker;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.elvovik.peoplbrain.glasses.GlassesHelper;
import com.elvovik.picker.model.MediaItem;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

public class ConfirmationActivity extends AppCompatActivity {

  private MediaItem mediaItem;
  private ImageView imageView;
  private PlayerView playerView;

  /**
   * Builds a new player on each call and attaches it to playerView, so the view holds the only
   * reference; onDestroy reaches the player through the view to release it. A null playerView
   * skips playback entirely.
   */
  private void initializePlayer(MediaItem item) {
    Log.e("Log", "initializePlayer");
    if (playerView != null) {
      playerView.setVisibility(View.VISIBLE);

      Uri uri = Uri.parse(item.getPath());

      if (uri != null) {
        SimpleExoPlayer player = new SimpleExoPlayer.Builder(this).build();
        // Playback begins as soon as preparation finishes, without the user pressing play.
        player.setPlayWhenReady(true);
        playerView.setPlayer(player);
        // The playback controls hide 1500 ms, that is 1.5 seconds, after the last interaction.
        playerView.setControllerShowTimeoutMs(1500);
        // Produces DataSource instances through which media data is loaded.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this,
                "ua");

        // Produces Extractor instances for parsing the media data.
        ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        // This is the MediaSource representing the media to be played.
        MediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory)
                .createMediaSource(com.google.android.exoplayer2.MediaItem.fromUri(uri));
        // Prepare the player with the source.

        player.prepare(new LoopingMediaSource(videoSource));

      }

    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(ResourceIds.Layout.activity_confirmation);

    if (getIntent() != null && getIntent().getExtras() != null
            && getIntent().getExtras().containsKey("extra.path.item")) {

      // mediaItem stays null when the intent lacks this extra.
      mediaItem = (MediaItem) getIntent().getSerializableExtra("extra.path.item");

    }

    imageView = findViewById(ResourceIds.Id.imageView);
    playerView = findViewById(ResourceIds.Id.videoView);

    // Any type other than the image constant falls through to the video branch.
    if (mediaItem.getType() == PickerActivity.MEDIA_TYPE_IMAGE) {

      // With an empty path, nothing is loaded and both views keep the visibility the layout gave
      // them.
      if (imageView != null && mediaItem != null && mediaItem.getPath().length() > 0) {

        imageView.setVisibility(View.VISIBLE);
        if (playerView != null) {
          playerView.setVisibility(View.GONE);
        }

        // dontAnimate shows the decoded image at once instead of fading it in.
        Glide.with(this)
                .load(mediaItem.getPath())
                .apply(new RequestOptions().dontAnimate())
                .into(imageView);
      }

    } else {
      // In the video case, the image view is hidden so only the player surface stays on screen.
      if (playerView != null) {
        playerView.setVisibility(View.VISIBLE);
        if (imageView != null) {
          imageView.setVisibility(View.GONE);
        }

        initializePlayer(mediaItem);
      }
    }

    Button cancelButton = findViewById(ResourceIds.Id.cancel_button);

    if (cancelButton != null) {
      cancelButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          setResult(RESULT_CANCELED);
          finish();
        }
      });
    }

    Button validateButton = findViewById(ResourceIds.Id.validate_button);

    if (validateButton != null) {
      validateButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {

          // The result carries the same item this screen received, so the caller gets back exactly
          // what was confirmed.
          Intent data = new Intent();

          data.putExtra("extra.path.item", mediaItem);

          setResult(RESULT_OK, data);
          finish();
        }
      });
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {


    // This only enables the up arrow, because no menu is inflated; returning true lets the menu be
    // shown.
    if (getSupportActionBar() != null) {

      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    return true;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // A player exists only if the video branch ran, which is why the view's player is checked
    // before it is released.
    if (playerView != null && playerView.getPlayer() != null) {
      playerView.getPlayer().release();
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The up arrow counts as a cancellation, matching the cancel button.
    if (item.getItemId() == android.R.id.home) {
      setResult(RESULT_CANCELED);
      finish();
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // This runs on every return to the foreground, not only on the first start.
    GlassesHelper.onActivityResumed(this);
  }
}
