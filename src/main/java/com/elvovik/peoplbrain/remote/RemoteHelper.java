/*
 * Static helpers for the remote expert feature. Four flag readers each look up one key in the
 * remote expert JSON from GlobalUtils, and fall back to a default when the object, the key or a
 * usable value is missing. Session helpers report whether the user is anonymous or a remote
 * expert, and give their display name. The rest start room creation, build public room links, and
 * read room links by their last three path segments: an account segment in English or French, an
 * owner name and a remote expert marker.
 */
package com.elvovik.peoplbrain.remote;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.model.remote.RoomExpertFormObject;
import com.elvovik.peoplbrain.player.libraries.user.PeoplbrainUserSession;
import com.elvovik.peoplbrain.player.libraries.utils.GlobalUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteHelper {

    /**
     * Keys read from the remote expert JSON object.
     */
    public static final String LICENCE_REMOTE_ONLY = "licence_remote_only";
    public static final String REMOTE_ONLY_KEY = "is_remote_only";
    public static final String ACTIVATE_KEY = "activate";
    public static final String ROOM_LIFETIME = "room_lifetime";

    public static boolean isAnonymousMode(Context context){
        // The user counts as anonymous when there is no session user, or when the user's id is
        // zero or negative.
        return PeoplbrainUserSession.getInstance().getUser(context) == null || PeoplbrainUserSession.getInstance().getUser(context).getId() <= 0;
    }

    public static boolean isRemoteExpertOnly(Context context) {
        JSONObject jsonObject = GlobalUtils.getRemoteExpert(context);
        if(jsonObject != null && jsonObject.has(REMOTE_ONLY_KEY)){
            try {
                // A value that JSONObject cannot read as a boolean throws, is logged, and the
                // method returns false.
                return jsonObject.getBoolean(REMOTE_ONLY_KEY);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public static boolean isRemoteExpertActivated(Context context) {
        JSONObject jsonObject = GlobalUtils.getRemoteExpert(context);
        if(jsonObject != null && jsonObject.has(ACTIVATE_KEY)){
            try {
                return jsonObject.getBoolean(ACTIVATE_KEY);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public static long getRoomLifeTime(Context context) {
        JSONObject jsonObject = GlobalUtils.getRemoteExpert(context);
        if(jsonObject != null && jsonObject.has(ROOM_LIFETIME)){
            try {
                return jsonObject.getLong(ROOM_LIFETIME);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The default of 180 (3 * 60) applies when the key is absent, or when its value is not a
        // number JSONObject can convert to a long.
        return 3 * 60;
    }

    public static boolean isLicenceRemoteOnly(Context context) {
        JSONObject jsonObject = GlobalUtils.getRemoteExpert(context);
        if(jsonObject != null && jsonObject.has(LICENCE_REMOTE_ONLY)){
            try {
                return jsonObject.getBoolean(LICENCE_REMOTE_ONLY);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public static boolean isUserRemoteExpert(Context context) {
       // isRemoteExpert returns a Boolean that may be null; checking it before unboxing keeps a
       // null from throwing and makes it count as false.
       return PeoplbrainUserSession.getInstance().getUser(context) != null
               && PeoplbrainUserSession.getInstance().getUser(context).isRemoteExpert() != null
               && PeoplbrainUserSession.getInstance().getUser(context).isRemoteExpert();
    }

    public static String getConnectedUserName(Context context){
        // Falls back to the localized anonymous name when there is no user or no username.
        return ( PeoplbrainUserSession.getInstance() != null && PeoplbrainUserSession.getInstance().getUser(context) != null && PeoplbrainUserSession.getInstance().getUser(context).getUsername() != null)? PeoplbrainUserSession.getInstance().getUser(context).getUsername() : context.getResources().getString(R.string.anonymous_name);
    }

    /**
     * return if the licence allow handle only for remote experts
     *
     * @param context - App context
     *
     * @return return true if the app is handled by remote experts only
     */
    public static boolean handleRemoteByGroup(Context context){
        // True only when both the remote-only flag and the remote-only licence flag are set;
        // either one missing gives false.
        return RemoteHelper.isRemoteExpertOnly(context) && RemoteHelper.isLicenceRemoteOnly(context);
    }

    public static void onClickRoomEvent(Activity activity, RoomExpertFormObject expertChoiceFormObject) {
        Intent intent = new Intent(activity, RoomCreationActivity.class);
        // A null type defaults to "private". User and group id extras are added only when
        // non-empty, so RoomCreationActivity sees them absent rather than empty.
        intent.putExtra(RoomCreationActivity.EXTRA_TYPE, expertChoiceFormObject.getType() != null ? expertChoiceFormObject.getType() : "private");
        if(expertChoiceFormObject.getUsersIds() != null && !expertChoiceFormObject.getUsersIds().isEmpty()){
            intent.putExtra(RoomCreationActivity.EXTRA_USERS_STRING, expertChoiceFormObject.getUsersIds());
        }
        if(expertChoiceFormObject.getGroupsIds() != null && !expertChoiceFormObject.getGroupsIds().isEmpty())
            intent.putExtra(RoomCreationActivity.EXTRA_GROUPS_STRING, expertChoiceFormObject.getGroupsIds());
        intent.putExtra(RoomCreationActivity.EXTRA_LOG_DIRECTLY, true);
        // The result comes back to the calling activity's onActivityResult under
        // REQUEST_CODE_CREATE_PRIVATE_ROOM.
        activity.startActivityForResult(intent, RoomCreationActivity.REQUEST_CODE_CREATE_PRIVATE_ROOM);
    }

    public static String generateMyPublicRoomLink(Context context, String companyDomain, String url_prefix, String room) {
        // The host comes from the company domain through GlobalUtils and the path from the prefix
        // formatted into a string resource; the room id is appended after "?id=".
        return "https://".concat(
                GlobalUtils.getAppLinkDomainNameByLocal(context, companyDomain).concat(
                        context.getString(R.string.peoplbrain_app_links_url_prefix_remote, url_prefix)
                )
        ).concat("?id=").concat(room);
    }

    /**
     * Get Room owner name
     * @param room - Url of the room to test
     */
    public static String getOwnerNameFromUrl(String room, Context context){
        Uri uri = Uri.parse(room);
        if (uri  != null) {
            List<String> segents = uri.getPathSegments();
            // Path segments ending in an account pattern, then "alice", then the remote expert
            // pattern return "alice". Here all three patterns must match exactly, and any other
            // ending or fewer than three segments gives null.
            if (segents != null && segents.size() >= 3) {
                String roomIdentifier = segents.get(segents.size() - 1);
                String ownerName =  segents.get(segents.size() - 2);
                String account_lang = segents.get(segents.size() - 3);
                if ((account_lang.equals(context.getString(R.string.peoplbrain_app_links_url_pattern_account_en)) || account_lang.equals(context.getString(R.string.peoplbrain_app_links_url_pattern_account_fr))) && (roomIdentifier.equals(context.getString(R.string.peoplbrain_app_links_url_pattern_remote_expert)) )) {
                    return ownerName;
                }
            }
        }
        return null;
    }

    /**
     * Test if an Uri is a valid remote expert url
     *
     * @param context - App context
     * @param uri - Uri to test
     */
    public static boolean isRemoteExpertUrl(Context context, Uri uri) {
        if (uri  != null) {
            List<String> segents = uri.getPathSegments();
            if (segents != null && segents.size() >= 3) {
                String roomIdentifier = segents.get(segents.size() - 1);
                String account_lang = segents.get(segents.size() - 3);
                // The owner segment is not checked here. The English account pattern must equal
                // its segment, while the French account pattern and the remote expert pattern only
                // need to appear inside theirs.
                return (account_lang.equals(context.getString(R.string.peoplbrain_app_links_url_pattern_account_en)) || account_lang.contains(context.getString(R.string.peoplbrain_app_links_url_pattern_account_fr))) && (roomIdentifier.contains(context.getString(R.string.peoplbrain_app_links_url_pattern_remote_expert)));
            }
        }
        return false;
    }


}
