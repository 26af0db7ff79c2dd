/*
 * Turns each status of an install session into a state event, sent on the main thread to the
 * listener or kept in pendingEvent for the next one; starts the confirmation that a status asks for.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;

import java.io.Serializable;
import java.util.Map;

public final class InstallStatusReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE);
        String state;
        if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
            state = "CONFIRMATION";
            Intent confirmation = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            if (confirmation != null) {
                context.startActivity(confirmation.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        } else {
            state = status == PackageInstaller.STATUS_SUCCESS ? "INSTALLEE" : "ECHEC";
        }
        Map event = MapBuilders.mapOf(new ValuePair[]{
                new ValuePair("etat", state),
                new ValuePair("message", intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE))
        });
        StatusEventSink sink = ApkUpdateHandler.eventSink;
        if (sink != null) {
            sink.send((Serializable) event);
        } else {
            ApkUpdateHandler.pendingEvent = event;
        }
    }
}
