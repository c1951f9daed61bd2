/*
 * Binds download rows, each showing an icon chosen by item type, the item name, a progress bar and
 * a download button. Clicking the button builds a full URL from a fixed host plus the item's path,
 * shows the bar, disables the button and calls downLoad. downLoad saves the file as the item's
 * name inside a DoMarket folder under the storage root, using xUtils HttpUtils. It feeds progress
 * to the bar, and reports failure or completion through toasts.
 */
package com.dorroro.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.dorroro.R;
import com.dorroro.beans.DataBean;
import com.dorroro.utils.SDUtils;
import com.dorroro.utils.ToastUtils;
import com.dorroro.views.NumberProgressBar;

import java.io.File;
import java.io.IOException;

public class DownloadListAdapter extends AbsAdapter<DataBean>
{

	public DownloadListAdapter(Context context, int res)
	{
		super(context, res);
	}

	@Override
	public void bindDatas(final ViewHolder holder, final DataBean item, int position)
	{

		ImageView img = (ImageView) holder
				.getView(R.id.download_activity_download_list_item_img_category);
		// Type "1" gets the video icon, and any other value, including null, gets the document
		// icon.
		if ("1".equals(item.getType()))
		{
			img.setImageResource(R.mipmap.video);
		}else{
			img.setImageResource(R.mipmap.document);
		}
		TextView txt = (TextView) holder
				.getView(R.id.download_activity_download_list_item_txt_name);
		txt.setText(item.getName());

		final NumberProgressBar progressBar=(NumberProgressBar)holder.getView(R.id.download_progressbar);

		final TextView download=(TextView)holder.getView(R.id.download_activity_download_list_item_img_download);
		// A reused row starts as a fresh one, not with the state of the item it showed before.
		progressBar.setVisibility(View.GONE);
		progressBar.setProgress(0);
		download.setEnabled(true);
		download.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				StringBuffer sb = new StringBuffer();
				sb.append("https://www.shop.example");
				sb.append(item.getUrl());
				progressBar.setVisibility(View.VISIBLE);
				// Disabled to block a second download of this item; only failure, a rejected
				// target or binding the row again re-enables it, and success leaves it disabled.
				download.setEnabled(false);
				downLoad(download,sb.toString(),progressBar,item.getName());
			}
		});

	}

	/**
	 * The target is root/DoMarket/fileName, and fileName is the item's name used unchanged, so the
	 * check below is what keeps the file inside the folder.
	 */
	final void downLoad(final TextView tv, String url, final NumberProgressBar bar, String fileName)
	{
		String target = SDUtils.getRootPath() + File.separator + "DoMarket" + File.separator + fileName;

		File file = new File(SDUtils.getRootPath() + File.separator + "DoMarket");
		if (!file.exists())
		{
			file.mkdir();
		}

		// A name such as "../a.pdf" has a canonical path outside DoMarket, so the download is
		// skipped and the button is enabled again.
		if (!isInsideFolder(file, new File(target)))
		{
			tv.setEnabled(true);
			return;
		}

		HttpUtils http = new HttpUtils();
		http.download(url, target, true, false, new RequestCallBack<File>()
		{

			@Override
			public void onFailure(HttpException error, String msg)
			{
				ToastUtils.showToast(msg, getContext());
				tv.setEnabled(true);
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading)
			{
				super.onLoading(total, current, isUploading);
				// The maximum is reset on every callback, so the bar reads current out of total
				// bytes; for example, 512 of 2048 shows a quarter.
				bar.setMax((int)total);
				bar.setProgress((int)current);

			}

			@Override
			public void onSuccess(ResponseInfo<File> info)
			{
				ToastUtils.showToast("下载完成", getContext());

			}
		});
	}

	/**
	 * The added separator stops a sibling such as root/DoMarketX/a from matching the prefix
	 * root/DoMarket/. An IOException while resolving either path counts as outside.
	 */
	private static boolean isInsideFolder(File dir, File child)
	{
		try
		{
			String base = dir.getCanonicalPath() + File.separator;
			return child.getCanonicalPath().startsWith(base);
		} catch (IOException e)
		{
			return false;
		}
	}

}
