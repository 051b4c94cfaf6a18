/*
 * Plain fields named after the JSON keys apps, name and link; apps stays null when the key is
 * absent.
 */
package tellara.memes.random.sounds;

import java.util.List;

/**
 * The apps API's answer: the promoted apps, each with its name and store link.
 */
public final class AppJSONResponse {
    public List<App> apps;

    public static final class App {
        public String name;
        public String link;
    }
}
