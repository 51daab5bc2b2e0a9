package com.icbc.service;

/** Runs on the UI thread just before a request is sent. */
public interface PreExecuteListener {
	void onPreExecute();
}
