/*
 * Base class for the player's page fragments. It finds the parent PicomtoPlayerFragment by its
 * fragment tag and reads the player layout, HowTo and language from it. Each helper returns null
 * when the player cannot be found, except the language, which falls back to the device locale. It
 * also scales sizes by integer resources and sets the root view's voice-command content
 * description.
 */
package com.elvovik.peoplbrain.player.libraries.fragments;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.elvovik.peoplbrain.model.HowTo;
import com.elvovik.peoplbrain.player.PicomtoPlayerFragment;
import com.elvovik.peoplbrain.player.PicomtoPlayerLayout;
import com.elvovik.peoplbrain.player.R;

import java.util.Locale;

public class PicomtoChildFragment extends Fragment {


    /*************************************************************************************************************************
     *
     *
     * CONSTANTS
     *
     *
     *************************************************************************************************************************
     */

    public static final String TAG_PLAYER_PAGE_FRAGMENT = "player_page_fragment";
    public static final String TAG_AUTHOR_PAGE_FRAGMENT = "author_page_fragment";
    public static final String TAG_RESULT_PAGE_FRAGMENT = "result_page_fragment";
    public static final String TAG_INPUTS_PAGE_FRAGMENT = "input_page_fragment";
    public static final String TAG_PAUSE_PAGE_FRAGMENT = "pause_page_fragment";
    public static final String TAG_STOP_PAGE_FRAGMENT = "stop_page_fragment";

    /**
     * Return the PicomtoPlayerFragment if attach to this fragment
     * @return PicomtoPlayerFragment
     */
    public PicomtoPlayerFragment getPicomtoPlayerFragment() {
        // The player must have been added to this same FragmentManager under the tag
        // "player_fragment". Otherwise every helper below returns its fallback.
        if (getFragmentManager() != null && getFragmentManager().findFragmentByTag("player_fragment") != null) {
            return (PicomtoPlayerFragment)getFragmentManager().findFragmentByTag("player_fragment");
        } else {
            return null;
        }
    }

    /**
     * Return the PicomtoPlayerLayout if attach to this fragment
     * @return PicomtoPlayerLayout
     */
    public PicomtoPlayerLayout getPlayerLayout() {
        if (getPicomtoPlayerFragment() != null) {
            return getPicomtoPlayerFragment().getPicomtoPlayerLayout();
        } else {
            return null;
        }
    }

    /**
     * Return the dimension scaled by the integer resource
     * @return size
     */
    protected float scaleValue(int scale, float valueToScale) {
        // The integer resource is read as a percentage and multiplied by a fixed factor. A
        // resource value of 50 with valueToScale 2 gives 2 × 0.5 × 11.94 = 11.94.
        float scaleReference = getIntegerResource(scale) / 100F;
        return valueToScale * scaleReference * 11.94f;
    }

    protected int getIntegerResource(int ressourceId)
    {
        return getResources().getInteger(ressourceId);
    }

    /**
     * Return the language code used in HowTo
     * @return String
     */
    protected String getLanguage() {
        if (getPicomtoPlayerFragment() != null) {
            return getPicomtoPlayerFragment().getCurrentLanguage();
        } else {
            // Without a player, the language of the device's default locale is used.
            return Locale.getDefault().getLanguage();
        }
    }

    public HowTo getHowto() {
        if (getPicomtoPlayerFragment() != null) {
            return getPicomtoPlayerFragment().getHowTo();
        } else {
            return null;
        }
    }

    /**
     * Sets the root view's content description to a different voice-command string depending on
     * whether the player is paused. Nothing happens before the view exists.
     */
    public void hideRealwearInformationsNumbers(boolean isPause) {
        if (getView() != null) {
            if (isPause) {
                getView().setContentDescription(getString(R.string.picomto_voice_command_option_hide_all));
            } else {
                getView().setContentDescription(getString(R.string.picomto_voice_command_option_operator_player));
            }
        }
    }
}
