// The toast helper's toast holder (see j/f/a/a/a/a.java).
package j.f.a.a.a.b;

import android.widget.Toast;

public final class a {
    public final Toast a;

    public a(Toast toast) {
        this.a = toast;
    }
}
