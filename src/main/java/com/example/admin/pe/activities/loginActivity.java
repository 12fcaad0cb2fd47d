/*
 * Decides at start-up between two screens: a four-digit mPin entry screen, or a full-screen
 * username and password login dialog. The choice rests on whether the "MyPrefs" preferences mark a
 * stored PIN and whether the launching intent flags a new registration. Digits are typed into a
 * hidden EditText, and onTextChanged mirrors them into four visible boxes. Once four characters
 * exist, a 50 ms delayed task either checks the colon-joined code against the stored mPin or, in
 * set-up mode, collects it twice and stores it. The login dialog posts credentials through Volley;
 * on success it saves the profile to preferences and then opens either the PIN set-up screen or
 * the dashboard. The fields mPinHiddenEditText, pinCode, pinCodeConfirm and isNewPinSet carry
 * state between listeners, so the set-up screen must be wired by setmPinClicked before its boxes
 * are used.
 */
package com.example.admin.pe.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.example.admin.pe.R;
import com.example.admin.pe.Utilities.AppController;
import com.example.admin.pe.customviews.CircleImageView;
import com.example.admin.pe.services.ConnectivityReceiver;
import com.google.android.material.textfield.TextInputLayout;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity registers itself as the focus, key and text listener for both sets of PIN boxes.
 * The isNewPinSet flag decides which set, entry (p1-p4) or set-up (ep1-ep4), each callback acts
 * on.
 */
public class loginActivity extends AppCompatActivity implements View.OnFocusChangeListener,View.OnKeyListener,TextWatcher {
/**
 * Created per login attempt by StudentLoginProcess and dismissed by the Volley listeners;
 * onDestroy dismisses it and sets it to null, so callbacks that arrive later see null and skip
 * their own dismiss.
 */
ProgressDialog pDialog = null;
    /**
     * Base service address read from the "URL" preference; StudentLoginProcess appends the method
     * name "Login" to form the request address.
     */
    String URL;
    Button loginBtn,CancelBbtn;
    /**
     * Built only by OtherUserClick. StudentLoginProcess dismisses it and requestFocus uses its
     * window, so both depend on OtherUserClick having run first.
     */
    Dialog loginDailog;
    /**
     * isNewReg comes from the "NewRegister" intent extra. isNewPinSet becomes true once the set-up
     * screen is shown, and it switches every listener over to the ep boxes.
     */
    Boolean isNewReg = false,isNewPinSet=false;
    private LinearLayout mPinContainer,mpin_settings;
    CircleImageView profilePic;
    /**
     * mPinHiddenEditText first points at pin_hidden_edittext for PIN entry and is rebound to
     * pin_hidden_edittext2 by setmPinClicked. The p and ep boxes only display digits and never
     * take typed input themselves.
     */
    EditText mPinHiddenEditText,p1,p2,p3,p4,ep1,ep2,ep3,ep4;
    TextView  title, mPinTitle,userName;
    ImageLoader imageLoader;

    private TextInputLayout inputLayoutUserName, inputLayoutPassword;
    public static final String MyPREFERENCES = "MyPrefs";
    /**
     * KEY_mPin holds the colon-joined code, for example "1:2:3:4". KEY_isPin marks that a PIN is
     * stored, and KEY_isPinSkip records that the user chose to skip set-up.
     */
    public static final String KEY_mPin = "mPin";
    public static final String KEY_isPin="ISmPin",KEY_isPinSkip="isPinSkip";
    /**
     * pinCode is rebuilt from the boxes after each full entry. During set-up, an empty
     * pinCodeConfirm means the first of the two passes is still pending.
     */
    String pinCode="",pinCodeConfirm="";
    /**
     * Created with the activity on the main thread, so the delayed PIN checks posted to it run on
     * the UI thread and may touch views.
     */
    final Handler handler = new Handler();
    /**
     * ismPinValidate records the last comparison made by validatemPin or validatePinCode;
     * is_mPinSet mirrors the KEY_isPin preference read in onCreate.
     */
    Boolean ismPinValidate=false,is_mPinSet=false;
    /**
     * Reads the base URL and the PIN flag, then chooses the screen. The PIN entry screen is used
     * only when a PIN is stored and this is not a new registration; otherwise the PIN container is
     * hidden and the login dialog opens at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        isNewPinSet=false;
        mPinContainer=(LinearLayout) findViewById( R.id.mPinContainer );
        mpin_settings=(LinearLayout) findViewById( R.id.mpin_settings );
        loginBtn = (Button) findViewById( R.id.btnLogin );
        CancelBbtn = (Button) findViewById( R.id.btnCancel );
        SharedPreferences sharedPreferences =   getSharedPreferences(MyPREFERENCES,
                Context.MODE_PRIVATE);
        URL = sharedPreferences.getString("URL", "NA");
        is_mPinSet=sharedPreferences.getBoolean(KEY_isPin,false);
        isNewReg=getIntent().getBooleanExtra("NewRegister",false);
        if(!isNewReg && is_mPinSet ) {
            mPinSetValidate();
        }
        else {
            mPinContainer.setVisibility( View.INVISIBLE );
            OtherUserClick(null);
        }
    }

    public void hideSoftKeyboard(EditText editText) {
        if(null==editText)
            return;
        InputMethodManager imm = (InputMethodManager)getSystemService(this.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }


    /**
     * Fills the PIN entry screen with the stored name and picture, then wires the four entry boxes
     * and the hidden field to this activity's listeners. A stored picture value of "NA" selects
     * the bundled avatar. Any other value is fetched through the shared Volley ImageLoader, which
     * is taken from AppController only on first use.
     */
    public void mPinSetValidate() {
        SharedPreferences sharedPreferences =   getSharedPreferences(MyPREFERENCES,
                Context.MODE_PRIVATE);
        mPinContainer.setVisibility( View.VISIBLE );
        userName = (TextView) findViewById( R.id.userName );
        profilePic = (CircleImageView) findViewById( R.id.LoginProfilePic );
        userName.setText( sharedPreferences.getString( "Name", "NA" ) );
        title=findViewById( R.id.title_mPin_enter );
        profilePic = (CircleImageView) findViewById( R.id.LoginProfilePic );
        if(sharedPreferences.getString("ProfilePic", "NA").equals("NA")) {
            profilePic.setImageResource(R.drawable.avatar);
        }
        else {
            if (imageLoader == null)
                imageLoader = AppController.getInstance().getImageLoader();
            String imagepath = sharedPreferences.getString("ProfilePic", "NA");
            imageLoader.get( imagepath, new ImageLoader.ImageListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("Error", "Image Load Error: " + error.getMessage());
                }

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
                    // Volley's ImageLoader can call onResponse straight away with a null bitmap
                    // while the image is still loading, so only a real bitmap replaces the current
                    // picture.
                    if (response.getBitmap() != null) {
                        profilePic.setImageBitmap( response.getBitmap() );
                    }
                }
            } );
        }
        mPinHiddenEditText = (EditText) findViewById(R.id.pin_hidden_edittext);
        p1 = (EditText) findViewById(R.id.p1);
        p2 = (EditText) findViewById(R.id.p2);
        p3 = (EditText) findViewById(R.id.p3);
        p4 = (EditText) findViewById(R.id.p4);
        // Only the hidden field listens for text; focus and key listeners on the visible boxes
        // send any touch back to the hidden field.
        mPinHiddenEditText.addTextChangedListener(this);
        p1.setOnFocusChangeListener(this);
        p2.setOnFocusChangeListener(this);
        p3.setOnFocusChangeListener(this);
        p4.setOnFocusChangeListener(this);
        p1.setOnKeyListener(this);
        p2.setOnKeyListener(this);
        p3.setOnKeyListener(this);
        p4.setOnKeyListener(this);
        mPinHiddenEditText.setOnKeyListener(this);

    }

    /**
     * Switches to PIN set-up mode. isNewPinSet is set first so that every later callback acts on
     * the ep boxes. The entry container is removed from the layout, and the shared hidden-field
     * reference is rebound to the second hidden field with the same listeners attached.
     */
    private void setmPinClicked() {

        isNewPinSet = true;
        mPinContainer.setVisibility(View.GONE);
        mpin_settings.setVisibility( View.VISIBLE );
        ep1 = (EditText) findViewById( R.id.ep1 );
        ep2 = (EditText) findViewById( R.id.ep2 );
        ep3 = (EditText) findViewById( R.id.ep3 );
        ep4 = (EditText) findViewById( R.id.ep4 );
        mPinTitle = (TextView) findViewById( R.id.mPin_Title );
        mPinHiddenEditText = (EditText) findViewById( R.id.pin_hidden_edittext2 );
        mPinHiddenEditText.addTextChangedListener( this );
        ep1.setOnFocusChangeListener( this );
        ep2.setOnFocusChangeListener( this );
        ep3.setOnFocusChangeListener( this );
        ep4.setOnFocusChangeListener( this );
        ep1.setOnKeyListener( this );
        ep2.setOnKeyListener( this );
        ep3.setOnKeyListener( this );
        ep4.setOnKeyListener( this );
        mPinHiddenEditText.setOnKeyListener( this );
        // Highlights the first box and focuses the hidden field, so the first typed digit lands in
        // position one.
        setFocusedPinBackground(ep1);
        mPinHiddenEditText.requestFocus();
    }

    /**
     * Button handler that records "no PIN, skipped". A later successful login reads KEY_isPinSkip
     * and offers set-up again.
     */
    public void skipPressed(View caller){
        SharedPreferences sharedPreferences =   getSharedPreferences(MyPREFERENCES,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(KEY_isPin, false);
        editor.putBoolean(KEY_isPinSkip, true);
        // commit() writes synchronously, so the flags are saved before the dashboard starts.
        editor.commit();
        GotoDashboard();
    }
    /**
     * Starts the dashboard without finishing this activity, so it stays on the back stack.
     */
    public void GotoDashboard(){
        Intent intentDashboard = new Intent(loginActivity.this, DashboardActivity.class);
        startActivity(intentDashboard);
    }

    /**
     * Whichever visible box of the active set gains focus, focus is moved to the hidden field and
     * the keyboard is shown, so all typing reaches the hidden field. Focus loss and boxes of the
     * inactive set fall through without action.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        int id = v.getId();
        if (!isNewPinSet) {
            switch (id) {
                case R.id.p1:
                    if (hasFocus) {
                        setFocus(mPinHiddenEditText);
                        showSoftKeyboard(mPinHiddenEditText);
                    }
                    break;
                case R.id.p2:
                    if (hasFocus) {
                        setFocus(mPinHiddenEditText);
                        showSoftKeyboard(mPinHiddenEditText);
                    }
                    break;
                case R.id.p3:
                    if (hasFocus) {
                        setFocus(mPinHiddenEditText);
                        showSoftKeyboard(mPinHiddenEditText);
                    }
                    break;
                case R.id.p4:
                    if (hasFocus) {
                        setFocus(mPinHiddenEditText);
                        showSoftKeyboard(mPinHiddenEditText);
                    }
                    break;
                default:
                    break;
            }
        } else {
            switch (id) {
                case R.id.ep1:
                    if (hasFocus) {
                        setFocus(mPinHiddenEditText);
                        showSoftKeyboard(mPinHiddenEditText);
                    }
                    break;
                case R.id.ep2:
                    if (hasFocus) {
                        setFocus(mPinHiddenEditText);
                        showSoftKeyboard(mPinHiddenEditText);
                    }
                    break;
                case R.id.ep3:
                    if (hasFocus) {
                        setFocus(mPinHiddenEditText);
                        showSoftKeyboard(mPinHiddenEditText);
                    }
                    break;
                case R.id.ep4:
                    if (hasFocus) {
                        setFocus(mPinHiddenEditText);
                        showSoftKeyboard(mPinHiddenEditText);
                    }
                    break;
                default:
                    break;
            }
        }
    }
    /**
     * Handles only key-down events. On the entry screen, a delete key on the hidden field clears
     * the box holding the last digit and trims one character. It then returns true, so the default
     * delete does not remove a second character. Example: with "123", p3 is cleared and the text
     * becomes "12"; onTextChanged then highlights p3 again. Any other key returns false, so digits
     * are inserted normally.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int id = v.getId();
            if (!isNewPinSet) {
                switch (id) {
                    case R.id.pin_hidden_edittext:
                        if (keyCode == KeyEvent.KEYCODE_DEL) {
                            if (mPinHiddenEditText.getText().length() == 4)
                                p4.setText( "" );
                            else if (mPinHiddenEditText.getText().length() == 3)
                                p3.setText( "" );
                            else if (mPinHiddenEditText.getText().length() == 2)
                                p3.setText( "" );
                            else if (mPinHiddenEditText.getText().length() == 1)
                                p1.setText( "" );
                            // Setting the trimmed text fires onTextChanged, which redraws the box
                            // highlights for the new length.
                            if (mPinHiddenEditText.length() > 0)
                                mPinHiddenEditText.setText( mPinHiddenEditText.getText().subSequence( 0, mPinHiddenEditText.length() - 1 ) );
                            return true;
                        }
                        break;
                }
            } else {
                switch (id) {
                    case R.id.pin_hidden_edittext:
                        if (keyCode == KeyEvent.KEYCODE_DEL) {
                            if (mPinHiddenEditText.getText().length() == 4)
                                ep4.setText( "" );
                            else if (mPinHiddenEditText.getText().length() == 3)
                                ep3.setText( "" );
                            else if (mPinHiddenEditText.getText().length() == 2)
                                ep3.setText( "" );
                            else if (mPinHiddenEditText.getText().length() == 1)
                                ep1.setText( "" );
                            if (mPinHiddenEditText.length() > 0)
                                mPinHiddenEditText.setText( mPinHiddenEditText.getText().subSequence( 0, mPinHiddenEditText.length() - 1 ) );
                            return true;
                        }
                        break;
                }
            }
            return false;
        }
        return false;
    }

    // Mirrors the hidden field's digits into the four visible PIN boxes
    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        // On each change all four backgrounds are reset, then the box for the next digit is
        // highlighted. Each length case writes only the newest character and clears the boxes
        // after it, while earlier boxes keep their values. Example: "1" puts "1" in p1, clears
        // p2-p4 and highlights p2; typing "2" then puts "2" in p2 and highlights p3.
        if (!isNewPinSet) {
            setDefaultPinBackground(p1);
            setDefaultPinBackground(p2);
            setDefaultPinBackground(p3);
            setDefaultPinBackground(p4);
            if (charSequence.length() == 0) {
                setFocusedPinBackground(p1);
                p1.setText( "" );
            } else if (charSequence.length() == 1) {
                setFocusedPinBackground(p2);

                p1.setText( "" + charSequence.charAt( 0 ) );
                p2.setText( "" );
                p3.setText( "" );
                p4.setText( "" );

            } else if (charSequence.length() == 2) {
                setFocusedPinBackground(p3);

                p2.setText( "" + charSequence.charAt( 1 ) );
                p3.setText( "" );
                p4.setText( "" );

            } else if (charSequence.length() == 3) {
                setFocusedPinBackground(p4);

                p3.setText( "" + charSequence.charAt( 2 ) );
                p4.setText( "" );

            } else if (charSequence.length() == 4) {
                setDefaultPinBackground(p4);
                p4.setText( "" + charSequence.charAt( 3 ) );

                // The 50 ms delay lets the fourth box take its digit before the boxes are read.
                // The code is joined with colons, for example "1:2:3:4", and is checked only when
                // every box holds exactly one character.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pinCode = p1.getText().toString() + ":" + p2.getText().toString() + ":" + p3.getText().toString() + ":" + p4.getText().toString();
                        if (p1.getText().toString().length() == 1
                                && p1.getText().toString().length() == 1
                                && p2.getText().toString().length() == 1
                                && p3.getText().toString().length() == 1
                                && p4.getText().toString().length() == 1) {
                            validatemPin();

                        }
                    }
                }, 50);
            }
        } else {
            // Set-up mode follows the same mirroring rules on the ep boxes, but a full entry feeds
            // the two-pass confirmation below instead of a check against the stored PIN.
            setDefaultPinBackground(ep1);
            setDefaultPinBackground(ep2);
            setDefaultPinBackground(ep3);
            setDefaultPinBackground(ep4);
            if (charSequence.length() == 0) {
                setFocusedPinBackground(ep1);
                ep1.setText( "" );
            } else if (charSequence.length() == 1) {
                setFocusedPinBackground(ep2);

                ep1.setText( "" + charSequence.charAt( 0 ) );
                ep2.setText( "" );
                ep3.setText( "" );
                ep4.setText( "" );

            } else if (charSequence.length() == 2) {
                setFocusedPinBackground(ep3);

                ep2.setText( "" + charSequence.charAt( 1 ) );
                ep3.setText( "" );
                ep4.setText( "" );

            } else if (charSequence.length() == 3) {
                setFocusedPinBackground(ep4);

                ep3.setText( "" + charSequence.charAt( 2 ) );
                ep4.setText( "" );

            } else if (charSequence.length() == 4) {
                setDefaultPinBackground(ep4);
                ep4.setText( "" + charSequence.charAt( 3 ) );

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pinCode = ep1.getText().toString() + ":" + ep2.getText().toString() + ":" + ep3.getText().toString() + ":" + ep4.getText().toString();

                        if (pinCodeConfirm != "") {
                            // Second pass matched the first: the colon-joined code and the
                            // KEY_isPin flag are committed before the dashboard opens.
                            if (pinCodeConfirm.equals( pinCode )) {
                                SharedPreferences sharedPreferences = getSharedPreferences( MyPREFERENCES,
                                        Context.MODE_PRIVATE );
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putString( KEY_mPin, pinCode );
                                editor.putBoolean( KEY_isPin, true );
                                editor.commit();
                                // call DashboardActivity
                                GotoDashboard();
                            } else {
                                // Second pass differed: both the stored first entry and the
                                // current code are discarded, so the user starts again from the
                                // first pass.
                                mPinTitle.setText( "Wrong Confirm Pin.Set Your mPin again." );
                                mPinTitle.setTextColor( Color.RED );
                                pinCodeConfirm = "";
                                pinCode = "";
                                ep1.setText( "" );
                                ep2.setText( "" );
                                ep3.setText( "" );
                                ep4.setText( "" );
                                mPinHiddenEditText.setText( "" );
                                setFocusedPinBackground( ep1 );
                                showSoftKeyboard( mPinHiddenEditText );
                            }
                        } else {
                            // First pass: the code is kept as the value to confirm, and the boxes
                            // and hidden field are cleared for re-entry. Clearing the hidden field
                            // re-enters onTextChanged with length 0, which highlights ep1.
                            pinCodeConfirm = pinCode;
                            mPinTitle.setText( "Re-enter to Confirm mPin" );
                            mPinTitle.setTextColor( Color.parseColor( "#4c0000" ) );
                            ep1.setText( "" );
                            ep2.setText( "" );
                            ep3.setText( "" );
                            ep4.setText( "" );
                            pinCode = "";
                            mPinHiddenEditText.setText( "" );
                            setFocusedPinBackground( ep1 );
                            showSoftKeyboard( mPinHiddenEditText );
                        }

                    }
                }, 50);
            }
        }
    }

    /**
     * Required by TextWatcher; all mirroring work happens in onTextChanged.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Restores the unfocused look from the pin_block drawable. API 21 and above use the
     * theme-aware getDrawable overload.
     */
    private void setDefaultPinBackground(EditText editText) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            setViewBackground(editText,getResources().getDrawable(R.drawable.pin_block, getTheme()));
        else
            setViewBackground(editText,getResources().getDrawable(R.drawable.pin_block));
    }

    /**
     * The focused look is a transparent rectangle with a coloured stroke, built by customView.
     */
    private void setFocusedPinBackground(EditText editText) {
        customView(editText,Color.TRANSPARENT,Color.parseColor( "#4c0000" ));
    }

    /**
     * Builds a new rectangular GradientDrawable on each call, with an 8 px corner radius, the
     * given fill and a 5 px stroke. Because each box gets its own drawable, changing one box's
     * look never changes another's.
     */
    public static void customView(View v, int background, int strokeColor) {
        GradientDrawable border = new GradientDrawable();
        border.setShape(GradientDrawable.RECTANGLE);
        float mRadius=8;
        int mStrokeSize=5;
        border.setCornerRadius(mRadius);
        border.setColor(background);
        border.setStroke(mStrokeSize,strokeColor);

        v.setBackground(border);

    }


    /**
     * Does nothing if either argument is null. setBackground exists from API 16; older devices use
     * the deprecated setBackgroundDrawable.
     */
    public void setViewBackground(View editText, Drawable res) {
        if (null == editText || res == null) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            editText.setBackground(res);
        else
            editText.setBackgroundDrawable(res);
    }

    /**
     * Makes the field focusable in touch mode first, so requestFocus can succeed after a touch.
     */
    public static void setFocus(EditText editText) {
        if (null == editText)
            return;
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
    }

    /**
     * Before the keyboard is shown, the box for the next digit is highlighted using the hidden
     * field's current length. Example: length 2 highlights the third box. Length 4 highlights
     * none. The length always comes from mPinHiddenEditText, whatever field is passed in.
     */
    public void showSoftKeyboard(EditText editText) {
        if (null == editText)
            return;
        if (!isNewPinSet) {
            if (mPinHiddenEditText.length() == 0)
            {
                setFocusedPinBackground(p1);
            }
            else if (mPinHiddenEditText.length() == 1)
            {
                setFocusedPinBackground(p2);
            }
            else if (mPinHiddenEditText.length() == 2)
            {
                setFocusedPinBackground(p3);
            }
            else if (mPinHiddenEditText.length() == 3)
            {
                setFocusedPinBackground(p4);
            }
        } else {
            if (mPinHiddenEditText.length() == 0)
                setFocusedPinBackground(ep1);
            else if (mPinHiddenEditText.length() == 1)
                setFocusedPinBackground(ep2);
            else if (mPinHiddenEditText.length() == 2)
                setFocusedPinBackground(ep3);
            else if (mPinHiddenEditText.length() == 3)
                setFocusedPinBackground(ep4);
        }
        // Flag 0 asks for the keyboard without forcing it.
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }

    /**
     * Unlike setFocus, this does not check for null or change focusability.
     */
    public void focusOn(EditText editText) {
        editText.requestFocus();
    }

    /**
     * Warns on every resume when there is no connection; the screen stays usable.
     */
    @Override
    public void onResume(){
        super.onResume();
        if(!ConnectivityReceiver.isConnected()){
            Toast.makeText(getApplicationContext(),"Please check your internet Connection.",Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Compares pinCode with the value stored under "mPin", the same key as KEY_mPin. The default
     * "NA" cannot equal a colon-joined code, so with no stored PIN the check always fails. Success
     * opens the dashboard; failure shows an error, clears the boxes and the hidden field, and
     * reshows the keyboard.
     */
    public void validatemPin() {
        SharedPreferences sharedPreferences =   getSharedPreferences(MyPREFERENCES,
                Context.MODE_PRIVATE);
        if (sharedPreferences.getString("mPin", "NA").equals(pinCode)) {
            title.setText("Success!");
            title.setTextColor(Color.parseColor("#696969"));
            ismPinValidate = true;
            GotoDashboard();
        } else {
            ismPinValidate = false;
            title.setText("Wrong mPin. Please Re-enter");
            title.setTextColor(Color.RED);
            p1.setText("");
            p2.setText("");
            p3.setText("");
            p4.setText("");
            // Clearing the hidden field fires onTextChanged with length 0, which clears and
            // highlights p1.
            mPinHiddenEditText.setText("");
            showSoftKeyboard(mPinHiddenEditText);
            pinCode = "";
        }
    }
    /**
     * Makes the same comparison as validatemPin, but on success it only sets ismPinValidate and
     * hides the keyboard through p4's window token. The caller decides whether to open the
     * dashboard.
     */
    public void validatePinCode() {

        SharedPreferences sharedPreferences =   getSharedPreferences(MyPREFERENCES,
                Context.MODE_PRIVATE);
        if (sharedPreferences.getString("mPin", "NA").equals(pinCode)) {
            title.setText("Success!");
            title.setTextColor(Color.parseColor("#696969"));
            ismPinValidate = true;
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(p4.getWindowToken(), 0); // hide keyboard

        } else {
            ismPinValidate = false;
            title.setText("Wrong mPin. Please Re-enter");
            title.setTextColor(Color.RED);
            p1.setText("");
            p2.setText("");
            p3.setText("");
            p4.setText("");
            mPinHiddenEditText.setText("");
            showSoftKeyboard(mPinHiddenEditText);
            pinCode = "";
        }
    }
    // Volley login process

    public void StudentLoginProcess(Map<String,String> credMap)
    {
        // The progress dialog cannot be dismissed by touching outside it; only the response
        // listeners, the catch block or onDestroy close it.
        pDialog = new ProgressDialog(this);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.setMessage("Logging in...");
        pDialog.show();
        String TAG = "Login";
        String methodName = "Login";
        String loginUrl = URL + methodName;
        JSONObject jsonBody = null;

        try {
            // JSONObject(Map) copies the entries into the request body. With a non-null body,
            // Volley's JsonObjectRequest sends a POST.
            jsonBody = new JSONObject(credMap);
            JsonObjectRequest jsonObjectReq = new JsonObjectRequest(loginUrl,
                    jsonBody, new Response.Listener<JSONObject>() { @Override
            public void onResponse(JSONObject response) {
                try {
                    // Only an exact "Success" logs the user in. Other statuses are shown as toasts
                    // when they contain "error", "invalid" or "incorrect", in any letter case. Any
                    // other status shows nothing, but the finally block still closes the progress
                    // dialog.
                    String result = response.getString("returnStatus");
                    if (result.equals("Success")) {
                        SharedPreferences sharedPreferences =   getSharedPreferences(MyPREFERENCES,
                                Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        // Any stored PIN and its flag are removed within this edit, so they are
                        // gone once it is committed.
                        editor.remove(KEY_mPin);
                        editor.remove(KEY_isPin);
                        boolean isNewUser=false;
                        // The user counts as new when the stored UserCode differs from the
                        // returned one; the first login compares against the default "NA".
                        if(!(sharedPreferences.getString("UserCode", "NA")).equals(response.getString("UserCode")))
                            isNewUser=true;
                        editor.putString("UserCode", response.getString("UserCode"));
                        editor.putString("EmailID", response.getString("EmailID"));
                        editor.putString("IsPhoneActivated", response.getString("IsPhoneActivated"));
                        editor.putString("ContactNo", response.getString("ContactNo"));
                        editor.putString("Name", response.getString("Name"));
                        editor.putString("UserRole", response.getString("UserRole"));
                        // An empty picture value is stored as "NA", the marker mPinSetValidate
                        // reads as "no picture, use the avatar".
                        if (response.getString("ProfilePic") != null)
                            if(response.getString("ProfilePic").isEmpty())
                            {
                                editor.putString("ProfilePic","NA");
                            }
                            else {
                                editor.putString("ProfilePic", response.getString("ProfilePic"));
                            }
                        else
                            editor.putString("ProfilePic","NA");

                        editor.putString("RegisteredSince", response.getString("RegisteredSince"));

                        // Resets the demo and chat flags on every successful login.
                        editor.putBoolean("IsDemoDone", false);
                        editor.putBoolean("IsDocumentDemoDone", false);
                        editor.putBoolean("chatOpened", false);
                        editor.commit();
                        // Dismisses the login dialog, which therefore must have been built by
                        // OtherUserClick.
                        loginDailog.dismiss();
                        Toast.makeText(getApplicationContext(), "Welcome "+response.getString("Name"), Toast.LENGTH_LONG).show();

                        Boolean is_mPinSkiped=sharedPreferences.getBoolean(KEY_isPinSkip,false);
                        // Goes to PIN set-up when the user skipped it before, this is a new
                        // registration, a different user logged in, or no PIN was marked at
                        // launch; otherwise goes straight to the dashboard.
                        if(is_mPinSkiped || isNewReg || isNewUser || !is_mPinSet)
                        {
                            isNewPinSet=true;
                            setmPinClicked();
                        }
                        else {
                            GotoDashboard();
                        }
                    }
                    else if (result.toLowerCase().contains("error")) {
                        Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();

                    }
                    else if (result.toLowerCase().contains("invalid")) {
                        Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
                    }
                    else if (result.toLowerCase().contains("incorrect")) {
                        Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
                    }
                }
                catch (JSONException e) {
                    // A missing or unreadable field in the response ends up here, and its message
                    // is shown in a toast.
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(),
                            "Error: " + e.getMessage(),
                            Toast.LENGTH_LONG).show();
                } finally {
                    // When the activity is finishing, the return leaves the dialog alone;
                    // onDestroy dismisses it instead.
                    if (isFinishing()) {
                        return;
                    }
                    if (pDialog != null) {
                        pDialog.dismiss();
                    }
                }
            }
            }
                    , new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network failures, timeouts and HTTP errors arrive here. The dialog is closed
                    // only while the activity is alive and the dialog still exists.
                    VolleyLog.d("1", "Error: " + error.getMessage());
                    Toast.makeText(getApplicationContext(), error.getMessage(),Toast.LENGTH_SHORT).show();
                    if (isFinishing() || pDialog == null) {

                    } else {
                        pDialog.dismiss();
                    }
                }
            });
            // Sets a 50000 ms timeout with Volley's default retry count and backoff multiplier;
            // each retry grows the timeout by the multiplier times the current timeout.
            jsonObjectReq.setRetryPolicy(new DefaultRetryPolicy(50000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Queued on the app-wide request queue under the tag "Login".
            AppController.getInstance().addToRequestQueue(jsonObjectReq, TAG);
        } catch (Exception exc) {
            // Failures while building or queuing the request end up here; the dialog is closed
            // under the same conditions as in the error listener.
            Log.e("VolleyError",exc.getMessage());
            if (isFinishing() || pDialog == null) {
            } else {
                pDialog.dismiss();
            }
        }
    }
    /**
     * Downloads one image URL on a background thread and sets the result on the given view on the
     * UI thread.
     */
    private class DownloadImageFromURL extends AsyncTask<String, Void, Bitmap> {
        CircleImageView imageView;
        public DownloadImageFromURL(CircleImageView imageView) {
            this.imageView = imageView;
        }
        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap bimage = null;
            try {
                InputStream in = new java.net.URL(urldisplay).openStream();
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The decoder rounds inSampleSize down to a power of two, so 5 acts as 4: a
                // 2000x1600 image decodes to 500x400.
                options.inSampleSize = 5;
                bimage = BitmapFactory.decodeStream(in, null, options);
            } catch (Exception e) {
                // Any failure leaves the bitmap null, and onPostExecute then sets null, which
                // clears the view's image.
                Log.e("Error Message", e.getMessage());
                e.printStackTrace();
            }
            return bimage;
        }
        protected void onPostExecute(Bitmap result) {
            imageView.setImageBitmap(result);
        }
    }
    /**
     * Only checks that the trimmed text is not empty. An empty field shows the error on its layout
     * and moves focus there; otherwise any earlier error is cleared.
     */
    private boolean validateLoginName(EditText loginName) {
        if (loginName.getText().toString().trim().isEmpty()) {
            inputLayoutUserName.setError("Enter valid Email/Mobile No.");
            requestFocus(loginName);
            return false;
        } else {
            inputLayoutUserName.setErrorEnabled(false);
        }
        return true;
    }
    private boolean validatePassword(EditText editPassword) {
        if (editPassword.getText().toString().trim().isEmpty()){
            inputLayoutPassword.setError(getString(R.string.err_msg_password));
            requestFocus(editPassword);
            return false;
        } else {
            inputLayoutPassword.setErrorEnabled(false);
        }
        return true;
    }
    /**
     * When focus succeeds, the dialog window's soft input mode is set to always visible, so the
     * keyboard opens for the field in error.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            loginDailog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
    /**
     * True only for non-empty text that fully matches the platform's EMAIL_ADDRESS pattern.
     */
    private static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }


    public void submitPin(View caller) {
        // The code is built exactly as in the automatic path, so both paths compare the same
        // "d:d:d:d" format.
        pinCode = p1.getText().toString() + ":" + p2.getText().toString() + ":" + p3.getText().toString() + ":" + p4.getText().toString();
        if (p1.getText().toString().length() == 1
                && p1.getText().toString().length() == 1
                && p2.getText().toString().length() == 1
                && p3.getText().toString().length() == 1
                && p4.getText().toString().length() == 1)
        {
            // validatePinCode only checks; validatemPin would open the dashboard a second time.
            validatePinCode();
            if (ismPinValidate) {
                Intent intentDashboard = new Intent(loginActivity.this, DashboardActivity.class);
                startActivity(intentDashboard);
            }

        }
        else
        {
            // Shown when any box is empty or holds more than one character.
            title.setText("Complete your mPim");
            title.setTextColor(Color.RED);
        }
    }

    /**
     * Reopens the login dialog. The stored PIN is removed only after a successful login.
     */
    public void forgotPinClick(View caller) {
        OtherUserClick(null);
    }
    /**
     * Builds the full-screen login dialog. It cannot be cancelled by back or by an outside touch,
     * so the key listener and the Cancel button decide how it closes. On back, the activity
     * finishes unless this is a new registration; in that case handled stays false and, because
     * the dialog is not cancelable, back does nothing.
     */
    public void OtherUserClick(View caller) {
        loginDailog = new Dialog(this,R.style.Theme_Dialog);
        loginDailog.setContentView(R.layout.activity_login_old);

        loginDailog.setTitle("Login to MFS");
        loginDailog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT);
        loginDailog.setCancelable(false);
        loginDailog.setCanceledOnTouchOutside(false);
        loginDailog.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                boolean handled = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if(!isNewReg) {
                        finish();
                        loginDailog.dismiss();
                        handled = true;
                    }
                }
                return handled;
            }
        });
        Button btnLogin = (Button) loginDailog.findViewById(R.id.btnLogin);
        Button btnCancel= (Button) loginDailog.findViewById(R.id.btnCancel);
        TextView btnForgot = (TextView) loginDailog.findViewById(R.id.forgotPwd);
        btnForgot.setClickable(true);
        final EditText loginName = (EditText) loginDailog.findViewById(R.id.txtUsername);
        final EditText editPassword = (EditText) loginDailog.findViewById(R.id.txtPassword);

        inputLayoutUserName = (TextInputLayout) loginDailog.findViewById(R.id.layout_username);
        inputLayoutPassword = (TextInputLayout) loginDailog.findViewById(R.id.layout_userPassword);

        // The platform title divider and title ids may not exist in this dialog's theme. A failed
        // lookup throws here and skips the coloured title, leaving the plain title set earlier.
        try {
            int dividerId = loginDailog.getContext().getResources()
                    .getIdentifier("android:id/titleDivider", null, null);
            View divider = loginDailog.findViewById(dividerId);
            divider.setBackground(new ColorDrawable(Color
                    .argb(100, 0, 0, 0)));
            divider.setBackgroundColor(Color.parseColor("#E77411"));
            int textViewId = loginDailog.getContext().getResources().
                    getIdentifier("android:id/alertTitle", null, null);
            TextView tv = (TextView) loginDailog.findViewById(textViewId);
            // Html.fromHtml needs a mode flag from API 24; older devices use the one-argument
            // form.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                loginDailog.setTitle(Html.fromHtml("<font color='#E77411'>Login to MFS</font>"));
            } else {
                loginDailog.setTitle(Html.fromHtml("<font color='#E77411'>Login to MFS</font>", Html.FROM_HTML_MODE_LEGACY));
            }
        }catch(Exception exception){
            exception.printStackTrace();
        }
        btnForgot.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                if(!ConnectivityReceiver.isConnected()){
                    Toast.makeText(getApplicationContext(),"Please check your internet Connection.",Toast.LENGTH_SHORT).show();
                }else {
                    GoToResetPassword();
                }
            }
        });
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks connectivity first, then the name, then the password, so only the first
                // failing field shows an error.
                if(!ConnectivityReceiver.isConnected()){
                    Toast.makeText(getApplicationContext(),"Please check your internet Connection.",Toast.LENGTH_SHORT).show();
                }else {
                    if (!validateLoginName(loginName)) {
                        return;
                    }
                    if (!validatePassword(editPassword)) {
                        return;
                    }
                    SharedPreferences sharedPreferences =   getSharedPreferences(MyPREFERENCES,
                            Context.MODE_PRIVATE);

                    Map<String, String> credentials = new HashMap<String, String>();
                    credentials.put("EmailId", loginName.getText().toString().trim());
                    credentials.put("Password", editPassword.getText().toString().trim());
                    // The device id comes from the "PlayerID" preference and falls back to "NA";
                    // DeviceType is always "Android".
                    credentials.put("DeviceID",sharedPreferences.getString("PlayerID","NA"));
                    credentials.put("DeviceType","Android");
                    StudentLoginProcess(credentials);
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After a new registration, Cancel returns to the guest screen and clears the
                // task. Otherwise is_mPinSet becomes true, because isNewReg is false in that
                // branch, and the activity always finishes.
                loginDailog.dismiss();
                if(isNewReg){
                    GoTOBegin();
                    finish();
                }else {
                    is_mPinSet=!isNewReg;
                    if(is_mPinSet) {
                        finish();
                    }
                }
            }
        });
        loginDailog.show();
    }

    /**
     * CLEAR_TASK together with NEW_TASK empties the back stack, so back from the guest screen
     * cannot return here.
     */
    public void GoTOBegin() {

        Intent intent = new Intent(loginActivity.this, GuestActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

    }
    public void GoToResetPassword()
    {
        Intent intent=new Intent(loginActivity.this,ForgetResetPasswordActivity.class);
        startActivity(intent);
    }

    /**
     * Keeps the default back behaviour; back presses inside the login dialog go to its own key
     * listener instead.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    /**
     * Dismisses a showing progress dialog so its window is not left attached to a destroyed
     * activity, then sets the field to null for any late Volley callback.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (pDialog != null) {
            pDialog.dismiss();
            pDialog = null;
        }
    }

}
