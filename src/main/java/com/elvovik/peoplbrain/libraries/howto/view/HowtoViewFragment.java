/*
 * Shows one guide (a HowTo) with its header details, a publication banner, its last comment,
 * author and similar guides, social buttons and an embedded player child fragment that this class
 * configures and listens to. The guide must be set through setHowto before onCreate: onCreate
 * either restores it from saved state or, when online, asks HowtoIntentService for a fresh copy,
 * then creates and registers a local broadcast receiver. The receiver stores replies in the howTo,
 * latestHowtos and comments fields and rebinds only the affected views. onViewCreated and later
 * updates go through refreshViews. onResume shows the form-lock and archived dialogs and requests
 * similar guides and comments once each. Results from the editor, the training loader, the
 * last-revision loader, the comment screen and the player come back through onActivityResult.
 */
package com.elvovik.peoplbrain.libraries.howto.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcEvent;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.transition.TransitionInflater;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvovik.peoplbrain.bean.HowToSearch;
import com.elvovik.peoplbrain.client.PeoplbrainCollection;
import com.elvovik.peoplbrain.editor.PeoplbrainEditorBuilder;
import com.elvovik.peoplbrain.editor.libraries.comment.CommentActivity;
import com.elvovik.peoplbrain.editor.libraries.comment.CommentIntentService;
import com.elvovik.peoplbrain.editor.libraries.howto.HowtoIntentService;
import com.elvovik.peoplbrain.editor.libraries.howto.LoadLastEditableRevisionHowto;
import com.elvovik.peoplbrain.editor.libraries.share.ShareActivity;
import com.elvovik.peoplbrain.exception.PeoplbrainError;
import com.elvovik.peoplbrain.exception.PeoplbrainRequestException;
import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.libraries.activities.MainActivity;
import com.elvovik.peoplbrain.libraries.fragment.PageFragment;
import com.elvovik.peoplbrain.libraries.howto.view.bottomsheet.HowtoItemBottomSheetDialogFragment;
import com.elvovik.peoplbrain.libraries.infinitescroll.PeoplbrainItemDecorator;
import com.elvovik.peoplbrain.libraries.navigationmanager.NavigationManager;
import com.elvovik.peoplbrain.libraries.user.NoCreatorActivity;
import com.elvovik.peoplbrain.libraries.utils.ItemClickListener;
import com.elvovik.peoplbrain.model.Comment;
import com.elvovik.peoplbrain.model.HowTo;
import com.elvovik.peoplbrain.model.Page;
import com.elvovik.peoplbrain.model.PageElement;
import com.elvovik.peoplbrain.model.Server;
import com.elvovik.peoplbrain.model.remote.RoomExpertFormObject;
import com.elvovik.peoplbrain.offline.SyncOffline;
import com.elvovik.peoplbrain.offline.UtilsOffline;
import com.elvovik.peoplbrain.player.PicomtoPlayerFragment;
import com.elvovik.peoplbrain.player.libraries.client.PeoplbrainClientSession;
import com.elvovik.peoplbrain.player.libraries.event.PeoplbrainPlayerEventListener;
import com.elvovik.peoplbrain.player.libraries.user.PeoplbrainUserSession;
import com.elvovik.peoplbrain.player.libraries.utils.GlobalUtils;
import com.elvovik.peoplbrain.player.libraries.utils.PeoplbrainSharedPreferences;
import com.elvovik.peoplbrain.player.libraries.utils.ScreenUtils;
import com.elvovik.peoplbrain.remote.RemoteHelper;
import com.elvovik.peoplbrain.service.HowToService;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

/**
 * Fragment for the player
 */
public class HowtoViewFragment extends PageFragment implements ItemClickListener, PeoplbrainPlayerEventListener {

	/**
	 * Used as the MIME type of the single record that createNdefMessage builds, and returned by
	 * getNfcKey, so the sender and any reader match on this same string.
	 */
	public static final String NFC_KEY = "application/com.elvovik.peoplbrain.libraries.howto";

	/**
	 * Created in onCreate and registered with LocalBroadcastManager there. It is unregistered in
	 * onDestroy. The receiverRegistered flag keeps the two calls paired.
	 */
	private HowToViewFragmentReceiver receiver;

	/**
	 * The guide to display
	 */
	protected HowTo howTo;
	/**
	 * The guide player fragment
	 */
	protected PicomtoPlayerFragment playerFragment = null;
	/**
	 * The last comments for the current guide
	 */
	protected PeoplbrainCollection<Comment> comments;
	/**
	 * Latest guides
	 */
	protected PeoplbrainCollection<HowTo> latestHowtos;
	/**
	 * Specific step number
	 */
	protected int specificStep = -1;
	/**
	 * Current language
	 */
	protected String currentLanguage = null;
	/**
	 * Holds the archived dialog so that showArchivedDialog, which runs on every onResume, does not
	 * open a second one while the first is still showing.
	 */
	private AlertDialog dialog;
	/**
	 * Set only by registerReceiver and unregisterReceiver. It stops a double registration and an
	 * unregister of a receiver that was never registered.
	 */
	private boolean receiverRegistered = false;

	/**
	 * Constructor
	 */
	public HowtoViewFragment() {
		super();
		// Clears the inherited hasDrawerLayout flag in the constructor, so it is already false
		// before any lifecycle callback of the base page fragment runs.
		hasDrawerLayout = false;
	}

	/**
	 * Handles the reply for LoadTrainingHowto.REQUEST_CODE_TRAINING. On RESULT_OK with a
	 * "result_howto" extra, it navigates to that guide with the last argument of
	 * NavigationManager.show set to true. An OK result without the extra does nothing. Any other
	 * result code shows the loading-error snackbar.
	 */
	private void handleTrainingResult(final int resultCode, final Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (data != null && data.getExtras() != null && data.getExtras().containsKey("result_howto")) {
				final HowTo howTo = (HowTo) data.getExtras().getSerializable("result_howto");
				if (howTo != null && getActivity() != null) {
					// The cast assumes the host activity is MainActivity; the same assumption
					// recurs wherever the navigation manager or the server is read.
					final NavigationManager navigationManager = ((MainActivity) getActivity()).getNavigationManager();
					if (navigationManager != null) {
						NavigationManager.show(navigationManager, howTo, getActivity(), true);
					}
				}
			}
		} else {
			if (getView() != null) {
				GlobalUtils.displayErrorSnackBar(getView(), getContext(), getResources().getString(R.string.publication_training_error_loading), Snackbar.LENGTH_LONG);
			}
		}
	}

	/**
	 * Initialize AppBarLayout of the view
	 *
	 * @param view		The current view
	 */
	private void setupAppBarLayout(final View view) {
		// Defers the app bar styling until the next global layout of this view, when the
		// activity's app bar can be looked up. Each refreshViews call adds a new listener, and
		// each listener removes itself after its first run.
		final ViewTreeObserver vto = view.getViewTreeObserver();
		if (vto != null) {
			vto.addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							if (getActivity() != null) {
								final AppBarLayout layout = getActivity().findViewById(R.id.app_bar_layout);
								if (layout != null) {
									// Clears the background and brings the bar above the page
									// content. Elevation is zeroed only on API 21 and up, because
									// View.setElevation does not exist on older platforms. The
									// collapsed title is also emptied.
									layout.setBackground(null);
									layout.bringToFront();
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
										layout.setElevation(0f);
									}
									final TextView textView = layout.findViewById(R.id.toolbar_collapsed_title);
									if (textView != null) {
										textView.setText("");
									}
								}
								// Removal happens only when both the activity and the view are
								// still present. Otherwise the listener stays attached and runs
								// again on the next layout pass.
								if (getView() != null && getView().getViewTreeObserver() != null) {
									getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
								}
							}
						}
					}
			);
		}
	}

	private void setReceiverRegistered(final boolean receiverRegistered) {
		this.receiverRegistered = receiverRegistered;
	}

	/**
	 * Get the label of the publication status of the guide
	 *
	 * @param status	The publication Status
	 * @return 	The status label
	 */
	private String getPublicationStatusLabel(final String status) {
		// Resolves the label by reflection on the editor module's R.string. A status value s
		// selects the field named "peoplbrain_editor_status_" + s. A failed lookup is printed and
		// leaves value at its initial 0.
		int value = 0;
		try {
			final Field field = com.elvovik.peoplbrain.editor.R.string.class.getField("peoplbrain_editor_status_" + status);
			value = field.getInt(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return getResources().getString(value);
	}

	/**
	 * Picks at most one banner message from the last revision's publication status and the user's
	 * rights on the guide. The first matching branch wins, so branch order decides which message
	 * appears when several conditions hold.
	 */
	private void updatePublicationBanner(final View view) {
		PeoplbrainUserSession.getInstance();
		final View banner = view.findViewById(R.id.iso_banner);
		// The banner text view is read only after the banner itself is found. Nothing below runs
		// when there is no banner or no guide.
		if (banner != null &&  getHowTo() != null) {
			final TextView text = view.findViewById(R.id.iso_banner_text);
			if (getHowTo().getLastRevisionPublicationStatus() != null) {
				// Training branch. The last revision is in training and has a positive training
				// slide id different from the shown revision id, so a separate training version
				// exists. Clicking the banner loads that version through openTrainingVersion.
				if (getHowTo().getLastRevisionPublicationStatus().equals(HowTo.PublicationType.TRAINING.getValue())
						&& getHowTo().getTrainingDiapoId() != null
						&& getHowTo().getTrainingDiapoId() > 0
						&& !getHowTo().getTrainingDiapoId().equals(getHowTo().getRevisionId())) {
					banner.setVisibility(View.VISIBLE);
					banner.setBackgroundColor(getResources().getColor(R.color.iso_banner_training_color));
					text.setText(getString(R.string.publication_status_training));
					banner.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(final View view) {
							openTrainingVersion();
						}
					});
				} else if (getHowTo().getEditable() != null
						&& getHowTo().getLastRevision() != null
						&& !getHowTo().getLastRevision().equals(getHowTo().getRevisionId())
						&& getHowTo().getEditable()) {
					// Reached when the user may edit and the last revision differs from the shown
					// revision id, meaning a newer revision exists. The banner then opens the
					// editor on click.
					banner.setVisibility(View.VISIBLE);
					text.setText(getString(R.string.publication_state_edit));
					banner.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(final View view) {
							openEditor();
						}
					});
				} else if (getHowTo().getLastRevisionPublicationStatus().equals(HowTo.PublicationType.ARCHIVED.getValue())) {
					// An archived last revision shows the archived text. No click listener is set
					// in this branch.
					banner.setVisibility(View.VISIBLE);
					text.setText(getString(R.string.publication_state_archived));
				} else if (!getHowTo().getLastRevisionPublicationStatus().equals(HowTo.PublicationType.PUBLISHED.getValue())
						&& !getHowTo().getLastRevisionPublicationStatus().equals(HowTo.PublicationType.TRAINING.getValue())
						&& ((getHowTo().getEditable() != null
								&& getHowTo().getEditable())
								|| (getHowTo().getVerifiable() != null
								&& getHowTo().getVerifiable())
								|| (getHowTo().getPublishable() != null
								&& getHowTo().getPublishable()))) {
					// Covers statuses other than published and training, when the user can edit,
					// verify or publish. The text depends on the right that matches the current
					// step: a reviewed revision for a verifier, or a verified revision for a
					// publisher.
					banner.setVisibility(View.VISIBLE);
					if (Boolean.TRUE.equals(getHowTo().getVerifiable())
							&& getHowTo().getLastRevisionPublicationStatus().equals(HowTo.PublicationType.REVIEWED.getValue())) {
						text.setText(getString(R.string.publication_state_reviewed));
					} else if (Boolean.TRUE.equals(getHowTo().getPublishable())
							&& getHowTo().getLastRevisionPublicationStatus().equals(HowTo.PublicationType.VERIFIED.getValue())) {
						text.setText(getString(R.string.publication_state_verified));
					} else if (!getHowTo().getEditable()) {
						// Fallback for users who cannot edit. The label comes from the app's
						// R.string field named "publication_status_" + the shown revision's status
						// (not the last revision's). If that field does not exist, the banner is
						// hidden.
						if (!getHowTo().getEditable()) {
							try {
								final String fieldName = "publication_status_" + getHowTo().getPublicationStatus();
								final Field field = R.string.class.getField(fieldName);
								text.setText(getString(field.getInt(null)));
							} catch (Exception exception) {
								System.err.println("Cannot find field " + exception.getMessage());
								banner.setVisibility(View.GONE);
							}
						}
					} else {
						// Reached when the user can edit but no more specific state matched. It
						// shows the waiting text and opens the editor on click.
						text.setText(getString(R.string.publication_state_waiting));
						banner.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(final View view) {
								openEditor();
							}
						});
					}
				} else if (getHowTo().getLastRevisionPublicationStatus().equals(HowTo.PublicationType.DRAFT.getValue())) {
					// A draft is announced only when the shown revision is the latest one (or has
					// no revision id) and the user can edit it. Any other draft case hides the
					// banner.
					if ((getHowTo().getRevisionId() == null || getHowTo().getRevisionId().equals(getHowTo().getLastRevision()))
						&& Boolean.TRUE.equals(getHowTo().getEditable())) {
						banner.setVisibility(View.VISIBLE);
						text.setText(getString(R.string.publication_state_not_published));
					} else {
						banner.setVisibility(View.GONE);
					}
				} else {
					banner.setVisibility(View.GONE);
				}
			} else {
				// Without a last revision status there is nothing to announce, so the banner is
				// hidden.
				banner.setVisibility(View.GONE);
			}
		}

		// The offline banner is hidden on every call, whatever the guide's state.
		final View offlineBanner = view.findViewById(R.id.offline_banner);
		if (offlineBanner != null) {
			offlineBanner.setVisibility(View.GONE);
		}
	}

	/**
	 * Refresh all views
	 */
	private void refreshViews(final boolean refreshOffline) {
		// Rebinds every section from the current howTo field. It is called from onViewCreated,
		// from the ACTION.HOWTO.GET reply and after an editor result replaced the guide. Without a
		// view or a guide it does nothing.
		final View view = getView();
		if (view != null && getHowTo() != null) {
			// Hides the item popup menu on each refresh.
			final View updatePopup = view.findViewById(R.id.item_list_popupmenu);
			if (updatePopup != null) {
				updatePopup.setVisibility(View.GONE);
			}
			// App bar styling and the banner come first. Then the details, the last comment, the
			// player configuration, the author block and the social buttons are bound.
			setupAppBarLayout(view);
			updatePublicationBanner(view);
			bindHowtoViews(view);
			bindLastComment();
			loadPlayerFragment(refreshOffline);
			bindAuthorAndLatest();
			bindSocialButtons();
		}
	}

	/**
	 * Bind the guide details
	 *
	 * @param view		The current view
	 */
	private void bindHowtoViews(final View view) {
		if (view == null) {
			return;
		}

		final HowTo howTo = getHowTo();
		if (howTo == null) {
			return;
		}

		// The page name is changed only when one is already set and differs from the guide's name
		// in the current language. This avoids a redundant update on every refresh.
		if (getPageName() != null && !getPageName().equals(getHowTo().getLocaleName(getCurrentLanguage()))) {
			updatePageName(getHowTo().getLocaleName(getCurrentLanguage()));
		}

		final ImageView avatar = view.findViewById(R.id.howto_logo);
		if (avatar != null) {
			try {
				if (view.getContext() != null) {
					final Context context = view.getContext();
					// Loads the "mini" variant of the preview, resolved by
					// ScreenUtils.getAvailableElementUrl, as a circle-cropped avatar. The memory
					// cache is skipped, so each bind reads from Glide's disk cache or the network.
					Glide
							.with(context)
							.load(ScreenUtils.getAvailableElementUrl(getContext(), "mini", getHowTo().getPreview()))
							.apply(new RequestOptions()
									.centerCrop()
									.circleCrop()
									.skipMemoryCache(true)
									.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
							)
							.into(avatar);
				}
			} catch (Exception e) {
				// Any Glide failure is printed and swallowed, so the rest of the header still
				// binds.
				System.err.println("Cannot print Glide : " + e.getMessage());
			}
		}

		updateFavoriteButton();

		// The button always opens the editor when clicked. Its label and visibility are decided by
		// the checks below.
		final Button button = view.findViewById(R.id.howto_modify);
		if (button != null) {
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View view) {
					openEditor();
				}
			});
			if (PeoplbrainUserSession.getInstance().getUser(getContext()) != null
					&& PeoplbrainUserSession.getInstance().getUser(getContext()).isLector()) {
				button.setVisibility(View.INVISIBLE);
			}
			// Priority is publish, then verify, then edit. For example, a guide that is both
			// publishable and editable shows the validate label. With none of these rights the
			// button stays invisible.
			if (getHowTo() != null && getHowTo().isPublishable()) {
				button.setText(getResources().getString(R.string.peoplbrain_howto_validate));
				button.setVisibility(View.VISIBLE);
			} else if (getHowTo() != null && getHowTo().isVerifiable()) {
				button.setText(getResources().getString(R.string.peoplbrain_howto_verify));
				button.setVisibility(View.VISIBLE);
			} else if ((getHowTo() != null && getHowTo().isEditable())
					|| (getHowTo().getEditable() != null && getHowTo().getEditable())) {
				button.setText(getResources().getString(R.string.peoplbrain_howto_modify));
				button.setVisibility(View.VISIBLE);
			} else {
				button.setVisibility(View.INVISIBLE);
			}
		}

		final TextView info = view.findViewById(R.id.howto_title_sub_info);
		if (info != null) {
			// Falls back to the no-name style when the name map is missing or empty, or has no
			// non-empty entry for the current language. Otherwise it shows the localized name.
			if (getHowTo().getName() == null ||
				getHowTo().getName().isEmpty() ||
				getHowTo().getName().get(currentLanguage) == null ||
					getHowTo().getName().get(currentLanguage).isEmpty()) {
				GlobalUtils.setStyleNoName(getContext(), info);
			} else {
				info.setText(getHowTo().getLocaleName(currentLanguage));
			}
		}

		final TextView authorName = view.findViewById(R.id.author_name);
		if (authorName != null) {
			// A group author takes precedence over the individual user. With neither, the text is
			// left as it was.
			if (getHowTo().getGroup() != null) {
				authorName.setText(getHowTo().getGroup().getName());
			} else if (getHowTo().getUser() != null) {
				authorName.setText(getHowTo().getUser().getUsername());
			}
		}

		final TextView views = view.findViewById(R.id.howto_views);
		if (views != null && getHowTo().getNbView() != null) {
			// The int value picks the plural form and the Long value fills the placeholder. For
			// example, a count of 1 selects the singular string.
			views.setText(getResources().getQuantityString(R.plurals.peoplbrain_howto_nb_view, getHowTo().getNbView().intValue(), getHowTo().getNbView()));
		}

		final TextView description = view.findViewById(R.id.howto_description);
		if (description != null && getHowTo().getDescription() != null) {
			description.setText(getHowTo().getDescription().get(currentLanguage));
		}

		// The whole description block opens the full-screen description activity through
		// openDescription.
		final View descriptionLayout = view.findViewById(R.id.howto_description_layout);
		if (descriptionLayout != null) {
			descriptionLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					openDescription();
				}
			});
		}

		final TextView informationStatus = view.findViewById(R.id.information_status);
		if (informationStatus != null) {
			if (getHowTo().getPublicationStatus() != null) {
				// The status label comes from getPublicationStatusLabel, that is, from the editor
				// module's strings rather than the app's own.
				informationStatus.setText(getString(R.string.peoplbrain_information_status, getPublicationStatusLabel(getHowTo().getPublicationStatus())));
				informationStatus.setVisibility(View.VISIBLE);
			} else {
				informationStatus.setVisibility(View.GONE);
			}
		}

		final TextView informationRevision = view.findViewById(R.id.information_revision);
		if (informationRevision != null) {
			if (getHowTo().getRevision() != null) {
				informationRevision.setText(getString(R.string.peoplbrain_information_revision, getHowTo().getRevision()));
				informationRevision.setVisibility(View.VISIBLE);
			} else {
				informationRevision.setVisibility(View.GONE);
			}
		}

		final TextView informationPublishDate = view.findViewById(R.id.information_publish_date);
		if (informationPublishDate != null) {
			if (getHowTo().getValidated() != null) {
				// In the pattern, quoted parts are literal. The date prints as day/month/year,
				// then the literal word between quotes, then hours, a literal h, and minutes.
				informationPublishDate.setText(getString(R.string.peoplbrain_information_publish_date, DateFormat.format("dd/MM/yyyy 'à' HH'h'mm", getHowTo().getValidated().getCreatedAt())));
				informationPublishDate.setVisibility(View.VISIBLE);
			} else {
				informationPublishDate.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Written only by the language picker's selection. onCreate sets the field directly.
	 */
	private void setCurrentLanguage(final String language) {
		currentLanguage = language;
	}

	/**
	 * Load the guide player
	 */
	private void loadPlayerFragment(final boolean refresh) {
		// The player is declared in the layout as a child fragment with id player_fragment, so it
		// is looked up rather than created. onFragmentLoaded then applies its options and hands it
		// the guide.
		playerFragment = (PicomtoPlayerFragment) getChildFragmentManager().findFragmentById(R.id.player_fragment);
		onFragmentLoaded();
	}

	/**
	 * Display lock form popup
	 */
	private void showFormLockDialog() {
		// Applies only to guides flagged as forms. It blocks anonymous viewers, meaning no user or
		// a user id of 0 or less, with a non-cancelable dialog offering login or going back.
		if (getHowTo() != null && getHowTo().getIsForm() != null && getHowTo().getIsForm()) {
			if (getContext() != null) {
				PeoplbrainUserSession userSession = PeoplbrainUserSession.getInstance();
				if (userSession.getUser(getContext()) == null || userSession.getUser(getContext()).getId() <= 0) {
					final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
					builder.setCancelable(false);
					builder.setTitle(getString(R.string.peoplbrain_lock_form_guide_title));
					builder.setMessage(getString(R.string.peoplbrain_lock_form_guide_text));
					builder.setPositiveButton(getString(R.string.peoplbrain_lock_form_guide_confirm), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog, final int which) {
							// Login is attempted only when online. Offline, a snackbar explains
							// that no connection is available and the dialog closes.
							if (UtilsOffline.isOnline(getActivity())) {
								((MainActivity) getActivity()).startLoginActivity();
							} else {
								GlobalUtils.displayErrorSnackBar(getView(), getContext(), getString(R.string.no_connection_available), Snackbar.LENGTH_LONG);
							}
						}
					});
					builder.setNegativeButton(getString(R.string.peoplbrain_lock_form_guide_exit), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog, final int which) {
							if (getActivity() instanceof MainActivity) {
								final NavigationManager navigationManager = ((MainActivity) getActivity()).getNavigationManager();
								navigationManager.goBack();
							}
						}
					});
					builder.create().show();
				}
			}
		}
	}

	/**
	 * Display archived popup
	 */
	private void showArchivedDialog() {
		// Shown only when isNotExpired returns false. The stored dialog field stops repeated
		// onResume calls from stacking copies.
		if (!isNotExpired() && getActivity() != null) {
			if (dialog == null || !dialog.isShowing()) {
				final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setCancelable(false);
				builder.setTitle(getString(R.string.peoplbrain_archived_title));
				builder.setMessage(getString(R.string.peoplbrain_archived_text));
				// The only button navigates back, so an expired guide cannot stay on screen
				// through this dialog.
				builder.setPositiveButton(getString(R.string.peoplbrain_archived_confirm), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						if (getActivity() instanceof MainActivity) {
							final NavigationManager navigationManager = ((MainActivity) getActivity()).getNavigationManager();
							navigationManager.goBack();
						}
					}
				});
				dialog = builder.create();
				dialog.show();
			}
		}
	}

	/**
	 * Check if the guide can still be displayed
	 *
	 * @return true if the guide is not expired, belongs to the current user or its archiving is disabled
	 */
	private boolean isNotExpired() {
		// A guide with no expiry date, or one that expires later than now, counts as not expired.
		// An expired guide still counts as not expired for its own author.
		if (howTo != null && howTo.getExpiresAt() != null && howTo.getExpiresAt().before(Calendar.getInstance().getTime())) {
			if (howTo.getUser() != null
				&& PeoplbrainUserSession.getInstance().getUser(getActivity()) != null
				&& howTo.getUser().getId().equals(PeoplbrainUserSession.getInstance().getUser(getActivity()).getId())) {
				return true;
			} else {
				// For other users, the server setting read through
				// GlobalUtils.isLifetimeGuideDisableArchive decides. With no MainActivity host or
				// no server, the guide is treated as expired.
				if (getActivity() instanceof MainActivity) {
					final Server server = ((MainActivity) getActivity()).getServer();
					if (server != null) {
						return GlobalUtils.isLifetimeGuideDisableArchive(server);
					}
				}
				return false;
			}
		}
		return true;
	}

	/**
	 * Open Guide editor on the last editable revision, loaded with its lock
	 */
	private void openEditor() {
		// For a creator with a saved guide (id above 0) and a live connection, it first loads the
		// last editable revision in LoadLastEditableRevisionHowto. onActivityResult then calls
		// openEditor(HowTo) with that revision. In any other case it opens the editor directly on
		// the shown guide.
		if (getActivity() != null && PeoplbrainUserSession.getInstance().getUser(getContext()).getCreator() && getHowTo() != null
				&& getHowTo().getId() != null && getHowTo().getId() > 0 && UtilsOffline.isConnectionOnline(getContext())) {
			final Intent intent = new Intent(getContext(), LoadLastEditableRevisionHowto.class);
			intent.putExtra(LoadLastEditableRevisionHowto.EXTRA_HOWTO, getHowTo());
			intent.putExtra(LoadLastEditableRevisionHowto.EXTRA_VERSION, getHowTo().getId());
			intent.putExtra(LoadLastEditableRevisionHowto.EXTRA_RESULT_FORMAT, LoadLastEditableRevisionHowto.EXTRA_FULL_OBJECT);
			startActivityForResult(intent, LoadLastEditableRevisionHowto.REQUEST_CODE_LAST_REVISION);
		} else {
			openEditor(getHowTo());
		}
	}

	/**
	 * Open Guide editor on the given revision; an editable one is locked for the user first
	 */
	private void openEditor(final HowTo howTo) {
		// Non-creators, or a null guide, are sent to NoCreatorActivity instead, as long as the
		// activity exists.
		if (getActivity() != null && PeoplbrainUserSession.getInstance().getUser(getContext()).getCreator() && howTo != null) {
			final PeoplbrainUserSession userSession = PeoplbrainUserSession.getInstance();
			final Server server = ((MainActivity) getActivity()).getServer();
			// For an editable saved guide, a lock request is sent to HowtoIntentService before the
			// editor is built, so the lock is requested before editing starts.
			if (howTo.isEditable() && howTo.getId() != null && howTo.getId() > 0) {
				final Intent lock = new Intent(getContext(), HowtoIntentService.class);
				lock.putExtra(HowtoIntentService.EXTRA_ACTION, HowtoIntentService.ACTION_LOCK);
				lock.putExtra(HowtoIntentService.EXTRA_HOWTO_ID, howTo.getId());
				getContext().startService(lock);
			}
			// The editor receives the guide with the user id, the user, groups and session from
			// the user session, plus every reference list and the config from the host's Server.
			// The editor's reply is handled in onActivityResult under
			// PeoplbrainEditorBuilder.ACTIVITY_EDITOR_TYPE.
			final PeoplbrainEditorBuilder builder = new PeoplbrainEditorBuilder((Activity) getContext())
				.setHowto(howTo, userSession.getUser(getContext()).getId())
				.setUser(userSession.getUser(getContext()))
				.setGroups(userSession.getGroups())
				.setCategories(server.getCategories())
				.setDocumentTypes(server.getDocumenttypes())
				.setDifficulties(server.getDifficulties())
				.setCompletions(server.getCompletions())
				.setVisibilities(server.getVisibilities())
				.setLanguages(server.getLanguages())
				.setConfig(server.getConfig())
				.setSession(userSession.getUser(getContext()).getSessionId());
			builder.build();
		} else if (getActivity() != null) {
			final Intent intent = new Intent(getActivity(), NoCreatorActivity.class);
			getActivity().startActivity(intent);
		}
	}

	private boolean getReceiverRegistered() {
		return receiverRegistered;
	}

	/**
	 * Unregisters only a receiver that was registered while a context is available, then resets
	 * the flag so a later registerReceiver can run again.
	 */
	private void unregisterReceiver() {
		if (receiver != null && getReceiverRegistered() && getContext() != null) {
			LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
			setReceiverRegistered(false);
		}
	}

	/**
	 * Listens for comment search results, similar-guide results, the single-guide reply and guide
	 * errors. LocalBroadcastManager delivers only broadcasts sent inside this app's process.
	 */
	private void registerReceiver() {
		if (receiver != null && !getReceiverRegistered() && getContext() != null) {
			final IntentFilter filter = new IntentFilter();
			filter.addAction("ACTION.COMMENT.FIND");
			filter.addAction("ACTION.HOWTO.FIND");
			filter.addAction("ACTION.HOWTO.GET");
			filter.addAction("ACTION.HOWTO.ERROR");
			LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, filter);
			setReceiverRegistered(true);
		}
	}

	/**
	 * Fetch the current guide
	 */
	private void fetchHowto() {
		// Requests a fresh copy of the shown guide by its id. The request is skipped when the
		// shared preference "quota" is true. Replies are expected as ACTION.HOWTO.GET or
		// ACTION.HOWTO.ERROR broadcasts, handled in HowToViewFragmentReceiver.
		try {
			if (!PeoplbrainSharedPreferences.getBoolean(getContext(), "quota")) {
				if (getHowTo() != null && getContext() != null && getActivity() != null) {
					final Intent intent = new Intent(getContext(), HowtoIntentService.class);
					intent.putExtra("extra.howto.action", "action.get");
					intent.putExtra("extra.howto.id", getHowTo().getId());
					getContext().startService(intent);
				}
			}
		} catch (Exception exception) {
			Log.e(getClass().getName(), "Error with HowtoIntentService GET call");
			exception.printStackTrace();
		}
	}

	/**
	 * Find other guides of the same author or group
	 */
	private void findSimilarHowtos() {
		// Builds a search that excludes the shown guide. It searches by group when the guide has
		// one, otherwise by author, with every match allowed and newest first. Any exception, such
		// as a guide with neither group nor user, is logged and no request is sent.
		try {
			if (getHowTo() != null && getContext() != null && getActivity() != null) {
				final HowToSearch search = new HowToSearch();
				if (getHowTo() != null && getHowTo().getId() != null) {
					search.setBlacklist(getHowTo().getId().toString());
				}
				if (getHowTo().getGroup() != null) {
					search.setGroupId(getHowTo().getGroup().getId());
				} else {
					search.setAuthorId(getHowTo().getUser().getId());
				}
				final Intent intent = new Intent(getContext(), HowtoIntentService.class);
				intent.putExtra("extra.howto.action", "action.find");
				intent.putExtra("extra.howto.query", "*");
				// The same integer resource also sets the grid's column count in
				// bindAuthorAndLatest, so the request asks for at most one row of results.
				intent.putExtra("extra.howto.limit", getResources().getInteger(R.integer.howto_view_fragment_item_recycler));
				intent.putExtra("extra.howto.sort", "created_at DESC");
				intent.putExtra("extra.howto.search", search);
				getContext().startService(intent);
			}
		} catch (Exception exception) {
			Log.e(getClass().getName(), "Error with HowtoIntentService FIND call");
			exception.printStackTrace();
		}
	}

	/**
	 * Fetch comments for the current guide
	 */
	private void fetchComments() {
		// Asks CommentIntentService for the guide's comments that are not anomalies. Results
		// arrive as ACTION.COMMENT.FIND, which stores them in comments and calls bindLastComment.
		try {
			if (getContext() != null && getActivity() != null && getHowTo() != null) {
				final Intent intent = new Intent(getContext(), CommentIntentService.class);
				intent.putExtra("extra.comment.action", "action.find");
				intent.putExtra("extra.comment.anomaly", false);
				intent.putExtra("extra.comment.source", getHowTo().getId());
				getContext().startService(intent);
			}
		} catch (Exception e) {
			Log.e(getClass().getName(), "Error with CommentIntentService call");
			e.printStackTrace();
		}
	}

	/**
	 * Bind the social buttons of the view : comment, share and rights
	 */
	private void bindSocialButtons() {
		// Each social button is shown or hidden on every bind. Visibility depends on connectivity
		// and on the guide at that moment.
		final View view = getView();
		if (view != null) {
			final View comment = view.findViewById(R.id.layout_sub_social_comment);
			if (comment != null) {
				// Commenting needs a connection. The listener opens the comment screen directly in
				// add mode.
				if (UtilsOffline.isOnline(getActivity())) {
					comment.setVisibility(View.VISIBLE);
					comment.setOnClickListener(new CommentOpenListener(true));
				} else {
					comment.setVisibility(View.GONE);
				}
			}

			final View share = view.findViewById(R.id.layout_sub_social_share);
			if (share != null) {
				// Sharing is offered when the guide has a slug. It sends the guide's URL for the
				// current language as plain text through the system share chooser.
				if (getHowTo() != null && getHowTo().getSlug() != null && getContext() != null) {
					share.setVisibility(View.VISIBLE);
					share.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(final View v) {
							final Intent sendIntent = new Intent();
							sendIntent.setAction(Intent.ACTION_SEND);
							sendIntent.putExtra(Intent.EXTRA_TEXT, getHowTo().getUrl().get(currentLanguage));
							sendIntent.setType("text/plain");
							getContext().startActivity(sendIntent);
						}
					});
				} else {
					share.setVisibility(View.GONE);
				}
			}

			final View rights = view.findViewById(R.id.layout_sub_social_rights);
			if (rights != null) {
				// The rights button is shown only to users who can edit, and only while online.
				if (getHowTo() != null && getHowTo().getEditable() != null && getHowTo().getEditable() && UtilsOffline.isOnline(getActivity())) {
					rights.setVisibility(View.VISIBLE);
					rights.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(final View v) {
							// Connectivity is checked again on click because it may have changed
							// since the buttons were bound.
							if (UtilsOffline.isOnline(getActivity())) {
								final Intent intent = new Intent(getContext(), ShareActivity.class);
								intent.setFlags(
										Intent.FLAG_ACTIVITY_CLEAR_TOP
												| Intent.FLAG_ACTIVITY_NO_ANIMATION);
								if (getHowTo().getUser() != null) {
									intent.putExtra("peoplbrain.share.extra_AUTHOR_ID", getHowTo().getUser().getId());
								}
								intent.putExtra("peoplbrain.share.extra.ID_GUIDE", getHowTo().getId());
								intent.putExtra("peoplbrain.share.extra.SESSION_ID", PeoplbrainUserSession.getInstance().getUser(getContext()).getSessionId());
								// Started from the activity, not from this fragment, so request
								// code 3 is delivered to the activity's onActivityResult rather
								// than this class's.
								getActivity().startActivityForResult(intent, 3);
							} else {
								if (getView() != null) {
									GlobalUtils.displayErrorSnackBar(getView(), getContext(), getResources().getString(R.string.peoplbrain_sharing_mode_offline_message), Snackbar.LENGTH_LONG);
								}
							}
						}
					});
				} else {
					rights.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Requires a connection. The training version is loaded in LoadTrainingHowto, and its reply
	 * goes through onActivityResult to handleTrainingResult. Offline, a snackbar explains that
	 * training is unavailable.
	 */
	private void openTrainingVersion() {
		if (UtilsOffline.isConnectionOnline(getContext())) {
			System.out.println("PeoplbrainEditor load last revision");
			final Intent intent = new Intent(getContext(), LoadTrainingHowto.class);
			intent.putExtra("howto", getHowTo());
			intent.putExtra("result_format", "full_object");
			startActivityForResult(intent, LoadTrainingHowto.REQUEST_CODE_TRAINING);
		} else {
			if (getView() != null) {
				GlobalUtils.displayErrorSnackBar(getView(), getContext(), getResources().getString(R.string.publication_training_unavailable_offline), Snackbar.LENGTH_LONG);
			}
		}
	}

	/**
	 * Opens the full description screen with the guide and the host's server, using fade
	 * transitions. Any failure, including a non-MainActivity host, is printed and ignored.
	 */
	private void openDescription() {
		try {
			if (getActivity() != null && getHowTo() != null) {
				final Intent intent = new Intent(getActivity(), HowtoViewFragmentDetail.class);
				intent.putExtra(HowtoViewFragmentDetail.EXTRA_FRAGMENT_DETAIL_HOWTO, getHowTo());
				intent.putExtra(HowtoViewFragmentDetail.EXTRA_FRAGMENT_DETAIL_SERVER, ((MainActivity) getActivity()).getServer());
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(com.elvovik.peoplbrain.editor.R.anim.fade_in, com.elvovik.peoplbrain.editor.R.anim.fade_out);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Bind the last comment
	 */
	private void bindLastComment() {
		// Shows the first comment, in collection order, whose publication status equals the
		// guide's publication status. When the collection is null or empty the section is left as
		// it was. When no comment matches, it is hidden.
		if (getView() != null && getHowTo() != null) {
			final View sub = getView().findViewById(R.id.view_sub_comment);
			if (sub != null) {
				if (comments != null && comments.getResult() != null && comments.getResult().size() > 0) {
					Comment comment = null;
					for (final Comment item : comments) {
						if (item.getPublicationStatus() != null && item.getPublicationStatus().equals(getHowTo().getPublicationStatus())) {
							comment = item;
							break;
						}
					}
					if (comment != null && getContext() != null) {
						sub.setVisibility(View.VISIBLE);

						final ImageView avatar = getView().findViewById(R.id.avatar_comment);
						if (avatar != null && comment.getUser() != null && comment.getUser().getAvatar() != null && getContext() != null) {
							Glide
									.with(getContext())
									.load(comment.getUser().getAvatar())
									.apply(new RequestOptions()
											.centerCrop()
											.circleCrop()
											.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
									)
									.into(avatar);
						}

						final TextView username = getView().findViewById(R.id.username_comment);
						if (username != null && comment.getUser() != null && comment.getUser().getUsername() != null) {
							username.setText(comment.getUser().getUsername());
						}

						final TextView date = (TextView) getView().findViewById(R.id.date_comment);
						if (date != null && comment.getCreatedAt() != null) {
							date.setText(DateFormat.format("dd/MM/yyyy 'à' HH'h'mm", comment.getCreatedAt()));
						}

						final TextView message = (TextView) getView().findViewById(R.id.message_comment);
						if (message != null && comment.getText() != null) {
							message.setText(comment.getText());
						}

						// Tapping the shown comment opens the comment screen in list mode, not add
						// mode.
						sub.setOnClickListener(new CommentOpenListener(false));
					} else {
						sub.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	/**
	 * Bind details about author and latest guide
	 */
	private void bindAuthorAndLatest() {

		// Fills the author block and, once similar guides have arrived, the latest-guides grid. It
		// is called from refreshViews and again from the ACTION.HOWTO.FIND reply.
		final View view = getView();
		if (view == null) {
			return;
		}
		final HowTo currentHowTo = getHowTo();
		if (currentHowTo == null) {
			return;
		}

		final ImageView avatar = view.findViewById(R.id.author_avatar);
		try {
			Object element = null;
			if (getHowTo().getGroup() != null) {
				final ImageView imageView = (ImageView) view.findViewById(R.id.background_image);
				try {
					// Each image uses the locally cached file from SyncOffline when that file
					// exists, otherwise the remote URL. Glide accepts either a File or a String
					// source.
					element = SyncOffline.getInstance().getCachedFile(getContext(), getHowTo().getGroup().getBanner());
					if (!((File) element).exists()) {
						element = getHowTo().getGroup().getBanner();
					}
					Glide.with(view.getContext())
							.load(element)
							.apply(new RequestOptions()
									.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
									.circleCrop()
									.centerCrop()
							)
							.into(imageView);
					// The black OVERLAY color filter is applied to the group banner as the
					// background image.
					imageView.setColorFilter(0xff000000, PorterDuff.Mode.OVERLAY);
				} catch (Exception e) {
					System.err.println("Cannot print Glide : " + e.getMessage());
				}
				element = SyncOffline.getInstance().getCachedFile(getContext(), getHowTo().getGroup().getAvatar());
				if (!((File) element).exists()) {
					element = getHowTo().getGroup().getAvatar();
				}
			} else {
				element = SyncOffline.getInstance().getCachedFile(getContext(), getHowTo().getUser().getAvatar());
				if (!((File) element).exists()) {
					element = getHowTo().getUser().getAvatar();
				}
			}
			// Any exception while choosing or loading the images, for example missing group or
			// user data, is printed, and the name and grid below are still bound.
			Glide
					.with(view.getContext())
					.load(element)
					.apply(new RequestOptions()
							.centerCrop()
							.circleCrop()
							.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
					)
					.into(avatar);
		} catch (Exception e) {
			System.err.println("Cannot print Glide : " + e.getMessage());
		}

		final TextView authorName = view.findViewById(R.id.author_name2);
		if (authorName != null) {
			if (getHowTo().getGroup() != null) {
				authorName.setText(getHowTo().getGroup().getName());
			} else if (getHowTo().getUser() != null) {
				authorName.setText(getHowTo().getUser().getUsername());
			}
		}

		if (latestHowtos != null) {
			final RecyclerView recyclerViewAuthor = view.findViewById(R.id.recycler_view_lastest_howto);
			// A new adapter is built on every call, but it is attached only when the recycler has
			// none yet. Later calls do not replace the first list shown.
			final HowtoRecyclerAdapter adapter = new HowtoRecyclerAdapter(latestHowtos);
			adapter.setItemClickListener(this);

			if (recyclerViewAuthor != null && recyclerViewAuthor.getAdapter() == null) {
				final int firstMaxNbView = getResources().getInteger(R.integer.howto_view_fragment_item_recycler);
				// The column count equals the number of results when it is between 1 and the limit
				// minus 1, otherwise the limit. For example, with a limit of 4, two results give 2
				// columns, while 0 or 7 results give 4.
				final int nbView = (latestHowtos.getNbResults() < firstMaxNbView && latestHowtos.getNbResults() != 0) ? ((int) latestHowtos.getNbResults()) : firstMaxNbView;

				recyclerViewAuthor.setLayoutManager(new GridLayoutManager(getContext(), nbView));
				recyclerViewAuthor.setAdapter(adapter);
				final int spacing = getResources().getDimensionPixelSize(R.dimen.item_spaces);
				// The spacing decoration is added only together with the first adapter, so
				// repeated binds do not stack spacing.
				recyclerViewAuthor.addItemDecoration(new PeoplbrainItemDecorator(spacing));
			}
		}

	}

	/**
	 * Add current guide to favorites
	 */
	private void addToFavorites() {
		// The service call runs on a new plain thread, and the button refresh is posted back with
		// runOnUiThread. The local favorite flag is set only when execute() returns without an
		// exception.
		if (getActivity() != null && UtilsOffline.isOnline(getActivity()) && getHowTo() != null) {
			new Thread() {
				@Override
				public void run() {
					if (getActivity() != null) {
						try {
							final HowToService api = new HowToService(PeoplbrainClientSession.getInstance().getClient(getContext()));
							api.addToFavorites()
									.setId(getHowTo().getId())
									.setUserSession(PeoplbrainUserSession.getInstance().getUser(getContext()))
									.setCallbackParameterContext(getContext())
									.execute();
							if (getView() != null) {
								GlobalUtils.displayNeutralSnackBar(getView(), getContext(), getString(R.string.peoplbrain_howto_like_success), Snackbar.LENGTH_SHORT);
							}
							getHowTo().setFavorite(true);
						} catch (Exception e) {
							System.out.println("Error : " + e.getMessage());
						}
						// The button is refreshed whether or not the call succeeded. This puts the
						// star back in place of the loader that the click handler showed.
						if (getActivity() != null) {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									updateFavoriteButton();
								}
							});
						}
					}
				}
			}.start();
		}
	}

	/**
	 * Remove current guide from favorites
	 */
	private void removeFromFavorites() {
		// Mirror of addToFavorites using removeToFavorites. The flag becomes false only when the
		// call succeeds, and the button is refreshed in either case.
		if (getActivity() != null && UtilsOffline.isOnline(getActivity()) && getHowTo() != null) {
			new Thread() {
				@Override
				public void run() {
					if (getActivity() != null) {
						try {
							final HowToService api = new HowToService(PeoplbrainClientSession.getInstance().getClient(getContext()));
							api.removeToFavorites()
									.setId(getHowTo().getId())
									.setUserSession(PeoplbrainUserSession.getInstance().getUser(getContext()))
									.setCallbackParameterContext(getContext())
									.execute();
							if (getView() != null) {
								GlobalUtils.displayNeutralSnackBar(getView(), getContext(), getString(R.string.peoplbrain_howto_unlike_success), Snackbar.LENGTH_SHORT);
							}
							getHowTo().setFavorite(false);
						} catch (Exception e) {
							System.out.println("Error : " + e.getMessage());
						}
						if (getActivity() != null) {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									updateFavoriteButton();
								}
							});
						}
					}
				}
			}.start();
		}
	}

	/**
	 * Update favorite button
	 */
	private void updateFavoriteButton() {
		// Rebinds the star's click handler and icon from the guide's favorite flag, then hides the
		// loader. This is also how the loader is dismissed after an add or remove completes.
		if (getHowTo() == null) {
			return;
		}

		if (getView() != null) {
			final ImageView favorite = getView().findViewById(R.id.howto_like);
			final View favoriteLoader = getView().findViewById(R.id.howto_like_loader);
			if (favorite != null) {
				favorite.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						if (UtilsOffline.isOnline(getActivity())) {
							final PeoplbrainUserSession userSession = PeoplbrainUserSession.getInstance();
							// Only a logged-in user (id above 0) can toggle a favorite. The star
							// is swapped for the loader until updateFavoriteButton runs again.
							// Anonymous users are sent to login.
							if (userSession.getUser(getContext()) != null && userSession.getUser(getContext()).getId() > 0) {
								favorite.setVisibility(View.GONE);
								if (favoriteLoader != null) {
									favoriteLoader.setVisibility(View.VISIBLE);
								}
								if (getHowTo().getFavorite() != null && getHowTo().getFavorite()) {
									removeFromFavorites();
								} else {
									addToFavorites();
								}
							} else {
								((MainActivity) getActivity()).startLoginActivity();
							}
						} else {
							GlobalUtils.displayNeutralSnackBar(v, getContext(), getString(R.string.peoplbrain_howto_like_offline), Snackbar.LENGTH_SHORT);
						}
					}
				});
				// The star appears only for a guide with a revision id. It is filled when the
				// favorite flag is true and outlined otherwise.
				if (getHowTo().getRevisionId() != null) {
					favorite.setVisibility(View.VISIBLE);
					favorite.setColorFilter(getResources().getColor(R.color.colorPrimary));
					favorite.setImageResource(getHowTo().getFavorite() != null && getHowTo().getFavorite() ? R.drawable.ic_star_black_24dp : R.drawable.ic_star_border_black_24dp);
				} else {
					favorite.setVisibility(View.INVISIBLE);
				}
			}
			if (favoriteLoader != null) {
				favoriteLoader.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Has a template page
	 *
	 * @return true if has template page
	 */
	private boolean hasTemplatePage() {
		// Only the first page from the pages iterator is checked. A non-zero template value on it
		// counts as a template page.
		final HowTo howTo = getHowTo();
		if (howTo != null && getHowTo().getPages() != null && getHowTo().getPages().size() > 0) {
			final Page firstPage = getHowTo().getPages().iterator().next();
			if (firstPage != null && firstPage.getTemplate() != null) {
				if (firstPage.getTemplate().getTemplate() != 0) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Hide the navigation bar of the player when templates are not activated and the guide has a template page
	 *
	 * @param playerFragment    the player fragment
	 * @return the player fragment
	 */
	public PicomtoPlayerFragment addExtraFunction(final PicomtoPlayerFragment playerFragment) {

		// When the server has templates turned off and the guide starts with a template page, the
		// player's navigation bar is hidden. onFragmentLoaded calls this after enabling the
		// navbar, so this call has the last word.
		if (!GlobalUtils.isTemplateActivated(((MainActivity) getActivity()).getServer())) {
			if (hasTemplatePage()) {
				playerFragment.setOptionDisplayNavbar(false);
			}
		}
		return playerFragment;
	}

	@Override
	public NdefMessage createNdefMessage(final NfcEvent event) {
		// The payload is the guide id written as decimal text and encoded with the platform
		// default charset.
		final String text = "" + getHowTo().getId();
		System.out.println("NFC : CREATE : " + text);
		final NdefMessage msg = new NdefMessage(
				new NdefRecord[]{createNfcRecord(NFC_KEY, text.getBytes())
				});
		return msg;
	}

	protected HowTo getHowTo() {
		return howTo;
	}

	protected String getCurrentLanguage() {
		return currentLanguage;
	}

	/**
	 * The picker opens only for guides offered in more than one language. Choices show display
	 * names sorted alphabetically and map back to ISO codes through languesNameMap.
	 */
	protected void showLanguagePicker() {
		// Show the language picker
		if (getHowTo() != null && getHowTo().getLangs() != null && getHowTo().getLangs().size() > 1) {
			// Keyed by display name. Two ISO codes with the same display name would leave only the
			// last code in the map, while both names stay in the list.
			final HashMap<String, String> languesNameMap = new HashMap<>();
			final ArrayList<String> languesName = new ArrayList<>();
			for (final String iso : getHowTo().getLangs()) {
				languesNameMap.put(GlobalUtils.getLangueNameByIso(iso), iso);
				languesName.add(GlobalUtils.getLangueNameByIso(iso));
			}

			// Sort List
			Collections.sort(languesName);

			final String[] langues = new String[languesName.size()];
			int curentLangIndex = 0;
			int curentLangValue = 0;
			for (final String name : languesName) {
				// Finds the position of the current language in the sorted list so it is
				// preselected. For example, if the names were "English" and "French" and the
				// current code mapped to "French", index 1 is checked.
				if (languesNameMap.get(name).compareTo(getCurrentLanguage()) == 0) {
					curentLangIndex = curentLangValue;
				}
				langues[curentLangValue] = GlobalUtils.getLangueNameByIso(languesNameMap.get(name));
				curentLangValue++;
			}

			final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			builder.setTitle(R.string.peoplbrain_player_language_popup_title);
			builder.setNegativeButton(R.string.peoplbrain_player_language_popup_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int which) {
					dialog.cancel();
				}
			});
			builder.setSingleChoiceItems(langues, curentLangIndex, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int which) {
					// A choice updates the stored language and the player. The player's view is
					// told only when it already has event listeners, which suggests it has been
					// initialized.
					setCurrentLanguage(languesNameMap.get(langues[which]));
					if (playerFragment != null) {
						playerFragment.updateCurrentLanguage(languesNameMap.get(langues[which]));
						if (playerFragment.getPeoplbrainView() != null && playerFragment.getPeoplbrainView().getEventListener() != null && playerFragment.getPeoplbrainView().getEventListener().size() > 0) {
							playerFragment.getPeoplbrainView().updateCurrentLanguage(languesNameMap.get(langues[which]));
						}
					}
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
	}

	@Override
	public int getActionBarRes() {
		return R.menu.menu_howto;
	}

	@Override
	protected int getHeaderFlags() {
		// Returns 5 when the layout contains the fullscreen_on_rotate view, the base flags in
		// desktop mode, and 4 otherwise. The layout check is made first.
		if (getView() != null && getView().findViewById(R.id.fullscreen_on_rotate) != null) {
			return 5;
		}
		if (getResources().getBoolean(R.bool.peoplbrain_desktop_mode)) {
			return super.getHeaderFlags();
		}
		return 4;
	}

	@Override
	public int getLayoutRes() {
		return R.layout.peoplbrain_libraries_howto_view_fragment;
	}

	@Override
	public String getNfcKey() {
		return NFC_KEY;
	}

	public PicomtoPlayerFragment getPeoplbrainPlayerFragment() {
		return playerFragment;
	}

	public int getSpecificStep() {
		return specificStep;
	}

	@Override
	public void notifyConnectivityChanged(boolean connected) {
	}

	@TargetApi(19)
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Dispatch order: editor result, training loader, last-revision loader, player request
		// codes, then any OK result carrying an embedded page, such as a reply from the comment
		// screen.
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == PeoplbrainEditorBuilder.ACTIVITY_EDITOR_TYPE) {
			// Only the editor's "guide.changed" action is handled. The updated guide is read from
			// the offline howto extra and must carry an id, a revision type and a revision.
			if (data != null && data.getAction() != null && data.getAction().equals("com.elvovik.peoplbrain.editor.guide.changed")) {
				if (data.getAction().equals("com.elvovik.peoplbrain.editor.guide.changed")) {
					final HowTo newHowTo = (HowTo) data.getSerializableExtra("com.elvovik.peoplbrain.editor.libraries.offline.howto");
					if (getHowTo() != null && newHowTo != null && newHowTo.getId() != null && newHowTo.getRevisionType() != null && newHowTo.getRevision() != null) {

						if (getHowTo().getRevisionId() != null && newHowTo.getRevisionId() != null
								&& getHowTo().getLastRevision() != null && newHowTo.getLastRevision() != null) {
							// The shown guide's last revision number is raised when the editor
							// reports a newer one, even if the shown guide is not replaced below.
							if (getHowTo().getLastRevision() < newHowTo.getLastRevision()) {
								getHowTo().setLastRevision(newHowTo.getLastRevision());
							}
						}

						// The guide is replaced only when it is the same guide and either the
						// revision is major, or it is minor with a revision string starting with
						// "0.". For example, a minor "0.3" replaces the guide but a minor "1.2"
						// does not.
						if (newHowTo.getId().equals(getHowTo().getId())
								&& ((newHowTo.getRevisionType().equals("minor") && newHowTo.getRevision().startsWith("0.")) || newHowTo.getRevisionType().equals("major"))) {
							onSaveInstanceState(new Bundle());
							setHowto(newHowTo);
							refreshViews(true);
							if (getActivity() != null) {
								// The options menu is rebuilt so the language and step items
								// reflect the replaced guide.
								getActivity().invalidateOptionsMenu();
							}
						}
					}
				}
			}
		} else if (requestCode == LoadTrainingHowto.REQUEST_CODE_TRAINING) {
			handleTrainingResult(resultCode, data);
		} else if (requestCode == LoadLastEditableRevisionHowto.REQUEST_CODE_LAST_REVISION) {
			// The last editable revision loaded by openEditor() arrives here and opens the editor
			// on that revision.
			if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra(LoadLastEditableRevisionHowto.EXTRA_RESULT_HOWTO)) {
				openEditor((HowTo) data.getSerializableExtra(LoadLastEditableRevisionHowto.EXTRA_RESULT_HOWTO));
			}
		} else if (PicomtoPlayerFragment.getRequestCodes().contains(requestCode)) {
			if (playerFragment != null) {
				playerFragment.onActivityResultDefault(requestCode, resultCode, data);
			}
		} else if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null && data.hasExtra("peoplbrain.commentview.extra.embed.page")) {
			final Page page = (Page) data.getExtras().getSerializable("peoplbrain.commentview.extra.embed.page");
			if (page != null && playerFragment != null && playerFragment.getPeoplbrainView() != null) {
				playerFragment.getPeoplbrainView().gotoSlide(page);
			}
		}
	}

	@Override
	public void onAfterPageChanged(final Page page) {
	}

	@Override
	public void onBeforePageChanged(final Page page) {

	}

	@Override
	public void onClick(final View view, final int position, final boolean isLongClick) {
		// Handles taps in the latest-guides grid. The position indexes latestHowtos' results, and
		// the guide opens with the last argument of NavigationManager.show set to false.
		HowTo selectedHowTo = null;
		if (latestHowtos != null && latestHowtos.getResult().size() > 0) {
			selectedHowTo = latestHowtos.getResult().get(position);
		}
		if (getActivity() != null) {
			final NavigationManager navigationManager = ((MainActivity) getActivity()).getNavigationManager();
			if (navigationManager != null) {
				NavigationManager.show(navigationManager, selectedHowTo, getActivity(), false);
			}
		}
	}

	@Override
	public void onClickEvent(final int position, final String currentEventTrigger, final PageElement element, final Page page) {
		if (playerFragment != null) {
			// Player click events are passed back to the player's default handling.
			playerFragment.onClickEventDefault(position, currentEventTrigger, element, page);
		}
	}

	@Override
	public void onClickRoomEvent(final RoomExpertFormObject roomExpertFormObject) {
		RemoteHelper.onClickRoomEvent(requireActivity(), roomExpertFormObject);
	}

	@Override
	public void onCloseDialog() {
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// The shared element enter transition is set on API 21 and up, before super.onCreate.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			setSharedElementEnterTransition(
					TransitionInflater.from(getActivity()).inflateTransition(R.transition.change_image_trans)
			);
		}

		// With a retained instance, the fragment and its fields survive configuration changes, and
		// onCreate and onDestroy are not repeated for a mere rotation.
		setRetainInstance(true);
		super.onCreate(savedInstanceState);

		// A restored guide comes from the "HOWTO" entry of the saved state. A cast failure is
		// printed and leaves the current guide unchanged.
		if (savedInstanceState != null) {
			Serializable newHowTo = savedInstanceState.getSerializable("HOWTO");
			if (newHowTo != null) {
				try {
					setHowto((HowTo) newHowTo);
				} catch (Exception e) {
					System.out.println("CANNOT PARSE 2 : " + e.getMessage());
				}
			}
		} else {
			// On a fresh start the guide is refreshed from the server only when online. The
			// offline path keeps the guide that was passed in.
			if (UtilsOffline.isOnline(this.getActivity())) {
				fetchHowto();
			}
		}
		// The receiver is created and registered here, paired with the unregister in onDestroy.
		receiver = new HowToViewFragmentReceiver();
		registerReceiver();

		// Prefers the device language when the guide offers it, otherwise the guide's first
		// language, and falls back to the device language when the guide lists none. For example,
		// device "de" with guide languages [fr, en] gives fr.
		if (currentLanguage == null) {
			// Set current language by default
			String lang = Locale.getDefault().getLanguage();
			if (getHowTo() != null && getHowTo().getLangs() != null && getHowTo().getLangs().size() > 0 && getHowTo().getLangs().contains(lang)) {
				currentLanguage = lang;
			} else {
				if (getHowTo() != null && getHowTo().getLangs() != null && getHowTo().getLangs().size() > 0) {
					currentLanguage = getHowTo().getLangs().get(0);
				} else {
					currentLanguage = lang;
				}
			}
		}
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		// The language item is visible only for guides in more than one language.
		super.onCreateOptionsMenu(menu, inflater);
		if (menu != null) {
			MenuItem language = menu.findItem(R.id.menu_language);
			if (language != null) {
				if (getHowTo() != null && getHowTo().getLangs().size() > 1) {
					language.setVisible(true);
				} else {
					language.setVisible(false);
				}
			}

			MenuItem step = menu.findItem(R.id.menu_number_step);
			if (step != null) {
				// The step item appears only for players with more than one page. It shows "index
				// of total", where index is the current page's position plus 1. For example, the
				// third of five pages shows 3 of 5, and a page not found in the list shows 0.
				if (getPeoplbrainPlayerFragment() != null && getPeoplbrainPlayerFragment().getPages() != null && getPeoplbrainPlayerFragment().getPages().size() > 1) {
					int index = 1;
					if (getPeoplbrainPlayerFragment().getPicomtoPlayerPageFragment() != null) {
						index = getPeoplbrainPlayerFragment().getPages().indexOf(getPeoplbrainPlayerFragment().getPicomtoPlayerPageFragment().getCurrentPage()) + 1;
					}
					step.setTitle(getString(R.string.picomto_step_of, index, getPeoplbrainPlayerFragment().getPages().size()));
					step.setVisible(true);
				} else {
					step.setVisible(false);
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		// With a retained instance, this runs only on real destruction, matching the registration
		// in onCreate.
		super.onDestroy();
		unregisterReceiver();
	}

	@Override
	public void onDetach() {
		// Shows the app bar again before detaching, since updatePageCanvas and
		// onDisplayNavigationLayout may have hidden it.
		showAppBar();
		super.onDetach();
	}

	@Override
	public void onDisplayNavigationLayout(final boolean display) {
		if (getActivity() != null) {
			// The player asks to show or hide the activity's app bar and toolbar. The bar keeps
			// the same background, z-order and elevation styling as in setupAppBarLayout.
			final AppBarLayout appBarLayout = getActivity().findViewById(R.id.app_bar_layout);
			if (appBarLayout != null) {
				if (display) {
					appBarLayout.setVisibility(View.VISIBLE);
				} else {
					appBarLayout.setVisibility(View.GONE);
				}
				appBarLayout.setBackground(null);
				appBarLayout.bringToFront();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					appBarLayout.setElevation(0f);
				}
			}

			final Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
			if (toolbar != null) {
				if (display) {
					toolbar.setVisibility(View.VISIBLE);
				} else {
					toolbar.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public long onFileUpload(final PageElement element, final File file) {
		// Uploads are not handled here, and 0 is returned for every file.
		return 0;
	}

	@Override
	public void onFinishCurrentCycle() {

	}

	@Override
	public void onForm(final Page page) {

	}

	@Override
	public void onFragmentLoaded() {
		// Configures the player child fragment, then hands it the guide. All options, the path,
		// the server, the language and this fragment as event listener are set before initialize
		// receives the guide and context.
		try {
			if (getFragmentManager() != null && playerFragment != null && getActivity() != null) {
				playerFragment.setOptionAutoStart(false);
				playerFragment.setOptionDisplayTimer(true);
				playerFragment.setOptionIsShareable(true);
				playerFragment.setOptionIsEmbed(getResources().getBoolean(R.bool.peoplbrain_libraries_is_embed));
				playerFragment.setOptionDisplayNavbar(true);
				playerFragment.setOptionOffline(true);
				playerFragment.setOptionUsePaths(true);
				final PeoplbrainUserSession userSession = PeoplbrainUserSession.getInstance();
				// Logged-in users (id above 0) get the workflow option with their session.
				// Everyone else gets the same option without one.
				if (userSession != null && userSession.getUser(getContext()) != null && userSession.getUser(getContext()).getId() > 0) {
					playerFragment.setOptionWorkflow(true, userSession);
				} else {
					playerFragment.setOptionWorkflow(true);
				}
				playerFragment.setPath(GlobalUtils.getPath(getContext(), userSession, getHowTo(), true));
				playerFragment.setOptionAnnotationEvents(7);
				playerFragment.setServer(((MainActivity) getActivity()).getServer());
				playerFragment.setCurrentLanguage(getCurrentLanguage());
				playerFragment.setEventListener(this);
				playerFragment.setYoutubeKey(getResources().getString(R.string.youtube_key));

				// A specific step of -1, the default, means none. Otherwise the player starts at
				// that page index.
				if (getSpecificStep() >= 0) {
					playerFragment.setCurrentPageIndex(getSpecificStep());
				}
				addExtraFunction(playerFragment);
				playerFragment.initialize(getHowTo(), getContext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onInputValidated() {

	}

	@Override
	public void onLangChange(final String lang) {

	}

	@Override
	public void onLoginEvent() {
		// The player's login request starts the login screen only when online. Otherwise it shows
		// the no-connection snackbar.
		if (UtilsOffline.isOnline(getActivity())) {
			((MainActivity) getActivity()).startLoginActivity();
		} else {
			GlobalUtils.displayErrorSnackBar(getView(), getContext(), getString(R.string.no_connection_available), Snackbar.LENGTH_LONG);
		}
	}

	@Override
	public void onNavigationUpdate() {

	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Settings opens the item bottom sheet with the guide and current language, language opens
		// the picker, and pictogram is passed to the player. The base class result is always
		// returned.
		if (item.getItemId() == R.id.menu_settings && getActivity() != null) {
			final HowtoItemBottomSheetDialogFragment bottomSheetDialogFragment = new HowtoItemBottomSheetDialogFragment();
			final Bundle bundle = new Bundle();
			bundle.putSerializable("howto", getHowTo());
			bundle.putString("currentLang", currentLanguage);
			bottomSheetDialogFragment.setArguments(bundle);
			bottomSheetDialogFragment.show(getActivity().getSupportFragmentManager(), "BottomSheetDialogFragment");
		} else if (item.getItemId() == R.id.menu_language && getActivity() != null) {
			showLanguagePicker();
		} else if (item.getItemId() == R.id.menu_pictogram && getActivity() != null) {
			if (playerFragment != null) {
				playerFragment.onPictogramClick();
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPageGotoSlide(final Page page) {

	}

	@Override
	public void onPageNextPage(final Page page) {

	}

	@Override
	public void onPagePrevPage(final Page page) {

	}

	@Override
	public void onPlayerAutoplay(final Page page) {

	}

	@Override
	public void onPlayerCanceled(final Page page) {

	}

	@Override
	public void onPlayerClosed() {
		// Closing or finishing the player navigates back when the host is MainActivity.
		if (getActivity() instanceof MainActivity) {
			final NavigationManager navigationManager = ((MainActivity) getActivity()).getNavigationManager();
			navigationManager.goBack();
		}
	}

	@Override
	public void onPlayerCompleted(final Page page) {

	}

	@Override
	public void onPlayerDiscarded(final Page page) {

	}

	@Override
	public void onPlayerExpanded() {

	}

	@Override
	public void onPlayerFinished() {
		if (getActivity() instanceof MainActivity) {
			final NavigationManager navigationManager = ((MainActivity) getActivity()).getNavigationManager();
			navigationManager.goBack();
		}
	}

	@Override
	public void onPlayerHideNavBar() {

	}

	@Override
	public void onPlayerInited() {

	}

	@Override
	public void onPlayerPause(final Page page, final Long seekTo) {
		// Keeps the screen awake only while the player is playing. The flag is cleared on pause
		// and added on play.
		if (getActivity() != null) {
			getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	@Override
	public void onPlayerPlay(final Page page) {
		if (getActivity() != null) {
			getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	@Override
	public void onPlayerResized() {

	}

	@Override
	public void onPlayerResume(final Page page) {

	}

	@Override
	public void onPlayerShowNavBar() {

	}

	@Override
	public void onPlayerStart() {

	}

	@Override
	public void onPlayerStop(final Page page) {

	}

	@Override
	public void onRequestPermissionsResult(final int requestCode, final String permissions[], final int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only permission request code 16 is forwarded to the player.
		if (requestCode == 16) {
			if (playerFragment != null) {
				playerFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Without a guide or a language the page cannot be shown, so the host restarts the
		// application.
		if ((howTo == null || currentLanguage == null) && getActivity() != null) {
			((MainActivity) getActivity()).restartApplication(null);
		}

		// The title is set again on each resume from the localized name.
		if (getHowTo() != null) {
			// Init page name
			updatePageName(getHowTo().getLocaleName(getCurrentLanguage()));
		}

		// The dialogs are checked on every resume, so a guide that expires, or a session lost
		// while in the background, is caught on return.
		showFormLockDialog();
		showArchivedDialog();
		// Similar guides and comments are requested only outside landscape mode, and only while
		// their field is still null. The stored replies stop later resumes from asking again.
		if (!getResources().getBoolean(R.bool.peoplbrain_landscape_mode)) {
			if (latestHowtos == null) {
				findSimilarHowtos();
			}

			if (comments == null) {
				fetchComments();
			}
		}
	}

	@Override
	public void onStartNewCycle() {

	}

	@Override
	public boolean onTextPageClick(final Page page) {
		return false;
	}

	@Override
	public void onTrainingVersionRequested() {
		openTrainingVersion();
	}

	@Override
	public void onUpdateDiscrepanciesTime(final long time) {

	}

	@Override
	public void onUpdateGlobalDifferenceTime(final long time) {

	}

	@Override
	public void onUpdatePauseTime(final long time) {

	}

	@Override
	public void onUpdateSpentTime(final long time) {

	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The first full bind runs once the view exists, which every bind step relies on.
		refreshViews(false);
	}

	@Override
	public void openingGuideInPlayer(final String guideId) {
		// The guide id string is parsed as a URI and passed to the host's guide launcher.
		if (getActivity() instanceof MainActivity) {
			((MainActivity) getActivity()).launchGuideFromUri(Uri.parse(guideId));
		}
	}

	@Override
	public boolean operatorInformationsAreDisplayed() {
		return false;
	}

	@Override
	public void pictogramEvents(final boolean isDisplayed, final boolean isEnabled) {
		// The final visibility of the pictogram item is true only when the player reports it as
		// both displayed and enabled.
		if (getOptionsMenu() != null) {
			MenuItem pictogram = getOptionsMenu().findItem(R.id.menu_pictogram);
			if (pictogram != null) {
				if (getHowTo().getLangs().size() > 1) {
					pictogram.setVisible(true);
				} else {
					pictogram.setVisible(false);
				}
			}
			if (!isDisplayed || !isEnabled) {
				if (pictogram != null) {
					pictogram.setVisible(false);
				}
			} else {
				if (pictogram != null) {
					pictogram.setVisible(true);
				}
			}
		}
	}

	/**
	 * Must be called before onCreate for a new fragment. Also used when a fetched or edited copy
	 * replaces the shown guide.
	 */
	public void setHowto(final HowTo howTo) {
		this.howTo = howTo;
	}

	/**
	 * Read once in onFragmentLoaded to choose the player's starting page.
	 */
	public void setSpecificStep(final int specificStep) {
		this.specificStep = specificStep;
	}

	@Override
	public void updatePageCanvas() {
		// For the fullscreen_on_rotate layout, the drawer stops fitting system windows, the
		// content margins are zeroed, the window goes fullscreen and the system bars are hidden.
		// Immersive sticky mode is added on API 19 and up, where those flags exist.
		if (getView() != null && getView().findViewById(R.id.fullscreen_on_rotate) != null && getActivity() != null) {

			final ViewGroup viewGroup = getActivity().findViewById(R.id.custom_drawer_layout);
			if (viewGroup != null) {
				viewGroup.setFitsSystemWindows(false);
			}
			final CoordinatorLayout coordinator = ((AppCompatActivity) getActivity()).findViewById(R.id.activity_content);
			if (coordinator != null) {
				final DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) coordinator.getLayoutParams();
				params.setMargins(0, 0, 0, 0);
			}
			if (getActivity() != null && getActivity().getWindow() != null) {
				getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}

			int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			}

			getActivity().getWindow().getDecorView().setSystemUiVisibility(uiOptions);
		}

		// After the base update, the main container's scrolling behavior is removed and the app
		// bar is hidden, for every layout.
		super.updatePageCanvas();

		AppCompatActivity activity = (AppCompatActivity) getActivity();
		if (activity != null) {
			FrameLayout frameLayout = activity.findViewById(R.id.main_container);
			if (frameLayout != null) {
				CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) frameLayout.getLayoutParams();
				// Without the behavior the container no longer follows the app bar's scrolling.
				// requestLayout applies the change.
				params.setBehavior(null);
				frameLayout.requestLayout();
			}

			AppBarLayout layout = activity.findViewById(R.id.app_bar_layout);
			if (layout != null) {
				layout.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Opens the comment screen for the shown guide. It is in add mode from the social comment
	 * button and in list mode from the last-comment block.
	 */
	private class CommentOpenListener implements View.OnClickListener {

		private final boolean addMode;

		CommentOpenListener(final boolean addMode) {
			this.addMode = addMode;
		}

		@Override
		public void onClick(final View v) {
			if (getActivity() != null) {
				final PeoplbrainUserSession userSession = PeoplbrainUserSession.getInstance();
				// A user, a connection and a guide are all needed to open the screen.
				if (userSession != null && userSession.getUser(getContext()) != null && UtilsOffline.isOnline(getActivity()) && getHowTo() != null) {
					final Intent intent = new Intent(getActivity(), CommentActivity.class);
					intent.putExtra("peoplbrain.comment.extra.HOWTO", getHowTo().getId());
					intent.putExtra("peoplbrain.comment.extra.FROM.EDITOR", false);
					intent.putExtra("peoplbrain.comment.extra.USER", userSession.getUser(getContext()));
					intent.putExtra("peoplbrain.comment.extra.LANG", userSession.getUser(getContext()).getLang());
					intent.putExtra("peoplbrain.comment.extra.SESSION_ID", userSession.getUser(getContext()).getSessionId());
					if (addMode) {
						intent.putExtra("peoplbrain.comment.extra.open.add", true);
					}
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
					// Request code 7 has no branch of its own in onActivityResult. Its reply is
					// handled only through the generic embedded-page branch.
					HowtoViewFragment.this.startActivityForResult(intent, 7);
					getActivity().overridePendingTransition(com.elvovik.peoplbrain.editor.R.anim.fade_in, com.elvovik.peoplbrain.editor.R.anim.fade_out);
				} else {
					// The default message is the commenting-offline text.
					String text = getResources().getString(R.string.peoplbrain_commenting_mode_offline_message);
					// Offline shows the offline comment message; the other text covers a missing
					// session, user or guide.
					if (!UtilsOffline.isOnline(getContext())) {
						text = getResources().getString(R.string.peoplbrain_editor_comments_unavailable_offline);
					}
					if (getView() != null) {
						GlobalUtils.displayErrorSnackBar(getView(), getContext(), text, Snackbar.LENGTH_LONG);
					}
				}
			}
		}
	}

	/**
	 * Applies service replies to the fragment's state and rebinds only the views they affect.
	 * Replies can arrive at any time while the receiver is registered.
	 */
	public class HowToViewFragmentReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(final Context context, final Intent intent) {
			if (intent != null && intent.getAction() != null) {
				switch (intent.getAction()) {
					case "ACTION.HOWTO.FIND":
						if (intent.getExtras() != null && intent.getExtras().containsKey("HowtoIntentService.Extra.object") && intent.getExtras().getSerializable("HowtoIntentService.Extra.object") != null) {
							// A reply without a result keeps the previous list, and any list
							// present is bound again.
							latestHowtos = (PeoplbrainCollection<HowTo>) intent.getExtras().getSerializable("HowtoIntentService.Extra.object");
						}
						if (latestHowtos != null) {
							bindAuthorAndLatest();
						}
						break;

					case "ACTION.HOWTO.GET":
						// The guide fetched in onCreate replaces the shown one when it is the same
						// guide; replies for other guides are ignored.
						if (intent.getExtras() != null && intent.getExtras().getSerializable("HowtoIntentService.Extra.object") != null) {
							final PeoplbrainCollection<HowTo> howtos = (PeoplbrainCollection<HowTo>) intent.getExtras().getSerializable("HowtoIntentService.Extra.object");
							// Takes the first result of the returned collection as the fetched
							// guide.
							final HowTo newHowTo = howtos.getResult() != null && !howtos.getResult().isEmpty() ? howtos.getResult().get(0) : null;
							if (newHowTo != null && getHowTo() != null && newHowTo.getId() != null && newHowTo.getId().equals(getHowTo().getId())) {
								setHowto(newHowTo);
								refreshViews(false);
							}
						}
						break;

					case "ACTION.HOWTO.ERROR":
						if (intent.getExtras() != null && intent.getExtras().containsKey("EXTRA.HOWTO")
								&& intent.getExtras().getSerializable("EXTRA.HOWTO") != null
								&& intent.getExtras().getSerializable("EXTRA.HOWTO") instanceof PeoplbrainRequestException) {
							final PeoplbrainRequestException exception = (PeoplbrainRequestException) intent.getExtras().getSerializable("EXTRA.HOWTO");
							// Only the quota-exceeded error is handled, with a non-cancelable
							// dialog whose button finishes the activity. Other errors are ignored.
							if (exception != null && exception.getPeoplbrainError() != null && exception.getPeoplbrainError().getCode() == PeoplbrainError.QUOTA_LIMIT_EXCEEDED.getCode() && getContext() != null) {
								final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
								builder.setCancelable(false);
								builder.setTitle(getString(R.string.peoplbrain_quota_title));
								builder.setMessage(getString(R.string.peoplbrain_quota_text));
								builder.setNeutralButton(getString(R.string.peoplbrain_quota_go_out), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(final DialogInterface dialog, final int which) {
										if (getActivity() != null) {
											getActivity().finish();
										}
									}
								});
								builder.create().show();
							}
						}
						break;

					case "ACTION.COMMENT.FIND":
						if (intent.getExtras() != null && intent.getExtras().containsKey("CommentService.Extra.object") && intent.getExtras().getSerializable("CommentService.Extra.object") != null) {
							// As with similar guides, a reply without a result keeps the previous
							// comments and rebinds them.
							comments = (PeoplbrainCollection<Comment>) intent.getExtras().getSerializable("CommentService.Extra.object");
						}
						if (comments != null) {
							bindLastComment();
						}
						break;
					default:
						break;
				}
			}
		}
	}
}
