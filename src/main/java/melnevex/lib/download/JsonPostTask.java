/*
 * Posts a JSON body to a path resolved against a base URL on a background thread and delivers the
 * outcome through postResult as a LoadResult. The constructor only stores its inputs; onStart
 * builds the URL, opens the connection, writes the body and reads the reply. onCancel does
 * nothing, so cancelling does not stop a request that has started.
 */
package melnevex.lib.download;

import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import melnevex.lib.ShareAndFileUtils;

public class JsonPostTask extends TaskRequest<ObjectResult> {
    private URL baseUrl;
    private String path;
    private String body;

    public JsonPostTask(URL baseUrl, String path, String body) {
        this.baseUrl = baseUrl;
        this.path = path;
        this.body = body;
    }

    /**
     * Uses the standard URL rules: a base whose path ends in a slash keeps that path and appends
     * path, while a base whose last segment has no slash has that segment replaced. A malformed
     * result is printed and null is returned.
     */
    private URL resolveUrl(){
        URL url = null;
        try {
            url = new URL(this.baseUrl, this.path);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return url;
    }

    @Override
    protected void onStart() {

        final URL url = resolveUrl();
        final String bodyText = body;

        new Thread(new Runnable() {
            @Override
            public void run() {
                String responseData = "";

                try {
                    // Content-Length is the body's byte count in the platform default charset,
                    // matching the bytes written below.
                    byte[] data = bodyText.toString().getBytes();

                    HttpURLConnection con = (HttpURLConnection) url.openConnection();
                    // setDoOutput(true) lets the connection send a body, which HttpURLConnection
                    // sends as a POST.
                    con.setDoOutput(true);
                    con.setRequestProperty("Content-Type", "application/json");
                    con.setRequestProperty("Content-Length", Integer.toString(data.length));

                    OutputStream output = con.getOutputStream();

                    output.write(data);

                    // Reading the response code sends the request and waits for the status line.
                    int httpResult = con.getResponseCode();

                    // Only HTTP 200 yields an ObjectResult holding the response text; any other
                    // status posts a result with null data. An IOException also posts a result with null data.
                    if (httpResult == HttpURLConnection.HTTP_OK) {
                        InputStream is = con.getInputStream();
                        // The whole reply is read into memory before being decoded as UTF-8.
                        byte[] readData = ShareAndFileUtils.readAllBytes(is);
                        is.close();

                        //convert what we read to a string
                        String resposneText = new String(readData, "UTF-8");
                        responseData = resposneText;

                        Message msg = new Message();
                        if(httpResult == HttpURLConnection.HTTP_OK) {
                            msg.obj = LoadResult.createSuccess(resposneText, "json");
                        }

                        output.close();

                        con.disconnect();

                        String result = responseData;
                        // The success result wraps the response text in an ObjectResult tagged
                        // json.
                        ObjectResult entity = new ObjectResult(result, "json", true);
                        LoadResult response = new LoadResult(entity, "json", false);
                        postResult(response);

                    }else {
                        LoadResult response = new LoadResult(null, "cannot connect server", false);
                        postResult(response);
                    }
                } catch(IOException e){
                    e.printStackTrace();
                    LoadResult response = new LoadResult(null, "cannot connect server", false);
                    postResult(response);
                }
            }
        }).start();
    }

    @Override
    protected void onCancel() {

    }
}
