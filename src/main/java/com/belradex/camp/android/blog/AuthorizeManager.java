/*
 * Keeps every Authorization in one process-wide map, loaded from authorization.data in the cache
 * directory when the singleton is built, and writes the whole map back after each change. auth is
 * the entry point: it reuses a stored, unexpired Authorization by opening AuthSuccessActivity, or
 * builds a new one for a known provider and lets that object's authorize callback open
 * AuthorizeActivity with REQUEST_CODE. promptToAuth asks for the user name first and then calls
 * auth. getAuthorization and getAuthorizations both drop expired entries, but only
 * getAuthorization writes that removal to the file.
 */
package com.belradex.camp.android.blog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.belradex.camp.android.R;
import com.belradex.camp.android.activity.AuthorizeActivity;
import com.belradex.camp.android.util.Applications;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 统一的入口管理，主要负责授权，分享等功能，管理用户授权的TOKEN
 *
 */

public class AuthorizeManager implements Serializable {

    /**
     * Placed between the provider ID and the owner ID in every map key; for example "p" and "u"
     * give "p----------u".
     */
    private static final String KEY_SEPARATOR = "----------";// 分隔key的分隔符
    public static final String CACHE_DIRECTORY = "blog-auth";// 缓存目录
    private static final long serialVersionUID = 1L;
    /**
     * Request code for starting AuthorizeActivity in auth, so the calling activity's
     * onActivityResult can recognise that result.
     */
    public static final int REQUEST_CODE = 0xABCD;
    /**
     * Built when the class initialises, so the file is read on first use of any static member.
     */
    private static final AuthorizeManager INSTANCE = new AuthorizeManager();
    /**
     * This whole map is the object serialized to authorization.data.
     */
    private Map<String, Authorization> authorizations;

    private AuthorizeManager() {
        initAuthorizations();
    }

    /**
     * Matches a provider ID without regard to case; any other ID gives null, and auth then does
     * nothing.
     */
    public static Authorization buildAuthorization(String serviceProviderID,
                                                   String resourceOwnerID) {
        if ("t.tencent.com".equalsIgnoreCase(serviceProviderID)) {
            return new TencentAuthorization(resourceOwnerID);
        } else if ("t.sina.com".equalsIgnoreCase(serviceProviderID)) {
            return new SinaAuthorization(resourceOwnerID);
        } else if ("t.163.com".equalsIgnoreCase(serviceProviderID)) {
            return new Weibo163Authorization(resourceOwnerID);
        } else {
            return null;
        }
    }

    /**
     * Deletes only the file; entries already in INSTANCE's map remain and are written back by the
     * next persist.
     */
    public static void clearCache() {
        File f = new File(INSTANCE.getCacheDirectory(), "authorization.data");
        if (f.exists()) {
            f.delete();
        }
    }

    /**
     * Every failure ends with an empty map: a missing file, a read error, or an object that is not
     * a Map. The finally block guarantees authorizations is never null afterwards and closes the
     * file.
     */
    private void initAuthorizations() {
        FileInputStream fis = null;
        try {
            File f = new File(getCacheDirectory(), "authorization.data");
            if (!f.exists()) {
                authorizations = new HashMap<String, Authorization>();
            } else {
                fis = new FileInputStream(f);
                ObjectInputStream ois = new ObjectInputStream(fis);
                Object obj = ois.readObject();
                if (obj instanceof Map) {
                    // Only the outer object is checked to be a Map; the types of its entries are
                    // not checked here.
                    authorizations = (HashMap<String, Authorization>) obj;
                } else {
                    // Caught just below, so the finally block installs an empty map.
                    throw new Exception("authorizations.data is broken");
                }
                ois.close();
                fis.close();
            }
        } catch (Exception ignore) {
        } finally {
            if (authorizations == null) {
                authorizations = new HashMap<String, Authorization>();
            }
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException ignore) {
            }
        }
    }

    public static AuthorizeManager getAuthorizeManager() {
        return INSTANCE;
    }

    private void doRegisterAuthorization(Authorization auth) {
        // A later registration with the same provider and owner replaces the earlier entry.
        authorizations.put(
                (auth.getServiceProviderID() + KEY_SEPARATOR + auth
                        .getResourceOwnerID()), auth);
    }

    /**
     * Each registration rewrites the whole file.
     */
    public static void registerAuthorization(Authorization auth) {
        INSTANCE.doRegisterAuthorization(auth);
        INSTANCE.persistAuthorizations();
    }

    public Authorization getAuthorization(String serviceProviderID,
                                          String resourceOwnerID) {
        Authorization auth = authorizations.get(serviceProviderID
                + KEY_SEPARATOR + resourceOwnerID);
        // Expiry is checked on read: an expired entry is removed and the file rewritten, so the
        // caller gets null as if nothing were stored.
        if (auth != null && auth.isExpired()) {
            authorizations.remove(serviceProviderID + KEY_SEPARATOR
                    + resourceOwnerID);
            persistAuthorizations();
            auth = null;
        }
        return auth;
    }

    /**
     * Unlike getAuthorization, this counts an expired entry as present.
     */
    public boolean containsAuthorization(String serviceProviderID,
                                         String resourceOwnerID) {
        return authorizations.containsKey(serviceProviderID + KEY_SEPARATOR
                + resourceOwnerID);
    }

    private void persistAuthorizations() {
        ObjectOutputStream oos = null;
        try {
            File f = new File(getCacheDirectory(), "authorization.data");
            // The FileOutputStream below replaces the file's contents, so the file always holds
            // just the current map.
            if (!f.exists()) {
                f.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(f);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(authorizations);
            oos.flush();
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            try {
                if (oos != null) {
                    // Closing the object stream also closes the FileOutputStream beneath it.
                    oos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();

            }
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        persistAuthorizations();
    }

    /**
     * Returns every entry of the given provider that is authorized and not expired. Entries that
     * are not authorized or have expired, of any provider, are removed from the in-memory map but
     * not persisted here.
     */
    public static Set<Authorization> getAuthorizations(String serviceProvider) {
        Set<Authorization> as = new HashSet<Authorization>();
        Set<String> names = INSTANCE.authorizations.keySet();
        Iterator<String> it = names.iterator();
        while (it.hasNext()) {
            String name = it.next();
            Authorization auth = INSTANCE.authorizations.get(name);
            if (auth.isAuthorized() && !auth.isExpired()) {
                // The provider match ignores case, as in buildAuthorization.
                if (auth.getServiceProviderID().equalsIgnoreCase(serviceProvider)) {
                    as.add(auth);
                }
            } else {
                // remove through the iterator to avoid ConcurrentModificationException
                it.remove();
            }
        }
        return as;
    }

    /**
     * Applications.createDirectory is given the CACHE_DIRECTORY name, and mkdirs creates the
     * directory if that File does not exist yet.
     */
    public File getCacheDirectory() {
        File f = Applications.createDirectory(CACHE_DIRECTORY);
        if (!f.exists()) {
            f.mkdirs();
        }
        return f;
    }

    /**
     * OK passes the field's text to auth as it was typed, without trimming and possibly empty;
     * Cancel only closes the dialog.
     */
    public void promptToAuth(final Activity context, final String providerID,
                             final String message) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final LinearLayout layout = (LinearLayout) inflater.inflate(
                R.layout.auth_dialog, null);

        dialog.setView(layout);

        final EditText et_username = (EditText) layout.findViewById(R.id.searchC);
        et_username.setSingleLine(true);
        // This limits the field's width to 18 ems; it does not limit the number of characters.
        et_username.setMaxEms(18);

        dialog.setTitle(Applications
                .getString(R.string.input_blog_username_prompt));
        dialog.setPositiveButton(Applications.getString(R.string.ok),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        final String resourceOwnerID = et_username.getText().toString();
                        auth(context, providerID, resourceOwnerID, message);
                    }
                });
        dialog.setNegativeButton(Applications.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        dialog.show();

    }

    /**
     * Returns the stored or newly built Authorization, or null for an unknown provider with
     * nothing stored. blogMessage is only passed on in the stored case.
     */
    public Authorization auth(final Activity activity,
                              final String providerID, final String resourceOwnerID,
                              String blogMessage) {

        // getAuthorization has already removed an expired entry, so a non-null result here is
        // unexpired.
        Authorization auth = getAuthorization(providerID, resourceOwnerID);
        if (auth != null) {
            if (activity instanceof Authorizable) {
                ((Authorizable) activity).setAuthorization(auth);
            }
            Intent in = new Intent(activity, AuthSuccessActivity.class);
            in.putExtra("message", blogMessage);
            in.putExtra("auth", auth);
            // Started with request code 0, unlike the REQUEST_CODE used for AuthorizeActivity.
            activity.startActivityForResult(in, 0);
        } else {
            auth = buildAuthorization(providerID, resourceOwnerID);
            if (auth != null) {
                if (activity instanceof Authorizable) {
                    ((Authorizable) activity).setAuthorization(auth);
                }
                final Authorization newAuth = auth;
                // auth never calls registerAuthorization, so this method does not store the new
                // Authorization.
                auth.authorize(new AuthorizeHandler() {

                    @Override
                    public void doAuthorize(String authorizeURL) {
                        Intent in = new Intent();
                        in.putExtra("url", newAuth.getAuthorizeServletURL());
                        in.putExtra("redirect_url", newAuth.getApplicationRegisterURL());
                        in.setClass(activity, AuthorizeActivity.class);
                        // The result returns to the calling activity's onActivityResult with
                        // REQUEST_CODE.
                        activity.startActivityForResult(in, REQUEST_CODE);

                    }
                });
            }
        }
        return auth;
    }
}
