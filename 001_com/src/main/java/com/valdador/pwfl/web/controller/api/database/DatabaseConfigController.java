/*
 * Reports the declared size of the value column of the pm_advancesearchvariables table as JSON. It
 * reads the size from JDBC metadata inside a connection supplied by TransactionWrapper, and the
 * result tells clients how long a view variable value can be. On Oracle the table and column names
 * are upper-cased first, because Oracle stores unquoted identifiers in upper case and the metadata
 * lookup compares names exactly.
 */
package com.valdador.pwfl.web.controller.api.database;

import com.valdador.pwfl.database.DatabaseType;
import com.valdador.pwfl.database.NativeSqlUtils;
import com.valdador.pwfl.i18n.MessageHelperBean;
import com.valdador.pwfl.transaction.support.TransactionWrapper;
import com.valdador.pwfl.util.exception.ServiceException;
import com.valdador.pwfl.web.controller.api.database.dto.ViewVariableDatabaseConfigDto;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("database/configs")
public class DatabaseConfigController {

    @Autowired
    private MessageHelperBean messageHelper;

    @ResponseBody
    @RequestMapping("/views/variables/columns")
    public ViewVariableDatabaseConfigDto getViewVariableValueMaxLength() {
        return TransactionWrapper.get().doInJdbcConnection(connection -> {
            try {
                DatabaseMetaData metadata = connection.getMetaData();
                boolean isOracle = NativeSqlUtils.getDatabaseType() == DatabaseType.Oracle;
                String tableName = isOracle ? "pm_advancesearchvariables".toUpperCase() : "pm_advancesearchvariables";
                String columnName = isOracle ? "value".toUpperCase() : "value";
                // Null catalog and schema leave those criteria out, so a matching table in any
                // schema visible to the connection can produce a row.
                try (ResultSet columns = metadata.getColumns(null, null, tableName, columnName)) {
                    // The loop never gets past its first row: the first match returns its
                    // COLUMN_SIZE, and any rows for the same table in other schemas are ignored.
                    while (columns.next()) {
                        return new ViewVariableDatabaseConfigDto(columns.getInt("COLUMN_SIZE"));
                    }
                    // Reached only when the metadata query returns no rows; the error text is a
                    // localized message looked up by key.
                    throw new ServiceException(messageHelper.getMessage("Nie_znaleziono_kolumny"));
                }
            } catch (SQLException e) {
                // SQLException is checked and cannot leave the lambda, so it is rethrown as a
                // ServiceException that carries only its message.
                throw new ServiceException(e.getMessage());
            }
        });
    }

}
