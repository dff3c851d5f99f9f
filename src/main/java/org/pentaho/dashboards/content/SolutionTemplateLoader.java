/*
 * Loads dashboard templates from the platform's solution "system" folder. resolvePath turns a
 * template name and directory into a path under system/<templateDir>/templates and rejects any
 * name whose canonical path leaves that folder. The inherited writeTemplateTo reads and caches the
 * file at that path. The mime type comes from the file name.
 */
package org.pentaho.dashboards.content;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.pentaho.platform.engine.core.system.PentahoSystem;
import org.pentaho.platform.util.web.MimeHelper;

public class SolutionTemplateLoader extends TemplateContentLoader implements
		Serializable {

	private static final long serialVersionUID = 5913182187373314308L;

	@Override
	protected String getMimeType(String path) {
		return MimeHelper.getMimeTypeFromFileName(path);
	}

	@Override
	public Log getLog() {
		return LogFactory.getLog(SolutionTemplateLoader.class);
	}

	@Override
	protected String resolvePath(String templateName, String templateDir) {
		String systemBase = PentahoSystem.getApplicationContext()
				.getSolutionPath("system");
		String templatesBase = PentahoSystem.getApplicationContext()
				.getSolutionPath("system/" + templateDir + "/templates");
		String path = PentahoSystem.getApplicationContext().getSolutionPath(
				"system/" + templateDir + "/templates/" + templateName);
		try {
			// There are two checks: a templateDir such as "../x" would move the templates folder
			// out of system, and a templateName such as "../../y" would move the file out of the
			// templates folder. Either case is rejected.
			if (!isInside(templatesBase, systemBase)
					|| !isInside(path, templatesBase)) {
				throw new IllegalArgumentException("Invalid template path: "
						+ templateName);
			}
		} catch (IOException e) {
			throw new IllegalArgumentException("Invalid template path: "
					+ templateName, e);
		}
		return path;
	}

	/**
	 * Canonical paths resolve "..", which is why this check is reliable. The separator is added to
	 * the prefix so that "/s/templates2" does not count as inside "/s/templates". Any IOException
	 * is turned into an IllegalArgumentException by the caller.
	 */
	private static boolean isInside(String path, String base)
			throws IOException {
		String p = new File(path).getCanonicalPath();
		String b = new File(base).getCanonicalPath();
		String prefix = b.endsWith(File.separator) ? b : b + File.separator;
		return p.equals(b) || p.startsWith(prefix);
	}

}
