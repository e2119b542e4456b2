/*
 * Keeps push notices in one SQLite table and exposes each query or update as an asynchronous call.
 * Every public method wraps its database work in a Callable and passes it to run, which executes
 * it on an IO thread and delivers the single result, or any thrown exception as onError, on the
 * main thread. tabSelection and tabArgs turn a tab number into the WHERE clause shared by listing,
 * marking read and deleting. The single instance opens the database through App.getContext, so
 * App.onCreate must have run first.
 */
package com.syvinix.quanxiaworld.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.syvinix.quanxiaworld.app.App;
import com.syvinix.quanxiaworld.bean.NoticeBean;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 推送消息的本地数据库
 * 每个方法在IO线程操作数据库，在主线程把结果交给observer，发出一个结果后complete。
 * tab为0是系统消息(type为0)，tab为1是其他类型的用户消息。
 */
public class NoticeDB extends SQLiteOpenHelper {
    private static final String DB_NAME = "notice.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "notice";
    /**
     * Value that readValues writes into readOrNot when a notice is marked read.
     */
    public static final int READ = 1;

    private static NoticeDB instance;

    private NoticeDB() {
        super(App.getContext(), DB_NAME, null, DB_VERSION);
    }

    /**
     * Synchronized so that concurrent first calls from IO threads and the main thread still create
     * one helper.
     */
    public static synchronized NoticeDB getInstance() {
        if (instance == null) {
            instance = new NoticeDB();
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created; nid is AUTOINCREMENT, so ids only
        // grow and ordering by nid DESC puts the newest notice first.
        db.execSQL("CREATE TABLE " + TABLE + " (nid INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, "
                + "content TEXT, time TEXT, readOrNot INTEGER, type INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 添加消息，结果为新行的nid
     */
    public void addNotice(final NoticeBean bean, Observer<Integer> observer) {
        run(new Callable<Integer>() {
            @Override
            public Integer call() {
                ContentValues values = new ContentValues();
                values.put("title", bean.getTitle());
                values.put("content", bean.getContent());
                values.put("time", bean.getTime());
                values.put("readOrNot", bean.getReadOrNot());
                values.put("type", bean.getType());
                // insertOrThrow throws on failure instead of returning -1, so a failed insert
                // reaches observer.onError; the long row id is narrowed to int.
                return (int) getWritableDatabase().insertOrThrow(TABLE, null, values);
            }
        }, observer);
    }

    /**
     * 某个tab的全部消息，新的在前
     */
    public void getNotices(final int tab, Observer<List<NoticeBean>> observer) {
        run(new Callable<List<NoticeBean>>() {
            @Override
            public List<NoticeBean> call() {
                List<NoticeBean> notices = new ArrayList<>();
                // The projection order fixes the column indexes read below: 0 nid, 1 title, 2
                // content, 3 time, 4 readOrNot, 5 type.
                Cursor cursor = getReadableDatabase().query(TABLE,
                        new String[]{"nid", "title", "content", "time", "readOrNot", "type"},
                        tabSelection(tab), tabArgs(), null, null, "nid DESC");
                try {
                    while (cursor.moveToNext()) {
                        notices.add(new NoticeBean(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                                cursor.getString(3), cursor.getInt(4), cursor.getInt(5)));
                    }
                } finally {
                    // Closed in finally so the cursor is released even when building a NoticeBean
                    // throws.
                    cursor.close();
                }
                return notices;
            }
        }, observer);
    }

    /**
     * 标记一条已读，结果为更改的行数
     */
    public void readNotice(final int nid, Observer<Integer> observer) {
        run(new Callable<Integer>() {
            @Override
            public Integer call() {
                // nid is the primary key, so the result is 1 when that row exists and 0 when it
                // does not.
                return getWritableDatabase().update(TABLE, readValues(), "nid = ?",
                        new String[]{String.valueOf(nid)});
            }
        }, observer);
    }

    /**
     * 某个tab全部标记已读，结果为更改的行数
     */
    public void readAllNotice(final int tab, Observer<Integer> observer) {
        run(new Callable<Integer>() {
            @Override
            public Integer call() {
                return getWritableDatabase().update(TABLE, readValues(), tabSelection(tab), tabArgs());
            }
        }, observer);
    }

    /**
     * 删除一条，结果为删除的行数
     */
    public void deleteNotice(final int nid, Observer<Integer> observer) {
        run(new Callable<Integer>() {
            @Override
            public Integer call() {
                return getWritableDatabase().delete(TABLE, "nid = ?", new String[]{String.valueOf(nid)});
            }
        }, observer);
    }

    /**
     * 删除某个tab的全部消息，结果为删除的行数
     */
    public void deleteAllNotice(final int tab, Observer<Integer> observer) {
        run(new Callable<Integer>() {
            @Override
            public Integer call() {
                return getWritableDatabase().delete(TABLE, tabSelection(tab), tabArgs());
            }
        }, observer);
    }

    /**
     * 所有类型的未读消息数
     */
    public void getUnreadNum(Observer<Long> observer) {
        run(new Callable<Long>() {
            @Override
            public Long call() {
                // Counts unread rows of every type regardless of tab; queryNumEntries returns a
                // long, hence Observer<Long>.
                return DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE, "readOrNot = ?",
                        new String[]{String.valueOf(NoticeBean.UNREAD)});
            }
        }, observer);
    }

    /**
     * Only NOTICE_SYSTEM selects system notices; any other tab value, not just 1, selects every
     * notice whose type differs from NOTICE_SYSTEM.
     */
    private static String tabSelection(int tab) {
        return tab == NoticeBean.NOTICE_SYSTEM ? "type = ?" : "type <> ?";
    }

    /**
     * Both clauses compare against the same single argument, so one argument array serves either
     * tab.
     */
    private static String[] tabArgs() {
        return new String[]{String.valueOf(NoticeBean.NOTICE_SYSTEM)};
    }

    /**
     * A new ContentValues on each call, so concurrent IO-thread updates never share one.
     */
    private static ContentValues readValues() {
        ContentValues values = new ContentValues();
        values.put("readOrNot", READ);
        return values;
    }

    /**
     * Nothing runs until subscribe; fromCallable evaluates the callable once on the IO scheduler,
     * emits its value, then completes. Disposing the Disposable the observer receives in
     * onSubscribe drops a result that has not arrived yet.
     */
    private static <T> void run(Callable<T> callable, Observer<T> observer) {
        Observable.fromCallable(callable)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }
}
