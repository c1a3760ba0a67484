/*
 * Shows a news list screen. onCreateView inflates the layout, finds the header controls and the
 * pull-to-refresh list, registers this fragment as their click listener, then hands the list to a
 * NewsFragmentModel and initializes it. Every click lands in onClick. The edit and cancel controls
 * switch between select and normal modes through setMode, which updates the controls and forwards
 * the mode to the model. The delete button asks the model to delete.
 */
package com.quarevex;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.BaseFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenmelia.CommActivity;
import com.zenmelia.R;
import com.model.NewsFragmentModel;
import com.utils.enums.ListSelectMode;
import com.utils.interfaces.ISelectMode;
import com.utils.interfaces.IfragCallBack;

import java.util.HashSet;

public class NewsFragment extends BaseFragment implements IfragCallBack,ISelectMode {

    private static final String TAG = "NewsFragment";
    private NewsFragmentModel mNewsFragmentModel;
    private Activity mActivity;

    private View mView;
    private ImageView image_back;
    private TextView tv_edit;
    private TextView tv_cancel;
    private Button btn_news_delete;
    private PullToRefreshListView pullToRefreshListView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        mView = inflater.inflate(R.layout.fragment_news, container, false);
        mActivity = getActivity();
        // findViewById must run first, because setListener and the model constructor read the view
        // fields it fills and would get nulls otherwise.
        findViewById();
        setListener();
        mNewsFragmentModel = new NewsFragmentModel(mActivity, this,pullToRefreshListView);
        mNewsFragmentModel.init();
        return mView;
    }

    /**
     * Looks up the ids inside mView, so it only works after inflation has set mView.
     */
    private void findViewById() {
        pullToRefreshListView = (PullToRefreshListView) mView.findViewById(R.id.listview);
        image_back = (ImageView) mView.findViewById(R.id.image_back);
        tv_edit = (TextView) mView.findViewById(R.id.tv_edit);
        tv_cancel = (TextView) mView.findViewById(R.id.tv_cancel);
        btn_news_delete = (Button) mView.findViewById(R.id.btn_news_delete);
    }

    private void setListener() {
        // Every control gets the same listener, so all four clicks are told apart by view id in
        // onClick.
        image_back.setOnClickListener(this);
        tv_edit.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        btn_news_delete.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * The fragment leaves the selection and the list refresh to the model and does not change the
     * mode after deleting.
     */
    private void deleteNews(){
        mNewsFragmentModel.deletNews();
    }

    @Override
    public void accepteBaiDuMessage(String baiduMessage){
        super.accepteBaiDuMessage(baiduMessage);
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first. Ids not listed fall through to default and do
        // nothing here.
        super.onClick(v);
        switch (v.getId()) {
            // If the host activity does not implement IfragCallBack, the back click is ignored.
            case R.id.image_back:
                // notify the host activity that the back button was pressed
                if (mActivity instanceof IfragCallBack)
                    ((IfragCallBack) mActivity).process(CommActivity.BACK_PRESS);
                break;
            case R.id.tv_cancel:
             setMode(ListSelectMode.NORMAL);
                break;
            case R.id.tv_edit:
                setMode(ListSelectMode.SELECT);
                break;
            case R.id.btn_news_delete:
                deleteNews();
                break;
            default:
                break;
        }
    }

    @Override
    public void process(int controlType) {

    }

    @Override
    public void setMode(ListSelectMode listSelectMode){

        // SELECT shows cancel and delete and hides edit. NORMAL does the reverse. Any other value
        // leaves the controls as they are.
        if (listSelectMode == ListSelectMode.SELECT){
            tv_cancel.setVisibility(View.VISIBLE);
            tv_edit.setVisibility(View.GONE);
            btn_news_delete.setVisibility(View.VISIBLE);

        }else if (listSelectMode == ListSelectMode.NORMAL){

            tv_cancel.setVisibility(View.GONE);
            tv_edit.setVisibility(View.VISIBLE);
            btn_news_delete.setVisibility(View.GONE);
        }
        // The model gets the mode in every case, so it must already exist; setMode is only usable
        // after onCreateView.
        mNewsFragmentModel.setMode(listSelectMode);
    }
    @Override
    public ListSelectMode getMode(){
        return null;
    }

    @Override
    public HashSet getSelectHashSet(){
        return null;
    }

    @Override
    public void setSelectHashSet(HashSet hashSet){

    }
}
