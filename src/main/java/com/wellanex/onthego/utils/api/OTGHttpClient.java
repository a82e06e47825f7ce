package com.wellanex.onthego.utils.api;

import com.loopj.android.http.AsyncHttpClient;

public class OTGHttpClient extends AsyncHttpClient {
    public OTGHttpClient() {
        super();
        this.setConnectTimeout(10000);
    }
}
