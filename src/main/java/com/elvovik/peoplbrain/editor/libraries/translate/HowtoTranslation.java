/*
 * Merges translated texts into the how-to's multilingual maps, each a map from language code to
 * text. The static apply reads the translation, target languages, selected field kinds and source
 * language from the result extras, builds an instance holding the source language and the
 * translated pairs, walks the how-to for the selected kinds, and only then adds the target
 * languages to the how-to's language list. For each text, its source-language value is looked up
 * among the pairs and the first matching pair's targets are merged into the same map.
 */
package com.elvovik.peoplbrain.editor.libraries.translate;

import android.content.Intent;

import com.elvovik.peoplbrain.model.HowTo;
import com.elvovik.peoplbrain.model.Page;
import com.elvovik.peoplbrain.model.PageElement;
import com.elvovik.peoplbrain.model.PeoplbrainTranslationModel;
import com.elvovik.peoplbrain.model.PreviewForm;
import com.elvovik.peoplbrain.model.PreviewFormItem;
import com.elvovik.peoplbrain.model.PreviewTrigger;
import com.elvovik.peoplbrain.model.TranslationData;

import java.util.ArrayList;
import java.util.Map;

/**
 * Applies the result of a whole how-to translation (TranslateActivity in the
 * {@link TranslateActivity#ACTIVITY_TRANSLATE_HOWTO} mode) to the how-to: every text of the chosen
 * kinds whose source-language value was translated gets the translations for the target
 * languages, and the target languages are added to the how-to.
 */
public class HowtoTranslation {

    /**
     * Release notes of the new version, keyed by language and changed in place when that kind is
     * selected.
     */
    private final Map<String, String> publishLogs;
    private final String source;
    /**
     * Translated pairs, each a source text with its texts per target language; searched once for
     * every text to translate.
     */
    private final TranslationData[] data;

    private HowtoTranslation(PeoplbrainTranslationModel translation, String source, Map<String, String> publishLogs) {
        this.data = translation.getData();
        this.source = source;
        this.publishLogs = publishLogs;
    }

    /**
     * Reads the TranslateActivity result. The release notes of the new version are translated in
     * publishLogs.
     */
    public static void apply(HowTo howTo, Map<String, String> publishLogs, Intent result) {
        PeoplbrainTranslationModel translation = (PeoplbrainTranslationModel) result.getSerializableExtra(TranslateActivity.EXTRA_RESULT_TRANSLATION);
        ArrayList<String> targets = (ArrayList<String>) result.getSerializableExtra(TranslateActivity.EXTRA_RESULT_LANGUAGES_TARGET);
        ArrayList<String> fields = (ArrayList<String>) result.getSerializableExtra(TranslateActivity.EXTRA_RESULT_SELECTED_FIELDS);
        String source = result.getStringExtra(TranslateActivity.EXTRA_RESULT_LANGUAGE_SOURCE);
        // If any required extra is missing, nothing is changed, including the how-to's language
        // list.
        if (translation == null || translation.getData() == null || targets == null || fields == null) {
            return;
        }
        new HowtoTranslation(translation, source, publishLogs).apply(howTo, fields);
        // A target is added only when absent, so applying the same result twice does not list a
        // language twice.
        for (String target : targets) {
            if (!howTo.getLangs().contains(target)) {
                howTo.getLangs().add(target);
            }
        }
    }

    private void apply(HowTo howTo, ArrayList<String> fields) {
        if (fields.contains(TranslateActivity.TRANSLATE_ELEMENT_NAME)) {
            translate(howTo.getName());
        }
        if (fields.contains(TranslateActivity.TRANSLATE_ELEMENT_DESCRIPTION)) {
            translate(howTo.getDescription());
        }
        if (fields.contains(TranslateActivity.TRANSLATE_ELEMENT_NEW_VERSION)) {
            translate(publishLogs);
        }
        // Without pages only the how-to level texts and release notes are handled.
        if (howTo.getPages() == null) {
            return;
        }
        for (Page page : howTo.getPages()) {
            if (fields.contains(TranslateActivity.TRANSLATE_ELEMENT_ANNOTATION)) {
                translate(page.getName());
            }
            if (fields.contains(TranslateActivity.TRANSLATE_ELEMENT_STEP)) {
                translate(page.getStep());
            }
            if (page.getElements() == null) {
                continue;
            }
            for (PageElement element : page.getElements()) {
                // Click-zone texts are taken from every page whose elements have a PreviewTrigger
                // preview.
                if (fields.contains(TranslateActivity.TRANSLATE_ELEMENT_CLICK_ZONE) && element.getPreview() instanceof PreviewTrigger) {
                    translate(((PreviewTrigger) element.getPreview()).getText());
                }
                // Form texts are taken only on pages whose type is "form", and include the
                // question, name, description and the name of every list item.
                if (fields.contains(TranslateActivity.TRANSLATE_ELEMENT_FORM) && "form".equals(page.getType()) && element.getPreview() instanceof PreviewForm) {
                    PreviewForm form = (PreviewForm) element.getPreview();
                    translate(form.getQuestionText());
                    translate(form.getName());
                    translate(form.getDescriptionText());
                    if (form.getList() != null) {
                        for (PreviewFormItem item : form.getList()) {
                            translate(item.getName());
                        }
                    }
                }
            }
        }
    }

    /**
     * Puts the translations of the map's source-language text under each target language.
     */
    private void translate(Map<String, String> texts) {
        // Texts without a value in the source language are left unchanged.
        if (texts == null || texts.get(source) == null) {
            return;
        }
        // The first pair whose source equals the text wins and putAll overwrites any language
        // already present: with source "en", {"en": "Start"} and a pair "Start" → {"fr":
        // "Démarrer"}, the map becomes {"en": "Start", "fr": "Démarrer"}.
        for (TranslationData item : data) {
            if (texts.get(source).equals(item.getSource()) && item.getTarget() != null) {
                texts.putAll(item.getTarget());
                return;
            }
        }
    }
}
