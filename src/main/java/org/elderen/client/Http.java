/*
 * Fetches JSON objects with HTTP GET from one fixed host and port, using a single Apache
 * HttpClient built in the constructor and shared by every get call until dispose shuts its
 * connection manager down.
 */
package org.elderen.client;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class Http {
    HttpClient httpClient;
    HttpHost host;

    public Http(String host, int port) {
        this.host = new HttpHost(host, port);

        this.httpClient = new DefaultHttpClient();
        // The 5000 ms limit covers only opening the connection, not waiting for the response.
        this.httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
    }

    public void dispose(){
        if (this.httpClient != null) {
            this.httpClient.getConnectionManager().shutdown();
        }
    }

    public JSONObject get(String url) throws Exception {
        HttpGet httpGet = new HttpGet(url);

        // The url is sent to the stored host, so a path like "/status" reaches host:port/status.
        HttpResponse response = httpClient.execute(this.host, httpGet);

        StatusLine statusLine = response.getStatusLine();
        int statusCode = statusLine.getStatusCode();

        if (statusCode == HttpStatus.SC_OK) {
            // The body is decoded as UTF-8. JSONObject throws if it is not a JSON object.
            String responseBody = EntityUtils.toString(response.getEntity(), "UTF-8");
            return new JSONObject(responseBody);
        } else {
            // Any other status, even 204, throws with a message such as "404 Not Found".
            throw new Exception(statusCode + " " + statusLine.getReasonPhrase());
        }
    }
}
