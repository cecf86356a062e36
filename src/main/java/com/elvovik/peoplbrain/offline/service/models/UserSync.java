/*
 * Syncs one cached User with the server. download reads the user from the offline cache by the
 * task's object id and fetches its avatar and signature into their cached files when those files
 * are missing. upload registers this object as the shared client's execution listener, uploads the
 * signature file, and points the user's signature at the returned element. It then sends the user
 * with any FDA reason and secondary password from the task and writes the server's user back into
 * the offline cache. The listener is removed on both the failure path and the success path.
 */
package com.elvovik.peoplbrain.offline.service.models;

import android.content.Intent;

import com.elvovik.peoplbrain.deserializer.PeoplbrainDateFormat;
import com.elvovik.peoplbrain.exception.PeoplbrainException;
import com.elvovik.peoplbrain.exception.PeoplbrainRequestException;
import com.elvovik.peoplbrain.model.PageElement;
import com.elvovik.peoplbrain.model.SecondaryPasswordObject;
import com.elvovik.peoplbrain.model.User;
import com.elvovik.peoplbrain.offline.SyncOffline;
import com.elvovik.peoplbrain.offline.sql.OfflineDatabase;
import com.elvovik.peoplbrain.offline.sql.model.PeoplbrainTask;
import com.elvovik.peoplbrain.service.MediaService;
import com.elvovik.peoplbrain.service.UserService;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;

import java.io.File;
import java.util.Map;

public class UserSync extends ObjectSync {

    public UserSync() {

    }

    @Override
    public void download(PeoplbrainTask localUpdate, Intent intent, long userId) {

        // Requires that the cache hold this user for userId, because its avatar and signature are
        // read with no null check.
        User user = (User) SyncOffline.getInstance().get(getContext(), localUpdate.getObjectId()+"", User.class.getSimpleName(), userId);

        //Read cached file
        File newFile = SyncOffline.getInstance().getCachedFile(getContext(), user.getAvatar());
        // A null cached file means there is no local place for that media, so it is skipped. An
        // existing file is never fetched again.
        if(newFile != null) {
            if (!newFile.exists()) {
                // downloadMedia swallows errors, so a failed avatar fetch does not stop the
                // signature fetch.
                downloadMedia(newFile, user.getAvatar(), intent);
            }
        }

        File newFile2 = SyncOffline.getInstance().getCachedFile(getContext(), user.getSignature());
        if(newFile2 != null) {
            if (!newFile2.exists()) {
                downloadMedia(newFile2, user.getSignature(), intent);
            }
        }
    }

    /**
     * Parses JSON in which snake_case keys bind to camelCase properties, so "some_field" fills
     * someField. Unknown keys are ignored, an empty array is read as null, and dates use
     * PeoplbrainDateFormat. Any failure prints the message and returns null.
     */
    private SecondaryPasswordObject parseSecondaryPassword(String secondaryPassword) {

        try {
            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.setPropertyNamingStrategy(PropertyNamingStrategy.CAMEL_CASE_TO_LOWER_CASE_WITH_UNDERSCORES);
            objectMapper.configure(DeserializationFeature.ACCEPT_EMPTY_ARRAY_AS_NULL_OBJECT, true);
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES , false);
            objectMapper.setDateFormat(new PeoplbrainDateFormat());

            // No type parameters are given, so the target type is SecondaryPasswordObject itself.
            SecondaryPasswordObject secondaryPasswordObject = objectMapper.readValue(secondaryPassword, objectMapper.getTypeFactory().constructParametrizedType(SecondaryPasswordObject.class, SecondaryPasswordObject.class, new Class<?>[0]));
            return secondaryPasswordObject;
        }
        catch(Exception e) {
            System.out.println(e.getMessage());
            return null;
        }
    }

    @Override
    public Object upload(PeoplbrainTask localUpdate, Intent intent, long userId, long parentId) throws PeoplbrainException {

        // Client callbacks now reach this object. before and after are empty and publishProgress
        // is overridden to do nothing, so a user upload sends no progress broadcast.
        SyncOffline.getInstance().getClient().setExecutionListener(this);
        // The service passes the connected user's id third: the cache keeps objects by user id.
        User user = (User) SyncOffline.getInstance().get(getContext(), localUpdate.getObjectId()+"", User.class.getSimpleName(), userId);
        MediaService mediaService = new MediaService(SyncOffline.getInstance().getClient());
        UserService userService = new UserService(SyncOffline.getInstance().getClient());

        // Here the signature field is used as a local file path, whereas download uses it as a
        // source link.
        File newFile = new File(user.getSignature());
        try {

            PageElement en = mediaService.uploadSignature(newFile).setSessionId(user.getSessionId()).setCallbackParameterContext(getContext()).execute();
            // A null element skips the user update, but the cache write after the try block still
            // runs with the user as read from the cache.
            if(en != null) {
                user.setSignature("image://"+en.getId());

                UserService.Set set = userService.set(user);
                if (localUpdate.getFdaReason() != null) {
                    set.setFdaReason(localUpdate.getFdaReason());
                }
                if (localUpdate.getFdaSecondaryPassword() != null) {
                    // If parsing fails, null is passed on as the secondary password.
                    set.setFdaSecondaryPassword(parseSecondaryPassword(localUpdate.getFdaSecondaryPassword()));
                }
                // From here on the user is the object the server returned.
                user = set.setCallbackParameterContext(getContext()).execute();
            }

        } catch(Exception e) {
            System.err.println("ObjectSync : Error MEDIA SERVICE "+e.getMessage());
            e.printStackTrace();
            if(e instanceof PeoplbrainRequestException) {
                System.out.println("ObjectSync : Error UPLOAD Media :"+((PeoplbrainRequestException) e).getResponse().getErrorMessage()+"(Code Error : "+((PeoplbrainRequestException) e).getResponse().getErrorCode());
            }
            // Mirrors the removal on the success path, so the shared client is not left calling
            // this object after a failure.
            SyncOffline.getInstance().getClient().removeExecutionListener(this);
            throw e;
        }

        SyncOffline.getInstance().getClient().removeExecutionListener(this);
        // Stores the user under its own id with the DOWNLOAD action value. The method always
        // returns null.
        SyncOffline.getInstance().set(getContext(), user, user.getId(), OfflineDatabase.ActionType.DOWNLOAD.getValue(), 0L, true, intent);
        return null;
    }

    @Override
    public void before(Map<String, Object> parameters) {

    }

    @Override
    public void after(Map<String, Object> parameters, Map<String, Object> headers, Map<String, Object> cookies, Object object) {

    }

    @Override
    public void publishProgress(long progress) {

    }
}
