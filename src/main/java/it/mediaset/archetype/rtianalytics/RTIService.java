/*
 * Drains the shared RTIAnalytics.queue of JSON event strings by posting each one to an HTTP
 * endpoint from a background AsyncTask. Unsent items are saved to a private file so that a later
 * start can retry them. onCreate fills the static context, file and URL that the static helpers
 * and the nested task read, so those helpers rely on the service having been created.
 * onStartCommand first merges saved items into the queue, then either starts SendDataPost or, when
 * offline, writes the whole queue to the file and stops. The queue object serves as both lock and
 * monitor: removals and additions call notifyAll to wake a thread waiting in onStartCommand.
 */
package it.mediaset.archetype.rtianalytics;

import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RTIService extends Service
{
    private static final String TAG = "RTIAnalytics";  
    /**
     * Static so that the static nested task can read it; set again on each onCreate.
     */
    private static String url;
    /**
     * Application context kept statically for isNetworkAvailable and onPostExecute, which have no
     * service instance; null before the first onCreate.
     */
    private static Context mcontext;
    /**
     * Saved-queue file holding a JSON object whose "item" array lists unsent events; null until
     * onCreate, so readJsonQueue and writeJsonQueue need the service created first.
     */
    private static File jsonQueue = null;

    @Override
    public void onCreate()
    {
        mcontext = getApplicationContext();
        ContextWrapper mcontextWrapper = new ContextWrapper(getApplicationContext());
        // getDir creates the private directory if it does not exist yet, so the file path is
        // usable before anything is written.
        File directory = mcontextWrapper.getDir("RTIdirectory", Context.MODE_PRIVATE);
        jsonQueue = new File(directory, "data.json");
        url = "http://analytics.example/BigData/rest/event";
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Returning null means clients cannot bind; the service runs only through startService and
        // onStartCommand.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // With nothing queued there is no work, so the service stops at once without touching the
        // saved file.
        if( !RTIAnalytics.queue.isEmpty())
        {
            if (isNetworkAvailable())
            {
                // When the queue reports items but its head is null, the thread blocks on the
                // queue monitor until another thread calls notifyAll on it, as the add and poll
                // paths here do.
                if (RTIAnalytics.queue.peek() == null)
                {
                    try
                    {
                        synchronized(RTIAnalytics.queue)
                        {
                            RTIAnalytics.queue.wait();
                        }
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }
                // Merges entries saved by an earlier run into the queue before sending, so they
                // are retried along with the new ones. The queue lock is taken before the class
                // lock, in the same order as the send task, so the two cannot deadlock.
                synchronized (RTIAnalytics.queue)
                {
                    getLastQueue();
                }
                // The task runs off the main thread; the service is stopped from its onPostExecute
                // rather than here, so it stays alive while sending.
                SendDataPost sdp = new SendDataPost();
                sdp.execute();
            }
            else
            {
                // Offline: saved items are merged first so that createNewQueue writes old and new
                // items together into the file it overwrites, leaving the queue empty.
                synchronized (RTIAnalytics.queue)
                {
                    getLastQueue();
                    createNewQueue();
                }
                stopSelf();
            }
        }
        else
        {
            stopSelf();
        }

        // With START_NOT_STICKY the service is not restarted after its process is killed; items
        // survive only in the queue or the saved file until the next explicit start.
        return START_NOT_STICKY;
    }

    /**
     * Moves every queue entry into {"item":[...]} and overwrites the saved file with it. An entry
     * that does not parse as a JSON object is logged and still removed, so it is dropped. With an
     * empty queue the file gets {} with no "item", which getLastQueue later reads and deletes
     * without adding anything.
     */
    public static synchronized void createNewQueue()
    {

        JSONObject file = new JSONObject();
        JSONArray data = new JSONArray();
        while(!RTIAnalytics.queue.isEmpty())
        {
            try
            {
                // Only the head is parsed; it is removed below whatever the parse result, so the
                // loop always advances.
                JSONObject obj = new JSONObject(RTIAnalytics.queue.peek());
                data.put(obj);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            // Callers already hold this lock, so the nested block just re-enters it; notifyAll
            // wakes a thread blocked in onStartCommand's wait.
            synchronized (RTIAnalytics.queue)
            {
                RTIAnalytics.queue.poll();
                RTIAnalytics.queue.notifyAll();
            }
            try
            {
                // The same array object is stored on each pass, so after the last entry the key
                // holds every parsed entry.
                file.put("item", data);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        writeJsonQueue(file.toString());
    }

    /**
     * Removes the head, appends every saved item, then appends the head again as it is. Once read,
     * the file is deleted even when it lacks "item". Callers hold the queue lock first.
     */
    public static synchronized void getLastQueue()
    {
        try
        {
            String objTemp = RTIAnalytics.queue.peek();
            // readJsonQueue returns null when the file is absent or cannot be read, and the queue
            // is then left unchanged.
            String temp = readJsonQueue();
            if (temp != null)
            {
                // Malformed text throws JSONException, caught below; the file is already deleted
                // at this point, so its contents are not put back.
                JSONObject obj = new JSONObject(temp);
                if (obj.has("item"))
                {
                    JSONArray datain = obj.getJSONArray("item");
                    synchronized (RTIAnalytics.queue)
                    {
                        // Example: queue [A, B] and saved items [X, Y] give [B, X, Y, A].
                        RTIAnalytics.queue.poll();

                        for (int i = 0; i < datain.length(); i++)
                        {
                            RTIAnalytics.queue.add(datain.getString(i));
                        }
                        RTIAnalytics.queue.add(objTemp.toString());
                        RTIAnalytics.queue.notifyAll();
                    }
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Returns the saved text with line breaks removed, or null if the file is missing or reading
     * throws IOException; in that failure case the file is kept. After a successful read the file
     * is deleted, so each saved batch is handed out once.
     */
    private static synchronized String readJsonQueue()
    {
        String s = null;
        try
        {
            if(!jsonQueue.exists())
                return s;
            FileInputStream fis = new FileInputStream(jsonQueue);
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader bufferedReader = new BufferedReader(isr);
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null)
            {
                sb.append(line);
            }
            isr.close();
            fis.close();
            s = sb.toString();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return s;
        }
        boolean deleted = jsonQueue.delete();
        if(deleted)
            Log.v(TAG,"Erase persistent queue");
        return s;
    }

    /**
     * Overwrites the file with the given text, since FileOutputStream opens it without append; an
     * IOException is only printed and the text is not stored.
     */
    public static synchronized void writeJsonQueue(String json)
    {
        try
        {
            FileOutputStream fos = new FileOutputStream(jsonQueue);
            // getBytes uses the platform default charset, UTF-8 on Android.
            fos.write(json.toString().getBytes());
            fos.close();
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy()
    {
        Log.v("RTIService", "stoping...");
        super.onDestroy();
    }

    /**
     * Static nested task, so it reaches service state only through the static fields. retry is
     * never reset within a run: 503 responses and IOExceptions share it, and after three retries
     * the fourth failure saves the queue to file and ends the run.
     */
    private static class SendDataPost extends AsyncTask<Void,Void,Void>
    {
         /**
          * Loop flag; cleared when the queue empties or a failure ends the run.
          */
         private boolean resultCode = true;
         private int retry = 0;
         private HttpClient httpclient;

        @Override
        protected Void doInBackground(Void... params)
        {
            Log.v("TAG", "sending...");
            httpclient = new DefaultHttpClient();
            String urlbigdata;
            // The fallback is used only when url is null or empty, as before any onCreate.
            if(url != null && !url.isEmpty())
                urlbigdata = url;
            else
                urlbigdata =  "http://dev-analytics.example/BigData/rest/event";
            // One request object is reused; its entity and header are replaced before each send.
            HttpPost httppost = new HttpPost(urlbigdata);
            while (resultCode)
            {
                // The whole attempt runs under the queue lock, including the network call and any
                // 2.5 s sleep, so other threads using that lock wait for it.
                synchronized (RTIAnalytics.queue)
                {
                    String post = RTIAnalytics.queue.peek();

                    // Empty queue: the run ends and onPostExecute stops the service.
                    if (post == null)
                    {
                        resultCode = false;
                        return null;
                    }

                    try
                    {
                        httppost.setEntity(new StringEntity(post, "UTF8"));
                        httppost.setHeader("Content-type", "application/json");
                        HttpResponse response = httpclient.execute(httppost);
                        int code = response.getStatusLine().getStatusCode(); //HttpResponse Status Code
                        HttpEntity entity = response.getEntity();
                        StringBuilder sb = new StringBuilder();
                        try
                        {
                            // The body is read only for the log line below; read errors are
                            // printed and do not change how the status code is handled.
                            BufferedReader reader = new BufferedReader(new InputStreamReader(entity.getContent()), 65728);
                            String line = null;
                            while ((line = reader.readLine()) != null)
                            {
                                sb.append(line);
                            }
                        } catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        // 201: the sent item is removed and the loop goes on with the next head.
                        if (code == 201)
                        {
                            RTIAnalytics.queue.poll();
                            RTIAnalytics.queue.notifyAll();
                            if (RTIAnalytics.queue.isEmpty()) {
                                resultCode = false;
                            }
                            Log.v("RTIAnalytics", "code...: " + code);
                            Log.v("RTIAnalytics", "response: " + sb.toString());
                        } else if (code == 500)
                        {
                            RTIAnalytics.queue.poll();
                            RTIAnalytics.queue.notifyAll();
                            if (RTIAnalytics.queue.isEmpty()) {
                                resultCode = false;
                            }
                            Log.e("RTIAnalytics", "Internal Server Error " + code + " \n  Data error" + post);
                            return null;
                        } else if (code == 400)
                        {
                            RTIAnalytics.queue.poll();
                            RTIAnalytics.queue.notifyAll();
                            if (RTIAnalytics.queue.isEmpty()) {
                                resultCode = false;
                            }
                            Log.e("RTIAnalytics", "Bad Request " + code + " \n Data error " + post);
                            return null;
                        } else if (code == 503)
                        {
                            // After three earlier retries, the saved file and the queue are merged
                            // and written back to file, emptying the queue. This thread already
                            // holds the queue lock, matching the lock order getLastQueue expects.
                            if (retry == 3) {
                                resultCode = false;
                                getLastQueue();
                                createNewQueue();
                                Log.e("RTIAnalytics", "Service Unavailable " + code);
                                return null;
                            }
                            // The head is not removed, so the same item is sent again after 2.5 s.
                            retry++;
                            try
                            {
                                Thread.sleep(2500);
                            }
                            catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Log.e("RTIAnalytics", "Unhandled Exception ");
                            return null;
                        }
                    }
                    catch (ClientProtocolException e)
                    {
                        // Protocol error: the loop exits with the item kept in the queue.
                        resultCode = false;
                    }
                    catch (IOException e)
                    {
                        // A network failure is retried like a 503, sharing the same retry counter.
                        if (retry == 3)
                        {
                            resultCode = false;
                            getLastQueue();
                            createNewQueue();
                            Log.e("RTIAnalytics", "Connection refused");
                            return null;
                        }
                        retry++;
                        try
                        {
                            Thread.sleep(2500);
                        }
                        catch (InterruptedException e1)
                        {
                            e1.printStackTrace();
                        }
                    }
                }
            }
        return null;
        }

        /**
         * Runs on the main thread after every return path, shuts down the task's client and stops
         * the service through the stored application context.
         */
        @Override
        protected void onPostExecute(Void aVoid)
        {
            httpclient.getConnectionManager().shutdown();
            Intent intent = new Intent(RTIService.mcontext,RTIService.class);
            RTIService.mcontext.stopService(intent);
            super.onPostExecute(aVoid);

        }

        @Override
        protected void onCancelled()
        {
            super.onCancelled();
        }
    }

    /**
     * Reports true as soon as any network is CONNECTED; it reads mcontext, so it works only after
     * onCreate.
     */
    private static boolean isNetworkAvailable()
    {
        ConnectivityManager connectivity = (ConnectivityManager) RTIService.mcontext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null)
        {
            return false;
        }
        else
        {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

}
