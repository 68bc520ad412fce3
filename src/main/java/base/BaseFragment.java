package base;

// Base of the app's fragments: only adds an application-context accessor that still works after detach.

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.huafu.doraemon.MainActivity;

public abstract class BaseFragment extends Fragment {

    protected Context getAppContext() {
        Context c = getContext();
        return c != null ? c.getApplicationContext() : MainActivity.appContext;
    }
}
