/*
 * Part of the stand-in for the portal's backend: messages. News (seeded from data/messages.json,
 * with an image, a PDF from files/ or a video link) for the users registered by its date, and each user's own notifications,
 * with read state per user; the dashboard's counts of today's unread ones; and the students' enquiries (step names
 * are read from the application steps in data/applications.json).
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class Messages {

    static final String DATE = "dd-MMM-yyyy hh:mm a";
    static final String[] KEYS = {"NotificationNumber", "Title", "EntryBy", "ReceipientId", "MessageText", "EntryDate", "MediaType", "YouTubeVideoURL"};

    private final Backend backend;
    private final List<JSONObject> notifications = new ArrayList<>();
    private final Map<String, Set<String>> read = new HashMap<>();
    private final List<JSONObject> enquiries = new ArrayList<>();
    private final Map<String, String> stepNames = new HashMap<>();

    Messages(Backend backend) throws Exception {
        this.backend = backend;
        JSONArray news = backend.data("messages").getJSONArray("News");
        for (int i = 0; i < news.length(); i++) {
            JSONObject item = news.getJSONObject(i);
            long time = new SimpleDateFormat(DATE, Locale.ENGLISH).parse(item.getString("EntryDate")).getTime();
            notifications.add(item.put("NotificationNumber", String.valueOf(i + 1)).put("ReceipientId", "All")
                    .put("YouTubeVideoURL", item.optString("YouTubeVideoURL")).put("Time", time));
        }

        stepNames.put("General", "General");
        JSONArray steps = backend.data("applications").getJSONArray("Steps");
        for (int i = 0; i < steps.length(); i++) {
            stepNames.put(steps.getJSONObject(i).getString("StepCode"), steps.getJSONObject(i).getString("StepName"));
        }

        backend.get("GetTodayMessageCount", (args, body) -> new JSONObject().put("CountValue", unreadToday(args.get(0))
                + ":" + backend.applications.logEntriesToday(args.get(0)) + ":" + backend.chat.unreadToday(args.get(0))));
        backend.get("RecentNotification", (args, body) -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject item : notifications) {
                if (visible(item, args.get(0))) {
                    list.add(0, item);
                }
            }
            Collections.sort(list, (a, b) -> Long.compare(b.optLong("Time"), a.optLong("Time")));
            JSONArray answer = new JSONArray();
            for (JSONObject item : list) {
                String file = item.getString("MediaFile");
                answer.put(new JSONObject(item, KEYS).put("MediaResourceURL", file.isEmpty() ? "" : backend.fileUrl(file))
                        .put("IsMediaAttach", !file.isEmpty()));
            }
            return answer;
        });
        backend.get("UpdateStudentNotificationReadByStudent", (args, body) -> {
            for (JSONObject item : notifications) {
                if (visible(item, args.get(0)) && item.getString("NotificationNumber").equals(args.get(1))) {
                    read.computeIfAbsent(args.get(0), k -> new HashSet<>()).add(args.get(1));
                    return Accounts.answer("Success");
                }
            }
            return Accounts.answer("Notification Not Found");
        });
        backend.post("StudentEnquiry", (args, body) -> {
            if (backend.accounts.user(body.optString("UserCode")) == null) {
                return Accounts.answer("Invalid User");
            }
            String step = body.optString("StepCode");
            enquiries.add(new JSONObject().put("EnquiryCode", "ENQ" + (1001 + enquiries.size())).put("UserCode", body.optString("UserCode"))
                    .put("StepCode", step).put("StepName", stepNames.getOrDefault(step, step)).put("StudentLogCode", body.optString("StudentLogCode"))
                    .put("Message", body.optString("Message")).put("EntryDate", Backend.now(DATE))
                    .put("Remarks", "").put("RemarksDate", "").put("RemarksBy", "").put("IsProcessed", false));
            return Accounts.answer("Success");
        });
        backend.get("GetStudentEnquiryHistory", (args, body) -> enquiries(args.get(0)));
    }

    private boolean visible(JSONObject item, String userCode) throws Exception {
        if (item.getString("ReceipientId").equals("All")) {
            JSONObject user = backend.accounts.user(userCode);
            return user != null && new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH)
                    .parse(user.getString("RegisteredSince")).getTime() <= item.getLong("Time");
        }
        return item.getString("ReceipientId").equals(userCode);
    }

    public void notifyUser(String userCode, String title, String text) {
        synchronized (backend) {
            try {
                notifications.add(new JSONObject().put("NotificationNumber", String.valueOf(notifications.size() + 1))
                        .put("Title", title).put("EntryBy", "Portal").put("ReceipientId", userCode).put("MessageText", text)
                        .put("EntryDate", Backend.now(DATE)).put("MediaType", "").put("MediaFile", "").put("YouTubeVideoURL", "")
                        .put("Time", System.currentTimeMillis()));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Notifications of today, news included, that the user has not opened. */
    public int unreadToday(String userCode) {
        synchronized (backend) {
            try {
                Set<String> seen = read.getOrDefault(userCode, Collections.emptySet());
                int count = 0;
                for (JSONObject item : notifications) {
                    if (visible(item, userCode) && item.getString("EntryDate").startsWith(Backend.now("dd-MMM-yyyy"))
                            && !seen.contains(item.getString("NotificationNumber"))) {
                        count++;
                    }
                }
                return count;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The user's enquiries, newest first, as GetStudentEnquiryHistory answers them. */
    public JSONArray enquiries(String userCode) {
        synchronized (backend) {
            JSONArray answer = new JSONArray();
            for (int i = enquiries.size() - 1; i >= 0; i--) {
                if (enquiries.get(i).optString("UserCode").equals(userCode)) {
                    answer.put(enquiries.get(i));
                }
            }
            return answer;
        }
    }
}
