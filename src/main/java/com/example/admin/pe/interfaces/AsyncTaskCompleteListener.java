/*
 * Callbacks for a finished string result with its type tag, and for progress updates.
 */
package com.example.admin.pe.interfaces;

public interface AsyncTaskCompleteListener {
    void onTaskComplete(String result, String Type);
    void UpdateProgressBar(int ProgressPercent, String Message);
}
