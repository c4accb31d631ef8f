package braralor.member43020.all_data.crashreport;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Default uncaught-exception handler of the app: opens SendCrashedReportActivity with the stack
 * trace (and a few device facts) in the "Error" extra, then hands the exception on to the handler
 * that was the default before the app set its own (the platform's, which ends the process), if any.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

	private final Context myContext;
	private final Thread.UncaughtExceptionHandler previousHandler;

	public ExceptionHandler(Context context) {
		myContext = context;
		// This is whatever handler is the default when this object is built, not when the crash
		// happens.
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Each screen sets a new ExceptionHandler: hand on to the one before the app's own, so a
		// crash opens one report only.
		if (current instanceof ExceptionHandler) {
			previousHandler = ((ExceptionHandler) current).previousHandler;
		} else {
			previousHandler = current;
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable exception) {
		// Anything that fails while reporting is caught, so the exception still reaches the
		// earlier handler below.
		try {
			StringWriter stackTrace = new StringWriter();
			// printStackTrace also writes the chain of causes.
			exception.printStackTrace(new PrintWriter(stackTrace));

			StringBuilder errorReport = new StringBuilder();
			errorReport.append("************ CAUSE OF ERROR ************\n\n");
			errorReport.append(stackTrace.toString());
			errorReport.append("\n************ DEVICE INFORMATION ***********\n");
			errorReport.append("Brand: ").append(Build.BRAND).append("\n");
			errorReport.append("Device: ").append(Build.DEVICE).append("\n");
			errorReport.append("Model: ").append(Build.MODEL).append("\n");
			errorReport.append("Product: ").append(Build.PRODUCT).append("\n");
			errorReport.append("SDK: ").append(Build.VERSION.SDK_INT).append("\n");
			errorReport.append("Release: ").append(Build.VERSION.RELEASE).append("\n");
			// A null thread is reported with an empty name.
			errorReport.append("Thread: ").append(thread == null ? "" : thread.getName()).append("\n");

			Intent intent = new Intent(myContext, SendCrashedReportActivity.class);
			intent.putExtra("Error", errorReport.toString());
			// The context may be a Service or a finished Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			myContext.startActivity(intent);
		} catch (Throwable t) {
			t.printStackTrace();
		}

		// When there is no earlier handler, nothing else is called after the report.
		if (previousHandler != null) {
			previousHandler.uncaughtException(thread, exception);
		}
	}
}
