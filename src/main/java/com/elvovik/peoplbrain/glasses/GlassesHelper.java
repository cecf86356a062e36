/*
 * Builds lists of localized voice-command phrases for the current screen and publishes them as the
 * device's help list through a broadcast with a RealWear help-command action and extras. Every
 * show method assembles a fresh list from string resources, adds the shared scroll up/down pair
 * where relevant, and hands it to broadcastHelpCommands. That method tags the list with the app's
 * package name and sends it. The class keeps no state; isRealwear and its helpers decide whether
 * the app runs on such a device, and onActivityResumed checks this before sending anything.
 */
package com.elvovik.peoplbrain.glasses;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.elvovik.resources.R;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class GlassesHelper {
    /**
     * Sends four entries in this order: refresh, parameters, scroll up, scroll down.
     */
    public static void showOperatorMenuCommands(Context context) {
        ArrayList<String> helpCommands = new ArrayList<String>();
        helpCommands.add(context.getString(R.string.picomto_voice_command_operator_menu_refresh));
        helpCommands.add(context.getString(R.string.picomto_voice_command_operator_menu_parameters));
        helpCommands.addAll(buildScrollCommands(context));


        broadcastHelpCommands(context, helpCommands);
    }

    /**
     * Broadcasts only the scroll up/down pair, whatever package_type is. showScrollHelpDefault,
     * showBasicScrollHelp and showScrollHelpOnly send the same two entries.
     */
    public static void showScrollHelp(Context context, int package_type) {
        ArrayList<String> helpCommands = new ArrayList<String>();
        helpCommands.addAll(buildScrollCommands(context));

        broadcastHelpCommands(context, helpCommands);
    }

    /**
     * Show and hide information always lead the list, and the mode picks what follows. A mode
     * matching none of the four constants, such as a fresh state's 0, leaves just those two.
     */
    public static void showStateCommands(Context context, final VoiceCommandHelpState stateContent) {

        ArrayList<String> commands = new ArrayList<String>();
        commands.add(context.getString(R.string.picomto_voice_command_show_informations_menu));
        commands.add(context.getString(R.string.picomto_voice_command_hide_informations_menu));

        if(stateContent.getMode() == VoiceCommandHelpState.MODE_GET_LANGUAGE) {
            commands.add(context.getString(R.string.picomto_voice_command_select_lang));
            commands.add(context.getString(R.string.picomto_voice_command_pause));
            commands.add(context.getString(R.string.picomto_voice_command_stop));
            commands.add(context.getString(R.string.picomto_voice_command_help_start_guide));
        } else if(stateContent.getMode() == VoiceCommandHelpState.MODE_NO_GUIDE_SELECTED) {
            // No extra commands while no guide is selected
        } else if(stateContent.getMode() == VoiceCommandHelpState.MODE_IN_PROGRESS) {

            // Each flag adds its command in a fixed order: previous, pause, stop, next, finish.
            // The state's help flag is never read here.
            if(stateContent.getPreviousPage()) {
                commands.add(context.getString(R.string.picomto_voice_command_help_previous_page));
            }


            if(stateContent.getPause()) {
                commands.add(context.getString(R.string.picomto_voice_command_pause));
            }

            if(stateContent.getStop()) {
                commands.add(context.getString(R.string.picomto_voice_command_stop));
            }

            if(stateContent.getNextPage()) {
                commands.add(context.getString(R.string.picomto_voice_command_help_next_page));
            }

            if(stateContent.getFinish()) {
                commands.add(context.getString(R.string.picomto_voice_command_finish));
            }

            // The null test comes first so the equals calls below cannot throw, and an unknown
            // type adds nothing. Example: with pause and next set and type video, the list is
            // show, hide, pause, next page, play video, stop video.
            if(stateContent.getContentType() == null) {
                // Nothing

            } else if(stateContent.getContentType().equals("video")) {
                commands.add(context.getString(R.string.picomto_voice_command_play_video));
                commands.add(context.getString(R.string.picomto_voice_command_stop_video));
            } else if(stateContent.getContentType().equals("form")) {
                commands.add(context.getString(R.string.picomto_voice_command_validate_form));
                commands.add(context.getString(R.string.picomto_voice_command_scroll_prev_question));
                commands.add(context.getString(R.string.picomto_voice_command_scroll_next_question));
                commands.add(context.getString(R.string.picomto_voice_command_help_question));
                final ArrayList<String> scrollCommands = buildScrollCommands(context);
                commands.addAll(scrollCommands);
            } else if(stateContent.getContentType().equals("text")) {
                final ArrayList<String> scrollCommands = buildScrollCommands(context);
                commands.addAll(scrollCommands);
            }

        } else if(stateContent.getMode() == VoiceCommandHelpState.MODE_END_GUIDE) {
            commands.add(context.getString(R.string.picomto_voice_command_finish));
        }


        broadcastHelpCommands(context, commands);
    }

    /**
     * Wraps one phrase in a list, so the broadcast carries only that command.
     */
    public static void broadcastHelpCommand(Context context, String command) {
        ArrayList<String> helpCommands = new ArrayList<String>();
        helpCommands.add(command);
        GlassesHelper.broadcastHelpCommands(context, helpCommands);
    }

    /**
     * Even an empty list is sent, as showSearchHelp does for an unmatched package_type. The source
     * package extra identifies which app the list belongs to, and sendBroadcast returns without
     * waiting for a receiver.
     */
    protected static void broadcastHelpCommands(Context context, ArrayList<String> helpCommands) {
        Intent helpIntent = new Intent("com.realwear.wearhf.intent.action.UPDATE_HELP_COMMANDS");
        helpIntent.putStringArrayListExtra("com.realwear.wearhf.intent.extra.HELP_COMMANDS", helpCommands);
        helpIntent.putExtra("com.realwear.wearhf.intent.extra.SOURCE_PACKAGE", context.getPackageName());
        context.sendBroadcast(helpIntent);
    }

    /**
     * Traced with video and picture both enabled: if picture mode is selected, the list gets the
     * four record-video commands and switch_to_photo; if not, it gets take-a-picture and
     * switch_to_video. With both disabled, an empty list is sent.
     */
    public static void showRecordCommands(Context context, boolean isVideoEnable, boolean isPictureEnable, boolean isPictureModeSelected) {
        ArrayList<String> helpCommands = new ArrayList<String>();
        if(isVideoEnable && isPictureModeSelected) {
            // Record commands
            helpCommands.add(context.getString(R.string.picomto_voice_command_record_video));
            helpCommands.add(context.getString(R.string.picomto_voice_command_record_pause_video));
            helpCommands.add(context.getString(R.string.picomto_voice_command_record_stop_video));
            helpCommands.add(context.getString(R.string.picomto_voice_command_record_resume_video));
        }

        if(isPictureEnable && !isPictureModeSelected) {
            // Picture command
            helpCommands.add(context.getString(R.string.picomto_voice_command_take_a_picture));
        }

        if(isVideoEnable && isPictureEnable) {
            // Switch command
            helpCommands.add(context.getString(isPictureModeSelected ? R.string.picomto_voice_command_switch_to_photo : R.string.picomto_voice_command_switch_to_video));
        }


        broadcastHelpCommands(context, helpCommands);
    }

    /**
     * Exact, case-sensitive comparison against the device model string.
     */
    private static boolean isOra2Device() {
        return Build.MODEL.equals("ora2");
    }

    public static void showScrollHelpDefault(Context context) {
        ArrayList<String> helpCommands = new ArrayList<String>();
        final ArrayList<String> scrollCommands = buildScrollCommands(context);
        helpCommands.addAll(scrollCommands);

        broadcastHelpCommands(context, helpCommands);
    }

    /**
     * Only package_type 1 (the scroll pair) and 3 (search help, then the scroll pair) add
     * commands; any other value broadcasts an empty list.
     */
    public static void showSearchHelp(Context context, int package_type) {
        ArrayList<String> helpCommands = new ArrayList<String>();
        if(1 == package_type) {
            final ArrayList<String> scrollCommands = buildScrollCommands(context);
            helpCommands.addAll(scrollCommands);
        } else if(3 == package_type) {
            helpCommands.add(context.getString(R.string.picomto_voice_command_help_search));
            final ArrayList<String> scrollCommands = buildScrollCommands(context);
            helpCommands.addAll(scrollCommands);
        }
        broadcastHelpCommands(context, helpCommands);
    }

    public static void showBasicScrollHelp(Context context) {
        ArrayList<String> helpCommands = new ArrayList<String>();
        final ArrayList<String> scrollCommands = buildScrollCommands(context);
        helpCommands.addAll(scrollCommands);

        broadcastHelpCommands(context, helpCommands);
    }

    public static void showCommentHelp(Context context) {
        final ArrayList<String> helpCommands = new ArrayList<String>();

        helpCommands.add(context.getString(R.string.picomto_voice_command_help_comment_refresh));
        helpCommands.add(context.getString(R.string.picomto_voice_command_help_comment_answer));
        helpCommands.add(context.getString(R.string.picomto_voice_command_help_comment_add_1));

        GlassesHelper.broadcastHelpCommands(context, helpCommands);
    }

    public static void showValidateHelp(Context context) {
        final ArrayList<String> helpCommands = new ArrayList<String>();

        helpCommands.add(context.getString(R.string.picomto_voice_command_validate));
        helpCommands.add(context.getString(R.string.picomto_voice_command_cancel));

        GlassesHelper.broadcastHelpCommands(context, helpCommands);
    }

    /**
     * Called when a validate/cancel screen resumes. On a RealWear device its validate and cancel
     * commands become the voice help; elsewhere nothing is sent.
     */
    public static void onActivityResumed(Context context) {
        if (isRealwear(context)) {
            showValidateHelp(context);
        }
    }

    public static void showScrollHelpOnly(Context context) {
        final ArrayList<String> scrollCommands = buildScrollCommands(context);
        GlassesHelper.broadcastHelpCommands(context, scrollCommands);
    }

    /**
     * Returns true if the app is running on a realwear device.
     */
    public static boolean isRealwear(Context context) {
        // The checks short-circuit left to right, so the reflective settings lookup runs first and
        // the model check runs only when it finds nothing.
        return hasKirkSerialNumber(context) || isOra2Device() || isFallbackDevice();
    }

    /**
     * Returns true if the device exposes a RealWear serial number setting.
     */
    public static boolean hasKirkSerialNumber(Context context) {
        // Settings.Global exists from API 17 on, so older devices go straight to false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // KIRK_SN is not part of the public SDK, so its key is read reflectively
            try {
                Field field = Settings.Global.class.getDeclaredField("KIRK_SN");

                // The field is static, hence get(null); its value is the settings key. A device
                // without that setting yields null and therefore false.
                String serialKey = String.valueOf(field.get(null));
                String serialNumber = Settings.Global.getString(context.getContentResolver(),
                        serialKey);
                return serialNumber != null;
            } catch (NoSuchFieldException | IllegalAccessException e) {
                // Only a missing or inaccessible field is caught; it is logged at info level and
                // treated as not a RealWear device.
                Log.i("isRealwearDevice", "Error : " + e.getMessage());
                return false;
            }
        }
        return false;
    }

    private static boolean isFallbackDevice() {
        // Compares two different literals, so this returns false and isRealwear rests on the other
        // two checks.
        return "False".equals("True");
    }

    /**
     * Returns a new list on each call, so callers may append to it or broadcast it directly, as
     * showScrollHelpOnly does.
     */
    private static ArrayList<String> buildScrollCommands(Context context) {
        ArrayList<String> scrollLists = new ArrayList<String>();
        scrollLists.add(context.getString(R.string.picomto_voice_command_scroll_up));
        scrollLists.add(context.getString(R.string.picomto_voice_command_scroll_down));
        return scrollLists;
    }

}
