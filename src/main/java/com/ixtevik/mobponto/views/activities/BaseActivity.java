/*
 * Abstract base for activities: onCreate inflates whatever layout a subclass returns from
 * getLayoutId, findView memoizes findViewById results in a map keyed by id, and choosing the
 * toolbar home item closes the activity.
 */
package com.ixtevik.mobponto.views.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;

import java.util.HashMap;

public abstract class BaseActivity extends AppCompatActivity {
    private HashMap viewCache;

    public abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set here, so a subclass must call super.onCreate before any findView call.
        setContentView(getLayoutId());
    }

    // Looks up a view by id, caching the result
    public View findView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View cachedView = (View) viewCache.get(id);
        // A null lookup is stored too, but get then returns null again, so missing ids are looked
        // up on every call.
        if (cachedView == null) {
            cachedView = findViewById(id);
            viewCache.put(id, cachedView);
        }
        return cachedView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null && item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
