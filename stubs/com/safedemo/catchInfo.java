// Stand-in for the vendor security service (com.safedemo.catchInfo), which the app only stops on a
// crash: a service that does nothing while it runs.
package com.safedemo;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class catchInfo extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
