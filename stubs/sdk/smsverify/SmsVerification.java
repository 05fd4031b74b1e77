// Stand-in for the phone-verification (SMS) service, a sign-in service that can't be had here:
// it makes a random 6-digit code for each number and "sends" it by writing it to the log.
package smsverify;

import android.util.Log;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class SmsVerification {
    private static final Map<String, String> codes = new HashMap<>();
    private static final SecureRandom random = new SecureRandom();

    public static synchronized void sendCode(String phoneNumber) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phoneNumber, code);
        Log.i("SMS", "To " + phoneNumber + ": your verification code is " + code);
    }

    public static synchronized boolean checkCode(String phoneNumber, String code) {
        return code.equals(codes.get(phoneNumber));
    }
}
