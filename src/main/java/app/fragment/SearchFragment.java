/*
 * Offers two tabs: a category list fetched from the API, and a course search over courses stored
 * in the local database. onCreateView attaches an empty course adapter and starts loadCategories.
 * The callback fills categories and subCategories and sets a SubCategoryAdapter. Tapping the
 * sub-category tab loads all rows of "Course_Table" into courses and shows the search box. From
 * three typed characters on, filterCourses copies matching courses into filteredCourses and sets a
 * new CourseAdapter. Tapping a category opens SubCategory; tapping a course opens CourseDetails.
 */
package app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.ApiClient;
import app.core.CourseDbHelper;
import app.core.UiUtils;

import app.model.ApiResponse;
import app.model.Category;
import app.model.Course;

import com.pelrolor.R;
import com.pelrolor.activity.CourseDetails;
import com.pelrolor.activity.SubCategory;
import com.squareup.picasso.Picasso;

import retrofit2.Response;

import java.util.ArrayList;

public class SearchFragment extends Fragment {
    /**
     * After a status-200 response, categories and subCategories refer to the same list.
     */
    ArrayList<Category> categories = new ArrayList<>();
    ArrayList<Category> subCategories = new ArrayList<>();
    /**
     * Search source, filled from the database only when the sub-category tab is tapped. Until then
     * it is empty, so a search finds nothing.
     */
    ArrayList<Course> courses = new ArrayList<>();
    /**
     * The list CourseAdapter displays; it starts empty and is replaced on each filter.
     */
    ArrayList<Course> filteredCourses = new ArrayList<>();
    RecyclerView categoryList;
    RecyclerView courseList;
    ProgressBar progressBar;
    EditText searchInput;
    TextView categoryTab;
    TextView subCategoryTab;
    CourseDbHelper dbHelper;

    private void bindViews(View rootView) {
        categoryList = (RecyclerView) rootView.findViewById(R.id.rec_category);
        courseList = (RecyclerView) rootView.findViewById(R.id.rec_course);
        progressBar = (ProgressBar) rootView.findViewById(R.id.pb);
        searchInput = (EditText) rootView.findViewById(R.id.edt_search);
        categoryTab = (TextView) rootView.findViewById(R.id.txt_cat);
        subCategoryTab = (TextView) rootView.findViewById(R.id.txt_subCat);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search, container, false);
        dbHelper = new CourseDbHelper(getActivity());
        bindViews(rootView);
        categoryList.setLayoutManager(new LinearLayoutManager(getContext()));
        courseList.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter is attached at once with the empty filtered list, so the course list shows
        // zero rows until a search runs.
        courseList.setAdapter(new CourseAdapter());
        loadCategories();
        subCategoryTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                courses = new ArrayList<>();
                // Every tap re-reads the whole table into courses. The displayed rows do not
                // change until the search text changes again.
                courses = dbHelper.queryCourses("Course_Table");
                searchInput.setVisibility(View.VISIBLE);
                courseList.setVisibility(View.VISIBLE);
                categoryList.setVisibility(View.GONE);
                subCategoryTab.setBackgroundResource(R.drawable.underline);
                categoryTab.setBackgroundColor(getResources().getColor(R.color.white));
            }
        });
        categoryTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Switching back hides the search box and course list but keeps their contents and
                // does not reload categories.
                searchInput.setVisibility(View.GONE);
                courseList.setVisibility(View.GONE);
                categoryList.setVisibility(View.VISIBLE);
                categoryTab.setBackgroundResource(R.drawable.underline);
                subCategoryTab.setBackgroundColor(getResources().getColor(R.color.white));

            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filtering starts at three characters: "jav" filters, "ja" does not. Deleting
                // text back to two or fewer leaves the last filtered rows on screen.
                if (s.length() > 2) {
                    filterCourses(s.toString().toLowerCase());
                }

            }
        });


        return rootView;
    }

    /**
     * Keeps the courses whose lowercased name contains the lowercased query, in their original
     * order; for example, "java" matches "Intro to Java". No match gives an empty list. A new
     * adapter is set instead of notifying the old one.
     */
    void filterCourses(String name) {
        ArrayList<Course> tem = new ArrayList<>();
        for (Course d : courses) {
            if (d.getName().toLowerCase().contains(name.toLowerCase())) {
                tem.add(d);
            }
        }
        filteredCourses = tem;
        courseList.setAdapter(new CourseAdapter());
    }

    /**
     * Mirrors HomeFragment.loadCourses, but the adapter is set only for a status-200 body. A
     * non-200 body resets categories yet leaves subCategories and any earlier adapter unchanged,
     * and shows no toast.
     */
    public void loadCategories() {
        if (UiUtils.isNetworkAvailable(getContext())) {
            ApiClient.getService().getCategories().enqueue(new retrofit2.Callback<ApiResponse>() {
                                              @Override
                                              public void onResponse(retrofit2.Call<ApiResponse> call, Response<ApiResponse> response) {
                                                  categories = new ArrayList<>();
                                                  if (response != null && response.body() != null) {
                                                      if (response.body().getCode() == 200) {
                                                          categories = response.body().getCategories();
                                                          // SubCategoryAdapter reads subCategories, so this
                                                          // assignment is what makes the fetched categories
                                                          // visible.
                                                          subCategories = categories;
                                                          categoryList.setAdapter(new SubCategoryAdapter());

                                                      }
                                                  } else {
                                                      UiUtils.showHappyToast(getActivity(), "Server running slow");
                                                  }

                                                  // The progress bar is hidden for every response; in
                                                  // the offline branch it is hidden without any
                                                  // request.
                                                  progressBar.setVisibility(View.GONE);
                                              }

                                              @Override
                                              public void onFailure(retrofit2.Call<ApiResponse> call, Throwable t) {
                                                  UiUtils.showHappyToast(getActivity(), "Something went wrong");
                                                  progressBar.setVisibility(View.GONE);
                                              }

                                          }
            );


        } else {
            progressBar.setVisibility(View.GONE);
            UiUtils.showHappyToast(getActivity(), "Please Check your Internet connection");
        }
    }

    /**
     * Binds rows from filteredCourses, not from courses.
     */
    public class CourseAdapter extends RecyclerView.Adapter<CourseAdapter.CourseHolder> {

        @Override
        public CourseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cat_view, parent, false); //Inflating the layout
            CourseHolder viewHolder = new CourseHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(CourseHolder holder, final int position) {
            holder.title.setText(filteredCourses.get(position).getName());
            try {
                // Unlike HomeFragment, the course image path is appended to
                // ApiClient.ApiUrls.DATA_URL. If starting the load throws, the app icon is loaded
                // instead.
                Picasso.get().load(ApiClient.ApiUrls.DATA_URL + filteredCourses.get(position).getImage()).placeholder(R.drawable.appicon).into(holder.image);

            } catch (Exception ex) {
                ex.printStackTrace();
                Picasso.get().load(R.drawable.appicon).into(holder.image);
            }
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position captured at bind time indexes into filteredCourses as it is
                    // when the row is tapped.
                    startActivity(new Intent(getActivity(), CourseDetails.class)
                            .putExtra("id", filteredCourses.get(position).getId()));
                    FragmentActivity fm = getActivity();
                    fm.overridePendingTransition(R.anim.slide_left, R.anim.left_out);
                }
            });

        }

        @Override
        public int getItemCount() {
            return filteredCourses.size();
        }


        public class CourseHolder extends RecyclerView.ViewHolder {
            ImageView image;
            TextView title;
            RelativeLayout container;

            public CourseHolder(View view) {
                super(view);
                image = (ImageView) view.findViewById(R.id.img);
                title = (TextView) view.findViewById(R.id.txt);
                container = (RelativeLayout) view.findViewById(R.id.rel_cat);


            }
        }

    }

    /**
     * Binds rows from subCategories, which holds the category list fetched by loadCategories.
     */
    public class SubCategoryAdapter extends RecyclerView.Adapter<SubCategoryAdapter.SubCategoryHolder> {

        @Override
        public SubCategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.subcat_view, parent, false); //Inflating the layout
            SubCategoryHolder viewHolder = new SubCategoryHolder(view);

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(SubCategoryHolder holder, final int position) {
            holder.title.setText(subCategories.get(position).getName());
            // The category image address is used as given, with no DATA_URL prefix.
            Picasso.get().load(subCategories.get(position).getImage()).placeholder(R.drawable.appicon).into(holder.image);
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the category id as "id" and its name as "tt" to SubCategory.
                    startActivity(new Intent(getActivity(), SubCategory.class)
                            .putExtra("id", subCategories.get(position).getId())
                            .putExtra("tt", subCategories.get(position).getName())
                    );
                    FragmentActivity fm = getActivity();
                    fm.overridePendingTransition(R.anim.slide_left, R.anim.left_out);
                }
            });

        }

        @Override
        public int getItemCount() {
            return subCategories.size();
        }


        /**
         * Looks up the row's title, container and image once, when the holder is created.
         */
        public class SubCategoryHolder extends RecyclerView.ViewHolder {
            ImageView image;
            TextView title;
            RelativeLayout container;

            public SubCategoryHolder(View view) {
                super(view);
                title = (TextView) view.findViewById(R.id.txt);
                container = (RelativeLayout) view.findViewById(R.id.rel_cat);
                image = (ImageView) view.findViewById(R.id.img);
            }
        }

    }

}
