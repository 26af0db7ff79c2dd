/*
 * Installs a downloaded APK over this app once its SHA-256 and validateApkUpdate agree, through a
 * PackageInstaller session whose status goes to InstallStatusReceiver. Answers on the main thread.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

/**
 * Hashing and installing happen on whatever thread calls run. The answer is always posted to the
 * main looper, whether the file is installed, refused or fails with an exception.
 */
public final class ApkInstallTask implements Runnable {
    public final ApkUpdateHandler handler;
    public final String path;
    public final long versionCode;
    public final File file;
    public final ChannelResult result;
    public final String expectedHash;

    public ApkInstallTask(ApkUpdateHandler handler, String path, long versionCode, File file, ChannelResult result, String expectedHash) {
        this.handler = handler;
        this.path = path;
        this.versionCode = versionCode;
        this.file = file;
        this.result = result;
        this.expectedHash = expectedHash;
    }

    @Override
    public void run() {
        try {
            // The hash check comes first, so validateApkUpdate runs only on a file whose bytes
            // match. sha256 yields lowercase hex and equals is case-sensitive, so a match needs
            // expectedHash in lowercase.
            ValuePair refusal = !sha256(file).equals(expectedHash)
                    ? new ValuePair("SHA256_DIFFERENT", "Le fichier téléchargé est incomplet ou altéré.")
                    : handler.validateApkUpdate(path, versionCode);
            if (refusal == null) {
                // TRUE below means the session was committed, not that the app is installed; the
                // outcome arrives later through InstallStatusReceiver.
                install();
            }
            ApkUpdateHandler.mainHandler.post(() -> {
                if (refusal == null) {
                    result.success(Boolean.TRUE);
                } else {
                    result.error((String) refusal.first, (String) refusal.second, null);
                }
            });
        } catch (Exception e) {
            // Read, hash and session failures all end here and answer ERREUR with the exception
            // message.
            DispatchRunnable.answerError(result, e);
        }
    }

    private static String sha256(File file) throws IOException {
        MessageDigest digest = SignatureLists.sha256();
        byte[] buffer = new byte[65536];
        try (InputStream in = new FileInputStream(file)) {
            // read blocks until it has at least one byte or reaches end of file. With a 64 KiB
            // buffer it never returns 0, so the loop ends only at -1.
            for (int n; (n = in.read(buffer)) > 0; ) {
                digest.update(buffer, 0, n);
            }
        }
        return SignatureLists.toHex(digest.digest());
    }

    private void install() throws IOException {
        Context context = handler.activity;
        PackageInstaller installer = context.getPackageManager().getPackageInstaller();
        PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
        params.setAppPackageName(context.getPackageName());
        if (Build.VERSION.SDK_INT >= 31) {
            // From API 31 the session asks to update without a prompt. If the system still
            // requires one, the status comes back as pending user action and InstallStatusReceiver
            // starts the confirmation.
            params.setRequireUserAction(PackageInstaller.SessionParams.USER_ACTION_NOT_REQUIRED);
        }
        int sessionId = installer.createSession(params);
        try (PackageInstaller.Session session = installer.openSession(sessionId)) {
            byte[] buffer = new byte[65536];
            // The declared size is the file length, so the session knows how many bytes to expect.
            // fsync flushes the written bytes before commit.
            try (InputStream in = new FileInputStream(file); OutputStream out = session.openWrite("mise_a_jour.apk", 0, file.length())) {
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                session.fsync(out);
            }
            int mutable = Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0;
            // The session id doubles as request code, so each session gets its own PendingIntent
            // rather than updating another's extras. FLAG_MUTABLE from API 31 lets the installer
            // add its status extras to the broadcast.
            PendingIntent status = PendingIntent.getBroadcast(context, sessionId,
                    new Intent(context, InstallStatusReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT | mutable);
            session.commit(status.getIntentSender());
        }
    }
}
