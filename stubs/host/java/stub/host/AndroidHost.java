/*
 * Stand-in for the Android system around the app, under Robolectric (the app's host here).
 * Robolectric records the activities and services that the app asks for; this host starts them as
 * Android would: activities one on top of the other in the order asked for, whichever activity asks
 * (CLEAR_TOP, resolved when the start is asked, the starts asked before it counted in the task, and
 * SINGLE_TOP as Android reads them), one that finishes in onCreate destroyed without starting, its
 * window shown and the window focus given to the one on top (taken from the one covered), a
 * finished one removed wherever it stands, in the same turn as the starts asked with it, its result
 * kept for the activity that started it for that result (none when that one was finishing) and
 * handed over when that one comes back on top; a service created once and handed every intent
 * started for it, and bound (created, or the one alive kept) with no start; a service destroyed
 * once it is stopped (stopSelf for its latest start, stopService) with no client bound, or never
 * started when its last client unbinds, so that the next start or binding creates a new one; the
 * searchable info an activity declares in its manifest given to the search manager; a view
 * marked drawn, its animation stepped, started and ended and its scroll stepped by the drawing of
 * its window; the main looper run in between, its clock kept with the real one. An activity the
 * app asks for that is not its own (no declared activity answers the intent: a browser tab,
 * Google's account picker or sign-in) is kept as an outside request; the test plays that activity
 * and hands back its result. A job the app schedules is run once due, its service destroyed once
 * the job is done. An exception that ends one of the app's threads uncaught ends the
 * run, as Android ends the app.
 */
package stub.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.net.Network;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.PersistableBundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

import androidx.test.platform.app.InstrumentationRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.xmlpull.v1.XmlPullParser;

public class AndroidHost {

    /**
     * An activity of the stack, the request code it was started with (-1: none), the activity that
     * waits for its result (null: none), the results it waits for itself and whether it started
     * (one that finishes in onCreate is destroyed without starting, as on Android).
     */
    private static final class Entry {
        final ActivityController<? extends Activity> controller;
        final int requestCode;
        final Activity caller;
        final List<Object[]> results = new ArrayList<>();
        final boolean started;

        Entry(ActivityController<? extends Activity> controller, int requestCode, Activity caller, boolean started) {
            this.controller = controller;
            this.requestCode = requestCode;
            this.caller = caller;
            this.started = started;
        }
    }

    /**
     * Android binds a service without starting it, but Robolectric records a bind's intent with the
     * started services: this shadow (named in robolectric.properties) keeps the bind intents, which
     * the host does not start.
     */
    @Implements(className = "android.app.ContextImpl")
    public static class Binding extends ShadowContextImpl {
        private static final java.util.Set<Intent> intents = java.util.Collections.synchronizedSet(java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>()));

        @Implementation
        @Override
        protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
            intents.add(intent);
            if (current != null) {
                current.bind(intent, connection);
            }
            return super.bindService(intent, connection, flags);
        }

        @Implementation
        @Override
        protected void unbindService(ServiceConnection connection) {
            super.unbindService(connection);
            if (current != null) {
                current.settle(current.connections.remove(connection));
            }
        }

        @Implementation
        @Override
        protected boolean stopService(Intent intent) {
            if (current != null && intent.getComponent() != null) {
                Service service = current.services.get(current.classOf(intent));
                current.started.remove(service);
                current.settle(service);
            }
            return super.stopService(intent);
        }
    }

    /**
     * Android's search manager reads the searchable info an activity declares in its manifest
     * (meta-data android.app.searchable); Robolectric's has none. This shadow (named in
     * robolectric.properties) reads it as Android does.
     */
    @Implements(SearchManager.class)
    public static class Searchable extends org.robolectric.shadows.ShadowSearchManager {
        @Implementation
        @Override
        protected SearchableInfo getSearchableInfo(ComponentName component) {
            Application context = RuntimeEnvironment.getApplication();
            try {
                XmlResourceParser xml = context.getPackageManager().getActivityInfo(component, PackageManager.GET_META_DATA)
                        .loadXmlMetaData(context.getPackageManager(), "android.app.searchable");
                return xml == null ? null : ReflectionHelpers.callStaticMethod(SearchableInfo.class, "getActivityMetaData",
                        ClassParameter.from(Context.class, context), ClassParameter.from(XmlPullParser.class, xml),
                        ClassParameter.from(ComponentName.class, component));
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }
    }

    /**
     * Android's drawing of a window marks each view it draws as drawn (so that the view's next
     * invalidate asks for another frame), steps the view's animation, calling its onAnimationStart
     * on the first frame of the animation and, once that is done (and cleared, unless it fills
     * after), its onAnimationEnd, and lets the view take its scroll step (computeScroll: a drawer
     * or a pager sliding). Robolectric's views step their animations themselves and call neither
     * (the host turns that off), and in native graphics (as StartApp runs the app) its windows have
     * no surface and draw no view, so none is marked drawn or scrolled. This shadow (named in
     * robolectric.properties) does it on each draw of a window, as Android's drawing does.
     */
    @Implements(className = "android.view.ViewRootImpl")
    public static class Drawing extends ShadowViewRootImpl {
        /** View's hidden flags for a view drawn and for an animation started, read once. */
        private static final int DRAWN = ReflectionHelpers.getStaticField(View.class, "PFLAG_DRAWN");
        private static final int ANIMATION_STARTED = ReflectionHelpers.getStaticField(View.class, "PFLAG_ANIMATION_STARTED");

        @Implementation(minSdk = 35)
        @Override
        protected boolean draw(boolean fullRedrawNeeded, @ClassName("android.window.SurfaceSyncGroup") Object sync, boolean syncBuffer) {
            boolean drawn = super.draw(fullRedrawNeeded, sync, syncBuffer);
            View root = realObject.getView();
            if (root != null) {
                markDrawn(root);
            }
            if (root instanceof ViewGroup) {
                drawChildren((ViewGroup) root);
            }
            return drawn;
        }

        /** Marks the view drawn (PFLAG_DRAWN), as Android's drawing does. */
        private static void markDrawn(View view) {
            ReflectionHelpers.setField(view, "mPrivateFlags", (int) ReflectionHelpers.getField(view, "mPrivateFlags") | DRAWN);
        }

        /** Draws the children drawn (visible or animated) and those drawn under them: steps their animations and scrolls. */
        private static void drawChildren(ViewGroup parent) {
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                Animation animation = child.getAnimation();
                if (child.getVisibility() != View.VISIBLE && animation == null) {
                    continue;
                }
                // Marked first, as Android does, so that what the drawing calls may invalidate it again.
                markDrawn(child);
                if (animation != null) {
                    if (!animation.isInitialized()) {
                        animation.initialize(child.getWidth(), child.getHeight(), parent.getWidth(), parent.getHeight());
                        ReflectionHelpers.callInstanceMethod(child, "onAnimationStart");
                    }
                    if (animation.getTransformation(AnimationUtils.currentAnimationTimeMillis(), new Transformation())) {
                        child.invalidate();
                    } else {
                        if (!animation.getFillAfter()) {
                            child.clearAnimation();
                        }
                        if (((int) ReflectionHelpers.getField(child, "mPrivateFlags") & ANIMATION_STARTED) != 0) {
                            ReflectionHelpers.callInstanceMethod(child, "onAnimationEnd");
                        }
                    }
                }
                child.computeScroll();
                if (child instanceof ViewGroup) {
                    drawChildren((ViewGroup) child);
                }
            }
        }
    }

    /** The host of the running test, which the app's bindings reach. */
    private static AndroidHost current;
    private final Application application = RuntimeEnvironment.getApplication();
    /** The activities, the top one last. */
    private final List<Entry> stack = new ArrayList<>();
    private int startId;
    /**
     * Activities asked for and not yet started, the first asked first, each with the context that
     * asked, the activity (or earlier start) that takes the intent (CLEAR_TOP with SINGLE_TOP; null:
     * none) and, once served, the activity that took it.
     */
    private final List<Object[]> starts = java.util.Collections.synchronizedList(new ArrayList<>());
    /** Services alive, one of each as Android keeps them; later starts and bindings go to the same one. */
    private final java.util.Map<Class<?>, Service> services = new java.util.HashMap<>();
    /** The services started and not stopped, each with the id of its latest start. */
    private final java.util.Map<Service, Integer> started = new java.util.IdentityHashMap<>();
    /** The job services running a job that is not finished yet. */
    private final List<JobService> jobs = new ArrayList<>();
    /** The app's connections bound to its services. */
    private final java.util.Map<ServiceConnection, Service> connections = new java.util.IdentityHashMap<>();
    /** Requests to activities outside the app, the latest last, with the activity that asked. */
    private final List<Object[]> outside = new ArrayList<>();
    /** The main looper's clock follows the real one, so that delayed tasks come due. */
    private long clock = System.currentTimeMillis();
    /** An exception that ended one of the app's threads, uncaught. */
    private volatile Throwable crash;

    public AndroidHost() {
        // Frames come due with the clock, as on a device: an endless animation runs in real time
        // instead of advancing the clock itself frame after frame.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        // A view's animation is stepped by the drawing of its window (Drawing), as on Android.
        org.robolectric.shadows.ShadowView.setUseRealViewAnimations(true);
        // An activity's window is shown, as Android shows it (Robolectric marks none visible
        // outside its native graphics): a view in it has a visible window, which a drop-down needs.
        System.setProperty("robolectric.areWindowsMarkedVisible", "true");
        current = this;
        // Android kills the app when an exception ends one of its threads uncaught; the JVM only
        // prints it, so the host keeps it and fails the test on its next turn.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash = e);
        // Android hands a start to the task with the context that asked; Robolectric's record of
        // starts keeps neither that nor their order, so the host takes them as they are asked.
        InstrumentationRegistry.getInstrumentation().addMonitor(new Instrumentation.ActivityMonitor() {
            @Override
            public Instrumentation.ActivityResult onStartActivity(Context who, Intent intent, Bundle options) {
                starts.add(new Object[] {intent, who, clearTop(intent), null});
                return null;
            }
        });
    }

    /** Starts an activity the way the launcher does. */
    public Activity launch(Class<? extends Activity> activityClass) {
        return start(new Intent(application, activityClass).setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), -1, null, null);
    }

    /**
     * Starts the activity that an intent from outside the app (a link, a tag, a launcher shortcut)
     * goes to: its own component, else the activity whose manifest filters match it.
     */
    public Activity open(Intent intent) {
        if (intent.getComponent() == null) {
            android.content.pm.ActivityInfo target = application.getPackageManager().resolveActivity(intent, 0).activityInfo;
            intent.setClassName(target.packageName, target.name);
        }
        // The starts already asked stand in the task below this one.
        while (!starts.isEmpty()) {
            step();
        }
        return start(intent, -1, null, (Activity) clearTop(intent));
    }

    /**
     * The user leaves the app for the home screen: Android pauses the activity on top, stops it and
     * saves its state (after onStop, as from Android 9), and keeps it for when the user comes back.
     */
    public void leaveApp() {
        Entry top = stack.get(stack.size() - 1);
        focus(top.controller.pause(), false);
        top.controller.stop().saveInstanceState(new Bundle());
    }

    /** The user comes back to the app (launcher icon or recent apps): Android restarts and resumes the activity on top. */
    public void returnToApp() {
        focus(stack.get(stack.size() - 1).controller.restart().resume(), true);
    }

    /** The activity on top, or null when none is left. */
    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /** The latest request to an activity outside the app, or null when there is none. */
    public Intent outsideRequest() {
        return outside.isEmpty() ? null : (Intent) outside.get(outside.size() - 1)[0];
    }

    /** Answers the latest outside request as that activity would, with its result, and runs the app on. */
    public void answerOutside(int resultCode, Intent data) {
        Object[] request = outside.remove(outside.size() - 1);
        Activity caller = (Activity) request[2];
        if (caller != null && !caller.isFinishing()) {
            shadowOf(caller).callOnActivityResult((Integer) request[1], resultCode, data);
        }
        step();
    }

    /**
     * The app binds one of its own services: Android creates it (or keeps the one alive) and hands
     * its binder to the app's connection.
     */
    private void bind(Intent intent, ServiceConnection connection) {
        if (intent.getComponent() == null || !application.getPackageName().equals(intent.getComponent().getPackageName())) {
            return;
        }
        Class<?> type = classOf(intent);
        if (!services.containsKey(type)) {
            services.put(type, Robolectric.buildService(type.asSubclass(Service.class), intent).create().get());
        }
        connections.put(connection, services.get(type));
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), services.get(type).onBind(intent));
    }

    /** Destroys the service when it is neither started nor bound any more, as Android does. */
    private void settle(Service service) {
        if (service != null && services.get(service.getClass()) == service && !started.containsKey(service) && !connections.containsValue(service)) {
            services.remove(service.getClass());
            service.onDestroy();
        }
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

    /** Closes the activities left, top first, as Android does when the app's task is removed. */
    public void close() {
        if (!stack.isEmpty() && stack.get(stack.size() - 1).started) {
            stack.get(stack.size() - 1).controller.pause().stop();
        }
        while (!stack.isEmpty()) {
            stack.remove(stack.size() - 1).controller.destroy();
        }
        starts.clear();
        shadowOf(application).clearNextStartedActivities();
    }

    /**
     * One turn: runs the main looper, then serves one service start, else the activities asked for
     * and then those finished, as Android does before the app's next message. True when something
     * was started or finished.
     */
    private boolean step() {
        if (crash != null) {
            throw new AssertionError("The app crashed: an exception ended one of its threads", crash);
        }
        long now = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(now - clock));
        clock = now;
        Intent service = shadowOf(application).getNextStartedService();
        if (service != null && !Binding.intents.remove(service)) {
            startService(service);
            return true;
        }
        // A service stopped itself for its latest start (as an IntentService does after each
        // intent, on its worker thread), or for all of them (stopSelf()), as the activity manager reads it.
        for (Service running : new ArrayList<>(started.keySet())) {
            org.robolectric.shadows.ShadowService self = shadowOf(running);
            int latest = started.get(running);
            if (self.isStoppedBySelf() && (self.getStopSelfId() == latest || self.getStopSelfResultId() == latest
                    || self.getStopSelfId() == 0 && self.getStopSelfResultId() == 0)) {
                started.remove(running);
                settle(running);
            }
        }
        // A job the app schedules is run as the job scheduler runs it once due (the app's jobs wait
        // 1 ms): its service is created and handed the job, and destroyed once the job is done.
        JobScheduler scheduler = application.getSystemService(JobScheduler.class);
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            scheduler.cancel(job.getId());
            JobService jobService = (JobService) Robolectric.buildService(classOf(new Intent().setComponent(job.getService())).asSubclass(Service.class)).create().get();
            JobParameters parameters = ReflectionHelpers.callConstructor(JobParameters.class, ClassParameter.from(IBinder.class, null),
                    ClassParameter.from(String.class, null), ClassParameter.from(int.class, job.getId()), ClassParameter.from(PersistableBundle.class, job.getExtras()),
                    ClassParameter.from(Bundle.class, job.getTransientExtras()), ClassParameter.from(ClipData.class, null), ClassParameter.from(int.class, 0),
                    ClassParameter.from(boolean.class, true), ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                    ClassParameter.from(Uri[].class, null), ClassParameter.from(String[].class, null), ClassParameter.from(Network.class, null));
            if (jobService.onStartJob(parameters)) {
                jobs.add(jobService);
            } else {
                jobService.onDestroy();
            }
            return true;
        }
        for (JobService running : new ArrayList<>(jobs)) {
            if (shadowOf(running).getIsJobFinished()) {
                jobs.remove(running);
                running.onDestroy();
            }
        }
        boolean acted = false;
        java.util.Map<Intent, Integer> requestCodes = new java.util.IdentityHashMap<>();
        while (!starts.isEmpty()) {
            // Robolectric's record of the starts (those asked as an activity starts too) gives their request codes.
            for (ShadowActivity.IntentForResult recorded; !stack.isEmpty() && (recorded = shadowOf(current()).getNextStartedActivityForResult()) != null; ) {
                requestCodes.put(recorded.intent, recorded.requestCode);
            }
            Object[] asked = starts.remove(0);
            int requestCode = requestCodes.getOrDefault(asked[0], -1);
            // Android keeps no caller for a result asked by an activity already finishing.
            Activity caller = requestCode >= 0 && asked[1] instanceof Activity && !((Activity) asked[1]).isFinishing() ? (Activity) asked[1] : null;
            Object target = asked[2] instanceof Object[] ? ((Object[]) asked[2])[3] : asked[2];
            asked[3] = start((Intent) asked[0], requestCode, caller, (Activity) target);
            acted = true;
        }
        shadowOf(application).clearNextStartedActivities();
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).controller.get().isFinishing()) {
                finish(i);
                acted = true;
            }
        }
        if (acted) {
            return true;
        }
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return false;
    }

    private void finish(int index) {
        Entry finished = stack.remove(index);
        boolean wasOnTop = index == stack.size();
        if (finished.started) {
            if (wasOnTop) {
                finished.controller.pause();
            }
            finished.controller.stop();
        }
        finished.controller.destroy();
        Activity activity = finished.controller.get();
        for (Entry waiting : stack) {
            if (waiting.controller.get() == finished.caller && !finished.caller.isFinishing()) {
                waiting.results.add(new Object[] {finished.requestCode, shadowOf(activity).getResultCode(),
                        shadowOf(activity).getResultIntent()});
            }
        }
        // A finishing activity left on top goes next, without coming back first.
        if (wasOnTop && !stack.isEmpty() && !current().isFinishing()) {
            Entry top = stack.get(stack.size() - 1);
            for (Object[] result : top.results) {
                shadowOf(top.controller.get()).callOnActivityResult((Integer) result[0], (Integer) result[1], (Intent) result[2]);
            }
            top.results.clear();
            focus(top.controller.restart().resume(), true);
        }
    }

    /**
     * CLEAR_TOP, resolved as Android does when the start is asked: the activities above the latest
     * one of that class close, whether it runs (not finishing) or is asked and not yet served (an
     * activity is in the task once its start returns, above those running); with SINGLE_TOP that one
     * is returned to take the intent (the asked start, whose activity takes it once served), else it
     * closes too and a new one starts.
     */
    private Object clearTop(Intent intent) {
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) == 0 || intent.getComponent() == null) {
            return null;
        }
        synchronized (starts) {
            for (int i = starts.size() - 1; i >= 0; i--) {
                if (intent.getComponent().equals(((Intent) starts.get(i)[0]).getComponent())) {
                    boolean singleTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
                    starts.subList(singleTop ? i + 1 : i, starts.size()).clear();
                    return singleTop ? starts.get(i) : null;
                }
            }
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity running = stack.get(i).controller.get();
            if (running.getClass().getName().equals(intent.getComponent().getClassName()) && !running.isFinishing()) {
                for (int above = i + 1; above < stack.size(); above++) {
                    stack.get(above).controller.get().finish();
                }
                if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                    return running;
                }
                running.finish();
                break;
            }
        }
        return null;
    }

    private Activity start(Intent intent, int requestCode, Activity caller, Activity singleTop) {
        if (intent.getComponent() == null || application.getPackageManager().resolveActivity(intent, 0) == null) {
            outside.add(new Object[] {intent, requestCode, caller});
            return null;
        }
        Class<? extends Activity> activityClass = classOf(intent).asSubclass(Activity.class);
        for (Entry entry : stack) {
            if (entry.controller.get() == singleTop) {
                entry.controller.newIntent(intent);
                return singleTop;
            }
        }
        if (!stack.isEmpty() && stack.get(stack.size() - 1).started) {
            focus(stack.get(stack.size() - 1).controller.pause(), false);
            stack.get(stack.size() - 1).controller.stop();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass, intent).create();
        boolean started = !controller.get().isFinishing();
        if (started) {
            focus(controller.start().postCreate(null).resume().visible().topActivityResumed(true), true);
        }
        stack.add(new Entry(controller, requestCode, caller, started));
        return controller.get();
    }

    /** The window on top has the focus, as Android gives it, and the one covered loses it (a window added only). */
    private static void focus(ActivityController<? extends Activity> controller, boolean focus) {
        View decor = controller.get().getWindow().peekDecorView();
        if (decor != null && decor.getParent() != null) {
            ((ShadowViewRootImpl) Shadow.extract(decor.getParent())).callWindowFocusChanged(focus);
        }
    }

    private void startService(Intent intent) {
        if (!services.containsKey(classOf(intent))) {
            services.put(classOf(intent), Robolectric.buildService(classOf(intent).asSubclass(Service.class), intent).create().get());
        }
        started.put(services.get(classOf(intent)), ++startId);
        services.get(classOf(intent)).onStartCommand(intent, 0, startId);
    }

    private Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("No class for " + intent, e);
        }
    }
}
