/*
 * Keeps an in-memory list of stored accounts that mirrors AccountDAO, filled once when the class
 * is first loaded. addAccount and removeAccount write through AccountDAO, then empty the list and
 * reload all of it from the store, so the list matches the store after each of those calls.
 * CampAccount is the stored record. Two accounts count as the same when their mobile strings match
 * ignoring case, and that match is what makes addAccount update rather than save.
 */
package com.belradex.camp.android.util;

import com.belradex.camp.android.dao.AccountDAO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AccountManager {

	/**
	 * getAccounts returns this same list object, so callers see every reload and can also change
	 * it directly.
	 */
	private final static List<CampAccount> ACCOUNTS = new ArrayList<CampAccount>();

	static {
		// Runs on class load, so AccountDAO must be usable before any member of this class is
		// touched.
		ACCOUNTS.addAll(listAll());
	}

	private AccountManager() {

	}

	public static class CampAccount implements Serializable {
		private static final long serialVersionUID = 8196039327290092848L;
		private long id;
		private String mobile;
		private String password;
		private long createTime;
		private boolean isRememberPassword;
		private String randomSessionKey;
		private boolean isCurrentUser = false;
		
		public CampAccount(long id, String mobile, String password,
				boolean isRememberPassword, String randomSessionKey, boolean isCurrentUser) {
			this.id = id;
			this.mobile = mobile;
			this.password = password;
			this.isRememberPassword = isRememberPassword;
			// createTime is the moment of construction in milliseconds since the epoch; no
			// constructor argument sets it.
			this.createTime = new Date().getTime();
			this.randomSessionKey = randomSessionKey;
			this.isCurrentUser = isCurrentUser;
		}
		
		public long getId() {
			return id;
		}
		
		public void setId(long id) {
			this.id = id;
		}

		public String getMobile() {
			return mobile;
		}

		public String getPassword() {
			return password;
		}

		public boolean isRememberPassword() {
			return isRememberPassword;
		}

		public long getCreateTime() {
			return createTime;
		}

		public void setPassword(String password) {
			this.password = password;
		}

		@Override
		public int hashCode() {
			// Lower-casing keeps the hash consistent with the case-insensitive equals, e.g. "AB12"
			// and "ab12" hash alike.
			return mobile == null ? 0 : mobile.toLowerCase().hashCode();
		}
		
		public void setRememberPassword(boolean isRememberPassword) {
			this.isRememberPassword = isRememberPassword;
		}

		public void setRandomSessionKey(String randomSessionKey) {
			this.randomSessionKey = randomSessionKey;
		}

		@Override
		public boolean equals(Object obj) {
			if((obj instanceof CampAccount)) {
				CampAccount ac = (CampAccount) obj;
				// Reference comparison of mobile also covers two null mobiles; a null mobile never
				// equals a non-null one.
				if(obj == this || ac.mobile == this.mobile) {
					return true;
				} else if(mobile != null) {
					return mobile.equalsIgnoreCase(ac.mobile);
				}
			}
			return false;
		}
		public String getRandomSessionKey() {
			return randomSessionKey;
		}
		public boolean isCurrentUser() {
			return isCurrentUser;
		}
	}

	public static void addAccount(CampAccount acc) {
		// contains relies on equals, so an account with the same mobile, ignoring case, is updated
		// instead of saved again.
		if (ACCOUNTS.contains(acc)) {
			AccountDAO.update(acc);// 如果已经存在则更新，否则保存
			System.out.println(">>>>>>>>>>>>>>>> Update acc completed");
		} else {
			AccountDAO.save(acc);
			System.out.println(">>>>>>>>>>>>>>>> Save acc completed");
		}
		// removeAll with the list itself empties it before the reload.
		ACCOUNTS.removeAll(ACCOUNTS);
		ACCOUNTS.addAll(listAll());
	}

	public static List<CampAccount> getAccounts() {
		return ACCOUNTS;
	}

	public static void removeAccount(String mobile) {
		// Deletes by mobile string, then reloads the list from the store.
		AccountDAO.delete(mobile);
		ACCOUNTS.removeAll(ACCOUNTS);
		ACCOUNTS.addAll(listAll());
	}

	private static List<CampAccount> listAll() {
		return AccountDAO.list();
	}

	public static int size() {
		return ACCOUNTS.size();
	}
}
