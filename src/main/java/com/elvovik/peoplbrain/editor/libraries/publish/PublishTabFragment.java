/*
 * Hosts the editor's publish tab, whose layout holds review, verification and validation child
 * fragments. updatePage runs when the view is created and can be called by the host; it asks each
 * child that is present to refresh. canLeaveActivity defers to the editor activity captured in
 * onAttach, and displayOfflinePopup shows a warning dialog with one dismiss button.
 */
package com.elvovik.peoplbrain.editor.libraries.publish;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.elvovik.peoplbrain.editor.PeoplbrainEditorActivity;
import com.elvovik.peoplbrain.editor.R;
import com.elvovik.peoplbrain.editor.libraries.publish.steps.ReviewFragment;
import com.elvovik.peoplbrain.editor.libraries.publish.steps.ValidationFragment;
import com.elvovik.peoplbrain.editor.libraries.publish.steps.VerificationFragment;

public class PublishTabFragment extends Fragment {

	private PeoplbrainEditorActivity editorActivity;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host must be a PeoplbrainEditorActivity; any other host fails here with a
		// ClassCastException.
		editorActivity = (PeoplbrainEditorActivity) context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.peoplbrain_editor_publish_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		updatePage();

	}

	public void updatePage() {
		// Children are looked up by id in this fragment's inflated layout, and one that is absent
		// is skipped.
		ReviewFragment reviewFragment = (ReviewFragment) getChildFragmentManager().findFragmentById(R.id.peoplbrain_editor_review);
		if (reviewFragment != null) {
			reviewFragment.updatePage();
		}

		VerificationFragment vFragment = (VerificationFragment) getChildFragmentManager().findFragmentById(R.id.peoplbrain_editor_verification);
		if (vFragment != null) {
			vFragment.updatePage();
		}

		ValidationFragment valiFragment = (ValidationFragment) getChildFragmentManager().findFragmentById(R.id.peoplbrain_editor_validation);
		if (valiFragment != null) {
			valiFragment.updatePage();
		}
	}

	public boolean canLeaveActivity() {
		return editorActivity.canLeaveActivity();
	}

	public void displayOfflinePopup(String message) {
		// Does nothing while the fragment is detached, since the dialog needs the activity as its
		// context.
		if (getActivity() != null) {
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.PeoplbrainWarningDialog);
			AlertDialog dialog = dialogBuilder.setTitle(getString(R.string.app_name)).setMessage(message)
					.setPositiveButton(getString(R.string.peoplbrain_editor_exit_yes), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create();

			dialog.show();
		}
	}

}
