/*
 * Immutable options for selecting an image, with value equality.
 */
package unnamed;

public final class ImageSelectionOptions {
    public final long quality;

    public ImageSelectionOptions(long quality) {
        this.quality = quality;
    }

    /**
     * The class must match exactly, so null or any other type is unequal. Two options are equal
     * only when quality matches.
     */
    public final boolean equals(Object obj) {
        return obj != null && obj.getClass().equals(ImageSelectionOptions.class) && ((ImageSelectionOptions) obj).quality == this.quality;
    }

    /**
     * Derived from quality alone, so equal options share a hash.
     */
    public final int hashCode() {
        return Long.hashCode(this.quality);
    }

    public final String toString() {
        return "ImageSelectionOptions(quality=" + this.quality + ")";
    }
}
