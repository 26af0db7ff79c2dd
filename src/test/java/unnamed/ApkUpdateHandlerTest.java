/*
 * Robolectric tests for the update handler's other methods, each called through DartSide. They
 * cover registration of the method and event channels, the install-permission settings screen, and
 * free space. They also check the description of the installed app and the answers to an unknown
 * method or a failing call. CERTIFICATE is shared with ApkInstallTaskTest.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;

import com.avrison.cahierinstituteur.cahier_instituteur.MainActivity;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class ApkUpdateHandlerTest {
    /**
     * Lowercase hex SHA-256 fingerprint of the fixture APKs' certificate, in the form
     * SignatureLists gives it.
     */
    static final String CERTIFICATE = "e7eb820f3448287c6d2c050fc778391d9defcdfcf00880e8a2005f57ae8220ac";
    private final MainActivity activity = Robolectric.setupActivity(MainActivity.class);

    @Test
    public void startRegistersBothChannels() throws Exception {
        assertTrue(DartSide.call(activity, "infosInstallation").value instanceof Map);
        StatusEventSink sink = event -> { };
        activity.messenger.listen(DartSide.EVENTS, sink);
        // listen stores the very sink in the static field. Cancelling afterwards keeps it from
        // reaching other tests.
        assertSame(sink, ApkUpdateHandler.eventSink);
        activity.messenger.cancel(DartSide.EVENTS);
    }

    @Test
    public void ouvrirAutorisationInstallationOpensTheSettingsOfThisPackage() throws Exception {
        assertEquals(Boolean.TRUE, DartSide.call(activity, "ouvrirAutorisationInstallation").value);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", intent.getAction());
        assertEquals("package:" + activity.getPackageName(), intent.getDataString());
    }

    @Test
    public void espaceLibreMeasuresTheFolderOrTheCache() throws Exception {
        // The arguments are total, free and available blocks. The expected values are available
        // blocks times Robolectric's 4096-byte block size: 10 for the cache directory when no path
        // is given, 3 for /donnees.
        ShadowStatFs.registerStats(activity.getCacheDir(), 100, 20, 10);
        ShadowStatFs.registerStats("/donnees", 100, 20, 3);
        assertEquals(10L * 4096, DartSide.call(activity, "espaceLibre").value);
        assertEquals(3L * 4096, DartSide.call(activity, "espaceLibre", "chemin", "/donnees").value);
    }

    @Test
    public void infosInstallationDescribesTheInstalledApp() throws Exception {
        DartSide.installed(activity, "src/test/resources/apk/v1.apk");
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(activity.getPackageManager()).setInstallSourceInfo(activity.getPackageName(), "magasin", "magasin");
        Map info = (Map) DartSide.call(activity, "infosInstallation").value;
        // sdk=35 is the platform level the test runs on. installateur comes from the install
        // source set above.
        assertEquals("{packageName=" + activity.getPackageName() + ", versionCode=1, versionName=1.0, sdk=35, certificats=[" + CERTIFICATE
                + "], peutInstaller=true, silencieuxPossible=true, installateur=magasin, fabricant=" + Build.MANUFACTURER
                + ", abis=" + Arrays.toString(Build.SUPPORTED_ABIS) + "}", info.toString());
    }

    @Test
    public void unknownMethodsAndFailuresAreAnswered() throws Exception {
        assertEquals("notImplemented", DartSide.call(activity, "inconnue").code);
        // A number where the path string belongs makes the call fail. The ERREUR answer carries
        // the exception message, which names Integer.
        DartSide failure = DartSide.call(activity, "espaceLibre", "chemin", 42);
        assertEquals("ERREUR", failure.code);
        assertTrue(failure.message.contains("Integer"));
    }
}
