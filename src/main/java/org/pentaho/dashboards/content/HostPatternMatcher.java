/*
 * Checks whether the host in a URL matches any of several dot-separated host patterns. The scheme
 * and path are cut off, the host and each pattern are split into labels, and labels are compared
 * in order, ignoring case, with "*" matching any single label. The method is static and keeps no
 * state.
 */
package org.pentaho.dashboards.content;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HostPatternMatcher implements Serializable {

	private static final long serialVersionUID = 3592566945441290959L;

	public static boolean matchesHost(String host, String[] patterns) {
		String localHost = host;
		if (localHost.indexOf("//") > -1) {
			localHost = localHost.substring(localHost.indexOf("//") + 2);
		}
		if (localHost.indexOf("/") > -1) {
			localHost = localHost.substring(0, localHost.indexOf("/"));
		}

		List<String[]> parts = new ArrayList<String[]>();
		for (String pattern : patterns) {
			parts.add(pattern.split("\\."));
		}
		String[] testParts = localHost.split("\\.");
		for (String[] aParts : parts) {
			int testCursor = 0;
			int cursor = 0;

			// A host with more labels than the pattern never matches. A longer pattern matches
			// only if it starts with "*", and then its extra leading labels are skipped: for
			// "*.*.b.c" against "b.c", testCursor starts at 2.
			if (aParts.length > testParts.length) {
				if (aParts[0].equals("*")) {
					testCursor = aParts.length - testParts.length;
				} else {
					continue;
				}
			} else if (testParts.length > aParts.length) {
				continue;
			}

			boolean hostMatch = true;

			while ((testCursor < aParts.length) && (cursor < testParts.length)) {
				// a label also matches without the URL's port, so a pattern without a port allows any port
				if ((aParts[testCursor].equalsIgnoreCase(testParts[cursor]))
						|| (aParts[testCursor].equalsIgnoreCase(testParts[cursor].replaceFirst(":.*", "")))
						|| (aParts[testCursor].equals("*"))) {
					cursor++;
					testCursor++;
				} else {
					hostMatch = false;
					break;
				}
			}
			// The first pattern that matches wins; an empty pattern array gives false.
			if (hostMatch) {
				return true;
			}
		}
		return false;
	}
}
