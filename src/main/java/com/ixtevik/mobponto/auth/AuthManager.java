/*
 * Wraps FirebaseAuth sign-up and sign-in for one activity. After each auth step it drives
 * Firestore setup through CompanyRepository and the listener classes in this package, and reports
 * the outcome to a ResultListener through onSuccess or onError. Email sign-in goes through
 * SignInListener and UserFetchCallback, which end in saveEmployeeData caching document paths in
 * AppPreferences. Registration commits a company setup batch and then signs in through
 * retrySignIn, while invited sign-up is handed to EmailSignUpListener. loadUserAndEmployee reads
 * two documents into shared holders that UserSaveListener reads once both reads succeed.
 */
package com.ixtevik.mobponto.auth;

import android.app.Activity;
import android.support.design.widget.Snackbar;
import android.widget.TextView;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthInvalidUserException;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseAuthWeakPasswordException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.ixtevik.mobponto.R;
import com.ixtevik.mobponto.AppResources;
import com.ixtevik.mobponto.data.firestore.CompanyRepository;
import com.ixtevik.mobponto.data.firestore.ResultCallback;
import com.ixtevik.mobponto.dto.EmployeeSnapshot;
import com.ixtevik.mobponto.models.EmployeeRecord;
import com.ixtevik.mobponto.models.UserProfile;
import com.ixtevik.mobponto.preferences.AppPreferences;
import com.ixtevik.mobponto.utils.NetworkUtils;

import java.util.List;

public final class AuthManager {

    /**
     * Supplies string resources and the view lookup, and scopes some completion listeners. Every
     * callback in the chain reaches the UI through it.
     */
    private Activity activity;
    /**
     * Taken once from FirebaseAuth.getInstance(). The current user that callbacks read after an
     * auth task completes comes from here.
     */
    private FirebaseAuth auth;

    /**
     * Rejects a null context before anything is stored.
     */
    public AuthManager(Activity context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        this.activity = context;
        FirebaseAuth auth = FirebaseAuth.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(auth, "FirebaseAuth.getInstance()");
        this.auth = auth;
    }

    /**
     * Static accessor that the listener classes and anonymous callbacks use to read the current
     * FirebaseUser from this manager's FirebaseAuth.
     */
    public static final FirebaseAuth getAuth(AuthManager authManager) {
        return authManager.auth;
    }

    /**
     * Static entry into the private signInWithEmail. registerUser calls it after its setup batch
     * commits, so a new account is signed in and its employee record is cached the same way as a
     * normal sign-in.
     */
    public static final void retrySignIn(AuthManager authManager, String name, String email, String password, ResultListener serviceListener) {
        authManager.signInWithEmail(name, email, password, serviceListener);
    }

    /**
     * Only email and password reach Firebase. The email also goes to SignInListener, which looks
     * up the employee record by it once sign-in succeeds. Unlike the other auth calls here, this
     * listener is added without the activity.
     */
    private void signInWithEmail(String name, String email, final String password, final ResultListener serviceListener) {
        this.auth.signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(new SignInListener(this, serviceListener, email));
    }

    final public Activity getActivity() {
        return activity;
    }

    /**
     * Caches the user, company, employee, shift and rule document paths and the employee's role in
     * AppPreferences. Throws NullPointerException when the user has no jobs list or the employee has
     * no allocation; the company, shift and rule paths may be stored as null.
     */
    public final void saveEmployeeData(EmployeeSnapshot employeeDTO, String path) {
        Intrinsics.checkParameterIsNotNull(employeeDTO, "employeeDTO");
        Intrinsics.checkParameterIsNotNull(path, "path");
        // path is stored as given. Callers pass either the snapshot's user reference path or the
        // path of a user document they have just written.
        AppPreferences.setUserReference(this.activity, path);
        AppPreferences.setCompanyReference(this.activity, employeeDTO.getEmployee() != null ? employeeDTO.getEmployee().getCompany() != null ? employeeDTO.getEmployee().getCompany().getPath() : null : null);
        List<DocumentReference> jobs = employeeDTO.getUser() != null ? employeeDTO.getUser().getJobs() : null;
        if (jobs == null) {
            Intrinsics.throwNpe();
        }
        // The employee reference is the job that loadEmployeeRecord loaded (jobs[currentEmployee]).
        AppPreferences.setEmployeeReference(this.activity, employeeDTO.getEmployeeReference().getPath());
        // Only the first allocation is read, so only its shift is cached and any further
        // allocations are ignored here.
        EmployeeRecord allocation = employeeDTO.getEmployee() != null ? employeeDTO.getEmployee().getAllocations() != null ? CollectionsKt.firstOrNull(employeeDTO.getEmployee().getAllocations()) : null : null;
        if (allocation == null) {
            Intrinsics.throwNpe();
        }
        DocumentReference shift = allocation.getShift();
        AppPreferences.setShiftReference(this.activity, shift != null ? shift.getPath() : null);
        AppPreferences.setRuleReference(this.activity, employeeDTO.getEmployee() != null ? employeeDTO.getEmployee().getRule() != null ? employeeDTO.getEmployee().getRule().getPath() : null : null);
        // The role is written only when present, so an employee without a role keeps whatever role
        // was cached before.
        if (employeeDTO.getEmployee() != null && employeeDTO.getEmployee().getRole() != null) {
            AppPreferences.setEmployeeRole(this.activity, employeeDTO.getEmployee().getRole());
        }
    }

    /**
     * Fetches the user and employee documents in parallel, then lets UserSaveListener add the job
     * through the employee's rule. Each failed read reports error_default on its own.
     * Tasks.whenAll succeeds only when both reads succeed, so UserSaveListener never runs after a
     * failed read.
     */
    public final void loadUserAndEmployee(DocumentReference userReference, DocumentReference employeeReference, final ResultListener serviceListener) {
        Intrinsics.checkParameterIsNotNull(userReference, "userReference");
        Intrinsics.checkParameterIsNotNull(employeeReference, "employeeReference");
        Intrinsics.checkParameterIsNotNull(serviceListener, "serviceListener");
        // The holders are shared. The two snapshot listeners fill them and UserSaveListener reads
        // them, and a document that does not exist leaves its holder null.
        Ref.ObjectRef userHolder = new Ref.ObjectRef();
        userHolder.element = null;
        Ref.ObjectRef employeeHolder = new Ref.ObjectRef();
        employeeHolder.element = null;
        Tasks.whenAll(userReference.get().addOnSuccessListener(new UserSnapshotListener(userHolder)).addOnFailureListener(new OnFailureListener() {
            @Override
            public final void onFailure(Exception exception) {
                Intrinsics.checkParameterIsNotNull(exception, "it");
                serviceListener.onError(AuthManager.this.getActivity().getString(R.string.error_default));
            }
        }), employeeReference.get().addOnSuccessListener(new EmployeeSnapshotListener(employeeHolder)).addOnFailureListener(new OnFailureListener() {
            @Override
            public final void onFailure(Exception exception) {
                Intrinsics.checkParameterIsNotNull(exception, "it");
                serviceListener.onError(AuthManager.this.getActivity().getString(R.string.error_default));
            }
        })).addOnSuccessListener(new UserSaveListener(this, userHolder, employeeHolder, employeeReference, serviceListener));
    }

    /**
     * Creates an anonymous account, commits a company setup batch for it, then loads its employee
     * record by a built email and caches it. A failed batch deletes the new account and reports
     * error_default. A failed sign-in reports Firebase's localized message. Anything thrown
     * synchronously in the handler is also reported as error_default.
     */
    public final void signInAnonymously(final ResultListener serviceListener) {
        Intrinsics.checkParameterIsNotNull(serviceListener, "serviceListener");
        this.auth.signInAnonymously().addOnCompleteListener(this.activity, new OnCompleteListener<AuthResult>() {
            @Override
            public final void onComplete(Task<AuthResult> task) {
                Intrinsics.checkParameterIsNotNull(task, "task");
                boolean successful = task.isSuccessful();
                try {
                    if (successful) {
                        String uid = null;
                        FirebaseUser firebaseUser = AuthManager.getAuth(AuthManager.this).getCurrentUser();
                        if (firebaseUser != null) {
                            uid = firebaseUser.getUid();
                        }
                        String name = AuthManager.this.getActivity().getString(R.string.anonymously_user);
                        final String email = uid + "@email.com";
                        CompanyRepository repository = new CompanyRepository(AuthManager.this.getActivity());
                        Intrinsics.checkExpressionValueIsNotNull(name, "name");
                        // Passes 3 as the last argument, where registerUser passes 2 to the same
                        // method.
                        repository.createCompanySetupBatch(uid, name, email, 3).commit().addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public final void onSuccess(Void result) {
                                UserProfile profile = new UserProfile();
                                profile.setEmail(email);
                                // The lookup profile carries only the email set just above.
                                new CompanyRepository(AuthManager.this.getActivity()).loadEmployeeRecord(profile, new ResultCallback<EmployeeSnapshot>() {
                                    @Override
                                    public void onResult(EmployeeSnapshot item) {
                                        // onSuccess is called even when no record is found. In
                                        // that case only the caching is skipped.
                                        if (item != null) {
                                            DocumentReference userReference = item.getUserReference();
                                            String userPath = userReference != null ? userReference.getPath() : null;
                                            // A record without a user reference throws
                                            // NullPointerException here. This runs in a later
                                            // Firestore callback, outside the try block of the
                                            // enclosing handler.
                                            if (userPath == null) {
                                                Intrinsics.throwNpe();
                                            }
                                            Intrinsics.checkExpressionValueIsNotNull(userPath, "item.userReference?.path!!");
                                            AuthManager.this.saveEmployeeData(item, userPath);
                                        }
                                        serviceListener.onSuccess();
                                    }
                                });
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public final void onFailure(Exception exception) {
                                Intrinsics.checkParameterIsNotNull(exception, "it");
                                // Removes the anonymous account whose setup batch failed. delete()
                                // is not awaited before the error is reported.
                                FirebaseAuth auth = FirebaseAuth.getInstance();
                                Intrinsics.checkExpressionValueIsNotNull(auth, "FirebaseAuth.getInstance()");
                                FirebaseUser currentUser = auth.getCurrentUser();
                                if (currentUser != null) {
                                    currentUser.delete();
                                }
                                serviceListener.onError(AuthManager.this.getActivity().getString(R.string.error_default));
                            }
                        });
                    } else {
                        Exception e = task.getException();
                        // A failed task normally carries an exception. If it does not, the
                        // NullPointerException thrown here is caught below and reported as
                        // error_default.
                        if (e == null) {
                            Intrinsics.throwNpe();
                        }
                        Intrinsics.checkExpressionValueIsNotNull(e, "task.exception!!");
                        serviceListener.onError(e.getLocalizedMessage());
                    }
                } catch (Exception e) {
                    // Catches only failures raised synchronously in this handler, not those from
                    // the batch or lookup callbacks that run later.
                    serviceListener.onError(AuthManager.this.getActivity().getString(R.string.error_default));
                }
            }
        });
    }

    /**
     * Sends only when Google Play services are available. Otherwise it shows a short Snackbar and
     * never calls the listener.
     */
    public final void sendPasswordResetEmail(String email, final ResultListener serviceListener) {
        Intrinsics.checkParameterIsNotNull(email, "email");
        Intrinsics.checkParameterIsNotNull(serviceListener, "serviceListener");
        if (NetworkUtils.companion.isGooglePlayServicesAvailable(this.activity)) {
            Object resetEmail = this.auth.sendPasswordResetEmail(email).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public final void onComplete(Task<Void> task) {
                    Intrinsics.checkParameterIsNotNull(task, "task");
                    if (task.isSuccessful()) {
                        serviceListener.onSuccess();
                    } else if (task.getException() instanceof FirebaseAuthInvalidUserException) {
                        serviceListener.onError(AuthManager.this.getActivity().getString(R.string.error_email_not_found));
                    } else {
                        Exception e = task.getException();
                        if (e == null) {
                            // Not inside a try block, so a failed task without an exception throws
                            // from this listener.
                            Intrinsics.throwNpe();
                        }
                        String msg = e.getMessage();
                        serviceListener.onError(msg != null ? msg : AuthManager.this.getActivity().getString(R.string.error_default));
                    }
                }
            });
            Intrinsics.checkExpressionValueIsNotNull(resetEmail, "mAuth.sendPasswordResetE\u2026          }\n            }");
            return;
        }
        // The Snackbar is anchored on the Activity's sign-in button.
        Snackbar.make((TextView) this.activity.findViewById(AppResources.ViewIds.signInButton), activity.getString(R.string.google_play_services_not_installed), Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Public email sign-in, which passes an empty name to signInWithEmail. RuleSaveCallback also
     * calls it after an invited user's batch commits.
     */
    public final void signIn(String email, String password, ResultListener serviceListener) {
        Intrinsics.checkParameterIsNotNull(email, "email");
        Intrinsics.checkParameterIsNotNull(password, "password");
        Intrinsics.checkParameterIsNotNull(serviceListener, "serviceListener");
        signInWithEmail("", email, password, serviceListener);
    }

    /**
     * Creates the account, commits the company setup batch with 2 as the last argument, then signs
     * in through retrySignIn so the employee record is loaded and cached. A creation failure maps
     * to a message in this order: weak password, invalid email, already registered, otherwise
     * unknown_error. A failed batch deletes the new account and reports error_default.
     */
    public final void registerUser(final String name, final String email, final String password, final ResultListener serviceListener) {
        Intrinsics.checkParameterIsNotNull(name, "name");
        Intrinsics.checkParameterIsNotNull(email, "email");
        Intrinsics.checkParameterIsNotNull(password, "password");
        Intrinsics.checkParameterIsNotNull(serviceListener, "serviceListener");
        this.auth.createUserWithEmailAndPassword(email, password).addOnCompleteListener(this.activity, new OnCompleteListener<AuthResult>() {
            @Override
            public final void onComplete(Task<AuthResult> task) {
                Intrinsics.checkParameterIsNotNull(task, "task");
                boolean successful = task.isSuccessful();
                try {
                    if (successful) {
                        String uid = null;
                        // The user just created is read back from the manager's FirebaseAuth. If
                        // it is missing, uid stays null and that null is passed to the batch.
                        FirebaseUser firebaseUser = AuthManager.getAuth(AuthManager.this).getCurrentUser();
                        if (firebaseUser != null) {
                            uid = firebaseUser.getUid();
                        }
                        new CompanyRepository(AuthManager.this.getActivity()).createCompanySetupBatch(uid, name, email, 2).commit().addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public final void onSuccess(Void result) {
                                // Signs in with the same credentials and the same listener, so the
                                // caller's final result comes from the sign-in chain.
                                retrySignIn(AuthManager.this, name, email, password, serviceListener);
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public final void onFailure(Exception exception) {
                                Intrinsics.checkParameterIsNotNull(exception, "it");
                                FirebaseAuth auth = FirebaseAuth.getInstance();
                                Intrinsics.checkExpressionValueIsNotNull(auth, "FirebaseAuth.getInstance()");
                                FirebaseUser currentUser = auth.getCurrentUser();
                                if (currentUser != null) {
                                    // Deletes the new account so it is not left without its
                                    // company data. The error is reported without waiting for the
                                    // delete.
                                    currentUser.delete();
                                }
                                serviceListener.onError(AuthManager.this.getActivity().getString(R.string.error_default));
                            }
                        });
                    } else {
                        Exception exception = task.getException();
                        if (exception instanceof FirebaseAuthWeakPasswordException) {
                            serviceListener.onError(AuthManager.this.getActivity().getString(R.string.error_password_too_weak));
                        } else if (exception instanceof FirebaseAuthInvalidCredentialsException) {
                            serviceListener.onError(AuthManager.this.getActivity().getString(R.string.error_email_invalid));
                        } else if (exception instanceof FirebaseAuthUserCollisionException) {
                            serviceListener.onError(AuthManager.this.getActivity().getString(R.string.error_user_already_registered));
                        } else {
                            serviceListener.onError(AuthManager.this.getActivity().getString(R.string.unknown_error));
                        }
                    }
                } catch (Exception e) {
                    serviceListener.onError(AuthManager.this.getActivity().getString(R.string.error_default));
                }
            }
        });
    }


    /**
     * Invited sign-up: creates an account from email and password, then EmailSignUpListener treats
     * documentId as the employee document id. documentId is not checked here and may be null.
     */
    public final void signInAndLoadEmployee(final String documentId, final String email, final String password, final ResultListener serviceListener) {
        Intrinsics.checkParameterIsNotNull(email, "email");
        Intrinsics.checkParameterIsNotNull(password, "password");
        Intrinsics.checkParameterIsNotNull(serviceListener, "serviceListener");
        this.auth.createUserWithEmailAndPassword(email, password)
                .addOnCompleteListener(this.activity, new EmailSignUpListener(this, documentId, email, password, serviceListener));
    }
}
