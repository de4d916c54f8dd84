/*
 * Singleton handler for uncaught exceptions. init installs it as the process-wide default and
 * remembers the previous default. On a crash it logs the exception, appends the time, thread name
 * and stack trace to crash.log in the app's files directory, and then hands the exception to the
 * previous handler. The context used for the file comes only from init, so init has to run before
 * any crash.
 */
package com.mileza.application;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Date;

/**
 * 自定义的异常捕获器：把未捕获的异常写到crash.log，再交给系统默认的处理
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final CrashHandler INSTANCE = new CrashHandler();

	private Context context;
	private Thread.UncaughtExceptionHandler defaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		this.context = context;
		// Skipped when already installed, so a second init does not store this handler as its own
		// previous handler, which would make uncaughtException call itself.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e("CrashHandler", "uncaught exception", ex);
		try {
			// Append mode keeps the reports of earlier crashes in the same file.
			PrintWriter writer = new PrintWriter(new FileWriter(new File(context.getFilesDir(), "crash.log"), true));
			writer.println(new Date() + " " + thread.getName());
			ex.printStackTrace(writer);
			writer.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The previous handler is called last, so the file is written before that handler runs.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
