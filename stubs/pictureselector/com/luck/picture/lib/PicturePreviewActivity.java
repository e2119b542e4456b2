/* Stand-in for the picture preview of PictureSelector (com.luck.picture.lib): shows the given pictures (files or
   http URLs, loaded with Glide) one per page, starting at the given position; a tap closes it. When asked, a button
   saves the shown picture into the given folder (the pictures folder by default). */
package com.luck.picture.lib;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class PicturePreviewActivity extends Activity {
    static final String EXTRA_POSITION = "position";
    static final String EXTRA_SHOW_SAVE = "show_save";
    static final String EXTRA_DIRECTORY = "directory";
    static final String EXTRA_MEDIAS = "medias";

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final List<LocalMedia> medias = (List<LocalMedia>) getIntent().getSerializableExtra(EXTRA_MEDIAS);
        final String directory = getIntent().getStringExtra(EXTRA_DIRECTORY);
        final ViewPager pager = new ViewPager(this);
        pager.setId(View.generateViewId());
        pager.setBackgroundColor(Color.BLACK);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return medias == null ? 0 : medias.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(container.getContext());
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                image.setOnClickListener(v -> finish());
                Glide.with(PicturePreviewActivity.this).load(medias.get(position).getPath()).into(image);
                container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.setCurrentItem(getIntent().getIntExtra(EXTRA_POSITION, 0));
        FrameLayout root = new FrameLayout(this);
        root.addView(pager);
        // Saving is a button in this stub; the library's external preview offers it from a
        // long-press dialog.
        if (getIntent().getBooleanExtra(EXTRA_SHOW_SAVE, false) && medias != null && !medias.isEmpty()) {
            Button save = new Button(this);
            save.setText("保存");
            save.setOnClickListener(v -> save(medias.get(pager.getCurrentItem()).getPath(), directory));
            root.addView(save, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        }
        setContentView(root);
    }

    /** Copies or downloads the picture into the folder off the main thread, then says where it went. */
    private void save(final String path, final String directory) {
        Observable.fromCallable(() -> {
            File dir = directory != null ? new File(directory)
                    : Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            String name = Uri.parse(path).getLastPathSegment();
            if (name == null || name.indexOf('.') < 0) name = "IMG_" + System.currentTimeMillis() + ".jpg";
            File target = new File(dir, name);
            dir.mkdirs();
            if (path.startsWith("http://") || path.startsWith("https://")) {
                try (Response response = new OkHttpClient().newCall(new Request.Builder().url(path).build()).execute()) {
                    if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                    copy(response.body().byteStream(), target);
                }
            } else {
                copy(new FileInputStream(path), target);
            }
            return target.getPath();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(saved -> Toast.makeText(this, "已保存到 " + saved, Toast.LENGTH_SHORT).show(),
                        error -> Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show());
    }

    private static void copy(InputStream source, File target) throws IOException {
        try (InputStream in = source; OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        }
    }
}
