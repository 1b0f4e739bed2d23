/*
 * Talks to the remote profile service and keeps the signed-in account on the device. The
 * constructor builds a WebServiceClient with an app/version User-Agent and loads saved credentials
 * from a private SharedPreferences file. register, login and rememberPassword each build a
 * form-parameter map and post it asynchronously, handing the parsed reply to the caller's
 * callback. signIn is separate: once the caller judges a reply to be an acceptance, it calls
 * signIn, which persists the credentials and refreshes the in-memory copy read by isAuthenticated.
 * RegistrationData gathers the form and turns dates and consent flags into the strings the server
 * expects.
 */
package com.norleria.icontrazioni.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProfileService {

    private WebServiceClient client;
    private SharedPreferences prefs;

    private String userId;
    private String password;
    private boolean authenticated;

    public ProfileService(Context context) {
        // Falls back to "0" when the package lookup fails, so the User-Agent becomes
        // iContrazioni/0.
        String version = "0";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The system property profile.service.url points the client at another server.
        client = new WebServiceClient(System.getProperty("profile.service.url", "https://www.profile-service.example/"));
        client.setUserAgentParts("iContrazioni", version);
        // The same preferences file backs loadAuthState and signIn, so the keys auth.userid,
        // auth.password and auth.authenticated must stay in step between them.
        prefs = context.getSharedPreferences("serverproxy.dat", Context.MODE_PRIVATE);

        userId = null;
        password = null;
        authenticated = false;
        // Restores an earlier session, so a freshly built service already reports isAuthenticated
        // as true if signIn ran before.
        loadAuthState();
    }

    /**
     * Missing keys give null credentials and false, the same as the defaults set in the
     * constructor.
     */
    private void loadAuthState() {
        userId = prefs.getString("auth.userid", null);
        password = prefs.getString("auth.password", null);
        authenticated = prefs.getBoolean("auth.authenticated", false);
    }

    /**
     * Stores an accepted login or registration as the signed-in account.
     */
    public void signIn(String userId, String password) {
        // commit writes synchronously, so the reload on the next line reads the values just stored
        // and the fields mirror the file.
        prefs.edit().putString("auth.userid", userId).putString("auth.password", password)
                .putBoolean("auth.authenticated", true).commit();
        loadAuthState();
    }

    public boolean isAuthenticated() {
        return authenticated;
    }

    public void register(RegistrationData data, WebServiceClient.ResponseCallback callback) {

        // Getters of unset RegistrationData fields return null, and WebServiceClient.post drops
        // null-valued entries. Optional fields left unset are therefore absent from the request
        // rather than sent empty.
        Map<String, String> params = new HashMap<>();
        params.put("callback", "R"); // JSONP callback; the response comes wrapped in R(...)
        params.put("action", "register");
        params.put("origin", "2");
        params.put("email", data.getEmail());
        params.put("nome", data.getFirstName());
        params.put("cognome", data.getLastName());
        params.put("password", data.getPassword());
        params.put("sesso", data.getGender());
        params.put("data_presunto_parto", data.getExpectedBirthDate());
        params.put("nome_figlio", data.getChildName());
        params.put("sesso_figlio", data.getChildGender());
        params.put("data_nascita_figlio", data.getChildBirthDate());
        params.put("newsletter", data.getNewsletter()); // 0/1
        params.put("flag_privacy", data.getPrivacy()); // 0/1
        params.put("flag_altre_finalita", data.getOtherPurposes()); // 0/1

        try {
            // interleave the e-mail with fixed characters, then MD5 it as check code
            StringBuilder hashBuilder = new StringBuilder();
            // The e-mail must not be null, because the loop calls length() on it.
            String email = data.getEmail();
            // Runs max(10, e-mail length) times. For i below 10 it adds one fixed character after
            // the e-mail character at i; past index 9 only e-mail characters are added, and past
            // the e-mail's end only fixed ones. A 6-character address gives 6 pairs followed by 4
            // lone fixed characters, 16 in all. A 12-character address gives 10 pairs and then its
            // last 2 characters, 22 in all.
            for (int i = 0; i < 10 || i < email.length(); ++i) {
                if (i < email.length()) {
                    hashBuilder.append(email.charAt(i));
                }
                switch (i) {
                    case 0:
                        hashBuilder.append('B');
                        break;
                    case 1:
                        hashBuilder.append('i');
                        break;
                    case 2:
                        hashBuilder.append('T');
                        break;
                    case 3:
                        hashBuilder.append('*');
                        break;
                    case 4:
                        hashBuilder.append('M');
                        break;
                    case 5:
                        hashBuilder.append('3');
                        break;
                    case 6:
                    case 7:
                        hashBuilder.append('L');
                        break;
                    case 8:
                        hashBuilder.append('1');
                        break;
                    case 9:
                        hashBuilder.append('n');
                        break;
                }
            }
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(hashBuilder.toString().getBytes());
            // Clears the builder so it can be reused for the hex text of the digest.
            hashBuilder.setLength(0);
            // The MD5 digest is 16 bytes, giving 32 lowercase hex characters. Masking with 0xff
            // turns a negative byte such as -1 into 255, so it prints as ff instead of ffffffff. A
            // byte of 10 prints as a and is padded to 0a.
            for (byte b : md.digest()) {
                // 'hex' individual bytes
                String hex = Integer.toHexString(b & 0xff);
                // one hex digit is sometimes omitted
                while (hex.length() < 2) {
                    hex = '0' + hex;
                }
                hashBuilder.append(hex);
            }

            params.put("checkcode", hashBuilder.toString());
        } catch (NoSuchAlgorithmException e) {
            // If MD5 is unavailable, checkcode is left out and the request is still sent.
            e.printStackTrace();
        }

        // Returns at once; the callback runs later on the main thread, after the background
        // request finishes.
        client.post("/profile-srv/", params, callback);
    }

    /**
     * Sends only the e-mail with the rememberPwd action; the parsed reply goes to the callback
     * unchanged.
     */
    public void rememberPassword(String email, WebServiceClient.ResponseCallback callback) {

        Map<String, String> params = new HashMap<>();
        params.put("callback", "R"); // JSONP callback; the response comes wrapped in R(...)
        params.put("action", "rememberPwd");
        params.put("origin", "2");
        params.put("email", email);

        client.post("/profile-srv/", params, callback);
    }

    /**
     * Only checks the credentials with the server and stores nothing. The caller must call signIn
     * after an accepted reply for isAuthenticated to become true.
     */
    public void login(String email, String password, WebServiceClient.ResponseCallback callback) {

        Map<String, String> params = new HashMap<>();
        params.put("callback", "R"); // JSONP callback; the response comes wrapped in R(...)
        params.put("action", "login");
        params.put("origin", "2");
        params.put("email", email);
        params.put("password", password);

        client.post("/profile-srv/", params, callback);
    }

    public interface ProfileCallback {
        void onFailure(List<String> messages);
        void onSuccess();
    }

    public static class RegistrationData {

        /**
         * Formats dates as a two-digit day, two-digit month and four-digit year separated by
         * slashes. The instance is static, so all RegistrationData objects share it.
         */
        private final static SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");

        private String email;
        private String firstName;
        private String lastName;
        private String password;
        private String gender;
        private String expectedBirthDate;
        private String childName;
        private String childGender;
        private String childBirthDate;
        private String newsletter;
        private String privacy;
        private String otherPurposes;

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        /**
         * A null Calendar stores null, which leaves data_presunto_parto out of the request.
         */
        public void setExpectedBirthDate(Calendar date) {
            this.expectedBirthDate = date != null ? dateFormat.format(date.getTime()) : null;
        }

        /**
         * Consent flags are sent as the strings 1 and 0. If the setter is never called, the getter
         * returns null and the field is omitted.
         */
        public void setNewsletter(boolean accepted) {
            this.newsletter = accepted ? "1" : "0";
        }

        public String getFirstName() {
            return firstName;
        }

        public void setFirstName(String firstName) {
            this.firstName = firstName;
        }

        public void setChildBirthDate(Calendar date) {
            this.childBirthDate = date != null ? dateFormat.format(date.getTime()) : null;
        }

        public void setPrivacy(boolean accepted) {
            this.privacy = accepted ? "1" : "0";
        }

        public void setOtherPurposes(boolean accepted) {
            this.otherPurposes = accepted ? "1" : "0";
        }

        public String getLastName() {
            return lastName;
        }

        public void setLastName(String lastName) {
            this.lastName = lastName;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public String getGender() {
            return gender;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public String getExpectedBirthDate() {
            return expectedBirthDate;
        }

        public void setChildName(String childName) {
            this.childName = childName;
        }

        public String getChildName() {
            return childName;
        }

        public void setChildGender(String childGender) {
            this.childGender = childGender;
        }

        public String getChildGender() {
            return childGender;
        }

        public String getChildBirthDate() {
            return childBirthDate;
        }

        public String getNewsletter() {
            return newsletter;
        }

        public String getPrivacy() {
            return privacy;
        }

        public String getOtherPurposes() {
            return otherPurposes;
        }
    }

}
