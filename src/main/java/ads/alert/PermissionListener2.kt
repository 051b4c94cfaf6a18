package ads.alert

import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener

class PermissionListener2(private val callback: (Boolean) -> Unit) : MultiplePermissionsListener {

    /**
     * Reports true regardless of the report, so denials are not passed on.
     */
    override fun onPermissionsChecked(report: MultiplePermissionsReport?) {
        callback(true)
    }

    override fun onPermissionRationaleShouldBeShown(permissions: List<PermissionRequest>, token: PermissionToken?) {
        // Goes on to the system prompt without a custom rationale.
        token!!.continuePermissionRequest()
    }
}
