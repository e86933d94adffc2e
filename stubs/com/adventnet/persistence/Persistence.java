// Stand-in for the persistence framework's service: runs the query objects on H2 over JDBC, values as parameters.
package com.adventnet.persistence;

import com.adventnet.ds.query.*;

import java.sql.*;
import java.util.*;

public class Persistence {
	private static Persistence instance;
	private final Connection connection;

	private Persistence() throws SQLException {
		connection = DriverManager.getConnection(System.getProperty("db.url", "jdbc:h2:mem:sdp;DB_CLOSE_DELAY=-1"));
		connection.createStatement().execute("RUNSCRIPT FROM 'classpath:/schema.sql'");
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
		return read(query, new DataObject());
	}

	public int update(UpdateQuery query) throws SQLException {
		List<Object> params = new ArrayList<>();
		return execute(query.toSQL(params), params);
	}

	public int delete(DeleteQuery query) throws SQLException {
		List<Object> params = new ArrayList<>();
		return execute(query.toSQL(params), params);
	}

	public void add(DataObject dataObject) throws SQLException {
		for (List<Row> rows : dataObject.tables.values()) {
			for (Row row : rows) {
				List<Object> params = new ArrayList<>(row.values.values());
				execute("INSERT INTO " + row.getTableName() + " (" + String.join(", ", row.values.keySet()) + ") VALUES ("
						+ String.join(", ", Collections.nCopies(params.size(), "?")) + ")", params);
			}
		}
	}

	void fillKey(Row row) throws SQLException {
		List<String> keys = new ArrayList<>();
		try (ResultSet rs = connection.getMetaData().getPrimaryKeys(null, null, row.getTableName().toUpperCase())) {
			while (rs.next()) {
				keys.add(rs.getString("COLUMN_NAME"));
			}
		}
		if (keys.size() == 1) {
			try (ResultSet rs = connection.createStatement().executeQuery("SELECT NEXT VALUE FOR SDP_ID")) {
				rs.next();
				row.set(keys.get(0), rs.getLong(1));
			}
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
				into.addRow(row);
			}
		}
		return rows;
	}

	private int execute(String sql, List<Object> params) throws SQLException {
		try (PreparedStatement statement = prepare(sql, params)) {
			return statement.executeUpdate();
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
