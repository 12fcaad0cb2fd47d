/*
 * Runs one step of a registration form: it shows six input fields, checks each one as the user
 * types and again when the save button is pressed, and passes the collected values to the host
 * activity. Text watchers call the same validate methods the save handler uses, so a field's error
 * appears as soon as its text breaks a rule. The date of birth comes from a dialog that opens both
 * on a tap and when the field gains focus, and the chosen date is written into the field as text.
 * On save, the values go into a string map passed to the activity's PassValues with the number 1,
 * together with a user code from shared preferences and an application number and course list from
 * SingletonClass. While the fragment is resumed, the back key is consumed on the root view and on
 * every field.
 */
package com.example.admin.pe.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.example.admin.pe.R;
import com.example.admin.pe.interfaces.FragmentChangeListener;
import com.example.admin.pe.models.CollegeCourseModel;
import com.example.admin.pe.models.SingletonClass;
import com.google.android.material.textfield.TextInputLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegFragment1 extends Fragment implements View.OnClickListener {
    private EditText inputCity, inputState, input_altContact, inputPassport;
    private EditText inputDOB, inputFName;
    private TextInputLayout inputLayoutPassport, inputLayoutDOB, inputLayoutFName;
    private TextInputLayout inputLayoutCity, inputLayoutState, input_layout_altContact;
    /**
     * One dialog, built once in setDateTimeField for each created view; the click listener and the
     * focus listener on the date field both show this same instance.
     */
    private DatePickerDialog DatePickerDialog;
    /**
     * Fixes the text written into the date field, e.g. "05-Mar-1992"; Locale.US keeps the month
     * abbreviation in English whatever the device language is.
     */
    private SimpleDateFormat dateFormatter;

    public RegFragment1() {
        // Required empty public constructor
    }

    /**
     * Looks up every view, attaches the watchers and the save handler, then builds the date
     * picker. The formatter is assigned before setDateTimeField, so it is ready when a date is
     * first chosen.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_reg_fragment1, container, false);

        inputLayoutPassport = root.findViewById(R.id.input_layout_passport);
        inputLayoutDOB = root.findViewById(R.id.input_layout_dob);
        inputLayoutFName = root.findViewById(R.id.input_layout_fname);
        inputLayoutCity = root.findViewById(R.id.input_layout_city);
        inputLayoutState = root.findViewById(R.id.input_layout_state);
        input_layout_altContact = root.findViewById(R.id.input_layout_altContact);

        inputPassport = root.findViewById(R.id.input_passport);
        // The AllCaps filter upper-cases letters as they are typed, so lower-case input still
        // matches the A-Z pattern in validatePassport.
        inputPassport.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        inputDOB = root.findViewById(R.id.input_dob);
        inputFName = root.findViewById(R.id.input_fname);
        inputCity = root.findViewById(R.id.input_city);
        inputState = root.findViewById(R.id.input_state);
        input_altContact= root.findViewById(R.id.input_altContact);

        // Each watcher keeps the view it was built for and switches on that view's id, so one
        // class serves all six fields.
        inputPassport.addTextChangedListener(new MyTextWatcher(inputPassport));
        inputDOB.addTextChangedListener(new MyTextWatcher(inputDOB));
        inputFName.addTextChangedListener(new MyTextWatcher(inputFName));
        inputCity.addTextChangedListener(new MyTextWatcher(inputCity));
        inputState.addTextChangedListener(new MyTextWatcher(inputState));
        input_altContact.addTextChangedListener(new MyTextWatcher(input_altContact));

        // button Save form data
        Button button = root.findViewById(R.id.btn_signup1);
        // Checks run in a fixed order and stop at the first failure, which leaves only that field
        // with a fresh error and the focus.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears any passport error left over from typing, because an emptied passport
                // field skips validatePassport below.
                if (null != inputLayoutPassport) {
                    inputLayoutPassport.setErrorEnabled(false);
                }
                // The passport is optional: it is validated only when it has non-blank text.
                if (!inputPassport.getText().toString().trim().isEmpty()) {
                    if (!validatePassport()) {
                        return;
                    }
                }
                if (!validateDob()) {
                    return;
                }
                if (!validateContact()) {
                    return;
                }
                if (!validateFName()) {
                    return;
                }
                if (!validateCity()) {
                    return;
                }
                if (!validateState()) {
                    return;
                }
                hideSoftKeyboard(getActivity(), view);
                // Every value is trimmed before it goes into the map, and Country is always the
                // fixed value "India".
                Map<String, String> mapFormData = new HashMap<>();
                if (inputPassport.getText().toString().trim().isEmpty())
                    mapFormData.put("PassportNo", "");
                else
                    mapFormData.put("PassportNo", inputPassport.getText().toString().trim());
                mapFormData.put("DOB", inputDOB.getText().toString().trim());
                mapFormData.put("FatherName", inputFName.getText().toString().trim());
                mapFormData.put("Contact2", input_altContact.getText().toString().trim());
                mapFormData.put("Country", "India");
                mapFormData.put("City", inputCity.getText().toString().trim());
                mapFormData.put("State", inputState.getText().toString().trim());

                // A missing UserCode preference is sent as "NA" rather than being left out of the
                // map.
                SharedPreferences loginData = getActivity().getSharedPreferences("MyPrefs", Activity.MODE_PRIVATE);
                mapFormData.put("UserCode", loginData.getString("UserCode", "NA"));
                mapFormData.put("ApplicationCode", SingletonClass.getInstance().getApplicationNo());
                ArrayList<CollegeCourseModel> favCollegeCourseModels = SingletonClass.getInstance().getSelectedCollegeCourses();
                // With no selected courses, the CollegeCourseMappingCode key is left out entirely;
                // otherwise the codes are joined with commas, so A1, B2 and C3 become "A1,B2,C3".
                if (favCollegeCourseModels != null && favCollegeCourseModels.size() > 0) {
                    StringBuilder builder = new StringBuilder();
                    for (int i = 0; i < favCollegeCourseModels.size(); i++) {
                        CollegeCourseModel collegeCourseModel = favCollegeCourseModels.get(i);
                        // The first code starts a new builder and every later code is appended
                        // after a comma, so the result never starts or ends with one.
                        if (i == 0)
                            builder = new StringBuilder(collegeCourseModel.MappingCode);
                        else {
                            builder.append(",");
                            builder.append(collegeCourseModel.MappingCode);
                        }
                    }
                    mapFormData.put("CollegeCourseMappingCode", builder.toString());
                }

                // The host activity must implement FragmentChangeListener; otherwise this cast
                // throws ClassCastException.
                mapFormData.put("Step", "ApplicationSubmit");
                ((FragmentChangeListener) getActivity()).PassValues(1, mapFormData);
            }
        });


        //Date picker dialog box
        dateFormatter = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        setDateTimeField();

        return root;
    }

    /**
     * Uses the window token of the view that was clicked; flag 0 hides the keyboard no matter how
     * it was opened.
     */
    public static void hideSoftKeyboard(Activity activity, View view) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(
                view.getApplicationWindowToken(), 0);
    }

    /**
     * Only checks that the field is not blank, since its text normally comes from the picker. On
     * failure, requestFocus moves focus to the date field, and its focus listener then opens the
     * picker.
     */
    private boolean validateDob() {
        if (inputDOB.getText().toString().trim().isEmpty()) {
            inputLayoutDOB.setError(getString(R.string.err_msg_dob));
            requestFocus(inputDOB);
            return false;
        } else {
            inputLayoutDOB.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Returns true for blank text and clears the error. Otherwise it needs at most 25 characters,
     * all upper-case letters or digits: "AB123" passes, while "AB 123" fails because of the space.
     */
    private boolean validatePassport() {
        if (inputPassport.getText().toString().trim().isEmpty()) {
            inputLayoutPassport.setErrorEnabled(false);
            return true;
        }
        if (!inputPassport.getText().toString().trim().isEmpty()) {
            // Length is counted on the untrimmed text, so surrounding spaces count toward the
            // limit of 25.
            if (inputPassport.getText().toString().length() > 25) {
                inputLayoutPassport.setErrorEnabled(true);
                inputLayoutPassport.setError(getString(R.string.err_msg_valid_passport));
                requestFocus(inputPassport);
                return false;
            }
        }

        String reg = "^[A-Z0-9]+$";
        Pattern pattern = Pattern.compile(reg);
        // The pattern is matched against the untrimmed text, so any space, including a leading or
        // trailing one, makes it fail.
        Matcher matcher = pattern.matcher(inputPassport.getText().toString());

        if (!matcher.matches()) {
            inputLayoutPassport.setErrorEnabled(true);
            inputLayoutPassport.setError(getString(R.string.err_msg_valid_passport));
            requestFocus(inputPassport);
            return false;
        } else {
            inputLayoutPassport.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Needs letters and spaces only. An empty field fails the pattern first and shows the "valid
     * name" message; the blank-text branch is reached only for text made only of spaces, such as "
     * ".
     */
    private boolean validateFName() {
        String reg = "^[a-zA-Z ]+$";
        Pattern pattern = Pattern.compile(reg);
        Matcher matcher = pattern.matcher(inputFName.getText().toString());
        if (!matcher.matches()) {
            inputLayoutFName.setErrorEnabled(true);
            inputLayoutFName.setError(getString(R.string.err_msg_valid_name));
            requestFocus(inputFName);
            return false;
        } else if (inputFName.getText().toString().trim().isEmpty()) {
            inputLayoutFName.setErrorEnabled(true);
            inputLayoutFName.setError(getString(R.string.err_msg_name));
            requestFocus(inputFName);
            return false;
        } else {
            inputLayoutFName.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Needs non-blank text of exactly 10 characters, counted on the untrimmed text; the characters
     * themselves are not checked here.
     */
    private boolean validateContact() {
        if (input_altContact.getText().toString().trim().isEmpty() || input_altContact.length() != 10) {
            input_layout_altContact.setError(getString(R.string.err_msg_contact1));
            requestFocus(input_altContact);
            return false;
        } else {
            input_layout_altContact.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Same rule as validateFName: empty text gets the "valid city" message, and only text made
     * only of spaces gets the "city" message.
     */
    private boolean validateCity() {
        String reg = "^[a-zA-Z ]+$";
        Pattern pattern = Pattern.compile(reg);
        Matcher matcher = pattern.matcher(inputCity.getText().toString());
        if (!matcher.matches()) {
            inputLayoutCity.setErrorEnabled(true);
            inputLayoutCity.setError(getString(R.string.err_msg_valid_city));
            requestFocus(inputCity);
            return false;
        } else if (inputCity.getText().toString().trim().isEmpty()) {
            inputLayoutCity.setErrorEnabled(true);
            inputLayoutCity.setError(getString(R.string.err_msg_city));
            requestFocus(inputCity);
            return false;
        } else {
            inputLayoutCity.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Same rule as validateFName and validateCity, with the state messages.
     */
    private boolean validateState() {
        String reg = "^[a-zA-Z ]+$";
        Pattern pattern = Pattern.compile(reg);
        Matcher matcher = pattern.matcher(inputState.getText().toString());
        if (!matcher.matches()) {
            inputLayoutState.setErrorEnabled(true);
            inputLayoutState.setError(getString(R.string.err_msg_valid_state));
            requestFocus(inputState);
            return false;
        } else if (inputState.getText().toString().trim().isEmpty()) {
            inputLayoutState.setErrorEnabled(true);
            inputLayoutState.setError(getString(R.string.err_msg_state));
            requestFocus(inputState);
            return false;
        } else {
            inputLayoutState.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Keeps the soft keyboard shown once focus has moved to the failing field; nothing changes if
     * the view refuses focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Validates on afterTextChanged, so a check runs after every edit, including text set in code
     * such as a date chosen in the picker.
     */
    private class MyTextWatcher implements TextWatcher {
        private View view;

        private MyTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            switch (view.getId()) {
                case R.id.input_passport:
                    validatePassport();
                    break;
                case R.id.input_dob:
                    validateDob();
                    break;
                case R.id.input_fname:
                    validateFName();
                    break;
                case R.id.input_city:
                    validateCity();
                    break;
                case R.id.input_state:
                    validateState();
                    break;
                case R.id.input_altContact:
                    validateContact();
                    break;
            }
        }
    }

    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Builds the picker that fills the date field. Both a click, handled in onClick, and the field
     * gaining focus open the same dialog.
     */
    private void setDateTimeField() {
        inputDOB.setOnClickListener(this);

        final Calendar end_calendar = Calendar.getInstance();
        // The picker opens on 1 January 1990.
        end_calendar.set(1990, Calendar.JANUARY, 1);

        DatePickerDialog = new DatePickerDialog(getActivity(), R.style.DialogTheme, new DatePickerDialog.OnDateSetListener() {

            // monthOfYear is zero-based, like Calendar's months, so it passes straight through:
            // year 1992, month 2 and day 5 give "05-Mar-1992". The time of day taken from
            // getInstance is not printed.
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                inputDOB.setText(dateFormatter.format(newDate.getTime()));
            }
        }, end_calendar.get(Calendar.YEAR), end_calendar.get(Calendar.MONTH), end_calendar.get(Calendar.DAY_OF_MONTH));

        // Showing the dialog on focus also covers focus that arrives from code, such as
        // requestFocus after a failed date check.
        inputDOB.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    DatePickerDialog.show();
                }
            }
        });
    }

    /**
     * Only the date field registers this fragment as a click listener, in setDateTimeField.
     */
    public void onClick(View view) {
        if (view == inputDOB) {
            DatePickerDialog.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The root view has to be focusable and focused, or it never receives the key events the
        // listener below relies on. Once the user taps a field, key events go to that field, so
        // the fields get the same listener.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        // Swallow the back key so the user cannot leave this step
        View.OnKeyListener swallowBack = new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-up of back is consumed. Every other key and action returns false
                // and keeps its normal handling.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        };
        getView().setOnKeyListener(swallowBack);
        // setOnKeyListener replaces any key listener already on the field, and the loop runs again
        // on each resume.
        for (EditText field : new EditText[] {inputPassport, inputDOB, inputFName, input_altContact, inputCity, inputState}) {
            field.setOnKeyListener(swallowBack);
        }
    }

}
