/*
 * Sends a JSON object as the body of an HTTP POST and turns the reply into a LoadResult, parsed by
 * a JsonConverter when one is given. onStart picks the route: without a ServiceClient it posts
 * through HttpURLConnection. With a ServiceClient it first checks the network, then either posts
 * at once using the client's connection manager and cookie store (useDirect) or first asks the
 * client for a session id and posts only after that succeeds. Network work runs on one four-thread
 * executor shared by all instances, and the returned Future is kept so onCancel can interrupt it.
 * Each path hands its success or failure result to postResult.
 */
package melnevex.lib.download;

import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

import melnevex.lib.ShareAndFileUtils;
import melnevex.lib.device.StorageHelper;

public class HttpJsonRequest<E> extends TaskRequest<E>
{
    private URL baseUrl;
    private String path;
    private JSONObject body;
    private boolean cancelled = false;
    private ServiceClient sessionConfig;
    private static DefaultHttpClient httpClient;
    private JsonConverter<E> parser;
    private HttpPost postRequest;
    /**
     * Future of the worker currently running this request; onCancel cancels it and onFinished
     * drops it.
     */
    private Future<?> pendingFuture;
    /**
     * Static, so one pool serves every instance: at most four requests run at once and the rest
     * wait in the executor's queue.
     */
    private static ExecutorService executor;
    /**
     * Chooses, when a ServiceClient is present, whether to post without first requesting a session
     * id.
     */
    private boolean useDirect = false;
    /**
     * Only used to build the text of parse-failure messages.
     */
    private static final int HTTP_MULTIPLE_CHOICES = 300;
    private static final int HTTP_NOT_FOUND = 404;
    private static final int  HTTP_MOVED_PERMANENTLY = 301;
    /**
     * A reply with this status gets its own error message in the useDirect path.
     */
    private static final int HTTP_SERVER_ERROR = 500;
    
    public HttpJsonRequest(URL source, String urlExt, JSONObject param, JsonConverter<E> parser, ServiceClient httpConfig)
    {
        baseUrl = source;
        this.path = urlExt;
        this.body = param;
        this.parser = parser;
        this.sessionConfig = httpConfig;
    }

    static
    {
        executor = Executors.newFixedThreadPool(4);
    }

    /**
     * Only an exact "gzip" Content-Encoding counts; any other value, or no header, leaves the
     * stream as it is.
     */
    private boolean isGzipEncoded(HttpEntity paramHttpEntity)
    {
        Header localHeader = paramHttpEntity.getContentEncoding();
        if (localHeader == null)
            return false;
        String str = localHeader.getValue();
        return (str != null) && (str.equals("gzip"));
    }

    private URL buildUrl()
    {
        URL targetUrl = null;
        try
        {
            targetUrl = new URL(baseUrl, this.path);
        }
        catch (MalformedURLException ex)
        {
            ex.printStackTrace();
        }
        return targetUrl;
    }
    
    /**
     * Posts through HttpURLConnection on the shared executor without the ServiceClient's session,
     * cookies or extra headers.
     */
    private void executeDirect()
    {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                String errorMessage = "";
                try
                {
                    // With no base URL, nothing is sent and the failure at the end is posted with
                    // an empty message.
                    if (baseUrl != null)
                    {
                        URL targetUrl = buildUrl();
                        HttpURLConnection connection = (HttpURLConnection) targetUrl
                                .openConnection();
                        connection.setInstanceFollowRedirects(true);
                        connection.setRequestProperty("Content-Type",
                                "application/json");
                        // Content-Length must be the byte count, not the character count, because
                        // non-ASCII text takes more than one byte per character.
                        byte[] postData = body.toString().getBytes();
                        connection.setRequestProperty("Content-Length",
                                Integer.toString(postData.length));
                        connection.setDoOutput(true);
                        connection.setRequestMethod("POST");
                        OutputStream os = connection.getOutputStream();
                        os.write(postData);
                        // Reading the response code sends the request and blocks the worker until
                        // the server answers.
                        int responseCode = connection.getResponseCode();
                        if (responseCode == HttpURLConnection.HTTP_OK)
                        {
                            InputStream dataInput = connection.getInputStream();
                            byte[] responseData = ShareAndFileUtils.readAllBytes(dataInput);
                            String responseString = new String(responseData, "UTF-8");
                            dataInput.close();
                            connection.disconnect();
                            Message msg = new Message();
                            LoadResult<E> result;
                            try
                            {
                                result = LoadResult.createSuccess(parser.parse(responseString), "dataUI");
                            }
                            catch (JsonConvertException ex)
                            {
                                // A body that fails to parse still counts as a failed load; its
                                // message ends in 300.
                                result = LoadResult.createFailure("error code :" + HTTP_MULTIPLE_CHOICES);
                            }
                            postResult(result);
                            return;
                        }
                        else
                        {
                            connection.disconnect();
                            errorMessage = "Internal Service Error";
                        }
                    }
                }
                catch (IOException ex)
                {
                    ex.printStackTrace();
                    errorMessage = "error Connection";
                }
                // Reached on a non-200 reply or an IOException, so every failure here ends in one
                // unsuccessful result.
                LoadResult<E> result = new LoadResult<E>(null, errorMessage, false);
                postResult(result);
            }
        };
        pendingFuture = executor.submit(task);
    }
    
    private void executeWithSession()
    {
        // When there is no network, nothing is queued and the "offline network" failure is posted
        // at once.
        boolean networkOk = StorageHelper.isNetworkAvailable(context, false);
        if(networkOk == true)
        {
            if(useDirect == true)
            {
                Runnable task = new Runnable() {
                    LoadResult<E> result;
                    @Override
                    public void run() {
                        String errorMessage = "";
                        URL targetUrl = buildUrl();
                        String jsonData = body.toString();
                        HttpResponse response = null;
                        postRequest = buildPost(jsonData);
                        // Built on the ServiceClient's connection manager and params, so this
                        // request uses the client's shared settings and connections.
                        DefaultHttpClient httpClient = new DefaultHttpClient(sessionConfig.getConnectionManager(), sessionConfig.getHttpParams());
                        httpClient.setCookieStore(sessionConfig.getCookieStore());
                        try
                        {
                            response = httpClient.execute(postRequest);
                            if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
                            {
                                HttpEntity responseEntity = response.getEntity();
                                InputStream responseData = responseEntity.getContent();
                                if(isGzipEncoded(responseEntity))
                                {
                                    responseData = new GZIPInputStream(responseData);
                                }
                                byte[] rawData = ShareAndFileUtils.readAllBytes(responseData);
                                responseData.close();
                                String responseString = new String(rawData, "UTF-8");
                                // Cookies are copied back to the ServiceClient only after a 200
                                // reply.
                                sessionConfig.setCookieStore(httpClient.getCookieStore());
                                Message msg = new Message();
                                if(parser != null)
                                {
                                    try
                                    {
                                       result = LoadResult.createSuccess(parser.parse(responseString),"dataUI");
                                    }
                                    catch(JsonConvertException ex)
                                    {
                                        result = LoadResult.createFailure("code :" + HTTP_MULTIPLE_CHOICES);
                                    }
                                }
                                else
                                {
                                   // Without a parser the raw response text is returned as E,
                                   // tagged "dataObj" rather than "dataUI".
                                   result = LoadResult.createSuccess((E) responseString,"dataObj");
                                }
                                postResult(result);
                                return;
                            }
                            else
                            {
                                if(response.getStatusLine().getStatusCode() == HTTP_SERVER_ERROR)
                                {
                                    errorMessage = "error code : " + HTTP_SERVER_ERROR;
                                }
                                else
                                {
                                    errorMessage = "internal server error";
                                }
                                // Consuming the error body lets HttpClient release the connection
                                // for reuse.
                                HttpEntity errorEntity = response.getEntity();
                                if(errorEntity != null)
                                {
                                    errorEntity.consumeContent();
                                }
                            }
                            
                        }
                        catch (IllegalStateException ex)
                        {
                            errorMessage = ex.getMessage();
                            ex.printStackTrace();
                        }
                        catch (ClientProtocolException e)
                        {
                            errorMessage = e.getMessage();
                            e.printStackTrace();
                        }
                        catch(IOException ex)
                        {
                            errorMessage = ex.getMessage();
                            ex.printStackTrace();
                        }
                        result = new LoadResult<E>(null, errorMessage, false);
                        postResult(result);
                        
                    }
                    
                };
                
                pendingFuture = executor.submit(task);
            }
            else
            {
                // The POST waits for a session id from the ServiceClient and is queued only when
                // that request succeeds.
                TaskRequest<String> request = sessionConfig.requestSessionId();
                request.setListener(new RequestCallback<String>() {
                    @Override
                    public void onResult(LoadResult<String> result) {
                        if (result.isSuccess())
                        {
                            Runnable task = new Runnable() {
                                @Override
                                public void run() {
                                    String reason = null;
                                    URL targetUrl = buildUrl();
                                    String jsonData = body.toString();
                                    HttpResponse response = null;
                                    HttpEntity responseEntity = null;
                                    postRequest = buildPost(jsonData);
                                    try
                                    {
                                        // Unlike the useDirect path, this client is built only
                                        // from the params, without the shared connection manager,
                                        // and cookies are read from the ServiceClient but not
                                        // written back.
                                        DefaultHttpClient httpClient = new DefaultHttpClient(sessionConfig.getHttpParams());
                                        httpClient.setCookieStore(sessionConfig.getCookieStore());
                                        response = httpClient.execute(postRequest);
                                        System.out.println("response Code ="+ String.valueOf(response.getStatusLine()));
                                        responseEntity = response.getEntity();
                                        if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
                                        {
                                            InputStream responseData = responseEntity.getContent();
                                            if(isGzipEncoded(responseEntity))
                                            {
                                                responseData = new GZIPInputStream(responseData);
                                            }
                                            byte[] rawData = ShareAndFileUtils.readAllBytes(responseData);
                                            responseData.close();
                                            String responseString = new String(rawData, "UTF-8");
                                            Message msg = new Message();
                                            LoadResult<E> result;
                                            if(parser != null)
                                            {
                                                try
                                                {
                                                    result = LoadResult.createSuccess(parser.parse(responseString),"dataUI");
                                                }
                                                catch(JsonConvertException ex)
                                                {
                                                    // The failure message names the path whose reply
                                                    // could not be parsed.
                                                    result = LoadResult.createFailure("JsonConvert Fail:" + path);
                                                }
                                            }
                                            else
                                            {
                                               result = LoadResult.createSuccess((E) responseString,"dataObj");
                                            }
                                            postResult(result);
                                            return;
                                        }
                                        else
                                        {
                                            // Any status other than 200 is a failure, and its code
                                            // is included in the message.
                                            reason = "internal server error code: " + response.getStatusLine().getStatusCode() ;
                                        }
                                    }
                                    catch(Exception ex)
                                    {
                                        reason = ex.getMessage();
                                        ex.printStackTrace();
                                    }
                                    finally
                                    {
                                        if(responseEntity != null)
                                        {
                                            try
                                            {
                                                responseEntity.consumeContent();
                                            }
                                            catch(IOException ex)
                                            {
                                                ex.printStackTrace();
                                            }
                                        }
                                    }
                                    // Reached after a non-200 status or any exception; the reason
                                    // is the exception message, which may be null.
                                    LoadResult<E> result = new LoadResult<E>(null, reason, false);
                                    postResult(result);
                                }
                                
                            };
                            pendingFuture = executor.submit(task);
                        }
                        else
                        {
                            // A failed session request becomes the failure of this request,
                            // carrying the session result's message.
                            LoadResult<E> failureResult = new LoadResult<E>(null,"session error :msg" + result.getMessage(),false);
                            postResult(failureResult);
                        }
                        
                    }
                    
                    @Override
                    public void onCancelled() {
                        
                    }
                });
                // Starts the session request; the POST worker is queued only from its listener
                // above.
                request.start(context);
               
            }
        }
        else
        {
            LoadResult<E> result = new LoadResult<E>(null,"offline network", false);
            postResult(result);
        }
    }

    private HttpPost buildPost(String jsonData)
    {
        HttpPost httpPost = new HttpPost(this.baseUrl.toString() + this.path);
        httpPost.addHeader("Accept-Encoding", "gzip");
        // When token auth is on, each POST carries the ServiceClient's current session token plus
        // app code and version headers.
        if(AppContext.getInstance().isTokenAuthEnabled() == true)
        {
            httpPost.addHeader("Authorization","Token token=\""+AppContext.getInstance().getServiceClient().getSessionToken()+"\"");
            httpPost.addHeader("TokenVersion","2");
            httpPost.addHeader("Melnevex-AppCode",AppContext.getInstance().getAppCode());
            httpPost.addHeader("Melnevex-Version","2");
        }
        StringEntity entity = null;
        try
        {
            entity = new StringEntity(jsonData, "UTF-8");
            entity.setContentEncoding("UTF-8");
            entity.setContentType("application/json");
            
        }
        catch (UnsupportedEncodingException ex)
        {
            ex.printStackTrace();
        }
        httpPost.setEntity(entity);
        return httpPost;
    }
    
    /**
     * The body is read when the worker runs, so a change must be made before start.
     */
    public void setBody(JSONObject jsObject)
    {
        this.body = jsObject;
    }
    
    public void setUseDirect(boolean value)
    {
        this.useDirect = value;
    }
    
    public void markCancelled()
    {
        this.cancelled = true;
    }

    /**
     * Cancelling with true interrupts a worker that is already running, not just one still queued.
     */
    @Override
    protected void onCancel()
    {
        if (pendingFuture != null)
        {
            pendingFuture.cancel(true);
            pendingFuture = null;
        }
    }

    @Override
    protected void onFinished()
    {
        pendingFuture = null;
    }

    /**
     * Routes by whether a ServiceClient was given at construction.
     */
    @Override
    protected void onStart()
    {
        if(this.sessionConfig == null)
        {
            executeDirect();
        }
        else
        {
            executeWithSession();
        }
    }
}
