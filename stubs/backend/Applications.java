/*
 * Part of the stand-in for the portal's backend: the application wizard (countries, intakes,
 * areas of interest, colleges and courses, saving and submitting an application) and the
 * tracking of an application through its steps, with their log entries and the student's consent.
 * Countries, intakes, disciplines, colleges and the steps come from data/applications.json.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Applications {

    static final String DATE = "dd-MMM-yyyy";
    static final String TIME = "dd-MMM-yyyy hh:mm a";

    /** One student's application: what GetStudentApplicationInfo returns, its completed steps and its log. */
    static class App {
        String userCode;
        JSONObject info = new JSONObject();
        Set<String> done = new HashSet<>();
        List<JSONObject> log = new ArrayList<>();
    }

    private final Backend backend;
    private final JSONArray countries, intakes, disciplines, steps, colleges;
    private final Map<String, App> byUser = new HashMap<>();
    private final Map<String, App> byNo = new HashMap<>();
    private int lastNo = 1000;
    private int lastLog = 0;

    Applications(Backend backend) throws Exception {
        this.backend = backend;
        JSONObject data = backend.data("applications");
        countries = data.getJSONArray("Countries");
        intakes = data.getJSONArray("Intakes");
        disciplines = data.getJSONArray("Disciplines");
        steps = data.getJSONArray("Steps");
        colleges = data.getJSONArray("Colleges");

        backend.get("GetCountry", (args, body) -> countries);
        backend.get("GetIntake", (args, body) -> intakes);
        backend.get("GetAreaOfInterest", (args, body) -> disciplines);
        backend.get("GetCollegeCourseList", (args, body) -> collegeCourseList(args.get(0), args.get(1)));
        backend.get("GetStudentApplicationInfo", (args, body) -> applicationInfo(args.get(0)));
        backend.post("ApplyStudentApplicationStage1", (args, body) -> stage1(body));
        backend.post("ApplyStudentApplicationStageFinal", (args, body) -> stageFinal(body));
        backend.get("GetStudentApplicationProcessInStep", (args, body) -> processInStep(args.get(0)));
        backend.get("GetApplicationLogStepWise", (args, body) -> logStepWise(args.get(0), args.get(1)));
        backend.post("UpdateStudentConsent", (args, body) -> updateConsent(body));
    }

    /** Today's entries in the user's application log. */
    public int logEntriesToday(String userCode) {
        synchronized (backend) {
            App app = byUser.get(userCode);
            return app == null ? 0 : countToday(app, null);
        }
    }

    private JSONArray collegeCourseList(String areaCode, String intake) throws JSONException {
        JSONObject found = find(intakes, "IntakeValue", intake);
        if (found == null) {
            found = find(intakes, "IntakeName", intake);
        }
        String intakeValue = found == null ? intake : found.getString("IntakeValue");
        JSONArray result = new JSONArray();
        for (int i = 0; i < colleges.length(); i++) {
            JSONObject college = colleges.getJSONObject(i);
            JSONArray courses = college.getJSONArray("Courses");
            JSONArray list = new JSONArray();
            for (int j = 0; j < courses.length(); j++) {
                JSONObject course = courses.getJSONObject(j);
                JSONArray open = course.getJSONArray("Intakes");
                if (!course.getString("Discipline").equalsIgnoreCase(areaCode) || !contains(open, intakeValue)) {
                    continue;
                }
                StringBuilder names = new StringBuilder();
                for (int k = 0; k < open.length(); k++) {
                    JSONObject one = find(intakes, "IntakeValue", open.getString(k));
                    names.append(k == 0 ? "" : ", ").append(one == null ? open.getString(k) : one.getString("IntakeName"));
                }
                JSONObject c = new JSONObject();
                for (String key : new String[]{"CourseCode", "CourseName", "Duration", "Award", "TutionFee",
                        "IELTSOverAll", "IELTSEach", "PTEOverAll", "PTEEach", "MappingCode"}) {
                    c.put(key, course.getString(key));
                }
                c.put("Intake", names.toString());
                list.put(c);
            }
            if (list.length() == 0) {
                continue;
            }
            JSONObject c = new JSONObject();
            for (String key : new String[]{"CollegeCode", "CollegeName", "Address", "ShortSummary", "Website",
                    "VideoLink", "ApplicationFee", "CollegeType"}) {
                c.put(key, college.getString(key));
            }
            c.put("ProfileImage", backend.fileUrl(college.getString("Image")));
            c.put("ProgramCount", String.valueOf(list.length()));
            c.put("CourseList", list);
            result.put(c);
        }
        return result;
    }

    private JSONObject applicationInfo(String userCode) throws JSONException {
        App app = byUser.get(userCode);
        if (app == null) {
            return new JSONObject().put("ReturnValue", "No Record Found");
        }
        return new JSONObject(app.info.toString()).put("ReturnValue", "Success");
    }

    private JSONObject stage1(JSONObject body) throws JSONException {
        String userCode = text(body, "UserCode");
        App app = byUser.get(userCode);
        String answer;
        if (app == null) {
            app = new App();
            app.userCode = userCode;
            String no = "APP" + (++lastNo);
            app.info.put("ApplicationNo", no);
            app.info.put("IsApplicationReady", false);
            app.info.put("ApplicationReadyDate", "");
            app.info.put("IsCompleted", false);
            app.info.put("CompletedDate", "");
            app.info.put("IsClosed", false);
            app.info.put("ClosedDate", "");
            app.info.put("FullName", "");
            app.info.put("PassportNo", "");
            app.info.put("Contact", "");
            app.info.put("Qualification", new JSONArray());
            app.info.put("ShortlistedColleges", new JSONArray());
            byUser.put(userCode, app);
            byNo.put(no, app);
            answer = "Application created : " + no;
        } else if (app.info.getBoolean("IsApplicationReady")) {
            return new JSONObject().put("ReturnValue", "Application already exists : " + app.info.getString("ApplicationNo"));
        } else if ("UPDATE".equals(text(body, "Step"))) {
            answer = "Application updated : " + app.info.getString("ApplicationNo");
        } else {
            // The review screen posts again on every visit: the saved answers follow the wizard.
            answer = "Application already exists : " + app.info.getString("ApplicationNo");
        }
        String countryCode = text(body, "InterestedCountry");
        JSONObject country = find(countries, "CountryCode", countryCode);
        JSONObject area = find(disciplines, "DisciplineName", text(body, "AreaOfInterest"));
        app.info.put("InterestedCountryCode", countryCode);
        app.info.put("InterestedCountry", country == null ? countryCode : country.getString("CountryName"));
        app.info.put("InterestedIntake", text(body, "InterestedIntake"));
        app.info.put("AreaOfInterest", text(body, "AreaOfInterest"));
        app.info.put("AreaOfInterestCode", area == null ? "" : area.getString("DisciplineCode"));
        app.info.put("ExamType", text(body, "ExamType"));
        app.info.put("OverallScore", text(body, "overall"));
        for (String key : new String[]{"Rscore", "Lscore", "Wscore", "Sscore", "WorkExp"}) {
            app.info.put(key, text(body, key));
        }
        app.info.put("Qualification", qualifications(text(body, "Education")));
        return new JSONObject().put("ReturnValue", answer);
    }

    private JSONObject stageFinal(JSONObject body) throws JSONException {
        String userCode = text(body, "UserCode");
        App app = byUser.get(userCode);
        if (app == null) {
            return new JSONObject().put("ReturnValue", "No Record Found");
        }
        if (app.info.getBoolean("IsApplicationReady")) {
            return new JSONObject().put("ReturnValue", "Application already submitted");
        }
        for (String key : new String[]{"PassportNo", "DOB", "FatherName", "Contact2", "Country", "City", "State"}) {
            app.info.put(key, text(body, key));
        }
        JSONObject user = backend.accounts.user(userCode);
        app.info.put("FullName", user == null ? "" : user.getString("Name"));
        app.info.put("Contact", user == null ? text(body, "Contact2") : user.getString("ContactNo"));

        JSONArray shortlist = new JSONArray();
        for (String mappingCode : text(body, "CollegeCourseMappingCode").split(",")) {
            for (int i = 0; i < colleges.length(); i++) {
                JSONObject college = colleges.getJSONObject(i);
                JSONObject course = find(college.getJSONArray("Courses"), "MappingCode", mappingCode.trim());
                if (course != null) {
                    shortlist.put(new JSONObject()
                            .put("CollegeCode", college.getString("CollegeCode"))
                            .put("CollegeName", college.getString("CollegeName"))
                            .put("CollegeMappingCode", course.getString("MappingCode"))
                            .put("ProfileImage", backend.fileUrl(college.getString("Image")))
                            .put("ApplicationFee", college.getString("ApplicationFee"))
                            .put("CourseCode", course.getString("CourseCode"))
                            .put("CourseName", course.getString("CourseName"))
                            .put("Duration", course.getString("Duration"))
                            .put("Award", course.getString("Award"))
                            .put("TutionFee", course.getString("TutionFee"))
                            .put("IsOfferLetterReceived", false)
                            .put("OfferLetterReceivedDate", "")
                            .put("IsFinalize", false)
                            .put("Address", college.getString("Address"))
                            .put("WebLink", college.getString("Website"))
                            .put("VideoLink", college.getString("VideoLink")));
                }
            }
        }
        String no = app.info.getString("ApplicationNo");
        app.info.put("ShortlistedColleges", shortlist);
        app.info.put("IsApplicationReady", true);
        app.info.put("ApplicationReadyDate", Backend.now(DATE));

        // Steps 1 to 5 are done once the application is submitted; step 6 (the seventh element,
        // where the app shows the consent and payment controls) waits for the student.
        addLog(app, 1, "Account Created", "Your student account is active.", "");
        addLog(app, 2, "Preferences Saved", "Study in " + app.info.getString("InterestedCountry") + ", "
                + app.info.getString("InterestedIntake") + " intake, " + app.info.getString("AreaOfInterest") + ".", "");
        addLog(app, 3, "Profile Saved", "Your qualifications and English test scores are saved.", "");
        for (int i = 0; i < shortlist.length(); i++) {
            JSONObject c = shortlist.getJSONObject(i);
            addLog(app, 4, "College Shortlisted", c.getString("CollegeName") + " - " + c.getString("CourseName"), "");
        }
        addLog(app, 5, "Application Submitted", "Application " + no + " was submitted.", "");
        for (int i = 1; i <= 5; i++) {
            app.done.add(steps.getJSONObject(i).getString("StepCode"));
        }
        for (int i = 0; i < shortlist.length(); i++) {
            JSONObject c = shortlist.getJSONObject(i);
            addLog(app, 6, "Approval to Share Application", "May we share your application with "
                    + c.getString("CollegeName") + " for " + c.getString("CourseName") + "?", c.getString("CollegeMappingCode"));
        }
        addLog(app, 6, "Pay Your Application Fee Online", "Pay the application fee of your shortlisted colleges online.", "");

        backend.messages.notifyUser(userCode, "Application Submitted",
                "Your application " + no + " has been submitted. Our counsellor will review it.");
        return new JSONObject().put("ReturnValue", "Application Submitted Successfully");
    }

    private JSONArray processInStep(String userCode) throws JSONException {
        JSONArray result = new JSONArray();
        App app = byUser.get(userCode);
        if (app == null) {
            return result;
        }
        for (int i = 0; i < steps.length(); i++) {
            String code = steps.getJSONObject(i).getString("StepCode");
            result.put(new JSONObject()
                    .put("IsCompleted", i == 0 ? app.info.getBoolean("IsApplicationReady") : app.done.contains(code))
                    .put("StepName", steps.getJSONObject(i).getString("StepName"))
                    .put("StepCode", code)
                    .put("PriorityIndex", String.valueOf(i))
                    .put("ApplicationID", app.info.getString("ApplicationNo"))
                    .put("MessageCount", String.valueOf(countToday(app, code))));
        }
        return result;
    }

    private JSONArray logStepWise(String applicationNo, String stepCode) throws JSONException {
        JSONArray result = new JSONArray();
        App app = byNo.get(applicationNo);
        if (app != null) {
            for (JSONObject entry : app.log) {
                if (entry.getString("StepCode").equals(stepCode)) {
                    result.put(entry);
                }
            }
        }
        return result;
    }

    private JSONObject updateConsent(JSONObject body) throws JSONException {
        App app = byNo.get(text(body, "ApplicationCode"));
        if (app != null) {
            for (JSONObject entry : app.log) {
                if (entry.getString("LogType").equals("Approval to Share Application")
                        && entry.getString("CollegeMappingCode").equals(text(body, "CollegeMappingCode"))) {
                    entry.put("IsApprovedByStudent", "YES".equalsIgnoreCase(text(body, "IsApprovedByStudent")) ? "ALLOW" : "DENY");
                    entry.put("ApprovedByStudentDate", Backend.now(TIME));
                    return new JSONObject().put("ReturnValue", "Success");
                }
            }
        }
        return new JSONObject().put("ReturnValue", "No Record Found");
    }

    private void addLog(App app, int step, String logType, String content, String mappingCode) throws JSONException {
        app.log.add(new JSONObject()
                .put("StudentLogCode", "L" + (++lastLog))
                .put("StepCode", steps.getJSONObject(step).getString("StepCode"))
                .put("LogType", logType)
                .put("LogContent", content)
                .put("EntryDate", Backend.now(TIME))
                .put("CollegeMappingCode", mappingCode)
                .put("IsApprovedByStudent", "")
                .put("ApprovedByStudentDate", ""));
    }

    /** Today's log entries of the application, of one step or (stepCode null) of all. */
    private int countToday(App app, String stepCode) {
        String today = Backend.now(DATE);
        int count = 0;
        for (JSONObject entry : app.log) {
            if (entry.optString("EntryDate").startsWith(today)
                    && (stepCode == null || stepCode.equals(entry.optString("StepCode")))) {
                count++;
            }
        }
        return count;
    }

    /** The records of the Education XML: DocumentElement > DateSet > Class, Year, Stream, Score, Board, Medium. */
    private static JSONArray qualifications(String xml) throws JSONException {
        JSONArray result = new JSONArray();
        Matcher set = Pattern.compile("<DateSet>(.*?)</DateSet>", Pattern.DOTALL).matcher(xml);
        while (set.find()) {
            String record = set.group(1);
            result.put(new JSONObject()
                    .put("AcademicLevel", element(record, "Class"))
                    .put("PassingYear", element(record, "Year"))
                    .put("Stream", element(record, "Stream"))
                    .put("Score", element(record, "Score"))
                    .put("Board", element(record, "Board"))
                    .put("Medium", element(record, "Medium")));
        }
        return result;
    }

    private static String element(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
        if (!m.find()) {
            return "";
        }
        return m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&");
    }

    /** A body value, "" when missing or null. */
    private static String text(JSONObject body, String key) throws JSONException {
        return body.isNull(key) ? "" : body.getString(key);
    }

    private static JSONObject find(JSONArray list, String key, String value) throws JSONException {
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getString(key).equalsIgnoreCase(value)) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }

    private static boolean contains(JSONArray list, String value) throws JSONException {
        for (int i = 0; i < list.length(); i++) {
            if (list.getString(i).equalsIgnoreCase(value)) {
                return true;
            }
        }
        return false;
    }
}
