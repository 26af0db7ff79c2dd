/*
 * Describes a downloaded APK and gives validateApkUpdate's verdict for its own version code (code
 * and message, null where it would install). A file that is no APK gives only the verdict.
 */
package unnamed;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Gets its result only through handler and path; analyze reads the archive and asks the handler
 * for the verdict.
 */
public final class ApkAnalyzer {
    public final ApkUpdateHandler handler;
    public final String path;

    public ApkAnalyzer(ApkUpdateHandler handler, String path) {
        this.handler = handler;
        this.path = path;
    }

    /**
     * Parses the archive with certificate flags chosen by SDK level: GET_SIGNING_CERTIFICATES from
     * 28, GET_SIGNATURES before. When the file does not parse, archive is null, the map stays
     * empty and validateApkUpdate gets version code 0, so only code and message come back. The
     * tests expect APK_ILLISIBLE there.
     */
    public Map analyze() throws PackageManager.NameNotFoundException {
        PackageInfo archive = handler.activity.getPackageManager().getPackageArchiveInfo(path,
                Build.VERSION.SDK_INT >= 28 ? PackageManager.GET_SIGNING_CERTIFICATES : PackageManager.GET_SIGNATURES);
        Map analysis = new LinkedHashMap();
        long versionCode = 0;
        if (archive != null) {
            versionCode = ApkUpdateHandler.getVersionCode(archive);
            analysis = MapBuilders.mapOf(new ValuePair[]{
                    new ValuePair("packageName", archive.packageName),
                    new ValuePair("versionCode", versionCode),
                    new ValuePair("versionName", archive.versionName),
                    new ValuePair("minSdk", archive.applicationInfo != null ? archive.applicationInfo.minSdkVersion : 0),
                    new ValuePair("certificats", handler.getArchiveSignatures(path, archive))
            });
        }
        // The verdict is added after the description, so in the ordered map code and message come
        // last. Both are null when the update would install, as in {…, code=null, message=null}.
        ValuePair verdict = handler.validateApkUpdate(path, versionCode);
        analysis.put("code", verdict != null ? verdict.first : null);
        analysis.put("message", verdict != null ? verdict.second : null);
        return analysis;
    }
}
