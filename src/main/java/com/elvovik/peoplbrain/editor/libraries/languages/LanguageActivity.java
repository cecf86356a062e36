/*
 * Edits the languages of a Howto in a two-tab screen and returns the edited Howto to the caller.
 * onCreate reads the Howto, server, session and source language from intent extras, then fills a
 * ViewPager with an added-languages tab and an available-languages tab; public getters expose this
 * state. A deletion goes through langueDeleted, which asks for confirmation and calls
 * removeLanguage. On success it rebuilds the tab adapter so the tabs are recreated. Back, home and
 * the close menu item all return the current Howto under EXTRA_RESULT_HOWTO with RESULT_OK.
 */
package com.elvovik.peoplbrain.editor.libraries.languages;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.elvovik.peoplbrain.editor.R;
import com.elvovik.peoplbrain.editor.libraries.languages.tabs.AddedLanguagesFragment;
import com.elvovik.peoplbrain.editor.libraries.languages.tabs.AvailableLanguagesFragment;
import com.elvovik.peoplbrain.model.HowTo;
import com.elvovik.peoplbrain.model.Page;
import com.elvovik.peoplbrain.model.PageElement;
import com.elvovik.peoplbrain.model.PreviewForm;
import com.elvovik.peoplbrain.model.PreviewFormItem;
import com.elvovik.peoplbrain.model.PreviewTrigger;
import com.elvovik.peoplbrain.model.Server;
import com.elvovik.peoplbrain.player.libraries.utils.ViewPagerAdapter;
import com.google.android.material.tabs.TabLayout;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class LanguageActivity extends AppCompatActivity
{
    public final static int LANGUAGE_REQUEST_CODE = 1122;
    /**
     * Intent extra key under which onBackPressed and onOptionsItemSelected put the Howto in the
     * result.
     */
    public final static String EXTRA_RESULT_HOWTO = "peoplbrain.language.extra.result.HOWTO";

    /**
     * The Howto being edited. removeLanguage changes it in place, or replaces it with a serialized
     * copy on failure, and this field is what the result intent carries.
     */
    private HowTo howto;
    private Server server;
    private String session;
    private String currentLang;
    private ViewPager viewPager;
    /**
     * refreshFragments builds a new adapter each time before populateTabs adds the two tabs to it,
     * rather than adding them to the old one.
     */
    private ViewPagerAdapter pagerAdapter;

    private ViewPagerAdapter getPagerAdapter()
    {
        return pagerAdapter;
    }

    private void setHowto(HowTo howto)
    {
        this.howto = howto;
    }

    private void setServer(Server server)
    {
        this.server = server;
    }

    private void setCurrentLang(String currentLang)
    {
        this.currentLang = currentLang;
    }

    /**
     * The order of the addFragment calls sets the tab order: the added-languages tab comes first
     * and the available-languages tab second.
     */
    private void populateTabs()
    {
        AddedLanguagesFragment addedLanguagesTab = new AddedLanguagesFragment();
        AvailableLanguagesFragment availableLanguagesTab = new AvailableLanguagesFragment();

        getPagerAdapter().addFragment(addedLanguagesTab, getResources().getString(R.string.peoplbrain_languages_added));
        getPagerAdapter().addFragment(availableLanguagesTab, getResources().getString(R.string.peoplbrain_languages_available));
    }

    private void setSession(String session)
    {
        this.session = session;
    }

    private void attachAdapter()
    {
        // In onCreate the pager is looked up before this call, so the check only matters if the
        // layout lacks the pager id.
        if (viewPager != null)
        {
            viewPager.setAdapter(pagerAdapter);
        }
    }

    /**
     * Removes lang from the Howto. The lang entry leaves the langs list, but in every text map the
     * entry is blanked, not removed. For example, name {"en":"Drill","fr":"Perceuse"} with lang
     * "fr" becomes {"en":"Drill","fr":""}. Any exception is logged and false is returned, and
     * the Howto is restored to its state before the call.
     */
    private boolean removeLanguage(String lang)
    {
        HowTo backup = null;
        try
        {
            // The copy is taken before any change, because the steps below edit the Howto's nested
            // maps in place. If copying throws, backup stays null and nothing has been edited yet.
            // A null howto copies to null and then fails on getLangs, so the result is false.
            backup = copyHowto(howto);
            if (howto.getLangs() != null && howto.getLangs().contains(lang))
            {
                howto.getLangs().remove(lang);
            }
            if (howto.getName() != null && howto.getName().containsKey(lang))
            {
                howto.getName().put(lang, "");
            }
            if (howto.getDescription() != null && howto.getDescription().containsKey(lang))
            {
                howto.getDescription().put(lang, "");
            }
            if (howto.getPages() != null)
            {
                for (Page page : howto.getPages())
                {
                    if (page.getName() != null && page.getName().containsKey(lang))
                    {
                        page.getName().put(lang, "");
                    }
                    if (page.getStep() != null && page.getStep().containsKey(lang))
                    {
                        page.getStep().put(lang, "");
                    }
                    if (page.getElements() != null)
                    {
                        for (PageElement element : page.getElements())
                        {
                            // A null element type throws here, and the catch turns that into a
                            // rollback and a false return.
                            if (element.getType().equals("trigger"))
                            {
                                if (element.getPreview() != null)
                                {
                                    if (element.getPreview() instanceof PreviewTrigger)
                                    {
                                        // Trigger text and url get a blank entry for lang even
                                        // when the map had none, unlike the other maps, which are
                                        // only touched when they already hold lang. For example,
                                        // url {"en":"a"} with lang "fr" becomes
                                        // {"en":"a","fr":""}.
                                        if (((PreviewTrigger) element.getPreview()).getText() != null)
                                        {
                                            ((PreviewTrigger) element.getPreview()).getText().put(lang, "");
                                        }
                                        if (((PreviewTrigger) element.getPreview()).getUrl() != null)
                                        {
                                            ((PreviewTrigger) element.getPreview()).getUrl().put(lang, "");
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // This is a second pass over the same elements, made only on form pages. Every
                    // element with a preview whose type is not image is cast to PreviewForm, so a
                    // form page holding another preview class throws ClassCastException and the
                    // whole removal is rolled back.
                    if (page.getElements() != null && page.getType().equals("form"))
                    {
                        for (PageElement element : page.getElements())
                        {
                            if (element != null && element.getPreview() != null && element.getType() != null && !element.getType().equals("image"))
                            {
                                PreviewForm previewForm = (PreviewForm) element.getPreview();
                                if (previewForm != null)
                                {
                                    if (previewForm.getQuestionText() != null && previewForm.getQuestionText().size() > 0)
                                    {
                                        if (previewForm.getQuestionText().containsKey(lang))
                                        {
                                            previewForm.getQuestionText().put(lang, "");
                                        }
                                    }
                                    if (previewForm.getName() != null && previewForm.getName().size() > 0)
                                    {
                                        if (previewForm.getName().containsKey(lang))
                                        {
                                            previewForm.getName().put(lang, "");
                                        }
                                    }
                                    // getDescription() is a Boolean, checked for null before
                                    // unboxing. Description texts are blanked only when it is
                                    // true.
                                    if (previewForm.getDescription() != null && previewForm.getDescription() && previewForm.getDescriptionText() != null)
                                    {
                                        if (previewForm.getDescriptionText().size() > 0)
                                        {
                                            if (previewForm.getDescriptionText().containsKey(lang))
                                            {
                                                previewForm.getDescriptionText().put(lang, "");
                                            }
                                        }
                                    }
                                    if (previewForm.getList() != null && previewForm.getList().size() > 0)
                                    {
                                        for (PreviewFormItem item : previewForm.getList())
                                        {
                                            if (item != null && item.getName() != null && item.getName().containsKey(lang))
                                            {
                                                item.getName().put(lang, "");
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // The method returns true whether or not lang was in the langs list, so confirming the
            // deletion of a language that is absent still refreshes the tabs.
            return true;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            if (backup != null)
            {
                // Rollback swaps the field for the copy instead of undoing the edits, so any other
                // holder of the previous Howto object still sees the changes made before the
                // failure.
                setHowto(backup);
            }
        }
        return false;
    }

    /**
     * Makes a deep copy by writing the Howto through Java serialization and reading it back. HowTo
     * and every object it reaches must be Serializable, otherwise the IOException reaches
     * removeLanguage, which then returns false with nothing changed.
     */
    private HowTo copyHowto(HowTo source) throws IOException, ClassNotFoundException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(source);
        out.close();
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        HowTo copy = (HowTo) in.readObject();
        in.close();
        return copy;
    }

    public String getCurrentLang()
    {
        return currentLang;
    }

    public HowTo getHowto()
    {
        return this.howto;
    }

    public Server getServer()
    {
        return server;
    }

    public String getSession()
    {
        return session;
    }

    public ViewPager getViewPager()
    {
        return viewPager;
    }

    public void langueDeleted(final String language)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog is not cancelable, so it closes only through Yes or No. Yes refreshes the
        // tabs only when removeLanguage succeeds; on failure they are left as they were.
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.peoplbrain_languages_delete_language));
        builder.setPositiveButton(getString(R.string.peoplbrain_languages_yes), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                if (removeLanguage(language))
                {
                    refreshFragments();
                }
            }
        });
        builder.setNegativeButton(getString(R.string.peoplbrain_languages_no), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.cancel();
            }
        });
        AlertDialog languageDialog = builder.create();
        languageDialog.show();
    }

    @Override
    public void onBackPressed()
    {
        Intent result = new Intent();
        // The result is set before super.onBackPressed(), which finishes the activity; a result
        // set after finishing would not reach the caller.
        result.putExtra(EXTRA_RESULT_HOWTO, howto);
        setResult(Activity.RESULT_OK, result);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.peoplbrain_editor_language_activity);
        // A touch outside the window does not close the activity, so the result is only produced
        // through back, home or the close item.
        setFinishOnTouchOutside(false);

        Toolbar toolbar = (Toolbar) findViewById(R.id.peoplbrain_editor_translate_activity_toolbar);
        if (toolbar != null)
        {
            setSupportActionBar(toolbar);
        }
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setTitle(getString(R.string.peoplbrain_languages_title_dialog));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        // Each extra is optional. Without the Howto extra the field stays null and every
        // removeLanguage call returns false.
        if (getIntent().hasExtra("peoplbrain.translate.extra.HOWTO"))
        {
            setHowto((HowTo) getIntent().getSerializableExtra("peoplbrain.translate.extra.HOWTO"));
        }
        if (getIntent().hasExtra("peoplbrain.translate.extra.SERVER"))
        {
            setServer((Server) getIntent().getSerializableExtra("peoplbrain.translate.extra.SERVER"));
        }
        if (getIntent().hasExtra("peoplbrain.translate.extra.SESSION"))
        {
            setSession(getIntent().getStringExtra("peoplbrain.translate.extra.SESSION"));
        }
        if (getIntent().hasExtra("peoplbrain.translate.extra.SOURCE"))
        {
            setCurrentLang(getIntent().getStringExtra("peoplbrain.translate.extra.SOURCE"));
        }

        viewPager = (ViewPager) findViewById(R.id.peoplbrain_editor_translate_activity_viewpager);
        // With a limit of 2, both tab pages stay created while the user swipes between them.
        viewPager.setOffscreenPageLimit(2);

        TabLayout tabs = (TabLayout) findViewById(R.id.peoplbrain_editor_translate_activity_tabs);
        if (tabs != null)
        {
            // The tabs are linked before the adapter exists. TabLayout listens for the pager's
            // adapter being set, so the titles appear once attachAdapter runs, and again after
            // each refreshFragments.
            tabs.setupWithViewPager(viewPager);
            tabs.setVisibility(View.VISIBLE);
        }

        pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());

        populateTabs();
        attachAdapter();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.peoplbrain_editor_menu_popup_activity, menu);
        if (menu != null)
        {
            if (menu.findItem(R.id.peoplbrain_share_activity_close_button) != null && menu.findItem(R.id.peoplbrain_share_activity_close_button).getIcon() != null)
            {
                Drawable closeIcon = menu.findItem(R.id.peoplbrain_share_activity_close_button).getIcon();
                // mutate() gives this icon its own state, so the white color filter does not
                // spread to other drawables loaded from the same resource.
                closeIcon.mutate();

                int color;
                // getColor(int, Theme) exists only from API 23; older versions use the
                // single-argument overload.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    color = getResources().getColor(R.color.white, null);
                }
                else
                {
                    color = getResources().getColor(R.color.white);
                }
                closeIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int itemId = item.getItemId();
        // Home and the close item return the current Howto the same way back does, then finish the
        // activity.
        if (itemId == android.R.id.home || itemId == R.id.peoplbrain_share_activity_close_button)
        {
            Intent result = new Intent();
            result.putExtra(EXTRA_RESULT_HOWTO, howto);
            setResult(Activity.RESULT_OK, result);
            LanguageActivity.this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Discards the current adapter and attaches a new one with freshly created tab fragments, so
     * the tabs rebuild from the current Howto.
     */
    public void refreshFragments()
    {
        pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        populateTabs();
        attachAdapter();
    }
}
