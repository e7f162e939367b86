/*
 * Lists the subcategories of one category in a single-column list; the category's id and title
 * arrive as the intent extras "id" and "tt". onCreate applies the saved theme, binds the views,
 * sets the title and list layout, then fetches the subcategories. The callback replaces the shared
 * list and attaches a fresh adapter. Tapping a row opens CourseList with that subcategory's id and
 * name under the same extra keys.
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

import app.model.ApiResponse;
import app.model.Category;
import app.core.ApiClient;
import app.core.Prefs;
import app.core.UiUtils;

import com.pelrolor.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;

public class SubCategory extends AppCompatActivity {

    ProgressBar progressBar;
    RecyclerView recyclerView;
    /**
     * Starts empty so the adapter has a list to count before any fetch succeeds; the fetch
     * callback replaces the list rather than adding to it.
     */
    ArrayList<Category> subCategories = new ArrayList<>();

    /**
     * Uses recyclerView, so it must run after bindViews.
     */
    private void setupTitleAndLayout() {
        TextView title = (TextView) findViewById(R.id.titlee);
        title.setText(getIntent().getStringExtra("tt"));
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

    }

    private void bindViews() {

        recyclerView = (RecyclerView) findViewById(R.id.rec_category);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar2);
        progressBar = (ProgressBar) findViewById(R.id.pd);

    }

    /**
     * Fetches the subcategories of the given category id. On any server answer the list is reset
     * first, so a missing body or a code other than 200 gives an empty list, and the adapter is
     * attached either way.
     */
    public void loadSubCategories(String id) {
        if (UiUtils.isNetworkAvailable(getApplicationContext())) {
            ApiClient.getService().getSubCategories(id).enqueue(new Callback<ApiResponse>() {
                @Override
                public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                    subCategories = new ArrayList<>();

                    if (response == null || response.body() == null) {
                        UiUtils.showHappyToast(SubCategory.this, "Server running slow");
                    } else {
                        ApiResponse apiResponse = response.body();
                        if (apiResponse.getCode() == 200) {
                            subCategories = apiResponse.getSubCategories();
                        }
                    }
                    progressBar.setVisibility(View.GONE);
                    recyclerView.setAdapter(new SubCategoryListAdapter());
                }

                // A failed call only hides the spinner and attaches no adapter, so the list stays
                // blank.
                @Override
                public void onFailure(Call<ApiResponse> call, Throwable ex) {
                    UiUtils.showHappyToast(SubCategory.this, "Something went wrong");
                    progressBar.setVisibility(View.GONE);
                }
            });
        } else {
            progressBar.setVisibility(View.GONE);
            UiUtils.showHappyToast(SubCategory.this, "Please Check your Internet connection");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so inflation uses it.
        if (Prefs.getBoolean(SubCategory.this, Prefs.KEY_NIGHT_MODE)) {
            setTheme(R.style.FeedActivityThemeDark);
        } else {
            setTheme(R.style.FeedActivityThemeLight);
        }
        setContentView(R.layout.activity_sub_category);
        bindViews();
        setupTitleAndLayout();
        // If the "id" extra is absent, getStringExtra returns null and that null is passed on to
        // the fetch.
        loadSubCategories(getIntent().getStringExtra("id"));

    }

    public class SubCategoryListAdapter extends RecyclerView.Adapter<SubCategoryListAdapter.SubCategoryListHolder> {


        public class SubCategoryListHolder extends RecyclerView.ViewHolder {
             ImageView itemImage;
             TextView titleText;
             RelativeLayout itemLayout;

            public SubCategoryListHolder(View view) {
                super(view);
                itemImage = view.findViewById(R.id.img);
                titleText = view.findViewById(R.id.txt);
                itemLayout = view.findViewById(R.id.rel_cat);
            }
        }

        @Override
        public int getItemCount() {
            return subCategories.size();
        }

        @Override
        public void onBindViewHolder(SubCategoryListHolder holder, int position) {

            holder.titleText.setText(subCategories.get(position).getName());

            RequestCreator loader;
            // Shows the placeholder drawable until the image loads.
            loader = Picasso.get().load(subCategories.get(position).getImage());
            loader.placeholder(R.drawable.ic_business_center_black_24dp);
            loader.into(holder.itemImage);

            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Hands the tapped subcategory's id and name to CourseList under the keys "id"
                    // and "tt".
                    startActivity(new Intent(getApplicationContext(), CourseList.class)
                            .putExtra("id", subCategories.get(position).getId())
                            .putExtra("tt", subCategories.get(position).getName()));
                    overridePendingTransition(R.anim.slide_left, R.anim.left_out);
                }
            });
        }

        @Override
        public SubCategoryListHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view;
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.subcat_view, viewGroup, false);
            SubCategoryListHolder viewHolder = new SubCategoryListHolder(view);
            return viewHolder;
        }
    }

}
