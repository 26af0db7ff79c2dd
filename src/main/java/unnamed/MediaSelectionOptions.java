/*
 * Immutable holder for one ImageSelectionOptions value with value equality: two instances are
 * equal only when both are exactly this class and their options compare equal through NullSafe,
 * and the hash mixes the class hash with the options' hash.
 */
package unnamed;

public final class MediaSelectionOptions {
    public final ImageSelectionOptions imageSelectionOptions;

    public MediaSelectionOptions(ImageSelectionOptions imageSelectionOptions) {
        this.imageSelectionOptions = imageSelectionOptions;
    }

    public final boolean equals(Object obj) {
        // Null and any other class give false before the cast below could fail.
        if (obj == null || !obj.getClass().equals(MediaSelectionOptions.class)) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        MediaSelectionOptions mediaSelectionOptions = (MediaSelectionOptions) obj;
        return NullSafe.areEqual(this.imageSelectionOptions, mediaSelectionOptions.imageSelectionOptions);
    }

    public final int hashCode() {
        return NullSafe.hashCodeOf(this.imageSelectionOptions) + (MediaSelectionOptions.class.hashCode() * 31);
    }

    public final String toString() {
        return "MediaSelectionOptions(imageSelectionOptions=" + this.imageSelectionOptions + ")";
    }
}
