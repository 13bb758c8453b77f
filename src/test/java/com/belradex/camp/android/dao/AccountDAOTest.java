/*
 * Creates the account table in an in-memory database, upgrades it one version past
 * DEFAULT_DATABASE_VERSION, and checks that a row can store and read back is_current_user.
 */
package com.belradex.camp.android.dao;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountDAOTest {

	@Test
	public void aLaterVersionOpensATableThatHasTheCurrentUserColumn() {
		// A null path gives an in-memory database that goes away on close.
		SQLiteDatabase db = SQLiteDatabase.create(null);
		AccountDAO dao = new AccountDAO();
		dao.onCreate(db);
		// After this upgrade t_account must have the is_current_user column; without it the insert
		// stores nothing and the read below fails.
		dao.onUpgrade(db, BaseDAO.DEFAULT_DATABASE_VERSION, BaseDAO.DEFAULT_DATABASE_VERSION + 1);
		ContentValues values = new ContentValues();
		values.put("mobile", "15200000000");
		values.put("is_current_user", 1);
		db.insert("t_account", null, values);
		Cursor c = db.query("t_account", new String[]{"is_current_user"}, null, null, null, null, null);
		c.moveToFirst();
		assertEquals(1, c.getInt(0));
		c.close();
		db.close();
	}
}
