/*
 * Drives a course page: it loads a course's items and comments over the network, shows the video
 * items as a row of radio buttons above a comment list, and lets the user play or download videos,
 * like comments, and post questions or replies. loadPagerData fetches the data into courseBean and
 * initSuccessView inflates the views. bindDataToSuccessView and initEvent then fill and wire those
 * views, so both rely on courseBean and on the views made earlier. The shared flag questOrAnswer
 * decides whether the send button posts a new question or an answer to the comment at
 * answerPosition. Tapping reply on a comment sets it, and hiding the keyboard clears it.
 */
package com.dorroro.controller;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorroro.R;
import com.dorroro.activities.DownLoadActivity;
import com.dorroro.activities.VideoPlayingActivity;
import com.dorroro.adapters.CommentAdapter;
import com.dorroro.base.BaseController;
import com.dorroro.base.BaseProtocal;
import com.dorroro.base.MyApplication;
import com.dorroro.beans.AnswerBean;
import com.dorroro.beans.CommentBean;
import com.dorroro.beans.CourseBean;
import com.dorroro.beans.DataBean;
import com.dorroro.beans.UserBean;
import com.dorroro.protocal.CourseProtocol;
import com.dorroro.protocal.GeneralProtocol;
import com.dorroro.utils.LogUtils;
import com.dorroro.utils.StringUtils;
import com.dorroro.utils.ToastUtils;
import com.dorroro.views.KeyboardLayout;
import com.dorroro.views.LoadingDialog;

import io.vov.vitamio.ThumbnailUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseController extends BaseController implements KeyboardLayout.OnKeybordChangedListener {
    private ListView mCourseList;

    /**
     * Maps each radio button's position in rgVideo to the index of its item in
     * courseBean.getItems(). initVideoSelectView fills it, and the play button and the group's
     * listener read it.
     */
    private ArrayList<Integer> videoIndexArray;

    private CommentAdapter mCommentAdapter;

    private EditText  mAskQuestions;

    /**
     * Adapter position of the comment being answered. It is -1 until a reply button is tapped and
     * only has meaning while questOrAnswer is true.
     */
    private int answerPosition = -1;
    /**
     * False means the input posts a new question; true means it answers the comment at
     * answerPosition.
     */
    private boolean questOrAnswer = false;

    private CourseBean courseBean;
    private String productIds;
    private String productDIds;

    private ImageView imgPoster;
    private ImageView imgPlay;
    private RadioGroup rgVideo;

    private TextView txtDownLoad;
    private TextView txtQuesSize;

    private ImageView commitAsk;

    private CourseProtocol protocol;
    private View.OnClickListener commentListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The adapter puts the comment's position in the view tag, and it is unboxed here from
            // an Integer.
            answerPosition = (int) v.getTag();
            questOrAnswer = true;
            mAskQuestions.setHint(mContext.getResources().getString(R.string.string_ask_questions_2));
            commitAsk.setImageResource(R.drawable.course_fragment_commit_btn_selector);
            // toggleSoftInput flips the keyboard state, so it is called only while the keyboard is
            // known to be hidden; calling it while the keyboard is shown would close it instead.
            if (!isShowKeyboard) {
                InputMethodManager imm = (InputMethodManager) MyApplication.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    };
    private LoadingDialog mLoadingDialog;
    private View.OnClickListener zanListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final String finalType;
            // The tag carries the comment's adapter position. The tapped view is the like icon
            // itself, so it can be updated directly on success.
            int position = (int) v.getTag();
            final ImageView image = (ImageView) v;
            final CommentBean item = mCommentAdapter.getItem(position);
            if (item == null) return;
            // The request asks for the opposite of the current state: an item marked "1" sends
            // type "0", and any other value sends "1".
            if ("1".equals(item.getIsPraise())) {
                finalType = "0";
            } else {
                finalType = "1";
            }

            String url = "https://www.shop-api.example/api/product/saveSetPraise";
            final GeneralProtocol praiseProtocol = new GeneralProtocol(mContext, url);
            HashMap<String, String> params = new HashMap<>();
            params.put("sessionKey", UserBean.getInstance().getSessionKey());
            params.put("productIds", productIds);
            params.put("type", finalType);
            params.put("msgId", item.getMsgId());
            praiseProtocol.executeAsyncNetworkToJson(params, "post", new BaseProtocal.NetworkCallback() {
                @Override
                public void onSuccess(String jsonString) {
                    try {
                        JSONObject json = new JSONObject(jsonString);
                        String code = json.getString("code");
                        String msg = json.getString("msg");
                        // Icon and bean change only when the server returns code "0", so any other
                        // outcome leaves the shown state as it was. Codes "-1" and "2" hand the
                        // server message to relogin, and other codes pass without a message.
                        if (code.equals("0")) {
                            if ("0".equals(finalType)) {
                                image.setImageResource(R.mipmap.zan);
                                item.setIsPraise("0");
                                ToastUtils.showToast("取消点赞成功", mContext);
                            } else {
                                image.setImageResource(R.mipmap.zan_on);
                                item.setIsPraise("1");
                                ToastUtils.showToast("点赞成功", mContext);
                            }
                        } else {
                            if (code.equals("-1") || code.equals("2")) {
                                praiseProtocol.relogin(msg);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if ("0".equals(finalType)) {
                            ToastUtils.showToast("取消点赞失败", mContext);
                        } else {
                            ToastUtils.showToast("点赞失败", mContext);
                        }
                    }
                }

                @Override
                public void onFails(IOException e) {
                    if ("0".equals(finalType)) {
                        ToastUtils.showToast("取消点赞失败", mContext);
                    } else {
                        ToastUtils.showToast("点赞失败", mContext);
                    }
                }
            });
        }
    };

    /**
     * ids and dIds are kept as given and sent with every page load. ids is also sent with likes,
     * questions and answers.
     */
    public CourseController(Context context, String ids, String dIds) {
        super(context);
        productIds = ids;
        productDIds = dIds;
        protocol = new CourseProtocol(context);
        videoIndexArray = new ArrayList<>();
        mLoadingDialog = new LoadingDialog(context);
    }

    /**
     * Root view, kept so initEvent can register the keyboard listener on it.
     */
    private KeyboardLayout rootView;

    @Override
    public View initSuccessView() {
        // The layout's root must be a KeyboardLayout, or this cast fails.
        rootView = (KeyboardLayout) mLayoutInflater.inflate(R.layout.fragment_course, null, false);

        mCourseList = (ListView) rootView.findViewById(R.id.fragment_course_list_view);
        mAskQuestions = (EditText) rootView.findViewById(R.id.fragment_course_ed_comment);

        // The input takes focus as soon as the view is built.
        mAskQuestions.setFocusableInTouchMode(true);
        mAskQuestions.requestFocus();

        commitAsk = (ImageView) rootView.findViewById(R.id.fragment_course_imgbtn_comment);
        // Starts with the question icon. commentListener and onChanged switch between this icon
        // and the reply icon.
        commitAsk.setImageResource(R.drawable.course_fragment_question_btn_selector);

        View headView = mLayoutInflater.inflate(R.layout.controller_course_head_view, null);

        imgPoster = (ImageView) headView.findViewById(R.id.fragment_course_video_poster);
        imgPlay = (ImageView) headView.findViewById(R.id.fragment_course_img_play);
        rgVideo = (RadioGroup) headView.findViewById(R.id.fragment_course_video_radio_group);
        txtDownLoad = (TextView) headView.findViewById(R.id.course_fragment_txt_download);
        txtQuesSize = (TextView) headView.findViewById(R.id.questions_size_tv);

        // The header is added before any adapter is set, which addHeaderView requires on older
        // Android versions.
        mCourseList.addHeaderView(headView);

        return rootView;
    }

    @Override
    public int loadPagerData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("productIds", productIds);
        params.put("productDIds", productDIds);
        // sessionKey is sent only when the user has one, so the page can also load while signed
        // out.
        if (!TextUtils.isEmpty(UserBean.getInstance().getSessionKey())) {
            params.put("sessionKey", UserBean.getInstance().getSessionKey());
        }

        int result;
        try {
            courseBean = protocol.loadDataFromNetWork(params);
            // A null bean, a null item list or zero items all count as empty. Any exception from
            // the request or from parsing gives the failed state.
            if (courseBean == null || courseBean.getItems() == null || courseBean.getItems().size() < 1) {
                result = STATE_PAGER_LOAD_EMPTY;
            } else {
                result = STATE_PAGER_LOAD_SUCCESS;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = STATE_PAGER_LOAD_FAILED;
        }
        return result;
    }

    private void getPoster(String path) {
        new AsyncTask<String, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(String... params) {
                // Making the thumbnail reads the remote video, so it runs on the background
                // thread; onPostExecute then sets the image on the UI thread.
                return ThumbnailUtils.createVideoThumbnail(mContext, params[0], 2);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                // A null thumbnail leaves the poster already shown in place.
                if (bitmap != null) {
                    imgPoster.setImageBitmap(bitmap);
                }
            }
        }.execute(path);
    }

    @Override
    public void bindDataToSuccessView() {
        super.bindDataToSuccessView();
        // Must run before the poster lookup, because it fills videoIndexArray.
        initVideoSelectView(courseBean.getItems());
        if (videoIndexArray.size() > 0) {
            // The poster comes from the first video item, not the first item. With item types
            // [0,1,1], videoIndexArray is [1,2] and item 1 is used.
            DataBean item = courseBean.getItems().get(videoIndexArray.get(0));
            if (!TextUtils.isEmpty(item.getUrl())) {
                String path = "https://www.shop-api.example" + item.getUrl();
                getPoster(path);
            }
        } else {
            imgPoster.setImageResource(R.mipmap.video_);
            imgPlay.setVisibility(View.GONE);
        }

        // The count is written only when comments exist, but the adapter is still built from that
        // possibly null list.
        if (courseBean.getComments() != null) {
            txtQuesSize.setText("（" + courseBean.getComments().size() + "）");
        }
        mCommentAdapter = new CommentAdapter(mContext, courseBean.getComments(), commentListener, zanListener);
        mCourseList.setAdapter(mCommentAdapter);
    }

    @Override
    public void initEvent() {
        super.initEvent();
        rootView.setOnKeybordChangedListener(this);

        commitAsk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text is rejected with a message that depends on the mode. Otherwise
                // commentAction picks the endpoint.
                String s = mAskQuestions.getText().toString();
                if (StringUtils.isEmpty(s) && !questOrAnswer) {
                    ToastUtils.showToast("问题不能为空", mContext);
                } else if (StringUtils.isEmpty(s) && questOrAnswer) {
                    ToastUtils.showToast("回复不能为空", mContext);
                } else {
                    commentAction(s);
                }
            }
        });

        txtDownLoad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<DataBean> item = courseBean.getItems();
                Intent intent = new Intent(mContext, DownLoadActivity.class);

                // The whole item list is passed, non-video items included.
                intent.putExtra("item", item);

                mContext.startActivity(intent);
            }
        });

        imgPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // index is the button's position in the group, not the item index; videoIndexArray
                // converts one to the other.
                int index = getRadioGroupCheckedIndex(rgVideo);
                if (index == -1) {
                    if (videoIndexArray.size() <= 0) {
                        ToastUtils.showToast("没有视频资源", mContext);
                        return;
                    } else {
                        index = 0;
                        // checking the first video plays it, through the group's listener
                        ((RadioButton) rgVideo.getChildAt(index)).setChecked(true);
                        // Returning here avoids a second launch, because the checked-change
                        // listener has already started playback.
                        return;
                    }
                }
                // When a button is already checked, checking it again does not fire the listener.
                // This path therefore replays the selected video directly and refreshes the poster
                // from it.
                if (courseBean.getItems() != null && courseBean.getItems().size() > 0) {
                    DataBean item = courseBean.getItems().get(videoIndexArray.get(index));
                    // Only type "1" items get buttons, so this check holds for every index taken
                    // from videoIndexArray.
                    if ("1".equals(item.getType())) {
                        String videoPath = "https://www.shop-api.example" + item.getUrl();
                        LogUtils.d("videoPath", videoPath);
                        if (TextUtils.isEmpty(videoPath)) {
                            ToastUtils.showToast("没有资源路径！", getContext());
                        } else {
                            Intent intent = new Intent(getContext(), VideoPlayingActivity.class);
                            intent.putExtra("url", videoPath);
                            mContext.startActivity(intent);
                            getPoster(videoPath);
                        }
                    }
                } else {
                    ToastUtils.showToast("没有资源路径！", getContext());
                }

            }
        });
        // Each new selection opens the player at once and updates the poster from that video.
        rgVideo.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The index is -1 when the group is cleared, and that case does nothing.
                int checkedIndex = getRadioGroupCheckedIndex(rgVideo);

                if (checkedIndex != -1) {
                    DataBean item = courseBean.getItems().get(videoIndexArray.get(checkedIndex));
                    String videoPath = "https://www.shop-api.example" + item.getUrl();
                    if (TextUtils.isEmpty(videoPath)) {
                        ToastUtils.showToast("没有资源路径！", getContext());
                    } else {
                        Intent intent = new Intent(getContext(), VideoPlayingActivity.class);
                        intent.putExtra("url", videoPath);
                        mContext.startActivity(intent);
                        getPoster(videoPath);
                    }
                }
            }
        });
    }

    /**
     * Builds one radio button for each type "1" item, and each button's id is that item's index.
     * For example, items of types [1,0,1] give two buttons with ids 0 and 2, and videoIndexArray
     * becomes [0,2].
     */
    private void initVideoSelectView(ArrayList<DataBean> items) {
        rgVideo.setOrientation(LinearLayout.HORIZONTAL);
        // Clears the existing buttons before the row is rebuilt.
        rgVideo.removeAllViews();
        int count = 0;
        for (int i = 0; i < items.size(); i++) {
            DataBean bean = items.get(i);
            if ("1".equals(bean.getType())) {
                RadioButton rb = (RadioButton) View.inflate(mContext, R.layout.video_name_view, null);
                rb.setText(bean.getName());
                rb.setId(i);
                rb.setBottom(-1);
                Drawable drawable = mContext.getResources().getDrawable(R.mipmap.white1);
                // setCompoundDrawables draws nothing unless the drawable has bounds, so its
                // intrinsic size is applied first.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                // Hides the radio circle; the drawable on the right takes its place.
                rb.setButtonDrawable(android.R.color.transparent);
                rb.setCompoundDrawables(null, null, drawable, null);
                rgVideo.addView(rb);
                // count equals the number of buttons added so far, so the item index is stored at
                // the new button's position.
                videoIndexArray.add(count, i);
                count++;
            }
        }
    }

    /**
     * Returns the child position of the checked button, or -1 when none is checked. The ids are
     * item indexes and never negative, so no button matches the -1 that getCheckedRadioButtonId
     * returns when nothing is selected.
     */
    private int getRadioGroupCheckedIndex(RadioGroup radio) {

        int num = -1;
        for (int j = 0; j < radio.getChildCount(); j++) {
            int curId = radio.getChildAt(j).getId();
            if (radio.getCheckedRadioButtonId() == curId) {
                num = j;
            }
        }
        return num;
    }


    /**
     * Posts params to path and, on success, updates the list in place so no reload is needed. The
     * branch taken depends on questOrAnswer as it stands when the response arrives.
     */
    private void commit(String path, HashMap<String, String> params) {
        // Stays up for the whole request; both callbacks dismiss it.
        mLoadingDialog.freedomShow();

        GeneralProtocol protocol = new GeneralProtocol(mContext, path);
        protocol.executeAsyncNetworkToJson(params, "post", new BaseProtocal.NetworkCallback() {

            @Override
            public void onSuccess(String jsonString) {
                // An empty body skips parsing and the keyboard toggle, but the dialog is still
                // dismissed.
                if (!TextUtils.isEmpty(jsonString)) {
                    try {
                        JSONObject object = new JSONObject(jsonString);
                        String code = object.getString("code");
                        String msg = object.getString("msg");
                        if (!questOrAnswer) {
                            // The msgId from the server is stored on the new comment so that later
                            // likes and answers can refer to it.
                            String msgId = object.optString("msgId");
                            // In question mode the server's message is shown whatever the code is.
                            ToastUtils.showToast(msg, mContext);
                            if ("0".equals(code)) {
                                CommentBean commentBean = new CommentBean();
                                String nickName = UserBean.getInstance().getName();
                                if (!StringUtils.isEmpty(nickName))
                                    commentBean.setNickName(nickName);
                                // Uses local device time, formatted as year-month-day then
                                // hour:minute:second.
                                Date date = new Date(System.currentTimeMillis());
                                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                commentBean.setCreateDate(format.format(date));
                                commentBean.setMsg(params.get("content"));
                                commentBean.setMsgId(msgId);
                                // A new question starts out unliked.
                                commentBean.setIsPraise("0");
                                mCommentAdapter.addAdapterData(commentBean);
                                txtQuesSize.setText("（" + mCommentAdapter.getCount() + "）");
                                mAskQuestions.setText("");
                            } else {
                                if ("-1".equals(code) || "2".equals(code)) {
                                    protocol.relogin(msg);
                                }
                            }
                        } else {
                            if ("0".equals(code)) {
                                AnswerBean answerBean = new AnswerBean();
                                String nickName = UserBean.getInstance().getName();
                                if (!StringUtils.isEmpty(nickName))
                                    answerBean.setAnswerUser(nickName);
                                answerBean.setAnswerMsg(params.get("content"));
                                answerBean.setAnswerType("2");
                                // The answer is appended to the answer list of the comment at
                                // answerPosition, and then the whole list is redrawn.
                                CommentBean item = mCommentAdapter.getItem(answerPosition);
                                item.getList().add(answerBean);
                                mCommentAdapter.notifyDataSetChanged();
                                mAskQuestions.setText("");
                            } else {
                                if ("-1".equals(code) || "2".equals(code)) {
                                    protocol.relogin(msg);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (!questOrAnswer) {
                            ToastUtils.showToast("提交问题失败！", mContext);
                        } else {
                            ToastUtils.showToast("提交评论失败！", mContext);
                        }
                    }
                    //收起键盘
                    InputMethodManager imm = (InputMethodManager) MyApplication.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Toggled after every non-empty response, which closes the keyboard when it is
                    // open. That hide then resets the mode through onChanged.
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                mLoadingDialog.dismiss();
            }

            @Override
            public void onFails(IOException e) {
                if (!questOrAnswer) {
                    ToastUtils.showToast("提交问题失败！", mContext);
                } else {
                    ToastUtils.showToast("提交评论失败！", mContext);
                }
                mLoadingDialog.dismiss();
            }
        });
    }

    /**
     * Chooses the endpoint by mode. Both requests send sessionKey, productIds and the text.
     */
    private void commentAction(String content) {
        if (!questOrAnswer) {
            String url = "https://www.shop-api.example/api/product/saveLeaveMsg";


            HashMap<String, String> params = new HashMap<>();

            params.put("sessionKey", UserBean.getInstance().getSessionKey());
            params.put("productIds", productIds);
            params.put("content", content);

            commit(url, params);
        } else {
            String url = "https://www.shop-api.example/api/product/saveAnswerMsg";

            HashMap<String, String> params = new HashMap<>();
            params.put("sessionKey", UserBean.getInstance().getSessionKey());
            params.put("productIds", productIds);
            params.put("content", content);
            // The request sends answerType "1", while the local copy that commit adds uses "2".
            params.put("answerType", "1");
            CommentBean item = mCommentAdapter.getItem(answerPosition);
            // If no comment is at answerPosition, the request is sent without a msgId.
            if (item != null) params.put("msgId", item.getMsgId());

            commit(url, params);
        }
    }

    /**
     * Set by onChanged and read by commentListener to decide whether to open the keyboard.
     */
    private boolean isShowKeyboard;

    @Override
    public void onChanged(boolean isShowKeyboard) {
        this.isShowKeyboard = isShowKeyboard;
        // Hiding the keyboard ends reply mode: the flag, icon and hint go back to asking a
        // question. The null check covers calls that arrive before initSuccessView has run.
        if (!isShowKeyboard && mAskQuestions != null) {
            questOrAnswer = false;
            commitAsk.setImageResource(R.drawable.course_fragment_question_btn_selector);
            mAskQuestions.setHint(mContext.getResources().getString(R.string.string_ask_questions_1));
        }
    }
}
