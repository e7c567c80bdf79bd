/*
 * Bottom-anchored dialog that hosts a HandWriteView and relays its button and result events to one
 * Callback set by the caller. The view is looked up only in onCreate, which Dialog runs the first
 * time it is shown or created. Because of that, setLanguageCode has no effect until then. Events
 * that arrive with no Callback set are dropped. onStop dismisses the dialog if it is still
 * showing.
 */
package com.obderix.chinesetranslate.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.obderix.chinesetranslate.R;
import com.obderix.chinesetranslate.handwrite.HandWriteView;
import com.obderix.chinesetranslate.handwrite.OnHandWriteListener;

public class HandWriteDialog extends Dialog implements OnHandWriteListener{

    private HandWriteView handWriteView;
    private Callback callback;
    private Context context;

    public HandWriteDialog(@NonNull Context context) {
        // Only this constructor applies the slide style and keeps the context. The other two use
        // the theme or defaults given and leave context null.
        super(context, R.style.DialogSlideAnim);
        this.context = context;

    }

    public HandWriteDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected HandWriteDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);

    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_handwrite);

        Window window = getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        // The window is pinned to the bottom edge at full width, with its height fitted to the
        // content. A dim amount of 0 leaves the screen behind it undarkened.
        wlp.gravity = Gravity.BOTTOM;
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wlp);
        window.setDimAmount(0);


        handWriteView = findViewById(R.id.hand_write_dialog);
        handWriteView.setOnHandWriteListener(this);

    }

    public void setLanguageCode(String languageCode) {
        // Before onCreate has run, handWriteView is null and the call is silently ignored.
        if(handWriteView!=null)
            handWriteView.setLanguageCode(languageCode);
    }

    @Override
    public void show() {
        // Any exception from super.show is caught and discarded, so the dialog stays hidden and
        // the caller gets no signal.
        try{
            super.show();
        }catch (Exception e){

        }

    }

    @Override
    protected void onStop() {
        super.onStop();

        // A dialog that stops while still on screen is dismissed here rather than left showing.
        if(isShowing()){
            dismiss();
        }

    }

    @Override
    public void onButtonClicked(int buttonCode) {
        if(callback!=null){
            callback.onButtonClicked(buttonCode);
        }
    }

    @Override
    public void onClickResults(String result) {
        if(callback!=null){
            callback.onClickResults(result);
        }
    }


    public static final int BUTTON_BACK = 1;
    public static final int BUTTON_CLOSE = 2;
    public static final int BUTTON_SPACE = 3;



    public interface Callback{
        void onButtonClicked(int buttonCode);
        void onClickResults(String text);
    }




}
