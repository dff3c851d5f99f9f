/*
 * Renders a URL to PNG bytes by running an external screenshot script. renderUrl creates the
 * output and error temp files, and configureProcess fills the shared fields commandArgs and
 * processBuilder with arguments, environment and working directory. ProcessRunner then starts the
 * process, logs its output and checks the error file. Only after that is the output file read.
 * configureProcess must run before execute or getCommandLine, since both use those fields.
 */
package org.pentaho.dashboards.content.printing;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.pentaho.dashboards.i18n.Messages;
import org.pentaho.platform.api.engine.IPentahoSession;
import org.pentaho.platform.engine.core.system.PentahoSystem;
import org.pentaho.platform.web.http.PreAuthenticatedSessionHolder;

public class ScreenshotCreatorProcess extends AbstractDashboardPrinter
		implements DashboardPrinter {

	private static final long serialVersionUID = 393425104931794680L;
	protected List<String> commandArgs;
	ProcessBuilder processBuilder;
	protected boolean debug;

	public ScreenshotCreatorProcess(IPentahoSession session) throws Exception {
		super(session);
		// Only the exact setting "true" turns debug on. Debug makes logCommand print the command
		// and changes the level at which process output is logged.
		debug = "true".equals(getSetting("dashboard-printing-debug"));
	}

	/**
	 * Joins the arguments with single spaces and adds no quoting. It needs commandArgs to be set
	 * by configureProcess first.
	 */
	protected String getCommandLine() {
		Iterator i = commandArgs.iterator();
		StringBuilder command = new StringBuilder();
		while (i.hasNext()) {
			if (command.length() > 0) {
				command.append(" ");
			}
			command.append((String) i.next());
		}
		return command.toString();
	}

	protected void configureProcess(int width, int height, String url,
			String output, String errorFile) {
		commandArgs = new ArrayList<String>();
		String command = null;

		String settingCommand = "dashboard-printing-screenshot-command";
		command = getSetting(settingCommand);
		// The system counts as Windows when os.name contains "win", ignoring case.
		boolean windows = System.getProperty("os.name").toLowerCase()
				.indexOf("win") != -1;
		if (command == null) {
			// The default script name is relative and is resolved in the shell working directory
			// set below.
			command = "create-screenshot." + ((windows) ? "bat" : "sh");
			info(Messages
					.getRawFormattedMessage(
							"ScreenshotCreatorProcess.WARN_0001_COMMAND_NOT_CONFIGURED",
							command, settingCommand));
		} else {
			info("Using dashboard printing command from config: " + command);
		}

		// On Windows the script is launched through "cmd /C start /WAIT", so the call waits for it
		// to finish; elsewhere it runs through sh.
		if (windows) {
			commandArgs.add("cmd.exe");
			commandArgs.add("/C");
			commandArgs.add("start");
			commandArgs.add("/WAIT");
		} else {
			commandArgs.add("sh");
		}

		String SETTING_BROWSER = "dashboard-printing-screenshot-browser";
		String browser = getSetting(SETTING_BROWSER);
		if (browser == null) {
			browser = "DEFAULT";
			warn(Messages
					.getRawFormattedMessage(
							"ScreenshotCreatorProcess.WARN_0002_BROWSER_NOT_CONFIGURED",
							browser, SETTING_BROWSER));
		}
		// The browser value is always upper-cased; when the setting is missing it is "DEFAULT".
		browser = browser.toUpperCase();

		PreAuthenticatedSessionHolder holder = PentahoSystem
				.get(PreAuthenticatedSessionHolder.class);
		String sessionId = holder.captureSession();
		// On Windows the URL is wrapped in quotes because it holds "&", which cmd treats as a
		// command separator.
		String authUrl = (windows ? "\"" : "")
				+ PentahoSystem.getApplicationContext()
						.getFullyQualifiedServerURL()
				+ "api/repos/dashboards/print?asso=" + sessionId
				+ "&command=printAuth" + (windows ? "\"" : "");

		// The arguments are positional: command, width, height, url, output, browser, an empty
		// slot, then the error file. The same values are also put into the environment.
		commandArgs.add(command.toString());
		commandArgs.add(Integer.toString(width));
		commandArgs.add(Integer.toString(height));
		commandArgs.add(url);
		commandArgs.add(output);
		commandArgs.add(browser);
		// the auth URL carries a pre-authenticated session id: it goes in the environment only
		// (AUTHURL), out of the process list, and its argument stays empty
		commandArgs.add("");
		commandArgs.add(errorFile);

		processBuilder = new ProcessBuilder();
		// Merges the script's stderr into its stdout, so all of its text arrives on one stream.
		processBuilder.redirectErrorStream(true);
		Map<String, String> env = processBuilder.environment();
		env.put("WIDTH", Integer.toString(width));
		env.put("HEIGHT", Integer.toString(height));
		env.put("URL", url);
		env.put("OUTPUTFILE", output);
		env.put("BROWSER", browser);
		env.put("AUTHURL", authUrl);
		env.put("ERRORFILE", errorFile);
		File workingDir = new File(pluginDir, "shell");
		processBuilder.directory(workingDir);
		processBuilder.command(commandArgs);
	}

	protected File createTempFile(String prefix, String suffix)
			throws IOException {
		File screenshotDir = getScreenshotDir();
		return PentahoSystem.getApplicationContext().createTempFile(session,
				prefix, suffix, screenshotDir, false);
	}

	/**
	 * The output file is created once per instance and then reused. getErrorFile makes a new file
	 * on every call.
	 */
	File screenshotFile = null;

	public File getOutputFile() throws IOException {
		if (screenshotFile == null) {
			screenshotFile = createTempFile("print-dashboard-output", ".png");
		}
		return screenshotFile;
	}

	public File getErrorFile() throws IOException {
		return createTempFile("print-dashboard-error", ".txt");
	}

	@Override
	public byte[] renderUrl(int width, int height, String url) throws Exception {
		byte[] outBytes = null;
		File file = getOutputFile();

		String outputFilePath = file.getAbsolutePath();
		String errorFile = getErrorFile().getAbsolutePath();

		configureProcess(width, height, url, outputFilePath, errorFile);

		// The result is -1 after an unexpected exception, 1000 when the error file has content,
		// and otherwise the process exit code.
		int exec = new ProcessRunner().execute();

		// Any result other than the OK code throws; the screenshot bytes are read only on success.
		if (exec == SwtScreenshotCreatorCommand.CommandStatus.OK.code) {
			try {
				outBytes = readFileBytes(file);
			} catch (Exception e) {
				error("Error reading screenshot file", e);
				throw e;
			}
		} else {
			error("Process did not return successfully.");
			throw new Exception("Error running screenshot creator");
		}
		return outBytes;
	}

	class ProcessRunner {
		void logCommand() {
			if (!debug) {
				return;
			}
			warn("Command to print: ");
			// The auth URL carries a pre-authenticated session id, keep it out of the log
			String authUrl = processBuilder.environment().get("AUTHURL");
			// Arguments equal to the AUTHURL environment value are masked in the log.
			Iterator it = processBuilder.command().iterator();
			while (it.hasNext()) {
				String arg = (String) it.next();
				warn(arg != null && arg.equals(authUrl) ? "<auth url hidden>" : arg);
			}
			warn("End of print command.");
		}

		int execute() {
			int returnCode = -1;
			try {
				logCommand();

				Process p = processBuilder.start();
				returnCode = waitForProcess(p);
				Map env = processBuilder.environment();
				String errorFile = (String) env.get("ERRORFILE");
				File f = new File(errorFile);
				// If the error file has content, its lines are joined without breaks into an
				// exception message. returnCode is set to 1000 before the throw, so the catch
				// below still returns 1000. The file is deleted whether or not it had content.
				if (f.exists() && f.isFile()) {
					FileReader fr = null;
					BufferedReader br = null;
					try {
						fr = new FileReader(f);
						br = new BufferedReader(fr);
						String s;
						StringBuffer sb = new StringBuffer();
						while ((s = br.readLine()) != null) {
							sb.append(s);
						}
						if (sb.length() != 0) {
							returnCode = 1000;
							throw new Exception(sb.toString());
						}
					} finally {
						if (br != null) {
							br.close();
						}
						f.delete();
					}
				}
			} catch (Exception e) {
				error("Unexpected error running process.", e);
			}
			return returnCode;
		}

		/**
		 * Both streams are drained to their end on this thread before waitFor. Because the error
		 * stream is merged into stdout, getErrorStream ends at once. Output lines go to the error
		 * log when debug is on and to the info log otherwise.
		 */
		int waitForProcess(Process pRef) throws InterruptedException {
			// any error message?
			(new StreamPumper(pRef.getErrorStream())).pump(true);
			// any output?
			(new StreamPumper(pRef.getInputStream())).pump(debug);
			int rc = pRef.waitFor();
			return rc;
		}

		class StreamPumper extends Thread {
			InputStream stream;

			StreamPumper(InputStream stream) {
				this.stream = stream;
			}

			/**
			 * Runs on the calling thread, because pump is called directly and not through start.
			 * It stops at end of stream, and a read failure is logged, not thrown.
			 */
			public void pump(boolean errorStream) {
				try {
					InputStreamReader is = null;
					BufferedReader br = null;

					is = new InputStreamReader(stream);
					br = new BufferedReader(is);
					String line = null;

					boolean pump = true;
					do {
						if ((line = br.readLine()) == null) {
							pump = false;
						} else {
							if (errorStream) {
								error(line);
							} else {
								info(line);
							}
						}
					} while (pump);
				} catch (IOException e) {
					error("Error reading from process", e);
				}
			}
		}
	}

}
