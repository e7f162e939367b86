/*
 * Lets the user report a course by choosing a reason from a list supplied by the server, with name
 * and email prefilled from Prefs. onCreate shows a blocking progress dialog, wires the buttons and
 * calls loadReasons, which fills the spinner and the parallel reasons list. The spinner listener
 * copies the chosen entry's text and id into selectedReason and selectedReasonId. On submit, those
 * fields and the text inputs are checked. submitReport then sends them with the course id from the
 * "id" extra and the stored user id, and finishes the activity when the server answers with code
 * 200.
 */
package com.pelrolor.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import app.core.ApiClient;
import app.core.Prefs;
import app.core.UiUtils;

import com.google.gson.Gson;
import app.model.ReportReason;

import com.pelrolor.R;

import retrofit2.Response;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Report extends AppCompatActivity {
    Spinner reasonSpinner;
    /**
     * Kept index-aligned with the spinner's strings: element 0 is the placeholder with id "-1",
     * and element i+1 is option i from the server.
     */
    ArrayList<ReportReason> reasons = new ArrayList<>();
    ProgressDialog progressDialog;
    /**
     * Empty until the spinner reports a selection; the submit check treats an empty id the same as
     * the placeholder.
     */
    String selectedReason = "";
    String selectedReasonId = "";

    private void loadReasons(String auth) {
        progressDialog.show();
        if (UiUtils.isNetworkAvailable(getApplicationContext())) {

            ApiClient.getService().getCourseReason(auth).enqueue( new retrofit2.Callback<Object>() {
                @Override
                public void onResponse(retrofit2.Call<Object> call, Response<Object> response) {
                    Gson gson = new Gson();
                    // Gson serialises the integer status as plain digits, so a 200 reply gives the
                    // string "200" and a 406 gives "406".
                    String status = gson.toJson(response.code());
                    String dataResponse = gson.toJson(response.body());
                    try {
                        if (status.equalsIgnoreCase("200")) {
                            JSONObject jObj = new JSONObject(dataResponse);

                            if (response == null || response.body() == null) {
                                UiUtils.showHappyToast(Report.this, "Server running slow");
                                progressDialog.cancel();
                            } else {
                                int code = jObj.getInt("code");
                                if (code == 200) {

                                    JSONArray options = jObj.getJSONArray("options");
                                    ArrayList<String> spinnerArray = new ArrayList<String>();
                                    // A new list is assigned before the adapter is set, so
                                    // onItemSelected indexes the same entries the spinner shows.
                                    // Example: two options give three spinner rows, and row 2 maps
                                    // to reasons.get(2), the second option.
                                    reasons = new ArrayList<>();
                                    ReportReason r1 = new ReportReason();
                                    r1.setId("-1");
                                    r1.setReason("---Select a Reason---");
                                    spinnerArray.add("---Select a Reason---");
                                    reasons.add(r1);
                                    for (int i = 0; i < options.length(); i++) {
                                        JSONObject reason = options.getJSONObject(i);
                                        ReportReason reason_ = new ReportReason();
                                        reason_.setId(reason.getString("id"));
                                        reason_.setReason(reason.getString("reason"));
                                        spinnerArray.add(reason.getString("reason"));
                                        reasons.add(reason_);
                                    }
                                    ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                                            Report.this, R.layout.simple_spinner_item, spinnerArray);
                                    spinnerArrayAdapter.setDropDownViewResource(R.layout.addreport);
                                    reasonSpinner.setAdapter(spinnerArrayAdapter);
                                }
                                 // The dialog closes even when the body's code is not 200; in that
                                 // case the spinner is left unchanged.
                                 progressDialog.cancel();
                            }
                        } else if(status.equalsIgnoreCase("406")){

                            // For a 406 the server's error body text is shown to the user as it
                            // is.
                            String error = response.errorBody().string();
                            UiUtils.showHappyToast(Report.this, ""+error);
                              progressDialog.cancel();
                        }else {
                            // Any other status closes the dialog.
                            progressDialog.cancel();
                        }

                    } catch (Exception e) {
                        progressDialog.cancel();
                        e.printStackTrace();

                    }
                }

                @Override
                public void onFailure(retrofit2.Call<Object> call, Throwable throwable) {
                    UiUtils.showHappyToast(Report.this, "Something went wrong");
                    progressDialog.cancel();
                }
            });
        } else {
            progressDialog.cancel();
            UiUtils.showHappyToast(this, "Please Check your Internet connection");
        }
    }

    private void submitReport(String vid, String uid, String name, String email, String cause_id, String cause_txt) {

        progressDialog.show();
        if (UiUtils.isNetworkAvailable(getApplicationContext())) {

            // cause_id is parsed as an integer, so it must be a numeric string; the submit check
            // keeps out the empty and "-1" ids.
            ApiClient.getService().reportCourse(vid,  uid,name,email,Integer.parseInt(cause_id), cause_txt).enqueue( new retrofit2.Callback<Object>() {
                @Override
                public void onResponse(retrofit2.Call<Object> call, Response<Object> response) {
                    Gson gson = new Gson();
                    String status = gson.toJson(response.code());
                    String dataResponse = gson.toJson(response.body());
                    try {
                        if (status.equalsIgnoreCase("200")) {
                            JSONObject jObj = new JSONObject(dataResponse);

                            if (response == null || response.body() == null) {
                                UiUtils.showHappyToast(Report.this, "Server running slow");
                                progressDialog.cancel();
                            } else {
                                int code = jObj.getInt("code");
                                // Only a body code of 200 closes the screen; any other code just
                                // hides the dialog and leaves the form for another try.
                                if (code == 200) {
                                  finish();
                                }
                                progressDialog.cancel();
                            }
                        } else if(status.equalsIgnoreCase("406")){
                            String error = response.errorBody().string();
                            UiUtils.showHappyToast(Report.this, ""+error);
                            progressDialog.cancel();
                        }else {
                            // Any other status closes the dialog.
                            progressDialog.cancel();
                        }

                    } catch (Exception e) {
                        progressDialog.cancel();
                        e.printStackTrace();

                    }
                }

                @Override
                public void onFailure(retrofit2.Call<Object> call, Throwable throwable) {
                    UiUtils.showHappyToast(Report.this, "Something went wrong");
                    progressDialog.cancel();
                }
            });
        } else {
            progressDialog.cancel();
            UiUtils.showHappyToast(this, "Please Check your Internet connection");
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.stay, R.anim.slide_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(Prefs.getBoolean(Report.this, Prefs.KEY_NIGHT_MODE) ? R.style.FeedActivityThemeDark : R.style.FeedActivityThemeLight);

        setContentView(R.layout.activity_report);

        // One dialog serves every request. It is shown here and again in each request method, and
        // cancelled in every branch of their callbacks.
        progressDialog = new ProgressDialog(this);

        progressDialog.setMessage("Loading..");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        progressDialog.show();


        final EditText name = (EditText) findViewById(R.id.txt_name);
        final EditText email = (EditText) findViewById(R.id.txt_email);

        reasonSpinner = (Spinner) findViewById(R.id.spinner);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar2);

        Button cancel = (Button) findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


        Button submit = (Button) findViewById(R.id.btn_report);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A report needs a name, an email and a reason: the placeholder id "-1" and the empty
                // id left when no reasons loaded are refused.
                if (name.getText().toString().trim().isEmpty() || email.getText().toString().trim().isEmpty() || selectedReasonId.equalsIgnoreCase("-1") || selectedReasonId.isEmpty()) {
                    // Choosing the placeholder shows an extra toast before the general one, so the
                    // user sees both.
                    if(selectedReasonId.equalsIgnoreCase("-1")){
                        Toast.makeText(com.pelrolor.activity.Report.this, "Select Proper Reason", Toast.LENGTH_SHORT).show();
                    }
                    Toast.makeText(com.pelrolor.activity.Report.this, "Incomplete information", Toast.LENGTH_SHORT).show();

                } else {
                    // The course id comes from the "id" extra, and the user id comes from KEY_UID,
                    // which MainActivity stores after a successful addUser.
                    submitReport(getIntent().getStringExtra("id"), Prefs.getString(Report.this, Prefs.KEY_UID), name.getText().toString(), email.getText().toString(), selectedReasonId, selectedReason);

                }
            }
        });

        // The name and email saved by Google sign-in in Login prefill the form.
        name.setText(Prefs.getString(this, Prefs.KEY_NAME));
        email.setText(Prefs.getString(this, Prefs.KEY_EMAIL));

        // The request completes asynchronously, so the spinner listener set below is in place
        // before the adapter arrives and triggers the first selection.
        loadReasons(ApiClient.ApiUrls.KEY_TWO);


        reasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The spinner index maps directly into reasons. Setting the adapter selects row 0,
                // so selectedReasonId is "-1" until the user picks a real reason.
                selectedReason = reasons.get(i).getReason();
                selectedReasonId = reasons.get(i).getId();

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }


}
