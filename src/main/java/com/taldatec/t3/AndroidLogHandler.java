package com.taldatec.t3;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * Line format of PluginTool's file log: one line per record,
 * "yyyy-MM-dd HH:mm:ss.SSS LEVEL logger: message", followed by the stack trace of a thrown
 * exception if the record has one. (A Formatter despite the name: FileHandler.setFormatter
 * takes it.)
 */
public class AndroidLogHandler extends Formatter {

	/**
	 * Falls back to "\n" when the property is not set.
	 */
	private static final String LINE_SEPARATOR = System.getProperty("line.separator", "\n");

	/**
	 * SimpleDateFormat is not thread-safe, so format is synchronized to let this one instance
	 * serve every thread. Locale.US keeps the digits ASCII on any device locale.
	 */
	private final SimpleDateFormat mTimeFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

	@Override
	public synchronized String format(LogRecord record) {
		StringBuilder sb = new StringBuilder();
		sb.append(mTimeFormat.format(new Date(record.getMillis())));
		sb.append(' ').append(record.getLevel().getName());
		sb.append(' ').append(record.getLoggerName());
		// formatMessage fills in the record's parameters and resource-bundle text.
		sb.append(": ").append(formatMessage(record));
		sb.append(LINE_SEPARATOR);
		if (record.getThrown() != null) {
			StringWriter trace = new StringWriter();
			PrintWriter pw = new PrintWriter(trace);
			record.getThrown().printStackTrace(pw);
			pw.flush();
			// printStackTrace ends each line itself, so no separator is added after the trace.
			sb.append(trace);
		}
		return sb.toString();
	}
}
