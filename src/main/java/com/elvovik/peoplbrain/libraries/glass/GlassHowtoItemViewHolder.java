/*
 * Binds one how-to row of the glass list on top of the operator row binding. After the base
 * binding runs, it writes the row's 1-based position into the number view and then hides that
 * view. It sets a voice-command content description and registers the holder as the row's click
 * listener. For a signed-in user whose operator flag is false, the action-params icon opens a
 * GlassHowtoItemBottomSheetDialogFragment carrying the how-to and its language. For any other user
 * the icon is hidden.
 */
package com.elvovik.peoplbrain.libraries.glass;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.libraries.infinitescroll.PeoplbrainListAdapter;
import com.elvovik.peoplbrain.libraries.operator.howto.OperatorHowtoItemViewHolder;
import com.elvovik.peoplbrain.model.HowTo;
import com.elvovik.peoplbrain.player.libraries.user.PeoplbrainUserSession;

public class GlassHowtoItemViewHolder extends OperatorHowtoItemViewHolder {


    public GlassHowtoItemViewHolder(View itemView, PeoplbrainListAdapter adapter) {
        super(itemView,adapter);
    }

    /**
     * Static, so the row layout can be read before any holder exists.
     */
    public static int getLayoutRes() {
        return R.layout.picomto_libraries_glass_howto_item;
    }

    @Override
    public void updateView(Object object) {
        super.updateView(object);
        // The cast throws if the bound object is not a HowTo. A null object returns only after the
        // base class has already bound it.
        final HowTo howTo = (HowTo) object;

        if(howTo == null)
            return;

        // Computed once per bind and captured by the click listener below, which passes it to the
        // sheet as "currentLang".
        String language = resolveLanguage(howTo);

        // getAdapterPosition is 0-based, so the first row shows 1. When the holder has no position
        // the result is -1, giving 0.
        int howToNumber = getAdapterPosition() + 1;
        TextView numberText = itemView.findViewById(R.id.number_guide);
        if(numberText != null)
        {
            numberText.setText(String.valueOf(howToNumber));
            numberText.setVisibility(View.GONE);
        }
        itemView.setContentDescription(itemView.getResources().getString(R.string.picomto_voice_command_option_persists_number));
        // The holder itself handles row clicks through the listener inherited from the base class.
        itemView.setOnClickListener(this);

        ImageView actionParamsHowtoImageView = itemView.findViewById(R.id.action_params_guide);
        if(actionParamsHowtoImageView != null) {
            // True only when a user exists, the user's operator flag is non-null, and that flag is
            // false. A missing user or a null flag falls to the else branch and hides the icon.
            if(PeoplbrainUserSession.getInstance().getUser(itemView.getContext())!= null && PeoplbrainUserSession.getInstance().getUser(itemView.getContext()).getOperator()!= null && !PeoplbrainUserSession.getInstance().getUser(itemView.getContext()).getOperator()) {
                actionParamsHowtoImageView.setContentDescription(itemView.getResources().getString(R.string.picomto_voice_command_option_persists_number));

                actionParamsHowtoImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A new sheet is built on every click. Its arguments use the keys "howto"
                        // and "currentLang", and it is shown through the row context cast to
                        // GlassMainActivity, which must therefore be the hosting activity.
                        GlassHowtoItemBottomSheetDialogFragment bottomSheetDialogFragment = new GlassHowtoItemBottomSheetDialogFragment();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("howto", howTo);
                        bundle.putString("currentLang", language);
                        bottomSheetDialogFragment.setArguments(bundle);
                        bottomSheetDialogFragment.show(((GlassMainActivity) itemView.getContext()).getSupportFragmentManager(), GlassHowtoItemBottomSheetDialogFragment.FRAGMENT_TAG);
                    }
                });
            } else {
                // Operators, and users whose operator flag is unknown, get no action icon.
                actionParamsHowtoImageView.setVisibility(View.GONE);
            }
        }

    }
}
