/* Part of the stand-in server (see StandInServer): sign-up's check of a mobile number by OTP, answered at the top level. */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class Signup {

    static void register(StandInServer server) {
        Store store = server.store;
        server.raw("sendOTPForRegistrationVerification", request -> {
            String mobile = request.get("mobileNumber").trim();
            if (!mobile.matches("[0-9]{10}"))
                return StandInServer.response("Please enter a valid mobile number.");
            JsonObject entry = otpFor(store, mobile);
            if (entry == null) {
                entry = new JsonObject();
                entry.addProperty("mobileNumber", mobile);
                store.list("otps").add(entry);
            }
            // a new OTP replaces the one sent before
            entry.addProperty("otp", store.randomToken(6));
            entry.addProperty("verified", false);
            store.send(mobile, "Your OTP is " + entry.get("otp").getAsString());
            return StandInServer.response("success");
        });
        server.raw("verifyUserWithOTP", request -> {
            JsonObject entry = otpFor(store, request.get("mobileNumber").trim());
            if (entry == null || !entry.get("otp").getAsString().equals(request.get("otp").trim()))
                return StandInServer.response("The OTP you entered is incorrect.");
            entry.addProperty("verified", true);
            return StandInServer.response("success");
        });
    }

    /** The OTP last sent to the number, or null. */
    private static JsonObject otpFor(Store store, String mobile) {
        for (JsonElement e : store.list("otps"))
            if (e.getAsJsonObject().get("mobileNumber").getAsString().equals(mobile))
                return e.getAsJsonObject();
        return null;
    }
}
