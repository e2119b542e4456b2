/* Stand-in for AndroidPicker (cn.qqtheme.framework.picker): written for this app's calls. */
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A folder chooser dialog (only DIRECTORY mode): it lists the sub-folders of the current folder,
 * starting at the root path, with rows to go up and (with setShowHomeDir) back to the root; the
 * button reports the current folder's absolute path.
 */
public class FilePicker {
    public static final int DIRECTORY = 0;
    private static final String HOME = "~ 根目录";
    private static final String UP = ".. 上一级";

    private final Activity activity;
    private File root = Environment.getExternalStorageDirectory();
    private File current;
    private boolean showHomeDir;
    private int itemHeight = 40;
    private OnFilePickListener listener;
    private AlertDialog dialog;
    private ArrayAdapter<String> adapter;

    /**
     * The mode argument is never stored or read, so this stub always lists folders and reports the
     * current folder; the library's FilePicker also accepts a FILE mode, in which it lists files
     * and one of them is picked.
     */
    public FilePicker(Activity activity, int mode) {
        this.activity = activity;
    }

    public void setRootPath(String path) {
        root = new File(path);
    }

    public void setShowHomeDir(boolean show) {
        showHomeDir = show;
    }

    /** Row height in dp. */
    public void setItemHeight(int dp) {
        itemHeight = dp;
    }

    public void setOnFilePickListener(OnFilePickListener listener) {
        this.listener = listener;
    }

    public void show() {
        final int rowHeight = Math.round(itemHeight * activity.getResources().getDisplayMetrics().density);
        final int padding = rowHeight / 2;
        adapter = new ArrayAdapter<String>(activity, 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = convertView != null ? (TextView) convertView : new TextView(activity);
                row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setPadding(padding, 0, padding, 0);
                row.setText(getItem(position));
                return row;
            }
        };
        ListView list = new ListView(activity);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            String name = adapter.getItem(position);
            if (HOME.equals(name)) {
                open(root);
            } else if (UP.equals(name)) {
                open(current.getParentFile());
            } else {
                open(new File(current, name));
            }
        });
        dialog = new AlertDialog.Builder(activity)
                .setTitle(root.getAbsolutePath())
                .setView(list)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton("选择此文件夹", (d, which) -> {
                    if (listener != null) {
                        listener.onFilePicked(current.getAbsolutePath());
                    }
                })
                .create();
        open(root);
        dialog.show();
    }

    /** Makes dir the current folder and lists its sub-folders. */
    private void open(File dir) {
        current = dir;
        List<String> rows = new ArrayList<>();
        if (showHomeDir && !dir.equals(root)) {
            rows.add(HOME);
        }
        if (!dir.equals(root) && dir.getParentFile() != null) {
            rows.add(UP);
        }
        File[] children = dir.listFiles();
        List<String> names = new ArrayList<>();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory() && !child.getName().startsWith(".")) {
                    names.add(child.getName());
                }
            }
        }
        Collections.sort(names, String.CASE_INSENSITIVE_ORDER);
        rows.addAll(names);
        adapter.clear();
        adapter.addAll(rows);
        dialog.setTitle(dir.getAbsolutePath());
    }

    public interface OnFilePickListener {
        void onFilePicked(String currentPath);
    }
}
