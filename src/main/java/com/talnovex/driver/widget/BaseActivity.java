/*
 * Base activity with empty hooks for subclasses and a modal progress dialog. beginLoading creates
 * and shows the dialog and keeps its builder. loadingNum moves the progress through that builder.
 * loadingOver replaces the dialog with a result dialog whose confirm button calls onCleanOverOk.
 * The progress dialog's cancel button calls stopClean instead. The back key is routed to
 * onBackPress.
 */
package com.talnovex.driver.widget;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;

import com.talnovex.driver.widget.dialog.CustomDialog;
import com.talnovex.driver.widget.dialog.CustomProgressDialog;

/**
 * Activity基类
 *
 */
public abstract class BaseActivity extends AppCompatActivity {

    private final static String TAG = "Clean - BaseActivity";
    private CustomProgressDialog.Builder builder;
    private CustomProgressDialog customProgressDialog;
    /**
     * 关闭
     */
    public void stopClean() {
    }

    public void onCleanOverOk() {
    }

    /**
     * 返回键
     */
    public void onBackPress(){};

    /**
     * Back is always consumed here and the default back handling is skipped, so back does nothing
     * unless a subclass overrides the empty onBackPress.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPress();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    protected void onResume() {
        super.onResume();
    }

    /**
     * Each call replaces builder and customProgressDialog, which loadingNum and loadingOver then
     * use. The dialog is not cancelable, so before loadingOver only its cancel button, which calls
     * stopClean, closes it.
     */
    protected void beginLoading(int maxCount) {

        builder = new CustomProgressDialog.Builder(this);
        builder.setTitle("处理中...");
        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                stopClean();
            }
        });
        customProgressDialog = builder.create();
        customProgressDialog.setCancelable(false);
        customProgressDialog.show();
        // The maximum is set on the builder after show, on the same object that loadingNum later
        // updates.
        builder.setMax(maxCount);
    }

    /**
     * Works like the other overload but uses the title given by the caller.
     */
    protected void beginLoading(String title, int maxCount) {

        builder = new CustomProgressDialog.Builder(this);
        builder.setTitle(title);
        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                stopClean();
            }
        });
        customProgressDialog = builder.create();
        customProgressDialog.setCancelable(false);
        customProgressDialog.show();
        builder.setMax(maxCount);
    }

    protected void loadingNum(String title, int num, int total) {

        // Throws a NullPointerException if beginLoading has not run yet, since builder is still
        // null.
        builder.setCurrent(num);

    }

    /**
     * Dismisses the progress dialog, then shows the result unless the activity is finishing, so no
     * dialog is shown on a closing window. Needs a prior beginLoading for customProgressDialog.
     */
    protected void loadingOver(String message) {
        customProgressDialog.dismiss();
        if (isFinishing())
            return;
        CustomDialog.Builder dialogBuilder = new CustomDialog.Builder(this);
        dialogBuilder.setMessage(message);
        dialogBuilder.setTitle("提示");
        dialogBuilder.setPositiveButton("确认",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        onCleanOverOk();
                    }
                });
        CustomDialog dialog = dialogBuilder.create();
        dialog.setCancelable(false);
        dialog.show();
    }


    /**
     * Subclasses set this flag; other classes read it through isSelectStatus.
     */
    protected boolean mIsSelectStatus = false;
    public boolean isSelectStatus() {
        return mIsSelectStatus;
    }
    public void chooseAll(){

    }

    public void save(){

    }

    public void delete(){

    }

    public void choose(){

    }
}
