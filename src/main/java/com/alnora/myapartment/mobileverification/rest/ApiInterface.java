/*
 * Declares the two OTP POST endpoints; both send the mobile number (and, for verification, the
 * OTP) as URL query parameters and return MobileResponse.
 */
package com.alnora.myapartment.mobileverification.rest;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiInterface {
    @POST("sendOTPForRegistrationVerification")
    Call<MobileResponse> generateOTP(@Query("mobileNumber") String mobileNumber);

    @POST("verifyUserWithOTP")
    Call<MobileResponse> verifyOTP(@Query("mobileNumber") String mobileNumber,
                                   @Query("otp") String otp);

}
