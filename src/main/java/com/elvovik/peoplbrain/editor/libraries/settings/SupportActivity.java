/*
 * Shows support contacts: a phone number when the server has one for the device language,
 * otherwise an e-mail message, plus a button that opens an e-mail chooser. The server comes from
 * the intent and is overridden by saved state. Calling goes through dialPhoneNumber, which first
 * checks CALL_PHONE. If the permission is missing, it either shows ConfirmationDialog as a
 * rationale or asks the system directly. onRequestPermissionsResult dials once every requested
 * permission is granted and shows ErrorDialog otherwise.
 */
package com.elvovik.peoplbrain.editor.libraries.settings;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;

import com.elvovik.peoplbrain.editor.R;
import com.elvovik.peoplbrain.model.Server;
import com.elvovik.peoplbrain.player.libraries.utils.GlobalUtils;

import java.util.Locale;

/**
 * A simple {@link Activity} that offers phone and e-mail support contacts.
 */
public class SupportActivity extends AppCompatActivity {

	/**
	 * Request code 1 is tied to this array; onRequestPermissionsResult expects one result per
	 * entry.
	 */
	private static final String[] callPermissions = { Manifest.permission.CALL_PHONE };

	private Server server = null;

	/**
	 * Shows an error message dialog.
	 */
	public static class ErrorDialog extends DialogFragment {

		static ErrorDialog newInstance(String message) {
			ErrorDialog dialog = new ErrorDialog();
			Bundle args = new Bundle();
			args.putString("message", message);
			dialog.setArguments(args);
			return dialog;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			final Activity activity = getActivity();
			return new AlertDialog.Builder(activity)
					.setMessage(getArguments().getString("message"))
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							// OK on the error closes the whole support activity, not just the
							// dialog.
							activity.finish();
						}
					})
					.create();
		}
	}

	/**
	 * Shows an {@link AlertDialog} for callPermission.
	 */
	public static class ConfirmationDialog extends DialogFragment {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			return new AlertDialog.Builder(getActivity())
					.setMessage(getResources().getString(R.string.support_phone_request_permission))
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Runtime permission requests exist only from API 23; on older
							// versions OK does nothing.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
								getActivity().requestPermissions(callPermissions,
										1);
							}
						}
					})
					.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							getActivity().finish();
						}
					})
					.create();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.peoplbrain_editor_support);
		// Unlike the knowledge dialog, a touch outside closes this screen.
		this.setFinishOnTouchOutside(true);
		this.setTitle(R.string.support_title);

		if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("server")){
			server = (Server) getIntent().getExtras().getSerializable("server");
		}

		// Saved state takes precedence over the intent extra when both are present.
		if (savedInstanceState != null && savedInstanceState.containsKey("server")){
			server = (Server) savedInstanceState.getSerializable("server");
		}

		TextView text = (TextView) this.findViewById(R.id.editor_support_textview);
		// The phone branch needs both a server and a number for the device language; otherwise the
		// e-mail text is shown.
		if (server != null && GlobalUtils.getSupportPhoneNumber(server, Locale.getDefault().getLanguage())!=null) {
			if (text != null) {
				text.setText(getResources().getString(R.string.support_text, GlobalUtils.getSupportPhoneNumber(server, Locale.getDefault().getLanguage())));
			}
			TelephonyManager tm = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
			// Dialing is offered only when the device has a phone type and reports the telephony
			// feature; a null package manager counts as having the feature. Otherwise the call
			// button becomes an OK button that simply closes the screen.
			if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE && (this.getPackageManager() == null || this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY))) {
				Button buttonPhoneCall = (Button) this.findViewById(R.id.button_phone_call);
				if (buttonPhoneCall != null) {
					buttonPhoneCall.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							dialPhoneNumber();
						}
					});
				}
			} else {
				Button buttonPhoneCall = (Button) this.findViewById(R.id.button_phone_call);
				if (buttonPhoneCall != null) {
					buttonPhoneCall.setText(getResources().getString(R.string.support_button_ok));
					buttonPhoneCall.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							finish();
						}
					});
				}
			}
		} else {
				if (text != null) {
					text.setText(getResources().getString(R.string.support_text_email));
				}
						// Without a number, the same button only closes the screen.
						Button buttonPhoneCall = (Button) this.findViewById(R.id.button_phone_call);
						if (buttonPhoneCall != null) {
							buttonPhoneCall.setText(getResources().getString(R.string.support_button_ok));
							buttonPhoneCall.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									finish();
								}
							});
					}
		}

		Button mailButton = (Button) this.findViewById(R.id.button_send_mail);
		if(mailButton != null){
			mailButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent emailIntent  = new Intent(android.content.Intent.ACTION_SEND);
					// The chooser lists apps that can send a message/plain item to the support
					// address. The activity finishes right after starting it.
					emailIntent .setType("message/plain");

					emailIntent .putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.email_support)});
					startActivity(Intent.createChooser(emailIntent,getResources().getString(R.string.peoplbrain_editor_activity_menu_support)));
					finish();
				}
			});
		}
	}

	/**
	 * Checks whether all of given {@code permissions} have been granted.
	 * @param permissions permissions are required by your app.
	 */
	private boolean hasCallPermissions(String[] permissions) {
		// Returns false at the first missing permission; an empty array counts as all granted.
		for (String permission : permissions) {
			if (ActivityCompat.checkSelfPermission(this, permission)
					!= PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Shows {@link ConfirmationDialog} or requests permissions.
	 */
	private void requestCallPermission() {
		// The rationale dialog's OK sends the same request with code 1, so both paths end in
		// onRequestPermissionsResult.
		if (shouldShowPermissionRationale(callPermissions)) {
			new ConfirmationDialog().show(getSupportFragmentManager(), "fragmentDialog");
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				requestPermissions(callPermissions, 1);
			}
		}
	}

	/**
	 * When {@code requestPermissions} invoked, this method is invoked.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		if (requestCode == 1) {
			// If the result count differs from the request, for example an empty array when the
			// request is interrupted, a generic error is shown instead of dialing.
			if (grantResults.length == callPermissions.length) {
				for (int result : grantResults) {
					if (result != PackageManager.PERMISSION_GRANTED) {
						try {
							// Showing the dialog is wrapped in a try because a fragment
							// transaction can throw once state has been saved. The method returns
							// after the first denial.
							ErrorDialog.newInstance(getResources().getString(R.string.support_phone_permission_not_granted))
									.show(getSupportFragmentManager(), "fragmentDialog");
						} catch (Exception e) {
							e.printStackTrace();
						}
						return;
					}
				}
				// With every permission granted, dialPhoneNumber runs again and now passes its
				// permission check.
				dialPhoneNumber();
			} else {
				ErrorDialog.newInstance("Permission request 2").show(getSupportFragmentManager(), "fragmentDialog");
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (server != null) {
			outState.putSerializable("server", server);
		}
	}

	/**
	 * Returns true if the app should show an explanation to the user *before* 
	 * the system permission dialog is shown.
	 * @param permissions permissions are required by your app.
	 */
	private boolean shouldShowPermissionRationale(String[] permissions) {

		// Returns true as soon as any permission needs a rationale, and always returns false below
		// API 23.
		for (String permission : permissions) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (shouldShowRequestPermissionRationale(permission)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Starts to dial phone call.
	 */
	private void dialPhoneNumber(){
		// Request the permission first if it is not granted yet.
		if (!hasCallPermissions(callPermissions)) {
			requestCallPermission();
			return;
		}

		// ACTION_DIAL opens the dialer with the number filled in as "tel:" followed by the
		// server's number for the device language.
		Intent callIntent = new Intent(Intent.ACTION_DIAL);
		callIntent.setData(Uri.parse("tel:" + GlobalUtils.getSupportPhoneNumber(server, Locale.getDefault().getLanguage())));
		startActivity(callIntent);
	}
}
