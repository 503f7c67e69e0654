/*
 * Draws a Gantt chart of one process's history inside an applet. init reads the processId and
 * tasks parameters, then downloads a serialized GanttData array over HTTP. Each paint turns that
 * array into a JFreeChart task series, grouping records by task name or by performer, and draws it
 * over the applet's bounds. Failures at either stage are printed to the console and nothing is
 * drawn.
 */
package com.talrarex.applets;

import com.talrarex.util.GanttData;

import java.applet.Applet;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.apache.log4j.Logger;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.data.category.IntervalCategoryDataset;
import org.jfree.data.gantt.Task;
import org.jfree.data.gantt.TaskSeries;
import org.jfree.data.gantt.TaskSeriesCollection;
import org.jfree.data.time.SimpleTimePeriod;

public class GantChart extends Applet {

	private String m_sProcessId;
	private String m_sTasks;
	public static Logger log = Logger.getLogger("MojLog");
	/**
	 * Filled once by init and read on every paint. It stays null if the download fails, which
	 * makes createDataset throw so that paint draws nothing.
	 */
	private GanttData[] m_processHistory;

	public void init() {

		// Parameters must be read first, because the download URL is built from m_sProcessId.
		GetParameters();
		try {
			m_processHistory = this.getProcessHistory();
		} catch (MalformedURLException e1) {
			e1.printStackTrace();

		} catch (IOException e1) {
			e1.printStackTrace();

		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		}

	}

	public void stop() {

	}

	public void paint(Graphics g) {

		try {
			IntervalCategoryDataset dataset = createDataset();
			JFreeChart chart1 = createChart(dataset);
			if (chart1 != null)
				chart1.draw((Graphics2D) g, getBounds());

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	private JFreeChart createChart(IntervalCategoryDataset dataset) {
		JFreeChart chart = ChartFactory.createGanttChart(
				"",
				// chart title
				"",
				// domain axis label
				"",
				// range axis label
				dataset,
				// data
				false, true, false);
		// legend, tooltips, urls
		return chart;
	}

	/**
	 * Builds one task per distinct key and skips records whose key is null. The key is the task
	 * name when the tasks parameter equals TRUE, ignoring case, and the performer otherwise.
	 */
	public IntervalCategoryDataset createDataset() throws Exception {
		HashMap hmTasks = new HashMap();

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		TaskSeries series = new TaskSeries("Zadania");

		sdf.parse("2007-08-10 08:40:00");
		sdf.parse("2007-08-10 08:55:00");

		Task mainTask = null;

		for (int i = 0; i < m_processHistory.length; i++) {
			GanttData activity = m_processHistory[i];

			String sPerformer;
			if (m_sTasks.compareToIgnoreCase("TRUE") == 0) {
				sPerformer = activity.getSTaskName();
			} else {
				sPerformer = activity.getSPerformer();
			}
			if (sPerformer != null) {
				String sStartDate = activity.getSStartDate();
				String sEndDate = activity.getSEndDate();

				// A repeated key turns the stored task into a span. For A at 08:00-09:00 then
				// 10:00-11:00, the second record adds subtask 10:00-11:00, then a copy of the old
				// 08:00-09:00 period, and the main task becomes 08:00-11:00. The end always comes
				// from the current record.
				if (hmTasks.containsKey(sPerformer)) {
					mainTask = (Task) hmTasks.get(sPerformer);
					Date dtStart = sdf.parse(sStartDate);
					Date dtEnd = sdf.parse(sEndDate);

					Task ts1 = new Task(sPerformer, new SimpleTimePeriod(dtStart,
							dtEnd));
					// The copy is made only while the task has no subtasks, and before
					// setDuration, so it keeps the first record's period.
					Task ts2 = mainTask.getSubtaskCount() == 0 ? new Task(sPerformer,
							mainTask.getDuration()) : null;
					Date dtMainStart = mainTask.getDuration().getStart();
					mainTask.setDuration(new SimpleTimePeriod(dtMainStart, dtEnd));
					mainTask.addSubtask(ts1);
					if (ts2 != null)
						mainTask.addSubtask(ts2);
				} else {

					// Dates must match yyyy-MM-dd HH:mm:ss. A parse failure or a null date aborts
					// the whole dataset, and paint catches the exception.
					Date dtStart = sdf.parse(sStartDate);
					Date dtEnd = sdf.parse(sEndDate);
					mainTask = new Task(sPerformer, new SimpleTimePeriod(dtStart,
							dtEnd));

					hmTasks.put(sPerformer, mainTask);
				}
				series.add(mainTask);
			}
		}

		TaskSeriesCollection collection = new TaskSeriesCollection();
		collection.add(series);

		return collection;
	}

	/**
	 * Utility method for creating <code>Date</code> objects.
	 *
	 * @param day the date.
	 * @param month the month.
	 * @param year the year.
	 *
	 * @return a date.
	 */
	private static Date date(final int day, final int month, final int year) {

		// The month goes straight to Calendar.set, which counts months from zero, and the time of
		// day is left at the current moment.
		final Calendar calendar = Calendar.getInstance();
		calendar.set(year, month, day);
		return calendar.getTime();

	}

	/**
	 * Fills both fields from applet parameters and falls back to fixed defaults when a parameter
	 * is absent.
	 */
	void GetParameters() {
		String param = getParameter("processId");
		if (param != null) {
			m_sProcessId = param;
		} else {
			m_sProcessId = "3201_newpkg_zatrudnienie";
		}
		param = getParameter("tasks");
		if (param != null) {
			m_sTasks = param;
		} else {
			m_sTasks = "TRUE";
		}
	}

	private GanttData[] getProcessHistory() throws MalformedURLException,
			IOException, ClassNotFoundException {

		URL u = new URL(new StringBuffer(
				"http://workflow-server.example:8080/PlusWorkflow/GetProcessHistory.do?processId=")
				.append(m_sProcessId).toString());

		// Get a connection to the URL
		URLConnection con = u.openConnection();
		// Caching is turned off so every call fetches the server's current history.
		con.setUseCaches(false);
		// Read our response from the URL
		InputStream in = con.getInputStream();
		try {
			// Only GanttData, GanttData arrays and String may be resolved. Any other class in the
			// stream stops deserialization with InvalidClassException.
			ObjectInputStream objStream = new ObjectInputStream(in) {
				protected Class resolveClass(ObjectStreamClass desc)
						throws IOException, ClassNotFoundException {
					String name = desc.getName();
					if (!name.equals(GanttData.class.getName())
							&& !name.equals(GanttData[].class.getName())
							&& !name.equals(String.class.getName())) {
						throw new InvalidClassException(name,
								"Unexpected class in process history");
					}
					return super.resolveClass(desc);
				}
			};
			return (GanttData[]) objStream.readObject();
		} finally {
			// The input stream is closed whether reading succeeds or throws.
			in.close();
		}
	}

}
