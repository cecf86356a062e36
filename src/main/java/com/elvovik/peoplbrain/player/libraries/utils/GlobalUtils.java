/*
 * Static helpers with no state of their own, so each call reads its inputs again from the Server
 * config map, the "config" shared preferences or app resources. Most settings arrive as strings in
 * the Server config map, some holding JSON, and each getter falls back to null, false or a
 * resource default when a key is missing or does not parse. Other helpers build URLs from string
 * resources, show Snackbars with coloured text, choose the first Path of a HowTo whose Rule the
 * user session satisfies, and read or update one JSON object stored as the PreviewForm current
 * answer.
 */
package com.elvovik.peoplbrain.player.libraries.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elvovik.peoplbrain.client.PeoplbrainCollection;
import com.elvovik.peoplbrain.deserializer.PeoplbrainDateFormat;
import com.elvovik.peoplbrain.model.Group;
import com.elvovik.peoplbrain.model.HowTo;
import com.elvovik.peoplbrain.model.PageElement;
import com.elvovik.peoplbrain.model.Path;
import com.elvovik.peoplbrain.model.PreviewForm;
import com.elvovik.peoplbrain.model.Rule;
import com.elvovik.peoplbrain.model.Server;
import com.elvovik.peoplbrain.model.Timezone;
import com.elvovik.peoplbrain.model.remote.RoomExpertFormObject;
import com.elvovik.peoplbrain.player.R;
import com.elvovik.peoplbrain.player.libraries.user.PeoplbrainUserSession;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.google.android.material.snackbar.Snackbar;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GlobalUtils {

    /**
     * Whole numbers print without a fraction and others keep theirs: 2.0 gives "2" and 5.5 gives
     * "5.5". The cast to long drops the fraction, so equality holds only when none was lost.
     */
    private static String formatNumber(double number) {
        long roundedNumber = (long)number;

        if (number == roundedNumber)
            return String.format("%d", roundedNumber);

        return String.format("%s", number);
    }

    private static String getDomainName(Context context) {
        return context.getResources().getString(R.string.peoplbrain_url_domain_name);
    }

    /**
     * The offset is taken at the current instant, so zones with daylight saving give a different
     * result across the year. The UTC offset is always 0, so hours is the zone offset alone:
     * 19800000 ms / 3600000.0 = 5.5, giving "+5.5". Negative offsets such as -5.0 give "-5",
     * because formatNumber keeps the minus sign and only non-negative values get a "+".
     */
    private static String getUtcOffsetString(Timezone timezone) {
        TimeZone tz = TimeZone.getTimeZone(timezone.getTimeZoneName());
        Date dt = new Date();
        long time = dt.getTime();
        long tzOffset = tz.getOffset(time);
        long utcOffset = TimeZone.getTimeZone("UTC").getOffset(time);
        double hours = (tzOffset - utcOffset) / 3600000.0;

        return (hours >= 0 ? "+" : "") + formatNumber(hours);
    }

    /**
     * Names the language given by languageTag in the words of locale and upper-cases the first
     * character: tag "en" shown in French gives "anglais", returned as "Anglais". The substring
     * calls need a display name at least one character long.
     */
    private static String getLanguageDisplayName(String languageTag, Locale locale) {
        Locale language = new Locale(languageTag);
        String name = language.getDisplayLanguage(locale);
        name = name.substring(0, 1).toUpperCase() + name.substring(1);

        return name;
    }

    /**
     * Only a Rule whose type is PERMISSION or GROUP and whose mode is IS or IS_NOT can turn the
     * result true; any missing part, unknown value or unknown mode leaves the default false.
     */
    static boolean isPathAllowed(Context context, Path path, PeoplbrainUserSession userSession) {
        boolean result = false;

        if (path != null && userSession != null) {
            Rule rules = path.getRules();
            if (rules != null && rules.getType() != null) {
                if (rules.getType().equals(Rule.RuleType.PERMISSION.getValue())) {
                    // Each permission value needs the user flags it reads to be non-null,
                    // otherwise its block is skipped and the result stays false.
                    if (rules.getValue() != null && rules.getValue().equals(Rule.RuleValue.CREATOR.getValue()) && userSession.getUser(context) != null && userSession.getUser(context).getCreator() != null) {
                        if (rules.getMode() != null && rules.getMode().equals(Rule.RuleMode.IS.getValue())) {
                            result = userSession.getUser(context).getCreator();
                        } else {
                            if (rules.getMode() != null && rules.getMode().equals(Rule.RuleMode.IS_NOT.getValue())) {
                                result = !userSession.getUser(context).getCreator();
                            }
                        }
                    }

                    if (rules.getValue() != null && rules.getValue().equals(Rule.RuleValue.OPERATOR.getValue()) && userSession.getUser(context) != null && userSession.getUser(context).getOperator() != null) {
                        if (rules.getMode() != null && rules.getMode().equals(Rule.RuleMode.IS.getValue())) {
                            result = userSession.getUser(context).getOperator();
                        } else {
                            if (rules.getMode() != null && rules.getMode().equals(Rule.RuleMode.IS_NOT.getValue())) {
                                result = !userSession.getUser(context).getOperator();
                            }
                        }
                    }

                    // For USER, both flags must be set. With creator=true and operator=false, mode
                    // IS gives false because the user holds a role, and IS_NOT gives true.
                    if (rules.getValue() != null && rules.getValue().equals(Rule.RuleValue.USER.getValue()) && userSession.getUser(context) != null && userSession.getUser(context).getCreator() != null && userSession.getUser(context).getOperator() != null) {
                        if (rules.getMode() != null && rules.getMode().equals(Rule.RuleMode.IS.getValue())) {
                            result = !userSession.getUser(context).getCreator() && !userSession.getUser(context).getOperator();
                        } else {
                            if (rules.getMode() != null && rules.getMode().equals(Rule.RuleMode.IS_NOT.getValue())) {
                                result = userSession.getUser(context).getCreator() || userSession.getUser(context).getOperator();
                            }
                        }
                    }

                } else if (rules.getType().equals(Rule.RuleType.GROUP.getValue())) {
                    // The session must hold at least one group before either mode is checked, so a
                    // user with no groups gets false even for IS_NOT.
                    if (userSession.getGroups() != null && userSession.getGroups().getNbResults() > 0 && userSession.getGroups().getResult() != null && userSession.getGroups().getResult().size() > 0 && rules.getValue() != null) {
                        if (rules.getMode() != null && rules.getMode().equals(Rule.RuleMode.IS.getValue())) {
                            result = isUserInGroups(rules.getValue(), userSession.getGroups());
                        } else {
                            if (rules.getMode() != null && rules.getMode().equals(Rule.RuleMode.IS_NOT.getValue())) {
                                result = !isUserInGroups(rules.getValue(), userSession.getGroups());
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * The rule value is parsed with Long.valueOf and compared to each group id. A value that is
     * not a number throws NumberFormatException, which the catch turns into false.
     */
    static boolean isUserInGroups(String groupId, PeoplbrainCollection<Group> groups) {
        try {
            if (groups != null && groups.getNbResults() > 0 && groups.getResult() != null && groups.getResult().size() > 0) {
                for (Group group : groups) {
                    if (group != null && group.getId() != null && group.getId().equals(Long.valueOf(groupId))) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Maps JSON keys such as "some_field" to camelCase properties and ignores unknown keys. An
     * empty array where an object is expected becomes null. Any parse failure prints the message
     * and returns null.
     */
    private static PageElement[] parsePageElements(String response) {
        PageElement[] pageElements = null;

        try {
            final ObjectMapper mapper = new ObjectMapper();
            mapper.setPropertyNamingStrategy(PropertyNamingStrategy.CAMEL_CASE_TO_LOWER_CASE_WITH_UNDERSCORES);
            mapper.configure(DeserializationFeature.ACCEPT_EMPTY_ARRAY_AS_NULL_OBJECT, true);
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

            pageElements = mapper.readValue(response, PageElement[].class);
        } catch (Exception e){
            System.out.println(e.getMessage());
        }
        return pageElements;
    }

    /**
     * Returns "" for the zone named exactly "UTC", otherwise a bracketed offset with a trailing
     * space, for example "[UTC+5.5] ".
     */
    public static String addUTCPrefix(Timezone timezone) {
        String prefix = "";
        if (!timezone.getTimeZoneName().equals("UTC")) {
            prefix = "[UTC" + getUtcOffsetString(timezone) +"] ";
        }
        return prefix;
    }

    /**
     * The base URL is the domain resource and the suffix resource joined with no separator.
     */
    private static String getBaseUrl(Context context) {
        String domainName = context.getResources().getString(R.string.peoplbrain_url_domain_name);
        String domainNameSuffix = context.getResources().getString(R.string.peoplbrain_url_domain_name_suffix);
        return domainName.concat(domainNameSuffix);
    }

    /**
     * Matches only the exact lowercase "true", unlike the Boolean.valueOf checks on server
     * settings, which ignore case.
     */
    private static boolean isTrueString(String stringValue) {
        boolean resValue = false;
        if (stringValue != null && stringValue.equals("true")) {
            resValue = true;
        }
        return resValue;
    }

    /**
     * Returns true only when the stored answer has the key with a non-empty string form. A null
     * answer is treated as an empty object, and unparseable JSON gives false.
     */
    public static boolean containsValuePreviewForm(PreviewForm previewForm, String name) {
        if (previewForm!= null) {
            try {
                JSONObject jsonObject = new JSONObject();
                if (previewForm.getCurrentAnswer() != null) {
                    jsonObject = new JSONObject((String)previewForm.getCurrentAnswer());
                }
                if (jsonObject.has(name) && jsonObject.getString(name).length() > 0) {
                    return true;
                } else {
                    return false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Every display helper catches any exception from building or showing the Snackbar, so a bad
     * view or colour id only prints a stack trace.
     */
    public static void displayErrorSnackBar(View view, Context context, String text, Integer duration) {
        try {
            displaySnackBar(view, context, text, R.color.red, duration).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void displayErrorSnackBarWithAction(View view, Context context, String text, String action, View.OnClickListener customOnClickListener, Integer duration) {
        try {
            displaySnackBar(view, context, text, R.color.red, duration)
                    .setAction(action, customOnClickListener)
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void displayNeutralSnackBar(View view, Context context, String text, Integer duration) {
        try {
            displaySnackBar(view, context, text, null, duration).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other helpers, this one returns the Snackbar without showing it, so the caller
     * must call show(). It returns null if building it failed.
     */
    public static Snackbar displayNeutralSnackBarWithAction(View view, Context context, String text, String action, View.OnClickListener customOnClickListener, Integer duration) {
        try {
            Snackbar snackbar = displaySnackBar(view, context, text, null, duration).setAction(action, customOnClickListener);
            snackbar.setActionTextColor(context.getResources().getColor(R.color.picomto_icon_color));

            return snackbar;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The text is white and the background is set after make(), over the Snackbar's own view.
     */
    public static void displayPicomtoSnackBar(View view, Context context, String text, Integer duration) {
        try {
            Snackbar snackbar = displaySnackBar(view, context, text, R.color.white, duration);
            if (snackbar != null) {
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
            }
            snackbar.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Colours the whole text through a span, not through the Snackbar. A null color keeps the
     * default text colour. API 23 and later use the theme-aware getColor overload, and older
     * versions the single-argument one.
     */
    public static Snackbar displaySnackBar(View view, Context context, String text, Integer color, Integer duration) {
        SpannableStringBuilder spannable = new SpannableStringBuilder(text);

        if (color != null) {
            int textColor;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                textColor = context.getResources().getColor(color, null);
            } else {
                textColor = context.getResources().getColor(color);
            }
            // SPAN_INCLUSIVE_INCLUSIVE lets text inserted at either end of the span take the same
            // colour.
            spannable.setSpan(
                    new ForegroundColorSpan(textColor),
                    0,
                    spannable.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }

        // duration is unboxed here, so it must not be null.
        return Snackbar.make(view, spannable, duration);
    }

    public static void displayValidSnackBar(View view, Context context, String text, Integer duration) {
        try {
            displaySnackBar(view, context, text, R.color.green, duration).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The account, API, search, password and QR code resources are format strings whose argument
     * is the base URL, or a domain chosen by locale in the overloads.
     */
    @SuppressLint("StringFormatInvalid")
    public static String getAccountUrl(Context context) {
        return context.getResources().getString(R.string.peoplbrain_url_account, getBaseUrl(context));
    }

    @SuppressLint("StringFormatInvalid")
    public static String getApiUrl(Context context) {
        return context.getResources().getString(R.string.peoplbrain_url_api, getBaseUrl(context));
    }

    /**
     * Only "fr" selects the French app-links resource. null, "en" and any other value all get the
     * English one.
     */
    public static String getAppLinkDomainNameByLocal(Context context, String locale) {
        if (locale == null) {
            return context.getResources().getString(R.string.peoplbrain_app_links_url_en);
        }
        if (locale.equals("fr")) {
            return context.getResources().getString(R.string.peoplbrain_app_links_url_fr);
        }
        if (locale.equals("en")) {
            return context.getResources().getString(R.string.peoplbrain_app_links_url_en);
        }
        return context.getResources().getString(R.string.peoplbrain_app_links_url_en);
    }

    /**
     * All the preference-backed flags and the remote expert entry read this one private "config"
     * file.
     */
    public static SharedPreferences getConfigSharedPreferences(Context context) {
        return context.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    /**
     * An unknown zone name makes TimeZone.getTimeZone return GMT, so the clock shows GMT time
     * rather than failing.
     */
    public static String getCurrentTimeByTimezone(Timezone timezone) {
        SimpleDateFormat sdf = new java.text.SimpleDateFormat("HH:mm");
        sdf.setTimeZone(TimeZone.getTimeZone(timezone.getTimeZoneName()));
        return sdf.format(new Date());
    }

    public static String getDefaultLang(Server serverSettings) {
        if (serverSettings != null && serverSettings.getConfig() != null && serverSettings.getConfig().containsKey("default_language")) {
            String defaultLang = serverSettings.getConfig().get("default_language");
            return defaultLang;
        }
        return null;
    }

    /**
     * The "domains" setting is a JSON object keyed by locale. A missing key, a missing setting or
     * bad JSON all fall back to the domain name resource, with no suffix added.
     */
    public static String getDomainNameByLocal(Context context, Server serverSettings, String locale) {
        if (serverSettings != null && serverSettings.getConfig() != null && serverSettings.getConfig().containsKey("domains")) {
            try {
                JSONObject jsonObject = new JSONObject(serverSettings.getConfig().get("domains"));
                if (jsonObject.has(locale)) {
                    return jsonObject.getString(locale);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return getDomainName(context);
    }

    /**
     * Lists the French app-links domain first, then the English one.
     */
    public static ArrayList<String> getDomainNames(Context context) {
        ArrayList<String> domainNames = new ArrayList<>();
        domainNames.add(context.getResources().getString(R.string.peoplbrain_app_links_url_fr));
        domainNames.add(context.getResources().getString(R.string.peoplbrain_app_links_url_en));
        return domainNames;
    }

    @SuppressLint("StringFormatInvalid")
    public static String getForgetPassword(Context context) {
        return context.getResources().getString(R.string.peoplbrain_url_forget_password, getBaseUrl(context));
    }

    public static String getForgetPassword(Context context, Server serverSettings, String locale) {
        return context.getResources().getString(R.string.peoplbrain_url_forget_password, getDomainNameByLocal(context, serverSettings, locale));
    }

    /**
     * Returns null when the "demo" entry is absent or cannot be parsed.
     */
    public static List<PageElement> getImagesDemo(Server serverSettings) {
        if (serverSettings != null && serverSettings.getConfig() != null && serverSettings.getConfig().containsKey("demo")) {
            String response = serverSettings.getConfig().get("demo");
            PageElement[] pageElements = parsePageElements(response);
            return pageElements != null ? Arrays.asList(pageElements) : null;
        }
        return null;
    }

    /**
     * Uses the device default locale for the display language. See getLanguageDisplayName for how
     * the name is built.
     */
    public static String getLangueNameByIso(String isoCode){
        Locale loc = Locale.getDefault();
        String languageTag = isoCode;
        return getLanguageDisplayName(languageTag, loc);
    }

    /**
     * The name is given in the language of specificIso: ("fr", "en") gives "French".
     */
    public static String getLangueNameByIsoInSpecificIso(String isoCode, String specificIso){
        Locale loc = new Locale(specificIso);
        String languageTag = isoCode;
        return getLanguageDisplayName(languageTag, loc);
    }

    /**
     * Splits the comma-separated value with no trimming, so "image/png, image/jpeg" gives
     * "image/png" and " image/jpeg". It returns null when the setting, the type key or valid JSON
     * is missing.
     */
    public static String[] getMimeTypeArray(Server setting, String type) {
        if (setting != null && setting.getConfig() != null && setting.getConfig().containsKey("mime_type")) {
            try {
                JSONObject jsonObject = new JSONObject(setting.getConfig().get("mime_type"));
                if (jsonObject.has(type)) {
                    String res = jsonObject.getString(type);
                    return res.split(",");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static String getMimeTypes(Server setting, String type) {
        if (setting != null && setting.getConfig() != null && setting.getConfig().containsKey("mime_type")) {
            try {
                JSONObject jsonObject = new JSONObject(setting.getConfig().get("mime_type"));
                if (jsonObject.has(type)) {
                    return jsonObject.getString(type);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Prefixes the zone name with its current offset, for example "[UTC+5.5] Asia/Kolkata", while
     * "UTC" stays bare.
     */
    public static String getNameTimezoneFormatted(Timezone userTimezone) {
        return addUTCPrefix(userTimezone) + userTimezone.getTimeZoneName();
    }

    /**
     * With no session passed, the shared instance is used. Paths are tried in list order and the
     * first one isPathAllowed accepts wins, so the order of getPaths decides between several
     * matching rules.
     */
    public static Path getPath(Context context, PeoplbrainUserSession userSession, HowTo howTo, boolean hasPaths) {
        if (userSession == null) {
            userSession = PeoplbrainUserSession.getInstance();
        }

        if (userSession != null && howTo != null && hasPaths && howTo.getPaths() != null && howTo.getPaths().size() > 0) {
            // The list is cast to ArrayList, so getPaths must return that type here.
            ArrayList<Path> listPath = (ArrayList<Path>) howTo.getPaths();
            if (listPath != null) {
                for (Path path : listPath) {
                    if (path != null && GlobalUtils.isPathAllowed(context, path, userSession)) {
                        return path;
                    }
                }
            }
        }

        return null;
    }

    public static String getPictoUrl(Server serverSettings) {
        if (serverSettings != null && serverSettings.getConfig() != null && serverSettings.getConfig().containsKey("picto_url")) {
            String pictogramUrl = serverSettings.getConfig().get("picto_url");
            return pictogramUrl;
        }
        return null;
    }

    public static String getQrCodeUrl(Context context) {
        return context.getResources().getString(R.string.peoplbrain_url_qrcode, getBaseUrl(context));
    }

    public static String getQrCodeUrl(Context context, Server serverSettings, String locale) {
        return context.getResources().getString(R.string.peoplbrain_url_qrcode, getDomainNameByLocal(context, serverSettings, locale));
    }

    /**
     * The stored value must be a JSON object string. Bad JSON gives null, the same as a missing
     * key.
     */
    public static JSONObject getRemoteExpert(Context context) {
        if (getConfigSharedPreferences(context) != null && getConfigSharedPreferences(context).contains("remote_expert")) {
            try {
                JSONObject jsonObject = new JSONObject(getConfigSharedPreferences(context)
                        .getString("remote_expert", ""));
                return jsonObject;
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * A missing key or unparseable value gives null, and isMultipleLoginSamlActivated reads its
     * flag from this object.
     */
    public static JSONObject getSamlParams(Server serverSettings) {
        if (serverSettings != null && serverSettings.getConfig() != null && serverSettings.getConfig().containsKey("saml_params")) {
            try {
                JSONObject jsonObject = new JSONObject(serverSettings.getConfig().get("saml_params"));
                return jsonObject;
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    @SuppressLint("StringFormatInvalid")
    public static String getSearchUrl(Context context) {
        return context.getResources().getString(R.string.peoplbrain_url_search, getBaseUrl(context));
    }

    /**
     * Boolean.parseBoolean ignores case and gives false for any other text, including null.
     */
    public static boolean getSendAllFileValue(Server serverSettings) {
        if (serverSettings != null && serverSettings.getConfig() != null && serverSettings.getConfig().containsKey("send_all_files")) {
            String value = serverSettings.getConfig().get("send_all_files");
            return Boolean.parseBoolean(value);
        }
        return false;
    }

    // Finds links to one of the server's domains shaped like ".../embed/<slug>" and returns the last slug found
    public static String getSlugOfGuideFromPageElement(PageElement pageElement, Server serverSettings) {
        String slug = null;
        if (pageElement.getPreview() instanceof String) {
            String text = (String) pageElement.getPreview();
            String regex = "(http|ftp|https)://([\\w_-]+(?:(?:\\.[\\w_-]+)+))([\\w.,@?^=%&:/~+#-]*[\\w@?^=%&/~+#-])?";
            Pattern URL_PATTERN = Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
            Matcher matcher = URL_PATTERN.matcher(new SpannableString(text));

            while (matcher.find()) {
                String url = matcher.group();
                Uri uri = Uri.parse(url);
                if (uri != null) {
                    String host = uri.getHost();
                    if (GlobalUtils.serverDomainsContains(host, serverSettings)) {
                        List<String> pathSegments = uri.getPathSegments();
                        // At least two segments are needed so that the size - 2 index exists.
                        if (pathSegments != null && pathSegments.size() > 1) {
                            String embed = pathSegments.get(pathSegments.size() - 2);
                            if (embed != null && embed.equals("embed")) {
                                slug = uri.getPathSegments().get(pathSegments.size() - 1);
                            }
                        }
                    }
                }
            }
        }
        return slug;
    }

    /**
     * Looks up the number for locale in a JSON object. If the locale is missing, it takes
     * whichever key the iterator yields first. It gives null only when the object is empty, the
     * setting is absent or the JSON is invalid.
     */
    public static String getSupportPhoneNumber(Server serverSettings, String locale) {
        if (serverSettings != null && serverSettings.getConfig() != null && serverSettings.getConfig().containsKey("support_phone_number")) {
            try {
                JSONObject jsonObject = new JSONObject(serverSettings.getConfig().get("support_phone_number"));
                if (jsonObject.has(locale)) {
                    return jsonObject.getString(locale);
                } else if (jsonObject.length() > 0) {
                    String firstKey = jsonObject.keys().next();
                    return jsonObject.getString(firstKey);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * The same locale lookup and first-key fallback as the support phone number, read from the
     * "tips" setting.
     */
    public static String getTipsUrl(Server serverSettings, String locale) {
        if (serverSettings != null && serverSettings.getConfig() != null && serverSettings.getConfig().containsKey("tips")) {
            try {
                JSONObject jsonObject = new JSONObject(serverSettings.getConfig().get("tips"));
                if (jsonObject.has(locale)) {
                    return jsonObject.getString(locale);
                } else if (jsonObject.length() > 0) {
                    String firstKey = jsonObject.keys().next();
                    return jsonObject.getString(firstKey);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * "units" must be a JSON array of objects. An element that is not an object, or one with no
     * "name", throws JSONException, which ends the whole search with null even if a later element
     * would match.
     */
    public static JSONObject getUnit(Server serverSettings, String search) {
        if (serverSettings != null && serverSettings.getConfig() != null && serverSettings.getConfig().containsKey("units")) {
            try {
                JSONArray jsonArray = new JSONArray(serverSettings.getConfig().get("units"));
                for (int i=0; i < jsonArray.length(); i++){
                    JSONObject object = jsonArray.getJSONObject(i);
                    if (object != null && object.getString("name") != null && object.getString("name").equals(search)) {
                        return object;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static URL getUrlRemoteKey(Context context) {
        URL url = null;
        JSONObject jsonObject = getRemoteExpert(context);

        if (jsonObject != null && jsonObject.has("domain")) {
            try {
                url = new URL("https://" + jsonObject.getString("domain"));
            } catch (MalformedURLException | JSONException e) {
                e.printStackTrace();
                throw new RuntimeException("Invalid server URL!");
            }
        }
        return url;
    }

    /**
     * getString returns the value's string form, so a number 3 comes back as "3". A missing key or
     * bad JSON gives null.
     */
    public static String getValuePreviewForm(PreviewForm previewForm, String name) {
        String value = null;
        if (previewForm!= null) {
            try {
                JSONObject jsonObject = new JSONObject();
                if (previewForm.getCurrentAnswer() != null) {
                    jsonObject = new JSONObject((String)previewForm.getCurrentAnswer());
                }
                if (jsonObject.has(name)) {
                    value = jsonObject.getString(name);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * The order of fallbacks: the server's "max_video_length", then the integer resource, and 10
     * if there is no setting and no context. A non-numeric setting throws NumberFormatException,
     * which is caught and leaves 10 in place.
     */
    public static int getVideoDuration(Server setting, Context context) {
        int duration = 10;
        try {
            if (setting != null && setting.getConfig() != null && setting.getConfig().containsKey("max_video_length")) {
                String res = setting.getConfig().get("max_video_length");
                duration = Integer.valueOf(res);
            } else {
                if (context != null) {
                    duration = context.getResources().getInteger(R.integer.peoplbrain_video_duration);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return duration;
    }

    /**
     * The three preference flags below use isTrueString, so only the exact string "true" enables
     * them.
     */
    public static boolean isFdaReasonActivated(Context context) {
        if (getConfigSharedPreferences(context) != null && getConfigSharedPreferences(context).contains("fda-reason")) {
            String fdaReason = getConfigSharedPreferences(context).getString("fda-reason", null);
            return isTrueString(fdaReason);
        }
        return false;
    }

    public static boolean isFdaSecondaryPasswordActivated(Context context) {
        if (getConfigSharedPreferences(context) != null && getConfigSharedPreferences(context).contains("fda-secondary-password")) {
            String fdaSecondaryPassword = getConfigSharedPreferences(context).getString("fda-secondary-password", null);
            return isTrueString(fdaSecondaryPassword);
        }
        return false;
    }

    public static boolean isGroupPermissionsRestricted(Context context) {
        if (getConfigSharedPreferences(context) != null && getConfigSharedPreferences(context).contains("group_permissions")) {
            String isGroupPermissionsRestricted = getConfigSharedPreferences(context).getString("group_permissions", null);
            return isTrueString(isGroupPermissionsRestricted);
        }
        return false;
    }

    /**
     * The server boolean settings below use Boolean.valueOf, which gives true for "true" in any
     * case and false for anything else or a missing key.
     */
    public static boolean isLDAPActivated(Server serverSettings) {
        if (serverSettings != null && serverSettings.getConfig() != null && serverSettings.getConfig().containsKey("ldap")) {
            String ldapValue = serverSettings.getConfig().get("ldap");
            return Boolean.valueOf(ldapValue);
        }
        return false;
    }

    public static boolean isLifetimeGuideDisableArchive(Server serverSettings) {
        if (serverSettings != null && serverSettings.getConfig()!= null && serverSettings.getConfig().containsKey("lifetime_guide_disable_archive")) {
            String lifetimeGuideDisableArchive = serverSettings.getConfig().get("lifetime_guide_disable_archive");
            return Boolean.valueOf(lifetimeGuideDisableArchive);
        }
        return false;
    }

    /**
     * org.json getBoolean accepts a JSON boolean or the strings "true" and "false". A missing
     * "multiple_login" or any other value throws JSONException, caught here to leave false.
     */
    public static boolean isMultipleLoginSamlActivated(Server serverSettings) {
        boolean saml = false;
        if (serverSettings != null) {
            JSONObject jsonObject = getSamlParams(serverSettings);
            if (jsonObject != null) {
                try {
                    saml =  jsonObject.getBoolean("multiple_login");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return saml;
    }

    public static boolean isPictogramActivated(Server serverSettings) {
        if (serverSettings != null && serverSettings.getConfig() != null && serverSettings.getConfig().containsKey("pictograms")) {
            String pictogramActivated = serverSettings.getConfig().get("pictograms");
            return Boolean.valueOf(pictogramActivated);
        }
        return false;
    }

    public static boolean isSamlActivated(Server serverSettings) {
        if (serverSettings != null && serverSettings.getConfig() != null && serverSettings.getConfig().containsKey("saml")) {
            String samlActive = serverSettings.getConfig().get("saml");
            return Boolean.valueOf(samlActive);
        }
        return false;
    }

    public static boolean isSupportActivityCustom(Server serverSettings) {
        if (serverSettings != null && serverSettings.getConfig() != null && serverSettings.getConfig().containsKey("support_popup")) {
            String isSupportActivityCustom = serverSettings.getConfig().get("support_popup");
            return Boolean.valueOf(isSupportActivityCustom);
        }
        return false;
    }

    public static boolean isTemplateActivated(Server serverSettings) {
        if (serverSettings != null && serverSettings.getConfig() != null && serverSettings.getConfig().containsKey("template")) {
            String templateActive = serverSettings.getConfig().get("template");
            return Boolean.valueOf(templateActive);
        }
        return false;
    }

    /**
     * "training" must be a JSON object with an "activate" boolean. Bad JSON or a missing flag is
     * caught and returns false.
     */
    public static boolean isTrainingActivated(Server serverSettings) {
        if (serverSettings != null && serverSettings.getConfig() != null && serverSettings.getConfig().containsKey("training")) {
            boolean activate = false;
            try {
                JSONObject jsonObject = new JSONObject(serverSettings.getConfig().get("training"));
                activate = jsonObject.getBoolean("activate");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return activate;
        }
        return false;
    }

    public static boolean serverDomainsContains(String host, Server serverSettings) {
        if (serverSettings != null && serverSettings.getConfig() != null && serverSettings.getConfig().containsKey("domains")) {
            try {
                JSONObject jsonObject = new JSONObject(serverSettings.getConfig().get("domains"));
                Iterator<String> keys = jsonObject.keys();
                while(keys.hasNext()) {
                    String key = keys.next();
                    if (jsonObject.get(key) instanceof String) {
                        if (((String)jsonObject.get(key)).contains(host)) {
                            return true;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Normal style for a guide that has a name: two lines at most, ellipsized at the end, in
     * primary text colour.
     */
    public static void setStyleName(Context context, TextView name) {
        if (context != null && name != null) {
            name.setEllipsize(TextUtils.TruncateAt.END);
            name.setTypeface(null, Typeface.NORMAL);
            name.setMaxLines(2);
            name.setTextColor(context.getResources().getColor(android.R.color.primary_text_light));
        }
    }

    /**
     * Italic secondary-coloured style that also replaces the text with the default guide name
     * resource.
     */
    public static void setStyleNoName(Context context, TextView name) {
        if (context != null && name != null) {
            name.setEllipsize(TextUtils.TruncateAt.END);
            name.setTypeface(null, Typeface.ITALIC);
            name.setMaxLines(2);
            name.setTextColor(context.getResources().getColor(android.R.color.secondary_text_light_nodisable));
            name.setText(context.getText(R.string.peoplbrain_player_default_name_guide));
        }
    }

    /**
     * Builds a map ordered by value, with equal values broken by key order. For {b=x, a=x, c=w},
     * the values sort to [w, x, x] and the keys to [a, b, c]. w matches c, the first x matches a,
     * which is removed from mapKeys, and the second x matches b, giving {c=w, a=x, b=x}.
     */
    public static LinkedHashMap<String, String> sortHashMapByValues(HashMap<String, String> passedMap) {
        List<String> mapKeys = new ArrayList<>(passedMap.keySet());
        List<String> mapValues = new ArrayList<>(passedMap.values());
        Collections.sort(mapValues);
        Collections.sort(mapKeys);

        LinkedHashMap<String, String> sortedMap =
                new LinkedHashMap<String, String>();

        Iterator<String> valueIt = mapValues.iterator();
        while (valueIt.hasNext()) {
            String val = valueIt.next();
            Iterator<String> keyIt = mapKeys.iterator();

            while (keyIt.hasNext()) {
                String key = keyIt.next();
                String comp1 = passedMap.get(key);
                String comp2 = val;

                if (comp1.equals(comp2)) {
                    // Removing the matched key stops a repeated value from matching the same key
                    // twice.
                    keyIt.remove();
                    sortedMap.put(key, val);
                    break;
                }
            }
        }
        return sortedMap;
    }

    /**
     * A null list gives an empty array. Null elements are copied as null.
     */
    public static Long[] toLongArray(ArrayList<Long> list) {
        Long[] ret = null;

        if (list == null) {
            ret = new Long[0];
        } else {
            ret = new Long[list.size()];
        }

        if (list != null) {
            int i = 0;
            for (Long e : list) {
                ret[i++] = e;
            }
        }

        return ret;
    }

    /**
     * Copies in iteration order into an array of the same size.
     */
    public static String[] toStringArray(ArrayList<String> list) {
        String[] ret = new String[list.size()];
        int i = 0;
        for (String e : list) {
            ret[i++] = e;
        }
        return ret;
    }

    /**
     * Ignores unknown properties, reads an empty array as a null object and parses dates with
     * PeoplbrainDateFormat. Any failure prints the message and returns null.
     */
    public static RoomExpertFormObject transformJsonToRoom(String response) {
        RoomExpertFormObject roomsExpertFormObject = null;

        try {
            final ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.configure(DeserializationFeature.ACCEPT_EMPTY_ARRAY_AS_NULL_OBJECT, true);
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            objectMapper.setDateFormat(new PeoplbrainDateFormat());
            // Builds a JavaType for RoomExpertFormObject with no type parameters.
            final JavaType type = objectMapper.getTypeFactory().constructParametrizedType(RoomExpertFormObject.class, RoomExpertFormObject.class, new Class<?>[0]);

            roomsExpertFormObject = objectMapper.readValue(response, type);

        } catch (Exception e){
            System.out.println(e.getMessage());
        }
        return roomsExpertFormObject;
    }

    /**
     * Reads the stored answer, or starts from an empty object if it is null, sets one key and
     * writes the whole object back as a string. A previous value for name is replaced. With
     * org.json, a null answer removes the key. Invalid stored JSON leaves the answer unchanged.
     */
    public static void updateJsonPreviewForm(PreviewForm previewForm, String name, String answer) {
        if (previewForm != null) {
            try {
                JSONObject jsonObject = new JSONObject();
                if (previewForm.getCurrentAnswer() != null) {
                    jsonObject = new JSONObject((String)previewForm.getCurrentAnswer());
                }
                jsonObject.put(name, answer);
                previewForm.setCurrentAnswer(jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
