package org.pentaho.dashboards.content;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.logging.Log;
import org.pentaho.platform.api.engine.ILogger;

public abstract class TemplateContentLoader {

	public abstract Log getLog();

	public void writeTemplateTo(String templateName, String templateDir,
			OutputStream fos, ILogger logger) throws Exception {
		String path = resolvePath(templateName, templateDir);
		// Serve the template from the cache when it was read before
		ByteArrayOutputStream baos = (ByteArrayOutputStream) DashboardLifecycleListener
				.getInstance().getFileCache(path);
		if (baos != null) {
			fos.write(baos.toByteArray());
			return;
		}
		baos = new ByteArrayOutputStream();
		File file = new File(path);
		InputStream is = new FileInputStream(file);
		try {
			// Buffer for reading the file
			byte[] bytes = new byte[4096];

			// Read in the bytes
			int numRead = 0;
			numRead = is.read(bytes);

			while (numRead != -1) {
				baos.write(bytes, 0, numRead);
				numRead = is.read(bytes);
			}

			// Cache the content and write it out
			DashboardLifecycleListener.getInstance().putFileCache(path, baos);
			fos.write(baos.toByteArray());
		} finally {
			// the input stream is closed even when a read or the write fails
			is.close();
		}
	}

	protected abstract String resolvePath(String templateName,
                                          String templateDir);

	protected abstract String getMimeType(String path);

	/** Whether path is the folder base or lies below it, once both are canonical. */
	protected static boolean isWithin(String base, String path) {
		try {
			String b = new File(base).getCanonicalPath();
			String p = new File(path).getCanonicalPath();
			return p.equals(b) || p.startsWith(b.endsWith(File.separator) ? b : b + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

}
