/*
 * Runs an exam screen: it fetches questions for a product and sub-product, lists them, grades the
 * user's radio-button choices and, on a passing grade, reports the result to the server. Data
 * flows from loadPagerData into mExamBean, then bindDataToSuccessView hands its question list to
 * the adapter. The commit button drives commitAction, which calls getScore and then either closes
 * the screen or calls reportToServer. The two inner protocol classes do the network work: one
 * parses the question list and the other only sends the result.
 */
package com.dorroro.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorroro.R;
import com.dorroro.activities.ExamActivity;
import com.dorroro.activities.SuperAgentActivity;
import com.dorroro.adapters.ExamListAdapter;
import com.dorroro.base.BaseController;
import com.dorroro.base.BaseProtocal;
import com.dorroro.beans.ExamBean;
import com.dorroro.beans.UserBean;
import com.dorroro.utils.ToastUtils;
import com.dorroro.views.LoadingDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 功能介绍:  考试页面 View
 */
public class ExamController extends BaseController {

    /**
     * Sent unchanged as a request parameter both when loading questions and when reporting the
     * result.
     */
    private final String mProductIds;   //产品Id
    private final String mProductDIds; //产品子类Id
    private final ExamActivity mActivity;
    private final ExamQuestProtocol mExamQuestProtocol;
    private Button mBtnCommit;
    private ListView mLvExam;
    /**
     * Set by loadPagerData; the later binding and grading steps read item.examInfo from it without
     * a null check, so they rely on the load having succeeded.
     */
    private ExamBean mExamBean;
    private ExamListAdapter mAdapter;
    /**
     * Guards reportToServer against a second report while one is still in flight; the network
     * callbacks clear it again.
     */
    private boolean isCommit;
    /**
     * Shown when the commit button is pressed; each outcome path dismisses it, except a repeat tap
     * while a report is pending.
     */
    private LoadingDialog dialog;

    public ExamController(ExamActivity activity, String productIds, String productDIds) {
        super(activity);
        mProductIds = productIds;
        mProductDIds = productDIds;
        mActivity = activity;
        mExamQuestProtocol = new ExamQuestProtocol(activity);
        dialog = new LoadingDialog(mContext);
    }

    @Override
    public View initSuccessView() {
        // The views are kept in fields because bindDataToSuccessView and initEvent use them later.
        View view = mLayoutInflater.inflate(R.layout.activity_exam, null);
        mBtnCommit = (Button) view.findViewById(R.id.exam_activity_btn_commit);
        mLvExam = (ListView) view.findViewById(R.id.exam_activity_lv_exam);
        return view;
    }

    @Override
    protected View initPagerEmpty() {
        View view = mLayoutInflater.inflate(R.layout.content_pager_of_empty, null);
        TextView tvEmptyText = (TextView) view.findViewById(R.id.textView);
        tvEmptyText.setText("当前没有录入考试题！");
        return view;
    }

    /**
     * 功能描述:网络请求服务器，获取考试题
     *
     * @return int
     */
    @Override
    public int loadPagerData() {
        int code;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("productIds", mProductIds);
        params.put("productDIds", mProductDIds);
        try {
            mExamBean = mExamQuestProtocol.loadDataFromNetWork(params);
            // A null bean, a null item or an empty question list all give the empty page rather
            // than a failure; any exception thrown by the request or parsing gives the failure
            // state.
            if (mExamBean == null || mExamBean.item == null || mExamBean.item.examInfo.size() == 0) {
                code = STATE_PAGER_LOAD_EMPTY;
            } else {
                code = STATE_PAGER_LOAD_SUCCESS;
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = STATE_PAGER_LOAD_FAILED;
        }
        return code;
    }

    /**
     * 功能描述:控件绑定数据
     *
     * @return void
     */
    @Override
    public void bindDataToSuccessView() {
        // The adapter gets the same list object that getScore later indexes, so answer positions
        // line up with question positions.
        mBtnCommit.setEnabled(true);
        mAdapter = new ExamListAdapter(mActivity, mExamBean.item.examInfo);
        mLvExam.setAdapter(mAdapter);
    }

    /**
     * 功能描述:事件设置
     *
     * @return void
     */
    @Override
    public void initEvent() {
        mBtnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown before grading because commitAction decides whether to
                // dismiss it at once or after the server answers.
                dialog.freedomShow();
                commitAction();
            }
        });
    }

    /**
     * 功能描述:提交动作处理
     */
    private void commitAction() {
        final float score = getScore();
        // A score of exactly 80 passes; for example 8 right out of 10 gives 80 and is reported,
        // while 7 out of 10 gives 70 and closes the screen.
        if (score >= 80) {
            reportToServer(score);
        } else {
            dialog.dismiss();
            ToastUtils.showToast("对不起，你考试不及格！", mActivity);
            mActivity.finish();
        }
    }

    /**
     * 功能描述:评测分数
     *
     * @return float
     */
    private float getScore() {
        float allScore = 0f;
        if (mExamBean.item.examInfo.size() > 0) {
            int rightCount = 0;
            // The adapter's item views are read in order, and view i is graded against question i
            // in examInfo.
            ArrayList<View> views = mAdapter.getViews();
            for (int i = 0; i < views.size(); i++) {
                RadioGroup rg = (RadioGroup) views.get(i).findViewById(R.id.exam_activity_list_item_radio_group);
                int checkRadioButtonId = rg.getCheckedRadioButtonId();
                // A question with no choice returns -1 from the RadioGroup, which maps to index -1
                // and an empty answer, so it counts as wrong.
                int index = getSelectRadioButtonIndex(checkRadioButtonId);
                String answer = getUserAnswer(index);
                if (!TextUtils.isEmpty(answer)) {
                    if (mExamBean.item.examInfo.get(i).answer.equals(answer)) {
                        rightCount += 1;
                    }
                }
            }
            // The float casts keep the fraction from being truncated, so 2 right out of 3 gives
            // 66.67 rather than 0.
            allScore = (float) rightCount / (float) mExamBean.item.examInfo.size() * 100f;
        } else {
            allScore = 0;
        }
        return allScore;
    }

    /**
     * 功能描述:考试结果上传服务器
     *
     * @return void
     */
    private void reportToServer(float score) {
        if (!isCommit) {
            // Set before the request is sent, so a second tap during the call does nothing.
            isCommit = true;
            // 准备参数
            HashMap<String, String> params = new HashMap<>();
            params.put("sessionKey", UserBean.getInstance().getSessionKey());
            params.put("productDIds", mProductDIds);
            params.put("productIds", mProductIds);
            params.put("result", "1");
            //超级经纪人认证提交
            ExamReportProtocol examReportProtocol = new ExamReportProtocol(mContext);
            // The outcome arrives through the callback; success and failure both dismiss the
            // dialog and reset isCommit.
            examReportProtocol.executeAsyncNetworkToJson(params, "post",new BaseProtocal.NetworkCallback() {
                @Override
                public void onSuccess(String resultString) {
                    dialog.dismiss();
                    if (!TextUtils.isEmpty(resultString)) {
                        try {
                            JSONObject object = new JSONObject(resultString);
                            String code = object.getString("code");
                            // A top-level code of "0" means the server accepted the call; the
                            // nested result then chooses between passing and queueing.
                            if ("0".equals(code)) {
                                String result = object.getString("result");
                                if("0".equals(result)){
                                    //考试通过
                                    ToastUtils.showToast("考试通过",mContext);
                                    Intent intent = new Intent(mActivity, SuperAgentActivity.class);
                                    // The result code is set before finish so the calling screen
                                    // can see it, and the next screen is started from here.
                                    mActivity.setResult(Activity.RESULT_OK);
                                    mActivity.startActivity(intent);
                                    mActivity.finish();
                                }else if("1".equals(result)){
                                    //排队
                                    ToastUtils.showToast("正在排队",mContext);
                                    mActivity.finish();
                                }
                            } else {
                                // For any other code the server's msg is shown and the exam screen
                                // stays open, so the user can submit again.
                                String msg = object.getString("msg");
                                ToastUtils.showToast(msg, mContext);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.showToast("code：-1", mContext);
                        }
                    } else {
                        ToastUtils.showToast("code :[-101]", mContext);
                    }
                    // Reset after every response, including malformed or empty ones, so the button
                    // works again.
                    isCommit = false;
                }

                @Override
                public void onFails(IOException e) {
                    dialog.dismiss();
                    ToastUtils.showToast("上报考试结果失败！", mContext);
                    isCommit = false;
                }
            });
        }
    }

    /**
     * 功能描述:获取选择答案的索引值
     *
     * @param checkRadioButtonId
     * @return int
     */
    private int getSelectRadioButtonIndex(int checkRadioButtonId) {
        // Maps the four option button ids to positions 0 to 3; any other id, including the -1 for
        // no selection, gives -1.
        switch (checkRadioButtonId) {
            case R.id.exam_activity_list_item_txt_option_a:
                return 0;
            case R.id.exam_activity_list_item_txt_option_b:
                return 1;
            case R.id.exam_activity_list_item_txt_option_c:
                return 2;
            case R.id.exam_activity_list_item_txt_option_d:
                return 3;
            default:
                return -1;
        }
    }

    /**
     * 功能描述:获取选择答案
     *
     * @param index
     * @return String
     */
    private String getUserAnswer(int index) {
        // Turns a position into the letter compared with each question's answer field; an unknown
        // position gives an empty string, which getScore skips.
        switch (index) {
            case 0:
                return "A";
            case 1:
                return "B";
            case 2:
                return "C";
            case 3:
                return "D";
            default:
                return "";
        }
    }

    /**
     * 功能描述 : 与服务器交互类
     */
    private class ExamQuestProtocol extends BaseProtocal<ExamBean> {
        public ExamQuestProtocol(Context context) {
            super(context);
        }

        @Override
        public String protocalUrl() {
            return "https://www.shop.example/api/exam/getExamInfo";
        }

        @Override
        public ExamBean processJson(String jsonString) {
            // Parses the whole response into ExamBean with the shared Gson instance from the base
            // class.
            return mGson.fromJson(jsonString, ExamBean.class);
        }

    }

    /**
     * Used only to post the exam result; the reply is read as a raw string in the callback.
     */
    private class ExamReportProtocol extends BaseProtocal {

        public ExamReportProtocol(Context context) {
            super(context);
        }

        @Override
        public String protocalUrl() {
            return "https://www.shop.example/api/exam/saveExamResult";
        }

        @Override
        public Object processJson(String jsonString) {
            // Returns null because the caller reads the raw response string and never uses the
            // parsed value.
            return null;
        }
    }
}
