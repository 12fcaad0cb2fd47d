/*
 * Part of the stand-in for the portal's backend (see Backend.java): the live counselling chat.
 * Each student's conversation with the counsellors is kept in memory, oldest first.
 *   GET  RecentChat/{UserCode}/{TimeStamp}  a page of messages older than TimeStamp ("0": the newest), newest first;
 *                                          the counsellors' messages in it become read
 *   POST StudentChatMessage {UserCode, MessageText}  stores the student's message with the server's time
 * A counsellor's message comes in through counsellorSays.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Chat {

    static final int PAGE = 10;
    static final String DATE_TIME = "MMM dd,yyyy hh:mm a";

    private final Backend backend;
    private final Map<String, List<Map<String, Object>>> chats = new HashMap<>();
    private long lastTimeStamp;

    Chat(Backend backend) {
        this.backend = backend;
        backend.get("RecentChat", (args, body) -> recent(args.get(0), Long.parseLong(args.get(1))));
        backend.post("StudentChatMessage", (args, body) ->
                new JSONObject(add(body.getString("UserCode"), body.getString("UserCode"), body.getString("MessageText"), true))
                        .put("ReturnValue", "Success"));
    }

    public void counsellorSays(String userCode, String text) {
        synchronized (backend) {
            add(userCode, "Counsellor", text, false);
        }
    }

    /** Today's counsellor messages that the student has not fetched yet. */
    public int unreadToday(String userCode) {
        synchronized (backend) {
            String today = Backend.now("MMM dd,yyyy");
            int count = 0;
            for (Map<String, Object> m : chat(userCode)) {
                if (!(Boolean) m.get("IsRead") && ((String) m.get("DateTime")).startsWith(today)) {
                    count++;
                }
            }
            return count;
        }
    }

    private JSONArray recent(String userCode, long before) {
        List<Map<String, Object>> chat = chat(userCode);
        JSONArray page = new JSONArray();
        for (int i = chat.size() - 1; i >= 0 && page.length() < PAGE; i--) {
            Map<String, Object> m = chat.get(i);
            if (before == 0 || Long.parseLong((String) m.get("TimeStamp")) < before) {
                page.put(new JSONObject(m));
                m.put("IsRead", true);
            }
        }
        return page;
    }

    /** Stores a message; its fields are the ones the app reads. */
    private Map<String, Object> add(String userCode, String sender, String text, boolean mine) {
        // Time stamps order the pages, so each one is unique and later than the last.
        lastTimeStamp = Math.max(System.currentTimeMillis(), lastTimeStamp + 1);
        Map<String, Object> m = new HashMap<>();
        m.put("Sender", sender);
        m.put("MessageText", text);
        m.put("DateTime", Backend.now(DATE_TIME));
        m.put("TimeStamp", String.valueOf(lastTimeStamp));
        m.put("IsMine", mine);
        m.put("IsMediaAttach", false);
        m.put("MediaFile", "");
        m.put("IsRead", mine);
        chat(userCode).add(m);
        return m;
    }

    private List<Map<String, Object>> chat(String userCode) {
        return chats.computeIfAbsent(userCode, k -> new ArrayList<>());
    }
}
