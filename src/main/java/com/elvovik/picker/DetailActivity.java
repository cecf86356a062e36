/*
 * Shows one media item full screen, either an image or a looping video, and holds back its enter
 * transition until the content is ready. onCreate postpones the transition before inflating the
 * layout and reads the item from "extra.path.item". It then resumes the transition at a point that
 * depends on the type: for an image, TransitionStartListener resumes it when Glide's load succeeds
 * or fails; for a video, it resumes right after a thumbnail has been taken. The video branch sets
 * that thumbnail as the player view's default artwork and starts a looping ExoPlayer through
 * initializePlayer. The up arrow reports RESULT_CANCELED, and onDestroy releases the player.
 */
package com.elvovik.picker;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.elvovik.picker.model.MediaItem;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

public class DetailActivity extends AppCompatActivity {

  private MediaItem mediaItem;
  private ImageView imageView;
  private PlayerView playerView;

  /**
   * Builds a new player on each call and attaches it to playerView, which then holds the only
   * reference; onDestroy finds the player through the view to release it.
   */
  private void initializePlayer(MediaItem item) {
    Log.e("Log", "initializePlayer");
    if (playerView != null) {
      playerView.setVisibility(View.VISIBLE);

      Uri uri = Uri.parse(item.getPath());

      if (uri != null) {
        SimpleExoPlayer player = new SimpleExoPlayer.Builder(this).build();
        // Playback starts as soon as preparation completes.
        player.setPlayWhenReady(true);
        playerView.setPlayer(player);
        // The controller hides after 1500 ms without input.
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
    // The enter transition stays paused until supportStartPostponedEnterTransition runs, either
    // from TransitionStartListener in the image case or directly in the video branch.
    supportPostponeEnterTransition();
    setContentView(ResourceIds.Layout.activity_detail);

    if (getIntent() != null && getIntent().getExtras() != null
            && getIntent().getExtras().containsKey("extra.path.item")) {

      mediaItem = (MediaItem) getIntent().getSerializableExtra("extra.path.item");

    }

    imageView = findViewById(ResourceIds.Id.imageView);
    playerView = findViewById(ResourceIds.Id.videoView);

    if (mediaItem.getType() == PickerActivity.MEDIA_TYPE_IMAGE) {

      // An empty path loads nothing.
      if (imageView != null && mediaItem != null && mediaItem.getPath().length() > 0) {

        imageView.setVisibility(View.VISIBLE);
        if (playerView != null) {
          playerView.setVisibility(View.GONE);
        }

        // The listener resumes the postponed transition when this request ends, whether or not it
        // succeeded; dontAnimate avoids a fade-in running on top of the transition.
        Glide.with(this)
                .load(mediaItem.getPath())
                .apply(new RequestOptions().dontAnimate())
                .listener(new TransitionStartListener())
                .into(imageView);
      }

    } else {

      // Takes a small frame from the video file at this path; the result is null when no frame can
      // be extracted, a case the artwork line below handles.
      Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(mediaItem.getPath(), MediaStore.Video.Thumbnails.MINI_KIND);

      // The video case has no asynchronous image load to wait for, so the transition resumes
      // immediately.
      supportStartPostponedEnterTransition();
      if (playerView != null) {


        // A null thumbnail passes null as the default artwork instead of a drawable.
        playerView.setDefaultArtwork(bitmap != null ? new android.graphics.drawable.BitmapDrawable(getResources(), bitmap) : null);

        playerView.setVisibility(View.VISIBLE);
        if (imageView != null) {
          imageView.setVisibility(View.GONE);
        }

        initializePlayer(mediaItem);
      }
    }
  }

  // Starts the postponed enter transition once the image load has finished, whether it succeeded or not.
  private class TransitionStartListener implements RequestListener<Drawable> {

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target,
                                boolean isFirstResource) {
      // Resuming on failure as well keeps the screen from waiting for an image that will never
      // arrive; returning false leaves Glide's normal error handling on the target in place.
      supportStartPostponedEnterTransition();
      return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                   DataSource dataSource, boolean isFirstResource) {
      // Returning false lets Glide put the drawable into the image view itself.
      supportStartPostponedEnterTransition();
      return false;
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {


    // This only enables the up arrow, because no menu items are inflated.
    if (getSupportActionBar() != null) {

      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    return true;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // A player exists only if the video branch ran.
    if (playerView != null && playerView.getPlayer() != null) {
      playerView.getPlayer().release();
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // This screen has no confirm path, so leaving by the up arrow yields RESULT_CANCELED.
    if (item.getItemId() == android.R.id.home) {
      setResult(RESULT_CANCELED);
      finish();
    }
    return super.onOptionsItemSelected(item);
  }
}
