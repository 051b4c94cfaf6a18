/*
 * Permission error listener that ignores every Dexter error; saveSound passes the one shared
 * INSTANCE.
 */
package tellara.memes.random.sounds;

import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequestErrorListener;

public final class SilentErrorListener implements PermissionRequestErrorListener {
    public static final SilentErrorListener INSTANCE = new SilentErrorListener();

    @Override
    public final void onError(DexterError dexterError) {
    }
}
