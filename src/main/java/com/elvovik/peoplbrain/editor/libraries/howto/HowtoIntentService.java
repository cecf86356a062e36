/*
 * A service that runs how-to operations against a remote HowToService and reports every outcome
 * through local broadcasts. For each intent, onHandleIntent first broadcasts a launched event and
 * then calls dispatchIntent. That method resets the request fields, reloads them from the extras,
 * builds a new HowToService from the client session, maps the action extra to a number and calls
 * one do* method. Each do* method attaches the current user, forwards only the fields that hold a
 * non-default value, executes the request, and broadcasts either a result under its own action or
 * an error carrying the exception. The request fields are shared between dispatchIntent and the
 * do* methods, so they hold meaning only within one onHandleIntent call.
 */
package com.elvovik.peoplbrain.editor.libraries.howto;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvovik.peoplbrain.bean.HowToSearch;
import com.elvovik.peoplbrain.client.PeoplbrainCollection;
import com.elvovik.peoplbrain.exception.PeoplbrainException;
import com.elvovik.peoplbrain.exception.PeoplbrainRequestException;
import com.elvovik.peoplbrain.model.HowTo;
import com.elvovik.peoplbrain.model.LockObject;
import com.elvovik.peoplbrain.model.PublishLog;
import com.elvovik.peoplbrain.player.libraries.client.PeoplbrainClientSession;
import com.elvovik.peoplbrain.player.libraries.offline.errorHandler.IntentErrorHandlerService;
import com.elvovik.peoplbrain.player.libraries.user.PeoplbrainUserSession;
import com.elvovik.peoplbrain.player.libraries.utils.GlobalUtils;
import com.elvovik.peoplbrain.service.HowToService;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The lowercase action.* constants are the values accepted under extra.howto.action, and the
 * uppercase ACTION.HOWTO.* constants are the actions of outgoing broadcasts. dispatchIntent and
 * the send methods repeat these strings as literals, so a constant changed here has to be changed
 * there as well.
 */
public class HowtoIntentService extends IntentErrorHandlerService {
   public static final String ACTION_ADD_OFFLINE = "action.add.offline";
   public static final String ACTION_FIND = "action.find";
   public static final String ACTION_FOLLOW = "action.follow";
   public static final String ACTION_GET = "action.get";
   public static final String ACTION_HOWTO_ADD_OFFLINE = "ACTION.HOWTO.ADD.OFFLINE";
   public static final String ACTION_HOWTO_ERROR = "ACTION.HOWTO.ERROR";
   public static final String ACTION_HOWTO_FIND = "ACTION.HOWTO.FIND";
   public static final String ACTION_HOWTO_GET = "ACTION.HOWTO.GET";
   public static final String ACTION_HOWTO_LAUNCHED = "ACTION.HOWTO.LAUNCHED";
   public static final String ACTION_HOWTO_LOCK = "ACTION.HOWTO.LOCK";
   public static final String ACTION_HOWTO_LOG = "ACTION.HOWTO.LOG";
   public static final String ACTION_HOWTO_REMOVE_OFFLINE = "ACTION.HOWTO.REMOVE.OFFLINE";
   public static final String ACTION_LOCK = "action.lock";
   public static final String ACTION_LOG = "action.log";
   public static final String ACTION_REMOVE_OFFLINE = "action.remove.offline";
   public static final String ACTION_UNFOLLOW = "action.unfollow";
   /**
    * Only the eight action.* values are handled. A missing key, a null value or any other string
    * runs no operation.
    */
   public static final String EXTRA_ACTION = "extra.howto.action";
   public static final String EXTRA_DIAPO_STATUS = "extra.howto.diapo.status";
   public static final String EXTRA_EDITABLE = "extra.howto.editable";
   public static final String EXTRA_HOWTO_ERRORS = "EXTRA.HOWTO";
   public static final String EXTRA_HOWTO_ID = "extra.howto.id";
   public static final String EXTRA_HOWTO_IDS = "extra.howto.ids";
   /**
    * Key of the payload in the add-offline, remove-offline, find, get, lock and log broadcasts.
    * The follow and unfollow broadcasts carry no payload.
    */
   public static final String EXTRA_HOWTO_OBJECT = "HowtoIntentService.Extra.object";
   public static final String EXTRA_LIMIT = "extra.howto.limit";
   public static final String EXTRA_QUERY = "extra.howto.query";
   public static final String EXTRA_REVISION_ID = "extra.howto.revision.id";
   public static final String EXTRA_SEARCH = "extra.howto.search";
   public static final String EXTRA_SESSION = "extra.howto.session";
   public static final String EXTRA_SORT = "extra.howto.sort";
   public static final String EXTRA_STATUS = "extra.howto.status";
   public static final String EXTRA_TRAINING_VERSION = "extra.howto.training.version";
   public static final String SERVICE_NAME = "HowtoIntentService";
   /**
    * onBind returns this object. LocalBinder declares no members, so a bound client receives a
    * plain Binder.
    */
   private final IBinder binder = new HowtoIntentService.LocalBinder();
   /**
    * A new instance replaces this on every dispatched intent with extras, before any do* method
    * runs. It stays null until the first such intent.
    */
   private HowToService howToService;
   /**
    * Null means the extra was absent. Every do* method that reads id also treats 0 as absent.
    */
   private Long id = null;
   /**
    * Only doFind reads this, and 0 means unset. It is loaded from the literal key
    * extra.howto.manufacturing.order.id.
    */
   private long manufacturingOrderId = 0L;
   private ArrayList<Long> ids = null;
   /**
    * A value of 0 keeps doFind from calling setLimit. doLog ignores this field.
    */
   private int limit = 0;
   private String query = null;
   private HowToSearch search = null;
   private String sort = null;
   private String status = null;
   private String diapoStatus = null;
   /**
    * Null means the extra was absent. An explicit false is still forwarded to the get request as
    * setEdit(false).
    */
   private Boolean editable = null;
   /**
    * Only true reaches the get request, so false and null behave the same.
    */
   private Boolean training = null;
   private long revisionId = 0L;

   /**
    * The framework creates services through a public no-argument constructor, so this one fixes
    * the worker name.
    */
   public HowtoIntentService() {
      super("HowtoIntentService");
   }

   public HowtoIntentService(String name) {
      super(name);
   }

   /**
    * If both ids and a non-zero id are present, both are set on the request. The broadcast payload
    * is the ids list when present, otherwise id, which may be null.
    */
   private void doAddOffline() {
      try {
         HowToService.AddOffline request = this.howToService.addOffline();
         request.setUserSession(PeoplbrainUserSession.getInstance().getUser(this));
         if(this.ids != null) {
            request.setIds(GlobalUtils.toLongArray(this.ids));
         }

         if(this.id != null && this.id != 0L) {
            request.setId(this.id);
         }

         request.execute();
         Serializable object = this.ids == null?this.id:this.ids;
         this.sendAddOfflineResult(object);
      } catch (PeoplbrainRequestException e) {
         e.printStackTrace();
         System.err.println("PEOPLBRAIN ERROR : " + e.getMessage());
         this.sendError(e);
      } catch (Exception e) {
         e.printStackTrace();
         System.out.println("ERROR : " + e.getMessage());
         this.sendError(e);
      }

   }

   /**
    * Each filter is sent only when it differs from its reset value. For example, limit 0 or a null
    * sort leaves the request's own default in place. This method catches PeoplbrainException where
    * the others catch PeoplbrainRequestException.
    */
   private void doFind() {
      try {
         HowToService.Find request = this.howToService.find();
         request.setUserSession(PeoplbrainUserSession.getInstance().getUser(this));
         if(this.sort != null) {
            request.setSort(this.sort);
         }

         if(this.limit != 0) {
            request.setLimit(this.limit);
         }

         if(this.query != null) {
            request.setQuery(this.query);
         }

         if(this.id != null && this.id != 0L) {
            request.setId(this.id);
         }

         if(this.search != null) {
            request.setSearch(this.search);
         }

         if(this.manufacturingOrderId != 0L) {
            request.setManufacturingOrderId(this.manufacturingOrderId);
         }

         // The raw collection is passed to sendFindResult, whose parameter is typed for HowTo
         // elements.
         PeoplbrainCollection result = request.execute();
         this.sendFindResult(result);
      } catch (PeoplbrainException e) {
         e.printStackTrace();
         System.err.println("PEOPLBRAIN ERROR : " + e.getMessage());
         this.sendError(e);
      } catch (Exception e) {
         e.printStackTrace();
         System.out.println("ERROR : " + e.getMessage());
         this.sendError(e);
      }

   }

   private void doFollow() {
      try {
         HowToService.AddToFavorites request = this.howToService.addToFavorites();
         request.setUserSession(PeoplbrainUserSession.getInstance().getUser(this));
         // Unlike the offline actions, ids is used without a null check. Follow therefore depends
         // on extra.howto.ids having been supplied on this intent.
         request.setIds(GlobalUtils.toLongArray(this.ids));
         request.execute();
         // Success broadcasts ACTION.HOWTO.FOLLOW with no payload, so a receiver has to keep track
         // of which ids it asked to follow.
         this.sendFollowResult();
      } catch (PeoplbrainRequestException e) {
         e.printStackTrace();
         System.err.println("PEOPLBRAIN ERROR : " + e.getMessage());
         this.sendError(e);
      } catch (Exception e) {
         e.printStackTrace();
         System.out.println("ERROR : " + e.getMessage());
         this.sendError(e);
      }

   }

   /**
    * This method fetches a how-to by id. A revision is requested only when revisionId is non-zero,
    * and the training version only when training is true.
    */
   private void doGet() {
      try {
         HowToService.Get request = this.howToService.get();
         request.setUserSession(PeoplbrainUserSession.getInstance().getUser(this));
         if(this.id != null && this.id != 0L) {
            request.setId(this.id);
         }

         if(this.status != null) {
            request.setStatus(this.status);
         }

         if(this.editable != null) {
            request.setEdit(this.editable);
         }

         if(this.revisionId != 0L) {
            request.setRevisionId(this.revisionId);
         }

         if(this.training != null && this.training) {
            request.setTraining(true);
         }

         // The returned collection is broadcast as ACTION.HOWTO.GET under the shared payload key.
         PeoplbrainCollection result = request.execute();
         this.sendGetResult(result);
      } catch (PeoplbrainRequestException e) {
         e.printStackTrace();
         System.err.println("PEOPLBRAIN ERROR : " + e.getMessage());
         this.sendError(e);
      } catch (Exception e) {
         e.printStackTrace();
         System.out.println("ERROR : " + e.getMessage());
         this.sendError(e);
      }

   }

   /**
    * The request is sent without an id when id is null or 0. The LockObject returned is broadcast
    * as ACTION.HOWTO.LOCK.
    */
   private void doLock() {
      try {
         HowToService.Lock request = this.howToService.lock();
         request.setUserSession(PeoplbrainUserSession.getInstance().getUser(this));
         if(this.id != null && this.id != 0L) {
            request.setId(this.id);
         }

         LockObject result = request.execute();
         this.sendLockResult(result);
         Log.i("Log", "success");
      } catch (PeoplbrainRequestException e) {
         e.printStackTrace();
         System.err.println("PEOPLBRAIN ERROR : " + e.getMessage());
         this.sendError(e);
      } catch (Exception e) {
         e.printStackTrace();
         System.out.println("ERROR : " + e.getMessage());
         this.sendError(e);
      }

   }

   /**
    * This method fetches publish logs for a how-to. The status extra is forwarded as the
    * publication status here rather than as a plain status.
    */
   private void doLog() {
      try {
         HowToService.Log request = this.howToService.log();
         request.setUserSession(PeoplbrainUserSession.getInstance().getUser(this));
         if(this.id != null && this.id != 0L) {
            request.setId(this.id);
         }

         // Set on every call, regardless of the intent's extras.
         request.setHowto(true);
         if(this.status != null) {
            request.setPublicationStatus(this.status);
         }

         if(this.diapoStatus != null) {
            request.setDiapoStatus(this.diapoStatus);
         }

         // Forced to 0 even when extra.howto.limit was sent, since the limit field is not
         // consulted here.
         request.setLimit(0);
         PeoplbrainCollection result = request.execute();
         this.sendLogResult(result);
         Log.i("Log", "success");
      } catch (PeoplbrainRequestException e) {
         e.printStackTrace();
         System.err.println("PEOPLBRAIN ERROR : " + e.getMessage());
         this.sendError(e);
      } catch (Exception e) {
         e.printStackTrace();
         System.out.println("ERROR : " + e.getMessage());
         this.sendError(e);
      }

   }

   /**
    * This method follows the same steps as doAddOffline but calls removeOffline and broadcasts
    * ACTION.HOWTO.REMOVE.OFFLINE.
    */
   private void doRemoveOffline() {
      try {
         HowToService.RemoveOffline request = this.howToService.removeOffline();
         request.setUserSession(PeoplbrainUserSession.getInstance().getUser(this));
         if(this.ids != null) {
            request.setIds(GlobalUtils.toLongArray(this.ids));
         }

         if(this.id != null && this.id != 0L) {
            request.setId(this.id);
         }

         request.execute();
         // For example, with ids [3, 4] and id 7 the payload is [3, 4]. With no ids and id 7 it is
         // 7.
         Serializable object = this.ids == null?this.id:this.ids;
         this.sendRemoveOfflineResult(object);
      } catch (PeoplbrainRequestException e) {
         e.printStackTrace();
         System.err.println("PEOPLBRAIN ERROR : " + e.getMessage());
         this.sendError(e);
      } catch (Exception e) {
         e.printStackTrace();
         System.out.println("ERROR : " + e.getMessage());
         this.sendError(e);
      }

   }

   /**
    * Calls removeToFavorites with ids passed unconditionally, as doFollow does. Success broadcasts
    * ACTION.HOWTO.UNFOLLOW with no payload.
    */
   private void doUnfollow() {
      try {
         HowToService.RemoveFromFavorites request = this.howToService.removeToFavorites();
         request.setUserSession(PeoplbrainUserSession.getInstance().getUser(this));
         request.setIds(GlobalUtils.toLongArray(this.ids));
         request.execute();
         this.sendUnfollowResult();
      } catch (PeoplbrainRequestException e) {
         e.printStackTrace();
         System.err.println("PEOPLBRAIN ERROR : " + e.getMessage());
         this.sendError(e);
      } catch (Exception e) {
         e.printStackTrace();
         System.out.println("ERROR : " + e.getMessage());
         this.sendError(e);
      }

   }

   /**
    * With a null intent or no extras, nothing is reset, no service is created and no operation
    * runs. Only the launched broadcast from onHandleIntent is sent.
    */
   private void dispatchIntent(Intent intent) {
      System.out.println("HowtoService : starting..." + this);
      if(intent != null && intent.getExtras() != null) {
         // -1 matches no case below, so an unrecognised action name runs nothing and sends no
         // result or error.
         byte action = -1;
         // Every field is reset first, then assigned only when its key is present, so a value
         // from an earlier intent never carries over to a later intent that omits the key.
         this.limit = 0;
         this.query = null;
         this.search = null;
         this.sort = null;
         this.status = null;
         this.diapoStatus = null;
         this.editable = null;
         this.id = null;
         this.manufacturingOrderId = 0L;
         this.revisionId = 0L;
         this.training = null;
         this.ids = null;
         if(intent.getExtras().containsKey("extra.howto.limit")) {
            this.limit = intent.getIntExtra("extra.howto.limit", 0);
         }

         if(intent.getExtras().containsKey("extra.howto.query")) {
            this.query = intent.getStringExtra("extra.howto.query");
         }

         if(intent.getExtras().containsKey("extra.howto.search")) {
            // A value of another type throws ClassCastException here, outside every do* method's
            // try block, so no error broadcast is sent.
            this.search = (HowToSearch)intent.getSerializableExtra("extra.howto.search");
         }

         if(intent.getExtras().containsKey("extra.howto.sort")) {
            this.sort = intent.getStringExtra("extra.howto.sort");
         }

         if(intent.getExtras().containsKey("extra.howto.status")) {
            this.status = intent.getStringExtra("extra.howto.status");
         }

         if(intent.getExtras().containsKey("extra.howto.diapo.status")) {
            this.diapoStatus = intent.getStringExtra("extra.howto.diapo.status");
         }

         // The containsKey check keeps editable null when the key is absent. Without it,
         // getBooleanExtra would yield false and doGet would always call setEdit.
         if(intent.getExtras().containsKey("extra.howto.editable")) {
            this.editable = intent.getBooleanExtra("extra.howto.editable", false);
         }

         if(intent.getExtras().containsKey("extra.howto.id")) {
            // An explicit 0 is stored as 0L, which every do* method then treats the same as a
            // missing id.
            this.id = intent.getLongExtra("extra.howto.id", 0L);
         }

         if(intent.getExtras().containsKey("extra.howto.manufacturing.order.id")) {
            this.manufacturingOrderId = intent.getLongExtra("extra.howto.manufacturing.order.id", 0L);
         }

         if(intent.getExtras().containsKey("extra.howto.revision.id")) {
            this.revisionId = intent.getLongExtra("extra.howto.revision.id", 0L);
         }

         if(intent.getExtras().containsKey("extra.howto.training.version")) {
            this.training = intent.getBooleanExtra("extra.howto.training.version", false);
         }

         if(intent.getExtras().containsKey("extra.howto.ids")) {
            // The cast is unchecked for element type, and an extra of another class throws
            // ClassCastException before any request runs.
            this.ids = (ArrayList)intent.getSerializableExtra("extra.howto.ids");
         }

         // Built even when the action key is missing, so a service instance is created for every
         // intent that has extras.
         this.howToService = new HowToService(PeoplbrainClientSession.getInstance().getClient(this));
         if(intent.getExtras().containsKey("extra.howto.action")) {
            String actionName = intent.getExtras().getString("extra.howto.action");
            if(actionName != null) {
               // Names are mapped to numbers first, and the second switch dispatches on the
               // number. The numbers are not in the order of the cases, for example find is 0 and
               // lock is 7.
               switch(actionName) {
               case "action.add.offline":
                  action = 4;
                  break;
               case "action.unfollow":
                  action = 3;
                  break;
               case "action.remove.offline":
                  action = 5;
                  break;
               case "action.follow":
                  action = 2;
                  break;
               case "action.find":
                  action = 0;
                  break;
               case "action.lock":
                  action = 7;
                  break;
               case "action.get":
                  action = 1;
                  break;
               case "action.log":
                  action = 6;
                  break;
               }

               switch(action) {
               case 0:
                  Log.i("HowtoIntentService", "ACTION_FIND");
                  this.doFind();
                  break;
               case 1:
                  Log.i("HowtoIntentService", "ACTION_GET");
                  this.doGet();
                  break;
               case 2:
                  Log.i("HowtoIntentService", "ACTION_FOLLOW");
                  this.doFollow();
                  break;
               case 3:
                  Log.i("HowtoIntentService", "ACTION_UNFOLLOW");
                  this.doUnfollow();
                  break;
               case 4:
                  Log.i("HowtoIntentService", "ACTION_ADD_OFFLINE");
                  this.doAddOffline();
                  break;
               case 5:
                  Log.i("HowtoIntentService", "ACTION_REMOVE_OFFLINE");
                  this.doRemoveOffline();
                  break;
               case 6:
                  Log.i("HowtoIntentService", "ACTION_LOG");
                  this.doLog();
                  break;
               case 7:
                  Log.i("HowtoIntentService", "ACTION_LOCK");
                  this.doLock();
               }

            }
         }
      }
   }

   /**
    * All send methods use LocalBroadcastManager, so only receivers registered with it inside this
    * app see the broadcasts.
    */
   private void sendAddOfflineResult(Serializable objects) {
      Log.i("HowtoIntentService", "sendAddOfflineResult");
      Intent intent = new Intent();
      intent.setAction("ACTION.HOWTO.ADD.OFFLINE");
      intent.putExtra("HowtoIntentService.Extra.object", objects);
      LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
   }

   /**
    * An Exception can travel as a Serializable extra because Throwable implements Serializable.
    * Receivers read it under EXTRA.HOWTO, with action ACTION.HOWTO.ERROR.
    */
   private void sendError(Exception exceptions) {
      Intent errorIntent = new Intent();
      errorIntent.setAction("ACTION.HOWTO.ERROR");
      errorIntent.putExtra("EXTRA.HOWTO", exceptions);
      LocalBroadcastManager.getInstance(this).sendBroadcast(errorIntent);
   }

   private void sendFindResult(PeoplbrainCollection<HowTo> collection) {
      Log.i("HowtoIntentService", "sendFindObjects");
      Intent intent = new Intent();
      intent.setAction("ACTION.HOWTO.FIND");
      intent.putExtra("HowtoIntentService.Extra.object", collection);
      LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
   }

   private void sendFollowResult() {
      Log.i("HowtoIntentService", "sendFollowResult");
      Intent intent = new Intent();
      intent.setAction("ACTION.HOWTO.FOLLOW");
      LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
   }

   private void sendGetResult(PeoplbrainCollection<HowTo> collections) {
      Log.i("HowtoIntentService", "sendGetObjects");
      Intent intent = new Intent();
      intent.setAction("ACTION.HOWTO.GET");
      intent.putExtra("HowtoIntentService.Extra.object", collections);
      LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
   }

   private void sendRemoveOfflineResult(Serializable objects) {
      Log.i("HowtoIntentService", "sendRemoveOfflineResult");
      Intent intent = new Intent();
      intent.setAction("ACTION.HOWTO.REMOVE.OFFLINE");
      intent.putExtra("HowtoIntentService.Extra.object", objects);
      LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
   }

   /**
    * Sent for every handled intent, before any result or error, including intents without extras
    * or with an unknown action.
    */
   private void sendLaunched() {
      Intent intent = new Intent();
      intent.setAction("ACTION.HOWTO.LAUNCHED");
      LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
   }

   private void sendLockResult(LockObject lock) {
      Log.i("HowtoIntentService", "sendLogObjects");
      Intent intent = new Intent();
      intent.setAction("ACTION.HOWTO.LOCK");
      intent.putExtra("HowtoIntentService.Extra.object", lock);
      LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
   }

   private void sendLogResult(PeoplbrainCollection<PublishLog> collection) {
      Log.i("HowtoIntentService", "sendLogObjects");
      Intent intent = new Intent();
      intent.setAction("ACTION.HOWTO.LOG");
      intent.putExtra("HowtoIntentService.Extra.object", collection);
      LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
   }

   private void sendUnfollowResult() {
      Log.i("HowtoIntentService", "sendUnFollowResult");
      Intent intent = new Intent();
      intent.setAction("ACTION.HOWTO.UNFOLLOW");
      LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
   }

   @Override
   public IBinder onBind(Intent intent) {
      return this.binder;
   }

   /**
    * The order is super first, then the launched broadcast, then the dispatch. A receiver
    * therefore always sees ACTION.HOWTO.LAUNCHED before the matching result or error broadcast.
    */
   @Override
   protected void onHandleIntent(Intent intent) {
      super.onHandleIntent(intent);
      this.sendLaunched();
      this.dispatchIntent(intent);
   }

   /**
    * This class has no members, so binding exposes no methods of this service.
    */
   private class LocalBinder extends Binder {
   }
}
