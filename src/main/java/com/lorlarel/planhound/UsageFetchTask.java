package com.lorlarel.planhound;

import android.os.AsyncTask;

/**
 * Runs usage loads in the background and shows each where it was started.
 */
public class UsageFetchTask extends AsyncTask<UsageLoadTask, Void, UsageLoadTask[]> {

    @Override
    protected UsageLoadTask[] doInBackground(UsageLoadTask... loads) {
        for (UsageLoadTask load : loads) {
            load.run();
        }
        return loads;
    }

    @Override
    protected void onPostExecute(UsageLoadTask[] loads) {
        for (UsageLoadTask load : loads) {
            load.show();
        }
    }
}
