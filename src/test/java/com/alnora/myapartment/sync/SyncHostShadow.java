package com.alnora.myapartment.sync;

import android.content.ContentResolver;
import android.content.SyncRequest;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * The host's sync manager takes SyncRequests, which Robolectric's content resolver has no service
 * for: it records them as it records the other sync calls (periodic syncs and sync requests).
 */
@Implements(ContentResolver.class)
public class SyncHostShadow extends ShadowContentResolver {

    @Implementation
    protected static void requestSync(SyncRequest request) {
        if (request.isPeriodic())
            addPeriodicSync(request.getAccount(), request.getProvider(), request.getBundle(), request.getSyncRunTime());
        else
            requestSync(request.getAccount(), request.getProvider(), request.getBundle());
    }
}
