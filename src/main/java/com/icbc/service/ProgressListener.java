/*
 * Single-method callback that receives one long progress value during an upload.
 */
package com.icbc.service;

public interface ProgressListener 
  {
    void onProgress(long l);
  }
