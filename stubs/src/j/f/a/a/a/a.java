// Replacement for a toast helper library whose names the shrinker hid (with b/a.java and
// j/d/a/b/a.java): the members the app calls. It builds a real Toast through Toast.makeText and
// shows the text in white beside the given icon on the given colour.
package j.f.a.a.a;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.widget.TextView;
import android.widget.Toast;

public final class a {
    // The info and warning colours.
    public static final int f = Color.parseColor("#3F51B5");
    public static final int g = Color.parseColor("#FFA900");

    public static j.f.a.a.a.b.a a(Context context, CharSequence text, Drawable icon, int backgroundColor, int kindColor, int duration) {
        Toast toast = Toast.makeText(context, text, duration);
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(backgroundColor);
        view.setPadding(24, 16, 24, 16);
        view.setCompoundDrawablePadding(16);
        view.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        toast.setView(view);
        return new j.f.a.a.a.b.a(toast);
    }
}
