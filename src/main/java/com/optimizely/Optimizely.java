/*
 * Runs an A/B testing SDK as one process-wide singleton: every static entry point goes through
 * sharedInstance(), which creates the instance lazily and delegates to it. startOptimizelyInstance
 * checks the API level and token, builds the sub-managers, reads one-shot edit/preview flags from
 * SharedPreferences, and then either opens an editor socket or loads a cached data file and
 * fetches a remote one before continueStart marks the instance STARTED. Goal events, time-series
 * metrics and logs go to managers that share one data store. They are flushed on demand by
 * sendEvents or after a debounce by a Handler runnable, and a second Handler re-downloads the data
 * file while the app is in the foreground. isActive() guards event tracking, error logging and
 * user-id access, and stopOptimizely turns it false again.
 */
package com.optimizely;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;

import com.google.gson.JsonObject;
import com.optimizely.Assets.OptimizelyAssets;
import com.optimizely.CodeBlocks.OptimizelyCodeBlock;
import com.optimizely.CodeBlocks.OptimizelyCodeBlocks;
import com.optimizely.Core.OptimizelyBucketing;
import com.optimizely.Core.OptimizelyData;
import com.optimizely.Core.OptimizelyUtils;
import com.optimizely.Editor.OptimizelyFieldsLoaderTask;
import com.optimizely.JSON.OptimizelyExperiment;
import com.optimizely.LogAndEvent.OptimizelyDataStore;
import com.optimizely.LogAndEvent.OptimizelyEventsManager;
import com.optimizely.LogAndEvent.OptimizelyLogManager;
import com.optimizely.LogAndEvent.OptimizelyTimeSeriesEventsManager;
import com.optimizely.LogAndEvent.OptimizelyTimeSeriesEventsManager.OptimizelyTimeSeriesMetric;
import com.optimizely.Network.LoggingInterceptor;
import com.optimizely.Network.OptimizelyDownloader;
import com.optimizely.Network.OptimizelyNetworkResult;
import com.optimizely.Network.OptimizelyPreRunActions;
import com.optimizely.Network.OptimizelyScreenshot;
import com.optimizely.Network.OptimizelySocket;
import com.optimizely.Network.Socket.Listeners.AssetListener;
import com.optimizely.Network.Socket.Listeners.CodeBlockListener;
import com.optimizely.Network.Socket.Listeners.DeviceInfoListener;
import com.optimizely.Network.Socket.Listeners.EditorClearChangesListener;
import com.optimizely.Network.Socket.Listeners.FontsListener;
import com.optimizely.Network.Socket.Listeners.GetDebugInfoListener;
import com.optimizely.Network.Socket.Listeners.NoOpListener;
import com.optimizely.Network.Socket.Listeners.RegisterCodeBlockListener;
import com.optimizely.Network.Socket.Listeners.RegisterVariableListener;
import com.optimizely.Network.Socket.Listeners.ScreenshotListener;
import com.optimizely.Network.Socket.Listeners.StartPreviewListener;
import com.optimizely.Network.Socket.Listeners.StopPreviewListener;
import com.optimizely.Network.Socket.Listeners.VariableListener;
import com.optimizely.Network.Socket.Listeners.ViewListener;
import com.optimizely.Network.Socket.Listeners.ViewPropertyListener;
import com.optimizely.Network.Socket.Listeners.ViewsHierarchyListener;
import com.optimizely.Preview.OptimizelyPreview;
import com.optimizely.Variable.LiveVariable;
import com.optimizely.Variable.OptimizelyVariables;
import com.optimizely.View.ActiveChangesStack;
import com.optimizely.View.GoalHandler;
import com.optimizely.View.OptimizelyViews;
import com.optimizely.View.idmanager.OptimizelyIdManager;
import com.optimizely.crashreporting.OptimizelyUncaughtExceptionHandler;
import com.optimizely.fonts.OptimizelyFontAnalyzer;
import com.optimizely.fonts.OptimizelyFontsManager;
import com.optimizely.integration.OptimizelyEventListener;
import com.optimizely.integration.OptimizelyExperimentData;
import com.optimizely.integration.OptimizelyIntegrationEventsManager;
import com.optimizely.utils.EditModeNotificationManager;
import com.optimizely.utils.OptimizelySDKVerifier;
import com.optimizely.utils.OptimizelyThreadPoolExecutor;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Protocol;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Optimizely {

    private static final String LOG_TAG = "Optimizely Logging";
    /**
     * Separator used to split the API token in startOptimizelyInstance; the part after it becomes
     * the project id.
     */
    private static final String kTokenSeparator = "~";
    /**
     * Name of the private SharedPreferences file opened by getUserDefaults, which holds the user
     * ids and the one-shot mode flags.
     */
    private static final String kOptimizelyDefaultsKey = "OptimizelyUserData";
    /**
     * Preferences key for the random UUID that getRandomUserId generates once and then reuses.
     */
    private static final String kOptimizelyDefaultsUserIdKey = "OptimizelyUserId";
    /**
     * Preferences key for a user id assigned through setUserId/setPPID; instanceGetUserId prefers
     * it over the random UUID.
     */
    private static final String kOptimizelyPPIDKey = "OptimizelyPPID";
    /**
     * Lazily created by sharedInstance(); package-visible so that code in the same package can
     * reach it directly.
     */
    static Optimizely sharedInstance;
    // Delay before dispatching events, so that several dispatch requests are batched together.
    private static final long DEBOUNCE_THRESHOLD = 5 * 1000;
    /**
     * Built in initializeSubComponentsAndSetDefaults unless setHttpClient supplied one first;
     * networkDebugger is attached to it when present.
     */
    OkHttpClient httpClient;
    /**
     * Non-null only after setDumpNetworkCalls(true); the same instance is kept so it can be
     * removed from the interceptor list by identity.
     */
    private LoggingInterceptor networkDebugger;
    /**
     * Milliseconds between periodic data-file downloads, so 120 * 1000 is two minutes;
     * startNetworkTimer schedules nothing when this is zero or negative.
     */
    private long dataFileDownloadInterval = 120 * 1000;

    /**
     * Milliseconds; this class only stores the value and returns it from getNetworkTimeout.
     */
    private int networkTimeout = 2000;

    /**
     * Compared against android.os.Build.VERSION.SDK_INT in isAndroidSDKSupported; lower API levels
     * make startup return false at once.
     */
    private static final int MINIMUM_ANDROID_API_REQUIRED = 14;

    /**
     * Remains null unless setupEditMode ran, or setupPreviewMode ran with verbose logging on; the
     * send helpers check for null before using it.
     */
    OptimizelySocket socket;
    /**
     * The full token as passed to start, kept after it passes validation; the editor socket and
     * device-info listener are given it.
     */
    String apiToken;
    /**
     * Second "~"-separated part of apiToken, set during startup.
     */
    String projectId;
    private OptimizelyTimeSeriesEventsManager tsEventsManager;
    private OptimizelyLogManager logManager;
    /**
     * One data store shared by the time-series, goal-event and log managers built in
     * initializeSubComponentsAndSetDefaults.
     */
    OptimizelyDataStore sharedDataStore;
    private EditModeNotificationManager notificationManager;

    /**
     * When false, dispatchEvents does nothing; sendEvents still flushes when called directly.
     */
    boolean automaticEventSending = true;
    /**
     * Read by dispatchRunnable: together with a background app it decides whether experiment data
     * is reloaded after a flush.
     */
    boolean shouldReloadExperimentsOnForegrounding = true;
    /**
     * Changed only through setAppInForeground; the network timer keeps rescheduling only while
     * this is true.
     */
    boolean appInForeground = false;
    private boolean editGestureEnabled = true;
    private boolean visualExperiments = true;
    private boolean eventRecordingEnabled = true;

    OptimizelyDownloader cdnDownloader;
    /**
     * Gates all verboseLog output and, in setupPreviewMode, whether a preview socket is opened at
     * all.
     */
    boolean verboseLogging;
    OptimizelyEventsManager eventsManager;
    OptimizelyViews views;

    /**
     * Cached by getUserDefaults on first use, so later calls ignore their Context argument.
     */
    SharedPreferences userDefaults;
    private Context context;
    /**
     * In-memory cache filled by instanceGetUserId or setPPID; once set it is returned without
     * reading preferences.
     */
    String userId;

    /**
     * Time-series events and logs are flushed in every mode, but goal events are flushed only in
     * NORMAL mode. In NORMAL mode, when the app is in the background and reloading is allowed, the
     * datafile is refreshed too.
     */
    private Runnable dispatchRunnable = new Runnable() {
        @Override
        public void run() {
            tsEventsManager.flushEventsWithExponentialBackoff();
            logManager.flushLogs();

            if (getRunningMode() == OptimizelyRunningMode.NORMAL) {
                eventsManager.flushEventsWithExponentialBackoff();

                if (!appInForeground && shouldReloadExperimentsOnForegrounding) {
                    Optimizely.refreshExperimentData();
                }
            }
        }
    };
    /**
     * A no-argument Handler binds to the Looper of the thread that builds the instance;
     * dispatchEvents posts the debounced runnable here.
     */
    private Handler dispatchHandler = new Handler();
    /**
     * Created lazily by startNetworkTimer; it stays null when startup takes the edit-mode path and
     * the app never reports coming to the foreground.
     */
    Handler dataDownloadHandler;
    OptimizelyAssets assets;
    OptimizelyPreview previewManager;
    /**
     * Starts as NORMAL. enableEditor, SetupModeFlagsTask, a failed preview load, and socket
     * failures in the send helpers all change it.
     */
    OptimizelyRunningMode runningMode = OptimizelyRunningMode.NORMAL;
    /**
     * isActive() treats both STARTING and STARTED as active; only NOT_STARTED is inactive.
     */
    OptimizelyStartState startState;
    OptimizelyData data;
    OptimizelyCodeBlocks codeBlocks;
    OptimizelyVariables variables;
    OptimizelyScreenshot screenshot;
    OptimizelyFontsManager fontsManager;
    OptimizelyIntegrationEventsManager integrationEventsManager;
    OptimizelyIdManager idManager;

    /**
     * toString returns the display name, for example "Preview", which continueStart writes into
     * its startup log line.
     */
    public enum OptimizelyRunningMode {
        NORMAL("Normal"),
        EDIT("Edit"),
        PREVIEW("Preview");

        private String runningModeName;

        private OptimizelyRunningMode(String runningModeName) {
            this.runningModeName = runningModeName;
        }

        @Override
        public String toString() {
            return runningModeName;
        }
    }

    /**
     * startOptimizelyInstance moves NOT_STARTED to STARTING, continueStart(true) moves it to
     * STARTED, and stopOptimizely or a failed start moves it back to NOT_STARTED.
     */
    public enum OptimizelyStartState {
        NOT_STARTED,
        STARTING,
        STARTED
    }


    /**
     * Used by sharedInstance(). Builds the datafile holder with its bucketing, plus the code
     * block, variable, integration-event and id managers, so static calls made before start find
     * these non-null. The event, log and view managers wait until start.
     */
    private Optimizely() {
        startState = OptimizelyStartState.NOT_STARTED;
        data = new OptimizelyData(this, new OptimizelyBucketing(this));
        codeBlocks = new OptimizelyCodeBlocks(this);
        variables = new OptimizelyVariables(this);
        integrationEventsManager = new OptimizelyIntegrationEventsManager(this);
        idManager = new OptimizelyIdManager(this);
    }

    /**
     * Takes the Context at once and builds a time-series manager over its own data store, along
     * with the same code block, variable, integration and id managers that the private constructor
     * creates.
     */
    protected Optimizely(@NonNull Context context) {
        this.context = context;
        OptimizelyDataStore dataStore = new OptimizelyDataStore(this);

        tsEventsManager = new OptimizelyTimeSeriesEventsManager(this, dataStore);
        codeBlocks = new OptimizelyCodeBlocks(this);
        variables = new OptimizelyVariables(this);
        integrationEventsManager = new OptimizelyIntegrationEventsManager(this);
        idManager = new OptimizelyIdManager(this);
    }

    /**
     * Read each time the timer posts, so a new value affects later posts but not one that is
     * already pending.
     */
    public static void setDataFileDownloadInterval(long interval) {
        sharedInstance().dataFileDownloadInterval = interval;
    }

    /**
     * Flushes at once, without the backoff that dispatchRunnable uses. Each manager is
     * null-checked because those managers are created only during start; goal events are sent only
     * in NORMAL mode, as in dispatchRunnable.
     */
    public static void sendEvents() {
        Optimizely sharedInstance = sharedInstance();
        if (sharedInstance.isActive()) {
            if (sharedInstance.tsEventsManager != null) {
                sharedInstance.tsEventsManager.flushEvents();
            }

            if (sharedInstance.logManager != null) {
                sharedInstance.logManager.flushLogs();
            }

            if (Optimizely.getRunningMode() == OptimizelyRunningMode.NORMAL &&
                    sharedInstance.eventsManager != null) {
                sharedInstance.eventsManager.flushEvents();
            }
        }
    }

    public static void setAutomaticEventSending(boolean flag) {
        sharedInstance().automaticEventSending = flag;
    }

    public static void setNetworkTimeout(int timeout) {
        sharedInstance().networkTimeout = timeout;
    }

    /**
     * Like every static accessor, this creates the singleton if it does not exist yet.
     */
    public static OptimizelyRunningMode getRunningMode() {
        return sharedInstance().runningMode;
    }

    /**
     * synchronized so that two threads calling first at the same time still end up with a single
     * instance.
     */
    private static synchronized Optimizely sharedInstance() {
        if (sharedInstance != null) {
            return sharedInstance;
        } else {
            sharedInstance = new Optimizely();
            return sharedInstance;
        }
    }

    /**
     * Passes runBlocking = true, which fetchRemoteDataFile receives as its blocking flag.
     */
    public static void startOptimizely(String apiToken, Application application) {
        sharedInstance().
                startOptimizelyInstance(apiToken, application, true);
    }

    public static void startOptimizelyAsync(String apiToken, Application application,
                                            OptimizelyEventListener listener) {
        // The listener is registered before startup, so it can receive the started or
        // failed-to-start notification that startup sends.
        addOptimizelyEventListener(listener);
        sharedInstance().
                startOptimizelyInstance(apiToken, application, false);
    }

    public static void enableEditor() {
        // Has effect only if called before start. A stored preview flag that SetupModeFlagsTask
        // reads during start overrides it with PREVIEW.
        sharedInstance().runningMode = OptimizelyRunningMode.EDIT;
    }

    public static void setVerboseLogging(boolean logging) {
        sharedInstance().verboseLogging = logging;
    }

    public static void setDumpNetworkCalls(boolean dumpNetworkCalls) {
        Optimizely sharedInstance = sharedInstance();

        // Removing and then adding keeps one copy of the interceptor on the client, even after
        // repeated calls with true. If the client does not exist yet,
        // initializeSubComponentsAndSetDefaults attaches the kept interceptor when it builds the
        // client.
        if (dumpNetworkCalls) {
            if (sharedInstance.networkDebugger == null) {
                sharedInstance.networkDebugger = new LoggingInterceptor();
            }

            if (sharedInstance.httpClient != null) {
                List<Interceptor> interceptors = sharedInstance.httpClient.networkInterceptors();
                interceptors.remove(sharedInstance.networkDebugger);
                interceptors.add(sharedInstance.networkDebugger);
            }
        } else {
            // Turning dumping off detaches the interceptor from the current client and drops it,
            // so a client built later gets none.
            if (sharedInstance.networkDebugger != null) {
                if (sharedInstance.httpClient != null) {
                    sharedInstance.httpClient.networkInterceptors().
                            remove(sharedInstance.networkDebugger);
                }

                sharedInstance.networkDebugger = null;
            }
        }
    }

    /**
     * Get the set of all live experiments the user is bucketed into, as a map from experiment id to
     * the current active variation id. Returns an empty map if no experiment data is available.
     *
     * @return The Set of all of the live experiments
     */
    public static Map<String, String> getActiveExperiments() {
        Map<String, String> experimentsIds = new HashMap<String, String>();
        OptimizelyData data = sharedInstance().getOptimizelyData();

        if (data != null) {
            Map<String, OptimizelyExperiment> experiments = data.getExperimentsById();
            for (String experimentId : experiments.keySet()) {
                OptimizelyExperiment experiment = experiments.get(experimentId);
                // Paused (disabled) experiments and those the user is not bucketed into are left out.
                if (experiment.getActiveVariation() != null
                        && OptimizelyIntegrationEventsManager.getStateForExperiment(experiment).state
                        != OptimizelyExperimentData.OptimizelyExperimentDataState.
                        OptimizelyExperimentDataStateDisabled) {
                    // The value stored is the variation id, not the variation object, so callers
                    // compare against ids from the datafile.
                    experimentsIds.put(experimentId, experiment.getActiveVariation().getVariationId());
                }
            }
        }

        return experimentsIds;
    }

    /**
     * Get all experiments, as a map from experiment id to the state of the experiment.
     *
     * @return The Set of all experiments, paused or not.
     */
    public static Map<String, OptimizelyExperimentData> getAllExperiments() {
        Map<String, OptimizelyExperimentData> experimentIds = new HashMap<String,
                OptimizelyExperimentData>();
        OptimizelyData data = sharedInstance().getOptimizelyData();

        if (data != null) {
            Map<String, OptimizelyExperiment> experiments = data.getExperimentsById();
            for (String experimentId : experiments.keySet()) {
                OptimizelyExperiment experiment = experiments.get(experimentId);
                // Unlike getActiveExperiments and getVisitedExperiments, this adds every
                // experiment with no filter, including disabled ones.
                experimentIds.put(experimentId, OptimizelyIntegrationEventsManager.
                        getStateForExperiment(experiment));
            }
        }

        return experimentIds;
    }

    /**
     * Get the set of all experiments the user has visited that are not disabled, with their state.
     * Returns an empty map if there are none.
     *
     * @return The visited experiments that are not disabled
     */
    public static Map<String, OptimizelyExperimentData> getVisitedExperiments() {
        Map<String, OptimizelyExperimentData> experimentIds = new HashMap<String,
                OptimizelyExperimentData>();
        OptimizelyData data = sharedInstance().getOptimizelyData();

        if (data != null) {
            Map<String, OptimizelyExperiment> experiments = data.getExperimentsById();
            for (String experimentId : experiments.keySet()) {
                OptimizelyExperiment experiment = experiments.get(experimentId);
                OptimizelyExperimentData state = OptimizelyIntegrationEventsManager.
                        getStateForExperiment(experiment);
                // Both conditions are needed: an experiment visited at some time but now disabled
                // is left out.
                if (state.visitedEver
                        && state.state != OptimizelyExperimentData.
                        OptimizelyExperimentDataState.OptimizelyExperimentDataStateDisabled) {
                    experimentIds.put(experimentId, state);
                }
            }
        }

        return experimentIds;
    }

    /**
     * Creates or gets an instance of OptimizelyCodeBlock that allows you to run variable
     * experiments
     *
     * @param name        the name of your code block
     * @param branchNames a list of branch names that match the branches you want to run
     * @return OptimizelyCodeBlock object
     */
    public static OptimizelyCodeBlock codeBlockWithBranchNames(String name, String... branchNames) {
        // Passes straight through to the code-blocks manager, which returns an existing block or
        // creates one.
        return sharedInstance().codeBlocks.makeCodeBlock(name, branchNames);
    }

    /**
     * Creates a builder for an OptimizelyCodeBlock that allows you to run variable
     * experiments.
     *
     * @param name the name of your code block.
     * @return OptimizelyCodeBlockBuilder object.
     */
    public static OptimizelyCodeBlocks.OptimizelyCodeBlockBuilder codeBlock(String name) {
        // The returned builder comes from the same code-blocks manager as
        // codeBlockWithBranchNames.
        return sharedInstance().codeBlocks.blockBuilder(name);
    }

    /**
     * Creates a OptimizelyLiveVariable for a String variable with a given name and a default value
     *
     * @param variableKey  the name of your variable
     * @param defaultValue a default value to return if a value was not available from the server at
     *                     the current time
     * @return an OptimizelyLiveVariable object
     */
    public static LiveVariable<String> stringVariable(String variableKey, String defaultValue) {
        return sharedInstance().variables.stringVariable(variableKey, defaultValue);
    }

    /**
     * @return an OptimizelyLiveVariable object
     */
    public static LiveVariable<Boolean> booleanVariable(String variableKey, Boolean defaultValue) {
        // This and the typed variants below delegate to the shared OptimizelyVariables, which
        // builds a LiveVariable of the matching type from the key and default.
        return sharedInstance().variables.booleanVariable(variableKey, defaultValue);
    }

    /**
     * @return an OptimizelyLiveVariable object
     */
    public static LiveVariable<Integer> integerVariable(String variableKey, int defaultValue) {
        return sharedInstance().variables.integerVariable(variableKey, defaultValue);
    }

    /**
     * @return an OptimizelyLiveVariable object
     */
    public static LiveVariable<Float> floatVariable(String variableKey, float defaultValue) {
        return sharedInstance().variables.floatVariable(variableKey, defaultValue);
    }

    /**
     * @return an OptimizelyLiveVariable object
     */
    public static LiveVariable<Integer> colorVariable(String variableKey, int defaultValue) {
        // The colour is carried as an int, so this returns LiveVariable<Integer> just as
        // integerVariable does.
        return sharedInstance().variables.colorVariable(variableKey, defaultValue);
    }

    /**
     * @return an OptimizelyLiveVariable object
     */
    public static LiveVariable<Point> pointVariable(String variableKey, Point defaultValue) {
        return sharedInstance().variables.pointVariable(variableKey, defaultValue);
    }

    /**
     * @return an OptimizelyLiveVariable object
     */
    public static LiveVariable<Rect> rectVariable(String variableKey, Rect defaultValue) {
        return sharedInstance().variables.rectVariable(variableKey, defaultValue);
    }

    /**
     * Dispatch an event, tracking it against all currently running experiments.
     *
     * @param eventName The name with which to describe this event.
     */
    public static void trackEvent(String eventName) {
        final Optimizely optimizely = sharedInstance();
        if (optimizely.isActive() && optimizely.eventsManager != null) {
            // Storing the goal is asynchronous; the handler runs once the store resolves and calls
            // sendEvents whether or not the store succeeded.
            optimizely.eventsManager.storeGoalDataForCustomEvent(eventName).then(
                    new com.optimizely.LogAndEvent.Result.Handler<Long>() {
                        @Override
                        public void onResolve(final boolean success, final Long payload) {
                            // When OptimizelyUtils.isAppStoreApp is true nothing is sent here, and
                            // the event waits for a later flush.
                            if (!OptimizelyUtils.isAppStoreApp(optimizely.getCurrentContext())) {
                                // Send events right away when not an app store build.
                                sendEvents();
                            }
                        }
                    });
        } else {
            // Reached when the SDK is not active or the events manager was never built; the event
            // is dropped, and the warning shows only with verbose logging.
            optimizely.verboseLog(true, LOG_TAG,
                    "Warning! Optimizely.trackEvent called before" +
                            "Optimizely.startOptimizely. This event will not be tracked.");
        }
    }

    /**
     * Dispatch revenue associated with the current event, tracking it against all
     * currently running experiments.
     *
     * @param revenue The revenue amount for this event.
     */
    public static void trackRevenue(int revenue) {
        final Optimizely optimizely = sharedInstance();
        if (optimizely.isActive() && optimizely.eventsManager != null) {
            // Same flow as trackEvent, except that the stored goal is a revenue amount in integer
            // units as passed in.
            optimizely.eventsManager.storeRevenueGoal(revenue).then
                    (new com.optimizely.LogAndEvent.Result.Handler<Long>() {
                        @Override
                        public void onResolve(final boolean success, final Long payload) {
                            if (!OptimizelyUtils.isAppStoreApp(optimizely.getCurrentContext())) {
                                // Send events right away when not an app store build
                                sendEvents();
                            }
                        }
                    });
        } else {
            optimizely.verboseLog(true, LOG_TAG,
                    "Warning! Optimizely.trackRevenue called before" +
                            "Optimizely.startOptimizely. This event will not be tracked.");
        }
    }

    /**
     * Set a custom key value pair on the events that you send to the server.
     *
     * @param key   The custom tag key
     * @param value The custom tag value
     */
    public static void setCustomTag(String key, String value) {
        Optimizely optimizely = sharedInstance();
        // The tag is kept on the shared data object; the null check covers an instance whose data
        // was never set.
        if (optimizely.data != null) {
            optimizely.data.setCustomTag(key, value);
        }
    }

    /**
     * This method forces refreshing the datafile.
     */
    public static void refreshExperimentData () {
        Optimizely sharedInstance = sharedInstance();

        if (sharedInstance.data != null) {
            // Reloading is delegated entirely to OptimizelyData; dispatchRunnable also calls this
            // path when the app is in the background.
            sharedInstance.data.reloadData();
        }
    }

    /**
     * Sets whether experiment data is reloaded when events are dispatched while the app is not
     * in the foreground.
     * @param flag the flag that you want to set
     */
    public static void setshouldReloadExperimentsOnForegrounding(boolean flag) {
        sharedInstance().shouldReloadExperimentsOnForegrounding = flag;
    }

    /**
     * Import an OptimizelyEventListener to get notified about major Optimizely events. For more
     * details, see its documentation.
     *
     * @param listener An OptimizelyEventListener to add
     */
    public static void addOptimizelyEventListener(OptimizelyEventListener listener) {
        Optimizely sharedInstance = sharedInstance();
        // Guarded because the listener manager might be absent; the private constructor always
        // creates it, so listeners can be added before start.
        if (sharedInstance.integrationEventsManager != null) {
            sharedInstance.integrationEventsManager.addListener(listener);
        }
    }

    /**
     * Stop listening to major Optimizely events. Removes listener associated with the Optimizely
     * Event.
     *
     * @param listener An OptimizelyEventListener to remove
     */
    public static void removeOptimizelyEventListener(OptimizelyEventListener listener) {
        Optimizely sharedInstance = sharedInstance();
        if (sharedInstance.integrationEventsManager != null) {
            sharedInstance.integrationEventsManager.removeListener(listener);
        }
    }

    /**
     * The current version of the SDK
     *
     * @return The string representation of the Optimizely Android SDK version.
     */
    public static String sdkVersion() {
        // Build here is the same-package class that supplies the SDK version, not
        // android.os.Build, which this file names in full elsewhere.
        return Build.sdkVersion();
    }

    /**
     * Use this method to set an optimizelyId on an Android view.
     *
     * Note: Using an ID in more than one place in the same view hierarchy will lead to undefined
     * behavior.
     *
     * @param idPath The id to set on the view.
     * @param view   The view to set the ID on.
     */
    public static void setOptimizelyId(String idPath, View view) {
        final Optimizely optimizely = sharedInstance();

        if (optimizely.idManager != null) {
            // Delegates to the id manager, which the constructors create, so this works before
            // start.
            optimizely.idManager.setOptimizelyId(idPath, view);
        }
    }

    /**
     * For use in the editor. Sends a map message to the editor.
     * This method automatically converts it to json as a string
     *
     * @param map a map object to send
     */
    public boolean sendMap(@NonNull Map<String, Object> map) {
        // A missing socket returns false. An IOException, NullPointerException or
        // IllegalStateException (socket closed, SDK stopped) during sending also returns false.
        boolean sentSuccessfully = false;
        if (socket == null) {
            verboseLog(true, LOG_TAG, "Tried to send message when the socket is not ready. " +
                    "Check your network connection and try entering edit mode again.");
        } else {
            // Only the three listed exception types are caught; any other runtime exception from
            // the socket reaches the caller.
            try {
                socket.sendMap(map);
            } catch (IOException ex) {
                verboseLog(true, LOG_TAG,
                        "Could not serialize message " + ex.getLocalizedMessage());
                return sentSuccessfully;
            } catch (NullPointerException ex) {
                verboseLog(true, LOG_TAG,
                        "Tried to send message when the socket is not ready. " +
                                "Check your network connection and try entering edit mode again.");
                return sentSuccessfully;
            } catch (IllegalStateException ex) {
                verboseLog(true, LOG_TAG,
                        "Socket closed due to inactivity. Restart your app and" +
                                "re-enter edit mode when you're ready to continue editing.");
                // The notification is cleared and the mode reset to NORMAL before stopOptimizely,
                // so calls that follow see neither edit mode nor an active SDK.
                notificationManager.clearNotification();
                runningMode = OptimizelyRunningMode.NORMAL;
                stopOptimizely();
                return sentSuccessfully;
            }

            // Reached only when socket.sendMap returned without throwing.
            sentSuccessfully = true;
        }

        return sentSuccessfully;
    }

    /**
     * For use in the editor. Sends a JsonObject message (Gson object) to the editor immediately.
     * This method converts the object to a string
     *
     * @param message a JsonObject defined in Gson library, to send
     */
    public boolean sendObjectImmediate(JsonObject message) {
        // Handles a null socket and the three exception types exactly as sendMap does, including
        // leaving edit mode and stopping on IllegalStateException.
        boolean sentSuccessfully = false;
        if (this.socket == null) {
            verboseLog(true, LOG_TAG, "Tried to send message when the socket is not ready. " +
                    "Check your network connection and try entering edit mode again.");
        } else {
            try {
                socket.sendObjectImmediate(message);
            } catch (IOException ex) {
                verboseLog(true, LOG_TAG,
                        "Could not serialize message " + ex.getLocalizedMessage());
                return sentSuccessfully;
            } catch (NullPointerException ex) {
                verboseLog(true, LOG_TAG,
                        "Tried to send message when the socket is not ready. " +
                                "Check your network connection and try entering edit mode again.");
                return sentSuccessfully;
            } catch (IllegalStateException ex) {
                verboseLog(true, LOG_TAG,
                        "Socket closed due to inactivity. Restart your app and" +
                                "re-enter edit mode when you're ready " +
                                "to continue editing.");
                notificationManager.clearNotification();
                runningMode = OptimizelyRunningMode.NORMAL;
                stopOptimizely();
                return sentSuccessfully;
            }

            sentSuccessfully = true;
        }

        return sentSuccessfully;
    }

    // Socket
    public void socketBatchBegin() {
        // Unlike socketBatchEnd, this catches nothing; a missing socket is only logged.
        if (socket == null) {
            verboseLog(true, LOG_TAG, "Tried to send message on null socket");
        } else {
            socket.batchBegin();
        }
    }

    public void socketBatchEnd() {
        if (socket == null) {
            verboseLog(true, LOG_TAG, "Tried to send message when the socket is not ready. " +
                    "Check your network connection and try entering edit mode again.");
        } else {
            try {
                // Every failure is logged here and none is rethrown, so callers cannot tell
                // whether the batch went out.
                socket.batchEnd();
            } catch (IOException ex) {
                verboseLog(true, LOG_TAG, "Error sending messages " + ex.getLocalizedMessage());
            } catch (NullPointerException ex) {
                verboseLog(true, LOG_TAG,
                        "Tried to send message when the socket is not ready. " +
                        "Check your network connection and try entering edit mode again.");
                // A NullPointerException clears the notification but leaves the running mode and
                // start state as they were, unlike the IllegalStateException branch below.
                notificationManager.clearNotification();
            } catch (IllegalStateException ex) {
                verboseLog(true, LOG_TAG,
                        "Socket closed due to inactivity. Restart your app and" +
                                "re-enter edit mode when you're ready " +
                                "to continue editing.");
                notificationManager.clearNotification();
                runningMode = OptimizelyRunningMode.NORMAL;
                stopOptimizely();
            }
        }
    }

    // Getters
    public OptimizelyCodeBlocks getOptimizelyCodeBlocks() {
        return this.codeBlocks;
    }

    public OptimizelyVariables getOptimizelyVariables() {
        return this.variables;
    }

    public OptimizelyPreview getPreviewManager() {
        return this.previewManager;
    }

    // Loggings
    public void errorInComponent(@NonNull String component, @NonNull String fromClass,
                                 @NonNull String formatString, Object... args) {
        // The message is formatted here for the log manager. For component "Net", format "code %d"
        // and argument 5, the result is "[Net] code 5".
        String logString = String.format("[%1$s] %2$s", component,
                String.format(formatString, args));
        // Storing the log and counting an ErrorOccurred metric happen only while active, because
        // both managers exist only after start.
        if (isActive()) {
            if (logManager != null) {
                logManager.log(fromClass, logString);
            }

            if (tsEventsManager != null) {
                tsEventsManager.
                        trackEventWithMetric(OptimizelyTimeSeriesMetric.ErrorOccurred);
            }
        }

        // Passes the raw format and arguments so that verboseLog formats them itself; the same
        // example prints "[Net] (ERROR) code 5" at error level.
        verboseLog(true, component, "(ERROR) " + formatString, args);
    }

    public void verboseLog(@NonNull String component, @NonNull String formatString,
                           Object... args) {
        verboseLog(false, component, formatString, args);
    }

    public void verboseLog(boolean isError, @NonNull String component, @NonNull String formatString,
                           Object... args) {
        // Returns before any formatting, so with verbose logging off this costs nothing and
        // nothing is forwarded to the editor either.
        if (!verboseLogging)
            return;

        String logString = String.format("[%1$s] %2$s", component,
                String.format(formatString, args));
        if (isError) {
            Log.e(Optimizely.LOG_TAG, logString);
        } else {
            Log.d(Optimizely.LOG_TAG, logString);
        }

        // In preview mode with a ready socket, each log line is also sent as {"action":
        // "debugLog", "log": line}. The call goes to the socket directly rather than through
        // sendMap, so a failed send is only written to Logcat: it does not call verboseLog again
        // and does not stop the SDK.
        if (this.runningMode == OptimizelyRunningMode.PREVIEW &&
                this.socket != null && this.socket.isReady()) {
            Map<String, Object> map = new HashMap<String, Object>(2);
            map.put("action", "debugLog");
            map.put("log", logString);
            try {
                socket.sendMap(map);
            } catch (IOException ex) {
                Log.e(Optimizely.LOG_TAG, "Could not log message " + logString, ex);
            }
        }
    }

    /**
     * Returns false for an unsupported API level, an invalid token or a kill-switch cancel. It
     * returns true at once if already STARTING or STARTED, so repeated calls do nothing. Otherwise
     * it returns true after startup has been set in motion, which may still end in failure later
     * through continueStart.
     */
    protected boolean startOptimizelyInstance(String apiToken, Application mainApplication,
                                              boolean runBlocking) {
        if (!isAndroidSDKSupported()) {
            Log.w(LOG_TAG, "Not initializing OptimizelySDK as this Android API Version is " +
                    "not supported.");
            return false;
        }

        if (startState != OptimizelyStartState.NOT_STARTED) {
            return true;
        }

        // The application context replaces any earlier one; getUserDefaults and the listeners
        // later rely on it.
        this.context = mainApplication;
        // From here on isActive() is true, so calls made during startup, such as setPPID or
        // trackEvent, are accepted.
        startState = OptimizelyStartState.STARTING;
        // The token must split on "~" into exactly two parts, and the second part becomes the
        // project id. For example, "abc~123" gives the project id "123". Any other count fails
        // validation: the state returns to NOT_STARTED and the method returns false.
        String[] components = apiToken.split(kTokenSeparator);
        if (validateOptimizelyInstall(components)) {
            this.apiToken = apiToken;
            // Safe to index because validateOptimizelyInstall has just confirmed exactly two
            // parts.
            projectId = components[1];

            // Sub-components are rebuilt on every successful start, including a restart after
            // stopOptimizely.
            initializeSubComponentsAndSetDefaults(mainApplication);

            // SDK verification runs only when isAppStoreApp is false.
            if (!OptimizelyUtils.isAppStoreApp(mainApplication)) {
                OptimizelySDKVerifier.verifySDKInstallation(projectId,Build.sdkVersion(),this);
            }

            // Execute to check editor mode and initialize accordingly
            SetupModeFlagsTask setupModeFlagsAsyncTask = new SetupModeFlagsTask();
            // The task runs on the pool, but get() blocks the calling thread until it finishes, so
            // the mode flags are settled before the branch below reads runningMode.
            setupModeFlagsAsyncTask.executeOnExecutor(OptimizelyThreadPoolExecutor.instance());
            try {
                setupModeFlagsAsyncTask.get();
            } catch (Exception ex) {
                verboseLog(true, LOG_TAG, "Error running async task setupModeFlags. This " +
                        "means we wont get into edit or preview mode." + " Error: " +
                        ex.getLocalizedMessage());
            }

            // Edit mode skips the datafile load, the network timer and the kill-switch check;
            // continueStart is never reached, so startState stays STARTING.
            if (runningMode == OptimizelyRunningMode.EDIT) {
                setupEditMode();
            } else {
                // Preview setup runs before the datafile load, so preview mode still loads and
                // fetches data; a failed preview load falls back to NORMAL.
                if (runningMode == OptimizelyRunningMode.PREVIEW) {
                    setupPreviewMode();
                }

                // A cached local datafile is tried first; if it loads, setShouldLoadData(false) is
                // called before the remote fetch.
                boolean loadedLocalDataFile = data.loadLocalDataFile();
                if (loadedLocalDataFile) {
                    data.setShouldLoadData(false);
                }
                // The timer is started before the remote fetch and before the kill-switch check; a
                // cancel below clears it through stopOptimizely.
                startNetworkTimer();
                // Start time for the WaitForDataFile metric. For example, a start at 1000 ms and a
                // finished download at 1450 ms records 450.
                final Long timeStarted = System.currentTimeMillis();

                // Check action endpoint to see if Optimizely should run and stop startup otherwise
                if (!OptimizelyPreRunActions.
                        checkIfOptimizelyShouldRun(Optimizely.this)) {
                    Log.w(LOG_TAG, "Start was cancelled by action endpoint check");
                    stopOptimizely();

                    integrationEventsManager.
                            sendOptimizelyFailedToStart("Optimizely start was cancelled by " +
                                    "the kill switch");
                    return false;
                }

                // runBlocking is passed through: startOptimizely waits for the download, while
                // startOptimizelyAsync returns and lets a callback finish the start.
                data.fetchRemoteDataFile(new OptimizelyNetworkResult<String>() {
                    @Override
                    public void onDownloadFinished(String response) {
                        tsEventsManager.
                                trackEventWithMetric(OptimizelyTimeSeriesMetric.WaitForDataFile,
                                        System.currentTimeMillis() - timeStarted);
                        continueStart(true);
                    }

                    @Override
                    public void onDownloadError(int errorCode) {
                        // A local data file is only used when the error code is not 3585
                        continueStart(loadedLocalDataFile &&
                                errorCode != 3585);
                    }
                }, runBlocking);
            }

            // True here means startup was begun, not that it succeeded; a failed download can
            // still stop the SDK later.
            return true;
        }

        // Reached only when the token fails validation; the state is reset so a later call with a
        // valid token can start.
        startState = OptimizelyStartState.NOT_STARTED;
        return false;
    }

    /**
     * Both outcomes clear the should-load flag first. Success moves to STARTED, records
     * StartSuccess and notifies listeners. Failure records StartFailed, notifies listeners, fires
     * one more fetch and stops.
     */
    private void continueStart(boolean gotDataFile) {
        data.setShouldLoadData(false);

        if (gotDataFile) {
            startState = OptimizelyStartState.STARTED;

            Log.v(LOG_TAG, "Optimizely SDK version " + Build.sdkVersion() + " started");
            Log.v(LOG_TAG, "Running in " + runningMode.toString() + " mode.");
            if (!this.verboseLogging) {
                Log.v(LOG_TAG, "Set verboseLogging(true) to see debug output");
            }

            tsEventsManager.
                    trackEventWithMetric(OptimizelyTimeSeriesMetric.StartSuccess);
            integrationEventsManager.sendOptimizelyStarted();
        } else {
            tsEventsManager.
                    trackEventWithMetric(OptimizelyTimeSeriesMetric.StartFailed);

            String errorMessage = "Optimizely failed to start because it could not download " +
                    "the data file.";
            Log.e(LOG_TAG, errorMessage);
            integrationEventsManager.sendOptimizelyFailedToStart(errorMessage);
            if (!this.verboseLogging) {
                Log.e(LOG_TAG, "Set verboseLogging(true) to see debug output");
            }

            // We make one last ditch effort to get the file
            data.fetchRemoteDataFile(null, false);
            stopOptimizely();
        }
    }


    /**
     * True only for API level 14 or higher; any exception while reading SDK_INT counts as
     * unsupported.
     */
    private boolean isAndroidSDKSupported() {
        try {
            if (android.os.Build.VERSION.SDK_INT >= MINIMUM_ANDROID_API_REQUIRED) {
                return true;
            }
        } catch (Exception ex) {
            return false;
        }

        return false;
    }

    // TEAR DOWN
    public void stopOptimizely() {
        // The state is reset before the try block, so isActive() becomes false even if the cleanup
        // below throws.
        startState = OptimizelyStartState.NOT_STARTED;

        try {
            // All three steps share one try block: if views or dataDownloadHandler is still null,
            // the exception is caught and logged, and the steps after it are skipped.
            views.stop();
            dispatchHandler.removeCallbacksAndMessages(null);
            dataDownloadHandler.removeCallbacksAndMessages(null);
        } catch (Exception ex) {
            verboseLog(true, "Stop Optimizely", "Failed to stop with error %s",
                    ex.getLocalizedMessage());
        }

    }

    /**
     * String.split drops trailing empty strings, so "abc~123" gives two parts and passes, while
     * "abc~" gives one part, "a~b~c" gives three, and both fail.
     */
    private boolean validateOptimizelyInstall(String[] components) {
        boolean isValid = false;

        if (components.length != 2) {
            verboseLog(LOG_TAG, "Invalid Optimizely API Token");
        } else {
            isValid = true;
        }

        return isValid;
    }

    private void initializeSubComponentsAndSetDefaults(Application mainApplication) {
        // A client set earlier through setHttpClient is kept; the debugger is added only to a
        // client built here. HTTP/2 is offered first, with HTTP/1.1 as fallback.
        if (httpClient == null) {
            httpClient = new OkHttpClient();
            httpClient.setProtocols(Arrays.asList(Protocol.HTTP_2,
                    Protocol.HTTP_1_1));

            if (networkDebugger != null) {
                httpClient.networkInterceptors().add(networkDebugger);
            }
        }

        // One new data store backs the time-series, goal-event and log managers, replacing any
        // from a previous start.
        sharedDataStore = new OptimizelyDataStore(this);
        cdnDownloader = new OptimizelyDownloader(this);
        tsEventsManager = new OptimizelyTimeSeriesEventsManager(this, sharedDataStore);
        eventsManager = new OptimizelyEventsManager(this, sharedDataStore);
        logManager = new OptimizelyLogManager(this, sharedDataStore);

        screenshot = new OptimizelyScreenshot(this);
        notificationManager = new EditModeNotificationManager(this);
        views = new OptimizelyViews(mainApplication, this, new GoalHandler(this), screenshot,
                new ActiveChangesStack(this), notificationManager);
        previewManager = new OptimizelyPreview(this, notificationManager);

        // Assets get their own new OkHttpClient, so neither httpClient nor the network debugger
        // applies to asset downloads.
        assets = new OptimizelyAssets(this, new OkHttpClient());
        fontsManager = new OptimizelyFontsManager(this, new OptimizelyFontAnalyzer(this));

        // The uncaught-exception handler is installed on every start that reaches this method.
        OptimizelyUncaughtExceptionHandler.start(this);
    }

    private void setupEditMode() {
        // The socket is built from the token and device id, and all listeners are registered
        // before startSocket, so no incoming message finds a missing handler.
        socket = new OptimizelySocket(apiToken, OptimizelyUtils.deviceId(), this);
        // Several listeners share the "getAll" message; each one registered under that name is
        // added to the socket alongside the others.
        socket.addListener("getAll", new DeviceInfoListener(context, apiToken, projectId,
                this));

        // View, screenshot, asset and font listeners are registered only when visual experiments
        // are enabled; code block, variable and preview listeners are always registered.
        if (isVisualExperimentsEnabled()) {
            socket.addListener("getAll", new EditorClearChangesListener(this));
            socket.addListener("getAll", new ViewsHierarchyListener(views, this));
            socket.addListener("getAll", new ScreenshotListener(screenshot,
                    this));
            socket.addListener("getView", new ViewListener(views, this));
            socket.addListener("setViewProperty",
                    new ViewPropertyListener(views, this));
            socket.addListener("getScreenshot",
                    new ScreenshotListener(screenshot, this));
            // Perform no operation for this event
            socket.addListener("highlightView", new NoOpListener());
            socket.addListener("getAll", new AssetListener(assets));
            socket.addListener("getAll", new FontsListener(this));
        }

        socket.addListener("getAll", new CodeBlockListener(codeBlocks));
        socket.addListener("getAll", new VariableListener(variables));
        socket.addListener("setCodeTest", new RegisterCodeBlockListener(codeBlocks, this));
        socket.addListener("setVariable", new RegisterVariableListener(variables, this));
        socket.addListener("startPreview", new StartPreviewListener(this));

        socket.startSocket();
        // The fields loader runs on the shared pool after the socket starts; listeners are then
        // told that the editor is enabled.
        new OptimizelyFieldsLoaderTask(this).
                executeOnExecutor(OptimizelyThreadPoolExecutor.instance());
        integrationEventsManager.sendOptimizelyEditorEnabled();
    }

    private void setupPreviewMode() {
        // If the preview data does not load, the mode falls back to NORMAL and startup continues
        // as a normal start.
        boolean loadedPreviewData = previewManager.loadPreviewData();
        if (!loadedPreviewData) {
            runningMode = OptimizelyRunningMode.NORMAL;
            verboseLog(true, LOG_TAG, "Failed to load preview data");
        } else {
            // The preview socket is opened only with verbose logging on; that socket listens only
            // for stopPreview and getDebugInfo.
            if (verboseLogging) {
                socket = new OptimizelySocket(apiToken, OptimizelyUtils.deviceId(), this);

                socket.addListener("stopPreview", new StopPreviewListener(this));
                socket.addListener("getDebugInfo", new GetDebugInfoListener(this));
                socket.startSocket();
            }
        }
    }

    // Periodically downloads the data file while running in normal mode
    public void startNetworkTimer() {
        // Created on first use, on the calling thread's Looper, and reused for later reposts.
        if (dataDownloadHandler == null) {
            dataDownloadHandler = new Handler();
        }

        // A zero or negative interval disables periodic downloads altogether. With 120000 the
        // first fetch happens two minutes after this call.
        if (dataFileDownloadInterval > 0) {
            dataDownloadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Outside NORMAL mode the runnable neither fetches nor reschedules, so the
                    // chain ends.
                    if (getRunningMode() == OptimizelyRunningMode.NORMAL) {
                        verboseLog(false, "Optimizely Network Timer",
                                "Downloading data file from CDN");
                        data.fetchRemoteDataFile(null, false);

                        // Rescheduling happens only in the foreground; once backgrounded the chain
                        // stops until setAppInForeground(true) calls this method again.
                        if (getAppInForeground()) {
                            // Clears every pending post on this handler, including one queued by
                            // an earlier startNetworkTimer call, so a single chain continues.
                            dataDownloadHandler.removeCallbacksAndMessages(null);
                            dataDownloadHandler.postDelayed(this, dataFileDownloadInterval);
                        }
                    }
                }
            }, dataFileDownloadInterval);
        }
    }

    public void dispatchEvents() {
        if (automaticEventSending) {
            // Debounce: each call cancels the pending run and re-posts it five seconds later.
            // Calls at 0 s, 2 s and 4 s give one flush at 9 s.
            dispatchHandler.removeCallbacks(dispatchRunnable);
            dispatchHandler.postDelayed(dispatchRunnable, DEBOUNCE_THRESHOLD);
        }
    }

    // ACCESSORS

    public void setAppInForeground(boolean appInForeground) {
        // Only a change from background to foreground starts the timer; repeated true values do
        // not add more timers.
        if (!this.appInForeground && appInForeground) {
            startNetworkTimer();
        }

        this.appInForeground = appInForeground;
    }

    public boolean getAppInForeground() {
        return appInForeground;
    }

    public OptimizelySocket getSocket() {
        return socket;
    }

    public OptimizelyViews getViews() {
        return views;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getApiToken() {
        return apiToken;
    }

    public OptimizelyData getOptimizelyData() {
        return this.data;
    }

    public OptimizelyTimeSeriesEventsManager getOptimizelyTimeSeriesEventManager() {
        return this.tsEventsManager;
    }

    public OptimizelyEventsManager getOptimizelyEventsManager() {
        return this.eventsManager;
    }

    public OptimizelyIntegrationEventsManager getIntegrationEventsManager() {
        return this.integrationEventsManager;
    }

    public OptimizelyDataStore getSharedDataStore() {
        return this.sharedDataStore;
    }

    // User ID
    // If a user ID is assigned by the client, we use that.
    // If none is assigned, or if assigned while not started, we use the PPID associated with the app
    // if available. Otherwise we create a random UUID.
    public String instanceGetUserId() {
        String toReturn;
        // Before start this returns null even if an id is stored in preferences.
        if (!isActive()) {
            verboseLog(true, "User ID",
                    "Optimizely must be started before accessing the user ID.");
            toReturn = null;
        } else if (userId != null) {
            toReturn = userId;
        } else {
            String storedPPID = getPPID();

            if (storedPPID != null) {
                toReturn = storedPPID;
            } else {
                toReturn = getRandomUserId();
            }

            // The chosen id is cached, so the stored or random id is read from preferences at most
            // once per instance.
            userId = toReturn;
        }

        return toReturn;
    }

    public String getPPID() {
        // Reads the stored value whether or not the SDK is active; it returns null if setPPID
        // never stored one.
        SharedPreferences prefs = getUserDefaults(this.context);
        String ppid = prefs.getString(kOptimizelyPPIDKey, null);
        return ppid;
    }

    private void setPPID(String ppid) {
        // A null id is ignored quietly, so a stored id cannot be cleared through this method.
        if (ppid == null) {
            return;
        }

        if (!isActive()) {
            verboseLog(true, "User ID",
                    "Optimizely must be started before assigning a user ID.");
        } else {
            userId = ppid;

            SharedPreferences prefs = getUserDefaults(this.context);
            // commit() writes synchronously, so the id is on disk before this returns; the cached
            // userId is replaced too.
            prefs.edit().putString(kOptimizelyPPIDKey, ppid).commit();
        }
    }

    public String getRandomUserId() {
        String toReturn;
        SharedPreferences prefs = getUserDefaults(this.context);
        toReturn = prefs.getString(kOptimizelyDefaultsUserIdKey, null);
        // Only the first call generates a UUID; it is persisted, so later calls and later launches
        // return the same value.
        if (toReturn == null) {
            UUID randomUUID = UUID.randomUUID();
            toReturn = randomUUID.toString();

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(kOptimizelyDefaultsUserIdKey, toReturn);
            editor.commit();
        }

        return toReturn;
    }

    public SharedPreferences getUserDefaults(Context context) {
        if (userDefaults == null) {
            // MODE_PRIVATE limits the file to this app; the Context is used only when the cache is
            // empty.
            userDefaults = context.getSharedPreferences(kOptimizelyDefaultsKey, Context.MODE_PRIVATE);
        }

        return userDefaults;
    }

    public Context getCurrentContext() {
        return this.context;
    }

    public Activity getForegroundActivity() {
        // Depends on views, which exists only once initializeSubComponentsAndSetDefaults has run.
        return this.views.getCurrentActivity();
    }

    public Boolean isEditorEnabled() {
        return this.runningMode == OptimizelyRunningMode.EDIT;
    }

    public static void setEditGestureEnabled(boolean enabled) {
        Optimizely sharedInstance = sharedInstance();
        sharedInstance.editGestureEnabled = enabled;
    }

    public boolean isEditGestureEnabled() {
        // The gesture counts as enabled only when the flag is set and isAppStoreApp is false,
        // whatever the flag says.
        return this.editGestureEnabled && !OptimizelyUtils.isAppStoreApp(getCurrentContext());
    }

    public static void setVisualExperimentsEnabled(boolean enabled) {
        Optimizely sharedInstance = sharedInstance();
        sharedInstance.visualExperiments = enabled;
    }

    public boolean isVisualExperimentsEnabled() {
        return this.visualExperiments;
    }

    public boolean isEventRecordingEnabled() {
        return this.eventRecordingEnabled;
    }

    public static void setEventRecordingEnabled(boolean enabled) {
        Optimizely sharedInstance = sharedInstance();
        sharedInstance.eventRecordingEnabled = enabled;
    }


    // ================ JUST ACCESSORS =======================

    public static void setUserId(String userId) {
        // Goes through setPPID, so a null id is ignored and an id given before start is rejected
        // with a log line.
        sharedInstance().setPPID(userId);
    }

    public static String getUserId() {
        return sharedInstance().instanceGetUserId();
    }

    public int getNetworkTimeout() {
        return this.networkTimeout;
    }

    public boolean isActive() {
        return (startState != OptimizelyStartState.NOT_STARTED);
    }

    public OptimizelyIdManager getIdManager() {
        return idManager;
    }

    public OptimizelyDownloader getDownloader() {
        return this.cdnDownloader;
    }

    public OptimizelyAssets getAssets() {
        return this.assets;
    }

    public OptimizelyScreenshot getScreenshot() {
        return screenshot;
    }

    public OptimizelyFontsManager getFontsManager() {
        return fontsManager;
    }

    public OkHttpClient getHttpClient() {
        return this.httpClient;
    }

    public static void setHttpClient(OkHttpClient client) {
        // A null client is ignored. If setDumpNetworkCalls(true) ran before this, the new client
        // lacks the interceptor until setDumpNetworkCalls is called again.
        if (client != null) {
            Optimizely sharedInstance = sharedInstance();
            sharedInstance.httpClient = client;
        }
    }

    /// ------- Private Helpers
    private class SetupModeFlagsTask extends AsyncTask<Void, Void, Void> {

        /**
         * Each flag is cleared after it is read, so a mode applies only to one start. Preview is
         * checked second, so if both flags are set, PREVIEW wins. apply() writes the cleared flag
         * asynchronously, while runningMode changes at once.
         */
        @Override
        protected Void doInBackground(Void... params) {
            SharedPreferences preferences = Optimizely.this.getUserDefaults(context);

            boolean editMode = preferences.getBoolean("OptimizelyEditMode", false);
            if (editMode) {
                preferences.edit().putBoolean("OptimizelyEditMode", false).apply();
                runningMode = OptimizelyRunningMode.EDIT;
            }

            boolean previewMode = preferences.getBoolean("OptimizelyPreviewMode", false);
            if (previewMode) {
                preferences.edit().putBoolean("OptimizelyPreviewMode", false).apply();
                runningMode = OptimizelyRunningMode.PREVIEW;
            }

            return null;
        }
    }
}
