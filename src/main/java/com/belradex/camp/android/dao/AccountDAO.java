/*
 * Stores login accounts as rows of t_account and maps them to CampAccount objects through static
 * methods. The class-level DAO opens one writable and one readable handle when the class is first
 * used, and every query and write goes through those shared handles; opening them is what runs
 * onCreate or onUpgrade. Lookups, updates and deletes all match rows on mobile, and reads return
 * the most recently modified row first. The is_current_user flag marks the signed-in account.
 * getCurrentUser reads it, and clearCurrentUserState resets it on every row.
 */
package com.belradex.camp.android.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belradex.camp.android.util.AccountManager.CampAccount;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AccountDAO extends BaseDAO {

    private static final String TABLE_NAME = "t_account";

    /**
     * Must stay above the two database fields. Static initializers run in textual order, and
     * calling getWritableDatabase on a still-null DAO would throw during class loading.
     */
    private static final AccountDAO DAO = new AccountDAO();

    private static final SQLiteDatabase WRITABLE_DB = DAO.getWritableDatabase();
    private static final SQLiteDatabase READABLE_DB = DAO.getReadableDatabase();

    public static CampAccount get(String mobile) {
        // Rows come back sorted by modified_time descending and the loop returns on the first row.
        // If several rows share a mobile, the one saved or updated most recently wins.
        Cursor c = READABLE_DB.query(TABLE_NAME,
                new String[]{"id", "mobile", "password", "rskey", "remember_pass", "creation_time", "modified_time", "is_current_user"},
                "mobile=?", new String[]{
                mobile}, null, null, "modified_time desc");

        try {
            while (c.moveToNext()) {
                long id = c.getLong(0);
                String m = c.getString(1);
                String password = c.getString(2);
                // Column indexes follow the projection array: 3 is rskey, 4 is remember_pass and 7
                // is is_current_user. creation_time and modified_time are selected but not read,
                // and any nonzero int counts as true.
                boolean isRememberPassword = c.getInt(4) == 0 ? false : true;
                String randomSessionKey = c.getString(3);
                boolean isCurrentUser =  c.getInt(7) == 0 ? false : true;
                CampAccount account = new CampAccount(id, m, password, isRememberPassword, randomSessionKey, isCurrentUser);

                return account;
            }
        }
        catch (Exception e) {
            // A failure while reading is printed, and the method falls through to return null, the
            // same result as no matching row.
            e.printStackTrace();
        }
        finally {
            c.close();
        }
        return null;
    }

    public static List<CampAccount> list() {
        Cursor c = READABLE_DB.query(TABLE_NAME,
                new String[]{"id", "mobile", "password", "rskey", "remember_pass", "creation_time", "modified_time", "is_current_user"},
                null, null, null, null, "modified_time desc");
        List<CampAccount> accounts = new ArrayList<CampAccount>();
        try {
            while (c.moveToNext()) {
                long id = c.getLong(0);
                String m = c.getString(1);
                String password = c.getString(2);
                boolean isRememberPassword = c.getInt(4) == 0 ? false : true;
                String randomSessionKey = c.getString(3);
                boolean isCurrentUser =  c.getInt(7) == 0 ? false : true;
                CampAccount account = new CampAccount(id, m, password, isRememberPassword, randomSessionKey, isCurrentUser);

                accounts.add(account);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            c.close();
        }
        // Never null: an empty table gives an empty list, and a failure midway keeps the rows read
        // so far.
        return accounts;
    }


    public static void save(CampAccount acc) {
        // One millisecond timestamp is used for both creation_time and modified_time, so a new row
        // has them equal.
        long date = new Date().getTime();
        ContentValues values = new ContentValues();
        values.put("id", acc.getId());
	    values.put("mobile", acc.getMobile());
        values.put("password", acc.getPassword());
	    values.put("rskey", acc.getRandomSessionKey());
	    values.put("remember_pass", acc.isRememberPassword() ? 1 : 0);
	    values.put("creation_time", date);
        values.put("is_current_user", acc.isCurrentUser() ? 1 : 0);
        values.put("modified_time", date);
        // Inserts a new row even when one with this mobile already exists; get then returns
        // whichever was modified last.
        WRITABLE_DB.insert(TABLE_NAME, null, values);
    }

    public static void update(CampAccount acc) {
        long date = new Date().getTime();
        ContentValues values = new ContentValues();
        values.put("id", acc.getId());
        values.put("mobile", acc.getMobile());
        values.put("password", acc.getPassword());
        values.put("rskey", acc.getRandomSessionKey());
        values.put("remember_pass", acc.isRememberPassword() ? 1 : 0);
        values.put("is_current_user", acc.isCurrentUser() ? 1 : 0);
        values.put("modified_time", date);
        // Changes every row with this mobile and leaves creation_time as it was, refreshing only
        // modified_time.
        WRITABLE_DB.update(TABLE_NAME, values, "mobile=?", new String[]{acc.getMobile()});
    }

    /**
     * 获取当前登录的用户
     * @return
     */
    public static CampAccount getCurrentUser() {
        // Any row whose flag is not 0 qualifies. If more than one does, the newest-modified row is
        // returned, and null is returned when none is flagged.
        Cursor c = READABLE_DB.query(TABLE_NAME,
                new String[]{"id", "mobile", "password", "rskey", "remember_pass", "creation_time", "modified_time", "is_current_user"},
                "is_current_user!=?", new String[]{"0"}, null, null, "modified_time desc");

        try {
            while (c.moveToNext()) {
                long id = c.getLong(0);
                String m = c.getString(1);
                String password = c.getString(2);
                boolean isRememberPassword = c.getInt(4) == 0 ? false : true;
                String randomSessionKey = c.getString(3);
                boolean isCurrentUser =  c.getInt(7) == 0 ? false : true;
                CampAccount account = new CampAccount(id, m, password, isRememberPassword, randomSessionKey, isCurrentUser);

                return account;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            c.close();
        }
        return null;
    }


    public static void clearCurrentUserState() {
        ContentValues values = new ContentValues();
        values.put("is_current_user", 0);
        // A null where clause resets the flag on every row, so getCurrentUser returns null until
        // an account is saved or updated with isCurrentUser set.
        WRITABLE_DB.update(TABLE_NAME, values, null, null);

    }

    public static void delete(String mobile) {
        WRITABLE_DB.delete(TABLE_NAME, "mobile=?", new String[]{mobile});
    }

    public static void deleteAll() {
        WRITABLE_DB.delete(TABLE_NAME, null, null);
    }
    /**
     * main create table SQL
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet. Changing this statement does not
        // affect installed databases, which only see onUpgrade.
        db.execSQL("create table " + TABLE_NAME + "(" +
        		"id long, " +
                "mobile varchar(11), " +
                "password varcahr(100), " +
                "rskey varchar(100), " +
                "remember_pass int, " +
                "is_current_user int, " +
                "creation_time long, " +
                "modified_time long" +
                ")");
    }

    @Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	// is_current_user came with version 2; a table created at 2 or later already has it
    	if (oldVersion < 2) {
    		db.execSQL("alter table " + TABLE_NAME + " add column is_current_user int");
    	}
	}

}
