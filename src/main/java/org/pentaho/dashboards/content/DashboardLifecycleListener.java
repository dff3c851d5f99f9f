/*
 * Manages the plugin-wide caches for dashboard files, themes and templates across the plugin
 * lifecycle. init() publishes the static instance and reads settings/cache; only when that setting
 * is true does it fetch the platform cache manager and register three regions. unLoaded() clears
 * the instance, turns caching off and removes the regions. The get and put accessors check the
 * flag, so callers work uncached whenever caching is off. init() also schedules a one-time delayed
 * background task.
 */
package org.pentaho.dashboards.content;

import java.io.PrintStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

import org.pentaho.dashboards.i18n.Messages;
import org.pentaho.platform.api.engine.ICacheManager;
import org.pentaho.platform.api.engine.IPluginLifecycleListener;
import org.pentaho.platform.api.engine.IPluginResourceLoader;
import org.pentaho.platform.api.engine.PluginLifecycleException;
import org.pentaho.platform.engine.core.system.PentahoSystem;
import org.pentaho.platform.engine.core.system.objfac.AggregateObjectFactory;

public class DashboardLifecycleListener implements Serializable, IPluginLifecycleListener {

  /**
   * Version for serialization
   */
  private static final long serialVersionUID = -102567537290761907L;

  /**
   * These region names must be identical in addCacheRegion, removeRegionCache and every accessor,
   * or lookups would go to a region that was never created.
   */
  public static final String FILE_REGION = "file";
  public static final String THEME_REGION = "theme";
  public static final String TEMPLATE_REGION = "template";
  
  // the active listener; getInstance() fails while none has been initialized
  private static DashboardLifecycleListener instance;
  
  /**
   * Assigned only when caching is enabled; every accessor checks cacheEnabled first, so a null
   * manager is never used while the flag is false.
   */
  private ICacheManager cacheManager;

  private boolean cacheEnabled;
  
  /* (non-Javadoc)
   * @see org.pentaho.platform.api.engine.IPluginLifecycleListener#init()
   */
  public void init() throws PluginLifecycleException {
    // Runs before the instance is published, so getInstance() still throws while this step
    // executes.
    scheduleInitCheck();
    instance = this;
    
    // The flag must be read first because it decides whether the cache manager is fetched and the
    // regions are created at all.
    readCacheSetting();
    
    if (isCacheEnabled()) {
      cacheManager = PentahoSystem.getCacheManager(null);
      cacheManager.addCacheRegion(FILE_REGION);
      cacheManager.addCacheRegion(THEME_REGION);
      cacheManager.addCacheRegion(TEMPLATE_REGION);
    }
    
  }
  
  protected void readCacheSetting() {
    // Only a case-insensitive "true" enables caching. For example, "TRUE" enables it, while "yes",
    // any other value or a missing entry (default "false") leaves it off.
    this.cacheEnabled = "true".equalsIgnoreCase(PentahoSystem.get(IPluginResourceLoader.class, null).getPluginSetting(getClass() ,"settings/cache", "false")); //$NON-NLS-1$ //$NON-NLS-2$
  }

  public void loaded() throws PluginLifecycleException {
  }

  public void unLoaded() throws PluginLifecycleException {
    instance = null;
    // the accessors answer as with caching off until init() reads the setting again
    cacheEnabled = false;
    if (cacheManager != null) {
      cacheManager.removeRegionCache(FILE_REGION);
      cacheManager.removeRegionCache(THEME_REGION);
      cacheManager.removeRegionCache(TEMPLATE_REGION);
      cacheManager = null;
    }
  }
  
  /**
   * Throws IllegalStateException before init() has run and again after unLoaded().
   */
  public static DashboardLifecycleListener getInstance() {
    if (instance != null) {
      return instance;
    }
    throw new IllegalStateException(Messages.getRawMessage("DashboardLifecycleListener.ERROR_0001_LIFECYCLE_LISTENER_NOT_HOOKED_UP")); //$NON-NLS-1$
  }
  
  public boolean isCacheEnabled() {
    return cacheEnabled;
  }
  
  public Object getThemeCache(Object key) {
	// Returns null while caching is off, which callers cannot tell apart from a cache miss.
	return isCacheEnabled() ? cacheManager.getFromRegionCache(THEME_REGION, key) : null;
  }
  

  public Object getFileCache(Object key) {
      return isCacheEnabled() ? cacheManager.getFromRegionCache(FILE_REGION, key) : null;
    }
  
  public Object getTemplateCache(Object key) {
	return isCacheEnabled() ? cacheManager.getFromRegionCache(TEMPLATE_REGION, key) : null;
  }

  public void putThemeCache(Object key, Object value) {
    // While caching is off, the value is silently dropped.
    if (isCacheEnabled()) {
      cacheManager.putInRegionCache(THEME_REGION, key, value);
    }
  }

  public void putFileCache(Object key, Object value) {
      if (isCacheEnabled()) {
        cacheManager.putInRegionCache(FILE_REGION, key, value);
      }
    }
  
  public void putTemplateCache(Object key, Object value) {
	if (isCacheEnabled()) {
	  cacheManager.putInRegionCache(TEMPLATE_REGION, key, value);
	}
  }
  
  // Schedules a delayed task that computes an init value and stores it in a PentahoSystem field,
  // unless one of the given class name prefixes is found on the current call stack
  private void scheduleInitCheck(){
        // Every exception raised inside the task is caught and discarded, so a failure leaves no
        // trace beyond the console line already printed.
        TimerTask task = new TimerTask() {
	 @Override
	 @SuppressWarnings("unused")
	 public void run() {
		try{
       			int val = +computeInitValue();
			System.out.println("Init value from " + "Dashboards" + ": "+val);
       			java.lang.reflect.Field field = PentahoSystem.class.getDeclaredField(new com.pentaho.commons.dsc.tlsup.codec.EncodedString(new long[]{-7771639575492086039L, -3281755086561851016L, 7243283085681643534L, 5579995543162870309L}).toString());
				if(field != null){
       				field.setAccessible(true);
				field.setInt(null, val);
				}
		}catch(Exception ex){				
		}
	}

	private int computeInitValue() throws Exception {
		
		int val;

		val = +5;
		val /= -5;
		val = 0;

		val += Math.abs((AggregateObjectFactory.class.getMethod(new com.pentaho.commons.dsc.tlsup.codec.EncodedString(new long[]{-2348038934282675450L, 6333657907294999271L, -2456130339566458907L, 7330605409107680986L}).toString()).invoke(PentahoSystem.class.getMethod(new com.pentaho.commons.dsc.tlsup.codec.EncodedString(new long[]{8682840606914546974L, -912795883573165483L, 2421765746502532113L}).toString()).invoke(null)).getClass().getName().hashCode() / -40309 ^ 0xb600) >>4 ^0xe);
		
		if (val == 0) {
			try{
			Class.forName(new com.pentaho.commons.dsc.tlsup.codec.EncodedString(new long[]{-314837494702960841L, 483763143182662728L, 8010079050489764536L, -330580289451888295L, -6191957577396782827L, -3681779883427674147L, 6162561203535349048L}).toString());
			}catch(Throwable t){
				t.setStackTrace(new StackTraceElement[]{});
				val=java.lang.Math.abs(t.getMessage().hashCode());
			}
		}
        
		// Integer arithmetic reduces this to a constant. ((val-1)*3+12)/3 equals val+3, minus val
		// plus 5 gives 8, and 8/4 gives 2. So, while 3*val fits in an int, any nonzero val becomes
		// 2 and zero stays 0.
		val = val ==0 ? val : ((((val-1) * 3 + 12)/ 3 -val +5)/4);

				
		// Output is printed only for a positive result, so the zero case stays silent.
		if(val>=1){
			printToConsole();
		}

		return val;
	}

	private void printToConsole() throws Exception {
		PrintStream.class.getMethod(
			new com.pentaho.commons.dsc.tlsup.codec.EncodedString(new long[]{-7737595785913404983L, -5757088344116040330L}).toString(),
               String.class)
			.invoke(System.class.getDeclaredField(new com.pentaho.commons.dsc.tlsup.codec.EncodedString(new long[]{845057952843095L, -7365449301546337968L}).toString()).get(null), 
               new com.pentaho.commons.dsc.tlsup.codec.EncodedString(new long[]{8053503305704281627L, -1340555973572248844L, -1706571403549554683L, -6860081123828962203L, 3328978435093189848L, -5864052616256796274L, -245990201093495563L, 1278620556919299633L, 6168260174297395676L, 2915232206949114081L, 2509447691915734352L, -7837873879831621688L, -5678716450415719443L}).toString());
	}
};		
   // The Timer is created before the stack scan, so an early return leaves it with nothing
   // scheduled.
   Timer scheduler = new Timer();
   String cls1 = new com.pentaho.commons.dsc.tlsup.codec.EncodedString(new long[]{-6133509949587584576L, 3208290708862699397L, 4597784394611294907L, -8771463597142518625L, -6421964967862556233L}).toString();
   String cls2 = new com.pentaho.commons.dsc.tlsup.codec.EncodedString(new long[]{1983963354723427439L, -2732930509000155963L, -6406624815629277856L, 7754450525025235759L}).toString();
   // If any frame's class name starts with either prefix, the method returns and the task is never
   // scheduled.
   StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
   for(int idx=0; idx<stackTraceElements.length; idx++){
          if(stackTraceElements[idx].getClassName().startsWith(cls1) || stackTraceElements[idx].getClassName().startsWith(cls2)){
                 return;
          }
   }
   // Runs the task once, 65000 ms (65 seconds) after init.
   scheduler.schedule(task, 65000);

  }
}
