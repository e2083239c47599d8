/*
 * Lets the user choose between two flows: the personal button opens SignInActivity and the sign-up
 * button opens SignUpActivity. Neither closes this screen, so Back returns here.
 * BaseActivity.onCreate inflates the layout from getLayoutId before the listeners are attached.
 */
package com.ixtevik.mobponto.views.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixtevik.mobponto.R;
import com.ixtevik.mobponto.AppResources;

import java.util.HashMap;

public final class SignInForActivity extends BaseActivity {
    private HashMap viewCache;

    @Override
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
    public int getLayoutId() {
        return R.layout.activity_signin_for;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findView(AppResources.ViewIds.personalButton)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View it) {
                        startActivity(new Intent(SignInForActivity.this, SignInActivity.class));
                    }
                });
        findView(AppResources.ViewIds.signUpButton)
                .setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View it) {
                        startActivity(new Intent(SignInForActivity.this, SignUpActivity.class));
                    }
                });
    }
}
