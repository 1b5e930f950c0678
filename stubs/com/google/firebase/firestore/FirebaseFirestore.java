// Stand-in for com.google.firebase.firestore.FirebaseFirestore (Cloud Firestore, not served on Maven Central):
// documents live in memory in this process (one database per process, as the app's own state is). An optional seed file, a JSON object whose keys are document paths
// ("user/abc") and whose values are the documents' fields, is read at start from the file named by the system
// property "firestore.seed" ({"_seconds": n, "_nanoseconds": n} stands for a Timestamp). Writes reach the
// snapshot listeners on the main thread; tasks complete through play-services-tasks. Security rules: an optional
// rules file named by the system property "firestore.rules", a JSON object whose keys are document path patterns
// ({name} stands for one segment) and whose values hold one rule kind, {"read": "request.auth.uid ==
// resource.data.<field>"}: a document there is read (get or listener) only by the signed-in user whose uid its
// field holds, so a missing one is denied too; a denied read fails with PERMISSION_DENIED. No file: no rules.
package com.google.firebase.firestore;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.storage.FirebaseStorage;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.FileReader;
import java.io.Reader;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FirebaseFirestore {

    private static FirebaseFirestore instance;
    private static boolean loggingEnabled;

    /** Document path -> fields. */
    final Map<String, Map<String, Object>> docs = new TreeMap<>();
    final List<Watch> watches = new CopyOnWriteArrayList<>();
    /** Read rules: document path pattern -> the field that must hold the reader's uid. */
    final Map<Pattern, String> readRules = new LinkedHashMap<>();
    private FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder().build();

    private FirebaseFirestore() {
        String seed = System.getProperty("firestore.seed");
        if (seed != null && !seed.isEmpty()) {
            loadSeed(seed);
        }
        String rules = System.getProperty("firestore.rules");
        if (rules != null && !rules.isEmpty()) {
            loadRules(rules);
        }
        // Catalogue documents carry download links of the Storage stand-in: its server runs from here on.
        FirebaseStorage.getInstance();
    }

    @NonNull
    public static synchronized FirebaseFirestore getInstance() {
        // Needs no initialised FirebaseApp, unlike Firebase, whose getInstance throws
        // IllegalStateException until FirebaseApp is initialised.
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    public static void setLoggingEnabled(boolean enabled) {
        loggingEnabled = enabled;
    }

    public void setFirestoreSettings(@NonNull FirebaseFirestoreSettings settings) {
        // The settings are kept but read nowhere in this class, and may be replaced at any time,
        // where Firebase throws IllegalStateException once the instance has started.
        this.settings = settings;
    }

    @NonNull
    public CollectionReference collection(@NonNull String path) {
        checkPath(path, true);
        return new CollectionReference(this, trim(path));
    }

    @NonNull
    public WriteBatch batch() {
        return new WriteBatch(this);
    }

    static String trim(String path) {
        String p = path;
        while (p.startsWith("/")) p = p.substring(1);
        while (p.endsWith("/")) p = p.substring(0, p.length() - 1);
        return p;
    }

    static void checkPath(String path, boolean collection) {
        if (path == null || trim(path).isEmpty() || trim(path).contains("//")) {
            throw new IllegalArgumentException("Invalid path: " + path);
        }
        int segments = trim(path).split("/").length;
        if (collection != (segments % 2 == 1)) {
            throw new IllegalArgumentException("Invalid " + (collection ? "collection" : "document")
                    + " reference. It must have an " + (collection ? "odd" : "even") + " number of segments, but "
                    + path + " has " + segments);
        }
    }

    static String autoId() {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        SecureRandom r = new SecureRandom();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 20; i++) sb.append(chars.charAt(r.nextInt(chars.length())));
        return sb.toString();
    }

    /** Applies a group of writes at once, then brings every listener up to date. */
    Task<Void> apply(List<WriteBatch.Write> writes) {
        synchronized (docs) {
            // Updates need their document: check them all before changing anything.
            Map<String, Boolean> exists = new LinkedHashMap<>();
            for (WriteBatch.Write w : writes) {
                boolean present = exists.containsKey(w.path) ? exists.get(w.path) : docs.containsKey(w.path);
                if (w.kind == WriteBatch.Kind.UPDATE && !present) {
                    return Tasks.forException(new FirebaseFirestoreException(
                            "No document to update: " + w.path, FirebaseFirestoreException.Code.NOT_FOUND));
                }
                exists.put(w.path, w.kind != WriteBatch.Kind.DELETE);
            }
            for (WriteBatch.Write w : writes) {
                switch (w.kind) {
                    case SET:
                        docs.put(w.path, w.data);
                        break;
                    case UPDATE: {
                        Map<String, Object> cur = docs.get(w.path);
                        for (Map.Entry<String, Object> e : w.data.entrySet()) {
                            Values.putPath(cur, e.getKey(), e.getValue());
                        }
                        break;
                    }
                    case DELETE:
                        docs.remove(w.path);
                        break;
                }
                if (loggingEnabled) {
                    Log.d("Firestore", w.kind + " " + w.path);
                }
            }
        }
        for (Watch watch : watches) {
            watch.refresh();
        }
        return Tasks.forResult(null);
    }

    /** A copy of a stored document, or null. */
    Map<String, Object> read(String path) {
        synchronized (docs) {
            Map<String, Object> d = docs.get(path);
            return d == null ? null : (Map<String, Object>) Values.copy(d);
        }
    }

    /** The rules' answer to a read of the document at path (data null: missing): null when allowed. */
    FirebaseFirestoreException denied(String path, Map<String, Object> data) {
        FirebaseUser reader = FirebaseAuth.getInstance().getCurrentUser();
        for (Map.Entry<Pattern, String> rule : readRules.entrySet()) {
            if (rule.getKey().matcher(path).matches()
                    && (reader == null || data == null || !reader.getUid().equals(data.get(rule.getValue())))) {
                return new FirebaseFirestoreException("Missing or insufficient permissions.",
                        FirebaseFirestoreException.Code.PERMISSION_DENIED);
            }
        }
        return null;
    }

    /** Copies of the documents directly inside a collection, by id. */
    Map<String, Map<String, Object>> readCollection(String collectionPath) {
        Map<String, Map<String, Object>> out = new TreeMap<>();
        synchronized (docs) {
            for (Map.Entry<String, Map<String, Object>> e : docs.entrySet()) {
                String p = e.getKey();
                int slash = p.lastIndexOf('/');
                if (slash > 0 && p.substring(0, slash).equals(collectionPath)) {
                    out.put(p.substring(slash + 1), (Map<String, Object>) Values.copy(e.getValue()));
                }
            }
        }
        return out;
    }

    /** A live listener: recomputes its result after each write and reports it if it changed. */
    interface Watch {
        void refresh();
    }

    private void loadSeed(String file) {
        try (Reader reader = new FileReader(file)) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : root.entrySet()) {
                checkPath(e.getKey(), false);
                docs.put(trim(e.getKey()), (Map<String, Object>) fromJson(e.getValue()));
            }
        } catch (Exception e) {
            throw new IllegalStateException("Could not read the Firestore seed file " + file, e);
        }
    }

    private void loadRules(String file) {
        try (Reader reader = new FileReader(file)) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
                String read = e.getValue().getAsJsonObject().get("read").getAsString();
                Matcher field = Pattern.compile("request\\.auth\\.uid == resource\\.data\\.(\\w+)").matcher(read);
                if (!field.matches()) {
                    throw new IllegalArgumentException("Unknown rule: " + read);
                }
                readRules.put(Pattern.compile(trim(e.getKey()).replaceAll("\\{\\w+\\}", "[^/]+")), field.group(1));
            }
        } catch (Exception e) {
            throw new IllegalStateException("Could not read the Firestore rules file " + file, e);
        }
    }

    private static Object fromJson(JsonElement el) {
        if (el == null || el.isJsonNull()) {
            return null;
        }
        if (el.isJsonPrimitive()) {
            JsonPrimitive p = el.getAsJsonPrimitive();
            if (p.isBoolean()) return p.getAsBoolean();
            if (p.isString()) return p.getAsString();
            String n = p.getAsString();
            return n.contains(".") || n.contains("e") || n.contains("E") ? (Object) p.getAsDouble() : (Object) p.getAsLong();
        }
        if (el.isJsonArray()) {
            List<Object> out = new ArrayList<>();
            for (JsonElement item : (JsonArray) el) out.add(fromJson(item));
            return out;
        }
        JsonObject o = el.getAsJsonObject();
        if (o.size() == 2 && o.has("_seconds") && o.has("_nanoseconds")) {
            return new Timestamp(o.get("_seconds").getAsLong(), o.get("_nanoseconds").getAsInt());
        }
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) out.put(e.getKey(), fromJson(e.getValue()));
        return out;
    }
}
