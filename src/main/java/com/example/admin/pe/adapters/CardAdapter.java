/*
 * Binds document cards in a RecyclerView and handles the actions of each card's overflow menu.
 * onBindViewHolder sets title, date, thumbnail and a coloured status, and the overflow click
 * stores the card's position in indexValue before showing the menu, which MyMenuItemClickListener
 * then reads. Downloading queues the file with DownloadManager and keeps its id in enqueue; the
 * receiver from setBroadcastReceiver checks that id on completion and offers to open the system
 * downloads list, and the owner removes it with unregisterReceiver. Viewing an image runs
 * DownLoadImageTask, which fetches the bitmap off the UI thread and only then shows the preview
 * dialog.
 */
package com.example.admin.pe.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.example.admin.pe.R;
import com.example.admin.pe.activities.DocumentActivity;
import com.example.admin.pe.customviews.ZoomableImageView;
import com.example.admin.pe.models.DocModel;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

/**
 * Cards for uploaded or sample documents, with an overflow menu to update, download or view.
 * Expects mContext to be a DocumentActivity for update; the download alert needs only an Activity.
 */
public class CardAdapter extends RecyclerView.Adapter<CardAdapter.MyViewHolder> {

    private Context mContext;
    private List<DocModel> DocList;
    /**
     * Position of the card whose overflow was tapped last; the menu listener reads it to find the
     * document.
     */
    int indexValue=0;
    /**
     * Id of the most recent download only, so a new download replaces the id the receiver checks.
     */
    private long enqueue;
    /**
     * Set by DownloadFile, so it stays null until the first download starts.
     */
    private DownloadManager dm;
    BroadcastReceiver receiver;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title, desc,status;
        public ImageView thumbnail, overflow;

        public MyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.DocTitle);
            desc = (TextView) view.findViewById(R.id.DocDescription);
            thumbnail = (ImageView) view.findViewById(R.id.DocThumbnail);
            overflow = (ImageView) view.findViewById(R.id.overflow);
            status= (TextView) view.findViewById(R.id.DocStatus);
        }
    }
    /**
     * Keeps the caller's list reference, so changes the owner makes show up after a notify call.
     */
    public CardAdapter(Context mContext, List<DocModel> DocModel) {
        this.mContext = mContext;
        this.DocList = DocModel;
    }
    /**
     * Registers for ACTION_DOWNLOAD_COMPLETE on mContext; registration failures are swallowed
     * silently.
     */
    public void setBroadcastReceiver(){
        try {
            receiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                        intent.getLongExtra(
                                DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                        DownloadManager.Query query = new DownloadManager.Query();
                        // Filters on the latest enqueued id, so any completion broadcast queries
                        // that download, whichever one actually finished.
                        query.setFilterById(enqueue);
                        try {
                            // If no download was started yet dm is null, and the resulting
                            // exception is caught and logged below.
                            Cursor c = dm.query(query);
                            if (c.moveToFirst()) {
                                int columnIndex = c
                                        .getColumnIndex(DownloadManager.COLUMN_STATUS);
                                // Only a successful status shows the alert; failed or pending
                                // downloads end quietly.
                                if (DownloadManager.STATUS_SUCCESSFUL == c
                                        .getInt(columnIndex)) {
                                    alertDailogWithMsg("File Downloading just finished","Click open to view file");
                                }
                            }
                            c.close();
                        } catch (Exception ex) {
                            Log.i("", ex.getMessage());
                        }
                    }
                }
            };
            mContext.registerReceiver(receiver, new IntentFilter(
                    DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }catch(Exception ex){

        }
    }

    /**
     * Unregistering twice throws; the catch turns that into a log line so callers may call this
     * freely.
     */
    public void unregisterReceiver() {
        try {
            if (receiver != null) {
                mContext.unregisterReceiver(receiver);
            }
        } catch (Exception ex) {
            Log.i("", "broadcastReceiver is already unregistered");
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cardview, parent, false);

        return new MyViewHolder(itemView);
    }
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // position is captured at bind time, and the click listeners below use that value.
        final DocModel doc = DocList.get(position);
        holder.title.setText(doc.getTitle());
        holder.desc.setText(doc.GetDate());
        holder.thumbnail.setImageResource(doc.getThumbnail());
        // Sample documents show no status and open the menu in sample mode, which hides the update
        // action.
        if(doc.IsSample == true){
            holder.status.setText("");
            holder.overflow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    indexValue=position;
                    showPopupMenu(holder.overflow, false,true);
                }
            });
        }else{
            String DocStatusName="";
            // Upload request wins over approval: (false, false) shows orange "Under Review", a
            // true upload request shows red "Upload Again" whatever IsApproved is, and (false,
            // true) shows green "Approved".
            if(doc.IsUploadRequest == false && doc.IsApproved == false){
                holder.status.setTextColor(Color.parseColor("#E77411"));
                DocStatusName="Under Review";
            }else if(doc.IsUploadRequest == true){
                holder.status.setTextColor(Color.RED);
                DocStatusName="Upload Again";
            }else if(doc.IsApproved == true){
                holder.status.setTextColor(Color.parseColor("#26A65B"));
                DocStatusName="Approved";
            }
            holder.status.setText(DocStatusName);
            holder.overflow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Recorded before the menu opens, because the menu listener has no other way
                    // to know which card was tapped.
                    indexValue=position;
                    showPopupMenu(holder.overflow, doc.IsApproved, false);
                }
            });
        }


    }

    // Showing popup menu when tapping on 3 dots
    private void showPopupMenu(View view,Boolean IsApproved,Boolean IsSample) {
        // inflate menu
        PopupMenu popup = new PopupMenu(mContext, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.card_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new MyMenuItemClickListener());
        // Samples hide update entirely, approved documents show it disabled, and all others show
        // it enabled.
        if(IsSample==true) {
            popup.getMenu().findItem(R.id.action_update).setVisible(false);
        }else {
            if (IsApproved==true) {
                popup.getMenu().findItem(R.id.action_update).setEnabled(false);
            } else {
                popup.getMenu().findItem(R.id.action_update).setEnabled(true);
            }
        }
        popup.show();
    }
    /**
     * Click listener for popup menu items
     */
    class MyMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
        public MyMenuItemClickListener() {
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            // Relies on indexValue from the last overflow click; if the list changed since
            // binding, a different item may be read.
            final DocModel Fitem = DocList.get(indexValue);
            switch (menuItem.getItemId()) {
                // Update works only when mContext is a DocumentActivity: it sets the selected
                // document id and title there, then calls FileTypeSelector(true).
                case R.id.action_update:
                    ((DocumentActivity) mContext).SelectedDocID = Fitem.DocId;
                    ((DocumentActivity) mContext).SelectedFileName = Fitem.title;
                    ((DocumentActivity) mContext).FileTypeSelector(true);
                    return true;
                case R.id.action_download:
                    DownloadFile(Fitem.GetURL());
                    return true;
                case R.id.action_view:
                    String DocType=Fitem.GetDocType();

                    // Extensions are compared in lower case, so "JPG" and "Png" also open the
                    // in-app preview; everything else goes to an external viewer.
                    if (DocType.toLowerCase().equals("jpg") || DocType.toLowerCase().equals("jpeg") || DocType.toLowerCase().equals("png") || DocType.toLowerCase().equals("gif")) {
                        ImagePreview(Fitem.GetURL());
                    } else {
                        try {
                            // When no installed app can handle the URL, startActivity throws and
                            // the catch shows a toast instead.
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Fitem.GetURL()));
                            mContext.startActivity(browserIntent);
                        } catch (Exception Ex) {
                            Toast.makeText(mContext,"PDF Viewer is not available.",Toast.LENGTH_SHORT).show();
                        }
                    }
                    return true;
                default:
            }
            // Unknown items return false so the menu treats them as not handled.
            return false;
        }
    }
    /**
     * Skipped when the activity is finishing, because a dialog cannot attach to a window being
     * closed; mContext must be an Activity for the cast.
     */
    public void alertDailogWithMsg(String titlemsg, String msg){
        if(((Activity) mContext).isFinishing()){
            return;
        }
        SweetAlertDialog pDialog = new SweetAlertDialog(mContext);
        pDialog.setTitleText(titlemsg);
        pDialog.setContentText(msg);
        pDialog.setConfirmText("Open");
        pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                Intent intent = new Intent();
                intent.setAction(DownloadManager.ACTION_VIEW_DOWNLOADS);
                mContext.startActivity(intent);
                sDialog.dismissWithAnimation();
            }
        });
        pDialog.setCancelText("Cancel");
        pDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                sDialog.dismissWithAnimation();
            }
        });
        pDialog.show();
    }
    private void DownloadFile(String Url){
        // file name is the last path segment of the URL
        String[] arr=Url.split("/");
        // The name is the last path segment, e.g. ".../docs/report.pdf" gives "report.pdf"; the
        // default stays only when split returns no elements, as for a URL made of slashes alone.
        String Filename="file_downloaded";
        if(arr!=null && arr.length>0){
            Filename=arr[arr.length-1];
        }
        // Kept in a field so the completion receiver can query the same manager.
        dm = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(Url);

        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                | DownloadManager.Request.NETWORK_MOBILE);
        request.setAllowedOverRoaming(false);
        // Saves into the app's own external files directory under Downloads, using the name worked
        // out above.
        request.setDestinationInExternalFilesDir(mContext,Environment.DIRECTORY_DOWNLOADS,Filename);

        // get download service and enqueue file
        enqueue = dm.enqueue(request);
        // Shown near the top of the screen, offset 25 px horizontally and 400 px down.
        Toast toast=Toast.makeText(mContext, "Downloading start...", Toast.LENGTH_LONG);
        toast.setGravity(Gravity.TOP, 25, 400);
        toast.show();
    }

    /**
     * Opens the system list of downloads, the same screen the completion alert's Open button
     * shows.
     */
    public void showDownload(View v){
        // To show downloads
        Intent intent = new Intent();
        intent.setAction(DownloadManager.ACTION_VIEW_DOWNLOADS);
        mContext.startActivity(intent);
    }
    /**
     * Builds the dialog first but shows it only after the image arrives, in onPostExecute. Each
     * preview has its own dialog, so two quick previews don't share one.
     */
    public void ImagePreview(String Url){
        // Window features must be requested before setContentView, which is why requestFeature
        // comes first.
        final Dialog dialog = new Dialog(mContext,R.style.Theme2_Dialog);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.image_layout);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // Back closes only the preview and consumes the key, so the activity underneath stays
        // open.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    return true;

                }
                return false;
            }
        });
        Button btn=(Button) dialog.findViewById(R.id.btnDismiss);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The view and dialog go to the task, which fills the view and shows the dialog after the
        // download.
        ZoomableImageView imgView=(ZoomableImageView) dialog.findViewById(R.id.ziv);
        DownLoadImageTask downLoadImageTask=new DownLoadImageTask(imgView,dialog);
        downLoadImageTask.execute(Url);


    }
    /**
     * One card per document in the list passed to the constructor.
     */
    @Override
    public int getItemCount() {
        return DocList.size();
    }
    /**
     * onPreExecute and onPostExecute run on the UI thread; only doInBackground runs on a worker
     * thread.
     */
    private class DownLoadImageTask extends AsyncTask<String,Void, Bitmap> {
        private ProgressDialog pdialog;
        ZoomableImageView imageView;
        Dialog dialog;

        public DownLoadImageTask(ZoomableImageView imageView, Dialog dialog) {
            this.imageView = imageView;
            this.dialog = dialog;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner is cancelable, but cancelling only hides it; the task keeps running and
            // may still show the preview.
            pdialog = new ProgressDialog(mContext);
            pdialog.setIndeterminate(true);
            pdialog.setCancelable(true);
            pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pdialog.setMessage("Loading...");
            pdialog.show();
        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            String urlOfImage = strings[0];
            Bitmap logo = null;
            // fetch the image from the URL and decode it into a Bitmap
            try (InputStream in = new URL(urlOfImage).openStream()) {
                // decodeStream gives null for data it cannot decode; network or URL errors are
                // printed and also leave null.
                logo = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return logo;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Returns before touching any dialog when the activity is finishing, so nothing is
            // shown on a closing window.
            if (((Activity) mContext).isFinishing()) {
                return;
            }
            if (pdialog != null) {
                pdialog.dismiss();
            }
            // A null bitmap shows a toast and the preview dialog is never shown.
            if (result == null) {
                Toast.makeText(mContext, "Unable to load the image. Please try again.", Toast.LENGTH_SHORT).show();
                return;
            }
            imageView.setImageBitmap(result);
            if(dialog!=null){
                dialog.show();
            }

        }
    }




}
