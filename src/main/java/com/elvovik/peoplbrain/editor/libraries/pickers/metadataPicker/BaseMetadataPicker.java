/*
 * Base activity for choosing metadata entries of one configured type. onCreate reads the
 * MetadataConfig and the how-to's existing metadata from the intent, wires the toolbar, search box
 * and buttons, and registers a local broadcast receiver. Subclasses then call
 * startMetadataService, which launches MetadataPickerService. The service answers with a local
 * broadcast that MetadataBroadcast hands to showMetadatas, which sorts the list, fills the adapter
 * and hides the loader. Results go back as RESULT_OK intents carrying the config plus either the
 * chosen data or a reset flag.
 */
package com.elvovik.peoplbrain.editor.libraries.pickers.metadataPicker;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvovik.peoplbrain.bean.MetadataList;
import com.elvovik.peoplbrain.editor.R;
import com.elvovik.peoplbrain.editor.libraries.pickers.basePicker.RecyclerViewClickListener;
import com.elvovik.peoplbrain.editor.libraries.pickers.metadataPicker.adapters.MetadataAdapter;
import com.elvovik.peoplbrain.editor.libraries.utils.MetadataConfig;
import com.elvovik.peoplbrain.editor.libraries.utils.SearchHandler;
import com.elvovik.peoplbrain.model.Metadata;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public abstract class BaseMetadataPicker extends AppCompatActivity implements SearchView.OnQueryTextListener, RecyclerViewClickListener {

  /**
   * EXTRA_METADATAS, EXTRA_HOWTO_METADATAS and EXTRA_OBJECT are read from the launching intent;
   * EXTRA_CONFIGURATION, EXTRA_RESULT_DATA and EXTRA_RESULT_DATA_RESET are written into the result
   * intent.
   */
  public static final String EXTRA_METADATAS = "peoplbrain.select.extra.METADATAS";
  public static final String EXTRA_HOWTO_METADATAS = "peoplbrain.select.extra.HOWTO_METADATAS";
  public static final String EXTRA_OBJECT = "peoplbrain.select.extra.OBJECT";
  public static final String EXTRA_CONFIGURATION = "peoplbrain.select.extra.EXTRA.CONFIGURATION";
  public static final String EXTRA_RESULT_DATA = "peoplbrain.select.extra.EXTRA.RESULT.DATA";
  public static final String EXTRA_RESULT_DATA_RESET = "peoplbrain.select.extra.EXTRA.RESULT.DATA.RESET";


  // Manage Service
  private MetadataPickerService pickerService;
  /**
   * On connection, a list the service already holds is shown at once; otherwise the loader stays
   * visible and the no-result text stays hidden until the broadcast arrives.
   */
  private final ServiceConnection serviceConnection =
      new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
          MetadataPickerService.SyncBinder binder =
              (MetadataPickerService.SyncBinder) service;
          pickerService = binder.getInstance();
          if(pickerService.getMetadatas() != null) {
            final ArrayList<Metadata> metadatas = pickerService.getMetadatas();
            showMetadatas(metadatas);
          } else {
            if (loaderLayout != null) {
              loaderLayout.setVisibility(View.VISIBLE);
            }
            if(noResultView != null) {
              noResultView.setVisibility(View.GONE);
            }
          }
          // Set only once the connection exists, so onStop unbinds only what was bound.
          serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
          serviceBound = false;
        }
      };
  private MetadataBroadcast broadcastReceiver;

  /**
   * Sorts in place by the "name" field, ignoring case, then feeds the same list into both the
   * adapter's items and its originals. The current search text is applied again, so a list that
   * arrives after the user typed is already filtered. An empty list only shows the no-result text.
   * The loader is hidden in both cases, since any delivered list, even an empty one, ends the
   * wait.
   */
  private void showMetadatas(final ArrayList<Metadata> metadatas) {
    Collections.sort(metadatas, new Comparator<Metadata>() {
      @Override
      public int compare(Metadata metadata, Metadata t1) {
        return metadata.get("name").compareToIgnoreCase(t1.get("name"));
      }
    });
    if (metadatas.size() > 0) {
      getAdapter().addItems(metadatas);
      getAdapter().addOriginals(metadatas);
      if (searchView != null && searchView.getQuery() != null) {
        getAdapter().getFilter().filter(searchView.getQuery());
      }
    } else {
      if (noResultView != null) {
        noResultView.setVisibility(View.VISIBLE);
      }
    }
    if (loaderLayout != null) {
      loaderLayout.setVisibility(View.GONE);
    }
  }

  private void registerBroadcast() {
      broadcastReceiver = new MetadataBroadcast();
      registerResultReceiver();
  }

  /**
   * Cancel and Up finish without setResult, so the caller gets RESULT_CANCELED. Reset instead
   * answers RESULT_OK with the config and EXTRA_RESULT_DATA_RESET set to true, and carries no
   * selection data.
   */
  private void returnReset() {
    Intent intent = new Intent();
    intent.putExtra(EXTRA_CONFIGURATION, config);
    intent.putExtra(EXTRA_RESULT_DATA_RESET, true);
    setResult(Activity.RESULT_OK, intent);
    finish();
  }

  public class MetadataBroadcast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      // Only the picker-result action carrying the metadata extra is handled. A null list in that
      // extra, which the service sends when its lookup returned null, is ignored and leaves the
      // loader up.
      if (intent != null && intent.getAction() != null && intent.getAction().equals(MetadataPickerService.ACTION_METADATA_PICKER_RESULT) && intent.hasExtra(MetadataPickerService.EXTRA_RESULT_METADATAS)) {
        final ArrayList<Metadata> metadatas = (ArrayList<Metadata>) intent.getSerializableExtra(MetadataPickerService.EXTRA_RESULT_METADATAS);
        if (metadatas != null) {
          showMetadatas(metadatas);
        }
      }
    }
  }

  /**
   * Hooks each concrete picker supplies: the row view holder class, the search hint, the adapter,
   * the name filter and the validate action that builds the result.
   */
  public abstract Class getItemViewHolder();

  protected abstract String getHintSearchView();

  protected abstract MetadataAdapter getAdapter();

  public abstract ArrayList<Metadata> filterListing(ArrayList<Metadata> os, CharSequence searchText);

  protected abstract void onClickValidate();

  private TextView noResultView;

  private void initSearchView() {
    searchView = (SearchView) findViewById(R.id.search_view);
    if (searchView != null) {
      searchView.setQueryHint(getHintSearchView());
      searchView.clearFocus();
      searchView.setOnQueryTextListener(this);
      // Kept so showProgress can hide the close button while the spinner shows and hideProgress
      // can bring it back.
      searchCloseButton = (ImageView) searchView.findViewById(R.id.search_close_btn);
    }
  }

  private ProgressBar progressBar;

  private void showProgress() {
    if (progressBar != null) {
      progressBar.setVisibility(View.VISIBLE);
    }
    if (searchCloseButton != null) {
      searchCloseButton.setVisibility(View.INVISIBLE);
    }
  }

  private void hideProgress() {
    if (progressBar != null) {
      progressBar.setVisibility(View.INVISIBLE);
    }
    if (searchCloseButton != null) {
      searchCloseButton.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Message code for a pending delayed search; removeMessages uses it to drop a search that newer
   * text replaces.
   */
  private static final int SEARCH_CONTENT = 100;


  private final SearchHandler searchHandler = new SearchHandler(this);
  private LinearLayout loaderLayout;


  private void registerResultReceiver() {
    if (broadcastReceiver != null) {
      IntentFilter filter = new IntentFilter();
      filter.addAction(MetadataPickerService.ACTION_METADATA_PICKER_RESULT);
      // Registered through LocalBroadcastManager, so only broadcasts sent inside this app process
      // reach the receiver; onDestroy unregisters it.
      LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, filter);
    }
  }

  private void unregisterResultReceiver() {
    if (broadcastReceiver != null) {
      LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.peoplbrain_editor_base_metadata_picker_activity);
    // Touches outside the window do not close the picker when it is shown as a dialog.
    setFinishOnTouchOutside(false);

    // A missing config or a missing how-to metadata list closes the picker; without the config,
    // startMetadataService has no type to request.
    if (getIntent() != null && getIntent().getExtras() != null) {
      if (getIntent().getExtras().getSerializable(EXTRA_OBJECT) != null) {
        config = (MetadataConfig) getIntent().getExtras().getSerializable(EXTRA_OBJECT);
      } else {
        finish();
      }
      if (getIntent().getExtras().getSerializable(EXTRA_HOWTO_METADATAS) != null) {
        metadatas = (ArrayList<Metadata>) getIntent().getExtras().getSerializable(EXTRA_HOWTO_METADATAS);
      } else {
        finish();
      }
    }

    Toolbar toolbar = (Toolbar) findViewById(R.id.base_picker_activity_toolbar);
    if (toolbar != null) {
      setSupportActionBar(toolbar);
    }

    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setDisplayShowTitleEnabled(false);
      getSupportActionBar().setHomeButtonEnabled(true);
    }

    initSearchView();

    RecyclerView recyclerView = (RecyclerView) findViewById(R.id.base_picker_activity_listview);

    progressBar = (ProgressBar) findViewById(R.id.search_progress_bar);
    loaderLayout = (LinearLayout) findViewById(R.id.loader_request);

    Button validate = (Button) findViewById(R.id.button_validate);
    if (validate != null) {
      validate.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          onClickValidate();
        }
      });
    }

    Button cancel = (Button) findViewById(R.id.button_cancel);
    if (cancel != null) {
      cancel.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          finish();
        }
      });
    }

    Button reset = (Button) findViewById(R.id.button_reset);
    if (reset != null) {
      reset.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          returnReset();
        }
      });
    }

    noResultView = (TextView) findViewById(R.id.no_result_textview);
    if (noResultView != null) {
      noResultView.setVisibility(View.GONE);
    }

    registerBroadcast();

    loaderLayout.setVisibility(View.VISIBLE);

    // Starts with the search spinner hidden and the close button visible.
    hideProgress();

    // The subclasses' getAdapter creates the adapter into this same shared field on its first call
    // and returns that instance afterwards.
    adapter = getAdapter();
    recyclerView.setAdapter(adapter);
    recyclerView.setLayoutManager(new LinearLayoutManager(this));
  }

  private ArrayList<Metadata> metadatas = null;
  MetadataConfig config;

  @Override
  protected void onDestroy() {
    super.onDestroy();
    unregisterResultReceiver();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        searchView.clearFocus();
        finish();
        break;
      default:
        break;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public boolean onQueryTextChange(String newText) {
    // Debounces typing. Each keystroke drops the pending message, so only text left unchanged for
    // 750 ms is searched. Empty text drops any pending search, clears the filter and hides the
    // progress indicator.
    if (newText != null && newText.length() > 0) {
      showProgress();
      searchHandler.removeMessages(SEARCH_CONTENT);
      searchHandler.sendMessageDelayed(searchHandler.obtainMessage(SEARCH_CONTENT, newText), SearchHandler.DEFAULT_AUTOCOMPLETE_DELAY);
    } else {
      searchHandler.removeMessages(SEARCH_CONTENT);
      getAdapter().getFilter().filter("");
      hideProgress();
    }
    return false;
  }

  private ImageView searchCloseButton = null;
  MetadataAdapter adapter;
  private SearchView searchView = null;

  @Override
  protected void onStop() {
    super.onStop();
    // The flag guards unbindService, which throws when the connection is not bound. It is reset so
    // a second stop does not unbind again.
    if (serviceBound) {
      unbindService(serviceConnection);
      serviceBound = false;
    }
  }

  private boolean serviceBound = false;

  /**
   * Needs config and metadatas from onCreate, so subclasses call it after super.onCreate. When the
   * config has a having-type, the request is narrowed by the first existing entry of that type:
   * EXTRA_NAME gets getHavingKeyCompare and EXTRA_VALUE gets that entry's value under
   * getHavingTypeKey. For example, if that entry holds "42" under the key, the service is asked
   * for the type's entries matching that name and "42". When no entry has that type, the empty
   * state is shown and no service is started.
   */
  void startMetadataService() {
    final Intent intent = new Intent(this, MetadataPickerService.class);
    intent.putExtra(MetadataPickerService.EXTRA_TYPE, config.getType());

    if (config.getHavingType() != null) {
      MetadataList tmp = new MetadataList();
      tmp.addAll(metadatas);
      ArrayList<Metadata> metadatasTmp = (ArrayList<Metadata>) tmp.findByType(config.getHavingType());
      if(metadatasTmp == null) return;
      if (metadatasTmp.size() <= 0) {
        showMetadatas(metadatasTmp);
        return;
      }
      intent.putExtra(MetadataPickerService.EXTRA_NAME, config.getHavingKeyCompare());
      intent.putExtra(MetadataPickerService.EXTRA_VALUE, tmp.findByType(config.getHavingType()).get(0).get(config.getHavingTypeKey()));
    }

    startService(intent);
  }

}
