// Stand-in for the payment vendor's browser UI (in.dortarix.godel.ui, not on any registry): the
// stand-in browser needs no service bound before it starts, so opening the connection does nothing.
package in.dortarix.godel.ui;

import android.app.Activity;

public class DortarixBrowserFragment {
    public static void openDortarixConnection(Activity activity) {
    }
}
