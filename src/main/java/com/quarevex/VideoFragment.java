/*
 * Shows a pull-to-refresh grid and hands all list work to a VideoFragmentModel built over that
 * grid. The host activity is cast to IfragCallBack on attach. The fragment also implements that
 * interface, so a caller can forward toolbar click ids into process, which turns each id into a
 * select-all, mode change or delete call on the model. The model exists only after onCreateView,
 * so onResume and process depend on the view having been created first.
 */
package com.quarevex;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.base.BaseFragment;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.zenmelia.R;
import com.model.VideoFragmentModel;
import com.utils.enums.ListSelectMode;
import com.utils.interfaces.IfragCallBack;

public class VideoFragment extends BaseFragment implements IfragCallBack {
    private static final String TAG = "VideoFragment";

    private Activity mActivity = null;
    private IfragCallBack mIfragCallBack;
    private VideoFragmentModel mVideoFragmentModel;
    private PullToRefreshGridView mPullToRefreshGridView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the activity does not implement IfragCallBack, the cast exception is caught and
            // printed and the field stays null.
            mIfragCallBack = (IfragCallBack) activity;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        View view = inflater.inflate(R.layout.fragment_video_2, container, false);
        findViewById(view);
        // The grid must be looked up before this line, because the model is built with it and init
        // runs straight away.
        mVideoFragmentModel = new VideoFragmentModel(mActivity, mPullToRefreshGridView);
        mVideoFragmentModel.init();
        return view;
    }

    private void findViewById(View view) {
        mPullToRefreshGridView = (PullToRefreshGridView) view.findViewById(R.id.list_grid);
    }

    @Override
    public void onResume() {
        super.onResume();
        mVideoFragmentModel.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void process(int id) {
        // An id not listed here falls to default and is ignored.
        switch (id) {
            case R.id.tv_selectall:
                mVideoFragmentModel.setSelectAll();
                break;
            case R.id.tv_select:
                mVideoFragmentModel.setMode(ListSelectMode.SELECT);
                break;
            case R.id.tv_exit:
                mVideoFragmentModel.setMode(ListSelectMode.NORMAL);
                break;
            case R.id.btn_delect:
                mVideoFragmentModel.deleteShakeVideo();
                break;
            default:
                break;
        }

    }
}
