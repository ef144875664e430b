package com.alnora.myapartment.sos.rest;

/**
 * Retrofit for the alert calls: the same client as the mobile verification's, which this one
 * takes over (getClient(baseUrl), Gson replies, callbacks on the main thread).
 */
public class ApiClient extends com.alnora.myapartment.mobileverification.rest.ApiClient {
}
