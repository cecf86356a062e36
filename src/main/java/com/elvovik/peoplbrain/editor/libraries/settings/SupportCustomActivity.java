package com.elvovik.peoplbrain.editor.libraries.settings;

/**
 * Support screen opened instead of SupportActivity when the server's "support_popup" flag is on
 * (GlobalUtils.isSupportActivityCustom). It offers the same phone and e-mail contacts; the
 * manifest shows it as a popup over the calling screen.
 */
public class SupportCustomActivity extends SupportActivity {
}
