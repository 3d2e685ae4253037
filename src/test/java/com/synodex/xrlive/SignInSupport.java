package com.synodex.xrlive;

import com.synodex.xrlive.utils.Md5Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

/** Test helpers for the sign-in jobs: fresh phone numbers, the SMS code the server logged, a form post as the app sends. */
class SignInSupport {

    /** An unused phone number (the seeded ones start with 138). */
    static String newPhone() {
        // "139" plus 8 zero-padded digits makes 11 digits, e.g. 13900004217. The number is not
        // checked against users registered earlier.
        return "139" + String.format("%08d", new Random().nextInt(100000000));
    }

    /** The last code the backend stand-in sent to this phone (its sms.log: the clone's own, else the shared one). */
    static String smsCode(String phone) {
        try {
            // Resolved against the working directory first; the absolute path is the fallback.
            File log = new File("stubs/server/sms.log");
            if (!log.exists()) {
                log = new File("/work/main/stubs/server/sms.log");
            }
            List<String> lines = Files.readAllLines(log.toPath(), StandardCharsets.UTF_8);
            // Scans from the end so the newest code for the phone wins.
            for (int i = lines.size() - 1; i >= 0; i--) {
                if (lines.get(i).contains("SMS to " + phone + ":")) {
                    // The code is taken to be the last six characters of the line.
                    return lines.get(i).substring(lines.get(i).length() - 6);
                }
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        // An AssertionError, so a missing SMS fails the test rather than erroring it.
        throw new AssertionError("no SMS sent to " + phone);
    }

    /**
     * Unlike RoomPeer.post, this sends no Cookie or Content-Type header.
     */
    static String post(String url, String args) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.getOutputStream().write(args.getBytes("UTF-8"));
            InputStream in = c.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Registers a phone user as another device would (SMS code, then doregshiming). */
    static void register(String phone, String pwd) {
        post("https://www.service-host.example/index.php/index/sms/send", "phone=" + phone);
        // smsCode runs only after the send post has returned, so the SMS must already be logged by
        // the time that response comes back.
        post("https://www.service-host.example/mobile/appinterface/doregshiming", "regtype=2&pwd=" + pwd + "&verify="
                + Md5Util.encrypt("VERIFY_SALT_PLACEHOLDER|" + phone + "|" + pwd) + "&phone=" + phone + "&sms_code=" + smsCode(phone));
    }

    /** Resets a password as another device would. */
    static void resetPassword(String phone, String pwd) {
        post("https://www.appserver.example/index/passport/sendEmail", "phone=" + phone);
        post("https://www.appserver.example/index/passport/setzhaohuipassword",
                "phone=" + phone + "&yanzhenma=" + smsCode(phone) + "&pwd=" + pwd + "&surepwd=" + pwd);
    }

    /** From the first start past the privacy notice to LoginActivity (it opens after a delay). */
    static AppDriver toLogin() {
        // The 1500 ms settle covers the delay before LoginActivity opens.
        return new AppDriver().start().run("clicktext:同意").settle(1500);
    }

    /** From the start to the phone sign-in screen, terms ticked. */
    static AppDriver toAccountLogin() {
        // Ticks the terms first; without that, sign-in buttons only show a toast.
        return toLogin().run("click:radio_xieyi").run("click:btn_phone_third");
    }
}
