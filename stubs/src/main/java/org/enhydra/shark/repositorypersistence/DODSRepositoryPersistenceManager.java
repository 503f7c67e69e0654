/* Stand-in for org.enhydra.shark.repositorypersistence.DODSRepositoryPersistenceManager of the workflow engine (outside code that no registry serves), written from the program's callers: keeps the XPDL of each package version in memory, and, once the program's context has started, in the repository's tables of the current client's database as well (shkxpdls, shkxpdldata, shknextxpdlversions), where the program reads and copies the packages between clients, and from where the engine reads them back when it starts. */
package org.enhydra.shark.repositorypersistence;

import com.valdador.pwfl.database.XpdlDataSourceFactory;
import com.valdador.pwfl.util.SpringContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.enhydra.dods.DODS;
import org.enhydra.shark.api.RepositoryTransaction;
import org.enhydra.shark.api.TransactionException;
import org.enhydra.shark.api.internal.repositorypersistence.RepositoryException;
import org.enhydra.shark.api.internal.repositorypersistence.RepositoryPersistenceManager;
import org.springframework.context.ConfigurableApplicationContext;

import javax.sql.DataSource;

public class DODSRepositoryPersistenceManager implements RepositoryPersistenceManager {

	private final Map<String, TreeMap<Integer, byte[]>> xpdls = new LinkedHashMap<>();
	private final Map<String, String> packageIdsByFileName = new LinkedHashMap<>();

	@Override
	public RepositoryTransaction createTransaction() throws TransactionException {
		return new DODSRepositoryTransaction(DODS.getDatabaseManager().findLogicalDatabase("").createTransaction());
	}

	@Override
	public synchronized void uploadXPDL(RepositoryTransaction t, String packageId, String version, String fileName, byte[] xpdl)
			throws RepositoryException {
		xpdls.computeIfAbsent(packageId, k -> new TreeMap<>()).put(Integer.valueOf(version), xpdl);
		if (fileName != null) {
			packageIdsByFileName.put(fileName, packageId);
		}
		deleteFromTables(packageId, version);
		long oid = nextObjectId();
		long number = Long.parseLong(version);
		inTables("INSERT INTO shkxpdls (oid, version, xpdlid, xpdlversion, xpdlclassversion, xpdluploadtime) VALUES (?, 0, ?, ?, 0, ?)",
				oid, packageId, number, new Timestamp(System.currentTimeMillis()));
		inTables("INSERT INTO shkxpdldata (oid, version, xpdlcontent, cnt, xpdl) VALUES (?, 0, ?, 0, ?)", nextObjectId(), xpdl, oid);
		inTables("DELETE FROM shknextxpdlversions WHERE xpdlid = ?", packageId);
		inTables("INSERT INTO shknextxpdlversions (oid, version, xpdlid, nextversion) VALUES (?, 0, ?, ?)", nextObjectId(), packageId,
				number + 1);
	}

	private static void deleteFromTables(String packageId, String version) throws RepositoryException {
		inTables("DELETE FROM shkxpdldata WHERE xpdl IN (SELECT oid FROM shkxpdls WHERE xpdlid = ? AND xpdlversion = ?)", packageId,
				Long.valueOf(version));
		inTables("DELETE FROM shkxpdls WHERE xpdlid = ? AND xpdlversion = ?", packageId, Long.valueOf(version));
	}

	private static long nextObjectId() {
		return DODS.getDatabaseManager().allocateObjectId().toBigDecimal().longValue();
	}

	/** The current client's database of the started program; null before it has started, or in a context without the clients' data source (a simulation's). */
	private static DataSource clientDatabase() {
		ConfigurableApplicationContext context = SpringContext.getInstance();
		return context == null || !context.isActive() || !context.containsBean("routingDataSource") ? null
				: context.getBean("routingDataSource", DataSource.class);
	}

	/** Runs the statement on the current client's database of the started program; nothing without one. */
	private static void inTables(String sql, Object... values) throws RepositoryException {
		if (clientDatabase() == null) {
			return;
		}
		try (Connection connection = clientDatabase().getConnection();
				PreparedStatement statement = connection.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				statement.setObject(i + 1, values[i]);
			}
			statement.executeUpdate();
		} catch (SQLException ex) {
			throw new RepositoryException(ex);
		}
	}

	/**
	 * Reads the package versions kept in the repository's tables into memory: those of the current client's database, or,
	 * while the program starts, of the database the start binds the engine's package pool to. Tables not made yet (the
	 * first start) hold none.
	 */
	public synchronized void readTables() throws RepositoryException {
		DataSource database = clientDatabase() != null ? clientDatabase() : XpdlDataSourceFactory.findDataSource().orElse(null);
		if (database == null) {
			return;
		}
		try (Connection connection = database.getConnection()) {
			try (ResultSet tables = connection.getMetaData().getTables(null, null, "shkxpdls", null)) {
				if (!tables.next()) {
					return;
				}
			}
			try (PreparedStatement statement = connection.prepareStatement(
					"SELECT x.xpdlid, x.xpdlversion, d.xpdlcontent FROM shkxpdls x JOIN shkxpdldata d ON d.xpdl = x.oid");
					ResultSet rows = statement.executeQuery()) {
				while (rows.next()) {
					xpdls.computeIfAbsent(rows.getString(1), k -> new TreeMap<>()).putIfAbsent((int) rows.getLong(2), rows.getBytes(3));
				}
			}
		} catch (SQLException ex) {
			throw new RepositoryException(ex);
		}
	}

	@Override
	public synchronized byte[] getXPDL(RepositoryTransaction t, String packageId, String version) throws RepositoryException {
		TreeMap<Integer, byte[]> versions = xpdls.get(packageId);
		byte[] xpdl = versions == null ? null : versions.get(Integer.valueOf(version));
		if (xpdl == null) {
			throw new RepositoryException("No XPDL for package " + packageId + " version " + version);
		}
		return xpdl;
	}

	@Override
	public synchronized void deleteXPDL(RepositoryTransaction t, String packageId, String version) throws RepositoryException {
		deleteFromTables(packageId, version);
		TreeMap<Integer, byte[]> versions = xpdls.get(packageId);
		if (versions != null) {
			versions.remove(Integer.valueOf(version));
			if (versions.isEmpty()) {
				xpdls.remove(packageId);
				packageIdsByFileName.values().remove(packageId);
			}
		}
	}

	@Override
	public synchronized List<String> getExistingXPDLIds(RepositoryTransaction t) {
		return new ArrayList<>(xpdls.keySet());
	}

	@Override
	public synchronized List<String> getXPDLVersions(RepositoryTransaction t, String packageId) {
		List<String> versions = new ArrayList<>();
		if (xpdls.containsKey(packageId)) {
			xpdls.get(packageId).keySet().forEach(v -> versions.add(String.valueOf(v)));
		}
		return versions;
	}

	@Override
	public synchronized String getPackageId(String xpdlFileName) {
		return packageIdsByFileName.get(xpdlFileName);
	}
}
