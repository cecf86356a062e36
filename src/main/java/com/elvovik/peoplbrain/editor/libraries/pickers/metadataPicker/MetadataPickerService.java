/*
 * Background worker that loads the metadata entries of a requested type from SyncOffline, narrowed
 * by a name/value pair when both are known. It sends the list back as a local broadcast under
 * ACTION_METADATA_PICKER_RESULT. The last loaded list also stays in a field that a bound client
 * reads through SyncBinder.getInstance.
 */
package com.elvovik.peoplbrain.editor.libraries.pickers.metadataPicker;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvovik.peoplbrain.model.Metadata;
import com.elvovik.peoplbrain.offline.SyncOffline;
import com.elvovik.peoplbrain.player.libraries.offline.errorHandler.IntentErrorHandlerService;

import java.util.ArrayList;

public class MetadataPickerService extends IntentErrorHandlerService {

  public static final String ACTION_METADATA_PICKER_RESULT = "ACTION.METADATA.PICKER.RESULT";
  public static final String EXTRA_RESULT_METADATAS = "extra.result.metadatas";
  public static final String EXTRA_TYPE = "extra.metadata.type";
  public static final String EXTRA_NAME = "extra.metadata.name";
  public static final String EXTRA_VALUE = "extra.metadata.value";
  public static final String SERVICE_NAME = "MetadataPickerService";
  private final IBinder binder = new SyncBinder();

  /**
   * Request values persist in fields between intents, so an intent that omits EXTRA_NAME or
   * EXTRA_VALUE keeps the value from an earlier request handled by the same instance.
   */
  private String type = null;
  private String name = null;
  private String value = null;

  private ArrayList<Metadata> metadatas = null;

  public MetadataPickerService(String name) {
    super(name);
  }

  public MetadataPickerService() {
    super(SERVICE_NAME);
  }


  public class SyncBinder extends Binder {
    public MetadataPickerService getInstance() {
      return MetadataPickerService.this;
    }
  }


  @Override
  public IBinder onBind(Intent intent) {
    return binder;
  }

  @Override
  protected void onHandleIntent(@androidx.annotation.Nullable Intent intent) {
    super.onHandleIntent(intent);
    handleRequest(intent);
  }

  private void sendResult() {
    Intent returnIntent = new Intent();
    returnIntent.setAction(ACTION_METADATA_PICKER_RESULT);
    // The list goes in as a Serializable extra, matching the getSerializableExtra read in the
    // picker's receiver; it is null when the lookup returned null.
    returnIntent.putExtra(EXTRA_RESULT_METADATAS, metadatas);
    LocalBroadcastManager.getInstance(this).sendBroadcast(returnIntent);
  }

  private void handleRequest(Intent intent) {
    System.out.println("MetadataPickerService : starting..." + this);
    if (intent == null || intent.getExtras() == null) return;
    if (intent.getExtras().containsKey(EXTRA_TYPE)) {
      type = intent.getStringExtra(EXTRA_TYPE);
    }

    if (intent.getExtras().containsKey(EXTRA_NAME)) {
      name = intent.getStringExtra(EXTRA_NAME);
    }

    if (intent.getExtras().containsKey(EXTRA_VALUE)) {
      value = intent.getStringExtra(EXTRA_VALUE);
    }
    // Without a type, nothing is loaded and no broadcast is sent, so a waiting picker keeps its
    // loader up.
    if (type == null) return;

    // The filtered lookup runs only when both name and value are known; if either is missing, the
    // type-only lookup is used.
    if (name == null || value == null) {
      metadatas = SyncOffline.getInstance().getMetadatasForType(type);
    } else {
      metadatas = SyncOffline.getInstance().getMetadatasForType(type, name, value);
    }


    sendResult();
  }

  public void setMetadatas(ArrayList<Metadata> metadatas) {
    this.metadatas = metadatas;
  }

  public ArrayList<Metadata> getMetadatas() {
    return metadatas;
  }
}
