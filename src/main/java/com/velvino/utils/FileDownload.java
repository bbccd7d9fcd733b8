/*
 * Downloads a URL into a file in a given directory on a background thread and reports progress,
 * completion or error to a DownloadObserver. If a partial file exists, it resumes with an HTTP
 * Range request; if the file already matches the server length, it completes at once. Byte
 * counters are atomics shared by the download thread and callers. Observer callbacks run on the
 * download thread. cancel sets a flag, disconnects, and waits for the thread.
 */
package com.velvino.utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/*
 * Denne klassen har til oppgave å laste ned fil. Den tar path til fil.
 */

public final class FileDownload {
	   
    /**
     * volatile because the download thread replaces conn when it reconnects, while cancel may
     * disconnect it from another thread.
     */
    volatile HttpURLConnection conn;
    File targetFile;
        
    AtomicBoolean canceled = new AtomicBoolean();
    /**
     * Total expected bytes, including those already on disk when resuming.
     */
    AtomicLong contentLength = new AtomicLong();
    AtomicLong downloaded = new AtomicLong();
    DownloadObserver observer;
    
    Thread thread;
        
    /**
     * The observer is required because callbacks are made without null checks.
     */
    private FileDownload(DownloadObserver observer) {
    	if(observer == null)
           throw new NullPointerException(); 
        this.observer = observer;
        
    }
    
    public static FileDownload startDownload(String link, File dir, DownloadObserver observer) throws IOException {
        FileDownload fd = new FileDownload(observer);
        fd.download(link, dir);
        return fd;
    }
    
    /**
     * Calls after the first return at once. Once canceled is set, the thread's catch stays silent,
     * so disconnecting reports no error to the observer.
     */
    public void cancel() {
        if(isCanceled()) 
        	return;
        canceled.set(true);
        conn.disconnect();
        try {
        	// An observer that cancels from its callback runs on the download thread itself.
        	if (Thread.currentThread() != thread)
        		thread.join();
        }catch(InterruptedException e) {}
    }
    
    public File getTargetFile() {
        return targetFile;
    }

    public boolean isCanceled() {
        return canceled.get();
    }

    public long getDownloadedLength() {
        return downloaded.get();
    }
    
    public long getContentLength() {
        return contentLength.get();
    }
    
    private void download(final String link, File dir) throws IOException {
        // The file name is the URL text after the last '/', so ".../a/b.zip" gives "b.zip".
        targetFile = new File(dir, link.substring(link.lastIndexOf('/') + 1));        
        conn = openConnection(link);
        thread = new Thread(new Runnable(){
            public void run(){
                try {
                    if(targetFile.exists()) {
                        downloaded.set(targetFile.length());
                        if(getDownloadedLength() > 0) {                            
                            // This first connection is used only to learn the full length.
                            // getContentLength returns -1 when the length is unknown.
                            contentLength.set(conn.getContentLength());
                            conn.disconnect();
                            if(downloaded.get() == contentLength.get()) {
                            	// filen er allerede ferdig lastet ned
                                observer.downloadComplete();
                                return;
                            }
                            // A fresh connection is opened so the Range header can be set before
                            // connecting.
                            conn = openConnection(link);
                            if(isCanceled())
                                return;
                            // If the file on disk is not shorter than the server's length,
                            // downloaded is reset and the file is rewritten from the start.
                            if(downloaded.get() < contentLength.get())
                                conn.setRequestProperty("Range", "bytes=" + downloaded + "-");
                            else
                                downloaded.set(0L);
                        }
                    }
                    InputStream in = conn.getInputStream();
                    // A server that ignores Range answers with the whole file, which then starts over.
                    if(conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL)
                        downloaded.set(0L);
                    // A partial response reports only the remaining bytes, so adding what is on
                    // disk gives the total: 1000 on disk plus 4000 remaining is 5000.
                    contentLength.set(conn.getContentLength() + downloaded.get());
                    copyInputStream(new BufferedInputStream(in));
                    observer.downloadComplete();
                } catch (Exception ex) {
                    // Errors raised after cancel are expected and are not reported.
                    if(!isCanceled())
                        observer.downloadError(ex.getLocalizedMessage());
                } finally {
                    conn.disconnect();
                }
            }
        });
        thread.start();
    }
 
    private static HttpURLConnection openConnection(String link) throws IOException {
    	// urlen hentes ut, og det jobbes videre med den    
        URL url = new URL(link);

        // tilkoblingen åpnes
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        // med input aktivert
        c.setDoInput(true);
        return c;
    }
        
    private void copyInputStream(InputStream in) throws IOException {
         // Appends when resuming (downloaded > 0) and truncates when starting from zero.
         FileOutputStream out = new FileOutputStream(targetFile, (downloaded.get() == 0? false: true));
         try {
             byte[] buffer = new byte[8 * 1024];
             for(int len; (len = in.read(buffer)) >= 0;) {
                 out.write(buffer, 0, len);
                 // Reports the running total after each chunk of up to 8 KiB.
                 observer.downloadProgress(downloaded.addAndGet(len), contentLength.get());
             }
         } finally {
            out.close();
         }
    }
    
    public static interface DownloadObserver {
        void downloadProgress(long downloaded, long length);
        void downloadComplete();
        void downloadError(String exceptionMessage);
    }
}
