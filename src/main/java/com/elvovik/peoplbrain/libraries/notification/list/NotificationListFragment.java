/*
 * Shows the current user's notifications as a single-column paged list, built on
 * InfiniteScrollFragment. Each page is fetched from NotificationService only while the device is
 * online. Dismissing an item starts NotificationIntentService with a hide action. A
 * LocalBroadcastManager receiver, registered in onCreate and unregistered in onDestroy, turns the
 * hide and error actions into snackbars. The mark-as-read menu item opens
 * NotificationReadAllActivity for a result: OK refreshes the list, and cancel shows the
 * delete-error snackbar.
 */
package com.elvovik.peoplbrain.libraries.notification.list;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcEvent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvovik.peoplbrain.client.PeoplbrainCollection;
import com.elvovik.peoplbrain.exception.PeoplbrainException;
import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.libraries.activities.MainActivity;
import com.elvovik.peoplbrain.libraries.infinitescroll.InfiniteScrollFragment;
import com.elvovik.peoplbrain.libraries.infinitescroll.view.NotificationItemViewHolder;
import com.elvovik.peoplbrain.libraries.notification.NotificationIntentService;
import com.elvovik.peoplbrain.libraries.notification.NotificationReadAllActivity;
import com.elvovik.peoplbrain.model.Notification;
import com.elvovik.peoplbrain.offline.UtilsOffline;
import com.elvovik.peoplbrain.player.libraries.client.PeoplbrainClientSession;
import com.elvovik.peoplbrain.player.libraries.user.PeoplbrainUserSession;
import com.elvovik.peoplbrain.player.libraries.utils.GlobalUtils;
import com.elvovik.peoplbrain.service.NotificationService;
import com.google.android.material.snackbar.Snackbar;

public class NotificationListFragment extends InfiniteScrollFragment
{
    /**
     * getViewType(Class) and getItemViewHolder(int) both use this id, so Notification maps to
     * NotificationItemViewHolder both ways. If the superclass returned 4 for another class,
     * getItemViewHolder(int) would hand that class the notification holder.
     */
    public static final int VIEW_TYPE_NOTIFICATION = 4;
    /**
     * MIME type of the single record that createNdefMessage builds.
     */
    public static final String NFC_KEY = "application/com.elvovik.peoplbrain.libraries.notifications";
    //RECEIVER FOR THE NOTIFICATION HIDE / ERROR ACTIONS
    private NotificationBroadcastReceiver receiver;
    //REQUEST CODE
    private int actionRequestCode = 1587;

    /**CONSTRUCTOR**/
    public NotificationListFragment()
    {
        // Sets inherited settings: no drawer, a home back button, and a page size of 25 that
        // executeTask casts to int and sends as the request limit.
        hasDrawerLayout = false;
        hasHomeBackButton = true;
        setItemsPerPage(25f);
    }

    @Override
    public int getLayoutRes()
    {
        return R.layout.peoplbrain_libraries_notifications_list_view;
    }
    @Override
    public int getListRes()
    {
        return R.id.listView;
    }
    @Override
    public int getActionBarRes()
    {
        return R.menu.menu_notification;
    }

    /**RECEIVER UTILS**/
    private void registerNotificationReceiver()
    {
        // The receiver is only non-null once onCreate has built it, and getContext() is null while
        // the fragment is detached; in either case nothing is registered.
        if(receiver !=null && getContext()!=null)
        {
            //REGISTER A LOCAL RECEIVER ON THE HIDE AND ERROR ACTIONS
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("ACTION.NOTIFICATION.HIDE");
            intentFilter.addAction("ACTION.NOTIFICATION.ERROR");
            // This is a LocalBroadcastManager registration, so only intents sent through
            // LocalBroadcastManager in this process reach the receiver.
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver,intentFilter);
        }
    }
    private void unregisterNotificationReceiver()
    {
        // The instance must be the same receiver object that was registered, which holds because
        // the field is assigned only in onCreate.
        if(receiver !=null && getContext()!=null)
        {
            // UNREGISTER THE LOCAL RECEIVER
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
        }
    }

    /******************* DEFAULT METHODS *******************/

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setPageName(getString(R.string.peoplbrain_notifications));
        // The receiver must exist before registerNotificationReceiver runs, because that method
        // silently skips a null receiver.
        this.receiver= new NotificationBroadcastReceiver();
        registerNotificationReceiver();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        //UNREGISTER THE LOCAL RECEIVER
        unregisterNotificationReceiver();
    }

    @Override
    public Class getDefaultObjectType()
    {
        return Notification.class;
    }

    @Override
    public int getItemColumnCount(Class objClass)
    {
        return 1;
    }

    @Override
    public PeoplbrainCollection<Object> executeTask() throws PeoplbrainException
    {
        PeoplbrainCollection<Object> collection = new PeoplbrainCollection<>();
        // When offline, the empty collection below is returned instead of calling the service.
        if (UtilsOffline.isOnline(getActivity()))
        {
            // The cast through the raw PeoplbrainCollection type lets the service's result be
            // returned as PeoplbrainCollection<Object>, unchecked. Each request asks for page
            // getPage() with up to 25 items.
            return (PeoplbrainCollection<Object>) (PeoplbrainCollection) new NotificationService(PeoplbrainClientSession.getInstance()
                                                                  .getClient(getContext()))
            .find()
            .setUserSession(PeoplbrainUserSession.getInstance().getUser(getContext()))
            .setPage(getPage())
            .setLimit((int) getItemsPerPage())
            .setCallbackParameterContext(getContext())
            .execute();
        }
        return collection;
    }

    @Override
    protected void showResult(PeoplbrainCollection collection)
    {
        //NOTHING
    }

    @Override
    protected void onLoadStart()
    {
        //NOTHING
    }

    @Override
    public void onClick(View view, int position, boolean onLongClick)
    {
        //NOTHING
    }

    @Override
    public Class getItemViewHolder(Class clazz)
    {
        // Class-keyed lookup; it pairs with the view-type lookup below, so both must agree on
        // NotificationItemViewHolder.
        if (clazz.equals(Notification.class))
        {
            return NotificationItemViewHolder.class;
        }
        return super.getItemViewHolder(clazz);
    }
    @Override
    public int getViewType(Class clazz)
    {
        if (clazz.equals(Notification.class))
        {
            return VIEW_TYPE_NOTIFICATION;
        }
        return super.getViewType(clazz);
    }
    @Override
    public Class getItemViewHolder(int viewType)
    {
        if (viewType == VIEW_TYPE_NOTIFICATION)
        {
            return NotificationItemViewHolder.class;
        }
        return super.getItemViewHolder(viewType);
    }

    @Override
    protected void dismissItem(Object object)
    {
        // Only Notification objects are dismissed; other objects are ignored. The service gets the
        // hide action and the notification id as extras.
        if (object instanceof Notification)
        {
            if (getContext() != null)
            {
                Intent intent = new Intent(getContext(), NotificationIntentService.class);
                intent.putExtra("extra.notification.action", "action.hide");
                intent.putExtra("extra.notification.id", ((Notification) object).getId());
                getContext().startService(intent);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.action_mark_as_read)
        {
            if(getContext()!=null)
            {
                Intent intent = new Intent(getContext(),NotificationReadAllActivity.class);
                // The result comes back to onActivityResult, which matches it by
                // actionRequestCode.
                startActivityForResult(intent,actionRequestCode);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**NFC METHODS**/
    @Override
    public NdefMessage createNdefMessage(NfcEvent event)
    {
        // The payload is this fixed text, not list data. String.getBytes() uses the platform
        // default charset. The record is built by the inherited createNfcRecord.
        String notification="NOTIFICATIONS NFC !!";
        System.out.println("NFC : CREATE : "+notification);
        return new NdefMessage(new NdefRecord[]{createNfcRecord(NFC_KEY,notification.getBytes())});
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        System.out.println("PEOPLBRAIN- HOWTOFRAGMENT RESULT ; "+requestCode+" -- "+resultCode+" +++ "+data);
        // Other request codes are ignored. RESULT_OK reloads the list, RESULT_CANCELED shows the
        // delete-error snackbar, and any other result code does nothing.
        if(requestCode==actionRequestCode)
        {
            if(resultCode==Activity.RESULT_OK)
            {
                refreshList();
            }
            else if(resultCode==Activity.RESULT_CANCELED)
            {
                if(getContext()!=null)
                {
                    // The cast requires the hosting activity to be a MainActivity, or a
                    // ClassCastException follows. The snackbar is anchored to the list view found
                    // by getListRes().
                    GlobalUtils.displayNeutralSnackBar(
                            ((MainActivity) getContext()).findViewById(getListRes()),
                            getContext(),
                            getContext().getResources().getString(R.string.peoplbrain_notification_error_delete),
                            Snackbar.LENGTH_LONG);
                }
            }
        }
    }

    /**********************************************************************************/
    /**BROADCAST RECEIVER MANAGEMENT**/
    /**********************************************************************************/
    public class NotificationBroadcastReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // As an inner class, the receiver reads the enclosing fragment's getContext(), not the
            // context passed to onReceive.
            if ((intent != null) && (intent.getAction() != null))
            {
                //THE NOTIFICATION HAS BEEN HIDDEN
                if (intent.getAction().equals("ACTION.NOTIFICATION.HIDE"))
                {
                    // A broadcast arriving while the fragment is detached is dropped without a
                    // snackbar.
                    if(getContext()==null)
                    {
                        return;
                    }
                    GlobalUtils.displayNeutralSnackBar(
                            ((MainActivity)getContext()).findViewById(getListRes()),
                            getContext(),
                            getContext().getResources().getString(R.string.peoplbrain_notification_deleted),
                            Snackbar.LENGTH_LONG);
                }
                else if (intent.getAction().equals("ACTION.NOTIFICATION.ERROR"))
                {
                    // Same detached check as the hide branch, before the MainActivity cast.
                    if (getContext() == null)
                    {
                        return;
                    }
                    //THE NOTIFICATION COULD NOT BE HIDDEN
                    GlobalUtils.displayNeutralSnackBar(
                            ((MainActivity) getContext()).findViewById(getListRes()),
                            getContext(),
                            getContext().getResources().getString(R.string.peoplbrain_notification_error_delete),
                            Snackbar.LENGTH_LONG);
                }
            }
        }
    }

}
