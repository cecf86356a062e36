/*
 * Stand-in for the Android system around the app, under Robolectric (the app's host here).
 * Robolectric records the activities and services that the app asks for; this host starts them
 * as Android would: activities one on top of the other (a finished one uncovers the one below and
 * hands it its result when it was started for one), started services created and handed their
 * intent, and the main looper run in between.
 */
package stub.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

public class AndroidHost {

    private final Application application = RuntimeEnvironment.getApplication();
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /** For each activity of the stack, the request code it was started with (-1: none). */
    private final Deque<Integer> requestCodes = new ArrayDeque<>();
    private int startId;

    /** Starts an activity the way the launcher does. */
    public Activity launch(Class<? extends Activity> activityClass) {
        return start(new Intent(application, activityClass).setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), -1);
    }

    /** The activity on top, or null when none is left. */
    public Activity current() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    /** Runs the app until the condition holds; false when the time runs out first. */
    public boolean runUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            if (!step() && condition.getAsBoolean()) {
                return true;
            }
        }
        return condition.getAsBoolean();
    }

    /** Runs the app until an activity of the given class is on top, and returns it. */
    public <T extends Activity> T waitFor(Class<T> activityClass, long timeoutMillis) {
        if (!runUntil(() -> activityClass.isInstance(current()), timeoutMillis)) {
            throw new AssertionError("Expected " + activityClass.getSimpleName() + " on top, found " + current());
        }
        return activityClass.cast(current());
    }

    /** Runs the app until nothing has happened for quietMillis, at most timeoutMillis. */
    public Activity runUntilQuiet(long quietMillis, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < quietMillis) {
            if (step()) {
                quietSince = System.currentTimeMillis();
            }
        }
        return current();
    }

    /** One turn: runs the main looper, then serves one request. True when something was started or finished. */
    private boolean step() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(application).getNextStartedService();
        if (service != null) {
            startService(service);
            return true;
        }
        if (stack.isEmpty()) {
            Intent activity = shadowOf(application).getNextStartedActivity();
            if (activity != null) {
                start(activity, -1);
                return true;
            }
        } else {
            ShadowActivity.IntentForResult activity = shadowOf(current()).getNextStartedActivityForResult();
            if (activity != null) {
                start(activity.intent, activity.requestCode);
                return true;
            }
        }
        if (!stack.isEmpty() && current().isFinishing()) {
            Activity finished = current();
            int requestCode = requestCodes.pop();
            stack.pop().pause().stop().destroy();
            if (!stack.isEmpty()) {
                if (requestCode >= 0) {
                    shadowOf(current()).callOnActivityResult(requestCode, shadowOf(finished).getResultCode(),
                            shadowOf(finished).getResultIntent());
                }
                stack.peek().restart().resume();
            }
            return true;
        }
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return false;
    }

    private Activity start(Intent intent, int requestCode) {
        Class<? extends Activity> activityClass = classOf(intent).asSubclass(Activity.class);
        if (!stack.isEmpty()) {
            stack.peek().pause().stop();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass, intent).setup();
        stack.push(controller);
        requestCodes.push(requestCode);
        return controller.get();
    }

    private void startService(Intent intent) {
        Robolectric.buildService(classOf(intent).asSubclass(Service.class), intent).create().startCommand(0, ++startId);
    }

    private Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("No class for " + intent, e);
        }
    }
}
