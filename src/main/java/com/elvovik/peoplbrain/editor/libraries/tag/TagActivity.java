/*
 * Lets the user build a list of selected tags by searching. Typed text is debounced through a
 * SearchHandler, and a submitted query goes to TagService when online or becomes a single local
 * result when offline. Service replies arrive as local broadcasts handled by the inner
 * TagBroadcast receiver. searchResults feeds the TagAdapter rows and selectedTags feeds the
 * TagGroup chips: clicking a row adds a tag, and clicking a chip removes one. The validate menu
 * item returns the selection as the activity result. State comes from the launch intent on first
 * creation and from the saved bundle after recreation.
 */
package com.elvovik.peoplbrain.editor.libraries.tag;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvovik.peoplbrain.client.PeoplbrainCollection;
import com.elvovik.peoplbrain.editor.R;
import com.elvovik.peoplbrain.editor.libraries.form.field.FormFieldUpdater;
import com.elvovik.peoplbrain.editor.libraries.pickers.basePicker.RecyclerViewClickListener;
import com.elvovik.peoplbrain.editor.libraries.utils.SearchHandler;
import com.elvovik.peoplbrain.model.Tag;
import com.elvovik.peoplbrain.offline.UtilsOffline;
import com.elvovik.peoplbrain.player.libraries.utils.GlobalUtils;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

public class TagActivity extends AppCompatActivity implements SearchView.OnQueryTextListener, RecyclerViewClickListener, TagGroup.OnTagClickListener {



    /**
     * Rows shown in the RecyclerView; the adapter is handed this same list object, and later
     * setItems calls pass this field again, so clearing the adapter also empties this list.
     */
    private List<Tag> searchResults = new ArrayList<>();
    /**
     * Tags the user has picked, in pick order; this is what the chips show and what is returned on
     * validate.
     */
    private List<Tag> selectedTags = new ArrayList<>();

    private SearchView searchView = null;
    private ImageView closeButton = null;

    /**
     * Handler to prevent to launch the query too often
     */
    private final SearchHandler searchHandler = new SearchHandler(this);

    private String session = null;
    private TagGroup tagGroup = null;
    private ProgressBar progressBar;
    private TagAdapter tagAdapter;

    /**
     * Launch extra carrying the session string that is forwarded to TagService with every query.
     */
    public static final String EXTRA_TAGS_SESSION = "tag.activity.data.session";
    /**
     * Launch extra carrying a serialized ArrayList of Tag objects as the initial selection; the
     * same key is reused when saving searchResults.
     */
    public static final String EXTRA_TAGS_TAG_FORMAT = "tag.activity.data";

    private TagActivity.TagBroadcast tagBroadcast;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.peoplbrain_editor_form_tag_activity);

        setFinishOnTouchOutside(false);

        Toolbar toolbar = findViewById(R.id.toolbar);

        if (toolbar != null)
            setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        initSearchView();

        // Launch extras are read only on first creation; on recreation the bundle saved by
        // onSaveInstanceState is used instead.
        if(savedInstanceState == null){

            if(getIntent() != null && getIntent().getExtras() != null ) {

                if (getIntent().hasExtra(EXTRA_TAGS_SESSION)) {
                    this.session = getIntent().getStringExtra(EXTRA_TAGS_SESSION);
                }

                if (getIntent().hasExtra("tag.activity.data.string")) {
                    this.selectedTags = toTagList(getIntent().getStringArrayExtra("tag.activity.data.string"));
                }

                // Read after the string-array extra, so when both are present the Tag list
                // replaces the names built from strings.
                if (getIntent().hasExtra(EXTRA_TAGS_TAG_FORMAT)) {

                    // The extra is copied element by element into a fresh ArrayList, so later adds
                    // and removes do not touch the intent's list.
                    List<Tag> listTemp = (ArrayList<Tag>) getIntent().
                            getSerializableExtra(EXTRA_TAGS_TAG_FORMAT);

                    if (listTemp != null) {
                        selectedTags = new ArrayList<>();
                        for (Tag item : listTemp) {
                            selectedTags.add(item);
                        }
                    }
                }

            }
        }else {

            if (savedInstanceState.containsKey("tagsSelected")) {
                selectedTags = (List<Tag>) savedInstanceState.getSerializable("tagsSelected");
            }

            if (savedInstanceState.containsKey("session")) {
                session = savedInstanceState.getString("session");
            }
        }

        progressBar = findViewById(R.id.search_progress_bar);
        // initSearchView has already looked up closeButton, so this starts with the progress bar
        // hidden and the close button visible.
        hideLoading();
        tagBroadcast = new TagBroadcast();
        // Registered here and unregistered in onDestroy, so service replies are handled for the
        // whole life of the activity.
        registerTagReceiver();

        tagGroup = findViewById(R.id.tag_group);

        if(tagGroup != null) {
            tagGroup.setOnTagClickListener(this);
            if(selectedTags != null && selectedTags.size() > 0) {
                tagGroup.setTags(getTagNames());
            }
        }

        RecyclerView listView = (RecyclerView) findViewById(R.id.recycler_tag);
        listView.setLayoutManager(new LinearLayoutManager(this));

        // The adapter holds the searchResults reference itself rather than a copy.
        tagAdapter = new TagAdapter(searchResults, this);
        listView.setAdapter(tagAdapter);
    }

    /**
     * Each string becomes a Tag with only its name set, keeping the input order.
     */
    private List<Tag> toTagList(String[] toTagList) {

        List<Tag> list = new ArrayList<>();

        for(int i = 0; i< toTagList.length ; i++){
            Tag tag = new Tag();
            tag.setName(toTagList[i]);
            list.add(tag);
        }
        return list;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_suggestion, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterTagReceiver();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home closes without setting a result; validate returns FIELD_ID plus the selected tags
        // as FIELD_DATA, unless selectedTags is null, in which case it finishes with no result
        // set.
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
        } else if (itemId == R.id.action_validate) {

            if(selectedTags != null) {
                Intent intent = new Intent();
                intent.putExtra("FIELD_ID", FormFieldUpdater.FORM_FIELD_ID_HOWTO_TAGS);
                intent.putExtra("FIELD_DATA", (ArrayList) selectedTags);
                setResult(RESULT_OK, intent);
            }
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void initSearchView(){

        searchView = findViewById(R.id.search_view);

        if(searchView != null) {

            // Remove the focus
            searchView.clearFocus();

            // Add listener
            searchView.setOnQueryTextListener(this);

            // The SearchView's own clear button is kept so that showLoading and hideLoading can
            // swap it with the progress bar.
            closeButton = this.searchView.findViewById(R.id.search_close_btn);
        }
    }

    @Override
    public boolean onQueryTextSubmit(String s) {

        // Online, the query is sent to the service and the reply comes back through TagBroadcast.
        // Offline, the typed text becomes the only result, unless it is already in the list, in
        // which case the list is left unchanged.
        if (UtilsOffline.isOnline(getApplicationContext())){
            startTagService("action.find", s);
        } else {

            Tag tag = new Tag();
            tag.setName(s);

            if(!containsTag(searchResults, tag)){
                searchResults.clear();
                searchResults.add(0, tag);

                tagAdapter.setItems(searchResults);
                tagAdapter.notifyDataSetChanged();
            }

            // Ends the loading state that onQueryTextChange switched on, since no broadcast will
            // arrive offline.
            hideLoading();

        }
        return true;
    }


    private void onTagsLaunched(){
        showLoading();
    }

    private void onTagsError(Intent intent){
        hideLoading();
    }

    private void showLoading(){

        if (progressBar != null)
            progressBar.setVisibility(View.VISIBLE);
        if (closeButton != null)
            closeButton.setVisibility(View.INVISIBLE);
    }

    private void hideLoading(){

        if (progressBar != null)
            progressBar.setVisibility(View.INVISIBLE);
        if (closeButton != null)
            closeButton.setVisibility(View.VISIBLE);
    }

    /**
     * After appending, the chips are redrawn from the whole selection, the result list is emptied
     * (through the shared list), and the query text is reset without submitting.
     */
    private void addTag(Tag tag){

        selectedTags.add(tag);

        tagGroup.setTags(getTagNames());
        tagAdapter.clear();
        searchView.setQuery("", false);
    }

    /**
     * Removes only the first tag whose name matches exactly; the immediate return stops the
     * for-each loop right after the list has been changed.
     */
    private void removeTag(String tag){

        if(selectedTags != null)
            for (Tag item : selectedTags)
            {
                if(item != null && item.getName() != null && item.getName().equals(tag)){
                    selectedTags.remove(item);
                    return;
                }
            }
    }

    /**
     * Start the tag service
     */
    private void startTagService(String action, String query){

        // The query, the session and the action name travel as extras; the service's reply is
        // expected as an ACTION.TAGS.GET broadcast.
        Intent intent = new Intent(this, TagService.class);
        intent.putExtra("extra.tags.query", query);
        intent.putExtra("extra.tags.session", this.session);
        intent.putExtra("extra.tags.action", action);

        startService(intent);
    }


    /**
     * Loading is hidden on every reply; the list is updated only when the reply carries
     * EXTRA.TAGS.OBJECT with a non-null result.
     */
    private void handleTagsResult(Intent intent){

        hideLoading();

        if(intent != null && intent.getExtras() != null && intent.hasExtra("EXTRA.TAGS.OBJECT")) {

            // The query echoed by the service is preferred over the live search text, so the
            // typed-text row matches the request that produced these results.
            String query = "";

            // Control on the query to be sure to have the same in the service
            if (intent.hasExtra("extra.tags.query")) {
                query = intent.getStringExtra("extra.tags.query");
            }else{
                if (searchView != null && searchView.getQuery() != null) {
                    query = searchView.getQuery().toString();
                }
            }

            Tag tag = new Tag();
            tag.setName(query);

            PeoplbrainCollection collection =
                    (PeoplbrainCollection) intent.getSerializableExtra("EXTRA.TAGS.OBJECT");

            if (collection != null && collection.getResult() != null) {

                // The service's list becomes the new searchResults and is then mutated. For
                // example, query "java" with results ["javascript"] gives ["java", "javascript"],
                // so the exact typed text can always be picked.
                searchResults = collection.getResult();

                if(!containsTag(searchResults, tag)){
                    searchResults.add(0, tag);
                }

                tagAdapter.setItems(searchResults);
                tagAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * let's know of the searchResults contains the searchTag.
     */
    private boolean containsTag(List<Tag> searchResults, Tag searchTag) {

        for (Tag item : searchResults)
        {
            if(item != null)
                if(item.getName().equals(searchTag.getName()))
                    return true;
        }
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {


        // For text that is non-blank after trimming, any pending search message is dropped and a
        // new one is posted after DEFAULT_AUTOCOMPLETE_DELAY, so only the last text typed within
        // the delay is searched. Blank text cancels the pending message and empties the list.
        if (s != null && s.trim().length() > 0){

            showLoading();

            //Do search only each n.. remove the previous query itself
            searchHandler.removeMessages(SearchHandler.MESSAGE_TEXT_CHANGED);
            searchHandler.sendMessageDelayed(searchHandler.obtainMessage(SearchHandler.MESSAGE_TEXT_CHANGED, s), SearchHandler.DEFAULT_AUTOCOMPLETE_DELAY);
        }else {

            searchHandler.removeMessages(SearchHandler.MESSAGE_TEXT_CHANGED);
            tagAdapter.clear();
            hideLoading();
        }
        return false;
    }

    private void registerTagReceiver(){
        if (tagBroadcast != null ) {
            // These three actions are exactly the ones TagBroadcast dispatches on.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("ACTION.TAGS.GET");
            intentFilter.addAction("ACTION.TAGS.LAUNCHED");
            intentFilter.addAction("ACTION.TAGS.ERROR");

            LocalBroadcastManager.getInstance(this).registerReceiver(tagBroadcast, intentFilter);
        }
    }

    private void unregisterTagReceiver(){
        if (tagBroadcast != null)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(tagBroadcast);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        if(searchResults != null)
            savedInstanceState.putSerializable(TagActivity.EXTRA_TAGS_TAG_FORMAT,
                    (ArrayList) searchResults);

        savedInstanceState.putString("session", session);

        if(selectedTags != null)
            savedInstanceState.putSerializable("tagsSelected",
                    (ArrayList) selectedTags);
    }


    /**
     * Triggered when the user clicked on an item in the recycler view
     */
    @Override
    public void recyclerViewItemClicked(View view, int position, boolean isLongClick) {

        // position indexes searchResults, which is the same list the adapter displays.
        String title = searchResults.get(position).getName();

        if (!title.isEmpty()) {

            // If user have selected multiple words with separator with space
            if (title.contains(",") || title.contains(" ")) {

                // Splits on runs of commas with any following spaces, or on a single whitespace
                // character. For example, "red, green blue" gives ["red", "green", "blue"], while
                // "a  b" gives ["a", "", "b"], and the empty piece is skipped below.
                String[] words = title.split("(?:,\\s*)+|\\s");

                for (String word : words) {
                    word = word.trim();

                    if (!word.isEmpty()) {

                        Tag tag = new Tag();
                        tag.setName(word);

                        // In the multi-word path, words that are already selected are skipped
                        // silently; only a single duplicate title shows the error snackbar.
                        if (!containsTag(selectedTags, tag)) {
                            addTag(tag);
                        }
                    }
                }
            } else  {
                Tag tag = new Tag();
                tag.setName(title);

                if (!containsTag(selectedTags, tag)) {
                    addTag(tag);
                }else{

                    if(findViewById(R.id.form_tag) != null) {
                        GlobalUtils.displayErrorSnackBar(findViewById(R.id.form_tag),
                                this,
                                getResources().getString(R.string.peoplbrain_editor_error_tag_exist),
                                Snackbar.LENGTH_LONG);
                    }
                }
            }
        }
    }

    /**
     * Clicking a chip removes that tag from the selection and redraws the chips from what remains.
     */
    @Override
    public void onTagClick(String tag) {

        removeTag(tag);
        tagGroup.setTags(getTagNames());
    }

    /**
     * Builds the chip labels from selectedTags in selection order.
     */
    private String[] getTagNames(){

        List<String> list = new ArrayList<>();
        for (Tag item : selectedTags)
        {
            list.add(item.getName());
        }
        return list.toArray(new String[list.size()]);
    }

    /**
     * Broadcast class to get the tags searchResults
     * */
    public class TagBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Actions other than the three registered ones are ignored, as are intents without an
            // action.
            if(intent != null && intent.getAction() != null) {

                if(intent.getAction().equals("ACTION.TAGS.LAUNCHED")) {
                    onTagsLaunched();
                }else if (intent.getAction().equals("ACTION.TAGS.GET")) {
                    handleTagsResult(intent);
                }
                else if (intent.getAction().equals("ACTION.TAGS.ERROR")) {
                    onTagsError(intent);
                }
            }
        }
    }

}
