/*
 * Shows a paged, infinitely scrolling list of how-to guides with search suggestions and a filter
 * screen, and keeps each item's offline-download state up to date. executeTask fetches a page from
 * the server while online, or from the offline store otherwise. Typing in the SearchView merges
 * two sources into one suggestion cursor: recent queries from a content-provider loader, and up to
 * ten guide names from a background task. A per-keystroke search key and the loadedSuggestions map
 * make sure only the latest query's results are shown once both sources have finished. A local
 * broadcast receiver, registered in onStart and removed in onDestroy, turns sync events into
 * status updates on visible item views.
 */
package com.elvovik.peoplbrain.libraries.howto.list;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SearchRecentSuggestionsProvider;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.SearchView;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvovik.peoplbrain.bean.HowToSearch;
import com.elvovik.peoplbrain.client.PeoplbrainCollection;
import com.elvovik.peoplbrain.editor.PeoplbrainEditorBuilder;
import com.elvovik.peoplbrain.exception.PeoplbrainException;
import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.libraries.activities.MainActivity;
import com.elvovik.peoplbrain.libraries.howto.search.HowtoSearchFilter;
import com.elvovik.peoplbrain.libraries.howto.view.bottomsheet.HowtoItemBottomSheetDialogFragment;
import com.elvovik.peoplbrain.libraries.infinitescroll.InfiniteScrollFragment;
import com.elvovik.peoplbrain.libraries.infinitescroll.PeoplbrainListAdapter;
import com.elvovik.peoplbrain.libraries.infinitescroll.view.HowtoItemViewHolder;
import com.elvovik.peoplbrain.libraries.navigationmanager.NavigationManager;
import com.elvovik.peoplbrain.libraries.navigationmanager.navigation.howto.SearchHowtoNavigation;
import com.elvovik.peoplbrain.model.Facet;
import com.elvovik.peoplbrain.model.HowTo;
import com.elvovik.peoplbrain.offline.SyncOffline;
import com.elvovik.peoplbrain.offline.UtilsOffline;
import com.elvovik.peoplbrain.offline.sql.OfflineDatabase;
import com.elvovik.peoplbrain.offline.sql.model.PeoplbrainTask;
import com.elvovik.peoplbrain.player.libraries.client.PeoplbrainClientSession;
import com.elvovik.peoplbrain.player.libraries.offline.synchronization.SyncOfflineService;
import com.elvovik.peoplbrain.player.libraries.user.PeoplbrainUserSession;
import com.elvovik.peoplbrain.player.libraries.utils.GlobalUtils;
import com.elvovik.peoplbrain.service.HowToService;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * List fragment for HowTo objects, built on the infinite-scroll base with no drawer and with a
 * back button.
 */
public class HowtoListFragment extends InfiniteScrollFragment {

	/**
	 * View type returned by getViewType for HowTo items; getItemViewHolder maps it back to
	 * HowtoItemViewHolder, and onClick uses it to spot guide rows.
	 */
	public static final int VIEW_TYPE_HOWTO = 3;

	/**
	 * Filter set by the filter screen's result; null means no filter, and getHowToSearch then
	 * falls back to an empty search.
	 */
	protected HowToSearch howToSearch = null;
	/**
	 * Facet from the first loaded page, kept so the filter screen still gets facets when the
	 * current list is empty.
	 */
	protected Facet facet = null;
	private SearchView searchView;
	// Suggestions
	private SuggestionTask suggestionTask;
	/**
	 * Recent-query rows; after each merge this holds a fresh copy of them that is positioned
	 * before the first row.
	 */
	private Cursor recentCursor = null;
	/**
	 * Latest guide-name suggestions from SuggestionTask, merged with recent queries whenever
	 * either source finishes.
	 */
	private Cursor howtoCursor = null;
	/**
	 * True while a SuggestionTask is queued or running, so a new keystroke cancels it before
	 * starting another.
	 */
	private boolean suggestionTaskRunning = false;
	/**
	 * Per search key, which sources have finished: key 0 is the recent-query loader and key 1 is
	 * the guide-name task.
	 */
	private HashMap<String, HashMap<Integer, Boolean>> loadedSuggestions = new HashMap<>();
	private OfflineSyncReceiver offlineSyncReceiver;
	/**
	 * Holds the search key of the latest keystroke, not the query text; isSuggestionReady compares
	 * against it to drop stale results.
	 */
	private String lastQuery = "";

	/**
	 * Hides the drawer and shows a back button, as expected for a page opened from elsewhere.
	 */
	public HowtoListFragment() {
		super();
		hasDrawerLayout = false;
		hasHomeBackButton = true;
	}

	/**
	 * Builds one suggestion cursor with recent queries first, tagged KEY_RECENT with id 0, then
	 * guide names tagged KEY_HOWTO with their howto_id. onSuggestionSelect later reads the tag and
	 * the id to decide between opening a guide and running a search. Each source is read from its
	 * current position to its end, and either source may be null.
	 */
	private Cursor mergeSuggestions(Cursor recent, Cursor howto) {
		MatrixCursor cursor = new MatrixCursor(SearchSuggestionCursorAdapter.PROJECTION);
		MatrixCursor cursorRecent = new MatrixCursor(SearchSuggestionCursorAdapter.PROJECTION);
		if (recent != null) {
			while (recent.moveToNext()) {
				Object[] values = { recent.getPosition(), recent.getString(recent.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)), 0, "KEY_RECENT" };
				cursor.addRow(values);
				cursorRecent.addRow(values);
			}
		}
		if (howto != null) {
			while (howto.moveToNext()) {
				Object values[] = { howto.getPosition(), howto.getString(howto.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)), howto.getInt(howto.getColumnIndex("howto_id")), "KEY_HOWTO" };
				cursor.addRow(values);
			}
		}
		// The loop leaves the recent source at its end, so keeping a separate copy lets the next
		// merge read the recent rows again.
		this.recentCursor = cursorRecent;
		return cursor;
	}

	/**
	 * Returns the holder only when the item's position is currently bound to a
	 * HowtoItemViewHolder; for items scrolled off screen it returns null, and callers then skip
	 * the update.
	 */
	private HowtoItemViewHolder findHowtoViewHolder(long entityId) {
		int position = getAdapter().getPositionItem(entityId);
		if (getList().findViewHolderForAdapterPosition(position) != null && getList().findViewHolderForAdapterPosition(position) instanceof HowtoItemViewHolder) {
			HowtoItemViewHolder itemViewHolder = (HowtoItemViewHolder) getList().findViewHolderForAdapterPosition(position);
			return itemViewHolder;
		}
		return null;
	}

	private void updateDownloadStatus(int status, long entityId) {
		// Passes -1 for current and max to mean a status change with no progress values.
		updateDownloadProgress(status, entityId, -1, -1);
	}

	private void updateDownloadProgress(int status, long entityId, int current, int max) {
		HowtoItemViewHolder howtoItemViewHolder = findHowtoViewHolder(entityId);
		if (howtoItemViewHolder != null) {
			howtoItemViewHolder.updateDownloader(status, current, max);
		}
	}

	/**
	 * Redraws the visible row of the given guide, if any, from the updated object; null guides are
	 * ignored.
	 */
	private void refreshHowtoView(HowTo guide) {
		if (guide != null) {
			HowtoItemViewHolder howtoItemViewHolder = findHowtoViewHolder(guide.getId());
			if (howtoItemViewHolder != null) {
				howtoItemViewHolder.updateView(guide);
			}
		}
	}

	/**
	 * Set a suggestion task ready
	 */
	private void markSuggestionLoaded(String query, int key) {
		// Only keys registered by onSearchQueryChanged are recorded, so results for an unknown key
		// or the empty-query key are not stored here.
		if (loadedSuggestions.containsKey(query)) {
			HashMap<Integer, Boolean> maps = loadedSuggestions.get(query);
			maps.put(key, true);
			loadedSuggestions.put(query, maps);
		}
	}

	/**
	 * Only one suggestion request may run at a time; a running one is cancelled so its result
	 * cannot overwrite newer suggestions.
	 */
	private void startSuggestionTask(String query, String searchKey) {
		if (suggestionTaskRunning) {
			suggestionTask.cancel(true);
			suggestionTask = null;
		}
		// A new task is needed each time because an AsyncTask can be executed only once; it
		// carries the search key, while the query text goes in as its parameter.
		suggestionTask = new SuggestionTask(searchKey);
		suggestionTask.execute(new String[] { query });
		suggestionTaskRunning = true;
	}

	@SuppressLint("UseSparseArrays")
	private void onSearchQueryChanged(String query) {
		// Each keystroke gets a fresh key so results from earlier keystrokes can be told apart
		// from the current one.
		String searchKey = generateSearchKey();
		if (query.length() > 0) {
			lastQuery = searchKey;
			loadedSuggestions.put(searchKey, new HashMap<Integer, Boolean>());
			// suggestionTask is created in onCreate, so this only skips the remote lookup before
			// onCreate or while offline.
			if (suggestionTask != null && UtilsOffline.isOnline(getActivity())) {
				startSuggestionTask(query, searchKey);
			} else {
				// Offline, the guide-name source is marked done at once, so readiness depends only
				// on the recent-query loader.
				markSuggestionLoaded(searchKey, 1);
			}
		} else {
			// For an empty query the loader gets the key "", which is not in loadedSuggestions;
			// isSuggestionReady treats "" as always ready.
			lastQuery = searchKey;
			searchKey = "";
		}
		Bundle bundle = new Bundle();
		bundle.putString("loader_key_searck_data", query);
		// Restarting loader 1 re-runs the recent-query lookup with the new text; its callbacks
		// mark source 0 for this key.
		getActivity().getSupportLoaderManager().restartLoader(1, bundle, new SuggestionLoaderCallbacks(searchKey));

	}

	/**
	 * A guide counts as available offline when it has been downloaded for the current user, or
	 * when it has no revision. With no session or no valid user, user id 0 is used for the lookup.
	 */
	private boolean isHowtoAvailableOffline(HowTo guide) {
		PeoplbrainUserSession session = PeoplbrainUserSession.getInstance();
		long userId = 0;
		if (session != null && session.getUser(getContext()) != null && session.getUser(getContext()).getId() > 0) {
			userId = session.getUser(getContext()).getId();
		}
		return SyncOffline.getInstance().offlineHowtoIsDownloaded(getContext(), guide, userId) || guide.getRevision() == null;
	}

	private boolean isSuggestionReady(String query) {
		// Ready only if the key is still the latest one and both sources have been marked done.
		// For example, key K with {0=true, 1=true} and lastQuery K gives true, but {1=true} alone
		// gives false.
		if (query.equals(lastQuery) && loadedSuggestions.containsKey(query) && loadedSuggestions.get(query) != null && loadedSuggestions.get(query).size() >= 2 && loadedSuggestions.get(query).get(0) && loadedSuggestions.get(query).get(1)) {
			return true;
		} else if (query.equals("")) return true;
		else return false;
	}

	/**
	 * Uses user id 0 when there is no logged-in user, as in isHowtoAvailableOffline.
	 */
	private boolean hasOfflineHowtos() {
		PeoplbrainUserSession session = PeoplbrainUserSession.getInstance();
		long userId = 0;
		if (session != null && session.getUser(getContext()) != null && session.getUser(getContext()).getId() > 0) {
			userId = session.getUser(getContext()).getId();
		}
		return SyncOffline.getInstance().hasHowtosOffline(getContext(), HowTo.class.getSimpleName(), userId);
	}

	/**
	 * Builds a unique key identifying a search request
	 */
	private static String generateSearchKey() {
		// Joins the current time in milliseconds, a dot and the digits of Math.random() from index
		// 5 on; for example, 0.1234567 adds "4567".
		return Calendar.getInstance().getTimeInMillis() + "." + String.valueOf(Math.random()).substring(5);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void showResult(PeoplbrainCollection collection) {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void dismissItem(Object object) {
	}

	/**
	 * Returns null when no user is logged in; otherwise returns the current page of the user's
	 * offline guides at the list's page size.
	 */
	protected PeoplbrainCollection<Object> getOfflineCollection() {
		if (PeoplbrainUserSession.getInstance().getUser(getContext()) != null) {
			return SyncOffline.getInstance().getOfflineHowtoPeoplbrainCollection(PeoplbrainUserSession.getInstance().getUser(getContext()).getId(), getPage(), (int) getItemsPerPage());
		} else {
			return null;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public PeoplbrainCollection<Object> executeTask() throws PeoplbrainException {
		// Online, the server request is used; offline, saved guides are read if any exist;
		// otherwise an empty result with zero hits stops further paging.
		PeoplbrainCollection collection = new PeoplbrainCollection<>();
		if (UtilsOffline.isOnline(getActivity())) {
			collection = getSearchRequest().setCallbackParameterContext(getContext()).execute();
		} else {
			if (hasOfflineHowtos()) {
				collection = getOfflineCollection();
			} else {
				collection.setResult(new ArrayList());
				collection.setNbResults(0L);
			}
		}
		return collection;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onLoadStart() {
	}

	/**
	 * Returning null means no default search is sent to the filter screen.
	 */
	protected HowToSearch getDefaultHowtoSearch() {
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Class getDefaultObjectType() {
		return HowTo.class;
	}

	protected HowToSearch getHowToSearch() {
		// Never returns null, so callers always get a search object even when no filter is set.
		if (howToSearch != null) return howToSearch;
		return new HowToSearch();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getItemColumnCount(Class objectClass) {
		// Guide items use the column count from resources so the grid can differ by screen; any
		// other or null class uses one column.
		if (objectClass != null && objectClass.equals(getDefaultObjectType())) return getResources().getInteger(R.integer.list_columns);
		return 1;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Class getItemViewHolder(int viewType) {
		if (VIEW_TYPE_HOWTO == viewType) return HowtoItemViewHolder.class;
		return super.getItemViewHolder(viewType);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Class getItemViewHolder(Class objectClass) {
		if (objectClass.equals(HowTo.class)) return HowtoItemViewHolder.class;
		return super.getItemViewHolder(objectClass);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getListRes() {
		return R.id.listView;
	}

	/**
	 * The wildcard query is sent both to the server request and to the filter screen.
	 */
	protected String getQuery() {
		return "*";
	}

	/**
	 * Builds the server request with the current filter, query, page and page size, so each scroll
	 * step asks for the next page.
	 */
	protected HowToService.Find getSearchRequest() {
		return new HowToService(PeoplbrainClientSession.getInstance().getClient(getContext())).find().setSearch(getHowToSearch()).setQuery(getQuery()).setPage(getPage()).setLimit((int) getItemsPerPage());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getViewType(Class objectClass) {
		if (objectClass.equals(HowTo.class)) return VIEW_TYPE_HOWTO;
		return super.getViewType(objectClass);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 118 is the request code used to open the filter screen in onOptionsItemSelected.
		if (requestCode == 118) {
			if (resultCode == Activity.RESULT_OK) {
				if (data != null && data.getExtras() != null) {
					// A returned search replaces the filter, and a reset extra clears it. The list
					// reloads whenever extras are present, even if neither extra is set.
					if (data.hasExtra("peoplbrain.howto.search.filter.extra.result.howtosearch") && data.getSerializableExtra("peoplbrain.howto.search.filter.extra.result.howtosearch") != null) this.howToSearch = (HowToSearch) data.getSerializableExtra("peoplbrain.howto.search.filter.extra.result.howtosearch");
					else if (data.hasExtra("peoplbrain.howto.search.filter.extra.result.reset")) this.howToSearch = null;
					// update list
					refreshList();
				}
			}
		} else if (requestCode == PeoplbrainEditorBuilder.ACTIVITY_EDITOR_TYPE) {
			// Only handled when the bottom sheet is showing the same guide that the editor
			// changed; other results fall through to super.
			if (data != null && data.getAction() != null && data.getAction().equals("com.elvovik.peoplbrain.editor.guide.changed")) {
				if (data.getAction().equals("com.elvovik.peoplbrain.editor.guide.changed")) {
					if (getActivity() != null && getActivity().getSupportFragmentManager() != null && getActivity().getSupportFragmentManager().findFragmentByTag("BottomSheetDialogFragment") != null) {
						try {
							HowTo guide = (HowTo) data.getSerializableExtra("com.elvovik.peoplbrain.editor.libraries.offline.howto");
							HowtoItemBottomSheetDialogFragment bottomSheetDialogFragment = (HowtoItemBottomSheetDialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag("BottomSheetDialogFragment");
							if (bottomSheetDialogFragment != null && bottomSheetDialogFragment.getHowTo() != null && guide != null && bottomSheetDialogFragment.getHowTo().getId().equals(guide.getId())) {
								// Update last revision if newer
								if (bottomSheetDialogFragment.getHowTo().getRevisionId() != null && guide.getRevisionId() != null && bottomSheetDialogFragment.getHowTo().getLastRevision() != null && guide.getLastRevision() != null && bottomSheetDialogFragment.getHowTo().getLastRevision() < guide.getLastRevision()) {
									bottomSheetDialogFragment.getHowTo().setLastRevision(guide.getLastRevision());
								}
								// A minor revision still below 1.0, or any major revision,
								// triggers a refresh of the sheet and the list, and starts an
								// offline sync from MainActivity.
								if ((guide.getRevisionType().equals("minor") && guide.getRevision().startsWith("0.")) || guide.getRevisionType().equals("major")) {
									bottomSheetDialogFragment.refreshHowto(guide);
									// Removing the existing views before reloading drops the rows
									// that show the old revision.
									getList().removeAllViews();
									refreshList();
									if (getActivity() != null && getActivity() instanceof MainActivity) SyncOfflineService.startNewSyncOffline(getActivity());
								}

							}
						} catch (Exception e) {
							// Any failure here, such as a bad cast or a missing revision field, is
							// only logged, so the result is still passed to super.
							e.printStackTrace();
						}
					}
				}

			}
		}
		// Runs for every request code, after this fragment's own handling.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onClick(View view, int position, boolean longClick) {
		// Long clicks are ignored. A guide opens when the device is online, or when the guide is
		// available offline.
		if (!longClick) {
			int viewType = adapter.getItemViewType(position);
			if (viewType == VIEW_TYPE_HOWTO) {
				HowTo guide = (HowTo) ((PeoplbrainListAdapter) getList().getAdapter()).getItems().getResult().get(position);
				if (guide != null && (UtilsOffline.isOnline(getActivity()) || isHowtoAvailableOffline(guide))) {
					ImageView imageView = (ImageView) view.findViewById(R.id.item_list_preview);
					// On Lollipop and later, each row's preview image gets a transition name
					// unique to its position for the shared-element animation.
					if (imageView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) imageView.setTransitionName("animation" + position);
					NavigationManager navigationManager = ((MainActivity) getActivity()).getNavigationManager();
					if (navigationManager != null) {
						NavigationManager.show(navigationManager, guide, getActivity(), false, imageView);
					}
				} else {
					// When a guide can't be opened, the message depends on whether the user marked
					// it for offline use: marked but not downloaded gets the not-downloaded
					// message, and every other case gets the offline message.
					if (PeoplbrainUserSession.getInstance().getUser(getContext()) != null && SyncOffline.getInstance().isOfflined(getContext(), guide, PeoplbrainUserSession.getInstance().getUser(getContext()).getId())) {
						if (!isHowtoAvailableOffline(guide)) {
							GlobalUtils.displayNeutralSnackBar(getView(), getContext(), getResources().getString(R.string.peoplbrain_howto_offline_not_downloaded), Snackbar.LENGTH_LONG);
						} else {
							if (getView() == null) return;
							GlobalUtils.displayNeutralSnackBar(getView(), getContext(), getResources().getString(R.string.peoplbrain_howto_offline), Snackbar.LENGTH_LONG);
						}
					} else {
						if (getView() == null) return;
						GlobalUtils.displayNeutralSnackBar(getView(), getContext(), getResources().getString(R.string.peoplbrain_howto_offline), Snackbar.LENGTH_LONG);
					}
				}
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Placeholder task so the null check in onSearchQueryChanged passes; it is replaced before
		// any execution.
		suggestionTask = new SuggestionTask();
		// Created once per fragment so onStart and onDestroy register and unregister the same
		// instance.
		offlineSyncReceiver = new OfflineSyncReceiver();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
		searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
		// The adapter starts with no cursor; loader and task results are swapped in as they
		// arrive.
		searchView.setSuggestionsAdapter(new SearchSuggestionCursorAdapter(getContext(), null, true));
		// Starts loader 1 with no query and the empty key; later keystrokes restart it with their
		// text.
		if (getActivity() != null && getActivity().getSupportLoaderManager() != null) getActivity().getSupportLoaderManager().initLoader(1, null, new SuggestionLoaderCallbacks());
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextChange(String newText) {
				HowtoListFragment.this.onSearchQueryChanged(newText);
				return true;
			}

			@Override
			public boolean onQueryTextSubmit(String query) {
				// The authority built from the package name plus ".SuggestionProvider" must match
				// the one used in the loader URI and in the suggestion listener. Returning false
				// lets SearchView go on with its default submit handling.
				SearchRecentSuggestions suggestions = new SearchRecentSuggestions(getActivity(), getActivity().getApplicationInfo().packageName + ".SuggestionProvider", SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES);
				suggestions.saveRecentQuery(query, null);
				return false;
			}
		});
		searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {

			@Override
			public boolean onSuggestionSelect(int position) {
				// Rows tagged KEY_HOWTO with a non-zero id open that guide; every other row uses
				// its text as a new search page. In both cases the text typed in the box is saved
				// as a recent query.
				Cursor cursor = (Cursor) searchView.getSuggestionsAdapter().getItem(position);
				int howtoId = cursor.getInt(cursor.getColumnIndex("howto_id"));
				if (howtoId != 0 && cursor.getString(cursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_FORMAT)).equals("KEY_HOWTO")) {
					((MainActivity) getActivity()).getNavigationManager().showGuide(howtoId);
				} else {
					String query = cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1));
					SearchHowtoNavigation searchHowtoNavigation = new SearchHowtoNavigation();
					searchHowtoNavigation.setQuery(query);
					((MainActivity) getActivity()).getNavigationManager().showPage(searchHowtoNavigation);
				}
				SearchRecentSuggestions suggestions = new SearchRecentSuggestions(getActivity(), getActivity().getApplicationInfo().packageName + ".SuggestionProvider", SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES);
				suggestions.saveRecentQuery(searchView.getQuery().toString(), null);
				return true;
			}

			@Override
			public boolean onSuggestionClick(int position) {
				// A click is handled the same way as a selection.
				return onSuggestionSelect(position);
			}
		});
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registration made in onStart, so the receiver stays registered while the
		// fragment is stopped and is only removed here.
		if (getContext() != null) LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(offlineSyncReceiver);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		// Offline, the filter item is still consumed and does nothing.
		if (itemId == R.id.action_filter) {
			if (UtilsOffline.isOnline(getContext())) {
				Intent intent = new Intent(getActivity(), HowtoSearchFilter.class);
				intent.putExtra("peoplbrain.howto.search.filter.extra.SERVER", ((MainActivity) getContext()).getServer());
				if (getList() != null && getList().getAdapter() != null && getList().getAdapter() instanceof PeoplbrainListAdapter && ((PeoplbrainListAdapter) getList().getAdapter()).getItems() != null) {
					// The first page's facet is cached once; when the list is empty the cached
					// facet is sent instead of the empty list's facet.
					if (facet == null) facet = ((PeoplbrainListAdapter) getList().getAdapter()).getItems().getFacet();
					intent.putExtra("peoplbrain.howto.search.filter.extra.FACET", getList().getAdapter().getItemCount() > 0 ? ((PeoplbrainListAdapter) getList().getAdapter()).getItems().getFacet() : facet);
				}
				if (getHowToSearch() != null) intent.putExtra("peoplbrain.howto.search.filter.extra.howto.SEARCH", getHowToSearch());
				if (getDefaultHowtoSearch() != null) intent.putExtra("peoplbrain.howto.search.filter.extra.howto.search.DEFAULT", getDefaultHowtoSearch());
				PeoplbrainUserSession session = PeoplbrainUserSession.getInstance();
				if (session != null && session.getUser(getContext()) != null && session.getUser(getContext()).getId() > 0) intent.putExtra("peoplbrain.howto.search.filter.extra.SESSION_ID", session.getUser(getContext()).getSessionId());
				intent.putExtra("peoplbrain.howto.search.filter.extra.QUERY", getQuery());
				// The result comes back to onActivityResult under request code 118.
				startActivityForResult(intent, 118);
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onStart() {
		super.onStart();
		IntentFilter offlineDownloadFilter = new IntentFilter();
		offlineDownloadFilter.addAction("com.elvovik.peoplbrain.start.howto.offline");
		offlineDownloadFilter.addAction("com.elvovik.peoplbrain.howto.offline.deleted");
		offlineDownloadFilter.addAction("com.elvovik.peoplbrain.update.howto");
		offlineDownloadFilter.addAction("com.elvovik.peoplbrain.offline.service.downloaded");
		offlineDownloadFilter.addAction("com.elvovik.peoplbrain.offline.service.uploaded");
		offlineDownloadFilter.addAction("ACTION.HOWTO.ADD.OFFLINE");
		offlineDownloadFilter.addAction("ACTION.HOWTO.REMOVE.OFFLINE");
		// The registration of an earlier start is removed first, so each broadcast is handled once.
		if (getContext() != null) LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(offlineSyncReceiver);
		if (getContext() != null) LocalBroadcastManager.getInstance(getContext()).registerReceiver(offlineSyncReceiver, offlineDownloadFilter);
	}

	/**
	 * Loader callbacks for recent queries; the key passed in tells which search's source 0 to mark
	 * done.
	 */
	private class SuggestionLoaderCallbacks implements LoaderManager.LoaderCallbacks {

		/**
		 * Search key, not query text; it is empty for the loader set up in onCreateOptionsMenu.
		 */
		private String query = "";

		SuggestionLoaderCallbacks() {
			super();
			query = "";
		}

		SuggestionLoaderCallbacks(String query) {
			super();
			this.query = query;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public Loader onCreateLoader(int id, Bundle args) {
			// Only loader id 1 is handled; the text goes in as the selection argument, and it is
			// null when the loader was started without arguments.
			if (id == 1) {
				Uri uri = Uri.parse("content://" + getActivity().getApplicationContext().getPackageName() + ".SuggestionProvider/search_suggest_query");
				String[] projection = { SearchManager.SUGGEST_COLUMN_TEXT_1 };
				String query = null;
				if (args != null && args.containsKey("loader_key_searck_data")) {
					query = args.getString("loader_key_searck_data");
				}
				return new CursorLoader(getContext(), uri, projection, null, new String[] { query }, null);
			}
			return null;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void onLoaderReset(Loader loader) {
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void onLoadFinished(Loader loader, Object data) {
			// Marks source 0 and shows the merged result at once, without waiting for the
			// guide-name task or checking isSuggestionReady.
			recentCursor = (Cursor) data;
			markSuggestionLoaded(query, 0);
			// swapCursor does not close the cursor it replaces, unlike changeCursor in
			// handleSuggestions.
			if (searchView != null) searchView.getSuggestionsAdapter().swapCursor(mergeSuggestions((Cursor) data, howtoCursor));
		}

	}

	/**
	 * Background lookup of guide names for the typed text; the query field holds the search key
	 * that its results are recorded under.
	 */
	private class SuggestionTask extends AsyncTask {

		private String query = "";

		SuggestionTask() {
			super();
			query = "";
		}

		SuggestionTask(String query) {
			super();
			this.query = query;
		}

		protected Cursor loadSuggestions(String... query) {
			// Set again on the worker thread, as a guard in case onPreExecute did not run first.
			suggestionTaskRunning = true;
			PeoplbrainCollection collection = new PeoplbrainCollection<>();

			try {
				// At most ten guides are requested for the logged-in user's session; on any
				// exception the empty collection from above is used.
				collection = new HowToService(PeoplbrainClientSession.getInstance().getClient(getContext())).find().setQuery(query[0]).setUserSession(PeoplbrainUserSession.getInstance().getUser(getContext())).setLimit(10).setCallbackParameterContext(getContext()).execute();
			} catch (PeoplbrainException e) {
				System.err.println("PEOPLBRAIN- HowtoList PeoplbrainError : " + e.getMessage());
			} catch (Exception e) {
				e.printStackTrace();
				System.err.println("PEOPLBRAIN- Error : " + e.getMessage());
			}
			// Always returns a cursor, with no rows when the request failed or found nothing.
			MatrixCursor cursor = new MatrixCursor(SearchSuggestionCursorAdapter.PROJECTION);
			if (collection != null && collection.getNbResults() > 0) {
				int i = 0;
				for (Object object : collection.getResult()) {
					HowTo guide = (HowTo) object;
					// Suggestion text uses the French name of each guide; the row number serves as
					// the row id.
					String guideName = guide.getLocaleName("fr");
					Object values[] = { i, guideName, guide.getId(), "KEY_HOWTO" };
					cursor.addRow(values);
					i++;
				}
			}
			return cursor;
		}

		@Override
		protected Object doInBackground(Object[] params) {
			// execute was called with a String array, so the varargs array passed here is that
			// String array and the cast holds.
			return loadSuggestions((String[]) params);
		}

		protected void handleSuggestions(Cursor suggestions) {
			// Runs on the main thread after doInBackground; it records the result even if a newer
			// keystroke has happened since.
			super.onPostExecute(suggestions);
			suggestionTaskRunning = false;
			markSuggestionLoaded(query, 1);
			HowtoListFragment.this.howtoCursor = suggestions;
			// The merged cursor is shown only when this task's key is still the latest one and the
			// recent loader has also finished; changeCursor closes the previous cursor.
			if (searchView != null && isSuggestionReady(query)) searchView.getSuggestionsAdapter().changeCursor(mergeSuggestions(recentCursor, howtoCursor));
		}

		protected void onCancelled() {
			// When cancelled, AsyncTask does not call onPostExecute, so the flag is cleared here
			// instead.
			suggestionTaskRunning = false;
			super.onCancelled();
		}

		protected void onPostExecute(Object result) {
			// Hands the background result to handleSuggestions.
			handleSuggestions((Cursor) result);
		}

		protected void onPreExecute() {
			super.onPreExecute();
			// Set on the main thread before the background work starts, so a keystroke in between
			// sees a running task.
			suggestionTaskRunning = true;
		}
	}

	/**
	 * Maps offline-sync broadcasts to item updates: each handled action passes a status code, and
	 * sometimes progress, to the matching visible row. Some actions also update MainActivity's set
	 * of ids being synced.
	 */
	private class OfflineSyncReceiver extends BroadcastReceiver {

		public OfflineSyncReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) return;
			if (intent.getAction() == null) return;
			if (intent.getAction().equals("ACTION.HOWTO.REMOVE.OFFLINE")) {
				ArrayList<Long> ids = new ArrayList<>();
				if (intent.getExtras() != null && intent.getExtras().containsKey("HowtoIntentService.Extra.object")) {
					// The extra may hold a single Long id or an ArrayList of ids; each id found
					// gets status 5.
					if (intent.getExtras().get("HowtoIntentService.Extra.object") instanceof Long) ids.add(intent.getExtras().getLong("HowtoIntentService.Extra.object"));
					else if (intent.getExtras().get("HowtoIntentService.Extra.object") instanceof ArrayList) ids.addAll((ArrayList<Long>) intent.getExtras().getSerializable("HowtoIntentService.Extra.object"));
				}
				if (ids.size() > 0) {
					for (long id : ids) {
						updateDownloadStatus(5, id);
					}
				}
			} else if (intent.getAction().equals("com.elvovik.peoplbrain.howto.offline.deleted")) {
				// A deleted offline guide reloads the whole list rather than a single row.
				refreshList();
			} else if (intent.getAction().equals("com.elvovik.peoplbrain.start.howto.offline")) {
				long entityId = 0;

				if (intent.hasExtra("com.elvovik.peoplbrain.howto.offline.howto.id")) {
					entityId = intent.getLongExtra("com.elvovik.peoplbrain.howto.offline.howto.id", 0);
				}
				// The guide's id is added to MainActivity's set of ids being synced, once; it is
				// removed again when a matching download task finishes.
				if (getActivity() != null && getActivity() instanceof MainActivity && !((MainActivity) getActivity()).getSynchroniseOfflineIds().contains(entityId)) ((MainActivity) getActivity()).getSynchroniseOfflineIds().add(entityId);

				if (intent.hasExtra("com.elvovik.peoplbrain.howto.offline.howto") && intent.getExtras() != null && intent.getExtras().get("com.elvovik.peoplbrain.howto.offline.howto") != null) {
					// Update Howto Object in adapter items
					getAdapter().set((HowTo) intent.getExtras().getSerializable("com.elvovik.peoplbrain.howto.offline.howto"));
					// Update view
					refreshHowtoView((HowTo) intent.getExtras().getSerializable("com.elvovik.peoplbrain.howto.offline.howto"));
				}
				// The status set when a download starts depends on whether the device is online: 4
				// online, 1 offline.
				if (UtilsOffline.isOnline(getContext())) updateDownloadStatus(4, entityId);
				else updateDownloadStatus(1, entityId);

			} else if (intent.getAction().equals("com.elvovik.peoplbrain.update.howto")) {
				long entityId = intent.getLongExtra("com.elvovik.peoplbrain.extra.howto.id", 0);
				// Missing extras fall back to 0 of 100, so progress starts at zero.
				int max = intent.getIntExtra("com.elvovik.peoplbrain.extra.total", 100);
				int current = intent.getIntExtra("com.elvovik.peoplbrain.extra.current", 0);
				updateDownloadProgress(2, entityId, current, max);
				// A force-synchronisation marker in the extras also shows the sync loader.
				if (intent.hasExtra("picomto.synchro.offline.additional.info") && intent.getStringExtra("picomto.synchro.offline.additional.info").equals("picomto.synchro.value.force.synchro")) {
					updateSynchroLoader(true);
				}
			} else if (intent.getAction().equals("com.elvovik.peoplbrain.offline.service.downloaded")) {
				PeoplbrainTask task = null;
				if (intent.hasExtra("com.elvovik.peoplbrain.offline.service.downloaded.task")) task = intent.getParcelableExtra("com.elvovik.peoplbrain.offline.service.downloaded.task");
				// Only download tasks for HowTo objects are handled; the id leaves the sync set
				// and the row gets status 3.
				if (task != null && task.getType() == OfflineDatabase.ActionType.DOWNLOAD.getValue() && task.getObjectType().equals(HowTo.class.getSimpleName())) {
					if (getActivity() != null && getActivity() instanceof MainActivity) ((MainActivity) getActivity()).getSynchroniseOfflineIds().remove(Long.valueOf(task.getObjectId()));
					updateDownloadStatus(3, task.getObjectId());
				}
			} else if (intent.getAction().equals("com.elvovik.peoplbrain.offline.service.uploaded")) {
				if (intent.getExtras() != null) {
					PeoplbrainTask task = null;
					if (intent.hasExtra("com.elvovik.peoplbrain.offline.service.uploaded.task")) task = intent.getParcelableExtra("com.elvovik.peoplbrain.offline.service.uploaded.task");
					if (task != null && task.getType() == OfflineDatabase.ActionType.DOWNLOAD.getValue() && task.getObjectType().equals(HowTo.class.getSimpleName())) {
						if (getActivity() != null && getActivity() instanceof MainActivity) ((MainActivity) getActivity()).getSynchroniseOfflineIds().remove(Long.valueOf(task.getObjectId()));
						// Uploaded tasks are also filtered on the download action type; matching
						// rows get status 99.
						updateDownloadStatus(99, task.getObjectId());
					}
				}
			}
		}
	}
}
