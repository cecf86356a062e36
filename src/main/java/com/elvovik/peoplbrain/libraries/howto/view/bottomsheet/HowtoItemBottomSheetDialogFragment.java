/*
 * Shows a bottom sheet of actions for one HowTo inside MainActivity. onCreate reads the HowTo and
 * a language key from the fragment arguments. loadContent then fills the header and gives the
 * recycler adapter the list from buildBottomSheetItems, with this fragment as the click listener.
 * Each action has a numeric id from 1 to 9: isActionEnabled decides from it whether the action is
 * usable, and onClick routes a tapped row's id to its handler. Most handlers start an activity or
 * service through an Intent, while the favorite toggles call HowToService on a background thread.
 * getServer and the handlers expect the host to be a MainActivity and the HowTo to be set.
 */
package com.elvovik.peoplbrain.libraries.howto.view.bottomsheet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvovik.peoplbrain.editor.PeoplbrainEditorBuilder;
import com.elvovik.peoplbrain.editor.libraries.actions.howto.ArchiveHowtoActivity;
import com.elvovik.peoplbrain.editor.libraries.actions.howto.DeleteHowtoActivity;
import com.elvovik.peoplbrain.editor.libraries.actions.howto.DuplicateHowtoActivity;
import com.elvovik.peoplbrain.editor.libraries.comment.CommentActivity;
import com.elvovik.peoplbrain.editor.libraries.howto.HowtoIntentService;
import com.elvovik.peoplbrain.editor.libraries.share.ShareActivity;
import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.libraries.activities.MainActivity;
import com.elvovik.peoplbrain.libraries.howto.view.HowtoViewFragmentDetail;
import com.elvovik.peoplbrain.libraries.howto.view.bottomsheet.model.BottomSheetItem;
import com.elvovik.peoplbrain.libraries.howto.view.bottomsheet.model.RowBottomSheetItem;
import com.elvovik.peoplbrain.libraries.howto.view.bottomsheet.model.SeparatorBottomSheetItem;
import com.elvovik.peoplbrain.libraries.howto.view.bottomsheet.model.SwitchBottomSheetItem;
import com.elvovik.peoplbrain.libraries.user.NoCreatorActivity;
import com.elvovik.peoplbrain.libraries.utils.ItemClickListener;
import com.elvovik.peoplbrain.model.HowTo;
import com.elvovik.peoplbrain.model.Server;
import com.elvovik.peoplbrain.offline.SyncOffline;
import com.elvovik.peoplbrain.offline.UtilsOffline;
import com.elvovik.peoplbrain.player.libraries.client.PeoplbrainClientSession;
import com.elvovik.peoplbrain.player.libraries.user.PeoplbrainUserSession;
import com.elvovik.peoplbrain.player.libraries.utils.GlobalUtils;
import com.elvovik.peoplbrain.player.libraries.utils.PeoplbrainSharedPreferences;
import com.elvovik.peoplbrain.service.HowToService;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

/**
 * Class HowtoItemBottomSheetDialogFragment.
 */
public class HowtoItemBottomSheetDialogFragment extends ParentBottomSheetFragment implements ItemClickListener {
    /** CONSTANT FRAGMENT TAG. */
    public static final String FRAGMENT_TAG = "BottomSheetDialogFragment";
    /** Activité hôte. */
    MainActivity activity;

    /** HowTo affiché par le fragment. */
    protected HowTo howTo = null;

    /**
     * Keeps the context only when it is a MainActivity; any other host leaves activity null, so
     * getHostActivity returns null and the later casts and startActivity calls have no activity to
     * use.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof MainActivity) {
            this.activity = (MainActivity) context;
        }
    }

    @Override
    protected Activity getHostActivity() {
        return this.activity;
    }

    /**
     * Retourne le serveur de l'activité hôte.
     *
     * @return {@link Server}.
     */
    protected Server getServer() {
        // The cast assumes onAttach stored a MainActivity; edit and the header click both read the
        // server through this.
        return ((MainActivity)getHostActivity()).getServer();
    }

    /**
     * Appelé lors de la création du Fragment.
     *
     * @param savedInstanceState {@link Bundle}.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an arguments bundle nothing is dismissed and howTo stays null; a bundle with no
        // "howto" key, or a null value under it, closes the sheet.
        Bundle arg = getArguments();
        if (arg != null) {
            if (arg.containsKey("howto")) {
                this.setHowTo((HowTo) arg.getSerializable("howto"));
                if (getHowTo() == null) {
                    dismiss();
                }
            } else {
                dismiss();
            }

            // The language string goes into the inherited title field, which is later used as the
            // key into the HowTo's name and url maps rather than shown directly.
            if (arg.containsKey("currentLang")) {
                this.title = arg.getString("currentLang");
            }
        }

    }

    /**
     * Retourne l'object HowTo courant.
     *
     * @return HowTo.
     */
    public HowTo getHowTo() {
        return this.howTo;
    }

    /**
     * Défini l'object HowTo.
     *
     * @param howTo HowTo.
     */
    public void setHowTo(HowTo howTo) {
        this.howTo = howTo;
    }


    @Override
    public void onClick(View view, int position, boolean isLongClick) {

        final PeoplbrainUserSession userSession = PeoplbrainUserSession.getInstance();
        // Out-of-range positions give null from the adapter, and items that are not
        // RowBottomSheetItem (such as separators) are ignored; the case numbers are the same ids
        // given to the items in buildBottomSheetItems.
        if (this.adapter != null && this.adapter.getItemAtPosition(position) != null && this.adapter.getItemAtPosition(position) instanceof RowBottomSheetItem) {
            switch (((RowBottomSheetItem) this.adapter.getItemAtPosition(position)).getId()) {
                case 1:
                    toggleOffline(userSession);
                    break;
                case 2:
                    followEvent();
                    break;
                case 3:
                    comment(userSession);
                    break;
                case 4:
                    rights(userSession);
                    break;
                case 5:
                    share();
                    break;
                case 6:
                    // edit is the only handler that also needs the host's server, for the editor's
                    // reference lists.
                    edit(userSession, getServer());
                    break;
                case 7:
                    delete(userSession);
                    break;
                case 8:
                    duplicate(userSession);
                    break;
                case 9:
                    archive(userSession);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Remplit la liste des actions, le titre et l'icône du bottom sheet.
     */
    @Override
    protected void loadContent() {

        // Must be set before buildBottomSheetItems runs, because the lector check and
        // isActionEnabled for ids 7 and 8 read this session.
        this.userSession = PeoplbrainUserSession.getInstance();

        final RecyclerView recyclerView = (RecyclerView) this.contentView.findViewById(R.id.recycler_view_bottom_sheet);
        if (recyclerView != null) {
            // A new adapter is built on every call, so refreshHowto shows the rows computed from
            // the replaced HowTo.
            this.adapter = new HowtoItemBottomSheetViewRecyclerAdapter(buildBottomSheetItems());
            this.adapter.setItemClickListener(this);

            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setAdapter(this.adapter);

        }

        final LinearLayout containerTitle = (LinearLayout) this.contentView.findViewById(R.id.container_title);
        if (containerTitle != null) {
            containerTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The sheet is dismissed first, then the detail screen is opened with the same
                    // HowTo and server.
                    dismiss();
                    final Intent detailHowto = new Intent(getHostActivity(), HowtoViewFragmentDetail.class);
                    detailHowto.putExtra(HowtoViewFragmentDetail.EXTRA_FRAGMENT_DETAIL_HOWTO, getHowTo());
                    detailHowto.putExtra(HowtoViewFragmentDetail.EXTRA_FRAGMENT_DETAIL_SERVER, getServer());
                    // CLEAR_TOP reuses an existing detail screen in the task instead of stacking
                    // another; the fade pair below replaces the suppressed default animation.
                    detailHowto.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    getHostActivity().startActivity(detailHowto);
                    getHostActivity().overridePendingTransition(com.elvovik.peoplbrain.editor.R.anim.fade_in, com.elvovik.peoplbrain.editor.R.anim.fade_out);
                }
            });
        }

        final TextView title = (TextView) this.contentView.findViewById(R.id.textview_title);
        if (title != null) {
            // The name is shown only when the map holds a non-empty entry for the language key;
            // for example key "fr" with names {"en": "X"} falls through to the no-name style.
            if (getHowTo() != null && getHowTo().getName() != null && getHowTo().getName().containsKey(this.title) &&
                    getHowTo().getName().get(this.title) != null && !getHowTo().getName().get(this.title).isEmpty()) {
                title.setText(getHowTo().getName().get(this.title));
            } else {
                GlobalUtils.setStyleNoName(getContext(), title);
            }
        }

        final ImageView iconNavigateRightToDetailHowto = (ImageView) this.contentView.findViewById(R.id.imageview_information);
        if (iconNavigateRightToDetailHowto != null && getContext() != null) {
            // SRC_IN keeps the icon's shape and replaces its colours with black.
            iconNavigateRightToDetailHowto.setColorFilter(ContextCompat.getColor(getContext(), android.R.color.black), PorterDuff.Mode.SRC_IN);
        }

    }

    /**
     * Construit la liste des items du bottom sheet.
     *
     * @return la liste des {@link BottomSheetItem}.
     */
    protected ArrayList<BottomSheetItem> buildBottomSheetItems() {

        // The order of additions fixes the positions that the adapter later reports to onClick.
        final ArrayList<BottomSheetItem> items = new ArrayList<>();

        //OFFLINE
        final SwitchBottomSheetItem switchOfflineItem = new SwitchBottomSheetItem(1,
                                                                                  R.drawable.ic_offline_pin_black_24dp,
                                                                                  getString(R.string.peoplbrain_bottom_sheet_offline),
                                                                                  isActionEnabled(1),
                                                                                  isOfflineAvailable());
        // The switch's checked state comes from isOfflineAvailable, which needs a current user in
        // the session.
        items.add(switchOfflineItem);

        //FOLLOW SWITCH
        final SwitchBottomSheetItem switchFollowItem = new SwitchBottomSheetItem(2,
                                                                                 R.drawable.ic_star_black_24dp,
                                                                                 getString(R.string.peoplbrain_bottom_sheet_follow),
                                                                                 isActionEnabled(2),
                                                                                 (getHowTo().getFavorite() != null) ? getHowTo().getFavorite() : false);
        // A null favorite shows the switch unchecked, and isActionEnabled(2) is false in that case
        // too, so the switch is disabled.
        items.add(switchFollowItem);

        //SEPARATOR
        final SeparatorBottomSheetItem separatorOne = new SeparatorBottomSheetItem();
        items.add(separatorOne);

        //COMMENT
        final RowBottomSheetItem commentItem = new RowBottomSheetItem(3,
                                                                      R.drawable.ic_chat_bubble_black_24dp,
                                                                      getString(R.string.peoplbrain_bottom_sheet_comment),
                                                                      isActionEnabled(3));
        items.add(commentItem);

        //RIGHT
        final RowBottomSheetItem rightItem = new RowBottomSheetItem(4,
                                                                    R.drawable.ic_person_add_black_24dp,
                                                                    getString(R.string.peoplbrain_bottom_sheet_rights),
                                                                    isActionEnabled(4));
        items.add(rightItem);

        //SHARE
        final RowBottomSheetItem shareItem = new RowBottomSheetItem(5,
                                                                    R.drawable.ic_share_black_24dp,
                                                                    getString(R.string.peoplbrain_bottom_sheet_share),
                                                                    isActionEnabled(5));
        items.add(shareItem);

        // Everything from the second separator to archive is appended only when a user is present
        // and is not a lector.
        if (userSession != null && userSession.getUser(getContext()) != null && !userSession.getUser(getContext()).isLector()) {

            BottomSheetItem separatorTwo;
            BottomSheetItem editItem;
            // Label priority: publishable gives "validate", else verifiable gives "verify", else
            // editable gives "modify"; all three use id 6, so a tap always reaches edit whatever
            // the label.
            if (getHowTo() != null && getHowTo().isPublishable()) {
                separatorTwo = new SeparatorBottomSheetItem();
                items.add(separatorTwo);

                editItem = new RowBottomSheetItem(6, R.drawable.ic_edit_black_24dp, getString(R.string.peoplbrain_howto_validate), isActionEnabled(6));
                items.add(editItem);
            } else if (getHowTo() != null && getHowTo().isVerifiable()) {
                separatorTwo = new SeparatorBottomSheetItem();
                items.add(separatorTwo);

                editItem = new RowBottomSheetItem(6, R.drawable.ic_edit_black_24dp, getString(R.string.peoplbrain_howto_verify), isActionEnabled(6));
                items.add(editItem);
            } else if ((getHowTo() != null && getHowTo().isEditable()) || (getHowTo().getEditable() != null && getHowTo().getEditable())) {
                separatorTwo = new SeparatorBottomSheetItem();
                items.add(separatorTwo);

                editItem = new RowBottomSheetItem(6, R.drawable.ic_edit_black_24dp, getString(R.string.peoplbrain_howto_modify), isActionEnabled(6));
                items.add(editItem);
            } else {
                // When no edit label applies, a single separator is added instead of the
                // separator-plus-row pair.
                editItem = new SeparatorBottomSheetItem();
                items.add(editItem);
            }

            //DELETE
            if (isActionEnabled(7)) {
                // Delete, duplicate and archive rows are added only when enabled, so they never
                // appear greyed out, unlike rows 1 to 5, which are always added with their enabled
                // flag.
                final RowBottomSheetItem deleteItem = new RowBottomSheetItem(7, R.drawable.ic_delete_black_24dp
                        , getString(R.string.peoplbrain_bottom_sheet_delete), isActionEnabled(7));
                items.add(deleteItem);
            }

            //DUPLICATE
            if (isActionEnabled(8)) {
                final RowBottomSheetItem duplicateItem = new RowBottomSheetItem(8,
                                                                                R.drawable.ic_content_copy_black_24dp,
                                                                                getString(R.string.peoplbrain_bottom_sheet_duplicate),
                                                                                isActionEnabled(8));
                items.add(duplicateItem);

            }

            //ARCHIVE
            if (isActionEnabled(9)) {
                final RowBottomSheetItem archiveItem = new RowBottomSheetItem(9,
                                                                              R.drawable.ic_archive_black_24dp,
                                                                              getString(R.string.peoplbrain_bottom_sheet_archive),
                                                                              isActionEnabled(9));
                items.add(archiveItem);
            }
        }

        return items;
    }

    /**
     * Retourne TRUE si l'action est activée, FALSE sinon.
     *
     * @param actionId identifiant de l'action.
     * @return {@link Boolean}.
     */
    protected boolean isActionEnabled(int actionId) {

        //1 Disponible hors-ligne
        //2 suivre le howto
        //3 commenter
        //4 Gestion Acces
        //5 Partager le howto
        //6 Editer le howto
        //7 supprimer le howto
        //8 Dupliquer le howto
        //9 Archiver le howto

        switch (actionId) {
            // Offline and commenting need a connection and a positive HowTo id.
            case 1:
                return (this.isOnline() && getHowTo().getId() > 0) ? true : false;
            case 2:
                // Following needs a connection and a non-null favorite flag, whatever its value.
                return (this.isOnline() && getHowTo().getFavorite() != null) ? true : false;
            case 3:
                return (this.isOnline() && getHowTo().getId() > 0) ? true : false;
            case 4:
                // Access rights need a connection, a positive id and an editable flag that is
                // TRUE.
                return (this.isOnline() && getHowTo().getId() > 0 && getHowTo().getEditable() != null && getHowTo().getEditable()) ? true : false;
            case 5:
                // Sharing depends only on the slug and ignores connectivity.
                return (getHowTo().getSlug() != null) ? true : false;
            case 6:
                // Always enabled; whether the edit row exists at all is decided in
                // buildBottomSheetItems.
                return true;
            case 7:
                // A negative id enables delete with no connection or owner check; otherwise the
                // session user's id must equal the HowTo owner's id while online.
                return ((getHowTo() != null && getHowTo().getId() < 0) || (getHowTo() != null && getHowTo().getUser() != null && this.userSession != null && this.userSession.getUser(getContext()) != null && this.userSession.getUser(getContext()).getId().equals(getHowTo().getUser().getId()) && this.isOnline())) ? true : false;
            case 8:
                // Duplicate requires ownership as in delete, plus a connection and a positive id.
                return (this.isOnline() && getHowTo().getUser() != null && this.userSession != null && this.userSession.getUser(getContext()) != null && this.userSession.getUser(getContext()).getId().equals(getHowTo().getUser().getId()) && getHowTo().getId() > 0) ? true : false;
            case 9:
                // Archive uses the same conditions as access rights, plus isArchivable.
                return (this.isOnline() && getHowTo().getId() > 0 && getHowTo().getEditable() != null && getHowTo().getEditable() && getHowTo().isArchivable()) ? true : false;
            default:
                // Unknown ids are disabled.
                return false;
        }

    }

    /**
     * Retourne TRUE si le howto courant est disponible hors-ligne, FALSE sinon.
     *
     * @return {@link Boolean}.
     */
    protected boolean isOfflineAvailable() {
        // The offline key is the class name, a slash and the id (id 42 gives "HowTo/42"), scoped
        // by the user id; toggleOffline and saveOffline write under the same key.
        return SyncOffline.getInstance().hasHowtosOffline(getContext(), com.elvovik.peoplbrain.model.HowTo.class.getSimpleName() + "/" +
                getHowTo().getId(), PeoplbrainUserSession.getInstance().getUser(getContext()).getId());
    }

    /**
     * Retourne TRUE si connecté, FALSE sinon.
     *
     * @return {@link Boolean}.
     */
    public boolean isOnline() {
        // Connectivity is checked through the host activity as context.
        return UtilsOffline.isOnline(getHostActivity());
    }

    /**
     * Ajoute ou retire le howto courant du hors-ligne.
     *
     * @param userSession {@link PeoplbrainUserSession}.
     */
    private void toggleOffline(final PeoplbrainUserSession userSession) {
        if (isOnline()) {
            if (getActivity() != null) {
                final Intent intent = new Intent(getContext(), HowtoIntentService.class);
                intent.putExtra("extra.howto.id", getHowTo().getId());
                String action;
                // The requested action is the reverse of the stored state, and the HowTo's offline
                // flag is flipped locally at once, before the service runs.
                if (!isOfflineAvailable()) {
                    action = "action.add.offline";
                    intent.putExtra("extra.howto.action", action);
                    getHowTo().setOffline(true);

                } else {
                    action = "action.remove.offline";
                    intent.putExtra("extra.howto.action", action);
                    getHowTo().setOffline(false);
                }

                // The snapshot is written after the flag change, so the stored copy already
                // carries the new offline state.
                SyncOffline.getInstance().set(getContext(), getHowTo(), HowTo.class.getSimpleName() + "/" + getHowTo().getId(), userSession.getUser(getContext()).getId());
                // Copies the client session cookie into the intent before the service starts.
                PeoplbrainClientSession.getInstance().insertCookieInIntent(intent);
                getActivity().startService(intent);
            }
        } else {
            // Offline taps only show a message inside the sheet.
            displaySnackBarInnerBottomSheet(getString(R.string.no_connection_available));
        }
    }


    /**
     * Suivre le howto.
     */
    public void followEvent() {

        // When offline, the tap does nothing and shows no message.
        if (this.isOnline()) {

            // A null favorite counts as not followed, so the tap adds it.
            if (getHowTo().getFavorite() != null && getHowTo().getFavorite()) {
                removeFromFavorites();
            } else {
                addToFavorites();
            }
        }
    }

    /**
     * Ajoute le howto courant aux favoris.
     */
    private void addToFavorites() {
        // The network call runs off the main thread; any exception is only printed, and the
        // favorite flag stays unchanged because setFavorite follows execute.
        final Thread thread = new Thread() {
            @Override
            public void run() {
                try {

                    new HowToService(PeoplbrainClientSession.getInstance().getClient(getContext()))
                            .addToFavorites()
                            .setId(getHowTo().getId())
                            .setUserSession(PeoplbrainUserSession.getInstance().getUser(getContext()))
                            .setCallbackParameterContext(getContext())
                            .execute();


                    GlobalUtils.displayNeutralSnackBar(contentView, getContext(), getContext().getString(R.string.peoplbrain_howto_like_success), Snackbar.LENGTH_SHORT);
                    // Only the model flag changes here; the switch shown in the list is not
                    // rebuilt.
                    getHowTo().setFavorite(true);
                } catch (Exception e) {
                    System.out.println("Error : " + e.getMessage());
                }
            }
        };
        thread.start();
    }

    private void removeFromFavorites() {
        // Mirror of addToFavorites(). The flag becomes false only after execute() returns
        // normally.
        final Thread thread = new Thread() {
            @Override
            public void run() {
                try {


                    new HowToService(PeoplbrainClientSession.getInstance().getClient(getContext()))
                            .removeToFavorites()
                            .setId(getHowTo().getId())
                            .setUserSession(PeoplbrainUserSession.getInstance().getUser(getContext()))
                            .setCallbackParameterContext(getContext())
                            .execute();

                    GlobalUtils.displayNeutralSnackBar(contentView, getContext(), getContext().getString(R.string.peoplbrain_howto_unlike_success), Snackbar.LENGTH_SHORT);
                    getHowTo().setFavorite(false);
                } catch (Exception e) {
                    System.out.println("Error : " + e.getMessage());
                }
            }
        };
        thread.start();
    }


    /**
     * Commenter le howto courant.
     *
     * @param userSession the user session
     */
    public void comment(final PeoplbrainUserSession userSession) {

        // Needs both a session and a connection; otherwise an error message is shown instead.
        if (userSession != null && this.isOnline()) {

            // Stores the current HowTo under its offline key before leaving, as edit also does.
            saveOffline();

            final Intent intent = new Intent(getActivity(), CommentActivity.class);
            intent.putExtra("peoplbrain.comment.extra.HOWTO", getHowTo().getId());
            intent.putExtra("peoplbrain.comment.extra.FROM.EDITOR", false);
            intent.putExtra("peoplbrain.comment.extra.USER", userSession.getUser(getContext()));
            intent.putExtra("peoplbrain.comment.extra.LANG", userSession.getUser(getContext()).getLang());
            intent.putExtra("peoplbrain.comment.extra.SESSION_ID", userSession.getUser(getContext()).getSessionId());
            intent.putExtra("peoplbrain.comment.extra.open.add", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            // Request code 7 is returned to the host activity's result handling.
            getHostActivity().startActivityForResult(intent, 7);
            getHostActivity().overridePendingTransition(com.elvovik.peoplbrain.editor.R.anim.fade_in, com.elvovik.peoplbrain.editor.R.anim.fade_out);

        } else {
            // The general message covers a missing session while online; with no connectivity it
            // is replaced by the offline-specific message.
            String commentTooltip = getResources().getString(R.string.peoplbrain_commenting_mode_offline_message);

            if (!UtilsOffline.isOnline(getContext())) {
                commentTooltip = getResources().getString(R.string.peoplbrain_editor_comments_unavailable_offline);
            }
            // The snackbar is shown only while the fragment has a view.
            if (getView() != null) {
                GlobalUtils.displayErrorSnackBar(getView(), getContext(), commentTooltip, Snackbar.LENGTH_LONG);
            }
        }
    }

    /**
     * Editer le howto courant.
     *
     * @param userSession {@link PeoplbrainUserSession}.
     */
    public void edit(final PeoplbrainUserSession userSession, final Server server) {

        // Creators open the editor; other users are sent to NoCreatorActivity.
        if (userSession.getUser(getContext()).getCreator()) {

            saveOffline();

            final PeoplbrainEditorBuilder peoplbrainEditorBuilder = new PeoplbrainEditorBuilder(getHostActivity());
            // The editor is configured from the user, the session's groups and the server's
            // reference lists, and build() comes after all the setters.
            peoplbrainEditorBuilder.setHowto(getHowTo(), userSession.getUser(getContext()).getId())
                    .setUser(userSession.getUser(getContext()))
                    .setGroups(userSession.getGroups())
                    .setCategories(server.getCategories())
                    .setDocumentTypes(server.getDocumenttypes())
                    .setDifficulties(server.getDifficulties())
                    .setCompletions(server.getCompletions())
                    .setVisibilities(server.getVisibilities())
                    .setLanguages(server.getLanguages())
                    .setConfig(server.getConfig())
                    .setSession(userSession.getUser(getContext()).getSessionId())
                    .build();

        } else {
            if (getHostActivity() != null) {
                final Intent intent = new Intent(getHostActivity(), NoCreatorActivity.class);
                getHostActivity().startActivity(intent);
            }
        }
    }

    /**
     * Gestion des droits.
     *
     * @param userSession {@link PeoplbrainUserSession}.
     */
    public void rights(final PeoplbrainUserSession userSession) {

        // The screen opens only when the "authorize_sharing" preference is true; otherwise the tap
        // does nothing.
        if (PeoplbrainSharedPreferences.getBoolean(getContext(), "authorize_sharing")) {

            final Intent intent = new Intent(getContext(), ShareActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            // The owner id, guide id and session id go to ShareActivity, and its result returns to
            // the host under request code 3.
            intent.putExtra("peoplbrain.share.extra_AUTHOR_ID", getHowTo().getUser().getId());
            intent.putExtra("peoplbrain.share.extra.ID_GUIDE", getHowTo().getId());
            intent.putExtra("peoplbrain.share.extra.SESSION_ID", userSession.getUser(getContext()).getSessionId());
            getHostActivity().startActivityForResult(intent, 3);
        }
    }

    /**
     * Partager le howto courant.
     */
    public void share() {
        final Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // Shares the HowTo URL stored for the current language key as plain text.
        sendIntent.putExtra(Intent.EXTRA_TEXT, getHowTo().getUrl().get(title));
        sendIntent.setType("text/plain");
        getHostActivity().startActivity(sendIntent);
    }

    /**
     * Writes the current HowTo under its offline key without changing its offline flag.
     */
    private void saveOffline() {
        SyncOffline.getInstance().set(getContext(),
                getHowTo(),
                HowTo.class.getSimpleName() + "/" + getHowTo().getId(),
                PeoplbrainUserSession.getInstance().getUser(getContext()).getId());
    }

    /**
     * Supprimer le guide courant.
     *
     * @param userSession {@link PeoplbrainUserSession}.
     */
    public void delete(final PeoplbrainUserSession userSession) {

        // Delete, duplicate and archive all require a user with a positive id, and their results
        // return to the host under each activity's request-code constant.
        if (userSession != null && userSession.getUser(getContext()) != null && userSession.getUser(getContext()).getId() > 0) {
            final Intent intent = new Intent(getContext(), DeleteHowtoActivity.class);
            intent.putExtra("peoplbrain.editor.action.activity.OBJECT_ID", getHowTo().getId());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            getHostActivity().startActivityForResult(intent, DeleteHowtoActivity.EXTRA_ACTIVITY_REQUEST_DELETE);
        }
    }

    /**
     * Dupliquer le guide courant.
     *
     * @param userSession {@link PeoplbrainUserSession}.
     */
    public void duplicate(final PeoplbrainUserSession userSession) {

        if (userSession != null && userSession.getUser(getContext()) != null && userSession.getUser(getContext()).getId() > 0) {
            final Intent intent = new Intent(getContext(), DuplicateHowtoActivity.class);
            intent.putExtra("peoplbrain.editor.action.activity.OBJECT_ID", getHowTo().getId());
            // Duplicate also passes the revision id along with the object id.
            intent.putExtra("peoplbrain.editor.action.activity.REVISION_ID", getHowTo().getRevisionId());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            getHostActivity().startActivityForResult(intent, DuplicateHowtoActivity.EXTRA_ACTIVITY_REQUEST_DUPLICATE);
        }

    }

    /**
     * Archiver le guide courant.
     *
     * @param userSession {@link PeoplbrainUserSession}.
     */
    private void archive(PeoplbrainUserSession userSession) {

        if (userSession != null && userSession.getUser(getContext()) != null && userSession.getUser(getContext()).getId() > 0) {
            final Intent intent = new Intent(getContext(), ArchiveHowtoActivity.class);
            intent.putExtra("peoplbrain.editor.action.activity.OBJECT_ID", getHowTo().getId());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            getHostActivity().startActivityForResult(intent, ArchiveHowtoActivity.EXTRA_ACTIVITY_REQUEST_ARCHIVE);
        }

    }

    /**
     * Remplace le howto courant et recharge le contenu.
     *
     * @param howTo HowTo.
     */
    public void refreshHowto(final HowTo howTo) {
        // Replaces the HowTo, then rebuilds the list, header title and icon.
        setHowTo(howTo);
        this.loadContent();
    }


}
