/*
 * Replays a scripted session of the app. One activity at a time is held in screen, and each step
 * acts on it through its view ids. The main looper is then run dry so AsyncTask results and
 * fragment changes land, and any activity the step started replaces screen. The resulting view
 * tree, with toasts not yet reported, is printed to standard output.
 */
package com.example.SocietyMgmtSystemApp;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

// The start: runs the app in its host, Robolectric, against the servers that src/main/resources/settings.properties
// names (the stand-ins of stubs/). It launches LoginActivity, the launcher, follows each activity that the app
// starts, takes the user's steps from -Dsteps (separated by ';') and prints the screen after each one.
// Steps: type ID TEXT | click ID | menu ID | eye ID | date YYYY-MM-DD | wait MILLISECONDS | start ACTIVITY [KEY=VALUE,...]
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    /**
     * The activity that steps act on; open replaces it and leaves earlier ones as they are.
     */
    private Activity screen;
    /**
     * How many of the application's shown toasts have been printed, so each report lists only
     * newer ones.
     */
    private int toastsSeen;

    @Test
    public void start() throws Exception {
        // AsyncTasks run on the calling thread at once, as in AppTestBase, so database work
        // finishes inside its step.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        show("start LoginActivity");
        // With no -Dsteps the single empty step is skipped, so only the login screen is printed.
        for (String step : System.getProperty("steps", "").split(";")) {
            // At most three words, so the text of type and the extras of start may contain spaces.
            String[] word = step.trim().split(" ", 3);
            if (word[0].isEmpty()) {
                continue;
            }
            // The second word is looked up as an id for every step, though only type, click and
            // eye use the view.
            View view = word.length > 1 ? screen.findViewById(id(word[1])) : null;
            switch (word[0]) {
                case "start":
                    Intent intent = new Intent(screen, Class.forName(getClass().getPackage().getName() + "." + word[1]));
                    for (String extra : word.length > 2 ? word[2].split(",") : new String[0]) {
                        // Split at the first '=' only, so a value may itself contain '='; each
                        // extra needs one.
                        intent.putExtra(extra.split("=", 2)[0], extra.split("=", 2)[1]);
                    }
                    open(intent);
                    break;
                case "type":
                    ((EditText) view).setText(word.length > 2 ? word[2] : "");
                    break;
                case "click":
                    view.performClick();
                    break;
                case "menu":
                    shadowOf(screen).clickMenuItem(id(word[1]));
                    break;
                case "eye":
                    view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, view.getRight() - 2, 5, 0));
                    break;
                case "date":
                    LocalDate date = LocalDate.parse(word[1]);
                    DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
                    // LocalDate counts months from 1 and DatePicker from 0, so month 6 is passed
                    // as 5; the dialog must have been opened by an earlier click step.
                    picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
                    picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                    break;
                case "wait":
                    shadowOf(getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(word[1])));
                    break;
                default:
                    throw new IllegalArgumentException("Unknown step: " + step);
            }
            shadowOf(getMainLooper()).idle();
            // Only one started activity is followed per step.
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                open(next);
            }
            show(step.trim());
        }
    }

    private void open(Intent intent) throws Exception {
        Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start and resume; the idle then runs what those
        // posted.
        screen = Robolectric.buildActivity(activity, intent).setup().get();
        shadowOf(getMainLooper()).idle();
    }

    private int id(String name) {
        // getIdentifier returns 0 for a name with no id resource.
        return screen.getResources().getIdentifier(name, "id", screen.getPackageName());
    }

    private void show(String step) throws Exception {
        StringBuilder out = new StringBuilder("\n== " + step + "\n[" + screen.getClass().getSimpleName() + "] " + screen.getTitle());
        if (screen instanceof AppCompatActivity && ((AppCompatActivity) screen).getSupportActionBar().getSubtitle() != null) {
            out.append(" - ").append(((AppCompatActivity) screen).getSupportActionBar().getSubtitle());
        }
        List<Toast> toasts = Shadow.<ShadowApplication>extract(RuntimeEnvironment.getApplication()).getShownToasts();
        // The toast's text is read from ShadowToast's private text field by reflection.
        Field text = ShadowToast.class.getDeclaredField("text");
        text.setAccessible(true);
        for (Toast toast : toasts.subList(toastsSeen, toasts.size())) {
            out.append("\n  toast: ").append(text.get(Shadow.extract(toast)));
        }
        toastsSeen = toasts.size();
        describe(screen.findViewById(android.R.id.content), out);
        System.out.println(out);
    }

    private void describe(View view, StringBuilder out) {
        // Hidden or gone views are skipped along with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Views without an id (View.NO_ID is -1) are printed without a name.
        String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) + ": " : "";
        // ListView is tested before ViewGroup, which it also is, so each of its rows prints as one
        // line.
        if (view instanceof ListView) {
            shadowOf((ListView) view).populateItems();
            // getCount is the adapter's row count; only the children laid out by populateItems are
            // printed.
            out.append("\n  ").append(name).append(((ListView) view).getCount()).append(" rows");
            for (int i = 0; i < ((ListView) view).getChildCount(); i++) {
                StringBuilder row = new StringBuilder();
                describe(((ListView) view).getChildAt(i), row);
                // substring(3) drops the newline and two spaces before the row's first entry, and
                // its other entries are joined with ' | '.
                out.append("\n    ").append(row.substring(3).replace("\n  ", " | "));
            }
        } else if (view instanceof TextView) {
            CharSequence shown = ((TextView) view).getText();
            // Masked fields print one '*' per character.
            if (((TextView) view).getTransformationMethod() instanceof PasswordTransformationMethod) {
                shown = "*".repeat(shown.length());
            }
            // An empty field shows its hint in parentheses.
            out.append("\n  ").append(name).append(shown.length() > 0 ? shown : "(" + ((TextView) view).getHint() + ")");
            out.append(view.isEnabled() ? "" : " [disabled]");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out);
            }
        } else if (view.getId() > 0) {
            // Any other view with an id prints its content description in brackets.
            out.append("\n  [").append(name).append(view.getContentDescription()).append("]");
        }
    }
}
