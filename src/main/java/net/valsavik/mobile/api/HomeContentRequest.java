package net.valsavik.mobile.api;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import net.valsavik.mobile.api.listeners.HomeContentListener;

/**
 * GET of the backend's home content; the listener stores it and broadcasts GET_HOME_CONTENT.
 */
public class HomeContentRequest extends JsonObjectRequest {

    public HomeContentRequest(String url, HomeContentListener listener) {
        super(Request.Method.GET, url, null, listener, listener);
    }
}
