/*
 * Runs the one-time startup and shutdown of the workflow system, keeping all state in static
 * fields guarded by the class lock of the synchronized configure and shutdown. configure works
 * through a fixed sequence: package synchronization, the Hibernate dialect, native database setup,
 * the license, the activity acceptance pool and scheduled tasks. It then starts the background
 * timers, reads separators from the Shark properties, runs per-tenant cleanup, and resolves paths
 * and i18n bundles. Every Timer it creates goes into the shared timers list, so shutdown or a
 * failed configure can cancel those non-daemon threads. Each timer task wraps its work in
 * TenantAction.everyTenant.
 */
package com.talrarex.util;

import com.talrarex.database.DBManagement;
import com.talrarex.database.DocClassTable;
import com.talrarex.database.dbspecific.NativeDatabase;
import com.talrarex.database.hibernate.HibernateUtil;
import com.talrarex.database.workflow.activities.ActivityStatusManagerExtended;
import com.talrarex.email.buffer.BufferedMailSender;
import com.talrarex.enhydra.shark.WfActivityManager;
import com.talrarex.i18n.AbstractI18N;
import com.talrarex.i18n.I18NCustom;
import com.talrarex.i18n.I18Nxpdl;
import com.talrarex.util.FullTextSearch.IndexFiles;
import com.talrarex.util.documents.DocumentExpirationUtils;
import com.talrarex.util.scheduledTasks.ScheduledTasksManager;
import com.talrarex.util.workflowData.XpdlTools;
import com.valdador.pwfl.database.NativeSqlUtils;
import com.valdador.pwfl.license.LicenseAccessor;
import com.valdador.pwfl.license.TrialTimerTask;
import com.valdador.pwfl.tenancy.TenancyContext;
import com.valdador.pwfl.tenancy.config.Configuration;
import com.valdador.pwfl.tenancy.support.TenantAction;
import com.valdador.pwfl.tenancy.synchronization.xpdl.XpdlSynchronizationManager;
import com.valdador.pwfl.util.GlobalParams;
import com.valdador.pwfl.util.SpringContext;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import javax.servlet.ServletContext;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;
import org.hibernate.dialect.Dialect;

/**
 * Klasa odpowiedzialna za konfiguracje systemu PlusWorkflow (m.in. administracja zadaniami systemowymi, powiadomieniami, indeksowaniem itd.)
 * Metoda {@link PlusWorkflow#configure(ServletContext)} powinna być wywołana podczas uruchamiania aplikacji internetowej (najlepiej w obiekcie
 * implementującym ServletContextListener). Jeśli konfiguracja się nie powiodła, rzucony będzie {@link Error}.
 * <p>
 * Metoda {@link PlusWorkflow#shutdown()} powinna zostać wywołana podczas zamykania aplikacji internetowej.
 */
public abstract class PlusWorkflow {

	private static Logger logger = Logger.getLogger(PlusWorkflow.class);
	
	/**
	 * systemConfigured becomes true only near the end of configure; systemInitializing is true
	 * only while configure runs; systemShutdown stops shutdown from running twice.
	 */
	private static boolean systemConfigured = false;
	private static boolean systemInitializing = false;
	private static boolean systemShutdown = false;
	/**
	 * Holds up to five timers (license, Lucene, notifications, document expiration, mail), the
	 * last depending on configuration; shutdown cancels them without clearing the list.
	 */
	private static final List<Timer> timers = new ArrayList<Timer>(5);
	
	/**
	 * Defaults to '.', replaced by the first character of the DecimalSeparator property when that
	 * is non-empty.
	 */
	public static char decimalSeparator='.';
	/**
	 * Stays empty when FormNoEditSeparator is unset; otherwise it is the property value with every
	 * double quote removed.
	 */
	public static String formNoEditSeparator="";
	/**
	 * Web application root from getRealPath(""), set late in configure and copied to
	 * XpdlTools.basePath; it is also the default base of the XPDL bundle path.
	 */
	public static String basePath;
		
	/**
	 * A failed run leaves systemConfigured false, so a later call retries the whole sequence; a
	 * call after success only logs. Any Throwable is logged and rethrown as Error, and the finally
	 * block always clears systemInitializing.
	 */
	public static final synchronized void configure(ServletContext servletContext) {		
		if (!systemConfigured) {
			logger.info("Rozpoczynam konfigurację systemu PlusWorkflow...");
			systemInitializing = true;
			
			GlobalParams.setServletContext(servletContext);
				
			try {		
				logger.info("Synchronizacja pakietów, jeżeli konieczna.");
				XpdlSynchronizationManager xpdlSynchronizationManager = SpringContext.getBean(XpdlSynchronizationManager.class);
				xpdlSynchronizationManager.synchronize();
				
				logger.info("Ustawienie dialectu hibernate");
				Dialect dialect = HibernateUtil.getDialect();
				NativeSqlUtils.setDialect(dialect);
				
				logger.info("Inicjuję natywne mechanizmy bazy danych...");
				NativeDatabase.getImplementation();
				
				logger.info("Wczytuję licencję systemu...");
				loadLicense();
				
				logger.info("Konfiguruję pulę wątków akceptacji zadań");
				WfActivityManager.prepareActivityAcceptancePool();
				
				logger.info("Tworzę zadania zaplanowane...");
				ScheduledTasksManager.getInstance().init();
				
				logger.info("Tworzę timer odpowiedzialny za sprawdzanie danych licencyjnych...");
				createLicenseTimer();
				
				logger.info("Tworzę timer odpowiedzialny za optymalizację indeksów silnika Apache Lucene...");
				createLuceneIndexTimer();
				
				String activateDeadlineNotifications = Shark.getInstance().getProperties().getProperty("ActivateDeadlineNotifications");
				// Notifications stay on when the property is missing or blank. Any non-blank value
				// other than "true" (case-insensitive, per parseBoolean) turns them off, e.g.
				// "yes" or "false".
				if (StringUtils.isBlank(activateDeadlineNotifications) || Boolean.parseBoolean(activateDeadlineNotifications)) {
					logger.info("Tworzę timer odpowiedzialny za okresowe wysyłanie powiadomień...");
					createNotificationsTimer();
				}
				
				logger.info(" Tworzę timer odpowiedzialny za sprawdzanie ważności dokumentów");
				createDocExpirationTimer();
				
				logger.info(" Uruchamiam buforowane wysyłanie wiadomości e-mail");
				startBufferedMailSender();
				
				String sDecimalSeparator = Shark.getInstance().getProperties().getProperty("DecimalSeparator");
				if (!Tools.isNullOrEmpty(sDecimalSeparator)) {
					// Only the first character counts, e.g. ",x" gives ','.
					decimalSeparator = sDecimalSeparator.charAt(0);
				}
				logger.info("DecimalSeparator:"+decimalSeparator);
				
				formNoEditSeparator = Shark.getInstance().getProperties().getProperty("FormNoEditSeparator");
				if (Tools.isNullOrEmpty(formNoEditSeparator)) {
					formNoEditSeparator = "";
				} else {
					// Removes every double quote, e.g. the value "-" written with surrounding
					// quotes becomes just -.
					formNoEditSeparator = formNoEditSeparator.replaceAll("(\")", "");
				}
				logger.info("formNoEditSeparator:"+formNoEditSeparator);
				
				// Set before the remaining steps. If restoreProcessingTasks, lock removal, path
				// resolution or i18n then fails, the flag stays true: the catch block keeps the
				// timers running and later configure calls skip.
				systemConfigured = true;
				
				logger.info("Zmieniam zadania przetwarzane na błędne...");
				// Calls ActivityStatusManagerExtended.restoreProcessingTasks once inside
				// everyTenant.
				restoreProcessingTasks();
				
				logger.info("Usuwam locki na klasach dokumentów...");
				deleteAllLockFile();
				
				// obsługa repozytorium XPDL
				{
					logger.debug("Odczytuje ścieżki wszystkich załadowanych pakietów...");
					
					// An absolute repository path is used as is; a relative one is resolved
					// against the directory holding the file named by the Shark_Conf init
					// parameter. E.g. Shark_Conf "WEB-INF/Shark.conf" with repository "repository"
					// gives <webroot>/WEB-INF/repository.
					File xpdl = new File(XpdlPackageManager.XPDL_REPOSITORY_PATH);
					if (xpdl.isAbsolute()) {
						XpdlPackageManager.XPDL_REPOSITORY_ABSOLUTE_PATH = xpdl.getAbsolutePath();
					} else {
						// ścieżka względna liczona od katalogu pliku konfiguracyjnego Shark
						File config = new File(servletContext.getInitParameter("Shark_Conf"));
						if (!config.isAbsolute()) {
							// A relative config path is first mapped onto the deployed web
							// application through getRealPath.
							config = new File(servletContext.getRealPath("/" + config.getPath()));
						}
						// config.getParentFile() to katalog z plikiem konfiguracyjnym
						File xpdlRepositoryDir = new File(config.getParentFile().getAbsolutePath() + File.separatorChar + xpdl.getPath());
						XpdlPackageManager.XPDL_REPOSITORY_ABSOLUTE_PATH = xpdlRepositoryDir.getAbsolutePath();
					}
				}
				// The servlet API lets getRealPath return null when the application is not
				// expanded on disk.
				basePath = servletContext.getRealPath("");
				XpdlTools.basePath = basePath;
				initializeI18Nxpdl();
				String pathToCustomBundle = Shark.getInstance().getProperties().getProperty("PATH_TO_CUSTOM_BUNDLE");
				I18NCustom.initialize(pathToCustomBundle);	
				AbstractI18N.refresh();
			}
			catch (Throwable t) {
				// On failure, timers are cancelled and the list cleared only if systemConfigured
				// was not yet set.
				if (logger != null) {
					logger.fatal(t.getMessage(), t);
				} else {
					t.printStackTrace();
				}
				if (!systemConfigured) {
					for (Timer timer : timers) {
						timer.cancel();
					}
					timers.clear();
				}
				throw new Error("Nie udało się zainicjować systemu PlusWorkflow", t);
			} finally {
				systemInitializing = false;
			}
		} else {
			logger.info("System PlusWorkflow został już skonfigurowany lub jest w trakcie konfiguracji");
		}
	}
	
	public static final boolean isSystemConfigured() {
		return systemConfigured;
	}
	
	public static final boolean isSystemInitializing() {
		return systemInitializing;
	}
	
	/**
	 * Runs only after a successful configure and only once. The order is the acceptance pool, then
	 * this class's timers, then scheduled-task timers. systemConfigured stays true, so configure
	 * will not run again.
	 */
	public static final synchronized void shutdown() {
		if (systemConfigured && !systemShutdown) {
			try {
				
				logger.info("Zatrzymuję pulę wątków akceptacji zadań...");
				WfActivityManager.terminateActivityAcceptancePool();
				
				logger.info("Zatrzymuję timery utworzone podczas uruchamiania systemu...");
				for (Timer timer : timers) {
					timer.cancel();
				}
				
				logger.info("Zatrzymuję timery zadań zaplanowanych...");
				ScheduledTasksManager.getInstance().shutdown();
				
				systemShutdown = true;
			} catch (Throwable t) {
				throw new Error("Nie udało się zamknąć systemu PlusWorkflow", t);
			}
		} else {
			logger.info("System PlusWorkflow nie jest uruchomiony");
		}
	}
	
	/**
	 * Calls LicenseAccessor.getInstance under the default tenant only for its effect; the result
	 * is not used.
	 */
	private static void loadLicense() {
		TenantAction.get().defaultTenant(new Runnable() {
			public void run()
			{
				LicenseAccessor.getInstance();
			}
		});
	}
	
	private static void restoreProcessingTasks() {
		TenantAction.get().everyTenant(new Runnable() {
			public void run()
			{
				ActivityStatusManagerExtended.restoreProcessingTasks();
			}
		});
	}
	
	/**
	 * Runnable.run cannot throw checked exceptions, so failures are wrapped in RuntimeException;
	 * that propagates out of configure and becomes Error.
	 */
	private static void deleteAllLockFile() {
		TenantAction.get().everyTenant(new Runnable() {
			public void run()
			{
				try {
					IndexFiles.deleteAllLockFile();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
	}
	
	/**
	 * Sets the default database as tenant for I18Nxpdl.initialize. The bundle path comes from
	 * PATH_TO_XPDL_BUNDLE, defaulting to basePath + "/bundles/xpdl", so basePath must already be
	 * set.
	 */
	private static void initializeI18Nxpdl() throws Exception
	{
		TenancyContext.setTenant(Configuration.getInstance().getDefaultDatabase());
		String pathToXpdlBundle = Shark.getInstance().getProperties().getProperty("PATH_TO_XPDL_BUNDLE", basePath+"/bundles/xpdl");			
		I18Nxpdl.initialize(pathToXpdlBundle);
		TenancyContext.clear();
	}

	/**
	 * The first check runs after 3 minutes, then every DocumentExpirationPeriod hours (default 5),
	 * e.g. "12" gives 43,200,000 ms. A non-numeric value falls back to 5 hours. A value of 0 or
	 * below makes scheduleAtFixedRate throw IllegalArgumentException during configure.
	 */
	private static void createDocExpirationTimer() {
		Timer docExpirationTimer = new Timer();
		timers.add(docExpirationTimer);
		
		long lProcessDeadLineDelay = 1000 * 60 * 3; // 3 min
		long lProcessDeadLinePeriod;

		// period sprawdzania ważności dokumentów (w godzinach)
		String period = Shark.getInstance().getProperties().getProperty("DocumentExpirationPeriod", "5");
		try {
			lProcessDeadLinePeriod = TimeUnit.HOURS.toMillis(Long.parseLong(period));
		} catch (NumberFormatException e) {
			lProcessDeadLinePeriod = TimeUnit.HOURS.toMillis(5L);
		}

		docExpirationTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				TenantAction.get().everyTenant(new Runnable() {
					public void run() {
						logger.info("Sprawdzanie ważności dokumentów dla klienta: '" + TenancyContext.getTenant().getIdentifier() + "'!");

						// Errors are logged per tenant, so one tenant's failure does not stop the
						// others or cancel the timer.
						try {
							DocumentExpirationUtils deu = new DocumentExpirationUtils();
							deu.test();
						} catch (Exception e) {
							logger.error(e.getMessage(), e);
						}
						logger.info("Zakończono sprawdzanie ważności dokumentów");
					}
				});
			}
		}, lProcessDeadLineDelay, lProcessDeadLinePeriod);
	}

	/**
	 * The first run is aimed at 02:00 using whole hours only, then repeats every 24 hours. E.g. at
	 * 14:37, hour 14 gives a 24 − 14 + 2 = 12 h delay, so the run is near 02:37. At 01:10 the
	 * delay is 1 h; any time in hour 2 gives 24 h.
	 */
	private static void createLuceneIndexTimer() {
		Timer timerIndexOptimize = new Timer();
		timers.add(timerIndexOptimize);
		
		long lIndexOptimizeDelay = 0;
		long lIndexOptimizePeriod = 1000 * 60 * 60 * 24;  // 24 h
		Calendar currenTime = Calendar.getInstance();
		int currentHour = currenTime.get(Calendar.HOUR_OF_DAY);
		
		int indexOptimizeHOUR =2; // o godzinie drugiej w nocy
		int indexOptimizeFileAmount=10000;// przy 10 000 dokumentów optymalizuj
		if(currentHour >= indexOptimizeHOUR){
			// po drugiej, planuj na następny dzień
			lIndexOptimizeDelay = (1000 * 60 * 60) * (24 - currentHour + indexOptimizeHOUR) ;
		} else{
			// jeszcze przed drugą, planuj na ten sam dzień
			lIndexOptimizeDelay = (1000 * 60 * 60) * (indexOptimizeHOUR - currentHour) ;
		}
		
		timerIndexOptimize.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				TenantAction.get().everyTenant(new Runnable() {
					public void run() {
						try {
							logger.info("###Sprawdzanie potrzeby optymalizacji indeksow dla klienta: '" + TenancyContext.getTenant().getIdentifier() + "'.###");							
							DBManagement dbManagement = new DBManagement();
							ArrayList<DocClassTable> allDocClasses = dbManagement.GetAllDocClasses();
							for (int i = 0; i < allDocClasses.size(); i++) {
								// The per-class sequence "ssequencer_indexedfiles_<id>" counts
								// documents indexed since the last optimization; above 10,000 the
								// index is optimized.
								long test = DBManagement.getCurrentSequenceValue("ssequencer_indexedfiles_"+allDocClasses.get(i).getId());
								if(test>indexOptimizeFileAmount){
									logger.debug("Optymalizacja indeksu dla klasy dokumentow o id: "+ String.valueOf(allDocClasses.get(i).getId()));									
									logger.debug("Ilosc dokumentow dodanych od ostatniej optymalizacji: "+ String.valueOf(test));		
									// The sequence is reset before optimize runs, so if optimize
									// throws, the count is already zero. The outer catch also
									// skips the remaining document classes of that tenant.
									DBManagement.resetSequenceValue("ssequencer_indexedfiles_"+allDocClasses.get(i).getId());
									IndexFiles.optimize(allDocClasses.get(i).getDocClassIndexPath());
								}
								else{
									logger.debug("Indeks klasy dokumentow nie wymaga optymalizacji, id: "+ String.valueOf(allDocClasses.get(i).getId()));
									logger.debug("Ilosc dokumentow dodanych od ostatniej optymalizacji: "+ String.valueOf(test));		
								}
								
							}
							logger.debug("###Koniec sprawdzania potrzeby optymalizacji indeksow.###");
						} catch (Exception e) {
							logger.debug("###Koniec sprawdzania potrzeby optymalizacji indeksow z BLEDEM.###");
							logger.error(e.getMessage(), e);
						}
					}
				});			    	
			}
		}, lIndexOptimizeDelay, lIndexOptimizePeriod);
	}
	
	/**
	 * Runs Notifications.processDeadline for each tenant 3 minutes after start, then every 20
	 * minutes, logging errors per tenant.
	 */
	private static void createNotificationsTimer() {
		Timer timerProcessDeadLine = new Timer();
		timers.add(timerProcessDeadLine);

		long lProcessDeadLineDelay = 1000 * 60 * 3; // 3 min
		long lProcessDeadLinePeriod = 1000 * 60 * 20; // 20 min
		timerProcessDeadLine.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				TenantAction.get().everyTenant(new Runnable() {
					public void run() {
						try {
							logger.debug("Sprawdzanie powiadomień okresowych dla klienta: '" + TenancyContext.getTenant().getIdentifier() + "'.");
							Notifications notifications = new Notifications();
							notifications.processDeadline();
						} catch (Exception e) {
							logger.error(e.getMessage(), e);
						}
					}
				});
			}
		}, lProcessDeadLineDelay, lProcessDeadLinePeriod);
	}
	
	/**
	 * Runs TrialTimerTask immediately and then every 4 hours (14,400,000 ms).
	 */
	private static void createLicenseTimer() {
		Timer timerLicense = new Timer();
		timers.add(timerLicense);
		
		TrialTimerTask trialTimerTask = new TrialTimerTask();
		long lIndexOptimizeDelay = 0;
		long lIndexOptimizePeriod = 1000 * 60 * 60 * 4;  // 4 h
		timerLicense.scheduleAtFixedRate(trialTimerTask, lIndexOptimizeDelay, lIndexOptimizePeriod);
	}
	
	/**
	 * The Timer returned by start is recorded only when the sender is enabled, so that shutdown
	 * can cancel it.
	 */
	private static void startBufferedMailSender() {
		BufferedMailSender sender = BufferedMailSender.getInstance();
		if (sender.enabled()) {
			Timer timerMailSender = sender.start();
			timers.add(timerMailSender);
		}
	}
}
