/*
 * Builds the app's alert dialogs: plain error messages, the text taken from a failed Retrofit
 * response, and a reminder picker that reports its choice through ReminderListener. Every dialog
 * goes through AlertDialog.Builder on the given context, so callers must pass a context that can
 * show a window, such as an activity.
 */
package com.calteto.syrifen_kernel.managers;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.calteto.syrifen_kernel.R;

import org.json.JSONObject;

import retrofit2.Response;

public class PopupUtils {

    /**
     * Called only from the OK button; cancel calls nothing.
     */
    public interface ReminderListener {
        void onReminderChosen(int inAdvanceInMinutes, int repeat);
    }

    public static void showGenericError(Context context) {
        showMessage(context, context.getString(R.string.error_generic));
    }

    public static void showNoNetworkError(Context context) {
        showMessage(context, context.getString(R.string.error_no_network));
    }

    /**
     * Shows the "error" text of the API's error body, or the generic text when there is none.
     */
    public static void showErrors(Response<?> response, Context context) {
        // Starts empty, so any failure below leaves the generic text; such failures include a null
        // error body or a body that isn't JSON.
        String message = "";
        try {
            // optString yields "" when the object has no "error" key, which also falls back to the
            // generic text; string() consumes the body, so it can be read only once.
            message = new JSONObject(response.errorBody().string()).optString("error");
        } catch (Exception e) {
            // no readable error body
        }
        showMessage(context, message.isEmpty() ? context.getString(R.string.error_generic) : message);
    }

    private static void showMessage(Context context, String message) {
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }

    /**
     * Asks how many minutes before the event to remind (0 = no reminder) and whether to repeat
     * weekly; the listener gets the minutes and 1 for repeat, 0 for once.
     */
    public static void showReminderDialog(Context context, String title, String dateText, ReminderListener listener) {
        int[] minutes = context.getResources().getIntArray(R.array.reminder_minutes);
        String[] labels = new String[minutes.length];
        for (int i = 0; i < minutes.length; i++) {
            // A 0 in reminder_minutes becomes the "no reminder" label; any other value is
            // formatted into the reminder_minutes string, e.g. 15 gives that string with 15 filled
            // in.
            labels[i] = minutes[i] == 0 ? context.getString(R.string.reminder_none)
                    : context.getString(R.string.reminder_minutes, minutes[i]);
        }
        // Holds the checked row in a one-element array so the click lambda can update it; it
        // starts at 0 to match the item checked when the dialog opens.
        int[] chosen = {0};
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        // Padding values are raw pixels.
        content.setPadding(48, 0, 48, 0);
        TextView date = new TextView(context);
        date.setText(dateText);
        CheckBox repeat = new CheckBox(context);
        repeat.setText(R.string.reminder_repeat);
        content.addView(date);
        content.addView(repeat);
        // On OK the chosen row is mapped back to its minute value, and the checkbox to 1 or 0.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setSingleChoiceItems(labels, 0, (dialog, which) -> chosen[0] = which)
                .setView(content)
                .setPositiveButton(android.R.string.ok, (dialog, which) ->
                        listener.onReminderChosen(minutes[chosen[0]], repeat.isChecked() ? 1 : 0))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
