/*
 * Three public fields that all start null and are read by whoever holds this bridge once they have
 * been set.
 */
package dalnolio.flutter;

import io.flutter.plugin.common.MethodChannel;
import io.flutter.view.TextureRegistry;

import sdk.pendo.io.sdk.flutter.IFlutterEventsCallback;

/** What the plugin shares with the SDK: the channel, the texture registry and the SDK's event callback. */
public class FlutterBridge {
    public IFlutterEventsCallback callback;
    public TextureRegistry textureRegistry;
    public MethodChannel channel;
}
