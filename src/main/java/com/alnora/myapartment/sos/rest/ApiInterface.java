/*
 * Declares the Retrofit endpoints for block lookup and for group or personal alerts; each call
 * sends its arguments as URL query parameters on a POST and returns a Call to run.
 */
package com.alnora.myapartment.sos.rest;

import com.alnora.myapartment.sos.AlertResponse;
import com.alnora.myapartment.sos.BlockModelResponse;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiInterface {

    @POST("user/getPrestoreBlock")
    Call<BlockModelResponse> getBlocks(@Query("sessionId") String sessionId);

    @POST("user/groupAlert")
    Call<AlertResponse> postGroupAlert(@Query("sessionId") String sessionId, @Query("personId") int personId, @Query("messageContent") String messageContent, @Query("blockId") String blockId);

    @POST("user/personalAlert")
    Call<AlertResponse> postPersonalAlert(@Query("sessionId") String sessionId, @Query("personId") int personId, @Query("messageContent") String messageContent);
}
