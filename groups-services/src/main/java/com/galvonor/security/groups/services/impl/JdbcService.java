package com.galvonor.security.groups.services.impl;

import com.galvonor.security.groups.services.SecurityGroupException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

/**
 * The base of the JDBC services: runs SQL with its values as parameters over the DataSource that the
 * caller hands in, each call on a connection of its own.
 *
 * This class is thread safe if the DataSource is.
 */
public abstract class JdbcService {

    /**
     * Maps the current row of a result set to an object.
     *
     * @param <T>
     *            the type of the object
     */
    protected interface RowMapper<T> {

        /**
         * Maps the current row.
         *
         * @param row
         *            the result set, on the row
         * @return the object
         * @throws SQLException
         *             if a column can't be read
         */
        T map(ResultSet row) throws SQLException;
    }

    /**
     * The source of the connections.
     */
    private final DataSource dataSource;

    /**
     * Creates the service.
     *
     * @param dataSource
     *            the source of the connections
     */
    protected JdbcService(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Runs a query.
     *
     * @param <T>
     *            the type of the results
     * @param sql
     *            the query, with a ? for each parameter
     * @param mapper
     *            maps each row to a result
     * @param parameters
     *            the parameters' values
     * @return the results, in the order of the rows
     * @throws SecurityGroupException
     *             if the query fails
     */
    protected <T> List<T> query(String sql, RowMapper<T> mapper, Object... parameters) throws SecurityGroupException {
        try (Connection connection = dataSource.getConnection();
            PreparedStatement statement = connection.prepareStatement(sql)) {
            setParameters(statement, parameters);
            List<T> results = new ArrayList<>();
            try (ResultSet rows = statement.executeQuery()) {
                while (rows.next()) {
                    results.add(mapper.map(rows));
                }
            }
            return results;
        } catch (SQLException e) {
            throw new SecurityGroupException("Failed to query the database", e);
        }
    }

    /**
     * Runs an insert, update or delete.
     *
     * @param sql
     *            the statement, with a ? for each parameter
     * @param returnKey
     *            whether to return the generated key instead of the row count
     * @param parameters
     *            the parameters' values
     * @return the generated key of the first row, or the number of rows changed
     * @throws SecurityGroupException
     *             if the statement fails
     */
    protected long update(String sql, boolean returnKey, Object... parameters) throws SecurityGroupException {
        try (Connection connection = dataSource.getConnection();
            PreparedStatement statement = connection.prepareStatement(sql,
                returnKey ? PreparedStatement.RETURN_GENERATED_KEYS : PreparedStatement.NO_GENERATED_KEYS)) {
            setParameters(statement, parameters);
            int count = statement.executeUpdate();
            if (!returnKey) {
                return count;
            }
            try (ResultSet keys = statement.getGeneratedKeys()) {
                keys.next();
                return keys.getLong(1);
            }
        } catch (SQLException e) {
            throw new SecurityGroupException("Failed to update the database", e);
        }
    }

    /**
     * Gets the first result of a query.
     *
     * @param <T>
     *            the type of the results
     * @param results
     *            the results
     * @return the first result, or null if there is none
     */
    protected static <T> T first(List<T> results) {
        return results.isEmpty() ? null : results.get(0);
    }

    /**
     * Rejects a null or blank string argument.
     *
     * @param value
     *            the argument
     * @param name
     *            the argument's name
     * @throws IllegalArgumentException
     *             if the argument is null or blank
     */
    protected static void checkText(String value, String name) {
        if (value == null || value.trim().isEmpty()) {
            throw new IllegalArgumentException(name + " must not be null or empty");
        }
    }

    /**
     * Sets the parameters of a statement.
     *
     * @param statement
     *            the statement
     * @param parameters
     *            the parameters' values, in order
     * @throws SQLException
     *             if a value can't be set
     */
    private static void setParameters(PreparedStatement statement, Object[] parameters) throws SQLException {
        for (int i = 0; i < parameters.length; i++) {
            statement.setObject(i + 1, parameters[i]);
        }
    }
}
