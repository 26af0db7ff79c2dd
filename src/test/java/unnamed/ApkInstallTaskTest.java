/*
 * Robolectric tests that drive the update channel the way the Dart side does, through DartSide.
 * They use two fixture APKs of the same app, with version codes 1 and 2, and a file that is no
 * APK. They cover a committed install whose status reaches the event listener, the argument and
 * hash refusals, each refusal of validateApkUpdate, a pending event with its confirmation, and the
 * analysis answer. The installed app's version and certificates are set per test with
 * DartSide.installed.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.avrison.cahierinstituteur.cahier_instituteur.MainActivity;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApkInstallTaskTest {
    static final String V1 = "src/test/resources/apk/v1.apk";
    static final String V2 = "src/test/resources/apk/v2.apk";
    static final String NOT_APK = "src/main/AndroidManifest.xml";
    private final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
    private final PackageManager pm = activity.getPackageManager();
    /**
     * Collects the events the listener receives, in order.
     */
    private final List<Object> events = new ArrayList<>();

    /**
     * eventSink and pendingEvent are static, so they are cleared after each test; otherwise a
     * later test would see this one's listener or event.
     */
    @After
    public void detach() {
        ApkUpdateHandler.eventSink = null;
        ApkUpdateHandler.pendingEvent = null;
    }

    static String sha256(String path) throws Exception {
        return SignatureLists.toHex(SignatureLists.sha256().digest(Files.readAllBytes(Paths.get(path))));
    }

    @Test
    public void installerCommitsASessionWhoseStatusReachesTheListener() throws Exception {
        DartSide.installed(activity, V1);
        activity.messenger.listen(DartSide.EVENTS, events::add);
        // With V1 installed, V2 offered at version 2 is a valid upgrade. The hash is sent in
        // uppercase, and the call is expected to succeed.
        DartSide answer = DartSide.call(activity, "installer", "chemin", V2, "sha256", sha256(V2).toUpperCase(), "versionCode", 2);
        assertEquals(Boolean.TRUE, answer.value);
        assertTrue(answer.onMainThread);
        // The only session, the one install() created for this package.
        PackageInstaller.SessionInfo session = pm.getPackageInstaller().getAllSessions().get(0);
        assertEquals(activity.getPackageName(), session.getAppPackageName());
        // FLAG_NO_CREATE returns the PendingIntent only if install() registered one under the
        // session id. Sending it with a success status acts as the installer reporting back.
        PendingIntent.getBroadcast(activity, session.getSessionId(), new Intent(activity, InstallStatusReceiver.class), PendingIntent.FLAG_MUTABLE
                | PendingIntent.FLAG_NO_CREATE).send(activity, 0, new Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS));
        shadowOf(activity.getMainLooper()).idle();
        // INSTALLEE comes from the success status; message is null because no status message was
        // sent.
        assertEquals("{etat=INSTALLEE, message=null}", events.get(events.size() - 1).toString());
    }

    @Test
    public void installerRefusesBadArguments() throws Exception {
        // No sha256 gives ARGUMENT, a missing file gives FICHIER_ABSENT, and V1's hash for the V2
        // file gives SHA256_DIFFERENT.
        assertEquals("ARGUMENT", DartSide.call(activity, "installer", "chemin", V2, "versionCode", 2).code);
        assertEquals("FICHIER_ABSENT", DartSide.call(activity, "installer", "chemin", "absent.apk", "sha256", "00", "versionCode", 2).code);
        assertEquals("SHA256_DIFFERENT", DartSide.call(activity, "installer", "chemin", V2, "sha256", sha256(V1), "versionCode", 2).code);
    }

    private String refusal(String path, long versionCode) throws Exception {
        // Calls validateApkUpdate directly on a second handler, bypassing the channel; only the
        // refusal code is kept.
        ValuePair refusal = new ApkUpdateHandler(activity, new ChannelMessenger()).validateApkUpdate(path, versionCode);
        return refusal == null ? null : (String) refusal.first;
    }

    /**
     * Reuses V2's parsed info with a changed package name and minimum SDK. It registers that info
     * for a path that has no file, so the package manager answers for that path.
     */
    private void fakeArchive(String path, String packageName, int minSdk) {
        PackageInfo archive = pm.getPackageArchiveInfo(V2, PackageManager.GET_SIGNING_CERTIFICATES);
        archive.packageName = packageName;
        archive.applicationInfo.minSdkVersion = minSdk;
        shadowOf(pm).setPackageArchiveInfo(path, archive);
    }

    @Test
    public void validateApkUpdateRefusesEachFault() throws Exception {
        // Order matters here. Before installed(), the app's own signatures cannot be read. One
        // made-up signature then differs from V2's, and installing V1 restores a matching identity
        // for the later checks.
        assertEquals("SIGNATURE_ILLISIBLE", refusal(V2, 2));
        shadowOf(pm).getInternalMutablePackageInfo(activity.getPackageName()).signatures = new Signature[]{new Signature(new byte[]{1})};
        assertEquals("SIGNATURE_DIFFERENTE", refusal(V2, 2));
        DartSide.installed(activity, V1);
        assertEquals("APK_ILLISIBLE", refusal(NOT_APK, 2));
        // V2's own version code is 2, not the expected 3. On the next line, V1's code 1 is not
        // above the installed 1.
        assertEquals("VERSION_INATTENDUE", refusal(V2, 3));
        assertEquals("VERSION_NON_SUPERIEURE", refusal(V1, 1));
        fakeArchive("autre.apk", "autre.paquet", 21);
        assertEquals("PAQUET_DIFFERENT", refusal("autre.apk", 2));
        fakeArchive("recent.apk", activity.getPackageName(), 99);
        // A minimum SDK of 99 is above the emulated platform's level.
        assertEquals("ANDROID_TROP_ANCIEN", refusal("recent.apk", 2));
        // With every fault removed, V2 at version 2 passes with null.
        assertNull(refusal(V2, 2));
    }

    @Test
    public void statusWaitsForTheNextListenerOnceAndAsksForConfirmation() throws Exception {
        Intent confirmation = new Intent("confirmer");
        // No listener is attached, so the event is kept in pendingEvent while the confirmation
        // intent is started.
        new InstallStatusReceiver().onReceive(activity, new Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION)
                .putExtra(PackageInstaller.EXTRA_STATUS_MESSAGE, "à confirmer").putExtra(Intent.EXTRA_INTENT, confirmation));
        Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("confirmer", started.getAction());
        // The receiver adds NEW_TASK whenever it starts the confirmation from its context.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        activity.messenger.listen(DartSide.EVENTS, events::add);
        // The second listen gets nothing, because the pending event is delivered once, to the
        // first listener.
        activity.messenger.listen(DartSide.EVENTS, events::add);
        assertEquals("[{etat=CONFIRMATION, message=à confirmer}]", events.toString());
        activity.messenger.cancel(DartSide.EVENTS);
        // An intent with no status defaults to STATUS_FAILURE, hence ECHEC. With the listener
        // cancelled, the event goes to pendingEvent and events stays at one.
        new InstallStatusReceiver().onReceive(activity, new Intent());
        assertEquals(1, events.size());
        assertEquals("ECHEC", ((Map) ApkUpdateHandler.pendingEvent).get("etat"));
    }

    @Test
    public void analyserApkDescribesTheArchiveAndItsVerdict() throws Exception {
        DartSide.installed(activity, V1);
        DartSide answer = DartSide.call(activity, "analyserApk", "chemin", V2);
        assertTrue(answer.onMainThread);
        // V2 against installed V1 gives the full description and a null verdict.
        assertEquals("{packageName=" + activity.getPackageName() + ", versionCode=2, versionName=1.2, minSdk=21, certificats=["
                + ApkUpdateHandlerTest.CERTIFICATE + "], code=null, message=null}", answer.value.toString());
        // A file that is no APK yields a map with only the verdict.
        assertEquals("APK_ILLISIBLE", ((Map) DartSide.call(activity, "analyserApk", "chemin", NOT_APK).value).get("code"));
        // A call with no path gives ARGUMENT.
        assertEquals("ARGUMENT", DartSide.call(activity, "analyserApk").code);
    }
}
