/*
 * The UpdateBean and force flag arrive as Intent extras that showUpdateDialog sets. The prompt
 * image path is read from UpdateConfig's shared preferences; when it is empty or does not decode,
 * a text line takes its place. The install button opens the bean's file_path as an APK through
 * ACTION_VIEW, and force removes the close button.
 */
package com.tallara.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

/**
 * 升级弹框：显示缓存的弹框图片，点击更新安装下载好的升级包
 */
public class UpdateAct extends Activity {
	private static final String EXTRA_BEAN = "bean";
	private static final String EXTRA_FORCE = "force";

	/**
	 * @param force 强制升级，不能关闭弹框
	 */
	public static void showUpdateDialog(Context ctx, UpdateBean bean, boolean force) {
		Intent intent = new Intent(ctx, UpdateAct.class);
		intent.putExtra(EXTRA_BEAN, bean);
		intent.putExtra(EXTRA_FORCE, force);
		ctx.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Precondition: the screen is started through showUpdateDialog, since the install click
		// reads the file path from this bean.
		final UpdateBean bean = (UpdateBean) getIntent().getSerializableExtra(EXTRA_BEAN);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER);

		String dialogPath = UpdateConfig.getSPString(UpdateConfig.SP_KEY_DIALOG_PATH, "");
		// An empty path skips decoding; decodeFile returns null for a missing or unreadable file,
		// which also falls back to the text line.
		Bitmap image = TextUtils.isEmpty(dialogPath) ? null : BitmapFactory.decodeFile(dialogPath);
		if (image != null) {
			ImageView imageView = new ImageView(this);
			imageView.setImageBitmap(image);
			root.addView(imageView);
		} else {
			TextView textView = new TextView(this);
			textView.setText("发现新版本，是否立即更新？");
			root.addView(textView);
		}

		Button updateButton = new Button(this);
		updateButton.setText("立即更新");
		updateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// file_path must name the downloaded APK on disk; a file Uri is built from it
				// directly, with the package-archive MIME type.
				intent.setDataAndType(Uri.fromFile(new File(bean.getFile_path())), "application/vnd.android.package-archive");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});
		root.addView(updateButton);

		Button closeButton = new Button(this);
		closeButton.setText("以后再说");
		// With force set, the close button is GONE, leaving only the update button on screen.
		closeButton.setVisibility(getIntent().getBooleanExtra(EXTRA_FORCE, false) ? View.GONE : View.VISIBLE);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		root.addView(closeButton);
		setContentView(root);
	}
}
