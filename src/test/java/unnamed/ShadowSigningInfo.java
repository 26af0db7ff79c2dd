/*
 * Host fix: lets the real SigningInfo answer, where Robolectric's own shadow makes it answer null.
 */
package unnamed;

import android.content.pm.SigningInfo;

import org.robolectric.annotation.Implements;

@Implements(SigningInfo.class)
public class ShadowSigningInfo {
}
