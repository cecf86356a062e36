/*
 * Hosts the player fragment declared in its layout and plays one HowTo in it, with a fixed set of
 * options: simulation, offline, timer, navbar, sharing and paths. The HowTo is either restored
 * whole from saved state or loaded by id from the offline store on a background task, and
 * setupPlayer runs only once it is available. Server and language come from the intent or from
 * saved state and are read by setupPlayer. Most listener callbacks do nothing; finishing or
 * closing the player ends the activity, and clicks and activity results are passed on to the
 * fragment's default handlers.
 */
package com.elvovik.peoplbrain.editor.libraries.player;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.elvovik.peoplbrain.editor.R;
import com.elvovik.peoplbrain.model.HowTo;
import com.elvovik.peoplbrain.model.Page;
import com.elvovik.peoplbrain.model.PageElement;
import com.elvovik.peoplbrain.model.Server;
import com.elvovik.peoplbrain.model.remote.RoomExpertFormObject;
import com.elvovik.peoplbrain.offline.SyncOffline;
import com.elvovik.peoplbrain.player.PicomtoPlayerFragment;
import com.elvovik.peoplbrain.player.libraries.event.PeoplbrainPlayerEventListener;
import com.elvovik.peoplbrain.player.libraries.user.PeoplbrainUserSession;
import com.elvovik.peoplbrain.player.libraries.utils.GlobalUtils;
import com.elvovik.peoplbrain.player.libraries.utils.PeoplbrainCustomTab;

import java.io.File;

/**
 * Activity that plays a guide in the player fragment
 */
public class PlayerActivity
    extends AppCompatActivity
    implements PeoplbrainPlayerEventListener {
  /**
   * The same key holds a long id in the launching intent but a serialized HowTo in the saved-state
   * bundle.
   */
  public static final String EXTRA_HOWTO_ID  = "EXTRA.HOWTO.ID";
  public static final String EXTRA_SERVER    = "EXTRA.SERVER";
  public static final String EXTRA_LANG      = "EXTRA.LANG";
  /**
   * Stays null until the HowTo is restored or loaded; onSaveInstanceState saves a HowTo only once
   * this is set.
   */
  private HowTo      howTo  = null;
  private Server     server  = null;
  private String     language  = null;
  /**
   * Set by setupPlayer and null before it runs, which is why the forwarding callbacks check it.
   */
  private PicomtoPlayerFragment playerFragment  = null;

  ///////////////////////////////////////////////////////////////////////////////////////////////

  private void setupPlayer() {
    // The fragment comes from the inflated layout, so this needs setContentView to have run first.
    playerFragment = ( PicomtoPlayerFragment ) getSupportFragmentManager().findFragmentById(
        R.id.player_fragment );

    if( playerFragment != null ) {
      // Existing listeners are cleared before this activity is set as the listener further down.
      playerFragment.clearEventListeners();
      playerFragment.setOptionAuthorPage( true );
      playerFragment.setOptionAutoStart( false );
      playerFragment.setOptionDisplayTimer( true );
      playerFragment.setOptionIsEmbed( false );
      playerFragment.setOptionDisplayNavbar(
          true );
      playerFragment.setOptionIsShareable( true );
      playerFragment.setOptionSimulation( true );
      playerFragment.setOptionOffline( true );
      playerFragment.setOptionUsePaths( true );
      // The play path is computed from the user session and this.howTo, so howTo must be assigned
      // before setupPlayer is called.
      playerFragment.setPath( GlobalUtils.getPath(
          this.getApplicationContext() ,
          PeoplbrainUserSession.getInstance() ,
          this.howTo ,
          true ) );
      playerFragment.setOptionWorkflow( false );
      playerFragment.setEventListener( this );
      playerFragment.setOptionAnnotationEvents( PicomtoPlayerFragment.ANNOTATION_EVENTS_ALL );
      playerFragment.setServer( this.server );
      playerFragment.setCurrentLanguage( this.language );
      playerFragment.setYoutubeKey( this.getResources().getString( R.string.youtube_key ) );
      // Initialization comes last, after every option, the server, the language and the listener
      // have been set on the fragment.
      playerFragment.initialize(
          howTo ,
          this.getApplicationContext() );
    }
  }

  ///////////////////////////////////////////////////////////////////////////////////////////////

  private PicomtoPlayerFragment getPlayerFragment() {
    // Used by onSaveInstanceState to read the fragment's HowTo. It returns null until setupPlayer
    // has found the fragment.
    return playerFragment;
  }

  ///////////////////////////////////////////////////////////////////////////////////////////////

  @Override public void notifyConnectivityChanged( boolean status ) {
  }

  ///////////////////////////////////////////////////////////////////////////////////////////////

  @Override protected void onActivityResult( int requestCode , int resultCode , Intent data ) {
    super.onActivityResult(
        requestCode ,
        resultCode ,
        data );
    // Only request codes that the fragment claims are forwarded to it; all others go only to the
    // superclass.
    if( PicomtoPlayerFragment.getRequestCodes().contains( requestCode ) ) {
      if( this.playerFragment != null ) {
        this.playerFragment.onActivityResultDefault(
            requestCode ,
            resultCode ,
            data );
      }
    }
  }

  ///////////////////////////////////////////////////////////////////////////////////////////////

  /**
   * When the page is going to change
   *
   * @param beforePage Page which is left
   */
  @Override public void onBeforePageChanged( final Page beforePage ) {

  }

  ///////////////////////////////////////////////////////////////////////////////////////////////

  /**
   * When the page has changed
   *
   * @param currentPage Page which is going to be read
   */
  @Override public void onAfterPageChanged( final Page currentPage ) {
  }

  ///////////////////////////////////////////////////////////////////////////////////////////////

  /**
   * When the current page is resumed
   *
   * @param currentPage Page which is resumed
   */
  @Override public void onPlayerResume( final Page currentPage ) {
  }

  ///////////////////////////////////////////////////////////////////////////////////////////////

  @Override public void onPlayerPlay( final Page currentPage ) {
  }

  ///////////////////////////////////////////////////////////////////////////////////////////////

  /**
   * When current playing page is paused
   *
   * @param currentPage Page which is paused
   * @param duration    Duration of the player before paused
   */
  @Override public void onPlayerPause(
      final Page currentPage ,
      final Long   duration ) {
  }

  ///////////////////////////////////////////////////////////////////////////////////////////////

  /**
   * When the player was stopped
   *
   * @param currentPage Page which was playing
   */
  @Override public void onPlayerStop( final Page currentPage ) {
  }

  ///////////////////////////////////////////////////////////////////////////////////////////////

  /**
   * When the player has finished
   */
  @Override public void onPlayerFinished() {
    // Ending the player ends this screen as well.
    finish();
  }

  ///////////////////////////////////////////////////////////////////////////////////////////////

  /**
   * When the player has been closed
   */
  @Override public void onPlayerClosed() {
    // Closing the player also finishes the activity.
    finish();
  }

  ///////////////////////////////////////////////////////////////////////////////////////////////

  /**
   * When the cycle have finished
   */
  @Override public void onFinishCurrentCycle() {
  }

  ///////////////////////////////////////////////////////////////////////////////////////////////

  @Override public void onInputValidated() {

  }

  ///////////////////////////////////////////////////////////////////////////////////////////////

  @Override public void onFragmentLoaded() {

  }

  ///////////////////////////////////////////////////////////////////////////////////////////////

  /**
   * When a new cycle starts
   */
  @Override public void onStartNewCycle() {
  }

  ///////////////////////////////////////////////////////////////////////////////////////////////

  /**
   * When a dialog is closed
   */
  @Override public void onCloseDialog() {

  }

  ///////////////////////////////////////////////////////////////////////////////////////////////

  @Override public void onPlayerExpanded() {

  }

  ///////////////////////////////////////////////////////////////////////////////////////////////

  @Override public void onPlayerShowNavBar() {

  }

  ///////////////////////////////////////////////////////////////////////////////////////////////

  @Override public void onPlayerHideNavBar() {

  }

  ///////////////////////////////////////////////////////////////////////////////////////////////

  @Override public void onClickEvent( final int type , final String actionType , final PageElement element , final Page currentPage ) {
    // Clicks are left entirely to the fragment's default handling, once setupPlayer has found the
    // fragment.
    if( playerFragment != null ) {
      playerFragment.onClickEventDefault( type, actionType , element , currentPage );
    }
  }

  ///////////////////////////////////////////////////////////////////////////////////////////////

  @Override public void onPlayerStart() {

  }

  ///////////////////////////////////////////////////////////////////////////////////////////////

  @Override public void onPlayerInited() {

  }

  ///////////////////////////////////////////////////////////////////////////////////////////////

  @Override public void onForm( Page currentPage ) {

  }

  ///////////////////////////////////////////////////////////////////////////////////////////////

  @Override public void onLangChange( final String language ) {

  }

  ///////////////////////////////////////////////////////////////////////////////////////////////

  @Override public void onPageNextPage( Page currentPage ) {

  }

  ///////////////////////////////////////////////////////////////////////////////////////////////

  @Override public void onPlayerAutoplay( Page currentPage ) {

  }

  ///////////////////////////////////////////////////////////////////////////////////////////////

  @Override public void onPageGotoSlide( final Page currentPage ) {

  }

  ///////////////////////////////////////////////////////////////////////////////////////////////

  @Override public void onPagePrevPage( Page currentPage ) {

  }

  ///////////////////////////////////////////////////////////////////////////////////////////////

  @Override public void onPlayerCompleted( Page currentPage ) {

  }

  ///////////////////////////////////////////////////////////////////////////////////////////////

  @Override public void onPlayerDiscarded( Page currentPage ) {

  }

  ///////////////////////////////////////////////////////////////////////////////////////////////

  @Override public void onPlayerCanceled( Page currentPage ) {

  }

  ///////////////////////////////////////////////////////////////////////////////////////////////

  @Override public void onClickRoomEvent( RoomExpertFormObject room ) {

  }

  ///////////////////////////////////////////////////////////////////////////////////////////////

  @Override public boolean onTextPageClick( Page currentPage ) {
    return false;
  }

  ///////////////////////////////////////////////////////////////////////////////////////////////

  @Override public void onTrainingVersionRequested() {

  }

  ///////////////////////////////////////////////////////////////////////////////////////////////

  @Override public void onDisplayNavigationLayout( boolean status ) {

  }

  ///////////////////////////////////////////////////////////////////////////////////////////////

  @Override public boolean operatorInformationsAreDisplayed() {
    return false;
  }

  ///////////////////////////////////////////////////////////////////////////////////////////////

  @Override public void onUpdatePauseTime( long pTime ) {

  }

  ///////////////////////////////////////////////////////////////////////////////////////////////

  @Override public void onPlayerResized() {

  }

  ///////////////////////////////////////////////////////////////////////////////////////////////

  @Override public void onUpdateSpentTime( long pPlaySpentTime ) {

  }

  ///////////////////////////////////////////////////////////////////////////////////////////////

  @Override public void onUpdateDiscrepanciesTime( long difference ) {

  }

  ///////////////////////////////////////////////////////////////////////////////////////////////

  @Override public long onFileUpload( PageElement element , File imageFileToSend ) {
    return 0;
  }

  ///////////////////////////////////////////////////////////////////////////////////////////////

  @Override public void onUpdateGlobalDifferenceTime( long pDifference ) {

  }

  ///////////////////////////////////////////////////////////////////////////////////////////////

  @Override protected void onCreate( Bundle savedInstanceState ) {
    super.onCreate( savedInstanceState );
    // requestWindowFeature has to come before setContentView; AppCompat throws if a window feature
    // is requested after the content is set.
    requestWindowFeature( Window.FEATURE_NO_TITLE );

    setContentView( R.layout.peoplbrain_editor_player_activity );

    // Restore path after recreation, for example after a rotation. Server and language are read
    // before setupPlayer so that it can pass them to the fragment.
    if( savedInstanceState != null ) {
      if( savedInstanceState.containsKey( PlayerActivity.EXTRA_SERVER ) ) {
        this.server = ( Server ) savedInstanceState.getSerializable( PlayerActivity.EXTRA_SERVER );
      }
      if( savedInstanceState.containsKey( PlayerActivity.EXTRA_LANG ) ) {
        this.language = savedInstanceState.getString( PlayerActivity.EXTRA_LANG );
      }
      if( savedInstanceState.containsKey( PlayerActivity.EXTRA_HOWTO_ID ) ) {
        // The saved value is the whole serialized HowTo rather than an id, so a restored activity
        // sets up the player without reloading from the offline store.
        howTo = ( HowTo ) savedInstanceState.getSerializable( PlayerActivity.EXTRA_HOWTO_ID );
        if( howTo != null ) {
          // Exceptions during setup are only printed, and the activity stays open without a
          // configured player.
          try {
            setupPlayer();
          } catch( Exception e ) {
            System.out.println( "CANNOT PARSE 2 : " + e.getMessage() );
          }
        }
      }
      // The HowTo is saved only once it has loaded, so a recreation that happens while loading
      // falls back to loading it again by the id in the intent.
      if( howTo == null ) {
        if( getIntent() != null && getIntent().hasExtra( EXTRA_HOWTO_ID ) ) {
          // getLongExtra returns 0 if the extra is not stored as a long, and then the store is
          // asked for id 0.
          new HowToLoadTask().execute( getIntent().getLongExtra( EXTRA_HOWTO_ID ,
                                                                 0 ) );
        }
      }
    }
    else {
      // First launch: every value comes from the intent extras.
      if( getIntent() != null && getIntent().getExtras() != null ) {
        // The load starts before server and language are read, which works because onPostExecute
        // runs on the main thread only after onCreate has returned and both fields are set.
        if( getIntent().hasExtra( EXTRA_HOWTO_ID ) ) {
          // Load howTo
          new HowToLoadTask().execute( getIntent().getLongExtra( EXTRA_HOWTO_ID ,
                                                                 0 ) );
          // Call setup player in onPostExecute
        }
        if( getIntent().hasExtra( EXTRA_SERVER ) ) {
          this.server = ( Server ) getIntent().getSerializableExtra( EXTRA_SERVER );
        }
        if( getIntent().hasExtra( EXTRA_LANG ) ) {
          this.language = getIntent().getStringExtra( EXTRA_LANG );
        }
      }
    }

    // The fullscreen flag is decided on each creation, so rotating the device, which recreates the
    // activity, switches between fullscreen landscape and windowed portrait.
    if( getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ) {
      getWindow().addFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN );
    }
    else {
      getWindow().clearFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN );
    }
  }

  ///////////////////////////////////////////////////////////////////////////////////////////////

  @Override protected void onSaveInstanceState( Bundle outState ) {
    super.onSaveInstanceState( outState );
    // The HowTo saved is the one the fragment currently holds rather than this.howTo.
    if( this.howTo != null ) {
      outState.putSerializable( PlayerActivity.EXTRA_HOWTO_ID ,
                                this.getPlayerFragment().getHowTo() );
    }
    if( this.server != null ) {
      outState.putSerializable( EXTRA_SERVER ,
                                this.server );
    }
    if( this.language != null ) {
      outState.putString( EXTRA_LANG ,
                                this.language );
    }
  }

  ///////////////////////////////////////////////////////////////////////////////////////////////

  @Override public void pictogramEvents( boolean open , boolean waiting ) {

  }

  ///////////////////////////////////////////////////////////////////////////////////////////////

  @Override public void onLoginEvent() {

  }

  ///////////////////////////////////////////////////////////////////////////////////////////////

  @Override public void openingGuideInPlayer( String pSecurityToken ) {
    // Opens a custom tab and passes the security token the player provides.
    PeoplbrainCustomTab.launchTab( this , pSecurityToken );
  }

  ///////////////////////////////////////////////////////////////////////////////////////////////

  @Override public void onNavigationUpdate() {

  }

  ///////////////////////////////////////////////////////////////////////////////////////////////

  private class HowToLoadTask
      extends AsyncTask< Long, Integer, HowTo > {

    /**
     * Runs on the background thread. It reads the offline entry keyed by the class's simple name
     * and the id, so id 42 gives "HowTo/42", scoped to the current user's id. Any exception is
     * logged and null is returned.
     */
    protected HowTo fetchHowTo( Long... how ) {
      HowTo tmp = null;
      // Only the first id passed to execute is used; any further ids are ignored.
      if( how != null && how[ 0 ] != null ) {
        try {
          tmp = ( HowTo ) SyncOffline.getInstance().get(
              PlayerActivity.this.getApplicationContext() ,
              HowTo.class.getSimpleName() + "/" + how[ 0 ] ,
              PeoplbrainUserSession.getInstance().getUser( PlayerActivity.this.getApplicationContext() ).getId() );
        } catch( Exception e ) {
          e.printStackTrace();
          Log.e( "PicomtoListFragment2" , " Error : " + e.getMessage() );
        }
      }
      return tmp;
    }

    /**
     * Runs on the main thread. A null result leaves the player unset, and a result that arrives
     * after the activity is destroyed is dropped, so setupPlayer never reaches a destroyed
     * activity's fragment manager.
     */
    protected void applyHowTo( HowTo tmp ) {
      super.onPostExecute( tmp );
      if( tmp != null && !PlayerActivity.this.isDestroyed() ) {
        PlayerActivity.this.howTo = tmp;
        PlayerActivity.this.setupPlayer();
      }
    }

    /**
     * Loading happens here, off the main thread, because the offline store is read from storage.
     */
    @Override protected HowTo doInBackground( final Long... how ) {
      return fetchHowTo( how );
    }

    /**
     * Applying the result happens here, on the main thread, so setupPlayer can change the fragment
     * safely.
     */
    @Override protected void onPostExecute( final HowTo how ) {
      applyHowTo( how );
    }
  }
}
