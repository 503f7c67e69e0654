package com.talrarex.database;

import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.database.DataSourceFactory;
import com.valdador.pwfl.database.sequence.SequenceService;
import com.valdador.pwfl.util.SpringContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The program's own reads and writes of its tables through plain JDBC on the system data source.
 */
public class DBManagement {

	private static final Logger log = LoggerFactory.getLogger(DBManagement.class);

	private static final String ALL_DOC_CLASSES_QUERY = "SELECT id, " + DocumentClass.NAME_COLUMN_NAME + ", "
			+ DocumentClass.DESC_COLUMN_NAME + ", docclassexpiretiondate, docclassexpiretiontype, docclassdirectoryid, "
			+ "docclassencoding, docclasscompressing, docclassftsserverid, docclassorderid, docclassindex, docclassindexpath "
			+ "FROM pm_docclasses ORDER BY id";

	public static Connection ConnectToDB() throws SQLException {
		return DataSourceFactory.getDataSource().getConnection();
	}

	public static void CloseConnection(Connection connection) {
		if (connection != null) {
			try {
				connection.close();
			} catch (SQLException e) {
				log.error(e.getMessage(), e);
			}
		}
	}

	public ArrayList<DocClassTable> GetAllDocClasses() throws SQLException {
		ArrayList<DocClassTable> docClasses = new ArrayList<>();
		Connection connection = ConnectToDB();
		try (PreparedStatement statement = connection.prepareStatement(ALL_DOC_CLASSES_QUERY);
				ResultSet resultSet = statement.executeQuery()) {
			while (resultSet.next()) {
				DocClassTable docClass = new DocClassTable(resultSet.getString(2), resultSet.getString(3),
						resultSet.getString(4), resultSet.getString(5), resultSet.getLong(6), resultSet.getString(7),
						resultSet.getString(8));
				docClass.setId(resultSet.getLong(1));
				docClass.setDocClassFTSServerId(resultSet.getLong(9));
				docClass.setDocClassOrderId(resultSet.getLong(10));
				docClass.setDocClassIndex(resultSet.getString(11));
				docClass.setDocClassIndexPath(resultSet.getString(12));
				docClasses.add(docClass);
			}
		} finally {
			CloseConnection(connection);
		}
		return docClasses;
	}

	public static long getCurrentSequenceValue(String sequenceName) {
		return SpringContext.getBean(SequenceService.class).getCurrentSequenceValue(sequenceName);
	}

	public static void resetSequenceValue(String sequenceName) {
		SpringContext.getBean(SequenceService.class).resetSequence(sequenceName);
	}
}
