package com.jaltenix.mc.equipment;

import android.content.Context;
import android.os.AsyncTask;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jaltenix.mc.ed.data.McedDatabaseHelper;
import com.jaltenix.mc.ed.network.authentication.AuthenticationAction;
import com.jaltenix.mc.ed.network.authentication.AuthenticationHelper;
import com.jaltenix.mc.mrz.utils.AppPreferences;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Consumer;
import java.util.stream.Stream;

import app.dto.SessionDto;
import backend.BackendStub;

/**
 * Test fixture: starts the backend stand-in (stubs/backend) in process on a free port with a fresh
 * copy of a seed, points the app's server-address settings at it, and puts on the device what a
 * successful login stores. The stand-in refuses every login (it holds no licence key), so tests of
 * the jobs behind the login begin from that stored state, written by the app's own login code.
 */
public final class TestBackend {

    public static final Path SEED = Paths.get("stubs/backend/seed");
    public static final String PASSWORD = "secret";

    private TestBackend() {
    }

    /** Starts the stand-in with the project's seed and points the app at it. */
    public static BackendStub start(Context context) throws IOException {
        return start(context, SEED);
    }

    /** Starts the stand-in with the given seed (a test's own data) and points the app at it. */
    public static BackendStub start(Context context, Path seed) throws IOException {
        freshDatabase(context);
        retrofitAsOnDevice();
        BackendStub stub = BackendStub.start(0, seed, Files.createTempDirectory("backend-store"));
        pointAt(context, "http://127.0.0.1:" + stub.port());
        return stub;
    }

    /**
     * Ends a test's device: stops the stand-in, lets the app's background tasks (list loaders, row
     * loads and hash tasks, all on AsyncTask's pool) finish, then closes and drops the process-wide
     * database helper. A task still running when the next test begins would reach that test's
     * content providers, and a provider made while the helper still held this test's database would
     * keep writing there.
     */
    public static void stop(BackendStub stub) throws InterruptedException {
        if (stub != null) {
            stub.stop();
        }
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 20_000;
        for (int idle = 0; idle < 2; idle = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? idle + 1 : 0) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("background tasks still running after the test");
            }
            Thread.sleep(20);
        }
        try {
            Field instance = McedDatabaseHelper.class.getDeclaredField("instance");
            instance.setAccessible(true);
            McedDatabaseHelper helper = (McedDatabaseHelper) instance.get(null);
            if (helper != null) {
                helper.close();
            }
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Writes the server-address settings (backend, sign-in, zip upload) as a user would set them. */
    public static void pointAt(Context context, String url) {
        AppPreferences prefs = new AppPreferences(context);
        prefs.setRootUrl(url);
        prefs.setSsoUrl(url);
        prefs.setZipUploadUrl(url);
    }

    /**
     * Stores the session that a login of the seed's agent would bring (its token, office list,
     * company with its preferences), through AuthenticationHelper's own response handling.
     */
    public static void loginAs(Context context, String login) throws Exception {
        loginAs(context, SEED, login);
    }

    public static void loginAs(Context context, Path seed, String login) throws Exception {
        AuthenticationAction action = handleSession(context, session(seed, login));
        if (action != AuthenticationAction.ACTION_LOGIN) {
            throw new IllegalStateException("login state not stored: " + action);
        }
    }

    /** The session (the login call's 200 body) that the seed's agent would get. */
    public static JsonObject session(Path seed, String login) throws IOException {
        JsonObject agent = find(read(seed, "agents.json"), "login", login);
        JsonObject company = read(seed, "company.json").get(0).getAsJsonObject();
        JsonObject session = new JsonObject();
        session.addProperty("token", agent.get("_token").getAsString());
        session.add("current_agent", agent);
        session.add("offices", read(seed, "offices.json"));
        session.add("company", company);
        session.addProperty("force_update", false);
        return session;
    }

    /** Hands a session to AuthenticationHelper's own response handling, with password PASSWORD. */
    public static AuthenticationAction handleSession(Context context, JsonObject session) throws Exception {
        freshDatabase(context);
        SessionDto body = new Gson().fromJson(session, SessionDto.class);
        Method handle = AuthenticationHelper.class.getDeclaredMethod("handleLoginResponse",
                SessionDto.class, String.class, String.class, Context.class);
        handle.setAccessible(true);
        return (AuthenticationAction) handle.invoke(new AuthenticationHelper(), body, "", PASSWORD, context);
    }

    /** A copy of the seed in a temp directory, for a test that needs its own data. */
    public static Path copySeed() throws IOException {
        Path copy = Files.createTempDirectory("seed");
        try (Stream<Path> files = Files.walk(SEED)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path target = copy.resolve(SEED.relativize(file).toString());
                if (!Files.exists(target)) {
                    Files.copy(file, target);
                }
            }
        }
        return copy;
    }

    /** Rewrites one table of a seed copy. */
    public static void change(Path seed, String table, Consumer<JsonArray> change) throws IOException {
        JsonArray rows = read(seed, table);
        change.accept(rows);
        Files.writeString(seed.resolve(table), rows.toString());
    }

    public static JsonArray read(Path seed, String table) throws IOException {
        return JsonParser.parseString(Files.readString(seed.resolve(table), StandardCharsets.UTF_8)).getAsJsonArray();
    }

    private static JsonObject find(JsonArray rows, String key, String value) {
        for (JsonElement row : rows) {
            if (value.equals(row.getAsJsonObject().get(key).getAsString())) {
                return row.getAsJsonObject();
            }
        }
        throw new IllegalArgumentException(key + " " + value + " not in the seed");
    }

    /**
     * Each test is a fresh device, but the host runs them in one process, where the app's database
     * helper (a process-wide singleton) would still hold the previous test's application and database,
     * the local broadcast manager (a singleton) that application and its receivers, and the
     * FileProvider (its roots cached process-wide) the previous test's directories.
     */
    private static void freshDatabase(Context context) {
        try {
            Field instance = McedDatabaseHelper.class.getDeclaredField("instance");
            Field application = McedDatabaseHelper.class.getDeclaredField("context");
            instance.setAccessible(true);
            application.setAccessible(true);
            Object helper = instance.get(null);
            if (helper != null && application.get(helper) != context.getApplicationContext()) {
                instance.set(null, null);
            }
            Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
            Field broadcastsApplication = LocalBroadcastManager.class.getDeclaredField("mAppContext");
            broadcasts.setAccessible(true);
            broadcastsApplication.setAccessible(true);
            Object manager = broadcasts.get(null);
            if (manager != null && broadcastsApplication.get(manager) != context.getApplicationContext()) {
                broadcasts.set(null, null);
            }
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * On a device Retrofit hands the app's callbacks to the main thread, which it tells by the VM's
     * name; under the host JVM it would call them on its network threads instead.
     */
    private static void retrofitAsOnDevice() {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, TestBackend.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }
}
