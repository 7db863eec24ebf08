// Stand-in for the game's crash report.
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

public class CrashReport {
	private final String title;
	private final Throwable exception;

	public CrashReport(String title, Throwable exception) {
		this.title = title;
		this.exception = exception;
	}

	/**
	 * Unlike the game's report, omits the comment line and system details.
	 */
	public String getFriendlyReport() {
		StringBuilder builder = new StringBuilder();
		builder.append("---- Minecraft Crash Report ----\n");
		builder.append("Time: ");
		builder.append(new Date());
		builder.append("\n");
		builder.append("Description: ");
		builder.append(title);
		builder.append("\n\n");
		StringWriter trace = new StringWriter();
		exception.printStackTrace(new PrintWriter(trace));
		builder.append(trace);
		return builder.toString();
	}
}
