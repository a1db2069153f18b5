package com.dorvarix.util;

import android.content.Context;

import com.dorvarix.model.RequestQueue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps the queue of unsent requests in a private file, so requests made offline survive a
 * restart.
 */
public class FileCache {

    private static final String FILE_NAME = "s4m_request_queue";

    public static synchronized RequestQueue loadState(Context context) {
        File file = new File(context.getFilesDir(), FILE_NAME);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return (RequestQueue) in.readObject();
        } catch (Exception e) {
            AnalyticLog.warning("Can't read the request cache: " + e);
            file.delete();
            return null;
        }
    }

    public static synchronized void saveState(Context context, RequestQueue queue) {
        File file = new File(context.getFilesDir(), FILE_NAME);
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(queue);
        } catch (Exception e) {
            AnalyticLog.warning("Can't write the request cache: " + e);
        }
    }
}
