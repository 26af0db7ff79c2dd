/*
 * Stand-in for the Flutter embedding's image-backed render surface: a plain View, no rendering.
 */
package unnamed;

import android.content.Context;
import android.view.View;

public class ImageSurfaceView extends View {
    public ImageSurfaceView(Context context, int width, int height, int kind) {
        super(context);
    }
}
