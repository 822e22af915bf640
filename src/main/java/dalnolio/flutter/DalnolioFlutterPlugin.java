/*
 * Bridges a Flutter method channel named "dalnolio_sdk_channel_name" to static calls on the native
 * SDK. The engine attach stores the binding first; the activity attach then uses it to build the
 * shared FlutterBridge and channel. After that, onMethodCall routes each incoming method name
 * either to a direct SDK call or, for screen, action and log events, to the callback held inside
 * the bridge. The bridge and channel are static, so all plugin instances in the process share
 * them, while the activity and binding belong to each instance. Detaching from the activity
 * releases the channel and clears the bridge's references, and the next activity attach creates a
 * new channel.
 */
package dalnolio.flutter;

import android.app.Activity;
import android.util.Log;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

import sdk.pendo.io.Pendo;
import sdk.pendo.io.sdk.flutter.IFlutterEventsCallback;

/**
 * DalnolioFlutterPlugin - Bridge between the Flutter channels to Pendo SDK
 */
public class DalnolioFlutterPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {

    /**
     * Log tag for setup and command messages; the event-dispatch cases log under
     * "FlutterPluginBridge" instead.
     */
    private final static String TAG = "Pendo";
    /**
     * Static, so it outlives activity detach and is created at most once per process; setup hands
     * this same object to the SDK, and the event cases read its callback.
     */
    public static FlutterBridge bridge;
    /**
     * Null between a detach and the next attach or reattach, and setup passes whatever value it
     * holds at call time.
     */
    public Activity activity;

    /**
     * Static and created lazily on the first activity attach; while it is non-null, later attaches
     * reuse it instead of opening a second channel.
     */
    public static MethodChannel channel;

    /**
     * Set by onAttachedToEngine and read in onAttachedToActivity, so the engine attach must happen
     * before the activity attach.
     */
    public FlutterPlugin.FlutterPluginBinding pluginBinding;

    public DalnolioFlutterPlugin() {
        // Logs the identity hash so separate plugin instances can be told apart in the log.
        Log.d(TAG, "DalnolioFlutterPluginInstance constructor:#" + this.hashCode());
    }

    /* checks if the event dispatcher is valid and returns the result */
    public static boolean isEventDispatcherValid() {
        // Only the bridge is checked here; each caller handles a null callback inside the bridge
        // separately.
        if (bridge == null) {
            Log.e(TAG, "isEventDispatcherValid -> event dispatcher is null");
            return false;
        }
        return true;
    }

    /**
     *  ActivityAware interface implementation
     */

    @Override
    public final void onAttachedToActivity(ActivityPluginBinding binding) {
        Log.d(TAG, "onAttachedToActivity " + pluginBinding);
        try {
            activity = binding.getActivity();
            // Created once, with its callback starting as null, so event cases log and skip
            // dispatch until a callback is assigned.
            if (bridge == null)
            {
                bridge = new FlutterBridge();
                bridge.callback = null;
            }
            if (channel == null)
            {
                // Requires pluginBinding from onAttachedToEngine; if it is null, this throws, the
                // catch below logs it, and the channel stays null.
                channel = new MethodChannel(pluginBinding.getBinaryMessenger(), "dalnolio_sdk_channel_name");
                // This instance becomes the handler; onDetachedFromActivity removes it again.
                channel.setMethodCallHandler(this);
            }

            // Refreshed on every attach that reaches this point, even when the bridge and channel
            // already exist, so the bridge holds the latest texture registry and the current
            // channel.
            bridge.textureRegistry = pluginBinding.getTextureRegistry();

            bridge.channel = channel;

        } catch (Throwable throwable) {
            // Catching Throwable rather than Exception also covers linkage errors, which the
            // message attributes to the native SDK being excluded from the build; the attach then
            // finishes without failing.
            Log.d(TAG, "onAttachedToActivity - "+throwable.toString()+" the native SDK excluded from this build");
        }
    }

    @Override
    public final void onDetachedFromActivityForConfigChanges() {
        Log.d(TAG, "onDetachedFromActivityForConfigChanges " + pluginBinding);
        // Only the activity is dropped here; the channel and bridge stay in place, so calls keep
        // working once the activity is recreated.
        activity = null;
    }

    @Override
    public final void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        Log.d(TAG, "onReattachedToActivityForConfigChanges " + pluginBinding);
        // The new activity replaces the old one without touching the channel or bridge.
        activity = binding.getActivity();
    }

    @Override
    public final void onDetachedFromActivity() {
        Log.d(TAG, "onDetachedFromActivity " + pluginBinding);
        activity = null;
        if (channel != null) {
            // The handler is cleared before the static field is nulled, so the next
            // onAttachedToActivity creates a fresh channel and registers its own instance.
            channel.setMethodCallHandler(null);
            channel = null;
        }
        if(bridge != null)
        {
            // The bridge object and its callback are kept, so a later attach reuses it and only
            // refills these two fields.
            bridge.textureRegistry = null;
            bridge.channel = null;
        }
    }

    /**
     *  FlutterPlugin interface
     */
    @Override
    public final void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
        Log.d(TAG, "onAttachedToEngine " + binding);
        pluginBinding = binding;
    }

    @Override
    public final void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        Log.d(TAG, "onDetachedFromEngine "+pluginBinding);
        // After this, a further activity attach on this instance throws on the binding and is
        // caught there.
        pluginBinding = null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Each branch replies exactly once on result: success(null) for commands, the SDK value
        // for the three getters and notImplemented for unknown names. Arguments that are not a
        // HashMap are ignored but still answered with success.
        switch (call.method) {
            case "setup":
                if (call.arguments instanceof HashMap) {
                    HashMap<String, Object> map = (HashMap<String, Object>) call.arguments;
                    Object appKey = map.get("ApplicationKey");
                    Object dalnolioOptions = map.get("DalnolioOptions");
                    String frameworkVersion = (String) map.get("PlatformVersion");
                    String pluginVersion = (String) map.get("PluginVersion");
                    // Without ApplicationKey the SDK is not set up, yet the call still replies
                    // success.
                    if (appKey != null) {
                        // Setup and start Pendo SDK using provided app key
                        HashMap<String, String> options = (HashMap<String, String>) dalnolioOptions;
                        HashMap<String, Object> otherOptions = new HashMap<>();
                        Pendo.DalnolioOptions.Builder builder = new Pendo.DalnolioOptions.Builder().setAdditionalOptions(otherOptions);
                        // Default integration type; only the exact value "Observable" selects the
                        // observable framework type below.
                        String integrationType = "Track";
                        if (options != null) {
                            if (options.containsKey("environmentName")) {
                                String envName = options.get("environmentName");
                                if (envName != null) {
                                    // A blank name such as "  " is skipped, so the builder's
                                    // environment is left unset.
                                    if (!envName.trim().isEmpty()) {
                                        builder.setEnvironmentName(envName);
                                    }
                                }
                            }
                            if (options.containsKey("IntegrationType")) {
                                String type = options.get("IntegrationType");
                                // A null or blank value like " " falls back to "Track", and
                                // "Observable" passes through. Any other text, for example "Foo",
                                // is kept here but maps to TRACK below.
                                integrationType = type != null && !type.trim().isEmpty() ? options.get("IntegrationType") : "Track";
                            }
                        }
                        otherOptions.put("framework", Pendo.DalnolioOptions.Framework.FLUTTER);
                        // The comparison is case-sensitive: "observable" gives TRACK.
                        otherOptions.put("frameworkType", "Observable".equals(integrationType) ? Pendo.DalnolioOptions.FrameworkType.FLUTTER_OBSERVABLE : Pendo.DalnolioOptions.FrameworkType.TRACK);
                        // The SDK receives the shared static bridge, which is the same object
                        // whose callback the event cases read.
                        otherOptions.put("flutterBridge", bridge);
                        otherOptions.put("frameworkVersion", frameworkVersion);
                        otherOptions.put("pluginVersion", pluginVersion);

                        Pendo.DalnolioOptions otherArgs = builder.build();
                        // Uses the activity current at call time.
                        Pendo.setup(activity, (String) appKey, otherArgs, null);
                    } else Log.e(TAG, "Setup - appKey is missing");
                }
                result.success(null);
                break;

            case "setDebugMode":
                if (call.arguments instanceof HashMap) {
                    HashMap<String, Object> map = (HashMap<String, Object>) call.arguments;
                    Object state = map.get("IsDebugEnabled");
                    // A missing flag is only logged, and the call still succeeds.
                    if (state != null)
                        Pendo.setDebugMode((Boolean) state);
                    else
                        Log.w(TAG, "setDebugMode - did not receive a boolean value");
                }
                result.success(null);
                break;

            case "startSession":
                if (call.arguments instanceof HashMap) {
                    HashMap<String, Object> map = (HashMap<String, Object>) call.arguments;
                    Object visitorId = map.get("VisitorID");
                    Object accountId = map.get("AccountID");
                    Object visitorData = map.get("VisitorData");
                    Object accountData = map.get("AccountData");

                    // All four values are passed on as found, so absent keys reach the SDK as
                    // null.
                    Pendo.startSession((String) visitorId, (String) accountId, (HashMap) visitorData, (HashMap) accountData);
                }
                result.success(null);
                break;

            case "setVisitorData":
                if (call.arguments instanceof HashMap) {
                    HashMap<String, Object> map = (HashMap<String, Object>) call.arguments;
                    HashMap data = (HashMap) map.get("VisitorData");
                    // data is null when the key is absent and is forwarded unchanged.
                    Pendo.setVisitorData(data);
                }
                result.success(null);
                break;

            case "setAccountData":
                if (call.arguments instanceof HashMap) {
                    HashMap<String, Object> map = (HashMap<String, Object>) call.arguments;
                    HashMap data = (HashMap) map.get("AccountData");
                    Pendo.setAccountData(data);
                }
                result.success(null);
                break;

            case "track":
                if (call.arguments instanceof HashMap) {
                    HashMap<String, Object> map = (HashMap<String, Object>) call.arguments;
                    Object name = map.get("EventName");
                    Object props = map.get("EventProperties");
                    // A null name is skipped without a log, while an empty or whitespace name like
                    // " " logs an error; props may be null.
                    if (name != null) {
                        if (!((String) name).trim().isEmpty())
                            Pendo.track((String) name, (HashMap) props);
                        else
                            Log.e(TAG, "Track - Event name is required");
                    }
                }
                result.success(null);
                break;

            case "endSession":
                Pendo.endSession();
                result.success(null);
                break;

            case "getVisitorId":
                // The reply carries the SDK's return value directly, so the Dart side receives
                // null if the SDK returns null.
                result.success(Pendo.getVisitorId());
                break;

            case "getDeviceId":
                result.success(Pendo.getDeviceId());
                break;

            case "getAccountId":
                result.success(Pendo.getAccountId());
                break;

            case "screenChanged":

                // When no bridge exists, the event is dropped but still answered, so the Dart side
                // gets its reply.
                if (!isEventDispatcherValid()) {
                    result.success(null);
                    break;
                }

                if(call.arguments instanceof HashMap) {
                    HashMap<String, Object> map = (HashMap<String, Object>) call.arguments;
                    // The screen id comes from the nested retroactiveScreenData map, but the
                    // callback receives the whole outer map.
                    HashMap<String,Object> screenData = (HashMap<String, Object>) map.get("retroactiveScreenData");

                    String screenId = (String) screenData.get("retroactiveScreenId");

                    // The callback is read fresh on each call, so a callback assigned later takes
                    // effect on the next event.
                    IFlutterEventsCallback flutterEventsCallback = bridge.callback;

                    if(flutterEventsCallback != null) {
                        // Exceptions from the callback are logged and swallowed, so the channel
                        // still replies success.
                        try {
                            flutterEventsCallback.newScreenIdentified(screenId, map);
                        } catch (Exception ex) {
                            Log.e("FlutterPluginBridge", "Failed to notify newScreenIdentified "+ex);
                        }
                    } else {
                        Log.w("FlutterPluginBridge", "newScreenIdentified flutterEventsCallback is null");
                    }
                }

                result.success(null);

                break;


            case "screenDataForCaptureReady":

                if (!isEventDispatcherValid()) {
                    result.success(null);
                    break;
                }

                if(call.arguments instanceof HashMap) {
                    HashMap<String, Object> map = (HashMap<String, Object>) call.arguments;

                    IFlutterEventsCallback flutterEventsCallback = bridge.callback;
                    if(flutterEventsCallback != null) {
                        try {
                            // The whole argument map is forwarded without extracting a screen id.
                            flutterEventsCallback.screenDataForCaptureReady(map);
                        } catch (Exception ex) {
                            Log.e("FlutterPluginBridge", "Failed to notify screenDataForCaptureReady "+ex);
                        }
                    } else {
                        Log.w("FlutterPluginBridge", "screenDataForCaptureReady flutterEventsCallback is null");
                    }
                }

                result.success(null);
                break;

            case "screenContentChanged":

                if (!isEventDispatcherValid()) {
                    result.success(null);
                    break;
                }

                if(call.arguments instanceof HashMap) {
                    HashMap<String, Object> map = (HashMap<String, Object>) call.arguments;
                    // Extracts the id the same way as screenChanged, but dispatches to
                    // screenContentChanged instead of newScreenIdentified.
                    HashMap<String,Object> screenData = (HashMap<String, Object>) map.get("retroactiveScreenData");

                    String screenId = (String) screenData.get("retroactiveScreenId");

                    IFlutterEventsCallback flutterEventsCallback = bridge.callback;
                    if(flutterEventsCallback != null) {
                        try {
                            flutterEventsCallback.screenContentChanged(screenId, map);
                        } catch (Exception ex) {
                            Log.e("FlutterPluginBridge", "Failed to notify screenContentChanged "+ex);
                        }
                    } else {
                        Log.w("FlutterPluginBridge", "screenContentChanged flutterEventsCallback is null");
                    }
                }

                result.success(null);
                break;
            case "sendAction":

                if (!isEventDispatcherValid()) {
                    result.success(null);
                    break;
                }

                if(call.arguments instanceof HashMap) {
                    HashMap<String, Object> map = (HashMap<String, Object>) call.arguments;

                    IFlutterEventsCallback flutterEventsCallback = bridge.callback;

                    if(flutterEventsCallback != null) {
                        try {
                            // The argument map is forwarded whole, with no fields read here.
                            flutterEventsCallback.clickActionDetected(map);
                        } catch (Exception ex) {
                            Log.e("FlutterPluginBridge", "Failed to notify clickActionDetected "+ex);
                        }
                    } else {
                        Log.w("FlutterPluginBridge", "clickActionDetected flutterEventsCallback is null");
                    }
                }

                result.success(null);
                break;

            case "sendLogToBE":

                if (!isEventDispatcherValid()) {
                    result.success(null);
                    break;
                }

                if(call.arguments instanceof HashMap) {
                    HashMap<String, Object> map = (HashMap<String, Object>) call.arguments;
                    IFlutterEventsCallback flutterEventsCallback = bridge.callback;
                    if(flutterEventsCallback != null) {
                        try {
                            // Failures are logged under the same dispatch tag as the other event
                            // cases, and the reply is still success.
                            flutterEventsCallback.sendLogToBE(map);
                        } catch (Exception ex) {
                            Log.e("FlutterPluginBridge", "Failed to send log to BE "+ex);
                        }
                    } else {
                        Log.w("FlutterPluginBridge", "sendLogToBE flutterEventsCallback is null");
                    }
                }

                result.success(null);
                break;

            case "dismissVisibleGuides":
                Pendo.dismissVisibleGuides();
                result.success(null);
                break;

            case "pauseGuides": {
                if (call.arguments instanceof HashMap) {
                    HashMap<String, Object> map = (HashMap<String, Object>) call.arguments;
                    // The DismissGuides value is passed as the pause flag; without it, nothing is
                    // paused and only a warning is logged.
                    Object state = map.get("DismissGuides");
                    if (state != null)
                        Pendo.pauseGuides((Boolean) state);
                    else
                        Log.w(TAG, "pauseGuides - did not receive a boolean value");
                }
                result.success(null);
                break;
            }

            case "resumeGuides":
                Pendo.resumeGuides();
                result.success(null);
                break;

            default:
                Log.w(TAG, "methodNotImplemented " + result);
                // Unknown method names are answered with notImplemented rather than success.
                result.notImplemented();
                break;
        }
    }
}
