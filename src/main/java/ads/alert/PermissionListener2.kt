/*
 * Turns Dexter's multi-permission result into one Boolean for the caller, and always continues the
 * request when a rationale would be shown.
 */
package ads.alert

import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener

class PermissionListener2(private val callback: (Boolean) -> Unit) : MultiplePermissionsListener {

    /**
     * Reports whether every requested permission was granted.
     */
    override fun onPermissionsChecked(report: MultiplePermissionsReport?) {
        // A null report gives false.
        callback(report?.areAllPermissionsGranted() == true)
    }

    override fun onPermissionRationaleShouldBeShown(permissions: List<PermissionRequest>, token: PermissionToken?) {
        // So no rationale is shown before the system prompt.
        token!!.continuePermissionRequest()
    }
}
