// Stand-in for the older ShortcutBadger API this app calls (with(context).count/remove); it hands
// on to the served me.leolin.shortcutbadger.ShortcutBadger.
package shortcutbadger;

import android.content.Context;

public class ShortcutBadger {

    private final Context context;

    private ShortcutBadger(Context context) {
        this.context = context;
    }

    public static ShortcutBadger with(Context context) {
        return new ShortcutBadger(context);
    }

    public void count(int count) {
        me.leolin.shortcutbadger.ShortcutBadger.applyCount(context, count);
    }

    public void remove() {
        me.leolin.shortcutbadger.ShortcutBadger.removeCount(context);
    }
}
