/*
 * Drives one extra signed-in user against the live servers for room tests. The constructor signs
 * in and stores the session cookie, which every later post sends. join must run before listen,
 * emit, await or gift, because it sets the socket, the room data and the signing salt. Socket
 * events are appended to a list from callback threads, and await polls that same list under its
 * lock. gift opens its own short-lived socket, waits for the server's reply and then announces the
 * gift on the room socket.
 */
package com.synodex.xrlive;

import com.synodex.xrlive.utils.Md5Util;

import org.json.JSONObject;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.xml.parsers.DocumentBuilderFactory;

import io.socket.client.IO;
import io.socket.client.Socket;

/**
 * A second signed-in user for room tests: signs in over HTTPS as the app does (dologin, PHPSESSID cookie), reads
 * the room data, joins the chat socket with the app's login payload, records what it receives and emits messages.
 */
public class RoomPeer {
    /**
     * Written from socket callback threads and read by await, each time under a lock on the list
     * itself. Entries are never removed, so await also sees events that arrived before it was
     * called.
     */
    public final List<String[]> events = new ArrayList<>(); // {event name, payload}
    /**
     * Holds only the root element's direct children, keyed by tag name, so a repeated tag keeps
     * its last text. Whitespace text nodes between elements land here too, under the DOM name
     * "#text".
     */
    public final Map<String, String> data = new HashMap<>();  // the room data fields
    public JSONObject user;                                  // dologin's "user"
    public Socket socket;
    /**
     * Empty until some reply sets a cookie, so the session from dologin carries over to join's
     * room-data request.
     */
    private String cookie = "";
    /**
     * Chosen by join according to the room kind; emit and gift both sign with it, so they need
     * join to have run first.
     */
    private String salt;

    public RoomPeer(String phone) {
        // The password is fixed, and verify is the MD5 of a salt string, the phone and that
        // password joined by bars. This post also captures the session cookie.
        String r = post("https://www.live-api.example/mobile/appinterface/dologin.html?", "login_name=" + phone
                + "&pwd=123456&verify=" + Md5Util.encrypt("YOUR_SIGN_SALT|" + phone + "|123456") + "&uuid=peer" + phone);
        try {
            // Any reply without a "user" object, including one that is not JSON, becomes an
            // IllegalStateException carrying the raw body.
            user = new JSONObject(r).getJSONObject("user");
        } catch (Exception e) {
            throw new IllegalStateException("sign-in failed: " + r);
        }
    }

    public int userid() {
        // Gives 0 when dologin's user has no "userid".
        return user.optInt("userid");
    }
    /** Posts a form as GetHttpTask does, with this peer's session cookie; returns the body. */
    public String post(String url, String args) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.setRequestProperty("Cookie", cookie);
            c.getOutputStream().write(args.getBytes("UTF-8"));
            // Reading a header sends the request written above. HttpURLConnection returns only the
            // last Set-Cookie header, and only its name=value part before the first semicolon is
            // kept. A reply without the header leaves the previous cookie in place.
            String set = c.getHeaderField("Set-Cookie");
            if (set != null) {
                cookie = set.split(";")[0];
            }
            // For an HTTP error status, getInputStream throws, so the caller gets an
            // IllegalStateException instead of the error body.
            return new String(c.getInputStream().readAllBytes(), "UTF-8");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Enters a single-anchor room (Player) or a multi-user room (RoomActivity) as the app does. */
    public RoomPeer join(int roomid, boolean multi) {
        String xml = post(multi ? "https://www.live-server.example/index/room/getRoomData"
                : "https://www.live-room.example/index/mobileapp/getRoomData", "roomid=" + roomid + "&r=" + Math.random());
        try {
            NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement().getChildNodes();
            for (int i = 0; i < nodes.getLength(); i++) {
                Node n = nodes.item(i);
                data.put(n.getNodeName(), n.getTextContent());
            }
            JSONObject login = new JSONObject();
            // Copies these room-data fields into the login payload; a field absent from the XML is
            // skipped, not sent as null.
            for (String k : ("userid userID showid avatar credit xiubi xiudou sex userLevel zlevel vlevel vgroupicon zgroupicon"
                    + " vip flower name isadmin complete token carID guard hostressLevel nobleLevel yellowVIP redVIP ip adminLevel"
                    + " ishostress isliang").split(" ")) {
                String v = data.get(k);
                if (v != null) {
                    // One to eighteen digits with an optional minus become a Long, which always
                    // fits: "42" goes out as 42, "007" as 7, and "12a" stays a string.
                    login.put(k, v.matches("-?\\d{1,18}") ? (Object) Long.parseLong(v) : v);
                }
            }
            login.put("roomid", roomid).put("uuid", "peer" + userid());
            if (multi) {
                login.put("logintype", 3).put("isMobile", 1);
            }
            salt = multi ? "YOUR_SIGN_SALT" : "SIGN_SALT_PLACEHOLDER";
            IO.Options o = new IO.Options();
            if (multi) {
                // The multi-user socket is authorised through its query string with the token from
                // dologin's user.
                o.query = "origin=https://www.liveroom.example&authorization=" + user.optString("token");
            }
            socket = IO.socket("https://" + data.get(multi ? "FmsAddress" : "serverip"), o);
            // Listeners are attached before connect, so events sent right after the connection
            // opens are still recorded.
            for (String ev : new String[]{"message", "userlist", "joinuser", "logout"}) {
                listen(ev);
            }
            socket.connect();
            // emit adds the yt and yt_data signature fields to the login object itself.
            emit("login", login);
        } catch (Exception e) {
            throw new IllegalStateException(xml, e);
        }
        return this;
    }

    /** Records the payloads of one more socket event. */
    public void listen(final String ev) {
        socket.on(ev, args -> {
            synchronized (events) {
                // Only the first argument is kept, as text; an event without arguments is stored
                // with "".
                events.add(new String[]{ev, args.length > 0 ? String.valueOf(args[0]) : ""});
            }
        });
    }

    /** Emits a payload signed as createSign does. */
    public void emit(String ev, JSONObject o) {
        try {
            long now = System.currentTimeMillis();
            // Mutates o. The signature is the MD5 of the current milliseconds, a bar and the salt,
            // e.g. "1000|" followed by the salt when now is 1000.
            socket.emit(ev, o.put("yt", now).put("yt_data", Md5Util.encrypt(now + "|" + salt)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public JSONObject await(String ev, Predicate<JSONObject> match, long ms) {
        return await(null, ev, match, ms);
    }

    /** Waits up to ms (running the app's main looper, if given) for a matching event; returns its payload or null. */
    public JSONObject await(AppDriver app, String ev, Predicate<JSONObject> match, long ms) {
        long end = System.currentTimeMillis() + ms;
        // A do-while, so the events are checked at least once even when ms is 0.
        do {
            synchronized (events) {
                for (String[] e : events) {
                    try {
                        // Payloads that are not JSON objects, and predicates that throw, are
                        // skipped. The earliest match wins and stays in the list, so a later await
                        // can return the same event again.
                        if (e[0].equals(ev) && match.test(new JSONObject(e[1]))) {
                            return new JSONObject(e[1]);
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
            if (app != null) {
                app.settle(100);
            } else {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    // An interrupt ends the wait with null, the same result as a timeout.
                    return null;
                }
            }
        } while (System.currentTimeMillis() < end);
        return null;
    }

    /** Sends a gift to the room's anchor over the gift socket as GiftDialog does, then tells the room as Player does. */
    public JSONObject gift(int giftid, int num) {
        try {
            Socket g = IO.socket("https://" + data.get("gift_server_addr"));
            g.connect();
            long now = System.currentTimeMillis();
            g.emit("login", new JSONObject().put("userid", userid()).put("token", data.get("token"))
                    .put("yt", now).put("yt_data", Md5Util.encrypt(now + "|" + salt)));
            double r = Math.random();
            // The anchor's user id serves as both the recipient and the room id of the gift.
            int roomid = Integer.parseInt(data.get("hostressuserid"));
            JSONObject o = new JSONObject().put("type", "gift").put("uid", userid()).put("giftid", giftid).put("giftnum", num)
                    .put("cid", 1).put("touid", roomid).put("roomtype", 1).put("roomid", roomid).put("r", r).put("shape", "none")
                    .put("token", Md5Util.encrypt("GIFT_TOKEN_SECRET|" + userid() + "|gift|" + r));
            // A one-slot queue hands the acknowledgement from the socket thread to this thread.
            java.util.concurrent.BlockingQueue<Object> ack = new java.util.concurrent.ArrayBlockingQueue<>(1);
            g.emit("gift", new Object[]{o}, args -> ack.offer(args[0]));
            // If no acknowledgement comes within 10 s, poll gives null, String.valueOf turns it
            // into "null", and parsing that throws, which surfaces as an IllegalStateException.
            JSONObject res = new JSONObject(String.valueOf(ack.poll(10, java.util.concurrent.TimeUnit.SECONDS)));
            g.disconnect();
            // A reply without a "giftItem" object throws here, after the gift socket is already
            // closed.
            JSONObject item = res.getJSONObject("giftItem");
            // Announces the gift on the room socket, signed by emit, using the acknowledged item's
            // name, price and pictures together with the room data.
            emit("message", new JSONObject().put("type", "gift").put("giftid", giftid).put("giftname", item.get("name"))
                    .put("userID", userid()).put("uid", userid()).put("gifttop", item.getInt("top")).put("richgifturl", item.get("richgifturl"))
                    .put("name", data.get("name")).put("giftpicact", item.get("picAct")).put("chatting", data.get("hostressnickname"))
                    .put("chattingUserID", roomid).put("giftnumber", num).put("giftprice", item.getInt("price")).put("shape", "none")
                    .put("avatar", data.get("avatar")));
            return res;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public void close() {
        if (socket != null) {
            // Closes only the room socket; gift closes its own socket itself.
            socket.disconnect();
        }
    }
}
