package org.pentaho.dashboards.content.printing;

import java.io.File;

/**
 * Contract for rendering a URL, file or HTML string at a given size into bytes and saving
 * screenshot bytes as files.
 */
public interface DashboardPrinter {

  File getScreenshotDir();
  
  byte[] renderUrl(int width, int height, String path) throws Exception;

  byte[] renderFile(int width, int height, File html) throws Exception;

  byte[] renderHtml(int width, int height, String html) throws Exception;

  File saveScreenshot(byte[] imageBytes) throws Exception;

}
