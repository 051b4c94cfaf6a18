/*
 * Receives Dexter permission request errors and discards them without any action.
 */
package ads.alert

import com.karumi.dexter.listener.DexterError
import com.karumi.dexter.listener.PermissionRequestErrorListener

object PermissionErrorListener : PermissionRequestErrorListener {
    override fun onError(dexterError: DexterError?) {}
}
