package net.obrarix.ui;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import net.obrarix.R;

import org.androidannotations.api.b_2;

public final class BaseActivity_
    extends BaseActivity
    implements org.androidannotations.api.d.a, org.androidannotations.api.d.b
{

    private final org.androidannotations.api.d.c onViewChangedNotifier_ = new org.androidannotations.api.d.c();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        org.androidannotations.api.d.c previousNotifier = org.androidannotations.api.d.c.a(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        org.androidannotations.api.d.c.a(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        org.androidannotations.api.d.c.a((org.androidannotations.api.d.b) this);
    }

    @Override
    public final void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.a(((org.androidannotations.api.d.a) this));
    }

    @Override
    public final void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.a(((org.androidannotations.api.d.a) this));
    }

    @Override
    public final void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.a(((org.androidannotations.api.d.a) this));
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Very old SDKs do not dispatch onBackPressed by themselves
        if (b_2.a() < 5 && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void a(org.androidannotations.api.d.a hasViews) {
        toolbar = ((Toolbar) hasViews.findViewById(R.id.toolbar));
        applyToolbarColor();
    }

}
