/*
 * Hosts the three main tabs and, during startup, refreshes the local course table and registers
 * the device with the server. onCreate clears the stored courses, sets up the pager, and then
 * starts a task that fetches all courses and inserts them through CourseDbHelper. Each onResume
 * checks the KEY_FCM flag. While the flag is false, the device id and Firebase token are sent
 * through loginUser. A successful login saves the auth key and user id, sets the flag and calls
 * registerDevice with the saved sub-category, so later resumes skip it.
 */
package com.pelrolor.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;

import app.core.ApiClient;
import app.core.CourseDbHelper;
import app.core.Prefs;
import app.core.UiUtils;
import app.fragment.HomeFragment;
import app.fragment.ProfileFragment;
import app.fragment.SearchFragment;

import com.google.gson.Gson;

import app.model.ApiResponse;
import app.model.Course;

import com.google.firebase.iid.FirebaseInstanceId;
import com.pelrolor.R;

import retrofit2.Response;

import java.util.ArrayList;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    ViewPager viewPager;
    TabLayout tabLayout;
    TabPagerAdapter pagerAdapter;
    CourseDbHelper dbHelper;

    /**
     * Firebase registration token read in onResume and sent with the device id to addUser.
     */
    String deviceToken;



    private void registerDevice(String sub_cat, String uid) {

        if (UiUtils.isNetworkAvailable(getApplicationContext())) {

            // subscribeUser takes the user id first and the sub-category second, the reverse of
            // this method's parameter order.
            ApiClient.getService().subscribeUser(uid,sub_cat).enqueue( new retrofit2.Callback<Object>() {
                @Override
                public void onResponse(retrofit2.Call<Object> call, Response<Object> response) {
                    // The untyped body is turned back into JSON text with Gson and parsed as a
                    // JSONObject so its fields can be read by name.
                    Gson gson = new Gson();
                    String dataResponse = gson.toJson(response.body());
                    try {
                        JSONObject jObj = new JSONObject(dataResponse);

                        if (response == null || response.body() == null) {
                            UiUtils.showHappyToast(MainActivity.this, "Server running slow");
                        } else {
                            jObj.getInt("code");
                        }


                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }

                @Override
                public void onFailure(retrofit2.Call<Object> call, Throwable throwable) {
                    UiUtils.showHappyToast(MainActivity.this, "Something went wrong");
                }
            });
        } else {
            UiUtils.showHappyToast(this, "Please Check your Internet connection");
        }
    }

    private void updateTabIcons(int position) {
        // Every tab is first reset to its plain view, then the selected one gets the custom view.
        // Example: with three tabs and position 1, tabs 0, 1 and 2 are set plain, then tab 1 is
        // given the custom view.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tabOne = tabLayout.getTabAt(i);
            // Clearing the custom view before setting a new one detaches the old view instead of
            // leaving it in place.
            tabOne.setCustomView((View) null);
            tabOne.setCustomView(pagerAdapter.getPlainTabView(i));
        }
        TabLayout.Tab tabThree = tabLayout.getTabAt(position);
        tabThree.setCustomView((View) null);
        tabThree.setCustomView(pagerAdapter.getCustomTabView(position));
    }

    private void setupViewPager() {
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), this);

        // The order of addTab sets the page indices: 0 is HomeFragment, 1 SearchFragment and 2
        // ProfileFragment. onBackPressed relies on index 0 being the home page.
        pagerAdapter.addTab(new HomeFragment(), "Tab 1", R.drawable.ic_apps_black_24dp);
        pagerAdapter.addTab(new SearchFragment(), "Tab 3", R.drawable.ic_search_black_24dp);
        pagerAdapter.addTab(new ProfileFragment(), "Tab 3", R.drawable.ic_settings_black_24dp);



        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // setupWithViewPager creates the tabs from the adapter, so icons can only be set after it;
        // the first page starts out selected.
        updateTabIcons(0);

        viewPager.addOnPageChangeListener( new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateTabIcons(position);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void bindViews() {
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
    }

    public void loginUser(String deviceId, String token) {
        if (UiUtils.isNetworkAvailable(getApplicationContext())) {

            ApiClient.getService().addUser(deviceId,token).enqueue( new retrofit2.Callback<Object>() {
                @Override
                public void onResponse(retrofit2.Call<Object> call, Response<Object> response) {
                    Gson gson = new Gson();
                    String dataResponse = gson.toJson(response.body());
                    try {
                        JSONObject jObj = new JSONObject(dataResponse);

                        // A null body or a missing code, UserDetails, auth_key or id throws into
                        // the catch below. KEY_FCM then stays false, and the next onResume tries
                        // again.
                        int status = jObj.getInt("code");
                        if (status == 200) {
                            JSONObject data = jObj.getJSONObject("UserDetails");
                            String auth = data.getString("auth_key");
                            String uid = data.getString("id");
                            Prefs.putString(MainActivity.this, Prefs.KEY_AUTH, auth);
                            Prefs.putString(MainActivity.this, Prefs.KEY_UID, uid);
                            // Once KEY_FCM is set, onResume no longer calls loginUser.
                            Prefs.putBoolean(MainActivity.this, Prefs.KEY_FCM, true);
                            // The uid is read back from Prefs right after being written, together
                            // with KEY_SUB_CAT as it was saved earlier.
                            registerDevice(Prefs.getString(MainActivity.this, Prefs.KEY_SUB_CAT), Prefs.getString(MainActivity.this, Prefs.KEY_UID));

                        }



                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }

                @Override
                public void onFailure(retrofit2.Call<Object> call, Throwable throwable) {
                    UiUtils.showHappyToast(MainActivity.this, "Something went wrong");
                }
            });
        } else {
            UiUtils.showHappyToast(this, "Please Check your Internet connection");
        }
    }


    /**
     * doInBackground only starts the request; enqueue returns at once and the result arrives in
     * the callback inside syncCourses.
     */
    private class CourseSyncTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... strings) {
            syncCourses();
            return null;
        }
    }

    public void syncCourses() {
        if (UiUtils.isNetworkAvailable(this)) {
            ApiClient.getService().getAllCourses().enqueue(new retrofit2.Callback<ApiResponse>() {
                @Override
                public void onResponse(retrofit2.Call<ApiResponse> call, Response<ApiResponse> response) {
                    ArrayList<Course> courses = new ArrayList<>();
                    // An empty body, a code other than 200 or a failure leaves the table empty,
                    // because onCreate cleared it before this request.
                    if (response == null || response.body() == null) {

                    } else {

                        ApiResponse apiResponse = response.body();
                        if (apiResponse.getCode()==200) {
                            courses = apiResponse.getCourses();

                            for (int i = 0; i < courses.size(); i++) {
                                Course course = courses.get(i);
                                // Each course is written to "Course_Table" with its id, name,
                                // description, image and both category ids.
                                dbHelper.insertCourse(course.getId(), course.getName(), course.getDescription(), course.getImage(), course.getCategoryId(), course.getSubCategoryId(), "Course_Table");

                            }
                        }

                    }

                }

                @Override
                public void onFailure(retrofit2.Call<ApiResponse> call, Throwable throwable) {

                }
            });
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(Prefs.getBoolean(this, Prefs.KEY_NIGHT_MODE) ? R.style.FeedActivityThemeDark : R.style.FeedActivityThemeLight);
        setContentView(R.layout.activity_main);

        com.google.firebase.FirebaseApp.initializeApp(this);
        dbHelper = new CourseDbHelper(this);
        // The table is cleared on each creation and refilled by CourseSyncTask, so after the sync
        // it holds only the latest server list.
        dbHelper.clearCourses();
        bindViews();
        setupViewPager();


        new CourseSyncTask().execute();

    }

    @Override
    protected void onResume() {
        super.onResume();


        try {

            // While KEY_FCM is false, every resume retries the login.
            if (!Prefs.getBoolean(this, Prefs.KEY_FCM)) {

                TelephonyManager telephonyManager = ((TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE));
                String deviceId;
                // From API 23 the device id is read for the first slot (0); on older versions the
                // single-slot call is used.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    deviceId = telephonyManager.getDeviceId(0);
                } else
                    deviceId = telephonyManager.getDeviceId();

                deviceToken = FirebaseInstanceId.getInstance().getToken();


                loginUser(deviceId, deviceToken);

            }


        } catch (Exception e) {
            // Any exception while reading the device id or token is logged and skipped, which
            // leaves KEY_FCM false for the next resume.
            e.printStackTrace();
            Log.e("iii", String.valueOf(e.getMessage()));
        }
    }

    @Override
    public void onBackPressed() {
        // Back from tab 0 leaves the activity; from any other tab it first returns to tab 0.
        if (tabLayout.getSelectedTabPosition() == 0) {
            super.onBackPressed();
            overridePendingTransition(R.anim.stay, R.anim.play_panel_close_background);

        } else {
            viewPager.setCurrentItem(0);

        }
    }
}
