/*
 * Keeps course records in a local SQLite database with two tables that share the same columns,
 * Course_Table and Fav_Table. Callers pick the table by passing its name. onCreate builds both
 * tables the first time the database is opened. onUpgrade drops both tables and rebuilds them,
 * losing every row, when the version given to the constructor is above the stored one. Every read
 * or write method opens the database, does its work and closes it before returning.
 */
package app.core;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.model.Course;

import java.util.ArrayList;

public class CourseDbHelper extends SQLiteOpenHelper {
    public CourseDbHelper(Context context) {
        // Version 1; raising this number is what makes onUpgrade run on devices that already have
        // the file.
        super(context, "Xxx.db", null, 1);

        // The cast throws ClassCastException unless the context is an Activity, so the helper can
        // only be built from an Activity.
        Activity activity = (Activity) context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // crid has no unique constraint, so inserting the same course twice stores two rows, each
        // with its own autoincrement id.
        String query = "create table Course_Table(id integer primary key autoincrement," +
                "crid text," +
                "CourseName text," +
                "CourseDescription text," +
                "Image text," +
                "CourseCategory text," +
                "CourseSubCategory text " +
                ")";

        db.execSQL(query);
        String query2 = "create table Fav_Table(id integer primary key autoincrement," +
                "crid text," +
                "CourseName text," +
                "CourseDescription text," +
                "Image text," +
                "CourseCategory text," +
                "CourseSubCategory text " +
                ")";
        db.execSQL(query2);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Both tables are dropped, so onCreate can create them again.
        db.execSQL("DROP TABLE IF EXISTS Course_Table");
        db.execSQL("DROP TABLE IF EXISTS Fav_Table");
        onCreate(db);
    }

    public void clearCourses() {
        SQLiteDatabase db = getWritableDatabase();
        // A null where clause deletes every row of Course_Table; Fav_Table is left as it is.
        db.delete("Course_Table", null, null);
        db.close();
    }

    public void insertCourse(String crid,
                             String courseName,
                             String courseDescription,
                             String image,
                             String courseCategory,
                             String courseSubCategory,
                             String DbTable) {

        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("crid", crid);
        contentValues.put("CourseName", courseName);
        contentValues.put("CourseDescription", courseDescription);
        contentValues.put("Image", image);
        contentValues.put("CourseCategory", courseCategory);
        contentValues.put("CourseSubCategory", courseSubCategory);
        // insert reports failure by returning -1 instead of throwing, so a wrong table name stores
        // nothing and raises no error here.
        sqLiteDatabase.insert(DbTable, null, contentValues);
        sqLiteDatabase.close();
    }

    public ArrayList<Course> queryCourses(String DbTable) {
        ArrayList<Course> courses = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = getReadableDatabase();
        // DbTable is placed into the SQL text as it is, so it must be Course_Table or Fav_Table.
        Cursor cursor = sqLiteDatabase.rawQuery("select * from " + DbTable, null);
        // On an empty table, moveToFirst returns false and isAfterLast is true, so the loop is
        // skipped and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Course course = new Course();
            // Columns are looked up by name, so the result does not depend on column order; a
            // column that is absent gives index -1.
            course.setCrid(cursor.getString(cursor.getColumnIndex("crid")));
            course.setCourseName(cursor.getString(cursor.getColumnIndex("CourseName")));
            course.setCourseDescription(cursor.getString(cursor.getColumnIndex("CourseDescription")));
            course.setImage(cursor.getString(cursor.getColumnIndex("Image")));
            course.setCourseCategory(cursor.getString(cursor.getColumnIndex("CourseCategory")));
            course.setCourseSubCategory(cursor.getString(cursor.getColumnIndex("CourseSubCategory")));
            courses.add(course);
            cursor.moveToNext();
        }
        cursor.close();
        sqLiteDatabase.close();
        return courses;
    }
}
