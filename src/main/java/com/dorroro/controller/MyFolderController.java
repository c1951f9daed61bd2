/*
 * Lists the downloaded files under the download manager's directory, opens one on tap, and deletes
 * one after confirmation in a dialog. loadPagerData walks the directory tree into mMyFolders,
 * which the adapter displays and the delete path edits in place. A row's delete icon stores its
 * file in mFileToDelete and shows the dialog built in the constructor. The confirm button then
 * removes that file from disk and from the list, and switches to the empty page when none remain.
 * The context must be a MyFolderActivity, since the constructor casts it.
 */
package com.dorroro.controller;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.format.Formatter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorroro.R;
import com.dorroro.activities.MyFolderActivity;
import com.dorroro.base.BaseController;
import com.dorroro.base.CommonViewHolder;
import com.dorroro.base.SelfBaseAdapter;
import com.dorroro.manager.DownloadManager;
import com.dorroro.utils.LogUtils;
import com.dorroro.utils.OpenFileUtils;
import com.dorroro.utils.SharePrefUtil;
import com.dorroro.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * @类名：MyFolderController
 * @关于： 我的文件夹
 */

public class MyFolderController extends BaseController {

    private ListView mFolderLv;
    /**
     * Only appended to by readAllFiles. It is the adapter's own list, so removals show after
     * notifyDataSetChanged.
     */
    private final List<File> mMyFolders = new ArrayList<>();
    private MyFolderActivity mActivity;
    private AlertDialog mDeleteDialog;
    private Button mBtnConfirm;
    private Button mBtnCancel;
    private MyFolderAdapter mAdapter;
    /**
     * Set by a row's delete icon and cleared after a confirmed delete. The confirm button acts on
     * it.
     */
    private File mFileToDelete;

    public MyFolderController(Context context) {
        super(context);
        mActivity = (MyFolderActivity) context;

        //确认删除文件的对话框
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(mActivity);
        // The dialog is built once here and then shown and dismissed for every delete. Its buttons
        // get their listeners in initEvent.
        View mContentView = mLayoutInflater.inflate(R.layout.exit_dailog_view, null, false);
        TextView mContentTV = (TextView) mContentView.findViewById(R.id.exit_dialog_content_tv);
        mContentTV.setText("您确定要删除这个文件吗？");

        mBtnConfirm = (Button) mContentView.findViewById(R.id.exit_dialog_btn_confirm);
        mBtnCancel = (Button) mContentView.findViewById(R.id.exit_dialog_btn_cancel);

        mBuilder.setView(mContentView);
        mDeleteDialog = mBuilder.create();
    }

    @Override
    public View initSuccessView() {

        View mContentView = mLayoutInflater.inflate(R.layout.activity_my_folder, null);
        mFolderLv = (ListView) mContentView.findViewById(R.id.my_folder_activity_lv_file_list);
        return mContentView;
    }

    @Override
    protected View initPagerEmpty() {
        return mLayoutInflater.inflate(R.layout.controller_download_pager_empty, null);
    }

    @Override
    public int loadPagerData() {

        String mPath = DownloadManager.getInstance(mContext).generateDirPath();

        readAllFiles(mPath);

        // Empty when no file outside the temporary download files was found, including when the
        // directory does not exist.
        if (mMyFolders.size() == 0) {
            return STATE_PAGER_LOAD_EMPTY;

        } else {
            return STATE_PAGER_LOAD_SUCCESS;
        }

    }

    @Override
    public void bindDataToSuccessView() {

        mAdapter = new MyFolderAdapter(mContext, mMyFolders);
        mFolderLv.setAdapter(mAdapter);
    }

    @Override
    public void initEvent() {

        mBtnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // If the file is already gone from disk, nothing happens and the dialog stays
                // open.
                if (mFileToDelete != null && mFileToDelete.exists()){
                    mMyFolders.remove(mFileToDelete);
                    mFileToDelete.delete();
                    mFileToDelete = null;
                    ToastUtils.showToast("删除成功",mContext);
                    // The list entry was removed before notifying, so the row disappears at once.
                    mAdapter.notifyDataSetChanged();
                    mDeleteDialog.dismiss();
                    if (mMyFolders.size() == 0){
                        triggerEmptyView();
                    }
                }

            }
        });

        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDeleteDialog.dismiss();
            }
        });


        mFolderLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File mFile = mMyFolders.get(position);
                String path = mFile.getAbsolutePath();
                // A null intent leaves the tap without effect.
                Intent mIntent = OpenFileUtils.openFile(path);
                if (mIntent != null) {
                    mContext.startActivity(mIntent);
                }

            }
        });
    }

    //遍历所有文件
    private void readAllFiles(String path) {

        // Recurses into subdirectories and collects plain files depth-first. A missing path adds
        // nothing.
        File mFile = new File(path);

        if (mFile.exists()) {

            File[] mFileList = mFile.listFiles();
            // null when the folder cannot be listed, e.g. without the storage permission
            if (mFileList == null)
                return;
            for (File file : mFileList) {

                if (file.isDirectory()) {
                    readAllFiles(file.getAbsolutePath());
                } else {
                    // Splits on a literal dot and takes the last part, e.g. "a.pdf.download" gives
                    // "download" and is skipped. A name with no dot is its own suffix and is kept.
                    String[] mSplitResult = file.getName().split("\\.");
                    String mSuffix = mSplitResult[mSplitResult.length - 1];
                    LogUtils.d("我的下载 === " + file.getName());
                    //我的下载过程中所创建的临时文件
                    if (!"download".equals(mSuffix))
                        mMyFolders.add(file);
                }
            }
        }
    }


    class MyFolderAdapter extends SelfBaseAdapter<File> {

        public MyFolderAdapter(Context context, List<File> datas) {
            super(context, datas);
        }

        @Override
        public int getItemLayoutId(int reletiveItemPosition) {
            return R.layout.controller_my_folders_view;
        }

        @Override
        public void bindItemViewData(CommonViewHolder holdView, final File data, int position) {

            TextView mFileNameTV = (TextView) holdView.getView(R.id.file_name);
            TextView mFileSizeTV = (TextView) holdView.getView(R.id.file_size);
            ImageView mDeleteIV = (ImageView) holdView.getView(R.id.folder_delete);

            String[] mSplitResult = data.getName().split("\\.");
            // The text before the first dot is the key, e.g. "abc" for abc.pdf, and the full file
            // name is passed as the third argument.
            mFileNameTV.setText(SharePrefUtil.read(mContext, mSplitResult[0], data.getName()));

            // Shows the byte length in readable units.
            mFileSizeTV.setText(Formatter.formatFileSize(mContext, data.length()));

            mDeleteIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Records which file the dialog's confirm button will delete.
                    mFileToDelete = data;
                    mDeleteDialog.show();
                }
            });

        }
    }
}
