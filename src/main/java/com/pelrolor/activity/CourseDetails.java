/*
 * Shows one course from the local table, tells the server it was viewed, and links to the report
 * screen. The course is found by scanning every row of Course_Table for the id in the intent, so
 * only courses a sync has stored can be shown. The view call ignores its reply, since both of its
 * callbacks are empty. The same id is passed on to Report.
 */
package com.pelrolor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.ApiClient;
import app.core.CourseDbHelper;
import app.core.Prefs;
import app.core.UiUtils;

import app.model.Course;

import com.pelrolor.R;
import com.squareup.picasso.Picasso;

import retrofit2.Response;

/**
 * Shows the course whose id comes in the "id" extra, read from the local Course_Table, counts the
 * view on the server and opens Report for it.
 */
public class CourseDetails extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(Prefs.getBoolean(CourseDetails.this, Prefs.KEY_NIGHT_MODE) ? R.style.FeedActivityThemeDark : R.style.FeedActivityThemeLight);
        setContentView(R.layout.activity_course_details);

        // Final so the click listener below can pass it on.
        final String id = getIntent().getStringExtra("id");
        // Linear scan; if no row matches, the views are left unset and no error is shown, and a
        // duplicate id would leave the last match on screen.
        for (Course course : new CourseDbHelper(this).queryCourses("Course_Table")) {
            if (course.getId().equals(id)) {
                ((TextView) findViewById(R.id.txt)).setText(course.getName());
                ((TextView) findViewById(R.id.txt_des)).setText(course.getDescription());
                // Image names are relative to DATA_URL, and the app icon shows until the download
                // finishes.
                Picasso.get().load(ApiClient.ApiUrls.DATA_URL + course.getImage()).placeholder(R.drawable.appicon).into((ImageView) findViewById(R.id.img));
            }
        }
        // Offline, the view is simply not counted.
        if (UiUtils.isNetworkAvailable(this)) {
            ApiClient.getService().viewCourse(id).enqueue(new retrofit2.Callback<Object>() {
                @Override
                public void onResponse(retrofit2.Call<Object> call, Response<Object> response) {
                }

                @Override
                public void onFailure(retrofit2.Call<Object> call, Throwable throwable) {
                }
            });
        }

        findViewById(R.id.btn_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(CourseDetails.this, Report.class).putExtra("id", id));
                overridePendingTransition(R.anim.slide_left, R.anim.left_out);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.stay, R.anim.slide_right);
    }
}
