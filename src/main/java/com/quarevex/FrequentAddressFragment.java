/*
 * Shows the list of frequent addresses and lets the user switch it between a normal mode and a
 * select mode in which a delete button appears. onCreateView inflates the layout, binds the header
 * views and their click handler, and only then builds FrequentAddressModel, calling its init. The
 * model gets this fragment as its ISelectMode along with the bound ListView. The right header text
 * toggles the mode through switchMode and setMode, which update the header and forward the mode to
 * the model. The delete button and the resume event also go to the model, and the left image asks
 * the host activity to go back.
 */
package com.quarevex;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.base.BaseFragment;
import com.zenmelia.CommActivity;
import com.zenmelia.R;
import com.model.FrequentAddressModel;
import com.utils.enums.ListSelectMode;
import com.utils.interfaces.ISelectMode;
import com.utils.interfaces.IfragCallBack;

import java.util.HashSet;

public class FrequentAddressFragment extends BaseFragment implements View.OnClickListener,ISelectMode {
    private static final String TAG = "FrequentAddressFragment";
    /**
     * Assigned in onAttach only when the host activity implements IfragCallBack; if the cast
     * fails, the exception is printed and this stays null.
     */
    private IfragCallBack mIfragCallBack;
    private Activity mActivity;
    private View mView;
    private ListView listview;
    private FrequentAddressModel<ListView> mFrequentAddressModel;
    /**
     * true=正在加载中
     */
    private boolean isLoading = false;
    /**
     * Changed only by switchMode; setMode updates the views and the model but leaves this field as
     * it was.
     */
    private ListSelectMode mCurrentMode = ListSelectMode.NORMAL;
    private ImageView left_img;
    private TextView right_tv;
    private Button delete_address;

    public FrequentAddressFragment() {
    }

    /**
     * 获取该Fragment对象
     * @return 该Fragment对象
     */
    public  static FrequentAddressFragment newInstance(Bundle bundle){
        FrequentAddressFragment f=new FrequentAddressFragment();
        f.setArguments(bundle);
        return  f;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView=inflater.inflate(R.layout.fragment_frequent_address, container, false);
        mActivity=getActivity();
        // Must run before the model is built, because findViewById is what assigns listview, and
        // the model receives listview.
        init();
        mFrequentAddressModel=new FrequentAddressModel<>(mActivity,this,listview);
        mFrequentAddressModel.init();
        return mView;
    }

    /**
     * 统一的初始化
     */
    private void init() {
        findViewById();
        setListener();
    }

    /**
     * ID查找对象
     */
    private void findViewById() {
        listview= (ListView) mView.findViewById(R.id.listview);
        left_img=(ImageView)mView.findViewById(R.id.left_img);
        right_tv=(TextView) mView.findViewById(R.id.right_tv);
        delete_address=(Button) mView.findViewById(R.id.delete_address);
    }

    /**
     * 设置事件监听
     */
    private void setListener() {
        left_img.setOnClickListener(this);
        right_tv.setOnClickListener(this);
        delete_address.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        mFrequentAddressModel.onResume();
    }

    /**
     * Flips the mode and applies it. From NORMAL a tap gives SELECT, which shows the delete button
     * and the label 取消; a second tap gives NORMAL, which hides the button and shows 管理.
     */
    private void switchMode()
    {
        if(mCurrentMode== ListSelectMode.NORMAL)
        {
            mCurrentMode=ListSelectMode.SELECT;
        }
        else{
            mCurrentMode=ListSelectMode.NORMAL;
        }
        setMode(mCurrentMode);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mIfragCallBack = (IfragCallBack) activity;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId())
        {
            case R.id.left_img:mIfragCallBack.process(CommActivity.BACK_PRESS);break;
            case R.id.right_tv:switchMode();break;
            case R.id.delete_address:mFrequentAddressModel.deleteAddress();break;
        }
    }

    /**
     * Only SELECT and NORMAL change the views; any other value leaves them as they are but is
     * still passed to the model.
     */
    @Override
    public void setMode(ListSelectMode listSelectMode) {
        if(listSelectMode== ListSelectMode.SELECT)
        {
            delete_address.setVisibility(View.VISIBLE);
            right_tv.setText("取消");
        }
        else if(listSelectMode== ListSelectMode.NORMAL)
        {
            delete_address.setVisibility(View.GONE);
            right_tv.setText("管理");
        }
        mFrequentAddressModel.setMode(listSelectMode);
    }

    @Override
    public ListSelectMode getMode() {
        return null;
    }

    @Override
    public HashSet getSelectHashSet() {
        return null;
    }

    @Override
    public void setSelectHashSet(HashSet hashSet) {

    }
}
