/*
 * Turns server notifications into display text and into actions in the app.
 * getNofiticationStringFromObject builds a localized message by finding a string or plural
 * resource through the body key, then filling its placeholders from the story and the body params.
 * actionByLink chooses an action from the notification's link: page navigation, opening a guide,
 * the guide editor, a meeting waiting room, or a file download. The methods are static and keep no
 * state. actionByLink and openGuideEditor cast the given Context to MainActivity, so callers must
 * pass that activity.
 */
package com.elvovik.peoplbrain.libraries.notification;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.elvovik.peoplbrain.client.PeoplbrainCollection;
import com.elvovik.peoplbrain.editor.PeoplbrainEditorBuilder;
import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.libraries.activities.MainActivity;
import com.elvovik.peoplbrain.libraries.fragment.PageFragment;
import com.elvovik.peoplbrain.model.HowTo;
import com.elvovik.peoplbrain.model.Notification;
import com.elvovik.peoplbrain.model.Server;
import com.elvovik.peoplbrain.offline.SyncOffline;
import com.elvovik.peoplbrain.offline.UtilsOffline;
import com.elvovik.peoplbrain.player.libraries.client.PeoplbrainClientSession;
import com.elvovik.peoplbrain.player.libraries.user.PeoplbrainUserSession;
import com.elvovik.peoplbrain.player.libraries.utils.GlobalUtils;
import com.elvovik.peoplbrain.remote.CallObject;
import com.elvovik.peoplbrain.remote.WaitingRoomActivity;
import com.elvovik.peoplbrain.service.HowToService;
import com.google.android.material.snackbar.Snackbar;

import java.lang.reflect.Field;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class NotificationUtils {

    /**
     * Uses reflection to read a public static int field on the given R class, named after the body
     * key with every '%' removed, so the key "%foo%" reads field "foo". Any exception, such as a
     * missing field or a null body or key, prints its stack trace and returns defaultIntValue.
     */
    static  int getResourceIdByKey(Notification notification, Class classe, int defaultIntValue){
        int resourceId = defaultIntValue;
        try {
            Field idField = classe.getField(notification.getBody().getKey().replaceAll("%",""));
            resourceId = idField.getInt(null);
        } catch(Exception e) {
            e.printStackTrace();
        }
        return resourceId;
    }
    /**
     * R.string is tried first. The R.plurals lookup runs when no string matched or when hasPlural
     * is set. The plural lookup takes the string id as its fallback, so a key that exists only as
     * a string still resolves when hasPlural is true. If neither resource exists, the result is 0.
     */
    static int getMessageResourceId(Notification notification, boolean hasPlural){
        int resourceId = 0;
        resourceId = getResourceIdByKey(notification,R.string.class,resourceId);
        if(resourceId == 0 || hasPlural){
            resourceId = getResourceIdByKey(notification,R.plurals.class,resourceId);
        }
        return resourceId;
    }

    /**
     * Opens in the editor the guide whose id is the story's objectId, if isOpenableInEditor()
     * allows it. When the device is online, the guide is fetched from the server on a new thread.
     * When offline, it is read from the SyncOffline cache inside a runnable posted to the UI
     * thread.
     */
    static void openGuideEditor(Context context, Notification notification){

        final MainActivity mainActivity = ((MainActivity) context);
        final Long idHowto = notification.getStory().getObjectId();
        final Server server = mainActivity.getServer();
        PeoplbrainUserSession session = PeoplbrainUserSession.getInstance();

        // Users whose isLector() is true get no editor, and the method returns before any fetch.
        if(session != null){
            if(session.getUser(context) != null && session.getUser(context).isLector()){
                return;
            }
        }

        if(UtilsOffline.isOnline(mainActivity)){
            // The remote fetch runs on a separate thread instead of the caller's thread.
            Thread tmp = new Thread(){
                @Override
                public void run() {
                    HowToService howToService = new HowToService(PeoplbrainClientSession.getInstance().getClient(mainActivity));
                    try{
                        PeoplbrainCollection<HowTo> peoplbrainCollection = howToService.get().setId(idHowto).setUserSession(PeoplbrainUserSession.getInstance().getUser(context)).setCallbackParameterContext(mainActivity).execute();
                        // Only the first result is used. An empty result ends the thread without
                        // opening anything and without any message.
                        if(peoplbrainCollection.getResult().size()>0){
                            HowTo howto = peoplbrainCollection.getResult().get(0);

                            if(howto != null && howto.isOpenableInEditor()){
                                if(session != null)
                                    new PeoplbrainEditorBuilder((Activity)context)
                                            .setHowto(howto, session.getUser(context).getId())
                                            .setUser(session.getUser(context))
                                            .setGroups(session.getGroups())
                                            .setCategories(server.getCategories())
                                            .setDocumentTypes(server.getDocumenttypes())
                                            .setDifficulties(server.getDifficulties())
                                            .setCompletions(server.getCompletions())
                                            .setVisibilities(server.getVisibilities())
                                            .setLanguages(server.getLanguages())
                                            .setConfig(server.getConfig())
                                            .setSession(session.getUser(context).getSessionId())
                                            .build();
                            }
                        }
                    }catch (Exception e){
                        // Any exception from the fetch or from building the editor shows the "no
                        // access" snackbar.
                        GlobalUtils.displayNeutralSnackBar(mainActivity.findViewById(R.id.activity_content), mainActivity, mainActivity.getResources().getString(R.string.peoplbrain_qrcode_no_access), Snackbar.LENGTH_LONG);
                    }
                }
            };
            tmp.start();
        }else{
            try{
                mainActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        // The cache key is the class simple name, "/" and the id, for example
                        // "HowTo/42", read for the current user's id.
                        HowTo howto = (HowTo)SyncOffline.getInstance().get(context,HowTo.class.getSimpleName()+"/"+String.valueOf(idHowto),session.getUser(context).getId());
                        if(howto != null && howto.isOpenableInEditor()){
                            new PeoplbrainEditorBuilder((Activity) context)
                                    .setHowto(howto, session.getUser(context).getId())
                                    .setUser(session.getUser(context))
                                    .setGroups(session.getGroups())
                                    .setCategories(server.getCategories())
                                    .setDocumentTypes(server.getDocumenttypes())
                                    .setDifficulties(server.getDifficulties())
                                    .setCompletions(server.getCompletions())
                                    .setVisibilities(server.getVisibilities())
                                    .setLanguages(server.getLanguages())
                                    .setConfig(server.getConfig())
                                    .setSession(session.getUser(context).getSessionId())
                                    .build();
                        }
                    }
                });
            }catch (Exception e){
                // Failures on the offline path are only printed to standard output.
                System.out.println("Offline Show Guide  : "+e.getMessage());
            }
        }
    }

    /**
     * Link values that match no branch do nothing. A separate check after the link dispatch
     * downloads the story's link when the story action is PDF_DOWNLOADED or PPTX_DOWNLOADED. Both
     * parts can act on the same notification.
     */
    public static void actionByLink(Context context, Notification notification) {
        String link = notification.getLink();
        if (link != null) {
            if (link.equals("user_back") || link.equals("view_sf_guard_user")) {
                // Navigation happens only when the story's own link is also "user_back". A
                // "view_sf_guard_user" notification with any other story link does nothing.
                if (notification.getStory() != null && notification.getStory().getLink() != null && notification.getStory().getLink().equals("user_back")) {
                    PageFragment newPage;
                    // The target page class name comes from a string resource: the training guides
                    // page when training is activated on the server, otherwise the home page. The
                    // page is then shown through showPage.
                    if(GlobalUtils.isTrainingActivated(((MainActivity)context).getServer())){
                        newPage = ((MainActivity)context).getNavigationManager().createPage(context.getResources().getString(R.string.TRAINING_GUIDES_CLASS));
                    }else{
                        newPage = ((MainActivity)context).getNavigationManager().createPage(context.getResources().getString(R.string.HOME_CLASS));
                    }
                    ((MainActivity)context).getNavigationManager().showPage(newPage,true);
                }
            } else if (link.equals("view_sf_guard_group") || link.equals("view_blog_post")) {
                System.out.println("TODO");
            } else if (link.equals("view_howto")) {
                // The story's object is preferred when its type is "howto". Otherwise the target
                // object (toObject) is used if that is a howto. If neither is a howto, nothing
                // opens.
                if (notification.getStory() != null && "howto".equals(notification.getStory().getObjectType())) {
                    ((MainActivity) context).getNavigationManager().showGuide(notification.getStory().getObjectId().longValue());
                } else if (notification.getStory() != null && "howto".equals(notification.getStory().getToObjectType())) {
                    ((MainActivity) context).getNavigationManager().showGuide(notification.getStory().getToObjectId().longValue());
                }
            } else if (link.equals("edit_howto") || link.equals("verify_howto") || link.equals("publish_howto")) {
                // Editing, verifying and publishing all lead to the same editor path.
                openGuideEditor(context, notification);
            } else if (link.equals("view_howto_training")) {
                // All three conditions must hold: the action is TRAINING, and both the object type
                // and the sub-object type are "howto". Then showGuide opens the sub-guide inside
                // the training guide.
                if (notification.getStory() != null && notification.getStory().getAction() != null && notification.getStory().getAction().equals("TRAINING") && notification.getStory().getObjectType() != null && notification.getStory().getObjectType().equals("howto") && notification.getStory().getSubObjectType() != null && notification.getStory().getSubObjectType().equals("howto")) {
                    ((MainActivity) context).getNavigationManager().showGuide(notification.getStory().getObjectId().longValue(), notification.getStory().getSubObjectId().longValue(), -1);
                }
            }else if(link.equals("view_user_remote_expert_private")){
                // A meeting is launched only for the USER_CREATE_ROOM story action.
                if (notification.getStory() != null)
                    if(notification.getStory().getAction().equals("USER_CREATE_ROOM"))
                        launchMeeting(context,notification);
            }
        }
        if(notification.getStory() != null && notification.getStory().getAction() != null){
            if(notification.getStory().getAction().equals("PDF_DOWNLOADED") || notification.getStory().getAction().equals("PPTX_DOWNLOADED")){
                downloadFile(context,notification.getStory().getLink());
            }
        }
    }

    /**
     * Queues the URL with the system DownloadManager. The client session's cookies are sent as a
     * "cookie" header when they exist, so the request carries the app's session. The system
     * notification stays visible during the download and after it completes. If the download
     * service is unavailable, the request is not queued.
     */
    public static void downloadFile(Context context, String url){
        DownloadManager.Request request =
                new DownloadManager.Request(Uri.parse(url));
        PeoplbrainClientSession peoplbrainClient = PeoplbrainClientSession.getInstance();
        if(peoplbrainClient != null){
            if(peoplbrainClient.getClient(context)!=null){
                if(peoplbrainClient.getClient(context).getCookies() != null)
                    request.addRequestHeader("cookie",peoplbrainClient.getClient(context).getCookies());
            }
        }

        request.setNotificationVisibility(
                DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if(manager != null)
            manager.enqueue(request);
    }

    /**
     * The resource's format arguments are, in order: the sender (params.from), object, toObject
     * and subObject. Plural resources also take the text from timestampToInterval as a fifth
     * argument, with time as the quantity. Fallbacks: a missing body or key gives the "empty
     * notification" string. Missing params, or a key with no matching resource, give the raw key.
     */
    public final static String getNofiticationStringFromObject(final Context context, String language ,final Notification notification){
        String message = "";
        if(notification.getBody() != null && notification.getBody().getKey() != null){
            String object = "";
            String subObject = "";
            String toObject = "";
            Integer time = null;

            // A null language becomes the device default language code, such as "en". This code
            // selects among the localized param values below.
            if(language == null){
                language = Locale.getDefault().getLanguage();
            }
            // Each story type equal to "howto" (HowTo's simple name in lower case) gets the
            // generic guide name as a default label. Non-null body params can replace it below.
            if(notification.getStory() != null){
                if(notification.getStory().getObjectType() != null){
                    if(notification.getStory().getObjectType().equals(HowTo.class.getSimpleName().toLowerCase())){
                        object = context.getResources().getString(R.string.peoplbrain_editor_default_name_guide);
                    }
                }
                if(notification.getStory().getSubObjectType() != null){
                    if(notification.getStory().getSubObjectType().equals(HowTo.class.getSimpleName().toLowerCase())){
                        subObject = context.getResources().getString(R.string.peoplbrain_editor_default_name_guide);

                    }
                }
                if(notification.getStory().getToObjectType() != null){
                    if(notification.getStory().getToObjectType().equals(HowTo.class.getSimpleName().toLowerCase())){
                        toObject = context.getResources().getString(R.string.peoplbrain_editor_default_name_guide);
                    }
                }
            }
            // The same rule applies to object, toObject and subObject. An empty map gives its
            // getSimpleValue(). Otherwise the value for the language is used if it is not empty.
            // Failing that, the first non-empty value in iteration order is used. If nothing
            // matches, the default label stays.
            if(notification.getBody().getParams() != null){
                if(notification.getBody().getParams().getObject() != null){
                    if(notification.getBody().getParams().getObject().isEmpty()){
                        object = notification.getBody().getParams().getObject().getSimpleValue();
                    }else if(notification.getBody().getParams().getObject().get(language) != null && !notification.getBody().getParams().getObject().get(language).isEmpty()){
                        object = notification.getBody().getParams().getObject().get(language);
                    }else{
                        // The labeled block lets the break leave the loop at the first usable
                        // value.
                        traverseObjectProfile:{
                            for (Object val : notification.getBody().getParams().getObject().values()) {
                                if(val != null && val.toString() != null && val.toString().length()>0){
                                    object = (String)val;
                                    break traverseObjectProfile;
                                }
                            }
                        }
                    }
                }
                if(notification.getBody().getParams().getToObject() != null){
                    if(notification.getBody().getParams().getToObject().isEmpty()){
                        toObject = notification.getBody().getParams().getToObject().getSimpleValue();
                    }else if(notification.getBody().getParams().getToObject().get(language) != null && !notification.getBody().getParams().getToObject().get(language).isEmpty()){
                        toObject = notification.getBody().getParams().getToObject().get(language);
                    }else{
                        traverseToObjectProfile:{
                            for (Object val : notification.getBody().getParams().getToObject().values()) {
                                if(val != null && val.toString() != null && val.toString().length()>0){
                                    toObject = (String)val;
                                    break traverseToObjectProfile;
                                }
                            }
                        }
                    }
                }
                if(notification.getBody().getParams().getSubObject() != null){
                    if(notification.getBody().getParams().getSubObject().isEmpty()){
                        subObject = notification.getBody().getParams().getSubObject().getSimpleValue();
                    }else if(notification.getBody().getParams().getSubObject().get(language) != null && !notification.getBody().getParams().getSubObject().get(language).isEmpty()){
                        subObject = notification.getBody().getParams().getSubObject().get(language);
                    }else{
                        traverseSubObjectProfile:{
                            for (Object val : notification.getBody().getParams().getSubObject().values()) {
                                if(val != null && val.toString() != null && val.toString().length()>0){
                                    subObject = (String)val;
                                    break traverseSubObjectProfile;
                                }
                            }
                        }
                    }
                }
                if(notification.getBody().getParams().getTime() != null){
                    time = notification.getBody().getParams().getTime() ;
                }

                // A plural lookup is forced only when time is positive. With time null or 0,
                // plurals are used only if no string resource has the key.
                int resourceId = getMessageResourceId(notification, time != null && time > 0);
                if(resourceId != 0){
                    // Plural formatting needs both a non-negative time and a resource whose type
                    // really is "plurals". A string resource found for a positive time falls to
                    // the four-argument branch.
                    if(time != null && time >= 0 && "plurals".equals(context.getResources().getResourceTypeName(resourceId))){
                        message = context.getResources().getQuantityString(
                                resourceId, time,
                                notification.getBody().getParams().getFrom(), object, toObject, subObject,timestampToInterval(context, time));
                    }else{
                        message = context.getResources().getString(
                                resourceId, notification.getBody().getParams().getFrom(), object, toObject, subObject);
                    }
                }else{
                    // With no matching resource, the raw key is shown as the message.
                    message = notification.getBody().getKey();
                }
            }else{
                message = notification.getBody().getKey();
            }
        }else{
            message = context.getString(R.string.peoplbrain_notification_empty);
        }
        return message;
    }

    /**
     * Starts WaitingRoomActivity for a private, non-anonymous call that forces a connection and is
     * owned by the notification's sender. FLAG_ACTIVITY_CLEAR_TOP clears any activities above an
     * existing waiting room in the task.
     */
    public final static void launchMeeting(Context context, Notification notification){
        Intent intent = new Intent(context, WaitingRoomActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        CallObject callObject = new CallObject();
        callObject.setAnonymous(false);
        callObject.setOwnername(notification.getBody().getParams().getFrom());
        callObject.setCustomUrl(false);
        callObject.setForceConnect(true);
        callObject.setType("private");
        intent.putExtra("picomto.extra.call.object", callObject);

        context.startActivity(intent);
    }

    /**
     * Turns a duration in seconds into localized day and hour text, and returns null for zero or
     * negative values. Example: 97200 gives days = 97200000 ms / 86400000 = 1. The remaining
     * (97200 - 86400) * 1000 ms gives 3 hours. The result is the one-day label, the "and"
     * connector, then the many-hours label.
     */
    public static String timestampToInterval(final Context context, Integer timestamp){
        if(timestamp <=0)
            return null;
        final long days = TimeUnit.MILLISECONDS.toDays(timestamp * 1000L);
        // days is a long, so the subtraction and multiplication use long arithmetic on the seconds
        // left after whole days.
        final long hours = TimeUnit.MILLISECONDS.toHours((timestamp - 86400 * days) * 1000);
        String labelDay = "";
        String labelHour = "";

        if(days <= 0){
            labelDay = context.getResources().getString(R.string.notification_day_below_or_zero);
        }else if(days == 1){
            labelDay = context.getResources().getString(R.string.notification_day_one,days);
        }else{
            labelDay = context.getResources().getString(R.string.notification_day_above_zero,days);
        }
        if(hours <= 0){
            labelHour = context.getResources().getString(R.string.notification_hour_below_or_zero);
        }else if(hours == 1){
            labelHour = context.getResources().getString(R.string.notification_hour_one,hours);
        }else{
            labelHour = context.getResources().getString(R.string.notification_hour_above_zero,hours);
        }

        // Whole days with no extra hours give only the day label. Under one hour (for example 1800
        // seconds: 0 days, 0 hours) gives only the zero-hour label.
        if(hours <= 0  && days > 0){
            return labelDay;
        }else if(days == 0  && hours == 0){
            return labelHour;
        }else if(days == 0  && hours != 0){
            // Under one day with some hours, for example 7200 seconds (0 days, 2 hours), gives the
            // zero-day label, a space, and the two-hour label.
            return labelDay+" "+labelHour;
        }else{
            return labelDay+" "+context.getResources().getString(R.string.connector_and)+" "+labelHour;
        }
    }

}
