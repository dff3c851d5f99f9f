/*
 * Renders a web page in an SWT browser inside a shell and saves the browser's visible area as a
 * PNG file, reporting a status whose code is also the process exit code when run from the command
 * line. main reads keyword/value arguments, the constructor stores them, and execute runs a
 * ScreenshotTask synchronously on the default display's thread. The task builds a shell and
 * browser and loads the auth URL first, then reacts to page title changes: "authenticated" loads
 * the target URL and "ready" triggers the capture. The shared status field drives the event loop,
 * which runs while it is BUSY; afterwards native resources are disposed and DONE becomes OK.
 */
package org.pentaho.dashboards.content.printing;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.browser.TitleEvent;
import org.eclipse.swt.browser.TitleListener;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class SwtScreenshotCreatorCommand {
    /**
     * Values reported by getStatus and execute; code is the integer that main passes to
     * System.exit.
     */
    public enum CommandStatus {
        OK(0),
        NOT_STARTED(1),
        SETUP(2),
        COULD_NOT_CREATE_SWT_BROWSER(3),
        BUSY(4),
        DONE(5),
        TEARDOWN(6),

        MAX_WIDTH_EXCEEDED(7),
        MAX_HEIGHT_EXCEEDED(8),

        IMAGE_FILE_LENGTH_ERROR(9),
        ERROR_CLOSING_IMAGE(10),

        UNEXPECTED_EXCEPTION(1000);
        public int code;
        CommandStatus(int code) {
            this.code = code;
        }
    }

    /**
     * Written by the task on the display thread and read by execute after syncExec returns; a
     * successful run goes NOT_STARTED, SETUP, BUSY, DONE, OK.
     */
    CommandStatus status = CommandStatus.NOT_STARTED;

    protected int width;
    protected int height;
    protected String url;
    protected String outputFile;
    protected String browserType;
    protected String authUrl;
    /**
     * Shared by all instances and filled lazily; maps the names of SWT's public static int
     * constants to their values so the browser style can be given by name.
     */
    protected static Map<String, Integer> SWT_CONSTANTS = null;

    public SwtScreenshotCreatorCommand(int width, int height, String url, String outputFile, String browserType, String authUrl) {
        // Built by the first construction and reused by later ones.
        if(SWT_CONSTANTS == null) {
            initSwtConstants();
        }

        log("Creating screenshot creator command.");
        this.width = width;
        this.height = height;
        this.url = url;
        this.outputFile = outputFile;
        this.browserType = browserType;
        this.authUrl = authUrl;
    }

    /**
     * Reflects over SWT's declared fields and keeps those whose name is all upper case and that
     * are public, static and of primitive int type; fields of any other type are skipped. A field
     * that cannot be read is left out without a message, so a later lookup of its name returns
     * null.
     */
    protected static void initSwtConstants() {
        SWT_CONSTANTS = new HashMap<String, Integer>();
        Class clazz = SWT.class;
        Field[] fields = clazz.getDeclaredFields();
        for(int i = 0; i < fields.length; i++) {
            Field f = fields[i];
            String name = f.getName();
            int modifiers = f.getModifiers();
            if(name.equals(name.toUpperCase()) && Modifier.isPublic(modifiers) && Modifier.isStatic(modifiers)) {
                if(f.getType() == int.class) {
                    try {
                        // The field is static, so get takes null as the receiver and returns the
                        // int boxed as an Integer.
                        SWT_CONSTANTS.put(name, (Integer)f.get(null));
                    } catch (IllegalAccessException e) {
                        // ignore silently
                    }
                }
            }
        }
    }

    protected void logError(String msg) {
        System.err.println(msg);
    }

    protected void log(String msg) {
        System.out.println(msg);
    }

    public CommandStatus getStatus() {
        return this.status;
    }

    /**
     * Runnable executed on the display thread by execute; its inner handler classes reach
     * captureImage and the command's fields through their enclosing instances.
     */
    class ScreenshotTask implements Runnable {

        /**
         * Called from TitleHandler when the page title becomes "ready". Pumps pending events so
         * the page is painted, copies the browser's area into an image through a GC on the
         * browser, and writes it as PNG to outputFile. Sets DONE on success, which ends the wait
         * loop in run; an exception changes status only while it is still BUSY, to
         * UNEXPECTED_EXCEPTION, which also ends that loop.
         */
        void captureImage(Browser browser) {
            GC gc = null;
            Image image = null;
            ImageLoader imageLoader = new ImageLoader();
            ImageData[] data = null;
            // Stays -1 until image data exists; used only for logging.
            long bytes = -1;

            FileOutputStream fos = null;

            try {
                Shell shell = browser.getShell();
                Display d = browser.getDisplay();

                // Bringing the shell to the front and draining the event queue lets outstanding
                // paints reach the screen before pixels are copied from it.
                shell.forceActive();
                while(d.readAndDispatch());
                d.update();

                Rectangle r = browser.getBounds();
                // The image takes the browser's bounds, so an 800x600 browser yields an 800x600
                // image.
                image = new Image(d, r);
                gc = new GC(browser);
                gc.copyArea(0, 0, r.width, r.height, 1, 0, true);
                browser.update();
                // Copies the browser's drawn pixels, from its top-left corner, into image; the
                // image's size limits how much is copied.
                gc.copyArea(image, 0, 0);
                data = new ImageData[] { image.getImageData() };
                // Raw pixel byte count, logged as a check that the image holds data.
                bytes = data[0].data.length;

                log("image data bytes " + bytes);
                imageLoader.data = data;

                log("saving image to " + outputFile);
                File outputFileHandle = new File(outputFile);
                fos = new FileOutputStream(outputFileHandle);
                // ImageLoader writes every entry of data; there is one here, so a single PNG image
                // is written.
                imageLoader.save(fos, SWT.IMAGE_PNG);
                fos.flush();

                // Leaving BUSY is what lets the wait loop in run exit.
                status = CommandStatus.DONE;
            } catch (Exception e) {
                log("Error occurred while executing the progress handler.");
                e.printStackTrace();

                if(status == CommandStatus.BUSY) {
                    status = CommandStatus.UNEXPECTED_EXCEPTION;
                }
            } finally {
                // must manually manage native resources of swt
                if(image != null && !image.isDisposed()) {
                    log("About to dispose image");
                    image.dispose();
                    log("Image disposed");
                    image = null;
                }
                if(gc != null && !gc.isDisposed()) {
                    log("About to dispose graphics context");
                    gc.dispose();
                    gc = null;
                    log("Graphics context disposed");
                }

                // fos stays null when opening the file failed, and closing is then skipped.
                if(fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        status = CommandStatus.ERROR_CLOSING_IMAGE;
                        // ERROR_CLOSING_IMAGE replaces DONE, so run does not turn it into OK; the
                        // early return skips only the final log line.
                        return;  // return early
                    }
                }
            }

            log("Leaving captureImage with status: " + status.code);
        }

        /**
         * The page title is the signal from the loaded page: "authenticated" makes the same
         * browser load the target url, "ready" starts the capture, and any other title is only
         * logged.
         */
        class TitleHandler implements TitleListener {
            public void changed(final TitleEvent event) {
                log("Title changed: " + event.title);
                Browser browser = (Browser)event.widget;
                String title = event.title;
                if("authenticated".equals(title)) {
                    browser.setUrl(url);
                } else if("ready".equals(title)) {
                    captureImage(browser);
                }
            }
        }

        class LocationHandler implements LocationListener {

            public void changing(LocationEvent event) {
                System.out.println("Location changing");
                // Every navigation is allowed, so redirects and the second setUrl go ahead.
                event.doit = true;
            }
            public void changed(LocationEvent event) {
                System.out.println("Location changed");
            }
        }

        class ProgressHandler implements ProgressListener {
            public void changed(final ProgressEvent event) {
                log("Progress: " + event.current + "/" + event.total);
            }
            /**
             * Only logs; the capture is started by the title, not by load completion.
             */
            public void completed(final ProgressEvent event) {
                log("Entering Browser's completed handler, thread: " + Thread.currentThread().getId());
            }
        }

        /**
         * Sets up the shell and browser, starts loading authUrl and pumps events until the
         * handlers move status off BUSY. Listeners are then removed and the browser and shell
         * disposed whether or not an error occurred.
         */
        public void run() {
            Shell shell = null;
            Browser browser = null;

            status = CommandStatus.SETUP;
            log("Creating screenshot in thread " + Thread.currentThread().getId());
            try {
                log("SWT version: " + SWT.getVersion() + "; platform: " + SWT.getPlatform());

                // we must first initialize an swt context and create a browser
                log("Getting the default swt display.");
                // The first call creates the display and makes the calling thread its UI thread.
                Display d = Display.getDefault();

                Rectangle displayClientArea = d.getPrimaryMonitor().getClientArea();

                log("Creating a shell.");
                // DIALOG_TRIM gives the shell a title bar and close box.
                shell = new Shell(d, SWT.DIALOG_TRIM);

                log("Configuring the shell.");
                shell.setLayout(new FillLayout());

                // position the shell and size the shell's client area,
                // clamped to the primary monitor's client area
                shell.setLocation(displayClientArea.x, displayClientArea.y);

                // An oversize value is logged and clamped rather than rejected; a width of 2000 on
                // a client area 1920 wide becomes 1920.
                if(width > displayClientArea.width) {
                    String errorMsg = "Specified width (" + width + ") exceeds client area width (" + displayClientArea.width + ")";
                    log(errorMsg);
                    width = displayClientArea.width;
                }
                if(height > displayClientArea.height) {
                    String errorMsg = "Specified height (" + height + ") exceeds client area height (" + displayClientArea.height + ")";
                    log(errorMsg);
                    height = displayClientArea.height;
                }
                // This is the whole shell size including trim; the browser later fills only the
                // client area inside it.
                shell.setSize(width, height);

                // Closing the shell disposes it at once; the finally block checks isDisposed so it
                // is not disposed twice.
                shell.addShellListener(new ShellAdapter() {
                    public void shellClosed(final ShellEvent event) {
                        System.out.println("Disposing shell.");
                        event.doit = true;
                        event.widget.dispose();
                    }
                });

                log("Attempting to create browser of type: " + browserType);
                // "DEFAULT" and names not in SWT_CONSTANTS give SWT.NONE, the platform default; a
                // null browserType also ends as NONE because the HashMap lookup returns null for
                // it.
                int browserTypeNumeric = SWT.NONE;
                if(!"DEFAULT".equals(browserType)) {
                    Integer btNum = SWT_CONSTANTS.get(browserType);
                    if(btNum == null) {
                        log("Specified browser type \"" + browserType + "\" was not recognized as a valid Swt field. " +
                            "Switching to platform default.");
                        browserTypeNumeric = SWT.NONE;
                    } else {
                        browserTypeNumeric = btNum;
                    }
                }

                browser = new Browser(shell, browserTypeNumeric);
                // getBrowserType is absent from older SWT versions, where the call throws
                // NoSuchMethodError; catching it loses only this log line.
                try {
                    log("Created browser of type: " + browser.getBrowserType());
                } catch(NoSuchMethodError e) {
                    log("swtBrowser.getBrowserType(). Apparently, this swt version is ancient.");
                }
                Rectangle rect = shell.getClientArea();
                // The browser fills the shell's client area, which therefore sets the captured
                // image's size.
                browser.setBounds(rect);

                TitleHandler titleHandler = new TitleHandler();
                browser.addTitleListener(titleHandler);

                ProgressHandler progressHandler = new ProgressHandler();
                browser.addProgressListener(progressHandler);

                LocationHandler locationHandler = new LocationHandler();
                browser.addLocationListener(locationHandler);

                // Set before loading starts so title events handled in the loop below find BUSY.
                status = CommandStatus.BUSY;

                // open the shell before anything is loaded into the browser
                shell.open();

                // load initial page
                browser.setUrl(authUrl);

                // wait while busy
                log("Wait while busy");
                // Handlers run inside readAndDispatch on this thread, so a status change made by
                // captureImage is seen on the next check; when no event is pending the thread
                // sleeps until one arrives.
                while (status == CommandStatus.BUSY) {
                    Thread.yield();
                    if (!d.readAndDispatch()) d.sleep();
                }

                // we're no longer busy
                log("Not busy anymore, status: " + status.code);

                // remove the event listeners before disposing native resources
                log("About to remove titlelistener");
                browser.removeTitleListener(titleHandler);
                log("Titlelistener removed");
                log("About to remove progresslistener");
                browser.removeProgressListener(progressHandler);
                log("Progresslistener removed");
                log("About to remove locationlistener");
                browser.removeLocationListener(locationHandler);
                log("Locationlistener removed");

            } catch (SWTError e) {
                // Any SWTError during setup, loading or capture is reported as
                // COULD_NOT_CREATE_SWT_BROWSER; the rest of this block only adds diagnostics.
                status = CommandStatus.COULD_NOT_CREATE_SWT_BROWSER;
                logError("Swt error occurred");
                e.printStackTrace();

                // some helpful debugging info
                if(e.getMessage().contains("XPCOM")) {
                    logError("XPCOM error, possible problem with XUL runner.");

                    String key = "org.eclipse.swt.browser.XULRunnerPath";
                    String xulrunnerPath = System.getProperty(key);
                    logError(key + ": " + xulrunnerPath);
                    File xulrunnerPathFile = xulrunnerPath == null ? null : new File(xulrunnerPath);
                    if(xulrunnerPathFile != null && xulrunnerPathFile.exists()) {
                        logError("XULRunnerPath exists, perhaps this xulrunner is not compatible with this swt version.");
                    } else {
                        logError("XULRunnerPath does not exist!");
                    }

                    // The same property value is reused to report whether java.library.path exists
                    // and is a directory.
                    key = "java.library.path";
                    xulrunnerPath = System.getProperty(key);
                    logError(key + ": " + xulrunnerPath);
                    xulrunnerPathFile = new File(xulrunnerPath);
                    if(!xulrunnerPathFile.exists()) {
                        logError("java.library.path does not point to an existant path!");
                    } else if(!xulrunnerPathFile.isDirectory()) {
                        logError("java.library.path does not point to a directory!");
                    }
                }
            } catch (Exception e) {
                // An exception raised after the capture set DONE keeps DONE, so the run still ends
                // as OK.
                if(status != CommandStatus.DONE) {
                    logError("Unexpected exception encountered");
                    status = CommandStatus.UNEXPECTED_EXCEPTION;
                }
                e.printStackTrace();
            } finally {
                // even if an exception occurred, we must still make sure we
                // clean up swt stuff that may or may not have been created
                if(browser != null && !browser.isDisposed()) {
                    log("About to dispose browser.");
                    browser.dispose();
                    browser = null;
                    log("Browser disposed.");
                }

                if(shell != null && !shell.isDisposed()) {
                    log("About to dispose shell.");
                    shell.dispose();
                    shell = null;
                    log("Shell disposed.");
                }
            }

            // DONE marks a finished capture; it becomes OK only here, after cleanup has run.
            if(status == CommandStatus.DONE) {
                status = CommandStatus.OK;
            }
            log("All done, status: " + status.code);
        }
    }

    /**
     * Returns status once the task has finished. When the caller is the display's thread, as in
     * main where getDefault makes the calling thread the UI thread, syncExec runs the task
     * directly on that thread.
     */
    public CommandStatus execute() {
        log("Creating screenshot, thread: " + Thread.currentThread().getId());

        ScreenshotTask screenshotTask = new ScreenshotTask();

        // run the task synchronously on the display's UI thread; this blocks until
        // the runnable has completed
        Display d = Display.getDefault();
        d.syncExec(screenshotTask);

        return status;
    }

    /**
     * Arguments come as keyword then value: url, width, height, outputfile, browser, authurl. An
     * unknown word is logged and the loop moves on by one, so it is not treated as a keyword's
     * value.
     */
    public static void main(String args[]) {
        CommandStatus commandStatus = CommandStatus.NOT_STARTED;
        SwtScreenshotCreatorCommand command = null;
        try {
            String outputFile = null;
            String url = null;
            String browserType = null;
            // the auth URL holds a session id, so the screenshot script passes it in the environment
            String authUrl = System.getenv("AUTHURL");

            // -1 means the size was not given.
            int width = -1, height = -1;

            for(int i = 0, len = args.length; i < len; i++) {
                String arg = args[i];
                if("url".equals(arg)) {
                    url = args[++i];
                } else if("width".equals(arg)) {
                    width = Integer.parseInt(args[++i]);
                } else if("height".equals(arg)) {
                    height = Integer.parseInt(args[++i]);
                } else if("outputfile".equals(arg)) {
                    outputFile = args[++i];
                } else if("browser".equals(arg)) {
                    browserType = args[++i];
                } else if("authurl".equals(arg)) {
                    // An authurl argument overrides the value read from the AUTHURL environment
                    // variable.
                    authUrl = args[++i];
                } else {
                    System.err.println("Ignoring unrecognized argument \"" + arg + "\"");
                }
            }

            command = new SwtScreenshotCreatorCommand(width, height, url, outputFile, browserType, authUrl);
            commandStatus = command.execute();
            System.out.println("Finished running command, status: " + commandStatus.code);
        } catch (Exception e) {
            e.printStackTrace();
            commandStatus = CommandStatus.UNEXPECTED_EXCEPTION;
        } catch (Error e) {
            e.printStackTrace();
            commandStatus = CommandStatus.UNEXPECTED_EXCEPTION;
        } finally {
            // Exiting in finally ends the process with the status code on every path; a successful
            // run exits 0 and a failed close exits 10.
            int exitCode = commandStatus.code;
            // force quit the process with the status code as exit code
            System.exit(exitCode);
        }
    }
}
