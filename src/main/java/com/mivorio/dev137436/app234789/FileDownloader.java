/*
 * Downloads one URL per queued intent to a file path on the IntentService worker thread, and
 * announces each stage with broadcasts. DOWNLOADING goes out before the transfer and PROGRESS
 * comes from the ProgressReporter handed to DownloadUtils.writeToFile; DOWNLOADED, ERROR or
 * CANCELLED follows at the end. onHandleIntent reads the extras and passes them to downloadFile,
 * which resolves the target file, holds a Wi-Fi lock and streams the response through
 * DownloadUtils. A CANCEL action is handled in onStartCommand instead of being queued; it sets the
 * volatile flags on the service and on the current reporter.
 */
package com.mivorio.dev137436.app234789;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {

    public FileDownloader() {
        super("FileDownloader");
    }

    /**
     * Volatile because it is written from onStartCommand or onDestroy on the main thread and read
     * by the worker after downloadFile returns.
     */
    private volatile boolean cancelled;
    /**
     * Written by the worker for each intent and compared on the main thread against a cancel
     * request's FROM_URI.
     */
    private volatile String currentUri;
    /**
     * A fresh reporter is made for each download that gets past the overwrite check, and the
     * cancel paths flag whichever one is current.
     */
    ProgressReporter progressReporter;

    private final class ProgressReporter implements DownloadUtils.ProgressCallback {
        private long bytesDone;
        /**
         * Set from the outer service on cancel or destroy; once true, onProgress stops
         * broadcasting.
         */
        volatile boolean cancelled;
        private String fromUri;

        ProgressReporter(String fromUri) {
            super();
            this.fromUri = fromUri;
        }

        /**
         * Broadcasts PROGRESS unless cancelled, then hands the cancel flag back to the caller.
         * PROGRESS_BYTES holds the value passed in, and TOTAL_BYTES holds the sum built up through
         * addBytes.
         */
        @Override
        public final boolean onProgress(long byteCount) {
            if (!cancelled) {
                Intent broadcast = new Intent();
                broadcast.setAction("com.mivorio.dev137436.app234789.FileDownloader.broadcast.PROGRESS");
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                broadcast.putExtra("com.mivorio.dev137436.app234789.extra.FROM_URI", this.fromUri);
                broadcast.putExtra("com.mivorio.dev137436.app234789.extra.PROGRESS_BYTES", byteCount);
                broadcast.putExtra("com.mivorio.dev137436.app234789.extra.TOTAL_BYTES", this.bytesDone);
                sendBroadcast(broadcast);
            }
            return cancelled;
        }

        @Override
        public final void addBytes(long byteCount) {
            this.bytesDone += byteCount;
        }
    }

    /**
     * Returns null when an argument is null, or when an IOException occurs, which is first
     * reported as an ERROR broadcast. With overwrite false and the target present, the existing
     * file is returned at once, with no broadcast and no network access.
     */
    private File downloadFile(String fromUri, String toPath, String acceptHeader, Collection<String> unacceptableMimeTypes, boolean overwrite) {
        if (fromUri == null || toPath == null) {
            return null;
        }
        File dest = new File(toPath);
        // A directory target gets the url's file name appended. An IllegalArgumentException is not
        // caught below, so it leaves this method.
        if (dest.isDirectory()) {
            String uniqueFilename = URLUtil.guessFileName(fromUri, null, null);
            if (uniqueFilename != null) {
                dest = new File(dest, uniqueFilename);
            } else {
                throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
            }
        }
        if (!overwrite && dest.exists()) {
            return dest;
        }
        // Keep Wi-Fi awake for the duration of the download.
        WifiManager.WifiLock wl = ((WifiManager) getSystemService(Context.WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL, "Mivorio-FileDownloader");
        try {
            if (wl != null) {
                // The lock is not reference counted, so one release frees it; the isHeld checks
                // keep the success path and the finally block from both releasing it.
                wl.setReferenceCounted(false);
                // If the lock cannot be taken, the failure is logged and the download continues
                // without it.
                try {
                    wl.acquire();
                } catch (UnsupportedOperationException uoe) {
                    uoe.printStackTrace();
                }
            }
            String toPathFinal = dest.getAbsolutePath();
            Intent downloading = new Intent();
            downloading.setAction("com.mivorio.dev137436.app234789.FileDownloader.broadcast.DOWNLOADING");
            downloading.addCategory(Intent.CATEGORY_DEFAULT);
            downloading.putExtra("com.mivorio.dev137436.app234789.extra.FROM_URI", fromUri);
            downloading.putExtra("com.mivorio.dev137436.app234789.extra.TO_PATH", toPathFinal);
            sendBroadcast(downloading);
            this.progressReporter = new ProgressReporter(fromUri);
            if (fromUri == null) {
                throw new IllegalArgumentException("spec cannot be null");
            }
            HttpURLConnection conn = DownloadUtils.openConnection(fromUri, acceptHeader, null, 30000, 60000);
            if (conn != null) {
                if (unacceptableMimeTypes == null || !DownloadUtils.isUnacceptableContentType(conn, unacceptableMimeTypes)) {
                    DownloadUtils.writeToFile(conn, dest, this.progressReporter);
                } else {
                    // FileNotFoundException is an IOException, so it lands in the catch below:
                    // receivers get an ERROR with "Unacceptable content-type." and the method
                    // returns null.
                    throw new FileNotFoundException("Unacceptable content-type.");
                }
            }
            if (wl != null && wl.isHeld()) {
                wl.release();
            }
            return dest;
        } catch (IOException e) {
            e.printStackTrace();
            broadcastError(fromUri, e.getMessage());
            return null;
        } finally {
            if (wl != null && wl.isHeld()) {
                wl.release();
            }
        }
    }

    /**
     * Runs on the worker thread, one intent at a time. OVERWRITE defaults to true and AUTOPLAY to
     * false, and a missing FROM_URI or TO_PATH is reported as an ERROR without downloading.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        this.currentUri = intent.getStringExtra("com.mivorio.dev137436.app234789.extra.FROM_URI");
        String toPath = intent.getStringExtra("com.mivorio.dev137436.app234789.extra.TO_PATH");
        String acceptHeader = intent.getStringExtra("com.mivorio.dev137436.app234789.extra.ACCEPT_HEADER");
        ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra("com.mivorio.dev137436.app234789.extra.UNACCEPTABLE_MIME_TYPES");
        boolean overwrite = intent.getBooleanExtra("com.mivorio.dev137436.app234789.extra.OVERWRITE", true);
        if (this.currentUri == null || toPath == null) {
            broadcastError(this.currentUri, getString(R.string.error_invalid_parameters));
            return;
        }
        File file = downloadFile(this.currentUri, toPath, acceptHeader, unacceptableMimeTypes, overwrite);
        // Cancel is checked before the result, so a cancelled download reports CANCELLED even when
        // downloadFile returned a file.
        if (this.cancelled) {
            broadcastCancelled(this.currentUri);
        } else if (file != null) {
            boolean autoplay = intent.getBooleanExtra("com.mivorio.dev137436.app234789.extra.AUTOPLAY", false);
            Intent downloaded = new Intent();
            downloaded.setAction("com.mivorio.dev137436.app234789.FileDownloader.broadcast.DOWNLOADED");
            downloaded.addCategory(Intent.CATEGORY_DEFAULT);
            downloaded.putExtra("com.mivorio.dev137436.app234789.extra.FROM_URI", this.currentUri);
            downloaded.putExtra("com.mivorio.dev137436.app234789.extra.TO_PATH", file.getAbsolutePath());
            downloaded.putExtra("com.mivorio.dev137436.app234789.extra.AUTOPLAY", autoplay);
            sendBroadcast(downloaded);
        }
    }

    /**
     * Runs on the main thread for every start request, so a cancel reaches a download already
     * running on the worker rather than waiting behind it in the queue.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (action != null && action.equals("com.mivorio.dev137436.app234789.FileDownloader.action.CANCEL")) {
                String fromUri = intent.getStringExtra("com.mivorio.dev137436.app234789.extra.FROM_URI");
                // With no FROM_URI, whatever is current is cancelled; otherwise the value must
                // equal the current URL, so an empty string or a different URL is ignored.
                if (fromUri == null || (fromUri.length() > 0 && fromUri.equals(this.currentUri))) {
                    this.cancelled = true;
                    if (this.progressReporter != null) {
                        this.progressReporter.cancelled = true;
                    }
                    broadcastCancelled(this.currentUri);
                    stopSelf();
                }
                // A cancel is never queued as a download.
                return START_NOT_STICKY;
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Flags any running download as cancelled when the service is torn down, so its reporter stops
     * broadcasting.
     */
    @Override
    public void onDestroy() {
        this.cancelled = true;
        if (this.progressReporter != null) {
            this.progressReporter.cancelled = true;
        }
        super.onDestroy();
    }

    private void broadcastCancelled(String fromUri) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.mivorio.dev137436.app234789.FileDownloader.broadcast.CANCELLED");
        broadcast.putExtra("com.mivorio.dev137436.app234789.extra.FROM_URI", fromUri);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(broadcast);
    }

    private void broadcastError(String fromUri, String message) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.mivorio.dev137436.app234789.FileDownloader.broadcast.ERROR");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.mivorio.dev137436.app234789.extra.FROM_URI", fromUri);
        broadcast.putExtra("com.mivorio.dev137436.app234789.extra.ERROR_MESSAGE", message);
        sendBroadcast(broadcast);
    }
}
