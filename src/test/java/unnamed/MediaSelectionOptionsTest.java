/*
 * Checks that MediaSelectionOptions compares by the image options it holds. Equal quality gives
 * equal objects and hashes, while null, another type, another quality or null image options are
 * unequal.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class MediaSelectionOptionsTest {
    @Test
    public void equalityFollowsTheOptions() {
        MediaSelectionOptions options = new MediaSelectionOptions(new ImageSelectionOptions(90));
        MediaSelectionOptions same = new MediaSelectionOptions(new ImageSelectionOptions(90));
        assertEquals(options, same);
        assertEquals(options.hashCode(), same.hashCode());
        assertNotEquals(options, null);
        assertNotEquals(options, "MediaSelectionOptions");
        assertNotEquals(options, new MediaSelectionOptions(new ImageSelectionOptions(80)));
        assertNotEquals(options, new MediaSelectionOptions(null));
    }
}
