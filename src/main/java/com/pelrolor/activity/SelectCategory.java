/*
 * Runs a two-step picker: the user chooses one or more categories, then one or more of their
 * subcategories, and both are stored in Prefs as comma-joined id strings. onCreate binds the
 * views, restores earlier picks when KEY_CHANGE_SUB is set, and fetches the category grid. The
 * first Next press saves the category ids, fetches their subcategories and swaps the category
 * panel for the subcategory panel. A second press saves the subcategory ids, sets KEY_SELECTED_CAT
 * and starts MainActivity. The two inner adapters share the activity's selection lists with the
 * button handler, and each tap toggles an id and rebinds every row.
 */
package com.pelrolor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class SelectCategory extends AppCompatActivity {

    ProgressBar progressBar, nextProgressBar;
    Button nextButton;
    RecyclerView categoryRecyclerView, subCategoryRecyclerView;
    /**
     * Rows of each grid. The matching fetch callback replaces each list as a whole, and an adapter
     * reads it by position, so an adapter is only set after its list has been assigned.
     */
    ArrayList<Category> subCategoryList, categoryList;
    /**
     * Ids the user has picked, in tap order. The Next handler joins them in that order, and the
     * adapters check membership here to highlight rows.
     */
    ArrayList<String> selectedCategories = new ArrayList<>();
    ArrayList<String> selectedSubCategories = new ArrayList<>();
    LinearLayout categoryLayout, subCategoryLayout;

    /**
     * Restores earlier picks only when KEY_CHANGE_SUB is set, and gives both grids two columns. It
     * uses the bound views, so it must run after bindViews.
     */
    private void loadSavedSelections() {

        nextProgressBar.setMax(100);
        // Starting value of the step bar; the adapters raise it to 50 and then 100 as picks are
        // made.
        nextProgressBar.setProgress(10);
        if (Prefs.getBoolean(SelectCategory.this, Prefs.KEY_CHANGE_SUB)) {
            TextView infoTxt1 = (TextView) findViewById(R.id.txt_info1);
            infoTxt1.setText("Few more steps to get curated courses. \n Choose your areas of interest:");

            TextView infoText2 = (TextView) findViewById(R.id.txt_inf2);
            infoText2.setText("Few more steps to get curated courses. \n Choose your areas of interest:");


            // Each stored string is split on commas, so "3,7" becomes ["3","7"]. Both splits run
            // before any id is added, so if either throws, the exception is printed and both lists
            // end up empty.
            try {
                String cat = Prefs.getString(SelectCategory.this, Prefs.KEY_CAT);
                String sub = Prefs.getString(SelectCategory.this, Prefs.KEY_SUB_CAT);
                String[] s = cat.split(",");
                selectedCategories = new ArrayList<>();
                String[] s1 = sub.split(",");
                selectedSubCategories = new ArrayList<>();
                for (int i = 0; i < s.length; i++) {
                    selectedCategories.add(s[i]);

                }
                for (int i = 0; i < s1.length; i++) {
                    selectedSubCategories.add(s1[i]);

                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        categoryRecyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 2));
        subCategoryRecyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 2));


    }

    /**
     * Caches the views the rest of the activity uses; onCreate calls it before anything else
     * touches these fields.
     */
    private void bindViews() {

        subCategoryLayout = (LinearLayout) findViewById(R.id.lnr_subcat);
        categoryLayout = (LinearLayout) findViewById(R.id.lnr_cat);
        nextButton = (Button) findViewById(R.id.btn_next);
        subCategoryRecyclerView = (RecyclerView) findViewById(R.id.rec_subcategory);
        progressBar = (ProgressBar) findViewById(R.id.pb);
        nextProgressBar = (ProgressBar) findViewById(R.id.pb_next);
        categoryRecyclerView = (RecyclerView) findViewById(R.id.rec_category);

    }

    /**
     * The step the button acts on is read from the category panel's visibility, not from a
     * separate flag. While that panel is visible a press finishes step one; once it is hidden a
     * press finishes step two.
     */
    private void setupNextButton() {
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (categoryLayout.getVisibility() == View.VISIBLE) {
                    if (selectedCategories.size() > 0) {
                        // Joins the ids with commas in selection order, so ["3","7"] becomes
                        // "3,7", the same form loadSavedSelections splits back apart.
                        String catIds = selectedCategories.get(0);
                        for (int i = 1; i < selectedCategories.size(); i++) {
                            catIds = catIds + "," + selectedCategories.get(i);
                        }
                        Prefs.putString(SelectCategory.this, Prefs.KEY_CAT, catIds);
                        // The fetch is asynchronous, so the panel swap below happens at once and
                        // the subcategory grid fills in when the response arrives.
                        loadSubCategories(catIds);
                        categoryLayout.setVisibility(View.GONE);
                        nextProgressBar.setProgress(50);
                        Animation slideUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_left);
                        subCategoryLayout.setAnimation(slideUp);
                        subCategoryLayout.setVisibility(View.VISIBLE);
                        // The button turns gray for the new step; the subcategory adapter sets the
                        // accent color again when it binds with at least one pick.
                        nextButton.setBackgroundColor(getResources().getColor(R.color.gray));
                    } else {
                        UiUtils.showHappyToast(SelectCategory.this, "Please select atleast one Category");
                    }

                } else {
                    if (selectedSubCategories.size() > 0) {
                        String catIds = selectedSubCategories.get(0);
                        for (int i = 1; i < selectedSubCategories.size(); i++) {
                            catIds = catIds + "," + selectedSubCategories.get(i);
                        }
                        Prefs.putString(SelectCategory.this, Prefs.KEY_SUB_CAT, catIds);
                        // SplashScreen checks this flag to send later launches straight to
                        // MainActivity instead of Login.
                        Prefs.putBoolean(SelectCategory.this, Prefs.KEY_SELECTED_CAT, true);
                        Intent intent = new Intent(SelectCategory.this, MainActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_left, R.anim.left_out);
                        // Finishes this activity and those below it in the task with the same
                        // affinity, so Back from MainActivity does not return to the picker.
                        finishAffinity();

                    } else {
                        UiUtils.showHappyToast(SelectCategory.this, "Please select atleast one Sub Category");
                    }
                }
            }
        });
    }

    /**
     * Fetches the subcategories for a comma-joined list of category ids and shows them in the
     * second grid. The list is reset before the body is read, so a missing body or a code other
     * than 200 leaves an empty grid rather than stale rows.
     */
    public void loadSubCategories(String ids) {
        progressBar.setVisibility(View.VISIBLE);
        if (UiUtils.isNetworkAvailable(SelectCategory.this)) {
            ApiClient.getService().getSubCategories(ids).enqueue(new Callback<ApiResponse>() {
                @Override
                public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                    subCategoryList = new ArrayList<>();
                    if (response == null || response.body() == null) {
                        UiUtils.showHappyToast(SelectCategory.this, "Server running slow");
                    } else {
                        ApiResponse apiResponse = response.body();
                        if (apiResponse.getCode() == 200) {
                            subCategoryList = apiResponse.getSubCategories();

                        }
                    }
                    // Saved picks of categories no longer chosen are not among these, so they are
                    // dropped.
                    ArrayList<String> shownIds = new ArrayList<>();
                    for (Category subCategory : subCategoryList) {
                        shownIds.add(subCategory.getId());
                    }
                    // For example, saved picks ["4","9"] against returned ids 4 and 5 leave ["4"].
                    selectedSubCategories.retainAll(shownIds);
                    progressBar.setVisibility(View.GONE);
                    subCategoryRecyclerView.setAdapter(new SelectSubCategoryAdapter());

                    subCategoryRecyclerView.setHasFixedSize(true);
                    // With a cache as large as the list, rows scrolled off screen can come back
                    // without being bound again.
                    subCategoryRecyclerView.setItemViewCacheSize(subCategoryList.size());
                }

                // A failed call leaves the adapter as it was and only hides the spinner, so the
                // grid keeps whatever it last showed.
                @Override
                public void onFailure(Call<ApiResponse> call, Throwable ex) {
                    UiUtils.showHappyToast(SelectCategory.this, "Something went wrong");
                    progressBar.setVisibility(View.GONE);
                }
            });
        } else {
            progressBar.setVisibility(View.GONE);
            UiUtils.showHappyToast(SelectCategory.this, "Please Check your Internet connection");
        }
    }

    /**
     * Fetches all top-level categories. Unlike loadSubCategories, it attaches the adapter only on
     * code 200, so a missing body or any other code leaves the grid without rows.
     */
    public void loadCategories() {
        if (UiUtils.isNetworkAvailable(getApplicationContext())) {

            ApiClient.getService().getCategories().enqueue(new Callback<ApiResponse>() {
                @Override
                public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                    categoryList = new ArrayList<>();
                    if (response == null || response.body() == null) {
                        UiUtils.showHappyToast(SelectCategory.this, "Server running slow");
                    } else {
                        ApiResponse apiResponse = response.body();
                        if (apiResponse.getCode() == 200) {
                            categoryList = apiResponse.getCategories();
                            categoryRecyclerView.setAdapter(new SelectCategoryAdapter());

                            categoryRecyclerView.setItemViewCacheSize(categoryList.size());
                            categoryRecyclerView.setHasFixedSize(true);
                        }
                    }
                    // Runs on every response path, so the spinner never stays up after the server
                    // answers.
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onFailure(Call<ApiResponse> call, Throwable ex) {
                    UiUtils.showHappyToast(SelectCategory.this, "Something went wrong");
                    progressBar.setVisibility(View.GONE);
                }
            });
        } else {
            progressBar.setVisibility(View.GONE);
            UiUtils.showHappyToast(SelectCategory.this, "Please Check your Internet connection");
        }
    }

    /**
     * The order matters: views are bound before use, and saved picks are restored before the
     * category adapter binds, so restored ids show as highlighted.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_category);
        bindViews();
        loadSavedSelections();
        loadCategories();
        setupNextButton();
    }

    /**
     * Binds the category grid from categoryList and toggles ids in selectedCategories. It reads
     * both lists from the activity on every bind, so it always reflects their current contents.
     */
    public class SelectCategoryAdapter extends RecyclerView.Adapter<SelectCategoryAdapter.SelectCategoryHolder> {

        public class SelectCategoryHolder extends RecyclerView.ViewHolder {
            ImageView itemImage;
            TextView titleText;
            RelativeLayout itemLayout;

            public SelectCategoryHolder(View view) {
                super(view);
                titleText = view.findViewById(R.id.txt);
                itemLayout = view.findViewById(R.id.rel_cat);
                itemImage = view.findViewById(R.id.img);

            }
        }

        @Override
        public int getItemCount() {
            return categoryList.size();
        }

        @Override
        public void onBindViewHolder(SelectCategoryHolder holder, int position) {
            // Every pass of this loop sets the same values. Its net effect is that when anything
            // is picked, the step bar shows 50, the Next button takes the accent color, and the
            // row is highlighted exactly when its id is among the picks.
            for (int i = 0; i < selectedCategories.size(); i++) {
                nextProgressBar.setProgress(50);
                nextButton.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                if (selectedCategories.contains(categoryList.get(position).getId())) {
                    holder.itemLayout.setBackgroundResource(R.drawable.selected_bg);

                } else {
                    holder.itemLayout.setBackgroundColor(getResources().getColor(R.color.bg_gray));

                }
            }
            // With nothing selected every item shows as unselected
            if (selectedCategories.isEmpty()) {
                holder.itemLayout.setBackgroundColor(getResources().getColor(R.color.bg_gray));
            }

            holder.titleText.setText(categoryList.get(position).getName());

            RequestCreator loader;
            // Picasso shows the app icon until the image loads.
            loader = Picasso.get().load(categoryList.get(position).getImage());
            loader.placeholder(R.drawable.appicon);
            loader.into(holder.itemImage);

            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap removes the row's id at its first match, or appends the id if it is
                    // absent. notifyDataSetChanged then rebinds every row, because a change in the
                    // pick count also changes the bar and the button.
                    boolean flag = false;

                    for (int i = 0; i < selectedCategories.size(); i++) {
                        if (selectedCategories.get(i).equals(categoryList.get(position).getId())) {
                            selectedCategories.remove(i);
                            notifyDataSetChanged();
                            flag = true;
                            break;
                        }
                    }
                    if (!flag) {
                        selectedCategories.add(categoryList.get(position).getId());
                        notifyDataSetChanged();
                    }

                }
            });
        }

        @Override
        public SelectCategoryHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view;
            // Inflated against the grid without attaching, since RecyclerView attaches the view
            // itself.
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.select_cat, viewGroup, false);
            SelectCategoryHolder viewHolder = new SelectCategoryHolder(view);
            return viewHolder;
        }
    }

    /**
     * Works like SelectCategoryAdapter over subCategoryList and selectedSubCategories, except that
     * a pick raises the step bar to 100.
     */
    public class SelectSubCategoryAdapter extends RecyclerView.Adapter<SelectSubCategoryAdapter.SelectSubCategoryHolder> {

        public class SelectSubCategoryHolder extends RecyclerView.ViewHolder {
            ImageView itemImage;
            TextView titleText;
            RelativeLayout itemLayout;

            public SelectSubCategoryHolder(View view) {
                super(view);
                titleText = view.findViewById(R.id.txt);
                itemLayout = view.findViewById(R.id.rel_cat);
                itemImage = view.findViewById(R.id.img);

            }
        }

        @Override
        public int getItemCount() {
            return subCategoryList.size();
        }

        @Override
        public void onBindViewHolder(SelectSubCategoryHolder holder, int position) {
            // As in the category adapter, every pass sets the same values: with any pick the bar
            // reads 100 and Next takes the accent color, and the row is highlighted if its id is
            // picked.
            for (int i = 0; i < selectedSubCategories.size(); i++) {
                nextButton.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                nextProgressBar.setProgress(100);
                if (selectedSubCategories.contains(subCategoryList.get(position).getId())) {
                    holder.itemLayout.setBackgroundResource(R.drawable.selected_bg);

                } else {
                    holder.itemLayout.setBackgroundColor(getResources().getColor(R.color.bg_gray));

                }
            }
            // With nothing selected every item shows as unselected
            if (selectedSubCategories.isEmpty()) {
                holder.itemLayout.setBackgroundColor(getResources().getColor(R.color.bg_gray));
            }

            holder.titleText.setText(subCategoryList.get(position).getName());

            RequestCreator loader;
            loader = Picasso.get().load(subCategoryList.get(position).getImage());
            loader.placeholder(R.drawable.appicon);
            loader.into(holder.itemImage);

            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean flag = false;

                    // Toggles the row's id: the first match is removed, otherwise the id is
                    // appended. The full rebind then refreshes every highlight and the bar.
                    for (int i = 0; i < selectedSubCategories.size(); i++) {
                        if (selectedSubCategories.get(i).equals(subCategoryList.get(position).getId())) {
                            selectedSubCategories.remove(i);
                            notifyDataSetChanged();
                            flag = true;
                            break;
                        }
                    }

                    if (!flag) {
                        selectedSubCategories.add(subCategoryList.get(position).getId());
                        notifyDataSetChanged();
                    }

                }
            });
        }

        @Override
        public SelectSubCategoryHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view;
            // Both adapters inflate the same tile layout and look up the same view ids.
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.select_cat, viewGroup, false);
            SelectSubCategoryHolder viewHolder = new SelectSubCategoryHolder(view);
            return viewHolder;
        }
    }

}
