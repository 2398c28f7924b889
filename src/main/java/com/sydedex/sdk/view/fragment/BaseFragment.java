/*
 * Base for lazily loaded fragments: each visibility-hint change records userVisible, and becoming
 * visible calls the subclass's loadData. Both subclasses guard loadData themselves, so repeated or
 * early calls do nothing.
 */
package com.sydedex.sdk.view.fragment;

import android.support.v4.app.Fragment;
import android.view.View;

public abstract class BaseFragment extends Fragment {
    public boolean userVisible;//fragment是否可见
    public abstract void loadData();//执行加载数据
    public View rootView;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            userVisible = true;
            onUserVisible();
        } else {
            userVisible = false;
            onUserInvisible();
        }
    }

    private void onUserVisible() {
        loadData();
    }

    private void onUserInvisible() {}

    /**
     * Works only after a subclass has set rootView; the return type is inferred from the caller.
     */
    protected <T extends View> T findView(int id) {
        return rootView.findViewById(id);
    }
}
