/*
 * Shows the album screen by inflating its layout and handing the view, host activity and host
 * callback to an AlbumFragmentModel that does the real work; the fragment itself only forwards
 * onResume and turns clicked view ids into model calls. The callback is captured in onAttach,
 * which the fragment lifecycle runs before onCreateView. So it is already set when the model is
 * built, or left null when the activity does not implement IfragCallBack.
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
import com.model.AlbumFragmentModel;
import com.utils.LogUtils;
import com.utils.enums.ListSelectMode;
import com.utils.interfaces.IfragCallBack;

public class AlbumFragment extends BaseFragment implements IfragCallBack {
    private static final String TAG = "AlbumFragment";
    private PullToRefreshGridView refresh_gridview;
    private Activity mActivity;
    /**
     * Created anew in each onCreateView; onResume and process use it, so both assume the view has
     * already been created.
     */
    private AlbumFragmentModel mAlbumFragmentModel;
    private IfragCallBack mIfragCallBack;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        View view = inflater.inflate(R.layout.fragment_album, container, false);
        //初始化mvc操作
        mAlbumFragmentModel = new AlbumFragmentModel(mActivity, mIfragCallBack, view);
        mAlbumFragmentModel.init();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        mAlbumFragmentModel.onResume();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            //获得注册的回调对象
            mIfragCallBack = (IfragCallBack) activity;
        } catch (Exception e) {
            // A failed cast is only logged, so the model is later constructed with a null
            // callback.
            LogUtils.e(TAG, e.toString());
        }
    }

    /**
     * Dispatches an action by the id of the view that triggered it.
     *
     * @param id
     */
    @Override
    public void process(int id) {
        // Ids other than these four are ignored; the two mode ids switch the model between
        // selection mode and normal listing.
        switch (id) {
            case R.id.tv_selectall:
                mAlbumFragmentModel.setSelectAll();
                break;
            case R.id.tv_select:
                mAlbumFragmentModel.setMode(ListSelectMode.SELECT);
                break;
            case R.id.tv_exit:
                mAlbumFragmentModel.setMode(ListSelectMode.NORMAL);
                break;
            case R.id.btn_delect:
                mAlbumFragmentModel.deletePhotoMsgs();
                break;
            default:
                break;
        }
    }
}
