// Stand-in for PayU's MagicRetryFragment (reloads a failed payment page; never shown here).
package com.payu.magicretry;

import android.app.Fragment;

public class MagicRetryFragment extends Fragment {

    /** The activity that shows and hides magic retry. */
    public interface a_2 {

        /** Show magic retry. */
        void a();

        /** Hide magic retry. */
        void b();
    }
}
