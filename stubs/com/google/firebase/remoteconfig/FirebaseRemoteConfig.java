/* Stand-in for Firebase Remote Config (not served here): defaults from an XML resource, and a fetch
   that takes the server's values from the properties file named by the system property
   "remoteconfig.values" (with none named, there is no server to ask). Written for this app from its calls. */
package com.google.firebase.remoteconfig;

import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.stubsupport.MainLooperTasks;

import org.xmlpull.v1.XmlPullParser;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;
    private final FirebaseApp app;
    private final Map<String, String> defaults = new HashMap<>();
    /**
     * Held in memory only, so it is lost on restart; the real client keeps activated values on
     * disk.
     */
    private Map<String, String> active = new HashMap<>();
    private Map<String, String> fetched;
    private FirebaseRemoteConfigSettings settings; // kept only: with no server there is no throttling to relax

    private FirebaseRemoteConfig(FirebaseApp app) {
        this.app = app;
    }

    /** One per FirebaseApp; needs FirebaseApp.initializeApp(Context) first. */
    public static synchronized FirebaseRemoteConfig getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseRemoteConfig(app);
        }
        return instance;
    }

    public synchronized void setConfigSettings(FirebaseRemoteConfigSettings settings) { this.settings = settings; }

    /** Replaces the defaults with the entries of a <defaultsMap><entry><key/><value/></entry>... resource. */
    public void setDefaults(int resourceId) {
        Map<String, String> parsed = new HashMap<>();
        try (XmlResourceParser parser = app.getApplicationContext().getResources().getXml(resourceId)) {
            String tag = null, key = null, value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT && "key".equals(tag)) {
                    key = parser.getText().trim();
                } else if (event == XmlPullParser.TEXT && "value".equals(tag)) {
                    value = parser.getText();
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName()) && key != null) {
                        parsed.put(key, value == null ? "" : value);
                        key = value = null;
                    }
                    tag = null;
                }
            }
        } catch (Exception e) {
            Log.e("FirebaseRemoteConfig", "Defaults resource " + resourceId + " not read; defaults unchanged", e);
            return;
        }
        synchronized (this) {
            defaults.clear();
            defaults.putAll(parsed);
        }
    }

    /** The server's values from the file that "remoteconfig.values" names; with none named, nothing beyond the active values. An unreadable file fails the fetch. */
    public Task<Void> fetch() {
        // Every call reads afresh; the real client serves a cached fetch for 12 hours unless
        // developer mode is on.
        return MainLooperTasks.run(() -> {
            String file = System.getProperty("remoteconfig.values");
            Map<String, String> server = new HashMap<>();
            if (file != null) {
                Properties values = new Properties();
                try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
                    values.load(in);
                }
                for (String key : values.stringPropertyNames()) server.put(key, values.getProperty(key));
            }
            synchronized (this) {
                fetched = file != null ? server : new HashMap<>(active);
                return null;
            }
        });
    }

    /** Makes the last fetch active; false when nothing was fetched since the last activation. */
    public synchronized boolean activateFetched() {
        boolean any = fetched != null;
        if (any) {
            active = fetched;
            fetched = null;
        }
        return any;
    }

    /** The active value, else the default; "1", "true", "t", "yes", "y", "on" read as true. */
    public synchronized boolean getBoolean(String key) {
        String value = active.containsKey(key) ? active.get(key) : defaults.get(key);
        return value != null && value.trim().matches("(?i)1|true|t|yes|y|on");
    }
}
