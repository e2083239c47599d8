/*
 * Runs a paged tutorial and, at its end, lets the user create a company. onCreate starts an
 * asynchronous user fetch, builds a TutorialPagerAdapter from three parallel resource arrays, and
 * wires it to a ViewPager and a CircleIndicator. It then attaches three button handlers: Next
 * advances a page or finishes past the last title, Cancel recycles the images and finishes, and
 * Continue may first commit a company-creation batch. All views are resolved through findView's
 * id-keyed cache.
 */
package com.ixtevik.mobponto.views.activities;

import android.app.Activity;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.WriteBatch;
import com.ixtevik.mobponto.R;
import com.ixtevik.mobponto.AppResources;
import com.ixtevik.mobponto.adapter.TutorialPagerAdapter;
import com.ixtevik.mobponto.data.firestore.CompanyRepository;
import com.ixtevik.mobponto.data.firestore.ResultCallback;
import com.ixtevik.mobponto.data.firestore.UserRepository;
import com.ixtevik.mobponto.models.UserProfile;
import com.ixtevik.mobponto.preferences.AppPreferences;

import java.util.HashMap;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import me.relex.circleindicator.CircleIndicator;

public final class ForYourCompanyActivity extends Activity {
    /**
     * Supplies both the Firestore instance that resolves the user path and the fetch that fills
     * user.
     */
    private final UserRepository userRepository = new UserRepository();
    private UserProfile user;
    /**
     * Created lazily by findView; boxed view ids map to views.
     */
    private HashMap viewCache;

    /**
     * Returns an unbounded page index; for example, from page 1 with offset 1 it returns 2.
     * Callers compare it with the page count.
     */
    private int offsetCurrentPage(int offset) {
        ViewPager viewPager = (ViewPager) findView(AppResources.ViewIds.viewPager);
        return viewPager.getCurrentItem() + offset;
    }

    // Looks up a view by id, caching the result
    public View findView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View cachedView = (View) viewCache.get(id);
        if (cachedView == null) {
            cachedView = findViewById(id);
            viewCache.put(id, cachedView);
        }
        return cachedView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_for_your_company);
        // The user load is asynchronous; user stays null until it returns, and continue does
        // nothing but finish while it is null.
        DocumentReference userReference = userRepository.getFirestore().document(AppPreferences.getUserReference(this));
        userRepository.fetchUser(userReference, new ResultCallback<UserProfile>() {
            @Override
            public void onResult(UserProfile result) {
                // A null result leaves any earlier user in place.
                if (result != null) {
                    user = result;
                }
            }
        });
        final String[] titleArray = getResources().getStringArray(R.array.for_your_company_title_array);
        final String[] descriptionArray = getResources().getStringArray(R.array.for_your_company_description_array);
        // This TypedArray is recycled only by the Cancel and Continue handlers.
        final TypedArray imagesArray = getResources().obtainTypedArray(R.array.for_your_company_images_array);
        Button buttonTutorialNext = (Button) findView(AppResources.ViewIds.buttonTutorialNext);
        Button buttonTutorialContinue = (Button) findView(AppResources.ViewIds.buttonTutorialContinue);
        final TutorialPagerAdapter tutorialPagerAdapter = new TutorialPagerAdapter(
                this,
                titleArray,
                imagesArray,
                descriptionArray,
                buttonTutorialNext,
                buttonTutorialContinue);
        ViewPager viewPager = (ViewPager) findView(AppResources.ViewIds.viewPager);
        viewPager.setAdapter(tutorialPagerAdapter);
        CircleIndicator indicator = (CircleIndicator) findView(AppResources.ViewIds.indicator);
        // The indicator follows the same cached pager instance that holds the adapter.
        indicator.setViewPager((ViewPager) findView(AppResources.ViewIds.viewPager));
        ((ViewPager) findView(AppResources.ViewIds.viewPager)).addOnPageChangeListener(tutorialPagerAdapter);
        findView(AppResources.ViewIds.buttonTutorialCancel)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View it) {
                        imagesArray.recycle();
                        finish();
                    }
                });
        findView(AppResources.ViewIds.buttonTutorialNext)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View it) {
                        // The title count is the page count. With 3 titles on index 2, next is 3,
                        // which is not below 3, so the activity finishes instead of paging.
                        int next = offsetCurrentPage(1);
                        if (next < titleArray.length) {
                            ViewPager viewPager = (ViewPager) findView(AppResources.ViewIds.viewPager);
                            viewPager.setCurrentItem(next);
                        } else {
                            finish();
                        }
                    }
                });
        findView(AppResources.ViewIds.buttonTutorialContinue)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View it) {
                        imagesArray.recycle();
                        // If the fetch has not returned yet, no company is created and the handler
                        // falls through to finish.
                        if (user != null) {
                            List<DocumentReference> jobs = user.getJobs();
                            if (jobs != null) {
                                // Two or more jobs block creation with a toast; a user with 0 or 1
                                // job goes on to createCompany.
                                if (jobs.size() >= 2) {
                                    Toast.makeText(ForYourCompanyActivity.this,
                                            getString(R.string.error_not_allowed_more_than_two_companies),
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    // The Firebase Auth uid and the stored employee name are
                                    // passed along with the loaded profile.
                                    String userId = FirebaseAuth.getInstance().getUid();
                                    String name = AppPreferences.getEmployeeName(ForYourCompanyActivity.this);
                                    CompanyRepository companyRepo = new CompanyRepository(ForYourCompanyActivity.this);
                                    // createCompany hands back a WriteBatch through the callback.
                                    // A null batch commits nothing and shows no toast.
                                    companyRepo.createCompany(ForYourCompanyActivity.this, userId, name, user,
                                            new Function1<WriteBatch, Unit>() {
                                                @Override
                                                public Unit invoke(WriteBatch batch) {
                                                    Task<Void> task;
                                                    if (batch != null) {
                                                        task = batch.commit();
                                                        if (task != null) {
                                                            // Success and failure listeners are chained on the
                                                            // commit task, and each shows a short toast.
                                                            task = task.addOnSuccessListener(new OnSuccessListener<Void>() {
                                                                @Override
                                                                public final void onSuccess(Void it) {
                                                                    Toast.makeText(ForYourCompanyActivity.this,
                                                                            getString(R.string.company_created_successfully),
                                                                            Toast.LENGTH_SHORT).show();
                                                                }
                                                            });
                                                            if (task != null) {
                                                                task.addOnFailureListener(new OnFailureListener() {
                                                                    @Override
                                                                    public final void onFailure(Exception it) {
                                                                        Toast.makeText(ForYourCompanyActivity.this,
                                                                                getString(R.string.error_default),
                                                                                Toast.LENGTH_SHORT).show();
                                                                    }
                                                                });
                                                            }
                                                        }
                                                    }
                                                    return Unit.INSTANCE;
                                                }
                                            });
                                }
                            }
                        }
                        // Reached in every branch, right after createCompany is called, without
                        // waiting for the batch callback or the commit result.
                        finish();
                    }
                });
    }
}
