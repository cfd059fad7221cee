/*
 * Installs itself as the process-wide uncaught exception handler, keeping the previously installed
 * default handler and a weak reference to a Context. Each uncaught throwable is rendered to a
 * stack-trace string on a new thread, which posts it, with device fields and the app version, to a
 * fixed error-report endpoint. For the thread named "main", the handler then waits one second and
 * hands the exception to the previous handler; crashes on other threads are only reported. init
 * must run before a crash, because postErrorToServer reads the Context from the weak reference it
 * sets.
 */
package com.jalbenia.guanxinbing.expert.util;

import android.content.Context;
import android.os.Looper;

import com.jalbenia.guanxinbing.common.util.CommonUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.ref.WeakReference;

public class CatchHandler implements Thread.UncaughtExceptionHandler {

    private static CatchHandler mCatchHandler = null;

    /**
     * Private so that instances come only from getInstance.
     */
    private CatchHandler() {

    }

    /**
     * Lazily creates the shared instance on the first call and returns that same object
     * afterwards.
     */
    public static CatchHandler getInstance() {
        if (mCatchHandler == null) {
            mCatchHandler = new CatchHandler();
        }
        return mCatchHandler;
    }

    /**
     * Held weakly so the handler does not keep the Context alive; get() can return null once the
     * Context has been collected.
     */
    private WeakReference<Context> wr=null;
    /**
     * Handler that was the default before init; it receives main-thread crashes after reporting,
     * and is skipped when it is null.
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // A crash on the main thread is reported from a new thread, and the main thread then
        // sleeps one second so the report can start before the previous handler ends the app.
        if (thread.getName().equals("main")) {
            ToastException(thread, ex);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            if (mDefaultHandler != null) {
                mDefaultHandler.uncaughtException(thread, ex);
            }
        } else {
            handleException(thread, ex);
        }
    }

    public void init(Context context) {
        wr = new WeakReference<Context>(context);
        // The previous default must be read before this handler replaces it, otherwise
        // mDefaultHandler would refer to this object itself.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    private void ToastException(Thread thread, final Throwable ex) {
        new Thread() {
            public void run() {
                // Looper.prepare and loop give this thread a message queue; loop blocks, so the
                // thread keeps running after the post is sent.
                Looper.prepare();
                ex.printStackTrace();
                StringBuilder sb = new StringBuilder();
                Writer writer = new StringWriter();
                PrintWriter pw = new PrintWriter(writer);
                ex.printStackTrace(pw);

                Throwable cause = ex.getCause();
                // Each cause in the chain is written again after the main trace, so causes appear
                // in the text more than once.
                while (cause != null) {
                    cause.printStackTrace(pw);
                    cause = cause.getCause();
                }
                pw.close();
                String result = writer.toString();
                sb.append(result);

				postErrorToServer(sb.toString());
                Looper.loop();
            }
        }.start();
    }

    public void postErrorToServer(String msg_content) {
    	// errors from the x86 linphone library are not reported
    	if(msg_content == null ||msg_content.contains("linphone-x86")) return ;
    	// The reported version comes from CommonUtil, looked up with the Context from init.
    	String ver= CommonUtil.getInstance().getVersion(wr.get());
        RequestParams params = new RequestParams();
        params.addBodyParameter("msg_content", msg_content);
        params.addBodyParameter("device", "android");
        params.addBodyParameter("device_type", "2");
        params.addBodyParameter("ver",ver);
        // The request is sent asynchronously and both callbacks are empty, so a failed post is
        // dropped without retry.
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                "http://app.example:52106/public/index.php/api/user/submit-error-msg",
                params, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                    }
                });
    }

    /**
     * Crashes off the main thread are reported without waiting and without calling the previous
     * handler.
     */
    private void handleException(Thread thread, final Throwable ex) {
        ToastException(thread, ex);
    }

}
