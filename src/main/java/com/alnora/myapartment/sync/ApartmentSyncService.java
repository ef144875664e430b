package com.alnora.myapartment.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Bound service that hands the sync adapter's binder to the sync framework. One adapter serves
 * every bind.
 */
public class ApartmentSyncService extends Service {
    private static final Object sSyncAdapterLock = new Object();
    private static ApartmentSyncAdapter sApartmentSyncAdapter = null;

    @Override
    public void onCreate() {
        synchronized (sSyncAdapterLock) {
            if (sApartmentSyncAdapter == null) {
                sApartmentSyncAdapter = new ApartmentSyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return sApartmentSyncAdapter.getSyncAdapterBinder();
    }
}
