package com.pelrolor.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.d_2;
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

import b.a.c.f;

import app.model.ApiResponse;
import app.model.Course;

import com.google.firebase.iid.FirebaseInstanceId;
import com.pelrolor.R;

import e.l;

import java.util.ArrayList;

import org.json.JSONObject;

public class MainActivity extends d_2 {

    ViewPager viewPager;
    TabLayout tabLayout;
    TabPagerAdapter pagerAdapter;
    CourseDbHelper dbHelper;

    String deviceToken;



    /**
     * Sends the stored sub-category for the given user id; the response code is read but not acted
     * on.
     */
    private void registerDevice(String sub_cat, String uid) {

        if (UiUtils.isNetworkAvailable(getApplicationContext())) {

            ApiClient.getService().saveSubCategory(uid,sub_cat).a( new e.d_2<Object>() {
                @Override
                public void a(e.b_2<Object> call, l<Object> response) {
                    // Gson re-serialises the untyped body so it can be read as a JSONObject.
                    f gson = new f();
                    String dataResponse = gson.a(response.a());
                    try {
                        // A null body serialises to "null", which makes this constructor throw, so
                        // the catch below handles it and the null check after it is not reached.
                        JSONObject jObj = new JSONObject(dataResponse);

                        if (response == null || response.a() == null) {
                            UiUtils.showHappyToast(MainActivity.this, "Server running slow");
                        } else {
                            jObj.getInt("code");
                        }


                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }

                @Override
                public void a(e.b_2<Object> call, Throwable throwable) {
                    UiUtils.showHappyToast(MainActivity.this, "Something went wrong");
                }
            });
        } else {
            UiUtils.showHappyToast(this, "Please Check your Internet connection");
        }
    }

    /**
     * Every tab gets its normal custom view, then the selected tab gets the selected one; each old
     * view is cleared before a new one is set.
     */
    private void updateTabIcons(int position) {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.g tabOne = tabLayout.b(i);
            tabOne.a((View) null);
            tabOne.a(pagerAdapter.getTabView(i));
        }
        TabLayout.g tabThree = tabLayout.b(position);
        tabThree.a((View) null);
        tabThree.a(pagerAdapter.getSelectedTabView(position));
    }

    /**
     * Tab order here is the page index used by updateTabIcons and by onBackPressed, where index 0
     * is home.
     */
    private void setupViewPager() {
        pagerAdapter = new TabPagerAdapter(d(), this);

        pagerAdapter.addFragment(new HomeFragment(), "Tab 1", R.drawable.ic_apps_black_24dp);
        pagerAdapter.addFragment(new SearchFragment(), "Tab 3", R.drawable.ic_search_black_24dp);
        pagerAdapter.addFragment(new ProfileFragment(), "Tab 3", R.drawable.ic_settings_black_24dp);



        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        updateTabIcons(0);

        viewPager.a( new ViewPager.j() {
            @Override
            public void a(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void b(int position) {
                // Called when a page becomes selected, so the highlighted icon follows swipes as
                // well as taps.
                updateTabIcons(position);

            }

            @Override
            public void a(int state) {

            }
        });
    }

    private void bindViews() {
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
    }

    /**
     * Runs once while the FCM flag is false; a 200 reply stores auth and uid, sets the flag so
     * onResume stops retrying, and then registers the sub-category.
     */
    public void loginUser(String deviceId, String token) {
        if (UiUtils.isNetworkAvailable(getApplicationContext())) {

            ApiClient.getService().login(deviceId,token).a( new e.d_2<Object>() {
                @Override
                public void a(e.b_2<Object> call, l<Object> response) {
                    f gson = new f();
                    String dataResponse = gson.a(response.a());
                    try {
                        JSONObject jObj = new JSONObject(dataResponse);

                        int status = jObj.getInt("code");
                        // Any other code leaves the flag false, so the next onResume tries again.
                        if (status == 200) {
                            JSONObject data = jObj.getJSONObject("UserDetails");
                            String auth = data.getString("auth_key");
                            String uid = data.getString("id");
                            Prefs.putString(MainActivity.this, Prefs.KEY_AUTH, auth);
                            Prefs.putString(MainActivity.this, Prefs.KEY_UID, uid);
                            Prefs.putBoolean(MainActivity.this, Prefs.KEY_FCM, true);
                            registerDevice(Prefs.getString2(MainActivity.this, Prefs.KEY_SUB_CAT), Prefs.getString2(MainActivity.this, Prefs.KEY_UID));

                        }



                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }

                @Override
                public void a(e.b_2<Object> call, Throwable throwable) {
                    UiUtils.showHappyToast(MainActivity.this, "Something went wrong");
                }
            });
        } else {
            UiUtils.showHappyToast(this, "Please Check your Internet connection");
        }
    }


    /**
     * The background thread only queues the request; results arrive through the callback.
     */
    private class CourseSyncTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... strings) {
            syncCourses();
            return null;
        }
    }

    /**
     * Downloads all courses into "Course_Table"; on failure or an empty body nothing is written.
     */
    public void syncCourses() {
        if (UiUtils.isNetworkAvailable(this)) {
            ApiClient.getService().getAllCourses().a(new e.d_2<ApiResponse>() {
                @Override
                public void a(e.b_2<ApiResponse> call, l<ApiResponse> response) {
                    f gson = new f();
                    String dataResponse = gson.a(response.a());
                    ArrayList<Course> courses = new ArrayList<>();
                    if (response == null || response.a() == null) {

                    } else {

                        ApiResponse apiResponse = response.a();
                        if (apiResponse.getCode()==200) {
                            courses = apiResponse.getCourses();

                            for (int i = 0; i < courses.size(); i++) {
                                Course course = courses.get(i);
                                // Each course is inserted in server order into the table cleared
                                // in onCreate.
                                dbHelper.insertCourse(course.getId(), course.getName(), course.getDescription(), course.getImage(), course.getCategoryId(), course.getSubCategoryId(), "Course_Table");

                            }
                        }

                    }

                }

                @Override
                public void a(e.b_2<ApiResponse> call, Throwable throwable) {

                }
            });
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        setTheme(Prefs.getBoolean2(this, Prefs.KEY_NIGHT_MODE) ? R.style.FeedActivityThemeDark : R.style.FeedActivityThemeLight);
        b.a.b.b_2.a(this);
        dbHelper = new CourseDbHelper(this);
        // The table is cleared before the sync starts, so it holds only the latest download.
        dbHelper.clearCourses();
        bindViews();
        setupViewPager();


        // Started after the table is cleared, so new rows are not removed by the clear.
        new CourseSyncTask().execute();

    }

    @Override
    protected void onResume() {
        super.onResume();


        try {

            // The whole block is skipped once login has succeeded and set the FCM flag.
            if (!Prefs.getBoolean2(this, Prefs.KEY_FCM)) {

                TelephonyManager telephonyManager = ((TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE));
                String deviceId;
                // From API 21 the device id is read for slot 1; on older versions the single-slot
                // call is used.
                if (android.os.Build.VERSION.SDK_INT >= 21) {
                    deviceId = telephonyManager.getDeviceId(1);
                } else
                    deviceId = telephonyManager.getDeviceId();

                deviceToken = FirebaseInstanceId.j().b();


                loginUser(deviceId, deviceToken);

            }


        } catch (Exception e) {
            e.printStackTrace();
            Log.e("iii", e.getMessage());
        }
    }

    @Override
    public void onBackPressed() {
        // From other tabs, back returns to the first tab instead of leaving the screen.
        if (tabLayout.getSelectedTabPosition() == 0) {
            super.onBackPressed();
            overridePendingTransition(R.anim.stay, R.anim.play_panel_close_background);

        } else {
            viewPager.setCurrentItem(0);

        }
    }
}
