/*
 * Async HTTP client preset with the app-wide connection timeout, used for speech requests.
 */
package com.wellanex.onthego.utils.api;

import com.loopj.android.http.AsyncHttpClient;
import com.wellanex.onthego.utils.Constants;

public class OTGHttpClient extends AsyncHttpClient {
    public OTGHttpClient() {
        super();
        this.setConnectTimeout(Constants.CONNECTION_TIMEOUT);
    }
}
