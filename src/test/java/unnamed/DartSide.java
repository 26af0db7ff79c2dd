/*
 * Starts the program (see README): runs MainActivity under Robolectric and does the Dart side's
 * part, calling a method through its messenger and keeping the answer. For tests too.
 */
package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.avrison.cahierinstituteur.cahier_instituteur.MainActivity;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs under Robolectric both as the start test and as the ChannelResult that records one answer
 * per call.
 */
@RunWith(RobolectricTestRunner.class)
public class DartSide implements ChannelResult {
    /**
     * Method channel name; events go on the same name followed by /etat.
     */
    static final String METHODS = "cahier_instituteur/mises_a_jour";
    static final String EVENTS = METHODS + "/etat";
    Object value;
    String code;
    String message;
    /**
     * Whether the answer came on the main looper's thread, which the tests check.
     */
    boolean onMainThread;
    boolean answered;

    /** Arguments as key, value, ...; null values are left out. */
    static DartSide call(MainActivity activity, String method, Object... arguments) throws InterruptedException {
        Map<String, Object> map = new HashMap<>();
        // Arguments come in key, value pairs, so an odd count fails at i + 1. Null values are
        // skipped, so an unset system property becomes an absent argument.
        for (int i = 0; i < arguments.length; i += 2) {
            if (arguments[i + 1] != null) {
                map.put((String) arguments[i], arguments[i + 1]);
            }
        }
        DartSide answer = new DartSide();
        // send calls the handler directly. An answer posted from a background thread lands on the
        // main looper, hence the loop below.
        activity.messenger.send(METHODS, new ChannelCall(method, map), answer);
        // Each turn runs what the main looper has queued, then waits 10 ms. The loop gives up
        // after 1000 turns, about ten seconds, and an unanswered call returns with its fields
        // unset.
        for (int i = 0; i < 1000 && !answer.answered; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return answer;
    }

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // System properties select the installed APK, the method, the path, the hash and the
        // version code.
        if (System.getProperty("installee") != null) {
            installed(activity, System.getProperty("installee"));
        }
        activity.messenger.listen(EVENTS, event -> System.out.println("événement : " + event));
        String version = System.getProperty("versionCode");
        DartSide answer = call(activity, System.getProperty("methode"), "chemin", System.getProperty("chemin"),
                "sha256", System.getProperty("sha256"), "versionCode", version != null ? Long.valueOf(version) : null);
        // Runs events queued after the answer, so they print before the answer line.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("réponse : " + answer);
    }

    /** The device's part: the installed app takes the APK's version code and certificates. */
    static void installed(MainActivity activity, String apk) {
        PackageManager pm = activity.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk, PackageManager.GET_SIGNING_CERTIFICATES);
        PackageInfo installed = shadowOf(pm).getInternalMutablePackageInfo(activity.getPackageName());
        // Copies the APK's version code and signing info into Robolectric's record of this app, as
        // if that APK were installed.
        installed.setLongVersionCode(archive.getLongVersionCode());
        installed.signingInfo = archive.signingInfo;
    }

    @Override
    public void success(Object value) {
        answer(value, null, null);
    }

    @Override
    public void error(String code, String message, Object details) {
        answer(null, code, message);
    }

    @Override
    public void notImplemented() {
        answer(null, "notImplemented", null);
    }

    private void answer(Object value, String code, String message) {
        this.value = value;
        this.code = code;
        this.message = message;
        // Checked here because answers may arrive from a background thread.
        onMainThread = Looper.getMainLooper().isCurrentThread();
        // Set last, so the polling loop in call stops only once every field is filled.
        answered = true;
    }

    @Override
    public String toString() {
        // An error shows as code : message, a success as its value.
        return code != null ? code + " : " + message : String.valueOf(value);
    }
}
