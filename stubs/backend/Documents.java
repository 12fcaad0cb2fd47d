/*
 * Part of the stand-in for the portal's backend: the students' documents and the sample documents.
 * The kinds of document every student must provide and the samples (files shipped in files/sample_*)
 * are seeded from data/documents.json; each student's uploads are kept in memory.
 *   GET  GetStudentDocumentList/{UserCode}  the student's documents; one not uploaded yet asks for an upload
 *   POST UploadStudentDocument {UserCode, DocumentID, FileName, DocType, FileData (base64)}
 *        stores the file, serves it at the document's FilePath and puts the document under review
 *   GET  GetRefDocList  the sample documents
 * A counsellor's decision comes in through approve and askUploadAgain.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Documents {

    private final Backend backend;
    private final JSONArray kinds;
    private final JSONArray samples;
    private final Map<String, Map<String, Map<String, Object>>> documents = new HashMap<>();

    Documents(Backend backend) throws Exception {
        this.backend = backend;
        JSONObject data = backend.data("documents");
        kinds = data.getJSONArray("Documents");
        samples = data.getJSONArray("Samples");

        backend.get("GetStudentDocumentList", (args, body) -> new JSONArray(documents(args.get(0)).values()));
        backend.post("UploadStudentDocument", (args, body) -> {
            Map<String, Object> doc = document(body.getString("UserCode"), body.getString("DocumentID"));
            String name = body.getString("UserCode") + "_" + body.getString("FileName").replaceAll("[^A-Za-z0-9]", "_")
                    + "." + body.getString("DocType");
            doc.put("FilePath", backend.putFile(name, Base64.getDecoder().decode(body.getString("FileData"))));
            doc.put("DocType", body.getString("DocType"));
            doc.put("EntryDate", Backend.now("dd-MMM-yyyy"));
            decide(doc, false, false);
            return new JSONObject().put("ReturnValue", "Success");
        });
        backend.get("GetRefDocList", (args, body) -> {
            JSONArray answer = new JSONArray();
            for (int i = 0; i < samples.length(); i++) {
                JSONObject sample = samples.getJSONObject(i);
                answer.put(new JSONObject().put("DocumentID", sample.getString("DocumentID"))
                        .put("DocumentName", sample.getString("DocumentName")).put("EntryDate", sample.getString("EntryDate"))
                        .put("FilePath", backend.fileUrl(sample.getString("File"))).put("DocType", sample.getString("DocType")));
            }
            return answer;
        });
    }

    public void approve(String userCode, String documentId) {
        synchronized (backend) {
            decide(document(userCode, documentId), false, true);
        }
    }

    public void askUploadAgain(String userCode, String documentId) {
        synchronized (backend) {
            decide(document(userCode, documentId), true, false);
        }
    }

    /** Takes the samples away (for the sample screen's empty case). */
    public void clearSamples() {
        synchronized (backend) {
            while (samples.length() > 0) {
                samples.remove(0);
            }
        }
    }

    private static void decide(Map<String, Object> doc, boolean uploadRequest, boolean approved) {
        doc.put("IsUploadRequest", uploadRequest);
        doc.put("IsVerified", approved);
        doc.put("IsApproved", approved);
    }

    private Map<String, Object> document(String userCode, String documentId) {
        Map<String, Object> doc = documents(userCode).get(documentId);
        if (doc == null) {
            throw new IllegalArgumentException("no such document: " + documentId);
        }
        return doc;
    }

    /** The student's documents in the data file's order; each starts as an upload request. */
    private Map<String, Map<String, Object>> documents(String userCode) {
        return documents.computeIfAbsent(userCode, k -> {
            Map<String, Map<String, Object>> docs = new LinkedHashMap<>();
            for (int i = 0; i < kinds.length(); i++) {
                JSONObject kind = kinds.optJSONObject(i);
                Map<String, Object> doc = new HashMap<>();
                doc.put("DocumentID", kind.optString("DocumentID"));
                doc.put("DocumentName", kind.optString("DocumentName"));
                doc.put("EntryDate", "");
                doc.put("FilePath", "");
                doc.put("DocType", "");
                decide(doc, true, false);
                docs.put(kind.optString("DocumentID"), doc);
            }
            return docs;
        });
    }
}
