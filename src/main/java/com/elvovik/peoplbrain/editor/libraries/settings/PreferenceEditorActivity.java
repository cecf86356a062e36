/*
 * Hosts the settings screen. onCreate builds a PeoplbrainPreferenceFragment, gives it this
 * activity as its context and the settings XML id, and places it in the content area. When the
 * fragment is created, it loads that XML, then fills the version summary from the package info and
 * the timezone summary from the current user's session.
 */
package com.elvovik.peoplbrain.editor.libraries.settings;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.elvovik.peoplbrain.editor.R;
import com.elvovik.peoplbrain.model.Timezone;
import com.elvovik.peoplbrain.player.libraries.user.PeoplbrainUserSession;
import com.elvovik.peoplbrain.player.libraries.utils.GlobalUtils;

public class PreferenceEditorActivity extends SettingsActivity {

	public static final int SETTINGS_ACTIVITY = 2120;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getSupportActionBar() != null){
			getSupportActionBar().setTitle(getResources().getString(R.string.peoplbrain_editor_activity_menu_settings));
		}
		PeoplbrainPreferenceFragment fragment = new PeoplbrainPreferenceFragment();
		// The context and resource id are set with plain setters before the commit, and the
		// fragment reads them in its onCreate. A fragment recreated by the system without these
		// calls has id zero and a null context, so it loads no XML and sets no summaries.
		fragment.setContext(this);
		fragment.setRessourceId(R.xml.settings);
		getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
	}

	public static class PeoplbrainPreferenceFragment extends GeneralPreferenceFragment {

		int resourceId;
		Context context;

		int getResourceId() {
			return resourceId;
		}

		
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);

	        // An id of zero means none was set, so no preferences are added.
	        if (getResourceId() != 0){
	        	addPreferencesFromResource(getResourceId());
	        }

			this.setVersion();

			// The timezone summary is built from the id and name of the user stored in the
			// session.
			if (this.findPreference("timezone") != null){
				this.findPreference("timezone").setSummary(GlobalUtils.getNameTimezoneFormatted(new Timezone(PeoplbrainUserSession.getInstance().getUser(context).getTimezoneId(), PeoplbrainUserSession.getInstance().getUser(context).getTimezoneName())));
			}

		}

		public void setContext(Context context) {
	    	this.context = context;
		}

		public void setRessourceId(int ressourceId) {
	    	this.resourceId = ressourceId;
		}

		private void setVersion() {
			if (this.context != null) {
				PackageManager manager = this.context.getPackageManager();
				if (manager != null) {
					try {
						PackageInfo info = manager.getPackageInfo(this.context.getPackageName(), 0);
						// The summary reads as version name, a dash, then version code, for
						// example "2.3 - 41".
						int versionCode = info.versionCode;
						String versionName = info.versionName;
						if (this.findPreference("version") != null) {
							this.findPreference("version").setSummary(versionName + " - " + versionCode);
						}
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
				}

			}
		}
	}

}
