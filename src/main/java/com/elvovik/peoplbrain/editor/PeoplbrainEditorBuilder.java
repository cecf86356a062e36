/*
 * Collects the editor's inputs through chained setters and then opens PeoplbrainEditorActivity for
 * a result. Most values go into a Bundle, while server-side lists go into a Server object that is
 * serialized into that bundle at the end of build(). When no how-to id has been stored, build()
 * creates a one-page draft for the user stored under "BUNDLE_USER", saves it offline through
 * SyncOffline and records only its id, so setUser must be called before build() in that case.
 * Metadata configs are built from parallel resource arrays and attached on every build.
 */
package com.elvovik.peoplbrain.editor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elvovik.peoplbrain.client.PeoplbrainCollection;
import com.elvovik.peoplbrain.editor.libraries.offline.AddMediaService;
import com.elvovik.peoplbrain.editor.libraries.utils.MetadataConfig;
import com.elvovik.peoplbrain.model.Category;
import com.elvovik.peoplbrain.model.Completion;
import com.elvovik.peoplbrain.model.Difficulty;
import com.elvovik.peoplbrain.model.DocumentType;
import com.elvovik.peoplbrain.model.Group;
import com.elvovik.peoplbrain.model.HowTo;
import com.elvovik.peoplbrain.model.Page;
import com.elvovik.peoplbrain.model.Server;
import com.elvovik.peoplbrain.model.User;
import com.elvovik.peoplbrain.model.Visibility;
import com.elvovik.peoplbrain.offline.SyncOffline;
import com.elvovik.peoplbrain.player.libraries.utils.PeoplbrainSharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class PeoplbrainEditorBuilder {

    /**
     * Request code given to startActivityForResult, so the calling activity can match the editor's
     * result in onActivityResult.
     */
    public static final int ACTIVITY_EDITOR_TYPE = 1001;

    private final Activity activity;

    /**
     * Stays -1 unless setMetadataGroupId is called; it is copied as the local id into every
     * non-blank metadata config.
     */
    private Integer metadataGroupId = -1;

    /**
     * Holds every extra for the editor; build() sends the whole bundle under the single "BUNDLE"
     * extra.
     */
    private final Bundle bundle = new Bundle();

    /**
     * The setters only change this object; it reaches the bundle in build(), so every setter must
     * be called before build().
     */
    private final Server server = new Server();

    public PeoplbrainEditorBuilder(Activity activity) {
        this.activity = activity;
    }

    private PeoplbrainEditorBuilder bindMetadataConfig(ArrayList<MetadataConfig> metadataConfigs) {
        bundle.putSerializable("BUNDLE_METADATA_CONFIG", metadataConfigs);
        return this;
    }

    /**
     * Walks the arrays by index of picomto_metadata, so the other arrays must be at least as long
     * or an ArrayIndexOutOfBoundsException is thrown. A blank entry still adds a MetadataConfig on
     * which none of the setters was called, which keeps list positions aligned with resource
     * indices. For example, entries "a", "", "b" give three configs, and only the first and last
     * are filled.
     */
    private ArrayList<MetadataConfig> buildMetadataConfigs(Integer metadataGroupId) {
        ArrayList<MetadataConfig> metadataConfigs = new ArrayList<>();
        String[] metadatasValues = activity.getResources().getStringArray(R.array.picomto_metadata);
        String[] metadataLabels = activity.getResources().getStringArray(R.array.picomto_metadata_names);
        int[] metadataTypes = activity.getResources().getIntArray(R.array.picomto_metadata_selector_type);
        int[] metadataIsDisplayed = activity.getResources().getIntArray(R.array.picomto_metadata_displayed);
        String[] metadataHavingType = activity.getResources().getStringArray(R.array.picomto_metadata_having_type);
        String[] metadataHavingTypeKey = activity.getResources().getStringArray(R.array.picomto_metadata_having_type_key);
        String[] metadataHavingKeyCompare = activity.getResources().getStringArray(R.array.picomto_metadata_having_key_compare);

        MetadataConfig metadataConfig;
        for (int i = 0; i < metadatasValues.length; i++) {
            metadataConfig = new MetadataConfig();
            if (metadatasValues[i] != null && !metadatasValues[i].equals("")) {
                metadataConfig.setType(metadatasValues[i]);
                metadataConfig.setName(metadataLabels[i]);
                metadataConfig.setSelectorType(metadataTypes[i]);
                metadataConfig.setLocalId(metadataGroupId);
                // The three optional "having" fields are left unset when their resource entry is
                // blank.
                if (metadataHavingType[i] != null && !metadataHavingType[i].equals("")) {
                    metadataConfig.setHavingType(metadataHavingType[i]);
                }
                if (metadataHavingTypeKey[i] != null && !metadataHavingTypeKey[i].equals("")) {
                    metadataConfig.setHavingTypeKey(metadataHavingTypeKey[i]);
                }
                if (metadataHavingKeyCompare[i] != null && !metadataHavingKeyCompare[i].equals("")) {
                    metadataConfig.setHavingKeyCompare(metadataHavingKeyCompare[i]);
                }
                // Only the value 1 marks the metadata as displayed; any other number hides it.
                metadataConfig.setDisplayed(metadataIsDisplayed[i] == 1);
            }
            metadataConfigs.add(metadataConfig);
        }
        return metadataConfigs;
    }

    public void build() {

        // A draft is made when no how-to id was stored or the stored value is null.
        if (!bundle.containsKey("BUNDLE_HOWTO") || (bundle.containsKey("BUNDLE_HOWTO") && bundle.get("BUNDLE_HOWTO") == null)) {

            HowTo howTo = new HowTo();
            // If setUser was not called this is null, and getUser().getId() in the setHowto call
            // below throws a NullPointerException.
            howTo.setUser((User) bundle.getSerializable("BUNDLE_USER"));
            howTo.setActiveComments(true);
            howTo.setActiveGif(true);
            howTo.setActivePdf(true);

            Page page = new Page();
            // The single starting page is a text page at position 0, with no transition, zero
            // durations and not marked as the end.
            page.setReference(PeoplbrainEditorActivity.randomId());
            page.setPosition(0);
            page.setLayout(Page.LayoutType.DEFAULT.getValue());
            page.setTransitionDuration(0L);
            page.setDuration(0L);
            page.setType("text");
            page.setEnd(false);
            page.setTransition(Page.Transition.NONE.getValue());
            page.setLimitedAnswers(false);

            ArrayList<Page> pages = new ArrayList<>();
            pages.add(page);

            ArrayList<String> currentLangs = new ArrayList<>();
            HashMap<String, String> defaultName = new HashMap<>();

            // Without a language list from the caller, the device language becomes the only server
            // language, and this list is also what the editor receives.
            if (server.getLanguages() == null) {
                PeoplbrainCollection<String> languages = new PeoplbrainCollection<>();
                ArrayList<String> langs = new ArrayList<>();
                langs.add(Locale.getDefault().getLanguage());
                languages.setResult(langs);
                server.setLanguages(languages);
            }

            // The device language is used when the server offers it; otherwise the first server
            // language is used. For example, device "fr" with server ["en", "de"] gives "en". An
            // empty server list makes get(0) throw an IndexOutOfBoundsException.
            if (server.getLanguages().getResult().contains(Locale.getDefault().getLanguage())) {
                currentLangs.add(Locale.getDefault().getLanguage());
            } else {
                currentLangs.add(server.getLanguages().getResult().get(0));
            }

            // The name map starts empty and has no entry for any language yet.
            howTo.setName(defaultName);
            howTo.setLangs(currentLangs);

            howTo.setPages(pages);
            // The random value from AddMediaService is negated to form the draft's id.
            howTo.setId(AddMediaService.randomId() * -1L);
            howTo.setEditable(true);
            // Default visibility and navigation bar come from shared preferences rather than from
            // the caller.
            howTo.setVisibility(PeoplbrainSharedPreferences.getLong(activity.getApplicationContext(), "default_visibility"));
            howTo.setPublicationStatus(HowTo.PublicationType.DRAFT.getValue());
            howTo.setNavigationBar(PeoplbrainSharedPreferences.getInt(activity.getApplicationContext(), "default_navigation"));
            howTo.setMinScore(0L);
            howTo.setMaxScore(0L);
            howTo.setShowResults(false);

            // Saves the draft offline and stores its id in the bundle, so the editor receives the
            // id and not the HowTo object.
            setHowto(howTo, howTo.getUser().getId());
        }

        // Runs on every build, including when the caller supplied a how-to.
        bindMetadataConfig(buildMetadataConfigs(metadataGroupId));

        // Put in last, after the language fallback, so the editor sees the filled-in language
        // list.
        bundle.putSerializable("BUNDLE_SERVER", server);

        Intent intent = new Intent(activity, PeoplbrainEditorActivity.class);
        // CLEAR_TOP removes activities above an existing editor instance. NO_ANIMATION suppresses
        // the default transition, and the fade pair set just after the launch replaces it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("BUNDLE", bundle);
        activity.startActivityForResult(intent, ACTIVITY_EDITOR_TYPE);
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    public PeoplbrainEditorBuilder setAction(String action) {
        bundle.putSerializable("BUNDLE_ACTION", action);
        return this;
    }

    public PeoplbrainEditorBuilder setCategories(PeoplbrainCollection<Category> categories) {
        server.setCategories(categories);
        return this;
    }

    public PeoplbrainEditorBuilder setCompletions(PeoplbrainCollection<Completion> completions) {
        server.setCompletions(completions);
        return this;
    }

    public PeoplbrainEditorBuilder setConfig(HashMap<String, String> config) {
        server.setConfig(config);
        return this;
    }

    public PeoplbrainEditorBuilder setDifficulties(PeoplbrainCollection<Difficulty> difficulties) {
        server.setDifficulties(difficulties);
        return this;
    }

    public PeoplbrainEditorBuilder setDocumentTypes(PeoplbrainCollection<DocumentType> documentTypes) {
        server.setDocumenttypes(documentTypes);
        return this;
    }

    /**
     * Groups go directly into the bundle, unlike the other collections, which are stored on the
     * Server.
     */
    public PeoplbrainEditorBuilder setGroups(PeoplbrainCollection<Group> groups) {
        bundle.putSerializable("BUNDLE_GROUP", groups);
        return this;
    }

    /**
     * Only the id goes into the bundle; the object itself is stored through SyncOffline under
     * "HowTo/<id>" for the given user, for example "HowTo/-42" for id -42. build() also calls this
     * for its own draft.
     */
    public PeoplbrainEditorBuilder setHowto(HowTo howto, long userId) {
        bundle.putSerializable("BUNDLE_HOWTO", howto.getId());

        SyncOffline.getInstance().set(
                activity,
                howto,
                HowTo.class.getSimpleName() + "/" + howto.getId(),
                userId);

        return this;
    }

    public PeoplbrainEditorBuilder setLanguages(PeoplbrainCollection<String> languages) {
        server.setLanguages(languages);
        return this;
    }

    /**
     * Read only when build() creates the metadata configs, so it can be set at any point before
     * build().
     */
    public PeoplbrainEditorBuilder setMetadataGroupId(int metadataGroupId) {
        this.metadataGroupId = metadataGroupId;
        return this;
    }

    public PeoplbrainEditorBuilder setSession(String session) {
        bundle.putString("BUNDLE_SESSION", session);
        return this;
    }

    public PeoplbrainEditorBuilder setUser(User user) {
        bundle.putSerializable("BUNDLE_USER", user);
        return this;
    }

    public PeoplbrainEditorBuilder setVisibilities(PeoplbrainCollection<Visibility> visibilities) {
        server.setVisibilities(visibilities);
        return this;
    }
}
