/*
 * Sends one plugin call through Cordova's PluginManager under Robolectric and waits for its
 * answer. The app's config.xml supplies both the preferences and the plugin entries, and a dynamic
 * proxy stands in for the WebView. That proxy answers only getPreferences and captures every
 * sendPluginResult into a queue. exec blocks on that queue, and run takes the action and its JSON
 * arguments from system properties and prints the status name and message.
 */
package info.alnetra.bin;

import java.lang.reflect.Proxy;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginManager;
import org.apache.cordova.PluginResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The WebView's part of the host, under Robolectric: the app's config.xml registers the plugins,
 * Cordova's PluginManager runs them, and one call is sent as the JavaScript bridge sends it.
 * mvn -q test -Dtest=BinExample -Daction=slice -Dargs='["file:///tmp/a.txt","file:///tmp/b.txt",2,3]'
 */
@RunWith(RobolectricTestRunner.class)
public class BinExample {

  /** cordova.exec(ok, fail, service, action, args): waits for the answer that the plugin sends. */
  static PluginResult exec(String service, String action, String args) throws InterruptedException {
    // The config is parsed before the proxy is built because the proxy hands out
    // config.getPreferences() on every call.
    ConfigXmlParser config = new ConfigXmlParser();
    config.parse(RuntimeEnvironment.getApplication());
    BlockingQueue<PluginResult> results = new LinkedBlockingQueue<>();
    CordovaWebView webView = (CordovaWebView) Proxy.newProxyInstance(CordovaWebView.class.getClassLoader(),
        new Class<?>[] {CordovaWebView.class}, (proxy, method, params) -> {
          if (method.getName().equals("getPreferences")) return config.getPreferences();
          if (method.getName().equals("sendPluginResult")) results.add((PluginResult) params[0]);
          // Every other WebView method the PluginManager calls returns null.
          return null;
        });
    PluginManager pluginManager = new PluginManager(webView, new CordovaInterfaceImpl(null), config.getPluginEntries());
    // The callback id is the service name plus "1", and args must be a JSON array string.
    pluginManager.exec(service, action, service + "1", args);
    // A blocking queue lets a plugin answer from another thread; this returns the first result
    // only, or null after 10 seconds without one.
    return results.poll(10, TimeUnit.SECONDS);
  }

  @Test
  public void run() throws InterruptedException {
    PluginResult result = exec("Bin", System.getProperty("action"), System.getProperty("args"));
    // The status number indexes StatusMessages, so an OK result prints its name before the
    // message.
    System.out.println(PluginResult.StatusMessages[result.getStatus()] + ": " + result.getMessage());
  }
}
