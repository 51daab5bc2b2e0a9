/*
 * Asks the system media scanner to index one file. The constructor connects at once, the file is
 * scanned once the connection is up, and the connection is dropped when that scan completes. Each
 * instance therefore serves a single file.
 */
package com.icbc.im.ui.activity.chat;

import android.media.MediaScannerConnection;
import android.net.Uri;

final class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {
    private MediaScannerConnection scanner;
    final BaseChatActivity activity;
    final String filePath;
    
    MediaScanClient(final BaseChatActivity activity, final String filePath) {
        this.activity = activity;
        this.filePath = filePath;
        this.scanner = null;
        this.scanner = new MediaScannerConnection(activity, this);
        this.scanner.connect();
    }
    
    public void onMediaScannerConnected() {
        // A null MIME type lets the scanner infer the type from the file extension.
        this.scanner.scanFile(this.filePath, null);
    }
    
    public void onScanCompleted(final String s, final Uri uri) {
        this.scanner.disconnect();
    }
}
