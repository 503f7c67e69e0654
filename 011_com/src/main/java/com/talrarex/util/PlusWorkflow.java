/*
 * Brings the workflow system up when the web application starts and takes it down when it stops.
 * configure runs a fixed chain of steps in order: database dialect and native database setup,
 * license and trial checks, the activity acceptance pool, thread monitoring, a set of
 * java.util.Timer jobs, buffered mail, recovery of interrupted tasks, lock-file removal and
 * translation bundles. Every Timer this class creates goes into the shared timers list, which
 * configure cancels on failure and shutdown cancels on stop. Mail timers for individual
 * configurations are held by the email service and stopped separately. The static flags gate both
 * methods, and both methods are synchronized on the class.
 */
package com.talrarex.util;

import com.talrarex.database.DBManagement;
import com.talrarex.database.DocClassTable;
import com.talrarex.database.dbspecific.NativeDatabase;
import com.talrarex.database.hibernate.HibernateUtil;
import com.talrarex.database.workflow.activities.ActivityStatusManagerExtended;
import com.talrarex.email.buffer.BufferedMailSender;
import com.talrarex.enhydra.shark.WfActivityManager;
import com.talrarex.enhydra.shark.distributed.DistributedLockMasterTimerTask;
import com.talrarex.i18n.AbstractI18N;
import com.talrarex.i18n.I18NCustom;
import com.talrarex.i18n.I18Nxpdl;
import com.talrarex.util.FullTextSearch.IndexFiles;
import com.talrarex.util.documents.DocumentExpirationUtils;
import com.talrarex.util.workflowData.XpdlTools;
import com.valdador.pwfl.EmailServiceImpl;
import com.valdador.pwfl.administration.configuration.DefinedSystemParameter;
import com.valdador.pwfl.administration.configuration.SystemProperties;
import com.valdador.pwfl.administration.email.configuration.EmailConfiguration;
import com.valdador.pwfl.administration.email.configuration.EmailConfigurationService;
import com.valdador.pwfl.administration.scheduledtask.utils.ScheduledTaskExecutionsCleanerTimer;
import com.valdador.pwfl.administration.user.security.dictionary.password.DictionaryPasswordService;
import com.valdador.pwfl.concurrent.DumpThreadStateTask;
import com.valdador.pwfl.config.Config;
import com.valdador.pwfl.config.database.DatabaseConfig;
import com.valdador.pwfl.config.tomcat.ServerMode;
import com.valdador.pwfl.config.tomcat.TomcatService;
import com.valdador.pwfl.database.NativeSqlUtils;
import com.valdador.pwfl.elastic.service.ElasticQueueService;
import com.valdador.pwfl.enhydra.shark.state.ThreadStateManager;
import com.valdador.pwfl.experimental.Experimental;
import com.valdador.pwfl.experimental.ExperimentalConfiguration;
import com.valdador.pwfl.experimental.ExperimentalFeature;
import com.valdador.pwfl.export.strategy.PoiTempFileCreationStrategy;
import com.valdador.pwfl.indexer.client.config.ElasticConfig;
import com.valdador.pwfl.indexer.client.config.ElasticHealthCheckTimerTask;
import com.valdador.pwfl.license.LicenseAccessor;
import com.valdador.pwfl.license.LicenseData;
import com.valdador.pwfl.license.LicenseTimerTask;
import com.valdador.pwfl.license.trial.TrialLicense;
import com.valdador.pwfl.license.trial.exception.InvalidTrialEntitiesCount;
import com.valdador.pwfl.license.trial.service.TrialService;
import com.valdador.pwfl.license.trial.timer.TrialTimerTask;
import com.valdador.pwfl.maintenance.MaintenanceMode;
import com.valdador.pwfl.translation.CustomTranslationService;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.util.TempFilesCleanerTimer;
import com.valdador.pwfl.util.ThreadPoolExecutor;
import com.valdador.pwfl.workflow.simulation.SimulationService;

import javax.servlet.ServletContext;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import org.hibernate.dialect.Dialect;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Klasa konfigurująca system PlusWorkflow przy starcie aplikacji i zamykająca go przy zatrzymaniu.
 */
public abstract class PlusWorkflow {

  private static Logger logger = LoggerFactory.getLogger(PlusWorkflow.class);

  /**
   * True only between a successful configure and a successful shutdown; configure and shutdown
   * both test it before doing any work.
   */
  private static boolean systemConfigured;
  /**
   * Set when configure starts and reset in its finally block, whether the run succeeds or fails,
   * so it is true only while a configure call is in progress.
   */
  private static boolean systemInitializing;
  /**
   * Set by a completed shutdown and cleared again by the next successful configure, so shutdown
   * does its work once per configure.
   */
  private static boolean systemShutdown;
  /**
   * Every Timer started by this class is added here, including the one returned by the buffered
   * mail sender, so the failure path of configure and shutdown can cancel them all. The value 5 is
   * only the initial capacity; the list grows past it.
   */
  private static final List<Timer> timers = new ArrayList<>(5);

  /**
   * Starts as '.'; nothing in this class reads or changes it.
   */
  public static char decimalSeparator = '.';

  /**
   * The web application's real filesystem root, taken from the ServletContext during configure.
   * This class does not set it before then.
   */
  public static String basePath;

  /**
   * Runs at most once successfully until shutdown (a restart runs it again). A failed run leaves systemConfigured false, so a later call
   * starts again from the first step. Any failure is logged and rethrown as Error, which aborts
   * startup.
   */
  public static final synchronized void configure(ServletContext servletContext, Config config) {
    if (!systemConfigured) {
      logger.info("Rozpoczynam konfigurację systemu PlusWorkflow...");
      systemInitializing = true;
      try {
        // The Hibernate dialect is handed to NativeSqlUtils before any other step runs.
        Dialect dialect = HibernateUtil.getDialect();
        logger.info("Ustawienie dialectu hibernate {}", dialect);
        NativeSqlUtils.setDialect(dialect);

        logger.info("Inicjuję natywne mechanizmy bazy danych...");
        // The return value is discarded; the call is made here for its initialization during
        // startup.
        NativeDatabase.getImplementation();

        logger.info("Wczytuję licencję systemu...");
        LicenseData licenseData = LicenseAccessor.getInstance();
        logger.info("Sprawdzam licencję trial systemu...");
        // May write a disabled trial license (see processTrialLicense); any exception from it
        // aborts startup through the catch below.
        processTrialLicense(licenseData);

        logger.info("Konfiguruję pulę wątków akceptacji zadań");
        WfActivityManager.prepareActivityAcceptancePool();

        // The thread-monitoring settings are read once and used twice: for thread state logging
        // and for the dump timer's delay and period.
        DatabaseConfig.ThreadsMonitoring threadsMonitoring = config.getDatabaseProperties()
            .getDatabaseConfig().getThreadsMonitoring();

        logger.info("Uruchamiam mechanizm monitorowania wątków");
        var threadStateManager = SpringContext.getBean(ThreadStateManager.class);
        threadStateManager.enableThreadStateLogging(threadsMonitoring);

        logger.info("Tworzę timer odpowiedzialny za logowanie informacji o stanie wątków ...");
        createDumpThreadStateTimer(threadsMonitoring);

        var experimental = ExperimentalConfiguration.getExperimentalInstance();
        // The lock-master timer exists only when this experimental feature is switched on.
        if (experimental.hasFeature(ExperimentalFeature.DISTRIBUTED_LOCK_MASTER)) {
          logger.info("Tworzę timer wspomagający zarządzanie stanem zamków procesowych ...");
          createDistributedLockMasterStateTimer();
        }

        var tomcatService = SpringContext.getBean(TomcatService.class);
        ServerMode serverMode = tomcatService.getTomcatInstanceParameters().getServerMode();

        // Deadline notifications and document-expiration checks run only on the master instance,
        // and notifications are further gated by a system parameter. Every other timer below is
        // created in both server modes.
        if (serverMode == ServerMode.MASTER) {
          Boolean activateDeadlineNotifications = SystemProperties
                  .getBoolean(DefinedSystemParameter.ACTIVATE_DEADLINE_NOTIFICATIONS);
          if(activateDeadlineNotifications) {
            logger.info("Tworzę timer odpowiedzialny za okresowe wysyłanie powiadomień...");
            createNotificationsTimer();
          }
          logger.info(" Tworzę timer odpowiedzialny za sprawdzanie ważności dokumentów");
          createDocExpirationTimer();

        } else {
          logger.info("Pominięto rejestracje timerów ze względu na uruchomienie serwera w trybie slave: wysyłanie powiadomień, sprawdzanie ważności dokumentów");
        }

        logger.info("Tworzę timer odpowiedzialny za sprawdzanie danych licencyjnych...");
        createLicenseTimer();

        logger.info("Tworzę timer odpowiedzialny za optymalizację indeksów silnika Apache Lucene...");
        createLuceneIndexTimer();

        logger.info("Tworzę timer odpowiedzialny za sprawdzanie danych licencji trial...");
        createTrialTimer();

        logger.info("Creating temp files cleaner timer task");
        createTempFilesCleanerTimer();

        logger.info(" Uruchamiam buforowane wysyłanie wiadomości e-mail");
        startBufferedMailSender();
        // Buffered mail uses two mechanisms: the global sender's timer joins timers, while the
        // timers for individual configurations live in EmailServiceImpl.
        startEmailTimers();

        if (SpringContext.getBean(ElasticConfig.class).isEnabled()) {
          logger.info("Tworzę timer odpowiedzialny za sprawdzanie połączenia z Elasticsearch...");
          createElasticHealthCheckTimer();
        }

        logger.info("Creating scheduled task executions cleaner timer task");
        createScheduledTaskExecutionsCleanerTimer();

        logger.info("Zmieniam zadania przetwarzane na błędne...");
        ActivityStatusManagerExtended.restoreProcessingTasks();

        logger.info("Usuwam locki na klasach dokumentów...");
        IndexFiles.deleteAllLockFile();
        
        // basePath must be set before the XPDL bundle path is built, because the default path
        // derives from it. For a real path of /srv/app the default becomes /srv/app/bundles/xpdl.
        basePath = servletContext.getRealPath("");
        XpdlTools.basePath = basePath;

        String pathToXpdlBundle = SystemProperties.getString(DefinedSystemParameter.PATH_TO_XPDL_BUNDLE.getKey(),
                basePath + "/bundles/xpdl");

        I18Nxpdl.initialize(pathToXpdlBundle);

        CustomTranslationService customTranslationService = SpringContext.getBean(CustomTranslationService.class);
        Function<Locale, ResourceBundle> bundleFunction = customTranslationService.getBundleFunction();
        // The custom bundle function is registered before AbstractI18N.refresh, which runs only
        // after both the XPDL and the custom bundles are set up.
        I18NCustom.provideBundleFunction(bundleFunction);
        AbstractI18N.refresh();

        PoiTempFileCreationStrategy.setCreationStrategy();

        // Both flags change only here, after every step has succeeded, so an exception anywhere
        // above leaves the system unconfigured.
        systemConfigured = true;
        systemShutdown = false;
      } catch (Throwable t) {
        logger.error(t.getMessage(), t);
        // Timers created before the failing step are cancelled and the list is cleared, so a retry
        // does not leave earlier timers running next to new ones.
        for (Timer timer : timers) {
          timer.cancel();
        }
        timers.clear();
        // The per-configuration mail timers are not in the list, so they are stopped through the
        // email service. This happens even if the failure came before they were started.
        SpringContext.getBean(EmailServiceImpl.class).stopAllTimers();
        throw new Error("Nie udało się zainicjować systemu PlusWorkflow", t);
      } finally {
        systemInitializing = false;
      }
    } else {
      logger.info("System PlusWorkflow został już skonfigurowany lub jest w trakcie konfiguracji");
    }
  }

  /**
   * Decides from the main license state and the stored trial whether to write a disabled trial
   * license. When the main license is not fully blocked, a trial that is still active (neither
   * disabled nor expired) is replaced by a disabled one. When everything is blocked, a valid trial
   * is disabled only if trialService reports the process time as not proper. In every other case
   * the trial is left as it is.
   */
  private static void processTrialLicense(LicenseData licenseData)
      throws Exception, InvalidTrialEntitiesCount {
    TrialService trialService = SpringContext.getBean(TrialService.class);
    TrialLicense trialLicense = trialService.readLicense();
    if (!licenseData.isAllBlocked()) {
      if (!trialLicense.isDisabled() && !trialLicense.isExpired()) {
        trialService.createDisabledLicense();
      }
    } else {
      if (trialLicense.isValid() && !trialService.isProcessTimeProper()) {
        trialService.createDisabledLicense();
      }
    }
  }

  /**
   * Each create method makes its own Timer, so each job runs on a separate background thread. This
   * one uses schedule, which is fixed-delay: each run is timed from the actual start of the
   * previous one.
   */
  private static void createDumpThreadStateTimer(DatabaseConfig.ThreadsMonitoring threadsMonitoring) {
    Timer timer = new Timer();
    timers.add(timer);

    TimerTask timerTask = new DumpThreadStateTask();

    DatabaseConfig.ThreadsMonitoring.Task taskConfig = threadsMonitoring.getTask();
    // Delay and period come in seconds from the monitoring configuration; a period of 30 becomes
    // 30,000 ms.
    long delay = Duration.ofSeconds(taskConfig.getDelay()).toMillis();
    long period = Duration.ofSeconds(taskConfig.getPeriod()).toMillis();

    timer.schedule(timerTask, delay, period);
  }

  /**
   * Runs the lock-master task at once and then every PERIOD_BETWEEN_INVOCATIONS_MS, with
   * fixed-delay timing.
   */
  private static void createDistributedLockMasterStateTimer() {
    Timer timer = new Timer();
    timers.add(timer);

    final TimerTask timerTask = new DistributedLockMasterTimerTask();

    long delay = 0L;
    long period = DistributedLockMasterTimerTask.PERIOD_BETWEEN_INVOCATIONS_MS;

    timer.schedule(timerTask, delay, period);
  }

  public static final boolean isSystemConfigured() {
    return systemConfigured;
  }

  public static final boolean isSystemInitializing() {
    return systemInitializing;
  }

  /**
   * Runs only after a successful configure, and only once for it. If a step throws, systemShutdown stays
   * false and a later call repeats the whole sequence. The acceptance pool and the Elastic queue
   * are stopped before the thread pool and the timers.
   */
  public static final synchronized void shutdown() {
    if (systemConfigured && !systemShutdown) {
      try {
        logger.info("Zatrzymuję pulę wątków akceptacji zadań...");
        WfActivityManager.terminateActivityAcceptancePool();

        ElasticQueueService elasticQueueService = SpringContext.getBean(ElasticQueueService.class);
        elasticQueueService.awaitQueueTermination();

        ThreadPoolExecutor.shutdown();

        logger.info("Zatrzymuję timery utworzone podczas uruchamiania systemu...");
        for (Timer timer : timers) {
          timer.cancel();
        }
        // Clearing the list lets a later configure start from an empty list.
        timers.clear();

        logger.info("Zatrzymuję timery od buforowego wysyłania poczty");
        EmailServiceImpl emailService = SpringContext.getBean(EmailServiceImpl.class);
        emailService.stopAllTimers();

        SimulationService simulationService = SpringContext.getBean(SimulationService.class);
        simulationService.closeAll();

        DictionaryPasswordService dictionaryPasswordService = SpringContext
            .getBean(DictionaryPasswordService.class);
        dictionaryPasswordService.onShutdown();

        systemShutdown = true;
        // a restart of the web application configures the system again
        systemConfigured = false;
      } catch (Throwable t) {
        // Unlike configure, this path does not log the failure before wrapping it.
        throw new Error("Nie udało się zamknąć systemu PlusWorkflow", t);
      }
    } else {
      logger.info("System PlusWorkflow nie jest uruchomiony");
    }
  }

  /**
   * Tworzenie timera, który co okres (w godzinach) z parametru systemowego sprawdza ważność dokumentów
   */
  private static void createDocExpirationTimer() {
    Timer docExpirationTimer = new Timer();
    timers.add(docExpirationTimer);

    long lProcessDeadLineDelay = 1000 * 60 * 3; // 3min

    Long period = SystemProperties.getLong(DefinedSystemParameter.DOCUMENT_EXPIRATION_PERIOD);
    long lProcessDeadLinePeriod = 0;
    try {
      // The parameter is in hours, so a value of 24 gives 86,400,000 ms. A NumberFormatException
      // falls back to 5 hours, which is 18,000,000 ms.
      lProcessDeadLinePeriod = TimeUnit.HOURS.toMillis(period);
    } catch (NumberFormatException e) {
      lProcessDeadLinePeriod = TimeUnit.HOURS.toMillis(5);
    }

    // scheduleAtFixedRate keeps runs on the original schedule, so a check that runs long can be
    // followed by catch-up runs.
    docExpirationTimer.scheduleAtFixedRate(new TimerTask() {

      public void run() {
        // In maintenance mode the run is skipped, but the timer keeps its schedule.
        if (MaintenanceMode.isActive()) {
          logger.info("Pomijam sprawdzanie ważności dokumentów w trybie maintenance");
          return;
        }
        logger.info("Sprawdzanie ważności dokumentów");
        // Exceptions are caught inside run because an exception escaping a TimerTask ends the
        // Timer's thread and cancels every later run of that timer.
        try {
          DocumentExpirationUtils deu = new DocumentExpirationUtils();
          deu.test();
        } catch (Exception e) {
          logger.error(e.getMessage(), e);
        }
        logger.info("Zakończono sprawdzanie ważności dokumentów");
      }
    }, lProcessDeadLineDelay, lProcessDeadLinePeriod);
  }

  /**
   * Tworzenie timera, który co dobę zajmuje się optymalizacją indeksów z dokumentów
   */
  private static void createLuceneIndexTimer() {
    Timer timerIndexOptimize = new Timer();
    timers.add(timerIndexOptimize);
    long lIndexOptimizeDelay = 0;
    long lIndexOptimizePeriod = 24 * 60 * 60 * 1000; // 24h
    // The delay aims at hour 2 of the local clock and counts whole hours only. At 14:37 it is 24 -
    // 14 + 2 = 12 hours, so the first run is at 02:37. At 01:10 it is 1 hour, so the first run is
    // at 02:10. At any time within hour 2 it waits a full 24 hours.
    Calendar currenTime = Calendar.getInstance();
    int currentHour = currenTime.get(Calendar.HOUR_OF_DAY);
    int indexOptimizeHOUR = 2;
    int indexOptimizeFileAmount = 10000;
    if (currentHour >= indexOptimizeHOUR) {
      lIndexOptimizeDelay = 3600 * 1000 * (24 - currentHour + indexOptimizeHOUR);
    } else {
      lIndexOptimizeDelay = 3600 * 1000 * (indexOptimizeHOUR - currentHour);
    }

    timerIndexOptimize.scheduleAtFixedRate(new TimerTask() {
      public void run() {
        try {
          logger.info("###Sprawdzanie potrzeby optymalizacji indeksow.###");
          DBManagement dbManagement = new DBManagement();
          ArrayList<DocClassTable> allDocClasses = dbManagement.GetAllDocClasses();
          // For each document class, the sequence ssequencer_indexedfiles_<id> counts files
          // indexed since the last optimization. Above 10,000 the sequence is reset and the index
          // at that class's path is optimized; otherwise only the count is logged.
          for (int i = 0; i < allDocClasses.size(); i++) {
            long test = DBManagement.getCurrentSequenceValue("ssequencer_indexedfiles_"
                + allDocClasses.get(i).getId());

            if (test > indexOptimizeFileAmount) {
              logger.info("Optymalizacja indeksu dla klasy dokumentow o id: "
                  + String.valueOf(allDocClasses.get(i).getId()));
              logger.info("Ilosc dokumentow dodanych od ostatniej optymalizacji: "
                  + String.valueOf(test));
              DBManagement.resetSequenceValue("ssequencer_indexedfiles_"
                  + allDocClasses.get(i).getId());
              IndexFiles.optimize(allDocClasses.get(i).getDocClassIndexPath());
            } else {
              logger.info("Indeks klasy dokumentow nie wymaga optymalizacji, id: "
                  + String.valueOf(allDocClasses.get(i).getId()));
              logger.info("Ilosc dokumentow dodanych od ostatniej optymalizacji: "
                  + String.valueOf(test));
            }
          }
          logger.info("###Koniec sprawdzania potrzeby optymalizacji indeksow.###");
        } catch (Exception e) {
          logger.info("###Koniec sprawdzania potrzeby optymalizacji indeksow z BLEDEM.###");
          logger.error(e.getMessage(), e);
        }
      }
    }, lIndexOptimizeDelay, lIndexOptimizePeriod);
  }

  /**
   * Tworzenie timera, który co 20 minut zajmuje się wysyłaniem powiadomienia o zbliżających się
   * deadlinach
   */
  private static void createNotificationsTimer() {
    Timer timerProcessDeadLine = new Timer();
    timers.add(timerProcessDeadLine);

    long lProcessDeadLineDelay = 1000 * 60 * 3; // 3min
    long lProcessDeadLinePeriod = 1000 * 60 * 20; // 20 minutes

    timerProcessDeadLine.scheduleAtFixedRate(new TimerTask() {

      public void run() {
        // As with document expiration, maintenance mode skips a run without cancelling the timer.
        if (MaintenanceMode.isActive()) {
          logger.info("Deadlines notifications skipped due to maintenance mode being active.");
          return;
        }
        try {
          Notifications notifications = new Notifications();
          notifications.processDeadline();
        } catch (Exception e) {
          logger.error(e.getMessage(), e);
        }
      }
    }, lProcessDeadLineDelay, lProcessDeadLinePeriod);
  }

  private static void createLicenseTimer() {
    Timer timer = new Timer();
    timers.add(timer);

    TimerTask timerTask = new LicenseTimerTask();

    long indexOptimizeDelay = 0;
    long indexOptimizePeriod = 4 * 60 * 60 * 1000; // 4h
    // The license check runs at once on startup and then on a fixed-rate schedule.
    timer.scheduleAtFixedRate(timerTask, indexOptimizeDelay, indexOptimizePeriod);
  }

  private static void createTrialTimer() {
    Timer timer = new Timer();
    timers.add(timer);

    // The trial task gets the TrialService bean from the Spring context, and runs at once and then
    // hourly.
    TimerTask timerTask = new TrialTimerTask(SpringContext.getBean(TrialService.class));

    long period = 60 * 60 * 1000; // 1h
    long delay = 0;
    timer.scheduleAtFixedRate(timerTask, delay, period);
  }

  private static void createTempFilesCleanerTimer() {
    Timer timer = new Timer();
    timers.add(timer);
    TimerTask timerTask = new TempFilesCleanerTimer();
    long period = TempFilesCleanerTimer.PERIOD_MS;
    // Delay equals period, so the first cleanup comes one full period after startup rather than at
    // once.
    long delay = TempFilesCleanerTimer.PERIOD_MS;
    timer.scheduleAtFixedRate(timerTask, delay, period);
  }

  private static void createElasticHealthCheckTimer() {
    Timer timer = new Timer();
    timers.add(timer);

    TimerTask timerTask = new ElasticHealthCheckTimerTask();

    // First check after one minute, then every 60,000 ms.
    long elasticHealthCheckDelay = 1000 * 60 * 1;
    long elasticHealthCheckPeriod = 1000 * 60 * 1;
    timer.scheduleAtFixedRate(timerTask, elasticHealthCheckDelay, elasticHealthCheckPeriod);
  }

  private static void createScheduledTaskExecutionsCleanerTimer() {
    Timer timer = new Timer();
    timers.add(timer);
    TimerTask timerTask = new ScheduledTaskExecutionsCleanerTimer();
    long period = ScheduledTaskExecutionsCleanerTimer.PERIOD_MS;
    // As with temp files, the first run waits one full period.
    long delay = ScheduledTaskExecutionsCleanerTimer.PERIOD_MS;
    timer.scheduleAtFixedRate(timerTask, delay, period);
  }

  private static void startBufferedMailSender() {
    BufferedMailSender sender = BufferedMailSender.getInstance();
    // When the sender is disabled, no timer is created and nothing is added to timers.
    if (sender.enabled()) {
      // The returned Timer joins timers, so both shutdown and a failed configure cancel it.
      Timer timerMailSender = sender.start();
      timers.add(timerMailSender);
    }
  }

  private static void startEmailTimers() {
    EmailConfigurationService emailConfigurationService = SpringContext
        .getBean(EmailConfigurationService.class);
    EmailServiceImpl emailService = SpringContext.getBean(EmailServiceImpl.class);

    // Only configurations whose buffered-sender flag is true get a timer. These timers are held by
    // EmailServiceImpl and stopped with stopAllTimers, not through timers.
    emailConfigurationService.getAll().stream()
        .filter(EmailConfiguration::getBufferedSender)
        .forEach(emailService::startTimer);
  }

}
