/*
 * Base fragment for app pages: subclasses supply a layout, which onCreateView inflates, and may
 * override the no-op hooks for NFC, network changes, back presses, session updates and page
 * leaving. onCreate turns on the options menu, so onCreateOptionsMenu runs and stores the menu;
 * updateSynchroLoader needs that stored menu before it does anything. updatePageCanvas and
 * showAppBar reshape the host activity's toolbar, app bar and content containers, looked up by id,
 * and pageName supplies the collapsed toolbar title.
 */
package com.elvovik.peoplbrain.libraries.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcEvent;
import android.os.Build;
import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.libraries.offline.SynchroOffline;
import com.google.android.material.appbar.AppBarLayout;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.charset.Charset;

public abstract class PageFragment extends Fragment {

	public boolean hasDrawerLayout = true;
	public boolean hasHomeBackButton = true;

	protected Menu optionsMenu = null;
	/**
	 * Empty until setPageName or updatePageName is called; shown by updatePageCanvas.
	 */
	private String pageName  = "";

	@Retention(RetentionPolicy.SOURCE)
	public @interface ScrollFlags {
	}

	public NdefMessage createNdefMessage(NfcEvent event) {
		return null;
	}

	private int getStatusBarHeight() {
		int result = 0;
		// getIdentifier returns 0 when the platform has no such dimension, leaving the height 0.
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	protected NdefRecord createNfcRecord(String mimeType, byte[] payload) {
		Charset charset = Charset.forName("US-ASCII");
		// MIME type bytes are ASCII-encoded and the record id is empty; the payload is used as
		// given.
		NdefRecord nfc =  new NdefRecord(NdefRecord.TNF_MIME_MEDIA, mimeType.getBytes(charset), new byte[0], payload);
		System.out.println("NFC : MimeType : " + mimeType + " RECORD : " + nfc);
		return nfc;
	}

	public String getNfcKey() {
		return null;
	}

	protected String getPageName() {
		return pageName;
	}

	protected Menu getOptionsMenu() {
		return optionsMenu;
	}

	protected int getActionBarRes() {
		return R.menu.menu_main;
	}

	// App bar scroll flags for the page header
	protected int getHeaderFlags(){
		return 19;
	}

	protected abstract int getLayoutRes();

	/**
	 * Vertical overlap in pixels that updatePageCanvas gives the main container's scrolling
	 * behaviour; 0 by default.
	 */
	protected int getOverlayTop() {
		return 0;
	}

	protected void updatePageName(String pageName) {
		setPageName(pageName);
	}

	protected void showAppBar() {
		// Returns early when the fragment is detached, since every step uses the host window.
		if(getActivity() == null) {
			return;
		}
		getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		AppCompatActivity mainActivity = (AppCompatActivity) getActivity();
		if(mainActivity != null) {
			CoordinatorLayout coordinatorLayout = mainActivity.findViewById(R.id.activity_content);
			// The cast requires activity_content to be a DrawerLayout child; on API 21+ its top
			// margin becomes the status bar height, e.g. 0 when that dimension is not found.
			if(coordinatorLayout != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) coordinatorLayout.getLayoutParams();
				params.setMargins(0,getStatusBarHeight(),0,0);
			}
			AppBarLayout appBarLayout = mainActivity.findViewById(R.id.app_bar_layout);
			if (appBarLayout != null) {
				appBarLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	 public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this the framework never calls onCreateOptionsMenu, so optionsMenu stays null.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(getActionBarRes(), menu);
		// Kept so updateSynchroLoader can find the synchronize item later.
		optionsMenu = menu;
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View pageContent;
		try {
			// attachToRoot is false because the fragment manager adds the returned view to the
			// container.
			pageContent = inflater.inflate(getLayoutRes(), container, false);
		}
		catch (InflateException e) {
			// A failed inflation is logged and the page gets no view.
			e.printStackTrace();
			return null;
		}
		return pageContent;
	}
	protected void openOfflineSync() {
		// Does nothing when detached, since the intent needs the activity context.
		if(getActivity() != null) {
			Intent synchroOfflineIntent = new Intent(getActivity(), SynchroOffline.class);
			getActivity().startActivity(synchroOfflineIntent);
		}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		System.out.println("PEOPLBRAIN- SETTINGS1 " + id + " !");
		return super.onOptionsItemSelected(item);
	}

	public void networkChanged(Boolean isConnected) {
	}

	public boolean onBackPressed() {
		System.out.println("NAVIGATION BACK !");
		return false;
	}

	public void onUpdateSession() {
	}

	public void leavingPage() {
	}

	public void setPageName(String pageName) {
		this.pageName = pageName;
	}

	@SuppressLint("RestrictedApi")
	public void updatePageCanvas() {
		// Non-AppCompat or missing hosts are skipped; each view below is looked up by id and
		// changed only when found.
		if(!(getActivity() instanceof AppCompatActivity)) {
			return;
		}
		AppCompatActivity mainActivity = ((AppCompatActivity) getActivity());
		Toolbar actionBar = mainActivity.findViewById(R.id.toolbar);
		AppBarLayout appBarLayout = mainActivity.findViewById(R.id.app_bar_layout);
		TextView titleCollapsed = mainActivity.findViewById(R.id.toolbar_collapsed_title);
		if(actionBar != null){
			actionBar.setVisibility(View.VISIBLE);
		}
		if (actionBar != null) {
			 actionBar.setCollapsible(false);
		 }
		if(appBarLayout != null) {
			// setExpanded(false) collapses the app bar, and the collapsed title below then shows
			// pageName.
			appBarLayout.setExpanded(false);
		}
		if (titleCollapsed != null) {
			titleCollapsed.setVisibility(View.VISIBLE);
			titleCollapsed.setText(getPageName());
		}
		FrameLayout mainContainer = getActivity().findViewById(R.id.main_container);
		if (mainContainer != null) {
			// The cast requires main_container to be a direct CoordinatorLayout child; a fresh
			// ScrollingViewBehavior replaces any earlier one on every call, with getOverlayTop
			// applied.
			CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) mainContainer.getLayoutParams();
			params.setBehavior(new AppBarLayout.ScrollingViewBehavior());
			AppBarLayout.ScrollingViewBehavior behavior = (AppBarLayout.ScrollingViewBehavior) params.getBehavior();
			if (behavior != null) {
				behavior.setOverlayTop(getOverlayTop());
			}
			mainContainer.requestLayout();
		}
		if (appBarLayout != null) {
			// API 23+ uses the theme-aware getColor overload; older versions use the
			// single-argument form.
			appBarLayout.setBackgroundColor(Build.VERSION.SDK_INT  >= Build.VERSION_CODES.M ? getResources().getColor(R.color.colorPrimary,null) : getResources().getColor(R.color.colorPrimary));
			appBarLayout.bringToFront();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				// Elevation is in pixels and is set only on API 21+, where the view supports it.
				appBarLayout.setElevation(4.0f);
			}
			appBarLayout.requestLayout();
			appBarLayout.invalidate();
		}
	}

	/**
	 * A true hidden shows the spinning progress bar and hides the rotation image; false does the
	 * reverse.
	 */
	public void updateSynchroLoader(boolean hidden) {
		// Nothing happens until the options menu exists with a synchronize item and the fragment
		// is attached.
		if(getOptionsMenu() != null && getOptionsMenu().findItem(R.id.action_synchronize) != null && getActivity() != null) {
			MenuItem downloadItem = getOptionsMenu().findItem(R.id.action_synchronize);
			RelativeLayout layoutAnim;
			// Reuses the item's action view when present; otherwise the loader layout is inflated
			// once and attached, so later calls take the first branch.
			if (downloadItem.getActionView() != null) {
				layoutAnim = downloadItem.getActionView().findViewById(R.id.layout_progress_bar);
			} else {
				LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
				layoutAnim = inflater != null ? (RelativeLayout) inflater.inflate(R.layout.synchronise_loader, null) : null;
				downloadItem.setActionView(layoutAnim);
			}
			if(layoutAnim != null) {
				// Tapping the loader opens offline synchronization; the listener is replaced on
				// every call.
				layoutAnim.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openOfflineSync();
					}
				});
				
				ProgressBar progressBar = layoutAnim.findViewById(R.id.progress_bar_download);
				if (progressBar != null && progressBar.getIndeterminateDrawable() != null) {
					progressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
				}
				ImageView imageRotation = layoutAnim.findViewById(R.id.image_rotation);
				if (hidden) {
					// Left unchanged while a view animation is attached to the loader.
					if(layoutAnim.getAnimation() == null) {
						if(progressBar != null) {
							progressBar.setVisibility(View.VISIBLE);
							progressBar.setIndeterminate(true);
						}
						if(imageRotation != null) {
							imageRotation.setVisibility(View.INVISIBLE);
						}
					}
				} else {
					if(progressBar != null) {
						progressBar.setVisibility(View.INVISIBLE);
					}
					if(imageRotation != null) {
						imageRotation.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

}
