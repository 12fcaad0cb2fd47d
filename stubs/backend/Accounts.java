/*
 * Part of the stand-in for the portal's backend: accounts. Sign-up with an OTP sent by SMS, login,
 * password reset and change, account status and app version, feedback and guest enquiries.
 * Seeded from data/accounts.json (the latest app version and the users).
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class Accounts {

    static final long OTP_VALID_MILLIS = 10 * 60 * 1000;

    /** Added to the clock when OTPs are made and checked; a test moves it on to let an OTP expire. */
    public volatile long clockOffsetMillis = 0;

    private final Backend backend;
    private final Random random = new Random();
    private final Map<String, JSONObject> users = new LinkedHashMap<>();
    private final Map<String, String> otps = new HashMap<>();
    private final Map<String, Long> otpTimes = new HashMap<>();
    private final Set<String> resetAllowed = new HashSet<>();
    private final Map<String, JSONObject> feedback = new HashMap<>();
    private final JSONArray guestEnquiries = new JSONArray();
    private String latestVersion;

    Accounts(Backend backend) throws Exception {
        this.backend = backend;
        JSONObject data = backend.data("accounts");
        latestVersion = data.getString("LatestVersion");
        JSONArray list = data.getJSONArray("Users");
        for (int i = 0; i < list.length(); i++) {
            users.put(list.getJSONObject(i).getString("UserCode"), list.getJSONObject(i));
        }

        backend.post("Login", (args, body) -> {
            String id = body.optString("EmailId").trim();
            JSONObject user = byEmail(id);
            if (user == null) {
                user = byContact(id);
            }
            if (user == null || !user.getString("Password").equals(body.optString("Password"))) {
                return new JSONObject().put("returnStatus", "Invalid Email/Mobile No. or Password");
            }
            JSONObject answer = new JSONObject().put("returnStatus", "Success");
            for (String key : new String[]{"UserCode", "EmailID", "ContactNo", "Name", "RegisteredSince"}) {
                answer.put(key, user.getString(key));
            }
            return answer.put("IsPhoneActivated", "True").put("UserRole", "S").put("ProfilePic", "");
        });
        backend.post("SendSMS", (args, body) -> {
            String contact = body.optString("ContactNo");
            if (byEmail(body.optString("EmailID")) != null || byContact(contact) != null) {
                return answer("Email ID/Contact No. Already Exist");
            }
            backend.sms(contact, "Your OTP to verify your mobile number is " + newOtp(contact) + ". It is valid for 10 minutes.");
            return answer("Message submitted successfully");
        });
        backend.post("ValidatePhone", (args, body) -> answer(checkOtp(body.optString("ContactNo"), body.optString("OTPText"))));
        backend.post("SignUp", (args, body) -> {
            if (byEmail(body.optString("EmailId")) != null || byContact(body.optString("ContactNo")) != null) {
                return answer("User already exists");
            }
            String userCode = addUser(body.optString("FullName"), body.optString("EmailId"), body.optString("ContactNo"), body.optString("Password"));
            users.get(userCode).put("Gender", body.optString("Gender"));
            return answer("User created : " + userCode);
        });
        backend.post("SendWelcomeEmailAPI", (args, body) -> {
            System.out.println("[backend] welcome e-mail to " + body.optString("emailID"));
            return answer("Success");
        });
        backend.post("SendResetPWDOTP", (args, body) -> {
            JSONObject user = byContact(body.optString("ContactNo"));
            if (user == null) {
                return answer("Contact No Not Exist");
            }
            String contact = user.getString("ContactNo");
            backend.sms(contact, "Your OTP to reset your password is " + newOtp(contact) + ". It is valid for 10 minutes.");
            return answer(user.getString("UserCode") + ":Success");
        });
        backend.post("ValidateOTPForReset", (args, body) -> {
            JSONObject user = users.get(body.optString("UserCode"));
            String result = user == null ? "Wrong OTP" : checkOtp(user.getString("ContactNo"), body.optString("OTPText"));
            if (result.equals("Success")) {
                resetAllowed.add(user.getString("UserCode"));
            }
            return answer(result);
        });
        backend.post("ResetPassword", (args, body) -> {
            JSONObject user = byContact(body.optString("ContactNo"));
            if (user == null) {
                return answer("Contact No Not Exist");
            }
            if (!resetAllowed.remove(user.getString("UserCode"))) {
                return answer("OTP not verified");
            }
            user.put("Password", body.optString("Password"));
            return answer("Success");
        });
        backend.post("ChangeUserPassword", (args, body) -> {
            JSONObject user = users.get(body.optString("UserCode"));
            if (user == null || !user.getString("Password").equals(body.optString("OldPassword"))) {
                return answer("Old Password is incorrect");
            }
            user.put("Password", body.optString("NewPassword"));
            return answer("Password changed successfully");
        });
        backend.get("GetUserCurrentStatus", (args, body) -> {
            JSONObject user = users.get(args.get(0));
            return answer(user == null ? "User Not Found" : user.getString("Status") + ":" + latestVersion + ":" + args.get(0));
        });
        backend.post("FeedbackRatingAlready", (args, body) -> answer(String.valueOf(feedback.containsKey(body.optString("UserCode")))));
        backend.post("StudentFeedbackRating", (args, body) -> {
            if (!users.containsKey(body.optString("UserCode"))) {
                return answer("Invalid User");
            }
            feedback.put(body.optString("UserCode"), body.put("EntryDate", Backend.now("dd-MMM-yyyy hh:mm a")));
            return answer("Success");
        });
        backend.post("GuestEnquiry", (args, body) -> {
            guestEnquiries.put(body.put("EntryDate", Backend.now("dd-MMM-yyyy hh:mm a")));
            return answer("Success");
        });
    }

    static JSONObject answer(String value) throws Exception {
        return new JSONObject().put("ReturnValue", value);
    }

    private JSONObject byEmail(String email) throws Exception {
        for (JSONObject user : users.values()) {
            if (!email.isEmpty() && user.getString("EmailID").equalsIgnoreCase(email.trim())) {
                return user;
            }
        }
        return null;
    }

    private JSONObject byContact(String contact) throws Exception {
        for (JSONObject user : users.values()) {
            if (!contact.isEmpty() && user.getString("ContactNo").equals(contact.trim())) {
                return user;
            }
        }
        return null;
    }

    private long now() {
        return System.currentTimeMillis() + clockOffsetMillis;
    }

    private String newOtp(String contact) {
        String otp = String.format("%06d", random.nextInt(1000000));
        otps.put(contact, otp);
        otpTimes.put(contact, now());
        return otp;
    }

    private String checkOtp(String contact, String otp) {
        if (!otp.equals(otps.get(contact))) {
            return "Wrong OTP";
        }
        if (now() - otpTimes.get(contact) > OTP_VALID_MILLIS) {
            return "OTP Expired";
        }
        otps.remove(contact);
        return "Success";
    }

    /** The OTP last sent by SMS to this number and not yet used, or null. */
    public String lastOtp(String contact) {
        synchronized (backend) {
            return otps.get(contact);
        }
    }

    public String addUser(String name, String email, String contact, String password) {
        synchronized (backend) {
            try {
                String userCode = "U" + (1001 + users.size());
                users.put(userCode, new JSONObject().put("UserCode", userCode).put("Name", name).put("EmailID", email)
                        .put("ContactNo", contact).put("Password", password).put("Gender", "")
                        .put("RegisteredSince", Backend.now("dd-MMM-yyyy")).put("Status", "Active"));
                return userCode;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    public JSONObject user(String userCode) {
        synchronized (backend) {
            try {
                JSONObject user = users.get(userCode);
                return user == null ? null : new JSONObject(user, new String[]{"Name", "EmailID", "ContactNo", "RegisteredSince"});
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    public void deactivate(String userCode) {
        synchronized (backend) {
            try {
                users.get(userCode).put("Status", "Deactivated");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    public void setLatestVersion(String versionName) {
        synchronized (backend) {
            latestVersion = versionName;
        }
    }

    /** The feedback the user gave (the posted ratings, ticked items and message), or null. */
    public JSONObject feedback(String userCode) {
        synchronized (backend) {
            return feedback.get(userCode);
        }
    }

    /** Every guest enquiry received, oldest first. */
    public JSONArray guestEnquiries() {
        synchronized (backend) {
            return guestEnquiries;
        }
    }
}
