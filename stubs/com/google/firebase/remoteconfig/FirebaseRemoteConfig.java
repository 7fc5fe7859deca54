package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Stand-in for Firebase Remote Config (the library is not on Maven Central). The backend is a
 * local Remote Config template, a JSON file named by the system property
 * "firebase.remoteconfig.template": {"parameters": {"key": {"defaultValue": {"value": "..."}}}}.
 * fetchAndActivate serves each parameter's default value (conditions are not evaluated) and fails
 * when the property is unset or the file is missing or not such a template. A fetch within the
 * minimum fetch interval of the last one from the same template reuses the values fetched then.
 * Unset keys read as "", false and 0.
 */
public class FirebaseRemoteConfig {
    public static final String TEMPLATE_PROPERTY = "firebase.remoteconfig.template";

    private static final Pattern TRUE_REGEX = Pattern.compile("^(1|true|t|yes|y|on)$", Pattern.CASE_INSENSITIVE);

    private static FirebaseRemoteConfig instance;

    private long minimumFetchIntervalInSeconds = new FirebaseRemoteConfigSettings.Builder().build()
            .getMinimumFetchIntervalInSeconds();
    private Map<String, String> fetchedValues;
    private String fetchedTemplate;
    private long fetchedAtMillis;
    private volatile Map<String, String> activeValues = Collections.emptyMap();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public synchronized Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        minimumFetchIntervalInSeconds = settings.getMinimumFetchIntervalInSeconds();
        return Tasks.forResult(null);
    }

    /**
     * The task's result is true when this call changed the active values.
     */
    public synchronized Task<Boolean> fetchAndActivate() {
        String template = System.getProperty(TEMPLATE_PROPERTY);
        long now = System.currentTimeMillis();
        try {
            if (template == null || template.isEmpty()) {
                throw new IllegalStateException("no Remote Config template: set " + TEMPLATE_PROPERTY);
            }
            if (!template.equals(fetchedTemplate) || now - fetchedAtMillis >= minimumFetchIntervalInSeconds * 1000) {
                fetchedValues = readTemplate(new File(template));
                fetchedTemplate = template;
                fetchedAtMillis = now;
            }
        } catch (Exception e) {
            return Tasks.forException(e);
        }
        boolean activated = !fetchedValues.equals(activeValues);
        activeValues = fetchedValues;
        return Tasks.forResult(activated);
    }

    private static Map<String, String> readTemplate(File file) throws Exception {
        JSONObject root = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        JSONObject parameters = root.getJSONObject("parameters");
        Map<String, String> values = new HashMap<>();
        for (Iterator<String> keys = parameters.keys(); keys.hasNext(); ) {
            String key = keys.next();
            JSONObject defaultValue = parameters.getJSONObject(key).optJSONObject("defaultValue");
            if (defaultValue != null && defaultValue.has("value")) {
                values.put(key, defaultValue.getString("value"));
            }
        }
        return Collections.unmodifiableMap(values);
    }

    public String getString(String key) {
        String value = activeValues.get(key);
        return value == null ? "" : value;
    }

    public boolean getBoolean(String key) {
        return TRUE_REGEX.matcher(getString(key).trim()).matches();
    }

    public double getDouble(String key) {
        try {
            return Double.parseDouble(getString(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
