/*
 * Runs background work chosen by its id (13: an ApkAnalyzer) and answers on the main thread.
 */
package unnamed;

import java.util.Map;

public final class DispatchRunnable implements Runnable {
    public final int id;
    public final Object target;
    public final ChannelResult result;

    public DispatchRunnable(int id, Object target, ChannelResult result) {
        this.id = id;
        this.target = target;
        this.result = result;
    }

    @Override
    public void run() {
        try {
            if (id == 13) {
                Map analysis = ((ApkAnalyzer) target).analyze();
                ApkUpdateHandler.mainHandler.post(() -> result.success(analysis));
            }
        } catch (Exception e) {
            answerError(result, e);
        }
    }

    /** Answers ERREUR on the main thread with the message, or the class name when there is none. */
    static void answerError(ChannelResult result, Exception e) {
        String message = e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName();
        ApkUpdateHandler.mainHandler.post(() -> result.error("ERREUR", message, null));
    }
}
