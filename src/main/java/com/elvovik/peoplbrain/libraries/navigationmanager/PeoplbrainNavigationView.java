/*
 * Drawer menu for MainActivity. Once bound with setActivity, it fills its header from the
 * logged-in user, publishes launcher shortcuts, shows menu entries according to the user's creator
 * role and server features, and keeps the checked item in step with the active page. update
 * recomputes the selection by clearing every check mark and matching the NavigationManager's
 * active page against known page classes; NavigationManager calls it on each back-stack change.
 * The activity field stays null until setActivity runs, and highlightActivePage and createShortcut
 * rely on it being set.
 */
package com.elvovik.peoplbrain.libraries.navigationmanager;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.libraries.activities.MainActivity;
import com.elvovik.peoplbrain.libraries.fragment.PageFragment;
import com.elvovik.peoplbrain.libraries.navigationmanager.navigation.HomeNavigation;
import com.elvovik.peoplbrain.libraries.navigationmanager.navigation.howto.ArchivedHowtoNavigation;
import com.elvovik.peoplbrain.libraries.navigationmanager.navigation.howto.FavoritesHowtoNavigation;
import com.elvovik.peoplbrain.libraries.navigationmanager.navigation.howto.MyHowtoNavigation;
import com.elvovik.peoplbrain.libraries.navigationmanager.navigation.howto.MyLocalHowtoNavigation;
import com.elvovik.peoplbrain.libraries.navigationmanager.navigation.howto.OfflineHowtoNavigation;
import com.elvovik.peoplbrain.libraries.navigationmanager.navigation.howto.PublishingHowtoNavigation;
import com.elvovik.peoplbrain.libraries.navigationmanager.navigation.howto.SharedHowtoNavigation;
import com.elvovik.peoplbrain.libraries.navigationmanager.navigation.howto.TrainingHowtoNavigation;
import com.elvovik.peoplbrain.libraries.navigationmanager.navigation.notification.MyNotificationNavigation;
import com.elvovik.peoplbrain.libraries.navigationmanager.navigation.subscriptions.SubcriptionReportsNavigation;
import com.elvovik.peoplbrain.model.User;
import com.elvovik.peoplbrain.offline.SyncOffline;
import com.elvovik.peoplbrain.player.libraries.user.PeoplbrainUserSession;
import com.elvovik.peoplbrain.player.libraries.utils.GlobalUtils;
import com.elvovik.peoplbrain.remote.RemoteHelper;
import com.elvovik.peoplbrain.remote.fragment.RemoteExpertFragment;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PeoplbrainNavigationView extends NavigationView {
    /**
     * Set by setActivity; the highlight and shortcut code read it without a null check, so they
     * only work after binding.
     */
    private MainActivity activity = null;

    /**
     * All constructors chain down to the three-argument one, with 0 as the default style
     * attribute.
     */
    public PeoplbrainNavigationView(Context c) {
        this(c, null);
    }

    public PeoplbrainNavigationView(Context c, AttributeSet atts) {
        this(c, atts, 0);
    }

    public PeoplbrainNavigationView(Context c, AttributeSet atts, int defaultstyleattr) {
        super(c, atts, defaultstyleattr);
    }

    /**
     * Builds a launcher shortcut whose intent restarts the app through the splash activity named
     * in the SPLASH_CLASS string, clears the task and carries the shortcut id as an extra. It
     * throws ClassNotFoundException when that class name cannot be loaded.
     */
    @TargetApi(25)
    private ShortcutInfo createShortcut(String shortcutId, String label, int icon) throws ClassNotFoundException {
        return new ShortcutInfo.Builder(this.activity, shortcutId)
                .setShortLabel(label)
                .setLongLabel(label)
                .setIcon(Icon.createWithResource(this.activity, icon))
                .setIntent(
                        new Intent(Intent.ACTION_MAIN, Uri.EMPTY,
                                this.activity,
                                Class.forName(this.activity.getString(R.string.SPLASH_CLASS))).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                .putExtra("peoplbrain.main.activity.key.action.shorcut", shortcutId))
                .build();
    }

    /**
     * Writes a count into the TextView with id badge inside the item's action view: 3 shows "3",
     * while zero or a negative number clears the text. Items without an action view or badge view
     * are left alone.
     */
    private void updateBadge(int itemId, int number) {
        if (getMenu().findItem(itemId) != null && getMenu().findItem(itemId).getActionView() != null) {
            TextView view = (TextView) getMenu().findItem(itemId).getActionView().findViewById(R.id.badge);
            if (view != null) {
                view.setText(number > 0 ? String.valueOf(number) : null);
            }
        }
    }

    /**
     * The tests run in order and the first match wins, so a page that is an instance of several
     * listed classes gets the earlier item. An unlisted page, a null page or a missing menu item
     * returns false with nothing checked.
     */
    private boolean highlightActivePage() {
        Menu menu = getMenu();

        // Get current page
        PageFragment current = activity.getNavigationManager().getActivePage();

        if (current instanceof HomeNavigation) {
            return checkMenuItem(menu, R.id.nav_home);
        }

        if (current instanceof MyNotificationNavigation) {
            return checkMenuItem(menu, R.id.nav_notifications);
        }

        if(current instanceof RemoteExpertFragment) {
            return checkMenuItem(menu, R.id.nav_remote_expert);
        }

        if(current instanceof MyHowtoNavigation) {
            return checkMenuItem(menu, R.id.nav_my_guides);
        }

        if(current instanceof SharedHowtoNavigation) {
            return checkMenuItem(menu, R.id.nav_shared);
        }

        if(current instanceof FavoritesHowtoNavigation) {
            return checkMenuItem(menu, R.id.nav_likes);
        }

        if(current instanceof MyLocalHowtoNavigation) {
            return checkMenuItem(menu, R.id.nav_my_local_guides);
        }

        if(current instanceof OfflineHowtoNavigation) {
            return checkMenuItem(menu, R.id.nav_offline_guides);
        }

        if(current instanceof PublishingHowtoNavigation) {
            return checkMenuItem(menu, R.id.nav_publishing_guides);
        }

        if(current instanceof ArchivedHowtoNavigation) {
            return checkMenuItem(menu, R.id.nav_archived);
        }

        if(current instanceof SubcriptionReportsNavigation) {
            return checkMenuItem(menu, R.id.nav_subscriptions_reports);
        }

        if(current instanceof TrainingHowtoNavigation) {
            return checkMenuItem(menu, R.id.nav_training_guides);
        }

        return false;
    }

    /**
     * Checks the item only if the menu contains it; false tells the caller that no highlight
     * happened.
     */
    private boolean checkMenuItem(Menu menu, int resId) {
        MenuItem item = menu.findItem(resId);
        if(item != null) {
            item.setChecked(true);
            return true;
        }
        return false;
    }

    /**
     * Bind NavigationView with MainActivity
     * @param a
     */
    @SuppressLint("NewApi")
    public void setActivity(final MainActivity a) {
        // Stored first because the shortcut, menu and update steps below all read it.
        this.activity = a;

        // Binding starts with the notification badge cleared.
        updateBadge(R.id.nav_notifications, 0);

        final PeoplbrainUserSession session=PeoplbrainUserSession.getInstance();
        // A missing session is treated the same as a logged-out user.
        final User user = session!=null?session.getUser(this.getContext()):null;

        final View loggedIn = getHeaderView(0).findViewById(R.id.logged_in);
        final Button loggedOut = (Button) getHeaderView(0).findViewById(R.id.signin_button);

        // Logged in means a non-null, positive user id; anything else takes the signed-out branch.
        if(user != null && user.getId()!=null && user.getId()>0) {
            // Logged In
            if(loggedIn != null) {
                loggedIn.setVisibility(View.VISIBLE);
            }
            if(loggedOut != null) {
                loggedOut.setVisibility(View.GONE);
            }

            // Setup current user info : Avatar
            ImageView avatar = (ImageView) getHeaderView(0).findViewById(R.id.navigation_avatar);
            if(avatar != null) {
                try {
                    // A cached local copy of the avatar is preferred; when that file does not
                    // exist, Glide is given the avatar URL instead.
                    File file = SyncOffline.getInstance().getCachedFile(getContext(),user.getAvatar());
                    Object avatarUrl = file;
                    if(!file.exists()){
                        avatarUrl = user.getAvatar();
                    }
                    // Memory caching is skipped so a changed avatar is not served from memory,
                    // disk caching stays automatic, and the image is cropped to a circle.
                    // Exceptions thrown while setting up the load are only logged.
                    Glide.with(activity)
                            .load(avatarUrl)
                            .apply(new RequestOptions().skipMemoryCache(true).circleCrop().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC))
                            .into(avatar);
                }catch(Exception e){
                    System.err.println("Cannot print Glide : "+e.getMessage());
                }
            }else{
                System.out.println("ERROR : Empty AVATAR");
            }

            // Firstname Lastname
            TextView navigationUsername = (TextView) getHeaderView(0).findViewById(R.id.navigation_username);
            TextView navigationEmail = (TextView) getHeaderView(0).findViewById(R.id.navigation_email);
            if(navigationUsername!=null && navigationEmail!=null){
                // With no first or last name, the username becomes the title and the second line
                // is hidden. With only a first name "A", the title is "A " with a trailing space,
                // and the username moves to the second line.
                if((user.getFirstname()==null || user.getFirstname().length()==0) && (user.getLastname()==null || user.getLastname().length()==0)){
                    navigationUsername.setText(user.getUsername());
                    navigationEmail.setVisibility(View.GONE);
                }else {
                    navigationUsername.setText((user.getFirstname()!=null?user.getFirstname():"")
                            .concat(" ")
                            .concat(user.getLastname()!=null?user.getLastname():""));

                    navigationEmail.setVisibility(View.VISIBLE);
                    navigationEmail.setText(user.getUsername());
                }
            }
        }else {
            if (loggedIn != null) {
                loggedIn.setVisibility(View.GONE);
            }
            System.out.println("ERROR : Empty USER");

            // The sign-in button starts the login flow through the activity passed in.
            if(loggedOut!=null){
                loggedOut.setVisibility(View.VISIBLE);
                loggedOut.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Start Login activity
                        a.startLoginActivity();
                    }
                });
            }

        }

        // Setup shortcuts
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 && getResources().getBoolean(R.bool.peoplbrain_library_func_shortcuts)) {
            // get service
            ShortcutManager shortcutManager = this.activity.getSystemService(ShortcutManager.class);
            // Dynamic shortcuts need API 25 and the peoplbrain_library_func_shortcuts flag, and
            // are skipped when no ShortcutManager is available.
            if (shortcutManager != null) {
                List<ShortcutInfo> shortcuts = new ArrayList<>();

                try {
                    // Creators get the two create shortcuts, every logged-in user gets my_guide,
                    // and qrcode is added for everyone; for example, a logged-in non-creator ends
                    // up with [my_guide, qrcode].
                    if(user != null && user.getId()!=null && user.getId()>0){
                        // Dynamic
                        if (Boolean.TRUE.equals(user.getCreator())) {
                            // new shortcut
                            final ShortcutInfo createGuideShortcut = createShortcut(
                                    "create_guide",
                                    this.activity.getString(R.string.shorcut_create_guide),
                                    R.drawable.ic_add_black_24px);

                            shortcuts.add(createGuideShortcut);

                            // ic_burst_mode_black_24dp
                            final ShortcutInfo createGuideBurstModeShortcut = createShortcut(
                                    "create_guide_burst_mode",
                                    this.activity.getString(R.string.shorcut_create_guide_burst_mode),
                                    R.drawable.ic_burst_mode_black_24dp);

                            shortcuts.add(createGuideBurstModeShortcut);
                        }
                        // my_guide shortcut
                        final ShortcutInfo myGuideShortcut = createShortcut(
                                "my_guide",
                                this.activity.getString(R.string.shorcut_my_guides),
                                R.drawable.ic_slideshow_black_24px);

                        shortcuts.add(myGuideShortcut);
                    }

                    // qrcode shortcut
                    final ShortcutInfo qrCodeShortcut = createShortcut(
                            "qrcode",
                            this.activity.getString(R.string.shorcut_qrcode),
                            R.drawable.barcode_scanner);

                    shortcuts.add(qrCodeShortcut);

                    // Add shortcuts
                    if (shortcuts.size() > 0) {
                        // setDynamicShortcuts replaces the app's whole dynamic set, so shortcuts
                        // built for a previous user disappear.
                        shortcutManager.setDynamicShortcuts(shortcuts);
                    }
                } catch (ClassNotFoundException e) {
                    // If the splash class cannot be loaded, the exception is thrown before
                    // setDynamicShortcuts, so the previously published shortcuts stay in place.
                    e.printStackTrace();
                }
            }
        }

        MenuItem item=getMenu().findItem(R.id.nav_shared);
        if(item!=null){
            // The shared-guides entry is visible only when the app names a class in
            // SHARED_GUIDES_CLASS; an empty string hides it.
            item.setVisible(!activity.getResources().getString(R.string.SHARED_GUIDES_CLASS).isEmpty());
        }

        item=getMenu().findItem(R.id.nav_publishing_guides);
        if(item != null && user!=null && user.getCreator()!=null) {
            // Publishing follows the creator flag when it is known; a null flag leaves the
            // visibility the menu resource gives it.
            item.setVisible(user.getCreator());
        }

        // if user is creator
        if(user!=null && user.getCreator() != null && user.getCreator()){
            // if create guide button exist
            item=getMenu().findItem(R.id.nav_create_guide);
            // For creators, the create and local-guide entries are switched on here, and this
            // method never switches them off, so for other users they keep their resource-defined
            // visibility.
            if(item!=null){
                item.setVisible(true);
            }
            //if local guide button exist
            item=getMenu().findItem(R.id.nav_my_local_guides);
            if(item!=null){
                item.setVisible(true);
            }

            item=getMenu().findItem(R.id.nav_publishing_guides);
            if(item!=null){
                item.setVisible(true);
            }
        }

        // Training
        if(GlobalUtils.isTrainingActivated(a.getServer())) {
            // Training and the remote-expert section appear only when their feature checks pass,
            // and this method never hides them.
            item = getMenu().findItem(R.id.nav_training_guides);
            if(item != null) {
                item.setVisible(true);
            }
        }

        // Remote Expert
        if(RemoteHelper.isRemoteExpertActivated(getContext())) {
            item = getMenu().findItem(R.id.remote_section);
            if (item != null) {
                item.setVisible(true);
            }
        }


        // The selection is refreshed right away so the drawer reflects the page already showing at
        // bind time.
        update();
    }

    /**
     * Clears the checked state of every top-level item and of the items one submenu level down,
     * then re-checks the item matching the active page; deeper submenus are not visited.
     */
    public void update(){
        Menu menu = getMenu();

        // Uncheck all items
        for(int i=0; i<menu.size(); i++) {
            // uncheck upper item
            MenuItem item = menu.getItem(i);
            item.setChecked(false);

            if(item.getSubMenu() != null) {
                // uncheck sub-group
                for(int j=0; j<menu.getItem(i).getSubMenu().size(); j++) {
                    MenuItem subItem = menu.getItem(i).getSubMenu().getItem(j);
                    subItem.setChecked(false);
                }
            }
        }


        // highlight current page item
        highlightActivePage();
    }
}
