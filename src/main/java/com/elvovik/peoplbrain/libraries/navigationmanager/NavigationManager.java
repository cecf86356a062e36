/*
 * Drives page navigation inside MainActivity's main container. Pages are PageFragment instances
 * created by reflection from class names stored in string resources, and showPage swaps them in
 * with back-stack transactions. Every back-stack change calls onBackStackChanged, which refreshes
 * the drawer, reconfigures the toolbar for the now-active page and asks that page to redraw when
 * it differs from the last one seen. The showGuide methods fetch a how-to on a background thread,
 * from the service when online or from the offline store otherwise, and hop back to the UI thread
 * to open it through the static show helpers. goBack refuses to pop once the activity has saved
 * its state, and goUp will not call it then.
 */
package com.elvovik.peoplbrain.libraries.navigationmanager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elvovik.peoplbrain.client.PeoplbrainCollection;
import com.elvovik.peoplbrain.editor.PeoplbrainEditorBuilder;
import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.libraries.activities.MainActivity;
import com.elvovik.peoplbrain.libraries.fragment.PageFragment;
import com.elvovik.peoplbrain.libraries.navigationmanager.navigation.howto.ShowHowtoNavigation;
import com.elvovik.peoplbrain.libraries.user.NoCreatorActivity;
import com.elvovik.peoplbrain.model.HowTo;
import com.elvovik.peoplbrain.model.Server;
import com.elvovik.peoplbrain.offline.SyncOffline;
import com.elvovik.peoplbrain.offline.UtilsOffline;
import com.elvovik.peoplbrain.player.libraries.client.PeoplbrainClientSession;
import com.elvovik.peoplbrain.player.libraries.user.PeoplbrainUserSession;
import com.elvovik.peoplbrain.player.libraries.utils.GlobalUtils;
import com.elvovik.peoplbrain.service.HowToService;
import com.google.android.material.snackbar.Snackbar;

import java.util.EmptyStackException;

public class NavigationManager implements FragmentManager.OnBackStackChangedListener {
    // current page
    private PageFragment currentPage = null;

    // the Nav host activity.
    private MainActivity activity;

    // fragment manager of the host activity
    private FragmentManager fragmentManager;

    /**
     * Binding happens at construction, so the back-stack listener is active from the first
     * transaction onward.
     */
    public NavigationManager(MainActivity activity) {
        attachToActivity(activity);
    }

    /**
     * The activity must be stored first because the fragment manager comes from it; registering
     * here is what makes onBackStackChanged fire for every push and pop.
     */
    private void attachToActivity(MainActivity activity) {
        this.activity = activity;
        fragmentManager = this.activity.getSupportFragmentManager();
        fragmentManager.addOnBackStackChangedListener(this);
    }

    /**
     * The page's hasDrawerLayout and hasHomeBackButton flags decide whether the drawer icon or an
     * up arrow appears; nothing happens when no activity is bound.
     */
    private void updateToolbar(PageFragment pageFragment) {
        if (this.activity != null) {
            if (this.activity.getSupportActionBar() != null) {
                this.activity.getSupportActionBar().setDisplayShowHomeEnabled(true);
            }

            // drawer
            this.activity.toggle.setDrawerIndicatorEnabled(pageFragment.hasDrawerLayout);

            // back button or drawer button
            if (this.activity.getSupportActionBar() != null) {
                this.activity.getSupportActionBar().setDisplayHomeAsUpEnabled(pageFragment.hasHomeBackButton);
            }

            // Handle Home/Back click
            final NavigationManager tis=this;
            // When the drawer indicator is disabled, the toggle routes navigation-icon clicks to
            // this listener, which hands them to the activity's onSupportNavigateUp.
            this.activity.toggle.setToolbarNavigationClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tis.activity.onSupportNavigateUp();
                }
            });

            // Re-syncs the toggle's icon with the drawer state after the indicator flag was
            // changed above.
            this.activity.toggle.syncState();
        }
    }


    /**
     *
     * HELPERS
     *
     * @param manager
     * @param howto
     * @param c
     * @param specificStep
     */
    public static void show(NavigationManager manager, HowTo howto, Context c, int specificStep) {
        // A missing manager or context silently drops the request; the howto itself is not checked
        // here.
        if (manager == null || c == null) {
            return;
        }
        // The page class comes from the HOWTO_SHOW_CLASS string resource, so the class named there
        // must be a ShowHowtoNavigation for this cast to hold.
        ShowHowtoNavigation showHowto = (ShowHowtoNavigation) manager.createPage(c.getString(R.string.HOWTO_SHOW_CLASS));
        // The page receives a new HowTo built from the caller's object rather than the caller's
        // reference.
        showHowto.setHowto(new HowTo(howto));
        // -1 is what the showGuide overloads pass when no step is requested.
        showHowto.setSpecificStep(specificStep);

        // Pushed without clearing, so back returns to the page that was showing before.
        manager.showPage(showHowto);
    }

    /**
     *
     * HELPERS
     *
     * @param manager
     * @param howto
     * @param c
     * @param popBackStack
     * @param sharedElements
     */
    public static void show(NavigationManager manager, HowTo howto, Context c, boolean popBackStack, View... sharedElements) {
        if (manager == null || c == null) {
            return;
        }
        // Same page creation as the step-based overload, but no specific step is set on the page.
        ShowHowtoNavigation showHowto = (ShowHowtoNavigation) manager.createPage(c.getString(R.string.HOWTO_SHOW_CLASS));
        showHowto.setHowto(new HowTo(howto));

        // popBackStack becomes showPage's clear flag: when true, the current top entry is popped
        // before the new page is pushed, so back skips the page being replaced.
        manager.showPage(showHowto, popBackStack, sharedElements);
    }


    /**
     * Create page instance from it's class name
     */
    public PageFragment createPage(String fullyClassifiedName) {
        // Load page
        PageFragment page = null;
        // Any failure ends in a logged stack trace and a null return: an unknown class, no usable
        // no-argument constructor, a throwing constructor, or an instance that is not a
        // PageFragment, whose cast throws inside this try.
        try {
            final Class<?> clazz = Class.forName(fullyClassifiedName);

            // Class.newInstance needs a public no-argument constructor, which every page class
            // named in resources has to provide.
            final Object instance = clazz.newInstance();

            return (PageFragment) instance;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            System.err.println(e.getMessage()+ " Class not found "+R.string.HOME_CLASS);
        } catch (Exception e) {
            e.printStackTrace();
            System.err.println(e.getMessage()+ " Exception "+R.string.HOME_CLASS);

        }

        // Reached only after an exception, so the caller receives null instead of a page.
        System.err.println("ERROR : " + fullyClassifiedName + " is not a PageFragment");
        return page;
    }



    /**
     * Returns whatever fragment sits in main_container, or null when none is attached; a fragment
     * there that is not a PageFragment makes the cast throw.
     */
    public PageFragment getActivePage() {
        // Current fragment
        PageFragment page = (PageFragment) fragmentManager.findFragmentById(
                R.id.main_container);

        return page;
    }

    public boolean goBack() {
        if (this.activity == null) return false;
        // IS onSaveInstanceState already called ?
        if(this.activity.mStateSaved) {
            // Popping after onSaveInstanceState would make the fragment manager throw
            // IllegalStateException, so the call is refused and reported as false.
            return false; // return false
        }
        // return back
        try {
            // popBackStack only enqueues the pop and runs it later, so the entry count read right
            // after still includes the entry being removed.
            fragmentManager.popBackStack();
            // The activity is finished when getBackStackEntryCount() reports 1 at this point.
            if (fragmentManager.getBackStackEntryCount() == 1) {
                // A count of 1 therefore means the queued pop removes the last entry, and the
                // activity is finished along with it.
                this.activity.finish();
            }

            return true;
        }catch(EmptyStackException ex){
            return false;
        }
    }

    /**
     * Unlike goBack, this always reports true, even when nothing was popped because there is no
     * activity or its state is already saved.
     */
    public boolean goUp() {
        // IS onSaveInstanceState already called ?
        if(this.activity != null && !this.activity.mStateSaved) {
            goBack();
        }
        return true;
    }

    /**
     * Runs after every push, pop or replace on the fragment manager registered in
     * attachToActivity, and keeps the drawer and toolbar in step with the page actually shown.
     */
    @Override
    public void onBackStackChanged() {
        if (activity!=null && this.activity.navigationView!=null) {
            // Lets the drawer uncheck its items and highlight the entry matching the newly active
            // page.
            this.activity.navigationView.update();
        }
        PageFragment nav = getActivePage();
        if (nav != null) {
            // update toolbar
            updateToolbar(nav);
            // update canvas if changed
            if (this.currentPage == null || this.currentPage != nav) {
                // Reference comparison means updatePageCanvas runs once per newly active fragment
                // instance, while the toolbar above is reconfigured on every change.
                this.currentPage = nav;
                this.currentPage.updatePageCanvas();
            }
        }
    }

    /**
     * HELPERS
     *
     * @param id
     */
    public void showGuide(final long id) {
        // -1 for both values means no revision and no step: revisionId is only sent when it is
        // positive.
        showGuide(id, -1 ,-1);
    }


    public void showGuide(final long id, long revisionId, int specificStep) {
        // Network and offline-store reads run off the main thread; each path that opens a page
        // goes back through runOnUiThread before touching fragments.
        new Thread() {
            public void run() {
                System.out.println("QRCODE : Get guide :" + id);
                if (activity == null) return;

                // Online uses the how-to service; offline falls back to the copy synced for the
                // current user.
                if (UtilsOffline.isOnline(activity)) {
                    HowToService howtoService = new HowToService(PeoplbrainClientSession.getInstance().getClient(activity));
                    try {
                        final PeoplbrainUserSession user = PeoplbrainUserSession.getInstance();
                        HowToService.Get get = howtoService.get();
                        get.setId(id);
                        // For example, showGuide(42) passes revisionId -1, so no revision is set
                        // and the request asks only for id 42.
                        if (revisionId > 0) {
                            get.setRevisionId(revisionId);
                        }
                        // The request carries the session's current user and the activity as
                        // callback context, and execute() returns the result collection directly
                        // on this worker thread.
                        final PeoplbrainCollection<HowTo> collection = get.setUserSession(user.getUser(activity)).
                                setCallbackParameterContext(activity)
                                .execute();

                        // An empty result does nothing and shows no message; when there are
                        // several matches, only the first is opened.
                        if (collection.getResult().size() > 0) {
                            System.out.println("QRCODE : FOUND :" + collection.getResult().get(0).getLocaleName("fr"));
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    show(NavigationManager.this, collection.getResult().get(0), activity, specificStep);
                                }
                            });
                        }
                    } catch (Exception e) {
                        // Every failure of the online fetch, whatever its cause, is reported with
                        // the same no-access snackbar.
                        System.out.println("QRCODE : " + e.getMessage());
                        if (activity != null) {
                            GlobalUtils.displayNeutralSnackBar(activity.findViewById(R.id.activity_content),
                                    activity,
                                    activity.getResources()
                                            .getString(R.string.peoplbrain_qrcode_no_access),
                                    Snackbar.LENGTH_LONG);
                        }
                    }
                } else {
                    try {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                // Offline copies are keyed by type name plus id under the current
                                // user's id, so id 42 looks up "HowTo/42"; the presence check
                                // comes first so that a missing copy shows the offline message.
                                if (SyncOffline.getInstance().hasHowtosOffline(activity, HowTo.class.getSimpleName() + "/" + id, PeoplbrainUserSession.getInstance().getUser(activity).getId())) {
                                    HowTo howTo = (HowTo) SyncOffline.getInstance().get(activity, HowTo.class.getSimpleName() + "/" + id, PeoplbrainUserSession.getInstance().getUser(activity).getId());
                                    // An entry that is reported present but still reads back as
                                    // null is skipped without a message.
                                    if (howTo != null) {
                                        show(NavigationManager.this, howTo, activity, specificStep);
                                    }
                                } else {
                                    if (activity != null) {
                                        GlobalUtils.displayNeutralSnackBar(activity.findViewById(R.id.activity_content),
                                                activity,
                                                activity.getResources().getString(R.string.peoplbrain_howto_offline),
                                                Snackbar.LENGTH_LONG);
                                    }
                                }
                            }
                        });
                    } catch (Exception e) {
                        System.out.println("Offline Show Guide  : " + e.getMessage());
                    }
                }
            }
        }.start();
    }

    /**
     * HELPERS
     *
     * @param slug
     */
    public void showGuide(final String slug) {
        // -1 is the "no specific step" value passed down to show.
        showGuide(slug, -1);
    }
    /**
     * Follows the same flow as the id-based lookup, but the service is queried by slug and no
     * revision can be chosen.
     */
    public void showGuide(final String slug, int specificStep) {
        new Thread() {
            public void run() {
                System.out.println("QRCODE : Get guide :" + slug);
                if (activity == null) return;
                if (UtilsOffline.isOnline(activity)) {
                    HowToService howtoService = new HowToService(PeoplbrainClientSession.getInstance().getClient(activity));
                    try {
                        final PeoplbrainUserSession user = PeoplbrainUserSession.getInstance();
                        final PeoplbrainCollection<HowTo> collection = howtoService.get().
                                setSlug(slug)
                                .setUserSession(user.getUser(activity)).
                                        setCallbackParameterContext(activity)
                                .execute();

                        if (collection.getResult().size() > 0) {
                            System.out.println("QRCODE : FOUND :" + collection.getResult().get(0).getLocaleName("fr"));
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    show(NavigationManager.this, collection.getResult().get(0), activity,specificStep);
                                }
                            });
                        }
                    } catch (Exception e) {
                        System.out.println("QRCODE : " + e.getMessage());
                        if (activity != null) {
                            GlobalUtils.displayNeutralSnackBar(activity.findViewById(R.id.activity_content),
                                    activity,
                                    activity.getResources()
                                            .getString(R.string.peoplbrain_qrcode_no_access),
                                    Snackbar.LENGTH_LONG);
                        }
                    }
                } else {
                    try {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {

                                // The offline key uses the slug, for example "HowTo/my-guide".
                                // Unlike the id path there is no presence check here, so a missing
                                // copy yields null and nothing is shown.
                                HowTo howTo = (HowTo) SyncOffline.getInstance().get(activity, HowTo.class.getSimpleName() + "/" + slug, PeoplbrainUserSession.getInstance().getUser(activity).getId());
                                if (howTo != null) {
                                    show(NavigationManager.this, howTo, activity,specificStep);
                                }
                            }
                        });
                    } catch (Exception e) {
                        System.out.println("Offline Show Guide  : " + e.getMessage());
                    }
                }
            }
        }.start();
    }

    /**
     * HELPERS
     */
    public void showNewGuide() {
        // null opens the editor without a preset action.
        showNewGuide(null);
    }

    public void showNewGuide(String action) {
        // Only users whose session marks them as creators reach the editor. Everyone else,
        // including the case where there is no session instance at all, is sent to
        // NoCreatorActivity when an activity is bound.
        if (this.activity!=null && PeoplbrainUserSession.getInstance()!=null && PeoplbrainUserSession.getInstance().getUser(activity).getCreator()) {
            final PeoplbrainUserSession user = PeoplbrainUserSession.getInstance();
            final Server server = this.activity.getServer();
            // The editor's inputs come from two places: the user session supplies the user, groups
            // and session id, and the activity's Server supplies the reference lists and config.
            final PeoplbrainEditorBuilder data = new PeoplbrainEditorBuilder(activity)
                    .setUser(user.getUser(activity))
                    .setGroups(user.getGroups())
                    .setCategories(server.getCategories())
                    .setDocumentTypes(server.getDocumenttypes())
                    .setDifficulties(server.getDifficulties())
                    .setCompletions(server.getCompletions())
                    .setVisibilities(server.getVisibilities())
                    .setLanguages(server.getLanguages())
                    .setConfig(server.getConfig())
                    .setSession(user.getUser(activity).getSessionId());

            if (data != null) {
                // An action is applied only when the caller gave one.
                if (action != null) {
                    data.setAction(action);
                }
                data.build();
            }
        } else {
            if (this.activity != null) {
                final Intent intent = new Intent(activity, NoCreatorActivity.class);
                this.activity.startActivity(intent);
            }
        }

    }

    /**
     * Display a fragment
     */
    public final void showPage(Fragment fragment) {
        // Pushes without clearing and with no shared views.
        this.showPage(fragment, false);
    }

    /**
     * Replaces whatever is in main_container and records the swap on the back stack so back undoes
     * it; leavingPage is called on the outgoing page before the transaction is built.
     */
    @SuppressLint("NewApi")
    public final void showPage(Fragment fragment, boolean clear,
                               View... sharedViews) {
        // Begin a transaction.
        final FragmentTransaction transaction = fragmentManager.beginTransaction();

        // call leavingPage() to find actions to do here
        PageFragment activeFragment = getActivePage();
        if (activeFragment != null) {
            activeFragment.leavingPage();
        }

        // Replace the fragment
        transaction.replace(R.id.main_container,
                fragment);
        // Because popBackStackImmediate completes synchronously while the new transaction is still
        // uncommitted, the old top entry is gone before the new one is added, and back then lands
        // on the page before the replaced one.
        if (clear) {
            // With clear set, fragmentManager.popBackStackImmediate() runs before this transaction
            // is committed.
            fragmentManager.popBackStackImmediate();
        }

        // Add to the back stack
        transaction
                .addToBackStack(Integer.toString((int) (Math.random()
                        * (Integer.MAX_VALUE - 1))));

        // Commit the transaction.
        transaction.commit();
    }


}
