/*
 * Shows a chat as a RecyclerView list, picking one of two row layouts per message by its isMine
 * flag. Each row shows either the text or a media icon, plus a date label that drops to just the
 * time for today's messages. The last row shows a load control while nextPageNeed is true. Tapping
 * it shows that row's spinner, keeps it in progressBar and asks ChatActivity for older messages by
 * that message's TimeStamp. The host then calls hideProgressBar and setNextPageNeed. Tapping a
 * media icon goes through performAction, which opens image files in a zoomable dialog once a
 * background download ends and hands other files to an ACTION_VIEW intent.
 */
package com.example.admin.pe.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.example.admin.pe.R;
import com.example.admin.pe.activities.ChatActivity;
import com.example.admin.pe.customviews.ZoomableImageView;
import com.example.admin.pe.models.ChatMessage;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class RecyclerAdapterChats extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<ChatMessage> list;
    /**
     * View-type codes returned by getItemViewType and matched in onCreateViewHolder and
     * onBindViewHolder; 1 marks the user's own messages, 2 everyone else's.
     */
    private int OWN_MSG = 1;
    private int COUNCELLOR_MSG = 2;
    /**
     * Starts true, so the last row shows its load control until the host calls
     * setNextPageNeed(false).
     */
    private boolean nextPageNeed = true;

    /**
     * Used for toasts, dialogs and intents, and cast to ChatActivity when a load control is
     * tapped, so the host must be a ChatActivity.
     */
    private Activity activity;
    /** The loading dialogs of image downloads still running, closed by the host when it is destroyed. */
    private final ArrayList<ProgressDialog> loadingDialogs = new ArrayList<>();

    /**
     * The spinner of the row whose load control was tapped last; it stays null until a load
     * control is first tapped.
     */
    private ProgressBar progressBar;

    /**
     * The caller's list is kept by reference, so rows the host adds to it appear after the host
     * notifies the adapter.
     */
    public RecyclerAdapterChats(Activity activity, ArrayList<ChatMessage> list) {
        this.list = list;
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Stays null only for a view type other than 1 or 2, which getItemViewType never returns.
        RecyclerView.ViewHolder viewHolder = null;

        if (viewType == OWN_MSG) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item_student, parent, false);
            viewHolder = new ViewHolderStudent(view);

        } else if (viewType == COUNCELLOR_MSG) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item_admin, parent, false);
            viewHolder = new ViewHolderAdmin(view);

        }

        return viewHolder;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder.getItemViewType() == OWN_MSG) {

            ViewHolderStudent viewHolderStudent = (ViewHolderStudent) holder;
            // A media message hides the text view and shows the icon area; a text message does the
            // reverse, so a recycled row never keeps the other kind's visibility.
            if (list.get(position).isMediaAttach) {
                viewHolderStudent.rlMediaStudent.setVisibility(View.VISIBLE);
                viewHolderStudent.tvMsgStudent.setVisibility(View.GONE);
                // Substring test anywhere in MediaFile: "notes.pdf" gets the PDF icon, while
                // "photo.jpg" or any other file gets the generic file image.
                if (list.get(position).MediaFile.contains("pdf")) {
                    viewHolderStudent.ivMediaStudent.setImageResource(R.drawable.pdf_icon);
                } else {
                    viewHolderStudent.ivMediaStudent.setImageResource(R.drawable.file_image);
                }
            } else {
                viewHolderStudent.tvMsgStudent.setVisibility(View.VISIBLE);
                viewHolderStudent.rlMediaStudent.setVisibility(View.GONE);
                viewHolderStudent.tvMsgStudent.setText(list.get(position).body);
            }

            // Today's messages (see isCurrentDate) show only their time.
            if (!isCurrentDate(list.get(position).DateTime)) {
                viewHolderStudent.tvMsgStudentDate.setText(list.get(position).DateTime);
            } else {
                String date = list.get(position).DateTime;
                // Splits on runs of whitespace and keeps tokens 3 and 4, e.g. "Mar 05,2024 10:30
                // AM" becomes "10:30 AM"; a today's DateTime needs at least four tokens or
                // indexing throws.
                String[] dates = date.trim().split("\\s+");

                viewHolderStudent.tvMsgStudentDate.setText(dates[2] + " " + dates[3]);
            }

            // Only the last position shows the load control, and only while nextPageNeed holds;
            // every other row hides it, which matters because rows are recycled.
            if (position == list.size() - 1 && nextPageNeed)
                viewHolderStudent.tvLoad.setVisibility(View.VISIBLE);
            else
                viewHolderStudent.tvLoad.setVisibility(View.GONE);

        } else if (holder.getItemViewType() == COUNCELLOR_MSG) {

            ViewHolderAdmin viewHolderAdmin = (ViewHolderAdmin) holder;
            // Same media-or-text switch as for own messages, using this layout's own view ids.
            if (list.get(position).isMediaAttach) {
                viewHolderAdmin.rlMediaAdmin.setVisibility(View.VISIBLE);
                viewHolderAdmin.tvMsgAdmin.setVisibility(View.GONE);
                if (list.get(position).MediaFile.contains("pdf")) {
                    viewHolderAdmin.ivMediaAdmin.setImageResource(R.drawable.pdf_icon);
                } else {
                    viewHolderAdmin.ivMediaAdmin.setImageResource(R.drawable.file_image);
                }
            } else {
                viewHolderAdmin.rlMediaAdmin.setVisibility(View.GONE);
                viewHolderAdmin.tvMsgAdmin.setVisibility(View.VISIBLE);
                viewHolderAdmin.tvMsgAdmin.setText(list.get(position).body);
            }

            // Same date rule as the own-message branch: full DateTime for other days, time only
            // for today.
            if (!isCurrentDate(list.get(position).DateTime)) {
                viewHolderAdmin.tvMsgAdminDate.setText(list.get(position).DateTime);
            } else {
                String date = list.get(position).DateTime;
                String[] dates = date.trim().split("\\s+");

                viewHolderAdmin.tvMsgAdminDate.setText(dates[2] + " " + dates[3]);
            }

            if (position == list.size() - 1 && nextPageNeed)
                viewHolderAdmin.tvLoad.setVisibility(View.VISIBLE);
            else
                viewHolderAdmin.tvLoad.setVisibility(View.GONE);

        }

    }

    /**
     * Builds today as "MMM dd,yyyy" in English, e.g. "Mar 05,2024"; true when the given string
     * contains it.
     */
    private boolean isCurrentDate(String date) {
        // Get current date
        Date c = Calendar.getInstance().getTime();
        // The English locale keeps month names such as "Mar" the same whatever the device
        // language, so the test matches English DateTime strings.
        SimpleDateFormat df = new SimpleDateFormat("MMM dd,yyyy", Locale.ENGLISH);
        String formattedDate = df.format(c);
        // A match anywhere in the string counts, so any extra text after the date is allowed.
        return date.contains(formattedDate);
    }

    @Override
    public int getItemViewType(int position) {
        // Drives the layout choice in onCreateViewHolder: own messages use the student layout, all
        // others the admin one.
        if (list.get(position).isMine) {
            return OWN_MSG;
        } else
            return COUNCELLOR_MSG;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Precondition: a load control must have been tapped first, since progressBar is only assigned
     * in those click handlers.
     */
    public void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Only stores the flag; it shows when the last row is next bound, so the host must refresh
     * that row to see the change.
     */
    public void setNextPageNeed(boolean nextPageNeed) {
        this.nextPageNeed = nextPageNeed;
    }

    /** Closes the loading dialogs of image downloads still running; the host calls it when destroyed. */
    public void dismissLoadingDialogs() {
        for (ProgressDialog pdialog : loadingDialogs) {
            pdialog.dismiss();
        }
        // Emptied after dismissing so a second call does not dismiss the same dialogs again.
        loadingDialogs.clear();
    }


    /**
     * Holds the views of an own-message row from chat_item_student and wires its media and load
     * taps.
     */
    class ViewHolderStudent extends RecyclerView.ViewHolder {

        private TextView tvMsgStudent;
        private TextView tvMsgStudentDate;
        private TextView tvLoad;
        private RelativeLayout rlMediaStudent;
        private ImageView ivMediaStudent;

        ViewHolderStudent(View itemView) {
            super(itemView);

            tvMsgStudent = (TextView) itemView.findViewById(R.id.tvMsgStudent);
            tvMsgStudentDate = (TextView) itemView.findViewById(R.id.tvMsgStudentDate);
            rlMediaStudent = (RelativeLayout) itemView.findViewById(R.id.rlMedia);
            ivMediaStudent = (ImageView) itemView.findViewById(R.id.ivMedia);
            tvLoad = (TextView) itemView.findViewById(R.id.tvLoad);

            ivMediaStudent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition gives the row's position at tap time, so the file matches
                    // the message shown now even after items were inserted.
                    performAction(list.get(getAdapterPosition()).MediaFile);
                }
            });

            tvLoad.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tvLoad.setVisibility(View.GONE);
                    // Looked up in this row when tapped and stored in the adapter, so
                    // hideProgressBar later hides this spinner; a tap in another row replaces it.
                    progressBar = itemView.findViewById(R.id.progressBar);
                    progressBar.setVisibility(View.VISIBLE);
                    ((ChatActivity) activity).GetRecentChatOnLoad(list.get(getAdapterPosition()).TimeStamp);
                }
            });

        }
    }

    /**
     * Row holder for others' messages from chat_item_admin; its wiring matches ViewHolderStudent
     * but with this layout's view ids.
     */
    class ViewHolderAdmin extends RecyclerView.ViewHolder {

        private TextView tvMsgAdmin;
        private TextView tvMsgAdminDate;
        private TextView tvLoad;
        private RelativeLayout rlMediaAdmin;
        private ImageView ivMediaAdmin;

        ViewHolderAdmin(View itemView) {
            super(itemView);

            tvMsgAdmin = (TextView) itemView.findViewById(R.id.tvMsgAdmin);
            tvMsgAdminDate = (TextView) itemView.findViewById(R.id.tvMsgAdminDate);
            rlMediaAdmin = (RelativeLayout) itemView.findViewById(R.id.rlMediaAdmin);
            ivMediaAdmin = (ImageView) itemView.findViewById(R.id.ivMediaAdmin);
            tvLoad = (TextView) itemView.findViewById(R.id.tvLoad);

            ivMediaAdmin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    performAction(list.get(getAdapterPosition()).MediaFile);
                }
            });

            tvLoad.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tvLoad.setVisibility(View.GONE);
                    // Same as the own-message row: the spinner is kept for hideProgressBar before
                    // older messages are requested.
                    progressBar = itemView.findViewById(R.id.progressBar);
                    progressBar.setVisibility(View.VISIBLE);
                    ((ChatActivity) activity).GetRecentChatOnLoad(list.get(getAdapterPosition()).TimeStamp);
                }
            });

        }
    }

    /**
     * Picks the action by substring: "photo.jpg" or "a.png" opens the in-app preview, while
     * "report.pdf" or any other file is sent to an ACTION_VIEW intent. If starting that fails, for
     * example with no app to open it, a toast is shown instead.
     */
    private void performAction(String imageUrl) {
        if (imageUrl.contains("jpg") || imageUrl.contains("png") || imageUrl.contains("jpeg")) {
            ImagePreview(imageUrl);
        } else {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(imageUrl));
                this.activity.startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(activity, "PDF Viewer is not available.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void ImagePreview(String ImageUrl) {
        // Each preview has its own dialog, handed to its download, so two quick previews don't
        // share one.
        final Dialog dialog = new Dialog(this.activity, R.style.Theme2_Dialog);
        // requestFeature has to run before setContentView, or Android throws; this order keeps the
        // dialog free of a title.
        if (dialog.getWindow() != null)
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.image_layout);
        // Set after the content view so the preview fills the screen.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        // Back closes only the preview and reports the key as handled, so it does not reach the
        // activity.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    return true;
                }
                return false;
            }
        });

        Button btnDismiss = (Button) dialog.findViewById(R.id.btnDismiss);
        btnDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        final ZoomableImageView ziv = (ZoomableImageView) dialog.findViewById(R.id.ziv);

        // The dialog is built here but shown only in onPostExecute, after the image has loaded.
        new DownLoadImageTask(ziv, dialog).execute(ImageUrl);
    }

    /**
     * Loads one image off the UI thread. onPreExecute shows and registers a spinner,
     * doInBackground fetches and decodes the URL, and onPostExecute unregisters and dismisses the
     * spinner, then fills the view and shows the preview dialog.
     */
    private class DownLoadImageTask extends AsyncTask<String, Void, Bitmap> {

        ZoomableImageView imageView;
        Dialog dialog;
        private ProgressDialog pdialog;

        DownLoadImageTask(ZoomableImageView imageView, Dialog dialog) {
            this.imageView = imageView;
            this.dialog = dialog;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdialog = new ProgressDialog(activity);
            pdialog.setIndeterminate(true);
            pdialog.setCancelable(true);
            pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pdialog.setMessage("Loading...");
            // While the activity is finishing, the spinner is created but neither shown nor added
            // to loadingDialogs.
            if (!activity.isFinishing()) {
                pdialog.show();
                loadingDialogs.add(pdialog);
            }
        }

        /*
            doInBackground(Params... params)
                Override this method to perform a computation on a background thread.
         */
        protected Bitmap doInBackground(String... urls) {
            // Only the first URL is used; execute is always called with one.
            String urldisplay = urls[0];
            Bitmap mBitmap = null;
            // try-with-resources closes the stream even when decoding fails; decodeStream returns
            // null when the data is not a readable image.
            try (InputStream in = new URL(urldisplay).openStream()) {
                mBitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Null on any failure; onPostExecute then tells the user instead of opening the
            // dialog.
            return mBitmap;
        }

        /*
            onPostExecute(Result result)
                Runs on the UI thread after doInBackground(Params...).
         */
        protected void onPostExecute(Bitmap result) {
            // Removing is harmless when onPreExecute never added the dialog; the list stays as it
            // was.
            loadingDialogs.remove(pdialog);
            // If the activity has finished, neither dialog is touched, so the preview never
            // appears; the loading dialog is closed by dismissLoadingDialogs when it is destroyed.
            if (!activity.isFinishing()) {
                if (pdialog != null)
                    pdialog.dismiss();

                // A failed download dismisses the spinner and leaves the preview dialog unshown,
                // with a toast in its place.
                if (result == null) {
                    Toast.makeText(activity, "Unable to load the image. Please try again.", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The bitmap is set before show so the dialog never opens empty.
                imageView.setImageBitmap(result);

                if (dialog != null)
                    dialog.show();
            }
        }
    }
}
