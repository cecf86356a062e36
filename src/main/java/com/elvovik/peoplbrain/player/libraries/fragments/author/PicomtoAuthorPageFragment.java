/*
 * Shows the player's author page. It displays the HowTo's difficulty, completion, revision, slug,
 * expiry, author, title and preview image, plus two start buttons and an optional training banner.
 * onCreate reports the author-page state to the player. onCreateView inflates the layout,
 * registers this fragment with the player layout for size changes, fills the views and applies the
 * current text scale. onMeasureChanged later re-applies the scale, and onDetach unregisters the
 * listener. The preview is loaded with Glide, whose listener hides the player loading screen
 * whether the load succeeds or fails.
 */
package com.elvovik.peoplbrain.player.libraries.fragments.author;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.elvovik.peoplbrain.glasses.GlassesHelper;
import com.elvovik.peoplbrain.model.HowTo;
import com.elvovik.peoplbrain.offline.UtilsOffline;
import com.elvovik.peoplbrain.player.PicomtoPlayerFragment;
import com.elvovik.peoplbrain.player.R;
import com.elvovik.peoplbrain.player.libraries.fragments.PicomtoChildFragment;
import com.elvovik.peoplbrain.player.libraries.interfaces.LayoutChangeInterface;
import com.elvovik.peoplbrain.player.libraries.user.PeoplbrainUserSession;
import com.elvovik.peoplbrain.player.libraries.utils.GlobalUtils;
import com.elvovik.peoplbrain.player.libraries.utils.ScreenUtils;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.HashMap;

public class PicomtoAuthorPageFragment extends PicomtoChildFragment implements LayoutChangeInterface {


    /*************************************************************************************************************************
     *
     *
     * PRIVATE METHODS
     *
     *
     *************************************************************************************************************************
     */

    private void applyTextScale(float textSize, float ratio) {
        // Does nothing before the view exists. Each lookup is null-checked, so a layout without
        // one of these ids is skipped.
        if (getView() != null) {
            TextView mDifficultyView = getView().findViewById(R.id.difficulty);
            TextView mCompletionView = getView().findViewById(R.id.completion);
            TextView mRevisionView = getView().findViewById(R.id.revision);
            TextView mSlugView = getView().findViewById(R.id.slug);
            TextView mHowtoTitleView = getView().findViewById(R.id.howto_title);
            TextView mAuthorView = getView().findViewById(R.id.author);
            TextView mValidityView = getView().findViewById(R.id.duration_validity);
            ImageView mPlayAuthorView = getView().findViewById(R.id.author_play);
            TextView mTextviewTrainingAvailable = getView().findViewById(R.id.textview_training_available);

            if (mDifficultyView != null) {
                // Sizes are applied in raw pixels, taking the player layout's textSize as is.
                mDifficultyView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }

            if (mValidityView != null) {
                mValidityView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }

            if (mRevisionView != null) {
                mRevisionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
            if (mSlugView != null) {
                mSlugView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }

            if (mCompletionView != null) {
                mCompletionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }

            if (mAuthorView != null) {
                mAuthorView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }

            if (mHowtoTitleView != null) {
                mHowtoTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }

            if (mTextviewTrainingAvailable != null) {
                mTextviewTrainingAvailable.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }

            if (mPlayAuthorView != null) {
                // Padding and button size grow with the ratio. With ratio 2, the padding is 30 px
                // and each side is twice the navigation-button integer resource.
                int padding = (int)(15 * ratio);
                mPlayAuthorView.setPadding(padding, padding, padding, padding);
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)mPlayAuthorView.getLayoutParams();
                layoutParams.height = (int) (getResources().getInteger(R.integer.picomto_size_navigation_button) * ratio);
                layoutParams.width = (int)(getResources().getInteger(R.integer.picomto_size_navigation_button) * ratio);

            }
        }
    }


    /**
     * The banner is shown only when isTrainingAvailable holds and hidden otherwise. A click asks
     * the player for the training version.
     */
    private void showTrainingBanner(View view) {
        View bannerView = view.findViewById(R.id.banner_training_available);
        if (bannerView != null && getHowto() != null) {
            if (isTrainingAvailable(getHowto().getLastRevisionPublicationStatus())) {
                bannerView.setVisibility(View.VISIBLE);
                bannerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getPicomtoPlayerFragment().listenerOnTrainingVersionRequested();
                    }
                });
            } else {
                bannerView.setVisibility(View.GONE);
            }
        }
    }

    private boolean isTrainingAvailable(String revisionType) {
        // All of these must hold: the last revision's status is TRAINING; the training diapo id is
        // positive and differs from the current revision id; the user is a lector; and the device
        // is Realwear. For example, a training diapo id of 12 with revision id 12 gives false.
        return revisionType != null && revisionType.equals(HowTo.PublicationType.TRAINING.getValue()) && getHowto().getTrainingDiapoId() != null && getHowto().getTrainingDiapoId() > 0 && !getHowto().getTrainingDiapoId().equals(getHowto().getRevisionId()) && isLectorUser() && GlassesHelper.isRealwear(getContext());
    }

    //Check if user is lector
    private boolean isLectorUser() {
        // isLector returns a Boolean, so it is null-checked before being unboxed.
        return PeoplbrainUserSession.getInstance() != null && PeoplbrainUserSession.getInstance().getUser(getContext()) != null && PeoplbrainUserSession.getInstance().getUser(getContext()).isLector() != null && PeoplbrainUserSession.getInstance().getUser(getContext()).isLector();
    }

    /**
     * Asks before starting offline when a pass is required. "No" cancels the dialog and closes the
     * player, and "Yes" starts playback as the start buttons would.
     */
    private void showElectronicSignatureDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.picomto_electronic_signature_message);
        builder.setNegativeButton(R.string.picomto_electronic_signature_no,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        if (getPicomtoPlayerFragment() != null) {
                            getPicomtoPlayerFragment().onClosePlayer();
                        }
                    }
                });
        builder.setPositiveButton(R.string.picomto_electronic_signature_yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        getPicomtoPlayerFragment().onClickPlayAuthorPage();
                    }
                });

        AlertDialog alert11 = builder.create();
        alert11.show();
    }

    /**
     * Hide the player loading screen
     */
    private void hideLoadingScreen() {
        if (getView() != null) {
            LinearLayout loadingScreen = (LinearLayout)getView().findViewById(R.id.player_loading_screen);
            // Hides the loading screen only if it is currently shown, so repeated calls are
            // harmless.
            if (loadingScreen != null && loadingScreen.isShown()) {
                loadingScreen.setVisibility(View.GONE);
            }
        }
    }



    /*************************************************************************************************************************
     *
     *
     * OVERRIDE METHODS
     *
     *
     *************************************************************************************************************************
     */

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        if (getPicomtoPlayerFragment() != null) {
            // Tells the player that the author page is now the current state.
            getPicomtoPlayerFragment().updateCurrentState(PicomtoPlayerFragment.STATE_AUTHOR_PAGE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View result = inflater.inflate(R.layout.picomto_player_page_layout_author,null);

        HowTo howTo = getHowto();

        // Without a HowTo, the empty layout is returned and no layout listener is registered.
        if (getHowto() != null) {
            if (getPlayerLayout() != null) {
                // Lets onMeasureChanged re-apply text sizes when the player layout changes.
                // onDetach removes the listener.
                getPlayerLayout().setLayoutChangeInterface(this);
            }
            updateAuthorPage(result, howTo);

            if (getPlayerLayout() != null) {
                applyTextScale(getPlayerLayout().getTextSize(), getPlayerLayout().getRatio());
            }

            showTrainingBanner(result);
        }
        return result;
    }

    @Override
    public void onDetach() {
        try {
            // Wrapped in try so that a failure while removing the listener still lets
            // super.onDetach run.
            if (getPicomtoPlayerFragment() != null && getPicomtoPlayerFragment().getPicomtoPlayerLayout() != null) {
                getPicomtoPlayerFragment().getPicomtoPlayerLayout().removeLayoutChangeInterface(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDetach();
    }

    @Override
    public void onMeasureChanged(float xDec, float yDec, float newH, float newW, float ratio, float textSize, float navbarSize, String resolution) {
        // Only ratio and textSize are used. The other values are ignored.
        applyTextScale(textSize, ratio);
    }

    /**
     * Refresh the author page with the current HowTo
     */
    public void refreshAuthorPage() {
        // Uses the fragment's own view. If that view is null, updateAuthorPage does nothing.
        updateAuthorPage(getView(), getHowto());
    }

    /**
     * update the author page with HowTo information or basic HowTo instance
     * @param view view to update, or null to use the fragment's view
     * @param howTo to use in display
     */
    public void updateAuthorPage(View view, HowTo howTo) {
        View displayedView = view;

        // A null view falls back to the fragment's current view. If both are null, nothing is
        // updated.
        if (view == null) {
            displayedView = getView();
        }

        if (displayedView != null) {
            ImageView mImageView = displayedView.findViewById(R.id.imageView);
            TextView mDifficultyView = displayedView.findViewById(R.id.difficulty);
            TextView mCompletionView = displayedView.findViewById(R.id.completion);
            TextView mRevisionView = displayedView.findViewById(R.id.revision);
            TextView mValidityView = displayedView.findViewById(R.id.duration_validity);
            TextView mSlugView = displayedView.findViewById(R.id.slug);
            TextView mHowtoTitleView = displayedView.findViewById(R.id.howto_title);
            TextView mAuthorView = displayedView.findViewById(R.id.author);
            ImageView mPlayAuthorView = displayedView.findViewById(R.id.author_play);
            ImageView mPlayAuthorGlassView = displayedView.findViewById(R.id.author_play_glass);

            if (mDifficultyView != null && howTo.getDifficulty() != null) {
                // Names are maps keyed by the language from getLanguage. A missing key yields a
                // null entry.
                mDifficultyView.setText(howTo.getDifficulty().getName().get(getLanguage()));
            }

            if (mCompletionView != null && howTo.getCompletion() != null) {
                mCompletionView.setText(howTo.getCompletion().getName().get(getLanguage()));
            }

            if (mRevisionView != null && howTo.getRevision() != null) {
                // The revision is inserted into a string resource rather than shown raw.
                mRevisionView.setText(getResources().getString(R.string.peoplbrain_player_revision_name, howTo.getRevision()));
            }

            if (mSlugView != null && howTo.getSlug() != null) {
                mSlugView.setText(howTo.getSlug());
            }

            if (mValidityView != null && howTo.getExpiresAt() != null) {
                // The expiry is first formatted with the date-and-hour pattern from resources,
                // then inserted into the validity message.
                mValidityView.setText(getString(R.string.picomto_duration_validity, String.valueOf(android.text.format.DateFormat.format(getString(R.string.peoplbrain_player_format_date_and_hour), howTo.getExpiresAt().getTime()))));
            }

            if (mAuthorView != null) {
                // The group name takes priority over the user's name. With neither, the author
                // text is left as it was.
                if (howTo.getGroup() != null) {
                    mAuthorView.setText(howTo.getGroup().getName());
                } else if (howTo.getUser() != null) {
                    mAuthorView.setText(howTo.getUser().getUsername());
                }
            }

            if (mHowtoTitleView != null) {
                // The title is used only when the name map has a non-empty entry for the current
                // language. Otherwise the no-name style is applied. The name is parsed as HTML,
                // using legacy mode on Android N and later and the older single-argument call
                // below that.
                if (howTo.getName() != null && getLanguage() != null && getLanguage() != null && howTo.getName().get(getLanguage()) != null && !howTo.getName().get(getLanguage()).isEmpty()) {
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        mHowtoTitleView.setText(Html.fromHtml(howTo.getName().get(getLanguage()), Html.FROM_HTML_MODE_LEGACY));
                    } else {
                        mHowtoTitleView.setText(Html.fromHtml(howTo.getName().get(getLanguage())));
                    }
                } else {
                    GlobalUtils.setStyleNoName(getContext(), mHowtoTitleView);
                }
            }

            if (mPlayAuthorView != null) {
                // The "|" joins two voice-command phrases, so either one activates the button.
                mPlayAuthorView.setContentDescription(getString(R.string.picomto_voice_command_option_operator_player) + "|" + getString(R.string.picomto_voice_command_start_2));

                if (getPicomtoPlayerFragment() != null) {
                    mPlayAuthorView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // When offline and the HowTo needs a pass, the user must confirm in a
                            // dialog first. Otherwise playback starts directly.
                            if(!UtilsOffline.isOnline(getContext()) && getPicomtoPlayerFragment().containsRequiresPass()) {
                                showElectronicSignatureDialog();
                            } else {
                                getPicomtoPlayerFragment().onClickPlayAuthorPage();
                            }
                        }
                    });
                }
            }

            if (mPlayAuthorGlassView != null) {
                // Same start behaviour as the other button, but answering to different voice
                // commands.
                mPlayAuthorGlassView.setContentDescription(getString(R.string.picomto_voice_command_option_no_overlay) + "|" + getString(R.string.picomto_voice_command_start_1));

                if (getPicomtoPlayerFragment() != null) {
                    mPlayAuthorGlassView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(!UtilsOffline.isOnline(getContext()) && getPicomtoPlayerFragment().containsRequiresPass()) {
                                showElectronicSignatureDialog();
                            } else {
                                getPicomtoPlayerFragment().onClickPlayAuthorPage();
                            }
                        }
                    });
                }
            }

            if (mImageView != null) {
                try {
                    // Passes the preview map and the player layout's resolution to
                    // ScreenUtils.getAvailableElementUrl. A null path leaves the image unset, and
                    // any exception, including a missing player layout, is only printed.
                    HashMap<String, String> baseImages = (HashMap)howTo.getPreview();
                    Object path = ScreenUtils.getAvailableElementUrl(getContext(), getPlayerLayout().getResolution(), baseImages);
                    if (path != null) {
                        com.bumptech.glide.Glide.with(this).load(path).listener(new ImageLoadListener()).into(mImageView);
                    }
                } catch (Exception e) {
                    System.err.println("PicomtoAuthorPageFragment - GlideError : " + e.getMessage());
                }
            }

            ImageView imageviewLogo = displayedView.findViewById(R.id.imageview_logo);
            if (imageviewLogo != null) {
                // The logo fades from invisible to opaque over 400 ms after a 200 ms delay. It
                // then reverses endlessly, so it keeps pulsing.
                Animation anim = new AlphaAnimation(0.0f, 1.0f);
                anim.setDuration(400);
                anim.setStartOffset(200);
                anim.setRepeatMode(Animation.REVERSE);
                anim.setRepeatCount(Animation.INFINITE);
                imageviewLogo.startAnimation(anim);
                imageviewLogo.setColorFilter(
                        android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M ?
                                getResources().getColor(R.color.white, null) :
                                getResources().getColor(R.color.white));
            }
        }
    }





    /*************************************************************************************************************************
     *
     *
     * INNER CLASSES
     *
     *
     *************************************************************************************************************************
     */


    // Callbacks class for glide listener

    private class ImageLoadListener implements RequestListener<Drawable> {
        /**
         * Both callbacks hide the loading screen, so it goes away whether the image loads or
         * fails. Returning false lets Glide continue its normal handling of the target.
         */
        @Override
        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
            hideLoadingScreen();
            return false;
        }

        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
            hideLoadingScreen();
            return false;
        }
    }
}
