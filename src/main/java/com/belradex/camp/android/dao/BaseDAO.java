/*
 * Gives every DAO a SQLiteOpenHelper bound to the application's context and to schema version 2.
 * Subclasses supply onCreate and onUpgrade, and the helper calls them when a handle is first
 * opened.
 */
package com.belradex.camp.android.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belradex.camp.android.context.AndroidContextApplication;
import com.belradex.camp.android.util.Applications;

public abstract class BaseDAO extends SQLiteOpenHelper {
	
	/**
	 * 默认定义的数据库版本
	 */
	public static final int DEFAULT_DATABASE_VERSION = 2;
	
	/**
	 * Computed once at class load from the app name, lowercased and prefixed; an app named "Camp"
	 * gives the file name "t_camp".
	 */
	protected static String databaseName = "t_" + Applications.getAppName().toLowerCase();
	
	protected BaseDAO(){
		this(databaseName);
	}
	
	protected BaseDAO(String databaseName){
		// Raising DEFAULT_DATABASE_VERSION makes existing installations run onUpgrade with their
		// old number on the next open.
		this(AndroidContextApplication.getInstance(), databaseName, null, DEFAULT_DATABASE_VERSION);
	}
	
	/** 
     * Create a helper object to create, open, and/or manage a database. 
     *  
     * @param context to use to open or create the database 
     * @param name of the database file, or null for an in-memory database 
     * @param factory to use for creating cursor objects, or null for the default 
     * @param version number of the database (starting at 1); if the database is older, 
     *     onUpgrade(SQLiteDatabase, int, int) will be used to upgrade the database 
     */  
    protected BaseDAO(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }
}
