package com.elvovik.peoplbrain.player.libraries.fragments.player;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvovik.peoplbrain.model.Page;
import com.elvovik.peoplbrain.model.PageElement;
import com.elvovik.peoplbrain.player.PeoplbrainPlayerView;
import com.elvovik.peoplbrain.player.PicomtoPlayerFragment;
import com.elvovik.peoplbrain.player.libraries.event.PeoplbrainPlayerEventListener;
import com.elvovik.peoplbrain.player.libraries.fragments.PicomtoChildFragment;
import com.elvovik.peoplbrain.player.libraries.interfaces.PicomtoDatacapturePlayerListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * PicomtoPlayerPageFragment is the fragment that contains the child
 * {@link PeoplbrainPlayerView} and initializes it.
 *
 */

public class PicomtoPlayerPageFragment extends PicomtoChildFragment
		implements PicomtoDatacapturePlayerListener {

	/**
	 * Listeners are notified in list order in onViewCreated. The single-argument setEventListener
	 * inserts at index 0, so the most recently added listener is called first.
	 */
	private final List<PeoplbrainPlayerEventListener> eventListeners = new ArrayList<PeoplbrainPlayerEventListener>();

	/**
	 * The child {@link PeoplbrainPlayerView}
	 */
	private PeoplbrainPlayerView playerView;
	/**
	 *
	 *  Request code for the read storage permission
	 */
	public static final int REQUEST_READ_STORAGE = 16;

	public static final int REQUEST_SELECT_UPLOAD_PICTURE = 86;
	public static final int REQUEST_SELECT_UPLOAD_VIDEO = 87;
	public static final int REQUEST_SELECT_UPLOAD_VIDEO_OR_PICTURE = 88;

	public static final int REQUEST_SELECT_UPLOAD_FILE = 89;
	public static final int REQUEST_SELECT_UPLOAD_FILE_DOCUMENT = 90;
	/**
	 * Flag that indicates if the player was initialized
	 */
	public boolean initialized = false;
	public void clearEventListeners() {
		eventListeners.clear();
	}

	/**
	 * Returns the current {@link Page} object, if it exists, for the
	 * {@link PeoplbrainPlayerView} associated with the fragment.
	 * 
	 * @return the current page, or null
	 */
	public Page getCurrentPage() {
		if (getPeoplbrainView() != null
				&& getPeoplbrainView().getPeoplbrainViewPager() != null
				&& getPeoplbrainView().getPeoplbrainViewPager()
						.getCurrentPage() != null) {
			return getPeoplbrainView().getPeoplbrainViewPager()
					.getCurrentPage();
		}
		return null;
	}

	/**
	 * Gets the {@link PeoplbrainPlayerView} associated with the fragment
	 * 
	 * @return the player view
	 */
	public PeoplbrainPlayerView getPeoplbrainView() {
		return playerView;
	}

	/**
	 * Re-initializes the player view, then renders it. initialized becomes true only after render
	 * has been called.
	 */
	private void renderPlayer(boolean firstTime) {
		playerView.initPicomtoPlayerView();
		// only a workflow render can count as the first render
		boolean firstRender = firstTime;
		// Assumes the parent player fragment is non-null here. Without the workflow option,
		// firstRender is always false.
		if (!getPicomtoPlayerFragment().getOptionWorkflow()) {
			firstRender = false;
		}
		playerView.render(false, firstRender);
		initialized = true;
	}

	public static PicomtoPlayerPageFragment newInstance() {
		return new PicomtoPlayerPageFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getPicomtoPlayerFragment() != null){
			// Skipped when the parent player fragment is not available yet.
			getPicomtoPlayerFragment().updateCurrentState(PicomtoPlayerFragment.STATE_PLAYER_PAGE);
		}
	}

	/**
	 * Creates a new player view on every call. getPeoplbrainView() returns null until this has
	 * run.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// renders the player view
		playerView = new PeoplbrainPlayerView(getActivity(), null, 0,
				getPicomtoPlayerFragment());
		if(getPlayerLayout() != null){
			getPlayerLayout().setChildFragment(this);
		}
		return playerView;
	}

	@Override
	public void onInputChanged(Intent intent) {
		//Get Page Position and PageElement and pass it to Peoplbrain View
		if(intent != null && intent.hasExtra("peoplbrain.player.datacapture.activity.extra.page.position") &&intent.hasExtra("peoplbrain.player.datacapture.activity.extra.page.element")) {
			int pagePosition = intent.getIntExtra("peoplbrain.player.datacapture.activity.extra.page.position", 0);
			PageElement element = (PageElement) intent.getSerializableExtra("peoplbrain.player.datacapture.activity.extra.page.element");
			getPeoplbrainView().updatePagePreviewForm(pagePosition, element);
		}
	}

	@Override
	public void onMediaUpload(PageElement element, ArrayList<String> paths) {

	}

	@Override
	public void onFileUpload(PageElement element, File file) {

	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
		case REQUEST_READ_STORAGE: {

			// permissions and grantResults are paired by index, so the loop assumes they have
			// equal length.
			for (int i = 0; i < permissions.length; i++) {
				String permission = permissions[i];
				int grantResult = grantResults[i];
				// if we are specifically talking about permission to read
				// the storage
				if (permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
					if (grantResult == PackageManager.PERMISSION_GRANTED) {
						System.out.println("PhotoMediaObjectViewHolder");
					}
				}
			}

			// Other request codes are passed to super only and get no handling here.
			return;
		}

		}
	}


	@Override
	public void onResume() {
		super.onResume();
		if (getPeoplbrainView() != null) {
			getPeoplbrainView().resume();
		}
	}

	public void refreshPicomtoPlayerPage(){

		// Only renders once the view exists and the howto and key are set. Refreshes never count
		// as the first render.
		if(playerView != null && getHowto() != null && getPicomtoPlayerFragment() != null && getPicomtoPlayerFragment().getYoutubeKey() != null){
			renderPlayer(false);
		}
	}
	/**
	 * Adds a {@link PeoplbrainPlayerEventListener} to listen to player events
	 * 
	 * @param eventListener
	 */
	public void setEventListener(PeoplbrainPlayerEventListener eventListener) {
		// Index 0 puts the new listener ahead of all earlier ones.
		setEventListener(eventListener, 0);
	}

	/**
	 * Adds a {@link PeoplbrainPlayerEventListener} to listen to player events
	 * 
	 * @param eventListener
	 *            - the listener
	 * 
	 * @param index
	 *            - the index to be inserted at
	 */
	public void setEventListener(PeoplbrainPlayerEventListener eventListener,
			int index) {
		// Null listeners are ignored. index must be within 0..size or add throws
		// IndexOutOfBoundsException.
		if (eventListener != null) {
			eventListeners.add(index, eventListener);
		}
	}
	/**
	 * Updates the action bar so that the menu items are refreshed
	 */
	public void updateActionBar() {
		// Assumes the parent player fragment is non-null. In simulation mode the menu is never
		// refreshed.
		if (!getPicomtoPlayerFragment().isOptionSimulation()) {
			if (getActivity() != null) {
				getActivity().invalidateOptionsMenu();
			}
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// True only on a fresh creation, not when the fragment is recreated from saved state.
		boolean firstTime = (savedInstanceState == null);

		// Listeners hear onFragmentLoaded before the view is wired up and rendered.
		if (eventListeners != null) {
			for (PeoplbrainPlayerEventListener player : eventListeners) {
				player.onFragmentLoaded();
			}
		}

		// The page fragment, language and page index must be set before renderPlayer, which
		// renders with them.
		getPeoplbrainView().setPicomtoPlayerPageFragment(this);
		getPeoplbrainView().updateCurrentLanguage(
				getPicomtoPlayerFragment().getCurrentLanguage());
		getPeoplbrainView().setCurrentPage(
				getPicomtoPlayerFragment().getCurrentPageIndex());

		renderPlayer(firstTime);
	}
}
