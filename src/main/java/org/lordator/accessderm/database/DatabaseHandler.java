/*
 * Stores case image records in one SQLite table, caseImages, and maps its rows to and from
 * BitmapData. Inserts take a BitmapData plus the case's expected image count; queries filter by
 * submitter name built from the logged-in profile in ProfileHolder, or by temporary case ID, image
 * path, title or status. Each method opens the database through the helper, runs its statement and
 * closes it before returning, so no connection or cursor is held between calls. Readers take
 * columns by index, so they depend on the column order fixed in onCreate.
 */
package org.lordator.accessderm.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.lordator.accessderm.ProfileHolder;
import org.lordator.accessderm.data.BitmapData;
import org.lordator.accessderm.xml.common.UserProfile;

/**
 * Android's SQLiteOpenHelper calls onCreate the first time the file is opened and onUpgrade when
 * DATABASE_VERSION is higher than the version stored in the file; raising it drops the table and
 * every saved record.
 */
public class DatabaseHandler extends SQLiteOpenHelper{
	// All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 1;
 
    // Database Name
    private static final String DATABASE_NAME = "accessdermCaseFormDb";
 
    // Case images table name
    private static final String TABLE_CASE_IMAGES = "caseImages";
 
    // Case images table column names
    private static final String KEY_CASE_ID_TEMP = "case_id_temp";
    private static final String KEY_IMAGE_PATH = "image_path";
    private static final String KEY_CAPTION = "caption";
    private static final String KEY_STATUS = "status";
    private static final String KEY_SUMBIT_TIME = "submit_time";
    private static final String KEY_CASE_TITLE = "case_title";
    private static final String KEY_PCP_NAME = "pcpname";
    /**
     * Written on every image row of a case, so any single row can report the case's total to
     * getFailedImageCount.
     */
    private static final String KEY_EXPECTED_IMAGES = "expected_images";    
    private static final String DISPLAY_ORDER = "display_order";
    private static final String CASE_ACTION = "case_action";    
    
   
    // Database path
    private static final String DB_PATH = "/data/data/org.lordator.accessderm/databases/";
    public DatabaseHandler(Context context) {
        // The name given is the directory plus the file name, so the database file is opened at
        // that full path.
        super(context, DB_PATH + DATABASE_NAME, null, DATABASE_VERSION);
    }
 
    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // This column order sets the cursor indexes the readers use: 0 case ID, 1 image path, 2
        // caption, 3 status, 4 submit time, 5 title, 6 submitter name, 7 expected images, 8
        // display order, 9 case action.
        String CREATE_CASE_IMAGES_TABLE = "CREATE TABLE " + TABLE_CASE_IMAGES + "("
                + KEY_CASE_ID_TEMP + " TEXT, "
                + KEY_IMAGE_PATH + " TEXT, " 
                + KEY_CAPTION + " TEXT, "
                + KEY_STATUS + " TEXT, "
                + KEY_SUMBIT_TIME + " TEXT, "
                + KEY_CASE_TITLE + " TEXT, "
                + KEY_PCP_NAME + " TEXT, "
                + KEY_EXPECTED_IMAGES + " INTEGER, "
                + DISPLAY_ORDER + " INTEGER, "
                + CASE_ACTION + " INTEGER"
                + ")";
 
        db.execSQL(CREATE_CASE_IMAGES_TABLE);
    }
 
    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CASE_IMAGES);
 
        // Create tables again
        onCreate(db);
    }
 
    /**
     * All CRUD Operations
     */
   
    // Adding new case image record
    public void insertImageDetails(BitmapData bmp, int expectedImages) {
        SQLiteDatabase db = this.getWritableDatabase();
 
        ContentValues values = new ContentValues();
        values.put(KEY_CASE_ID_TEMP, bmp.getTempCaseId());
        // The image path column gets the local file name; the server file name is not saved
        // anywhere in the table.
        values.put(KEY_IMAGE_PATH, bmp.getLocalFileName());
        values.put(KEY_CAPTION, bmp.getCaption());
        values.put(KEY_STATUS, bmp.getStatus());
        values.put(KEY_SUMBIT_TIME, bmp.getSubmitTime());
        values.put(KEY_CASE_TITLE, bmp.getCaseTitle());
        values.put(KEY_PCP_NAME, bmp.getPcpName());
        // Expected images comes from the caller rather than from BitmapData and is repeated on
        // each row the caller inserts for the case.
        values.put(KEY_EXPECTED_IMAGES, expectedImages);
        values.put(DISPLAY_ORDER, bmp.getDisplayOrder());
        values.put(CASE_ACTION, bmp.getCaseAction());
 
        // Inserting Row
        db.insert(TABLE_CASE_IMAGES, null, values);
        db.close(); // Closing database connection
    }
 
    // Returns the image records stored for the logged-in user
    public ArrayList<BitmapData> getImageDetails(){
        ProfileHolder profileHolder = ProfileHolder.getInstance();
        
        ArrayList<BitmapData> imageDetails = new ArrayList<BitmapData>();
        
        UserProfile profile = profileHolder.getUserProfile();
        
        // With no profile loaded the method returns an empty list without opening the database.
        if(profile != null){
            
            // Only rows whose pcpname was saved in exactly this first-name, space, last-name form
            // match; first name A and last name B give "A B".
            String pcpName = profile.getFirstName() + " " + profile.getLastName();
            
            String selectQuery = "SELECT  * FROM " + TABLE_CASE_IMAGES + " WHERE "+KEY_PCP_NAME+"=?" ;
            
            SQLiteDatabase db = this.getReadableDatabase();
     
            Cursor cursor = db.rawQuery(selectQuery, new String[] { pcpName });
                    
            // looping through all rows and adding to list
            if (cursor != null && cursor.moveToFirst()) {
                BitmapData bmpData;
                do {
                    bmpData  = new BitmapData();
                    bmpData.setTempCaseId(cursor.getString(0));
                    bmpData.setLocalFileName(cursor.getString(1));
                    bmpData.setCaption(cursor.getString(2));
                    bmpData.setStatus(cursor.getString(3));
                    bmpData.setSubmitTime(cursor.getString(4));
                    bmpData.setCaseTitle(cursor.getString(5));
                    bmpData.setPcpName(cursor.getString(6));
                    // Column 7, expected images, is not copied into BitmapData. Display order and
                    // case action are read as text and parsed; rows written by insertImageDetails
                    // hold integers there, since both come from int getters.
                    bmpData.setDisplayOrder(Integer.parseInt(cursor.getString(8)));
                    bmpData.setCaseAction(Integer.parseInt(cursor.getString(9)));
                    
                    // Adding record to list
                    imageDetails.add(bmpData);
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        }
        
        return imageDetails;
    }     
    
    // Delete image record from DB
    public void deleteImagesDetails(String fileName, String tempCaseID) {
        SQLiteDatabase db = this.getWritableDatabase();
        String deleteSql = null;
        Object[] bindArgs;
        
        // With a case ID only rows with this path inside that case are removed; without one every
        // row with this path is removed, whatever its case.
        if(tempCaseID != null) {
            deleteSql = "DELETE FROM "+ TABLE_CASE_IMAGES +" where " + KEY_IMAGE_PATH + "=? AND " + KEY_CASE_ID_TEMP+ "=?";
            // String.valueOf turns a null file name into the text "null", so the statement still
            // runs and matches only a path stored as that text.
            bindArgs = new Object[] { String.valueOf(fileName), tempCaseID };
        } else {
            deleteSql = "DELETE FROM "+ TABLE_CASE_IMAGES +" where " + KEY_IMAGE_PATH + "=?"; 
            bindArgs = new Object[] { String.valueOf(fileName) };
        }
        
        db.execSQL(deleteSql, bindArgs);
        db.close();
    }    

    // Updating status of the case images, by case ID or else by image name
    public int updateImageStatus(String finalStatus, String imagename, String tempCaseID) {
        SQLiteDatabase db = this.getWritableDatabase();
     
        ContentValues values = new ContentValues();
        values.put(KEY_STATUS, finalStatus);
        
        // updating a row
        int i = 0;
        // Given a case ID, every row of that case gets the new status and imagename is ignored;
        // otherwise only rows with that image path change. The return is the number of rows
        // updated, e.g. 3 for a case saved with three images.
        if(tempCaseID != null){
            i = db.update(TABLE_CASE_IMAGES, values, KEY_CASE_ID_TEMP+"=?", new String[] { tempCaseID });
        }else{            
            i = db.update(TABLE_CASE_IMAGES, values, KEY_IMAGE_PATH+"=?", new String[] { String.valueOf(imagename) });
        }
        db.close();
        
        return i;
    }
    
    // Updating status of the case images by case ID
    public int updateImageStatus(String finalStatus, String tempCaseID) {
        SQLiteDatabase db = this.getWritableDatabase();
     
        ContentValues values = new ContentValues();
        values.put(KEY_STATUS, finalStatus);
        
        // updating a row
        int i = 0;
        // A null case ID updates nothing and returns 0, though the database is still opened and
        // closed.
        if(tempCaseID != null){
            i = db.update(TABLE_CASE_IMAGES, values, KEY_CASE_ID_TEMP+"=?", new String[] { tempCaseID });
        }
        db.close();
        
        return i;
    }    
    
    public boolean isDatabaseEmpty(){
        SQLiteDatabase db = this.getReadableDatabase();
        
        boolean Isempty = true;
        // Counts rows of every submitter, not only the logged-in user.
        String selectQuery = "SELECT  * FROM " + TABLE_CASE_IMAGES;
        
        Cursor mCursor = db.rawQuery(selectQuery, null);
        if(mCursor.getCount() == 0){
            Isempty = true;
        }else{
            Isempty = false;
        }
        mCursor.close();
        db.close();
        return Isempty;
    }  
    
    /*
     * get expected image count, stored image count and case title of a case
     */
    public HashMap<String, String> getFailedImageCount(String tempcaseID){
        HashMap<String, String> hm = new HashMap<String, String>();
        
        // Selects expected images, path and title of every row of the case; the path value is
        // never read, each row only adds to the count.
        String selectQuery = "SELECT " + KEY_EXPECTED_IMAGES +","+KEY_IMAGE_PATH+","+KEY_CASE_TITLE+ 
                " FROM " + TABLE_CASE_IMAGES + " WHERE "+KEY_CASE_ID_TEMP+"=?";
        SQLiteDatabase db = this.getReadableDatabase();
        
        Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(tempcaseID) });
        
        // With no matching rows the map reports 0, 0 and an empty title.
        int expectedImages    = 0;
        int uploadFaildCount  = 0;
        String caseTitle = "";
                
        if (cursor != null && cursor.moveToFirst()) {
            do {
                // Expected images and title are overwritten on each pass, so the last row read
                // supplies them, and the count is the number of rows found. For a case whose rows
                // hold 5 expected images and three rows remain, the map gets expectedImages "5"
                // and uploadFaildCount "3".
                expectedImages  = cursor.getInt(0);
                caseTitle       = cursor.getString(2).toString();
                uploadFaildCount ++;
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        // Callers must read the result by these exact key strings; every value is text, so the
        // counts need parsing.
        hm.put("expectedImages", String.valueOf(expectedImages));
        hm.put("uploadFaildCount", String.valueOf(uploadFaildCount));
        hm.put("caseTitle", caseTitle);    
        
        return hm;
    }
    
    public int getCaseAction(String imageName){
        int caseAction=0;
        String selectQuery = "SELECT " + CASE_ACTION + " FROM " + TABLE_CASE_IMAGES + " WHERE "+KEY_IMAGE_PATH+"=?";
        
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(imageName) });
        
    	if (cursor != null && cursor.moveToFirst()) {
            do {
            	// If several rows share the path, the last row read wins; with no match the result
            	// stays 0.
            	caseAction=cursor.getInt(0);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
		return caseAction;        
    }
    
    public ArrayList<BitmapData> getImageDetailsBySearchOrFilter(String titleDermOrPhysicianName, String caseID){
    	String selectQuery = null;
        String[] selectionArgs = null;
        ArrayList<BitmapData> imageDetails = null;
        
    	// With neither filter the result is the logged-in user's records from getImageDetails;
    	// once any filter is given the query covers all submitters.
    	if(titleDermOrPhysicianName == null && caseID == null)
        {
        	imageDetails = getImageDetails();	
        }
        else
        {		        	
	       	// Wraps the text for a substring match, e.g. "arm" becomes "%arm%" and matches any
	       	// title or name containing it; SQLite's LIKE ignores case for ASCII letters.
	       	String likePattern = "%" + titleDermOrPhysicianName + "%";
	       	if(caseID != null)
	    	{
	    		// Conditions are joined with OR, so a row matching the case ID, the title or the
	    		// submitter name is returned.
	    		selectQuery = "SELECT * FROM " + TABLE_CASE_IMAGES + " WHERE "+KEY_CASE_ID_TEMP+"=? OR "+KEY_CASE_TITLE+" LIKE ? OR "+KEY_PCP_NAME+" LIKE ?" ;
	    		selectionArgs = new String[] { caseID, likePattern, likePattern };
	        	
	    	}else{
	    		selectQuery = "SELECT * FROM " + TABLE_CASE_IMAGES + " WHERE "+KEY_CASE_TITLE+" LIKE ? OR "+KEY_PCP_NAME+" LIKE ?" ;
	    		selectionArgs = new String[] { likePattern, likePattern };
	    	}
	    	
	    	SQLiteDatabase db = this.getReadableDatabase();
	        Cursor cursor = db.rawQuery(selectQuery, selectionArgs);
	        // The list is created before reading, so no match gives an empty list rather than
	        // null.
	        imageDetails = new ArrayList<BitmapData>();
	        BitmapData bmpData;
	        
	        // looping through all rows and adding to list
	        if (cursor != null && cursor.moveToFirst()) {
	            do {
	                bmpData  = new BitmapData();
	                bmpData.setTempCaseId(cursor.getString(0));
	                bmpData.setLocalFileName(cursor.getString(1));
	                bmpData.setCaption(cursor.getString(2));
	                bmpData.setStatus(cursor.getString(3));
	                bmpData.setSubmitTime(cursor.getString(4));
	                bmpData.setCaseTitle(cursor.getString(5));
	                bmpData.setPcpName(cursor.getString(6));
	                // Same index-based read and integer parsing as in getImageDetails; column 7 is
	                // skipped.
	                bmpData.setDisplayOrder(Integer.parseInt(cursor.getString(8)));
	                bmpData.setCaseAction(Integer.parseInt(cursor.getString(9)));
	                
	                // Adding record to list
	                imageDetails.add(bmpData);
	            } while (cursor.moveToNext());
	        }
	        cursor.close();
	        db.close();
		}
        
        return imageDetails;
    } 
    
    // Returns the logged-in user's image records of a case whose status is TO_DELETE
    public ArrayList<BitmapData> getFailedToDeleteImageDetails(String caseID){
        ProfileHolder profileHolder = ProfileHolder.getInstance();
        
        ArrayList<BitmapData> imageDetails = new ArrayList<BitmapData>();
        
        UserProfile profile = profileHolder.getUserProfile();
        
        if(profile != null){
        	
            String pcpName = profile.getFirstName() + " " + profile.getLastName();
            
            // Status is compared with the literal TO_DELETE, so only rows whose status is exactly
            // that text, as set through updateImageStatus, are returned, and only for the
            // logged-in submitter.
            String selectQuery = "SELECT  * FROM " + TABLE_CASE_IMAGES+ " WHERE "+KEY_PCP_NAME+"=? AND "+KEY_STATUS+"='TO_DELETE' AND " + KEY_CASE_ID_TEMP+"=?";
            
            SQLiteDatabase db = this.getReadableDatabase();
     
            // String.valueOf makes a null case ID the text "null", which matches only a case ID
            // stored as that text.
            Cursor cursor = db.rawQuery(selectQuery, new String[] { pcpName, String.valueOf(caseID) });
                    
            // looping through all rows and adding to list
            if (cursor != null && cursor.moveToFirst()) {
                BitmapData bmpData;
                do {
                    bmpData  = new BitmapData();
                    bmpData.setTempCaseId(cursor.getString(0));
                    bmpData.setLocalFileName(cursor.getString(1));
                    bmpData.setCaption(cursor.getString(2));
                    bmpData.setStatus(cursor.getString(3));
                    bmpData.setSubmitTime(cursor.getString(4));
                    bmpData.setCaseTitle(cursor.getString(5));
                    bmpData.setPcpName(cursor.getString(6));
                    bmpData.setDisplayOrder(Integer.parseInt(cursor.getString(8)));
                    bmpData.setCaseAction(Integer.parseInt(cursor.getString(9)));
                    
                    // Adding record to list
                    imageDetails.add(bmpData);
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        }
        
        return imageDetails;
    }
}
