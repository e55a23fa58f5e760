/*
 * Shows three bottom-sheet dialogs for the app's lock recovery. The first saves a chosen security
 * question and a typed answer to PreferenceManager under "QUESTION" and "ANSWER". The second
 * checks a typed question and answer against those saved values before calling back. The third
 * records whether fingerprint unlock is on. The static question field is shared by both question
 * dialogs: each spinner listener writes it and each button handler reads it. Completion is
 * reported through Callback.onComplete.
 */
package com.drarovia.gallery.security;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.drarovia.gallery.PreferenceManager;
import com.drarovia.gallery.R;

public class RecoveryBottomSheet {

    public interface Callback{
        void onComplete();
    }

    /**
     * Holds the current spinner choice. It is static, so it keeps its value after a dialog closes
     * and is shared by both question dialogs. The button handlers skip their work while it is
     * empty.
     */
    public static String question = "";

    /**
     * The sheet cannot be cancelled, so the user leaves only through the save button. That button
     * runs onComplete and closes the sheet even when nothing was saved.
     */
    public static void securityQuestion(Activity activity, Callback callback) {
        final BottomSheetDialog dialog = new BottomSheetDialog(activity, R.style.BottomSheetDialogTheme);
        View mView = LayoutInflater.from(activity).inflate(R.layout.security_question_layout, null);
        dialog.setContentView(mView);
        dialog.setCancelable(false);

        TypedValue typedValue = new TypedValue();
        int actionBarHeight = 0;
        // If the theme has no actionBarSize, the height stays 0 and the sheet takes the full
        // display height.
        if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(typedValue.data, activity.getResources().getDisplayMetrics());
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int h = displayMetrics.heightPixels;
        int w = displayMetrics.widthPixels;


        // The sheet height leaves room for two and a half action-bar heights. For example, a 2000
        // px display with a 150 px bar gives 2000 - 375 = 1625 px. Forcing STATE_EXPANDED on the
        // sheet's parent makes it open at that full height instead of a partial peek.
        mView.getLayoutParams().height = (int) (h - actionBarHeight * 2.5f);
        BottomSheetBehavior.from(((View) mView.getParent())).setState(BottomSheetBehavior.STATE_EXPANDED);

        Spinner spinner = mView.findViewById(R.id.spinner);
        EditText editText = mView.findViewById(R.id.answer);
        Button button = mView.findViewById(R.id.save);

        String [] questions = {"What was your childhood name?",
                "What was your favorite friend?",
                "In which city or town was your first job?",
                "Who was your childhood hero?",
                "What is your first favorite sport?"};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, questions);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The index maps into the same array given to the adapter, so spinner positions
                // and questions line up.
                question = questions[i];
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        button.setOnClickListener(view -> {
            // Both values are written only when the question and the answer are non-empty. If
            // either is empty, the values saved earlier stay as they are.
            if(!question.equals("") && !editText.getText().toString().equals("")){
                PreferenceManager.getInstance().putString("QUESTION",question);
                PreferenceManager.getInstance().putString("ANSWER",editText.getText().toString());
            }

            if(callback!=null)
                callback.onComplete();

            dialog.dismiss();

        });

        dialog.show();
    }

    /**
     * Unlike the setup dialog, this sheet is cancellable. Dismissing it this way closes it without
     * calling onComplete.
     */
    public static void foregetLock(Activity activity, Callback callback){
        final BottomSheetDialog dialog = new BottomSheetDialog(activity, R.style.BottomSheetDialogTheme);
        View mView = LayoutInflater.from(activity).inflate(R.layout.security_question_layout, null);
        dialog.setContentView(mView);

        TypedValue typedValue = new TypedValue();
        int actionBarHeight = 0;
        if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(typedValue.data, activity.getResources().getDisplayMetrics());
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int h = displayMetrics.heightPixels;
        int w = displayMetrics.widthPixels;


        mView.getLayoutParams().height = (int) (h - actionBarHeight * 2.5f);
        BottomSheetBehavior.from(((View) mView.getParent())).setState(BottomSheetBehavior.STATE_EXPANDED);

        Spinner spinner = mView.findViewById(R.id.spinner);
        EditText editText = mView.findViewById(R.id.answer);
        Button button = mView.findViewById(R.id.save);

        String [] questions = {"What was your childhood name?",
                "What was your favorite friend?",
                "In which city or town was your first job?",
                "Who was your childhood hero?",
                "What is your first favorite sport?"};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, questions);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                question = questions[i];

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Reuses the setup layout, so only the button label differs.
        button.setText("Forget");

        button.setOnClickListener(view -> {
            // A blank or whitespace-only answer does nothing: no toast is shown and the sheet
            // stays open.
            if(!question.equals("") && !editText.getText().toString().trim().equals("")){
                // The comparison ignores case because both sides are lowercased, but the typed
                // answer is not trimmed here. For example, with "Paris" saved, "paris" matches but
                // "paris " does not. onComplete runs and the sheet closes only when both the
                // question and the answer match.
                if(PreferenceManager.getInstance().getString("QUESTION").toLowerCase().equals(question.toLowerCase()) &&
                        PreferenceManager.getInstance().getString("ANSWER").toLowerCase().equals(editText.getText().toString().toLowerCase())){
                    if(callback!=null)
                        callback.onComplete();

                    dialog.dismiss();

                }else{
                    Toast.makeText(activity, "Wrong answer!", Toast.LENGTH_SHORT).show();
                }

            }

        });

        dialog.show();
    }

    /**
     * The sheet cannot be cancelled, so one of the two buttons must be tapped. Both buttons run
     * onComplete and close the sheet.
     */
    public static void fingerPrint(Activity activity, Callback callback){
        final BottomSheetDialog dialog = new BottomSheetDialog(activity, R.style.BottomSheetDialogTheme);
        View mView = LayoutInflater.from(activity).inflate(R.layout.finger_print_layout, null);
        dialog.setContentView(mView);
        dialog.setCancelable(false);

        Button cancel = mView.findViewById(R.id.cancel);
        Button ok = mView.findViewById(R.id.ok);

        ok.setOnClickListener(view -> {

            PreferenceManager.getInstance().putBoolean("isFingerprint", true);
            // Only the OK path also updates Security. Cancel writes false to preferences alone.
            Security.setFingerprintUnlock(true);

            if(callback!=null)
                callback.onComplete();

            dialog.dismiss();

        });

        cancel.setOnClickListener(view -> {
            PreferenceManager.getInstance().putBoolean("isFingerprint", false);

            if(callback!=null)
                callback.onComplete();

            dialog.dismiss();
        });

        dialog.show();
    }

}
