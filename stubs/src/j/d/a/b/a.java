// The toast helper's colour mixer (see j/f/a/a/a/a.java): the two colours blended evenly.
package j.d.a.b;

import androidx.core.graphics.ColorUtils;

public final class a {
    public static int C(int first, int second) {
        return ColorUtils.blendARGB(first, second, 0.5f);
    }
}
