/*
 * Shows one User on top of the infinite-scroll list base: an avatar and username in the activity's
 * views, the username as the action bar title, and the user's id as an NFC payload. The user comes
 * from setUser or, after recreation, from the "USER" entry that onSaveInstanceState writes and
 * onCreate reads back. When the view is created, the user is registered with SyncOffline under the
 * download action, then the avatar loads from the cached file when one exists, otherwise from the
 * avatar value itself. The list hooks are empty and executeTask returns null.
 */
package com.elvovik.peoplbrain.libraries.user;

import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcEvent;
import android.os.Build;
import android.os.Bundle;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.elvovik.peoplbrain.client.PeoplbrainCollection;
import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.libraries.infinitescroll.InfiniteScrollFragment;
import com.elvovik.peoplbrain.libraries.infinitescroll.view.UserItemViewHolder;
import com.elvovik.peoplbrain.libraries.utils.CustomTransformation;
import com.elvovik.peoplbrain.model.User;
import com.elvovik.peoplbrain.offline.SyncOffline;
import com.elvovik.peoplbrain.offline.sql.OfflineDatabase;
import com.elvovik.peoplbrain.player.libraries.client.PeoplbrainClientSession;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.io.Serializable;

public class UserViewFragment extends InfiniteScrollFragment {
    /**
     * View type that getItemViewHolder maps to UserItemViewHolder; every other type is resolved by
     * the base class.
     */
    public static final int VIEW_TYPE_USER_HEADER = 6;
    /**
     * MIME type of the single record that createNdefMessage builds.
     */
    public static final String NFC_KEY = "application/com.elvovik.peoplbrain.libraries.user";

    private User user;

    public UserViewFragment() {
        // Turns off the base class's hasDrawerLayout flag for this fragment.
        hasDrawerLayout = false;
    }

    @Override
    public int getItemColumnCount(Class clazz) {
        // User items take the list_columns count from resources; any other class, and null, gets
        // one column.
        return clazz != null && clazz.equals(getDefaultObjectType()) ? getResources().getInteger(R.integer.list_columns) : 1;
    }

    @Override
    public int getOverlayTop() {
        return 200;
    }

    @Override
    public void onClick(View v, int position, boolean isLongClick) {

    }

    @Override
    protected void showResult(PeoplbrainCollection result) {

    }

    @Override
    protected void onLoadStart() {

    }

    @Override
    protected void dismissItem(Object object) {

    }

    @Override
    public PeoplbrainCollection<Object> executeTask() {
        return null;
    }

    @Override
    protected Class getDefaultObjectType() {
        return User.class;
    }

    @Override
    public Class getItemViewHolder(int viewType) {
        if (viewType == VIEW_TYPE_USER_HEADER) {
            return UserItemViewHolder.class;
        } else {
            return super.getItemViewHolder(viewType);
        }
    }

    @Override
    public Class getItemViewHolder(Class classType) {
        Class result;

        // classType must be non-null, since equals is called on it.
        if (classType.equals(User.class)) {
            result = UserItemViewHolder.class;
        } else {
            result = super.getItemViewHolder(classType);
        }

        return result;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.peoplbrain_libraries_user_view_fragment;
    }

    @Override
    public int getListRes() {
        return R.id.listView;
    }

    @Override
    public String getNfcKey() {
        return NFC_KEY;
    }

    @Override
    public int getHeaderFlags() {
        return 3;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Shared-element transitions need Lollipop, so older devices skip them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            TransitionInflater inflater = TransitionInflater.from(getContext());

            Transition transition = inflater.inflateTransition(R.transition.change_image_trans);

            setSharedElementEnterTransition(transition);
        }

        // Restores the user written by onSaveInstanceState. If the entry is not a User, the cast
        // throws, the error is only printed, and user keeps its current value.
        if (savedInstanceState != null) {
            Serializable objectUser = savedInstanceState.getSerializable("USER");

            if (objectUser != null) {
                try {
                    this.user = (User) objectUser;
                } catch (Exception e) {
                    System.out.println("CANNOT PARSE 2 : " + e.getMessage());
                }
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        if (this.getActivity() instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);

                // The title is set only when a user is present; otherwise the action bar keeps its
                // earlier title.
                if (getUser() != null) {
                    actionBar.setTitle(getUser().getUsername());
                }
            }
        }
    }

    @Override
    public NdefMessage createNdefMessage(NfcEvent event) {
        // The payload is the user id as decimal text, so id 42 becomes the bytes of "42" in the
        // platform's default charset; user must be non-null here.
        String text = this.user.getId() + "";

        System.out.println("NFC : CREATE : " + text);

        NdefMessage msg = new NdefMessage(
                new NdefRecord[] { createNfcRecord(NFC_KEY , text.getBytes()) });

        return msg;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        try {
            // A null user is stored as null, and onCreate then skips it on restore.
            outState.putSerializable("USER", user);
        }  catch (Exception e) {
            System.out.println("CANNOT PARSE : " + e.getMessage());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // An otherwise empty intent carrying the session cookie, handed to SyncOffline together
        // with the download action.
        Intent intent = new Intent();
        PeoplbrainClientSession.getInstance().insertCookieInIntent(intent);

        // Requires a non-null user at this point, set through setUser or restored in onCreate.
        SyncOffline.getInstance().set(getActivity(), user, user.getId(), OfflineDatabase.ActionType.DOWNLOAD.getValue(), 0L, true, intent);

        // Looks up views in the host activity, not in this fragment's view, so a missing avatar
        // view just skips loading.
        ImageView imageView = getActivity().findViewById(R.id.avatar);

        if (imageView != null) {
            try {
                Object avatarUri;
                // Prefers the locally cached file. If none exists, the raw avatar value goes to
                // Glide. Any exception here is printed and the avatar stays empty.
                File avatarFile = SyncOffline.getInstance().getCachedFile(getContext(), user.getAvatar());

                if (!avatarFile.exists()) {
                    avatarUri = user.getAvatar();
                } else {
                    avatarUri = avatarFile;
                }

                // skipMemoryCache makes every display decode again, while the disk cache still
                // follows the AUTOMATIC strategy.
                Glide.with(view.getContext()).load(avatarUri)
                        .apply(new RequestOptions()
                                .circleCrop()
                                .transform(new CustomTransformation())
                                .skipMemoryCache(true)
                                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC))
                        .into(imageView);
            } catch (Exception e) {
                System.err.println("Cannot print Glide : " + e.getMessage());
            }
        }

        TextView username = getActivity().findViewById(R.id.username);

        if (username != null && user != null) {
            username.setText(user.getUsername());
        }

        logTodo();
    }

    public void setUser(User user) {
        this.user = user;
    }

    private User getUser() {
        return this.user;
    }

    private void logTodo() {
        // Prints only once the fragment has a view.
        if (getView() != null) {
            System.out.println("TODO User view");
        }
    }
}
