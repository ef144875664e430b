/*
 * Retrofit declarations for the gate pass calls: getUserDetail looks up a person by bar code id,
 * and postUserStatus posts a status change to the staffVendorCheckIn endpoint. Both send every
 * argument as a query parameter rather than in the body, and both parse the reply into
 * GatePassResponse.
 */
package com.alnora.myapartment.gatekeeper.rest;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiInterface {

    @POST("user/getAllDataOfPersonByBarCodeId")
    Call<GatePassResponse> getUserDetail(@Query("sessionId") String sessionId, @Query("barCodeId") String barCodeId, @Query("isGate") boolean isGate);

    @POST("user/gatekeeper/staffVendorCheckIn")
    Call<GatePassResponse> postUserStatus(@Query("sessionId") String sessionId, @Query("role") int role,
                                          @Query("person_id") int personId, @Query("changedByPersonId") int changedByPersonId,
                                          @Query("status") int status, @Query("resourceId") int resourceId,
                                          @Query("parentResourceId") int parentResourceId, @Query("checkin_id") int checkinId,
                                          @Query("isGate") boolean isGate);
}
