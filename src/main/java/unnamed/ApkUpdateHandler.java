/*
 * Connects a method channel and an event-stream channel to Android package-manager checks for
 * updating the app from a downloaded APK. The constructor registers this object on both channels.
 * onMethodCall then dispatches by method name: it opens the unknown-sources settings, starts an
 * install or an APK analysis on a new thread, reports free space, or reports installation details.
 * validateApkUpdate runs the checks an APK must pass: it must be readable, be the same package,
 * have the announced and a higher version code, have matching signatures and need no newer
 * Android. State events go to a static sink set by onListen, and pendingEvent holds one event for
 * a listener that has not attached yet.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;

import com.avrison.cahierinstituteur.cahier_instituteur.MainActivity;

import java.io.File;
import java.io.Serializable;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class ApkUpdateHandler implements UpdateStreamHandler, UpdateMethodHandler {
    public final Activity activity;
    public final EventStreamChannel stateChannel;
    public final MethodCallChannel methodChannel;
    /**
     * Static, so every instance shares it; null while no listener is attached, and volatile so a
     * write on one thread is seen by others.
     */
    public static volatile StatusEventSink eventSink;
    /**
     * Holds at most one event waiting for a listener; onListen sends it and clears it.
     */
    public static volatile Map pendingEvent;
    /**
     * Handler bound to the main thread's looper, for work that must run on the UI thread.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ApkUpdateHandler(MainActivity activity, ChannelMessenger messenger) {
        // These getClass calls throw NullPointerException on a null argument before any channel is
        // created.
        activity.getClass();
        messenger.getClass();
        this.activity = activity;
        this.methodChannel = new MethodCallChannel(messenger, "cahier_instituteur/mises_a_jour");
        this.stateChannel = new EventStreamChannel(messenger, "cahier_instituteur/mises_a_jour/etat");
        // Registering only after both fields are assigned means callbacks never see an unset
        // channel field.
        methodChannel.attachHandler(this);
        stateChannel.attachStreamHandler(this);
    }

    @Override
    public final void onListen(StatusEventSink sink) {
        eventSink = sink;
        // Deliver an event that arrived before anyone was listening.
        Map map = pendingEvent;
        if (map != null) {
            sink.send((Serializable) map);
        }
        // Cleared after sending, so a later listener does not get the same event again.
        pendingEvent = null;
    }

    @Override
    public final void onCancel() {
        eventSink = null;
    }

    /**
     * Reads the installed app's own PackageInfo with signing data, choosing the flag by API level.
     * A NameNotFoundException is rethrown unchecked through sneakyThrow, so callers need no throws
     * clause for it.
     */
    public final PackageInfo getInstalledPackageInfo() {
        try {
            PackageManager packageManager = activity.getPackageManager();
            return Build.VERSION.SDK_INT >= 28
                    ? packageManager.getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES)
                    : packageManager.getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static long getVersionCode(PackageInfo packageInfo) {
        // Below API 28 the int versionCode is widened to long, so both branches compare the same
        // way in validateApkUpdate.
        return Build.VERSION.SDK_INT >= 28 ? packageInfo.getLongVersionCode() : packageInfo.versionCode;
    }

    /**
     * Builds the installed app's certificate list. With several signers, all current signers are
     * used; with one signer, only the first history entry is kept. An empty result on API 28 or
     * newer triggers a second lookup with the legacy flag, whose result is returned as is.
     */
    public final List getInstalledSignatures(PackageInfo packageInfo) throws PackageManager.NameNotFoundException {
        List signatures;
        if (Build.VERSION.SDK_INT >= 28) {
            SigningInfo signingInfo = packageInfo.signingInfo;
            if (signingInfo == null) {
                signatures = EmptyImmutableList.INSTANCE;
            } else if (signingInfo.hasMultipleSigners()) {
                signatures = SignatureLists.fromSignatures(signingInfo.getApkContentsSigners());
            } else {
                // Only the first entry of the signing history is kept for the installed app.
                Signature[] signingCertificateHistory = signingInfo.getSigningCertificateHistory();
                signatures = SignatureLists.fromSignatures(signingCertificateHistory != null ? (Signature[]) ArrayOps.take(signingCertificateHistory, 1).toArray(new Signature[0]) : null);
            }
        } else {
            signatures = SignatureLists.fromSignatures(packageInfo.signatures);
        }
        // Fall back to the legacy signatures flag when no signing info was available.
        if (signatures.isEmpty() && Build.VERSION.SDK_INT >= 28) {
            return SignatureLists.fromSignatures(activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES).signatures);
        }
        return signatures;
    }

    /**
     * Works like getInstalledSignatures but for the downloaded archive. It keeps the whole signing
     * history rather than its first entry, and it re-reads the file by path when the list comes
     * back empty on API 28 or newer.
     */
    public final List getArchiveSignatures(String apkPath, PackageInfo packageInfo) {
        List signatures;
        if (Build.VERSION.SDK_INT >= 28) {
            SigningInfo signingInfo = packageInfo.signingInfo;
            if (signingInfo == null) {
                signatures = EmptyImmutableList.INSTANCE;
            } else {
                signatures = signingInfo.hasMultipleSigners()
                        ? SignatureLists.fromSignatures(signingInfo.getApkContentsSigners())
                        : SignatureLists.fromSignatures(signingInfo.getSigningCertificateHistory());
            }
        } else {
            signatures = SignatureLists.fromSignatures(packageInfo.signatures);
        }
        if (!signatures.isEmpty() || Build.VERSION.SDK_INT < 28) {
            return signatures;
        }
        // Re-read the archive with the legacy signatures flag.
        PackageInfo packageArchiveInfo = activity.getPackageManager().getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
        return SignatureLists.fromSignatures(packageArchiveInfo != null ? packageArchiveInfo.signatures : null);
    }

    /**
     * Returns null when the APK passes every check; otherwise it returns a pair of an error code
     * and a French message for the first check that fails. The order matters: the package name is
     * checked before the version, so an APK of another app is reported as PAQUET_DIFFERENT even if
     * its signature also differs.
     */
    public final ValuePair validateApkUpdate(String apkPath, long expectedVersionCode) throws PackageManager.NameNotFoundException {
        PackageInfo packageArchiveInfo;
        PackageManager packageManager = activity.getPackageManager();
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= 28) {
            packageArchiveInfo = packageManager.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNING_CERTIFICATES);
        } else {
            packageArchiveInfo = packageManager.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
        }
        if (packageArchiveInfo == null) {
            return new ValuePair("APK_ILLISIBLE", "Le fichier téléchargé n'est pas une application Android valide.");
        }
        PackageInfo installedPackageInfo = getInstalledPackageInfo();
        if (!NullSafe.areEqual(packageArchiveInfo.packageName, activity.getPackageName())) {
            return new ValuePair("PAQUET_DIFFERENT", "Ce fichier n'est pas une version du Cahier de l'instituteur.");
        }
        long versionCode = getVersionCode(packageArchiveInfo);
        // Example: an expected 42 with an archive of 41 gives VERSION_INATTENDUE; expected and
        // archive both 42 with 42 installed passes here but fails the next test.
        if (versionCode != expectedVersionCode) {
            return new ValuePair("VERSION_INATTENDUE", "Le numéro de version du fichier ne correspond pas à la version annoncée.");
        }
        // Equal counts as not newer, so reinstalling the same version is refused.
        if (versionCode <= getVersionCode(installedPackageInfo)) {
            return new ValuePair("VERSION_NON_SUPERIEURE", "Cette version est déjà installée ou plus ancienne.");
        }
        List installedSignatures = getInstalledSignatures(installedPackageInfo);
        List archiveSignatures = getArchiveSignatures(apkPath, packageArchiveInfo);
        // An empty list on either side stops here, because containsAll with an empty installed
        // list would always pass.
        if (installedSignatures.isEmpty() || archiveSignatures.isEmpty()) {
            return new ValuePair("SIGNATURE_ILLISIBLE", "Android n'a pas pu lire la signature du fichier ou de l'application installée.");
        }
        // Only inclusion is required: the archive may carry extra entries, such as a longer
        // signing history, as long as every installed certificate appears in it.
        if (!archiveSignatures.containsAll(installedSignatures)) {
            return new ValuePair("SIGNATURE_DIFFERENTE", "La signature du fichier ne correspond pas à celle de l'application installée.");
        }
        ApplicationInfo applicationInfo = packageArchiveInfo.applicationInfo;

        // A missing applicationInfo gives 0, which never exceeds the device level, so the check
        // passes.
        int minSdk = applicationInfo != null ? applicationInfo.minSdkVersion : 0;
        if (minSdk > sdk) {
            return new ValuePair("ANDROID_TROP_ANCIEN", "Cette version demande une version d'Android plus récente que celle du téléphone.");
        }
        return null;
    }

    public final Map getInstallationInfo() throws PackageManager.NameNotFoundException {
        PackageInfo installedPackageInfo = getInstalledPackageInfo();

        // Below API 26 there is no per-app install permission to query, so installing is reported
        // as allowed.
        boolean peutInstaller = Build.VERSION.SDK_INT >= 26 ? activity.getPackageManager().canRequestPackageInstalls() : true;
        // silencieuxPossible needs API 31 or newer plus the same install permission as
        // peutInstaller.
        boolean silentPossible = Build.VERSION.SDK_INT >= 31 && peutInstaller;
        String installer = null;
        // Any failure while reading the installer leaves installateur null instead of failing the
        // whole call.
        try {
            if (Build.VERSION.SDK_INT >= 30) {
                installer = activity.getPackageManager().getInstallSourceInfo(activity.getPackageName()).getInstallingPackageName();
            } else {
                installer = activity.getPackageManager().getInstallerPackageName(activity.getPackageName());
            }
        } catch (Exception e) {
            installer = null;
        }
        // certificats is built by the same getInstalledSignatures that validateApkUpdate compares
        // against.
        return MapBuilders.mapOf(new ValuePair[]{
                new ValuePair("packageName", activity.getPackageName()),
                new ValuePair("versionCode", getVersionCode(installedPackageInfo)),
                new ValuePair("versionName", installedPackageInfo.versionName),
                new ValuePair("sdk", Build.VERSION.SDK_INT),
                new ValuePair("certificats", getInstalledSignatures(installedPackageInfo)),
                new ValuePair("peutInstaller", peutInstaller),
                new ValuePair("silencieuxPossible", silentPossible),
                new ValuePair("installateur", installer),
                new ValuePair("fabricant", Build.MANUFACTURER),
                new ValuePair("abis", ArrayOps.toList(Build.SUPPORTED_ABIS))
        });
    }

    @Override
    public final void onMethodCall(ChannelCall call, ChannelResult result) {
        call.getClass();
        try {
            String method = call.method;
            switch (method) {
                case "ouvrirAutorisationInstallation": {
                    // The settings screen only exists from API 26, so older devices get false
                    // and nothing is opened.
                    if (Build.VERSION.SDK_INT < 26) {
                        result.success(Boolean.FALSE);
                        return;
                    }
                    activity.startActivity(new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", Uri.parse("package:" + activity.getPackageName())));
                    result.success(Boolean.TRUE);
                    return;
                }
                case "installer": {
                    String path = (String) call.argument("chemin");
                    String sha256 = (String) call.argument("sha256");
                    Number number = (Number) call.argument("versionCode");
                    Long versionCode = number != null ? number.longValue() : null;
                    // All three arguments are required; versionCode may arrive as any Number,
                    // such as an Integer, and is widened to long.
                    if (path == null || sha256 == null || versionCode == null) {
                        result.error("ARGUMENT", "chemin, sha256 et versionCode sont obligatoires", null);
                        return;
                    }
                    // Lowercased with Locale.ROOT, so the value handed to ApkInstallTask
                    // depends neither on the caller's letter case nor on the device locale.
                    String expectedHash = sha256.toLowerCase(Locale.ROOT);
                    File file = new File(path);
                    if (!file.isFile()) {
                        result.error("FICHIER_ABSENT", "Le fichier de mise à jour est introuvable.", null);
                        return;
                    } else {
                        // The result is passed to ApkInstallTask on a new thread and is not
                        // answered here, so this method returns at once.
                        new Thread(new ApkInstallTask(this, path, versionCode, file, result, expectedHash)).start();
                        return;
                    }
                }
                case "espaceLibre": {
                    String path = (String) call.argument("chemin");
                    // Without a path, the app's cache directory is measured; a path StatFs
                    // cannot read throws, and the catch below turns that into ERREUR.
                    if (path == null) {
                        path = activity.getCacheDir().getAbsolutePath();
                    }
                    result.success(new StatFs(path).getAvailableBytes());
                    return;
                }
                case "analyserApk": {
                    String path = (String) call.argument("chemin");
                    if (path == null) {
                        result.error("ARGUMENT", "chemin manquant", null);
                        return;
                    }
                    ApkAnalyzer analyzer = new ApkAnalyzer(this, path);
                    // Analysis runs on a new thread through DispatchRunnable, which receives
                    // the analyzer and the result; no reply is sent here.
                    new Thread(new DispatchRunnable(13, analyzer, result)).start();
                    return;
                }
                case "infosInstallation": {
                    result.success(getInstallationInfo());
                    return;
                }
            }
            // Unknown method names end here.
            result.notImplemented();
        } catch (Exception e) {
            // An exception without a message is reported by its simple class name, such as
            // NullPointerException, so the error text is never null.
            String message = e.getMessage();
            if (message == null) {
                message = e.getClass().getSimpleName();
            }
            result.error("ERREUR", message, null);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
