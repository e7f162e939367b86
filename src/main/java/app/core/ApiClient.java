/*
 * Builds a Retrofit client for a course REST service and declares the endpoints it can call.
 * getService passes BASE_URL to createService, which sets OkHttp timeouts and adds an interceptor
 * that puts two fixed headers on every request. It then uses Gson to turn JSON responses into
 * objects. Endpoints typed ApiResponse are decoded into that model, while those typed Object come
 * back as Gson's generic maps, lists and primitives. Each call builds a new OkHttp client and
 * service and stores it in the static field, replacing the one stored before.
 */
package app.core;

import app.model.ApiResponse;

import okhttp3.OkHttpClient;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Credentials;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import retrofit2.converter.gson.GsonConverterFactory;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class ApiClient {
    /**
     * Holds the most recently built service; createService overwrites it on each call, and
     * getService does not read it.
     */
    private static ApiService service;

    /**
     * Copied from COURSES_URL once, when the class is initialised, so a later assignment to that
     * non-final field does not change it. Retrofit needs the trailing slash so that relative paths
     * such as Course/all resolve under it.
     */
    public static final String BASE_URL = ApiUrls.COURSES_URL;

    public static class ApiUrls {
        public static String COURSES_URL = "https://courses.example/AMPS/api/FreeCourses/";
        public static String KEY_ONE = "RzI0Z0x2aGF5TkttSDBNNCs0NkY4dz09";
        public static String KEY_TWO = "WGVGWXdxVHRTem95YjJkNitJbEduUT09";
        public static String DATA_URL = "https://courses.example/AMPS/data/course/";
    }

    public interface ApiService {
        @GET("Course/all")
        Call<ApiResponse> getAllCourses();

        @GET("category/list")
        Call<ApiResponse> getCategories();

        @FormUrlEncoded
        @POST("SubCategory/ByCategory")
        Call<ApiResponse> getSubCategories(@Field("CategoryId") String CatId);

        @FormUrlEncoded
        @POST("SubCategory/course")
        Call<ApiResponse> getCoursesBySubCategory(@Field("SubCategory") String SubCatId);

        @GET("docs/privacy")
        Call<Object> getPrivacyPolicy();

        @GET("docs/terms")
        Call<Object> getTerms();

        @FormUrlEncoded
        @POST("users/add")
        Call<Object> addUser(@Field("IMEI") String imei,
                             @Field("FCM") String fcm);

        @FormUrlEncoded
        @POST("Users/Subscribe")
        Call<Object> subscribeUser(@Field("UserId") String uid,
                                   @Field("SubCategory") String subCategory);

        @FormUrlEncoded
        @POST("course/download")
        Call<Object> downloadCourse(@Field("CourseId") String courseId);

        @FormUrlEncoded
        @POST("course/view")
        Call<Object> viewCourse(@Field("CourseId") String courseId);

        @GET("course/reason")
        Call<Object> getCourseReason(@Query("project") String project);

        /**
         * The int OptionId is sent as its decimal text, like the other form fields.
         */
        @FormUrlEncoded
        @POST("course/report")
        Call<Object> reportCourse(@Field("CourseId") String courseId,
                                  @Field("UserId") String UserId,
                                  @Field("Name") String name,
                                  @Field("Email") String email,
                                  @Field("OptionId") int opId,
                                  @Field("Remark") String remark);

    }


    public static ApiService getService() {
        return ApiClient.createService(BASE_URL);
    }

    public static ApiService createService(String url) {
        OkHttpClient.Builder okHttpClient = new OkHttpClient.Builder();
        // A call fails with an IOException if connecting takes over a minute, a read stalls over
        // 30 seconds, or a write stalls over 15 seconds.
        okHttpClient.connectTimeout(1, TimeUnit.MINUTES);
        okHttpClient.readTimeout(30, TimeUnit.SECONDS);
        okHttpClient.writeTimeout(15, TimeUnit.SECONDS);

        okHttpClient.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request originalRequest = chain.request();
                // addHeader appends rather than replaces, so a request that already carries either
                // header would send it twice.
                Request.Builder builder = originalRequest.newBuilder()
                        .addHeader("Authorization", Credentials.basic("17540c779eba8d24f4c7a057684c544a", "eb117d3718b696034c003dcb8cc20d42"))
                        .addHeader("token", "685d786b3a35afd6d042d6ec761dcd983826e44ebf735f18d7313926cb5c68b670f26f3ebce3fddf20e1dc98474d569e3bc718c85accd1bd05fd99fea7ef0701");
                Request newRequest = builder.build();
                // proceed hands the rebuilt request to the rest of the chain and returns its
                // response unchanged.
                return chain.proceed(newRequest);
            }
        });

        Retrofit.Builder builder = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create());
        builder.baseUrl(url);
        builder.client(okHttpClient.build());
        Retrofit retrofit = builder.build();
        service = retrofit.create(ApiService.class);
        return service;
    }
}
