/*
 * Shows the courses of one sub-category as a tappable list and opens a course's details when a row
 * is tapped. onCreate applies the saved theme, binds the list and progress bar, sets the title
 * from the "tt" extra and the layout manager, then requests courses for the "id" extra. The
 * network callback replaces the shared courses field and then installs a fresh CourseAdapter,
 * which reads that field for every count and bind. The adapter is attached only after the field
 * holds the new data.
 */
package com.pelrolor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.ApiClient;
import app.core.Prefs;
import app.core.UiUtils;

import app.model.ApiResponse;
import app.model.Course;

import com.pelrolor.R;
import com.squareup.picasso.Picasso;

import retrofit2.Response;

import java.util.ArrayList;

public class CourseList extends AppCompatActivity {

    RecyclerView recyclerView;
    ProgressBar progressBar;
    /**
     * Starts empty, so getItemCount would be 0 if an adapter were bound before a response; the
     * callback swaps in a new list rather than filling this one.
     */
    ArrayList<Course> courses = new ArrayList<>();


    private void setupTitleAndList() {
        TextView title = (TextView) findViewById(R.id.titlee);
        title.setText(getIntent().getStringExtra("tt"));
        // The layout manager is set here, before loadCourses can attach an adapter, because a
        // RecyclerView lays out no rows without one.
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
    }

    private void bindViews() {
        recyclerView = (RecyclerView) findViewById(R.id.rec_category);
        progressBar = (ProgressBar) findViewById(R.id.pd);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar2);
    }

    /**
     * Without a connection no request is made and only the progress bar is hidden, so no adapter
     * is set and the list stays blank.
     */
    public void loadCourses(String sub_cat) {
        if (UiUtils.isNetworkAvailable(this)) {

            ApiClient.getService().getCoursesBySubCategory(sub_cat).enqueue( new retrofit2.Callback<ApiResponse>() {
                @Override
                public void onResponse(retrofit2.Call<ApiResponse> call, Response<ApiResponse> response) {
                    // Reset first so every error branch below ends with an empty list rather than
                    // data from an earlier call.
                    courses = new ArrayList<>();
                    // A null body with status 404 is reported as no data; any other empty body is
                    // reported as slowness. Example: a 500 with no body shows "Server running
                    // slow" and then an empty list.
                    if (response == null || response.body() == null) {
                        if(response.code()==404){
                            UiUtils.showHappyToast(CourseList.this, "No data found");
                        }else {
                            UiUtils.showHappyToast(CourseList.this, "Server running slow");
                        }
                    } else {

                        ApiResponse apiResponse = response.body();
                        // A body whose own code is not 200 leaves courses empty, so the adapter
                        // shows no rows.
                        if (apiResponse.getCode()==200) {
                            courses = apiResponse.getCourses();

                        }
                    }
                    progressBar.setVisibility(View.GONE);
                    // A new adapter is created on each response, so it reflects the list just
                    // assigned above.
                    recyclerView.setAdapter(new CourseAdapter());
                }

                @Override
                public void onFailure(retrofit2.Call<ApiResponse> call, Throwable throwable) {
                    // On failure no adapter is set, so the list keeps whatever it showed before.
                    UiUtils.showHappyToast(CourseList.this, "Something went wrong");
                    progressBar.setVisibility(View.GONE);
                }
            });
        } else {
            progressBar.setVisibility(View.GONE);
            UiUtils.showHappyToast(this, "Please Check your Internet connection");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.stay, R.anim.slide_right);
    }

    public class CourseAdapter extends RecyclerView.Adapter<CourseAdapter.CourseViewHolder> {

        @Override
        public CourseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View catView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cat_view, parent, false);
            return new CourseViewHolder(catView);
        }

        @Override
        public void onBindViewHolder(CourseViewHolder holder, int position) {
            holder.titleView.setText(courses.get(position).getName());
            Picasso.get().load(courses.get(position).getImage()).placeholder(R.drawable.appicon).into(holder.thumbnail);
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position captured at bind time picks the course, and its id goes to
                    // CourseDetails under the "id" key.
                    startActivity(new Intent(CourseList.this, CourseDetails.class).putExtra("id", courses.get(position).getId()));
                    overridePendingTransition(R.anim.slide_left, R.anim.left_out);
                }
            });
        }

        @Override
        public int getItemCount() {
            return courses.size();
        }

        public class CourseViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout container;
            ImageView thumbnail;
            TextView titleView;

            public CourseViewHolder(View itemView) {
                super(itemView);
                thumbnail = (ImageView) itemView.findViewById(R.id.img);
                titleView = (TextView) itemView.findViewById(R.id.txt);
                container = (RelativeLayout) itemView.findViewById(R.id.rel_cat);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView, so the inflated views are built with it.
        setTheme(Prefs.getBoolean(CourseList.this, Prefs.KEY_NIGHT_MODE) ? R.style.FeedActivityThemeDark : R.style.FeedActivityThemeLight);
        setContentView(R.layout.activity_course_list);


        // bindViews must run first, since setupTitleAndList and loadCourses use recyclerView and
        // progressBar.
        bindViews();
        setupTitleAndList();
        loadCourses(getIntent().getStringExtra("id"));
    }
}
