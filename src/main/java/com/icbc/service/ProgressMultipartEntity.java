/*
 * Multipart HTTP body that reports write progress: writeTo hands MultipartEntity a
 * ProgressOutputStream wrapping the real stream together with the listener, so every part is
 * written through it. The PhotoUploadTask passed in is kept in partsProvider.
 */
package com.icbc.service;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

public class ProgressMultipartEntity extends MultipartEntity
  {
    private final ProgressListener progressListener;

    final PhotoUploadTask partsProvider;

    public ProgressMultipartEntity(PhotoUploadTask partsProvider, ProgressListener progressListener) 
    {
      super();
      this.partsProvider = partsProvider;
      this.progressListener = progressListener;
    }

    @Override
    public void writeTo(OutputStream outputStream) throws IOException
    {
      super.writeTo(new ProgressOutputStream(outputStream, progressListener));     
    }

  }
