// Stand-in for Firebase Authentication (com.google.firebase.auth), which this build can't get:
// sign-in kept in memory for the process, with no accounts server.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Who is signed in. The first email sign-in with an address registers that account, in memory,
 * with that password and a new 28-character uid; later sign-ins must use the same password.
 */
public class FirebaseAuth {

    /** Told on the main looper when it is added, and after every sign-in. */
    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private static final String UID_CHARS =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private static final Object LOCK = new Object();
    private static final Random RANDOM = new Random();

    private static FirebaseUser currentUser;
    /** Registered email accounts, by lower-case address. */
    private static final Map<String, Account> accounts = new HashMap<>();
    private static final List<AuthStateListener> listeners = new ArrayList<>();

    private static final class Account {
        final String password;
        final FirebaseUser user;

        Account(String password, FirebaseUser user) {
            this.password = password;
            this.user = user;
        }
    }

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** The signed-in user, or null when signed out. */
    public FirebaseUser getCurrentUser() {
        synchronized (LOCK) {
            return currentUser;
        }
    }

    public void addAuthStateListener(AuthStateListener listener) {
        synchronized (LOCK) {
            listeners.add(listener);
        }
        post(listener);
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        synchronized (LOCK) {
            listeners.remove(listener);
        }
    }

    /**
     * Signs in with an email account. The address must look like an email (something, '@',
     * something with a '.') and the password must have at least 6 characters. An unknown address
     * is registered with this password; a known one must give the same password. The returned
     * task is already complete.
     */
    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        String address = email == null ? "" : email.trim().toLowerCase(Locale.ROOT);
        int at = address.indexOf('@');
        int dot = address.lastIndexOf('.');
        if (at <= 0 || dot <= at + 1 || dot == address.length() - 1 || address.contains(" ")) {
            return Tasks.forException(new Exception("The email address is badly formatted."));
        }
        if (password == null || password.length() < 6) {
            return Tasks.forException(new Exception(
                    "The given password is invalid. [ Password should be at least 6 characters ]"));
        }
        FirebaseUser user;
        synchronized (LOCK) {
            Account account = accounts.get(address);
            // Firebase fails sign-in for an unknown address, and accounts are made by
            // createUserWithEmailAndPassword. This stub registers the address on its first sign-in
            // instead.
            if (account == null) {
                account = new Account(password, new FirebaseUser(newUid(), address, null, null));
                accounts.put(address, account);
            } else if (!account.password.equals(password)) {
                return Tasks.forException(new Exception("The password is invalid."));
            }
            user = account.user;
        }
        return signInWithUser(user);
    }

    /**
     * Signs in the given user as is, for tests and for sign-in providers other than email (so the
     * user can have a display name and photo). The returned task is already complete.
     */
    public Task<AuthResult> signInWithUser(final FirebaseUser user) {
        if (user == null) {
            throw new IllegalArgumentException("user must not be null");
        }
        synchronized (LOCK) {
            currentUser = user;
        }
        notifyListeners();
        // Firebase completes this task later; here it is already complete on return, while
        // listeners still hear of the change through the main looper.
        return Tasks.<AuthResult>forResult(new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        });
    }

    /**
     * For tests: signs out without telling anyone, drops all listeners (also calls already posted)
     * and forgets the registered email accounts.
     */
    public static void reset() {
        synchronized (LOCK) {
            currentUser = null;
            listeners.clear();
            accounts.clear();
        }
    }

    private static String newUid() {
        char[] uid = new char[28];
        for (int i = 0; i < uid.length; i++) {
            uid[i] = UID_CHARS.charAt(RANDOM.nextInt(UID_CHARS.length()));
        }
        return new String(uid);
    }

    private static void notifyListeners() {
        List<AuthStateListener> current;
        synchronized (LOCK) {
            current = new ArrayList<>(listeners);
        }
        for (AuthStateListener listener : current) {
            post(listener);
        }
    }

    /** Calls the listener on the main looper, if it is still registered by then. */
    private static void post(final AuthStateListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (LOCK) {
                    if (!listeners.contains(listener)) {
                        return;
                    }
                }
                listener.onAuthStateChanged(INSTANCE);
            }
        });
    }
}
