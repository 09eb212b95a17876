/*
 * Downloads a URL into a file while running inside an AsyncTask. It returns the file on success
 * and null on any failure. It connects, requires HTTP 200, then copies the body in 8192-byte
 * chunks and polls the task for cancellation between reads. The streams and the connection are
 * closed in finally before the cancellation check, so a cancelled partial file can then be
 * deleted.
 */
package com.adobe.creativesdk.foundation.applibrary.internal;

import android.os.AsyncTask;

import com.adobe.creativesdk.foundation.internal.utils.logging.AdobeLogger;
import com.adobe.creativesdk.foundation.internal.utils.logging.Level;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.IOUtils;

public class DownloadUtil {

    public static File downloadFile(URL url, File outputFile, AsyncTask asyncTask){
        // A null URL or output file returns null before any network access.
        if (url == null || outputFile == null){
            AdobeLogger.log(Level.ERROR, T, "invalid args.");
            return null;
        }

        AdobeLogger.log(Level.DEBUG, T, "json url " + url.toString());

        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;
        try {
            AdobeLogger.log(Level.DEBUG, T, "open connection");
            connection = (HttpURLConnection) url.openConnection();

            AdobeLogger.log(Level.DEBUG, T, "connect...");
            connection.connect();

            // expect HTTP 200 OK, so we don't mistakenly save error report
            // instead of the file
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                AdobeLogger.log(Level.ERROR, T,
                        "Server returned HTTP " + connection.getResponseCode()
                                + " " + connection.getResponseMessage());
                // The output file is opened only after this check, so a non-200 reply never writes
                // to it.
                return null;
            }

            // download the file
            input = connection.getInputStream();


            final int BUF_SIZE = 8192;
            output = new BufferedOutputStream(new FileOutputStream(outputFile), BUF_SIZE);
            byte data[] = new byte[BUF_SIZE];
            int count;
            // Cancellation is checked before each read, so a cancelled task stops within one
            // chunk. The loop then exits the same way it does at end of stream, and the check
            // after finally tells the two apart.
            while ((!asyncTask.isCancelled()) && (count = input.read(data)) != -1) {
                output.write(data, 0, count);
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // closeQuietly accepts the nulls left when the failure came before a stream was
            // opened.
            IOUtils.closeQuietly(output);
            IOUtils.closeQuietly(input);

            if (connection != null)
                connection.disconnect();
        }

        // cancelled task check
        if(asyncTask.isCancelled()){
            AdobeLogger.log(Level.ERROR, T, "task was cancelled.");
            // The file was closed in the finally block, so it can be deleted here.
            if( !outputFile.delete() ){
                AdobeLogger.log(Level.ERROR, T, "o/p file deletion FAILed.");
            }
            return null;
        }

        AdobeLogger.log(Level.DEBUG, T, "json file " + outputFile.getPath());

        return outputFile;
    }

    private static final String T = DownloadUtil.class.getSimpleName();
}
