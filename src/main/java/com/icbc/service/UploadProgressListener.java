/*
 * Converts a byte count into a whole percentage of the task's contentLength, e.g. 512 of 2048
 * bytes gives 25, and passes it to the task as a string.
 */
package com.icbc.service;

class UploadProgressListener implements ProgressListener {
    final PhotoUploadTask task;

    UploadProgressListener(PhotoUploadTask task)
    {
        this.task = task;
    }

    @Override
    public void onProgress(long num)
    {
        task.reportProgress(new String[] {
            (new StringBuilder()).append((int)((num * 100L) / task.contentLength)).toString()
        });
    }
}
