// Stand-in for the persistence framework's service: runs the query objects on H2 over JDBC, values as parameters.
package com.adventnet.persistence;

import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.UpdateQuery;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Persistence {
	private static Persistence instance;
	private final Connection connection;
	private final Map<String, String> primaryKeys = new HashMap<>();

	private Persistence() throws SQLException {
		connection = DriverManager.getConnection(System.getProperty("db.url", "jdbc:h2:mem:sdp;DB_CLOSE_DELAY=-1"));
		execute("RUNSCRIPT FROM 'classpath:/schema.sql'", Collections.emptyList());
	}

	public static synchronized Persistence getInstance() throws SQLException {
		if (instance == null) {
			instance = new Persistence();
		}
		return instance;
	}

	public DataObject constructDataObject() {
		return new DataObject();
	}

	public DataObject get(SelectQuery query) throws SQLException {
		DataObject dataObject = new DataObject();
		read(query, dataObject);
		return dataObject;
	}

	public List<Object[]> select(SelectQuery query) throws SQLException {
		return read(query, null);
	}

	public int update(UpdateQuery query) throws SQLException {
		List<Object> params = new ArrayList<>();
		return execute(query.toSQL(params), params);
	}

	public int delete(DeleteQuery query) throws SQLException {
		List<Object> params = new ArrayList<>();
		return execute(query.toSQL(params), params);
	}

	/** Inserts every row of the data object. */
	public void add(DataObject dataObject) throws SQLException {
		for (List<Row> rows : dataObject.tables.values()) {
			for (Row row : rows) {
				List<Object> params = new ArrayList<>(row.values.values());
				execute("INSERT INTO " + row.getTableName() + " (" + String.join(", ", row.values.keySet()) + ") VALUES ("
						+ String.join(", ", Collections.nCopies(params.size(), "?")) + ")", params);
			}
		}
	}

	/** The table's primary key column, or null when it has none or more than one. */
	String getPrimaryKey(String tableName) throws SQLException {
		if (!primaryKeys.containsKey(tableName)) {
			List<String> keys = new ArrayList<>();
			try (ResultSet rs = connection.getMetaData().getPrimaryKeys(null, null, tableName.toUpperCase())) {
				while (rs.next()) {
					keys.add(rs.getString("COLUMN_NAME"));
				}
			}
			primaryKeys.put(tableName, keys.size() == 1 ? keys.get(0) : null);
		}
		return primaryKeys.get(tableName);
	}

	Long nextId() throws SQLException {
		try (PreparedStatement statement = connection.prepareStatement("SELECT NEXT VALUE FOR SDP_ID"); ResultSet rs = statement.executeQuery()) {
			rs.next();
			return rs.getLong(1);
		}
	}

	private List<Object[]> read(SelectQuery query, DataObject into) throws SQLException {
		List<Object> params = new ArrayList<>();
		List<Object[]> rows = new ArrayList<>();
		try (PreparedStatement statement = prepare(query.toSQL(params), params); ResultSet rs = statement.executeQuery()) {
			ResultSetMetaData meta = rs.getMetaData();
			while (rs.next()) {
				Object[] values = new Object[meta.getColumnCount()];
				Row row = new Row(meta.getTableName(1), false);
				for (int i = 0; i < values.length; i++) {
					values[i] = rs.getObject(i + 1);
					row.set(meta.getColumnLabel(i + 1), values[i]);
				}
				rows.add(values);
				if (into != null) {
					into.addRow(row);
				}
			}
		}
		return rows;
	}

	private int execute(String sql, List<Object> params) throws SQLException {
		try (PreparedStatement statement = prepare(sql, params)) {
			statement.execute();
			return statement.getUpdateCount();
		}
	}

	private PreparedStatement prepare(String sql, List<Object> params) throws SQLException {
		PreparedStatement statement = connection.prepareStatement(sql);
		for (int i = 0; i < params.size(); i++) {
			statement.setObject(i + 1, params.get(i));
		}
		return statement;
	}
}
