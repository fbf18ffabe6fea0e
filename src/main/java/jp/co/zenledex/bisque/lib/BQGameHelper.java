/*
 * Drives Google sign-in and achievements for one Activity. The constructor stores the activity,
 * setup stores the listener and creates the sign-in client, onResume tries a silent sign-in, and
 * startSignInIntent starts the interactive flow, whose result must be routed back through
 * onActivityResult. Successful sign-ins store an achievements client and notify the listener;
 * failures clear it and call onDisconnected. Until setup runs, the silent sign-in, interactive
 * sign-in and sign-out methods return without doing anything.
 */
package jp.co.zenledex.bisque.lib;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import c.e.a.d.c.a.a.a.g;
import c.e.a.d.c.a.a.a.i;
import c.e.a.d.c.a.a.a.j;
import c.e.a.d.c.a.a.b_2;
import c.e.a.d.c.a.a.d_2;
import c.e.a.d.e.a.a.l;
import c.e.a.d.e.a.e_2;
import c.e.a.d.e.a.f_2;
import c.e.a.d.e.d.q;
import c.e.a.d.e.d.r;
import c.e.a.d.i.a_2;
import c.e.a.d.i.c_2;
import c.e.a.d.n.h;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;

import java.util.HashSet;

/**
 * Wraps Google sign-in and the achievements client for an Activity.
 */
public class BQGameHelper {

    public         Activity mActivity = null;
    public         Context mAppContext = null; // application context

    // Achievements client.
    public a_2   mAchievementsClient = null;
    /**
     * Stays null until setup runs; each method shown here that reads it returns early while it is
     * null.
     */
    public b_2 mGoogleSignInClient = null;

    // Request code we use when invoking other Activities to complete the
    // sign-in flow.
    public static final int RC_SIGN_IN = 9001;
    /**
     * The achievements Activity is started with this code, but onActivityResult reacts only to
     * RC_SIGN_IN, so results under this code are not handled.
     */
    public static final int RC_ACHIEVEMENT_UI  = 9003;
    public static final int RC_UNUSED = 5001;

    public static final String TAG = "BQGameHelper";
    /**
     * Set by setup; every callback path checks it for null before calling it.
     */
    public BQGameHelperListener mListener = null;

    /**
     * onDisconnected is called after a failed silent or interactive sign-in, following the
     * matching failure callback if there is one, and again when a sign-out completes.
     */
    public interface BQGameHelperListener {
        /**
         * Called when the player is signed out or sign-in fails.
         */
        void onDisconnected();
        void onSilentSignInFailed(Exception e);
        void onSilentSignInSucceeded(GoogleSignInAccount account);
        void onInteractiveSignInFailed(Status res);
        void onInteractiveSignInSucceeded(GoogleSignInAccount account);
    }

    /**
     * Constructs the helper. Operations will be carried on behalf of
     * the Activity you pass in here. Call setup() to create the sign-in
     * client.
     *
     * @param activity - the Activity that is using this helper to provide
     *   Google sign-in.
     */
    public BQGameHelper(Activity activity) {
        mActivity = activity;
        mAppContext = activity.getApplicationContext();
    }

    /**
     * Creates the sign-in client.
     *
     * @param listener - Listener for sign-in results (success or failure).
     */
    public void setup(BQGameHelperListener listener) {
        mListener = listener;

        GoogleSignInOptions gso = new GoogleSignInOptions.a_2(GoogleSignInOptions.f).
                a();
        q.a(gso);

        // Creating the client here is what enables the sign-in methods, so setup must run before
        // onResume or the first silent attempt does nothing.
        mGoogleSignInClient =
                new b_2(mActivity, gso);
    }

    /**
     * Uses a qualifying saved result when there is one, otherwise starts a new attempt. The
     * pending result is turned into a task; on completion the task either records the account and
     * reports success, or reports the failure and then disconnects.
     */
    private void signInSilently() {
        if (mGoogleSignInClient == null) return;

        e_2 apiClient = mGoogleSignInClient.g;
        Context context = mGoogleSignInClient.a;
        GoogleSignInOptions options = mGoogleSignInClient.c_4;
        // A c() value of 3 selects the immediate-result branch below, just as it does in signOut.
        boolean noImplementation = mGoogleSignInClient.c() == 3;
        i.a.a("silentSignIn()");
        i.a.a("getEligibleSavedSignInResult()");
        q.a(options);

        // Reuse a saved sign-in if its options cover the requested ones and it has not expired
        GoogleSignInOptions savedOptions = c.e.a.d.c.a.a.a.q.a(context).c();
        // Stays null unless every check below passes; any mismatch falls through to the other
        // branches.
        d_2 savedResult = null;
        if (savedOptions != null) {
            Account savedAccount = savedOptions.j;
            Account requestedAccount = options.j;
            // All four conditions must hold: the saved and requested accounts are equal (two nulls
            // count as equal); the requested l flag is false; either the requested k flag is false
            // or both k flags are set with equal n values; and the saved a() set contains every
            // requested a() element.
            if ((savedAccount == null ? requestedAccount == null : savedAccount.equals(requestedAccount))
                    && !options.l
                    && (!options.k || savedOptions.k && options.n.equals(savedOptions.n))
                    && new HashSet<>(savedOptions.a()).containsAll(new HashSet<>(options.a()))) {
                GoogleSignInAccount account = c.e.a.d.c.a.a.a.q.a(context).b();
                // The account's i field must exceed a()/1000 by more than 300; with i at 5000, the
                // check passes only while a()/1000 is below 4700.
                if (account != null
                        && ((c.e.a.d.e.h.d_2) GoogleSignInAccount.a).a() / 1000L < account.i - 300L) {
                    savedResult = new d_2(account, Status.a);
                }
            }
        }

        f_2 pendingResult;
        // The three outcomes are checked in order: a qualifying saved result, an immediate result
        // carrying Status 4 when c() was 3, or a new call made through the client's g field.
        if (savedResult != null) {
            i.a.a("Eligible saved sign in result found");
            pendingResult = a.a.a.a.c_2.a(savedResult, apiClient);
        } else if (noImplementation) {
            pendingResult = a.a.a.a.c_2.a(new d_2(null, new Status(4)), apiClient);
        } else {
            i.a.a("trySilentSignIn()");
            c.e.a.d.e.a.a.c_2 call = apiClient.a(new j(apiClient, context, options));
            pendingResult = new c.e.a.d.e.a.a.j<>(call);
        }

        r.a(pendingResult, b_2.j)
                .a(mActivity,
                new c.e.a.d.n.c_2<GoogleSignInAccount>() {
                    @Override
                    public void onComplete(h<GoogleSignInAccount> task) {
                        // When task.d() is true, mAchievementsClient is set before the listener is
                        // told, so the listener can use it. Otherwise the exception is reported
                        // first, then onDisconnected clears the client and notifies the listener a
                        // second time.
                        if (task.d()) {
                            GoogleSignInAccount account = task.b();
                            onConnected(account);
                            if (mListener != null) {
                                mListener.onSilentSignInSucceeded(account);
                            }
                        } else {
                            if (mListener != null) {
                                mListener.onSilentSignInFailed(task.a());
                            }
                            onDisconnected();
                        }
                    }
                });
    }

    /**
     * Attempts a silent sign-in.
     */
    public void onResume() {
        // Each resume repeats the silent attempt, so a listener can receive success or failure
        // callbacks many times over the Activity's life.
        signInSilently();
    }

    /**
     * Handles the result of the interactive sign-in Activity. You must call
     * this from your Activity's onActivityResult.
     */
    public void onActivityResult(
            int requestCode, int responseCode, Intent intent) {
        // Any other request code, including RC_ACHIEVEMENT_UI, is ignored.
        if (requestCode == RC_SIGN_IN) {
            d_2 result = ((g) c.e.a.d.c.a.a_2.f).a(intent);
            // Success needs a non-null result whose a status returns true from a(); the account is
            // then read from the result's b field.
            if (result != null && result.a.a()) {
                GoogleSignInAccount account = result.b;
                onConnected(account);
                if (mListener != null) {
                    mListener.onInteractiveSignInSucceeded(account);
                }
            } else {
                // A null result skips onInteractiveSignInFailed, but onDisconnected still runs, so
                // any failed attempt ends with onDisconnected.
                if (result != null) {
                    if (mListener != null) {
                        mListener.onInteractiveSignInFailed(result.a);
                    }
                }
                onDisconnected();
            }
        }
    }

    /** Starts a UI flow to sign in the user. */
    public void startSignInIntent() {
        if (mGoogleSignInClient == null) return;

        Context context = mGoogleSignInClient.a;
        Intent intent;
        // The client's c() value minus one indexes a lookup table, and the entry picks the intent:
        // 1 adds the APPAUTH_SIGN_IN action, 2 leaves the intent as built, and any other value
        // adds the NO_IMPL action.
        switch (c.e.a.d.c.a.a.i.a[mGoogleSignInClient.c() - 1]) {
            case 1: {
                GoogleSignInOptions options = mGoogleSignInClient.c_4;
                i.a.a("getFallbackSignInIntent()");
                intent = i.a(context, options);
                intent.setAction("com.google.android.gms.auth.APPAUTH_SIGN_IN");
                break;
            }
            case 2:
                intent = i.a(context, mGoogleSignInClient.c_4);
                break;
            default: {
                GoogleSignInOptions options = mGoogleSignInClient.c_4;
                i.a.a("getNoImplementationSignInIntent()");
                intent = i.a(context, options);
                intent.setAction("com.google.android.gms.auth.NO_IMPL");
                break;
            }
        }

        // The result comes back under RC_SIGN_IN, which is the code onActivityResult matches.
        mActivity.startActivityForResult(intent, RC_SIGN_IN);
    }

    /**
     * Returns with no listener call when there is no client or no signed-in account. Otherwise,
     * once the pending result completes, it calls only the listener's onDisconnected;
     * mAchievementsClient is not touched here.
     */
    public void signOut() {
        if (mGoogleSignInClient == null) return;
        if (!isSignedIn()) return;

        e_2 apiClient = mGoogleSignInClient.g;
        Context context = mGoogleSignInClient.a;
        boolean noImplementation = mGoogleSignInClient.c() == 3;
        i.a.a("Signing out");
        i.a(context);
        BasePendingResult result;
        // When c() is 3 the result is created here and completed at once with Status.a; otherwise
        // the work goes through b on the client's g field.
        if (noImplementation) {
            Status status = Status.a;
            q.a((Object) status, (Object) "Result must not be null");
            result = new l(apiClient);
            result.a(status);
        } else {
            result = apiClient.b(new c.e.a.d.c.a.a.a.l(apiClient));
        }

        r.a(result)
                .a(mActivity,
                new c.e.a.d.n.c_2<Void>() {
                    @Override
                    public void onComplete(h<Void> task) {
                        // Runs whatever the outcome, since the task is never inspected.
                        if (mListener != null) {
                            mListener.onDisconnected();
                        }
                    }
                });
    }

    /**
     * Returns whether a signed-in account is available.
     */
    public boolean isSignedIn() {
        // Being signed in means this lookup on mActivity returns non-null; signOut relies on this
        // check.
        return a.a.a.a.c_2.a((Context) mActivity) != null;
    }

    // Internal: handle connection-complete event.
    private void onConnected(GoogleSignInAccount googleSignInAccount) {
        // Ok: initialize the mAchievementsClient to work on behalf of the
        // signed in player.
        mAchievementsClient = c_2.a(mActivity, googleSignInAccount);
    }

    // Internal: handle disconnection event.
    private void onDisconnected() {
        // The client is cleared before the listener is notified, so no achievements client is set
        // while onDisconnected runs.
        mAchievementsClient = null;
        if (mListener != null) {
            mListener.onDisconnected();
        }
    }

    /**
     * Starts the Activity that shows the achievements.
     */
    public void showAchievements() {
        // Builds its own client from the activity and the same lookup isSignedIn uses, instead of
        // reading mAchievementsClient, so it does not depend on onConnected having run.
        a_2 achievementsClient = c_2.a(mActivity,
                a.a.a.a.c_2.a((Context) mActivity));
        c.e.a.d.i.g call = new c.e.a.d.i.g(achievementsClient);
        c.e.a.d.n.i taskSource = new c.e.a.d.n.i<>();
        achievementsClient.i.a(achievementsClient, 0, call, taskSource, achievementsClient.h);
        // Only a success listener is attached: the achievements Activity starts under
        // RC_ACHIEVEMENT_UI when the task succeeds, and nothing is done otherwise.
        taskSource.a.a(new c.e.a.d.n.e_2<Intent>() {
                    public void onSuccess(Intent intent) {
                        mActivity.startActivityForResult(intent, RC_ACHIEVEMENT_UI);
                    }
                });
    }

    /**
     * Like showAchievements, it resolves a client from the activity and the account lookup on
     * every call. It then passes that client's g field and the id to c_2.h, and no result is
     * returned or observed.
     */
    public void unlockAchievement(String achievementId) {
        c.e.a.d.e.a.d_2 client = c_2.a(mActivity,
                a.a.a.a.c_2.a((Context) mActivity));
        c.e.a.d.i.a.a_2 achievements = c_2.h;
        e_2 apiClient = client.g;
        ((c.e.a.d.j.h.g) achievements).a(apiClient, achievementId);
    }

 }
