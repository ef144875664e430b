package com.alnora.myapartment.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Bound service that hands the account authenticator's binder to the system.
 */
public class ApartmentAuthenticatorService extends Service {
    // Instance field that stores the authenticator object
    private ApartmentAuthenticator mAuthenticator;
    @Override
    public void onCreate() {
        // Create a new authenticator object. This uses the constructor for
        // Authenticator, passing in the new service
        mAuthenticator = new ApartmentAuthenticator(this);
    }
    /*
     * When the system binds to this Service to make the RPC call
     * return the authenticator's IBinder.
     */
    @Override
    public IBinder onBind(Intent intent) {
        // The system runs onCreate before onBind, so mAuthenticator is already set here.
        return mAuthenticator.getIBinder();

    }
}
