/*
 * Shows the courses of the sub-category saved in Prefs as a tappable list. onCreateView inflates
 * the layout, binds the list and progress bar, then calls loadCourses with the stored
 * sub-category. loadCourses asks the API for that sub-category's courses in the background. Its
 * callback stores the result in the courses field and attaches a new CourseAdapter, which reads
 * that field directly. Tapping a row opens CourseDetails with the course id; the progress bar is
 * hidden on every outcome.
 */
package app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.ApiClient;
import app.core.CourseDbHelper;
import app.core.Prefs;
import app.core.UiUtils;

import app.model.ApiResponse;
import app.model.Course;

import com.pelrolor.R;
import com.pelrolor.activity.CourseDetails;
import com.squareup.picasso.Picasso;

import retrofit2.Response;

import java.util.ArrayList;

/**
 * The nested adapter reads the outer courses field, so a new list only shows once a new adapter is
 * set, as the response callback does.
 */
public class HomeFragment extends Fragment {
    /**
     * Stays null until the first API callback runs. CourseAdapter is only attached inside that
     * callback, so its methods never see the null.
     */
    ArrayList<Course> courses;

    RecyclerView courseList;
    ProgressBar progressBar;

    /**
     * Must run before loadCourses, because both the offline branch and the callbacks touch
     * progressBar.
     */
    private void bindViews(View rootView) {
        courseList = (RecyclerView) rootView.findViewById(R.id.rec_category);
        progressBar = (ProgressBar) rootView.findViewById(R.id.pb_course);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        // The helper is created for its side effects only; the instance is not kept.
        new CourseDbHelper(getContext());
        bindViews(rootView);
        // A RecyclerView lays out nothing without a layout manager, so it is set before any
        // adapter arrives.
        courseList.setLayoutManager(new LinearLayoutManager(getContext()));
        loadCourses(Prefs.getString(getActivity(), Prefs.KEY_SUB_CAT));

        return rootView;
    }

    /**
     * Checks connectivity first. When offline it hides the progress bar and shows a toast without
     * sending a request. Otherwise the call is enqueued, and Retrofit runs the callback methods on
     * the main thread once the request finishes.
     */
    public void loadCourses(String subCat) {
        if (UiUtils.isNetworkAvailable(getActivity())) {
            ApiClient.getService().getCoursesBySubCategory(subCat).enqueue(new retrofit2.Callback<ApiResponse>() {
                                                   @Override
                                                   public void onResponse(retrofit2.Call<ApiResponse> call, Response<ApiResponse> response) {
                                                       // Reset first, so any response other than a non-null
                                                       // response.body() with status 200 leaves an empty list
                                                       // rather than the previous one.
                                                       courses = new ArrayList<>();
                                                       // A non-null body whose code is not 200 leaves the
                                                       // empty list and shows no toast. Only a missing
                                                       // body, such as an HTTP error response, reaches the
                                                       // else branch.
                                                       if (response != null && response.body() != null) {
                                                           if (response.body().getCode() == 200) {
                                                               courses = response.body().getCourses();
                                                           }
                                                       } else {
                                                           // A 404 shows "No data found"; any other status
                                                           // without a body shows "Server running slow".
                                                           if (response.code() == 404) {
                                                               UiUtils.showHappyToast(getActivity(), "No data found");
                                                           } else {
                                                               UiUtils.showHappyToast(getActivity(), "Server running slow");
                                                           }
                                                       }
                                                       // For any response the adapter is attached, so an
                                                       // empty list still replaces whatever adapter was set
                                                       // before.
                                                       progressBar.setVisibility(View.GONE);
                                                       courseList.setAdapter(new CourseAdapter());
                                                   }

                                                   @Override
                                                   public void onFailure(retrofit2.Call<ApiResponse> call, Throwable t) {
                                                       // Runs on network or conversion errors; courses and
                                                       // any existing adapter are left as they were.
                                                       UiUtils.showHappyToast(getActivity(), "Something went wrong");
                                                       progressBar.setVisibility(View.GONE);
                                                   }

                                               }
            );


        } else {
            // No request is made in this case, so no adapter is ever attached and the list stays
            // blank.
            progressBar.setVisibility(View.GONE);
            UiUtils.showHappyToast(getActivity(), "Please Check your Internet connection");
        }
    }

    /**
     * Item count and every binding come from the fragment's courses list at the moment of the
     * call.
     */
    public class CourseAdapter extends RecyclerView.Adapter<CourseAdapter.CourseHolder> {

        @Override
        public CourseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cat_view, parent, false); //Inflating the layout
            CourseHolder viewHolder = new CourseHolder(view);
            return viewHolder;
        }

        /**
         * position is captured at bind time and used as an index into courses when the row is
         * tapped.
         */
        @Override
        public void onBindViewHolder(CourseHolder holder, final int position) {
            holder.title.setText(courses.get(position).getName());
            holder.description.setText(courses.get(position).getDescription());
            // getImage() is used as the full image address. The app icon is shown until the
            // download finishes and stays if it fails.
            Picasso.get().load(courses.get(position).getImage()).placeholder(R.drawable.appicon).into(holder.image);
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The course id is passed under the "id" extra. overridePendingTransition is
                    // called right after startActivity so the slide animations apply to this
                    // transition.
                    startActivity(new Intent(getActivity(), CourseDetails.class)
                            .putExtra("id", courses.get(position).getId()));
                    FragmentActivity fm = getActivity();
                    fm.overridePendingTransition(R.anim.slide_left, R.anim.left_out);

                }
            });

        }

        @Override
        public int getItemCount() {
            return courses.size();
        }


        /**
         * Looks up each row's views once, when the holder is created, so binding does not repeat
         * findViewById.
         */
        public class CourseHolder extends RecyclerView.ViewHolder {
            ImageView image;
            TextView title, description;
            RelativeLayout container;

            public CourseHolder(View view) {
                super(view);
                image = (ImageView) view.findViewById(R.id.img);
                title = (TextView) view.findViewById(R.id.txt);
                container = (RelativeLayout) view.findViewById(R.id.rel_cat);
                description = (TextView) view.findViewById(R.id.txt_des);

            }
        }

    }

}
