/*
 * What a wrapper wraps.
 */
package unnamed;

public interface WrapperSource {
}
